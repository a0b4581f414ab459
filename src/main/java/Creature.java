import javax.microedition.lcdui.Graphics;

/** A creature is an object which fills up a tile and acts on the unit that stands on it. */
public final class Creature extends Actor3 {
	
	/** The current animation of the creature. */
	public Animator sprite;
	
	/** Set once the creature has been used up. */
	public boolean removed;
	
	/** The direction the creature is currently bobbing in. */
	private boolean bobbing;
	
	/** The bob height, subtracted from the y position when drawn. */
	private byte bobOffset;
	
	/** The number of pixels to add to the x position of the animation. */
	private byte stepSize;
	
	/** If this is true, the creature isn't drawn. */
	public boolean hidden;
	
	/** When this is true, the creature stays visible even when its tile has an image over it. */
	private boolean stationary;
	
	/** Whether a unit stood on the creature's tile when it was created. */
	private boolean hasUnit;
	
	/** Flipped every update so the bob only advances every other update. */
	private boolean toggle = true;
	
	/** The kind of creature, which decides its look and its effect. */
	public byte kind;
	
	/** Only used by the special creatures. This is the x position of the creature. */
	public int    offsetX;
	/** Only used by the special creatures. This is the y position of the creature. */
	public int    offsetY;
	/** The height the special creatures float above their position. */
	private int   heightOffset;
	/** Set for the creatures that bob in place. */
	public boolean active;
	/** The team this creature belongs to; used by kind 6. */
	public byte slot;
	/** The unit that this should move to. */
	public BoardUnit target;
	
	/** A list of x-y coordinates that form a "tail" behind a moving object. */
	private int[] pathPoints;
	
	/** When true, the creature trails its target without moving on its own. */
	public boolean following;
	
	/** The stat that kind 16 raises. */
	public int bonusIndex = 0;
	
	/** The amount kind 16 adds to that stat. */
	public int bonusValue = 0;
	
	/** The kind of creature on each tile of the map. */
	public static byte[][] occupancy;
	
