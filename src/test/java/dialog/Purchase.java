package dialog;

/**
 * Test-side only: sets the billing stand-in paid, so the play modes can be tried.
 */
public final class Purchase {
    public static void setPaid(boolean paid) {
        TextDialog.purchased = paid;
    }
}
