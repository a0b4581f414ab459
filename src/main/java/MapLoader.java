/*
 * Reads a binary map resource into the shared Game state and spawns the actors it describes.
 * loadMap reads the whole resource into a byte array and hands it to parseMap. parseMap checks a
 * marker byte and a version, sets the map size and calls initGame, then reads a section block and
 * a property block. The section block holds tagged sections for floor, elevation, occupants,
 * placed objects and events, which fill Game.tiles, Game.mapObjects and Game.mapEvents.
 * applyPrimaryTile and applySecondaryTile turn event payloads into actors and bump
 * BotController.cumulativeCounts, which parseMap resets first and passes to accumulateCounts at
 * the end.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class MapLoader {

	/**
	 * Filled on the first loadMap call and reused afterwards to look up resources.
	 */
	private static Class midletClass;

	/**
	 * Eight rows of three ints each.
	 */
	public static final int[][] tileOffsets = { { -10, -12, 45 }, { -12, -10, 55 }, { -10, -37, 110 }, { -30, -30, 150 }, { -10, -25, 50 }, { 5, -20, 81 }, { -12, -25, 140 }, { 0, -18, 60 } };
	/**
	 * Indexed as [group][variant]. Column 0 is a flag, and only entries with 1 there are placed;
	 * in column 1 a value of 1 or 3 puts a placeholder occupant on an empty tile. Groups have
	 * different variant counts, so an out-of-range pair throws and makes parseMap return false.
	 * For example, group 3 variant 0 is {1,1,0,0}: it is placed and its property is 1.
	 */
	private static int[][][] tileProps = {
			{ {0, 2, 400, 30}, {0, 2, 350, 30}, {0, 2, 200, 30}, {0, 2, 200, 30}, {0, 2, 350, 30}, {0, 2, 300, 30}, {0, 2, 500, 30}, {0, 2, 150, 30}, {0, 2, 200, 30}, {0, 2, 200, 30}, {0, 2, 150, 30}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {0, 2, 20, 80}, {0, 2, 20, 80}, {0, 2, 20, 80}, {0, 2, 20, 80}, {0, 2, 20, 80}, {0, 2, 60, 90}, {0, 2, 60, 90}, {0, 0, 0, 0} },
			{ {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 2, 1000, 30}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {0, 2, 30, 80}, {0, 2, 30, 80}, {0, 2, 30, 80}, {0, 2, 30, 80}, {0, 2, 30, 80}, {0, 2, 70, 80}, {0, 2, 70, 80}, {0, 2, 70, 80}, {0, 2, 60, 80}, {0, 2, 60, 80}, {0, 0, 0, 0}, {0, 0, 0, 0} },
			{ {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0} },
			{ {1, 1, 0, 0}, {1, 1, 0, 0} },
			{ {1, 1, 0, 0}, {1, 1, 0, 0} },
			{ {1, 1, 0, 0}, {1, 1, 0, 0} },
			{ {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0} } };

	/**
	 * Returns true only if the marker and version match and every section reads without an
	 * exception.
	 */
	private static boolean parseMap(byte[] buf, boolean isEditor) {
		// Read once, so the whole parse uses the same value.
		boolean exceptionGuard = GameBootstrap.exceptionGuard;
		ByteArrayInputStream baInputStream = null;
		DataInputStream dataInputStream = null;
		DataInputStream sectionStream = null;
		ByteArrayInputStream sectionByteStream = null;
		// Fourteen counters, reset before any event payload can increment them.
		BotController.cumulativeCounts = new int[14];
		try {
			baInputStream = new ByteArrayInputStream(buf);
			dataInputStream = new DataInputStream(baInputStream);
			// Any other first byte skips parsing and falls through to return false.
			if (dataInputStream.readByte() == -87) {
				byte version = dataInputStream.readByte();
				if (version < 2)
					System.out.println("OLD MAP FORMAT!");
				else {
					// A four-byte field that is read and discarded.
					dataInputStream.readInt();
					Game.mapWidth = dataInputStream.readByte();
					Game.mapHeight = dataInputStream.readByte();
					// Called after the dimensions are stored and before any tile is written.
					GameBootstrap.gameLogic.initGame();
					// The section block gets its own stream, so running out of it ends the section
					// loop without touching the outer stream.
					byte[] tileMap = new byte[dataInputStream.readInt()];
					dataInputStream.read(tileMap, 0, tileMap.length);
					sectionByteStream = new ByteArrayInputStream(tileMap);
					sectionStream = new DataInputStream(sectionByteStream);
					// Byte 0 picks the music track, byte 1 the difficulty, and byte 2 the
					// transition flag, used only in the full version. A shorter block throws and
					// the parse fails.
					byte[] props = new byte[dataInputStream.readInt()];
					dataInputStream.read(props, 0, props.length);
					GameBootstrap.playMusicTrack(props[0]);
					GameBootstrap.difficulty = props[1];
					GameBootstrap.isTransition = false;
					if (Game.isFullVersion())
						GameBootstrap.isTransition = props[2] == 1;
					// Each pass reads one tag byte. The loop ends when the block is exhausted, and
					// a tag matching no case is skipped so the next byte is read as a tag.
					while (true) {
						int section;
						try {
							section = sectionStream.readByte();
						} catch (Exception e) {
							// sections follow one another until the data runs out
							break;
						}
						switch (section) {
						// One byte per tile, column by column. Zero is kept. A positive value is
						// replaced at random: one time in four by 27..35 (0..5 when exceptionGuard
						// is set), otherwise by 0..5, then plus one. So 8 becomes 36 and 3 becomes
						// 4.
						case 0:
							for (int x = 0; x < Game.mapWidth; x++) {
								for (int y = 0; y < Game.mapHeight; y++) {
									int floorType = sectionStream.readByte();
									if (floorType > 0) {
										if (GameBootstrap.random.nextInt(4) == 0) {
											floorType = 27 + GameBootstrap.random.nextInt(9);
											if (exceptionGuard)
												floorType = GameBootstrap.random.nextInt(6);
										} else
											floorType = GameBootstrap.random.nextInt(6);
										floorType++;
									}
									Game.tiles[x][y].floor = floorType;
								}
							}
							break;
						// Same tile order as the floor section. A positive elevation overwrites
						// the floor with elevation + 6, so 2 gives floor 8. Height is always
						// written, zero included.
						case 1:
							for (int x = 0; x < Game.mapWidth; x++) {
								for (int y = 0; y < Game.mapHeight; y++) {
									int elevation = sectionStream.readByte();
									if (elevation > 0)
										Game.tiles[x][y].floor = elevation + 6;
									Game.tiles[x][y].height = elevation;
								}
							}
							break;
						// A short count, then x, y and type per record. Types other than -1 carry
						// two more bytes, so -1 records are three bytes long.
						case 2: {
							short count = sectionStream.readShort();
							for (int n = 0; n < count; n++) {
								int tileX = sectionStream.readByte();
								byte tileY = sectionStream.readByte();
								int actorType = sectionStream.readByte();
								byte data;
								byte extra;
								if (actorType != -1) {
									data = sectionStream.readByte();
									extra = sectionStream.readByte();
									if (exceptionGuard) {
										data = 0;
										extra = 0;
									}
								} else {
									data = 0;
									extra = 0;
								}
								if (actorType == 1)
									Game.requireResource(0);
								if (actorType == 3)
									Game.requireResource(2);
								if (actorType == 5)
									Game.requireResource(3);
								if (actorType == 7)
									Game.requireResource(4);
								// Type 2 puts two type-0 actors at x and x + 2, ignoring the
								// record's data byte. x + 2 must lie inside the map.
								if (actorType == 2) {
									Game.tiles[tileX][tileY].occupant = new Actor2((byte) 0, (byte) 0, (byte) tileX, tileY, extra);
									Game.tiles[tileX + 2][tileY].occupant = new Actor2((byte) 0, (byte) 0, (byte) (tileX + 2), tileY, extra);
								} else if ((actorType != -1 || Game.tiles[tileX][tileY].occupant == null)
										&& (GameBootstrap.mapIndex == 7 ? tileX != 5 || tileY != 29
												: GameBootstrap.mapIndex != 17 || tileX != 10 || tileY != 10)) {
									// A type -1 record fills only an empty tile. Records at (5,29)
									// on map 7 or at (10,10) on map 17 are skipped.
									Game.tiles[tileX][tileY].occupant = new Actor2((byte) actorType, data, (byte) tileX, tileY,
											extra);
								}
							}
							break;
						}
						// Positions are in pixels with 30 pixels per tile, so px 95 falls on tile
						// 3.
						case 3: {
							int count = sectionStream.readInt();
							for (int n = 0; n < count; n++) {
								int px = sectionStream.readShort();
								short py = sectionStream.readShort();
								byte group = sectionStream.readByte();
								byte variant = sectionStream.readByte();
								int x = px / 30;
								int y = py / 30;
								int table = tileProps[group][variant][0];
								int property = tileProps[group][variant][1];
								if (table != 1)
									continue;
								// In low detail only groups 2 to 5 are placed.
								if (GameBootstrap.lowDetail && group != 3 && group != 4 && group != 5 && group != 2)
									continue;
								boolean alternateSide = false;
								// A placeholder occupant sends the object to the front list even
								// when its y would pick the back list.
								if ((property == 1 || property == 3) && Game.tiles[x][y].occupant == null) {
									Game.tiles[x][y].occupant = new Actor2((byte) -1, (byte) 0, (byte) x, (byte) y, (byte) 0);
									alternateSide = true;
								}
								// Objects in the top 22 pixels of a tile row go to the back list:
								// py 80 (remainder 20) is back, py 83 (remainder 23) is front.
								// Each list has three slots. A fourth object is neither registered
								// nor added to mapObjects. A slot stores the object's index, which
								// is size() - 1 just after addElement.
								if (py % 30 < 22 && !alternateSide) {
									if (Game.tiles[x][y].backObjects == null)
										Game.tiles[x][y].backObjects = new int[] { -1, -1, -1 };
									for (int slot = 0; slot < Game.tiles[x][y].backObjects.length; slot++)
										if (Game.tiles[x][y].backObjects[slot] == -1) {
											requireGroupResource(group);
											Game.mapObjects.addElement(new MapObject(group, variant, px, py));
											Game.tiles[x][y].backObjects[slot] = Game.mapObjects.size() - 1;
											break;
										}
								} else {
									if (Game.tiles[x][y].frontObjects == null)
										Game.tiles[x][y].frontObjects = new int[] { -1, -1, -1 };
									for (int slot = 0; slot < Game.tiles[x][y].frontObjects.length; slot++)
										if (Game.tiles[x][y].frontObjects[slot] == -1) {
											requireGroupResource(group);
											Game.mapObjects.addElement(new MapObject(group, variant, px, py));
											Game.tiles[x][y].frontObjects[slot] = Game.mapObjects.size() - 1;
											break;
										}
								}
							}
							break;
						}
						// Each record holds type, x, y, a length byte and that many payload bytes.
						case 4: {
							int count = sectionStream.readInt();
							for (int n = 0; n < count; n++) {
								byte eventType = sectionStream.readByte();
								byte tileX = sectionStream.readByte();
								byte tileY = sectionStream.readByte();
								byte[] data = new byte[sectionStream.readByte()];
								for (int index = 0; index < data.length; index++)
									data[index] = sectionStream.readByte();
								// most event types are also kept in the event list
								boolean addEvent = true;
								// Spawner payloads need at least eleven bytes. data[0] picks the
								// resources to register, and spawners are not added to the event
								// list.
								if (eventType == 0) {
									if (data[0] == 2)
										data[0] = 3;
									if (data[0] == 1)
										Game.requireResource(6);
									if (data[0] == 4)
										Game.requireResource(7);
									if (data[0] == 8)
										Game.requireResource(6);
									if (data[0] == 5) {
										Game.requireResource(6);
										Game.requireResource(8);
									}
									if (data[0] == 7) {
										Game.requireResource(6);
										Game.requireResource(9);
									}
									if (data[0] == 6) {
										Game.requireResource(6);
										Game.requireResource(10);
									}
									if (data[0] == 2)
										Game.requireResource(11);
									if (data[0] == 3)
										Game.requireResource(12);
									if (data[0] == 9)
										Game.requireResource(18);
									Spawner spawner = new Spawner(tileX, tileY, data[0], data[1], data[2], data[3], data[4],
											data[5], data[6] == 1, data[7], data[8] == 1, data[9] == 1,
											data[10] == 1);
									// A kind-9 spawner on an occupied tile gets a placeholder
									// occupant, and its animation and offsets are set to that
									// tile.
									if (data[0] == 9 && !Actor2.isTileFree(tileX, tileY)) {
										Game.tiles[tileX][tileY].occupant = new Actor2((byte) -1,
												eventType, tileX, tileY, (byte) 0);
										spawner.animation = new Animator(Game.spawnerSprite);
										spawner.offsetX = tileX;
										spawner.offsetY = tileY;
									}
									addEvent = false;
								} else if (eventType == 1)
									applyPrimaryTile(data, tileX, tileY, isEditor, true);
								else if (eventType == 3) {
									// Called with levelIsLoading true, so props[2] == 0 suppresses
									// the creatures.
									applySecondaryTile(data, tileX, tileY, isEditor, true);
									// In the editor, type 3 events are kept only when the map is a
									// transition map.
									if (isEditor && !GameBootstrap.isTransition)
										addEvent = false;
								} else if (eventType == 2) {
									// A creature is spawned only when data[0] is below 4, but the
									// event is kept in every case.
									if (data[0] < 4)
										new Creature((byte) 1, tileX, tileY, false);
								} else if (eventType == 4 || eventType == 5) {
									// Types 4 and 5 are kept only in game mode 2.
									if (Game.getGameMode() != 2)
										addEvent = false;
								} else if (eventType == 6) {
									if (data[0] == 0)
										Actor.create((byte) -1, tileX, tileY, null, null);
									else if (data[0] == 1)
										Actor.create((byte) -2, tileX, tileY, null, null);
									else if (data[0] == 2)
										Actor.create((byte) -3, tileX, tileY, null, null);
								} else if (eventType == 7) {
									// Triggers need fifteen payload bytes. Outside the full
									// version, kinds 3 and 4 are skipped.
									addEvent = false;
									if (Game.isFullVersion() || (data[0] != 3 && data[0] != 4)) {
										if (data[0] == 5)
											Game.requireResource(17);
										new MapTrigger(tileX, tileY, data[0], data[1], data[2], data[3], data[4],
												data[5], data[6], data[7], data[8] == 1, data[9] == 1, data[10] == 1,
												data[11], data[12], data[13] == 1, data[14]);
									}
								} else if (eventType == 8) {
									// A turret is built only for data[0] == 0 and only once the
									// turret sprite has loaded. It sits at the tile's pixel
									// centre, so tile 4 gives 135.
									addEvent = false;
									int interval = 5;
									Effect shot = null;
									if (data[0] == 0 && Game.turretSprite != null) {
										shot = new Effect((byte) 0, Game.turretSprite, 10, 0, 0, 0, -5);
										interval = 10;
									}
									if (shot != null) {
										// Each lifetime unit counts as 25; zero or less means -1.
										// For example data[4] = 2 gives 50.
										int lifetime = data[4] > 0 ? data[4] * 25 : -1;
										Turret turret = new Turret(null, tileX * 30 + 15, tileY * 30 + 15, data[1], data[2], interval, lifetime, shot);
										turret.stopped = data[3] == 0;
									}
								}
								// Types 1, 2 and 6 are always kept; types 3, 4 and 5 are kept
								// unless dropped above.
								if (addEvent)
									Game.mapEvents.addElement(new MapEvent(eventType, tileX, tileY, data));
							}
							break;
						}
						}
					}
					// Reached only after the section loop ends normally, which is the sole success
					// path.
					sectionByteStream.close();
					sectionStream.close();
					BotController.accumulateCounts();
					return true;
				}
			}
		} catch (Exception e) {
			// Any exception, such as truncated data or a bad index or group, gives false. The
			// streams are closed here and again in finally.
			try {
				if (sectionStream != null)
					sectionStream.close();
				if (sectionByteStream != null)
					sectionByteStream.close();
				if (dataInputStream != null)
					dataInputStream.close();
				if (baInputStream != null)
					baInputStream.close();
			} catch (Exception n) {
				return false;
			}
			return false;
		} finally {
			try {
				if (sectionStream != null)
					sectionStream.close();
				if (sectionByteStream != null)
					sectionByteStream.close();
				if (dataInputStream != null)
					dataInputStream.close();
				if (baInputStream != null)
					baInputStream.close();
			} catch (Exception n) {
			}
		}
		// Reached only when the marker or version check fails.
		try {
			dataInputStream.close();
			baInputStream.close();
			return false;
		} catch (Exception n) {
		}
		return false;
	}

	/**
	 * Returns false if the resource cannot be opened or parsed. Exceptions are swallowed, but an
	 * Error from classForName is not caught by this handler.
	 */
	public static boolean loadMap(String path, boolean isEditor) {
		boolean success = false;
		DataInputStream dataInputStream = null;
		try {
			if (midletClass == null)
				midletClass = classForName("midlet");
			dataInputStream = new DataInputStream(midletClass.getResourceAsStream(path));
			// The buffer is sized by available(), so the whole resource is expected to be readable
			// at once.
			byte[] buf = new byte[dataInputStream.available()];
			dataInputStream.readFully(buf);
			success = parseMap(buf, isEditor);
		} catch (Exception e) {
		} finally {
			try {
				if (dataInputStream != null)
					dataInputStream.close();
			} catch (Exception n) {
			}
		}
		return success;
	}

	/**
	 * Collects bytes as single chars up to a CR (13), ';' or end of stream. After a CR, one more
	 * byte (the LF of CRLF) is consumed and the trimmed text returned. After ';', the rest of the
	 * text is skipped up to the next CR or ';', and the byte after that CR is left unread. For
	 * example, "ab ;x\r\n" yields "ab". Null is returned only at end of stream with nothing
	 * collected.
	 */
	public static String readLine(DataInputStream dataInputStream) throws IOException {
		boolean exceptionGuard = GameBootstrap.exceptionGuard;
		String result = "";
		int ch = 0;
		while ((ch = dataInputStream.read()) != -1 && !exceptionGuard && ch != 13 && ch != ';')
			result = result + (char) ch;
		if (ch == 13) {
			dataInputStream.read();
			if (exceptionGuard)
				;
			else
				return result.trim();
		}
		if (ch == ';') {
			while ((ch = dataInputStream.read()) != -1 && ch != 13 && ch != ';')
				;
		} else if (ch == -1 && result.equals(""))
			return null;
		return result.trim();
	}

	/**
	 * Groups 3, 4 and 5 register resources 13, 14 and 15; any other group registers nothing.
	 */
	private static void requireGroupResource(int group) {
		if (group == 3) {
			Game.requireResource(13);
			return;
		}
		if (group == 4) {
			Game.requireResource(14);
			return;
		}
		if (group == 5)
			Game.requireResource(15);
	}

	/**
	 * data[0] is the kind and data[1] a flag read against levelIsLoading. While loading, the
	 * actors appear unless the flag is 0; otherwise they appear unless it is 1. Kinds 0 and 1 also
	 * bump counters 11 and 10, and kind 0 is skipped in the editor.
	 */
	public static void applyPrimaryTile(byte[] data, int tileX, int tileY, boolean isEditor, boolean levelIsLoading) {
		boolean isTransition = true;
		if (levelIsLoading && data[1] == 0)
			isTransition = false;
		if (!levelIsLoading && data[1] == 1)
			isTransition = false;
		if (data[0] == 0 && !isEditor && isTransition) {
			Actor.create((byte) 11, (byte) tileX, (byte) tileY, null, null);
			BotController.cumulativeCounts[11]++;
		}
		if (data[0] == 1 && isTransition) {
			Actor.create((byte) 10, (byte) tileX, (byte) tileY, null, null);
			BotController.cumulativeCounts[10]++;
		}
		if (data[0] == 2 && isTransition)
			Actor.create((byte) 13, (byte) tileX, (byte) tileY, null, null);
		// Kinds 3 to 6 create a type-5 actor. Kinds 4 to 6 also clear done and move it by data[0]
		// - 3, so kind 5 gives 2.
		if ((data[0] == 3 || data[0] == 4 || data[0] == 5 || data[0] == 6) && isTransition) {
			Actor trigger = Actor.create((byte) 5, (byte) tileX, (byte) tileY, null, null);
			if (data[0] > 3) {
				trigger.done = false;
				trigger.moveTo((byte) (data[0] - 3), null);
			}
		}
	}

	/**
	 * props[0] picks the creature type, from 0→2 through 6→9 and 7→10 through 12→15, with 13→17.
	 * props[1] == 1 is passed to Creature, and props[2] is read against levelIsLoading as in
	 * applyPrimaryTile. Kinds 4, 5, 6, 8, 10, 11 and 12 bump their counter even when no creature
	 * is made, so editor loads still count them.
	 */
	public static void applySecondaryTile(byte[] props, int tileX, int tileY, boolean isEditor, boolean levelIsLoading) {
		boolean isTrans = true;
		if (levelIsLoading && props[2] == 0)
			isTrans = false;
		if (!levelIsLoading && props[2] == 1)
			isTrans = false;
		if (props[0] == 0 && !isEditor && isTrans)
			new Creature((byte) 2, (byte) tileX, (byte) tileY, props[1] == 1);
		if (props[0] == 1 && !isEditor && isTrans)
			new Creature((byte) 3, (byte) tileX, (byte) tileY, props[1] == 1);
		if (props[0] == 2 && !isEditor && isTrans)
			new Creature((byte) 4, (byte) tileX, (byte) tileY, props[1] == 1);
		if (props[0] == 3 && !isEditor && isTrans)
			new Creature((byte) 5, (byte) tileX, (byte) tileY, props[1] == 1);
		if (props[0] == 4) {
			if (!isEditor && isTrans)
				new Creature((byte) 7, (byte) tileX, (byte) tileY, props[1] == 1);
			BotController.cumulativeCounts[2]++;
		}
		if (props[0] == 5) {
			if (!isEditor && isTrans)
				new Creature((byte) 8, (byte) tileX, (byte) tileY, props[1] == 1);
			BotController.cumulativeCounts[5]++;
		}
		if (props[0] == 6) {
			if (!isEditor && isTrans)
				new Creature((byte) 9, (byte) tileX, (byte) tileY, props[1] == 1);
			BotController.cumulativeCounts[3]++;
		}
		if (props[0] == 7 && !isEditor && isTrans)
			new Creature((byte) 10, (byte) tileX, (byte) tileY, props[1] == 1);
		if (props[0] == 8) {
			if (!isEditor && isTrans)
				new Creature((byte) 11, (byte) tileX, (byte) tileY, props[1] == 1);
			BotController.cumulativeCounts[0]++;
		}
		if (props[0] == 9 && !isEditor && isTrans)
			new Creature((byte) 12, (byte) tileX, (byte) tileY, props[1] == 1);
		if (props[0] == 10) {
			if (!isEditor && isTrans)
				new Creature((byte) 13, (byte) tileX, (byte) tileY, props[1] == 1);
			BotController.cumulativeCounts[7]++;
		}
		if (props[0] == 11) {
			if (!isEditor && isTrans)
				new Creature((byte) 14, (byte) tileX, (byte) tileY, props[1] == 1);
			BotController.cumulativeCounts[12]++;
		}
		if (props[0] == 12) {
			if (!isEditor && isTrans)
				new Creature((byte) 15, (byte) tileX, (byte) tileY, props[1] == 1);
			BotController.cumulativeCounts[13]++;
		}
		if (props[0] == 13 && !isEditor && isTrans)
			new Creature((byte) 17, (byte) tileX, (byte) tileY, props[1] == 1);
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError. That is an Error, so it
	 * passes through loadMap's Exception handler.
	 */
	private static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
