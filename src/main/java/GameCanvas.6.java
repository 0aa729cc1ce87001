import com.samsung.util.Vibration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas for loading, turn order between two balls, distance estimates and shot aiming.
 * Headings in ballsLeft run 0 to 143, and topSlots and bottomSlots hold each ball's x and y,
 * measured against the point courseWidth, courseHeight.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    public boolean[] stateFlags = new boolean[11];
    private Command activeCommand = null;
    private Command backCommand;
    private Command okCommand;
    private Command menuCommand;
    private Command restartCommand;
    private Command resumeCommand;
    private Command exitCommand;
    private static int moreGamesMode = 0;
    private boolean vibrationSupported;
    public byte[] mapBytes;
    public short[] arcValues;
    public int[] angleTable;
    private byte[] levelTypes;
    public static Random random = new Random();
    private int loadingFlag;
    private int loadProgress;
    private Image[] sprites;
    private Image[] buttonSprites;
    private int scrollX;
    private int scrollY;
    public App app;
    private int screen;
    private int screenStep;
    private int menuStep;
    private int holeTotal;
    private int currentHole;
    private int pendingMove;
    private int holeType;
    private int aimAngle;
    private int aimDirX;
    private int aimDirY;
    private int cursorY;
    private int playerCount;
    private int activeIndex;
    private int bestScore;
    private int autoAdjust;
    private int[] drawX;
    private int[] drawY;
    private int[] topSlots;
    private int[] bottomSlots;
    private int[] cupXs;
    private int[] cupYs;
    private int[] strokes;
    private int[] previousStrokes;
    private int[] scoreSheet;
    private int[] shotLog;
    private int[] trailX;
    private int[] ballStates;
    private int[] trailY;
    private int[] markX;
    private int[] markY;
    private int cost;
    private Image blankCardImage;
    private Image highlightCardImage;
    private Image ballImage;
    private Image smallIconImage;
    private Image iconImage;
    private Image upArrowImage;
    private Image downArrowImage;
    private int hudValueA;
    private int bestLevel;
    private int bestCourse;
    private int hudFrame;
    private int clipY;
    private int clipH;
    private int stepLimit;
    private int curBarValue;
    private int holeCount;
    private int holeHeight;
    private int courseWidth;
    private int courseHeight;
    private boolean hasSaved;
    private int activeSlot;
    private int deltaX;
    private int bounceCount;
    private int moveSpeed;
    private int loadCount;
    private int pathX;
    private int ballsLeft;
    private boolean flag;
    private short checksum;
    private int repeatCount;
    private int lastMove;
    private int shotTimer;
    private int boardState;
    private boolean isMuted;
    private int barMax;
    private int barTarget;
    private short slopeA;
    private short slopeB;
    private int rowStride;
    private byte[] packedLevel;
    private int labelX;
    private int labelY;
    private int labelIndex;
    private byte[] levelBuffer;
    private byte[] recordBuffer;
    public static boolean hasLevelData;
    public boolean loopSound;
    public int timeLimit;
    private int attempts;
    private int doneFlag;
    private int lateralLimit;
    private int lateral;
    private int moveCmd;
    public int playerPoints;
    public int bonusPoints;
    private static final int[] counts;

    private void loadResources() {
        // Each progress step is followed by repaint and serviceRepaints so the loading screen is
        // drawn before the next blocking load starts.
        loadProgress = 10;
        repaint();
        serviceRepaints();
        sprites = loadImages("/art/merged1.bin", 16);
        // buttonSprites must already have at least four slots. Only references are copied, so
        // these entries share images with sprites.
        buttonSprites[0] = sprites[9];
        buttonSprites[1] = sprites[10];
        buttonSprites[2] = sprites[7];
        buttonSprites[3] = sprites[8];
        loadProgress = 30;
        repaint();
        serviceRepaints();
        iconImage = Image.createImage(24, 24);
        ballImage = Image.createImage(24, 24);
        smallIconImage = Image.createImage(14, 14);
        loadProgress = 50;
        repaint();
        // Cut the three icons out of the shared sprite strip
        Graphics iconGraphics = iconImage.getGraphics();
        // Anchor 20 is TOP|LEFT. The three icons sit 26 px apart in sprites[13], so the offsets 0,
        // -26 and -52 bring each one to the origin.
        iconGraphics.drawImage(sprites[13], 0, 0, 20);
        Graphics ballGraphics = ballImage.getGraphics();
        ballGraphics.drawImage(sprites[13], -26, 0, 20);
        Graphics smallIconGraphics = smallIconImage.getGraphics();
        smallIconGraphics.drawImage(sprites[13], -52, 0, 20);
        blankCardImage = Image.createImage(157, 20);
        highlightCardImage = Image.createImage(157, 20);
        // Build the bars from left cap, right cap and repeated middle pieces
        Graphics blankGraphics = blankCardImage.getGraphics();
        // Each 10 px clip shows one slice of sprites[14]: first the left cap, then the right cap
        // drawn with anchor 24 (TOP|RIGHT) at the image edge, then the middle tiles.
        blankGraphics.setClip(0, 0, 10, 20);
        blankGraphics.drawImage(sprites[14], 0, 0, 20);
        blankGraphics.setClip(blankCardImage.getWidth() - 10, 0, 10, 20);
        blankGraphics.drawImage(sprites[14], blankCardImage.getWidth(), 0, 24);
        // With width 157 the offsets run 0 to 130, so 14 tiles cover x 10 to 150 and the right cap
        // overlaps from 147. Drawing at offset minus 2 shows sprite columns 2 to 11 in each tile.
        for (int offset = 0; offset < blankCardImage.getWidth() - 20; offset += 10) {
            blankGraphics.setClip(10 + offset, 0, 10, 20);
            blankGraphics.drawImage(sprites[14], 10 + offset - 2, 0, 20);
        }
        Graphics highlightGraphics = highlightCardImage.getGraphics();
        highlightGraphics.setClip(0, 0, 10, 20);
        // Same layout as the blank bar, but taken from the sprite's second 20 px row.
        highlightGraphics.drawImage(sprites[14], 0, -20, 20);
        highlightGraphics.setClip(blankCardImage.getWidth() - 10, 0, 10, 20);
        highlightGraphics.drawImage(sprites[14], blankCardImage.getWidth(), -20, 24);
        for (int offset = 0; offset < blankCardImage.getWidth() - 20; offset += 10) {
            highlightGraphics.setClip(10 + offset, 0, 10, 20);
            highlightGraphics.drawImage(sprites[14], 10 + offset - 2, -20, 20);
        }
        loadProgress = 80;
        repaint();
        serviceRepaints();
        upArrowImage = Image.createImage(5, 6);
        downArrowImage = Image.createImage(5, 6);
        Graphics upGraphics = upArrowImage.getGraphics();
        drawPanel(upGraphics, 0, 1, 0, 0, 5, 6);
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
        // Filled first so the pixels around the arrow are black rather than the white a new
        // mutable image starts with.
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
        // After this block mode is only "off" or "static", because "wap" is turned off and
        // "wapstatic" becomes "static". moreGamesMode therefore ends up 0 or 1.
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
        // counts[0] is decremented on every call while the feature is off, so this method must run
        // only once.
        if (moreGamesMode == 0) {
            counts[0]--;
        }
    }

    // Each image is stored as a two-byte size (hundreds, units) followed by its data
    private Image[] loadImages(String path, int count) {
        Image[] images = new Image[count];
        int index = 0;
        // Any exception is swallowed and leaves the failing entry and all later ones null.
        try {
            InputStream in = getClass().getResourceAsStream(path);
            for (; index < count; index++) {
                // Both bytes are read as signed, so each must be 0 to 127. For example, bytes 12
                // and 34 give a size of 1234.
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

    private void loadLevel(String path, int index) throws IOException {
        InputStream in;
        if ((in = getClass().getResourceAsStream(path)) == null) {
            throw new IOException();
        }
        for (int i = 0; i < 18; i++) {
            // The header holds 18 hole types, one per byte, with only the low four bits kept.
            // advanceLevel indexes them by currentHole.
            levelTypes[i] = (byte) (in.read() & 0xf);
        }
        int size = (byte) in.read() * 100 + (byte) in.read();
        // Skip the records that come before the requested one
        for (int i = 0; i < index; i++) {
            in.skip(size);
            size = (byte) in.read() * 100 + (byte) in.read();
        }
        for (int i = 0; i < size; i++) {
            levelBuffer[i] = (byte) in.read();
        }
    }

    /**
     * Moves to the next hole. Past the last hole it resets the round and switches to screen 3.
     * Otherwise it loads the hole behind a loading screen and resets both balls.
     */
    private void advanceLevel(int offsetLevel) {
        this.hasSaved = false;
        this.clearState();
        ++this.currentHole;
        if (this.currentHole >= this.holeTotal) {
            this.loadingFlag = 0;
            this.currentHole = 0;
            this.pendingMove = 0;
            this.recordBuffer[0] = 51;
            this.screen = 3;
            this.screenStep = 0;
            this.previousStrokes[1] = 0;
            this.previousStrokes[0] = 0;
        } else {
            // loadingFlag is raised and painted before prepareHole so the loading state shows
            // while that call runs.
            this.loadingFlag = 1;
            this.repaint();
            this.serviceRepaints();
            this.prepareHole(offsetLevel);
            this.holeType = this.levelTypes[this.currentHole];
            this.screen = 6;
            this.screenStep = 0;
            this.menuStep = 1;
            this.scrollY = 0;

            for (int i = 0; i < 2; ++i) {
                // The last hole's strokes move to previousStrokes, which chooseActive uses to pick
                // who starts. chooseActive treats both balls in state 7 as the opening shot.
                this.previousStrokes[i] = this.strokes[i];
                this.strokes[i] = 0;
                this.topSlots[i] = this.slopeA;
                this.bottomSlots[i] = this.slopeB;
                this.ballStates[i] = 7;
            }

            this.clipY = 0;
            // holeCount starts at 1 because computeDistance divides by it.
            this.holeCount = 1;
            this.flag = false;
            this.isMuted = false;
            // Java's % keeps the sign, so the clamp also lifts negative results. The value ends in
            // the range 2 to 20.
            this.hudValueA = this.nextRandomValue() % 21;
            if (this.hudValueA < 2) {
                this.hudValueA = 2;
            }

            this.hudFrame = 0;
            this.scrollX = 0;
            if (!hasLevelData) {
                // bestCourse ends in 0 to 7 and bestLevel in 1 to 3, since a 0 from the mask is
                // raised to 1.
                this.bestCourse = random.nextInt() & 7;
                this.bestLevel = random.nextInt() & 3;
                if (this.bestLevel == 0) {
                    this.bestLevel = 1;
                }
                hasLevelData = false;
            }

            this.loadingFlag = 0;
        }
    }

    private void finishGame() {
        this.clearState();
        this.app.quit();
    }

    private void checkPending() {
        // autoAdjust, which makes planPath search for a clear shot, is set only with more than one
        // player, when a ball other than the first is active and bestScore is 0.
        this.autoAdjust = 0;
        if (this.playerCount == 1) {
            return;
        }
        if (this.activeIndex > 0 && this.bestScore == 0) {
            this.autoAdjust = 1;
        }
    }

    /**
     * Assumes two balls, since i ^ 1 swaps 0 and 1.
     */
    private void chooseActive() {
        this.autoAdjust = 0;
        this.activeIndex = 0;
        if (this.playerCount == 1) {
            return;
        }
        // A player who reached the stroke limit is placed next to the hole
        for (int i = 0; i < this.playerCount; i++) {
            if (this.strokes[i] >= this.cost) {
                this.ballStates[i] = 6;
                this.topSlots[i] = this.courseWidth + 1;
                this.bottomSlots[i] = this.courseHeight + 1;
                this.activeIndex = i ^ 1;
                this.loadAnimFrame(this.activeIndex);
                this.checkPending();
                return;
            }
        }

        this.loadAnimFrame(this.activeIndex);
        if (this.ballStates[0] == 7 && this.ballStates[1] == 7) {
            // On the opening shot, the player with fewer strokes on the previous hole starts. On
            // the first hole, or on a tie, player 0 starts.
            if (this.currentHole != 0 && this.previousStrokes[0] > this.previousStrokes[1]) {
                this.activeIndex = 1;
                this.checkPending();
                this.loadAnimFrame(this.activeIndex);
            }
            return;
        }

        // A ball in state 6 or 3 gives up the turn. If only ball 0 is in one of these states ball
        // 1 plays, and if only ball 1 is, ball 0 plays.
        if (this.ballStates[0] != 6 && this.ballStates[0] != 3 || this.ballStates[1] == 6 || this.ballStates[1] == 3) {
            if (this.ballStates[1] != 6 && this.ballStates[1] != 3 || this.ballStates[0] == 6 || this.ballStates[0] == 3) {
                this.computeDistance(0);
                // stepLimit is read straight away because the next computeDistance call overwrites
                // it.
                int firstDistance = this.stepLimit;
                if (this.ballStates[0] == 6) {
                    this.activeIndex = 1;
                    this.checkPending();
                    this.loadAnimFrame(this.activeIndex);
                    return;
                }
                this.computeDistance(1);
                int secondDistance = this.stepLimit;
                if (this.ballStates[1] == 6) {
                    // checkPending is not called here. With index 0 it would leave autoAdjust at 0
                    // anyway, as set at the top.
                    this.activeIndex = 0;
                    this.loadAnimFrame(this.activeIndex);
                    return;
                }
                // The player farther from the hole goes next
                if (secondDistance > firstDistance) {
                    this.activeIndex = 1;
                }
                this.checkPending();
                this.loadAnimFrame(this.activeIndex);
            } else {
                this.activeIndex = 0;
                this.checkPending();
                this.loadAnimFrame(this.activeIndex);
            }
        } else {
            this.activeIndex = 1;
            this.checkPending();
            this.loadAnimFrame(this.activeIndex);
        }
    }

    /**
     * Sets deltaX and bounceCount to the signed offset from the ball to courseWidth, courseHeight,
     * and sets clipH to the raw estimate. clipY and stepLimit get scaled versions. holeCount must
     * not be 0.
     */
    private void computeDistance(int player) {
        this.deltaX = this.courseWidth - this.topSlots[player];
        int absX = this.deltaX;
        if (absX < 0) {
            absX = -absX;
        }

        this.bounceCount = this.courseHeight - this.bottomSlots[player];
        int absY = this.bounceCount;
        if (absY < 0) {
            absY = -absY;
        }

        // Approximate distance: larger axis plus a quarter of the smaller one
        if (absX > absY) {
            // For offsets 40 and 20 this gives 45, against a true distance of 44.7.
            this.clipY = absX + absY / 4;
        } else {
            this.clipY = absY + absX / 4;
        }

        if (this.holeCount > this.holeHeight) {
            this.clipH = this.clipH * 108 / 100;
        }

        // Example with estimate 45 and holeCount 1: clipY = 45*3/2 = 67 and stepLimit = 45*9/2 + 1
        // = 203, with each division truncating.
        this.clipH = this.clipY;
        this.stepLimit = this.clipY * 3;
        this.clipY *= 3;
        this.clipY /= 2;
        this.clipY /= this.holeCount;
        this.stepLimit *= 3;
        this.stepLimit /= 2;
        this.stepLimit /= this.holeCount;
        this.stepLimit++;
    }

    private void selectSpeed() {
        this.chooseActive();
        this.computeDistance(this.activeIndex);
        int distance = this.clipY;

        int slot;
        // Scans down from slot 12 and stops at the first slot whose value exceeds the distance, or
        // at 0. arcValues needs at least 14 entries for the slot 13 used below.
        for (slot = 12; slot > 0 && this.arcValues[slot] <= distance; slot--) {}

        if (slot < 12 && slot > 0) {
            ++slot;
        }

        this.activeSlot = slot;
        // Slot 0 is allowed only while the ball is in state 7.
        if (this.activeSlot == 0 && this.ballStates[this.activeIndex] != 7) {
            ++this.activeSlot;
        }

        if (this.ballStates[this.activeIndex] == 3 || this.holeCount > this.holeHeight) {
            this.activeSlot = 13;
        }

        if (this.ballStates[this.activeIndex] == 4) {
            this.activeSlot = 11;
        }

        this.curBarValue = this.arcValues[this.activeSlot];
    }

    /**
     * Commands: 0 sets up aiming, 1 and 2 change power, 3 and 4 turn, and 5 to 8 move the target
     * point by 2 px. When holeCount exceeds holeHeight, each case follows its alternate branch and
     * a label position is computed afterwards.
     */
    private void handleMove(int command) {
        this.moveCmd = command;
        this.attempts = command;
        switch (command) {
            case 0:
                this.cupXs[this.activeIndex] = this.topSlots[this.activeIndex];
                this.cupYs[this.activeIndex] = this.bottomSlots[this.activeIndex];
                this.drawX[this.activeIndex] = this.topSlots[this.activeIndex];
                this.drawY[this.activeIndex] = this.bottomSlots[this.activeIndex];
                this.computeHeading((short) this.deltaX, (short) this.bounceCount);
                this.moveSpeed = 100;
                this.updateBars();
                // pathX takes the power that updateBars leaves in loadCount and is refreshed each
                // time updateBars runs.
                this.pathX = this.loadCount;
                this.lateral = 0;
                if (this.holeCount > this.holeHeight) {
                    this.bonusPoints = this.moveSpeed;
                    this.aimDirY = this.courseWidth;
                    this.cursorY = this.courseHeight;
                    break;
                }
                this.planPath();
                break;
            case 1:
                ++this.moveSpeed;
                if (this.holeCount > this.holeHeight) {
                    ++this.moveSpeed;
                    this.updateBars();
                    this.pathX = this.loadCount;
                    break;
                }
                // moveSpeed is a percentage of the current slot's value, held within 80 to 110.
                // Above 110 the next lower slot is taken and the percentage rescaled to keep the
                // product: moving from bar 60 to bar 80 gives 60*110/80 = 82.
                if (this.moveSpeed > 110) {
                    if (this.activeSlot >= 1) {
                        --this.activeSlot;
                        this.moveSpeed = this.curBarValue * 110;
                        this.curBarValue = this.arcValues[this.activeSlot];
                        this.moveSpeed /= this.curBarValue;
                        this.updateBars();
                        this.pathX = this.loadCount;
                    } else {
                        this.moveSpeed = 110;
                    }
                }
                this.planPath();
                break;
            case 2:
                --this.moveSpeed;
                if (this.holeCount > this.holeHeight) {
                    --this.moveSpeed;
                    this.updateBars();
                    this.pathX = this.loadCount;
                    break;
                }
                // Below 80 the next higher slot is taken the same way: moving from bar 80 to bar
                // 60 gives 80*80/60 = 106.
                if (this.moveSpeed < 80 && this.activeSlot < 12) {
                    ++this.activeSlot;
                    this.moveSpeed = this.curBarValue * 80;
                    this.curBarValue = this.arcValues[this.activeSlot];
                    this.moveSpeed /= this.curBarValue;
                    this.updateBars();
                    this.pathX = this.loadCount;
                }
                if (this.moveSpeed < 4) {
                    this.moveSpeed = 4;
                }
                this.planPath();
                break;
            case 3:
                if (this.holeCount > this.holeHeight) {
                    // In this mode lateral counts the turning, and the heading turns only while
                    // lateral stays strictly inside ±lateralLimit.
                    this.lateral -= 2;
                    if (this.lateral <= -this.lateralLimit) {
                        break;
                    }
                    this.turnHeading(-2);
                } else {
                    this.turnHeading(-1);
                }
                this.planPath();
                break;
            case 4:
                if (this.holeCount > this.holeHeight) {
                    this.lateral += 2;
                    if (this.lateral >= this.lateralLimit) {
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
                    this.cursorY -= 2;
                    if (this.cursorY < 0) {
                        this.cursorY = 0;
                        break;
                    }
                    int terrain = this.terrainAt(this.aimDirY, this.cursorY, 0);
                    // The target may move only onto terrain 3 or 6. Any other step is undone.
                    if (terrain != 3 && terrain != 6) {
                        this.cursorY += 2;
                        break;
                    }
                    int dx = this.aimDirY - this.topSlots[this.activeIndex];
                    int dy = this.cursorY - this.bottomSlots[this.activeIndex];
                    this.computeHeading((short) dx, (short) dy);
                    this.applyMove(dx, dy);
                    break;
                }
            case 6:
                {
                    this.cursorY += 2;
                    // The target point stays within y 0 to 320 and x 0 to 198.
                    if (this.cursorY >= 320) {
                        this.cursorY = 320;
                        break;
                    }
                    int terrain = this.terrainAt(this.aimDirY, this.cursorY, 0);
                    if (terrain != 3 && terrain != 6) {
                        this.cursorY -= 2;
                        break;
                    }
                    int dx = this.aimDirY - this.topSlots[this.activeIndex];
                    int dy = this.cursorY - this.bottomSlots[this.activeIndex];
                    this.computeHeading((short) dx, (short) dy);
                    this.applyMove(dx, dy);
                    break;
                }
            case 7:
                {
                    this.aimDirY -= 2;
                    if (this.aimDirY < 0) {
                        this.aimDirY = 0;
                        break;
                    }
                    int terrain = this.terrainAt(this.aimDirY, this.cursorY, 0);
                    if (terrain != 3 && terrain != 6) {
                        this.aimDirY += 2;
                        break;
                    }
                    int dx = this.aimDirY - this.topSlots[this.activeIndex];
                    int dy = this.cursorY - this.bottomSlots[this.activeIndex];
                    this.computeHeading((short) dx, (short) dy);
                    this.applyMove(dx, dy);
                    break;
                }
            case 8:
                {
                    this.aimDirY += 2;
                    if (this.aimDirY >= 200) {
                        this.aimDirY = 198;
                        break;
                    }
                    int terrain = this.terrainAt(this.aimDirY, this.cursorY, 0);
                    if (terrain != 3 && terrain != 6) {
                        this.aimDirY -= 2;
                        break;
                    }
                    int dx = this.aimDirY - this.topSlots[this.activeIndex];
                    int dy = this.cursorY - this.bottomSlots[this.activeIndex];
                    this.computeHeading((short) dx, (short) dy);
                    this.applyMove(dx, dy);
                    break;
                }
            default:
                break;
        }

        if (this.holeCount <= this.holeHeight) {
            return;
        }

        int[] offsetsX = new int[]{-13, -12, -10, -6, -1, -2, -3, -10};
        int[] offsetsY = new int[]{-6, -9, -13, -11, -8, -4, -1, -1};
        this.labelIndex = 0;
        int sectorStart = 9;

        // Pick the label position from the heading sector
        for (int i = 1; i < 8; i++) {
            if (this.ballsLeft >= sectorStart && this.ballsLeft < sectorStart + 18) {
                this.labelIndex = i;
                break;
            }

            sectorStart += 18;
        }

        this.labelX = offsetsX[this.labelIndex] + this.topSlots[this.activeIndex];
        this.labelY = offsetsY[this.labelIndex] + this.bottomSlots[this.activeIndex];
        // The label stays within x 1 to 185 and y 1 to rowStride - 15.
        if (this.labelX > 185) {
            this.labelX = 185;
        }

        if (this.labelX < 1) {
            this.labelX = 1;
        }

        if (this.labelY < 1) {
            this.labelY = 1;
        }

        if (this.labelY > this.rowStride - 15) {
            this.labelY = this.rowStride - 15;
        }

        this.boardState = 0;
        this.doneFlag = 0;
        // Once the scaled distance is under 8 and loopSound is set, the aim is put just past the
        // hole point, as chooseActive does at the stroke limit. loopSound is cleared, so this
        // happens once per setting.
        if (this.stepLimit < 8 && this.loopSound) {
            this.doneFlag = 1;
            this.aimAngle = this.courseWidth + 1;
            this.aimDirX = this.courseHeight + 1;
            this.loopSound = false;
        }
    }

    // Returns 1 if the landing cell is unusable, 2 if an obstacle lies on the way, 0 if the path is clear
    public final int probePath(int distance, int heading) {
        int[] offset = new int[]{0, 0};
        this.computeOffset(distance, offset, heading);
        // Offsets come back in 8.8 fixed point, and distance uses the same units, so 2048 is 8 px.
        // aimAngle and aimDirX keep the landing point whatever the result.
        int dx = offset[0] >> 8;
        int dy = offset[1] >> 8;
        this.aimAngle = this.topSlots[this.activeIndex] + dx;
        this.aimDirX = this.bottomSlots[this.activeIndex] + dy;
        int cell;
        if ((cell = this.cellType(this.aimAngle, this.aimDirX)) != 5 && cell != 0) {
            // Checks every 8 px, from 8 px out to 8 px short of the landing point. Cell types 20
            // to 59 block the path.
            for (int step = 2048; step < distance - 2048; step += 2048) {
                this.computeOffset(step, offset, heading);
                int stepX = offset[0] >> 8;
                int stepY = offset[1] >> 8;
                int stepCell;
                if ((stepCell = this.cellType(this.topSlots[this.activeIndex] + stepX, this.bottomSlots[this.activeIndex] + stepY)) >= 20 && stepCell < 60) {
                    return 2;
                }
            }
            return 0;
        }
        return 1;
    }

    // Heading is measured in 144 steps per full turn, 0 pointing up
    private void computeHeading(short dx, short dy) {
        // Headings run clockwise in screen coordinates: 36 is +x, 72 is +y and 108 is -x. A zero
        // vector gives 0.
        int absX = dx;
        int absY = dy;
        if (absX == 0 && absY == 0) {
            this.ballsLeft = 0;
        } else if (absX == 0) {
            if (absY < 0) {
                this.ballsLeft = 0;
            } else {
                this.ballsLeft = 72;
            }
        } else if (absY == 0) {
            if (absX < 0) {
                this.ballsLeft = 108;
            } else {
                this.ballsLeft = 36;
            }
        } else {
            if (absX < 0) {
                absX = -absX;
            }

            if (absY < 0) {
                absY = -absY;
            }

            // Equal axes are exact diagonals at 18, 54, 90 and 126.
            if (absX == absY) {
                if (dx > 0) {
                    if (dy < 0) {
                        this.ballsLeft = 18;
                    } else {
                        this.ballsLeft = 54;
                    }
                } else if (dy < 0) {
                    this.ballsLeft = 126;
                } else {
                    this.ballsLeft = 90;
                }
            } else {
                int ratio;
                boolean xMajor;
                if (absX < absY) {
                    // ratio is the minor axis over the major one in units of 1/1024, so 10 over 20
                    // gives 512. step counts how many of the 17 angleTable thresholds it reaches
                    // and is added to or subtracted from the nearest axis heading.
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

                this.ballsLeft = heading;
            }
        }
    }

    private void turnHeading(int amount) {
        // Wraps only once into 0 to 143, so amount must stay within ±144. For example, 142 + 4
        // gives 2.
        this.ballsLeft += amount;
        if (this.ballsLeft < 0) {
            this.ballsLeft = 144 + this.ballsLeft;
        }

        if (this.ballsLeft > 143) {
            this.ballsLeft -= 144;
        }

    }

    private void planPath() {
        int[] offset = new int[]{0, 0};
        if (this.clipY == 0) {
            this.clipY = 1;
            this.stepLimit = 3;
        }

        // reach is the scaled distance plus 10 px, in 8.8 units, times two thirds, less 40 px.
        // clipY 67 with holeCount 1 gives 77*256*2/3 - 10240 = 2901.
        int reach = (((this.clipY + 10) << 8) * this.holeCount * 2) / 3 - 10240;
        this.bonusPoints = this.moveSpeed;
        this.updateBars();
        int power = this.loadCount;
        offset[1] = 0;
        offset[0] = 0;
        this.computeOffset(power, offset, this.ballsLeft);
        int dx = offset[0] >> 8;
        int dy = offset[1] >> 8;
        int targetX = this.topSlots[this.activeIndex] + dx;
        int targetY = this.bottomSlots[this.activeIndex] + dy;
        this.playerPoints = 0;
        // Only on the set-up command, for a ball not in state 3 and a shot shorter than reach, the
        // target x is snapped to packedLevel at the target row and the heading is redone toward
        // it. targetY must be a valid index into packedLevel.
        if (this.attempts == 0 && this.ballStates[this.activeIndex] != 3 && power < reach) {
            int originalDx = dx;
            this.playerPoints++;
            targetY = this.bottomSlots[this.activeIndex] + dy;
            targetX = this.packedLevel[targetY];
            int correctedDx = targetX - this.topSlots[this.activeIndex];
            if (originalDx != correctedDx) {
                ++this.attempts;
                this.computeHeading((short) correctedDx, (short) dy);
                targetX = this.topSlots[this.activeIndex] + correctedDx;
                targetY = this.bottomSlots[this.activeIndex] + dy;
            }
        }

        this.aimDirY = targetX;
        this.cursorY = targetY;
        this.lastMove = 0;
        this.repeatCount = 0;
        this.checksum = 0;
        if (this.autoAdjust == 1) {
            int basePower = power;
            int tryPower = power;
            int baseHeading = this.ballsLeft;
            this.aimAngle = this.aimDirY;
            this.aimDirX = this.cursorY;
            // Around the base power and heading, the search tries one step stronger, one weaker,
            // then a turn each way, widening power by 8 px and the turn by 2 after each round. It
            // stops at the first probe with a clear path. A ball in state 3 skips the search.
            int maxPower = (this.arcValues[1] << 8) * 2 / 3;
            int phase = 0;
            int stepSize = 2048;
            int turn = 2;

            // Try stronger, weaker, then turned shots until one has a clear path
            if (this.ballStates[this.activeIndex] != 3) {
                while (true) {
                    // Phase 0 falls into phase 1 in the same pass. Later phases use continue,
                    // which resets power and heading to the base.
                    tryPower = basePower;
                    this.ballsLeft = baseHeading;
                    if (phase == 0) {
                        if (this.probePath(tryPower, this.ballsLeft) == 0) {
                            break;
                        }

                        phase = 1;
                    }

                    if (phase == 1) {
                        // Stronger tries stop once the base exceeds the cap from arcValues[1].
                        // Weaker tries need the base above 32 px.
                        if (tryPower < maxPower + stepSize) {
                            tryPower += stepSize;
                            if (this.probePath(tryPower, this.ballsLeft) == 0) {
                                // Only a stronger hit replaces basePower, so the ratio below then
                                // comes out as barMax.
                                this.pathX = tryPower;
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
                            if (this.probePath(tryPower, this.ballsLeft) == 0) {
                                break;
                            }
                        }

                        phase = 3;
                        continue;
                    }

                    if (phase == 3) {
                        this.turnHeading(turn);
                        if (this.probePath(tryPower, this.ballsLeft) == 0) {
                            break;
                        }

                        phase = 4;
                    } else if (phase == 4) {
                        this.turnHeading(-turn);
                        if (this.probePath(tryPower, this.ballsLeft) == 0) {
                            break;
                        }

                        phase = 1;
                        stepSize += 2048;
                        turn += 2;
                    }
                }
            }

            // The probes left aimAngle and aimDirX at the last landing point tried, so the target
            // ends there.
            this.aimDirY = this.aimAngle;
            this.cursorY = this.aimDirX;
            // basePower must be at least 256. Example with base 40 px, try 32 px and barMax 100:
            // 32*100/40 = 80, so timeLimit = barTarget - 80.
            this.timeLimit = (tryPower >> 8) * this.barMax / (basePower >> 8);
            this.timeLimit = this.barTarget - this.timeLimit;
        }

    }
}
