import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws what the start and menu screens share (background, panel, title, scrolling text, soft-key
 * bar and buttons) and holds their art. All text is measured and drawn with font 1, the font
 * GameScreen measures with.
 */
final class Renderer {

    // Set by LanguageScene.
    static Image introImage;
    static Sprite flagSprite;
    static int flagWidth;
    static int flagHeight;

    // Layout, set by setScreenWidth and init.
    static int sideMargin;
    static int bottomBarHeight;
    static int titleBarHeight;
    static int arrowHeight;

    // Art of every screen, loaded by loadImages.
    static Image cursorImage;
    static int cursorWidth;
    static int cursorHeight;
    static Image cornerImage;
    static int cornerWidth;
    static Image footerImage;
    static int footerWidth;
    static int footerHeight;
    static Image hudImage;
    static int hudOffsetX;
    static int hudOffsetY;

    // Soft-key buttons: frames 0 sound off, 1 sound on, 2 quit, 5 back, 8 yes, 9 no. The size stays
    // 0 until init, so a tap while loading hits no button.
    private static Sprite buttons;
    private static int buttonWidth;
    private static int buttonHeight;
    // frame 0 up, 1 down
    private static Sprite arrows;
    private static Sprite header;

    // Menu art, loaded by loadMenu.
    static Image background;
    static int backgroundX;
    private static Image logo;
    static Sprite menuButtons;
    static int menuButtonWidth;
    static int menuButtonHeight;
    static Sprite shopIcons;
    static int shopIconWidth;
    static int shopIconHeight;
    // frame 0 empty, 1 full
    static Sprite stars;
    static int starWidth;
    static int starHeight;
    static Image coinImage;
    static int coinWidth;
    static int coinHeight;
    static Image achievementIcon;
    static int achievementIconWidth;
    static int achievementIconHeight;
    // frame 0 unlocked, 1 locked
    static Sprite lockSprite;
    static int lockWidth;
    static int lockHeight;

    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;

    // the title's lines, as drawTitle draws them
    static Vector titleLines = new Vector();
    // The text column, centred: the scrolling text starts at its left edge, the balance ends at its
    // right edge.
    private static int textWidth;

    // the scrolling text's lines, as drawScrollText draws them
    static Vector textLines = new Vector();
    static int textScroll;
    static int textHeight;
    static int textViewHeight;
    // Where drawScrollText last put the view, for dragText.
    private static int textViewY;

    /**
     * This is empty until refreshCoins runs, so drawCoins draws only the coin before then.
     */
    private static String coinText = "";

    // Called before the art is loaded, on every frame until the canvas has a size.
    static void setScreenWidth(int w) {
        // e.g. 3 at width 240, 2 at 176: about the achievement rows' own margin
        sideMargin = w / 80;
        // Every call resets the column to the full width; setTextWidth narrows it afterwards.
        textWidth = w;
    }

