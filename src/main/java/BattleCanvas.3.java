import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas whose game state is mostly static fields. keyPressed holds one flag per key
 * index. Handlers clear a flag after acting on it, and indices 4 and 14 both act as confirm.
 */
public final class BattleCanvas extends FullCanvas implements Runnable {
    private Display display;
    private String message;
    private Game game;
    private Soldier selectedSoldier;
    private Guard cursorB;
    private Soldier currentSoldier;
    private Item currentItem;
    private static boolean paused = false;
    private static boolean saving = false;
    private static boolean firstRun = true;
    private static boolean paused2 = false;
    private static boolean enabled = true;
    private static boolean loaded;
    private static boolean dirty;
    private boolean actionLocked = false;
    private static byte campaignCount = 0;
    private static byte campaignLevel = 0;
    private static byte campaignRound = 0;
    private Image background2;
    private Image equipmentImage;
    private Image archivesImage;
    private Image gambleTab;
    private Image recruitTab;
    private Image campaignTab;
    private Image shopTab;
    private Image startTab;
    private Image cycleBackground;
    private Image header;
    private Image backgroundImage;
    private Image shopOverlay;
    private Image arrowIcon;
    private Image slotIcon;
    private Image itemIconsB;
    private Image itemIconsC;
    private Image dialogFrame;
    byte anchor = 20;
    private static int menuCursor;
    private static int menuIndex;
    private static int selectedTotal;
    private static int inventoryIndex;
    private static byte itemSlot;
    private static boolean missionStarted;
    private static boolean canAssignAll;
    private static byte soldierCount;
    private static Vector soldiers;
    private static byte activeSide;
    private static Soldier[] soldiers2;
    private static Guard[] enemies;
    private static long lastTickTime;
    private static int buyScroll;
    private static int buyOffset;
    private static int alertTicks;
    private static byte ammoCount;
    private static Item[] items;
    private static Vector inventory;
    private static Vector bonusItems;
    private static int centerX2;
    private static byte missionNumber;
    private static int nextState;
    boolean[] keyPressed = new boolean[15];
    private static int tileX;
    private static int tileY;
    private static int cameraFrame;
    private static int tileFacing;
    private static int gold;
    /**
     * The map is sized to the 176 x 208 screen that the paint methods fill.
     */
    private TileMap map = new TileMap(176, 208);

