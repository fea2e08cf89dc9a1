import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

   @Test
   public void showsTheSplashThenLoadingOverTheBackground() throws Exception {
      new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().drawString("warm up", 0, 0);
      List<String> splash = new CopyOnWriteArrayList<>();
      Thread watcher = new Thread(() -> {
         long end = System.currentTimeMillis() + 20000;
         while (splash.isEmpty() && System.currentTimeMillis() < end) {
            // Touches MainCanvas only once the MIDlet has made it, so the emulator initializes it.
            if (GameMidlet.midlet != null && Display.getDisplay(GameMidlet.midlet).getCurrent() instanceof Canvas) {
               splash.addAll(Emulator.drawn());
            }
         }
      });
      watcher.start();
      MainCanvas canvas = Emulator.start(true);
      watcher.join();
      assertEquals("[Welcome]", splash.toString());

      GameStartScreen screen = (GameStartScreen) canvas.currentState;
      assertEquals("Loading...", Emulator.text(screen.primaryPanel));
      Emulator.waitFor("the background", () -> (Emulator.display().getRGB(2, 2) & 0xffffff) == 0x141e32);
   }
}
