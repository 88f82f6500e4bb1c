/*
 * Tests the start-up and the main menu against one game, launched by t1 in the emulator. t2 to t4
 * reuse it through Game.start, which returns as soon as the menu shows, and t5 ends the MIDlet, so
 * the name order is needed. Keys go through Game, and private fields of the canvas and intro are
 * read by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.BitSet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    @Test
    public void t1_introHandsOverToTheLoadingAndTheMenu() throws Exception
    {
        Game.launch();
        Game.waitFor("the intro", 10000, () -> Game.current() != null);
        assertTrue(Game.current() instanceof GameCanvas2);
        Field stage = GameCanvas2.class.getDeclaredField("stage");
        stage.setAccessible(true);
        BitSet stages = new BitSet();
        BitSet states = new BitSet();
        // Samples the intro's stage and the canvas's gameState every 2 ms for up to 60 seconds and
        // records each value seen; stage is shifted by one so that -1 lands on bit 0.
        long end = System.currentTimeMillis() + 60000;
        while (GameCanvas.gameState != 5 && System.currentTimeMillis() < end)
        {
            if (Game.current() instanceof GameCanvas2)
            {
                stages.set(stage.getInt(GameCanvas2.getInstance()) + 1);
            }
            else if (Game.current() instanceof GameCanvas)
            {
                states.set(GameCanvas.gameState);
            }
            Thread.sleep(2);
        }
        // stages -1 to 4: the backdrop and fade, the four roles, the two figures
        assertEquals("{0, 1, 2, 3, 4, 5}", stages.toString());
        // State 3 must appear before the menu's state 5.
        assertTrue("loading seen", states.get(3));
        assertEquals(5, GameCanvas.gameState);
        // the intro's thread ends once it has handed over
        Game.waitFor("the intro's thread to end", 5000, () -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(e -> "GameCanvas2".equals(e.getClassName()) && "run".equals(e.getMethodName())));
    }

    @Test
    public void t2_menuGoesRoundItsItems() throws Exception
    {
        Game.start();
        assertEquals(1, Game.getInt("menuSelection"));
        // RIGHT and '6' alternate, each moving one item to the right, and 6 wraps to 1; then LEFT
        // and '4' each move one item back.
        int[] expected = { 2, 3, 4, 5, 6, 1 };
        for (int i = 0; i < expected.length; i++)
        {
            Game.press(i % 2 == 0 ? Game.RIGHT : '6');
            assertEquals(expected[i], Game.getInt("menuSelection"));
        }
        Game.press(Game.LEFT);
        assertEquals(6, Game.getInt("menuSelection"));
        Game.press('4');
        assertEquals(5, Game.getInt("menuSelection"));
    }

    @Test
    public void t3_settingsTurnMusicOnAndOff() throws Exception
    {
        Game.start();
        Game.select(3);
        Game.press(Game.FIRE);
        Game.waitForState(11);
        // The labels are compared as exact strings; music starts off, each FIRE toggles it, and
        // switching it off sets musicPlayer to null.
        Game.waitFor("the music page", 5000, () -> "\u97f3\u4e50\uff1a\u5173\u95ed".equals(Game.get("musicLabel")));
        Game.press(Game.FIRE);
        Game.waitFor("music on", 5000, () -> "\u97f3\u4e50\uff1a\u5f00\u542f".equals(Game.get("musicLabel")));
        assertEquals("soundopen", Game.get("currentTrack"));
        assertNotNull(Game.get("musicPlayer"));
        Game.press(Game.FIRE);
        Game.waitFor("music off", 5000, () -> "\u97f3\u4e50\uff1a\u5173\u95ed".equals(Game.get("musicLabel")));
        assertNull(Game.get("musicPlayer"));
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(5);
    }

    @Test
    public void t4_helpAndAboutTurnTheirPages() throws Exception
    {
        Game.start();
        Game.select(4);
        // '5' opens the selected item as FIRE does, and help shows in state 11.
        Game.press('5');
        Game.waitForState(11);
        // the help text's eight lines take two pages of six
        Game.waitFor("the help page", 5000, () -> Game.getInt("pageCount") == 2);
        Game.press(Game.DOWN);
        Game.waitFor("page 2", 5000, () -> Game.getInt("pageIndex") == 1);
        // '8' and FIRE are pressed on page 2, and UP must still end on page 1.
        Game.press('8');
        Game.press(Game.FIRE);
        Game.press(Game.UP);
        Game.waitFor("page 1", 5000, () -> Game.getInt("pageIndex") == 0);
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(5);

        Game.select(5);
        // The left soft key opens item 5 as well; the about text fits on one page, so DOWN leaves
        // pageIndex at 0.
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(11);
        Game.waitFor("the about page", 5000, () -> Game.getInt("pageCount") == 1);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        assertEquals(0, Game.getInt("pageIndex"));
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(5);
    }

    @Test
    public void t5_quitEndsTheMidlet() throws Exception
    {
        Game.start();
        Game.select(6);
        // Held rather than pressed, as in FightTest, since the MIDlet ends on this key.
        Game.hold(Game.FIRE);
        Game.waitFor("the MIDlet's end", 5000, () -> Game.destroyed());
    }
}
