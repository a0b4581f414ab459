/**
 * Steers one computer-controlled BoardUnit. The constructor picks a name and loadout from the
 * bot's level and the unit's kind, then resetAI sets its starting mode. Each update runs a fixed
 * priority order: the cooldown gate, the back-off dodge after dropping an item, per-kind upkeep, a
 * target search along the four straight lines, attack or item choice, flag anchors, and finally
 * the movement of the current mode: wander, turn in place, patrol a radius, approach, or descend a
 * cost map. The two static cost maps are built once per map by initDistanceMaps from the type-5
 * and type-4 map events and are shared by every bot; setPursuit picks which one a bot follows.
 * Timing compares Game.tick against three deadlines: move cooldown, target-search lock and next
 * action.
 */
public final class BotController {
    /**
     * Set to true at the end of every constructor; nothing in this class clears it again.
     */
    public static boolean initialized;
    /**
     * Thirty names in three blocks of ten, one block per level band; the constructor draws only
     * from its band's block.
     */
    private static String[] nicknames = {"Major", "Mr.Pip", "Rookie", "Xxxnator", "Kruger",
                "pipyaka", "Baba-Jaga", "p10ner", "ProNoob", "Butthead", "General",
                "Botters", "XYZB0T", "Catchme", "YellowButt", "YellowHead",
                "Brainless", "Bugman", "Mr.Head", "c001b0t", "Cpt.Death", "HumanKiller",
                "R.I.P.", "upyachka", "SuppaBOT", "Ikillyou", "iddqd", "headshot!",
                "ONOTOLE", "DSS-b0t"};
    private BoardUnit unit;
    /**
     * Game.tick value before which update returns early. It is written only through
     * setMoveCooldown, so a zero or negative delay keeps the old deadline.
     */
    private long moveCooldownUntil;
    private boolean doubleClick;
    /**
     * Wall-clock stamp in milliseconds. moveInDirection compares it with a 300 ms window to decide
     * whether a step carries the double-click flag.
     */
    private long lastActionTime;
    public boolean moved;
    /**
     * Set by setPursuit and by the waypoint branch of update; at the end of update it becomes the
     * next value of moved.
     */
    private boolean deferred;
    private byte targetDir;
    public int level;
    /**
     * Limit on straight-line distance used by the target search and by the range checks that limit
     * distance.
     */
    private byte maxDistance;
    /**
     * Game.tick before which update skips the target search; set through setLockUntil.
     */
    private long lockUntil;
    /**
     * A one-in-n roll in decideMove that stays true until the bot actually picks a new direction.
     */
    private boolean rollOnce;
    /**
     * In mode 5, the radius around (targetX, targetY) that the bot may not leave. In mode 2, the
     * distance at which it stops approaching.
     */
    private int phaseCount;
    /**
     * Mode 4 counts it down to the next random turn. Mode 5 counts positive values down while
     * moving and negative values up while paused.
     */
    private int countdown;
    /**
     * Centre of the mode 5 patrol. Mode -1 walks straight to this cell.
     */
    public byte targetX;
    public byte targetY;
    /**
     * Non-zero while the back-off dodge started by tryUseItem is running; only the value
     * activeState is acted on.
     */
    private byte state;
    private static byte activeState = (byte) 1;
    private byte lastX;
    private byte lastY;
    /**
     * Direction toward the target when the dodge began; step 0 moves opposite to it and step 1
     * moves along it.
     */
    private byte chaseDir;
    private byte chaseStep;
    /**
     * Current behaviour. -1 walks to targetX/targetY, 0 wanders, 2 approaches a target, 4 turns in
     * place, 5 patrols a radius, and 6 follows costMap.
     */
    private int mode;
    /**
     * Mode entered when a target is locked: 2 for active roles and in missions, otherwise 0.
     */
    public int phase;
    /**
     * When false, moveInDirection refuses to step in the direction the unit already faces, so the
     * unit can turn but not advance.
     */
    private boolean movable;
    public boolean aggressive;
    /**
     * Copied into targeting whenever the search finds someone; applyCommand can switch it off.
     */
    private boolean useTargetLock;
    /**
     * When false, setMode ignores requests for mode 2.
     */
    private boolean allowMove;
    /**
     * Enables the automatic flag-route behaviour when gameState is 2 outside missions.
     */
    private boolean autoMode;
    /**
     * Set only for level 8; it relaxes several distance conditions in item choice.
     */
    public boolean fast;
    private boolean targeting;
    private BoardUnit target;
    private byte targetDist;
    private byte targetDirection;
    private boolean closeCombat;
    /**
     * Next Game.tick at which performAction may fire. For kind 2 it is also reused as a per-update
     * countdown of remaining aggression, set by onHit.
     */
    private long nextActionTime;
    /**
     * Ticks added to nextActionTime after each performAction; chosen per kind in the constructor.
     */
    private short actionDelay;
    /**
     * Fourteen slots, matching the item index range used by resetUnitState and assignRole;
     * accumulateCounts turns them into running totals.
     */
    public static int[] cumulativeCounts = new int[14];
    /**
     * Step costs from the type-5 event cell: the goal cell holds 1, each reachable cell holds its
     * distance plus 1, and walls or unreached cells hold 0.
     */
    public static short[][] pathCostA;
    /**
     * Same layout as pathCostA but measured from the type-4 event cell.
     */
    public static short[][] pathCostB;
    private static MapEvent spawnType5Point;
    private static MapEvent spawnType4Point;
    /**
     * Cell that team-0 bots walk to while base 1 has no target and flag 1 is away; they read it
     * but do not set it.
     */
    public static byte anchorX;
    public static byte anchorY;
    public static byte anchor2X;
    public static byte anchor2Y;
    /**
     * Goal cell of the current costMap, copied from the chosen map event by setPursuit.
     */
    private int waypointX;
    private int waypointY;
    /**
     * Points to pathCostA or pathCostB, never to a private copy, so every bot shares the same
     * arrays.
     */
    private short[][] costMap;
    /**
     * True while heading for the map event chosen for pursuit. setPursuit flips which event and
     * cost map that is, according to team.
     */
    private boolean pursuing;
    /**
     * Ticks left in a guard phase near the waypoint; -1 means no timer is running.
     */
    private int pursuitTimer;
    /**
     * Flipped by each propagateDistances call to alternate the sweep direction; reset to false
     * before each group of four sweeps.
     */
    private static boolean mapParity = false;
    
