/*
 * Records a drawable item at a pixel position and adds it to the shared Game.mapEntities list when
 * that list exists. One constructor places a SpriteSheet image of a given kind, the other an
 * Animator with a visibility flag; positions are grouped into 30-pixel tiles.
 */
import java.util.Vector;

/**
 * Represents a positioned entity on the game map.
 */
public final class MapEntity {

    public SpriteSheet image;
    public Animator entity;
    public int x,  y;
    public byte kind;
    public int zOrder;
    public boolean visible;
    public boolean crowded;

    public MapEntity(SpriteSheet image, byte kind, int x, int y, int zOrder) {
        boolean guard = GameBootstrap.exceptionGuard;
        // If Actor2.isTileFree returns true for the tile (x / 30, y / 30), the constructor returns
        // early: fields keep their defaults and nothing is listed.
        if (Actor2.isTileFree(x / 30, y / 30)) {
            return;
        }
        this.image = image;
        this.x = x;
        this.y = y;
        this.zOrder = zOrder;
        this.kind = kind;
        visible = false;
        int crowdedCount, i;
        if (Game.mapEntities != null) {
            crowdedCount = 0;
            for (i = 0; i < Game.mapEntities.size(); i++) {
                if (guard) {
                    break;
                }
                // Counts listed entities on the same tile and marks each match from the second
                // onward crowded; with A, B, C already there in list order, B and C are marked, A
                // and the new entity are not.
                if (((MapEntity) (Game.mapEntities.elementAt(i))).x / 30 == (x / 30) && ((MapEntity) (Game.mapEntities.elementAt(i))).y / 30 == (y / 30)) {
                    crowdedCount++;
                    if (crowdedCount >= 2) {
                        ((MapEntity) (Game.mapEntities.elementAt(i))).crowded = true;
                    }
                }
            }
        }
        if (Game.mapEntities != null) {
            Game.mapEntities.addElement(this);
        }
    }

    /**
     * Added without any tile check, and visible comes from the caller.
     */
    public MapEntity(Animator entity, int x, int y, int zOrder, boolean visible) {
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.zOrder = zOrder;
        this.visible = visible;
        if (Game.mapEntities != null) {
            Game.mapEntities.addElement(this);
        }
    }
}
