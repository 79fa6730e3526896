/**
 * Shared static game state: power-up timers, coins and debt, per-screen layout values, a 150-row
 * road table, shop upgrades and 20 achievements. applyLayoutForWidth writes ScreenMetrics fields
 * and perspectiveOffset for the current screen width, and buildRoad reads them to fill the road
 * arrays, so the layout must be applied before the road is built. initAchievements fills titles
 * and descriptions through GameMidlet.cache, so that cache must exist first, and getTitle and
 * getDescription return null until it has run. Coins and debt change only through addCoins and
 * spend here, and canAfford reads both.
 */
public final class GameData {

    static int shieldTime = 5000;
    static int magnetTime = 5000;
    static int doubleCoinsTime = 5000;

    /**
     * Set only by applyLayoutForWidth and added to 90 for the leftEdgeX angle in buildRoad; it
     * stays 0 if the width matched no branch.
     */
    private static int perspectiveOffset;
    /**
     * Reference height for the width minus the real screen height; it shifts originX and offsetX.
     * For width 480 and height 760 the gap is 40, so originX becomes -115.
     */
    private static int horizonGap;

    public static int panelX;
    public static int panelY;

    public static int panelWidth;
    public static int panelHeight;

    public static int coins = 0;
    /**
     * Holds the shortfall that spend pushes below zero, so it is zero or negative unless set
     * elsewhere.
     */
    public static int debt = 0;
    public static int bonusCount = 0;

    /**
     * Working state for buildRoad only, reset at the start of each call.
     */
    private static int currentY;
    private static int accumulator;
    private static int step;

    /**
     * Every road array has 150 entries, one per row, and all are rewritten by buildRoad.
     */
    public static int[] roadCentreX = new int[150];
    public static int[] leftEdgeX = new int[150];
    public static int[] leftEdgeWidth = new int[150];

    public static int[] rightEdgeX = new int[150];
    public static int[] rightEdgeWidth = new int[150];

    public static int[] rowY = new int[150];
    public static int[] segmentLeftX = new int[150];
    public static int[] segmentRightX = new int[150];

    public static void buildRoad() {

        currentY = ScreenMetrics.originY;
        // accumulator keeps 7 fractional bits. With originY 130 it starts at 130 << 7 = 16640, so
        // rowY[0] is 130.
        accumulator = currentY << 7;
        step = 0;

        // Rows are spaced by a step that grows by stepIncrement each row, so the gaps widen down
        // the screen. If stepIncrement were 128 and originY 130, rowY would run 130, 130, 131,
        // 133, 136.
        for (int i = 0; i < 150; i++) {

            // Read before advancing, so row 0 sits exactly at originY.
            rowY[i] = accumulator >> 7;

            // Each product is shifted right by 8 before the offset is added. The multiplier grows
            // with currentY, so rows further down spread wider.
            roadCentreX[i] = (ScreenMetrics.originX + ((currentY * ResourceLoader.sin(90L)) >> 8));

            // The left, right and segment positions are offsets from the screen centre. Each width
            // field stores the distance from its x to the right screen edge, so each pair sums to
            // screenWidth.
            leftEdgeX[i] = (ScreenMetrics.screenWidth >> 1) + ((currentY * ResourceLoader.cos(90 + perspectiveOffset)) >> 8);
            leftEdgeWidth[i] = ScreenMetrics.screenWidth - leftEdgeX[i];

            rightEdgeX[i] = (ScreenMetrics.screenWidth >> 1) + ((currentY * ResourceLoader.cos(90 + ScreenMetrics.leftAngleOffset)) >> 8);
            rightEdgeWidth[i] = ScreenMetrics.screenWidth - rightEdgeX[i];

            // rightAngleOffset is set only in the width-320 layout; other widths keep whatever
            // value it already had. segmentRightX mirrors segmentLeftX about the centre, e.g.
            // width 240 and segmentLeftX 100 give 140.
            segmentLeftX[i] = (ScreenMetrics.screenWidth >> 1) + ((currentY * ResourceLoader.cos(90 - ScreenMetrics.rightAngleOffset)) >> 8);
            segmentRightX[i] = ScreenMetrics.screenWidth - segmentLeftX[i];

            // The accumulator advances by the old step before the step grows, and currentY is
            // updated last so the next row spreads by its own depth.
            accumulator += step;
            step += ScreenMetrics.stepIncrement;
            currentY = accumulator >> 7;
        }
    }

    public static int difficulty = 1;
    public static int gearState;
    public static int laneCount;
    public static int tier;

