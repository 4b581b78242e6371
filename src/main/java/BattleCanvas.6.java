import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every screen of the game, from briefings and menus to the battle map. Each screen method
 * reads its own keys from keyPressed and picks the next screen by setting nextState.
 */
public final class BattleCanvas extends FullCanvas implements Runnable {

	private Display display;

        private String message;

        private Soldier selectedSoldier;

        private Guard enemy;

        private Guard targetEnemy;

        private Soldier currentSoldier;

        private Item currentItem;

        private Building panel;

	private static boolean paused = false;

	private static byte phase = 0;

	private static byte maxSteps = 8;

	private static boolean soundEnabled = true;

        private static String[][] textTable;

        private static byte cursor = 0;

	private static boolean saving = false;

	private static byte introPage = 0;

	private static boolean dirty = false;

	private static boolean musicEnabled = true;

	private static byte gameState = 0;

	private static boolean loaded;

	private static boolean paused2;

	private static byte difficulty2;

        private byte actionIndex;

        private boolean actionLocked = false;

        private static Sound alarmSound;

        // number of historical fact entries unlocked
        private static byte campaignCount = 0;

	private static byte campaignLevel = 0;

	// 0 = fact list, 1 = archive text
	private static byte campaignRound = 0;

        private static String[] archiveLines;

	private static String[] commanderNames = {"WILLIAM FLOYD", "ABRAHAM CLARK", "JOHN HART"};

	private static byte commanderIndex = 0;

	private static final String[] campaignTitles = {
                                "1776'S LIVING STANDARD?",
                                "ABOUT THE LOYALISTS",
                                "THE FIRST SUBMARINE?",
                                "THE BEST SPYMASTER?",
                                "WHO WAS KING GEORGE?",
                                "THE FRENCH AT YORKTOWN?"
                                };

	private Image background;

	private Image cursorImage;

        private Image background2;

	private Image headerImage;

	private Image backdrop;

        private Image soldierSprites;

	/**
	 * Base value passed to the mission loaders, raised by 5 per difficulty level.
	 */
	byte anchor = 20;

	private static int menuCursor;

	private static int campaignStage;

        private static int menuIndex;

	private static int selectedTotal;

	private static boolean missionStarted;

	private static boolean canAssignAll;

        private static byte soldierCount;

        private static Vector soldiers;

	byte frameStep;

        private static Soldier[] soldiers2;

        private static Guard[] enemies;

        private static byte dangerLevel;

        private static byte activeIndex;

        private static byte animFrame;

	private static byte bombStatus;

	private static byte saveStatus;

	private static byte cheatCode;

        private static byte[][] positions;

        private static byte difficultyLevel;

	private Vector buildings;

        private static byte deadSoldiers;

        private static byte buildingsDestroyed;

	private static int centerX2;

	private static int centerY2;

        private static byte missionNumber;

        private static byte difficulty;

        private static int nextState;

	/**
	 * One flag per key slot. Screens clear a flag as they act on it, so a single press is handled
	 * once.
	 */
	boolean[] keyPressed = new boolean[15];

        private static int tileX;

        private static int tileY;

        private static int cameraFrame;

        private static int tileFacing;

        private static int cameraPixelX;

	private static int cameraPixelY;

	private static int gold;

        /**
         * Map view sized to the full 176x208 screen used throughout.
         */
        private TileMap map = new TileMap(176, 208);

