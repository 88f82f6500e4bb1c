/*
 * End-to-end tests of fighting that run in name order against one game started once in the
 * emulator, so each test begins where the previous one stopped. They drive the game only through
 * Game's key presses and reflection, placing fighters with faceToFace and forcing hp,
 * bigSkillCount, choiceIndex and timeLeft. t1 enters the first tournament fight, t2 to t5 use it,
 * t6 wins it into the next fight, t7 and t8 lose to the menu, and t9 ends the MIDlet, so it must
 * come last.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fights reached through the tournament, the tutorial once skipped. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Game.start();
        Game.skipTutorial();
    }

    @Test
    public void t1_loadingShowsReadyAndCountDownThenTheFight() throws Exception
    {
        Game.select(1);
        Game.press(Game.FIRE);
        Game.waitForState(12);
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(2);
        Game.waitFor("the conversation", 30000, () -> GameCanvas.gameState == 7 && GameCanvas.dialogActive);
        Game.talk();
        // Once the talk is over, readyPending is still true: the banner has not finished yet.
        assertTrue(((Boolean) Game.get("readyPending")).booleanValue());
        long start = System.currentTimeMillis();
        int from = Game.getInt("readyCounter");
        Game.waitFor("the count-down", 10000, () -> Game.getInt("readyCounter") > 20);
        // the banner counts frames, at most one each 20 ms frame delay
        long frames = Game.getInt("readyCounter") - from;
        long elapsed = System.currentTimeMillis() - start;
        // The +2 allows for frames counted around the clock reads; 20 frames in 400 ms passes,
        // since the bound is 400 / 20 + 2 = 22.
        assertTrue(frames + " frames in " + elapsed + " ms", frames <= elapsed / 20 + 2);
        Game.waitForFight();
        // read before the opponent can close in
        assertEquals(GameCanvas.hpValues[2], GameCanvas.hpValues[1]);
        assertEquals(GameCanvas.hpValues[7], GameCanvas.hpValues[6]);
        int time = Game.getInt("timeLeft");
        // timeLeft must fall within five seconds, which shows the clock runs once the fight has
        // begun.
        Game.waitFor("the clock", 5000, () -> Game.getInt("timeLeft") < time);
    }

    @Test
    public void t2_hitLowersTheStruckFightersHp() throws Exception
    {
        // Sets the opponent passive and places the fighters 30 pixels apart, inside ATTACK's
        // 40-pixel reach.
        Game.faceToFace();
        int player = GameCanvas.hpValues[1];
        int opponent = GameCanvas.hpValues[6];
        Game.press('5');
        Game.waitFor("the player's hit", 5000, () -> GameCanvas.hpValues[6] < opponent);
        assertEquals(player, GameCanvas.hpValues[1]);
        assertEquals(opponent - 20, GameCanvas.hpValues[6]);

        Game.faceToFace();
        // choiceIndex 0 turns think on; standing within reach, the opponent attacks on about 4 in
        // 100 free frames, and the test sets 3 again straight away to stop further hits.
        GameCanvas.choiceIndex = 0;
        Game.waitFor("the opponent's hit", 20000, () -> GameCanvas.hpValues[1] < player);
        GameCanvas.choiceIndex = 3;
        assertEquals(opponent - 20, GameCanvas.hpValues[6]);
        assertFalse(GameCanvas.roundEnded);
    }

    @Test
    public void t3_bigSkillSpendsTheCountAndNoneIsReleasedAtZero() throws Exception
    {
        Game.faceToFace();
        int opponent = GameCanvas.hpValues[6];
        // The strike lands in the same update that starts SKILL1, so the checks can follow the
        // press directly: 30 pixels is inside its 80-pixel reach, and it does 60 damage.
        GameCanvas.bigSkillCount = 1;
        Game.press(Game.STAR);
        assertEquals(GameWorld.SKILL1, GameWorld.actors[0].anim);
        assertEquals(0, GameCanvas.bigSkillCount);
        assertEquals(opponent - 60, GameCanvas.hpValues[6]);

        Game.faceToFace();
        // With the count at zero useBigSkill refuses, so the player stays free and the opponent's
        // health does not change.
        Game.press(Game.POUND);
        assertTrue(Game.isFree(GameWorld.actors[0]));
        assertEquals(0, GameCanvas.bigSkillCount);
        assertEquals(opponent - 60, GameCanvas.hpValues[6]);
    }

    @Test
    public void t4_pauseMenuGoesToItsPagesAndBack() throws Exception
    {
        // The left soft key opens the pause menu, state 14; the right soft key brings each page
        // back to it.
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(14);
        // 返回主菜单 asks first; 音乐设置 and 帮助 open the music and help pages
        int[] states = { 500, 11, 11 };
        for (int item = 1; item <= 3; item++)
        {
            pauseCursorTo(item);
            Game.press(Game.FIRE);
            Game.waitForState(states[item - 1]);
            if (item > 1)
            {
                // For the music and help items, menuKind equals the item number.
                assertEquals(item, Game.getInt("menuKind"));
            }
            Game.press(Game.RIGHT_SOFT);
            Game.waitForState(14);
        }
        // Item 0 goes back to the fight, state 7.
        pauseCursorTo(0);
        Game.press(Game.FIRE);
        Game.waitForState(7);
    }

    @Test
    public void t5_interruptionPausesUntilTheRightSoftKey() throws Exception
    {
        // Calls hideNotify directly, as an interruption would; state 101 holds even after
        // showNotify, and only the right soft key resumes.
        Game.canvas.hideNotify();
        assertEquals(101, GameCanvas.gameState);
        Game.canvas.showNotify();
        Thread.sleep(200);
        assertEquals(101, GameCanvas.gameState);
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(7);
    }

    @Test
    public void t6_knockingOutTheOpponentWinsTheNextFight() throws Exception
    {
        Game.faceToFace();
        // 10 health under ATTACK's 20 drops to 0 in the frame of the press, so the round has ended
        // and been won when press returns.
        GameCanvas.hpValues[6] = 10;
        Game.press('5');
        assertTrue(GameCanvas.roundEnded);
        assertTrue(GameCanvas.playerWon);
        Game.waitForState(2);
        Game.waitFor("the next conversation", 30000, () -> GameCanvas.gameState == 7 && GameCanvas.dialogActive);
        // The second fight's opponent has role 2.
        assertEquals(2, GameCanvas.roleIndex[1]);
        Game.talk();
        // the next fight shows "ready" again before the count-down
        assertTrue(Game.getInt("readyCounter") < 20);
        Game.waitForFight();
    }

    @Test
    public void t7_timeOutLosesToTheMenu() throws Exception
    {
        java.lang.reflect.Field time = GameCanvas.class.getDeclaredField("timeLeft");
        time.setAccessible(true);
        // With one unit left, the clock runs out at its next step.
        time.setInt(Game.canvas, 1);
        Game.waitFor("the lost round", 5000, () -> GameCanvas.roundEnded);
        assertFalse(GameCanvas.playerWon);
        Game.waitForState(5);
    }

    @Test
    public void t8_knockedOutPlayerLosesToTheMenu() throws Exception
    {
        // t7 ended at the menu, so a new tournament is started.
        Game.startTournament();
        Game.faceToFace();
        // With 10 health and an active opponent, its first ATTACK ends the round; health floors at
        // 0.
        GameCanvas.hpValues[1] = 10;
        GameCanvas.choiceIndex = 0;
        Game.waitFor("the knock-out", 20000, () -> GameCanvas.roundEnded);
        assertFalse(GameCanvas.playerWon);
        assertEquals(0, GameCanvas.hpValues[1]);
        Game.waitForState(5);
    }

    @Test
    public void t9_pauseMenuReturnsToTheMenuOrQuits() throws Exception
    {
        Game.startTournament();
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(14);
        pauseCursorTo(1);
        Game.press(Game.FIRE);
        Game.waitForState(500);
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(5);

        Game.startTournament();
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(14);
        pauseCursorTo(4);
        // Held rather than pressed, because release waits for a frame to see the key going up.
        Game.hold(Game.FIRE);
        Game.waitFor("the MIDlet's end", 5000, () -> Game.destroyed());
    }

    /**
     * Reads pauseCursor afresh for each loop; DOWN raises the index by one and UP lowers it, so no
     * wrap is needed.
     */
    private static void pauseCursorTo(int item) throws Exception
    {
        for (int i = Game.getInt("pauseCursor"); i < item; i++)
        {
            Game.press(Game.DOWN);
        }
        for (int i = Game.getInt("pauseCursor"); i > item; i--)
        {
            Game.press(Game.UP);
        }
    }
}