    /**
     * Builds the bot for an existing unit. Outside missions it names the unit and clears its
     * loadout; active roles and mission bots then get kind-specific delays and items.
     */
    public BotController(BoardUnit unit, int level) {
        movable = true;
        aggressive = true;
        useTargetLock = true;
        allowMove = true;
        autoMode = true;
        pursuing = false;
        pursuitTimer = -1;
        this.unit = unit;
        this.level = level;
        // Cleared first, so in mission mode the unit keeps an empty label.
        unit.label = "";
        unit.info = "";
        if (!Game.isMissionMode()) {
            // Snapshot of every current label, including this unit's own empty one, used to avoid
            // duplicate names.
            String[] existingLabels = new String[Game.units.size()];
            for (int i = 0; i < Game.units.size(); ++i) {
                existingLabels[i] = ((BoardUnit)Game.units.elementAt(i)).label;
            }
            String baseName = "";
            // Start index of this level's block. For 30 names it reduces to (level / 3) * 10, for
            // example level 4 gives (1 + 1) * 30 / 3 - 10 = 10, so names 10 to 19.
            final int firstThird = (1 + this.level / 3) * nicknames.length / 3 - nicknames.length / 3;
            int attempts = 999;
            while (attempts > 0) {
                // Random offset 0 to 9 inside the block.
                final int nameIdx = firstThird + GameBootstrap.random.nextInt(nicknames.length / 3);
                baseName = nicknames[nameIdx];
                boolean taken = false;
                for (int j = 0; j < existingLabels.length; ++j) {
                    // Prefix match, because stored labels already carry the level suffix added
                    // below.
                    if (existingLabels[j].startsWith(baseName)) {
                        taken = true;
                        break;
                    }
                }
                if (!taken) {
                    break;
                }
                if (--attempts == 0) {
                    // fallback pass over this level's name range; it only re-checks the last picked name
                    for (int j = 0; j < nicknames.length / 3; ++j) {
                        boolean stillTaken = false;
                        for (int k = 0; k < existingLabels.length; ++k) {
                            if (existingLabels[k].startsWith(baseName)) {
                                stillTaken = true;
                                break;
                            }
                        }
                        if (!stillTaken) {
                            break;
                        }
                    }
                }
            }
            unit.label = baseName;
            final StringBuffer sb = new StringBuffer();
            // Appends one of three suffixes by level band: 0 to 2, 3 to 5, and 6 and up.
            unit.label = sb.append(unit.label).append((this.level >= 3 && this.level <= 5) ? "^25~" : (this.level >= 6 ? "^26~" : "^24~")).toString();
            unit.applyLabel(unit.label);
            if (this.level == 8) {
                this.fast = true;
            }
            // Clears both item slots and all stats to -1, so the loadout is empty until something
            // assigns items.
            resetUnitState(unit);
        }
        // Defaults for ordinary bots: reach 8 and phase 0, so locking a target keeps them in
        // wander mode.
        this.maxDistance = 8;
        this.phase = 0;
        // Active roles and mission bots approach their targets (phase 2) and act every actionDelay
        // ticks.
        if (this.isActiveRole() || Game.isMissionMode()) {
            this.maxDistance = 8;
            this.phase = 2;
            this.actionDelay = 25;
            // Kinds 0 and 1 get a fixed primary item; kind 0 switches to item 1 from level 6.
            if (this.unit.kind == 1 || this.unit.kind == 0) {
                resetUnitState(this.unit);
                if (this.unit.kind == 1) {
                    this.unit.primaryItem = 12;
                }
                else if (this.unit.kind == 0) {
                    this.unit.primaryItem = 0;
                    if (this.level >= 6) {
                        this.unit.primaryItem = 1;
                    }
                }
            }
            if (this.unit.kind == 3) {
                this.actionDelay = 50;
            }
            if (this.unit.kind == 4) {
                this.actionDelay = 25;
            }
            if (this.unit.kind == 5) {
                this.actionDelay = 0;
            }
            if (this.unit.kind == 7) {
                resetUnitState(this.unit);
                this.unit.secondaryItem = 13;
            }
            if (this.unit.kind == 6) {
                this.actionDelay = 100;
            }
            if (this.unit.kind == 9) {
                this.actionDelay = 50;
            }
            // Recomputed after the loadout changes so the unit starts at the new maximum.
            this.unit.maxHp = this.unit.getMaxHp();
        }
        // resetAI assumes the role fields above are final, so it runs last.
        this.resetAI();
        BotController.initialized = true;
    }
    
    /**
     * Returns x moved one cell in direction dir (1 is -x, 3 is +x); other
     * directions leave it unchanged.
     */
    public static byte stepX(final byte dir, byte x) {
        switch (dir) {
            case 3: {
                x = (byte)(x + 1);
                break;
            }
            case 1: {
                x = (byte)(x - 1);
                break;
            }
        }
        return x;
    }
    
    /**
     * Returns y moved one cell in direction dir: 0 is +y and 2 is -y. Directions 1 and 3 leave it
     * unchanged.
     */
    public static byte stepY(final byte dir, byte y) {
        switch (dir) {
            case 2: {
                y = (byte)(y - 1);
                break;
            }
            case 0: {
                y = (byte)(y + 1);
                break;
            }
        }
        return y;
    }
    
    /**
     * Inverse of stepX: moves x one cell against dir. For example dir 3 gives x - 1.
     */
    public static byte stepBackX(final byte dir, byte x) {
        switch (dir) {
            case 1: {
                x = (byte)(x + 1);
                break;
            }
            case 3: {
                x = (byte)(x - 1);
                break;
            }
        }
        return x;
    }
    
    /**
     * Inverse of stepY: dir 0 gives y - 1 and dir 2 gives y + 1.
     */
    public static byte stepBackY(final byte dir, byte y) {
        switch (dir) {
            case 2: {
                y = (byte)(y + 1);
                break;
            }
            case 0: {
                y = (byte)(y - 1);
                break;
            }
        }
        return y;
    }
    
    /**
     * Gives x after count cells in direction dir, using the same mapping as directionTowards.
     */
    private static byte shiftX(final byte dir, byte pos, final byte count) {
        byte adjusted = pos;
        switch (dir) {
            case 1: {
                adjusted -= count;
                break;
            }
            case 3: {
                adjusted += count;
                break;
            }
            default: {
                break;
            }
        }
        return adjusted;
    }
    
    /**
     * y after count cells in direction dir: 0 adds and 2 subtracts. Like every helper here, the
     * result wraps as a byte.
     */
    private static byte shiftY(final byte dir, byte pos, final byte count) {
        byte adjusted = pos;
        switch (dir) {
            case 0: {
                adjusted += count;
                break;
            }
            case 2: {
                adjusted -= count;
                break;
            }
            default: {
                break;
            }
        }
        return adjusted;
    }
    
    /**
     * Checks the x axis first, so a diagonal offset yields a horizontal direction. For example,
     * from (2,5) to (4,1) the result is 3. Returns -1 only when both cells are the same.
     */
    public static byte directionTowards(final byte fromX, final byte fromY, final byte toX, final byte toY) {
        if (fromX > toX) {
            return 1;
        }
        if (toX > fromX) {
            return 3;
        }
        if (fromY > toY) {
            return 2;
        }
        if (toY > fromY) {
            return 0;
        }
        return -1;
    }
    
    /**
     * Computes (dir + 3) % 4; the +4 keeps the argument of the modulo non-negative for dir 0, so 0
     * becomes 3 and 2 becomes 1.
     */
    public static byte previousDirection(final byte dir) {
        return (byte)(Math.abs(dir - 1 + 4) % 4);
    }
    
    /**
     * Computes (dir + 1) % 4, so 3 wraps to 0.
     */
    public static byte nextDirection(final byte dir) {
        return (byte)(Math.abs(dir + 1) % 4);
    }
    
    /**
     * Swaps 0 with 2 and 1 with 3.
     */
    public static byte oppositeDirection(final byte dir) {
        return (byte)(Math.abs(dir + 2) % 4);
    }
    
    /**
     * In bounds and on a non-zero tile. The bounds check receives byte casts of the int arguments.
     */
    public static boolean isWalkable(final int x, final int y) {
        return Actor3.inBounds((byte)x, (byte)y) && Game.tileMap[x][y] != 0;
    }
    
    /**
     * True only where the Creature occupancy grid exists and holds exactly 1. A null grid or
     * out-of-range cell gives false.
     */
    private static boolean isMarked(final byte x, final byte y) {
        return Actor3.inBounds(x, y) && Creature.occupancy != null && Creature.occupancy[x][y] == 1;
    }
    
    /**
     * Ends any dodge sequence and forgets its origin and direction.
     */
    private void resetTracking() {
        this.state = 0;
        this.lastX = -1;
        this.lastY = -1;
        this.chaseDir = -1;
        this.chaseStep = 0;
    }
    
    public final void resetAI() {
        // Kind 2 starts passive until onHit. Kind 4 may neither enter mode 2 nor advance, so it
        // only turns in place.
        if (this.isActiveRole()) {
            if (this.unit.kind == 2) {
                this.aggressive = false;
            }
            if (this.unit.kind == 4) {
                this.allowMove = false;
                this.movable = false;
            }
        }
        else if (!Game.isMissionMode()) {
            // Ordinary bots outside missions start wandering.
            this.setModeSimple(0);
        }
        this.resetTracking();
        // Ten-tick pause before the first move.
        this.setMoveCooldown(10);
        // Makes the first decideMove pick a fresh direction instead of reusing targetDir.
        this.moved = true;
        // In the flag game (gameState 2, outside missions) the bot takes itself out of player
        // control and starts on the pursuit cost map.
        if (this.autoMode && GameBootstrap.gameState == 2 && !Game.isMissionMode()) {
            this.unit.playerControlled = false;
            this.setPursuit(true);
        }
    }
    
    /**
     * Sets the cooldown deadline n ticks ahead. For example, n = 6 - level is 0 at level 6, so no
     * new pause is set.
     */
    private void setMoveCooldown(final int n) {
        if (n <= 0) {
            return;
        }
        this.moveCooldownUntil = Game.tick + n;
    }
    
    /**
     * Postpones the next target search by n ticks; non-positive n keeps the previous deadline.
     */
    private void setLockUntil(final int n) {
        if (n <= 0) {
            return;
        }
        this.lockUntil = Game.tick + n;
    }
    
