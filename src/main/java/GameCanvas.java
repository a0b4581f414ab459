/*
 * Routes the MIDlet's paint, key and pointer callbacks to the active screen, and keeps static
 * touch, pause and sizing state that other classes read. The constructor must run first: it makes
 * this canvas current, stores the screen size into GameBootstrap and sets the flag that keyPressed
 * requires. A pointer press is turned into a key code by hit-testing popups, on-screen buttons and
 * menu items with their margins. That key is stored in lastKey and replayed through keyPressed,
 * and pointerReleased later sends the matching keyReleased. showNotify and hideNotify mute or
 * restart music and notify the game screen when visibility changes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that sends painting, keys and touches to whichever screen GameBootstrap.activeScreen selects: 0
 * for game logic, 1 for player data, 2 for the intro.
 */
public final class GameCanvas
  extends Canvas
{
  /**
   * Assigned only at the end of a successful constructor, so it stays null if setup fails.
   */
  public static GameCanvas instance;
  public static Display display;
  /**
   * Gates keyPressed and is set right after the canvas becomes current, so keys arriving earlier
   * are ignored.
   */
  private static boolean initialized;
  /**
   * Read from the platform once in the constructor; each pointer handler does nothing while it is
   * false.
   */
  public static boolean hasPointerEvents = false;

  /**
   * Set to Game.tick + 50 on the first pointer press.
   */
  public static long holdUntil = 0L;
  /**
   * Cleared by the first pointer press, so the touch-mode setup in pointerPressed runs only once.
   */
  public static boolean firstTouch = true;
  public static int touchMode = 3;
  public static int pulse = 0;

  /**
   * Last on-screen button hit: 0 to 4 for a button, -2 for a confirm on screen state 34, -1 when
   * reset on the first touch.
   */
  public static int activeButton = -1;

  /**
   * Chooses the index reported for the KEY_NUM0 button area: 4 when clear, 0 when set.
   */
  public static boolean shifted = false;
  /**
   * Set by hideNotify and cleared by showNotify; vibrate does nothing while it is set.
   */
  public static boolean paused = false;

  /**
   * Grows by one each time drawHud draws the status sprite and is taken modulo 12 to choose the
   * frame.
   */
  private static int animFrame = 0;
  /**
   * Re-entrancy flag: paint returns at once while an earlier paint has not finished.
   */
  public boolean painting = false;

  /**
   * Key code produced by the last pointer press and released on pointer release; 0 means no key is
   * pending.
   */
  private int lastKey = 0;

  /**
   * Becomes true once the summed movement between pointer positions passes 25 pixels, and is reset
   * on release.
   */
  private static boolean dragging = false;
  /**
   * Last pointer position, updated on press and on each drag step so every step is measured from
   * the previous point.
   */
  private static int lastX;
  private static int lastY;
  private static int dragDistance;

  public GameCanvas()
  {
    // Any exception while getting the display or setting up the canvas exits the MIDlet instead of
    // continuing.
    try {
      display = Display.getDisplay(midlet.instance);
      display.setCurrent(this);
      initialized = true;
      setFullScreenMode(true);
      // Runs after full-screen mode is switched on, so the stored width and height are those of
      // the full-screen canvas.
      updateSize();
      hasPointerEvents = hasPointerEvents();
      instance = this;
    }
    catch (Exception e) {
      midlet.instance.exit();
    }
  }

  public final void paint(Graphics graphics) {
    boolean guard = GameBootstrap.exceptionGuard;
    if (this.painting) { return; }
    this.painting = true;
    graphics.setFont(GameBootstrap.uiFont);
    if ((GameBootstrap.activeScreen == 0) && (GameBootstrap.gameLogic != null))
    {
      // The game screen is drawn and then advanced by one tick, so game logic steps once per
      // paint.
      GameBootstrap.gameLogic.paint(graphics);
      GameBootstrap.gameLogic.tick();
      // With the guard flag clear, a screen 0 or 1 paint ends here; otherwise control falls
      // through to the later checks.
      if (!guard) {
        this.painting = false;
        return;
      }
    }
    if ((GameBootstrap.activeScreen == 1) && (GameBootstrap.playerData != null))
    {
      GameBootstrap.playerData.paint(graphics);
      if (!guard) {
        this.painting = false;
        return;
      }
    }
    // Any other screen value, including 0 or 1 while its object is still null, ends in drawHud.
    if (GameBootstrap.activeScreen == 2)
    {
      IntroScene.paint(graphics);
      if (guard) {
        drawHud(graphics);
      }
    }
    else {
      drawHud(graphics);
    }

    this.painting = false;
  }

  public static void drawHud(Graphics graphics) {
    GameBootstrap.updateMemoryStats();

    // The whole screen is filled black first, so drawHud shows only the status sprite, if any, on
    // an empty background.
    graphics.setColor(0);
    graphics.fillRect(0, 0, GameBootstrap.screenWidth, GameBootstrap.screenHeight);

    if ((GameBootstrap.selectedIndex > 0) && (GameView.statusSprite != null))
    {
      // The sprite cycles through 12 frames, one per call, and sits 12 pixels from the top and
      // right edges; for example, a 240-pixel-wide screen with 20-pixel frames places it at x =
      // 208.
      GameView.statusSprite.frame = (animFrame % 12);
      GameView.statusSprite.setPosition(GameBootstrap.screenWidth - 12 - GameView.statusSprite.frameWidth, 12);
      GameView.statusSprite.draw(graphics);
      animFrame += 1;
    }
  }

  public final void keyPressed(int keyCode)
  {
    if (initialized) {
      // Key code -20 is remapped to the right soft key and -21 is swallowed before the key is sent
      // to the active screen.
      if (keyCode == -20) keyCode = GameBootstrap.softRightKey;
      if (keyCode == -21) {
        return;
      }
      if ((GameBootstrap.activeScreen == 0) && (GameBootstrap.gameLogic != null))
      {
        GameBootstrap.gameLogic.onKeyPressed(keyCode);
      }
      else if ((GameBootstrap.activeScreen == 1) && (GameBootstrap.playerData != null))
      {
        GameBootstrap.playerData.onKeyPressed(keyCode);
      }
      else if (GameBootstrap.activeScreen == 2)
      {
        IntroScene.handleKey(keyCode);
      }
    }
  }

  /**
   * Uses the same -20 and -21 handling as keyPressed, but has no initialized check and no intro
   * branch, so releases reach only screens 0 and 1.
   */
  public final void keyReleased(int keyCode) {
    if (keyCode == -20) keyCode = GameBootstrap.softRightKey;
    if (keyCode == -21) {
      return;
    }
    if ((GameBootstrap.activeScreen == 0) && (GameBootstrap.gameLogic != null))
    {
      GameBootstrap.gameLogic.onKeyReleased(keyCode);
    }
    else if ((GameBootstrap.activeScreen == 1) && (GameBootstrap.playerData != null))
    {
      GameBootstrap.playerData.onKeyReleased(keyCode);
    }
  }

  public final void pointerPressed(int x, int y) {
    boolean guard = GameBootstrap.exceptionGuard;
    if (hasPointerEvents) {
      // While a popup exists on screen 0 or 1, touches only act on that popup. A tap on a ready
      // popup in the strip one button-sprite high above the bottom edge presses the left soft key
      // on the left half and the right soft key on the right half. For example, with height 320
      // and 30-pixel sprites, that means y > 288; all other taps are dropped.
      if ((GameBootstrap.activeScreen == 0) && (GameBootstrap.playerData != null) && (GameBootstrap.playerData.popup != null))
      {
        if ((GameBootstrap.playerData.popup.ready) && (y > GameBootstrap.screenHeight - 2 - GameView.buttonSprites.frameHeight))
        {
          if (x < GameBootstrap.screenWidth / 2) {
            GameBootstrap.playerData.popup.keyPressed(GameBootstrap.softLeftKey);
          } else {
            GameBootstrap.playerData.popup.keyPressed(GameBootstrap.softRightKey);
          }
        }
      }
      else if ((GameBootstrap.activeScreen == 1) && (GameBootstrap.playerData != null) && (GameBootstrap.playerData.popup != null))
      {
        if ((GameBootstrap.playerData.popup.ready) && (y > GameBootstrap.screenHeight - 2 - GameView.buttonSprites.frameHeight))
        {
          if (x < GameBootstrap.screenWidth / 2) {
            GameBootstrap.playerData.popup.keyPressed(GameBootstrap.softLeftKey);
          } else {
            GameBootstrap.playerData.popup.keyPressed(GameBootstrap.softRightKey);
          }
        }
      }
      else {
        // The position is kept so that a drag following this press is measured from here.
        lastX = x;
        lastY = y;
        // The first touch switches touchMode to 2 and sets a hold of 50 ticks from the current
        // game tick.
        if (firstTouch) {
          holdUntil = Game.tick + 50L;
          firstTouch = false;
          pulse = 0;
          touchMode = 2;
          activeButton = -1;
        }
        int touchY = y; int touchX = x; int key = 0;

        // On-screen buttons; on screen state 34 they confirm instead.
        buttons:
        if ((GameBootstrap.activeScreen == 0) || ((GameBootstrap.activeScreen == 1) && (GameBootstrap.playerData.screenState == 34)))
        {
          // Button 0 spans half the screen width from buttonX[0]; vertically it runs from
          // buttonY[0] down by buttonY[0] - buttonY[1]. For example, buttonY = {200, 170} covers
          // rows 200 to 230, and a hit sends KEY_NUM0.
          if ((touchX >= Game.buttonX[0]) && (touchX <= Game.buttonX[0] + GameBootstrap.screenWidth / 2) && (touchY >= Game.buttonY[0]) && (touchY <= 2 * Game.buttonY[0] - Game.buttonY[1]))
          {
            // On screen state 34 the hit becomes a keyNum5 confirm; with the guard flag clear, the
            // break skips the KEY_NUM0 assignment below.
            if ((GameBootstrap.activeScreen == 1) && (GameBootstrap.playerData.screenState == 34))
            {
              key = GameBootstrap.keyNum5;
              activeButton = -2;
              if (!guard)
              {
                break buttons;
              }
            }

            key = Canvas.KEY_NUM0;
            activeButton = (!shifted ? 4 : 0);
            if (!guard)
            {
              break buttons;
            }
          }

          // The second button is tested only when Game.hasSecondSoftKey() is false; it covers the
          // rows between buttonY[1] and buttonY[0] and sends KEY_NUM9.
          if ((!Game.hasSecondSoftKey()) && (touchX >= Game.buttonX[1]) && (touchX <= Game.buttonX[1] + GameBootstrap.screenWidth / 2) && (touchY >= Game.buttonY[1]) && (touchY <= Game.buttonY[0]))
          {
            if ((GameBootstrap.activeScreen == 1) && (GameBootstrap.playerData.screenState == 34))
            {
              key = GameBootstrap.keyNum5;
              activeButton = -2;
              if (!guard)
              {
                break buttons;
              }
            }

            key = Canvas.KEY_NUM9;
            activeButton = 1;
            if (!guard)
            {
              break buttons;
            }
          }

          if ((touchX >= Game.buttonX[2]) && (touchX <= Game.buttonX[2] + GameBootstrap.screenWidth / 2) && (touchY >= Game.buttonY[2]) && (touchY <= Game.buttonY[2] + Game.buttonY[0] - Game.buttonY[1]))
          {
            // On screen state 34, a press inside the panel rectangle only sets activeButton to -2
            // and leaves key at 0, so no key is sent.
            if ((GameBootstrap.activeScreen == 1) && (GameBootstrap.playerData.screenState == 34) && (touchX >= Game.panelX) && (touchX <= Game.panelX + Game.panelWidth) && (touchY >= Game.panelY) && (touchY <= Game.panelY + Game.panelHeight))
            {
              activeButton = -2;
              if (!guard)
              {
                break buttons;
              }
            }

            key = Canvas.KEY_STAR;
            activeButton = 2;
            if (!guard)
            {
              break buttons;
            }
          }

          // Button 3 has the same height and panel handling as button 2 and sends KEY_POUND.
          if ((touchX >= Game.buttonX[3]) && (touchX <= Game.buttonX[3] + GameBootstrap.screenWidth / 2) && (touchY >= Game.buttonY[3]) && (touchY <= Game.buttonY[3] + Game.buttonY[0] - Game.buttonY[1]))
          {
            if ((GameBootstrap.activeScreen == 1) && (GameBootstrap.playerData.screenState == 34) && (touchX >= Game.panelX) && (touchX <= Game.panelX + Game.panelWidth) && (touchY >= Game.panelY) && (touchY <= Game.panelY + Game.panelHeight))
            {
              activeButton = -2;
              if (!guard)
              {
                break buttons;
              }
            }

            key = Canvas.KEY_POUND;
            activeButton = 3;
            if (!guard)
            {
              break buttons;
            }
          }

          // On screen state 34 this is reached when no button matched, so any other touch there
          // confirms with keyNum5.
          if ((GameBootstrap.activeScreen == 1) && (GameBootstrap.playerData.screenState == 34))
          {
            key = GameBootstrap.keyNum5;
            activeButton = -2;
          }

        }

        // Menu items are hit-tested in array order. An item counts only if it is non-null,
        // reachable, not wide, not of type 54 and indexed no higher than menuLimit. A hit on an
        // item replaces any key chosen by the button tests, and with the guard flag clear the
        // first matching rule ends the loop.
        if (GameBootstrap.activeScreen == 1) {
          int n = 0;
          do {
            if (n >= GameBootstrap.playerData.menuItems.length) {
              break;
            }
            check: {
              MenuItem item;
              if (((item = GameBootstrap.playerData.menuItems[n]) != null) && (item.isReachable()) && (!item.isWide()) && (item.type != 54) && (item.index <= GameBootstrap.playerData.menuLimit))
              {
                if ((touchX >= item.screenX) && (touchX <= item.screenX + item.getWidth()) && (touchY >= item.screenY) && (touchY <= item.screenY + item.getHeight()))
                {
                  // Tapping the selected item confirms with keyNum5; tapping any other item
                  // selects it and sends no key.
                  if (item.index == GameBootstrap.playerData.selectedItem) {
                    key = GameBootstrap.keyNum5;
                    if (!guard) {
                      break;
                    }
                  }

                  GameBootstrap.playerData.selectItem(item.index);
                  key = 0;
                  if (!guard) {
                    break;
                  }
                }
                // The margins beside the selected item act like direction keys: left sends
                // keyNum4, right keyNum6, above keyNum2 and below keyNum8. Margins of unselected
                // items move on to the next item, and all four margins are off on screen state 34.
                if ((touchX >= item.screenX - GameBootstrap.playerData.touchMarginX) && (touchX <= item.screenX) && (touchY >= item.screenY) && (touchY <= item.screenY + item.getHeight()) && ((GameBootstrap.activeScreen != 1) || (GameBootstrap.playerData.screenState != 34)))
                {
                  if (item.index != GameBootstrap.playerData.selectedItem) {
                    break check;
                  }
                  key = GameBootstrap.keyNum4;
                  if (!guard) {
                    break;
                  }
                }

                if ((touchX >= item.screenX + item.getWidth()) && (touchX <= item.screenX + item.getWidth() + GameBootstrap.playerData.touchMarginX) && (touchY >= item.screenY) && (touchY <= item.screenY + item.getHeight()) && ((GameBootstrap.activeScreen != 1) || (GameBootstrap.playerData.screenState != 34)))
                {
                  if (item.index != GameBootstrap.playerData.selectedItem) {
                    break check;
                  }
                  key = GameBootstrap.keyNum6;
                  if (!guard) {
                    break;
                  }
                }

                if ((touchX >= item.screenX) && (touchX <= item.screenX + item.getWidth()) && (touchY >= item.screenY - GameBootstrap.playerData.touchMarginY) && (touchY <= item.screenY) && ((GameBootstrap.activeScreen != 1) || (GameBootstrap.playerData.screenState != 34)))
                {
                  if (item.index != GameBootstrap.playerData.selectedItem) {
                    break check;
                  }
                  key = GameBootstrap.keyNum2;
                  if (!guard) {
                    break;
                  }
                }

                if ((touchX >= item.screenX) && (touchX <= item.screenX + item.getWidth()) && (touchY >= item.screenY + item.getHeight()) && (touchY <= item.screenY + item.getHeight() + GameBootstrap.playerData.touchMarginY) && ((GameBootstrap.activeScreen != 1) || (GameBootstrap.playerData.screenState != 34)) && (item.index == GameBootstrap.playerData.selectedItem))
                {
                  key = GameBootstrap.keyNum8;
                  if (!guard) {
                    break;
                  }
                }

              }
            }
            n++;
          } while (!guard);
        }
        // The chosen key is replayed through keyPressed, so touches go through the same remapping,
        // initialized check and dispatch as hardware keys.
        this.lastKey = key;
        if (this.lastKey != 0) keyPressed(this.lastKey);
      }
    }
  }

  public final void pointerReleased(int x, int y) {
    if (hasPointerEvents) {
      // Releases only the key that the last press produced, then clears it so that a second
      // release sends nothing.
      if (this.lastKey != 0) {
        keyReleased(this.lastKey);
        this.lastKey = 0;
      }
      dragging = false;
      dragDistance = 0;
    }
  }

  public final void pointerDragged(int x, int y) {
    if (hasPointerEvents) {
      int dx = x - lastX;
      int dy = y - lastY;
      if ((!dragging) && ((dx != 0) || (dy != 0)))
      {
        // Movement is summed as |dx| + |dy| over successive steps until it exceeds 25; for
        // example, three 10-pixel moves reach 30 and set dragging on the third.
        if ((dragDistance += Math.abs(dx) + Math.abs(dy)) > 25)
        {
          dragging = true;
          dragDistance = 0;
        }

      }

      lastX = x;
      lastY = y;
    }
  }

  public static void vibrate(int duration, int screen) {
    // Vibrates only when vibration is enabled, the canvas is not paused and the caller's screen is
    // the active one, so requests from another screen do nothing; platform errors are ignored.
    if ((GameBootstrap.vibrationEnabled) && (!paused) && (screen == GameBootstrap.activeScreen)) {
      try {
        display.vibrate(duration);
      } catch (Exception e) {
      }
    }
  }

  public final void updateSize() {
    // paint, drawHud and the touch hit tests all read these stored values.
    GameBootstrap.screenWidth = getWidth();
    GameBootstrap.screenHeight = getHeight(); } 
  /**
   * The paused flag makes sure resume runs only once per pause. Pause and resume are both skipped
   * while GameBootstrap.isVisible is set.
   */
  public final void showNotify() { if ((paused) && (!GameBootstrap.isVisible))
    {
      // Music restarts, and on the game screen the map is reopened with both arguments false.
      paused = false;
      if (GameBootstrap.soundPlayer != null) GameBootstrap.soundPlayer.restartMusic();
      if ((GameBootstrap.activeScreen == 0) && (GameBootstrap.gameLogic != null)) GameBootstrap.gameLogic.openMap(false, false); 
    }
  }

  public final void hideNotify() {
    if ((!paused) && (!GameBootstrap.isVisible))
    {
      // On the game screen, gameLogic.onHide runs after the music is muted.
      paused = true;
      if (GameBootstrap.soundPlayer != null) GameBootstrap.soundPlayer.muteMusic();
      if ((GameBootstrap.activeScreen == 0) && (GameBootstrap.gameLogic != null)) GameBootstrap.gameLogic.onHide();
    }
  }
}
