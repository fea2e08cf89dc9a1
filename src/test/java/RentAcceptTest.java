/*
 * Checks that a billing client that has been paid shows the charge with Accept and Decline, and
 * that Accept leads through "Starting game..." to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class RentAcceptTest {

   @Test
   public void paidBillingAsksAndAcceptStartsTheGame() throws Exception {
      // Step 8 asks PaidBilling for a licence, and its message gives the price.
      GameStartScreen screen = Emulator.enterLicenceFlow((byte) 8, new PaidBilling());
      Emulator.waitFor("the charge", () -> screen.stage == 7 && screen.secondaryPanel.state == 1);
      assertEquals("You are about to be charged: 2.00 for 30 days Rent Game?", Emulator.text(screen.secondaryPanel));
      assertTrue(Emulator.drawn().containsAll(Arrays.asList("Accept", "Decline")));
      // The left soft key is Accept.
      Emulator.hold(Emulator.LEFT_SOFT);
      Emulator.waitFor("starting", () -> screen.stage == 2);
      assertEquals("Starting game...", Emulator.text(screen.primaryPanel));
      Emulator.waitFor("the main menu", () -> MainCanvas.instance.currentState == screen.midlet.mainMenu);
   }
}
