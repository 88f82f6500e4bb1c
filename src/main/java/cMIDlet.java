/*
 * Builds the game canvas only on the first startApp and puts the intro screen from GameCanvas2 on
 * the display. instance lets other classes and the tests reach the MIDlet, and a resume after a
 * pause leaves everything as it is.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet
{
    public static cMIDlet instance;
    public static boolean deferStart;
    public static GameCanvas screenManager;

    public cMIDlet()
    {
        instance = this;
    }

    protected void startApp()
    {
        if (screenManager == null)
        {
            // the game canvas waits until the intro hands over to it
            deferStart = true;
            screenManager = new GameCanvas();
            Display.getDisplay(this).setCurrent(GameCanvas2.getInstance());
        }
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
