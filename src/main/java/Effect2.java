/*
 * Runs short-lived visual effects. Each instance adds itself to Game.effects when built, is
 * advanced by update() and drawn by paint(), and sets finished once its type-specific end
 * condition is met or finish() is called. The byte type picks the behaviour, both at construction
 * and on every update. Most single-animator types end on a timer or when their animation stops.
 * Type 8 creates no animator and only raises its height, so it draws only text. Types 9 to 11
 * drive parallel arrays of particle animators that update and paint index by index.
 */
import javax.microedition.lcdui.Graphics;

public final class Effect2 {

	/**
	 * column and cell are scaled by 10 into the tenths-of-a-pixel position, so column 3 gives x =
	 * 30, drawn at pixel 3 before the camera offset; types 7 and 8 allocate neither an animator
	 * nor particles.
	 */
	public Effect2(SpriteSheet sheet, int column, int cell, byte type, boolean repeat, int frame) {
		this.x = column * 10;
		this.y = cell * 10;
		this.type = type;
		switch (this.type) {
			case 0:
				this.animator = new Animator(sheet);
				break;
			case 1:
				this.animator = new Animator(sheet);
				// Type 1 never calls update on its animator, so this frame stays the one shown.
				this.animator.value = (byte) frame;
				break;
			case 2:
				this.animator = new Animator(sheet);
				this.animator.startLoop(false, false, (byte) frame);
				break;
			case 3:
				this.animator = new Animator(sheet);
				this.animator.startLoop(false, false, (byte) frame);
				break;
			case 4:
				this.animator = new Animator(sheet);
				this.animator.startLoop(true, false, (byte) frame);
				break;
			case 5:
				this.animator = new Animator(sheet);
				this.animator.startLoop(true, false, (byte) frame);
				break;
			case 6:
				this.animator = new Animator(sheet);
				this.animator.setValue((byte) 4, (byte) 2);
				break;
			case 8:
				break;
			case 9:
				this.particles = new Animator[6];
				this.particleX = new int[6];
				this.particleY = new int[6];
				this.particleState = new byte[6];
				for (byte index = 0; index < 6; ++index) {
					this.particles[index] = new Animator(sheet);
					// -1 marks a particle not yet started; the first update starts it on a random
					// frame.
					this.particleState[index] = -1;
				}
				this.timer = 50;
				break;
			case 10:
				this.particles = new Animator[12];
				this.particleX = new int[12];
				this.particleY = new int[12];
				this.particleZ = new int[12];
				this.particleState = new byte[12];
				for (byte index = 0; index < 12; ++index) {
					this.particles[index] = new Animator(sheet);
					// staggered start: later particles wait longer before appearing
					this.particleZ[index] = -(index << 2);
					this.particleState[index] = -1;
				}
				break;
			case 11:
				this.particles = new Animator[35];
				this.particleX = new int[35];
				this.particleY = new int[35];
				this.particleZ = new int[35];
				// five bytes per particle: dx, dy, dz, remaining life, fading flag
				this.particleState = new byte[35 * 5];
				for (byte index = 0; index < 35; ++index) {
					this.particles[index] = new Animator(sheet);
					// Index times 36 modulo 360 spreads the 35 particles over ten directions, and
					// speed shrinks with index: index 0 gets dx = 35/2 truncated to 17 and dy = 0.
					double angle = 0.017444444444444446 * (double) (index * 36 % 360);
					byte dx = (byte) (Math.cos(angle) * (double) (35 - index) / 2.0D);
					byte dy = (byte) (Math.sin(angle) * (double) (35 - index) / 2.0D);
					byte lift = (byte) (index / 3);
					this.particleState[index * 5] = dx;
					this.particleState[(index * 5) + 1] = dy;
					this.particleState[(index * 5) + 2] = lift;
					// Life is 15 plus index/3. For index 0, the pop animation starts when life
					// falls to 5 after ten updates, and the particle is dropped five updates later
					// at 0.
					this.particleState[(index * 5) + 3] = (byte) (15 + (index / 3));
					if (index > 0) {
						// Index 0 keeps a starting height of 0; the others start at 35/index, for
						// example 35 for index 1 and 3 for index 10.
						this.particleZ[index] = 35 / index;
					}

					this.particles[index].start(null, (byte) 0, (byte) 0, (byte) 16, (byte) 17, true, false, (byte) 0);
					// A random frame value and frame index keep the looping particles out of step.
					this.particles[index].value = (byte) GameBootstrap.random.nextInt(17);
					this.particles[index].frameIndex = (byte) GameBootstrap.random.nextInt(17);
				}
				break;
			case 12:
				this.animator = new Animator(sheet);
				break;
		}

		this.repeat = repeat;
		Game.effects.addElement(this);
	}

