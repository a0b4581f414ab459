/*
 * One element of the intro scene: type 0 to 4 picks the hill, big cloud, small cloud, leaf or star
 * images, and the item holds a world x, an unshifted y and its image index. The constructor
 * chooses the image and takes its size from IntroScene's loaded arrays, so loadIntro must have
 * loaded them; creating a hill can also advance IntroScene's stage. draw adds IntroScene.scrollX
 * and horizonOffset/10.
 */
import javax.microedition.lcdui.Graphics;

public final class SceneItem {
  public int type;
  
  /**
   * World x; draw adds IntroScene.scrollX, and IntroScene uses it with width for spacing and to
   * find items off the left edge.
   */
  public int posX;
  
  /**
   * Hills and stars store their top, having been raised by their height from the y they were
   * given.
   */
  private int posY;
  
  public int width;
  
  private int height;
  
  /**
   * Index into the image array for the type; for leaves it picks one of the two sprite sheets.
   */
  private int frame;
  
  /**
   * Leaves only: 2 to scrollRate+1 extra pixels per frame of leftward motion.
   */
  public int speed;
  
  /**
   * Counter advanced by IntroScene.paint; leaves show sprite frame phase/3, that is 0 to 5.
   */
  public int phase;
  
  public SceneItem(int type, int x, int y) {
    this.type = type;
    this.posX = x;
    this.posY = y;
    this.frame = 0;
    if (this.type == 0) {
      // A hill created at stage 1, 3 or 5 while spawnReady is set starts the next wave group and
      // uses hill image 4; for the first group it also puts a star in front of itself and moves
      // its own x past the star before placeWaves.
      if (IntroScene.stage == 1 && IntroScene.spawnReady) {
        IntroScene.spawnReady = false;
        IntroScene.stage = 2;
        SceneItem star = new SceneItem(4, this.posX, IntroScene.horizonHeight);
        IntroScene.sceneItems.addElement(star);
        this.posX += star.width;
        IntroScene.placeWaves(this.posX);
        this.frame = 4;
      } else if (IntroScene.stage == 3 && IntroScene.spawnReady) {
        IntroScene.spawnReady = false;
        IntroScene.stage = 4;
        IntroScene.placeWaves(this.posX);
        this.frame = 4;
      } else if (IntroScene.stage == 5 && IntroScene.spawnReady) {
        IntroScene.spawnReady = false;
        IntroScene.stage = 6;
        IntroScene.placeWaves(this.posX);
        this.frame = 4;
      } else {
        // never repeat the previous hill picture
        while (this.frame == IntroScene.lastPick)
          this.frame = GameBootstrap.random.nextInt(4); 
        // frame starts at 0, so the first pick keeps 0 while lastPick is -1; random picks lie in 0
        // to 3 and never use image 4.
        IntroScene.lastPick = this.frame;
        // An ordinary hill at stage 2 or later re-arms spawnReady, and at stage 7 it also ends the
        // intro.
        if (IntroScene.stage >= 2) {
          if (IntroScene.stage == 7)
            IntroScene.ended = true; 
          IntroScene.spawnReady = true;
        } 
      } 
    } else if (this.type == 3) {
      this.phase = GameBootstrap.random.nextInt(18);
      this.frame = GameBootstrap.random.nextInt(2);
      this.speed = GameBootstrap.random.nextInt(IntroScene.scrollRate) + 2;
    } else if (this.type != 4) {
      this.frame = GameBootstrap.random.nextInt(3);
    } 
    if (this.type == 0) {
      this.width = IntroScene.hillImages[this.frame].getWidth();
      this.height = IntroScene.hillImages[this.frame].getHeight();
      this.posY -= this.height;
      return;
    } 
    if (this.type == 1) {
      this.width = IntroScene.cloudBigImages[this.frame].getWidth();
      this.height = IntroScene.cloudBigImages[this.frame].getHeight();
      return;
    } 
    if (this.type == 2) {
      this.width = IntroScene.cloudSmallImages[this.frame].getWidth();
      this.height = IntroScene.cloudSmallImages[this.frame].getHeight();
      return;
    } 
    if (this.type == 3) {
      this.width = IntroScene.leafSprites[this.frame].frameWidth;
      this.height = IntroScene.leafSprites[this.frame].frameHeight;
      return;
    } 
    if (this.type == 4) {
      this.width = IntroScene.starImage.getWidth();
      this.height = IntroScene.starImage.getHeight();
      this.posY -= this.height;
      this.phase = 0;
    } 
  }
  
  public final void draw(Graphics g) {
    int x = this.posX + IntroScene.scrollX;
    int y = this.posY + IntroScene.horizonOffset / 10;
    if (this.type == 0) {
      g.drawImage(IntroScene.hillImages[this.frame], x, y, 0);
      return;
    } 
    if (this.type == 1) {
      g.drawImage(IntroScene.cloudBigImages[this.frame], x, y, 0);
      return;
    } 
    if (this.type == 2) {
      g.drawImage(IntroScene.cloudSmallImages[this.frame], x, y, 0);
      return;
    } 
    if (this.type == 3) {
      IntroScene.leafSprites[this.frame].frame = this.phase / 3;
      IntroScene.leafSprites[this.frame].setPosition(x, y);
      IntroScene.leafSprites[this.frame].draw(g);
      return;
    } 
    if (this.type == 4)
      g.drawImage(IntroScene.starImage, x, y, 0); 
  }
}
