/*
 * Plants a keg in mission 2's objective through the keypad, searches the building and takes the
 * keg back out, then ends turns until the fuse, which keeps burning, wrecks the building. All
 * redcoats but one are killed first, and that one and the soldier are moved into the blast.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class BuildingTest {
    @Test
    public void searchPlantAKegAndBlowTheObjectiveUp() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(2);
        phone.press('5');
        Building target = (Building) ((Vector) phone.get("buildings")).elementAt(5);
        assertTrue(target.isTarget);
        Guard[] enemies = (Guard[]) phone.get("enemies");
        for (Guard g : enemies) {
            g.hitPoints = 0;
        }
        Guard near = enemies[0];
        near.hitPoints = 20;
        near.tileX = 16;
        near.tileY = 16;
        near.direction = 1;
        Soldier s = PlayerTurnTest.active(phone);
        s.tileX = 13;
        s.tileY = 16;
        s.frame = 1;
        s.pattern[0] = 21;
        s.pattern[1] = 0;
        s.pattern[2] = 0;
        Thread.sleep(100);

        // The step is refused, so the soldier stays at column 13, and houseIndex reads 6 for the
        // building stored at index 5.
        phone.step(Phone.RIGHT);
        phone.waitState(30);
        assertEquals(13, s.tileX);
        assertEquals(6, phone.num("houseIndex"));
        phone.press(Phone.UP, 2);
        assertEquals(0, phone.num("actionIndex"));
        // Planting empties slot 0, triggers the target and marks map row 16, column 15, since
        // marked is indexed [y][x].
        phone.press('5');
        assertEquals(0, s.pattern[0]);
        assertEquals(5, s.actionPoints);
        assertTrue(target.triggered);
        assertTrue(((TileMap) phone.get("map")).marked[16][15]);
        phone.waitState(11);

        s.actionPoints = 25;
        phone.step(Phone.RIGHT);
        phone.waitState(30);
        phone.press(Phone.UP);
        phone.press('5');
        phone.waitState(34);
        assertEquals(25 - s.searchCost, s.actionPoints);
        assertEquals(21, target.inventory[2]);
        // Taking item 21 back out of the building's third slot leaves the target triggered.
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN, 2);
        phone.press('5');
        assertEquals(21, s.pattern[0]);
        assertEquals(0, target.inventory[2]);
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(11);

        // Each turn end lowers countdown by one: 3, then 2, then 1, and 0 on the third.
        for (int left = 2; left >= 1; left--) {
            phone.press(Phone.RIGHT_SOFT);
            phone.waitState(62);
            assertEquals(left, target.countdown);
            RedcoatTurnTest.endTurn(phone);
        }
        // The soldier is put two rows below the redcoat so that both lose hit points in the blast.
        s.tileX = 16;
        s.tileY = 18;
        int soldierHp = s.hitPoints, redcoatHp = near.hitPoints;
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(62);
        phone.waitState(48);
        assertEquals(0, target.countdown);
        byte[][] tiles = ((TileMap) phone.get("map")).tiles;
        assertArrayEquals(new byte[] {8, 8}, new byte[] {tiles[16][14], tiles[17][15]});
        RedcoatTurnTest.endTurn(phone);
        assertTrue(s.hitPoints < soldierHp);
        assertTrue(near.hitPoints < redcoatHp);
        assertEquals("the objective is destroyed: won", 1, phone.num("bombStatus"));
    }
}
