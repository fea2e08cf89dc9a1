/*
 * MIDlet lifecycle entry point: the constructor stores this instance in the static midlet field,
 * startApp builds the MainCanvas once, and destroyApp stops it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
    private static MainCanvas game;
    public static GameMidlet midlet;
    
    public GameMidlet() {
        Display.getDisplay(this);
        GameMidlet.midlet = this;
    }
    
    public void startApp() {
        // Repeated startApp calls, as after a pause, reuse the existing canvas.
        if (GameMidlet.game == null) {
            GameMidlet.game = new MainCanvas(this);
        }
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(final boolean unconditional) {
        if (GameMidlet.game != null) {
            GameMidlet.game.stopRunning();
        }
    }
    
    static {
        GameMidlet.game = null;
    }
}
