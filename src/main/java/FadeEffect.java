/*
 * Draws a fade to black over successive calls of updateFade, made once per frame with that frame's
 * Graphics. The static state and fadeStep carry progress from one call to the next and are shared
 * by every caller. From state 0, sixteen calls lay a black overlay whose alpha rises by 17 per
 * step. The seventeenth call paints solid black and returns true, and state goes back to 0 for the
 * next fade.
 */
import javax.microedition.lcdui.Graphics;

public final class FadeEffect
{
    private static int state = 0;

    private static int fadeStep = 0;

    private static boolean finished = false;

    private static void fillScreen(final Graphics graphics,
            final int x,
            final int y,
            final int width,
            final int height,
            final int color)
    {
        // The top byte is the alpha. Opaque colours use a plain fillRect, zero alpha draws
        // nothing, and partial alpha goes through an ARGB buffer that is blended over the screen.
        if ((color & 0xFF000000) == 0xFF000000)
        {
            graphics.setColor(color);
            graphics.fillRect(0, 0, 176, 208);
        }
        else if ((color & 0xFF000000) != 0)
        {
            final int[] buffer = new int[176 * 208];
            buffer[0] = color;
            // Fill the buffer by repeatedly doubling the copied region
            for (int i = 1; i < buffer.length; i += i)
            {
                // The last copy takes only what is left: of the 36608 entries, 3840 are copied
                // when i is 32768.
                final int length = (i + i > buffer.length) ? (buffer.length - i) : i;
                System.arraycopy(buffer, 0, buffer, i, length);
            }
            graphics.drawRGB(buffer, 0, 176, 0, 0, 176, 208, true);
        }
    }

    public static final boolean updateFade(final Graphics graphics,
            final boolean hold,
            final int holdTime)
    {
        // The offset sends state 0 to case 2 and state 1 to case 3.
        switch (state + 2)
        {
        case 0:
            fillScreen(graphics, 0, 0, 176, 208, ((15 - fadeStep) << 28) | ((15 - fadeStep) << 24));
            if (fadeStep >= 15)
            {
                fadeStep = 0;
                state++;
            }
            else
            {
                fadeStep++;
            }
            break;
        case 1:
            if (FrameTicker.tick(6))
            {
                state++;
            }
            break;
        case 2:
            // fadeStep n gives alpha 17n with black RGB: step 8 gives 0x88000000, a
            // half-transparent black, and step 15 gives opaque 0xFF000000.
            fillScreen(graphics, 0, 0, 176, 208, (fadeStep << 28) | (fadeStep << 24));
            if (fadeStep >= 15)
            {
                fadeStep = 0;
                state++;
            }
            else
            {
                fadeStep++;
            }
            break;
        case 3:
            fillScreen(graphics, 0, 0, 176, 208, ((15 - fadeStep) << 28) | ((15 - fadeStep) << 24));
            // Resetting state lets the next call start a new fade.
            state = 0;
            return true;
        case 4:
            if (!finished)
            {
                fillScreen(graphics, 0, 0, 176, 208, ((15 - fadeStep) << 28) | ((15 - fadeStep) << 24));
                if (fadeStep >= 15)
                {
                    fadeStep = 0;
                    state++;
                    finished = true;
                }
                else
                {
                    fadeStep++;
                }
            }
            break;
        default:
            break;
        }

        return false;
    }
}
