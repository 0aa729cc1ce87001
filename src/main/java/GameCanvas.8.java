import com.samsung.util.Vibration;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Game canvas: runs the menu loop, fills the score grid, and draws the course 4 pixels at a time
 * into a ring of strip images that scrolling reuses.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    private boolean[] keyStates = new boolean[11];
    public boolean[] keys = new boolean[11];

    private Command backCommand = null;

    private Command cmdOk;
    private Command cmdBack;
    private Command cmdPlay;
    private Command cmdExit2;
    private Command cmdOk2;
    private Command cmdCancel;
    private Command cmdMenu;
    private Command cmdSound;
    private Command cmdMenu2;

    private static int variant = 0;

    private boolean option2Enabled;

    private int musicOn;
    private int helpShown;

    private Font font;
    
    public int[] barColors;
    public byte[] barValues;
    public int[] tileX;
    private byte[] levelTypes;
	
	public static Random random = new Random();

    private boolean idle;
    private boolean gameOver;
    private int introTimer;
    private Image[] frames;
    private Image[] backgroundImages;
    private Image[] iconImages;
    private boolean initialized;
    private int frameTime;

    private int cursorRow;

    private ResourceLoader loader;
    private ResourceLoader menuSprite;

    public App app;

    private int ballX;
    private int ballY;
    private int ballZ;

    private int levelCount;
    private int level;
    private int levelStep;
    private int scrollPos;

    /**
     * Score grid with 4 entries per hole: hole number, levelTypes value, recorded value, running
     * difference. The top row fills indexes 0..71 and the bottom row 72..143, 18 holes each.
     */
    private int[] gridCells;
    private int activeCount;
    private int bestScore;
    private int[] cardOwnerCost;
    private int[] spinA;
    private int[] rankList;
    private int[] cardSlot;
    private int[] spinD;
    private int[] bumperHits;

    private Image highlightCardImage;
    private int holeCount;
    private int holeHeight;
    private int courseWidth;
    private int courseHeight;
    
    private int mapOffset;
    private short slopeC;
    private byte[] edgeBuf;
    private byte[] edgeData;

    private int bufSize;

    private int[] rowOffsets;

    private int mapHeight;
    
    // Variáveis para scroll do mapa das fases
    private int mapCols;
    private int baseX;
    private int extraX;

    private int frameSteps;
    private Image[] digitImages;

    private int digitCount;
    private int digitSpacing;
    private int digitBase;

    private Image animFrame;

    private byte[] recordBuffer;

    public short difficulty;
    public short languageIndex;
    public int hiScore;
    public int combo;
    public int maxCombo;
    public int timeLeft;
    public int livesLeft;
    public int armor;
    public int shield;
    public int energy;
    public int coins;

    private int busyTimer;
    private int cameraY;
    private int rowHeight;
    private int selectedRow;
    private int entityCount;
    private int entityIndex;
    private int entityMax;
    private int listMode;
    private int clipCount;

    // Primeiro código de opção de cada menu
    private static final int[] menuItemBase;

    // Quantidade de opções de cada menu
    private static final int[] guard;

    public int stepCount2;

    public int maxSteps;
    public int musicTrack;
    public int savedCol;
    public int bestTimeA;

    /**
     * Rebuilds gridCells from recordBuffer for holes 0..level. Earlier holes are kept as recorded,
     * and later holes keep only their number, levelTypes value, 0 and 500.
     */
    private void buildGrid() {
        scrollPos = 0;
        resetView();

        if (livesLeft == 8) {
            pressCommand(3);
        } else {
            pressCommand(7);
        }

        if (activeCount > 1 && musicTrack != 1) {
            pressCommand(10);
        }

        // The musicTrack 1 branch below uses a different recordBuffer layout and fills only the
        // top row.
        if (musicTrack != 1) {
            int topIndex = 0;
            short bottomIndex = 72; // starting index for bottom row fill

            int hole;

            // Top row: index 0-71
            for (hole = 0; hole < 18; ++hole) {
                this.gridCells[topIndex++] = (short) (hole + 1);          // col header
                this.gridCells[topIndex++] = levelTypes[hole];
                this.gridCells[topIndex++] = 0;
                this.gridCells[topIndex++] = 500;
            }

            // Bottom row: index 72-143
            for (hole = 0; hole < 18; ++hole) {
                this.gridCells[bottomIndex++] = (short) (hole + 1);       // col header
                this.gridCells[bottomIndex++] = levelTypes[hole];
                this.gridCells[bottomIndex++] = 0;
                this.gridCells[bottomIndex++] = 500;
            }

            topIndex = 0; // top row fill again
            this.shield = 0;
            this.armor = 0;

            // Each hole skips the number and levelTypes entries (+2) and then writes the record
            // and the difference. A hole with record 0 shows 0 but still adds its levelTypes value
            // to the total, so later differences count it.
            for (hole = 0; hole <= this.level; ++hole) {
                topIndex += 2;
                short levelValue = (short) this.levelTypes[hole];
                // Top-row records come from recordBuffer[60..77].
                short recordValue = (short) this.recordBuffer[60 + hole];
                this.gridCells[topIndex++] = recordValue;
                this.armor += levelValue;                                 // total level sum
                this.shield += recordValue;
                if (recordValue != 0) {
                    // Example: levelTypes 4,3 with records 5,3 gives totals 8 and 7, so hole 2
                    // shows 1.
                    this.gridCells[topIndex++] = (short) (this.shield - this.armor);
                } else {
                    this.gridCells[topIndex++] = 0;
                }
            }

            bottomIndex = 72; // bottom row fill
            this.coins = 0;
            this.energy = 0;

            for (hole = 0; hole <= this.level; ++hole) {
                bottomIndex += 2;
                short levelValue = (short) this.levelTypes[hole];
                // Bottom-row records come from recordBuffer[78..95], 18 past the top row.
                short recordValue = (short) this.recordBuffer[60 + hole + 18];
                this.gridCells[bottomIndex++] = recordValue;
                this.energy += levelValue;                                // total level sum
                this.coins += recordValue;
                if (recordValue != 0) {
                    this.gridCells[bottomIndex++] = (short) (this.coins - this.energy);
                } else {
                    this.gridCells[bottomIndex++] = 0;
                }
            }
        } else {
            int index = 0;
            for (int col = 0; col < 18; ++col) {
                this.gridCells[index++] = (short) (col + 1); // col header
                this.gridCells[index++] = 0;
                this.gridCells[index++] = 0;
                this.gridCells[index++] = 500;
            }
            // Here armor and shield are recordBuffer indexes (96.. and 114..), not totals. After
            // the loop they stand at 96+level+1 and 114+level+1.
            this.armor = 96;
            this.shield = this.armor + 18;

            int hole = 0;
            int cell = 0;
            while (hole <= this.level) {
                // A positive difference goes to +1 and a negative one goes to +2 as a magnitude.
                // Example: values 5 and 3 put 2 at +1, and 3 and 5 put 2 at +2.
                this.gridCells[cell + 3] = 0;
                short difference = (short) ((short) this.recordBuffer[this.armor] - (short) this.recordBuffer[this.shield]);
                if (difference != 0) {
                    if (difference > 0) {
                        this.gridCells[cell + 1] = difference;
                    } else {
                        this.gridCells[cell + 2] = (short) -difference;
                    }
                }
                ++hole;
                ++this.armor;
                ++this.shield;
                cell += 4;
            }
        }

        this.scrollPos = this.level; // scroll start
        // The first visible hole is clamped so three stay on screen. Example: level 7 with
        // levelCount 9 gives scrollPos 6, and levelCount 4 allows at most 1.
        int maxScroll = this.levelCount - 3;

        if (this.scrollPos > maxScroll) {
            this.scrollPos = maxScroll; // scroll max
        }

        // Once the last hole is reached, recordBuffer[0] no longer holds 95, so mainLoop next
        // starts with maxSteps 0.
        if (this.level + 1 >= this.levelCount) {
            this.recordBuffer[0] = 51;
        }
    }

    // Método para scroll do mapa das fases
    private boolean scrollBy(byte direction) {
        // Scrolls the course view 4 pixels. direction -1 goes back and any other value goes
        // forward. Returns false when the view can't move or when the course isn't scrollable
        // (slopeC < 5 or holeCount >= 2). busyTimer is 0 on every return.
        busyTimer = 0;

        if (slopeC >= 5 && holeCount < 2) {
            if (direction == -1) {
                if (baseX > mapCols) {
                    busyTimer = 1;

                    // digitCount is a ring index over frameSteps strip images and wraps on both
                    // ends.
                    digitCount--;
                    if (digitCount < 0) {
                        digitCount = frameSteps - 1;
                    }

                    baseX -= 4;

                } else {
                    if (mapCols == 0) {
                        return false;
                    }

                    // Going back, the strip window recedes 2 at a time. A strip is redrawn only
                    // when mapCols isn't a multiple of 4.
                    mapCols -= 2;
                    baseX = mapCols;

                    if ((mapCols & 3) != 0) {
                        busyTimer = 1;

                        digitCount--;
                        if (digitCount < 0) {
                            digitCount = frameSteps - 1;
                        }
                        drawStrip(digitCount, mapCols - 2);
                    }
                }
            } else if (baseX < mapCols + extraX) {
                busyTimer = 1;

                digitCount++;
                if (digitCount >= frameSteps) {
                    digitCount = 0;
                }

                baseX += 4;
            } else {
                // Limitar o scroll ao fim do mapa
                int maxScrollX = slopeC * 32;
                // The course is slopeC*32 pixels long and 320 are visible. Example: slopeC 20 and
                // baseX 316 leave 4, which stops the scroll.
                int remaining = maxScrollX - (baseX + 320);
                if (remaining < 6) {
                    return false;
                }

                mapCols += 4;
                baseX += 4;

                if ((mapCols & 3) == 0) {
                    busyTimer = 1;

                    // The new strip sits 80 slots ahead in the ring. One subtraction wraps it only
                    // while frameSteps is at least 80.
                    int strip = digitCount + 80;
                    if (strip >= frameSteps) {
                        strip -= frameSteps;
                    }

                    digitCount++;
                    if (digitCount >= frameSteps) {
                        digitCount = 0;
                    }

                    // The strip is drawn at the right edge of the view, baseX + 316.
                    drawStrip(strip, baseX + 320 - 4);
                }
            }

            busyTimer = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Redraws ring image `strip` as map rows row..row+3, 200 pixels wide and 4 high. holeCount
     * above holeHeight draws a green field with a marker. Below holeHeight it draws background,
     * edges and map shifted 36 pixels right. When they are equal it draws a green fill with map
     * runs and no shift.
     */
    private void drawStrip(int strip, int row) {
        int markerX = courseWidth;
        Graphics graphics = digitImages[strip].getGraphics();

        if (holeCount > holeHeight) {
            int line;
            graphics.setColor(65280);
            graphics.fillRect(0, 0, 200, 4);
            // Each marker line is drawn only if its row lies in this strip's rows
            // strip*4..strip*4+3, and & 3 gives the local line. Example: courseHeight 41 and strip
            // 10 (rows 40..43) draw lines 0..3, skipping row 39.
            if (courseHeight - 2 >= strip * 4 && courseHeight - 2 <= strip * 4 + 3) {
                line = courseHeight - 2 & 3;
                graphics.setColor(0);
                graphics.drawLine(markerX - 1, line, markerX + 1, line);
            }
            if (courseHeight - 1 >= strip * 4 && courseHeight - 1 <= strip * 4 + 3) {
                line = courseHeight - 1 & 3;
                graphics.setColor(0);
                graphics.drawLine(markerX - 2, line, markerX + 2, line);
            }
            if (courseHeight >= strip * 4 && courseHeight <= strip * 4 + 3) {
                line = courseHeight & 3;
                graphics.setColor(0);
                graphics.drawLine(markerX - 2, line, markerX + 2, line);
            }
            if (courseHeight + 1 >= strip * 4 && courseHeight + 1 <= strip * 4 + 3) {
                line = courseHeight + 1 & 3;
                graphics.setColor(0);
                graphics.drawLine(markerX - 2, line, markerX + 2, line);
            }
            if (courseHeight + 2 >= strip * 4 && courseHeight + 2 <= strip * 4 + 3) {
                line = courseHeight + 2 & 3;
                graphics.setColor(0);
                graphics.drawLine(markerX - 1, line, markerX + 1, line);
            }
            return;
        }

        // The background image repeats every 8 strips (32 pixels), so strip & 7 picks the 4-pixel
        // band to show.
        int tileRow = strip & 7;
        if (holeCount < holeHeight) {
            for (int tile = 0; tile < 7; tile++) {
                graphics.drawImage(backgroundImages[6], 32 * tile, -(tileRow * 4), 20);
            }
            // Every translate(36) is undone below, because the map section adds its own shift.
            graphics.translate(36, 0);
            int index = row * 2;
            // edgeBuf holds one (start, length) byte pair per line, 2 bytes per map row, and the
            // check needs the 4 pairs ahead.
            if (index + 8 < edgeBuf.length) {
                for (int line = 0; line < 4; line++) {
                    byte start = edgeBuf[index++];
                    byte length = edgeBuf[index++];
                    graphics.setColor(barColors[1]);
                    graphics.drawLine(start, line, start + length, line);
                }
            }

            index = row * 2;
            if (index + 8 < edgeData.length) {
                for (int line = 0; line < 4; line++) {
                    byte start = edgeData[index++];
                    byte length = edgeData[index++];
                    // The low 7 bits are the first visible x, and & 112 aligns it down to a
                    // 16-pixel tile. Example: start 37 gives drawX 32, clipX 37 and a first clip
                    // width of 11. clipX 0 draws nothing on that line.
                    int drawX = start & 112;
                    int clipX = start & 127;
                    if (clipX != 0) {
                        int clipWidth = 16 - (clipX - drawX);
                        if (length < clipWidth) {
                            clipWidth = length;
                        }

                        graphics.setClip(clipX, line, clipWidth, 1);
                        // Odd lines draw the image one pixel higher, so lines 2 and 3 repeat image
                        // rows 0 and 1.
                        graphics.drawImage(backgroundImages[1], drawX, line + (line & 1) * -1, 20);
                        drawX += 16;
                        int remaining = length - clipWidth;
                        graphics.setClip(0, 0, 200, 4);

                        // The remaining length is covered by whole 16-pixel tiles, and the last
                        // one is clipped to what is left. The clip is reset after each tile.
                        while (remaining > 0) {
                            if (remaining < 16) {
                                graphics.setClip(drawX, line, remaining, 1);
                            }

                            graphics.drawImage(backgroundImages[1], drawX, line + (line & 1) * -1, 20);
                            drawX += 16;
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

        if (holeCount < holeHeight) {
            graphics.translate(36, 0); // mover tudo abaixo para a direita
        }

        int x = 0;
        int line = 0;
        // rowOffsets holds (type, length) int runs, and each map row starts mapHeight entries
        // apart.
        int index = row * mapHeight;
        if (index + 8 < rowOffsets.length) {
            while (line < 4) {
                int type = rowOffsets[index++];
                int length = rowOffsets[index++];
                // Types 0, 1 and 2 only advance x. 3..19 are barColors line colours. 20 and up are
                // icons from iconImages in bands of 20.
                if (type != 0 && type != 2 && type != 1) {
                    if (type < 20) {
                        graphics.setColor(barColors[type]);
                        graphics.drawLine(x, line, x + length, line);
                        // Type 4 also colours its two end pixels with barColors[12] and [13].
                        if (type == 4) {
                            graphics.setColor(barColors[12]);
                            graphics.drawLine(x, line, x, line);
                            graphics.setColor(barColors[13]);
                            graphics.drawLine(x + length, line, x + length, line);
                        }
                    } else if (line == 0) {
                        // On line 0, an icon type past its band base is drawn that many pixels
                        // higher. Example: type 23 draws icon 0 at y -3, so its upper part falls
                        // above the strip. On other lines only the exact bases 20, 40, 60 and 80
                        // draw.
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

                        graphics.drawImage(iconImages[icon], x, iconY, 20);
                    } else if (type == 20 || type == 40 || type == 60 || type == 80) {
                        int icon = (type - 20) / 20;
                        graphics.drawImage(iconImages[icon], x, line, 20);
                    }
                }

                x += length;
                // A run reaching x 200, or a -1 entry, ends the line, and reading resumes at the
                // next map row.
                if (x >= 200 || rowOffsets[index] == -1) {
                    x = 0;
                    line++;
                    index = (row + line) * mapHeight;
                }
            }
        }

        // Mastro branco e bandeira vermelha
        int finishRow = mapOffset * holeCount;
        // The flag is drawn only in strips overlapping rows finishRow-10..finishRow-1. The pole is
        // white with a black pixel beside it, the flag is red and 3 wide (5 on its middle row),
        // and the top is a 2-pixel red cap.
        if (holeCount < holeHeight && row < finishRow && row + 3 >= finishRow - 10) {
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

        if (holeCount < holeHeight) {
            graphics.translate(-36, 0); // mover de volta o canvas
        }
    }

    /**
     * Returns the map run type covering column col of map row rowIndex, clamped to 0..59. mode 0
     * sets the position, and any other mode moves it by (col, rowIndex) from the last lookup.
     */
    private int lookupTile(int col, int rowIndex, int mode) {
        if (mode == 0) {
            // A position 320 or more past baseX is off screen and reads as 0.
            if (rowIndex - baseX >= 320) {
                return 0;
            }

            digitSpacing = col;
            digitBase = rowIndex;
        } else {
            digitSpacing += col;
            digitBase += rowIndex;
        }

        int start = digitBase * mapHeight;
        int mapIndex = -1;
        int x = 0;

        while (x < 200) {
            // Stopping 3 entries short of bufSize keeps both reads of a pair inside the data.
            if (start > bufSize - 3) {
                mapIndex = 0;
                break;
            }

            mapIndex = rowOffsets[start++];
            int len = rowOffsets[start++];
            // A column outside 0..199 matches no run and returns the type of the last run read,
            // after clamping.
            if (digitSpacing >= x && digitSpacing < x + len) {
                break;
            }

            x += len;
        }

        if (mapIndex < 0 || mapIndex >= 60) {
            mapIndex = 0;
        }

        return mapIndex;
    }

    /**
     * Same lookup as lookupTile mode 0 with no screen check. It also sets the position that a
     * following relative lookupTile starts from.
     */
    private int tileAt(int col, int rowIndex) {
        int x = 0;
        int[] tiles = rowOffsets;
        digitSpacing = col;
        digitBase = rowIndex;
        int start = digitBase * mapHeight;
        int mapIndex = -1;

        while (x < 200) {
            if (start > bufSize - 3) {
                mapIndex = 0;
                break;
            }
            mapIndex = tiles[start++];
            int len = tiles[start++];
            if (digitSpacing >= x && digitSpacing < x + len) {
                break;
            }

            x += len;
        }

        if (mapIndex < 0 || mapIndex >= 60) {
            mapIndex = 0;
        }
        return mapIndex;
    }

    /**
     * One menu frame. Returns the chosen item code (menuItemBase plus selected row), or -1 while
     * nothing is chosen or menuSprite is still animating.
     */
    private int handleNavigation() {
        this.tickTimers();
        int len = guard[this.listMode];
        if (this.menuSprite.remainingFrames > 0) {
            this.menuSprite.nextFrame();
        } else {
            // cameraY is the slide speed (±3), and rowHeight accumulates it until it reaches the
            // highlight height entityIndex. Example: height 12 takes 4 frames per move. The
            // selection wraps at both ends.
            this.rowHeight += this.cameraY;
            if (this.rowHeight >= this.entityIndex) {
                this.cameraY = 0;
                this.rowHeight = 0;
                --this.selectedRow;
                if (this.selectedRow < 0) {
                    this.selectedRow = len - 1;
                }
                // Item code 3 is only offered when maxSteps is nonzero, matching mainLoop case 3.
                if (3 == this.selectedRow + menuItemBase[this.listMode] && this.maxSteps == 0) {
                    this.clearCommand(2);
                } else {
                    this.pressCommand(2);
                }
            } else if (this.rowHeight <= -this.entityIndex) {
                this.cameraY = 0;
                this.rowHeight = 0;
                ++this.selectedRow;
                if (this.selectedRow > len - 1) {
                    this.selectedRow = 0;
                }
                if (3 == this.selectedRow + menuItemBase[this.listMode] && this.maxSteps == 0) {
                    this.clearCommand(2);
                } else {
                    this.pressCommand(2);
                }
            }
            if (this.cameraY == 0) {
                if (this.upBlocked() || this.downBlocked()) {
                    this.cameraY = -3;
                } else if (this.leftPressed() || this.rightPressed()) {
                    this.cameraY = 3;
                }
            }

            // Selection is accepted only between slides, so an item can't be chosen mid-move.
            if ((this.selectPressed() || this.keys[2]) && this.cameraY == 0) {
                this.clearCommand(2);
                return this.selectedRow + menuItemBase[this.listMode];
            }
        }
        return -1;
    }

    /**
     * Loads the 4 barValues bytes of entry bumperHits[slot] into the rank, spin and card arrays.
     * Index 0 uses slot 0, and any other index uses slot 1. Index 1 is always written as well.
     * Example: bumperHits[0] 2 reads bytes 8..11.
     */
    private void setBarValues(int index) {
        int slot = index;
        if (index != 0) {
            slot = 1;
        }

        this.rankList[slot] = this.rankList[1] = this.barValues[this.bumperHits[slot] * 4];
        this.spinA[slot] = this.spinA[1] = this.barValues[this.bumperHits[slot] * 4 + 1];
        this.cardSlot[slot] = this.cardSlot[1] = this.barValues[this.bumperHits[slot] * 4 + 2];
        this.spinD[slot] = this.spinD[1] = this.barValues[this.bumperHits[slot] * 4 + 3];
    }

    /**
     * Switches to menu `mode`, resets the selection to row 0, sets entityMax to the item count
     * capped at 9, and sets entityCount to half the largest odd number not above it. Example: 9
     * gives 4, 6 gives 2, 4 gives 1.
     */
    private void setMode(int mode) {
        this.listMode = mode;
        this.selectedRow = guard[this.listMode];
        if (this.selectedRow > 9) {
            this.selectedRow = 9;
        }

        this.entityMax = this.selectedRow;
        if ((this.selectedRow & 1) == 0) {
            --this.selectedRow;
        }

        this.selectedRow /= 2;
        this.entityCount = this.selectedRow;
        this.selectedRow = 0;
    }

    /**
     * Runs the menu until an item ends it, one frame per pass. Its return leaves the next state in
     * ballX/ballY/ballZ.
     */
    private void mainLoop() {
        clipCount = 4210752;
        boolean done = false;
        this.setMode(this.listMode);
        this.prepareLevel();
        this.entityIndex = this.highlightCardImage.getHeight();
        this.maxSteps = 0;
        // recordBuffer[0] 95 marks a round in progress. Only then is item 3 usable, and new games
        // ask before replacing it.
        if (this.recordBuffer[0] == 95) {
            this.maxSteps = 1;
        }

        while (!done) {
            long startTime = System.currentTimeMillis();
            switch (this.handleNavigation()) {
                case 0:
                    this.musicTrack = 0;
                    this.activeCount = 1;

                    // Answering 0 keeps the round and goes back with ballX 3.
                    if (this.recordBuffer[0] == 95 && showDialog(this.getText(26), this.getText(27), true, this.getText(38), this.getText(39), 0) == 0) {
                        this.ballX = 3;
                        this.ballY = 0;
                        return; // Cancelado pelo jogador
                    }

                    this.introTimer = 1;
                    this.repaint();
                    this.serviceRepaints();
                    this.bumperHits[1] = 0;
                    this.bumperHits[0] = 0;
                    this.levelStep = 0;
                    this.setBarValues(0);
                    this.loadAnimFrame(0);
                    this.level = -1;
                    this.advanceLevel(0);
                    // A new game clears the first hole of both record rows (60 and 78) that
                    // buildGrid reads.
                    this.recordBuffer[60] = 0;
                    this.recordBuffer[78] = 0;
                    this.packLevelState();
                    return;
                case 1:
                    this.musicTrack = 0;
                    this.stepCount2 = 2;
                    this.setMode(2);
                    this.resetView();
                    this.pressCommand(3);
                    this.pressCommand(2);
                    break;
                case 2:
                    this.musicTrack = 1;
                    this.stepCount2 = 3;
                    this.setMode(3);
                    this.resetView();
                    this.pressCommand(3);
                    this.pressCommand(2);
                    break;
                case 3:
                    // Item 3 does nothing unless a round is in progress.
                    if (this.maxSteps > 0) {
                        this.loadLevelState();
                        done = true;
                    }
                    break;
                case 4:
                    this.setMode(4);
                    this.resetView();
                    this.pressCommand(3);
                    this.pressCommand(2);
                    break;
                case 5:
                case 23:
                    this.setMode(5);
                    this.resetView();
                    this.pressCommand(3);
                    this.pressCommand(2);
                    break;
                case 6:
                    showDialog("", "\n\n" + this.getText(6), true, null, null, 3);
                    this.loadLocalizedText(null, 3);
                    this.resetGame();
                    this.ballY = 0;
                    this.ballX = 3;
                    done = true;
                    break;
                case 7:
                    if (variant == 2) {
                        try {
                            if (showDialog("", this.getText(82), true, this.getText(38), this.getText(39), 0) == 1) {
                                // The request runs on its own thread so this loop isn't held while
                                // the platform handles it. Any failure is ignored.
                                new Thread(
                                        new Runnable() {
                                            public final void run() {
                                                try {                                    
                                                    ((MIDlet) app).platformRequest(((MIDlet) app).getAppProperty("MoreGames_WAP_URI"));
                                                } catch (Exception e) {
                                                }
                                            }
                                        }).start();     
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (variant == 1) {
                        showDialog("", this.getText(67), true, this.getText(37), null, 0);
                    }

                    this.ballY = 0;
                    this.ballX = 3;
                    done = true;
                    break;
                case 8:
                    return;
                case 9:
                    this.activeCount = 1;
                    if (this.recordBuffer[0] == 95 && showDialog(this.getText(26), this.getText(27), true, this.getText(38), this.getText(39), 0) == 0) {
                        this.ballX = 3;
                        this.ballY = 0;
                        return; // Cancelado pelo jogador
                    }
                    this.ballX = 4;
                    this.ballY = 0;
                    done = true;
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                    this.bestScore = 1;
                    if (this.listMode == 2 && this.selectedRow == 1 || this.listMode == 3 && this.selectedRow == 0) {
                        this.bestScore = 0;
                    }

                    this.activeCount = 2;
                    if (this.recordBuffer[0] == 95 && showDialog(this.getText(26), this.getText(27), true, this.getText(38), this.getText(39), 0) == 0) {
                        this.ballX = 3;
                        this.ballY = 0;
                        return; // Cancelado pelo jogador
                    }
                    this.ballX = 4;
                    this.ballY = 0;
                    done = true;
                    break;
                case 14:
                case 22:
                    this.pressCommand(2);
                    this.resetState(0);
                    this.musicOn ^= 1;
                    if (this.musicOn == 1) {
                        this.playMusic((byte) 1);
                    }
                    // packHeader follows every settings change in these cases.
                    this.packHeader();
                    break;
                case 15:
                    this.pressCommand(2);
                    this.resetState(0);
                    this.helpShown ^= 1;
                    if (this.helpShown == 1) {
                        Vibration.start(50, 5);
                    }
                    this.packHeader();
                    break;
                case 16:
                    this.pressCommand(2);
                    this.resetState(0);

                    // difficulty cycles 0..4, and languageIndex always mirrors it.
                    ++this.difficulty;
                    if (this.difficulty >= 5) {
                        this.difficulty = 0;
                    }

                    this.languageIndex = this.difficulty;
                    this.packHeader();
                    break;
                case 17:
                case 18:
                case 19:
                    this.loadLocalizedText(null, this.selectedRow);
                    this.setMode(5);
                    this.pressCommand(2);
                    break;
                case 20:
                    this.resetGame();
                    this.resetView();
                    this.prepareLevel();
                    this.ballX = 6;
                    this.ballY = this.hiScore;
                    this.ballZ = this.combo;

                    if (this.ballZ == 3) {
                        this.ballY = 0;
                    }

                    this.pressCommand(this.maxCombo);
                    this.pressCommand(this.timeLeft);
                    done = true;
                    break;
                case 21:
                    if (!this.gameOver) {
                        this.ballX = 6;
                        this.ballY = 0;
                        this.ballZ = 5;
                        this.livesLeft = 8;
                        return;
                    }
                    break;
                case 24:
                    if (showDialog(this.getText(28), this.getText(29), true, this.getText(38), this.getText(39), 0) == 1) {
                        this.resetView();
                        this.ballX = 3;
                        this.ballY = 0;
                        this.animFrame = null;
                        done = true;
                    }
                    if (this.ballX == 8) {
                        this.selectedRow = 0;
                        this.resetView();
                        this.pressCommand(2);
                    }
                    break;
                case 25:
                case 26:
                case 27:
                    this.levelStep = this.selectedRow;
                    this.setMode(8);
                    this.pressCommand(2);

                    // The menu opens on the row for the current course length: 18, 9 and 4 map to
                    // rows 0, 1 and 2. Cases 28..30 map back, with 18 as the default.
                    if (this.levelCount == 18) {
                        this.selectedRow = 0;
                    } else if (this.levelCount == 9) {
                        this.selectedRow = 1;
                    } else if (this.levelCount == 4) {
                        this.selectedRow = 2;
                    }
                    break;
                case 28:
                case 29:
                case 30:

                    switch (this.selectedRow) {
                        case 1:
                            this.levelCount = 9;
                            break;
                        case 2:
                            this.levelCount = 4;
                            break;
                        default:
                            this.levelCount = 18;
                    }
                    this.packHeader();
                    this.introTimer = 1;
                    this.repaint();
                    this.serviceRepaints();
                    this.loadAnimFrame(0);
                    this.level = -1;
                    this.advanceLevel(0);
                    this.recordBuffer[60] = 0;
                    this.recordBuffer[78] = 0;
                    this.packLevelState();
                    return;
            }

            // Saindo do loop
            if (this.keys[4]) {
                done = true;
            }

            // Voltar ao menu anterior
            if (this.keys[3]) {
                if (this.listMode == 7) {
                    this.ballX = 4;
                    this.ballY = 0;
                    done = true;
                } else if (this.listMode == 5 && this.ballX == 8) {
                    this.listMode = 6;
                    this.setMode(6);
                    this.resetView();
                    this.pressCommand(2);
                } else if (this.listMode == 8) {
                    this.setMode(7);
                    this.pressCommand(3);
                } else {
                    this.setMode(0);
                    this.resetView();
                    this.pressCommand(4);
                    this.pressCommand(2);
                }
            }

            this.repaint();
            this.serviceRepaints();
            // Sleeps for what is left of frameTime. The argument goes negative when a frame
            // overruns.
            this.waitFrame((int) (this.frameTime - (System.currentTimeMillis() - startTime)));
            ++this.cursorRow;
        }
    }
}
