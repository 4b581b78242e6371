import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: shared state, start-up, image and sound loading, and the
// sound prompt, logo, title menu and intro story screens.
public final class BattleCanvas extends FullCanvas implements Runnable
{
	private Display			display;
	private String			message;
	private Game			game;
	private Soldier			selectedSoldier;
	private Guard			enemy;
	private Guard			cursorB;
	private Soldier			currentSoldier;
	private Item			currentItem;
	private Building		panel;
	private static boolean paused 		= false;
	private static boolean running 		= true;
	private static byte phase  			= 0;
	private static byte maxSteps 		= 8;
	private static boolean soundEnabled2   	= true;
	private static String textTable[][];
	private static byte attackType  		= (byte) 0;
	private static boolean saving 		= false;
	private static byte introPage		= 0;
    private static boolean firstRun  	= true;
    private static boolean globalSoundPause  	= false;
    private static boolean enabled    	= true;
    private static boolean canPlay 		= true;
    private static boolean alertActive 	= false;
    private static byte campaignMode 	= 0;
    private static boolean loaded;
    private static boolean dirty;
    private static byte cursor;
    private byte actionIndex;
    private boolean actionLocked = false;
    
    private static Sound alertSound,alarmSound;
    /**
     * Tune data passed to the Sound constructor in loadSounds.
     */
    private static final byte[] ttsKeys = new byte[] {
        2, 74, 58, 64, 4, 0, 59, 22, 77, -88, 57, 3, 8, 56, -124, -109, 65, -126, 28, 105,
        -88, 32, -30, 18, 73, 4, -56, 77, -124, 24, 113, 38, -104, 92, -123, 88, 65, -122, 16, 97, 4, -48, -125,
        -120, 48, -128, 0
    }; 
     private static final byte[] keyTable = new byte[]
    {
        2, 74, 58, -128, 64, 0, -46, -56, 49, 3, -112, 35, 18, -80, 0
    };
    private static boolean finished = false;
    private static byte gameState = 0;
    private static byte pageIndex = 0;
    private static byte subPage = 0;
    private static String[] pageLines;
    private static byte alertLevel = 0;
    private static String[] signerNames = {"WILLIAM FLOYD", "ABRAHAM CLARK", "JOHN HART"};
    private static byte commanderIndex = 0;
    private static byte defaultStartX = 30;
    private static final String[] archiveTopics = {"1776'S LIVING STANDARD?", "ABOUT THE LOYALISTS", "THE FIRST SUBMARINE?",
            "THE BEST SPYMASTER?", "WHO WAS KING GEORGE?", "THE FRENCH AT YORKTOWN?"};
    private Image logoImage;
    private Image background;
    private Image cursorImage;
    private Image background2;
    private Image arrowsImage;
    private Image headerImage;
    private Image backdrop;
    private Image equipmentImage;
    private Image archivesImage;
    private Image gambleTab;
    private Image recruitTab;
    private Image campaignTab;
    private Image shopTab;
    private Image startTab;
    private Image flagImage;
    private Image denBgImage;
    private Image background3;
    private Image cycleBackground;
    private Image header;
    private Image backgroundImage;
    private Image shopOverlay;
    private Image arrowIcon;
    private Image slotIcon;
    private Image frameImage;
    private Image soldierSprites;
    private Image redcoatSprites;
    private Image faceIcons;
    private Image headerImage2; 
    private Image emblemImage;
    private Image arrows2Image;
    private Image card5Image;
    private Image cardBackImage;
    private Image cardQueenImage;
    private Image gunSmokeImage;
    private Image itemIconsB;
    private Image itemIconsC;
    private Image explosionImage;
    private Image characterBarImage;
    private Image dialogFrame;
    private Image bigFont;
    private Image smallFont;
    private static byte selectedOption = 0;
    private static boolean isPatriot;
    private static boolean hasBomb = false;
    byte anchor = 20;
    static final int X_OFFSET[] = new int[] {
            0, 4, 12, 22, 29, 39, 49, 54, 60, 66,
            73, 81, 86, 92, 96, 102, 110, 116, 123, 131,
            139, 146, 154, 161, 169, 176, 181, 186, 195, 204,
            213, 218, 229, 239, 248, 257, 268, 277, 286, 296,
            307, 313, 319, 329, 337, 349, 360, 370, 379, 389,
            399, 406, 416, 427, 438, 452, 462, 470, 479, 484,
            490, 495, 503};
    static final int Y_OFFSET[] = new int[] {
            0,3,8,15,21,
            28,34,37,41,45,
            52,59,62,67,70,
            75,81,86,92,98,
            104,110,116,122,128,
            134,137,141,146,151,
            156,162,169,175,181,
            186,192,197,202,208,
            214,217,223,229,234,
            241,248,254,260,266,
            272,278,283,289,296,
            303,310,317,322,326,
            331,335,340,346};
    private static int menuCursor,menuIndexCopy,
    campaignStage,
    menuIndex,
    selectedTotal,
    selectedSlot,
    inventoryIndex;
    
