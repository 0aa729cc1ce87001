import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * One flag per command index; indices passed to clearCommand and pressCommand must stay below
     * 11.
     */
    private boolean[] keyStates = new boolean[11];
    public boolean[] keys = new boolean[11];

    private Command okCommand = null;
    private Command backCommand = null;
    private int leftHint = -1;
    private int backIndex = -1;

    private Command cmdOk;
    private Command cmdPlay;
    private Command cmdExit2;

    private Font font;
    public int[] barColors;

    private Image[] backgroundImages;
    private int level;
    private int levelStep;

    /**
     * Releases command index i. A negative index is ignored. The stored OK or back slot is emptied
     * only if it holds this index's command.
     */
    private void clearCommand(int i) {
        if (i < 0) {
            return;
        }

        this.keys[i] = false;
        this.keyStates[i] = false;
        Command c = commandAt(i);
        if (okCommand == c) {
            okCommand = null;
            leftHint = -1;
        } else if (backCommand == c) {
            backCommand = null;
            backIndex = -1;
        }
    }

    /**
     * Marks index i as held. It does nothing for a negative index or when commandAt(i) gives null.
     */
    private void pressCommand(int i) {
        Command c;
        if (i < 0 || (c = commandAt(i)) == null) {
            return;
        }

        this.keys[i] = false;
        this.keyStates[i] = true;
        // An OK-type command takes the backCommand/backIndex slot; every other type takes
        // okCommand/leftHint.
        if (c.getCommandType() == Command.OK) {
            backCommand = c;
            backIndex = i;
        } else {
            okCommand = c;
            leftHint = i;
        }
    }

    /**
     * Types 0 and 2 both give ".png". Type 4, or any unlisted type, gives "/art/" plus base with
     * no extension.
     */
    private String resourcePath(String base, short type) {
        StringBuffer sb = new StringBuffer();
        sb.setLength(0);
        sb.append("/art/").append(base);

        switch (type) {
            case 0:
                sb.append(".png");
                break;
            case 1:
                // For example, levelStep 2, level 3 and base "m" give "/art/m40.bin".
                sb.append(String.valueOf(levelStep * 18 + level + 1)).append(".bin");
                break;
            case 2:
                sb.append(".png");
                break;
            case 3:
                sb.append(".bin");
                break;
            case 5:
                sb.append(String.valueOf(levelStep)).append(".bin");
                break;
            case 6:
                sb.append(".txt");
                break;
        }

        return sb.toString();
    }

    /**
     * Mode 1 fills the box; any other mode draws only its outline.
     */
    private void paintBox(Graphics g, int color, int mode, int x, int y, int w, int h) {
        g.setColor(color);
        if (mode == 1) {
            g.fillRect(x, y, w, h);
        } else {
            g.drawRect(x, y, w, h);
        }
    }

    /**
     * options must contain a null entry, or the counting loop runs past the array end.
     */
    private void drawMenu(Graphics g, String[] options, int ignored) {
        g.setFont(this.font);
        int fontHeight = this.font.getHeight();
        int count = 0;

        // options are terminated by the first null entry
        for (int i = 0; options[i] != null; i++) {
            count++;
        }

        fontHeight += 2;
        // Adds one row for the header strip, with at least two rows in all.
        count++;
        if (count < 2) {
            count = 2;
        }

        // Centres the box in a 320-pixel height. For example, font height 12 (14 with spacing) and
        // 3 options give count 4 and menuY 146.
        int menuY = (320 - fontHeight * count) / 2 + 14;

        paintBox(g, 0, 1, 31, menuY - 9 + 1, 135, count * fontHeight + 7);

        g.setColor(16777215);

        for (int i = 0; options[i] != null; i++) {
            g.drawString(options[i], 100, menuY + (i + 1) * fontHeight - 3, 17);
        }

        paintBox(g, 16777215, 1, 32, menuY - 7, 133, 14);
        g.drawImage(this.backgroundImages[3], 161, menuY - 7, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Draw an arrow
     *
     * @param dir arrow direction
     * @param selectedOption selected item
     * @param g graphics context
     * @param offsetX offset for arrow (x)
     * @param offsetY offset for arrow (y)
     */
    public final void drawArrow(int dir, int selectedOption, Graphics g, int offsetX, int offsetY) {
        // Six values per direction: start x, start y, shaft width, shaft height, and the x and y
        // step per option. dir must be 0 to 7.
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
        int arrowCX = arrowData[n++];
        int arrowCY = arrowData[n];

        arrowX = offsetX + arrowX;
        arrowY = offsetY + arrowY;
        arrowX = arrowX + selectedOption * arrowCX;
        arrowY = arrowY + selectedOption * arrowCY;
        arrowW += arrowX;
        // n now holds the shaft's end y.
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
        // Horizontal shafts are thickened downward and the others to the right. For example, dir
        // 0, option 1, zero offsets gives shaft (8,6)-(8,10).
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
}
