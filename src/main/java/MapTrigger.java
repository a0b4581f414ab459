/**
 * Covers a rectangle of tiles and runs one action, picked by its type, when a unit chosen by its
 * mode stands in that rectangle or faces into it. Actions include toggling or queueing other
 * triggers, setting the cursor marker, halving hit points, switching spawners and turrets,
 * changing tiles and moving the camera. Each instance adds itself to Game.triggers. Each update()
 * call either fires activate() at once or only records a target when an action or facing is
 * required. activate() waits out a cooldown held in timer, can reach one linked trigger, and
 * counts down its uses until finished.
 */
public final class MapTrigger {
    private byte tileX;
    private byte tileY;
    private byte triggerType;
    /**
     * Selects which units can fire the trigger, as tested by matchesMode. Mode 1 never matches,
     * and mode 7 fires with no unit from update().
     */
    public byte mode;
    private byte width;
    private byte height;
    private byte actionX;
    private byte actionY;
    private byte targetX;
    private byte targetY;
    /**
     * Remaining activations. A value of 0 at construction sets hidden, so the trigger never counts
     * down or finishes by use.
     */
    private byte count;
    private byte delay;
    private byte value;
    /**
     * Inactive triggers neither scan nor fire. Other triggers toggle this flag or set it.
     */
    private boolean active;
    /**
     * Unit found in or facing into the area. It is kept between updates and dropped once it
     * leaves.
     */
    private BoardUnit target;
    public boolean finished;
    /**
     * Set by another trigger so that the next update() calls activate with queuedTarget.
     */
    private boolean pending;
    private boolean linked;
    private boolean repeat;
    public boolean requiresAction;
    public boolean requiresFacing;
    private boolean hidden;
    /**
     * Set while an activation is held back by a running timer. It is cleared when a firing leaves
     * the trigger unfinished.
     */
    public boolean waiting;
    public long timer;
    public BoardUnit queuedTarget;
    /**
     * Types 19 and 24 rescan the units even while a target is held.
     */
    private boolean alwaysScan;

