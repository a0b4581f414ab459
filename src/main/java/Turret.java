/**
 * Emits copies of an Effect template at a fixed interval, either from a fixed point or while
 * following a target actor. The constructor registers it in Game.turrets, which findAt scans for
 * unexpired turrets on a given tile. Each update counts down an optional lifetime and copies
 * position and hop or bounce height from the target. When the timer runs out it spawns the effect
 * with a randomly shortened delay and a randomized horizontal velocity.
 */
public final class Turret extends Actor3
{
  private Actor3 target;
  private int xOffset;
  private int yOffset;
  private byte interval;
  private byte timer;
  private int lifetime;
  private Actor3 shot;
  private boolean randomSpread;
  public boolean expired;
  public boolean stopped;
  private int heightOffset;

  public Turret(Actor3 target, int posX, int posY, int xOffset, int yOffset, int interval, int lifetime, Actor3 shot)
  {
    super((byte)-1, (byte)-1, posX, posY);
    this.target = target;
    this.xOffset = xOffset;
    this.yOffset = yOffset;
    // The timer starts at the interval, so the first shot comes after that many updates; for
    // example, an interval of 3 fires on the third update.
    this.interval = (this.timer = (byte)interval);
    this.lifetime = lifetime;
    this.shot = shot;
    this.randomSpread = true;
    if (Game.turrets != null) {
      Game.turrets.addElement(this);
    }
  }

  public static Turret[] findAt(byte gridX, byte gridY) {
    boolean guard = GameBootstrap.exceptionGuard;
    Turret[] found = null;

    // The first pass counts the matches, the second fills the array.
    for (int j = 0; j < 2; j++)
    {
      int k = 0;
      for (int m = 0; m < Game.turrets.size(); m++) {
        Turret turret;
        if (((turret = (Turret)Game.turrets.elementAt(m)) != null) && (!turret.expired) && (turret.tileX == gridX) && (turret.tileY == gridY))
        {
          if (j == 1) {
            found[k] = turret;
          }
          k++;
        }
        if (guard) {
          break;
        }
      }

      if (j == 0) {
        found = new Turret[k];
      }

      if (guard) {
        return found;
      }
    }
    return found;
  }

  public final void update() {
    if (this.stopped) {
      return;
    }

    // A lifetime of -1 never counts down; any other value sets expired once it reaches 0, which
    // hides the turret from findAt.
    if (this.lifetime != -1) {
      this.lifetime -= 1;
      if (this.lifetime <= 0) {
        this.expired = true;
      }
    }
    super.update();
    follow:
    if (this.target != null)
    {
      this.posX = this.target.posX;
      this.posY = this.target.posY;
      if ((this.target instanceof BoardUnit)) {
        this.heightOffset = ((BoardUnit)this.target).hopHeight;
        if (!GameBootstrap.exceptionGuard) {
          break follow;
        }
      }
      if ((this.target instanceof Actor4))
        this.heightOffset = ((Actor4)this.target).bounceHeight;
    }

    this.timer = (byte)(this.timer - 1);
    if (this.timer <= 0)
    {
      // Positions are stored in tenths: for example, posX 1230 with xOffset 5 spawns at x = 128,
      // and the target's height raises the spawn point.
      int spawnX = this.posX / 10 + this.xOffset;
      int spawnY = this.posY / 10 - this.heightOffset / 10 + this.yOffset;

      if ((this.shot != null) && ((this.shot instanceof Effect)))
      {
        Effect template = (Effect)this.shot;
        int delay = template.delay;
        // With random spread on and a delay of at least 4, the delay is reduced by a random amount
        // below half of it; for example, a delay of 10 becomes 6 to 10.
        if (this.randomSpread && delay >= 4) {
          delay -= GameBootstrap.random.nextInt(delay / 2);
        }
        int velocityX = template.velocityX;
        int velocityY = template.velocityY;
        // A horizontal speed above 2 is replaced by the difference of two random values in
        // 0..speed, so a speed of 4 gives anything from -4 to 4, direction included; the vertical
        // speed is copied unchanged.
        if (Math.abs(velocityX) > 2) {
          int spread = Math.abs(velocityX);
          velocityX = GameBootstrap.random.nextInt(spread + 1) - GameBootstrap.random.nextInt(spread + 1);
        }
        new Effect(template.kind, template.animation.sprite, delay, spawnX, spawnY, velocityX, velocityY);
      }

      this.timer = this.interval;
    }
  }
}
