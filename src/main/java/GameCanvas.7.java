import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	public boolean[] keys = new boolean[11];

	private Command mainCommand = null;

	private Command altCommand;

	private Command extraCommand;

	public short[] arcValues;

	public int[] tileX;

	public int[] tileY;

	public int[] tileWidths;

	// 乱数
	public static Random random = new Random();

	private int levelIndex;

	private int refX;

	private int stage;

	private GameData gameData;

	private int ballY;

	private int stepCount;

	private int turnCount;

	private int clubIndex;

	private int powerLevel;

	private int aimAngle;

	private int aimDirX;

	private int parScore;

	private int totalScore;

	private int courseSeed;

	private int fadeAlpha;

	private int pauseTimer;

	private int fadeTimer;

	private int shakeX;

	private int shakeY;

	private int speedX;

	private int speedY;

	private int gravity;

	private int activeCount;

	private int activeIndex;

	private int flagD2;

	private int[] drawX;

	private int[] drawY;

	private int[] ballXs;

	private int[] ballYs;

	private int[] cupXs;

	private int[] cupYs;

	private int[] spinA;

	private int[] rankList;

	private int[] cardSlot;

	private int[] spinD;

	private int[] cardKind;

	private int[] cardType;

	private int[] enemyY;

	private int hudValueA;

	private int hudValueB;

	private int barPos_;

	private int bestCourse;

	private int hudX;

	private int menuIndex;

	private int menuCount;

	private int menuTop;

	private int menuWidth;

	private int selectedOption;

	private int scrollOffset;

	private int clipX;

	private int clipY;

	private int clipW;

	private int clipH;

	private int stepLimit;

	private int curBarValue;

	private int holeCount;

	private int holeHeight;

	private int courseWidth;

	private int courseHeight;

	private boolean hasSaved;

	private int activeSlot;

	private int moveSpeed;

	private int loadCount;

	private int pathX;

	private int ballsLeft;

	private short checksum;

	private int repeatCount;

	private int lastMove;

	private int barPos;

	private int barPosAlt;

	private boolean isMuted;

	private int barMax;

	private int barTarget;

	private int rowStride;

	private int[] spinX;

	private int[] spinY;

	private int doneFlag;

	private int moveCmd;

	public int bonusPoints;

	private int pulseStep;

	private int pulseDelay;

	public int comboBonus;

	public int missCount;

	public int hitCount;

	public int chipCount;

	public int ammo;

	public int health;

	private static final int[] rowOffsets;

	private static final int[] guard;

	/**
	 * Angle runs 0..143 for one full turn (2.5 degrees a step) and is folded into 0..18 to index
	 * tileY and tileWidths, so both tables need 19 entries and an angle of 144 or more would index
	 * below zero. Angle 0 points to negative y, 36 to positive x, and 108 to negative x.
	 */
	private void computeVector(int scale, int[] out, int angle) {
		int dx = 0;
		int dy = 0;
		out[0] = out[1] = 0;
		// 角度テーブルから向きを求め、scale 倍したベクトルを返す（テーブル値は1000分率）
		if (angle < 18) {
			dx = tileY[angle]; dy = -tileWidths[angle];
		} else if (angle < 36) {
			angle = 36 - angle; dx = tileWidths[angle]; dy = -tileY[angle];
		} else if (angle < 54) {
			angle = angle - 36; dx = tileWidths[angle]; dy = tileY[angle];
		} else if (angle < 72) {
			angle = 72 - angle; dx = tileY[angle]; dy = tileWidths[angle];
		} else if (angle < 90) {
			angle = angle - 72; dx = -tileY[angle]; dy = tileWidths[angle];
		} else if (angle < 108) {
			angle = 108 - angle; dx = -tileWidths[angle]; dy = tileY[angle];
		} else if (angle < 126) {
			angle = angle - 108; dx = -tileWidths[angle]; dy = -tileY[angle];
		} else {
			angle = 144 - angle; dx = -tileY[angle]; dy = -tileWidths[angle];
		}
		// Table values are in thousandths, so the result comes out in the same units as scale.
		out[0] = dx * scale / 1000;
		out[1] = dy * scale / 1000;
	}

	
	// (x,y)から大体の距離を作る
	private void setPathLength(int x, int y) {
		if (x < 0) x = -x;
		if (y < 0) y = -y;
		// Distance estimate: the larger axis plus a quarter of the smaller. For (40, 30) this
		// gives 47, then << 8 gives 12032 in 8.8 fixed point.
		if (x > y) pathX = x + y / 4;
		else pathX = y + x / 4;
		pathX = pathX << 8;
	}

	private void computeLoad() {
		int loadBar = this.curBarValue;
		if (flagD2 == 1 && clipY < this.curBarValue)
			loadBar = clipY;
		loadCount = (holeCount > holeHeight ? clipH * 100 << 8 : (loadBar << 8) * moveSpeed * holeCount * 2 / 3) / 100;
	}

	private void computeShot() {
		// 角度修正の値をテーブルから読み取る
		int[] table = { 0, 1, 1, 2, 2, 3, 3, 4, 5 };
		int[] vector = { 0, 0 };
		int absDirX = this.ballsLeft;
		int pos = this.barPos;
		if (pos > barTarget) pos = barTarget;
		// pos is clamped to barTarget, so this stays at zero or above, and barMax must not be
		// zero. For example, barTarget 80, pos 20 and barMax 80 give 75.
		moveSpeed = (barTarget - pos) * 100 / barMax;  // バーから得られるパワーの百分率
		int length = this.pathX;
		if (holeCount > holeHeight && moveCmd == 1 && moveSpeed == 100) return;
		int power = length * moveSpeed / 100;
		// 角度補正する.
		int diff = barTarget - this.barPosAlt;
		if (holeCount > holeHeight) diff = 0;
		int absDiff = diff;
		if (absDiff < 0) absDiff = -absDiff;
		// The clamp keeps the index within the 9 table entries; diff = -5 gives table[5] = 3, and
		// a positive diff turns the other way.
		if (absDiff > 8) absDiff = 8;
		int turn = table[absDiff];
		if (diff > 0) turn = -turn;
		if (holeCount == 1 && parScore != 3 && parScore != 6) turn /= 2;
		turnHeading(turn);
		hudX = 0;
		menuIndex = 0;
		if (holeCount < holeHeight) {
			int _sh = this.hudValueA;
			int _sv = this.hudValueB;
			if (flagD2 == 1) _sh = _sh * 25 / 100;
			// hudValueB times 18 selects one of eight directions, so it must stay at 0..7.
			computeVector(power * _sh / 100, vector, _sv * 18);
			hudX = vector[0];
			menuIndex = vector[1];
			if (holeCount == 1 && parScore != 3 && parScore != 6 && flagD2 == 0) {
				int factor = diff > 0 ? 6 : 2;
				// factor 6 or 2 gives angle 108 (negative x) or 36 (positive x).
				computeVector(power * absDiff * 21 / 200 / 8, vector, factor * 18);
				hudX += vector[0];
			}
		}
		int _rankwf;
		switch (rankList[activeIndex]) {
		case 1:
			_rankwf = 90;
			break;
		case 2:
			_rankwf = 95;
			break;
		case 3:
			_rankwf = 115;
			break;
		case 4:
			_rankwf = 112;
			break;
		default:
			_rankwf = 100;
			break;
		}
		power = power * _rankwf / 100;
		int _rnd = random.nextInt();
		if (cardKind[activeIndex] == 1) {
			// nextInt can be negative, so _rnd % 5 is -4..4 and power drops by 4..12%; for kind 4,
			// % 11 gives a 0..20% drop.
			power = power * (100 - (8 + _rnd % 5)) / 100;
		} else if (cardKind[activeIndex] == 4) {
			power = power * (100 - (10 + _rnd % 11)) / 100;
		}
		int sway = 0;
		if (cardKind[activeIndex] != 7 && cardKind[activeIndex] != 2) {
			if (cardKind[activeIndex] == 1) {
				sway = 5 - spinA[activeIndex];
			} else if (cardKind[activeIndex] == 4) {
				int range = cardSlot[activeIndex] * 2;
				int _r = nextRandomValue();
				// A range of zero would make the modulo divide by zero.
				sway = range == 0 ? 0 : _r % range;
				sway = this.ballsLeft * sway / 100;
			}
		} else {
			sway = (5 - spinA[activeIndex]) / 2;
		}
		if ((random.nextInt() & 1) == 1) {
			sway = -sway;
		}
		turnHeading(sway);
		// 向きの変化量を制限する（144 で一周）
		int delta = this.ballsLeft - absDirX;
		// Headings wrap at 144: a start of 140 and a result of 2 gives -138 + 144 = 6 steps.
		if (this.ballsLeft < 40 && absDirX > 100) delta += 144;
		else if (absDirX < 40 && this.ballsLeft > 100) delta -= 144;
		// The heading is put back to its start and turned by exactly 24, so one shot never swings
		// more than 24 steps (60 degrees).
		if (delta > 24) {
			this.ballsLeft = absDirX;  // 元に戻してから差し替え
			turnHeading(24);
		} else if (delta < -24) {
			this.ballsLeft = absDirX;  // 元に戻してから差し替え
			turnHeading(-24);
		}
		// 角度を算出・最終的な（ボールスタート）値を取得。
		computeVector(power, vector, this.ballsLeft);
		vector[0] += this.hudX;
		vector[1] += this.menuIndex;
		// Drop the 8 fraction bits to get whole pixels.
		int dx = vector[0] >> 8;
		int dy = vector[1] >> 8;
		aimAngle = this.ballXs[activeIndex] + dx;
		aimDirX = this.ballYs[activeIndex] + dy;
		totalScore = 0;
		// Bounce target: one tenth beyond the landing point, reached in dx/20 steps; dx = 100
		// gives 10 pixels and 5 steps. It is used once by case 2 in stepBall.
		courseSeed = aimAngle + dx / 10;
		fadeAlpha = aimDirX + dy / 10;
		pauseTimer = dx / 20;
		fadeTimer = dy / 20;
		pulseDelay = power;
		if (holeCount < holeHeight) {
			repeatCount = dx * 11 / 100;
			lastMove = dy * 11 / 100;
			return;
		}
		if (flagD2 == 1) {
			// ランダム性を実現させるために値を補正
			int rnd = nextRandomValue() % 100;
			int isShort = 1;
			if (stepLimit > 15) {
				isShort = 0;
			}
			int abs = power * 15 / 100;
			int[] episodes = { 25, 50, 70, 90, 15, 30, 50, 70, 20, 40, 60, 80,
					15, 30, 45, 60, 15, 30, 45, 60,
					10, 20, 30, 40, 10, 20, 30, 40,
					5, 10, 15, 20 };
			// spinD[1] must be 1 to 4, giving a row start of 24, 16, 8 or 0 (plus 4 when stepLimit
			// is 15 or less), so aid+3 stays within the 32 entries. Each group of four is a set of
			// rising thresholds: with spinD[1] = 2 and a short stepLimit, aid = 20 reads 10, 20,
			// 30, 40, so rnd below 10 adds 15% power, below 20 removes 15%, below 30 turns -6,
			// below 40 turns +6, and anything else leaves the shot alone.
			int aid = (3 - (spinD[1] - 1)) * 8;
			if (isShort != 0) {
				aid += 4;
			}
			if (rnd < episodes[aid]) {
				power += abs;
			} else if (rnd < episodes[aid + 1]) {
				power -= abs;
			} else if (rnd < episodes[aid + 2]) {
				turnHeading(-6);
			} else if (rnd < episodes[aid + 3]) {
				turnHeading(6);
			}
			computeVector(power, vector, this.ballsLeft);
			vector[0] += this.hudX;
			vector[1] += this.menuIndex;
			int dx__ = vector[0] >> 8;
			int dy__ = vector[1] >> 8;
			// 座標を定義
			aimAngle = this.ballXs[activeIndex] + dx__;
			aimDirX = this.ballYs[activeIndex] + dy__;
			pulseDelay = power;
		}
	}

	// 範囲チェック
	private boolean clampPosition() {
		boolean change = false;
		int _cy = this.rowStride;
		int dx = ballXs[this.activeIndex];
		int dy = ballYs[this.activeIndex];
		if (holeCount > 1) _cy = 320;
		if (ballXs[this.activeIndex] < 0) {
			dx = 2;
			change = true;
		} else if (ballXs[this.activeIndex] > 196) {
			dx = 196 ;
			change = true;
		}
		if (ballYs[this.activeIndex] < 8) {
			dy = 8;
			change = true;
		} else if (ballYs[this.activeIndex] > _cy - 8) {
			dy = _cy - 8;
			change = true;
		}
		if (change) {
			if (holeCount == 2 && dy > 8) {
				return false;
			}
			this.cupXs[this.activeIndex] = ballXs[this.activeIndex] = dx;
			this.cupYs[this.activeIndex] = ballYs[this.activeIndex] = dy;
			this.isMuted = false;
			this.checksum = 2;
		}
		return change;
	}

	private void stepBall(boolean flag) {
		int gx = 0;
		int gy = 0;
		int mx = 0;
		int my = 0;
		if (flag) {
			if (doneFlag > 0) return;
			startShot();
			checkTerrain(ballXs[activeIndex], ballYs[activeIndex], 0);
			return;
		}
		if (doneFlag > 0) {
			scrollOffset = 0;
		}
		gx = aimAngle - ballXs[activeIndex];
		gy = aimDirX - ballYs[activeIndex];
		mx = ballXs[activeIndex];
		my = ballYs[activeIndex];
		// 目標に近いか、移動回数が尽きたら停止
		if (gx < 2 && gx > -2 && gy < 2 && gy > -2 || scrollOffset <= 0) {
			if (holeCount <= holeHeight || doneFlag > 0) {
				ballXs[activeIndex] = aimAngle;
				ballYs[activeIndex] = aimDirX;
			}
			clampPosition();
			this.cupXs[this.activeIndex] = ballXs[this.activeIndex];
			this.cupYs[this.activeIndex] = ballYs[this.activeIndex];
			this.isMuted = false;
		}
		scrollOffset--;
		move: {
			if (this.isMuted) {
				this.stepCount += clubIndex;
				this.turnCount += powerLevel;
				// Position is the start point plus the accumulated 8.8 step, minus the arc offset
				// held in menuCount and menuTop.
				ballXs[activeIndex] = drawX[activeIndex] + ((this.stepCount - menuCount) >> 8);
				ballYs[activeIndex] = drawY[activeIndex] + ((this.turnCount - menuTop) >> 8);
				boolean clamped = clampPosition();
				cupXs[activeIndex] = ballXs[activeIndex];
				cupYs[activeIndex] = ballYs[activeIndex];
				if (holeCount > holeHeight) {
					if (clipX - scrollOffset == 5) {
						hudX += ammo;
						menuIndex += health;
						clipX = scrollOffset;
					}
					menuCount -= hudX >> 8;
					menuTop -= menuIndex >> 8;
				} else {
					// menuWidth counts the rising half of the arc and selectedOption the falling
					// half; after both run out, the offset is reset to zero.
					menuWidth--;
					if (menuWidth <= 0) {
						selectedOption--;
						if (selectedOption <= 0) {
							menuTop = 0;
							menuCount = 0;
						} else {
							menuCount -= hudX;
							menuTop -= menuIndex;
						}
					} else {
						menuCount += hudX;
						menuTop += menuIndex;
					}
					if (checksum == 0) {
						if (speedX > 0) {
							speedY -= shakeX;
							gravity -= shakeY;
							comboBonus += chipCount;
						} else {
							speedY += shakeX;
							gravity += shakeY;
							comboBonus -= chipCount;
						}
						speedX--;
						if (speedX == 0) {
							clubIndex = missCount;
							powerLevel = hitCount;
						}
						cupXs[activeIndex] += speedY >> 8;
						cupYs[activeIndex] += gravity >> 8;
					}
				}
				cardType[activeIndex] = 0;
				int height = 0;
				if (holeCount < holeHeight) {
					// Height in pixels is bucketed in steps of 30 into cardType 0..3.
					if ((height = comboBonus >> 8) < 30) {
						cardType[activeIndex] = 0;
					} else if (height < 60) {
						cardType[activeIndex] = 1;
					} else if (height < 90) {
						cardType[activeIndex] = 2;
					} else {
						cardType[activeIndex] = 3;
					}
				}
				if (holeCount > holeHeight) {
					cardType[activeIndex] = 1;
				}
				int terrain = 2;
				if (holeCount > holeHeight) {
					terrain = checkTerrain(ballXs[activeIndex], ballYs[activeIndex], 0);
				} else if (checksum == 1 || height <= 18) {
					terrain = checkTerrain(ballXs[activeIndex] - mx, ballYs[activeIndex] - my, 1);
				}
				if (holeCount > holeHeight && terrain != 3 && terrain != 6) {
					cupXs[activeIndex] = ballXs[activeIndex] = drawX[activeIndex];
					cupYs[activeIndex] = ballYs[activeIndex] = drawY[activeIndex];
					isMuted = false;
					checksum = 1;
				} else if (!clamped) {
					// Terrain 20..60 is cleared only when height is at least 12 (18 for kind 40);
					// otherwise the ball stops here.
					if (checksum == 0 && terrain >= 20 && terrain <= 60) {
						int limit = 12;
						if (terrain == 40) {
							limit = 18;
						}
						if (height < limit) {
							isMuted = false;
							break move;
						}
					}
					if (checksum == 1 && (terrain == 5 || terrain == 0)) {
						isMuted = false;
					} else if (holeCount > holeHeight) {
						int ex = courseWidth - ballXs[activeIndex];
						int ey = courseHeight - ballYs[activeIndex];
						// Capture needs the ball within 3 pixels of both the course point and the
						// aim point.
						if (ex < 4 && ex > -4 && ey < 4 && ey > -4) {
							int tx = aimAngle - ballXs[activeIndex];
							int ty = aimDirX - ballYs[activeIndex];
							if (tx < 4 && tx > -4 && ty < 4 && ty > -4) {
								isMuted = false;
								ballXs[activeIndex] = courseWidth;
								ballYs[activeIndex] = courseHeight;
							}
						}
					}
				}
			}
		}
		if (this.isMuted) {
			return;
		}
		int c;
		if (doneFlag > 0) {
			c = 6;
		} else {
			c = checkTerrain(ballXs[activeIndex], ballYs[activeIndex], 0);
		}
		cardKind[activeIndex] = c;  // 保存
		this.cardType[this.activeIndex] = 0;
		if (this.checksum == 1) this.checksum++;
		levelIndex = 0;
		switch (c) {
		case 0:
			this.checksum = 2;
			levelIndex = 1;
			break;
		case 1:
			ballY = 1;
			break;
		case 2:
			// 二回は跳ねない
			if (totalScore == 0) {
				totalScore++;
				this.aimAngle = this.courseSeed;
				this.aimDirX = this.fadeAlpha;
				repeatCount = pauseTimer;
				lastMove = fadeTimer;
				startShot();
				isMuted = true;
				return;
			}
			ballY = 1;
			break;
		case 3:
			this.checksum = 2;
			if (holeCount > holeHeight || activeCount == 1 || this.cardKind[this.activeIndex ^ 1] == 6 || this.cardKind[this.activeIndex ^ 1] != 3) {
			}
			break;
		case 4:
			this.checksum = 2;
			break;
		case 5:
			this.checksum = 2;
			levelIndex = 2;
			break;
		case 6:
			this.ballXs[this.activeIndex] = courseWidth + 1;
			this.ballYs[this.activeIndex] = courseHeight + 1;
			this.checksum = 2;
			break;
		case 7:
			this.checksum = 2;
			break;
		default:
			break;
		}
		if (c >= 20 && c <= 60) {
			// Shift binds looser than +, so this is (7 + moveSpeed/8) << 8; moveSpeed 80 gives 17
			// pixels, or 4352.
			int pw = 7 + (moveSpeed >> 3) << 8;
			int[] d = { 0, 0 };
			int power = random.nextInt() & 15;
			// Near the top edge the ball is pushed down 10 and gets no random spread.
			if (ballYs[activeIndex] < 10) {
				this.ballYs[activeIndex] += 10;
				drawY[activeIndex] += 10;
				power = 0;
			}
			if (ballXs[activeIndex] >= 64) {
				ballsLeft = 108;
				turnHeading(power);
			} else {
				ballsLeft = 36;
				turnHeading(-power);
			}
			computeVector(pw, d, (short) ballsLeft);
			repeatCount = (d[0] >> 8);
			lastMove = (d[1] >> 8);
			totalScore = 1;
			checksum = 0;
		}
		if (checksum == 0) {
			startMove();
		}
		if (checksum == 2) {
			ballY = 1;
			if (levelIndex == 0) computeClipWidth();
		}
	}

	// 開始位置からの大体の移動距離を求める
	private void computeClipWidth() {
		int _ab = this.activeIndex;
		int _idk = this.flagD2;
		int dx = this.ballXs[this.activeIndex] - refX;
		int dy = this.ballYs[this.activeIndex] - stage;
		if (dx < 0) dx = -dx;
		if (dy < 0) dy = -dy;
		if (dx > dy) clipW = dx + dy / 4;
		else clipW = dy + dx / 4;
		// 5割増し	
		clipW = clipW * 3;
		clipW /= 2;
		clipW /= holeCount;
		if (levelIndex != 0) {
			chooseActive();
			this.computeDistance(this.activeIndex);
		}
		// 元に戻す
		activeIndex = _ab;
		flagD2 = _idk;
	}

	private void startShot() {
		int _x = aimAngle - ballXs[activeIndex];
		int _y = aimDirX - ballYs[activeIndex];
		stepCount = 0;
		turnCount = 0;
		drawX[activeIndex] = ballXs[activeIndex];
		drawY[activeIndex] = ballYs[activeIndex];
		// The start point is recorded only on the first hop, so distance spans the bounce as well.
		if (totalScore == 0) {
			refX = drawX[activeIndex];
			stage = drawY[activeIndex];
		}
		clipW = 0;
		menuTop = menuCount = 0;
		pulseStep = 3;
		scrollOffset = 0;
		clipX = 0;
		gravity = levelIndex = speedY = gravity = shakeX = shakeY = comboBonus = 0;
		clubIndex = (_x) << 8;
		powerLevel = (_y) << 8;
		if (holeCount > holeHeight) {
			int d[] = { 0, 0 };
			// A floor of 8 pixels keeps px at least 8 before dividing by it.
			if (pulseDelay < 8 << 8) {
				pulseDelay = 8 << 8;
			}
			int px = pulseDelay >> 8;
			if (bonusPoints > 100) {
				// bonusPoints 150 triples the number of steps.
				px = px * (bonusPoints / 50);
			}
			scrollOffset = clipX = px;
			// 初期移動量を保持する
			clubIndex /= px;
			powerLevel /= px;
			int _pp = pulseDelay;
			_pp = barPos_ * 7 * _pp / 100 * 1;
			if (flagD2 == 1) {
				_pp /= 4;
			}
			computeVector(_pp, d, bestCourse * 18);
			hudX = d[0] / px;
			menuIndex = d[1] / px;
			ammo = hudX / 25;
			health = menuIndex / 25;
		} else {
			int dx = _x < 0 ? -_x : _x;
			int dy = _y < 0 ? -_y : _y;
			if (dx == dy) {
				if (dx == 0) {
					this.aimAngle = this.ballXs[this.activeIndex];
					this.aimDirX = this.ballYs[this.activeIndex];
					selectedOption = menuWidth = 1;
					speedX = 1;
					clubIndex = powerLevel = 0;
					pulseStep = 1;
				}
			} else {
				int t = dx <= dy ? dy + dx / 4 : dx + dy / 4;
				if (totalScore == 0) {
					t = t * tileX[this.activeSlot] / 30;  // 距離調節
				}
				// For example, tileX 30 with moveSpeed 100 gives v = 30; after a bounce it is a
				// tenth of that.
				int v = moveSpeed / 2;
				v = 50 + v;
				v = tileX[this.activeSlot] * v / 100;
				if (totalScore > 0) {
					v /= 10;
				}
				chipCount = v << 9;
				pulseStep = 5;
				if (t < 30) {
					pulseStep = 2;
				}
				int tm = (t * 2) / pulseStep;
				// t = 50 with pulseStep 5 gives tm = 20, menuWidth = 7 and speedX = 10; zero is
				// replaced by 4 to avoid dividing by zero.
				tm = tm == 0 ? 4 : tm;
				selectedOption = menuWidth = (scrollOffset = clipX = tm) * 3 / 4 >> 1;
				speedX = tm >> 1;
				hudX = hudX / tm;
				menuIndex = menuIndex / tm;
				chipCount = chipCount / tm;
				if (v == 0) {
					clubIndex = clubIndex / tm;
					powerLevel = powerLevel / tm;
					missCount = clubIndex;
					hitCount = powerLevel;
				} else {
					// Speed is raised to 1.5 times; missCount and hitCount, a third of that, take
					// over in stepBall once speedX reaches zero.
					shakeX = (clubIndex / 2);
					shakeY = (powerLevel / 2);
					// 距離を伸ばす調整
					clubIndex = clubIndex * 3;
					clubIndex /= 2;
					powerLevel = powerLevel * 3;
					powerLevel /= 2;
					missCount = clubIndex / 3;
					hitCount = powerLevel / 3;
					shakeX = shakeX / tm;
					shakeY = shakeY / tm;
					clubIndex = clubIndex / tm;
					missCount = missCount / tm;
					powerLevel = powerLevel / tm;
					hitCount = hitCount / tm;
				}
				if (speedX < 1) speedX = 1;
			}
		}
	}

	private void startMove() {
		// Slot 13 and holeCount above 1 end the motion without a roll.
		if (this.activeSlot == 13 || holeCount > 1) {
			this.checksum = 2;
			return;
		}
		this.checksum = 1;
		ballY = 0;
		hasSaved = true;
		this.aimAngle = this.repeatCount + this.ballXs[this.activeIndex];  // 次の座標を算出
		this.aimDirX = this.lastMove + this.ballYs[this.activeIndex];
		isMuted = true;
		clubIndex = (repeatCount) << 8;  // 移動量初期値
		powerLevel = (lastMove) << 8;
		int dx = repeatCount;
		int dy = lastMove;
		if (dx < 0) dx = -dx;
		if (dy < 0) dy = -dy;
		if (dx == dy && dx == 0) {
			ballY = 1;
			this.checksum = 2;
			return;
		}
		// The step count is the larger axis, so the main axis moves one pixel per step;
		// repeatCount 12 and lastMove -4 give 12 steps, 256 and -85 per step.
		if (dx <= dy) {
			powerLevel /= dy;
			clubIndex /= dy;
			scrollOffset = dy;
		} else {
			powerLevel /= dx;
			clubIndex /= dx;
			scrollOffset = dx;
		}
		clipX = scrollOffset;
	}
}
