import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NoUrlTest {

   @Test
   public void withoutTheJadTheScreenSaysNoUrl() throws Exception {
      GameStartScreen screen = (GameStartScreen) Emulator.start(false).currentState;
      Emulator.waitFor("the refusal", () -> screen.stage == 4 && screen.secondaryPanel.state == 1);
      assertEquals("Problem starting game no url specified", Emulator.text(screen.secondaryPanel));
   }
}
