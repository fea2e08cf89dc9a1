/*
 * Checks wrapText against real font widths, and getTextWithArgs with an argument list.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class WrapTextTest {

   private static Font font;

   @BeforeClass
   public static void startTheEmulatorForItsFonts() throws Exception {
      // The emulator is needed only to give real fonts; no JAD is needed.
      Emulator.start(false);
      font = MainCanvas.mediumFont;
   }

   private static String wrap(String text, int width) {
      return Arrays.toString(Selector.wrapText(text, width, font));
   }

   @Test
   public void wordsWrapAtTheWidth() {
      // Exactly wide enough for two words, so a third one wraps.
      int twoWords = font.stringWidth("aaa aaa");
      assertEquals("[aaa aaa, aaa]", wrap("aaa aaa aaa", twoWords));
      // One pixel less puts each word on a line of its own.
      assertEquals("[aaa, aaa, aaa]", wrap("aaa aaa aaa", twoWords - 1));
      // A word wider than the width still gets a line of its own, and it is not cut.
      assertEquals("[aaaaaaaa, b]", wrap("aaaaaaaa b", 1));
   }

   @Test
   public void aNewLineStartsALine() {
      assertEquals("[one, two]", wrap("one\ntwo", 1000));
      // Two newlines in a row leave an empty line.
      assertEquals("[one, , two]", wrap("one\n\ntwo", 1000));
   }

   @Test
   public void argumentsFillTheTextAskedFor() {
      assertEquals("Score: 7", Screen.getTextWithArgs(31, new String[] {"7"}));
      // Text 41 has no place for an argument, so the "7" is dropped.
      assertEquals("Welcome", Screen.getTextWithArgs(41, new String[] {"7"}));
   }
}
