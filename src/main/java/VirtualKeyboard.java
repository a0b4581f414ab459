import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static on-screen keyboard. One cursor moves over a 40-cell grid: 0 is the top-right control,
 * 1-10, 11-20, 21-29 and 31-38 are the character rows, 30 confirms, and 39 is the bottom cell.
 */
public final class VirtualKeyboard {

    /**
     * Raw key code that deletes the last character, compared against keyCode itself rather than
     * the game action.
     */
    private static int backspaceKey = -8;
    /** Curently selected index */
    private static int selectedIndex = 0;
    /**
     * Largest valid cell index; DOWN and RIGHT clamp to it.
     */
    private static int maxIndex = 39;
    private static int maxLength = 15, minLength = 1;
    private static GameView view;
    private static int currentX, currentY, targetX, targetY, stepX, stepY, captionImageNo;
    private static SpriteSheet keyboardSheet = null, cursorSheet = null;
    private static int boardX, boardY, boardTargetX, boardTargetY;
    private static int sway, swayTarget;
    private static boolean restricted;
    public static MenuItem activeItem;

    public static void init(GameView view) {
        VirtualKeyboard.view = view;
        try {
            Image img = Image.createImage("/menu/keyboard.png");
            keyboardSheet = new SpriteSheet(img);
            img = Image.createImage("/menu/keyb2.png");
            cursorSheet = new SpriteSheet(img, 65, 37);
        } catch (Exception exception) {
        }
    }