    /**
     * Draws the town screen and also handles its input. Each key flag is cleared once acted on, so
     * one press triggers one action. The town areas are numbered 0..5: menuIndex picks the action
     * to run and selectedTotal picks the tab image and title. Navigation always moves the two
     * together.
     */
    private void paintMenu(Graphics graphics) {
        graphics.setColor(1775232);
        graphics.fillRect(0, 0, 176, 208);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the image's top-left corner.
        graphics.drawImage(background2, 0, 0, 20);
        menuIndex %= 7;
        switch (selectedTotal) {
        case 0:
            graphics.drawImage(recruitTab, 0, 3, 20);
            break;
        case 1:
            graphics.drawImage(shopTab, 24, 5, 20);
            break;
        case 2:
            graphics.drawImage(gambleTab, 49, 7, 20);
            break;
        case 3:
            graphics.drawImage(archivesImage, 72, 7, 20);
            break;
        case 4:
            graphics.drawImage(campaignTab, 106, 10, 20);
            break;
        case 5:
            graphics.drawImage(startTab, 96, 153, 20);
        }

        graphics.drawImage(header, 0, 0, 20);
        switch (selectedTotal) {
        case 0:
            drawSmallText("RECRUIT THE PATRIOTS", 18, 3, graphics);
            break;
        case 1:
            drawSmallText("BUY & SELL ITEMS", 18, 3, graphics);
            break;
        case 2:
            drawSmallText("GAMBLING GAME", 18, 3, graphics);
            break;
        case 3:
            drawSmallText("HISTORICAL FACTS", 18, 3, graphics);
            break;
        case 4:
            drawSmallText("CHOOSE YOUR CAMPAIGN", 18, 3, graphics);
            break;
        case 5:
            if (missionStarted && canAssignAll) {
                drawSmallText("START CAMPAIGN", 18, 3, graphics);
            } else {
                drawSmallText("CAMPAIGN", 18, 3, graphics);
            }
        }

        // tutorial box shown on the first mission until dismissed
        if (missionNumber == 1 && enabled) {
            graphics.setClip(10, 60, 156, 66);
            graphics.drawImage(cycleBackground, 0, 0, 20);
            drawSmallText("YOU CAN USE THE ARROW", 18, 68, graphics);
            drawSmallText("KEYS TO CYCLE THROUGH THE", 18, 80, graphics);
            drawSmallText("VARIOUS TOWN AREAS.", 18, 92, graphics);
            drawSmallText("PRESS 5 TO CONTINUE", 18, 112, graphics);
            // The confirm keys are cleared here, before the menu handler below reads them. Without
            // that, the press that closes the tutorial would also open the selected area.
            if (this.keyPressed[4] || this.keyPressed[14]) {
                this.keyPressed[4] = false;
                this.keyPressed[14] = false;
                enabled = false;
                if (firstRun) {
                    saving = true;
                    loaded = true;
                    // On the first run, closing the tutorial starts the area hint and its
                    // three-second timer.
                    lastTickTime = nowMillis();
                }
            }
        }

        // The arrow is centred on centerX2 by subtracting half its width. It marks that a mission
        // or patriots still have to be chosen.
        if (!canAssignAll || !missionStarted) {
            graphics.drawImage(arrowIcon, centerX2 - (arrowIcon.getWidth() >> 1), 16, 20);
        }

        if (!canAssignAll) {
            drawSmallText("PLEASE SELECT A MISSION", 14, 22, graphics);
        }

        if (!missionStarted) {
            drawSmallText("PLEASE SELECT YOUR PATRIOTS", 14, 34, graphics);
        }

        // area hint, hidden again after three seconds
        if (missionNumber <= 1 && loaded) {
            graphics.drawImage(arrowIcon, centerX2 - (arrowIcon.getWidth() >> 1), 126, 20);
            switch (selectedTotal) {
            case 0:
                drawSmallText("YOU CAN RECRUIT YOUR", 12, 132, graphics);
                drawSmallText("PATRIOTS HERE", 12, 144, graphics);
                break;
            case 1:
                drawSmallText("NEED ITEMS? GO TO THE STORE", 12, 132, graphics);
                drawSmallText("TO BUY THEM", 12, 144, graphics);
                break;
            case 2:
                drawSmallText("TRY YOUR LUCK AND ", 12, 132, graphics);
                drawSmallText("YOU COULD WIN SOME GOLD", 12, 144, graphics);
                break;
            case 3:
                drawSmallText("READ UP SOME FACTS ABOUT", 12, 132, graphics);
                drawSmallText("THE REVOLUTIONARY ERA", 12, 144, graphics);
                break;
            case 4:
                drawSmallText("YOU CAN CHOOSE YOUR ", 12, 132, graphics);
                drawSmallText("MISSION HERE", 12, 144, graphics);
                break;
            case 5:
                drawSmallText("START YOUR MISSION AND", 12, 132, graphics);
                drawSmallText("FIGHT FOR FREEDOM", 12, 144, graphics);
            }

            // The hint stays up for 3000 ms after lastTickTime. Each left or right step resets
            // that time and, on the first run, shows the hint again.
            if (nowMillis() - lastTickTime > 3000L) {
                loaded = false;
            }
        }

        if (!paused2) {
            if (this.keyPressed[4] || this.keyPressed[14] || this.keyPressed[3]) {
                this.keyPressed[3] = false;
                this.keyPressed[14] = false;
                this.keyPressed[4] = false;
                updateTotalGold();
                switch (menuIndex) {
                case 0:
                    paused = false;
                    // Entering recruitment clears missionStarted, so patriots must be chosen again
                    // before a campaign can start.
                    nextState = 8;
                    inventoryIndex = 0;
                    itemSlot = 0;
                    missionStarted = false;
                    break;
                case 1:
                    // Entering the shop resets the cursor column and row and both scroll positions
                    // before the offers are rebuilt. Otherwise a stale scroll could index past the
                    // new lists.
                    alertTicks = 0;
                    buyOffset = 0;
                    buyScroll = 0;
                    activeSide = 0;
                    generateItems();
                    nextState = 7;
                    break;
                case 2:
                    nextState = 10;
                    break;
                case 3:
                    // The archive page count depends on the current mission. Reading always begins
                    // at the first level and round.
                    campaignCount = setCampaignCount(missionNumber);
                    campaignLevel = 0;
                    campaignRound = 0;
                    nextState = 15;
                    break;
                case 4:
                    // Opening the campaign screen clears canAssignAll, so a mission has to be
                    // chosen again.
                    canAssignAll = false;
                    nextState = 9;
                    break;
                case 5:
                    System.out.println(soldiers.size());
                    this.actionLocked = false;
                    // Starting needs at least ammoCount patriots plus a chosen mission and chosen
                    // patriots. When any of these is missing, the state does not change.
                    if (soldiers.size() >= ammoCount && canAssignAll && missionStarted) {
                        // The roster size is fixed here as a byte. It also bounds the random pick
                        // of the starting soldier below.
                        soldierCount = (byte) soldiers.size();
                        System.out.println(soldiers.size());
                        setupMission(missionNumber);
                        lastTickTime = nowMillis();

                        // tile codes 34 and 37 set the unit's flag
                        for (byte index = 0; index < enemies.length; ++index) {
                            if (this.map.tiles[enemies[index].tileRow][enemies[index].tileCol] == 34 || this.map.tiles[enemies[index].tileRow][enemies[index].tileCol] == 37) {
                                enemies[index].onSpecialTile = true;
                            }
                        }

                        for (byte index = 0; index < soldiers.size(); ++index) {
                            this.currentSoldier = (Soldier) soldiers.elementAt(index);
                            if (this.map.tiles[this.currentSoldier.tileRow][this.currentSoldier.tileCol] == 34 || this.map.tiles[this.currentSoldier.tileRow][this.currentSoldier.tileCol] == 37) {
                                this.currentSoldier.onSpecialTile = true;
                            }

                            // Every soldier in the roster enters the mission in state 1.
                            this.currentSoldier.state = 1;
                        }

                        // The camera opens on a randomly chosen soldier, copying its tile, frame
                        // and facing.
                        this.currentSoldier = (Soldier) soldiers.elementAt(randomInt(0, soldierCount - 1));
                        tileX = this.currentSoldier.tileCol;
                        tileY = this.currentSoldier.tileRow;
                        cameraFrame = this.currentSoldier.frame;
                        tileFacing = this.currentSoldier.facing;
                        gold = 0;
                        nextState = 11;
                    }

                    logMessage("Select Character first");
                }
            }

            // Stepping right past area 5 wraps to area 0.
            if (this.keyPressed[10]) {
                ++menuIndex;
                ++selectedTotal;
                this.keyPressed[10] = false;
                lastTickTime = nowMillis();
                if (firstRun) {
                    loaded = true;
                }

                switch (menuIndex) {
                case 6:
                    menuIndex = 0;
                    selectedTotal = 0;
                }
            }

            // Stepping left past area 0 wraps to area 5.
            if (this.keyPressed[9]) {
                --menuIndex;
                --selectedTotal;
                this.keyPressed[9] = false;
                lastTickTime = nowMillis();
                if (firstRun) {
                    loaded = true;
                }

                switch (menuIndex) {
                case -1:
                    menuIndex = 5;
                    selectedTotal = 5;
                }
            }

            // Key 1 matches the "QUIT GAME" label at the bottom left. It opens the confirm dialog
            // with YES highlighted.
            if (this.keyPressed[1]) {
                menuCursor = 0;
                paused2 = true;
            }
        } else {
            graphics.setStrokeStyle(0);
            graphics.setClip(centerX2 - (dialogFrame.getWidth() >> 1), 60, 113, 28);
            graphics.drawImage(dialogFrame, centerX2 - (dialogFrame.getWidth() >> 1), -25, 20);
            drawSmallText("QUIT GAME?", centerX2 - 27, 71, graphics);
            graphics.setClip(centerX2 - (dialogFrame.getWidth() >> 1), 86, 113, 30);
            graphics.drawImage(dialogFrame, centerX2 - (dialogFrame.getWidth() >> 1), 1, 20);
            drawSmallText("YES", centerX2 - 9, 98, graphics);
            graphics.setClip(centerX2 - (dialogFrame.getWidth() >> 1), 114, 113, 30);
            graphics.drawImage(dialogFrame, centerX2 - (dialogFrame.getWidth() >> 1), 28, 20);
            drawSmallText("NO", centerX2 - 7, 124, graphics);
            graphics.setColor(16711680);
            // Drawn in red. Cursor 0 outlines YES at y = 95 and cursor 1 outlines NO at y = 95 +
            // 26 = 121.
            graphics.drawRect(36, 95 + 26 * menuCursor, 104, 14);
            if (this.keyPressed[8]) {
                this.keyPressed[8] = false;
                // Up and down both wrap between the two choices.
                --menuCursor;
                if (menuCursor < 0) {
                    menuCursor = 1;
                }

                logMessage("m1:" + menuCursor);
            }

            if (this.keyPressed[11]) {
                this.keyPressed[11] = false;
                ++menuCursor;
                menuCursor %= 2;
                logMessage("m2:" + menuCursor);
            }

            if (this.keyPressed[4] || this.keyPressed[14]) {
                this.keyPressed[4] = false;
                this.keyPressed[14] = false;
                logMessage("mainScreenCursor:" + menuCursor);
                // YES empties the roster, clears every selection flag and both readiness flags,
                // and goes to state 2 with the mission number back at 1.
                if (menuCursor == 0) {
                    soldiers.removeAllElements();

                    for (byte index = 0; index < soldiers2.length; ++index) {
                        soldiers2[index].selected = 0;
                    }

                    menuIndex = 0;
                    selectedTotal = 0;
                    missionStarted = false;
                    canAssignAll = false;
                    nextState = 2;
                    System.gc();
                    missionNumber = 1;
                } else {
                    // NO closes the dialog and stays in the town state.
                    nextState = 6;
                    paused2 = false;
                }
            }
        }

        drawSmallText("QUIT GAME", 2, 200, graphics);
        drawSmallText("SELECT", 144, 200, graphics);
    }

