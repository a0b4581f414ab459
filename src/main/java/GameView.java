import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import billing.SmsBilling;

/**
 * The menus: the item tree, its screens and dialogs, the settings and the level start.
 */
public final class GameView implements GameListener, Runnable {
	public static SpriteSheet statusSprite, buttonSprites, menuCursor, charArrows, radioSprites, weaponSprites,
			weaponIconsSmall, iconSprites, botIcons, skillChevron, signSprites;
	public static Image menuIcons, menuArrows, infoImage, ffIcons, tbIcons, tipOffIcons, vibroIcons, volOffIcons,
			volDotIcons;
	public static int weaponOffset;
	public static int piOffset;
	public static int maxLevel;
	public static int savedBtCoins;
	public static boolean multiplayer;
	public static boolean noBluetooth;
	public static int[] savedWeaponCounts;
	public static int[] savedPiCounts;
	public static int[] savedSkills;
	/** The purchase state of the settings store, for Game.isFullVersion. */
	public static boolean fullVersion;

	public MenuItem[] menuItems = new MenuItem[0];
	public int selectedItem = -1;
	public int screenState;
	public int menuState = -1;
	public int menuLimit;
	public int pendingItem = -1;
	public int returnItem;
	public int moveStep;
	public int menuWidth, menuHeight, frameWidth, frameHeight, menuOffsetX, menuOffsetY, weaponDrawX, weaponDrawY,
			touchMarginX, touchMarginY;
	public boolean fromSaved;
	public boolean mpActive;
	public String[] mapList;
	/** Battle map number of each mapList entry. */
	private int[] mapIds;
	public TextPanel popup;
	public TextPanel pendingDialog;
	public Profile profile;
	public BluetoothDiscovery discovery;
	private Game levelData;
	private boolean quickStart, skipIntro, awaitingSkill, awaitingPick, busy, restarting, pendingSave;
	private int count;
	private Thread loop;
	/** The level to start: a campaign map (stage 0) or a battle map (stage 1). */
	private int stage;
	private int mapIndex;
	/** Text line of the message shown after a level. */
	private int message;
	/** The device list's entry; its children are the phones found. */
	private int devices;
	private boolean lobby;

	public GameView() {
		buttonSprites = sheet("buttons", 24, 16);
		menuCursor = sheet("cursor", 6, 20);
		charArrows = sheet("chars", 16, 16);
		radioSprites = sheet("radio", 16, 16);
		weaponSprites = sheet("weapons", 40, 40);
		weaponIconsSmall = sheet("slot", 10, 10);
		iconSprites = sheet("icons", 34, 34);
		botIcons = sheet("bots", 16, 16);
		skillChevron = sheet("chevron", 8, 6);
		signSprites = sheet("signs", 12, 12);
		menuIcons = image("items");
		menuArrows = image("arrows");
		infoImage = image("info");
		ffIcons = image("ff");
		tbIcons = image("tb");
		tipOffIcons = image("tipoff");
		vibroIcons = image("vibro");
		volOffIcons = image("voloff");
		volDotIcons = image("voldot");
		menuWidth = menuIcons.getWidth() / 2;
		menuHeight = menuIcons.getHeight();
		frameWidth = menuArrows.getWidth() / 4;
		frameHeight = menuArrows.getHeight();
		menuOffsetX = (menuWidth - iconSprites.frameWidth) / 2;
		menuOffsetY = (menuHeight - iconSprites.frameHeight) / 2;
		touchMarginX = touchMarginY = 2 * frameWidth;
	}

	private static SpriteSheet sheet(String name, int width, int height) {
		return GameBootstrap.loadImage("menu/" + name + ".png", width, height);
	}

	private static Image image(String name) {
		try {
			return Image.createImage("/menu/" + name + ".png");
		} catch (Exception e) {
			return null;
		}
	}

