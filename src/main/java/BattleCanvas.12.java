import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen battle canvas. Each draw method both paints a frame and advances the flow by writing
 * a state code to nextState, so drawing and input handling must stay in the same call.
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
    private static byte maxSteps = 8;
    private static boolean soundEnabled2 = true;
    private static boolean paused2 = false;
    private static boolean alertActive = false;
    private static byte gameState;
    private byte actionIndex;
    private boolean actionLocked = false;
    private static Sound alertSound;
    private static final byte[] keyTable = new byte[]{2, 74, 58, -128, 64, 0, -46, -56, 49, 3, -112, 35, 18, -80, 0};
    private static boolean hasBomb = false;
    private static byte campaignCount = 0;
    private static byte campaignLevel = 0;
    private static byte campaignRound = 0;
    private Image backdrop;
    private Image soldierSprites;
    private Image redcoatSprites;
    private Image gunSmokeImage;
    private Image dialogFrame;
    private static byte attackType = 0;
    /**
     * 20 is Graphics.TOP | Graphics.LEFT (16 + 4), the anchor passed as a literal to every
     * drawImage call here.
     */
    byte anchor = 20;
    private static byte soldierCount;
    private static Vector soldiers;
    private static byte battleState;
    private static Guard[] enemies;
    private static String hitText;
    private static byte animFrame;
    private static byte animTick;
    private static byte actionCost;
    private static byte attackThreshold;
    private static int menuOffsetY;
    private static byte lastKey;
    private static long lastTickTime;
    private static int enemyMoveSpeed;
    private static int buyCursor;
    private static int buyOffset;
    private static int buyScroll;
    private static int centerX2;
    private static int centerY2;
    private static byte missionNumber;
    private static int nextState;
    /**
     * One latched flag per key slot. Each consumer clears the flag it reads, so a single press is
     * acted on once and does not carry into the next state.
     */
    boolean[] keyPressed = new boolean[15];
    private static int tileX;
    private static int tileY;
    private static int cameraFrame;
    private static int tileFacing;
    private static int cameraPixelX;
    private static int cameraPixelY;
    /**
     * The map is sized to the 176x208 screen, the same area every draw method clears.
     */
    private TileMap map = new TileMap(176, 208);

    /**
     * Menu of six items in a 3x2 grid: lastKey 0-2 is the top row and 3-5 the bottom row. The
     * dialog is centred on screen and raised by 16 px, and every label sits 10 px in and 96 px
     * down from its top-left corner.
     */
    private void drawCharacterMenu(Graphics g) {
        // Any exception, for example with no current soldier set, silently ends this frame's
        // drawing and input handling.
        try {
            g.drawImage(dialogFrame, (centerX2 - (dialogFrame.getWidth() >> 1)), (centerY2 - (dialogFrame.getHeight() >> 1)) - 16, 20);
            switch (lastKey) {
                case 0:
                    // Each case draws eight short red bars that form corner brackets around the
                    // highlighted grid cell.
                    g.setColor(16711680);
                    g.fillRect(37, 39, 8, 2);
                    g.fillRect(37, 39, 2, 8);
                    g.fillRect(62, 39, 8, 2);
                    g.fillRect(68, 39, 2, 8);
                    g.fillRect(37, 73, 8, 2);
                    g.fillRect(37, 65, 2, 8);
                    g.fillRect(62, 73, 8, 2);
                    g.fillRect(68, 65, 2, 8);
                    drawSmallText("CHARACTER TRADE", (10 + centerX2 - (dialogFrame.getWidth() >> 1)), (96 + centerY2 - (dialogFrame.getHeight() >> 1)) - 16, g);
                    break;
                case 1:
                    g.setColor(16711680);
                    g.fillRect(72, 39, 8, 2);
                    g.fillRect(72, 39, 2, 8);
                    g.fillRect(95, 39, 8, 2);
                    g.fillRect(102, 39, 2, 8);
                    g.fillRect(72, 73, 8, 2);
                    g.fillRect(72, 65, 2, 8);
                    g.fillRect(95, 73, 8, 2);
                    g.fillRect(102, 65, 2, 8);

                    // This label test uses the same alerted/barWidth conditions as the confirm
                    // branch below, so the text shows what confirming will do.
                    if (!currentSoldier.alerted && currentSoldier.barWidth >= 5) {
                        drawSmallText("STEALTH POSITION", (10 + centerX2 - (dialogFrame.getWidth() >> 1)), (96 + centerY2 - (dialogFrame.getHeight() >> 1)) - 16, g);
                    } else if (currentSoldier.alerted && currentSoldier.barWidth >= 5) {
                        drawSmallText("NORMAL POSITION", (10 + centerX2 - (dialogFrame.getWidth() >> 1)), (96 + centerY2 - (dialogFrame.getHeight() >> 1)) - 16, g);
                    } else {
                        drawSmallText("NOT ENOUGH AP", (10 + centerX2 - (dialogFrame.getWidth() >> 1)), (96 + centerY2 - (dialogFrame.getHeight() >> 1)) - 16, g);
                    }
                    break;
                case 2:
                    g.setColor(16711680);
                    g.fillRect(106, 39, 8, 2);
                    g.fillRect(106, 39, 2, 8);
                    g.fillRect(131, 39, 8, 2);
                    g.fillRect(137, 39, 2, 8);
                    g.fillRect(106, 71, 8, 2);
                    g.fillRect(106, 63, 2, 8);
                    g.fillRect(131, 71, 8, 2);
                    g.fillRect(137, 63, 2, 8);
                    drawSmallText("CHARACTER STATS", (10 + centerX2 - (dialogFrame.getWidth() >> 1)), (96 + centerY2 - (dialogFrame.getHeight() >> 1)) - 16, g);
                    break;
                case 3:
                    g.setColor(16711680);
                    g.fillRect(37, 74, 8, 2);
                    g.fillRect(37, 74, 2, 8);
                    g.fillRect(61, 74, 8, 2);
                    g.fillRect(68, 74, 2, 8);
                    g.fillRect(37, 106, 8, 2);
                    g.fillRect(37, 100, 2, 8);
                    g.fillRect(61, 106, 8, 2);
                    g.fillRect(68, 100, 2, 8);
                    drawSmallText("CAMPAIGN MAP", (10 + centerX2 - (dialogFrame.getWidth() >> 1)), (96 + centerY2 - (dialogFrame.getHeight() >> 1)) - 16, g);
                    break;
                case 4:
                    g.setColor(16711680);
                    g.fillRect(72, 74, 8, 2);
                    g.fillRect(72, 74, 2, 8);
                    g.fillRect(94, 74, 8, 2);
                    g.fillRect(102, 74, 2, 8);
                    g.fillRect(72, 106, 8, 2);
                    g.fillRect(72, 100, 2, 8);
                    g.fillRect(94, 106, 8, 2);
                    g.fillRect(102, 100, 2, 8);
                    drawSmallText("CAMPAIGN OBJECTIVE", (10 + centerX2 - (dialogFrame.getWidth() >> 1)), (96 + centerY2 - (dialogFrame.getHeight() >> 1)) - 16, g);
                    break;
                case 5:
                    g.setColor(16711680);
                    g.fillRect(106, 74, 8, 2);
                    g.fillRect(106, 74, 2, 8);
                    g.fillRect(130, 74, 8, 2);
                    g.fillRect(137, 74, 2, 8);
                    g.fillRect(106, 106, 8, 2);
                    g.fillRect(106, 100, 2, 8);
                    g.fillRect(130, 106, 8, 2);
                    g.fillRect(137, 100, 2, 8);
                    drawSmallText("CLOSE MENU", (10 + centerX2 - (dialogFrame.getWidth() >> 1)), (96 + centerY2 - (dialogFrame.getHeight() >> 1)) - 16, g);
                    break;
            }


            // Horizontal keys step through all six items and wrap at both ends: 5 goes to 0 and 0
            // goes to 5.
            if (keyPressed[10]) {
                keyPressed[10] = false;
                ++lastKey;
                if (lastKey == 6) {
                    lastKey = 0;
                }
            }
            if (keyPressed[9]) {
                keyPressed[9] = false;
                menuOffsetY -= 32;
                --lastKey;
                if (lastKey == -1) {
                    lastKey = 5;
                }
            }

            // Up and down switch between the two rows of the 3x2 menu grid.
            if (keyPressed[8]) {
                keyPressed[8] = false;
                switch (lastKey) {

                    case 0:
                        lastKey = 3;

                        break;
                    case 1:
                        lastKey = 4;

                        break;
                    case 2:
                        lastKey = 5;

                        break;
                    case 3:
                        lastKey = 0;

                        break;
                    case 4:
                        lastKey = 1;

                        break;
                    case 5:
                        lastKey = 2;

                        break;
                }
            }
            if (keyPressed[11]) {
                keyPressed[11] = false;
                switch (lastKey) {

                    case 0:
                        lastKey = 3;

                        break;
                    case 1:
                        lastKey = 4;

                        break;
                    case 2:
                        lastKey = 5;

                        break;
                    case 3:
                        lastKey = 0;

                        break;
                    case 4:
                        lastKey = 1;

                        break;
                    case 5:
                        lastKey = 2;

                        break;
                }
            }
            switch (lastKey) {
        
                case 0:
                    // Either of two keys confirms. Both flags are cleared so the other one cannot
                    // fire again on the next frame.
                    if (keyPressed[14] || keyPressed[4]) {
                        keyPressed[14] = false;
                        keyPressed[4] = false;
                        buyScroll = 0;
                        buyOffset = 0;
                        buyCursor = 0;
                        nextState = 35;
                    }
                    break;
                case 1:
                    if (keyPressed[14] || keyPressed[4]) {
                        keyPressed[14] = false;
                        keyPressed[4] = false;
                        // Toggling costs 5 points of barWidth. It sets chaseSpeed to 3 when
                        // alerted is cleared and to 6 when it is set. With fewer than 5 points
                        // nothing changes and the menu stays open, but the log line still runs.
                        if (currentSoldier.alerted && currentSoldier.barWidth >= 5) {
                            currentSoldier.alerted = false;
                            currentSoldier.barWidth -= 5;
                            currentSoldier.chaseSpeed = 3;
                            nextState = 11;
                        } else if (! currentSoldier.alerted && currentSoldier.barWidth >= 5) {
                             currentSoldier.alerted = true;
                            currentSoldier.barWidth -= 5;
                            currentSoldier.chaseSpeed = 6;
                            nextState = 11;
                        } 
                        logMessage("soldier ID:" + currentSoldier.startY + " movement cost is now " + currentSoldier.chaseSpeed);  
                    }
                    break;
                case 2:
                    if (keyPressed[14] || keyPressed[4]) {
                        keyPressed[14] = false;
                        keyPressed[4] = false;
                        updateTotalGold();
                        nextState = 50;
                    }
                    break;
                case 3:
                    if (keyPressed[14] || keyPressed[4]) {
                        keyPressed[14] = false;
                        keyPressed[4] = false;
                        System.gc();
                        nextState = 25;
                    }
                    break;
                case 4:
                    if (keyPressed[14] || keyPressed[4]) {
                        keyPressed[14] = false;
                        keyPressed[4] = false;
                        System.gc();
                        nextState = 27;
                        
                    }
                    break;
                case 5:
                    if (keyPressed[14] || keyPressed[4]) {
                        keyPressed[14] = false;
                        keyPressed[4] = false;
                        nextState = 11;
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Briefing text for missionNumber 1 to 10. Any other value draws only the backdrop and the
     * EXIT label.
     */
    private void drawCampaignBriefing(Graphics g) {
        g.drawImage(backdrop, 0, 32, 20);
        drawSmallText("EXIT", 2, 200, g);

        switch (missionNumber) {
            case 1:
                drawBigText("CAMPAIGN 1", 48, 40, g);
                drawSmallText("DESTROY THE WAREHOUSE", 30, 60, g);
                drawSmallText("HINT:", 20, 80, g);
                drawSmallText("RED COATS WALKS IN FILE.", 20, 90, g);
                drawSmallText("TRY TO DRAW THEIR ATTENTION.", 20, 100, g);
                drawSmallText("SPREAD YOUR MEN TO COVER", 20, 110, g);
                drawSmallText("A BIGGER AREA. SOME SCOUTING", 20, 120, g);
                drawSmallText("SKILLS ARE NEEDED TO LOCATE", 20, 130, g);
                drawSmallText("DESIGNATED TARGET. REMEMBER", 20, 140, g);
                drawSmallText("SCRAMBLE UPON PLANTING KEG.", 20, 150, g);
                break;
            case 2:
                drawBigText("CAMPAIGN 2", 48, 40, g);
                drawSmallText("DESTROY THE MANSION", 30, 60, g);
                drawSmallText("HINT:", 20, 80, g);
                drawSmallText("ODDS ARE AGAINST YOU.", 20, 90, g);
                drawSmallText("MAKE USE OF SURROUNDINGS", 20, 100, g);
                drawSmallText("TO AID IN ADVANCEMENT.", 20, 110, g);
                drawSmallText("PROCEED STEALTHILY TO", 20, 120, g);
                drawSmallText("TARGET. AVOID DIRECT", 20, 130, g);
                drawSmallText("CONFLICT. YOU'RE HEAVILY", 20, 140, g);
                drawSmallText("OUTNUMBERED!", 20, 150, g);
                break;
            case 3:
                drawBigText("CAMPAIGN 3", 48, 40, g);                
                drawSmallText("LOOK FOR CONGRESSMAN.", 30, 60, g);    
                drawSmallText("EXTRACT HIM TO SAFETY.", 30, 70, g); 
                drawSmallText("HINT:", 20, 90, g);
                drawSmallText("USE THE TREES AND", 20, 100, g); 
                drawSmallText("PROCEED WITH STEALTH.", 20, 110, g);
                drawSmallText("TARGET IS HEAVILY", 20, 120, g);
                drawSmallText("GUARDED.", 20, 130, g);
                drawSmallText("AVOID DIRECT CONFLICT.", 20, 140, g);
                break;
            case 4:
                drawBigText("CAMPAIGN 4", 48, 40, g);                
                drawSmallText("DESTROY ARTILLERY", 30, 60, g);
                drawSmallText("HOUSE!", 30, 70, g);
                drawSmallText("HINT:", 20, 90, g);
                drawSmallText("ENEMIES ARE ESCAPING.", 20, 100, g);
                drawSmallText("PROCEED TO DRIVE", 20, 110, g);
                drawSmallText("OUT REMAINING FORCES.", 20, 120, g);
                break;
            case 5:
                drawBigText("CAMPAIGN 5", 48, 40, g);               
                drawSmallText("GO TO DESIGNATED", 30, 60, g);               
                drawSmallText("AREA MARKED YELLOW", 30, 70, g);               
                drawSmallText("ON MINIMAP.", 30, 80, g);               
                drawSmallText("HINT:", 20, 100, g);
                drawSmallText("REDCOATS ARE FURIOUS.", 20, 110, g);
                drawSmallText("FLEE TO SAFTY!", 20, 120, g);
                drawSmallText("SEARCH HOUSES FOR", 20, 130, g);
                drawSmallText("ADDITIONAL ITEMS.", 20, 140, g);
                break;
            case 6:
                drawBigText("CAMPAIGN 6", 48, 40, g); 
                drawSmallText("KILL ALL REDCOATS.", 30, 60, g);               
                drawSmallText("PREVENT THEM FROM", 30, 70, g);               
                drawSmallText("REACHING THE SHORES!", 30, 80, g);               
                drawSmallText("HINT:", 20, 100, g);
                drawSmallText("A RACE AGAINST TIME!", 20, 110, g);
                drawSmallText("REACH GEN.WASHINGTON", 20, 120, g);
                drawSmallText("BEFORE IT'S TOO LATE.", 20, 130, g);
                break;
            case 7:
                drawBigText("CAMPAIGN 7", 48, 40, g);
                drawSmallText("KILL ALL REDCOATS!", 30, 60, g);               
                drawSmallText("HINT:", 20, 80, g);               
                drawSmallText("REDCOATS ARE COMING", 20, 90, g);               
                drawSmallText("FROM ALL DIRECTIONS.", 20, 100, g);               
                drawSmallText("AVOID AN AMBUSH.", 20, 110, g);
                drawSmallText("SPREAD OUT TO COVER.", 20, 120, g);
                drawSmallText("A LARGER AREA.", 20, 130, g);               
                break;
            case 8:
                drawBigText("CAMPAIGN 8", 48, 40, g);               
                drawSmallText("STOP MESSENGERS!", 30, 60, g);               
                drawSmallText("HINT:", 20, 80, g);               
                drawSmallText("MAKE USE OF THE", 20, 90, g);    
                drawSmallText("ENVIRONMENT TO", 20, 100, g);               
                drawSmallText("AMBUSH ENEMY.", 20, 110, g);                               
                break;
            case 9:
                drawBigText("CAMPAIGN 9", 48, 40, g);               
                drawSmallText("PROCEED TO THE", 30, 60, g);               
                drawSmallText("EVAC POINT", 30, 70, g);               
                drawSmallText("HINT:", 20, 90, g);                              
                drawSmallText("BRITISH AND THE", 20, 100, g);               
                drawSmallText("HESSIANS HAVE JOINED", 20, 110, g);               
                drawSmallText("FORCES. AVOID BATTLE", 20, 120, g);               
                drawSmallText("AND FOCUS ON", 20, 130, g);               
                drawSmallText("LOCATING EVAC POINT.", 20, 140, g);               
                break;
            case 10:
                drawBigText("CAMPAIGN 10", 46, 40, g);               
                drawSmallText("KILL ALL REDCOATS", 30, 60, g); 
                drawSmallText("HINT:", 20, 80, g);               
                drawSmallText("REDCOATS ARE ESCAPING.", 20, 90, g);               
                drawSmallText("NOW FULLY EQUIPPED,", 20, 100, g);               
                drawSmallText("SHOW NO MERCY AND", 20, 110, g);    
                drawSmallText("UNLEASH YOUR WRATH ON", 20, 120, g);
                drawSmallText("THE REDCOATS!", 20, 130, g);
                drawSmallText("GIVE ME LIBERTY OR", 20, 140, g);
                drawSmallText("GIVE ME DEATH!", 20, 150, g);
                break;
        }
        // Only key slot 1, the one labelled EXIT, leaves the briefing.
        if (keyPressed[1]) {
            keyPressed[1] = false;
            nextState = 11;
        }
    }

    /**
     * Enemy fire at currentSoldier. The shot resolves after animTick passes 2 at 250 ms per tick,
     * so about 750 ms when animTick starts at 0.
     */
    private void drawEnemyAttack(Graphics g) {
        try {
            g.setColor(6058049);
            g.fillRect(0, 0, 176, 208);
            map.draw(g);
            // The camera centre in pixels is 32 per tile plus 8, so tile (2,3) gives (72,104).
            cameraPixelX = tileX * 32 + 8;
            cameraPixelY = tileY * 32 + 8;
            scrollMap();
            drawSquadSprites(g);
            drawSelectedUnit(g);
            for (byte b = 0; b < enemies.length; ++b) {
                // The visited flags are indexed both by enemy index and by spawnX, so the array
                // must be at least as long as enemies and cover every spawnX.
                currentSoldier.visited[b] = false;
                cursorB = enemies[b];
                // Speed 4 draws the attacking enemy in its fire pose, frame 12 + attackType. Speed
                // 8 uses frame 7, and every other speed uses the shared animFrame.
                switch (cursorB.speed) {
                    case 4:
                        enemy.drawSprite(g, redcoatSprites, 12 + attackType);
                        break;
                    case 8:
                        cursorB.drawAt(g, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 7);
                        break;
                    default:
                        cursorB.drawAt(g, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, animFrame);
                        break;
                }
                currentSoldier.visited[cursorB.spawnX] = true;
            }

            // Only attackType 0 has a muzzle-smoke effect.
            switch (attackType) {

                case 0:
                    switch (enemy.direction) {

                        case 1:
                            // The smoke image is a strip of 20x20 frames behind a 20x20 clip. Each
                            // tick shifts it 20 px left, and up 8 px for directions 1-3. At
                            // animTick 2 the clip at x=100 shows the strip from x=80, which is its
                            // second frame.
                            g.setClip(100, 74 - (animTick - 1) * 8, 20, 20);
                            g.drawImage(gunSmokeImage, 100 - (animTick - 1) * 20, 74 - (animTick - 1) * 8, 20);
                            break;

                        case 2:
                            g.setClip(86, 88 - (animTick - 1) * 8, 20, 20);
                            g.drawImage(gunSmokeImage, 86 - (animTick - 1) * 20, 88 - (animTick - 1) * 8, 20);
                            break;
                        case 3:
                            g.setClip((77 - 5), 74 - (animTick - 1) * 8, 20, 20);
                            g.drawImage(gunSmokeImage, (77 - 5) - (animTick - 1) * 20, 74 - (animTick - 1) * 8, 20);
                            break;
                        case 4:
                            g.setClip(90, 72, 20, 20);
                            g.drawImage(gunSmokeImage, 90 - (animTick - 1) * 20, 72, 20);
                            break;
                    }
                    break;

            }

            if (nowMillis() - lastTickTime > 250L) {
                lastTickTime = nowMillis();
                ++animTick;
            }

            if (animTick > 2) {
                // The enemy pays actionCost from health, which the log treats as its action
                // points.
                enemy.health -= actionCost;
                byte roll = (byte) randomInt(1, 100);
                int i = 0;

                // A roll above hitCap hits. The cap of 90 means rolls above 90 always hit. With
                // reloadTimer 20 the cap is 50, so about half of rolls from 1 to 100 hit.
                byte hitCap = (byte) (30 + currentSoldier.reloadTimer);
                logMessage("Enemy has AP:" + enemy.health + " and hitCap for patriot is :" + hitCap);
                if (hitCap > 90) {
                    hitCap = 90;
                }
                logMessage("toHit mainActor.animState:" + currentSoldier.state + ".Enemy left AP:" + enemy.health);
                // A roll above the cap means the shot hits; damage doubles at close range.
                if (roll > hitCap) {
                    // Damage bounds rise by one every two missions: mission 4 gives bounds 3 and
                    // 5. A target within one tile takes double, so up to 10.
                    byte damage = (byte) randomInt(1 + (missionNumber >> 1), 3 + (missionNumber >> 1));
                    if (tileDistance(currentSoldier.tileX, currentSoldier.tileY, enemy.tileX, enemy.tileY) <= 1) {
                        damage += damage;
                    }
                    // homeX is reduced as the soldier's hit points; at 0 or below the soldier
                    // enters state 7.
                    currentSoldier.homeX -= damage;
                    hitText = ("-" + damage);
                } else {
                    hitText = ("MISS");
                    currentSoldier.state = 1;
                    animTick = 0;
                }
                // Speed 4 makes the draw loop above show this enemy in its fire pose.
                enemy.speed = 4;
                enemy.dead = true;

                if (currentSoldier.homeX <= 0) {
                    // The animTick values set here are starting points for the thresholds in
                    // drawEnemyMove at 500 ms per tick. Death (state 7) starts at 10 and ends
                    // after 13, so four ticks. A hit (state 6) starts at 9 and ends after 10, so
                    // two ticks. A miss starts at 0 and ends after 2, so three ticks.
                    currentSoldier.state = 7;
                    currentSoldier.homeX = 0;
                    animTick = 10;
                } else if (hitText != "MISS") {
                    currentSoldier.state = 6;
                    animTick = 9;
                }
                // The camera moves back to the targeted soldier before state 57, so the outcome is
                // shown centred on it.
                tileX = currentSoldier.tileX;
                tileY = currentSoldier.tileY;
                cameraFrame = currentSoldier.moveTimer;
               tileFacing = currentSoldier.frame;
                lastTickTime = nowMillis();
                nextState = 57;
            }
            drawSmallText("ENEMY'S TURN", centerX2 - 35, 5, g);
        } catch (Exception exception) {
        }

    }

    /**
     * Shows the result of the enemy shot and then returns to state 11, with battleState reset to
     * 0.
     */
    private void drawEnemyMove(Graphics g) {
        byte b;
        int i;
        int j;
        int k;
        int m;

        try {
            g.setColor(6058049);
            g.fillRect(0, 0, 176, 208);

            map.draw(g);
            g.setClip(0, 0, 176, 208);
            cameraPixelX = tileX * 32 + 8;
            cameraPixelY = tileY * 32 + 8;
            scrollMap();
            // Only soldiers in state 1 (normal) or state 8 (drawn with frame 11) appear here;
            // other states are not drawn in this loop.
            for (b = 0; b < soldierCount; ++b) {
                selectedSoldier = (Soldier) soldiers.elementAt(b);
                switch (selectedSoldier.state) {
                    case 1:
                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, animFrame);
                        break;
                    case 8:
                        selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY, cameraFrame, tileFacing, 11);
                        break;
                }
            }

            drawAimOverlay(tileX, tileY, tileFacing, g);



            // Minus binds tighter than <<, so this is the tile difference times 32. A soldier one
            // tile right of the camera puts the text at x = 80 + 32 = 112.
            i = currentSoldier.tileX - tileX << 5;
            j = currentSoldier.tileY - tileY << 5;
            k = 80 + i;
            m = 64 + j;
            // The hit text rises 1 px every 200 ms from the moment of the shot.
            long l = (nowMillis() - lastTickTime) / 200L;
            final int p = (int) l;
            drawSmallText(hitText, k, m - p, g);
            if (nowMillis() - lastTickTime > 500L) {
                lastTickTime = nowMillis();
                ++animTick;
            }
            if (currentSoldier.state == 6) {
                if (animTick > 10) {
                    battleState = 0;
                    nextState = 11;
                    animTick = 0;
                    currentSoldier.state = 1;
                }
            } else if (currentSoldier.state == 1) {
                if (animTick > 2) {
                    battleState = 0;
                    nextState = 11;
                    animTick = 0;

                }
            } else if (currentSoldier.state == 7) {
                if (animTick > 13) {
                    battleState = 0;
                    nextState = 11;
                    animTick = 0;
                    currentSoldier.homeX = 0;
                    currentSoldier.state = 8;
                }
            } else if (animTick >= 2) {
                battleState = 0;
                nextState = 11;
                animTick = 0;
                currentSoldier.homeX = 0;
                currentSoldier.state = 8;
            }
            switch (currentSoldier.state) {
                case 1:
                    currentSoldier.drawFrame(g, soldierSprites, 0);


                    break;
                case 6:
                    currentSoldier.drawFrame(g, soldierSprites, animTick);

                    break;
                case 7:
                    currentSoldier.drawFrame(g, soldierSprites, animTick);
                    
                     break;
                default:
                    currentSoldier.drawFrame(g, soldierSprites, 0);
                    break;
            }

            drawSmallText("ENEMY'S TURN", centerX2 - 35, 5, g);
        } catch (Exception e) {
        }

    }

    /**
     * Enemy walks one tile per four steps, with the camera following it. The same enemy keeps
     * moving until its points drop below attackThreshold.
     */
    private void drawEnemyAdvance(Graphics g) {
        g.setColor(6058049);
        g.fillRect(0, 0, 176, 208);

        map.draw(g);
        // The clip is reset to the full screen so the sprites below are not cut by whatever clip
        // was left in force.
        g.setClip(0, 0, 176, 208);

        tileX = enemy.tileX;
        tileY = enemy.tileY;
        cameraFrame = enemy.stepCount;
       tileFacing = enemy.direction;
        cameraPixelX = tileX * 32 + 8;
        cameraPixelY = tileY * 32 + 8;




        scrollMap();
        drawSelectedUnit(g);
        drawSquadSprites(g);
        drawEnemySprites(g);

        // enemyMoveSpeed is the delay in ms between steps, so one tile takes about four of those
        // intervals.
        if (nowMillis() - lastTickTime > enemyMoveSpeed) {
            lastTickTime = nowMillis();
            ++enemy.stepCount;
            ++animTick;

        }
        if (animTick >= 4) {
            // Each finished tile costs attackThreshold points. With 10 points and a threshold of
            // 4, two tiles leave 2, which is too few for another, so the turn returns to state 11.
            enemy.health -= attackThreshold;
            enemy.dead = false;
            adjustCursor(enemy.direction);
            setEnemyPatrol();
            animTick = 0;

            if (enemy.health < attackThreshold) {
                nextState = 11;
            }

        }
        drawSmallText("ENEMY'S TURN", centerX2 - 35, 5, g);
    }

    /**
     * Same as drawEnemyAdvance but with three steps per tile and setEnemyAlert after each tile. No
     * turn label is drawn.
     */
    private void drawEnemyReposition(Graphics g) {
        g.setColor(6058049);
        g.fillRect(0, 0, 176, 208);
        map.draw(g);
        g.setClip(0, 0, 176, 208);

        tileX = enemy.tileX;
        tileY = enemy.tileY;
        cameraFrame = enemy.stepCount;
        tileFacing = enemy.direction;
        cameraPixelX = tileX * 32 + 8;
        cameraPixelY = tileY * 32 + 8;

        scrollMap();
        drawSelectedUnit(g);
        drawSquadSprites(g);
        drawEnemySprites(g);

        if (nowMillis() - lastTickTime > enemyMoveSpeed) {
            lastTickTime = nowMillis();
            ++enemy.stepCount;
            ++animTick;
        }
        // The threshold here is 3 steps, not the 4 used in drawEnemyAdvance, and state 11 follows
        // only once the points fall below attackThreshold.
        if (animTick >= 3) {
            enemy.health -= attackThreshold;
            enemy.dead = false;
            adjustCursor(enemy.direction);
            setEnemyAlert();
            animTick = 0;

            if (enemy.health < attackThreshold) {
                nextState = 11;
            }

        }
    }
}
