/*
 * Builds board effects whose setup depends on kind and runs them against Game's shared statics for
 * tiles, camera and battle state; each one joins Game.towerList when constructed. create checks
 * the cell first, and the constructor picks sprites, shake strength and mode. Each update either
 * runs the timed burn, which follows a target and calls setBurn on units around the tower, or
 * fires the one-shot blast. The blast fills an impact grid, damages each hit cell through
 * damageUnits and pushes occupants away, then the sprites advance until they finish. activate
 * switches a tower into the burn for later updates, and draw renders the sprites relative to the
 * camera.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A short-lived board effect that either burns units in range over a timed period (started) or
 * fires a one-shot cross-shaped explosion once its body animation reaches blastFrame, then removes
 * itself by setting finished.
 */
public final class Tower extends Actor3 {
   /**
    * Every sprite-creating kind except 2 hands this frame order to its effect sprite; kind 2 plays
    * only frame 2.
    */
   public static byte[] spawnFrames = new byte[]{3, 2, 1, 0, 0, 0, 0, 1, 2, 3, 3};
   public static byte[] idleFrames = new byte[]{3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 3, 3};
   /**
    * Selects the constructor branch. Only values 1 to 8 set anything up; any other value leaves
    * both sprites null.
    */
   private byte kind;
   /**
    * When true, update runs the timed burn branch instead of the blast. It is set by activate or
    * by kind 3.
    */
   private boolean started;
   /**
    * Burn ticks left. It is decremented before it is tested, so a duration of 3 burns on three
    * ticks and ends the tower on the fourth.
    */
   private long timer;
   /**
    * Pixels the body sprite is lifted above the position when drawn. Kinds 4 and 6 also pass it,
    * times ten, as the shadow effect's height.
    */
   private int offsetY;
   private int power;
   /**
    * Radius of both the burn area and the blast area. The constructor clamps it to at least 1.
    */
   private byte range;
   /**
    * Used only as the blast's screen-shake magnitude: 10, 14 or 20 depending on kind and power,
    * and 0 for kinds that skip sprite setup.
    */
   private int cooldown;
   public Animator bodySprite;
   private Animator effectSprite;
   /**
    * Body animation value at which the blast fires. Every constructor path leaves it 0, which
    * fires the blast on the first non-burn update, and -1 marks it spent.
    */
   public byte blastFrame;
   /**
    * Unit that a burn never hits. In the blast it gets the credit when the struck unit shares the
    * target's slot.
    */
   private BoardUnit source;
   /**
    * Unit that the burn follows and whose team decides who burns. In the blast, hits on other
    * units credit its slot.
    */
   private BoardUnit target;
   /**
    * Extra downward draw offset of the effect sprite. Only kind 2 sets it, to 8.
    */
   private int effectOffsetY;
   private int attackType;
   /**
    * Nonzero makes damageUnits deal a third of power to unshielded units and pass this value to
    * applySplash for shielded units without armor.
    */
   public byte splash = 0;
   /**
    * Once true, update does nothing but the final check that both sprites are null.
    */
   public boolean finished;

   /**
    * Divides x and y by 30 to get the cell, so x 95 gives cell 3. Returns null without building a
    * tower when that cell is out of bounds.
    */
   public static Tower create(byte kind, byte range, int x, int y, int offsetY, int power, BoardUnit source, BoardUnit target, int attackType) {
      byte cellX = (byte)(x / 30);
      byte cellY = (byte)(y / 30);
      return inBounds(cellX, cellY) ? new Tower(kind, range, x, y, offsetY, power, source, target, attackType) : null;
   }

