/**
 * Stand-in for the operator's licence and billing client, which is not to be had here. The
 * licence check always refuses; the billing calls answer unpaid. Each leaves its reason in
 * message, as the client does.
 */
public class SoundPlayer {

   public String message;

   public final int checkStatus() {
      this.message = "No licence server";
      return 403;
   }

   public int requestLicense(String url) {
      this.message = "Not paid";
      return 402;
   }

   public int requestRental(String url) {
      this.message = "Not paid";
      return 402;
   }

   public void finish() {
   }
}
