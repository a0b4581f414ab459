/*
 * Runs the objects that are launched, thrown or placed on the tile board, from creation through
 * per-tick movement to the moment they act on a unit and finish. create builds an actor whose kind
 * selects its sprite, speed, timers and flags, registers it in Game.actors and, for solid kinds,
 * claims its tile in the shared occupied grid. Each tick update moves the body or animator, picks
 * a target and calls performAction when a target comes within reach or a timer, wall hit or
 * landing ends the flight. performAction spawns a Tower, sounds and ground marks and usually calls
 * finish, which releases the tile. moveTo launches a body and sets done so later launches are
 * ignored until code clears it; static helpers query actors on a tile and hold per-kind tables
 * filled by initTables.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Each instance keeps its own state; the static tables, the occupied grid and the tuning constants
 * below are shared by every actor.
 */
public final class Actor {
    /**
     * Per-kind tables are indexed by kind 0 to 13 (costs, durations, values) or by level 0 to 5
     * (levels, weights, bonuses); all of them stay null until initTables runs.
     */
    public static int[] costs;
    public static int[] levels;
    public static int[] durations;
    public static int[] weights;
    /**
     * Lists each kind from 0 to 13 exactly once, in a fixed sequence.
     */
    public static final int[] order = {1, 4, 3, 6, 5, 8, 7, 2, 9, 12, 0, 13, 11, 10};
    public static int[] values;
    public static int[] bonuses;
    /**
     * World distance within which the local player's unit switches a kind 11 animator from frame 0
     * to frame 4.
     */
    private static int sightRange = 37;
    /**
     * Frame sequences for animators: idleFrames plays when a kind 11 strikes, restFrames when it
     * resets on an empty tile, and runFrames loops on a kind 5 or 6 body after each landing.
     */
    private static byte[] idleFrames = {10, 13};
    private static byte[] restFrames = {12, 11, 10, 9, 8, 7, 6, 5, 4, 6, 6, 6, 5, 4};
    private static byte[] runFrames = {8, 8, 9, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 0, 0, 1, 1, 2, 7};
    /**
     * Tick count used by kind 9 for its countdown, for the glow turret it leaves and for the Tower
     * it activates.
     */
    private static int defaultTimer = 250;
    /**
     * World distance below which a target counts as reached, and at or above which a launched body
     * counts as clear of its home.
     */
    private static int reachDistance = 20;
    /**
     * Selects everything per actor: the constructor case, the update branch through isFloorType,
     * isLiquidType and isSolidType, and every per-kind test.
     */
    public byte kind;
    /**
     * Set only by finish, after the tile has been released.
     */
    public boolean finished;
    /**
     * Current tile; kinds with a body copy it from the body each update, the others keep their
     * creation tile.
     */
    public byte tileX;
    public byte tileY;
    /**
     * Creation tile; kind -5 compares against it to restore solidity, and kind 6 overwrites it
     * with the tile it last struck.
     */
    private byte startX;
    private byte startY;
    private boolean moving;
    /**
     * Physical body for kinds that move; it stays null for kinds 11, 10 and 13, which use anim,
     * and for -1 and -3, which have neither.
     */
    private Actor4 body;
    private Animator anim;
    /**
     * Unit that launched or placed the actor; may be null, in which case the constructor does not
     * launch most kinds.
     */
    public BoardUnit home;
    /**
     * Unit handed to Tower.create and to kind 9's tower; it starts as home and is replaced by
     * every accepted moveTo.
     */
    private BoardUnit destination;
    /**
     * Unit to act on; refreshed by findTarget, by findUnitsAt or by BoardUnit.byId depending on
     * the kind.
     */
    public BoardUnit target;
    /**
     * Guards the common tail of performAction so that it runs once; kind 11 and the kind 6 chain
     * clear it so they can act again.
     */
    private boolean acting;
    /**
     * Meaning differs by branch: a moving kind turns it on once clear of home, which enables
     * target search; a stationary kind turns it on once home leaves its tile; kinds 4 and -6 use
     * it as a phase flag.
     */
    private boolean stuck;
    /**
     * Permission to act on a target: set once clear of home for the collision kinds, after a
     * launch misses for kinds 0, 1 and 12, and after a reset for kind 11.
     */
    private boolean ready;
    /**
     * Countdown in update ticks; -1 means no countdown runs.
     */
    private int timer;
    /**
     * Set by moveTo after a launch so that a second moveTo returns at once; cleared only where a
     * body is meant to be relaunched.
     */
    public boolean done;
    public boolean retreating;
    /**
     * Optional bytes: kinds 7 and 8 take speed from route[0], kind 8 takes its target id from
     * route[1], and kinds 5 and 6 read the entries in order as directions at each wall hit.
     */
    private byte[] route;
    /**
     * Index into route for kinds 5 and 6; rebound phase 0, 1 or 2 for kind 4.
     */
    private byte step;
    /**
     * Set after a route turn or a wall turn; it enables the centring nudge in update.
     */
    private boolean stepping;
    /**
     * Set only for kind -4, which hits through onEncounter instead of through performAction.
     */
    private boolean engaged;
    /**
     * Launch speed along the chosen axis, used by moveTo.
     */
    private int speed;
    /**
     * Kind-specific count: charges for kind 11, extra chain hops for kind 6, debris lifetime for
     * kind 9; -1 for many kinds.
     */
    private int lifetime;
    /**
     * Strength passed to targets and to Tower.create; a value of 0 skips the Tower.
     */
    private int energy;
    /**
     * Both mode and stance go straight to Tower.create; kinds 0, 1 and 12 switch mode to 3 on
     * impact, and moveTo switches it to 1 when it diverts a launch.
     */
    private byte mode;
    private byte stance;
    /**
     * Body solidity of a kind -5 held back while it is still on its start tile.
     */
    private boolean savedSolid;
    /**
     * Grid of tiles held by solid actors, true while held.
     */
    public static boolean[][] occupied;
    /**
     * True for kinds 0, 1 and 12; hasArmedAt reports these while they are not done.
     */
    public boolean ranged;
    /**
     * True for kinds -1, -3, 10, 11 and 13; only these claim and release a tile in occupied.
     */
    public boolean solid;
    private boolean active;
    /**
     * Turret that trails a kind -6 body; it is expired and replaced as the lob changes phase.
     */
    private Turret effect;

