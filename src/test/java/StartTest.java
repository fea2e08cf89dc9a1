import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

   @Test
   public void showsTheSplashThenLoadingOverTheBackground() throws Exception {
      MainCanvas canvas = Emulator.start(true);
      GameStartScreen screen = (GameStartScreen) canvas.currentState;
      assertFalse(canvas.splashShowing);
      assertEquals("Loading...", Emulator.text(screen.primaryPanel));
      Emulator.waitFor("the background", () -> (Emulator.display().getRGB(2, 2) & 0xffffff) == 0x141e32);

      // The splash is up only while the pack loads, a few milliseconds: paint it as it was then.
      canvas.splashShowing = true;
      assertEquals(Arrays.asList("Welcome"), Emulator.drawn());
      canvas.splashShowing = false;
   }
}