        private void drawCampaignBriefing2(Graphics g)
        {
            g.setColor(0x1B1680);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(headerImage, 0, 0, 0x14);
            g.drawImage(backdrop, 0, 28, 0x14);
            drawSmallText("RETURN",2,200,g);
            // A key press only sets nextState, so this frame still draws the current briefing.
            if ((keyPressed[1]) || (keyPressed[4]) || (keyPressed[14]))
            {
                nextState = 9;
                keyPressed[1] = false;
                keyPressed[4] = false;
                keyPressed[14] = false;
            }
            // campaignStage 0-9 shows campaigns 1-10. Any other value leaves only the background
            // and the RETURN label.
            switch (campaignStage)
            {
                case 0:
                    drawBigText("CAMPAIGN 1", 46, 36, g);
                    drawSmallText("'THE AWAKENING'", 48, 56, g);
                    drawSmallText("WITH THE 'COMMON SENSE'",20,66,g);
                    drawSmallText("PAMPHLETS RELEASED, MANY",20,76,g);
                    drawSmallText("PEOPLE HAVE STARTED THEIR",20,86,g);
                    drawSmallText("OWN PLANS OF REVOLUTION.",20,96,g);
                    drawSmallText("THE SONS OF LIBERTY DECIDED",20,106,g);
                    drawSmallText("TO BOYCOTT BRITISH PRODUCTS",20,116,g);
                    drawSmallText("AND THUS EMBARKED ON THEIR",20,126,g);
                    drawSmallText("FIRST EVER HIGHLY ORGANISED",20,136,g);
                    drawSmallText("MISSION OF SABOTAGE!",20,146,g);
                    drawSmallText("OBJECTIVE:DESTROY WAREHOUSE",20,160,g);
                    return;
                case 1:
                    drawBigText("CAMPAIGN 2", 46, 36, g);
                    drawSmallText("'BOSTON BOYCOTT'", 48, 56, g);
                    drawSmallText("OTHER FACTIONS HAVE",20,66,g);
                    drawSmallText("STARTED THEIR OWN MAYHEM",20,76,g);
                    drawSmallText("ON BRITISH PROPERTIES.WITH",20,86,g);
                    drawSmallText("NEWS FROM GEN. WASHINGTON,",20,96,g);
                    drawSmallText("CERTAIN BRITISH 'HOUSE OF",20,106,g);
                    drawSmallText("FIERY DANGER' MUST BE",20,116,g);
                    drawSmallText("ELIMINATED AT ALL COST!",20,126,g);
                    drawSmallText("OBJECTIVE:DESTROY ROYALIST",20,140,g);
                    drawSmallText("MANSION FILLED WITH AMMO!",20,150,g);
                    return;
                case 2:
                    drawBigText("CAMPAIGN 3", 46, 36, g);
                    drawSmallText("'SAVING THE CONGRESSMAN'",20,56,g);
                    drawSmallText("ONE OF THE STRONGEST",20,66,g);
                    drawSmallText("ADVOCATES OF THE DECLARATION,",20,76,g);
                    // commanderIndex must stay within 0-2 to index commanderNames.
                    drawSmallText(commanderNames[commanderIndex]+" HAS STUBBORNLY",20,86,g);
                    drawSmallText("STAYED BEHIND IN LONG ISLAND.",20,96,g);
                    drawSmallText("EXTRACT HIM TO SAFETY FOR",20,106,g);
                    drawSmallText("HE IS A TREASURED ALLY OF",20,116,g);
                    drawSmallText("THE CONTINENTAL ARMY.",20,126,g);
                    drawSmallText("OBJECTIVE:RESCUE HIM",20,140,g);
                    return;
                case 3:
                    drawBigText("CAMPAIGN 4", 46, 36, g);
                    drawSmallText("'DORCHESTER HEIGHTS'",40,56,g);
                    drawSmallText("A WEEK AFTER THE BRITISH",20,66,g);
                    drawSmallText("EVACUATION FROM BOSTON,",20,76,g);
                    drawSmallText("THERE ARE STILL REPORTS OF",20,86,g);
                    drawSmallText("UNREST, GEN WASHINGTON",20,96,g);
                    drawSmallText("DECIDED TO FORTIFY SEVERAL",20,106,g);
                    drawSmallText("HIGHER GROUND SHOULD THE",20,116,g);
                    drawSmallText("BRITISH RETURN TO ATTACK.",20,126,g);
                    drawSmallText("OBJECTIVE:DESTROY BRITISH",20,140,g);
                    drawSmallText("ARTILLERY AND ENFORCE",20,150,g);
                    drawSmallText("HEIGHTS",20,160,g);
                    return;
                case 4:
                    drawBigText("CAMPAIGN 5", 46, 36, g);
                    drawSmallText("'THE HUDSON SIEGE'",40,56,g);
                    drawSmallText("GEN. WASHINGTON DECLINED",20,66,g);
                    drawSmallText("THE VAGUE OFFERS MADE",20,76,g);
                    drawSmallText("BY GEN. HOWE DURING THE",20,86,g);
                    drawSmallText("MEETING IN NEW YORK",20,96,g);
                    drawSmallText("2 BRITISH FRIGATES HAVE",20,106,g);
                    drawSmallText("SAILED UP TO THE HUDSON",20,116,g);
                    drawSmallText("RIVER TO BLAST THEIR",20,126,g);
                    drawSmallText("GUNS AS A SIGN OF FORCE.",20,136,g);
                    drawSmallText("OBJECTIVE:MOVE NORTH",20,150,g);
                    drawSmallText("AVOID THE REDCOATS!",20,160,g);
                    return;
                case 5:
                    drawBigText("CAMPAIGN 6", 46, 36, g);
                    drawSmallText("'SAVING GEN. WASHINGTON'",20,56,g);
                    drawSmallText("DUE TO THE LOSS OF THE",20,66,g);
                    drawSmallText("ELEMENT OF SURPRISE, GEN.",20,76,g);
                    drawSmallText("WASHINGTON SUFFERED A SERIES",20,86,g);
                    drawSmallText("OF DEFEATS. WITH BOATS READY",20,96,g);
                    drawSmallText("FOR ESCAPE, DISTURBING NEWS",20,106,g);
                    drawSmallText("REGARDING SABOTAGE BY",20,116,g);
                    drawSmallText("LOYALISTS ON THE BOATS ",20,126,g);
                    drawSmallText("DEMANDS IMMEDIATE ACTION!",20,136,g);
                    drawSmallText("OBJECTIVE:AMBUSH REDCOATS",20,150,g);
                    drawSmallText("& STOP THEM FROM APPROACHING",20,160,g);
                    drawSmallText("GEN WASHINGTON'S BOATS",20,170,g);
                    return;
                case 6:
                    drawBigText("CAMPAIGN 7", 46, 36, g);
                    drawSmallText("'BATTLE OF HARLEM HEIGHTS'",20,56,g);
                    drawSmallText("LIGHT INFANTRY REDCOATS HAVE",20,66,g);
                    drawSmallText("STUMBLED UPON CAPTAIN",20,76,g);
                    drawSmallText("KNOWLTON'S SCOUTS AND A",20,86,g);
                    drawSmallText("FIGHT WAS STARTED. WITH",20,96,g);
                    drawSmallText("MORE REDCOATS ARRIVING,",20,106,g);
                    drawSmallText("DEFEAT SEEMS IMMINENT!",20,116,g);
                    drawSmallText("OBJECTIVE:ENGAGE REDCOATS",20,130,g);
                    drawSmallText("AND STOP THEIR FLANKING",20,140,g);
                    drawSmallText("MANEUVER",20,150,g);
                    return;
                case 7:
                    drawBigText("CAMPAIGN 8", 46, 36, g);
                    drawSmallText("'BATTLE OF WHITE PLAINS'",20,56,g);
                    drawSmallText("GEN. HOWE HAS CALLED FOR",20,66,g);
                    drawSmallText("REINFORCEMENTS TO STRIKE",20,76,g);
                    drawSmallText("A DEADLY BLOW AT GEN.",20,86,g);
                    drawSmallText("WASHINGTON'S MAIN ARMY.",20,96,g);
                    drawSmallText("HOWEVER, WASHINGTON'S ARMY",20,106,g);
                    drawSmallText("WAS ABLE TO PULL BACK",20,116,g);
                    drawSmallText("ACROSS THE CROTON RIVER.",20,126,g);
                    drawSmallText("OBJECTIVE:AMBUSH &",20,140,g);
                    drawSmallText("ANNIHILATE THE BRITISH",20,150,g);
                    drawSmallText("MESSAGE BEARERS",20,160,g);
                    return;
                case 8:
                    drawBigText("CAMPAIGN 9", 46, 36, g);
                    drawSmallText("'FORT WASHINGTON'", 48, 56, g);
                    drawSmallText("WITH ALL THE TROOPS PINNED",20,66,g);
                    drawSmallText("IN FORT WASHINGTON, THE",20,76,g);
                    drawSmallText("AMERICANS WERE FORCED TO",20,86,g);
                    drawSmallText("SURRENDER TO THE HESSIAN",20,96,g);
                    drawSmallText("GENERAL.HOWEVER A GROUP",20,106,g);
                    drawSmallText("OF DEFIANT REVOLUTIONARIES",20,116,g);
                    drawSmallText("ARE FIGHTING THEIR WAY ",20,126,g);
                    drawSmallText("OUT PAST THE REDCOATS.",20,136,g);
                    drawSmallText("OBJECTIVES:FIGHT YOUR WAY",20,150,g);
                    drawSmallText("OUT PAST THE REDCOATS",20,160,g);
                    return;
                case 9:
                    drawBigText("CAMPAIGN 10", 46, 36, g);
                    drawSmallText("'THE BEGINNING OF THE END'",20,56,g);
                    drawSmallText("GEN. WASHINGTON CROSSED THE",20,66,g);
                    drawSmallText("DELAWARE RIVER UNDER THE",20,76,g);
                    drawSmallText("COVER OF A SNOWSTORM AND", 20, 86, g);
                    drawSmallText("MANAGED TO TAKE THE HESSIAN", 20, 96, g);
                    drawSmallText("LEADER BY SURPRISE. WHILE", 20, 106, g);
                    drawSmallText("WAITING FOR THE MAIN FORCE,", 20, 116, g);
                    drawSmallText("AN AMBUSH WAS CREATED TO", 20, 126, g);
                    drawSmallText("ENSURE THAT NO ONE ESCAPED.", 20, 136, g);
                    drawSmallText("OBJECTIVES:PREVENT ANY", 20, 150, g);
                    drawSmallText("REDCOATS FROM ESCAPING", 20, 160, g);
                    return;
                default:
                    return;
            }
        }

