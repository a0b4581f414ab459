/**
 * Per-skill tables of the skill rows: the picture code, the level cap and the price of a level.
 */
public final class MapNames {
	public static int[] frameCodes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	public static int maxLevelFor(int skill) {
		return 0;
	}

	public static int costFor(int skill) {
		return 1;
	}
}
