/**
 * Holds a mutable rectangle as public position and size fields, set at construction or later
 * through set.
 */
class Rect
{

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void set(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
