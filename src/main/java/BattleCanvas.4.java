import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas
	     implements Runnable
{

private Display display;

private Game game;

private Soldier player;

private Guard enemy;

private Guard cursorB;

private Soldier currentSoldier;

private Item currentItem;

private Building panel;

// set while the empty slot after the last inventory entry is selected
private static boolean paused = false;

private static boolean running = true;

private static byte phase = 0;

private static byte maxSteps = 8;

private static boolean soundEnabled2 = true;

private static String[][] textTable;

private static byte cursor = 0;

private static boolean saving = false;

private static byte introPage = 0;

private static boolean firstRun = true;

private static boolean paused2 = false;

private static boolean enabled = true;

private static boolean canPlay = true;

private static byte campaignMode = 0;

private static byte gameState;

private boolean actionLocked = false;

private Image arrowsImage;

private Image equipmentImage;

private Image flagImage;

private Image background3;

private Image cycleBackground;

private Image faceIcons;

private Image arrows2Image;

private Image itemIconsB;

private Image itemIconsC;

/**
 * 20 is Graphics.TOP | Graphics.LEFT (16 + 4), the anchor every drawImage here uses.
 */
byte anchor = 20;

/**
 * The roster cursor on the squad screen, 0 to 7.
 */
private static int selectedSlot;

/**
 * The cursor into inventory. It must be below its size whenever paused is false and the list is
 * not empty.
 */
private static int inventoryIndex;

/**
 * The equipment slot under the arrow, 0 to 2.
 */
private static byte itemSlot;

private static boolean missionStarted = false;

private static boolean canAssignAll;

private static byte soldierCount;

/**
 * The picked soldiers, in the order they were picked.
 */
private static Vector soldiers;

private static int controlIndex;

byte soldierIndex;

/**
 * The full roster shown on the squad screen. Slots 0 to 7 index it directly.
 */
private static Soldier soldiers2[];

/**
 * The number of soldiers the squad must have. It is recounted when a soldier is picked.
 */
private static byte ammoCount;

private static Item items[];

private static Vector inventory;

private static Vector bonusItems;

private static int nextState;

/**
 * Key flags are cleared as soon as a screen handles them, so each press acts once.
 */
boolean keyPressed[] = new boolean[15];

private static int gold;

/**
 * itemId is 1-based. The price is taken from gold. A matching inventory entry gains one; otherwise
 * a new entry with quantity 1 is appended.
 */
private static void buyItem(byte itemId)
{
    gold -= items[itemId - 1].price;
    int i=0;
    byte index;
    for(index = 0; index < inventory.size(); index++)
    {
        InventoryEntry inventoryEntry = (InventoryEntry)inventory.elementAt(index);
        if(itemId != inventoryEntry.itemId)
            continue;
        inventoryEntry.quantity++;
        break;
    }

    // The loop only reaches size when no entry matched.
    if(index == inventory.size())
        inventory.addElement(new InventoryEntry(itemId, 1));
}

/**
 * i is a 1-based item id. The shift rounds down, so a price of 25 returns 12.
 */
private void sellItem(int i)
{
    int j=0;
    // selling returns half the price
    gold += items[i - 1].price >> 1;
    byte index;
    for(index = 0; index < bonusItems.size(); index++)
    {
        // The loop reuses the currentItem field, so after the call it holds the last shop entry
        // examined.
        currentItem = (Item)bonusItems.elementAt(index);
        if(i != currentItem.id)
            continue;
        currentItem.stock++;
        break;
    }

    // With no match, the shared Item from items is appended to the shop list.
    if(index == bonusItems.size())
        bonusItems.addElement(items[i - 1]);
}

/**
 * i is a 1-based item id. The four stat lines fill two columns at y 172 and 186.
 */
private void drawItemStats(int i, Graphics graphics)
{
    i--;
    drawSmallText(items[i].statLine1, 14, 172, graphics);
    drawSmallText(items[i].statLine2, 14, 186, graphics);
    drawSmallText(items[i].statLine3, 84, 172, graphics);
    drawSmallText((new StringBuffer()).append("AP NEEDED: ").append(items[i].apNeeded).toString(), 84, 186, graphics);
}

/**
 * Draws the squad screen and also handles its keys, so each call is one frame of input as well as
 * drawing.
 */
private void drawSquadSelect(Graphics graphics)
{
    soldierCount = 0;
    graphics.setColor(1775232);
    graphics.fillRect(0, 0, 176, 208);
    graphics.drawImage(background3, 0, 0, 20);
    drawSmallText("RETURN", 2, 200, graphics);
    drawSmallText("SELECT", 72, 200, graphics);
    drawSmallText((new StringBuffer()).append("").append(gold).toString(), 32, 8, graphics);
    // NEXT shows only when soldiers.size() reaches ammoCount, matching the check on key 3.
    if(soldiers.size() >= ammoCount)
        drawSmallText("NEXT", 150, 200, graphics); 
    drawSmallText("SELECT 4 CHARACTERS", 37, 22, graphics);
    drawSmallText("FIRST NAME: ", 18, 70, graphics);
    drawSmallText("LAST NAME: ", 18, 80, graphics);
    drawSmallText("MORALE: ", 18, 90, graphics);
    drawSmallText("ACTION: ", 18, 100, graphics);
    drawSmallText("STEALTH: ", 18, 110, graphics);
    drawSmallText("LUCK: ", 18, 120, graphics);
    drawSmallText("DAMAGE: ", 18, 130, graphics);
    drawSmallText("ACCURACY: ", 18, 140, graphics);
    drawSmallText(soldiers2[soldierIndex].name, 98, 70, graphics);
    drawSmallText(soldiers2[soldierIndex].type, 98, 80, graphics);
    graphics.setColor(10040115);
    // Each bar is half the stat in pixels, so a stat of 80 draws 40 px.
    graphics.fillRect(98, 90, soldiers2[soldierIndex].frameDelays[0] >> 1, 5);
    graphics.fillRect(98, 100, soldiers2[soldierIndex].barWidth >> 1, 5);
    graphics.fillRect(98, 110, soldiers2[soldierIndex].level >> 1, 5);
    graphics.fillRect(98, 120, soldiers2[soldierIndex].damage >> 1, 5);
    graphics.fillRect(98, 130, soldiers2[soldierIndex].score >> 1, 5);
    graphics.fillRect(98, 140, soldiers2[soldierIndex].speed >> 1, 5);
    drawSmallText("STATUS:", 18, 164, graphics);
    // homeX > 0 is what marks a soldier alive, and every KIA test here uses homeX <= 0.
    if(soldiers2[soldierIndex].homeX > 0)
        drawSmallText("ACTIVE", 98, 164, graphics);
    else
        drawSmallText("KIA", 98, 164, graphics);
    // The eight roster slots are hard-coded at x = 8 + 20 * n, so soldiers2 must hold at least
    // eight soldiers. attackTimer 1 draws the picked flag.
    switch (soldiers2[0].attackTimer)
    {
        case 1:
            graphics.drawImage(flagImage, 8, 35, 20);
            break;
    }
    switch (soldiers2[0].homeX <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 10, 37, graphics);
            break;
    } 
    switch (soldiers2[1].attackTimer)
    {
        case 1:
            graphics.drawImage(flagImage, 28, 35, 20);
            break;
    } 
    
    switch (soldiers2[1].homeX <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 31, 37, graphics);
            break;
    }
    switch (soldiers2[2].attackTimer)
    {
        case 1:
            graphics.drawImage(flagImage, 48, 35, 20);
            break;
    }
    switch (soldiers2[2].homeX <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 51, 37, graphics);
            break;
    }
    switch (soldiers2[3].attackTimer)
    {
        case 1:
            graphics.drawImage(flagImage, 68, 35, 20);
            break;
    }
    switch (soldiers2[3].homeX <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 70, 37, graphics);
            break;
    }
    switch (soldiers2[4].attackTimer)
    {
        case 1:
            graphics.drawImage(flagImage, 88, 35, 20);
            break;
    }
    switch (soldiers2[4].homeX <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 90, 37, graphics);
            break;
    }
    switch (soldiers2[5].attackTimer)
    {
        case 1:
            graphics.drawImage(flagImage, 108, 35, 20);
            break;
    }
    switch (soldiers2[5].homeX <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 110, 37, graphics);
            break;
    }
    switch (soldiers2[6].attackTimer)
    {
        case 1:
            graphics.drawImage(flagImage, 128, 35, 20);
            break;
    }
    switch (soldiers2[6].homeX <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 130, 37, graphics);
            break;
    }
    switch (soldiers2[7].attackTimer)
    {
        case 1:
            graphics.drawImage(flagImage, 148, 35, 20);
            break;
    }
    switch (soldiers2[7].homeX <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 151, 37, graphics);
            break;
    }
    // The underline sits under slot n at x = 11 + 20 * n, so slot 7 gives 151.
    switch (selectedSlot)
    {
        case 0:
            graphics.setColor(16711680);
            graphics.fillRect(11, 56, 14, 2);
            break;

        case 1:
            graphics.setColor(16711680);
            graphics.fillRect(31, 56, 14, 2);
            break;

        case 2:
            graphics.setColor(16711680);
            graphics.fillRect(51, 56, 14, 2);
            break;

        case 3:
            graphics.setColor(16711680);
            graphics.fillRect(71, 56, 14, 2);
            break;

        case 4:
            graphics.setColor(16711680);
            graphics.fillRect(91, 56, 14, 2);
            break;

        case 5:
            graphics.setColor(16711680);
            graphics.fillRect(111, 56, 14, 2);
            break;

        case 6:
            graphics.setColor(16711680);
            graphics.fillRect(131, 56, 14, 2);
            break;

        case 7:
            graphics.setColor(16711680);
            graphics.fillRect(151, 56, 14, 2);
            break;
    }
    // Keys 5 and 10 step right and key 9 steps left. soldierIndex and selectedSlot move together
    // and wrap over the eight slots.
    switch (keyPressed[5] || keyPressed[10] ? 1 : 0)
    {
        case 1:
            keyPressed[5] = false;
            keyPressed[10] = false;
            soldierIndex++;
            selectedSlot++;
            switch (selectedSlot)
            {
                case 8:
                    selectedSlot = 0;
                    soldierIndex -= 8;
                    break;
            }
            break;
    }
    switch (keyPressed[9] ? 1 : 0)
    {
        case 1:
            keyPressed[9] = false;
            soldierIndex--;
            selectedSlot--;
            switch (selectedSlot)
            {
                case -1: 
                    selectedSlot = 7;
                    soldierIndex += 8;
                    break;
            }
            break;
    }
    switch (keyPressed[4] || keyPressed[14] ? 1 : 0)
    {
        case 1:
            keyPressed[4] = false;
            keyPressed[14] = false;
            currentSoldier = soldiers2[soldierIndex];
            // Soldiers with homeX <= 0 are fallen and ignore the fire key.
            switch (currentSoldier.homeX <= 0 ? 1 : 0)
            {
                default:
                    // ammoCount is recounted on every press. With 8 soldiers and 5 fallen it
                    // becomes 3; with 2 fallen it stays 4.
                    byte deadCount = 0;
                    byte index;
                    for(index = 0; index < soldiers2.length; index++)
                        switch(soldiers2[index].homeX <= 0 ? 1 : 0)
                        {
                            case 1:
                                deadCount++;
                                break;
                        }

                    // with more than four fallen only the survivors can be picked
                    if(deadCount > 4)
                        ammoCount = (byte)(soldiers2.length - deadCount);
                    else
                        ammoCount = 4;
                    // attackTimer 0 means not picked and 1 means picked. Picking stops at
                    // ammoCount, while a second press on a picked soldier always drops them.
                    switch (currentSoldier.attackTimer)
                    {
                        case 0:
                            if(soldiers.size() < ammoCount)
                            {
                                currentSoldier.attackTimer = 1;
                                soldiers.addElement(currentSoldier);
                                logMessage((new StringBuffer()).append(currentSoldier.name).append(" ").append(currentSoldier.type).append(" was selected").toString());
                            }
                            break;

                        default:
                            currentSoldier.attackTimer = 0;
                            soldiers.removeElement(currentSoldier);
                            break;
                    }
                    break;

                case 1:
                    break;
            }
            break;
    }
    // Key 1 always sets nextState 6. The squad counts as started only once ammoCount soldiers are
    // picked.
    switch (keyPressed[1] ? 1 : 0)
    {
        case 1:
            nextState = 6;
            keyPressed[1] = false;
            logMessage((new StringBuffer()).append(soldiers.size()).append(",").append(ammoCount).toString());
            if(soldiers.size() >= ammoCount)
                missionStarted = true;
            break;
    }
    // Key 3 advances to state 13 only with a full squad. It resets both cursors to the first
    // soldier for that screen.
    switch (keyPressed[3] ? 1 : 0)
    {
        case 1:
            keyPressed[3] = false;
            if(soldiers.size() >= ammoCount)
            {
                nextState = 13;
                soldierIndex = 0;
                selectedSlot = 0;
            }
            break;
    }
}