    /**
     * One row per shop upgrade: its level (0 to 5) and its price.
     */
    static final int[][] upgrades = new int[][]{
            {0, 75},
            {0, 100},
            {0, 150}
    };

    // 0 = locked, 1 = unlocked
    public static int[] unlocked = new int[]{
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
    };


    /**
     * Index 0 of each row is the title and index 1 the description; entries stay null until
     * initAchievements runs.
     */
    private static String[][] achievementTexts = new String[20][2];
    /**
     * Reused by every formatText call and cleared at its start.
     */
    private static StringBuffer textBuilder = new StringBuffer();

    /**
     * Any nonzero flag counts as unlocked; ID must be 0 to 19.
     */
    public static boolean isUnlocked(final int ID) {
        if (unlocked[ID] == 0) {
            return false;
        }
        return true;
    }

    public static void initAchievements() {

        // Every placeholder below is overwritten: titles with whatever getText returns,
        // descriptions with formatText.
        for (int i = 0; i < 20; i++) {
            achievementTexts[i][0] = "ACHIEVEMENT " + (i + 1);
            achievementTexts[i][1] = "DECRIPTION HOLDER: " + (i + 1);
        }

        achievementTexts[0x00][0] = GameMidlet.cache.getText("A_1_N");
        achievementTexts[0x01][0] = GameMidlet.cache.getText("A_2_N");
        achievementTexts[0x02][0] = GameMidlet.cache.getText("A_3_N");
        achievementTexts[0x03][0] = GameMidlet.cache.getText("A_4_N");
        achievementTexts[0x04][0] = GameMidlet.cache.getText("A_5_N");
        achievementTexts[0x05][0] = GameMidlet.cache.getText("A_6_N");
        achievementTexts[0x06][0] = GameMidlet.cache.getText("A_7_N");
        achievementTexts[0x07][0] = GameMidlet.cache.getText("A_8_N");
        achievementTexts[0x08][0] = GameMidlet.cache.getText("A_9_N");
        achievementTexts[0x09][0] = GameMidlet.cache.getText("A_10_N");
        achievementTexts[0x0A][0] = GameMidlet.cache.getText("A_11_N");
        achievementTexts[0x0B][0] = GameMidlet.cache.getText("A_12_N");
        achievementTexts[0x0C][0] = GameMidlet.cache.getText("A_13_N");
        achievementTexts[0x0D][0] = GameMidlet.cache.getText("A_14_N");
        achievementTexts[0x0E][0] = GameMidlet.cache.getText("A_15_N");
        achievementTexts[0x0F][0] = GameMidlet.cache.getText("A_16_N");
        achievementTexts[0x10][0] = GameMidlet.cache.getText("A_17_N");
        achievementTexts[0x11][0] = GameMidlet.cache.getText("A_18_N");
        achievementTexts[0x12][0] = GameMidlet.cache.getText("A_19_N");
        achievementTexts[0x13][0] = GameMidlet.cache.getText("A_20_N");

        // Several achievements share one template with a different number in place of '*'. If
        // A_1_D read "Collect * coins", slot 2 would read "Collect 1000 coins". Each description
        // key must exist in the text resource, because formatText calls indexOf on the looked-up
        // text.
        achievementTexts[0x00][1] = formatText("A_1_D", 250);
        achievementTexts[0x01][1] = formatText("A_1_D", 500);
        achievementTexts[0x02][1] = formatText("A_1_D", 1000);
        achievementTexts[0x03][1] = formatText("A_1_D", 5000);
        achievementTexts[0x04][1] = formatText("A_1_D", 10000);
        achievementTexts[0x05][1] = formatText("A_2_D", 100);
        achievementTexts[0x06][1] = formatText("A_2_D", 250);
        achievementTexts[0x07][1] = formatText("A_2_D", 500);
        achievementTexts[0x08][1] = formatText("A_2_D", 1000);
        achievementTexts[0x09][1] = formatText("A_2_D", 5000);
        // These pass 0, which shows only if their template contains '*'.
        achievementTexts[0x0A][1] = formatText("A_3_D", 0);
        achievementTexts[0x0B][1] = formatText("A_4_D", 0);
        achievementTexts[0x0C][1] = formatText("A_5_D", 25000);
        achievementTexts[0x0D][1] = formatText("A_5_D", 50000);
        achievementTexts[0x0E][1] = formatText("A_5_D", 100000);
        achievementTexts[0x0F][1] = formatText("A_6_D", 10000);
        achievementTexts[0x10][1] = formatText("A_6_D", 25000);
        achievementTexts[0x11][1] = formatText("A_6_D", 50000);
        achievementTexts[0x12][1] = formatText("A_6_D", 100000);
        achievementTexts[0x13][1] = formatText("A_6_D", 500000);

    }

