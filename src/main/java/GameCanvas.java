/*
 * Runs a golf game on a fixed 240 × 320 MIDP canvas. One thread in run() calls updateGame each
 * frame, repaints through paint and drawScreen, and sleeps on syncLock. The key callbacks only set
 * Button states and the keys[] command flags, and the frame code polls those. gameState picks the
 * screen and subState and playPhase step through it; runMenu and showDialog run their own frame
 * loops inside updateGame and hold the thread until they return. A hole is decoded into run-length
 * terrain rows, drawn into a ring of 4-pixel strip images and scrolled, and shots pass through
 * planPath, computeShot, startHop, stepBall and startRoll, reading terrain with lookupTerrain.
 * Round progress and settings are packed into the 150-byte saveData and written to a single
 * record-store record.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import com.samsung.util.Vibration;

public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
//interface
	private boolean[]		keyStates = new boolean[11];
	/**
	 * Latched command flags indexed by command slot. commandAction sets keys[i] when the soft key
	 * showing slot i's command is pressed, and resetKeys, clearCommand and showCommand clear them.
	 * Slot numbers follow commandFor: 0 yes, 1 no, 2 select, 3 back, 4 exit, 5 menu, 6 view, 7
	 * next, 8 ok, 9 and 10 the two player commands.
	 */
	public boolean[]		keys = new boolean[11];
	/**
	 * Commands bound to the left and right soft keys. keyPressed hands them to commandAction for
	 * key codes -6 and -7, and a null here sets no flag. showCommand and clearCommand keep them in
	 * step with leftCommandSlot and rightCommandSlot.
	 */
	private Command			leftCommand = null, 
							rightCommand = null;
	
//Params
	private int leftCommandSlot = -1, rightCommandSlot = -1;	
	/**
	 * Command types given to the constructor's commands. showCommand puts each OK-type command on
	 * the right soft key and every other type on the left, so these two values decide the side
	 * each command appears on.
	 */
	private int leftCommandType = Command.CANCEL, rightCommandType = Command.OK;
	
	/**
	 * All eleven commands carry empty labels. commandAction and commandFor only compare them by
	 * identity, and drawScreen draws the soft-key text itself from getText(70 + slot).
	 */
	private Command 		cmdSelect;		private Command 		cmdView;
	private Command 		cmdYes;	private Command			cmdMenu;
	private Command			cmdBack;	private Command			cmdNo;
	private Command			cmdNext;	private Command			cmdOk;
	private Command			cmdPlayer1;	private Command			cmdPlayer2;
	private Command			cmdExit;
/////////////////////////////////////////////////////////////////////////////////////////////
	private static int			moreGamesMode = 0;
	
	/**
	 * True from the constructor onward; drawScreen greys the music rows of the menu when it is
	 * false.
	 */
	private boolean			musicAvailable;
	/**
	 * Set from Vibration.isSupported in loadResources. When it is false the vibration menu row is
	 * drawn grey but can still be selected.
	 */
	private boolean			vibrationSupported;
	
	/**
	 * Kept at 0 or 1: loadSettings and the menu rows force other values to one of these. playMusic
	 * does nothing unless it is above 0.
	 */
	private int				musicOn;
	/**
	 * Follows the same 0 or 1 rule as musicOn; the shot code calls Vibration.start only when it
	 * equals 1.
	 */
	private int				vibrationOn;
	
	/**
	 * True between hideNotify and showNotify. Key callbacks drop input while it is set, and
	 * updateGame parks the frame thread on syncLock until showNotify wakes it.
	 */
	private boolean			suspended;
	/**
	 * The one font used for every string. lineHeight, the popup layout and the wrap width in
	 * showDialog all come from it.
	 */
	private Font			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
