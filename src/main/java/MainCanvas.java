/*
 * Runs the game on a full-screen canvas: the constructor loads text and the first-run flag, shows
 * the canvas and starts a thread whose run method loads the packed resources, then updates the
 * current screen about every 60 ms and drives queued music. Key and pointer events become bit
 * flags held in pressedKeys and pendingKeys, which screens poll with isKeyHeld and consumeKey.
 * Hiding the canvas unexpectedly raises a pause screen that only the star key dismisses;
 * switchDisplay and lockDisplay mark hides as expected. Static helpers wrap record stores, random
 * numbers, shadowed text and lookups into the in-memory resource archive. When the loop stops, a
 * wait item animates until it finishes and the MIDlet is destroyed.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Most fields are static so screens and helpers can reach the canvas, fonts, input state and
 * resources without a reference; instance is set in the constructor.
 */
public final class MainCanvas extends FullCanvas implements Runnable {
   public static boolean pauseSuppressed;
   public static boolean exitFlag;
   public static MainCanvas instance = null;
   public static SoundPlayer sound;
   public static boolean firstRun = true;
   public static boolean debugMode = false;
   public ListItem waitScreen;
   public Sprite background;
   public boolean closing;
   public static boolean midiSupported = false;
   public static boolean playerSupported = false;
   public static final byte[] lozengeHeights = new byte[]{5, 11, 17, 17, 17, 17};
   public static final Font mediumFont;
   public static final int mediumFontBaseline;
   public static final Font smallFont;
   public static final int smallFontBaseline;
   public static final int textFontLineHeight;
   public static final Font labelFont;
   public static final int labelFontBaseline;
   public static final int labelFontHeight;
   /**
    * cachedWidth and cachedHeight copy the canvas size at construction; because getHeight is
    * fixed, the height is always 160 and centerY is 80.
    */
   public static int cachedWidth;
   public static int cachedHeight;
   public static int centerY;
   public Display display;
   private boolean running;
   /**
    * The active screen; run updates it each frame and paint draws it, so it must be non-null
    * before the main loop starts.
    */
   public Screen currentState;
   public static int canvasWidth;
   public static int canvasHeight;
   /**
    * Bits of keys currently down, set by pressKey and cleared by releaseKey, showNotify,
    * hideNotify and the reset methods.
    */
   public int pressedKeys;
   /**
    * Bits set on every press and cleared only by consumeKey or a reset, so a press released before
    * the next frame is still seen once.
    */
   public int pendingKeys;
   private static Random random;
   public static boolean[] options;
   public static String[] langStrings;
   public static GameMidlet host;
   public boolean splashShowing;
   public boolean hideExpected;
   public boolean lockState;
   public boolean pauseShowing;
   /**
    * Set only by requestRepaint and cleared by paint, so system-triggered repaints in the running
    * state do not redraw the current screen.
    */
   public boolean repaintRequested;
   public static MusicPlayer musicPlayer;
   /**
    * Track waiting for the run loop to start, with -1 meaning none; pendingStartTime is the start
    * time passed along with it to MusicPlayer.play.
    */
   public static int pendingTrack;
   public static int pendingStartTime;
   /**
    * Parallel arrays filled once by loadPak: resourceNames[i] names the bytes in resourceData[i].
    */
   public static byte[][] resourceData;
   public static String[] resourceNames;


   /**
    * Loads language text, fixes the canvas size and reads the saved first-run flag, then shows
    * this canvas and starts the thread that executes run; any failure is reported through a fatal
    * error alert instead.
    */
   public MainCanvas(GameMidlet midlet) {
      this.splashShowing = true;
      this.hideExpected = false;
      this.running = true;
      this.closing = false;

      // Any exception from creating this player is swallowed, so it never stops construction.
      try {
         Manager.createPlayer(null, "audio/midi");
      } catch (Exception ignored) {
         ;
      }

      try {
         instance = this;
         host = midlet;
         Screen.loadText("/lang.dat");
         langStrings = new String[2];
         langStrings[0] = Screen.getText(23);
         langStrings[1] = Screen.getText(26);
         canvasWidth = this.getWidth();
         canvasHeight = this.getHeight();
         cachedWidth = canvasWidth;
         cachedHeight = canvasHeight;
         centerY = cachedHeight >> 1;
         this.display = Display.getDisplay(midlet);
         sound = new SoundPlayer();

         try {
            DataInputStream input;
            // The "first" store holds one boolean in record 1; if the store is missing or
            // unreadable, readRecord throws and firstRun falls back to true.
            firstRun = (input = new DataInputStream(new ByteArrayInputStream(readRecord("first")))).readBoolean();
            input.close();
         } catch (Exception missing) {
            firstRun = true;
         }

         // The thread is started last, after this canvas is current, since run relies on host and
         // display assigned above.
         this.display.setCurrent(this);
         (new Thread(this)).start();
      } catch (Exception error) {
         error.printStackTrace();
         this.showFatalError(error.toString());
      }
   }

