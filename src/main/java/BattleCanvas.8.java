import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Battle screen: draws the map, the squad and the redcoats, and handles the squad's input.
public final class BattleCanvas extends FullCanvas implements Runnable
{
    private Display display;
    private String label;
    private Game game;
    private Soldier selectedSoldier;
    private Enemy enemy;
    private Enemy cursorB;
    private Soldier currentSoldier;
    private Item currentItem;
    private Building currentBuilding;
    private static boolean paused = false;
    private static boolean running = true;
    private static byte gameSpeed = 8;
    private static boolean saving = true;
    private static String[][] textTable;
    private static byte cursor = 0;
    private static boolean isPatriot = false;
    private static boolean firstRun = true;
    private static boolean scrollingUp = false;
    /**
     * Stays true while the help overlay is up. The first fire or continue press clears it, and
     * every other input below is gated on !canPlay.
     */
    private static boolean canPlay = true;
    private static boolean alertActive = false;
    private static byte campaignMode = 0;
    private static boolean missionWon;
    private static boolean missionLost;
    private static byte gameMode;
    private byte selection;
    private boolean actionLocked = false;
    private static Sound fireSound;
    private static Sound alarmSound;
    private static byte alertLevel = 0;
    private static String[] commanderNames = {"WILLIAM FLOYD", "ABRAHAM CLARK", "JOHN HART"};
    private static byte commanderIndex = 0;
    private Image backdrop;
    private Image cycleBackground;
    private Image arrowIcon;
    private Image soldierSprites;
    private Image redcoatSprites;
    private Image faceIcons;
    private Image dialogFrame;
    private static boolean meleeAttack;
    /**
     * Flag for the "NOT ENOUGH AP" notice. It clears 1000 ms after lastTickTime.
     */
    private static boolean scrolling = false;
    byte tickDelay = 20;
    private static int menuCursor;
    /**
     * Must equal soldiers.size(). The cycle loop wraps with this count but runs soldiers.size()
     * steps.
     */
    private static byte soldierCount;
    private static Vector soldiers;
    private static byte faction;
    private static int endTurnDelay;
    private static int soldierIndex;
    byte pendingAction;
    private static byte battleState;
    private static byte targetIndex;
    /**
     * Indexed in step with each Soldier's visited array, so visited[i] refers to enemies[i].
     */
    private static Enemy[] enemies;
    private static byte fireMode;
    private static byte selectedUnitIndex;
    private static boolean needsRefresh;
    private static String hitText;
    private static byte activeIndex;
    private static byte animFrame;
    private static byte animTick;
    private static byte damageRoll;
    private static byte actionCost;
    private static byte attackThreshold;
    /**
     * A value of 1 means the end-of-mission text panel is showing. Closing the panel increments
     * it, so any other value means no panel.
     */
    private static byte bombStatus;
    private static byte saveStatus;
    private static int frameCounter;
    private static int alertDelay;
    private static long lastTickTime;
    private static long alertTime;
    private static boolean soundEnabled;
    private static Vector explodingBuildings;
    private static Item[] items;
    private static byte enemyIndex;
    private static byte houseIndex;
    private static int centerX;
    private static int centerY;
    private static int centerX2;
    private static int centerY2;
    private static byte missionNumber;
    private static int nextState;
    /**
     * Indices used here are: 0 cycle soldier, 1 command or cancel, 2 cycle item, 3 end turn, 4 and
     * 14 fire or continue, 8 tileY-1, 9 tileX-1, 10 tileX+1, 11 tileY+1, 12 sighting, 13 save.
     */
    boolean[] keyPressed = new boolean[15];
    private static int tileX;
    private static int tileY;
    private static int cameraFrame;
    private static int tileFacing;
    private static int cameraPixelX;
    private static int cameraPixelY;
    /**
     * Sized to the full 176x208 screen that every clip in this file resets to.
     */
    private TileMap map = new TileMap(176, 208);

