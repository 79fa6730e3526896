import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One run. State 0 builds the road on the first update, 1 is the run, 2 the game-over panel.
 * The road is GameData.buildRoad's 150 rows, row 0 at the horizon; items come down the rows in
 * one of three lanes, and the car sits on carRow near the bottom.
 */
final class MainCanvas implements Scene {
    // Achievement goals: ids 0-4 for the coins held, 5-9 the run's coins, 12-14 the distance and
    // 15-19 the score. GameData.initAchievements writes the same numbers into the texts.
    private static final int[] HELD_GOALS = {250, 500, 1000, 5000, 10000};
    /**
     * Each list must rise, because unlockReached stops at the first goal not met.
     */
    private static final int[] RUN_COIN_GOALS = {100, 250, 500, 1000, 5000};
    private static final int[] DISTANCE_GOALS = {25000, 50000, 100000};
    private static final int[] SCORE_GOALS = {10000, 25000, 50000, 100000, 500000};

    private Canvas canvas;
    private Random random = new Random();
    private Image car;
    private Image obstacle;

    int state;
    /**
     * Lanes are 0 to 2 from the left, and a run starts in the middle one.
     */
    int lane = 1;
    int carRow;
    int runCoins;
    int distance; // in rows
    private int carry; // thousandths of a row not yet added to distance
    /**
     * This starts at 0, so the first move after the road is built spawns an item.
     */
    private int nextSpawn;

    // Slot s holds an item when itemKind[s] is not 0: 1 a coin, 2 an obstacle, 3 + k bonus k
    // (0 doubles coins, 1 the magnet, 2 the shield).
    int[] itemKind = new int[16];
    int[] itemLane = new int[16];
    /**
     * Row 0 is the horizon, and move frees the slot once the item reaches 150.
     */
    int[] itemRow = new int[16];

    int bonus = -1; // the bonus that is on, or -1
    int bonusLeft; // ms
    private int bonusTime; // the whole duration of that bonus, for the bar

    private int overY;
    private int coinsY;
    private int scoreY;

    MainCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    // update runs on the game loop's thread while keys and taps arrive on the event thread, so
    // these methods take turns on this scene.
    public synchronized void update(long delta) {
        if (state == 0) {
            // Row i lies s * i * (i - 1) / 256 below originY, so row 149 reaches the bottom with
            // s = (height - originY) * 128 / 11026 (149 * 148 / 2 = 11026), rounded up.
            ScreenMetrics.stepIncrement = ((ScreenMetrics.screenHeight - ScreenMetrics.originY) * 128 + 11025) / 11026;
            // buildRoad reads stepIncrement, so it is set first. At 320 high with originY 64, s is
            // 3 and row 149 lands at 64 + 3 * 149 * 148 / 256 = 64 + 258 = 322.
            GameData.buildRoad();
            // The car's wheels sit on the last row above the bottom margin.
            carRow = 149;
            // rowY grows with the row, so the first row from the bottom that fits is the lowest
            // one that fits.
            while (GameData.rowY[carRow] > ScreenMetrics.screenHeight - ScreenMetrics.edgeMarginY) {
                carRow--;
            }
            car = ResourceLoader.loadImage("/car.png");
            obstacle = ResourceLoader.loadImage("/obstacle.png");
            // -1 plays the track with its own loop count from load.
            GameMidlet.sound.play(GameMidlet.gameTrack, -1);
            // Only now is the art loaded; render draws nothing before this.
            state = 1;
        } else if (state == 1) {
            // After a pause the loop reports the whole time away; a capped step keeps the road
            // from jumping ahead.
            move((int) Math.min(delta, 100));
        }
        canvas.repaint();
    }

    private void move(int delta) {
        if (bonus >= 0 && (bonusLeft -= delta) <= 0) {
            bonus = -1;
            bonusLeft = 0;
        }
        // Rows a second: 60 at the start, growing to 180 at distance 30000.
        carry += Math.min(180, 60 + distance / 250) * delta;
        // For example, at 60 rows a second a 16 ms step adds 960, which is no row yet. The next
        // step makes 1920, which is one row, and 920 is kept.
        int rows = carry / 1000;
        carry %= 1000;
        distance += rows;
        // reach can call end, which sets state 2, so a crash stops this loop and no later item is
        // reached.
        for (int s = 0; s < itemKind.length && state == 1; s++) {
            if (itemKind[s] == 0) {
                continue;
            }
            int before = itemRow[s];
            itemRow[s] += rows;
            // An item is reached only when this step carries it across carRow, so it is met once
            // even when one step moves it several rows.
            if (before < carRow && itemRow[s] >= carRow) {
                reach(s);
            }
            if (itemRow[s] >= 150) {
                itemKind[s] = 0;
            }
        }
        // Nothing spawns once the run has ended in this step.
        if (state == 1 && distance >= nextSpawn) {
            spawn();
        }
    }

