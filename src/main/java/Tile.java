/**
 * One cell of Game.tiles: the floor graphic, the elevation, the object standing on it and the
 * indices of map decorations drawn behind and in front of the actors.
 */
public final class Tile {
	public int floor;
	public int height;
	/**
	 * Null when nothing stands here; the tests pick free cells by that.
	 */
	public Actor2 occupant;
	public int[] backObjects;
	public int[] frontObjects;
}
