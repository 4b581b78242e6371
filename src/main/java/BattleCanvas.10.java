import com.nokia.mid.ui.FullCanvas;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen for a 176x208 full canvas with 32-pixel tiles. Most state is static, so every
 * instance shares it.
 */
public final class BattleCanvas extends FullCanvas implements Runnable {

    private Display display;
    private Soldier selectedSoldier;
    private Guard enemy;
    private Guard cursorB;
    private Soldier currentSoldier;
    private Item currentItem;

    private Building panel;
    private static boolean paused = false;
    private static boolean running = true;
    private static byte phase = 0;

    private static byte maxSteps = 8;
    private static boolean soundEnabled2 = true;
    private static String[][] textTable;
    private static byte cursor = 0;
    private static boolean saving = false;
    private static byte introPage = 0;
    private static boolean paused2 = false;
    private static byte campaignMode = 0;

    private static boolean loaded;
    private static boolean dirty;

    private static byte gameState;
    private byte actionIndex;
    private boolean actionLocked = false;

    private static byte alertLevel = 0;


    private Image soldierSprites;
    private Image redcoatSprites;
    private Image gunSmokeImage;

    private static byte attackType = 0; //0=musket,1=melee

    private static boolean isPatriot;
    byte anchor = 20;

    private static byte soldierCount;
    private static Vector soldiers;
    private static byte faction;

    private static byte aimMode;

    private static int endTurnDelay;


    private static Soldier[] soldiers2;
    private static byte battleState;
    private static byte targetIndex;

    private static int cameraX;
    private static int cameraY;

    private static Guard[] enemies;

    private static byte selectedUnitIndex;

    private static String hitText;
    private static byte dangerLevel;
    private static byte activeIndex;
    private static byte animFrame;
    private static byte animTick;
    private static byte damageRoll;
    private static byte bombStatus;
    private static byte saveStatus;
    private static int frameCounter;
    private static int moveTicks;
    private static long lastTickTime;
    private static boolean soundEnabled;

    private Vector buildings;
    private static Item[] items;
    private static byte enemyIndex;
    private static int centerX2;
    private static int centerY2;

    private static byte missionNumber;
    private static int nextState;
    boolean[] keyPressed = new boolean[15];

    private static int tileX;
    private static int tileY;
    private static int cameraFrame;
    private static int tileFacing;
    private static int cameraPixelX;
    private static int cameraPixelY;
    private static int gold;
    /**
     * Sized to the 176x208 screen that every clip and fill here uses.
     */
    private TileMap map = new TileMap(176, 208);

    private void drawAimOverlay(int cursorX, int cursorY, int zoom, Graphics g) {
        switch (battleState) {
            case 0:
                damageRoll = 0;

                for (byte iEnemy = 0; iEnemy < enemies.length; iEnemy++) {
                    currentSoldier.visited[iEnemy] = false;
                    boolean visible = hasLineOfSight(cursorX, cursorY, enemies[iEnemy].tileX, enemies[iEnemy].tileY, zoom);
                    if (visible) {

                        g.setColor(0xFF0000);
                        g.setClip(0, 0, 176, 208);
                        // Screen position of the guard relative to the cursor tile, at 32 pixels
                        // per tile. A guard two tiles right of the cursor lands at x 160.
                        cameraX = 96 + ((enemies[iEnemy].tileX - cursorX) << 5);
                        cameraY = 80 + ((enemies[iEnemy].tileY - cursorY) << 5);

                        // A guard with speed 8 is drawn with fixed frame 7 and gets no aim line.
                        // Any other visible guard gets a line and sets damageRoll to 1.
                        switch (enemies[iEnemy].speed) {
                            case 8:
                                enemies[iEnemy].drawAt(g, redcoatSprites, cursorX, cursorY, cameraFrame, zoom, 7);
                                break;
                            default:
                                damageRoll = 1;
                                g.setStrokeStyle(1);
                                g.drawLine(centerX2 + 8, centerY2 - 8, cameraX, cameraY + 16);
                                enemies[iEnemy].drawAt(g, redcoatSprites, cursorX, cursorY, cameraFrame, zoom, animFrame);
                                break;
                        }

                        currentSoldier.visited[enemies[iEnemy].spawnX] = true;
                    }
                }
                break;
            case 1:
                g.setColor(0xFF0000);
                g.setClip(0, 0, 176, 208);
                cameraX = 96 + ((currentSoldier.tileX - cursorX) << 5);
                cameraY = 80 + ((currentSoldier.tileY - cursorY) << 5);

                switch (aimMode) {
                    case 0:
                        //Draw aim line
                        g.setStrokeStyle(1);
                        g.drawLine(centerX2 + 8, centerY2 - 8, cameraX, cameraY + 16);
                        break;
                    default:
                        break;
                }

                //Draw enemy
                switch (enemy.speed) {
                    case 6:
                        enemy.drawAt(g, redcoatSprites, cursorX, cursorY, cameraFrame, zoom, animTick);
                        break;
                    case 7:
                        enemy.drawAt(g, redcoatSprites, cursorX, cursorY, cameraFrame, zoom, animTick);
                        break;
                    case 8:
                        enemy.drawAt(g, redcoatSprites, cursorX, cursorY, cameraFrame, zoom, 4);
                        break;
                    default:
                        enemy.drawAt(g, redcoatSprites, cursorX, cursorY, cameraFrame, zoom, animFrame);
                        break;
                }

                //Code to handle animation of the enemy
                frameCounter++;
                if (frameCounter > 50) {
                    animFrame++;
                    frameCounter = 0;
                    animTick++;
                    animFrame %= 2;
                }

                break;
            default:
                break;
        }
    }


