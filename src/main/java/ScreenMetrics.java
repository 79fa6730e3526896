/**
 * Holds screen size and layout numbers as static fields that other classes read and assign
 * directly, so the whole program shares one copy. screenWidth and screenHeight start at 0. The
 * static initializer tries to parse them from a string of the form width, 'x', height, and ignores
 * any exception. Both stay 0 when the string has no 'x' or a part is not a number. LanguageScene
 * later overwrites both with the canvas size, and loadingMessage is the text it shows while
 * loading.
 */
public final class ScreenMetrics {
        public static int screenWidth = 0;

        public static int screenHeight = 0;

        public static String loadingMessage;
        public static int iBtnDistX = 20;
        public static int iPlrDistY;
        public static int layoutC = 10;
        public static int layoutF = 13;

        public static int iFontOffY;
        public static int iPauseOff;
        public static int layoutN = 39;
        public static int iActivityFlagY = 44;
        public static int iBtnX = 50;
        public static int layoutExtra;

        public static int signX = 204;

        // Road and sign layout, set by GameData.applyLayoutForWidth for the screen width.
        public static int originX;
        public static int originY;
        public static int offsetX;
        public static int offsetY;
        public static int borderWidth;
        public static int stripeWidth;
        public static int leftAngleOffset;
        public static int rightAngleOffset;
        public static int edgeMarginX;
        public static int edgeMarginY;

        // Set by MainCanvas so that GameData.buildRoad's row 149 reaches the screen's bottom.
        public static int stepIncrement;

        public static int layoutL;
        public static int layoutM;

        public static int signY = 32;
        public static int signHeight = 10;
        public static int signWidth = 190;

        static {
                String fullCanvasSize = "%display%";
                System.out.println("fullCanvasSize: " + fullCanvasSize);

                try {
                        screenWidth = Integer.valueOf(fullCanvasSize.substring(0, fullCanvasSize.indexOf("x")));
                        screenHeight = Integer.valueOf(fullCanvasSize.substring(fullCanvasSize.indexOf("x") + 1));

                } catch (Exception e) {

                }

        }

}
