/*
 * Checks that Up and Down wrap round the main menu's three rows, and that FIRE, key 5 and the left
 * soft key all choose.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NavigationTest {

   @Test
   public void upAndDownWrapAndTheThreeChooseKeysChoose() throws Exception {
      MenuScreen menu = Emulator.enterMainMenu();
      MainCanvas canvas = MainCanvas.instance;
      // The device's Up key wraps from row 0 to row 2; Down then wraps back to 0.
      Emulator.press(canvas.getKeyCode(Canvas.UP));
      assertEquals(2, menu.selected);
      Emulator.press(canvas.getKeyCode(Canvas.DOWN));
      assertEquals(0, menu.selected);
      Emulator.press(Emulator.DOWN);
      assertEquals(1, menu.selected);
      Emulator.press(Emulator.UP);
      assertEquals(0, menu.selected);

      // The Sound row stays open, so each choice flips it.
      Emulator.press(Emulator.FIRE);
      assertFalse(MainCanvas.options[0]);
      Emulator.press(canvas.getKeyCode(Canvas.FIRE));
      assertTrue(MainCanvas.options[0]);
      // The left soft key chooses as well, and choosing Sound keeps the menu current.
      Emulator.press(Emulator.LEFT_SOFT);
      assertFalse(MainCanvas.options[0]);
      assertSame(menu, canvas.currentState);
   }
}
