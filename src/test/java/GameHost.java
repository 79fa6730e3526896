import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts the game headless in the test's own JVM, as the emulator does, and drives its screen the
 * way a player would: keys (arrows -1 to -4, fire -5, soft keys 'q' and 'p') and taps.
 */
final class GameHost {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = 'q', SOFT_RIGHT = 'p';

    static GameScreen2 screen;

    /**
     * size is empty for the emulator's 176 x 220, or a width and a height, e.g. "240", "320".
     */
    static GameScreen2 start(String... size) {
        // Three resize arguments and the seven of rest fill the 2 + 8 = 10 slots, so size must
        // hold both a width and a height; a single value throws.
        String[] args = new String[size.length + 8];
        int i = 0;
        if (size.length > 0) {
            args[i++] = "--resizableDevice";
            args[i++] = size[0];
            args[i++] = size[1];
        }
        String[] rest = {"--appclassloader", "system", "--rms", "memory", "GameMidlet", "--propertiesjad", "GameMidlet.jad"};
        System.arraycopy(rest, 0, args, i, rest.length);
        // Without a size, args would end in a null slot, so rest is passed alone.
        Headless.main(size.length > 0 ? args : rest);
        waitFor("the game screen", () -> GameMidlet.instance != null
                && Display.getDisplay(GameMidlet.instance).getCurrent() instanceof GameScreen2);
        screen = (GameScreen2) Display.getDisplay(GameMidlet.instance).getCurrent();
        return screen;
    }

    /**
     * Skips the intro and waits for the flag grid.
     */
    static void toFlags() {
        waitFor("the intro", () -> Renderer.introImage != null);
        tap(1, 1);
        waitFor("the flag grid", () -> Renderer.flagSprite != null);
    }

    /**
     * Chooses English (the first flag) with fire, answers the music prompt and waits for the menu.
     */
    static GameScreen toMenu(int musicKey) {
        toFlags();
        key(FIRE);
        key(musicKey);
        return waitForMenu();
    }

    /**
     * The menu takes keys from its first update on, a frame after it loads its art.
     */
    static GameScreen waitForMenu() {
        waitFor("the menu", () -> GameScreen2.scene instanceof GameScreen && Renderer.menuButtons != null);
        sleep(200);
        return (GameScreen) GameScreen2.scene;
    }

    /**
     * Press and release are both called on the test thread, one straight after the other.
     */
    static void key(int code) {
        screen.keyPressed(code);
        screen.keyReleased(code);
    }

    static void tap(int x, int y) {
        screen.pointerPressed(x, y);
        screen.pointerReleased(x, y);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        // The condition is polled every 20 ms for up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /**
     * An interrupt only cuts the sleep short, and the interrupted status is not restored.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * The record SoundPlayer saved: gearState, laneCount, tier, coins, 20 unlocked, 3 x (level, price).
     */
    static int[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("RMS_GLOBALS", false);
        // The enumeration has no comparator, so with several records it is not defined which one
        // is read.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(store.enumerateRecords(null, null, false).nextRecordId())));
        store.closeRecordStore();
        // 30 ints are 4 single values, 20 unlocked flags and 3 x 2 for level and price.
        int[] values = new int[30];
        for (int i = 0; i < 30; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
