import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The running level: the board, every entity list, the camera, the sprites of the world and the
 * game's flow flags. GameCanvas paints it and then calls tick once per repaint while
 * GameBootstrap.activeScreen is 0; its own thread keeps the repaints coming.
 */
public final class Game implements Runnable {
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
	private static int shakeTicks;
	private static int shakeStrength;

	// players, teams and flags
	public static BoardUnit player;
	public static Creature baseTeam0;
	public static Creature baseTeam1;
	public static Game commandQueue;
	public static int moveCount;
	/** Flags taken home per team, and where each team's flag belongs. */
	public static int[] captures = new int[2];
	private static byte[] homeX = new byte[2];
	private static byte[] homeY = new byte[2];
	private Vector commands = new Vector();

	// network
	public static DebugLog session;
	public static boolean isOnline;
	public static boolean authoritative;

	/** One count per game tick. */
	public static long tick;

	// flow
	/** 0 for a campaign level, 1 for a battle. */
	public static int stage;
	public static boolean battleRunning;
	public static boolean hasEnableTrigger;
	public static Game dialog;
	public static Cursor cursor;
	private static boolean paused;

	// HUD touch buttons: 0 down, 1 up, 2 left, 3 right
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
			kindSprite5, kindSprite6, kindSprite7, bombSheet, shrineGlow, rocketSparks, spark, iconSprite0,
			iconSprite1, spawnerSprite;
	public static SpriteSheet animIdle, animRun, animStrike, animShield, animHeal, animBlink, animBurn, animRoot,
			animSpin, animPulse, animHop, animBuff, animDefend, animDrift, animRage, animCharge, animBeam;
	public static SpriteSheet shadowSprite;
	public static Image shadowImage;
	public static SpriteSheet towerSpriteA, towerSpriteB, towerSpriteC, towerSpriteD, effectImage, bodyImage,
			hitImage, flashImage, shadowSheet;
	public static SpriteSheet coinIcon, gemIcon, starIcon, badgeIcon;
	/** Body sheet per unit kind, the piece drawn over units, decorations per group, the cursor marker. */
	public static SpriteSheet[] unitSprites = new SpriteSheet[10];
	public static SpriteSheet pieceSprite;
	public static SpriteSheet[] objectSprites = new SpriteSheet[7];
	public static SpriteSheet cursorSprite;
	private static boolean[] loaded = new boolean[19];

	/** Frame pacing of the running level; cleared on teardown. */
	public Object pacer;
	private boolean running;
	private int heldKey;
	/** 1 when the level was won, -1 when lost. */
	public int result;
	private boolean quitAsked;

	public Game() {
		commandQueue = this;
		dialog = this;
		if (session == null) {
			session = new DebugLog();
		}
	}

	/**
	 * Starts campaign map i (stage 0) or a battle map (stage 1): loads the map, places the player
	 * and starts the repaints. False when the map cannot be loaded.
	 */
	public static boolean start(String path) {
		Game game = new Game();
		GameBootstrap.gameLogic = game;
		preload();
		if (!MapLoader.loadMap(path, false)) {
			GameBootstrap.gameLogic = null;
			return false;
		}
		refreshTiles();
		layoutButtons();
		// In a Bluetooth battle every phone makes the players' units in the order of their ids, on
		// teams by the game mode as bots are.
		for (byte id = 0; id < session.players; id++) {
			BoardUnit unit = game.placeUnit((byte) 0, GameBootstrap.gameState == 0 ? id : (byte) (id % 2));
			unit.playerId = id;
			if (id == session.me) {
				player = unit;
			}
		}
		player.playerControlled = true;
		// A Bluetooth battle takes the lobby's loadout and tells the other phones of it.
		player.stats = isOnline ? GameView.savedWeaponCounts : GameBootstrap.itemCounts;
		player.primaryItem = GameBootstrap.savedPrimaryItem;
		player.secondaryItem = GameBootstrap.savedSecondaryItem;
		int[] skills = isOnline ? GameView.savedSkills : GameBootstrap.spellCounts;
		for (int i = 0; i < skills.length; i++) {
			player.baseStats[i] = skills[i];
		}
		if (isOnline) {
			session.sendUnit(player, (byte) -1, (byte) -1);
		}
		if (stage != 0) {
			game.setupBattle();
		}
		cursor.setEnabled(!hasEnableTrigger, false);
		cameraTarget = player;
		game.followCamera(true);
		battleRunning = true;
		paused = false;
		game.running = true;
		Thread pacer = new Thread(game);
		game.pacer = pacer;
		GameBootstrap.activeScreen = 0;
		GameBootstrap.isVisible = false;
		pacer.start();
		return true;
	}