    private void spawn() {
        // This takes the first free slot. With all 16 slots taken no item comes, but the next
        // spawn is still scheduled.
        for (int s = 0; s < itemKind.length; s++) {
            if (itemKind[s] == 0) {
                itemRow[s] = 0;
                itemLane[s] = random.nextInt(3);
                // Of 20: 13 coins, 5 obstacles, 2 bonuses.
                int r = random.nextInt(20);
                // Kinds 3, 4 and 5, so each bonus is equally likely.
                itemKind[s] = r < 13 ? 1 : r < 18 ? 2 : 3 + random.nextInt(3);
                break;
            }
        }
        // The next item comes 12 to 23 rows further on.
        nextSpawn = distance + 12 + random.nextInt(12);
    }

    // Item s has just come down to the car's row.
    private void reach(int s) {
        int kind = itemKind[s];
        // With the magnet, coins in any lane are taken; everything else counts only in the car's
        // lane.
        if (itemLane[s] != lane && !(kind == 1 && bonus == 1)) {
            return;
        }
        // The slot is cleared before anything else, so a shielded obstacle disappears too.
        itemKind[s] = 0;
        if (kind == 1) {
            // Coins count double while bonus 0 is on.
            runCoins += bonus == 0 ? 2 : 1;
        } else if (kind >= 3) {
            // The seconds the shop shows: e.g. bonus 1 at level 2 lasts magnetTime + 2000 ms.
            bonus = kind - 3;
            bonusTime = (bonus == 0 ? GameData.doubleCoinsTime : bonus == 1 ? GameData.magnetTime : GameData.shieldTime)
                    + GameData.upgrades[bonus][0] * 1000;
            bonusLeft = bonusTime;
        } else if (bonus != 2) {
            end();
        }
    }

    private void end() {
        // This is set first, so move's item loop stops as soon as it sees state 2.
        state = 2;
        // Coins are added before unlockGoals, so the held-coin goals see the new balance.
        GameData.addCoins(runCoins);
        // The score is the distance plus 100 per coin, the same as the HUD shows.
        unlockGoals(runCoins, distance, distance + 100 * runCoins);
        SoundPlayer.save();

        // The panel holds the title, the coins and the score, with half a line around each.
        int width = (3 * ScreenMetrics.screenWidth) / 4;
        int line = FontManager.getFontHeight(0);
        int coinLine = Math.max(line, Renderer.coinHeight);
        Renderer.setTitle(GameMidlet.cache.getText("GAME_OVER").toUpperCase(), width - line);
        Renderer.setupPanel(width, Renderer.getTitleHeight() + coinLine + line + 2 * line);
        // getTitleY returns panelY, so this must come after setupPanel.
        overY = Renderer.getTitleY() + line / 2;
        coinsY = overY + Renderer.getTitleHeight() + line / 2;
        scoreY = coinsY + coinLine + line / 2;
    }

    static void unlockGoals(int runCoins, int distance, int score) {
        unlockReached(0, HELD_GOALS, GameData.coins);
        unlockReached(5, RUN_COIN_GOALS, runCoins);
        unlockReached(12, DISTANCE_GOALS, distance);
        unlockReached(15, SCORE_GOALS, score);
    }

    private static void unlockReached(int firstId, int[] goals, int value) {
        // The loop stops at the first unmet goal; goals already met are unlocked again on every
        // run.
        for (int i = 0; i < goals.length && value >= goals[i]; i++) {
            GameData.unlock(firstId + i);
        }
    }

