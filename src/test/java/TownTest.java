/*
 * Checks the town screen's hints and quit dialog, the store and the den, and holds helpers that
 * the squad and campaign tests share. purses adds up the gold of every rostered soldier, quantity
 * reads the inventory, and enter moves the town cursor to an area and opens it. The store and den
 * tests compare that sum with the shared gold value on entering and after leaving, so gold is
 * pooled while inside and handed back to the purses on exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownTest {
    static int purses(Phone phone) {
        int sum = 0;
        for (Soldier s : (Soldier[]) phone.get("soldiers2")) {
            sum += s.gold;
        }
        return sum;
    }

    /**
     * Returns the quantity of the first inventory entry with the id, or 0 when none has it.
     */
    static int quantity(Phone phone, int itemId) {
        for (Object o : (Vector) phone.get("inventory")) {
            InventoryEntry e = (InventoryEntry) o;
            if (e.itemId == itemId) {
                return e.quantity;
            }
        }
        return 0;
    }

    /** RIGHT to the town's area 0..5 and 5 into it. */
    static void enter(Phone phone, int area, int state) throws InterruptedException {
        // Adding 6 keeps the count non-negative, since Java's % keeps the sign: from area 5 to
        // area 1 it is (1 - 5 + 6) % 6 = 2 presses.
        phone.press(Phone.RIGHT, (area - phone.num("menuIndex") + 6) % 6);
        phone.press('5');
        phone.waitState(state);
    }

    @Test
    public void a_tutorialHintsAndQuitDialog() throws Exception {
        Phone phone = Phone.title();
        phone.newGame();
        assertTrue((Boolean) phone.get("enabled"));
        phone.press('5');
        assertFalse((Boolean) phone.get("enabled"));
        assertEquals(6, phone.state());
        phone.press(Phone.RIGHT, 2);
        assertEquals(2, phone.num("selectedTotal"));
        assertTrue((Boolean) phone.get("loaded"));
        // From area 2, three steps left wrap round to area 5.
        phone.press(Phone.LEFT, 3);
        assertEquals(5, phone.num("menuIndex"));
        // Moves back to area 0 and opens the quit dialog with the left soft key; DOWN and 5 answer
        // it, and the town stays open with sound not paused.
        phone.press(Phone.RIGHT);
        phone.press(Phone.LEFT_SOFT);
        phone.press(Phone.DOWN);
        phone.press('5');
        assertEquals(6, phone.state());
        assertFalse((Boolean) phone.get("globalSoundPause"));
        phone.quitTown();
        phone.newGame();
        phone.press('5');
        phone.press(Phone.RIGHT);
        assertEquals("a new game opens the town, not its quit dialog", 1, phone.num("menuIndex"));
        phone.quitTown();
    }

    @Test
    public void b_storeBuysSellsAndKeepsTheGold() throws Exception {
        Phone phone = Phone.title();
        phone.newGame();
        phone.press('5');
        int purses = purses(phone);
        enter(phone, 1, 7);
        assertEquals(purses, phone.num("gold"));
        Item offer = (Item) ((Vector) phone.get("bonusItems")).elementAt(0);
        int stock = offer.stock, held = quantity(phone, offer.id);
        // With no gold the buy is refused and neither stock nor inventory changes.
        phone.set("gold", 0);
        phone.press('5');
        assertEquals(stock, offer.stock);
        assertEquals(held, quantity(phone, offer.id));
        phone.set("gold", 5000);
        phone.press('5');
        assertEquals(5000 - offer.price, phone.num("gold"));
        assertEquals(held + 1, quantity(phone, offer.id));
        assertEquals(stock - 1, offer.stock);
        // Buying the last piece drops the offer from the store list, so it stays listed only when
        // more than one was in stock.
        assertEquals(stock > 1, ((Vector) phone.get("bonusItems")).contains(offer));

        InventoryEntry first = (InventoryEntry) ((Vector) phone.get("inventory")).elementAt(0);
        int id = first.itemId, count = first.quantity, gold = phone.num("gold");
        // Item ids count from 1, so the item sits at index id - 1.
        Item sold = ((Item[]) phone.get("items"))[id - 1];
        int shopStock = ((Vector) phone.get("bonusItems")).contains(sold) ? sold.stock : 0;
        phone.press(Phone.RIGHT);
        phone.press('5');
        // Selling pays half the price, rounded down by integer division, and puts the item on the
        // store list, adding to its stock when it was already there.
        assertEquals(gold + sold.price / 2, phone.num("gold"));
        assertEquals(count - 1, quantity(phone, id));
        assertTrue(((Vector) phone.get("bonusItems")).contains(sold));
        if (shopStock > 0) {
            assertEquals(shopStock + 1, sold.stock);
        }

        gold = phone.num("gold");
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(6);
        assertEquals(gold, purses(phone));
        phone.quitTown();
    }

    @Test
    public void c_denBetsPicksAndPays() throws Exception {
        Phone phone = Phone.title();
        phone.newGame();
        phone.press('5');
        enter(phone, 2, 10);
        phone.set("gold", 45);
        // The bet can't pass the gold held: with 45 gold six UP presses stop at 40, and with 200
        // gold three more stop at 50.
        phone.press(Phone.UP, 6);
        assertEquals(40, phone.num("betAmount"));
        phone.set("gold", 200);
        phone.press(Phone.UP, 3);
        assertEquals(50, phone.num("betAmount"));
        phone.press('5');
        assertEquals(150, phone.num("gold"));
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.num("resultD"));
        phone.press('5');
        Thread.sleep(100);
        assertEquals(3, phone.num("cardPhase"));
        boolean won = phone.num("queenCard") == 1;
        // A win pays 125 on the 50 bet, from 150 to 275; a loss keeps 150.
        assertEquals(won ? 275 : 150, phone.num("gold"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, phone.num("cardPhase"));
        assertEquals(0, phone.num("betAmount"));
        phone.press(Phone.LEFT_SOFT);
        phone.waitState(6);
        assertEquals(won ? 275 : 150, purses(phone));
        phone.quitTown();
    }
}
