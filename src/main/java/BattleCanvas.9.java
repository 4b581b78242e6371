import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders the tactical battle grid, handles soldier/enemy animation,
 * bombing state transitions, and soft-key/menu interactions.
 */
public final class BattleCanvas extends FullCanvas implements Runnable {
    private Display display;
    private String message;
    private Game game;
    
    private Soldier selectedSoldier;
    private Guard enemy;
    private Guard cursorB;
    private Soldier currentSoldier;
    private Item currentItem;
    private static boolean paused = false;
    
    private static byte introPage = 0;
    private static boolean firstRun = true;
    private static boolean paused2 = false;
    private static boolean dirty;
    private static byte gameState;
    
    private byte actionIndex;   // current menu cursor position
    private boolean actionLocked = false;
    private static Sound alarmSound;
    private static boolean hasBomb = false; // player has a bomb item to place
    private static byte alertLevel = 0;
    
    private Image soldierSprites;
    private Image redcoatSprites;
    private Image dialogFrame;      // menu / message box frame
    byte anchor = 20;
    
    private static byte soldierCount;
    private static Vector soldiers;
    private static byte activeSide;
    private static Guard[] enemies;
    private static String hitText;      // floating "-N" damage text shown during bombing
    private static byte activeIndex;    // index of the current soldier
    private static byte animFrame;
    private static byte animTick;       // generic animation tick counter
    
    private static byte aimX;           // cursor X offset relative to soldier (0 = center)
    private static byte aimY;           // cursor Y offset relative to soldier (0 = center)
    private static byte hitChance;
    private static byte bombStatus;
    private static byte bombingPhase;   // 1 while bomb damage is still to be applied
    private static long lastTickTime;   // timestamp (ms) of last logical tick
    private static boolean soundEnabled;
    
    private Vector buildings;           // all buildings on current map
    private static Vector explodingBuildings; // buildings currently counting down to explosion
    
    private static int buyScroll;
    private static int buyOffset;
    private static int alertTicks;
    private static Item[] items;
    private static byte houseIndex;     // 1-based index of the current building
    private static boolean canAfford;   // false if the soldier lacks the AP for the chosen action
    private static boolean kegPlanted;  // true after a keg has been planted this turn
    
    private static int centerX;
    private static int centerY;
    private static int centerX2;    // horizontal center
    private static byte missionNumber;
    private static int mapWidth;
    private static int nextState;   // state to transition to
    /**
     * Handlers clear a flag after acting on it, so each press is consumed exactly once.
     */
    boolean[] keyPressed = new boolean[15];
    private static int tileX;
    private static int tileY;
    private static int cameraFrame;
    private static int tileFacing;
    private static int cameraPixelX;
    private static int cameraPixelY;
    private static int gold;
    private TileMap map = new TileMap(176, 208);