    /**
     * Only logs a message. Faction 0 picks by attackType and faction 1 by isPatriot; attackType
     * values other than 0 and 1 log nothing.
     */
    private static void playAttackSound() {
        if (soundEnabled) {
            switch (faction) {
                case 0:
                    switch (attackType) {
                        case 0:
                            logMessage("Redcoat Musket sound");
                            break;
                        case 1:
                            logMessage("Redcoat Melee sound");
                            break;
                    }
                    break;
                case 1:
                    if (isPatriot) {
                        logMessage("Patriot Melee sound");
                        break;
                    } else {
                        logMessage("Patriot Musket sound");
                        break;
                    }

            }
        }
    }


    private void drawKillResult(Graphics g) {
        //Draw Background
        g.setColor(0x5C7041);
        g.fillRect(0, 0, 176, 208);

        //Draw Map
        map.draw(g);


        g.setClip(0, 0, 176, 208);
        // Tile to pixel is 32 pixels per tile plus 8, so tile 3 gives 104.
        cameraPixelX = (tileX << 5) + 8;
        cameraPixelY = (tileY << 5) + 8;
        drawSquadSprites(g);
        drawAimOverlay(tileX, tileY, tileFacing, g);

        int offsetX = (enemy.tileX - tileX) << 5;
        int offsetY = (enemy.tileY - tileY) << 5;

        int textX = 80 + offsetX;
        int textY = 64 + offsetY;

        //Draw Enemies
        for (byte iEnemy = 0; iEnemy < enemies.length; iEnemy++) {
            currentSoldier.visited[iEnemy] = false;
            boolean visible = hasLineOfSight(tileX, tileY, enemies[iEnemy].tileX, enemies[iEnemy].tileY, tileFacing);
            if (visible) {
                g.setColor(0xFF0000);

                g.setClip(0, 0, 176, 208);
                cameraX = 96 + ((enemies[iEnemy].tileX - tileX) << 5);
                cameraY = 80 + ((enemies[iEnemy].tileY - tileY) << 5);

                switch (enemies[iEnemy].speed) {
                    case 8:
                        enemies[iEnemy].drawAt(g, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 7);
                        break;
                    default:
                        enemies[iEnemy].drawAt(g, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 0);
                        break;
                }
            }
        }

        // The hit text climbs 1 pixel per 200 ms since lastTickTime.
        long deltaTicks = (nowMillis() - lastTickTime) / 200;

        drawSmallText(hitText, textX, textY - (int) deltaTicks, g);

        // animTick advances at most once per 500 ms, so the thresholds below are in half-second
        // steps.
        if (nowMillis() - lastTickTime > 500) {
            lastTickTime = nowMillis();
            animTick++;
        }

        // Speed 6 holds for more than 6 ticks (about 3.5 s), then pays 1 gold and drops to speed
        // 1.
        if (enemy.speed == 6) {
            if (animTick > 6) {
                battleState = 0;
                nextState = 11;
                animTick = 0;
                gold++;
                enemy.speed = 1;
            }
        } else if (enemy.speed == 1) {

            // Speed 1 returns to state 11 after more than 2 ticks.
            if (animTick > 2) {
                battleState = 0;
                nextState = 11;
                animTick = 0;
            }
        } else if (enemy.speed == 7) {
            // Speed 7 is a kill. After more than 7 ticks, barWidth 0 removes the guard from
            // occupancy and victory checks, and speed 8 makes it draw with its fixed frame.
            drawSmallText("DIE NOW!!!", 80, 128, g);
            if (animTick > 7) {
                battleState = 0;
                nextState = 11;
                animTick = 0;
                enemy.barWidth = 0;
                enemy.speed = 8;
                //Grant gold
                if (randomInt(0, 80) <= currentSoldier.fireRate) {
                    gold += 12;
                } else {
                    gold += 6;
                }
                logMessage("You now have " + gold + " gold");
            }
        }


        scrollMap();
    }

