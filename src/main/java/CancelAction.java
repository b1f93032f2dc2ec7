/**
 * Run by the purchase dialog when it is left: back to the main menu, as after a confirm.
 */
public final class CancelAction extends ConfirmAction {
    public CancelAction(BilliardCanvas canvas) {
        super(canvas);
    }
}
