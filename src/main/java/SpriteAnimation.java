import java.io.InputStream;

public final class SpriteAnimation
{
    // one row a frame: x, y, width and height in the role's sheet, then the ticks it shows
    public int[][] frames;

    /**
     * Reads a frame count byte, then each frame as four big-endian shorts and a tick byte.
     * Returns the number of bytes taken.
     */
    public int read(InputStream stream)
    {
        int count = GameCanvas.readByte(stream);
        frames = new int[count][5];
        for (int i = 0; i < count; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                frames[i][j] = GameCanvas.readShort(stream);
            }
            frames[i][4] = GameCanvas.readByte(stream);
        }
        return 1 + count * 9;
    }
}
