import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 2, 3 and 9 to 12 at 240 x 320: language by keys, music on, the tracks, the BlackBerry keys,
 * the layout, and progress kept across starts.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeviceTest {
    // the BlackBerry guid GameScreen2 listens for
    private static final long GUID = 5961289116197897667L;

    @BeforeClass
    public static void start() {
        GameHost.start("240", "320");
        GameHost.toFlags();
    }

    @Test
    public void test1ArrowsAndFireChooseLanguage() {
        // column 1, row 1: the fourth flag, Spanish
        GameHost.key(GameHost.RIGHT);
        GameHost.key(GameHost.DOWN);
        GameHost.key(GameHost.FIRE);
        assertEquals("/lang/es/text.txt", TextBundle.textResourcePath);
        assertEquals("Fin de la partida", GameMidlet.cache.getText("GAME_OVER"));
    }

    @Test
    public void test2LeftSoftKeyTurnsMusicOnAndPlaysMenuTrack() {
        // The left soft key answers the music prompt with yes.
        GameHost.key(GameHost.SOFT_LEFT);
        GameHost.waitForMenu();
        assertTrue(Bootstrap.musicOn);
        GameHost.waitFor("the menu track", () -> GameMidlet.sound.isPlaying(0));
    }

    @Test
    public void test3LayoutAndRoadForWidth240() {
        assertEquals(240, ScreenMetrics.screenWidth);
        assertEquals(204, ScreenMetrics.signX);
        assertEquals(48, GameData.panelWidth);
        // the centre panel starts the run, with the game track
        GameHost.key(GameHost.FIRE);
        GameHost.waitFor("the road", () -> GameScreen2.scene instanceof MainCanvas && GameData.rowY[149] > 0);
        GameHost.waitFor("the game track", () -> GameMidlet.sound.isPlaying(1) && !GameMidlet.sound.isPlaying(0));
        // Row 0 is the horizon, at originY.
        assertEquals(64, GameData.rowY[0]);
        // Row 149 reaches the bottom edge of the screen.
        assertTrue(GameData.rowY[149] >= 320);
        for (int i = 1; i < 150; i++) {
            // the surface is centred and widens towards the bottom; the verges lie outside it
            assertEquals(240, GameData.leftEdgeX[i] + GameData.leftEdgeWidth[i]);
            assertTrue(GameData.leftEdgeX[i] <= GameData.leftEdgeX[i - 1]);
            assertTrue(GameData.rightEdgeX[i] <= GameData.leftEdgeX[i]);
        }
    }

    @Test
    public void test4HiddenOrPausedStopsMusicAndShownResumesIt() {
        // While hidden, the game track stops; once shown again, it plays on.
        GameHost.screen.hideNotify();
        assertFalse(GameMidlet.sound.isPlaying(1));
        GameHost.screen.showNotify();
        assertTrue(GameMidlet.sound.isPlaying(1));
        // the right soft key ends the run, the left one returns to the menu and its track
        GameHost.key(GameHost.SOFT_RIGHT);
        // The right soft key ends the run, and the left one on the game-over panel goes back to
        // the menu.
        GameHost.key(GameHost.SOFT_LEFT);
        GameHost.waitFor("the menu", () -> GameScreen2.scene instanceof GameScreen);
        GameHost.waitFor("the menu track", () -> GameMidlet.sound.isPlaying(0));
        // Pausing the midlet stops the menu track too.
        GameMidlet.instance.pauseApp();
        assertFalse(GameMidlet.sound.isPlaying(0));
        GameHost.screen.showNotify();
        assertTrue(GameMidlet.sound.isPlaying(0));
    }

    @Test
    public void test5BlackBerryKeysAndEvents() {
        GameHost.sleep(200);
        // the menu key is the left soft key: sound off
        assertTrue(GameHost.screen.keyDown(4098, 0));
        assertTrue(GameHost.screen.keyUp(4098, 0));
        assertFalse(Bootstrap.musicOn);
        assertFalse(GameMidlet.sound.isPlaying(0));
        // escape is the right soft key: the quit prompt, then "no"
        GameHost.screen.keyDown(27, 0);
        GameHost.screen.keyUp(27, 0);
        GameHost.screen.keyDown(27, 0);
        GameHost.screen.keyUp(27, 0);
        // A key with no soft-key meaning is not consumed.
        assertFalse(GameHost.screen.keyDown('a', 0));
        // back in the menu, the menu key turns the sound on again
        GameHost.screen.keyDown(4098, 0);
        GameHost.screen.keyUp(4098, 0);
        assertTrue(Bootstrap.musicOn);
        assertTrue(GameMidlet.sound.isPlaying(0));
        // Events 1 and 2 on this guid stop and then resume the music.
        GameHost.screen.eventOccurred(GUID, 1, 0, null, null);
        assertFalse(GameMidlet.sound.isPlaying(0));
        GameHost.screen.eventOccurred(GUID, 2, 0, null, null);
        assertTrue(GameMidlet.sound.isPlaying(0));
    }

    @Test
    public void test6ProgressKeptAcrossStarts() {
        // The values are set, saved by leaving the shop, then wiped, so only the load can bring
        // them back.
        GameData.coins = 4321;
        GameData.unlocked[7] = 1;
        // the shop (third item) saves when left
        GameHost.key(GameHost.DOWN);
        GameHost.key(GameHost.RIGHT);
        GameHost.key(GameHost.FIRE);
        GameHost.key(GameHost.SOFT_LEFT);
        GameData.coins = 0;
        GameData.unlocked[7] = 0;
        // a new start loads the record store
        new GameScreen2();
        assertEquals(4321, GameData.coins);
        assertTrue(GameData.isUnlocked(7));
    }

    @Test
    public void test7LayoutAndRoadForEachWidth() {
        int[][] sizes = {{128, 160}, {176, 220}, {320, 240}, {360, 640}, {480, 800}};
        for (int[] size : sizes) {
            // The list includes a landscape size, wider than it is high.
            ScreenMetrics.screenWidth = size[0];
            ScreenMetrics.screenHeight = size[1];
            GameData.applyLayoutForWidth();
            // a run's first update builds the road
            new MainCanvas(GameHost.screen).update(0);
            String at = size[0] + " x " + size[1];
            // the smallest step that reaches the bottom: one less takes row 149 up 11026 / 128 px
            assertTrue(at, GameData.rowY[149] >= size[1] && GameData.rowY[149] < size[1] + 11026 / 128);
            // The surface narrows toward the horizon and stays left of the centre there.
            assertTrue(at, GameData.leftEdgeX[149] < GameData.leftEdgeX[0] && GameData.leftEdgeX[0] < size[0] / 2);
            // the menu's centre panel and the bonus bar lie on the screen
            assertTrue(at, GameData.panelX > 0 && GameData.panelY + GameData.panelHeight < size[1]);
            assertTrue(at, ScreenMetrics.signX - ScreenMetrics.signWidth >= 0 && ScreenMetrics.signX <= size[0]);
        }
    }
}