	public Creature(byte kind, byte gx, byte gy, boolean stationary)
	{
		// Grid cells are 30 pixels wide and the position is the cell centre, so cell (2, 3) starts
		// at pixel (75, 105).
		super((byte)-1, (byte)-1, gx * 30 + 15, gy * 30 + 15);
		
		this.kind = kind;
		this.stationary = stationary;
		
		boolean unlisted = false;
		
		switch (kind)
		{
			case -1:
				sprite = new Animator(Game.animIdle);
				sprite.value = 0;
				
				pathPoints = new int[10];
				following = true;
				
				break;
			case 1:
				sprite = new Animator(Game.animRun);
				bobOffset = -7;
				stepSize  = -2;
				break;
			
			case 2:
				sprite = new Animator(Game.animStrike);
				int arrowDir = GameBootstrap.random.nextInt(4);
				        // Picks one of four frames, the first two or the last two. With 8 frames,
				        // arrowDir 0..3 gives frames 0, 1, 7, 6, so the sprite needs at least 2
				        // frames.
				        sprite.value = arrowDir < 2 ? (byte)arrowDir : (byte)(sprite.sprite.frameCount - 1 - (arrowDir - 2));
				// A random starting height between 0 and 9 keeps neighbouring creatures from
				// bobbing in step.
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
			
			case 3:
				sprite = new Animator(Game.animShield);
				        arrowDir = GameBootstrap.random.nextInt(4);
				        sprite.value = arrowDir < 2 ? (byte)arrowDir : (byte)(sprite.sprite.frameCount - 1 - (arrowDir - 2));
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
			
			case 4:
				sprite = new Animator(Game.animHeal);
				sprite.value = (byte)GameBootstrap.random.nextInt(sprite.sprite.frameCount);
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
			
			case 5:
				sprite = new Animator(Game.animBlink);
				sprite.value = (byte)GameBootstrap.random.nextInt(sprite.sprite.frameCount);
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
			
			case 6:
				sprite = new Animator(Game.animBurn);
				// Kind 6 is kept out of the occupancy grid and the creature list, so findAt never
				// returns it.
				unlisted = true;
				pathPoints = new int[10];
				break;
			
			case 7:
				sprite = new Animator(Game.animRoot);
				sprite.value = (byte)GameBootstrap.random.nextInt(sprite.sprite.frameCount);
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
				
			case 8:
				sprite = new Animator(Game.animSpin);
				sprite.value = (byte)GameBootstrap.random.nextInt(3);
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
			
			case 9:
				sprite = new Animator(Game.animPulse);
				sprite.value = (byte)GameBootstrap.random.nextInt(3);
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
			
			case 10:
				sprite = new Animator(Game.animHop);
				sprite.value = (byte)GameBootstrap.random.nextInt(sprite.sprite.frameCount);
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
				
			case 11:
				sprite = new Animator(Game.animBuff);
				
				int effect = GameBootstrap.random.nextInt(3);
				// Only frames 2, 3 and 4 are used, so the buff sprite needs at least 5 frames.
				sprite.value = (byte)(2 + effect);
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
				
			case 12:
				sprite = new Animator(Game.animDefend);
				        arrowDir = GameBootstrap.random.nextInt(4);
				        sprite.value = arrowDir < 2 ? (byte)arrowDir : (byte)(sprite.sprite.frameCount - 1 - (arrowDir - 2));
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
			
			case 13:
				sprite = new Animator(Game.animDrift);
				sprite.value = 0;
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
				
			case 14:
				sprite = new Animator(Game.animRage);
				sprite.value = 1;
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
				
			case 15:
				sprite = new Animator(Game.animCharge);
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				break;
			
			case 16:
				sprite = new Animator(Game.animIdle);
				sprite.value = (byte)GameBootstrap.random.nextInt(sprite.sprite.frameCount);
				bobOffset = 0;
				break;
				
			case 17:
				sprite = new Animator(Game.animBeam);
				arrowDir = GameBootstrap.random.nextInt(4);
				sprite.value = arrowDir < 2 ? (byte)arrowDir : (byte)(sprite.sprite.frameCount - 1 - (arrowDir - 2));
				bobOffset = (byte)GameBootstrap.random.nextInt(10);
				active = true;
				sprite.startLoop(true, false, (byte)1);
				break;
				
		}
		
		// The occupancy grid is sized from the map on first use. A later map with larger
		// dimensions would index past it unless occupancy is reset to null.
		if (Game.creatures != null && !unlisted)
		{
			if (occupancy == null)
				occupancy = new byte[Game.mapWidth][Game.mapHeight];
			occupancy[gx][gy] = this.kind;
			Game.creatures.addElement(this);
		}
		
		// Kinds 4, 7 and 10 pass opened as 1, which lowers the paired actor's state from 2 or 3
		// back to 0 or 1 when it was raised.
		if (kind == 4)
		{
			adjustStructure(this.tileX, this.tileY, 3, 1);
		}
		
		if (kind == 7)
		{
			adjustStructure(this.tileX, this.tileY, 4, 1);
		}
		
		if (kind == 10)
		{
			adjustStructure(this.tileX, this.tileY, 5, 1);
		}
		
		BoardUnit[] units;
		
		// The unit check runs once here. update only acts on units if one stood on the tile at
		// creation.
		if ((units = BoardUnit.findUnitsAt(this.tileX, this.tileY, 1, null)) != null && units.length > 0)
			hasUnit = true;
	}
	
	/** Returns true if an actor of the kind paired with this creature's kind is on its tile. */
	private boolean hasPairedStructure()
	{
		if (kind == 4)
		{
			if (Game.findActorAt(this.tileX, this.tileY, 3) != null)
				return true;
			return false;
		}
		else if (kind == 7)
		{
			if (Game.findActorAt(this.tileX, this.tileY, 4) != null)
				return true;
			return false;
		}
		else if (kind == 10)
		{
			if (Game.findActorAt(this.tileX, this.tileY, 5) != null)
				return true;
			return false;
		}
		return false;
	}
	
	/** Shifts the state of the actor of the given kind on a tile by two: up when opened is zero, down when it is positive. */
	private static void adjustStructure(int gx, int gy, int actorKind, int opened)
	{
		Actor3 actor;
		
		if ((actor = Game.findActorAt(gx, gy, actorKind)) != null)
		{
			if (opened == 0 && actor.state < 2)
			{
				actor.state += 2;
			} else if (opened > 0 && actor.state > 1)
			{
				actor.state -= 2;
			}
		}
	}
	
