import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Main game canvas: shared state, start-up, image and sound loading, and the
// sound prompt, logo, title menu and intro story screens.
/*
 * This is a full-screen canvas. Settings, cursors and the page index are static, so every instance
 * shares them.
 *
 * A full-screen canvas whose game state is mostly static fields. keyPressed holds one flag per key
 * index. Handlers clear a flag after acting on it, and indices 4 and 14 both act as confirm.
 *
 * Draws every screen of the game, from briefings and menus to the battle map. Each screen method
 * reads its own keys from keyPressed and picks the next screen by setting nextState.
 *
 * The static fields (soldiers, soldierCount, enemies, positions, alternatePositions, attackRange,
 * mapWidth, mapHeight, emptySlot) are shared by every BattleCanvas. A new canvas therefore sees the
 * last mission's values until a loader runs again. buildings and map belong to each instance.
 *
 * Battle screen: draws the map, the squad and the redcoats, and handles the squad's input.
 *
 * Renders the tactical battle grid, handles soldier/enemy animation,
 * bombing state transitions, and soft-key/menu interactions.
 *
 * Battle screen for a 176x208 full canvas with 32-pixel tiles. Most state is static, so every
 * instance shares it.
 *
 * Full-screen battle canvas. Each draw method both paints a frame and advances the flow by writing
 * a state code to nextState, so drawing and input handling must stay in the same call.
 *
 * Full-screen 176x208 canvas. Each screen's paint method draws first and then reads and clears its
 * key flags, so a key press shows up on the next repaint.
 */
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
	// set while the empty slot after the last inventory entry is selected
	private static boolean emptySlot 		= false;
	private static boolean running 		= true;
	private static byte phase  			= 0;
	private static byte maxSteps 		= 8;
	private static boolean soundEnabled2   	= true;
	private static String textTable[][];
	//0=musket,1=melee
	private static byte attackType  		= (byte) 0;
	private static boolean saving 		= false;
	private static byte introPage		= 0;
    private static boolean firstRun  	= true;
    private static boolean globalSoundPause  	= false;
    private static boolean enabled    	= true;
    /**
     * Stays true while the help overlay is up. The first fire or continue press clears it, and
     * every other input below is gated on !canPlay.
     */
    private static boolean canPlay 		= true;
    private static boolean alertActive 	= false;
    private static byte campaignMode 	= 0;
    private static boolean loaded;
    private static boolean dirty;
    private static byte cursor;
    // current menu cursor position
    private byte actionIndex;
    private boolean actionLocked = false;
    
    private static Sound alertSound,alarmSound;
    /**
     * Tune data passed to the Sound constructor in loadSounds.
     */
    private static final byte[] alertTune = new byte[] {
        2, 74, 58, 64, 4, 0, 59, 22, 77, -88, 57, 3, 8, 56, -124, -109, 65, -126, 28, 105,
        -88, 32, -30, 18, 73, 4, -56, 77, -124, 24, 113, 38, -104, 92, -123, 88, 65, -122, 16, 97, 4, -48, -125,
        -120, 48, -128, 0
    }; 
     private static final byte[] alarmTune = new byte[]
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
    private static byte defaultMaxHitPoints = 30;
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
    /** Explosion animation strip, one 32 px frame per animation tick. */
    private Image explosionImage;
    private Image characterBarImage;
    // menu / message box frame
    private Image dialogFrame;
    private Image bigFont;
    private Image smallFont;
    private static byte selectedOption = 0;
    private static boolean isPatriot;
    // player has a bomb item to place
    private static boolean hasBomb = false;
    /**
     * Base value passed to the mission loaders, raised by 5 per difficulty level.
     */
    byte enemyBaseHitPoints = 20;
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
    /**
     * The roster cursor on the squad screen, 0 to 7.
     */
    /**
     * The cursor into inventory. It must be below its size whenever emptySlot is false and the list is
     * not empty.
     */
    private static int menuCursor,menuIndexCopy,
    campaignStage,
    menuIndex,
    selectedTotal,
    selectedSlot,
    inventoryIndex;
    
    /**
     * The equipment slot under the arrow, 0 to 2.
     */
    private static byte	itemSlot						= (byte) 0;
    private static byte	bombPointer;
    private static boolean	missionStarted          	= false;
    private static boolean	canAssignAll 				= false;
    /**
     * This is kept apart from soldiers.size(), so it has to be updated together with the vector.
     * selectCursor trusts it as the number of valid elements.
     */
    /**
     * Must equal soldiers.size(). The cycle loop wraps with this count but runs soldiers.size()
     * steps.
     */
    private static byte	soldierCount            	= 0;
    /**
     * The picked soldiers, in the order they were picked.
     */
    private static Vector	soldiers;
    private static byte	faction								= (byte) 1;
    private static byte	aimMode;
    private static int		endTurnDelay; 
    private static int		controlIndex; 
    		byte			targetIndex;
    private static byte	activeSide;
    /**
     * The full roster shown on the squad screen. Slots 0 to 7 index it directly.
     */
    private static Soldier	soldiers2[];
    private static byte	phase2;
    private static byte	state;
    private static int		cameraX;
    private static int		cameraY;
    /**
     * Indexed in step with each Soldier's inSight array, so inSight[i] refers to enemies[i].
     */
    private static Guard	enemies[];
    private static boolean	visibility[];
    private static byte	fireMode 		= (byte) 0;
    private static byte	selectedUnitIndex 	= (byte) -1;
    private static boolean	needsRefresh;
    // floating "-N" damage text shown during bombing
    private static String	hitText;
    private static byte	dangerLevel;
    private static byte	index  		= (byte) 0;
    private static byte	animFrame;
    // generic animation tick counter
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
    // 1 while bomb damage is still to be applied
    private static byte bombingPhase = 0;
    private static int menuOffsetY;
    private static byte lastKey;
    private static int otx;
    private static int oty;
    private static int elapsed;    
    // timestamp (ms) of last logical tick
    private static long lastTickTime;
    private static long timerStart;
    private static byte menuCursor2;
    private static boolean  soundEnabled       = true;
    private static byte  difficultyLevel      = (byte) 1;
    private static int enemyMoveSpeed = 100;
    // all buildings on current map
    private Vector buildings;
    // buildings currently counting down to explosion
    private static Vector explodingBuildings;
    private static int startHour;
    private static int buyScroll;
    private static int buyOffset;
    /**
     * The number of soldiers the squad must have. It is recounted when a soldier is picked.
     */
    private static byte squadSize = 4;
    private static byte attempts = 0;
    private static byte deadSoldiers = 0;
    private static byte buildingsDestroyed = 0;
    private static Item[] items;
    private static Vector inventory;
    private static Vector  bonusItems;
    private static byte enemyIndex = 0;
    // 1-based index of the current building
    private static byte houseIndex;
    // false if the soldier lacks the AP for the chosen action
    private static boolean canAfford = true;
    // true after a keg has been planted this turn
    private static boolean kegPlanted = false;
    private static int centerX;
    private static int centerY;
    // horizontal center
    private static int centerX2=88;
    private static int centerY2=104;
    private static byte missionNumber = 1;
    private static byte difficulty = 1;
    private static int mapWidth;
    private static int mapHeight;
    // state to transition to
    private static int nextState = 0;
    /**
     * There is one flag per key index, 0 to 14; each screen here clears a flag once it has acted
     * on it.
     */
    /**
     * Key flags are cleared as soon as a screen handles them, so each press acts once.
     */
    /**
     * Key flags are set elsewhere and cleared by the handler that acts on them, so each press acts
     * once.
     */
    /**
     * One flag per key slot. Screens clear a flag as they act on it, so a single press is handled
     * once.
     */
    /**
     * Indices used here are: 0 cycle soldier, 1 command or cancel, 2 cycle item, 3 end turn, 4 and
     * 14 fire or continue, 8 tileY-1, 9 tileX-1, 10 tileX+1, 11 tileY+1, 12 sighting, 13 save.
     */
    /**
     * Handlers clear a flag after acting on it, so each press is consumed exactly once.
     */
    /**
     * One latched flag per key slot. Each consumer clears the flag it reads, so a single press is
     * acted on once and does not carry into the next state.
     */
    /** Pressed state per input slot, set by keyPressed and cleared by keyReleased. */
    /**
     * Key flags are indexed 0..14 and set true until a screen consumes them.
     */
    // key state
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
	/**
	 * The map is sized to the 176 x 208 screen that the paint methods fill.
	 */
	/**
	 * Map view sized to the full 176x208 screen used throughout.
	 */
	/**
	 * Sized to the full 176x208 screen that every clip in this file resets to.
	 */
	/**
	 * Sized to the 176x208 screen that every clip and fill here uses.
	 */
	/**
	 * The map is sized to the 176x208 screen, the same area every draw method clears.
	 */
	/**
	 * Sized to the 176x208 area that every paint method fills.
	 */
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
        alertSound = new Sound(alertTune, 1);
        alarmSound = new Sound(alarmTune, 1);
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
                drawBattle(g);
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
            soldiers2[idx].hitPoints = 32;
            soldiers2[idx].state = 1;
            soldiers2[idx].pattern[0] = 20;
            soldiers2[idx].pattern[1] = 13;
            soldiers2[idx].pattern[2] = 21;
            soldiers2[idx].actionPoints = 25;
            // gold takes maxSteps as it is when a new game starts, so a campaign-mode toggle
            // on the title menu changes it for every soldier.
            soldiers2[idx].gold = maxSteps;
            soldiers2[idx].inStealth = false;
            soldiers2[idx].name = firstNames[idx];
            soldiers2[idx].lastName = lastNames[idx];
            soldiers2[idx].maxHitPoints = defaultMaxHitPoints;
            // Each slot index has its own face.
            soldiers2[idx].faceIndex = idx;
            soldiers2[idx].baseDefence = (byte) randomInt(10, 40);
            soldiers2[idx].baseLuck = (byte) randomInt(20, 40);
            soldiers2[idx].baseAccuracy = (byte) randomInt(40, 60);
            soldiers2[idx].baseStealth = (byte) randomInt(30, 50);
            soldiers2[idx].pauseTimer = (byte) randomInt(10, 30);
            soldiers2[idx].baseDamage = (byte) randomInt(5, 15);
            soldiers2[idx].defence = soldiers2[idx].baseDefence;
            soldiers2[idx].luck = soldiers2[idx].baseLuck;
            soldiers2[idx].accuracy = soldiers2[idx].baseAccuracy;
            soldiers2[idx].stealth = soldiers2[idx].baseStealth;
            soldiers2[idx].cooldown = soldiers2[idx].pauseTimer;
            soldiers2[idx].damage = soldiers2[idx].baseDamage;
            soldiers2[idx].activeSlot = 0;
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
        if (keyPressed[3]) {
            keyPressed[3] = false; 
            campaignMode++;
            campaignMode %= 2;//flips between 0 and 1
            if(campaignMode == 1){
                enemyBaseHitPoints = 1;
                difficultyLevel = 0;
                missionNumber = 10;
                difficulty = 10;
                for (byte idx = 0; idx < soldiers2.length; idx++) {
                    soldiers2[idx].moveCost =0;
                }
                maxSteps = 100;
                firstRun = false;
            }
            else{
                enemyBaseHitPoints = 20;
                difficultyLevel = 1;
                missionNumber = 0;
                difficulty = 0;
                maxSteps = 8;
                for (byte idx = 0; idx < soldiers2.length; idx++) {
                    soldiers2[idx].moveCost =3;
                }
                firstRun = true;
            }
             // Shows the new values in the top-left corner for this frame only.
             drawBigText(":" + enemyBaseHitPoints, 0, 0, g);
            logMessage(
                ":" + enemyBaseHitPoints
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
                    squadSize = 4;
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
                     soldiers2[idx].picked = (byte)0;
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


	private static byte actionPhase;

	//options menu
	private void drawOptions(Graphics g)
	{
		// This draws the options screen and handles its keys in the same pass. keyPressed[9] and
		// [10] change the highlighted row's value in opposite directions, while [8]/[1] and
		// [7]/[11] move the highlight.
		g.setStrokeStyle(g.SOLID);

		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);

		// The markers line up with the value rows: 72 + 32 * cursor gives 72, 104, 136 and 168 for
		// cursor 0 to 3.
		drawBigText("---", (centerX2 - 62), 72 + (32 * menuCursor2), g);
		drawBigText("+++", (126), 72 + (32 * menuCursor2), g);

		switch(difficultyLevel)
		{
			case 0: drawSmallText("EASY",  centerX2 - 10, 72, g);
					break;
			case 1:	drawSmallText("MEDIUM",  centerX2 - 15, 72, g);
					break;
			case 2:	drawSmallText("HARD", centerX2 - 10, 72, g);
					break;
		}

		if(soundEnabled)
		{
			drawSmallText("ON",  centerX2 - 6, 104, g);
		}
		else
		{
		  drawSmallText("OFF",  centerX2 - 10, 104, g);
		}


		// Only 100, 200 and 300 have labels; any other value draws nothing on this row.
		switch(enemyMoveSpeed)
		{
			case 100: drawSmallText("FAST",  centerX2 - 12, 136, g);
					break;
			case 200:	drawSmallText("MEDIUM",  centerX2 - 17, 136, g);
					break;

			case 300:	drawSmallText("SLOW", centerX2 - 12, 136, g);
					break;
		}

		if(firstRun)
		{
			drawSmallText("ON",  centerX2 - 6, 168, g);
		}
		else
		{
		  drawSmallText("OFF",  centerX2 - 10, 168, g);
		}


		drawBigText("GAME OPTIONS", (centerX2 - 56), 8, g);
		drawBigText("DIFFICULTY", (centerX2 - 44), 56, g);
		drawBigText("SOUND", (centerX2 - 25), 88, g);
		drawBigText("ENEMY MOVEMENT", (centerX2 - 70), 120, g);
		drawBigText("SWITCH GAME TIPS", (centerX2 - 72), 152, g);
		drawSmallText("5 - EXIT", centerX2 - 20, 190, g);

		if(keyPressed[9] == true)
		{
			// Each flag is cleared as soon as it is handled, so one press acts once rather than on
			// every repaint.
			keyPressed[9] = false;
			switch(menuCursor2)
			{
				case 0: //code to toggle difficulty
						// While cheatCode is 52 the difficulty cannot be changed from this screen.
						if(cheatCode != 52)
							{
								difficultyLevel--;
								// difficultyLevel is a byte, so 0 - 1 gives -1 here, which wraps
								// to 2; levels stay within 0 to 2.
								if(difficultyLevel <= -1) difficultyLevel = 2;
								logMessage("iLevel:" + difficultyLevel);
							}
						break;

				case 1:	if(soundEnabled == true)
							soundEnabled = false;
						else
							soundEnabled = true;

						logMessage("bSound:" + soundEnabled);
						break;

				case 2: //code to toggle enemy move speed
						// This key steps the speed through 100, 200, 300 and wraps 400 back to
						// 100. A value outside these steps lands inside after one press, for
						// example 0 becomes 100.
						enemyMoveSpeed += 100;
						if(enemyMoveSpeed > 300) enemyMoveSpeed = 100;
						logMessage("enemyMoveSpeed:" + enemyMoveSpeed);
						break;

				// This row shows and toggles firstRun, which starts true, so tips begin ON.
				case 3: if(firstRun == true)
							firstRun = false;
						else
							firstRun = true;

						logMessage("tips:" + firstRun);

						break;
			}
		}

		if(keyPressed[10] == true)
		{
		  keyPressed[10] = false;

		  switch(menuCursor2)
		  {
				case 0: //code to toggle difficulty
						if(cheatCode != 52)
						{
							difficultyLevel++;
							// This wraps 2 + 1 = 3 back to 0, matching the three labels above.
							difficultyLevel = (byte) (difficultyLevel%3);
							logMessage("iLevel:" + difficultyLevel);
						}
						break;

				case 1: if(soundEnabled == true)
							soundEnabled = false;
						else
							soundEnabled = true;

						logMessage("bSound:" + soundEnabled);
				break;

				case 2: //code to toggle enemy move speed
						// The opposite key steps down and wraps anything below 100 to 300, so 0
						// becomes -100 and then 300.
						enemyMoveSpeed -= 100;
						if(enemyMoveSpeed < 100) enemyMoveSpeed = 300;
						logMessage("enemyMoveSpeed:" + enemyMoveSpeed);
						break;

				case 3: if(firstRun == true)
							firstRun = false;
						else
							firstRun = true;

						logMessage("tips:" + firstRun);
						break;

			}

		}

		if(keyPressed[8] == true || keyPressed[1] == true)
		{
			keyPressed[8] = false;
			keyPressed[1] = false;
			menuCursor2--;
			// menuCursor2 is a byte, so stepping below 0 yields -1, which wraps to the last row.
			if(menuCursor2 < 0) menuCursor2 = 3;
		}

		if(keyPressed[7] == true || keyPressed[11] == true)
		{
			keyPressed[7] = false;
			keyPressed[11] = false;
			menuCursor2++;
			// Incrementing and then taking the modulo keeps the cursor in 0..3, so 3 + 1 = 4
			// becomes 0.
			menuCursor2 %= 4;
		}

		if(keyPressed[4] == true || keyPressed[14] == true)
		{
			keyPressed[4] = false;
			keyPressed[14] = false;
			logMessage("C:" + cheatCode);
			// Exiting hands control to the state held in cheatCode.
			nextState = cheatCode;
		}


	}

	//instructions menu
	private final void drawInstructions(Graphics g)
	{
		// This draws one instructions page and handles paging and exit in the same call: [10]/[3]
		// go forward and [9]/[1] go back.
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		drawBigText("GAME INSTRUCTIONS", (centerX2 - 74), 8, g);

		// Any actionPhase outside 0..10 draws only the background, title and footer.
		switch (actionPhase)
		{
			case 0:
					g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
					drawSmallText("GAME CONTROL KEYS",  40, 38, g);
					drawSmallText(	"UP/2 - MOVE UP",  centerX2 - 80, 56, g);
					drawSmallText(	"DOWN/8 - MOVE DOWN",  centerX2 - 80, 66, g);
					drawSmallText(	"LEFT/4 - MOVE LEFT",  centerX2 - 80, 76, g);
					drawSmallText(	 "RIGHT/6 - MOVE RIGHT",  centerX2 - 80, 86, g);
					drawSmallText(	"FIRE/5 - SELECT OPTION",  centerX2 - 80, 96, g);
					drawSmallText(	"1 - CYCLE CHARACTER",  centerX2 - 80, 106, g);
					drawSmallText(	"3 - CYCLE WEAPONS/ITEMS",  centerX2 - 80, 116, g);
					drawSmallText("LEFT SOFT KEY -",  centerX2 - 80, 126, g);
					drawSmallText("ACTIVATE SOLDIER COMMAND MENU", centerX2 - 80, 136, g);
					drawSmallText("RIGHT SOFT KEY -", centerX2 - 80, 146, g);
					drawSmallText("END ALL SOLDIERS TURN", centerX2 - 80, 156, g);
			break;
			case 1:
					g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
					drawSmallText("GAME PLAY OVERVIEW", 40, 38, g);
					drawSmallText("PATRIOTS1776 IS A TURN-BASED",  centerX2 - 80, 56, g);
					drawSmallText("STRATAGY GAME WHERE PLAYERS",  centerX2 - 80, 66, g);
					drawSmallText("RELIVE THE ACTION OF THE",  centerX2 - 80, 76, g);
					drawSmallText("WAR HEROES DURING THE",  centerX2 - 80, 86, g);
					drawSmallText("AMERICAN REVOLUTION WAR.",  centerX2 - 80, 96, g);
					drawSmallText("PLAYERS GET TO CHOOSE 4 OUT",  centerX2 - 80, 116, g);
					drawSmallText("OF 8 DIFFERENT CHARACTERS TO",  centerX2 - 80, 126, g);
					drawSmallText("ENGAGE THE REDCOATS WITH WITS", centerX2 - 80, 136, g);
					drawSmallText("AND STRATAGY, IN ORDER TO", centerX2 - 80, 146, g);
					drawSmallText("ACCOMPLISH THE OBJECTIVES.", centerX2 - 80, 156, g);
			break;
			case 2:
					g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
					drawSmallText("GAME ITEMS LIST", 44, 38, g);
					g.setClip(35, 56, 22, 24);
					// The clip exposes one 22x24 cell of the icon strip. Drawing the strip at x =
					// -14 under a clip that starts at x = 35 shows strip columns 49 to 70. Every
					// other icon picks its cell the same way through its x offset.
					g.drawImage(itemIconsB, -14, 56, Graphics.TOP | Graphics.LEFT);

					drawSmallText("BEER:", 60, 56, g);
					drawSmallText("INCREASE DAMAGE AND", 60, 66, g);
					drawSmallText("BOOST 10%HEALTH.", 60, 76, g);
					g.setClip(35, 96, 22, 24);
					g.drawImage(itemIconsB, 10, 96, Graphics.TOP | Graphics.LEFT);

					drawSmallText("FIRST AID KIT:", 60, 96, g);
					drawSmallText("BOOST 75% HEALTH.", 60, 106, g);
					g.setClip(35, 126, 22, 24);
					g.drawImage(itemIconsB, 34, 126, Graphics.TOP | Graphics.LEFT);

					drawSmallText("BANDAGE:", 60, 126, g);
					drawSmallText("BOOST 25% HEALTH.", 60, 136, g);
			break;

			case 3:
					g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
					drawSmallText("GAME EQUIPMENT LIST", 36, 38, g);
					g.setClip(35, 56, 22, 24);
					g.drawImage(equipmentImage, 34, 56, Graphics.TOP | Graphics.LEFT);

					drawSmallText("GENERAL'S COAT:", 60, 56, g);
					drawSmallText("BOOST 25% DEFENSE.", 60, 66, g);
					g.setClip(35, 86, 22, 24);
					g.drawImage(equipmentImage, 8, 86, Graphics.TOP | Graphics.LEFT);

					drawSmallText("LEATHER COAT:", 60, 86, g);
					drawSmallText("BOOST 10% DEFENSE.", 60, 96, g);
					g.setClip(33, 116, 27, 24);
					g.drawImage(equipmentImage, -20, 116, Graphics.TOP | Graphics.LEFT);

					drawSmallText("VELVET WAISTCOAT:", 60, 116, g);
					drawSmallText("BOOST 15% DEFENSE.", 60, 126, g);
					drawSmallText("BOOST 10% STEALTH.", 60, 136, g);
			break;
			case 4:
					g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
					drawSmallText("GAME EQUIPMENT LIST", 36, 38, g);
					g.setClip(27, 56, 27, 24);
					g.drawImage(equipmentImage, -52, 56, Graphics.TOP | Graphics.LEFT);

					drawSmallText("CHIEF'S HAT:", 60, 56, g);
					drawSmallText("BOOST 5% DEFENSE.", 60, 66, g);
					drawSmallText("BOOST 10% LUCK.", 60, 76, g);
					g.setClip(28, 96, 27, 24);
					g.drawImage(equipmentImage, -76, 96, Graphics.TOP | Graphics.LEFT);

					drawSmallText("SOLDIER'S HAT:", 60, 96, g);
					drawSmallText("BOOST 10% DEFENSE.", 60, 106, g);
					drawSmallText("BOOST 5% STEALTH.", 60, 116, g);
					g.setClip(27, 136, 27, 24);
					g.drawImage(equipmentImage, -106, 136, Graphics.TOP | Graphics.LEFT);

					drawSmallText("GENERAL'S HAT:", 60, 136, g);
					drawSmallText("BOOST 10% DEFENSE.", 60, 146, g);
					drawSmallText("BOOST 5% STEALTH.", 60, 156, g);
					drawSmallText("BOOST 10% LUCK.", 60, 166, g);
			break;

			case 5:
					g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
					drawSmallText("GAME EQUIPMENT LIST", 36, 38, g);
					g.setClip(26, 56, 27, 24);
					g.drawImage(equipmentImage, -132, 56, Graphics.TOP | Graphics.LEFT);

					drawSmallText("LEATHER BANDOLEERS:", 60, 56, g);
					drawSmallText("BOOST 5% ATTACK.", 60, 66, g);
					drawSmallText("BOOST 5% ACTION.", 60, 76, g);
					g.setClip(26, 96, 27, 24);
					g.drawImage(equipmentImage, -158, 96, Graphics.TOP | Graphics.LEFT);

					drawSmallText("TIN BANDOLEERS:", 60, 96, g);
					drawSmallText("BOOST 10% ATTACK.", 60, 106, g);
					drawSmallText("BOOST 10% ACTION.", 60, 116, g);
			break;

			case 6:
					g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
					drawSmallText("GAME WEAPON LIST", 42, 38, g);
					g.setClip(40, 56, 42, 24);
					g.drawImage(itemIconsC, 40, 56, Graphics.TOP | Graphics.LEFT);

					drawSmallText("16 BORE MUSKET:", 40, 80, g);
					drawSmallText("BOOST 10% DAMAGE.", 40, 90, g);
					drawSmallText("BOOST 5% ATTACK.", 40, 100, g);
					g.setClip(40, 116, 42, 24);
					g.drawImage(itemIconsC, -7, 116, Graphics.TOP | Graphics.LEFT);

					drawSmallText("12BORE MUSKET:", 40, 140, g);
					drawSmallText("BOOST 3% DAMAGE", 40, 150, g);
			break;
			case 7:
					g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
					drawSmallText("GAME WEAPON LIST", 42, 38, g);
					g.setClip(40, 56, 42, 24);
					g.drawImage(itemIconsC, -50, 56, Graphics.TOP | Graphics.LEFT);

					drawSmallText("PRICE OF FREEDOM:", 40, 80, g);
					drawSmallText("BOOST 30% DAMAGE.", 40, 90, g);
					drawSmallText("BOOST 20% ATTACK.", 40, 100, g);
					g.setClip(40, 116, 42, 24);
					g.drawImage(itemIconsC, -92, 116, Graphics.TOP | Graphics.LEFT);

					drawSmallText("TRIPLE-BARRELED:", 40, 140, g);
					drawSmallText("BOOST 30% DAMAGE", 40, 150, g);
			break;

			case 8:
					g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
					drawSmallText("GAME WEAPON LIST", 42, 38, g);
					g.setClip(40, 56, 42, 24);
					g.drawImage(itemIconsC, -135, 56, Graphics.TOP | Graphics.LEFT);

					drawSmallText("24BORE MUSKET:", 40, 80, g);
					drawSmallText("BOOST 25% DAMAGE.", 40, 90, g);
					drawSmallText("BOOST 15% ATTACK.", 40, 100, g);
					g.setClip(40, 116, 42, 24);
					g.drawImage(itemIconsC, -179, 116, Graphics.TOP | Graphics.LEFT);

					drawSmallText("CHEROKEE'S AXE:", 40, 140, g);
					drawSmallText("BOOST 10% DAMAGE", 40, 150, g);
			break;

			case 9:
					g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
					drawSmallText("GAME WEAPON LIST", 42, 38, g);
					g.setClip(40, 56, 42, 24);
					g.drawImage(itemIconsC, -222, 56, Graphics.TOP | Graphics.LEFT);

					drawSmallText("CHIEF'S TOMAHAWK:", 40, 80, g);
					drawSmallText("BOOST 20% DAMAGE.", 40, 90, g);

					g.setClip(40, 106, 42, 24);
					g.drawImage(itemIconsC, -267, 106, Graphics.TOP | Graphics.LEFT);

					drawSmallText("HUNTER'S DAGGER:", 40, 130, g);
					drawSmallText("BOOST 15% DAMAGE", 40, 140, g);
			break;

			case 10:
					g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
					drawSmallText("GAME WEAPON LIST", 42, 38, g);
					g.setClip(40, 56, 42, 24);
					g.drawImage(itemIconsC, -310, 56, Graphics.TOP | Graphics.LEFT);

					drawSmallText("PEASANT'S KNIFE:", 40, 80, g);
					drawSmallText("BOOST 2% DAMAGE", 40, 90, g);

					g.setClip(40, 106, 42, 24);
					g.drawImage(itemIconsC, -356, 106, Graphics.TOP | Graphics.LEFT);

					drawSmallText("GUNPOWDER KEG:", 40, 130, g);
					drawSmallText("EXTENSIVE DAMAGE.", 40, 140, g);
			break;

		}
		drawSmallText("<<PREVIOUS", 6, 190, g);
		drawSmallText("NEXT>>", 140, 190, g);
		drawSmallText("5-EXIT", centerX2 - 10, 190, g);


		if(keyPressed[10] == true || keyPressed[3] == true)
		{
			// There are 11 pages, numbered 0 to 10; stepping past 10 returns to 0.
			actionPhase++;
			keyPressed[10] = false;
			keyPressed[3] = false;

			switch(actionPhase)
			{
				case 11: actionPhase = 0;
						break;
				default:
						break;
			}
		}

		if(keyPressed[9] == true || keyPressed[1] == true)
		{
			// Stepping back from page 0 gives -1, which wraps to page 10.
			actionPhase--;
			keyPressed[9] = false;
			keyPressed[1] = false;

			switch(actionPhase)
			{
				case -1: actionPhase = 10;
						break;
				default:
						break;
			}
		}

		if(keyPressed[4] == true || keyPressed[14] == true)
		{
			keyPressed[4] = false;
			keyPressed[14] = false;
			// The page is reset to 0 so the next visit starts at the first page.
			actionPhase = 0;
			nextState = cheatCode;
		}


	}

	//credits menu
	private void drawCredits(Graphics g)
	{
		// This draws the credits page, which responds only to the exit keys.
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);   //draw the background
		g.drawImage(backdrop, 0, 28, Graphics.TOP | Graphics.LEFT);
		drawBigText("PATRIOTS 1776",  (centerX2 - 54), 8, g);
		drawBigText("LIVE FREE OR DIE!",  (centerX2 - 70), 20, g);
		message = game.getAppProperty("MIDlet-Version");
		// getAppProperty returns null when MIDlet-Version is absent from the descriptor and
		// manifest, so a fixed version string is shown instead.
		if(message == null) message = "1.0";

		drawSmallText("VERSION " + message, 58, 56, g);
		drawSmallText("THE PATRIOTS 1776 WEBSITE", 26, 66, g);
		drawSmallText("WWW.ACMEGAMES.EXAMPLE/PATRIOTS1776", 22, 76, g);
		drawSmallText("AN ACME GAME-WWW.ACMEGAMES.EXAMPLE", 20, 86, g);
		drawSmallText("(CREDITS)",  (centerX2 - 25), 106, g);
		drawSmallText("EXTERNAL PRODUCER-JOHN DOE", 6, 116, g);
		drawSmallText("DESIGNER/PRODUCER-JANE ROE", 12, 126, g);
		drawSmallText("PROGRAMMER-ALEX/SAM",  (centerX2 - 76), 136, g);
		drawSmallText("ARTIST-PAT LEE", 42, 146, g);
		drawSmallText("(C) 2005 ACME GAMES",  (centerX2 - 76), 156, g);
		drawSmallText("SOMETOWN, SOMELAND", 46, 166, g);
		drawSmallText("5 - EXIT", centerX2 - 20, 190, g);

		if(keyPressed[4] == true || keyPressed[14] == true)
		{
			keyPressed[4] = false;
			keyPressed[14] = false;

			// Exit always goes to state 2, unlike the options and instructions screens, which go
			// to cheatCode's state.
			nextState = 2;
		}

	}

	// picks 1..5 distinct random bonus items, appends the two fixed ones and gives each a random strength
	private static void generateItems()
	{
	  byte count = (byte)randomInt(1,5);
	  // bonusItems must already exist; earlier picks are cleared so each call builds a fresh list.
	  bonusItems.removeAllElements();

	  byte created = 0;
	  byte randItem = 0;
	  boolean found = false;

	  logMessage("Need to generate " + count + " items");
	  // The loop ends only after count distinct items have been added; a duplicate draw adds
	  // nothing and simply draws again.
	  while(found != true)
	  {
		if(randItem != 20 && randItem != 21)
		  {
		  randItem = (byte)randomInt(1,19);

		  byte z = 0;
		  // The duplicate check compares against each chosen item's id, so it relies on items[n -
		  // 1].id being n; otherwise the same item could be added twice.
		  while(z < bonusItems.size() && randItem != ((Item)bonusItems.elementAt(z)).id)
			z++;

			  if(z == bonusItems.size())
		  {
				bonusItems.addElement(items[randItem-1]);
			logMessage(items[randItem - 1].name + " was created");
		  created++;
		  }
		  if(created >= count) found = true;

		}
	  }
	// These two are appended on every call, so the list always holds count + 2 items and items
	// must have at least 21 entries.
	bonusItems.addElement(items[19]);
	bonusItems.addElement(items[20]);

	int sign = 0;
	// Strength is written on the same Item objects held in items, because the Vector stores
	// references, so the values stay on those shared entries until the next call.
	for(byte j = 0; j < bonusItems.size(); j++)

	  {
	    ((Item)(bonusItems.elementAt(j))).stock = (short)randomInt(1,5);
	}

	}
    // number of historical fact entries unlocked
    private static byte campaignCount = 0;
    private static byte campaignLevel = 0;
    // 0 = fact list, 1 = archive text
    private static byte campaignRound = 0;
    private static int alertTicks;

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

        if (!globalSoundPause) {
            if (this.keyPressed[4] || this.keyPressed[14] || this.keyPressed[3]) {
                this.keyPressed[3] = false;
                this.keyPressed[14] = false;
                this.keyPressed[4] = false;
                updateTotalGold();
                switch (menuIndex) {
                case 0:
                    emptySlot = false;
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
                    // Starting needs at least squadSize patriots plus a chosen mission and chosen
                    // patriots. When any of these is missing, the state does not change.
                    if (soldiers.size() >= squadSize && canAssignAll && missionStarted) {
                        // The roster size is fixed here as a byte. It also bounds the random pick
                        // of the starting soldier below.
                        soldierCount = (byte) soldiers.size();
                        System.out.println(soldiers.size());
                        setupMission(missionNumber);
                        lastTickTime = nowMillis();

                        // tile codes 34 and 37 set the unit's flag
                        for (byte index = 0; index < enemies.length; ++index) {
                            if (this.map.tiles[enemies[index].tileY][enemies[index].tileX] == 34 || this.map.tiles[enemies[index].tileY][enemies[index].tileX] == 37) {
                                enemies[index].crouched = true;
                            }
                        }

                        for (byte index = 0; index < soldiers.size(); ++index) {
                            this.currentSoldier = (Soldier) soldiers.elementAt(index);
                            if (this.map.tiles[this.currentSoldier.tileY][this.currentSoldier.tileX] == 34 || this.map.tiles[this.currentSoldier.tileY][this.currentSoldier.tileX] == 37) {
                                this.currentSoldier.crouched = true;
                            }

                            // Every soldier in the roster enters the mission in state 1.
                            this.currentSoldier.state = 1;
                        }

                        // The camera opens on a randomly chosen soldier, copying its tile, frame
                        // and facing.
                        this.currentSoldier = (Soldier) soldiers.elementAt(randomInt(0, soldierCount - 1));
                        tileX = this.currentSoldier.tileX;
                        tileY = this.currentSoldier.tileY;
                        cameraFrame = this.currentSoldier.moveTimer;
                        tileFacing = this.currentSoldier.frame;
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
                this.keyPressed[1] = false;
                menuCursor = 0;
                globalSoundPause = true;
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
                        soldiers2[index].picked = 0;
                    }

                    menuIndex = 0;
                    selectedTotal = 0;
                    missionStarted = false;
                    canAssignAll = false;
                    nextState = 2;
                    System.gc();
                    missionNumber = 1;
                    campaignStage = 0;
                } else {
                    // NO closes the dialog and stays in the town state.
                    nextState = 6;
                    globalSoundPause = false;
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
                iconIndex = (byte) (this.currentItem.id - 1);
                // Type ids map to sheets by range: 1..8 use equipmentImage (27-px cells), 9..11
                // use itemIconsB (24 px) and 12..21 use itemIconsC (44 px). Any other id draws no
                // icon but still shows its stock and price.
                if (this.currentItem.id - 1 >= 0 && this.currentItem.id - 1 <= 7) {
                    // Each icon sheet is a horizontal strip of equal cells. The clip shows one
                    // cell, and the sheet is shifted left by iconIndex cell widths so only that
                    // cell lands in the clip. For example, typeId 3 gives iconIndex 2, so the
                    // 27-px equipment strip is drawn at 39 - 54 = -15.
                    graphics.setClip(39, (row - buyScroll << 5) + 42, 27, 15);
                    graphics.drawImage(equipmentImage, 39 - iconIndex * 27, (row - buyScroll << 5) + 42, 20);
                } else if (this.currentItem.id - 1 >= 8 && this.currentItem.id - 1 <= 10) {
                    graphics.setClip(46, (row - buyScroll << 5) + 42, 24, 22);
                    graphics.drawImage(itemIconsB, 46 - (iconIndex - 8) * 24, (row - buyScroll << 5) + 42, 20);
                } else if (this.currentItem.id - 1 >= 11 && this.currentItem.id - 1 <= 20) {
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
                iconIndex = (byte) (this.currentItem.id - 1);
                if (this.currentItem.id - 1 >= 0 && this.currentItem.id - 1 <= 7) {
                    graphics.setClip(39, (row - buyScroll << 5) + 42, 27, 15);
                    graphics.drawImage(equipmentImage, 39 - iconIndex * 27, (row - buyScroll << 5) + 42, 20);
                } else if (this.currentItem.id - 1 >= 8 && this.currentItem.id - 1 <= 10) {
                    graphics.setClip(46, (row - buyScroll << 5) + 42, 24, 22);
                    graphics.drawImage(itemIconsB, 46 - (iconIndex - 8) * 24, (row - buyScroll << 5) + 42, 20);
                } else if (this.currentItem.id - 1 >= 11 && this.currentItem.id - 1 <= 20) {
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
                iconIndex = (byte) (entry.itemId - 1);
                if (entry.itemId - 1 >= 0 && entry.itemId - 1 <= 7) {
                    graphics.setClip(121, (row - activeSide << 5) + 42, 27, 15);
                    graphics.drawImage(equipmentImage, 121 - iconIndex * 27, (row - activeSide << 5) + 42, 20);
                } else if (entry.itemId - 1 >= 8 && entry.itemId - 1 <= 10) {
                    graphics.setClip(128, (row - activeSide << 5) + 42, 24, 22);
                    graphics.drawImage(itemIconsB, 128 - (iconIndex - 8) * 24, (row - activeSide << 5) + 42, 20);
                } else if (entry.itemId - 1 >= 11 && entry.itemId - 1 <= 20) {
                    graphics.setClip(116, (row - activeSide << 5) + 42, 44, 25);
                    graphics.drawImage(itemIconsC, 116 - (iconIndex - 11) * 44, (row - activeSide << 5) + 42, 20);
                }

                // items sell for half their price
                drawSmallText((items[entry.itemId - 1].price >> 1) + "", 120, (row - activeSide << 5) + 58, graphics);
            }
        } else {
            for (row = 0; row < inventory.size(); ++row) {
                entry = (InventoryEntry) inventory.elementAt(row);
                drawSmallText(entry.quantity + "", 98, (row - activeSide << 5) + 50, graphics);
                iconIndex = (byte) (entry.itemId - 1);
                if (entry.itemId - 1 >= 0 && entry.itemId - 1 <= 7) {
                    graphics.setClip(121, (row - activeSide << 5) + 42, 27, 15);
                    graphics.drawImage(equipmentImage, 121 - iconIndex * 27, (row - activeSide << 5) + 42, 20);
                } else if (entry.itemId - 1 >= 8 && entry.itemId - 1 <= 10) {
                    graphics.setClip(128, (row - activeSide << 5) + 42, 24, 22);
                    graphics.drawImage(itemIconsB, 128 - (iconIndex - 8) * 24, (row - activeSide << 5) + 42, 20);
                } else if (entry.itemId - 1 >= 11 && entry.itemId - 1 <= 20) {
                    graphics.setClip(114, (row - activeSide << 5) + 42, 44, 25);
                    graphics.drawImage(itemIconsC, 114 - (iconIndex - 11) * 44, (row - activeSide << 5) + 42, 20);
                }

                drawSmallText((items[entry.itemId - 1].price >> 1) + "", 128, (row - activeSide << 5) + 58, graphics);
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
                    drawItemStats(this.currentItem.id, graphics);
                }
                break;
            case 32:
                if (bonusItems.size() > 1) {
                    this.currentItem = (Item) bonusItems.elementAt(buyScroll + 1);
                    drawSmallText(this.currentItem.name, 36, 28, graphics);
                    drawItemStats(this.currentItem.id, graphics);
                }
                break;
            case 64:
                if (bonusItems.size() > 2 && bonusItems.size() > buyScroll + 2) {
                    this.currentItem = (Item) bonusItems.elementAt(buyScroll + 2);
                    drawSmallText(this.currentItem.name, 36, 28, graphics);
                    drawItemStats(this.currentItem.id, graphics);
                }
                break;
            case 96:
                if (bonusItems.size() > 3 && bonusItems.size() > buyScroll + 3) {
                    this.currentItem = (Item) bonusItems.elementAt(buyScroll + 3);
                    drawSmallText(this.currentItem.name, 36, 28, graphics);
                    drawItemStats(this.currentItem.id, graphics);
                }
            }
            break;
        case 82:
            drawSmallText("SELL", 36, 18, graphics);
            switch (buyOffset) {
            case 0:
                if (inventory.size() > 0) {
                    entry = (InventoryEntry) inventory.elementAt(activeSide);
                    drawSmallText(items[entry.itemId - 1].name, 36, 28, graphics);
                    drawItemStats(entry.itemId, graphics);
                }
                break;
            case 32:
                if (inventory.size() > 1) {
                    entry = (InventoryEntry) inventory.elementAt(activeSide + 1);
                    drawSmallText(items[entry.itemId - 1].name, 36, 28, graphics);
                    drawItemStats(entry.itemId, graphics);
                }
                break;
            case 64:
                if (inventory.size() > 2 && inventory.size() > activeSide + 2) {
                    entry = (InventoryEntry) inventory.elementAt(activeSide + 2);
                    drawSmallText(items[entry.itemId - 1].name, 36, 28, graphics);
                    drawItemStats(entry.itemId, graphics);
                }
                break;
            case 96:
                if (inventory.size() > 3 && inventory.size() > activeSide + 3) {
                    entry = (InventoryEntry) inventory.elementAt(activeSide + 3);
                    drawSmallText(items[entry.itemId - 1].name, 36, 28, graphics);
                    drawItemStats(entry.itemId, graphics);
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
                if (this.currentItem.stock > 0 && gold >= items[this.currentItem.id - 1].price) {
                    --this.currentItem.stock;
                    buyItem(this.currentItem.id);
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
                if (this.currentItem.stock > 0 && gold >= items[this.currentItem.id - 1].price) {
                    --this.currentItem.stock;
                    buyItem(this.currentItem.id);
                }

                switch (this.currentItem.stock) {
                case 0:
                    bonusItems.removeElementAt(buyScroll + 1);
                    buyScroll = 0;
                    activeSide = 0;
                }
            } else if (alertTicks == 0 && buyOffset == 64 && bonusItems.size() > buyScroll + 2) {
                this.currentItem = (Item) bonusItems.elementAt(buyScroll + 2);
                if (this.currentItem.stock > 0 && gold >= items[this.currentItem.id - 1].price) {
                    --this.currentItem.stock;
                    buyItem(this.currentItem.id);
                }

                switch (this.currentItem.stock) {
                case 0:
                    bonusItems.removeElementAt(buyScroll + 2);
                    buyScroll = 0;
                    activeSide = 0;
                }
            } else if (alertTicks == 0 && buyOffset == 96 && bonusItems.size() > buyScroll + 3) {
                this.currentItem = (Item) bonusItems.elementAt(buyScroll + 3);
                if (this.currentItem.stock > 0 && gold >= items[this.currentItem.id - 1].price) {
                    --this.currentItem.stock;
                    buyItem(this.currentItem.id);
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
                    sellItem(entry.itemId);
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
                    sellItem(entry.itemId);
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
                    sellItem(entry.itemId);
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
                    sellItem(entry.itemId);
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

byte soldierIndex;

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

    // With no match, the shared Item from items is appended to the shop list with the unit sold.
    if(index == bonusItems.size())
    {
        items[i - 1].stock = 1;
        bonusItems.addElement(items[i - 1]);
    }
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
    drawSmallText((new StringBuffer()).append("AP NEEDED: ").append(items[i].apCost).toString(), 84, 186, graphics);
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
    // NEXT shows only when soldiers.size() reaches squadSize, matching the check on key 3.
    if(soldiers.size() >= squadSize)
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
    drawSmallText(soldiers2[soldierIndex].lastName, 98, 80, graphics);
    graphics.setColor(10040115);
    // Each bar is half the stat in pixels, so a stat of 80 draws 40 px.
    graphics.fillRect(98, 90, soldiers2[soldierIndex].morale[0] >> 1, 5);
    graphics.fillRect(98, 100, soldiers2[soldierIndex].actionPoints >> 1, 5);
    graphics.fillRect(98, 110, soldiers2[soldierIndex].baseStealth >> 1, 5);
    graphics.fillRect(98, 120, soldiers2[soldierIndex].baseLuck >> 1, 5);
    graphics.fillRect(98, 130, soldiers2[soldierIndex].baseDamage >> 1, 5);
    graphics.fillRect(98, 140, soldiers2[soldierIndex].baseAccuracy >> 1, 5);
    drawSmallText("STATUS:", 18, 164, graphics);
    // hitPoints > 0 is what marks a soldier alive, and every KIA test here uses hitPoints <= 0.
    if(soldiers2[soldierIndex].hitPoints > 0)
        drawSmallText("ACTIVE", 98, 164, graphics);
    else
        drawSmallText("KIA", 98, 164, graphics);
    // The eight roster slots are hard-coded at x = 8 + 20 * n, so soldiers2 must hold at least
    // eight soldiers. A picked soldier gets the flag.
    switch (soldiers2[0].picked)
    {
        case 1:
            graphics.drawImage(flagImage, 8, 35, 20);
            break;
    }
    switch (soldiers2[0].hitPoints <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 10, 37, graphics);
            break;
    } 
    switch (soldiers2[1].picked)
    {
        case 1:
            graphics.drawImage(flagImage, 28, 35, 20);
            break;
    } 
    
    switch (soldiers2[1].hitPoints <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 31, 37, graphics);
            break;
    }
    switch (soldiers2[2].picked)
    {
        case 1:
            graphics.drawImage(flagImage, 48, 35, 20);
            break;
    }
    switch (soldiers2[2].hitPoints <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 51, 37, graphics);
            break;
    }
    switch (soldiers2[3].picked)
    {
        case 1:
            graphics.drawImage(flagImage, 68, 35, 20);
            break;
    }
    switch (soldiers2[3].hitPoints <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 70, 37, graphics);
            break;
    }
    switch (soldiers2[4].picked)
    {
        case 1:
            graphics.drawImage(flagImage, 88, 35, 20);
            break;
    }
    switch (soldiers2[4].hitPoints <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 90, 37, graphics);
            break;
    }
    switch (soldiers2[5].picked)
    {
        case 1:
            graphics.drawImage(flagImage, 108, 35, 20);
            break;
    }
    switch (soldiers2[5].hitPoints <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 110, 37, graphics);
            break;
    }
    switch (soldiers2[6].picked)
    {
        case 1:
            graphics.drawImage(flagImage, 128, 35, 20);
            break;
    }
    switch (soldiers2[6].hitPoints <= 0 ? 1 : 0)
    {
        case 1:
            graphics.setColor(16711680);
            drawSmallText("KIA", 130, 37, graphics);
            break;
    }
    switch (soldiers2[7].picked)
    {
        case 1:
            graphics.drawImage(flagImage, 148, 35, 20);
            break;
    }
    switch (soldiers2[7].hitPoints <= 0 ? 1 : 0)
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
            // Soldiers with hitPoints <= 0 are fallen and ignore the fire key.
            switch (currentSoldier.hitPoints <= 0 ? 1 : 0)
            {
                default:
                    // squadSize is recounted on every press. With 8 soldiers and 5 fallen it
                    // becomes 3; with 2 fallen it stays 4.
                    byte deadCount = 0;
                    byte index;
                    for(index = 0; index < soldiers2.length; index++)
                        switch(soldiers2[index].hitPoints <= 0 ? 1 : 0)
                        {
                            case 1:
                                deadCount++;
                                break;
                        }

                    // with more than four fallen only the survivors can be picked
                    if(deadCount > 4)
                        squadSize = (byte)(soldiers2.length - deadCount);
                    else
                        squadSize = 4;
                    // picked is 0 or 1. Picking stops at
                    // squadSize, while a second press on a picked soldier always drops them.
                    switch (currentSoldier.picked)
                    {
                        case 0:
                            if(soldiers.size() < squadSize)
                            {
                                currentSoldier.picked = 1;
                                soldiers.addElement(currentSoldier);
                                logMessage((new StringBuffer()).append(currentSoldier.name).append(" ").append(currentSoldier.lastName).append(" was selected").toString());
                            }
                            break;

                        default:
                            currentSoldier.picked = 0;
                            soldiers.removeElement(currentSoldier);
                            break;
                    }
                    break;

                case 1:
                    break;
            }
            break;
    }
    // Key 1 always sets nextState 6. The squad counts as started only once squadSize soldiers are
    // picked.
    switch (keyPressed[1] ? 1 : 0)
    {
        case 1:
            nextState = 6;
            keyPressed[1] = false;
            logMessage((new StringBuffer()).append(soldiers.size()).append(",").append(squadSize).toString());
            if(soldiers.size() >= squadSize)
                missionStarted = true;
            break;
    }
    // Key 3 advances to state 13 only with a full squad. It resets both cursors to the first
    // soldier for that screen.
    switch (keyPressed[3] ? 1 : 0)
    {
        case 1:
            keyPressed[3] = false;
            if(soldiers.size() >= squadSize)
            {
                nextState = 13;
                controlIndex = 0;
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
    // (faceIndex << 4) + (faceIndex << 2) is faceIndex * 20, the width of one face in the strip. A faceIndex
    // of 3 shifts the strip 60 px left, so it is drawn at x -30.
    graphics.drawImage(faceIcons, 30 - ((currentSoldier.faceIndex << 4) + (currentSoldier.faceIndex << 2)), 30, 20);
    drawSmallText((new StringBuffer()).append(currentSoldier.name).append(" ").append(currentSoldier.lastName).toString(), 58, 35, graphics);
    graphics.setClip(166, 77, 7, 32);
    graphics.drawImage(arrowsImage, 141, 71, 20);
    graphics.setClip(2, 77, 6, 32);
    graphics.drawImage(arrowsImage, 2, 71, 20);
    switch (inventory.size() >= 0 ? 1 : 0)
    {
        case 1:
            switch (emptySlot || inventory.size() <= 0 ? 1 : 0)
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
                    // Stepping left from the empty slot, or past 0, lands on the last entry and
                    // leaves empty-slot mode.
                    switch (inventoryIndex <= -1 ? 1 : 0)
                    {
                        default:
                            switch (inventoryIndex == inventory.size() - 1 ? 1 : 0)
                            {
                                case 1:
                                    emptySlot = false;
                                    break;
                            }
                            break;

                        case 1:
                            inventoryIndex = inventory.size() - 1;
                            emptySlot = false;
                            break;
                    }
                    break;
            }
            // Moving right runs through 0 .. size - 1, then index == size (the empty slot,
            // emptySlot), then back to 0.
            switch (keyPressed[10] ? 1 : 0)
            {
                case 1:
                    keyPressed[10] = false;
                    inventoryIndex++;
                    logMessage((new StringBuffer()).append("S:").append(inventoryIndex).append("|").append(inventory.size()).toString());
                    switch (inventoryIndex == inventory.size() ? 1 : 0)
                    {
                        case 1:
                            emptySlot = true;
                            break;

                        default:
                            switch (inventoryIndex > inventory.size() ? 1 : 0)
                            {
                                case 1:
                                    inventoryIndex = 0;
                                    emptySlot = false;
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
            logMessage((new StringBuffer()).append(currentSoldier.name).append(" ").append(currentSoldier.lastName).append(" is controlled").toString());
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
            // Taking an item off, by a swap or from the empty slot, removes its bonuses.
            switch (oldItemId > 0 ? 1 : 0)
            {
                case 1:
                    currentSoldier.accuracy -= items[oldItemId - 1].accuracyBonus;
                    currentSoldier.stealth -= items[oldItemId - 1].stealthBonus;
                    switch (currentSoldier.stealth < currentSoldier.baseStealth ? 1 : 0)
                    {
                        case 1:
                            currentSoldier.stealth = currentSoldier.baseStealth;
                            break;
                    }
                    currentSoldier.luck -= items[oldItemId - 1].luckBonus;
                    switch (currentSoldier.luck < currentSoldier.baseLuck ? 1 : 0)
                    {
                        case 1:
                            currentSoldier.luck = currentSoldier.baseLuck;
                            break;
                    }
                    currentSoldier.defence -= items[oldItemId - 1].defenceBonus;
                    switch (currentSoldier.defence < currentSoldier.baseDefence ? 1 : 0)
                    {
                        case 1:
                            currentSoldier.defence = currentSoldier.baseDefence;
                            break;
                    }
                    currentSoldier.cooldown -= items[oldItemId - 1].cooldownBonus;
                    switch (currentSoldier.cooldown < currentSoldier.pauseTimer ? 1 : 0)
                    {
                        case 1:
                            currentSoldier.cooldown = currentSoldier.pauseTimer;
                            break;
                    }
                    currentSoldier.damage -= items[oldItemId - 1].damageBonus;
                    switch (currentSoldier.damage < currentSoldier.baseDamage ? 1 : 0)
                    {
                        case 1:
                            currentSoldier.damage = currentSoldier.baseDamage;
                            break;
                    }
                    logMessage((new StringBuffer()).append("Removed the bonus for ").append(items[oldItemId - 1].name).append(" to actor").toString());
                    break;
            }
            switch (emptySlot ? 1 : 0)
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
                    // each stat to its base value, and cooldown
                    // to pauseTimer.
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
                            emptySlot = false;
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
 * i is a 1-based item id. Bonuses are added to currentSoldier, and each stat, actionPoints included,
 * is then capped.
 */
private void applyBonus(int i)
{
    currentSoldier.accuracy += items[i - 1].accuracyBonus;
    currentSoldier.stealth += items[i - 1].stealthBonus;
    currentSoldier.luck += items[i - 1].luckBonus;
    currentSoldier.defence += items[i - 1].defenceBonus;
    currentSoldier.cooldown += items[i - 1].cooldownBonus;
    currentSoldier.damage += items[i - 1].damageBonus;
    // stats are capped at 80
    switch (currentSoldier.accuracy > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.accuracy = 80;
            break;
    }
    switch (currentSoldier.actionPoints > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.actionPoints = 80;
            break;
    }
    switch (currentSoldier.stealth > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.stealth = 80;
            break;
    }
    switch (currentSoldier.luck > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.luck = 80;
            break;
    }
    switch (currentSoldier.defence > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.defence = 80;
            break;
    }
    switch (currentSoldier.cooldown > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.cooldown = 80;
            break;
    }
    switch (currentSoldier.damage > 80 ? 1 : 0)
    {
        case 1:
            currentSoldier.damage = 80;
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
private static byte resultD;
private static byte queenCard;

  /**
   * Shows the stats and item slots of currentSoldier. The name comes from the soldiers vector and
   * the bars from soldiers2, both read at soldierIndex.
   */
  private void drawSoldierStats(Graphics g) {
    
    g.setColor(0x1b1680);
    g.fillRect(0, 0, 176, 208);
    g.drawImage(this.cycleBackground, 0, 0, 20);
    drawSmallText("READY", 2, 200, g);
    drawSmallText("CYCLE PLAYER", 106, 200, g);
    drawSmallText("5/FIRE TO RE-SELECT",  56, 51, g);
    
    drawSmallText(new StringBuffer().append(((currentSoldier).name)).append(" ").append((currentSoldier).lastName).toString(), 58, 35, g);
    
    drawSmallText("MORALE: ", 18, 65, g);
    drawSmallText("ACTION: ", 18, 75, g);
    drawSmallText("STEALTH: ", 18, 85, g);
    drawSmallText("LUCK: ", 18, 95, g);
    drawSmallText("DAMAGE: ", 18, 105, g);
    drawSmallText("ACCURACY: ", 18, 115, g);
    
    g.setColor( 0x660000 );
    g.fillRect(98, 65, soldiers2[soldierIndex].morale[0], 5);
    g.fillRect(98, 75, soldiers2[soldierIndex].actionPoints, 5);
    g.fillRect(98, 85, soldiers2[soldierIndex].stealth, 5);
    g.fillRect(98, 95, soldiers2[soldierIndex].luck, 5);
    g.fillRect(98, 105, soldiers2[soldierIndex].damage, 5);
    g.fillRect(98, 115, soldiers2[soldierIndex].accuracy, 5);
    
    g.setColor( 0x993333 );
    
    // A 3 px bar in a lighter colour, 1 px below the top of the dark 5 px bar, gives a two-tone
    // bar. The width in pixels equals the stat value.
    g.fillRect(98, 66, soldiers2[soldierIndex].morale[0], 3);
    g.fillRect(98, 76, soldiers2[soldierIndex].actionPoints, 3);
    g.fillRect(98, 86, soldiers2[soldierIndex].stealth, 3);
    g.fillRect(98, 96, soldiers2[soldierIndex].luck, 3);
    g.fillRect(98, 106, soldiers2[soldierIndex].damage, 3);
    g.fillRect(98, 116, soldiers2[soldierIndex].accuracy, 3);
    
    switch (currentSoldier.pattern[0]) {
                // Here a slot value of 0 means empty. Any other value is a 1-based index into
                // items.
                case 0: drawSmallText("1: ", 32, 148, g); break;
                default: drawSmallText(new StringBuffer().append("1: ").append(items[currentSoldier.pattern[0] - 1].name).toString(), 32, 148, g); break;
            }
            
            switch (currentSoldier.pattern[1]) {
                case 0: drawSmallText("2: ", 32, 162, g); break;
                default: drawSmallText(new StringBuffer().append("2: ").append(items[currentSoldier.pattern[1] - 1].name).toString(), 32, 162, g); break;
            }
            
            switch (currentSoldier.pattern[2]) {
                case 0: drawSmallText("3: ", 32, 176, g); break;
                default: drawSmallText(new StringBuffer().append("3: ").append(items[currentSoldier.pattern[2] - 1].name).toString(), 32, 176, g); break;
            }
            
    g.setClip(30, 31, 20, 20);
    // faceIcons is a strip of 20 px wide frames (faceIndex*16 + faceIndex*4 = faceIndex*20). Shifting the
    // image left under the 20×20 clip shows frame faceIndex: for faceIndex 2 the image is drawn at x
    // -10.
    g.drawImage(this.faceIcons, 30 - (currentSoldier.faceIndex * 16 + currentSoldier.faceIndex * 4), 31, 20);
    
if(keyPressed[1]){//ready
    nextState = 6;
    keyPressed[1] = false;
}
    if(keyPressed[3]) {//cycle player
      
      keyPressed[3] = false;
      soldierIndex++;
      // soldierIndex wraps around the soldiers vector. An empty vector would throw
      // ArithmeticException here.
      soldierIndex %= soldiers.size();
      currentSoldier = (Soldier)soldiers.elementAt(soldierIndex);
}if(keyPressed[4] || keyPressed[14]){
        
        keyPressed[4] = false;
        keyPressed[14] = false;
        
        nextState = 8;
        
      missionStarted = false;
      
      }
    
  }
  
/**
 * Read-only squad view with the gold total. Fire returns to screen 11.
 */
private void drawSquadInfo(Graphics g) {
    
    g.setColor(0x1b1680);
    g.fillRect(0, 0, 176, 208);
    g.drawImage(this.cycleBackground, 0, 0, 20);
    drawSmallText("" + gold , 32, 8, g);
    drawSmallText(new StringBuffer().append(((currentSoldier).name)).append(" ").append((currentSoldier).lastName).toString(), 58, 35, g);
    
    drawSmallText("MORALE: ", 18, 65, g);
    drawSmallText("ACTION: ", 18, 75, g);
    drawSmallText("STEALTH: ", 18, 85, g);
    drawSmallText("LUCK: ", 18, 95, g);
    drawSmallText("DAMAGE: ", 18, 105, g);
    drawSmallText("ACCURACY: ", 18, 115, g);
    
    
    g.setColor( 0x660000 );
    // Bars are half the stat value here: a value of 80 draws 40 px.
    g.fillRect(98, 65, soldiers2[soldierIndex].morale[0] >> 1, 5);
    g.fillRect(98, 75, soldiers2[soldierIndex].actionPoints >> 1, 5);
    g.fillRect(98, 85, soldiers2[soldierIndex].baseStealth >> 1, 5);
    g.fillRect(98, 95, soldiers2[soldierIndex].baseLuck >> 1, 5);
    g.fillRect(98, 105, soldiers2[soldierIndex].baseDamage >> 1, 5);
    g.fillRect(98, 115, soldiers2[soldierIndex].baseAccuracy >> 1, 5);
    
    g.setColor( 0x993333 );
    
    g.fillRect(98, 66, soldiers2[soldierIndex].morale[0] >> 1, 3);
    g.fillRect(98, 76, soldiers2[soldierIndex].actionPoints >> 1, 3);
    g.fillRect(98, 86, soldiers2[soldierIndex].baseStealth >> 1, 3);
    g.fillRect(98, 96, soldiers2[soldierIndex].baseLuck >> 1, 3);
    g.fillRect(98, 106, soldiers2[soldierIndex].baseDamage >> 1, 3);
    g.fillRect(98, 116, soldiers2[soldierIndex].baseAccuracy >> 1, 3);
    
    switch (currentSoldier.pattern[0]) {
                // Here a slot value of 0 means empty. Any other value is a 1-based index into
                // items.
                case 0: drawSmallText("1: ", 32, 148, g); break;
                default: drawSmallText(new StringBuffer().append("1: ").append(items[currentSoldier.pattern[0] - 1].name).toString(), 32, 148, g); break;
            }
            
            switch (currentSoldier.pattern[1]) {
                case 0: drawSmallText("2: ", 32, 162, g); break;
                default: drawSmallText(new StringBuffer().append("2: ").append(items[currentSoldier.pattern[1] - 1].name).toString(), 32, 162, g); break;
            }
            
            switch (currentSoldier.pattern[2]) {
                case 0: drawSmallText("3: ", 32, 176, g); break;
                default: drawSmallText(new StringBuffer().append("3: ").append(items[currentSoldier.pattern[2] - 1].name).toString(), 32, 176, g); break;
            }
            
    g.setClip(30, 31, 20, 20);
    g.drawImage(this.faceIcons, 30 - (currentSoldier.faceIndex * 16 + currentSoldier.faceIndex * 4), 31, 20);
    
    drawSmallText("5-EXIT",  centerX - 20, 198, g);    
 
    
if(keyPressed[4] || keyPressed[14]){
        
        keyPressed[4] = false;
        keyPressed[14] = false;
        
        nextState = 11;
      
}
}
  
/**
 * Campaign map. difficulty counts the unlocked campaigns, and campaignStage (0..9) is the one
 * under the cursor.
 */
private void drawCampaignMap(Graphics g) {
    
    
    g.setColor(0x1b1680);
    g.fillRect(0, 0, 176, 208);
    g.drawImage(headerImage, 0, 0, 20);
    
        // One flag per unlocked campaign: difficulty 3 draws the flags of campaigns 1–3.
        if (9 <= difficulty) g.drawImage(flagImage, 44, 77, 20);
        if (8 <= difficulty) g.drawImage(flagImage, 17, 66, 20);
        if (7 <= difficulty) g.drawImage(flagImage, 35, 112, 20);
        if (6 <= difficulty) g.drawImage(flagImage, 60, 96, 20);
        if (5 <= difficulty) g.drawImage(flagImage, 80, 48, 20);
        if (4 <= difficulty) g.drawImage(flagImage, 149, 61, 20);
        if (3 <= difficulty) g.drawImage(flagImage, 68, 117, 20);
        if (2 <= difficulty) g.drawImage(flagImage, 144, 32, 20);
        if (1 <= difficulty) g.drawImage(flagImage, 123, 40, 20);

    switch (campaignStage) {
            case 0:  
                g.setColor(0x1b1680);//erase
                g.fillArc(125, 50, 8, 8, 0, 360); 
                    // Only stages below difficulty can be chosen. The rest show "NOT COMPLETED
                    // YET".
                    if(campaignStage < difficulty) {
                    drawSmallText("CAMPAIGN 1:", 62, 142, g);
                    drawSmallText("THE AWAKENING!", 62, 150, g);
                    g.drawImage(flagImage, 123, 40, 20);
                    }else {
                      drawSmallText("NOT COMPLETED YET", 62, 142, g);
                    }                
                    break;
           case 1:  
                g.setColor(0x1b1680);
                g.fillArc(147, 43, 8, 8, 0, 360);   
                    if(campaignStage < difficulty) {
                    drawSmallText("CAMPAIGN 2:", 62, 142, g);
                    drawSmallText("BOSTON BOYCOTT", 62, 150, g);    
                    } else {
                      drawSmallText("NOT COMPLETED YET", 62, 142, g);
                    }           
                    break;
                 case 2:  
                g.setColor(0x1b1680);
                g.fillArc(71, 126, 8, 8, 0, 360);                   
                    if(campaignStage < difficulty) {
                    drawSmallText("CAMPAIGN 3:", 62, 142, g);
                    drawSmallText("SAVING THE", 62, 150, g);    
                    drawSmallText("CONGRESS MAN", 62, 158, g);
                    } else {
                      drawSmallText("NOT COMPLETED YET", 62, 142, g);
                      }   
                    break;
                 case 3:  
                g.setColor(0x1b1680);
                g.fillArc(151, 72, 8, 8, 0, 360);                  
                    if(campaignStage < difficulty) {
                    drawSmallText("CAMPAIGN 4:", 62, 142, g);
                    drawSmallText("DORCHESTER HEIGHTS", 62, 150, g);
                    } else {
                      drawSmallText("NOT COMPLETED YET", 62, 142, g);
                      }    
                    break;
                 case 4:  
                g.setColor(0x1b1680);
                g.fillArc(83, 58, 8, 8, 0, 360);                 
                    if(campaignStage < difficulty) {
                    drawSmallText("CAMPAIGN 5:", 62, 142, g);
                    drawSmallText("THE HUDSON SIEGE", 62, 150, g);
                    } else {
                      drawSmallText("NOT COMPLETED YET", 62, 142, g);
                      }   
                    break;
                 case 5:  
                g.setColor(0x1b1680);
                g.fillArc(61, 105, 8, 8, 0, 360);               
                    if(campaignStage < difficulty) {
                    drawSmallText("CAMPAIGN 6:", 62, 142, g);
                    drawSmallText("SAVING GEN.", 62, 150, g);  
                    drawSmallText("WASHINGTON", 62, 158, g);
                    } else {
                      drawSmallText("NOT COMPLETED YET", 62, 142, g);
                      }    
                    break;
                 case 6:  
                g.setColor(0x1b1680);
                g.fillArc(38, 123, 8, 8, 0, 360);                  
                    if(campaignStage < difficulty) {
                    drawSmallText("CAMPAIGN 7:", 62, 142, g);
                    drawSmallText("BATTLE OF", 62, 150, g);  
                    drawSmallText("HARLEM HEIGHTS", 62, 158, g);
                    } else {
                drawSmallText("NOT COMPLETED YET", 62, 142, g);
                }   
                    break;
                 case 7:  
                g.setColor(0x1b1680);
                g.fillArc(21, 76, 8, 8, 0, 360);                   
                    if(campaignStage < difficulty) {
                    drawSmallText("CAMPAIGN 8:", 62, 142, g);
                    drawSmallText("BATTLE OF", 62, 150, g);  
                    drawSmallText("WHITE PLAINS", 62, 158, g);
                    } else {
                drawSmallText("NOT COMPLETED YET", 62, 142, g);
                }    
                    break;
                 case 8:  
                g.setColor(0x1b1680);
                g.fillArc(48, 87, 8, 8, 0, 360);                 
                    if(campaignStage < difficulty) {
                    drawSmallText("CAMPAIGN 9:", 62, 142, g);
                    drawSmallText("FORT WASHINGTON", 62, 150, g); 
                    } else {
                drawSmallText("NOT COMPLETED YET", 62, 142, g);
                }   
                    break;
                 case 9:  
                g.setColor(0x1b1680);
                g.fillArc(10, 170, 8, 8, 0, 360);                
                    if(campaignStage < difficulty) {
                    drawSmallText("CAMPAIGN 10:", 62, 142, g);
                    drawSmallText("THE BEGINNING", 62, 150, g);    
                    drawSmallText("OF THE END", 62, 158, g);  
                    } else {
                drawSmallText("NOT COMPLETED YET", 62, 142, g);
                }   
                    break;
            }
    
            
                if (canAssignAll && campaignStage < difficulty) {
                    g.drawImage(arrowIcon, centerX - (arrowIcon.getWidth() >> 1), 86, 20);
                    drawBigText("MISSION SELECTED", 16, 97, g);
                    // The selection message stays for 2 s after lastTickTime before the screen
                    // changes. The target depends on whether a mission is already started.
                    if (nowMillis() - lastTickTime > 2000L) {
                     if(!missionStarted) {
          nextState = 8;
          }else {
       nextState  = 6;
          }       
                    }
                } else if (canAssignAll) {
                    g.drawImage(arrowIcon, centerX - (arrowIcon.getWidth() >> 1), 86, 20);
                    drawBigText("NOT YET", 55, 97, g);
                    // After an invalid pick, "NOT YET" is shown for 2 s, then the map hands off to
                    // screen 9 and clears the selection state.
                    if (nowMillis() - lastTickTime > 2000L) {
                         nextState = 9;
                         canAssignAll = false;
                    }
                }
                
                // Keys are read only while no selection message is showing, so presses during the
                // 2 s wait have no effect.
                if (!canAssignAll) {
                    if (keyPressed[10]) {//down
                        keyPressed[10] = false;
                        campaignStage++;
                        // Moving down from stage 9 wraps to 0, and moving up from 0 wraps to 9.
                        if (campaignStage >= 10) {
                            campaignStage = 0;   
                        }                      
                        logMessage(new StringBuffer().append("current mission number:").append(missionNumber).append(",").append(campaignStage).toString());
                    }
                    if (keyPressed[9]) {//up
                        keyPressed[9] = false;
                        campaignStage--;
                        if (campaignStage < 0) {
                            campaignStage = 9;
                        }
                        logMessage(new StringBuffer().append("current mission number:").append(missionNumber).append(",").append(campaignStage).toString());
                    }
                    if (keyPressed[1]) {//return
                        nextState = 6;
                        keyPressed[1] = false;
                    }
                    if (keyPressed[3]){
                         nextState = 12;//brief   
                         keyPressed[3] = false;
                    }                    
                    if (keyPressed[4] || keyPressed[14]) {
                        keyPressed[4] = false;
                        keyPressed[14] = false;
                        if(campaignStage < difficulty) {
                        // missionNumber is 1-based (1..10) and is set only for an unlocked stage.
                        missionNumber = (byte)(campaignStage+1);
                        logMessage(new StringBuffer().append("Mission ").append(missionNumber).append(" chosen").toString());            
                    }
                        canAssignAll = true;
                        // Starts the 2 s message timer checked above.
                        lastTickTime = nowMillis();
                    }
                    drawSmallText("RETURN", 2, 200, g);
          drawSmallText("SELECT", 74, 200, g);
          drawSmallText("BRIEF", 150, 200, g);
                }
    }

/**
 * Pools the state of the eight soldiers into gold. It also clears the bet, phase, chosen card and
 * queen position, so each visit to the card game starts at phase 0 with no bet.
 */
private static void updateTotalGold() {
    gold = 0;
        gold+=soldiers2[0].gold; 
        gold+=soldiers2[1].gold; 
        gold+=soldiers2[2].gold; 
        gold+=soldiers2[3].gold; 
        gold+=soldiers2[4].gold; 
        gold+=soldiers2[5].gold; 
        gold+=soldiers2[6].gold; 
        gold+=soldiers2[7].gold; 
        logMessage(new StringBuffer().append("There is a total of ").append(gold).append(" gold").toString());
        betAmount = 0;
        cardPhase = 0;
	resultD = 0;
        queenCard = 0;     
}

/**
 * Card game. cardPhase is 0 while placing a bet, 1 while choosing a card, 2 on the reveal press
 * and 3 while the result is shown. Keys are handled after drawing, so a change shows on the next
 * frame.
 */
private void drawQueenGame(Graphics g) {
    g.setColor(0x1b1680);
    g.fillRect(0, 0, 176, 208);
    g.drawImage(denBgImage, 0, 0, 20);

drawSmallText("RETURN", 2, 200, g);
    
    switch (cardPhase) {
                      case 0:  
                          switch(betAmount){
                            case 0:     drawSmallText("PLACE BET", 64, 185, g);  break;
                            default:   
             drawSmallText("5-START", 70, 185, g);   break;                         
                          }
                          
                          // Each clip shows a 6 px high slice of arrowsImage. The first shows its
                          // top rows at y 120, and the second shows rows 38–43 at y 146. The clip
                          // must go back to the full screen afterwards or the rest of the frame is
                          // cut off.
                          g.setClip(100, 120, 32, 6); g.drawImage(arrowsImage, 100, 120, 20);
                          g.setClip(100, 146, 32, 6); g.drawImage(arrowsImage, 100, 108, 20);
                          g.setClip(0, 0, 176, 208);
                          break;
                      case 1:  drawSmallText("SELECT CARD", 58, 185, g);
                       g.setColor(0xff0000);//highlight the selected card
                        // The cards sit 46 px apart at x 22, 68 and 114. The red rectangle starts
                        // 2 px up and left and is 4 px larger, leaving a 2 px border: for resultD
                        // 1 it starts at x 66.
                        g.fillRect(20 + 46*resultD , 60, cardBackImage.getWidth() + 4 ,  cardBackImage.getHeight() + 4);
                       break;  
                         
              } 
	     
              drawSmallText("FIND THE QUEEN", 50, 33, g);     
              drawSmallText("BET AMOUNT: " + betAmount, 44, 132, g);   
              	     
              g.drawImage(cardBackImage,22, 61, 20); 
	      g.drawImage(cardBackImage,68, 61, 20);
              g.drawImage(cardBackImage,114, 61, 20); 
               
                	  
                  switch (cardPhase) {
                      case 1: 
                        drawSmallText("5 TO" , 28+ 46*resultD, 78, g);
		        drawSmallText("SELECT" , 24+ 46*resultD, 88, g);                           
	                break;
                      case 2: case 3:
                         if(queenCard == 0) {
                            g.drawImage(cardQueenImage, 22, 61, 20); }
                            else {g.drawImage(card5Image, 22, 61, 20);}              

                                 if (queenCard == 1) {
                                     g.drawImage(cardQueenImage, 68, 61, 20); }
                            else {g.drawImage(card5Image, 68, 61, 20);}
                    
                                if(queenCard == 2) {
                                  g.drawImage(cardQueenImage, 114, 61, 20); }
                            else {g.drawImage(card5Image, 114, 61, 20);}
                    
                                if(resultD != queenCard) {
                                    drawSmallText("YOU LOSE", 58, 185, g);
                                }else {        
		                    drawSmallText("YOU WIN", 58, 185, g);
                                }
              drawSmallText("PLAY AGAIN", 118, 200, g);
              // Phase 2 lasts only until the next draw. From then on the cards stay face up and
              // only "PLAY AGAIN" (key 3) clears the round.
              cardPhase = 3;
                break;

}
        drawSmallText(""+gold, 32, 8, g);
       
	 if(keyPressed[3]){//reset
         keyPressed[3] = false;
            // A reset only takes effect once the result is shown, so a bet cannot be dropped
            // mid-round this way.
            if(cardPhase == 3) 
                {cardPhase = 0; betAmount = 0;} 
         } 
 
 if(keyPressed[1]){//return
        keyPressed[1] = false;
        nextState = 6;
        // A bet taken at phase 1 but not yet settled at phase 2 goes back to gold before it is
        // split among the soldiers.
        if(cardPhase == 1 || cardPhase == 2) {gold += betAmount;} 
     // Gold goes back into the soldiers' state evenly, and the last soldier takes the remainder.
     // With gold 103 each gets 12 and soldiers2[7] gets 103 - 84 = 19.
     int smallPayout = gold / soldiers2.length;
      
        soldiers2[0].gold = smallPayout; 
        soldiers2[1].gold = smallPayout; 
        soldiers2[2].gold = smallPayout; 
        soldiers2[3].gold = smallPayout; 
        soldiers2[4].gold = smallPayout; 
        soldiers2[5].gold = smallPayout; 
        soldiers2[6].gold = smallPayout; 
        soldiers2[7].gold = gold - (smallPayout * (soldiers2.length-1) ) ;  
        
}
 if(keyPressed[4]||keyPressed[14]){
     keyPressed[4] = false; 
     keyPressed[14] = false; 
        // The phase 1→2 check runs before the phase 0→1 check, so one fire press moves the round
        // forward by exactly one phase and never from betting straight to the reveal.
        if(cardPhase == 1) 
            {cardPhase = 2;}
    if(betAmount > 0 & cardPhase == 0) {
        cardPhase = 1;     
        gold -= betAmount;     
    }
        
        switch (cardPhase) {
                      // Payout happens only on the press that sets phase 2. The next draw turns
                      // phase 2 into 3, so later fire presses match no case and cannot pay twice.
                      case 2: 
                          queenCard = (byte)(0);
	for (byte i=0; i<8; i++) {
	  queenCard = (byte)randomInt(0, 2);
	    }
                logMessage(new StringBuffer().append("You chose card ").append(resultD).append(" and Queen is in card ").append(queenCard).toString());
                cardPhase = 2;
             //win
            if(queenCard == resultD) {
                  // A win pays 2.5 times the bet on top of the stake already taken, with integer
                  // halving: a bet of 20 adds 20+20+10 = 50, and a bet of 10 adds 10+10+5 = 25.
                  gold += betAmount + betAmount + (betAmount/2);
            }
                break;

	    }
    }
 
 if(keyPressed[8]){//raise bet
        keyPressed[8] = false;
        // The bet rises in steps of 10, stops at 50 and never goes above the gold held. It can
        // change only while betting.
        if(cardPhase == 0 && betAmount + 10 <= gold && betAmount < 50) {betAmount += 10;}
}
 
 if(keyPressed[10]){//down
        keyPressed[10] = false;
        if(cardPhase == 1) 
        {
      resultD++; 
      resultD %= (3); 
        }
}
 
  if(keyPressed[9]){//up
        keyPressed[9] = false;
        if(cardPhase == 1) 
        { 
    resultD--;
    if (resultD < 0) {
      // Going up from the first card wraps to the third (index 2). Going down wraps through the
      // modulo at the other end.
      resultD = (byte)(3 - 1);
    } 
        }
}
  
 if(keyPressed[11]){//lower bet
     keyPressed[11] = false;
        // The bet never drops below 0.
        if(cardPhase == 0 && betAmount >= 10)  {betAmount -= 10;}
}
 
  
}

/**
 * Splits gold across the eight soldiers the same way as leaving the card game: gold / length each,
 * remainder to index 7. The fixed indices 0..7 and the length-1 remainder account for all the gold
 * only when soldiers2 has exactly eight entries.
 */
private static void distributeGold() {
    int smallPayout = gold / soldiers2.length;
      
        soldiers2[0].gold = smallPayout; 
        soldiers2[1].gold = smallPayout; 
        soldiers2[2].gold = smallPayout; 
        soldiers2[3].gold = smallPayout; 
        soldiers2[4].gold = smallPayout; 
        soldiers2[5].gold = smallPayout; 
        soldiers2[6].gold = smallPayout; 
        soldiers2[7].gold = gold - (smallPayout * (soldiers2.length-1) ) ;  
}

        private static String[] archiveLines;

	private static final String[] campaignTitles = {
                                "1776'S LIVING STANDARD?",
                                "ABOUT THE LOYALISTS",
                                "THE FIRST SUBMARINE?",
                                "THE BEST SPYMASTER?",
                                "WHO WAS KING GEORGE?",
                                "THE FRENCH AT YORKTOWN?"
                                };

        // index of the current soldier
        private static byte activeIndex;

	/**
	 * A value of 1 means the end-of-mission text panel is showing. Closing the panel increments
	 * it, so any other value means no panel.
	 */
	private static byte bombStatus;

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
                    // commanderIndex must stay within 0-2 to index signerNames.
                    drawSmallText(signerNames[commanderIndex]+" HAS STUBBORNLY",20,86,g);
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

			// Resets eight roster slots, so soldiers2 must have at least 8 entries. hitPoints goes
			// back to maxHitPoints only when it is positive.
			for (byte sIdx0 = 0; sIdx0 < 8; sIdx0++)
			{
				this.soldiers2[sIdx0].picked = 0;
                                this.soldiers2[sIdx0].actionPoints = 25;
				if (this.soldiers2[sIdx0].hitPoints > 0)
				{
					this.soldiers2[sIdx0].hitPoints = this.soldiers2[sIdx0].maxHitPoints;
				}
			}
			// a mission without kills improves the leader's stats
			if (this.dangerLevel == 0)
			{
				// The squad vector must still hold its first member here; it is emptied only
				// further down.
				currentSoldier = (Soldier)this.soldiers.elementAt(0);
				currentSoldier.baseLuck += 5;
				currentSoldier.baseDefence += 5;
				currentSoldier.baseDamage += 5;
				currentSoldier.baseStealth += 5;
                                // Each stat is capped at 80 after the bonus, so 78 becomes 80, not
                                // 83.
                                if (currentSoldier.baseLuck > 80) {currentSoldier.baseLuck=80;}
                                if (currentSoldier.baseDefence > 80) {currentSoldier.baseDefence=80;}
                                if (currentSoldier.baseDamage > 80) {currentSoldier.baseDamage=80;}
                                if (currentSoldier.baseStealth > 80) {currentSoldier.baseStealth=80;}
			}
			// The mission's gold accumulates on the first roster entry.
			this.soldiers2[0].gold += gold;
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
						this.soldiers2[sIdx1].picked = 0;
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
					campaignStage = 0;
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
			// Each mission loader gets enemyBaseHitPoints (20 at start) plus 5 per difficulty
			// level, for example 30 at level 2.
			this.loadMission1(enemyBaseHitPoints + this.difficultyLevel * 5);
			break;
		case 2:
			this.loadMission2(enemyBaseHitPoints + this.difficultyLevel * 5);
			break;
		case 3:
			this.loadMission3(enemyBaseHitPoints + this.difficultyLevel * 5);
			break;
		case 4:
			loadMission4(enemyBaseHitPoints + this.difficultyLevel * 5);
			break;
		case 5:
			loadMission5(enemyBaseHitPoints + this.difficultyLevel * 5);
			break;
		case 6:
			loadMission6(enemyBaseHitPoints + this.difficultyLevel * 5);
			break;
		case 7:
			loadMission7(enemyBaseHitPoints + this.difficultyLevel * 5);
			break;
		case 8:
			loadMission8(enemyBaseHitPoints + this.difficultyLevel * 5);
			break;
		case 9:
			loadMission9(enemyBaseHitPoints + this.difficultyLevel * 5);
			break;
		case 10:
			loadMission10(enemyBaseHitPoints + this.difficultyLevel * 5);
			break;
		}
		// Read after loading, since the loader fills the soldiers vector. positions needs a row
		// for each soldier.
		this.soldierCount = (byte)this.soldiers.size();
		for (byte sIdx0 = 0; sIdx0 < this.soldierCount; sIdx0 = (byte)(sIdx0 + 1))
		{
			Soldier soldier;
			(soldier = (Soldier)this.soldiers.elementAt(sIdx0)).morale[1] = soldier.morale[0];
			soldier.setPosition(positions[sIdx0][0], positions[sIdx0][1]);
			soldier.frame = 1;

			logMessage("squadsize:" + this.soldierCount + "," + missionId);

			// Sized to the enemy array the loader set, so enemies must be assigned before this
			// loop.
			soldier.inSight = new boolean[this.enemies.length];
			for (byte vIdx1 = 0; vIdx1 < soldier.inSight.length; vIdx1 = (byte)(vIdx1 + 1))
			{
				soldier.inSight[vIdx1] = false;
			}
			// State 1 is the state drawn with animated frames in the world view.
			soldier.state = 1;
		}
		scrollMap();
		activeIndex = 0;
		// The first soldier becomes the active one once the map has scrolled.
		selectCursor(activeIndex);
	}

    /**
     * Sets up mission 1 in place: map file, map size, guards, four start cells, then buildings.
     * The later steps depend on attackRange, positions and buildings being ready beforehand.
     */
    private void loadMission1(int missionNum) {
        map.loadMap("/Mission1.TXT");
        // These copies are only valid once loadMap has run, so they must stay after it. Reading
        // them earlier would keep the previous map's size in the static fields.
        mapWidth = map.mapWidth;
        mapHeight = map.mapHeight;
        // enemies is replaced by a new array sized to exactly this mission's guard count, so
        // enemies.length equals the number of guards and no slot stays null. Each Guard's first
        // argument repeats its array index, so keep the two equal when adding or removing a guard.
        enemies = new Guard[11];
        // attackRange must be set before this loader runs. The byte is passed by value, so a later
        // change to attackRange does not reach guards already built. missionNum goes to every
        // Guard unchecked; nothing here makes it match the mission file loaded above. The loaders
        // only use the exact strings "N", "S", "E", "W", "Stand" and "Patrol".
        enemies[0] = new Guard(0, missionNum, 4, 6, "S", "Stand", attackRange);
        enemies[1] = new Guard(1, missionNum, 5, 6, "S", "Patrol", attackRange);
        enemies[2] = new Guard(2, missionNum, 7, 6, "S", "Patrol", attackRange);
        enemies[3] = new Guard(3, missionNum, 11, 3, "S", "Stand", attackRange);
        enemies[4] = new Guard(4, missionNum, 12, 3, "S", "Stand", attackRange);
        enemies[5] = new Guard(5, missionNum, 13, 3, "S", "Stand", attackRange);
        enemies[6] = new Guard(6, missionNum, 3, 11, "E", "Patrol", attackRange);
        enemies[7] = new Guard(7, missionNum, 3, 12, "E", "Stand", attackRange);
        enemies[8] = new Guard(8, missionNum, 3, 13, "E", "Stand", attackRange);
        enemies[9] = new Guard(9, missionNum, 15, 6, "S", "Patrol", attackRange);
        enemies[10] = new Guard(10, missionNum, 16, 6, "S", "Patrol", attackRange);
        // positions must already hold at least four rows of two bytes, because this loader only
        // overwrites entries 0 to 3 and never allocates. A shorter array throws
        // ArrayIndexOutOfBoundsException here. Each row is one start cell as a [0], [1] pair, so
        // this mission puts the four soldiers in the 2x2 block (14,16), (15,16), (14,15), (15,15).
        positions[0][0] = 14;
        positions[0][1] = 16;
        positions[1][0] = 15;
        positions[1][1] = 16;
        positions[2][0] = 14;
        positions[2][1] = 15;
        positions[3][0] = 15;
        positions[3][1] = 15;
        // This appends to buildings and never clears it, so the list must be emptied before a
        // mission loads. Otherwise the previous mission's buildings stay in front of these. Each
        // randomInt(1, 4) call draws a fresh value, so loading the same mission again can give
        // different values in that slot. The first building here gets a fixed 11 there instead.
        buildings.addElement(new Building(1, 2, 2, 2, 2, "Y", 0, 11, 2));
        buildings.addElement(new Building(2, 5, 1, 2, 2, "N", 0, randomInt(1, 4), 21));
        buildings.addElement(new Building(3, 7, 1, 2, 2, "N", 0, randomInt(1, 4), 21));
        buildings.addElement(new Building(4, 9, 2, 2, 2, "N", 0, randomInt(1, 4), 21));
        buildings.addElement(new Building(5, 6, 3, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(6, 3, 4, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(7, 1, 9, 2, 2, "N", 0, randomInt(1, 4), 0));
    }

    private void loadMission2(int missionNum) {
        map.loadMap("/Mission2.TXT");
        mapWidth = map.mapWidth;
        mapHeight = map.mapHeight;
        enemies = new Guard[15];
        enemies[0] = new Guard(0, missionNum, 12, 8, "N", "Stand", attackRange);
        enemies[1] = new Guard(1, missionNum, 13, 8, "N", "Patrol", attackRange);
        enemies[2] = new Guard(2, missionNum, 14, 8, "N", "Patrol", attackRange);
        enemies[3] = new Guard(3, missionNum, 15, 8, "N", "Stand", attackRange);
        enemies[4] = new Guard(4, missionNum, 1, 9, "E", "Stand", attackRange);
        enemies[5] = new Guard(5, missionNum, 1, 10, "E", "Patrol", attackRange);
        enemies[6] = new Guard(6, missionNum, 1, 11, "E", "Patrol", attackRange);
        enemies[7] = new Guard(7, missionNum, 13, 14, "N", "Stand", attackRange);
        enemies[8] = new Guard(8, missionNum, 14, 14, "N", "Stand", attackRange);
        enemies[9] = new Guard(9, missionNum, 15, 14, "N", "Patrol", attackRange);
        enemies[10] = new Guard(10, missionNum, 16, 14, "N", "Patrol", attackRange);
        enemies[11] = new Guard(11, missionNum, 1, 7, "N", "Stand", attackRange);
        enemies[12] = new Guard(12, missionNum, 2, 7, "N", "Stand", attackRange);
        enemies[13] = new Guard(13, missionNum, 3, 7, "N", "Stand", attackRange);
        enemies[14] = new Guard(14, missionNum, 4, 7, "N", "Stand", attackRange);
        positions[0][0] = 10;
        positions[0][1] = 1;
        positions[1][0] = 11;
        positions[1][1] = 1;
        positions[2][0] = 12;
        positions[2][1] = 1;
        positions[3][0] = 13;
        positions[3][1] = 1;
        // This first building takes fixed 11, 2 where the rest draw randomInt(1, 4) and pass 0 or
        // 21. Building ids run 1 to 7 in the order they are appended.
        buildings.addElement(new Building(1, 1, 13, 2, 2, "N", 0, 11, 2));
        buildings.addElement(new Building(2, 3, 16, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(3, 5, 17, 2, 2, "N", 0, randomInt(1, 4), 21));
        buildings.addElement(new Building(4, 7, 17, 2, 2, "N", 0, randomInt(1, 4), 21));
        buildings.addElement(new Building(5, 10, 17, 2, 2, "N", 0, randomInt(1, 4), 21));
        buildings.addElement(new Building(6, 14, 16, 2, 2, "Y", 0, randomInt(1, 4), 21));
        buildings.addElement(new Building(7, 17, 18, 2, 2, "N", 0, randomInt(1, 4), 21));
    }

    private void loadMission3(int missionNum) {
        map.loadMap("/Mission3.TXT");
        mapWidth = map.mapWidth;
        mapHeight = map.mapHeight;
        enemies = new Guard[19];
        enemies[0] = new Guard(0, missionNum, 13, 3, "W", "Stand", attackRange);
        enemies[1] = new Guard(1, missionNum, 13, 4, "W", "Stand", attackRange);
        enemies[2] = new Guard(2, missionNum, 13, 5, "W", "Stand", attackRange);
        enemies[3] = new Guard(3, missionNum, 13, 6, "W", "Stand", attackRange);
        enemies[4] = new Guard(4, missionNum, 13, 7, "W", "Stand", attackRange);
        enemies[5] = new Guard(5, missionNum, 13, 8, "W", "Stand", attackRange);
        enemies[6] = new Guard(6, missionNum, 13, 9, "W", "Stand", attackRange);
        enemies[7] = new Guard(7, missionNum, 15, 9, "W", "Stand", attackRange);
        enemies[8] = new Guard(8, missionNum, 15, 10, "W", "Stand", attackRange);
        enemies[9] = new Guard(9, missionNum, 15, 11, "W", "Stand", attackRange);
        enemies[10] = new Guard(10, missionNum, 10, 13, "W", "Stand", attackRange);
        enemies[11] = new Guard(11, missionNum, 10, 14, "W", "Stand", attackRange);
        enemies[12] = new Guard(12, missionNum, 10, 15, "W", "Stand", attackRange);
        enemies[13] = new Guard(13, missionNum, 10, 16, "W", "Stand", attackRange);
        enemies[14] = new Guard(14, missionNum, 3, 6, "S", "Stand", attackRange);
        enemies[15] = new Guard(15, missionNum, 4, 6, "S", "Stand", attackRange);
        enemies[16] = new Guard(16, missionNum, 5, 6, "S", "Stand", attackRange);
        enemies[17] = new Guard(17, missionNum, 6, 6, "S", "Stand", attackRange);
        enemies[18] = new Guard(18, missionNum, 7, 6, "S", "Stand", attackRange);
        positions[0][0] = 3;
        positions[0][1] = 16;
        positions[1][0] = 4;
        positions[1][1] = 16;
        positions[2][0] = 3;
        positions[2][1] = 17;
        positions[3][0] = 4;
        positions[3][1] = 17;
        buildings.addElement(new Building(1, 0, 8, 2, 2, "N", 0, 11, 2));
        buildings.addElement(new Building(2, 0, 13, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(3, 1, 16, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(4, 5, 16, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(5, 4, 18, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(6, 14, 5, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(7, 16, 3, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(8, 13, 1, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(9, 17, 0, 2, 2, "Y", 0, randomInt(1, 4), 0));
    }

    private void loadMission4(int missionNum) {
        map.loadMap("/Mission4.TXT");
        mapWidth = map.mapWidth;
        mapHeight = map.mapHeight;
        enemies = new Guard[14];
        enemies[0] = new Guard(0, missionNum, 2, 6, "S", "Stand", attackRange);
        enemies[1] = new Guard(1, missionNum, 3, 6, "S", "Stand", attackRange);
        enemies[2] = new Guard(2, missionNum, 4, 6, "S", "Patrol", attackRange);
        enemies[3] = new Guard(3, missionNum, 5, 6, "S", "Patrol", attackRange);
        enemies[4] = new Guard(4, missionNum, 6, 6, "S", "Patrol", attackRange);
        enemies[5] = new Guard(5, missionNum, 7, 6, "S", "Patrol", attackRange);
        enemies[6] = new Guard(6, missionNum, 4, 3, "S", "Stand", attackRange);
        enemies[7] = new Guard(7, missionNum, 5, 3, "S", "Stand", attackRange);
        enemies[8] = new Guard(8, missionNum, 6, 3, "S", "Stand", attackRange);
        enemies[9] = new Guard(9, missionNum, 13, 9, "S", "Stand", attackRange);
        enemies[10] = new Guard(10, missionNum, 14, 9, "S", "Stand", attackRange);
        enemies[11] = new Guard(11, missionNum, 15, 9, "S", "Stand", attackRange);
        enemies[12] = new Guard(12, missionNum, 16, 9, "S", "Patrol", attackRange);
        enemies[13] = new Guard(13, missionNum, 17, 9, "S", "Patrol", attackRange);
        positions[0][0] = 5;
        positions[0][1] = 17;
        positions[1][0] = 6;
        positions[1][1] = 17;
        positions[2][0] = 7;
        positions[2][1] = 17;
        positions[3][0] = 8;
        positions[3][1] = 17;
        // Only missions 4, 5 and 9 write alternatePositions. Every other loader leaves it
        // untouched, so after those missions it still holds whatever was last written. Like
        // positions, it must already have at least four rows of two bytes.
        alternatePositions[0][0] = 6;
        alternatePositions[0][1] = 1;
        alternatePositions[1][0] = 6;
        alternatePositions[1][1] = 2;
        alternatePositions[2][0] = 7;
        alternatePositions[2][1] = 1;
        alternatePositions[3][0] = 7;
        alternatePositions[3][1] = 2;
        // Only mission 4 passes 21 as the seventh Building argument; every other mission passes 0
        // there.
        buildings.addElement(new Building(1, 13, 5, 2, 2, "N", 21, 11, 2));
        buildings.addElement(new Building(2, 15, 5, 2, 2, "Y", 21, randomInt(1, 4), 21));
    }

    private void loadMission5(int missionNum) {
        map.loadMap("/Mission5.TXT");
        mapWidth = map.mapWidth;
        mapHeight = map.mapHeight;
        enemies = new Guard[22];
        enemies[0] = new Guard(0, missionNum, 8, 6, "S", "Stand", attackRange);
        enemies[1] = new Guard(1, missionNum, 9, 6, "S", "Stand", attackRange);
        enemies[2] = new Guard(2, missionNum, 10, 6, "S", "Stand", attackRange);
        enemies[3] = new Guard(3, missionNum, 11, 6, "S", "Stand", attackRange);
        enemies[4] = new Guard(4, missionNum, 12, 6, "S", "Stand", attackRange);
        enemies[5] = new Guard(5, missionNum, 13, 6, "S", "Stand", attackRange);
        enemies[6] = new Guard(6, missionNum, 6, 3, "S", "Stand", attackRange);
        enemies[7] = new Guard(7, missionNum, 8, 3, "S", "Patrol", attackRange);
        enemies[8] = new Guard(8, missionNum, 7, 3, "S", "Patrol", attackRange);
        enemies[9] = new Guard(9, missionNum, 9, 3, "S", "Stand", attackRange);
        enemies[10] = new Guard(10, missionNum, 9, 18, "N", "Stand", attackRange);
        enemies[11] = new Guard(11, missionNum, 10, 18, "N", "Stand", attackRange);
        enemies[12] = new Guard(12, missionNum, 11, 18, "N", "Patrol", attackRange);
        enemies[13] = new Guard(13, missionNum, 12, 18, "N", "Patrol", attackRange);
        enemies[14] = new Guard(14, missionNum, 13, 18, "N", "Patrol", attackRange);
        enemies[15] = new Guard(15, missionNum, 14, 18, "N", "Stand", attackRange);
        enemies[16] = new Guard(16, missionNum, 15, 18, "N", "Stand", attackRange);
        enemies[17] = new Guard(17, missionNum, 2, 15, "N", "Stand", attackRange);
        enemies[18] = new Guard(18, missionNum, 3, 15, "N", "Stand", attackRange);
        enemies[19] = new Guard(19, missionNum, 4, 15, "N", "Patrol", attackRange);
        enemies[20] = new Guard(20, missionNum, 5, 15, "N", "Patrol", attackRange);
        enemies[21] = new Guard(21, missionNum, 6, 15, "N", "Patrol", attackRange);
        positions[0][0] = 9;
        positions[0][1] = 11;
        positions[1][0] = 10;
        positions[1][1] = 11;
        positions[2][0] = 11;
        positions[2][1] = 11;
        positions[3][0] = 12;
        positions[3][1] = 11;
        // The alternate start cells here form the 2x2 block (9,1), (10,1), (9,2), (10,2). The main
        // start row is (9,11) to (12,11).
        alternatePositions[0][0] = 9;
        alternatePositions[0][1] = 1;
        alternatePositions[1][0] = 10;
        alternatePositions[1][1] = 1;
        alternatePositions[2][0] = 9;
        alternatePositions[2][1] = 2;
        alternatePositions[3][0] = 10;
        alternatePositions[3][1] = 2;
        buildings.addElement(new Building(1, 2, 5, 2, 2, "N", 0, 11, 2));
        buildings.addElement(new Building(2, 6, 5, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(3, 17, 5, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(4, 11, 4, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(5, 13, 4, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(6, 3, 3, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(7, 18, 3, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(8, 13, 2, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(9, 2, 1, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(10, 4, 1, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(11, 7, 1, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(12, 0, 0, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(13, 11, 0, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(14, 17, 0, 2, 2, "N", 0, randomInt(1, 4), 0));
    }

    private void loadMission6(int missionNum) {
        map.loadMap("/Mission6.TXT");
        mapWidth = map.mapWidth;
        mapHeight = map.mapHeight;
        enemies = new Guard[8];
        enemies[0] = new Guard(0, missionNum, 13, 2, "S", "Patrol", attackRange);
        enemies[1] = new Guard(1, missionNum, 14, 2, "S", "Patrol", attackRange);
        enemies[2] = new Guard(2, missionNum, 15, 2, "S", "Patrol", attackRange);
        enemies[3] = new Guard(3, missionNum, 16, 2, "S", "Patrol", attackRange);
        enemies[4] = new Guard(4, missionNum, 9, 6, "S", "Stand", attackRange);
        enemies[5] = new Guard(5, missionNum, 10, 6, "S", "Patrol", attackRange);
        enemies[6] = new Guard(6, missionNum, 11, 6, "S", "Stand", attackRange);
        enemies[7] = new Guard(7, missionNum, 12, 6, "S", "Patrol", attackRange);
        positions[0][0] = 2;
        positions[0][1] = 1;
        positions[1][0] = 3;
        positions[1][1] = 1;
        positions[2][0] = 2;
        positions[2][1] = 2;
        positions[3][0] = 3;
        positions[3][1] = 2;
        buildings.addElement(new Building(1, 10, 14, 2, 2, "Y", 0, 11, 2));
        buildings.addElement(new Building(2, 12, 14, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(3, 10, 16, 2, 2, "N", 0, randomInt(1, 4), 0));
    }

    private void loadMission7(int missionNum) {
        map.loadMap("/Mission7.TXT");
        mapWidth = map.mapWidth;
        mapHeight = map.mapHeight;
        enemies = new Guard[14];
        enemies[0] = new Guard(0, missionNum, 2, 12, "E", "Patrol", attackRange);
        enemies[1] = new Guard(1, missionNum, 2, 13, "E", "Patrol", attackRange);
        enemies[2] = new Guard(2, missionNum, 2, 14, "E", "Stand", attackRange);
        enemies[3] = new Guard(3, missionNum, 2, 15, "E", "Patrol", attackRange);
        enemies[4] = new Guard(4, missionNum, 2, 16, "E", "Stand", attackRange);
        enemies[5] = new Guard(5, missionNum, 2, 17, "E", "Stand", attackRange);
        enemies[6] = new Guard(6, missionNum, 7, 16, "N", "Stand", attackRange);
        enemies[7] = new Guard(7, missionNum, 8, 16, "N", "Stand", attackRange);
        enemies[8] = new Guard(8, missionNum, 9, 16, "N", "Stand", attackRange);
        enemies[9] = new Guard(9, missionNum, 10, 16, "N", "Stand", attackRange);
        enemies[10] = new Guard(10, missionNum, 11, 16, "N", "Stand", attackRange);
        enemies[11] = new Guard(11, missionNum, 16, 15, "N", "Patrol", attackRange);
        enemies[12] = new Guard(12, missionNum, 17, 15, "N", "Stand", attackRange);
        enemies[13] = new Guard(13, missionNum, 17, 14, "N", "Stand", attackRange);
        positions[0][0] = 9;
        positions[0][1] = 3;
        positions[1][0] = 10;
        positions[1][1] = 3;
        positions[2][0] = 11;
        positions[2][1] = 3;
        positions[3][0] = 12;
        positions[3][1] = 3;
        buildings.addElement(new Building(1, 7, 3, 2, 2, "N", 0, 11, 2));
        buildings.addElement(new Building(2, 14, 3, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(3, 3, 2, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(4, 5, 1, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(5, 12, 1, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(6, 2, 0, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(7, 10, 0, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(8, 14, 0, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(9, 16, 0, 2, 2, "N", 0, randomInt(1, 4), 0));
    }

    private void loadMission8(int missionNum) {
        map.loadMap("/Mission8.TXT");
        mapWidth = map.mapWidth;
        mapHeight = map.mapHeight;
        enemies = new Guard[7];
        enemies[0] = new Guard(0, missionNum, 8, 17, "N", "Patrol", attackRange);
        enemies[1] = new Guard(1, missionNum, 9, 17, "N", "Patrol", attackRange);
        enemies[2] = new Guard(2, missionNum, 10, 17, "N", "Patrol", attackRange);
        enemies[3] = new Guard(3, missionNum, 11, 17, "N", "Patrol", attackRange);
        enemies[4] = new Guard(4, missionNum, 15, 15, "N", "Patrol", attackRange);
        enemies[5] = new Guard(5, missionNum, 16, 15, "N", "Patrol", attackRange);
        enemies[6] = new Guard(6, missionNum, 17, 15, "N", "Patrol", attackRange);
        positions[0][0] = 1;
        positions[0][1] = 1;
        positions[1][0] = 1;
        positions[1][1] = 2;
        positions[2][0] = 2;
        positions[2][1] = 1;
        positions[3][0] = 2;
        positions[3][1] = 2;
        buildings.addElement(new Building(1, 0, 13, 2, 2, "N", 0, 11, 2));
        buildings.addElement(new Building(2, 16, 0, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(3, 18, 1, 2, 2, "N", 0, randomInt(1, 4), 0));
    }

    private void loadMission9(int missionNum) {
        map.loadMap("/Mission9.TXT");
        mapWidth = map.mapWidth;
        mapHeight = map.mapHeight;
        enemies = new Guard[14];
        enemies[0] = new Guard(0, missionNum, 2, 16, "E", "Stand", attackRange);
        enemies[1] = new Guard(1, missionNum, 3, 16, "E", "Stand", attackRange);
        enemies[2] = new Guard(2, missionNum, 4, 16, "E", "Stand", attackRange);
        enemies[3] = new Guard(3, missionNum, 5, 16, "E", "Stand", attackRange);
        enemies[4] = new Guard(4, missionNum, 6, 16, "E", "Stand", attackRange);
        enemies[5] = new Guard(5, missionNum, 7, 16, "E", "Stand", attackRange);
        enemies[6] = new Guard(6, missionNum, 8, 16, "E", "Patrol", attackRange);
        enemies[7] = new Guard(7, missionNum, 9, 16, "E", "Patrol", attackRange);
        enemies[8] = new Guard(8, missionNum, 9, 12, "E", "Patrol", attackRange);
        enemies[9] = new Guard(9, missionNum, 9, 13, "E", "Patrol", attackRange);
        enemies[10] = new Guard(10, missionNum, 9, 14, "E", "Patrol", attackRange);
        enemies[11] = new Guard(11, missionNum, 12, 11, "E", "Stand", attackRange);
        enemies[12] = new Guard(12, missionNum, 13, 11, "E", "Stand", attackRange);
        enemies[13] = new Guard(13, missionNum, 14, 11, "E", "Stand", attackRange);
        positions[0][0] = 15;
        positions[0][1] = 4;
        positions[1][0] = 15;
        positions[1][1] = 5;
        positions[2][0] = 16;
        positions[2][1] = 4;
        positions[3][0] = 16;
        positions[3][1] = 5;
        // The alternate cells here are (1,5), (2,5), (1,6), (2,6), next to the main block at
        // (15,4) to (16,5).
        alternatePositions[0][0] = 1;
        alternatePositions[0][1] = 5;
        alternatePositions[1][0] = 2;
        alternatePositions[1][1] = 5;
        alternatePositions[2][0] = 1;
        alternatePositions[2][1] = 6;
        alternatePositions[3][0] = 2;
        alternatePositions[3][1] = 6;
        // Here no building gets the fixed 11, 2 pair used first in missions 1 to 8. Both buildings
        // draw randomInt(1, 4) and pass 0 last.
        buildings.addElement(new Building(1, 13, 2, 2, 2, "N", 0, randomInt(1, 4), 0));
        buildings.addElement(new Building(2, 15, 1, 2, 2, "N", 0, randomInt(1, 4), 0));
    }

    private void loadMission10(int missionNum) {
        map.loadMap("/Mission10.TXT");
        mapWidth = map.mapWidth;
        mapHeight = map.mapHeight;
        // Mission 10 adds no buildings and leaves alternatePositions unchanged. buildings keeps
        // exactly what it held before this call.
        enemies = new Guard[24];
        enemies[0] = new Guard(0, missionNum, 2, 10, "N", "Stand", attackRange);
        enemies[1] = new Guard(1, missionNum, 3, 10, "N", "Stand", attackRange);
        enemies[2] = new Guard(2, missionNum, 4, 10, "N", "Stand", attackRange);
        enemies[3] = new Guard(3, missionNum, 5, 10, "N", "Stand", attackRange);
        enemies[4] = new Guard(4, missionNum, 8, 13, "N", "Stand", attackRange);
        enemies[5] = new Guard(5, missionNum, 9, 13, "N", "Stand", attackRange);
        enemies[6] = new Guard(6, missionNum, 10, 13, "N", "Patrol", attackRange);
        enemies[7] = new Guard(7, missionNum, 11, 13, "N", "Patrol", attackRange);
        enemies[8] = new Guard(8, missionNum, 13, 16, "N", "Stand", attackRange);
        enemies[9] = new Guard(9, missionNum, 14, 16, "N", "Stand", attackRange);
        enemies[10] = new Guard(10, missionNum, 15, 16, "N", "Stand", attackRange);
        enemies[11] = new Guard(11, missionNum, 16, 16, "N", "Stand", attackRange);
        enemies[12] = new Guard(12, missionNum, 4, 16, "N", "Stand", attackRange);
        enemies[13] = new Guard(13, missionNum, 5, 16, "N", "Stand", attackRange);
        enemies[14] = new Guard(14, missionNum, 6, 16, "N", "Stand", attackRange);
        enemies[15] = new Guard(15, missionNum, 7, 16, "N", "Stand", attackRange);
        enemies[16] = new Guard(16, missionNum, 3, 1, "S", "Stand", attackRange);
        enemies[17] = new Guard(17, missionNum, 4, 1, "S", "Stand", attackRange);
        enemies[18] = new Guard(18, missionNum, 5, 1, "S", "Stand", attackRange);
        enemies[19] = new Guard(19, missionNum, 6, 1, "S", "Patrol", attackRange);
        enemies[20] = new Guard(20, missionNum, 12, 8, "S", "Patrol", attackRange);
        enemies[21] = new Guard(21, missionNum, 13, 8, "S", "Patrol", attackRange);
        enemies[22] = new Guard(22, missionNum, 14, 8, "S", "Patrol", attackRange);
        enemies[23] = new Guard(23, missionNum, 15, 8, "S", "Patrol", attackRange);
        positions[0][0] = 11;
        positions[0][1] = 4;
        positions[1][0] = 12;
        positions[1][1] = 4;
        positions[2][0] = 11;
        positions[2][1] = 5;
        positions[3][0] = 12;
        positions[3][1] = 5;
    }

    // Clears the flag on every soldier, then sets it only on the one at the given index.
    private static void selectCursor(int index) {
        // The loop runs to soldierCount, not soldiers.size(). soldierCount must not exceed the
        // vector's size, or elementAt throws ArrayIndexOutOfBoundsException. Soldiers at or past
        // soldierCount keep whatever flag they had. A byte counter is enough because soldierCount
        // is itself a byte.
        for (byte idx = 0; idx < soldierCount; ++idx) {
            Soldier soldier = (Soldier) soldiers.elementAt(idx);
            soldier.active = false;
        }

        // index is used as given and must lie within 0 to soldiers.size() - 1. For exactly one
        // soldier to end up flagged, it should also be below soldierCount, because only those
        // soldiers were cleared above.
        Soldier selected = (Soldier) soldiers.elementAt(index);
        selected.active = true;
    }
    /**
     * Flag for the "NOT ENOUGH AP" notice. It clears 1000 ms after lastTickTime.
     */
    private static boolean scrolling = false;
    private static byte battleState;
    private static int frameCounter;
    private static int alertDelay;
    private static long alertTime;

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
        map.draw(g);

        int roun;
        switch (faction)
        {
            case 0: // enemy turn
                // Only an enemy with hit points above 0 takes a turn. A redcoat at 0 or below is
                // skipped by the else branch.
                enemy = enemies[enemyIndex];
                if (enemy.hitPoints > 0)
                {
                    centerOnEnemy();
                    switch (fireMode)
                    {
                        case 0: // normal
                            // findVisibleSoldier returns 1, 0 or -1. Each result acts only when
                            // enemy.actionPoints covers its cost: actionCost for 1, attackThreshold for
                            // 0 and -1. Any other combination ends this enemy's turn.
                            roun = findVisibleSoldier(tileX, tileY, tileFacing);
                            logMessage("ret:" + roun);

                            // The camera moves to the shooting enemy. The soldier at
                            // selectedUnitIndex is taken as the one shot, and its stealth is
                            // cleared.
                            if (roun == 1 && enemy.actionPoints >= actionCost) // shot an unsuspecting squad member
                            {
                                tileX = enemy.tileX;
                                tileY = enemy.tileY;
                                cameraFrame = enemy.stepCount;
                                tileFacing = enemy.direction;
                                currentSoldier = (Soldier) soldiers.elementAt(selectedUnitIndex);
                                currentSoldier.inStealth = false;
                                logMessage("ret:" + roun + ",ID:" + selectedUnitIndex);
                                animTick = 0;
                                enemy.speed = 4;
                                playAttackSound();
                                nextState = 56;
                            }
                            else if (roun == 0 && enemy.actionPoints >= attackThreshold && enemy.behavior == 2)
                            {
                                logMessage("1:" + enemy.index + "," + enemyIndex);
                                setEnemyAlert();
                                logMessage("2:" + enemy.index + "," + enemyIndex);
                                currentSoldier = (Soldier) soldiers.elementAt(selectedUnitIndex);
                                nextState = 59;
                                tileX = enemy.tileX;
                                tileY = enemy.tileY;
                                cameraFrame = enemy.stepCount;
                                tileFacing = enemy.direction;
                                animTick = 0;
                                lastTickTime = nowMillis();
                            }
                            else if (roun == -1 && enemy.actionPoints >= attackThreshold && enemy.behavior == 2)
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
                    // No drawing happens for a skipped enemy. advanceTurn steps to the next one,
                    // which is handled on a later frame.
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

                        // Every soldier but the active one is drawn here; the active one is
                        // drawn below with its own frame.
                        for (roun = 0; roun < soldierCount; roun++)
                        {
                            selectedSoldier = (Soldier) soldiers.elementAt(roun);
                            if (!selectedSoldier.active)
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
                        // At 0 hit points or below, the soldier is
                        // treated as collapsed by the > 0 checks.
                        if (currentSoldier.paused && currentSoldier.hitPoints > 0)
                        {
                            drawSmallText("!!??", centerX2 - 32, 56, g);
                        }

                        //draw soldier name
                        drawSmallText(currentSoldier.lastName, centerX2 + 16, 96, g);
                        g.setColor(0);

                        // hotkeys
                        if (!canPlay || bombStatus != 1)
                        {
                            // These labels are hidden only while the help overlay is up and the
                            // text panel is showing at the same time.
                            drawSmallText("COMMAND", 2, 198, g);
                            drawSmallText("END TURN", 128, 198, g);
                        }

                        // Any hitPoints other than 0 reaches the default branch, including a negative
                        // value. This test differs from the > 0 checks used elsewhere.
                        switch (currentSoldier.hitPoints)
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
                                g.drawImage(faceIcons, 18 - currentSoldier.faceIndex * 20, 80, 20);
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
                                            // signerNames has three entries, so commanderIndex
                                            // must be 0 to 2 whenever this line draws. The extra
                                            // line under level 2 appears from index 2 on.
                                            drawBigText(signerNames[commanderIndex], 42, 80, g);
                                        }
                                        else if (alertLevel == 2)
                                        {
                                            drawBigText(signerNames[commanderIndex], 42, 80, g);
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
                            updateBuildingCountdown();
                            // enemy.actionPoints is a per-turn budget. It is refilled to 15 for
                            // every enemy here, then compared with actionCost and attackThreshold
                            // during the enemy turn.
                            for (int i = 0; i < enemies.length; i++)
                            {
                                enemies[i].actionPoints = 15;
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
                                if (lb.countdown == 0 && soundEnabled)
                                {
                                    playTone(alarmSound);
                                }
                                animTick = 0;
                                nextState = 62;
                            }
                        }
                        if (keyPressed[1] && !canPlay) // command
                        {
                            keyPressed[1] = false;
                            // Reaching tutorial step 5 and pressing command ends the tutorial,
                            // because the tutorial text needs saving.
                            if (cursor == 5 && firstRun)
                            {
                                saving = false;
                            }
                            // Inside state 0 the first test always holds, so the command menu
                            // opens whatever hitPoints is.
                            if (battleState == 0 || currentSoldier.hitPoints > 0)
                            {
                                nextState = 26;
                            }
                        }
                        drawSmallText("1 - CYCLE PLAYER", 91, 33, g);

                        // A banter line shows for 3000 ms, then the next one is scheduled 10 to 15
                        // units of 1024 ms later. inStealth takes priority over crouched.
                        if (alertActive)
                        {
                            if (currentSoldier.inStealth)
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
                        if (currentSoldier.inSight[targetIndex]) // currently aiming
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
                        for (roun = 0; roun < currentSoldier.inSight.length; roun++)
                        {
                            if (currentSoldier.inSight[roun])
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
                        switch (currentSoldier.pattern[currentSoldier.activeSlot] - 1)
                        {
                            case -1: // empty slot
                                break;
                            default: // status and selected item info
                                byte itemIndex = (byte) (currentSoldier.pattern[currentSoldier.activeSlot] - 1);
                                drawSmallText("#-TARGET", 128, 198, g);
                                if (currentSoldier.actionPoints < items[itemIndex].apCost) // not enough ap
                                {
                                    drawSmallText("NOT ENOUGH AP", 64, 80, g);
                                }
                                else // enough ap
                                {
                                    // Kinds 17 to 20 need the target within tileDistance 1, and
                                    // distance 0 also counts.
                                    if (items[itemIndex].id >= 17 && items[itemIndex].id <= 20
                                        && tileDistance(enemy.tileX, enemy.tileY, currentSoldier.tileX, currentSoldier.tileY) <= 1) // one tile
                                    {
                                        drawSmallText("5-WHACK", centerX2 - 19, 80, g);
                                    }
                                    else if (items[itemIndex].id >= 17 && items[itemIndex].id <= 20
                                             && tileDistance(enemy.tileX, enemy.tileY, currentSoldier.tileX, currentSoldier.tileY) > 1)
                                    {
                                        drawSmallText("TOO FAR", centerX2 - 19, 80, g);
                                    }
                                    else if (items[itemIndex].id >= 12 && items[itemIndex].id <= 20)
                                    {
                                        drawSmallText("5-ATTACK", centerX2 - 23, 80, g);
                                    }
                                    else if (items[itemIndex].id >= 20)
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
                if (saving && firstRun)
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
        if ((keyPressed[4] || keyPressed[14]) && faction == 1) // fire / continue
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
                if (missionNumber == 1 && cursor == 4 && saving && firstRun)
                {
                    cursor = 5;
                }
                byte patternValue = currentSoldier.pattern[currentSoldier.activeSlot];
                byte itemIndex = (byte) (patternValue - 1);
                // An empty slot gives -1, so nothing happens.
                if (itemIndex > -1)
                {
                    // see if ap is enough or not
                    if (currentSoldier.actionPoints >= items[itemIndex].apCost && currentSoldier.hitPoints > 0) // enough
                    {
                        // An attack is possible only in targeting mode. Outside it, the same press
                        // uses the item.
                        if (battleState == 1) // targetting mode
                        {
                            // Range is measured from enemies[targetIndex], while damage below goes
                            // to enemy, the target the targeting view last picked.
                            byte range = (byte) tileDistance(enemies[targetIndex].tileX, enemies[targetIndex].tileY, currentSoldier.tileX, currentSoldier.tileY);
                            logMessage("range:" + range + "," + items[itemIndex].name + ",ID:" + items[itemIndex].id);
                            // Kinds 12 to 16 attack at any range. Kinds 17 to 20 attack only
                            // within tileDistance 1.
                            if ((items[itemIndex].id >= 12 && items[itemIndex].id <= 16)
                                || ((items[itemIndex].id >= 17 && items[itemIndex].id <= 20)
                                    && range <= 1)) // weapons
                            {
                                // hit is a byte. Doubling keeps it in range only while resolveShot
                                // returns at most 63.
                                byte hit = (byte) resolveShot(itemIndex);
                                if (range <= 1) // one tile
                                {
                                    isPatriot = true;
                                    animFrame = 17;
                                    // Attacks within one tile deal double. For example, a hit of 3
                                    // becomes 6.
                                    hit += hit;
                                }
                                else
                                {
                                    isPatriot = false;
                                    animFrame = 15;
                                }
                                // show details
                                logMessage(items[itemIndex].name
                                           + " requires " + items[itemIndex].apCost
                                           + " AP and does dmg" + items[itemIndex].minDamage
                                           + "-" + items[itemIndex].maxDamage);
                                // AP is spent whether the shot hits or misses.
                                currentSoldier.actionPoints -= items[itemIndex].apCost; // lose ap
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
                                    enemy.hitPoints -= (hit + (items[itemIndex].damageBonus >> 1)); // net damage
                                    if (enemy.hitPoints <= 0)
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
                                currentSoldier.inStealth = false;
                                nextState = 41;
                            }
                        }
                        else // movement mode
                        {
                            // Kinds 9 to 11 work only outside targeting mode. The slot is cleared
                            // before use, so the item cannot be used twice.
                            if (items[itemIndex].id >= 9 && items[itemIndex].id <= 11)
                            {
                                currentSoldier.pattern[currentSoldier.activeSlot] = 0; // can only use once
                                currentSoldier.actionPoints -= items[itemIndex].apCost;
                                logMessage(items[itemIndex].id + items[itemIndex].name);
                                // hitPoints grows by power percent of its current value, using integer
                                // division, and is capped at maxHitPoints. For example, 20 with power 50
                                // becomes 30. A hitPoints of 5 with power 10 gains nothing, since
                                // 50/100 is 0.
                                currentSoldier.hitPoints += (currentSoldier.hitPoints * items[itemIndex].minDamage / 100);
                                if (currentSoldier.hitPoints > currentSoldier.maxHitPoints)
                                {
                                    currentSoldier.hitPoints = currentSoldier.maxHitPoints;
                                }
                            }
                        }
                    }
                    else if (currentSoldier.actionPoints < items[itemIndex].apCost)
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
                // This loop tries at most one full round and skips soldiers whose hitPoints is not
                // above 0. If nobody else qualifies, it comes back to the starting soldier. If
                // that soldier is collapsed too, activeIndex stays unchanged.
                for (int sculptor = 0; sculptor < soldiers.size(); sculptor++)
                {
                    controlIndex++;
                    controlIndex %= soldierCount;
                    currentSoldier = (Soldier) soldiers.elementAt(controlIndex);
                    if (currentSoldier.hitPoints > 0)
                    {
                        activeIndex = (byte) controlIndex;
                        selectCursor(activeIndex);
                        break;
                    }
                }
                logMessage("soldierSelect:" + controlIndex);
                if (missionNumber == 1 && controlIndex == 2 && saving && firstRun)
                {
                    cursor = 1;
                }
            }
        }

        // begin targeting lock on
        targeting:
        if (keyPressed[12]               // sighting
                && currentSoldier.pattern[currentSoldier.activeSlot] > 0
                && !canPlay)
        {
            // Sighting tests the raw slot value, which is item index plus one, against 12 to 20,
            // not the item's kind. A press in targeting mode moves to the next enemy. A press
            // outside it enters targeting only when damageRoll is 1.
            if (currentSoldier.pattern[currentSoldier.activeSlot] >= 12
                    && !canPlay
                    && currentSoldier.pattern[currentSoldier.activeSlot] <= 20
                    && !canPlay)
            {
                keyPressed[12] = false;
                if (missionNumber == 1 && cursor == 3 && targetIndex == 0 && saving && firstRun)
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
                if (targetIndex >= currentSoldier.inSight.length)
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
                        if (currentSoldier.inSight[targetIndex] && enemies[targetIndex].hitPoints > 0)
                        {
                            // keep this target
                            break targeting;
                        }

                        if (targetIndex < currentSoldier.inSight.length)
                        {
                            targetIndex++;
                        }
                    }
                    while (targetIndex < currentSoldier.inSight.length);
                    battleState = 0;
                    targetIndex = 0;
                }
            }
        }
        // Key 10 moves toward tileX+1 and faces 1. The keys 11, 9 and 8 blocks below repeat this
        // logic for their own direction.
        if (keyPressed[10] && !canPlay && faction == 1)
        {
            if (battleState == 0 && currentSoldier.hitPoints > 0)
            {
                currentSoldier.frame = 1;
                // tileX and tileY still hold the soldier's tile from the main-turn branch, because
                // movement is allowed only when battleState is 0.
                houseIndex = (byte) getAdjacentBuildingId(currentSoldier.frame, tileX, tileY);
                // A building is entered only at the start of a step, when moveTimer is 0, so a
                // half-finished step cannot end inside one.
                if (houseIndex > 0 && currentSoldier.actionPoints >= currentSoldier.moveCost && currentSoldier.moveTimer == 0)
                {
                    enterBuilding();
                }
                else if (isTileFree(currentSoldier.frame, tileX, tileY) && currentSoldier.actionPoints >= currentSoldier.moveCost)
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
                    // never applies. A walk step costs moveCost and a run step costs three times
                    // that. For example, moveCost 2 costs 2 to walk and 6 to run.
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
                        // The AP check above only needs moveCost, so the extra run cost can take
                        // actionPoints below zero.
                        currentSoldier.actionPoints -= currentSoldier.moveCost;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.actionPoints -= currentSoldier.moveCost;
                                break;
                            case 3: // run
                                currentSoldier.actionPoints -= (byte) (currentSoldier.moveCost << 1);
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
                else if (currentSoldier.actionPoints < currentSoldier.moveCost && battleState == 0)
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
        if (keyPressed[11] && !canPlay && faction == 1)
        {
            if (battleState == 0 && currentSoldier.hitPoints > 0)
            {
                currentSoldier.frame = 2;
                houseIndex = (byte) getAdjacentBuildingId(currentSoldier.frame, tileX, tileY);
                if (houseIndex > 0 && currentSoldier.actionPoints >= currentSoldier.moveCost && currentSoldier.moveTimer == 0)
                {
                    enterBuilding();
                }
                else if (isTileFree(currentSoldier.frame, tileX, tileY) && currentSoldier.actionPoints >= currentSoldier.moveCost)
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
                        currentSoldier.actionPoints -= currentSoldier.moveCost;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.actionPoints -= currentSoldier.moveCost;
                                break;
                            case 3: // run
                                currentSoldier.actionPoints -= (byte) (currentSoldier.moveCost << 1);
                                break;
                        }
                    }
                    for (int fishpond = 0; fishpond < 400; )
                    {
                        fishpond++; // busy-wait
                    }
                }
                else if (currentSoldier.actionPoints < currentSoldier.moveCost && battleState == 0)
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
        if (keyPressed[9] && !canPlay && faction == 1)
        {
            if (missionNumber == 1 && cursor == 2 && saving && firstRun)
            {
                cursor = 3;
            }

            if (battleState == 0 && currentSoldier.hitPoints > 0)
            {
                currentSoldier.frame = 3;
                houseIndex = (byte) getAdjacentBuildingId(currentSoldier.frame, tileX, tileY);
                if (houseIndex > 0 && currentSoldier.actionPoints >= currentSoldier.moveCost && currentSoldier.moveTimer == 0)
                {
                    enterBuilding();
                }
                else if (isTileFree(currentSoldier.frame, tileX, tileY) && currentSoldier.actionPoints >= currentSoldier.moveCost)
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
                        currentSoldier.actionPoints -= currentSoldier.moveCost;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.actionPoints -= currentSoldier.moveCost;
                                break;
                            case 3: // run
                                currentSoldier.actionPoints -= (byte) (currentSoldier.moveCost << 1);
                                break;
                        }
                    }
                    for (int fishpond = 0; fishpond < 400; )
                    {
                        fishpond++; // busy-wait
                    }
                }
                else if (currentSoldier.actionPoints < currentSoldier.moveCost && battleState == 0)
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
        if (keyPressed[8] && !canPlay && faction == 1)
        {
            if (battleState == 0 && currentSoldier.hitPoints > 0)
            {
                currentSoldier.frame = 4;
                houseIndex = (byte) getAdjacentBuildingId(currentSoldier.frame, tileX, tileY);
                if (houseIndex > 0 && currentSoldier.actionPoints >= currentSoldier.moveCost && currentSoldier.moveTimer == 0)
                {
                    enterBuilding();
                }
                else if (isTileFree(currentSoldier.frame, tileX, tileY) && currentSoldier.actionPoints >= currentSoldier.moveCost)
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
                        currentSoldier.actionPoints -= currentSoldier.moveCost;
                        switch (currentSoldier.state)
                        {
                            case 2: // walking
                                currentSoldier.actionPoints -= currentSoldier.moveCost;
                                break;
                            case 3: // run
                                currentSoldier.actionPoints -= (byte) (currentSoldier.moveCost << 1);
                                break;
                        }
                    }
                    for (int fishpond = 0; fishpond < 400; )
                    {
                        fishpond++; // busy-wait
                    }
                }
                else if (currentSoldier.actionPoints < currentSoldier.moveCost && battleState == 0)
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
            if (currentSoldier.hitPoints > 0)
            {
                currentSoldier.activeSlot++;
                // There are three item slots, and cycling wraps from 2 back to 0.
                currentSoldier.activeSlot %= 3;
                if (missionNumber == 1 && currentSoldier.activeSlot == 1 && cursor == 1 && saving && firstRun)
                {
                    cursor = 2;
                }
                logMessage("itemSlot:" + currentSoldier.activeSlot);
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
            // The frame's interior runs from x 20 to 49, which is 30 px. An actionPoints above 30 draws
            // past it.
            g.fillRect(20, 108, currentSoldier.actionPoints, 2);
            g.setColor(0xFFFFFF);
            g.drawRect(19, 107, 31, 3);

            g.setColor(0xFF0000);
            g.setStrokeStyle(0); // solid
            g.setColor(0xFF0000);
            // This bar reads enemies[0], so the overlay needs at least one redcoat.
            g.fillRect(20, 152, enemies[0].hitPoints, 4);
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
    }       // generic animation tick counter
    
    // cursor X offset relative to soldier (0 = center)
    private static byte aimX;           // cursor X offset relative to soldier (0 = center)
    // cursor Y offset relative to soldier (0 = center)
    private static byte aimY;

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
                    logMessage(new StringBuffer().append(selectedSoldier.lastName).append(" got BOMBED!!!").toString());
                    // hitPoints is clamped at 0, and
                    // reaching 0 starts the dying animation (state 7) instead of the hurt one
                    // (state 6).
                    selectedSoldier.hitPoints -= sideA3;
                    if (selectedSoldier.hitPoints <= 0) {
                        selectedSoldier.hitPoints = 0;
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
            } else if (selectedSoldier.inStealth) {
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
                    continue;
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
            if ((enemy.tileX < tileX - 1 || enemy.tileX > tileX + 1 || enemy.tileY < tileY - 1 || enemy.tileY > tileY + 1) && enemy.hitPoints > 0) {
                enemy.drawAt(graphics, redcoatSprites, tileX, tileY, cameraFrame, tileFacing, 0);
            } else {
                int combatTileX;
                // For redcoats, speed is reused as the animation
                // state: 6 hurt, 7 dying, 8 dead. Each kill adds 3 gold.
                if (bombingPhase == 1 && enemies[enemySlot].hitPoints > 0) {
                    enemies[enemySlot].hitPoints -= sideA3;
                    logMessage(new StringBuffer().append("Redcoat ").append(enemies[enemySlot].index).append(" got BOMBED!!!").toString());
                    if (enemy.hitPoints <= 0) {
                        enemy.hitPoints = 0;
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
                    // Soldiers drawn as dead (state 8) but whose hitPoints is still above 0 are put
                    // back to standing (state 1) once all explosions have played.
                    for (byte tradeSlot2 = 0; tradeSlot2 < soldiers.size(); tradeSlot2++) {
                        selectedSoldier = (Soldier) soldiers.elementAt(tradeSlot2);
                        if (selectedSoldier.state == 8 && selectedSoldier.hitPoints > 0) {
                            selectedSoldier.state = 1;
                        }
                    }
                    nextState = 11;
                    return;
                }
            } else {
                for (byte tradeSlot = 0; tradeSlot < soldiers.size(); tradeSlot++) {
                    selectedSoldier = (Soldier) soldiers.elementAt(tradeSlot);
                    if (selectedSoldier.state == 8 && selectedSoldier.hitPoints > 0) {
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
    private void enterBuilding() {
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
                            // Planting costs 20 AP and removes only the first bomb
                            // (item 21) in the soldier's pattern.
                            if (currentSoldier.actionPoints >= 20) {
                                for (byte i = 0; i < currentSoldier.pattern.length; i++) {
                                    if (currentSoldier.pattern[i] == 21) {
                                        currentSoldier.pattern[i] = 0;
                                        break;
                                    }
                                }
                                currentSoldier.actionPoints -= 20;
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
                            // A search costs the soldier's searchCost in AP.
                            if (currentSoldier.actionPoints >= currentSoldier.searchCost) {
                                currentSoldier.actionPoints -= currentSoldier.searchCost;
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
    private static int moveTicks;

    private void drawAimOverlay(int cursorX, int cursorY, int zoom, Graphics g) {
        switch (battleState) {
            case 0:
                damageRoll = 0;

                for (byte iEnemy = 0; iEnemy < enemies.length; iEnemy++) {
                    currentSoldier.inSight[iEnemy] = false;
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

                        currentSoldier.inSight[enemies[iEnemy].index] = true;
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
            currentSoldier.inSight[iEnemy] = false;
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
            // Speed 7 is a kill. After more than 7 ticks, hitPoints 0 removes the guard from
            // occupancy and victory checks, and speed 8 makes it draw with its fixed frame.
            drawSmallText("DIE NOW!!!", 80, 128, g);
            if (animTick > 7) {
                battleState = 0;
                nextState = 11;
                animTick = 0;
                enemy.hitPoints = 0;
                enemy.speed = 8;
                //Grant gold
                if (randomInt(0, 80) <= currentSoldier.luck) {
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
            currentSoldier.inSight[i] = false;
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

                currentSoldier.inSight[enemy.index] = true;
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
        // Draws only soldiers that are not active and are in state 1, 3 or 8. All others are
        // skipped here.
        for (iSoldier = 0; iSoldier < soldierCount; iSoldier++) {
            selectedSoldier = (Soldier) soldiers.elementAt(iSoldier);
            if (!selectedSoldier.active) {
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
            // A soldier in stealth always uses frame 5, whatever its state.
            if (selectedSoldier.inStealth) {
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
        logMessage(currentSoldier.lastName + " shooting enemy " + enemy.index + " with a " + items[weaponIndex].name + " with toHit " + toHit + " and shoots " + shotResult);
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
            // A squad of 0 also counts as all down.
            for (i = 0; i < soldierCount; i++) {
                s2 = (Soldier) soldiers.elementAt(i);
                logMessage(s2.lastName + " has " + s2.hitPoints + "hitpoints left");
                if (s2.hitPoints <= 0) {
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
                    if (currentSoldier.hitPoints > 0) {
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
            if (soldiers2[i].hitPoints > 0) {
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
        // hitPoints above 0 and no guard with hitPoints above 0 stands on it, and its map value is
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
                    selectedSoldier.hitPoints > 0) {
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
                    cursorB.hitPoints > 0) {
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
            if (b.isTarget) {
                importantBuildings++;
            }
        }

        logMessage("There are " + importantBuildings + " important buildings in " + (buildings.size()));

        for (iBuilding = 0; iBuilding < buildings.size(); iBuilding++) {
            b = (Building) buildings.elementAt(iBuilding);
            if (b.isTarget && b.countdown <= 0) {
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
        logMessage("22:" + enemy.index + "," + enemyIndex);

        // A result of 0 means there is no route to currentSoldier, so the guard wanders at speed 2
        // instead.
        enemy.direction = getMoveDirection(enemy.tileX, enemy.tileY, currentSoldier.tileX, currentSoldier.tileY);
        logMessage("2:" + enemy.index + "," + enemyIndex);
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
            if (hasLineOfSight(x, y, selectedSoldier.tileX, selectedSoldier.tileY, direction) && selectedSoldier.hitPoints > 0) {
                selectedUnitIndex = iSoldier;
                currentSoldier = (Soldier) soldiers.elementAt(selectedUnitIndex);
                byte iSeen = (byte) randomInt(0, 100);
                logMessage("iSeen:" + iSeen + "|" + currentSoldier.stealth);
                // A soldier in stealth escapes notice on a roll at or below its stealth.
                if (iSeen <= currentSoldier.stealth && currentSoldier.inStealth) {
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
            // hitPoints above 0 means alive. An empty array counts as all dead.
            if (enemies[iEnemy].hitPoints > 0) {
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
                os.writeByte(soldiers2[i].faceIndex);
                os.writeBoolean(soldiers2[i].active);
                os.writeByte(soldiers2[i].picked);
                os.writeByte(soldiers2[i].searchCost);
                os.writeByte(soldiers2[i].damage);
                os.writeByte(soldiers2[i].luck);
                os.writeByte(soldiers2[i].accuracy);
                os.writeByte(soldiers2[i].stealth);
                os.writeByte(soldiers2[i].defence);
                os.writeByte(soldiers2[i].hitPoints); //currentHealth
                os.writeByte(soldiers2[i].maxHitPoints);
                os.writeByte(soldiers2[i].frame);
                os.writeByte(soldiers2[i].morale[0]);
                os.writeByte(soldiers2[i].morale[1]);
                os.writeByte(soldiers2[i].activeSlot);
                os.writeByte(soldiers2[i].cooldown);
                os.writeByte(soldiers2[i].moveCost);
                os.writeByte(soldiers2[i].pattern[0]);
                os.writeByte(soldiers2[i].pattern[1]);
                os.writeByte(soldiers2[i].pattern[2]);
                os.writeBoolean(soldiers2[i].inStealth);
                os.writeByte(soldiers2[i].actionPoints);
                os.writeInt(soldiers2[i].gold);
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
  private static boolean initialised = false;

  private final boolean loadMapTiles(DataInputStream dis) {
    mapWidth = 0;
    mapHeight = 0;
    try {
      logMessage("Going to load mapWidth and mapHeight");
      mapWidth = dis.readInt();
      mapHeight = dis.readInt();
      map.mapWidth = mapWidth;
      map.mapHeight = mapHeight;
      logMessage("mapWidth:" + mapWidth + "|mapHeight:" + mapHeight);
      map.tiles = new byte[mapHeight][mapWidth];
      map.marked = new boolean[mapHeight][mapWidth];
      // The byte counters require mapWidth and mapHeight to be at most 127.
      for (byte y = 0; y < mapHeight; ++y) {
        for (byte x = 0; x < mapWidth; ++x) {
          // Tiles are stored row by row as a byte plus a boolean, so a 20 by 15 map takes 600
          // bytes after the two size ints.
          map.tiles[y][x] = dis.readByte();
          map.marked[y][x] = dis.readBoolean();
        }

      }

      logMessage("Loaded mapWidth:" + mapWidth + ",mapHeight:" + mapHeight);
      scrollMap();
      return true;
    } catch (Exception e) {
      logMessage("Unable to read map tiles from RMS due to "
          + e.toString());
      return false;
    }
  }

  /**
   * Writes the whole game as one record; the field order here must match loadGame exactly, since
   * the record has no field tags.
   */
  private boolean saveGame() {

    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      dos.writeByte(missionNumber);

      saveMap(dos);
      saveSoldiers(dos);
      saveBuildings(dos);
      saveEnemies(dos);
      saveItems(dos);

      dos.writeBoolean(soundEnabled);
      dos.writeInt(enemyMoveSpeed);
      // write() keeps the low 8 bits, which loadGame reads back with readByte.
      dos.write(bombStatus);
      dos.write(alternatePositions[0][0]);
      dos.write(alternatePositions[0][1]);
      dos.write(alternatePositions[1][0]);
      dos.write(alternatePositions[1][1]);
      dos.write(alternatePositions[2][0]);
      dos.write(alternatePositions[2][1]);
      dos.write(alternatePositions[3][0]);
      dos.write(alternatePositions[3][1]);
      dos.write(commanderIndex);
      dos.writeInt(gold);
      dos.writeByte(difficulty);
      // Trailing marker; loadGame reads and logs this int as its last field.
      dos.writeInt(999);

      RecordStore rs = null;
      rs = RecordStore.openRecordStore("game", true);
      try {
        // A new store has no records, so the first save adds one and later saves overwrite record
        // 1, which loadGame reads.
        if (rs.getNumRecords() < 1) {
          rs.addRecord(baos.toByteArray(), 0, baos.size());
        } else {
          rs.setRecord(1, baos.toByteArray(), 0, baos.size());
        }
      } finally {
        rs.closeRecordStore();
      }
      logMessage("GAME SAVED");
      return true;

    } catch (Exception ex) {
      logMessage("Unable to save record due to :" + ex.toString());
      return false;
    }
  }

  private static void saveItems(DataOutputStream dos) {
    try {
      // The count and loop counter are bytes, so the inventory must hold at most 127 entries to
      // round-trip.
      dos.writeByte((byte) inventory.size());
      for (byte i = 0; i < inventory.size(); ++i) {
        InventoryEntry in = (InventoryEntry) inventory.elementAt(i);
        dos.writeByte(in.itemId);
        dos.writeByte(in.quantity);
        logMessage("item pool:" + in.itemId + "," + in.quantity);
      }

      logMessage("all equipment saved");
    } catch (Exception e) {
      logMessage("Unable to save equipment details into RMS due to "
          + e.toString());
    }
  }

  private static void saveEnemies(DataOutputStream dos) {
    try {
      dos.writeByte((byte) enemies.length);
      for (byte i = 0; i < enemies.length; i++) {
        dos.writeByte(enemies[i].tileX);
        dos.writeByte(enemies[i].tileY);
        dos.writeByte(enemies[i].direction);
        dos.writeByte(enemies[i].behavior);
        dos.writeByte(enemies[i].hitPoints);
        dos.writeByte(enemies[i].index);
        dos.writeByte(enemies[i].speed);
        dos.writeByte(enemies[i].actionPoints);
        // alertLevel is static, so the same value is repeated in every enemy record, making each
        // record 9 bytes.
        dos.writeByte(Guard.moveSpeed);
      }
      logMessage("all enemies saved");
    } catch (Exception ex) {
      logMessage("Unable to save enemy details into RMS due to "
          + ex.toString());
    }
  }

  private void saveBuildings(DataOutputStream dos) {

    try {
      dos.writeByte(buildings.size());
      logMessage("building size saved");
    } catch (Exception e) {
      logMessage("Unable to save number of buildings into RMS due to "
          + e.toString());
    }
    try {
      for (byte i = 0; i < buildings.size(); i++) {
        panel = (Building) buildings.elementAt(i);
        dos.writeByte(panel.id);
        dos.writeByte(panel.x);
        dos.writeByte(panel.y);
        dos.writeByte(panel.width);
        dos.writeByte(panel.height);
        dos.writeBoolean(panel.triggered);
        dos.writeByte(panel.countdown);
        dos.writeBoolean(panel.isTarget);
        dos.writeByte(panel.inventory[0]);
        dos.writeByte(panel.inventory[1]);
        dos.writeByte(panel.inventory[2]);
      }
      logMessage("buildings saved");
    } catch (Exception ex) {
      logMessage("Unable to save building details into RMS due to "
          + ex.toString());
    }

  }

  private void saveMap(DataOutputStream dos) {
    try {
      dos.writeInt(mapWidth);
      dos.writeInt(mapHeight);
      logMessage("mapWidth and mapHeight saved");
      for (byte y = 0; y < mapHeight; ++y) {
        for (byte x = 0; x < mapWidth; ++x) {
          dos.writeByte(map.tiles[y][x]);
          dos.writeBoolean(map.marked[y][x]);
        }

      }

      logMessage("map saveD");

    } catch (Exception e) {
      logMessage("Unable to save map tiles into RMS due to " + e.toString());
    }

  }

  private final boolean loadGame(Graphics g) {
    try {
      ByteArrayInputStream bais = null;

      RecordStore rs = null;
      rs = RecordStore.openRecordStore("game", false);

      byte[] rec = null;
      try {
        logMessage("Size of this record is " + rs.getSize()
            + " bytes");
        logMessage("There are " + rs.getSizeAvailable()
            + " bytes left");

        rec = rs.getRecord(1);
      } finally {
        rs.closeRecordStore();
      }
      bais = new ByteArrayInputStream(rec);
      DataInputStream dis = new DataInputStream(bais);
      missionNumber = dis.readByte();

      // Only a map failure aborts the load; the other loaders log their own exceptions and reading
      // carries on from wherever the stream stopped.
      boolean ok = loadMapTiles(dis);
      if (!ok) {
        return false;
      }
      loadSoldiers(dis);
      loadBuildings(dis);
      loadEnemies(dis);

      soldierCount = (byte) soldiers.size();
      // inSight is sized from enemies.length, so this must run after loadEnemies.
      for (byte i = 0; i < soldierCount; i++) {
        Soldier sl = (Soldier) soldiers.elementAt(i);
        sl.inSight = new boolean[enemies.length];

      }
      logMessage("All soldiers in squad fully initialised");
      loadItems(dis);
      // the stored sound setting is skipped; the current one is kept
      dis.readBoolean();
      enemyMoveSpeed = dis.readInt();
      // The stored speed must still be read to keep the following fields aligned, but the value in
      // use after loading is always 100.
      enemyMoveSpeed = 100;
      bombStatus = dis.readByte();
      alternatePositions[0][0] = dis.readByte();
      alternatePositions[0][1] = dis.readByte();
      alternatePositions[1][0] = dis.readByte();
      alternatePositions[1][1] = dis.readByte();
      alternatePositions[2][0] = dis.readByte();
      alternatePositions[2][1] = dis.readByte();
      alternatePositions[3][0] = dis.readByte();
      alternatePositions[3][1] = dis.readByte();
      commanderIndex = dis.readByte();
      gold = dis.readInt();
      difficulty = dis.readByte();
      logInt(dis.readInt());
      actionLocked = false;
      soldierCount = (byte) soldiers.size();
      logMessage("squadsize:" + soldierCount + "|" + soldiers.size());
      // This loop only exits on a soldier with hit points above 0, so the squad must hold at least one
      // living soldier when a game is loaded.
      do {
        activeIndex = (byte) randomInt(0, soldierCount - 1);
        currentSoldier = (Soldier) soldiers.elementAt(activeIndex);
        logMessage("activeIndex:" + activeIndex + "," + currentSoldier.hitPoints);
      } while (currentSoldier.hitPoints <= 0);
      logMessage(currentSoldier.lastName + " is alive");
      selectCursor(activeIndex);

      logMessage("enemyMoveSpeed:" + enemyMoveSpeed);
      canPlay = false;
      globalSoundPause = false;
      alertTime = nowMillis();
      alertDelay = randomInt(10, 20);
      dis.close();
      bais.close();
      return true;
    } catch (Exception e) {
      logMessage("Unable to load saved game due to " + e);

    }
    return false;
  }

  private final void loadSoldiers(DataInputStream dis) {
    try {

      for (byte i = 0; i < soldiers2.length; i++) {
        soldiers2[i].tileX = dis.readInt();
        soldiers2[i].tileY = dis.readInt();
        soldiers2[i].faceIndex = dis.readByte();
        soldiers2[i].active = dis.readBoolean();
        soldiers2[i].picked = dis.readByte();
        logMessage("Soldier:" + soldiers2[i].faceIndex + " was selected");
        soldiers2[i].searchCost = dis.readByte();
        soldiers2[i].damage = dis.readByte();
        soldiers2[i].luck = dis.readByte();
        soldiers2[i].accuracy = dis.readByte();
        soldiers2[i].stealth = dis.readByte();
        soldiers2[i].defence = dis.readByte();
        soldiers2[i].hitPoints = dis.readByte();
        soldiers2[i].maxHitPoints = dis.readByte();
        soldiers2[i].frame = dis.readByte();
        soldiers2[i].morale[0] = dis.readByte();
        soldiers2[i].morale[1] = dis.readByte();
        soldiers2[i].activeSlot = dis.readByte();
        soldiers2[i].cooldown = dis.readByte();
        soldiers2[i].moveCost = dis.readByte();
        soldiers2[i].pattern[0] = dis.readByte();
        soldiers2[i].pattern[1] = dis.readByte();
        soldiers2[i].pattern[2] = dis.readByte();
        soldiers2[i].inStealth = dis.readBoolean();
        soldiers2[i].actionPoints = dis.readByte();
        soldiers2[i].gold = dis.readInt();
        soldiers2[i].state = dis.readByte();
        soldiers2[i].crouched = dis.readBoolean();
        // status is stored twice per soldier; both reads are needed to stay aligned, and the
        // second value is the one kept.
        soldiers2[i].state = dis.readByte();
        // Names are not in the record; they come from the name tables by slot index.
        soldiers2[i].name = firstNames[i];
        soldiers2[i].lastName = lastNames[i];

      }
      // This count is read to advance the stream; loadGame recomputes soldierCount from the soldiers
      // list afterwards.
      soldierCount = dis.readByte();
      soldiers.removeAllElements();
      for (byte i = 0; i < soldiers2.length; ++i) {
        // Only soldiers with squadStatus 1 join the active squad list.
        if (soldiers2[i].picked == 1) {
          currentSoldier = soldiers2[i];
          soldiers.addElement(currentSoldier);
          logMessage("Soldier:" + currentSoldier.faceIndex);
        }
      }
      logMessage("all " + soldiers.size()
          + " soldiers loaded");
    } catch (Exception ex) {
      logMessage("Unable to load soldier particulars from RMS due to "
          + ex.toString());
    }
  }

  private final void loadBuildings(DataInputStream dis) {

    byte numBuilds = 0;

    try {
      numBuilds = dis.readByte();

    } catch (Exception e) {
      logMessage("Unable to get number of buildings from RMS due to "
          + e.toString());
    }
    // If the count could not be read, numBuilds stays 0 and the building list ends up empty.
    buildings.removeAllElements();
    for (byte i = 0; i < numBuilds; ++i) {
      // Placeholders are created first and then filled field by field from the 11-byte building
      // records.
      buildings.addElement(new Building(0, 0, 0, 0, 0, "N", 0, 0, 0));
    }
    try {
      for (byte i = 0; i < numBuilds; i++) {
        panel = (Building) buildings.elementAt(i);
        panel.id = dis.readByte();
        panel.x = dis.readByte();
        panel.y = dis.readByte();
        panel.width = dis.readByte();
        panel.height = dis.readByte();
        panel.triggered = dis.readBoolean();
        panel.countdown = dis.readByte();
        panel.isTarget = dis.readBoolean();
        panel.inventory[0] = dis.readByte();
        panel.inventory[1] = dis.readByte();
        panel.inventory[2] = dis.readByte();
        logMessage(i + " is " + panel.isTarget);
      }
    } catch (Exception e) {
      logMessage("Unable to save building details into RMS due to "
          + e.toString());
    }

  }

  private static void loadItems(DataInputStream dis) {
    try {
      byte numEquipments = dis.readByte();
      inventory.removeAllElements();
      // The list is cleared and then replaced, so anything still holding the old Vector sees it
      // empty.
      inventory = new Vector();
      for (byte i = 0; i < numEquipments; ++i) {
        byte itemType;
        byte quantity;
        itemType = dis.readByte();
        quantity = dis.readByte();
        inventory.addElement(new InventoryEntry(itemType, quantity));
        InventoryEntry in = (InventoryEntry) inventory.elementAt(i);
        logMessage("item pool2:" + in.itemId + "," + in.quantity);
      }
    } catch (Exception e) {
      logMessage("Unable to load equipment details from RMS due to "
          + e.toString());
    }
  }

  private static void loadEnemies(DataInputStream dis) {
    try {
      byte numEnemies = dis.readByte();
      enemies = new Guard[numEnemies];
      for (byte i = 0; i < numEnemies; ++i) {
        enemies[i] = new Guard(0, 0, 0, 0, "N", "Stand", 0);
        enemies[i].tileX = dis.readByte();
        enemies[i].tileY = dis.readByte();
        enemies[i].direction = dis.readByte();
        enemies[i].behavior = dis.readByte();
        enemies[i].hitPoints = dis.readByte();
        enemies[i].index = dis.readByte();
        enemies[i].speed = dis.readByte();
        enemies[i].actionPoints = dis.readByte();
        // Every enemy record carries alertLevel; the value from the last record is the one that
        // remains.
        Guard.moveSpeed = dis.readByte();
        logMessage("enemy "
            + enemies[i].tileX + "|"
            + enemies[i].tileY + " loaded");
      }

      // Resized to match the loaded enemy count.
      visibility = new boolean[enemies.length];
      logMessage("enemyList of length "
          + visibility.length + " created");
    } catch (Exception e) {
      logMessage("Unable to load enemy details from RMS due to "
          + e.toString());
    }
  }

  /**
   * A soldier counts as done when standing on any evacuation position or dead; an empty squad
   * counts as done. currentSoldier is left on the last soldier checked.
   */
  private boolean allSoldiersDone() {

    boolean[] done = new boolean[soldierCount];
    for (byte j = 0; j < done.length; ++j) {
      done[j] = false;
    }
    for (byte i = 0; i < soldierCount; ++i) {
      currentSoldier = (Soldier) soldiers.elementAt(i);
      for (byte j = 0; j < alternatePositions.length; ++j) {
        if (currentSoldier.tileX == alternatePositions[j][0]
            && currentSoldier.tileY == alternatePositions[j][1]) {
          done[i] = true;
        }
      }
      if (currentSoldier.hitPoints <= 0) {
        done[i] = true;
      }
    }
    for (byte j = 0; j < done.length; ++j) {
      if (!done[j]) {
        return false; //return immdiately if you see a false value
      }
    }
    return true;
  }

  private void countCasualties() {
    deadSoldiers = 0;
    for (byte b = 0; b < soldierCount; ++b) {
      Soldier s = (Soldier) soldiers.elementAt(b);
      if (s.hitPoints <= 0) {
        deadSoldiers++;
      }
    }
    dangerLevel = 0;
    for (byte b = 0; b < enemies.length; ++b) {
      if (enemies[b].hitPoints <= 0) {
        dangerLevel++;
      }
    }
    logMessage(dangerLevel + " enemy soldiers are dead");
    buildingsDestroyed = 0;
    for (byte b = 0; b < buildings.size(); ++b) {
      Building ad = (Building) buildings.elementAt(b);
      if (ad.countdown <= 0) {
        buildingsDestroyed++;
      }
    }
    logMessage("num buildings exploded:"
        + buildingsDestroyed);
    // Gold doubles only when no enemy is counted dead, e.g. 150 becomes 300.
    if (dangerLevel == 0) {
      gold = gold + gold;
    }
    nextState = 33;
  }

  private void paintMap(Graphics g) {

    g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    drawSmallText("CLOSE", 2, 198, g);

    drawSmallText("-TARGET", centerX2 - 20, 198, g);

    // The overview map draws each tile as 8 pixels, offset by 8 across and 16 down, so tile (3,2)
    // lands at (32,32).
    paintTerrain(g, 8, 8, 16);

    g.setColor(0x000000);
    // A dot grid covers the 160 by 160 map area; the clipped redraw below uncovers the area around
    // each soldier.
    for (short i = 0; i < 160; i += 3) {
      if (i >= 208) {
        break;
      }
      for (short j = 0; j < 160; j += 3) {
        if (j >= 160) {
          break;
        }
        g.fillRect(j + 8, i + 16, 2, 2);
      }
    }
    g.setColor(0xff0000);
    for (byte i = 0; i < soldierCount; ++i) {
      Soldier soldier = (Soldier) soldiers.elementAt(i);
      // The 80 by 80 clip is centred on the soldier's tile, so terrain and enemies show only
      // within about 5 tiles of a soldier.
      g.setClip(soldier.tileX * 8 + 8 - 40, soldier.tileY * 8 + 16 - 40, 80, 80);
      paintTerrain(g, 8, 8, 16);
      for (byte j = 0; j < enemies.length; ++j) {
        if (enemies[j].hitPoints > 0) {
          g.setColor(0xff0000);
        } else {
          g.setColor(0x8f8f8f);
        }
        g.fillRect(enemies[j].tileX * 8 + 8, enemies[j].tileY * 8 + 16, 8, 8);
      }
    }

    // The clip is reset to the full screen so squad markers and the legend are never cut off.
    g.setClip(0, 0, 176, 208);
    g.setColor(0x0000ff);
    for (byte i = 0; i < soldierCount; ++i) {
      Soldier soldier = (Soldier) soldiers.elementAt(i);
      g.fillRect(soldier.tileX * 8 + 8, soldier.tileY * 8 + 16, 8, 8);
    }
    g.setColor(0xff0000);
    g.fillRect(56, 198, 8, 8);
    // Evacuation points are only drawn for missions 5 and 9.
    switch (missionNumber) {
      case 9:
      case 5:
        g.setColor(0xf6ff00);
        g.fillRect(120, 198, 8, 8);
        for (byte i = 0; i < alternatePositions.length; ++i) {
          g.fillRect(alternatePositions[i][0] * 8 + 8, alternatePositions[i][1] * 8 + 16, 8, 8);
        }
        drawSmallText("-EVAC PT", 130, 198, g);
        break;
    }

    if (keyPressed[1]) {
      keyPressed[1] = false;
      nextState = 11;
    }
  }

  private void paintTerrain(Graphics g, int cellWidth,
      int xOff, int yOff) {
    g.setColor(0xff00ff);
    for (byte y = 0; y < mapHeight; ++y) {
      for (byte x = 0; x < mapWidth; ++x) {
        // Tiles of value 8 or below are drawn white, all others olive.
        if (map.tiles[y][x] <= 8) {
          g.setColor(0xffffff);
        } else if (map.tiles[y][x] == 0) {
          g.setColor(0xffff00);
        } else {
          g.setColor(0x768551);
        }
        g.fillRect(cellWidth * x + xOff, y * cellWidth + yOff, cellWidth, cellWidth);

      }

    }
    for (byte i = 0; i < buildings.size(); ++i) {
      Building b = (Building) buildings.elementAt(i);
      if (b.isTarget) {
        g.setColor(0xff0000);
      } else {
        g.setColor(0xff0096);
      }
      // A destroyed building is grey even when it is a target.
      if (b.countdown <= 0) {
        g.setColor(0x888888);
      }

      // Building extents are computed as bytes and must stay at most 127.
      byte right = (byte) (b.x + b.width);
      byte bottom = (byte) (b.y + b.height);
      for (byte x = b.x; x < right; ++x) {
        for (byte y = b.y; y < bottom; ++y) {
          g.fillRect(cellWidth * x + xOff, y * cellWidth + yOff, cellWidth, cellWidth);
        }
      }
    }
  }
    private static int buyCursor;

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

                    // This label test uses the same inStealth/actionPoints conditions as the confirm
                    // branch below, so the text shows what confirming will do.
                    if (!currentSoldier.inStealth && currentSoldier.actionPoints >= 5) {
                        drawSmallText("STEALTH POSITION", (10 + centerX2 - (dialogFrame.getWidth() >> 1)), (96 + centerY2 - (dialogFrame.getHeight() >> 1)) - 16, g);
                    } else if (currentSoldier.inStealth && currentSoldier.actionPoints >= 5) {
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
                        // Toggling costs 5 action points. It sets moveCost to 3 when
                        // inStealth is cleared and to 6 when it is set. With fewer than 5 points
                        // nothing changes and the menu stays open, but the log line still runs.
                        if (currentSoldier.inStealth && currentSoldier.actionPoints >= 5) {
                            currentSoldier.inStealth = false;
                            currentSoldier.actionPoints -= 5;
                            currentSoldier.moveCost = 3;
                            nextState = 11;
                        } else if (! currentSoldier.inStealth && currentSoldier.actionPoints >= 5) {
                             currentSoldier.inStealth = true;
                            currentSoldier.actionPoints -= 5;
                            currentSoldier.moveCost = 6;
                            nextState = 11;
                        } 
                        logMessage("soldier ID:" + currentSoldier.faceIndex + " movement cost is now " + currentSoldier.moveCost);  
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
                // The inSight flags are indexed both by position in enemies and by index, so
                // the array must be at least as long as enemies and cover every index.
                currentSoldier.inSight[b] = false;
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
                currentSoldier.inSight[cursorB.index] = true;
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
                // The enemy pays actionCost from actionPoints, which the log shows as its action
                // points.
                enemy.actionPoints -= actionCost;
                byte roll = (byte) randomInt(1, 100);
                int i = 0;

                // A roll above hitCap hits. The cap of 90 means rolls above 90 always hit. With
                // defence 20 the cap is 50, so about half of rolls from 1 to 100 hit.
                byte hitCap = (byte) (30 + currentSoldier.defence);
                logMessage("Enemy has AP:" + enemy.actionPoints + " and hitCap for patriot is :" + hitCap);
                if (hitCap > 90) {
                    hitCap = 90;
                }
                logMessage("toHit mainActor.animState:" + currentSoldier.state + ".Enemy left AP:" + enemy.actionPoints);
                // A roll above the cap means the shot hits; damage doubles at close range.
                if (roll > hitCap) {
                    // Damage bounds rise by one every two missions: mission 4 gives bounds 3 and
                    // 5. A target within one tile takes double, so up to 10.
                    byte damage = (byte) randomInt(1 + (missionNumber >> 1), 3 + (missionNumber >> 1));
                    if (tileDistance(currentSoldier.tileX, currentSoldier.tileY, enemy.tileX, enemy.tileY) <= 1) {
                        damage += damage;
                    }
                    // At 0 hit points or below the soldier
                    // enters state 7.
                    currentSoldier.hitPoints -= damage;
                    hitText = ("-" + damage);
                } else {
                    hitText = ("MISS");
                    currentSoldier.state = 1;
                    animTick = 0;
                }
                // Speed 4 makes the draw loop above show this enemy in its fire pose.
                enemy.speed = 4;
                enemy.dead = true;

                if (currentSoldier.hitPoints <= 0) {
                    // The animTick values set here are starting points for the thresholds in
                    // drawEnemyMove at 500 ms per tick. Death (state 7) starts at 10 and ends
                    // after 13, so four ticks. A hit (state 6) starts at 9 and ends after 10, so
                    // two ticks. A miss starts at 0 and ends after 2, so three ticks.
                    currentSoldier.state = 7;
                    currentSoldier.hitPoints = 0;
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
                    currentSoldier.hitPoints = 0;
                    currentSoldier.state = 8;
                }
            } else if (animTick >= 2) {
                battleState = 0;
                nextState = 11;
                animTick = 0;
                currentSoldier.hitPoints = 0;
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
            enemy.actionPoints -= attackThreshold;
            enemy.dead = false;
            adjustCursor(enemy.direction);
            setEnemyPatrol();
            animTick = 0;

            if (enemy.actionPoints < attackThreshold) {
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
            enemy.actionPoints -= attackThreshold;
            enemy.dead = false;
            adjustCursor(enemy.direction);
            setEnemyAlert();
            animTick = 0;

            if (enemy.actionPoints < attackThreshold) {
                nextState = 11;
            }

        }
    }


	private void drawBattle(Graphics graphics) {
		map.draw(graphics);
		Building building;
		// The front queue entry drives the whole phase: once its turnsLeft reaches zero the view
		// shakes and explodes; until then a countdown is shown.
		if ((building = (Building)explodingBuildings.elementAt(0)).countdown <= 0) {
			// Tile to pixel is ×32, plus a random 0..6 px jitter each frame for a shake, so tileX
			// 3 gives 96..102.
			this.cameraPixelX = (tileX << 5) + randomInt(0, 6);
			this.cameraPixelY = (tileY << 5) + randomInt(0, 6);
		} else {
			this.cameraPixelX = (tileX << 5) + 8;
			this.cameraPixelY = (tileY << 5) + 8;
		}

		this.scrollMap();
		this.drawSquadSprites(graphics);

		// Draw every enemy the current soldier can see and mark it as seen
		for (byte guardIndex = 0; guardIndex < enemies.length; ++guardIndex) {
			this.currentSoldier.inSight[guardIndex] = false;
			this.enemy = enemies[guardIndex];
			if (this.hasLineOfSight(this.currentSoldier.tileX, this.currentSoldier.tileY, this.enemy.tileX, this.enemy.tileY, this.currentSoldier.frame)) {
				graphics.setColor(16711680);
				graphics.setClip(0, 0, 176, 208);
				// On-screen position is offset 96/80 plus the tile distance from the camera tile
				// times 32 px.
				cameraX = 96 + (this.enemy.tileX - tileX << 5);
				cameraY = 80 + (this.enemy.tileY - tileY << 5);
				switch(this.enemy.speed) {
				// Guards with speed 8 always use frame 7 instead of the shared animation frame.
				case 8:
					this.enemy.drawAt(graphics, this.redcoatSprites, centerX, centerY, cameraFrame, tileFacing, 7);
					break;
				default:
					this.enemy.drawAt(graphics, this.redcoatSprites, centerX, centerY, cameraFrame, tileFacing, animFrame);
					break;
				}

				// inSight is cleared by position in enemies above but set here by index.
				this.currentSoldier.inSight[this.enemy.index] = true;
				damageRoll = 1;
			}
		}

		// animTick advances once per 400 ms, so four ticks end the phase after about 1.6 s.
		if (nowMillis() - lastTickTime > 400L) {
			lastTickTime = nowMillis();
			++animTick;
		}

		if (building.countdown <= 0) {
			for(byte col = 1; col < 4; ++col) {
				for(byte row = 1; row < 4; ++row) {
					byte roll;

					// randomInt is inclusive, so each of the 3×3 cells is drawn on only one of
					// four roll values, making the flicker differ per frame.
					switch(roll = (byte)randomInt(0, 3)) {
					case 0:
					graphics.setClip(16 + (col << 5), row << 5, 32, 32);
					// Shifting the strip left by animTick×32 puts frame animTick under the 32 px
					// clip.
					graphics.drawImage(this.explosionImage, 16 + (col << 5) - (animTick << 5), row << 5, 20);
						break;
					default:
						break;
					}
				}
			}
		} else {
			this.drawBigText(String.valueOf(building.countdown) + " TURNS LEFT", centerX2 - 32, centerY2, graphics);
		}

		if (animTick >= 4) {
			if (building.countdown <= 0) {
				lastTickTime = nowMillis();
				Building building1 = (Building)explodingBuildings.elementAt(0);
				logMessage(String.valueOf(building1.id) + " is set");
				byte endX = (byte)(building1.x + building1.width);
				byte endY = (byte)(building1.y + building1.height);

				for(byte x = building1.x; x < endX; ++x) {
					for(byte y = building1.y; y < endY; ++y) {
						// Tiles are indexed row first, [y][x].
						map.tiles[y][x] = 8;
					}
				}

				logMessage(String.valueOf(building1.x) + "||" + building1.y);
				bombingPhase = 1;
				centerX = building1.x + (building1.width >> 1);
				centerY = building1.y + (building1.height >> 1);
				// Clears the mark one tile right of the building, or at its own x when that would
				// pass mapWidth.
				if (building1.x + 1 < mapWidth) {
					this.map.marked[building1.y][building1.x + 1] = false;
				} else {
					this.map.marked[building1.y][building1.x] = false;
				}

				tileX = centerX;
				tileY = centerY;
				animTick = 12;
				nextState = 48;
			} else {
				// A building still counting down leaves the queue once its countdown has been
				// shown.
				explodingBuildings.removeElementAt(0);
			}

			logMessage("size:" + explodingBuildings.size());
			if (explodingBuildings.size() > 0) {
				if (nextState != 48) {
					Building building1;
					// The next building is centred on and its timer restarted, unless state 48 was
					// just set for a detonation.
					tileX = (building1 = (Building)explodingBuildings.elementAt(0)).x + (building1.width >> 1);
					tileY = building1.y + (building1.height >> 1);
					nextState = 62;
					lastTickTime = nowMillis();
					animTick = 0;
					return;
				}
			} else {
				// State 11 follows once the queue is empty.
				nextState = 11;
			}
		}

	}
	
	private static void playTone(Sound sound) {
		if(soundEnabled2) {
			try {
				sound.play(1);
				logMessage("tone playing");
			} catch (Exception e) {
				logMessage("Can' play tone:"+e);
			}
		}
	}

	private static void stopTone(Sound sound) {
		if(soundEnabled2) {
			sound.stop();
			logMessage("tone stop");
		}
	}

	public final void keyPressed(int keyPressed) {
	
	
		if (keyPressed == 49 ){
			this.keyPressed[0]  = true;
		}
	 	if (keyPressed == -6){
	 	 this.keyPressed[1]  = true;
		}
	 	if (keyPressed == 51){
	 		this.keyPressed[2]  = true;
		}
	 	if (keyPressed == -7){
	 	 this.keyPressed[3]  = true;
		}
	 	if (keyPressed == 53){
	 	 this.keyPressed[4]  = true;
		}
	 	if (keyPressed == 54){
	 		this.keyPressed[6]  = true;
		}
	 	// Arrow keys and the 2/4/6/8 keys feed the same direction slots; 54 sets slot 6 as well as
	 	// slot 10.
	 	if (keyPressed == -1 || keyPressed == 50){
	 		this.keyPressed[8]  = true; /*UP*/
		}
	 	if (keyPressed == -3 || keyPressed == 52){
	 		this.keyPressed[9]  = true; /*LEFT*/
		}
	 	if (keyPressed == -4 || keyPressed == 54){
	 		this.keyPressed[10] = true; /*RIGHT*/
		}
	 	if (keyPressed == -2 || keyPressed == 56){
	 		this.keyPressed[11] = true; /*DOWN*/
		}
	 	if (keyPressed == 35){
	 		this.keyPressed[12] = true;
		}
	 	if (keyPressed == 42 || keyPressed == 42){
	 		this.keyPressed[13] = true;
		}
	 	if (keyPressed == -5){
	 		this.keyPressed[14] = true;
		}
	 			
	}
	
	protected final void keyReleased(int keyReleased) {
	
		if (keyReleased == 49 ){
			this.keyPressed[0]  = false;
		}
		if (keyReleased == 50){
			this.keyPressed[8]  = false;
		}
		if (keyReleased == 35){
			this.keyPressed[12] = false;
		}
		if (keyReleased == 42  || keyReleased == 42 ){
			this.keyPressed[13] = false;
		}
		if (keyReleased == 51){
			this.keyPressed[2]  = false;
		}
		if (keyReleased == 53){
			this.keyPressed[4]  = false;
		}
		if (keyReleased == 54){
			this.keyPressed[6]  = false;
		}
		if (keyReleased == -5){
			this.keyPressed[14] = false;
		}
		if (keyReleased == -6){
			this.keyPressed[1]  = false;
		}
		if (keyReleased == -7){
			this.keyPressed[3]  = false;
		}
		if (keyReleased == -1){		
				switch(nextState) {	
					default:
						this.keyPressed[8]     = false;
						break;
					// In state 11, releasing an arrow keeps its slot held while moveTimer is 1..4
					// instead of clearing it.
					case 11:
						this.updateDirUp();
						break;
					case 32:
						this.keyPressed[1]  = false;
						this.keyPressed[8]   = false;
						break;
				}
		}
		if (keyReleased == -3 || keyReleased == 52){
				switch(nextState) {	
					default:
						this.keyPressed[9]     = false;
						break;
					case 11:
						this.updateDirLeft();
						break;
				}
		}
		if (keyReleased == -2 || keyReleased == 56){
				switch(nextState) {	
					default:
						this.keyPressed[11]     = false;
						break;
					case 11:
						this.updateDirDown();
						break;
					case 32:
						this.keyPressed[7]  = false;
						this.keyPressed[11]   = false;
						break;
				}
		}
		if (keyReleased == -4 || keyReleased == 54){
				switch(nextState) {	
					default:
						this.keyPressed[10]     = false;
						break;
					case 11:
						this.updateDirRight();
						break;
				}
		}
		

	}

	private void drawBigText(String s, int x, int y, Graphics g) {
		int length = 0;

		char[] digits = s.toCharArray();
		int drawX = x;

		for(int i = 0; i < digits.length; ++i) {
			// Characters between ' ' and 'a' are drawn from the big font
			char ch;
			// X_OFFSET holds running x offsets, so glyph width is the difference of
			// neighbours; ch > ' ' keeps ch - 33 at 0 or more. Other characters, lowercase
			// included, draw nothing and do not advance.
			if ((ch = digits[i]) > ' ' && ch < 'a') {
				// Glyph is 12 px tall
				g.setClip(drawX, y, X_OFFSET[ch - 32] - X_OFFSET[ch - 33], 12);
				// Drawing the sheet shifted left places the wanted glyph at drawX inside the clip.
				g.drawImage(this.bigFont, drawX - X_OFFSET[ch - 33], y, 20);
				drawX += X_OFFSET[ch - 32] - X_OFFSET[ch - 33];
			} else if (ch == ' ') {
				drawX += 7;
			}
		}

		// Restore the full-screen clip
		g.setClip(0, 0, 176, 208);
	}

	private void drawSmallText(String s, int x, int y, Graphics g) {
		int i = 0;
		char[] chars = s.toCharArray();
		Graphics target = g;
		int drawX = x;
		int startX = drawX;
		int drawY = y;

		for(i = 0; i < chars.length; ++i) {
			char ch;
			if ((ch = chars[i]) <= ' ' || ch >= 'a') {
				if (ch == ' ') {
					drawX += 4;
				}
			} else {
				// Same layout as the big font, using Y_OFFSET, 9 px tall glyphs and a 4 px
				// space.
				target.setClip(drawX, drawY, Y_OFFSET[ch - 32] - Y_OFFSET[ch - 33], 9);
				target.drawImage(this.smallFont, drawX - Y_OFFSET[ch - 33], drawY, 20);
				drawX += Y_OFFSET[ch - 32] - Y_OFFSET[ch - 33];
			}
		}

		target.setClip(0, 0, 176, 208);
	}

	/**
	 * Returns a value from min to max inclusive; randomInt(0, 3) yields 0..3.
	 */
	private static int randomInt(int min, int max) {
		int abs;
		return (abs = Math.abs(random.nextInt())) % (max - min + 1) + min;
	}

	private static final long nowMillis() {
		return System.currentTimeMillis();
	}

	private static final void logMessage(String message) {
		System.out.println(message);
	}

	private static final void logInt(int value) {
		System.out.println(value);
	}

	/**
	 * Holds slot 8 only while moveTimer is in 1..4.
	 */
	private void updateDirUp() {
		if (currentSoldier.moveTimer <= 4 && currentSoldier.moveTimer > 0) {
			keyPressed[8] = true;
		} else {
			keyPressed[8] = false;
		}
	}

	private void updateDirRight() {
		if (currentSoldier.moveTimer <= 4 && currentSoldier.moveTimer > 0) {
			keyPressed[10] = true;
		} else {
			keyPressed[10] = false;
		}
	}

	private void updateDirDown() {
		if (currentSoldier.moveTimer <= 4 && currentSoldier.moveTimer > 0) {
			keyPressed[11] = true;
		} else {
			keyPressed[11] = false;
		}
	}

	private void updateDirLeft() {
		if (currentSoldier.moveTimer <= 4 && currentSoldier.moveTimer > 0) {
			keyPressed[9] = true;
		} else {
			keyPressed[9] = false;
		}
	}

  /**
   * Trade screen between currentSoldier on the left and the soldier at hitChance on the right,
   * three slots each.
   */
  private void paintSoldierScreen(Graphics graphics) {
    // hitChance must be below soldiers.size().
    selectedSoldier = (Soldier) soldiers.elementAt(hitChance);
    graphics.setColor(0x1b1680);
    graphics.fillRect(0, 0, 176, 208);

    graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    graphics.drawImage(slotIcon, 8, 69, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 8, 100, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 8, 132, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 90, 69, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 90, 100, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 90, 132, Graphics.TOP | Graphics.LEFT);

    graphics.drawImage(emblemImage, 33, 39, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(headerImage2, 0, 20, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 90, 132, Graphics.TOP | Graphics.LEFT);

    graphics.setClip(5, 24, 20, 20);
    // The face sheet holds 20-pixel-wide frames side by side, since faceIndex*16 + faceIndex*4 equals
    // faceIndex*20. The 20x20 clip exposes one frame: faceIndex 2 draws the sheet at x -35, showing its
    // pixels 40..59.
    graphics.drawImage(faceIcons, 5 - (currentSoldier.faceIndex * 16 + currentSoldier.faceIndex * 4), 24, Graphics.TOP | Graphics.LEFT);
    drawSmallText(currentSoldier.name + " " + currentSoldier.lastName, 42, 28, graphics);

    graphics.setClip(149, 43, 20, 20);
    graphics.drawImage(faceIcons, 149 - (selectedSoldier.faceIndex * 16 + selectedSoldier.faceIndex * 4), 43, Graphics.TOP | Graphics.LEFT);
    drawSmallText(selectedSoldier.name + " " + selectedSoldier.lastName, 42, 47, graphics);

    drawSmallText("EXIT", 2, 198, graphics);
    drawSmallText("SWAP", 148, 198, graphics);

    graphics.setColor(0xff0000);
    // The cursor column is alertTicks (0 for the left panel, 82 for the right) and its row is
    // buyOffset (0, 32 or 64). This matches the slot icons, which sit 82 pixels apart across and
    // about 32 down.
    graphics.drawRect(32 + alertTicks, 73 + buyOffset, 47, 25);

    for (int i = 0; i < currentSoldier.pattern.length; i++) {
      switch (currentSoldier.pattern[i]) {
        case 0: {
          break;
        }
        default: {
          // Slot values are item numbers plus one, and 0 marks an empty slot. Ids 0..7 come from
          // 27-pixel frames of equipmentImage, so id 3 draws the sheet at 36 - 81 = -45. Rows sit
          // 32 pixels apart (i << 5).
          byte iconId = (byte) (currentSoldier.pattern[i] - 1);
          drawSmallText("1", 16, 82 + (i << 5), graphics);
          if (iconId >= 0 && iconId <= 7) {
            graphics.setClip(36, 76 + ((i - buyScroll) << 5), 27, 15);
            graphics.drawImage(equipmentImage, 36 - (27 * iconId), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
          } else if (iconId >= 8 && iconId <= 10) {
            graphics.setClip(44, 76 + ((i - buyScroll) << 5), 24, 22);
            // Ids 8..10 use 24-pixel frames of itemIconsB and ids 11..20 use 44-pixel frames of
            // itemIconsC. Each is offset by the first id of its range.
            graphics.drawImage(itemIconsB, 44 - (24 * (iconId - 8)), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
          } else if (iconId >= 11 && iconId <= 20) {
            graphics.setClip(35, 76 + ((i - buyScroll) << 5), 44, 25);
            graphics.drawImage(itemIconsC, 35 - (44 * (iconId - 11)), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
          }
          break;
        }
      }
    }
    for (int i = 0; i < selectedSoldier.pattern.length; i++) {
      switch (selectedSoldier.pattern[i]) {
        case 0: {
          break;
        }
        default: {
          int iconId = selectedSoldier.pattern[i] - 1;
          drawSmallText("1", 100, 82 + (i << 5), graphics);
          if (iconId >= 0 && iconId <= 7) {
            graphics.setClip(116, 76 + ((i - buyScroll) << 5), 27, 15);
            graphics.drawImage(equipmentImage, 116 - (27 * iconId), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
          } else if (iconId >= 8 && iconId <= 10) {
            graphics.setClip(125, 76 + ((i - buyScroll) << 5), 24, 22);
            graphics.drawImage(itemIconsB, 125 - (24 * (iconId - 8)), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
          } else if (iconId >= 11 && iconId <= 20) {
            graphics.setClip(116, 76 + ((i - buyScroll) << 5), 44, 25);
            graphics.drawImage(itemIconsC, 116 - (44 * (iconId - 11)), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
          }
          break;
        }
      }
    }

    switch (alertTicks) {
      case 0: {
        switch (buyOffset) {
          case 0: {
            if (currentSoldier.pattern[0] > 0) {
              // The items index is the slot value minus one.
              drawSmallText(items[(int) (currentSoldier.pattern[0] - 1)].name, 18, 8, graphics);
            }
            break;
          }
          case 32: {
            if (currentSoldier.pattern[1] > 0) {
              drawSmallText(items[(int) (currentSoldier.pattern[1] - 1)].name, 18, 8, graphics);
            }
            break;
          }
          case 64: {
            if (currentSoldier.pattern[2] > 0) {
              drawSmallText(items[(int) (currentSoldier.pattern[2] - 1)].name, 18, 8, graphics);
            }
            break;
          }
        }
        break;
      }
      case 82: {
        switch (buyOffset) {
          case 0: {
            if (selectedSoldier.pattern[0] > 0) {
              drawSmallText(items[(int) (selectedSoldier.pattern[0] - 1)].name, 18, 8, graphics);
            }
            break;
          }
          case 32: {
            if (selectedSoldier.pattern[1] > 0) {
              drawSmallText(items[(int) (selectedSoldier.pattern[1] - 1)].name, 18, 8, graphics);
            }
            break;
          }
          case 64: {
            if (selectedSoldier.pattern[2] > 0) {
              drawSmallText(items[(int) (selectedSoldier.pattern[2] - 1)].name, 18, 8, graphics);
            }
            break;
          }
        }
        break;
      }
    }

    if (keyPressed[10]) {
      // Flags are cleared once consumed because this handler runs on every repaint. A flag left
      // set would repeat the move each frame.
      keyPressed[10] = false;
      // Stepping 82 past 82 gives 164, which exceeds 118 and wraps to 0. The column therefore only
      // toggles between the two panels.
      alertTicks += 82;
      if (alertTicks > 118) {
        alertTicks = 0;
      }
    }
    if (keyPressed[9]) {
      keyPressed[9] = false;
      alertTicks -= 82;
      if (alertTicks < 0) {
        alertTicks = 82;
      }
    }
    if (keyPressed[11]) {
      keyPressed[11] = false;
      buyOffset += 32;
      if (buyOffset > 64) {
        buyOffset = 0;
      }
    }
    if (keyPressed[8]) {
      keyPressed[8] = false;
      buyOffset -= 32;
      if (buyOffset < 0) {
        buyOffset = 64;
      }
    }
    if (keyPressed[3] || keyPressed[4] || keyPressed[14]) {
      keyPressed[3] = false;
      keyPressed[4] = false;
      keyPressed[14] = false;
      // Left column: the highlighted slot swaps with the selected soldier's first empty slot, or
      // with its last slot when all are full. If the source slot is empty and the other soldier is
      // full, this pulls that soldier's last item across.
      if (alertTicks == 0 && buyOffset == 0) {
        int j;
        for (j = 0; j < selectedSoldier.pattern.length; j++) {
          if (selectedSoldier.pattern[j] == 0) {
            break;
          }
        }
        if (j >= selectedSoldier.pattern.length) {
          j--;
        }
        byte tempItem = currentSoldier.pattern[0];
        currentSoldier.pattern[0] = selectedSoldier.pattern[j];
        selectedSoldier.pattern[j] = tempItem;
      } else if (alertTicks == 0 && buyOffset == 32) {
        int j;
        for (j = 0; j < selectedSoldier.pattern.length; j++) {
          if (selectedSoldier.pattern[j] == 0) {
            break;
          }
        }
        if (j >= selectedSoldier.pattern.length) {
          j--;
        }
        byte tempItem = currentSoldier.pattern[1];
        currentSoldier.pattern[1] = selectedSoldier.pattern[j];
        selectedSoldier.pattern[j] = tempItem;
      } else if (alertTicks == 0 && buyOffset == 64) {
        int j;
        for (j = 0; j < selectedSoldier.pattern.length; j++) {
          if (selectedSoldier.pattern[j] == 0) {
            break;
          }
        }
        if (j >= selectedSoldier.pattern.length) {
          j--;
        }
        byte tempItem = currentSoldier.pattern[2];
        currentSoldier.pattern[2] = selectedSoldier.pattern[j];
        selectedSoldier.pattern[j] = tempItem;
      }
      if (alertTicks == 82 && buyOffset == 0) {
        takeSoldierItem(0);
      } else if (alertTicks == 82 && buyOffset == 32) {
        takeSoldierItem(1);
      } else if (alertTicks == 82 && buyOffset == 64) {
        takeSoldierItem(2);
      }
      logMessage("Soldier Inventory 1:" + currentSoldier.pattern[0]);
      logMessage("Soldier Inventory 2:" + currentSoldier.pattern[1]);
      logMessage("Soldier Inventory 3:" + currentSoldier.pattern[2]);
    }

    if (keyPressed[1]) {
      keyPressed[1] = false;
      // EXIT requests state 11 for the next step.
      nextState = 11;
    }
  }

  // Moves an item from the selected soldier's slot into the first free slot
  // of the current soldier (or its last slot when all are full).
  private boolean takeSoldierItem(int slotIndex) {
    if (selectedSoldier.pattern[slotIndex] == 0) {
      // An empty source slot changes nothing and returns false.
      return false;
    }
    int k;
    for (k = 0; k < currentSoldier.pattern.length; k++) {
      if (currentSoldier.pattern[k] == 0) {
        break;
      }
    }
    byte tempItem = selectedSoldier.pattern[slotIndex];
    if (k >= currentSoldier.pattern.length) {
      k--;
    }
    // This is a swap, not a copy: when the current soldier is full, its last item lands in this
    // slot, so no item is lost.
    selectedSoldier.pattern[slotIndex] = currentSoldier.pattern[k];
    currentSoldier.pattern[k] = tempItem;
    return true;
  }

  /**
   * Returns the index of the soldier on the tile, or -1. As a side effect, selectedSoldier is left
   * on the last soldier examined: the match, or the last in the list when none matches.
   */
  private int findSoldier(int tileX, int tileY) {
    for (byte i = 0; i < soldierCount; i++) {
      selectedSoldier = (Soldier) soldiers.elementAt(i);
      if (selectedSoldier.tileX == tileX && selectedSoldier.tileY == tileY) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Same layout as the soldier trade screen, with the house inventory on the right. It also tracks
   * the highlighted item for the detail popup.
   */
  private void paintHouseScreen(Graphics graphics) {
    // houseIndex counts from 1, so 0 would index -1 here.
    Building house = (Building) buildings.elementAt(houseIndex - 1);
    graphics.setColor(0x1b1680);
    graphics.fillRect(0, 0, 176, 208);

    graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    graphics.drawImage(slotIcon, 8, 69, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 8, 100, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 8, 132, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 90, 69, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 90, 100, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 90, 132, Graphics.TOP | Graphics.LEFT);

    graphics.drawImage(emblemImage, 33, 39, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(headerImage2, 0, 20, Graphics.TOP | Graphics.LEFT);
    graphics.drawImage(slotIcon, 90, 132, Graphics.TOP | Graphics.LEFT);

    graphics.setClip(5, 24, 20, 20);
    graphics.drawImage(faceIcons, 5 - (currentSoldier.faceIndex * 16 + currentSoldier.faceIndex * 4), 24, Graphics.TOP | Graphics.LEFT);
    drawSmallText(currentSoldier.name + " " + currentSoldier.lastName, 42, 28, graphics);

    drawSmallText("HOUSE", 42, 47, graphics);

    graphics.setClip(149, 43, 20, 20);
    graphics.drawImage(faceIcons, -11, 43, Graphics.TOP | Graphics.LEFT);

    drawSmallText("EXIT", 2, 198, graphics);
    drawSmallText("SWAP", 148, 198, graphics);

    graphics.setColor(0xff0000);
    graphics.drawRect(32 + alertTicks, 73 + buyOffset, 47, 25);

    for (int i = 0; i < currentSoldier.pattern.length; i++) {
      switch (currentSoldier.pattern[i]) {
        case 0: {
          break;
        }
        default: {
          byte iconId = (byte) (currentSoldier.pattern[i] - 1);
          drawSmallText("1", 16, 82 + (i << 5), graphics);
          if (iconId >= 0 && iconId <= 7) {
            graphics.setClip(36, 76 + ((i - buyScroll) << 5), 27, 15);
            graphics.drawImage(equipmentImage, 36 - (27 * iconId), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
          } else if (iconId >= 8 && iconId <= 10) {
            graphics.setClip(44, 76 + ((i - buyScroll) << 5), 24, 22);
            graphics.drawImage(itemIconsB, 44 - (24 * (iconId - 8)), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
          } else if (iconId >= 11 && iconId <= 20) {
            graphics.setClip(35, 76 + ((i - buyScroll) << 5), 44, 25);
            graphics.drawImage(itemIconsC, 35 - (44 * (iconId - 11)), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
          }
          break;
        }
      }
    }
    for (int i = 0; i < house.inventory.length; i++) {
      switch (house.inventory[i]) {
        case 0: {
          break;
        }
        default: {
          byte iconId = (byte) (house.inventory[i] - 1);
          switch (house.inventory[i]) {
            case 0: {
              break;
            }
            default: {
              drawSmallText("1", 100, 82 + (i << 5), graphics);
              if (iconId >= 0 && iconId <= 7) {
                graphics.setClip(116, 76 + ((i - buyScroll) << 5), 27, 15);
                graphics.drawImage(equipmentImage, 116 - (27 * iconId), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
              } else if (iconId >= 8 && iconId <= 10) {
                graphics.setClip(125, 76 + ((i - buyScroll) << 5), 24, 22);
                graphics.drawImage(itemIconsB, 125 - (24 * (iconId - 8)), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
              } else if (iconId >= 11 && iconId <= 20) {
                graphics.setClip(116, 76 + ((i - buyScroll) << 5), 44, 25);
                graphics.drawImage(itemIconsC, 116 - (44 * (iconId - 11)), 76 + (i << 5), Graphics.TOP | Graphics.LEFT);
              }
              break;
            }
          }
          break;
        }
      }
    }

    switch (alertTicks) {
      case 0: {
        switch (buyOffset) {
          case 0: {
            if (currentSoldier.pattern[0] > 0) {
              drawSmallText(items[(int) (currentSoldier.pattern[0] - 1)].name, 18, 8, graphics);
              // gameState here holds the items index of the highlighted entry, or -1 for an empty
              // slot. The detail block below reads it.
              gameState = (byte) (currentSoldier.pattern[0] - 1);
            } else {
              gameState = -1;
            }
            break;
          }
          case 32: {
            if (currentSoldier.pattern[1] > 0) {
              drawSmallText(items[(int) (currentSoldier.pattern[1] - 1)].name, 18, 8, graphics);
              gameState = (byte) (currentSoldier.pattern[1] - 1);
            } else {
              gameState = -1;
            }
            break;
          }
          case 64: {
            if (currentSoldier.pattern[2] > 0) {
              drawSmallText(items[(int) (currentSoldier.pattern[2] - 1)].name, 18, 8, graphics);
              gameState = (byte) (currentSoldier.pattern[2] - 1);
            } else {
              gameState = -1;
            }
            break;
          }
        }
        break;
      }
      case 82: {
        switch (buyOffset) {
          case 0: {
            if (house.inventory[0] > 0) {
              drawSmallText(items[(int) (house.inventory[0] - 1)].name, 18, 8, graphics);
              gameState = (byte) (house.inventory[0] - 1);
            } else {
              gameState = -1;
            }
            break;
          }
          case 32: {
            if (house.inventory[1] > 0) {
              drawSmallText(items[(int) (house.inventory[1] - 1)].name, 18, 8, graphics);
              gameState = (byte) (house.inventory[1] - 1);
            } else {
              gameState = -1;
            }
            break;
          }
          case 64: {
            if (house.inventory[2] > 0) {
              drawSmallText(items[(int) (house.inventory[2] - 1)].name, 18, 8, graphics);
              gameState = (byte) (house.inventory[2] - 1);
            } else {
              gameState = -1;
            }
            break;
          }
        }
        break;
      }
    }

    // Item details stay visible for three seconds after the cursor moves.
    if (gameState > -1 && dirty) {
      // The arrow is centred on centerX2 by shifting it left by half its width.
      graphics.drawImage(arrowIcon, centerX2 - (arrowIcon.getWidth() >> 1), 90, Graphics.TOP | Graphics.LEFT);
      drawSmallText(items[gameState].statLine1, 14, 95, graphics);
      drawSmallText(items[gameState].statLine2, 14, 104, graphics);
      drawSmallText(items[gameState].statLine3, 88, 95, graphics);
      drawSmallText("AP NEEDED: " + items[gameState].apCost, 88, 104, graphics);

      // Expiry is only checked while painting, so the block disappears on the first repaint after
      // 3000 ms.
      if (nowMillis() - lastTickTime > 3000L) {
        dirty = false;
      }
    }

    if (gameState > -1) {
      drawSmallText(items[gameState].name, 36, 63, graphics);
    }

    if (keyPressed[10]) {
      keyPressed[10] = false;
      alertTicks += 82;
      if (alertTicks > 118) {
        alertTicks = 0;
      }
      dirty = true;
      // Every cursor move restarts the detail window.
      lastTickTime = nowMillis();
    }
    if (keyPressed[9]) {
      keyPressed[9] = false;
      alertTicks -= 82;
      if (alertTicks < 0) {
        alertTicks = 82;
      }
      dirty = true;
      lastTickTime = nowMillis();
    }
    if (keyPressed[11]) {
      keyPressed[11] = false;
      buyOffset += 32;
      if (buyOffset > 64) {
        buyOffset = 0;
      }
      dirty = true;
      lastTickTime = nowMillis();
    }
    if (keyPressed[8]) {
      keyPressed[8] = false;
      buyOffset -= 32;
      if (buyOffset < 0) {
        buyOffset = 64;
      }
      dirty = true;
      lastTickTime = nowMillis();
    }
    if (keyPressed[3] || keyPressed[4] || keyPressed[14]) {
      keyPressed[3] = false;
      keyPressed[4] = false;
      keyPressed[14] = false;
      if (alertTicks == 0 && buyOffset == 0) {
        int j;
        for (j = 0; j < house.inventory.length; j++) {
          if (house.inventory[j] == 0) {
            break;
          }
        }
        if (j >= house.inventory.length) {
          j--;
        }
        byte tempItem = currentSoldier.pattern[0];
        currentSoldier.pattern[0] = house.inventory[j];
        house.inventory[j] = tempItem;
      } else if (alertTicks == 0 && buyOffset == 32) {
        int j;
        for (j = 0; j < house.inventory.length; j++) {
          if (house.inventory[j] == 0) {
            break;
          }
        }
        if (j >= house.inventory.length) {
          j--;
        }
        byte tempItem = currentSoldier.pattern[1];
        currentSoldier.pattern[1] = house.inventory[j];
        house.inventory[j] = tempItem;
      } else if (alertTicks == 0 && buyOffset == 64) {
        int j;
        for (j = 0; j < house.inventory.length; j++) {
          if (house.inventory[j] == 0) {
            break;
          }
        }
        if (j >= house.inventory.length) {
          j--;
        }
        byte tempItem = currentSoldier.pattern[2];
        currentSoldier.pattern[2] = house.inventory[j];
        house.inventory[j] = tempItem;
      }
      if (alertTicks == 82 && buyOffset == 0) {
        takeHouseItem(0);
      } else if (alertTicks == 82 && buyOffset == 32) {
        takeHouseItem(1);
      } else if (alertTicks == 82 && buyOffset == 64) {
        takeHouseItem(2);
      }
      logMessage("Soldier Inventory 1:" + currentSoldier.pattern[0]);
      logMessage("Soldier Inventory 2:" + currentSoldier.pattern[1]);
      logMessage("Soldier Inventory 3:" + currentSoldier.pattern[2]);
    }

    if (keyPressed[1]) {
      keyPressed[1] = false;
      nextState = 11;
    }
  }

  // Moves an item from the house slot into the first free slot of the
  // current soldier (or its last slot when all are full).
  private boolean takeHouseItem(int slotIndex) {
    Building house;
    // Uses the same 1-based houseIndex as the house screen.
    if ((house = (Building) buildings.elementAt(houseIndex - 1)).inventory[slotIndex] == 0) {
      return false;
    }
    int k;
    for (k = 0; k < currentSoldier.pattern.length; k++) {
      if (currentSoldier.pattern[k] == 0) {
        break;
      }
    }
    if (k >= currentSoldier.pattern.length) {
      k--;
    }
    // This is a swap: when the soldier is full, its last item goes into the house slot.
    byte tempItem = currentSoldier.pattern[k];
    currentSoldier.pattern[k] = house.inventory[slotIndex];
    house.inventory[slotIndex] = tempItem;
    return true;
  }

  private static void resetSoldiers() {
    for (byte i = 0; i < soldierCount; i++) {
      Soldier soldier = (Soldier) soldiers.elementAt(i);
      // Every soldier's action points are reset to 25, and every enemy gets the shared hitChance.
      // enemies must be non-null.
      soldier.actionPoints = 25;
    }
    for (byte i = 0; i < enemies.length; i++) {
      enemies[i].actionPoints = hitChance;
    }
  }

  private int adjustCursor(int direction) {
    // Direction codes are 1 for +x, 2 for +y, 3 for -x and 4 for -y, the same as in
    // randomDirection. Any other code leaves the cursor alone and returns 0.
    switch (direction) {
      case 1:
        enemy.tileX++;
        return direction;
      case 2:
        enemy.tileY++;
        return direction;
      case 3:
        enemy.tileX--;
        return direction;
      case 4:
        enemy.tileY--;
        return direction;
      default:
        return 0;
    }
  }

  // Picks a random free neighbouring tile direction (1..4); gives up with 0
  // after more than 32 attempts.
  private byte randomDirection(int x, int y) {
    byte direction = 0;
    int valid2 = 0;
    int valid = 0;
    boolean valid0 = false;
    attempts = 0;
    while (!valid0) {
      int newX = x;
      int newY = y;
      // A fresh direction is drawn on each try. The tile is rejected if a soldier or enemy stands
      // on it, its map value is 8 or less, or it lies outside 1..mapWidth-1 by 1..mapHeight-1.
      direction = (byte) randomInt(1, 4);

      valid0 = true;
      switch (direction) {
        case 1:
          newX++;
          valid0 = true;
          break;
        case 2:
          newY++;
          valid0 = true;
          break;
        case 3:
          newX--;
          valid0 = true;
          break;
        case 4:
          newY--;
          valid0 = true;
          break;
        default:
          break;
      }
      for (byte j = 0; j < soldierCount; j++) {
        // This loop overwrites selectedSoldier.
        selectedSoldier = (Soldier) soldiers.elementAt(j);
        if (newX == selectedSoldier.tileX && newY == selectedSoldier.tileY) {
          valid0 = false;
        }
      }
      if (map.tiles[newY][newX] <= 8) {
        valid0 = false;
      }
      for (byte i = 0; i < enemies.length; i++) {
        if (newX == enemies[i].tileX && newY == enemies[i].tileY) {
          valid0 = false;
        }
      }
      if (newX >= mapWidth || newX <= 0) {
        valid0 = false;
      }
      if (newY >= mapHeight || newY <= 0) {
        valid0 = false;
      }
      attempts++;
      if (attempts > 32) {
        // Returning 0 means no move, and adjustCursor ignores code 0.
        valid0 = true;
        direction = 0;
      }
    }
    return direction;
  }

  private void paintStatusBar(Graphics graphics) {
    graphics.setClip(8, 7, 20, 20);
    // Uses the same 20-pixel face frames as the inventory screens.
    graphics.drawImage(faceIcons, 8 - currentSoldier.faceIndex * 20, 7, Graphics.TOP | Graphics.LEFT);

    // The clip is widened back to the full screen first; otherwise the bar image would be cut to
    // the 20x20 face box.
    graphics.setClip(0, 0, 176, 208);
    graphics.drawImage(characterBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    graphics.setColor(0xffffff);
    // Each bar is a white track of the maximum width with the current value layered on top in
    // three shades. Here maxHitPoints gives the track and hitPoints the fill.
    graphics.fillRect(35, 8, currentSoldier.maxHitPoints, 5);
    graphics.setColor(0x660000);
    graphics.fillRect(35, 8, currentSoldier.hitPoints, 5);
    graphics.setColor(0x993333);
    graphics.fillRect(35, 9, currentSoldier.hitPoints, 3);
    graphics.setColor(0xcc6666);
    graphics.drawLine(35, 10, 35 + currentSoldier.hitPoints, 10);

    graphics.setColor(0xffffff);
    // The second bar is drawn at half scale, so a value of 50 draws 25 pixels.
    graphics.fillRect(35, 15, currentSoldier.morale[0] >> 1, 5);
    graphics.setColor(0x330066);
    graphics.fillRect(35, 15, currentSoldier.morale[1] >> 1, 5);
    graphics.setColor(0x663399);
    graphics.fillRect(35, 16, currentSoldier.morale[1] >> 1, 3);
    graphics.setColor(0x9966cc);
    graphics.drawLine(35, 17, 35 + (currentSoldier.morale[1] >> 1), 17);

    // An empty active slot is labelled with its 1-based number.
    switch (currentSoldier.pattern[currentSoldier.activeSlot]) {
      case 0: {
        drawSmallText((currentSoldier.activeSlot + 1) + " EMPTY", 77, 10, graphics);
        return;
      }
      default: {
        int iconId = currentSoldier.pattern[currentSoldier.activeSlot];
        drawSmallText(items[(int) (iconId - 1)].name, 120, 10, graphics);
        if (items[(int) (iconId - 1)].id >= 0 && items[(int) (iconId - 1)].id <= 8) {
          graphics.setClip(77, 8, 27, 15);
          // Here the item's iconId is 1-based: iconId 1 draws the first 27-pixel frame at x 77,
          // and iconId 2 draws the sheet at 77 - 27 = 50.
          graphics.drawImage(equipmentImage, 77 - (27 * (items[(int) (iconId - 1)].id - 1)), 6, Graphics.TOP | Graphics.LEFT);
        } else if (items[(int) (iconId - 1)].id >= 9 && items[(int) (iconId - 1)].id <= 11) {
          graphics.setClip(85, 8, 24, 22);
          // The itemIconsB and itemIconsC frames start at iconId 9 and 12 here, one above the
          // slot-value ranges used in the trade screens.
          graphics.drawImage(itemIconsB, 85 - (24 * (items[(int) (iconId - 1)].id - 9)), 6, Graphics.TOP | Graphics.LEFT);
        } else if (items[(int) (iconId - 1)].id >= 12 && items[(int) (iconId - 1)].id <= 21) {
          graphics.setClip(74, 4, 44, 25);
          graphics.drawImage(itemIconsC, 74 - (44 * (items[(int) (iconId - 1)].id - 12)), 6, Graphics.TOP | Graphics.LEFT);
        }
        return;
      }
    }
  }
}
