// Stand-in for the BlackBerry device API: only what GameScreen2 uses.
package net.rim.device.api.ui;

/**
 * Key codes of the device keypad. Here a key code is the key itself, e.g. 27 is escape.
 */
public final class Keypad {
    /**
     * Returns the code as given, unlike BlackBerry, which takes the key character out of a packed
     * key code.
     */
    public static int key(int keycode) {
        return keycode;
    }
}