    private static byte	itemSlot						= (byte) 0;
    private static byte	bombPointer;
    private static boolean	missionStarted          	= false;
    private static boolean	canAssignAll 				= false;
    private static byte	soldierCount            	= 0;
    private static Vector	soldiers;
    private static byte	faction								= (byte) 1;
    private static byte	aimMode;
    private static int		endTurnDelay; 
    private static int		controlIndex; 
    		byte			targetIndex;
    private static byte	activeSide;
    private static Soldier	soldiers2[];
    private static byte	phase2;
    private static byte	state;
    private static int		cameraX;
    private static int		cameraY;
    private static Guard	enemies[];
    private static boolean	visibility[];
    private static byte	fireMode 		= (byte) 0;
    private static byte	selectedUnitIndex 	= (byte) -1;
    private static boolean	needsRefresh;
    private static String	hitText;
    private static byte	dangerLevel;
    private static byte	index  		= (byte) 0;
    private static byte	animFrame;
    private static byte	animTick;
    private static byte	tgtX;
    private static byte	tgtY;
    private static byte	hitChance;
    private static byte	damageRoll;
    private static byte	actionCost = (byte) 12;
    private static byte	attackThreshold	= (byte) 4;
    private static byte	attackRange = 20;
    private static byte	stunTimer;
    private static final Random random =  new Random();
	private static byte saveStatus = (byte) 0;
    private static byte cheatCode = 1;
    private static byte[][]positions    = new byte[][]{{(byte)0,(byte)0},
            {(byte)0,(byte)0},
            {(byte)0,(byte)0},
            {(byte)0,(byte)0},
            {(byte)0,(byte)0},
            {(byte)0,(byte)0},
            {(byte)0,(byte)0},
            {(byte)0,(byte)0,},};
    private static byte[][]alternatePositions    = new byte[][]{{(byte)0,(byte)0},
            {(byte)0,(byte)0},
            {(byte)0,(byte)0},
            {(byte)0,(byte)0},};           
    private static byte bombingPhase = 0;
    private static int menuOffsetY;
    private static byte lastKey;
    private static int otx;
    private static int oty;
    private static int elapsed;    
    private static long lastTickTime;
    private static long timerStart;
    private static byte menuCursor2;
    private static boolean  soundEnabled       = true;
    private static byte  difficultyLevel      = (byte) 1;
    private static int enemyMoveSpeed = 100;
    private Vector buildings;
    private static Vector explodingBuildings;
    private static int startHour;
    private static int buyScroll;
    private static int buyOffset;
    private static byte ammoCount = 4;
    private static byte attempts = 0;
    private static byte deadSoldiers = 0;
    private static byte buildingsDestroyed = 0;
    private static Item[] items;
    private static Vector inventory;
    private static Vector  bonusItems;
    private static byte enemyIndex = 0;
    private static byte houseIndex;
    private static boolean canAfford = true;
    private static boolean kegPlanted = false;
    private static int centerX;
    private static int centerY;
    private static int centerX2=88;
    private static int centerY2=104;
    private static byte missionNumber = 1;
    private static byte difficulty = 1;
    private static int mapWidth;
    private static int mapHeight;
    private static int nextState = 0;
    boolean 		keyPressed[] = new boolean[15];
    private static final String firstNames[] = new String[]{
        "JONATHAN", "RYAN", "BENJAMIN", "WILLIAM",
           "NICHOLAS", "ETHAN", "THOMAS", "PAUL"
    };
    private static final String lastNames[] = new String[]{
        "DAWES", "ADAMS", "SHERMAN", "DEAN",
           "STARKS", "LIVINGSTON", "ELLEN", "FRANKLIN"
    };
    private static int tileX;
    private static int tileY;
    private static int cameraFrame;
    private static int tileFacing;
    private static int cameraPixelX;
    private static int cameraPixelY;
    private static int gold  = 0;
    private static int betAmount = 0;
    private static byte cardPhase = 0;
    private static byte player_hand = 0;
    private static byte resultP = 0;
	Thread gameThread 					= new Thread(this);
	private TileMap map 				= new TileMap(176,208);
	private long frameTime;

