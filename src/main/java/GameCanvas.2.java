import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    private boolean[] keyStates = new boolean[11];
    public boolean[] keys = new boolean[11];
    private Command okCommand = null;
    private Command backCommand = null;
    private int leftHint = -1;
    private int backIndex = -1;
    private int menuColumns = 3;
    private int menuRows = 4;

    private int stepIndex;
    private int subStep;
    public int[] barColors;
    public byte[] barValues;
    public short[] arcValues;
    public int[] tileX;
    public int[] tileY;
    public int[] tileWidths;
    public int[] angleTable;
    private byte[] levelTypes;
    private boolean levelLoaded;
    private boolean gameOver;
    private Image[] iconImages;
    private int groupIndex;
    private int groupMark;
    private int spinFrame;
    private boolean inputLocked;
    private int cursorRow;
    private int cursorCol;
    private int frameCounter2;
    private int offsetY;
    private Button loader;
    private Button downButton;
    private Button ballSprite;
    private Button holeSprite;
    private Button flagSprite;
    private Button ballHitSprite;
    private Button puttSprite;
    private Button cupSprite;
    private Button courseSprite;
    private Button hudSprite;
    private Button arrowSprite;
    private Button rightButton;
    private Button menuSprite;

    private boolean firstRun;
    private boolean firstDraw;
    private int musicOn;
    private int helpShown;
    private boolean needsRedraw;

    private int levelCount;
    private int level;
    private int levelStep;
    private int holeIndex;
    private int scrollPos;
    private int[] gridCells;
    private int stepCount;
    private int turnCount;
    private int clubIndex;
    private int powerLevel;
    private int activeCount;
    private int activeIndex;
    private int keyDelay;
    private int bestScore;
    private int flagD2;
    private int[] drawX;
    private int[] drawY;
    private int[] ballXs;
    private int[] ballYs;
    private int[] cupXs;
    private int[] cupYs;
    private int[] cardOwnerCost;
    private int[] bestPerHole;
    private int[] spinA;
    private int[] rankList;
    private int[] cardSlot;
    private int[] spinD;
    private int[] cardKind;
    private int[] cardType;
    private int[] bumperHits;
    private int[] cardCount;
    private int margin;
    private Image[] frameImages;
    private Graphics[] frameGraphics;
    private Image[] cardImages;
    private Graphics[] textGraphics;
    private int viewX;
    private int viewY;
    private int targetX;
    private int targetY;
    private int velocityX;
    private int velocityY;
    private int ballX;
    private int ballY;
    private int aimAngle;
    private int shotPower;
    private int shotCount;
    private int strokeCount;
    private int totalScore;
    private int parValue;
    private int windSpeed;
    private int windDirection;
    private int animFrame;
    private int animTimer;
    private int messageTimer;
    private int playerCount;
    private int maxPower;
    private int lives;
    private boolean hasSaved;
    private int activeSlot;
    private int bounceCount;
    private int moveSpeed;
    private int loadCount;
    private int pathX;
    private int ballsLeft;
    private int pathY;
    private int pathLength;
    private boolean flag;
    private int currentLevel;
    private int boardState;
    private boolean waiting;
    private short flags;
    private int mapHeight;
    private short[] spanLengths;
    private short[][] mapLayers;
    private short[][] collisionLayers;
    private int mapCols;
    private int frameSteps;
    private Image[] digitImages;
    private int digitCount;
    private int labelIndex;
    private int labelX;
    private int labelY;
    private int labelWidth;
    private byte[] mapBytes;
    private byte[] recordBuffer;
    public short difficulty;
    public short languageIndex;
    private byte[] backupBuffer;
    public boolean saveErrorShown;
    private boolean finished;
    public static String[] soundNames;
    public static byte currentSound;
    public int playingSound;
    public boolean loopSound;
    private String[] levelNames;
    private int lateralLimit;
    private int pulseStep;
    private int busyTimer;
    private int idleTimer;
    private int blinkTimer;
    private int selectedRow;
    public int musicTrack;

    private Command cmdOk;
    private Command cmdBack;
    private Command cmdExit;
    private Command cmdPlay;
    private Command cmdExit2;
    private Command cmdOk2;
    private Command cmdCancel;
    private Command cmdMenu;
    private Command cmdRetry;
    private Command cmdSound;
    private Command cmdMenu2;

    private boolean isMuted;
    private int barMax;
    private int barTarget;
    private int barMin;
    private int barClamp;
    private byte charset;
    private int[] colOffsets;

    public App app;
    public Object syncLock;
    private int screenId;
    private int subScreen;
    private int ballZ;

    public static String[] languageCodes = {"en", "fr", "it", "de", "es"};
    private boolean initialized;
    private int frameTime;
    private long lastTime;
    /**
     * Proportional face, plain style, small size.
     */
    private Font font = Font.getFont(64, 0, 8);
    private boolean initialized2;
    private Display display;

    /**
     * Stops without closing, so playMusic with the same track can start the kept player again.
     */
    public static final void stopMusic() {
        if(currentPlayer != null) {
            try{ currentPlayer.stop();} catch(Exception e) {}
        }
    }

    public final void markFinished() {
        finished = true;
        notifyAllWaiters();
    }

    public final void notifyReady() {
        // gameOver is cleared only while no level is loaded. Either way the run loop is woken.
        if (!levelLoaded) {
            gameOver = false;
        }

        synchronized(syncLock) {
            syncLock.notifyAll();
        }
    }

    public final void resetState() {
        // Wakes the run loop first, so a thread parked in the untimed wait sees the reset.
        synchronized(syncLock) {
            syncLock.notifyAll();
        }

        frameTime = 60;
        activeCount = 1;
        activeIndex = 0;
        bestScore = 0;
        flagD2 = 0;
        bumperHits[0] = bumperHits[1] = 0;
        stepIndex = 0;
        busyTimer = 0;

        // A pending gameOver is consumed here and leaves levelLoaded as it is. Otherwise
        // levelLoaded is cleared, which puts run() into its timed frame loop instead of the
        // untimed wait.
        if (gameOver) {
            gameOver = false;
        } else {
            levelLoaded = false;
        }

        // Zeroing the first byte before loading lets it act as a found marker. If it is still 0
        // after loadRecord(1), the record is treated as missing and rebuilt with defaults.
        recordBuffer[0] = 0;
        loadRecord(1);
        if (recordBuffer[0] == 0) {
            for (int i = 0; i < 150; i++) {
                recordBuffer[i] = 0;
            }
            // Default slots: 140 music on, 143 help shown, 142 the chosen language, 141 the level
            // count of 18. packHeader runs only after all four are set.
            recordBuffer[140] = 1;
            musicOn = 1;
            recordBuffer[143] = 1;
            helpShown = 1;
            recordBuffer[142] = (byte) difficulty;
            recordBuffer[141] = 18;
            levelCount = 18;
            packHeader();
        }
        charset = 0;

        for (int i = 0; i < 2; i++) {
            frameImages[i] = Image.createImage(3 - i, 3 - i);
            frameGraphics[i] = frameImages[i].getGraphics();
            paintBox(
                frameGraphics[i],
                3158064,
                1,
                0,
                0,
                3 - i,
                3 - i
            );
        }

        for (int i = 0; i < 4; i++) {
            cardImages[i] = Image.createImage(2 + i, 2 + i);
            textGraphics[i] = cardImages[i].getGraphics();
            textGraphics[i].setColor(16777215);
            if (i == 0) {
                textGraphics[i].fillRect(0, 0, 2 + i, 2 + i);
            } else {
                textGraphics[i].fillRect(1, 0, i, 1);
                textGraphics[i].fillRect(0, 1, 2 + i, i);
                textGraphics[i].fillRect(1, 2 + i, i, 1);
            }
        }

        resetKeys();
        screenId = 0;
        subScreen = 0;
        ballZ = 0;
        // Clears both key arrays after resetKeys had set every keyStates entry to true, so nothing
        // is pending once the reset returns.
        for (int i = 0; i < 11; i++) {
            keyStates[i] = false;
            keys[i] = false;
        }

        initialized = true;
        inputLocked = true;
    }

    private void initArrays() {
        stepIndex = 0;
        groupIndex = 0;
        flags = 0;
        mapLayers = new short[4][];
        collisionLayers = new short[4][];
        for (int i = 0; i < 4; i++) {
            mapLayers[i] = new short[40];
            collisionLayers[i] = new short[40];
        }

        gridCells = new int[324];
        barMax = 78;
        barTarget = 102;
        barMin = 18;
        barClamp = 110;
    }

    public final void keyReleased(int keyCode) {
        if (needsRedraw) return;

        int action = 0;
        action = getGameAction(keyCode);
        dispatchKey(keyCode, action, false);
    }

    public final void keyPressed(int keyCode) {
        // Key code -10 is ignored outright, before any screen handling.
        if (keyCode == -10) {
            return;
        }

        // Screen 100 is the language list. It takes keys even while needsRedraw is set, and the
        // selection wraps at both ends of languageCodes (0 to 4).
        if (screenId == 100) {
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
                difficulty = (short)selectedRow;
                selectedRow = 0;
                initialized2 = true;
            }
            return;
        }

        // needsRedraw is set by hideNotify and cleared by showNotify, so keys arriving between the
        // two are dropped.
        if (needsRedraw) {
            return;
        }

        // handle command
        if (keyCode == -6) {
            // Soft keys -6 and -7 go through commandAction with whatever okCommand and backCommand
            // hold. A null there matches none of the commands and sets no key.
            commandAction(okCommand, this);
            return;
        }

        if (keyCode == -7) {
            commandAction(backCommand, this);
            return;
        }

        int action = 0;
        action = getGameAction(keyCode);
        dispatchKey(keyCode, action, true);
    }

    private void resetKeys() {
        for (int i = 0; i < 11; i++) {
            // Every slot is marked true before refreshCommand(i) is called for it.
            keyStates[i] = true;
            refreshCommand(i);
        }
        backIndex = -1;
        leftHint = -1;
    }

    /**
     * Each command raises one slot of keys[]. commandFor is the reverse mapping, so both must
     * change together when a slot is added or moved.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == cmdBack) {
            keys[6] = true;
            return;
        }

        if (command == cmdExit2) {
            keys[3] = true;
            return;
        }

        if (command == cmdOk) {
            keys[2] = true;
            return;
        }

        if (command == cmdExit) {
            keys[0] = true;
            return;
        }

        if (command == cmdOk2) {
            keys[1] = true;
            return;
        }

        if (command == cmdPlay) {
            keys[5] = true;
            return;
        }

        if (command == cmdCancel) {
            keys[7] = true;
            return;
        }

        if (command == cmdRetry) {
            keys[9] = true;
            return;
        }

        if (command == cmdSound) {
            keys[10] = true;
            return;
        }

        if (command == cmdMenu) {
            keys[8] = true;
            return;
        }

        if (command == cmdMenu2) {
            keys[4] = true;
            return;
        }
    }

    private Command commandFor(int command) {
        switch (command) {
        case 1:
            return cmdOk2;

        case 2:
            return cmdOk;

        case 3:
            return cmdExit2;

        case 0:
            return cmdExit;

        case 6:
            return cmdBack;

        case 4:
            return cmdMenu2;

        case 5:
            return cmdPlay;

        case 7:
            return cmdCancel;

        case 8:
            return cmdMenu;

        case 9:
            return cmdRetry;

        case 10:
            return cmdSound;
        }

        // Any index outside 0 to 10 falls back to cmdMenu2, the command for slot 4.
        return cmdMenu2;
    }

    public final void hideNotify() {
        // Leaving screen 6 while ballZ is not 5 pauses play: input is blocked, gameOver is set and
        // state is saved.
        if (screenId == 6 && ballZ != 5) {
            needsRedraw = true;
            gameOver = true;
            saveState();
        }
    }

    public final void showNotify() {
        initialized = true;
        needsRedraw = false;
        gameOver = false;
        inputLocked = true;
        // Buttons are reset so a key held when the canvas was hidden does not stay pressed after
        // it returns.
        activateAll();
        synchronized(syncLock) {
            syncLock.notifyAll();
        }
    }

    /**
     * Reports a pending press once. It returns true only when pressCount is positive, and the
     * button is reset before returning.
     */
    private boolean pressLoader() {
        if (loader.pressCount > 0) {
            loader.reset();
            return true;
        } else {
            return false;
        }
    }

    private boolean pressDownButton() {
        if (downButton.pressCount > 0) {
            downButton.reset();
            return true;
        } else {
            return false;
        }
    }

    private boolean pressBallSprite() {
        if (ballSprite.pressCount > 0) {
            ballSprite.reset();
            return true;
        } else {
            return false;
        }
    }

    private boolean pressHoleSprite() {
        if (holeSprite.pressCount > 0) {
            holeSprite.reset();
            return true;
        } else {
            return false;
        }
    }

    private boolean pressFlagSprite() {
        if (flagSprite.pressCount > 0) {
            flagSprite.reset();
            ballHitSprite.reset();
            return true;
        } else {
            return false;
        }
    }

    private boolean pressPuttSprite() {
        if (puttSprite.pressCount > 0) {
            puttSprite.reset();
            return true;
        } else {
            return false;
        }
    }

    private boolean pressCourseSprite() {
        if (courseSprite.pressCount > 0) {
            courseSprite.reset();
            return true;
        } else {
            return false;
        }
    }

    private boolean pressHudSprite() {
        if (hudSprite.pressCount > 0) {
            hudSprite.reset();
            return true;
        } else {
            return false;
        }
    }

    private boolean pressArrowSprite() {
        if (arrowSprite.pressCount > 0) {
            arrowSprite.reset();
            return true;
        } else {
            return false;
        }
    }

    private boolean pressRightButton() {
        if (rightButton.pressCount > 0) {
            rightButton.reset();
            return true;
        } else {
            return false;
        }
    }

    private boolean pressCupSprite() {
        if (cupSprite.pressCount > 0) {
            cupSprite.reset();
            return true;
        } else {
            return false;
        }
    }

    private void activateAll() {
        loader.reset();
        downButton.reset();
        ballSprite.reset();
        holeSprite.reset();
        flagSprite.reset();
        puttSprite.reset();
        courseSprite.reset();
        cupSprite.reset();
        hudSprite.reset();
        ballHitSprite.reset();
        arrowSprite.reset();
        rightButton.reset();
        menuSprite.reset();
    }

    private void deactivateAll() {
        loader.update();
        downButton.update();
        ballSprite.update();
        holeSprite.update();
        flagSprite.update();
        puttSprite.update();
        courseSprite.update();
        cupSprite.update();
        hudSprite.update();
        ballHitSprite.update();
        arrowSprite.update();
        rightButton.update();
        menuSprite.update();
    }

    public final void dispatchKey(int keyCode, int action, boolean pressed) {
        // handle non game action
        switch (keyCode) {
        // Digit keys are matched by raw key code first and return. They never reach the
        // game-action switch, even where the device maps them to a direction or FIRE.
        case 49: // '1'
            puttSprite.setPressed(pressed);
            return;

        case 50: // '2'
            courseSprite.setPressed(pressed);
            return;

        case 51: // '3'
            cupSprite.setPressed(pressed);
            return;

        case 52: // '4'
            hudSprite.setPressed(pressed);
            return;

        case 53: // '5'
            // Key 5 drives both buttons. pressFlagSprite resets ballHitSprite as well, so the pair
            // stays in step.
            ballHitSprite.setPressed(pressed);
            flagSprite.setPressed(pressed);
            return;

        case 54: // '6'
            arrowSprite.setPressed(pressed);
            return;

        // Key 7 and every unlisted code fall through to the game-action switch.
        case 55: // '7'
        default:
            break;

        case 56: // '8'
            rightButton.setPressed(pressed);
            return;

        case -8:
            menuSprite.setPressed(pressed);
            return;
        }

        // handle game action
        switch (action) {
        case UP :
            loader.setPressed(pressed);
            return;

        case DOWN :
            downButton.setPressed(pressed);
            return;

        case LEFT :
            ballSprite.setPressed(pressed);
            return;

        case RIGHT :
            holeSprite.setPressed(pressed);
            return;

        case FIRE :
            flagSprite.setPressed(pressed);
            break;
        }
    }

    public final void setGameOver() {
        gameOver = true;
    }

    private void notifyAllWaiters() {
        synchronized(syncLock) {
            syncLock.notifyAll();
        }
    }

    private void sleep(int ms) {
        // Zero or negative durations, as left by an overrun frame, return without waiting.
        if (ms <= 0) {
            return;
        }

        try {
            synchronized(syncLock) {
                // Integer.MAX_VALUE marks an untimed wait, and any other positive value is a
                // timeout in ms. An interrupt ends the wait early without notice.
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
                    // A language picked on screen 100 is applied here, on the game thread, before
                    // the next frame. It becomes languageIndex, the header is repacked and screen
                    // 3 opens.
                    if (initialized2) {
                        languageIndex = difficulty;
                        screenId = 3;
                        subScreen = 0;
                        packHeader();
                        initialized2 = false;
                    }

                    if (levelLoaded) {
                        initialized = true;
                        repaint();
                        serviceRepaints();
                        // Waits with no timeout until notifyAll on syncLock, from notifyReady,
                        // showNotify, resetState or markFinished.
                        sleep(Integer.MAX_VALUE);
                        ++cursorRow;
                    } else {
                        lastTime = System.currentTimeMillis();
                        updateFrame();
                        repaint();
                        serviceRepaints();

                        // Sleeps for what is left of the frame budget. For example, with frameTime
                        // 60 and an update plus paint taking 45 ms, the wait is 15 ms. An overrun
                        // gives zero or less, which sleep() skips, so the next frame starts at
                        // once.
                        sleep((int)(frameTime - (System.currentTimeMillis() - lastTime)));

                        ++cursorRow;
                        ++cursorCol;
                    }

                    // playingSound counts 1, 2, 3 and then wraps back to 1. Each wrap sets
                    // loopSound.
                    if (playingSound == 3) {
                        playingSound = 0;
                        loopSound = true;
                    }
                    ++playingSound;
                }
            }
            catch(Throwable e)
            {
                // The Throwable is only logged. Control returns to the outer loop, which re-enters
                // the frame loop with state as the failure left it.
                System.out.println("run " + e.toString());
            }
        }
    }

    private void drawLabel(Graphics g, String s, int i, int j, int k) {
        g.setColor(k);
        g.drawString(s, i, j, 20);
    }

    public final void paint(Graphics g) {
        // Screen 0 paints nothing.
        if (screenId == 0) {
            return;
        }

        // Drawing is fixed to a 240 × 320 area. Screens other than 1 and 2 get a black background
        // and are drawn 20 px to the right. The shift is undone after paint2 so it does not carry
        // into later drawing on this Graphics.
        g.setClip(0, 0, 240, 320);

        if (screenId != 1 && screenId != 2) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.translate(20, 0);
        }

        paint2(g);
        if (screenId != 1 && screenId != 2) {
            g.translate(-20, 0);
        }

        // initialized is a one-frame flag. It is raised by resetState, showNotify and the run
        // loop, and dropped after the first paint that follows.
        if (initialized) {
            initialized = false;
        }
    }

    private void startScreen(int level) {
        buildLevel(level);
        initLayout(0);
    }

    private void drawDigits(Graphics g) {
        inputLocked = false;

        int i = digitCount;
        int j = 0;
        // When mapCols is not a multiple of 4, the strips start 2 px higher. 81 strips 4 px apart
        // starting from -2 reach y = 318 (−2 + 80 × 4), so the 320 px height stays covered either
        // way.
        if ((mapCols & 3) != 0) {
            j = -2;
        }

        for (int k = 0; k < 81; k++) {
            g.drawImage(digitImages[i], 0, j, 20);
            j += 4;
            i++;
            // The strip index starts at digitCount and wraps at frameSteps.
            if (i >= frameSteps) {
                i = 0;
            }
        }

        inputLocked = true;
    }

    public GameCanvas(App app) {
        new Command("", 1, 1);
        new Command("", 1, 1);
        // menuColumns (3) and menuRows (4) are used as the Command type, which in MIDP are CANCEL
        // and OK.
        cmdOk = new Command("", menuColumns, 1);
        cmdBack = new Command("", menuColumns, 1);
        cmdExit = new Command("", menuColumns, 1);
        cmdPlay = new Command("", menuRows, 1);
        cmdExit2 = new Command("", menuRows, 1);
        cmdOk2 = new Command("", menuRows, 1);
        cmdCancel = new Command("", menuColumns, 1);
        cmdMenu = new Command("", menuColumns, 1);
        cmdRetry = new Command("", menuRows, 1);
        cmdSound = new Command("", menuRows, 1);
        cmdMenu2 = new Command("", menuRows, 1);
        firstRun = true;
        firstDraw = true;
        musicOn = 1;
        helpShown = 1;
        needsRedraw = false;
        barColors = new int[] {
            96, 8705344, 48960, 65280, 15913600, 255, 0, 48960, 16777215, 16777215, 
            0xff0000, 65280, 12954465, 15983282, 0, 16672512, 16551424, 16038400, 16309760, 16247296, 
            0, 0
        };
        barValues = new byte[] {
            4, 3, 3, 2, 4, 2, 3, 2, 1, 2, 
            2, 4, 2, 3, 4, 2
        };
        arcValues = new short[] {
            250, 220, 200, 190, 180, 170, 160, 150, 140, 130, 
            120, 100, 75, 50
        };
        tileX = new int[] {
            30, 34, 40, 50, 60, 70, 75, 80, 85, 90, 
            100, 110, 120, 0, 0
        };
        tileY = new int[] {
            0, 44, 87, 131, 174, 216, 259, 301, 342, 383, 
            423, 462, 500, 538, 574, 609, 643, 676, 707
        };
        tileWidths = new int[] {
            1000, 999, 996, 991, 985, 976, 966, 954, 940, 924, 
            906, 887, 866, 843, 819, 793, 766, 737, 707
        };
        angleTable = new int[] {
            45, 90, 135, 181, 227, 274, 323, 373, 424, 477, 
            533, 591, 652, 717, 786, 875, 938
        };
        levelTypes = new byte[18];
        // resetState runs before the frame loop and clears this again, since gameOver starts
        // false.
        levelLoaded = true;
        gameOver = false;
        stepIndex = 0;
        subStep = 0;
        iconImages = new Image[4];
        groupIndex = 0;
        groupMark = 0;
        spinFrame = 0;
        // Replaced with 60 by resetState before the first timed frame.
        frameTime = 1;
        cursorRow = 0;
        cursorCol = 0;
        frameCounter2 = 0;
        offsetY = 0;
        loader = new Button();
        downButton = new Button();
        ballSprite = new Button();
        holeSprite = new Button();
        flagSprite = new Button();
        ballHitSprite = new Button();
        puttSprite = new Button();
        cupSprite = new Button();
        courseSprite = new Button();
        hudSprite = new Button();
        arrowSprite = new Button();
        rightButton = new Button();
        menuSprite = new Button();
        syncLock = new Object();
        levelCount = 18;
        level = 0;
        levelStep = 0;
        holeIndex = 0;
        scrollPos = 0;
        stepCount = 0;
        turnCount = 0;
        clubIndex = 0;
        powerLevel = 0;
        activeCount = 1;
        activeIndex = 0;
        keyDelay = 0;
        bestScore = 0;
        flagD2 = 0;
        drawX = new int[2];
        drawY = new int[2];
        ballXs = new int[2];
        ballYs = new int[2];
        cupXs = new int[2];
        cupYs = new int[2];
        cardOwnerCost = new int[2];
        bestPerHole = new int[2];
        spinA = new int[2];
        rankList = new int[2];
        cardSlot = new int[2];
        spinD = new int[2];
        cardKind = new int[2];
        cardType = new int[2];
        bumperHits = new int[2];
        cardCount = new int[2];
        margin = 10;
        frameImages = new Image[2];
        frameGraphics = new Graphics[2];
        cardImages = new Image[4];
        textGraphics = new Graphics[4];
        viewX = 0;
        viewY = 0;
        targetX = 0;
        targetY = 0;
        velocityX = 0;
        velocityY = 0;
        ballX = 0;
        ballY = 0;
        aimAngle = 0;
        shotPower = 0;
        shotCount = 0;
        strokeCount = 0;
        totalScore = 0;
        parValue = 0;
        windSpeed = 0;
        windDirection = 0;
        animFrame = 0;
        animTimer = 0;
        messageTimer = 0;
        playerCount = 1;
        maxPower = 8;
        lives = 3;
        hasSaved = false;
        activeSlot = 0;
        bounceCount = 0;
        moveSpeed = 0;
        loadCount = 0;
        pathX = 0;
        ballsLeft = 0;
        pathY = 0;
        pathLength = 0;
        flag = false;
        currentLevel = 0;
        boardState = -1;
        isMuted = false;
        waiting = false;
        charset = 0;
        mapHeight = 32;
        colOffsets = new int[80];
        spanLengths = new short[4];
        labelIndex = 0;
        labelX = 0;
        labelY = 0;
        labelWidth = 0;
        mapBytes = new byte[700];
        recordBuffer = new byte[150];
        difficulty = -1;
        initialized2 = false;
        languageIndex = 0;
        backupBuffer = new byte[150];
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
        playingSound = 0;
        loopSound = false;
        levelNames = new String[12];
        lateralLimit = 180;
        pulseStep = 3;
        busyTimer = 0;
        idleTimer = 0;
        blinkTimer = 0;
        musicTrack = -9;
        this.app = app;
        syncLock = new Object();
        screenId = 0;
        setFullScreenMode(true);

        // The Force-Locale application property wins over the device locale.
        String locale = null;
        try {
            locale = ((MIDlet) this.app).getAppProperty("Force-Locale");
        } catch(Exception ex) {
        }
        if (locale == null) {
            locale = System.getProperty("microedition.locale");
        }
        if (locale != null) {
            // Matching is by substring and in this order, so "menu" is tested first and forces the
            // picker, and "en-GB" matches "en". No match leaves difficulty at -1. The values 0 to
            // 4 follow the order of languageCodes.
            if (locale.indexOf("menu") >= 0) {
                difficulty = -1;
            } else if (locale.indexOf("en") >= 0) {
                difficulty = 0;
            } else if (locale.indexOf("fr") >= 0) {
                difficulty = 1;
            } else if (locale.indexOf("it") >= 0) {
                difficulty = 2;
            } else if (locale.indexOf("de") >= 0) {
                difficulty = 3;
            } else if (locale.indexOf("es") >= 0) {
                difficulty = 4;
            }
        }

        subScreen = 0;
        ballZ = 0;
        display = Display.getDisplay(this.app);
    }

    public static Player currentPlayer;

    public final void playMusic(byte which) {
        // Only tracks 0 to 4 play, and none while musicOn is 0.
        if (musicOn > 0 && which >= 0 && which <= 4) {
            // Switching tracks closes the old player. Asking for the current track reuses the
            // player and starts it again.
            if (currentPlayer != null && currentSound != which) {
                currentPlayer.close();
                currentPlayer = null;
            }

            if (currentPlayer == null) {
                try {
                    // Loads "/" + soundNames[which] + ".mid" as an audio/midi resource. A failure
                    // leaves currentPlayer null, and nothing plays.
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

                // currentSound changes only when a player exists.
                currentSound = which;
            }
        }
    }

}
