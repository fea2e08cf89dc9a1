/*
 * Checks that hiding the canvas shows only the pause text and stops frames and music until * is
 * pressed. It also checks that * with Sound off starts no track.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest {

   @Test
   public void hidingPausesUntilStar() throws Exception {
      MenuScreen menu = Emulator.enterMainMenu();
      MainCanvas canvas = MainCanvas.instance;
      Emulator.waitFor("the title track", () -> MusicPlayer.player != null
            && MusicPlayer.player.getState() == Player.STARTED);
      Player paused = MusicPlayer.player;

      canvas.hideNotify();
      // Paused, a paint draws the prompt alone and not the menu under it.
      assertEquals(Arrays.asList("Paused: press *"), Emulator.drawn());
      Emulator.press(Emulator.DOWN);
      Emulator.press(Emulator.FIRE);
      // Time for several frames, had any run.
      Thread.sleep(300);
      // No frame ran: the menu did not move and the stopped track was not started again.
      assertTrue(canvas.pauseShowing);
      assertEquals(0, menu.selected);
      // Paused, the player is stopped and not closed, so update() has not replaced it.
      assertEquals(Player.PREFETCHED, paused.getState());

      // * resumes, and the loop then plays the track again on a new player.
      Emulator.press(Emulator.STAR);
      assertFalse(canvas.pauseShowing);
      Emulator.waitFor("the track again", () -> MusicPlayer.player != paused
            && MusicPlayer.player != null && MusicPlayer.player.getState() == Player.STARTED);

      // With Sound off, * starts no track.
      Emulator.press(Emulator.FIRE);
      // FIRE on the Sound row turned Sound off, which released the player.
      assertFalse(MainCanvas.options[0]);
      canvas.hideNotify();
      Emulator.press(Emulator.STAR);
      Thread.sleep(300);
      assertFalse(canvas.pauseShowing);
      // No player, because with Sound off no track is queued.
      assertNull(MusicPlayer.player);
   }
}
