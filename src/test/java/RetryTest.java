/*
 * Checks that Retry at the refusal goes back to "Connecting..." and then comes to the refusal
 * again; phase is 1 while connecting and 3 at the refusal.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RetryTest {

   @Test
   public void retryConnectsAndChecksAgain() throws Exception {
      GameStartScreen screen = (GameStartScreen) Emulator.start(true).currentState;
      Emulator.awaitRefusal(screen);
      Emulator.hold(Emulator.LEFT_SOFT);
      Emulator.waitFor("connecting", () -> screen.stage < 4);
      assertEquals("Connecting...", Emulator.text(screen.primaryPanel));
      assertEquals(1, GameStartScreen.phase);
      Emulator.awaitRefusal(screen);
      assertEquals(3, GameStartScreen.phase);
   }
}