private void drawItemSelect(Graphics graphics)
{
    graphics.setColor(1775232);
    graphics.fillRect(0, 0, 176, 208);
    graphics.drawImage(cycleBackground, 0, 0, 20);
    drawSmallText((new StringBuffer()).append("").append(gold).toString(), 32, 8, graphics);
    drawSmallText("CYCLE PLAYER", 2, 200, graphics);
    drawSmallText("5/FIRE TO SELECT", 56, 50, graphics);
    drawSmallText("NEXT", 150, 200, graphics);
    drawActorItems(graphics);
    // Key 3 leaves for state 9, or for 6 when canAssignAll is set. It marks the mission started
    // either way.
    switch (keyPressed[3] ? 1 : 0)
    {
        case 1:
            keyPressed[3] = false;
            if(!canAssignAll)
                nextState = 9;
            else
                nextState = 6;
            missionStarted = true;
            break;
    }
}

/**
 * Draws the equipment screen for soldiers[controlIndex] and handles its keys. soldiers must not be
 * empty, and controlIndex must be below its size.
 */
private void drawActorItems(Graphics graphics)
{
    currentSoldier = (Soldier)soldiers.elementAt(controlIndex);
    graphics.setClip(30, 30, 20, 20);
    // (startY << 4) + (startY << 2) is startY * 20, the width of one face in the strip. A startY
    // of 3 shifts the strip 60 px left, so it is drawn at x -30.
    graphics.drawImage(faceIcons, 30 - ((currentSoldier.startY << 4) + (currentSoldier.startY << 2)), 30, 20);
    drawSmallText((new StringBuffer()).append(currentSoldier.name).append(" ").append(currentSoldier.type).toString(), 58, 35, graphics);
    graphics.setClip(166, 77, 7, 32);
    graphics.drawImage(arrowsImage, 141, 71, 20);
    graphics.setClip(2, 77, 6, 32);
    graphics.drawImage(arrowsImage, 2, 71, 20);
    switch (inventory.size() >= 0 ? 1 : 0)
    {
        case 1:
            switch (paused || inventory.size() <= 0 ? 1 : 0)
            {
                default:
                    InventoryEntry inventoryEntry = (InventoryEntry)inventory.elementAt(inventoryIndex);
                    // each icon strip holds a different range of item ids
                    switch (inventoryEntry.itemId - 1 >= 0 && inventoryEntry.itemId - 1 <= 7 ? 1 : 0)
                    {
                        case 1:
                            graphics.setClip(20, 80, 27, 15);
                            // Ids 1 to 8 come from equipmentImage in 27 px frames. Id 3 draws the
                            // strip at x = 20 - 2 * 27 = -34.
                            graphics.drawImage(equipmentImage, 20 - (inventoryEntry.itemId - 1) * 27, 80, 20);
                            break;

                        default:
                            switch (inventoryEntry.itemId - 1 >= 8 && inventoryEntry.itemId - 1 <= 10 ? 1 : 0)
                            {
                                case 1:
                                    graphics.setClip(20, 80, 24, 22);
                                    // Ids 9 to 11 use 24 px frames counted from id 9. Id 10 draws
                                    // at x = -4.
                                    graphics.drawImage(itemIconsB, 20 - (inventoryEntry.itemId - 1 - 8) * 24, 80, 20);
                                    break;

                                default:
                                    switch (inventoryEntry.itemId - 1 >= 11 && inventoryEntry.itemId - 1 <= 20 ? 1 : 0)
                                    {
                                        case 1:
                                            graphics.setClip(12, 80, 44, 25);
                                            // Ids 12 to 21 use 44 px frames counted from id 12. Id
                                            // 13 draws at x = 12 - 44 = -32.
                                            graphics.drawImage(itemIconsC, 12 - (inventoryEntry.itemId - 1 - 11) * 44, 80, 20);
                                            break;
                                    }
                                    break;
                            }
                            break;
                    }
                    drawSmallText(items[inventoryEntry.itemId - 1].name, 60, 70, graphics);
                    drawSmallText(items[inventoryEntry.itemId - 1].statLine1, 60, 80, graphics);
                    drawSmallText(items[inventoryEntry.itemId - 1].statLine2, 60, 90, graphics);
                    drawSmallText(items[inventoryEntry.itemId - 1].statLine3, 60, 100, graphics);
                    drawSmallText((new StringBuffer()).append("").append(inventoryEntry.quantity).toString(), 30, 66, graphics);
                    break;

                case 1:
                    drawSmallText("EMPTY", 60, 70, graphics);
                    break;
            }
            switch (keyPressed[9] ? 1 : 0)
            {
                case 1:
                    keyPressed[9] = false;
                    inventoryIndex--;
                    logMessage((new StringBuffer()).append("S:").append(inventoryIndex).toString());
                    // Stepping left past 0 wraps to the last entry and leaves empty-slot mode.
                    switch (inventoryIndex <= -1 ? 1 : 0)
                    {
                        default:
                            switch (inventoryIndex == 0 ? 1 : 0)
                            {
                                case 1:
                                    paused = true;
                                    break;
                            }
                            break;

                        case 1:
                            inventoryIndex = inventory.size() - 1;
                            paused = false;
                            break;
                    }
                    break;
            }
            // Moving right runs through 0 .. size - 1, then index == size (the empty slot,
            // paused), then back to 0.
            switch (keyPressed[10] ? 1 : 0)
            {
                case 1:
                    keyPressed[10] = false;
                    inventoryIndex++;
                    logMessage((new StringBuffer()).append("S:").append(inventoryIndex).append("|").append(inventory.size()).toString());
                    switch (inventoryIndex == inventory.size() ? 1 : 0)
                    {
                        case 1:
                            paused = true;
                            break;

                        default:
                            switch (inventoryIndex > inventory.size() ? 1 : 0)
                            {
                                case 1:
                                    inventoryIndex = 0;
                                    paused = false;
                                    logMessage("hey");
                                    break;
                            }
                            break;
                    }
                    break;
            }
            break;

        case 0:
            break;
    }
    // The slot arrow steps 14 px per slot, matching the rows at 148, 162 and 176. Slot 2 puts it
    // at y 173.
    graphics.setClip(16, 145 + itemSlot * 14, 12, 12);
    graphics.drawImage(arrows2Image, 16, 145 + itemSlot * 14, 20);
    // pattern holds three item ids, one per slot. 0 is empty, and any other value is a 1-based
    // index into items.
    switch (currentSoldier.pattern[0])
    {
        case 0:
            drawSmallText("1: ", 32, 148, graphics);
            break;

        default:
            drawSmallText((new StringBuffer()).append("1: ").append(items[currentSoldier.pattern[0] - 1].name).toString(), 32, 148, graphics);
            break;
    }
    switch (currentSoldier.pattern[1])
    {
        case 0:
            drawSmallText("2: ", 32, 162, graphics);
            break;

        default:
            drawSmallText((new StringBuffer()).append("2: ").append(items[currentSoldier.pattern[1] - 1].name).toString(), 32, 162, graphics);
            break;
    }
    switch (currentSoldier.pattern[2])
    {
        case 0:
            drawSmallText("3: ", 32, 176, graphics);
            break;

        default:
            drawSmallText((new StringBuffer()).append("3: ").append(items[currentSoldier.pattern[2] - 1].name).toString(), 32, 176, graphics);
            break;
    }
    // These are the same three icon ranges as the inventory list, drawn at x 100 for the slot
    // under the arrow. This relies on items[id - 1].id being id.
    switch (currentSoldier.pattern[itemSlot] > 0 && currentSoldier.pattern[itemSlot] <= 8 ? 1 : 0)
    {
        case 1:
            graphics.setClip(100, 156, 27, 15);
            graphics.drawImage(equipmentImage, 100 - (items[currentSoldier.pattern[itemSlot] - 1].id - 1) * 27, 156, 20);
            break;

        default:
            switch (currentSoldier.pattern[itemSlot] >= 9 && currentSoldier.pattern[itemSlot] <= 11 ? 1 : 0)
            {
                case 1:
                    graphics.setClip(100, 156, 24, 22);
                    graphics.drawImage(itemIconsB, 100 - (items[currentSoldier.pattern[itemSlot] - 1].id - 1 - 8) * 24, 156, 20);
                    break;

                default:
                    switch (currentSoldier.pattern[itemSlot] >= 12 && currentSoldier.pattern[itemSlot] <= 21 ? 1 : 0)
                    {
                        case 1:
                            graphics.setClip(100, 156, 44, 25);
                            graphics.drawImage(itemIconsC, 100 - (items[currentSoldier.pattern[itemSlot] - 1].id - 1 - 11) * 44, 156, 20);
                            break;
                    }
                    break;
            }
            break;
    }
    // Keys 11 and 8 cycle itemSlot through 0, 1 and 2 in either direction.
    switch (keyPressed[11] ? 1 : 0)
    {
        case 1:
            keyPressed[11] = false;
            itemSlot++;
            itemSlot %= 3;
            break;
    }
    switch (keyPressed[8] ? 1 : 0)
    {
        case 1:
            keyPressed[8] = false;
            itemSlot--;
            switch (itemSlot <= -1 ? 1 : 0)
            {
                case 1:
                    itemSlot = 2;
                    break;
            }
            break;
    }
    // Key 1 hands control to the next picked soldier, wrapping by soldiers.size().
    switch (keyPressed[1] ? 1 : 0)
    {
        case 1:
            keyPressed[1] = false;
            controlIndex++;
            logMessage((new StringBuffer()).append("Hey:").append(soldierCount).toString());
            controlIndex %= soldiers.size();
            currentSoldier = (Soldier)soldiers.elementAt(controlIndex);
            logMessage((new StringBuffer()).append(currentSoldier.name).append(" ").append(currentSoldier.type).append(" is controlled").toString());
            break;
    }
    switch (keyPressed[4] || keyPressed[14] ? 1 : 0)
    {
        case 1:
            keyPressed[4] = false;
            keyPressed[14] = false;
            // The slot's current item is read before anything changes, since the slot is
            // overwritten further down.
            byte oldItemId = currentSoldier.pattern[itemSlot];
            byte newItemId = 0;
            int j=0;
            switch (paused ? 1 : 0)
            {
                default:
                    // swap the slot's item with the selected inventory entry
                    switch (inventory.size() <= 0 ? 1 : 0)
                    {
                        default:
                            InventoryEntry selectedEntry = (InventoryEntry)inventory.elementAt(inventoryIndex);
                            // One unit leaves the inventory. An entry that reaches zero is removed
                            // and the cursor moves to the new last entry, or to 0 when the list is
                            // empty. selectedEntry is still read afterwards for its id.
                            switch (selectedEntry.quantity > 0 ? 1 : 0)
                            {
                                case 1:
                                    selectedEntry.quantity--;
                                    break;
                            }
                            switch (selectedEntry.quantity <= 0 ? 1 : 0)
                            {
                                case 1:
                                    inventory.removeElementAt(inventoryIndex);
                                    inventoryIndex = inventory.size() - 1;
                                    switch (inventoryIndex == -1 ? 1 : 0)
                                    {
                                        case 1:
                                            inventoryIndex = 0;
                                            break;
                                    }
                                    break;
                            }
                            newItemId = selectedEntry.itemId;
                            break;

                        case 1:
                            break;
                    }
                    // Taking off an item subtracts its bonuses and clamps stats from below:
                    // maxHealth to level, fireRate to damage, reloadTimer to shootTimer, cooldown
                    // to pauseTimer and range to score.
                    switch (oldItemId > 0 ? 1 : 0)
                    {
                        case 1:
                            currentSoldier.stunTimer -= items[oldItemId - 1].stunTimerBonus;
                            currentSoldier.maxHealth -= items[oldItemId - 1].maxHealthBonus;
                            switch (currentSoldier.maxHealth < currentSoldier.level ? 1 : 0)
                            {
                                case 1:
                                    currentSoldier.maxHealth = currentSoldier.level;
                                    break;
                            }
                            currentSoldier.fireRate -= items[oldItemId - 1].fireRateBonus;
                            switch (currentSoldier.fireRate < currentSoldier.damage ? 1 : 0)
                            {
                                case 1:
                                    currentSoldier.fireRate = currentSoldier.damage;
                                    break;
                            }
                            currentSoldier.reloadTimer -= items[oldItemId - 1].reloadTimerBonus;
                            switch (currentSoldier.reloadTimer < currentSoldier.shootTimer ? 1 : 0)
                            {
                                case 1:
                                    currentSoldier.reloadTimer = currentSoldier.shootTimer;
                                    break;
                            }
                            currentSoldier.cooldown -= items[oldItemId - 1].cooldownBonus;
                            switch (currentSoldier.cooldown < currentSoldier.pauseTimer ? 1 : 0)
                            {
                                case 1:
                                    currentSoldier.cooldown = currentSoldier.pauseTimer;
                                    break;
                            }
                            currentSoldier.range -= items[oldItemId - 1].rangeBonus;
                            switch (currentSoldier.range < currentSoldier.score ? 1 : 0)
                            {
                                case 1:
                                    currentSoldier.range = currentSoldier.score;
                                    break;
                            }
                            logMessage((new StringBuffer()).append("Removed the bonus for ").append(items[oldItemId - 1].name).append(" to actor").toString());
                            break;
                    }
                    // pattern[itemSlot] still holds oldItemId here, so this returns the old item
                    // to the inventory. It must run before the slot is overwritten below.
                    switch (currentSoldier.pattern[itemSlot] > 0 ? 1 : 0)
                    {
                        case 1:
                            byte index;
                            for(index = 0; index < inventory.size(); index++)
                            {
                                InventoryEntry inventoryEntry = (InventoryEntry)inventory.elementAt(index);
                                if(oldItemId != inventoryEntry.itemId)
                                    continue;
                                inventoryEntry.quantity++;
                                break;
                            }

                            if(index == inventory.size())
                                inventory.addElement(new InventoryEntry(oldItemId, 1));
                            break;
                    }
                    // newItemId stays 0 when the inventory is empty, so firing then only takes the
                    // old item off.
                    currentSoldier.pattern[itemSlot] = newItemId;
                    switch (newItemId > 0 ? 1 : 0)
                    {
                        case 1:
                            applyBonus(newItemId);
                            break;
                    }
                    break;

                case 1:
                    // the empty slot is selected: take the item off
                    switch (oldItemId > 0 ? 1 : 0)
                    {
                        case 1:
                            byte index;
                            for(index = 0; index < inventory.size(); index++)
                            {
                                InventoryEntry inventoryEntry = (InventoryEntry)inventory.elementAt(index);
                                if(oldItemId != inventoryEntry.itemId)
                                    continue;
                                inventoryEntry.quantity++;
                                break;
                            }

                            if(index == inventory.size())
                                inventory.addElement(new InventoryEntry(oldItemId, 1));
                            // Taking an item off also leaves empty-slot mode and moves the cursor
                            // back to the first entry.
                            currentSoldier.pattern[itemSlot] = 0;
                            paused = false;
                            inventoryIndex = 0;
                            break;
                    }
                    break;
            }
            // Logs every inventory entry after each change.
            for(byte index = 0; index < inventory.size(); index++)
            {
                InventoryEntry inventoryEntry = (InventoryEntry)inventory.elementAt(index);
                logMessage((new StringBuffer()).append("Q:").append(inventoryEntry.quantity).append("|ID:").append(inventoryEntry.itemId).append("itemName:").append(items[inventoryEntry.itemId - 1].name).toString());
            }

            break;
    }
}