   private Tower(byte kind, byte range, int x, int y, int offsetY, int power, BoardUnit source, BoardUnit target, int attackType) {
      super((byte)-1, (byte)-1, x, y);
      boolean guard = GameBootstrap.exceptionGuard;
      this.kind = kind;
      this.offsetY = offsetY;
      // With GameBootstrap.exceptionGuard false, the labelled blocks act as a jump table, and each
      // setup ends with break done. Kind 1 is set up inline, 2 jumps to the bodyImage block, 3 to
      // the started flag, and 4 and 6 to the towerSpriteD block. Kind 5 is set up inline, 7 leaves
      // the switch into the towerSpriteB block, 8 jumps to the towerSpriteC block, and other kinds
      // go straight to the common fields.
      done: {
         toFlare: {
            toTimer: {
               toHeavy: {
                  toLarge: {
                     switch (this.kind) {
                        case 1:
                           this.bodySprite = new Animator(Game.towerSpriteA);
                           this.bodySprite.startLoop(false, false, (byte)0);
                           if (Game.effectImage != null) {
                              this.effectSprite = new Animator(Game.effectImage);
                              this.effectSprite.startFrames(spawnFrames, false, false, (byte)0);
                           }

                           this.blastFrame = 0;
                           // Weaker shots shake less: power below 30 gives 10, otherwise 20.
                           if (power < 30) {
                              this.cooldown = 10;
                              if (!guard) {
                                 break done;
                              }
                           }

                           this.cooldown = 20;
                           if (guard) {
                              break toHeavy;
                           }
                           break done;
                        case 2:
                           break toHeavy;
                        case 3:
                           break toTimer;
                        case 4:
                        case 6:
                           break toFlare;
                        case 5:
                           this.bodySprite = new Animator(Game.towerSpriteB);
                           this.bodySprite.startLoop(false, false, (byte)0);
                           if (Game.effectImage != null) {
                              this.effectSprite = new Animator(Game.effectImage);
                              this.effectSprite.startFrames(spawnFrames, false, false, (byte)0);
                           }

                           this.blastFrame = 0;
                           this.cooldown = 14;
                           if (guard) {
                              break;
                           }
                           break done;
                        case 7:
                           break;
                        case 8:
                           break toLarge;
                        default:
                           break done;
                     }

                     // Kind 7 arrives here after leaving the switch and gets the same setup as
                     // kind 5.
                     this.bodySprite = new Animator(Game.towerSpriteB);
                     this.bodySprite.startLoop(false, false, (byte)0);
                     if (Game.effectImage != null) {
                        this.effectSprite = new Animator(Game.effectImage);
                        this.effectSprite.startFrames(spawnFrames, false, false, (byte)0);
                     }

                     this.blastFrame = 0;
                     this.cooldown = 14;
                     if (!guard) {
                        break done;
                     }
                  }

                  // Reached by kind 8; it shakes 10 when power is below 30, else 20.
                  this.bodySprite = new Animator(Game.towerSpriteC);
                  this.bodySprite.startLoop(false, false, (byte)0);
                  if (Game.effectImage != null) {
                     this.effectSprite = new Animator(Game.effectImage);
                     this.effectSprite.startFrames(spawnFrames, false, false, (byte)0);
                  }

                  this.blastFrame = 0;
                  if (power < 30) {
                     this.cooldown = 10;
                     if (!guard) {
                        break done;
                     }
                  }

                  this.cooldown = 20;
                  break done;
               }

               // Kind 2: the body loops from value 1, and the effect shows only frame 2, drawn 8
               // pixels lower.
               if (Game.bodyImage != null) {
                  this.bodySprite = new Animator(Game.bodyImage);
                  this.bodySprite.startLoop(false, false, (byte)1);
               }

               if (Game.hitImage != null) {
                  this.effectSprite = new Animator(Game.hitImage);
                  this.effectSprite.startFrames(new byte[]{2}, false, false, (byte)3);
                  this.effectOffsetY = 8;
               }

               this.blastFrame = 0;
               this.cooldown = 10;
               if (!guard) {
                  break done;
               }
            }

            // Kind 3 creates no sprites and only enters burn mode. Its timer stays 0, so unless
            // activate sets a duration first, the first update that reaches the timer test ends
            // the tower without burning.
            this.started = true;
            if (!guard) {
               break done;
            }
         }

         // Kinds 4 and 6: the body loops from value 1, and a shadow effect is spawned from the
         // tower's position with its height taken from offsetY.
         this.bodySprite = new Animator(Game.towerSpriteD);
         this.bodySprite.startLoop(false, false, (byte)1);
         if (Game.flashImage != null) {
            this.effectSprite = new Animator(Game.flashImage);
            this.effectSprite.startFrames(spawnFrames, false, false, (byte)0);
         }

         if (Game.shadowSheet != null) {
            Effect2 effect = new Effect2(Game.shadowSheet, this.posX / 10, this.posY / 10 - 10, (byte)2, false, 2);
            effect.height = offsetY * 10;
         }

         this.blastFrame = 0;
         if (power < 30) {
            this.cooldown = 10;
            if (guard) {
               this.cooldown = 20;
            }
         } else {
            this.cooldown = 20;
         }
      }

      this.range = range;
      // A range of 0 or less becomes 1, which limits the blast to the single-cell case and the
      // burn to the tower's own cell.
      if (this.range <= 0) {
         this.range = 1;
      }

      this.power = power;
      this.source = source;
      this.target = target;
      this.attackType = attackType;
      // Registration is skipped when Game.towerList is null.
      if (Game.towerList != null) {
         Game.towerList.addElement(this);
      }
   }

