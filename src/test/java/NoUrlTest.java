/*
 * Starts without the JAD, so no licence URL is set, and checks the refusal text for that case.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NoUrlTest {

   @Test
   public void withoutTheJadTheScreenSaysNoUrl() throws Exception {
      GameStartScreen screen = (GameStartScreen) Emulator.start(false).currentState;
      Emulator.awaitRefusal(screen);
      assertEquals("Problem starting game no url specified", Emulator.text(screen.secondaryPanel));
   }
}
