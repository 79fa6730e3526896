/*
 * Holds two bitmap fonts, each built from its own image and FontMetrics tables, and sends drawing,
 * width and line-height queries to one of them by a numeric id. Id 0 is the primary font and id 1
 * the secondary one. loadFonts must run before any other method, because the others dereference
 * the static fields it fills.
 */
import javax.microedition.lcdui.Graphics;

final class FontManager {
   private static BitmapFont primaryFont = null;
   private static BitmapFont secondaryFont = null;

   static final void loadFonts() {
      primaryFont = new BitmapFont(ResourceLoader.loadImage("/fnt1.png"), FontMetrics.unicodeCodes, FontMetrics.primaryOffsets, FontMetrics.primaryWidths, 0, false);
      secondaryFont = new BitmapFont(ResourceLoader.loadImage("/fnt2.png"), FontMetrics.unicodeCodesCopy, FontMetrics.secondaryOffsets, FontMetrics.secondaryWidths, 1, false);
   }

   static final void drawText(Graphics g, int x, int y, String text, int fontId) {
      if (fontId == 0) {
         primaryFont.drawText(g, x, y, text);
      } else if (fontId == 1) {
         secondaryFont.drawText(g, x, y, text);
      } else if (fontId == 2) {
         ((BitmapFont)null).drawText(g, x, y, text);
      } else {
         ((BitmapFont)null).drawText(g, x, y, text);
      }

   }

   static final BitmapFont getFont(int fontId) {
      // Any id other than 0 returns the secondary font, whereas drawText and textWidth treat only
      // 1 as that font.
      return fontId == 0 ? primaryFont : secondaryFont;
   }

   static final int textWidth(String text, int fontId) {
      if (fontId == 0) {
         return primaryFont.measureWidth(text);
      } else if (fontId == 1) {
         return secondaryFont.measureWidth(text);
      } else if (fontId == 2) {
         return 0;
      } else {
         return 0;
      }
   }

   static final int getFontHeight(int fontId) {
      if (fontId == 0) {
         return primaryFont.lineHeight;
      } else {
         // Ids other than 0 and 1 report a line height of zero.
         return fontId == 1 ? secondaryFont.lineHeight : 0;
      }
   }
}
