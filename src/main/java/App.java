import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the application.
 */
public class App extends MIDlet {

    private GameCanvas canvas;

    /**
     * Cleans up when the MIDlet is destroyed.
     */
    public final void destroyApp(boolean unconditional) {
        // Canvas is null before the first start or after an earlier cleanup.
        if (canvas != null) {
            canvas.markFinished();
            canvas = null;
        }
        Display.getDisplay(this).setCurrent(null);
    }

    /**
     * Pauses the game when the MIDlet is paused.
     */
    public final void pauseApp() {
        canvas.pause();
    }

    /**
     * Called when the MIDlet starts or resumes.
     */
    public final void startApp() {
        // Null means first start; a later call after pauseApp only resumes the existing canvas.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            try {
                Thread animationThread = new Thread(canvas);
                animationThread.start();
            } catch (Error e) {
                quit();
            }
            canvas.notifyReady();
        } else {
            canvas.notifyReady();
        }
    }

    /**
     * Ends the MIDlet and exits.
     */
    public final void quit() {
        // Cleanup runs first because the platform does not call destroyApp after notifyDestroyed.
        destroyApp(false);
        notifyDestroyed();
    }
}
