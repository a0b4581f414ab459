/*
 * Runs the intro animation as static state. loadIntro loads the artwork and lays out hills, clouds
 * and leaves as SceneItems. paint is called once per frame and both draws the scene and advances
 * it. The scene first rises into view, then scrolls while new hills are appended at the right
 * edge; creating certain hills moves the stage on, which drops a group of wave pieces that fall
 * and bounce into place. handleKey sets sound options and a pressed flag, and paint turns that
 * flag into a hold gauge for the sound choice and the skip. At the end the horizon sinks, stage
 * becomes -1 and paint shows a loading animation and calls GameBootstrap.startWorker.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScene {
  /**
   * Set by SceneItem when an ordinary hill is created at stage 7, or by a completed hold after
   * unlock; from then on the horizon sinks and the blood sprite is drawn.
   */
  public static boolean ended = false;
  
  /**
   * False until loadIntro finishes; until then paint draws only black and handleKey ignores keys.
   */
  private static boolean ready = false;
  
  /**
   * Becomes true after the first completed hold, the one that follows the sound choice; afterwards
   * only the right button is drawn and either soft key counts as a press.
   */
  private static boolean unlocked = false;
  
  /**
   * Set by handleKey and cleared by paint when a hold completes; while it is true the gauge climbs
   * each frame, otherwise it drains.
   */
  private static boolean pressed = false;
  
  /**
   * Frames per button image: the gauge runs from 0 to 3*holdDivisor, so with 2 the button shows
   * images 0 to 3, each for two frames.
   */
  private static int holdDivisor = 2;
  
  /**
   * Starts full, so the buttons first show their last image and drain to empty over six frames.
   */
  private static int gauge = 3 * holdDivisor;
  
  /**
   * Set when a hold completes while GameBootstrap.initialized is true; it hides the buttons and
   * stops key handling.
   */
  private static boolean skipped = false;
  
  private static int loadFrame = 0;
  
  /**
   * windX and windY are only halved while the horizon is fully sunk; stage -1 begins once halving
   * changes neither.
   */
  private static int windX;
  
  private static int windY;
  
  /**
   * x offset of each wave piece from the startX passed to placeWaves; the 32 entries form groups 0
   * to 13, 14 to 22 and 23 to 31 for stages 2, 4 and 6.
   */
  private static int[] itemX = new int[] { 
      2, 15, 31, 43, 53, 62, 72, 88, 99, 106, 
      116, 126, 130, 140, 9, 20, 28, 37, 45, 54, 
      64, 71, 119, 26, 43, 49, 61, 70, 83, 95, 
      107, 132 };
  
  /**
   * Gap in pixels between a landed piece's bottom and the horizon.
   */
  private static int[] itemBottomGap = new int[] { 
      1, 5, 9, 11, 11, 10, 8, 8, 10, 12, 
      14, 15, 15, 14, 3, 6, 8, 10, 11, 11, 
      10, 9, 4, 8, 11, 11, 10, 8, 8, 9, 
      12, 5 };
  
  private static int[] itemScreenX = new int[itemX.length];
  
  /**
   * Piece y in hundredths of a pixel, so fractional fall steps add up; paint divides by 100 before
   * drawing.
   */
  private static int[] itemScreenY = new int[itemX.length];
  
  private static int[] itemStep = new int[itemX.length];
  
  /**
   * Fall frames left; bouncing starts when this reaches 0.
   */
  private static int[] itemFramesLeft = new int[itemX.length];
  
  /**
   * Next bounceTable entry; bounceTable.length means the piece is at rest.
   */
  private static int[] itemBounceIndex = new int[itemX.length];
  
  /**
   * Offsets subtracted after landing: 13 pixels up, 13 down, then 3 up and 3 down, so the piece
   * ends where it landed.
   */
  private static int[] bounceTable = new int[] { 5, 4, 3, 1, 0, 0, 0, 0, -1, -3, -4, -5, 2, 1, 0, -1, -2 };
  
  private static int fallFrames;
  
  /**
   * Phases: 0 rising, 1 scrolling, 2, 4 and 6 a wave group falling, 3, 5 and 7 waiting for the
   * next hill, 10 after ending during a fall, -1 loading; SceneItem also changes it when hills are
   * created.
   */
  public static int stage;
  
  /**
   * Camera offset added to every world x; paint lowers it by scrollRate each frame.
   */
  public static int scrollX;
  
  /**
   * Vertical scene shift in tenths of a pixel: -horizonHeight*10 puts the scene a full horizon
   * height above its place, and 0 is at rest.
   */
  public static int horizonOffset;
  
  public static int horizonHeight;
  
  public static Vector sceneItems;
  
  public static Image[] hillImages;
  
  public static Image[] cloudBigImages;
  
  public static Image[] cloudSmallImages;
  
  private static Image[] waveImages;
  
  public static SpriteSheet[] leafSprites;
  
  public static Image starImage;
  
  private static SpriteSheet skipButton;
  
  private static SpriteSheet houseSprite;
  
  private static SpriteSheet bloodSprite;
  
  /**
   * Image of the previous ordinary hill, so that consecutive hills differ; -1 before any.
   */
  public static int lastPick = -1;
  
  public static int scrollRate;
  
  public static int cloudRate;
  
  public static int lightRate;
  
  /**
   * waveStart and waveCount give the index range of the group now falling.
   */
  private static int waveStart;
  
  private static int waveCount;
  
  /**
   * Lets the next hill start a wave group; it is cleared when a group starts and set again by the
   * next ordinary hill at stage 2 or later, so at least one ordinary hill separates groups.
   */
  public static boolean spawnReady;
  
  /**
   * Counts animated frames; paint caps it at 240 and uses it for the sky colours.
   */
  private static int fadeTick = 0;
  
  /**
   * Starts at -1 so that the first pre-increment gives frame 0.
   */
  private static int bloodTick = -1;
  
  private static int houseX;
  
  private static int houseY;
  
  /**
   * Starts to grow once the house passes x -30; it sets both the house's speed and its animation
   * frame.
   */
  private static int houseSpeed = 0;
  
  public static void startIntro() {
    (new RepaintThread()).start();
  }
  
  /**
   * Sets ready only after every image and item exists, so paint and handleKey stay inert until
   * this completes.
   */
  public static void loadIntro() {
    // An exception stops the remaining loads; the layout below runs anyway.
    try {
      hillImages = new Image[5];
      cloudBigImages = new Image[3];
      cloudSmallImages = new Image[3];
      for (int i = 0; i < 5; i++) {
        hillImages[i] = Image.createImage((new StringBuffer()).append("/intro/hills").append(i + 1).append(".png")
            .toString());
        if (i < 3) {
          cloudBigImages[i] = Image.createImage((new StringBuffer()).append("/intro/cloud_b").append(i + 1).append(".png")
              .toString());
          cloudSmallImages[i] = Image.createImage((new StringBuffer()).append("/intro/cloud_s").append(i + 1).append(".png")
              .toString());
        } 
      } 
      waveImages = new Image[itemX.length];
      for (int i = 0; i < itemX.length; i++) {
        waveImages[i] = Image.createImage((new StringBuffer()).append("/intro/w").append(i + 1).append(".png")
            .toString());
      } 
      leafSprites = new SpriteSheet[2];
      leafSprites[0] = new SpriteSheet(Image.createImage("/intro/leaf1.png"), 6, 6);
      leafSprites[1] = new SpriteSheet(Image.createImage("/intro/leaf2.png"), 8, 8);
      starImage = Image.createImage("/intro/star.png");
      skipButton = GameBootstrap.loadImage("intro/skip.png", 28, 28);
      houseSprite = GameBootstrap.loadImage("intro/bombaka_house_v1.png", 63, 63);
      // The house starts one frame width left of the screen.
      houseX = -houseSprite.frameWidth;
      houseY = 5 + GameBootstrap.screenHeight / 8;
      bloodSprite = GameBootstrap.loadImage("intro/pro_blood_short.png", 100, 73);
      GameView.statusSprite = GameBootstrap.loadImage("menu/loading.png", 34, 34);
    } catch (Exception exception) {}
    // Each rate is at least 1, so items always drift even on narrow screens; e.g. screenWidth 176
    // gives scrollRate 3, cloudRate 1, lightRate 2.
    scrollRate = GameBootstrap.screenWidth / 60 + 1;
    cloudRate = GameBootstrap.screenWidth / 180 + 1;
    lightRate = GameBootstrap.screenWidth / 90 + 1;
    sceneItems = new Vector();
    stage = 0;
    // Puts the horizon at two thirds of the screen height, e.g. 138 for a screen 208 high, and
    // starts the scene that far above its place.
    horizonHeight = (GameBootstrap.screenHeight << 1) / 3;
    horizonOffset = -horizonHeight * 10;
    scrollX = 0;
    // row of hills along the horizon
    int i = 0;
    while (i < GameBootstrap.screenWidth) {
      // Each hill starts after the previous one's right edge plus a random gap of 0 to
      // screenWidth/8+19; the SceneItem constructor raises it so its bottom sits on the horizon.
      SceneItem hill = new SceneItem(0, i + GameBootstrap.random.nextInt(GameBootstrap.screenWidth / 8 + 20), horizonHeight);
      sceneItems.addElement(hill);
      i = hill.posX + hill.width;
    } 
    // big clouds
    i = 0;
    while (i < GameBootstrap.screenWidth) {
      int range = horizonHeight - hillImages[0].getHeight() - cloudBigImages[0].getHeight() + 30;
      // Random.nextInt needs a positive bound, so the clamp keeps very small screens from
      // throwing.
      if (range < 2)
        range = 2; 
      SceneItem cloud = new SceneItem(1, i + GameBootstrap.random.nextInt(GameBootstrap.screenWidth / 5), 
          GameBootstrap.random.nextInt(range) - 30);
      sceneItems.addElement(cloud);
      i = cloud.posX + cloud.width;
    } 
    // small clouds
    i = 0;
    while (i < GameBootstrap.screenWidth) {
      int range = horizonHeight / 2 - cloudSmallImages[0].getHeight();
      if (range < 2)
        range = 2; 
      SceneItem cloud = new SceneItem(2, i + GameBootstrap.random.nextInt(GameBootstrap.screenWidth / 4), 
          GameBootstrap.random.nextInt(range) + horizonHeight / 2);
      sceneItems.addElement(cloud);
      i = cloud.posX + cloud.width;
    } 
    // falling leaves start off the right edge
    for (i = 0; i < GameBootstrap.screenHeight / 40; i++) {
      int range = horizonHeight - 20;
      if (range < 2)
        range = 2; 
      sceneItems.addElement(new SceneItem(3, GameBootstrap.screenWidth + GameBootstrap.random.nextInt(GameBootstrap.screenWidth / 2), 
          GameBootstrap.random.nextInt(range)));
    } 
    // Lets the first hill created after the rise start the first wave group.
    spawnReady = true;
    ready = true;
  }
  
  /**
   * Drops the item list and every image reference, then asks for collection; ready and stage are
   * left as they are.
   */
  public static void release() {
    sceneItems.removeAllElements();
    sceneItems = null;
    for (int i = 0; i < hillImages.length; i++)
      hillImages[i] = null; 
    hillImages = null;
    for (int i = 0; i < cloudBigImages.length; i++)
      cloudBigImages[i] = null; 
    cloudBigImages = null;
    for (int i = 0; i < cloudSmallImages.length; i++)
      cloudSmallImages[i] = null; 
    cloudSmallImages = null;
    for (int i = 0; i < waveImages.length; i++)
      waveImages[i] = null; 
    waveImages = null;
    for (int i = 0; i < leafSprites.length; i++)
      leafSprites[i] = null; 
    leafSprites = null;
    starImage = null;
    skipButton = null;
    houseSprite = null;
    bloodSprite = null;
    System.gc();
  }
  
  /**
   * Keys count only after the rise, before the end and before a skip. Before unlock the left soft
   * key turns music and effects on at level 50 and starts the menu music, and the right one turns
   * both off; after unlock either soft key only sets pressed. paint completes the action once the
   * gauge fills.
   */
  public static void handleKey(int keyCode) {
    if (!GameBootstrap.isDirty && ready && !ended && stage > 0 && !skipped) {
      if (unlocked) {
        if (keyCode == GameBootstrap.softLeftKey || keyCode == GameBootstrap.softRightKey || 
          keyCode == GameBootstrap.softLeftKeyAlt || keyCode == GameBootstrap.softRightKeyAlt) {
          pressed = true;
          return;
        } 
      } else if (keyCode == GameBootstrap.softLeftKey || keyCode == GameBootstrap.softLeftKeyAlt) {
        pressed = true;
        GameBootstrap.musicEnabled = true;
        GameBootstrap.musicLevel = 50;
        GameBootstrap.effectsEnabled = true;
        GameBootstrap.effectLevel = 50;
        GameBootstrap.soundPlayer.playMusic("/midi/music_menu.mid", 2);
        return;
      } 
      if (keyCode == GameBootstrap.softRightKey || keyCode == GameBootstrap.softRightKeyAlt) {
        GameBootstrap.musicEnabled = false;
        GameBootstrap.musicLevel = 0;
        GameBootstrap.effectsEnabled = false;
        GameBootstrap.effectLevel = 0;
        GameBootstrap.soundPlayer.stopMusic();
        pressed = true;
        return;
      } 
    } 
  }
  
  /**
   * Draws the frame and then advances the animation, so each call is one tick; nothing moves while
   * GameBootstrap.isDirty is set.
   */
  public static void paint(Graphics g) {
    if (fadeTick > 240)
      fadeTick = 240; 
    // sky gradient colours shift as fadeTick grows
    int topRed = 160 + 80 * fadeTick / 240;
    int topGreen = 240 - 220 * fadeTick / 240;
    int topBlue = 60 - 60 * fadeTick / 240;
    int bottomRed = 30 + 30 * fadeTick / 240;
    int bottomGreen = 60 - 60 * fadeTick / 240;
    g.setColor(0);
    g.fillRect(0, 0, GameBootstrap.screenWidth, GameBootstrap.screenHeight);
    if (!ready)
      return; 
    if (stage >= 0) {
      int offsetY = horizonOffset / 10;
      if (horizonHeight + offsetY > 0)
        for (int row = 0; row < horizonHeight; row += 2) {
          g.setColor(topRed - (topRed - bottomRed) * row / horizonHeight, 
              topGreen - (topGreen - bottomGreen) * row / horizonHeight, topBlue - topBlue * row / horizonHeight);
          g.fillRect(0, horizonHeight + offsetY - row - 2, GameBootstrap.screenWidth, 2);
        }  
      if (sceneItems != null) {
        // small clouds, then big clouds, then everything else
        for (int n = 0; n < sceneItems.size(); n++) {
          SceneItem item = (SceneItem)sceneItems.elementAt(n);
          if (item.type == 2)
            item.draw(g); 
        } 
        for (int n = 0; n < sceneItems.size(); n++) {
          SceneItem item = (SceneItem)sceneItems.elementAt(n);
          if (item.type == 1)
            item.draw(g); 
        } 
        for (int n = 0; n < sceneItems.size(); n++) {
          SceneItem item = (SceneItem)sceneItems.elementAt(n);
          if (item.type != 1 && item.type != 2)
            item.draw(g); 
        } 
      } 
      // The house shows once the first group has landed; its image follows houseSpeed, one step
      // per 3, capped at 8.
      if (stage > 2) {
        houseSprite.setPosition(houseX, houseY + offsetY);
        int houseFrame = houseSpeed / 3;
        if (houseFrame > 8)
          houseFrame = 8; 
        houseSprite.frame = houseFrame;
        houseSprite.draw(g);
      } 
      if (stage >= 2)
        for (int n = 0; n < itemX.length; n++)
          g.drawImage(waveImages[n], itemScreenX[n] + scrollX, itemScreenY[n] / 100 + offsetY, 0);  
      // Button images 0 to 3 are the left button and 3 to 6 the right one before unlock, and 6 to
      // 9 the right one after it.
      if (!ended && stage > 0 && !GameBootstrap.isDirty)
        try {
          if (unlocked) {
            if (pressed && gauge < 3 * holdDivisor)
              gauge++; 
            if (!pressed && gauge > 0)
              gauge--; 
            skipButton.frame = 6 + gauge / holdDivisor;
          } else if (!skipped) {
            if (pressed && gauge < 3 * holdDivisor)
              gauge++; 
            if (!pressed && gauge > 0)
              gauge--; 
            skipButton.frame = 0 + gauge / holdDivisor;
            skipButton.setPosition(2, GameBootstrap.screenHeight - 2 - skipButton.frameHeight);
            skipButton.draw(g);
            skipButton.frame = 3 + gauge / holdDivisor;
          } 
          if (!skipped) {
            skipButton.setPosition(GameBootstrap.screenWidth - 2 - skipButton.frameWidth, 
                GameBootstrap.screenHeight - 2 - skipButton.frameHeight);
            skipButton.draw(g);
          } 
          // A hold completes one step before full, at gauge 5 with a divisor of 2.
          if (pressed && gauge >= 3 * holdDivisor - 1 && GameBootstrap.initialized)
            skipped = true; 
          // Without initialized the first completed hold unlocks and the next one ends the intro;
          // clearing pressed means a new key press is needed.
          if (pressed && gauge >= 3 * holdDivisor - 1 && (!unlocked || !ended) && !GameBootstrap.initialized) {
            if (!ended && unlocked)
              ended = true; 
            if (!unlocked)
              unlocked = true; 
            gauge = 3 * holdDivisor;
            pressed = false;
          } 
        } catch (Exception exception) {}  
    } 
    // The loading indicator cycles through 12 images while stage is -1.
    if (ended && stage == -1) {
      if (++loadFrame > 11)
        loadFrame = 0; 
      GameView.statusSprite.frame = loadFrame;
      GameView.statusSprite.setPosition(GameBootstrap.screenWidth - GameView.statusSprite.frameWidth - 12, 12);
      GameView.statusSprite.draw(g);
    } 
    // The blood sprite moves on one image every two calls and stops at image 4.
    if (stage >= 7 || ended) {
      int bloodFrame = ++bloodTick / 2;
      if (bloodFrame > 4)
        bloodFrame = 4; 
      bloodSprite.setPosition((GameBootstrap.screenWidth - bloodSprite.frameWidth) / 2, 
          (GameBootstrap.screenHeight - bloodSprite.frameHeight) / 2);
      bloodSprite.frame = bloodFrame;
      bloodSprite.draw(g);
    } 
    if (!GameBootstrap.isDirty && ready) {
      fadeTick++;
      // At stage -1 nothing scrolls, and startWorker is called on every frame.
      if (stage == -1) {
        GameBootstrap.startWorker();
        return;
      } 
      scrollX -= scrollRate;
      // The step is screenHeight/30 plus a share of the remaining distance, so the rise starts
      // fast and slows; at height 208 horizonOffset goes -1380, -1166, -985 and so on, and
      // reaching 0 starts stage 1.
      if (stage == 0 && (horizonOffset += GameBootstrap.screenHeight / 30 - 
          GameBootstrap.screenHeight * horizonOffset * 3 / (30 * horizonHeight)) >= 0) {
        horizonOffset = 0;
        stage = 1;
      } 
      // The house moves right 2 pixels per frame until it passes x -30, then gains one pixel per
      // frame for every 12 of houseSpeed.
      if ((stage > 2 || ended) && (houseX += houseSpeed / 12 + 2) > -30)
        houseSpeed++; 
      if (ended)
        if (horizonOffset <= -horizonHeight * 10) {
          int oldWindX = windX;
          int oldWindY = windY;
          windX = (0 + windX) / 2;
          windY = (0 + windY) / 2;
          if (oldWindX == windX && oldWindY == windY) {
            stage = -1;
            GameCanvas.instance.repaint();
            return;
          } 
        } else {
          // The sink step grows with depth; at height 208 horizonOffset goes 0, -6, -13 and so on.
          horizonOffset -= GameBootstrap.screenHeight / 30 - (GameBootstrap.screenHeight * horizonOffset << 1) / (15 * horizonHeight);
        }  
      int lastHill = -1;
      if (sceneItems != null) {
        // The loop reads the live size, so items appended in this pass are updated in it too.
        for (int n = 0; n < sceneItems.size(); n++) {
          SceneItem item = (SceneItem)sceneItems.elementAt(n);
          if (item.type == 1) {
            // Clouds drift right in world space, so on screen they move left more slowly than the
            // hills; leaves move left faster by their own speed.
            item.posX += cloudRate;
          } else if (item.type == 2) {
            item.posX += lightRate;
          } else if (item.type == 3) {
            item.posX -= item.speed;
            item.phase++;
            if (item.phase > 17)
              item.phase = 0; 
          } else if (item.type == 4) {
            item.phase++;
            if (item.phase > 9)
              item.phase = 0; 
          } 
          // items gone past the left edge are replaced at the right edge
          if (item.posX + scrollX < -item.width) {
            // Stepping n back keeps the element that slid into this slot from being skipped; hills
            // and stars are dropped here without replacement.
            sceneItems.removeElementAt(n);
            n--;
            if (item.type == 1) {
              int range = horizonHeight - hillImages[0].getHeight() - cloudBigImages[0].getHeight() + 30;
              if (range < 2)
                range = 2; 
              sceneItems.addElement(new SceneItem(1, GameBootstrap.screenWidth - scrollX, GameBootstrap.random.nextInt(range) - 30));
            } else if (item.type == 2) {
              int range = horizonHeight / 2 - cloudSmallImages[0].getHeight();
              if (range < 2)
                range = 2; 
              sceneItems.addElement(
                  new SceneItem(2, GameBootstrap.screenWidth - scrollX, GameBootstrap.random.nextInt(range) + horizonHeight / 2));
            } else if (item.type == 3) {
              int range = horizonHeight - 20;
              if (range < 2)
                range = 2; 
              sceneItems.addElement(
                  new SceneItem(3, GameBootstrap.screenWidth - scrollX + 
                    GameBootstrap.random.nextInt(GameBootstrap.screenWidth / 2), 
                    GameBootstrap.random.nextInt(range)));
            } 
          } else if (item.type == 0) {
            // Hills are appended left to right, so the last one kept is the rightmost.
            lastHill = n;
          } 
        } 
        // Once that hill's right edge is on screen, a new hill goes past the right edge; its
        // constructor may start the next wave group.
        if (lastHill != -1) {
          SceneItem hill = (SceneItem)sceneItems.elementAt(lastHill);
          if (hill != null && hill.type == 0 && hill.posX + scrollX + hill.width < 
            GameBootstrap.screenWidth)
            sceneItems.addElement(new SceneItem(0, GameBootstrap.screenWidth - scrollX + 
                  GameBootstrap.random.nextInt(GameBootstrap.screenWidth / 8 + 20), 
                  horizonHeight)); 
        } 
      } 
      // Each piece falls by its step, then works through the bounce table; when none moved, stage
      // goes on to 3, 5 or 7, or to 10 if the intro ended meanwhile.
      if (stage == 2 || stage == 4 || stage == 6) {
        boolean moving = false;
        for (int n = waveStart; n < waveStart + waveCount; n++) {
          if (itemFramesLeft[n] != 0) {
            moving = true;
            itemScreenY[n] = itemScreenY[n] + itemStep[n];
            itemFramesLeft[n]--;
          } else if (itemBounceIndex[n] < bounceTable.length) {
            moving = true;
            itemScreenY[n] = itemScreenY[n] - bounceTable[itemBounceIndex[n]] * 100;
            itemBounceIndex[n]++;
          } 
        } 
        if (!moving) {
          if (ended) {
            stage = 10;
            return;
          } 
          stage++;
        } 
      } 
    } 
  }
  
  /**
   * Lays out the wave group for the current stage starting at world x startX. Narrow screens
   * fall more slowly: at screenWidth 176 the extra is 64, so extraFrames is 6 and stage 2 falls for
   * 27 to 33 frames.
   */
  public static void placeWaves(int startX) {
    int extraFrames;
    int extra = 240 - GameBootstrap.screenWidth;
    if (extra > 0) {
      extraFrames = extra / 10;
    } else {
      extraFrames = 0;
    } 
    if (stage == 2) {
      fallFrames = extraFrames + 21;
      waveStart = 0;
      waveCount = 14;
    } else if (stage == 4) {
      // Stage 4 takes 2 fewer extra frames when at least 2 are available.
      if (extraFrames >= 2)
        extraFrames -= 2; 
      fallFrames = extraFrames + 17;
      waveStart = 14;
      waveCount = 9;
    } else if (stage == 6) {
      fallFrames = extraFrames + 19;
      waveStart = 23;
      waveCount = 9;
    } 
    for (int j = waveStart; j < waveStart + waveCount; j++) {
      itemScreenX[j] = startX + itemX[j];
      int targetY = horizonHeight - itemBottomGap[j] - waveImages[j].getHeight();
      if (j == 22 || j == 31) {
        // these pieces appear in place without falling or bouncing
        itemFramesLeft[j] = 0;
        itemBounceIndex[j] = bounceTable.length;
        itemScreenY[j] = targetY;
      } else {
        // Pieces start above the screen, each 20 pixels higher than the one before, so later
        // pieces have farther to fall.
        itemScreenY[j] = -waveImages[j].getHeight() - 20 * (j - waveStart);
        itemScreenX[j] = startX + itemX[j];
        // Fall time is the base plus 0 to 6 random frames, and the step is in hundredths, e.g. a
        // 150-pixel drop over 30 frames gives 500 per frame.
        itemFramesLeft[j] = fallFrames + GameBootstrap.random.nextInt(7);
        itemStep[j] = (targetY - itemScreenY[j]) * 100 / itemFramesLeft[j];
      } 
      // y is scaled only now, after the step has been worked out in plain pixels.
      itemScreenY[j] = itemScreenY[j] * 100;
    } 
  }
}
