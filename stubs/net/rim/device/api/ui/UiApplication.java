// Stand-in for the BlackBerry device API: only what GameScreen2 uses.
package net.rim.device.api.ui;

import java.util.Vector;

import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;

/**
 * The running device application, which keeps the listeners registered with it.
 */
public class UiApplication {
    private static final UiApplication application = new UiApplication();

    private final Vector globalEventListeners = new Vector();
    private final Vector keyListeners = new Vector();

    /**
     * A fixed instance whose listeners are only stored, never called.
     */
    public static UiApplication getUiApplication() {
        return application;
    }

    public void addGlobalEventListener(GlobalEventListener listener) {
        globalEventListeners.addElement(listener);
    }

    public void addKeyListener(KeyListener listener) {
        keyListeners.addElement(listener);
    }
}
