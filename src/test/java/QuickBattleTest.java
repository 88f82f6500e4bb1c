/*
 * Drives the quick-battle role select through the shared static Game harness: role cycling, an
 * unpaid send that changes nothing, and two paid sends that store a count and open the chosen
 * role's fight. Tests run in name order, and each later test starts from where the earlier one
 * left the game.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickBattleTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Game.start();
    }

    /**
     * Reaches the role select (state 100) from the menu, where each test begins.
     */
    private static void roleSelect() throws Exception
    {
        Game.select(2);
        Game.press(Game.FIRE);
        Game.waitForState(100);
    }

    @Test
    public void t1_roleSelectGoesThroughTheEightRoles() throws Exception
    {
        roleSelect();
        int[] keys = { Game.DOWN, '8', Game.DOWN, Game.DOWN, '2', Game.UP, Game.UP, Game.UP, Game.UP };
        // Each entry is the role expected after the matching key: DOWN and '8' step up by one, '2'
        // and UP step down, and UP from role 0 wraps to 7.
        int[] roles = { 1, 2, 3, 4, 3, 2, 1, 0, 7 };
        for (int i = 0; i < keys.length; i++)
        {
            int role = roles[i];
            Game.press(keys[i]);
            Game.waitFor("role " + role, 5000, () -> Game.getInt("roleCurrent") == role);
        }
        // RIGHT_SOFT leaves back to state 5, so t2 starts from the menu.
        Game.press(Game.RIGHT_SOFT);
        Game.waitForState(5);
    }

    @Test
    public void t2_unpaidSendReturnsToTheMenu() throws Exception
    {
        roleSelect();
        Game.press(Game.FIRE);
        Game.waitForState(1111);
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(5);
        assertEquals(0, Game.getInt("sentCount"));
        // Opened with create true, so an absent store gives zero records rather than throwing.
        assertEquals(0, RecordStore.openRecordStore("wudangs3299", true).getNumRecords());
    }

    @Test
    public void t3_twoPaidSendsUnlockTheChosenRolesFight() throws Exception
    {
        // Stays set for the rest of the run, so the emulator's sms connection opens from here on.
        org.microemu.cldc.sms.Connection.paid = true;
        roleSelect();
        Game.press(Game.FIRE);
        Game.waitForState(1111);
        Game.press(Game.LEFT_SOFT);
        // After the first send the game stays in state 1111; only the second returns to the menu.
        Game.waitFor("the first message", 10000, () -> Game.getInt("sentCount") == 1);
        assertEquals(1111, GameCanvas.gameState);
        assertEquals("sms://0000000000", org.microemu.cldc.sms.Connection.lastAddress);
        assertEquals("\u5f00\u901a\u6b63\u7248", org.microemu.cldc.sms.Connection.lastText);
        Game.press(Game.LEFT_SOFT);
        Game.waitForState(5);
        assertEquals(2, Game.getInt("sentCount"));
        // Zero means every connection the sends opened was closed.
        assertEquals(0, org.microemu.cldc.sms.Connection.open);
        byte[] record = RecordStore.openRecordStore("wudangs3299", false).getRecord(1);
        // Record 1 begins with the send count, 2.
        assertEquals(2, new DataInputStream(new ByteArrayInputStream(record)).readInt());

        roleSelect();
        for (int i = 0; i < 3; i++)
        {
            Game.press(Game.DOWN);
        }
        Game.waitFor("role 3", 5000, () -> Game.getInt("roleCurrent") == 3);
        Game.press(Game.FIRE);
        Game.waitForState(2);
        Game.waitForFight();
        assertEquals(3, GameCanvas.roleIndex[0]);
        assertEquals(3, GameWorld.actors[0].role);
        assertEquals(GameCanvas.roleIndex[1], GameWorld.actors[6].role);
    }
}
