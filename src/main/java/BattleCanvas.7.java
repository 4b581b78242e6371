import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * The static fields (soldiers, soldierCount, enemies, positions, alternatePositions, attackRange,
 * mapWidth, mapHeight, paused) are shared by every BattleCanvas. A new canvas therefore sees the
 * last mission's values until a loader runs again. buildings and map belong to each instance.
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
    private Building panel;

    private static boolean paused = false;

    /**
     * This is kept apart from soldiers.size(), so it has to be updated together with the vector.
     * selectCursor trusts it as the number of valid elements.
     */
    private static byte soldierCount;
    private static Vector soldiers;

    private static Guard[] enemies;
    private static byte attackRange;
    private static byte[][] positions;
    private static byte[][] alternatePositions;

    private Vector buildings;

    private static int mapWidth;
    private static int mapHeight;
    /**
     * The array has room for 15 flags, indexed 0 to 14.
     */
    boolean[] loaded = new boolean[15];

    private TileMap map = new TileMap(176, 208);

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
            soldier.moving = false;
        }

        // index is used as given and must lie within 0 to soldiers.size() - 1. For exactly one
        // soldier to end up flagged, it should also be below soldierCount, because only those
        // soldiers were cleared above.
        Soldier selected = (Soldier) soldiers.elementAt(index);
        selected.moving = true;
    }
}