	/**
	 * Once attached, update and paint follow the target, and paint adds attachY in whole pixels
	 * after dividing the target position by 10.
	 */
	public final void attach(Actor3 target, int offsetX, int offsetY) {
		this.target = target;
		this.attachX = 0;
		this.attachY = offsetY;
	}

	public final void update() {
		if (this.type != 1) {
			if (this.animator != null) {
				this.animator.update();
			}
		}

		if (this.target != null) {
			// Dividing and then multiplying by 10 drops the sub-pixel remainder, so posX 127
			// becomes 120; recomputing this on every update also undoes type 0's rise while it is
			// attached.
			this.x = this.target.posX / 10 * 10;
			this.y = this.target.posY / 10 * 10;
			// A removed board unit ends the effect at once, even if the type branch below returns
			// early.
			if (this.target instanceof BoardUnit && ((BoardUnit) this.target).isRemoved()) {
				this.target = null;
				this.finished = true;
			}
		}

		if (this.type == 0) {
			// Rises one pixel per update while counting up; at exactly 50, the animator is sent on
			// to frame 7 or 15 if it sits at 0 or 8.
			this.y -= 10;
			++this.timer;
			if (this.timer == 50) {
				if (this.animator.value == 0) {
					this.animator.setValue((byte) 7, (byte) 1);
				}

				if (this.animator.value == 8) {
					this.animator.setValue((byte) 15, (byte) 1);
				}
			}

			// Ends only after the timer passes 50 and the animator has stopped.
			if (this.timer <= 50 || this.animator.active) {
				return;
			}
		} else if (this.type == 2) {
			if (this.animator.active) {
				return;
			}
		} else if (this.type == 3) {
			// Types 1, 3 and 5 count down, so timer 30 ends on the 30th update; a timer left at 0
			// becomes -1 on the first update and ends the effect at once.
			--this.timer;
			if (this.timer > 0) {
				return;
			}
		} else if (this.type == 5) {
			--this.timer;
			if (this.timer > 0) {
				return;
			}
		} else if (this.type == 1) {
			--this.timer;
			if (this.timer > 0) {
				return;
			}
		} else if (this.type == 6) {
			--this.timer;
			// Five updates before the end, the last four frames of the sheet play; otherwise
			// frames 4 to 14 loop whenever the animator goes idle. A timer starting at 5 or below
			// never hits this case.
			if (this.timer == 5) {
				this.animator.stop();
				this.animator.value = (byte) (this.animator.sprite.frameCount - 4);
				this.animator.setValue((byte) (this.animator.sprite.frameCount - 1), (byte) 2);
			} else if (!this.animator.active) {
				this.animator.startFrames(new byte[]{4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, true, false, (byte) 2);
			}

			if (this.timer > 0) {
				return;
			}
		} else if (this.type == 8) {
			// Rises one pixel per update and ends on the 76th update, when timer first exceeds 75.
			this.height += 10;
			++this.timer;
			if (this.timer <= 75) {
				return;
			}
		} else {
			byte index;
			if (this.type == 9) {
				if (this.particles == null || this.particleX == null || this.particleY == null || this.particleState == null) {
					this.finished = true;
					return;
				}

				// Here height is the orbit angle in degrees, advancing 5 per update and wrapping
				// at 360.
				this.height += 5;
				if (this.height >= 360) {
					this.height = 0;
				}

				// The 50-update delay keeps all six particles orbiting before any pop begins.
				if (this.timer > 0) {
					--this.timer;
				}

				// every fifth tick, pop the last particle still orbiting
				if (this.timer == 0 && Game.tick % 5L == 0L) {
					// Scanning from the highest index pops exactly one orbiting particle per
					// qualifying tick.
					for (index = (byte) (this.particles.length - 1); index >= 0; --index) {
						if (this.particles[index] != null && this.particleState[index] == 0) {
							this.particleState[index] = 1;
							this.particles[index].stop();
							this.particles[index].startFrames(popFrames, false, false, (byte) 0);
							break;
						}
					}
				}

				boolean done = true;

				// Particles in state 1 are nulled once their pop animation ends, and the effect
				// finishes only when every slot is null.
				for (index = 0; index < this.particles.length; ++index) {
					if (this.particles[index] != null) {
						if (this.particleState[index] == -1) {
							this.particles[index].start(null, (byte) GameBootstrap.random.nextInt(17), (byte) 0, (byte) 16, (byte) 17, true, false, (byte) 0);
							this.particleState[index] = 0;
						} else if (this.particleState[index] == 1 && !this.particles[index].active) {
							this.particles[index] = null;
							continue;
						}

						// Particles sit 360/6 = 60 degrees apart on an ellipse with radii of 20
						// and 10 pixels around the effect point.
						double angle = 0.017444444444444446 * ((360 / this.particles.length * index + this.height) % 360);
						this.particleX[index] = (int) (Math.cos(angle) * 20.0D);
						this.particleY[index] = (int) (Math.sin(angle) * 10.0D);
						if (this.particles != null) {
							done = false;
							this.particles[index].update();
						}
					}
				}

				if (!done) {
					return;
				}
			} else if (this.type == 10) {
				if (this.particles == null || this.particleX == null || this.particleY == null || this.particleZ == null || this.particleState == null) {
					this.finished = true;
					return;
				}

				// The ring turns backwards 10 degrees per update and resets to 360 on reaching 0.
				this.height -= 10;
				if (this.height <= 0) {
					this.height = 360;
				}

				boolean done = true;

				for (index = 0; index < this.particles.length; ++index) {
					if (this.particles[index] != null) {
						double angle;
						int degrees;
						// index*60 yields only six angles, so particles i and i+6 share an angle
						// but appear at different times and depths.
						if ((degrees = (index * 60 + this.height) % 360) != 0) {
							angle = 0.017444444444444446 * (double) degrees;
						} else {
							angle = 0.0D;
						}

						this.particleX[index] = (int) (Math.cos(angle) * 20.0D);
						this.particleY[index] = (int) (Math.sin(angle) * 15.0D);
						// Depth climbs 2 per update from -(4*index), so index 3 appears after 6
						// updates.
						this.particleZ[index] += 2;
						// Each particle moves through states -1 to 2: pop-in, one loop, pop-out,
						// and then removal.
						if (this.particleState[index] == -1) {
							if (this.particleZ[index] >= 0 && !this.particles[index].active) {
								this.particles[index].startFrames(popFrames, false, true, (byte) 0);
								this.particleState[index] = 0;
							}
						} else if (this.particleState[index] == 0) {
							if (!this.particles[index].active) {
								this.particles[index].start(null, (byte) 0, (byte) 0, (byte) 16, (byte) 17, true, false, (byte) 0);
								this.particles[index].repeatCount = 1;
								this.particleState[index] = 1;
							}
						} else if (this.particleState[index] == 1) {
							if (!this.particles[index].active) {
								this.particles[index].startFrames(popFrames, false, false, (byte) 0);
								this.particleState[index] = 2;
							}
						} else if (!this.particles[index].active) {
							this.particles[index] = null;
						}

						if (this.particles[index] != null) {
							done = false;
							this.particles[index].update();
						}
					}
				}

				if (!done) {
					return;
				}
			} else if (this.type == 11) {
				if (this.particles == null || this.particleX == null || this.particleY == null || this.particleZ == null || this.particleState == null) {
					this.finished = true;
					return;
				}

				boolean done = true;

				for (index = 0; index < this.particles.length; ++index) {
					if (this.particles[index] != null) {
						// Each update adds the stored velocity to the position and the lift to the
						// height, then spends one unit of life.
						this.particleX[index] += this.particleState[index * 5];
						this.particleY[index] += this.particleState[(index * 5) + 1];
						this.particleZ[index] += this.particleState[(index * 5) + 2];
						--this.particleState[(index * 5) + 3];
						if (this.particleState[(index * 5) + 4] == 0) {
							if (this.particleState[(index * 5) + 3] <= 5) {
								this.particleState[(index * 5) + 4] = 1;
								this.particles[index].stop();
								this.particles[index].startFrames(popFrames, false, false, (byte) 0);
							}
						} else if (this.particleState[(index * 5) + 3] <= 0) {
							this.particles[index] = null;
						}

						if (this.particles[index] != null) {
							done = false;
							this.particles[index].update();
						}
					}
				}

				if (!done) {
					return;
				}
			} else {
				// Type 4, type 7 and any unlisted type stay until finish() is called or an
				// attached board unit is removed.
				if (this.type != 12) {
					return;
				}

				if (this.animator != null) {
					if (this.animator.active) {
						return;
					}
				}
			}
		}

		this.finished = true;
	}

	public final void paint(Graphics graphics) {
		int x;
		int y;
		if (this.target != null) {
			int offsetY = 0;
			if (this.target instanceof Actor4) {
				offsetY = ((Actor4) this.target).offsetY;
			}

			// Attached effects draw from the target's unsnapped position, raised by an Actor4
			// offset and by a board unit's hop height.
			x = this.target.posX / 10 - Game.cameraX + this.attachX;
			y = this.target.posY / 10 - offsetY - Game.cameraY + this.attachY;
			if (this.target instanceof BoardUnit) {
				y -= ((BoardUnit) this.target).hopHeight / 10;
			}
		} else {
			x = this.x / 10 - Game.cameraX;
			y = this.y / 10 - Game.cameraY;
		}

		if (this.animator != null) {
			// height is in tenths of a pixel, so type 8 at height 300 draws 30 pixels up.
			this.animator.drawAt(graphics, x, y - this.height / 10);
		}

		if (this.text != null) {
			GameBootstrap.fontRenderer.drawText(graphics, this.text, x, y - this.height / 10, -1, 2);
		}

		if (this.particles != null && this.particleX != null && this.particleY != null) {
			for (byte index = 0; index < this.particles.length; ++index) {
				if (this.particles[index] != null) {
					// particles still waiting below ground are not drawn
					if (this.particleZ != null && this.particleZ[index] < 0) {
						continue;
					}

					if (this.type == 11) {
						// Type 11 offsets are in fifths of a pixel, so index 0 moving 17 per
						// update drifts about 3 pixels.
						this.particles[index].drawAt(graphics, x + this.particleX[index] / 5, y + this.particleY[index] / 5 - this.particleZ[index] / 5);
					} else {
						this.particles[index].drawAt(graphics, x + this.particleX[index], y + this.particleY[index] - (this.particleZ != null ? this.particleZ[index] : 0));
					}
				}
			}
		}
	}

	public final void finish() {
		this.finished = true;
	}

	private byte type;
	public Animator animator;
	public String text;
	// position in tenths of a pixel
	public int x;
	public int y;
	private Actor3 target;
	private int attachX;
	private int attachY;
	/**
	 * Pop frames are shared by the appear and vanish animations of every particle type.
	 */
	private static byte[] popFrames = new byte[]{17, 18, 19, 20};
	// rise for type 8, rotation angle for types 9 and 10
	public int height;
	private Animator[] particles;
	private int[] particleX;
	private int[] particleY;
	private int[] particleZ;
	/**
	 * One state byte per particle for types 9 and 10, and five per particle for type 11.
	 */
	private byte[] particleState;
	public boolean finished;
	public boolean hidden;
	public boolean repeat;
	public int timer;
}
