import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Decodes hole data into run-length rows and places balls around the player on screen.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    private boolean[] keyStates = new boolean[11];
    public boolean[] keys = new boolean[11];
    private Command cmdOk;
    public byte[] barValues;
    private ResourceLoader loader;
    private int level;
    private int stepCount;
    private int turnCount;
    private int activeCount;
    private int activeIndex;
    private int[] drawX;
    private int[] drawY;
    private int[] ballXs;
    private int[] ballYs;
    private int[] cupXs;
    private int[] cupYs;
    private int[] bestPerHole;
    private int[] spinA;
    private int[] cardKind;
    private int holeCount;
    private int courseWidth;
    private int courseHeight;
    private int playerX;
    private int mapOffset;
    private int currentLevel;
    private short slopeA;
    private short slopeB;
    private short slopeC;
    private short flags;
    private int rowStride;
    private byte[] packedLevel;
    private byte[] edgeBuf;
    private byte[] edgeData;
    private int bufSize;
    private int[] rowOffsets2;
    private int mapHeight;
    private int[] colOffsets;
    private short[] spanLengths;
    private short[][] mapLayers;
    private short[][] collisionLayers;
    private int mapCols;
    private int baseX;
    private int extraX;
    private int frameSteps;
    private int digitCount;
    private byte[] mapBytes;
    private String[][] localizedStrings;
    public short languageIndex;
    public int bestTimeA;
    public int bestTimeB;
    public int bestTimeC;
    public int bestTimeD;

    // Decodes the loaded hole data into per-row slot lists and run-length rows.
    private void buildLevel(int levelNo) {
        String s = resourcePath("eholes", (short) 5);
        try {
            loadLevel(s, level);
        } catch (Exception e) {}
        flags = 0;
        int pos = 0;
        byte[] data = this.mapBytes;
        pos++;
        byte header = data[0];
        pos++;
        int spare = 0;
        if ((header & 0x80) == 128) {
            flags = 9;
        }
        byte[] data1 = this.mapBytes;
        pos++;
        slopeC = (short) data1[2];
        byte[] data2 = this.mapBytes;
        pos++;
        slopeA = (short) data2[3];
        byte[] data3 = this.mapBytes;
        pos++;
        slopeB = (short) (data3[4] - 10);
        // slopeB becomes an absolute row. With slopeC 2 and data[4] 15, it is 32 + 5 = 37.
        slopeB = (short) ((slopeC - 1) * 32 + slopeB);
        // Each unit of slopeC adds 32 rows; every per-row buffer below is sized from this value.
        rowStride = 32 * slopeC;
        int tmpA = 0;
        int tmpB = 0;
        int tmpC = 0;
        int tmpD = 0;
        byte[] pattern = {3, 3, 2, 5, 1, 7, 0, 9, 0, 9, 0, 9, 1, 7, 2, 5, 3, 3};
        packedLevel = null;
        this.edgeBuf = null;
        edgeData = null;
        packedLevel = new byte[rowStride];
        this.edgeBuf = new byte[2 * rowStride];
        edgeData = new byte[2 * rowStride];
        bufSize = mapHeight * rowStride;
        rowOffsets2 = null;
        rowOffsets2 = new int[bufSize];
        int slotCount;
        // Each row holds up to 10 slots of (value, start, length).
        byte[] slotBuf = new byte[slotCount = 30 * rowStride];
        int cursor = 0;
        byte[] rowBuf = new byte[200];
        for (int k = 0; k < rowStride; k++) {
            // 64 stays as the value for any row that has no value-2 run.
            packedLevel[k] = 64;
        }
        for (int k = 0; k < bufSize; k++) {
            // -1 marks unused entries after a row's (value, run) pairs.
            rowOffsets2[k] = -1;
        }
        for (int k = 0; k < slotCount; k++) {
            // The free-slot scans depend on every unused slot starting negative.
            slotBuf[k] = -1;
        }
        for (int k = 0; k < 2 * rowStride; k++) {
            this.edgeBuf[k] = 0;
            edgeData[k] = 0;
        }
        for (int k = 0; k < 66; k++) {
            colOffsets[k] = 0;
        }
        int zi = 3;
        byte opcode = 0;
        byte phase = 0;
        while (true) {
            if (phase == 0) {
                opcode = this.mapBytes[pos++];
                phase++;
            }
            byte kind;
            // A kind of -3 ends the current opcode group, and the next byte is read as a new
            // opcode. Under opcode 5 it starts the final section instead, and that section
            // returns.
            if ((kind = this.mapBytes[pos++]) == -3) {
                if (opcode == 5) {
                    playerX = courseWidth = this.mapBytes[pos++];
                    mapOffset = courseHeight = this.mapBytes[pos++];
                    // Coordinates above one byte are sent as (lo, hi) with a base of 32: lo 5 and
                    // hi 2 give 69.
                    mapOffset = courseHeight = (short) (this.mapBytes[pos++] * 32 + courseHeight);
                    for (int layer = 0; layer < 4; layer++) {
                        spanLengths[layer] = (short) this.mapBytes[pos++];
                    }
                    for (int layer = 0; layer < 4; layer++) {
                        short spanLen = spanLengths[layer];
                        for (int entry = 0; entry < spanLen; entry++) {
                            mapLayers[layer][entry] = (short) this.mapBytes[pos++];
                            byte lo = this.mapBytes[pos++];
                            byte hi = this.mapBytes[pos++];
                            collisionLayers[layer][entry] = (short) (hi * 32 + lo);
                        }
                    }
                    for (int layer = 0; layer < 4; layer++) {
                        int width = 16;
                        if (layer == 0) {
                            width = 9;
                        } else if (layer == 3) {
                            width = 22;
                        }
                        for (int j = 0; j < spanLengths[layer]; j++) {
                            short spanLen = mapLayers[layer][j];
                            short center;
                            // The span is centered on the collision value. When it runs past
                            // column 0 or rowStride - 1 it is clipped, and cnt becomes hi - lo
                            // rather than width.
                            int lo = (center = collisionLayers[layer][j]) - width / 2;
                            int hi = center + width / 2;
                            int cnt;
                            if (lo >= 0 && hi < rowStride) {
                                cnt = width;
                            } else {
                                if (lo < 0) {
                                    lo = 0;
                                }
                                if (hi > rowStride - 1) {
                                    hi = rowStride - 1;
                                }
                                cnt = hi - lo;
                            }
                            int startRow = lo;
                            if (cnt != 0) {
                                // The slot value starts at layer * 20 + 20 and rises by one for
                                // each covered row, so each row of a span carries its own value.
                                int row = layer * 20 + 20;
                                int base = spanLen - width / 2;
                                int off = 30 * startRow;
                                for (int t = 0; t < cnt; t++) {
                                    int slot;
                                    // Slots fill in order; a negative value byte marks the first
                                    // free slot.
                                    for (slot = 0; slot < 30 && slotBuf[off + slot] >= 0; slot += 3) {}
                                    slotBuf[off + slot] = (byte) row;
                                    slotBuf[off + slot + 1] = (byte) base;
                                    slotBuf[off + slot + 2] = (byte) width;
                                    off += 30;
                                    row++;
                                }
                            }
                        }
                    }
                    int fx = slopeA - 4;
                    int fy = 30 * (slopeB - 4);
                    int pi = 0;
                    int step = 0;
                    // Writes a 9-row shape of value 7 from (slopeA - 4, slopeB - 4). Each pattern
                    // pair is (offset, length), and the widest rows are 9 cells.
                    while (step < 9) {
                        int slot;
                        for (slot = 0; slot < 30 && slotBuf[fy + slot] >= 0; slot += 3) {}
                        slotBuf[fy + slot] = 7;
                        slotBuf[fy + slot + 1] = (byte) (pattern[pi] + fx);
                        slotBuf[fy + slot + 2] = pattern[pi + 1];
                        fy += 30;
                        step++;
                        pi += 2;
                    }
                    int rowA = 0;
                    int rowB = 0;
                    int rowC = 0;
                    int rowD = 0;
                    while (rowD < rowStride) {
                        int col = 0;
                        for (int t = 0; t < 200; t++) {
                            rowBuf[t] = 0;
                        }
                        // Slots are painted in the order they were added, so a later slot
                        // overwrites an earlier one where they overlap. Cells covered by no slot
                        // stay 0.
                        for (int t = 0; t < 30 && slotBuf[rowA + t] >= 0; t += 3) {
                            byte v = slotBuf[rowA + t];
                            byte start = slotBuf[rowA + t + 1];
                            byte len = slotBuf[rowA + t + 2];
                            for (int u = 0; u < len; u++) {
                                rowBuf[start + u] = v;
                            }
                        }
                        int x = 0;
                        int p2 = 0;
                        // Run-length encode the row as (value, length) pairs.
                        while (p2 < 200) {
                            int run = 1;
                            byte v = rowBuf[p2++];
                            if (p2 == 200) {
                                run = 1;
                            } else {
                                while (p2 < 200 && rowBuf[p2] == v) {
                                    p2++;
                                    run++;
                                }
                            }
                            rowOffsets2[rowC + col] = v;
                            rowOffsets2[rowC + col + 1] = (byte) run;
                            col += 2;
                            // For a value-2 run, edgeData keeps its start and length, and
                            // packedLevel keeps its center. A run at x 80 of length 10 stores 85.
                            if (v == 2) {
                                edgeData[rowB] = (byte) x;
                                edgeData[rowB + 1] = (byte) run;
                                packedLevel[rowD] = (byte) (x + run / 2);
                            }
                            // colOffsets[1] is the first row with a value-3 run. From index 3 on,
                            // every value-3 run adds a (start, end) pair.
                            if (v == 3) {
                                if (zi == 3) {
                                    colOffsets[1] = rowD;
                                }
                                colOffsets[zi++] = x;
                                colOffsets[zi++] = x + run;
                            }
                            x += run;
                        }
                        rowD++;
                        rowB += 2;
                        rowC += mapHeight;
                        rowA += 30;
                    }
                    int lo = 200;
                    int hi = 0;
                    int count = 0;
                    int ci = 3;
                    // A zero start ends the pair list, which is why colOffsets is zeroed before
                    // decoding.
                    while (colOffsets[ci] != 0) {
                        if (lo > colOffsets[ci]) {
                            lo = colOffsets[ci];
                        }
                        if (hi < colOffsets[ci + 1]) {
                            hi = colOffsets[ci + 1];
                        }
                        ci += 2;
                        count++;
                    }
                    // Pairs become offsets from the midpoint of their full extent. Runs 90-100 and
                    // 95-110 give mid 100 and pairs (-10, 0) and (-5, 10); index 2 keeps the pair
                    // count.
                    int mid = (lo + hi) / 2;
                    colOffsets[0] = (byte) mid;
                    colOffsets[2] = (byte) count;
                    for (int k = 3; colOffsets[k] != 0; k += 2) {
                        int a1 = colOffsets[k];
                        int a2 = colOffsets[k + 1];
                        colOffsets[k] = a1 - mid;
                        colOffsets[k + 1] = a2 - mid;
                    }
                    return;
                }
                phase = 0;
                continue;
            }
            byte count;
            // The start row is sent as two bytes in base 100: bytes 2 and 34 give row 234. Kinds 1
            // and 3 then read a point count the same way.
            int layer = (count = this.mapBytes[pos++]) * 100 + this.mapBytes[pos++];
            if (kind == 1 || kind == 3) {
                byte n2;
                tmpD = (n2 = this.mapBytes[pos++]) * 100 + this.mapBytes[pos++];
            }
            if (kind == 2) {
                int x = 0;
                int off = 0;
                byte nextStart = this.mapBytes[pos++];
                byte nextEnd = this.mapBytes[pos++];
                // rowStride / 8 segments read rowStride / 8 + 1 control pairs, and they always
                // begin at row 0.
                for (int t = 0; t < rowStride / 8; t++) {
                    byte prevStart = nextStart;
                    byte prevEnd = nextEnd;
                    nextStart = this.mapBytes[pos++];
                    nextEnd = this.mapBytes[pos++];
                    // Control points are 8 rows apart and are stepped in 8.8 fixed point:
                    // prevStart 10 and nextStart 18 give dx = (8 << 8) / 8 = 256, one column per
                    // row. dx feeds ay and the start column, and dy feeds ax and the end column.
                    int dx = (nextStart - prevStart << 8) / 8;
                    int dy = (nextEnd - prevEnd << 8) / 8;
                    int ax = 0;
                    int ay = 0;
                    for (int u = 0; u < 8; u++) {
                        byte v1 = (byte) (prevStart + (ay >> 8));
                        byte v2 = (byte) (prevEnd + (ax >> 8));
                        int slot;
                        for (slot = 0; slot < 30 && slotBuf[off + slot] >= 0; slot += 3) {}
                        slotBuf[off + slot] = opcode;
                        byte[] edge = this.edgeBuf;
                        slotBuf[off + slot + 1] = v1;
                        // edgeBuf keeps (start, width) for each row, two bytes per row.
                        edge[x] = v1;
                        byte[] edge2 = this.edgeBuf;
                        byte v3 = (byte) (v2 - v1);
                        slotBuf[off + slot + 2] = v3;
                        edge2[x + 1] = v3;
                        x += 2;
                        off += 30;
                        ay += dx;
                        ax += dy;
                    }
                }
                continue;
            }
            if (kind == 1) {
                int x = 30 * layer;
                int py = this.mapBytes[pos++];
                int px = this.mapBytes[pos++];
                int slot;
                for (slot = 0; slot < 30 && slotBuf[x + slot] >= 0; slot += 3) {}
                slotBuf[x + slot] = opcode;
                slotBuf[x + slot + 1] = (byte) py;
                slotBuf[x + slot + 2] = (byte) px;
                int nx = x + 30;
                for (int u = 1; u < tmpD; u++) {
                    byte v;
                    // A delta byte packs bit 7 as the sign, bits 4-6 as dn, bit 3 as dm and bits
                    // 0-2 as dl. For example, 0x92 gives sign 1, dn 1, dm 0 and dl 2, so the start
                    // moves left 1 and the length grows by 1 + 2.
                    int dl = (v = this.mapBytes[pos++]) & 7;
                    int dm = v >> 3 & 1;
                    int dn = v >> 4 & 7;
                    int sg;
                    int q2;
                    // When the start shifts by dn, the length shifts the other way by the same
                    // amount, so the right end holds still before dl adjusts it.
                    if ((sg = v >> 7 & 1) == 1) {
                        py -= dn;
                        q2 = px + dn;
                    } else {
                        py += dn;
                        q2 = px - dn;
                    }
                    if (dm == 1) {
                        px = q2 - dl;
                    } else {
                        px = q2 + dl;
                    }
                    // The length never goes below zero, but the start is not clamped.
                    if (px < 0) {
                        px = 0;
                    }
                    int s3;
                    for (s3 = 0; s3 < 30 && slotBuf[nx + s3] >= 0; s3 += 3) {}
                    slotBuf[nx + s3] = opcode;
                    slotBuf[nx + s3 + 1] = (byte) py;
                    slotBuf[nx + s3 + 2] = (byte) px;
                    nx += 30;
                }
                continue;
            }
            if (kind == 3) {
                int x = 30 * layer;
                int py = this.mapBytes[pos++];
                int px = this.mapBytes[pos++];
                int slot;
                for (slot = 0; slot < 30 && slotBuf[x + slot] >= 0; slot += 3) {}
                slotBuf[x + slot] = opcode;
                slotBuf[x + slot + 1] = (byte) py;
                slotBuf[x + slot + 2] = (byte) px;
                int nx = x + 30;
                int prevX = py;
                int prevY = px;
                // Each delta here covers two rows. With an even point count, the last delta writes
                // only one row, and the loop then stops.
                for (int u = 1; u < tmpD; u += 2) {
                    byte v;
                    int dl = (v = this.mapBytes[pos++]) & 7;
                    int dm = v >> 3 & 1;
                    int dn = v >> 4 & 7;
                    int sg;
                    int q2;
                    if ((sg = v >> 7 & 1) == 1) {
                        py -= dn;
                        q2 = px + dn;
                    } else {
                        py += dn;
                        q2 = px - dn;
                    }
                    if (dm == 1) {
                        px = q2 - dl;
                    } else {
                        px = q2 + dl;
                    }
                    if (px < 0) {
                        px = 0;
                    }
                    int s3;
                    for (s3 = 0; s3 < 30 && slotBuf[nx + s3] >= 0; s3 += 3) {}
                    if (u == tmpD - 1) {
                        slotBuf[nx + s3] = opcode;
                        slotBuf[nx + s3 + 1] = (byte) py;
                        slotBuf[nx + s3 + 2] = (byte) px;
                        break;
                    }
                    // Insert an interpolated row between the previous and current points.
                    int midX = (prevX + py) / 2;
                    int midY;
                    // The mid length is rounded up while the mid start is rounded toward zero.
                    // Start 10 with length 5, then start 13 with length 8, gives a mid row of
                    // start 11 and length 7.
                    if (((midY = prevY + px) & 1) == 1) {
                        midY++;
                    }
                    int halfY = midY / 2;
                    slotBuf[nx + s3] = opcode;
                    slotBuf[nx + s3 + 1] = (byte) midX;
                    slotBuf[nx + s3 + 2] = (byte) halfY;
                    int nn = nx + 30;
                    int s4;
                    for (s4 = 0; s4 < 30 && slotBuf[nn + s4] >= 0; s4 += 3) {}
                    slotBuf[nn + s4] = opcode;
                    slotBuf[nn + s4 + 1] = (byte) py;
                    slotBuf[nn + s4 + 2] = (byte) px;
                    nx = nn + 30;
                    prevX = py;
                    prevY = px;
                }
            }
        }
    }

    private void initLayout(int mode) {
        if (mode == 3) {
            // The old array is dropped and collected before the bigger one is allocated, so both
            // are never held at once.
            if (bufSize < 320 * mapHeight) {
                bufSize = 320 * mapHeight;
                rowOffsets2 = null;
                System.gc();
                rowOffsets2 = new int[bufSize];
            }
            for (int k = 0; k < 320 * mapHeight; k++) {
                rowOffsets2[k] = -1;
            }
            int k = 0;
            int r = 0;
            // Each of the 320 rows defaults to two value-3 runs of 60 and 140 cells, 200 cells in
            // all.
            for (int c = 0; c < 320; c++) {
                int idx = r * mapHeight;
                rowOffsets2[idx++] = 3;
                rowOffsets2[idx++] = 60;
                rowOffsets2[idx++] = 3;
                rowOffsets2[idx] = 140;
                r++;
            }
            int courseW = this.courseWidth;
            int courseH;
            // Marks five rows around (courseWidth, courseHeight) with value 6. The marker is 3
            // cells wide on the outer rows and 5 wide on the middle three.
            int idx = ((courseH = this.courseHeight) - 2) * mapHeight;
            rowOffsets2[idx++] = 3;
            rowOffsets2[idx++] = courseW - 1;
            rowOffsets2[idx++] = 6;
            rowOffsets2[idx++] = 3;
            rowOffsets2[idx++] = 3;
            rowOffsets2[idx] = 200 - courseW - 1;
            for (int j = 0; j < 3; j++) {
                int jdx = (courseH - 1 + j) * mapHeight;
                rowOffsets2[jdx++] = 3;
                rowOffsets2[jdx++] = courseW - 2;
                rowOffsets2[jdx++] = 6;
                rowOffsets2[jdx++] = 5;
                rowOffsets2[jdx++] = 3;
                rowOffsets2[jdx] = 200 - courseW - 2;
            }
            int last = (courseH + 2) * mapHeight;
            rowOffsets2[last++] = 3;
            rowOffsets2[last++] = courseW - 1;
            rowOffsets2[last++] = 6;
            rowOffsets2[last++] = 3;
            rowOffsets2[last++] = 3;
            rowOffsets2[last] = 200 - courseW - 2;
            // Passes offsets 0, 4, ... 320 for cells 0 to 80.
            for (int m = 0; m < 81; m++) {
                setCell(m, m * 4);
            }
            digitCount = 0;
            this.mapCols = 0;
            baseX = this.mapCols;
            extraX = 0;
            return;
        }
        holeCount = 1;
        this.mapCols = 0;
        frameSteps = 80;
        digitCount = 0;
        extraX = 0;
        // Wider holes begin scrolled to their right part. With slopeC 6, mapCols is 60, 81 steps
        // are used, and baseX is 64.
        if (slopeC > 4) {
            frameSteps = 81;
            digitCount = 1;
            this.mapCols = (slopeC - 4) * 32;
            this.mapCols -= 4;
            digitCount = 1;
            extraX = 4;
        }
        int offset = this.mapCols;
        for (int i = 0; i < frameSteps; i++) {
            setCell(i, offset);
            offset += 4;
        }
        baseX = this.mapCols + extraX;
    }

    private void updateCamera(int mode, int holes) {
        int prevHoles = this.holeCount;
        this.holeCount = holes;
        // A scale of 2 is treated as 1.
        if (this.holeCount == 2) {
            this.holeCount = 1;
        }
        // Leaving a zoomed view shrinks each ball's offset from the old player position by 8. A
        // ball that would land on the player is moved one cell away, on the side it came from.
        if (prevHoles > 1 && mode == 0) {
            for (int i = 0; i < activeCount; i++) {
                int dxs = courseWidth - ballXs[i];
                int dys = courseHeight - ballYs[i];
                ballXs[i] = playerX - (courseWidth - ballXs[i]) / 8;
                ballYs[i] = mapOffset - (courseHeight - ballYs[i]) / 8;
                if (ballXs[i] == playerX && ballYs[i] == mapOffset) {
                    if (dxs < 0) {
                        ballXs[i] = playerX + 1;
                    } else {
                        ballXs[i] = playerX - 1;
                    }
                    if (dys < 0) {
                        ballYs[i] = mapOffset + 1;
                    } else {
                        ballYs[i] = mapOffset - 1;
                    }
                }
            }
            courseWidth = playerX;
            courseHeight = mapOffset;
        }
        if (prevHoles == 1) {
            // The active ball is kept within 14 cells of the player on each axis.
            if (mapOffset > ballYs[activeIndex] && mapOffset - ballYs[activeIndex] > 14) {
                ballYs[activeIndex] = mapOffset - 14;
            }
            if (mapOffset < ballYs[activeIndex] && ballYs[activeIndex] - mapOffset > 14) {
                ballYs[activeIndex] = mapOffset + 14;
            }
            if (playerX > ballXs[activeIndex] && playerX - ballXs[activeIndex] > 14) {
                ballXs[activeIndex] = playerX - 14;
            }
            if (playerX < ballXs[activeIndex] && ballXs[activeIndex] - playerX > 14) {
                ballXs[activeIndex] = playerX + 14;
            }
            for (int i = 0; i < activeCount; i++) {
                int dx = playerX - ballXs[i];
                int dy = mapOffset - ballYs[i];
                int ax = dx;
                if (dx < 0) {
                    ax = -dx;
                }
                int ay = dy;
                if (dy < 0) {
                    ay = -dy;
                }
                // A ball in the 3x3 cells around the player is pushed to the nearest diagonal
                // neighbor.
                if (ax <= 1 && ay <= 1) {
                    if (dx < 0) {
                        ballXs[i] = playerX + 1;
                    } else {
                        ballXs[i] = playerX - 1;
                    }
                    if (dy < 0) {
                        ballYs[i] = mapOffset + 1;
                    } else {
                        ballYs[i] = mapOffset - 1;
                    }
                }
            }
        }
        if (mode == 0) {
            int mid;
            if ((mid = (mapOffset + ballYs[activeIndex]) / 2) < 0) {
                mid = -mid;
            }
            bestTimeD = colOffsets[1] - mid;
            bestTimeD += 160 / this.holeCount;
        }
        int px = playerX * this.holeCount;
        int py = mapOffset * this.holeCount;
        if (mode == 0) {
            // Centers the midpoint of the player and the active ball at (100, 160). With scale 1,
            // player x 40 and ball x 60 give bestTimeA = 100 - 50 = 50.
            bestTimeA = 100 - (px + ballXs[activeIndex] * this.holeCount) / 2;
            bestTimeB = 160 - (py + ballYs[activeIndex] * this.holeCount) / 2;
        }
        courseWidth = bestTimeA + px;
        courseHeight = bestTimeB + py;
        for (int i = 0; i < activeCount; i++) {
            // Cards of kind 6 follow the player's screen position.
            if (cardKind[i] == 6) {
                ballXs[i] = courseWidth;
                ballYs[i] = courseHeight;
            } else if (mode == 0) {
                ballXs[i] = bestTimeA + ballXs[i] * this.holeCount;
                ballYs[i] = bestTimeB + ballYs[i] * this.holeCount;
            }
            drawX[i] = cupXs[i] = ballXs[i];
            drawY[i] = cupYs[i] = ballYs[i];
        }
        if (mode == 0) {
            bestTimeC = colOffsets[0] - (playerX - courseWidth);
        }
        // Has to run after courseWidth and courseHeight are set, because the value-6 marker is
        // placed from them.
        initLayout(3);
        stepCount = 0;
        turnCount = 0;
    }

    private String getText(int i) {
        // -1 means no text.
        if (i == -1) {
            return "";
        }
        return localizedStrings[languageIndex][i];
    }
}
