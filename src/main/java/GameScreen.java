/*
 * Runs the front-end menu as a state machine held in the state field: 99 loads art and lays out
 * the menu, 1 is the main menu, 2 the upgrade shop, 4 scrolling instructions, 8 quit confirmation
 * and 12 the achievement list. Keys arrive through onKeyPress, which reads KeyState flags. Touches
 * in onPress either set a soft-key flag and reuse onKeyPress, or map the point to a button or row.
 * openSelection computes each screen's layout fields once on entry, and render only reads them.
 * Upgrade levels, prices, coins and achievements live in GameData.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Scene {
   private Canvas canvas;
   /**
    * Screen id read by update, onKeyPress, render and the touch handlers; it starts at 99 so that
    * the first update performs the one-time menu setup.
    */
   private int state;
   private StringBuffer textBuffer = new StringBuffer();
   /**
    * Main-menu focus: 0 is the play panel and 1 to 3 are the three buttons left to right;
    * openSelection acts on it.
    */
   private int selection = 0;
   private int startX;
   private int startY;
   private int boxWidth;
   private int boxHeight;
   private int boxX;
   private int rowHeight;
   private int padding;
   private int lineY;
   private int labelX;
   private int priceY;
   private int costY;
   private int iconX;
   private int iconY;
   private int scrollY;
   private int upgradeIndex;
   private int maxedX;
   private int listTop;
   private int titleY;
   private String upgradeText;
   private String maxedText;
   private String[] durationTexts = new String[3];
   private int[] durationX = new int[3];
   private int upgradeTextX;
   private int upgradeButtonX;
   private int instructionTextY;
   private int scrollLimitY;
   private int visibleRows = 5;
   /**
    * In the achievement list the shown entry index is scrollOffset + cursor, where cursor is the
    * highlighted row within the visible window.
    */
   private int scrollOffset = 0;
   private int cursor = 0;
   private int iconOffsetX;
   private int iconOffsetY;
   private int popupX;
   private int popupY;
   private int popupWidth;
   private int popupHeight;
   /**
    * Wrapped text lines shared by the achievement description box and the money popup; whichever
    * was laid out last is what gets drawn.
    */
   private Vector items = new Vector<>();
   private int[] itemX = new int[10];
   private int itemStartY;
   private int itemCount;
   private int textAreaHeight;
   private int upArrowY;
   private int downArrowY;
   private int cursorX;
   private int cursorY;
   private int popupBoxWidth;
   private int popupBoxHeight;
   private int popupBoxY;
   /**
    * True while the not-enough-coins popup covers the shop; in that state the next key or tap only
    * closes it.
    */
   private boolean showPopup = false;

   GameScreen(Canvas canvas) {
      this.canvas = canvas;
      this.state = 99;
      // Clears the stored key code and flags so that key state left from the previous scene is not
      // read here.
      KeyState.lastKeyCode = 9999;
      KeyState.keyFlags = 0;
      KeyState.active = false;
      GameMidlet.sound.init();
      GameMidlet.sound.setEnabled(Bootstrap.musicOn);
      // Starts track 0, with its enabled state taken from the saved music switch.
      GameMidlet.sound.play(0, -1);
   }

   public final void update(long time) {
      switch(this.state) {
      // State 99 does its layout once, switches to 1 and falls through to the repaint, so the
      // first menu frame is requested in the same call.
      case 99:
         Renderer.loadMenu();
         // Centres a row of three buttons: a screen 240 wide with buttons 60 wide gives (240 -
         // 180) / 2 = 30.
         this.startX = (ScreenMetrics.screenWidth - Renderer.menuButtonWidth * 3) >> 1;
         // Places the row 1.5 button heights above the bottom: a screen 320 high with buttons 40
         // high gives 260, so the row spans 260 to 300 and leaves 20 below.
         this.startY = ScreenMetrics.screenHeight - (3 * Renderer.menuButtonHeight) / 2;
         this.cursorX = GameData.panelX + (GameData.panelWidth >> 1);
         this.cursorY = GameData.panelY + (GameData.panelHeight >> 1);
         this.state = 1;
         GameData.initAchievements();
      default:
         this.canvas.repaint();
      }
   }

   public final void onKeyPress() {
      switch(this.state) {
      case 1:
         // Up always returns focus to the play panel, but down only moves from the panel to the
         // first button; left and right step through 0 to 3 with clamping.
         if (KeyState.upDown) {
            this.selection = 0;
         }

         if (KeyState.downDown && this.selection == 0) {
            this.selection = 1;
         }

         if (KeyState.leftDown) {
            --this.selection;
            if (this.selection < 0) {
               this.selection = 0;
            }
         }

         if (KeyState.rightDown) {
            ++this.selection;
            if (this.selection > 3) {
               this.selection = 3;
            }
         }

         // Puts the cursor at the centre of the focused panel or button.
         int halfButtonWidth = Renderer.menuButtonWidth >> 1;
         int halfButtonHeight = Renderer.menuButtonHeight >> 1;
         if (this.selection == 0) {
            this.cursorX = GameData.panelX + (GameData.panelWidth >> 1);
            this.cursorY = GameData.panelY + (GameData.panelHeight >> 1);
         } else if (this.selection == 1) {
            this.cursorX = this.startX + 0 * Renderer.menuButtonWidth + halfButtonWidth;
            this.cursorY = this.startY + halfButtonHeight;
         } else if (this.selection == 2) {
            this.cursorX = this.startX + 1 * Renderer.menuButtonWidth + halfButtonWidth;
            this.cursorY = this.startY + halfButtonHeight;
         } else if (this.selection == 3) {
            this.cursorX = this.startX + 2 * Renderer.menuButtonWidth + halfButtonWidth;
            this.cursorY = this.startY + halfButtonHeight;
         }

         if (KeyState.fireDown) {
            this.openSelection();
         }

         // The right soft key opens the quit confirmation: the title wraps at three quarters of
         // the screen width and is centred vertically.
         if (KeyState.softRightDown) {
            Renderer.setupPanel(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight >> 1);
            this.textBuffer.setLength(0);
            this.textBuffer.append(GameMidlet.cache.getText("REALLY_QUIT").toUpperCase());
            Renderer.setTitle(this.textBuffer.toString(), (3 * ScreenMetrics.screenWidth) / 4);
            this.titleY = (ScreenMetrics.screenHeight - Renderer.getTitleHeight()) >> 1;
            this.state = 8;
         }

         // The left soft key toggles music and restarts track 0 under the new setting.
         if (KeyState.softLeftDown) {
            Bootstrap.musicOn = !Bootstrap.musicOn;
            GameMidlet.sound.setEnabled(Bootstrap.musicOn);
            GameMidlet.sound.play(0, -1);
         }
      // Case 1 falls through to this break.
      case 3:
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      default:
         break;
      case 2:
         // Leaving the shop saves before returning to the menu; this check runs before the popup
         // check, so it works even while the popup is up.
         if (KeyState.softLeftDown) {
            SoundPlayer.save();
            this.state = 1;
         }

         // While the money popup is showing, the key only closes it and restores the full-screen
         // panel; navigation and buying are skipped.
         if (this.showPopup) {
            Renderer.setupPanel(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            this.showPopup = false;
            return;
         }

         // The shop has three rows, so upgradeIndex is clamped to 0..2.
         if (KeyState.upDown) {
            --this.upgradeIndex;
            if (this.upgradeIndex < 0) {
               this.upgradeIndex = 0;
            }
         }

         if (KeyState.downDown) {
            ++this.upgradeIndex;
            if (this.upgradeIndex > 2) {
               this.upgradeIndex = 2;
            }
         }

         if (KeyState.fireDown) {
            this.buyUpgrade(this.upgradeIndex);
         }
         break;
      case 4:
         if (KeyState.upDown) {
            Renderer.scrollTextUp();
         }

         if (KeyState.downDown) {
            Renderer.scrollTextDown();
         }

         if (KeyState.softLeftDown) {
            this.state = 1;
         }
         break;
      case 5:
         if (KeyState.softLeftDown) {
            this.state = 1;
         }
         break;
      case 8:
         // Confirming saves and then exits the application; the right soft key cancels back to the
         // menu.
         if (KeyState.softLeftDown) {
            SoundPlayer.save();
            GameMidlet.exit();
         }

         if (KeyState.softRightDown) {
            this.state = 1;
         }
         break;
      case 12:
         // Scrolling also re-wraps the description of the newly highlighted achievement.
         if (KeyState.downDown) {
            this.scrollDown();
         }

         if (KeyState.upDown) {
            this.scrollUp();
         }

         if (KeyState.softLeftDown) {
            this.state = 1;
         }
      }

   }

   // 0 starts the game, 1 opens the achievements, 2 the shop, 3 the instructions
   private void openSelection() {
      // Starting play unloads the menu art, installs a MainCanvas as both the current and running
      // scene, and drops the menu scene reference.
      if (this.selection == 0) {
         Renderer.unloadMenu();
         GameScreen2.scene = GameScreen2.runScene = new MainCanvas(this.canvas);
         GameScreen2.menuScene = null;
      } else if (this.selection == 1) {
         Renderer.setupPanel(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         Renderer.setTitle(GameMidlet.cache.getText("I_OBJ"), ScreenMetrics.screenWidth);
         this.titleY = Renderer.getTitleY() + (Renderer.titleBarHeight >> 2) + ((Renderer.titleBarHeight - Renderer.getTitleHeight()) >> 1);
         this.padding = Renderer.achievementIconHeight / 5;
         this.boxWidth = ScreenMetrics.screenWidth - 4;
         this.boxHeight = Renderer.achievementIconHeight + (this.padding << 1);
         this.boxX = (ScreenMetrics.screenWidth - this.boxWidth) >> 1;
         // The list area is the screen minus the footer, 1.25 title bars and two arrow heights.
         // For a 320-high screen, a 30 footer, a 40 title bar, 10 arrows and a 30 icon: padding is
         // 6, the box is 42 high, listHeight is 220, and 220 / 48 gives 4 visible rows.
         int listHeight = ScreenMetrics.screenHeight - Renderer.footerHeight - (5 * Renderer.titleBarHeight) / 4 - (Renderer.arrowHeight << 1);
         this.visibleRows = listHeight / (this.boxHeight + this.padding);
         // Centres those rows in the area and offsets them below the title: (220 - 168 - 18) / 2 =
         // 17, plus 50 and 5, gives a listTop of 72.
         this.listTop = ((listHeight - this.visibleRows * this.boxHeight - (this.visibleRows - 1) * this.padding) >> 1) + (5 * Renderer.titleBarHeight) / 4 + Renderer.arrowHeight / 2;
         this.iconOffsetX = this.boxX + this.boxWidth - Renderer.lockWidth - this.padding;
         this.iconOffsetY = (this.boxHeight - Renderer.lockHeight) >> 1;
         this.instructionTextY = (this.boxHeight - FontManager.getFontHeight(1)) >> 1;
         this.popupX = Renderer.sideMargin + this.padding;
         // The description box starts just below the last row. Its height is computed from this
         // unshifted y, and then the box is moved down by an arrow height and a padding so the
         // down arrow fits above it.
         this.popupY = this.listTop + (this.boxHeight + this.padding) * this.visibleRows;
         this.popupWidth = ScreenMetrics.screenWidth - (this.padding << 1) - Renderer.sideMargin - 2;
         this.popupHeight = ScreenMetrics.screenHeight - this.popupY - (this.padding << 1) - 2 - Renderer.arrowHeight;
         this.popupY += Renderer.arrowHeight + this.padding;
         // Same y as the unshifted box top; it is both the down arrow's position and the tap
         // threshold for scrolling down.
         this.scrollLimitY = this.listTop + this.visibleRows * (this.boxHeight + this.padding);
         // cursor and scrollOffset are not reset here, so reopening the list keeps the previous
         // position; this wraps that entry's description before the first frame.
         this.layoutItems();
         this.state = 12;
      } else if (this.selection == 2) {
         this.maxedText = GameMidlet.cache.getText("MAXED").toUpperCase();
         this.upgradeText = GameMidlet.cache.getText("UPGR").toUpperCase();
         this.refreshPrices();
         Renderer.setupPanel(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         // Each shop row is an icon plus a padding of a quarter icon height on each side; its top
         // two thirds hold the stars and its bottom third holds the price strip.
         this.padding = Renderer.shopIconHeight >> 2;
         this.boxWidth = (9 * ScreenMetrics.screenWidth) / 10;
         this.boxHeight = Renderer.shopIconHeight + (this.padding << 1);
         this.boxX = (ScreenMetrics.screenWidth - this.boxWidth) >> 1;
         this.rowHeight = (2 * this.boxHeight) / 3;
         this.lineY = this.rowHeight - Renderer.starHeight - 1;
         // Centres five stars in the space to the right of the icon.
         this.labelX = this.boxX + Renderer.shopIconWidth + this.padding + ((this.boxWidth - Renderer.shopIconWidth - this.padding - 5 * Renderer.starWidth) >> 1);
         this.priceY = this.rowHeight + ((this.boxHeight / 3 - Renderer.coinHeight) >> 1);
         this.costY = this.rowHeight + ((this.boxHeight / 3 - FontManager.getFontHeight(1)) >> 1);
         this.iconX = this.boxX + this.boxWidth - Renderer.cursorWidth / 2;
         this.iconY = this.boxHeight - Renderer.cursorHeight / 2;
         // Pulls the selection cursor left if it would run past the screen's right edge.
         this.iconX = this.iconX + Renderer.cursorWidth > ScreenMetrics.screenWidth ? ScreenMetrics.screenWidth - Renderer.cursorWidth : this.iconX;
         this.maxedX = this.boxX + Renderer.shopIconWidth + this.padding + ((this.boxWidth - Renderer.shopIconWidth - this.padding - FontManager.textWidth(this.maxedText, 1)) >> 1);
         // Centres three boxes and two paddings vertically between the title area and the bottom
         // bar.
         this.listTop = Renderer.getTitleY() + (3 * Renderer.titleBarHeight) / 2 + ((ScreenMetrics.screenHeight - Renderer.getTitleY() - Renderer.bottomBarHeight - (3 * Renderer.titleBarHeight) / 2 - this.boxHeight * 3 - (this.padding << 1)) >> 1);
         this.upgradeIndex = 0;
         Renderer.setTextWidth((3 * ScreenMetrics.screenWidth) / 4);
         Renderer.setTitle(GameMidlet.cache.getText("I_SHP"), ScreenMetrics.screenWidth);
         this.titleY = Renderer.getTitleY() + (Renderer.titleBarHeight >> 1) + ((Renderer.titleBarHeight - Renderer.getTitleHeight()) >> 1);
         // Centres the label, two coin widths and a price, measured with row 0's price, and shifts
         // the result right by half an icon width; all rows use this x.
         this.upgradeTextX = ((ScreenMetrics.screenWidth - FontManager.textWidth(this.upgradeText, 1) - (Renderer.coinWidth << 1) - FontManager.textWidth(Integer.toString(GameData.upgrades[0][1]), 1)) >> 1) + (Renderer.shopIconWidth >> 1);
         this.upgradeButtonX = this.upgradeTextX + FontManager.textWidth(this.upgradeText, 1) + Renderer.coinWidth;
         Renderer.refreshCoins();
         this.showPopup = false;
         this.state = 2;
      } else if (this.selection == 3) {
         Renderer.setupPanel(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         this.textBuffer.setLength(0);
         // Lines are separated by newlines for setScrollText, which wraps at nine tenths of the
         // screen width inside textAreaHeight.
         this.textBuffer.append(GameMidlet.instance.getAppProperty("MIDlet-Name").toUpperCase()).append("\n");
         this.textBuffer.append("EXAMPLE STUDIO \n ");
         this.textBuffer.append("V ");
         this.textBuffer.append(GameMidlet.instance.getAppProperty("MIDlet-Version"));
         this.textBuffer.append("\n \n");
         this.textBuffer.append(GameMidlet.cache.getText("INS_SHORT").toUpperCase());
         this.textBuffer.append("\n \n");
         this.textBuffer.append(GameMidlet.cache.getText("CNTRL").toUpperCase()).append("\n");
         this.textBuffer.append(GameMidlet.cache.getText("KEYS").toUpperCase());
         this.textAreaHeight = ScreenMetrics.screenHeight - (Renderer.titleBarHeight + (Renderer.titleBarHeight >> 1) + Renderer.footerHeight + Renderer.arrowHeight);
         Renderer.setScrollText(this.textBuffer.toString(), (9 * ScreenMetrics.screenWidth) / 10, this.textAreaHeight);
         Renderer.setTextWidth((9 * ScreenMetrics.screenWidth) / 10);
         Renderer.setTitle(GameMidlet.cache.getText("INSTRUCTIONS"), ScreenMetrics.screenWidth);
         this.titleY = Renderer.getTitleY() + (Renderer.titleBarHeight >> 1) + ((Renderer.titleBarHeight - Renderer.getTitleHeight()) >> 1);
         this.upArrowY = (Renderer.titleBarHeight >> 1) + Renderer.titleBarHeight;
         // The down arrow sits one arrow height below the text area, which itself starts one arrow
         // height below upArrowY.
         this.downArrowY = this.upArrowY + this.textAreaHeight + Renderer.arrowHeight;
         this.state = 4;
      }
   }

   public final void onKeyRelease() {
   }

   private void buyUpgrade(int index) {
      // Levels go up to 5, so a level above 4 means the upgrade is maxed and the purchase is
      // ignored.
      if (GameData.upgrades[index][0] > 4) {
         return;
      }

      // If the price exceeds the coins, the popup is shown and nothing is spent.
      if (GameData.upgrades[index][1] > GameData.coins) {
         this.showMoneyPopup();
         return;
      }

      GameData.spend(GameData.upgrades[index][1]);
      ++GameData.upgrades[index][0];
      // The price is multiplied by the new level plus one: a price of 100 at level 0 becomes 200
      // at level 1, then 600 at level 2.
      GameData.upgrades[index][1] *= GameData.upgrades[index][0] + 1;
      int maxedCount = 0;

      // Achievement 10 unlocks once any upgrade is maxed, and 11 once all three are.
      for(int i = 0; i < 3; ++i) {
         if (GameData.upgrades[i][0] >= 5) {
            ++maxedCount;
         }
      }

      if (maxedCount > 0) {
         GameData.unlock(10);
      }

      if (maxedCount == 3) {
         GameData.unlock(11);
      }

      // Duration texts depend on the level, so they are rebuilt after each purchase.
      this.refreshPrices();
      Renderer.refreshCoins();
   }

   private void refreshPrices() {
      // Each duration is the base time in milliseconds plus 1000 per level, cut to whole seconds:
      // a base of 5000 at level 2 gives 7, so the text shows 7S. now and 8S. in brackets for the
      // next level.
      int first = (GameData.doubleCoinsTime + GameData.upgrades[0][0] * 1000) / 1000;
      int second = (GameData.magnetTime + GameData.upgrades[1][0] * 1000) / 1000;
      int third = (GameData.shieldTime + GameData.upgrades[2][0] * 1000) / 1000;
      this.durationTexts[0] = (new StringBuffer()).append(GameMidlet.cache.getText("S_D")).append(" ").append(first).append("S.").append(" (").append(first + 1).append("S.)").toString();
      this.durationTexts[1] = (new StringBuffer()).append(GameMidlet.cache.getText("S_D")).append(" ").append(second).append("S.").append(" (").append(second + 1).append("S.)").toString();
      this.durationTexts[2] = (new StringBuffer()).append(GameMidlet.cache.getText("S_D")).append(" ").append(third).append("S.").append(" (").append(third + 1).append("S.)").toString();
      // Each text is centred on screen and then shifted right by half an icon width, like
      // upgradeTextX.
      this.durationX[0] = ((ScreenMetrics.screenWidth - FontManager.textWidth(this.durationTexts[0], 1)) >> 1) + (Renderer.shopIconWidth >> 1);
      this.durationX[1] = ((ScreenMetrics.screenWidth - FontManager.textWidth(this.durationTexts[1], 1)) >> 1) + (Renderer.shopIconWidth >> 1);
      this.durationX[2] = ((ScreenMetrics.screenWidth - FontManager.textWidth(this.durationTexts[2], 1)) >> 1) + (Renderer.shopIconWidth >> 1);
   }

   // the achievement list has 20 entries
   private void scrollDown() {
      // The cursor moves inside the window; at the bottom row the window scrolls instead, capped
      // at 20 - visibleRows so the last index is 19. With 5 rows the cursor stays at 4 and the
      // offset stops at 15.
      ++this.cursor;
      if (this.cursor > this.visibleRows - 1) {
         this.cursor = this.visibleRows - 1;
         ++this.scrollOffset;
         if (this.scrollOffset > 20 - this.visibleRows) {
            this.scrollOffset = 20 - this.visibleRows;
         }
      }

      this.layoutItems();
   }

   private void scrollUp() {
      // Mirror of scrollDown: at the top row the window scrolls back, never below offset 0.
      --this.cursor;
      if (this.cursor < 0) {
         this.cursor = 0;
         --this.scrollOffset;
         if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }
      }

      this.layoutItems();
   }

   private void layoutItems() {
      // Wraps the highlighted entry's description to four fifths of the box width.
      this.items = Renderer.wrapText(GameData.getDescription(this.scrollOffset + this.cursor), (4 * this.popupWidth) / 5, 1);
      this.itemCount = this.items.size();

      for(int i = 0; i < this.itemCount; ++i) {
         // The x values are relative to the box; render adds popupX.
         this.itemX[i] = (this.popupWidth - FontManager.textWidth(this.items.elementAt(i).toString(), 1)) >> 1;
      }

      // Centres the block of lines vertically inside the description box.
      this.itemStartY = (this.popupHeight - this.itemCount * FontManager.getFontHeight(1)) >> 1;
   }

   private void showMoneyPopup() {
      // render calls this on every frame while the popup is up, so this guard stops the layout
      // from being recomputed.
      if (this.showPopup) {
         return;
      }

      this.popupBoxWidth = (9 * ScreenMetrics.screenWidth) / 10;
      this.popupBoxHeight = 5 * FontManager.getFontHeight(1);
      this.popupBoxY = (ScreenMetrics.screenHeight - this.popupBoxHeight) >> 1;
      Renderer.setupPanel(this.popupBoxWidth, this.popupBoxHeight);
      this.items = Renderer.wrapText(GameMidlet.cache.getText("MONEY_CONF"), this.popupBoxWidth - 4, 1);
      this.itemCount = this.items.size();

      for(int i = 0; i < this.itemCount; ++i) {
         // Unlike layoutItems, these x values are absolute screen positions that centre each line.
         this.itemX[i] = (ScreenMetrics.screenWidth - FontManager.textWidth(this.items.elementAt(i).toString(), 1)) >> 1;
      }

      this.itemStartY = (this.popupBoxHeight - this.itemCount * FontManager.getFontHeight(1)) >> 1;
      this.showPopup = true;
   }

   public final void render(Graphics g) {
      int i;
      int rowY;
      switch(this.state) {
      case 1:
         // Clears to black before the optional background, then draws button frames 0 to 2 side by
         // side.
         g.setColor(0);
         g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         if (Renderer.background != null) {
            g.drawImage(Renderer.background, Renderer.backgroundX, 0, 0);
         }

         if (Renderer.menuButtons != null) {
            for(i = 0; i < 3; ++i) {
               Renderer.menuButtons.setFrame(i);
               Renderer.menuButtons.setPosition(this.startX + i * Renderer.menuButtonWidth, this.startY);
               Renderer.menuButtons.paint(g);
            }
         }

         Renderer.drawLogo(g);
         Renderer.drawRightButton(g, 2);
         Renderer.drawSoftKeyBar(g);
         Renderer.drawLeftButton(g, Bootstrap.musicOn ? 1 : 0);
         g.drawImage(Renderer.cursorImage, this.cursorX, this.cursorY, 0);
         break;
      case 2:
         Renderer.drawPanel(g);
         g.drawImage(Renderer.cornerImage, ScreenMetrics.screenWidth - Renderer.cornerWidth, 0, 0);
         Renderer.drawSoftKeyBar(g);
         Renderer.drawLeftButton(g, 5);
         Renderer.drawHeader(g, 0, Renderer.getTitleY() + (Renderer.titleBarHeight >> 1), 2);
         // scrollY walks down one box plus padding for each row.
         this.scrollY = this.listTop;

         for(i = 0; i < 3; ++i) {
            rowY = this.scrollY;
            boolean selected = i == this.upgradeIndex;
            g.setColor(6110500);
            g.fillRect(this.boxX, rowY, this.boxWidth, this.boxHeight);
            g.setColor(5059366);
            // The second fill covers the bottom third of the box, where the price strip sits.
            g.fillRect(this.boxX, rowY + this.rowHeight, this.boxWidth, this.boxHeight / 3);
            Renderer.shopIcons.setFrame(i);
            Renderer.shopIcons.setPosition(this.boxX + this.padding, rowY + this.padding);
            Renderer.shopIcons.paint(g);

            for(int star = 0; star < 5; ++star) {
               // Stars below the upgrade's level use frame 1 and the rest use frame 0.
               Renderer.stars.setFrame(star < GameData.upgrades[i][0] ? 1 : 0);
               Renderer.stars.setPosition(this.labelX + star * Renderer.starWidth, rowY + this.lineY);
               Renderer.stars.paint(g);
            }

            // Maxed rows show only the maxed label in place of the duration and price.
            if (GameData.upgrades[i][0] < 5) {
               FontManager.drawText(g, this.durationX[i], rowY + 2, this.durationTexts[i], 1);
               FontManager.drawText(g, this.upgradeTextX, rowY + this.priceY, this.upgradeText, 1);
               FontManager.drawText(g, this.upgradeButtonX + Renderer.coinWidth, rowY + this.costY, Integer.toString(GameData.upgrades[i][1]), 1);
               g.drawImage(Renderer.coinImage, this.upgradeButtonX, rowY + this.priceY, 0);
            } else {
               FontManager.drawText(g, this.maxedX, rowY + this.priceY, this.maxedText, 1);
            }

            if (selected) {
               g.drawImage(Renderer.cursorImage, this.iconX, rowY + this.iconY, 0);
            }

            this.scrollY += this.boxHeight + this.padding;
         }

         Renderer.drawCoins(g);
         Renderer.drawTitle(g, this.titleY);
         if (this.showPopup) {
            // showPopup is already true here, so this returns at once; the panel drawn next has
            // the popup size set when the popup opened.
            this.showMoneyPopup();
            Renderer.drawPanel(g);

            for(int line = 0; line < this.itemCount; ++line) {
               FontManager.drawText(g, this.itemX[line], this.popupBoxY + this.itemStartY + line * FontManager.getFontHeight(1), this.items.elementAt(line).toString(), 1);
            }
         }
         break;
      case 3:
      case 6:
      case 7:
      case 9:
      default:
         break;
      case 4:
         Renderer.drawPanel(g);
         g.drawImage(Renderer.cornerImage, ScreenMetrics.screenWidth - Renderer.cornerWidth, 0, 0);
         Renderer.drawHeader(g, 0, Renderer.getTitleY() + (Renderer.titleBarHeight >> 1), 2);
         Renderer.drawTitle(g, this.titleY);
         Renderer.drawSoftKeyBar(g);
         Renderer.drawLeftButton(g, 5);
         Renderer.drawScrollText(g, (Renderer.titleBarHeight >> 1) + Renderer.titleBarHeight + Renderer.arrowHeight);
         // The up arrow shows unless the text is at the top, and the down arrow shows until the
         // last view height is reached.
         if (Renderer.textScroll != 0) {
            Renderer.drawUpArrow(g, this.upArrowY);
         }

         if (Renderer.textScroll < Renderer.textHeight - Renderer.textViewHeight) {
            Renderer.drawDownArrow(g, this.downArrowY);
         }
         break;
      case 5:
         Renderer.drawBackground(g);
         Renderer.drawScrollText(g, Renderer.getTitleY());
         Renderer.drawLeftButton(g, 8);
         break;
      case 8:
         this.paintMenuButtons(g);
         break;
      case 10:
         this.paintMenuButtons(g);
         break;
      case 11:
         // Falls through to the shared break under case 99.
         this.paintMenuButtons(g);
      case 99:
         break;
      case 12:
         Renderer.drawPanel(g);
         g.drawImage(Renderer.cornerImage, ScreenMetrics.screenWidth - Renderer.cornerWidth, 0, 0);
         Renderer.drawSoftKeyBar(g);
         Renderer.drawLeftButton(g, 5);
         Renderer.drawHeader(g, 0, Renderer.getTitleY() + (Renderer.titleBarHeight >> 2), 2);
         Renderer.drawTitle(g, this.titleY);
         this.scrollY = this.listTop;

         for(i = 0; i < this.visibleRows; ++i) {
            rowY = this.scrollY;
            // The lock uses frame 0 for unlocked entries and frame 1 for locked ones.
            int index = this.scrollOffset + i;
            boolean selected = i == this.cursor;
            g.setColor(4666663);
            g.fillRect(this.boxX, rowY, this.boxWidth, this.boxHeight);
            g.drawImage(Renderer.achievementIcon, this.boxX + this.padding, rowY + this.padding, 0);
            FontManager.drawText(g, this.boxX + (this.padding << 1) + Renderer.achievementIconWidth, rowY + this.instructionTextY, GameData.getTitle(index), 1);
            Renderer.lockSprite.setFrame(GameData.isUnlocked(index) ? 0 : 1);
            Renderer.lockSprite.setPosition(this.iconOffsetX, rowY + this.iconOffsetY);
            Renderer.lockSprite.paint(g);
            if (selected) {
               g.drawImage(Renderer.cursorImage, this.boxX + this.boxWidth - (Renderer.cursorWidth >> 1), rowY + (Renderer.cursorHeight >> 1), 0);
            }

            this.scrollY += this.boxHeight + this.padding;
         }

         g.setColor(4666663);
         g.fillRect(this.popupX, this.popupY, this.popupWidth, this.popupHeight);

         for(int line = 0; line < this.itemCount; ++line) {
            FontManager.drawText(g, this.popupX + this.itemX[line], this.popupY + this.itemStartY + line * FontManager.getFontHeight(1), this.items.elementAt(line).toString(), 1);
         }

         g.drawImage(Renderer.footerImage, ScreenMetrics.screenWidth - Renderer.footerWidth, ScreenMetrics.screenHeight - Renderer.footerHeight / 2, 0);
         // The arrows hide at the first entry and at the last one, index 19.
         if (this.scrollOffset + this.cursor != 0) {
            Renderer.drawUpArrow(g, this.listTop - Renderer.arrowHeight - this.padding);
         }

         if (this.scrollOffset + this.cursor < 19) {
            Renderer.drawDownArrow(g, this.scrollLimitY);
         }
      }

   }

   private void paintMenuButtons(Graphics g) {
      Renderer.drawPanel(g);
      Renderer.drawLeftButton(g, 8);
      Renderer.drawRightButton(g, 9);
      Renderer.drawTitle(g, this.titleY);
   }

   public final void dispose() {
   }

   public final void onPress(int x, int y) {
      // A soft-key tap sets one soft flag, clears the other and reuses the key handler; other
      // flags such as fireDown are left as they were.
      if (Renderer.isLeftButtonHit(x, y)) {
         KeyState.softLeftDown = true;
         KeyState.softRightDown = false;
         this.onKeyPress();
      } else if (Renderer.isRightButtonHit(x, y)) {
         KeyState.softLeftDown = false;
         KeyState.softRightDown = true;
         this.onKeyPress();
      } else {
         switch(this.state) {
         case 1:
            // The bounds are strict, so a tap exactly on the panel edge is ignored.
            if (x > GameData.panelX && x < GameData.panelX + GameData.panelWidth && y > GameData.panelY && y < GameData.panelY + GameData.panelHeight) {
               this.selection = 0;
               this.openSelection();
            }

            if (y > this.startY && y < this.startY + Renderer.menuButtonHeight && x > this.startX && x < this.startX + 3 * Renderer.menuButtonWidth) {
               // Maps the tap to a button column: with 60-wide buttons, a tap 70 past startX gives
               // column 1 and selection 2, the shop.
               this.selection = 1 + (x - this.startX) / Renderer.menuButtonWidth;
               this.openSelection();
            }
            break;
         case 2:
            if (this.showPopup) {
               Renderer.setupPanel(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
               this.showPopup = false;
               return;
            }

            // Each band includes the padding gap below its row, so a tap in that gap buys that
            // row: with listTop 72 and a 48 pitch, y = 130 gives (130 - 72) / 48 = 1.
            if (y > this.listTop && y < this.listTop + 3 * (this.boxHeight + this.padding)) {
               this.upgradeIndex = (y - this.listTop) / (this.boxHeight + this.padding);
               this.buyUpgrade(this.upgradeIndex);
            }
            break;
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         default:
            break;
         case 12:
            // Only taps on or below the down-arrow line or above the list scroll; taps on the rows
            // themselves do nothing.
            if (y >= this.scrollLimitY) {
               this.scrollDown();
            } else if (y <= this.listTop - this.padding) {
               this.scrollUp();
            }
         }

      }
   }

   public final void onRelease(int x, int y) {
      // In the instructions screen the release y is passed to the text drag; other screens ignore
      // releases.
      switch(this.state) {
      case 4:
         Renderer.dragText(y);
      default:
      }
   }

   public final void onDrag(int x, int y) {
   }
}
