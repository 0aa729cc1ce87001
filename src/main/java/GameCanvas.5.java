import com.samsung.util.Vibration;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas that runs the frame loop and handles commands. Its drawing assumes a 200 x 320
 * screen.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * keyPressed is read at indices up to 10, so it holds 11 keys.
     */
    private boolean[] keyHeld = new boolean[11];
    public boolean[] keyPressed = new boolean[11];      // 按键状态
    private int lastChoice = -1;
    private int lastSubChoice = -1;
    private Command cmdOk;
    private Command cmdBack;
    private Command cmdExit;
    private Command cmdMenu;
    private Command cmdPause;
    private Command cmdResume;
    private Command cmdYes;
    private Command cmdNo;
    private Command cmdSelect;
    private boolean redrawAll;
    private boolean redrawPanel;
    private int soundEnabled;
    private int vibrationEnabled;
    private boolean suspended;
    public short[] powerLevels;
    public int[] tableValues;
    public static Random random = new Random();
    private boolean inTransition;
    private int pendingDelay;
    private Image[] titleImages;
    private Image[] effectImages;
    private int bonusActive;
    private int bonusX;
    private int bonusY;
    private boolean needsRepaint;
    private int timer;
    private int stepCounter;
    private KeyState upKey;
    private KeyState downKey;
    private KeyState leftKey;
    private KeyState rightKey;
    private KeyState upKeyAlt;
    private KeyState leftKeyAlt;
    private KeyState rightKeyAlt;
    private KeyState downKeyAlt;
    private int gameState;
    private int subState;
    private int playPhase;
    private int holeCount;
    private int holeIndex;
    private int roundScore;
    private int par;
    private int scoreScroll;
    private int scrollMargin;
    private int aimY;
    private int playerCount;
    private int currentPlayer;
    private int scorePage;
    private int autoMode;
    private int[] startX;
    private int[] startY;
    private int[] ballX;
    private int[] ballY;
    private int[] lastX;
    private int[] lastY;
    private int[] strokes;
    private int[] totals;
    private int[] shotStats;
    private int[] penalties;
    private int[] bestScores;
    private int[] lie;
    private int[] bounces;
    private int[] selection;
    private int[] holesWon;
    private int maxStrokes;
    private int fadeLevel;
    private int fadeFrame;
    private int power;
    private int courseStage;
    private int targetStage;
    private int stageLimit;
    private int holeX;
    private int holeY;
    private boolean showAim;
    private int clubIndex;
    private int frameCount;
    private int shotFrame;
    private boolean showPower;
    private int meterPower;
    private int meterAccuracy;
    private int meterPhase;
    private int swingFrame;
    private int flashCounter;
    private boolean showMeter;
    private boolean ballMoving;
    private int meterStart;
    private int powerFloor;
    private int accuracyCap;
    private short teeX;
    private short teeY;
    private int[] pathX;
    private int[] pathY;
    private int cameraY;
    private Image[] rowBuffers;
    private int swingPose;
    /**
     * Layout used by updateGame: byte 0 is set to 95 before saves during a round and to 51 when
     * the round ends. Strokes per hole sit at 60 + player * 18 + hole. Player 0's holes won sit at
     * 96 + hole and player 1's at 114 + hole.
     */
    private byte[] saveData;
    public short loadResult;
    public short lastResult;
    public int savedSubState;
    public int savedPhase;
    public int savedChoice;
    public int savedSubChoice;
    public int autoPower;
    public int returnMode;
    private int holedOut;
    private int menuId;
    public int returnMenu;
    public int matchPlay;
    public int scoreBase;
    public int scoreExtra;

    // 以 6x6 小块铺满屏幕的过渡效果
    private void drawFade(Graphics graphics) {
        // fadeLevel 0 draws nothing.
        if (fadeLevel == 0) {
            return;
        }
        // Both steps are equal: fadeLevel 3 gives 10, 2 gives 15 and 1 gives 20 pixels between 6 x
        // 6 tiles. A level of 5 or more would make the step zero or negative.
        int i = 6 + (3 - fadeLevel) * 5 + 4;
        int i1 = 6 + (3 - fadeLevel) * 5 + 4;
        int i2 = 4;
        int i3 = 0;
        int i4 = 0;
        for (int i5 = 4; i5 < 314; i5 += i1) {
            int i6 = 0;
            int i7 = 0;
            int i8 = 0;
            int i9 = 0;
            int i10 = 0;
            for (; i2 < 194; i2 += i) {
                graphics.setClip(i2 - 40, i5, 6, 6);
                // Anchor 20 is TOP | LEFT. Shifting by fadeFrame * 6 shows a different 6-pixel
                // slice of effectImages[15] in each tile; for example, frame 2 shows its columns
                // 12 to 17.
                graphics.drawImage(effectImages[15], i2 - fadeFrame * 6 - 40, i5, 20);
                // Restores the full 200 x 320 clip after each tile so later drawing is not cut
                // off.
                graphics.setClip(0, 0, 200, 320);
            }
            i2 = 4;
        }
    }

    // 保存当前状态并进入暂停菜单
    private void openPauseMenu() {
        gameState = 8;
        savedSubState = subState;
        savedPhase = playPhase;
        savedChoice = lastChoice;
        savedSubChoice = lastSubChoice;
        subState = 0;
        removeCommands();
        addCommand(2);
        menuId = 6;
        // returnMode 8 makes the scoreboard return to this menu (gameState 8, menuId 6) instead of
        // advancing.
        returnMode = 8;
    }

    /**
     * Advances one frame of the state machine. gameState 0 loads titleImages, 1 runs two timed
     * screens, 2 loads the course and record, 3 is the menu, 4 is character choice, 5 is menu 7, 6
     * is play, 8 is the pause menu, and 100 follows a failed course read. Within play, playPhase 1
     * aims, 2 scrolls freely, 3 swings, 4 resolves the shot, and 5 shows the scoreboard.
     */
    private void updateGame() {
        int i = 0;
        // State 0 only loads titleImages and returns, so nothing else runs in this frame.
        if (gameState == 0) {
            removeCommands();
            releaseImages();
            titleImages = loadImages("/art/tmerged.bin", 3);
            refreshView();
            gameState = 1;
            subState = 0;
            timer = 0;
            return;
        }
        // The pause key is checked before readKeys and before the suspended test.
        if (keyPressed[5]) {
            openPauseMenu();
            return;
        }
        if (suspended) {
            // While suspended, no input is read and no state advances.
            waitFrames(Integer.MAX_VALUE);
            return;
        }
        readKeys();
        if (keyPressed[4]) {
            removeCommands();
            // Only answer 1 quits. Any other answer returns to gameState 3, subState 0, which the
            // switch below rebuilds in this same frame.
            if (showConfirm(text(24), text(25), true, text(38), text(39), 0) == 1) {
                quitGame();
                return;
            }
            gameState = 3;
            subState = 0;
        }
        stateSwitch: switch (gameState) {
            case 1:
                switch (subState) {
                    case 0:
                    case 1:
                        timer++;
                        // Each of subStates 0 and 1 lasts 21 frames, until timer reaches 21.
                        // subState 2 then enters gameState 2.
                        if (timer > 20) {
                            subState++;
                            timer = 0;
                        }
                        break;
                    case 2:
                        gameState = 2;
                        subState = 0;
                        if (soundEnabled == 1) {
                            playSound((byte) 4);
                        }
                        timer = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                        subState++;
                        // Drops the first two title images and requests garbage collection before
                        // the course is prepared.
                        titleImages[0] = null;
                        titleImages[1] = null;
                        System.gc();
                        break;
                    case 1:
                        break;
                    case 2:
                        prepareCourse();
                        titleImages[2] = null;
                        // 81 strips of 200 x 4 pixels give 324 rows, enough for the 320-pixel
                        // screen plus one spare strip. titleImages[2] is released before they are
                        // allocated.
                        rowBuffers = new Image[81];
                        for (int i1 = 0; i1 < 81; i1++) {
                            rowBuffers[i1] = Image.createImage(200, 4);
                        }
                        subState++;
                        break stateSwitch;
                    case 3:
                        readCourse();
                        if (loadResult == -1) {
                            gameState = 100;
                            break stateSwitch;
                        }
                        gameState = 3;
                        subState = 0;
                        break stateSwitch;
                    default:
                        break stateSwitch;
                }
                // Cases 0 and 1 above break only the inner switch and land here, so loadRecord
                // runs in that same frame. Starting from subState 0, the two increments leave
                // subState at 2. Cases 2 and 3 break stateSwitch and skip this.
                loadRecord();
                // A failed load (-1) leaves lastResult unchanged.
                if (loadResult != -1) {
                    lastResult = loadResult;
                }
                subState++;
                break;
            case 3:
                // On a fresh entry (subState 0), strokes and holes won are cleared for both
                // players and menu 0 is shown. subState 3, set when leaving character choice,
                // shows returnMenu instead.
                if (subState == 0) {
                    removeCommands();
                    addCommand(4);
                    addCommand(2);
                    subState++;
                    int[] strokes = this.strokes;
                    this.strokes[1] = 0;
                    strokes[0] = 0;
                    int[] holesWon = this.holesWon;
                    this.holesWon[1] = 0;
                    holesWon[0] = 0;
                    menuId = 0;
                }
                if (subState == 3) {
                    subState++;
                    removeCommands();
                    addCommand(3);
                    addCommand(2);
                    menuId = returnMenu;
                }
                updateMenu();
                break;
            case 8:
                updateMenu();
                break;
            default:
                break;
        }
        // During a transition, the states below are not advanced.
        if (inTransition) {
            return;
        }
        switch (gameState) {
            case 4:
                if (subState == 0) {
                    removeCommands();
                    addCommand(3);
                    addCommand(2);
                    int[] selection = this.selection;
                    this.selection[1] = 0;
                    selection[0] = 0;
                    showSelection(0);
                    this.currentPlayer = 0;
                    subState++;
                    previewCharacter(0);
                }
                if (subState == 1) {
                    subState++;
                }
                // subState 2 means player 0 is choosing; subState 3 means player 1 is choosing.
                if (subState > 1) {
                    int i1 = 0;
                    if (keyPressed[3]) {
                        gameState = 3;
                        subState = 3;
                        removeCommands();
                        addCommand(3);
                        addCommand(2);
                    }
                    if (keyPressed[2] || firePressed()) {
                        // Confirming ends selection in single-player games, or after player 1 in
                        // two-player games. Otherwise control passes to player 1, whose choice is
                        // first moved off player 0's.
                        if (playerCount != 1 && (playerCount != 2 || subState != 3)) {
                            removeCommands();
                            addCommand(3);
                            addCommand(2);
                            if (this.selection[1] == this.selection[0]) {
                                this.selection[1]++;
                                if (this.selection[1] > 3) {
                                    this.selection[1] = 0;
                                }
                            }
                            previewCharacter(1);
                            this.currentPlayer = 1;
                            subState = 3;
                        } else {
                            removeCommands();
                            addCommand(3);
                            addCommand(2);
                            gameState = 5;
                            subState = 0;
                            menuId = 7;
                            this.currentPlayer = 0;
                        }
                    }
                    if (downPressed() || rightPressed()) {
                        if (subState == 2) {
                            this.selection[0]++;
                            if (this.selection[0] > 3) {
                                this.selection[0] = 0;
                            }
                            previewCharacter(0);
                        } else {
                            // Skips player 0's choice so the players never share one. With four
                            // choices the loop always ends.
                            do {
                                this.selection[1]++;
                                if (this.selection[1] > 3) {
                                    this.selection[1] = 0;
                                }
                            } while (this.selection[1] == this.selection[0]);
                            previewCharacter(1);
                        }
                        i1++;
                    }
                    if (upPressed() || leftPressed()) {
                        if (subState == 2) {
                            this.selection[0]--;
                            if (this.selection[0] < 0) {
                                this.selection[0] = 3;
                            }
                            previewCharacter(0);
                        } else {
                            do {
                                this.selection[1]--;
                                if (this.selection[1] < 0) {
                                    this.selection[1] = 3;
                                }
                            } while (this.selection[1] == this.selection[0]);
                            previewCharacter(1);
                        }
                        i1++;
                    }
                    // Refreshes only the selection that changed, then returns.
                    if (i1 > 0) {
                        if (subState == 2) {
                            showSelection(0);
                            return;
                        }
                        showSelection(1);
                        return;
                    }
                }
                break;
            case 5:
                menuId = 7;
                updateMenu();
                return;
            case 6:
                // While pendingDelay is positive, no play logic runs.
                if (pendingDelay > 0) {
                    return;
                }
                switch (playPhase) {
                    case 1:
                        switch (subState) {
                            case 0:
                                {
                                    removeCommands();
                                    addCommand(5);
                                    subState++;
                                    refreshView();
                                    showAim = false;
                                    showPower = false;
                                    ballMoving = false;
                                    int[] bounces = this.bounces;
                                    this.bounces[1] = 0;
                                    bounces[0] = 0;
                                    stepCounter = 0;
                                    holedOut = 0;
                                    resetShot();
                                    break;
                                }
                            case 1:
                                // The lie is 7 on the tee. Elsewhere it is read from the terrain
                                // only while courseStage differs from targetStage; when they are
                                // equal, the previous lie is kept.
                                if (this.ballX[this.currentPlayer] == teeX && this.ballY[this.currentPlayer] == teeY) {
                                    lie[this.currentPlayer] = 7;
                                } else if (this.courseStage != targetStage) {
                                    int terrain = terrainAt(this.ballX[this.currentPlayer], this.ballY[this.currentPlayer], 0);
                                    lie[this.currentPlayer] = terrain;
                                }
                                flashCounter = -1;
                                // The stage advances only when every player lies on 3; with two
                                // players, each may be on 3 or 6. The record is saved only if
                                // advanceStage actually changed courseStage.
                                if (playerCount == 1 && lie[0] == 3
                                        || playerCount > 1 && (lie[0] == 3 || lie[0] == 6) && (lie[1] == 3 || lie[1] == 6)) {
                                    int stage = this.courseStage;
                                    advanceStage(0, targetStage);
                                    if (stage != this.courseStage) {
                                        saveData[0] = 95;
                                        saveRecord();
                                    }
                                    focusPlayer(this.currentPlayer);
                                } else {
                                    addCommand(6);
                                }
                                selectShot(0);
                                showAim = true;
                                showPower = true;
                                showMeter = false;
                                swingFrame = 0;
                                timer = 0;
                                subState = 3;
                                // In two-player games past stageLimit with autoMode 1, the power
                                // display stays hidden.
                                if (playerCount > 1 && this.courseStage > stageLimit && autoMode == 1) {
                                    showPower = false;
                                }
                                break;
                            case 3:
                                // A ball marked holed out skips aiming once stepCounter is
                                // positive and goes straight to the swing phase.
                                if (holedOut > 0 && stepCounter > 0) {
                                    playPhase = 3;
                                    subState = 0;
                                    break;
                                }
                                // Keeps the aim point between 40 and 80 pixels below cameraY,
                                // moving one scroll step per frame.
                                if (aimY < cameraY + 40) {
                                    scrollView((byte) -1);
                                } else if (aimY > cameraY + 80) {
                                    scrollView((byte) 1);
                                }
                                // Club and direction input is read only once stepCounter is above
                                // 1, that is, after the first fire press of this turn.
                                if (autoMode == 0 && stepCounter > 1) {
                                    if (lie[this.currentPlayer] != 3) {
                                        if (prevClubPressed() && clubIndex > 0) {
                                            clubIndex--;
                                            // Club 0 is allowed only with lie 7, which is set when
                                            // the ball sits on teeX, teeY. Anywhere else, stepping
                                            // down stops at club 1.
                                            if (clubIndex == 0 && lie[this.currentPlayer] != 7) {
                                                clubIndex++;
                                            }
                                            power = powerLevels[clubIndex];
                                            selectShot(0);
                                        }
                                        // clubIndex stays within 0 to 12, so powerLevels needs at
                                        // least 13 entries.
                                        if (nextClubPressed() && clubIndex < 12) {
                                            clubIndex++;
                                            power = powerLevels[clubIndex];
                                            selectShot(0);
                                        }
                                    }
                                    if (stepCounter > 1) {
                                        int i1 = 0;
                                        // With lie 3, the four directions select shots 5 to 8
                                        // instead of 1 to 4.
                                        if (lie[this.currentPlayer] == 3) {
                                            i1 = 4;
                                        }
                                        if (upKey.pressed || upKeyAlt.pressed) {
                                            selectShot(1 + i1);
                                        }
                                        if (downKey.pressed || downKeyAlt.pressed) {
                                            selectShot(2 + i1);
                                        }
                                        if (leftKey.pressed || leftKeyAlt.pressed) {
                                            selectShot(3 + i1);
                                        }
                                        if (rightKey.pressed || rightKeyAlt.pressed) {
                                            selectShot(4 + i1);
                                        }
                                    }
                                }
                                if (keyPressed[6]) {
                                    removeCommands();
                                    playPhase = 2;
                                    subState = 0;
                                    return;
                                }
                                if (firePressed()) {
                                    stepCounter += 2;
                                }
                                // The first fire press raises stepCounter from 0 to 2, which
                                // unlocks club and aim changes. In manual play a second press (4)
                                // starts the swing; with autoMode 1 the value 2 is already enough.
                                if (stepCounter <= 2 && (stepCounter != 2 || autoMode != 1)) {
                                    break;
                                }
                                shotFrame = frameCount;
                                subState = 4;
                                break;
                            case 4:
                                // Scrolls down within one frame until the ball is no lower than 6
                                // pixels above the bottom of the 320-pixel view. The loop also
                                // ends as soon as scrollView returns false, and scrollView is not
                                // called once courseStage reaches stageLimit.
                                while (this.ballY[this.currentPlayer] > cameraY + 320 - 6 && this.courseStage < stageLimit && scrollView((byte) 1)) {}
                                subState++;
                                break;
                            case 5:
                                subState++;
                                break;
                            case 6:
                                playPhase = 3;
                                subState = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    case 2:
                        {
                            if (subState == 0) {
                                removeCommands();
                                addCommand(3);
                                subState++;
                            }
                            // Going back returns to subState 1, which recomputes the lie. Command
                            // 6 comes back only below stageLimit.
                            if (keyPressed[3]) {
                                removeCommands();
                                addCommand(5);
                                if (this.courseStage < stageLimit) {
                                    addCommand(6);
                                }
                                playPhase = 1;
                                subState = 1;
                                return;
                            }
                            if (upKey.pressed || upKeyAlt.pressed) {
                                scrollView((byte) -1);
                            }
                            if (!downKey.pressed && !downKeyAlt.pressed) {
                                break;
                            }
                            scrollView((byte) 1);
                            return;
                        }
                    case 3:
                        switch (subState) {
                            case 0:
                                showPower = false;
                                meterPower = meterAccuracy = meterStart;
                                removeCommands();
                                addCommand(5);
                                if (autoMode == 0) {
                                    addCommand(3);
                                }
                                swingFrame = 0;
                                showMeter = true;
                                // Past stageLimit the meter is not shown.
                                if (this.courseStage > stageLimit) {
                                    showMeter = false;
                                }
                                swingPose = 0;
                                meterPhase = 0;
                                subState++;
                                break;
                            case 1:
                                timer = 0;
                                // A ball already holed out skips the meter and goes straight to
                                // the shot in subState 5.
                                if (holedOut == 0) {
                                    if (autoMode == 0) {
                                        subState++;
                                        break;
                                    }
                                    subState = 3;
                                    break;
                                }
                                subState = 5;
                                break;
                            case 2:
                                if (firePressed()) {
                                    meterPhase++;
                                }
                                // Cancelling returns to aiming with stepCounter 0, so the next
                                // fire press there only unlocks aiming again.
                                if (keyPressed[3]) {
                                    removeCommands();
                                    addCommand(5);
                                    if (this.courseStage < stageLimit) {
                                        addCommand(6);
                                    }
                                    playPhase = 1;
                                    subState = 1;
                                    stepCounter = 0;
                                    return;
                                }
                                // The manual meter takes three fire presses. The first starts
                                // power falling 3 per frame, with a floor of 0. The second locks
                                // power, raising it to powerFloor if lower, and starts accuracy at
                                // power + 1. The third locks accuracy, capped at accuracyCap.
                                switch (meterPhase) {
                                    case 1:
                                        meterPower -= 3;
                                        if (meterPower < 0) {
                                            meterPower = 0;
                                        }
                                        setMeter(meterPower);
                                        break;
                                    case 2:
                                        if (meterPower < powerFloor) {
                                            meterPower = powerFloor;
                                        }
                                        // Past stageLimit only power is taken, and accuracy keeps
                                        // the meterStart value set in subState 0.
                                        if (this.courseStage > stageLimit) {
                                            subState = 5;
                                            break;
                                        }
                                        meterAccuracy = meterPower + 1;
                                        // Moves straight on to phase 3, so accuracy starts rising
                                        // on the next frame without another press.
                                        meterPhase++;
                                        break;
                                    case 3:
                                        meterAccuracy += 3;
                                        // Accuracy saturates at 120 if the third press never
                                        // comes.
                                        if (meterAccuracy > 120) {
                                            meterAccuracy = 120;
                                        }
                                        setMeter(meterAccuracy);
                                        break;
                                    case 4:
                                        if (meterAccuracy > accuracyCap) {
                                            meterAccuracy = accuracyCap;
                                        }
                                        subState = 5;
                                        if (this.courseStage < stageLimit && soundEnabled == 1) {
                                            playSound((byte) 3);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 3:
                                // Automatic swing. For example, with meterStart 100 and autoPower
                                // 40, power falls 88, 76, 64, 52, 40. Accuracy then rises by 6
                                // from 40 back to 100 in ten frames.
                                if (meterPhase == 0) {
                                    meterPower -= 12;
                                    if (meterPower <= autoPower) {
                                        meterPower = meterAccuracy = autoPower;
                                        setMeter(meterAccuracy);
                                        meterPhase = 3;
                                        break;
                                    }
                                    setMeter(meterPower);
                                    break;
                                }
                                meterAccuracy += 6;
                                setMeter(meterAccuracy);
                                if (meterAccuracy >= meterStart) {
                                    meterAccuracy = meterStart;
                                    subState = 5;
                                    if (this.courseStage < stageLimit && soundEnabled == 1) {
                                        playSound((byte) 3);
                                    }
                                }
                                break;
                            case 5:
                                // Past stageLimit there is no swing animation. The ball launches
                                // at once, unless already holed out, and the phase ends through
                                // the flash count in subState 7.
                                if (this.courseStage > stageLimit) {
                                    if (holedOut == 0) {
                                        launchBall();
                                    }
                                    ballMoving = true;
                                    updateFlight(true);
                                    subState = 7;
                                    break;
                                }
                                timer = 0;
                                // The manual swing runs swingFrame through 4, 5, 6, 7, 8. The ball
                                // launches at 5, and at 8 the flight starts and subState advances
                                // to 6. swingPose follows frames 4 to 7.
                                if (swingFrame == 0) {
                                    swingFrame = 4;
                                } else if (swingFrame > 0 && swingFrame < 4) {
                                    swingFrame--;
                                } else {
                                    swingFrame++;
                                }
                                if (swingFrame == 5) {
                                    launchBall();
                                    ballMoving = true;
                                }
                                if (swingFrame == 8) {
                                    updateFlight(true);
                                    playAnimation(3);
                                    addCommand(5);
                                }
                                if (swingFrame > 7) {
                                    subState++;
                                    break;
                                }
                                swingPose = swingFrame;
                                break;
                            case 6:
                                swingFrame = 0;
                                timer = 0;
                                if (this.courseStage > stageLimit) {
                                    subState++;
                                    break;
                                }
                                playPhase = 4;
                                subState = 0;
                                break;
                            case 7:
                                timer++;
                                timer = 0;
                                // Bit 8 is a direction flag. The counter rises while the bit is
                                // clear, sets it on reaching a value whose low two bits are 2,
                                // then falls until it reaches 7. Starting from 0 the run is 1, 2
                                // then 10, 9, 8, 7, so the phase ends after five frames.
                                if ((flashCounter & 8) == 0) {
                                    flashCounter++;
                                } else {
                                    flashCounter--;
                                }
                                if ((flashCounter & 3) == 2) {
                                    flashCounter |= 8;
                                }
                                if (flashCounter == 7) {
                                    flashCounter = 0;
                                    playPhase = 4;
                                    subState = 0;
                                    if (soundEnabled == 1) {
                                        playSound((byte) 3);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    case 4:
                        switch (subState) {
                            case 0:
                                {
                                    // Follows the ball: scrolls up when it is within 40 pixels of
                                    // the top, and scrolls down past cameraY + 188 only while
                                    // scrollMargin is positive.
                                    if (this.ballY[this.currentPlayer] < cameraY + 40) {
                                        scrollView((byte) -1);
                                    } else if (scrollMargin > 0 && this.ballY[this.currentPlayer] > cameraY + 200 - 12) {
                                        scrollView((byte) 1);
                                    }
                                    int i1 = 0;
                                    if (this.courseStage > stageLimit) {
                                        i1 = 1;
                                    }
                                    if (timer >= i1) {
                                        timer = 0;
                                        updateFlight(false);
                                    }
                                    break;
                                }
                            case 1:
                                {
                                    holedOut = 0;
                                    int terrain = terrainAt(this.ballX[this.currentPlayer], this.ballY[this.currentPlayer], 0);
                                    // On courseStage 2, terrain values from 20 to 60 force lie 1.
                                    if (this.courseStage == 2 && terrain >= 20 && terrain <= 60) {
                                        lie[this.currentPlayer] = 1;
                                    }
                                    // Skips subState 2.
                                    subState = 3;
                                    stepCounter = 0;
                                    removeCommands();
                                    if (lie[this.currentPlayer] == 6) {
                                        // strokes is incremented only later, in subState 3, so
                                        // this compares the count before the holing shot. With par
                                        // 4, holing the fourth shot sees 3 and vibrates; holing
                                        // the fifth sees 4 and does not.
                                        if (this.strokes[this.currentPlayer] < par) {
                                            if (soundEnabled == 1) {
                                                playSound((byte) 1);
                                            }
                                            if (vibrationEnabled == 1) {
                                                Vibration.start(300, 5);
                                            }
                                        } else if (soundEnabled == 1) {
                                            playSound((byte) 1);
                                        }
                                        // Starting from -10 instead of 0 makes subState 3 wait 17
                                        // frames instead of 7 before the stroke is counted.
                                        stepCounter = -10;
                                    }
                                    break;
                                }
                            case 3:
                                stepCounter++;
                                if (stepCounter > 6) {
                                    this.strokes[this.currentPlayer]++;
                                    // With a bonus active, a lie of 0 or 5 costs one more stroke
                                    // and moves the ball, start and last positions to bonusX,
                                    // bonusY.
                                    if (bonusActive > 0 && (lie[this.currentPlayer] == 0 || lie[this.currentPlayer] == 5)) {
                                        this.strokes[this.currentPlayer]++;
                                        int[] lastX = this.lastX;
                                        int player = this.currentPlayer;
                                        int[] ballX = this.ballX;
                                        int player1 = this.currentPlayer;
                                        int[] startX = this.startX;
                                        int player2 = this.currentPlayer;
                                        int i1 = bonusX;
                                        startX[player2] = i1;
                                        ballX[player1] = i1;
                                        lastX[player] = i1;
                                        int[] lastY = this.lastY;
                                        int player3 = this.currentPlayer;
                                        int[] ballY = this.ballY;
                                        int player4 = this.currentPlayer;
                                        int[] startY = this.startY;
                                        int player5 = this.currentPlayer;
                                        int i2 = bonusY;
                                        startY[player5] = i2;
                                        ballY[player4] = i2;
                                        lastY[player3] = i2;
                                        bonusActive = 1;
                                    }
                                    flashCounter = -1;
                                    // Each player has an 18-byte row starting at offset 60: player
                                    // 0 uses 60 to 77 and player 1 uses 78 to 95. holeIndex must
                                    // therefore stay below 18, and the count is stored as a byte.
                                    saveData[60 + this.currentPlayer * 18 + holeIndex] = (byte) this.strokes[this.currentPlayer];
                                    saveData[0] = 95;
                                    saveRecord();
                                    subState = 4;
                                    stepCounter = 0;
                                }
                                break;
                            case 4:
                                {
                                    stepCounter++;
                                    int i1 = -1;
                                    // Waits for fire, or for more than 150 frames, before
                                    // resolving the hole. With lie 3 it continues at once.
                                    if (!firePressed() && lie[this.currentPlayer] != 3 && stepCounter <= 150) {
                                        break;
                                    }
                                    if (bonusActive > 0) {
                                        clearBonus();
                                        bonusActive = 0;
                                    }
                                    // A holed-out ball gets lie 6 and is parked at holeX + 1,
                                    // holeY + 1, the same spot used for the stroke cap below.
                                    if (holedOut > 0) {
                                        lie[this.currentPlayer] = 6;
                                        this.ballX[this.currentPlayer] = holeX + 1;
                                        this.ballY[this.currentPlayer] = holeY + 1;
                                    }
                                    if (matchPlay == 1) {
                                        if (lie[0] == 6 && lie[1] == 6) {
                                            // Both players holed: the lower stroke count takes the
                                            // hole, and an equal count gives 2, which credits
                                            // nobody.
                                            i1 = 2;
                                            if (this.strokes[0] > this.strokes[1]) {
                                                i1 = 1;
                                            }
                                            if (this.strokes[1] > this.strokes[0]) {
                                                i1 = 0;
                                            }
                                        }
                                        // Only one player holed: the hole is decided once the
                                        // other player already has at least as many strokes, since
                                        // they can no longer tie it. For example, holing in 4
                                        // against an opponent still out on 4 wins the hole.
                                        if (lie[0] == 6 && lie[1] != 6 && this.strokes[1] >= this.strokes[0]) {
                                            i1 = 0;
                                        }
                                        if (lie[1] == 6 && lie[0] != 6 && this.strokes[0] >= this.strokes[1]) {
                                            i1 = 1;
                                        }
                                        if (i1 != -1) {
                                            if (i1 == 0) {
                                                this.holesWon[0]++;
                                            }
                                            if (i1 == 1) {
                                                this.holesWon[1]++;
                                            }
                                            // Saves the running totals of holes won under this
                                            // hole's index, only when the hole was decided.
                                            saveData[114 + holeIndex] = (byte) this.holesWon[1];
                                            saveData[96 + holeIndex] = (byte) this.holesWon[0];
                                            saveData[0] = 95;
                                            saveRecord();
                                        }
                                    }
                                    // A player who reaches maxStrokes is treated as finished, with
                                    // lie 6 and the ball at the hole.
                                    if (this.strokes[this.currentPlayer] >= maxStrokes) {
                                        lie[this.currentPlayer] = 6;
                                        this.ballX[this.currentPlayer] = holeX + 1;
                                        this.ballY[this.currentPlayer] = holeY + 1;
                                    }
                                    // currentPlayer ^ 1 swaps 0 and 1 to select the other player,
                                    // so strokes, lie, ballX and ballY need two entries even in
                                    // single-player games.
                                    if (this.strokes[this.currentPlayer ^ 1] >= maxStrokes) {
                                        lie[this.currentPlayer ^ 1] = 6;
                                        this.ballX[this.currentPlayer ^ 1] = holeX + 1;
                                        this.ballY[this.currentPlayer ^ 1] = holeY + 1;
                                    }
                                    // In match play a decided hole goes straight to the
                                    // scoreboard, even if a player has not holed. Otherwise play
                                    // continues in phase 1.
                                    if (matchPlay == 1) {
                                        if (i1 != -1) {
                                            gameState = 6;
                                            subState = 0;
                                            playPhase = 5;
                                            returnMode = 0;
                                            break;
                                        }
                                        gameState = 6;
                                        subState = 0;
                                        playPhase = 1;
                                        break;
                                    }
                                    // In stroke play the hole ends when the single player has lie
                                    // 6, or when both players have lie 6.
                                    if (playerCount == 1 && lie[this.currentPlayer] == 6 || lie[0] == 6 && lie[1] == 6) {
                                        gameState = 6;
                                        subState = 0;
                                        playPhase = 5;
                                        returnMode = 0;
                                        break;
                                    }
                                    gameState = 6;
                                    subState = 0;
                                    playPhase = 1;
                                    break;
                                }
                            default:
                                break;
                        }
                        return;
                    case 5:
                        switch (subState) {
                            case 0:
                                scorePage = 0;
                                buildScoreboard();
                                subState = 1;
                                return;
                            case 1:
                                {
                                    int i1 = 0;
                                    // Scrolling is limited to 0 through holeCount - 3, for example
                                    // 0 to 6 with 9 holes. With fewer than 3 holes it never
                                    // scrolls down.
                                    int i2 = holeCount - 3;
                                    if ((upPressed() || leftPressed()) && scoreScroll > 0) {
                                        scoreScroll--;
                                    }
                                    if ((downPressed() || rightPressed()) && scoreScroll < i2) {
                                        scoreScroll++;
                                    }
                                    if (playerCount > 1 && matchPlay != 1) {
                                        if (keyPressed[10]) {
                                            removeCommands();
                                            if (returnMode == 8) {
                                                addCommand(3);
                                            } else {
                                                addCommand(7);
                                            }
                                            addCommand(9);
                                            scorePage = 1;
                                        }
                                        if (keyPressed[9]) {
                                            removeCommands();
                                            if (returnMode == 8) {
                                                addCommand(3);
                                            } else {
                                                addCommand(7);
                                            }
                                            addCommand(10);
                                            scorePage = 0;
                                        }
                                    }
                                    if (!firePressed() && !keyPressed[7] && !keyPressed[3]) {
                                        break;
                                    }
                                    // A scoreboard opened from the pause menu (returnMode 8)
                                    // returns to that menu instead of advancing.
                                    if (returnMode == 8) {
                                        gameState = 8;
                                        subState = 0;
                                        removeCommands();
                                        addCommand(2);
                                        menuId = 6;
                                        return;
                                    }
                                    // 比洞赛中领先洞数超过剩余洞数时提前结束
                                    int i3 = holeCount - (holeIndex + 1);
                                    // For example, with 18 holes and holeIndex 11, six holes
                                    // remain, so a lead of 7 ends the match here. Player 1's lead
                                    // is checked even outside match play.
                                    if (holeIndex + 1 < holeCount && (matchPlay != 1 || this.holesWon[0] - this.holesWon[1] <= i3)
                                            && this.holesWon[1] - this.holesWon[0] <= i3) {
                                        removeCommands();
                                        startHole(0);
                                        saveData[0] = 95;
                                        saveRecord();
                                        return;
                                    }
                                    // After the last hole, or once the match is decided, totals,
                                    // holeIndex and roundScore are cleared and byte 0 is set to 51
                                    // before saving.
                                    removeCommands();
                                    addCommand(8);
                                    subState = 2;
                                    pendingDelay = 0;
                                    holeIndex = 0;
                                    roundScore = 0;
                                    saveData[0] = 51;
                                    int[] totals = this.totals;
                                    this.totals[1] = 0;
                                    totals[0] = 0;
                                    saveRecord();
                                    return;
                                }
                            case 2:
                                if (!firePressed() && !keyPressed[8]) {
                                    break;
                                }
                                gameState = 3;
                                subState = 0;
                                return;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
