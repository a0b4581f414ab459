import java.util.Vector;

/**
 * A unit on the board: the player or a bot. It walks from cell centre to cell centre in its
 * facing until stopped, uses its items through Actor, takes damage from explosions and hazards,
 * and picks up what lies on the cells it enters. A BotController owner drives the units that are
 * not played.
 */
public final class BoardUnit extends Actor3 {
	/** Slot of the unit standing on each cell, 0 when empty. */
	public static byte[][] occupancy;
	public static byte[] SPEED_STEPS = {0, 1, 2, 3};
	/** Row 0 of each is the frame list played; PieceRenderer knows the animation by that row. */
	public static byte[][] IDLE_FRAMES = {{12, 13, 14, 15}};
	public static byte[][] WALK_FRAMES = {{17, 18, 19, 20}};
	public static byte[][] ATTACK_FRAMES = {{22, 23, 24, 25}};
	public static byte[][] HURT_FRAMES = {{27, 28}};
	private static final int[] MAX_HP = {100, 60, 40, 30, 80, 50, 40, 60, 40, 20};

	public byte kind;
	public byte team;
	public byte slot;
	public byte facing;
	public byte playerId;
	public byte floorLevel;
	public int hp;
	public int maxHp;
	public int score;
	/** What a score pickup gave the unit of this phone, until the other phones are told (DebugLog.sendUnit). */
	public int points;
	public int healing;
	/** Height of the current hop in tenths of a pixel. */
	public int hopHeight;
	public int busyTicks;
	public int cooldown;
	public boolean heavy;
	public int heavyDamage;
	public boolean immune;
	public boolean shielded;
	public boolean hasArmor;
	public boolean dead;
	public boolean charmed;
	public boolean summoned;
	public boolean spawned;
	public int inactive;
	public boolean disabled;
	public boolean playerControlled;
	/** 1 while a step between two cells is under way. */
	public int moveState;
	public boolean vulnerable;
	public int damageTaken;
	public int primaryItem = -1;
	public int secondaryItem = -1;
	/** Items left per Actor kind, -1 for no limit. */
	public int[] stats = new int[14];
	/** Level per Actor kind, raising what the unit's items do. */
	public int[] baseStats = new int[14];
	public BotController owner;
	public String label = "";
	public String info = "";
	public Animator bodySprite;
	private PieceRenderer body;
	private PieceRenderer piece;
	private boolean walking;
	private int targetX;
	private int targetY;
	private int hasteTicks;
	private int slowTicks;
	private int stunTicks;
	private int invulnerableTicks;
	private int hurtTicks;
	private int deathTicks;
	private boolean removed;
	private int healingEvery;

	/** A unit of the kind on the team; team -1 is the monsters'. */
	public BoardUnit(byte kind, byte team) {
		super((byte) -1, (byte) -1, 0, 0);
		this.kind = kind;
		this.team = team;
		this.maxHp = this.hp = getMaxHp();
		SpriteSheet sheet = Game.unitSprites[kind];
		this.bodySprite = new Animator(sheet);
		this.body = new PieceRenderer((byte) 1, sheet, null);
		if (Game.pieceSprite != null && kind < PieceRenderer.offsets.length) {
			this.piece = new PieceRenderer((byte) 0, Game.pieceSprite, PieceRenderer.offsets[kind]);
		}
		playAnimation(IDLE_FRAMES);
		if (Game.units != null) {
			for (byte s = 1; slot == 0; s++) {
				if (byId(s) == null) {
					slot = s;
				}
			}
			Game.units.addElement(this);
		}
		tileX = tileY = -1;
	}

	/** Units whose cell is (x, y), or null when there are none. */
	public static BoardUnit[] findUnitsAt(byte x, byte y, int mode, BoardUnit ref) {
		Vector found = new Vector();
		for (int i = 0; Game.units != null && i < Game.units.size(); i++) {
			BoardUnit unit = (BoardUnit) Game.units.elementAt(i);
			if (!unit.dead && unit.tileX == x && unit.tileY == y) {
				found.addElement(unit);
			}
		}
		if (found.isEmpty()) {
			return null;
		}
		BoardUnit[] units = new BoardUnit[found.size()];
		found.copyInto(units);
		return units;
	}

