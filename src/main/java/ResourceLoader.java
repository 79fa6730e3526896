import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads images and sprite strips from the jar, and gives sine and cosine scaled by 256.
 */
final class ResourceLoader {

    /**
     * Returns null when the image is missing, so callers can test for it.
     */
    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("ERROR loading " + path + ": " + e.toString());
            return null;
        }
    }

    /**
     * Frames are the image split into columns x rows, e.g. a 288 x 32 strip with 6 columns gives
     * frames of 48 x 32.
     */
    static Sprite loadSprite(String path, int columns, int rows) {
        Image image = loadImage(path);
        return new Sprite(image, image.getWidth() / columns, image.getHeight() / rows);
    }

    // e.g. sin(90) is 256 and sin(30) is 128
    static int sin(long degrees) {
        // The cast drops the fraction toward zero; for example, sin(45) gives 181 from 181.02.
        return (int) (Math.sin(Math.toRadians(degrees)) * 256);
    }

    static int cos(int degrees) {
        // This uses the same scale and truncation as sin; for example, cos(60) is 128.
        return (int) (Math.cos(Math.toRadians(degrees)) * 256);
    }
}
