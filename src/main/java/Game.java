import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The running level: the board, every entity list, the camera, the sprites of the world and the
 * game's flow flags. GameCanvas paints it and then calls tick once per repaint while
 * GameBootstrap.frameCounter is 0.
 */
public final class Game {
	// board
	public static byte mapWidth;
	public static byte mapHeight;
	public static Tile[][] tiles;
	/** Passability per tile: 0 blocks, anything else is open floor. */
	public static byte[][] tileMap;
	public static byte[][] tileObjectIds;
	public static Vector mapObjects;
	public static Vector mapEvents;

	// entity lists
	public static Vector actors;
	public static Vector units;
	public static Vector creatures;
	public static Vector triggers;
	public static Vector turrets;
	public static Vector towerList;
	/** Effect and Effect2 objects. */
	public static Vector effects;
	public static Vector mapEntities;
	public static Vector spawners;
	public static boolean forceMode;

	// camera
	public static int cameraX;
	public static int cameraY;
	public static int cameraDestX;
	public static int cameraDestY;
	public static int cameraDelay;
	public static Actor3 cameraTarget;
	public static int viewX;
	public static int viewY;

	// players, teams and flags
	public static BoardUnit player;
	public static Creature baseTeam0;
	public static Creature baseTeam1;
	public static Game commandQueue;
	public static int moveCount;

	// network
	public static DebugLog session;
	public static boolean isOnline;
	public static boolean authoritative;

	/** One count per game tick. */
	public static long tick;

	// flow
	public static int stage;
	public static boolean battleRunning;
	public static boolean hasEnableTrigger;
	public static Game dialog;
	public static Cursor cursor;

	// HUD touch buttons, valid without a game
	public static int[] buttonX = new int[4];
	public static int[] buttonY = new int[4];
	public static int panelX;
	public static int panelY;
	public static int panelWidth;
	public static int panelHeight;

	// sprites of the world
	public static SpriteSheet pelletSprite, boulderSprite, lobSprite, arrowSprite, spearSprite, stoneSprite,
			rockSprite, discSprite, ringSprite, rollerSprite, homingSprite, bombSprite, mineSprite, flameSprite,
			rakeSprite, trapSprite, pitSprite;
	public static SpriteSheet impactSprite, scorchSprite, mineDebrisSprite, mineGlowSprite, pelletHitSprite,
			pelletSplashSprite, smokeSprite, trailSprite, debrisSprite, effectSprite, particleImage, pickupImage,
			pickupImage2, turretSprite, flameImage, flameGlowImage;
	public static SpriteSheet kindSprite0, kindSprite1, kindSprite2, kindSprite3, kindSprite3Alt, kindSprite4,
			kindSprite5, kindSprite7, bombSheet, rocketSparks, spark, iconSprite0, iconSprite1, spawnerSprite;
	public static SpriteSheet animIdle, animRun, animStrike, animShield, animHeal, animBlink, animBurn, animRoot,
			animSpin, animPulse, animHop, animBuff, animDefend, animDrift, animRage, animCharge, animBeam;
	public static SpriteSheet shadowSprite;
	public static Image shadowImage;
	public static SpriteSheet towerSpriteA, towerSpriteB, towerSpriteC, towerSpriteD, effectImage, bodyImage,
			hitImage, flashImage, shadowSheet;
	public static SpriteSheet coinIcon, gemIcon, starIcon, badgeIcon;

	/** Frame pacing object of the running level; cleared on teardown. */
	public Object frameSpeed;

	public Game() {
	}

	/**
	 * Called by MapLoader once the map size is known: builds every cell and every list the loader
	 * appends to, and resets the per-map grids the entity classes allocate once.
	 */
	public void initGame() {
		tiles = new Tile[mapWidth][mapHeight];
		tileMap = new byte[mapWidth][mapHeight];
		tileObjectIds = new byte[mapWidth][mapHeight];
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {
				tiles[x][y] = new Tile();
				tileObjectIds[x][y] = -1;
			}
		}
		mapObjects = new Vector();
		mapEvents = new Vector();
		actors = new Vector();
		units = new Vector();
		creatures = new Vector();
		triggers = new Vector();
		turrets = new Vector();
		towerList = new Vector();
		effects = new Vector();
		mapEntities = new Vector();
		spawners = new Vector();
		Actor.occupied = null;
		Creature.occupancy = null;
		BotController.pathCostA = null;
		BotController.pathCostB = null;
		BoardUnit.occupancy = new byte[mapWidth][mapHeight];
		hasEnableTrigger = false;
		cursor = new Cursor();
		player = null;
		baseTeam0 = baseTeam1 = null;
		cameraTarget = null;
		moveCount = 0;
	}

	public void paint(Graphics g) {
	}

	public void tick() {
		tick++;
	}

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public void openMap(boolean a, boolean b) {
	}

	public void onHide() {
	}

	public void refreshHighlights() {
	}

	public void respond(boolean yes) {
	}

	public void enqueue(int who, byte command, byte unitSlot, byte x, byte y, byte sub) {
	}

	public void stop() {
	}

	public void close() {
	}

	public static void requireResource(int id) {
	}

	public static void refreshTiles() {
	}

	public static byte tileTemplateAt(byte x, byte y) {
		return (byte) tiles[x][y].floor;
	}

	public static Actor3 findActorAt(int x, int y, int kind) {
		return null;
	}

	public static boolean hasPlayer() {
		return false;
	}

	public static int indexOfUnit(BoardUnit unit) {
		return units == null ? -1 : units.indexOf(unit);
	}

	public static boolean isTeamActive(byte team) {
		return false;
	}

	public static void releaseSlot(byte slot) {
	}

	public static boolean isFlagHome(byte team) {
		return false;
	}

	public static void setCameraTarget(Actor3 target, boolean snap) {
		cameraTarget = target;
	}

	public static void shakeScreen(int strength, int duration) {
	}

	public static boolean isLocalGame() {
		return !isOnline;
	}

	public static boolean isHostMode() {
		return authoritative || isLocalGame();
	}

	public static boolean isMissionMode() {
		return stage == 0;
	}

	public static int getGameMode() {
		return GameBootstrap.gameState;
	}

	public static boolean isAutoPlay() {
		return false;
	}

	public static boolean isPaused() {
		return false;
	}

	public static boolean isFullVersion() {
		return false;
	}

	public static boolean hasSecondSoftKey() {
		return false;
	}
}