	private void drawDebrief(Graphics g)
	{
		g.drawImage(background2, 0, 0, 20);
		g.drawImage(backdrop, 0, centerY2 - (backdrop.getHeight() >> 1), 20);
		drawBigText("MISSION DEBRIEF", 25, 52, g);
		drawSmallText("BUILDINGS DESTROYED", 38, 68, g);
		drawSmallText(Integer.toString(buildingsDestroyed), 38, 82, g);
		drawSmallText("ENEMIES KILLED", 38, 94, g);
		drawSmallText(Integer.toString(dangerLevel), 38, 106, g);
		drawSmallText("TOTAL GOLD", 38, 120, g);
		drawSmallText(Integer.toString(gold), 38, 132, g);
		drawSmallText("FALLEN COMRADES", 38, 146, g);
		drawSmallText(Integer.toString(deadSoldiers), 38, 158, g);
		drawSmallText("NEXT", 148, 200, g);
		// Even mission numbers are where setCampaignCount reaches a higher count, which matches
		// this notice.
		if (this.missionNumber % 2 == 0) {
			drawSmallText("NEW FACTS UNLOCKED!", 2, 2, g);
		}
		if ((this.keyPressed[3]) || (this.keyPressed[4]) || (this.keyPressed[14]))
		{
			this.keyPressed[3] = false;
			this.keyPressed[4] = false;
			this.keyPressed[14] = false;

			logMessage("You've gained " + gold + " gold");

			// Resets eight roster slots, so soldiers2 must have at least 8 entries. homeX goes
			// back to startX only when it is positive.
			for (byte sIdx0 = 0; sIdx0 < 8; sIdx0++)
			{
				this.soldiers2[sIdx0].attackTimer = 0;
                                this.soldiers2[sIdx0].barWidth = 25;
				if (this.soldiers2[sIdx0].homeX > 0)
				{
					this.soldiers2[sIdx0].homeX = this.soldiers2[sIdx0].startX;
				}
			}
			// a mission without kills improves the leader's stats
			if (this.dangerLevel == 0)
			{
				// The squad vector must still hold its first member here; it is emptied only
				// further down.
				currentSoldier = (Soldier)this.soldiers.elementAt(0);
				currentSoldier.damage += 5;
				currentSoldier.shootTimer += 5;
				currentSoldier.score += 5;
				currentSoldier.level += 5;
                                // Each stat is capped at 80 after the bonus, so 78 becomes 80, not
                                // 83.
                                if (currentSoldier.damage > 80) {currentSoldier.damage=80;}
                                if (currentSoldier.shootTimer > 80) {currentSoldier.shootTimer=80;}
                                if (currentSoldier.score > 80) {currentSoldier.score=80;}
                                if (currentSoldier.level > 80) {currentSoldier.level=80;}
			}
			// The mission's gold accumulates on the first roster entry's frameCount.
			this.soldiers2[0].frameCount += gold;
			if (allSquadDead()) {
				nextState = 2;
			} else {
				nextState = 6;
				// Mission 10 is the last one. missionNumber stays 10 and state 98 follows instead
				// of another briefing.
				if (this.missionNumber == 10)
				{
                                    missionNumber=10;
					this.nextState = 98;
				} else {
					this.missionNumber = (byte)(this.missionNumber + 1);
					// Advanced together with missionNumber so the next briefing matches the next
					// mission.
					campaignStage += 1;
				}
				difficulty = this.missionNumber;
                                this.menuIndex=0;
                                selectedTotal=0;
                                missionStarted=false;
                                canAssignAll=false;
				// Cleared together with the selection counters so the next mission starts with no
				// squad chosen.
				soldiers.removeAllElements();

			}
                        
		}
	}

