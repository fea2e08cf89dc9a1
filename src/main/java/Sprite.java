import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite is a set of frames plus an order array. The current frame is
 * frames[frameOrder[frameIndex]].
 */
public final class Sprite {

    public SpriteImage[] frames;
    private byte[] frameOrder;
    public short frameIndex;
    public short offsetX;
    public short offsetY;
    public boolean visible;
    public int anchorX;
    public int anchorY;
    public int frameWidth;
    public int frameHeight;


    // create a new sprite from an image file path
    public Sprite(String imagePath) throws Exception {
        this.visible = true;

        short frameCount;
        short subImageCount;
        int rows, cols;
        int imageRows, imageCols;
        int imageIndex;
        byte mirror;
        int i;
        int x, y;

        InputStream dataStream = MainCanvas.getResourceStream(imagePath+".sprite");
		 
        // get the number of subimages in the sprite layout
        frameCount = (byte)dataStream.read();

        // get the size of one subimage
        cols = dataStream.read();
        rows = dataStream.read();
        this.frameWidth = cols;
        this.frameHeight = rows;

        // create enough empty subimages in the layout
        this.frames = new SpriteImage[frameCount];

        SpriteImage layoutBitmap;

        try {
            // open the sprite layout bitmap
            layoutBitmap= new SpriteImage(imagePath+".png");

            // divide the bitmap into equal parts
            imageCols = layoutBitmap.width / frameWidth;
            imageRows = layoutBitmap.height / frameHeight;

            // number of images in the bitmap
            i = imageCols * imageRows;
            subImageCount = (short)i;

            // extract the subimages
            i = 0;
            SpriteImage[] sourceImages = new SpriteImage[subImageCount];
            for(y = 0; y < imageRows; y++) {
                for(x = 0; x < imageCols; x++) {
                    sourceImages[i] = new SpriteImage(layoutBitmap, x, y, frameWidth, frameHeight);
                    ++i;
                }
            }

            // make the correct layout using the subimages
            for(i = 0; i < frameCount; i++) {
                imageIndex = dataStream.read();
                mirror = (byte)dataStream.read();
                // A zero flag shares the cell image. Any other value builds a new image with the
                // SpriteImage(SpriteImage) constructor.
                if(mirror == 0)
                    frames[i] = sourceImages[imageIndex];
                else
                    frames[i] = new SpriteImage(sourceImages[imageIndex]);
            }
        } catch(Exception e) {
            // fall back to one image file per subimage
            for(i = 0; i < frameCount; i++) {
                imageIndex = dataStream.read();
                mirror = (byte)dataStream.read();
                if(mirror == 0)
                    frames[i] = new SpriteImage(imagePath + "_" + imageIndex + ".png");
                else
                    frames[i] = new SpriteImage(frames[imageIndex]);
            }
        }
        
        this.anchorX =  (byte)dataStream.read();
        this.anchorY =  (byte)dataStream.read();
        // These overwrite the cell size read at the top.
        this.frameWidth =  (byte)dataStream.read();
        this.frameHeight =  (byte)dataStream.read();

        // close the data input stream
        dataStream.close();

        // default frame order
        this.frameOrder = new byte[frameCount];
        // The default order shows the frames in file order.
        i = 0;
        while(i < frameCount) {
            this.frameOrder[i] = (byte)i;
            i++;
        }

    }

    // creates a sprite that shares the frames of an existing one
    public Sprite(Sprite existingSprite) {
		
        // The frames and frameOrder arrays are shared with the source sprite, not copied.
        this.frames      = existingSprite.frames;
		
        this.frameOrder  = existingSprite.frameOrder;
        this.frameIndex  = existingSprite.frameIndex;
        this.offsetX     = existingSprite.offsetX;
        this.offsetY     = existingSprite.offsetY;
        this.visible     = existingSprite.visible;
        this.frameWidth  = existingSprite.frameWidth;
        this.frameHeight = existingSprite.frameHeight;
        this.anchorX     = existingSprite.anchorX;
        this.anchorY     = existingSprite.anchorY;
    }



    public final short getFrameCount() {
        return (short)frames.length;
    }
    public final short getWidth() {
        return (short)frames[frameOrder[frameIndex]].width;
    }
    public final short getHeight() {
        return  (short)frames[frameOrder[frameIndex]].height;
    }
    public final int getFrameWidth() {
        return frameWidth;
    }
    public final int getFrameHeight() {
        return frameHeight;
    }
    public final void setFrame(int frameNumber) {
        // frameNumber indexes frameOrder, not frames.
        if(frameNumber < frameOrder.length) frameIndex = (byte)frameNumber;
    }

    public final void setOffset(int offX, int offY) {
     offsetX = (short)offX;
     offsetY = (short)offY;
    }

    public final void nextFrame() {
        // Wraps back to the first entry after the last.
        if(++frameIndex >= frameOrder.length) frameIndex = 0;
    }

    // method to set a change in frame order
    public final void setFrameOrder(byte[] frameNumbers) {
        // Keeps the caller's array. Every entry must be a valid index into frames.
        this.frameOrder = frameNumbers;
        frameIndex = 0;
    }

    public final void draw(Graphics g, int x, int y) {
        if(this.visible) {
            x += offsetX;
            y += offsetY;
            frames[frameOrder[frameIndex]].draw(g, x, y);
        }
    }

    // render the sprite with a frame specified as an argument
    public final void drawFrame(Graphics g, int frameIndex, int x, int y) {
        if(this.visible)
        {
            x += offsetX;
            y += offsetY;
            frames[frameIndex].draw(g, x, y);
        }
    }

}
