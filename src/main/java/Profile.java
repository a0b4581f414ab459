/**
 * The inventory the shop and inventory screens show and edit: item counts, pickup counts, skill
 * levels and the chosen slots.
 */
public final class Profile {
	public int[] itemOwned;
	public int[] spentPoints;
	public int[] skillLevels;
	public int selectedSlot;
	public int activeSlot;
	public int currentCount;
	public int maxCount;
}
