/*
 * Holds one squad member's name, stats, tile position and drawing state. It draws the member in
 * one of two ways: in the fixed cell at (80,80) with an action-point bar (drawFrame), or relative
 * to a view origin with an optional slide of 8 pixels per step (drawInWorld). Both read the same
 * 32x32 sprite sheet: an index argument picks the column, and frame usually picks the row. state,
 * frame, crouched and inStealth are plain fields that callers set and the draw methods read.
 * screenX and screenY are static, so all soldiers share them and each drawInWorld call overwrites
 * them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Soldier {
    boolean active;
    byte picked;
    boolean paused;
    byte activeSlot;
    byte state;
    boolean crouched;
    /**
     * 8 while crouched, 0 otherwise; both draw methods recompute it from crouched before use.
     */
    byte crouchOffset;
    int tileX;
    int tileY;
    /**
     * Screen position of the soldier most recently drawn through drawInWorld: (tile - origin) * 32
     * + 80.
     */
    static int screenX;
    static int screenY;
    byte moveTimer;
    byte faceIndex;
    String name;
    String lastName;
    byte searchCost;
    byte accuracy;
    byte baseAccuracy;
    byte cooldown;
    byte pauseTimer;
    byte luck;
    byte baseLuck;
    byte defence;
    byte baseDefence;
    byte damage;
    byte baseDamage;
    byte stealth;
    byte baseStealth;
    boolean inStealth;
    byte hitPoints;
    byte maxHitPoints;
    /**
     * Values 1 to 4 select sheet rows 0 to 3. In state 4, drawFrame uses row 0 whatever this
     * holds, and any value outside 1 to 4 draws no sprite.
     */
    byte frame;
    byte[] morale;
    int gold;
    /**
     * Width in pixels of the blue fill drawn by drawActionBar.
     */
    byte actionPoints;
    byte moveCost;
    boolean[] inSight;
    byte[] pattern;

    /**
     * searchCost and stealth start at 20, damage at 15 and actionPoints at 25, and hitPoints starts
     * equal to maxHitPoints. The byte casts wrap values outside -128..127.
     */
    public Soldier(String name, String lastName, int maxHitPoints, int faceIndex, int baseLuck,
            int baseAccuracy, int baseStealth) {
        this.active = false;
        this.picked = 0;
        this.paused = false;
        this.crouched = false;
        this.crouchOffset = 0;
        this.searchCost = 0;
        this.accuracy = 0;
        this.baseAccuracy = 0;
        this.cooldown = 0;
        this.pauseTimer = 0;
        this.baseLuck = 0;
        this.baseDefence = 0;
        this.damage = 15;
        this.baseDamage = 0;
        this.stealth = 20;
        this.baseStealth = 0;
        this.inStealth = false;
        // Each soldier gets new arrays, so changing one soldier's morale or pattern leaves the
        // others unchanged.
        this.morale = new byte[]{30, 0};
        this.gold = 6;
        this.actionPoints = 25;
        this.moveCost = 3;
        this.pattern = new byte[]{1, 12, -1};
        this.name = name;
        this.lastName = lastName;
        this.maxHitPoints = (byte)maxHitPoints;
        this.searchCost = 20;
        // Copied after the cast, so hitPoints matches maxHitPoints even when the argument wrapped;
        // for example, 200 becomes -56 for both.
        this.hitPoints = this.maxHitPoints;
        this.faceIndex = (byte)faceIndex;
        this.baseStealth = (byte)baseStealth;
        this.baseLuck = (byte)baseLuck;
        this.baseAccuracy = (byte)baseAccuracy;
        // Starts in state 1 with frame 1, which draws sheet row 0 in drawFrame.
        this.state = 1;
        this.frame = 1;
    }

    /**
     * Places the soldier directly on a tile and sets moveTimer back to 0; no slide or bounds check
     * is done here.
     */
    public final void setPosition(int column, int row) {
        this.tileX = column;
        this.tileY = row;
        this.moveTimer = 0;
    }

    /**
     * Draws the soldier in the fixed cell at (80,80). The sheet is shifted left by index*32 to
     * pick the column and up by 32 per row, and the action bar is drawn last with its own clip.
     * Example: index 2 with frame 3 in the default state draws the image at (16, 16), so sheet
     * pixel (64, 64) appears at the cell's corner.
     */
    public final void drawFrame(Graphics g, Image sprite, int index) {
        if (this.crouched) {
            this.crouchOffset = 8;
        } else {
            this.crouchOffset = 0;
        }

        // Crouched, the clip starts at y 88 and is 36 - 16 = 20 tall, so only the top 20 rows of
        // the lowered frame show.
        g.setClip(80, 80 + this.crouchOffset, 32, 36 - this.crouchOffset - this.crouchOffset);
        // A soldier in stealth in state 1 or 2 always shows column 5, whatever index was passed.
        if (this.inStealth && this.state <= 2) {
            index = 5;
        }

        // State 4 draws row 0 for every frame from 1 to 4, so the sprite keeps one row whichever
        // way frame points. A frame outside 1 to 4 draws no sprite in either branch, but the bar
        // is still drawn.
        switch (this.state) {
            case 4:
                switch (this.frame) {
                    case 1:
                        g.drawImage(sprite, 80 - (index << 5), 80 + this.crouchOffset, 20);
                        break;
                    case 2:
                        g.drawImage(sprite, 80 - (index << 5), 80 + this.crouchOffset, 20);
                        break;
                    case 3:
                        g.drawImage(sprite, 80 - (index << 5), 80 + this.crouchOffset, 20);
                        break;
                    case 4:
                        g.drawImage(sprite, 80 - (index << 5), 80 + this.crouchOffset, 20);
                }
                break;
            default:
                switch (this.frame) {
                    case 1:
                        g.drawImage(sprite, 80 - (index << 5), 80 + this.crouchOffset, 20);
                        break;
                    case 2:
                        g.drawImage(sprite, 80 - (index << 5), 48 + this.crouchOffset, 20);
                        break;
                    case 3:
                        g.drawImage(sprite, 80 - (index << 5), 16 + this.crouchOffset, 20);
                        break;
                    case 4:
                        g.drawImage(sprite, 80 - (index << 5), -16 + this.crouchOffset, 20);
                }
                break;
        }
        // Drawn after the sprite, so the bar paints over any sprite pixels in rows 112 to 115.
        this.drawActionBar(g);
    }

    /**
     * Fixed bar under the (80,80) cell: a blue (0x0000FF) fill 2 pixels high inside a white
     * outline. drawRect(104,112,31,3) covers 32x4 pixels, which leaves 30 inside (x 105 to 134).
     * The default actionPoints of 25 fills 25 of them, and widths above 30 cover the right edge of the
     * outline.
     */
    private void drawActionBar(Graphics g) {
        // A 60-pixel clip from x 80 ends at x 139, so a fill starting at 105 is cut off beyond a
        // width of 35.
        g.setClip(80, 112, 60, 4);
        g.setStrokeStyle(0);
        g.setColor(255);
        g.fillRect(105, 113, this.actionPoints, 2);
        // Drawn after the fill, so the white border is painted over the blue wherever the two
        // overlap.
        g.setColor(16777215);
        g.drawRect(104, 112, 31, 3);
    }

    /**
     * Works like Guard.drawAt. animationFlag picks the slide (1 left, 2 up, 3 right, 4 down),
     * direction is the step count at 8 pixels each, and chasing picks the sheet column. Any other
     * animationFlag draws nothing, and no action bar is drawn here.
     */
    public final void drawInWorld(Graphics g, Image sprite, int originX, int originY, int direction, int animationFlag, int chasing) {
        // Shift binds looser than minus: tile 3 with origin 1 gives (3 - 1) * 32 = 64, and adding
        // 80 below gives 144 on screen.
        screenX = this.tileX - originX << 5;
        screenY = this.tileY - originY << 5;
        screenX = 80 + screenX;
        screenY = 80 + screenY;
        if (this.crouched) {
            this.crouchOffset = 8;
        } else {
            this.crouchOffset = 0;
        }

        if (this.inStealth && this.state <= 2) {
            chasing = 5;
        }

        // Each drawing branch replaces this clip. When nothing is drawn, it stays in place for the
        // caller.
        g.setClip(80, 80 + this.crouchOffset, 32, 36 - this.crouchOffset - this.crouchOffset);
        switch (animationFlag) {
            case 1:
                // Only positions below 192 on both axes are drawn. A cell left of or above the
                // screen still goes to drawImage and lands outside the visible area.
                if (screenX < 192 && screenY < 192) {
                    switch (direction) {
                        case 0:
                            // With step 0 the slide term is 0, so the clip is the soldier's own
                            // cell: 32 tall, or 32 - 8 - 4 = 20 when crouched.
                            g.setClip(screenX, screenY - (direction << 3) + this.crouchOffset, 32, 32 - this.crouchOffset - (this.crouchOffset >> 1));
                            // Here frame picks the row in every state, including state 4, unlike
                            // in drawFrame.
                            if (this.frame == 1) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY + this.crouchOffset, 20);
                            } else if (this.frame == 2) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 32 + this.crouchOffset, 20);
                            } else if (this.frame == 3) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 64 + this.crouchOffset, 20);
                            } else if (this.frame == 4) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 96 + this.crouchOffset, 20);
                            }
                            break;
                        default:
                            // Left slide: the clip and the image both move direction*8 pixels
                            // left; direction 3 gives 24 pixels.
                            g.setClip(screenX - (direction << 3), screenY + this.crouchOffset, 32, 32 - this.crouchOffset - (this.crouchOffset >> 1));
                            if (this.frame == 1) {
                                g.drawImage(sprite, screenX - (direction << 3) - (chasing << 5), screenY + this.crouchOffset, 20);
                            } else if (this.frame == 2) {
                                g.drawImage(sprite, screenX - (direction << 3) - (chasing << 5), screenY - 32 + this.crouchOffset, 20);
                            } else if (this.frame == 3) {
                                g.drawImage(sprite, screenX - (direction << 3) - (chasing << 5), screenY - 64 + this.crouchOffset, 20);
                            } else if (this.frame == 4) {
                                g.drawImage(sprite, screenX - (direction << 3) - (chasing << 5), screenY - 96 + this.crouchOffset, 20);
                            }
                    }
                }
                break;
            case 2:
                if (screenX < 192 && screenY < 192) {
                    switch (direction) {
                        case 0:
                            g.setClip(screenX - (direction << 3), screenY + this.crouchOffset, 32, 32 - this.crouchOffset - (this.crouchOffset >> 1));
                            if (this.frame == 1) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY + this.crouchOffset, 20);
                            } else if (this.frame == 2) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 32 + this.crouchOffset, 20);
                            } else if (this.frame == 3) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 64 + this.crouchOffset, 20);
                            } else if (this.frame == 4) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 96 + this.crouchOffset, 20);
                            }
                            break;
                        default:
                            // An upward slide moves only y, so the column offset stays at
                            // chasing*32.
                            g.setClip(screenX, screenY - (direction << 3) + this.crouchOffset, 32, 32 - this.crouchOffset - (this.crouchOffset >> 1));
                            if (this.frame == 1) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - (direction << 3) + this.crouchOffset, 20);
                            } else if (this.frame == 2) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - (direction << 3) - 32 + this.crouchOffset, 20);
                            } else if (this.frame == 3) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - (direction << 3) - 64 + this.crouchOffset, 20);
                            } else if (this.frame == 4) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - (direction << 3) - 96 + this.crouchOffset, 20);
                            }
                    }
                }
                break;
            case 3:
                if (screenX < 192 && screenY < 192) {
                    switch (direction) {
                        case 0:
                            g.setClip(screenX + (direction << 3), screenY + this.crouchOffset, 32, 32 - this.crouchOffset - (this.crouchOffset >> 1));
                            if (this.frame == 1) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY + this.crouchOffset, 20);
                            } else if (this.frame == 2) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 32 + this.crouchOffset, 20);
                            } else if (this.frame == 3) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 64 + this.crouchOffset, 20);
                            } else if (this.frame == 4) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 96 + this.crouchOffset, 20);
                            }
                            break;
                        default:
                            // Right slide: direction*8 is added to the x of both the clip and the
                            // image, keeping the column aligned.
                            g.setClip(screenX + (direction << 3), screenY + this.crouchOffset, 32, 32 - this.crouchOffset - (this.crouchOffset >> 1));
                            if (this.frame == 1) {
                                g.drawImage(sprite, screenX + (direction << 3) - (chasing << 5), screenY + this.crouchOffset, 20);
                            } else if (this.frame == 2) {
                                g.drawImage(sprite, screenX + (direction << 3) - (chasing << 5), screenY - 32 + this.crouchOffset, 20);
                            } else if (this.frame == 3) {
                                g.drawImage(sprite, screenX + (direction << 3) - (chasing << 5), screenY - 64 + this.crouchOffset, 20);
                            } else if (this.frame == 4) {
                                g.drawImage(sprite, screenX + (direction << 3) - (chasing << 5), screenY - 96 + this.crouchOffset, 20);
                            }
                    }
                }
                break;
            case 4:
                if (screenX < 192 && screenY < 192) {
                    switch (direction) {
                        case 0:
                            g.setClip(screenX, screenY + (direction << 3) + this.crouchOffset, 32, 32 - this.crouchOffset - (this.crouchOffset >> 1));
                            if (this.frame == 1) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY + this.crouchOffset, 20);
                            } else if (this.frame == 2) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 32 + this.crouchOffset, 20);
                            } else if (this.frame == 3) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 64 + this.crouchOffset, 20);
                            } else if (this.frame == 4) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY - 96 + this.crouchOffset, 20);
                            }
                            break;
                        default:
                            // Down slide: direction*8 is added to the y of both the clip and the
                            // image.
                            g.setClip(screenX, screenY + (direction << 3) + this.crouchOffset, 32, 32 - this.crouchOffset - (this.crouchOffset >> 1));
                            if (this.frame == 1) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY + (direction << 3) + this.crouchOffset, 20);
                            } else if (this.frame == 2) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY + (direction << 3) - 32 + this.crouchOffset, 20);
                            } else if (this.frame == 3) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY + (direction << 3) - 64 + this.crouchOffset, 20);
                            } else if (this.frame == 4) {
                                g.drawImage(sprite, screenX - (chasing << 5), screenY + (direction << 3) - 96 + this.crouchOffset, 20);
                            }
                    }
                }
            default:
        }
    }
}
