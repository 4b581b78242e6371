/*
 * Holds one guard's tile position, facing, behaviour and hit points, and draws it from a sprite
 * sheet of 32x32 cells whose columns are animation frames and whose rows are facings. drawSprite
 * paints the guard in the fixed cell at (80,80), while drawAt places it relative to a view origin
 * given in tiles and can slide it by 8-pixel steps toward a neighbouring tile. Both paths set a
 * clip and draw the whole sheet offset so that only one cell shows through it. Both then finish
 * with drawHealthBar, which sets its own clip. worldX and worldY are static, so every guard
 * overwrites the same pair on each drawAt call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Guard {
    byte tileX;
    byte tileY;
    byte stepCount;
    byte index;
    byte behavior;
    byte hitPoints;
    byte direction;
    /**
     * Starts at 15 in the constructor, but the constructor then replaces it with its actionPoints
     * argument.
     */
    byte actionPoints;
    byte speed;
    /**
     * Static, so one value is shared by every guard; each constructor call sets it to 20.
     */
    static byte moveSpeed = 0;
    boolean dead;
    /**
     * Screen position of the guard most recently passed through drawAt, computed as (tile -
     * origin) * 32 + 80; shared by all guards because it is static.
     */
    static int worldX = 0;
    static int worldY = 0;
    boolean crouched = false;
    /**
     * 8 while crouched, 0 otherwise; both draw methods recompute it from crouched before use, so
     * setting it directly has no lasting effect.
     */
    byte bobOffset = 0;

    /**
     * Maps direction letters to facings S=1, E=2, W=3, N=4, which select sheet rows 0 to 3 in the
     * draw methods. Any other letter leaves direction at 0, so later draws skip the sprite and
     * show only the health bar. Any behaviour other than "Patrol" (2) becomes 1. A null dirStr or
     * behaviorStr throws at equals. Integer arguments are cast to byte and wrap outside -128..127,
     * so 130 hit points become -126.
     */
    public Guard(int index, int hitPoints, int tileX, int tileY, String dirStr, String behaviorStr, int actionPoints) {
        this.actionPoints = 15;
        this.speed = 1;
        if (dirStr.equals("E")) {
            this.direction = 2;
        } else if (dirStr.equals("S")) {
            this.direction = 1;
        } else if (dirStr.equals("W")) {
            this.direction = 3;
        } else if (dirStr.equals("N")) {
            this.direction = 4;
        }

        if (behaviorStr.equals("Stand")) {
            this.behavior = 1;
        } else if (behaviorStr.equals("Patrol")) {
            this.behavior = 2;
        } else {
            this.behavior = 1;
        }

        this.index = (byte) index;
        this.hitPoints = (byte) hitPoints;
        this.tileX = (byte) tileX;
        this.tileY = (byte) tileY;
        this.actionPoints = (byte) actionPoints;
        moveSpeed = 20;
        dead = false;
    }

    /**
     * Draws the guard in the fixed 32-pixel cell at (80,80). The sheet is shifted left by step*32
     * so that column step sits under the clip, and up by 32 for each facing row. For step 2 facing
     * east (2), the image is drawn at (16, 48), so sheet pixel (64, 32) lands at (80, 80).
     */
    public final void drawSprite(Graphics g, Image sprite, int step) {
        if (this.crouched) {
            this.bobOffset = 8;
        } else {
            this.bobOffset = 0;
        }
        // Standing, the clip covers y 80 to 115. Crouched, it starts 8 lower and is 36 - 16 = 20
        // tall (y 88 to 107), so only the top 20 rows of the lowered frame show.
        g.setClip(80, 80 + this.bobOffset, 32, 36 - this.bobOffset - this.bobOffset);
        int dirX = 80 - (step << 5);

        switch (this.direction) {
            case 1:
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the coordinates give the image's
                // top-left corner.
                g.drawImage(sprite, dirX, 80 + this.bobOffset, 20);
                break;
            case 2:
                g.drawImage(sprite, dirX, 48 + this.bobOffset, 20);
                break;
            case 3:
                g.drawImage(sprite, dirX, 16 + this.bobOffset, 20);
                break;
            case 4:
                g.drawImage(sprite, dirX, -16 + this.bobOffset, 20);
        }
        // The bar lies along the bottom of the cell, y 109 to 112 from x 88. drawHealthBar sets
        // its own clip, so the crouched clip above does not cut it.
        this.drawHealthBar(80, 112, g);
    }

    /**
     * Draws a solid red (0xFF0000) bar hitPoints pixels wide. The 60x4 clip cuts off anything wider
     * than 60.
     */
    private void drawHealthBar(int x, int y, Graphics g) {
        // The bar spans y-3 to y, so callers pass the bottom edge of the cell; x is moved 8 pixels
        // in from the cell's left edge. Zero or negative hitPoints draw nothing, since fillRect
        // ignores non-positive widths.
        g.setClip(x + 8, y - 3, 60, 4);
        g.setStrokeStyle(0);
        g.setColor(16711680);
        g.fillRect(x + 8, y - 3, this.hitPoints, 4);
    }

    /**
     * x and y are the view origin in tiles. moveFlag chooses the slide (1 left, 2 up, 3 right, 4
     * down; any other value draws nothing), step is how many 8-pixel steps the guard has moved,
     * and frame is the sheet column. Step 0 draws the guard on its own tile for every moveFlag.
     */
    public final void drawAt(Graphics g, Image sprite, int x, int y, int step, int moveFlag, int frame) {
        if (this.crouched) {
            this.bobOffset = 8;
        } else {
            this.bobOffset = 0;
        }

        // Every drawing branch replaces this clip. When moveFlag is not 1 to 4, or the cell starts
        // at 192 or beyond, nothing is drawn and this clip stays in place for the caller.
        g.setClip(80, 80 + this.bobOffset, 32, 36 - this.bobOffset);
        // Shift binds looser than minus, so this is (tileX - x) * 32. Example: tileX 7 with origin
        // x 5 gives 64, and adding 80 below gives 144.
        worldX = this.tileX - x << 5;
        worldY = this.tileY - y << 5;
        worldX = 80 + worldX;
        worldY = 80 + worldY;

        int dirX;
        switch (moveFlag) {
            case 1:
                // Only the right and bottom limits are tested. A cell left of or above the screen
                // is still passed to drawImage and lands outside the visible area.
                if (worldX < 192 && worldY < 192) {
                    switch (step) {
                        case 0:
                            // With step 0 the slide term is zero, so this is the guard's own cell.
                            // When crouched, it starts 8 lower and is 32 - 8 - 4 = 20 tall.
                            g.setClip(worldX, worldY - (step << 3) + this.bobOffset, 32, 32 - this.bobOffset - (this.bobOffset >> 1));
                            dirX = worldX - (frame << 5);
                            if (this.direction == 1) {
                                g.drawImage(sprite, dirX, worldY + this.bobOffset, 20);
                            } else if (this.direction == 2) {
                                g.drawImage(sprite, dirX, worldY - 32 + this.bobOffset, 20);
                            } else if (this.direction == 3) {
                                g.drawImage(sprite, dirX, worldY - 64 + this.bobOffset, 20);
                            } else if (this.direction == 4) {
                                g.drawImage(sprite, dirX, worldY - 96 + this.bobOffset, 20);
                            }
                            // Passes the cell's bottom edge, y + 32 plus the crouch offset, as the
                            // bar's bottom edge.
                            this.drawHealthBar(worldX, worldY - (step << 3) + this.bobOffset + 32, g);
                            break;
                        default:
                            // Leftward slide: the clip, sprite and bar all move step*8 pixels
                            // left, so step 2 puts the cell at worldX - 16.
                            g.setClip(worldX - (step << 3), worldY + this.bobOffset, 32, 32 - this.bobOffset - (this.bobOffset >> 1));
                            // The slide is subtracted from the sheet offset too, so the chosen
                            // column stays aligned with the moved clip.
                            dirX = worldX - (step << 3) - (frame << 5);
                            if (this.direction == 1) {
                                g.drawImage(sprite, dirX, worldY + this.bobOffset, 20);
                            } else if (this.direction == 2) {
                                g.drawImage(sprite, dirX, worldY - 32 + this.bobOffset, 20);
                            } else if (this.direction == 3) {
                                g.drawImage(sprite, dirX, worldY - 64 + this.bobOffset, 20);
                            } else if (this.direction == 4) {
                                g.drawImage(sprite, dirX, worldY - 96 + this.bobOffset, 20);
                            }
                            this.drawHealthBar(worldX - (step << 3), worldY + this.bobOffset + 32, g);
                    }
                }
                break;
            case 2:
                if (worldX < 192 && worldY < 192) {
                    switch (step) {
                        case 0:
                            g.setClip(worldX - (step << 3), worldY + this.bobOffset, 32, 32 - this.bobOffset - (this.bobOffset >> 1));
                            dirX = worldX - (frame << 5);
                            if (this.direction == 1) {
                                g.drawImage(sprite, dirX, worldY + this.bobOffset, 20);
                            } else if (this.direction == 2) {
                                g.drawImage(sprite, dirX, worldY - 32 + this.bobOffset, 20);
                            } else if (this.direction == 3) {
                                g.drawImage(sprite, dirX, worldY - 64 + this.bobOffset, 20);
                            } else if (this.direction == 4) {
                                g.drawImage(sprite, dirX, worldY - 96 + this.bobOffset, 20);
                            }
                            this.drawHealthBar(worldX - (step << 3), worldY + this.bobOffset + 32, g);
                            break;
                        default:
                            g.setClip(worldX, worldY - (step << 3) + this.bobOffset, 32, 32 - this.bobOffset - (this.bobOffset >> 1));
                            // A vertical slide moves only y, so the column offset needs no step
                            // term.
                            dirX = worldX - (frame << 5);
                            if (this.direction == 1) {
                                // Upward slide of step*8 pixels; step 3 lifts the sprite 24 pixels
                                // above worldY.
                                g.drawImage(sprite, dirX, worldY - (step << 3) + this.bobOffset, 20);
                            } else if (this.direction == 2) {
                                g.drawImage(sprite, dirX, worldY - (step << 3) - 32 + this.bobOffset, 20);
                            } else if (this.direction == 3) {
                                g.drawImage(sprite, dirX, worldY - (step << 3) - 64 + this.bobOffset, 20);
                            } else if (this.direction == 4) {
                                g.drawImage(sprite, dirX, worldY - (step << 3) - 96 + this.bobOffset, 20);
                            }
                            this.drawHealthBar(worldX, worldY - (step << 3) + this.bobOffset + 32, g);
                    }
                }
                break;
            case 3:
                if (worldX < 192 && worldY < 192) {
                    switch (step) {
                        case 0:
                            g.setClip(worldX + (step << 3), worldY + this.bobOffset, 32, 32 - this.bobOffset - (this.bobOffset >> 1));
                            dirX = worldX - (frame << 5);
                            if (this.direction == 1) {
                                g.drawImage(sprite, dirX, worldY + this.bobOffset, 20);
                            } else if (this.direction == 2) {
                                g.drawImage(sprite, dirX, worldY - 32 + this.bobOffset, 20);
                            } else if (this.direction == 3) {
                                g.drawImage(sprite, dirX, worldY - 64 + this.bobOffset, 20);
                            } else if (this.direction == 4) {
                                g.drawImage(sprite, dirX, worldY - 96 + this.bobOffset, 20);
                            }
                            this.drawHealthBar(worldX + (step << 3), worldY + this.bobOffset + 32, g);
                            break;
                        default:
                            g.setClip(worldX + (step << 3), worldY + this.bobOffset, 32, 32 - this.bobOffset - (this.bobOffset >> 1));
                            // Rightward slide: the step term is added to both the clip and the
                            // sheet offset, so the column stays under the clip.
                            dirX = worldX + (step << 3) - (frame << 5);
                            if (this.direction == 1) {
                                g.drawImage(sprite, dirX, worldY + this.bobOffset, 20);
                            } else if (this.direction == 2) {
                                g.drawImage(sprite, dirX, worldY - 32 + this.bobOffset, 20);
                            } else if (this.direction == 3) {
                                g.drawImage(sprite, dirX, worldY - 64 + this.bobOffset, 20);
                            } else if (this.direction == 4) {
                                g.drawImage(sprite, dirX, worldY - 96 + this.bobOffset, 20);
                            }
                            this.drawHealthBar(worldX + (step << 3), worldY + this.bobOffset + 32, g);
                    }
                }
                break;
            case 4:
                if (worldX < 192 && worldY < 192) {
                    switch (step) {
                        case 0:
                            g.setClip(worldX, worldY + (step << 3) + this.bobOffset, 32, 32 - this.bobOffset - (this.bobOffset >> 1));
                            dirX = worldX - (frame << 5);
                            if (this.direction == 1) {
                                g.drawImage(sprite, dirX, worldY + this.bobOffset, 20);
                            } else if (this.direction == 2) {
                                g.drawImage(sprite, dirX, worldY - 32 + this.bobOffset, 20);
                            } else if (this.direction == 3) {
                                g.drawImage(sprite, dirX, worldY - 64 + this.bobOffset, 20);
                            } else if (this.direction == 4) {
                                g.drawImage(sprite, dirX, worldY - 96 + this.bobOffset, 20);
                            }
                            this.drawHealthBar(worldX, worldY + (step << 3) + this.bobOffset + 32, g);
                            break;
                        default:
                            // Downward slide: the clip, the sprite rows below and the bar all move
                            // step*8 pixels down.
                            g.setClip(worldX, worldY + (step << 3) + this.bobOffset, 32, 32 - this.bobOffset - (this.bobOffset >> 1));
                            dirX = worldX - (frame << 5);
                            if (this.direction == 1) {
                                g.drawImage(sprite, dirX, worldY + (step << 3) + this.bobOffset, 20);
                            } else if (this.direction == 2) {
                                g.drawImage(sprite, dirX, worldY + (step << 3) - 32 + this.bobOffset, 20);
                            } else if (this.direction == 3) {
                                g.drawImage(sprite, dirX, worldY + (step << 3) - 64 + this.bobOffset, 20);
                            } else if (this.direction == 4) {
                                g.drawImage(sprite, dirX, worldY + (step << 3) - 96 + this.bobOffset, 20);
                            }
                            this.drawHealthBar(worldX, worldY + (step << 3) + this.bobOffset + 32, g);
                    }
                }
            default:
                break;
        }
    }
}