    public static void handleKey(int keyCode) {
        boolean deleteLast = false;
        int gameAction = GameCanvas.instance.getGameAction(keyCode);
        String initialText = activeItem.text;
        // Up from 39 goes to 35, the cell above it. Any other move goes back one row of 10,
        // clamped at 0.
        if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
            if (selectedIndex == 39) {
                selectedIndex = 35;
            } else {
                selectedIndex -= 10;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
            }
        } else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
            // 29 has no cell 39 below it, so it jumps to 38 instead.
            if (selectedIndex == 29) {
                selectedIndex = 38;
            } else {
                selectedIndex += 10;
                if (selectedIndex > maxIndex) {
                    selectedIndex = maxIndex;
                }
            }
        } else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            // LEFT on 39 wraps to 31, the start of the row above. LEFT on 0 goes to 1 rather than
            // staying put.
            if (selectedIndex == 39) {
                selectedIndex = 31;
            } else if (selectedIndex == 0) {
                selectedIndex = 1;
            } else {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
            }
        } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            // 38 is the last cell of its row, so RIGHT wraps to 30 instead of reaching 39.
            if (selectedIndex == 38) {
                selectedIndex = 30;
            } else {
                selectedIndex++;
                if (selectedIndex > maxIndex) {
                    selectedIndex = maxIndex;
                }
            }
        } else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            // deleteLast is a local that always starts false, so selecting cell 0 always sets it
            // true, and the step after updateCursor then deletes the last character.
            if (selectedIndex == 0) {
                deleteLast = !deleteLast;
            } else if (selectedIndex == 30) {
                if (activeItem.text.length() >= minLength) {
                    view.onPopupClosed(true);
                    return;
                }
            } else if (activeItem.text.length() < maxLength || view.screenState != 33) {
                // Character for each cell index. The entries at 0 and 30 are never appended,
                // because those cells are handled above.
                String cellChars = "_1234567890qwertyuiopasdfghjkl_zxcvbnm- ";
                // In restricted mode only cells 1-10 can be typed; any other cell is silently
                // ignored.
                if (!restricted || (restricted && selectedIndex <= 10)) {
                    initialText += cellChars.charAt(selectedIndex) + "";
                }
            }
        } else if (keyCode == backspaceKey) {
            // Backspace reuses the deleteLast flag, so both paths share the trim step below.
            deleteLast = true;
        } else if (keyCode == GameBootstrap.softLeftKey || keyCode == GameBootstrap.softRightKey || keyCode == GameBootstrap.softLeftKeyAlt || keyCode == GameBootstrap.softRightKeyAlt) {
            view.onPopupClosed(false);
            return;
        }
        // Runs even when nothing moved, so the cursor target and step are recomputed on every key.
        updateCursor();
        if (deleteLast) {
            if (initialText.length() > 0) {
                initialText = initialText.substring(0, initialText.length() - 1);
            }
        }
        // On screen 33 the first letter is forced to upper case. For example "bob" is stored as
        // "Bob".
        if (!initialText.equals("") && view.screenState == 33) {
            if (initialText.length() == 1) {
                activeItem.text = initialText.toUpperCase();
            } else {
                activeItem.text = initialText.substring(0, 1).toUpperCase() + initialText.substring(1, initialText.length());
            }
        } else {
            activeItem.text = initialText;
        }
    }

    /**
     * Opens the keyboard for item. The board starts at the bottom edge (boardY = screenHeight) and
     * animate() slides it up to boardTargetY.
     */
    public static void show(MenuItem item, boolean restricted) {
        VirtualKeyboard.activeItem = item;
        VirtualKeyboard.restricted = restricted;
        int gap;
        // gap is the space left above the board, one third of the free height. Short screens
        // (screenHeight <= 132) add 20 pixels first so the gap does not get too small.
        if (GameBootstrap.screenHeight > 132) {
            gap = (GameBootstrap.screenHeight - keyboardSheet.frameHeight - VirtualKeyboard.activeItem.getHeight()) / 3;
        } else {
            gap = ((GameBootstrap.screenHeight - keyboardSheet.frameHeight - VirtualKeyboard.activeItem.getHeight()) + 20) / 3;
        }
        // Shifts the view by the same gap so the edited item stays visible above the board.
        view.moveStep += gap;
        boardTargetY = ((GameBootstrap.screenHeight - keyboardSheet.frameHeight) - gap);
        boardTargetX = (GameBootstrap.screenWidth - keyboardSheet.frameWidth) / 2;
        boardY = GameBootstrap.screenHeight;
        boardX = boardTargetX;
        sway = 0;
        swayTarget = 0;
        // The cursor always starts on cell 1. The current position is snapped to the target so it
        // does not slide in from its old spot.
        selectedIndex = 1;
        updateCursor();
        currentX = targetX;
        currentY = targetY;
    }

    /**
     * Maps selectedIndex to pixels on a 13-pixel pitch; lower rows are indented 3 and 6 pixels.
     * For example, index 15 gives x = boardTargetX + 52 and y = boardTargetY + 26.
     */
    private static void updateCursor() {
        int x = boardTargetX, y = boardTargetY;
        captionImageNo = 0;
        if (selectedIndex > 0 && selectedIndex <= 10) {
            x = boardTargetX + (selectedIndex - 1) * 13;
            y += 13;
        }
        if (selectedIndex >= 11 && selectedIndex <= 20) {
            x = boardTargetX + (selectedIndex - 11) * 13;
            y += 26;
        }
        if (selectedIndex >= 21 && selectedIndex <= 29) {
            x = boardTargetX + (selectedIndex - 21) * 13 + 3;
            y += 39;
        }
        if (selectedIndex >= 31 && selectedIndex <= 38) {
            x = boardTargetX + (selectedIndex - 31) * 13 + 6;
            y += 52;
        }
        if (selectedIndex == 30) {
            x = boardTargetX + 104 + 7;
            y += 39;
            captionImageNo = 3;
        }
        if (selectedIndex == 39) {
            x = boardTargetX + (selectedIndex - 36) * 13;
            y += 66;
            captionImageNo = 1;
        }
        if (selectedIndex == 0) {
            x = boardTargetX + 104;
            y -= 1;
            captionImageNo = 2;
        }
        // The highlight frame is drawn 4 pixels left of and 1 pixel above the cell.
        targetX = x - 4;
        targetY = y - 1;
        // Each step covers a third of the distance, rounded up, so the highlight arrives in about
        // three frames, and in one or two when it is only a pixel or two away.
        stepX = (Math.abs(currentX - targetX) + 2) / 3;
        stepY = (Math.abs(currentY - targetY) + 2) / 3;
        // Only when the board is wider than the screen, the whole board sways by up to about 24
        // pixels toward the cursor. With screenWidth = 176 and targetX = 88, the sway is 0.
        if (boardTargetX < 0) {
            swayTarget = ((GameBootstrap.screenWidth / 2 - targetX) * 24) / (GameBootstrap.screenWidth / 2);
        }
    }

    public static void paint(Graphics g) {
        keyboardSheet.frame = 0;
        keyboardSheet.setPosition(boardX + sway, boardY);
        keyboardSheet.draw(g);
        cursorSheet.frame = captionImageNo;
        cursorSheet.setPosition(currentX + sway, currentY);
        cursorSheet.draw(g);
    }

    /**
     * Called once per frame. The board moves half of its remaining distance to (boardTargetX,
     * boardTargetY) each frame. Sway eases in with a 3:1 weighting.
     */
    public static void animate() {
        boardX = (boardTargetX + boardX) / 2;
        boardY = (boardTargetY + boardY) / 2;
        sway = (sway * 3 + swayTarget) / 4;
        // The overshoot checks clamp to the target so the highlight never oscillates past it.
        if (currentX < targetX) {
            currentX += stepX;
            if (currentX >= targetX) {
                currentX = targetX;
            }
        } else if (currentX > targetX) {
            currentX -= stepX;
            if (currentX <= targetX) {
                currentX = targetX;
            }
        }
        if (currentY < targetY) {
            currentY += stepY;
            if (currentY >= targetY) {
                currentY = targetY;
            }
        } else if (currentY > targetY) {
            currentY -= stepY;
            if (currentY <= targetY) {
                currentY = targetY;
            }
        }
    }
}
