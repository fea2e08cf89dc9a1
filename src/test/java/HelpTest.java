/*
 * Opens Help from the main menu and checks that its text box scrolls one line per key and stays
 * within its text. It also checks that its arrows show only where there is more to see, and that
 * the right soft key returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

   @Test
   public void helpScrollsLineByLineWithinItsTextAndGoesBack() throws Exception {
      MenuScreen menu = Emulator.enterMainMenu();
      Emulator.press(Emulator.DOWN);
      Emulator.press(Emulator.FIRE);
      Emulator.waitFor("help", () -> MainCanvas.instance.currentState != menu
            && ((MenuScreen) MainCanvas.instance.currentState).state == 1);
      MenuScreen help = (MenuScreen) MainCanvas.instance.currentState;
      ListItem box = Emulator.items(help)[0];
      assertEquals(Screen.getText(4), Emulator.text(box));
      // The first line shown on the last page; for example, 10 lines with 4 visible gives 6.
      int lastPage = box.lines.length - box.lineCount;
      assertTrue(lastPage > 1);
      // The arrows sit centred above and below the box; one paint draws the up arrow, then the down.
      int up = box.y - 10, down = box.y + box.height + 10;
      // x 63 is the middle of the 128-pixel-wide screen, where the arrows are centred.
      Emulator.waitFor("the down arrow", () -> Emulator.white(63, down));
      assertFalse(Emulator.white(63, up));

      // Up on the first line does not wrap: firstLine stays 0.
      Emulator.press(Emulator.UP);
      assertEquals(0, box.firstLine);
      Emulator.press(Emulator.DOWN);
      assertEquals(1, box.firstLine);
      Emulator.waitFor("the up arrow", () -> Emulator.white(63, up));
      // Two presses more than needed show that scrolling stops at lastPage.
      for (int i = 0; i < lastPage + 2; i++) {
         Emulator.press(Emulator.DOWN);
      }
      assertEquals(lastPage, box.firstLine);
      Emulator.waitFor("the down arrow to go", () -> !Emulator.white(63, down));
      Emulator.press(Emulator.UP);
      assertEquals(lastPage - 1, box.firstLine);

      // The right soft key is the back key.
      Emulator.press(Emulator.RIGHT_SOFT);
      Emulator.waitFor("the main menu", () -> MainCanvas.instance.currentState == menu);
   }
}
