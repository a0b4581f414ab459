/**
 * Counts down a fixed number of spawns, placing each new BoardUnit at (tileX, tileY); spawning
 * pauses while every tracked slot holds a live unit. Registers itself in Game.spawners on
 * construction.
 */
public final class Spawner {
   public boolean active;
   public byte tileX;
   public byte tileY;
   /**
    * Null when slotCount is 0 or below; spawning is then not limited by live units.
    */
   private BoardUnit[] slots;
   /**
    * Counted in update calls. After each spawn it is set to interval * 25, so interval 4 gives
    * 100.
    */
   private long cooldown;
   /**
    * Spawns left; spawning stops when this reaches 0.
    */
   private byte remaining;
   public boolean infinite;
   public byte unitKind;
   private byte totalSpawns;
   private byte slotCount;
   private byte interval;
   public byte command;
   public byte team;
   private byte level;
   public byte phase = 0;
   public Animator animation;
   public int offsetX;
   public int offsetY;
   private boolean useTargetLock;
   private boolean allowMove;
   private boolean autoFire;

   public Spawner(byte tileX, byte tileY, byte unitKind, byte totalSpawns, byte slotCount, byte interval, byte command, byte team, boolean startInactive, byte level, boolean useTargetLock, boolean allowMove, boolean autoFire) {
      this.tileX = tileX;
      this.tileY = tileY;
      this.unitKind = unitKind;
      this.totalSpawns = totalSpawns;
      this.remaining = totalSpawns;
      this.slotCount = slotCount;
      this.interval = interval;
      this.command = command;
      this.team = team;
      // Raw team 0 means spawn without limit and keeps team 0; raw 1 becomes -1; any other raw
      // value is shifted down by 2, so raw 5 gives team 3.
      if(this.team == 0) {
         this.infinite = true;
      } else if(this.team == 1) {
         this.team = -1;
      } else {
         this.team -= 2;
      }

      if(this.slotCount > 0) {
         this.slots = new BoardUnit[this.slotCount];
      }

      // Checked after the team has been remapped, so only raw team 0 leaves phase at 0 here
      // (unitKind 2 aside).
      if(this.team != 0 && this.unitKind != 2) {
         this.phase = this.totalSpawns;
      }

      this.active = !startInactive;
      this.level = level;
      this.useTargetLock = useTargetLock;
      this.allowMove = allowMove;
      this.autoFire = autoFire;
      this.cooldown = 0L;
      Game.spawners.addElement(this);
   }

   /**
    * Returns every spawner on the tile, in Game.spawners order. It returns null if Game.tiles is
    * null or nothing matches.
    */
   public static Spawner[] findAt(byte tileX, byte tileY) {
      Spawner[] found = null;
      if(Game.tiles != null) {
         // first pass counts the matches, second pass fills the array
         for(int pass = 0; pass < 2; ++pass) {
            int count = 0;

            for(int index = 0; index < Game.spawners.size(); ++index) {
               Spawner spawner;
               if((spawner = (Spawner)Game.spawners.elementAt(index)) != null && spawner.tileX == tileX && spawner.tileY == tileY) {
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

      // An inactive spawner, or one with nothing left to spawn, neither counts down nor spawns.
      if(this.active && this.remaining != 0) {
         if(this.cooldown > 0L) {
            --this.cooldown;
         }

         // Without forceMode, slot and spawn checks run only on every 10th tick.
         if(Game.forceMode || Game.tick % 10L == 0L) {
            boolean slotFree = true;
            if(this.slots != null) {
               slotFree = false;

               for(byte index = 0; index < this.slots.length; ++index) {
                  // A removed unit releases its slot, making room for the next spawn.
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
               // Returning here leaves the cooldown at 0, so the spawn happens at the first check
               // that finds a free slot.
               if(!slotFree) {
                  return;
               }

               BoardUnit unit = new BoardUnit(this.unitKind, this.team);
               unit.spawned = true;
               unit.owner = new BotController(unit, this.level);
               unit.owner.applyCommand(this.command, this.tileX, this.tileY, this.useTargetLock, this.allowMove);
               // forceMode is raised to autoFire only while the unit is placed and is then
               // restored. A forceMode that is already on is left on.
               boolean previousForceMode = Game.forceMode;
               if(!Game.forceMode) {
                  Game.forceMode = this.autoFire;
               }

               unit.moveTo(this.tileX, this.tileY, true);
               Game.forceMode = previousForceMode;
               if(this.animation != null) {
                  // The first spawn plays frames 1..5 and the final spawn plays them back down to
                  // 0. With totalSpawns 1, only the opening plays.
                  if(this.totalSpawns - this.remaining == 0) {
                     this.animation.startFrames(new byte[]{1, 2, 3, 4, 5}, false, false, (byte)5);
                  } else if(this.remaining == 1) {
                     this.animation.startFrames(new byte[]{5, 4, 3, 2, 1, 0}, false, false, (byte)5);
                  }
               }

               if(this.slots != null) {
                  // The new unit takes the first empty slot. The update method cleared removed
                  // units earlier, so a free slot exists here whenever slots is non-null.
                  for(int index = 0; index < this.slots.length; ++index) {
                     slotFree = this.slots[index] == null;
                     if(slotFree) {
                        this.slots[index] = unit;
                        break;
                     }
                  }
               }

               this.cooldown = (long)(this.interval * 25);
               --this.remaining;
               // A special-role unit ends spawning at once.
               if(unit.owner.isSpecialRole()) {
                  this.remaining = 0;
               }

               // A negative count spawns exactly once: -1 drops to -2 and is clamped to 0.
               if(this.remaining < 0) {
                  this.remaining = 0;
               }
            }
         }
      }
   }
}