    private void drawEnemyTurn(Graphics g) {
        //Draw Background
        g.setColor(0x5C7041);
        g.fillRect(0, 0, 176, 208);

        //Draw Map
        map.draw(g);

        g.setClip(0, 0, 176, 208);
        drawAllySprites(g);

        damageRoll = 0;

        byte i;

        //Draw Enemies
        for (i = 0; i < enemies.length; i++) {
            // Leaves enemy pointing at the last guard after the loop; it is reassigned to the
            // target before the shot uses it.
            currentSoldier.visited[i] = false;
            enemy = enemies[i];
            
            boolean visible = hasLineOfSight(tileX, tileY, enemy.tileX, enemy.tileY, tileFacing);
            if (visible) {
                g.setColor(0xFF0000);

                g.setClip(0, 0, 176, 208);
                cameraX = 96 + ((enemy.tileX - tileX) << 5);
                cameraY = 80 + ((enemy.tileY - tileY) << 5);
                switch (enemy.speed) {
                    case 8:
                        enemy.drawAt(g, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 7);
                        break;
                    default:
                        enemy.drawAt(g, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 0);
                        break;
                }

                currentSoldier.visited[enemy.spawnX] = true;
                damageRoll = 1;
            }
        }

        currentSoldier.drawFrame(g, soldierSprites, animFrame);

        int x2 = 0;

        // Number of frames the shot animation runs before the shot resolves: 20 for patriots, 17
        // otherwise.
        if (isPatriot) {
            x2 = 20;
        } else {
            x2 = 17;
            // The smoke sheet shifts 20 pixels left per frame past 16 behind a 20x20 clip, so
            // frame 16 shows the first cell and 17 the second. Facings 1 to 3 also rise 8 pixels
            // per frame. Anchor 20 is TOP|LEFT.
            switch (currentSoldier.frame) {
                case 1:
                    g.setClip(100, 76 - ((animFrame - 16) * 8), 20, 20);
                    g.drawImage(gunSmokeImage, 100 - ((animFrame - 16) * 20), 76 - ((animFrame - 16) * 8), 20);
                    break;
                case 2:
                    g.setClip(86, 90 - ((animFrame - 16) * 8), 20, 20);
                    g.drawImage(gunSmokeImage, 86 - ((animFrame - 16) * 20), 90 - ((animFrame - 16) * 8), 20);
                    break;
                case 3:
                    g.setClip(72, 76 - ((animFrame - 16) * 8), 20, 20);
                    g.drawImage(gunSmokeImage, 72 - ((animFrame - 16) * 20), 76 - ((animFrame - 16) * 8), 20);
                    break;
                case 4:
                    g.setClip(90, 74, 20, 20);
                    g.drawImage(gunSmokeImage, 90 - ((animFrame - 16) * 20), 74, 20);
                    break;


            }

        }

        // animFrame advances at most every 250 ms, so the patriot wait of more than 20 frames
        // takes just over 5 seconds.
        if (nowMillis() - lastTickTime > 250) {
            lastTickTime = nowMillis();
            animFrame++;
        }

        // Only a soldier in state 1 fires. The inner if has no braces, so both conditions gate the
        // whole block.
        if (currentSoldier.state == 1)
            if (animFrame > x2) { //Soldier shoots
                enemy = enemies[targetIndex];
                if (enemy.speed == 1) {
                    animTick = 0;
                } else {
                    animTick = 5;
                }

                animFrame = 0;
                tileX = enemy.tileX;
                tileY = enemy.tileY;
                cameraFrame = enemy.stepCount;
                tileFacing = enemy.direction;
                lastTickTime = nowMillis();
                // Turns the target to face the shooter, testing x before y. On the same tile the
                // direction is left unchanged.
                if (enemy.tileX < currentSoldier.tileX) {
                    enemy.direction = 1;
                } else if (enemy.tileX > currentSoldier.tileX) {
                    enemy.direction = 3;
                } else if (enemy.tileY < currentSoldier.tileY) {
                    enemy.direction = 2;
                } else if (enemy.tileY > currentSoldier.tileY) {
                    enemy.direction = 4;
                }
                nextState = 42;

            }

        scrollMap();
    }

