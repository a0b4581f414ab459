/*
 * A short-lived animated effect that registers in Game.effects. update steps it through phases by
 * animation state and a countdown, then sets finished. Kind 0 waits for its opening animation,
 * loops frameSetA for the delay, then plays out to the last frame. Kind 1 plays frameSetB for the
 * delay, then does the same. paint draws it rising as elapsed grows.
 */
import javax.microedition.lcdui.Graphics;

public final class Effect extends Actor3 {
   public static int instanceCount = 0;
   /**
    * Frame lists used by kind 0 for its middle phase and by kind 1 from the start.
    */
   private static byte[] frameSetA;
   private static byte[] frameSetB;
   public byte kind;
   private byte phase;
   private byte frameDelay;
   public Animator animation;
   private int timer;
   public int delay;
   public int elapsed;
   private int step;
   public boolean finished;
   public boolean visible;

   static {
      frameSetA = new byte[] {4, 5, 6, 7};
      frameSetB = new byte[] {0, 1, 2, 3, 4};
   }

   public Effect(byte kind, SpriteSheet sheet, int delay, int x, int y, int velocityX, int velocityY) {
      super((byte)-1, (byte)-1, x, y);
      this.kind = kind;
      this.velocityX = velocityX;
      this.velocityY = velocityY;
      this.step = 0;
      this.timer = -1;
      switch(this.kind) {
      case 0:
         this.animation = new Animator(sheet);
         this.animation.setValue((byte)4, (byte)2);
         this.phase = 0;
         // Kind 0 adds 0..24 random ticks to the delay so grouped effects do not end together; a
         // step of 10 makes it rise one pixel per tick.
         this.delay = delay + GameBootstrap.random.nextInt(25);
         this.step = 10;
         this.frameDelay = 3;
         break;
      case 1:
         this.animation = new Animator(sheet);
         this.animation.startFrames(frameSetB, true, false, (byte)1);
         this.phase = 0;
         this.delay = delay;
         this.timer = delay;
         // Kind 1 rises only one pixel every 10 ticks.
         this.step = 1;
         this.frameDelay = 2;
      }

      if(Game.effects != null) {
         Game.effects.addElement(this);
         ++instanceCount;
      }
   }

   public final void update() {
      super.update();
      this.animation.update();
      boolean done = false;
      // A timer of -1 means no countdown; kind 0 starts it only when phase 1 begins.
      if(this.timer != -1) {
         --this.timer;
         if(this.timer < 0) {
            this.timer = 0;
         }
      }

      if(this.kind == 0) {
         if(this.phase == 0 && !this.animation.active) {
            this.animation.startFrames(frameSetA, true, false, this.frameDelay);
            this.phase = 1;
            this.timer = this.delay;
         }

         if(this.phase == 1 && this.timer == 0) {
            this.animation.stop();
            // frameCount - 1 is the index of the sheet's last frame.
            this.animation.setValue((byte)(this.animation.sprite.frameCount - 1), this.frameDelay);
            this.phase = 2;
         }

         if(this.phase == 2 && !this.animation.active) {
            done = true;
         }
      }

      if(this.kind == 1) {
         if(this.phase == 0 && this.timer == 0) {
            this.animation.stop();
            this.animation.setValue((byte)(this.animation.sprite.frameCount - 1), this.frameDelay);
            this.phase = 1;
         }

         if(this.phase == 1 && !this.animation.active) {
            done = true;
         }
      }

      this.elapsed += this.step;
      if(done) {
         this.finished = true;
      }

   }

   public final void paint(Graphics graphics) {
      // The draw position is raised by elapsed / 10 pixels, so the effect drifts up as it plays.
      this.animation.drawAt(graphics, this.posX / 10 - Game.cameraX, this.posY / 10 - this.elapsed / 10 - Game.cameraY);
   }
}
