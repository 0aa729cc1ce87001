/**
 * One key of the canvas. dispatchKey follows the key with setPressed: pressed is true while the
 * key is held, and pressCount is the number of frames that a press stays pending, the frame it
 * comes in and the next. Whoever takes the press ends it with reset; update counts the frames.
 */
public class Button {

    public boolean pressed;
    public int pressCount;

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
        if (pressed) {
            pressCount = 2;
        }
    }

    public void reset() {
        pressed = false;
        pressCount = 0;
    }

    /** Runs once a frame: a press that nobody took runs out. */
    public void update() {
        if (pressCount > 0) {
            pressCount--;
        }
    }
}
