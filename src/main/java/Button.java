/**
 * One key of the canvas. dispatchKey follows the key with setPressed; pressed is true while it is
 * held, and pressCount counts the presses that no one has taken yet. A press is taken with reset.
 */
public class Button {

    public boolean pressed;
    public int pressCount;
    private int heldFrames;

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        if (pressed) {
            pressCount++;
        }
    }

    public void reset() {
        pressed = false;
        pressCount = 0;
        heldFrames = 0;
    }

    /**
     * Runs once a frame. A key held for 8 frames repeats: it counts as pressed again every
     * second frame until it is let go.
     */
    public void update() {
        if (!pressed) {
            heldFrames = 0;
        } else if (++heldFrames >= 8 && (heldFrames & 1) == 0) {
            pressCount++;
        }
    }
}