	/** Performs the creature's action on the given unit. Returns false if the creature can't act on it. */
	public final boolean actOn(BoardUnit host)
	{
		// Without a unit, or once used up, there is nothing to do. On the local turn only the focused unit triggers creatures other than kind 1.
		
		if (host == null || this.removed || this.kind == -1) return true;
		
		// Outside the local turn any unit may trigger the creature, and the effects below then run
		// on this phone; in a Bluetooth game a unit of another phone takes what it steps on there
		// (BoardUnit.startStep), and that phone passes on what it took.
		if (Game.isLocalTurn() && host != Game.player && this.kind != 1) return false;
		
		switch (this.kind)
		{
			case (1): {
				byte newFacing = BotController.directionTowards(host.tileX, host.tileY, this.tileX, this.tileY);
				
				// Kind 1 moves the unit to the neighbouring cell in the new facing and starts a
				// forced attack. It does not bump moveCount.
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					boolean turned = false;
					if (host.facing != newFacing)
						turned = true;
					
					host.setPosition(BotController.stepX(newFacing, this.tileX), BotController.stepY(newFacing, this.tileY));
					host.warp(host.tileX, host.tileY, newFacing, (byte)1, true, true, turned, (byte)1, (byte)-1, (byte)0, (byte)0);
					
					finishTurn();
					return true;
				}
				
				// Without networking on a remote turn, only the focused unit is repositioned, and
				// no attack or finishTurn happens.
				if (Game.player == host)
				{
					host.setPosition(BotController.stepX(newFacing, this.tileX), BotController.stepY(newFacing, this.tileY));
				}
				
				break;
				}
			case (2): {
				// Shielded, dead or charmed units refuse kinds 2, 3 and 12, so the creature stays
				// for another unit.
				if (host.shielded || host.dead || host.charmed) return false;
				
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					host.applyHaste((byte)30, true);
					Game.moveCount++;
					
					finishTurn();
				}
				
				break;
				}
			case (3): {
				if (host.shielded || host.dead || host.charmed) return false;
				
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					host.applySlow((byte)host.getSlowDuration(), true);
					Game.moveCount++;
					
					finishTurn();
				}
				
