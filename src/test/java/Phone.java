import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game the way the phone does, in MicroEmulator's Headless host, and lets a test press
 * keys on the canvas and read its fields.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = 42, POUND = 35;

    final MIDlet midlet;
    final BattleCanvas canvas;
    private final Display display;
    private final DisplayAccess keypad;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        canvas = (BattleCanvas) display.getCurrent();
        keypad = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    private static Phone shared;

    /** The one game of this test JVM (the canvas keeps its state in static fields), on the title menu. */
    static Phone title() throws Exception {
        if (shared == null) {
            shared = start().toTitle();
        }
        shared.waitState(2);
        return shared;
    }

    /** The game of this test JVM, wherever it is. */
    static Phone running() throws Exception {
        return shared == null ? title() : shared;
    }

    /** Starts Game in Headless and waits for its canvas to show the sound prompt (state 99). */
    static Phone start() throws Exception {
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Game"});
            }
        });
        host.setDaemon(true);
        host.start();
        // Display.getDisplay is first asked once the game paints (state 99): asked while the
        // MIDlet's startApp asks for it too, the host may make two Displays.
        Field state = field("nextState");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null && state.getInt(null) == 99) {
                return new Phone(midlet);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the game did not start");
    }

    /** Presses a key, holds it until the screen has taken it (or a while), then releases it. */
    void press(int key) throws InterruptedException {
        hold(key, 400);
    }

    /** Holds a direction until its step of four frames is done, or a while when it is refused. */
    void step(int key) throws InterruptedException {
        hold(key, 1000);
    }

    /**
     * The key goes through the host's event queue, as the phone's keypad does, so it never lands
     * in the middle of a frame.
     */
    private void hold(int key, long most) throws InterruptedException {
        boolean[] flags = (boolean[]) get("keyPressed");
        keypad.keyPressed(key);
        handled();
        long end = System.currentTimeMillis() + most;
        while (System.currentTimeMillis() < end && held(flags)) {
            Thread.sleep(5);
        }
        keypad.keyReleased(key);
        handled();
        Thread.sleep(40);
    }

    /** Waits until the host's event thread has handled everything queued before this call. */
    private void handled() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }

    private static boolean held(boolean[] flags) {
        for (boolean f : flags) {
            if (f) {
                return true;
            }
        }
        return false;
    }

    void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** The squad index of the soldier standing on (x, y), or -1. */
    int squadIndexAt(int x, int y) {
        Vector squad = (Vector) get("soldiers");
        for (int i = 0; i < squad.size(); i++) {
            Soldier s = (Soldier) squad.elementAt(i);
            if (s.tileX == x && s.tileY == y) {
                return i;
            }
        }
        return -1;
    }

    /** From the battle, EXIT TO MAIN in the pause menu: the title menu. */
    void exitBattle() throws InterruptedException {
        if ((Boolean) get("canPlay")) {
            press('5');
        }
        press(STAR);
        waitState(52);
        press(DOWN);
        press('5');
        waitState(2);
    }

    int state() {
        return ((Number) get("nextState")).intValue();
    }

    void waitState(int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + " instead of " + state);
            }
            Thread.sleep(10);
        }
    }

    /** From the sound prompt to the title menu: sound off, then 5 past the logo. */
    Phone toTitle() throws InterruptedException {
        press(RIGHT_SOFT);
        waitState(1);
        press('5');
        waitState(2);
        return this;
    }

    /** Title menu entry 0..5 chosen with DOWN and 5. */
    void choose(int entry) throws InterruptedException {
        press(DOWN, (entry - num("menuCursor") + 6) % 6);
        press('5');
    }

    /** NEW GAME, past the intro, into the town (state 6). */
    void newGame() throws InterruptedException {
        choose(0);
        waitState(32);
        press('5');
        waitState(6);
    }

    /** From the town, YES in its quit dialog (the tutorial box closed first): the title menu. */
    void quitTown() throws InterruptedException {
        if ((Boolean) get("enabled") && num("missionNumber") == 1) {
            press('5');
        }
        press(LEFT_SOFT);
        press('5');
        waitState(2);
    }

    /**
     * From the title menu into mission n (state 11): unlocks all campaigns with the right soft key
     * when n is above 1, starts a new game, recruits the first four soldiers, selects mission n on
     * the campaign map and presses GO.
     */
    void startMission(int n) throws InterruptedException {
        if (n > 1) {
            press(RIGHT_SOFT);
        }
        newGame();
        if ((Boolean) get("enabled") && num("missionNumber") == 1) {
            press('5');
        }
        TownTest.enter(this, 0, 8);
        for (int i = 0; i < 4; i++) {
            press('5');
            press(RIGHT);
        }
        press(LEFT_SOFT);
        waitState(6);
        TownTest.enter(this, 4, 9);
        press(RIGHT, (n - 1 - num("campaignStage") + 10) % 10);
        press('5');
        waitState(6);
        TownTest.enter(this, 5, 11);
    }

    int num(String name) {
        return ((Number) get(name)).intValue();
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = BattleCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String name) {
        try {
            return field(name).get(canvas);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a field between two frames, on the host's event thread. */
    void set(final String name, final Object value) throws InterruptedException {
        final Exception[] failed = new Exception[1];
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    field(name).set(canvas, value);
                } catch (Exception e) {
                    failed[0] = e;
                }
            }
        });
        handled();
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
    }
}
