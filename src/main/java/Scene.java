/*
 * Callbacks every scene supplies: timed update, drawing, key and pointer input, and teardown.
 */
import javax.microedition.lcdui.Graphics;

public interface Scene {
    void update(final long delta);

    void render(final Graphics g);

    void onKeyPress();

    void onKeyRelease();

    void onPress(final int x, final int y);

    void onRelease(final int x, final int y);

    void onDrag(final int x, final int y);

    void dispose();
}
