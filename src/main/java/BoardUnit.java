/**
 * A unit on the board: the player or a bot, moving tile by tile, with health, a team, a slot, a
 * facing and the items it can use. A BotController owner drives the units that are not played.
 */
public final class BoardUnit extends Actor3 {
	/** Slot + 1 of the unit standing on each cell, 0 when empty. */
	public static byte[][] occupancy;
	public static byte[] SPEED_STEPS = {0, 1, 2, 3};
	public static byte[][] IDLE_FRAMES = {{12}, {13}, {14}, {15}};
	public static byte[][] WALK_FRAMES = {{17}, {18}, {19}, {20}};
	public static byte[][] ATTACK_FRAMES = {{22}, {23}, {24}, {25}};
	public static byte[][] HURT_FRAMES = {{27}, {28}, {27}, {28}};

	public byte kind;
	public byte team;
	public byte slot;
	public byte facing;
	public byte playerId;
	public byte floorLevel;
	public int hp;
	public int maxHp;
	public int score;
	public int healing;
	/** Height of the current hop in tenths of a pixel. */
	public int moveProgress;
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
	public int moveState;
	public boolean vulnerable;
	public int damageTaken;
	public int primaryItem = -1;
	public int secondaryItem = -1;
	public byte[] unlockedItems = new byte[14];
	public int[] stats = new int[14];
	public int[] baseStats = new int[14];
	public BotController owner;
	public String label = "";
	public String info = "";
	public Animator bodySprite;

	public BoardUnit(byte kind, byte facing) {
		super((byte) -1, (byte) -1, 0, 0);
		this.kind = kind;
		this.facing = facing;
	}

	public static BoardUnit[] findUnitsAt(byte x, byte y, int mode, BoardUnit ref) {
		return null;
	}

	public static BoardUnit findNear(int px, int py, BoardUnit ref, int filter, int maxDist) {
		return null;
	}

	public static int damageFor(BoardUnit home, byte kind) {
		return 0;
	}

	public static int fuseFor(BoardUnit home, byte kind) {
		return 0;
	}

	public static int chargesFor(BoardUnit home) {
		return 0;
	}

	public static BoardUnit byId(byte id) {
		return null;
	}

	public int getMaxHp() {
		return maxHp;
	}

	public int getHealBonus() {
		return 0;
	}

	public boolean isRemoved() {
		return dead;
	}

	public boolean isWeakened() {
		return false;
	}

	public void damage(int amount, int attackerSlot, int cause, boolean flag) {
	}

	public void setBurn(int power, byte attackerSlot, int cause, boolean isTarget, boolean isAlly, boolean notify) {
	}

	public void applySplash(byte splash) {
	}

	public void setPathState(int hp, int attackerSlot, int cause, boolean notify, boolean flag) {
	}

	public void warp(byte tx, byte ty, byte floorLevel, byte energy, boolean a, boolean b, boolean c, byte template,
			byte ownerId, byte b2, byte moveType) {
	}

	public void walkTo(boolean a, byte tx, byte ty, boolean b, boolean c) {
	}

	public void setPosition(byte tx, byte ty) {
	}

	public void moveTo(byte tx, byte ty, boolean force) {
	}

	public void startMoveTo(byte tx, byte ty) {
	}

	public void performMove(byte tx, byte ty, boolean a, boolean b) {
	}

	public boolean tryFlee(byte dir, boolean doubleClick) {
		return false;
	}

	public void requestStop() {
	}

	public boolean canEnter(byte x, byte y, byte dir) {
		return false;
	}

	public int probeCell(byte item, boolean a, byte x, byte y, Object ref) {
		return -1;
	}

	public void setHealing(int a, int b) {
	}

	public void setWaitTime(int ticks) {
	}

	public void handleTrigger() {
	}

	public void applyLabel(String text) {
	}

	public void applyHaste(byte duration, boolean notify) {
	}

	public void applySlow(byte duration, boolean notify) {
	}

	public void applyStun(byte duration, boolean notify) {
	}

	public void changeStat(byte index, int value, boolean notify) {
	}

	public void modifyDamage(byte index, int value, boolean notify) {
	}

	public void setScore(int value, boolean notify) {
	}
}
