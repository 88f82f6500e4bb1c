/*
 * Plays the tutorial fight that FIRE opens from the start screen, pressing each step's key once
 * the player is free and checking tutorialStep. The two tests share one tutorial and run in name
 * order.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Game.start();
        Game.press(Game.FIRE);
        Game.waitFor("the tutorial fight", 30000, () -> GameCanvas.gameState == 7 && GameWorld.actors != null);
        assertTrue(GameCanvas.tutorialMode);
    }

    private static void step(int key, int next) throws Exception
    {
        // Pressing only once actor 0 is free makes the key count toward the step.
        Game.waitFor("the player free", 10000, () -> Game.isFree(GameWorld.actors[0]));
        Game.press(key);
        assertEquals(next, GameCanvas.tutorialStep);
    }

    @Test
    public void t1_otherKeysLeaveTheStep() throws Exception
    {
        // Keys that do not match step 0 leave tutorialStep at 0.
        step(Game.FIRE, 0);
        step('3', 0);
        step(Game.STAR, 0);
    }

    @Test
    public void t2_eightStepsEndInRoleSelect() throws Exception
    {
        step('2', 1);
        // the jump attack: 5 while still in the air
        Game.press('5');
        assertEquals(2, GameCanvas.tutorialStep);
        step('3', 3);
        step('5', 4);
        step(Game.STAR, 5);
        step('1', 6);
        step(Game.POUND, 7);
        // The last step also waits for the player; FIRE then ends the tutorial in role select.
        Game.waitFor("the player free", 10000, () -> Game.isFree(GameWorld.actors[0]));
        Game.press(Game.FIRE);
        Game.waitForState(100);
        assertFalse(GameCanvas.tutorialMode);
    }
}