    /**
     * Draws one frame and handles this frame's input. The world goes first, then the faction's
     * turn, then the tutorial text, then input, then the status bar. The help overlay comes last
     * so it sits on top of everything else.
     */
    private void paintFrame(Graphics g)
    {
        // Fills the whole screen first, so any area the map leaves undrawn shows this colour and
        // not the previous frame.
        g.setColor(0x5C7041);
        g.fillRect(0, 0, 176, 208);
        map.paint(g);

        int roun;
        switch (faction)
        {
            case 0: // enemy turn
                // Only an enemy with barWidth above 0 takes a turn. A redcoat at 0 or below is
                // skipped by the else branch, which advances enemyIndex.
                enemy = enemies[enemyIndex];
                if (enemy.barWidth > 0)
                {
                    centerOnEnemy();
                    switch (fireMode)
                    {
                        case 0: // normal
                            // findVisibleSoldier returns 1, 0 or -1. Each result acts only when
                            // enemy.health covers its cost: actionCost for 1, attackThreshold for
                            // 0 and -1. Any other combination ends this enemy's turn.
                            roun = findVisibleSoldier(tileX, tileY, tileFacing);
                            logMessage("ret:" + roun);

                            // The camera moves to the shooting enemy. The soldier at
                            // selectedUnitIndex is taken as the one shot, and its alerted flag is
                            // cleared.
                            if (roun == 1 && enemy.health >= actionCost) // shot an unsuspecting squad member
                            {
                                tileX = enemy.tileX;
                                tileY = enemy.tileY;
                                cameraFrame = enemy.stepCount;
                                tileFacing = enemy.direction;
                                currentSoldier = (Soldier) soldiers.elementAt(selectedUnitIndex);
                                currentSoldier.alerted = false;
                                logMessage("ret:" + roun + ",ID:" + selectedUnitIndex);
                                animTick = 0;
                                enemy.speed = 4;
                                playAttackSound();
                                nextState = 56;
                            }
                            else if (roun == 0 && enemy.health >= attackThreshold && enemy.behavior == 2)
                            {
                                logMessage("1:" + enemy.spawnX + "," + enemyIndex);
                                setEnemyAlert();
                                logMessage("2:" + enemy.spawnX + "," + enemyIndex);
                                currentSoldier = (Soldier) soldiers.elementAt(selectedUnitIndex);
                                nextState = 59;
                                tileX = enemy.tileX;
                                tileY = enemy.tileY;
                                cameraFrame = enemy.stepCount;
                                tileFacing = enemy.direction;
                                animTick = 0;
                                lastTickTime = nowMillis();
                            }
                            else if (roun == -1 && enemy.health >= attackThreshold && enemy.behavior == 2)
                            {
                                nextState = 58;
                                tileX = enemy.tileX;
                                tileY = enemy.tileY;
                                setEnemyPatrol();
                                cameraFrame = enemy.stepCount;
                                tileFacing = enemy.direction;
                                animTick = 0;
                                lastTickTime = nowMillis();
                            }
                            else
                            {
                                needsRefresh = true;
                            }

                            // needsRefresh is consumed in the same frame it is set. advanceTurn
                            // runs once, and the flag is cleared so the next frame does not
                            // advance again.
                            if (needsRefresh)
                            {
                                advanceTurn();
                                needsRefresh = false;
                            }

                            // graphics
                            drawSquadSprites(g);
                            scrollMap();
                            drawEnemySprites(g);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                else
                {
                    // No drawing happens for a skipped enemy. The next living enemy is handled on
                    // a later frame.
                    enemyIndex++;
                    advanceTurn();
                    break;
                }
            case 1: // player turn
                switch (battleState)
                {
                    case 0: // main turn

                        currentSoldier = (Soldier) soldiers.elementAt(activeIndex);
                        tileX = currentSoldier.tileX;
                        tileY = currentSoldier.tileY;
                        cameraFrame = currentSoldier.moveTimer;
                        tileFacing = currentSoldier.frame;
                        // Tiles are 32 px, and the camera aims 8 px into the tile. For example,
                        // tileX 3 gives 3*32+8 = 104.
                        cameraPixelX = ((int) tileX << 5) + 8;
                        cameraPixelY = ((int) tileY << 5) + 8;

                        // alertDelay is in units of 1024 ms. For example, a delay of 12 waits
                        // 12288 ms before the next banter line appears.
                        if (nowMillis() - alertTime > (alertDelay << 10) && !alertActive)
                        {
                            alertActive = true;
                            alertTime = nowMillis();
                        }

                        // Every soldier not marked moving is drawn, including the active one,
                        // which is drawn again below with its own frame.
                        for (roun = 0; roun < soldierCount; roun++)
                        {
                            selectedSoldier = (Soldier) soldiers.elementAt(roun);
                            if (!selectedSoldier.moving)
                            {
                                switch (selectedSoldier.state)
                                {
                                    case 1: // idle
                                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, animFrame);
                                        break;
                                    // State 6 is drawn once as idle and then turned into 1, so it
                                    // lasts a single frame.
                                    case 6: // go to idle
                                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, animFrame);
                                        selectedSoldier.state = 1; // continue as idle
                                        break;
                                    case 8:
                                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 11);
                                        break;
                                    default:
                                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 0);
                                        break;
                                }
                            }
                        }

                        // The tile array is indexed row first, so tileY comes before tileX. Only
                        // tile values 0x22 and 0x25 set crouched, and every other tile clears it.
                        // The flag is therefore recomputed each frame from the tile under the
                        // soldier.
                        switch (map.tiles[tileY][tileX])
                        {
                            case 0x22:
                                currentSoldier.crouched = true;
                                break;
                            case 0x25:
                                currentSoldier.crouched = true;
                                break;
                            default:
                                currentSoldier.crouched = false;
                                break;
                        }

                        // State 6 is converted before the draw switch, so the active soldier is
                        // drawn as idle in the same frame.
                        switch (currentSoldier.state)
                        {
                            case 6: // go to idle

                                currentSoldier.state = 1; // continue as idle

                                break;
                        }

                        switch (currentSoldier.state)
                        {
                            case 1: // idle

                                currentSoldier.drawFrame(g, soldierSprites, animFrame);
                                // frameCounter only grows while idle. Once it passes 100,
                                // animFrame flips between 0 and 1, and the counter resets below.
                                // That gives one flip per 101 idle frames.
                                frameCounter++;
                                if (frameCounter > 100)
                                {
                                    animFrame++;
                                    animFrame %= 2;

                                }
                                break;
                            case 2: // walking

                                currentSoldier.drawFrame(g, soldierSprites, cameraFrame);
                                break;
                            case 8:

                                currentSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 11);
                                break;
                            default:

                                currentSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 4);
                                break;
                        }
                        if (frameCounter > 100)
                        {
                            frameCounter = 0;
                        }

                        // Sprite and panel drawing in this file crop images by narrowing the clip.
                        // Text drawn after this point must see the whole screen again.
                        g.setClip(0, 0, 176, 208);
                        // homeX acts as the soldier's hit points. At 0 or below, the soldier is
                        // treated as collapsed by the > 0 checks.
                        if (currentSoldier.threatened && currentSoldier.homeX > 0)
                        {
                            drawSmallText("!!??", centerX2 - 32, 56, g);
                        }

                        //draw soldier name
                        drawSmallText(currentSoldier.type, centerX2 + 16, 96, g);
                        g.setColor(0);

                        // hotkeys
                        if (!canPlay || bombStatus != 1)
                        {
                            // These labels are hidden only while the help overlay is up and the
                            // text panel is showing at the same time.
                            drawSmallText("COMMAND", 2, 198, g);
                            drawSmallText("END TURN", 128, 198, g);
                        }

                        // Any homeX other than 0 reaches the default branch, including a negative
                        // value. This test differs from the > 0 checks used elsewhere.
                        switch (currentSoldier.homeX)
                        {
                            case 0: // collapsed
                                break;
                            default: // alive
                                drawAimOverlay(tileX, tileY, tileFacing, g);
                                break;
                        }

                        switch (bombStatus)
                        {
                            case 1: // draw text panel

                                // The clip limits cycleBackground to the 156x66 panel at (10,60).
                                // The image is drawn at (0,0), so only the part of it under the
                                // panel shows.
                                g.setClip(10, 60, 156, 66);
                                g.drawImage(cycleBackground, 0, 0, 20);
                                g.setClip(18, 80, 20, 20);
                                // faceIcons is a strip of 20 px faces, shown through a 20x20
                                // window at (18,80). For example, portraitIndex 2 puts the strip
                                // at x -22, so strip pixels 40 to 59 fill the window.
                                g.drawImage(faceIcons, 18 - currentSoldier.portraitIndex * 20, 80, 20);
                                if (saveStatus == 1)
                                {
                                    drawSmallText("GAME HAS BEEN SAVED", centerX2 - 48, 188, g);
                                }
                                else if (saveStatus == -1)
                                {
                                    drawSmallText("ERROR SAVING GAME", centerX2 - 48, 188, g);
                                }

                                // With actionLocked set, each mission shows its last-stand lines.
                                // Otherwise it shows its mission-complete lines. Missions outside
                                // 1 to 10 draw nothing.
                                switch (missionNumber)
                                {
                                    case 1:

                                        if (actionLocked)
                                        {
                                            drawBigText("WE WILL", 42, 68, g);
                                            drawBigText("NOT PERISH", 42, 80, g);
                                            drawBigText("UNFORGOTTEN", 42, 91, g);
                                        }
                                        else
                                        {
                                            drawBigText("WE'RE DONE", 42, 68, g);
                                            drawBigText("HERE, LET'S", 42, 80, g);
                                            drawBigText("GO", 42, 91, g);
                                        }
                                        break;
                                    case 2:

                                        if (actionLocked)
                                        {
                                            drawBigText("OUR ", 42, 68, g);
                                            drawBigText("BROTHERS", 42, 80, g);
                                            drawBigText("WILL GO", 42, 91, g);
                                            drawBigText("ON WITHOUT", 42, 102, g);
                                            drawBigText("US", 42, 113, g);
                                        }
                                        else
                                        {
                                            drawBigText("MANSION IS", 42, 68, g);
                                            drawBigText("DESTROYED", 42, 80, g);
                                            drawBigText("OUR WORK", 42, 91, g);
                                            drawBigText("IS DONE", 42, 102, g);
                                        }
                                        break;
                                    case 3:

                                        // Mission 3 uses alertLevel instead of actionLocked. Level
                                        // 1 announces the commander, level 2 reports him dead, and
                                        // any other level leaves the panel empty.
                                        if (alertLevel == 1)
                                        {
                                            drawBigText("WE'VE FOUND", 42, 68, g);
                                            // commanderNames has three entries, so commanderIndex
                                            // must be 0 to 2 whenever this line draws. The extra
                                            // line under level 2 appears from index 2 on.
                                            drawBigText(commanderNames[commanderIndex], 42, 80, g);
                                        }
                                        else if (alertLevel == 2)
                                        {
                                            drawBigText(commanderNames[commanderIndex], 42, 80, g);
                                            drawBigText("IS DEAD", 42, 92, g);
                                            if (commanderIndex >= 2)
                                            {
                                                drawBigText("THIS IS A", 42, 104, g);
                                                drawBigText("LOST CAUSE", 42, 116, g);
                                            }
                                        }
                                        break;
                                    case 4:

                                        if (actionLocked)
                                        {
                                            drawBigText("ONLY REGRET", 42, 68, g);
                                            drawBigText("THAT I HAVE,", 42, 80, g);
                                            drawBigText("BUT ONE LIFE", 42, 91, g);
                                            drawBigText("TO LOSE FOR", 42, 102, g);
                                            drawBigText("MY COUNTRY", 42, 113, g);
                                        }
                                        else
                                        {
                                            drawBigText("LET'S GO", 42, 68, g);
                                            drawBigText("BEFORE MORE", 42, 80, g);
                                            drawBigText("REDCOATS", 42, 91, g);
                                            drawBigText("TURN UP", 42, 102, g);
                                        }
                                        break;
                                    case 5:

                                        if (actionLocked)
                                        {
                                            drawBigText("WITH MY", 42, 68, g);
                                            drawBigText("DEATH, WE", 42, 80, g);
                                            drawBigText("SHALL HAVE", 42, 91, g);
                                            drawBigText("LIBERTY", 42, 102, g);
                                        }
                                        else
                                        {
                                            drawBigText("WE'VE ", 42, 68, g);
                                            drawBigText("SURVIVED TO ", 42, 80, g);
                                            drawBigText("SEE ANOTHER", 42, 91, g);
                                            drawBigText("SUNSET", 42, 102, g);
                                        }
                                        break;
                                    case 6:

                                        if (actionLocked)
                                        {
                                            drawBigText("KILL ME AND", 42, 68, g);
                                            drawBigText("A THOUSAND", 42, 80, g);
                                            drawBigText("WILL RISE IN", 42, 91, g);
                                            drawBigText("MY PLACE", 42, 102, g);
                                        }
                                        else
                                        {
                                            drawBigText("THIS IS", 42, 68, g);
                                            drawBigText("FOR THE", 42, 80, g);
                                            drawBigText("REVOLUTION", 42, 91, g);
                                            drawBigText("AND ALL OUR", 42, 102, g);
                                            drawBigText("BROTHERS", 42, 113, g);
                                        }
                                        break;
                                    case 7:

                                        if (actionLocked)
                                        {
                                            drawBigText("HISTORY WILL", 42, 68, g);
                                            drawBigText("REMEMBER US", 42, 80, g);
                                            drawBigText("FOR ALL THE", 42, 91, g);
                                            drawBigText("SACRIFICES", 42, 102, g);
                                            drawBigText("WE'VE MADE", 42, 113, g);
                                        }
                                        else
                                        {
                                            drawBigText("WE'VE", 42, 68, g);
                                            drawBigText("SHOWN THEM", 42, 80, g);
                                            drawBigText("WHAT WE", 42, 91, g);
                                            drawBigText("ARE MADE", 42, 102, g);
                                            drawBigText("OF", 42, 113, g);
                                        }
                                        break;
                                    case 8:

                                        if (actionLocked)
                                        {
                                            drawBigText("THE BATTLE", 42, 68, g);
                                            drawBigText("MAYBE OVER", 42, 80, g);
                                            drawBigText("FOR US,", 42, 91, g);
                                            drawBigText("BUT THE WAR", 42, 102, g);
                                            drawBigText("IS NOT", 42, 113, g);
                                        }
                                        else
                                        {
                                            drawBigText("THE SUN IS", 42, 68, g);
                                            drawBigText("SETTING ON", 42, 80, g);
                                            drawBigText("THE ENEMY", 42, 91, g);
                                        }
                                        break;
                                    case 9:

                                        if (actionLocked)
                                        {
                                            drawBigText("OUR BROTHERS", 42, 68, g);
                                            drawBigText("WILL FIGHT", 42, 80, g);
                                            drawBigText("ON AND", 42, 91, g);
                                            drawBigText("PERSEVERE", 42, 102, g);
                                        }
                                        else
                                        {
                                            drawBigText("I FEEL THE", 42, 68, g);
                                            drawBigText("END OF THE", 42, 80, g);
                                            drawBigText("REDCOATS IS", 42, 91, g);
                                            drawBigText("NEAR", 42, 102, g);
                                        }
                                        break;
                                    case 10:

                                        if (actionLocked)
                                        {
                                            drawBigText("WE'RE SO", 42, 68, g);
                                            drawBigText("CLOSE YET", 42, 80, g);
                                            drawBigText("SO FAR..", 42, 91, g);
                                        }
                                        else
                                        {
                                            drawBigText("OUR", 42, 68, g);
                                            drawBigText("REVOLUTION", 42, 80, g);
                                            drawBigText("IS A BIG", 42, 91, g);
                                            drawBigText("SUCCESS", 42, 102, g);
                                        }
                                        break;
                                }

                                // The panel stays up for 5000 ms after lastTickTime. Pressing fire
                                // zeroes lastTickTime, which makes this test pass on the next
                                // frame, so the press also dismisses the panel.
                                if (nowMillis() - lastTickTime > 5000) // close text panel
                                {
                                    bombStatus++;
                                    actionLocked = false;
                                    countCasualties();
                                    saveStatus = 0;
                                    if (alertLevel == 2)
                                    {
                                        commanderIndex++;
                                    }
                                }

                                break;
                        }
                        // The notice shows for 1000 ms after lastTickTime. A fire press zeroes
                        // that time, so the press also dismisses the notice early.
                        if (scrolling && bombStatus != 1) // not enough ap
                        {
                            // dialogFrame is drawn with its top at y 1, while the 30 px clip
                            // starts at y 86. Only image rows 85 to 114 show, horizontally centred
                            // on centerX2.
                            g.setClip(centerX2 - (dialogFrame.getWidth() >> 1), 86, 113, 30);
                            g.drawImage(dialogFrame, centerX2 - (dialogFrame.getWidth() >> 1), 1, 20);
                            drawSmallText("NOT ENOUGH AP", centerX2 - 36, 97, g);

                            if (nowMillis() - lastTickTime > 1000)
                            {
                                scrolling = false;
                            }
                        }

                        // Ending the turn is refused while the help overlay or the text panel is
                        // up.
                        if (keyPressed[3] && !canPlay && bombStatus != 1)       // end turn
                        {
                            keyPressed[3] = false;
                            scrolling = false;
                            endTurnDelay = 50;
                            initTurn();
                            // enemy.health works as a per-turn budget. It is refilled to 15 for
                            // every enemy here, then compared with actionCost and attackThreshold
                            // during the enemy turn.
                            for (int hundo = 0; hundo < enemies.length; hundo++)
                            {
                                enemies[hundo].health = 15;
                            }
                            // Setting faction to 0 hands the next frames to the enemy branch at
                            // the top of this method.
                            faction = 0;
                            if (explodingBuildings.size() > 0)
                            {
                                // The camera jumps to the centre of the first exploding building.
                                // For example, x 4 with width 3 gives 4 + 1 = 5.
                                Building lb = (Building) explodingBuildings.elementAt(0);
                                centerX = lb.x + (lb.width >> 1);
                                centerY = lb.y + (lb.height >> 1);
                                tileX = centerX;
                                tileY = centerY;

                                // The alarm plays only for a building still at stage 0.
                                if (lb.stage == 0 && soundEnabled)
                                {
                                    playTone(alarmSound);
                                }
                                nextState = 62;
                            }
                        }
                        if (keyPressed[1] && !canPlay) // command
                        {
                            keyPressed[1] = false;
                            // Reaching tutorial step 5 and pressing command ends the tutorial,
                            // because the tutorial text needs isPatriot.
                            if (cursor == 5 && firstRun)
                            {
                                isPatriot = false;
                            }
                            // Inside state 0 the first test always holds, so the command menu
                            // opens whatever homeX is.
                            if (battleState == 0 || currentSoldier.homeX > 0)
                            {
                                nextState = 26;
                            }
                        }
                        drawSmallText("1 - CYCLE PLAYER", 91, 33, g);

                        // A banter line shows for 3000 ms, then the next one is scheduled 10 to 15
                        // units of 1024 ms later. alerted takes priority over crouched.
                        if (alertActive)
                        {
                            if (currentSoldier.alerted)
                            {
                                drawSmallText("SHHHH...", 80, 128, g);
                            }
                            else
                            {
                                if (currentSoldier.crouched)
                                {
                                    drawSmallText("BRRR... IT'S COLD", 80, 128, g);
                                }
                                else
                                {
                                    drawSmallText("LET ME AT EM!", 80, 128, g);
                                }
                            }

                            if (nowMillis() - alertTime > 3000)
                            {
                                alertActive = false;
                                alertTime = nowMillis();
                                alertDelay = randomInt(10, 15);
                            }
                        }
                        break;
                    case 1: // targeting an enemy
                        // If the soldier has no sight flag for targetIndex, enemy keeps whatever
                        // it last held.
                        if (currentSoldier.visited[targetIndex]) // currently aiming
                        {
                            enemy = enemies[targetIndex];
                        }

                        // The camera centres on the target, so soldiers and redcoats below are
                        // drawn relative to it.
                        tileX = enemy.tileX;
                        tileY = enemy.tileY;
                        cameraFrame = enemy.stepCount;
                        tileFacing = enemy.direction;
                        cameraPixelX = ((int) tileX << 5) + 8;
                        cameraPixelY = ((int) tileY << 5) + 8;

                        // Only idle soldiers and those in state 8 are drawn while targeting. Every
                        // other state is left out of the view.
                        for (roun = 0; roun < soldierCount; roun++)
                        {
                            selectedSoldier = (Soldier) soldiers.elementAt(roun);
                            switch (selectedSoldier.state)
                            {
                                case 1: // idle
                                    selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, animFrame);
                                    break;
                                case 8:
                                    selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 11);
                                    break;
                            }
                        }

                        // Only redcoats the current soldier has a sight flag for are drawn.
                        // enemy.speed works as an animation state: 6 and 7 are not drawn, and 8
                        // uses frame 7.
                        for (roun = 0; roun < currentSoldier.visited.length; roun++)
                        {
                            if (currentSoldier.visited[roun])
                            {
                                cursorB = enemies[roun];
                                switch (cursorB.speed)
                                {
                                    case 6: // hit
                                    case 7: // dead
                                        break;
                                    case 8:
                                        cursorB.drawAt(g, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 7);
                                        break;
                                    default: // everything else
                                        cursorB.drawAt(g, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, animFrame);
                                        break;
                                }
                            }
                        }

                        // clipped display
                        g.setClip(0, 0, 176, 208);
                        // A slot holds item index plus one, and 0 means empty. For example, a slot
                        // value of 13 refers to items[12].
                        switch (currentSoldier.pattern[currentSoldier.itemSlot] - 1)
                        {
                            case -1: // empty slot
                                break;
                            default: // status and selected item info
                                byte itemIndex = (byte) (currentSoldier.pattern[currentSoldier.itemSlot] - 1);
                                drawSmallText("#-TARGET", 128, 198, g);
                                if (currentSoldier.barWidth < items[itemIndex].apCost) // not enough ap
                                {
                                    drawSmallText("NOT ENOUGH AP", 64, 80, g);
                                }
                                else // enough ap
                                {
                                    // Kinds 17 to 20 need the target within tileDistance 1, and
                                    // distance 0 also counts.
                                    if (items[itemIndex].kind >= 17 && items[itemIndex].kind <= 20
                                        && tileDistance(enemy.tileX, enemy.tileY, currentSoldier.tileX, currentSoldier.tileY) <= 1) // one tile
                                    {
                                        drawSmallText("5-WHACK", centerX2 - 19, 80, g);
                                    }
                                    else if (items[itemIndex].kind >= 17 && items[itemIndex].kind <= 20
                                             && tileDistance(enemy.tileX, enemy.tileY, currentSoldier.tileX, currentSoldier.tileY) > 1)
                                    {
                                        drawSmallText("TOO FAR", centerX2 - 19, 80, g);
                                    }
                                    else if (items[itemIndex].kind >= 12 && items[itemIndex].kind <= 20)
                                    {
                                        drawSmallText("5-ATTACK", centerX2 - 23, 80, g);
                                    }
                                    else if (items[itemIndex].kind >= 20)
                                    {
                                        // Kind 20 is caught by the branches above, so this text
                                        // shows only for kinds above 20. Kinds below 12 show no
                                        // prompt.
                                        drawSmallText("ONLY FOR BUILDINGS", centerX2 - 49, 80, g);
                                    }
                                }
                                break;
                        }

                        drawAimOverlay(tileX, tileY, tileFacing, g);
                        // Cancelling drops the target and returns to the main turn on the next
                        // frame.
                        if (keyPressed[1]) // cancel targetting
                        {
                            keyPressed[1] = false;
                            battleState = 0;
                            targetIndex = 0;
                        }
                        drawSmallText("CANCEL", 2, 200, g);
                        break;
                }
                if (scrolling && bombStatus != 1) // not enough ap
                {
                    g.setClip(centerX2 - (dialogFrame.getWidth() >> 1), 86, 113, 30);
                    g.drawImage(dialogFrame, centerX2 - (dialogFrame.getWidth() >> 1), 1, 20);
                    drawSmallText("NOT ENOUGH AP", centerX2 - 36, 97, g);

                    if (nowMillis() - lastTickTime > 1000)
                    {
                        scrolling = false;
                    }
                }

                drawSmallText("* - OPTIONS", 2, 33, g);
                break;
        }

        // instructions
        switch (missionNumber)
        {
            case 1:
                // This is the tutorial for mission 1. cursor is the step: cycling to soldier 2
                // sets 1, item slot 1 sets 2, key 9 sets 3, sighting sets 4, and firing sets 5.
                // textTable needs two strings for each step.
                if (isPatriot && firstRun)
                {
                    g.drawImage(arrowIcon, centerX2 - (arrowIcon.getWidth() >> 1), 144, 20);
                    drawSmallText(textTable[cursor][0], 12, 150, g);
                    drawSmallText(textTable[cursor][1], 12, 162, g);
                }
                break;
        }

        // map
        scrollMap();

        // Keys 4 and 14 both count as fire. The first press only dismisses the help overlay and
        // starts the banter timer.
        if (keyPressed[4] || keyPressed[14]) // fire / continue
        {
            keyPressed[4] = false;
            keyPressed[14] = false;
            if (canPlay)
            {
                canPlay = false;
                alertTime = nowMillis();
                alertDelay = randomInt(10, 15);
            }
            else
            {
                // Zeroing lastTickTime makes the 5000 ms panel check and the 1000 ms notice check
                // pass on the next frame.
                lastTickTime = 0;
                if (missionNumber == 1 && cursor == 4 && isPatriot && firstRun)
                {
                    cursor = 5;
                }
                byte patternValue = currentSoldier.pattern[currentSoldier.itemSlot];
                byte itemIndex = (byte) (patternValue - 1);
                // An empty slot gives -1, so nothing happens.
                if (itemIndex > -1)
                {
                    // see if ap is enough or not
                    if (currentSoldier.barWidth >= items[itemIndex].apCost && currentSoldier.homeX > 0) // enough
                    {
                        // An attack is possible only in targeting mode. Outside it, the same press
                        // uses the item.
                        if (battleState == 1) // targetting mode
                        {
                            // Range is measured from enemies[targetIndex], while damage below goes
                            // to enemy, the target the targeting view last picked.
                            byte range = (byte) tileDistance(enemies[targetIndex].tileX, enemies[targetIndex].tileY, currentSoldier.tileX, currentSoldier.tileY);
                            logMessage("range:" + range + "," + items[itemIndex].name + ",ID:" + items[itemIndex].kind);
                            // Kinds 12 to 16 attack at any range. Kinds 17 to 20 attack only
                            // within tileDistance 1.
                            if ((items[itemIndex].kind >= 12 && items[itemIndex].kind <= 16)
                                || ((items[itemIndex].kind >= 17 && items[itemIndex].kind <= 20)
                                    && range <= 1)) // weapons
                            {
                                // hit is a byte. Doubling keeps it in range only while resolveShot
                                // returns at most 63.
                                byte hit = (byte) resolveShot(itemIndex);
                                if (range <= 1) // one tile
                                {
                                    meleeAttack = true;
                                    animFrame = 17;
                                    // Attacks within one tile deal double. For example, a hit of 3
                                    // becomes 6.
                                    hit += hit;
                                }
                                else
                                {
                                    meleeAttack = false;
                                    animFrame = 15;
                                }
                                // show details
                                logMessage(items[itemIndex].name
                                           + " requires " + items[itemIndex].apCost
                                           + " AP and does dmg" + items[itemIndex].power
                                           + "-" + items[itemIndex].maxPower);
                                // AP is spent whether the shot hits or misses.
                                currentSoldier.barWidth -= items[itemIndex].apCost; // lose ap
                                currentSoldier.state = 1; // idle
                                if (hit == 0) // miss
                                {
                                    enemy.speed = 1; // back to normal
                                    hitText = "MISS";
                                }
                                else // hit!
                                {
                                    // Net damage is hit plus half the item bonus, rounded down.
                                    // For example, hit 6 with bonus 5 removes 8. hitText shows
                                    // only the 6.
                                    enemy.barWidth -= (hit + (items[itemIndex].bonus >> 1)); // net damage
                                    if (enemy.barWidth <= 0)
                                    {
                                        enemy.speed = 7; // dead
                                    }
                                    else
                                    {
                                        enemy.speed = 6; // hit
                                    }
                                    hitText = "-" + hit;
                                }
                                // After the attack the camera goes back to the active soldier, so
                                // the next state starts from the shooter's view.
                                currentSoldier = (Soldier) soldiers.elementAt(activeIndex);
                                tileX = currentSoldier.tileX;
                                tileY = currentSoldier.tileY;
                                cameraFrame = currentSoldier.moveTimer;
                                tileFacing = currentSoldier.frame;
                                cameraPixelX = ((int) tileX << 5) + 8;
                                cameraPixelY = ((int) tileY << 5) + 8;

                                scrollMap();
                                if (soundEnabled)
                                {
                                    playAttackSound();
                                }
                                currentSoldier.alerted = false;
                                nextState = 41;
                            }
                        }
                        else // movement mode
                        {
                            // Kinds 9 to 11 work only outside targeting mode. The slot is cleared
                            // before use, so the item cannot be used twice.
                            if (items[itemIndex].kind >= 9 && items[itemIndex].kind <= 11)
                            {
                                currentSoldier.pattern[currentSoldier.itemSlot] = 0; // can only use once
                                currentSoldier.barWidth -= items[itemIndex].apCost;
                                logMessage(items[itemIndex].kind + items[itemIndex].name);
                                // homeX grows by power percent of its current value, using integer
                                // division, and is capped at startX. For example, 20 with power 50
                                // becomes 30. A homeX of 5 with power 10 gains nothing, since
                                // 50/100 is 0.
                                currentSoldier.homeX += (currentSoldier.homeX * items[itemIndex].power / 100);
                                if (currentSoldier.homeX > currentSoldier.startX)
                                {
                                    currentSoldier.homeX = currentSoldier.startX;
                                }
                            }
                        }
                    }
                    else if (currentSoldier.barWidth < items[itemIndex].apCost)
                    {
                        // Only a shortfall of AP raises the notice. A collapsed soldier with
                        // enough AP gets no feedback.
                        lastTickTime = nowMillis();
                        scrolling = true;
                    }
                }
            }
        }

        // Cycling works only in the main turn, and it resets the banter timer so the new soldier
        // does not speak at once.
        if (keyPressed[0] && !canPlay && battleState == 0) // cycle soldier
        {
            keyPressed[0] = false;
            alertActive = false;
            alertTime = nowMillis();
            alertDelay = randomInt(10, 15);

            if (battleState == 0 || faction == 1)
            {
                // This loop tries at most one full round and skips soldiers whose homeX is not
                // above 0. If nobody else qualifies, it comes back to the starting soldier. If
                // that soldier is collapsed too, activeIndex stays unchanged.
                for (int sculptor = 0; sculptor < soldiers.size(); sculptor++)
                {
                    soldierIndex++;
                    soldierIndex %= soldierCount;
                    currentSoldier = (Soldier) soldiers.elementAt(soldierIndex);
                    if (currentSoldier.homeX > 0)
                    {
                        activeIndex = (byte) soldierIndex;
                        selectCursor(activeIndex);
                        break;
                    }
                }
                logMessage("soldierSelect:" + soldierIndex);
                if (missionNumber == 1 && soldierIndex == 2 && isPatriot && firstRun)
                {
                    cursor = 1;
                }
            }
        }

        // begin targeting lock on
        targeting:
        if (keyPressed[12]               // sighting
                && currentSoldier.pattern[currentSoldier.itemSlot] > 0
                && !canPlay)
        {
            // Sighting tests the raw slot value, which is item index plus one, against 12 to 20,
            // not the item's kind. A press in targeting mode moves to the next enemy. A press
            // outside it enters targeting only when damageRoll is 1.
            if (currentSoldier.pattern[currentSoldier.itemSlot] >= 12
                    && !canPlay
                    && currentSoldier.pattern[currentSoldier.itemSlot] <= 20
                    && !canPlay)
            {
                keyPressed[12] = false;
                if (missionNumber == 1 && cursor == 3 && targetIndex == 0 && isPatriot && firstRun)
                {
                    cursor = 4;
                }
                if (battleState > 0) // targetting mode
                {
                    targetIndex++;
                }
                if (damageRoll == 1)
                {
                    battleState = 1;
                }
                logMessage("sighted:" + damageRoll + "|enemyListIndex:" + targetIndex);

                // Stepping past the last enemy wraps to index 0 and leaves targeting mode.
                if (targetIndex >= currentSoldier.visited.length)
                {
                    battleState = 0;
                    targetIndex = 0;
                }
                if (battleState == 1) // targetting mode
                {
                    // This loop searches for the next enemy that is both in sight and alive.
                    // Breaking out of the labelled block keeps that target. Running off the end
                    // drops targeting altogether.
                    do
                    {
                        if (currentSoldier.visited[targetIndex] && enemies[targetIndex].barWidth > 0)
                        {
                            // keep this target
                            break targeting;
                        }

                        if (targetIndex < currentSoldier.visited.length)
                        {
                            targetIndex++;
                        }
                    }
                    while (targetIndex < currentSoldier.visited.length);
                    battleState = 0;
                    targetIndex = 0;
                }
            }
        }
        // Key 10 moves toward tileX+1 and faces 1. The keys 11, 9 and 8 blocks below repeat this
        // logic for their own direction.
        if (keyPressed[10] && !canPlay)
        {
            if (battleState == 0 && currentSoldier.homeX > 0)
            {
                currentSoldier.frame = 1;
                // tileX and tileY still hold the soldier's tile from the main-turn branch, because
                // movement is allowed only when battleState is 0.
                houseIndex = (byte) getAdjacentBuildingId(currentSoldier.frame, tileX, tileY);
                // A building is entered only at the start of a step, when moveTimer is 0, so a
                // half-finished step cannot end inside one.
                if (houseIndex > 0 && currentSoldier.barWidth >= currentSoldier.chaseSpeed && currentSoldier.moveTimer == 0)
                {
                    enterBuilding();
                }
                else if (isTileFree(currentSoldier.frame, tileX, tileY) && currentSoldier.barWidth >= currentSoldier.chaseSpeed)
                {
                    // Each frame the key stays held adds 1. The tile changes on the fourth frame,
                    // and the key is then cleared so the next step needs a new press.
                    currentSoldier.moveTimer++; // step counter
                    switch (currentSoldier.state)
                    {
                        case 1: // idle
                            currentSoldier.state = 2; // walking
                            break;
                        case 3: // run
                            currentSoldier.state = 3; // continue to run
                            break;
                    }
                    // Walking is reset to idle before AP is charged, so the walking case below
                    // never applies. A walk step costs chaseSpeed and a run step costs three times
                    // that. For example, chaseSpeed 2 costs 2 to walk and 6 to run.
                    if (currentSoldier.moveTimer >= 4) // move actor
                    {
                        currentSoldier.moveTimer = 0;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.state = 1; // idle
                                drawAimOverlay(tileX, tileY, tileFacing, g);
                                break;
                        }
                        keyPressed[10] = false; // wait for input release
                        currentSoldier.moveTimer = 0;
                        currentSoldier.tileX++;
                        // The AP check above only needs chaseSpeed, so the extra run cost can take
                        // barWidth below zero.
                        currentSoldier.barWidth -= currentSoldier.chaseSpeed;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.barWidth -= currentSoldier.chaseSpeed;
                                break;
                            case 3: // run
                                currentSoldier.barWidth -= (byte) (currentSoldier.chaseSpeed << 1);
                                break;
                        }
                    }
                    // Spins 400 iterations as a short pause for each held frame. Its length
                    // depends on the device's speed.
                    for (int fishpond = 0; fishpond < 400; )
                    {
                        fishpond++; // busy-wait
                    }
                }
                else if (currentSoldier.barWidth < currentSoldier.chaseSpeed && battleState == 0)
                {
                    // Lack of AP raises the notice without clearing the key, so holding the key
                    // keeps the notice up.
                    lastTickTime = nowMillis();
                    scrolling = true;
                }
                else
                {
                    // A blocked tile clears the key, so the player has to press again.
                    keyPressed[10] = false;
                }
            }
            else
            {
                keyPressed[10] = false;
            }
        }
        // Key 11 moves toward tileY+1 and faces 2. The step and cost rules are the same as for key
        // 10.
        if (keyPressed[11] && !canPlay)
        {
            if (battleState == 0 && currentSoldier.homeX > 0)
            {
                currentSoldier.frame = 2;
                houseIndex = (byte) getAdjacentBuildingId(currentSoldier.frame, tileX, tileY);
                if (houseIndex > 0 && currentSoldier.barWidth >= currentSoldier.chaseSpeed && currentSoldier.moveTimer == 0)
                {
                    enterBuilding();
                }
                else if (isTileFree(currentSoldier.frame, tileX, tileY) && currentSoldier.barWidth >= currentSoldier.chaseSpeed)
                {
                    switch (currentSoldier.state)
                    {
                        case 1: // idle
                            currentSoldier.state = 2; // walking
                            break;
                        case 3: // run
                            currentSoldier.state = 3; // continue to run
                            break;
                    }
                    currentSoldier.moveTimer++; // step counter
                    if (currentSoldier.moveTimer >= 4) // move actor
                    {
                        currentSoldier.moveTimer = 0;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.state = 1; // idle
                                drawAimOverlay(tileX, tileY, tileFacing, g);
                                break;
                        }
                        keyPressed[11] = false; // wait for input release
                        currentSoldier.moveTimer = 0;
                        currentSoldier.tileY++;
                        currentSoldier.barWidth -= currentSoldier.chaseSpeed;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.barWidth -= currentSoldier.chaseSpeed;
                                break;
                            case 3: // run
                                currentSoldier.barWidth -= (byte) (currentSoldier.chaseSpeed << 1);
                                break;
                        }
                    }
                    for (int fishpond = 0; fishpond < 400; )
                    {
                        fishpond++; // busy-wait
                    }
                }
                else if (currentSoldier.barWidth < currentSoldier.chaseSpeed && battleState == 0)
                {
                    lastTickTime = nowMillis();
                    scrolling = true;
                }
                else
                {
                    keyPressed[11] = false;
                }
            }
            else
            {
                keyPressed[11] = false;
            }
        }
        // Key 9 moves toward tileX-1 and faces 3. It also advances the tutorial from step 2 to
        // step 3, even when the move is refused.
        if (keyPressed[9] && !canPlay)
        {
            if (missionNumber == 1 && cursor == 2 && isPatriot && firstRun)
            {
                cursor = 3;
            }

            if (battleState == 0 && currentSoldier.homeX > 0)
            {
                currentSoldier.frame = 3;
                houseIndex = (byte) getAdjacentBuildingId(currentSoldier.frame, tileX, tileY);
                if (houseIndex > 0 && currentSoldier.barWidth >= currentSoldier.chaseSpeed && currentSoldier.moveTimer == 0)
                {
                    enterBuilding();
                }
                else if (isTileFree(currentSoldier.frame, tileX, tileY) && currentSoldier.barWidth >= currentSoldier.chaseSpeed)
                {
                    currentSoldier.moveTimer++; // step counter
                    switch (currentSoldier.state)
                    {
                        case 1: // idle
                            currentSoldier.state = 2; // walking
                            break;
                        case 3: // run
                            currentSoldier.state = 3; // continue to run
                            break;
                    }
                    if (currentSoldier.moveTimer >= 4) // move actor
                    {
                        currentSoldier.moveTimer = 0;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.state = 1; // idle
                                drawAimOverlay(tileX, tileY, tileFacing, g);
                                break;
                        }
                        keyPressed[9] = false; // wait for input release
                        currentSoldier.tileX--;
                        currentSoldier.barWidth -= currentSoldier.chaseSpeed;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.barWidth -= currentSoldier.chaseSpeed;
                                break;
                            case 3: // run
                                currentSoldier.barWidth -= (byte) (currentSoldier.chaseSpeed << 1);
                                break;
                        }
                    }
                    for (int fishpond = 0; fishpond < 400; )
                    {
                        fishpond++; // busy-wait
                    }
                }
                else if (currentSoldier.barWidth < currentSoldier.chaseSpeed && battleState == 0)
                {
                    lastTickTime = nowMillis();
                    scrolling = true;
                }
                else
                {
                    keyPressed[9] = false;
                }
            }
            else
            {
                keyPressed[9] = false;
            }
        }
        // Key 8 moves toward tileY-1 and faces 4. The step and cost rules are the same as for key
        // 10.
        if (keyPressed[8] && !canPlay)
        {
            if (battleState == 0 && currentSoldier.homeX > 0)
            {
                currentSoldier.frame = 4;
                houseIndex = (byte) getAdjacentBuildingId(currentSoldier.frame, tileX, tileY);
                if (houseIndex > 0 && currentSoldier.barWidth >= currentSoldier.chaseSpeed && currentSoldier.moveTimer == 0)
                {
                    enterBuilding();
                }
                else if (isTileFree(currentSoldier.frame, tileX, tileY) && currentSoldier.barWidth >= currentSoldier.chaseSpeed)
                {
                    currentSoldier.moveTimer++; // step counter
                    switch (currentSoldier.state)
                    {
                        case 1: // idle
                            currentSoldier.state = 2; // walking
                            break;
                        case 3: // run
                            currentSoldier.state = 3; // continue to run
                            break;
                    }
                    if (currentSoldier.moveTimer >= 4) // move actor
                    {
                        currentSoldier.moveTimer = 0;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.state = 1; // idle
                                drawAimOverlay(tileX, tileY, tileFacing, g);
                                break;
                        }
                        keyPressed[8] = false; // wait for input release
                        currentSoldier.tileY--;
                        currentSoldier.barWidth -= currentSoldier.chaseSpeed;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.barWidth -= currentSoldier.chaseSpeed;
                                break;
                            case 3: // run
                                currentSoldier.barWidth -= (byte) (currentSoldier.chaseSpeed << 1);
                                break;
                        }
                    }
                    for (int fishpond = 0; fishpond < 400; )
                    {
                        fishpond++; // busy-wait
                    }
                }
                else if (currentSoldier.barWidth < currentSoldier.chaseSpeed && battleState == 0)
                {
                    lastTickTime = nowMillis();
                    scrolling = true;
                }
                else
                {
                    keyPressed[8] = false;
                }
            }
            else
            {
                keyPressed[8] = false;
            }
        }

        if (keyPressed[2] && !canPlay)       // cycle item
        {
            keyPressed[2] = false;
            if (currentSoldier.homeX > 0)
            {
                currentSoldier.itemSlot++;
                // There are three item slots, and cycling wraps from 2 back to 0.
                currentSoldier.itemSlot %= 3;
                if (missionNumber == 1 && currentSoldier.itemSlot == 1 && cursor == 1 && isPatriot && firstRun)
                {
                    cursor = 2;
                }
                logMessage("itemSlot:" + currentSoldier.itemSlot);
            }
        } // end cycle
        // Saving resets the menu cursor and any earlier save message before the save screen opens.
        if (keyPressed[13] && !canPlay) // save
        {
            keyPressed[13] = false;
            menuCursor = 0;
            saveStatus = 0;
            nextState = 52;
        }

        // The status bar is drawn after the world, so the bar stays visible over sprites.
        paintStatusBar( g);

        // help overlay
        if (canPlay)
        {
            // The help overlay is drawn last so it covers the whole frame until the player
            // dismisses it.
            g.setClip(0, 0, 176, 208);
            // The backdrop is centred vertically on centerY2 and then shifted 8 px down.
            g.drawImage(backdrop, 0, centerY2 - (backdrop.getHeight() >> 1) + 8, 20);
            // The 32x32 clip shows only the first cell of each sprite sheet.
            g.setClip(18, 76, 32, 32);
            g.drawImage(soldierSprites, 18, 76, 20);
            g.setClip(20, 122, 32, 32);
            g.drawImage(redcoatSprites, 20, 122, 20);
            g.setClip(0, 0, 176, 208);

            g.setColor(0xFF0000);
            g.drawLine(98, 13, 126, 44);
            drawSmallText("YOUR CURRENT", 96, 47, g);
            drawSmallText("ITEM", 96, 55, g);
            g.drawLine(88, 60, 52, 11);
            drawSmallText("YOUR HIT PTS", 82, 66, g);
            g.drawLine(40, 20, 40, 50);
            drawSmallText("YOUR MORALE", 13, 58, g);

            g.setColor(0x0000FF);
            // The frame's interior runs from x 20 to 49, which is 30 px. A barWidth above 30 draws
            // past it.
            g.fillRect(20, 108, currentSoldier.barWidth, 2);
            g.setColor(0xFFFFFF);
            g.drawRect(19, 107, 31, 3);

            g.setColor(0xFF0000);
            g.setStrokeStyle(0); // solid
            g.setColor(0xFF0000);
            // This bar reads enemies[0], so the overlay needs at least one redcoat.
            g.fillRect(20, 152, enemies[0].barWidth, 4);
            g.drawLine(46, 94, 60, 94);
            g.drawLine(42, 109, 60, 109);
            drawSmallText("YOUR PATRIOT", 64, 90, g);
            drawSmallText("PATRIOT'S ACTION PTS", 64, 105, g);

            g.drawLine(46, 135, 60, 135);
            g.drawLine(36, 153, 60, 153);
            drawSmallText("ENEMY REDCOAT", 64, 131, g);
            drawSmallText("REDCOAT'S HIT PTS", 64, 149, g);
            drawSmallText("PRESS 5 TO CONTINUE", centerX2 - 56, 166, g);


        }
    }

}
