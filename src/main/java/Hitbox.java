/**
 * A point in 8.8 fixed point. When fixed is false, x and y are pixels and are shifted into 8.8.
 */
public final class Hitbox {
    public int x;
    public int y;

    public Hitbox(int x, int y, boolean fixed) {
        if (fixed) {
            this.x = x;
            this.y = y;
        } else {
            this.x = x << 8;
            this.y = y << 8;
        }
    }
}
