import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Starts the real MIDlet in the headless emulator, presses its keys and reads its state. One game
 * a JVM: GameCanvas keeps its state in statics.
 */
public final class Game
{
    // the emulator's key codes (GameCanvas.mapKey, table 1)
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int STAR = 42;
    public static final int POUND = 35;

    public static GameCanvas canvas;

    private Game()
    {
    }

    /** Starts the MIDlet as the emulator does, and returns at once. */
    public static void launch()
    {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "cMIDlet" });
    }

    /** Starts the game, if it is not running yet, and waits for the main menu. */
    public static GameCanvas start() throws Exception
    {
        if (cMIDlet.instance == null)
        {
            launch();
        }
        waitFor("the menu", 60000, () -> current() instanceof GameCanvas && GameCanvas.gameState == 5);
        canvas = (GameCanvas) current();
        return canvas;
    }

    public static Displayable current()
    {
        return cMIDlet.instance == null ? null : Display.getDisplay(cMIDlet.instance).getCurrent();
    }

    public interface Condition
    {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, long millis, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what + " (gameState " + GameCanvas.gameState + ")");
            }
            Thread.sleep(5);
        }
    }

    public static void waitForState(int state) throws Exception
    {
        waitFor("state " + state, 30000, () -> GameCanvas.gameState == state);
    }

    /** Holds the key down until a frame has seen it. */
    public static void hold(int keyCode) throws Exception
    {
        int bits = mapKey(keyCode);
        canvas.keyPressed(keyCode);
        waitFor("key " + keyCode, 10000, () -> (GameCanvas.keysHeld & bits) == bits);
    }

    public static void release(int keyCode) throws Exception
    {
        canvas.keyReleased(keyCode);
        waitFor("key release " + keyCode, 10000, () -> (GameCanvas.keysHeld & mapKey(keyCode)) == 0);
    }

    /** One press that the next frame takes. */
    public static void press(int keyCode) throws Exception
    {
        hold(keyCode);
        release(keyCode);
    }

    private static int mapKey(int keyCode) throws Exception
    {
        java.lang.reflect.Method method = GameCanvas.class.getDeclaredMethod("mapKey", new Class[] { int.class });
        method.setAccessible(true);
        return ((Integer) method.invoke(null, new Object[] { Integer.valueOf(keyCode) })).intValue();
    }

    /** Reads a private field of the game canvas. */
    public static Object get(String name) throws Exception
    {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    public static int getInt(String name) throws Exception
    {
        return ((Number) get(name)).intValue();
    }

    /** At the menu: goes right until the item shows. */
    public static void select(int item) throws Exception
    {
        while (getInt("menuSelection") != item)
        {
            press(RIGHT);
        }
    }

    /** 快速对战 and back: the tutorial is skipped. */
    public static void skipTutorial() throws Exception
    {
        select(2);
        press(FIRE);
        waitForState(100);
        press(RIGHT_SOFT);
        waitForState(5);
    }

    /** 格斗大赛 after the tutorial: the story is skipped, then the first conversation and the count-down. */
    public static void startTournament() throws Exception
    {
        select(1);
        press(FIRE);
        waitForState(12);
        press(RIGHT_SOFT);
        waitFor("the conversation", 30000, () -> GameCanvas.gameState == 7 && GameCanvas.dialogActive);
        talk();
        waitForFight();
    }

    /** Fire until the conversation ends. */
    public static void talk() throws Exception
    {
        while (GameCanvas.dialogActive)
        {
            press(FIRE);
        }
    }

    public static void waitForFight() throws Exception
    {
        waitFor("the fight", 30000, () -> GameCanvas.gameState == 7 && !GameCanvas.dialogActive
                && !((Boolean) get("readyPending")).booleanValue() && GameWorld.actors != null);
    }

    public static boolean isFree(Actor actor)
    {
        return actor.y == actor.groundY && (actor.anim == GameWorld.STAND || actor.anim == GameWorld.WALK);
    }

    /** With the opponent passive, puts it within the player's reach. */
    public static void faceToFace() throws Exception
    {
        GameCanvas.choiceIndex = 3;
        waitFor("both fighters free", 10000, () -> isFree(GameWorld.actors[0]) && isFree(GameWorld.actors[6]));
        // moved between frames, not during one
        GameWorld.setPaused(true);
        Thread.sleep(100);
        GameWorld.actors[0].x = 150 << 8;
        GameWorld.actors[6].x = 180 << 8;
        GameWorld.setPaused(false);
    }

    public static boolean destroyed() throws Exception
    {
        Field field = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        field.setAccessible(true);
        return field.getBoolean(cMIDlet.instance);
    }
}
