/**
 * Counts down a fixed number of spawns, placing each new BoardUnit at (type, subtype); spawning
 * pauses while every tracked slot holds a live unit. Registers itself in Game.spawners on
 * construction.
 */
public final class Spawner {
   public boolean active;
   public byte type;
   public byte subtype;
   private BoardUnit[] slots;
   private long cooldown;
   private byte remaining;
   public boolean infinite;
   public byte mode;
   private byte totalShots;
   private byte slotCount;
   private byte interval;
   public byte speed;
   public byte angle;
   private byte bulletType;
   public byte phase = 0;
   public Animator animation;
   public int offsetX;
   public int offsetY;
   private boolean aimed;
   private boolean spreadShot;
   private boolean autoFire;

   public Spawner(byte type, byte subtype, byte mode, byte totalShots, byte slotCount, byte interval, byte speed, byte angle, boolean startInactive, byte bulletType, boolean aimed, boolean spreadShot, boolean autoFire) {
      this.type = type;
      this.subtype = subtype;
      this.mode = mode;
      this.totalShots = totalShots;
      this.remaining = totalShots;
      this.slotCount = slotCount;
      this.interval = interval;
      this.speed = speed;
      this.angle = angle;
      // Raw angle 0 means spawn without limit and keeps angle 0; raw 1 becomes -1; any other raw
      // value is shifted down by 2, so raw 5 gives angle 3.
      if(this.angle == 0) {
         this.infinite = true;
      } else if(this.angle == 1) {
         this.angle = -1;
      } else {
         this.angle -= 2;
      }

      // With slotCount 0 or less there is no slot array and spawning is never held back by live
      // units.
      if(this.slotCount > 0) {
         this.slots = new BoardUnit[this.slotCount];
      }

      // Checked after the angle has been remapped, so only raw angle 0 leaves phase at 0 here
      // (mode 2 aside).
      if(this.angle != 0 && this.mode != 2) {
         this.phase = this.totalShots;
      }

      this.active = !startInactive;
      this.bulletType = bulletType;
      this.aimed = aimed;
      this.spreadShot = spreadShot;
      this.autoFire = autoFire;
      this.cooldown = 0L;
      Game.spawners.addElement(this);
   }

   /**
    * Returns null when no map is loaded or nothing matches, never an empty array.
    */
   public static Spawner[] findByKind(byte type, byte subtype) {
      Spawner[] found = null;
      if(Game.tiles != null) {
         // first pass counts the matches, second pass fills the array
         for(int pass = 0; pass < 2; ++pass) {
            int count = 0;

            for(int index = 0; index < Game.spawners.size(); ++index) {
               Spawner spawner;
               if((spawner = (Spawner)Game.spawners.elementAt(index)) != null && spawner.type == type && spawner.subtype == subtype) {
                  if(pass == 1) {
                     found[count] = spawner;
                  }

                  ++count;
               }
            }

            if(pass == 0) {
               if(count <= 0) {
                  return null;
               }

               found = new Spawner[count];
            }
         }
      }

      return found;
   }

   public final void update() {
      if(this.active && this.animation != null) {
         this.animation.update();
      }

      // remaining reaching 0 stops spawning for good; nothing in this class refills it.
      if(this.active && this.remaining != 0) {
         if(this.cooldown > 0L) {
            --this.cooldown;
         }

         // Outside forceMode the slot scan and spawn run only on every tenth game tick, while the
         // cooldown still drops on every tick.
         if(Game.forceMode || Game.tick % 10L == 0L) {
            boolean slotFree = true;
            if(this.slots != null) {
               slotFree = false;

               for(byte index = 0; index < this.slots.length; ++index) {
                  // A unit flagged needsRedraw releases its slot, making room for the next spawn.
                  if(this.slots[index] != null && this.slots[index].isRemoved()) {
                     this.slots[index] = null;
                  }

                  if(this.slots[index] == null) {
                     slotFree = true;
                     break;
                  }
               }
            }

            if(Game.forceMode || this.cooldown == 0L) {
               if(!slotFree) {
                  return;
               }

               BoardUnit unit = new BoardUnit(this.mode, this.angle);
               unit.spawned = true;
               unit.owner = new BotController(unit, this.bulletType);
               unit.owner.applyCommand(this.speed, this.type, this.subtype, this.aimed, this.spreadShot);
               // autoFire lends forceMode only for the moveTo call; the previous value is restored
               // right after so the global flag never leaks.
               boolean previousForceMode = Game.forceMode;
               if(!Game.forceMode) {
                  Game.forceMode = this.autoFire;
               }

               unit.moveTo(this.type, this.subtype, true);
               Game.forceMode = previousForceMode;
               if(this.animation != null) {
                  // The opening frames play on the first spawn and the closing frames on the last
                  // one.
                  if(this.totalShots - this.remaining == 0) {
                     this.animation.startFrames(new byte[]{1, 2, 3, 4, 5}, false, false, (byte)5);
                  } else if(this.remaining == 1) {
                     this.animation.startFrames(new byte[]{5, 4, 3, 2, 1, 0}, false, false, (byte)5);
                  }
               }

               if(this.slots != null) {
                  for(int index = 0; index < this.slots.length; ++index) {
                     slotFree = this.slots[index] == null;
                     if(slotFree) {
                        this.slots[index] = unit;
                        break;
                     }
                  }
               }

               // interval 4 gives a cooldown of 100 ticks.
               this.cooldown = (long)(this.interval * 25);
               --this.remaining;
               // A unit whose controller reports a special role ends this spawner at once.
               if(unit.owner.isSpecialRole()) {
                  this.remaining = 0;
               }

               if(this.remaining < 0) {
                  this.remaining = 0;
               }
            }
         }
      }
   }
}