	/** Defaults from initGame, then what the stores "settings" and "autosave" hold; a first run has none. */
	public static void loadSettings() {
		GameBootstrap.initGame();
		PrefStore store = new PrefStore("settings", true);
		try {
			GameBootstrap.musicEnabled = (GameBootstrap.musicLevel = store.getByte("music")) > 0;
			GameBootstrap.effectsEnabled = (GameBootstrap.effectLevel = store.getByte("sound")) > 0;
			GameBootstrap.vibrationEnabled = store.getBoolean("vibration");
			GameBootstrap.tipsEnabled = store.getBoolean("tips");
			GameBootstrap.isSiemens = store.getBoolean("siemens");
			GameBootstrap.isEricsson = store.getBoolean("ericsson");
			GameBootstrap.friendlyFire = GameBootstrap.isLoading = store.getBoolean("ff");
			GameBootstrap.playerName = store.getString("name");
			fullVersion = store.getBoolean("paid");
			GameBootstrap.lowDetail = store.getBoolean("low detail");
			GameBootstrap.paused = store.getBoolean("pause");
			GameBootstrap.initialized = false;
		} catch (Exception e) {
		}
		loadProgress();
	}

	static void saveSettings() {
		PrefStore store = new PrefStore("settings", false);
		store.putByte("music", (byte) GameBootstrap.getMusicLevel());
		store.putByte("sound", (byte) GameBootstrap.getEffectLevel());
		store.putBoolean("vibration", GameBootstrap.vibrationEnabled);
		store.putBoolean("tips", GameBootstrap.tipsEnabled);
		store.putBoolean("siemens", GameBootstrap.isSiemens);
		store.putBoolean("ericsson", GameBootstrap.isEricsson);
		store.putBoolean("ff", GameBootstrap.friendlyFire);
		store.putString("name", GameBootstrap.playerName);
		store.putBoolean("paid", fullVersion);
		store.putBoolean("low detail", GameBootstrap.lowDetail);
		store.putBoolean("pause", GameBootstrap.paused);
		store.save();
	}

	/** The highest level that can be chosen: the one after the levels completed, while its map exists. */
	public static void findMaxLevel() {
		for (maxLevel = 0; maxLevel < GameBootstrap.levelsCompleted && GameBootstrap.mapExists(maxLevel + 1); maxLevel++) {
		}
	}

	/** The settings, the campaign and an open lobby's coins and loadout are kept, then the app ends. */
	public static void saveAndExit() {
		saveSettings();
		new SaveThread().run();
		if (multiplayer) {
			new AutoSaveThread().run();
		}
		midlet.instance.exit();
	}

	static boolean isQuickStart(GameView g) {
		return g.quickStart;
	}

	static Game getLevelData(GameView g) {
		return g.levelData;
	}

	static void setLevelData(GameView g, Game v) {
		g.levelData = v;
	}

	static boolean isSkipIntro(GameView g) {
		return g.skipIntro;
	}

	static boolean isAwaitingSkill(GameView g) {
		return g.awaitingSkill;
	}

	static boolean isAwaitingPick(GameView g) {
		return g.awaitingPick;
	}

	static void setBusy(GameView g, boolean v) {
		g.busy = v;
	}

	static void setRestarting(GameView g, boolean v) {
		g.restarting = v;
	}

	static void setPendingSave(GameView g, boolean v) {
		g.pendingSave = v;
	}

