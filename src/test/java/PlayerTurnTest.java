/*
 * Plays the patriots' side of a turn through the keypad: GO refused without a squad, mission 1's
 * tutorial steps through switching soldiers, choosing a slot and walking, aiming and firing a
 * ranged item, a melee blow, a healing item, and the start of every mission. Each test begins on
 * the title menu, and each battle test leaves through the pause menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTurnTest {
    static Soldier active(Phone phone) {
        return (Soldier) phone.get("currentSoldier");
    }

    /** Puts redcoat i the given number of tiles before the active soldier, the way it faces. */
    static Guard redcoatNear(Phone phone, int i, int distance) {
        Soldier s = active(phone);
        Guard g = ((Guard[]) phone.get("enemies"))[i];
        // dx and dy are indexed by the soldier's frame: frame 1 faces +x, 2 faces +y, 3 faces -x
        // and 4 faces -y, while frame 0 puts the redcoat on the soldier's own tile. A soldier at
        // (5, 4) with frame 3 and distance 2 gets the redcoat at (3, 4).
        int[] dx = {0, 1, 0, -1, 0}, dy = {0, 0, 1, 0, -1};
        g.tileX = (byte) (s.tileX + dx[s.frame] * distance);
        g.tileY = (byte) (s.tileY + dy[s.frame] * distance);
        return g;
    }

    @Test
    public void a_goNeedsASquadAndAMission() throws Exception {
        // TownTest.enter with 5 and 6 starts no battle here, so the state is still 6 after 200 ms.
        Phone phone = Phone.title();
        phone.newGame();
        phone.press('5');
        TownTest.enter(phone, 5, 6);
        Thread.sleep(200);
        assertEquals(6, phone.state());
        phone.quitTown();
    }

    @Test
    public void b_missionOneTutorialMovesAndSwitches() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(1);
        Vector squad = (Vector) phone.get("soldiers");
        byte[][] positions = (byte[][]) phone.get("positions");
        for (int i = 0; i < 4; i++) {
            Soldier s = (Soldier) squad.elementAt(i);
            assertEquals(positions[i][0], s.tileX);
            assertEquals(positions[i][1], s.tileY);
        }
        assertTrue(squad.contains(active(phone)));
        assertEquals(active(phone).tileX, phone.num("tileX"));
        assertTrue((Boolean) phone.get("canPlay"));
        // The first 5 clears canPlay and starts the tutorial at cursor 0. The cursor then counts
        // the steps done: 1 after switching to controlIndex 2, 2 after key 3 picks slot 1, and 3
        // after the first step.
        phone.press('5');
        assertFalse((Boolean) phone.get("canPlay"));
        assertTrue((Boolean) phone.get("saving"));
        assertEquals(0, phone.num("cursor"));

        // Key 1 changes the active soldier on every press until controlIndex is 2.
        while (phone.num("controlIndex") != 2) {
            Soldier before = active(phone);
            phone.press('1');
            assertNotSame(before, active(phone));
        }
        assertEquals(1, phone.num("cursor"));
        phone.press('3');
        assertEquals(1, active(phone).activeSlot);
        assertEquals(2, phone.num("cursor"));

        Soldier s = active(phone);
        int x = s.tileX, ap = s.actionPoints;
        phone.step(Phone.LEFT);
        assertEquals(x - 1, s.tileX);
        assertEquals(ap - s.moveCost, s.actionPoints);
        assertEquals(3, phone.num("cursor"));
        // AP is refilled before each step, so only the map stops the walk at column 1; a step into
        // column 0 is refused.
        while (s.tileX > 1) {
            s.actionPoints = 25;
            phone.step(Phone.LEFT);
        }
        s.actionPoints = 25;
        phone.step(Phone.LEFT);
        assertEquals("the border blocks", 1, s.tileX);
        // With 1 AP, a step costing moveCost is refused and the NOT ENOUGH AP text scrolls.
        s.actionPoints = 1;
        phone.step(Phone.RIGHT);
        assertEquals(1, s.tileX);
        assertTrue("NOT ENOUGH AP", (Boolean) phone.get("scrolling"));
        phone.exitBattle();
    }

    @Test
    public void c_aimAndFireAtARedcoat() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(2);
        phone.press('5');
        Soldier s = active(phone);
        s.pattern[s.activeSlot] = 12;
        Guard g = redcoatNear(phone, 0, 2);
        Thread.sleep(100);
        phone.press(Phone.POUND);
        assertEquals(1, phone.num("battleState"));
        assertEquals(0, phone.num("targetIndex"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(0, phone.num("battleState"));
        phone.press(Phone.POUND);
        int hp = g.hitPoints, ap = s.actionPoints, gold = phone.num("gold");
        // Item ids are index plus one, so the AP paid is that of items[11], which is item 12. A
        // miss leaves hit points and gold alone; a hit lowers the redcoat's hit points and raises
        // gold.
        phone.press('5');
        assertEquals(ap - ((Item[]) phone.get("items"))[11].apCost, s.actionPoints);
        phone.waitState(42);
        phone.waitState(11);
        if ("MISS".equals(phone.get("hitText"))) {
            assertEquals(hp, g.hitPoints);
            assertEquals(gold, phone.num("gold"));
        } else {
            assertTrue(g.hitPoints < hp);
            assertTrue(phone.num("gold") > gold);
        }
        phone.exitBattle();
    }

    @Test
    public void d_meleeAndHealing() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(2);
        phone.press('5');
        Soldier s = active(phone);
        s.pattern[s.activeSlot] = 17;
        Guard g = redcoatNear(phone, 0, 1);
        Thread.sleep(100);
        phone.press(Phone.POUND);
        phone.press('5');
        assertTrue("a blow at one tile", (Boolean) phone.get("isPatriot"));
        phone.waitState(42);
        phone.waitState(11);

        s.pattern[s.activeSlot] = 9;
        s.hitPoints = 20;
        s.actionPoints = 25;
        // Item 9 is used with 5 alone: it heals 20 hit points to 25, empties the slot and costs 8
        // AP.
        phone.press('5');
        assertEquals(25, s.hitPoints);
        assertEquals(0, s.pattern[s.activeSlot]);
        assertEquals(25 - 8, s.actionPoints);
        phone.exitBattle();
    }

    @Test
    public void e_everyMissionStarts() throws Exception {
        Phone phone = Phone.title();
        for (int n = 1; n <= 10; n++) {
            phone.startMission(n);
            assertEquals(n, phone.num("missionNumber"));
            assertEquals(20, ((TileMap) phone.get("map")).mapWidth);
            Soldier s = (Soldier) ((Vector) phone.get("soldiers")).elementAt(3);
            byte[][] positions = (byte[][]) phone.get("positions");
            assertEquals(positions[3][0], s.tileX);
            assertEquals(positions[3][1], s.tileY);
            phone.exitBattle();
            assertEquals("the map starts again at campaign 1", 0, phone.num("campaignStage"));
        }
    }
}