    static {
        String[] menuLabels = {"TRADE", "ATTRIBUTES", "CLOSE MENU", "MINIMAP"};
    }

    /**
     * game and display are assigned before the thread starts because run() calls
     * display.callSerially on its first pass.
     */
    public BattleCanvas(Display display, Game game)
    {
        this.game = game;
        this.display = display;
        gameThread.start(); 
        // Only the field is dropped; the started thread keeps running.
        gameThread = null; 
     }
 //load image function
    private static Image loadImage(Image img, String name) {
        try {
            img = Image.createImage(name);
        }
        catch (IOException e) {
            System.out.println("can't load file:" + name);
        }
        return img;
    }
    private final void loadMainImages() {
        map.loadTiles();
        buildings = new Vector();
        explodingBuildings = new Vector();
        cursorImage = loadImage(cursorImage, "/flag_usa.png");
        arrowsImage = loadImage(arrowsImage, "/arrows.png");
        arrows2Image = loadImage(arrows2Image, "/arrows2.png");
        background = loadImage(background, "/splashScreen.png");
        background2 = loadImage(background2, "/town_bg.png");
        gambleTab = loadImage(gambleTab, "/town_den.png");
        recruitTab = loadImage(recruitTab, "/town_shack.png");
        campaignTab = loadImage(campaignTab, "/town_mission.png");
        shopTab = loadImage(shopTab, "/town_store.png");
        archivesImage = loadImage(archivesImage, "/town_archives.png");
        startTab = loadImage(startTab, "/town_go.png");
        headerImage = loadImage(headerImage, "/mission_map.png");    
        backdrop = loadImage(backdrop, "/brief_scroll.png");
        soldierSprites = loadImage(soldierSprites, "/patriots_sprites.png");
        redcoatSprites = loadImage(redcoatSprites, "/redCoats_sprites.png");
        faceIcons = loadImage(faceIcons, "/face_icons.png");
        flagImage = loadImage(flagImage, "/flag_usa.png");
    }
    private final void loadShopImages() {
        shopOverlay = loadImage(shopOverlay, "/bg_store_header.png");
        arrowIcon = loadImage(arrowIcon, "/bg_store_tablelong.png");
        slotIcon = loadImage(slotIcon, "/bg_store_tableshort.png");
        frameImage = loadImage(frameImage, "/bg_trade_header.png");
        background3 = loadImage(background3, "/bg_shack.png");
        cycleBackground = loadImage(cycleBackground, "/bg_shack_equipment.png");
        denBgImage = loadImage(denBgImage, "/bg_den.png");  
        header = loadImage(header, "/town_banner.png");     
        card5Image = loadImage(card5Image, "/card5.png");
        cardBackImage = loadImage(cardBackImage, "/cardback.png");
        cardQueenImage = loadImage(cardQueenImage, "/cardQ.png");
        equipmentImage = loadImage(equipmentImage, "/equipment_tiles.png");
        itemIconsB = loadImage(itemIconsB, "/items_tiles.png");
        itemIconsC = loadImage(itemIconsC, "/weapons_tiles.png");
        explosionImage = loadImage(explosionImage, "/Dynamite-Explosion.png");
        characterBarImage = loadImage(characterBarImage, "/game_ui_characterbar.png");
        dialogFrame = loadImage(dialogFrame, "/command-menu.png");
        headerImage2 = loadImage(headerImage2, "/potraitbanner_left.png");
        emblemImage = loadImage(emblemImage, "/potraitbanner_right.png");
        gunSmokeImage = loadImage(gunSmokeImage, "/gunSmoke.png");
        loadSounds();
        // Seven hint messages, each split over two lines so it fits the screen width.
        textTable = new String[7][2];

        textTable[0][0] = "PRESS 1 TO CYCLE YOUR"; 
        textTable[0][1] = "PATRIOTS"; 

        textTable[1][0] = "PRESS 3 TO CYCLE YOUR"; 
        textTable[1][1] = "WEAPONS"; 

        textTable[2][0] = "PRESS LEFT TO MOVE YOUR "; 
        textTable[2][1] = "PATRIOT LEFT"; 

        textTable[3][0] = "REDCOAT SPOTTED!! PRESS"; 
        textTable[3][1] = "# TO AIM AT THE REDCOAT"; 

        textTable[4][0] = "PRESS FIRE OR 5 TO ATTACK"; 
        textTable[4][1] = "THE REDCOAT. CHARGE!!!"; 

        textTable[5][0] = "PRESS LEFT SOFTKEY TO"; 
        textTable[5][1] = "ACTIVATE COMMAND MENU"; 

        textTable[6][0] = "PRESS * TO READ YOUR"; 
        textTable[6][1] = "MISSION OBJECTIVES"; 
    }
    /**
     * Type 1 selects the library's tone format for both byte sequences.
     */
    private static void loadSounds() {        
        alertSound = new Sound(ttsKeys, 1);
        alarmSound = new Sound(keyTable, 1);
    }
    //main game loop
    public final void run() {
        try {
            System.currentTimeMillis();
            map.updateTimer();
            repaint();
            display.callSerially(this);
            // The paint dispatch below clears running at its start and sets it again at its end.
            // While it is seen as false here, phase counts these passes, and when the count
            // reaches 32 running is forced back to true so painting is not blocked for good.
            if (!running) {
                phase++;
                switch (phase) {
                    case 32:
                        logMessage("hey");
                        running = true;
                        break;
                }
            }
            // Pads the pass to a 10 ms slot: a frameTime of 4 waits 6 ms, and 10 or more sleeps a
            // flat 10 ms.
            if (frameTime < 10L)
		synchronized (this)
		{
                    this.wait(10L - frameTime);
		}
            else
                Thread.sleep(10L);
        }
        catch (Exception dati) {
            System.out.println("App exception: " + dati);
            dati.printStackTrace();
        }
    }
    
