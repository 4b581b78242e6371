import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class BattleCanvas extends FullCanvas implements Runnable {
  private TileMap map = new TileMap(176, 208);
  private Display display;
  private String statusMessage;
  private Game game;
  private Soldier selectedSoldier;
  private Soldier currentSoldier;
  private GameData gameData;
  private Building panel;
  private static boolean initialised = false;
  private static String[][] textTable;
  private static boolean redrawPending = false;
  private static byte menuSelection = 0;
  private static boolean firstFrame = true;
  private static boolean showPausedMenu = false;
  private static boolean showTileSelection = true;
  private static byte loadingStep = 0;
  private boolean showPiping = false;
  private static Sound musicSound;
  private static Sound effectSound;
  private static byte commanderIndex = 0;
  private Image background;
  byte stepDelay = 20;
  private static byte squadSize;
  private static Vector soldiers;
  private static Soldier[] soldiers2;
  private static Guard[] enemies;
  private static boolean[] enemyRevealed;
  private static byte dangerLevel;
  private static byte iControlling;
  private static byte bombStatus;
  private static byte[][] alternatePositions;
  private static int targetDelay;
  private static long startTime;
  private static int enemyMoveSpeed;
  private Vector buildings;
  private static byte deadSoldiers;
  private static byte buildingsDestroyed;
  private static Vector inventory;
  private static byte missionNumber;
  private static byte difficulty;
  private static int worldLength;
  private static int worldHeight;
  private static int nextState;
  private static final String[] firstNames;
  private static final String[] lastNames;
  private static int gold;

  private final boolean loadMapTiles(DataInputStream dis) {
    worldLength = 0;
    worldHeight = 0;
    try {
      logMessage("Going to load worldLength and worldHeight");
      worldLength = dis.readInt();
      worldHeight = dis.readInt();
      map.columns = worldLength;
      map.rows = worldHeight;
      logMessage("worldLength:" + worldLength + "|worldHeight:" + worldHeight);
      map.tiles = new byte[worldHeight][worldLength];
      map.tileFlags = new boolean[worldHeight][worldLength];
      // The byte counters require worldLength and worldHeight to be at most 127.
      for (byte y = 0; y < worldHeight; ++y) {
        for (byte x = 0; x < worldLength; ++x) {
          // Tiles are stored row by row as a byte plus a boolean, so a 20 by 15 map takes 600
          // bytes after the two size ints.
          map.tiles[y][x] = dis.readByte();
          map.tileFlags[y][x] = dis.readBoolean();
        }

      }

      logMessage("Loaded worldLength:" + worldLength + ",worldHeight:" + worldHeight);
      scrollMap();
      return true;
    } catch (Exception e) {
      logMessage("Unable to read map tiles from RMS due to "
          + e.toString());
      return false;
    }
  }
  boolean keyPressed[] = new boolean[15];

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
      // A new store has no records, so the first save adds one and later saves overwrite record 1,
      // which loadGame reads.
      if (rs.getNumRecords() < 1) {
        rs.addRecord(baos.toByteArray(), 0, baos.size());
      } else {
        rs.setRecord(1, baos.toByteArray(), 0, baos.size());
      }
      rs.closeRecordStore();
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
        dos.writeByte(in.itemType);
        dos.writeByte(in.quantity);
        logMessage("item pool:" + in.itemType + "," + in.quantity);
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
        dos.writeByte(enemies[i].facing);
        dos.writeByte(enemies[i].stance);
        dos.writeByte(enemies[i].health);
        dos.writeByte(enemies[i].ammo);
        dos.writeByte(enemies[i].patrolStep);
        dos.writeByte(enemies[i].viewRange);
        // alertLevel is static, so the same value is repeated in every enemy record, making each
        // record 9 bytes.
        dos.writeByte(Guard.alertLevel);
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
        dos.writeByte(panel.kind);
        dos.writeByte(panel.tileX);
        dos.writeByte(panel.tileY);
        dos.writeByte(panel.width);
        dos.writeByte(panel.height);
        dos.writeBoolean(panel.entered);
        dos.writeByte(panel.health);
        dos.writeBoolean(panel.isTarget);
        dos.writeByte(panel.contents[0]);
        dos.writeByte(panel.contents[1]);
        dos.writeByte(panel.contents[2]);
      }
      logMessage("buildings saved");
    } catch (Exception ex) {
      logMessage("Unable to save building details into RMS due to "
          + ex.toString());
    }

  }

  private void saveMap(DataOutputStream dos) {
    try {
      dos.writeInt(worldLength);
      dos.writeInt(worldHeight);
      logMessage("worldLength and worldHeight saved");
      for (byte y = 0; y < worldHeight; ++y) {
        for (byte x = 0; x < worldLength; ++x) {
          dos.writeByte(map.tiles[y][x]);
          dos.writeBoolean(map.tileFlags[y][x]);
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

      logMessage("Size of this record is " + rs.getSize()
          + " bytes");
      logMessage("There are " + rs.getSizeAvailable()
          + " bytes left");

      byte[] rec = null;
      rec = rs.getRecord(1);
      rs.closeRecordStore();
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

      squadSize = (byte) soldiers.size();
      // visited is sized from enemies.length, so this must run after loadEnemies.
      for (byte i = 0; i < squadSize; i++) {
        Soldier sl = (Soldier) soldiers.elementAt(i);
        sl.visited = new boolean[enemies.length];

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
      showPiping = false;
      squadSize = (byte) soldiers.size();
      logMessage("squadsize:" + squadSize + "|" + soldiers.size());
      // This loop only exits on a soldier with health above 0, so the squad must hold at least one
      // living soldier when a game is loaded.
      do {
        iControlling = (byte) randomInt(0, squadSize - 1);
        currentSoldier = (Soldier) soldiers.elementAt(iControlling);
        logMessage("iControlling:" + iControlling + "," + currentSoldier.health);
      } while (currentSoldier.health <= 0);
      logMessage(currentSoldier.lastName + " is alive");
      selectCursor(iControlling);

      logMessage("enemyMoveSpeed:" + enemyMoveSpeed);
      showTileSelection = false;
      showPausedMenu = false;
      startTime = nowMillis();
      targetDelay = randomInt(10, 20);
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
        soldiers2[i].soldierId = dis.readByte();
        soldiers2[i].active = dis.readBoolean();
        soldiers2[i].squadStatus = dis.readByte();
        logMessage("Soldier:" + soldiers2[i].soldierId + " was selected");
        soldiers2[i].rank = dis.readByte();
        soldiers2[i].experience = dis.readByte();
        soldiers2[i].strength = dis.readByte();
        soldiers2[i].accuracy = dis.readByte();
        soldiers2[i].agility = dis.readByte();
        soldiers2[i].stealth = dis.readByte();
        soldiers2[i].health = dis.readByte();
        soldiers2[i].maxHealth = dis.readByte();
        soldiers2[i].armour = dis.readByte();
        soldiers2[i].weaponSlots[0] = dis.readByte();
        soldiers2[i].weaponSlots[1] = dis.readByte();
        soldiers2[i].ammo = dis.readByte();
        soldiers2[i].facing = dis.readByte();
        soldiers2[i].actionPoints = dis.readByte();
        soldiers2[i].equipmentSlots[0] = dis.readByte();
        soldiers2[i].equipmentSlots[1] = dis.readByte();
        soldiers2[i].equipmentSlots[2] = dis.readByte();
        soldiers2[i].crouching = dis.readBoolean();
        soldiers2[i].kills = dis.readByte();
        soldiers2[i].score = dis.readInt();
        soldiers2[i].status = dis.readByte();
        soldiers2[i].moving = dis.readBoolean();
        // status is stored twice per soldier; both reads are needed to stay aligned, and the
        // second value is the one kept.
        soldiers2[i].status = dis.readByte();
        // Names are not in the record; they come from the name tables by slot index.
        soldiers2[i].firstName = firstNames[i];
        soldiers2[i].lastName = lastNames[i];

      }
      // This count is read to advance the stream; loadGame recomputes squadSize from the soldiers
      // list afterwards.
      squadSize = dis.readByte();
      soldiers.removeAllElements();
      for (byte i = 0; i < soldiers2.length; ++i) {
        // Only soldiers with squadStatus 1 join the active squad list.
        if (soldiers2[i].squadStatus == 1) {
          currentSoldier = soldiers2[i];
          soldiers.addElement(currentSoldier);
          logMessage("Soldier:" + currentSoldier.soldierId);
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
        panel.kind = dis.readByte();
        panel.tileX = dis.readByte();
        panel.tileY = dis.readByte();
        panel.width = dis.readByte();
        panel.height = dis.readByte();
        panel.entered = dis.readBoolean();
        panel.health = dis.readByte();
        panel.isTarget = dis.readBoolean();
        panel.contents[0] = dis.readByte();
        panel.contents[1] = dis.readByte();
        panel.contents[2] = dis.readByte();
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
        logMessage("item pool2:" + in.itemType + "," + in.quantity);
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
        enemies[i].facing = dis.readByte();
        enemies[i].stance = dis.readByte();
        enemies[i].health = dis.readByte();
        enemies[i].ammo = dis.readByte();
        enemies[i].patrolStep = dis.readByte();
        enemies[i].viewRange = dis.readByte();
        // Every enemy record carries alertLevel; the value from the last record is the one that
        // remains.
        Guard.alertLevel = dis.readByte();
        logMessage("enemy "
            + enemies[i].tileX + "|"
            + enemies[i].tileY + " loaded");
      }

      // Resized to match the loaded enemy count.
      enemyRevealed = new boolean[enemies.length];
      logMessage("enemyList of length "
          + enemyRevealed.length + " created");
    } catch (Exception e) {
      logMessage("Unable to load enemy details from RMS due to "
          + e.toString());
    }
  }
  byte iHour;

  /**
   * A soldier counts as done when standing on any evacuation position or dead; an empty squad
   * counts as done. currentSoldier is left on the last soldier checked.
   */
  private boolean allSoldiersDone() {

    boolean[] done = new boolean[squadSize];
    for (byte j = 0; j < done.length; ++j) {
      done[j] = false;
    }
    for (byte i = 0; i < squadSize; ++i) {
      currentSoldier = (Soldier) soldiers.elementAt(i);
      for (byte j = 0; j < alternatePositions.length; ++j) {
        if (currentSoldier.tileX == alternatePositions[j][0]
            && currentSoldier.tileY == alternatePositions[j][1]) {
          done[i] = true;
        }
      }
      if (currentSoldier.health <= 0) {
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
    for (byte b = 0; b < squadSize; ++b) {
      Soldier s = (Soldier) soldiers.elementAt(b);
      if (s.health <= 0) {
        deadSoldiers++;
      }
    }
    // dangerLevel is not reset in this method before counting dead enemies.
    for (byte b = 0; b < enemies.length; ++b) {
      if (enemies[b].health <= 0) {
        dangerLevel++;
      }
    }
    logMessage(dangerLevel + " enemy soldiers are dead");
    buildingsDestroyed = 0;
    for (byte b = 0; b < buildings.size(); ++b) {
      Building ad = (Building) buildings.elementAt(b);
      if (ad.health <= 0) {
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
    for (byte i = 0; i < squadSize; ++i) {
      Soldier soldier = (Soldier) soldiers.elementAt(i);
      // The 80 by 80 clip is centred on the soldier's tile, so terrain and enemies show only
      // within about 5 tiles of a soldier.
      g.setClip(soldier.tileX * 8 + 8 - 40, soldier.tileY * 8 + 16 - 40, 80, 80);
      paintTerrain(g, 8, 8, 16);
      for (byte j = 0; j < enemies.length; ++j) {
        if (enemies[j].health > 0) {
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
    for (byte i = 0; i < squadSize; ++i) {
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
    for (byte y = 0; y < worldHeight; ++y) {
      for (byte x = 0; x < worldLength; ++x) {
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
      if (b.health <= 0) {
        g.setColor(0x888888);
      }

      // Building extents are computed as bytes and must stay at most 127.
      byte right = (byte) (b.tileX + b.width);
      byte bottom = (byte) (b.tileY + b.height);
      for (byte x = b.tileX; x < right; ++x) {
        for (byte y = b.tileY; y < bottom; ++y) {
          g.fillRect(cellWidth * x + xOff, y * cellWidth + yOff, cellWidth, cellWidth);
        }
      }
    }
  }

  private static int centerX2;
  private static boolean soundEnabled;
}