/**
 * i is a 1-based item id. Bonuses are added to currentSoldier, and each stat, barWidth included,
 * is then capped.
 */
private void applyBonus(int i)
{
    currentSoldier.stunTimer += items[i - 1].stunTimerBonus;
    currentSoldier.maxHealth += items[i - 1].maxHealthBonus;
    currentSoldier.fireRate += items[i - 1].fireRateBonus;
    currentSoldier.reloadTimer += items[i - 1].reloadTimerBonus;
    currentSoldier.cooldown += items[i - 1].cooldownBonus;
    currentSoldier.range += items[i - 1].rangeBonus;
    // stats are capped at 80
    switch (currentSoldier.stunTimer > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.stunTimer = 80;
            break;
    }
    switch (currentSoldier.barWidth > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.barWidth = 80;
            break;
    }
    switch (currentSoldier.maxHealth > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.maxHealth = 80;
            break;
    }
    switch (currentSoldier.fireRate > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.fireRate = 80;
            break;
    }
    switch (currentSoldier.reloadTimer > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.reloadTimer = 80;
            break;
    }
    switch (currentSoldier.cooldown > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.cooldown = 80;
            break;
    }
    switch (currentSoldier.range > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.range = 80;
            break;
    }
    logMessage((new StringBuffer()).append("Added the bonus for ").append(items[i - 1].name).append(" to actor").toString());
}

