/*
 * Drives one headless game from the menu into its screens with GameHost keys and taps, then checks
 * the static state of GameData, Renderer and Bootstrap, the saved record, or pixels of a rendered
 * frame. JUnit runs the tests in name order against the game that start() brings up once, so each
 * UI test relies on the cursor and scene the previous one left. Screen checks render the current
 * scene into an off-screen image and poll until a pixel matches a colour sampled from the game's
 * own images, since the game loop draws on its own thread. Button centres are computed from W, H
 * and Renderer's button sizes.
 */
import static org.junit.Assert.*;

import java.io.FileReader;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 4 to 7 at 176 x 220: the menu and the screens it opens, then the Renderer and shop rules they
 * rest on. Each job test starts and ends on the menu; "yes" on the quit prompt ends the MIDlet, so
 * it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {
    static final int UP = GameHost.UP, DOWN = GameHost.DOWN, LEFT = GameHost.LEFT, RIGHT = GameHost.RIGHT, FIRE = GameHost.FIRE,
            SOFT_LEFT = GameHost.SOFT_LEFT, SOFT_RIGHT = GameHost.SOFT_RIGHT;
    /**
     * Read once the menu is up; every coordinate below is derived from them.
     */
    static int W, H;

    @BeforeClass
    public static void start() {
        GameHost.start();
        // The left soft key answers the music prompt, leaving the menu open for the first test.
        GameHost.toMenu(SOFT_LEFT);
        W = ScreenMetrics.screenWidth;
        H = ScreenMetrics.screenHeight;
    }

    @Test
    public void test1MenuMovesCursorTogglesSoundAndAsksBeforeQuitting() {
        // The cursor image's top-left colour, looked for on screen to find where the cursor is
        // drawn.
        int white = colour("/cursor.png", 0, 0);
        keys(UP);
        shows("the cursor on the run's panel", GameData.panelX + GameData.panelWidth / 2 + 1, GameData.panelY + GameData.panelHeight / 2 + 1, white);
        // down leaves the panel for button 1, right stops at 3
        keys(DOWN);
        // From button 1, three rights pass 2 and 3 and the third is ignored; two lefts then go 3,
        // 2, 1.
        press(RIGHT, 3);
        shows("the cursor on button 3", buttonX(3) + 1, buttonY() + 1, white);
        press(LEFT, 2);
        shows("the cursor on button 1", buttonX(1) + 1, buttonY() + 1, white);

        boolean sound = Bootstrap.musicOn;
        keys(SOFT_LEFT);
        assertEquals(!sound, Bootstrap.musicOn);
        // The bottom-left corner is inside the left soft key's hit box (see test8), so the tap
        // toggles the sound back.
        GameHost.tap(0, H - 1);
        assertEquals(sound, Bootstrap.musicOn);

        keys(SOFT_RIGHT);
        assertEquals(text("REALLY_QUIT").toUpperCase(), join(Renderer.titleLines));
        // the prompt's panel is half the screen high
        assertEquals(H / 4, Renderer.getTitleY());
        // The bottom-right corner is the right soft key; the menu must show again, so this answer
        // does not quit.
        GameHost.tap(W - 1, H - 1);
        menuShown();
    }

    @Test
    public void test2AchievementsListTwentyEntriesScrolledByKeysAndTaps() {
        // Up to the panel and down puts the cursor on button 1 whatever button it was on.
        keys(UP, DOWN, FIRE);
        assertEquals(text("I_OBJ"), join(Renderer.titleLines));
        // Titles follow the keys A_1_N to A_20_N in order.
        for (int i = 0; i < 20; i++) assertEquals(text("A_" + (i + 1) + "_N"), GameData.getTitle(i));
        arrows("the first entry", false, true);
        // the twentieth entry is the last: no down arrow, and further keys stay there
        press(DOWN, 25);
        arrows("the last entry", true, false);
        // a tap above the list scrolls up, one below it down
        GameHost.tap(W / 2, 1);
        arrows("the entry before the last", true, true);
        GameHost.tap(W / 2, H - 1);
        arrows("the last entry again", true, false);
        // From the last entry, index 19, nineteen ups reach index 0.
        press(UP, 19);
        arrows("the first entry again", false, true);
        back();
    }

    @Test
    public void test3ShopBuysShowsThePopupMaxesUpgradesAndSavesOnLeaving() throws Exception {
        // No coins, so the first buy fails and opens the popup.
        GameData.coins = 0;
        GameHost.tap(buttonX(2), buttonY());
        assertEquals(text("I_SHP"), join(Renderer.titleLines));
        keys(FIRE);
        assertEquals(0, GameData.upgrades[0][0]);
        // the popup is the panel, now smaller; the next key only closes it
        assertTrue(Renderer.getTitleY() > 0);
        keys(DOWN);
        assertEquals(0, Renderer.getTitleY());

        // Row 1 costs 75: 1000 - 75 = 925, and the next price is 75 x (1 + 1) = 150.
        GameData.coins = 1000;
        keys(FIRE);
        assertEquals(925, GameData.coins);
        assertArrayEquals(new int[] {1, 150}, GameData.upgrades[0]);
        // at 176 x 220 the middle of the screen is on the second row
        GameHost.tap(W / 2, H / 2);
        // Row 2 cost 100: 925 - 100 = 825, next price 100 x 2 = 200.
        assertEquals(825, GameData.coins);
        assertArrayEquals(new int[] {1, 200}, GameData.upgrades[1]);

        GameData.coins = 1000000;
        keys(UP);
        // Four buys take row 1 from level 1 to 5, which unlocks achievement 10 but not 11.
        press(FIRE, 4);
        assertEquals(5, GameData.upgrades[0][0]);
        assertTrue(GameData.isUnlocked(10));
        assertFalse(GameData.isUnlocked(11));
        keys(DOWN);
        press(FIRE, 4);
        keys(DOWN);
        // Row 3 starts at level 0, so it needs five buys; 11 unlocks once every row is at 5.
        press(FIRE, 5);
        assertEquals(5, GameData.upgrades[2][0]);
        assertTrue(GameData.isUnlocked(11));

        back();
        // The saved record holds coins at index 3, unlocked flags from index 4, and the three
        // (level, price) pairs at 24 to 29, so 29 is row 3's price.
        int[] saved = GameHost.saved();
        assertEquals(GameData.coins, saved[3]);
        assertEquals(1, saved[4 + 11]);
        assertEquals(GameData.upgrades[2][1], saved[29]);
    }

    @Test
    public void test4InstructionsShowNameAndVersionScrolledByKeysAndTaps() throws Exception {
        Properties jad = new Properties();
        jad.load(new FileReader("GameMidlet.jad"));
        // Back on the menu: up and down reach button 1, two rights button 3.
        keys(UP, DOWN, RIGHT, RIGHT, FIRE);
        assertEquals(text("INSTRUCTIONS"), join(Renderer.titleLines));
        String shown = join(Renderer.textLines);
        // The name is shown upper-cased and the version after "V ".
        assertTrue(shown, shown.contains(jad.getProperty("MIDlet-Name").toUpperCase()) && shown.contains("V " + jad.getProperty("MIDlet-Version")));

        // One scroll step is one line of font 1.
        int line = FontManager.getFontHeight(1);
        assertTrue("the text outgrows its view", Renderer.textHeight > Renderer.textViewHeight);
        press(DOWN, 2);
        assertEquals(2 * line, Renderer.textScroll);
        keys(UP);
        assertEquals(line, Renderer.textScroll);
        // the release point scrolls: low on the screen down, high up
        GameHost.tap(W / 2, H - 30);
        assertEquals(2 * line, Renderer.textScroll);
        // Two taps high on the screen scroll 2 lines back to 0.
        GameHost.tap(W / 2, 50);
        GameHost.tap(W / 2, 50);
        assertEquals(0, Renderer.textScroll);
        back();
    }

    @Test
    public void test5WrapTextBreaksAtSpacesNewlinesAndInsideTooLongWords() {
        // Exactly "AAA BBB" fits, so a third word must wrap.
        int width = FontManager.textWidth("AAA BBB", 1);
        assertLines(Renderer.wrapText("AAA BBB CCC", width, 1), "AAA BBB", "CCC");
        assertLines(Renderer.wrapText("AAA BBB", width, 1), "AAA BBB");
        // spaces at a break are dropped, an empty line stays
        assertLines(Renderer.wrapText("AAA BBB   CCC", width, 1), "AAA BBB", "CCC");
        assertLines(Renderer.wrapText("A\n\nB C", 1000, 1), "A", "", "B C");
        // "ABCDEFGH" is wider than the limit, so it is cut after ABCDE.
        assertLines(Renderer.wrapText("AB ABCDEFGH", FontManager.textWidth("ABCDE", 1), 1), "AB", "ABCDE", "FGH");
        // Real text wrapped at half the screen must have no line wider than that.
        for (Object l : Renderer.wrapText(text("INS_SHORT"), W / 2, 1)) {
            assertTrue((String) l, FontManager.textWidth((String) l, 1) <= W / 2);
        }
    }

    @Test
    public void test6ScrollTextStopsAtBothEnds() {
        int line = FontManager.getFontHeight(1);
        // ten lines in a view of three and a half: three show, seven are below
        Renderer.setScrollText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10", W, 3 * line + line / 2);
        // The view is rounded down to whole lines: 3.5 lines give 3.
        assertEquals(3 * line, Renderer.textViewHeight);
        Renderer.scrollTextUp();
        assertEquals(0, Renderer.textScroll);
        // Nine downs, but the scroll stops at 10 - 3 = 7 lines.
        for (int i = 0; i < 9; i++) Renderer.scrollTextDown();
        assertEquals(7 * line, Renderer.textScroll);
        // A drag to the top scrolls up one line; drags to the bottom scroll down, capped again at
        // 7.
        Renderer.dragText(0);
        assertEquals(6 * line, Renderer.textScroll);
        Renderer.dragText(H);
        Renderer.dragText(H);
        assertEquals(7 * line, Renderer.textScroll);

        // Two lines fit in a view of three, so there is nothing to scroll.
        Renderer.setScrollText("1\n2", W, 3 * line);
        Renderer.scrollTextDown();
        assertEquals(0, Renderer.textScroll);
    }

    @Test
    public void test7ShopPriceGrowsWithLevelUntilFiveAndNeedsTheWholePrice() {
        GameData.upgrades[0][0] = 0;
        GameData.upgrades[0][1] = 75;
        // One coin short of the 75 price: the buy must change nothing.
        GameData.coins = 74;
        GameHost.tap(buttonX(2), buttonY());
        press(FIRE, 1);
        assertEquals(74, GameData.coins);
        assertEquals(0, GameData.upgrades[0][0]);
        press(FIRE, 1);
        // the new price is the old one times the new level plus one
        int[] prices = {150, 450, 1800, 9000, 54000};
        for (int level = 1; level <= 5; level++) {
            // Exactly the price, so each buy must leave 0 coins.
            GameData.coins = GameData.upgrades[0][1];
            press(FIRE, 1);
            assertEquals(0, GameData.coins);
            assertArrayEquals(new int[] {level, prices[level - 1]}, GameData.upgrades[0]);
        }
        GameData.coins = 100000;
        // At level 5 a further buy spends nothing and the level stays 5.
        press(FIRE, 1);
        assertEquals(100000, GameData.coins);
        assertEquals(5, GameData.upgrades[0][0]);
        back();
    }

    @Test
    public void test8SoftKeysAreHitWhereTheirButtonsAreDrawn() {
        Image strip = ResourceLoader.loadImage("/buttons.png");
        // The strip holds ten button frames side by side; w and h are one frame's size.
        int w = strip.getWidth() / 10, h = strip.getHeight();
        // The hit boxes include their edge pixels and nothing one pixel outside them.
        assertTrue(Renderer.isLeftButtonHit(0, H - 1) && Renderer.isLeftButtonHit(w - 1, H - h));
        assertFalse(Renderer.isLeftButtonHit(w, H - 1) || Renderer.isLeftButtonHit(0, H - h - 1));
        assertTrue(Renderer.isRightButtonHit(W - 1, H - 1) && Renderer.isRightButtonHit(W - w, H - h));
        assertFalse(Renderer.isRightButtonHit(W - w - 1, H - 1) || Renderer.isRightButtonHit(W - 1, H - h - 1));
    }

    @Test
    public void test9QuitYesSavesAndEnds() throws Exception {
        // The quit prompt is open; the left soft key answers yes.
        keys(SOFT_RIGHT);
        GameData.coins = 4321;
        keys(SOFT_LEFT);
        assertEquals(4321, GameHost.saved()[3]);
        // Quitting stops the music.
        assertFalse(GameMidlet.sound.isPlaying(0));
    }

    static String text(String key) {
        return GameMidlet.cache.getText(key);
    }

    static String join(Vector lines) {
        return String.join(" ", lines);
    }

    static void assertLines(Vector lines, String... expected) {
        assertArrayEquals(expected, lines.toArray());
    }

    static void keys(int... codes) {
        for (int code : codes) GameHost.key(code);
    }

    static void press(int code, int times) {
        for (int i = 0; i < times; i++) GameHost.key(code);
    }

    // The centre of menu button k as GameScreen lays them out: centred, half a button above the bottom.
    static int buttonX(int k) {
        // With W = 176 and a button width of 40, the row starts at (176 - 120) >> 1 = 28, so
        // button 1's centre is 48, button 2's 88 (W / 2) and button 3's 128.
        return ((W - 3 * Renderer.menuButtonWidth) >> 1) + (2 * k - 1) * Renderer.menuButtonWidth / 2;
    }

    static int buttonY() {
        // Half a button above the bottom edge: the centre of the button row.
        return H - Renderer.menuButtonHeight;
    }

    static int colour(String image, int x, int y) {
        return pixel(ResourceLoader.loadImage(image), x, y);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as plain RGB.
        return rgb[0] & 0xFFFFFF;
    }

    // the open screen, drawn into an image
    static Image shot() {
        Image shot = Image.createImage(W, H);
        // Draws the current scene into the image rather than onto the display.
        GameScreen2.scene.render(shot.getGraphics());
        return shot;
    }

    static void shows(String what, int x, int y, int colour) {
        // Polls, because the game loop may not have drawn the new state yet.
        GameHost.waitFor(what, () -> pixel(shot(), x, y) == colour);
    }

    static void back() {
        keys(SOFT_LEFT);
        menuShown();
    }

    // Only the menu draws the background image.
    static void menuShown() {
        shows("the menu", 3, 3, colour("/bg.png", 0, 0));
    }

    // The arrows are centred: looks for their colours down the middle of the screen.
    static void arrows(String at, boolean up, boolean down) {
        // The arrows' colours are sampled from fixed points of arrows.png.
        int upColour = colour("/arrows.png", 1, 1), downColour = colour("/arrows.png", 17, 1);
        GameHost.waitFor("the arrows at " + at, () -> {
            int[] column = new int[H];
            // One pixel column down the middle of the screen.
            shot().getRGB(column, 0, 1, W / 2, 0, 1, H);
            boolean seenUp = false, seenDown = false;
            for (int c : column) {
                seenUp |= (c & 0xFFFFFF) == upColour;
                seenDown |= (c & 0xFFFFFF) == downColour;
            }
            return seenUp == up && seenDown == down;
        });
    }
}
