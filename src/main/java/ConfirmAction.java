/**
 * Run by the purchase dialog once its confirm is answered: back to the main menu.
 */
public class ConfirmAction implements Runnable {
    public ConfirmAction(BilliardCanvas canvas) {
    }

    public void run() {
        BilliardCanvas.setState((byte)7, (byte)8);
    }
}
