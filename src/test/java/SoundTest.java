/*
 * Checks that choosing Sound flips its row text and the option, and closes or restarts the title
 * track. The menu stays open throughout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SoundTest {

   @Test
   public void soundFlipsTheOptionAndTheMusic() throws Exception {
      MenuScreen menu = Emulator.enterMainMenu();
      // 400 is Player.STARTED.
      Emulator.waitFor("the title track", () -> MusicPlayer.player != null && MusicPlayer.player.getState() == 400);

      // Row 0, Sound, is selected when the menu opens.
      Emulator.press(Emulator.FIRE);
      assertFalse(MainCanvas.options[0]);
      assertEquals("Sound off", Emulator.rows(menu).get(0));
      assertSame(menu, MainCanvas.instance.currentState);
      assertEquals(1, menu.state);
      // Turning Sound off releases the player and sets currentTrack to -1, so update() has nothing
      // to play again.
      assertNull(MusicPlayer.player);
      assertEquals(-1, MainCanvas.musicPlayer.currentTrack);

      // Sound on queues track 0, and the loop starts it.
      Emulator.press(Emulator.FIRE);
      assertEquals("Sound on", Emulator.rows(menu).get(0));
      Emulator.waitFor("the title track again", () -> MusicPlayer.player != null && MusicPlayer.player.getState() == 400);
      assertEquals(0, MainCanvas.musicPlayer.currentTrack);
   }
}
