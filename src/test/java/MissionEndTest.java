/*
 * Ends missions three ways and follows each through the debrief. Mission 5 is won by standing the
 * living squad on its evacuation points, mission 2 is lost when every soldier falls, and mission
 * 10 is won and shows state 98 before the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MissionEndTest {
    static void killRedcoats(Phone phone) {
        for (Guard g : (Guard[]) phone.get("enemies")) {
            g.hitPoints = 0;
        }
    }

    /** Closes the end panel with 5 and waits for the debrief (state 33). */
    static void toDebrief(Phone phone) throws InterruptedException {
        // bombStatus is 1 at any mission end, after a loss as well as a win.
        assertEquals(1, phone.num("bombStatus"));
        phone.press('5');
        phone.waitState(33);
    }

    @Test
    public void a_evacuationWinsMissionFiveAndTheDebriefPays() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(5);
        phone.press('5');
        killRedcoats(phone);
        Vector squad = (Vector) phone.get("soldiers");
        Soldier fallen = (Soldier) squad.elementAt(3);
        fallen.hitPoints = 0;
        RedcoatTurnTest.endTurn(phone);
        assertEquals("not won before the squad stands on the evacuation points", 0, phone.num("bombStatus"));

        // Three living soldiers go to the first three evacuation points, while soldier 3 stays
        // dead.
        byte[][] evac = (byte[][]) phone.get("alternatePositions");
        for (int i = 0; i < 3; i++) {
            Soldier s = (Soldier) squad.elementAt(i);
            s.tileX = evac[i][0];
            s.tileY = evac[i][1];
            s.hitPoints = 10;
        }
        // The 40 gold set for the mission is paid into the purse of soldiers2[0] after the
        // debrief.
        phone.set("gold", 40);
        int purse = ((Soldier[]) phone.get("soldiers2"))[0].gold;
        RedcoatTurnTest.endTurn(phone);
        // Polls saveStatus every 20 ms, at most 100 times, which is about two seconds.
        for (int i = 0; i < 100 && phone.num("saveStatus") == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals("the win is saved", 1, phone.num("saveStatus"));
        toDebrief(phone);
        assertEquals(1, phone.num("deadSoldiers"));
        assertEquals(((Guard[]) phone.get("enemies")).length, phone.num("dangerLevel"));
        assertEquals(0, phone.num("buildingsDestroyed"));
        phone.press('5');
        phone.waitState(6);
        // After the debrief every soldier is either dead or back at full hit points, and the
        // mission and difficulty both move on to 6.
        Soldier[] all = (Soldier[]) phone.get("soldiers2");
        assertEquals(purse + 40, all[0].gold);
        for (Soldier s : all) {
            assertTrue(s.hitPoints <= 0 || s.hitPoints == s.maxHitPoints);
        }
        assertEquals(0, fallen.hitPoints);
        assertEquals(6, phone.num("missionNumber"));
        assertEquals(6, phone.num("difficulty"));
        phone.quitTown();
        // Quitting the town puts the campaign map back to stage 0.
        assertEquals(0, phone.num("campaignStage"));
    }

    @Test
    public void b_whenAllEightHaveFallenTheTitleMenu() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(2);
        phone.press('5');
        // Every soldier in soldiers2 dies, but deadSoldiers counts only the four who went on the
        // mission.
        for (Soldier s : (Soldier[]) phone.get("soldiers2")) {
            s.hitPoints = 0;
        }
        RedcoatTurnTest.endTurn(phone);
        assertTrue((Boolean) phone.get("actionLocked"));
        toDebrief(phone);
        assertEquals(4, phone.num("deadSoldiers"));
        phone.press('5');
        phone.waitState(2);
    }

    @Test
    public void c_theEndAfterMissionTen() throws Exception {
        Phone phone = Phone.title();
        phone.startMission(10);
        phone.press('5');
        killRedcoats(phone);
        RedcoatTurnTest.endTurn(phone);
        toDebrief(phone);
        phone.press('5');
        phone.waitState(98);
        phone.press('5');
        phone.waitState(2);
    }
}
