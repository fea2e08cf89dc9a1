
/*
 * Checks that declining the charge with the right soft key ends the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class RentDeclineTest {

   @Test
   public void paidBillingDeclinedEndsTheProgram() throws Exception {
      GameStartScreen screen = Emulator.enterLicenceFlow((byte) 8, new PaidBilling());
      Emulator.waitFor("the charge", () -> screen.stage == 7 && screen.secondaryPanel.state == 1);
      Emulator.hold(Emulator.RIGHT_SOFT);
      Emulator.waitFor("the end", () -> MIDletBridge.getMIDletContext(GameMidlet.midlet) == null);
   }
}