    /**
     * Steps in dir, deciding the flag passed to moveInDirection. When turning at level 5 or below,
     * levels 0 to 2 always pass true. Levels 3 to 5 pass true with chance 1/(6 - level): one in
     * three at level 3, always at level 5. Above level 5, or when already facing dir, false is
     * passed.
     */
    private boolean tryStep(final byte dir) {
        boolean doubleClick = false;
        if (dir != this.unit.facing && this.level <= 5) {
            doubleClick = true;
            if (this.level >= 3) {
                doubleClick = (GameBootstrap.random.nextInt(6 - this.level) == 0);
            }
        }
        return this.moveInDirection(dir, doubleClick);
    }
    
    /**
     * Returns whether the unit accepted the step. When turning, releaseUnit stamps lastActionTime
     * with the current time, so the 300 ms test below sets this.doubleClick; passing true zeroes
     * the stamp first, so the flag stays false for that step.
     */
    private boolean moveInDirection(final byte dir, final boolean doubleClick) {
        if (!this.unit.disabled) {
            if (this.unit.facing != dir) {
                this.releaseUnit();
                if (doubleClick) {
                    this.lastActionTime = 0L;
                }
            }
            else if (!this.movable) {
                return false;
            }
            this.doubleClick = false;
            // Within 300 ms of the last stamp the step carries the flag and the stamp is
            // refreshed, so quick successive steps keep chaining.
            if (System.currentTimeMillis() - this.lastActionTime < 300L) {
                this.doubleClick = true;
                this.lastActionTime = System.currentTimeMillis();
            }
            final boolean stepped = this.unit.requestStep(dir, this.doubleClick);
            // In host mode only accepted steps are sent, carrying the unit's slot, its tile after
            // the request, the direction and the flag.
            if (Game.isHostMode() && stepped) {
                Game.session.sendMove(this.unit.slot, this.unit.tileX, this.unit.tileY, dir, this.doubleClick);
            }
            return stepped;
        }
        return false;
    }
    
    /**
     * Stops the unit and stamps lastActionTime, which makes a following step in the 300 ms window
     * count as a double click.
     */
    private void releaseUnit() {
        if (this.unit == null || this.unit.disabled) {
            return;
        }
        this.lastActionTime = System.currentTimeMillis();
        this.unit.requestStop();
    }
    
    /**
     * Turns to face dir through moveInDirection. It does nothing when already facing dir or while
     * moveState is 1.
     */
    private void forceMoveDir(final byte dir) {
        if (this.unit == null || this.unit.disabled) {
            return;
        }
        if (this.unit.facing == dir || this.unit.moveState == 1) {
            return;
        }
        this.moveInDirection(dir, true);
        // Leaves the stamp at zero, so the next step in this facing falls outside the 300 ms
        // window.
        this.lastActionTime = 0L;
    }
    
    /**
     * Returns true when placeItem reports 0 for the item. When the item is floor-type and the bot
     * can back away, it also starts the two-step dodge in update.
     */
    public final boolean tryUseItem(final byte dir, final int item) {
        if (item == -1) {
            return false;
        }
        // Places the item on the unit's own tile; placeItem returning 0 is treated as success.
        final int result = this.unit.placeItem((byte)item, false, this.unit.tileX, this.unit.tileY, null);
        // A dodge is started only for floor-type items, when a direction was given and the bot can
        // back off from its tile against that direction.
        if (result == 0 && dir != -1 && Actor.isFloorType((byte)item) && this.canMoveSafely(this.unit.tileX, this.unit.tileY, dir)) {
            this.state = BotController.activeState;
            // The drop tile is remembered, so update can tell when the bot has left it and when it
            // has returned.
            this.lastX = this.unit.tileX;
            this.lastY = this.unit.tileY;
            this.chaseDir = dir;
            this.chaseStep = 0;
            // Stopping plus a short cooldown delays the back-off step. Missions wait 4 ticks;
            // levels 0 to 2 wait 3 - level ticks, for example 1 tick at level 2.
            if (Game.isMissionMode()) {
                this.releaseUnit();
                this.setMoveCooldown(4);
            }
            else if (this.level <= 2) {
                this.releaseUnit();
                this.setMoveCooldown(3 - this.level);
            }
        }
        return result == 0;
    }
    
