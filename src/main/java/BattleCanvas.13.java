import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas implements Runnable {

	private Guard enemy;

	private Guard otherEnemy;

	private Soldier currentSoldier;

	private Squad squad;

	private static boolean soundEnabled2 = true;

	private static String[][] textTable;

	private static boolean paused2 = false;

	private static boolean enabled = true;

	private static boolean canPlay = true;

	private static boolean alertActive = false;

	private static byte campaignMode = 0;

	private static byte gameState;
	
	private static String[] labels;

	private Image redcoatSprites;

	/** Explosion animation strip, one 32 px frame per animation tick. */
	private Image explosionImage;

	private Image bigFont;

	private Image smallFont;
	
	byte anchor = 20;

	private static int cameraX;

	private static int cameraY;

	private static Guard[] enemies;

	private static byte animFrame;

	private static byte animTick;

	private static byte damageRoll;

	private static final Random random;

	private static byte bombingPhase;

	private static long lastTickTime;

	private static Vector explodingBuildings;

	private static int centerX;

	private static int centerY;

	private static int centerX2;

	private static int centerY2;

	private static int mapWidth;
	
	private static int nextState;
	
	/** Pressed state per input slot, set by keyPressed and cleared by keyReleased. */
	boolean[] keyPressed = new boolean[15];

	private static int tileX;

	private static int tileY;
	
	private static int cameraFrame;
	
	private static int tileFacing;

	private static int cameraPixelX;
	private static int cameraPixelY;

	private TileMap map = new TileMap(176, 208);


	private void drawBattle(Graphics graphics) {
		map.draw(graphics);
		Building building;
		// The front queue entry drives the whole phase: once its turnsLeft reaches zero the view
		// shakes and explodes; until then a countdown is shown.
		if ((building = (Building)explodingBuildings.elementAt(0)).turnsLeft <= 0) {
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
			this.currentSoldier.visited[guardIndex] = false;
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

				// visited is cleared by guard index above but set here by spawnX.
				this.currentSoldier.visited[this.enemy.spawnX] = true;
				damageRoll = 1;
			}
		}

		// animTick advances once per 400 ms, so four ticks end the phase after about 1.6 s.
		if (nowMillis() - lastTickTime > 400L) {
			lastTickTime = nowMillis();
			++animTick;
		}

		if (building.turnsLeft <= 0) {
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
			this.drawBigText(String.valueOf(building.turnsLeft) + " TURNS LEFT", centerX2 - 32, centerY2, graphics);
		}

		if (animTick >= 4) {
			if (building.turnsLeft <= 0) {
				lastTickTime = nowMillis();
				Building building1 = (Building)explodingBuildings.elementAt(0);
				logMessage(String.valueOf(building1.name) + " is set");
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
			sound.play(3);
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
		if (keyReleased == 53){
			this.keyPressed[4]  = false;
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
		if (keyReleased == -3){
				switch(nextState) {	
					default:
						this.keyPressed[9]     = false;
						break;
					case 11:
						this.updateDirDown();
						break;
				}
		}
		if (keyReleased == -2){
				switch(nextState) {	
					default:
						this.keyPressed[11]     = false;
						break;
					case 11:
						this.updateDirLeft();
						break;
					case 32:
						this.keyPressed[7]  = false;
						this.keyPressed[11]   = false;
						break;
				}
		}
		if (keyReleased == -4 ){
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
			// xOffsetTable holds running x offsets, so glyph width is the difference of
			// neighbours; ch > ' ' keeps ch - 33 at 0 or more. Other characters, lowercase
			// included, draw nothing and do not advance.
			if ((ch = digits[i]) > ' ' && ch < 'a') {
				// Glyph is 12 px tall
				g.setClip(drawX, y, xOffsetTable[ch - 32] - xOffsetTable[ch - 33], 12);
				// Drawing the sheet shifted left places the wanted glyph at drawX inside the clip.
				g.drawImage(this.bigFont, drawX - xOffsetTable[ch - 33], y, 20);
				drawX += xOffsetTable[ch - 32] - xOffsetTable[ch - 33];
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
				// Same layout as the big font, using yOffsetTable, 9 px tall glyphs and a 4 px
				// space.
				target.setClip(drawX, drawY, yOffsetTable[ch - 32] - yOffsetTable[ch - 33], 9);
				target.drawImage(this.smallFont, drawX - yOffsetTable[ch - 33], drawY, 20);
				drawX += yOffsetTable[ch - 32] - yOffsetTable[ch - 33];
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

	private void updateDirLeft() {
		if (currentSoldier.moveTimer <= 4 && currentSoldier.moveTimer > 0) {
			keyPressed[11] = true;
		} else {
			keyPressed[11] = false;
		}
	}

	private void updateDirDown() {
		if (currentSoldier.moveTimer <= 4 && currentSoldier.moveTimer > 0) {
			keyPressed[9] = true;
		} else {
			keyPressed[9] = false;
		}
	}
}