	/**
	 * The touch pad at the bottom of the screen: up and down in the middle column, left and right
	 * at the sides; a button is tapped within half the screen's width from its x.
	 */
	public static void layoutButtons() {
		int size = GameBootstrap.screenHeight / 8;
		buttonX[0] = buttonX[1] = GameBootstrap.screenWidth / 4;
		buttonX[2] = 0;
		buttonX[3] = GameBootstrap.screenWidth / 2;
		buttonY[1] = GameBootstrap.screenHeight - 3 * size;
		buttonY[0] = buttonY[1] + size;
		buttonY[2] = buttonY[3] = buttonY[1] + size / 2;
	}

	/**
	 * The battle: the bots the menu chose (a Bluetooth battle has none), on teams by the game mode
	 * (every unit on its own team in free-for-all), and in capture the flag a flag on each team's
	 * base.
	 */
	private void setupBattle() {
		captures = new int[2];
		for (int i = 0; GameBootstrap.gameState == 2 && i < mapEvents.size(); i++) {
			MapEvent base = (MapEvent) mapEvents.elementAt(i);
			if (base.type == 4 || base.type == 5) {
				int team = base.type - 4;
				Creature flag = new Creature((byte) 6, base.x, base.y, false);
				flag.slot = (byte) team;
				homeX[team] = base.x;
				homeY[team] = base.y;
				if (team == 0) {
					baseTeam0 = flag;
				} else {
					baseTeam1 = flag;
				}
				updateFlagAnchor((byte) team);
			}
		}
		if (baseTeam0 != null) {
			BotController.initDistanceMaps();
		}
		for (byte i = 1; isLocalGame() && i <= GameBootstrap.mode; i++) {
			BoardUnit bot = placeUnit((byte) 0, GameBootstrap.gameState == 0 ? i : (byte) (i % 2));
			bot.owner = new BotController(bot, GameBootstrap.theme * 3 + GameBootstrap.random.nextInt(3));
			// The item in hand is one the bot's attack can use; the second is any item.
			do {
				bot.primaryItem = -1;
				BotController.assignRandomRole(bot);
			} while (!BotController.isValidType(bot.primaryItem));
			BotController.assignRandomRole(bot);
		}
	}

	/** Puts a new unit of the kind and team on a start cell. */
	private BoardUnit placeUnit(byte kind, byte team) {
		BoardUnit unit = new BoardUnit(kind, team);
		byte[] cell = startCell(team);
		unit.moveTo(cell[0], cell[1], false);
		return unit;
	}

	/**
	 * A free start cell of the map (event 9; in capture the flag every other one is a team's), or
	 * the first free floor cell.
	 */
	private static byte[] startCell(byte team) {
		int n = 0;
		for (int i = 0; i < mapEvents.size(); i++) {
			MapEvent event = (MapEvent) mapEvents.elementAt(i);
			if (event.type == 9 && (GameBootstrap.gameState != 2 || stage == 0 || n++ % 2 == team)
					&& BoardUnit.occupancy[event.x][event.y] == 0) {
				return new byte[] {event.x, event.y};
			}
		}
		for (byte x = 0; x < mapWidth; x++) {
			for (byte y = 0; y < mapHeight; y++) {
				if (tileMap[x][y] != 0 && tiles[x][y].occupant == null && BoardUnit.occupancy[x][y] == 0) {
					return new byte[] {x, y};
				}
			}
		}
		return new byte[] {-1, -1};
	}

	public void run() {
		while (running && GameBootstrap.gameLogic == this) {
			if (GameBootstrap.activeScreen == 0) {
				GameBootstrap.currentScreen.repaint();
			}
			try {
				Thread.sleep(40L);
			} catch (Exception e) {
			}
		}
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
		cameraDelay = 0;
		moveCount = 0;
	}

