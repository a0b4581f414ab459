/*
 * Models one object placed on the 30-pixel board grid: the constructor turns its kind into a
 * shared sprite and a role flag, and its stage is used as the sprite frame. Each tick, update
 * advances the bomb cooldown, the shrine glow, the wobble that launch starts and the rocket lift,
 * and draw then paints everything shifted by the camera. Damage goes through takeDamage and
 * setHealth. These move the stage along a damage sequence, drop a pickup and free the tile at zero
 * health, and report health to the session when online. Units touching the object call interact.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor2 {

	public boolean visible;

	/**
	 * A kind of -1 marks an empty slot that draw and isVisibleOnScreen skip; other kinds index
	 * MapLoader.tileOffsets and pick the sprite.
	 */
	public byte kind;

	/**
	 * Used directly as the sprite frame in draw; setHealth recomputes it from health for objects
	 * with a damage sequence.
	 */
	public byte stage;

	public SpriteSheet sprite;

	/**
	 * Set by the constructor to the grid column times 30, so x / 30 and y / 30 give the slot in
	 * Game.tiles.
	 */
	public int x;

	public int y;

	private int spriteOffsetX;

	public int spriteOffsetY;

	/**
	 * Small random shift added both when drawing and in getCenterX/getCenterY.
	 */
	private byte jitterX;

	private byte jitterY;

	/**
	 * Wobble displacement in tenths of a pixel; update divides it by 10 to get drawOffsetX.
	 */
	private int velocityX;

	private int velocityY;

	/**
	 * Added to the velocity every tick, and itself grows by push / 15 while that axis is active.
	 */
	private int accelX;

	private int accelY;

	/**
	 * Negated launch displacement: the pull that brings the velocity back through zero.
	 */
	private int pushX;

	private int pushY;

	/**
	 * Set by launch only when the displacement on that axis exceeds 10, and cleared once the
	 * velocity crosses zero.
	 */
	private boolean hasPushX;

	private boolean hasPushY;

	private int drawOffsetX;

	private int drawOffsetY;

	/**
	 * While true, launch skips this cell, which also keeps a push from bouncing back and forth
	 * between neighbours.
	 */
	private boolean moving;

	public byte weaponType;

	private boolean hasAnimation;

	public boolean isTypeOne;

	public boolean isRocket;

	public boolean hasBomb;

	public boolean isShield;

	public boolean isShrine;

	public boolean isPortal;

	/**
	 * First stage of the damage sequence, or -1 when setHealth must leave the stage alone.
	 */
	private byte damageBase;

	/**
	 * Random value from 0 to 2, chosen at construction and handed to the dropped MapEntity.
	 */
	private byte damageRandom;

	/**
	 * 240 for kind 0 and 30 for kind 1; it stays 0 for every other kind.
	 */
	private int maxHealth;

	public int health;

	/**
	 * With 0, takeDamage ignores hits; MODE_LIVE and MODE_SPECIAL choose which pickup setHealth
	 * drops.
	 */
	public byte mode;

	public static byte TYPE_BASIC;

	private static byte MODE_LIVE;

	public static byte MODE_SPECIAL;

	/**
	 * Decremented once per update; using a bomb sets it to 375, and a rocket waits for it to reach
	 * zero before lifting.
	 */
	public long cooldownTicks;

	public boolean armed;

	private Animator effect;

	/**
	 * Builds the object for tile (gx, gy). Example: kind 0 at stage 6 gets maxHealth 240,
	 * damageBase 5 and health 240 / 4 * (9 - 6) = 180, which setHealth maps straight back to stage
	 * 6.
	 */
	public Actor2(byte k, byte s, byte gx, byte gy,
			byte weapon) {
		boolean guard = GameBootstrap.exceptionGuard;
		kind = k;
		stage = s;
		mode = 0;
		if (kind == -1) {
			kind = -1;
			stage = -1;
		} else {
			if (kind == 0) {
				sprite = Game.kindSprite0;
				hasAnimation = true;
			}
			if (kind == 1) {
				sprite = Game.kindSprite1;
				hasAnimation = true;
			}
			if (kind == 2) {
				sprite = Game.kindSprite2;
				isTypeOne = true;
			}
			if (kind == 3) {
				sprite = Game.kindSprite3;
				if (weapon == 1) {
					sprite = Game.kindSprite3Alt;
				}
				isRocket = true;
			}
			if (kind == 4) {
				sprite = Game.kindSprite4;
				isShield = true;
			}
			if (kind == 5) {
				sprite = Game.kindSprite5;
				hasBomb = true;
			}
			if (kind == 6) {
				sprite = Game.kindSprite6;
				isShrine = true;
			}
			if (kind == 7) {
				sprite = Game.kindSprite7;
				isPortal = true;
			}
			// Grid to pixels: tile (3, 2) sits at (90, 60).
			x = gx * 30;
			y = gy * 30;
			spriteOffsetX = MapLoader.tileOffsets[kind][0];
			spriteOffsetY = MapLoader.tileOffsets[kind][1];
			weaponType = weapon;
			// The do/while(false) only gives break a target for skipping the rest of the health
			// setup.
			do {
				if (hasAnimation) {
					// nextInt(2) - 1 is -1 or 0, so animated kinds shift by at most one pixel up
					// or left.
					jitterX += GameBootstrap.random.nextInt(2) - 1;
					jitterY += GameBootstrap.random.nextInt(2) - 1;
					if (kind == 0) {
						maxHealth = 240;
						// stages 5..8 and 9..12 are the two damage sequences
						if (stage >= 5 && stage <= 8) {
							damageBase = 5;
							damageRandom = (byte) GameBootstrap.random.nextInt(3);
							mode = MODE_LIVE;
							health = maxHealth / 4 * (9 - stage);
							if (!guard) {
								break;
							}
						}
						// A kind 0 object at a stage outside both sequences keeps mode 0, so
						// takeDamage never hurts it.
						if (stage < 9 || stage > 12) {
							break;
						}
						damageBase = 9;
						damageRandom = (byte) GameBootstrap.random.nextInt(3);
						mode = MODE_LIVE;
						// Stage 9 starts at 240 / 4 * 4 = 240 and stage 12 at 60, a quarter less
						// for each later stage.
						health = maxHealth / 4 * (13 - stage);
						if (!guard) {
							break;
						}
					}
					// Kind 1 starts full at 30 health with damageBase -1, so setHealth never
					// changes its stage.
					if (kind == 1) {
						damageBase = -1;
						maxHealth = 30;
						health = 30;
						damageRandom = (byte) GameBootstrap.random.nextInt(3);
						mode = MODE_SPECIAL;
					}
				}
			} while (false);
			if (isShield) {
				// Each axis gets an extra shift from -5 to 4.
				jitterX += GameBootstrap.random.nextInt(10) - 5;
				jitterY += GameBootstrap.random.nextInt(10) - 5;
			}
			if (hasBomb) {
				armed = true;
				effect = new Animator(Game.bombSheet);
				if (armed) {
					// An armed bomb starts on the last frame of its sheet.
					effect.value = (byte) (Game.bombSheet.frameCount - 1);
					if (guard) {
						effect.value = 0;
					}
				} else {
					effect.value = 0;
				}
			}
			if (isShrine) {
				armed = true;
				effect = new Animator(Game.shrineGlow);
			}
			if (isPortal) {
				armed = true;
			}
		}
	}

	/**
	 * Advances the object by one tick; objects at stage -1 do nothing.
	 */
	public final void update() {
		boolean guard = GameBootstrap.exceptionGuard;
		if (stage == -1) {
			return;
		}
		do {
			if (hasBomb) {
				effect.update();
				if (cooldownTicks > 0L) {
					cooldownTicks -= 1L;
				}
				// Past this point the bomb is unarmed and its cooldown is over. The next check
				// means that offline or in host mode this branch never re-arms it.
				if (armed || cooldownTicks > 0L) {
					break;
				}
				if (!Game.isOnline || Game.isHostMode()) {
					break;
				}
				if (effect.active) {
					break;
				}
				if (effect.value == 0) {
					effect.startLoop(false, false, (byte) 2);
					if (!guard) {
						break;
					}
				}
				armed = true;
				if (!guard) {
					break;
				}
			}
			if (isShrine) {
				// The shrine samples the nearest unit only on every 17th tick.
				if (Game.tick % 17 == 0L) {
					final int range = 20;
					final int dist = 90;
					// (px, py) is the glow's position, the same (58, 48) offset that draw uses.
					final int px = x + 58;
					final int py = y + 48;
					final Actor3 nearest;
					if (Actor3.isInView(px, py, 30, range) && (nearest=BoardUnit.findNear(px, py, null, -1, dist))!=null) {
							// Unit positions are divided by 10 to compare with pixels, and only a
							// unit lower on screen than the glow changes it.
							if (nearest.posY / 10 > py) {
								// frame follows how far the unit stands from the shrine
								int level = 2 - (nearest.posX / 10 - px)
										/ 30;
								// Example: a unit 30 pixels right of the glow gives 2 - 1 = 1, and
								// one 60 pixels left gives 4; the result is clamped to 0..4.
								if (level < 0) {
									level = 0;
								}
								if (level > 4) {
									level = 4;
								}
								effect.stop();
								effect.value = (byte) level;
							}
					}
				}
				effect.update();
			}
		} while (false);
		// Spring step. Example: launch(30, 0) sets velocityX 30 and pushX -30, so accelX goes -2,
		// -4, -6, -8, -10, -12 and velocityX goes 28, 24, 18, 10, 0, -12. Both are then negative,
		// so the axis resets to rest.
		if (hasAnimation && moving) {
			if (hasPushX) {
				final int force = 15;
				accelX += pushX / force;
			}
			if (hasPushY) {
				final int force = 15;
				accelY += pushY / force;
			}
			if (hasPushX) {
				velocityX += accelX;
				if ((accelX > 0 && velocityX > 0)
						|| (accelX < 0 && velocityX < 0)) {
					accelX = 0;
					velocityX = 0;
					hasPushX = false;
				}
			}
			if (hasPushY) {
				velocityY += accelY;
				if ((accelY > 0 && velocityY > 0)
						|| (accelY < 0 && velocityY < 0)) {
					accelY = 0;
					velocityY = 0;
					hasPushY = false;
				}
			}
			if (!hasPushX && !hasPushY) {
				moving = false;
			}
			drawOffsetX = velocityX / 10;
			drawOffsetY = velocityY / 10;
		}
		// While the cooldown runs, the first tick that finds no spark image loads it, builds the
		// effect and returns. After the cooldown, accelY grows by 1 each tick and the sprite rises
		// by accelY / 25, so it stays put for the first 24 ticks.
		if (isRocket && armed) {
			if (cooldownTicks > 0L) {
				cooldownTicks -= 1L;
				if (Game.rocketSparks == null) {
					Game.rocketSparks = GameBootstrap.loadImage(
							"weapons/np/rocket_sparks.png", 30, 30);
					effect = new Animator(Game.rocketSparks);
					effect.startLoop(true, false, (byte) 1);
					return;
				}
			} else {
				effect.update();
				accelY += 1;
				spriteOffsetY -= accelY / 25;
			}
		}
	}

	/**
	 * Layering follows call order: the shrine glow and rocket effects go under the sprite, and the
	 * bomb effect over it. All positions are world position minus the camera.
	 */
	public final void draw(final Graphics g) {
		if (kind == -1) {
			return;
		}
		final int cameraX = -Game.cameraX;
		final int cameraY = -Game.cameraY;
		if (isShrine) {
			effect.drawAt(g, x + cameraX + 58, y + cameraY + 48);
		}
		if (isRocket && armed && effect != null && cooldownTicks <= 0L) {
			effect.drawAt(g, x + spriteOffsetX + cameraX + 48,
					y + spriteOffsetY + cameraY + 150);
			effect.drawAt(g, x + spriteOffsetX + cameraX + 101,
					y + spriteOffsetY + cameraY + 148);
			effect.drawAt(g, x + spriteOffsetX + cameraX + 125, y
					+ spriteOffsetY + cameraY + 96 + 15);
		}
		if (isRocket && weaponType == 1 && Game.spark != null) {
			Game.spark.setPosition(x + jitterX + cameraX - 25,
					y + jitterY + cameraY);
			Game.spark.draw(g);
		}
		// The kind sprites are shared statics, so the frame and position are set again for each
		// object just before it is drawn.
		sprite.frame = stage;
		sprite.setPosition(x + jitterX + cameraX + spriteOffsetX
				+ drawOffsetX, y + jitterY + cameraY + spriteOffsetY
				+ drawOffsetY);

		sprite.draw(g);
		if (hasBomb) {
			effect.drawAt(g, x + cameraX + 5, y + cameraY + 15);
		}
	}

	/**
	 * Example: dx 40 passes 20, 10, 5, 2 and 1 along the row. Each of those cells is marked
	 * moving, but only the cells given 40 and 20 get an x wobble. When both displacements exceed
	 * 10, the values are divided by 3.
	 */
	public final void launch(int dx, int dy) {
		Actor2 cell = this;
		boolean guard = GameBootstrap.exceptionGuard;
		// pushes this cell and passes a halved push on to the neighbours
		while (true) {
			// Cells without animation end the chain, as do cells already moving.
			if (!cell.hasAnimation || cell.moving) {
			
				break;
			}
			cell.moving = true;
			int f = 1;
			if (Math.abs(dx) > 10 && Math.abs(dy) > 10) {
				f = 3;
			}
			cell.accelX = 0;
			cell.accelY = 0;
			cell.pushX = -dx / f;
			cell.pushY = -dy / f;
			cell.velocityX = dx / f;
			cell.velocityY = dy / f;
			if (Math.abs(dx) > 10) {
				cell.hasPushX = true;
			}
			if (Math.abs(dy) > 10) {
				cell.hasPushY = true;
			}
			int gx = cell.x / 30;
			int gy = cell.y / 30;
			if (dx != 0) {
				// Math.abs(dx) / dx is the sign of dx, so this picks the neighbour on the pushed
				// side; the bounds tests keep the index inside Game.tiles.
				int nx = gx + Math.abs(dx) / dx;
				if (nx < Game.mapWidth) {
					if (nx >= 0 && Game.tiles != null
							&& Game.tiles[nx][gy].occupant != null) {
						Game.tiles[nx][gy].occupant.launch(dx / 2, 0);
					}
				}
			}
			gx = cell.x / 30;
			gy = cell.y / 30;
			if (dy != 0) {
				int ny = gy + Math.abs(dy) / dy;
				if (ny < Game.mapHeight && ny >= 0 && Game.tiles != null
						&& Game.tiles[gx][ny].occupant != null) {
					// The vertical push continues by looping on the neighbour with half of dy,
					// while horizontal ones recurse.
					cell = Game.tiles[gx][ny].occupant;
					dy /= 2;
					dx = 0;
					if (guard) {
						break;
					}
					continue;
				}
			}
			if (guard) {
				break;
			}
		}
	}

	/**
	 * Tile centre (half of 30) plus the jitter; the wobble and sprite offsets are not included.
	 */
	public final int getCenterX() {
		return x + 15 + jitterX;
	}

	public final int getCenterY() {
		return y + 15 + jitterY;
	}

	public final boolean isVisibleOnScreen() {
		if (kind == -1) {
			return false;
		}
		// Tests the middle of the sprite frame, including the wobble offset, against the view at
		// the frame's full size.
		int tx = x + spriteOffsetX + drawOffsetX + sprite.frameWidth / 2;
		int ty = y + spriteOffsetY + drawOffsetY + sprite.frameHeight / 2;
		return Actor3.isInView(tx, ty, sprite.frameWidth, sprite.frameHeight);
	}

	/**
	 * Only weaponType 0 or 1 draws an icon, placed at the sprite's position.
	 */
	public static void drawIcon(final Graphics g, final Actor2 c) {
		final int cameraX = -Game.cameraX;
		final int cameraY = -Game.cameraY;
		if (c.weaponType == 0) {
			Game.iconSprite0.frame = 0;
			Game.iconSprite0.setPosition(c.x + c.spriteOffsetX + cameraX,
					c.y + c.spriteOffsetY + cameraY);
			Game.iconSprite0.draw(g);
			return;
		}
		if (c.weaponType == 1) {
			Game.iconSprite1.frame = 0;
			Game.iconSprite1.setPosition(c.x + c.spriteOffsetX + cameraX,
					c.y + c.spriteOffsetY + cameraY);
			Game.iconSprite1.draw(g);
		}
	}

	public final void takeDamage(int amount) {
		if (mode != 0) {
			setHealth(health - amount);
		}
	}

	/**
	 * Above zero, pct = 100 * health / maxHealth - 1 picks the stage by quarters. Example:
	 * damageBase 5 with 180 of 240 health gives pct 74, 74 / 25 = 2, stage 5 + 1 = 6; 240 gives
	 * pct 99 and stage 5; 60 gives pct 24 and stage 8.
	 */
	public final void setHealth(int value) {
		boolean guard = GameBootstrap.exceptionGuard;
		health = value;
		done: do {
			if (health > 0) {
				int pct;
				// With maxHealth 0 and the guard flag clear, pct is fixed at 99 and no division
				// happens.
				if (maxHealth == 0) {
					pct = 99;
					if (guard) {
						pct = 100 * health / maxHealth - 1;
					}
				} else {
					pct = 100 * health / maxHealth - 1;
				}
				if (damageBase != -1) {
					int step = 25;
					stage = (byte) (damageBase + (3 - pct / step));
					// A hit that leaves health above zero sprays particles, each offset by an even
					// value from -18 to 18 on both axes.
					if (Game.particleImage != null) {
						int i = 0;
						do {
							if (i > 2) {
								break;
							}
							int range = 10;
							int jitterX = (GameBootstrap.random
									.nextInt(range) << 1)
									- (GameBootstrap.random.nextInt(range) << 1);
							int jitterY = (GameBootstrap.random
									.nextInt(range) << 1)
									- (GameBootstrap.random.nextInt(range) << 1);
							new Effect((byte) 1, Game.particleImage, 5,
									getCenterX() + jitterX, getCenterY()
											+ jitterY, 0, 1);
							i++;
							if (guard) {
								break done;
							}
						} while (!guard);
					}
				}
				if (!guard) {
					break;
				}
			}
			// destroyed: drop a pickup, then free the tile
			cleared: do {
				drops: do {
					// MODE_LIVE drops the first pickup image; MODE_SPECIAL drops the second plus
					// up to four particles.
					if (mode == MODE_LIVE) {
						if (Game.pickupImage == null) {
							break drops;
						}
						new MapEntity(Game.pickupImage, damageRandom, getCenterX(),
								getCenterY(), GameBootstrap.killCount);
						if (!guard) {
							break drops;
						}
					}
					if (mode == MODE_SPECIAL) {
						if (Game.pickupImage2 != null) {
							new MapEntity(Game.pickupImage2, damageRandom,
									getCenterX(), getCenterY(), GameBootstrap.killCount);
						}
						if (Game.particleImage != null) {
							int i = 0;
							do {
								if (i > 3) {
									break;
								}
								int range = 10;
								int jitterX = (GameBootstrap.random.nextInt(range) << 1)
										- (GameBootstrap.random.nextInt(range) << 1);
								int jitterY = (GameBootstrap.random.nextInt(range) << 1)
										- (GameBootstrap.random.nextInt(range) << 1);
								new Effect((byte) 1, Game.particleImage, 5,
										getCenterX() + jitterX, getCenterY() + jitterY,
										0, 1);
								i++;
								if (guard) {
									break cleared;
								}
							} while (!guard);
						}
					}
				} while (false);
				// The tile is freed whether or not a pickup was dropped, and health is then pinned
				// at 0 so a negative value is never reported.
				clearTile();
			} while (false);
			health = 0;
		} while (false);
		// Every health change, destruction included, is sent online along with the tile
		// coordinates.
		if (Game.isOnline) {
			Game.session.sendUpdate((byte) (x / 30), (byte) (y
					/ 30), health);
		}
	}

	/**
	 * refreshTiles runs only when the slot was occupied, so a second call finds it empty and does
	 * nothing.
	 */
	public final void clearTile() {
		if (Game.tiles == null) {
			return;
		}
		if (Game.tiles[x / 30][y / 30].occupant != null) {
			Game.tiles[x / 30][y / 30].occupant = null;
			Game.refreshTiles();
		}
	}

	/**
	 * Returns true only when a bomb was used or, with checkOnly, could be used; the shrine and
	 * portal reactions return false.
	 */
	public final boolean interact(final BoardUnit unit,
			boolean checkOnly, boolean force) {
		if (!armed) {
			if (!force) {
				return false;
			}
		}
		if (hasBomb) {
			if (force) {
				respawn();
				return true;
			}
			if (unit.kind == 0) {
				// A unit already at full health leaves the bomb untouched.
				if (unit.hp >= unit.maxHp) {
					return false;
				}
				// With checkOnly set the call only reports that the bomb could be used.
				if (checkOnly) {
					return true;
				}
				if (Game.isOnline || Game.isHostMode()) {
					unit.setHp(unit.maxHp, -1, -1, true, false);
				}
				respawn();
				return true;
			}
		}
		if (isShrine) {
			// Shows a floating text above the shrine each time a unit touches it.
			Effect2 text = new Effect2(null, x + 45, y
					+ 30, (byte) 8, true, 0);
			text.text = "Use the Force, Pipyaka! :)";
		}
		// Only the player's own step opens the portal's question.
		if (isPortal && Game.dialog != null && unit == Game.player) {
			GameBootstrap.playerData.showDialog(Game.dialog, false, !Game.isHostMode(),
					true, -1);
		}
		return false;
	}

	/**
	 * Disarms the bomb for 375 update ticks and plays its sheet once; after that the re-arm check
	 * in update applies.
	 */
	private void respawn() {
		if (hasBomb) {
			cooldownTicks = 375L;
			effect.startLoop(false, true, (byte) 1);
			armed = false;
		}
	}

	/**
	 * Only a blocked cell with no occupant returns false. The coordinates are cast to byte for
	 * isBlocked, so values above 127 wrap.
	 */
	public static boolean isTileFree(int cx, int cy) {
		if (Actor3.isBlocked((byte) cx, (byte) cy)) {
			if (Game.tiles[cx][cy].occupant != null) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	static {
		TYPE_BASIC = 0;
		MODE_LIVE = 1;
		MODE_SPECIAL = 2;
	}
	
}