    /**
     * Fires the kind-specific action and returns true, or returns false while waiting, while
     * moveState is 1, or for kind 2, which never acts.
     */
    public final boolean performAction() {
        if (this.unit.kind == 2) {
            return false;
        }
        // The subtraction keeps the comparison correct as tick grows; equality already allows the
        // action.
        if (Game.tick - this.nextActionTime >= 0L && this.unit.moveState != 1) {
            if (this.unit.kind == 3) {
                Actor.create((byte)(-4), this.unit.tileX, this.unit.tileY, this.unit, null);
                this.unit.setHealing(30, 8);
            }
            if (this.unit.kind == 4) {
                Actor.create((byte)(-5), this.unit.tileX, this.unit.tileY, this.unit, null);
                this.unit.damageTaken = 10;
                // The visual effect is placed ahead of the unit along its facing and moves 10
                // units per step that way. Without a loaded effect sprite the action still
                // happens.
                if (Game.effectSprite != null) {
                    int offsetX = 0;
                    int offsetY = 0;
                    int velX = 0;
                    int velY = 0;
                    switch (this.unit.facing) {
                        case 0: {
                            offsetX = 0;
                            offsetY = 15;
                            velX = 0;
                            velY = 10;
                            break;
                        }
                        case 2: {
                            offsetX = 0;
                            offsetY = -20;
                            velX = 0;
                            velY = -10;
                            break;
                        }
                        case 3: {
                            offsetX = 20;
                            offsetY = 0;
                            velX = 10;
                            velY = 0;
                            break;
                        }
                        case 1: {
                            offsetX = -20;
                            offsetY = 0;
                            velX = -10;
                            velY = 0;
                            break;
                        }
                    }
                    final Effect effect = new Effect((byte)1, Game.effectSprite, 0, this.unit.posX / 10 + offsetX, this.unit.posY / 10 + offsetY, velX, velY);
                    effect.elapsed = 50;
                    if (this.unit.facing == 1) {
                        effect.visible = true;
                    }
                }
            }
            if (this.unit.kind == 5) {
                // Kind 5 spawns a Tower with the unit's maxHp. Sound plays only when the tile is
                // on screen; debris uses a random frame of the debris sprite.
                Tower.create((byte)6, (byte)3, this.unit.posX / 10 + 10, this.unit.posY / 10 + 5, 0, this.unit.maxHp, null, null, -1);
                if (Actor3.isOnScreen(this.unit.tileX, this.unit.tileY)) {
                    GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxExplosion, 0);
                }
                if (Game.debrisSprite != null) {
                    new MapEntity(Game.debrisSprite, (byte)GameBootstrap.random.nextInt(Game.debrisSprite.frameCount), this.unit.posX / 10, this.unit.posY / 10, GameBootstrap.spawnCount);
                }
            }
            if (this.unit.kind == 6) {
                final Actor actor = Actor.create((byte)(-6), this.unit.tileX, this.unit.tileY, this.unit, null);
                // The spawned actor inherits the bot's current target, which may be null.
                actor.target = this.target;
            }
            if (this.unit.kind == 8) {
                this.unit.startMoveTo(Game.player.tileX, Game.player.tileY);
            }
            if (this.unit.kind == 9) {
                // Kind 9 warps along the cached target direction by the cached distance to the
                // target.
                this.unit.warp(this.unit.tileX, this.unit.tileY, this.targetDirection, this.targetDist, true, true, false, (byte)3, (byte)(-1), (byte)0, (byte)0);
            }
            // For example, kind 3 with actionDelay 50 acting at tick 1000 can act again from tick
            // 1050.
            this.nextActionTime = Game.tick + this.actionDelay;
            return true;
        }
        return false;
    }
    
    /**
     * Kinds 2, 3, 5, 6, 8 and 9. Kind 4 counts separately as the special role; every other kind
     * takes the item-based attack path.
     */
    public final boolean isActiveRole() {
        return this.unit.kind == 2 || this.unit.kind == 3 || this.unit.kind == 6 || this.unit.kind == 5 || this.unit.kind == 8 || this.unit.kind == 9;
    }
    
    public final boolean isSpecialRole() {
        return this.unit.kind == 4;
    }
    
    public final boolean isValidTarget(final BoardUnit boardUnit) {
        return isTargetAllowed(boardUnit, this.unit);
    }
    
    /**
     * With no seeker, or when GameBootstrap.canContinue is false, anything is allowed. Otherwise a
     * candidate with team -1 is allowed only if it is kind 2 with an aggressive owner, or kind 3
     * facing a seeker that has a team. Any other candidate must differ in team; for example,
     * seeker team 0 and candidate team 1 gives true.
     */
    public static boolean isTargetAllowed(final BoardUnit candidate, final BoardUnit seeker) {
        if (seeker == null) {
            return true;
        }
        if (GameBootstrap.canContinue()) {
            if (candidate.team == -1) {
                if (candidate.owner != null && candidate.kind == 2 && candidate.owner.aggressive) {
                    return true;
                }
                if (candidate.kind == 3) {
                    if (seeker.team != -1) {
                        return true;
                    }
                    return false;
                }
                return false;
            }
            else if (seeker.team != candidate.team) {
                return true;
            }
            return false;
        }
        return true;
    }
    
    /**
     * Only a stat of exactly 0 counts as not ready, so the -1 written by resetUnitState counts as
     * prepared. Negative item indexes give false.
     */
    private boolean isPrepared(final byte item) {
        return item >= 0 && this.unit.stats[item] != 0;
    }
    
    /**
     * The target must share the bot's row or column. Distance 1 or less always passes. Beyond
     * that, an optional maxDistance cap applies, and every cell strictly between must be walkable.
     * For example, from (3,3) to (3,7) at distance 4 it checks (3,4), (3,5) and (3,6).
     */
    private boolean isWithinRange(final byte x, final byte y, final boolean limitDistance) {
        if (this.unit.tileX != x && this.unit.tileY != y) {
            return false;
        }
        final byte distance = (byte)Actor3.distance(x, y, this.unit.tileX, this.unit.tileY);
        if (distance <= 1) {
            return true;
        }
        if (limitDistance && distance > this.maxDistance) {
            return false;
        }
        final byte dir = directionTowards(this.unit.tileX, this.unit.tileY, x, y);
        for (int i = 1; i < distance; ++i) {
            if (!isWalkable(shiftX(dir, this.unit.tileX, (byte)i), shiftY(dir, this.unit.tileY, (byte)i))) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Decides whether the bot can back away from (x,y) against dir. Any cell more than one step
     * from the unit fails; a neighbour passes with no further check.
     */
    private boolean canMoveSafely(final byte x, final byte y, final byte dir) {
        if (dir < 0 || dir > 3 || !this.movable) {
            return false;
        }
        final byte distance = (byte)Actor3.distance(x, y, this.unit.tileX, this.unit.tileY);
        if (distance > 1) {
            return false;
        }
        // On the unit's own tile, the cell behind must be enterable; from level 2 it must also not
        // be marked in the occupancy grid.
        if (distance == 0) {
            final byte behindX = stepX(oppositeDirection(dir), this.unit.tileX);
            final byte behindY = stepY(oppositeDirection(dir), this.unit.tileY);
            if (!this.unit.canEnter(this.unit.tileX, this.unit.tileY, oppositeDirection(dir)) || (this.level >= 2 && isMarked(behindX, behindY))) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns four entries indexed by direction: open entries hold GameBootstrap.menuState and
     * closed ones 0. Returns null when there is no map, the cell is out of bounds, or nothing is
     * open.
     */
    private byte[] computeMoveOptions(final byte x, final byte y) {
        if (Game.tiles == null) {
            return null;
        }
        if (!Actor3.inBounds(x, y)) {
            return null;
        }
        final byte[] options = new byte[4];
        boolean noOption = true;
        for (int i = 0; i < 4; ++i) {
            final byte nextX = stepX((byte)i, x);
            final byte nextY = stepY((byte)i, y);
            options[i] = 0;
            if (!Actor3.inBounds(nextX, nextY)) {
                continue;
            }
            boolean open = this.unit.canEnter(x, y, (byte)i);
            // From level 2, occupied cells count as closed.
            if (this.level > 1 && isMarked(nextX, nextY)) {
                open = false;
            }
            // In patrol mode, cells farther than phaseCount from the patrol centre count as
            // closed.
            if (this.mode == 5 && Actor3.distance(nextX, nextY, this.targetX, this.targetY) > this.phaseCount) {
                open = false;
            }
            options[i] = (open ? GameBootstrap.menuState : 0);
            if (options[i] == 0) {
                continue;
            }
            noOption = false;
        }
        if (noOption) {
            return null;
        }
        return options;
    }
    
    /**
     * A hit turns kind 2 aggressive for 250 updates; update counts nextActionTime down and ends
     * aggression at 0.
     */
    public final void onHit() {
        if (this.isActiveRole() && this.unit.kind == 2) {
            this.nextActionTime = 250L;
            this.aggressive = true;
        }
    }
    
    /**
     * Runs once per game tick. The stages are ordered by priority, and several of them return
     * early so later stages are skipped.
     */
    public final void update() {
        // Mode -1 steps toward targetX/targetY, x first. It runs before the cooldown gate, so it
        // ignores the move cooldown.
        if (this.mode == -1) {
            if (this.unit.tileX < this.targetX) {
                this.tryStep((byte)3);
            }
            else if (this.unit.tileX > this.targetX) {
                this.tryStep((byte)1);
            }
            else if (this.unit.tileY < this.targetY) {
                this.tryStep((byte)0);
            }
            else if (this.unit.tileY > this.targetY) {
                this.tryStep((byte)2);
            }
        }
        if (Game.tick - this.moveCooldownUntil < 0L) {
            return;
        }
        // Dodge sequence started by tryUseItem: step 0 backs away opposite chaseDir, step 1 steps
        // back along chaseDir. Any diagonal or longer-than-one displacement, or returning to the
        // origin, ends the sequence.
        if (this.state != 0) {
            // Only the activeState value is handled; any other non-zero state just blocks the rest
            // of update.
            if (this.state == BotController.activeState) {
                if (this.chaseStep == 0) {
                    // Low levels and missions back off with the flag-suppressing move; higher
                    // levels use tryStep's chance-based turning.
                    if (this.level <= 2 || Game.isMissionMode()) {
                        this.moveInDirection(oppositeDirection(this.chaseDir), true);
                    }
                    else {
                        this.tryStep(oppositeDirection(this.chaseDir));
                    }
                    // Leaving the drop tile moves the sequence to step 1, then pauses: 3 ticks in
                    // missions, otherwise 6 - level up to level 6, for example 3 ticks at level 3.
                    if (this.unit.tileX != this.lastX || this.unit.tileY != this.lastY) {
                        this.chaseStep = 1;
                        this.releaseUnit();
                        if (Game.isMissionMode()) {
                            this.releaseUnit();
                            this.setMoveCooldown(3);
                        }
                        else if (this.level <= 6) {
                            this.setMoveCooldown(6 - this.level);
                        }
                    }
                }
                else if (this.chaseStep == 1) {
                    if (this.level <= 2) {
                        this.moveInDirection(this.chaseDir, true);
                    }
                    else {
                        this.tryStep(this.chaseDir);
                    }
                    if (this.unit.tileX == this.lastX && this.unit.tileY == this.lastY) {
                        this.releaseUnit();
                        this.resetTracking();
                    }
                    else if ((this.unit.tileX != this.lastX && this.unit.tileY != this.lastY) || Math.abs(this.unit.tileX - this.lastX) > 1 || Math.abs(this.unit.tileY - this.lastY) > 1) {
                        this.resetTracking();
                    }
                }
            }
            // Clearing moved keeps decideMove from picking a new direction on the tick after the
            // dodge.
            this.moved = false;
            return;
        }
        if (this.isActiveRole()) {
            if (this.unit.kind == 2) {
                // Counts down the 250 set by onHit; at zero the unit turns passive again.
                if (this.nextActionTime > 0L) {
                    --this.nextActionTime;
                }
                else {
                    this.aggressive = false;
                }
                if (this.aggressive) {
                    // While aggressive, kind 2 holds its wait time at 3 on every update.
                    this.unit.setWaitTime(3);
                }
            }
            else if (this.unit.kind == 9) {
                // Kind 9 reacts to each unit of another team on its own tile with a Tower at the
                // tile centre (tile * 30 + 15) and a move call; it checks every unit, so several
                // may trigger in one tick.
                for (int n = 0; n < Game.units.size(); ++n) {
                    final BoardUnit other = (BoardUnit)Game.units.elementAt(n);
                    if (other != null && other.team != this.unit.team && this.unit.tileX == other.tileX && this.unit.tileY == other.tileY) {
                        Tower.create((byte)0, (byte)0, this.unit.tileX * 30 + 15, this.unit.tileY * 30 + 15, 0, 30, this.unit, this.unit, -1);
                        this.unit.performMove((byte)(-1), (byte)(-1), false, false);
                        if (Actor3.isOnScreen(this.unit.tileX, this.unit.tileY)) {
                            GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxExplosion, 0);
                        }
                    }
                }
            }
        }
        // Kind 4 is forced into turn-in-place mode 4 whenever something else changed its mode.
        if (this.isSpecialRole() && this.mode != 4) {
            this.setModeSimple(4);
        }
        // Searches only while aggressive and once the lock has expired. A miss postpones the next
        // search by 3 ticks; a hit caches distance and direction to the target.
        if (this.aggressive && Game.tick - this.lockUntil >= 0L) {
            this.target = findNearestTarget(this.unit.tileX, this.unit.tileY, true, this.maxDistance, this.unit);
            if (this.target != null) {
                this.targetDist = (byte)Actor3.distance(this.target.tileX, this.target.tileY, this.unit.tileX, this.unit.tileY);
                this.targetDirection = directionTowards(this.unit.tileX, this.unit.tileY, this.target.tileX, this.target.tileY);
                if (this.useTargetLock) {
                    this.targeting = true;
                }
                else {
                    this.targeting = false;
                }
            }
            else {
                this.targetDist = 0;
                this.targeting = false;
                this.setLockUntil(3);
            }
        }
        // Breaking out of this block ends target handling for this tick, and update continues with
        // the stages below.
        targetHandling: {
            if (this.targeting) {
                if (this.isActiveRole()) {
                    // Kinds 8 and 6 keep their target even out of straight clear range. Other
                    // active kinds drop it and wait 10 ticks before searching again.
                    if (this.target != null && this.unit.kind != 8 && this.unit.kind != 6 && !this.isWithinRange(this.target.tileX, this.target.tileY, true)) {
                        this.clearTarget();
                        break targetHandling;
                    }
                    // Phase 2 enters approach mode, which sets phaseCount to 4; it is overwritten
                    // with the kind's range below.
                    this.setModeSimple(this.phase);
                    boolean ranged = false;
                    int range = 0;
                    if (this.unit.kind == 3) {
                        ranged = true;
                        range = 5;
                    }
                    if (this.unit.kind == 5) {
                        ranged = true;
                        range = 1;
                    }
                    if (this.unit.kind == 6 || this.unit.kind == 8) {
                        ranged = true;
                        range = 7;
                    }
                    if (this.unit.kind == 9) {
                        ranged = true;
                        range = 3;
                    }
                    // Acting needs the unit to face the target, so the first ticks are spent
                    // turning.
                    if (this.unit.facing != this.targetDirection) {
                        this.forceMoveDir(this.targetDirection);
                        break targetHandling;
                    }
                    if (this.mode == 2) {
                        // Mode 2 then stops approaching at the action range. For example, kind 3
                        // with range 5 approaches from distance 7 and acts once the distance is 5
                        // or less.
                        this.phaseCount = range;
                    }
                    if (ranged && this.targetDist <= range) {
                        this.performAction();
                    }
                }
                else if (this.isSpecialRole()) {
                    if (this.target != null && !this.isWithinRange(this.target.tileX, this.target.tileY, true)) {
                        this.targeting = false;
                        break targetHandling;
                    }
                    if (this.unit.facing == this.targetDirection) {
                        this.performAction();
                        break targetHandling;
                    }
                    this.forceMoveDir(this.targetDirection);
                }
                else if (this.target != null) {
                    if (this.unit.tileX != this.target.tileX && this.unit.tileY != this.target.tileY) {
                        this.clearTarget();
                        break targetHandling;
                    }
                    if (this.targetDirection == -1) {
                        this.clearTarget();
                        break targetHandling;
                    }
                    // Manhattan distance in cells. Since the target shares a row or column, it is
                    // the straight-line gap.
                    final byte n = (this.target != null) ? ((byte)(Math.abs(this.target.tileX - this.unit.tileX) + Math.abs(this.target.tileY - this.unit.tileY))) : 0;
                    final byte dir = this.targetDirection;
                    // Whether the bot could back off from its own tile against the target
                    // direction after dropping an item.
                    final boolean canDodge = this.canMoveSafely(this.unit.tileX, this.unit.tileY, dir);
                    final boolean withinRange = this.isWithinRange(this.target.tileX, this.target.tileY, false);
                    final boolean vulnerable = this.target.vulnerable;
                    boolean useItem = false;
                    byte item = (byte)this.unit.primaryItem;
                    // The primary item is tried first. In line of sight, floor-type items need
                    // either a vulnerable target within 3 cells, with no dodge, or room to dodge
                    // plus a gap of at least 2 unless fast.
                    if (this.isPrepared(item)) {
                        if (withinRange) {
                            if (Actor.isFloorType(item)) {
                                floorCheck: {
                                    if (vulnerable && n <= 3) {
                                        useItem = true;
                                        this.closeCombat = false;
                                    }
                                    else {
                                        if (!canDodge) {
                                            break floorCheck;
                                        }
                                        if (n < 2 && !this.fast) {
                                            break floorCheck;
                                        }
                                        useItem = true;
                                        this.closeCombat = true;
                                    }
                                    // Item 0 is never placed more than 4 cells away. For example,
                                    // n = 5 cancels it even if the checks above passed.
                                    if (item == 0 && n > 4) {
                                        useItem = false;
                                    }
                                }
                            }
                            else if (Actor.isSolidType(item)) {
                                // Solid door-type items need a gap over 3; other solid items need
                                // at least 2; fast bots skip both limits.
                                if (Actor.isDoorType(item)) {
                                    if (n > 3 || this.fast) {
                                        useItem = true;
                                    }
                                }
                                else if (n >= 2 || this.fast) {
                                    useItem = true;
                                }
                            }
                            // From level 3, bots that are not fast hold back road-type items when
                            // the target is closer than 3 cells and has 25 or more hp.
                            if (!this.fast && Actor.isRoadType(item) && this.level >= 3 && n < 3 && this.target.hp >= 25) {
                                useItem = false;
                            }
                        }
                        else if (Actor.isDoorType(item)) {
                            useItem = true;
                        }
                    }
                    // The secondary item is the fallback, and it requires line of sight. Solid
                    // items always qualify.
                    if (!useItem) {
                        item = (byte)this.unit.secondaryItem;
                        if (this.isPrepared(item) && withinRange) {
                            if (Actor.isSolidType(item)) {
                                useItem = true;
                            }
                            else if (Actor.isLiquidType(item) && !this.fast) {
                                useItem = false;
                                // Liquid items are used only when the target is directly behind
                                // the bot's facing and within 5 cells, with chance 1/n; for
                                // example, n = 4 gives one in four, and n = 0 uses one in three.
                                if (dir == oppositeDirection(this.unit.facing) && n <= 5) {
                                    if (n <= 0) {
                                        useItem = (GameBootstrap.random.nextInt(3) == 0);
                                    }
                                    else {
                                        useItem = (GameBootstrap.random.nextInt(n) == 0);
                                    }
                                }
                            }
                        }
                    }
                    final byte weapon = useItem ? item : (byte)(-1);
                    // With nothing to place, the target is dropped and the search waits 10 ticks.
                    if (weapon == -1) {
                        this.clearTarget();
                        break targetHandling;
                    }
                    this.setModeSimple(this.phase);
                    // Non-floor items need the bot to face the target and are placed without a
                    // dodge direction unless closeCombat was set. Floor items are dropped after
                    // stopping, and tryUseItem may then start the dodge.
                    if (!Actor.isFloorType(weapon)) {
                        if (this.unit.facing == this.targetDirection) {
                            this.tryUseItem(this.closeCombat ? this.targetDirection : -1, weapon);
                            break targetHandling;
                        }
                        this.forceMoveDir(this.targetDirection);
                    }
                    else {
                        this.releaseUnit();
                        this.tryUseItem(this.closeCombat ? this.targetDirection : -1, weapon);
                    }
                }
            }
        }
        // Secondary abilities are tried only on ticks where moved is set. There is a one-in-15
        // chance when both side directions are closed, plus a separate one-in-100 chance
        // regardless.
        if (this.unit.secondaryItem != -1 && this.moved && this.isPrepared((byte)this.unit.secondaryItem)) {
            if (GameBootstrap.random.nextInt(15) == 0) {
                final byte[] options = this.computeMoveOptions(this.unit.tileX, this.unit.tileY);
                if (options != null && options[previousDirection(this.unit.facing)] == 0 && options[nextDirection(this.unit.facing)] == 0) {
                    this.tryUseAbility();
                }
            }
            if (GameBootstrap.random.nextInt(100) == 0) {
                this.tryUseAbility();
            }
        }
        // Flag-game anchors. If the other base has no target, the flag is away and the anchor is
        // in clear straight range, the bot walks to the anchor and skips the rest of update. Once
        // there, a bot of the matching team switches to the non-pursuit cost map.
        if (GameBootstrap.gameState == 2 && !Game.isMissionMode()) {
            if (Game.baseTeam1.target == null && !Game.isFlagHome((byte)1) && this.isWithinRange(BotController.anchorX, BotController.anchorY, true)) {
                if (this.unit.tileX != BotController.anchorX || this.unit.tileY != BotController.anchorY) {
                    this.tryStep(directionTowards(this.unit.tileX, this.unit.tileY, BotController.anchorX, BotController.anchorY));
                    return;
                }
                if (this.unit.team == 0) {
                    this.setPursuit(false);
                }
            }
            if (Game.baseTeam0.target == null && !Game.isFlagHome((byte)0) && this.isWithinRange(BotController.anchor2X, BotController.anchor2Y, true)) {
                if (this.unit.tileX != BotController.anchor2X || this.unit.tileY != BotController.anchor2Y) {
                    this.tryStep(directionTowards(this.unit.tileX, this.unit.tileY, BotController.anchor2X, BotController.anchor2Y));
                    return;
                }
                if (this.unit.team == 1) {
                    this.setPursuit(false);
                }
            }
        }
        // Idle movement when no target is locked.
        if (!this.targeting) {
            if (this.mode == 0) {
                this.decideMove(20);
            }
            if (this.mode == 4) {
                // Mode 4 turns every 25 to 74 ticks. At GameBootstrap.level 1 it only picks
                // directions 2 or 3.
                --this.countdown;
                if (this.countdown <= 0) {
                    if (GameBootstrap.level == 1) {
                        this.forceMoveDir((byte)(2 + GameBootstrap.random.nextInt(2)));
                    }
                    else {
                        this.forceMoveDir((byte)GameBootstrap.random.nextInt(4));
                    }
                    this.countdown = 25 + GameBootstrap.random.nextInt(50);
                }
            }
            // Patrol alternates between moving for the positive countdown (50 at first, then 25 to
            // 74 ticks) and pausing for 1 to 50 ticks, counted as a negative value rising to 0.
            if (this.mode == 5) {
                if (this.countdown > 0) {
                    this.decideMove(15);
                    --this.countdown;
                    if (this.countdown <= 0) {
                        this.countdown = -(1 + GameBootstrap.random.nextInt(50));
                    }
                }
                else if (this.countdown < 0) {
                    ++this.countdown;
                    if (this.countdown >= 0) {
                        this.countdown = 25 + GameBootstrap.random.nextInt(50);
                    }
                }
            }
        }
        // Approach mode steps toward the target while farther than phaseCount, otherwise stops and
        // faces it.
        if (this.mode == 2) {
            boolean lost = true;
            boolean approach = false;
            if (this.target != null && this.isWithinRange(this.target.tileX, this.target.tileY, true)) {
                this.targetDir = this.targetDirection;
                if (this.targetDist > this.phaseCount) {
                    approach = true;
                }
                lost = false;
            }
            // A lost target returns to wandering, but this tick still acts on the last targetDir.
            if (lost) {
                this.setModeSimple(0);
            }
            if (approach) {
                this.tryStep(this.targetDir);
            }
            else {
                this.releaseUnit();
                this.forceMoveDir(this.targetDir);
            }
        }
        // Cost-map mode walks downhill. For example, with a current cost of 7 and neighbours at 6
        // and 8, it steps toward 6. Neighbours with cost 0 are walls or unreached cells and are
        // skipped.
        if (this.mode == 6) {
            pathStep: {
                // A new direction is chosen only when moved is set; otherwise the bot keeps
                // stepping along targetDir.
                if (this.moved) {
                    if (this.costMap == null) {
                        this.setModeSimple(0);
                        break pathStep;
                    }
                    short lowestCost = this.costMap[this.unit.tileX][this.unit.tileY];
                    byte bestDir = -1;
                    for (int i = 0; i < 4; ++i) {
                        final byte nextX = stepX((byte)i, this.unit.tileX);
                        final byte nextY = stepY((byte)i, this.unit.tileY);
                        if (Actor3.inBounds(nextX, nextY) && this.costMap[nextX][nextY] != 0 && this.costMap[nextX][nextY] < lowestCost) {
                            lowestCost = this.costMap[nextX][nextY];
                            bestDir = (byte)i;
                        }
                    }
                    if (bestDir != -1) {
                        this.targetDir = bestDir;
                    }
                    else if (this.unit.tileX == this.waypointX && this.unit.tileY == this.waypointY) {
                        byte team = this.unit.team;
                        if (this.pursuing) {
                            team = (byte)((this.unit.team == 0) ? 1 : 0);
                            if (Game.isFlagHome(team)) {
                                this.setPursuit(false);
                            }
                            else {
                                this.aggressive = true;
                                this.pursuitTimer = 50;
                                this.setMode(5, 10, this.waypointX, this.waypointY);
                            }
                        }
                        else if (Game.isFlagHome(team)) {
                            this.setPursuit(true);
                        }
                        else {
                            this.aggressive = true;
                            this.pursuitTimer = 125;
                            this.setMode(5, 20, this.waypointX, this.waypointY);
                        }
                        // Makes moved true on the next update, so the next mode picks a fresh
                        // direction at once.
                        this.deferred = true;
                        break pathStep;
                    }
                }
                this.tryStep(this.targetDir);
            }
        }
        // Timer for the flag game. An auto bot that fell back to wandering re-enters its cost map
        // at once; a guard phase counts down and then decides the next route.
        if (GameBootstrap.gameState == 2 && this.autoMode && !Game.isMissionMode() && (this.pursuitTimer != -1 || this.mode == 0)) {
            if (this.mode == 0) {
                this.setPursuit(this.pursuing);
                return;
            }
            if (this.pursuitTimer > 0) {
                --this.pursuitTimer;
            }
            if (this.pursuitTimer <= 0) {
                this.pursuitTimer = -1;
                byte team = this.unit.team;
                // After guarding near the pursuit goal, it restarts pursuit if the other team's
                // flag can be taken; otherwise it clears its target and guards within 20 cells for
                // another 125 ticks.
                if (this.pursuing) {
                    team = (byte)((this.unit.team == 0) ? 1 : 0);
                    if (canCaptureFlag(team)) {
                        this.setPursuit(true);
                    }
                    else {
                        this.pursuitTimer = 125;
                        this.setModeSimple(-1);
                        this.setMode(5, 20, this.waypointX, this.waypointY);
                    }
                }
                else if (canCaptureFlag(team)) {
                    this.setPursuit(false);
                }
                else {
                    this.pursuitTimer = 50;
                    this.setMode(5, 10, this.waypointX, this.waypointY);
                }
            }
        }
        // Only setPursuit and the waypoint branch set deferred, so moved carries their request
        // into exactly the next update and is otherwise cleared here.
        this.moved = this.deferred;
        this.deferred = false;
    }
    
    /**
     * Returns the nearest allowed unit on the four straight lines from (fromX, fromY), up to range
     * - 1 cells away, or null. Ties at the same distance go to the lower direction index.
     */
    public static BoardUnit findNearestTarget(final byte fromX, final byte fromY, final boolean requireMap, final int range, final BoardUnit seeker) {
        if (BoardUnit.occupancy == null) {
            return null;
        }
        if (requireMap && Game.tiles == null) {
            return null;
        }
        // First pass: flags each direction whose line holds an occupancy entry for another slot.
        // When requireMap is false, a zero tile ends that line; when it is true, tiles are not
        // consulted.
        final boolean[] occupiedDir = new boolean[4];
        for (int i = 0; i < 4; ++i) {
            for (int j = 1; j < range; ++j) {
                final byte cellX = shiftX((byte)i, fromX, (byte)j);
                final byte cellY = shiftY((byte)i, fromY, (byte)j);
                if (!Actor3.inBounds(cellX, cellY)) {
                    continue;
                }
                if (!requireMap && Game.tileMap[cellX][cellY] == 0) {
                    break;
                }
                // The seeker's own slot is ignored, so the bot never flags the cell it stands on
                // or its own entries.
                if (BoardUnit.occupancy[cellX][cellY] != 0 && BoardUnit.occupancy[cellX][cellY] != seeker.slot) {
                    occupiedDir[i] = true;
                    break;
                }
            }
        }
        // Second pass: walks outward one distance at a time over the flagged directions and
        // returns the first candidate that isTargetAllowed accepts. Kind 2 seekers never pick kind
        // 4.
        for (int j = 1; j < range; ++j) {
            for (int k = 0; k < 4; ++k) {
                if (occupiedDir[k]) {
                    final byte cellX = shiftX((byte)k, fromX, (byte)j);
                    final byte cellY = shiftY((byte)k, fromY, (byte)j);
                    if (Actor3.inBounds(cellX, cellY)) {
                        final BoardUnit[] found = BoardUnit.findUnitsAt(cellX, cellY, 3, seeker);
                        if (found != null) {
                            for (int l = 0; l < found.length; ++l) {
                                if (isTargetAllowed(found[l], seeker) && (seeker.kind != 2 || found[l].kind != 4)) {
                                    return found[l];
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Drops the target and blocks new searches for 10 ticks.
     */
    private void clearTarget() {
        this.setLockUntil(10);
        this.targeting = false;
        this.target = null;
    }
    
    private void tryUseAbility() {
        final byte item = (byte)this.unit.secondaryItem;
        if (Actor.isLiquidType(item) && this.isPrepared(item)) {
            stepX((byte)(-1), item);
        }
    }
    
    /**
     * Switches mode. Mode 2 is refused, leaving the mode unchanged, when allowMove is false. Mode
     * 5 records its centre and radius and starts a 50-tick moving phase. Mode -1 drops the target
     * and turns aggression off.
     */
    private void setMode(final int newMode, final int newPhaseCount, final int x, final int y) {
        switch (newMode) {
            case 2: {
                if (!this.allowMove) {
                    return;
                }
                this.phaseCount = 4;
                break;
            }
            case 5: {
                this.phaseCount = newPhaseCount;
                this.targetX = (byte)x;
                this.targetY = (byte)y;
                this.countdown = 50;
                break;
            }
            case -1: {
                this.clearTarget();
                this.aggressive = false;
                break;
            }
        }
        this.mode = newMode;
    }
    
    /**
     * The radius and centre arguments are used only by mode 5.
     */
    private void setModeSimple(final int newMode) {
        this.setMode(newMode, 1, -1, -1);
    }
    
    /**
     * Chooses a goal by team: team 0 pursuing, or team 1 not pursuing, heads to the type-5 event
     * on pathCostA; the other two cases head to the type-4 event on pathCostB. Without that event,
     * only pursuing changes.
     */
    private void setPursuit(final boolean pursuing) {
        this.pursuing = pursuing;
        MapEvent goal;
        if (this.unit.team == 1) {
            goal = ((!pursuing) ? BotController.spawnType5Point : BotController.spawnType4Point);
        }
        else {
            goal = (pursuing ? BotController.spawnType5Point : BotController.spawnType4Point);
        }
        if (goal == null) {
            return;
        }
        if (goal == BotController.spawnType5Point) {
            this.costMap = BotController.pathCostA;
        }
        else {
            if (goal != BotController.spawnType4Point) {
                return;
            }
            this.costMap = BotController.pathCostB;
        }
        this.waypointX = goal.x;
        this.waypointY = goal.y;
        // Pursuing bots start aggressive with chance one in two; otherwise they ignore targets on
        // the way.
        this.aggressive = (this.pursuing && GameBootstrap.random.nextInt(2) == 0);
        this.pursuitTimer = -1;
        this.mode = 6;
        // The deferred move forces the first descent step on the next update.
        this.deferred = true;
    }
    
    /**
     * Picks and steps a direction. Staying on course needs an enterable cell ahead and, in mode 5,
     * a cell still within phaseCount of the centre.
     */
    private void decideMove(final int n) {
        int outcome = 0;
        if (this.unit.facing != -1) {
            if (this.mode == 5) {
                final int dist = Actor3.distance(stepX(this.unit.facing, this.unit.tileX), stepY(this.unit.facing, this.unit.tileY), this.targetX, this.targetY);
                // Overshoot ahead in patrol: by 1 cell, it repicks; by 2, it turns around; by
                // more, it leaves patrol for wandering. For example, radius 3 with the cell ahead
                // at distance 5 turns back.
                if (dist > this.phaseCount) {
                    if (dist - this.phaseCount == 1) {
                        outcome = 0;
                    }
                    else {
                        outcome = ((dist - this.phaseCount == 2) ? -1 : -2);
                    }
                }
                else if (this.unit.canEnter(this.unit.tileX, this.unit.tileY, this.unit.facing)) {
                    outcome = 1;
                }
            }
            else if (this.unit.canEnter(this.unit.tileX, this.unit.tileY, this.unit.facing)) {
                outcome = 1;
            }
        }
        // Without moved set, and with the way ahead blocked, the old targetDir is retried without
        // choosing again.
        if (this.moved || outcome == 1) {
            boolean pick = false;
            if (outcome != 1) {
                pick = true;
                if (outcome == -1) {
                    this.forceMoveDir(oppositeDirection(this.unit.facing));
                    return;
                }
                if (outcome == -2) {
                    this.setModeSimple(0);
                    return;
                }
            }
            else {
                // On an open path the 1/n roll may force a repick, and it stays armed until a turn
                // actually happens.
                if (!this.rollOnce) {
                    this.rollOnce = (GameBootstrap.random.nextInt(n) == 0);
                }
                if (this.rollOnce) {
                    pick = true;
                }
            }
            if (pick) {
                final byte cellX = this.unit.tileX;
                final byte cellY = this.unit.tileY;
                byte chosen = -1;
                final byte[] options = this.computeMoveOptions(cellX, cellY);
                if (options != null) {
                    int openCount = 4;
                    for (int i = 0; i < 4; ++i) {
                        if (options[i] == 0) {
                            --openCount;
                        }
                    }
                    // With two exits, it takes the first open one that is not straight back, so it
                    // follows corridors and corners.
                    if (openCount == 2) {
                        final byte back = oppositeDirection(this.unit.facing);
                        if (options[0] != 0 && back != 0) {
                            chosen = 0;
                        }
                        else if (options[1] != 0 && 1 != back) {
                            chosen = 1;
                        }
                        else if (options[2] != 0 && 2 != back) {
                            chosen = 2;
                        }
                        else if (options[3] != 0 && 3 != back) {
                            chosen = 3;
                        }
                        else {
                            chosen = -1;
                        }
                    }
                    else if (openCount == 1) {
                        for (int j = 0; j < 4; ++j) {
                            if (options[j] != 0) {
                                chosen = (byte)j;
                                break;
                            }
                        }
                    }
                    else if (openCount != 0) {
                        // With three or four exits, it draws an index from 0 to openCount - 2 and
                        // counts open directions other than straight back until it reaches it. For
                        // example, at a T-junction with the back open, there are two candidates,
                        // indexes 0 and 1.
                        final byte pickIndex = (byte)GameBootstrap.random.nextInt((byte)(openCount - 1));
                        byte seen = 0;
                        for (int k = 0; k < 4; ++k) {
                            if (options[k] != 0 && k != oppositeDirection(this.unit.facing)) {
                                if (seen == pickIndex) {
                                    chosen = (byte)k;
                                    break;
                                }
                                ++seen;
                            }
                        }
                    }
                }
                this.targetDir = chosen;
                // With nothing open, the bot keeps its facing, stops and waits 3 ticks.
                if (this.targetDir == -1) {
                    this.targetDir = this.unit.facing;
                    this.releaseUnit();
                    this.setMoveCooldown(3);
                    return;
                }
                // Disarms the roll once the bot has turned.
                if (this.rollOnce && this.targetDir != this.unit.facing) {
                    this.rollOnce = false;
                }
            }
        }
        this.tryStep(this.targetDir);
    }
    
    /**
     * Rebuilds both cost maps and their goal events for the current map. The arrays are allocated
     * only once, so later calls reuse the first call's dimensions.
     */
    public static void initDistanceMaps() {
        if (BotController.pathCostA == null) {
            BotController.pathCostA = new short[Game.mapWidth][Game.mapHeight];
        }
        if (BotController.pathCostB == null) {
            BotController.pathCostB = new short[Game.mapWidth][Game.mapHeight];
        }
        for (int i = 0; i < BotController.pathCostA.length; ++i) {
            for (int j = 0; j < BotController.pathCostA[0].length; ++j) {
                BotController.pathCostA[i][j] = 0;
                BotController.pathCostB[i][j] = 0;
            }
        }
        // If several events share a type, the last one in the list wins; a type the map lacks
        // stays null.
        BotController.spawnType5Point = BotController.spawnType4Point = null;
        if (Game.mapEvents != null) {
            for (int j = 0; j < Game.mapEvents.size(); ++j) {
                final MapEvent event = (MapEvent)Game.mapEvents.elementAt(j);
                if (event.type == 5) {
                    BotController.spawnType5Point = event;
                }
                if (event.type == 4) {
                    BotController.spawnType4Point = event;
                }
            }
        }
        if (BotController.spawnType5Point != null) {
            // Resetting the parity makes every group of four sweeps run backward, forward,
            // backward, forward. Each sweep spreads only two ways, so alternating lets costs reach
            // cells on all sides of the goal.
            BotController.mapParity = false;
            propagateDistances(BotController.pathCostA, BotController.spawnType5Point.x, BotController.spawnType5Point.y, 0);
            propagateDistances(BotController.pathCostA, BotController.spawnType5Point.x, BotController.spawnType5Point.y, 0);
            propagateDistances(BotController.pathCostA, BotController.spawnType5Point.x, BotController.spawnType5Point.y, 0);
            propagateDistances(BotController.pathCostA, BotController.spawnType5Point.x, BotController.spawnType5Point.y, 0);
        }
        if (BotController.spawnType4Point != null) {
            BotController.mapParity = false;
            propagateDistances(BotController.pathCostB, BotController.spawnType4Point.x, BotController.spawnType4Point.y, 0);
            propagateDistances(BotController.pathCostB, BotController.spawnType4Point.x, BotController.spawnType4Point.y, 0);
            propagateDistances(BotController.pathCostB, BotController.spawnType4Point.x, BotController.spawnType4Point.y, 0);
            propagateDistances(BotController.pathCostB, BotController.spawnType4Point.x, BotController.spawnType4Point.y, 0);
        }
    }
    
    // alternates sweep direction on each call; unreachable cells stay 0
    private static void propagateDistances(final short[][] costs, final int startX, final int startY, final int depth) {
        // Marks the start cell 1. A forward sweep spreads each positive cell right and down; a
        // backward sweep spreads left and up. For example, a start at (2,2) gives (3,2) and (2,3)
        // cost 2, then (3,3) cost 3, in one forward pass.
        BotController.mapParity = !BotController.mapParity;
        costs[startX][startY] = 1;
        final byte width = Game.mapWidth;
        final byte height = Game.mapHeight;
        if (!BotController.mapParity) {
            for (short x = 0; x < width; ++x) {
                for (byte y = 0; y < height; ++y) {
                    if (costs[x][y] > 0) {
                        final short cost = costs[x][y];
                        if (x + 1 < width) {
                            int next = 0;
                            if (isWalkable(x + 1, y)) {
                                next = cost + 1;
                            }
                            // A wall neighbour gets 0 and stays 0. A walkable one takes the
                            // smaller of its old cost and cost + 1, with 0 meaning not yet
                            // reached.
                            if (costs[x + 1][y] == 0 || next < costs[x + 1][y]) {
                                costs[x + 1][y] = (short)next;
                            }
                        }
                        if (y + 1 < height) {
                            int next = 0;
                            if (isWalkable(x, y + 1)) {
                                next = cost + 1;
                            }
                            if (costs[x][y + 1] == 0 || next < costs[x][y + 1]) {
                                costs[x][y + 1] = (short)next;
                            }
                        }
                    }
                }
            }
        }
        else {
            for (int x = width - 1; x >= 0; --x) {
                for (int y = height - 1; y >= 0; --y) {
                    if (costs[x][y] > 0) {
                        final short cost = costs[x][y];
                        if (x - 1 >= 0) {
                            int next = 0;
                            if (isWalkable(x - 1, y)) {
                                next = cost + 1;
                            }
                            if (costs[x - 1][y] == 0 || next < costs[x - 1][y]) {
                                costs[x - 1][y] = (short)next;
                            }
                        }
                        if (y - 1 >= 0) {
                            int next = 0;
                            if (isWalkable(x, y - 1)) {
                                next = cost + 1;
                            }
                            if (costs[x][y - 1] == 0 || next < costs[x][y - 1]) {
                                costs[x][y - 1] = (short)next;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * True when the team's flag is home and that team's base exists and currently has no target.
     */
    private static boolean canCaptureFlag(final byte team) {
        Creature base;
        return Game.isFlagHome(team) && (base = (team == 1 ? Game.baseTeam1 : Game.baseTeam0)) != null && base.target == null;
    }
    
    /**
     * Applies an order. 0 wanders, 1 walks to the stored targetX/targetY with aggression off, 2
     * turns in place, and 3 and 4 patrol around (x,y) with radius 3 and 1. The two flags are
     * stored after the mode change.
     */
    public final void applyCommand(final byte command, final byte x, final byte y, final boolean useTargetLock, final boolean allowMove) {
        if (command == 0) {
            this.setModeSimple(0);
        }
        if (command == 1) {
            this.setModeSimple(-1);
        }
        if (command == 2) {
            this.setModeSimple(4);
        }
        if (command == 3) {
            this.setMode(5, 3, x, y);
        }
        if (command == 4) {
            this.setMode(5, 1, x, y);
        }
        this.useTargetLock = useTargetLock;
        this.allowMove = allowMove;
    }
    
    /**
     * Fourteen stats, matching the range used by assignRole.
     */
    public static void resetUnitState(final BoardUnit boardUnit) {
        boardUnit.primaryItem = -1;
        boardUnit.secondaryItem = -1;
        for (int i = 0; i < 14; ++i) {
            boardUnit.stats[i] = -1;
        }
    }
    
    /**
     * Fills an empty item slot first, primary before secondary. When both are filled, one is
     * replaced at random.
     */
    public static void assignRandomRole(final BoardUnit boardUnit) {
        boolean primary = false;
        if (boardUnit.primaryItem == -1) {
            primary = true;
        }
        else if (boardUnit.secondaryItem == -1) {
            primary = false;
        }
        else {
            primary = (GameBootstrap.random.nextInt(2) == 0);
        }
        assignRole(boardUnit, primary);
    }
    
    /**
     * True for 0 to 8 and for 12.
     */
    public static boolean isValidType(final int n) {
        return n == 0 || n == 8 || n == 6 || n == 1 || n == 4 || n == 2 || n == 5 || n == 3 || n == 12 || n == 7;
    }
    
    /**
     * In-place running totals: for example {2,3,1,...} becomes {2,5,6,...}. A second call
     * accumulates the totals again.
     */
    public static void accumulateCounts() {
        for (int i = 1; i < 14; ++i) {
            BotController.cumulativeCounts[i] += BotController.cumulativeCounts[i - 1];
        }
    }
    
    /**
     * Draws item types from 0 to 13 until Actor.values has a non-zero entry for the type, then
     * stores it in the chosen slot.
     */
    private static void assignRole(final BoardUnit boardUnit, final boolean primary) {
        if (boardUnit == null) {
            return;
        }
        int itemType;
        while (true) {
            itemType = GameBootstrap.random.nextInt(14);
            if (itemType == 2 || itemType == 7 || itemType == 8) {
                GameBootstrap.random.nextInt(3);
            }
            else if (itemType == 9 || itemType == 10 || itemType == 11 || itemType == 13) {
                GameBootstrap.random.nextInt(6);
            }
            if (Actor.values[itemType] == 0) {
                continue;
            }
            if (primary) {
                boardUnit.primaryItem = itemType;
                break;
            }
            boardUnit.secondaryItem = itemType;
            break;
        }
    }
}
