/*
 * Cuts an image into a row of equal-width frames and draws the current frame at x, y with the
 * chosen Sprite transform. The constructors fix the frame size and compute each frame's left edge
 * once. Callers then set the position, frame and transform through the public fields or
 * setPosition before each draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {
   private Image image;
   private int[] frameOffsets;
   public int x;
   public int y;
   public int frameWidth;
   public int frameHeight;
   public int frameCount;
   public int frame = 0;
   public int transform = Sprite.TRANS_NONE;

   /**
    * The whole image becomes a single frame, so frameCount is 1 and frame 0 draws all of it.
    */
   public SpriteSheet(Image img) {
      this.image = img;
      this.frameWidth = this.image.getWidth();
      this.frameHeight = this.image.getHeight();
      this.computeFrameOffsets();
   }

   public SpriteSheet(Image img, int frameWidth, int frameHeight) {
      this.image = img;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.computeFrameOffsets();
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void draw(Graphics graphics) {
      // A frame at or past frameCount draws nothing, and anchor 0 places x, y at the region's
      // top-left corner.
      if (this.frame < this.frameOffsets.length) {
         graphics.drawRegion(
            this.image, this.frameOffsets[this.frame], 0, this.frameWidth, this.frameHeight, this.transform, this.x, this.y, 0
         );
      }
   }

   private void computeFrameOffsets() {
      boolean guard = GameBootstrap.exceptionGuard;
      // Integer division drops a partial trailing frame: a 100-pixel strip with frameWidth 30
      // gives 3 frames at offsets 0, 30 and 60.
      this.frameCount = this.image.getWidth() / this.frameWidth;
      this.frameOffsets = new int[this.frameCount];

      for (int index = 0; index < this.frameCount; index++) {
         this.frameOffsets[index] = index * this.frameWidth;
         if (guard) {
            break;
         }
      }
   }
}
