import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DialogBox
{
    // set when a new conversation starts: the next text is typed from its beginning
    public static boolean active;
    private static String text;
    private static Vector lines = new Vector();
    private static int linesPerPage = 1;
    private static int page;
    private static int shown;
    private static boolean textComplete;

    public static void reset()
    {
        active = false;
        text = null;
        lines.removeAllElements();
        page = 0;
        shown = 0;
        textComplete = false;
    }

    /**
     * The first char of line names its speaker. The rest is wrapped to width and typed out one
     * char a call, a page of height at a time.
     */
    public static void drawText(Graphics g, String line, int color, int x, int y, int width, int height)
    {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        if (active || line != text)
        {
            active = false;
            text = line;
            lines.removeAllElements();
            StringBuffer buffer = new StringBuffer();
            for (int i = 1; i < line.length(); i++)
            {
                char c = line.charAt(i);
                if (buffer.length() > 0 && font.stringWidth(buffer.toString()) + font.charWidth(c) > width)
                {
                    lines.addElement(buffer.toString());
                    buffer.setLength(0);
                }
                buffer.append(c);
            }
            lines.addElement(buffer.toString());
            linesPerPage = Math.max(1, height / font.getHeight());
            page = 0;
            shown = 0;
            textComplete = false;
        }
        g.setFont(font);
        g.setColor(color);
        int left = shown;
        for (int i = page * linesPerPage; i < lines.size() && i < (page + 1) * linesPerPage; i++)
        {
            String part = (String) lines.elementAt(i);
            if (left > 0)
            {
                g.drawString(part.substring(0, Math.min(left, part.length())), x, y + (i % linesPerPage) * font.getHeight(), 20);
            }
            left -= part.length();
        }
        if (left < 0)
        {
            shown++;
        }
        else
        {
            textComplete = true;
        }
    }

    public static int getSpeaker()
    {
        return text == null ? 0 : text.charAt(0);
    }

    public static boolean isTextComplete()
    {
        return textComplete;
    }

    public static void setTextComplete(boolean complete)
    {
        textComplete = complete;
    }

    public static void showAll()
    {
        shown = 0;
        for (int i = page * linesPerPage; i < lines.size() && i < (page + 1) * linesPerPage; i++)
        {
            shown += ((String) lines.elementAt(i)).length();
        }
        textComplete = true;
    }

    // turns to the next page of the text, if there is one
    public static boolean hasNextPage()
    {
        if ((page + 1) * linesPerPage >= lines.size())
        {
            return false;
        }
        page++;
        shown = 0;
        textComplete = false;
        return true;
    }

    // a conversation is the player's line and the opponent's reply
    public static boolean hasNextLine()
    {
        return getSpeaker() == 0;
    }
}
