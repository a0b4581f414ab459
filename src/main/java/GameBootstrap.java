/*
 * Holds the game's global state in static fields and the startup steps that fill it in. The static
 * block sets first defaults when the class loads, then initGame sets key codes, options, a serial
 * string and the player name, and calls initSaveData and initPlayerArrays in that order. Other
 * code reads and writes these fields directly. Helpers here pack ints into big-endian bytes, load
 * sprite sheets, sounds and music, shorten text to a pixel width and adjust currentHealth during
 * battle.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameBootstrap {
	public static boolean debugEnabled;
	public static boolean musicMuted;
	public static boolean firstRun;
	public static boolean initialized;
	public static String appVersion = "";
	public static boolean ready;
	public static String lastError;
	public static String platformName;
	public static String languageCode;
	public static long startTime;
	public static int activeScreen;
	public static byte gameState;
	public static boolean isLoading;
	public static boolean isVisible;
	public static boolean isDirty;
	public static int selectedIndex;
	/**
	 * Key codes that pauseKeys lists together; no code here reads the array.
	 */
	public static final int[] pauseKeys = {91, 109};
	public static byte difficulty;
	public static int lastKey;
	public static int lastTouch;
	public static boolean isTransition;
	public static boolean isWaiting;
	public static int scrollX;
	public static int scrollY;
	public static GameCanvas currentScreen;
	public static Game gameLogic;
	public static GameView playerData;
	public static BitmapFont fontRenderer;
	public static int screenWidth;
	public static int screenHeight;
	public static Font uiFont;
	public static SoundPlayer soundPlayer;
	public static int sfxMove;
	public static int sfxOpen;
	public static int sfxPain1;
	public static int sfxPain2;
	public static int sfxDeath1;
	public static int sfxDeath2;
	public static int sfxJump;
	public static int sfxBuy;
	public static int sfxBoink;
	public static int sfxEgg;
	public static int sfxExplosion;
	public static int sfxGet;
	public static int sfxHeal;
	public static int sfxInfect;
	public static int sfxPut;
	public static int sfxRake;
	public static int sfxStep;
	public static int sfxThrow;
	public static int sfxDenied;
	public static int sfxThunder;
	/**
	 * Memory figures in units of 1000 bytes, filled by updateMemoryStats; memoryPeak only ever
	 * grows.
	 */
	public static int memoryTotal;
	public static int memoryFree;
	public static int memoryPeak;
	/**
	 * Cached display capabilities; zero means not read yet, so updateMemoryStats queries the
	 * display only until a non-zero value is stored.
	 */
	private static int colorCount;
	private static int alphaLevels;
	/**
	 * dirX and dirY are read at the same index to get a unit step: 0 gives (0,1), 1 gives (-1,0),
	 * 2 gives (0,-1) and 3 gives (1,0), so adding one to the index turns the step a quarter turn.
	 */
	public static final byte[] dirX = {0, -1, 0, 1};
	public static final byte[] dirY = {1, 0, -1, 0};
	public static int keyNum1;

	public static int softLeftKey;

	public static int softRightKey;
	public static int softLeftKeyAlt;
	public static int softRightKeyAlt;

	public static int keyNum8;

	public static int keyNum4;

	public static int keyNum2;

	public static int keyNum6;

	public static int keyNum5;
	public static int keyStar;

	public static int keyStarAlt;
	public static int keyZero;

	public static int keyZeroAlt;
	public static int lastSoundId;
	public static int lastMusicId;
	public static boolean soundPending;
	public static long lastTickTime;
	public static String versionText;
	public static String serialText;
	public static boolean isEricsson;
	public static boolean tipsEnabled;
	public static int musicLevel;
	public static int effectLevel;
	public static boolean musicEnabled;
	public static boolean effectsEnabled;
	public static boolean vibrationEnabled;
	public static boolean lowDetail;

	public static String playerName;
	public static int scoreLimit;

	public static int targetX;

	public static int cursorX;
	public static byte savedPrimaryItem;
	public static byte savedSecondaryItem;
	public static int heroState;
	public static int lobbyCoins;
	public static long heroTimer;

	public static byte levelsCompleted;
	public static byte currentLevel;
	/**
	 * Sized and filled by initSaveData; they stay null until it runs.
	 */
	public static int[] itemCounts;
	public static int[] spellCounts;
	public static int[] skillLevels;
	public static boolean[] itemUnlocked;

	public static boolean[] skillUnlocked;
	public static int mapIndex;

	public static boolean paused;
	public static byte mode;
	public static byte level;
	public static byte theme;

	public static boolean friendlyFire;
	public static boolean isSiemens;
	public static int campaignCoins;

	/**
	 * Working copies for the lobby, built by initPlayerArrays as separate arrays from the GameView
	 * saved ones, so a change to one set leaves the other alone.
	 */
	public static int[] lobbyWeaponCounts;
	public static int[] lobbySkills;
	public static int[] lobbyPiCounts;
	public static int currentHealth;

	public static boolean debugDraw;
	public static Random random;

	public static int animationTick;

	public static int damageTaken;

	public static int spawnCount;
	public static int killCount;
	public static byte dialogState;
	public static byte menuState;
	public static byte screenState;

	private static String logBuffer;

	public static boolean exceptionGuard;

	/**
	 * Builds the shared bitmap font, then loads the 14 by 17 frame number sprite; loadImage
	 * returns null on failure, so symbolSprite may be null when loadIcons runs.
	 */
	public static void loadFont() {
		GameBootstrap.fontRenderer = new BitmapFont("/font/font.png", "/font/font.txt", "/font/font.cfg", null);
		GameBootstrap.fontRenderer.disabledCode = "`1~";
		GameBootstrap.fontRenderer.selectedCode = "`0~";
		BitmapFont.symbolSprite = GameBootstrap.loadImage("font/numbers_big.png", 14, 17);
		BitmapFont.loadIcons();
	}

	public static void updateMemoryStats() {
		// The cast binds before the division, so the long is cut to int first and then divided by
		// 1000.
		GameBootstrap.memoryTotal = (int) Runtime.getRuntime().totalMemory() / 1000;
		GameBootstrap.memoryFree = (int) Runtime.getRuntime().freeMemory() / 1000;
		// Used memory is total minus free; the peak keeps the largest value seen over all calls.
		if (GameBootstrap.memoryTotal - GameBootstrap.memoryFree > GameBootstrap.memoryPeak) {
			GameBootstrap.memoryPeak = GameBootstrap.memoryTotal - GameBootstrap.memoryFree;
		}
		if (colorCount == 0) {
			colorCount = Display.getDisplay(midlet.instance).numColors();
		}
		if (alphaLevels == 0) {
			alphaLevels = Display.getDisplay(midlet.instance).numAlphaLevels();
		}
	}

	/**
	 * Runs after the static block and overrides some of its defaults, for example mode goes from 0
	 * to 1.
	 */
	public static void initGame() {
		GameBootstrap.ready = true;
		initialized = true;
		// MIDP key codes: negative values for the soft keys and character codes for the number
		// keys, such as 56 for the 8 key.
		GameBootstrap.softLeftKey = -6;
		GameBootstrap.softRightKey = -7;

		GameBootstrap.softLeftKeyAlt = -21;
		GameBootstrap.softRightKeyAlt = -22;

		GameBootstrap.keyNum8 = 56;
		GameBootstrap.keyNum4 = 52;
		GameBootstrap.keyNum2 = 50;
		GameBootstrap.keyNum6 = 54;
		GameBootstrap.keyNum5 = 53;
		GameBootstrap.keyZero = 48;
		GameBootstrap.keyZeroAlt = 48;
		keyStar = 42;
		keyStarAlt = 42;
		GameBootstrap.keyNum1 = 49;
		GameBootstrap.vibrationEnabled = true;
		GameBootstrap.cursorX = 0;
		GameBootstrap.gameState = 0;
		GameBootstrap.isLoading = false;
		GameBootstrap.scoreLimit = 0;
		GameBootstrap.targetX = 0;
		GameBootstrap.tipsEnabled = true;
		GameBootstrap.level = 0;
		GameBootstrap.mode = 1;
		GameBootstrap.friendlyFire = false;
		GameBootstrap.theme = 0;
		GameBootstrap.musicLevel = 40;
		GameBootstrap.effectLevel = 40;
		GameBootstrap.musicEnabled = true;
		GameBootstrap.effectsEnabled = true;
		GameBootstrap.paused = false;
		lastSoundId = -1;
		lastMusicId = -1;
		soundPending = false;
		lastTickTime = 0L;
		versionText = "";
		// Builds serialText: the string is cut to its last 14 characters or left-padded with zeros
		// to 14, then reversed. For "123" the padded form is "00000000000123" and the result is
		// "32100000000000".
		String str = "11111111111111";
		if (str.equals("")) {
			str = "" + System.currentTimeMillis();
		}
		if (str.length() > 14) {
			str = str.substring(str.length() - 14, str.length());
		}
		// pad to 14 digits, then store the digits reversed
		while (str.length() < 14) {
			str = "0" + str;
		}
		String reversed = "";
		for (int i = str.length() - 1; i >= 0; i--) {
			reversed = reversed + str.charAt(i);
		}
		serialText = reversed;
		lowDetail = false;
		try {
			GameBootstrap.isSiemens = System.getProperty("microedition.platform").toLowerCase()
					.indexOf("ericsson") != -1;
			isEricsson = GameBootstrap.isSiemens;
			if (GameBootstrap.isSiemens) {
				isEricsson = true;
			}
		} catch (Exception exception) {
			GameBootstrap.isSiemens = false;
			isEricsson = false;
		}
		lowDetail = true;
		GameBootstrap.isSiemens = false;
		isEricsson = false;
		// The device name is transliterated, replaced by "Player" when empty, then set to a
		// capital first letter and lowercase rest, so "iVAN" becomes "Ivan".
		GameBootstrap.playerName = PrefStore.getBluetoothName();
		GameBootstrap.playerName = transliterateCyrillic(GameBootstrap.playerName);
		if (GameBootstrap.playerName.equals("")) {
			GameBootstrap.playerName = "Player";
		}
		GameBootstrap.playerName = GameBootstrap.playerName.substring(0, 1).toUpperCase() +
				GameBootstrap.playerName.substring(1, GameBootstrap.playerName.length()).toLowerCase();
		// Save data comes first, then the lobby arrays built from Actor tables.
		initSaveData();
		initPlayerArrays();
	}

	/**
	 * Resets campaign progress. Item 0 starts unlocked with 50, skill 5 starts unlocked at level 3
	 * and coins start at 200. GameView.findMaxLevel is called only after the arrays exist.
	 */
	public static void initSaveData() {
		levelsCompleted = 0;
		currentLevel = 0;
		heroTimer = 0L;
		itemCounts = new int[14];
		itemUnlocked = new boolean[14];
		for (int i = 0; i < 14; i++) {
			itemCounts[i] = 0;
			itemUnlocked[i] = false;
		}
		itemCounts[0] = 50;
		itemUnlocked[0] = true;
		campaignCoins = 200;
		heroState = 0;
		spellCounts = new int[11];
		for (int j = 0; j < 11; j++) {
			spellCounts[j] = 0;
		}
		skillLevels = new int[6];
		skillUnlocked = new boolean[6];
		for (int k = 0; k < 6; k++) {
			skillLevels[k] = 0;
			skillUnlocked[k] = false;
		}
		skillLevels[5] = 3;
		skillUnlocked[5] = true;
		savedPrimaryItem = 0;
		// -1 marks no secondary item yet.
		savedSecondaryItem = -1;
		GameView.findMaxLevel();
	}

	/**
	 * Fills the saved and lobby weapon counts from Actor.values and the saved and lobby counts in
	 * the six-slot arrays from Actor.bonuses, so both sets start equal; all eleven skill slots
	 * start at zero.
	 */
	public static void initPlayerArrays() {
		GameView.savedWeaponCounts = new int[14];
		GameView.savedPiCounts = new int[6];
		GameView.savedSkills = new int[11];
		lobbyCoins = 0;
		GameView.savedBtCoins = 0;
		lobbyWeaponCounts = new int[14];
		for (int i = 0; i < 14; i++) {
			GameView.savedWeaponCounts[i] = Actor.values[i];
			lobbyWeaponCounts[i] = Actor.values[i];
		}
		currentHealth = 0;
		lobbySkills = new int[11];
		for (int j = 0; j < 11; j++) {
			lobbySkills[j] = 0;
			GameView.savedSkills[j] = 0;
		}
		lobbyPiCounts = new int[6];
		for (int k = 0; k < 6; k++) {
			GameView.savedPiCounts[k] = Actor.bonuses[k];
			lobbyPiCounts[k] = Actor.bonuses[k];
		}
	}

	/**
	 * True when Game.stage is 0 or gameState is 1 or 2; any other state with a non-zero stage
	 * gives false.
	 */
	public static boolean canContinue() {
		if (Game.stage == 0) {
			return true;
		}
		if (gameState == 1) {
			return true;
		}
		return gameState == 2;
	}

	/**
	 * Big-endian: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}. bytesToInt and packBytes do the
	 * reverse.
	 */
	public static byte[] intToBytes(int i) {
		byte[] bytes = new byte[4];
		bytes[3] = (byte) i;
		bytes[2] = (byte) ((i >> 8) & 0xff);
		bytes[1] = (byte) ((i >> 16) & 0xff);
		bytes[0] = (byte) (i >> 24);
		return bytes;
	}

	public static int bytesToInt(byte[] bytes) {
		return packBytes(bytes[0], bytes[1], bytes[2], bytes[3]);
	}

	/**
	 * Each byte is masked with 0xff before shifting, so a byte of -1 adds 255 in its place instead
	 * of setting all higher bits through sign extension.
	 */
	public static int packBytes(byte b0, byte b1, byte b2, byte b3) {
		int[] parts = new int[4];
		parts[0] = b0 & 0xff;
		parts[1] = b1 & 0xff;
		parts[2] = b2 & 0xff;
		parts[3] = b3 & 0xff;
		return (parts[0] << 24) + (parts[1] << 16) + (parts[2] << 8) + parts[3];
	}

	/**
	 * Each int takes four bytes in order, so three ints give a twelve-byte array.
	 */
	public static byte[] intsToBytes(int[] values) {
		byte[] bytes = new byte[values.length << 2];
		int i = 0;
		for (int j = 0; j < values.length; j++) {
			byte[] chunk = intToBytes(values[j]);
			for (int k = 0; k < 4; k++) {
				bytes[i++] = chunk[k];
			}
		}

		return bytes;
	}

	/**
	 * The length is divided down, so any bytes past the last full group of four are ignored: ten
	 * bytes give two ints.
	 */
	public static int[] bytesToInts(byte[] bytes) {
		int[] values = new int[bytes.length / 4];
		int i = 0;
		for (int j = 0; j < values.length; j++) {
			values[j] = packBytes(bytes[i], bytes[i + 1], bytes[i + 2], bytes[i + 3]);
			i += 4;
		}

		return values;
	}

	/**
	 * Edges are inclusive: a point exactly at width or height still counts as inside.
	 */
	public static boolean inBounds(int x, int y, int left, int top, int width, int height) {
		if (x >= 0 && y >= 0 && x <= 0 + width && y <= 0 + height) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The leading slash is added here, so callers pass paths without one. Both a failed image load
	 * and a failed sheet build give null instead of an exception.
	 */
	public static SpriteSheet loadImage(String path, int frameWidth, int frameHeight) {
		Image image = null;
		try {
			image = Image.createImage("/" + path);
		} catch (Exception exception) {
			return null;
		}
		try {
			return new SpriteSheet(image, frameWidth, frameHeight);
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * With no WAV support it returns at once and every sfx id keeps its earlier value. Otherwise
	 * each id is whatever addEffect returns for that file.
	 */
	public static void loadSounds() {
		if (!SoundPlayer.wavSupported) {
			return;
		}
		sfxExplosion = soundPlayer.addEffect("/explosion.wav", 1, 200);
		sfxJump = soundPlayer.addEffect("/jump.wav", 1, 190);
		sfxHeal = soundPlayer.addEffect("/heal.wav", 1, 180);
		sfxOpen = soundPlayer.addEffect("/open.wav", 1, 170);
		sfxDenied = soundPlayer.addEffect("/denied.wav", 1, 175);
		sfxEgg = soundPlayer.addEffect("/egg.wav", 0, 160);
		sfxThunder = soundPlayer.addEffect("/thunder.wav", 1, 155);
		sfxPut = soundPlayer.addEffect("/put.wav", 0, 150);
		sfxRake = soundPlayer.addEffect("/rake.wav", 1, 140);
		sfxInfect = soundPlayer.addEffect("/infect.wav", 1, 130);
		sfxBuy = soundPlayer.addEffect("/buy.wav", 0, 120);
		sfxGet = soundPlayer.addEffect("/get.wav", 0, 110);
		sfxBoink = soundPlayer.addEffect("/boink.wav", 0, 100);
		sfxDeath1 = soundPlayer.addEffect("/death1.wav", 0, 70);
		sfxDeath2 = soundPlayer.addEffect("/death2.wav", 0, 70);
		sfxPain1 = soundPlayer.addEffect("/pain1.wav", 0, 50);
		sfxPain2 = soundPlayer.addEffect("/pain2.wav", 0, 50);
		sfxThrow = soundPlayer.addEffect("/throw.wav", 0, 30);
		sfxMove = soundPlayer.addEffect("/move.wav", 0, 20);
		sfxStep = soundPlayer.addEffect("/step.wav", 0, 10);
	}

	/**
	 * A disabled channel reports 0 but keeps its stored level, so enabling it again restores the
	 * old volume.
	 */
	public static int getEffectLevel() {
		if (GameBootstrap.effectsEnabled) {
			return effectLevel;
		} else {
			return 0;
		}
	}

	public static int getMusicLevel() {
		if (GameBootstrap.musicEnabled) {
			return musicLevel;
		} else {
			return 0;
		}
	}

	/**
	 * Each entry is followed by a space; the buffer starts as an empty string from the static
	 * block.
	 */
	public static void appendLog(String s) {
		logBuffer += s + " ";
	}

	public static void startWorker() {
		// Set here as well, so the paints before the worker runs do not start a second one.
		isDirty = true;
		(new AppStartupThread()).start();
	}

	/**
	 * Text at or under maxWidth comes back unchanged. Otherwise the part from the first icon
	 * marker on is kept whole, and only the head is cut.
	 */
	public static String truncateText(String text, int maxWidth, BitmapFont font) {
		if (font.measureWidth(text) <= maxWidth) {
			return text;
		}

		String head = text;
		String tail = "";
		int iconStart = head.indexOf(BitmapFont.ICON_OPEN);
		if (iconStart < 0) {
			head = text;
		} else {
			head = text.substring(0, iconStart);
			tail = text.substring(iconStart, text.length());
		}
		// The budget for the head is reduced by the widths of the kept tail and of the ellipsis.
		maxWidth -= font.measureWidth(tail);
		maxWidth -= font.measureWidth("...");
		String result = "";
		// Characters are added one at a time; the first one that passes the budget is dropped and
		// "..." takes its place. If the whole head fits within the reduced budget, the loop ends
		// with no ellipsis and head plus tail is returned.
		for (int k = 0; k < head.length(); k++) {
			result = result + head.charAt(k);
			if (font.measureWidth(result) > maxWidth) {
				result = result.substring(0, result.length() - 1);
				result = result + "...";
				break;
			}
		}

		return result + tail;
	}

	public static void playMusicTrack(int track) {
		// Music is skipped when the music volume is zero.
		if (getMusicLevel() == 0) {
			return;
		}
		if (!SoundPlayer.midiSupported) {
			return;
		}
		// Track 1 plays music_game0 and track 2 plays music_game1; 0 or anything above 2 picks one
		// of those two at random.
		if (track == 0 || track > 2) {
			soundPlayer.playMusic(
					"/midi/music_game" + random.nextInt(2) + ".mid",
					0);
		} else {
			soundPlayer.playMusic(
					"/midi/music_game" + (track - 1) + ".mid", 0);
		}
	}

	/**
	 * Each branch matches a lowercase and an uppercase code point and gives the same lowercase
	 * Latin string, one to three letters long, or an empty string for one pair; any other
	 * character is copied as is.
	 */
	public static String transliterateCyrillic(String s) {
		String result = "";
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			String part;
			if (c == 1072 || c == 1040) {
				part = "a";
			} else if (c == 1073 || c == 1041) {
				part = "b";
			} else if (c == 1074 || c == 1042) {
				part = "v";
			} else if (c == 1075 || c == 1043) {
				part = "g";
			} else if (c == 1076 || c == 1044) {
				part = "d";
			} else if (c == 1077 || c == 1045) {
				part = "e";
			} else if (c == 1105 || c == 1025) {
				part = "e";
			} else if (c == 1078 || c == 1046) {
				part = "zh";
			} else if (c == 1079 || c == 1047) {
				part = "z";
			} else if (c == 1080 || c == 1048) {
				part = "i";
			} else if (c == 1081 || c == 1049) {
				part = "j";
			} else if (c == 1082 || c == 1050) {
				part = "k";
			} else if (c == 1083 || c == 1051) {
				part = "l";
			} else if (c == 1084 || c == 1052) {
				part = "m";
			} else if (c == 1085 || c == 1053) {
				part = "n";
			} else if (c == 1086 || c == 1054) {
				part = "o";
			} else if (c == 1087 || c == 1055) {
				part = "p";
			} else if (c == 1088 || c == 1056) {
				part = "r";
			} else if (c == 1089 || c == 1057) {
				part = "s";
			} else if (c == 1090 || c == 1058) {
				part = "t";
			} else if (c == 1091 || c == 1059) {
				part = "u";
			} else if (c == 1092 || c == 1060) {
				part = "f";
			} else if (c == 1093 || c == 1061) {
				part = "h";
			} else if (c == 1094 || c == 1062) {
				part = "ts";
			} else if (c == 1095 || c == 1063) {
				part = "ch";
			} else if (c == 1096 || c == 1064) {
				part = "sh";
			} else if (c == 1097 || c == 1065) {
				part = "sch";
			} else if (c == 1098 || c == 1066) {
				part = "";
			} else if (c == 1099 || c == 1067) {
				part = "y";
			} else if (c == 1100 || c == 1068) {
				part = "'";
			} else if (c == 1101 || c == 1069) {
				part = "e";
			} else if (c == 1102 || c == 1070) {
				part = "ju";
			} else if (c == 1103 || c == 1071) {
				part = "ja";
			} else {
				part = "" + c;
			}
			result = result + part;
		}

		return result;
	}

	public static String getMapPath(int i) {
		return "campaign/map" + i + ".map";
	}

	/**
	 * Looks for the file under "/maps/", so map 3 is "/maps/campaign/map3.map". A stream that
	 * reports zero bytes available also counts as missing.
	 */
	public static boolean mapExists(int i) {
		try {
			InputStream stream = midlet.instance.getClass().getResourceAsStream("/maps/" + getMapPath(
					i));
			// A missing resource gives a null stream, and the NullPointerException is caught as
			// false.
			boolean exists = stream.available() != 0;
			stream.close();
			return exists;
		} catch (Exception exception) {
			return false;
		}
	}

	/**
	 * Does nothing while the game is paused or no battle is running. Integer division drops the
	 * remainder: amount 2 with durations 5 and costs 4 takes 10*2*5/4 = 25 from currentHealth,
	 * which is then held at zero or above.
	 */
	public static void applyDecay(int type, int amount) {
		if (Game.isPaused() || !Game.battleRunning) {
			return;
		}
		currentHealth -= (10 * amount * Actor.durations[type]) / Actor.costs[type];
		if (currentHealth < 0) {
			currentHealth = 0;
		}
	}

	/**
	 * Same shape as applyDecay, using the weights and levels tables: amount 3 with weight 2 and
	 * level 4 takes 10*3*2/4 = 15.
	 */
	public static void applyDrain(int type, int amount) {
		if (Game.isPaused() || !Game.battleRunning) {
			return;
		}
		currentHealth -= (10 * amount * Actor.weights[type]) / Actor.levels[type];
		if (currentHealth < 0) {
			currentHealth = 0;
		}
	}

	/**
	 * Adds 500 per unit with no pause check; a negative argument subtracts, and the result is held
	 * at zero or above.
	 */
	public static void addScore(int i) {
		currentHealth += 500 * i;
		if (currentHealth < 0) {
			currentHealth = 0;
		}
	}

	static {
		debugEnabled = false;
		musicMuted = false;
		firstRun = true;
		initialized = false;
		gameState = 0;
		isLoading = false;
		isVisible = true;
		isDirty = false;
		selectedIndex = 0;
		difficulty = 1;
		lastKey = -1;
		lastTouch = -1;
		isTransition = false;
		isWaiting = false;
		scrollX = 0;
		scrollY = 0;
		uiFont = null;
		memoryTotal = 0;
		memoryFree = 0;
		memoryPeak = 0;
		colorCount = 0;
		alphaLevels = 0;
		paused = false;
		mode = 0;
		lobbyWeaponCounts = null;
		lobbySkills = null;
		lobbyPiCounts = null;
		debugDraw = false;
		animationTick = 0;
		damageTaken = 0;
		spawnCount = 0;
		killCount = 0;
		dialogState = 0;
		menuState = 2;
		screenState = 3;
		logBuffer = "";
	}
}
