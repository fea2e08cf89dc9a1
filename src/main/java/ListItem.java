/*
 * Draws and animates one lozenge-shaped menu row. setText stores the caption and wraps or stores
 * the body text, and setState picks the frame sequence for a state. tick moves the opening (state
 * 0) or closing (state 6) animation one step and switches to state 1 or 7 when it ends. drawItem
 * paints the line, lozenge, icon, caption and visible lines, but only while dirty is set, and
 * clears it afterwards. Kind 1 rows span the canvas and show lineCount wrapped lines from
 * firstLine; other kinds take the lozenge frame size.
 */
import javax.microedition.lcdui.Graphics;

public final class ListItem {

   /**
    * Kind 0 draws the lozenge sprite itself; other kinds fill a rectangle scaled to the lozenge
    * frame, and kind 1 also wraps its text over several lines.
    */
   private byte kind;
   public byte state = 7;
   public boolean dirty = true;
   /*- Text alignment: 0 = centered, otherwise left-aligned after the icon -*/
   private int alignment;
   /**
    * Animation step counter: while it is 1 to 6 in states 0 and 6 a line of width*animFrame/6 is
    * drawn, and from 6 upward animFrame-6 is the lozenge frame shown.
    */
   private int animFrame;
   /**
    * A 16 pixel margin, the icon's width and a 4 pixel gap, matching drawItem placing the icon at
    * x+16.
    */
   private int textOffset;
   private int textTop;
   public int width;
   public int height;
   public int lineCount;
   public int x;
   public int y;
   public int firstLine;
   /*- Spacing between wrapped lines. */
   private int lineSpacing;
   public String caption;
   private String captionText;
   public String[] lines;
   private Sprite animator;

   /*- Sprite frame sequences for each item state. */
   private static byte[][] stateFrames = {
           {0, 1, 2}, {2}, {5}, {4}, {3, 3, 3, 3, 3, 3,
                                                  2, 2, 2, 2, 2, 2}, {3},
           {0, 1, 2}, {0}, {4, 4, 4, 4, 4, 4,
                                 2, 2, 2, 2, 2, 2}};
   /**
    * lineColors, captionColors and iconFrames are indexed by the lozenge frame number taken from
    * stateFrames, so each needs an entry for every frame number used there.
    */
   private static int[] lineColors = {16777215, 16777215, 16777215, 0,
                                                           0, 16777215};
   private static int[] captionColors = {15907854, 15907854, 15907854,
                                                           16777215, 16777215, 15907854};
   private static byte[] iconFrames = {1, 1, 1, 0, 0, 0};

   public static Sprite lozengeSprite;
   public static Sprite iconSprite;
   private static SpriteImage lineImage;

   /**
    * width and height are set before setText because kind 1 wrapping reads both; lozengeSprite and
    * iconSprite must already be set.
    */
   public ListItem (String name, String title, int x, int y, int alignment,
         byte kind, int height, Screen parent) {
      this.alignment = alignment;
      this.kind = kind;
      animator = new Sprite(lozengeSprite);
      if (kind == 1) {
         this.width = MainCanvas.canvasWidth;
         this.height = height;
      } else {
         lineCount = 1;
         this.width = animator.getFrameWidth();
         this.height = animator.getFrameHeight();
      }
      setText(name, title, 0);
      setPosition(x, y);
      textOffset = 16 + iconSprite.getFrameWidth() + 4;
   }

   public static void loadSprites() throws Exception {
      if (lozengeSprite == null) {
         lozengeSprite = new Sprite("lozenge");
         lineImage = new SpriteImage("line.png");
      }
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
      // drawItem draws the animator at 0,0, so the sprite reaches the item's position only through
      // this offset.
      animator.setOffset(x, y);
   }

   public final void setText(String name, String text, int extraHeight) {
      this.caption = name;
      this.captionText = name;
      if (captionText != null)
         captionText = captionText + ":";
      if (text == null)
         lines = null;
      else if (kind == 1) {
         extraHeight = height - extraHeight;
         lineSpacing = 4;
         // Fits as many lines as the height allows, then spreads the leftover evenly: height 100
         // with baseline 12 gives (100-4)/16 = 6 lines and spacing (100-72)/7 = 4.
         lineCount = ((extraHeight - lineSpacing)
                 / (MainCanvas.mediumFontBaseline
                            + lineSpacing));
         lineSpacing = (extraHeight - (lineCount
                 * MainCanvas.mediumFontBaseline))
                            / (lineCount + 1);
         lines = Selector.wrapText(text, width - 8,
                 MainCanvas.mediumFont);
         // Shorter text is centred instead: 3 lines in that example give textTop (100-48+4)/2 =
         // 28, while the spacing stays as fitted for 6.
         if (lines.length < lineCount)
            lineCount = lines.length;
         textTop = ((extraHeight - (lineCount
                 * (MainCanvas.mediumFontBaseline
                            + lineSpacing))
                 + lineSpacing) / 2);
      } else {
         lines = new String[1];
         lines[0] = text;
      }
      dirty = true;
   }

   public final void setState(byte newState) {
      // An already hidden item stays hidden, so closing a whole menu does not replay the close
      // animation on it.
      if (state == 7 && newState == 6)
         return;
      state = newState;
      animator.setFrameOrder(stateFrames[state]);
      animator.setFrame(0);
      if (state != 0 && state != 7) {
         // Closing starts on the last opening frame with animFrame 6+3 = 9, so tick counts back
         // through frames 2, 1, 0 before the line shrinks.
         if (state == 6) {
            animFrame = 6
                                + stateFrames[6].length;
            animator.setFrame(stateFrames[6].length - 1);
         }
      } else {
         animFrame = 0;
         animator.visible = false;
      }
      dirty = true;
   }

