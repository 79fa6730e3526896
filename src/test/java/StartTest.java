import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 1 to 3 at the emulator's 176 x 220: the intro, a tap on a flag, music off.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void start() {
        GameHost.start();
    }

    /**
     * Each test goes on from the screen the previous one left; the names keep them in that order.
     */
    @Test
    public void test1KeySkipsIntroToFlagGrid() {
        GameHost.waitFor("the intro", () -> Renderer.introImage != null);
        assertNull(Renderer.flagSprite);
        long pressed = System.currentTimeMillis();
        GameHost.key(GameHost.FIRE);
        GameHost.waitFor("the flag grid", () -> Renderer.flagSprite != null);
        // the intro alone lasts 1500 ms
        assertTrue(System.currentTimeMillis() - pressed < 1000);
        // One frame for each of the six flags in the 2 x 3 grid.
        assertEquals(6, Renderer.flagSprite.getRawFrameCount());
    }

    @Test
    public void test2TapOnFlagChoosesItsLanguage() {
        // the grid is 2 columns by 3 rows, centred, with gaps of a quarter flag width
        int gap = Renderer.flagWidth >> 2;
        int gridX = (176 - 2 * Renderer.flagWidth - gap) >> 1;
        int gridY = (220 - 3 * Renderer.flagHeight - 2 * gap) >> 1;
        // the last flag, German
        GameHost.tap(gridX + Renderer.flagWidth + gap + 2, gridY + 2 * (Renderer.flagHeight + gap) + 2);
        assertEquals("/lang/de/text.txt", TextBundle.textResourcePath);
        assertNull(Renderer.flagSprite);
        assertEquals("Musik einschalten?", GameMidlet.cache.getText("ENABLE_MUSIC"));
        // A key that is not in the text gives null.
        assertNull(GameMidlet.cache.getText("NO_SUCH_KEY"));
        assertTrue(Renderer.getTitleHeight() > 0);
    }

    @Test
    public void test3RightSoftKeyTurnsMusicOffAndOpensMenu() {
        GameHost.key(GameHost.SOFT_RIGHT);
        GameHost.waitForMenu();
        assertSame(GameScreen2.menuScene, GameScreen2.scene);
        assertFalse(Bootstrap.musicOn);
        GameHost.sleep(300);
        assertFalse(GameMidlet.sound.isPlaying(0));
    }
}
