import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base for every screen. The hooks below do nothing unless a subclass overrides them.
 */
public class Screen
{
    public static int pointerX = -99;
    public static int pointerY = -99;
    public static MainCanvas game;
    public int width;
    public int height;
    public int centerX;
    public int centerY;
    // Define an array to hold the text strings
    public static String[] texts;
    
    /**
     * game must be assigned before any Screen is built, because the size is read from it here.
     */
    public Screen()
    {
        this.width = game.getWidth();
        this.height = game.getHeight();
        // Halves by shift, rounding down, so a width of 241 gives a centerX of 120.
        this.centerX = (this.width >> 1);
        this.centerY = (this.height >> 1);
    }
    
    public void onShow()
    {
    }
    
    public void resize(final int width, final int height) {
	}
    
    public void update() throws Exception
    {
    }
    
    public void handleKey(final int keyCode, final int action)
    {
    }
    
    public void paint(final Graphics graphics)
    {
    }
    
    public void showMessage(final MenuScreen screen, final int index, final String text,final byte pressKind)
    {
    }
    
    /**
     * Fills texts from a UTF-8 resource, one text per line; the line number is the text id.
     */
    public static void loadText(final String path) throws Exception
    {
        final InputStream input = Screen.class.getResourceAsStream(path);
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int b; (b = input.read()) >= 0; ) {
            data.write(b);
        }
        input.close();
        final String all = new String(data.toByteArray(), "UTF-8");
        final Vector lines = new Vector();
        int start = 0;
        for (int end; (end = all.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.addElement(all.substring(start, end));
        }
        lines.addElement(all.substring(start));
        Screen.texts = new String[lines.size()];
        lines.copyInto(Screen.texts);
    }
    
    public static String getText(final int id)
    {
        // An id past the end returns "No text: id" instead of throwing. A negative id still
        // throws.
        if (id < Screen.texts.length) {
            
            return Screen.texts[id];
        }
        return new StringBuffer().append("No text: ").append(id).toString();
    }
    
    public static String getTextWithArgs(final int id, final String[] args)
    {
        String text = getText(id);
        // Each argument fills the next "%U" in order. Extra markers stay in the text and extra
        // arguments are dropped.
        if (args.length == 1)
        {
            text = replaceFirst(text, "%U", args[0]);
        }
        else
        {
            for (int i = 0; i < args.length; ++i) {
                text = replaceFirst(text, "%U", args[i]);
            }
        }
        return text;
    }
    
    public static String getTextWithArg(final int id, final String arg)
    {
        String text;
        // Replaces every "%U" with arg. arg must not itself contain "%U", or the loop never ends.
        for (text = getText(id); text.indexOf("%U") >= 0; text = replaceFirst(text, "%U", arg)) {}
        return text;
    }
    
    /**
     * Replaces only the first match and returns text unchanged when marker is absent. For example,
     * "a%Ub%U" with "X" gives "aXb%U".
     */
    private static String replaceFirst(String text, final String marker, final String replacement)
    {
        String result = null;
        int index = 0;
        if ((index = text.indexOf(marker)) >= 0) {
            result = new StringBuffer().append(text.substring(0, index)).append(replacement).append(text.substring(index + marker.length())).toString();
        }
        else {
            result = text;
        }
        return result;
    }
}