   public final void tick() {
      int tmpFrame = animator.frameIndex;
      animator.nextFrame();
      if (tmpFrame != animator.frameIndex)
         dirty = true;
      switch (state) {
      case 0:
         // Opening trace: animFrame 1 to 5 only grow the line, at 6 the sprite appears on frame 0,
         // at 7 it shows frame 1, and at 8 the item becomes state 1.
         animFrame++;
         tmpFrame = animFrame - 6;
         if (tmpFrame == 0)
            animator.visible = true;
         if (tmpFrame >= stateFrames[0].length - 1) {
            setState((byte)1);
            return;
         }
         if (tmpFrame >= 0) {
            animator.setFrame(tmpFrame);
            return;
         }
         return;
      case 6:
         // Closing trace from 9: frames 2, 1, 0 at animFrame 8, 7, 6, the sprite hides at 5, the
         // line shrinks down to 1, and below 0 the item becomes state 7.
         animFrame--;
         tmpFrame = animFrame - 6;
         if (tmpFrame == -1)
            animator.visible = false;
         else if (tmpFrame >= 0)
            animator.setFrame(tmpFrame);
         if (animFrame < 0)
            setState((byte)7);
         break;
      }
   }

   public final void drawItem(Graphics g) {
      if (!dirty)
         return;
      g.setFont(MainCanvas.mediumFont);
      int middleHeight = height >> 1;
      int top = middleHeight + y;
      int frameHeight = MainCanvas.lozengeHeights[stateFrames
              [state][animator.frameIndex]];
      // The line grows from the centre: width 240 at animFrame 3 draws 120 pixels starting at
      // x+60, clipped to one pixel high.
      if ((state != 0 && state != 6)
              || animFrame <= 0
              || animFrame > 6) {
      } else {
         int lineWidth = width
                                 * animFrame / 6;
         g.setClip(x + (width - lineWidth) / 2, top, lineWidth, 1);
         lineImage.draw(g, x, top);
         g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
      }
      MainCanvas.setGraphicsColor(g, 16777215);
      if (animator.visible) {
         if (kind == 0) {
            /*- 0: one-line items animated */
            animator.draw(g, 0, 0);
         } else {
            // Scales against frame 2, the fully open frame: frame height 10 when frame 2 is 20 and
            // the item is 100 tall gives 50.
            frameHeight = frameHeight
                                    * height / MainCanvas.lozengeHeights[2];
            int frameTop = y + (height - frameHeight) / 2;
            if (kind == 2) {
               MainCanvas.setGraphicsColor(g, 0);
            } else if (state == 2) {
               MainCanvas.setGraphicsColor(g, 2654392);
            } else if (state == 3) {
               MainCanvas.setGraphicsColor(g, 15705088);
            } else {
               MainCanvas.setGraphicsColor(g, 0);
            }
            g.fillRect(x, frameTop, width, frameHeight);
            lineImage.draw(g, x, frameTop);
            lineImage.draw(g, x, frameTop + frameHeight);
         }
         g.setClip(x, y + (height - frameHeight) / 2, width,
                 frameHeight);
         int textLeft = x;
         int textY;
         if (kind == 1)
            textY = y + textTop;
         else
            textY = top
                            - MainCanvas.mediumFontBaseline / 2;
         int textX;
         int horizontalAnchor;
         if (alignment == 0) {
            textX = textLeft + width / 2;
            horizontalAnchor = Graphics.HCENTER | Graphics.TOP;
         } else {
            textX = (textLeft
                                 + textOffset);
            horizontalAnchor = Graphics.TOP | Graphics.LEFT;
         }
         if (kind == 2) {
            ((SpriteImage) null).drawWithAnchor(g, textX, top,
                    Graphics.HCENTER | Graphics.VCENTER);
         }
         if (captionText != null) {
            int lozengeFrame = stateFrames[state][animator
                    .frameIndex];
            iconSprite.drawFrame(g, iconFrames[lozengeFrame],
                    x + 16, (y + (height
                                          - iconSprite.getFrameHeight()) / 2));
            MainCanvas.setGraphicsColor(g, captionColors[lozengeFrame]);
            MainCanvas.drawText(g, captionText, textLeft + textOffset, textY,
                    Graphics.TOP | Graphics.LEFT);
            if (alignment == 1)
               textX += (MainCanvas.mediumFont.stringWidth(captionText)
                       + 4);
         }
         if (lines != null) {
            MainCanvas.setGraphicsColor(g, lineColors[stateFrames[state]
                                                      [animator.frameIndex]]);
            int i = firstLine;
            for (int end = firstLine + lineCount;
                 (i < end) && (i < lines.length); i++) {
               if (Selector.highlightLines) {
                  // These are reference comparisons, so only the exact String objects held in
                  // Selector.specialTexts get the other colour.
                  if (lines[i] != Selector.specialTexts[0]
                          && lines[i] != Selector.specialTexts[4])
                     g.setColor(16777215);
                  else
                     g.setColor(16208640);
               }
               MainCanvas.drawText(g, lines[i], textX, textY,
                       horizontalAnchor);
               textY += (MainCanvas.mediumFontBaseline + lineSpacing);
            }
         }
         g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
      }
      dirty = false;
   }
}
