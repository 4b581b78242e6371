/**
 * One line of the squad's inventory: how many of an item it holds.
 */
final class InventoryEntry {
    byte itemId;
    int quantity;

    InventoryEntry(int itemId, int quantity) {
        this.itemId = (byte) itemId;
        this.quantity = quantity;
    }
}