    // The bars take their heights from the strips drawn in them.
    static void init() {
        // The strip has ten frames in one row, and the frame numbers above index into it.
        buttons = ResourceLoader.loadSprite("/buttons.png", 10, 1);
        buttonWidth = buttons.getWidth();
        buttonHeight = buttons.getHeight();
        bottomBarHeight = buttonHeight;
        header = ResourceLoader.loadSprite("/header.png", 1, 3);
        titleBarHeight = header.getHeight();
        arrows = ResourceLoader.loadSprite("/arrows.png", 2, 1);
        arrowHeight = arrows.getHeight();
        // The start screens draw the panel without setting one up: they get the whole screen.
        setupPanel(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
    }

    static void loadImages() {
        cursorImage = ResourceLoader.loadImage("/cursor.png");
        cursorWidth = cursorImage.getWidth();
        cursorHeight = cursorImage.getHeight();
        cornerImage = ResourceLoader.loadImage("/corner.png");
        cornerWidth = cornerImage.getWidth();
        footerImage = ResourceLoader.loadImage("/footer.png");
        footerWidth = footerImage.getWidth();
        footerHeight = footerImage.getHeight();
        hudImage = ResourceLoader.loadImage("/hud.png");
        // LanguageScene draws it at (width - hudOffsetX, height - 2 * hudOffsetY): in the corner.
        hudOffsetX = hudImage.getWidth();
        hudOffsetY = hudImage.getHeight() >> 1;
    }

    static void loadMenu() {
        background = ResourceLoader.loadImage("/bg.png");
        // The image is centred. A wider image gets a negative x and is cut equally on both sides;
        // for example, 260 on 240 gives -10.
        backgroundX = (ScreenMetrics.screenWidth - background.getWidth()) >> 1;
        logo = ResourceLoader.loadImage("/logo.png");
        menuButtons = ResourceLoader.loadSprite("/menubuttons.png", 3, 1);
        menuButtonWidth = menuButtons.getWidth();
        menuButtonHeight = menuButtons.getHeight();
        shopIcons = ResourceLoader.loadSprite("/shopicons.png", 3, 1);
        shopIconWidth = shopIcons.getWidth();
        shopIconHeight = shopIcons.getHeight();
        stars = ResourceLoader.loadSprite("/stars.png", 2, 1);
        starWidth = stars.getWidth();
        starHeight = stars.getHeight();
        coinImage = ResourceLoader.loadImage("/coin.png");
        coinWidth = coinImage.getWidth();
        coinHeight = coinImage.getHeight();
        achievementIcon = ResourceLoader.loadImage("/achievement.png");
        achievementIconWidth = achievementIcon.getWidth();
        achievementIconHeight = achievementIcon.getHeight();
        lockSprite = ResourceLoader.loadSprite("/lock.png", 2, 1);
        lockWidth = lockSprite.getWidth();
        lockHeight = lockSprite.getHeight();
    }

    // A run draws coins, and its bonuses with the shop's icons; the next menu loads the rest again.
    static void unloadMenu() {
        background = null;
        logo = null;
        menuButtons = null;
        stars = null;
        achievementIcon = null;
        lockSprite = null;
    }

    // Works before any art is loaded: then it is only the colour.
    static void drawBackground(Graphics g) {
        g.setColor(0x1A2340);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        if (background != null) {
            g.drawImage(background, backgroundX, 0, 0);
        }
    }

    static void drawLogo(Graphics g) {
        // unloadMenu may run while the menu is still being painted.
        if (logo != null) {
            // Centred above the run's panel, e.g. panelY 126 and a logo 40 high give y 43.
            g.drawImage(logo, (ScreenMetrics.screenWidth - logo.getWidth()) >> 1, (GameData.panelY - logo.getHeight()) >> 1, 0);
        }
    }

    static void setupPanel(int w, int h) {
        panelWidth = w;
        panelHeight = h;
        // For example, a panel 180 wide on a screen 240 wide starts at 30.
        panelX = (ScreenMetrics.screenWidth - w) >> 1;
        panelY = (ScreenMetrics.screenHeight - h) >> 1;
    }

    static void drawPanel(Graphics g) {
        g.setColor(0x2E3B63);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
        g.setColor(0x8FA3D9);
        // drawRect covers width + 1 pixels, so the border is drawn one smaller to stay inside the
        // fill.
        g.drawRect(panelX, panelY, panelWidth - 1, panelHeight - 1);
    }

    static int getTitleY() {
        return panelY;
    }

    static void setTitle(String text, int width) {
        titleLines = wrapText(text, width, 1);
    }

    static int getTitleHeight() {
        // Lines are font 1 high, the same spacing drawTitle uses.
        return titleLines.size() * FontManager.getFontHeight(1);
    }

    static void drawTitle(Graphics g, int y) {
        for (int i = 0; i < titleLines.size(); i++) {
            String line = (String) titleLines.elementAt(i);
            FontManager.drawText(g, (ScreenMetrics.screenWidth - FontManager.textWidth(line, 1)) >> 1, y + i * FontManager.getFontHeight(1), line, 1);
        }
    }

    static void setTextWidth(int w) {
        textWidth = w;
    }

    static void setScrollText(String text, int width, int viewHeight) {
        int lineHeight = FontManager.getFontHeight(1);
        textLines = wrapText(text, width, 1);
        textHeight = textLines.size() * lineHeight;
        // Whole lines, so each step shows the next line whole; e.g. 165 gives 160 with lines 10
        // high.
        textViewHeight = viewHeight - viewHeight % lineHeight;
        // A new text starts at its top.
        textScroll = 0;
    }

    static void scrollTextUp() {
        textScroll = Math.max(0, textScroll - FontManager.getFontHeight(1));
    }

    static void scrollTextDown() {
        textScroll = Math.min(textScroll + FontManager.getFontHeight(1), Math.max(0, textHeight - textViewHeight));
    }

    // A release above the middle of the view scrolls up one line, one below it down.
    static void dragText(int y) {
        if (y < textViewY + (textViewHeight >> 1)) {
            scrollTextUp();
        } else {
            scrollTextDown();
        }
    }

    static void drawScrollText(Graphics g, int y) {
        int lineHeight = FontManager.getFontHeight(1);
        textViewY = y;
        // BitmapFont sets its own clip for each glyph, so the view is kept by drawing only the
        // lines wholly inside it.
        for (int i = textScroll / lineHeight, lineY = y; i < textLines.size() && lineY + lineHeight <= y + textViewHeight; i++, lineY += lineHeight) {
            FontManager.drawText(g, (ScreenMetrics.screenWidth - textWidth) >> 1, lineY, (String) textLines.elementAt(i), 1);
        }
    }

    /**
     * Lines no wider than width, broken at '\n' and at the last space that fits. A word wider than
     * the width is broken before the character that overflows, e.g. "ABCDEFGH" in the width of 5
     * letters gives "ABCDE" and "FGH".
     */
    static Vector wrapText(String text, int width, int fontId) {
        Vector lines = new Vector();
        int start = 0;
        // the last space of the line being built, -1 for none
        int space = -1;
        int i = 0;
        // <= makes the text after the last break a line of its own; empty text gives one empty
        // line.
        while (i <= text.length()) {
            if (i == text.length() || text.charAt(i) == '\n') {
                // Each '\n' closes a line, so two in a row give an empty line.
                lines.addElement(text.substring(start, i).trim());
                start = ++i;
                space = -1;
            } else if (text.charAt(i) == ' ') {
                // Spaces never overflow: a line may end in them, and trim drops them.
                space = i++;
            } else if (i > start && FontManager.textWidth(text.substring(start, i + 1), fontId) > width) {
                // i is measured again on the new line.
                int end = space > start ? space : i;
                lines.addElement(text.substring(start, end).trim());
                // After a space the next line starts past it; in mid-word it starts at the
                // character that overflowed.
                start = space > start ? space + 1 : i;
                space = -1;
            } else {
                i++;
            }
        }
        return lines;
    }

    // Between the two buttons, so it never hides the one the menu draws before it.
    static void drawSoftKeyBar(Graphics g) {
        g.setColor(0x10162A);
        g.fillRect(buttonWidth, ScreenMetrics.screenHeight - bottomBarHeight, ScreenMetrics.screenWidth - 2 * buttonWidth, bottomBarHeight);
    }

    static void drawLeftButton(Graphics g, int frame) {
        buttons.setFrame(frame);
        buttons.setPosition(0, ScreenMetrics.screenHeight - buttonHeight);
        buttons.paint(g);
    }

    static void drawRightButton(Graphics g, int frame) {
        buttons.setFrame(frame);
        buttons.setPosition(ScreenMetrics.screenWidth - buttonWidth, ScreenMetrics.screenHeight - buttonHeight);
        buttons.paint(g);
    }

    static boolean isLeftButtonHit(int x, int y) {
        // This is the same rectangle drawLeftButton paints over.
        return x >= 0 && x < buttonWidth && y >= ScreenMetrics.screenHeight - buttonHeight && y < ScreenMetrics.screenHeight;
    }

    static boolean isRightButtonHit(int x, int y) {
        return x >= ScreenMetrics.screenWidth - buttonWidth && x < ScreenMetrics.screenWidth && y >= ScreenMetrics.screenHeight - buttonHeight && y < ScreenMetrics.screenHeight;
    }

    static void drawHeader(Graphics g, int x, int y, int frame) {
        header.setFrame(frame);
        header.setPosition(x, y);
        header.paint(g);
    }

    static void drawUpArrow(Graphics g, int y) {
        arrows.setFrame(0);
        arrows.setPosition((ScreenMetrics.screenWidth - arrows.getWidth()) >> 1, y);
        arrows.paint(g);
    }

    static void drawDownArrow(Graphics g, int y) {
        arrows.setFrame(1);
        arrows.setPosition((ScreenMetrics.screenWidth - arrows.getWidth()) >> 1, y);
        arrows.paint(g);
    }

    static void refreshCoins() {
        coinText = Integer.toString(GameData.coins);
    }

    // The coin, a quarter coin gap, then the balance ending at the text column's right edge, all
    // centred in the soft-key bar.
    static void drawCoins(Graphics g) {
        int barY = ScreenMetrics.screenHeight - bottomBarHeight;
        // x is where the balance starts so that it ends at the column's right edge.
        int x = ((ScreenMetrics.screenWidth + textWidth) >> 1) - FontManager.textWidth(coinText, 1);
        FontManager.drawText(g, x, barY + ((bottomBarHeight - FontManager.getFontHeight(1)) >> 1), coinText, 1);
        // For example, a coin 16 wide sits 20 px to the left of the balance.
        g.drawImage(coinImage, x - coinWidth - (coinWidth >> 2), barY + ((bottomBarHeight - coinHeight) >> 1), 0);
    }
}
