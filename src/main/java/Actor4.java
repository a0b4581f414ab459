/*
 * A board actor that moves across tiles with a simulated vertical hop on top. Positions, speeds
 * and hop height are kept in tenths of a pixel. setVelocity, bounce and setDropHeight load motion
 * and set the dirty flag. update then runs each tick: it advances the hop, applies friction or the
 * slowed decay, calls the inherited update, and checks the new tile for a blocker. A blocked step
 * is undone and the speed is reflected, scaled by the bounce percentage. paint draws an optional
 * badge icon, then the animation lifted by the hop height, relative to the camera.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor4 extends Actor3 {
   public boolean hurt;
   public boolean showBadge = false;
   public Animator animation;
   /**
    * Copied from the animator when a sheet is given, otherwise left at 0, so the visibility test
    * then uses a zero-size box.
    */
   private int spriteWidth;
   private int spriteHeight;
   private int maxHealth;
   /**
    * Percentage of speed removed per tick on the normal path; the constructor clamps it to 0..100.
    */
   private int friction;
   /**
    * Percentage of speed kept when a hop lands or a move is blocked; the constructor clamps it to
    * 1..100.
    */
   private int bounce;
   public boolean solid;
   /**
    * Last blocking side found by update (1 horizontal, 2 vertical, 3 inside an occupied tile);
    * update sets it but does not clear it.
    */
   public byte hitSide;
   private boolean rebounds;
   public boolean grounded;
   public byte lastGridX;
   public byte lastGridY;
   private int cooldown;
   /**
    * Above 0, setVelocity stores speeds at a tenth, and update drops one unit every slowFactor
    * ticks instead of applying friction.
    */
   public byte slowFactor;
   public boolean wobble;
   public boolean settling;
   public boolean bouncing;
   public int offsetY;
   public int bounceHeight;
   public int bounceSpeed;
   /**
    * Hop speed lost per tick, and the extra loss taken on each landing.
    */
   public static byte DECAY = 3;
   /**
    * Values for badgeKind, choosing which icon paint draws under the actor.
    */
   public static byte KIND_COIN = 1;
   public static byte KIND_GEM = 2;
   private static byte KIND_STAR = 3;
   public byte badgeKind;
   private boolean dirty;
   public boolean landed;

   public Actor4(SpriteSheet sheet, byte animationValue, byte kind, byte variant, int x, int y, int maxHealth, int bounce, int friction, boolean enabled, boolean solid, boolean rebounds) {
      super((byte)-1, (byte)-1, x, y);
      this.tileX = -1;
      this.tileY = -1;
      // Clamped so maxHealth is at least 1, bounce stays within 1..100 and friction within 0..100,
      // because both are used as percentages on every tick.
      this.maxHealth = maxHealth;
      if(this.maxHealth <= 0) {
         this.maxHealth = 1;
      }

      this.bounce = bounce;
      if(this.bounce <= 0) {
         this.bounce = 1;
      }

      if(this.bounce > 100) {
         this.bounce = 100;
      }

      this.friction = friction;
      if(this.friction < 0) {
         this.friction = 0;
      }

      if(this.friction > 100) {
         this.friction = 100;
      }

      this.solid = solid;
      this.rebounds = rebounds;
      if(sheet != null) {
         this.tileX = -1;
         this.tileY = -1;
         this.animation = new Animator(sheet);
         this.animation.value = animationValue;
         this.spriteWidth = this.animation.width;
         this.spriteHeight = this.animation.height;
      }

      this.cooldown = -1;
      // One physics pass places the actor on its cell even before anything launches it.
      this.dirty = true;
   }

   public final void setVelocity(int velocityX, int velocityY, int bounceSpeed) {
      this.velocityX = velocityX;
      this.velocityY = velocityY;
      if(bounceSpeed != 0) {
         this.bouncing = true;
         this.bounceSpeed = bounceSpeed;
      }

      // The division also hits the current bounceSpeed when the argument was 0, so 50 becomes 5
      // either way.
      if(this.slowFactor > 0) {
         this.velocityX /= 10;
         this.velocityY /= 10;
         this.bounceSpeed /= 10;
      }

      this.dirty = true;
   }

   public final void bounce(int height) {
      this.bouncing = true;
      // Stored in tenths so that offsetY, which is bounceHeight / 10, comes out in pixels:
      // bounce(2) stores 20.
      this.bounceHeight = height * 10;
      this.dirty = true;
   }

   public final boolean needsRedraw() {
      // The non-short-circuit OR keeps the actor redrawn for the whole hop.
      return super.needsRedraw() | this.bouncing;
   }

   public final boolean isVisibleOnScreen() {
      // Tests the drawn box: pixel position raised by the hop offset, with the sprite's size.
      return Actor3.isInView(this.posX / 10, this.posY / 10 - this.offsetY, this.spriteWidth, this.spriteHeight);
   }

   public final void update() {
      // A cooldown of -1 means no countdown is running; any other value counts down and rests at
      // 0.
      if(this.cooldown != -1) {
         --this.cooldown;
         if(this.cooldown < 0) {
            this.cooldown = 0;
         }
      }

      if(this.dirty) {
         // Latches the first time isOnGround holds; nothing in this method resets it.
         if(!this.landed && this.isOnGround()) {
            this.landed = true;
         }

         if(this.solid) {
            // The tile before the move is remembered so the collision check below can tell which
            // axis crossed into a new tile.
            this.lastGridX = this.tileX;
            this.lastGridY = this.tileY;
         }

         if(this.bouncing) {
            // Trace from bounce(2) with speed 0 and DECAY 3: height 20 goes to 17, 11, 2 and then
            // -10 at speed -12, which counts as a landing.
            this.bounceSpeed -= DECAY;
            this.bounceHeight += this.bounceSpeed;
            if(this.bounceHeight <= 0) {
               // Landing reflects and shrinks the speed: from -12 with bounce 100 it becomes (12 -
               // 3) * 100 / 100 = 9, and once it reaches 0 the hop ends.
               this.bounceSpeed = (-this.bounceSpeed - DECAY) * this.bounce / 100;
               this.bounceHeight = 0;
               this.grounded = true;
               if(this.bounceSpeed == 0) {
                  this.bouncing = false;
               }
            }

            this.offsetY = this.bounceHeight / 10;
         }

         // The actor counts as hurt while it is drawn at least 5 pixels above the ground.
         if(this.offsetY >= 5) {
            this.hurt = true;
         } else {
            this.hurt = false;
         }

         if(this.slowFactor > 0) {
            // slowed: lose one unit of speed every slowFactor ticks
            if(Game.tick % this.slowFactor == 0L) {
               if(this.velocityX != 0) {
                  // Dividing the speed by its own magnitude gives its sign, so the speed moves one
                  // unit toward 0: 5 goes to 4, 3 and 2, and then to 0, because 1 is cut off.
                  this.velocityX -= this.velocityX / Math.abs(this.velocityX);
                  if(Math.abs(this.velocityX) <= 1) {
                     this.velocityX = 0;
                  }
               }

               if(this.velocityY != 0) {
                  this.velocityY -= this.velocityY / Math.abs(this.velocityY);
                  if(Math.abs(this.velocityY) <= 1) {
                     this.velocityY = 0;
                  }
               }
            }
         } else if(!this.settling || this.settling && this.bounceHeight < 15) {
            if(this.velocityX != 0) {
               // With friction 20, a speed of 100 goes to 80 and then 64. Any speed of 10 or less
               // is zeroed, so this happens even at friction 0.
               this.velocityX -= this.velocityX * this.friction / 100;
               if(Math.abs(this.velocityX) <= 10) {
                  this.velocityX = 0;
               }
            }

            if(this.velocityY != 0) {
               this.velocityY -= this.velocityY * this.friction / 100;
               if(Math.abs(this.velocityY) <= 10) {
                  this.velocityY = 0;
               }
            }
         }

         if(this.animation != null) {
            this.animation.update();
         }

         // The checks below read tileX and tileY after this call and compare them with the tile
         // remembered before it.
         super.update();
         if(this.solid) {
            byte col = this.tileX;
            byte row = this.tileY;
            byte side = 0;
            // 1: blocked horizontally, 2: blocked vertically, 3: inside a blocked tile
            if(inBounds(col, row)) {
               // An occupied tile blocks on any entry. For a wobble actor, a tileMap value of 0
               // also blocks, but only when the actor crosses into that tile.
               if(this.lastGridX != col && (Game.tiles[col][row].occupant != null || this.wobble && Game.tileMap != null && Game.tileMap[col][row] == 0)) {
                  side = 1;
               } else if(this.lastGridY != row && (Game.tiles[col][row].occupant != null || this.wobble && Game.tileMap != null && Game.tileMap[col][row] == 0)) {
                  side = 2;
               } else if(Game.tiles[col][row].occupant != null) {
                  side = 3;
               }
            }

            if(side != 0) {
               // The step is undone. Sides 1 and 2 then reflect the speed on that axis: 40 with
               // bounce 50 becomes -20. Side 3 keeps the speed.
               this.posX -= this.velocityX;
               this.posY -= this.velocityY;
               if(side == 1) {
                  this.velocityX = -this.velocityX * this.bounce / 100;
               }

               if(side == 2) {
                  this.velocityY = -this.velocityY * this.bounce / 100;
               }

               this.hitSide = side;
            }
         }

      }
   }

   /** Touched down after a hop and resting at ground height. */
   public final boolean isOnGround() {
      return this.grounded && this.bounceHeight <= 0;
   }

   /** Still climbing and still in view, so a lobbed shot leaves the screen at the top. */
   public final boolean isAscending() {
      return this.bounceSpeed > 0 && this.isVisibleOnScreen();
   }

   /** Puts the shot over the centre of the cell, with no sideways motion. */
   public final void aimAt(byte tx, byte ty) {
      this.moveToCell(tx, ty);
      this.velocityX = 0;
      this.velocityY = 0;
   }

   /** Raises the drop height so the shot starts height pixels above the ground. */
   public final void setDropHeight(int height) {
      this.bounceHeight = height * 10;
      this.offsetY = height;
      this.bouncing = true;
   }

   public final void paint(Graphics graphics) {
      // The badge is drawn before the sprite so the sprite overlaps it. It is centred on the
      // ground position, shifted down 5 or 8 pixels, and not lifted by the hop.
      if(this.badgeKind != 0) {
         if(this.badgeKind == KIND_COIN) {
            if(Game.coinIcon != null) {
               Game.coinIcon.setPosition(this.posX / 10 - Game.coinIcon.frameWidth / 2 - Game.cameraX, this.posY / 10 - Game.coinIcon.frameHeight / 2 + 5 - Game.cameraY);
               Game.coinIcon.draw(graphics);
            }
         } else if(this.badgeKind == KIND_GEM) {
            if(Game.gemIcon != null) {
               // The icon is shared, so its frame is set to 2 on every paint.
               Game.gemIcon.frame = 2;
               Game.gemIcon.setPosition(this.posX / 10 - Game.gemIcon.frameWidth / 2 - Game.cameraX, this.posY / 10 - Game.gemIcon.frameHeight / 2 + 8 - Game.cameraY);
               Game.gemIcon.draw(graphics);
            }
         } else if(this.badgeKind == KIND_STAR && Game.starIcon != null) {
            Game.starIcon.frame = 2;
            Game.starIcon.setPosition(this.posX / 10 - Game.starIcon.frameWidth / 2 - Game.cameraX, this.posY / 10 - Game.starIcon.frameHeight / 2 + 8 - Game.cameraY);
            Game.starIcon.draw(graphics);
         }
      }

      // Without an animation, drawing falls back to the inherited paint, which ignores the hop
      // offset.
      if(this.animation == null) {
         super.paint(graphics);
      } else {
         int shiftX = -Game.cameraX;
         int shiftY = -Game.cameraY;
         this.animation.drawAt(graphics, this.posX / 10 + shiftX, this.posY / 10 + shiftY - this.offsetY);
         if(this.showBadge && Game.badgeIcon != null) {
            // The tick count makes the badge cycle through frames 0..4.
            Game.badgeIcon.frame = (int)(Game.tick % 5L);
            Game.badgeIcon.setPosition(this.posX / 10 + shiftX - 15, this.posY / 10 + shiftY - this.offsetY - 3 + this.animation.height / 2);
            Game.badgeIcon.draw(graphics);
         }

      }
   }
}