    // Replaces the first '*' in the localized text with the given value.
    private static String formatText(final String key, final int value) {
        String text;
        int pos;
        // Only the first '*' is replaced; later ones stay. For "Get * pts" pos is 4, giving "Get "
        // + 250 + " pts".
        textBuilder.setLength(0);
        if ((pos = (text = GameMidlet.cache.getText(key)).indexOf('*')) > -1) {
            textBuilder.append(text.substring(0, pos)).append(value).append(text.substring(pos + 1, text.length()));
        } else {
            textBuilder.append(text);
        }
        return textBuilder.toString();
    }

    public static void unlock(final int ID) {
        // Repeat unlocks change nothing.
        if (unlocked[ID] != 0) {
            return;
        }
        unlocked[ID] = 1;
    }

    public static String getTitle(final int ID) {
        return achievementTexts[ID][0];
    }

    public static String getDescription(final int ID) {
        return achievementTexts[ID][1];
    }

    static void addCoins(final int n) {
        coins += n;
    }

    /**
     * Debt is subtracted from buying power. With coins 50 and debt -20, anything up to 30 is
     * affordable.
     */
    static boolean canAfford(final int n) {
        return coins + debt >= n;
    }

    /**
     * Does not check canAfford itself. With coins 30, spending 50 leaves coins -20, so debt drops
     * by 20 and coins resets to 0.
     */
    static void spend(final int n) {
        coins -= n;
        if (coins < 0) {
            debt += coins;
            coins = 0;
        }
    }

