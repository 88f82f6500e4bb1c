public final class FrameTicker
{
    public FrameTicker()
    {}

    /**
     * The count is static, so every caller advances one shared cycle.
     */
    private static int count;

    /**
     * Returns true once every 6 calls; the argument is ignored.
     */
    public static boolean tick(final int maxCount)
    {
        if (++count >= 6)
        {
            count = 0;
            return true;
        }
        return false;
    }
}
