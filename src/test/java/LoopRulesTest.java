/*
 * Tests queueTrack's three cases and the key-to-flag table, with the game paused in the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoopRulesTest {

   /** The game paused, so the frame loop leaves the music requests alone. */
   @BeforeClass
   public static void pauseInTheMainMenu() throws Exception {
      // The title track must be taken from the queue first, so pendingTrack starts at -1.
      Emulator.enterMainMenu();
      Emulator.waitFor("the title track", () -> MainCanvas.pendingTrack == -1);
      // Hidden, the canvas runs no frames, so a queued track stays queued where the tests can read
      // it.
      MainCanvas.instance.hideNotify();
   }

   @Before
   public void noRequest() {
      MainCanvas.pendingTrack = -1;
      MainCanvas.options[0] = true;
      MainCanvas.midiSupported = true;
   }

   @Test
   public void queueTrackDefersToTheLoopWithPlayerSupport() {
      Player before = MusicPlayer.player;
      MainCanvas.queueTrack(0, 5);
      assertEquals(0, MainCanvas.pendingTrack);
      assertEquals(5, MainCanvas.pendingStartTime);
      assertSame(before, MusicPlayer.player);
   }

   @Test
   public void queueTrackPlaysAtOnceWithoutPlayerSupport() {
      MainCanvas.midiSupported = false;
      MainCanvas.queueTrack(0, -1);
      assertEquals(-1, MainCanvas.pendingTrack);
      assertEquals(Player.STARTED, MusicPlayer.player.getState());
   }

   @Test
   public void queueTrackDoesNothingWithSoundOff() {
      MainCanvas.options[0] = false;
      Player before = MusicPlayer.player;
      MainCanvas.queueTrack(0, -1);
      assertEquals(-1, MainCanvas.pendingTrack);
      assertSame(before, MusicPlayer.player);
   }

   @Test
   public void keysMapToTheGameFlags() {
      MainCanvas canvas = MainCanvas.instance;
      // The flag for each digit key, indexed by the digit; for example, '2' gives 1 and '5' gives
      // 16.
      int[] keypad = {32, 64, 1, 128, 4, 16, 8, 256, 2, 512};
      for (int digit = 0; digit <= 9; digit++) {
         // '0' + digit is the key code of that digit character, 48 to 57.
         assertEquals("key " + digit, keypad[digit], canvas.getGameAction('0' + digit));
      }
      assertEquals(1024, canvas.getGameAction(Emulator.LEFT_SOFT));
      assertEquals(2048, canvas.getGameAction(Emulator.RIGHT_SOFT));
      assertEquals(4096, canvas.getGameAction(Emulator.STAR));
      // The device's own arrow and fire keys give the same flags as 2, 8, 4, 6 and 5.
      assertEquals(1, canvas.getGameAction(canvas.getKeyCode(Canvas.UP)));
      assertEquals(2, canvas.getGameAction(canvas.getKeyCode(Canvas.DOWN)));
      assertEquals(4, canvas.getGameAction(canvas.getKeyCode(Canvas.LEFT)));
      assertEquals(8, canvas.getGameAction(canvas.getKeyCode(Canvas.RIGHT)));
      assertEquals(16, canvas.getGameAction(canvas.getKeyCode(Canvas.FIRE)));
      assertEquals(8192, canvas.getGameAction('#'));
   }
}
