/*
 * Tracks the pressed key as static state shared by all scenes. press and release record the key
 * code and its game action and set the boolean direction, fire and soft-key flags. They also keep
 * a bitmask of held directions in keyFlags. GameScreen2 calls press before the scene's key handler
 * and release after it. The soft keys default to 'q' and 'p', with 'a' also counting as soft left,
 * while 'd', 's', 'f', 'e' and 'x' map to fire and the four directions.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyState {

    private Canvas canvas;

    /**
     * 9999 means no game action.
     */
    static int gameAction = 9999;
    static int keyFlags = 0;
    /**
     * True from a press until the matching release. Every flag below is ANDed with it, so a
     * release clears them.
     */
    static boolean active = false;
    static int lastKeyCode = 0;

    static boolean softLeftDown; // left key
    static boolean softRightDown; // right key

    static boolean fireDown; // general action key
    static boolean leftDown; // used for moving selectors to the left
    static boolean rightDown; // used for moving selectors to the right
    static boolean upDown; // used for moving cursor up
    static boolean downDown; // used for moving cursor down

    static int softLeftCode;
    static int softRightCode;

    KeyState(Canvas canvas) {
        super();
        this.canvas = canvas;

        // The statics are reset here because they outlive any one instance.
        gameAction = 9999;
        keyFlags = 0;
        active = false;
        lastKeyCode = 0;

        softLeftCode = 'q';
        softRightCode = 'p';

    }

    private static void updateKeyFlags(int keyCode) {
        // The soft flags are recomputed on every call, so any other key clears them.
        softLeftDown = active && (softLeftCode == keyCode || keyCode == 'a' || keyCode == 'A');

        softRightDown = active && softRightCode == keyCode;

        // Codes below 10 and '5' use the game action. Other codes change the flags only for d, s,
        // f, e and x; other keys leave them as they were.
        if (keyCode < 10 || keyCode == '5') {
            fireDown = active && (keyCode == '5' || gameAction == Canvas.FIRE);
            leftDown = active && gameAction == Canvas.LEFT;
            rightDown = active && gameAction == Canvas.RIGHT;
            upDown = active && gameAction == Canvas.UP;
            downDown = active && gameAction == Canvas.DOWN;
        } else {
            if (keyCode == 'd' || keyCode == 's' || keyCode == 'f' || keyCode == 'e' || keyCode == 'x') {
                fireDown = active && keyCode == 'd';
                leftDown = active && keyCode == 's';
                rightDown = active && keyCode == 'f';
                upDown = active && keyCode == 'e';
                downDown = active && keyCode == 'x';
            }
        }
    }

    public final void press(int keyCode) {
        active = true;
        lastKeyCode = keyCode;
        gameAction = 9999;

        // Soft keys skip getGameAction, so their codes never take a game action.
        if (lastKeyCode != softLeftCode && lastKeyCode != softRightCode)
            gameAction = canvas.getGameAction(lastKeyCode);

        updateKeyFlags(keyCode);

        // Bits: 2 up, 4 left, 32 right, 64 down (from the game actions UP, LEFT, RIGHT and DOWN).
        // Diagonals set two bits and clear the opposite pair. For example, '9' sets 32 and 64 and
        // clears 2 and 4 (mask F9).
        if (keyCode == '9') {
            keyFlags |= 32;
            keyFlags |= 64;
            keyFlags &= 0xFFFFFFF9;
        } else if (keyCode == '3') {
            keyFlags |= 32;
            keyFlags |= 2;
            keyFlags &= 0xFFFFFFBB;
        } else if (keyCode == '7') {
            keyFlags |= 4;
            keyFlags |= 64;

            keyFlags &= 0xFFFFFFDD;
        } else if (keyCode == '1') {
            keyFlags |= 4;
            keyFlags |= 2;
            keyFlags &= 0xFFFFFF9F;
        } else if (keyCode == '8' || gameAction == Canvas.DOWN) {
            keyFlags |= 64;
        } else if (keyCode == '2' || gameAction == Canvas.UP) {
            keyFlags |= 2;
        } else if (keyCode == '4' || gameAction == Canvas.LEFT) {
            keyFlags |= 4;
            keyFlags &= 0xFFFFFFDF;
        } else if (keyCode == '6' || gameAction == Canvas.RIGHT) {
            keyFlags |= 32;
            keyFlags &= 0xFFFFFFFB;
        } else if (keyCode == '5' || gameAction == Canvas.FIRE) {
            keyFlags |= 256;
        } else if (keyCode == softLeftCode) {
            keyFlags |= 512;
        } else if (keyCode == softRightCode) {
            keyFlags |= 1024;
        }

    }

    public final void release(int keyCode) {

        // The game action is recomputed from the released code because the branches below test it.
        gameAction = 9999;
        if (softLeftCode != keyCode && softRightCode != keyCode)
            gameAction = canvas.getGameAction(keyCode);

        if (keyCode == '9') {
            // Each branch clears exactly the bits the matching press set, e.g. '9' clears 32 and
            // 64 (mask 9F).
            keyFlags &= 0xFFFFFF9F;
        } else if (keyCode == '3') {
            keyFlags &= 0xFFFFFFDD;
        } else if (keyCode == '7') {
            keyFlags &= 0xFFFFFFBB;
        } else if (keyCode == '1') {
            keyFlags &= 0xFFFFFFF9;
        } else if (keyCode == '8' || gameAction == Canvas.DOWN) {
            keyFlags &= 0xFFFFFFBF;
        } else if (keyCode == '2' || gameAction == Canvas.UP) {
            keyFlags &= 0xFFFFFFFD;

        } else if (keyCode == '4' || gameAction == Canvas.LEFT) {
            keyFlags &= 0xFFFFFFFB;
        } else if (keyCode == '6' || gameAction == Canvas.RIGHT) {
            keyFlags &= 0xFFFFFFDF;
        } else if (keyCode == '5' || gameAction == Canvas.FIRE) {
            keyFlags &= 0xFFFFFEFF;
        } else if (keyCode == softLeftCode) {
            keyFlags &= 0xFFFFFDFF;
        } else if (keyCode == softRightCode) {
            keyFlags &= 0xFFFFFBFF;
        }

        // active is cleared before the flags are recomputed, so the released key's flags become
        // false.
        active = false;

        updateKeyFlags(keyCode);
    }
}