	public void paint(Graphics g) {
		int w = GameBootstrap.screenWidth;
		int h = GameBootstrap.screenHeight;
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		int saveX = cameraX;
		int saveY = cameraY;
		if (shakeTicks > 0) {
			cameraX += GameBootstrap.random.nextInt(shakeStrength / 4 + 1) - shakeStrength / 8;
			cameraY += GameBootstrap.random.nextInt(shakeStrength / 4 + 1) - shakeStrength / 8;
		}
		int x0 = Math.max(0, cameraX / 30);
		int y0 = Math.max(0, cameraY / 30);
		int x1 = Math.min(mapWidth - 1, (cameraX + w) / 30);
		int y1 = Math.min(mapHeight - 1, (cameraY + h) / 30);
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				Tile tile = tiles[x][y];
				if (tile.floor != 0) {
					g.setColor(tile.height > 0 ? 0x707060 : tile.floor > 27 ? 0x506040 : 0x405030);
					g.fillRect(x * 30 - cameraX, y * 30 - cameraY, 30, 30);
				}
				drawObjects(g, tile.backObjects);
			}
		}
		for (int y = y0; y <= y1; y++) {
			for (int x = x0; x <= x1; x++) {
				Actor2 occupant = tiles[x][y].occupant;
				if (occupant != null && occupant.kind != -1) {
					occupant.draw(g);
					if (occupant.weaponType == 0 || occupant.weaponType == 1) {
						Actor2.drawIcon(g, occupant);
					}
				}
			}
		}
		for (int i = 0; i < spawners.size(); i++) {
			Spawner spawner = (Spawner) spawners.elementAt(i);
			if (spawner.animation != null) {
				spawner.animation.drawAt(g, spawner.offsetX * 30 + 15 - cameraX, spawner.offsetY * 30 + 15 - cameraY);
			}
		}
		for (int i = 0; i < mapEntities.size(); i++) {
			MapEntity entity = (MapEntity) mapEntities.elementAt(i);
			if (entity.entity != null) {
				entity.entity.drawAt(g, entity.x - cameraX, entity.y - cameraY);
			} else if (entity.image != null) {
				entity.image.frame = entity.kind;
				entity.image.setPosition(entity.x - cameraX - entity.image.frameWidth / 2,
						entity.y - cameraY - entity.image.frameHeight / 2);
				entity.image.draw(g);
			}
		}
		for (int i = 0; i < creatures.size(); i++) {
			((Creature) creatures.elementAt(i)).draw(g);
		}
		if (baseTeam0 != null) {
			baseTeam0.draw(g);
		}
		if (baseTeam1 != null) {
			baseTeam1.draw(g);
		}
		for (int i = 0; i < actors.size(); i++) {
			((Actor) actors.elementAt(i)).render(g);
		}
		for (int i = 0; i < units.size(); i++) {
			((BoardUnit) units.elementAt(i)).draw(g);
		}
		for (int i = 0; i < towerList.size(); i++) {
			((Tower) towerList.elementAt(i)).draw(g);
		}
		for (int i = 0; i < effects.size(); i++) {
			Object effect = effects.elementAt(i);
			if (effect instanceof Effect) {
				((Effect) effect).paint(g);
			} else {
				((Effect2) effect).paint(g);
			}
		}
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				drawObjects(g, tiles[x][y].frontObjects);
			}
		}
		cursor.paint(g);
		cameraX = saveX;
		cameraY = saveY;
		drawHud(g);
	}

	private static void drawObjects(Graphics g, int[] indices) {
		for (int i = 0; indices != null && i < indices.length; i++) {
			if (indices[i] != -1) {
				MapObject object = (MapObject) mapObjects.elementAt(indices[i]);
				SpriteSheet sprite = objectSprites[object.group];
				if (sprite != null) {
					sprite.frame = object.variant;
					sprite.setPosition(object.x - cameraX - sprite.frameWidth / 2, object.y - cameraY - sprite.frameHeight / 2);
					sprite.draw(g);
				}
			}
		}
	}

	/** Health, the items in hand, the touch buttons and the soft keys; a popup goes over all. */
	private void drawHud(Graphics g) {
		int w = GameBootstrap.screenWidth;
		int h = GameBootstrap.screenHeight;
		BitmapFont font = GameBootstrap.fontRenderer;
		if (player != null) {
			g.setColor(0x800000);
			g.fillRect(2, 2, 50, 5);
			g.setColor(0xff2020);
			g.fillRect(2, 2, 50 * player.hp / player.maxHp, 5);
			String items = "";
			if (player.primaryItem >= 0) {
				items = Actor.kindCode(player.primaryItem) + player.stats[player.primaryItem];
			}
			if (player.secondaryItem >= 0) {
				items += " " + Actor.kindCode(player.secondaryItem) + player.stats[player.secondaryItem];
			}
			font.drawText(g, items, w - 2, 2, -1, 1);
		}
		if (GameCanvas.hasPointerEvents) {
			int size = buttonY[0] - buttonY[1];
			g.setColor(0x808080);
			g.drawRect(w / 4, buttonY[1], w / 2, 2 * size);
			g.drawRect(0, buttonY[2], w / 4, size);
			g.drawRect(w * 3 / 4, buttonY[3], w / 4, size);
		}
		SpriteSheet keys = GameView.buttonSprites;
		if (keys != null) {
			keys.transform = Sprite.TRANS_NONE;
			keys.frame = 1;
			keys.setPosition(1, h - 1 - keys.frameHeight);
			keys.draw(g);
			keys.frame = 0;
			keys.setPosition(w - 1 - keys.frameWidth, h - 1 - keys.frameHeight);
			keys.draw(g);
		}
		if (GameBootstrap.playerData != null && GameBootstrap.playerData.popup != null) {
			GameBootstrap.playerData.popup.paint(g);
		}
	}

	public void tick() {
		session.pump();
		// A phone that left can end the battle here (GameView.onError); the level is let go then.
		if (result != 0) {
			return;
		}
		TextPanel popup = GameBootstrap.playerData == null ? null : GameBootstrap.playerData.popup;
		if (popup != null) {
			popup.scroll();
		}
		if (paused || popup != null) {
			return;
		}
		tick++;
		if (shakeTicks > 0) {
			shakeTicks--;
		}
		if (cameraDelay > 0 && --cameraDelay == 0 && cameraTarget == null) {
			GameBootstrap.isWaiting = false;
			cameraTarget = player;
		}
		cursor.actionAvailable = false;
		for (int i = 0; i < triggers.size(); i++) {
			MapTrigger trigger = (MapTrigger) triggers.elementAt(i);
			if (trigger.timer > 0 && --trigger.timer == 0 && trigger.waiting) {
				trigger.activate(trigger.queuedTarget);
			}
			trigger.update();
			if (trigger.finished) {
				triggers.removeElementAt(i--);
			}
		}
		for (int i = 0; i < spawners.size(); i++) {
			((Spawner) spawners.elementAt(i)).update();
		}
		if (heldKey != 0 && player != null) {
			move(heldKey);
		}
		for (int i = 0; i < units.size(); i++) {
			BoardUnit unit = (BoardUnit) units.elementAt(i);
			// A battle unit removed last tick comes back now, once the flag it carried has seen it go.
			if (unit.isRemoved() && stage != 0) {
				byte[] cell = startCell(unit.team);
				unit.revive(cell[0], cell[1]);
			}
			unit.update();
			if (unit.isRemoved() && stage == 0 && unit != player) {
				units.removeElementAt(i--);
			}
		}
		for (int i = 0; i < actors.size(); i++) {
			Actor actor = (Actor) actors.elementAt(i);
			actor.update();
			if (actor.finished) {
				actors.removeElementAt(i--);
			}
		}
		for (int i = 0; i < creatures.size(); i++) {
			Creature creature = (Creature) creatures.elementAt(i);
			creature.update();
			if (creature.removed) {
				creatures.removeElementAt(i--);
			}
		}
		if (baseTeam0 != null) {
			baseTeam0.update();
		}
		if (baseTeam1 != null) {
			baseTeam1.update();
		}
		for (int i = 0; i < towerList.size(); i++) {
			Tower tower = (Tower) towerList.elementAt(i);
			tower.update();
			if (tower.finished) {
				towerList.removeElementAt(i--);
			}
		}
		for (int i = 0; i < turrets.size(); i++) {
			Turret turret = (Turret) turrets.elementAt(i);
			turret.update();
			if (turret.expired) {
				turrets.removeElementAt(i--);
			}
		}
		for (int i = 0; i < effects.size(); i++) {
			Object effect = effects.elementAt(i);
			boolean finished;
			if (effect instanceof Effect) {
				((Effect) effect).update();
				finished = ((Effect) effect).finished;
			} else {
				((Effect2) effect).update();
				finished = ((Effect2) effect).finished;
			}
			if (finished) {
				effects.removeElementAt(i--);
			}
		}
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {
				if (tiles[x][y].occupant != null) {
					tiles[x][y].occupant.update();
				}
			}
		}
		for (int i = 0; i < mapEntities.size(); i++) {
			MapEntity entity = (MapEntity) mapEntities.elementAt(i);
			if (entity.entity != null) {
				entity.entity.update();
			}
		}
		followCamera(false);
		while (commands.size() > 0) {
			int[] command = (int[]) commands.elementAt(0);
			commands.removeElementAt(0);
			apply(command);
		}
		if (baseTeam0 != null && baseTeam1 != null) {
			for (int team = 0; team < 2; team++) {
				Creature flag = team == 0 ? baseTeam0 : baseTeam1;
				BoardUnit carrier = flag.target;
				Creature own = team == 0 ? baseTeam1 : baseTeam0;
				if (carrier != null && carrier.team != team && carrier.tileX == homeX[carrier.team]
						&& carrier.tileY == homeY[carrier.team] && own.target == null && isFlagHome(carrier.team)) {
					captures[carrier.team]++;
					returnFlag(team);
				}
			}
		}
		if (result == 0 && stage == 0 && player != null && player.isRemoved()) {
			end(-1);
		}
		if (result == 0 && stage != 0 && GameBootstrap.scoreLimit > 0) {
			checkLimit();
		}
	}

	/** The battle ends when a team (or in free-for-all a unit) reaches the limit the menu set. */
	private void checkLimit() {
		int[] teamScore = new int[units.size() + 2];
		for (int i = 0; i < units.size(); i++) {
			BoardUnit unit = (BoardUnit) units.elementAt(i);
			teamScore[unit.team] += GameBootstrap.gameState == 2 ? 0 : unit.score;
		}
		if (GameBootstrap.gameState == 2) {
			teamScore[0] = captures[0];
			teamScore[1] = captures[1];
		}
		for (int team = 0; team < teamScore.length; team++) {
			if (teamScore[team] >= GameBootstrap.scoreLimit) {
				end(team == player.team ? 1 : -1);
				return;
			}
		}
	}

	/** Pick up (2), drop (1) or return (0) of a team's flag, queued by the flag itself. */
	private void apply(int[] command) {
		Creature flag = command[0] == 0 ? baseTeam0 : baseTeam1;
		if (command[1] == 2 && flag != null) {
			flag.target = BoardUnit.byId((byte) command[2]);
		} else if (command[1] == 1 && flag != null) {
			flag.target = null;
			flag.setGridPosition(command[3] * 30 + 15, command[4] * 30 + 15);
			flag.finishTurn();
		} else if (command[1] == 0) {
			BoardUnit unit = BoardUnit.byId((byte) command[2]);
			returnFlag(command[5] == 3 ? command[0] : unit == null ? -1 : unit.team);
		}
	}

	private static void returnFlag(int team) {
		Creature flag = team == 0 ? baseTeam0 : team == 1 ? baseTeam1 : null;
		if (flag != null) {
			flag.target = null;
			flag.setGridPosition(homeX[team] * 30 + 15, homeY[team] * 30 + 15);
			updateFlagAnchor((byte) team);
		}
	}

	/** Moves the view towards its target, or centres it on a scripted point, within the map. */
	private void followCamera(boolean snap) {
		if (cameraTarget != null) {
			cameraDestX = cameraTarget.posX / 10 - GameBootstrap.screenWidth / 2;
			cameraDestY = cameraTarget.posY / 10 - GameBootstrap.screenHeight / 2;
			cameraX += snap ? cameraDestX - cameraX : (cameraDestX - cameraX) / 4;
			cameraY += snap ? cameraDestY - cameraY : (cameraDestY - cameraY) / 4;
		} else {
			cameraX = cameraDestX - GameBootstrap.screenWidth / 2;
			cameraY = cameraDestY - GameBootstrap.screenHeight / 2;
		}
		cameraX = Math.max(0, Math.min(cameraX, mapWidth * 30 - GameBootstrap.screenWidth));
		cameraY = Math.max(0, Math.min(cameraY, mapHeight * 30 - GameBootstrap.screenHeight));
	}

	/** The direction a key moves the player in, or -1. */
	private static byte directionOf(int keyCode) {
		int action = GameCanvas.instance.getGameAction(keyCode);
		if (keyCode == GameBootstrap.keyNum2 || keyCode == Canvas.KEY_NUM9 || action == Canvas.UP) {
			return 2;
		}
		if (keyCode == GameBootstrap.keyNum8 || keyCode == Canvas.KEY_NUM0 || action == Canvas.DOWN) {
			return 0;
		}
		if (keyCode == GameBootstrap.keyNum4 || keyCode == Canvas.KEY_STAR || action == Canvas.LEFT) {
			return 1;
		}
		if (keyCode == GameBootstrap.keyNum6 || keyCode == Canvas.KEY_POUND || action == Canvas.RIGHT) {
			return 3;
		}
		return -1;
	}

	private void move(int keyCode) {
		byte x = player.tileX, y = player.tileY, dir = directionOf(keyCode);
		if (!GameBootstrap.isWaiting && player.requestStep(dir, true) && isOnline) {
			session.sendMove(player.slot, x, y, dir, true);
		}
	}

	public void onKeyPressed(int keyCode) {
		TextPanel popup = GameBootstrap.playerData.popup;
		if (popup != null) {
			popup.keyPressed(keyCode);
			return;
		}
		if (paused || player == null || player.dead) {
			return;
		}
		if (directionOf(keyCode) != -1) {
			heldKey = keyCode;
			move(keyCode);
		} else if (keyCode == GameBootstrap.keyNum5 || GameCanvas.instance.getGameAction(keyCode) == Canvas.FIRE) {
			if (cursor.actionAvailable) {
				for (int i = 0; i < triggers.size(); i++) {
					MapTrigger trigger = (MapTrigger) triggers.elementAt(i);
					if (trigger.requiresAction && trigger.containsTile(player.tileX, player.tileY)) {
						trigger.activate(player);
					}
				}
			} else {
				player.placeItem((byte) player.primaryItem, false, player.tileX, player.tileY, null);
			}
		} else if (keyCode == GameBootstrap.softLeftKey) {
			player.placeItem((byte) player.secondaryItem, false, player.tileX, player.tileY, null);
		} else if (keyCode == GameBootstrap.softRightKey) {
			quitAsked = true;
			GameBootstrap.playerData.showDialog(null, true, true, false, 0);
		}
	}

	public void onKeyReleased(int keyCode) {
		if (keyCode == heldKey) {
			heldKey = 0;
			if (player != null) {
				player.requestStop();
			}
		}
	}

	/** Back from an interruption: the level goes on. */
	public void openMap(boolean a, boolean b) {
		paused = false;
	}

	public void onHide() {
		paused = true;
		heldKey = 0;
	}

	public void refreshHighlights() {
	}

	/**
	 * The answer to the level's question: yes ends the level, won through the portal, lost when
	 * the player quits; quitting a Bluetooth battle leaves its game, which tells the other phones.
	 */
	public void respond(boolean yes) {
		GameBootstrap.playerData.popup = null;
		if (yes) {
			if (quitAsked && isOnline) {
				session.close();
			}
			end(quitAsked ? -1 : 1);
		}
		quitAsked = false;
	}

	/** Ends the level; the menus come back through ResetThread. */
	public void end(int result) {
		this.result = result;
		battleRunning = false;
		GameBootstrap.playerData.levelEnded(result);
	}

	/**
	 * A flag command; one for a unit of this phone goes to the other phones too, but a drop (1),
	 * which every phone makes itself when the carrier is gone.
	 */
	public void enqueue(int who, byte command, byte unitSlot, byte x, byte y, byte sub) {
		commands.addElement(new int[] {who, command, unitSlot, x, y, sub});
		BoardUnit unit = BoardUnit.byId(unitSlot);
		if (isOnline && unit != null && !session.isRemote(unit.playerId) && command != 1) {
			session.sendRaw(new byte[] {26, unitSlot, (byte) who, command, x, y, sub});
		}
	}

	public void stop() {
		running = false;
	}

	/** Lets go of the level's objects. */
	public void close() {
		tiles = null;
		tileMap = null;
		units = actors = creatures = triggers = turrets = towerList = effects = mapEntities = spawners = null;
		player = null;
		cameraTarget = null;
	}

	/** The sprites the world needs before a map's objects are built. */
	private static void preload() {
		int[] ids = {1, 5, 16};
		for (int i = 0; i < ids.length; i++) {
			requireResource(ids[i]);
		}
	}

	private static SpriteSheet load(String name, int frameWidth, int frameHeight) {
		return GameBootstrap.loadImage("game/" + name + ".png", frameWidth, frameHeight);
	}

	/** Loads a set of sprites the first time it is asked for. */
	public static void requireResource(int id) {
		if (loaded[id]) {
			return;
		}
		loaded[id] = true;
		switch (id) {
		case 0:
			kindSprite1 = load("crate", 50, 50);
			pickupImage2 = load("drop", 12, 12);
			break;
		case 1:
			unitSprites[0] = load("unit0", 30, 30);
			pieceSprite = load("piece", 20, 20);
			arrowSprite = load("bomb", 20, 20);
			spearSprite = load("spear", 20, 20);
			stoneSprite = load("stone", 20, 20);
			rockSprite = load("rock", 20, 20);
			discSprite = load("disc", 20, 20);
			ringSprite = load("ring", 20, 20);
			rollerSprite = load("roller", 20, 20);
			homingSprite = load("homing", 20, 20);
			bombSprite = load("fuse", 20, 20);
			mineSprite = load("mine", 20, 20);
			flameSprite = load("flame", 20, 20);
			rakeSprite = load("rake", 30, 30);
			trapSprite = load("trap", 30, 30);
			pitSprite = load("pit", 30, 30);
			flameImage = load("flameglow", 20, 30);
			towerSpriteA = towerSpriteB = towerSpriteC = towerSpriteD = load("blast", 30, 30);
			effectImage = flashImage = load("flash", 30, 30);
			bodyImage = load("body", 30, 30);
			hitImage = load("hit", 30, 30);
			shadowSprite = load("shadow", 20, 10);
			try {
				shadowImage = Image.createImage("/game/dot.png");
			} catch (Exception e) {
			}
			impactSprite = scorchSprite = mineDebrisSprite = pelletSplashSprite = debrisSprite = load("scorch", 30, 30);
			smokeSprite = trailSprite = mineGlowSprite = turretSprite = load("smoke", 10, 10);
			effectSprite = particleImage = load("particle", 6, 6);
			pickupImage = load("drop", 12, 12);
			coinIcon = gemIcon = starIcon = load("badge", 16, 8);
			badgeIcon = load("exhaust", 10, 10);
			break;
		case 2:
			kindSprite3 = kindSprite3Alt = load("rocket", 60, 160);
			spark = load("spark", 30, 30);
			break;
		case 3:
			kindSprite5 = load("station", 20, 40);
			bombSheet = load("charge", 20, 20);
			break;
		case 4:
			kindSprite7 = load("portal", 60, 50);
			break;
		case 5:
			kindSprite0 = load("block", 50, 50);
			kindSprite2 = load("wall", 110, 60);
			kindSprite4 = load("shield", 50, 40);
			kindSprite6 = load("shrine", 60, 60);
			shrineGlow = load("glow", 20, 20);
			iconSprite0 = iconSprite1 = load("marker", 12, 12);
			objectSprites[2] = load("object2", 30, 30);
			break;
		case 16:
			animIdle = animRun = animStrike = animShield = animHeal = animBlink = animBurn = animRoot = animSpin = animPulse = animHop = animBuff = animDefend = animDrift = animRage = animCharge = animBeam = load(
					"pickup", 20, 20);
			break;
		case 17:
			cursorSprite = load("cursor", 30, 30);
			break;
		case 18:
			unitSprites[9] = load("unit9", 30, 30);
			spawnerSprite = load("spawner", 30, 30);
			break;
		case 13:
		case 14:
		case 15:
			objectSprites[id - 10] = load("object" + (id - 10), 30, 30);
			break;
		default:
			int[] kinds = id == 6 ? new int[] {1, 8} : new int[] {id == 7 ? 4 : id == 8 ? 5 : id == 9 ? 7 : id == 10 ? 6 : id == 11 ? 2 : 3};
			for (int i = 0; i < kinds.length; i++) {
				unitSprites[kinds[i]] = load("unit" + kinds[i], 30, 30);
			}
			pelletSprite = boulderSprite = lobSprite = load("shot", 12, 12);
		}
	}

	/** Rebuilds the passability grid: floor is open. */
	public static void refreshTiles() {
		for (int x = 0; x < mapWidth; x++) {
			for (int y = 0; y < mapHeight; y++) {
				tileMap[x][y] = (byte) (tiles[x][y].floor != 0 ? 1 : 0);
			}
		}
	}

	public static byte tileTemplateAt(byte x, byte y) {
		return (byte) tiles[x][y].floor;
	}

	/** The unit of the kind standing on (x, y), or null. */
	public static Actor3 findActorAt(int x, int y, int kind) {
		for (int i = 0; units != null && i < units.size(); i++) {
			BoardUnit unit = (BoardUnit) units.elementAt(i);
			if (unit.kind == kind && unit.tileX == x && unit.tileY == y) {
				return unit;
			}
		}
		return null;
	}

	/** Every local game has a player. */
	public static boolean hasPlayer() {
		return !isAutoPlay();
	}

	public static int indexOfUnit(BoardUnit unit) {
		return units == null ? -1 : units.indexOf(unit);
	}

	/** A live unit of the team is on the board. */
	public static boolean isTeamActive(byte team) {
		for (int i = 0; units != null && i < units.size(); i++) {
			BoardUnit unit = (BoardUnit) units.elementAt(i);
			if (unit.team == team && !unit.dead) {
				return true;
			}
		}
		return false;
	}

	/** The team's flag is no longer carried: the bots' anchor for it is where it lies. */
	public static void updateFlagAnchor(byte team) {
		Creature flag = team == 0 ? baseTeam0 : baseTeam1;
		if (team == 0) {
			BotController.anchor2X = flag.tileX;
			BotController.anchor2Y = flag.tileY;
		} else {
			BotController.anchorX = flag.tileX;
			BotController.anchorY = flag.tileY;
		}
	}

	/** The team's flag is not lying dropped: it is on its base or carried. */
	public static boolean isFlagHome(byte team) {
		Creature flag = team == 0 ? baseTeam0 : baseTeam1;
		return flag != null && (flag.target != null || flag.tileX == homeX[team] && flag.tileY == homeY[team]);
	}

	public static void setCameraTarget(Actor3 target, boolean snap) {
		cameraTarget = target;
	}

	public static void shakeScreen(int strength, int duration) {
		shakeStrength = Math.max(shakeStrength * (shakeTicks > 0 ? 1 : 0), strength);
		shakeTicks = Math.max(shakeTicks, duration);
	}

	public static boolean isLocalGame() {
		return !isOnline;
	}

	/** This device decides what happens: a local game, or the host of a network game. */
	public static boolean isHostMode() {
		return authoritative || isLocalGame();
	}

	/** A client of a network game: only its own unit acts here, and the host decides. */
	public static boolean isLocalTurn() {
		return isOnline && !authoritative;
	}

	public static boolean isMissionMode() {
		return stage == 0;
	}

	public static int getGameMode() {
		return GameBootstrap.gameState;
	}

	/** No game here plays itself. */
	public static boolean isAutoPlay() {
		return false;
	}

	public static boolean isPaused() {
		return paused;
	}

	public static boolean isFullVersion() {
		return GameView.fullVersion;
	}

	/** No phone here has a second soft key for the secondary item, so touch button 1 stays on. */
	public static boolean hasSecondSoftKey() {
		return false;
	}
}