   /**
    * Called once per tick. A started tower burns and returns before any animation runs; otherwise
    * the blast fires once and the sprites advance until they finish.
    */
   public final void update() {
      boolean guard = GameBootstrap.exceptionGuard;
      if (!this.finished) {
         if (this.started) {
            // Outside a running battle or auto play, the burn ends at once.
            if (!Game.battleRunning && !Game.isAutoPlay()) {
               this.finished = true;
            } else {
               this.timer--;
               // A followed target pulls the tower onto its cell each tick; while the target is
               // invulnerable no burn is applied that tick, and the tower ends when the target dies.
               if (this.target != null) {
                  if (this.target.dead) {
                     this.finished = true;
                     return;
                  }

                  // The tower moves onto the target's cell before the area is scanned, so the burn
                  // centres on the target.
                  this.moveToCell(this.target.tileX, this.target.tileY);
                  if (this.target.isInvulnerable()) {
                     return;
                  }
               }

               if (this.timer < 0L) {
                  this.finished = true;
                  return;
               }

               if (BoardUnit.occupancy != null) {
                  // Scans offsets from -(range-1) to range-1 and keeps Manhattan distance at most
                  // range. Range 1 covers only the own cell, range 2 the full 3 by 3 square, and
                  // range 3 a 5 by 5 square minus its four corners.
                  for (byte dx = (byte)(-(this.range - 1)); dx < this.range; dx++) {
                     for (byte dy = (byte)(-(this.range - 1)); dy < this.range; dy++) {
                        if (Math.abs(dx) + Math.abs(dy) <= this.range
                           && inBounds((byte)(this.tileX + dx), (byte)(this.tileY + dy))
                           && BoardUnit.occupancy[this.tileX + dx][this.tileY + dy] != 0) {
                           BoardUnit[] slots = BoardUnit.findUnitsAt(
                              (byte)(this.tileX + dx), (byte)(this.tileY + dy), 2, null
                           );
                           if (slots != null) {
                              for (byte i = 0; i < slots.length; i++) {
                                 // Credit goes to the source's slot when canContinue is true or
                                 // the unit is the target. Otherwise it goes to the target's slot,
                                 // falling back to the source, and stays 0 when there is neither.
                                 byte attackerSlot = 0;
                                 if (GameBootstrap.canContinue()) {
                                    if (this.source != null) {
                                       attackerSlot = this.source.slot;
                                    }
                                 } else if (this.target == slots[i]) {
                                    if (this.source != null) {
                                       attackerSlot = this.source.slot;
                                    }
                                 } else if (this.target != null) {
                                    attackerSlot = this.target.slot;
                                 } else if (this.source != null) {
                                    attackerSlot = this.source.slot;
                                 }

                                 // Summoned units are never burned. The source is spared, and the
                                 // target always burns. With canContinue true, another unit burns
                                 // only when it is on the target's team or, with no target, when
                                 // it is not on the source's team. Otherwise every other unit
                                 // burns.
                                 if (!slots[i].summoned) {
                                    boolean shouldBurn = true;
                                    boolean targetFlag = false;
                                    // Marks units on the source's team; setBurn receives it along
                                    // with whether the unit is the target.
                                    boolean allyFlag = false;
                                    if (this.target == slots[i]) {
                                       targetFlag = true;
                                    } else {
                                       if (this.source != null && this.source.team == slots[i].team) {
                                          allyFlag = true;
                                       }

                                       if (this.source == slots[i]) {
                                          shouldBurn = false;
                                       } else if (GameBootstrap.canContinue()) {
                                          if (this.target != null) {
                                             shouldBurn = slots[i].team == this.target.team;
                                          } else if (this.source != null && slots[i].team == this.source.team) {
                                             shouldBurn = false;
                                          }
                                       }
                                    }

                                    if (shouldBurn) {
                                       slots[i].setBurn(this.power, attackerSlot, this.attackType, targetFlag, allyFlag, true);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }

            return;
         }

         // Explosion fires once, when blastFrame is 0 or the body sprite reaches that frame;
         // setting blastFrame to -1 stops it firing again.
         if (this.blastFrame == 0 || this.bodySprite != null && this.bodySprite.value == this.blastFrame) {
            this.blastFrame = -1;
            // Shake falls linearly with the pixel distance from the screen centre to the tower and
            // reaches zero at the distance spanned by the full screen size. Cooldown 20 at half
            // that distance gives 20*(100-50)/100 = 10; at or beyond it there is no shake.
            int centerX = Game.cameraX + GameBootstrap.screenWidth / 2;
            int centerY = Game.cameraY + GameBootstrap.screenHeight / 2;
            int distance = distance(centerX, centerY, this.posX / 10, this.posY / 10);
            int maxDistance = distance(0, 0, GameBootstrap.screenWidth, GameBootstrap.screenHeight);
            int cost = this.cooldown;
            if (distance < maxDistance && maxDistance != 0) {
               int discountedCost = cost * (100 - distance * 100 / maxDistance) / 100;
               Game.shakeScreen(discountedCost, discountedCost);
            }

            explosion: {
               // Range 1 skips the grid: only the own cell is hit, together with the near edges of
               // its four neighbours.
               if (this.range == 1) {
                  this.damageUnits(this.tileX, this.tileY, this.power, true, this.attackType, true);
                  if (!guard) {
                     break explosion;
                  }
               }

               // impactGrid is indexed by offset plus range, so it covers offsets -range to
               // range-1, and it starts with full power at the centre. coveredSides records which
               // of the four rays have stopped.
               boolean[] coveredSides = new boolean[4];
               int[][] impactGrid = new int[this.range << 1][this.range << 1];
               impactGrid[this.range][this.range] = this.power;

               // Straight rays stop at the first occupied cell or the board edge
               for (int r = 1; r < this.range; r++) {
                  // Directions 0 to 3 step +y, -x, -y and +x. Ring 1 gets full power, and ring r
                  // beyond it gets (range+1-r) times a base share of three quarters of power
                  // divided by range. For power 100 and range 4 the base is 75/4 = 18, so ring 2
                  // gets 54 and ring 3 gets 36.
                  for (int dirSweep = 0; dirSweep < 4; dirSweep++) {
                     if (!coveredSides[dirSweep]) {
                        int sampleX = this.tileX;
                        int sampleY = this.tileY;
                        if (dirSweep == 0) {
                           sampleY += r;
                        }

                        if (dirSweep == 1) {
                           sampleX -= r;
                        }

                        if (dirSweep == 2) {
                           sampleY -= r;
                        }

                        if (dirSweep == 3) {
                           sampleX += r;
                        }

                        if (inBounds((byte)sampleX, (byte)sampleY) && Game.tiles != null) {
                           if (Game.tiles[sampleX][sampleY].occupant == null) {
                              if (r == 1) {
                                 impactGrid[this.range + (sampleX - this.tileX)][this.range + (sampleY - this.tileY)] = this.power;
                              } else {
                                 impactGrid[this.range + sampleX - this.tileX][this.range + sampleY - this.tileY] = (this.range + 1 - r) * ((this.power - this.power * 25 / 100) / this.range);
                              }
                              // An empty cell keeps the ray going. An occupied cell takes its
                              // value and then closes that side, as an off-board cell does.
                              continue;
                           } else if (r == 1) {
                              impactGrid[this.range + (sampleX - this.tileX)][this.range + (sampleY - this.tileY)] = this.power;
                           } else {
                              impactGrid[this.range + sampleX - this.tileX][this.range + sampleY - this.tileY] = (this.range + 1 - r)
                                 * ((this.power - this.power * 25 / 100) / this.range);
                           }
                        }

                        coveredSides[dirSweep] = true;
                     }
                  }
               }

               // Ranges above 5 also fill the cells one step further out beside each empty
               // diagonal.
               int ripple = 0;
               if (this.range > 5) {
                  ripple = 1;
               }

               // Visits the four diagonal neighbours. An empty one gets (range-1) times the base
               // share, 54 for power 100 and range 4, and with ripple the two cells beyond it get
               // (range-2) times that share.
               for (int x = -1; x <= 1; x += 2) {
                  for (int y = -1; y <= 1; y += 2) {
                     int checkX = this.tileX + x;
                     int checkY = this.tileY + y;
                     if (inBounds((byte)checkX, (byte)checkY) && Game.tiles != null) {
                        if (Game.tiles[checkX][checkY].occupant == null) {
                           impactGrid[this.range + checkX - this.tileX][this.range + checkY - this.tileY] = (this.range - 1)
                              * ((this.power - this.power * 25 / 100) / this.range);
                           if (ripple != 0) {
                              int rippleX = this.tileX + (x << 1);
                              int rippleY = this.tileY + y;
                              if (inBounds((byte)rippleX, (byte)rippleY) && Game.tiles != null && Game.tiles[rippleX][rippleY].occupant == null) {
                                 impactGrid[this.range + rippleX - this.tileX][this.range + rippleY - this.tileY] = (this.range - 2)
                                    * ((this.power - this.power * 25 / 100) / this.range);
                              }

                              rippleX = this.tileX + x;
                              rippleY = this.tileY + (y << 1);
                              if (inBounds((byte)rippleX, (byte)rippleY) && Game.tiles != null && Game.tiles[rippleX][rippleY].occupant == null) {
                                 impactGrid[this.range + rippleX - this.tileX][this.range + rippleY - this.tileY] = (this.range - 2)
                                    * ((this.power - this.power * 25 / 100) / this.range);
                              }
                           }
                        } else if (x == 1) {
                           impactGrid[this.range + checkX - this.tileX][this.range + checkY - this.tileY] = this.power;
                        } else {
                           impactGrid[this.range + checkX - this.tileX][this.range + checkY - this.tileY] = (this.range + 1 - x)
                              * ((this.power - this.power * 25 / 100) / this.range);
                        }
                     }
                  }
               }

               // Each cell with a positive value is mapped back to a board cell and hit without
               // neighbour checks; only the centre passes dealPull.
               for (int px = 0; px < this.range << 1; px++) {
                  for (int py = 0; py < this.range << 1; py++) {
                     if (impactGrid[px][py] > 0) {
                        int targetX = this.tileX + px - this.range;
                        int targetY = this.tileY + py - this.range;
                        if (inBounds((byte)targetX, (byte)targetY)) {
                           this.damageUnits(
                              (byte)targetX,
                              (byte)targetY,
                              impactGrid[px][py],
                              false,
                              this.attackType,
                              px == this.range && py == this.range
                           );
                           // Occupants in mode 0 or MODE_SPECIAL are pushed away from the centre,
                           // harder when closer. Force is 200/range, so with range 4 a cell two to
                           // the right gets (4-2)*50 = 100 and a cell one to the left gets -150.
                           // These take the cell's damage only if launch leaves them in a nonzero
                           // mode; other occupants take it directly, in both cases only during
                           // battle or auto play.
                           if (Game.tiles[targetX][targetY].occupant != null) {
                              if (Game.tiles[targetX][targetY].occupant.mode == 0 || Game.tiles[targetX][targetY].occupant.mode == Actor2.MODE_SPECIAL) {
                                 int deltaX = targetX - this.tileX;
                                 int deltaY = targetY - this.tileY;
                                 int force = 200 / this.range;
                                 if (deltaX != 0) {
                                    deltaX = (this.range - Math.abs(deltaX)) * force * (Math.abs(deltaX) / deltaX);
                                 }

                                 if (deltaY != 0) {
                                    deltaY = (this.range - Math.abs(deltaY)) * force * (Math.abs(deltaY) / deltaY);
                                 }

                                 Game.tiles[targetX][targetY].occupant.launch(deltaX, deltaY);
                                 if (Game.battleRunning || Game.isAutoPlay()) {
                                    if (Game.tiles[targetX][targetY].occupant.mode != 0) {
                                       Game.tiles[targetX][targetY].occupant.takeDamage(impactGrid[px][py]);
                                    }
                                 }
                              } else if (Game.battleRunning || Game.isAutoPlay()) {
                                 Game.tiles[targetX][targetY].occupant.takeDamage(impactGrid[px][py]);
                              }
                           }

                           // For attack types 7 and 8, kind 13 actors stacked on the centre cell
                           // are ordered to move to the cell they already stand on.
                           if ((this.attackType == 7 || this.attackType == 8)
                              && targetX == this.tileX && targetY == this.tileY
                              && Actor.occupied != null && Actor.occupied[targetX][targetY]
                              && distance(this.tileX, this.tileY, targetX, targetY) <= 1) {
                              Actor[] stackedActors = Actor.findReadyAt((byte)targetX, (byte)targetY);
                              if (stackedActors != null) {
                                 for (int actorIndex = 0; actorIndex < stackedActors.length; actorIndex++) {
                                    if (stackedActors[actorIndex].kind == 13) {
                                       stackedActors[actorIndex].orderMove(stackedActors[actorIndex].tileX, stackedActors[actorIndex].tileY, false);
                                    }
                                 }
                              }
                           }

                           // For attack type 13, the first solid kind 13 actor on each occupied
                           // cardinal neighbour of the centre gets the same order.
                           if (this.attackType == 13 && targetX == this.tileX && targetY == this.tileY) {
                              for (byte index = 0; index < 4; index++) {
                                 byte cardinalX = BotController.stepX(index, (byte)targetX);
                                 byte cardinalY = BotController.stepY(index, (byte)targetY);
                                 if (inBounds(cardinalX, cardinalY) && Actor.occupied[cardinalX][cardinalY]) {
                                    for (int unitIndex = 0; unitIndex < Game.actors.size(); unitIndex++) {
                                       Actor unit = (Actor)Game.actors.elementAt(unitIndex);
                                       if (unit.solid && unit.kind == 13 && unit.tileX == cardinalX && unit.tileY == cardinalY) {
                                          unit.orderMove(unit.tileX, unit.tileY, false);
                                          break;
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         // Animations advance only outside burn mode. The tower ends once the body animation stops
         // and the effect, if there is one, has stopped too.
         super.update();
         if (this.bodySprite != null) {
            this.bodySprite.update();
         }

         if (this.effectSprite != null) {
            this.effectSprite.update();
         }

         if (this.bodySprite != null && !this.bodySprite.active && (this.effectSprite == null || !this.effectSprite.active)) {
            this.finished = true;
            return;
         }
      }

      // A tower with neither sprite, such as an unknown kind, ends after its first update, by
      // which point its blast has already fired.
      if (this.bodySprite == null && this.effectSprite == null) {
         this.finished = true;
      }
   }

   /**
    * Damages units at a cell; with checkNeighbours it also checks the four neighbouring cells, taking
    * only units whose position lies within 10 pixels of the side nearest the centre cell.
    */
   private void damageUnits(byte centerX, byte centerY, int power, boolean checkNeighbours, int fxVariant, boolean dealPull) {
      boolean guard = GameBootstrap.exceptionGuard;
      if (Game.battleRunning || Game.isAutoPlay()) {
         if (power == 0) {
            return;
         }

         // Pass -1 hits the centre cell. Passes 0 to 3 visit the neighbours given by
         // BotController.stepX and stepY and run only when checkNeighbours is set.
         byte passes = 0;
         Vector hitUnits = null;
         if (checkNeighbours) {
            passes = 4;
            hitUnits = new Vector();
         }

         for (byte pass = -1; pass < passes; pass++) {
            byte targetX = centerX;
            byte targetY = centerY;
            if (pass != -1) {
               targetX = BotController.stepX(pass, centerX);
               targetY = BotController.stepY(pass, centerY);
               if (!inBounds(targetX, targetY)) {
                  continue;
               }
            }

            BoardUnit[] hits = BoardUnit.findUnitsAt(targetX, targetY, 2, this.target != null ? this.target : this.source);
            if (hits != null) {
               for (byte index = 0; index < hits.length; index++) {
                  BoardUnit target = hits[index];
                  if (target == null) {
                     continue;
                  }

                  // Attack types 3 and 4 never hit units in the source's slot.
                  if ((this.attackType == 3 || this.attackType == 4) && this.source != null && target.slot == this.source.slot) {
                     continue;
                  }

                  boolean validByQuadrant = true;
                  if (checkNeighbours) {
                     switch (pass) {
                        case 0:
                           // The modulus gives the pixel offset inside a 30-pixel cell: a unit at
                           // posY 1250 sits 5 pixels into its cell and passes pass 0's test of at
                           // most 10.
                           validByQuadrant = target.posY / 10 % 30 <= 10;
                           break;
                        case 1:
                           validByQuadrant = target.posX / 10 % 30 >= 20;
                           break;
                        case 2:
                           validByQuadrant = target.posY / 10 % 30 >= 20;
                           break;
                        case 3:
                           validByQuadrant = target.posX / 10 % 30 <= 10;
                     }

                     // hitUnits also collects centre hits, so a unit found on both the centre and
                     // a neighbour is damaged once.
                     if (hitUnits.indexOf(target) != -1) {
                        validByQuadrant = false;
                     }
                  }

                  if (validByQuadrant) {
                     // Credit is -1 without a target. A unit in the target's slot credits the
                     // source, and any other unit credits the target.
                     byte attackerSlot = -1;
                     if (target != null && this.target != null) {
                        if (target.slot == this.target.slot) {
                           attackerSlot = this.source.slot;
                           if (guard) {
                              attackerSlot = this.target.slot;
                           }
                        } else {
                           attackerSlot = this.target.slot;
                        }
                     }

                     // With splash set, unshielded units take a third of power, so 90 becomes 30.
                     // Shielded units take full power and, when they have no armor, also receive
                     // applySplash. No splash hit passes dealPull.
                     if (this.splash != 0) {
                        if (!target.shielded) {
                           target.damage(power / 3, attackerSlot, fxVariant, false);
                           if (guard) {
                              target.damage(power, attackerSlot, fxVariant, false);
                           }
                        } else {
                           target.damage(power, attackerSlot, fxVariant, false);
                        }

                        if (!target.hasArmor && target.shielded) {
                           target.applySplash(this.splash);
                           if (guard) {
                              target.damage(power, attackerSlot, fxVariant, dealPull);
                           }
                        }
                     } else {
                        target.damage(power, attackerSlot, fxVariant, dealPull);
                     }

                     if (checkNeighbours) {
                        hitUnits.addElement(target);
                     }
                  }
               }
            }

            if (guard) {
               break;
            }
         }
      }
   }

   /**
    * Switches to timed burn mode for duration ticks, following target; outside battle and auto
    * play the tower ends instead. Later updates skip the blast and stop advancing the sprites.
    */
   public final void activate(int duration, BoardUnit target) {
      if (!Game.battleRunning && !Game.isAutoPlay()) {
         this.finished = true;
         return;
      }

      this.started = true;
      this.timer = duration;
      this.target = target;
   }

   /**
    * The effect is drawn first so the body covers it. Positions are divided by 10 to get pixels
    * and shifted by the camera; the effect is lowered by effectOffsetY and the body raised by
    * offsetY.
    */
   public final void draw(Graphics graphics) {
      if (this.effectSprite != null && this.effectSprite.active) {
         this.effectSprite.drawAt(graphics, this.posX / 10 - Game.cameraX, this.posY / 10 + this.effectOffsetY - Game.cameraY);
      }

      if (this.bodySprite != null && this.bodySprite.active) {
         this.bodySprite.drawAt(graphics, this.posX / 10 - Game.cameraX, this.posY / 10 - this.offsetY - Game.cameraY);
      }
   }
}
