/*
 * Full-screen canvas that drives the current Scene. A background thread calls scene.update about
 * once per frame, while paint, key and pointer callbacks are forwarded to the same static scene.
 * Platform global events and two keypad keys are translated into pause, music resume and the
 * KeyState soft-key codes. KeyState is updated before a scene sees a press and after it sees a
 * release, so scenes read the flags of the key being handled. The game starts on a LanguageScene;
 * menuScene and runScene let resumeMusic choose a track.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.ui.Keypad;
import net.rim.device.api.ui.UiApplication;

final class GameScreen2 extends GameCanvas implements Runnable, GlobalEventListener, KeyListener {

    private UiApplication uiApp;
    private static Thread gameThread;
    /**
     * Shared with the scenes, which replace it to switch screens.
     */
    static Scene scene;
    private static KeyState keys;
    private long frameCount;
    static GameScreen menuScene;
    static MainCanvas runScene;
    private static int framesPerSecond = 22;
    /**
     * 1000 / 22 in integer arithmetic gives a 45 ms frame budget.
     */
    private static int frameDelayMs = 1000 / framesPerSecond;
    private static long lastTime = 0;
    private static long deltaTime = 0L;
    private static long sleepDelta;
    private static long accumulator;
    static String lastMessage = "";

    private int delayFrames;
    static int width = 0;
    static int height = 0;

    public GameScreen2() {
        super(false);

        super.setFullScreenMode(true);

        // The thread starts before scene is assigned, which is why run checks scene for null.
        gameThread = new Thread(this);
        gameThread.start();
        keys = new KeyState(this);

        scene = new LanguageScene(this);

        // Restores saved GameData from the record store.
        SoundPlayer.load();

        uiApp = UiApplication.getUiApplication();
        uiApp.addGlobalEventListener(this);
        uiApp.addKeyListener(this);

    }

    public final void run() {
        // Replacing gameThread ends this loop; frames advance only while this canvas is the
        // displayed screen.
        while (gameThread == Thread.currentThread()) {
            if (Display.getDisplay(GameMidlet.instance).getCurrent() == this) {

                deltaTime = System.currentTimeMillis() - lastTime;
                lastTime = System.currentTimeMillis();
                // The time left in this frame's budget is added to accumulator, which is clamped
                // at zero and then slept. On the first pass lastTime is 0, so deltaTime is the
                // whole clock value, the sum goes negative and is clamped, giving no sleep.
                sleepDelta = frameDelayMs - (deltaTime);
                accumulator += sleepDelta;

                if (accumulator < 0)
                    accumulator = 0;

                try {
                    Thread.sleep(accumulator);
                } catch (Throwable ex) {
                }

                try {
                    // A further 10 ms is slept on every frame, even when accumulator is zero.
                    Thread.sleep(10L);
                } catch (Throwable ex) {
                }

                if (delayFrames > 0) {
                    delayFrames--;
                    if (!(GameMidlet.sound.isPlaying(0))) {
                        resumeMusic();
                    } else {
                        delayFrames = 0;
                    }
                }

                if (scene != null)
                    scene.update((int) deltaTime);

                frameCount++;

                Thread.yield();
            }
        }
    }

    public final void paint(Graphics g) {

        if (scene != null)
            scene.render(g);
    }

    protected final void keyPressed(int keyCode) {
        // KeyState is updated first so the scene reads the new key's flags.
        keys.press(keyCode);
        if (scene != null)
            scene.onKeyPress();
    }

    protected final void keyReleased(int keyCode) {
        // The scene handles the release before KeyState clears the flags, so onKeyRelease still
        // sees which key was down.
        if (scene != null)
            scene.onKeyRelease();
        keys.release(keyCode);
    }

    protected final void pointerDragged(int x, int y) {
        if (scene != null) {
            scene.onDrag(x, y);
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (scene != null) {
            scene.onPress(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (scene != null) {
            scene.onRelease(x, y);
        }
    }

    public final void eventOccurred(long guid, int data0, int data1, Object object0, Object object1) {
        if (guid == 5961289116197897667L) {
            // For this event, data0 1 pauses as hideNotify does and data0 2 resumes music.
            if (data0 == 1) {
                hideNotify();
            } else if (data0 == 2) {
                resumeMusic();
            }
        }
    }

    public final boolean keyChar(char key, int status, int time) {
        return false;
    }

    public final boolean keyDown(int keycode, int time) {
        // clearKeys resets the last key and game action to 9999, the value KeyState also uses for
        // no game action.
        clearKeys();
        // The two keypad keys are routed through keyPressed as the soft-left and soft-right codes,
        // and true is returned for them; any other key returns false.
        if (Keypad.key(keycode) == 4098) {
            keyPressed(KeyState.softLeftCode);
            return true;
        } else if (Keypad.key(keycode) == 27) {
            keyPressed(KeyState.softRightCode);
            return true;
        }
        return false;
    }

    public final boolean keyRepeat(int keycode, int time) {
        return false;
    }

    public final boolean keyStatus(int keycode, int time) {
        return false;
    }

    public final boolean keyUp(int keycode, int time) {
        if (Keypad.key(keycode) == 4098) {
            keyReleased(KeyState.softLeftCode);
            return true;
        } else if (Keypad.key(keycode) == 27) {
            keyReleased(KeyState.softRightCode);
            return true;
        }
        // Only keys other than the two soft keys clear the last key and game action here.
        clearKeys();
        return false;
    }

    private static void clearKeys() {
        KeyState.lastKeyCode = 9999;
        KeyState.gameAction = 9999;
    }

    /**
     * Music resumes only when Bootstrap.musicOn is set: gameTrack for runScene, track 0 for
     * menuScene.
     */
    private static void resumeMusic() {
        if (Bootstrap.musicOn) {
            if (scene == runScene) {
                GameMidlet.sound.play(GameMidlet.gameTrack, -1);
            }
            if (scene == menuScene) {
                GameMidlet.sound.play(0, -1);
            }
        }
    }

    protected final void showNotify() {

        resumeMusic();
    }

    protected final void hideNotify() {
        try {
            GameMidlet.sound.stopAll();
            // Sounds are stopped before the scene is disposed. Any exception, including one from a
            // null scene, is ignored.
            scene.dispose();

        } catch (Exception e) {
        }
    }

    protected final void sizeChanged(int aw, int ah) {

        if (ScreenMetrics.screenWidth == 0)
            return;

    }

}
