import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. The canvas is built once and runs the game from its own thread.
 */
public final class TestMidlet extends MIDlet {
    private BilliardCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new BilliardCanvas(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
