/*
 * Stand-in for a sound card: an audio device whose output line takes audio and discards it at its
 * real rate, so the emulator's MIDI player can start on a machine without one. The JDK's own
 * devices come first, so a real card still plays.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class SilentMixerProvider extends MixerProvider {

   private static final Mixer.Info INFO = new Mixer.Info("Silent output", "stubs",
         "Discards audio at its real rate", "1.0") {
   };
   private static final Line.Info OUTPUT = new Line.Info(SourceDataLine.class);
   private static final Mixer MIXER = new SilentMixer();

   public Mixer.Info[] getMixerInfo() {
      return new Mixer.Info[] {INFO};
   }

   public Mixer getMixer(Mixer.Info info) {
      if (info != null && info != INFO) {
         throw new IllegalArgumentException("Not this provider's mixer: " + info);
      }
      return MIXER;
   }

   /** What the mixer and its lines share: no controls, no listeners, an open flag. */
   private abstract static class SilentLine implements Line {
      protected boolean open;

      public void open() {
         this.open = true;
      }

      public void close() {
         this.open = false;
      }

      public boolean isOpen() {
         return this.open;
      }

      public Control[] getControls() {
         return new Control[0];
      }

      public boolean isControlSupported(Control.Type type) {
         return false;
      }

      public Control getControl(Control.Type type) {
         throw new IllegalArgumentException("No controls: " + type);
      }

      /**
       * Listeners get no LineEvents here, unlike Java Sound lines, which send OPEN, CLOSE, START
       * and STOP events.
       */
      public void addLineListener(LineListener listener) {
      }

      public void removeLineListener(LineListener listener) {
      }
   }

   private static final class SilentMixer extends SilentLine implements Mixer {

      public Line.Info getLineInfo() {
         return new Line.Info(Mixer.class);
      }

      public Mixer.Info getMixerInfo() {
         return INFO;
      }

      public Line.Info[] getSourceLineInfo() {
         return new Line.Info[] {OUTPUT};
      }

      public Line.Info[] getTargetLineInfo() {
         return new Line.Info[0];
      }

      public Line.Info[] getSourceLineInfo(Line.Info info) {
         return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo();
      }

      public Line.Info[] getTargetLineInfo(Line.Info info) {
         return getTargetLineInfo();
      }

      public boolean isLineSupported(Line.Info info) {
         return OUTPUT.matches(info);
      }

      public Line getLine(Line.Info info) {
         if (!isLineSupported(info)) {
            throw new IllegalArgumentException("Only output lines: " + info);
         }
         return new Output();
      }

      public int getMaxLines(Line.Info info) {
         return isLineSupported(info) ? -1 : 0;
      }

      /**
       * This is always empty, even while lines are open, unlike a real mixer, which returns its
       * open source lines.
       */
      public Line[] getSourceLines() {
         return new Line[0];
      }

      public Line[] getTargetLines() {
         return new Line[0];
      }

      public void synchronize(Line[] lines, boolean maintainSync) {
         throw new IllegalArgumentException("No synchronization");
      }

      public void unsynchronize(Line[] lines) {
      }

      public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
         return false;
      }
   }

   /** Takes audio as fast as it would play and drops it. */
   private static final class Output extends SilentLine implements SourceDataLine {
      private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
      private int bufferSize;
      private long written;
      private long openedAt;
      private boolean running;

      public Line.Info getLineInfo() {
         return OUTPUT;
      }

      public void open(AudioFormat format, int bufferSize) {
         this.format = format;
         this.bufferSize = bufferSize > 0 ? bufferSize : (int) bytesPerSecond() / 2;
         this.written = 0;
         this.openedAt = System.nanoTime();
         this.open = true;
      }

      public void open(AudioFormat format) {
         open(format, -1);
      }

      public void open() {
         open(this.format);
      }

      private double bytesPerSecond() {
         return this.format.getFrameRate() * this.format.getFrameSize();
      }

      /**
       * Pacing runs from open by the wall clock, whether or not start was called. A real line
       * blocks on a full buffer until it is started.
       */
      public int write(byte[] data, int offset, int length) {
         this.written += length;
         long ahead = this.openedAt + (long) (this.written * 1e9 / bytesPerSecond()) - System.nanoTime();
         if (ahead > 0) {
            try {
               Thread.sleep(ahead / 1000000, (int) (ahead % 1000000));
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
            }
         }
         return length;
      }

      /**
       * This returns at once, unlike a real line, which blocks until queued data has played.
       */
      public void drain() {
      }

      public void flush() {
      }

      public void start() {
         this.running = true;
      }

      public void stop() {
         this.running = false;
      }

      public boolean isRunning() {
         return this.running;
      }

      public boolean isActive() {
         return this.running;
      }

      public AudioFormat getFormat() {
         return this.format;
      }

      public int getBufferSize() {
         return this.bufferSize;
      }

      /**
       * This always reports the whole buffer as free, unlike a real line, which reports the free
       * space left.
       */
      public int available() {
         return this.bufferSize;
      }

      public int getFramePosition() {
         return (int) getLongFramePosition();
      }

      public long getLongFramePosition() {
         return this.written / this.format.getFrameSize();
      }

      public long getMicrosecondPosition() {
         return (long) (this.written * 1e6 / bytesPerSecond());
      }

      public float getLevel() {
         return -1;
      }
   }
}
