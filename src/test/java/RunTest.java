import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A run in the headless game, 176 x 220. The game loop moves the road meanwhile, so each
 * test starts a new run, clears the road and puts its own items two rows above the car: an item
 * the run spawns starts at row 0 and takes about two seconds to come down.
 */
public class RunTest {
    /**
     * Values of itemKind; 0 marks an empty slot.
     */
    static final int COIN = 1, OBSTACLE = 2, DOUBLE = 3, MAGNET = 4, SHIELD = 5;

    @BeforeClass
    public static void startGame() {
        GameHost.start();
        GameHost.toMenu(GameHost.SOFT_LEFT);
    }

    @Test
    public void aRunFromTheMenuTakesCoinsAndAddsThemToTheSavedBalance() throws Exception {
        MainCanvas run = newRun();
        int held = GameData.coins;
        take(run, COIN);
        assertEquals(1, run.runCoins);

        // The right soft key ends the run (state 2), adds runCoins to the coins and saves them.
        GameHost.key(GameHost.SOFT_RIGHT);
        assertEquals(2, run.state);
        assertEquals(held + 1, GameData.coins);
        assertEquals(held + 1, GameHost.saved()[3]);

        GameHost.key(GameHost.SOFT_LEFT);
        assertTrue(GameScreen2.scene instanceof GameScreen);
        // Leaving the ended run goes back to the same menu scene object, not a new one.
        assertSame(GameScreen2.menuScene, GameScreen2.scene);
    }

    @Test
    public void keysAndTapsMoveOneLaneAndStopAtTheRoadsEdge() {
        MainCanvas run = newRun();
        GameHost.key(GameHost.LEFT);
        GameHost.key(GameHost.LEFT);
        assertEquals(0, run.lane);
        // A tap right or left of the car moves it one lane; extra taps and keys past lane 2 leave
        // it there.
        int right = ScreenMetrics.screenWidth - 10;
        GameHost.tap(right, 100);
        assertEquals(1, run.lane);
        GameHost.tap(right, 100);
        GameHost.tap(right, 100);
        GameHost.key(GameHost.RIGHT);
        assertEquals(2, run.lane);
        GameHost.tap(10, 100);
        assertEquals(1, run.lane);
    }

    @Test
    public void coinsCountTwiceWhileBonus0IsOn() {
        int base = GameData.doubleCoinsTime;
        int level = GameData.upgrades[0][0];
        // one second of bonus, so that the test sees it run out
        GameData.doubleCoinsTime = 1000;
        GameData.upgrades[0][0] = 0;
        try {
            MainCanvas run = newRun();
            take(run, DOUBLE);
            // Bonus 0 is double coins; -1 is no bonus.
            assertEquals(0, run.bonus);
            take(run, COIN);
            assertEquals(2, run.runCoins);
            GameHost.waitFor("the bonus to run out", () -> run.bonus == -1);
            take(run, COIN);
            assertEquals(3, run.runCoins);
        } finally {
            GameData.doubleCoinsTime = base;
            GameData.upgrades[0][0] = level;
        }
    }

    @Test
    public void eachBonusLastsItsOwnBasePlusASecondAShopLevel() {
        int[] bases = {GameData.doubleCoinsTime, GameData.magnetTime, GameData.shieldTime};
        // Cloned because the loop writes the levels; the whole rows are put back afterwards.
        int[][] upgrades = {GameData.upgrades[0].clone(), GameData.upgrades[1].clone(), GameData.upgrades[2].clone()};
        GameData.doubleCoinsTime = 2000;
        GameData.magnetTime = 3000;
        GameData.shieldTime = 4000;
        try {
            MainCanvas run = newRun();
            for (int k = 0; k < 3; k++) {
                // Set before the item is taken, so its duration uses this level.
                GameData.upgrades[k][0] = k + 1;
                take(run, DOUBLE + k);
                assertEquals(k, run.bonus);
                // 3000, 5000, 7000 ms, less the frames since the car took it
                int full = 2000 + 1000 * k + (k + 1) * 1000;
                // 500 ms allows for the frames between taking the item and this check.
                assertTrue(run.bonusLeft + " of " + full, run.bonusLeft <= full && run.bonusLeft > full - 500);
            }
        } finally {
            GameData.doubleCoinsTime = bases[0];
            GameData.magnetTime = bases[1];
            GameData.shieldTime = bases[2];
            for (int k = 0; k < 3; k++) {
                GameData.upgrades[k] = upgrades[k];
            }
        }
    }

    @Test
    public void anObstacleEndsTheRunUnlessTheShieldIsOn() {
        MainCanvas run = newRun();
        take(run, SHIELD);
        take(run, OBSTACLE);
        // The shield takes the obstacle and the run goes on (state 1).
        assertEquals(1, run.state);

        // a new bonus replaces the shield
        take(run, DOUBLE);
        take(run, OBSTACLE);
        assertEquals(2, run.state);
    }