/////////////////////////////////////////////////////////////////////////////
	public int[]			palette;
	/**
	 * Four bytes per character in the order power, accuracy, sand, focus, for characters 0 to 3,
	 * so 16 bytes. loadCharacterStats copies one block into the rating arrays, and screen 4 draws
	 * each value as a bar 10 px per point.
	 */
	public byte[]				characterStats;
	
 	/**
 	 * Club distance per slot 0 to 13, longest first. prepareTurn picks a slot from the distance to
 	 * the hole, adjustAim and the 1 and 3 keys step through slots 0 to 12, and slot 13 is forced
 	 * for lie 3 and for the close view.
 	 */
 	public short[]			clubDistances;
	/**
	 * Per-slot loft read by startHop. It stretches the first hop's step count by clubLoft / 30 and
	 * sets how fast the ball climbs; slot 13 holds 0, which gives a flat hop.
	 */
	public int[] 			clubLoft;
	/**
	 * Sine of angle steps 0 to 18 in thousandths. computeVector folds any of the 144 headings into
	 * this range and divides the product by 1000.
	 */
	public int[] 			sineTable;
	/**
	 * Cosine partner of sineTable with the same 19 entries and scale; entry 18 equals
	 * sineTable[18], where the two halves of an octant meet.
	 */
	public int[]	 		cosineTable;
	/**
	 * Thresholds scaled by 1024 that computeHeading compares with the minor-axis to major-axis
	 * ratio. The number of entries the ratio reaches, 0 to 17, is the step within the octant.
	 */
	public int[]			angleTable;
	
	
	/**
	 * Par per hole for the current course, 18 entries that loadHole fills from the low four bits
	 * of the resource header. nextHole copies one into par, and buildScorecard shows and sums
	 * them.
	 */
	private byte[]				holePars;
	/**
	 * Shared generator for wind, slope, shot spread and the computer player's misses;
	 * nextRandomValue masks its output to a non-negative 15-bit value.
	 */
	public static Random		random = new Random();
	
	/**
	 * While set, run() paints once and then waits on syncLock with no timeout instead of calling
	 * updateGame. The constructor sets it and resetState clears it unless a pause is pending.
	 */
	private boolean			halted;
	/**
	 * Set by pause() and hideNotify. updateGame stops after its menu switch while it is set, so
	 * play logic does not advance; showNotify and notifyReady clear it.
	 */
	private boolean			paused;
	
	/**
	 * 1 asks drawScreen to show the please-wait popup. drawScreen then counts it up to 50 and back
	 * to 0, and updateGame skips the play logic on screen 6 while it is above 0.
	 */
	private int				waitMessageFrame;
	/**
	 * Percentage of the loading bar drawn on screen 2, stepped by loadResources from 10 to 90.
	 */
	private int				loadProgress;
	/**
	 * Three images read from /art/tmerged.bin: two splash pictures and the loading picture. Each
	 * entry is set to null once its screen is left, so the memory can be reclaimed.
	 */
	private Image[]			titleImages;
	/**
	 * Sixteen images from /art/merged1.bin. Drawing code cuts parts of several through clip
	 * windows; for example drawNumber takes glyphs from entry 4, the aim cursor its arrow heads
	 * from entry 12 and loadResources the menu bar pieces from entry 14.
	 */
	private Image[]			sprites;
	/**
	 * Four references into sprites, indexed by obstacle layer 0 to 3, that renderStrip draws for
	 * terrain values 20 and up.
	 */
	private Image[]			objectImages;
	/**
	 * Set by stepBall from the landing lie: 1 for lie 0 and 2 for lie 5. updateGame then counts an
	 * extra stroke and moves the ball back to shotStartX, shotStartY; startHop clears it.
	 */
	private int				penalty;
	/**
	 * Ball position when the first hop of the current shot began; bounces do not move it. A
	 * penalty puts the ball back here, and computeShotDistance measures the shot from it.
	 */
	private int				shotStartX, shotStartY;
	/**
	 * Cleared while drawCourse draws the strips and set again afterwards. drawScreen leaves screen
	 * 6 blank while it is false.
	 */
	private boolean			inputLocked;
	private boolean			initialized;
	/**
	 * Target length of one frame in milliseconds. run(), runMenu and showDialog each sleep for
	 * what is left of it after the frame's work. It is 1 until resetState sets 60, and showDialog
	 * sets 100 while it runs.
	 */
	private int				frameTime;
	/**
	 * Start time of the current frame in run(), used to work out the sleep.
	 */
	private long			lastTime;
	/**
	 * tickCount counts frames in every loop. timer counts frames for the splash screens and for
	 * ball stepping, and play states reset it.
	 */
	private int				tickCount, timer;
	/**
	 * Frame count for the wind arrow animation; drawScreen moves hudFrame on each time it passes
	 * 12.
	 */
	private int				hudTicks;
	/**
	 * Play-screen counter with several uses: fire presses while aiming (0, 2, 4), frames waited
	 * after the ball stops, and -10 after holing so that wait runs longer.
	 */
	private int				stepCounter;
	/**
	 * One Button per key the game reads. dispatchKey calls setPressed from the key callbacks and
	 * updateKeys runs once per frame. The xxxPressed helpers consume pressCount, while the aiming
	 * and dialog code read pressed so a held key repeats.
	 */
	private Button 			upKey;
	private Button			downKey;
	private Button 			leftKey;
	private Button 			rightKey;
	private Button 			fireKey;
	private Button 			key5;
	private Button 			key1;
	private Button 			key3;
	private Button 			key2;
	private Button 			key4;
	private Button 			key6;
	private Button 			key8;
	private Button 			clearKey;
	/**
	 * The owning MIDlet, used for application properties, platformRequest, quitting and getting
	 * the Display.
	 */
	public App app;
	/**
	 * Monitor for all waiting. sleep waits on it, and notifyReady, showNotify, markFinished and
	 * resetState call notifyAll on it, so any of them ends a frame's sleep early.
	 */
	public Object syncLock;
	/**
	 * gameState picks the screen: 1 and 2 splash and loading, 3 main menu, 4 character choice, 5
	 * course menu, 6 play, 7 dialog, 8 pause menu, 100 language list. subState steps within a
	 * screen, and playPhase within play: 1 aim, 2 map view, 3 swing, 4 ball in motion, 5
	 * scorecard.
	 */
	private int				gameState, subState, playPhase;
	/**
	 * 4, 9 or 18; loadSettings replaces any other stored value with 18.
	 */
	private int				holesPerRound;
	/**
	 * Zero-based hole within the course. New games set it to -1 so that the first nextHole call
	 * lands on 0.
	 */
	private int				currentHole;
	/**
	 * Chosen course from the course menu; resourcePath type 5 appends it to name the hole file,
	 * and type 1 combines it with currentHole.
	 */
	private int				courseIndex;
	private int				par;
	/**
	 * First of the three hole columns visible on the scorecard, clamped to 0 through holesPerRound
	 * - 3.
	 */
	private int				scorecardScroll;
	/**
	 * Four ints per hole column: hole number, par, strokes and result, where 500 leaves the result
	 * blank. Player 0 fills cells 0 to 71 and player 1 cells 72 to 143; match play uses only the
	 * first block, with the two players' leads in cells 1 and 2.
	 */
	private int[]			scorecardCells;
	/**
	 * Movement accumulated since the current hop or roll began, in 8.8 fixed point; stepBall adds
	 * velocity to it each step.
	 */
	private int				travelX, travelY;
	/**
	 * Per-step movement in 8.8 fixed point, set by startHop and startRoll. During flight it
	 * switches to descentStepX, descentStepY at the apex.
	 */
	private int				velocityX;
	private int				velocityY;
	/**
	 * destX, destY hold the landing point of the current shot or probe; aimX, aimY is the target
	 * shown by the aim cursor.
	 */
	private int				destX, destY, aimX;
	private int				aimY;	
	/**
	 * bouncesUsed is 0 for the first hop of a shot and 1 once a bounce or an obstacle push has
	 * been taken, which blocks a second bounce.
	 */
	private int				shotLie, bouncesUsed;
	/**
	 * Second landing point prepared by computeShot, a tenth of the carry beyond destX, destY, used
	 * when the ball lands on lie 2.
	 */
	private int				bounceX;
	private int				bounceY;
	/**
	 * Roll taken after that bounce, a twentieth of the carry.
	 */
	private int				bounceRollX;
	private int				bounceRollY;
	/**
	 * Per-step shift of the shadow during flight in 8.8: half the launch speed, divided over the
	 * hop's steps.
	 */
	private int				shadowStepX, shadowStepY;
	/**
	 * stepsToApex counts down to the top of the arc, where stepBall switches to the descent speed.
	 * The shadow offsets move away from the ball before it and back after.
	 */
	private int				stepsToApex, shadowOffsetX;	
	private int				shadowOffsetY;
	/**
	 * 1 or 2. Arrays indexed by player have two entries in either case, because play code reads
	 * activeIndex ^ 1.
	 */
	private int				playerCount;
	/**
	 * Player whose shot is being played, 0 or 1; chooseActive sets it before each turn.
	 */
	private int				activeIndex;
	/**
	 * Which player's row the stroke-play scorecard shows.
	 */
	private int				scorecardPlayer;
	/**
	 * 1 for a second human player and 0 for a computer opponent; updateComputerTurn makes player 1
	 * computer-driven when it is 0.
	 */
	private int				humanOpponent;
	/**
	 * 1 while the computer plays: planPath searches for a clear path, the meter runs itself, and
	 * wind and slope act less.
	 */
	private int				computerTurn;
	/**
	 * Start point of the current hop per player; stepBall adds the accumulated travel to it.
	 */
	private int[]			hopStartXs, hopStartYs;
	
	/**
	 * Ball positions per player, in course pixels in the course view and in screen pixels once
	 * applyZoom has switched to the close view.
	 */
	private int[]			ballXs, ballYs;
	/**
	 * Shadow positions drawn under the balls; they drift away from the ball while it is in the
	 * air.
	 */
	private int[]			shadowXs, shadowYs;
	/**
	 * Strokes on the current hole, and on the previous hole for deciding who tees off first.
	 */
	private int[]			strokes, previousStrokes;
	/**
	 * Character ratings copied from characterStats. computeShot reads power, accuracy and sand,
	 * and the computer's miss odds read focus.
	 */
	private int[]			accuracyRating, powerRating, sandRating, focusRating;
	/**
	 * ballLies holds the terrain value under each ball, with 6 for a holed ball and 7 on the tee;
	 * heightBands 0 to 3 pick the ball and shadow image sizes.
	 */
	private int[]			ballLies, heightBands;
	/**
	 * playerCharacters hold 0 to 3; holesWon counts holes won in match play.
	 */
	private int[]			playerCharacters, holesWon;
	/**
	 * A player who reaches this many strokes is treated as holed out, with the ball placed next to
	 * the hole.
	 */
	private int 			strokeLimit;
	/**
	 * Dark squares of 3 and 2 pixels drawn as ball shadows, built in resetState.
	 */
	private Image[]			shadowImages;
	private Graphics[]		shadowGraphics;
	/**
	 * White ball images from 2 to 5 pixels, chosen by height band.
	 */
	private Image[]			ballImages;
	private Graphics[]		ballImageGraphics;
	/**
	 * Built by loadResources from the sprite sheet: menu bars, HUD panels and the dialog scroll
	 * arrows.
	 */
	private Image			menuBarImage;
	private Image			menuBarHighlightImage;
	private Image			clubPanelImage;
	private Image			clubBadgeImage;
	private Image			windPanelImage;
	private Image			upArrowImage;
	private Image			downArrowImage;
	/**
	 * windSpeed is drawn on the HUD and scales the wind drift in computeShot; windDirection times
	 * 18 is the computeVector angle of that drift.
	 */
	private int				windSpeed, windDirection;
	/**
	 * 1 to 3 after nextHole draws it; scales the curve of a putt and the arrow spacing in
	 * drawSlope.
	 */
	private int				slopeStrength;
	/**
	 * 0 to 7, one of eight directions; times 18 it becomes a heading.
	 */
	private int				slopeDirection;
	/**
	 * Animation step 0 to 2 of the wind arrow.
	 */
	private int				hudFrame;
	/**
	 * Per-step sideways push of the ball: wind and accuracy drift in flight, slope drift on putts.
	 */
	private int				driftX;
	/**
	 * driftOffsetX, driftOffsetY accumulate that push, and stepBall subtracts them from the
	 * travelled position.
	 */
	private int				driftY, driftOffsetX, driftOffsetY;
	/**
	 * Steps during which the drift offset grows, then steps during which it shrinks back, so wind
	 * bends the flight into a curve.
	 */
	private int				driftOutSteps;
	private int				driftBackSteps;
	/**
	 * Animation step of the aim cursor arrows, wrapped back to 0 after 5.
	 */
	private int				animTick;
	/**
	 * Steps left in the current hop or roll; stepBall stops the ball once it reaches 0.
	 */
	private int				stepsLeft;
	/**
	 * lastAccelStep marks the step count of the last slope acceleration on a putt. yardsToHole and
	 * pixelsToHole come from computeDistance, and shotDistance is the last shot's length for the
	 * result popup.
	 */
	private int				lastAccelStep, yardsToHole, shotDistance, pixelsToHole;
	/**
	 * Distance shown in the close view; computeDistance scales it three times as much as
	 * yardsToHole.
	 */
	private int				feetToHole;
	/**
	 * Distance of the selected club, copied from clubDistances.
	 */
	private int				clubDistance;
	/**
	 * 1 for the course view and greenZoomScale (8) for the close view; applyZoom turns a requested
	 * 2 into 1. Code below zoomThreshold (3) handles the course view and code above it the close
	 * view.
	 */
	private int				zoomScale;
	private int				greenZoomScale;
	private int				zoomThreshold;
	/**
	 * Hole position in the current coordinates, screen pixels in the close view; courseHoleX,
	 * courseHoleY keep it in course pixels.
	 */
	private int				holeX;
	private int				holeY;
	private int				courseHoleX;
	private int				courseHoleY;
	/**
	 * Whether drawScreen draws balls and shadows on the course.
	 */
	private boolean			showBalls;
	/**
	 * Slot into clubDistances and clubLoft, 0 to 13.
	 */
	private int				selectedClub;
	/**
	 * Signed offset from the active ball to the hole, set by computeDistance.
	 */
	private int				holeDx;
	private int				holeDy;
	/**
	 * Shot power as a percentage of clubDistance. adjustAim keeps it within 80 to 110 in the
	 * course view by changing club, and computeShot replaces it with the meter result.
	 */
	private int				powerPercent;
	/**
	 * powerPercent captured when the swing starts; drawScreen marks it on the meter.
	 */
	private int				aimedPower;
	/**
	 * Reach of the planned shot in 8.8 pixels, computed by computeShotReach.
	 */
	private int				shotReach;
	/**
	 * Shot length in 8.8 pixels that computeShot scales by the meter power.
	 */
	private int				shotLength;
	/**
	 * Heading in 144 steps per turn, 0 pointing up the screen and 36 to the right.
	 */
	private int				aimHeading;
	/**
	 * Whether the aim cursor and the power number are drawn.
	 */
	private boolean			showAimCursor;
	/**
	 * 0 in flight, 1 rolling, 2 stopped; stepBall and startRoll move it forward.
	 */
	private short			motionPhase;
	/**
	 * Roll to take after landing, in pixels.
	 */
	private int				rollX;
	private int				rollY;
	/**
	 * Meter positions in pixels: power falls from meterStart toward the left and accuracy rises
	 * back; meterPhase counts the fire presses.
	 */
	private int				meterPower;
	private int				meterAccuracy;
	private int				meterPhase;
	/**
	 * Frame of the swing animation, also the pose chosen by updateSwingPose.
	 */
	private int				swingFrame;
	/**
	 * -1 hides the putting figure; from 0 it steps the short animation of play phase 3.
	 */
	private int				puttTimer;
	/**
	 * Whether the meter and swing figure are drawn.
	 */
	private boolean			showSwing;
	/**
	 * True while stepBall is moving the ball.
	 */
	private boolean			ballMoving;
	/**
	 * Meter geometry set in initArrays. meterStart minus meterFullSwing (102 - 78 = 24) is the 100
	 * % power point, and meterLeftEnd and meterRightEnd bound the two markers.
	 */
	private int				meterFullSwing;
	private int				meterStart;
	private int				meterLeftEnd;
	private int				meterRightEnd;
	private byte			charset;
	/**
	 * Tee position in course pixels, decoded by decodeHole.
	 */
	private short			teeX;
	private short			teeY;
	/**
	 * Hole length in units of 32 rows; scrollBy only scrolls holes of 5 or more.
	 */
	private short			courseBlocks;
	private short			flags;
	/**
	 * Map rows in the hole, 32 times courseBlocks; the per-row arrays in decodeHole are sized from
	 * it.
	 */
	private int				courseRows;
	
	/**
	 * Per row, the centre x of the row's value-2 run, or 64 when there is none; planPath snaps
	 * aims to it.
	 */
	private byte[] 				fairwayCenters;
	/**
	 * Per row, start and width of the band drawn by kind-2 items, two bytes a row; renderStrip
	 * draws them in palette[1].
	 */
	private byte[] 				bandSpans;
	/**
	 * Per row, start and length of the value-2 run, two bytes a row; renderStrip fills them with
	 * the texture from sprites[1].
	 */
	private byte[] 				fairwaySpans;
	/**
	 * Length of terrainRuns; both lookups stop before its end.
	 */
	private int					runTableSize;
	/**
	 * Run-length terrain map: runRowSize ints per row holding (value, length) pairs that add up to
	 * 200 columns, padded with -1.
	 */
	private int[]				terrainRuns;
	/**
	 * Ints reserved per map row in terrainRuns, so up to 16 runs per row.
	 */
	private int					runRowSize;
	/**
	 * Summary built by decodeHole: [0] centre x, [1] first row with value 3, [2] number of value-3
	 * runs, then (start, end) pairs relative to the centre, ended by a 0.
	 */
	private int[]				greenShape;
	/**
	 * Obstacles per layer read from the hole data, with their x and row.
	 */
	private short[]				objectCounts;
	private short[][]			objectXs;
	private short[][]			objectYs;
	/**
	 * Map row that the strip at topStrip shows at the top of the strip window.
	 */
	private int					stripBaseRow;
	/**
	 * Map row drawn at the top of the screen; drawScreen subtracts it from positions to get screen
	 * y.
	 */
	private int					viewTop;
	/**
	 * How far viewTop may run past stripBaseRow before scrollBy must render new strips: 4 on long
	 * holes and 0 otherwise.
	 */
	private int					spareRows;
	/**
	 * Number of strips in the ring, 80 or 81.
	 */
	private int					stripCount;
	/**
	 * Ring of 200 × 4 images, each holding four map rows; drawCourse stacks 81 of them from
	 * topStrip down.
	 */
	private Image[]				stripImages;
	/**
	 * Ring index of the strip drawn at the top.
	 */
	private int					topStrip;
	/**
	 * Cursor of the last terrain lookup; lookupTerrain in relative mode adds to it instead of
	 * replacing it.
	 */
	private int					lookupCol;
	private int					lookupRow;
	/**
	 * Swing animation frames of the active character, 20 px apart; loadCharacterImage reloads it
	 * when the player changes.
	 */
	private Image				characterImage;
	/**
	 * Pose 0 to 7 drawn in the swing window.
	 */
	private int					swingPose;
	/**
	 * Position and frame of the putting figure, chosen by adjustAim from the heading.
	 */
	private int					puttFigureX, puttFigureY, puttFigureFrame;
	/**
	 * Raw bytes of one hole record, filled by loadHole and parsed by decodeHole.
	 */
	private byte[]				holeData;
	/**
	 * Image of the single record. Byte 0 marks its kind (0x5F a round in progress, 0x33 settings
	 * only), 1 to 44 hold the round state, 60 to 95 strokes per hole for each player, 96 to 131
	 * match results per hole, and 140 to 144 the settings.
	 */
	private byte[]				saveData;
	/**
	 * One row of 83 strings per language in languageCodes order, plus a last row read from
	 * /lang_str.txt whose first five entries are the language names.
	 */
	private String[][]			localizedStrings;
	/**
	 * Text id per menu item code (menuItemBase + row); -1 gives an empty label.
	 */
	public static int[]				itemTextIds;
	public static String[]			languageNames;
	/**
	 * Order defines the pickedLanguage and languageIndex values 0 to 4 and the resource names, for
	 * example /fr_str.txt and LangHelps_fr.txt for 1.
	 */
	public static String[]			languageCodes = { "en", "fr", "it", "de", "es" };
	/**
	 * Language chosen from the locale, the menu or the record; -1 means none, which sends loading
	 * to the language list.
	 */
	public short					pickedLanguage;
	
	/**
	 * Set when a language is picked on screen 100; run() applies and clears it on the frame
	 * thread.
	 */
	private boolean			languagePicked;
	/**
	 * Row of localizedStrings that getText reads.
	 */
	public short					languageIndex;
	/**
	 * Height of the font, cached when the strings are loaded; the dialog and the language list lay
	 * out lines with it.
	 */
	private static int		lineHeight;
	/**
	 * Set by loadRound so the following nextHole keeps the restored slope; saveRound clears it.
	 */
	public static boolean			slopeRestored;
	/**
	 * Buffer copied to and from the record store.
	 */
	private byte[]				tempData;
	private RecordStore		recordStore;
	/**
	 * Set once a storage error has been shown; after that loadRecord and saveRecord return at
	 * once.
	 */
	public boolean				saveErrorShown;
	private Display			display;
	private Alert			errorAlert;
	/**
	 * Set by markFinished; makes showDialog's loop end.
	 */
	private boolean			finished;
	/**
	 * The one music player and, below, the index of its sound in soundNames, -1 before any has
	 * played.
	 */
	public static Player			currentPlayer = null;
	/**
	 * Sound names, played as /name.mid; playMusic takes indexes 0 to 4 into this list.
	 */
	public static String[]			soundNames = { "splash", "inthecup", "putt", "ballhit", "title" };
	public static byte				currentSound = -1;
	/**
	 * slowTickCounter drives slowTick, which run() sets every third frame and adjustAim clears
	 * when it gives a gimme.
	 */
	public int					slowTickCounter;
	public boolean				slowTick;
	/**
	 * Lines passed to drawPopup, ended by a null entry.
	 */
	private String[]			popupLines;
	/**
	 * State saved by openPauseMenu and restored when play resumes from the pause menu.
	 */
	public int					pausedSubState;
	public int					pausedPhase;
	public int					pausedLeftSlot;
	public int					pausedRightSlot;
	/**
	 * Meter position at which the computer's swing stops falling, set by planPath.
	 */
	public int					cpuMeterStop;
	/**
	 * 8 makes the scorecard return to the pause menu; 0 makes it continue the round.
	 */
	public int					scorecardReturnScreen;
	/**
	 * Copy of the last adjustAim command, raised by planPath when it snaps the aim to
	 * fairwayCenters.
	 */
	private int					planCommand;
	/**
	 * 1 when the ball is close enough to be given: the swing is skipped and the ball is placed at
	 * the hole.
	 */
	private int					gimme;
	/**
	 * Limit and running count of putt turning in the close view, in half-steps of heading.
	 */
	private int					puttTurnLimit;
	private int					puttTurn;
	/**
	 * Last command given to adjustAim; computeShot checks it.
	 */
	private int					lastAimCommand;
	/**
	 * Counts the snaps to fairwayCenters made by planPath.
	 */
	public int					fairwaySnapCount;
	/**
	 * powerPercent when the aim was last planned; startHop lengthens putts when it is above 100.
	 */
	public int					plannedPower;
	/**
	 * Pixels per flight step (2, 3 or 5), and 1 for a hop of zero length.
	 */
	private int					flightStepSize;
	/**
	 * Power of the last computed shot in 8.8; startHop uses it to count putt steps.
	 */
	private int					shotPower;
	/**
	 * Height of the ball in 8.8, bucketed into heightBands by stepBall.
	 */
	public int					ballHeight;
	/**
	 * Per-step speed after the apex, a third of the raised launch speed.
	 */
	public int					descentStepX;
	public int					descentStepY;
	/**
	 * Per-step change of ballHeight, added before the apex and subtracted after it.
	 */
	public int					climbRate;
	
	/**
	 * Slope acceleration added to the putt drift every five steps, a 25th of the drift.
	 */
	public int					driftAccelX;
	public int					driftAccelY;
	/**
	 * Round totals for the stroke-play result, par and strokes per player, filled by
	 * buildScorecard.
	 */
	public int					firstParTotal;
	public int					firstStrokeTotal;
	public int					secondParTotal;
	public int					secondStrokeTotal;
	
	
	/**
	 * Raised by scrollBy while it moves the strip ring; drawScreen skips the board while it is
	 * positive.
	 */
	private int		stripsBusy;
	/**
	 * Menu slide speed (±3), and below the offset it has built up toward one row.
	 */
	private int		slideSpeed;
	private int		slideOffset;
	/**
	 * Selected item index of the current menu.
	 */
	private int		selectedRow;
	/**
	 * Screen row of the list that shows the selected item.
	 */
	private int		highlightSlot;
	/**
	 * Height of one menu bar, taken from the bar image.
	 */
	private int		rowSpacing;
	/**
	 * Rows of the list on screen, the item count capped at 9.
	 */
	private int		visibleRows;
	/**
	 * Index into menuItemBase and menuItemCounts.
	 */
	private int		menuId;
	private int		unusedColor;
	
	/**
	 * First item code of each menu. Codes are the base plus the row, so menu 2 gives 9 to 11, menu
	 * 6 gives 20 to 24 and menu 8 gives 28 to 30; runMenu switches on these codes.
	 */
	private static final int[] menuItemBase = { 0, 8, 9, 12, 14, 17, 20, 25, 28, 90, 100, 110 };
	/**
	 * Items per menu. loadResources lowers entry 0 by one when the extra main-menu item is off.
	 */
	private static final int[] menuItemCounts = { 8, 1, 3, 2, 3, 3, 5, 2, 3, 1, 1, 1};
	/**
	 * Menu reopened when returning from character choice to the main menu screen.
	 */
	public int					returnMenu;
	/**
	 * 1 when saveData[0] holds 95, which makes menu item 3 usable.
	 */
	public int					continueAvailable;
	/**
	 * 1 for match play and 0 for stroke play; it starts at -9, which every test treats like 0.
	 */
	public int					matchPlay;
	/**
	 * Dialog state for screen 7: the wrapped text, the answer, the line count, scroll position and
	 * limit, the box height, and below the start offset of each line.
	 */
	public String				bodyText;
	public int					dialogResult;
	public int					lineCount;
	public int					dialogScroll;
	public int					maxScroll;
	public int					textBoxHeight;
	public int[]				lineOffsets;
	/**
	 * Soft-key slots in place before a dialog opened, restored when it closes.
	 */
	public int					savedLeftSlot;
	public int					savedRightSlot;
	/**
	 * Screen offset added to scaled course positions in the close view, saved with the round.
	 */
	public int					zoomOriginX;
	public int					zoomOriginY;
	/**
	 * View values derived from greenShape and the hole in applyZoom, saved and restored with the
	 * round.
	 */
	public int					greenViewX;
	public int					greenViewY;
	

	static
	{
		// Not referenced anywhere
		byte[] headerBytes = {1, 32, 56, -1, -1, 0, -73, -39, 92, -65};
		byte[] headerBytesAlt = {1, 32, 56, -52, -52, -52, -9, 77, -20, -35};
	}

	/**
	 * Builds localizedStrings from one text resource per language plus a shared one. Each byte
	 * becomes a char, lines end at a carriage return and line-feed bytes are skipped, so CR LF
	 * files give one string per line while a file with only LF would come out as one string. A
	 * missing resource leaves its row null, and an exception in one file is printed without
	 * stopping the others.
	 */
	public final void loadLanguageStrings()
	{
		lineHeight = font.getHeight();		
		// Holds the last byte read; -1 ends the read loop.
		int lastChar = 0;
		
		final StringBuffer currentString = new StringBuffer( );
		// Five language rows and one shared row, 83 strings each. A file longer than 83 lines
		// throws into the catch and keeps the lines read before that.
		localizedStrings = new String[languageCodes.length + 1][ 83 ];
		for ( int lang = 0; lang < languageCodes.length + 1; lang++ )
		{
			InputStream source = null;
			
			try
			{
				// The extra last pass reads the shared file.
				if ( lang == languageCodes.length )
					source = "".getClass().getResourceAsStream( "/lang_str.txt" );
				else
					source = "".getClass().getResourceAsStream( "/" +  languageCodes[ lang ]  + "_str.txt" );
				
				int stringIndex = 0;
				lastChar = 0;
				// The buffer is shared across files and emptied before each one.
				currentString.setLength( 0 );
				
				if ( source != null )
				{
					while ( lastChar != -1 )
					{
						lastChar = source.read(); 
						if ( lastChar == -1 ) 
						{
							// A last line without a terminator is kept only when it is not empty.
							if ( currentString.length() != 0 )
								localizedStrings[ lang ][ stringIndex++ ] = currentString.toString();
						}
						else if ( lastChar == '\r' ) 
						{
							// An empty line still uses a slot, keeping string indexes aligned
							// between languages.
							localizedStrings[ lang ][ stringIndex++ ] = currentString.toString();
							currentString.setLength( 0 );
						}
						else if ( lastChar != '\n' ) // Skips \n
							currentString.append( ( char ) lastChar );
					}
				}
				// Closed after a full read; an exception goes to the catch without closing.
				if ( source != null ) source.close();
			}
			catch ( Exception e ) 
			{
				e.printStackTrace();
			}
		}

		// Codes 12 and 13 reuse the text ids of codes 10 and 11, and code 27 maps to -1, which
		// getText turns into an empty string.
		itemTextIds = new int[]{ 42, 43, 44, 51, 45, 46, 41, 68, 50, 52, 53, 54, 53, 54, 55, 56, 81, 47, 48, 49, 57, 58, 55, 46, 59, 0, 1, -1, 60, 61, 62 };
		// The first five strings of the shared row name the languages in languageCodes order.
		languageNames = new String[]{ localizedStrings[ languageCodes.length ][ 0 ], localizedStrings[ languageCodes.length ][ 1 ], localizedStrings[ languageCodes.length ][ 2 ], localizedStrings[ languageCodes.length ][ 3 ], localizedStrings[ languageCodes.length ][ 4 ] };
	}
		
	/**
	 * Packs the round into saveData and writes the whole record. Every value is masked to seven
	 * bits so it stays a non-negative byte, and ball positions are split into value / 32 and value
	 * % 32 so coordinates up to 127 × 32 + 31 = 4095 survive. Callers set byte 0 to 95 or 51
	 * before calling, which decides whether the main menu offers to continue.
	 */
	private void saveRound()
	{
		// Slope is stored so loadRound can restore it for the same hole.
		saveData[43] = (byte) (slopeDirection & 0x7F);
		saveData[44] = (byte) (slopeStrength & 0x7F);
		slopeRestored = false;
		saveData[1] = (byte) (courseIndex & 0x7F);		
		saveData[2] = (byte) (currentHole & 0x7F);
		
		// Example: x 150 is stored as 4 and 22, and loadRound rebuilds 4 × 32 + 22 = 150.
		saveData[3] = (byte) (ballXs[0] / 32 & 0x7F);
		saveData[41] = (byte) (ballXs[0] % 32 & 0x7F);
		saveData[4] = (byte) (ballYs[0] / 32 & 0x7F);
		saveData[5] = (byte) (ballYs[0] % 32 & 0x7F);
		saveData[6] = (byte) (strokes[0] & 0x7F);
		saveData[7] = (byte) (accuracyRating[0] & 0x7F);
		saveData[8] = (byte) (powerRating[0] & 0x7F);
		saveData[9] = (byte) (sandRating[0] & 0x7F);
		saveData[10] = (byte) (focusRating[0] & 0x7F);
		saveData[11] = (byte) (ballLies[0] & 0x7F);
		saveData[12] = (byte) (playerCharacters[0] & 0x7F);
		// musicOn is stored both in the round block and in the header at 140.
		saveData[13] = (byte) (musicOn & 0x7F);
		saveData[14] = (byte) (holesPerRound & 0x7F);
		saveData[15] = (byte) (ballXs[1] / 32 & 0x7F);
		saveData[42] = (byte) (ballXs[1] % 32 & 0x7F);
		saveData[16] = (byte) (ballYs[1] / 32 & 0x7F);
		saveData[17] = (byte) (ballYs[1] % 32 & 0x7F);
		saveData[18] = (byte) (strokes[1] & 0x7F);
		saveData[19] = (byte) (accuracyRating[1] & 0x7F);
		saveData[20] = (byte) (powerRating[1] & 0x7F);
		saveData[21] = (byte) (sandRating[1] & 0x7F);
		saveData[22] = (byte) (focusRating[1] & 0x7F);
		saveData[23] = (byte) (ballLies[1] & 0x7F);
		saveData[24] = (byte) (playerCharacters[1] & 0x7F);
		saveData[25] = (byte) (playerCount & 0x7F);
		saveData[26] = (byte) (zoomScale & 0x7F);
		int time;
		// Negative offsets are shifted up by 5000 before the base-64 split. Example: -30 becomes
		// 4970, stored as 77 and 42; loadRound sees 4970 > 2000 and subtracts 5000 again.
		time = (time = zoomOriginX) < 0 ? time + 5000 : time;
		saveData[27] = (byte) (time / 64 & 0x7F);
		saveData[28] = (byte) (time % 64 & 0x7F);
		
		time = (time = zoomOriginY) < 0 ? time + 5000 : time;
		saveData[29] = (byte) (time / 64 & 0x7F);
		saveData[30] = (byte) (time % 64 & 0x7F);
		
		time = (time = greenViewX) < 0 ? time + 5000 : time;
		saveData[31] = (byte) (time / 64 & 0x7F);
		saveData[32] = (byte) (time % 64 & 0x7F);
		
		time = (time = greenViewY) < 0 ? time + 5000 : time;
		saveData[33] = (byte) (time / 64 & 0x7F);
		saveData[34] = (byte) (time % 64 & 0x7F);
		
		
		saveData[36] = (byte) (humanOpponent & 0x7F);
		// Also written to the header slot 144, so that a later loadSettings or saveSettings sees the
		// same value.
		saveData[144] = saveData[37] = (byte) (matchPlay & 0x7F);
		saveData[38] = (byte) (holesWon[0] & 0x7F);
		saveData[39] = (byte) (holesWon[1] & 0x7F);
		
		saveData[143] = (byte) (vibrationOn & 0x7F); 
		saveData[140] = (byte) (musicOn & 0x7F);
		
		// Mode 0 opens the store and adds or replaces record 1.
		saveRecord( 0 );
	}
	
	/**
	 * Writes the header settings into saveData and saves the whole buffer, the round bytes
	 * included.
	 */
	private void saveSettings()
	{
		// 0x5F marks a full saved game and 0x33 marks settings only. An existing 0x5F is kept so
		// that saving settings does not hide a saved game from loadRound.
		if ( saveData[0] != (byte) 0x5F ) 
			saveData[0] = (byte) 0x33;
		saveData[140] = (byte) (musicOn & 0x7F);
		saveData[141] = (byte) (holesPerRound & 0x7F);
		// A pickedLanguage of -1 is stored as the byte -1, which loadSettings reads back
		// unchanged.
		saveData[142] = (byte) pickedLanguage;
		saveData[143] = (byte) (vibrationOn & 0x7F); 
		saveData[144] = (byte) (matchPlay & 0x7F);
		saveRecord( 0 );
	}

	/**
	 * Returns one entry of a '~'-delimited text resource as chars, with each backslash-n pair
	 * turned into CR LF and a 0 char at the end. Each byte becomes one char, and a missing
	 * resource throws IOException.
	 */
	public final char[] readTextResource( final String resource, final int strings, final int entryIndex ) throws IOException
	{
		char buffer;
		InputStream stream;
		if ( ( stream = getClass().getResourceAsStream( resource ) ) == null )
			throw new IOException();

		// Room for 1799 body chars plus the terminator.
		final char[] tempString = new char[1800];
		// Skips two '~'-delimited fields for each step, that is 2*entryIndex fields, before reaching
		// the wanted entry.
		for ( int i = 0; i < entryIndex; i++ )
		{
			// Skips two fields delimited by '~'
			while ( ( buffer = ( char ) stream.read() ) != '~' ){}; 
			
			while ( ( buffer = ( char ) stream.read() ) != '~' ){}; 
		}

		// Skips to the next '~'
		while ( ( buffer = ( char ) stream.read() ) != '~' ){}; 

		// Reads the body from the resource
		int index = 0;
		// Reads the body up to the next '~'. entryIndex 0 reads the text between the first and
		// second '~', entryIndex 1 the text between the third and fourth.
		while ( ( buffer = (char) stream.read() ) != '~' )
		{
			tempString[ index++ ] = buffer;
		}

		// The terminator is counted in index, so the returned array ends with a 0 char that
		// callers keep when they build a String; wrapText stops at it.
		tempString[ index++ ] = 0;
		
		// Replaces characters in the body
		for ( int i = 0; i < index; i++ )
		{
			if ( tempString[ i ] == '\\' ) // check for 'backslash'
			{
				// The two-char escape becomes CR LF in place, so the length does not change.
				// tempString[i + 1] exists because the terminator follows the last body char.
				if ( tempString[ i + 1 ] == 'n' ) // check for 'n'
				{
					tempString[ i ] = '\r'; 
					tempString[ i + 1 ] = '\n';
				}
			}
		}
		
		// Copies out the body
		final char[] stringBody = new char[ index ];
		// Copies the used part, terminator included.
		for ( int i = 0; i < index; i++ )
		{
			stringBody[ i ] = tempString[ i ];
		}
		stream.close();
		return stringBody;
	}
	
	/**
	 * Reads only the header (record mode 1) and, when byte 0 marks a saved game or settings, takes
	 * music, holes per round, language and vibration from bytes 140 to 143. Out-of-range values
	 * are replaced both in the field and in saveData, so the next save writes the corrected value.
	 */
	private void loadSettings()
	{
		this.loadRecord( 0x1 );
		if ( ( saveData[ 0 ] == (byte) 0x5F ) || ( saveData[ 0 ] == (byte) 0x33 ) ) 
		{
			this.musicOn = saveData[ 140 ];
			// Any stored value other than 0 or 1 turns music off.
			if ( this.musicOn != 0 && this.musicOn != 1 ) 
			{
				this.musicOn = saveData[ 140 ] = 0;
			}
			
			holesPerRound = saveData[141];
			if( holesPerRound != 4 && holesPerRound != 9 && holesPerRound != 18)
				holesPerRound = saveData[141] = 18;
			
			pickedLanguage = saveData[142];
			// Values 5 and up mean no language, so the language list is shown after loading.
			if ( pickedLanguage >= 5 ) pickedLanguage = -1; 
			
			vibrationOn = saveData[143];
			// Same rule as music: anything but 0 or 1 becomes 0.
			if ( vibrationOn != 0 && vibrationOn != 1 ) 
			{
				vibrationOn = saveData[143] = 0;
			}			
		}
		charset = 0;
	}

	/**
	 * Restores a round saved by saveRound when byte 0 is 0x5F. nullPlayers becomes nonzero when
	 * the saved hole was already finished: every ball holed, or every player at strokeLimit with
	 * the strokes currently held. Then nextHole moves on to the following hole and positions,
	 * strokes and zoom are not restored; otherwise currentHole is stepped back so nextHole reloads
	 * the same hole and the saved positions replace its tee start.
	 */
	private void loadRound()
	{
		loadRecord( 0 );
		if ( saveData[ 0 ] == (byte) 0x5F ) 
		{
			int nullPlayers = 0;
			slopeDirection = saveData[ 43 ];
			slopeStrength = saveData[ 44 ];
			
			// Makes the nextHole call below keep this slope instead of drawing a new one.
			slopeRestored = true;

			ballLies[0] = saveData[11];
			ballLies[1] = saveData[23];
			playerCount = saveData[25];			
			if ( playerCount == 1 && ballLies[0] == 6 || playerCount == 2 && ballLies[0] == 6 && ballLies[1] == 6 )
				nullPlayers++;
			if ( playerCount == 1 && strokes[0] >= strokeLimit || playerCount == 2 && strokes[0] >= strokeLimit && strokes[1] >= strokeLimit )
				nullPlayers++;

			playerCharacters[0] = saveData[12];
			playerCharacters[1] = saveData[24];

			// Loads player 0's figure; chooseActive or a later turn may load the other.
			loadCharacterImage(0);
			
			courseIndex = saveData[1];
			currentHole = saveData[2]; 
			
			// Example: a saved, unfinished hole 4 becomes 3 here, and nextHole advances back to 4
			// and decodes it.
			if (nullPlayers == 0)
				currentHole--; 
			
			// Mode 1 is passed on to prepareHole. nextHole resets strokes, positions and lies to
			// the tee, and the code below writes the saved ones over them.
			nextHole( 0x1 );
			
			// ballLies is read from the record again after nextHole, so the saved values are
			// the ones kept.
			if ( nullPlayers == 0 )
			{
				ballLies[0] = saveData[11];
				ballLies[1] = saveData[23];

				// Inverse of the / 32 and % 32 split in saveRound.
				ballXs[0] = saveData[3] * 32 +  saveData[41];
				ballYs[0] = saveData[4] * 32 +  saveData[5];
				strokes[0] = saveData[6];
				
			}
			
			accuracyRating[0] = saveData[7];
			powerRating[0] = saveData[8];
			sandRating[0] = saveData[9];
			focusRating[0] = saveData[10];			
			// holesPerRound comes from the round block here, not from the settings header.
			holesPerRound = saveData[14];
			
			if ( nullPlayers == 0 )
			{
				ballXs[1] = saveData[15] * 32 +  saveData[42];
				ballYs[1] = saveData[16] * 32 +  saveData[17];
				strokes[1] = saveData[18];
			}
			
			accuracyRating[1] = saveData[19];
			powerRating[1] = saveData[20];
			sandRating[1] = saveData[21];
			focusRating[1] = saveData[22];
			
			if ( nullPlayers == 0 )
				zoomScale = saveData[26];
			
			int time;
			// The zoom origin is decoded only when zoomScale > 1. When nullPlayers is nonzero, zoomScale
			// keeps its value from before this call.
			if ( zoomScale > 1 )
			{
				time = saveData[27] * 64 + saveData[28];
				// Decoded values above 2000 were negative when saved.
				zoomOriginX = time > 2000 ? time - 5000 : time;
				
				time = saveData[29] * 64 + saveData[30];
				zoomOriginY = time > 2000 ? time - 5000 : time;
				
				time = saveData[31] * 64 + saveData[32];
				greenViewX = time > 2000 ? time - 5000 : time;
				
				time = saveData[33] * 64 + saveData[34];
				greenViewY = time > 2000 ? time - 5000 : time;
				
				// Mode 1 keeps these restored origins instead of centring the view on the ball
				// again.
				applyZoom(1, zoomScale);
			}
			else
				chooseActive();
			humanOpponent = saveData[36];
			
			matchPlay = saveData[37];
						
			holesWon[0] = saveData[38];
			holesWon[1] = saveData[39];
			
			vibrationOn = saveData[143];
			
			musicOn = saveData[140]; 
		}		
	}

	/**
	 * Masked to 0..32767 so remainders taken from it are not negative.
	 */
	private int nextRandomValue()
	{
		return random.nextInt() & 0x7FFF;
	}

	/**
	 * Copies record 1 into saveData. Mode 0 takes byte 0 and bytes 1 to 138, mode 1 byte 0 and
	 * bytes 140 to 145, and other bytes keep their values; modes 2 and up copy nothing. An empty
	 * store sets byte 0 to 0, which callers read as no saved data.
	 */
	private void loadRecord( final int mode )
	{
		if ( this.saveErrorShown ) return; 
		// progress tells the finally block whether the store was opened and not yet closed: 0
		// before opening, 5 after a normal close.
		int progress = 0;
		int errorType = 0;
		
		try
		{
			if ( mode < 0x2 ) this.recordStore = RecordStore.openRecordStore( "gamepars5", true );
			progress = 0x1;
			
			// Record id 1 is the only record this class uses.
			if ( this.recordStore.getNumRecords() != 0 )
			{
				progress = 0x2;
				this.tempData = this.recordStore.getRecord( 1 );
				
				int firstByte = 1;
				int endByte = 139; // game state
				
				if ( mode == 1 ){ firstByte = 140; endByte = 146; } // header
				
				if ( mode < 2 ) 
				{
					saveData[0] = tempData[0];
					
					for ( int i = firstByte; i < endByte; i++ ) 
					{
						saveData[i] = tempData[i];
					}
				}
			}
			else
			{
				saveData[0] = 0;
			}
			
			progress = 5;
			this.recordStore.closeRecordStore();
		}
		catch ( RecordStoreFullException rse ) 
		{
			errorType = 2; 
		}
		catch ( RecordStoreException rse )
		{
			errorType = 1;
		}
		finally
		{
			// Closes the store on the error paths that happen after it was opened.
			if ( progress != 0 && progress != 5 )
			{ 
				try{ this.recordStore.closeRecordStore(); } catch ( RecordStoreException rse1 ){ }
			}
		}
		
		// Shown after the store is closed; showSaveError blocks the calling thread.
		if ( errorType != 0 ) showSaveError( errorType );
	}
	
	/**
	 * Writes all 150 bytes of saveData as record 1, adding the record when the store is empty.
	 * Storage errors go to showSaveError, and after that every later call returns at once.
	 */
	private void saveRecord( final int mode )
	{
		if ( this.saveErrorShown ) return; 
		
		int progress = 0; 
		int errorType = 0;
		
		// Copies the data to save
		for ( int i = 0; i < 150; i++ ) 
		{ 
			// The copy goes through tempData, which must hold at least 150 bytes.
			tempData[i] = saveData[i]; 
		}
		
		try 
		{ 
			progress = 0;
			
			if ( mode == 0 ) this.recordStore = RecordStore.openRecordStore("gamepars5", true);
			
			progress = 1;
			if ( this.recordStore.getNumRecords() == 0 )
			{
				progress = 3;
				if ( mode == 0 ) this.recordStore.addRecord(tempData, 0, tempData.length);
			}
			else
			{
				progress = 4;
				if ( mode == 0 ) this.recordStore.setRecord(1, tempData, 0, tempData.length);
			}
			
			progress = 5;
			this.recordStore.closeRecordStore();
		}
		catch ( RecordStoreFullException rse )
		{
			errorType = 2; 
		}
		catch ( RecordStoreException rse ) 
		{ 
			errorType = 1; 
		} 
		finally
		{ 
			// Same close-on-error rule as loadRecord.
			if ( progress != 0 && progress != 5 ) 
			{ 
				try{ this.recordStore.closeRecordStore(); }
				catch ( RecordStoreException rse1 ) { } 
			}
		}
		if ( errorType != 0 ) { showSaveError( errorType ); }
	}
	
	/**
	 * Shows an alert with no timeout and then parks the calling thread on syncLock until something
	 * calls notifyAll, such as showNotify when the canvas is shown again. saveErrorShown is set
	 * first so no further storage calls are attempted.
	 */
	private void showSaveError( final int error )
	{
		this.saveErrorShown = true;
		final String errorText = ((error == 0x1) ? "Error" : "Full");

		this.errorAlert = new Alert( "Save Error", errorText, null, AlertType.ERROR );
		this.errorAlert.setTimeout( Alert.FOREVER );
		this.display.setCurrent( this.errorAlert );
		
		sleep(Integer.MAX_VALUE);

		// Dropped once the wait ends.
		this.errorAlert = null;
	}


    /**
     * Stops the current player without closing it, so playMusic with the same index can start it
     * again.
     */
    public static final void stopMusic() {
        if(currentPlayer != null) {
            try{ currentPlayer.stop();} catch(Exception e) {}
        }
    }


    /**
     * Ends any showDialog loop and wakes threads waiting in sleep.
     */
    public final void markFinished() {
        finished = true;
        notifyAllWaiters();
    }


    public final void notifyReady() {
        // paused is cleared only while no level is loaded. Either way the run loop is woken.
        if (!halted) {
            paused = false;
        }

        synchronized(syncLock) {
            syncLock.notifyAll();
        }
    }


    /**
     * Sets up a fresh session on the frame thread before the first frame: player defaults, a
     * default settings record when none exists, the ball and shadow images, and no bound soft
     * keys. gameState 0 then makes the first updateGame call load the title images.
     */
    public final void resetState() {
        synchronized(syncLock) {
            syncLock.notifyAll();
        }

        // 60 ms frames, about 16 per second.
        frameTime = 60;
        playerCount = 1;
        activeIndex = 0;
        humanOpponent = 0;
        computerTurn = 0;
        playerCharacters[0] = playerCharacters[1] = 0;
        waitMessageFrame = 0;
        stripsBusy = 0;

        // A pending paused is consumed here and leaves halted as it is. Otherwise
        // halted is cleared, which puts run() into its timed frame loop instead of the
        // untimed wait.
        if (paused) {
            paused = false;
        } else {
            halted = false;
        }

        // Cleared first, so an empty or unreadable store leaves it 0 after loadRecord(1).
        saveData[0] = 0;
        loadRecord(1);
        if (saveData[0] == 0) {
            for (int i = 0; i < 150; i++) {
                saveData[i] = 0;
            }
            // Default slots: 140 music on, 143 help shown, 142 the chosen language, 141 the level
            // count of 18. saveSettings runs only after all four are set.
            saveData[140] = 1;
            musicOn = 1;
            saveData[143] = 1;
            vibrationOn = 1;
            saveData[142] = (byte) pickedLanguage;
            saveData[141] = 18;
            holesPerRound = 18;
            saveSettings();
        }
        charset = 0;

        for (int i = 0; i < 2; i++) {
            // Shadow sizes 3 and 2 in colour 0x303030.
            shadowImages[i] = Image.createImage(3 - i, 3 - i);
            shadowGraphics[i] = shadowImages[i].getGraphics();
            paintBox(
                shadowGraphics[i],
                3158064,
                1,
                0,
                0,
                3 - i,
                3 - i
            );
        }

        for (int i = 0; i < 4; i++) {
            ballImages[i] = Image.createImage(2 + i, 2 + i);
            ballImageGraphics[i] = ballImages[i].getGraphics();
            ballImageGraphics[i].setColor(16777215);
            // The 2-pixel ball is a full square; larger sizes leave the four corner pixels out,
            // drawn as a top row, a body and a bottom row.
            if (i == 0) {
                ballImageGraphics[i].fillRect(0, 0, 2 + i, 2 + i);
            } else {
                ballImageGraphics[i].fillRect(1, 0, i, 1);
                ballImageGraphics[i].fillRect(0, 1, 2 + i, i);
                ballImageGraphics[i].fillRect(1, 1 + i, i, 1);
            }
        }

        resetKeys();
        gameState = 0;
        subState = 0;
        playPhase = 0;
        for (int i = 0; i < 11; i++) {
            keyStates[i] = false;
            keys[i] = false;
        }

        // inputLocked is set so screen 6 is drawn.
        initialized = true;
        inputLocked = true;
    }


    /**
     * Allocates the per-hole object tables (four layers of 40 entries) and the scorecard cells,
     * and fixes the meter geometry. With these values meterPower 24 reads as 100 % power in
     * computeShot: (102 - 24) × 100 / 78 = 100.
     */
    private void initArrays() {
        waitMessageFrame = 0;
        penalty = 0;
        flags = 0;
        objectXs = new short[4][];
        objectYs = new short[4][];
        for (int i = 0; i < 4; i++) {
            objectXs[i] = new short[40];
            objectYs[i] = new short[40];
        }

        scorecardCells = new int[324];
        meterFullSwing = 78;
        meterStart = 102;
        meterLeftEnd = 18;
        meterRightEnd = 110;
    }


    /**
     * Releases are dropped while suspended; otherwise they go to dispatchKey with pressed false.
     */
    public final void keyReleased(int keyCode) {
        if (suspended) return;

        int action = 0;
        action = getGameAction(keyCode);
        dispatchKey(keyCode, action, false);
    }


    /**
     * Key code -10 is ignored, the language list handles its own keys, and other keys either fire
     * a soft-key command or go to dispatchKey.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -10) {
            return;
        }

        // Screen 100 is the language list. It takes keys even while suspended is set, and the
        // selection wraps at both ends of languageCodes (0 to 4).
        if (gameState == 100) {
            int action = 0;
            try {
                action = getGameAction(keyCode);
            } catch(Exception ex) {
            }

            if (action == UP) {
                --selectedRow;
                if (selectedRow < 0) {
                    selectedRow = languageCodes.length-1;
                }
            }
            else if (action == DOWN) {
                ++selectedRow;
                if (selectedRow >= languageCodes.length) {
                    selectedRow = 0;
                }
            }
            else if (keyCode == -6 || action == FIRE) {
                pickedLanguage = (short)selectedRow;
                selectedRow = 0;
                languagePicked = true;
            }
            return;
        }

        // suspended is set by hideNotify and cleared by showNotify, so keys arriving between the
        // two are dropped.
        if (suspended) {
            return;
        }

        // handle command
        if (keyCode == -6) {
            // Soft keys -6 and -7 go through commandAction with whatever leftCommand and
            // rightCommand hold. A null there matches none of the commands and sets no key.
            commandAction(leftCommand, this);
            return;
        }

        if (keyCode == -7) {
            commandAction(rightCommand, this);
            return;
        }

        int action = 0;
        action = getGameAction(keyCode);
        dispatchKey(keyCode, action, true);
    }


    private void resetKeys() {
        for (int i = 0; i < 11; i++) {
            // Every slot is marked true before clearCommand(i) is called for it.
            keyStates[i] = true;
            clearCommand(i);
        }
        rightCommandSlot = -1;
        leftCommandSlot = -1;
    }


    public final void commandAction(Command command, Displayable displayable) {
        if (command == cmdView) {
            keys[6] = true;
            return;
        }

        if (command == cmdBack) {
            keys[3] = true;
            return;
        }

        if (command == cmdSelect) {
            keys[2] = true;
            return;
        }

        if (command == cmdYes) {
            keys[0] = true;
            return;
        }

        if (command == cmdNo) {
            keys[1] = true;
            return;
        }

        if (command == cmdMenu) {
            keys[5] = true;
            return;
        }

        if (command == cmdNext) {
            keys[7] = true;
            return;
        }

        if (command == cmdPlayer1) {
            keys[9] = true;
            return;
        }

        if (command == cmdPlayer2) {
            keys[10] = true;
            return;
        }

        if (command == cmdOk) {
            keys[8] = true;
            return;
        }

        if (command == cmdExit) {
            keys[4] = true;
            return;
        }
    }


    private Command commandFor(int command) {
        switch (command) {
        case 1:
            return cmdNo;

        case 2:
            return cmdSelect;

        case 3:
            return cmdBack;

        case 0:
            return cmdYes;

        case 6:
            return cmdView;

        case 4:
            return cmdExit;

        case 5:
            return cmdMenu;

        case 7:
            return cmdNext;

        case 8:
            return cmdOk;

        case 9:
            return cmdPlayer1;

        case 10:
            return cmdPlayer2;
        }

        // Any index outside 0 to 10 falls back to cmdExit, the command for slot 4.
        return cmdExit;
    }


    public final void hideNotify() {
        // Leaving screen 6 while playPhase is not 5 pauses play: input is blocked, paused is set
        // and state is saved.
        if (gameState == 6 && playPhase != 5) {
            suspended = true;
            paused = true;
            openPauseMenu();
        }
    }


    public final void showNotify() {
        initialized = true;
        suspended = false;
        paused = false;
        inputLocked = true;
        releaseKeys();
        synchronized(syncLock) {
            syncLock.notifyAll();
        }
    }


    private boolean upPressed() {
        if (upKey.pressCount > 0) {
            upKey.reset();
            return true;
        } else {
            return false;
        }
    }


    private boolean downPressed() {
        if (downKey.pressCount > 0) {
            downKey.reset();
            return true;
        } else {
            return false;
        }
    }


    private boolean leftPressed() {
        if (leftKey.pressCount > 0) {
            leftKey.reset();
            return true;
        } else {
            return false;
        }
    }


    private boolean rightPressed() {
        if (rightKey.pressCount > 0) {
            rightKey.reset();
            return true;
        } else {
            return false;
        }
    }


    private boolean firePressed() {
        if (fireKey.pressCount > 0) {
            fireKey.reset();
            key5.reset();
            return true;
        } else {
            return false;
        }
    }


    private boolean key1Pressed() {
        if (key1.pressCount > 0) {
            key1.reset();
            return true;
        } else {
            return false;
        }
    }


    private boolean key2Pressed() {
        if (key2.pressCount > 0) {
            key2.reset();
            return true;
        } else {
            return false;
        }
    }


    private boolean key4Pressed() {
        if (key4.pressCount > 0) {
            key4.reset();
            return true;
        } else {
            return false;
        }
    }


    private boolean key6Pressed() {
        if (key6.pressCount > 0) {
            key6.reset();
            return true;
        } else {
            return false;
        }
    }


    private boolean key8Pressed() {
        if (key8.pressCount > 0) {
            key8.reset();
            return true;
        } else {
            return false;
        }
    }


    private boolean key3Pressed() {
        if (key3.pressCount > 0) {
            key3.reset();
            return true;
        } else {
            return false;
        }
    }


    private void releaseKeys() {
        upKey.reset();
        downKey.reset();
        leftKey.reset();
        rightKey.reset();
        fireKey.reset();
        key1.reset();
        key2.reset();
        key3.reset();
        key4.reset();
        key5.reset();
        key6.reset();
        key8.reset();
        clearKey.reset();
    }


    private void updateKeys() {
        upKey.update();
        downKey.update();
        leftKey.update();
        rightKey.update();
        fireKey.update();
        key1.update();
        key2.update();
        key3.update();
        key4.update();
        key5.update();
        key6.update();
        key8.update();
        clearKey.update();
    }


    public final void dispatchKey(int keyCode, int action, boolean pressed) {
        // handle non game action
        switch (keyCode) {
        case KEY_NUM1:
            key1.setPressed(pressed);
            return;

        case KEY_NUM2:
            key2.setPressed(pressed);
            return;

        case KEY_NUM3:
            key3.setPressed(pressed);
            return;

        case KEY_NUM4:
            key4.setPressed(pressed);
            return;

        case KEY_NUM5:
            // Key 5 drives both buttons. firePressed resets key5 as well, so the pair
            // stays in step.
            key5.setPressed(pressed);
            fireKey.setPressed(pressed);
            return;

        case KEY_NUM6:
            key6.setPressed(pressed);
            return;

        case KEY_NUM7:
        default:
            break;

        case KEY_NUM8:
            key8.setPressed(pressed);
            return;

        case -8:
            clearKey.setPressed(pressed);
            return;
        }

        // handle game action
        switch (action) {
        case UP :
            upKey.setPressed(pressed);
            return;

        case DOWN :
            downKey.setPressed(pressed);
            return;

        case LEFT :
            leftKey.setPressed(pressed);
            return;

        case RIGHT :
            rightKey.setPressed(pressed);
            return;

        case FIRE :
            fireKey.setPressed(pressed);
            break;
        }
    }


    public final void pause() {
        paused = true;
    }


    private void notifyAllWaiters() {
        synchronized(syncLock) {
            syncLock.notifyAll();
        }
    }


    private void sleep(int ms) {
        if (ms <= 0) {
            return;
        }

        try {
            synchronized(syncLock) {
                if (ms == Integer.MAX_VALUE) {
                    syncLock.wait();
                } else {
                    syncLock.wait(ms);
                }
            }
        } catch(InterruptedException ignored) {
        }
    }


    public final void run() {
        Thread.yield();

        display.setCurrent(this);
        resetState();

        // the loop is restarted after any error
        while (true) {
            try
            {
                while (true) {
                    if (languagePicked) {
                        languageIndex = pickedLanguage;
                        gameState = 3;
                        subState = 0;
                        saveSettings();
                        languagePicked = false;
                    }

                    if (halted) {
                        initialized = true;
                        repaint();
                        serviceRepaints();
                        sleep(Integer.MAX_VALUE);
                        ++tickCount;
                    } else {
                        lastTime = System.currentTimeMillis();
                        updateGame();
                        repaint();
                        serviceRepaints();

                        sleep((int)(frameTime - (System.currentTimeMillis() - lastTime)));

                        ++tickCount;
                        ++timer;
                    }

                    // slowTickCounter counts 1, 2, 3 and then wraps back to 1. Each wrap sets
                    // slowTick.
                    if (slowTickCounter == 3) {
                        slowTickCounter = 0;
                        slowTick = true;
                    }
                    ++slowTickCounter;
                }
            }
            catch(Throwable e)
            {
                System.out.println("run " + e.toString());
            }
        }
    }


    private void drawLabel(Graphics g, String s, int i, int j, int k) {
        g.setColor(k);
        g.drawString(s, i, j, 20);
    }


    public final void paint(Graphics g) {
        if (gameState == 0) {
            return;
        }

        // Drawing is fixed to a 240 × 320 area. Screens other than 1 and 2 get a black background
        // and are drawn 20 px to the right. The shift is undone after drawScreen so it does not
        // carry into later drawing on this Graphics.
        g.setClip(0, 0, 240, 320);

        if (gameState != 1 && gameState != 2) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.translate(20, 0);
        }

        drawScreen(g);
        if (gameState != 1 && gameState != 2) {
            g.translate(-20, 0);
        }

        if (initialized) {
            initialized = false;
        }
    }


    private void prepareHole(int unusedLevel) {
        decodeHole(unusedLevel);
        buildView(0);
    }


    private void drawCourse(Graphics g) {
        inputLocked = false;

        int stripIndex = topStrip;
        int stripY = 0;
        // When stripBaseRow is not a multiple of 4, the strips start 2 px higher. 81 strips 4 px
        // apart starting from -2 reach y = 318 (−2 + 80 × 4), so the 320 px height stays covered
        // either way.
        if ((stripBaseRow & 3) != 0) {
            stripY = -2;
        }

        for (int k = 0; k < 81; k++) {
            g.drawImage(stripImages[stripIndex], 0, stripY, 20);
            stripY += 4;
            stripIndex++;
            // The strip index starts at topStrip and wraps at stripCount.
            if (stripIndex >= stripCount) {
                stripIndex = 0;
            }
        }

        inputLocked = true;
    }


    public GameCanvas(App app) {
        new Command("", Command.SCREEN, 1);
        new Command("", Command.SCREEN, 1);
        // The command type puts a command on a soft key: CANCEL on the left, OK on the right
        // (pressCommand).
        cmdSelect = new Command("", leftCommandType, 1);
        cmdView = new Command("", leftCommandType, 1);
        cmdYes = new Command("", leftCommandType, 1);
        cmdMenu = new Command("", rightCommandType, 1);
        cmdBack = new Command("", rightCommandType, 1);
        cmdNo = new Command("", rightCommandType, 1);
        cmdNext = new Command("", leftCommandType, 1);
        cmdOk = new Command("", leftCommandType, 1);
        cmdPlayer1 = new Command("", rightCommandType, 1);
        cmdPlayer2 = new Command("", rightCommandType, 1);
        cmdExit = new Command("", rightCommandType, 1);
        musicAvailable = true;
        vibrationSupported = true;
        musicOn = 1;
        vibrationOn = 1;
        suspended = false;
        palette = new int[] {
            96, 8705344, 48960, 65280, 15913600, 255, 0, 48960, 16777215, 16777215, 
            0xff0000, 65280, 12954465, 15983282, 0, 16672512, 16551424, 16038400, 16309760, 16247296, 
            0, 0
        };
        characterStats = new byte[] {
            4, 3, 3, 2, 4, 2, 3, 2, 1, 2, 
            2, 4, 2, 3, 4, 2
        };
        clubDistances = new short[] {
            250, 220, 200, 190, 180, 170, 160, 150, 140, 130, 
            120, 100, 75, 50
        };
        clubLoft = new int[] {
            30, 34, 40, 50, 60, 70, 75, 80, 85, 90, 
            100, 110, 120, 0, 0
        };
        sineTable = new int[] {
            0, 44, 87, 131, 174, 216, 259, 301, 342, 383, 
            423, 462, 500, 538, 574, 609, 643, 676, 707
        };
        cosineTable = new int[] {
            1000, 999, 996, 991, 985, 976, 966, 954, 940, 924, 
            906, 887, 866, 843, 819, 793, 766, 737, 707
        };
        angleTable = new int[] {
            45, 90, 135, 181, 227, 274, 323, 373, 424, 477, 
            533, 591, 652, 717, 786, 875, 938
        };
        holePars = new byte[18];
        // resetState runs before the frame loop and clears this again, since paused starts
        // false.
        halted = true;
        paused = false;
        waitMessageFrame = 0;
        loadProgress = 0;
        objectImages = new Image[4];
        penalty = 0;
        shotStartX = 0;
        shotStartY = 0;
        frameTime = 1;
        tickCount = 0;
        timer = 0;
        hudTicks = 0;
        stepCounter = 0;
        upKey = new Button();
        downKey = new Button();
        leftKey = new Button();
        rightKey = new Button();
        fireKey = new Button();
        key5 = new Button();
        key1 = new Button();
        key3 = new Button();
        key2 = new Button();
        key4 = new Button();
        key6 = new Button();
        key8 = new Button();
        clearKey = new Button();
        syncLock = new Object();
        holesPerRound = 18;
        currentHole = 0;
        courseIndex = 0;
        par = 0;
        scorecardScroll = 0;
        travelX = 0;
        travelY = 0;
        velocityX = 0;
        velocityY = 0;
        playerCount = 1;
        activeIndex = 0;
        scorecardPlayer = 0;
        humanOpponent = 0;
        computerTurn = 0;
        hopStartXs = new int[2];
        hopStartYs = new int[2];
        ballXs = new int[2];
        ballYs = new int[2];
        shadowXs = new int[2];
        shadowYs = new int[2];
        strokes = new int[2];
        previousStrokes = new int[2];
        accuracyRating = new int[2];
        powerRating = new int[2];
        sandRating = new int[2];
        focusRating = new int[2];
        ballLies = new int[2];
        heightBands = new int[2];
        playerCharacters = new int[2];
        holesWon = new int[2];
        strokeLimit = 10;
        shadowImages = new Image[2];
        shadowGraphics = new Graphics[2];
        ballImages = new Image[4];
        ballImageGraphics = new Graphics[4];
        windSpeed = 0;
        windDirection = 0;
        slopeStrength = 0;
        slopeDirection = 0;
        hudFrame = 0;
        driftX = 0;
        driftY = 0;
        driftOffsetX = 0;
        driftOffsetY = 0;
        driftOutSteps = 0;
        driftBackSteps = 0;
        animTick = 0;
        stepsLeft = 0;
        lastAccelStep = 0;
        yardsToHole = 0;
        shotDistance = 0;
        pixelsToHole = 0;
        feetToHole = 0;
        clubDistance = 0;
        zoomScale = 1;
        greenZoomScale = 8;
        zoomThreshold = 3;
        showBalls = false;
        selectedClub = 0;
        holeDx = 0;
        holeDy = 0;
        powerPercent = 0;
        aimedPower = 0;
        shotReach = 0;
        shotLength = 0;
        aimHeading = 0;
        showAimCursor = false;
        swingFrame = 0;
        puttTimer = -1;
        showSwing = false;
        ballMoving = false;
        charset = 0;
        runRowSize = 32;
        greenShape = new int[80];
        objectCounts = new short[4];
        swingPose = 0;
        puttFigureX = 0;
        puttFigureY = 0;
        puttFigureFrame = 0;
        holeData = new byte[700];
        saveData = new byte[150];
        pickedLanguage = -1;
        languagePicked = false;
        languageIndex = 0;
        tempData = new byte[150];
        saveErrorShown = false;
        finished = false;
        // packed data tables, not used further here
        byte[] packedTitle = {2, 74, 58, 64, 4, 0, 19, 28, -125, 16, 73, 24, 24, -127, 88, 40, -117, 64, 0};
        byte[] packedLabel = {2, 74, 58, 64, 4, 0, 11, 28, -125, 16, 73, 22, -128, 0};
        byte[] packedHint = {2, 74, 58, 64, 4, 0, 5, 28, 81, -96, 0};
        byte[] packedMessage = {2, 74, 58, 64, 4, 0, -109, 28, -125, -120, 73, 122, -96, -59, 82, 94, -88, 49, 67, -115, 73, -74,
                32, -30, 18, 94, -120, 49, 68, -108, -95, 72, -112, -94, 12, 84, -59, 82, 110, 40, 56, -124, -109, 73,
                10, 32, -61, 18, 109, -124, 32, 94, 4, 32, -125, 17, 33, 68, -105, -86, 12, 81, 37, 40, 82, 40, 49, 83,
                21, 73, -74, 32, -30, 8, 81, 37, -22, -125, 20, 33, 68, -108, -95, 72, -96, -61, 18, 109, -120, 56,
                -128, 0};
        slowTickCounter = 0;
        slowTick = false;
        popupLines = new String[12];
        puttTurnLimit = 180;
        flightStepSize = 3;
        stripsBusy = 0;
        slideSpeed = 0;
        slideOffset = 0;
        matchPlay = -9;
        this.app = app;
        syncLock = new Object();
        gameState = 0;
        setFullScreenMode(true);

        String locale = null;
        try {
            locale = this.app.getAppProperty("Force-Locale");
        } catch(Exception ex) {
        }
        if (locale == null) {
            locale = System.getProperty("microedition.locale");
        }
        if (locale != null) {
            // Matching is by substring and in this order, so "menu" is tested first and forces the
            // picker, and "en-GB" matches "en". No match leaves pickedLanguage at -1. The values 0
            // to 4 follow the order of languageCodes.
            if (locale.indexOf("menu") >= 0) {
                pickedLanguage = -1;
            } else if (locale.indexOf("en") >= 0) {
                pickedLanguage = 0;
            } else if (locale.indexOf("fr") >= 0) {
                pickedLanguage = 1;
            } else if (locale.indexOf("it") >= 0) {
                pickedLanguage = 2;
            } else if (locale.indexOf("de") >= 0) {
                pickedLanguage = 3;
            } else if (locale.indexOf("es") >= 0) {
                pickedLanguage = 4;
            }
        }

        subState = 0;
        playPhase = 0;
        display = Display.getDisplay(this.app);
    }


    public final void playMusic(byte which) {
        if (musicOn > 0 && which >= 0 && which <= 4) {
            if (currentPlayer != null && currentSound != which) {
                currentPlayer.close();
                currentPlayer = null;
            }

            if (currentPlayer == null) {
                try {
                    currentPlayer = Manager.createPlayer("".getClass().getResourceAsStream((new StringBuffer()).append("/").append(soundNames[which]).append(".mid").toString()), "audio/midi");
                } catch(IOException ex) {
                } catch(Exception ex) {
                }
            }

            if (currentPlayer != null) {
                try
                {
                    currentPlayer.prefetch();
                }
                catch(Exception exception) { }
                try
                {
                    currentPlayer.start();
                }
                catch(Exception exception1) { }

                currentSound = which;
            }
        }
    }


    private void clearCommand(int i) {
        if (i < 0) {
            return;
        }

        this.keys[i] = false;
        this.keyStates[i] = false;
        Command c = commandFor(i);
        if (leftCommand == c) {
            leftCommand = null;
            leftCommandSlot = -1;
        } else if (rightCommand == c) {
            rightCommand = null;
            rightCommandSlot = -1;
        }
    }


    /**
     * Shows command i on its soft key and marks it held. It does nothing for a negative index or
     * when commandFor(i) gives null.
     */
    private void showCommand(int i) {
        Command c;
        if (i < 0 || (c = commandFor(i)) == null) {
            return;
        }

        this.keys[i] = false;
        this.keyStates[i] = true;
        // An OK-type command takes the rightCommand/rightCommandSlot slot; every other type takes
        // leftCommand/leftCommandSlot.
        if (c.getCommandType() == Command.OK) {
            rightCommand = c;
            rightCommandSlot = i;
        } else {
            leftCommand = c;
            leftCommandSlot = i;
        }
    }


    private String resourcePath(String base, short type) {
        StringBuffer sb = new StringBuffer();
        sb.setLength(0);
        sb.append("/art/").append(base);

        switch (type) {
            case 0:
                sb.append(".png");
                break;
            case 1:
                // For example, courseIndex 2, currentHole 3 and base "m" give "/art/m40.bin".
                sb.append(String.valueOf(courseIndex * 18 + currentHole + 1)).append(".bin");
                break;
            case 2:
                sb.append(".png");
                break;
            case 3:
                sb.append(".bin");
                break;
            case 5:
                sb.append(String.valueOf(courseIndex)).append(".bin");
                break;
            case 6:
                sb.append(".txt");
                break;
        }

        return sb.toString();
    }


    private void paintBox(Graphics g, int color, int mode, int x, int y, int w, int h) {
        g.setColor(color);
        if (mode == 1) {
            g.fillRect(x, y, w, h);
        } else {
            g.drawRect(x, y, w, h);
        }
    }


    private void drawPopup(Graphics g, String[] options, int ignored) {
        g.setFont(this.font);
        int fontHeight = this.font.getHeight();
        int count = 0;

        // options are terminated by the first null entry
        for (int i = 0; options[i] != null; i++) {
            count++;
        }

        fontHeight += 2;
        count++;
        if (count < 2) {
            count = 2;
        }

        // Centres the box in a 320-pixel height. For example, font height 12 (14 with spacing) and
        // 3 options give count 4 and popupTop 146.
        int popupTop = (320 - fontHeight * count) / 2 + 14;

        paintBox(g, 0, 1, 31, popupTop - 9 + 1, 135, count * fontHeight + 7);

        g.setColor(16777215);

        for (int i = 0; options[i] != null; i++) {
            g.drawString(options[i], 100, popupTop + (i + 1) * fontHeight - 3, 17);
        }

        paintBox(g, 16777215, 1, 32, popupTop - 7, 133, 14);
        g.drawImage(this.sprites[3], 161, popupTop - 7, Graphics.TOP | Graphics.RIGHT);
    }


    /**
     * Draw an arrow
     *
     * @param dir arrow direction
     * @param animStep animation step, each one moving the arrow by (shiftX, shiftY)
     * @param g graphics context
     * @param offsetX offset for arrow (x)
     * @param offsetY offset for arrow (y)
     */
    public final void drawArrow(int dir, int animStep, Graphics g, int offsetX, int offsetY) {
        // Six values per direction: start x, start y, shaft width, shaft height, and the x and y
        // shift per animation step. dir must be 0 to 7.
        int[] arrowData = new int[]{8, 10, 0, 4, 0, -4, 2, 14, 4, -4, 4, -4, 2, 8, 4, 0, 4, 0, 2, 2, 4, 4, 4, 4, 8, 2, 0, 4, 0, 4, 10, 6, 4, -4, -4, 4, 10, 8, 4, 0, -4, 0, 10, 10, 4, 4, -4, -4};
        int headX1 = 0;
        int headY1 = 0;
        int headX2 = 0;
        int headY2 = 0;
        int n = 6 * dir;
        int arrowX = arrowData[n++];
        int arrowY = arrowData[n++];
        int arrowW = arrowData[n++];
        int arrowH = arrowData[n++];
        int shiftX = arrowData[n++];
        int shiftY = arrowData[n];

        arrowX = offsetX + arrowX;
        arrowY = offsetY + arrowY;
        arrowX = arrowX + animStep * shiftX;
        arrowY = arrowY + animStep * shiftY;
        arrowW += arrowX;
        n = arrowY + arrowH;

        switch (dir) {
            case 0:
                headX1 = arrowX - 1;
                headX2 = arrowX + 1;
                headY1 = arrowY + 1;
                headY2 = arrowY + 1;
                break;
            case 1:
            case 3:
                headX1 = arrowW - 1;
                headY1 = n;
                headX2 = arrowW;
                headY2 = n - 1;
                break;
            case 2:
                headY1 = arrowY - 1;
                headY2 = arrowY + 1;
                headX2 = arrowW - 1;
                headX1 = arrowW - 1;
                break;
            case 4:
                headX1 = arrowX - 1;
                headX2 = arrowX + 1;
                headY1 = n - 1;
                headY2 = n - 1;
                break;
            case 5:
            case 7:
                headX1 = arrowX + 1;
                headY1 = arrowY;
                headX2 = arrowX;
                headY2 = arrowY + 1;
                break;
            case 6:
                headY1 = arrowY - 1;
                headY2 = arrowY + 1;
                headX2 = arrowX + 1;
                headX1 = arrowX + 1;
                break;
            default:
                break;
        }

        int[] coords = new int[]{arrowX, arrowY, arrowW, n, headX1, headY1, headX2, headY2};
        g.drawLine(coords[0], coords[1], coords[2], coords[3]);
        if (dir == 2 || dir == 6) {
            g.drawLine(coords[0], coords[1] + 1, coords[2], coords[3] + 1);
            g.drawLine(coords[4], coords[5], coords[6], coords[7] + 1);
        } else {
            g.drawLine(coords[0] + 1, coords[1], coords[2] + 1, coords[3]);
            if (dir == 5) {
                g.drawLine(coords[4] + 1, coords[5], coords[6], coords[7] - 2);
            } else if (dir == 7) {
                g.drawLine(coords[4], coords[5], coords[6], coords[7] + 1);
            } else if (dir == 1) {
                g.drawLine(coords[4], coords[5], coords[6] + 1, coords[7] + 2);
            } else {
                g.drawLine(coords[4], coords[5], coords[6] + 1, coords[7]);
            }
        }
    }


    public final void drawScreen(Graphics graphics) {
        graphics.setFont(this.font);
        graphics.setClip(0, 0, 200, 320);
        if (this.waitMessageFrame == 1) {
            drawBackground(graphics);
            StringBuffer buffer = new StringBuffer("A");
            buffer.setLength(0);
            buffer.append(getText(6));
            this.popupLines[0] = buffer.toString();
            // The entry after the last line is set to null to end the list passed to drawPopup.
            // popupLines needs room for five entries in the longest case.
            this.popupLines[1] = null;
            drawPopup(graphics, this.popupLines, 1);
        }
        // While the message is held, only the frame counter advances
        if (this.waitMessageFrame > 0) {
            // The hold lasts 50 calls: waitMessageFrame goes 1..50, and the call that sees 50 sets
            // it back to 0, so the next call draws the normal screen.
            this.waitMessageFrame++;
            if (this.waitMessageFrame > 50) {
                this.waitMessageFrame = 0;
            }
            return;
        }
        switch (this.gameState) {
            case 1:
                graphics.setClip(0, 0, 240, 320);
                switch (this.subState) {
                    case 0:
                        paintBox(graphics, 16777215, 1, 0, 0, 240, 320);
                        graphics.drawImage(this.titleImages[0], 120, 160, 3);
                        break;
                    case 1:
                        paintBox(graphics, 16777215, 1, 0, 0, 240, 320);
                        graphics.drawImage(this.titleImages[1], 120, 160, 3);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                graphics.setClip(0, 0, 240, 320);
                if (this.titleImages[2] != null) {
                    paintBox(graphics, 16777215, 1, 0, 0, 240, 320);
                    graphics.drawImage(this.titleImages[2], 120, 160, 3);
                    paintBox(graphics, 0, 1, 28, 300, 184, 5);
                    // loadProgress is a percentage of the 184-px bar, so 50 gives 92 px.
                    // Multiplying before dividing keeps the integer result exact to the pixel.
                    paintBox(graphics, 16711680, 1, 28, 300, (this.loadProgress * 184) / 100, 5);
                }
                break;
            case 3:
            case 5:
            case 8: {
                paintBox(graphics, 8705344, 1, 0, 0, 200, 320);
                if (this.sprites[5] != null) {
                    graphics.drawImage(this.sprites[5], 0, 0, 20);
                }
                // lastItem is the index of the last entry in the current list.
                int lastItem = menuItemCounts[this.menuId] - 1;
                // The block of visibleRows rows, rowSpacing px apart, is centred vertically and
                // moved 20 px down. Example: 5 rows of 30 px give (320 - 150) / 2 + 20 = 105. The
                // clip then starts one row higher, at 75, and is 150 px tall.
                int listTop = ((320 - (this.visibleRows * this.rowSpacing)) / 2) + 20;
                int listClipTop = listTop - this.rowSpacing;
                int clipHeight = this.visibleRows * this.rowSpacing;
                // The list wraps around so the selected row keeps its place on screen
                int itemIndex = this.selectedRow - this.highlightSlot;
                if (itemIndex < 0) {
                    itemIndex += lastItem + 1;
                }
                // slideOffset shifts every row by the same amount, and the highlight is only shown
                // while it is 0. The clip hides rows pushed outside the block.
                int rowY = listTop + this.slideOffset;
                for (int visibleRow = 0; visibleRow < this.visibleRows; visibleRow++) {
                    graphics.setColor(16777215);
                    if (itemIndex > lastItem) {
                        itemIndex = 0;
                    }
                    graphics.setClip(0, listClipTop, 200, clipHeight);
                    int leftPos = 10;
                    if (this.menuId == 7) {
                        leftPos = 0;
                    }
                    if (itemIndex == this.selectedRow && this.slideOffset == 0) {
                        graphics.drawImage(this.menuBarHighlightImage, leftPos, rowY, 36);
                        graphics.setClip(100, listClipTop, 100, clipHeight);
                        graphics.drawImage(this.menuBarHighlightImage, 200 - leftPos, rowY, 40);
                        graphics.setClip(0, 0, 200, 320);
                        graphics.setClip(0, listClipTop, 200, clipHeight);
                        graphics.setColor(16776960);
                    } else {
                        graphics.drawImage(this.menuBarImage, leftPos, rowY, 36);
                        graphics.setClip(100, listClipTop, 100, clipHeight);
                        graphics.drawImage(this.menuBarImage, 200 - leftPos, rowY, 40);
                        graphics.setClip(0, 0, 200, 320);
                        graphics.setClip(0, listClipTop, 200, clipHeight);
                    }
                    // menuItemBase turns the slot into a global row number, which itemTextIds maps
                    // to a text id. Rows 3, 14, 15, 16 and 22 get extra handling by that number.
                    int itemCode = itemIndex + menuItemBase[this.menuId];
                    StringBuffer rowLabel = new StringBuffer(getText(itemTextIds[itemCode]));
                    // Drawing these rows also normalises musicOn to 0 or 1. While it is 0,
                    // stopMusic is called on every repaint of the list.
                    if (itemCode == 14 || itemCode == 22) {
                        if (this.musicOn > 0) {
                            rowLabel.append(getText(7));
                            this.musicOn = 1;
                        } else {
                            rowLabel.append(getText(8));
                            this.musicOn = 0;
                            stopMusic();
                        }
                        // The row is still drawn when musicAvailable is false, only in grey
                        // (0xC0C0C0).
                        if (!this.musicAvailable) {
                            graphics.setColor(12632256);
                        }
                    }
                    if (itemCode == 15) {
                        // Drawing this row likewise normalises vibrationOn to 0 or 1.
                        if (this.vibrationOn > 0) {
                            rowLabel.append(getText(7));
                            this.vibrationOn = 1;
                        } else {
                            rowLabel.append(getText(8));
                            this.vibrationOn = 0;
                        }
                        if (!this.vibrationSupported) {
                            graphics.setColor(12632256);
                        }
                    }
                    if (itemCode == 16) {
                        // pickedLanguage must be a valid index into languageNames.
                        rowLabel.append(new StringBuffer().append(" ").append(languageNames[this.pickedLanguage]).toString());
                    } else if (itemCode == 3 && this.continueAvailable == 0) {
                        graphics.setColor(12632256);
                    }
                    // Anchor 65 (HCENTER | BOTTOM) centres the text 4 px above the bar's bottom.
                    graphics.drawString(rowLabel.toString(), 100, rowY - 4, 65);
                    graphics.setColor(16777215);
                    rowY += this.rowSpacing;
                    itemIndex++;
                }
                graphics.setColor(16777215);
                graphics.setClip(0, 0, 200, 320);
                break;
            }
            case 4: {
                drawBackground(graphics);
                paintBox(graphics, 9079434, 1, 0, 12, 200, 284);
                paintBox(graphics, 3293995, 1, 1, 14, 198, 280);
                graphics.setColor(16777215);
                // playerCharacters[activeIndex] selects both the name text (2 + n) and the block of
                // four bar values below.
                graphics.drawString(getText(2 + this.playerCharacters[this.activeIndex]), 100, 32, 65);
                if (this.characterImage != null) {
                    graphics.drawImage(this.sprites[2], 142, 50, 20);
                    graphics.setClip(156, 52, 20, 37);
                    graphics.drawImage(this.characterImage, 156, 52, 20);
                    graphics.setClip(0, 0, 200, 320);
                }
                int statSpacing = this.font.getHeight() << 1;
                for (int i = 0; i < 4; i++) {
                    graphics.setColor(16777215);
                    graphics.drawString(getText(63 + i), 12, 60 + (statSpacing * i), 68);
                    graphics.fillRect(12, 60 + (statSpacing * i) + 4, 44, 6);
                    paintBox(graphics, 16711680, 1, 14, 60 + (statSpacing * i) + 4 + 1, 10 * this.characterStats[(this.playerCharacters[this.activeIndex] * 4) + i], 4);
                }
                graphics.setColor(16776960);
                // Small arrow heads on both sides of the title
                int arrowWidth = 0;
                for (int arrowRow = 0; arrowRow < 7; arrowRow++) {
                    graphics.drawLine(20 - arrowWidth, 21 + arrowRow, 20, 21 + arrowRow);
                    graphics.drawLine(180, 21 + arrowRow, 180 + arrowWidth, 21 + arrowRow);
                    if (arrowRow < 3) {
                        arrowWidth++;
                    } else {
                        arrowWidth--;
                    }
                }
                break;
            }
            case 6:
                if (!this.inputLocked) {
                    break;
                }
                if (this.playPhase == 5) {
                    graphics.setClip(0, 0, 240, 320);
                    if (this.subState == 2) {
                        drawBackground(graphics);
                        int firstToPar = this.firstStrokeTotal - this.firstParTotal;
                        StringBuffer resultText = new StringBuffer("A");
                        graphics.setColor(16777215);
                        graphics.drawString(getText(15), 29, 9, 65);
                        int lineIndex = 0;
                        resultText.setLength(0);
                        resultText.append(getText(16));
                        this.popupLines[lineIndex++] = resultText.toString();
                        // Compares the two holesWon totals and shows the leader's name, then "+"
                        // and the margin. A tie shows text 69 with no margin line. Example: counts
                        // 5 and 3 give player 0's name and "+2".
                        if (this.matchPlay == 1) {
                            resultText.setLength(0);
                            int leadingPlayer = 0;
                            if (this.holesWon[0] > this.holesWon[1]) {
                                resultText.append(getText(2 + this.playerCharacters[0]));
                            } else if (this.holesWon[1] > this.holesWon[0]) {
                                resultText.append(getText(2 + this.playerCharacters[1]));
                                leadingPlayer = 1;
                            } else {
                                resultText.append(getText(69));
                                leadingPlayer = 2;
                            }
                            this.popupLines[lineIndex++] = resultText.toString();
                            resultText.setLength(0);
                            if (leadingPlayer != 2) {
                                resultText.append("+");
                                if (leadingPlayer == 0) {
                                    resultText.append(String.valueOf(this.holesWon[0] - this.holesWon[1]));
                                } else {
                                    resultText.append(String.valueOf(this.holesWon[1] - this.holesWon[0]));
                                }
                                this.popupLines[lineIndex++] = resultText.toString();
                            }
                            this.popupLines[lineIndex] = null;
                        } else if (this.playerCount > 1) {
                            int firstPlayer = 0;
                            int secondPlayer = 1;
                            int firstDiff = firstToPar;
                            int secondDiff = this.secondStrokeTotal - this.secondParTotal;
                            if (this.secondStrokeTotal < this.firstStrokeTotal) {
                                firstPlayer = 1;
                                secondPlayer = 0;
                                firstDiff = this.secondStrokeTotal - this.secondParTotal;
                                secondDiff = firstToPar;
                            }
                            resultText.setLength(0);
                            resultText.append(getText(2 + this.playerCharacters[firstPlayer]));
                            this.popupLines[0] = resultText.toString();
                            resultText.setLength(0);
                            resultText.append(getText(13));
                            resultText.append(":  ");
                            if (firstDiff == 0) {
                                resultText.append(getText(17));
                            } else {
                                if (firstDiff > 0) {
                                    resultText.append("+");
                                }
                                resultText.append(String.valueOf(firstDiff));
                            }
                            this.popupLines[1] = resultText.toString();
                            resultText.setLength(0);
                            resultText.append(getText(2 + this.playerCharacters[secondPlayer]));
                            this.popupLines[2] = resultText.toString();
                            resultText.setLength(0);
                            resultText.append(getText(13));
                            resultText.append(":  ");
                            if (secondDiff == 0) {
                                resultText.append(getText(17));
                            } else {
                                if (secondDiff > 0) {
                                    resultText.append("+");
                                }
                                resultText.append(String.valueOf(secondDiff));
                            }
                            this.popupLines[3] = resultText.toString();
                            this.popupLines[4] = null;
                        } else {
                            resultText.setLength(0);
                            if (firstToPar == 0) {
                                resultText.append(getText(17));
                            } else {
                                if (firstToPar > 0) {
                                    resultText.append("+");
                                }
                                resultText.append(String.valueOf(firstToPar));
                            }
                            this.popupLines[1] = resultText.toString();
                            resultText.setLength(0);
                            resultText.append(getText(11));
                            resultText.append(":  ");
                            resultText.append(String.valueOf(this.firstParTotal));
                            this.popupLines[2] = resultText.toString();
                            resultText.setLength(0);
                            resultText.append(getText(13));
                            resultText.append(":  ");
                            resultText.append(String.valueOf(this.firstStrokeTotal));
                            this.popupLines[3] = resultText.toString();
                            this.popupLines[4] = null;
                        }
                        drawPopup(graphics, this.popupLines, 1);
                        return;
                    }
                    int cellHeight = this.font.getHeight() + 4;
                    int color = 16777215;
                    StringBuffer cellText = new StringBuffer("A");
                    drawBackground(graphics);
                    // Five rows normally, three in the match-play layout. The frame is 4 px
                    // taller than the rows, leaving a 2-px border.
                    int rows = 5;
                    if (this.matchPlay == 1) {
                        rows = 3;
                    }
                    paintBox(graphics, 14278114, 1, 6, 50, 188, (rows * cellHeight) + 4);
                    paintBox(graphics, 0, 1, 8, 52, 184, rows * cellHeight);
                    graphics.setColor(16777215);
                    for (int gridRow = 0; gridRow < rows; gridRow++) {
                        int gridLineY = 52 + cellHeight + (gridRow * cellHeight);
                        graphics.drawLine(8, gridLineY, 192, gridLineY);
                    }
                    if (this.matchPlay == 1) {
                        rows = 4;
                    }
                    for (int separator = 0; separator < 3; separator++) {
                        int separatorX = 102 + (separator * 30);
                        graphics.drawLine(separatorX, 53, separatorX, 52 + ((rows - 1) * cellHeight));
                    }
                    // Page arrows when more columns exist to either side
                    if (this.scorecardScroll != 0) {
                        // Uses the part of sprites[12] at image x 16; the right-hand page
                        // arrow below uses x 24.
                        graphics.setClip(4, 40, 5, 9);
                        graphics.drawImage(this.sprites[12], -12, 40, 20);
                        graphics.setClip(0, 0, 200, 320);
                    }
                    // scorecardScroll is the first of three visible columns, so this arrow
                    // disappears once scorecardScroll reaches holesPerRound - 3.
                    if (this.scorecardScroll != this.holesPerRound - 3) {
                        graphics.setClip(192, 40, 5, 9);
                        graphics.drawImage(this.sprites[12], 168, 40, 20);
                        graphics.setClip(0, 0, 200, 320);
                    }
                    int cellRowStep = cellHeight;
                    if (this.matchPlay == 1) {
                        drawLabel(graphics, getText(10), 10, 58, color);
                        int secondRowY = 58 + cellRowStep;
                        drawLabel(graphics, getText(22), 10, secondRowY, color);
                        drawLabel(graphics, getText(23), 10, secondRowY + cellRowStep, color);
                        // Each column takes four cells in scorecardCells. At most 18 columns are
                        // read, which matches the 72-cell offset of the second player's block.
                        int cellOffset = 4 * this.scorecardScroll;
                        int matchColumnX = 117;
                        int column = this.scorecardScroll;
                        while (column < this.scorecardScroll + 3 && column < 18) {
                            cellText.setLength(0);
                            cellText.append(String.valueOf(this.scorecardCells[cellOffset]));
                            int holeNumberX = matchColumnX - (this.font.stringWidth(cellText.toString()) / 2);
                            drawLabel(graphics, cellText.toString(), holeNumberX, 58, color);
                            int firstValueY = 58 + cellRowStep;
                            cellText.setLength(0);
                            if (this.scorecardCells[cellOffset + 1] == this.scorecardCells[cellOffset + 2]) {
                                if (this.scorecardCells[cellOffset + 3] == 500) {
                                    cellText.append(String.valueOf(this.scorecardCells[cellOffset + 1]));
                                } else {
                                    cellText.append("E");
                                }
                                int sharedValueX = matchColumnX - (this.font.stringWidth(cellText.toString()) / 2);
                                drawLabel(graphics, cellText.toString(), sharedValueX, firstValueY, color);
                                drawLabel(graphics, cellText.toString(), sharedValueX, firstValueY + cellRowStep, color);
                            } else {
                                if (this.scorecardCells[cellOffset + 1] > 0) {
                                    cellText.append("+");
                                }
                                cellText.append(String.valueOf(this.scorecardCells[cellOffset + 1]));
                                int firstValueX = matchColumnX - (this.font.stringWidth(cellText.toString()) / 2);
                                drawLabel(graphics, cellText.toString(), firstValueX, firstValueY, color);
                                int secondValueY = firstValueY + cellRowStep;
                                cellText.setLength(0);
                                if (this.scorecardCells[cellOffset + 2] > 0) {
                                    cellText.append("+");
                                }
                                cellText.append(String.valueOf(this.scorecardCells[cellOffset + 2]));
                                int secondValueX = matchColumnX - (this.font.stringWidth(cellText.toString()) / 2);
                                drawLabel(graphics, cellText.toString(), secondValueX, secondValueY, color);
                            }
                            column++;
                            cellOffset += 4;
                            matchColumnX += 30;
                        }
                        break;
                    }
                    drawLabel(graphics, getText(10), 10, 58, color);
                    int parRowY = 58 + cellRowStep;
                    drawLabel(graphics, getText(11), 10, parRowY, color);
                    int strokesRowY = parRowY + cellRowStep;
                    drawLabel(graphics, getText(12), 10, strokesRowY, color);
                    int resultRowY = strokesRowY + cellRowStep;
                    drawLabel(graphics, getText(13), 10, resultRowY, color);
                    int nameRowY = resultRowY + cellRowStep;
                    if (this.playerCount >= 1) {
                        graphics.drawString(getText(2 + this.playerCharacters[this.scorecardPlayer]), 100, nameRowY + (cellHeight >> 1) + 2, 65);
                    }
                    // The second player's entries start 72 cells further on
                    int cellCursor = 4 * this.scorecardScroll;
                    if (this.scorecardPlayer > 0) {
                        cellCursor += 72;
                    }
                    int columnX = 117;
                    for (int column = this.scorecardScroll; column < this.scorecardScroll + 3 && column < 18; column++) {
                        int cellY = 58;
                        for (int cellRow = 0; cellRow < 3; cellRow++) {
                            cellText.setLength(0);
                            cellText.append(String.valueOf(this.scorecardCells[cellCursor++]));
                            int cellX = columnX - (this.font.stringWidth(cellText.toString()) / 2);
                            drawLabel(graphics, cellText.toString(), cellX, cellY, color);
                            cellY += cellRowStep;
                        }
                        cellText.setLength(0);
                        int result = this.scorecardCells[cellCursor++];
                        // A value of 500 is left blank
                        if (result != 500) {
                            if (result == 0) {
                                cellText.append("E");
                            } else if (result > 0) {
                                cellText.append("+");
                            }
                            if (result != 0) {
                                cellText.append(String.valueOf(result));
                            }
                            int resultX = columnX - (this.font.stringWidth(cellText.toString()) / 2);
                            drawLabel(graphics, cellText.toString(), resultX, cellY, color);
                        }
                        columnX += 30;
                    }
                    break;
                }
                // While stripsBusy is positive none of the board is drawn, and the corner labels at
                // the end are skipped too.
                if (this.stripsBusy > 0) {
                    return;
                }
                drawCourse(graphics);
                if (this.puttTimer >= 0) {
                    drawPuttingFigure(graphics);
                }
                // Every translate(36, 0) in this part is paired with a translate(-36, 0) under the
                // same zoomScale test. The overlays therefore shift right by 36 px only while
                // zoomScale is below zoomThreshold, and later drawing starts untranslated.
                if (this.showBalls) {
                    if (this.zoomScale < this.zoomThreshold) {
                        graphics.translate(36, 0);
                    }
                    if (this.zoomScale < this.zoomThreshold) {
                        for (int shadowPlayer = 0; shadowPlayer < this.playerCount; shadowPlayer++) {
                            // The opponent (1 - activeIndex) gets no shadow while its lie is 6 or
                            // 7, and no ball while it is 6. This assumes activeIndex is 0 or 1.
                            if (shadowPlayer != 1 - this.activeIndex || (this.ballLies[1 - this.activeIndex] != 7 && this.ballLies[1 - this.activeIndex] != 6)) {
                                // Two height bands share each shadow image, e.g. heightBands 2 and
                                // 3 both use shadowImages[1].
                                graphics.drawImage(this.shadowImages[this.heightBands[shadowPlayer] / 2], this.shadowXs[shadowPlayer], this.shadowYs[shadowPlayer] - this.viewTop, 3);
                            }
                        }
                    }
                    for (int ballPlayer = 0; ballPlayer < this.playerCount; ballPlayer++) {
                        if (ballPlayer != 1 - this.activeIndex || this.ballLies[1 - this.activeIndex] != 6) {
                            graphics.drawImage(this.ballImages[this.heightBands[ballPlayer]], this.ballXs[ballPlayer], this.ballYs[ballPlayer] - this.viewTop, 3);
                        }
                    }
                    if (this.zoomScale < this.zoomThreshold) {
                        graphics.translate(-36, 0);
                    }
                }
                if (this.showAimCursor && this.stepCounter != 0) {
                    if (this.zoomScale < this.zoomThreshold) {
                        graphics.translate(36, 0);
                    }
                    int arrowX = this.aimX;
                    int arrowY = this.aimY - this.viewTop;
                    if (this.animTick > 5) {
                        this.animTick = 0;
                    }
                    int topY = arrowY - 6;
                    int bottomY = arrowY + 1;
                    int rightX = arrowX + 1;
                    int leftX = arrowX - 6;
                    int topX = arrowX - 4;
                    int bottomX = arrowX - 4;
                    int rightY = arrowY - 4;
                    int leftY = arrowY - 4;
                    // The four arrows move out and back in as the tick advances
                    switch (this.animTick & 6) {
                        case 0:
                            topY = arrowY - 8;
                            bottomY = arrowY + 3;
                            rightX = arrowX + 3;
                            leftX = arrowX - 8;
                            break;
                        case 2:
                            topY = arrowY - 7;
                            bottomY = arrowY + 2;
                            rightX = arrowX + 2;
                            leftX = arrowX - 7;
                            break;
                        default:
                            break;
                    }
                    // All four arrows are cut from sprites[12] through 9x5 or 5x9 clip
                    // windows. The image is shifted so the wanted part sits in the window: image x
                    // 0 for the top arrow, y 6 for the bottom one, and x 16 and x 24 for the side
                    // ones.
                    graphics.setClip(topX, topY, 9, 5);
                    graphics.drawImage(this.sprites[12], topX, topY, 20);
                    graphics.setClip(0, 0, 200, 320);
                    graphics.setClip(bottomX, bottomY, 9, 5);
                    graphics.drawImage(this.sprites[12], bottomX, bottomY - 6, 20);
                    graphics.setClip(0, 0, 200, 320);
                    graphics.setClip(rightX, rightY, 5, 9);
                    graphics.drawImage(this.sprites[12], rightX - 16, rightY, 20);
                    graphics.setClip(0, 0, 200, 320);
                    graphics.setClip(leftX, leftY, 5, 9);
                    graphics.drawImage(this.sprites[12], leftX - 24, leftY, 20);
                    graphics.setClip(0, 0, 200, 320);
                    this.animTick++;
                    if (this.zoomScale < this.zoomThreshold) {
                        drawNumber(graphics, this.powerPercent, 8, this.aimX - 8, this.aimY - this.viewTop + 10);
                    }
                    if (this.zoomScale < this.zoomThreshold) {
                        graphics.translate(-36, 0);
                    }
                    graphics.setClip(0, 0, 200, 320);
                }
                switch (this.playPhase) {
                    case 1: {
                        if (this.subState < 3) {
                            break;
                        }
                        StringBuffer infoText = new StringBuffer("A");
                        // selectedClub is forced to 13 while zoomScale exceeds zoomThreshold, and
                        // put back to 0 if it is still 13 afterwards. clubDistances therefore needs
                        // at least 14 entries.
                        if (this.zoomScale > this.zoomThreshold) {
                            this.selectedClub = 13;
                        } else if (this.zoomScale < this.zoomThreshold && this.selectedClub == 13) {
                            this.selectedClub = 0;
                        }
                        this.clubDistance = this.clubDistances[this.selectedClub];
                        if (this.stepCounter == 0) {
                            int infoLine = 0;
                            if (this.zoomScale < this.zoomThreshold) {
                                int iconOffset = 0;
                                // Picks a 24-px icon from the sprites[0] strip: kind 2 at
                                // image x 24, kind 1 at 48, kind 4 at 72, and kind 7 or any other
                                // at 0.
                                switch (this.ballLies[this.activeIndex]) {
                                    case 1:
                                        iconOffset = -48;
                                        break;
                                    case 2:
                                        iconOffset = -24;
                                        break;
                                    case 4:
                                        iconOffset = -72;
                                        break;
                                    case 7:
                                        iconOffset = 0;
                                        break;
                                    default:
                                        break;
                                }
                                paintBox(graphics, 4605510, 1, 86, 0, 28, 28);
                                paintBox(graphics, 12171705, 1, 87, 1, 26, 26);
                                graphics.setClip(88, 2, 24, 24);
                                graphics.drawImage(this.sprites[0], 88 + iconOffset, 2, 20);
                                graphics.setClip(0, 0, 200, 320);
                            }
                            infoText.setLength(0);
                            infoText.append(getText(10));
                            infoText.append(" ");
                            // currentHole is shown counting from 1, as is strokes further
                            // down.
                            infoText.append(String.valueOf(this.currentHole + 1));
                            infoText.append("  ");
                            infoText.append(getText(11));
                            infoText.append(" ");
                            infoText.append(String.valueOf(this.par));
                            this.popupLines[infoLine++] = infoText.toString();
                            infoText.setLength(0);
                            infoText.append(getText(14));
                            infoText.append(" ");
                            if (this.zoomScale > this.zoomThreshold) {
                                infoText.append(String.valueOf(this.feetToHole));
                                infoText.append(getText(19));
                            } else {
                                infoText.append(String.valueOf(this.yardsToHole));
                                infoText.append(" ");
                                infoText.append(getText(20));
                            }
                            this.popupLines[infoLine++] = infoText.toString();
                            infoText.setLength(0);
                            infoText.append(getText(18));
                            infoText.append(String.valueOf(this.strokes[this.activeIndex] + 1));
                            this.popupLines[infoLine++] = infoText.toString();
                            if (this.playerCount > 1) {
                                infoText.setLength(0);
                                infoText.append(getText(2 + this.playerCharacters[this.activeIndex]));
                                this.popupLines[infoLine++] = infoText.toString();
                            }
                            this.popupLines[infoLine] = null;
                            drawPopup(graphics, this.popupLines, 1);
                        }
                        // drawSlope is drawn 36 px to the right, and the clip is widened back to
                        // 240 afterwards.
                        if (this.zoomScale > this.zoomThreshold && this.stepCounter > 1 && this.gimme == 0 && this.computerTurn == 0) {
                            graphics.translate(36, 0);
                            drawSlope(graphics);
                            graphics.translate(-36, 0);
                            graphics.setClip(0, 0, 240, 320);
                        }
                        if (this.zoomScale < this.zoomThreshold) {
                            graphics.drawImage(this.clubPanelImage, 200, 0, 24);
                            if (this.selectedClub >= 2) {
                                graphics.drawImage(this.clubBadgeImage, 195, 5, 24);
                            }
                            drawNumber(graphics, this.windSpeed, 1, 0, 24);
                            // selectedClub 0 and 1 give clubSuffix 2 and 3, and 2 to 9 give
                            // clubSuffix 4 with the slot itself as the value. 10 and up give
                            // selectedClub - 5 (13 gives 8). Outside clubSuffix 4 the value stays
                            // 1001.
                            int clubSuffix = 4;
                            int clubNumber = 1001;
                            if (this.selectedClub < 2) {
                                clubSuffix = this.selectedClub + 2;
                            }
                            if (this.selectedClub >= 10) {
                                clubSuffix = this.selectedClub - 5;
                            }
                            if (clubSuffix == 4) {
                                clubNumber = this.selectedClub;
                            }
                            drawNumber(graphics, clubNumber, clubSuffix, 186, 24);
                            graphics.drawImage(this.windPanelImage, 0, 0, 20);
                            graphics.setColor(16777215);
                            drawArrow(this.windDirection, this.hudFrame, graphics, 3, 3);
                            this.hudTicks++;
                            if (this.hudTicks > 12) {
                                this.hudTicks = 0;
                                this.hudFrame++;
                                if (this.hudFrame > 2) {
                                    this.hudFrame = 0;
                                }
                            }
                        }
                        break;
                    }
                    case 3:
                        graphics.translate(36, 0);
                        if (this.gimme == 0 && this.subState > 1) {
                            if (this.computerTurn == 0) {
                                graphics.drawImage(this.sprites[11], 15, 291, 20);
                                paintBox(graphics, 0, 1, 15, 288, this.sprites[11].getWidth(), 3);
                                paintBox(graphics, 0, 1, 15, 299, this.sprites[11].getWidth(), 3);
                                // The bar starts at meterPower, but never left of meterLeftEnd, and
                                // runs to meterStart. It is drawn as up to 8 px of red, then up to
                                // five 3-px segments coloured palette[15..19], then whatever
                                // remains in one final colour. Example: start 70 and target 100
                                // give 8 px red, five segments (15 px) and 7 px of the final colour
                                // from x 93 to 100.
                                int barStart = this.meterPower;
                                if (barStart < this.meterLeftEnd) {
                                    barStart = this.meterLeftEnd;
                                }
                                int barLength = this.meterStart - barStart;
                                int redWidth = 8;
                                if (barLength < 8) {
                                    redWidth = barLength;
                                }
                                paintBox(graphics, 16711680, 1, barStart - 1, 293, redWidth + 1, 4);
                                int restLength = barLength - redWidth;
                                int segmentX = barStart + redWidth;
                                // The rest of the bar is split into coloured segments
                                for (int segment = 0; segment < 5; segment++) {
                                    if (restLength > 0) {
                                        int segmentWidth = 3;
                                        if (restLength < 3) {
                                            segmentWidth = restLength;
                                        }
                                        // palette must hold at least 20 entries for these five
                                        // segments.
                                        paintBox(graphics, this.palette[15 + segment], 1, segmentX, 293, segmentWidth, 4);
                                        restLength -= segmentWidth;
                                        segmentX += segmentWidth;
                                    }
                                }
                                if (restLength > 0) {
                                    paintBox(graphics, 16249600, 1, segmentX, 293, restLength, 4);
                                }
                                graphics.setColor(16777215);
                                // The marker follows the bar start, except that from meterPhase 3
                                // on it follows meterAccuracy, capped at meterRightEnd. It is drawn
                                // as two 1-3-5 px triangles above and below the bar.
                                int pointerX = barStart;
                                if (this.meterPhase > 2) {
                                    pointerX = this.meterAccuracy;
                                    if (pointerX > this.meterRightEnd) {
                                        pointerX = this.meterRightEnd;
                                    }
                                }
                                graphics.fillRect(pointerX - 1, 290, 1, 1);
                                graphics.fillRect(pointerX - 1, 299, 1, 1);
                                graphics.fillRect(pointerX - 2, 289, 3, 1);
                                graphics.fillRect(pointerX - 2, 300, 3, 1);
                                graphics.fillRect(pointerX - 3, 288, 5, 1);
                                graphics.fillRect(pointerX - 3, 301, 5, 1);
                                // fillWidth is aimedPower percent of meterFullSwing, or all of
                                // meterFullSwing while zoomScale exceeds zoomThreshold. Example:
                                // meterFullSwing 120 and aimedPower 50 put the line 60 px left of
                                // meterStart.
                                int fillWidth = (this.aimedPower * this.meterFullSwing) / 100;
                                if (this.zoomScale > this.zoomThreshold) {
                                    fillWidth = this.meterFullSwing;
                                }
                                int markerX = this.meterStart - fillWidth;
                                graphics.setColor(16777215);
                                graphics.drawLine(markerX, 287, markerX, 301);
                            }
                            if (this.showSwing) {
                                int percentX = 14;
                                if (this.clubDistance < 100) {
                                    percentX = 18;
                                }
                                if (this.computerTurn == 0) {
                                    drawNumber(graphics, this.clubDistance, 9, percentX, 276);
                                }
                                int[] offsets = {6, 6, 12, 8, 5, 5, 6, 6};
                                if (this.swingPose > 7) {
                                    this.swingPose = 7;
                                }
                                if (this.swingPose < 0) {
                                    this.swingPose = 0;
                                }
                                // Frames in characterImage are 20 px apart. The clip window shows
                                // one frame, its left edge moved by that frame's offset.
                                int frameX = this.swingPose * 20;
                                graphics.translate(-36, 0);
                                graphics.translate(-20, 0);
                                graphics.drawImage(this.sprites[2], 98, 34, 20);
                                graphics.setClip(117 - offsets[this.swingPose], 38, 20, 37);
                                if (this.characterImage != null) {
                                    graphics.drawImage(this.characterImage, 117 - frameX - offsets[this.swingPose], 38, 20);
                                }
                                graphics.translate(20, 0);
                                graphics.setClip(0, 0, 200, 320);
                                graphics.translate(36, 0);
                            }
                        }
                        graphics.translate(-36, 0);
                        break;
                    case 4:
                        // The stroke-result popup is drawn on subState 4 unless the lie is 3 with
                        // strokes below strokeLimit.
                        if (this.subState == 4 && (this.ballLies[this.activeIndex] == 6 || this.ballLies[this.activeIndex] != 3 || this.strokes[this.activeIndex] >= this.strokeLimit)) {
                            StringBuffer popupText = new StringBuffer("A");
                            int popupLine = 0;
                            if (this.ballLies[this.activeIndex] != 6 && this.strokes[this.activeIndex] < this.strokeLimit) {
                                popupText.setLength(0);
                                if (this.ballLies[this.activeIndex] == 3) {
                                    popupText.append("");
                                } else if (this.ballLies[this.activeIndex] < 3) {
                                    popupText.append(getText(30 + this.ballLies[this.activeIndex]));
                                } else {
                                    popupText.append(getText(30 + this.ballLies[this.activeIndex] - 1));
                                }
                                this.popupLines[popupLine++] = popupText.toString();
                                if (this.penalty == 0) {
                                    popupText.setLength(0);
                                    popupText.append(getText(14));
                                    popupText.append(" ");
                                    popupText.append(String.valueOf(this.shotDistance));
                                    if (this.zoomScale < this.zoomThreshold) {
                                        popupText.append(getText(20));
                                    }
                                    this.popupLines[popupLine++] = popupText.toString();
                                }
                            } else {
                                // Text 21 is only added while strokes is below strokeLimit.
                                if (this.strokes[this.activeIndex] < this.strokeLimit) {
                                    popupText.setLength(0);
                                    popupText.append(getText(21));
                                    this.popupLines[popupLine++] = popupText.toString();
                                }
                                popupText.setLength(0);
                                popupText.append("  ");
                                popupText.append(getText(11));
                                popupText.append("  ");
                                popupText.append(String.valueOf(this.par));
                                this.popupLines[popupLine++] = popupText.toString();
                                popupText.setLength(0);
                                popupText.append(getText(12));
                                popupText.append(":  ");
                                popupText.append(String.valueOf(this.strokes[this.activeIndex]));
                                this.popupLines[popupLine++] = popupText.toString();
                            }
                            this.popupLines[popupLine] = null;
                            drawPopup(graphics, this.popupLines, 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7: {
                drawBackground(graphics);
                graphics.setColor(16777215);
                if (this.leftCommandSlot != -1) {
                    graphics.drawString(getText(70 + this.leftCommandSlot), 3, 318, 36);
                }
                if (this.rightCommandSlot != -1) {
                    graphics.drawString(getText(70 + this.rightCommandSlot), 197, 318, 40);
                }
                int textY = 40;
                // The text box is textBoxHeight + 2 px tall: filled black, then outlined in white.
                paintBox(graphics, 0, 1, 0, 38, 200, this.textBoxHeight + 2);
                paintBox(graphics, 16777215, 0, 0, 38, 198, this.textBoxHeight + 2);
                // The top marker shows when scrolled down, and the bottom one while dialogScroll
                // is below maxScroll.
                if (this.dialogScroll > 0) {
                    graphics.drawImage(this.upArrowImage, 198, 39, 24);
                }
                if (this.dialogScroll < this.maxScroll) {
                    graphics.drawImage(this.downArrowImage, 198, 40 + this.textBoxHeight - 1, 40);
                }
                int boxBottom = 40 + this.textBoxHeight;
                graphics.setColor(16777215);
                for (int textLine = 0; textLine < this.lineCount; textLine++) {
                    // Only lines that fit completely inside the text box are drawn
                    if (textY - this.dialogScroll >= 40 && textY - this.dialogScroll + lineHeight <= boxBottom) {
                        String line = this.bodyText.substring(this.lineOffsets[textLine], this.lineOffsets[textLine + 1]).trim();
                        int lineLeft;
                        // menuId 5 left-aligns the lines at x 4; other modes centre them in 196
                        // px.
                        if (this.menuId == 5) {
                            lineLeft = 4;
                        } else {
                            lineLeft = (196 - this.font.stringWidth(line)) / 2;
                        }
                        graphics.drawString(line, lineLeft + 1, textY - this.dialogScroll, 20);
                    }
                    textY += lineHeight;
                }
                return;
            }
            case 100:
                graphics.setClip(0, 0, 200, 320);
                graphics.setColor(8705344);
                graphics.fillRect(0, 0, 200, 320);
                graphics.setColor(40747);
                graphics.fillRect(34, 27 + (this.selectedRow * (lineHeight + 2)) - 1, 60, lineHeight + 2);
                graphics.setColor(-1);
                for (int languageRow = 0; languageRow < languageNames.length; languageRow++) {
                    graphics.drawString(languageNames[languageRow], 100, 27 + (languageRow * (lineHeight + 2)), 17);
                }
                graphics.drawString("ok", 3, 320 - lineHeight - 1, 0);
                break;
            default:
                break;
        }
        // Labels for leftCommandSlot and rightCommandSlot go in the bottom-left and bottom-right
        // corners (BOTTOM | LEFT and BOTTOM | RIGHT); -1 means no label.
        graphics.setColor(16777215);
        if (this.leftCommandSlot != -1) {
            graphics.drawString(getText(70 + this.leftCommandSlot), 3, 318, 36);
        }
        if (this.rightCommandSlot != -1) {
            graphics.drawString(getText(70 + this.rightCommandSlot), 197, 318, 40);
        }
    }


    // Shows the green's slope: 6x6 tiles of the arrow for slopeDirection, closer together the
    // stronger the slope.
    private void drawSlope(Graphics graphics) {
        // slopeStrength 0 draws nothing.
        if (slopeStrength == 0) {
            return;
        }
        // Both steps are equal: slopeStrength 3 gives 10, 2 gives 15 and 1 gives 20 pixels between
        // 6 x 6 tiles. A strength of 5 or more would make the step zero or negative.
        int columnStep = 6 + (3 - slopeStrength) * 5 + 4;
        int rowStep = 6 + (3 - slopeStrength) * 5 + 4;
        int tileLeft = 4;
        for (int tileTop = 4; tileTop < 314; tileTop += rowStep) {
            for (; tileLeft < 194; tileLeft += columnStep) {
                graphics.setClip(tileLeft - 40, tileTop, 6, 6);
                // Anchor 20 is TOP | LEFT. Shifting by slopeDirection * 6 shows a different 6-pixel
                // slice of sprites[15] in each tile; for example, direction 2 shows its columns
                // 12 to 17.
                graphics.drawImage(sprites[15], tileLeft - slopeDirection * 6 - 40, tileTop, 20);
                graphics.setClip(0, 0, 200, 320);
            }
            tileLeft = 4;
        }
    }


    // Saves the current state and opens the pause menu.
    private void openPauseMenu() {
        gameState = 8;
        pausedSubState = subState;
        pausedPhase = playPhase;
        pausedLeftSlot = leftCommandSlot;
        pausedRightSlot = rightCommandSlot;
        subState = 0;
        resetKeys();
        showCommand(2);
        menuId = 6;
        // scorecardReturnScreen 8 makes the scoreboard return to this menu (gameState 8, menuId 6)
        // instead of advancing.
        scorecardReturnScreen = 8;
    }


    private void updateGame() {
        if (gameState == 0) {
            resetKeys();
            initArrays();
            titleImages = loadImages("/art/tmerged.bin", 3);
            releaseKeys();
            gameState = 1;
            subState = 0;
            timer = 0;
            return;
        }
        // The pause key is checked before updateKeys and before the suspended test.
        if (keys[5]) {
            openPauseMenu();
            return;
        }
        if (suspended) {
            sleep(Integer.MAX_VALUE);
            return;
        }
        updateKeys();
        if (keys[4]) {
            resetKeys();
            if (showDialog(getText(24), getText(25), true, getText(38), getText(39), 0) == 1) {
                finishGame();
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
                        if (timer > 20) {
                            subState++;
                            timer = 0;
                        }
                        break;
                    case 2:
                        gameState = 2;
                        subState = 0;
                        if (musicOn == 1) {
                            playMusic((byte) 4);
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
                        titleImages[0] = null;
                        titleImages[1] = null;
                        System.gc();
                        break;
                    case 1:
                        break;
                    case 2:
                        loadResources();
                        titleImages[2] = null;
                        stripImages = new Image[81];
                        for (int strip = 0; strip < 81; strip++) {
                            stripImages[strip] = Image.createImage(200, 4);
                        }
                        subState++;
                        break stateSwitch;
                    case 3:
                        loadLanguageStrings();
                        if (pickedLanguage == -1) {
                            gameState = 100;
                            break stateSwitch;
                        }
                        gameState = 3;
                        subState = 0;
                        break stateSwitch;
                    default:
                        break stateSwitch;
                }
                loadSettings();
                // A failed load (-1) leaves languageIndex unchanged.
                if (pickedLanguage != -1) {
                    languageIndex = pickedLanguage;
                }
                subState++;
                break;
            case 3:
                if (subState == 0) {
                    resetKeys();
                    showCommand(4);
                    showCommand(2);
                    subState++;
                    this.strokes[1] = 0;
                    this.strokes[0] = 0;
                    this.holesWon[1] = 0;
                    this.holesWon[0] = 0;
                    menuId = 0;
                }
                if (subState == 3) {
                    subState++;
                    resetKeys();
                    showCommand(3);
                    showCommand(2);
                    menuId = returnMenu;
                }
                runMenu();
                break;
            case 8:
                runMenu();
                break;
            default:
                break;
        }
        if (paused) {
            return;
        }
        switch (gameState) {
            case 4:
                if (subState == 0) {
                    resetKeys();
                    showCommand(3);
                    showCommand(2);
                    this.playerCharacters[1] = 0;
                    this.playerCharacters[0] = 0;
                    loadCharacterStats(0);
                    this.activeIndex = 0;
                    subState++;
                    loadCharacterImage(0);
                }
                if (subState == 1) {
                    subState++;
                }
                if (subState > 1) {
                    int changes = 0;
                    if (keys[3]) {
                        gameState = 3;
                        subState = 3;
                        resetKeys();
                        showCommand(3);
                        showCommand(2);
                    }
                    if (keys[2] || firePressed()) {
                        if (playerCount != 1 && (playerCount != 2 || subState != 3)) {
                            resetKeys();
                            showCommand(3);
                            showCommand(2);
                            if (this.playerCharacters[1] == this.playerCharacters[0]) {
                                this.playerCharacters[1]++;
                                if (this.playerCharacters[1] > 3) {
                                    this.playerCharacters[1] = 0;
                                }
                            }
                            loadCharacterImage(1);
                            this.activeIndex = 1;
                            subState = 3;
                        } else {
                            resetKeys();
                            showCommand(3);
                            showCommand(2);
                            gameState = 5;
                            subState = 0;
                            menuId = 7;
                            this.activeIndex = 0;
                        }
                    }
                    if (downPressed() || rightPressed()) {
                        if (subState == 2) {
                            this.playerCharacters[0]++;
                            if (this.playerCharacters[0] > 3) {
                                this.playerCharacters[0] = 0;
                            }
                            loadCharacterImage(0);
                        } else {
                            do {
                                this.playerCharacters[1]++;
                                if (this.playerCharacters[1] > 3) {
                                    this.playerCharacters[1] = 0;
                                }
                            } while (this.playerCharacters[1] == this.playerCharacters[0]);
                            loadCharacterImage(1);
                        }
                        changes++;
                    }
                    if (upPressed() || leftPressed()) {
                        if (subState == 2) {
                            this.playerCharacters[0]--;
                            if (this.playerCharacters[0] < 0) {
                                this.playerCharacters[0] = 3;
                            }
                            loadCharacterImage(0);
                        } else {
                            do {
                                this.playerCharacters[1]--;
                                if (this.playerCharacters[1] < 0) {
                                    this.playerCharacters[1] = 3;
                                }
                            } while (this.playerCharacters[1] == this.playerCharacters[0]);
                            loadCharacterImage(1);
                        }
                        changes++;
                    }
                    if (changes > 0) {
                        if (subState == 2) {
                            loadCharacterStats(0);
                            return;
                        }
                        loadCharacterStats(1);
                        return;
                    }
                }
                break;
            case 5:
                menuId = 7;
                runMenu();
                return;
            case 6:
                // While waitMessageFrame is positive, no play logic runs.
                if (waitMessageFrame > 0) {
                    return;
                }
                switch (playPhase) {
                    case 1:
                        switch (subState) {
                            case 0:
                                {
                                    resetKeys();
                                    showCommand(5);
                                    subState++;
                                    releaseKeys();
                                    showBalls = false;
                                    showAimCursor = false;
                                    ballMoving = false;
                                    this.heightBands[1] = 0;
                                    this.heightBands[0] = 0;
                                    stepCounter = 0;
                                    gimme = 0;
                                    prepareTurn();
                                    break;
                                }
                            case 1:
                                // The lie is 7 on the tee. Elsewhere it is read from the terrain
                                // only while zoomScale differs from greenZoomScale; when they are
                                // equal, the previous lie is kept.
                                if (this.ballXs[this.activeIndex] == teeX && this.ballYs[this.activeIndex] == teeY) {
                                    ballLies[this.activeIndex] = 7;
                                } else if (this.zoomScale != greenZoomScale) {
                                    int terrain = lookupTerrain(this.ballXs[this.activeIndex], this.ballYs[this.activeIndex], 0);
                                    ballLies[this.activeIndex] = terrain;
                                }
                                puttTimer = -1;
                                // The view zooms onto the green only when every player lies on 3;
                                // with two players, each may be on 3 or 6. The record is saved only
                                // if applyZoom actually changed zoomScale.
                                if (playerCount == 1 && ballLies[0] == 3
                                        || playerCount > 1 && (ballLies[0] == 3 || ballLies[0] == 6) && (ballLies[1] == 3 || ballLies[1] == 6)) {
                                    int previousZoom = this.zoomScale;
                                    applyZoom(0, greenZoomScale);
                                    if (previousZoom != this.zoomScale) {
                                        saveData[0] = 95;
                                        saveRound();
                                    }
                                    computeDistance(this.activeIndex);
                                } else {
                                    showCommand(6);
                                }
                                adjustAim(0);
                                showBalls = true;
                                showAimCursor = true;
                                showSwing = false;
                                swingFrame = 0;
                                timer = 0;
                                subState = 3;
                                // In two-player games past zoomThreshold with computerTurn 1, the
                                // power display stays hidden.
                                if (playerCount > 1 && this.zoomScale > zoomThreshold && computerTurn == 1) {
                                    showAimCursor = false;
                                }
                                break;
                            case 3:
                                if (gimme > 0 && stepCounter > 0) {
                                    playPhase = 3;
                                    subState = 0;
                                    break;
                                }
                                // Keeps the aim point between 40 and 80 pixels below viewTop,
                                // moving one scroll step per frame.
                                if (aimY < viewTop + 40) {
                                    scrollBy((byte) -1);
                                } else if (aimY > viewTop + 80) {
                                    scrollBy((byte) 1);
                                }
                                if (computerTurn == 0 && stepCounter > 1) {
                                    if (ballLies[this.activeIndex] != 3) {
                                        if (key1Pressed() && selectedClub > 0) {
                                            selectedClub--;
                                            if (selectedClub == 0 && ballLies[this.activeIndex] != 7) {
                                                selectedClub++;
                                            }
                                            clubDistance = clubDistances[selectedClub];
                                            adjustAim(0);
                                        }
                                        // selectedClub stays within 0 to 12, so clubDistances needs
                                        // at least 13 entries.
                                        if (key3Pressed() && selectedClub < 12) {
                                            selectedClub++;
                                            clubDistance = clubDistances[selectedClub];
                                            adjustAim(0);
                                        }
                                    }
                                    if (stepCounter > 1) {
                                        int puttOffset = 0;
                                        if (ballLies[this.activeIndex] == 3) {
                                            puttOffset = 4;
                                        }
                                        if (upKey.pressed || key2.pressed) {
                                            adjustAim(1 + puttOffset);
                                        }
                                        if (downKey.pressed || key8.pressed) {
                                            adjustAim(2 + puttOffset);
                                        }
                                        if (leftKey.pressed || key4.pressed) {
                                            adjustAim(3 + puttOffset);
                                        }
                                        if (rightKey.pressed || key6.pressed) {
                                            adjustAim(4 + puttOffset);
                                        }
                                    }
                                }
                                if (keys[6]) {
                                    resetKeys();
                                    playPhase = 2;
                                    subState = 0;
                                    return;
                                }
                                if (firePressed()) {
                                    stepCounter += 2;
                                }
                                // The first fire press raises stepCounter from 0 to 2, which
                                // unlocks club and aim changes. In manual play a second press (4)
                                // starts the swing; with computerTurn 1 the value 2 is already
                                // enough.
                                if (stepCounter <= 2 && (stepCounter != 2 || computerTurn != 1)) {
                                    break;
                                }
                                aimedPower = powerPercent;
                                subState = 4;
                                break;
                            case 4:
                                // Scrolls down within one frame until the ball is no lower than 6
                                // pixels above the bottom of the 320-pixel view. The loop also
                                // ends as soon as scrollBy returns false, and scrollBy is not
                                // called once zoomScale reaches zoomThreshold.
                                while (this.ballYs[this.activeIndex] > viewTop + 320 - 6 && this.zoomScale < zoomThreshold && scrollBy((byte) 1)) {}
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
                                resetKeys();
                                showCommand(3);
                                subState++;
                            }
                            // Going back returns to subState 1, which recomputes the lie. Command
                            // 6 comes back only below zoomThreshold.
                            if (keys[3]) {
                                resetKeys();
                                showCommand(5);
                                if (this.zoomScale < zoomThreshold) {
                                    showCommand(6);
                                }
                                playPhase = 1;
                                subState = 1;
                                return;
                            }
                            if (upKey.pressed || key2.pressed) {
                                scrollBy((byte) -1);
                            }
                            if (!downKey.pressed && !key8.pressed) {
                                break;
                            }
                            scrollBy((byte) 1);
                            return;
                        }
                    case 3:
                        switch (subState) {
                            case 0:
                                showAimCursor = false;
                                meterPower = meterAccuracy = meterStart;
                                resetKeys();
                                showCommand(5);
                                if (computerTurn == 0) {
                                    showCommand(3);
                                }
                                swingFrame = 0;
                                showSwing = true;
                                // Past zoomThreshold the meter is not shown.
                                if (this.zoomScale > zoomThreshold) {
                                    showSwing = false;
                                }
                                swingPose = 0;
                                meterPhase = 0;
                                subState++;
                                break;
                            case 1:
                                timer = 0;
                                if (gimme == 0) {
                                    if (computerTurn == 0) {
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
                                if (keys[3]) {
                                    resetKeys();
                                    showCommand(5);
                                    if (this.zoomScale < zoomThreshold) {
                                        showCommand(6);
                                    }
                                    playPhase = 1;
                                    subState = 1;
                                    stepCounter = 0;
                                    return;
                                }
                                // The manual meter takes three fire presses. The first starts power
                                // falling 3 per frame, with a floor of 0. The second locks power,
                                // raising it to meterLeftEnd if lower, and starts accuracy at power
                                // + 1. The third locks accuracy, capped at meterRightEnd.
                                switch (meterPhase) {
                                    case 1:
                                        meterPower -= 3;
                                        if (meterPower < 0) {
                                            meterPower = 0;
                                        }
                                        updateSwingPose(meterPower);
                                        break;
                                    case 2:
                                        if (meterPower < meterLeftEnd) {
                                            meterPower = meterLeftEnd;
                                        }
                                        // Past zoomThreshold only power is taken, and accuracy
                                        // keeps the meterStart value set in subState 0.
                                        if (this.zoomScale > zoomThreshold) {
                                            subState = 5;
                                            break;
                                        }
                                        meterAccuracy = meterPower + 1;
                                        meterPhase++;
                                        break;
                                    case 3:
                                        meterAccuracy += 3;
                                        if (meterAccuracy > 120) {
                                            meterAccuracy = 120;
                                        }
                                        updateSwingPose(meterAccuracy);
                                        break;
                                    case 4:
                                        if (meterAccuracy > meterRightEnd) {
                                            meterAccuracy = meterRightEnd;
                                        }
                                        subState = 5;
                                        if (this.zoomScale < zoomThreshold && musicOn == 1) {
                                            playMusic((byte) 3);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 3:
                                // Automatic swing. For example, with meterStart 100 and
                                // cpuMeterStop 40, power falls 88, 76, 64, 52, 40. Accuracy then
                                // rises by 6 from 40 back to 100 in ten frames.
                                if (meterPhase == 0) {
                                    meterPower -= 12;
                                    if (meterPower <= cpuMeterStop) {
                                        meterPower = meterAccuracy = cpuMeterStop;
                                        updateSwingPose(meterAccuracy);
                                        meterPhase = 3;
                                        break;
                                    }
                                    updateSwingPose(meterPower);
                                    break;
                                }
                                meterAccuracy += 6;
                                updateSwingPose(meterAccuracy);
                                if (meterAccuracy >= meterStart) {
                                    meterAccuracy = meterStart;
                                    subState = 5;
                                    if (this.zoomScale < zoomThreshold && musicOn == 1) {
                                        playMusic((byte) 3);
                                    }
                                }
                                break;
                            case 5:
                                // Past zoomThreshold there is no swing animation. The ball launches
                                // at once, unless already holed out, and the phase ends through
                                // the flash count in subState 7.
                                if (this.zoomScale > zoomThreshold) {
                                    if (gimme == 0) {
                                        computeShot();
                                    }
                                    ballMoving = true;
                                    stepBall(true);
                                    subState = 7;
                                    break;
                                }
                                timer = 0;
                                if (swingFrame == 0) {
                                    swingFrame = 4;
                                } else if (swingFrame > 0 && swingFrame < 4) {
                                    swingFrame--;
                                } else {
                                    swingFrame++;
                                }
                                if (swingFrame == 5) {
                                    computeShot();
                                    ballMoving = true;
                                }
                                if (swingFrame == 8) {
                                    stepBall(true);
                                    clearCommand(3);
                                    showCommand(5);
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
                                if (this.zoomScale > zoomThreshold) {
                                    subState++;
                                    break;
                                }
                                playPhase = 4;
                                subState = 0;
                                break;
                            case 7:
                                timer++;
                                timer = 0;
                                if ((puttTimer & 8) == 0) {
                                    puttTimer++;
                                } else {
                                    puttTimer--;
                                }
                                if ((puttTimer & 3) == 2) {
                                    puttTimer |= 8;
                                }
                                if (puttTimer == 7) {
                                    puttTimer = 0;
                                    playPhase = 4;
                                    subState = 0;
                                    if (musicOn == 1) {
                                        playMusic((byte) 3);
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
                                    // the top, and scrolls down past viewTop + 188 only while
                                    // velocityY is positive.
                                    if (this.ballYs[this.activeIndex] < viewTop + 40) {
                                        scrollBy((byte) -1);
                                    } else if (velocityY > 0 && this.ballYs[this.activeIndex] > viewTop + 200 - 12) {
                                        scrollBy((byte) 1);
                                    }
                                    int stepDelay = 0;
                                    if (this.zoomScale > zoomThreshold) {
                                        stepDelay = 1;
                                    }
                                    if (timer >= stepDelay) {
                                        timer = 0;
                                        stepBall(false);
                                    }
                                    break;
                                }
                            case 1:
                                {
                                    gimme = 0;
                                    int terrain = lookupTerrain(this.ballXs[this.activeIndex], this.ballYs[this.activeIndex], 0);
                                    // On zoomScale 2, terrain values from 20 to 60 force lie 1.
                                    if (this.zoomScale == 2 && terrain >= 20 && terrain <= 60) {
                                        ballLies[this.activeIndex] = 1;
                                    }
                                    subState = 3;
                                    stepCounter = 0;
                                    resetKeys();
                                    if (ballLies[this.activeIndex] == 6) {
                                        if (this.strokes[this.activeIndex] < par) {
                                            if (musicOn == 1) {
                                                playMusic((byte) 1);
                                            }
                                            if (vibrationOn == 1) {
                                                Vibration.start(300, 5);
                                            }
                                        } else if (musicOn == 1) {
                                            playMusic((byte) 1);
                                        }
                                        stepCounter = -10;
                                    }
                                    break;
                                }
                            case 3:
                                stepCounter++;
                                if (stepCounter > 6) {
                                    this.strokes[this.activeIndex]++;
                                    // With a bonus active, a lie of 0 or 5 costs one more stroke
                                    // and moves the ball, start and last positions to shotStartX,
                                    // shotStartY.
                                    if (penalty > 0 && (ballLies[this.activeIndex] == 0 || ballLies[this.activeIndex] == 5)) {
                                        this.strokes[this.activeIndex]++;
                                        this.shadowXs[this.activeIndex] = this.ballXs[this.activeIndex] = this.hopStartXs[this.activeIndex] = shotStartX;
                                        this.shadowYs[this.activeIndex] = this.ballYs[this.activeIndex] = this.hopStartYs[this.activeIndex] = shotStartY;
                                        penalty = 1;
                                    }
                                    puttTimer = -1;
                                    // Each player has an 18-byte row starting at offset 60: player
                                    // 0 uses 60 to 77 and player 1 uses 78 to 95. currentHole must
                                    // therefore stay below 18, and the count is stored as a byte.
                                    saveData[60 + this.activeIndex * 18 + currentHole] = (byte) this.strokes[this.activeIndex];
                                    saveData[0] = 95;
                                    subState = 4;
                                    saveRound();
                                    stepCounter = 0;
                                }
                                break;
                            case 4:
                                {
                                    stepCounter++;
                                    int holeWinner = -1;
                                    if (!firePressed() && ballLies[this.activeIndex] != 3 && stepCounter <= 150) {
                                        break;
                                    }
                                    if (penalty > 0) {
                                        computeShotDistance();
                                        penalty = 0;
                                    }
                                    if (gimme > 0) {
                                        ballLies[this.activeIndex] = 6;
                                        this.ballXs[this.activeIndex] = holeX + 1;
                                        this.ballYs[this.activeIndex] = holeY + 1;
                                    }
                                    if (matchPlay == 1) {
                                        if (ballLies[0] == 6 && ballLies[1] == 6) {
                                            holeWinner = 2;
                                            if (this.strokes[0] > this.strokes[1]) {
                                                holeWinner = 1;
                                            }
                                            if (this.strokes[1] > this.strokes[0]) {
                                                holeWinner = 0;
                                            }
                                        }
                                        if (ballLies[0] == 6 && ballLies[1] != 6 && this.strokes[1] >= this.strokes[0]) {
                                            holeWinner = 0;
                                        }
                                        if (ballLies[1] == 6 && ballLies[0] != 6 && this.strokes[0] >= this.strokes[1]) {
                                            holeWinner = 1;
                                        }
                                        if (holeWinner != -1) {
                                            if (holeWinner == 0) {
                                                this.holesWon[0]++;
                                            }
                                            if (holeWinner == 1) {
                                                this.holesWon[1]++;
                                            }
                                            saveData[114 + currentHole] = (byte) this.holesWon[1];
                                            saveData[96 + currentHole] = (byte) this.holesWon[0];
                                            saveData[0] = 95;
                                            saveRound();
                                        }
                                    }
                                    // A player who reaches strokeLimit is treated as finished, with
                                    // lie 6 and the ball at the hole.
                                    if (this.strokes[this.activeIndex] >= strokeLimit) {
                                        ballLies[this.activeIndex] = 6;
                                        this.ballXs[this.activeIndex] = holeX + 1;
                                        this.ballYs[this.activeIndex] = holeY + 1;
                                    }
                                    // currentPlayer ^ 1 swaps 0 and 1 to select the other player,
                                    // so strokes, ballLies, ballXs and ballYs need two entries even
                                    // in single-player games.
                                    if (this.strokes[this.activeIndex ^ 1] >= strokeLimit) {
                                        ballLies[this.activeIndex ^ 1] = 6;
                                        this.ballXs[this.activeIndex ^ 1] = holeX + 1;
                                        this.ballYs[this.activeIndex ^ 1] = holeY + 1;
                                    }
                                    if (matchPlay == 1) {
                                        if (holeWinner != -1) {
                                            gameState = 6;
                                            subState = 0;
                                            playPhase = 5;
                                            scorecardReturnScreen = 0;
                                            break;
                                        }
                                        gameState = 6;
                                        subState = 0;
                                        playPhase = 1;
                                        break;
                                    }
                                    if (playerCount == 1 && ballLies[this.activeIndex] == 6 || ballLies[0] == 6 && ballLies[1] == 6) {
                                        gameState = 6;
                                        subState = 0;
                                        playPhase = 5;
                                        scorecardReturnScreen = 0;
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
                                scorecardPlayer = 0;
                                buildScorecard();
                                subState = 1;
                                return;
                            case 1:
                                {
                                    // Scrolling is limited to 0 through holesPerRound - 3, for
                                    // example 0 to 6 with 9 holes. With fewer than 3 holes it never
                                    // scrolls down.
                                    int lastScroll = holesPerRound - 3;
                                    if ((upPressed() || leftPressed()) && scorecardScroll > 0) {
                                        scorecardScroll--;
                                    }
                                    if ((downPressed() || rightPressed()) && scorecardScroll < lastScroll) {
                                        scorecardScroll++;
                                    }
                                    if (playerCount > 1 && matchPlay != 1) {
                                        if (keys[10]) {
                                            resetKeys();
                                            if (scorecardReturnScreen == 8) {
                                                showCommand(3);
                                            } else {
                                                showCommand(7);
                                            }
                                            showCommand(9);
                                            scorecardPlayer = 1;
                                        }
                                        if (keys[9]) {
                                            resetKeys();
                                            if (scorecardReturnScreen == 8) {
                                                showCommand(3);
                                            } else {
                                                showCommand(7);
                                            }
                                            showCommand(10);
                                            scorecardPlayer = 0;
                                        }
                                    }
                                    if (!firePressed() && !keys[7] && !keys[3]) {
                                        break;
                                    }
                                    // A scoreboard opened from the pause menu
                                    // (scorecardReturnScreen 8) returns to that menu instead of
                                    // advancing.
                                    if (scorecardReturnScreen == 8) {
                                        gameState = 8;
                                        subState = 0;
                                        resetKeys();
                                        showCommand(2);
                                        menuId = 6;
                                        return;
                                    }
                                    // In match play the match ends early once a lead in holes exceeds the holes left.
                                    int holesLeft = holesPerRound - (currentHole + 1);
                                    // For example, with 18 holes and currentHole 11, six holes
                                    // remain, so a lead of 7 ends the match here. Player 1's lead
                                    // is checked even outside match play.
                                    if (currentHole + 1 < holesPerRound && (matchPlay != 1 || this.holesWon[0] - this.holesWon[1] <= holesLeft)
                                            && this.holesWon[1] - this.holesWon[0] <= holesLeft) {
                                        resetKeys();
                                        nextHole(0);
                                        saveData[0] = 95;
                                        saveRound();
                                        return;
                                    }
                                    // After the last hole, or once the match is decided, totals,
                                    // currentHole and courseIndex are cleared and byte 0 is set to
                                    // 51 before saving.
                                    resetKeys();
                                    showCommand(8);
                                    subState = 2;
                                    waitMessageFrame = 0;
                                    currentHole = 0;
                                    courseIndex = 0;
                                    saveData[0] = 51;
                                    this.previousStrokes[1] = 0;
                                    this.previousStrokes[0] = 0;
                                    saveRound();
                                    return;
                                }
                            case 2:
                                if (!firePressed() && !keys[8]) {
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


    private void loadResources() {
        loadProgress = 10;
        repaint();
        serviceRepaints();
        sprites = loadImages("/art/merged1.bin", 16);
        // objectImages must already have at least four slots. Only references are copied, so
        // these entries share images with sprites.
        objectImages[0] = sprites[9];
        objectImages[1] = sprites[10];
        objectImages[2] = sprites[7];
        objectImages[3] = sprites[8];
        loadProgress = 30;
        repaint();
        serviceRepaints();
        windPanelImage = Image.createImage(24, 24);
        clubPanelImage = Image.createImage(24, 24);
        clubBadgeImage = Image.createImage(14, 14);
        loadProgress = 50;
        repaint();
        serviceRepaints();
        // Cut the three icons out of the shared sprite strip
        Graphics windPanelGraphics = windPanelImage.getGraphics();
        windPanelGraphics.drawImage(sprites[13], 0, 0, 20);
        Graphics clubPanelGraphics = clubPanelImage.getGraphics();
        clubPanelGraphics.drawImage(sprites[13], -26, 0, 20);
        Graphics clubBadgeGraphics = clubBadgeImage.getGraphics();
        clubBadgeGraphics.drawImage(sprites[13], -52, 0, 20);
        menuBarImage = Image.createImage(157, 20);
        menuBarHighlightImage = Image.createImage(157, 20);
        // Build the bars from left cap, right cap and repeated middle pieces
        Graphics blankGraphics = menuBarImage.getGraphics();
        blankGraphics.setClip(0, 0, 10, 20);
        blankGraphics.drawImage(sprites[14], 0, 0, 20);
        blankGraphics.setClip(menuBarImage.getWidth() - 10, 0, 10, 20);
        blankGraphics.drawImage(sprites[14], menuBarImage.getWidth(), 0, 24);
        for (int offset = 0; offset < menuBarImage.getWidth() - 20; offset += 10) {
            blankGraphics.setClip(10 + offset, 0, 10, 20);
            blankGraphics.drawImage(sprites[14], 10 + offset - 2, 0, 20);
        }
        Graphics highlightGraphics = menuBarHighlightImage.getGraphics();
        highlightGraphics.setClip(0, 0, 10, 20);
        highlightGraphics.drawImage(sprites[14], 0, -20, 20);
        highlightGraphics.setClip(menuBarImage.getWidth() - 10, 0, 10, 20);
        highlightGraphics.drawImage(sprites[14], menuBarImage.getWidth(), -20, 24);
        for (int offset = 0; offset < menuBarImage.getWidth() - 20; offset += 10) {
            highlightGraphics.setClip(10 + offset, 0, 10, 20);
            highlightGraphics.drawImage(sprites[14], 10 + offset - 2, -20, 20);
        }
        loadProgress = 80;
        repaint();
        serviceRepaints();
        upArrowImage = Image.createImage(5, 6);
        downArrowImage = Image.createImage(5, 6);
        Graphics upGraphics = upArrowImage.getGraphics();
        paintBox(upGraphics, 0, 1, 0, 0, 5, 6);
        upGraphics.setColor(0xFFFF00);
        upGraphics.drawLine(2, 0, 2, 0);
        upGraphics.drawLine(2, 1, 2, 1);
        upGraphics.drawLine(1, 2, 3, 2);
        upGraphics.drawLine(1, 3, 3, 3);
        upGraphics.drawLine(0, 4, 4, 4);
        upGraphics.drawLine(0, 5, 4, 5);
        loadProgress = 90;
        repaint();
        serviceRepaints();
        Graphics downGraphics = downArrowImage.getGraphics();
        downGraphics.setColor(0);
        downGraphics.fillRect(0, 0, 5, 6);
        downGraphics.setColor(0xFFFF00);
        downGraphics.drawLine(0, 0, 4, 0);
        downGraphics.drawLine(0, 1, 4, 1);
        downGraphics.drawLine(1, 2, 3, 2);
        downGraphics.drawLine(1, 3, 3, 3);
        downGraphics.drawLine(2, 4, 2, 4);
        downGraphics.drawLine(2, 5, 2, 5);
        vibrationSupported = Vibration.isSupported();
        String property;
        String mode;
        if ((property = app.getAppProperty("MoreGames_Impl")) == null) {
            mode = "off";
        } else if (!(mode = property.toLowerCase()).equals("static") && !mode.equals("wap") && !mode.equals("wapstatic")) {
            mode = "off";
        } else {
            app.getAppProperty("MoreGames_WAP_URI");
            if (mode.equals("wap")) {
                mode = "off";
            }
            if (mode.equals("wapstatic")) {
                mode = "static";
            }
        }
        if (mode == null) {
            moreGamesMode = 0;
        } else if (mode.equals("static")) {
            moreGamesMode = 1;
        } else if (mode.equals("wap")) {
            moreGamesMode = 2;
        } else if (mode.equals("off")) {
            moreGamesMode = 0;
        } else {
            moreGamesMode = 0;
        }
        if (moreGamesMode == 0) {
            menuItemCounts[0]--;
        }
    }


    // Each image is stored as a two-byte size (hundreds, units) followed by its data
    private Image[] loadImages(String path, int count) {
        Image[] images = new Image[count];
        int index = 0;
        try {
            InputStream in = getClass().getResourceAsStream(path);
            for (; index < count; index++) {
                int size = (byte) in.read() * 100 + (byte) in.read();
                byte[] data = new byte[size];
                for (int i = 0; i < size; i++) {
                    data[i] = (byte) in.read();
                }
                images[index] = Image.createImage(data, 0, size);
            }
            in.close();
            System.gc();
        } catch (Exception e) {}
        return images;
    }


    private void loadHole(String path, int index) throws IOException {
        InputStream in;
        if ((in = getClass().getResourceAsStream(path)) == null) {
            throw new IOException();
        }
        for (int i = 0; i < 18; i++) {
            // The header holds 18 hole types, one per byte, with only the low four bits kept.
            // nextHole indexes them by currentHole.
            holePars[i] = (byte) (in.read() & 0xf);
        }
        int size = (byte) in.read() * 100 + (byte) in.read();
        // Skip the records that come before the requested one
        for (int i = 0; i < index; i++) {
            in.skip(size);
            size = (byte) in.read() * 100 + (byte) in.read();
        }
        for (int i = 0; i < size; i++) {
            holeData[i] = (byte) in.read();
        }
        in.close();
    }


    private void nextHole(int offsetLevel) {
        this.showBalls = false;
        this.stopMusic();
        ++this.currentHole;
        if (this.currentHole >= this.holesPerRound) {
            this.waitMessageFrame = 0;
            this.currentHole = 0;
            this.courseIndex = 0;
            this.saveData[0] = 51;
            this.gameState = 3;
            this.subState = 0;
            this.previousStrokes[1] = 0;
            this.previousStrokes[0] = 0;
        } else {
            // waitMessageFrame is raised and painted before prepareHole so the loading state shows
            // while that call runs.
            this.waitMessageFrame = 1;
            this.repaint();
            this.serviceRepaints();
            this.prepareHole(offsetLevel);
            this.par = this.holePars[this.currentHole];
            this.gameState = 6;
            this.subState = 0;
            this.playPhase = 1;
            this.stepCounter = 0;

            for (int i = 0; i < 2; ++i) {
                this.previousStrokes[i] = this.strokes[i];
                this.strokes[i] = 0;
                this.ballXs[i] = this.teeX;
                this.ballYs[i] = this.teeY;
                this.ballLies[i] = 7;
            }

            this.yardsToHole = 0;
            // zoomScale starts at 1 because computeDistance divides by it.
            this.zoomScale = 1;
            this.showAimCursor = false;
            this.ballMoving = false;
            this.windSpeed = this.nextRandomValue() % 21;
            if (this.windSpeed < 2) {
                this.windSpeed = 2;
            }

            this.hudFrame = 0;
            this.hudTicks = 0;
            if (!slopeRestored) {
                // slopeDirection ends in 0 to 7 and slopeStrength in 1 to 3, since a 0 from the
                // mask is raised to 1.
                this.slopeDirection = random.nextInt() & 7;
                this.slopeStrength = random.nextInt() & 3;
                if (this.slopeStrength == 0) {
                    this.slopeStrength = 1;
                }
                slopeRestored = false;
            }

            this.waitMessageFrame = 0;
        }
    }


    private void finishGame() {
        this.stopMusic();
        this.app.quit();
    }


    private void updateComputerTurn() {
        // computerTurn, which makes planPath search for a clear shot, is set only with more than
        // one player, when a ball other than the first is active and humanOpponent is 0.
        this.computerTurn = 0;
        if (this.playerCount == 1) {
            return;
        }
        if (this.activeIndex > 0 && this.humanOpponent == 0) {
            this.computerTurn = 1;
        }
    }


    private void chooseActive() {
        this.computerTurn = 0;
        this.activeIndex = 0;
        if (this.playerCount == 1) {
            return;
        }
        // A player who reached the stroke limit is placed next to the hole
        for (int i = 0; i < this.playerCount; i++) {
            if (this.strokes[i] >= this.strokeLimit) {
                this.ballLies[i] = 6;
                this.ballXs[i] = this.holeX + 1;
                this.ballYs[i] = this.holeY + 1;
                this.activeIndex = i ^ 1;
                this.loadCharacterImage(this.activeIndex);
                this.updateComputerTurn();
                return;
            }
        }

        this.loadCharacterImage(this.activeIndex);
        if (this.ballLies[0] == 7 && this.ballLies[1] == 7) {
            if (this.currentHole != 0 && this.previousStrokes[0] > this.previousStrokes[1]) {
                this.activeIndex = 1;
                this.updateComputerTurn();
                this.loadCharacterImage(this.activeIndex);
            }
            return;
        }

        if (this.ballLies[0] != 6 && this.ballLies[0] != 3 || this.ballLies[1] == 6 || this.ballLies[1] == 3) {
            if (this.ballLies[1] != 6 && this.ballLies[1] != 3 || this.ballLies[0] == 6 || this.ballLies[0] == 3) {
                this.computeDistance(0);
                // feetToHole is read straight away because the next computeDistance call overwrites
                // it.
                int firstDistance = this.feetToHole;
                if (this.ballLies[0] == 6) {
                    this.activeIndex = 1;
                    this.updateComputerTurn();
                    this.loadCharacterImage(this.activeIndex);
                    return;
                }
                this.computeDistance(1);
                int secondDistance = this.feetToHole;
                if (this.ballLies[1] == 6) {
                    // updateComputerTurn is not called here. With index 0 it would leave
                    // computerTurn at 0 anyway, as set at the top.
                    this.activeIndex = 0;
                    this.loadCharacterImage(this.activeIndex);
                    return;
                }
                // The player farther from the hole goes next
                if (secondDistance > firstDistance) {
                    this.activeIndex = 1;
                }
                this.updateComputerTurn();
                this.loadCharacterImage(this.activeIndex);
            } else {
                this.activeIndex = 0;
                this.updateComputerTurn();
                this.loadCharacterImage(this.activeIndex);
            }
        } else {
            this.activeIndex = 1;
            this.updateComputerTurn();
            this.loadCharacterImage(this.activeIndex);
        }
    }


    /**
     * Sets holeDx and holeDy to the signed offset from the ball to holeX, holeY, and sets
     * pixelsToHole to the raw estimate. yardsToHole and feetToHole get scaled versions. zoomScale
     * must not be 0.
     */
    private void computeDistance(int player) {
        this.holeDx = this.holeX - this.ballXs[player];
        int absX = this.holeDx;
        if (absX < 0) {
            absX = -absX;
        }

        this.holeDy = this.holeY - this.ballYs[player];
        int absY = this.holeDy;
        if (absY < 0) {
            absY = -absY;
        }

        // Approximate distance: larger axis plus a quarter of the smaller one
        if (absX > absY) {
            this.yardsToHole = absX + absY / 4;
        } else {
            this.yardsToHole = absY + absX / 4;
        }

        if (this.zoomScale > this.zoomThreshold) {
            this.pixelsToHole = this.pixelsToHole * 108 / 100;
        }

        // Example with estimate 45 and zoomScale 1: yardsToHole = 45*3/2 = 67 and feetToHole =
        // 45*9/2 + 1 = 203, with each division truncating.
        this.pixelsToHole = this.yardsToHole;
        this.feetToHole = this.yardsToHole * 3;
        this.yardsToHole *= 3;
        this.yardsToHole /= 2;
        this.yardsToHole /= this.zoomScale;
        this.feetToHole *= 3;
        this.feetToHole /= 2;
        this.feetToHole /= this.zoomScale;
        this.feetToHole++;
    }


    private void prepareTurn() {
        this.chooseActive();
        this.computeDistance(this.activeIndex);
        int distance = this.yardsToHole;

        int slot;
        // Scans down from slot 12 and stops at the first slot whose value exceeds the distance, or
        // at 0. clubDistances needs at least 14 entries for the slot 13 used below.
        for (slot = 12; slot > 0 && this.clubDistances[slot] <= distance; slot--) {}

        if (slot < 12 && slot > 0) {
            ++slot;
        }

        this.selectedClub = slot;
        if (this.selectedClub == 0 && this.ballLies[this.activeIndex] != 7) {
            ++this.selectedClub;
        }

        if (this.ballLies[this.activeIndex] == 3 || this.zoomScale > this.zoomThreshold) {
            this.selectedClub = 13;
        }

        if (this.ballLies[this.activeIndex] == 4) {
            this.selectedClub = 11;
        }

        this.clubDistance = this.clubDistances[this.selectedClub];
    }


    /**
     * Commands: 0 sets up aiming, 1 and 2 change power, 3 and 4 turn, and 5 to 8 move the target
     * point by 2 px. When zoomScale exceeds zoomThreshold, each case follows its alternate branch
     * and a label position is computed afterwards.
     */
    private void adjustAim(int command) {
        this.lastAimCommand = command;
        this.planCommand = command;
        switch (command) {
            case 0:
                this.shadowXs[this.activeIndex] = this.ballXs[this.activeIndex];
                this.shadowYs[this.activeIndex] = this.ballYs[this.activeIndex];
                this.hopStartXs[this.activeIndex] = this.ballXs[this.activeIndex];
                this.hopStartYs[this.activeIndex] = this.ballYs[this.activeIndex];
                this.computeHeading((short) this.holeDx, (short) this.holeDy);
                this.powerPercent = 100;
                this.computeShotReach();
                // shotLength takes the power that computeShotReach leaves in shotReach and is
                // refreshed each time computeShotReach runs.
                this.shotLength = this.shotReach;
                this.puttTurn = 0;
                if (this.zoomScale > this.zoomThreshold) {
                    this.plannedPower = this.powerPercent;
                    this.aimX = this.holeX;
                    this.aimY = this.holeY;
                    break;
                }
                this.planPath();
                break;
            case 1:
                ++this.powerPercent;
                if (this.zoomScale > this.zoomThreshold) {
                    ++this.powerPercent;
                    this.computeShotReach();
                    this.shotLength = this.shotReach;
                    break;
                }
                // powerPercent is a percentage of the current slot's value, held within 80 to 110.
                // Above 110 the next lower slot is taken and the percentage rescaled to keep the
                // product: moving from bar 60 to bar 80 gives 60*110/80 = 82.
                if (this.powerPercent > 110) {
                    if (this.selectedClub >= 1) {
                        --this.selectedClub;
                        this.powerPercent = this.clubDistance * 110;
                        this.clubDistance = this.clubDistances[this.selectedClub];
                        this.powerPercent /= this.clubDistance;
                        this.computeShotReach();
                        this.shotLength = this.shotReach;
                    } else {
                        this.powerPercent = 110;
                    }
                }
                this.planPath();
                break;
            case 2:
                --this.powerPercent;
                if (this.zoomScale > this.zoomThreshold) {
                    --this.powerPercent;
                    this.computeShotReach();
                    this.shotLength = this.shotReach;
                    break;
                }
                if (this.powerPercent < 80 && this.selectedClub < 12) {
                    ++this.selectedClub;
                    this.powerPercent = this.clubDistance * 80;
                    this.clubDistance = this.clubDistances[this.selectedClub];
                    this.powerPercent /= this.clubDistance;
                    this.computeShotReach();
                    this.shotLength = this.shotReach;
                }
                if (this.powerPercent < 4) {
                    this.powerPercent = 4;
                }
                this.planPath();
                break;
            case 3:
                if (this.zoomScale > this.zoomThreshold) {
                    // In this mode puttTurn counts the turning, and the heading turns only while
                    // puttTurn stays strictly inside ±puttTurnLimit.
                    this.puttTurn -= 2;
                    if (this.puttTurn <= -this.puttTurnLimit) {
                        break;
                    }
                    this.turnHeading(-2);
                } else {
                    this.turnHeading(-1);
                }
                this.planPath();
                break;
            case 4:
                if (this.zoomScale > this.zoomThreshold) {
                    this.puttTurn += 2;
                    if (this.puttTurn >= this.puttTurnLimit) {
                        break;
                    }
                    this.turnHeading(2);
                } else {
                    this.turnHeading(1);
                }
                this.planPath();
                break;
            case 5:
                {
                    this.aimY -= 2;
                    if (this.aimY < 0) {
                        this.aimY = 0;
                        break;
                    }
                    int terrain = this.lookupTerrain(this.aimX, this.aimY, 0);
                    if (terrain != 3 && terrain != 6) {
                        this.aimY += 2;
                        break;
                    }
                    int dx = this.aimX - this.ballXs[this.activeIndex];
                    int dy = this.aimY - this.ballYs[this.activeIndex];
                    this.computeHeading((short) dx, (short) dy);
                    this.setPathLength(dx, dy);
                    break;
                }
            case 6:
                {
                    this.aimY += 2;
                    if (this.aimY >= 320) {
                        this.aimY = 320;
                        break;
                    }
                    int terrain = this.lookupTerrain(this.aimX, this.aimY, 0);
                    if (terrain != 3 && terrain != 6) {
                        this.aimY -= 2;
                        break;
                    }
                    int dx = this.aimX - this.ballXs[this.activeIndex];
                    int dy = this.aimY - this.ballYs[this.activeIndex];
                    this.computeHeading((short) dx, (short) dy);
                    this.setPathLength(dx, dy);
                    break;
                }
            case 7:
                {
                    this.aimX -= 2;
                    if (this.aimX < 0) {
                        this.aimX = 0;
                        break;
                    }
                    int terrain = this.lookupTerrain(this.aimX, this.aimY, 0);
                    if (terrain != 3 && terrain != 6) {
                        this.aimX += 2;
                        break;
                    }
                    int dx = this.aimX - this.ballXs[this.activeIndex];
                    int dy = this.aimY - this.ballYs[this.activeIndex];
                    this.computeHeading((short) dx, (short) dy);
                    this.setPathLength(dx, dy);
                    break;
                }
            case 8:
                {
                    this.aimX += 2;
                    if (this.aimX >= 200) {
                        this.aimX = 198;
                        break;
                    }
                    int terrain = this.lookupTerrain(this.aimX, this.aimY, 0);
                    if (terrain != 3 && terrain != 6) {
                        this.aimX -= 2;
                        break;
                    }
                    int dx = this.aimX - this.ballXs[this.activeIndex];
                    int dy = this.aimY - this.ballYs[this.activeIndex];
                    this.computeHeading((short) dx, (short) dy);
                    this.setPathLength(dx, dy);
                    break;
                }
            default:
                break;
        }

        if (this.zoomScale <= this.zoomThreshold) {
            return;
        }

        int[] offsetsX = new int[]{-13, -12, -10, -6, -1, -2, -3, -10};
        int[] offsetsY = new int[]{-6, -9, -13, -11, -8, -4, -1, -1};
        this.puttFigureFrame = 0;
        int sectorStart = 9;

        // Pick the label position from the heading sector
        for (int i = 1; i < 8; i++) {
            if (this.aimHeading >= sectorStart && this.aimHeading < sectorStart + 18) {
                this.puttFigureFrame = i;
                break;
            }

            sectorStart += 18;
        }

        this.puttFigureX = offsetsX[this.puttFigureFrame] + this.ballXs[this.activeIndex];
        this.puttFigureY = offsetsY[this.puttFigureFrame] + this.ballYs[this.activeIndex];
        // The label stays within x 1 to 185 and y 1 to courseRows - 15.
        if (this.puttFigureX > 185) {
            this.puttFigureX = 185;
        }

        if (this.puttFigureX < 1) {
            this.puttFigureX = 1;
        }

        if (this.puttFigureY < 1) {
            this.puttFigureY = 1;
        }

        if (this.puttFigureY > this.courseRows - 15) {
            this.puttFigureY = this.courseRows - 15;
        }

        this.puttTimer = 0;
        this.gimme = 0;
        // Once the scaled distance is under 8 and slowTick is set, the aim is put just past the
        // hole point, as chooseActive does at the stroke limit. slowTick is cleared, so this
        // happens once per setting.
        if (this.feetToHole < 8 && this.slowTick) {
            this.gimme = 1;
            this.destX = this.holeX + 1;
            this.destY = this.holeY + 1;
            this.slowTick = false;
        }
    }


    // Returns 1 if the landing cell is unusable, 2 if an obstacle lies on the way, 0 if the path is
    // clear
    public final int probePath(int distance, int heading) {
        int[] offset = new int[]{0, 0};
        this.computeVector(distance, offset, heading);
        // Offsets come back in 8.8 fixed point, and distance uses the same units, so 2048 is 8 px.
        // destX and destY keep the landing point whatever the result.
        int dx = offset[0] >> 8;
        int dy = offset[1] >> 8;
        this.destX = this.ballXs[this.activeIndex] + dx;
        this.destY = this.ballYs[this.activeIndex] + dy;
        int cell;
        if ((cell = this.terrainAt(this.destX, this.destY)) != 5 && cell != 0) {
            for (int step = 2048; step < distance - 2048; step += 2048) {
                this.computeVector(step, offset, heading);
                int stepX = offset[0] >> 8;
                int stepY = offset[1] >> 8;
                int stepCell;
                if ((stepCell = this.terrainAt(this.ballXs[this.activeIndex] + stepX, this.ballYs[this.activeIndex] + stepY)) >= 20 && stepCell < 60) {
                    return 2;
                }
            }
            return 0;
        }
        return 1;
    }


    // Heading is measured in 144 steps per full turn, 0 pointing up
    private void computeHeading(short dx, short dy) {
        int absX = dx;
        int absY = dy;
        if (absX == 0 && absY == 0) {
            this.aimHeading = 0;
        } else if (absX == 0) {
            if (absY < 0) {
                this.aimHeading = 0;
            } else {
                this.aimHeading = 72;
            }
        } else if (absY == 0) {
            if (absX < 0) {
                this.aimHeading = 108;
            } else {
                this.aimHeading = 36;
            }
        } else {
            if (absX < 0) {
                absX = -absX;
            }

            if (absY < 0) {
                absY = -absY;
            }

            if (absX == absY) {
                if (dx > 0) {
                    if (dy < 0) {
                        this.aimHeading = 18;
                    } else {
                        this.aimHeading = 54;
                    }
                } else if (dy < 0) {
                    this.aimHeading = 126;
                } else {
                    this.aimHeading = 90;
                }
            } else {
                int ratio;
                boolean xMajor;
                if (absX < absY) {
                    ratio = (absX << 10) / absY;
                    xMajor = false;
                } else {
                    ratio = (absY << 10) / absX;
                    xMajor = true;
                }

                int step;
                for (step = 0; step < 17 && ratio >= this.angleTable[step]; step++) {}

                int heading;
                if (!xMajor) {
                    if (dx > 0) {
                        if (dy < 0) {
                            heading = step;
                        } else {
                            heading = 72 - step;
                        }
                    } else if (dy < 0) {
                        heading = 144 - step;
                    } else {
                        heading = 72 + step;
                    }
                } else if (dx > 0) {
                    if (dy < 0) {
                        heading = 36 - step;
                    } else {
                        heading = 36 + step;
                    }
                } else if (dy < 0) {
                    heading = 108 + step;
                } else {
                    heading = 108 - step;
                }

                this.aimHeading = heading;
            }
        }
    }


    private void turnHeading(int amount) {
        this.aimHeading += amount;
        if (this.aimHeading < 0) {
            this.aimHeading = 144 + this.aimHeading;
        }

        if (this.aimHeading > 143) {
            this.aimHeading -= 144;
        }

    }


    private void planPath() {
        int[] offset = new int[]{0, 0};
        if (this.yardsToHole == 0) {
            this.yardsToHole = 1;
            this.feetToHole = 3;
        }

        // reach is the scaled distance plus 10 px, in 8.8 units, times two thirds, less 40 px.
        // yardsToHole 67 with zoomScale 1 gives 77*256*2/3 - 10240 = 2901.
        int reach = (((this.yardsToHole + 10) << 8) * this.zoomScale * 2) / 3 - 10240;
        this.plannedPower = this.powerPercent;
        this.computeShotReach();
        int power = this.shotReach;
        offset[1] = 0;
        offset[0] = 0;
        this.computeVector(power, offset, this.aimHeading);
        int dx = offset[0] >> 8;
        int dy = offset[1] >> 8;
        int targetX = this.ballXs[this.activeIndex] + dx;
        int targetY = this.ballYs[this.activeIndex] + dy;
        this.fairwaySnapCount = 0;
        // Only on the set-up command, for a ball not in state 3 and a shot shorter than reach, the
        // target x is snapped to fairwayCenters at the target row and the heading is redone toward
        // it. targetY must be a valid index into fairwayCenters.
        if (this.planCommand == 0 && this.ballLies[this.activeIndex] != 3 && power < reach) {
            int originalDx = dx;
            this.fairwaySnapCount++;
            targetY = this.ballYs[this.activeIndex] + dy;
            targetX = this.fairwayCenters[targetY];
            int correctedDx = targetX - this.ballXs[this.activeIndex];
            if (originalDx != correctedDx) {
                ++this.planCommand;
                this.computeHeading((short) correctedDx, (short) dy);
                targetX = this.ballXs[this.activeIndex] + correctedDx;
                targetY = this.ballYs[this.activeIndex] + dy;
            }
        }

        this.aimX = targetX;
        this.aimY = targetY;
        this.rollY = 0;
        this.rollX = 0;
        this.motionPhase = 0;
        if (this.computerTurn == 1) {
            int basePower = power;
            int tryPower = power;
            int baseHeading = this.aimHeading;
            this.destX = this.aimX;
            this.destY = this.aimY;
            int maxPower = (this.clubDistances[1] << 8) * 2 / 3;
            int phase = 0;
            int stepSize = 2048;
            int turn = 2;

            // Try stronger, weaker, then turned shots until one has a clear path
            if (this.ballLies[this.activeIndex] != 3) {
                while (true) {
                    tryPower = basePower;
                    this.aimHeading = baseHeading;
                    // Once the turns have gone half a circle each way, the base shot is played.
                    if (turn > 72) {
                        this.probePath(tryPower, this.aimHeading);
                        break;
                    }
                    if (phase == 0) {
                        if (this.probePath(tryPower, this.aimHeading) == 0) {
                            break;
                        }

                        phase = 1;
                    }

                    if (phase == 1) {
                        // Stronger tries stop once the base exceeds the cap from clubDistances[1].
                        // Weaker tries need the base above 32 px.
                        if (tryPower < maxPower + stepSize) {
                            tryPower += stepSize;
                            if (this.probePath(tryPower, this.aimHeading) == 0) {
                                // Only a stronger hit replaces basePower, so the ratio below then
                                // comes out as meterFullSwing.
                                this.shotLength = tryPower;
                                basePower = tryPower;
                                break;
                            }
                        }

                        phase = 2;
                        continue;
                    }

                    if (phase == 2) {
                        if (tryPower > 4 * stepSize) {
                            tryPower -= stepSize;
                            if (this.probePath(tryPower, this.aimHeading) == 0) {
                                break;
                            }
                        }

                        phase = 3;
                        continue;
                    }

                    if (phase == 3) {
                        this.turnHeading(turn);
                        if (this.probePath(tryPower, this.aimHeading) == 0) {
                            break;
                        }

                        phase = 4;
                    } else if (phase == 4) {
                        this.turnHeading(-turn);
                        if (this.probePath(tryPower, this.aimHeading) == 0) {
                            break;
                        }

                        phase = 1;
                        stepSize += 2048;
                        turn += 2;
                    }
                }
            }

            // The probes left destX and destY at the last landing point tried, so the target
            // ends there.
            this.aimX = this.destX;
            this.aimY = this.destY;
            // basePower must be at least 256. Example with base 40 px, try 32 px and meterFullSwing
            // 100: 32*100/40 = 80, so cpuMeterStop = meterStart - 80.
            this.cpuMeterStop = (tryPower >> 8) * this.meterFullSwing / (basePower >> 8);
            this.cpuMeterStop = this.meterStart - this.cpuMeterStop;
        }

    }


	/**
	 * Angle runs 0..143 for one full turn (2.5 degrees a step) and is folded into 0..18 to index
	 * sineTable and cosineTable, so both tables need 19 entries and an angle of 144 or more would
	 * index below zero. Angle 0 points to negative y, 36 to positive x, and 108 to negative x.
	 */
	private void computeVector(int scale, int[] out, int angle) {
		int dx = 0;
		int dy = 0;
		out[0] = out[1] = 0;
		// Finds the direction from the angle tables and returns the vector times scale (the table
		// values are in thousandths).
		if (angle < 18) {
			dx = sineTable[angle]; dy = -cosineTable[angle];
		} else if (angle < 36) {
			angle = 36 - angle; dx = cosineTable[angle]; dy = -sineTable[angle];
		} else if (angle < 54) {
			angle = angle - 36; dx = cosineTable[angle]; dy = sineTable[angle];
		} else if (angle < 72) {
			angle = 72 - angle; dx = sineTable[angle]; dy = cosineTable[angle];
		} else if (angle < 90) {
			angle = angle - 72; dx = -sineTable[angle]; dy = cosineTable[angle];
		} else if (angle < 108) {
			angle = 108 - angle; dx = -cosineTable[angle]; dy = sineTable[angle];
		} else if (angle < 126) {
			angle = angle - 108; dx = -cosineTable[angle]; dy = -sineTable[angle];
		} else {
			angle = 144 - angle; dx = -sineTable[angle]; dy = -cosineTable[angle];
		}
		out[0] = dx * scale / 1000;
		out[1] = dy * scale / 1000;
	}


	
	// Makes a rough distance from (x, y).
	private void setPathLength(int x, int y) {
		if (x < 0) x = -x;
		if (y < 0) y = -y;
		if (x > y) shotLength = x + y / 4;
		else shotLength = y + x / 4;
		shotLength = shotLength << 8;
	}


	private void computeShotReach() {
		int loadBar = this.clubDistance;
		if (computerTurn == 1 && yardsToHole < this.clubDistance)
			loadBar = yardsToHole;
		shotReach = (zoomScale > zoomThreshold ? pixelsToHole * 100 << 8 : (loadBar << 8) * powerPercent * zoomScale * 2 / 3) / 100;
	}


	private void computeShot() {
		// Reads the angle correction from the table.
		int[] errorTurns = { 0, 1, 1, 2, 2, 3, 3, 4, 5 };
		int[] vector = { 0, 0 };
		int startHeading = this.aimHeading;
		int pos = this.meterPower;
		if (pos > meterStart) pos = meterStart;
		// pos is clamped to meterStart, so this stays at zero or above, and meterFullSwing must not be
		// zero. For example, meterStart 80, pos 20 and meterFullSwing 80 give 75.
		powerPercent = (meterStart - pos) * 100 / meterFullSwing;  // power percentage taken from the bar
		int length = this.shotLength;
		if (zoomScale > zoomThreshold && lastAimCommand == 1 && powerPercent == 100) return;
		int power = length * powerPercent / 100;
		// Corrects the angle.
		int diff = meterStart - this.meterAccuracy;
		if (zoomScale > zoomThreshold) diff = 0;
		int absDiff = diff;
		if (absDiff < 0) absDiff = -absDiff;
		if (absDiff > 8) absDiff = 8;
		int turn = errorTurns[absDiff];
		if (diff > 0) turn = -turn;
		if (zoomScale == 1 && shotLie != 3 && shotLie != 6) turn /= 2;
		turnHeading(turn);
		driftX = 0;
		driftY = 0;
		if (zoomScale < zoomThreshold) {
			int windForce = this.windSpeed;
			int windIndex = this.windDirection;
			if (computerTurn == 1) windForce = windForce * 25 / 100;
			// windDirection times 18 selects one of eight directions, so it must stay at 0..7.
			computeVector(power * windForce / 100, vector, windIndex * 18);
			driftX = vector[0];
			driftY = vector[1];
			if (zoomScale == 1 && shotLie != 3 && shotLie != 6 && computerTurn == 0) {
				int sideIndex = diff > 0 ? 6 : 2;
				computeVector(power * absDiff * 21 / 200 / 8, vector, sideIndex * 18);
				driftX += vector[0];
			}
		}
		int ratingPercent;
		switch (powerRating[activeIndex]) {
		case 1:
			ratingPercent = 90;
			break;
		case 2:
			ratingPercent = 95;
			break;
		case 3:
			ratingPercent = 115;
			break;
		case 4:
			ratingPercent = 112;
			break;
		default:
			ratingPercent = 100;
			break;
		}
		power = power * ratingPercent / 100;
		int lieRandom = random.nextInt();
		if (ballLies[activeIndex] == 1) {
			// nextInt can be negative, so lieRandom % 5 is -4..4 and power drops by 4..12%; for kind 4,
			// % 11 gives a 0..20% drop.
			power = power * (100 - (8 + lieRandom % 5)) / 100;
		} else if (ballLies[activeIndex] == 4) {
			power = power * (100 - (10 + lieRandom % 11)) / 100;
		}
		int sway = 0;
		if (ballLies[activeIndex] != 7 && ballLies[activeIndex] != 2) {
			if (ballLies[activeIndex] == 1) {
				sway = 5 - accuracyRating[activeIndex];
			} else if (ballLies[activeIndex] == 4) {
				int range = sandRating[activeIndex] * 2;
				int sandRandom = nextRandomValue();
				sway = range == 0 ? 0 : sandRandom % range;
				sway = this.aimHeading * sway / 100;
			}
		} else {
			sway = (5 - accuracyRating[activeIndex]) / 2;
		}
		if ((random.nextInt() & 1) == 1) {
			sway = -sway;
		}
		turnHeading(sway);
		// Limits the change of heading (144 is a full turn).
		int delta = this.aimHeading - startHeading;
		if (this.aimHeading < 40 && startHeading > 100) delta += 144;
		else if (startHeading < 40 && this.aimHeading > 100) delta -= 144;
		if (delta > 24) {
			this.aimHeading = startHeading;  // restored before it is replaced
			turnHeading(24);
		} else if (delta < -24) {
			this.aimHeading = startHeading;  // restored before it is replaced
			turnHeading(-24);
		}
		// Works out the angle and gets the final (ball start) values.
		computeVector(power, vector, this.aimHeading);
		vector[0] += this.driftX;
		vector[1] += this.driftY;
		int dx = vector[0] >> 8;
		int dy = vector[1] >> 8;
		destX = this.ballXs[activeIndex] + dx;
		destY = this.ballYs[activeIndex] + dy;
		bouncesUsed = 0;
		bounceX = destX + dx / 10;
		bounceY = destY + dy / 10;
		bounceRollX = dx / 20;
		bounceRollY = dy / 20;
		shotPower = power;
		if (zoomScale < zoomThreshold) {
			rollX = dx * 11 / 100;
			rollY = dy * 11 / 100;
			return;
		}
		if (computerTurn == 1) {
			// Adjusts the values to add randomness.
			int rnd = nextRandomValue() % 100;
			int isShort = 1;
			if (feetToHole > 15) {
				isShort = 0;
			}
			int powerShift = power * 15 / 100;
			int[] focusOdds = { 25, 50, 70, 90, 15, 30, 50, 70, 20, 40, 60, 80,
					15, 30, 45, 60, 15, 30, 45, 60,
					10, 20, 30, 40, 10, 20, 30, 40,
					5, 10, 15, 20 };
			// focusRating[1] must be 1 to 4, giving a row start of 24, 16, 8 or 0 (plus 4 when feetToHole
			// is 15 or less), so aid+3 stays within the 32 entries. Each group of four is a set of
			// rising thresholds: with focusRating[1] = 2 and a short feetToHole, aid = 20 reads 10, 20,
			// 30, 40, so rnd below 10 adds 15% power, below 20 removes 15%, below 30 turns -6,
			// below 40 turns +6, and anything else leaves the shot alone.
			int oddsRow = (3 - (focusRating[1] - 1)) * 8;
			if (isShort != 0) {
				oddsRow += 4;
			}
			if (rnd < focusOdds[oddsRow]) {
				power += powerShift;
			} else if (rnd < focusOdds[oddsRow + 1]) {
				power -= powerShift;
			} else if (rnd < focusOdds[oddsRow + 2]) {
				turnHeading(-6);
			} else if (rnd < focusOdds[oddsRow + 3]) {
				turnHeading(6);
			}
			computeVector(power, vector, this.aimHeading);
			vector[0] += this.driftX;
			vector[1] += this.driftY;
			int finalDx = vector[0] >> 8;
			int finalDy = vector[1] >> 8;
			// Sets the coordinates.
			destX = this.ballXs[activeIndex] + finalDx;
			destY = this.ballYs[activeIndex] + finalDy;
			shotPower = power;
		}
	}


	// Range check
	private boolean clampPosition() {
		boolean change = false;
		int maxY = this.courseRows;
		int clampedX = ballXs[this.activeIndex];
		int clampedY = ballYs[this.activeIndex];
		if (zoomScale > 1) maxY = 320;
		if (ballXs[this.activeIndex] < 0) {
			clampedX = 2;
			change = true;
		} else if (ballXs[this.activeIndex] > 196) {
			clampedX = 196 ;
			change = true;
		}
		if (ballYs[this.activeIndex] < 8) {
			clampedY = 8;
			change = true;
		} else if (ballYs[this.activeIndex] > maxY - 8) {
			clampedY = maxY - 8;
			change = true;
		}
		if (change) {
			if (zoomScale == 2 && clampedY > 8) {
				return false;
			}
			this.shadowXs[this.activeIndex] = ballXs[this.activeIndex] = clampedX;
			this.shadowYs[this.activeIndex] = ballYs[this.activeIndex] = clampedY;
			this.ballMoving = false;
			this.motionPhase = 2;
		}
		return change;
	}


	private void stepBall(boolean launch) {
		int gapX = 0;
		int gapY = 0;
		int oldX = 0;
		int oldY = 0;
		if (launch) {
			if (gimme > 0) return;
			startHop();
			lookupTerrain(ballXs[activeIndex], ballYs[activeIndex], 0);
			return;
		}
		if (gimme > 0) {
			stepsLeft = 0;
		}
		gapX = destX - ballXs[activeIndex];
		gapY = destY - ballYs[activeIndex];
		oldX = ballXs[activeIndex];
		oldY = ballYs[activeIndex];
		// Stops when close to the target or when the steps run out.
		if (gapX < 2 && gapX > -2 && gapY < 2 && gapY > -2 || stepsLeft <= 0) {
			if (zoomScale <= zoomThreshold || gimme > 0) {
				ballXs[activeIndex] = destX;
				ballYs[activeIndex] = destY;
			}
			clampPosition();
			this.shadowXs[this.activeIndex] = ballXs[this.activeIndex];
			this.shadowYs[this.activeIndex] = ballYs[this.activeIndex];
			this.ballMoving = false;
		}
		stepsLeft--;
		move: {
			if (this.ballMoving) {
				this.travelX += velocityX;
				this.travelY += velocityY;
				// Position is the start point plus the accumulated 8.8 step, minus the arc offset
				// held in driftOffsetX and driftOffsetY.
				ballXs[activeIndex] = hopStartXs[activeIndex] + ((this.travelX - driftOffsetX) >> 8);
				ballYs[activeIndex] = hopStartYs[activeIndex] + ((this.travelY - driftOffsetY) >> 8);
				boolean clamped = clampPosition();
				shadowXs[activeIndex] = ballXs[activeIndex];
				shadowYs[activeIndex] = ballYs[activeIndex];
				if (zoomScale > zoomThreshold) {
					if (lastAccelStep - stepsLeft == 5) {
						driftX += driftAccelX;
						driftY += driftAccelY;
						lastAccelStep = stepsLeft;
					}
					driftOffsetX -= driftX >> 8;
					driftOffsetY -= driftY >> 8;
				} else {
					// driftOutSteps counts the rising half of the arc and driftBackSteps the falling
					// half; after both run out, the offset is reset to zero.
					driftOutSteps--;
					if (driftOutSteps <= 0) {
						driftBackSteps--;
						if (driftBackSteps <= 0) {
							driftOffsetY = 0;
							driftOffsetX = 0;
						} else {
							driftOffsetX -= driftX;
							driftOffsetY -= driftY;
						}
					} else {
						driftOffsetX += driftX;
						driftOffsetY += driftY;
					}
					if (motionPhase == 0) {
						if (stepsToApex > 0) {
							shadowOffsetX -= shadowStepX;
							shadowOffsetY -= shadowStepY;
							ballHeight += climbRate;
						} else {
							shadowOffsetX += shadowStepX;
							shadowOffsetY += shadowStepY;
							ballHeight -= climbRate;
						}
						stepsToApex--;
						if (stepsToApex == 0) {
							velocityX = descentStepX;
							velocityY = descentStepY;
						}
						shadowXs[activeIndex] += shadowOffsetX >> 8;
						shadowYs[activeIndex] += shadowOffsetY >> 8;
					}
				}
				heightBands[activeIndex] = 0;
				int height = 0;
				if (zoomScale < zoomThreshold) {
					// Height in pixels is bucketed in steps of 30 into heightBands 0..3.
					if ((height = ballHeight >> 8) < 30) {
						heightBands[activeIndex] = 0;
					} else if (height < 60) {
						heightBands[activeIndex] = 1;
					} else if (height < 90) {
						heightBands[activeIndex] = 2;
					} else {
						heightBands[activeIndex] = 3;
					}
				}
				if (zoomScale > zoomThreshold) {
					heightBands[activeIndex] = 1;
				}
				int terrain = 2;
				if (zoomScale > zoomThreshold) {
					terrain = lookupTerrain(ballXs[activeIndex], ballYs[activeIndex], 0);
				} else if (motionPhase == 1 || height <= 18) {
					terrain = lookupTerrain(ballXs[activeIndex] - oldX, ballYs[activeIndex] - oldY, 1);
				}
				if (zoomScale > zoomThreshold && terrain != 3 && terrain != 6) {
					shadowXs[activeIndex] = ballXs[activeIndex] = hopStartXs[activeIndex];
					shadowYs[activeIndex] = ballYs[activeIndex] = hopStartYs[activeIndex];
					ballMoving = false;
					motionPhase = 1;
				} else if (!clamped) {
					if (motionPhase == 0 && terrain >= 20 && terrain <= 60) {
						int limit = 12;
						if (terrain == 40) {
							limit = 18;
						}
						if (height < limit) {
							ballMoving = false;
							break move;
						}
					}
					if (motionPhase == 1 && (terrain == 5 || terrain == 0)) {
						ballMoving = false;
					} else if (zoomScale > zoomThreshold) {
						int ex = holeX - ballXs[activeIndex];
						int ey = holeY - ballYs[activeIndex];
						if (ex < 4 && ex > -4 && ey < 4 && ey > -4) {
							int tx = destX - ballXs[activeIndex];
							int ty = destY - ballYs[activeIndex];
							if (tx < 4 && tx > -4 && ty < 4 && ty > -4) {
								ballMoving = false;
								ballXs[activeIndex] = holeX;
								ballYs[activeIndex] = holeY;
							}
						}
					}
				}
			}
		}
		if (this.ballMoving) {
			return;
		}
		int lie;
		if (gimme > 0) {
			lie = 6;
		} else {
			lie = lookupTerrain(ballXs[activeIndex], ballYs[activeIndex], 0);
		}
		ballLies[activeIndex] = lie;  // stored
		this.heightBands[this.activeIndex] = 0;
		if (this.motionPhase == 1) this.motionPhase++;
		penalty = 0;
		switch (lie) {
		case 0:
			this.motionPhase = 2;
			penalty = 1;
			break;
		case 1:
			subState = 1;
			break;
		case 2:
			// No second bounce.
			if (bouncesUsed == 0) {
				bouncesUsed++;
				this.destX = this.bounceX;
				this.destY = this.bounceY;
				rollX = bounceRollX;
				rollY = bounceRollY;
				startHop();
				ballMoving = true;
				return;
			}
			subState = 1;
			break;
		case 3:
			this.motionPhase = 2;
			if (zoomScale > zoomThreshold || playerCount == 1 || this.ballLies[this.activeIndex ^ 1] == 6 || this.ballLies[this.activeIndex ^ 1] != 3) {
			}
			break;
		case 4:
			this.motionPhase = 2;
			break;
		case 5:
			this.motionPhase = 2;
			penalty = 2;
			break;
		case 6:
			this.ballXs[this.activeIndex] = holeX + 1;
			this.ballYs[this.activeIndex] = holeY + 1;
			this.motionPhase = 2;
			break;
		case 7:
			this.motionPhase = 2;
			break;
		default:
			break;
		}
		if (lie >= 20 && lie <= 60) {
			// Shift binds looser than +, so this is (7 + powerPercent/8) << 8; powerPercent 80 gives 17
			// pixels, or 4352.
			int pushLength = 7 + (powerPercent >> 3) << 8;
			int[] d = { 0, 0 };
			int spread = random.nextInt() & 15;
			if (ballYs[activeIndex] < 10) {
				this.ballYs[activeIndex] += 10;
				hopStartYs[activeIndex] += 10;
				spread = 0;
			}
			if (ballXs[activeIndex] >= 64) {
				aimHeading = 108;
				turnHeading(spread);
			} else {
				aimHeading = 36;
				turnHeading(-spread);
			}
			computeVector(pushLength, d, (short) aimHeading);
			rollX = (d[0] >> 8);
			rollY = (d[1] >> 8);
			bouncesUsed = 1;
			motionPhase = 0;
		}
		if (motionPhase == 0) {
			startRoll();
		}
		if (motionPhase == 2) {
			subState = 1;
			if (penalty == 0) computeShotDistance();
		}
	}


	// Works out the rough distance moved from the start position.
	private void computeShotDistance() {
		int savedIndex = this.activeIndex;
		int savedComputerTurn = this.computerTurn;
		int dx = this.ballXs[this.activeIndex] - shotStartX;
		int dy = this.ballYs[this.activeIndex] - shotStartY;
		if (dx < 0) dx = -dx;
		if (dy < 0) dy = -dy;
		if (dx > dy) shotDistance = dx + dy / 4;
		else shotDistance = dy + dx / 4;
		// 50% more	
		shotDistance = shotDistance * 3;
		shotDistance /= 2;
		shotDistance /= zoomScale;
		if (penalty != 0) {
			chooseActive();
			this.computeDistance(this.activeIndex);
		}
		// Restores them.
		activeIndex = savedIndex;
		computerTurn = savedComputerTurn;
	}


	private void startHop() {
		int hopDx = destX - ballXs[activeIndex];
		int hopDy = destY - ballYs[activeIndex];
		travelX = 0;
		travelY = 0;
		hopStartXs[activeIndex] = ballXs[activeIndex];
		hopStartYs[activeIndex] = ballYs[activeIndex];
		if (bouncesUsed == 0) {
			shotStartX = hopStartXs[activeIndex];
			shotStartY = hopStartYs[activeIndex];
		}
		shotDistance = 0;
		driftOffsetY = driftOffsetX = 0;
		flightStepSize = 3;
		stepsLeft = 0;
		lastAccelStep = 0;
		shadowOffsetY = penalty = shadowOffsetX = shadowOffsetY = shadowStepX = shadowStepY = ballHeight = 0;
		velocityX = (hopDx) << 8;
		velocityY = (hopDy) << 8;
		if (zoomScale > zoomThreshold) {
			int d[] = { 0, 0 };
			if (shotPower < 8 << 8) {
				shotPower = 8 << 8;
			}
			int puttSteps = shotPower >> 8;
			if (plannedPower > 100) {
				// plannedPower 150 triples the number of steps.
				puttSteps = puttSteps * (plannedPower / 50);
			}
			stepsLeft = lastAccelStep = puttSteps;
			// Keeps the initial movement.
			velocityX /= puttSteps;
			velocityY /= puttSteps;
			int slopePower = shotPower;
			slopePower = slopeStrength * 7 * slopePower / 100 * 1;
			if (computerTurn == 1) {
				slopePower /= 4;
			}
			computeVector(slopePower, d, slopeDirection * 18);
			driftX = d[0] / puttSteps;
			driftY = d[1] / puttSteps;
			driftAccelX = driftX / 25;
			driftAccelY = driftY / 25;
		} else {
			int dx = hopDx < 0 ? -hopDx : hopDx;
			int dy = hopDy < 0 ? -hopDy : hopDy;
			if (dx == 0 && dy == 0) {
				this.destX = this.ballXs[this.activeIndex];
				this.destY = this.ballYs[this.activeIndex];
				driftBackSteps = driftOutSteps = 1;
				stepsToApex = 1;
				velocityX = velocityY = 0;
				flightStepSize = 1;
			} else {
				int hopLength = dx <= dy ? dy + dx / 4 : dx + dy / 4;
				if (bouncesUsed == 0) {
					hopLength = hopLength * clubLoft[this.selectedClub] / 30;  // distance adjustment
				}
				// For example, clubLoft 30 with powerPercent 100 gives v = 30; after a bounce it is a
				// tenth of that.
				int loft = powerPercent / 2;
				loft = 50 + loft;
				loft = clubLoft[this.selectedClub] * loft / 100;
				if (bouncesUsed > 0) {
					loft /= 10;
				}
				climbRate = loft << 9;
				flightStepSize = 5;
				if (hopLength < 30) {
					flightStepSize = 2;
				}
				int hopSteps = (hopLength * 2) / flightStepSize;
				// t = 50 with flightStepSize 5 gives tm = 20, driftOutSteps = 7 and stepsToApex = 10; zero is
				// replaced by 4 to avoid dividing by zero.
				hopSteps = hopSteps == 0 ? 4 : hopSteps;
				driftBackSteps = driftOutSteps = (stepsLeft = lastAccelStep = hopSteps) * 3 / 4 >> 1;
				stepsToApex = hopSteps >> 1;
				driftX = driftX / hopSteps;
				driftY = driftY / hopSteps;
				climbRate = climbRate / hopSteps;
				if (loft == 0) {
					velocityX = velocityX / hopSteps;
					velocityY = velocityY / hopSteps;
					descentStepX = velocityX;
					descentStepY = velocityY;
				} else {
					// Speed is raised to 1.5 times; descentStepX and descentStepY, a third of that, take
					// over in stepBall once stepsToApex reaches zero.
					shadowStepX = (velocityX / 2);
					shadowStepY = (velocityY / 2);
					// Adjustment that lengthens the distance.
					velocityX = velocityX * 3;
					velocityX /= 2;
					velocityY = velocityY * 3;
					velocityY /= 2;
					descentStepX = velocityX / 3;
					descentStepY = velocityY / 3;
					shadowStepX = shadowStepX / hopSteps;
					shadowStepY = shadowStepY / hopSteps;
					velocityX = velocityX / hopSteps;
					descentStepX = descentStepX / hopSteps;
					velocityY = velocityY / hopSteps;
					descentStepY = descentStepY / hopSteps;
				}
				if (stepsToApex < 1) stepsToApex = 1;
			}
		}
	}


	private void startRoll() {
		// Slot 13 and zoomScale above 1 end the motion without a roll.
		if (this.selectedClub == 13 || zoomScale > 1) {
			this.motionPhase = 2;
			return;
		}
		this.motionPhase = 1;
		subState = 0;
		showBalls = true;
		this.destX = this.rollX + this.ballXs[this.activeIndex];  // works out the next position
		this.destY = this.rollY + this.ballYs[this.activeIndex];
		ballMoving = true;
		velocityX = (rollX) << 8;  // initial movement
		velocityY = (rollY) << 8;
		int dx = rollX;
		int dy = rollY;
		if (dx < 0) dx = -dx;
		if (dy < 0) dy = -dy;
		if (dx == dy && dx == 0) {
			subState = 1;
			this.motionPhase = 2;
			return;
		}
		// The step count is the larger axis, so the main axis moves one pixel per step;
		// rollX 12 and rollY -4 give 12 steps, 256 and -85 per step.
		if (dx <= dy) {
			velocityY /= dy;
			velocityX /= dy;
			stepsLeft = dy;
		} else {
			velocityY /= dx;
			velocityX /= dx;
			stepsLeft = dx;
		}
		lastAccelStep = stepsLeft;
	}


    /**
     * Rebuilds scorecardCells from saveData for holes 0..currentHole. Earlier holes are kept as
     * recorded, and later holes keep only their number, holePars value, 0 and 500.
     */
    private void buildScorecard() {
        scorecardScroll = 0;
        resetKeys();

        if (scorecardReturnScreen == 8) {
            showCommand(3);
        } else {
            showCommand(7);
        }

        if (playerCount > 1 && matchPlay != 1) {
            showCommand(10);
        }

        // The matchPlay 1 branch below uses a different saveData layout and fills only the
        // top row.
        if (matchPlay != 1) {
            int firstPlayerCell = 0;
            short secondPlayerCell = 72; // starting index for bottom row fill

            int hole;

            // Top row: index 0-71
            for (hole = 0; hole < 18; ++hole) {
                this.scorecardCells[firstPlayerCell++] = (short) (hole + 1);          // col header
                this.scorecardCells[firstPlayerCell++] = holePars[hole];
                this.scorecardCells[firstPlayerCell++] = 0;
                this.scorecardCells[firstPlayerCell++] = 500;
            }

            // Bottom row: index 72-143
            for (hole = 0; hole < 18; ++hole) {
                this.scorecardCells[secondPlayerCell++] = (short) (hole + 1);       // col header
                this.scorecardCells[secondPlayerCell++] = holePars[hole];
                this.scorecardCells[secondPlayerCell++] = 0;
                this.scorecardCells[secondPlayerCell++] = 500;
            }

            firstPlayerCell = 0; // top row fill again
            this.firstStrokeTotal = 0;
            this.firstParTotal = 0;

            // Each hole skips the number and holePars entries (+2) and then writes the record
            // and the difference. A hole with record 0 shows 0 but still adds its holePars value
            // to the total, so later differences count it.
            for (hole = 0; hole <= this.currentHole; ++hole) {
                firstPlayerCell += 2;
                short holePar = this.holePars[hole];
                // Top-row records come from saveData[60..77].
                short holeStrokes = this.saveData[60 + hole];
                this.scorecardCells[firstPlayerCell++] = holeStrokes;
                this.firstParTotal += holePar;                                 // par total
                this.firstStrokeTotal += holeStrokes;
                if (holeStrokes != 0) {
                    // Example: holePars 4,3 with records 5,3 gives totals 8 and 7, so hole 2
                    // shows 1.
                    this.scorecardCells[firstPlayerCell++] = (short) (this.firstStrokeTotal - this.firstParTotal);
                } else {
                    this.scorecardCells[firstPlayerCell++] = 0;
                }
            }

            secondPlayerCell = 72; // bottom row fill
            this.secondStrokeTotal = 0;
            this.secondParTotal = 0;

            for (hole = 0; hole <= this.currentHole; ++hole) {
                secondPlayerCell += 2;
                short holePar = this.holePars[hole];
                // Bottom-row records come from saveData[78..95], 18 past the top row.
                short holeStrokes = this.saveData[60 + hole + 18];
                this.scorecardCells[secondPlayerCell++] = holeStrokes;
                this.secondParTotal += holePar;                                // par total
                this.secondStrokeTotal += holeStrokes;
                if (holeStrokes != 0) {
                    this.scorecardCells[secondPlayerCell++] = (short) (this.secondStrokeTotal - this.secondParTotal);
                } else {
                    this.scorecardCells[secondPlayerCell++] = 0;
                }
            }
        } else {
            int index = 0;
            for (int col = 0; col < 18; ++col) {
                this.scorecardCells[index++] = (short) (col + 1); // col header
                this.scorecardCells[index++] = 0;
                this.scorecardCells[index++] = 0;
                this.scorecardCells[index++] = 500;
            }
            // Here firstParTotal and firstStrokeTotal are saveData indexes (96.. and 114..), not
            // totals. After the loop they stand at 96+currentHole+1 and 114+currentHole+1.
            this.firstParTotal = 96;
            this.firstStrokeTotal = this.firstParTotal + 18;

            int hole = 0;
            int cell = 0;
            while (hole <= this.currentHole) {
                this.scorecardCells[cell + 3] = 0;
                short difference = (short) (this.saveData[this.firstParTotal] - this.saveData[this.firstStrokeTotal]);
                if (difference != 0) {
                    if (difference > 0) {
                        this.scorecardCells[cell + 1] = difference;
                    } else {
                        this.scorecardCells[cell + 2] = (short) -difference;
                    }
                }
                ++hole;
                ++this.firstParTotal;
                ++this.firstStrokeTotal;
                cell += 4;
            }
        }

        this.scorecardScroll = this.currentHole; // scroll start
        // The first visible hole is clamped so three stay on screen. Example: currentHole 7 with
        // holesPerRound 9 gives scorecardScroll 6, and holesPerRound 4 allows at most 1.
        int scrollLimit = this.holesPerRound - 3;

        if (this.scorecardScroll > scrollLimit) {
            this.scorecardScroll = scrollLimit; // scroll max
        }

        // Once the last hole is reached, saveData[0] no longer holds 95, so runMenu next
        // starts with continueAvailable 0.
        if (this.currentHole + 1 >= this.holesPerRound) {
            this.saveData[0] = 51;
        }
    }


    // Scrolls the hole map.
    private boolean scrollBy(byte direction) {
        // Scrolls the course view 4 pixels. direction -1 goes back and any other value goes
        // forward. Returns false when the view can't move or when the course isn't scrollable
        // (courseBlocks < 5 or zoomScale >= 2). stripsBusy is 0 on every return.
        stripsBusy = 0;

        if (courseBlocks >= 5 && zoomScale < 2) {
            if (direction == -1) {
                if (viewTop > stripBaseRow) {
                    stripsBusy = 1;

                    // topStrip is a ring index over stripCount strip images and wraps on both
                    // ends.
                    topStrip--;
                    if (topStrip < 0) {
                        topStrip = stripCount - 1;
                    }

                    viewTop -= 4;

                } else {
                    if (stripBaseRow == 0) {
                        return false;
                    }

                    // Going back, the strip window recedes 2 at a time. A strip is redrawn only
                    // when stripBaseRow isn't a multiple of 4.
                    stripBaseRow -= 2;
                    viewTop = stripBaseRow;

                    if ((stripBaseRow & 3) != 0) {
                        stripsBusy = 1;

                        topStrip--;
                        if (topStrip < 0) {
                            topStrip = stripCount - 1;
                        }
                        renderStrip(topStrip, stripBaseRow - 2);
                    }
                }
            } else if (viewTop < stripBaseRow + spareRows) {
                stripsBusy = 1;

                topStrip++;
                if (topStrip >= stripCount) {
                    topStrip = 0;
                }

                viewTop += 4;
            } else {
                // Limitar o scroll ao fim do mapa
                int courseLength = courseBlocks * 32;
                // The course is courseBlocks*32 pixels long and 320 are visible. Example:
                // courseBlocks 20 and viewTop 316 leave 4, which stops the scroll.
                int remaining = courseLength - (viewTop + 320);
                if (remaining < 6) {
                    return false;
                }

                stripBaseRow += 4;
                viewTop += 4;

                if ((stripBaseRow & 3) == 0) {
                    stripsBusy = 1;

                    // The new strip sits 80 slots ahead in the ring. One subtraction wraps it only
                    // while stripCount is at least 80.
                    int strip = topStrip + 80;
                    if (strip >= stripCount) {
                        strip -= stripCount;
                    }

                    topStrip++;
                    if (topStrip >= stripCount) {
                        topStrip = 0;
                    }

                    // The strip is drawn at the bottom edge of the view, viewTop + 316.
                    renderStrip(strip, viewTop + 320 - 4);
                }
            }

            stripsBusy = 0;
            return true;
        } else {
            return false;
        }
    }


    /**
     * Redraws ring image `strip` as map rows row..row+3, 200 pixels wide and 4 high. zoomScale
     * above zoomThreshold draws a green field with a marker. Below zoomThreshold it draws
     * background, edges and map shifted 36 pixels right. When they are equal it draws a green fill
     * with map runs and no shift.
     */
    private void renderStrip(int strip, int row) {
        int markerX = holeX;
        Graphics graphics = stripImages[strip].getGraphics();

        if (zoomScale > zoomThreshold) {
            int line;
            graphics.setColor(65280);
            graphics.fillRect(0, 0, 200, 4);
            // Each marker line is drawn only if its row lies in this strip's rows
            // strip*4..strip*4+3, and & 3 gives the local line. Example: holeY 41 and strip
            // 10 (rows 40..43) draw lines 0..3, skipping row 39.
            if (holeY - 2 >= strip * 4 && holeY - 2 <= strip * 4 + 3) {
                line = holeY - 2 & 3;
                graphics.setColor(0);
                graphics.drawLine(markerX - 1, line, markerX + 1, line);
            }
            if (holeY - 1 >= strip * 4 && holeY - 1 <= strip * 4 + 3) {
                line = holeY - 1 & 3;
                graphics.setColor(0);
                graphics.drawLine(markerX - 2, line, markerX + 2, line);
            }
            if (holeY >= strip * 4 && holeY <= strip * 4 + 3) {
                line = holeY & 3;
                graphics.setColor(0);
                graphics.drawLine(markerX - 2, line, markerX + 2, line);
            }
            if (holeY + 1 >= strip * 4 && holeY + 1 <= strip * 4 + 3) {
                line = holeY + 1 & 3;
                graphics.setColor(0);
                graphics.drawLine(markerX - 2, line, markerX + 2, line);
            }
            if (holeY + 2 >= strip * 4 && holeY + 2 <= strip * 4 + 3) {
                line = holeY + 2 & 3;
                graphics.setColor(0);
                graphics.drawLine(markerX - 1, line, markerX + 1, line);
            }
            return;
        }

        int tileRow = strip & 7;
        if (zoomScale < zoomThreshold) {
            for (int tile = 0; tile < 7; tile++) {
                graphics.drawImage(sprites[6], 32 * tile, -(tileRow * 4), 20);
            }
            graphics.translate(36, 0);
            int index = row * 2;
            // bandSpans holds one (start, length) byte pair per line, 2 bytes per map row, and the
            // check needs the 4 pairs ahead.
            if (index + 8 < bandSpans.length) {
                for (int line = 0; line < 4; line++) {
                    byte start = bandSpans[index++];
                    byte length = bandSpans[index++];
                    graphics.setColor(palette[1]);
                    graphics.drawLine(start, line, start + length, line);
                }
            }

            index = row * 2;
            if (index + 8 < fairwaySpans.length) {
                for (int line = 0; line < 4; line++) {
                    byte start = fairwaySpans[index++];
                    byte length = fairwaySpans[index++];
                    // The low 7 bits are the first visible x, and & 112 aligns it down to a
                    // 16-pixel tile. Example: start 37 gives textureX 32, firstVisibleX 37 and a
                    // first clip width of 11. firstVisibleX 0 draws nothing on that line.
                    int textureX = start & 112;
                    int firstVisibleX = start & 127;
                    if (firstVisibleX != 0) {
                        int clipWidth = 16 - (firstVisibleX - textureX);
                        if (length < clipWidth) {
                            clipWidth = length;
                        }

                        graphics.setClip(firstVisibleX, line, clipWidth, 1);
                        graphics.drawImage(sprites[1], textureX, line + (line & 1) * -1, 20);
                        textureX += 16;
                        int remaining = length - clipWidth;
                        graphics.setClip(0, 0, 200, 4);

                        while (remaining > 0) {
                            if (remaining < 16) {
                                graphics.setClip(textureX, line, remaining, 1);
                            }

                            graphics.drawImage(sprites[1], textureX, line + (line & 1) * -1, 20);
                            textureX += 16;
                            remaining -= 16;
                            graphics.setClip(0, 0, 200, 4);
                        }
                    }
                }
            }

            graphics.translate(-36, 0);
        } else {
            graphics.setColor(65280);
            graphics.fillRect(0, 0, 200, 4);
        }

        if (zoomScale < zoomThreshold) {
            graphics.translate(36, 0); // moves everything below to the right
        }

        int x = 0;
        int line = 0;
        // terrainRuns holds (type, length) int runs, and each map row starts runRowSize entries
        // apart.
        int index = row * runRowSize;
        if (index + 8 < terrainRuns.length) {
            while (line < 4) {
                int type = terrainRuns[index++];
                int length = terrainRuns[index++];
                // Types 0, 1 and 2 only advance x. 3..19 are palette line colours. 20 and up are
                // icons from objectImages in bands of 20.
                if (type != 0 && type != 2 && type != 1) {
                    if (type < 20) {
                        graphics.setColor(palette[type]);
                        graphics.drawLine(x, line, x + length, line);
                        // Type 4 also colours its two end pixels with palette[12] and [13].
                        if (type == 4) {
                            graphics.setColor(palette[12]);
                            graphics.drawLine(x, line, x, line);
                            graphics.setColor(palette[13]);
                            graphics.drawLine(x + length, line, x + length, line);
                        }
                    } else if (line == 0) {
                        int icon = 3;
                        int iconY;
                        if (type < 40) {
                            iconY = 20 - type;
                            icon = 0;
                        } else if (type < 60) {
                            iconY = 40 - type;
                            icon = 1;
                        } else if (type < 80) {
                            iconY = 60 - type;
                            icon = 2;
                        } else {
                            iconY = 80 - type;
                        }

                        graphics.drawImage(objectImages[icon], x, iconY, 20);
                    } else if (type == 20 || type == 40 || type == 60 || type == 80) {
                        int icon = (type - 20) / 20;
                        graphics.drawImage(objectImages[icon], x, line, 20);
                    }
                }

                x += length;
                if (x >= 200 || terrainRuns[index] == -1) {
                    x = 0;
                    line++;
                    index = (row + line) * runRowSize;
                }
            }
        }

        // Mastro branco e bandeira vermelha
        int finishRow = courseHoleY * zoomScale;
        if (zoomScale < zoomThreshold && row < finishRow && row + 3 >= finishRow - 10) {
            for (int i = 0; i < 4; i++) {
                int current = row + i;
                if (current >= finishRow - 6 && current <= finishRow) {
                    graphics.setColor(16777215);
                    graphics.drawLine(markerX, current & 3, markerX, current & 3);
                    graphics.setColor(0);
                    graphics.drawLine(markerX + 1, current & 3, markerX + 1, current & 3);
                } else if (current <= finishRow - 7 && current >= finishRow - 9) {
                    int flagWidth = 3;
                    if (current == finishRow - 8) {
                        flagWidth = 5;
                    }

                    graphics.setColor(16777215);
                    graphics.drawLine(markerX, current & 3, markerX, current & 3);
                    graphics.setColor(16711680);
                    graphics.drawLine(markerX + 1, current & 3, markerX + flagWidth, current & 3);
                } else if (current == finishRow - 10) {
                    graphics.setColor(16711680);
                    graphics.drawLine(markerX, current & 3, markerX + 1, current & 3);
                }
            }
        }

        if (zoomScale < zoomThreshold) {
            graphics.translate(-36, 0); // mover de volta o canvas
        }
    }


    private int lookupTerrain(int col, int rowIndex, int mode) {
        if (mode == 0) {
            // A position 320 or more past viewTop is off screen and reads as 0.
            if (rowIndex - viewTop >= 320) {
                return 0;
            }

            lookupCol = col;
            lookupRow = rowIndex;
        } else {
            lookupCol += col;
            lookupRow += rowIndex;
        }

        int start = lookupRow * runRowSize;
        int terrainValue = -1;
        int x = 0;

        while (x < 200) {
            // Stopping 3 entries short of runTableSize keeps both reads of a pair inside the data.
            if (start > runTableSize - 3) {
                terrainValue = 0;
                break;
            }

            terrainValue = terrainRuns[start++];
            int len = terrainRuns[start++];
            if (lookupCol >= x && lookupCol < x + len) {
                break;
            }

            x += len;
        }

        if (terrainValue < 0 || terrainValue >= 60) {
            terrainValue = 0;
        }

        return terrainValue;
    }


    /**
     * Same lookup as lookupTerrain mode 0 with no screen check. It also sets the position that a
     * following relative lookupTerrain starts from.
     */
    private int terrainAt(int col, int rowIndex) {
        int x = 0;
        int[] runTable = terrainRuns;
        lookupCol = col;
        lookupRow = rowIndex;
        int start = lookupRow * runRowSize;
        int foundTerrain = -1;

        while (x < 200) {
            // Rows above and below the map read as 0.
            if (start < 0 || start > runTableSize - 3) {
                foundTerrain = 0;
                break;
            }
            foundTerrain = runTable[start++];
            int len = runTable[start++];
            if (lookupCol >= x && lookupCol < x + len) {
                break;
            }

            x += len;
        }

        if (foundTerrain < 0 || foundTerrain >= 60) {
            foundTerrain = 0;
        }
        return foundTerrain;
    }


    /**
     * One menu frame. Returns the chosen item code (menuItemBase plus selected row), or -1 while
     * nothing is chosen or a clear-key press is being swallowed.
     */
    private int pollMenuChoice() {
        this.updateKeys();
        int itemCount = menuItemCounts[this.menuId];
        if (this.clearKey.pressCount > 0) {
            this.clearKey.update();
        } else {
            // slideSpeed is the slide speed (±3), and slideOffset accumulates it until it reaches
            // the highlight height rowSpacing. Example: height 12 takes 4 frames per move. The
            // selection wraps at both ends.
            this.slideOffset += this.slideSpeed;
            if (this.slideOffset >= this.rowSpacing) {
                this.slideSpeed = 0;
                this.slideOffset = 0;
                --this.selectedRow;
                if (this.selectedRow < 0) {
                    this.selectedRow = itemCount - 1;
                }
                // Item code 3 is only offered when continueAvailable is nonzero, matching runMenu
                // case 3.
                if (3 == this.selectedRow + menuItemBase[this.menuId] && this.continueAvailable == 0) {
                    this.clearCommand(2);
                } else {
                    this.showCommand(2);
                }
            } else if (this.slideOffset <= -this.rowSpacing) {
                this.slideSpeed = 0;
                this.slideOffset = 0;
                ++this.selectedRow;
                if (this.selectedRow > itemCount - 1) {
                    this.selectedRow = 0;
                }
                if (3 == this.selectedRow + menuItemBase[this.menuId] && this.continueAvailable == 0) {
                    this.clearCommand(2);
                } else {
                    this.showCommand(2);
                }
            }
            if (this.slideSpeed == 0) {
                if (this.downPressed() || this.key8Pressed()) {
                    this.slideSpeed = -3;
                } else if (this.upPressed() || this.key2Pressed()) {
                    this.slideSpeed = 3;
                }
            }

            if ((this.firePressed() || this.keys[2]) && this.slideSpeed == 0) {
                this.clearCommand(2);
                return this.selectedRow + menuItemBase[this.menuId];
            }
        }
        return -1;
    }


    /**
     * Loads the 4 characterStats bytes of entry playerCharacters[slot] into powerRating,
     * accuracyRating, sandRating and focusRating. Index 0 uses slot 0, and any other index uses
     * slot 1. Index 1 is always written as well. Example: playerCharacters[0] 2 reads bytes 8..11.
     */
    private void loadCharacterStats(int whichPlayer) {
        int slot = whichPlayer;
        if (whichPlayer != 0) {
            slot = 1;
        }

        this.powerRating[slot] = this.powerRating[1] = this.characterStats[this.playerCharacters[slot] * 4];
        this.accuracyRating[slot] = this.accuracyRating[1] = this.characterStats[this.playerCharacters[slot] * 4 + 1];
        this.sandRating[slot] = this.sandRating[1] = this.characterStats[this.playerCharacters[slot] * 4 + 2];
        this.focusRating[slot] = this.focusRating[1] = this.characterStats[this.playerCharacters[slot] * 4 + 3];
    }


    /**
     * Switches to menu `mode`, resets the selection to row 0, sets visibleRows to the item count
     * capped at 9, and sets highlightSlot to half the largest odd number not above it. Example: 9
     * gives 4, 6 gives 2, 4 gives 1.
     */
    private void openMenu(int mode) {
        this.menuId = mode;
        this.selectedRow = menuItemCounts[this.menuId];
        if (this.selectedRow > 9) {
            this.selectedRow = 9;
        }

        this.visibleRows = this.selectedRow;
        if ((this.selectedRow & 1) == 0) {
            --this.selectedRow;
        }

        this.selectedRow /= 2;
        this.highlightSlot = this.selectedRow;
        this.selectedRow = 0;
    }


    /**
     * Runs the menu until an item ends it, one frame per pass. Its return leaves the next state in
     * gameState/subState/playPhase.
     */
    private void runMenu() {
        unusedColor = 4210752;
        boolean done = false;
        this.openMenu(this.menuId);
        this.releaseKeys();
        this.rowSpacing = this.menuBarHighlightImage.getHeight();
        this.continueAvailable = 0;
        // saveData[0] 95 marks a round in progress. Only then is item 3 usable, and new games
        // ask before replacing it.
        if (this.saveData[0] == 95) {
            this.continueAvailable = 1;
        }

        while (!done) {
            long startTime = System.currentTimeMillis();
            switch (this.pollMenuChoice()) {
                case 0:
                    this.matchPlay = 0;
                    this.playerCount = 1;

                    // Answering 0 keeps the round and goes back with gameState 3.
                    if (this.saveData[0] == 95 && showDialog(this.getText(26), this.getText(27), true, this.getText(38), this.getText(39), 0) == 0) {
                        this.gameState = 3;
                        this.subState = 0;
                        return; // Cancelled by the player
                    }

                    this.waitMessageFrame = 1;
                    this.repaint();
                    this.serviceRepaints();
                    this.playerCharacters[1] = 0;
                    this.playerCharacters[0] = 0;
                    this.courseIndex = 0;
                    this.loadCharacterStats(0);
                    this.loadCharacterImage(0);
                    this.currentHole = -1;
                    this.nextHole(0);
                    // A new game clears the first hole of both record rows (60 and 78) that
                    // buildScorecard reads.
                    this.saveData[60] = 0;
                    this.saveData[78] = 0;
                    this.saveRound();
                    return;
                case 1:
                    this.matchPlay = 0;
                    this.returnMenu = 2;
                    this.openMenu(2);
                    this.resetKeys();
                    this.showCommand(3);
                    this.showCommand(2);
                    break;
                case 2:
                    this.matchPlay = 1;
                    this.returnMenu = 3;
                    this.openMenu(3);
                    this.resetKeys();
                    this.showCommand(3);
                    this.showCommand(2);
                    break;
                case 3:
                    if (this.continueAvailable > 0) {
                        this.loadRound();
                        done = true;
                    }
                    break;
                case 4:
                    this.openMenu(4);
                    this.resetKeys();
                    this.showCommand(3);
                    this.showCommand(2);
                    break;
                case 5:
                case 23:
                    this.openMenu(5);
                    this.resetKeys();
                    this.showCommand(3);
                    this.showCommand(2);
                    break;
                case 6:
                    showDialog("", "\n\n" + this.getText(6), true, null, null, 3);
                    this.showHelpText(null, 3);
                    this.releaseDialogText();
                    this.subState = 0;
                    this.gameState = 3;
                    done = true;
                    break;
                case 7:
                    if (moreGamesMode == 2) {
                        try {
                            if (showDialog("", this.getText(82), true, this.getText(38), this.getText(39), 0) == 1) {
                                new Thread(
                                        new Runnable() {
                                            public final void run() {
                                                try {                                    
                                                    app.platformRequest(app.getAppProperty("MoreGames_WAP_URI"));
                                                } catch (Exception e) {
                                                }
                                            }
                                        }).start();     
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (moreGamesMode == 1) {
                        showDialog("", this.getText(67), true, this.getText(37), null, 0);
                    }

                    this.subState = 0;
                    this.gameState = 3;
                    done = true;
                    break;
                case 8:
                    return;
                case 9:
                    this.playerCount = 1;
                    if (this.saveData[0] == 95 && showDialog(this.getText(26), this.getText(27), true, this.getText(38), this.getText(39), 0) == 0) {
                        this.gameState = 3;
                        this.subState = 0;
                        return; // Cancelled by the player
                    }
                    this.gameState = 4;
                    this.subState = 0;
                    done = true;
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                    this.humanOpponent = 1;
                    if (this.menuId == 2 && this.selectedRow == 1 || this.menuId == 3 && this.selectedRow == 0) {
                        this.humanOpponent = 0;
                    }

                    this.playerCount = 2;
                    if (this.saveData[0] == 95 && showDialog(this.getText(26), this.getText(27), true, this.getText(38), this.getText(39), 0) == 0) {
                        this.gameState = 3;
                        this.subState = 0;
                        return; // Cancelled by the player
                    }
                    this.gameState = 4;
                    this.subState = 0;
                    done = true;
                    break;
                case 14:
                case 22:
                    this.showCommand(2);
                    this.loadRecord(0);
                    this.musicOn ^= 1;
                    if (this.musicOn == 1) {
                        this.playMusic((byte) 1);
                    }
                    // saveSettings follows every settings change in these cases.
                    this.saveSettings();
                    break;
                case 15:
                    this.showCommand(2);
                    this.loadRecord(0);
                    this.vibrationOn ^= 1;
                    if (this.vibrationOn == 1) {
                        Vibration.start(50, 5);
                    }
                    this.saveSettings();
                    break;
                case 16:
                    this.showCommand(2);
                    this.loadRecord(0);

                    // pickedLanguage cycles 0..4, and languageIndex always mirrors it.
                    ++this.pickedLanguage;
                    if (this.pickedLanguage >= 5) {
                        this.pickedLanguage = 0;
                    }

                    this.languageIndex = this.pickedLanguage;
                    this.saveSettings();
                    break;
                case 17:
                case 18:
                case 19:
                    this.showHelpText(null, this.selectedRow);
                    this.openMenu(5);
                    this.showCommand(2);
                    break;
                case 20:
                    this.releaseDialogText();
                    this.resetKeys();
                    this.releaseKeys();
                    this.gameState = 6;
                    this.subState = this.pausedSubState;
                    this.playPhase = this.pausedPhase;

                    if (this.playPhase == 3) {
                        this.subState = 0;
                    }

                    this.showCommand(this.pausedLeftSlot);
                    this.showCommand(this.pausedRightSlot);
                    done = true;
                    break;
                case 21:
                    if (!this.paused) {
                        this.gameState = 6;
                        this.subState = 0;
                        this.playPhase = 5;
                        this.scorecardReturnScreen = 8;
                        return;
                    }
                    break;
                case 24:
                    if (showDialog(this.getText(28), this.getText(29), true, this.getText(38), this.getText(39), 0) == 1) {
                        this.resetKeys();
                        this.gameState = 3;
                        this.subState = 0;
                        this.characterImage = null;
                        done = true;
                    }
                    if (this.gameState == 8) {
                        this.selectedRow = 0;
                        this.resetKeys();
                        this.showCommand(2);
                    }
                    break;
                case 25:
                case 26:
                case 27:
                    this.courseIndex = this.selectedRow;
                    this.openMenu(8);
                    this.showCommand(2);

                    if (this.holesPerRound == 18) {
                        this.selectedRow = 0;
                    } else if (this.holesPerRound == 9) {
                        this.selectedRow = 1;
                    } else if (this.holesPerRound == 4) {
                        this.selectedRow = 2;
                    }
                    break;
                case 28:
                case 29:
                case 30:

                    switch (this.selectedRow) {
                        case 1:
                            this.holesPerRound = 9;
                            break;
                        case 2:
                            this.holesPerRound = 4;
                            break;
                        default:
                            this.holesPerRound = 18;
                    }
                    this.saveSettings();
                    this.waitMessageFrame = 1;
                    this.repaint();
                    this.serviceRepaints();
                    this.loadCharacterImage(0);
                    this.currentHole = -1;
                    this.nextHole(0);
                    this.saveData[60] = 0;
                    this.saveData[78] = 0;
                    this.saveRound();
                    return;
            }

            // Saindo do loop
            if (this.keys[4]) {
                done = true;
            }

            // Voltar ao menu anterior
            if (this.keys[3]) {
                if (this.menuId == 7) {
                    this.gameState = 4;
                    this.subState = 0;
                    done = true;
                } else if (this.menuId == 5 && this.gameState == 8) {
                    this.menuId = 6;
                    this.openMenu(6);
                    this.resetKeys();
                    this.showCommand(2);
                } else if (this.menuId == 8) {
                    this.openMenu(7);
                    this.showCommand(3);
                } else {
                    this.openMenu(0);
                    this.resetKeys();
                    this.showCommand(4);
                    this.showCommand(2);
                }
            }

            this.repaint();
            this.serviceRepaints();
            this.sleep((int) (this.frameTime - (System.currentTimeMillis() - startTime)));
            ++this.tickCount;
        }
    }


	private int showHelpText(String dialogTitle, int helpEntry) {
		StringBuffer buffer;
		buffer = new StringBuffer();
		try {
			buffer.append(new String(
					(readTextResource((new StringBuffer()).append("LangHelps_")
							.append(languageCodes[pickedLanguage]).append(".txt")
							.toString(), charset, helpEntry))));
		} catch (IOException e) {
			buffer.append("err");
		}
		if (helpEntry == 3) {
			int versionPos = buffer.toString().indexOf("1.0.0");
			// Replaces the string ...
			if (versionPos >= 0) {
				buffer.delete(versionPos, versionPos + "1.0.0".length());
				buffer.insert(
						versionPos,
						app.getAppProperty("MIDlet-Version"));
			}
		}
		return showDialog(dialogTitle, buffer.toString(), false, getText(37), null, 0);
	}


	/**
	 * Wrap the string with line breaks based on the width.
	 * 
	 * @param str
	 *            String for converting according to line breaks
	 * @param width
	 *            the determining width of the string
	 * @return wrapped text string
	 */
	private String wrapText(String str, int width) {
		char[] buf;

		str.getChars(0, str.length(), 
				buf = new char[str.length() + 30], 30);

		int bufEnd = buf.length;
		int tokenPos = 30;

		int rowPos = 30;
		int copyIdx = 0;
		while (tokenPos < bufEnd) {
			if (buf[tokenPos] == 0) {
				break;
			}
			if (buf[tokenPos] == '\n') { // Line break found
				buf[copyIdx++] = buf[tokenPos++];
				rowPos = tokenPos;
				continue; // Next char
			}

			int scanPos;
			// Skip the gap before the next word
			for (scanPos = tokenPos; scanPos < bufEnd && buf[scanPos] == ' '; scanPos++) {
			}
			if (scanPos >= bufEnd) {
				break;
			}
			// If the rest of the row was the gap, continue from the line break
			if (buf[scanPos] == '\n') {
				tokenPos = scanPos;
				continue;
			}

			// Find the end of the word: blank space or row break.
			int wordStart = scanPos;
			while (scanPos < bufEnd && buf[scanPos] != ' ' && buf[scanPos] != '\n') {
				scanPos++;
			}

			// Check if the word length is smaller than the row length
			if (font.charsWidth(buf, wordStart, scanPos - wordStart) < width) {
				if (font.charsWidth(buf, rowPos, scanPos - rowPos) < width) {
					// The word still fits on the row, copy it.
					while (tokenPos < scanPos) {
						buf[copyIdx++] = buf[tokenPos++];
					}
					continue;
				} else {
					// Add a line break and remove the gaps
					// from the beginning of the new line
					buf[copyIdx++] = '\n';
					while (buf[tokenPos] == ' ') {
						tokenPos++;
					}
					rowPos = tokenPos;
					continue;
				}
			}

			// The word is wider than a row: copy as much as fits.
			while (font.charsWidth(buf, rowPos, tokenPos - rowPos + 1) < width) {
				buf[copyIdx++] = buf[tokenPos++];
			}

			buf[copyIdx++] = '\n';

			rowPos = tokenPos;
		}

		return new String(buf, 0, copyIdx);
	}


	/* Pop-up text canvas. */

	private int showDialog(String title, String body, boolean unusedFlag,
			String acceptLabel, String declineLabel, int autoCloseFrames) {

		/* Remember old state */
		int saveScreen = gameState;
		int savedUnusedColor = unusedColor;
		int saveDelay = frameTime;

		/* Force short latency and replace the registered commands. */
		frameTime = 100;
		savedLeftSlot = leftCommandSlot;
		savedRightSlot = rightCommandSlot;
		tickCount = 0;
		resetKeys();

		/* Fit the text area on the screen in whole lines. */
		textBoxHeight = (lineHeight * 13);
		while (textBoxHeight > 284) {
			textBoxHeight -= lineHeight;
		}

		String wrapped = wrapText(body, 176);

		boolean done = false;
		if (acceptLabel != null && declineLabel != null) {
			showCommand(0);
			showCommand(1);
		} else if (acceptLabel != null) {
			showCommand(3);
		}

		// Count the lines
		int lineTotal = 0;
		int i = 0;
		for (; i < wrapped.length() && wrapped.charAt(i) != '\0'; i++) {
			if (wrapped.charAt(i) == '\n') {
				lineTotal++;
			}
		}

		int endsWithBreak = 1;
		if (wrapped.charAt(i - 1) != '\n') {
			lineTotal++;
			endsWithBreak = 0;
		}

		lineCount = lineTotal;

		dialogScroll = 0;
		dialogResult = 0;
		maxScroll = ((lineHeight) * lineTotal) - (textBoxHeight);
		if (maxScroll < 0) {
			maxScroll = 0;
		}

		lineOffsets = new int[lineTotal + 1];
		lineOffsets[0] = 0;

		if (endsWithBreak == 0) {
			lineOffsets[lineTotal] = wrapped.length();
		}

		// Store the positions of the line breaks
		int lineIdx = 1;
		for (int charIndex = 0; charIndex < i; charIndex++) {
			if (wrapped.charAt(charIndex) == '\n')
				lineOffsets[lineIdx++] = charIndex;
		}
		bodyText = wrapped;

		gameState = 7;

		while (!finished && !done) {
			long frameStart = System.currentTimeMillis();

			updateKeys();

			// A single command closes the dialog directly.
			if (fireKey.pressCount != 0
					&& acceptLabel != null && declineLabel == null) {
				dialogResult = 0;
				break;
			}
			if (keys[3]) {
				dialogResult = 0;
				resetKeys();
				done = true;
			}

			// Scroll up
			if (upKey.pressed
					|| key2.pressed) {
				upKey.reset();
				key2.reset();
				dialogScroll = dialogScroll - (lineHeight);
				if (dialogScroll < 0) {
					dialogScroll = 0;
				}
			}
			// Scroll down
			if (downKey.pressed || key8.pressed) {
				downKey.reset();
				key8.reset();
				dialogScroll = dialogScroll + (lineHeight);
				if (dialogScroll > maxScroll) {
					dialogScroll = maxScroll;
				}
			}

			// Back
			if (keys[1]) {
				resetKeys();
				dialogResult = 0;
				done = true;
			}
			// <code>OK/Accept/Yes</code> selected.
			if (keys[0] || firePressed()) {
				resetKeys();
				dialogResult = 1;
				done = true;
			}

			repaint();
			serviceRepaints();
			sleep((int) (frameTime - (System.currentTimeMillis() - frameStart)));
			tickCount++;
			// With no commands the dialog closes by itself after autoCloseFrames frames.
			if (acceptLabel == null && declineLabel == null && tickCount >= autoCloseFrames)
				done = true;
		}

		resetKeys();
		showCommand(savedLeftSlot);
		showCommand(savedRightSlot);
		frameTime = saveDelay;
		gameState = saveScreen;
		unusedColor = savedUnusedColor;
		initialized = true;
		return dialogResult;
	}


	private void updateSwingPose(int meterValue) {
		if (!showSwing) {
			return;
		}

		int[] poseLimits = { 106, 82, 58, 34, 8, 0, 0 };

		for (int i = 0; i < 4; i++) {
			// Only meterValue from 9 to 106 picks a pose, e.g. 70 lies in (58, 82] and gives pose 1;
			// other values keep the current pose.
			if ((meterValue <= poseLimits[i]) && (meterValue > poseLimits[(i + 1)])
					&& (swingFrame != i)) {
				swingFrame = i;
				swingPose = swingFrame;
			}
		}
	}


	private void loadCharacterImage(int forPlayer) {
		int 
		characterNo = playerCharacters[forPlayer];

		// The old image is dropped and collected before loading, so two images are never held at
		// once. Values outside 0 to 3 leave it null.
		characterImage = null;
		System.gc();

		try {

			if (characterNo == 0) {
				characterImage = Image.createImage("/art/ganim1.png");
			}
			if (characterNo == 1) {
				characterImage = Image.createImage("/art/ganim2.png");
			}
			if (characterNo == 2) {
				characterImage = Image.createImage("/art/ganim3.png");
			}
			if (characterNo == 3) {
				characterImage = Image.createImage("/art/ganim4.png");
			}
		} catch (Throwable e) {
			System.out.println(" read failed " + e.toString());
		}
	}


	// -- Methods

	/* Draw background. */

	private void drawBackground(Graphics g) {

		paintBox(g, 0, 1, 0, 0, 200, 320);

		if (sprites[5] != null) {
			g.drawImage(sprites[5], 0, 0, 20);
		}
	}


	/* Draw a number followed by suffix glyphs on the screen. */

	private void drawNumber(Graphics g, int number, int suffixKind, int x, int y) {

		int glyphIndexes[] = new int[10];
		int digitValue, glyphCount = 0;

		// Numero-grafiikan sijainnit (x, width)
		int glyphOffsets[] = { 2, 6, 8, 6, 14, 6, 20, 6, 26, 6, 32, 6, 38,
				5, 44, 7, 52, 6, 58, 6, 64, 9, 74, 6, 80, 6, 86, 6, 92, 4, 96,
				8, 104, 3, 108, 4, 114, 3, 118, 10, 128, 6 };

		if (y < 0 || y >= 314) {
			return;
		}

		if (number < 1000) {
			// Irrotetaan luku
			if ((digitValue = number / 100) > 0) {
				glyphIndexes[glyphCount++] = digitValue;
			}

			if (((digitValue = number % 100) >= 10) || (glyphCount != 0)) {
				if (((digitValue = digitValue / 10) == 0 && glyphCount > 0) || (digitValue > 0)) {
					glyphIndexes[glyphCount++] = digitValue;
				}

				digitValue = number % 10;
			}

			glyphIndexes[glyphCount++] = digitValue; // single digit
		}
		// Adds the suffix
		switch (suffixKind) {
		case 1:
			glyphIndexes[glyphCount++] = 10;
			glyphIndexes[glyphCount++] = 11;
			glyphIndexes[glyphCount++] = 12;
			break;
		case 2:
			glyphIndexes[glyphCount++] = 13;
			glyphIndexes[glyphCount++] = 14;
			break;
		case 3:
			glyphIndexes[glyphCount++] = 3;
			glyphIndexes[glyphCount++] = 15;
			break;
		case 5:
			glyphIndexes[glyphCount++] = 11;
			glyphIndexes[glyphCount++] = 15;
			break;
		case 8:
			glyphIndexes[glyphCount++] = 19;
			break;
		case 10:
			glyphIndexes[glyphCount++] = 13;
			break;
		case 4:
			glyphIndexes[glyphCount++] = 16;
			break;
		case 6:
			glyphIndexes[glyphCount++] = 17;
			glyphIndexes[glyphCount++] = 15;
			break;
		case 7:
			glyphIndexes[glyphCount++] = 18;
			glyphIndexes[glyphCount++] = 15;
			break;
		case 9:
			glyphIndexes[glyphCount++] = 20;
			break;
		default:
			break;
		}

		// Draws
		int currentGlyph;
		g.setClip(x, y, 1, 10);
		g.drawImage(sprites[4], x, y, 20);
		x++;
		if (glyphCount == 0) {
			g.setClip(0, 0, 200, 320);
			return;
		}

		for (int i = 0; i < glyphCount; i++) {
			currentGlyph = glyphIndexes[i];
			int glyphX = glyphOffsets[(currentGlyph << 1)];
			int width = glyphOffsets[(currentGlyph << 1) + 1];
			g.setClip(x, y, width, 10);
			g.drawImage(sprites[4], x - glyphX, y, 20);
			x = x + width;
		}

		g.setClip(0, 0, 200, 320);
	}


	/* Draw the putting figure. */

	private void drawPuttingFigure(Graphics g) {

		Image img = null;
		int puttCharacter = playerCharacters[(activeIndex)];
		StringBuffer stringBuffer;
		(stringBuffer = new StringBuffer()).setLength(0);
		stringBuffer.append("/art/puttan");
		stringBuffer.append(String.valueOf(puttCharacter + 1));
		stringBuffer.append(".png");
		try {
			img = Image.createImage(stringBuffer.toString());
		} catch (IOException e) {
		}

		if (puttFigureFrame < 8) {
			g.setClip(puttFigureX, puttFigureY, 14, 14);
			g.drawImage(img, puttFigureX, puttFigureY - puttFigureFrame * 14, 20);
			g.setClip(0, 0, 200, 320);
		}
	}


    // Decodes the loaded hole data into per-row slot lists and run-length rows.
    private void decodeHole(int levelNo) {
        String holePath = resourcePath("eholes", (short) 5);
        try {
            loadHole(holePath, currentHole);
        } catch (Exception e) {}
        flags = 0;
        int pos = 0;
        byte[] data = this.holeData;
        pos++;
        byte header = data[0];
        pos++;
        int spare = 0;
        if ((header & 0x80) == 128) {
            flags = 9;
        }
        pos++;
        courseBlocks = data[2];
        pos++;
        teeX = data[3];
        pos++;
        teeY = (short) (data[4] - 10);
        // teeY becomes an absolute row. With courseBlocks 2 and data[4] 15, it is 32 + 5 = 37.
        teeY = (short) ((courseBlocks - 1) * 32 + teeY);
        // Each unit of courseBlocks adds 32 rows; every per-row buffer below is sized from this
        // value.
        courseRows = 32 * courseBlocks;
        int shapeRows = 0;
        byte[] teeShape = {3, 3, 2, 5, 1, 7, 0, 9, 0, 9, 0, 9, 1, 7, 2, 5, 3, 3};
        fairwayCenters = null;
        this.bandSpans = null;
        fairwaySpans = null;
        fairwayCenters = new byte[courseRows];
        this.bandSpans = new byte[2 * courseRows];
        fairwaySpans = new byte[2 * courseRows];
        runTableSize = runRowSize * courseRows;
        terrainRuns = null;
        terrainRuns = new int[runTableSize];
        int slotCount;
        // Each row holds up to 10 slots of (value, start, length).
        byte[] slotBuf = new byte[slotCount = 30 * courseRows];
        int cursor = 0;
        byte[] rowBuf = new byte[200];
        for (int k = 0; k < courseRows; k++) {
            fairwayCenters[k] = 64;
        }
        for (int k = 0; k < runTableSize; k++) {
            terrainRuns[k] = -1;
        }
        for (int k = 0; k < slotCount; k++) {
            slotBuf[k] = -1;
        }
        for (int k = 0; k < 2 * courseRows; k++) {
            this.bandSpans[k] = 0;
            fairwaySpans[k] = 0;
        }
        for (int k = 0; k < 66; k++) {
            greenShape[k] = 0;
        }
        int greenIndex = 3;
        byte opcode = 0;
        byte inGroup = 0;
        while (true) {
            if (inGroup == 0) {
                opcode = this.holeData[pos++];
                inGroup++;
            }
            byte kind;
            if ((kind = this.holeData[pos++]) == -3) {
                if (opcode == 5) {
                    courseHoleX = holeX = this.holeData[pos++];
                    courseHoleY = holeY = this.holeData[pos++];
                    courseHoleY = holeY = (short) (this.holeData[pos++] * 32 + holeY);
                    for (int layer = 0; layer < 4; layer++) {
                        objectCounts[layer] = this.holeData[pos++];
                    }
                    for (int layer = 0; layer < 4; layer++) {
                        short spanLen = objectCounts[layer];
                        for (int entry = 0; entry < spanLen; entry++) {
                            objectXs[layer][entry] = this.holeData[pos++];
                            byte lo = this.holeData[pos++];
                            byte hi = this.holeData[pos++];
                            objectYs[layer][entry] = (short) (hi * 32 + lo);
                        }
                    }
                    for (int layer = 0; layer < 4; layer++) {
                        int width = 16;
                        if (layer == 0) {
                            width = 9;
                        } else if (layer == 3) {
                            width = 22;
                        }
                        for (int j = 0; j < objectCounts[layer]; j++) {
                            short spanLen = objectXs[layer][j];
                            short center;
                            // The span is centered on the collision value. When it runs past
                            // column 0 or courseRows - 1 it is clipped, and cnt becomes hi - lo
                            // rather than width.
                            int lo = (center = objectYs[layer][j]) - width / 2;
                            int hi = center + width / 2;
                            int cnt;
                            if (lo >= 0 && hi < courseRows) {
                                cnt = width;
                            } else {
                                if (lo < 0) {
                                    lo = 0;
                                }
                                if (hi > courseRows - 1) {
                                    hi = courseRows - 1;
                                }
                                cnt = hi - lo;
                            }
                            int startRow = lo;
                            if (cnt != 0) {
                                int cellValue = layer * 20 + 20;
                                int objectLeft = spanLen - width / 2;
                                int off = 30 * startRow;
                                for (int t = 0; t < cnt; t++) {
                                    int slot;
                                    for (slot = 0; slot < 30 && slotBuf[off + slot] >= 0; slot += 3) {}
                                    slotBuf[off + slot] = (byte) cellValue;
                                    slotBuf[off + slot + 1] = (byte) objectLeft;
                                    slotBuf[off + slot + 2] = (byte) width;
                                    off += 30;
                                    cellValue++;
                                }
                            }
                        }
                    }
                    int teeLeft = teeX - 4;
                    int teeSlot = 30 * (teeY - 4);
                    int pi = 0;
                    int step = 0;
                    // Writes a 9-row shape of value 7 from (teeX - 4, teeY - 4). Each pattern
                    // pair is (offset, length), and the widest rows are 9 cells.
                    while (step < 9) {
                        int slot;
                        for (slot = 0; slot < 30 && slotBuf[teeSlot + slot] >= 0; slot += 3) {}
                        slotBuf[teeSlot + slot] = 7;
                        slotBuf[teeSlot + slot + 1] = (byte) (teeShape[pi] + teeLeft);
                        slotBuf[teeSlot + slot + 2] = teeShape[pi + 1];
                        teeSlot += 30;
                        step++;
                        pi += 2;
                    }
                    int slotOffset = 0;
                    int spanOffset = 0;
                    int runOffset = 0;
                    int mapRow = 0;
                    while (mapRow < courseRows) {
                        int runEntry = 0;
                        for (int t = 0; t < 200; t++) {
                            rowBuf[t] = 0;
                        }
                        for (int t = 0; t < 30 && slotBuf[slotOffset + t] >= 0; t += 3) {
                            byte v = slotBuf[slotOffset + t];
                            byte start = slotBuf[slotOffset + t + 1];
                            byte len = slotBuf[slotOffset + t + 2];
                            for (int u = 0; u < len; u++) {
                                rowBuf[start + u] = v;
                            }
                        }
                        int x = 0;
                        int cellIndex = 0;
                        // Run-length encode the row as (value, length) pairs.
                        while (cellIndex < 200) {
                            int run = 1;
                            byte v = rowBuf[cellIndex++];
                            if (cellIndex == 200) {
                                run = 1;
                            } else {
                                while (cellIndex < 200 && rowBuf[cellIndex] == v) {
                                    cellIndex++;
                                    run++;
                                }
                            }
                            terrainRuns[runOffset + runEntry] = v;
                            terrainRuns[runOffset + runEntry + 1] = (byte) run;
                            runEntry += 2;
                            // For a value-2 run, fairwaySpans keeps its start and length, and
                            // fairwayCenters keeps its center. A run at x 80 of length 10 stores
                            // 85.
                            if (v == 2) {
                                fairwaySpans[spanOffset] = (byte) x;
                                fairwaySpans[spanOffset + 1] = (byte) run;
                                fairwayCenters[mapRow] = (byte) (x + run / 2);
                            }
                            // greenShape[1] is the first row with a value-3 run. From index 3 on,
                            // every value-3 run adds a (start, end) pair.
                            if (v == 3) {
                                if (greenIndex == 3) {
                                    greenShape[1] = mapRow;
                                }
                                greenShape[greenIndex++] = x;
                                greenShape[greenIndex++] = x + run;
                            }
                            x += run;
                        }
                        mapRow++;
                        spanOffset += 2;
                        runOffset += runRowSize;
                        slotOffset += 30;
                    }
                    int lo = 200;
                    int hi = 0;
                    int count = 0;
                    int ci = 3;
                    // A zero start ends the pair list, which is why greenShape is zeroed before
                    // decoding.
                    while (greenShape[ci] != 0) {
                        if (lo > greenShape[ci]) {
                            lo = greenShape[ci];
                        }
                        if (hi < greenShape[ci + 1]) {
                            hi = greenShape[ci + 1];
                        }
                        ci += 2;
                        count++;
                    }
                    int mid = (lo + hi) / 2;
                    greenShape[0] = (byte) mid;
                    greenShape[2] = (byte) count;
                    for (int k = 3; greenShape[k] != 0; k += 2) {
                        greenShape[k] -= mid;
                        greenShape[k + 1] -= mid;
                    }
                    return;
                }
                inGroup = 0;
                continue;
            }
            byte count;
            int layer = (count = this.holeData[pos++]) * 100 + this.holeData[pos++];
            if (kind == 1 || kind == 3) {
                byte rowsHi;
                shapeRows = (rowsHi = this.holeData[pos++]) * 100 + this.holeData[pos++];
            }
            if (kind == 2) {
                int x = 0;
                int off = 0;
                byte nextStart = this.holeData[pos++];
                byte nextEnd = this.holeData[pos++];
                // courseRows / 8 segments read courseRows / 8 + 1 control pairs, and they always
                // begin at row 0.
                for (int t = 0; t < courseRows / 8; t++) {
                    byte prevStart = nextStart;
                    byte prevEnd = nextEnd;
                    nextStart = this.holeData[pos++];
                    nextEnd = this.holeData[pos++];
                    int startStep = (nextStart - prevStart << 8) / 8;
                    int endStep = (nextEnd - prevEnd << 8) / 8;
                    int endAcc = 0;
                    int startAcc = 0;
                    for (int u = 0; u < 8; u++) {
                        byte bandStart = (byte) (prevStart + (startAcc >> 8));
                        byte bandEnd = (byte) (prevEnd + (endAcc >> 8));
                        int slot;
                        for (slot = 0; slot < 30 && slotBuf[off + slot] >= 0; slot += 3) {}
                        slotBuf[off + slot] = opcode;
                        byte[] edge = this.bandSpans;
                        slotBuf[off + slot + 1] = bandStart;
                        // bandSpans keeps (start, width) for each row, two bytes per row.
                        edge[x] = bandStart;
                        byte[] edge2 = this.bandSpans;
                        byte bandWidth = (byte) (bandEnd - bandStart);
                        slotBuf[off + slot + 2] = bandWidth;
                        edge2[x + 1] = bandWidth;
                        x += 2;
                        off += 30;
                        startAcc += startStep;
                        endAcc += endStep;
                    }
                }
                continue;
            }
            if (kind == 1) {
                int x = 30 * layer;
                int spanStart = this.holeData[pos++];
                int spanWidth = this.holeData[pos++];
                int slot;
                for (slot = 0; slot < 30 && slotBuf[x + slot] >= 0; slot += 3) {}
                slotBuf[x + slot] = opcode;
                slotBuf[x + slot + 1] = (byte) spanStart;
                slotBuf[x + slot + 2] = (byte) spanWidth;
                int rowOffset = x + 30;
                for (int u = 1; u < shapeRows; u++) {
                    byte v;
                    int dl = (v = this.holeData[pos++]) & 7;
                    int dm = v >> 3 & 1;
                    int dn = v >> 4 & 7;
                    int signBit;
                    int shiftedWidth;
                    if ((signBit = v >> 7 & 1) == 1) {
                        spanStart -= dn;
                        shiftedWidth = spanWidth + dn;
                    } else {
                        spanStart += dn;
                        shiftedWidth = spanWidth - dn;
                    }
                    if (dm == 1) {
                        spanWidth = shiftedWidth - dl;
                    } else {
                        spanWidth = shiftedWidth + dl;
                    }
                    if (spanWidth < 0) {
                        spanWidth = 0;
                    }
                    int rowSlot;
                    for (rowSlot = 0; rowSlot < 30 && slotBuf[rowOffset + rowSlot] >= 0; rowSlot += 3) {}
                    slotBuf[rowOffset + rowSlot] = opcode;
                    slotBuf[rowOffset + rowSlot + 1] = (byte) spanStart;
                    slotBuf[rowOffset + rowSlot + 2] = (byte) spanWidth;
                    rowOffset += 30;
                }
                continue;
            }
            if (kind == 3) {
                int x = 30 * layer;
                int spanStart = this.holeData[pos++];
                int spanWidth = this.holeData[pos++];
                int slot;
                for (slot = 0; slot < 30 && slotBuf[x + slot] >= 0; slot += 3) {}
                slotBuf[x + slot] = opcode;
                slotBuf[x + slot + 1] = (byte) spanStart;
                slotBuf[x + slot + 2] = (byte) spanWidth;
                int rowOffset = x + 30;
                int lastStart = spanStart;
                int lastWidth = spanWidth;
                for (int u = 1; u < shapeRows; u += 2) {
                    byte v;
                    int dl = (v = this.holeData[pos++]) & 7;
                    int dm = v >> 3 & 1;
                    int dn = v >> 4 & 7;
                    int signBit;
                    int shiftedWidth;
                    if ((signBit = v >> 7 & 1) == 1) {
                        spanStart -= dn;
                        shiftedWidth = spanWidth + dn;
                    } else {
                        spanStart += dn;
                        shiftedWidth = spanWidth - dn;
                    }
                    if (dm == 1) {
                        spanWidth = shiftedWidth - dl;
                    } else {
                        spanWidth = shiftedWidth + dl;
                    }
                    if (spanWidth < 0) {
                        spanWidth = 0;
                    }
                    int rowSlot;
                    for (rowSlot = 0; rowSlot < 30 && slotBuf[rowOffset + rowSlot] >= 0; rowSlot += 3) {}
                    if (u == shapeRows - 1) {
                        slotBuf[rowOffset + rowSlot] = opcode;
                        slotBuf[rowOffset + rowSlot + 1] = (byte) spanStart;
                        slotBuf[rowOffset + rowSlot + 2] = (byte) spanWidth;
                        break;
                    }
                    // Insert an interpolated row between the previous and current points.
                    int midStart = (lastStart + spanStart) / 2;
                    int widthSum;
                    if (((widthSum = lastWidth + spanWidth) & 1) == 1) {
                        widthSum++;
                    }
                    int midWidth = widthSum / 2;
                    slotBuf[rowOffset + rowSlot] = opcode;
                    slotBuf[rowOffset + rowSlot + 1] = (byte) midStart;
                    slotBuf[rowOffset + rowSlot + 2] = (byte) midWidth;
                    int nextRowOffset = rowOffset + 30;
                    int nextRowSlot;
                    for (nextRowSlot = 0; nextRowSlot < 30 && slotBuf[nextRowOffset + nextRowSlot] >= 0; nextRowSlot += 3) {}
                    slotBuf[nextRowOffset + nextRowSlot] = opcode;
                    slotBuf[nextRowOffset + nextRowSlot + 1] = (byte) spanStart;
                    slotBuf[nextRowOffset + nextRowSlot + 2] = (byte) spanWidth;
                    rowOffset = nextRowOffset + 30;
                    lastStart = spanStart;
                    lastWidth = spanWidth;
                }
            }
        }
    }


    private void buildView(int mode) {
        if (mode == 3) {
            if (runTableSize < 320 * runRowSize) {
                runTableSize = 320 * runRowSize;
                terrainRuns = null;
                System.gc();
                terrainRuns = new int[runTableSize];
            }
            for (int k = 0; k < 320 * runRowSize; k++) {
                terrainRuns[k] = -1;
            }
            int k = 0;
            int r = 0;
            for (int c = 0; c < 320; c++) {
                int idx = r * runRowSize;
                terrainRuns[idx++] = 3;
                terrainRuns[idx++] = 60;
                terrainRuns[idx++] = 3;
                terrainRuns[idx] = 140;
                r++;
            }
            int holeCol = this.holeX;
            int holeRow;
            // Marks five rows around (holeX, holeY) with value 6. The marker is 3
            // cells wide on the outer rows and 5 wide on the middle three.
            int idx = ((holeRow = this.holeY) - 2) * runRowSize;
            terrainRuns[idx++] = 3;
            terrainRuns[idx++] = holeCol - 1;
            terrainRuns[idx++] = 6;
            terrainRuns[idx++] = 3;
            terrainRuns[idx++] = 3;
            terrainRuns[idx] = 200 - holeCol - 2;
            for (int j = 0; j < 3; j++) {
                int jdx = (holeRow - 1 + j) * runRowSize;
                terrainRuns[jdx++] = 3;
                terrainRuns[jdx++] = holeCol - 2;
                terrainRuns[jdx++] = 6;
                terrainRuns[jdx++] = 5;
                terrainRuns[jdx++] = 3;
                terrainRuns[jdx] = 200 - holeCol - 3;
            }
            int last = (holeRow + 2) * runRowSize;
            terrainRuns[last++] = 3;
            terrainRuns[last++] = holeCol - 1;
            terrainRuns[last++] = 6;
            terrainRuns[last++] = 3;
            terrainRuns[last++] = 3;
            terrainRuns[last] = 200 - holeCol - 2;
            for (int m = 0; m < 81; m++) {
                renderStrip(m, m * 4);
            }
            topStrip = 0;
            this.stripBaseRow = 0;
            viewTop = this.stripBaseRow;
            spareRows = 0;
            return;
        }
        zoomScale = 1;
        this.stripBaseRow = 0;
        stripCount = 80;
        topStrip = 0;
        spareRows = 0;
        // Longer holes begin scrolled to their last rows (the tee end). With courseBlocks 6,
        // stripBaseRow is 60, 81 steps are used, and viewTop is 64.
        if (courseBlocks > 4) {
            stripCount = 81;
            topStrip = 1;
            this.stripBaseRow = (courseBlocks - 4) * 32;
            this.stripBaseRow -= 4;
            topStrip = 1;
            spareRows = 4;
        }
        int offset = this.stripBaseRow;
        for (int i = 0; i < stripCount; i++) {
            renderStrip(i, offset);
            offset += 4;
        }
        viewTop = this.stripBaseRow + spareRows;
    }


    private void applyZoom(int mode, int newScale) {
        int prevScale = this.zoomScale;
        this.zoomScale = newScale;
        if (this.zoomScale == 2) {
            this.zoomScale = 1;
        }
        // Leaving a zoomed view shrinks each ball's offset from the hole by 8. A ball that would
        // land on the hole is moved one cell away, on the side it came from.
        if (prevScale > 1 && mode == 0) {
            for (int i = 0; i < playerCount; i++) {
                int dxs = holeX - ballXs[i];
                int dys = holeY - ballYs[i];
                ballXs[i] = courseHoleX - (holeX - ballXs[i]) / 8;
                ballYs[i] = courseHoleY - (holeY - ballYs[i]) / 8;
                if (ballXs[i] == courseHoleX && ballYs[i] == courseHoleY) {
                    if (dxs < 0) {
                        ballXs[i] = courseHoleX + 1;
                    } else {
                        ballXs[i] = courseHoleX - 1;
                    }
                    if (dys < 0) {
                        ballYs[i] = courseHoleY + 1;
                    } else {
                        ballYs[i] = courseHoleY - 1;
                    }
                }
            }
            holeX = courseHoleX;
            holeY = courseHoleY;
        }
        if (prevScale == 1) {
            // The active ball is kept within 14 cells of the hole on each axis.
            if (courseHoleY > ballYs[activeIndex] && courseHoleY - ballYs[activeIndex] > 14) {
                ballYs[activeIndex] = courseHoleY - 14;
            }
            if (courseHoleY < ballYs[activeIndex] && ballYs[activeIndex] - courseHoleY > 14) {
                ballYs[activeIndex] = courseHoleY + 14;
            }
            if (courseHoleX > ballXs[activeIndex] && courseHoleX - ballXs[activeIndex] > 14) {
                ballXs[activeIndex] = courseHoleX - 14;
            }
            if (courseHoleX < ballXs[activeIndex] && ballXs[activeIndex] - courseHoleX > 14) {
                ballXs[activeIndex] = courseHoleX + 14;
            }
            for (int i = 0; i < playerCount; i++) {
                int dx = courseHoleX - ballXs[i];
                int dy = courseHoleY - ballYs[i];
                int ax = dx;
                if (dx < 0) {
                    ax = -dx;
                }
                int ay = dy;
                if (dy < 0) {
                    ay = -dy;
                }
                // A ball in the 3x3 cells around the hole is pushed to the nearest diagonal
                // neighbor.
                if (ax <= 1 && ay <= 1) {
                    if (dx < 0) {
                        ballXs[i] = courseHoleX + 1;
                    } else {
                        ballXs[i] = courseHoleX - 1;
                    }
                    if (dy < 0) {
                        ballYs[i] = courseHoleY + 1;
                    } else {
                        ballYs[i] = courseHoleY - 1;
                    }
                }
            }
        }
        if (mode == 0) {
            int mid;
            if ((mid = (courseHoleY + ballYs[activeIndex]) / 2) < 0) {
                mid = -mid;
            }
            greenViewY = greenShape[1] - mid;
            greenViewY += 160 / this.zoomScale;
        }
        int px = courseHoleX * this.zoomScale;
        int py = courseHoleY * this.zoomScale;
        if (mode == 0) {
            // Centers the midpoint of the hole and the active ball at (100, 160). With scale 1,
            // hole x 40 and ball x 60 give zoomOriginX = 100 - 50 = 50.
            zoomOriginX = 100 - (px + ballXs[activeIndex] * this.zoomScale) / 2;
            zoomOriginY = 160 - (py + ballYs[activeIndex] * this.zoomScale) / 2;
        }
        holeX = zoomOriginX + px;
        holeY = zoomOriginY + py;
        for (int i = 0; i < playerCount; i++) {
            // Holed balls (lie 6) follow the hole's screen position.
            if (ballLies[i] == 6) {
                ballXs[i] = holeX;
                ballYs[i] = holeY;
            } else if (mode == 0) {
                ballXs[i] = zoomOriginX + ballXs[i] * this.zoomScale;
                ballYs[i] = zoomOriginY + ballYs[i] * this.zoomScale;
            }
            hopStartXs[i] = shadowXs[i] = ballXs[i];
            hopStartYs[i] = shadowYs[i] = ballYs[i];
        }
        if (mode == 0) {
            greenViewX = greenShape[0] - (courseHoleX - holeX);
        }
        // Has to run after holeX and holeY are set, because the value-6 marker is
        // placed from them.
        buildView(3);
        travelX = 0;
        travelY = 0;
    }


    private String getText(int i) {
        if (i == -1) {
            return "";
        }
        return localizedStrings[languageIndex][i];
    }

    /**
     * Leaves the menu loop for the main menu (after About) or for play (Resume): the text of the
     * last dialog is only needed while it is shown, so it is released here.
     */
    private void releaseDialogText() {
        bodyText = null;
        lineOffsets = null;
        System.gc();
    }

}