	/**
	 * Builds the item tree: 0 is the title, 1-20 the inventory slots (MenuItem reads slots by
	 * index), then the main row and the submenus. A level's phase is odd for a list (left and right
	 * change a value) and even for a row (up and down change it).
	 */
	public void init() {
		try {
			Class.forName("javax.bluetooth.LocalDevice");
		} catch (Throwable e) {
			noBluetooth = true;
		}
		VirtualKeyboard.init(this);
		profile = new Profile();
		profile.itemOwned = GameBootstrap.itemCounts;
		profile.spentPoints = GameBootstrap.skillLevels;
		profile.skillLevels = GameBootstrap.spellCounts;
		profile.selectedSlot = GameBootstrap.savedPrimaryItem;
		profile.activeSlot = GameBootstrap.savedSecondaryItem;
		menuItems = new MenuItem[128];
		add(61, -1, 0, null);
		for (int i = 1; i <= 20; i++) {
			add(34, 0, 0, null);
		}
		int campaign = add(1, 0, 0, null), skirmish = add(3, 0, 0, null), bluetooth = add(26, 0, 0, null),
				settings = add(9, 0, 0, null), help = add(25, 0, 0, null);
		addAll(0, 0, new int[] {56, 39, 14});
		addAll(campaign, 0, new int[] {17, 31});
		int inventory = add(35, campaign, 0, null), shop = add(40, campaign, 0, null), skills = add(41, campaign, 0, null);
		add(13, campaign, 0, null);
		for (int i = 1; i <= 20; i++) {
			menuItems[i].parentIndex = inventory;
		}
		weaponOffset = count;
		for (int i = 0; i < 20; i++) {
			add(42, shop, 1, null);
		}
		piOffset = count;
		for (int i = 0; i < 11; i++) {
			add(36, skills, 1, null);
		}
		resetMenuItems();
		addAll(skirmish, 1, new int[] {29, 28, 57, 27, 30, 59, 58, 2});
		add(4, bluetooth, 0, null);
		devices = add(23, add(5, bluetooth, 0, null), 1, null);
		for (int i = 0; i < 4; i++) {
			menuItems[add(21, devices, 1, "")].disabled = true;
		}
		add(32, bluetooth, 0, null);
		addAll(settings, 1, new int[] {10, 24, 11, 37, 18, 60, 43, 47, 33});
		add(62, help, 1, null);
		int[] topics = {49, 50, 52, 53, 55};
		for (int i = 0; i < 5; i++) {
			add(54, add(topics[i], help, 1, Text.textAt(20 + i)), 1, Text.textAt(25 + i));
		}
		addAll(help, 1, new int[] {51, 0});
		MenuItem[] items = new MenuItem[count];
		System.arraycopy(menuItems, 0, items, 0, count);
		menuItems = items;
		refresh();
		selectItem(campaign);
	}

	/**
	 * The entries that show the campaign progress read it again: the level, the inventory slots,
	 * and the shop and skill rows, whose values at this moment are also their lowest.
	 */
	private void refresh() {
		for (int i = 0; i < menuItems.length; i++) {
			MenuItem item = menuItems[i];
			if (item.type == 17) {
				item.value = GameBootstrap.currentLevel;
			} else if (item.type == 34) {
				item.value = i > 14 ? profile.spentPoints[i - 15] : profile.itemOwned[i - 1];
			} else if (item.type == 42) {
				int row = i - weaponOffset;
				int[] counts = row < 14 ? multiplayer ? savedWeaponCounts : profile.itemOwned : multiplayer ? savedPiCounts : profile.spentPoints;
				item.limit = item.value = counts[row < 14 ? row : row - 14];
			} else if (item.type == 36) {
				item.limit = item.value = (multiplayer ? savedSkills : profile.skillLevels)[i - piOffset];
			} else if (item.type == 21 && !multiplayer) {
				// The phones a search found go with its session; Search, which searches anew, is shown.
				item.disabled = true;
				if (i == selectedItem) {
					selectItem(item.parentIndex);
				}
			}
		}
	}

	private int add(int type, int parent, int phase, String text) {
		MenuItem item = text == null ? new MenuItem(count, this, type, parent) : new MenuItem(count, this, type, 0, text);
		item.parentIndex = parent;
		item.phase = phase;
		menuItems[count] = item;
		return count++;
	}

	private void addAll(int parent, int phase, int[] types) {
		for (int i = 0; i < types.length; i++) {
			add(types[i], parent, phase, null);
		}
	}

	public void startThread(boolean flag) {
		if (loop == null) {
			(loop = new Thread(this)).start();
		}
		playMenuMusic();
	}

