import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is a full-screen canvas. Settings, cursors and the page index are static, so every instance
 * shares them.
 */
public final class BattleCanvas extends FullCanvas implements Runnable
{

	private Display display;
	private String message;
	private Game game;

	private Image background;
	private Image backdrop;
	private Image equipmentImage;
	private Image itemIconsB;
	private Image itemIconsC;

	private static int nextState;
	/**
	 * There is one flag per key index, 0 to 14; each screen here clears a flag once it has acted
	 * on it.
	 */
	boolean[] keyPressed = new boolean[15];
	byte anchor = 20;

	private static boolean firstRun = true;

	private static byte actionPhase;
	private static byte cheatCode;
	private static byte menuCursor2;

	private static boolean soundEnabled;

	private static byte difficultyLevel;
	private static int enemyMoveSpeed;

	private static Item[] items;
	private static Vector bonusItems;

	private static int centerX2;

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
	    ((Item)(bonusItems.elementAt(j))).strength = (short)randomInt(1,5);
	}

	}


}