    /**
     * Draws the buy and sell screen and handles its input. The left column lists the shop offers
     * in bonusItems and the right column lists the player's inventory. Each column shows at most
     * four rows, spaced 32 px apart.
     */
    private void paintShop(Graphics graphics) {
        graphics.setColor(1775232);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(shopOverlay, 0, 0, 20);
        graphics.drawImage(arrowIcon, 8, 167, 20);
        graphics.drawImage(slotIcon, 8, 38, 20);
        graphics.drawImage(slotIcon, 8, 69, 20);
        graphics.drawImage(slotIcon, 8, 100, 20);
        graphics.drawImage(slotIcon, 8, 132, 20);
        graphics.drawImage(slotIcon, 90, 38, 20);
        graphics.drawImage(slotIcon, 90, 69, 20);
        graphics.drawImage(slotIcon, 90, 100, 20);
        graphics.drawImage(slotIcon, 90, 132, 20);
        drawSmallText("RETURN", 2, 200, graphics);
        drawSmallText("SELECT", 144, 200, graphics);
        drawSmallText(gold + "", 32, 8, graphics);
        graphics.setColor(16711680);
        // column offset: 0 is the buy list, 82 the sell list; row offset steps by 32
        graphics.drawRect(33 + alertTicks, 41 + buyOffset, 47, 25);
        byte row;
        byte iconIndex;
        // With more than four offers, only the window of four starting at buyScroll is drawn.
        // buyScroll is clamped elsewhere to size - 4, so row never passes the end of the list.
        if (bonusItems.size() > 4) {
            for (row = (byte) buyScroll; row < 4 + buyScroll; ++row) {
                this.currentItem = (Item) bonusItems.elementAt(row);
                // The shift binds looser than the minus, so this is (row - buyScroll) * 32 + 50.
                // For example, row 5 with buyScroll 3 sits at 2 * 32 + 50 = 114, the third visible
                // slot.
                drawSmallText(this.currentItem.stock + "", 16, (row - buyScroll << 5) + 50, graphics);
                iconIndex = (byte) (this.currentItem.typeId - 1);
                // Type ids map to sheets by range: 1..8 use equipmentImage (27-px cells), 9..11
                // use itemIconsB (24 px) and 12..21 use itemIconsC (44 px). Any other id draws no
                // icon but still shows its stock and price.
                if (this.currentItem.typeId - 1 >= 0 && this.currentItem.typeId - 1 <= 7) {
                    // Each icon sheet is a horizontal strip of equal cells. The clip shows one
                    // cell, and the sheet is shifted left by iconIndex cell widths so only that
                    // cell lands in the clip. For example, typeId 3 gives iconIndex 2, so the
                    // 27-px equipment strip is drawn at 39 - 54 = -15.
                    graphics.setClip(39, (row - buyScroll << 5) + 42, 27, 15);
                    graphics.drawImage(equipmentImage, 39 - iconIndex * 27, (row - buyScroll << 5) + 42, 20);
                } else if (this.currentItem.typeId - 1 >= 8 && this.currentItem.typeId - 1 <= 10) {
                    graphics.setClip(46, (row - buyScroll << 5) + 42, 24, 22);
                    graphics.drawImage(itemIconsB, 46 - (iconIndex - 8) * 24, (row - buyScroll << 5) + 42, 20);
                } else if (this.currentItem.typeId - 1 >= 11 && this.currentItem.typeId - 1 <= 20) {
                    graphics.setClip(34, (row - buyScroll << 5) + 42, 44, 25);
                    graphics.drawImage(itemIconsC, 34 - (iconIndex - 11) * 44, (row - buyScroll << 5) + 42, 20);
                }

                drawSmallText(this.currentItem.price + "", 38, (row - buyScroll << 5) + 58, graphics);
            }
        } else {
            // With four or fewer offers, every entry is drawn. The row position still subtracts
            // buyScroll, so it only lines up while buyScroll is 0.
            for (row = 0; row < bonusItems.size(); ++row) {
                this.currentItem = (Item) bonusItems.elementAt(row);
                drawSmallText(this.currentItem.stock + "", 16, (row - buyScroll << 5) + 50, graphics);
                iconIndex = (byte) (this.currentItem.typeId - 1);
                if (this.currentItem.typeId - 1 >= 0 && this.currentItem.typeId - 1 <= 7) {
                    graphics.setClip(39, (row - buyScroll << 5) + 42, 27, 15);
                    graphics.drawImage(equipmentImage, 39 - iconIndex * 27, (row - buyScroll << 5) + 42, 20);
                } else if (this.currentItem.typeId - 1 >= 8 && this.currentItem.typeId - 1 <= 10) {
                    graphics.setClip(46, (row - buyScroll << 5) + 42, 24, 22);
                    graphics.drawImage(itemIconsB, 46 - (iconIndex - 8) * 24, (row - buyScroll << 5) + 42, 20);
                } else if (this.currentItem.typeId - 1 >= 11 && this.currentItem.typeId - 1 <= 20) {
                    graphics.setClip(34, (row - buyScroll << 5) + 42, 44, 25);
                    graphics.drawImage(itemIconsC, 34 - (iconIndex - 11) * 44, (row - buyScroll << 5) + 42, 20);
                }

                drawSmallText(this.currentItem.price + "", 38, (row - buyScroll << 5) + 58, graphics);
            }
        }

        InventoryEntry entry;
        if (inventory.size() > 4) {
            for (row = activeSide; row < 4 + activeSide; ++row) {
                entry = (InventoryEntry) inventory.elementAt(row);
                drawSmallText(entry.quantity + "", 98, (row - activeSide << 5) + 50, graphics);
                iconIndex = (byte) (entry.typeId - 1);
                if (entry.typeId - 1 >= 0 && entry.typeId - 1 <= 7) {
                    graphics.setClip(121, (row - activeSide << 5) + 42, 27, 15);
                    graphics.drawImage(equipmentImage, 121 - iconIndex * 27, (row - activeSide << 5) + 42, 20);
                } else if (entry.typeId - 1 >= 8 && entry.typeId - 1 <= 10) {
                    graphics.setClip(128, (row - activeSide << 5) + 42, 24, 22);
                    graphics.drawImage(itemIconsB, 128 - (iconIndex - 8) * 24, (row - activeSide << 5) + 42, 20);
                } else if (entry.typeId - 1 >= 11 && entry.typeId - 1 <= 20) {
                    graphics.setClip(116, (row - activeSide << 5) + 42, 44, 25);
                    graphics.drawImage(itemIconsC, 116 - (iconIndex - 11) * 44, (row - activeSide << 5) + 42, 20);
                }

                // items sell for half their price
                drawSmallText((items[entry.typeId - 1].price >> 1) + "", 120, (row - activeSide << 5) + 58, graphics);
            }
        } else {
            for (row = 0; row < inventory.size(); ++row) {
                entry = (InventoryEntry) inventory.elementAt(row);
                drawSmallText(entry.quantity + "", 98, (row - activeSide << 5) + 50, graphics);
                iconIndex = (byte) (entry.typeId - 1);
                if (entry.typeId - 1 >= 0 && entry.typeId - 1 <= 7) {
                    graphics.setClip(121, (row - activeSide << 5) + 42, 27, 15);
                    graphics.drawImage(equipmentImage, 121 - iconIndex * 27, (row - activeSide << 5) + 42, 20);
                } else if (entry.typeId - 1 >= 8 && entry.typeId - 1 <= 10) {
                    graphics.setClip(128, (row - activeSide << 5) + 42, 24, 22);
                    graphics.drawImage(itemIconsB, 128 - (iconIndex - 8) * 24, (row - activeSide << 5) + 42, 20);
                } else if (entry.typeId - 1 >= 11 && entry.typeId - 1 <= 20) {
                    graphics.setClip(114, (row - activeSide << 5) + 42, 44, 25);
                    graphics.drawImage(itemIconsC, 114 - (iconIndex - 11) * 44, (row - activeSide << 5) + 42, 20);
                }

                drawSmallText((items[entry.typeId - 1].price >> 1) + "", 128, (row - activeSide << 5) + 58, graphics);
            }
        }

        // The cursor can rest on a row with nothing in it. Each case checks the list size before
        // indexing, so the name and stats panel stays blank for empty rows.
        switch (alertTicks) {
        case 0:
            drawSmallText("BUY", 36, 18, graphics);
            switch (buyOffset) {
            case 0:
                if (bonusItems.size() > 0) {
                    this.currentItem = (Item) bonusItems.elementAt(buyScroll);
                    drawSmallText(this.currentItem.name, 36, 28, graphics);
                    drawItemStats(this.currentItem.typeId, graphics);
                }
                break;
            case 32:
                if (bonusItems.size() > 1) {
                    this.currentItem = (Item) bonusItems.elementAt(buyScroll + 1);
                    drawSmallText(this.currentItem.name, 36, 28, graphics);
                    drawItemStats(this.currentItem.typeId, graphics);
                }
                break;
            case 64:
                if (bonusItems.size() > 2 && bonusItems.size() > buyScroll + 2) {
                    this.currentItem = (Item) bonusItems.elementAt(buyScroll + 2);
                    drawSmallText(this.currentItem.name, 36, 28, graphics);
                    drawItemStats(this.currentItem.typeId, graphics);
                }
                break;
            case 96:
                if (bonusItems.size() > 3 && bonusItems.size() > buyScroll + 3) {
                    this.currentItem = (Item) bonusItems.elementAt(buyScroll + 3);
                    drawSmallText(this.currentItem.name, 36, 28, graphics);
                    drawItemStats(this.currentItem.typeId, graphics);
                }
            }
            break;
        case 82:
            drawSmallText("SELL", 36, 18, graphics);
            switch (buyOffset) {
            case 0:
                if (inventory.size() > 0) {
                    entry = (InventoryEntry) inventory.elementAt(activeSide);
                    drawSmallText(items[entry.typeId - 1].name, 36, 28, graphics);
                    drawItemStats(entry.typeId, graphics);
                }
                break;
            case 32:
                if (inventory.size() > 1) {
                    entry = (InventoryEntry) inventory.elementAt(activeSide + 1);
                    drawSmallText(items[entry.typeId - 1].name, 36, 28, graphics);
                    drawItemStats(entry.typeId, graphics);
                }
                break;
            case 64:
                if (inventory.size() > 2 && inventory.size() > activeSide + 2) {
                    entry = (InventoryEntry) inventory.elementAt(activeSide + 2);
                    drawSmallText(items[entry.typeId - 1].name, 36, 28, graphics);
                    drawItemStats(entry.typeId, graphics);
                }
                break;
            case 96:
                if (inventory.size() > 3 && inventory.size() > activeSide + 3) {
                    entry = (InventoryEntry) inventory.elementAt(activeSide + 3);
                    drawSmallText(items[entry.typeId - 1].name, 36, 28, graphics);
                    drawItemStats(entry.typeId, graphics);
                }
            }
        }

        if (this.keyPressed[10]) {
            this.keyPressed[10] = false;
            // alertTicks is the cursor column, 0 for buy and 82 for sell. Stepping right from 82
            // gives 164, which is over 118, so the cursor wraps back to the buy column.
            alertTicks += 82;
            if (alertTicks > 118) {
                alertTicks = 0;
            }
        }

        if (this.keyPressed[11] || this.keyPressed[7]) {
            this.keyPressed[11] = false;
            this.keyPressed[7] = false;
            // buyOffset is the cursor row times 32, from 0 to 96. Moving past the last visible row
            // pins the cursor and scrolls the list under it. The list only scrolls when it holds
            // more than four entries.
            buyOffset += 32;
            if (buyOffset > 96 && alertTicks == 0) {
                buyOffset = 96;
                if (bonusItems.size() > 4) {
                    ++buyScroll;
                    if (buyScroll > bonusItems.size() - 4) {
                        buyScroll = bonusItems.size() - 4;
                    }
                }
            } else if (buyOffset > 96 && alertTicks <= 82) {
                buyOffset = 96;
                if (inventory.size() > 4) {
                    ++activeSide;
                    if (activeSide > inventory.size() - 4) {
                        activeSide = (byte) (inventory.size() - 4);
                    }
                }
            }
        }

        if (this.keyPressed[9]) {
            this.keyPressed[9] = false;
            // Stepping left from the buy column clamps at 0 instead of wrapping.
            alertTicks -= 82;
            if (alertTicks < 0) {
                alertTicks = 0;
            }
        }

        if (this.keyPressed[8]) {
            this.keyPressed[8] = false;
            // Moving above the first visible row pins the cursor and scrolls back. The scroll
            // position is held at 0, the top of the list.
            buyOffset -= 32;
            if (buyOffset < 0 && alertTicks == 0) {
                buyOffset = 0;
                --buyScroll;
                if (buyScroll == -1) {
                    buyScroll = 0;
                }
            } else if (buyOffset < 0 && alertTicks == 82) {
                buyOffset = 0;
                --activeSide;
                if (activeSide == -1) {
                    activeSide = 0;
                }
            }
        }

        // The selected entry is the scroll position plus buyOffset / 32. Each branch checks that
        // this index exists before reading the list.
        if (this.keyPressed[3] || this.keyPressed[4] || this.keyPressed[14]) {
            this.keyPressed[3] = false;
            this.keyPressed[4] = false;
            this.keyPressed[14] = false;
            if (alertTicks == 0 && buyOffset == 0 && bonusItems.size() > 0) {
                this.currentItem = (Item) bonusItems.elementAt(buyScroll);
                // A purchase needs stock left and enough gold for the price in the items table for
                // that type. The price shown in the list comes from the offer itself.
                if (this.currentItem.stock > 0 && gold >= items[this.currentItem.typeId - 1].price) {
                    --this.currentItem.stock;
                    buyItem(this.currentItem.typeId);
                }

                // Sold-out offers are removed. Both scroll positions return to 0 so the four-row
                // window cannot start past the end of the shorter list.
                switch (this.currentItem.stock) {
                case 0:
                    bonusItems.removeElementAt(buyScroll);
                    buyScroll = 0;
                    activeSide = 0;
                }
            } else if (alertTicks == 0 && buyOffset == 32 && bonusItems.size() > buyScroll + 1) {
                this.currentItem = (Item) bonusItems.elementAt(buyScroll + 1);
                if (this.currentItem.stock > 0 && gold >= items[this.currentItem.typeId - 1].price) {
                    --this.currentItem.stock;
                    buyItem(this.currentItem.typeId);
                }

                switch (this.currentItem.stock) {
                case 0:
                    bonusItems.removeElementAt(buyScroll + 1);
                    buyScroll = 0;
                    activeSide = 0;
                }
            } else if (alertTicks == 0 && buyOffset == 64 && bonusItems.size() > buyScroll + 2) {
                this.currentItem = (Item) bonusItems.elementAt(buyScroll + 2);
                if (this.currentItem.stock > 0 && gold >= items[this.currentItem.typeId - 1].price) {
                    --this.currentItem.stock;
                    buyItem(this.currentItem.typeId);
                }

                switch (this.currentItem.stock) {
                case 0:
                    bonusItems.removeElementAt(buyScroll + 2);
                    buyScroll = 0;
                    activeSide = 0;
                }
            } else if (alertTicks == 0 && buyOffset == 96 && bonusItems.size() > buyScroll + 3) {
                this.currentItem = (Item) bonusItems.elementAt(buyScroll + 3);
                if (this.currentItem.stock > 0 && gold >= items[this.currentItem.typeId - 1].price) {
                    --this.currentItem.stock;
                    buyItem(this.currentItem.typeId);
                }

                switch (this.currentItem.stock) {
                case 0:
                    bonusItems.removeElementAt(buyScroll + 3);
                    buyScroll = 0;
                    activeSide = 0;
                }
            }

            // Selling lowers the held quantity by one per press. sellItem receives only the type
            // id.
            if (alertTicks == 82 && buyOffset == 0 && inventory.size() > 0) {
                entry = (InventoryEntry) inventory.elementAt(activeSide);
                if (entry.quantity > 0) {
                    --entry.quantity;
                    sellItem(entry.typeId);
                }

                // An empty inventory entry is removed, and both scrolls reset to 0 for the same
                // reason as on the buy side.
                switch (entry.quantity) {
                case 0:
                    inventory.removeElementAt(activeSide);
                    buyScroll = 0;
                    activeSide = 0;
                }
            } else if (alertTicks == 82 && buyOffset == 32 && inventory.size() > activeSide + 1) {
                entry = (InventoryEntry) inventory.elementAt(activeSide + 1);
                if (entry.quantity > 0) {
                    --entry.quantity;
                    sellItem(entry.typeId);
                }

                switch (entry.quantity) {
                case 0:
                    inventory.removeElementAt(activeSide + 1);
                    buyScroll = 0;
                    activeSide = 0;
                }
            } else if (alertTicks == 82 && buyOffset == 64 && inventory.size() > activeSide + 2) {
                entry = (InventoryEntry) inventory.elementAt(activeSide + 2);
                if (entry.quantity > 0) {
                    --entry.quantity;
                    sellItem(entry.typeId);
                }

                switch (entry.quantity) {
                case 0:
                    inventory.removeElementAt(activeSide + 2);
                    buyScroll = 0;
                    activeSide = 0;
                }
            } else if (alertTicks == 82 && buyOffset == 96 && inventory.size() > activeSide + 3) {
                entry = (InventoryEntry) inventory.elementAt(activeSide + 3);
                if (entry.quantity > 0) {
                    --entry.quantity;
                    sellItem(entry.typeId);
                }

                switch (entry.quantity) {
                case 0:
                    inventory.removeElementAt(activeSide + 3);
                    buyScroll = 0;
                    activeSide = 0;
                }
            }
        }

        // The return key goes back to state 6. distributeGold runs on the way out.
        if (this.keyPressed[1]) {
            nextState = 6;
            this.keyPressed[1] = false;
            distributeGold();
            logMessage("town");
        }

    }

}
