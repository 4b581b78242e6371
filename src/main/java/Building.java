/**
 * A building on a mission map: its footprint, whether it is a mission objective, the three items
 * it holds (0 = empty) and the fuse of a keg planted in it.
 */
final class Building {
    byte id;
    byte x;
    byte y;
    byte width;
    byte height;
    boolean isTarget;
    byte[] inventory;
    /** Turns left before a planted keg goes off; 0 or below means destroyed. */
    byte countdown = 3;
    boolean triggered;

    Building(int id, int x, int y, int width, int height, String isTarget, int item1, int item2, int item3) {
        this.id = (byte) id;
        this.x = (byte) x;
        this.y = (byte) y;
        this.width = (byte) width;
        this.height = (byte) height;
        this.isTarget = isTarget.equals("Y");
        this.inventory = new byte[] {(byte) item1, (byte) item2, (byte) item3};
    }
}
