// Stand-in for the BlackBerry device API: only what GameScreen2 uses.
package net.rim.device.api.system;

/**
 * Receives the device's key events. Returning true consumes the event.
 */
public interface KeyListener {
    boolean keyChar(char key, int status, int time);

    boolean keyDown(int keycode, int time);

    boolean keyRepeat(int keycode, int time);

    boolean keyStatus(int keycode, int time);

    boolean keyUp(int keycode, int time);
}
