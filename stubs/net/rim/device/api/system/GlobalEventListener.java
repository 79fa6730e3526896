// Stand-in for the BlackBerry device API: only what GameScreen2 uses.
package net.rim.device.api.system;

/**
 * Receives the device's global events, e.g. an app being hidden or brought back.
 */
public interface GlobalEventListener {
    void eventOccurred(long guid, int data0, int data1, Object object0, Object object1);
}