    /**
     * Matches only the exact widths 480, 360, 320, 240, 176 and 128; any other width leaves every
     * field unchanged. The panel is centred horizontally: at width 480, (480 - 110) >> 1 gives 185
     * and panelY is 508 - 73 = 435.
     */
    static void applyLayoutForWidth() {
        if (ScreenMetrics.screenWidth == 480) {
            horizonGap = 800 - ScreenMetrics.screenHeight;
            ScreenMetrics.originX = -75 - horizonGap;
            ScreenMetrics.originY = 130;

            ScreenMetrics.offsetX = -horizonGap - 100;
            ScreenMetrics.offsetY = 0;

            ScreenMetrics.borderWidth = 7;
            ScreenMetrics.stripeWidth = 28;
            ScreenMetrics.leftAngleOffset = 20;

            ScreenMetrics.edgeMarginX = 6;
            ScreenMetrics.edgeMarginY = 11;

            ScreenMetrics.signWidth = 375;
            ScreenMetrics.signHeight = 23;
            ScreenMetrics.signX = 400;
            ScreenMetrics.signY = 75;

            perspectiveOffset = 9;

            // Taller screens skip this, keeping the earlier panel values, which start at 0.
            if (ScreenMetrics.screenHeight <= 850) {
                panelWidth = 110;
                panelHeight = 146;
                panelX = (ScreenMetrics.screenWidth - panelWidth) >> 1;
                panelY = 508 - (panelHeight / 2);
            }

        } else if (ScreenMetrics.screenWidth == 360) {

            horizonGap = 640 - ScreenMetrics.screenHeight;
            ScreenMetrics.originX = -75 - horizonGap;
            ScreenMetrics.originY = 130;

            ScreenMetrics.offsetX = -horizonGap - 100;
            ScreenMetrics.offsetY = 0;

            ScreenMetrics.borderWidth = 7;
            ScreenMetrics.stripeWidth = 28;
            ScreenMetrics.leftAngleOffset = 20;

            ScreenMetrics.edgeMarginX = 6;
            ScreenMetrics.edgeMarginY = 22;

            ScreenMetrics.signWidth = 280;
            ScreenMetrics.signHeight = 17;
            ScreenMetrics.signX = 310;
            ScreenMetrics.signY = 55;

            perspectiveOffset = 9;

            if (ScreenMetrics.screenHeight <= 640) {
                panelWidth = 75;
                panelHeight = 118;
                panelX = (ScreenMetrics.screenWidth - panelWidth) >> 1;
                panelY = 404 - (panelHeight / 2);
            }
        } else if (ScreenMetrics.screenWidth == 320) {
            // This is the only layout that sets rightAngleOffset and offsetY above 0, and it uses
            // a larger perspectiveOffset.
            horizonGap = 240 - ScreenMetrics.screenHeight;
            ScreenMetrics.originX = 75 - horizonGap;
            ScreenMetrics.originY = 30;

            ScreenMetrics.offsetX = -horizonGap;
            ScreenMetrics.borderWidth = 5;
            ScreenMetrics.offsetY = 5;

            ScreenMetrics.stripeWidth = 22;
            ScreenMetrics.leftAngleOffset = 40;
            ScreenMetrics.rightAngleOffset = 20;

            ScreenMetrics.edgeMarginX = 3;
            ScreenMetrics.edgeMarginY = 5;

            ScreenMetrics.signX = 291;
            ScreenMetrics.signY = 26;
            ScreenMetrics.signWidth = 283;
            ScreenMetrics.signHeight = 8;

            panelWidth = 69;
            panelHeight = 59;
            panelX = (ScreenMetrics.screenWidth - panelWidth) >> 1;
            panelY = 139 - (panelHeight / 2);

            perspectiveOffset = 26;

        } else if (ScreenMetrics.screenWidth == 240) {
            horizonGap = 320 - ScreenMetrics.screenHeight;
            ScreenMetrics.originX = 59 - horizonGap;
            ScreenMetrics.originY = 64;

            ScreenMetrics.offsetX = -horizonGap;
            ScreenMetrics.offsetY = 0;

            ScreenMetrics.borderWidth = 7;

            ScreenMetrics.stripeWidth = 24;
            ScreenMetrics.leftAngleOffset = 20;

            ScreenMetrics.edgeMarginX = 4;
            ScreenMetrics.edgeMarginY = 8;

            ScreenMetrics.signX = 204;
            ScreenMetrics.signY = 32;
            ScreenMetrics.signWidth = 190;
            ScreenMetrics.signHeight = 10;

            // Heights above 432 get no panel values here.
            if (ScreenMetrics.screenHeight <= 320) {
                panelWidth = 48;
                panelHeight = 48;
                panelX = (ScreenMetrics.screenWidth - panelWidth) >> 1;
                panelY = 188 - (panelHeight / 2);
            } else if (ScreenMetrics.screenHeight <= 432) {
                panelWidth = 50;
                panelHeight = 75;
                panelX = (ScreenMetrics.screenWidth - panelWidth) >> 1;
                panelY = 275 - (panelHeight / 2);
                // Replaces the -horizonGap offset: at height 400 offsetX becomes -32 instead of
                // 80.
                ScreenMetrics.offsetX = ScreenMetrics.screenHeight - 432;
            }

            perspectiveOffset = 9;

        } else if (ScreenMetrics.screenWidth == 176) {
            horizonGap = 220 - ScreenMetrics.screenHeight;
            ScreenMetrics.originX = 59 - horizonGap;
            ScreenMetrics.originY = 28;

            ScreenMetrics.offsetX = -horizonGap;
            ScreenMetrics.offsetY = 0;

            ScreenMetrics.borderWidth = 7;
            ScreenMetrics.stripeWidth = 24;
            ScreenMetrics.leftAngleOffset = 21;

            ScreenMetrics.edgeMarginX = 3;
            ScreenMetrics.edgeMarginY = 5;

            ScreenMetrics.signX = 148;
            ScreenMetrics.signY = 26;
            ScreenMetrics.signWidth = 140;
            ScreenMetrics.signHeight = 8;

            panelWidth = 28;
            panelHeight = 28;
            panelX = (ScreenMetrics.screenWidth - panelWidth) >> 1;
            panelY = 140 - (panelHeight / 2);

            perspectiveOffset = 9;

        } else if (ScreenMetrics.screenWidth == 128) {
            horizonGap = 160 - ScreenMetrics.screenHeight;
            ScreenMetrics.originX = 30 - horizonGap;
            ScreenMetrics.originY = 35;

            ScreenMetrics.offsetX = -horizonGap;
            ScreenMetrics.offsetY = 0;

            ScreenMetrics.borderWidth = 7;
            ScreenMetrics.stripeWidth = 24;
            ScreenMetrics.leftAngleOffset = 21;

            ScreenMetrics.edgeMarginX = 2;
            ScreenMetrics.edgeMarginY = 3;

            ScreenMetrics.signX = 108;
            ScreenMetrics.signY = 18;
            ScreenMetrics.signWidth = 101;
            ScreenMetrics.signHeight = 4;

            panelWidth = 28;
            panelHeight = 28;
            panelX = (ScreenMetrics.screenWidth - panelWidth) >> 1;
            panelY = 100 - (panelHeight / 2);

            perspectiveOffset = 9;

        }
    }

}
