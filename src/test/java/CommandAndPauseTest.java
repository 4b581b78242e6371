/*
 * Checks the battle's six-entry command menu (trade, stealth toggle, the minimap and three more
 * screens) and the pause menu on one shared game. The tests run in name order: a starts mission 2
 * and leaves the battle in state 11, b picks it up with Phone.running, and c ends on the title
 * menu after emptying the squad.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommandAndPauseTest {
    /** Opens the command menu and chooses entry 0..5 (three across, two down). */
    static void command(Phone phone, int entry) throws InterruptedException {
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(26);
        phone.press(Phone.RIGHT, (entry - phone.num("lastKey") + 6) % 6);
        phone.press('5');
    }

    /**
     * Calls the named private paint method by reflection on a 176 by 208 off-screen image and
     * returns the pixel at (x, y) without its alpha byte.
     */
    static int pixel(Phone phone, String screen, int x, int y) throws Exception {
        Image image = Image.createImage(176, 208);
        Method draw = BattleCanvas.class.getDeclaredMethod(screen, Graphics.class);
        draw.setAccessible(true);
        draw.invoke(phone.canvas, image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void a_tradeWithTheNeighbour() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(2);
        phone.press('5');
        Vector squad = (Vector) phone.get("soldiers");
        Soldier me = PlayerTurnTest.active(phone);
        // The partner is the soldier beside the active one: to the right, unless that would go
        // past column 13.
        int right = me.tileX + 1 <= 13 ? 1 : -1;
        Soldier other = (Soldier) squad.elementAt(phone.squadIndexAt(me.tileX + right, me.tileY));
        command(phone, 0);
        phone.waitState(35);
        phone.press(right == 1 ? Phone.RIGHT : Phone.LEFT);
        phone.press('5');
        phone.waitState(36);
        assertEquals(other, phone.get("selectedSoldier"));
        // The trade moves the active soldier's slot 0 into the partner's emptied slot 2.
        byte mine = me.pattern[0];
        other.pattern[2] = 0;
        phone.press('5');
        assertEquals(0, me.pattern[0]);
        assertEquals(mine, other.pattern[2]);
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(11);
    }

    @Test
    public void b_stealthStatsMapAndObjective() throws Exception {
        Phone phone = Phone.running();
        Soldier me = PlayerTurnTest.active(phone);
        int ap = me.actionPoints;
        // Stealth costs 5 AP and doubles moveCost from 3 to 6; turning it off brings moveCost back
        // to 3.
        command(phone, 1);
        phone.waitState(11);
        assertTrue(me.inStealth);
        assertEquals(6, me.moveCost);
        assertEquals(ap - 5, me.actionPoints);
        command(phone, 1);
        phone.waitState(11);
        assertFalse(me.inStealth);
        assertEquals(3, me.moveCost);

        command(phone, 2);
        phone.waitState(50);
        phone.press('5');
        phone.waitState(11);

        command(phone, 3);
        phone.waitState(25);
        // The minimap draws tile (x, y) at pixel (x * 8 + 12, y * 8 + 20), and the squad shows
        // there in pure blue.
        assertEquals("the minimap shows the squad", 0x0000ff, pixel(phone, "paintMap", me.tileX * 8 + 12, me.tileY * 8 + 20));
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(11);

        command(phone, 4);
        phone.waitState(27);
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(11);

        command(phone, 5);
        phone.waitState(11);
        assertEquals(5, phone.num("lastKey"));
    }

    @Test
    public void c_pauseMenu() throws Exception {
        Phone phone = Phone.running();
        phone.press(Phone.STAR);
        phone.waitState(52);
        phone.press(Phone.UP);
        phone.press('5');
        phone.waitState(11);

        phone.press(Phone.STAR);
        phone.press(Phone.DOWN, 2);
        phone.press('5');
        phone.waitState(3);
        int level = phone.num("difficultyLevel");
        // While a battle runs, RIGHT on this screen leaves difficultyLevel as it was.
        phone.press(Phone.RIGHT);
        assertEquals("locked in the battle", level, phone.num("difficultyLevel"));
        phone.press('5');
        phone.waitState(52);
        phone.press(Phone.DOWN);
        phone.press('5');
        phone.waitState(4);
        phone.press('5');
        phone.waitState(52);

        // Leaving through this entry empties the squad. A new game started afterwards still has no
        // soldiers and no mission started.
        phone.press(Phone.UP, 2);
        phone.press('5');
        phone.waitState(2);
        assertEquals(0, ((Vector) phone.get("soldiers")).size());
        phone.newGame();
        assertEquals(0, ((Vector) phone.get("soldiers")).size());
        assertEquals(false, phone.get("missionStarted"));
        phone.quitTown();
    }
}
