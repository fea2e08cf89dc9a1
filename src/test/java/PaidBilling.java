/** Billing as it answers once paid: the licence request names a price and the rental goes through. */
class PaidBilling extends SoundPlayer {

   public int requestLicense(String url) {
      message = "2.00 for 30 days";
      return 200;
   }

   public int requestRental(String url) {
      message = null;
      return 200;
   }
}