    /**
     * Builds an actor from its kind: each case sets the sprite, speed, timers and flags, and most
     * launch the body from home in home's facing direction when home is given.
     */
    private Actor(byte kind, byte tx, byte ty, BoardUnit home, byte[] route) {
        boolean swapped = GameBootstrap.exceptionGuard;
        this.kind = kind;
        this.tileX = tx;
        this.startX = tx;
        this.tileY = ty;
        this.startY = ty;
        // centre of the tile in world coordinates
        int worldX = tx * 30 + 15;
        int worldY = ty * 30 + 15;
        // The grid is allocated on the first construction using the map size at that moment; later
        // actors reuse the same grid.
        if (occupied == null) {
            occupied = new boolean[Game.mapWidth][Game.mapHeight];
        }
        this.home = home;
        this.destination = home;
        this.route = route;
        this.lifetime = -1;
        this.timer = -1;
        // Strength comes from home and kind through BoardUnit.damageFor before any case runs, so
        // later changes (a heavy target for kind 11, an impact for kinds 0, 1 and 12) start from
        // this value.
        this.energy = BoardUnit.damageFor(this.home, this.kind);
        switch (this.kind) {
            // Kinds -1 and -3 get no body and no animator; they are solid and stuck from the
            // start, so update only checks their own tile for a unit.
            case -1:
                this.solid = true;
                this.stuck = true;
                this.mode = -1;
                if (!swapped) break;
            case -3:
                this.solid = true;
                this.stuck = true;
                if (!swapped) break;
            // A -4 body launches at creation and is engaged, so contact is handled by onEncounter.
            case -4:
                this.body = new Actor4(Game.pelletSprite, (byte) 0, (byte) -1, (byte) -1, worldX, worldY, 20, 0, 5, false, true, true);
                this.speed = 150;
                this.mode = 0;
                if (this.home != null) {
                    this.moveTo(this.home.facing, this.home);
                }
                this.active = true;
                this.engaged = true;
                if (!swapped) break;
            // Kind -5 carries a heavy body with its solidity held back below until it leaves the
            // start tile.
            case -5:
                this.body = new Actor4(Game.boulderSprite, (byte) 0, (byte) -1, (byte) -1, worldX, worldY, 500, 0, 100, false, true, false);
                this.body.badgeKind = Actor4.KIND_COIN;
                this.body.settling = true;
                this.speed = 100;
                this.lifetime = -1;
                this.timer = -1;
                this.mode = 2;
                this.stance = 4;
                if (this.home != null) {
                    this.moveTo(this.home.facing, this.home);
                }
                this.active = true;
                if (!swapped) break;
            // Kind -6 is launched only when home is given; moveTo removes its horizontal motion,
            // and not being stuck starts the lob sequence in update.
            case -6:
                this.body = new Actor4(Game.lobSprite, (byte) 0, (byte) -1, (byte) -1, worldX, worldY, 1, 1, 1, false, false, false);
                this.body.settling = true;
                this.stuck = false;
                this.ready = false;
                this.body.badgeKind = Actor4.KIND_GEM;
                this.stance = 6;
                this.mode = 3;
                this.moving = true;
                this.lifetime = -1;
                this.timer = -1;
                if (this.home == null) break;
                this.moveTo(this.home.facing, this.home);
                if (!swapped) break;
            // Kinds 0 and 1 are not launched here; their body waits for a moveTo call, and their
            // 75-tick timer counts down only once stuck.
            case 0:
                this.body = new Actor4(Game.arrowSprite, (byte) 2, (byte) -1, (byte) -1, worldX, worldY, 200, 1, 10, false, true, false);
                this.body.badgeKind = Actor4.KIND_COIN;
                this.speed = 160;
                this.lifetime = 75;
                this.timer = 75;
                this.mode = 5;
                this.stance = 1;
                this.ranged = true;
                if (!swapped) break;
            case 1:
                this.body = new Actor4(Game.spearSprite, (byte) 2, (byte) -1, (byte) -1, worldX, worldY, 200, 100, 0, false, true, false);
                this.body.badgeKind = Actor4.KIND_COIN;
                this.speed = 100;
                this.lifetime = 75;
                this.timer = 75;
                this.mode = 5;
                this.stance = 8;
                this.ranged = true;
                if (!swapped) break;
            case 3:
                this.body = new Actor4(Game.stoneSprite, (byte) 2, (byte) -1, (byte) -1, worldX, worldY, 100, 0, 1, false, true, false);
                this.body.badgeKind = Actor4.KIND_COIN;
                this.speed = 150;
                this.lifetime = -1;
                this.timer = -1;
                this.mode = 2;
                this.stance = 1;
                if (this.home != null) {
                    this.moveTo(this.home.facing, this.home);
                }
                this.active = true;
                if (!swapped) break;
            case 4:
                this.body = new Actor4(Game.rockSprite, (byte) 2, (byte) -1, (byte) -1, worldX, worldY, 100, 0, 1, false, true, false);
                this.body.badgeKind = Actor4.KIND_COIN;
                this.speed = 150;
                this.lifetime = -1;
                this.timer = -1;
                this.mode = 2;
                this.stuck = true;
                this.stance = 8;
                if (this.home != null) {
                    this.moveTo(this.home.facing, this.home);
                }
                this.active = true;
                if (!swapped) break;
            // Kind 5 without a home is still launched, in direction 0.
            case 5:
                this.body = new Actor4(Game.discSprite, (byte) 2, (byte) -1, (byte) -1, worldX, worldY, 200, 100, 0, false, true, false);
                this.body.badgeKind = Actor4.KIND_COIN;
                this.body.wobble = true;
                this.speed = 50;
                this.mode = 5;
                this.stance = 1;
                if (this.home != null) {
                    this.moveTo(this.home.facing, this.home);
                    if (swapped) {
                        this.moveTo((byte) 0, null);
                    }
                } else {
                    this.moveTo((byte) 0, null);
                }
                this.active = true;
                if (!swapped) break;
            // lifetime 1 allows one extra chain hop in update; timer starts at 0, so performAction
            // finishes kind 6 unless a hop has set timer to 1.
            case 6:
                this.body = new Actor4(Game.ringSprite, (byte) 2, (byte) -1, (byte) -1, worldX, worldY, 200, 100, 0, false, true, false);
                this.body.badgeKind = Actor4.KIND_COIN;
                this.body.wobble = true;
                this.speed = 60;
                this.mode = 5;
                this.lifetime = 1;
                this.timer = 0;
                this.stance = 8;
                if (this.home != null) {
                    this.moveTo(this.home.facing, this.home);
                }
                this.active = true;
                if (!swapped) break;
            // Kinds 7 and 8 take speed from route[0] times 6, so 10 gives 60; without a route the
            // speed is 60.
            case 7:
                this.body = new Actor4(Game.rollerSprite, (byte) 0, (byte) -1, (byte) -1, worldX, worldY, 200, 0, 100, false, false, false);
                this.body.badgeKind = Actor4.KIND_COIN;
                if (this.route != null) {
                    this.speed = this.route[0] * 6;
                    if (swapped) {
                        this.speed = 60;
                    }
                } else {
                    this.speed = 60;
                }
                this.lifetime = -1;
                this.timer = -1;
                this.mode = 5;
                this.stance = 5;
                if (this.home != null) {
                    this.moveTo(this.home.facing, this.home);
                }
                this.body.settling = true;
                this.active = true;
                this.moving = true;
                if (!swapped) break;
            case 8:
                this.body = new Actor4(Game.homingSprite, (byte) 0, (byte) -1, (byte) -1, worldX, worldY, 200, 0, 100, false, false, false);
                this.body.badgeKind = Actor4.KIND_COIN;
                if (this.route != null) {
                    this.speed = this.route[0] * 6;
                    if (swapped) {
                        this.speed = 60;
                    }
                } else {
                    this.speed = 60;
                }
                this.lifetime = -1;
                this.timer = -1;
                this.mode = 5;
                this.stance = 7;
                if (this.home != null) {
                    this.moveTo(this.home.facing, this.home);
                }
                this.body.settling = true;
                this.active = true;
                this.moving = true;
                if (!swapped) break;
            // Kind 2 starts on a random animation frame and has no countdown of its own.
            case 2:
                this.body = new Actor4(Game.bombSprite, (byte) 0, (byte) -1, (byte) -1, worldX, worldY, 300, 0, 1, false, true, false);
                this.body.badgeKind = Actor4.KIND_COIN;
                this.body.animation.value = (byte) GameBootstrap.random.nextInt(this.body.animation.sprite.frameCount);
                this.speed = 100;
                this.mode = 1;
                this.stance = 2;
                if (this.home != null) {
                    this.moveTo(this.home.facing, this.home);
                }
                this.active = true;
                if (!swapped) break;
            // timer and lifetime both start at the charge count from BoardUnit.chargesFor, and
            // each strike in performAction spends one; without home it is stuck at once, so it
            // checks its tile from the first update.
            case 11:
                this.anim = new Animator(Game.rakeSprite);
                this.stance = 0;
                this.timer = this.lifetime = BoardUnit.chargesFor(this.home);
                this.mode = 0;
                if (this.home == null) {
                    this.stuck = true;
                }
                this.done = false;
                this.ready = true;
                this.solid = true;
                if (!swapped) break;
            // Kind 10 also starts on a random frame; it acts once, through the warp in
            // performAction.
            case 10:
                this.anim = new Animator(Game.trapSprite);
                this.anim.value = (byte) GameBootstrap.random.nextInt(this.anim.sprite.frameCount);
                this.mode = 0;
                if (this.home == null) {
                    this.stuck = true;
                }
                this.ready = true;
                this.solid = true;
                if (!swapped) break;
            // Kind 9 clears destination after launch, so unless a target is met in flight
            // performAction leaves a glow and debris instead of aiming its Tower.
            case 9:
                this.body = new Actor4(Game.mineSprite, (byte) 0, (byte) -1, (byte) -1, worldX, worldY, 50, 0, 5, false, true, false);
                this.body.badgeKind = Actor4.KIND_GEM;
                this.body.animation.value = (byte) GameBootstrap.random.nextInt(this.body.animation.sprite.frameCount);
                this.speed = 100;
                this.timer = this.lifetime = defaultTimer;
                this.mode = 2;
                this.stance = 3;
                if (this.home != null) {
                    this.moveTo(this.home.facing, this.home);
                    this.destination = null;
                }
                this.active = true;
                if (!swapped) break;
            // Kind 12 starts on a random frame, is ranged and has a 100-tick timer that runs once
            // stuck.
            case 12:
                this.body = new Actor4(Game.flameSprite, (byte) GameBootstrap.random.nextInt(Game.flameSprite.frameCount), (byte) -1, (byte) -1, worldX, worldY, 1000, 0, 100, false, true, false);
                this.body.badgeKind = Actor4.KIND_COIN;
                this.body.settling = true;
                this.speed = 100;
                this.lifetime = 100;
                this.timer = 100;
                this.mode = 5;
                this.stance = 4;
                this.ranged = true;
                if (!swapped) break;
            // Kind 13 uses an animator like 10 and 11 and is checked against friendly fire in
            // performAction.
            case 13:
                this.anim = new Animator(Game.pitSprite);
                this.stance = 6;
                this.mode = 2;
                if (this.home == null) {
                    this.stuck = true;
                }
                this.done = false;
                this.ready = true;
                this.solid = true;
                break;
            // Any other kind gets no body, no animator and only the default values set above.
            default:
                break;
        }
        // Solidity of a kind -5 body is switched off at launch and restored from savedSolid in
        // update once the body leaves its start tile, so it does not block its own launch tile.
        if (this.body != null && this.active && this.kind == -5) {
            this.savedSolid = this.body.solid;
            this.body.solid = false;
        }
        // Occupied tiles are recorded as false; flipOccupied here sets the tile flag only if it is
        // currently clear, and finish sets it back.
        if (this.solid) {
            flipOccupied(tx, ty, false);
        }
        // Registration is skipped while Game.actors is null, so such an actor is never returned by
        // findAt.
        if (Game.actors != null) {
            Game.actors.addElement(this);
        }
    }

