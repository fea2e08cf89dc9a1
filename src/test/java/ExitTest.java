/*
 * Checks that choosing Exit from the main menu shows the "please wait.." panel, ends the MIDlet
 * and leaves no music player behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

   @Test
   public void exitEndsTheProgramAndReleasesTheMusic() throws Exception {
      Emulator.enterMainMenu();
      Emulator.waitFor("the title track", () -> MusicPlayer.player != null);
      // From the first row, Up wraps round to the last row, which is Exit.
      Emulator.press(Emulator.UP);
      Emulator.press(Emulator.FIRE);
      Emulator.waitFor("the wait panel", () -> MainCanvas.instance.waitScreen != null);
      assertEquals("please wait..", Emulator.text(MainCanvas.instance.waitScreen));
      Emulator.waitFor("the end", () -> MIDletBridge.getMIDletContext(GameMidlet.midlet) == null);
      assertNull(MusicPlayer.player);
   }
}