    private void drawAllySprites(Graphics g) {
        byte iSoldier;
        // Draws only soldiers that are not moving and are in state 1, 3 or 8. All others are
        // skipped here.
        for (iSoldier = 0; iSoldier < soldierCount; iSoldier++) {
            selectedSoldier = (Soldier) soldiers.elementAt(iSoldier);
            if (!selectedSoldier.moving) {
                switch (selectedSoldier.state) {
                    case 1:
                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 0);
                        break;
                    case 3:
                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 0);
                        break;
                    case 8:
                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 4);
                        break;
                    default:
                        break;
                }
            }
        }
        // Resets the clip to the full screen for whatever draws next.
        g.setClip(0, 0, 176, 208);
    }

    private void drawSquadSprites(Graphics g) {
        byte iSoldier;
        for (iSoldier = 0; iSoldier < soldierCount; iSoldier++) {
            selectedSoldier = (Soldier) soldiers.elementAt(iSoldier);
            // An alerted soldier always uses frame 5, whatever its state.
            if (selectedSoldier.alerted) {
                selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 5);
            } else {
                switch (selectedSoldier.state) {
                    case 1:
                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, animFrame);
                        break;
                    case 8:
                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 11);
                        break;

                    default:
                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, animFrame);
                        break;
                }
            }
        }
        g.setClip(0, 0, 176, 208);
    }

    private void drawEnemySprites(Graphics g) {
        byte iEnemy;
        for (iEnemy = 0; iEnemy < enemies.length; iEnemy++) {
            cursorB = enemies[iEnemy];
            // Guards with dead set are skipped. Speed 8 uses fixed frame 7.
            if (!cursorB.dead) {
                switch (cursorB.speed) {
                    case 8:
                        cursorB.drawAt(g, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 7);
                        break;
                    default:
                        cursorB.drawAt(g, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, animFrame);
                        break;
                }
            }
        }
        g.setClip(0, 0, 176, 208);
    }


    private int resolveShot(int weaponIndex) {
        byte toHit;
        // Range is that larger axis difference, so a diagonal neighbour counts as 1 and gets the
        // close-range value.
        byte range = (byte) tileDistance(enemies[targetIndex].tileX, enemies[targetIndex].tileY, currentSoldier.tileX, currentSoldier.tileY);
        // Targets under 2 tiles away use a flat 80 instead of the weapon's accuracy.
        if (range < 2) {
            toHit = 80;
        } else {
            toHit = (byte) items[weaponIndex].accuracy;
        }

        logMessage("Weapon Accuracy:" + items[weaponIndex].accuracy);

        // Cooldown is added as a to-hit bonus before the cap.
        toHit += currentSoldier.cooldown;

        byte shotResult = (byte) randomInt(0, 100);
        // Capped at 90 so even the best shot can miss. For example, accuracy 75 plus cooldown 20
        // gives 95, which is cut to 90, so a roll of 91 or more misses.
        if (toHit > 90)
            toHit = 90;
        logMessage(currentSoldier.type + " shooting enemy " + enemy.spawnX + " with a " + items[weaponIndex].name + " with toHit " + toHit + " and shoots " + shotResult);
        // A miss returns 0, so a hit that rolls 0 damage looks the same to the caller.
        if (shotResult <= toHit)
            return randomInt(items[weaponIndex].minDamage, items[weaponIndex].maxDamage);
        else
            return 0;
    }

    private void scrollMap() {
        // Offsets the map so the followed tile sits at (centerX2, centerY2), then adds
        // cameraFrame*8 pixels along the facing: 1 right, 2 down, 3 left, 4 up. Four frames
        // therefore move one 32-pixel tile. Any other facing leaves the offset as it was.
        switch (tileFacing) {
            case 1:
                map.setOffset(cameraPixelX - centerX2 + (cameraFrame << 3), cameraPixelY - centerY2);
                break;

            case 2:
                map.setOffset(cameraPixelX - centerX2, cameraPixelY - centerY2 + (cameraFrame << 3));
                break;

            case 3:
                map.setOffset(cameraPixelX - centerX2 - (cameraFrame << 3), cameraPixelY - centerY2);
                break;

            case 4:
                map.setOffset(cameraPixelX - centerX2, cameraPixelY - centerY2 - (cameraFrame << 3));
                break;
        }
    }

