/*
 * Checks that the title track starts once its request has been taken from the queue, and that it
 * starts again after ending.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

   @Test
   public void theTitleTrackStartsAndLoops() throws Exception {
      Emulator.start(true);
      Emulator.waitFor("the title track", () -> MainCanvas.pendingTrack == -1
            && MusicPlayer.player != null && MusicPlayer.player.getState() == Player.STARTED);
      assertEquals(0, MainCanvas.musicPlayer.currentTrack);
      Player first = MusicPlayer.player;
      // A new player object means update() found the old one no longer started and played the
      // track again.
      Emulator.waitFor("the track to start again", () -> MusicPlayer.player != first
            && MusicPlayer.player != null && MusicPlayer.player.getState() == Player.STARTED);
   }
}
