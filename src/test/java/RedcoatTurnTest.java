/*
 * Plays the redcoats' turn. A redcoat that sees a soldier attacks and hands the turn back with the
 * squad's AP refilled, a patrol that sees no one walks while dead redcoats stay put, and a
 * direction key held through their turn moves no patriot. Each test sets redcoat fields directly
 * before ending the turn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RedcoatTurnTest {
    /** Leaves redcoat 1 alone on the map (0, the one before it, is dead) at (x, y) facing dir. */
    static Guard onlyRedcoatOne(Phone phone, int x, int y, int dir) {
        // Every redcoat is killed and only index 1 gets 20 hit points back, so it alone acts.
        Guard[] enemies = (Guard[]) phone.get("enemies");
        for (Guard g : enemies) {
            g.hitPoints = 0;
        }
        Guard g = enemies[1];
        g.hitPoints = 20;
        g.tileX = (byte) x;
        g.tileY = (byte) y;
        g.direction = (byte) dir;
        return g;
    }

    static int squadHp(Vector squad) {
        int hp = 0;
        for (Object o : squad) {
            hp += ((Soldier) o).hitPoints;
        }
        return hp;
    }

    /** END TURN, then waits for the redcoats to hand the turn back. */
    static void endTurn(Phone phone) throws InterruptedException {
        // Waits up to 30 s until faction 1, state 11 and enemyIndex 0 all hold at once, which is
        // when the patriots have the turn again.
        phone.press(Phone.RIGHT_SOFT);
        long end = System.currentTimeMillis() + 30000;
        while (phone.num("faction") != 1 || phone.state() != 11 || phone.num("enemyIndex") != 0) {
            assertTrue("the redcoats' turn ends", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void a_aRedcoatInSightAttacksAndTheTurnComesBack() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(2);
        phone.press('5');
        Vector squad = (Vector) phone.get("soldiers");
        Soldier target = (Soldier) squad.elementAt(0);
        // The redcoat stands three rows below soldier 0 with direction 4, and every soldier is
        // left with only 3 AP.
        onlyRedcoatOne(phone, target.tileX, target.tileY + 3, 4);
        for (Object o : squad) {
            ((Soldier) o).actionPoints = 3;
        }
        int hp = squadHp(squad);
        // After this RIGHT_SOFT the turn passes through states 56 and 57; endTurn then presses
        // RIGHT_SOFT again and waits for the turn to come back.
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(56);
        phone.waitState(57);
        endTurn(phone);
        // A MISS leaves the squad's hit points unchanged, so either outcome passes.
        assertTrue(squadHp(squad) < hp || "MISS".equals(phone.get("hitText")));
        for (Object o : squad) {
            assertEquals("full action points again", 25, ((Soldier) o).actionPoints);
        }
        phone.exitBattle();
    }

    @Test
    public void b_aPatrolThatSeesNoOneWalks() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(2);
        phone.press('5');
        Guard g = onlyRedcoatOne(phone, 8, 10, 2);
        Guard[] enemies = (Guard[]) phone.get("enemies");
        int x2 = enemies[2].tileX, y2 = enemies[2].tileY;
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(58);
        endTurn(phone);
        // The walk is counted in tiles from (8, 10), and the tile the redcoat ends on holds a
        // value of 9 or more.
        int steps = Math.abs(g.tileX - 8) + Math.abs(g.tileY - 10);
        assertTrue("it walked", steps >= 1);
        assertTrue(((TileMap) phone.get("map")).tiles[g.tileY][g.tileX] >= 9);
        // Redcoat 2 is dead, so it has not moved.
        assertEquals(x2, enemies[2].tileX);
        assertEquals(y2, enemies[2].tileY);
        phone.exitBattle();
    }

    @Test
    public void c_aDirectionHeldThroughTheirTurnMovesNoOne() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(2);
        phone.press('5');
        // Standing redcoats facing the west border see no one, so their turn runs in state 11.
        Guard[] enemies = (Guard[]) phone.get("enemies");
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].behavior = 1;
            enemies[i].tileX = 1;
            enemies[i].tileY = (byte) (1 + i);
            enemies[i].direction = 3;
        }
        Soldier s = PlayerTurnTest.active(phone);
        int x = s.tileX;
        // The key is pressed on the host's keypad directly and held, because Phone.press would
        // release it before the redcoats' turn runs.
        DisplayAccess keypad = MIDletBridge.getMIDletAccess(phone.midlet).getDisplayAccess();
        phone.press(Phone.RIGHT_SOFT);
        keypad.keyPressed(Phone.RIGHT);
        // The column is read before the faction, so a step seen in their turn was taken in it.
        for (int now = x; phone.num("faction") == 0; now = s.tileX) {
            assertEquals("no patriot walks in the redcoats' turn", x, now);
        }
        keypad.keyReleased(Phone.RIGHT);
        phone.exitBattle();
    }
}
