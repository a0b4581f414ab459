/**
 * A map event kept after loading (map section 4): its type, cell and data bytes.
 */
public final class MapEvent {
	public byte type;
	public byte x;
	public byte y;
	public byte[] data;

	public MapEvent(byte type, byte x, byte y, byte[] data) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.data = data;
	}

	/** The first kept event on the cell, or null. */
	public static MapEvent find(byte x, byte y) {
		// The null test sits in the loop condition, so with no event list the search returns null.
		for (int i = 0; Game.mapEvents != null && i < Game.mapEvents.size(); i++) {
			MapEvent event = (MapEvent) Game.mapEvents.elementAt(i);
			if (event.x == x && event.y == y) {
				return event;
			}
		}
		return null;
	}
}
