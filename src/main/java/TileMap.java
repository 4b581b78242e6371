/*
 * Keeps a grid of tile numbers read from a text resource, cuts two environment PNG sheets into
 * 32x32 tile images, and draws the part of the grid near a scroll offset. loadMap and loadTiles
 * must both run before draw, which reads tiles and marked and indexes tileImages with each tile
 * number minus 1. About every 3 seconds, draw runs an animation pass. In that pass, tiles numbered
 * 1 switch between images 0 and 35, and each tile numbered 34 or 37 flips to the other number with
 * even odds, which changes the grid itself. Marked tiles get a slice of a shared weapons image
 * drawn on top.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * Screen position of the last tile drawn; draw resets it to 0 at the start.
     */
    public static int screenX = 0;
    public static int screenY = 0;
    public int mapWidth = 0;
    public int mapHeight = 0;
    /**
     * Indexed [row][col] and sized mapHeight by mapWidth by loadMap; the values are 1-based image
     * numbers.
     */
    public byte[][] tiles;
    /**
     * Tiles flagged here get a weapons-image overlay in draw; loadMap clears every flag.
     */
    public boolean[][] marked;
    Image[] tileImages;
    private int viewWidth;
    private int viewHeight;
    private static final Random random = new Random();
    private static Image weaponsImage;
    private static long lastSwapTime;
    /**
     * Image number drawn for every tile of value 1; it toggles between 1 and 36.
     */
    private static byte tileVariantA = 1;
    private static byte tileVariantB = 34;
    /**
     * True only during the draw pass right after a 3-second swap; cleared at the end of that pass.
     */
    private static boolean animating;
    private int offsetX;
    private int offsetY;
    private long lastUpdateTime;

    public TileMap(int screenW, int screenH) {
        viewWidth = screenW;
        viewHeight = screenH;
    }

    public final void setOffset(int x, int y) {
        this.offsetX = x;
        // Adding 16 here moves every tile 16 pixels higher on screen, since draw subtracts
        // offsetY.
        this.offsetY = y + 16;
    }

    protected final void updateTimer() {
        if (lastUpdateTime > 0) {
            long elapsed = System.currentTimeMillis();
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    public final void draw(Graphics g) {
        // Allows five tiles of margin on each side, then clamps to the grid. Example: offsetX 100
        // and viewWidth 176 give startCol 3 - 5 = -2, clamped to 0, and endCol (100 + 176) / 32 +
        // 5 = 13, capped at mapWidth.
        int startCol = this.offsetX / 32 - 5;
        int startRow = this.offsetY / 32 - 5;
        int endCol = (Math.abs(this.offsetX) + this.viewWidth) / 32 + 5;
        int endRow = (Math.abs(this.offsetY) + this.viewHeight) / 32 + 5;
        if (endCol > this.mapWidth) endCol = this.mapWidth;
        if (endRow > this.mapHeight) endRow = this.mapHeight;
        if (startCol < 0) startCol = 0;
        if (startRow < 0) startRow = 0;
        byte animFrame = 0;
        screenX = 0;
        screenY = 0;

        // The timer and variants are static, so swaps happen at most once per 3000 ms across all
        // maps.
        if (System.currentTimeMillis() - lastSwapTime > 3000) {
            lastSwapTime = System.currentTimeMillis();
            switch (tileVariantA) {
                case 1:
                    tileVariantA = (byte) 36;
                    break;
                case 36:
                    tileVariantA = (byte) 1;
                    break;
                default:
                    break;
            }
            switch (tileVariantB) {
                case 34:
                    tileVariantB = (byte) 37;
                    break;
                case 37:
                    tileVariantB = (byte) 34;
                    break;
                default:
                    break;
            }
            animating = true;
        }

        for (int row = startRow; row < endRow; row++) {
            for (int col = startCol; col < endCol; col++) {
                if (row >= 0 && col >= 0) {
                    // animFrame takes the tile value before any flip, so a tile changed below
                    // shows its new image on the next draw.
                    switch (animFrame = this.tiles[row][col]) {
                        case 1:
                            animFrame = tileVariantA;
                            break;
                        case 34:
                            if (animating) {
                                switch (randomInt(0, 1)) {
                                    case 0:
                                        this.tiles[row][col] = 37;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 37:
                            if (animating) {
                                switch (randomInt(0, 1)) {
                                    case 0:
                                        this.tiles[row][col] = 34;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    screenX = col * 32 - this.offsetX;
                    screenY = row * 32 - this.offsetY;
                    if (screenX > -32 && screenX < this.viewWidth && screenY > -32 && screenY < this.viewHeight) {
                        // A tile value n draws tileImages[n - 1], so values must lie from 1 to 37.
                        g.drawImage(this.tileImages[animFrame - 1], screenX, screenY, 20);
                        if (this.marked[row][col]) {
                            // Shows a 44x15 slice of weaponsImage starting at its x 400, then
                            // resets the clip to a fixed 176x208 area.
                            g.setClip(screenX, screenY, 44, 15);
                            g.drawImage(weaponsImage, screenX - 400, screenY, 20);
                            g.setClip(0, 0, 176, 208);
                        }
                    }
                }
            }
        }
        animating = false;
    }

    /**
     * Parses [height][width]= followed by height*width values, each ending in a comma, including
     * the last. It skips to '[', reads the height up to ']', skips one character, reads the width,
     * then skips to '=' and the one character after it. Example: "[2][3]=", a newline, then
     * "1,1,2,3,34,1," gives a 2 by 3 grid. Byte.parseByte rejects any other character in a token.
     * Failures are printed, and the returned text still reports the sizes read.
     */
    public final String loadMap(String fileName) {
        InputStream in = null;

        try {
            in = this.getClass().getResourceAsStream(fileName);
            boolean parsed = false;
            int ch = 0;
            int row = 0;
            StringBuffer sb = new StringBuffer();

            // Runs once, because parsed is set after the grid is filled.
            while (ch != -1 && !parsed) {
                readToken(in, (byte) 91);
                this.mapHeight = Integer.parseInt(readToken(in, (byte) 93));
                in.read();
                this.mapWidth = Integer.parseInt(readToken(in, (byte) 93));
                this.tiles = new byte[this.mapHeight][this.mapWidth];
                marked = new boolean[this.mapHeight][this.mapWidth];
                readToken(in, (byte) 61);
                ch = in.read();

                for (row = 0; row < this.mapHeight; ++row) {
                    for (int col = 0; col < this.mapWidth; ++col) {
                        String tileStr = readToken(in, (byte) 44);
                        this.tiles[row][col] = Byte.parseByte(tileStr);
                        this.marked[row][col] = false;
                    }
                }
                parsed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Sits outside the first try, so closing runs after a parse failure too; its own
            // failure is ignored.
            in.close();
        } catch (Exception e) {
        }

        StringBuffer result = new StringBuffer();
        result.append(this.mapWidth);
        result.append(" tiles wide and ");
        result.append(this.mapHeight);
        result.append(" tiles high");
        return result.toString();
    }

    /**
     * Cuts each sheet into 32x32 cells from left to right and top to bottom. Numbering continues
     * across sheets, so environment2's first cell follows environment's last. The two sheets
     * together must give at most 37 cells, the length of tileImages. Sizes are divided by 32 with
     * a shift, so a partial edge cell is dropped.
     */
    public final void loadTiles() {
        Image envImage = null;
        byte index = 0;

        // weaponsImage is static, so it is loaded once and shared by every map.
        if (weaponsImage == null) {
            try {
                weaponsImage = Image.createImage("/weapons_tiles.png");
            } catch (IOException e) {
            }
        }
        try {
            envImage = Image.createImage("/environment.png");
        } catch (IOException e) {
        }

        int rows1 = envImage.getHeight() >> 5;
        int cols1 = envImage.getWidth() >> 5;
        this.tileImages = new Image[37];

        int rowIdx = 0;
        for (rowIdx = 0; rowIdx < rows1; ++rowIdx) {
            for (int colIdx = 0; colIdx < cols1; ++colIdx) {
                this.tileImages[index++] = cropImage(envImage, 0 + colIdx * 32, 0 + rowIdx * 32, 32, 32);
            }
        }

        try {
            envImage = Image.createImage("/environment2.png");
        } catch (IOException e) {
        }

        int rows2 = envImage.getHeight() >> 5;
        int cols2 = envImage.getWidth() >> 5;

        rowIdx = 0;
        for (rowIdx = 0; rowIdx < rows2; ++rowIdx) {
            for (int colIdx = 0; colIdx < cols2; ++colIdx) {
                this.tileImages[index++] = cropImage(envImage, 0 + colIdx * 32, 0 + rowIdx * 32, 32, 32);
            }
        }
    }

    /**
     * Copies a region by drawing the whole source at (-x, -y) into a new mutable image, whose
     * bounds cut off the rest. Pixels the source leaves transparent come out white, the starting
     * colour of a mutable MIDP image.
     */
    private static Image cropImage(Image src, int x, int y, int width, int height) {
        Image result = null;
        result = Image.createImage(width, height);
        Graphics g = result.getGraphics();
        g.drawImage(src, -x, -y, 20);
        return result;
    }

    /**
     * Returns the characters before the next delimiter, consuming and dropping the delimiter
     * itself. Returns null at end of stream or on an IOException. Each byte becomes one char, so
     * only single-byte text reads correctly.
     */
    private static String readToken(InputStream in, byte delimiter) {
        try {
            StringBuffer sb = new StringBuffer();
            for (int ch = in.read(); ch != -1; ch = in.read()) {
                if (ch == delimiter) {
                    return sb.toString();
                }
                sb.append((char) ch);
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Maps a random int into min..max by absolute value and remainder. Example: nextInt -7 gives
     * 7, 7 % 2 = 1, plus min 0 gives 1.
     */
    private static byte randomInt(int min, int max) {
        int val = Math.abs(random.nextInt());
        val %= max - min + 1;
        val += min;
        return (byte) val;
    }
}
