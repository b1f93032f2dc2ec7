/**
 * Where the table is drawn: centred on (centreX, centreY) and moved by the sum of the offsets
 * passed to setView.
 */
public final class Viewport {
    public static int offsetX;
    public static int offsetY;
    public static int centreX = 120;
    public static int centreY = 160;

    public static void setView(int dx, int dy, int x, int y) {
        offsetX += dx;
        offsetY += dy;
        centreX = x;
        centreY = y;
    }
}
