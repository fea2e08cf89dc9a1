/*
 * Wraps a MIDP Image, either whole or as a rectangular cell cut from a sprite sheet, and draws it
 * at a screen position. Cells are cut from a loaded sheet or from another cell, and their offsets
 * add up so nested cells stay in place.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteImage {
	
    private Image image;
    private boolean clipped;
    
    private int regionX;
    private int regionY;
    public int width;
    public int height;
    
    public SpriteImage(SpriteImage source, int column, int row, int width, int height) {
    	image = source.image;
    	this.width = width;
    	this.height = height;
        // Offset is relative to the source's region, which is zero for an unclipped sheet; e.g.
        // column 2, width 16, source regionX 32 gives 2*16+32 = 64.
        regionX = column * width + source.regionX;
        regionY = row * height + source.regionY;
        clipped = true;
    }

    public SpriteImage(SpriteImage source) {
    	// Shares the source's Image object rather than copying pixels.
    	image = source.image;
    	clipped = source.clipped;
    	regionX = source.regionX;
    	regionY = source.regionY;
    	width = source.width;
    	height = source.height;
    }

    public SpriteImage(String path) throws Exception {
        byte data[] = MainCanvas.getResource(path);
        image = Image.createImage(data, 0, data.length);
        width = image.getWidth();
        height = image.getHeight();
        clipped = false;
    }

    public final void draw(Graphics g, int x, int y) {
        // Clipped cells need drawRegion to show only their rectangle; whole images draw directly.
        if(clipped) {
            g.drawRegion(image, regionX, regionY, width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Always draws centred on (x, y); the anchor argument is ignored.
    public final void drawWithAnchor(Graphics g, int x, int y, int anchor) {
        if(clipped) {
            g.drawRegion(image, regionX, regionY, width, height, Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
