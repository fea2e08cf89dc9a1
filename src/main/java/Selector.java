import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game object: loads the shared sprites, builds the main menu, starts the licence flow and
 * answers the menus it listens to.
 */
public final class Selector extends Screen {

   /** Left and right soft-key flags. */
   public static final int okKey = 1024;
   public static final int backKey = 2048;
   /** The licence URL from the application properties; null when none is set. */
   public static String selected = GameMidlet.midlet.getAppProperty("H3GGAMEURL");
   public static String BUY;
   public static Screen cancelScreen;
   public static String[] kindNames;
   public static String[] specialTexts;
   public static boolean highlightLines;
   public Sprite sprite;
   public int kind;
   public int value;
   public Sprite background;
   public MenuScreen mainMenu;

   public Selector() throws Exception {
      ListItem.loadSprites();
      ListItem.iconSprite = new Sprite("icon");
      MenuScreen.arrowSprite = new Sprite("arrow");
      MenuScreen.okSprite = new Sprite("ok");
      MenuScreen.backSprite = new Sprite("back");
      this.background = new Sprite("background");
      MenuScreen.background = this;
      this.mainMenu = new MenuScreen();
      this.mainMenu.setItems(getText(0), null,
            new String[] {getText(1), getText(2), getText(3)}, true, 0, this);
      // Sound is a checked row that stays open when chosen.
      this.mainMenu.checked = new boolean[1];
      this.mainMenu.setChecked(0, getText(1), MainCanvas.options[0]);
      this.mainMenu.selectable[0] = false;
      game.setScreen(new GameStartScreen(this, (byte) 0));
      MainCanvas.queueTrack(0, -1);
   }

   /**
    * The main menu's choices: 0 Sound, 1 Help, 2 Exit.
    */
   public final void showMessage(final MenuScreen screen, final int index, final String text, final byte pressKind) {
      if (index == 0) {
         MainCanvas.options[0] = !MainCanvas.options[0];
         this.mainMenu.setChecked(0, getText(1), MainCanvas.options[0]);
         if (MainCanvas.options[0]) {
            MainCanvas.queueTrack(0, -1);
         } else {
            MainCanvas.releaseMusic();
            MainCanvas.musicPlayer.currentTrack = -1;
         }
      } else if (index == 1) {
         MenuScreen help = new MenuScreen();
         help.setMessage(getText(2), getText(4), null);
         help.setBackScreen(this.mainMenu, null);
         game.setScreen(help);
      } else {
         game.stopRunning();
      }
   }

   public final void drawBackground(Graphics g) {
      this.background.draw(g, 0, 0);
   }

   /** okKey's sprite sits in the bottom-left corner, backKey's in the bottom-right. */
   public final void drawSoftKey(Graphics g, int key, Sprite keySprite) {
      int x = key == okKey ? 0 : this.width - keySprite.getFrameWidth();
      keySprite.draw(g, x, this.height - keySprite.getFrameHeight());
   }

   public final void draw(Graphics g, int y) {
      this.sprite.draw(g, this.centerX - this.sprite.getFrameWidth() / 2, y);
   }

   public final void startNewGame() {
      game.setScreen(this.mainMenu);
   }

   public final void loadSavedGame() {
      game.setScreen(this.mainMenu);
   }

   /**
    * Breaks text into lines no wider than width, at spaces; a '\n' starts a new line, so "\n\n"
    * leaves an empty one. A single word wider than width keeps a line of its own.
    */
   public static String[] wrapText(String text, int width, Font font) {
      Vector lines = new Vector();
      int start = 0;
      do {
         int end = text.indexOf('\n', start);
         if (end < 0) {
            end = text.length();
         }
         String line = null;
         for (int word = start; word < end; ) {
            int space = text.indexOf(' ', word);
            if (space < 0 || space > end) {
               space = end;
            }
            String next = text.substring(word, space);
            if (line == null) {
               line = next;
            } else if (font.stringWidth(line + " " + next) > width) {
               lines.addElement(line);
               line = next;
            } else {
               line = line + " " + next;
            }
            word = space + 1;
         }
         lines.addElement(line == null ? "" : line);
         start = end + 1;
      } while (start <= text.length());
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
