/**
 * Mutable pair of integer coordinates, used for screen positions.
 */
public final class Vec2 {
    public int x;
    public int y;

    public Vec2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
