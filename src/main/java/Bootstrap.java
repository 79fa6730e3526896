/**
 * Start-up work that GameMidlet runs once, and the music switch: set by the music prompt, toggled
 * by the menu's left soft key, read by GameScreen2.resumeMusic.
 */
final class Bootstrap {
    /**
     * Stays false until the music prompt or the menu's left soft key sets it.
     */
    static boolean musicOn = false;

    static void init() {
        // Loads the fonts that every later screen measures and draws text with.
        FontManager.loadFonts();
    }
}