    /**
     * Returns the direction (1-4) a mover at (x,y) should go to reach
     * target (targetX,targetY) via clear tiles, or 0 if blocked.
     */
    private byte getMoveDirection(int x, int y, int targetX, int targetY) {
        // Horizontal distance is closed before vertical. Directions are 1 = +x, 2 = +y, 3 = -x and
        // 4 = -y. A blocked step returns 0 without trying the other axis. So does already standing
        // on the target.
        if (x != targetX) {
            if (x > targetX) {
                return isTileFree(3, x, y) ? (byte) 3 : 0;
            } else if (!isTileFree(1, x, y)) {
                return 0;
            } else {
                return 1;
            }
        } else if (y != targetY) {
            if (y > targetY) {
                return isTileFree(4, x, y) ? (byte) 4 : 0;
            } else if (!isTileFree(2, x, y)) {
                return 0;
            } else {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Returns the building ID of the building tile immediately adjacent to (x,y)
     * in the given direction, or 0 if none.
     */
    private int getAdjacentBuildingId(int dir, int x, int y) {
        // Only buildings whose countdown is still above 0 count, and the first match in list order
        // wins. Tile ranges are computed in bytes, so x + width must stay at or below 127.
        for (byte b = 0; b < buildings.size(); b++) {
            Building bb;
            if ((bb = (Building) buildings.elementAt(b)).countdown > 0) {
                byte toX = (byte) (bb.x + bb.width);
                byte toY = (byte) (bb.y + bb.height);
                for (byte cx = bb.x; cx < toX; cx++) {
                    for (byte cy = bb.y; cy < toY; cy++) {
                        switch (dir) {
                            case 1:
                                if (x + 1 == cx && y == cy) return bb.id;
                                break;
                            case 2:
                                if (x == cx && y + 1 == cy) return bb.id;
                                break;
                            case 3:
                                if (x - 1 == cx && y == cy) return bb.id;
                                break;
                            case 4:
                                if (x == cx && y - 1 == cy) return bb.id;
                                break;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Rebuilds the list of triggered buildings, counting each one down; a building
     * on its last turn has all of its tiles replaced with tile 8.
     */
    private void updateBuildingCountdown() {
        // The list is rebuilt from scratch on every call, so it holds only the buildings counted
        // down in this call, in the same order as buildings.
        explodingBuildings.removeAllElements();
        for (byte b = 0; b < buildings.size(); b++) {
            Building bb;
            if ((bb = (Building) buildings.elementAt(b)).triggered) {
                // A building on its last turn has its tiles replaced and is still listed once
                // more, with countdown 0. For example, a building triggered with countdown 3 is
                // listed at 2, then 1, then explodes on the third call at 0. From the fourth call
                // on it is no longer listed.
                if (bb.countdown == 1) {
                    byte toX = (byte) (bb.x + bb.width);
                    byte toY = (byte) (bb.y + bb.height);
                    for (byte tx = bb.x; tx < toX; tx++) {
                        for (byte ty = bb.y; ty < toY; ty++) {
                            map.tiles[ty][tx] = 8;
                        }
                        logMessage(new StringBuffer().append("building ID ").append(bb.id).append(" goes BOOM!!!").toString());
                    }
                    bb.countdown--;
                    explodingBuildings.addElement(bb);
                    logMessage(new StringBuffer().append("b.countDown:").append(bb.countdown).append(",").append(bb.id).toString());
                } else if (bb.countdown > 0) {
                    bb.countdown--;
                    explodingBuildings.addElement(bb);
                    logMessage(new StringBuffer().append("b.countDown2:").append(bb.countdown).append(",").append(bb.id).toString());
                }
                logMessage(new StringBuffer().append("building ID ").append(bb.id).append(" is set to explode in ").append(bb.countdown).append(" turns:").append(explodingBuildings.size()).toString());
            }
        }
    }

    /**
     * Renders the explosion turn: applies bomb damage to soldiers and redcoats within
     * one tile of the blast and animates them, then moves on to the next exploding
     * building (state 62) or back to state 11.
     */
    private void paintTurn(Graphics graphics) {
        int sideA3 = 0;
        tileX = centerX;
        tileY = centerY;
        graphics.setColor(6058049);
        graphics.fillRect(0, 0, 176, 208);
        map.draw(graphics);
        graphics.setClip(0, 0, 176, 208);
        // Converts the camera tile to world pixels at 32 px per tile, plus 8. For example, tile 3
        // gives 104.
        cameraPixelX = (tileX << 5) + 8;
        cameraPixelY = (tileY << 5) + 8;
        if (nowMillis() - lastTickTime > 500L) {
            lastTickTime = nowMillis();
            animTick++;
        }
        // One damage roll, taken from items[20]'s min/max range, is shared by every soldier and
        // redcoat in the 3x3 blast area. The same roll is also shown as the floating "-N" text.
        if (bombingPhase == 1) {
            sideA3 = randomInt(items[20].minDamage, items[20].maxDamage);
            hitText = new StringBuffer().append("-").append(sideA3).toString();
        }
        for (byte slot = 0; slot < soldierCount; slot++) {
            selectedSoldier = (Soldier) soldiers.elementAt(slot);
            if (selectedSoldier.tileX >= tileX - 1 && selectedSoldier.tileX <= tileX + 1 && selectedSoldier.tileY >= tileY - 1 && selectedSoldier.tileY <= tileY + 1) {
                if (bombingPhase == 1) {
                    logMessage(new StringBuffer().append(selectedSoldier.type).append(" got BOMBED!!!").toString());
                    // Here homeX acts as the soldier's hit points. It is clamped at 0, and
                    // reaching 0 starts the dying animation (state 7) instead of the hurt one
                    // (state 6).
                    selectedSoldier.homeX -= sideA3;
                    if (selectedSoldier.homeX <= 0) {
                        selectedSoldier.homeX = 0;
                        selectedSoldier.state = 7;
                    } else {
                        selectedSoldier.state = 6;
                    }
                }
                int yy = selectedSoldier.tileX - tileX;
                // Tile offsets from the camera are converted at 32 px per tile around the screen
                // point (80,64). For example, one tile left gives x=48. The damage text rises 2 px
                // per tick.
                int drawX = 80 + (yy << 5);
                yy = (selectedSoldier.tileY - tileY << 5);
                int drawY = 64 + yy;
                if (selectedSoldier.state != 8) {
                    drawSmallText(hitText, drawX, drawY - (animTick << 1), graphics);
                }
            } else if (selectedSoldier.alerted) {
                selectedSoldier.drawInWorld(graphics, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 5);
            } else {
                selectedSoldier.drawInWorld(graphics, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 0);
            }
            // State 6 (hurt) returns to 1 at animTick 15. State 7 (dying) falls through to the
            // draw below it and becomes 8 (dead, frame 11) at animTick 15. Any other unknown state
            // is reset to 1 and is not drawn on this frame.
            switch (selectedSoldier.state) {
                case 1:
                    selectedSoldier.drawInWorld(graphics, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 0);
                    continue;
                case 6:
                    selectedSoldier.drawInWorld(graphics, soldierSprites, tileX, tileY, cameraFrame, tileFacing, animTick);
                    switch (animTick) {
                        case 15:
                            selectedSoldier.state = 1;
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                    break;
                case 8:
                    selectedSoldier.drawInWorld(graphics, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 11);
                    continue;
                default:
                    selectedSoldier.state = 1;
                    continue;
            }
            selectedSoldier.drawInWorld(graphics, soldierSprites, tileX, tileY, cameraFrame, tileFacing, animTick);
            switch (animTick) {
                case 15:
                    selectedSoldier.state = 8;
                    break;
                default:
                    break;
            }
        }
        for (byte enemySlot = 0; enemySlot < enemies.length; enemySlot++) {
            enemy = enemies[enemySlot];
            // Only living redcoats outside the blast area get the simple frame-0 draw. Dead ones
            // always go through the animation-state switch, so they keep their corpse frame.
            if ((enemy.tileX < tileX - 1 || enemy.tileX > tileX + 1 || enemy.tileY < tileY - 1 || enemy.tileY > tileY + 1) && enemy.barWidth > 0) {
                enemy.drawAt(graphics, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 0);
            } else {
                int combatTileX;
                // For redcoats, barWidth acts as hit points and speed is reused as the animation
                // state: 6 hurt, 7 dying, 8 dead. Each kill adds 3 gold.
                if (bombingPhase == 1 && enemies[enemySlot].barWidth > 0) {
                    enemies[enemySlot].barWidth -= sideA3;
                    logMessage(new StringBuffer().append("Redcoat ").append(enemies[enemySlot].spawnX).append(" got BOMBED!!!").toString());
                    if (enemy.barWidth <= 0) {
                        enemy.barWidth = 0;
                        enemy.speed = 7;
                        gold += 3;
                    } else {
                        enemy.speed = 6;
                    }
                    combatTileX = enemy.tileX - tileX;
                    int combatDrawX = 80 + (combatTileX << 5);
                    combatTileX = (enemy.tileY - tileY << 5);
                    int combatDrawY = 64 + combatTileX;
                    if (enemy.speed != 8) {
                        drawSmallText(hitText, combatDrawX, combatDrawY - (animTick << 1), graphics);
                    }
                }
                switch (enemy.speed) {
                    case 1:
                        enemy.drawAt(graphics, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 0);
                        continue;
                    case 6:
                        // The hurt and dying animations use frame animTick - 4 and switch to their
                        // final state at animTick 11.
                        enemy.drawAt(graphics, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, animTick - 4);
                        switch (animTick) {
                            case 11:
                                enemy.speed = 1;
                                continue;
                            default:
                                continue;
                        }
                    case 7:
                        enemy.drawAt(graphics, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, animTick - 4);
                        switch (animTick) {
                            case 11:
                                enemy.speed = 8;
                                continue;
                            default:
                                continue;
                        }
                    case 8:
                        enemy.drawAt(graphics, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 7);
                        break;
                    default:
                        enemy.drawAt(graphics, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 0);
                        break;
                }
            }
        }
        // Damage is only applied on the frame where bombingPhase is 1. Clearing it here means
        // later repaints of the same explosion only animate, and nobody is hit twice.
        bombingPhase = 0;
        // animTick advances every 500 ms, so one explosion plays for 16 ticks, about 8 seconds.
        // After that the head building is dropped and the next one, if any, is shown.
        if (animTick > 15) {
            animTick = 0;
            if (explodingBuildings.size() > 0) {
                explodingBuildings.removeElementAt(0);
                logMessage(new StringBuffer().append("SIZE:").append(explodingBuildings.size()).toString());
                if (explodingBuildings.size() > 0) {
                    Building nextBuilding = (Building) explodingBuildings.elementAt(0);
                    // Centres on the middle tile of the next building. For example, x=4 with width
                    // 3 gives 5.
                    tileX = nextBuilding.x + (nextBuilding.width >> 1);
                    tileY = nextBuilding.y + (nextBuilding.height >> 1);
                    // The alarm only plays for a building whose countdown has reached 0 in this
                    // round, not for one that is still ticking down.
                    if (nextBuilding.countdown == 0 && soundEnabled) {
                        playTone(alarmSound);
                    }
                    nextState = 62;
                    return;
                } else {
                    // Soldiers drawn as dead (state 8) but whose homeX is still above 0 are put
                    // back to standing (state 1) once all explosions have played.
                    for (byte tradeSlot2 = 0; tradeSlot2 < soldiers.size(); tradeSlot2++) {
                        selectedSoldier = (Soldier) soldiers.elementAt(tradeSlot2);
                        if (selectedSoldier.state == 8 && selectedSoldier.homeX > 0) {
                            selectedSoldier.state = 1;
                        }
                    }
                    nextState = 11;
                    return;
                }
            } else {
                for (byte tradeSlot = 0; tradeSlot < soldiers.size(); tradeSlot++) {
                    selectedSoldier = (Soldier) soldiers.elementAt(tradeSlot);
                    if (selectedSoldier.state == 8 && selectedSoldier.homeX > 0) {
                        selectedSoldier.state = 1;
                    }
                }
                nextState = 11;
            }
        }
    }

    /**
     * Initializes the turn: clears per-turn flags and checks if soldier has a bomb item.
     */
    private void initTurn() {
        canAfford = true;
        kegPlanted = false;
        hasBomb = false;
        // The action cursor starts on EXIT.
        actionIndex = 2;
        alertTicks = 0;
        buyOffset = 0;
        buyScroll = 0;
        activeSide = 0;
        byte slot = 0;
        // If this throws, for example when currentSoldier is null, the flags above stay reset and
        // nextState keeps its previous value.
        try {
            // item ID 21 is the bomb
            for (; slot < currentSoldier.pattern.length; slot++) {
                if (currentSoldier.pattern[slot] == 21) {
                    hasBomb = true;
                    break;
                }
            }
            if (nowMillis() - lastTickTime > 3000L) {
                lastTickTime = nowMillis();
                nextState = 11;
            }
            nextState = 30;
        } catch (Exception ex) {
        }
    }

    /**
     * Renders the building action menu (BOMB, SEARCH, EXIT).
     * Handles cursor movement and action selection; sets nextState accordingly.
     */
    private void paintActionMenu(Graphics graphics) {
        try {
            dirty = true;
            graphics.setColor(6058049);
            graphics.fillRect(0, 0, 176, 208);
            map.draw(graphics);
            graphics.setClip(0, 0, 176, 208);
            cameraPixelX = (tileX << 5) + 8;
            cameraPixelY = (tileY << 5) + 8;
            for (byte slot = 0; slot < soldierCount; slot++) {
                selectedSoldier = (Soldier) soldiers.elementAt(slot);
                switch (selectedSoldier.state) {
                    case 1:
                        selectedSoldier.drawInWorld(graphics, soldierSprites, tileX, tileY, cameraFrame, tileFacing, animFrame);
                        break;
                    case 8:
                        selectedSoldier.drawInWorld(graphics, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 11);
                        break;
                }
            }
            drawAimOverlay(tileX, tileY, tileFacing, graphics);
            switch (currentSoldier.state) {
                case 1:
                    currentSoldier.drawFrame(graphics, soldierSprites, animFrame);
                    break;
            }
            scrollMap();
            // Key 1 jumps to state 34 on any frame, even while a feedback message is showing.
            if (!keyPressed[1]) {
                // nothing to do
            } else {
                keyPressed[1] = false;
                buyScroll = 0;
                nextState = 34;
            }
            // The menu and its keys are only active while no feedback message is showing. Once
            // canAfford is false or a keg is planted, input is ignored until the timer below moves
            // on to state 11.
            if (canAfford && !kegPlanted) {
                if (hasBomb) {
                    // Each entry clips a strip and offsets the frame image to match it, so all
                    // three boxes show roughly the same band of dialogFrame, starting near image
                    // row 85. Anchor 20 is TOP|LEFT.
                    graphics.setClip(centerX2 - (dialogFrame.getWidth() >> 1), 60, 113, 28);
                    graphics.drawImage(dialogFrame, centerX2 - (dialogFrame.getWidth() >> 1), -25, 20);
                    drawSmallText("BOMB", centerX2 - 13, 71, graphics);
                }
                graphics.setClip(centerX2 - (dialogFrame.getWidth() >> 1), 86, 113, 30);
                graphics.drawImage(dialogFrame, centerX2 - (dialogFrame.getWidth() >> 1), 1, 20);
                drawSmallText("SEARCH", centerX2 - 16, 97, graphics);
                graphics.setClip(centerX2 - (dialogFrame.getWidth() >> 1), 114, 113, 30);
                graphics.drawImage(dialogFrame, centerX2 - (dialogFrame.getWidth() >> 1), 28, 20);
                drawSmallText("EXIT", centerX2 - 10, 124, graphics);
                if (keyPressed[8]) {
                    keyPressed[8] = false;
                    actionIndex = (byte) (actionIndex - 1);
                    // the BOMB entry is only reachable when carrying a bomb
                    if (hasBomb) {
                        // Without a bomb, index 0 is skipped, so moving up from SEARCH wraps
                        // straight to EXIT.
                        if (actionIndex < 0) actionIndex = 2;
                    } else {
                        if (actionIndex < 1) actionIndex = 2;
                    }
                    logMessage(new StringBuffer().append("cursor:").append(actionIndex).toString());
                }

                graphics.setColor(16711680);
                // Rows are 26 px apart, at y = 68, 94 and 120 for BOMB, SEARCH and EXIT. The box
                // is drawn before the down key is handled, so a down press only shows on the next
                // frame.
                graphics.drawRect(36, 68 + 26 * actionIndex, 104, 14);
                if (keyPressed[11]) {
                    keyPressed[11] = false;
                    actionIndex = (byte) (actionIndex + 1);
                    if (actionIndex > 2) {
                        if (hasBomb) actionIndex = 0;
                        else actionIndex = 1;
                    }
                    logMessage(new StringBuffer().append("cursor:").append(actionIndex).toString());
                }

                if (keyPressed[14] || keyPressed[4]) {
                    keyPressed[14] = false;
                    keyPressed[4] = false;
                    // Selection restarts the clock, so the NOT ENOUGH AP and KEG PLANTED messages
                    // stay up for 1 second after the choice.
                    lastTickTime = nowMillis();
                    Building targetBuilding;
                    switch (actionIndex) {
                        case 0:
                            // Planting costs 20 AP (barWidth) and removes only the first bomb
                            // (item 21) in the soldier's pattern.
                            if (currentSoldier.barWidth >= 20) {
                                for (byte i = 0; i < currentSoldier.pattern.length; i++) {
                                    if (currentSoldier.pattern[i] == 21) {
                                        currentSoldier.pattern[i] = 0;
                                        break;
                                    }
                                }
                                currentSoldier.barWidth -= 20;
                                // houseIndex is 1-based. If it is 0, elementAt(-1) throws, and the
                                // catch below silently drops the rest of this frame.
                                targetBuilding = (Building) buildings.elementAt(houseIndex - 1);
                                // The marker goes one tile right of the building's top-left
                                // corner, unless that column is at or past mapWidth, in which case
                                // it goes on the corner itself.
                                if (targetBuilding.x + 1 < mapWidth) {
                                    map.marked[targetBuilding.y][targetBuilding.x + 1] = true;
                                } else {
                                    map.marked[targetBuilding.y][targetBuilding.x] = true;
                                }
                                targetBuilding.triggered = true;
                                kegPlanted = true;
                            } else {
                                canAfford = false;
                                kegPlanted = false;
                            }
                            break;
                        case 1:
                            // A search costs as much AP as the soldier's health value.
                            if (currentSoldier.barWidth >= currentSoldier.health) {
                                currentSoldier.barWidth -= currentSoldier.health;
                                Building thisBuilding = (Building) buildings.elementAt(houseIndex - 1);
                                // In mission 3, searching building 9 sets bombStatus once. Raising
                                // alertLevel to 1 stops this branch from firing again.
                                if (missionNumber == 3 && alertLevel == 0 && thisBuilding.id == 9) {
                                    bombStatus = 1;
                                    lastTickTime = nowMillis();
                                    alertLevel = 1;
                                    nextState = 11;
                                    actionLocked = false;
                                } else {
                                    buyScroll = 0;
                                    nextState = 34;
                                }
                            } else {
                                canAfford = false;
                            }
                            break;
                        case 2:
                            nextState = 11;
                            break;
                        default:
                            break;
                    }
                }
            }
            // Show feedback messages (NOT ENOUGH AP / KEG PLANTED)
            if (!canAfford) {
                graphics.setClip(centerX2 - (dialogFrame.getWidth() >> 1), 86, 113, 30);
                graphics.drawImage(dialogFrame, centerX2 - (dialogFrame.getWidth() >> 1), 1, 20);
                drawSmallText("NOT ENOUGH AP", centerX2 - 36, 97, graphics);
                if (nowMillis() - lastTickTime > 1000L) {
                    nextState = 11;
                }
            } else if (kegPlanted) {
                graphics.setClip(centerX2 - (dialogFrame.getWidth() >> 1), 86, 113, 30);
                graphics.drawImage(dialogFrame, centerX2 - (dialogFrame.getWidth() >> 1), 1, 20);
                drawSmallText("KEG PLANTED", centerX2 - 30, 97, graphics);
                if (nowMillis() - lastTickTime > 1000L) {
                    nextState = 11;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Renders the soldier selection grid for trading items between two soldiers.
     */
    private void paintTradeScreen(Graphics graphics) {
        graphics.setColor(6058049);
        graphics.fillRect(0, 0, 176, 208);
        map.draw(graphics);
        currentSoldier = (Soldier) soldiers.elementAt(activeIndex);
        tileX = currentSoldier.tileX;
        tileY = currentSoldier.tileY;
        cameraFrame = currentSoldier.moveTimer;
        tileFacing = currentSoldier.frame;
        cameraPixelX = (tileX << 5) + 8;
        cameraPixelY = (tileY << 5) + 8;
        scrollMap();
        graphics.setColor(16711680);
        graphics.setStrokeStyle(0);
        // The cursor box is drawn 16 px lower than the soldier's tile origin.
        graphics.drawRect(80 + (aimX << 5), 64 + (aimY << 5) + 16, 32, 32);
        drawSquadSprites(graphics);
        if (keyPressed[10]) {
            keyPressed[10] = false;
            aimX = (byte) (aimX + 1);
            // aimX and aimY are clamped to -1..1, so only the eight tiles around the soldier can
            // be chosen.
            if (aimX >= 2) aimX = 1;
        }
        if (keyPressed[11]) {
            keyPressed[11] = false;
            aimY = (byte) (aimY + 1);
            if (aimY >= 2) aimY = 1;
        }
        if (keyPressed[9]) {
            keyPressed[9] = false;
            aimX = (byte) (aimX - 1);
            if (aimX <= -2) aimX = -1;
        }
        if (keyPressed[8]) {
            keyPressed[8] = false;
            aimY = (byte) (aimY - 1);
            if (aimY <= -2) aimY = -1;
        }

        drawSmallText("SELECT SOLDIER", 4, 198, graphics);
        drawSmallText("EXIT", 148, 198, graphics);
        drawSmallText("MOVE THE CURSOR OVER", centerX2 - 56, 130, graphics);
        drawSmallText("THE SOLDIER YOU WANT", centerX2 - 54, 140, graphics);
        drawSmallText("TO TRADE ITEMS WITH", centerX2 - 49, 150, graphics);
        if (keyPressed[1] || keyPressed[4] || keyPressed[14]) {
            keyPressed[1] = false;
            keyPressed[4] = false;
            keyPressed[14] = false;
            // A centred cursor is ignored, so a soldier cannot pick itself as a trade partner.
            if (aimX != 0 || aimY != 0) {
                // findSoldier returns -1 when no soldier is on that tile. The screen then stays
                // open and nothing is reset.
                hitChance = (byte) findSoldier(currentSoldier.tileX + aimX, currentSoldier.tileY + aimY);
                switch (hitChance) {
                    case -1:
                        break;
                    default:
                        buyScroll = 0;
                        alertTicks = 0;
                        buyOffset = 0;
                        nextState = 36;
                        break;
                }
            }
        }
        // Leaving re-centres the cursor, so the next visit starts on the soldier.
        if (keyPressed[3]) {
            keyPressed[3] = false;
            nextState = 11;
            aimX = 0;
            aimY = 0;
        }
    }

}