	private void drawEndScreen(Graphics g)
	{
		g.drawImage(background, 0, 0, 20);
		g.drawImage(backdrop, 0, centerY2 - (backdrop.getHeight() >> 1), 20);
		drawBigText("THE END", centerX2 - 34, 40, g);
		drawSmallText("IT HAS BEEN A LONG AND", 30, 60, g);
		drawSmallText("HARD STRUGGLE AND NOW", 20, 70, g);
		drawSmallText("THE SEEDS OF LIBERTY AND", 20, 80, g);
		drawSmallText("AND FREEDOM HAS BEEN SOWN.", 20, 90, g);
		drawSmallText("IN 1781, THE FRUITS OF", 20, 100, g);
		drawSmallText("OUR LABOUR WAS CULTIVATED", 20, 110, g);
		drawSmallText("WHEN OUR BROTHERS ENGAGED", 20, 120, g);
		drawSmallText("THE REDCOATS AT THE", 20, 130, g);
		drawSmallText("BATTLE OF YORKTOWN AND", 20, 140, g);
		drawSmallText("DEFEATED THEM IN A", 20, 150, g);
		drawSmallText("DECISIVE BATTLE.", 20, 160, g);
		// Keys 4 and 14 go to state 2, the same state the pause menu's exit uses.
		if ((this.keyPressed[4]) || (this.keyPressed[14]))
		{
			this.keyPressed[4] = false;
			this.keyPressed[14] = false;
			this.nextState = 2;
		}
	}

