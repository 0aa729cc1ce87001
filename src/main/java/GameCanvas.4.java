import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    private boolean[] keyStates = new boolean[11];
    public boolean[] keys = new boolean[11];
    private int hoverRow = -1;
    private int hoverCol = -1;

    private Command cmdOk;
    private Command cmdBack;
    private Command cmdExit;
    private Command cmdCancel;

    private boolean option1Enabled;
    private boolean option2Enabled;
    private int soundLevel;
    private int vibrateLevel;

    private Font font;
    public int[] barColors;
    public byte[] barValues;
    public short[] arcValues;

    private int frame;
    private int subFrame;
    private Image[] frames;
    private Image[] backgroundImages;

    private int levelIndex;
    private boolean inputLocked;

    private int scrollX;
    private int scrollY;

    private Button loader;
    private int screen;
    private int screenStep;
    private int menuStep;

    private int slotCount;
    private int selectedSlot;
    private int lastMove;
    private int moveCount;
    private int[] gridCells;

    private int cursorX;
    private int cursorY;
    private int activeCount;
    private int activeIndex;
    private int scorecardPlayer;
    private int flagD2;

    private int[] topSlots;
    private int[] bottomSlots;
    private int[] spawnX;
    private int[] cupYs;

    private int[] cardOwnerCost;
    private int[] cardSlot;
    private int[] cardKind;
    private int[] cardType;

    private int[] cardStats;
    private int[] cardCount;

    private int maxEnemies;

    private Image[] miniImages;
    private Image[] cardImages;
    private Image blankCardImage;
    private Image highlightCardImage;
    private Image ballImage;
    private Image badgeImage;
    private Image hudImage;
    private Image scrollUpImage;
    private Image cursorImage;

    private int hudValueA;
    private int hudValueB;
    private int hudFrame;

    private int animTick;
    private int clipY;
    private int clipW;
    private int stepLimit;
    private int curBarValue;
    private int holeCount;
    private int startSpeed;
    private boolean gameOver;
    private int activeSlot;
    private int moveSpeed;
    private int effectVolume;
    private boolean showHelp;
    private int barPos;
    private int barPosAlt;
    private int barStep;
    private int boardState;
    private boolean muted;
    private int barMax;
    private int barTarget;
    private int barMin;
    private int barClamp;

    private int baseX;
    private Image animFrame;
    private int levelIndexAlt;

    public static int[] keyMap;
    public static String[] menuItems;
    public short difficulty;

    private static int lineHeight;

    private String[] levelNames;
    private int doneFlag;
    public int armor;
    public int shield;
    public int energy;
    public int coins;
    private int busyTimer;

    private int rowHeight;
    private int selectedRow;
    private int entityCount;
    private int entityIndex;
    private int entityMax;
    private int listMode;
    private static final int[] rowOffsets;
    private static final int[] rowCounts;
    public int maxSteps;
    public int musicTrack;
    public String bodyText;
    public int lineCount;
    public int scrollOffset2;
    public int maxScroll;
    public int focusIndex;
    public int[] lineOffsets;

    /**
     * Paints the screen selected by screen and its sub-steps. Apart from the splash and loading
     * screens the drawing area is 200x320, and several paths return early, skipping the corner
     * labels.
     */
    public final void drawScreen(Graphics graphics) {
        graphics.setFont(this.font);
        graphics.setClip(0, 0, 200, 320);
        // Only the first held frame paints the message; the following held calls return without
        // painting.
        if (this.frame == 1) {
            drawBackground(graphics);
            StringBuffer buffer = new StringBuffer("A");
            buffer.setLength(0);
            buffer.append(getText(6));
            this.levelNames[0] = buffer.toString();
            // The entry after the last line is set to null to end the list passed to drawMenu.
            // levelNames needs room for five entries in the longest case.
            this.levelNames[1] = null;
            drawMenu(graphics, this.levelNames, 1);
        }
        // While the message is held, only the frame counter advances
        if (this.frame > 0) {
            // The hold lasts 50 calls: frame goes 1..50, and the call that sees 50 sets it back to
            // 0, so the next call draws the normal screen.
            this.frame++;
            if (this.frame > 50) {
                this.frame = 0;
            }
            return;
        }
        switch (this.screen) {
            case 1:
                graphics.setClip(0, 0, 240, 320);
                switch (this.screenStep) {
                    case 0:
                        paintBox(graphics, 16777215, 1, 0, 0, 240, 320);
                        // Anchor 3 (HCENTER | VCENTER) centres the image on the 240x320 area.
                        graphics.drawImage(this.frames[0], 120, 160, 3);
                        break;
                    case 1:
                        paintBox(graphics, 16777215, 1, 0, 0, 240, 320);
                        graphics.drawImage(this.frames[1], 120, 160, 3);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                graphics.setClip(0, 0, 240, 320);
                // Nothing is drawn on this screen until frames[2] is loaded.
                if (this.frames[2] != null) {
                    paintBox(graphics, 16777215, 1, 0, 0, 240, 320);
                    graphics.drawImage(this.frames[2], 120, 160, 3);
                    paintBox(graphics, 0, 1, 28, 300, 184, 5);
                    // subFrame is a percentage of the 184-px bar, so 50 gives 92 px. Multiplying
                    // before dividing keeps the integer result exact to the pixel.
                    paintBox(graphics, 16711680, 1, 28, 300, (this.subFrame * 184) / 100, 5);
                }
                break;
            case 3:
            case 5:
            case 8: {
                paintBox(graphics, 8705344, 1, 0, 0, 200, 320);
                if (this.backgroundImages[5] != null) {
                    graphics.drawImage(this.backgroundImages[5], 0, 0, 20);
                }
                // loopCount is the index of the last entry in the current list.
                int loopCount = rowCounts[this.listMode] - 1;
                // The block of entityMax rows, entityIndex px apart, is centred vertically and
                // moved 20 px down. Example: 5 rows of 30 px give (320 - 150) / 2 + 20 = 105. The
                // clip then starts one row higher, at 75, and is 150 px tall.
                int verticalPos = ((320 - (this.entityMax * this.entityIndex)) / 2) + 20;
                int clipY = verticalPos - this.entityIndex;
                int clipHeight = this.entityMax * this.entityIndex;
                // The list wraps around so the selected row keeps its place on screen
                int entitySlot = this.selectedRow - this.entityCount;
                if (entitySlot < 0) {
                    entitySlot += loopCount + 1;
                }
                // rowHeight shifts every row by the same amount, and the highlight is only shown
                // while it is 0. The clip hides rows pushed outside the block.
                int verticalPos2 = verticalPos + this.rowHeight;
                for (int visibleRow = 0; visibleRow < this.entityMax; visibleRow++) {
                    graphics.setColor(16777215);
                    // Past the last entry the list continues from entry 0, so the visible rows are
                    // always taken from a cyclic list.
                    if (entitySlot > loopCount) {
                        entitySlot = 0;
                    }
                    graphics.setClip(0, clipY, 200, clipHeight);
                    int leftPos = 10;
                    if (this.listMode == 7) {
                        leftPos = 0;
                    }
                    // Each row is built from one image used twice. It is anchored bottom-left at
                    // leftPos, then bottom-right at 200 - leftPos with the clip limited to x >=
                    // 100, so the image's right end forms the right half of the row.
                    if (entitySlot == this.selectedRow && this.rowHeight == 0) {
                        graphics.drawImage(this.highlightCardImage, leftPos, verticalPos2, 36);
                        graphics.setClip(100, clipY, 100, clipHeight);
                        graphics.drawImage(this.highlightCardImage, 200 - leftPos, verticalPos2, 40);
                        graphics.setClip(0, 0, 200, 320);
                        graphics.setClip(0, clipY, 200, clipHeight);
                        graphics.setColor(16776960);
                    } else {
                        graphics.drawImage(this.blankCardImage, leftPos, verticalPos2, 36);
                        graphics.setClip(100, clipY, 100, clipHeight);
                        graphics.drawImage(this.blankCardImage, 200 - leftPos, verticalPos2, 40);
                        graphics.setClip(0, 0, 200, 320);
                        graphics.setClip(0, clipY, 200, clipHeight);
                    }
                    // rowOffsets turns the slot into a global row number, which keyMap maps to a
                    // text id. Rows 3, 14, 15, 16 and 22 get extra handling by that number.
                    int row = entitySlot + rowOffsets[this.listMode];
                    StringBuffer rowLabel = new StringBuffer(getText(keyMap[row]));
                    // Drawing these rows also normalises soundLevel to 0 or 1. While it is 0,
                    // stopSound is called on every repaint of the list.
                    if (row == 14 || row == 22) {
                        if (this.soundLevel > 0) {
                            rowLabel.append(getText(7));
                            this.soundLevel = 1;
                        } else {
                            rowLabel.append(getText(8));
                            this.soundLevel = 0;
                            stopSound();
                        }
                        // The row is still drawn when option1Enabled is false, only in grey
                        // (0xC0C0C0).
                        if (!this.option1Enabled) {
                            graphics.setColor(12632256);
                        }
                    }
                    if (row == 15) {
                        // Drawing this row likewise normalises vibrateLevel to 0 or 1.
                        if (this.vibrateLevel > 0) {
                            rowLabel.append(getText(7));
                            this.vibrateLevel = 1;
                        } else {
                            rowLabel.append(getText(8));
                            this.vibrateLevel = 0;
                        }
                        if (!this.option2Enabled) {
                            graphics.setColor(12632256);
                        }
                    }
                    if (row == 16) {
                        // difficulty must be a valid index into menuItems.
                        rowLabel.append(new StringBuffer().append(" ").append(menuItems[this.difficulty]).toString());
                    } else if (row == 3 && this.maxSteps == 0) {
                        graphics.setColor(12632256);
                    }
                    // Anchor 65 (HCENTER | BOTTOM) centres the text 4 px above the card bottom.
                    graphics.drawString(rowLabel.toString(), 100, verticalPos2 - 4, 65);
                    // Resets the colour so a greyed row does not carry its colour over to the next
                    // one.
                    graphics.setColor(16777215);
                    verticalPos2 += this.entityIndex;
                    entitySlot++;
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
                // cardStats[activeIndex] selects both the name text (2 + n) and the block of four
                // bar values below.
                graphics.drawString(getText(2 + this.cardStats[this.activeIndex]), 100, 32, 65);
                if (this.animFrame != null) {
                    graphics.drawImage(this.backgroundImages[2], 142, 50, 20);
                    graphics.setClip(156, 52, 20, 37);
                    graphics.drawImage(this.animFrame, 156, 52, 20);
                    graphics.setClip(0, 0, 200, 320);
                }
                int stepHeight = this.font.getHeight() << 1;
                for (int i = 0; i < 4; i++) {
                    graphics.setColor(16777215);
                    graphics.drawString(getText(63 + i), 12, 60 + (stepHeight * i), 68);
                    graphics.fillRect(12, 60 + (stepHeight * i) + 4, 44, 6);
                    // There are four values per entry, at 10 px per point. A value of 4 fills 40
                    // px, the inside of the 44-px white track.
                    paintBox(graphics, 16711680, 1, 14, 60 + (stepHeight * i) + 4 + 1, 10 * this.barValues[(this.cardStats[this.activeIndex] * 4) + i], 4);
                }
                graphics.setColor(16776960);
                // Small arrow heads on both sides of the title
                int extra3 = 0;
                // The arrow width goes 0, 1, 2, 3, 2, 1, 0 over the seven rows, giving 3-px
                // triangles whose flat side is at x 20 and x 180.
                for (int i2 = 0; i2 < 7; i2++) {
                    graphics.drawLine(20 - extra3, 21 + i2, 20, 21 + i2);
                    graphics.drawLine(180, 21 + i2, 180 + extra3, 21 + i2);
                    if (i2 < 3) {
                        extra3++;
                    } else {
                        extra3--;
                    }
                }
                break;
            }
            case 6:
                // Case 6 draws nothing at all while inputLocked is false.
                if (!this.inputLocked) {
                    break;
                }
                if (this.menuStep == 5) {
                    graphics.setClip(0, 0, 240, 320);
                    if (this.screenStep == 2) {
                        drawBackground(graphics);
                        int diff = this.shield - this.armor;
                        StringBuffer menuText = new StringBuffer("A");
                        graphics.setColor(16777215);
                        graphics.drawString(getText(15), 29, 9, 65);
                        int lineIndex = 0;
                        menuText.setLength(0);
                        menuText.append(getText(16));
                        this.levelNames[lineIndex++] = menuText.toString();
                        // Compares the two cardCount totals and shows the leader's name, then "+"
                        // and the margin. A tie shows text 69 with no margin line. Example: counts
                        // 5 and 3 give player 0's name and "+2".
                        if (this.musicTrack == 1) {
                            menuText.setLength(0);
                            int status = 0;
                            if (this.cardCount[0] > this.cardCount[1]) {
                                menuText.append(getText(2 + this.cardStats[0]));
                            } else if (this.cardCount[1] > this.cardCount[0]) {
                                menuText.append(getText(2 + this.cardStats[1]));
                                status = 1;
                            } else {
                                menuText.append(getText(69));
                                status = 2;
                            }
                            this.levelNames[lineIndex++] = menuText.toString();
                            menuText.setLength(0);
                            if (status != 2) {
                                menuText.append("+");
                                if (status == 0) {
                                    menuText.append(String.valueOf(this.cardCount[0] - this.cardCount[1]));
                                } else {
                                    menuText.append(String.valueOf(this.cardCount[1] - this.cardCount[0]));
                                }
                                this.levelNames[lineIndex++] = menuText.toString();
                            }
                            this.levelNames[lineIndex] = null;
                        } else if (this.activeCount > 1) {
                            int firstPlayer = 0;
                            int secondPlayer = 1;
                            int firstDiff = diff;
                            int secondDiff = this.coins - this.energy;
                            if (this.coins < this.shield) {
                                firstPlayer = 1;
                                secondPlayer = 0;
                                firstDiff = this.coins - this.energy;
                                secondDiff = diff;
                            }
                            menuText.setLength(0);
                            menuText.append(getText(2 + this.cardStats[firstPlayer]));
                            this.levelNames[0] = menuText.toString();
                            menuText.setLength(0);
                            menuText.append(getText(13));
                            menuText.append(":  ");
                            // A difference of zero shows text 17 instead of a number, and positive
                            // ones get "+".
                            if (firstDiff == 0) {
                                menuText.append(getText(17));
                            } else {
                                if (firstDiff > 0) {
                                    menuText.append("+");
                                }
                                menuText.append(String.valueOf(firstDiff));
                            }
                            this.levelNames[1] = menuText.toString();
                            menuText.setLength(0);
                            menuText.append(getText(2 + this.cardStats[secondPlayer]));
                            this.levelNames[2] = menuText.toString();
                            menuText.setLength(0);
                            menuText.append(getText(13));
                            menuText.append(":  ");
                            if (secondDiff == 0) {
                                menuText.append(getText(17));
                            } else {
                                if (secondDiff > 0) {
                                    menuText.append("+");
                                }
                                menuText.append(String.valueOf(secondDiff));
                            }
                            this.levelNames[3] = menuText.toString();
                            this.levelNames[4] = null;
                        } else {
                            // The first line keeps text 16 set above. Lines 1 to 3 follow, and
                            // entry 4 ends the list.
                            menuText.setLength(0);
                            if (diff == 0) {
                                menuText.append(getText(17));
                            } else {
                                if (diff > 0) {
                                    menuText.append("+");
                                }
                                menuText.append(String.valueOf(diff));
                            }
                            this.levelNames[1] = menuText.toString();
                            menuText.setLength(0);
                            menuText.append(getText(11));
                            menuText.append(":  ");
                            menuText.append(String.valueOf(this.armor));
                            this.levelNames[2] = menuText.toString();
                            menuText.setLength(0);
                            menuText.append(getText(13));
                            menuText.append(":  ");
                            menuText.append(String.valueOf(this.shield));
                            this.levelNames[3] = menuText.toString();
                            this.levelNames[4] = null;
                        }
                        drawMenu(graphics, this.levelNames, 1);
                        // Returning here also skips the corner labels at the end of the method.
                        return;
                    }
                    int measureHeight = this.font.getHeight() + 4;
                    int color = 16777215;
                    StringBuffer levelText = new StringBuffer("A");
                    drawBackground(graphics);
                    // Five rows normally, three in the musicTrack 1 layout. The frame is 4 px
                    // taller than the rows, leaving a 2-px border.
                    int rows = 5;
                    if (this.musicTrack == 1) {
                        rows = 3;
                    }
                    paintBox(graphics, 14278114, 1, 6, 50, 188, (rows * measureHeight) + 4);
                    paintBox(graphics, 0, 1, 8, 52, 184, rows * measureHeight);
                    graphics.setColor(16777215);
                    for (int i13 = 0; i13 < rows; i13++) {
                        int top2 = 52 + measureHeight + (i13 * measureHeight);
                        graphics.drawLine(8, top2, 192, top2);
                    }
                    // In this layout the column separators run over all three rows. In the other
                    // layout rows is still 5, so the separators stop one row short and leave the
                    // name row undivided.
                    if (this.musicTrack == 1) {
                        rows = 4;
                    }
                    // Separators at x 102, 132 and 162 bound three 30-px columns whose centres
                    // (117, 147, 177) are used for the values.
                    for (int i14 = 0; i14 < 3; i14++) {
                        int left3 = 102 + (i14 * 30);
                        graphics.drawLine(left3, 53, left3, 52 + ((rows - 1) * measureHeight));
                    }
                    // Page arrows when more columns exist to either side
                    if (this.moveCount != 0) {
                        // Uses the part of backgroundImages[12] at image x 16; the right-hand page
                        // arrow below uses x 24.
                        graphics.setClip(4, 40, 5, 9);
                        graphics.drawImage(this.backgroundImages[12], -12, 40, 20);
                        graphics.setClip(0, 0, 200, 320);
                    }
                    // moveCount is the first of three visible columns, so this arrow disappears
                    // once moveCount reaches slotCount - 3.
                    if (this.moveCount != this.slotCount - 3) {
                        graphics.setClip(192, 40, 5, 9);
                        graphics.drawImage(this.backgroundImages[12], 168, 40, 20);
                        graphics.setClip(0, 0, 200, 320);
                    }
                    int prevShift = measureHeight;
                    if (this.musicTrack == 1) {
                        drawText(graphics, getText(10), 10, 58, color);
                        int thirdLine = 58 + prevShift;
                        drawText(graphics, getText(22), 10, thirdLine, color);
                        drawText(graphics, getText(23), 10, thirdLine + prevShift, color);
                        // Each column takes four cells in gridCells. At most 18 columns are read,
                        // which matches the 72-cell offset of the second player's block.
                        int mul = 4 * this.moveCount;
                        int topPos = 117;
                        int column = this.moveCount;
                        while (column < this.moveCount + 3 && column < 18) {
                            levelText.setLength(0);
                            levelText.append(String.valueOf(this.gridCells[mul]));
                            int left4 = topPos - (this.font.stringWidth(levelText.toString()) / 2);
                            drawText(graphics, levelText.toString(), left4, 58, color);
                            int top3 = 58 + prevShift;
                            levelText.setLength(0);
                            // When the two middle cells are equal, one value fills both rows: the
                            // number itself if the fourth cell is 500, otherwise "E".
                            if (this.gridCells[mul + 1] == this.gridCells[mul + 2]) {
                                if (this.gridCells[mul + 3] == 500) {
                                    levelText.append(String.valueOf(this.gridCells[mul + 1]));
                                } else {
                                    levelText.append("E");
                                }
                                int left5 = topPos - (this.font.stringWidth(levelText.toString()) / 2);
                                drawText(graphics, levelText.toString(), left5, top3, color);
                                drawText(graphics, levelText.toString(), left5, top3 + prevShift, color);
                            } else {
                                // Otherwise each row is shown with a sign: positive values get
                                // "+", and negative ones keep their own "-".
                                if (this.gridCells[mul + 1] > 0) {
                                    levelText.append("+");
                                }
                                levelText.append(String.valueOf(this.gridCells[mul + 1]));
                                int left6 = topPos - (this.font.stringWidth(levelText.toString()) / 2);
                                drawText(graphics, levelText.toString(), left6, top3, color);
                                int top4 = top3 + prevShift;
                                levelText.setLength(0);
                                if (this.gridCells[mul + 2] > 0) {
                                    levelText.append("+");
                                }
                                levelText.append(String.valueOf(this.gridCells[mul + 2]));
                                int left7 = topPos - (this.font.stringWidth(levelText.toString()) / 2);
                                drawText(graphics, levelText.toString(), left7, top4, color);
                            }
                            column++;
                            mul += 4;
                            topPos += 30;
                        }
                        break;
                    }
                    drawText(graphics, getText(10), 10, 58, color);
                    int y2 = 58 + prevShift;
                    drawText(graphics, getText(11), 10, y2, color);
                    int y3 = y2 + prevShift;
                    drawText(graphics, getText(12), 10, y3, color);
                    int y4 = y3 + prevShift;
                    drawText(graphics, getText(13), 10, y4, color);
                    int y5 = y4 + prevShift;
                    if (this.activeCount >= 1) {
                        graphics.drawString(getText(2 + this.cardStats[this.scorecardPlayer]), 100, y5 + (measureHeight >> 1) + 2, 65);
                    }
                    // The second player's entries start 72 cells further on
                    int index = 4 * this.moveCount;
                    if (this.scorecardPlayer > 0) {
                        index += 72;
                    }
                    int topPos2 = 117;
                    for (int column = this.moveCount; column < this.moveCount + 3 && column < 18; column++) {
                        int top5 = 58;
                        // The first three cells of a column are printed as they are; the fourth is
                        // the result row below them.
                        for (int i17 = 0; i17 < 3; i17++) {
                            levelText.setLength(0);
                            levelText.append(String.valueOf(this.gridCells[index++]));
                            int left8 = topPos2 - (this.font.stringWidth(levelText.toString()) / 2);
                            drawText(graphics, levelText.toString(), left8, top5, color);
                            top5 += prevShift;
                        }
                        levelText.setLength(0);
                        int result = this.gridCells[index++];
                        // A value of 500 is left blank
                        if (result != 500) {
                            // 0 shows as "E", and other values are signed, e.g. 3 as "+3" and -2
                            // as "-2".
                            if (result == 0) {
                                levelText.append("E");
                            } else if (result > 0) {
                                levelText.append("+");
                            }
                            if (result != 0) {
                                levelText.append(String.valueOf(result));
                            }
                            int left9 = topPos2 - (this.font.stringWidth(levelText.toString()) / 2);
                            drawText(graphics, levelText.toString(), left9, top5, color);
                        }
                        topPos2 += 30;
                    }
                    break;
                }
                // While busyTimer is positive none of the board is drawn, and the corner labels at
                // the end are skipped too.
                if (this.busyTimer > 0) {
                    return;
                }
                drawBoard(graphics);
                if (this.boardState >= 0) {
                    drawBoardState(graphics);
                }
                // Every translate(36, 0) in this part is paired with a translate(-36, 0) under the
                // same holeCount test. The overlays therefore shift right by 36 px only while
                // holeCount is below startSpeed, and later drawing starts untranslated.
                if (this.gameOver) {
                    if (this.holeCount < this.startSpeed) {
                        graphics.translate(36, 0);
                    }
                    if (this.holeCount < this.startSpeed) {
                        for (int i19 = 0; i19 < this.activeCount; i19++) {
                            // The opponent (1 - activeIndex) gets no mini image while its kind is
                            // 6 or 7, and no card image while it is 6. This assumes activeIndex is
                            // 0 or 1.
                            if (i19 != 1 - this.activeIndex || (this.cardKind[1 - this.activeIndex] != 7 && this.cardKind[1 - this.activeIndex] != 6)) {
                                // Two card types share each mini image, e.g. cardType 4 and 5 both
                                // use miniImages[2].
                                graphics.drawImage(this.miniImages[this.cardType[i19] / 2], this.spawnX[i19], this.cupYs[i19] - this.baseX, 3);
                            }
                        }
                    }
                    for (int i20 = 0; i20 < this.activeCount; i20++) {
                        if (i20 != 1 - this.activeIndex || this.cardKind[1 - this.activeIndex] != 6) {
                            graphics.drawImage(this.cardImages[this.cardType[i20]], this.topSlots[i20], this.bottomSlots[i20] - this.baseX, 3);
                        }
                    }
                    if (this.holeCount < this.startSpeed) {
                        graphics.translate(-36, 0);
                    }
                }
                if (this.showHelp && this.scrollY != 0) {
                    if (this.holeCount < this.startSpeed) {
                        graphics.translate(36, 0);
                    }
                    int arrowX = this.cursorX;
                    int arrowY = this.cursorY - this.baseX;
                    // animTick runs 0..5. Masking with 6 gives 0 for ticks 0-1 (arrows 8 px out),
                    // 2 for ticks 2-3 (7 px) and 4 for ticks 4-5 (the 6-px default), so each pose
                    // lasts two repaints.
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
                    // All four arrows are cut from backgroundImages[12] through 9x5 or 5x9 clip
                    // windows. The image is shifted so the wanted part sits in the window: image x
                    // 0 for the top arrow, y 6 for the bottom one, and x 16 and x 24 for the side
                    // ones.
                    graphics.setClip(topX, topY, 9, 5);
                    graphics.drawImage(this.backgroundImages[12], topX, topY, 20);
                    graphics.setClip(0, 0, 200, 320);
                    graphics.setClip(bottomX, bottomY, 9, 5);
                    graphics.drawImage(this.backgroundImages[12], bottomX, bottomY - 6, 20);
                    graphics.setClip(0, 0, 200, 320);
                    graphics.setClip(rightX, rightY, 5, 9);
                    graphics.drawImage(this.backgroundImages[12], rightX - 16, rightY, 20);
                    graphics.setClip(0, 0, 200, 320);
                    graphics.setClip(leftX, leftY, 5, 9);
                    graphics.drawImage(this.backgroundImages[12], leftX - 24, leftY, 20);
                    graphics.setClip(0, 0, 200, 320);
                    this.animTick++;
                    if (this.holeCount < this.startSpeed) {
                        drawNumber(graphics, this.moveSpeed, 8, this.cursorX - 8, this.cursorY - this.baseX + 10);
                    }
                    if (this.holeCount < this.startSpeed) {
                        graphics.translate(-36, 0);
                    }
                    graphics.setClip(0, 0, 200, 320);
                }
                switch (this.menuStep) {
                    case 1: {
                        if (this.screenStep < 3) {
                            break;
                        }
                        StringBuffer levelSelectText = new StringBuffer("A");
                        // activeSlot is forced to 13 while holeCount exceeds startSpeed, and put
                        // back to 0 if it is still 13 afterwards. arcValues therefore needs at
                        // least 14 entries.
                        if (this.holeCount > this.startSpeed) {
                            this.activeSlot = 13;
                        } else if (this.holeCount < this.startSpeed && this.activeSlot == 13) {
                            this.activeSlot = 0;
                        }
                        this.curBarValue = this.arcValues[this.activeSlot];
                        if (this.scrollY == 0) {
                            int matchIndex = 0;
                            if (this.holeCount < this.startSpeed) {
                                int iconOffset = 0;
                                // Picks a 24-px icon from the backgroundImages[0] strip: kind 2 at
                                // image x 24, kind 1 at 48, kind 4 at 72, and kind 7 or any other
                                // at 0.
                                switch (this.cardKind[this.activeIndex]) {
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
                                graphics.drawImage(this.backgroundImages[0], 88 + iconOffset, 2, 20);
                                graphics.setClip(0, 0, 200, 320);
                            }
                            levelSelectText.setLength(0);
                            levelSelectText.append(getText(10));
                            levelSelectText.append(" ");
                            // selectedSlot is shown counting from 1, as is cardOwnerCost further
                            // down.
                            levelSelectText.append(String.valueOf(this.selectedSlot + 1));
                            levelSelectText.append("  ");
                            levelSelectText.append(getText(11));
                            levelSelectText.append(" ");
                            levelSelectText.append(String.valueOf(this.lastMove));
                            this.levelNames[matchIndex++] = levelSelectText.toString();
                            levelSelectText.setLength(0);
                            levelSelectText.append(getText(14));
                            levelSelectText.append(" ");
                            if (this.holeCount > this.startSpeed) {
                                levelSelectText.append(String.valueOf(this.stepLimit));
                                levelSelectText.append(getText(19));
                            } else {
                                levelSelectText.append(String.valueOf(this.clipY));
                                levelSelectText.append(" ");
                                levelSelectText.append(getText(20));
                            }
                            this.levelNames[matchIndex++] = levelSelectText.toString();
                            levelSelectText.setLength(0);
                            levelSelectText.append(getText(18));
                            levelSelectText.append(String.valueOf(this.cardOwnerCost[this.activeIndex] + 1));
                            this.levelNames[matchIndex++] = levelSelectText.toString();
                            if (this.activeCount > 1) {
                                levelSelectText.setLength(0);
                                levelSelectText.append(getText(2 + this.cardStats[this.activeIndex]));
                                this.levelNames[matchIndex++] = levelSelectText.toString();
                            }
                            this.levelNames[matchIndex] = null;
                            drawMenu(graphics, this.levelNames, 1);
                        }
                        // drawPanel is drawn 36 px to the right, and the clip is widened back to
                        // 240 afterwards.
                        if (this.holeCount > this.startSpeed && this.scrollY > 1 && this.doneFlag == 0 && this.flagD2 == 0) {
                            graphics.translate(36, 0);
                            drawPanel(graphics);
                            graphics.translate(-36, 0);
                            graphics.setClip(0, 0, 240, 320);
                        }
                        if (this.holeCount < this.startSpeed) {
                            graphics.drawImage(this.ballImage, 200, 0, 24);
                            if (this.activeSlot >= 2) {
                                graphics.drawImage(this.badgeImage, 195, 5, 24);
                            }
                            drawNumber(graphics, this.hudValueA, 1, 0, 24);
                            // activeSlot 0 and 1 give slotNo 2 and 3, and 2 to 9 give slotNo 4
                            // with the slot itself as the value. 10 and up give activeSlot - 5 (13
                            // gives 8). Outside slotNo 4 the value stays 1001.
                            int slotNo = 4;
                            int slotCount2 = 1001;
                            if (this.activeSlot < 2) {
                                slotNo = this.activeSlot + 2;
                            }
                            if (this.activeSlot >= 10) {
                                slotNo = this.activeSlot - 5;
                            }
                            if (slotNo == 4) {
                                slotCount2 = this.activeSlot;
                            }
                            drawNumber(graphics, slotCount2, slotNo, 186, 24);
                            graphics.drawImage(this.hudImage, 0, 0, 20);
                            graphics.setColor(16777215);
                            drawArrow(this.hudValueB, this.hudFrame, graphics, 3, 3);
                            // hudFrame steps every 13 calls and cycles 0, 1, 2, so a full cycle
                            // takes 39 repaints.
                            this.scrollX++;
                            if (this.scrollX > 12) {
                                this.scrollX = 0;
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
                        if (this.doneFlag == 0 && this.screenStep > 1) {
                            if (this.flagD2 == 0) {
                                graphics.drawImage(this.backgroundImages[11], 15, 291, 20);
                                paintBox(graphics, 0, 1, 15, 288, this.backgroundImages[11].getWidth(), 3);
                                paintBox(graphics, 0, 1, 15, 299, this.backgroundImages[11].getWidth(), 3);
                                // The bar starts at barPos, but never left of barMin, and runs to
                                // barTarget. It is drawn as up to 8 px of red, then up to five
                                // 3-px segments coloured barColors[15..19], then whatever remains
                                // in one final colour. Example: start 70 and target 100 give 8 px
                                // red, five segments (15 px) and 7 px of the final colour from x
                                // 93 to 100.
                                int lineLength = this.barPos;
                                if (lineLength < this.barMin) {
                                    lineLength = this.barMin;
                                }
                                int remainder = this.barTarget - lineLength;
                                int drawWidth = 8;
                                if (remainder < 8) {
                                    drawWidth = remainder;
                                }
                                paintBox(graphics, 16711680, 1, lineLength - 1, 293, drawWidth + 1, 4);
                                int remainder2 = remainder - drawWidth;
                                int cursor = lineLength + drawWidth;
                                // The rest of the bar is split into coloured segments
                                for (int progressSeg = 0; progressSeg < 5; progressSeg++) {
                                    if (remainder2 > 0) {
                                        int adjustWidth = 3;
                                        if (remainder2 < 3) {
                                            adjustWidth = remainder2;
                                        }
                                        // barColors must hold at least 20 entries for these five
                                        // segments.
                                        paintBox(graphics, this.barColors[15 + progressSeg], 1, cursor, 293, adjustWidth, 4);
                                        remainder2 -= adjustWidth;
                                        cursor += adjustWidth;
                                    }
                                }
                                if (remainder2 > 0) {
                                    paintBox(graphics, 16249600, 1, cursor, 293, remainder2, 4);
                                }
                                graphics.setColor(16777215);
                                // The marker follows the bar start, except that from barStep 3 on
                                // it follows barPosAlt, capped at barClamp. It is drawn as two
                                // 1-3-5 px triangles above and below the bar.
                                int node = lineLength;
                                if (this.barStep > 2) {
                                    node = this.barPosAlt;
                                    if (node > this.barClamp) {
                                        node = this.barClamp;
                                    }
                                }
                                graphics.fillRect(node - 1, 290, 1, 1);
                                graphics.fillRect(node - 1, 299, 1, 1);
                                graphics.fillRect(node - 2, 289, 3, 1);
                                graphics.fillRect(node - 2, 300, 3, 1);
                                graphics.fillRect(node - 3, 288, 5, 1);
                                graphics.fillRect(node - 3, 301, 5, 1);
                                // fillWidth is effectVolume percent of barMax, or all of barMax
                                // while holeCount exceeds startSpeed. Example: barMax 120 and
                                // effectVolume 50 put the line 60 px left of barTarget.
                                int fillWidth = (this.effectVolume * this.barMax) / 100;
                                if (this.holeCount > this.startSpeed) {
                                    fillWidth = this.barMax;
                                }
                                int markerX = this.barTarget - fillWidth;
                                graphics.setColor(16777215);
                                graphics.drawLine(markerX, 287, markerX, 301);
                            }
                            if (this.muted) {
                                // Values under 100 start 4 px further right.
                                int percentX = 14;
                                if (this.curBarValue < 100) {
                                    percentX = 18;
                                }
                                if (this.flagD2 == 0) {
                                    drawNumber(graphics, this.curBarValue, 9, percentX, 276);
                                }
                                int[] offsets = {6, 6, 12, 8, 5, 5, 6, 6};
                                // The field itself is clamped to 0..7 because it indexes the
                                // eight-entry offsets table.
                                if (this.levelIndexAlt > 7) {
                                    this.levelIndexAlt = 7;
                                }
                                if (this.levelIndexAlt < 0) {
                                    this.levelIndexAlt = 0;
                                }
                                // Frames in animFrame are 20 px apart. The clip window shows one
                                // frame, its left edge moved by that frame's offset.
                                int iconY = this.levelIndexAlt * 20;
                                // Both shifts are undone below (+20, then +36), so the net
                                // translation is back to +36 before the closing translate(-36, 0)
                                // of this case. An unbalanced change here would offset every later
                                // drawing call on this Graphics.
                                graphics.translate(-36, 0);
                                graphics.translate(-20, 0);
                                graphics.drawImage(this.backgroundImages[2], 98, 34, 20);
                                graphics.setClip(117 - offsets[this.levelIndexAlt], 38, 20, 37);
                                if (this.animFrame != null) {
                                    graphics.drawImage(this.animFrame, 117 - iconY - offsets[this.levelIndexAlt], 38, 20);
                                }
                                graphics.translate(20, 0);
                                graphics.setClip(0, 0, 200, 320);
                                graphics.translate(36, 0);
                            }
                        }
                        graphics.translate(-36, 0);
                        break;
                    case 4:
                        // The card menu is drawn on screenStep 4 unless the kind is 3 with
                        // cardOwnerCost below maxEnemies.
                        if (this.screenStep == 4 && (this.cardKind[this.activeIndex] == 6 || this.cardKind[this.activeIndex] != 3 || this.cardOwnerCost[this.activeIndex] >= this.maxEnemies)) {
                            StringBuffer cardBuffer = new StringBuffer("A");
                            int menuPos = 0;
                            // Kinds above 3 read one text id lower, so the texts from 30 run
                            // without a gap for kind 3: kind 2 uses 32, kind 4 uses 33.
                            if (this.cardKind[this.activeIndex] != 6 && this.cardOwnerCost[this.activeIndex] < this.maxEnemies) {
                                cardBuffer.setLength(0);
                                if (this.cardKind[this.activeIndex] == 3) {
                                    cardBuffer.append("");
                                } else if (this.cardKind[this.activeIndex] < 3) {
                                    cardBuffer.append(getText(30 + this.cardKind[this.activeIndex]));
                                } else {
                                    cardBuffer.append(getText(30 + this.cardKind[this.activeIndex] - 1));
                                }
                                this.levelNames[menuPos++] = cardBuffer.toString();
                                if (this.levelIndex == 0) {
                                    cardBuffer.setLength(0);
                                    cardBuffer.append(getText(14));
                                    cardBuffer.append(" ");
                                    cardBuffer.append(String.valueOf(this.clipW));
                                    if (this.holeCount < this.startSpeed) {
                                        cardBuffer.append(getText(20));
                                    }
                                    this.levelNames[menuPos++] = cardBuffer.toString();
                                }
                            } else {
                                // Text 21 is only added while cardOwnerCost is below maxEnemies.
                                if (this.cardOwnerCost[this.activeIndex] < this.maxEnemies) {
                                    cardBuffer.setLength(0);
                                    cardBuffer.append(getText(21));
                                    this.levelNames[menuPos++] = cardBuffer.toString();
                                }
                                cardBuffer.setLength(0);
                                cardBuffer.append("  ");
                                cardBuffer.append(getText(11));
                                cardBuffer.append("  ");
                                cardBuffer.append(String.valueOf(this.lastMove));
                                this.levelNames[menuPos++] = cardBuffer.toString();
                                cardBuffer.setLength(0);
                                cardBuffer.append(getText(12));
                                cardBuffer.append(":  ");
                                cardBuffer.append(String.valueOf(this.cardOwnerCost[this.activeIndex]));
                                this.levelNames[menuPos++] = cardBuffer.toString();
                            }
                            this.levelNames[menuPos] = null;
                            drawMenu(graphics, this.levelNames, 1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7: {
                drawBackground(graphics);
                graphics.setColor(16777215);
                if (this.hoverRow != -1) {
                    graphics.drawString(getText(70 + this.hoverRow), 3, 318, 36);
                }
                if (this.hoverCol != -1) {
                    graphics.drawString(getText(70 + this.hoverCol), 197, 318, 40);
                }
                int startY = 40;
                // The text box is focusIndex + 2 px tall: filled black, then outlined in white.
                paintBox(graphics, 0, 1, 0, 38, 200, this.focusIndex + 2);
                paintBox(graphics, 16777215, 0, 0, 38, 198, this.focusIndex + 2);
                // The top marker shows when scrolled down, and the bottom one while scrollOffset2
                // is below maxScroll.
                if (this.scrollOffset2 > 0) {
                    graphics.drawImage(this.scrollUpImage, 198, 39, 24);
                }
                if (this.scrollOffset2 < this.maxScroll) {
                    graphics.drawImage(this.cursorImage, 198, 40 + this.focusIndex - 1, 40);
                }
                int clipEnd = 40 + this.focusIndex;
                graphics.setColor(16777215);
                for (int i35 = 0; i35 < this.lineCount; i35++) {
                    // Only lines that fit completely inside the text box are drawn
                    if (startY - this.scrollOffset2 >= 40 && startY - this.scrollOffset2 + lineHeight <= clipEnd) {
                        // lineOffsets holds lineCount + 1 boundaries, and line i is the trimmed
                        // text between entries i and i + 1. Example: offsets {0, 12, 20} give two
                        // lines, characters 0-11 and 12-19.
                        String line = this.bodyText.substring(this.lineOffsets[i35], this.lineOffsets[i35 + 1]).trim();
                        int lineLeft;
                        // listMode 5 left-aligns the lines at x 4; other modes centre them in 196
                        // px.
                        if (this.listMode == 5) {
                            lineLeft = 4;
                        } else {
                            lineLeft = (196 - this.font.stringWidth(line)) / 2;
                        }
                        graphics.drawString(line, lineLeft + 1, startY - this.scrollOffset2, 20);
                    }
                    startY += lineHeight;
                }
                // Returns so that the corner labels, already drawn at the top of this case, are
                // not drawn twice.
                return;
            }
            case 100:
                graphics.setClip(0, 0, 200, 320);
                graphics.setColor(8705344);
                graphics.fillRect(0, 0, 200, 320);
                graphics.setColor(40747);
                // The highlight sits behind selectedRow. Rows are lineHeight + 2 px apart from y
                // 27, and the bar starts 1 px higher.
                graphics.fillRect(34, 27 + (this.selectedRow * (lineHeight + 2)) - 1, 60, lineHeight + 2);
                // setColor ignores the top byte, so -1 is white.
                graphics.setColor(-1);
                for (int i36 = 0; i36 < menuItems.length; i36++) {
                    graphics.drawString(menuItems[i36], 100, 27 + (i36 * (lineHeight + 2)), 17);
                }
                // Anchor 0 is treated as TOP | LEFT.
                graphics.drawString("ok", 3, 200 - lineHeight - 1, 0);
                break;
            default:
                break;
        }
        // Labels for hoverRow and hoverCol go in the bottom-left and bottom-right corners (BOTTOM
        // | LEFT and BOTTOM | RIGHT); -1 means no label.
        graphics.setColor(16777215);
        if (this.hoverRow != -1) {
            graphics.drawString(getText(70 + this.hoverRow), 3, 318, 36);
        }
        if (this.hoverCol != -1) {
            graphics.drawString(getText(70 + this.hoverCol), 197, 318, 40);
        }
    }
}
