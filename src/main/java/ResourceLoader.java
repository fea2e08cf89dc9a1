import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music player: one track at a time, track n being the pack entry "n.mid". Every member copes
 * with no player.
 */
public final class ResourceLoader {

   public static Player player;
   public int currentTrack = -1;

   public ResourceLoader(MainCanvas canvas) {
   }

   /**
    * Closes the old player and starts the track from media time arg; a negative arg is the start.
    * A failure leaves the player not started, and the main loop asks again.
    */
   public final void play(int track, int arg) {
      releaseAll();
      this.currentTrack = track;
      try {
         player = Manager.createPlayer(MainCanvas.getResourceStream(track + ".mid"), "audio/midi");
         player.realize();
         player.prefetch();
         if (arg >= 0) {
            player.setMediaTime(arg);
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

   public static void releaseAll() {
      if (player != null) {
         player.close();
         player = null;
      }
   }
}