    public void render(Graphics g) {
        if (state == 0) {
            return;
        }
        int w = ScreenMetrics.screenWidth;
        g.setColor(0x70A8E0);
        g.fillRect(0, 0, w, ScreenMetrics.screenHeight);

        // Each row fills the band from the row above down to its own y. Bands swap colours every
        // stripeWidth / 2 rows, counted from the distance, so they come down the road.
        int band = Math.max(1, ScreenMetrics.stripeWidth >> 1);
        // The loop starts at 1 because each row's band reaches up to the row before it.
        for (int i = 1; i < 150; i++) {
            int top = GameData.rowY[i - 1];
            int height = GameData.rowY[i] - top;
            // Near the horizon several rows share one y, so there is nothing to fill.
            if (height == 0) {
                continue;
            }
            // distance + 150 - i is never negative, so every band keeps the same length. As
            // distance grows, each colour moves to higher rows, which is down the screen.
            boolean light = ((distance + 150 - i) / band & 1) == 0;
            int left = GameData.leftEdgeX[i];
            // leftEdgeWidth is used as the surface's right x, so this is its width; for example,
            // 40 and 200 give 160.
            int road = GameData.leftEdgeWidth[i] - left;
            g.setColor(light ? 0x40A040 : 0x359035);
            g.fillRect(0, top, w, height);
            g.setColor(light ? 0xF0F0F0 : 0xD03030);
            g.fillRect(GameData.rightEdgeX[i], top, GameData.rightEdgeWidth[i] - GameData.rightEdgeX[i], height);
            g.setColor(light ? 0x686868 : 0x606060);
            g.fillRect(left, top, road, height);
            if (light) {
                // Lane marks at a third and two thirds, borderWidth wide on a road as wide as
                // the screen.
                int mark = Math.max(1, ScreenMetrics.borderWidth * road / w);
                g.setColor(0xF0F0F0);
                g.fillRect(left + road / 3 - mark / 2, top, mark, height);
                g.fillRect(left + 2 * road / 3 - mark / 2, top, mark, height);
            }
        }

        for (int s = 0; s < itemKind.length; s++) {
            int kind = itemKind[s];
            int row = itemRow[s];
            // rowY has only 150 entries.
            if (kind == 0 || row >= 150) {
                continue;
            }
            int x = laneX(row, itemLane[s]);
            int y = GameData.rowY[row];
            if (kind == 1) {
                g.drawImage(Renderer.coinImage, x, y, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (kind == 2) {
                g.drawImage(obstacle, x, y, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                Renderer.shopIcons.setFrame(kind - 3);
                // A sprite is placed by its top-left corner, so these offsets give the same
                // bottom-centre anchor as the images.
                Renderer.shopIcons.setPosition(x - (Renderer.shopIconWidth >> 1), y - Renderer.shopIconHeight);
                Renderer.shopIcons.paint(g);
            }
        }
        g.drawImage(car, laneX(carRow, lane), GameData.rowY[carRow], Graphics.BOTTOM | Graphics.HCENTER);

        int x = ScreenMetrics.edgeMarginX;
        int y = ScreenMetrics.edgeMarginY;
        g.drawImage(Renderer.coinImage, x, y, 0);
        FontManager.drawText(g, x + Renderer.coinWidth + 2, y, Integer.toString(runCoins), 0);
        String score = Integer.toString(distance + 100 * runCoins);
        FontManager.drawText(g, w - x - FontManager.textWidth(score, 0), y, score, 0);
        int left = bonusLeft;
        // bonusTime > 0 keeps the bar's width from dividing by zero.
        if (bonus >= 0 && bonusTime > 0) {
            g.setColor(0x202020);
            g.fillRect(ScreenMetrics.signX - ScreenMetrics.signWidth, ScreenMetrics.signY, ScreenMetrics.signWidth, ScreenMetrics.signHeight);
            g.setColor(0xF0C020);
            // For example, a bar 30 wide with 4000 of 8000 ms left fills 15 px.
            g.fillRect(ScreenMetrics.signX - ScreenMetrics.signWidth, ScreenMetrics.signY, ScreenMetrics.signWidth * left / bonusTime, ScreenMetrics.signHeight);
        }

        if (state == 2) {
            Renderer.drawPanel(g);
            Renderer.drawTitle(g, overY);
            String coins = Integer.toString(runCoins);
            // This centres the coin, a 2 px gap and the number as one group.
            x = (w - Renderer.coinWidth - 2 - FontManager.textWidth(coins, 0)) >> 1;
            g.drawImage(Renderer.coinImage, x, coinsY, 0);
            FontManager.drawText(g, x + Renderer.coinWidth + 2, coinsY, coins, 0);
            FontManager.drawText(g, (w - FontManager.textWidth(score, 0)) >> 1, scoreY, score, 0);
            Renderer.drawSoftKeyBar(g);
            Renderer.drawLeftButton(g, 5);
        }
    }

    // The centre of a lane at a row: lanes split the surface in thirds.
    private static int laneX(int row, int lane) {
        // Lane 0 sits at a sixth, lane 1 at a half and lane 2 at five sixths. For example, left 40
        // and width 160 put lane 2 at 40 + 800 / 6 = 173.
        return GameData.leftEdgeX[row] + (2 * lane + 1) * (GameData.leftEdgeWidth[row] - GameData.leftEdgeX[row]) / 6;
    }

    public synchronized void onKeyPress() {
        if (state == 1) {
            // With both keys held, the two steps cancel.
            if (KeyState.leftDown) {
                steer(-1);
            }
            if (KeyState.rightDown) {
                steer(1);
            }
            // Ending here banks the coins just as a crash does.
            if (KeyState.softRightDown) {
                end();
            }
        } else if (state == 2 && KeyState.softLeftDown) {
            toMenu();
        }
    }

    private void steer(int by) {
        // The lane is kept in 0 to 2, so steering past an edge does nothing.
        lane = Math.max(0, Math.min(2, lane + by));
    }

    private void toMenu() {
        // The new menu becomes both the scene shown and the menu scene.
        GameScreen2.scene = GameScreen2.menuScene = new GameScreen(canvas);
    }

    public void onKeyRelease() {
    }

    public synchronized void onPress(int x, int y) {
        if (state == 1) {
            // A tap steers towards the half of the screen it lands in.
            steer(x < ScreenMetrics.screenWidth / 2 ? -1 : 1);
        } else if (state == 2 && Renderer.isLeftButtonHit(x, y)) {
            toMenu();
        }
    }

    public void onRelease(int x, int y) {
    }

    public void onDrag(int x, int y) {
    }

    public void dispose() {
    }
}
