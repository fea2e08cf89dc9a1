/*
 * Starts with the JAD and checks that the licence flow refuses with its message and offers Retry
 * and Quit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class LicenceCheckTest {

   @Test
   public void theRefusalIsShownWithRetryAndQuit() throws Exception {
      GameStartScreen screen = (GameStartScreen) Emulator.start(true).currentState;
      Emulator.awaitRefusal(screen);
      assertEquals("Problem starting game No licence server", Emulator.text(screen.secondaryPanel));
      assertTrue(Emulator.drawn().containsAll(Arrays.asList("Retry", "Quit")));
   }
}