	/** The nearest live unit to world pixel (px, py), within maxDist pixels unless that is -1. */
	public static BoardUnit findNear(int px, int py, BoardUnit ref, int filter, int maxDist) {
		BoardUnit nearest = null;
		int best = maxDist < 0 ? Integer.MAX_VALUE : maxDist;
		for (int i = 0; Game.units != null && i < Game.units.size(); i++) {
			BoardUnit unit = (BoardUnit) Game.units.elementAt(i);
			int d = distance(px, py, unit.posX / 10, unit.posY / 10);
			if (!unit.dead && unit != ref && d <= best) {
				best = d;
				nearest = unit;
			}
		}
		return nearest;
	}

	/** What a shot of the Actor kind does, raised by the firing unit's level for that item. */
	public static int damageFor(BoardUnit unit, byte kind) {
		int base = kind < 0 ? 10 : Actor.durations[kind] * 2;
		return unit == null || kind < 0 ? base : base + base * unit.baseStats[kind] / 4;
	}

	/** The frame of the explosion's body animation at which a bomb goes off. */
	public static int fuseFor(BoardUnit unit, byte kind) {
		return unit == null ? 2 : 2 + unit.baseStats[kind] / 2;
	}

	public static int chargesFor(BoardUnit unit) {
		return Actor.values[11] + (unit == null ? 0 : unit.baseStats[11]);
	}

	public static BoardUnit byId(byte id) {
		for (int i = 0; Game.units != null && i < Game.units.size(); i++) {
			BoardUnit unit = (BoardUnit) Game.units.elementAt(i);
			if (unit.slot == id) {
				return unit;
			}
		}
		return null;
	}

	public int getMaxHp() {
		return kind >= 0 && kind < MAX_HP.length ? MAX_HP[kind] : 100;
	}

	/** How long a slowing pickup holds the unit. */
	public int getSlowDuration() {
		return 30;
	}

	/** Dead, and its body has faded. */
	public boolean isRemoved() {
		return removed;
	}

	/** Just placed: no harm is taken until the grace time is over. */
	public boolean isInvulnerable() {
		return invulnerableTicks > 0;
	}

	/** A hit; on a phone that joined a Bluetooth game the host's hits come as messages instead. */
	public void damage(int amount, int attackerSlot, int cause, boolean pull) {
		if (dead || isInvulnerable() || amount <= 0 || Game.isLocalTurn()) {
			return;
		}
		if (owner != null) {
			owner.onHit();
		}
		if (this == Game.player) {
			GameCanvas.vibrate(100, 0);
		}
		hurtTicks = 8;
		playAnimation(HURT_FRAMES);
		setHp(hp - (hasArmor ? amount / 2 : amount), attackerSlot, cause, true, pull);
	}

	/** A burning cell hurts the unit a little on every tenth tick; allies are spared without friendly fire. */
	public void setBurn(int power, byte attackerSlot, int cause, boolean isTarget, boolean isAlly, boolean notify) {
		if (Game.tick % 10 == 0 && (isTarget || !isAlly || GameBootstrap.friendlyFire)) {
			damage(1 + power / 20, attackerSlot, cause, false);
		}
	}

	/** A splash breaks the unit's shield. */
	public void applySplash(byte splash) {
		shielded = false;
	}

