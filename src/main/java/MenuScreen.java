/*
 * Runs a menu or message screen as a state machine over ListItem rows. setItems, setMessage or
 * setChoice build the rows and layout, onShow restarts their opening, update is called per frame
 * to animate and handle keys and taps, and paint redraws only what the needsRedraw, scrolled and
 * changed flags mark. State goes from 0 (opening) to 1 (shown) once every row is open, to 2 on a
 * press, then back to 1 or, after a countdown, to 3 (closing) and 4 when every row is hidden. Then
 * the listener gets the selected index, its first line and the press kind, and a back press
 * switches to the stored screen or display.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen {

   /*- 0=opening, 1=shown, 2=pressed, 3=closing, 4=closed -*/
   public byte state;
   public int scrollStep = 1;

   public static Selector background;

   /*- Sprites: up/down arrows, "select"/"back" prompts. -*/
   public static Sprite arrowSprite;
   public static Sprite okSprite;
   public static Sprite backSprite;

   public int selected;
   private int scrollOffset;

   private ListItem[] items;
   private ListItem[] choiceItems;
   public ListItem titleItem;
   private String[] choiceLabels;

   /**
    * Index 0 enables the select key and tapping rows, index 1 the back key; paint draws the soft
    * key for each enabled one.
    */
   public boolean[] actions = new boolean[2];
   public boolean[] selectable;
   public boolean[] checked;

   private int contentTop;
   private int contentBottom;
   /*- Number of items drawn per page; itemGap - space between them. -*/
   private int visibleCount;
   private int itemGap;
   private int itemCount;
   /**
    * 0 for the select key or a tap, 1 for back; only 1 makes the end of closing switch to the
    * stored return screen and display.
    */
   private byte pressKind;
   /**
    * needsRedraw repaints the whole screen, scrolled only the band between the arrows, changed
    * only the soft keys; paint clears all three.
    */
   private boolean needsRedraw;
   private boolean scrolled;
   private boolean changed;
   private boolean navigable;
   /*- 1 = a single scrolling text item, 0 = a list of items. -*/
   private byte singleRow;
   private Screen listener;
   private Displayable returnDisplay;
   private Screen returnScreen;
   private Selector choice;
   /**
    * Remaining update calls in state 2 before rows start closing: 4 after a key, 6 after a tap.
    */
   private int countdown;

   /**
    * Restarts the opening animation of the title, choice and list rows; update stays in state 0
    * until every list row reaches state 1.
    */
   public final void onShow() {
      if (titleItem != null)
         titleItem.setState((byte)0);
      if (choiceItems != null)
         for (int counter = 0; counter < choiceItems.length; ++counter)
            choiceItems[counter].setState((byte)0);
      if (items != null)
         for (int counter = 0; counter < items.length; ++counter)
            items[counter].setState((byte)0);
      state = 0;
      needsRedraw = true;
   }

   /**
    * The row's text is rebuilt from label every time, so repeated calls never stack suffixes. i
    * must be a valid index in both checked and items.
    */
   public final void setChecked(int i, String label, boolean value) {
      checked[i] = value;
      if (checked[i])
         items[i].setText(null,
               label + " " + Screen.getText(27), 0);
      else
         items[i].setText(null,
               label + " " + Screen.getText(28), 0);
   }

   /**
    * Drops row i and shifts later rows down: with 4 rows and i 1, row 0 stays and rows 2 and 3
    * become 1 and 2. itemCount must equal items.length on entry; selectable, checked and selected
    * are not changed.
    */
   public final void removeItem(int i) {
      itemCount--;
      ListItem[] listitems = new ListItem[itemCount];

      System.arraycopy(items, 0, listitems, 0, i);
      System.arraycopy(items, i + 1, listitems, i, itemCount - i);
      items = listitems;
   }

   /**
    * A non-null screen turns the back key on; a null one leaves actions[1] as it was. Both targets
    * are used when a back press finishes closing.
    */
   public final void setBackScreen(Screen screen, Displayable display) {
      returnScreen = screen;
      returnDisplay = display;
      if (screen != null)
         actions[1] = true;
   }

   public final void setMessage(String title, String text, Screen target) {
      setMessageWithAction(title, text, target, false);
   }

   /*
    * Displays a single scrolling text item.
    */
   public final void setMessageWithAction(String title, String text,
         Screen target, boolean fitHeight) {
      listener = target;
      contentTop = 0;
      if (title != null) {
         // The title lozenge sits 8 pixels from the top, and content starts below its frame height
         // plus 16.
         titleItem = new ListItem(null, title, 0, 8, 0,
               (byte)0, 0, this);
         contentTop = ListItem.lozengeSprite.getFrameHeight() + 16;
         titleItem.setState((byte)0);
      }
      // Room is kept for the up arrow above the content and for the back sprite and down arrow
      // below it.
      contentTop += arrowSprite.getFrameHeight();
      contentBottom = height - backSprite.getFrameHeight()
                              - arrowSprite.getFrameHeight();
      visibleCount = 1;
      items = new ListItem[1];
      items[0] = new ListItem(null, text, 0, contentTop + 8, 0,
            (byte)1, contentBottom - contentTop - 16,
            this);
      // Scrolling here counts text lines: visibleCount is how many lines fit and itemCount how
      // many the text wrapped to, and update copies scrollOffset into items[0].firstLine.
      visibleCount = items[0].lineCount;
      itemCount = items[0].lines.length;
      // When all lines fit, the row shrinks to them around its old middle: 3 lines with baseline
      // 12 give (12+4)*3+16 = 64 pixels, and setText runs again to refit the lines to that height.
      if (fitHeight && visibleCount >= itemCount) {
         int middle = items[0].y + items[0].height / 2;
         items[0].height = (MainCanvas.mediumFontBaseline + 4) * itemCount
                                + 16;
         items[0].setText(null, text, 0);
         items[0].setPosition(items[0].x,
               middle - items[0].height / 2);
      }
      scrollStep = 1;
      state = 0;
      selected = 0;
      scrollOffset = 0;
      singleRow = 1;
   }

   /**
    * Lays out one lozenge row per text between the title and the soft keys, with top pixels left
    * free above the list; captions may be null.
    */
   public final void setItems(String title, String[] captions,
         String[] texts, boolean navigate, int top,
         Screen target) {
      listener = target;
      navigable = navigate;
      contentTop = 0;
      int available = height - top;
      if (title != null) {
         titleItem = new ListItem(null, title, 0, 8, 0,
               (byte)0, 0, this);
         contentTop = ListItem.lozengeSprite.getFrameHeight() + 16;
         titleItem.setState((byte)0);
         available -= contentTop;
      }
      contentTop += top;
      available -= arrowSprite.getFrameHeight();
      available -= okSprite.getFrameHeight();
      contentTop += arrowSprite.getFrameHeight();
      // Each row takes the lozenge height plus an 8 pixel gap: 200 available pixels with a 30
      // pixel lozenge give (200-8)/38 = 5 rows, fewer if there are fewer texts.
      visibleCount = (available - 8) / (8
                                           + ListItem.lozengeSprite.getFrameHeight());
      itemGap = 8;
      if (visibleCount > (texts).length)
         visibleCount = (texts).length;
      // Centres the page in the leftover space: 5 rows use 190 of 200 pixels, so contentTop moves
      // down 5; contentBottom is where paint puts the down arrow.
      contentTop += (available - visibleCount
              * (ListItem.lozengeSprite.getFrameHeight() + itemGap)) / 2;
      contentBottom = (contentTop
            + (visibleCount
                        * (ListItem.lozengeSprite.getFrameHeight() + itemGap))
            + itemGap);
      // Rows are created at 0,0 because paint positions each visible row as it draws it; every row
      // starts selectable.
      items = new ListItem[texts.length];
      selectable = new boolean[texts.length];
      for (int index = 0; index < texts.length; index++) {
         String caption = null;
         if (captions != null)
            caption = captions[index];
         items[index] = new ListItem(caption, texts[index], 0, 0, 0,
               (byte)0, 0, this);
         items[index].setState((byte)0);
         selectable[index] = true;
      }
      itemCount = items.length;
      if (navigable)
         actions[0] = true;
      state = 0;
      selected = 0;
      scrollOffset = 0;
      singleRow = 0;
   }

   /**
    * Shows the selector's sprite with two labelled lozenges, its kind name and its value, above a
    * navigable list of strings.
    */
   public final void setChoice(String[] strings, Selector selector,
         Screen out) {
      choice = selector;
      int choicesHeight = (MainCanvas.labelFontHeight
                     + ListItem.lozengeSprite.getFrameHeight() + 4) << 1;
      int spriteBottom = selector.sprite.getFrameHeight() + 2;
      int listTop = spriteBottom + choicesHeight;
      int itemY = spriteBottom + (MainCanvas.labelFontHeight + 2);
      // If centerY lies below the natural list top, the list starts at centerY and the two
      // lozenges move down by half of the extra space above.
      if (centerY > listTop) {
         listTop = centerY;
         itemY += ((centerY - selector.sprite.getFrameHeight() - 2 - choicesHeight) / 2);
      }
      choiceItems = new ListItem[2];
      choiceLabels = new String[2];
      choiceLabels[0] = Screen.getText(53);
      // Kind 15 shows the name at index 0 instead of its own.
      if (selector.kind == 15)
         choiceItems[0] = new ListItem(null, Selector.kindNames[0],
               0, itemY, 0, (byte)0, 0, this);
      else
         choiceItems[0] = new ListItem(null, Selector.kindNames[selector.kind],
               0, itemY, 0, (byte)0, 0, this);
      choiceLabels[1] = Screen.getText(42);
      itemY += (ListItem.lozengeSprite.getFrameHeight()
                      + MainCanvas.labelFontHeight + 2);
      choiceItems[1] = new ListItem(null,
            "" + selector.value, 0, itemY, 0, (byte)0, 0,
            this);
      for (int index = 0; index < choiceItems.length; index++)
         choiceItems[index].setState((byte)0);
      setItems(null, null, strings, true, listTop, out);
   }

   /**
    * Steps the animation of every row once; used while opening and closing.
    */
   private void refreshItems() {
      if (titleItem != null)
         titleItem.tick();
      if (choiceItems != null)
         for (int counter = 0; counter < choiceItems.length; ++counter)
            choiceItems[counter].tick();
      for (int counter = 0; counter < items.length; ++counter)
         items[counter].tick();
   }

   public final void update() {
      if (state == 0) {
         /*- Opening animation */
         boolean allItemsShown = true;
         refreshItems();
         // Only list rows are checked, not the title or choice rows; once all are open, a
         // navigable list highlights its selected row with state 2.
         for (int counter = 0; counter < items.length; ++counter)
            if (items[counter].state != 1)
               allItemsShown = false;
         if (allItemsShown) {
            /*- The screen shows (part) of the items, enable the scroller. */
            if (navigable)
               items[selected].setState((byte)2);
            state = 1;
         }
         needsRedraw = true;
      } else if (state == 3) {
         // Closing ends when every list row has reached the hidden state 7.
         boolean allItemsHidden = true;
         for (int counter = 0; counter < items.length; ++counter)
            if (items[counter].state != 7)
               allItemsHidden = false;
         if (allItemsHidden) {
            /*- All items disappeared: go back if requested and notify the listener */
            if (pressKind == 1) {
               // Each target is cleared after use so it is switched to only once.
               if (returnScreen != null) {
                  Screen.game.setScreen(returnScreen);
                  returnScreen = null;
               }
               if (returnDisplay != null) {
                  Screen.game.switchDisplay(returnDisplay);
                  returnDisplay = null;
               }
            }
            if (listener != null)
               listener.showMessage(this, selected,
                     items[selected].lines[0], pressKind);
            state = 4;
            return;
         }
         /*- Not all items disappeared: continue waiting for it. */
         refreshItems();
         needsRedraw = true;
      } else if (state == 2) {
         // Since singleRow is only ever 0 or 1, this holds just for a select press on an
         // unselectable list row: the listener is told at once and the menu stays open.
         if (pressKind != 1
              && singleRow != 1 && (singleRow != 0
                                                    || !selectable[selected])) {
            /*-
               Item that does not close the menu: notify the listener
               and return to the shown state.
            */
            if (listener != null)
               listener.showMessage(this, selected,
                     items[selected].lines[0], pressKind);
            okSprite.setFrame(0);
            backSprite.setFrame(0);
            changed = true;
            state = 1;
         } else {
            // Otherwise the soft key stays drawn pressed for the countdown, then every row starts
            // closing and the state moves to 3.
            --countdown;
            if (countdown <= 0) {
               if (titleItem != null)
                  titleItem.setState((byte)6);
               if (choiceItems != null)
                  for (int counter = 0; counter < choiceItems.length; ++counter)
                     choiceItems[counter].setState((byte)6);
               for (int counter = 0; counter < items.length; ++counter)
                  items[counter].setState((byte)6);
               state = 3;
               okSprite.setFrame(0);
               backSprite.setFrame(0);
               changed = true;
               needsRedraw = true;
            }
         }
      } else {
         // This branch runs in state 1 and also in state 4, since no other branch matches them.
         if (Screen.game.consumeKey(16384)
              && items != null) {
            if (state == 1) {
               // Screen.pointerX is tested against a band four arrow widths wide around the
               // centre, and Screen.pointerY against a band from two arrow heights above
               // contentTop down to one below it.
               if (scrollOffset > 0
                    && Screen.pointerX > (width / 2
                                                 - 2 * arrowSprite.getFrameWidth())
                    && Screen.pointerX < (width / 2
                                                 + 2 * arrowSprite.getFrameWidth())
                    && Screen.pointerY > contentTop
                                                     - 2 * arrowSprite.getFrameHeight()
                    && Screen.pointerY < (contentTop
                                                     + arrowSprite.getFrameHeight())) {
                  // Sent as a key code, so a touch goes down the same path as a key press.
                  Screen.game.keyPressed(Canvas.KEY_NUM2);
                  return;
               }
               if (scrollOffset + visibleCount < itemCount
                    && Screen.pointerX > (width / 2
                                                 - 2 * arrowSprite.getFrameWidth())
                    && Screen.pointerX < (width / 2
                                                 + 2 * arrowSprite.getFrameWidth())
                    && Screen.pointerY > contentBottom
                                                     - arrowSprite.getFrameHeight()
                    && Screen.pointerY < (contentBottom
                                                     + 2 * arrowSprite.getFrameHeight()))
               {
                  Screen.game.keyPressed(Canvas.KEY_NUM8);
                  return;
               }
            }
            // Hit test over the visible rows only: on-screen row counter maps to
            // items[counter+scrollOffset], and a hit needs a navigable list with select enabled.
            int shown = Math.min(itemCount, visibleCount);
            for (int counter = 0; counter < shown; counter++) {
               if ((navigable
                             && (Screen.pointerX
                                    > items[(counter + scrollOffset)].x)
                             && (Screen.pointerX
                                    < (items[(counter + scrollOffset)].x
                                       + items[(counter + scrollOffset)].width))
                             && (Screen.pointerY
                                    > items[(counter + scrollOffset)].y)
                             && (Screen.pointerY
                                    < (items[(counter + scrollOffset)].y
                                       + items[(counter + scrollOffset)].height))
                             && actions[0])) {
                  // The tapped row becomes the selection and shows the pressed state 3, with a
                  // countdown of 6 instead of the 4 used for keys.
                  Screen.game.clearKeys();
                  okSprite.setFrame(1);
                  changed = true;
                  if (navigable) {
                     items[selected].setState((byte)1);
                     selected = counter + scrollOffset;
                     items[selected].setState((byte)3);
                  }
                  state = 2;
                  countdown = 6;
                  pressKind = 0;
               }
            }
         }
         if (Screen.game.consumeKey(1)) {
            // Up on a list wraps from the first row to the last and scrolls to the last page: 7
            // rows with 5 visible give scrollOffset 2. Without a selection the view scrolls up by
            // scrollStep, not below 0.
            if (navigable) {
               items[selected].setState((byte)1);
               selected--;
               if (selected < 0) {
                  selected = items.length - 1;
                  if (items.length > visibleCount) {
                     scrollOffset = items.length - visibleCount;
                     if (scrollOffset < 0)
                        scrollOffset = 0;
                     scrolled = true;
                  }
               } else if (selected < scrollOffset) {
                  scrollOffset = selected;
                  scrolled = true;
               }
               items[selected].setState((byte)2);
            } else if (scrollOffset > 0) {
               scrollOffset -= scrollStep;
               if (scrollOffset < 0)
                  scrollOffset = 0;
               scrolled = true;
            }
         } else if (Screen.game.consumeKey(2)) {
            if (navigable) {
               items[selected].setState((byte)1);
               selected++;
               if (selected >= items.length) {
                  selected = 0;
                  if (items.length > visibleCount) {
                     scrollOffset = 0;
                     scrolled = true;
                  }
               } else if (selected >= (scrollOffset + visibleCount)) {
                  scrollOffset = selected - visibleCount + 1;
                  scrolled = true;
               }
               items[selected].setState((byte)2);
            } else if (scrollOffset + visibleCount < itemCount) {
               scrollOffset += scrollStep;
               if (scrollOffset + visibleCount > itemCount)
                  scrollOffset = itemCount - visibleCount;
               scrolled = true;
            }
         } else if (Screen.game.consumeKey(16)
                    || Screen.game.consumeKey(Selector.okKey)) {
            if (actions[0]) {
               Screen.game.clearKeys();
               okSprite.setFrame(1);
               changed = true;
               if (navigable)
                  items[selected].setState((byte)3);
               state = 2;
               countdown = 4;
               pressKind = 0;
            }
         } else if (Screen.game.consumeKey(Selector.backKey)
                    && actions[1]) {
            Screen.game.clearKeys();
            backSprite.setFrame(1);
            changed = true;
            state = 2;
            countdown = 4;
            pressKind = 1;
         }
         // A message row scrolls by moving its first drawn line to the scroll offset.
         if (singleRow == 1 && (items[0].firstLine
                                       != scrollOffset)) {
            scrolled = true;
            items[0].firstLine = scrollOffset;
         }
      }
      Screen.game.requestRepaint();
   }

   /**
    * Rows redraw themselves only when dirty, so forcing dirty after clearing an area is what
    * repaints them there.
    */
   public final void paint(Graphics graphics) {
      if (needsRedraw) {
         graphics.setColor(1249814);
         graphics.fillRect(0, 0, this.width, this.height);
         background.drawBackground(graphics);
         if (titleItem != null)
            titleItem.drawItem(graphics);
         if (choice != null)
            choice.draw(graphics, 0);
         if (choiceItems != null) {
            for (int counter = 0; counter < choiceItems.length; ++counter) {
               // The lozenge labels appear only while the screen is shown or pressed.
               if (state == 1 || state == 2) {
                  graphics.setFont(MainCanvas.labelFont);
                  MainCanvas.drawShadowedString(graphics,
                        choiceLabels[counter],
                        centerX, (choiceItems[counter].y
                                          - MainCanvas.labelFontBaseline - 2),
                        Graphics.HCENTER | Graphics.TOP);
               }
               choiceItems[counter].drawItem(graphics);
            }
         }
      } else if (scrolled) {
         // After a scroll only the band from one arrow height above contentTop to one below
         // contentBottom is cleared, then the clip is reset so rows and arrows draw normally.
         graphics.setClip(0, contentTop - arrowSprite.getFrameHeight(),
               this.width, (contentBottom - contentTop
                                                    + (arrowSprite.getFrameHeight() << 1)));
         graphics.setColor(1249814);
         graphics.fillRect(0, 0, this.width, this.height);
         background.drawBackground(graphics);
         graphics.setClip(0, 0, this.width, this.height);
      }
      if (singleRow == 0) {
         // List rows are stacked from contentTop plus one gap, starting at row scrollOffset.
         int rowY = contentTop + itemGap;
         for (int row = 0;
                 row < visibleCount && ((row + scrollOffset)
                                                < items.length);
                 row++) {
            int index = row + scrollOffset;
            if (needsRedraw || scrolled)
               items[index].dirty = true;
            items[index].setPosition(0, rowY);
            items[index].drawItem(graphics);
            rowY += items[index].height + itemGap;
         }
      } else {
         if (needsRedraw || scrolled)
            items[0].dirty = true;
         items[0].drawItem(graphics);
      }
      // Arrows show only in state 1: the up one when scrolled down, the down one when rows remain
      // below.
      if ((needsRedraw || scrolled) && state == 1) {
         if (scrollOffset > 0)
            arrowSprite.drawFrame(graphics, 0, ((width
                                                          - arrowSprite.getFrameWidth())
                                                         / 2),
                  contentTop - arrowSprite.getFrameHeight());
         if (scrollOffset + visibleCount < itemCount)
            arrowSprite.drawFrame(graphics, 1, ((width
                                                         - arrowSprite.getFrameWidth())
                                                        / 2),
                  contentBottom);
      }
      // Soft keys are left undrawn during the opening and closing animations.
      if ((needsRedraw || changed || scrolled)
              && state != 0 && state != 3) {
         if (actions[0])
            background.drawSoftKey(graphics, Selector.okKey,
                  okSprite);
         if (actions[1])
            background.drawSoftKey(graphics,
                  Selector.backKey, backSprite);
      }
      needsRedraw = false;
      scrolled = false;
      changed = false;
   }
}