    @Test
    public void theMagnetAlsoTakesTheCoinsInTheOtherLanes() {
        MainCanvas run = newRun();
        // The car moves to lane 0, so the coins in lanes 1 and 2 pass it by.
        GameHost.key(GameHost.LEFT);
        clear(run);
        place(run, COIN, 1);
        place(run, COIN, 2);
        waitGone(run);
        assertEquals(0, run.runCoins);

        take(run, MAGNET);
        clear(run);
        for (int lane = 0; lane < 3; lane++) {
            place(run, COIN, lane);
        }
        waitGone(run);
        assertEquals(3, run.runCoins);
    }

    @Test
    public void achievementsUnlockWhenTheirGoalIsReached() {
        // The run is ended first so that it cannot change coins or unlocked meanwhile.
        endRun();
        int coins = GameData.coins;
        int[] unlocked = GameData.unlocked.clone();
        try {
            Arrays.fill(GameData.unlocked, 0);
            GameData.coins = 249;
            MainCanvas.unlockGoals(99, 24999, 9999);
            assertEquals("", unlockedIds());

            GameData.coins = 250;
            // One more of each goal than above unlocks 0, 5, 12 and 15.
            MainCanvas.unlockGoals(100, 25000, 10000);
            assertEquals(" 0 5 12 15", unlockedIds());

            Arrays.fill(GameData.unlocked, 0);
            GameData.coins = 4999;
            MainCanvas.unlockGoals(999, 99999, 99999);
            assertEquals(" 0 1 2 5 6 7 12 13 15 16 17", unlockedIds());

            GameData.coins = 10000;
            MainCanvas.unlockGoals(5000, 100000, 500000);
            assertEquals(" 0 1 2 3 4 5 6 7 8 9 12 13 14 15 16 17 18 19", unlockedIds());
        } finally {
            GameData.coins = coins;
            GameData.unlocked = unlocked;
        }
    }

    // Ends the run that is on, if any, and goes back to the menu.
    private static void endRun() {
        if (GameScreen2.scene instanceof MainCanvas) {
            // A run on the road must be ended with the right soft key before the left one leaves
            // it.
            if (((MainCanvas) GameScreen2.scene).state == 1) {
                GameHost.key(GameHost.SOFT_RIGHT);
            }
            GameHost.key(GameHost.SOFT_LEFT);
        }
    }

    // Fire on the menu's centre panel, once the menu takes keys.
    private static MainCanvas newRun() {
        endRun();
        GameHost.waitFor("the menu", () -> Renderer.menuButtons != null);
        // Fire is sent again until the run opens, since the menu ignores keys before its first
        // update.
        GameHost.waitFor("a run", () -> {
            if (!(GameScreen2.scene instanceof MainCanvas)) {
                GameHost.key(GameHost.FIRE);
            }
            return GameScreen2.scene instanceof MainCanvas;
        });
        MainCanvas run = (MainCanvas) GameScreen2.scene;
        GameHost.waitFor("the road", () -> run.state == 1);
        // Removes what the run spawned before the test places its own items.
        clear(run);
        return run;
    }

    private static void clear(MainCanvas run) {
        Arrays.fill(run.itemKind, 0);
    }

    // Uses the last free slot (the run fills the first) and sets the kind last, which makes it an
    // item.
    private static void place(MainCanvas run, int kind, int lane) {
        // If every slot is taken, s drops below 0 and the index throws.
        int s = run.itemKind.length - 1;
        while (run.itemKind[s] != 0) {
            s--;
        }
        run.itemRow[s] = run.carRow - 2;
        run.itemLane[s] = lane;
        run.itemKind[s] = kind;
    }

    // An item in the car's lane, and the car's reaction to it.
    private static void take(MainCanvas run, int kind) {
        clear(run);
        place(run, kind, run.lane);
        waitGone(run);
    }

    // Until the placed items (in the upper half of the slots, where the run puts none while the
    // road holds few items) are taken or have left the road.
    private static void waitGone(MainCanvas run) {
        GameHost.waitFor("the items", () -> {
            // Only the upper half is checked, so items the run spawns in the lower half do not
            // hold the wait.
            for (int s = run.itemKind.length / 2; s < run.itemKind.length; s++) {
                if (run.itemKind[s] != 0) {
                    return false;
                }
            }
            return true;
        });
    }

    private static String unlockedIds() {
        String ids = "";
        // 20 achievements; each unlocked id is written with a leading space.
        for (int i = 0; i < 20; i++) {
            ids += GameData.isUnlocked(i) ? " " + i : "";
        }
        return ids;
    }
}