	/** Animates and repaints the menus every 50 ms while they are shown, until the app ends. */
	public void run() {
		while (midlet.started) {
			if (GameBootstrap.activeScreen == 1) {
				MenuItem[] items = menuItems;
				for (int i = 0; i < items.length; i++) {
					items[i].animate();
				}
				if (screenState == 33) {
					VirtualKeyboard.animate();
				}
				TextPanel panel = popup;
				if (panel != null) {
					panel.scroll();
				}
				if (multiplayer) {
					Game.session.pump();
				}
				GameBootstrap.currentScreen.repaint();
			}
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The level shown, then the parent as a title on top (the shop's and skills' with the coins)
	 * and the selected item's label below.
	 */
	public void paint(Graphics g) {
		TextPanel panel = popup;
		if (panel != null) {
			panel.paint(g);
			return;
		}
		int width = GameBootstrap.screenWidth, height = GameBootstrap.screenHeight, line = GameBootstrap.fontRenderer.getLineHeight();
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		if (selectedItem < 0) {
			return;
		}
		MenuItem[] items = menuItems;
		MenuItem title = items[items[selectedItem].parentIndex];
		for (int i = 0; i < items.length; i++) {
			if (items[i] != title && items[i].isReachable()) {
				items[i].draw(g, 0, 0);
			}
		}
		g.setColor(0);
		g.fillRect(0, 0, width, menuHeight + 4);
		g.fillRect(0, height - line - 6, width, line + 6);
		title.draw(g, 0, 0);
		if (screenState == 40 || screenState == 41) {
			GameBootstrap.fontRenderer.drawText(g, "" + getCoins(), width - 4, 4, -1, 1);
		}
		GameBootstrap.fontRenderer.drawText(g, items[selectedItem].getLabel(), width / 2, height - line - 3, -1, 2);
		Notifier notice = Notifier.instance;
		if (notice.ticks > 0) {
			notice.ticks--;
			GameBootstrap.fontRenderer.drawText(g, notice.text, width / 2, menuHeight + 8, -1, 2);
		}
		if (screenState == 33) {
			VirtualKeyboard.paint(g);
		}
	}

	/** Moves go along the level, changes across it; 5 or the left soft key chooses. */
	public void onKeyPressed(int keyCode) {
		TextPanel panel = popup;
		if (panel != null) {
			panel.keyPressed(keyCode);
			return;
		}
		if (screenState == 33) {
			VirtualKeyboard.handleKey(keyCode);
			return;
		}
		if (selectedItem < 0) {
			return;
		}
		MenuItem item = menuItems[selectedItem];
		int action = GameCanvas.instance.getGameAction(keyCode), step = 0, change = 0;
		if (keyCode == GameBootstrap.keyNum4 || action == Canvas.LEFT) {
			step = -1;
		} else if (keyCode == GameBootstrap.keyNum6 || action == Canvas.RIGHT) {
			step = 1;
		} else if (keyCode == GameBootstrap.keyNum2 || action == Canvas.UP) {
			change = 1;
		} else if (keyCode == GameBootstrap.keyNum8 || action == Canvas.DOWN) {
			change = -1;
		} else if (keyCode == GameBootstrap.keyNum5 || action == Canvas.FIRE || keyCode == GameBootstrap.softLeftKey) {
			choose(item);
		} else if (keyCode == GameBootstrap.softRightKey || keyCode == GameBootstrap.softRightKeyAlt) {
			back();
		}
		if (item.phase % 2 == 1) {
			int swap = step;
			step = -change;
			change = swap;
		}
		if (change != 0 && item.isAdjustable()) {
			item.changeValue(change, false);
		}
		if (step != 0 && (step = next(selectedItem, step, item.parentIndex)) >= 0) {
			selectItem(step);
		}
	}

	/** Opens the first child, or steps a value, or runs the entry's command. */
	private void choose(MenuItem item) {
		int type = item.type, child;
		if (!item.isAvailable()) {
			return;
		}
		if ((type == 5 || type == 23) && !multiplayer) {
			// A new search lists the phones it finds from the first entry on (refresh empties the list).
			refresh();
			pendingItem = -1;
			discovery = (BluetoothDiscovery) DebugLog.join(this).finder;
			loadLobby();
		}
		if ((child = next(-1, 1, selectedItem)) >= 0) {
			refresh();
			selectItem(child);
		} else if (item.isAdjustable()) {
			item.changeValue(1, true);
		} else if (type == 33) {
			screenState = 33;
			menuLimit = -1;
			VirtualKeyboard.show(item, false);
			layout();
		} else if (type == 4) {
			host();
		} else if (type == 23 && Game.session.finder == discovery) {
			// Nothing found: the join searches again.
			discovery.restartInquiry();
		} else if (type == 21) {
			pendingItem = item.index;
			discovery.connectToDevice(item.index - devices - 1);
		} else if (type == 0 || type == 32) {
			if (type == 32 && multiplayer) {
				Game.session.close();
				multiplayer = lobby = false;
				new AutoSaveThread().start();
			}
			back();
		} else if (type == 2 || type == 31) {
			stage = type == 2 ? 1 : 0;
			mapIndex = stage == 1 ? mapIds[GameBootstrap.targetX] : GameBootstrap.currentLevel;
			startPlayback(false);
		} else if (type == 13) {
			if (loadProgress()) {
				refresh();
				stage = 0;
				mapIndex = GameBootstrap.currentLevel;
				startPlayback(false);
			} else {
				showText(Text.textAt(33), 3);
			}
		} else if (type == 34 && item.index <= 14) {
			if (profile.selectedSlot != item.index - 1) {
				profile.activeSlot = profile.selectedSlot;
				profile.selectedSlot = item.index - 1;
				GameBootstrap.savedSecondaryItem = (byte) profile.activeSlot;
				GameBootstrap.savedPrimaryItem = (byte) profile.selectedSlot;
			}
		} else if (type == 14) {
			new GameLoopThread().start();
		} else if (type == 56) {
			showText(Text.textAt(19) + " " + GameBootstrap.appVersion, 3);
		} else if (type == 39) {
			if (SmsBilling.pay(getPrice())) {
				fullVersion = true;
				saveSettings();
			}
			showText(Text.textAt(fullVersion ? 17 : 16), 3);
		}
	}

	/** The next reachable sibling with this parent from index on, or -1. */
	private int next(int index, int step, int parent) {
		for (index += step; index >= 0 && index < menuItems.length; index += step) {
			MenuItem item = menuItems[index];
			if (item.parentIndex == parent && item.isReachable() && !item.isWide()) {
				return index;
			}
		}
		return -1;
	}

	public void onKeyReleased(int keyCode) {
		TextPanel panel = popup;
		if (panel != null) {
			panel.keyReleased(keyCode);
		}
	}

	/** The screen is the type of the selected item's parent, so an entry of type T opens screen T. */
	public void selectItem(int index) {
		selectedItem = index;
		menuItems[index].resetState();
		screenState = menuItems[menuItems[index].parentIndex].type;
		menuLimit = menuItems.length - 1;
		layout();
	}

	/**
	 * The selected item's level is centred (a row, or a list for an odd phase), its parent goes to
	 * the top, higher levels above the screen and everything else below it.
	 */
	private void layout() {
		MenuItem[] items = menuItems;
		MenuItem selected = items[selectedItem];
		int parent = selected.parentIndex, x = GameBootstrap.screenWidth / 2, rank = rank(selectedItem);
		for (int i = 0; i < items.length; i++) {
			MenuItem item = items[i];
			int dx = 0, y = GameBootstrap.screenHeight + menuHeight;
			if (i == parent) {
				y = menuHeight / 2 + 2;
			} else if (item.parentIndex == parent) {
				y = GameBootstrap.screenHeight / 2 - moveStep;
				if (selected.phase % 2 == 1) {
					y += (rank(i) - rank) * (menuHeight + 4);
				} else {
					dx = (rank(i) - rank) * (menuWidth + 8);
				}
			} else if (item.isReachable() && item.parentIndex != selectedItem) {
				y = -menuHeight;
			}
			item.targetX = x + dx;
			item.targetY = y;
			if (!item.isReachable() || item.parentIndex == selectedItem) {
				item.setX(x + dx);
				item.setY(y);
			}
		}
	}

	private int rank(int index) {
		int rank = 0;
		for (int i = 0; i < index; i++) {
			if (menuItems[i].parentIndex == menuItems[index].parentIndex) {
				rank++;
			}
		}
		return rank;
	}

	public void back() {
		if (popup != null) {
			onPopupClosed(false);
			return;
		}
		int parent = menuItems[selectedItem].parentIndex;
		if (menuItems[parent].parentIndex >= 0) {
			selectItem(parent);
		}
	}

	/** Closes the popup or the keyboard; an accepted name becomes the player's name. */
	public void onPopupClosed(boolean accepted) {
		if (screenState == 33) {
			MenuItem item = VirtualKeyboard.activeItem;
			if (accepted) {
				GameBootstrap.playerName = item.text;
			} else {
				item.text = GameBootstrap.playerName;
			}
			moveStep = 0;
		}
		popup = null;
		selectItem(selectedItem);
	}

	private void showText(String text, int selected) {
		TextPanel panel = new TextPanel();
		panel.addText(text);
		panel.selected = selected;
		panel.layout();
		popup = panel;
	}

	/**
	 * The battle maps the game mode can use: capture the flag only has the map with bases. The Map
	 * entry shows the chosen one, GameBootstrap.targetX.
	 */
	public void resetMenuItems() {
		mapIds = GameBootstrap.gameState == 2 ? new int[] {2} : new int[] {0, 1, 2};
		mapList = new String[mapIds.length];
		for (int i = 0; i < mapIds.length; i++) {
			mapList[i] = Text.textAt(30 + mapIds[i]);
		}
		for (int i = 0; i < count; i++) {
			if (menuItems[i].type == 28) {
				menuItems[i].value = GameBootstrap.targetX;
			}
		}
	}

	public void playMenuMusic() {
		GameBootstrap.soundPlayer.playMusic("/midi/music_menu.mid", 1);
	}

	/** The campaign's coins, or in a Bluetooth lobby the lobby's. */
	public int getCoins() {
		return multiplayer ? GameBootstrap.lobbyCoins : GameBootstrap.campaignCoins;
	}

	public void addCoins(int delta) {
		if (multiplayer) {
			GameBootstrap.lobbyCoins += delta;
		} else {
			GameBootstrap.campaignCoins += delta;
		}
	}

	public String getPrice() {
		return Text.textAt(15);
	}

	/** A peer reported an error (9 and 10: another version of the game); the link ends after it. */
	public void handleError(byte code) {
		message = 43;
	}

	/** The level's question with two soft keys, which answer Game.dialog through TextPanel. */
	public void showDialog(Game dialog, boolean a, boolean b, boolean c, int d) {
		showText(Text.textAt(18), 0);
	}

	/** After a level: what came of it. */
	public void showTitleDialog() {
		skipIntro = false;
		showText(Text.textAt(message), 3);
		message = 0;
	}

	/**
	 * The level ended (won above 0): a won campaign level raises the progress, pays its coins and
	 * saves; then the menus come back while ResetThread tears the level down.
	 */
	public void levelEnded(int result) {
		if (result > 0 && stage == 0) {
			if (GameBootstrap.levelsCompleted <= mapIndex) {
				GameBootstrap.levelsCompleted = (byte) (mapIndex + 1);
			}
			findMaxLevel();
			GameBootstrap.currentLevel = (byte) Math.min(mapIndex + 1, maxLevel);
			addCoins(100);
		}
		if (stage == 0) {
			new SaveThread().start();
		}
		if (mpActive) {
			mpActive = false;
			if (result > 0) {
				GameBootstrap.lobbyCoins += 50;
			}
			new AutoSaveThread().start();
			// Back in the lobby, where the host's next battle starts even on the same map; a
			// phone that left the game is out of it.
			Game.session.battle = -1;
			multiplayer = lobby = Game.isOnline;
		}
		if (message == 0) {
			message = result > 0 ? 34 : 35;
		}
		skipIntro = true;
		refresh();
		GameBootstrap.activeScreen = 1;
		GameBootstrap.soundPlayer.stopMusic();
		playMenuMusic();
		new ResetThread(this).start();
	}

	/** The campaign progress that SaveThread wrote; false when there is none. */
	private static boolean loadProgress() {
		PrefStore store = new PrefStore("autosave", true);
		try {
			GameBootstrap.levelsCompleted = store.getByte("levels completed");
			GameBootstrap.currentLevel = store.getByte("cur level");
			GameBootstrap.heroState = store.getInt("xpn");
			GameBootstrap.campaignCoins = store.getInt("coins");
			for (int i = 0; i < store.getByte("wtypes"); i++) {
				GameBootstrap.itemCounts[i] = store.getInt("wcount" + i);
				GameBootstrap.itemUnlocked[i] = store.getBoolean("wknown" + i);
			}
			for (int i = 0; i < store.getByte("sks"); i++) {
				GameBootstrap.spellCounts[i] = store.getInt("sk" + i);
			}
			for (int i = 0; i < store.getByte("pitypes"); i++) {
				GameBootstrap.skillLevels[i] = store.getInt("picount" + i);
				GameBootstrap.skillUnlocked[i] = store.getBoolean("piknown" + i);
			}
			GameBootstrap.savedPrimaryItem = store.getByte("primr");
			GameBootstrap.savedSecondaryItem = store.getByte("secnd");
			GameBootstrap.heroTimer = store.getLong("lc");
			findMaxLevel();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void setBottomBar(int mode) {
	}

	/** Shows the loading screen and starts the chosen level; the menus stay when it cannot load. */
	public void startPlayback(boolean restart) {
		mpActive = multiplayer;
		profile.selectedSlot = GameBootstrap.savedPrimaryItem;
		profile.activeSlot = GameBootstrap.savedSecondaryItem;
		Game.stage = stage;
		GameBootstrap.mapIndex = mapIndex;
		GameBootstrap.soundPlayer.stopMusic();
		GameBootstrap.selectedIndex = 1;
		GameBootstrap.activeScreen = 3;
		GameBootstrap.currentScreen.repaint();
		new Thread() {
			public void run() {
				String path = stage == 0 ? "/maps/" + GameBootstrap.getMapPath(mapIndex) : "/maps/battle/map" + mapIndex + ".map";
				boolean started = Game.start(path);
				GameBootstrap.selectedIndex = 0;
				if (started) {
					levelData = GameBootstrap.gameLogic;
					GameBootstrap.soundPlayer.restartMusic();
				} else {
					GameBootstrap.activeScreen = 1;
					playMenuMusic();
				}
			}
		}.start();
	}

	/** The phone found takes the next free entry of the device list. */
	public void onDeviceFound(String name) {
		for (int i = devices + 1; i <= devices + 4; i++) {
			if (menuItems[i].disabled) {
				menuItems[i].text = name;
				menuItems[i].disabled = false;
				return;
			}
		}
	}

	public void onDiscoveryFinished() {
	}

	/**
	 * A Bluetooth error: the session ends, and a battle running ends with the message. After "no
	 * game on that phone" (1) the search is idle again and another phone can be chosen.
	 */
	public void onError(int code) {
		if (message == 0) {
			message = 36 + code;
		}
		pendingItem = -1;
		Game game = GameBootstrap.gameLogic;
		if (code != 1) {
			Game.session.close();
			multiplayer = lobby = false;
			if (game != null && game.result == 0) {
				game.end(-1);
				return;
			}
			refresh();
		}
		showText(Text.textAt(message), 3);
		message = 0;
	}

	/** The host or join side moved on: waiting (2), in the lobby (1), or a battle on DebugLog.battle (3). */
	public void onStatus(int code, boolean done) {
		DebugLog session = Game.session;
		lobby = code == 1;
		if (code == 3) {
			popup = null;
			stage = 1;
			mapIndex = session.battle;
			startPlayback(false);
		} else {
			showText(Text.textAt(code == 1 ? 41 : session.host ? 40 : 42) + " " + session.players, 3);
		}
	}

	/**
	 * Host: the first choice hosts (unless there is no Bluetooth, which onError shows), the next
	 * lets in the phones that joined once no join request is being read, and in the lobby it
	 * starts the battle on the map the skirmish settings chose, on every phone.
	 */
	private void host() {
		DebugLog session = Game.session;
		if (!multiplayer) {
			if (DebugLog.host(this) == Game.session) {
				loadLobby();
				onStatus(2, false);
			}
		} else if (!lobby && session.players > 1 && session.finder.state == 2) {
			session.openLobby();
		} else if (lobby && session.host) {
			stage = 1;
			mapIndex = mapIds[GameBootstrap.targetX];
			session.startBattle(mapIndex);
			startPlayback(false);
		}
	}

	/** The lobby's coins and loadout that AutoSaveThread kept; the shop writes these while in a lobby. */
	private void loadLobby() {
		multiplayer = true;
		PrefStore store = new PrefStore("btautosave", true);
		try {
			GameBootstrap.lobbyCoins = savedBtCoins = store.getInt("btcoins");
			for (int i = 0; i < store.getByte("wtypes"); i++) {
				savedWeaponCounts[i] = store.getInt("wcount" + i);
			}
			for (int i = 0; i < store.getByte("sks"); i++) {
				savedSkills[i] = store.getInt("sk" + i);
			}
			for (int i = 0; i < store.getByte("pitypes"); i++) {
				savedPiCounts[i] = store.getInt("picount" + i);
			}
			GameBootstrap.currentHealth = store.getInt("bm");
		} catch (Exception e) {
		}
		GameBootstrap.lobbyWeaponCounts = savedWeaponCounts;
		GameBootstrap.lobbySkills = savedSkills;
		GameBootstrap.lobbyPiCounts = savedPiCounts;
		refresh();
	}
}
