import javax.microedition.lcdui.Graphics;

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
	private boolean enabled;

	public void setEnabled(boolean enabled, boolean snap) {
		this.enabled = enabled;
	}

	/** Starts the marker's animation again. */
	public void refresh() {
		markerFrame = 0;
	}

	public void handleEvent(byte value) {
		markerType = value;
		refresh();
	}

	/** The marker on its tile, and an action sign when the action key can be used. */
	public void paint(Graphics g) {
		SpriteSheet sprite = Game.cursorSprite;
		if (enabled && markerType >= 0 && sprite != null) {
			// Two frames per marker type, alternating every 5 paints: type 3 shows frames 6 and 7.
			sprite.frame = markerType * 2 + markerFrame / 5 % 2;
			sprite.setPosition(x * 30 - Game.cameraX, y * 30 - Game.cameraY);
			sprite.draw(g);
			markerFrame++;
		}
		if (actionAvailable && Game.player != null) {
			g.setColor(0xffff00);
			// A 32-pixel square centred on the player, one pixel beyond its 30-pixel tile on every
			// side.
			g.drawRect(Game.player.posX / 10 - 16 - Game.cameraX, Game.player.posY / 10 - 16 - Game.cameraY, 32, 32);
		}
	}
}