	/**
	 * Turns a mission number into the count of unlocked fact titles, one more at each even
	 * mission. Missions 0-1 give 1, up to mission 10 giving 6, the length of campaignTitles. Any
	 * other value gives 1, so the result is never 0.
	 */
	private static byte setCampaignCount(int missionId)
	{
		logMessage("mission number:" + missionId); switch (missionId)
                {case 0: case 1:
                        campaignCount = 1;
                        break;
                case 2: case 3:
                        campaignCount = 2;
                        break;
		case 4: case 5:
			campaignCount = 3;
			break;
		case 6: case 7:
			campaignCount = 4;
			break;
                case 8: case 9:
                        campaignCount = 5;
                        break;
                case 10:
                        campaignCount = 6;
                        break;
                default:
                        campaignCount = 1;
                        break;
                }
                return campaignCount;
        }

	private void loadArchive(int archiveId)
	{
            String archiveFile = "/archive" + archiveId + ".txt";
            try
            {
                byte lineCount = 0;
                byte numLines = 0;
                numLines = (byte)readArchive(archiveFile,false);
                // The count from readArchive includes the final read that returned null, so one is
                // taken off; a file holding "A|B|C|" gives a count of 4 and an array of 3.
                lineCount = (byte)(numLines-1);

                archiveLines = new String[lineCount];
                // The file is read a second time to fill the array sized on the first pass. The
                // byte counts keep this to files of at most 126 lines.
                numLines = (byte)readArchive(archiveFile,true);
                for (byte lIdx = 0; lIdx < numLines-1; lIdx++) {
                    logMessage(archiveLines[lIdx]);
                }
            }
            catch (Exception e)
            {
                // A missing resource makes getResourceAsStream return null, so the first read
                // throws. That failure ends up here, and archiveLines keeps whatever it held
                // before the call.
                e.printStackTrace();
            }
	}

