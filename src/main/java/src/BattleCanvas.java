import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen 176x208 canvas. Each screen's paint method draws first and then reads and clears its
 * key flags, so a key press shows up on the next repaint.
 */
public final class BattleCanvas extends FullCanvas implements Runnable {
  private Display display;
  private Game game;
  private Soldier selectedSoldier;
  private Guard cursorB;
  private Guard enemy;
  private Soldier currentSoldier;
  private Item currentItem;
  private Building panel;
  private static boolean running = true;
  private static byte roomTypes = 0;
  private static byte maxSoldiersB = 8;
  private static boolean menuOpen = false;
  private static boolean paused = true;
  private static boolean enabled = true;
  private static boolean ready = false;
  private static boolean dirty;
  private static byte gameState;

  private Image equipmentImage;
  private Image backgroundImage;
  private Image arrowIcon;
  private Image slotIcon;
  private Image frameImage;
  private Image faceIcons;
  private Image headerImage2;
  private Image emblemImage;
  private Image itemIconsB;
  private Image itemIconsC;
  private Image characterBarImage;

  /**
   * TOP | LEFT is 16 | 4 = 20, which fits in a byte.
   */
  byte anchor = Graphics.TOP | Graphics.LEFT;
  private static byte soldierCount;
  private static Vector soldiers;
  byte mode;
  private static Guard[] enemies;
  private static byte soldierIndex;
  private static byte hitChance;
  private static long lastTickTime;
  private Vector buildings;
  private static int buyScroll;
  private static int buyOffset;
  private static int alertTicks;
  private static byte attempts;
  private static Item[] items;
  private static byte houseIndex;
  private static int centerX2;
  private static int mapWidth;
  private static int mapHeight;
  private static int nextState;
  /**
   * Key flags are indexed 0..14 and set true until a screen consumes them.
   */
  boolean[] keyPressed = new boolean[15]; // key state
  /**
   * Sized to the 176x208 area that every paint method fills.
   */
  private TileMap map = new TileMap(176, 208);

  /**
   * Trade screen between currentSoldier on the left and the soldier at soldierIndex on the right,
   * three slots each.
   */
  private void paintSoldierScreen(Graphics graphics) {
    // soldierIndex must be below soldiers.size().
    selectedSoldier = (Soldier) soldiers.elementAt(soldierIndex);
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
    // The face sheet holds 20-pixel-wide frames side by side, since startY*16 + startY*4 equals
    // startY*20. The 20x20 clip exposes one frame: startY 2 draws the sheet at x -35, showing its
    // pixels 40..59.
    graphics.drawImage(faceIcons, 5 - (currentSoldier.startY * 16 + currentSoldier.startY * 4), 24, Graphics.TOP | Graphics.LEFT);
    drawSmallText(currentSoldier.name + " " + currentSoldier.type, 42, 28, graphics);

    graphics.setClip(149, 43, 20, 20);
    graphics.drawImage(faceIcons, 149 - (selectedSoldier.startY * 16 + selectedSoldier.startY * 4), 43, Graphics.TOP | Graphics.LEFT);
    drawSmallText(selectedSoldier.name + " " + selectedSoldier.type, 42, 47, graphics);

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
    graphics.drawImage(faceIcons, 5 - (currentSoldier.startY * 16 + currentSoldier.startY * 4), 24, Graphics.TOP | Graphics.LEFT);
    drawSmallText(currentSoldier.name + " " + currentSoldier.type, 42, 28, graphics);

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
      drawSmallText(items[gameState].lineOne, 14, 95, graphics);
      drawSmallText(items[gameState].lineTwo, 14, 104, graphics);
      drawSmallText(items[gameState].valueText, 88, 95, graphics);
      drawSmallText("AP NEEDED: " + items[gameState].apNeeded, 88, 104, graphics);

      // Expiry is only checked while painting, so the block disappears on the first repaint after
      // 3000 ms.
      if (currentTime() - lastTickTime > 3000L) {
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
      lastTickTime = currentTime();
    }
    if (keyPressed[9]) {
      keyPressed[9] = false;
      alertTicks -= 82;
      if (alertTicks < 0) {
        alertTicks = 82;
      }
      dirty = true;
      lastTickTime = currentTime();
    }
    if (keyPressed[11]) {
      keyPressed[11] = false;
      buyOffset += 32;
      if (buyOffset > 64) {
        buyOffset = 0;
      }
      dirty = true;
      lastTickTime = currentTime();
    }
    if (keyPressed[8]) {
      keyPressed[8] = false;
      buyOffset -= 32;
      if (buyOffset < 0) {
        buyOffset = 64;
      }
      dirty = true;
      lastTickTime = currentTime();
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
      // Every soldier's bar is reset to 25, and every enemy gets the shared hitChance as health.
      // enemies must be non-null.
      soldier.barWidth = 25;
    }
    for (byte i = 0; i < enemies.length; i++) {
      enemies[i].health = hitChance;
    }
  }

