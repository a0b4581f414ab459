import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menus: the item tree, its screens and dialogs, the settings and the level start.
 */
public final class GameView implements GameListener {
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
	public String[] mapList = new String[0];
	public TextPanel popup;
	public TextPanel pendingDialog;
	public Profile profile;
	public BluetoothDiscovery mapPanel;
	private Game levelData;
	private boolean quickStart, skipIntro, awaitingSkill, awaitingPick, busy, restarting, pendingSave;

	public static void loadSettings() {
	}

	public static void findMaxLevel() {
	}

	public static void saveAndExit() {
	}

	static boolean isQuickStart(GameView g) {
		return g.quickStart;
	}

	static Game getScene(GameView g) {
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

	public void init() {
	}

	public void startThread(boolean flag) {
	}

	public void paint(Graphics g) {
	}

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public void selectItem(int index) {
	}

	public void back() {
	}

	public void onPopupClosed(boolean accepted) {
	}

	public void resetMenuItems() {
	}

	public void playMenuMusic() {
	}

	public int getCoins() {
		return 0;
	}

	public void addCoins(int delta) {
	}

	public String getPrice() {
		return "";
	}

	public void handleError(byte code) {
	}

	public void showDialog(Game dialog, boolean a, boolean b, boolean c, int d) {
	}

	public void showTitleDialog() {
	}

	public void setBottomBar(int mode) {
	}

	public void startPlayback(boolean restart) {
	}

	public void onDeviceFound(String name) {
	}

	public void onDiscoveryFinished() {
	}

	public void onError(int code) {
	}

	public void onStatus(int code, boolean done) {
	}
}