	private int readArchive(String archiveFile, boolean populate)
	{
            InputStream in = getClass().getResourceAsStream(archiveFile);
            boolean eof = false;
            byte lineCount = 0;
            String line = null;
            logMessage(archiveFile);
            while(false == eof) {
                    // read until end of line
                    line = readLine(in, (byte)'|');
                    // if populate, add line to archiveLines
                    if(populate && lineCount < archiveLines.length) {
                            archiveLines[(lineCount)] = line;
                    }
                    // check if at eof
                    if(null == line)
                            eof = true;
                    // Counted even for the null read that ends the loop, so the result is one more
                    // than the number of delimited lines.
                    lineCount++;
            }
            try { in.close(); } catch(Exception e2) {}
            return lineCount;
	}

	// reads up to the delimiter; returns null at end of stream
	private static String readLine(InputStream in, byte delim) {
            StringBuffer buffer = null;    
            try {
                buffer = new StringBuffer();
                int b = in.read();
                while(-1 != b) {
                    if(b == delim)
                        return buffer.toString();
                    // Each byte becomes one char, so only single-byte text reads as written.
                    buffer.append((char) b);
                    b = in.read();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Text after the last delimiter is dropped, because end of stream or an IOException
            // yields null instead of the partial line. Every archive line must therefore end with
            // '|'.
            return null;
	}

	private void drawCampaignSelect(Graphics g)
	{
            g.drawImage(background, 0, 0, 20);
            g.drawImage(backdrop, 0, centerY2 - (backdrop.getHeight() >> 1), 20);

            drawSmallText("RETURN", 2, 198, g);

            switch (campaignRound)
            {
                case 0:
                    drawSmallText("SELECT", 142, 198, g);
                    drawSmallText("PATRIOTS", 64, 48, g);
                    drawSmallText("LIVE FREE OR DIE!", 46, 58, g);
                    drawSmallText("HISTORICAL FACTS", 46,68, g);
                    int i = 0;
                    for (i = 0; i < this.campaignCount; i++)
                    {
                        drawSmallText((i + 1) + ":" + campaignTitles[i], 30, 88 +
                                        i * 14, g);
                    }
                    // The cursor sits 4 pixels above its 14-pixel text row.
                    g.drawImage(this.cursorImage, 8, 84 + campaignLevel * 14, 20);


                    if ((keyPressed[8]) || (keyPressed[2]))
                    {
                        keyPressed[8] = false;
                        keyPressed[2] = false;
                        campaignLevel = (byte)(campaignLevel - 1);
                        if (campaignLevel < 0) {
                            // After the loop i equals campaignCount, so moving up from the first
                            // entry wraps to the last.
                            campaignLevel = (byte)(i - 1);
                        }
                    }
                    if (keyPressed[11])
                    {
                        keyPressed[11] = false;
                        campaignLevel = (byte)(campaignLevel + 1);
                        // Wraps past the last entry back to 0. campaignCount must be at least 1
                        // here, because an i of 0 would divide by zero.
                        campaignLevel = (byte)(campaignLevel % i);
                    }

                    if (keyPressed[1])
                    {
                        this.keyPressed[1] = false;
                        nextState = 6;
                    }
                    if ((keyPressed[3]) || (keyPressed[4]) || (keyPressed[14]))
                    {
                        logMessage(campaignTitles[campaignLevel]);
                        this.keyPressed[3] = false;
                        this.keyPressed[4] = false;
                        this.keyPressed[14] = false;
                        this.campaignRound = 1;
                        // Archive files are numbered from 1, so entry 0 opens /archive1.txt.
                        this.loadArchive(campaignLevel + 1);
                        return;
                    }
                    break;

                case 1:
                    byte byte0 = 0;
                    do {
                        if (byte0 >= this.archiveLines.length) {
                            break;
                        }
                        // Lines are drawn 10 pixels apart from y 40 with no scrolling. The 16th
                        // line lands at y 190, just above the key labels at 198.
                        drawSmallText(archiveLines[byte0], 18, 40 + byte0 * 10, g);
                        byte0 = (byte)(byte0 + 1);
                    } while (true);
                    if (keyPressed[1])
                    {
                        this.keyPressed[1] =false;
                        this.campaignRound = 0;
                    }
                }
	}

	private void drawPauseMenu(Graphics g)
	{


            // Any exception while drawing or handling keys ends this frame's menu work silently;
            // the next frame runs it again.
            try
            {

            this.map.draw(g);

            g.setClip(0, 0, 176, 208);

            // Tile to pixel uses 32 pixels per tile plus an 8-pixel offset, so tile 3 gives 104.
            cameraPixelX = (tileX << 5) + 8;
            cameraPixelY = (tileY << 5) + 8;

            for (byte sIdx1 = 0; sIdx1 < this.soldierCount; sIdx1 = (byte)(sIdx1 + 1))
            {
                selectedSoldier = (Soldier)soldiers.elementAt(sIdx1);
                // Only soldiers in state 1 or 8 are drawn. State 8 uses fixed frame 4 instead of
                // animFrame.
                switch (selectedSoldier.state)
                {
                case 1:
                    selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY,
                                    cameraFrame, tileFacing, animFrame);
                    break;
                case 8:
                    selectedSoldier.drawInWorld(g, soldierSprites, tileX, tileY,
                            cameraFrame, tileFacing, 4);
                    break;
                }

            }
            drawAimOverlay(tileX, tileY, tileFacing, g);
			drawBigText("SAVE GAME", centerX2 - 42, 63, g);
                        drawBigText("EXIT TO MAIN", centerX2 - 54, 81, g);
			drawBigText("OPTIONS", centerX2 - 32, 99, g);
			drawBigText("HELP", centerX2 - 19, 117, g);
			drawBigText("BACK TO GAME", centerX2 - 57, 135, g);
			if ((this.keyPressed[8]) || (this.keyPressed[1]))
			{
				this.keyPressed[8] = false;
				this.keyPressed[1] = false;
				menuCursor -= 1;
				if (menuCursor < 0) {
					// menuCursor wraps over the five entries 0-4 in both directions.
					menuCursor = 4;
				}
			}
			g.setColor(0xff0000);
			g.setStrokeStyle(Graphics.SOLID);
			// Entries are 18 pixels apart, and the box starts 3 pixels above its label: 60 for
			// SAVE GAME at 63.
			g.drawRect(centerX2 - 61, menuCursor * 18 + 60, 122, 14);
			// saveStatus 1 and -1 come from the SAVE GAME entry below; 0 shows nothing.
			if (this.saveStatus == 1)
			{
				drawSmallText("GAME HAS BEEN SAVED", centerX2 - 48, 188, g);
			}
			else if (this.saveStatus == -1) {
				drawSmallText("ERROR SAVING GAME", centerX2 - 48, 188, g);
			}
			if ((this.keyPressed[7]) || (this.keyPressed[11]))
			{
				this.keyPressed[7] = false;
				this.keyPressed[11] = false;
                                menuCursor++;
				menuCursor = menuCursor % 5;
                                logMessage("LEVEL:" + difficultyLevel);

			}
			if (this.keyPressed[4] || (this.keyPressed[14]))
			{
				this.keyPressed[4] = false;
				this.keyPressed[14] = false;
				logMessage("Back to start screen" + menuCursor);
				switch (menuCursor)
				{
                                case 0:
                                    if (saveGame())
                                    {
                                        this.saveStatus = 1;
                                    }
                                    else
                                    {
                                        this.saveStatus = -1;
                                    }
                                    break;
				case 1:
					logMessage("Back to start screen");
					this.soldiers.removeAllElements();
					for (byte sIdx1 = 0; sIdx1 < this.soldiers2.length; sIdx1 = (byte)(sIdx1 + 1))
					{
						this.soldiers2[sIdx1].attackTimer = 0;
					}
					this.menuIndex = 0;
					this.selectedTotal = 0;
					this.missionStarted = false;
					this.canAssignAll = false;
					this.nextState = 2;
					System.gc();
					// Leaving to the main screen clears the squad and selection and restarts at
					// mission 1.
					this.missionNumber = 1;
					break;
				case 2:
					this.cheatCode = 52;
					this.nextState = 3;
					break;
				case 3:
					this.cheatCode = 52;
					this.nextState = 4;
					break;
				case 4:
					nextState = 11;
					break;
				}
			}
                } catch (Exception e) {
                }

	}

	private void setupMission(int missionId)
	{
		dangerLevel = 0;
		bombStatus = 0;
		this.buildings.removeAllElements();
		// Ids outside 1-10 load nothing, leaving buildings empty and the squad as it was.
		switch (missionId)
		{
		case 1:
			// Each mission loader gets anchor (20 at start) plus 5 per difficulty level, for
			// example 30 at level 2.
			this.loadMission1(anchor + this.difficultyLevel * 5);
			break;
		case 2:
			this.loadMission2(anchor + this.difficultyLevel * 5);
			break;
		case 3:
			this.loadMission3(anchor + this.difficultyLevel * 5);
			break;
		case 4:
			loadMission4(anchor + this.difficultyLevel * 5);
			break;
		case 5:
			loadMission5(anchor + this.difficultyLevel * 5);
			break;
		case 6:
			loadMission6(anchor + this.difficultyLevel * 5);
			break;
		case 7:
			loadMission7(anchor + this.difficultyLevel * 5);
			break;
		case 8:
			loadMission8(anchor + this.difficultyLevel * 5);
			break;
		case 9:
			loadMission9(anchor + this.difficultyLevel * 5);
			break;
		case 10:
			loadMission10(anchor + this.difficultyLevel * 5);
			break;
		}
		// Read after loading, since the loader fills the soldiers vector. positions needs a row
		// for each soldier.
		this.soldierCount = (byte)this.soldiers.size();
		for (byte sIdx0 = 0; sIdx0 < this.soldierCount; sIdx0 = (byte)(sIdx0 + 1))
		{
			Soldier soldier;
			(soldier = (Soldier)this.soldiers.elementAt(sIdx0)).frameDelays[1] = soldier.frameDelays[0];
			soldier.setPosition(positions[sIdx0][0], positions[sIdx0][1]);
			soldier.frame = 1;

			logMessage("squadsize:" + this.soldierCount + "," + missionId);

			// Sized to the enemy array the loader set, so enemies must be assigned before this
			// loop.
			soldier.visited = new boolean[this.enemies.length];
			for (byte vIdx1 = 0; vIdx1 < soldier.visited.length; vIdx1 = (byte)(vIdx1 + 1))
			{
				soldier.visited[vIdx1] = false;
			}
			// State 1 is the state drawn with animated frames in the world view.
			soldier.state = 1;
		}
		scrollMap();
		activeIndex = 0;
		// The first soldier becomes the active one once the map has scrolled.
		selectCursor(activeIndex);
	}

}
