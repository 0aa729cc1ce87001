import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 애플리케이션의 시작점이 되는 MIDlet
 */
public class App extends MIDlet {

    private GameCanvas canvas;

    /**
     * MIDlet이 제거될 때 리소스를 클린업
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
     * MIDlet이 중지될 때 일시 중지 로직을 수행
     */
    public final void pauseApp() {
        canvas.pause();
    }

    /**
     * MIDlet이 시작되거나 재개될 때 호출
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
     * MIDlet을 종료하고 나가기 위한 메서드
     */
    public final void quit() {
        // Cleanup runs first because the platform does not call destroyApp after notifyDestroyed.
        destroyApp(false);
        notifyDestroyed();
    }
}
