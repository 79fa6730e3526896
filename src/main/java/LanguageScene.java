/*
 * First screen of the game. It measures the screen, loads shared resources behind a progress
 * message and shows an intro image. The player then picks one of six languages on a two-by-three
 * flag grid, answers a music prompt and is handed over to a GameScreen. iState steps through 0
 * (measure), 1 (load), 3 (intro wait), 2 (flag grid) and 4 (music prompt); 5 waits like 3 but
 * draws only the intro image. Key releases and touch releases drive the choices, reading the flags
 * KeyState set on press; update advances loading and timers, and render draws each state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LanguageScene implements Scene {

    private Canvas canvas;
    private int iState;
    /**
     * Milliseconds left before the intro ends; each update subtracts its delta.
     */
    private long iTime;
    /**
     * Top-left of the flag grid, set by initFlagGrid.
     */
    private int iLangX;
    private int iLangY;
    /**
     * Gap between flags, a quarter of a flag's width, used both across and down.
     */
    private int iLangDistX;
    /**
     * Selected column 0..1 and row 0..2; iLangSelector is column + 2 * row.
     */
    private int iLangSelectorX;
    private int iLangSelectorY;
    private int iLangWidth; // width of the whole flag grid
    private int iLangHeight; // height of the whole flag grid
    /**
     * Static, so the chosen code remains after this scene is replaced.
     */
    private static String LANG = "en";
    private int iTextPos;
    private int iLangSelector;

    LanguageScene(Canvas c) {
        canvas = c;
        iState = 0;
    }

    public final void onKeyPress() {
    }

    public final void dispose() {
    }

    public final void update(long delta) {
        // States 0, 2 and 4 do nothing here but fall through to the repaint at the end.
        switch (iState) {
        case 1:
            ScreenMetrics.loadingMessage = "load 1";
            // All loading happens in this single update; loadingMessage is set before each step,
            // and render shows it in state 1.
            Renderer.init();

            ScreenMetrics.loadingMessage = "load 2";
            Renderer.loadImages();

            ScreenMetrics.loadingMessage = "load 3";
            GameData.applyLayoutForWidth();

            ScreenMetrics.loadingMessage = "load 4";
            SoundPlayer.load();

            ScreenMetrics.loadingMessage = "load 5";

            Renderer.introImage = ResourceLoader.loadImage("/inl.png");

            // 1.5 s of intro before the flag grid; a key or touch release zeroes it.
            iTime = 1500;
            iState = 3;
            canvas.repaint();
            ScreenMetrics.loadingMessage = "load 6";
            break;
        case 3:

            // While time remains, the early return skips the repaint at the end.
            if (iTime > 0) {
                iTime -= delta;
                return;
            }

            initFlagGrid();
            break;
        case 5:

            if (iTime > 0) {
                iTime -= delta;
                return;
            }
            initFlagGrid();
            break;
        }

        canvas.repaint();
    }

    public final void render(Graphics g) {
        switch (iState) {
        case 0:
            // State 0 moves to 1 from render rather than update, so loading starts only after a
            // paint has measured a non-zero canvas.
            GameScreen2.width = canvas.getWidth();
            GameScreen2.height = canvas.getHeight();

            // Copied into ScreenMetrics so other classes read the same size.
            ScreenMetrics.screenWidth = GameScreen2.width;
            ScreenMetrics.screenHeight = GameScreen2.height;

            Renderer.setScreenWidth(ScreenMetrics.screenWidth);

            Renderer.drawBackground(g);

            g.setColor(0x000000);
            g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

            if (GameScreen2.width != 0 && GameScreen2.height != 0) {
                iState = 1;
            }
            return;
        case 1:
            // loading progress
            g.setColor(0xFF0000);
            g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            // With no message set, the state-1 frame is just the red fill.
            if (ScreenMetrics.loadingMessage != null) {
                g.setColor(0xFFFFFF);
                g.drawString(ScreenMetrics.loadingMessage, 10, 10, 0);
                return;
            }
            break;
        case 5:

            Renderer.drawBackground(g);

            if (Renderer.introImage != null) {
                g.drawImage(Renderer.introImage, ScreenMetrics.screenWidth >> 1, ScreenMetrics.screenHeight >> 1,
                        Graphics.VCENTER | Graphics.HCENTER);
            }

            break;
        case 3:

            Renderer.drawBackground(g);
            // The HUD image is anchored at its top-left, hudOffsetX in from the right edge and
            // twice hudOffsetY up from the bottom.
            g.drawImage(Renderer.hudImage, ScreenMetrics.screenWidth - Renderer.hudOffsetX,
                    ScreenMetrics.screenHeight - (Renderer.hudOffsetY << 1), 0);
            if (Renderer.introImage != null) {
                g.drawImage(Renderer.introImage, ScreenMetrics.screenWidth >> 1, ScreenMetrics.screenHeight >> 1,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
            break;

        case 4:

            Renderer.drawBackground(g);
            Renderer.drawPanel(g);
            Renderer.drawSoftKeyBar(g);
            Renderer.drawLeftButton(g, 8);

            Renderer.drawRightButton(g, 9);
            Renderer.drawTitle(g, iTextPos);

            break;

        case 2:

            Renderer.drawBackground(g);

            Renderer.drawPanel(g);
            g.drawImage(Renderer.hudImage, ScreenMetrics.screenWidth - Renderer.hudOffsetX,
                    ScreenMetrics.screenHeight - (Renderer.hudOffsetY << 1), 0);

            // Flags are laid out row by row, two per row. For 40x30 flags with gap 10, flag 3 is
            // at column 1, row 1, which is (iLangX + 50, iLangY + 40).
            for (int i = 0; i < 6; i++) {
                // goes through each flag in the list
                int k = iLangX + (i % 2) * (Renderer.flagWidth + iLangDistX); // x position of each individual flag
                int m = iLangY + (i / 2) * (Renderer.flagHeight + iLangDistX); // y position of each individual flag
                Renderer.flagSprite.setFrame(i); // frame i holds flag i
                Renderer.flagSprite.setPosition(k, m);
                Renderer.flagSprite.paint(g);
                if (iLangSelector == i) { // if it is a selected flag
                    // Anchor 0 puts the cursor's top-left corner at the flag's centre.
                    g.drawImage(Renderer.cursorImage, k + (Renderer.flagWidth >> 1), m + (Renderer.flagHeight >> 1),
                            0);
                }
            }
            break;
        }
    }

    public final void onKeyRelease() {
        switch (iState) {
        case 2:
            // Fire confirms the flag at the current column and row.
            if (KeyState.fireDown) {
                applyLanguage();
            }
            if (KeyState.leftDown) {
                // Moves clamp at the grid edges instead of wrapping, and the index is rebuilt
                // after each move.
                if (--iLangSelectorX < 0)
                    iLangSelectorX = 0;
                iLangSelector = iLangSelectorX + (iLangSelectorY << 1);
            }
            if (KeyState.rightDown) {
                if (++iLangSelectorX > 1)
                    iLangSelectorX = 1;
                iLangSelector = iLangSelectorX + (iLangSelectorY << 1);
            }
            if (KeyState.upDown) {
                if (--iLangSelectorY < 0)
                    iLangSelectorY = 0;
                iLangSelector = iLangSelectorX + (iLangSelectorY << 1);
            }
            if (KeyState.downDown) {
                if (++iLangSelectorY > 2)
                    iLangSelectorY = 2;
                iLangSelector = iLangSelectorX + (iLangSelectorY << 1);
            }

            break;
        case 4:
            if (KeyState.softLeftDown) {
                // Both soft keys start the game. Only soft left sets Bootstrap.musicOn, which
                // GameScreen2.resumeMusic needs before it plays any music.
                Bootstrap.musicOn = true;
                startGame();
            }
            if (KeyState.softRightDown) {
                Bootstrap.musicOn = false;
                startGame();
            }
            break;

        case 3:
            // Any key release in states 3 and 5 ends the intro wait, so the next update builds the
            // flag grid.
            iTime = 0;
            break;
        case 5:
            iTime = 0;
            break;
        }
    }

    public final void onPress(int x, int y) {
    }

    public final void onRelease(int x, int y) {

        // Soft-key areas are tested first, in every state. They set the same flags a key would and
        // go through onKeyRelease.
        if (Renderer.isLeftButtonHit(x, y)) {
            KeyState.softLeftDown = true;
            KeyState.softRightDown = false;
            onKeyRelease();
            return;
        }

        if (Renderer.isRightButtonHit(x, y)) {
            KeyState.softLeftDown = false;
            KeyState.softRightDown = true;
            onKeyRelease();
            return;
        }

        switch (iState) {
        case 2:
            // Strict comparisons, so a touch exactly on the grid's outer edge is ignored.
            if (x > iLangX && x < iLangX + iLangWidth && y > iLangY && y < iLangY + iLangHeight) {
                // column and row on the grid, clamped as the keys clamp them: the cell size rounds
                // down, so the grid's last pixel or two would give column 2 or row 3
                iLangSelectorX = Math.min(1, (x - iLangX) / (iLangWidth / 2));
                // With iLangHeight 110 each row is 36 pixels, so y - iLangY = 109 gives 3, which
                // is clamped to row 2.
                iLangSelectorY = Math.min(2, (y - iLangY) / (iLangHeight / 3));
                // A touch picks and confirms in one step, while keys need fire to confirm.
                applyLanguage();
                System.out.println("iLangSelectorX: " + iLangSelectorX);
                System.out.println("iLangSelectorY: " + iLangSelectorY);
            }
            break;
        case 3:
            iTime = 0;
            break;

        case 5:
            iTime = 0;
            break;

        }
    }

    public final void onDrag(int x, int y) {
    }

    private void initFlagGrid() {
        Renderer.flagSprite = ResourceLoader.loadSprite("/flags.png", 6, 1);
        // Sprite sizes are per frame, so these are one flag's width and height.
        Renderer.flagWidth = Renderer.flagSprite.getWidth();
        Renderer.flagHeight = Renderer.flagSprite.getHeight();
        iLangDistX = (Renderer.flagWidth >> 2);
        // Centres the grid. For a 240x320 screen and 40x30 flags, the gap is 10, the grid is 90 by
        // 110 and its corner is at (75, 105).
        iLangX = (ScreenMetrics.screenWidth - ((Renderer.flagWidth << 1) + iLangDistX)) >> 1;
        iLangY = (ScreenMetrics.screenHeight - ((Renderer.flagHeight * 3) + (iLangDistX << 1))) >> 1;
        iLangWidth = (Renderer.flagWidth << 1) + iLangDistX;
        iLangHeight = (Renderer.flagHeight * 3) + (iLangDistX << 1);
        iState = 2; // language flag grid and selection after intro
    }

    private void applyLanguage() {
        // Same index as iLangSelector, row * 2 + column.
        int j = (iLangSelectorY << 1) + iLangSelectorX;
        System.out.println("lang: " + j);

        switch (j) {
        case 0:
            LANG = "en";
            break;
        case 1:
            LANG = "it";
            break;
        case 2:
            LANG = "fr";
            break;
        case 3:
            LANG = "es";
            break;
        case 4:
            LANG = "pt";
            break;
        case 5:
            LANG = "de";
            break;
        }

        // The text resource path is built from the language code; index 2 gives /lang/fr/text.txt.
        TextBundle.textResourcePath = "/lang/" + LANG + "/text.txt";

        // The flag sprite is released and a collection requested so its memory can be reclaimed.
        Renderer.flagSprite = null;
        System.gc();
        // enable sound
        Renderer.setTitle(GameMidlet.cache.getText("ENABLE_MUSIC").toUpperCase(), 9 * ScreenMetrics.screenWidth / 10);

        // Centres the title vertically.
        iTextPos = (ScreenMetrics.screenHeight - Renderer.getTitleHeight()) >> 1;
        iState = 4;
        canvas.repaint();

    }

    private void startGame() {
        Renderer.flagSprite = null;
        System.gc();
        // The new screen becomes both the active scene and menuScene, which resumeMusic compares
        // against.
        GameScreen2.scene = GameScreen2.menuScene = new GameScreen(canvas);
    }
}