				break;
				}
			case (4): {
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					// A paired actor on the tile adds 2 more. With a base of 4 the stat becomes 5,
					// or 7 when paired.
					host.setItemLevel((byte)0, host.baseStats[0] + 1 + (hasPairedStructure() ? 2 : 0), true);
					Game.moveCount++;
					
					finishTurn();
				}
				
				break;
				}
			case (5): {
				if (Game.isHostMode() || Game.isLocalTurn())
				{	
					host.changeStat((byte)9, host.stats[9] + 1 + GameBootstrap.random.nextInt(5), true);
					Game.moveCount++;
					finishTurn();
				}
				break;
				}
			case (6): {
				// A kind 6 creature that already has a target ignores every unit. The three
				// branches queue different commands by the unit's team and whether that team is
				// active.
				if (this.target == null)
				{
					if (host.team != this.slot)
					{
						if (Game.isHostMode() || Game.isLocalTurn())
						Game.commandQueue.enqueue(this.slot, (byte)2, host.slot, this.tileX, this.tileY, (byte)1);
					
						return true;
					} else if (Game.indexOfUnit(host) != -1 && Game.isTeamActive(host.team))
					{
						if (Game.isHostMode() || Game.isLocalTurn())
						Game.commandQueue.enqueue(Game.indexOfUnit(host), (byte)0, host.slot, this.tileX, this.tileY, (byte)2);
						
						return true;
					} else if (!Game.isTeamActive(host.team))
					{
						if (Game.isHostMode() || Game.isLocalTurn())
						Game.commandQueue.enqueue(host.team, (byte)0, host.slot, this.tileX, this.tileY, (byte)3);
				
						return true;
					}
				}
				return false;
				}
			case (7): {
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					// 5 to 10, doubled to 10 to 20 when the paired actor is present.
					int damage = (5 + GameBootstrap.random.nextInt(6)) * (hasPairedStructure() ? 2 : 1);
					host.changeStat((byte)2, host.stats[2] + damage, true);
					Game.moveCount++;
					
					finishTurn();
				}
				break;
				}
			case (8): {
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					int amount = 5 + GameBootstrap.random.nextInt(11);
					host.changeStat((byte)5, host.stats[5] + amount, true);
					Game.moveCount++;
					
					finishTurn();
				}
				break;
				}
			case (9): {
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					int amount = 10 + GameBootstrap.random.nextInt(11);
					host.changeStat((byte)3, host.stats[3] + amount, true);
					Game.moveCount++;
				
					finishTurn();
				}
				// Kinds 9, 10, 11, 14, 15, 16 and 17 return true directly. The result matches the
				// break path, which also returns true.
				return true;
				}
			case (10): {
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					host.setItemLevel((byte)4, host.baseStats[4] + 1, true);
						
					Game.moveCount++;
					finishTurn();
				}
				
				return true;
				}
			case (11): {
				
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					int amount = 8 + GameBootstrap.random.nextInt(7);
					// Unlike the other stat changes, this one passes false as its last argument.
					host.changeStat((byte)0, host.stats[0] + amount, false);
						
					Game.moveCount++;
					finishTurn();
				}
				return true;
				}
			case (12): {
				if (host.shielded || host.dead || host.charmed) return false;
				
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					host.applyStun((byte)30, true);
					Game.moveCount++;
					
					finishTurn();
				}
				break;
				}
			case (13): {
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					int damage = 5 + GameBootstrap.random.nextInt(11);
					host.changeStat((byte)7, host.stats[7] + damage, true);
					Game.moveCount++;
					finishTurn();
				}
				break;
				}
			case (14): {
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					int amount = 10 + GameBootstrap.random.nextInt(11);
					host.changeStat((byte)12, host.stats[12] + amount, true);
					Game.moveCount++;
					finishTurn();
				}
				
				return true;
				}
			case (15): {
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					int amount = 5 + GameBootstrap.random.nextInt(11);
					host.changeStat((byte)13, host.stats[13] + amount, true);
					Game.moveCount++;
					finishTurn();
				}
				return true;
				}
			case (16): {
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					// Kind 16 applies whatever stat and amount were set from outside. It does not
					// count toward moveCount.
					byte stat = (byte)this.bonusIndex;
					host.changeStat(stat, host.stats[stat] + this.bonusValue, true);
					finishTurn();
				}
				return true;
				}
			case (17): {
				if (Game.isHostMode() || Game.isLocalTurn())
				{
					int prize = 8 + GameBootstrap.random.nextInt(7);
					host.setScore(host.score + prize, true);
					Game.moveCount++;
					finishTurn();
				}
				
				return true;
				}
			default:
				return false;
		}
		return true;
	}
	
	/** Returns the creature on the given tile, or null if there is none. */
	public static Creature findAt(byte gx, byte gy)
	{
		if (Game.creatures != null && Game.creatures.size() > 0)
		{
			for (int i = 0; i < Game.creatures.size(); i++)
			{
				if (((Creature)Game.creatures.elementAt(i)).tileX == gx &&
				((Creature)Game.creatures.elementAt(i)).tileY == gy)
				{
					return (Creature)Game.creatures.elementAt(i);
				}
			}
		}
		return null;
	}
	
	public final void update() {
		// Off-screen creatures are hidden and skip all updates, including acting on a unit
		// standing on them. A flag (kind 6) keeps following its carrier and dropping when it dies.
		if (Game.tiles != null && this.kind != 6 &&
			!this.isVisibleOnScreen()) {
			this.hidden = true;
			return;
		}
		
		super.update();
		
		/** If a unit stood on the tile when the creature was made, act on the first unit there. */
		
		BoardUnit[] units;
		
		if (this.hasUnit && (units = BoardUnit.findUnitsAt(this.tileX, this.tileY, 1, null)) != null && units.length > 0)
		{
			this.actOn(units[0]);
		}
		
		if (Game.tiles != null && this.isVisibleOnScreen())
		{
			// A tile image covers the creature unless it is stationary. Kind 6 is always drawn.
			this.hidden = this.kind != 6 &&
				Game.tiles[this.tileX][this.tileY].occupant != null && !this.stationary;
			
			if (this.hidden)
				return;
		}
		
		if (this.sprite != null) this.sprite.update();
		
		/** Creatures other than kinds 6, 1, 16 and -1 bob up and down every other update. */
		
		if (this.kind != 6 && this.kind != 1 && this.kind != 16)
		{
			if (this.kind != -1)
			{
				// The bob changes every second update and swings between 5 and 10, so a random
				// start below 5 first climbs into that range.
				toggle = !toggle;
				if (toggle)
				{
					if (!this.bobbing)
					{
						if (this.bobOffset < 10)
							this.bobOffset += 1;
						else
							this.bobbing = true;
					} else {
						if (this.bobOffset > 5)
							this.bobOffset -= 1;
						else
							this.bobbing = false;
					}
				}
			}
		}
		
		/** Kinds 6 and -1 follow their target and keep a trail of points behind them. */
		
		if (this.kind == 6 || this.kind == -1)
		{
			if (this.kind != -1)
			{
				if ((Game.isHostMode() || Game.isLocalTurn()) && this.target != null && this.target.isRemoved())
				{
					Game.commandQueue.enqueue(this.slot, (byte)1, this.target.slot, this.tileX, this.tileY, (byte)0);
				}
			} else if (this.following && this.target != null && this.target.isRemoved())
			{
				this.finishTurn();
				return;
			}
			
			/** Distance left to the target on each axis and in height. */
			int nX = 0, nY = 0, nD = 0;
			boolean stepX = false, stepY = false;
			
			if (this.target != null)
			{
				// Pixel positions are stored times ten. offsetX and offsetY are in plain pixels,
				// so they are compared with pixelX/10.
				this.setGridPosition(this.target.posX/10, this.target.posY/10);
				
				nX = this.posX/10 - this.offsetX;
				nY = this.posY/10 - this.offsetY;
				
				if (!this.following)
				{
					// Target height is 40 minus the distance plus the target's move display, and
					// it closes a fifth per update.
					nD = 40 - distance(0, 0, nX, nY) + this.target.hopHeight / 10 - this.heightOffset + 5;
				} else if (this.target.healing != 0)
				{
					if (this.target.facing % 2 == 0)
						stepX = true;
					else
						stepY = true;
				}
			} else
			{
				nX = (this.tileX * 30 + 15) - this.offsetX;
				nY = (this.tileY * 30 + 15) - this.offsetY;
				
				nD = 30 - this.heightOffset;
			}
			
			if (nX != 0)
			{
				// Farther than 30 pixels on an axis, the offset snaps to 30 pixels from the target
				// rather than moving step by step.
				if (Math.abs(nX) > 30)
					this.offsetX = this.posX/10 - (Math.abs(nX)/nX) * 30;
				else if (!this.following || stepX)
				{
					this.stepSize = 10;
				
					// Moves a tenth of the gap each update. Under 10 pixels the step becomes the
					// whole gap, so nX/stepSize is ±1, which avoids a zero step and closes the gap
					// exactly.
					if ((nX/this.stepSize) == 0) this.stepSize = (byte)Math.abs(nX);
				
					this.offsetX += nX/this.stepSize;
				}
			}
			
			if (nY != 0)
			{
				if (Math.abs(nY) > 30)
					this.offsetY = this.posY/10 - (Math.abs(nY)/nY) * 30;
				else if (!this.following || stepY)
				{
					this.stepSize = 10;
		
					if ((nY/this.stepSize) == 0) this.stepSize = (byte)Math.abs(nY);
				
					this.offsetY += nY/this.stepSize;
				}
			}
			
			if (nD != 0)
			{
				this.heightOffset += nD/5;
			}
			
			/** Bob faster and higher while far from the target. */
			
			if (!this.following && (this.target == null || this.target != null && !this.target.isInvulnerable()))
			{
				// While more than 30 pixels away, the bob runs every update in steps of 2 within
				// ±4. Otherwise it changes every fifth tick by 1 within ±5.
				boolean shouldBob = distance(0, 0, nX, nY) > 30;
				
				if (Game.tick%5 == 0 || shouldBob)
				{
					if (!this.bobbing)
					{
						if (this.bobOffset < (shouldBob ? 4 : 5))
							this.bobOffset += (shouldBob ? 2 : 1);
						else
							this.bobbing = true;
					} else {
						if (this.bobOffset > -(shouldBob ? 4 : 5))
							this.bobOffset -= (shouldBob ? 2 : 1);
						else
							this.bobbing = false;
					}
				}
			}
			
			// Following creatures get half the sprite height as a bob just for this trail pass,
			// and it is reset to 0 below.
			if (this.following) this.bobOffset += this.sprite.height/2;
			
			int canvasPixelX = this.offsetX; 
			int canvasPixelY = this.offsetY - this.heightOffset - this.bobOffset + 10;
			
			for (byte pos = 0; pos < pathPoints.length/2; pos++)
			{
				// Trail points are kept times ten for sub-pixel steps. With 5 points the divisor
				// is 7, so the points cover up to 4/7 of the gap toward the target.
				pathPoints[pos << 1] = canvasPixelX * 10 + (nX * 10)/(pathPoints.length/2 + 2) * pos;
				pathPoints[(pos << 1) + 1] = canvasPixelY * 10 + ((nY - (this.target == null ? 0 : this.target.hopHeight / 10)) * 10)/(pathPoints.length/2 + 2) * pos +
											 ((this.heightOffset + this.bobOffset - 15) * 10)/(pathPoints.length/2 + 2) * pos;
			}
			
			if (this.following)
			{
				this.bobOffset = 0;
			}
		}
	}
	
	public final void draw(Graphics canvas) {
		if (this.hidden)
			return;
		
		// These kinds cast a shadow under the tile centre, 8 pixels lower.
		if (this.kind == 2 || this.kind == 3 || this.kind == 8 || this.kind == 7 || this.kind == 12 || this.kind == 13 || this.kind == 14 || this.kind == 15 ||
			this.kind == 11 || this.kind == 9 || this.kind == 4 || this.kind == 10 || this.kind == 5 || this.kind == 17)
		{
			if (Game.shadowSprite != null)
			{
				Game.shadowSprite.frame = 2;
				Game.shadowSprite.setPosition((this.posX/10) - Game.shadowSprite.frameWidth/2 - Game.cameraX,
										  	   (this.posY/10) - Game.shadowSprite.frameHeight/2 + 8 - Game.cameraY);
									   
				Game.shadowSprite.draw(canvas);
			}
		} 
		
		// The kind 6 frame always shows the team slot, so the sprite needs a frame for each slot.
		if (this.kind == 6)
			this.sprite.value = this.slot;
	
		if (this.kind == 6 || this.kind == -1)
		{
			if (this.pathPoints != null)
			{
				for (byte pos = 0; pos < pathPoints.length/2; pos++)
					canvas.drawImage(Game.shadowImage, pathPoints[pos << 1]/10 - Game.cameraX, pathPoints[(pos << 1) + 1]/10 - Game.cameraY, 0);
			} 
			// Kinds 6 and -1 draw at their own floating offset, not the tile position.
			this.sprite.drawAt(canvas, this.offsetX - Game.cameraX, this.offsetY - Game.cameraY - this.bobOffset - this.heightOffset);
		} else if (this.sprite != null)
		{
			// stepSize is only set by kind 1 here, which shifts it 2 pixels left.
			this.sprite.drawAt(canvas, this.posX/10 - Game.cameraX + this.stepSize, this.posY/10 - Game.cameraY - this.bobOffset);
		}
	}
	
	public final void finishTurn()
	{
		// Kind 6 is never removed. It only drops its target and frees its slot, so it can be used
		// again.
		if (this.kind == 6)
		{
			this.target = null;
			Game.updateFlagAnchor(this.slot);
			return;
		}
		
		if (this.kind == 4)
		{
			adjustStructure(this.tileX, this.tileY, 3, 0);
		}
		
		if (this.kind == 7)
		{
			adjustStructure(this.tileX, this.tileY, 4, 0);
		}
		
		if (this.kind == 10)
		{
			adjustStructure(this.tileX, this.tileY, 5, 0);
		}
		
		/** Kind 1 stays on the board after use. */
		
		if (this.kind != 1)
		{
			// The pickup sound plays only when the tile is occupied.
			if (Actor3.isOccupied(this.tileX, this.tileY))
				GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxGet, 0);
			
			// Removal and clearing of occupancy happen only while the creature list exists.
			// Otherwise the creature stays usable.
			if (Game.creatures != null)
			{
				if (occupancy != null)
					occupancy[this.tileX][this.tileY] = 0;
				
				this.removed = true;
			}
		}
	}
}
