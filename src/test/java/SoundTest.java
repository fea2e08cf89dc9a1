import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SoundTest {

   @Test
   public void soundFlipsTheOptionAndTheMusic() throws Exception {
      MenuScreen menu = Emulator.enterMainMenu();
      Emulator.waitFor("the title track", () -> ResourceLoader.player != null && ResourceLoader.player.getState() == 400);

      Emulator.press(Emulator.FIRE);
      assertFalse(MainCanvas.options[0]);
      assertEquals("Sound off", Emulator.rows(menu).get(0));
      assertSame(menu, MainCanvas.instance.currentState);
      assertEquals(1, menu.state);
      assertNull(ResourceLoader.player);
      assertEquals(-1, MainCanvas.resourceLoader.currentTrack);

      Emulator.press(Emulator.FIRE);
      assertEquals("Sound on", Emulator.rows(menu).get(0));
      Emulator.waitFor("the title track again", () -> ResourceLoader.player != null && ResourceLoader.player.getState() == 400);
      assertEquals(0, MainCanvas.resourceLoader.currentTrack);
   }
}
