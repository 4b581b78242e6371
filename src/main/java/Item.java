/**
 * An item of the shop and the squad's kit: its id is its index in items plus one.
 */
final class Item {
    byte id;
    String name;
    String statLine1;
    String statLine2;
    String statLine3;
    short stock;
    int apCost;
    int minDamage;
    int maxDamage;
    int accuracy;
    int stealthBonus;
    int damageBonus;
    int accuracyBonus;
    int luckBonus;
    int defenceBonus;
    int cooldownBonus;
    int price;

    /**
     * minDamage and maxDamage are the heal percentage for healing items. The five bonuses add to
     * the soldier's stealth, damage, accuracy, luck and defence; no item has a cooldown bonus.
     */
    Item(byte id, String name, String statLine1, String statLine2, String statLine3, int stock,
            int apCost, int minDamage, int maxDamage, int accuracy, int stealthBonus,
            int damageBonus, int accuracyBonus, int luckBonus, int defenceBonus, int price) {
        this.id = id;
        this.name = name;
        this.statLine1 = statLine1;
        this.statLine2 = statLine2;
        this.statLine3 = statLine3;
        this.stock = (short) stock;
        this.apCost = apCost;
        this.minDamage = minDamage;
        this.maxDamage = maxDamage;
        this.accuracy = accuracy;
        this.stealthBonus = stealthBonus;
        this.damageBonus = damageBonus;
        this.accuracyBonus = accuracyBonus;
        this.luckBonus = luckBonus;
        this.defenceBonus = defenceBonus;
        this.price = price;
    }
}
