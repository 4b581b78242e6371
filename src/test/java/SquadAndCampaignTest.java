/*
 * Checks squad recruiting, equipping, the campaign map and the archives by pressing keys on the
 * emulated phone and reading game fields by name. Each test starts a new game from the title
 * screen, dismisses the first screen with 5, walks into one town area through TownTest.enter and
 * ends with quitTown. Screen states are compared as plain numbers through waitState and state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NAME_ASCENDING runs the tests in the order of their letter prefixes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SquadAndCampaignTest {
    @Test
    public void a_recruitPicksUpToFourLivingSoldiers() throws Exception {
        Phone phone = Phone.title();
        phone.newGame();
        phone.press('5');
        Soldier[] all = (Soldier[]) phone.get("soldiers2");
        TownTest.enter(phone, 0, 8);
        // Zeroing the hit points directly makes soldier 1 a fallen soldier before the cursor
        // reaches it.
        all[1].hitPoints = 0;
        // Picks soldier 0, then moves to soldier 1 and tries to pick it.
        phone.press('5');
        phone.press(Phone.RIGHT);
        phone.press('5');
        assertEquals("a fallen soldier can't be picked", 0, all[1].picked);
        // Picks soldiers 2 to 5; soldier 5 is turned away because 0, 2, 3 and 4 already fill the
        // four places.
        for (int i = 2; i <= 5; i++) {
            phone.press(Phone.RIGHT);
            phone.press('5');
        }
        Vector squad = (Vector) phone.get("soldiers");
        assertEquals(4, squad.size());
        assertEquals(0, all[5].picked);
        // A second 5 on the refused soldier 5 changes nothing; moving left and pressing 5 unpicks
        // soldier 4, leaving three.
        phone.press('5');
        phone.press(Phone.LEFT);
        phone.press('5');
        assertEquals(3, squad.size());
        assertEquals(0, all[4].picked);
        // Picks soldier 4 again so that a full squad starts the mission with the left soft key.
        phone.press('5');
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(6);
        assertTrue((Boolean) phone.get("missionStarted"));
        phone.quitTown();
    }

    @Test
    public void b_equipAppliesAndRemovesBonuses() throws Exception {
        Phone phone = Phone.title();
        phone.newGame();
        phone.press('5');
        TownTest.enter(phone, 0, 8);
        for (int i = 0; i < 4; i++) {
            phone.press('5');
            phone.press(Phone.RIGHT);
        }
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(13);
        Soldier first = (Soldier) ((Vector) phone.get("soldiers")).elementAt(0);
        assertEquals(first, phone.get("currentSoldier"));
        // The defence and the first pattern slot are kept to check that unequipping restores both.
        int defence = first.defence, knife = first.pattern[0];
        assertEquals(1, ((InventoryEntry) ((Vector) phone.get("inventory")).elementAt(0)).itemId);
        // Equipping item 1 puts it in slot 0, adds 2 defence, takes it out of the inventory and
        // returns the item that was in the slot.
        phone.press('5');
        assertEquals(1, first.pattern[0]);
        assertEquals(defence + 2, first.defence);
        assertEquals(0, TownTest.quantity(phone, 1));
        assertEquals(1, TownTest.quantity(phone, knife));
        // Steps right past every inventory entry to the empty slot that ends the list.
        while (!(Boolean) phone.get("emptySlot")) {
            phone.press(Phone.RIGHT);
        }
        phone.press(Phone.LEFT);
        assertFalse("left of the empty slot is an entry again", (Boolean) phone.get("emptySlot"));
        phone.press(Phone.RIGHT);
        // Choosing the empty slot takes item 1 off again: slot 0 goes back to 0, the defence drops
        // back and the item returns to the inventory.
        phone.press('5');
        assertEquals(0, first.pattern[0]);
        assertEquals(defence, first.defence);
        assertEquals(1, TownTest.quantity(phone, 1));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(9);
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(6);
        phone.quitTown();
    }

    @Test
    public void c_campaignMapSelectsUnlockedMissionsAndBriefs() throws Exception {
        Phone phone = Phone.title();
        phone.newGame();
        phone.press('5');
        TownTest.enter(phone, 4, 9);
        phone.press(Phone.RIGHT);
        phone.press('5');
        assertEquals(1, phone.num("missionNumber"));
        // Sleeps rather than waiting for a state, because the state is then checked to have stayed
        // at 9.
        Thread.sleep(2300);
        assertEquals(9, phone.state());
        assertEquals(false, phone.get("canAssignAll"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitState(12);
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(9);
        phone.press(Phone.LEFT);
        phone.press('5');
        Thread.sleep(2300);
        assertEquals("on to recruiting", 8, phone.state());
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(6);
        assertEquals(true, phone.get("canAssignAll"));
        phone.press('5');
        phone.waitState(9);
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(6);
        phone.quitTown();
    }

    @Test
    public void d_archivesShowTheUnlockedTopics() throws Exception {
        Phone phone = Phone.title();
        phone.newGame();
        phone.press('5');
        TownTest.enter(phone, 3, 15);
        assertEquals(1, phone.num("campaignCount"));
        phone.press('5');
        assertEquals(1, phone.num("campaignRound"));
        String[] lines = (String[]) phone.get("archiveLines");
        assertTrue(lines.length > 5 && lines[0].startsWith("MOST COLONISTS"));
        // The first left soft key only closes the open topic, setting the round back to 0; the
        // second leaves the archives.
        phone.press(Phone.LEFT_SOFT);
        assertEquals(0, phone.num("campaignRound"));
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(6);
        phone.quitTown();
    }
}
