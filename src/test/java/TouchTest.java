/*
 * Checks that a tap on a row chooses it, and that taps on the arrows above and below Help's text
 * box scroll it by one line.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TouchTest {

   @Test
   public void aTapChoosesARowAndScrollsAtTheArrows() throws Exception {
      MenuScreen menu = Emulator.enterMainMenu();
      ListItem helpRow = Emulator.items(menu)[1];
      // The centre of the second row, Help.
      Emulator.tap(helpRow.x + helpRow.width / 2, helpRow.y + helpRow.height / 2);
      Emulator.waitFor("help", () -> MainCanvas.instance.currentState != menu
            && ((MenuScreen) MainCanvas.instance.currentState).state == 1);
      MenuScreen help = (MenuScreen) MainCanvas.instance.currentState;
      assertEquals("Help", Emulator.text(help.titleItem));

      ListItem box = Emulator.items(help)[0];
      // 10 pixels below the box is the down arrow.
      Emulator.tap(64, box.y + box.height + 10);
      assertEquals(1, box.firstLine);
      // 10 pixels above the box is the up arrow.
      Emulator.tap(64, box.y - 10);
      assertEquals(0, box.firstLine);
   }
}
