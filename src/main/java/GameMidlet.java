import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the app lifecycle; the static fields give other classes access to the running instance, the
 * text lookup and the sound player.
 */
public class GameMidlet extends MIDlet {

    public static GameMidlet instance = null;

    private static GameScreen2 gameScreen = null;
    public static TextBundle cache = null;


    /**
     * The three arrays are parallel: index i of midiFlags and midiLoops applies to midiFiles[i],
     * so they must stay the same length.
     */
    private static final String[] midiFiles = new String[]{
            "/menu.mid",
            "/game.mid",
    };

    private static final byte[] midiFlags = new byte[]{
            0,
            0,
    };

    private static final byte[] midiLoops = new byte[]{
            4,
            0,
    };


    public static int gameTrack = 1;

    public static SoundManager sound = null;

    public GameMidlet() {
        instance = this;

        // The text bundle is created before Bootstrap.init() so that anything that init reads has
        // a bundle to use.
        cache = new TextBundle();
        Bootstrap.init();

        sound = new SoundManager(1);
        sound.load(midiFiles, midiFlags, midiLoops);
    }

    public void startApp() {
        // The display is fetched before the screen's thread starts asking for it, so both get the
        // same one. The screen is built only once, so resuming after pauseApp shows the same
        // screen object again.
        Display display = Display.getDisplay(instance);
        if (gameScreen == null) {
            gameScreen = new GameScreen2();
        }

        display.setCurrent(gameScreen);
    }

    public void pauseApp() {
        // Any exception from dispose is swallowed so that pausing never fails, including when no
        // screen instance exists yet.
        try {
            gameScreen.hideNotify();
        } catch (Exception e) {
        }
    }

    public void destroyApp(boolean unconditional) {
        sound.release();
        sound.setEnabled(false);
    }

    static void exit() {
        // Sound is released before notifyDestroyed, because the platform does not call destroyApp
        // when the app ends itself this way.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

}
