import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Game.start();
        Game.skipTutorial();
    }

    /** The opponent's conversation: the player's line, then the opponent's reply. */
    private static void talkWith(int opponent) throws Exception
    {
        Game.waitFor("the conversation", 30000, () -> GameCanvas.gameState == 7 && GameCanvas.dialogActive);
        assertEquals(opponent, GameCanvas.roleIndex[1]);
        Game.waitFor("the player's line", 5000, () -> DialogBox.getSpeaker() == 0);
        Game.waitFor("the reply", 10000, () ->
        {
            Game.press(Game.FIRE);
            return DialogBox.getSpeaker() == opponent;
        });
        Game.talk();
        Game.waitForFight();
    }

    private static void win() throws Exception
    {
        GameCanvas.playerWon = true;
        GameCanvas.roundEnded = true;
        Game.waitForState(2);
    }

    @Test
    public void t1_storyThenTheFirstTwoOpponentsInTurn() throws Exception
    {
        Game.select(1);
        Game.press(Game.FIRE);
        Game.waitForState(12);
        // holding down speeds the story up until it has scrolled by
        Game.hold(Game.DOWN);
        Game.waitForState(2);
        Game.release(Game.DOWN);
        talkWith(1);
        win();
        talkWith(2);
    }

    @Test
    public void t2_victoryAfterTheSeventhReturnsToTheMenu() throws Exception
    {
        for (int opponent = 3; opponent <= 7; opponent++)
        {
            win();
            talkWith(opponent);
        }
        win();
        Game.waitFor("the victory", 10000, () -> GameCanvas.roleIndex[1] == 8);
        Game.waitForState(5);
    }

    @Test
    public void t3_lineLongerThanAPageIsShownInPages() throws Exception
    {
        Graphics g = Image.createImage(176, 220).getGraphics();
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int width = font.charWidth('\u54c8') * 7;
        int height = font.getHeight() * 2;
        // 30 wide chars: 14 a page of two lines of seven, so three pages
        StringBuffer buffer = new StringBuffer("\u0002");
        for (int i = 0; i < 30; i++)
        {
            buffer.append('\u54c8');
        }
        String line = buffer.toString();
        DialogBox.reset();
        int[] pageChars = { 14, 14, 2 };
        for (int page = 0; page < pageChars.length; page++)
        {
            if (page > 0)
            {
                assertTrue(DialogBox.hasNextPage());
            }
            int frames = 0;
            while (!DialogBox.isTextComplete())
            {
                DialogBox.drawText(g, line, 0, 0, 0, width, height);
                frames++;
            }
            // a char a frame, then the frame that finds the page whole
            assertEquals(pageChars[page] + 1, frames);
        }
        assertFalse(DialogBox.hasNextPage());
        assertEquals(2, DialogBox.getSpeaker());
        assertFalse(DialogBox.hasNextLine());
    }
}
