import javax.microedition.lcdui.Graphics;

/**
 * Base of every positioned thing on the board. Positions are kept at ten times world pixels, and
 * a tile is 30 x 30 world pixels; tileX and tileY follow the position after each update.
 */
public abstract class Actor3 {
	public int posX;
	public int posY;
	public byte tileX;
	public byte tileY;
	public int velocityX;
	public int velocityY;
	public int state;
	public boolean moving;
	public int speed;
	/** Must stay false: when set, Actor.initTables flips GameBootstrap.exceptionGuard. */
	public static boolean invertGuard = false;

	public Actor3(byte cellX, byte cellY, int px, int py) {
		if (cellX >= 0 && cellY >= 0) {
			px = cellX * 30 + 15;
			py = cellY * 30 + 15;
		}
		setGridPosition(px, py);
	}

	/** Moves by the velocity; collisions and friction are left to the subclasses. */
	public void update() {
		posX += velocityX;
		posY += velocityY;
		setGridPosition(posX / 10, posY / 10);
		moving = velocityX != 0 || velocityY != 0;
		speed = Math.max(Math.abs(velocityX), Math.abs(velocityY));
	}

	public void paint(Graphics g) {
	}

	public void draw(Graphics g) {
		paint(g);
	}

	public boolean needsRedraw() {
		return moving;
	}

	public boolean isVisibleOnScreen() {
		return isInView(posX / 10, posY / 10, 30, 30);
	}

	/** Places the entity at world pixel (px, py); a position left of or above the board gives cell -1. */
	public void setGridPosition(int px, int py) {
		posX = px * 10;
		posY = py * 10;
		tileX = (byte) (px < 0 ? -1 : px / 30);
		tileY = (byte) (py < 0 ? -1 : py / 30);
	}

	public void moveToCell(byte tx, byte ty) {
		setGridPosition(tx * 30 + 15, ty * 30 + 15);
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	public static boolean inBounds(int x, int y) {
		return x >= 0 && y >= 0 && x < Game.mapWidth && y < Game.mapHeight;
	}

	/** True when the w x h rectangle centred on world pixel (cx, cy) meets the view. */
	public static boolean isInView(int cx, int cy, int w, int h) {
		return cx + w / 2 >= Game.cameraX && cx - w / 2 < Game.cameraX + GameBootstrap.screenWidth
				&& cy + h / 2 >= Game.cameraY && cy - h / 2 < Game.cameraY + GameBootstrap.screenHeight;
	}

	public static boolean isOnScreen(int tx, int ty) {
		return isInView(tx * 30 + 15, ty * 30 + 15, 30, 30);
	}

	/** A unit stands on the tile. */
	public static boolean isOccupied(int tx, int ty) {
		return BoardUnit.occupancy != null && inBounds(tx, ty) && BoardUnit.occupancy[tx][ty] != 0;
	}

	/**
	 * True for a floor tile, one that can hold an object; off the board or without a map nothing
	 * counts. Actor2.isTileFree, the decals and the block triggers rely on this reading.
	 */
	public static boolean isBlocked(int tx, int ty) {
		return Game.tileMap != null && inBounds(tx, ty) && Game.tileMap[tx][ty] != 0;
	}
}
