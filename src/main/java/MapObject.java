/**
 * A map decoration: a group and variant of MapLoader.tileProps at a world pixel position.
 */
public final class MapObject {
	public byte group;
	public byte variant;
	/**
	 * Pixels of the world, so ints where MapEvent's cells are bytes.
	 */
	public int x;
	public int y;

	public MapObject(byte group, byte variant, int x, int y) {
		this.group = group;
		this.variant = variant;
		this.x = x;
		this.y = y;
	}
}