  //displays the various game screens according to nextState
    protected final void paint(Graphics g) {
        if(running){
              running = false;
        switch (nextState) {
            // Screen 0 only loads fonts and moves on to the sound prompt, which needs them to draw
            // its text.
            case 0:
                loadFontImages();
                break;
            case 1://draws logo
                drawLogoSplash(g);
                break;
            case 2:// draw the main menu
                drawTitleMenu(g);
                break;
            case 3:
                drawOptions(g);
                break;
            case 4:
                drawInstructions(g);
                break;
            case 5:
                drawCredits(g);
                break;
            case 6:
                paintMenu(g);
                break;
            case 7:
                paintShop(g);
                break;
            case 8:
                drawSquadSelect(g);
                break;
            case 9:
                drawCampaignMap(g);
                break;
            case 10:
                drawQueenGame(g);
                break;
            case 11:
                paintFrame(g);
                break;
            case 12:
                drawCampaignBriefing2(g);
                break;
            case 13:
                drawItemSelect(g);
                break;
            case 14:
                drawSoldierStats(g);
                break;
            case 15:
                drawCampaignSelect(g);
                break;
            case 25:
                paintMap(g);
                break;
            case 26:
                drawCharacterMenu(g);
                break;
            case 27:
                drawCampaignBriefing(g);
                break;                  
            case 29:
                drawActorItems(g);
                break;
            case 30:
                paintActionMenu(g);
                break;
            case 32://draws story
                drawIntroStory(g);
                break;
            case 33:
                drawDebrief(g);
                break;
            case 34:
                paintHouseScreen(g);
                break;
            case 35:
                paintTradeScreen(g);
                break;
            case 36:
                paintSoldierScreen(g);
                break;
            case 41:
                drawEnemyTurn(g);
                break;
            case 42:
                drawKillResult(g);
                break;
           case 48:
                paintTurn(g);
                break;
            case 50:
                drawSquadInfo(g);
                break;   
            case 52:
                drawPauseMenu(g);
                break;
            case 56:
                drawEnemyAttack(g);
                break;
            case 57:
                drawEnemyMove(g);
                break;
           case 58:
                drawEnemyAdvance(g);
                break;
           case 59:
                drawEnemyReposition(g);
                break;
            case 62:
                drawQueenCards(g);
                break;
           case 98:
                drawEndScreen(g);
                break;
           case 99:
                drawSoundPrompt(g);
                break;
            default: break;
        }
        }
        running = true;
    }
   
   
    //initialises soldier details
    private static void initSoldiers() {
        System.out.println(soldiers2.length);
        // firstNames and lastNames have 8 entries each and are indexed by slot, so soldiers2 must
        // not hold more than 8 soldiers.
        for (byte idx = 0; idx < soldiers2.length; idx++) {
            soldiers2[idx].homeX = 32;
            soldiers2[idx].state = 1;
            soldiers2[idx].pattern[0] = 20;
            soldiers2[idx].pattern[1] = 13;
            soldiers2[idx].pattern[2] = 21;
            soldiers2[idx].barWidth = 25;
            // frameCount takes maxSteps as it is when a new game starts, so a campaign-mode toggle
            // on the title menu changes it for every soldier.
            soldiers2[idx].frameCount = maxSteps;
            soldiers2[idx].alerted = false;
            soldiers2[idx].name = firstNames[idx];
            soldiers2[idx].type = lastNames[idx];
            soldiers2[idx].startX = defaultStartX;
            // Soldiers start in one column at defaultStartX, with one row per slot index.
            soldiers2[idx].startY = idx;
            soldiers2[idx].shootTimer = (byte) randomInt(10, 40);
            soldiers2[idx].damage = (byte) randomInt(20, 40);
            soldiers2[idx].speed = (byte) randomInt(40, 60);
            soldiers2[idx].level = (byte) randomInt(30, 50);
            soldiers2[idx].pauseTimer = (byte) randomInt(10, 30);
            soldiers2[idx].score = (byte) randomInt(5, 15);
            soldiers2[idx].reloadTimer = soldiers2[idx].shootTimer;
            soldiers2[idx].fireRate = soldiers2[idx].damage;
            soldiers2[idx].stunTimer = soldiers2[idx].speed;
            soldiers2[idx].maxHealth = soldiers2[idx].level;
            soldiers2[idx].cooldown = soldiers2[idx].pauseTimer;
            soldiers2[idx].range = soldiers2[idx].score;
            soldiers2[idx].lastTile = 0;
        }
    }
    
