import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.EmulatorContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts the game in MicroEmulator, headless and in this JVM, and drives it as a user would: keys,
 * touches and what the screen draws.
 */
final class Emulator {

   static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, UP = 50, DOWN = 56, FIRE = 53;

   interface Condition {
      boolean holds() throws Exception;
   }

   /** Starts GameMidlet, with or without GameMidlet.jad, and waits for its first screen. */
   static MainCanvas start(boolean withJad) throws Exception {
      List<String> args = new ArrayList<>(Arrays.asList("--appclassloader", "system",
            "--resizableDevice", "128", "160"));
      if (withJad) {
         args.addAll(Arrays.asList("--propertiesjad", "GameMidlet.jad"));
      }
      args.add("GameMidlet");
      Headless.main(args.toArray(new String[0]));
      waitFor("the first screen", () -> MainCanvas.instance != null && MainCanvas.instance.currentState != null);
      return MainCanvas.instance;
   }

   static void waitFor(String what, Condition condition) throws Exception {
      long end = System.currentTimeMillis() + 20000;
      while (!condition.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         Thread.sleep(5);
      }
   }

   /** Presses a key and holds it over several frames (60 ms each) before releasing it. */
   static void hold(int keyCode) throws InterruptedException {
      MainCanvas.instance.keyPressed(keyCode);
      Thread.sleep(300);
      MainCanvas.instance.keyReleased(keyCode);
   }

   /** Touches the screen at x, y, waits for the game to take it, then gives it two frames more. */
   static void tap(int x, int y) throws Exception {
      MainCanvas canvas = MainCanvas.instance;
      canvas.pointerPressed(x, y);
      canvas.pointerReleased(x, y);
      waitFor("the touch to be taken", () -> (canvas.pendingKeys & 16384) == 0);
      Thread.sleep(150);
   }

   /** What the emulator's screen shows now, once it has drawn its first frame. */
   static BufferedImage display() throws Exception {
      Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
      context.setAccessible(true);
      EmulatorContext emulator = (EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay());
      waitFor("the first frame", () -> emulator.getDisplayComponent().getDisplayImage() != null);
      return (BufferedImage) ((J2SEMutableImage) emulator.getDisplayComponent().getDisplayImage()).getImage();
   }

   /** The strings that one repaint of the canvas draws, in order. */
   static List<String> drawn() {
      final List<String> texts = new ArrayList<>();
      J2SEMutableImage image = new J2SEMutableImage(128, 160);
      BufferedImage screen = (BufferedImage) image.getImage();
      Graphics2D graphics = screen.createGraphics();
      graphics.setClip(0, 0, 128, 160);
      MainCanvas.instance.repaintRequested = true;
      MainCanvas.instance.paint(new J2SEDisplayGraphics(graphics, image) {
         public void drawString(String text, int x, int y, int anchor) {
            texts.add(text);
            super.drawString(text, x, y, anchor);
         }
      });
      return texts;
   }

   /** Waits for the licence flow to show its refusal and wait for Retry or Quit. */
   static void awaitRefusal(GameStartScreen screen) throws Exception {
      waitFor("the refusal", () -> screen.stage == 4 && screen.secondaryPanel.state == 1);
   }

   /**
    * Waits for the licence flow to settle on its refusal, then enters it again at step, with the
    * billing client given.
    */
   static GameStartScreen enterLicenceFlow(byte step, SoundPlayer billing) throws Exception {
      GameStartScreen first = (GameStartScreen) start(true).currentState;
      awaitRefusal(first);
      MainCanvas.sound = billing;
      GameStartScreen screen = new GameStartScreen(first.midlet, step);
      MainCanvas.instance.setScreen(screen);
      return screen;
   }

   /** Goes through the licence flow's hand-over (step 2) and waits for the main menu to open. */
   static MenuScreen enterMainMenu() throws Exception {
      MenuScreen menu = enterLicenceFlow((byte) 2, new SoundPlayer()).midlet.mainMenu;
      waitFor("the main menu", () -> MainCanvas.instance.currentState == menu && menu.state == 1);
      return menu;
   }

   /** A menu's rows, or its text box. */
   static ListItem[] items(MenuScreen menu) throws Exception {
      Field field = MenuScreen.class.getDeclaredField("items");
      field.setAccessible(true);
      return (ListItem[]) field.get(menu);
   }

   /** The texts of a menu's rows. */
   static List<String> rows(MenuScreen menu) throws Exception {
      List<String> rows = new ArrayList<>();
      for (ListItem item : items(menu)) {
         rows.add(text(item));
      }
      return rows;
   }

   /** Whether the screen shows white (an arrow's placeholder colour) at x, y. */
   static boolean white(int x, int y) throws Exception {
      return (display().getRGB(x, y) & 0xffffff) == 0xffffff;
   }

   /** Presses and releases a key, waits for the game to take it, then gives it two frames more. */
   static void press(int keyCode) throws Exception {
      MainCanvas canvas = MainCanvas.instance;
      int flag = canvas.getGameAction(keyCode);
      canvas.keyPressed(keyCode);
      canvas.keyReleased(keyCode);
      waitFor("the key to be taken", () -> (canvas.pendingKeys & flag) == 0);
      Thread.sleep(150);
   }

   /** The text an item shows, its lines joined by single spaces. */
   static String text(ListItem item) {
      return item.lines == null ? null : String.join(" ", item.lines).replaceAll(" +", " ");
   }
}
