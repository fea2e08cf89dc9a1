import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

   @Test
   public void theTitleTrackStartsAndLoops() throws Exception {
      Emulator.start(true);
      Emulator.waitFor("the title track", () -> MainCanvas.pendingAction == -1
            && ResourceLoader.player != null && ResourceLoader.player.getState() == Player.STARTED);
      assertEquals(0, MainCanvas.resourceLoader.currentTrack);
      Player first = ResourceLoader.player;
      Emulator.waitFor("the track to start again", () -> ResourceLoader.player != first
            && ResourceLoader.player != null && ResourceLoader.player.getState() == Player.STARTED);
   }
}