	/**
	 * Sets the health; at 0 the unit dies and an attacker of another team scores. The host of a
	 * Bluetooth game tells the phones of every change, the deaths its traps cause included.
	 */
	public void setHp(int newHp, int attackerSlot, int cause, boolean notify, boolean pull) {
		if (dead) {
			return;
		}
		hp = newHp > maxHp ? maxHp : newHp;
		if (hp <= 0) {
			hp = 0;
			dead = true;
			deathTicks = 25;
			walking = false;
			leaveCells();
			playAnimation(HURT_FRAMES);
			BoardUnit attacker = byId((byte) attackerSlot);
			if (attacker != null && attacker.team != team) {
				attacker.score++;
			}
			if (Actor3.isOnScreen(tileX, tileY)) {
				GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxDeath1, 0);
			}
		}
		if (Game.authoritative) {
			Game.session.sendHealth(slot, hp, (byte) attackerSlot);
		}
	}

	/**
	 * A forced move. A trap (origin 2) pulls the unit onto its cell and, unless moveType is 0, holds
	 * it there and hurts it by energy; otherwise the unit is pushed from (tx, ty) up to dist cells
	 * in dir. A bumper (template 1) has put the unit on (tx, ty), the first of its dist cells.
	 */
	public void warp(byte tx, byte ty, byte dir, byte dist, boolean a, boolean b, boolean turned, byte template,
			byte ownerId, byte origin, byte moveType) {
		if (dead) {
			return;
		}
		if (origin == 2) {
			moveTo(tx, ty, true);
			if (moveType != 0) {
				stunTicks = 25;
				damage(dist, ownerId, template, false);
			}
			return;
		}
		moveTo(tx, ty, true);
		facing = dir;
		for (int i = template == 1 ? 1 : 0; i < dist && canEnter(tileX, tileY, dir); i++) {
			moveTo(BotController.stepX(dir, tileX), BotController.stepY(dir, tileY), true);
		}
	}

	/** Steps onto (tx, ty) when it is a neighbouring cell. */
	public void walkTo(boolean a, byte tx, byte ty, boolean b, boolean c) {
		byte dir = BotController.directionTowards(tileX, tileY, tx, ty);
		if (dir != -1 && Math.abs(tx - tileX) + Math.abs(ty - tileY) == 1) {
			facing = dir;
			startStep(dir);
			walking = false;
		}
	}

	public void setPosition(byte tx, byte ty) {
		moveTo(tx, ty, true);
	}

	/** Places the unit on the centre of (tx, ty); (-1, -1) takes it off the board. */
	public void moveTo(byte tx, byte ty, boolean force) {
		leaveCells();
		moveState = 0;
		walking = false;
		if (!inBounds(tx, ty)) {
			tileX = tileY = -1;
			return;
		}
		moveToCell(tx, ty);
		if (occupancy != null) {
			occupancy[tx][ty] = slot;
		}
		invulnerableTicks = force ? 0 : 25;
		arrive();
	}

	/** Turns towards (tx, ty) and walks until it gets there or is blocked. */
	public void startMoveTo(byte tx, byte ty) {
		byte dir = BotController.directionTowards(tileX, tileY, tx, ty);
		if (dir != -1) {
			requestStep(dir, true);
		}
	}

	/** Takes the unit off the board, as a bot does when it blows itself up. */
	public void performMove(byte tx, byte ty, boolean a, boolean b) {
		moveTo(tx, ty, true);
		if (!inBounds(tx, ty)) {
			setHp(0, -1, -1, false, false);
		}
	}

	/**
	 * The step input: a new direction turns the unit, and with a double click or in its facing it
	 * walks on until stopped. True when a step started.
	 */
	public boolean requestStep(byte dir, boolean doubleClick) {
		if (dead || disabled || stunTicks > 0 || tileX < 0) {
			return false;
		}
		if (facing != dir) {
			facing = dir;
			playAnimation(moveState == 1 ? WALK_FRAMES : IDLE_FRAMES);
			if (!doubleClick) {
				return false;
			}
		}
		walking = true;
		return moveState == 0 && startStep(dir);
	}

	/** Stops at the next cell centre. */
	public void requestStop() {
		walking = false;
	}

	/**
	 * Whether the cell next to (x, y) in dir is open floor with no object on it; units pass each
	 * other and walk onto traps.
	 */
	public boolean canEnter(byte x, byte y, byte dir) {
		byte nx = BotController.stepX(dir, x);
		byte ny = BotController.stepY(dir, y);
		return BotController.isWalkable(nx, ny) && Game.tiles[nx][ny].occupant == null;
	}

	/**
	 * Uses an item on (x, y): 0 when it was used (or, with checkOnly, could be), 1 when none is
	 * left, 2 when the cell already holds a placed item.
	 */
	public int placeItem(byte item, boolean checkOnly, byte x, byte y, Object ref) {
		if (item < 0 || dead || stats[item] == 0) {
			return 1;
		}
		if (Actor.occupied != null && inBounds(x, y) && Actor.occupied[x][y]) {
			return 2;
		}
		if (!checkOnly) {
			// A floor item leaves in the unit's facing once the unit is ready again.
			Actor.create(item, x, y, this, null).retreating = Actor.isFloorType(item);
			if (isOnline()) {
				Game.session.sendItem(slot, item, x, y);
			}
			if (stats[item] > 0) {
				stats[item]--;
			}
			playAnimation(ATTACK_FRAMES);
			if (Actor3.isOnScreen(x, y)) {
				GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxPut, 0);
			}
		}
		return 0;
	}

	/** Heals amount every few ticks for a while. */
	public void setHealing(int duration, int amount) {
		healing = duration;
		healingEvery = amount;
	}

	public void setWaitTime(int ticks) {
		cooldown = ticks;
	}

	/** A script hands the unit back to the player. */
	public void handleTrigger() {
		disabled = false;
		walking = false;
	}

	public void applyLabel(String text) {
		label = text;
	}

	public void applyHaste(byte duration, boolean notify) {
		hasteTicks = duration * 10;
		slowTicks = 0;
	}

	public void applySlow(byte duration, boolean notify) {
		slowTicks = duration * 10;
		hasteTicks = 0;
	}

	public void applyStun(byte duration, boolean notify) {
		stunTicks = duration * 10;
		walking = false;
	}

	public void changeStat(byte index, int value, boolean notify) {
		stats[index] = value;
		if (this == Game.player && value > 0) {
			GameBootstrap.itemUnlocked[index] = true;
		}
	}

	public void setItemLevel(byte index, int value, boolean notify) {
		baseStats[index] = value;
	}

	public void setScore(int value, boolean notify) {
		if (notify) {
			points += value - score;
		}
		score = value;
	}

	/** One game tick: the bot's turn, the step under way, timers and the death fade. */
	public void update() {
		if (dead) {
			if (--deathTicks <= 0) {
				removed = true;
			}
			bodySprite.update();
			return;
		}
		if (owner != null && inactive == 0) {
			// A bot standing on a cell decides its way again, as on arriving at one.
			owner.moved |= moveState == 0;
			owner.update();
		}
		if (invulnerableTicks > 0) {
			invulnerableTicks--;
		}
		if (busyTicks > 0) {
			busyTicks--;
		}
		if (cooldown > 0) {
			cooldown--;
		}
		if (hasteTicks > 0) {
			hasteTicks--;
		}
		if (slowTicks > 0) {
			slowTicks--;
		}
		if (stunTicks > 0) {
			stunTicks--;
		}
		if (healing > 0 && --healing % 10 == 0) {
			setHp(hp + healingEvery, -1, -1, false, false);
		}
		if (hurtTicks > 0 && --hurtTicks == 0) {
			playAnimation(moveState == 1 ? WALK_FRAMES : IDLE_FRAMES);
		}
		if (moveState == 1) {
			int step = hasteTicks > 0 ? 50 : slowTicks > 0 ? 15 : 30;
			posX += clamp(targetX - posX, step);
			posY += clamp(targetY - posY, step);
			hopHeight = posX == targetX && posY == targetY ? 0 : 30;
			if (posX == targetX && posY == targetY) {
				leaveCells();
				moveState = 0;
				tileX = (byte) (posX / 300);
				tileY = (byte) (posY / 300);
				occupancy[tileX][tileY] = slot;
				arrive();
				if (walking && isOnline()) {
					Game.session.sendMove(slot, tileX, tileY, facing, false);
				}
				if (!(walking && startStep(facing))) {
					walking = false;
					playAnimation(IDLE_FRAMES);
				}
			}
		}
		moving = moveState == 1;
		bodySprite.update();
	}

	public void paint(javax.microedition.lcdui.Graphics g) {
		if (tileX < 0 || !isVisibleOnScreen()) {
			return;
		}
		body.drawPiece(g, this);
		if (piece != null && !dead) {
			piece.drawPiece(g, this);
		}
		// A bot's nickname with its level icon, above the unit.
		BitmapFont font = GameBootstrap.fontRenderer;
		font.drawText(g, label, posX / 10 - Game.cameraX, posY / 10 - Game.cameraY - 15 - font.getLineHeight(), -1, 2);
	}

	/** A unit of this phone in a Bluetooth game: what it does is sent to the other phones. */
	private boolean isOnline() {
		return Game.isOnline && !Game.session.isRemote(playerId);
	}

	private static int clamp(int delta, int step) {
		return delta > step ? step : delta < -step ? -step : delta;
	}

	private void playAnimation(byte[][] frames) {
		bodySprite.stop();
		bodySprite.startFrames(frames[0], true, false, (byte) 3);
	}

	/** Starts one step in dir; a tile object in the way is used instead. */
	private boolean startStep(byte dir) {
		byte nx = BotController.stepX(dir, tileX);
		byte ny = BotController.stepY(dir, tileY);
		if (!canEnter(tileX, tileY, dir)) {
			if (inBounds(nx, ny) && Game.tiles[nx][ny].occupant != null) {
				Game.tiles[nx][ny].occupant.interact(this, false, false);
			}
			return false;
		}
		occupancy[nx][ny] = slot;
		targetX = nx * 300 + 150;
		targetY = ny * 300 + 150;
		moveState = 1;
		playAnimation(WALK_FRAMES);
		// What lies on the next cell acts as the unit steps onto it: a bumper throws it on from there.
		// A unit of another phone takes it there, and that phone tells this one what it took.
		Creature pickup = Creature.findAt(nx, ny);
		if (pickup != null && (!Game.isOnline || isOnline())) {
			pickup.actOn(this);
			if (isOnline()) {
				Game.session.sendUnit(this, nx, ny);
			}
		}
		return true;
	}

	/** Frees every cell the unit holds, to any other unit standing there. */
	private void leaveCells() {
		for (int x = 0; occupancy != null && x < occupancy.length; x++) {
			for (int y = 0; y < occupancy[x].length; y++) {
				if (occupancy[x][y] == slot) {
					occupancy[x][y] = 0;
					for (int i = 0; i < Game.units.size(); i++) {
						BoardUnit other = (BoardUnit) Game.units.elementAt(i);
						if (other != this && !other.dead && other.tileX == x && other.tileY == y) {
							occupancy[x][y] = other.slot;
						}
					}
				}
			}
		}
	}

	/**
	 * Takes a team's flag lying on the cell just entered. A unit of another phone takes it there,
	 * and that phone tells this one (Game.enqueue).
	 */
	private void arrive() {
		if (owner != null) {
			owner.moved = true;
		}
		if (Game.isOnline && Game.session.isRemote(playerId)) {
			return;
		}
		Creature[] flags = {Game.baseTeam0, Game.baseTeam1};
		for (int i = 0; i < 2; i++) {
			if (flags[i] != null && flags[i].tileX == tileX && flags[i].tileY == tileY) {
				flags[i].actOn(this);
			}
		}
	}

	/** Back in a battle after dying, at full health on (tx, ty). */
	public void revive(byte tx, byte ty) {
		dead = removed = false;
		hp = maxHp;
		moveTo(tx, ty, false);
		playAnimation(IDLE_FRAMES);
	}
}