//******************************************************************************
//******************************************************************************
//******************************************************************************
//								AI CODE
//******************************************************************************
//******************************************************************************
//******************************************************************************

    private void advanceTurn() {
        byte i;
        // Clamps an out-of-range index to the last guard so the next line cannot index past the
        // array.
        if (enemyIndex >= enemies.length - 1) {
            enemyIndex = (byte) (enemies.length - 1);
        }
        // Clearing dead lets drawEnemySprites draw this guard again. setEnemyPatrol and
        // setEnemyAlert set it while the guard acts.
        enemies[enemyIndex].dead = false;

        if (enemyIndex < enemies.length - 1) {
            enemyIndex++;                                                        //increment index
        } else { //End of enemy turns
            enemyIndex = 0;

            byte dead = 0;
            Soldier s2;
            // homeX is read as current health. A squad of 0 also counts as all down.
            for (i = 0; i < soldierCount; i++) {
                s2 = (Soldier) soldiers.elementAt(i);
                logMessage(s2.type + " has " + s2.homeX + "hitpoints left");
                if (s2.homeX <= 0) {
                    dead++;
                }
            }
            // Everyone down locks actions and sets bombStatus to 1.
            if (dead >= soldierCount) {
                logMessage("Everyone dies,pathetic!!!");
                actionLocked = true; //Fail the mission
                bombStatus = 1;
            }

            faction = 1;

            // checkMissionVictory returns bombStatus, which it raises by one on each win.
            if (checkMissionVictory() == 1) {
                // Leaves the camera on the last living soldier in list order. If none is living,
                // the camera is unchanged.
                for (byte iS = 0; iS < soldierCount; iS++) {
                    activeIndex = iS;
                    currentSoldier = (Soldier) soldiers.elementAt(activeIndex);
                    if (currentSoldier.homeX > 0) {
                        tileX = currentSoldier.tileX;
                        tileY = currentSoldier.tileY;
                        cameraFrame = currentSoldier.moveTimer;
                        tileFacing = currentSoldier.frame;
                        lastTickTime = nowMillis();
                    }
                }
                // saveStatus is 1 on success and -1 on failure.
                if (saveGame()) {
                    saveStatus = 1;
                } else {
                    saveStatus = -1;
                }
            }
            logInt(bombStatus);
            logMessage("squad size is :" + soldierCount);

            dangerLevel = 0;
            resetSoldiers();
            faction = 1;
        }
    }

    private static boolean allSquadDead() {
        // Always reads 8 entries, so soldiers2 must hold at least 8 non-null soldiers.
        for (byte i = 0; i < 8; i++) {
            if (soldiers2[i].homeX > 0) {
                return false;
            }
        }

        return true;
    }

    private void drawSelectedUnit(Graphics g) {
        // Tiles 34 and 37 crouch the guard. The map is indexed [row][column].
        switch (map.tiles[tileY][tileX]) {
            case 34:
                enemy.crouched = true;
                break;
            case 37:
                enemy.crouched = true;
                break;
            default:
                enemy.crouched = false;
                break;
        }
        switch (enemy.speed) {
            // Speed 4 uses frame 12 for musket and 13 for melee; speed 9 also uses 13.
            case 4:
                enemy.drawSprite(g, redcoatSprites, 12 + attackType);
                break;
            case 8:
                enemy.drawAt(g, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 4);
                break;
            case 1:
                enemy.drawSprite(g, redcoatSprites, animFrame);
                // Counts paints, not time. animFrame toggles between 0 and 1 once moveTicks passes
                // endTurnDelay.
                moveTicks++;
                if (moveTicks > endTurnDelay) {
                    animFrame++;
                    animFrame %= 2;
                    moveTicks = 0;
                }
                break;
            case 2:
                enemy.drawSprite(g, redcoatSprites, animTick);
                break;
            case 9:
                enemy.drawSprite(g, redcoatSprites, 13);
                break;
            default:
                enemy.drawSprite(g, redcoatSprites, animFrame);
                moveTicks++;
                if (moveTicks > endTurnDelay) {
                    animFrame++;
                    animFrame %= 2;
                    moveTicks = 0;
                }
                break;
        }
    }

    private void centerOnEnemy() {
        tileX = enemy.tileX;
        tileY = enemy.tileY;
        cameraFrame = enemy.stepCount;
        tileFacing = enemy.direction;
        // Pixel position of the tile: 32 pixels per tile plus 8.
        cameraPixelX = (tileX << 5) + 8;
        cameraPixelY = (tileY << 5) + 8;
    }

    private final boolean isTileFree(int direction, int x, int y) {
        // These locals shadow the static camera fields. A tile is free only if no soldier with
        // homeX above 0 and no guard with barWidth above 0 stands on it, and its map value is
        // above 8. Any direction other than 1 to 4 tests (x,y) itself.
        int tileX = x;
        int tileY = y;
        boolean free;

        switch (direction) {
            case 2: //Down
                tileY++;
                break;
            case 4: //Up
                tileY--;
                break;
            case 1: //Right
                tileX++;
                break;
            case 3: //Left
                tileX--;
                break;
        }

        //Check Soldiers
        byte iSoldier;
        for (iSoldier = 0; iSoldier < soldierCount; iSoldier++) {
            selectedSoldier = (Soldier) soldiers.elementAt(iSoldier);
            if (tileX == selectedSoldier.tileX &&
                    tileY == selectedSoldier.tileY &&
                    selectedSoldier.homeX > 0) {
                free = false;
                return free;
            }
        }

        //Check Enemies
        byte iEnemy;
        for (iEnemy = 0; iEnemy < enemies.length; iEnemy++) {
            cursorB = enemies[iEnemy];
            if (tileX == cursorB.tileX &&
                    tileY == cursorB.tileY &&
                    cursorB.barWidth > 0) {
                free = false;
                return free;
            }
        }

        if (map.tiles[tileY][tileX] <= 8) {
            //Wall
            free = false;
        } else {
            free = true;
        }

        return free;
    }


