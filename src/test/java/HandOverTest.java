/*
 * Enters the licence flow at its hand-over step and checks that it counts down into the main menu,
 * with its title and its three rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class HandOverTest {

   @Test
   public void stepTwoCountsDownIntoTheMainMenu() throws Exception {
      GameStartScreen screen = Emulator.enterLicenceFlow((byte) 2, new SoundPlayer());
      // exitFlag is up while the hand-over runs, and it is down again once the menu is current.
      assertTrue(MainCanvas.exitFlag);
      MenuScreen menu = screen.midlet.mainMenu;
      Emulator.waitFor("the main menu", () -> MainCanvas.instance.currentState == menu);
      assertTrue(GameStartScreen.countdown < 1);
      assertFalse(MainCanvas.exitFlag);
      assertEquals("Main menu", Emulator.text(menu.titleItem));
      assertEquals(Arrays.asList("Sound on", "Help", "Exit"), Emulator.rows(menu));
   }
}