/**
 * Builds the starting inventory, the item table and the shop list. Each item sits at index id - 1,
 * which every items[id - 1] lookup depends on.
 */
private static void initData()
{
    inventory = new Vector();
    // The starting stock is one of id 1, two of 5, four of 9, three of 21 and one of 11.
    inventory.addElement(new InventoryEntry(1, 1));
    inventory.addElement(new InventoryEntry(5, 2));
    inventory.addElement(new InventoryEntry(9, 4));
    inventory.addElement(new InventoryEntry(21, 3));
    inventory.addElement(new InventoryEntry(11, 1));
    items = new Item[21];
    items[0] = new Item((byte)1, "L.COAT", "DEFENSE +2", "", "", 3, 0, 2, 5, 50, 0, 0, 0, 0, 2, 30);
    items[1] = new Item((byte)2, "G.COAT", "DEFENSE +25", "", "", 4, 0, 1, 4, 40, 0, 0, 0, 0, 25, 200);
    items[2] = new Item((byte)3, "V.COAT", "DEFENSE +15", "STEALTH +10", "", 0, 0, 2, 4, 60, 10, 0, 0, 0, 15, 250);
    items[3] = new Item((byte)4, "C.HAT", "DEFENSE +5", "LUCK +10", "", 0, 0, 3, 8, 70, 0, 0, 0, 10, 5, 50);
    items[4] = new Item((byte)5, "A.HAT", "DEFENSE +10", "STEALTH +5", "", 0, 0, 2, 7, 60, 5, 0, 0, 0, 10, 100);
    items[5] = new Item((byte)6, "G.HAT", "DEFENSE +10", "STEALTH +5", "LUCK +10", 0, 0, 4, 6, 55, 5, 0, 0, 10, 10, 100);
    items[6] = new Item((byte)7, "L.BANDALIERS", "ACTION +5", "ACCURACY +5", "", 0, 0, 10, 15, 100, 0, 5, 5, 0, 0, 30);
    items[7] = new Item((byte)8, "T.BANDALIERS", "ACTION +10", "ACCURACY +10", "", 0, 0, 10, 20, 100, 0, 0, 10, 0, 0, 60);
    items[8] = new Item((byte)9, "BANDAGE", "HEALTH +25%", "", "", 2, 8, 25, 25, 100, 0, 0, 0, 0, 0, 20);
    items[9] = new Item((byte)10, "F.AID", "HEALTH +75%", "", "", 0, 10, 75, 75, 100, 0, 0, 0, 0, 0, 50);
    items[10] = new Item((byte)11, "BEER", "HEALTH +10%", "DAMAGE +10", "", 4, 5, 10, 10, 100, 0, 10, 0, 0, 0, 20);
    items[11] = new Item((byte)12, "16 BORE", "DAMAGE +10", "ACCURACY +5", "", 0, 12, 2, 5, 50, 0, 10, 5, 0, 0, 100);
    items[12] = new Item((byte)13, "12 BORE", "DAMAGE +3", "", "", 0, 9, 1, 4, 40, 0, 3, 0, 0, 0, 60);
    items[13] = new Item((byte)14, "POF", "DAMAGE +30", "ACCURACY +20", "LUCK +10", 0, 6, 8, 12, 45, 0, 25, 15, 0, 0, 1000);
    items[14] = new Item((byte)15, "T.BARRELLED", "DAMAGE +20", "", "", 0, 7, 3, 8, 70, 0, 30, 0, 0, 0, 200);
    items[15] = new Item((byte)16, "24 BORE", "DAMAGE +30", "ACCURACY +15", "", 0, 6, 5, 10, 60, 0, 30, 15, 0, 0, 300);
    items[16] = new Item((byte)17, "C.AXE", "DAMAGE +10", "", "", 0, 7, 4, 6, 55, 0, 10, 0, 0, 0, 50);
    items[17] = new Item((byte)18, "TOMAHAWK", "DAMAGE +20", "STEALTH +5", "", 0, 8, 10, 15, 60, 0, 20, 0, 0, 0, 100);
    items[18] = new Item((byte)19, "H.DAGGER", "DAMAGE +15", "STEALTH +10", "", 1, 8, 10, 20, 60, 0, 15, 0, 0, 0, 30);
    items[19] = new Item((byte)20, "P.KNIFE", "DAMAGE +2", "", "", 2, 5, 5, 10, 100, 0, 2, 0, 0, 0, 0);
    items[20] = new Item((byte)21, "G.KEG", "EXPLOSIVE DAMAGE", "", "", 5, 10, 15, 20, 100, 0, 0, 0, 0, 0, 60);
    bonusItems = new Vector();
    // only items in stock go to the shop list
    for(byte index = 0; index < items.length; index++)
        switch (items[index].stock)
        {
            case 0:
                break;

            default:
                bonusItems.addElement(items[index]);
                break;
        }

}
}