//******************************************************************************
//******************************************************************************
//******************************************************************************
//								RAYCASTING ALGO
//******************************************************************************
//******************************************************************************
//******************************************************************************

    private boolean hasLineOfSight(int cursorX, int cursorY, int x2, int y2, int direction) {
        // Bresenham line walk from (cursorX,cursorY) toward (x2,y2). A target on the viewer's own
        // tile is never seen. A target behind the facing (1 right, 2 down, 3 left, 4 up), or more
        // than 10 tiles ahead along it, is rejected before any walk. Each stepped tile, the
        // target's own tile included, blocks sight when its map value is 8 or less, and a walk of
        // more than 10 steps also fails. Any other direction value skips the facing test.
        int dy;
        int dx;
        int yi;
        int xi;
        int x;
        int y;
        int err;
        int iteration = 0;
        if (cursorX == x2 && cursorY == y2) {
            return false;
        } else {
            switch (direction) {
                case 1:
                    if (x2 > cursorX + 10 || x2 < cursorX) {
                        return false;
                    }
                    break;
                case 2:
                    if (y2 > cursorY + 10 || y2 < cursorY) {
                        return false;
                    }
                    break;
                case 3:
                    if (x2 < cursorX - 10 || x2 > cursorX) {
                        return false;
                    }
                    break;
                case 4:
                    if (y2 < cursorY - 10 || y2 > cursorY) {
                        return false;
                    }
                    break;
            }
        }


        x = cursorX;
        y = cursorY;

        dy = y2 - y;
        dx = x2 - x;

        if (dy < 0) {
            dy = -dy;
            yi = -1;
        } else {
            yi = 1;
        }
        if (dx < 0) {
            dx = -dx;
            xi = -1;
        } else {
            xi = 1;
        }
        // Doubling both deltas keeps the halved starting error an exact integer.
        dy <<= 1;
        dx <<= 1;
        // The longer axis drives the loop, so it steps one tile per iteration. For example, from
        // (0,0) to (4,2) x advances every step and y advances on steps 1 and 3.
        if (dx > dy) {
            err = dy - (dx >> 1);
            while (x != x2) {
                iteration++;

                if (err >= 0) {
                    y += yi;
                    err -= dx;
                }
                x += xi;
                err += dy;
                //Wall found or too far away
                if (map.tiles[y][x] <= 8 || iteration > 10) {
                    return false;
                }
            }
        } else {
            err = dx - (dy >> 1);
            while (y != y2) {
                iteration++;

                if (err >= 0) {
                    x += xi;
                    err -= dy;
                }
                y += yi;
                err += dx;
                //Wall found or too far away
                if (map.tiles[y][x] <= 8 || iteration > 10) {
                    return false;
                }
            }
        }
        return true;
    }

