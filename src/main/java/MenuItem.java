/**
 * Holds a title, four texts stored at indexes 0 to 3 in up, left, right, down order, and the mode
 * (as offset) and kind values.
 */
public final class MenuItem {

   public String title;
   public String[] texts = new String[4];
   public int offset;
   public int kind;

   public MenuItem (String title, String up, String left, String right,
         String down, int mode, int kind, int level) {
      this.title = title;
      texts[0] = up;
      texts[1] = left;
      texts[2] = right;
      texts[3] = down;
      this.offset = mode;
      this.kind = kind;
   }
}