  private int adjustCursor(int direction) {
    // Direction codes are 1 for +x, 2 for +y, 3 for -x and 4 for -y, the same as in
    // randomDirection. Any other code leaves the cursor alone and returns 0.
    switch (direction) {
      case 1:
        cursorB.tileX++;
        return direction;
      case 2:
        cursorB.tileY++;
        return direction;
      case 3:
        cursorB.tileX--;
        return direction;
      case 4:
        cursorB.tileY--;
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
    graphics.drawImage(faceIcons, 8 - currentSoldier.startY * 20, 7, Graphics.TOP | Graphics.LEFT);

    // The clip is widened back to the full screen first; otherwise the bar image would be cut to
    // the 20x20 face box.
    graphics.setClip(0, 0, 176, 208);
    graphics.drawImage(characterBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    graphics.setColor(0xffffff);
    // Each bar is a white track of the maximum width with the current value layered on top in
    // three shades. Here startX gives the track and homeX the fill.
    graphics.fillRect(35, 8, currentSoldier.startX, 5);
    graphics.setColor(0x660000);
    graphics.fillRect(35, 8, currentSoldier.homeX, 5);
    graphics.setColor(0x993333);
    graphics.fillRect(35, 9, currentSoldier.homeX, 3);
    graphics.setColor(0xcc6666);
    graphics.drawLine(35, 10, 35 + currentSoldier.homeX, 10);

    graphics.setColor(0xffffff);
    // The second bar is drawn at half scale, so a value of 50 draws 25 pixels.
    graphics.fillRect(35, 15, currentSoldier.frameDelays[0] >> 1, 5);
    graphics.setColor(0x330066);
    graphics.fillRect(35, 15, currentSoldier.frameDelays[1] >> 1, 5);
    graphics.setColor(0x663399);
    graphics.fillRect(35, 16, currentSoldier.frameDelays[1] >> 1, 3);
    graphics.setColor(0x9966cc);
    graphics.drawLine(35, 17, 35 + (currentSoldier.frameDelays[1] >> 1), 17);

    // lastTile is the active slot. An empty one is labelled with its 1-based number.
    switch (currentSoldier.pattern[currentSoldier.lastTile]) {
      case 0: {
        drawSmallText((currentSoldier.lastTile + 1) + " EMPTY", 77, 10, graphics);
        return;
      }
      default: {
        int iconId = currentSoldier.pattern[currentSoldier.lastTile];
        drawSmallText(items[(int) (iconId - 1)].name, 120, 10, graphics);
        if (items[(int) (iconId - 1)].iconId >= 0 && items[(int) (iconId - 1)].iconId <= 8) {
          graphics.setClip(77, 8, 27, 15);
          // Here the item's iconId is 1-based: iconId 1 draws the first 27-pixel frame at x 77,
          // and iconId 2 draws the sheet at 77 - 27 = 50.
          graphics.drawImage(equipmentImage, 77 - (27 * (items[(int) (iconId - 1)].iconId - 1)), 6, Graphics.TOP | Graphics.LEFT);
        } else if (items[(int) (iconId - 1)].iconId >= 9 && items[(int) (iconId - 1)].iconId <= 11) {
          graphics.setClip(85, 8, 24, 22);
          // The itemIconsB and itemIconsC frames start at iconId 9 and 12 here, one above the
          // slot-value ranges used in the trade screens.
          graphics.drawImage(itemIconsB, 85 - (24 * (items[(int) (iconId - 1)].iconId - 9)), 6, Graphics.TOP | Graphics.LEFT);
        } else if (items[(int) (iconId - 1)].iconId >= 12 && items[(int) (iconId - 1)].iconId <= 21) {
          graphics.setClip(74, 4, 44, 25);
          graphics.drawImage(itemIconsC, 74 - (44 * (items[(int) (iconId - 1)].iconId - 12)), 6, Graphics.TOP | Graphics.LEFT);
        }
        return;
      }
    }
  }

}