   /**
    * The height is reported as a fixed 160 pixels whatever the screen, and the constructor derives
    * canvasHeight, cachedHeight and centerY from it.
    */
   public final int getHeight() {
      return 160;
   }

   public static void seedRandom(long seed) {
      random.setSeed(seed);
   }

   /**
    * Takes the absolute value of a random int and reduces it modulo bound, e.g. nextInt -23 with
    * bound 10 gives 3; bound 0 throws ArithmeticException.
    */
   public static int randomBelow(int bound) {
      return Math.abs(random.nextInt()) % bound;
   }

   public static int nextRandomInt() {
      return random.nextInt();
   }

   public static void setGraphicsColor(Graphics g, int color) {
      g.setColor(color);
   }

   /**
    * Failures, including a store that does not exist, are ignored.
    */
   public static void deleteStore(String name) {
      try {
         RecordStore.deleteRecordStore(name);
      } catch (Exception ignored) {
         ;
      }
   }

   /**
    * Deleting the store first makes the reopened store start empty, so the data is normally added
    * as record id 1, the id readRecord reads back.
    */
   public static void saveRecord(String name, byte[] data) throws Exception {
      RecordStore store;
      try {
         RecordStore.deleteRecordStore(name);
      } catch (Exception ignored) {
         ;
      }

      if((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
         store.addRecord(data, 0, data.length);
      } else {
         store.setRecord(1, data, 0, data.length);
      }

      store.closeRecordStore();
   }

   /**
    * Opens without creating, so a missing store throws; the store is closed in finally even when
    * getRecord fails.
    */
   public static byte[] readRecord(String name) throws Exception {
      RecordStore store = RecordStore.openRecordStore(name, false);
      byte[] record;
      try {
         record = store.getRecord(1);
      } finally {
         store.closeRecordStore();
      }
      return record;
   }

   /**
    * index is zero-based and maps to record id index + 1.
    */
   public static byte[] readRecordAt(String name, int index) throws Exception {
      RecordStore store = RecordStore.openRecordStore(name, false);
      byte[] record;
      try {
         record = store.getRecord(index + 1);
      } finally {
         store.closeRecordStore();
      }
      return record;
   }

   public static void writeRecordAt(String name, int index, byte[] data) throws Exception {
      RecordStore store;
      int count;
      // Example, with record ids running from 1 without gaps: with 1 record and index 3, two empty
      // records take ids 2 and 3 and the data is added as id 4, matching readRecordAt(name, 3). An
      // index below the count overwrites the existing record instead.
      if((count = (store = RecordStore.openRecordStore(name, true)).getNumRecords()) <= index) {
         // Pad with empty records so the data lands at record id index + 1.
         while(count < index) {
            store.addRecord(null, 0, 0);
            ++count;
         }

         store.addRecord(data, 0, data.length);
      } else {
         store.setRecord(index + 1, data, 0, data.length);
      }

      store.closeRecordStore();
   }

   /**
    * Draws a black copy one pixel right and down, then white text on top, leaving the graphics
    * colour white.
    */
   public static void drawShadowedString(Graphics g, String text, int x, int y, int anchor) {
      g.setColor(0);
      g.drawString(text, x + 1, y + 1, anchor);
      g.setColor(16777215);
      g.drawString(text, x, y, anchor);
   }

   public static void drawText(Graphics g, String text, int x, int y, int anchor) {
      g.drawString(text, x, y, anchor);
   }

   /**
    * Does nothing for null or the already current displayable; leaving this canvas sets
    * hideExpected so the hideNotify that follows does not raise the pause screen.
    */
   public final void switchDisplay(Displayable next) {
      if(next != null) {
         Displayable current;
         if((current = this.display.getCurrent()) != next) {
            if(current == this) {
               this.hideExpected = true;
            }

            this.display.setCurrent(next);
         }

      }
   }

   /**
    * onShow runs before the screen becomes current, and selecting the current screen again does
    * not call it.
    */
   public final void setScreen(Screen screen) {
      if(this.currentState != screen) {
         screen.onShow();
         this.currentState = screen;
      }

   }

   /**
    * lockState keeps hideExpected set across later hideNotify calls until unlockDisplay.
    */
   public final void lockDisplay() {
      this.hideExpected = true;
      this.lockState = true;
   }

   public final void unlockDisplay() {
      this.hideExpected = false;
      this.lockState = false;
   }

   /**
    * Held keys are cleared so no key stays marked down across a hide, and the current screen's
    * onShow runs again.
    */
   public final void showNotify() {
      this.pressedKeys = 0;
      if(this.currentState != null) {
         this.currentState.onShow();
      }

   }

   /**
    * An unexpected hide pauses the music and switches to the pause screen; a hide caused by
    * switchDisplay only clears the flag, unless locked.
    */
   public final void hideNotify() {
      // While pauseSuppressed or exitFlag is set, hides are ignored entirely, including the key
      // reset.
      if(!pauseSuppressed && !exitFlag) {
         this.pressedKeys = 0;
         if(this.currentState != null && !this.pauseShowing) {
            if(!this.hideExpected) {
               this.pauseShowing = true;
               musicPlayer.pause();
            }
         } else {
            // With no current screen, or with the pause screen already up, the flag is simply set
            // again.
            this.pauseShowing = true;
         }

         // Unless locked, the expected-hide flag covers one hide only.
         if(!this.lockState) {
            this.hideExpected = false;
         }

      }
   }

   /**
    * serviceRepaints blocks until paint has run, so callers continue only after the frame is
    * drawn.
    */
   public final void requestRepaint() {
      this.repaintRequested = true;
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Screens take precedence in this order: splash, pause screen, running state, closing wait
    * screen.
    */
   public final void paint(Graphics g) {
      // Any exception while drawing is swallowed, so a failing screen paint never reaches the
      // caller or the game thread.
      try {
         g.setClip(0, 0, canvasWidth, canvasHeight);
         if(this.splashShowing) {
            g.setFont(labelFont);
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(16777215);
            // The shift applies to the whole difference, e.g. (160 - 12) >> 1 = 74.
            g.drawString(Screen.getText(41), canvasWidth >> 1, canvasHeight - labelFontBaseline >> 1, Graphics.HCENTER | Graphics.TOP);
         } else if(this.pauseShowing) {
            g.setFont(labelFont);
            g.setColor(0);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(16777215);
            g.drawString(Screen.getText(44), canvasWidth >> 1, canvasHeight - labelFontBaseline >> 1, Graphics.HCENTER | Graphics.TOP);
         } else if(this.running) {
            // Only frames requested through requestRepaint draw the current screen; other repaints
            // in this state draw nothing.
            if(this.repaintRequested) {
               this.repaintRequested = false;
               this.currentState.paint(g);
            }
         } else if(this.closing) {
            // Reached once the main loop has stopped; draws the background taken from the Selector
            // with the wait item over it.
            try {
               this.background.draw(g, 0, 0);
               this.waitScreen.drawItem(g);
            } catch (Exception ignored) {
               ;
            }
         }
      } catch (Exception ignored) {
         ;
      }

   }

   // Maps soft keys and keypad digits to the game's own key bit flags.
   public final int getGameAction(int keyCode) {
      // Keypad 2, 8, 4, 6 and 5 give the same bits as UP, DOWN, LEFT, RIGHT and FIRE (1, 2, 4, 8,
      // 16), so one mask covers both.
      switch(keyCode) {
      case -7:
         return Selector.backKey;
      case -6:
         return Selector.okKey;
      case KEY_STAR:
         return 4096;
      case KEY_NUM0:
         return 32;
      case KEY_NUM1:
         return 64;
      case KEY_NUM2:
         return 1;
      case KEY_NUM3:
         return 128;
      case KEY_NUM4:
         return 4;
      case KEY_NUM5:
         return 16;
      case KEY_NUM6:
         return 8;
      case KEY_NUM7:
         return 256;
      case KEY_NUM8:
         return 2;
      case KEY_NUM9:
         return 512;
      default:
         // Other keys fall back to the platform's game action; anything unmapped becomes 8192.
         switch(super.getGameAction(keyCode)) {
         case UP:
            return 1;
         case LEFT:
            return 4;
         case RIGHT:
            return 8;
         case DOWN:
            return 2;
         case FIRE:
            return 16;
         default:
            return 8192;
         }
      }
   }

   public final void keyPressed(int keyCode) {
      if(this.pauseShowing) {
         // Only the star key leaves the pause screen, and it queues the current track to restart
         // from media time 0.
         if(keyCode == KEY_STAR) {
            pendingTrack = musicPlayer.currentTrack;
            this.pauseShowing = false;
            pendingStartTime = 0;
         }

      } else {
         // The press is recorded in both bit sets before the screen's own handler gets the raw
         // code and the mapped flag.
         int action = this.getGameAction(keyCode);
         this.pressKey(action);
         if(this.currentState != null) {
            this.currentState.handleKey(keyCode, action);
         }

      }
   }

   /**
    * True while any bit of mask is down; a tap released before the check is missed here but not by
    * consumeKey.
    */
   public final boolean isKeyHeld(int mask) {
      if((this.pressedKeys & mask) != 0) {
         return true;
      }

      return false;
   }

   /**
    * Test and clear run under the same lock as pressKey, so a press arriving between them is not
    * lost. Example: with pendingKeys 5 and mask 1 it returns true and leaves 4.
    */
   public final synchronized boolean consumeKey(int mask) {
      boolean pending = (this.pendingKeys & mask) != 0;
      this.pendingKeys &= ~mask;
      return pending;
   }

   public final void keyReleased(int keyCode) {
      this.releaseKey(this.getGameAction(keyCode));
   }

   // A touch is the key flag 16384, with its position kept for the screens' hit tests.
   public final void pointerPressed(int x, int y) {
      Screen.pointerX = x;
      Screen.pointerY = y;
      this.pressKey(16384);
   }

   public final void pointerReleased(int x, int y) {
      this.releaseKey(16384);
   }

   public final synchronized void pressKey(int mask) {
      this.pressedKeys |= mask;
      this.pendingKeys |= mask;
   }

   private void releaseKey(int mask) {
      this.pressedKeys &= ~mask;
   }

   public static void resetInput() {
      // -99 puts the pointer outside the canvas so no hit test matches an old touch; instance must
      // already be set.
      Screen.pointerX = -99;
      Screen.pointerY = -99;
      instance.pressedKeys = 0;
      instance.pendingKeys = 0;
   }

   public final void clearKeys() {
      this.pressedKeys = 0;
      this.pendingKeys = 0;
   }

   public final boolean anyKeyHeld() {
      if(this.pressedKeys != 0) {
         return true;
      }

      return false;
   }

   /**
    * Ends the main loop after its current frame, which starts the closing sequence in run.
    */
   public final void stopRunning() {
      this.running = false;
   }

   /**
    * Replaces the display with an error alert that never times out.
    */
   private void showFatalError(String message) {
      Alert alert;
      (alert = new Alert("Fatal error!", message, null, AlertType.ERROR)).setTimeout(Alert.FOREVER);
      this.display.setCurrent(alert);
   }

   /**
    * Loads resources and music, runs the frame loop until stopRunning, plays the closing wait
    * animation and destroys the MIDlet; any exception ends in the fatal error alert.
    */
   public final void run() {
      try {
         try {
            // midiSupported and playerSupported become true only when the media Player class is
            // present.
            Class.forName("javax.microedition.media.Player");
            midiSupported = true;
            playerSupported = true;
         } catch (Exception ignored) {
            ;
         }

         loadPak();
         Screen.game = this;
         musicPlayer = new MusicPlayer(this);

         // The loop below reads currentState, so a screen must be set by this point.
         Selector app = new Selector();
         // If a hide raised the pause screen during loading, it is drawn now that the splash is
         // gone.
         this.splashShowing = false;
         if(this.pauseShowing) {
            this.requestRepaint();
         }

         // Main loop: roughly 60 ms per frame, never sleeping less than 10 ms.
         while(this.running) {
            long frameStart = System.currentTimeMillis();
            // Nothing updates while hidden or paused, so screen logic and queued music wait.
            if(this.isShown() && !this.pauseShowing) {
               this.currentState.update();
               if(pendingTrack != -1) {
                  try {
                     musicPlayer.play(pendingTrack, pendingStartTime);
                     // Until playback starts the request stays pending and is retried next
                     // frame.
                     if(MusicPlayer.player.getState() == Player.STARTED) {
                        pendingTrack = -1;
                     }
                  } catch (Exception ignored) {
                     ;
                  }
               }

               if(musicPlayer.currentTrack >= 0) {
                  musicPlayer.update();
               }
            }

            int delay;
            // Example: an update taking 25 ms sleeps 35 ms; one taking 55 ms would leave 5, raised
            // to 10.
            if((delay = 60 - (int)(System.currentTimeMillis() - frameStart)) < 10) {
               delay = 10;
            }

            if(delay > 0) {
               try {
                  Thread.sleep(delay);
               } catch (Exception ignored) {
                  ;
               }
            }
         }

         // Music is released before the wait item is shown.
         releaseMusic();

         this.closing = true;
         this.background = app.background;
         this.requestRepaint();
         // Each pass ticks the item; at state 1 it is redrawn, sound.finish runs and it moves to
         // state 6, and the loop ends once it reports state 7.
         this.waitScreen = new ListItem(null, null, 0, 80, 0, (byte)0, 0, app);
         this.waitScreen.setText(null, "please wait..", 0);
         this.waitScreen.setState((byte)0);
         int frame = 0;
         while(this.closing) {
            this.waitScreen.tick();
            if(this.waitScreen.state == 1) {
               this.waitScreen.dirty = true;
               this.requestRepaint();

               try {
                  sound.finish();
               } catch (Exception ignored) {
                  ;
               }

               this.waitScreen.setState((byte)6);
            }

            if(this.waitScreen.state == 7) {
               this.closing = false;
            }

            this.requestRepaint();
         }

         if(host != null) {
            host.notifyDestroyed();
            host.destroyApp(true);
         }

      } catch (Exception error) {
         error.printStackTrace();
         this.showFatalError(error.toString());
      }
   }

   /**
    * Starts playback at once, bypassing the pending-track queue used by queueTrack.
    */
   public static void playTrack(int track, int startTime) {
      musicPlayer.play(track, startTime);
   }

   public static void releaseMusic() {
      MusicPlayer.release();
   }

   /**
    * Without MIDI support the track plays immediately; with it, the request is only queued, and
    * only when options[0] is set, for the run loop to start on a later frame.
    */
   public static void queueTrack(int track, int startTime) {
      if (!midiSupported) {
         musicPlayer.play(track, startTime);
      } else if (options[0]) {
         pendingTrack = track;
         pendingStartTime = startTime;
      }

   }

   // Reads every entry of the packed resource archive into memory once.
   private static void loadPak() throws Exception {
      // Guarded by resourceNames so the archive is read only once; later calls return at once.
      if(resourceNames == null) {
         DataInputStream input = new DataInputStream(host.getClass().getResourceAsStream("/0.pak"));

         // Header: a base offset and entry count, then per entry a UTF name, an int offset (kept
         // with the base added) and a short size.
         short baseOffset = input.readShort();
         short count = input.readShort();
         resourceNames = new String[count];
         int[] offsets = new int[count];
         int[] sizes = new int[count];

         int i;
         for(i = 0; i < count; ++i) {
            resourceNames[i] = input.readUTF();
            offsets[i] = input.readInt() + baseOffset;
            sizes[i] = input.readShort();
         }

         resourceData = new byte[sizes.length][];

         // Data blocks follow the table back to back in entry order, each read in full at its
         // listed size.
         for(i = 0; i < sizes.length; ++i) {
            resourceData[i] = new byte[sizes[i]];
            input.readFully(resourceData[i]);
         }

         input.close();
      }
   }

   /**
    * Linear search by exact name; returns the stored array itself, or null when the name is absent
    * or loadPak has not run.
    */
   public static byte[] getResource(String name) throws Exception {
      if(resourceNames != null) {
         for(int i = 0; i < resourceNames.length; ++i) {
            if(resourceNames[i].equals(name)) {
               return resourceData[i];
            }
         }
      }

      return null;
   }

   public static InputStream getResourceStream(String name) throws Exception {
      return new ByteArrayInputStream(getResource(name));
   }

   static {
      musicPlayer = null;
      pendingTrack = -1;
      pendingStartTime = -1;
      resourceData = null;
      pauseSuppressed = false;
      // Seeded from the clock; seedRandom can replace the seed to repeat a sequence.
      random = new Random(System.currentTimeMillis());
      // options[0] gates queued music in queueTrack; both options start true.
      options = new boolean[]{true, true};
      mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      mediumFontBaseline = mediumFont.getBaselinePosition();
      smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      smallFontBaseline = smallFont.getBaselinePosition();
      // Line heights are the font baseline plus 3 pixels of spacing.
      textFontLineHeight = smallFontBaseline + 3;
      labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      labelFontBaseline = labelFont.getBaselinePosition();
      labelFontHeight = labelFontBaseline + 3;
   }
}
