/*
 * Checks that Quit at the licence refusal shows "please wait.." and then ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

   @Test
   public void quitEndsTheProgram() throws Exception {
      MainCanvas canvas = Emulator.start(true);
      GameStartScreen screen = (GameStartScreen) canvas.currentState;
      Emulator.awaitRefusal(screen);
      Emulator.hold(Emulator.RIGHT_SOFT);
      Emulator.waitFor("the wait panel", () -> canvas.waitScreen != null);
      assertEquals("please wait..", Emulator.text(canvas.waitScreen));
      Emulator.waitFor("the end", () -> MIDletBridge.getMIDletContext(GameMidlet.midlet) == null);
      assertEquals(7, canvas.waitScreen.state);
   }
}
