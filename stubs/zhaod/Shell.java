package zhaod;

/**
 * Stand-in for the outside ad shell that the menus call each frame. It shows nothing.
 */
public final class Shell {
    public static final Shell instance = new Shell();

    public void show() {
    }
}
