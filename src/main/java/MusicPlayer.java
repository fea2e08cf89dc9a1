import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music player: one track at a time, track n being the pack entry "n.mid". Every member copes
 * with no player.
 */
public final class MusicPlayer {

   public static Player player;
   public int currentTrack = -1;

   public MusicPlayer(MainCanvas canvas) {
   }

   /**
    * Closes the old player and starts the track from media time startTime; a negative startTime
    * is the start. A failure leaves the player not started, and the main loop asks again.
    */
   public final void play(int track, int startTime) {
      release();
      this.currentTrack = track;
      try {
         player = Manager.createPlayer(MainCanvas.getResourceStream(track + ".mid"), "audio/midi");
         player.realize();
         player.prefetch();
         if (startTime >= 0) {
            player.setMediaTime(startTime);
         }
         player.start();
      } catch (Exception ignored) {
         ;
      }
   }

   /** The music loops: a track that has played to its end starts again. */
   public final void update() {
      if (player != null && player.getState() != Player.STARTED) {
         play(this.currentTrack, -1);
      }
   }

   /** Stops the player and keeps currentTrack, so it can be played again. */
   public final void pause() {
      try {
         if (player != null) {
            player.stop();
         }
      } catch (Exception ignored) {
         ;
      }
   }

   public static void release() {
      if (player != null) {
         player.close();
         player = null;
      }
   }
}