    private void loadFontImages(){
        bigFont = loadImage(bigFont, "/largeFonts.png");
        smallFont = loadImage(smallFont, "/smallFonts.png");
        backgroundImage = loadImage(backgroundImage, "/bg_store_only.png");
        nextState = 99;
    }
    private void drawSoundPrompt(Graphics g) {
        // Anchor 20 is Graphics.TOP | LEFT (16 + 4), so x and y give the image's top-left corner.
        g.drawImage(backgroundImage, 0, 0, 20);
        drawBigText("DO YOU WANT TO" ,20  ,48 ,g);
        drawBigText("TURN ON SOUND?" ,21  ,60 ,g);  
        drawSmallText("YES" ,2, 198 ,g);
        drawSmallText("NO" ,158  ,198 ,g);
        //if yes is pressed
        if (keyPressed[1]) {
            soundEnabled = true;
            nextState = 1;
            keyPressed[1] = false;
            lastTickTime = nowMillis();
            startGame(g);
        }
        //if no is pressed
        if (keyPressed[3]) {
            soundEnabled = false;
            nextState = 1;
            keyPressed[3] = false;      
            lastTickTime = nowMillis();
            startGame(g);
        }
    }
    private void startGame(Graphics g) {   
        loadMainImages();
        // Eight placeholder soldiers are created here so the title menu and initSoldiers can index
        // soldiers2 before any game starts.
        soldiers2 = new Soldier[8];
        for (byte idx = 0; idx < soldiers2.length; idx++) {
            soldiers2[idx] = new Soldier("", "", 32, 32, 32, 32, 32);
        }
        logMessage(soldiers2.length + " soldiers initialised with dummy values");
        soldiers = new Vector();
        // Clears the full 176x208 screen to white before the logo appears.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 208);
        try {
            logoImage = Image.createImage("/Gmedia-Logo.png");
        } catch (IOException e) {
            System.out.println("can't load file: Northwind-Logo.png");
        }
        centerX2 = 88;
        centerY2 = 104;
    }
    private void drawLogoSplash(Graphics g){
        try {      
            // Centres the logo on (88, 104), the middle of the 176x208 screen. For example, a
            // 60-pixel-wide logo is drawn from x = 58.
            g.drawImage(logoImage, centerX2 - (logoImage.getWidth() >> 1),
                    centerY2 - (logoImage.getHeight() >> 1), 20);
            
            // After 7 seconds the splash moves on by itself. The key branch below gives the same
            // result sooner.
            if((nowMillis() - lastTickTime) > 7000L){
                nextState = 2;
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 176, 208);
                // The logo is released and a collection is requested before the shop and menu
                // images load, so the two image sets are not held together.
                logoImage = null;
                System.gc();
                //now that the logo has been shown start the main menu
                loadShopImages();
                if(soundEnabled){
                    playTone(alertSound);
                }
            }
            //if softkey pressed or 5 pressed show main menu
            if (keyPressed[4] || keyPressed[14]) {
                keyPressed[4] = false; 
                keyPressed[14] = false; 
                nextState = 2;
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 176, 208);
                logoImage = null;
                System.gc();
                //now that the logo has been shown start the main menu
                loadShopImages();
                if(soundEnabled){
                    playTone(alertSound);
                }
            }
        }
        catch (Exception e) {
        }
    }
    private void drawTitleMenu(Graphics g) {
        g.drawImage(background, 0, 0, 20);
            drawBigText("NEW GAME" ,85  ,77 ,g);
            drawBigText("LOAD GAME" ,85 ,91 ,g);
            drawBigText("OPTIONS" ,85 ,105 ,g);
            drawBigText("HELP" ,85 ,119 ,g);
            drawBigText("CREDITS" ,85 ,133 ,g);
            drawBigText("QUIT" ,85 ,147 ,g);
        // The shifts add up to 14 * menuCursor, which matches the 14-pixel spacing of the labels.
        // For example, cursor 2 is drawn at y = 102, beside OPTIONS at 105.
        g.drawImage(cursorImage, 62, (menuCursor << 3) + (menuCursor << 2) + (menuCursor << 1) + 74, 20);
        // Keeps the cursor in 0..5, one position per menu entry.
        menuCursor %= 6;
        drawSmallText("(C) NORTHWIND 2005" ,49 ,192 ,g);
        drawSmallText("WWW.NORTHWIND.EXAMPLE" ,54 ,200 ,g); 

        // Key 3 switches campaignMode between 0 and 1 and sets the group of values for that mode.
        // Switching back to 0 does not restore maxSteps.
        if (keyPressed[3]) {
            keyPressed[3] = false; 
            campaignMode++;
            campaignMode %= 2;//flips between 0 and 1
            if(campaignMode == 1){
                anchor = 1;
                difficultyLevel = 0;
                missionNumber = 10;
                difficulty = 10;
                for (byte idx = 0; idx < soldiers2.length; idx++) {
                    soldiers2[idx].chaseSpeed =0;
                }
                maxSteps = 100;
                firstRun = false;
            }
            else{
                anchor = 20;
                difficultyLevel = 1;
                missionNumber = 0;
                difficulty = 0;
                for (byte idx = 0; idx < soldiers2.length; idx++) {
                    soldiers2[idx].chaseSpeed =3;
                }
                firstRun = true;
            }
             // Shows the new values in the top-left corner for this frame only.
             drawBigText(":" + anchor, 0, 0, g);
            logMessage(
                ":" + anchor
                + ",missionNumber:" + missionNumber
            );
             drawBigText("M:" + missionNumber, 0, 10, g);
        }
        //If player presses Fire or soft key
        if (keyPressed[4] || keyPressed[14]) {
            // The menu tune is stopped before any choice so it does not carry into the next
            // screen.
            if(soundEnabled){
            try {
                stopTone(alertSound);//stop the play sound
            }
            catch (Exception e) {
                logMessage("Error stopping mission briefing sound for player sIntro:" + e);
            }
            
            }
            switch (menuCursor) {
                // Soldiers are re-rolled and data reset before the intro. The difficulty set by
                // the mode switch is kept only when campaignMode was 1, and campaignMode is then
                // reset to 0 in either case.
                case 0:
                    initSoldiers();
                    initData();//reinitialise
                    gameState = 0;
                    attackType = (byte)0;
                    ammoCount = 4;
                    if(campaignMode != 1){
                        difficulty = 1;
                    }
                    campaignMode = 0;
                    alertLevel = 0;
                    commanderIndex = 0;
                    globalSoundPause = false;
                    canAssignAll = false;
                    missionStarted = false;
                    enabled = true;
                    canPlay = true;
                    // Clears the squad list so soldiers from a previous game are not carried over.
                    soldiers.removeAllElements();
                     for (byte idx = 0; idx < soldiers2.length; idx++) {
                     soldiers2[idx].attackTimer = (byte)0;
                    }
                    nextState = 32; 
                    break;
                 case 1:
                    initData();//reinitialise
                    // Moves on only when loadGame reports success; otherwise the title menu stays
                    // up.
                    if(loadGame(g)){
                        nextState = 11;
                    }
                    break;
                case 2:
                    cheatCode = 2;
                    nextState = 3;
                    break;  
                case 3:
                    cheatCode = 2;
                    nextState = 4;
                    break;
                case 4:
                    nextState = 5;
                    break;
                 case 5:
                    // Quit hands control back to the MIDlet with destroyApp(false).
                    game.destroyApp(false);
                    break;
                default:
                    break;
            }
            // Both select keys are cleared and the cursor returns to the top, so coming back to
            // this menu starts on NEW GAME.
            keyPressed[4] = false;     
            keyPressed[14] = false;
             menuCursor = 0;
        }
        //moves the menu cursor down
        if (keyPressed[11]) {
            menuCursor++;
            menuIndexCopy++;
            keyPressed[11] = false;
            switch (menuCursor ) {
                case 6:
                    menuCursor = 0;
                    menuIndexCopy = 0;
                    break;
            }   
        }
        
       //moves the menu cursor up
        if (keyPressed[8]) {
            menuCursor --;
            menuIndexCopy--;
            keyPressed[8] = false;
            switch (menuCursor ) {
                case -1:
                    menuCursor = 5;
                    menuIndexCopy = 5;
                    break;
               
            }   
        }
        
    }

    //draws the intro story pages
    private void drawIntroStory(Graphics g) {
        if(soundEnabled){
            playTone(alertSound);
        }
        g.drawImage(background2, 0, 0, 20);
        g.drawImage(arrowIcon, 7, 0, 20);
        drawBigText( "PATRIOTS 1776",36  ,12 ,g);
        // Story text is drawn at fixed positions inside the scroll image placed at y = 28.
        g.drawImage(backdrop, 0, 28, 20);
        switch (introPage) {
            case 0:
                drawSmallText("THE YEAR IS 1776.AFTER",20 ,56 ,g);
                drawSmallText("RATIFYING THE DECLARATION",20 ,66 ,g);
                drawSmallText("OF INDEPENDENCE, A SUDDEN",20 ,76 ,g);
                drawSmallText("RISE IN PATRIOTISM AMONG THE",20 ,86 ,g);
                drawSmallText("PEOPLE FUELED THEIR DESIRE",20 ,96 ,g);  
                drawSmallText("FOR INDEPENDENCE.",20 ,106 ,g);  
                drawSmallText("HENCEFORTH MARKED THE",20 ,126 ,g);  
                drawSmallText("CLIMAX OF THE AMERICAN",20 ,136 ,g);  
                drawSmallText("REVOLUTIONARY WAR...",20 ,146 ,g);   
                break;
            case 1:
                drawSmallText("IN A SMALL DISTANT TOWN,",20 ,56 ,g);
                drawSmallText("A GROUP OF 8 MEN WITH A",20 ,66 ,g);
                drawSmallText("STRONG SENSE OF PATRIOTISM",20 ,76 ,g);
                drawSmallText("JOINED THE SECRET SOCIETY",20 ,86 ,g);
                drawSmallText("KNOWN AS 'THE SONS OF",20 ,96 ,g);   
                drawSmallText("LIBERTY' TO START THEIR",20 ,106 ,g);    
                drawSmallText("STRUGGLE ON A ROAD THAT WILL",20 ,116 ,g);   
                drawSmallText("LEAD THEM TO SAVOR THE",20 ,126 ,g); 
                drawSmallText("SWEET AIR OF FREEDOM.",20 ,136 ,g); 
                drawSmallText("LET THE BATTLE BEGIN!!",20 ,156 ,g); 
                break;  
        }
        // Page counter shown as 1/2 or 2/2.
        drawSmallText((introPage + 1) + "/2" ,20   ,170 ,g);
        drawSmallText("<<PREVIOUS" ,2  ,200 ,g);
        drawSmallText("NEXT>>" ,(140)  ,200 ,g);
        drawSmallText("5-SKIP" ,(centerX2 - 12) ,200 ,g);   
         //next page
        if (keyPressed[10] || keyPressed[3] || keyPressed[11]) {
            introPage++;
            keyPressed[10] = false;
            keyPressed[3] = false;
            keyPressed[11] = false;
            switch (introPage) {
                case 2:
                    introPage = 0;
                    break;
            }
        }
        //previous page
        if (keyPressed[9] || keyPressed[1] || keyPressed[8]) {
            // introPage is a byte, so stepping back from 0 gives -1, which wraps to the last page,
            // index 1.
            introPage--;
            keyPressed[9] = false;
            keyPressed[1] = false;
            keyPressed[8] = false;
            if(introPage < 0){
                introPage = (byte)1;
            }
            logMessage("introPage:" + introPage);
        }
        //if 5 is pressed ..skip
        if (keyPressed[4] || keyPressed[14]) {
            keyPressed[4] = false; 
            keyPressed[14] = false; 
            
            
            // The story tune is stopped before leaving. introPage is reset so the next visit opens
            // on the first page.
            if(soundEnabled){
            try {
                stopTone(alertSound);
            }
            catch (Exception e) {
                logMessage("Error stopping mission briefing sound for player sIntro:" + e);
            }
            
            }
            introPage = 0;
            nextState = 6;
        }
   }
}
