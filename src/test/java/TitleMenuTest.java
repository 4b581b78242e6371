/*
 * Drives each title-menu entry on the emulated phone: options, help pages, credits, a new game and
 * quit. choose opens a menu entry by index, and each test waits for the state that entry leads to
 * before checking fields read by name. The tests run in the order of their letter prefixes, and
 * the ones that start a game end with quitTown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    @Test
    public void a_optionsChangeAndTakeEffect() throws Exception {
        Phone phone = Phone.title();
        assertFalse((Boolean) phone.get("soundEnabled"));
        phone.choose(2);
        phone.waitState(3);
        // Difficulty wraps: one RIGHT reaches 2 and the next goes back to 0.
        phone.press(Phone.RIGHT);
        assertEquals(2, phone.num("difficultyLevel"));
        phone.press(Phone.RIGHT);
        assertEquals(0, phone.num("difficultyLevel"));
        // Each DOWN moves to the next option row, and LEFT or RIGHT changes the value on that row.
        phone.press(Phone.DOWN);
        phone.press(Phone.LEFT);
        assertTrue((Boolean) phone.get("soundEnabled"));
        phone.press(Phone.DOWN);
        phone.press(Phone.LEFT);
        assertEquals(200, phone.num("enemyMoveSpeed"));
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        assertFalse((Boolean) phone.get("firstRun"));
        // After four rows the cursor wraps back to the first.
        phone.press(Phone.DOWN);
        assertEquals(0, phone.num("menuCursor2"));
        phone.press('5');
        phone.waitState(2);

        // Standard output is captured because the played tune shows only as a "tone playing" line
        // printed there; the finally block puts it back so a failed wait does not leave it
        // redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            phone.choose(0);
            phone.waitState(32);
            // Gives the tune a moment to start before output is restored.
            Thread.sleep(100);
        } finally {
            System.setOut(out);
        }
        assertTrue("sound ON plays the story tune", log.toString().contains("tone playing"));
        phone.press('5');
        phone.waitState(6);
        phone.quitTown();
    }

    @Test
    public void b0_numberKeysAreLetGo() throws Exception {
        Phone phone = Phone.title();
        phone.press('3');
        phone.press('4');
        phone.press('6');
        phone.press('8');
        // Pressing each number key must also release it, leaving no key marked as held.
        for (boolean held : (boolean[]) phone.get("keyPressed")) {
            assertFalse(held);
        }
    }

    @Test
    public void b_helpPagesWrapAndReturn() throws Exception {
        Phone phone = Phone.title();
        phone.choose(3);
        phone.waitState(4);
        // LEFT from the first help page wraps to page 10, and RIGHT_SOFT from page 10 wraps to
        // page 0.
        phone.press(Phone.LEFT);
        assertEquals(10, phone.num("actionPhase"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, phone.num("actionPhase"));
        phone.press(Phone.RIGHT);
        // Two presses of the left soft key step back from page 1 past page 0 to page 10.
        phone.press(Phone.LEFT_SOFT, 2);
        assertEquals(10, phone.num("actionPhase"));
        phone.press('5');
        phone.waitState(2);
    }

    @Test
    public void c_creditsReturn() throws Exception {
        Phone phone = Phone.title();
        phone.choose(4);
        phone.waitState(5);
        Thread.sleep(100);
        assertEquals("1.0", phone.get("message"));
        phone.press('5');
        phone.waitState(2);
    }

    @Test
    public void d_newGameRollsSoldiersAndPlaysTheStory() throws Exception {
        Phone phone = Phone.title();
        phone.choose(0);
        phone.waitState(32);
        Soldier[] soldiers = (Soldier[]) phone.get("soldiers2");
        assertEquals(8, soldiers.length);
        for (int i = 0; i < 8; i++) {
            assertTrue(soldiers[i].name.length() > 0 && soldiers[i].lastName.length() > 0);
            // Rolled base luck lies between 20 and 40 inclusive.
            assertTrue(soldiers[i].baseLuck >= 20 && soldiers[i].baseLuck <= 40);
            assertEquals(0, soldiers[i].picked);
        }
        assertEquals(5, ((java.util.Vector) phone.get("inventory")).size());
        // The story has two pages, so both RIGHT and LEFT flip between pages 0 and 1.
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.num("introPage"));
        phone.press(Phone.RIGHT);
        assertEquals(0, phone.num("introPage"));
        phone.press(Phone.LEFT);
        assertEquals(1, phone.num("introPage"));
        phone.press('5');
        phone.waitState(6);
        assertEquals(0, phone.num("introPage"));
        phone.quitTown();
    }

    @Test
    public void e_quitEndsTheMidlet() throws Exception {
        Phone phone = Phone.title();
        phone.choose(5);
        Thread.sleep(500);
        // After quitting, the bridge no longer reports the game's MIDlet as current.
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
