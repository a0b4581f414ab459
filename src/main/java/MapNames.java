/**
 * Per-skill tables of the skill rows: the picture code, the level cap and the price of a level.
 */
public final class MapNames {
	public static int[] frameCodes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	/** Every skill has five levels. */
	public static int maxLevelFor(int skill) {
		return 5;
	}

	/** A level costs more for the later skills. */
	public static int costFor(int skill) {
		// Skill 0 costs 20 per level and skill 2 costs 30.
		return 20 + 5 * skill;
	}
}
