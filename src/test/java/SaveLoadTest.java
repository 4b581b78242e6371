/*
 * Saves a battle from the pause menu and loads it from the title menu, comparing a text snapshot
 * of the game before and after. Before the save the battle is changed by a step, a hurt redcoat
 * and a dead one, a lit fuse, a marked tile and 77 gold. Before the load, a new game, moved
 * soldiers, no redcoats and 0 gold mean the snapshot can only match if the load writes each of
 * these back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    /** What a saved battle holds, read from the game as plain numbers. */
    static String snapshot(Phone phone) {
        // Lists mission, gold, bombStatus and difficulty, then every soldier, redcoat, building
        // and inventory line, and then the map row by row with a * after each marked tile, so two
        // equal strings mean the same game state.
        StringBuilder sb = new StringBuilder("mission " + phone.num("missionNumber") + " gold " + phone.num("gold")
                + " bomb " + phone.num("bombStatus") + " difficulty " + phone.num("difficulty") + "\nsquad");
        for (Object o : (Vector) phone.get("soldiers")) {
            Soldier s = (Soldier) o;
            sb.append(" [" + s.name + " " + s.tileX + "," + s.tileY + " hp " + s.hitPoints + "/" + s.maxHitPoints + " ap " + s.actionPoints
                    + " items " + s.pattern[0] + "," + s.pattern[1] + "," + s.pattern[2] + " slot " + s.activeSlot
                    + " stats " + s.damage + "," + s.luck + "," + s.accuracy + "," + s.stealth + "," + s.defence
                    + " purse " + s.gold + " stealth " + s.inStealth + "]");
        }
        sb.append("\nredcoats");
        for (Guard g : (Guard[]) phone.get("enemies")) {
            sb.append(" [" + g.index + " " + g.tileX + "," + g.tileY + " hp " + g.hitPoints + " dir " + g.direction
                    + " " + g.behavior + " ap " + g.actionPoints + " speed " + g.speed + "]");
        }
        sb.append("\nbuildings");
        for (Object o : (Vector) phone.get("buildings")) {
            Building b = (Building) o;
            sb.append(" [" + b.id + " " + b.x + "," + b.y + " " + b.width + "x" + b.height + " " + b.isTarget + " fuse "
                    + b.countdown + " " + b.triggered + " items " + b.inventory[0] + "," + b.inventory[1] + "," + b.inventory[2] + "]");
        }
        sb.append("\ninventory");
        for (Object o : (Vector) phone.get("inventory")) {
            InventoryEntry e = (InventoryEntry) o;
            sb.append(" " + e.itemId + "x" + e.quantity);
        }
        TileMap map = (TileMap) phone.get("map");
        sb.append("\nmap " + phone.num("mapWidth") + "x" + phone.num("mapHeight"));
        for (int y = 0; y < map.mapHeight; y++) {
            sb.append('\n');
            for (int x = 0; x < map.mapWidth; x++) {
                sb.append(map.tiles[y][x]).append(map.marked[y][x] ? "*" : "").append(',');
            }
        }
        return sb.toString();
    }

    @Test
    public void a_loadGameWithNothingSavedStaysOnTheTitleMenu() throws Exception {
        Phone phone = Phone.title();
        // Entry 1 of the title menu is the load; this test expects the title menu still in state 2
        // after 200 ms.
        phone.choose(1);
        Thread.sleep(200);
        assertEquals(2, phone.state());
    }

    @Test
    public void b_aSavedBattleComesBackTheSame() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(2);
        phone.press('5');
        Soldier s = PlayerTurnTest.active(phone);
        phone.step(Phone.DOWN);
        assertEquals(2, s.tileY);
        Guard hurt = ((Guard[]) phone.get("enemies"))[3];
        hurt.hitPoints -= 1;
        ((Guard[]) phone.get("enemies"))[4].hitPoints = 0;
        // Since marked is indexed [y][x], the tile marked below is one column right of the
        // building's (x, y).
        Building house = (Building) ((Vector) phone.get("buildings")).elementAt(2);
        house.triggered = true;
        house.countdown = 2;
        ((TileMap) phone.get("map")).marked[house.y][house.x + 1] = true;
        phone.set("gold", 77);
        phone.press(Phone.STAR);
        phone.waitState(52);
        // The first pause entry saves and sets saveStatus to 1.
        phone.press('5');
        assertEquals(1, phone.num("saveStatus"));
        String saved = snapshot(phone);
        phone.press(Phone.DOWN);
        phone.press('5');
        phone.waitState(2);

        phone.newGame();
        phone.quitTown();
        for (Soldier any : (Soldier[]) phone.get("soldiers2")) {
            any.tileX = 0;
            any.tileY = 0;
        }
        phone.set("enemies", new Guard[0]);
        phone.set("gold", 0);
        phone.choose(1);
        phone.waitState(11);
        assertEquals(saved, snapshot(phone));

        Soldier active = PlayerTurnTest.active(phone);
        assertTrue(((Vector) phone.get("soldiers")).contains(active));
        assertTrue(active.hitPoints > 0);
        // After the load, every redcoat has an entry in the active soldier's inSight array.
        assertEquals(((Guard[]) phone.get("enemies")).length, active.inSight.length);
        int x = active.tileX, y = active.tileY;
        // Tries down, up, left and right in turn and stops at the first step that changes the
        // soldier's tile.
        for (int key : new int[] {Phone.DOWN, Phone.UP, Phone.LEFT, Phone.RIGHT}) {
            phone.step(key);
            if (active.tileX != x || active.tileY != y) {
                break;
            }
        }
        assertTrue("the loaded squad moves", active.tileX != x || active.tileY != y);
        // The fuse saved at 2 drops by one at the first turn end after the load.
        RedcoatTurnTest.endTurn(phone);
        assertEquals("the loaded keg burns on", 1, ((Building) ((Vector) phone.get("buildings")).elementAt(2)).countdown);
        phone.exitBattle();
    }
}
