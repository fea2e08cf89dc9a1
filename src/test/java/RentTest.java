/*
 * Enters the licence flow at step 8 with the default billing client, and checks that it shows the
 * unpaid refusal with Retry and Quit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RentTest {

   @Test
   public void unpaidBillingCannotGetALicence() throws Exception {
      GameStartScreen screen = Emulator.enterLicenceFlow((byte) 8, new SoundPlayer());
      Emulator.waitFor("the billing answer", () -> screen.stage == 5 && screen.secondaryPanel.state == 1);
      assertEquals("Unable to get license Not paid", Emulator.text(screen.secondaryPanel));
      assertTrue(Emulator.drawn().containsAll(Arrays.asList("Retry", "Quit")));
   }
}
