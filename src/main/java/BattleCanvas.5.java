import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends FullCanvas implements Runnable {

  private Display display;
  private String message;
  private Game game;
  private Soldier currentSoldier;
  private Item currentItem;
  private Building panel;
  private static boolean paused = false;
  private static boolean running = true;
  private static byte phase = 0;
  private static String[][] textTable;
  private static byte mode = 0;
  private static boolean firstRun = true;
  private static boolean paused2 = false;
  private static boolean enabled = true;  
  private static boolean canPlay = true;
  private static byte gameState;
  private byte actionIndex;
  private boolean actionLocked = false;
  private Image arrowsImage;
  private Image headerImage;
  private Image flagImage;
  private Image denBgImage;
  private Image cycleBackground;
  private Image arrowIcon;
  private Image faceIcons;
  private Image card5Image;
  private Image cardBackImage;
  private Image cardQImage;
  /**
   * 20 is Graphics.TOP | LEFT (16 | 4), the anchor used by every drawImage call here.
   */
  byte anchor    = 20;
  private static int campaignStage;
  private static boolean missionStarted;
  private static boolean canAssignAll;
  private static Vector soldiers;
  byte         soldierIndex;
  private static Soldier[] soldiers2;
private static long lastTickTime;
private static Item[] items;
private static int centerX;
private static byte missionNumber;
private static byte difficulty;
  private static int screen;
  /**
   * Key flags are set elsewhere and cleared by the handler that acts on them, so each press acts
   * once.
   */
  boolean[]                    keyPressed        = new boolean[15];
private static int gold;
private static int betAmount;
private static byte cardPhase;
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
    
    drawSmallText(new StringBuffer().append(((currentSoldier).name)).append(" ").append((currentSoldier).type).toString(), 58, 35, g);
    
    drawSmallText("MORALE: ", 18, 65, g);
    drawSmallText("ACTION: ", 18, 75, g);
    drawSmallText("STEALTH: ", 18, 85, g);
    drawSmallText("LUCK: ", 18, 95, g);
    drawSmallText("DAMAGE: ", 18, 105, g);
    drawSmallText("ACCURACY: ", 18, 115, g);
    
    g.setColor( 0x660000 );
    g.fillRect(98, 65, soldiers2[soldierIndex].frameDelays[0], 5);
    g.fillRect(98, 75, soldiers2[soldierIndex].barWidth, 5);
    g.fillRect(98, 85, soldiers2[soldierIndex].maxHealth, 5);
    g.fillRect(98, 95, soldiers2[soldierIndex].fireRate, 5);
    g.fillRect(98, 105, soldiers2[soldierIndex].range, 5);
    g.fillRect(98, 115, soldiers2[soldierIndex].stunTimer, 5);
    
    g.setColor( 0x993333 );
    
    // A 3 px bar in a lighter colour, 1 px below the top of the dark 5 px bar, gives a two-tone
    // bar. The width in pixels equals the stat value.
    g.fillRect(98, 66, soldiers2[soldierIndex].frameDelays[0], 3);
    g.fillRect(98, 76, soldiers2[soldierIndex].barWidth, 3);
    g.fillRect(98, 86, soldiers2[soldierIndex].maxHealth, 3);
    g.fillRect(98, 96, soldiers2[soldierIndex].fireRate, 3);
    g.fillRect(98, 106, soldiers2[soldierIndex].range, 3);
    g.fillRect(98, 116, soldiers2[soldierIndex].stunTimer, 3);
    
    switch (currentSoldier.pattern[0]) {
                // Here a slot value of -1 means empty. Any other value is a 1-based index into
                // items.
                case -1: drawSmallText("1: ", 32, 148, g); break;
                default: drawSmallText(new StringBuffer().append("1: ").append(items[currentSoldier.pattern[0] - 1].itemName).toString(), 32, 148, g); break;
            }
            
            switch (currentSoldier.pattern[1]) {
                case -1: drawSmallText("2: ", 32, 162, g); break;
                default: drawSmallText(new StringBuffer().append("2: ").append(items[currentSoldier.pattern[1] - 1].itemName).toString(), 32, 162, g); break;
            }
            
            switch (currentSoldier.pattern[2]) {
                case -1: drawSmallText("3: ", 32, 176, g); break;
                default: drawSmallText(new StringBuffer().append("3: ").append(items[currentSoldier.pattern[2] - 1].itemName).toString(), 32, 176, g); break;
            }
            
    g.setClip(30, 31, 20, 20);
    // faceIcons is a strip of 20 px wide frames (startY*16 + startY*4 = startY*20). Shifting the
    // image left under the 20×20 clip shows frame startY: for startY 2 the image is drawn at x
    // -10.
    g.drawImage(this.faceIcons, 30 - (currentSoldier.startY * 16 + currentSoldier.startY * 4), 31, 20);
    
if(keyPressed[1]){//ready
    screen = 6;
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
        
        screen = 8;
        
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
    drawSmallText(new StringBuffer().append(((currentSoldier).name)).append(" ").append((currentSoldier).type).toString(), 58, 35, g);
    
    drawSmallText("MORALE: ", 18, 65, g);
    drawSmallText("ACTION: ", 18, 75, g);
    drawSmallText("STEALTH: ", 18, 85, g);
    drawSmallText("LUCK: ", 18, 95, g);
    drawSmallText("DAMAGE: ", 18, 105, g);
    drawSmallText("ACCURACY: ", 18, 115, g);
    
    
    g.setColor( 0x660000 );
    // Bars are half the stat value here: a value of 80 draws 40 px.
    g.fillRect(98, 65, soldiers2[soldierIndex].frameDelays[0] >> 1, 5);
    g.fillRect(98, 75, soldiers2[soldierIndex].barWidth >> 1, 5);
    g.fillRect(98, 85, soldiers2[soldierIndex].level >> 1, 5);
    g.fillRect(98, 95, soldiers2[soldierIndex].damage >> 1, 5);
    g.fillRect(98, 105, soldiers2[soldierIndex].score >> 1, 5);
    g.fillRect(98, 115, soldiers2[soldierIndex].speed >> 1, 5);
    
    g.setColor( 0x993333 );
    
    g.fillRect(98, 66, soldiers2[soldierIndex].frameDelays[0] >> 1, 3);
    g.fillRect(98, 76, soldiers2[soldierIndex].barWidth >> 1, 3);
    g.fillRect(98, 86, soldiers2[soldierIndex].level >> 1, 3);
    g.fillRect(98, 96, soldiers2[soldierIndex].damage >> 1, 3);
    g.fillRect(98, 106, soldiers2[soldierIndex].score >> 1, 3);
    g.fillRect(98, 116, soldiers2[soldierIndex].speed >> 1, 3);
    
    switch (currentSoldier.pattern[0]) {
                // Here a slot value of 0 means empty. Any other value is a 1-based index into
                // items.
                case 0: drawSmallText("1: ", 32, 148, g); break;
                default: drawSmallText(new StringBuffer().append("1: ").append(items[currentSoldier.pattern[0] - 1].itemName).toString(), 32, 148, g); break;
            }
            
            switch (currentSoldier.pattern[1]) {
                case 0: drawSmallText("2: ", 32, 162, g); break;
                default: drawSmallText(new StringBuffer().append("2: ").append(items[currentSoldier.pattern[1] - 1].itemName).toString(), 32, 162, g); break;
            }
            
            switch (currentSoldier.pattern[2]) {
                case 0: drawSmallText("3: ", 32, 176, g); break;
                default: drawSmallText(new StringBuffer().append("3: ").append(items[currentSoldier.pattern[2] - 1].itemName).toString(), 32, 176, g); break;
            }
            
    g.setClip(30, 31, 20, 20);
    g.drawImage(this.faceIcons, 30 - (currentSoldier.startY * 16 + currentSoldier.startY * 4), 31, 20);
    
    drawSmallText("5-EXIT",  centerX - 20, 198, g);    
 
    
if(keyPressed[4] || keyPressed[14]){
        
        keyPressed[4] = false;
        keyPressed[14] = false;
        
        screen = 11;
      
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
                    drawLargeText("MISSION SELECTED", 16, 97, g);
                    // The selection message stays for 2 s after lastTickTime before the screen
                    // changes. The target depends on whether a mission is already started.
                    if (nowMillis() - lastTickTime > 2000L) {
                     if(!missionStarted) {
          screen = 8;
          }else {
       screen  = 6;
          }       
                    }
                } else if (canAssignAll) {
                    g.drawImage(arrowIcon, centerX - (arrowIcon.getWidth() >> 1), 86, 20);
                    drawLargeText("NOT YET", 55, 97, g);
                    // After an invalid pick, "NOT YET" is shown for 2 s, then the map hands off to
                    // screen 9 and clears the selection state.
                    if (nowMillis() - lastTickTime > 2000L) {
                         screen = 9;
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
                        screen = 6;
                        keyPressed[1] = false;
                    }
                    if (keyPressed[3]){
                         screen = 12;//brief   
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
        gold+=soldiers2[0].state; 
        gold+=soldiers2[1].state; 
        gold+=soldiers2[2].state; 
        gold+=soldiers2[3].state; 
        gold+=soldiers2[4].state; 
        gold+=soldiers2[5].state; 
        gold+=soldiers2[6].state; 
        gold+=soldiers2[7].state; 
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
                            g.drawImage(cardQImage, 22, 61, 20); }
                            else {g.drawImage(card5Image, 22, 61, 20);}              

                                 if (queenCard == 1) {
                                     g.drawImage(cardQImage, 68, 61, 20); }
                            else {g.drawImage(card5Image, 68, 61, 20);}
                    
                                if(queenCard == 2) {
                                  g.drawImage(cardQImage, 114, 61, 20); }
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
        screen = 6;
        // A bet taken at phase 1 but not yet settled at phase 2 goes back to gold before it is
        // split among the soldiers.
        if(cardPhase == 1 || cardPhase == 2) {gold += betAmount;} 
     // Gold goes back into the soldiers' state evenly, and the last soldier takes the remainder.
     // With gold 103 each gets 12 and soldiers2[7] gets 103 - 84 = 19.
     int smallPayout = gold / soldiers2.length;
      
        soldiers2[0].state = smallPayout; 
        soldiers2[1].state = smallPayout; 
        soldiers2[2].state = smallPayout; 
        soldiers2[3].state = smallPayout; 
        soldiers2[4].state = smallPayout; 
        soldiers2[5].state = smallPayout; 
        soldiers2[6].state = smallPayout; 
        soldiers2[7].state = gold - (smallPayout * (soldiers2.length-1) ) ;  
        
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
      
        soldiers2[0].state = smallPayout; 
        soldiers2[1].state = smallPayout; 
        soldiers2[2].state = smallPayout; 
        soldiers2[3].state = smallPayout; 
        soldiers2[4].state = smallPayout; 
        soldiers2[5].state = smallPayout; 
        soldiers2[6].state = smallPayout; 
        soldiers2[7].state = gold - (smallPayout * (soldiers2.length-1) ) ;  
}

}
