public final class Actor
{
    // position in 1/256 pixel; y is where the feet stand
    public int x;
    public int y;
    int kind;
    int role;
    int hpIndex;
    int vx;
    int vy;
    int groundY;
    int anim;
    int frame;
    int tick;
    boolean facingLeft;
    // the current attack has landed
    boolean hit;
}