    public MapTrigger(byte tileX, byte tileY, byte type, byte width, byte height, byte mode, byte actionX, byte actionY, byte count, byte delay, boolean active, boolean requiresAction, boolean requiresFacing, byte targetX, byte targetY, boolean repeat, byte value) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.triggerType = type;
        this.mode = mode;
        // Mode 0 matches only the player, so without a player it becomes mode 3, which matches any
        // unit with team 0 or above.
        if (!Game.hasPlayer() && this.mode == 0) {
            this.mode = 3;
        }
        this.width = width;
        this.height = height;
        this.actionX = actionX;
        this.actionY = actionY;
        // Types 1, 2 and 5 act on the tile (actionX, actionY), so an invalid tile finishes them at
        // once.
        if (!Actor3.inBounds(this.actionX, this.actionY) && (this.triggerType == 1 || this.triggerType == 2 || this.triggerType == 5)) {
            this.finished = true;
        }
        this.targetX = targetX;
        this.targetY = targetY;
        if (Actor3.inBounds(this.targetX, this.targetY)) {
            this.linked = true;
        }
        this.repeat = repeat;
        this.active = active;
        this.requiresAction = requiresAction;
        this.requiresFacing = requiresFacing;
        this.count = count;
        // A count of 0 means unlimited uses.
        if (this.count == 0) {
            this.hidden = true;
        }
        this.delay = delay;
        // The cooldown starts full, so a positive delay defers the first activation. For example,
        // delay 2 gives a timer of 50.
        this.timer = this.delay * 25;
        this.waiting = false;
        this.value = value;
        this.target = null;
        // Firing type 3 switches the cursor on, and Game.hasEnableTrigger records that such a
        // trigger exists.
        if (this.triggerType == 3) {
            Game.hasEnableTrigger = true;
            if (!GameBootstrap.exceptionGuard) {
                Game.triggers.addElement(this);
                return;
            }
        }
        if (this.triggerType == 19 || this.triggerType == 24) {
            this.alwaysScan = true;
        }
        Game.triggers.addElement(this);
    }

    public final void update() {
        boolean guard = GameBootstrap.exceptionGuard;
        // A queued activation takes up the whole update. pending is cleared after activate, so an
        // activation held back by the timer stays recorded as waiting, not pending.
        if (this.pending) {
            this.activate(this.queuedTarget);
            this.pending = false;
            return;
        }
        if (!(!this.active || Game.units == null)) {
            // Type 24 ignores mode and marks every actor standing in the area finished, then
            // stops.
            if (this.triggerType == 24) {
                int index = 0;
                while (index < Game.actors.size()) {
                    Actor actor = (Actor)Game.actors.elementAt(index);
                    if (this.containsTile(actor.tileX, actor.tileY)) {
                        actor.finished = true;
                    }
                    ++index;
                    if (guard) break;
                }
                return;
            }
            // Mode 1 never fires from scanning, though it can still fire through pending.
            if (this.mode == 1) {
                return;
            }
            // Mode 7 fires with no unit on each update until an activation is held back by the
            // timer.
            if (this.mode == 7 && !this.waiting) {
                this.activate(null);
                return;
            }
            // Drops the held target once it no longer faces into the area (for facing triggers) or
            // stands in it (for others).
            block3 : {
                if (this.target != null) {
                    if (this.requiresFacing) {
                        if (this.hasAdjacentTarget(this.target)) break block3;
                        this.target = null;
                        if (!guard) break block3;
                    }
                    if (!this.containsTile(this.target.tileX, this.target.tileY)) {
                        this.target = null;
                    }
                }
            }
            BoardUnit boardUnit;
            block4: {
                // Scans Game.units in order and takes the first unit that passes matchesMode and
                // stands in or faces into the area. Triggers needing an action or facing only
                // remember that unit; the others fire at once.
                if (this.target == null || this.alwaysScan) {
                    int index = 0;
                    do {
                        if (index >= Game.units.size()) break;
                        boardUnit = (BoardUnit)Game.units.elementAt(index);
                        if (guard) break block4;
                        if (boardUnit != null && this.matchesMode(boardUnit) && (this.requiresFacing ? this.hasAdjacentTarget(boardUnit) : this.containsTile(boardUnit.tileX, boardUnit.tileY))) {
                            this.target = boardUnit;
                            if (this.requiresFacing || this.requiresAction) break;
                            this.activate(this.target);
                            if (!guard) break;
                        }
                        ++index;
                    } while (!guard);
                }
                // When the cursor is inside the area and a target is held, the cursor is told that
                // an action is available.
                if (!this.containsTile(Game.cursor.x, Game.cursor.y)) {
                    return;
                }
                boardUnit = this.target;
            }
            if (boardUnit != null) {
                Game.cursor.actionAvailable = true;
            }
        }
    }

    /**
     * Fires for unit, which may be null. It runs the type's action, then the link step, the use
     * count and the cooldown reset, in that order.
     */
    public final void activate(BoardUnit unit) {
        MapTrigger[] matches;
        int index;
        MapTrigger other;
        boolean guard = GameBootstrap.exceptionGuard;
        if (!this.active) {
            return;
        }
        // While cooling down, the latest unit is kept and the trigger is marked waiting instead of
        // firing.
        if (this.timer > 0L) {
            this.queuedTarget = unit;
            this.waiting = true;
            return;
        }
        boolean updateTargets = false;
        boolean clearDelay = false;
        boolean queue = false;
        switch (this.triggerType) {
            // Type 0 has no action of its own, so only the link and count steps below run.
            case 0: {
                if (!guard) break;
            }
            // 8 queues the triggers at (actionX, actionY) with their delay cleared, 2 queues them, 1 toggles them
            case 8: {
                clearDelay = true;
            }
            case 2: {
                queue = true;
            }
            case 1: {
                updateTargets = true;
                break;
            }
            case 3: {
                Game.cursor.setEnabled(true, false);
                break;
            }
            case 4: {
                Game.cursor.setEnabled(false, false);
                break;
            }
            // Moves the cursor to the action tile and picks its marker from the unfinished
            // triggers covering that tile. The marker is 1 when one needs an action, 2 when one
            // needs facing (both only if that trigger is active or is this trigger's link target),
            // and 3 for a delayed linked target. The first trigger that sets a marker ends the
            // search, and with none the marker stays 0.
            case 5: {
                Game.cursor.markerType = 0;
                Game.cursor.x = this.actionX;
                Game.cursor.y = this.actionY;
                Game.cursor.markerFrame = 0;
                byte x = this.actionX;
                byte y = this.actionY;
                matches = null;
                // first pass counts the unfinished triggers on the tile, second pass collects them
                if (Game.triggers != null) {
                    for (index = 0; index < 2; ++index) {
                        int found = 0;
                        int position = 0;
                        while (position < Game.triggers.size()) {
                            other = (MapTrigger)Game.triggers.elementAt(position);
                            if (other != null && !other.finished && other.containsTile(x, y)) {
                                if (index == 1) {
                                    matches[found] = other;
                                }
                                ++found;
                            }
                            ++position;
                            if (guard) break;
                        }
                        if (index != 0) continue;
                        if (found <= 0) {
                            matches = null;
                            break;
                        }
                        matches = new MapTrigger[found];
                    }
                }
                if (matches == null) break;
                index = 0;
                while (index < matches.length) {
                    other = matches[index];
                    if (guard) break;
                    if (other != null) {
                        if (other.requiresAction || other.requiresFacing) {
                            if (other.active || this.linked && other.tileX == this.targetX && other.tileY == this.targetY) {
                                if (other.requiresAction) {
                                    Game.cursor.markerType = 1;
                                    if (!guard) break;
                                }
                                if (other.requiresFacing) {
                                    Game.cursor.markerType = 2;
                                    if (!guard) break;
                                }
                            }
                        } else if (this.linked && other.tileX == this.targetX && other.tileY == this.targetY && other.delay > 0) {
                            Game.cursor.markerType = 3;
                            if (!guard) break;
                        }
                    }
                    ++index;
                }
                break;
            }
            case 6: {
                Game.cursor.markerType = -1;
                break;
            }
            // Halves the unit's hit points with integer division, but never below 1: 9 becomes 4
            // and 1 stays 1. Type 22 writes hp directly, while type 7 goes through setHp. Nothing
            // happens without a unit.
            case 7: 
            case 22: {
                if (unit == null) break;
                int halved = unit.hp / 2;
                if (halved == 0) {
                    halved = 1;
                }
                if (this.triggerType == 22) {
                    unit.hp = halved;
                    if (!guard) break;
                }
                unit.setHp(halved, -1, -1, true, false);
                break;
            }
            // Types 9 and 10 switch every spawner found at the action tile on or off. Type 11
            // flips each turret's stopped flag there.
            case 9: {
                Spawner[] spawnerArray = Spawner.findAt(this.actionX, this.actionY);
                if (spawnerArray == null) break;
                index = 0;
                while (index < spawnerArray.length) {
                    if (spawnerArray[index] != null) {
                        spawnerArray[index].active = true;
                    }
                    ++index;
                    if (!guard) continue;
                    break;
                }
                break;
            }
            case 10: {
                Spawner[] spawnerArray = Spawner.findAt(this.actionX, this.actionY);
                if (spawnerArray == null) break;
                index = 0;
                while (index < spawnerArray.length) {
                    if (spawnerArray[index] != null) {
                        spawnerArray[index].active = false;
                    }
                    ++index;
                    if (!guard) continue;
                    break;
                }
                break;
            }
            case 11: {
                Turret[] turretArray = Turret.findAt(this.actionX, this.actionY);
                if (turretArray == null) break;
                index = 0;
                while (index < turretArray.length) {
                    if (turretArray[index] != null) {
                        Turret turret = turretArray[index];
                        boolean stopped = !turretArray[index].stopped;
                        turret.stopped = stopped;
                    }
                    ++index;
                    if (!guard) continue;
                    break;
                }
                break;
            }
            // Applies the map event at the action tile only when its type fits. Type 12 needs
            // event type 1 and applies the primary tile; type 13 needs event type 3 and applies
            // the secondary tile.
            case 12: 
            case 13: {
                MapEvent mapEvent = MapEvent.find(this.actionX, this.actionY);
                if (mapEvent == null) break;
                if (this.triggerType == 12 && mapEvent.type == 1) {
                    MapLoader.applyPrimaryTile(mapEvent.data, mapEvent.x, mapEvent.y, false, false);
                    if (!guard) break;
                }
                if (this.triggerType != 13 || mapEvent.type != 3) break;
                MapLoader.applySecondaryTile(mapEvent.data, mapEvent.x, mapEvent.y, false, false);
                break;
            }
            // Places a new Actor2 with a random second argument from 0 to 2 when Actor2.isTileFree
            // returns false for the action tile, and sets the tile's object id to 0. Type 15 runs
            // when it returns true: it clears the occupant and sets the id to -1.
            case 14: {
                if (!Actor3.inBounds(this.actionX, this.actionY) || Actor2.isTileFree(this.actionX, this.actionY)) break;
                Game.tiles[this.actionX][this.actionY].occupant = new Actor2((byte) 0, (byte)GameBootstrap.random.nextInt(3), this.actionX, this.actionY, (byte) 0);
                Game.tileObjectIds[this.actionX][this.actionY] = 0;
                if (!guard) break;
            }
            case 15: {
                if (!Actor3.inBounds(this.actionX, this.actionY) || !Actor2.isTileFree(this.actionX, this.actionY)) break;
                Game.tiles[this.actionX][this.actionY].occupant.clearTile();
                Game.tiles[this.actionX][this.actionY].occupant = null;
                Game.tileObjectIds[this.actionX][this.actionY] = -1;
                if (!guard) break;
            }
            // Centres the camera on the action tile at 30 pixels per tile plus 15, so tile 4 gives
            // 135. A followed player is stopped first, the camera target is dropped and isWaiting
            // is set. Type 23 uses a delay of 10 instead of 60, and type 16 also moves the view so
            // that this point is mid-screen.
            case 16: 
            case 17: 
            case 23: {
                Game.cameraDelay = 60;
                if (Game.cameraTarget == Game.player) {
                    Game.player.requestStop();
                    Game.cursor.refresh();
                }
                if (this.triggerType == 23) {
                    Game.cameraDelay = 10;
                }
                GameBootstrap.isWaiting = true;
                Game.setCameraTarget((Actor3) null, true);
                Game.cameraTarget = null;
                Game.cameraX = Game.cameraDestX = this.actionX * 30 + 15;
                Game.cameraY = Game.cameraDestY = this.actionY * 30 + 15;
                if (this.triggerType != 16) break;
                Game.viewX = Game.cameraDestX - GameBootstrap.screenWidth / 2;
                Game.viewY = Game.cameraDestY - GameBootstrap.screenHeight / 2;
                if (!guard) break;
            }
            // Clears isWaiting. Unless a camera target is set or a transition is running, it
            // places the camera at the player's tile centre minus half the screen size and follows
            // the player again.
            case 18: {
                GameBootstrap.isWaiting = false;
                Game.cameraDelay = 60;
                Game.cursor.refresh();
                if (Game.cameraTarget != null || GameBootstrap.isTransition) break;
                Game.cameraDestX = Game.cameraX = Game.player.tileX * 30 + 15 - GameBootstrap.screenWidth / 2;
                Game.cameraDestY = Game.cameraY = Game.player.tileY * 30 + 15 - GameBootstrap.screenHeight / 2;
                Game.setCameraTarget(Game.player, false);
                if (!guard) break;
            }
            case 19: {
                unit.handleTrigger();
                if (!guard) break;
            }
            // Type 20 fires its link only on the activation that finds count at 1 or below. With
            // count 3, the first two calls count down and return; the third runs the link and
            // finishes the trigger.
            case 20: {
                if (this.count > 1) {
                    --this.count;
                    return;
                }
                break;
            }
            // Passes value to the cursor's event handler. A negative value sends nothing.
            case 21: {
                if (this.value < 0) break;
                Game.cursor.handleEvent(this.value);
                break;
            }
            default: {
                break;
            }
        }
        // Only the first trigger in Game.triggers whose origin is exactly the action tile is
        // affected. Queueing marks it pending with this unit, and type 8 also zeroes its timer.
        // Type 1 flips its active flag instead. A queued trigger fires only if it is active when
        // its update runs.
        if (updateTargets) {
            if (Game.triggers != null) {
                index = 0;
                while (index < Game.triggers.size()) {
                    other = (MapTrigger)Game.triggers.elementAt(index);
                    if (!guard) {
                        if (other != null && other.tileX == this.actionX && other.tileY == this.actionY) {
                            if (queue) {
                                if (clearDelay && other.timer != 0L) {
                                    other.timer = 0L;
                                }
                                other.pending = true;
                                other.queuedTarget = unit;
                                if (!guard) break;
                            }
                            other.active = other.active == false;
                            if (!guard) break;
                        }
                        ++index;
                        if (!guard) continue;
                        break;
                    }
                    break;
                }
            }
        }
        // Sets active on the first other trigger whose origin is the target tile. With repeat, it
        // instead queues that trigger to fire with this unit on its next update.
        if (this.linked) {
            if (Game.triggers != null) {
                index = 0;
                while (index < Game.triggers.size()) {
                    other = (MapTrigger)Game.triggers.elementAt(index);
                    if (!guard) {
                        if (other != null && other != this && other.tileX == this.targetX && other.tileY == this.targetY) {
                            if (this.repeat) {
                                other.pending = true;
                                other.queuedTarget = unit;
                                if (!guard) break;
                            }
                            other.active = true;
                            if (!guard) break;
                        }
                        ++index;
                        if (!guard) continue;
                        break;
                    }
                    break;
                }
            }
        }
        // Triggers other than hidden ones finish when count reaches 0.
        if (!this.hidden) {
            --this.count;
            if (this.count <= 0) {
                this.finished = true;
            }
        }
        // Restarts the cooldown after each firing that leaves the trigger live. For example, delay
        // 3 sets timer back to 75.
        if (!this.finished) {
            this.waiting = false;
            this.timer = this.delay * 25;
        }
    }

    /**
     * Checks the tile in front of the unit: facing 0 looks at y+1, 2 at y-1, 1 at x-1 and 3 at
     * x+1. Any other facing never matches.
     */
    private boolean hasAdjacentTarget(BoardUnit unit) {
        if (unit.facing == 0) {
            if (this.containsTile(unit.tileX, unit.tileY + 1)) {
                return true;
            }
        }
        else if (unit.facing == 2) {
            if (this.containsTile(unit.tileX, unit.tileY - 1)) {
                return true;
            }
        }
        else if (unit.facing == 1) {
            if (this.containsTile(unit.tileX - 1, unit.tileY)) {
                return true;
            }
        }
        else if (unit.facing == 3) {
            if (this.containsTile(unit.tileX + 1, unit.tileY)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null units and units with a non-zero inactive value never match. Mode 0 matches the player,
     * 2 any unit, 3 team 0 or above, 4 a negative team, 5 team 0 and 6 team 1. Mode 1 and unknown
     * modes match nothing.
     */
    public final boolean matchesMode(BoardUnit unit) {
        if (unit == null) {
            return false;
        }
        
        if (unit.inactive != 0) {
            return false;
        }
        
        switch (this.mode) {
        case 0: 
            if (unit == Game.player) {
                
                return true;
            }
            break;
        case 2: 
            if (unit != null) {
                
                return true;
            }
            break;
        case 3: 
            if (unit.team >= 0) {
                
                return true;
            }
            break;
        case 4: 
            if (unit.team < 0) {
                
                return true;
            }
            break;
        case 5: 
            if (unit.team == 0) {
                
                return true;
            }
            break;
        case 6: 
            if (unit.team == 1) {
                
                return true;
            }
        case 1: 
        default: 
            break;
        }
        
        return false;
    }

    /**
     * Tests a half-open rectangle from (tileX, tileY) of width by height. With origin (3, 5),
     * width 2 and height 1, tile (4, 5) is inside but (5, 5) is not. A zero width or height
     * contains nothing.
     */
    public final boolean containsTile(int x, int y) {
        if (x < this.tileX) {
            return false;
        }
        if (y < this.tileY) {
            return false;
        }
        if (x >= this.tileX + this.width) {
            return false;
        }
        if (y < this.tileY + this.height) {
            return true;
        }
        return false;
    }
}