    /**
     * The only way to build an actor; the result is already registered and, if solid, already
     * holds its tile.
     */
    public static Actor create(byte kind, byte tx, byte ty, BoardUnit home, byte[] route) {
        return new Actor(kind, tx, ty, home, route);
    }

    // flips the occupancy flag of a tile when it currently equals val
    private static void flipOccupied(byte x, byte y, boolean val) {
        // Does nothing before the grid exists or outside the map; passing false claims a clear
        // tile and true releases a held one, so a second release is a no-op.
        if (occupied != null) {
            if (Actor3.inBounds(x, y)) {
                if (occupied[x][y] == val) {
                    occupied[x][y] = !val;
                }
            }
        }
    }

    /**
     * True for kinds 0, 1 and 12; update and moveTo use it to pick the handling for these kinds.
     */
    public static boolean isFloorType(byte type) {
        if (type != 0) {
            if (type != 12) {
                if (type != 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True for kinds 10, 11, 13, -1 and -3, the kinds update drives through an animator or by tile
     * checks alone.
     */
    public static boolean isLiquidType(byte type) {
        if (type != 10) {
            if (type != 11) {
                if (type != -1) {
                    if (type != -3) {
                        if (type != 13) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * True for every kind from 2 to 9 and for -4 and -5; update gives these the collision branch.
     */
    public static boolean isSolidType(byte type) {
        if (type != 2) {
            if (type != 9) {
                if (type != 5) {
                    if (type != 3) {
                        if (type != 7) {
                            if (type != 4) {
                                if (type != 6) {
                                    if (type != 8) {
                                        if (type != -4) {
                                            if (type != -5) {
                                                return false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * True only for kinds 7 and 8.
     */
    public static boolean isDoorType(byte type) {
        if (type != 7) {
            if (type != 8) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for kinds 0, 1, 5, 6, 7, 8 and 12.
     */
    public static boolean isRoadType(byte type) {
        if (type != 0) {
            if (type != 5) {
                if (type != 12) {
                    if (type != 7) {
                        if (type != 1) {
                            if (type != 6) {
                                if (type != 8) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * True while moving for kinds 7, 8 and -6 only; for kinds 7 and 8 moving mirrors the body in
     * update, while kind -6 keeps the value set at creation.
     */
    public final boolean isWalking() {
        if (this.moving) {
            if (this.kind != 7) {
                if (this.kind != 8) {
                    if (this.kind != -6) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Two passes over Game.actors, one counting and one filling, give an exactly sized array; when
     * no actor is on the tile an empty array comes back, never null, and finished actors still in
     * the list are included.
     */
    public static Actor[] findAt(int tx, int ty) {
        boolean swapped = GameBootstrap.exceptionGuard;
        int count = 0;
        int i = 0;
        while (i < Game.actors.size()) {
            Actor a = (Actor) Game.actors.elementAt(i);
            if (a != null && a.tileX == tx) {
                if (a.tileY == ty) {
                    count++;
                }
            }
            i++;
            if (swapped) break;
        }
        Actor[] result = new Actor[count];
        int idx = 0;
        int k = 0;
        while (k < Game.actors.size()) {
            Actor a = (Actor) Game.actors.elementAt(k);
            if (a != null && a.tileX == tx) {
                if (a.tileY == ty) {
                    result[idx++] = a;
                }
            }
            k++;
            if (swapped) break;
        }
        return result;
    }

    /**
     * Keeps only actors on the tile that are both solid and ready, and returns null rather than an
     * empty array when none match.
     */
    public static Actor[] findReadyAt(int tx, int ty) {
        boolean swapped = GameBootstrap.exceptionGuard;
        Actor[] list = findAt(tx, ty);
        if (list != null) {
            Actor[] result = null;
            byte pass = 0;
            // Pass 0 counts matches and allocates the array at its end; pass 1 walks the same list
            // again and fills it, reusing count as the write index.
            while (pass < 2) {
                int count = 0;
                byte i = 0;
                int flag;
                // first pass counts, second pass fills
                while (true) {
                    if (i < list.length) {
                        flag = list[i].solid ? 1 : 0;
                        if (swapped) break;
                        if (flag != 0 && list[i].ready) {
                            if (pass == 0) {
                                count++;
                                if (swapped) {
                                    result[count++] = list[i];
                                }
                            } else {
                                result[count++] = list[i];
                            }
                        }
                        i++;
                        if (!swapped) continue;
                    }
                    // flag takes the pass number, so only pass 0 reaches the allocation below.
                    flag = pass;
                    break;
                }
                if (flag == 0) {
                    if (count == 0) {
                        return null;
                    }
                    result = new Actor[count];
                }
                pass++;
                if (swapped) return result;
            }
            return result;
        }
        return null;
    }

    /**
     * True if any actor on the tile is ranged and not yet done, such as a kind 0, 1 or 12 body
     * that has not been launched.
     */
    public static boolean hasArmedAt(byte tx, byte ty) {
        boolean swapped = GameBootstrap.exceptionGuard;
        Actor[] list = findAt(tx, ty);
        if (list != null) {
            byte i = 0;
            while (i < list.length) {
                boolean armed = list[i].ranged;
                if (swapped) {
                    return armed;
                }
                if (armed && !list[i].done) {
                    return true;
                }
                i++;
                if (swapped) break;
            }
        }
        return false;
    }

    /**
     * True as soon as one actor on the tile is solid; the whole actor list is scanned by findAt
     * first.
     */
    public static boolean hasSolidAt(byte tx, byte ty) {
        boolean swapped = GameBootstrap.exceptionGuard;
        Actor[] list = findAt(tx, ty);
        if (list != null) {
            byte i = 0;
            while (i < list.length) {
                boolean blocking = list[i].solid;
                if (swapped) {
                    return blocking;
                }
                if (blocking) {
                    return true;
                }
                i++;
                if (swapped) break;
            }
        }
        return false;
    }

    /**
     * Launches the body in one of four directions at this actor's speed with a kind-specific lift,
     * records target as destination and sets done; it needs a body, so only kinds that have one
     * should call it.
     */
    public final void moveTo(byte dir, BoardUnit target) {
        boolean swapped = GameBootstrap.exceptionGuard;
        // Once done, further launches are ignored until update or performAction clears done.
        if (this.done) {
            return;
        }
        // Kinds 0, 1 and 12 aimed at a unit other than home are diverted when that unit has an
        // owner and is in state 3 with owner level at most 1, or in state 9: mode becomes 1,
        // energy drops to a third (30 becomes 10), and the actor acts at its own tile without
        // launching.
        if (isFloorType(this.kind)) {
            if (target != null) {
                if (this.home != target) {
                    boolean diverted = false;
                    if (target.owner != null) {
                        boolean atk = false;
                        if (target.state == 3) {
                            if (target.owner.level <= 1) {
                                atk = true;
                            }
                        }
                        if (target.state == 9) {
                            atk = true;
                        }
                        if (atk) {
                            this.mode = 1;
                            this.energy /= 3;
                            diverted = true;
                        }
                    }
                    if (diverted) {
                        // done stays false on this path, but performAction sets acting, so its
                        // common tail cannot run a second time.
                        this.performAction(this.tileX, this.tileY, false, true);
                        return;
                    }
                }
            }
        }
        // Vertical launch speed per kind handed to setVelocity; kinds not listed keep 0, and a
        // body that is already bouncing always gets 0.
        int lift = 0;
        if (this.kind == -4) {
            lift = 20;
        }
        if (this.kind == -5) {
            lift = 30;
        }
        if (this.kind == -6) {
            lift = 60;
        }
        if (this.kind == 0) {
            lift = 0;
        }
        if (this.kind == 3) {
            lift = 30;
        }
        if (this.kind == 4) {
            lift = 30;
        }
        if (this.kind == 2) {
            lift = 30;
        }
        if (this.kind == 5) {
            lift = 40;
        }
        if (this.kind == 6) {
            lift = 40;
        }
        if (this.kind == 9) {
            lift = 30;
        }
        if (this.kind == 12) {
            lift = 30;
        }
        if (this.kind == 7) {
            lift = 60;
        }
        if (this.kind == 8) {
            lift = 60;
        }
        if (this.kind == 1) {
            lift = 30;
        }
        if (this.body.bouncing) {
            lift = 0;
        }
        // Direction 0 moves along +y, 1 along -x, 2 along -y and 3 along +x; any other value
        // leaves the body with lift only.
        int dx = 0;
        int dy = 0;
        switch (dir) {
            case 0:
                dy = this.speed;
                if (!swapped) break;
            case 1:
                dx = -this.speed;
                if (!swapped) break;
            case 2:
                dy = -this.speed;
                if (!swapped) break;
            case 3:
                dx = this.speed;
                break;
            default:
                break;
        }
        // Kind -6 rises straight up; it is aimed later by aimAt in update.
        if (this.kind == -6) {
            dy = 0;
            dx = 0;
        }
        this.body.setVelocity(dx, dy, lift);
        this.destination = target;
        // Kinds 0, 1, 3 and 4 run through all frames at delay 10, played in reverse when heading
        // along +y (velocityY above 1) or along -x.
        if (this.kind == 0 || this.kind == 3 || this.kind == 1 || this.kind == 4) {
            boolean reverse = false;
            if (this.body.velocityY > 1) {
                reverse = true;
            }
            if (this.body.velocityX < 0) {
                reverse = true;
            }
            this.body.animation.start(null, (byte) 0, (byte) 2, (byte) -1, (byte) this.body.animation.sprite.frameCount, true, reverse, (byte) 10);
        }
        // Kinds 2, 9 and 12 loop their animation for the whole flight.
        if (this.kind == 2 || this.kind == 9 || this.kind == 12) {
            this.body.animation.startLoop(true, false, (byte) 1);
        }
        this.done = true;
    }

    /**
     * Public entry to performAction; passing nearby as true skips the networked walkTo hand-off
     * for solid actors.
     */
    public final void orderMove(byte tx, byte ty, boolean nearby) {
        this.performAction(tx, ty, nearby, false);
    }

    /**
     * Applies the actor's effect at tile (tx, ty): per-kind effects on the target first, then,
     * once per actor, a Tower, sounds, ground marks and usually finish.
     */
    private void performAction(byte tx, byte ty, boolean nearby, boolean silent) {
        boolean swapped = GameBootstrap.exceptionGuard;
        // A solid actor not marked nearby hands the move to the target's walkTo: when
        // Game.authoritative is set it returns early for a unit whose player is remote, and when
        // neither authoritative nor local only the local player's unit walks and nothing else
        // happens.
        if (this.solid) {
            if (!nearby) {
                if (Game.authoritative && this.target != null) {
                    if (Game.session.isRemote(this.target.playerId)) {
                        return;
                    }
                    this.target.walkTo(false, tx, ty, true, false);
                }
                if (!Game.authoritative) {
                    if (!Game.isLocalGame()) {
                        if (Game.player == this.target) {
                            this.target.walkTo(false, tx, ty, true, false);
                        }
                        return;
                    }
                }
            }
        }
        // The target effects below are skipped when target is null, and control goes straight to
        // the common tail.
        if (this.target != null) {
            // Kinds -1 and -2 set the target's hp to 0 when authoritative or local, then return
            // without the tail, so they are not finished and can act again.
            if (this.kind == -1 || this.kind == -2) {
                if (Game.authoritative || Game.isLocalGame()) {
                    this.target.setHp(0, 0, 0, false, false);
                }
                return;
            }
            // Kind -3 works the same way but spares a shielded target.
            if (this.kind == -3) {
                if (Game.authoritative || Game.isLocalGame()) {
                    if (!this.target.shielded) {
                        this.target.setHp(0, 0, 0, false, false);
                    }
                }
                return;
            }
            // Each strike of kind 11 needs ready, which update restores once the tile is empty,
            // and is skipped for an immune target.
            if (this.kind == 11) {
                if (!this.ready) {
                    return;
                }
                if (this.target.immune) {
                    return;
                }
                // A target in state 2, or a heavy one, uses up every remaining charge in this
                // strike: timer is set to 0 and the decrement below takes it to -1, so finish
                // runs.
                if (this.target.state == 2) {
                    this.timer = 0;
                }
                // A heavy target sets the strike strength to its own heavyDamage value.
                if (this.target.heavy) {
                    this.energy = this.target.heavyDamage;
                    this.timer = 0;
                    if (swapped) {
                        this.moving = true;
                        this.anim.active = false;
                        this.anim.startFrames(idleFrames, false, false, (byte) 0);
                    }
                } else {
                    this.moving = true;
                    this.anim.active = false;
                    this.anim.startFrames(idleFrames, false, false, (byte) 0);
                }
                // When the game is not local, a target that BotController disallows takes half
                // strength, so 40 becomes 20.
                if (!Game.isLocalGame()) {
                    if (!BotController.isTargetAllowed(this.target, this.home)) {
                        this.energy /= 2;
                    }
                }
                // Charges count down here: with 3 from chargesFor, the third strike brings timer
                // to 0 and finishes the actor.
                this.timer--;
                if (this.timer <= 0) {
                    this.finish();
                }
                this.ready = false;
                this.done = true;
                if (Actor3.isOnScreen(tx, ty)) {
                    GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxRake, 0);
                    if (swapped) return;
                }
            } else {
                // When authoritative or local, the target is warped onto this tile with energy cut
                // to a byte; moveType is 2, or 0 when the game is not local, friendly fire is off
                // and BotController disallows the target. A target in state 2 is left alone and
                // the trap stays.
                if (this.kind == 10) {
                    if (Game.authoritative || Game.isLocalGame()) {
                        if (this.target.state == 2) {
                            return;
                        }
                        int moveType = 2;
                        byte ownerId = -1;
                        if (this.home != null) {
                            ownerId = this.home.slot;
                        }
                        byte templateIdx = Game.tileTemplateAt(this.tileX, this.tileY);
                        if (!Game.isLocalGame()) {
                            if (!GameBootstrap.friendlyFire) {
                                if (!BotController.isTargetAllowed(this.target, this.home)) {
                                    moveType = 0;
                                }
                            }
                        }
                        this.target.warp(this.tileX, this.tileY, this.target.floorLevel, (byte) this.energy, false, false, false, templateIdx, ownerId, (byte) 2, (byte) moveType);
                    }
                    // The trap finishes whether or not the warp ran, so a non-authoritative side
                    // also releases the tile.
                    this.finish();
                    return;
                }
                // Kind 13 stops here without acting on a disallowed target when the game is not
                // local and friendly fire is off.
                if (this.kind == 13) {
                    if (!Game.isLocalGame()) {
                        if (!GameBootstrap.friendlyFire) {
                            if (!BotController.isTargetAllowed(this.target, this.home)) {
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Only the first call reaches the tail for most kinds; a later orderMove returns here.
        if (this.acting) return;
        this.acting = true;
        // Kind 11 clears acting at once, so every strike reaches the Tower step.
        if (this.kind == 11) {
            this.acting = false;
        }
        // Kinds 0, 1 and 12 acting after a launch hit at two thirds strength in mode 3, so 30
        // becomes 20.
        if (this.kind == 0 || this.kind == 12 || this.kind == 1) {
            if (this.done) {
                this.energy = (this.energy << 1) / 3;
                this.mode = 3;
            }
        }
        // The Tower spawn point defaults to the tile centre; with a body it uses the body's world
        // position and height, 5 lower for kind 2.
        int spawnX = tx * 30 + 15;
        int spawnY = ty * 30 + 15;
        int spawnZ = 0;
        if (this.body != null) {
            spawnX = this.body.posX / 10;
            spawnY = this.body.posY / 10;
            spawnZ = this.body.offsetY;
            if (this.kind == 2) {
                spawnZ -= 5;
            }
        }
        // With zero strength no Tower is made, but sounds, marks and finish still follow.
        if (this.energy != 0) {
            Tower tower = Tower.create(this.stance, this.mode, spawnX, spawnY, spawnZ, this.energy, this.home, this.destination, this.kind);
            if (tower != null) {
                if (this.kind == 2) {
                    if (Actor3.isOnScreen(tx, ty)) {
                        GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxRake, 0);
                    }
                    // BoardUnit.fuseFor gives the blast frame, doubled in a local game, so 6
                    // becomes 12.
                    tower.blastFrame = (byte) BoardUnit.fuseFor(this.home, this.kind);
                    if (Game.isLocalGame()) {
                        tower.blastFrame <<= 1;
                    }
                }
                // Kind 9 activates its Tower for defaultTimer ticks toward destination, which is
                // null unless a target was met in flight.
                if (this.kind == 9) {
                    tower.activate(defaultTimer, this.destination);
                }
                // Kind 13 sets its Tower to the last frame of the Tower's body sprite.
                if (this.kind == 13) {
                    tower.blastFrame = (byte) (tower.bodySprite.frameCount - 1);
                }
            }
        }
        // Sounds and ground marks are made only for tiles inside the map.
        if (Actor3.inBounds(tx, ty)) {
            // Kinds in this list play the boink sound when on screen and leave a mark at the body:
            // a scorch for 12, 7, -6 and 8, an impact sprite for the rest.
            if (this.kind == 0 || this.kind == 5 || this.kind == 3 || this.kind == 12 || this.kind == 7 || this.kind == -6
                    || this.kind == 1 || this.kind == 4 || this.kind == 6 || this.kind == 8) {
                if (Actor3.isOnScreen(tx, ty)) {
                    GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxBoink, 0);
                }
                if (this.kind != 12 && this.kind != 7 && this.kind != -6 && this.kind != -5 && this.kind != 8) {
                    if (Game.impactSprite != null) {
                        new MapEntity(Game.impactSprite, (byte) GameBootstrap.random.nextInt(Game.impactSprite.frameCount), this.body.posX / 10, this.body.posY / 10, GameBootstrap.spawnCount);
                    }
                } else if (Game.scorchSprite != null) {
                    new MapEntity(Game.scorchSprite, (byte) GameBootstrap.random.nextInt(Game.scorchSprite.frameCount), this.body.posX / 10, this.body.posY / 10, GameBootstrap.spawnCount);
                }
            }
            // A kind 9 that met no target settles where it is: it stops, leaves a glow turret for
            // defaultTimer ticks and leaves debris whose lifetime is 250.
            if (this.kind == 9 && this.destination == null) {
                this.body.animation.stop();
                this.body.setVelocity(0, 0, 0);
                if (Game.mineGlowSprite != null) {
                    new Turret(null, this.body.posX / 10, this.body.posY / 10, 0, 0, 20, defaultTimer, new Effect((byte) 0, Game.mineGlowSprite, 15, 0, 0, 0, 0));
                }
                new MapEntity(Game.mineDebrisSprite, (byte) GameBootstrap.random.nextInt(Game.mineDebrisSprite.frameCount), this.body.posX / 10, this.body.posY / 10, this.lifetime);
            }
        }
        // Every kind except 11 finishes here; kind 6 with a nonzero timer, set by a chain hop,
        // spends it and survives to strike once more.
        if (this.kind != 11) {
            if (this.kind == 6 && this.timer != 0) {
                this.timer = 0;
                return;
            }
            this.finish();
            return;
        }
        // Kind 11 stays on the board and shakes the screen when it strikes the local player's
        // unit.
        if (this.target == Game.player) {
            Game.shakeScreen(20, 10);
        }
    }

    /**
     * Contact damage for engaged bodies: damage applies only when authoritative or local, visuals
     * appear on every side, and the actor always finishes; kind -4 shows a hit effect 10 units
     * above the body, or a splash on the ground when enemy is null.
     */
    private void onEncounter(BoardUnit enemy) {
        if (enemy != null) {
            if (Game.authoritative) {
                enemy.damage(this.energy, -1, this.kind, false);
            } else if (Game.isLocalGame()) {
                enemy.damage(this.energy, -1, this.kind, false);
            }
            if (this.kind == -4) {
                if (Game.pelletHitSprite != null) {
                    new Effect2(Game.pelletHitSprite, this.body.posX / 10, this.body.posY / 10 - 10, (byte) 2, false, 1);
                }
            }
        }
        if (enemy == null) {
            if (this.kind == -4) {
                if (Game.pelletSplashSprite != null) {
                    new MapEntity(Game.pelletSplashSprite, (byte) GameBootstrap.random.nextInt(Game.pelletSplashSprite.frameCount), this.body.posX / 10, this.body.posY / 10, GameBootstrap.damageTaken);
                }
            }
        }
        this.finish();
    }

    // looks for a target only on every other frame
    private void findTarget(byte mode, int x, int y) {
        if (Game.tick % 2L != 0L) {
            return;
        }
        // On odd ticks target keeps its previous value, which may be out of reach; every caller
        // checks the distance before acting.
        this.target = BoardUnit.findNear(x, y, null, -1, -1);
    }

    /**
     * Per-tick step: the kind picks one branch (isFloorType, isLiquidType, isSolidType, or the
     * rest including -6), and every branch then falls to the bounds check, so an actor whose tile
     * leaves the map finishes.
     */
    public final void update() {
        boolean swapped = GameBootstrap.exceptionGuard;
        tick: {
            // Kinds 0, 1 and 12: the body moves first, and the tile is copied from it so later
            // tests see this tick's tile.
            if (isFloorType(this.kind)) {
                this.body.update();
                int wx = this.body.posX / 10;
                int wy = this.body.posY / 10;
                this.tileX = this.body.tileX;
                this.tileY = this.body.tileY;
                // While not stuck the body is still leaving home; a retreating one relaunches from
                // home once home is idle, with busyTicks at most 5 and cooldown at most 0.
                if (!this.stuck) {
                    if (this.retreating && this.home != null && this.home.busyTicks <= 5 && this.home.cooldown <= 0) {
                        this.retreating = false;
                        this.moveTo(this.home.facing, this.home);
                    }
                    // It becomes stuck once at least reachDistance from home's centre and off
                    // home's tile; with home null this never happens on this path.
                    if (this.home != null && Actor3.distance(this.home.posX / 10, this.home.posY / 10, wx, wy) >= reachDistance
                            && (this.home.tileX != this.body.tileX || this.home.tileY != this.body.tileY)) {
                        this.stuck = true;
                    }
                }
                // Only a stuck actor searches, acts or counts its timer.
                if (this.stuck) {
                    this.findTarget((byte) -1, wx, wy);
                    approach: {
                        // A kind 0, 1 or 12 not yet ready and not yet launched launches at a
                        // target within 20 units, in the target's facing, which ends this tick;
                        // one already launched becomes ready once the target is more than 20 units
                        // away.
                        if (!this.ready && this.target != null && (this.kind == 0 || this.kind == 12 || this.kind == 1)) {
                            if (!this.done) {
                                if (Actor3.distance(this.target.posX / 10, this.target.posY / 10, wx, wy) >= reachDistance) {
                                    break approach;
                                }
                                this.moveTo(this.target.facing, this.target);
                                if (!swapped) break tick;
                            }
                            if (Actor3.distance(this.target.posX / 10, this.target.posY / 10, wx, wy) > reachDistance) {
                                this.ready = true;
                            }
                        }
                    }
                    // A ready actor strikes the target's tile as soon as the target is within 20
                    // units.
                    if (this.ready && this.target != null
                            && Actor3.distance(this.target.posX / 10, this.target.posY / 10, wx, wy) < reachDistance) {
                        this.orderMove(this.target.tileX, this.target.tileY, false);
                    }
                    // A landed kind 12 stops animating and clears done and ready, so it can be
                    // launched again.
                    if (this.kind == 12 && this.body != null && this.body.landed) {
                        this.body.animation.stop();
                        this.done = false;
                        this.ready = false;
                    }
                    this.updateStance();
                    // Kind 0, for example, acts at its own tile 75 ticks after becoming stuck
                    // unless something ended it sooner.
                    if (this.timer != -1) {
                        this.timer--;
                        if (this.timer <= 0) {
                            this.orderMove(this.tileX, this.tileY, false);
                        }
                    }
                }
                if (!swapped) break tick;
            }
            // Kinds 10, 11, 13, -1 and -3 never move; only the animator advances.
            if (isLiquidType(this.kind)) {
                if (this.anim != null) {
                    this.anim.update();
                }
                // A retreating actor acts on home at its own tile once home is idle; otherwise it
                // becomes stuck as soon as home leaves its tile.
                if (!this.stuck) {
                    if (this.retreating && this.home != null && this.home.busyTicks <= 5 && this.home.cooldown <= 0) {
                        this.retreating = false;
                        this.target = this.home;
                        this.orderMove(this.tileX, this.tileY, false);
                        if (!swapped) break tick;
                    }
                    if (this.home != null && (this.home.tileX != this.tileX || this.home.tileY != this.tileY)) {
                        this.stuck = true;
                    }
                }
                if (this.stuck) {
                    // The first unit that findUnitsAt returns on this tile becomes target; with
                    // none found the previous target stays.
                    BoardUnit[] list = BoardUnit.findUnitsAt(this.tileX, this.tileY, 2, null);
                    if (list != null) {
                        this.target = list[0];
                    }
                    if (this.target != null) {
                        // Kind -1 acts when the target is within 20 units of the tile centre;
                        // every kind here acts when the target stands on the same tile.
                        if (this.kind == -1
                                && Actor3.distance(this.target.posX / 10, this.target.posY / 10, this.tileX * 30 + 15, this.tileY * 30 + 15) < reachDistance) {
                            this.orderMove(this.tileX, this.tileY, false);
                            if (!swapped) break tick;
                        }
                        if (this.target.tileX == this.tileX && this.target.tileY == this.tileY) {
                            this.orderMove(this.tileX, this.tileY, false);
                            if (!swapped) break tick;
                        }
                    }
                    // A struck kind 11 resets once its tile is empty: from frame 10 or later it
                    // plays restFrames, then becomes ready for the next strike.
                    if (this.kind == 11 && this.done && BoardUnit.findUnitsAt(this.tileX, this.tileY, 2, null) == null) {
                        if (this.anim.value >= 10) {
                            this.moving = false;
                            this.anim.active = false;
                            this.anim.startFrames(restFrames, false, false, (byte) 0);
                        }
                        this.done = false;
                        this.ready = true;
                    }
                }
                // Kind 11 shows frame 4 while the local player's unit is within sightRange (37)
                // and it rests on frame 0, and returns to frame 0 otherwise or when there is no
                // player.
                if (this.kind == 11) {
                    if (Game.player != null) {
                        this.moving = false;
                        int myX = this.tileX * 30 + 15;
                        int myY = this.tileY * 30 + 15;
                        near: {
                            if (Actor3.distance(Game.player.posX / 10, Game.player.posY / 10, myX, myY) < sightRange) {
                                if (this.anim.value != 0) {
                                    break near;
                                }
                                this.anim.setValue((byte) 4, (byte) 1);
                                if (!swapped) break tick;
                            }
                            if (this.anim.value != 0) {
                                this.anim.setValue((byte) 0, (byte) 1);
                            }
                        }
                        if (!swapped) break tick;
                    }
                    if (this.anim.value != 0) {
                        this.anim.setValue((byte) 0, (byte) 1);
                    }
                }
                if (!swapped) break tick;
            }
            // Collision kinds: the body moves, and tile and moving are copied from it before any
            // test.
            if (isSolidType(this.kind)) {
                this.body.update();
                int wx = this.body.posX / 10;
                int wy = this.body.posY / 10;
                this.tileX = this.body.tileX;
                this.tileY = this.body.tileY;
                this.moving = this.body.moving;
                // Kind -5 regains its saved solidity once it is off its start tile.
                if (this.kind == -5 && (this.tileX != this.startX || this.tileY != this.startY)) {
                    this.body.solid = this.savedSolid;
                }
                // These kinds become ready once 20 units clear of home and off home's tile, or at
                // once when there is no home.
                if (!this.ready) {
                    if (this.home != null) {
                        if (Actor3.distance(this.home.posX / 10, this.home.posY / 10, wx, wy) >= reachDistance
                                && (this.home.tileX != this.tileX || this.home.tileY != this.tileY)) {
                            this.ready = true;
                        }
                    } else {
                        this.ready = true;
                    }
                }
                hit: {
                    // Ready bodies other than 7 and 8 strike a target within 20 units of the body.
                    if (this.ready && this.kind != 7 && this.kind != 8) {
                        this.findTarget((byte) -1, wx, wy);
                        if (this.target != null && Actor3.distance(this.target.posX / 10, this.target.posY / 10, this.body.posX / 10,
                                this.body.posY / 10) < reachDistance) {
                            // Kind 9 records a target other than home as destination, so its Tower
                            // aims at it instead of settling.
                            if (this.kind == 9 && this.target != this.home) {
                                this.destination = this.target;
                            }
                            // Engaged bodies end through onEncounter and skip the rest of this
                            // block.
                            if (this.engaged) {
                                this.onEncounter(this.target);
                                if (!swapped) break hit;
                            }
                            // Kind 6 strikes only a target on a tile other than the one it last
                            // struck; with lifetime left it spends one, sets timer to 1 so
                            // performAction keeps it alive, and clears acting for the next strike,
                            // so lifetime 1 gives two strikes in all.
                            if (this.kind == 6) {
                                if (this.startX != this.target.tileX || this.startY != this.target.tileY) {
                                    if (this.lifetime > 0) {
                                        this.lifetime--;
                                        this.timer = 1;
                                        this.startX = this.target.tileX;
                                        this.startY = this.target.tileY;
                                        this.orderMove(this.target.tileX, this.target.tileY, false);
                                        this.acting = false;
                                        if (!swapped) break hit;
                                    }
                                    this.orderMove(this.target.tileX, this.target.tileY, false);
                                    if (swapped) {
                                        this.orderMove(this.target.tileX, this.target.tileY, false);
                                    }
                                }
                            } else {
                                this.orderMove(this.target.tileX, this.target.tileY, false);
                            }
                        }
                    }
                }
                // Any collision kind except 5, 6 and 4 that has launched ends on a wall hit or
                // landing, a -5 only once ready; engaged bodies end through onEncounter(null), the
                // rest act at their own tile, and both flags are cleared so the event is handled
                // once.
                if (this.kind != 5 && this.kind != 6 && this.kind != 4 && (this.ready || this.kind != -5) && this.done
                        && (this.body.hitSide != 0 || this.body.landed)) {
                    if (this.engaged) {
                        this.onEncounter(null);
                        if (swapped) {
                            this.orderMove(this.tileX, this.tileY, false);
                        }
                    } else {
                        this.orderMove(this.tileX, this.tileY, false);
                    }
                    this.body.hitSide = 0;
                    this.body.landed = false;
                }
                rebound: {
                    // Kind 4 starts stuck: its first wall hit with step 0 unsticks it and moves to
                    // step 1; while stuck a later wall hit or a landing acts at its tile, and step
                    // 2 drops back to 0 after one tick.
                    if (this.kind == 4) {
                        if (this.stuck) {
                            if (!this.ready) {
                                break rebound;
                            }
                            wall: {
                                if (this.body.hitSide != 0) {
                                    if (this.step == 0) {
                                        this.stuck = false;
                                        this.step = 1;
                                        if (!swapped) break wall;
                                    }
                                    this.orderMove(this.tileX, this.tileY, false);
                                    if (!swapped) break wall;
                                }
                                if (this.body.landed && this.step != 2) {
                                    this.orderMove(this.tileX, this.tileY, false);
                                    this.body.landed = false;
                                }
                            }
                            if (this.step != 2) {
                                break rebound;
                            }
                            this.step = 0;
                            this.body.landed = false;
                            if (!swapped) break rebound;
                        }
                        // An unstuck kind 4 that lands looks for the nearest target within 5 tiles
                        // through BotController; if one exists it relaunches toward it with done
                        // cleared and enters step 2, otherwise it acts at its tile.
                        if (this.body.landed) {
                            this.body.landed = false;
                            BoardUnit far = BotController.findNearestTarget(this.body.tileX, this.body.tileY, false, 5, this.home);
                            if (far != null) {
                                this.done = false;
                                this.body.slowFactor = 0;
                                this.moveTo(BotController.directionTowards(this.body.tileX, this.body.tileY, far.tileX, far.tileY), this.home);
                                this.stuck = true;
                                this.step = 2;
                                if (swapped) {
                                    this.orderMove(this.tileX, this.tileY, false);
                                }
                            } else {
                                this.orderMove(this.tileX, this.tileY, false);
                            }
                        }
                    }
                }
                // Kinds 3 and 4 share the spin and wall handling in updateStance with kinds 0 and
                // 1.
                if (this.kind == 3 || this.kind == 4) {
                    this.updateStance();
                }
                // Kinds 5 and 6 keep bouncing after launch instead of ending at the first wall.
                if ((this.kind == 5 || this.kind == 6) && this.done) {
                    if ((this.body.hitSide != 0 || this.body.landed) && this.home != null) {
                        // Each bounce with a home adds 30 strength, so three bounces raise 50 to
                        // 140.
                        this.energy += 30;
                    }
                    if (this.body.hitSide != 0) {
                        // hitSide 1 is a hit on the x axis and 2 on the y axis. The body is pushed
                        // a third of its velocity along that axis, away from the wall.
                        if (this.body.hitSide == 1) {
                            this.body.posX += this.body.velocityX / 3;
                        }
                        if (this.body.hitSide == 2) {
                            this.body.posY += this.body.velocityY / 3;
                        }
                        int needNew = 0;
                        next: {
                            // The next route byte becomes the new direction at this wall hit; done
                            // is cleared first so moveTo accepts it.
                            if (this.route != null && this.step < this.route.length) {
                                this.done = false;
                                this.moveTo(this.route[this.step], this.home);
                                this.step++;
                                this.stepping = true;
                                if (!swapped) break next;
                            }
                            // With neither a route entry nor a home, the body picks a new
                            // direction from the tiles beside it.
                            if (this.home == null) {
                                this.done = false;
                                byte dir;
                                if (this.body == null) {
                                    dir = 0;
                                } else {
                                    // after hitting a wall, turn towards a free side tile or bounce back
                                    int cwFree = 0;
                                    int ccwFree = 0;
                                    byte heading;
                                    // The heading is the larger velocity axis: velocityX -40 and
                                    // velocityY 10 give heading 1.
                                    if (Math.abs(this.body.velocityX) > Math.abs(this.body.velocityY)) {
                                        heading = this.body.velocityX > 0 ? (byte) 3 : (byte) 1;
                                        if (swapped) {
                                            heading = this.body.velocityY > 0 ? (byte) 0 : (byte) 2;
                                        }
                                    } else {
                                        heading = this.body.velocityY > 0 ? (byte) 0 : (byte) 2;
                                    }
                                    // A side counts as open when it is inside the map and its
                                    // Game.tileMap entry is not 0; both sides are measured from
                                    // lastGridX and lastGridY.
                                    byte cwX = BotController.stepX(BotController.nextDirection(heading), this.body.lastGridX);
                                    byte cwY = BotController.stepY(BotController.nextDirection(heading), this.body.lastGridY);
                                    if (Actor3.inBounds(cwX, cwY) && Game.tileMap[cwX][cwY] != 0) {
                                        cwFree = 1;
                                    }
                                    byte ccwX = BotController.stepX(BotController.previousDirection(heading), this.body.lastGridX);
                                    byte ccwY = BotController.stepY(BotController.previousDirection(heading), this.body.lastGridY);
                                    if (Actor3.inBounds(ccwX, ccwY) && Game.tileMap[ccwX][ccwY] != 0) {
                                        ccwFree = 1;
                                    }
                                    // When both sides are open one is dropped at random.
                                    if (cwFree != 0 && ccwFree != 0) {
                                        if (GameBootstrap.random.nextInt(2) == 0) {
                                            ccwFree = 0;
                                            if (swapped) {
                                                cwFree = 0;
                                            }
                                        } else {
                                            cwFree = 0;
                                        }
                                    }
                                    // The body turns to the open side, or reverses when neither
                                    // side is open.
                                    turn: {
                                        if (cwFree != 0) {
                                            heading = BotController.nextDirection(heading);
                                            if (!swapped) break turn;
                                        }
                                        if (ccwFree != 0) {
                                            heading = BotController.previousDirection(heading);
                                            if (swapped) {
                                                heading = BotController.oppositeDirection(heading);
                                            }
                                        } else {
                                            heading = BotController.oppositeDirection(heading);
                                        }
                                    }
                                    dir = heading;
                                }
                                this.moveTo(dir, null);
                                this.stepping = true;
                            } else {
                                // With a home and the route used up, the bounce ends and the actor
                                // acts at its tile.
                                needNew = 1;
                            }
                        }
                        // A bounce before the actor is ready also ends it.
                        if (!this.ready) {
                            needNew = 1;
                        }
                        // Otherwise the pain sound plays when the tile is on screen and the body
                        // keeps going.
                        if (needNew != 0) {
                            this.orderMove(this.tileX, this.tileY, false);
                            if (swapped) {
                                if (Actor3.isOnScreen(this.tileX, this.tileY)) {
                                    GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxPain1, 0);
                                }
                            }
                        } else if (Actor3.isOnScreen(this.tileX, this.tileY)) {
                            GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxPain1, 0);
                        }
                        this.body.hitSide = 0;
                    }
                    // On landing the bounce speed is reset to 35, and runFrames starts if no
                    // animation is playing, reversed when heading along +y or -x.
                    if (this.body.landed) {
                        this.body.bounceSpeed = 35;
                        this.body.landed = false;
                        if (!this.body.animation.active) {
                            boolean reverse = false;
                            if (this.body.velocityY > 1) {
                                reverse = true;
                            }
                            if (this.body.velocityX < 0) {
                                reverse = true;
                            }
                            this.body.animation.startFrames(runFrames, true, reverse, (byte) 0);
                        }
                    }
                }
                homing: {
                    // Kind 8 with a route homes on the unit whose id is route[1]: the first tick
                    // only fetches it, and later ticks move the body 20 position units per tick
                    // toward it on x and on y.
                    if (this.kind == 8 && this.route != null) {
                        if (this.target == null) {
                            this.target = BoardUnit.byId(this.route[1]);
                            if (!swapped) break homing;
                        }
                        if (this.body != null) {
                            horizontal: {
                                if (this.body.posX > this.target.posX) {
                                    this.body.posX -= 20;
                                    if (!swapped) break horizontal;
                                }
                                if (this.body.posX < this.target.posX) {
                                    this.body.posX += 20;
                                }
                            }
                            if (this.body.posY > this.target.posY) {
                                this.body.posY -= 20;
                                if (!swapped) break homing;
                            }
                            if (this.body.posY < this.target.posY) {
                                this.body.posY += 20;
                            }
                        }
                    }
                }
                // A launched kind 9 that has acted counts down its 250-tick timer and then
                // finishes; a wall hit nudges and stops it, and a landing acts at its tile.
                if (this.kind == 9 && this.done) {
                    if (this.acting && this.timer > 0) {
                        this.timer--;
                        if (this.timer <= 0) {
                            this.timer = -1;
                            this.finish();
                        }
                    }
                    if (this.body.hitSide != 0) {
                        if (this.body.hitSide == 1) {
                            this.body.posX += this.body.velocityX / 3;
                        }
                        if (this.body.hitSide == 2) {
                            this.body.posY += this.body.velocityY / 3;
                        }
                        this.body.setVelocity(0, 0, 0);
                        this.body.hitSide = 0;
                    }
                    if (this.body.landed) {
                        this.orderMove(this.tileX, this.tileY, false);
                        this.body.landed = false;
                    }
                }
                // pull the body back to the centre line of its tile
                centre: {
                    // After a turn the body is pulled 5 position units per tick toward its tile's
                    // centre line: x when moving mostly along y, otherwise y; tile 2 has centre
                    // 75.
                    if (this.stepping && this.body != null) {
                        if (Math.abs(this.body.velocityY) > Math.abs(this.body.velocityX)) {
                            if (this.body.posX / 10 > this.body.tileX * 30 + 15) {
                                this.body.posX -= 5;
                                if (!swapped) break tick;
                            }
                            if (this.body.posX / 10 >= this.body.tileX * 30 + 15) {
                                break centre;
                            }
                            this.body.posX += 5;
                            if (!swapped) break tick;
                        }
                        if (this.body.posY / 10 > this.body.tileY * 30 + 15) {
                            this.body.posY -= 5;
                            if (!swapped) break tick;
                        }
                        if (this.body.posY / 10 < this.body.tileY * 30 + 15) {
                            this.body.posY += 5;
                        }
                    }
                }
                if (!swapped) break tick;
            }
            // The remaining kinds, including -6, only move their body here.
            if (this.body != null) {
                this.body.update();
            }
            // lobbed shot: rises first, then falls onto its target
            if (this.kind == -6 && this.body != null && this.done) {
                if (!this.ready) {
                    if (!this.stuck) {
                        // A lobbed shot first rises until vz drops to 10. It then speeds up its
                        // climb, trailing smoke, until it stops ascending. Next it aims at the
                        // target, sets a drop height from the draw offset and falls with vz -20. It
                        // strikes when its height reaches 0.
                        if (this.body.bounceSpeed > 10) {
                            break tick;
                        }
                        // End of the first rise: stuck marks the climb phase, the badge is shown
                        // and smoke is attached to the body.
                        this.stuck = true;
                        this.body.showBadge = true;
                        if (Game.smokeSprite == null) {
                            break tick;
                        }
                        this.effect = new Turret(this.body, 0, 0, 0, 10, 3, -1, new Effect((byte) 0, Game.smokeSprite, 0, 0, 0, 0, 30));
                        if (!swapped) break tick;
                    }
                    // Climb speed grows by 10 each tick until isAscending reports false.
                    this.body.bounceSpeed += 10;
                    this.body.setVelocity(0, 0, this.body.bounceSpeed);
                    if (this.body.isAscending()) {
                        break tick;
                    }
                    this.body.showBadge = false;
                    if (this.effect != null) {
                        this.effect.expired = true;
                    }
                    if (Game.trailSprite != null) {
                        this.effect = new Turret(this.body, 0, 0, 0, -30, 2, -1, new Effect((byte) 0, Game.trailSprite, 5, 0, 0, 0, -10));
                    }
                    // ready switches to the fall phase: the smoke is replaced by a trail, frame 1
                    // is shown, and the body is aimed and dropped from one screen height plus 30
                    // at vz -20.
                    this.ready = true;
                    this.body.animation.value = 1;
                    if (this.target != null) {
                        this.body.aimAt(this.target.tileX, this.target.tileY);
                    }
                    this.body.setDropHeight(GameBootstrap.screenHeight + 30);
                    this.body.setVelocity(0, 0, -20);
                    if (!swapped) break tick;
                }
                // At ground level the trail is removed and the shot acts on the tile under the
                // body.
                if (this.body.offsetY <= 0) {
                    if (this.effect != null) {
                        this.effect.expired = true;
                        this.effect = null;
                    }
                    this.orderMove(this.body.tileX, this.body.tileY, false);
                }
            }
        }
        boolean blocked = false;
        // Any actor outside the map finishes, whichever branch ran.
        if (!Actor3.inBounds(this.tileX, this.tileY)) {
            blocked = true;
        }
        if (blocked) {
            this.finish();
        }
    }

    /**
     * Spin and wall reaction for kinds 0, 1, 3 and 4 after launch, and landing smoke for kind 12.
     */
    private void updateStance() {
        boolean swapped = GameBootstrap.exceptionGuard;
        if ((this.kind == 0 || this.kind == 3 || this.kind == 1 || this.kind == 4) && this.done) {
            delay: {
                // Past frame 1 a bouncing body slows its spin by 2 delay steps per landing;
                // otherwise the delay follows speed, so speed 150 gives 4 / (1 + 1) = 2, and a
                // speed of 0 gives -1.
                if (this.body.animation.value > 1) {
                    if (this.body.bouncing) {
                        if (!this.body.landed) {
                            break delay;
                        }
                        this.body.landed = false;
                        this.body.animation.delay += 2;
                        if (!swapped) break delay;
                    }
                    if (this.body.speed > 0) {
                        this.body.animation.delay = (byte) (4 / (this.body.speed / 100 + 1));
                        if (swapped) {
                            this.body.animation.delay = -1;
                        }
                    } else {
                        this.body.animation.delay = -1;
                    }
                }
            }
            // A wall hit halves nothing but clamps each velocity to 10 with its sign kept (-150
            // becomes -10), starts bouncing with at least 30 bounce speed, sets delay 1 and makes
            // the actor ready.
            if (this.body.hitSide != 0) {
                this.body.slowFactor = 2;
                if (this.body.velocityX != 0) {
                    this.body.velocityX = Math.abs(this.body.velocityX) / this.body.velocityX * 10;
                }
                if (this.body.velocityY != 0) {
                    this.body.velocityY = Math.abs(this.body.velocityY) / this.body.velocityY * 10;
                }
                this.body.bouncing = true;
                if (Math.abs(this.body.bounceSpeed) < 20) {
                    this.body.bounceSpeed = 30;
                }
                this.body.animation.delay = 1;
                this.ready = true;
                this.body.hitSide = 0;
            }
        }
        // A launched kind 12 that lands or hits a wall stops its animation and puffs two smoke
        // effects at its drawn height.
        if (this.kind == 12 && this.done && this.body.animation.active && (this.body.landed || this.body.hitSide != 0)) {
            this.body.animation.delay = 1;
            this.body.animation.stop();
            if (Game.smokeSprite != null) {
                new Effect((byte) 1, Game.smokeSprite, 3, this.body.posX / 10 - 2, this.body.posY / 10 - this.body.offsetY + 10, -3, 0);
                new Effect((byte) 1, Game.smokeSprite, 3, this.body.posX / 10 + 2, this.body.posY / 10 - this.body.offsetY + 13, 5, 2);
            }
        }
    }

    /**
     * Draws the body or the animator in screen space by subtracting the camera offset from world
     * positions.
     */
    public final void render(Graphics g) {
        if (this.body != null) {
            this.body.draw(g);
            if (this.kind == 12) {
                // flame overlay drawn above the body
                Game.flameImage.setPosition(this.body.posX / 10 + 1 - Game.cameraX - Game.flameImage.frameWidth / 2, this.body.posY / 10 - 15 - Game.cameraY - Game.flameImage.frameHeight / 2 - this.body.offsetY);
                // The glow is drawn before the flame, so the flame sits on top of it.
                if (Game.flameGlowImage != null) {
                    Game.flameGlowImage.setPosition(this.body.posX / 10 + 1 - Game.cameraX - Game.flameGlowImage.frameWidth / 2, this.body.posY / 10 - 15 - Game.cameraY - Game.flameGlowImage.frameHeight / 2 - this.body.offsetY);
                    Game.flameGlowImage.draw(g);
                }
                Game.flameImage.draw(g);
            }
        }
        if (this.anim != null) {
            int sx = 0;
            int sy = 0;
            // Kind 11 is drawn 10 right and 5 down from its tile centre.
            if (this.kind == 11) {
                sx = 10;
                sy = 5;
            }
            this.anim.drawAt(g, this.tileX * 30 + 15 - Game.cameraX + sx, this.tileY * 30 + 15 - Game.cameraY + sy);
        }
    }

    /**
     * Releases the tile in occupied when the actor is solid, then marks it finished; callers may
     * call it more than once without harm to the grid.
     */
    public final void finish() {
        if (this.solid) {
            flipOccupied(this.tileX, this.tileY, true);
        }
        this.finished = true;
    }

    /**
     * Maps each kind from 0 to 13 to its own token string; any other kind gets the fallback token.
     */
    public static String kindCode(int kind) {
        if (kind == 0) return "^10~";
        if (kind == 11) return "^11~";
        if (kind == 2) return "^12~";
        if (kind == 5) return "^13~";
        if (kind == 10) return "^14~";
        if (kind == 9) return "^15~";
        if (kind == 3) return "^21~";
        if (kind == 12) return "^32~";
        if (kind == 7) return "^34~";
        if (kind == 1) return "^36~";
        if (kind == 6) return "^37~";
        if (kind == 4) return "^38~";
        if (kind == 8) return "^30~";
        if (kind == 13) return "^35~";
        return "^9~";
    }

    /**
     * Maps levels 0 to 5 to a token string each and any other level to an empty string.
     */
    public static String levelCode(int level) {
        if (level == 2) return "^28~";
        if (level == 1) return "^29~";
        if (level == 0) return "^22~";
        if (level == 4) return "^23~";
        if (level == 5) return "^43~";
        if (level == 3) return "^31~";
        return "";
    }

    /**
     * Allocates and fills the shared tables, which stay null until it runs: every kind costs 5,
     * durations range from 10 to 45 ticks, and bonuses[5] is left at 0.
     */
    public static void initTables() {
        boolean swapped = GameBootstrap.exceptionGuard;
        costs = new int[14];
        durations = new int[14];
        levels = new int[6];
        weights = new int[6];
        costs[0] = 5;
        costs[11] = 5;
        costs[2] = 5;
        costs[5] = 5;
        costs[10] = 5;
        costs[9] = 5;
        costs[3] = 5;
        costs[12] = 5;
        costs[7] = 5;
        costs[13] = 5;
        costs[1] = 5;
        costs[6] = 5;
        costs[4] = 5;
        costs[8] = 5;
        durations[0] = 10;
        durations[1] = 20;
        durations[12] = 10;
        durations[3] = 15;
        durations[4] = 25;
        durations[2] = 20;
        durations[5] = 30;
        durations[6] = 45;
        durations[7] = 30;
        durations[8] = 45;
        durations[9] = 40;
        durations[11] = 30;
        durations[13] = 25;
        durations[10] = 15;
        levels[2] = 1;
        levels[1] = 1;
        levels[0] = 1;
        levels[4] = 1;
        levels[5] = 1;
        levels[3] = 1;
        weights[2] = 50;
        weights[1] = 30;
        weights[0] = 15;
        weights[4] = 30;
        weights[5] = 30;
        weights[3] = 25;
        values = new int[14];
        bonuses = new int[6];
        values[0] = 50;
        values[11] = 3;
        values[2] = 20;
        values[5] = 15;
        values[10] = 3;
        values[9] = 2;
        values[3] = 20;
        values[12] = 0;
        values[7] = 10;
        values[13] = 2;
        values[1] = 0;
        values[6] = 0;
        values[4] = 0;
        values[8] = 0;
        bonuses[2] = 0;
        bonuses[1] = 1;
        bonuses[0] = 5;
        bonuses[4] = 0;
        bonuses[3] = 0;
        if (Actor3.invertGuard) {
            GameBootstrap.exceptionGuard = !swapped;
        }
    }
}
