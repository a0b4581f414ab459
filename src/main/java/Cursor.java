/**
 * The on-map marker that triggers move and show: a tile, a marker type and frame, and whether the
 * action key can be used there.
 */
public final class Cursor {
	public byte x;
	public byte y;
	public int markerType = -1;
	public int markerFrame;
	public boolean actionAvailable;

	public void setEnabled(boolean enabled, boolean snap) {
	}

	public void refresh() {
	}

	public void handleEvent(byte value) {
	}
}