//******************************************************************************
//******************************************************************************
//******************************************************************************
//								GOAL CHECKING ALGO
//******************************************************************************
//******************************************************************************
//******************************************************************************


    private boolean allImportantBuildingsDestroyed() {
        byte iBuilding;
        byte importantBuildings = 0;
        byte brokenBuildings = 0;
        Building b;
        for (iBuilding = 0; iBuilding < buildings.size(); iBuilding++) {
            b = (Building) buildings.elementAt(iBuilding);
            if (b.important) {
                importantBuildings++;
            }
        }

        logMessage("There are " + importantBuildings + " important buildings in " + (buildings.size()));

        for (iBuilding = 0; iBuilding < buildings.size(); iBuilding++) {
            b = (Building) buildings.elementAt(iBuilding);
            if (b.important && b.health <= 0) {
                brokenBuildings++;
            }
        }
        logMessage("There are " + brokenBuildings + " important buildings that were exploded");
        // With no important buildings both counts are 0, so this returns true.
        if (importantBuildings == brokenBuildings) {
            return true;
        }

        return false;
    }

    private void setEnemyPatrol() {
        enemy.speed = 2;
        enemy.dead = true;

        // randomDirection returns 0 when no move is possible. The guard then idles at speed 1
        // facing down, with animFrame restarted.
        enemy.direction = randomDirection(enemy.tileX, enemy.tileY);
        if (enemy.direction != 0) {
            enemy.speed = 2;
        } else { //The soldier can't move
            enemy.speed = 1;
            animFrame = 0;
            enemy.direction = 2;
        }
        enemy.stepCount = 0;
    }

    private void setEnemyAlert() {
        enemy.speed = 2;
        enemy.dead = true;
        logMessage("22:" + enemy.spawnX + "," + enemyIndex);

        // A result of 0 means there is no route to currentSoldier, so the guard wanders at speed 2
        // instead.
        enemy.direction = getMoveDirection(enemy.tileX, enemy.tileY, currentSoldier.tileX, currentSoldier.tileY);
        logMessage("2:" + enemy.spawnX + "," + enemyIndex);
        if (enemy.direction != 0) {
            enemy.speed = 2;
        } else { //Soldier can't find a way so he just goes for a walk
            enemy.speed = 2;
            enemy.direction = randomDirection(enemy.tileX, enemy.tileY);
        }
        enemy.stepCount = 0;
    }

    private int findVisibleSoldier(int x, int y, int direction) {
        // Returns -1 when no living soldier is in sight or the first one seen stays hidden.
        // Returns 1 when that soldier is within Guard.moveSpeed tiles and 0 when it is further.
        // Only the first visible living soldier in list order is considered. Sets
        // selectedUnitIndex, currentSoldier and attackType as side effects.
        byte distance;
        int viewDirection = -1;
        byte iSoldier;
        for (iSoldier = 0; iSoldier < soldierCount; iSoldier++) {
            selectedSoldier = (Soldier) soldiers.elementAt(iSoldier);
            // Distance is measured from the enemy's tile, not from (x,y).
            distance = (byte) tileDistance(enemy.tileX, enemy.tileY, selectedSoldier.tileX, selectedSoldier.tileY);
            if (hasLineOfSight(x, y, selectedSoldier.tileX, selectedSoldier.tileY, direction) && selectedSoldier.homeX > 0) {
                selectedUnitIndex = iSoldier;
                currentSoldier = (Soldier) soldiers.elementAt(selectedUnitIndex);
                byte iSeen = (byte) randomInt(0, 100);
                logMessage("iSeen:" + iSeen + "|" + currentSoldier.maxHealth);
                // An alerted soldier escapes notice on a roll at or below its maxHealth.
                if (iSeen <= currentSoldier.maxHealth && currentSoldier.alerted) {
                    viewDirection = -1;
                    return viewDirection;
                }
                logMessage("range:" + distance);

                // Distance 1, diagonal included, means melee; anything else means musket.
                switch (distance) {
                    case 1:
                        attackType = 1;
                        logMessage("Redcoat melee");
                        break;
                    default:
                        attackType = 0;
                        break;
                }

                if (distance <= Guard.moveSpeed) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }


        return viewDirection;
    }

    /**
     * Counts steps along the longer axis only, which gives the larger of |dx| and |dy|. For
     * example, (2,5) to (6,3) gives 4. On a tie the y loop runs and gives the same count.
     */
    private static int tileDistance(int x1, int y1, int x2, int y2) {
        int dy = y2 - y1;
        int dx = x2 - x1;
        int distance = 0;

        byte yi;
        byte xi;
        if (dy < 0) {
            dy = -dy;
            yi = -1;
        } else {
            yi = 1;
        }
        if (dx < 0) {
            dx = -dx;
            xi = -1;
        } else {
            xi = 1;
        }
        dy <<= 1;
        dx <<= 1;
        if (dx > dy) {
            while (x1 != x2) {
                distance++;
                x1 += xi;
            }
        } else {
            while (y1 != y2) {
                distance++;
                y1 += yi;
            }
        }
        return distance;
    }

    private int checkMissionVictory() {
        boolean win = false;
        // Missions 1 to 4 need every important building destroyed, 5 and 9 need allSoldiersDone,
        // and 6 to 8 and 10 need all guards dead. Other mission numbers never win.
        switch (missionNumber) {
            case 1:
                win = allImportantBuildingsDestroyed();
                break;
            case 2:
                win = allImportantBuildingsDestroyed();
                break;
            case 3:
                win = allImportantBuildingsDestroyed();
                if (win) {
                    // Mission 3 also raises alertLevel to 2 on the win.
                    alertLevel = 2;
                    lastTickTime = nowMillis();
                }
                break;
            case 4:
                win = allImportantBuildingsDestroyed();
                break;
            case 5:
                win = allSoldiersDone();
                break;
            case 6:
                win = allEnemiesDead();
                break;
            case 7:
                win = allEnemiesDead();
                break;
            case 8:
                win = allEnemiesDead();
                break;
            case 9:
                win = allSoldiersDone();
                break;
            case 10:
                win = allEnemiesDead();
                break;
        }

        if (win) {
            bombStatus++;
            lastTickTime = nowMillis();
        }

        logMessage("Mission " + missionNumber + " Victory:" + win);

        // Returns bombStatus, not win.
        return bombStatus;
    }

    private static boolean allEnemiesDead() {
        byte iEnemy;
        for (iEnemy = 0; iEnemy < enemies.length; iEnemy++) {
            // barWidth above 0 means alive. An empty array counts as all dead.
            if (enemies[iEnemy].barWidth > 0) {
                return false;
            }
        }
        return true;
    }

    private void saveSoldiers(DataOutputStream os) {
        try {
            //Soldiers
            byte i;
            // The field order and widths here define the per-soldier record layout. A loader must
            // read them back in exactly this order.
            for (i = 0; i < soldiers2.length; i++) {
                os.writeInt(soldiers2[i].tileX);
                os.writeInt(soldiers2[i].tileY);
                os.writeByte(soldiers2[i].startY);
                os.writeBoolean(soldiers2[i].moving);
                os.writeByte(soldiers2[i].attackTimer);
                os.writeByte(soldiers2[i].health);
                os.writeByte(soldiers2[i].range);
                os.writeByte(soldiers2[i].fireRate);
                os.writeByte(soldiers2[i].stunTimer);
                os.writeByte(soldiers2[i].maxHealth);
                os.writeByte(soldiers2[i].reloadTimer);
                os.writeByte(soldiers2[i].homeX); //currentHealth
                os.writeByte(soldiers2[i].startX);
                os.writeByte(soldiers2[i].frame);
                os.writeByte(soldiers2[i].frameDelays[0]);
                os.writeByte(soldiers2[i].frameDelays[1]);
                os.writeByte(soldiers2[i].lastTile);
                os.writeByte(soldiers2[i].cooldown);
                os.writeByte(soldiers2[i].chaseSpeed);
                os.writeByte(soldiers2[i].pattern[0]);
                os.writeByte(soldiers2[i].pattern[1]);
                os.writeByte(soldiers2[i].pattern[2]);
                os.writeBoolean(soldiers2[i].alerted);
                os.writeByte(soldiers2[i].barWidth);
                os.writeInt(soldiers2[i].frameCount);
                os.writeByte(soldiers2[i].state);
                os.writeBoolean(soldiers2[i].crouched);
                os.writeByte(soldiers2[i].state);
            }//End For
            logMessage("soldiers stuff saved");
            os.writeByte(soldierCount);
            for (i = 0; i < soldierCount; i++) {
                selectedSoldier = (Soldier) soldiers.elementAt(i);

            }//end for

            logMessage("soldier size saved");

        } catch (Exception e) {
            // A write failure is only logged, so the stream may end mid-record.
            logMessage("Unable to save soldier particulars into RMS due to " + e.toString());
        }
    }


}//End Class
