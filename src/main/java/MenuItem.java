/*
 * Each instance is one entry in a GameView menu. initialize copies the matching GameBootstrap
 * setting into value, using the numeric type to choose which setting, and caches a size. animate
 * eases posX/posY toward targetX/targetY and runs the highlight and arrow-slide counters. draw
 * renders the entry at that position plus scroll offsets and records screenX/screenY. changeValue
 * steps value between getMinLevel and getMaxLevel, or buys and sells through the menu's coins,
 * then writes the result back to GameBootstrap. Drawing reuses shared GameView sprites, setting
 * each one's frame and position just before it is drawn. Most type chains stop at the first match
 * unless GameBootstrap.exceptionGuard is set, in which case control falls through to later checks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MenuItem {

    /**
     * Pixel offsets of the ten volume dots that draw places inside a type-10 icon, indexed by dot
     * number. Type 10 values reach at most 10 (getMaxLevel), so dot indexes stay within 0..9.
     */
    private static int[] xOffsets = {16, 9, 3, 0, 0, 4, 10, 17, 24, 28};
    private static int[] yOffsets = {29, 28, 24, 18, 10, 4, 0, 0, 3, 9};
    /**
     * When true, isAvailable returns false whatever the type, which greys the entry and stops it
     * being adjusted.
     */
    public boolean disabled;
    /**
     * Counts animate ticks since this entry was last the menu's selectedItem, capped at 9 and
     * reset to 0 while it is selected.
     */
    private int idleTicks;
    /**
     * Current animated centre position that draw uses; animate moves it one step per tick toward
     * targetX/targetY.
     */
    private int posX;
    private int posY;
    /**
     * Destination that animate eases posX/posY toward; setting it starts a slide, while setX/setY
     * jump directly.
     */
    public int targetX;
    public int targetY;
    /**
     * Last on-screen point that draw recorded; each draw branch overwrites it, often with the
     * top-left of the last element drawn.
     */
    public int screenX;
    public int screenY;
    /**
     * Current setting for this type, e.g. volume 0..10, a 0/1 toggle, a count of owned units, or a
     * skill level.
     */
    public int value;
    /**
     * Lower bound that getMinLevel returns for types 42 and 36, so selling cannot go below it.
     */
    public int limit;
    /**
     * Slot of this entry in menu.menuItems; draw, animate and isReachable compare it with
     * menu.selectedItem.
     */
    public int index;
    /**
     * Numeric code that selects the behaviour of every method: which setting initialize reads, the
     * size, the icon, the range and what changeValue writes back.
     */
    public int type;
    private GameView menu;
    /**
     * Index of the parent entry in menu.menuItems; -1 marks a root, and isReachable stops walking
     * up the tree there.
     */
    public int parentIndex;
    public int reserved;
    /**
     * Its parity picks the layout: odd puts the arrows left and right and the caption to the
     * right, even puts the arrows above and below and the caption under the tile.
     */
    public int phase;
    public int spare;
    public String text;
    /**
     * While true, draw hides the caption and counts frameState down. animate clears it once
     * highlightTicks passes 3.
     */
    public boolean highlighted;
    /**
     * Stays 0 until the entry first reaches its target. animate then sets it to 1 and adds 1 on
     * each later tick.
     */
    public int highlightTicks;
    /**
     * Arrow distances from the tile that animate grows by 4 per tick up to slideLimit. slideX
     * moves the right (odd phase) or upper (even phase) arrow, slideY the other one.
     */
    private int slideX;
    private int slideY;
    /**
     * Set by changeValue and resetState when value sits on its bound. animate then pulls the
     * matching arrow back in to 0.
     */
    private boolean atMax;
    public boolean atMin;
    /**
     * When positive and the entry is neither highlighted nor selected, frameState becomes
     * frameOffset + 5.
     */
    public int frameOffset;
    /**
     * Size cached by initialize; getWidth/getHeight may report the menu's size instead for type
     * 53.
     */
    private int width;
    private int height;

    /**
     * text is set before initialize so a type-54 item measures this string; types 33 and 39 then
     * replace it with their own text.
     */
    public MenuItem(int index, GameView menu, int type, int parent, String text) {
        this.disabled = false;
        this.text = "";
        this.highlighted = false;
        this.index = index;
        this.menu = menu;
        this.type = type;
        this.parentIndex = 0;
        this.text = text;
        this.initialize();
    }

    /**
     * text stays "" unless initialize fills it for type 33 or 39, so a type-54 entry built here
     * measures an empty string.
     */
    public MenuItem(int index, GameView menu, int type, int parentIndex) {
        this.disabled = false;
        this.text = "";
        this.highlighted = false;
        this.index = index;
        this.menu = menu;
        this.type = type;
        this.parentIndex = parentIndex;
        this.initialize();
    }

    /**
     * Reads the setting for this type into value (or text), then chooses the size. draw and the
     * hit code depend on that size.
     */
    private void initialize() {
        boolean guard = GameBootstrap.exceptionGuard;
        // With the guard false, each matched type breaks out of this block. With it set, control
        // runs on through the later statements, including the value = 0 lines that follow the
        // value = 1 cases.
        settings: {
            if (type == 10) {
                // Levels are stored in tens. A music level of 70 gives value 7, and changeValue
                // writes value * 10 back, so the two stay in step.
                value = GameBootstrap.getMusicLevel() / 10;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 24) {
                value = GameBootstrap.getEffectLevel() / 10;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 11) {
                if (GameBootstrap.vibrationEnabled) {
                    value = 1;
                    if (!guard) {
                        break settings;
                    }
                }
                value = 0;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 37) {
                if (GameBootstrap.tipsEnabled) {
                    value = 1;
                    if (!guard) {
                        break settings;
                    }
                }
                value = 0;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 18) {
                // This mapping is inverted: low detail gives 0.
                if (GameBootstrap.lowDetail) {
                    value = 0;
                    if (!guard) {
                        break settings;
                    }
                }
                value = 1;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 60) {
                // Shows a GameBootstrap boolean flag as 1 or 0; changeValue stores it back as
                // value == 1.
                value = GameBootstrap.isSiemens ? 1 : 0;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 29) {
                // Range 0..2 (getMaxLevel). Changing it also resets the type-28 choice and
                // rebuilds the menu in changeValue.
                value = GameBootstrap.cursorX;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 28) {
                // Index into menu.mapList; getDisplayText shows the name at this index.
                value = GameBootstrap.targetX;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 27) {
                value = GameBootstrap.scoreLimit;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 33) {
                // getDisplayText returns this text as the caption.
                text = GameBootstrap.playerName;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 39) {
                // Caption text is built from menu.getPrice() plus a fixed suffix string that the
                // font renderer draws.
                text = new StringBuffer().append("SMS = ").append(menu.getPrice()).append("^41~").toString();
                if (!guard) {
                    break settings;
                }
            }
            if (type == 17) {
                value = GameBootstrap.currentLevel;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 47) {
                if (GameBootstrap.paused) {
                    value = 1;
                    if (!guard) {
                        break settings;
                    }
                }
                value = 0;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 43) {
                if (GameBootstrap.isEricsson) {
                    value = 1;
                    if (!guard) {
                        break settings;
                    }
                }
                value = 0;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 30) {
                if (GameBootstrap.friendlyFire) {
                    value = 1;
                    if (!guard) {
                        break settings;
                    }
                }
                value = 0;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 58) {
                value = GameBootstrap.level;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 59) {
                value = GameBootstrap.theme;
                if (!guard) {
                    break settings;
                }
            }
            if (type == 57) {
                value = GameBootstrap.mode;
            }
        }

        // Label rows are 120 wide and at least 18 tall, or font height + 4 when that is larger. A
        // 16-pixel font gives 20.
        if (this.isLabelType()) {
            this.height = 18;
            if (this.height < GameBootstrap.uiFont.getHeight() + 4) {
                this.height = GameBootstrap.uiFont.getHeight() + 4;
            }

            this.width = 120;
            return;
        }
        // Sized from a sprite frame so the hit area matches the sprite drawn for the type.
        if (this.type == 51) {
            this.width = GameView.charArrows.frameWidth;
            this.height = GameView.charArrows.frameHeight;
            return;
        }
        // Type 54 is a text block almost screen-wide, 7 pixels in from each side, and as tall as
        // the wrapped text plus 10. The font is chosen by the same fromSaved/menuState test that
        // draw uses, so the measured height matches what is drawn.
        if (this.type == 54) {
            this.width = GameBootstrap.screenWidth - 14;
            if (this.menu.fromSaved && this.menu.menuState >= 0) {
                this.height = BitmapFont.plainHeight(this.text, getWidth()) + 10;
                return;
            }

            this.height = GameBootstrap.fontRenderer.measureWrappedHeight(this.text, this.getWidth()) + 10;
            return;
        }
        if (this.type == 21) {
            this.width = GameView.radioSprites.frameWidth;
            this.height = GameView.radioSprites.frameHeight;
            return;
        }
        if (this.type == 34) {
            this.width = GameView.weaponSprites.frameWidth;
            this.height = GameView.weaponSprites.frameHeight;
            return;
        }
        // Every other type uses the menu's common tile size, which matches the tile that draw cuts
        // from menuIcons.
        this.width = this.menu.menuWidth;
        this.height = this.menu.menuHeight;
    }

    /**
     * Type 53 takes the menu's tile size only while the menu's screenState equals 53; on other
     * screens it is a label with the cached size.
     */
    public final int getWidth() {
        return type == 53 && menu.screenState == type ? menu.menuWidth : width;
    }

    public final int getHeight() {
        return type == 53 && menu.screenState == type ? menu.menuHeight : height;
    }

    /**
     * Label rows report 6 extra pixels, presumably for spacing when rows are stacked; tiles report
     * their real height.
     */
    public final int getPaddedHeight() {
        return isLabelType() ? this.getHeight() + 6 : this.getHeight();
    }

    /**
     * Types 49, 50 and 52 are always labels. Type 53 is a label only while screenState is not 53.
     */
    private boolean isLabelType() {
        boolean labelType;
        if (type != 49 && type != 50 && type != 52 && (type != 53 || menu.screenState == type)) {
            labelType = false;
        } else {
            labelType = true;
        }

        return labelType;
    }

    /**
     * Dispatches on type: text block, label, radio button, shop slot, arrow glyph, then the
     * default icon tile with overlays and caption. offsetX/offsetY are added to posX/posY, and
     * each branch updates screenX/screenY for what it drew.
     */
    public final void draw(Graphics graphics, int offsetX, int offsetY) {
        boolean guard = GameBootstrap.exceptionGuard;
        int x = posX;
        int y = posY;
        // Wide types are centred on screen. x becomes screenWidth/2 - offsetX, so x + offsetX is
        // the centre: width 240 and offset 10 give x 110, drawn at 120.
        if (isWide()) {
            x = GameBootstrap.screenWidth / 2 - offsetX;
        }
        // Top-left corner worked out from the centre position and the current size.
        int left = x + offsetX - getWidth() / 2;
        int top = y + offsetY - getHeight() / 2;
        screenX = x + offsetX;
        screenY = y + offsetY;

        // Skip items that lie completely outside the screen
        int visibleLeft = posX + offsetX - getWidth() / 2;
        int visibleTop = posY + offsetY - getHeight() / 2;
        int visibleWidth = getWidth();
        int visibleHeight = getHeight();
        // Example: width 40 with visibleLeft -45 puts the right edge at -5, so nothing is drawn.
        if (!(0 < visibleWidth + visibleLeft && GameBootstrap.screenWidth > visibleLeft
                && visibleHeight + visibleTop > 0 && visibleTop < GameBootstrap.screenHeight)) {
            return;
        }

        if (type == 54) {
            if (menu.fromSaved && menu.menuState >= 0) {
                String middlePart = "";
                // Splits at the first and last newline. The middle part exists only when they
                // differ: "A\nB\nC" gives middle "B", while a text with one newline keeps middle
                // empty.
                if (text.indexOf("\n") + 1 >= 0 && text.lastIndexOf(10) >= 0
                        && text.indexOf("\n") != text.lastIndexOf(10)) {
                    middlePart = text.substring(text.indexOf("\n") + 1, text.lastIndexOf(10));
                }

                graphics.setColor(255, 255, 255);

                // A middle part that contains "ppy" is drawn in a different colour between the two
                // white parts. Each part is placed below the previous one using plainHeight, with
                // a 1-pixel overlap.
                if (!middlePart.equals("") && middlePart.indexOf("ppy") >= 0) {
                    String initialPart = text.substring(0, text.indexOf("\n"));
                    String finalPart = text.substring(text.lastIndexOf(10) + 1, text.length());

                    BitmapFont.drawPlain(graphics, initialPart, x + offsetX, top, getWidth(), 2);
                    int initialHeight = BitmapFont.plainHeight(initialPart, getWidth());
                    graphics.setColor(-8323328);
                    BitmapFont.drawPlain(graphics, middlePart, x + offsetX, top + initialHeight - 1, getWidth(), 2);
                    int lineOffset = initialHeight - 1 + BitmapFont.plainHeight(middlePart, getWidth());
                    graphics.setColor(255, 255, 255);
                    BitmapFont.drawPlain(graphics, finalPart, x + offsetX, top + lineOffset - 1, getWidth(), 2);
                } else {
                    BitmapFont.drawPlain(graphics, text, x + offsetX, top, getWidth(), 2);
                }

                screenX = x + offsetX;
                screenY = top;
                return;
            }
            // The other font path draws the whole block 2 pixels left of the centre.
            GameBootstrap.fontRenderer.drawText(graphics, text, x + offsetX - 2, top, getWidth(), 2);
            screenX = x + offsetX - 2;
            screenY = top;
            return;
        }

        if (isLabelType()) {
            String label = text;
            if (!label.equals("")) {
                // The selection frame is drawn first so the label text lands on top of it.
                if (menu.fromSaved && menu.menuState >= 0) {
                    if (index == menu.selectedItem) {
                        drawTextFrame(graphics, label, y + offsetY, height);
                    }

                    graphics.setColor(255, 255, 255);
                    // Centred by measured width: screen 240 and text 60 wide give x 90.
                    BitmapFont.drawPlain(graphics, label, (GameBootstrap.screenWidth - GameBootstrap.uiFont.stringWidth(label)) / 2, y + 3 + offsetY, -1, 0);
                    screenX = (GameBootstrap.screenWidth - GameBootstrap.uiFont.stringWidth(label)) / 2;
                    screenY = y + offsetY + 3;
                    return;
                }
                // Width is measured before any prefix is added, so centring uses the plain text
                // width.
                int labelWidth = GameBootstrap.fontRenderer.measureWidth(label);
                decorate: {
                    // Adds the renderer's disabledCode marker when the row is not selected, is
                    // highlighted or is unavailable. With the guard false, the frame is then drawn
                    // only for a selected, plain row.
                    if (menu.selectedItem != index || highlighted || !isAvailable()) {
                        label = new StringBuffer().append(GameBootstrap.fontRenderer.disabledCode).append("~").append(label).toString();
                        if (!guard) {
                            break decorate;
                        }
                    }
                    if (index == menu.selectedItem) {
                        drawTextFrame(graphics, label, y + offsetY, height);
                    }
                }
                GameBootstrap.fontRenderer.drawText(graphics, label, (GameBootstrap.screenWidth - labelWidth) / 2, y + 3 + offsetY, -1, 0);
                screenX = (GameBootstrap.screenWidth - labelWidth) / 2;
                screenY = y + offsetY + 3;
            }
            return;
        }

        if (type == 21) {
            // Selected radio buttons use frame 0; others use 2 + value, so the value picks the
            // unselected look.
            GameView.radioSprites.frame = menu.selectedItem == index ? 0 : 2 + value;
            GameView.radioSprites.setPosition(left, top);
            GameView.radioSprites.draw(graphics);
            screenX = left;
            screenY = top;
            String caption = getDisplayText();
            if (!caption.equals("")) {
                if (menu.selectedItem != index || highlighted || !isAvailable()) {
                    caption = new StringBuffer().append(GameBootstrap.fontRenderer.disabledCode).append("~").append(caption).toString();
                }

                // Caption sits 4 pixels right of the sprite and is vertically centred on the row's
                // y.
                GameBootstrap.fontRenderer.drawText(graphics, caption, left + getWidth() + 4, y - GameBootstrap.fontRenderer.getLineHeight() / 2 + offsetY, -1, 0);
                screenX = left + getWidth() + 4;
                screenY = y - GameBootstrap.fontRenderer.getLineHeight() / 2 + offsetY;
            }
            return;
        }

        if (type == 34) {
            // getFrame returns index + 4, or 4 when locked, so the sprite frame is index + 1, or 1
            // when locked. Index 3 unlocked gives frame 4.
            int weaponFrame = getFrame();
            GameView.weaponSprites.setPosition(x + offsetX, y + offsetY);
            GameView.weaponSprites.frame = weaponFrame - 3;
            GameView.weaponSprites.draw(graphics);
            screenX = x + offsetX;
            screenY = y + offsetY;
            slotMarker: {
                // Slots are zero-based, hence index - 1. The selected-slot marker (frame 0)
                // applies only to indexes up to 14; the active-slot marker (frame 1) applies to
                // any index.
                if (index <= 14 && menu.profile.selectedSlot == index - 1) {
                    GameView.weaponIconsSmall.setPosition(x + offsetX, y + offsetY);
                    GameView.weaponIconsSmall.frame = 0;
                    GameView.weaponIconsSmall.draw(graphics);
                    if (!guard) {
                        break slotMarker;
                    }
                }
                if (menu.profile.activeSlot == index - 1) {
                    GameView.weaponIconsSmall.setPosition(x + offsetX, y + offsetY);
                    GameView.weaponIconsSmall.frame = 1;
                    GameView.weaponIconsSmall.draw(graphics);
                }
            }

            // A value of -1 draws the info image right-aligned to x + 39. Any other non-zero value
            // is drawn as digits at the same anchor, and 0 draws nothing.
            if (value != 0) {
                if (value == -1) {
                    graphics.drawImage(GameView.infoImage, x + offsetX + 39 - GameView.infoImage.getWidth(), y + offsetY + 30, 0);
                    return;
                }
                BitmapFont.drawDigits(graphics, new StringBuffer().append("").append(value).toString(), x + offsetX + 39, y + offsetY + 30, 1);
            }
            return;
        }

        if (type == 51) {
            // charArrows is shared, so its transform is reset both before and after the fixed
            // frame 22 is drawn.
            GameView.charArrows.frame = 22;
            GameView.charArrows.transform = Sprite.TRANS_NONE;
            GameView.charArrows.setPosition(left, top);
            GameView.charArrows.draw(graphics);
            GameView.charArrows.transform = Sprite.TRANS_NONE;
            screenX = left;
            screenY = top;
            return;
        }

        // frameState defaults to 4 and wide types keep it. It matters below only through the test
        // for 5, which picks the tile column.
        int frameState = 4;
        frameSelect: {
            if (!isWide()) {
                if (highlighted) {
                    // Counts down while highlighted: highlightTicks 1 gives 2, and 4 gives -1,
                    // which is clamped to 0.
                    if ((frameState = 3 - highlightTicks) >= 0) {
                        break frameSelect;
                    }
                    frameState = 0;
                    if (!guard) {
                        break frameSelect;
                    }
                }

                if (menu.selectedItem == index) {
                    arrows: {
                        if (isAdjustable()) {
                            // Odd phase draws left and right arrows (directions 1 and 3), pushed
                            // out by slideY and slideX. Even phase draws up and down arrows (4 and
                            // 2), with slideX above and slideY below.
                            if (phase % 2 == 1) {
                                drawArrow(graphics, 1, x + offsetX - slideY - menu.frameWidth, y + offsetY - menu.frameHeight / 2);
                                drawArrow(graphics, 3, x + offsetX + slideX, y + offsetY - menu.frameHeight / 2);
                                if (!guard) {
                                    break arrows;
                                }
                            }

                            drawArrow(graphics, 4, x + offsetX - menu.frameWidth / 2, y + offsetY - slideX - menu.frameHeight);
                            drawArrow(graphics, 2, x + offsetX - menu.frameWidth / 2, y + offsetY + slideY);
                        }
                    }

                    frameState = 5;
                    if (!guard) {
                        break frameSelect;
                    }
                }

                if (frameOffset > 0) {
                    frameState = frameOffset + 5;
                }
            }
        }

        int column;
        // The selected state uses column 1 unless the guard is set.
        if (frameState == 5) {
            column = 1;
            if (guard) {
                column = 0;
            }
        } else {
            column = 0;
        }

        // menuIcons holds the tiles side by side, and column * getWidth() picks the normal tile at
        // x 0 or the selected tile one width to the right.
        graphics.drawRegion(GameView.menuIcons, column * getWidth(), 0, getWidth(), getHeight(), 0, left, top, 0);
        valueText: {
            heroLevelText: {
                iconDone: {
                    // Types 42 and 36 draw a weapon sprite and level text instead of an icon from
                    // iconSprites.
                    if (type != 42 && type != 36) {
                        int iconNumber = -1;
                        // With the guard false the first match wins, so order matters: type 59
                        // with value 2 is tested before plain 59, and type 0 takes 19 on screen
                        // 25, 0 on screens 45/46, and otherwise 27.
                        iconSelect: {
                            if (type == 1) {
                                iconNumber = 0;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 31) {
                                // Type 31 shows icon 11 only on screen 42 in multiplayer;
                                // otherwise it shares icon 0.
                                iconNumber = menu.screenState == 42 && GameView.multiplayer ? 11 : 0;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 3) {
                                iconNumber = 1;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 26) {
                                iconNumber = 2;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 29) {
                                // Values 0..2 (getMaxLevel for 29) map to icons 3..5.
                                iconNumber = value + 3;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 28) {
                                iconNumber = 6;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 27 || type == 57) {
                                iconNumber = 7;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 58) {
                                // Value 0 shows icon 9; any other value shows 8.
                                iconNumber = value == 0 ? 9 : 8;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 59 && value == 2) {
                                iconNumber = 29;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 59) {
                                iconNumber = 10;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 4) {
                                iconNumber = 11;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 23) {
                                // Icon 11 appears only while the map panel is in state 1 and has
                                // entries. Otherwise (also when this phone never searched, as a
                                // host that opens Join) icon 36 is used.
                                if (menu.discovery != null && menu.discovery.state == 1 && menu.discovery.getDeviceCount() > 0) {
                                    iconNumber = 11;
                                    if (!guard) {
                                        break iconSelect;
                                    }
                                }
                                iconNumber = 36;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 5) {
                                iconNumber = 12;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 33) {
                                iconNumber = 13;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 56) {
                                iconNumber = 14;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 30) {
                                iconNumber = 15;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 9) {
                                iconNumber = 16;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 10) {
                                iconNumber = 17;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 11) {
                                iconNumber = 18;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            // && binds tighter than ||, so this matches type 25 on any screen, or
                            // type 0 on screen 25.
                            if (type == 25 || type == 0 && menu.screenState == 25) {
                                iconNumber = 19;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 37) {
                                iconNumber = 37;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 38) {
                                iconNumber = 20;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 35) {
                                iconNumber = 21;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 13 || type == 20) {
                                iconNumber = 22;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 15) {
                                iconNumber = 23;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 16) {
                                iconNumber = 24;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 0 && (menu.screenState == 45 || menu.screenState == 46)) {
                                iconNumber = 0;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 19 || type == 22) {
                                iconNumber = 26;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 2) {
                                iconNumber = 25;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 32) {
                                // Type 32 takes icon 25 on screen 63 and icon 27 elsewhere.
                                iconNumber = menu.screenState == 63 ? 25 : 27;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 0) {
                                iconNumber = 27;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 14) {
                                iconNumber = 30;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 61) {
                                iconNumber = 31;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 62) {
                                iconNumber = 32;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 53) {
                                iconNumber = 33;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 55) {
                                iconNumber = 34;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 39) {
                                iconNumber = 38;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 40) {
                                iconNumber = 40;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 41) {
                                iconNumber = 39;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 17) {
                                iconNumber = 35;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 44) {
                                iconNumber = 41;
                                if (!guard) {
                                    break iconSelect;
                                }
                            }
                            if (type == 64) {
                                iconNumber = 47;
                            }
                        }

                        // The icon sits inside the tile at the menu's offsets, while
                        // screenX/screenY record the tile corner.
                        int iconX = left + menu.menuOffsetX;
                        int iconY = top + menu.menuOffsetY;
                        screenX = left;
                        screenY = top;
                        // Types not listed keep -1 and show only the bare tile.
                        if (iconNumber != -1) {
                            GameView.iconSprites.frame = iconNumber;
                            GameView.iconSprites.setPosition(iconX, iconY);
                            GameView.iconSprites.draw(graphics);
                        }

                        if (type == 57) {
                            // Overlays the frame given by value (0..3 per getMaxLevel) near the
                            // icon's centre.
                            GameView.botIcons.frame = value;
                            GameView.botIcons.setPosition(iconX + 14, iconY + 14);
                            GameView.botIcons.draw(graphics);
                            if (!guard) {
                                break iconDone;
                            }
                        }

                        // These small images mark a state on top of the icon: one for type 30 when
                        // on, one for type 59 when 1, one for type 37 and one for type 11 when 0.
                        if (type == 30 && value == 1) {
                            graphics.drawImage(GameView.ffIcons, iconX + 18, iconY + 8, 0);
                            if (!guard) {
                                break iconDone;
                            }
                        }

                        if (type != 31) {
                            if (type == 59 && value == 1) {
                                graphics.drawImage(GameView.tbIcons, iconX, iconY + 15, 0);
                                if (!guard) {
                                    break iconDone;
                                }
                            }

                            if (type == 37 && value == 0) {
                                graphics.drawImage(GameView.tipOffIcons, iconX + 10, iconY + 7, 0);
                                if (!guard) {
                                    break iconDone;
                                }
                            }

                            if (type == 11 && value == 0) {
                                graphics.drawImage(GameView.vibroIcons, iconX + 18, iconY + 23, 0);
                                if (!guard) {
                                    break iconDone;
                                }
                            }

                            // Value 0 draws the off image. Otherwise value dots are drawn from the
                            // offset tables: value 3 puts dots at (16,29), (9,28) and (3,24) from
                            // the icon corner.
                            if (type == 10) {
                                if (value == 0) {
                                    graphics.drawImage(GameView.volOffIcons, iconX + 21, iconY + 17, 0);
                                    if (!guard) {
                                        break iconDone;
                                    }
                                }

                                int dot = 0;
                                do {
                                    if (dot >= value) {
                                        break;
                                    }

                                    graphics.drawImage(GameView.volDotIcons, iconX + xOffsets[dot], iconY + yOffsets[dot], 0);
                                    dot++;
                                    // With the guard set, the loop leaves after one dot and jumps
                                    // past the type-27 text.
                                    if (guard) {
                                        break heroLevelText;
                                    }
                                } while (!guard);
                            }
                        }
                    } else {
                        int weaponFrame;
                        // Type 42 takes its frame from getFrame (index - weaponOffset + 5). Type
                        // 36 reads MapNames.frameCodes, where -1 means no sprite.
                        if (type == 42) {
                            weaponFrame = getFrame();
                            if (guard) {
                                weaponFrame = MapNames.frameCodes[index - GameView.piOffset];
                            }
                        } else {
                            weaponFrame = MapNames.frameCodes[index - GameView.piOffset];
                        }

                        if (weaponFrame != -1) {
                            GameView.weaponSprites.frame = weaponFrame - 3;
                            GameView.weaponSprites.setPosition(left + menu.weaponDrawX, top + menu.weaponDrawY);
                            GameView.weaponSprites.draw(graphics);
                            screenX = left + menu.weaponDrawX;
                            screenY = top + menu.weaponDrawY;
                        }

                        if (type == 36) {
                            // Chevron frame 0 marks the selected entry and 1 the others.
                            if (menu.selectedItem != index) {
                                GameView.skillChevron.frame = 1;
                                if (guard) {
                                    GameView.skillChevron.frame = 0;
                                }
                            } else {
                                GameView.skillChevron.frame = 0;
                            }

                            GameView.skillChevron.setPosition(left + 32, top + 36);
                            GameView.skillChevron.draw(graphics);
                            screenX = left + 32;
                            screenY = top + 36;
                            if (!highlighted) {
                                // Skill numbers are counted from GameView.piOffset, the same base
                                // used for frameCodes and maxLevelFor.
                                int skill = index - GameView.piOffset;
                                int shift;
                                if (isAdjustable() && menu.selectedItem == index) {
                                    // Same shift as the caption: slideX - 5 while selected and
                                    // adjustable, else -5. slideX 0 gives -5, slideX 12 gives 7.
                                    if ((shift = slideX - 5) < -10) {
                                        shift = -10;
                                        if (guard) {
                                            shift = -5;
                                        }
                                    }
                                } else {
                                    shift = -5;
                                }

                                int textX = shift + (getWidth() + left);
                                BitmapFont font = GameBootstrap.fontRenderer;
                                // Drawn as "value/max", e.g. "2/5" for level 2 of a skill with
                                // maximum 5.
                                String levels = new StringBuffer().append("").append(value).append("/").append(MapNames.maxLevelFor(skill))
                                        .toString();
                                font.drawText(graphics, levels, textX + 3, y + offsetY - GameBootstrap.fontRenderer.getLineHeight() / 2, -1, 0);
                                screenX = left + 3;
                                screenY = y + offsetY - height / 2;
                            }
                        }
                    }
                }

                if (type == 27) {
                    // The number is drawn 6 pixels right of the centre. break valueText then skips
                    // the type-17 block.
                    String number = new StringBuffer().append("").append(value).toString();
                    if (menu.selectedItem != index || highlighted || !isAvailable()) {
                        number = new StringBuffer().append(GameBootstrap.fontRenderer.disabledCode).append("~").append(number).toString();
                    }

                    GameBootstrap.fontRenderer.drawText(graphics, number, x + offsetX + 6, y + offsetY, -1, 2);
                    break valueText;
                }
            }

            // Type 17 also arrives here through the heroLevelText break, drawing its number just
            // above and left of the centre.
            if (type == 17) {
                String number = new StringBuffer().append("").append(value).toString();
                if (menu.selectedItem != index || highlighted || !isAvailable()) {
                    number = new StringBuffer().append(GameBootstrap.fontRenderer.disabledCode).append("~").append(number).toString();
                }

                GameBootstrap.fontRenderer.drawText(graphics, number, x + offsetX - 1, y + offsetY - 5, -1, 2);
            }
        }

        overlay: {
            // Unavailable entries get sign frame 1 over the tile, except types 42/36 and
            // highlighted entries.
            if (!isAvailable() && !highlighted && type != 42 && type != 36) {
                GameView.signSprites.frame = 1;
                GameView.signSprites.setPosition(left, top);
                GameView.signSprites.draw(graphics);
                if (!guard) {
                    break overlay;
                }
            }

            // Types 38 and 13 get sign frame 0 while GameBootstrap.soundPending is set.
            if ((type == 38 || type == 13) && GameBootstrap.soundPending && !highlighted) {
                GameView.signSprites.frame = 0;
                GameView.signSprites.setPosition(left, top);
                GameView.signSprites.draw(graphics);
            }
        }

        if (!highlighted) {
            String caption = getDisplayText();
            // Type 53 captions use raw text rather than getDisplayText, which would return "" for
            // it.
            if (type == 53) {
                caption = text;
            }

            if (!caption.equals("")) {
                if (menu.selectedItem != index || highlighted || !isAvailable()) {
                    caption = new StringBuffer().append(GameBootstrap.fontRenderer.disabledCode).append("~").append(caption).toString();
                }

                int shift;
                if (isAdjustable() && menu.selectedItem == index) {
                    if ((shift = slideX - 5) < -10) {
                        shift = -10;
                        if (guard) {
                            shift = -5;
                        }
                    }
                } else {
                    shift = -5;
                }

                // Even phase, and type 53 always, put the caption under the tile. Top 100, height
                // 40 and shift -5 give y 140. Odd phase puts it to the right of the tile,
                // vertically centred.
                if (phase % 2 == 0 || type == 53) {
                    GameBootstrap.fontRenderer.drawText(graphics, caption, x + offsetX + 2, top + getHeight() + shift + 5, -1, 2);
                    return;
                }

                GameBootstrap.fontRenderer.drawText(graphics, caption, left + getWidth() + shift, y - GameBootstrap.fontRenderer.getLineHeight() / 2 + offsetY, -1, 0);
            }
        }
    }

    /**
     * Returns the weaponSprites frame for shop entries: index + 4 for type 34, index -
     * weaponOffset + 5 for type 42, and 4 for locked type-34 entries.
     */
    public final int getFrame() {
        boolean guard = GameBootstrap.exceptionGuard;
        int unlocked = 1;
        int frame = 4;
        frameSelect: {
            if (type == 34) {
                // Indexes 1..14 are checked against itemOwned/itemUnlocked. Higher indexes use
                // spentPoints/skillUnlocked shifted by 14, so index 15 reads slot 0.
                if (index <= 14) {
                    if (menu.profile.itemOwned[index - 1] == 0) {
                        if (!GameBootstrap.itemUnlocked[index - 1]) {
                            unlocked = 0;
                        }
                    }

                    frame = index + 4;
                    if (!guard) {
                        break frameSelect;
                    }
                }

                if (menu.profile.spentPoints[index - 1 - 14] == 0) {
                    if (!GameBootstrap.skillUnlocked[index - 1 - 14]) {
                        unlocked = 0;
                    }
                }

                frame = index + 4;
                if (!guard) {
                    break frameSelect;
                }
            }

            if (type == 42) {
                frame = index - GameView.weaponOffset + 5;
            }
        }

        // unlocked is only cleared in the type-34 branch. Example: index 3 with nothing owned and
        // not unlocked returns 4 instead of 7.
        if ((!GameBootstrap.firstRun || type != 42) && unlocked == 0) {
            frame = 4;
        }

        return frame;
    }

    /**
     * An entry is available unless it is disabled, a Bluetooth-only type (4, 5, 26) while
     * noBluetooth is set, a sound slider whose format the player lacks, or a type-34 slot with
     * nothing owned. A null profile counts as available.
     */
    public final boolean isAvailable() {
        if (disabled) {
            return false;
        } else if ((type == 4 || type == 5 || type == 26) && GameView.noBluetooth) {
            return false;
        } else if (type == 10 && !SoundPlayer.midiSupported) {
            return false;
        } else if (type == 24 && !SoundPlayer.wavSupported) {
            return false;
        } else if (type == 34) {
            if (menu.profile == null) {
                return true;
            } else {
                if (index <= 14) {
                    if (menu.profile.itemOwned[index - 1] == 0) {
                        return false;
                    }
                } else if (menu.profile.spentPoints[index - 1 - 14] == 0) {
                    return false;
                } else if (index - 1 - 14 == 0) {
                    return menu.profile.currentCount < menu.profile.maxCount;
                }

                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Runs one animation tick: the highlight countdown, easing toward the target, the arrow slides
     * and the idle counter. Easing moves a quarter of the remaining distance, or half while
     * highlighted.
     */
    public final void animate() {
        boolean guard = GameBootstrap.exceptionGuard;
        int divisor = 4;
        if (highlighted) {
            divisor = 2;
        }

        // Once started, highlightTicks keeps rising each tick, and highlighted is cleared after it
        // passes 3.
        if (highlightTicks > 0) {
            ++highlightTicks;
            if (highlightTicks > 3) {
                highlighted = false;
            }
        }

        int destX = targetX;
        int destY = targetY;

        if (posX != destX) {
            int step;
            // Integer division truncates toward zero, so once the gap is smaller than the divisor
            // the step is forced to 1 pixel and the entry still arrives. From 0 to 10 the
            // positions go 2, 4, 5, 6, 7, 8, 9, 10.
            if ((step = (destX - posX) / divisor) == 0) {
                if (posX > destX) {
                    step = -1;
                    if (guard) {
                        step = 1;
                    }
                } else {
                    step = 1;
                }
            }
            posX += step;
        }

        if (posY != destY) {
            int step;
            if ((step = (destY - posY) / divisor) == 0) {
                if (posY > destY) {
                    step = -1;
                    if (guard) {
                        step = 1;
                    }
                } else {
                    step = 1;
                }
            }
            posY += step;
        }

        // Arrows may slide out to half the tile size minus 14. A height of 60 gives 16, so slideX
        // steps 0, 4, 8, 12, 16.
        int slideLimit;
        if (phase % 2 == 1) {
            slideLimit = this.getWidth() / 2 - 14;
            if (guard) {
                slideLimit = this.getHeight() / 2 - 14;
            }
        } else {
            slideLimit = getHeight() / 2 - 14;
        }

        // At the maximum, the slideX arrow retracts by 4 per tick until it reaches 0. Otherwise it
        // extends until it reaches or passes the limit: a limit of 15 stops at 16.
        slideRight: {
            if (atMax) {
                if (slideX <= 0) {
                    break slideRight;
                }
                slideX -= 4;
                if (!guard) {
                    break slideRight;
                }
            }
            if (slideX < slideLimit) {
                slideX += 4;
            }
        }

        // Same rule for slideY, driven by atMin.
        slideLeft: {
            if (atMin) {
                if (slideY <= 0) {
                    break slideLeft;
                }
                slideY -= 4;
                if (!guard) {
                    break slideLeft;
                }
            }
            if (slideY < slideLimit) {
                slideY += 4;
            }
        }

        // Starts the highlight counter the first time the entry sits exactly on its target.
        if (highlightTicks == 0 && posX == destX && posY == destY) {
            highlightTicks = 1;
        }
        if (menu.selectedItem == index) {
            idleTicks = 0;
            return;
        }
        idleTicks++;
        if (idleTicks > 9) {
            idleTicks = 9;
        }
    }

    /**
     * Decides whether this entry belongs to the selection's neighbourhood: its siblings, the
     * siblings of its parent, its children, or entries one level further up. A pending radio
     * button blocks every other radio button.
     */
    public final boolean isReachable() {
        if (type == 21 && menu.pendingItem != -1 && menu.pendingItem != index) {
            return false;
        }
        // Nothing is reachable when no entry is selected or the selected entry is a root
        // (parentIndex -1).
        if (menu.selectedItem != -1 && menu.menuItems[menu.selectedItem] != null && menu.menuItems[menu.selectedItem].parentIndex != -1) {
            boolean reachable;

            if (highlighted || parentIndex == menu.menuItems[menu.selectedItem].parentIndex) {
                reachable = true;
            } else if (parentIndex == menu.menuItems[menu.menuItems[menu.selectedItem].parentIndex].parentIndex) {
                reachable = true;
            } else if (parentIndex == menu.selectedItem) {
                reachable = true;
            } else if (menu.menuItems[menu.menuItems[menu.selectedItem].parentIndex].parentIndex == -1) {
                reachable = false;
            } else {
                if (parentIndex == menu.menuItems[menu.menuItems[menu.menuItems[menu.selectedItem].parentIndex].parentIndex].parentIndex) {
                    reachable = true;
                } else {
                    reachable = false;
                }

            }
            return reachable;
        } else {
            return false;
        }
    }


    /**
     * Only these types respond to changeValue as stepped values; draw gives them arrows and the
     * sliding caption shift while selected.
     */
    public final boolean isAdjustable() {
        if (!isAvailable()) {
            return false;
        } else if (type != 10 && type != 24 && type != 47 && type != 43 && type != 11 && type != 18
                && type != 37 && type != 27 && type != 29 && type != 28 && type != 42 && type != 36
                && type != 58 && type != 59 && type != 57 && type != 30 && type != 60 && type != 17) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Range top per type: 10 for volumes and type 27, 1 for toggles and type 18, the last map
     * index for 28, 2 for 29/59, 3 for 57, GameView.maxLevel for 17, and 0 otherwise.
     */
    private int getMaxLevel() {
        if (type != 10 && type != 24) {
            if (type != 11 && type != 47 && type != 58 && type != 30 && type != 60 && type != 37 && type != 43) {
                if (type == 18) {
                    return 1;
                }
                if (type == 27) {
                    return 10;
                }
                if (type == 28) {
                    return menu.mapList.length - 1;
                }
                if (type != 29 && type != 59) {
                    if (type == 42) {
                        if (value != -1) {
                            if (index < 14 + GameView.weaponOffset) {
                                // Allows one more unit only when the coins cover its price. Coins
                                // 50 and price 20 give 50/20 = 2, so value + 1 is returned; coins
                                // 10 give 0, so the cap stays at value.
                                if (menu.getCoins() / Actor.durations[index - GameView.weaponOffset] > 0) {
                                    return value + 1;
                                }
                            } else if (menu.getCoins() / Actor.weights[index - GameView.weaponOffset - 14] > 0) {
                                return value + 1;
                            }
                        }
                        return value;
                    }
                    if (type == 36) {
                        int skill;
                        // An affordable skill below its maximum reports its full maximum.
                        // Otherwise the cap is the current value, which blocks raising it.
                        if (MapNames.maxLevelFor(skill = index - GameView.piOffset) <= value) {
                            return value;
                        }
                        if (menu.getCoins() / MapNames.costFor(skill) > 0) {
                            return MapNames.maxLevelFor(skill);
                        }
                        return value;
                    }
                    if (type == 17) {
                        return GameView.maxLevel;
                    }
                    if (type == 57) {
                        return 3;
                    }
                    return 0;
                }
                return 2;
            }
            return 1;
        }
        return 10;
    }

    /**
     * Type 42 with value -1 keeps -1 as its own minimum; types 42 and 36 otherwise use limit, and
     * everything else uses 0.
     */
    private int getMinLevel() {
        if (type == 42) {
            if (value == -1) {
                return value;
            }
            return limit;
        }
        if (type == 36) {
            return limit;
        }
        return 0;
    }

    /**
     * Three paths: buying or selling shop units (42), buying or selling skill levels (36), or
     * stepping a setting with optional wrap. After a change, atMax/atMin are recomputed and the
     * setting is written to GameBootstrap.
     */
    public final void changeValue(int delta, boolean wrap) {
        boolean guard = GameBootstrap.exceptionGuard;
        adjust: {
            if (type == 42) {
                // The first 14 entries after weaponOffset use Actor.durations as price and
                // Actor.costs as units per step. Later entries use Actor.weights and Actor.levels.
                if (index < 14 + GameView.weaponOffset) {
                    int weapon = index - GameView.weaponOffset;
                    // Proceeds only for an affordable buy (delta > 0) or a sell (delta < 0) above
                    // the minimum; delta 0 returns. Coins 30 and price 20 allow a buy costing 20,
                    // and a sell refunds 20 because -price * -1 is positive.
                    if ((delta <= 0 || menu.getCoins() < Actor.durations[weapon] * delta) && (delta >= 0 || value <= getMinLevel())) {
                        return;
                    }
                    menu.addCoins(-Actor.durations[weapon] * delta);
                    stock: {
                        // In multiplayer with mpActive false, the stock goes to
                        // GameView.savedWeaponCounts instead of the profile. With the guard set,
                        // the profile is updated as well.
                        if (GameView.multiplayer && !menu.mpActive) {
                            GameView.savedWeaponCounts[weapon] += Actor.costs[weapon] * delta;
                            if (!guard) {
                                break stock;
                            }
                        }
                        menu.profile.itemOwned[weapon] += Actor.costs[weapon] * delta;
                        GameBootstrap.itemUnlocked[weapon] = true;
                        // Changing the weapon in the selected slot shows a notice with its kind
                        // code and new count.
                        if (weapon == menu.profile.selectedSlot) {
                            Notifier.instance.show(new StringBuffer().append(Actor.kindCode(menu.profile.selectedSlot)).append(menu.profile.itemOwned[menu.profile.selectedSlot]).toString());
                        }
                    }
                    // value follows the same change so the drawn count matches the stored count.
                    value += Actor.costs[weapon] * delta;
                    GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxBuy, 1);
                    if (guard) {
                        return;
                    }
                } else {
                    int item = index - GameView.weaponOffset - 14;
                    if ((delta <= 0 || menu.getCoins() < Actor.weights[item] * delta) && (delta >= 0 || value <= getMinLevel())) {
                        return;
                    }
                    menu.addCoins(-Actor.weights[item] * delta);
                    if (GameView.multiplayer && !menu.mpActive) {
                        GameView.savedPiCounts[item] += Actor.levels[item] * delta;
                        if (guard) {
                            menu.profile.spentPoints[item] += Actor.levels[item] * delta;
                        }
                    } else {
                        menu.profile.spentPoints[item] += Actor.levels[item] * delta;
                        GameBootstrap.skillUnlocked[item] = true;
                    }
                    value += Actor.levels[item] * delta;
                    GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxBuy, 1);
                    if (guard) {
                        return;
                    }
                }
            } else if (type == 36) {
                int skill;
                // cost is negative on a sell, so addCoins(-cost) refunds it: price 15 with delta
                // -1 adds 15.
                int cost = MapNames.costFor(skill = index - GameView.piOffset) * delta;
                // A buy needs enough coins and must stay within getMaxLevel; a sell needs value
                // above getMinLevel.
                if ((delta <= 0 || menu.getCoins() < cost || value + delta > getMaxLevel()) && (delta >= 0 || value <= getMinLevel())) {
                    return;
                }
                menu.addCoins(-cost);
                if (GameView.multiplayer && !menu.mpActive) {
                    GameView.savedSkills[skill] += delta;
                    if (guard) {
                        menu.profile.skillLevels[skill] += delta;
                    }
                } else {
                    menu.profile.skillLevels[skill] += delta;
                }
                // The score moves with the level, down on a sell.
                GameBootstrap.addScore(delta);
                value += delta;
                GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxBuy, 1);
                if (guard) {
                    return;
                }
            } else {
                // Wrap cycles the range: for type 29 (0..2), 2 + 1 gives 0 and 0 - 1 gives 2.
                if (wrap) {
                    value += delta;
                    if (value < getMinLevel()) {
                        value = getMaxLevel();
                        if (!guard) {
                            break adjust;
                        }
                    }
                    if (value <= getMaxLevel()) {
                        break adjust;
                    }
                    value = getMinLevel();
                    if (!guard) {
                        break adjust;
                    }
                }
                // Without wrap, a step toward a bound the value already sits on returns at once,
                // skipping the flag update and the side effects below.
                if (value == getMinLevel() && delta < 0) {
                    return;
                }
                if (value == getMaxLevel() && delta > 0) {
                    return;
                }
                value += delta;
            }
        }
        // These flags drive which arrow animate pulls in.
        atMax = value == getMaxLevel();
        atMin = value == getMinLevel();
        if (type == 10) {
            // The old level is read before the write so a change from 0 up can turn music on and
            // start the menu music.
            int soundVolume = GameBootstrap.getMusicLevel();
            GameBootstrap.musicLevel = value * 10;
            if (soundVolume == 0 && GameBootstrap.musicLevel != 0) {
                GameBootstrap.musicEnabled = true;
                menu.playMenuMusic();
                if (!guard) {
                    return;
                }
            }

            // Reaching 0 stops the music; any other level only updates the volume.
            if (GameBootstrap.getMusicLevel() == 0) {
                GameBootstrap.soundPlayer.stopMusic();
                if (!guard) {
                    return;
                }
            }

            GameBootstrap.soundPlayer.updateMusicVolume();
            return;
        }
        if (type == 24) {
            // Stored in tens, as for music. Any value above 0 also enables effects, and a sample
            // effect is played as feedback when the level is audible.
            GameBootstrap.effectLevel = value * 10;
            if (value > 0) {
                GameBootstrap.effectsEnabled = true;
            }

            if (GameBootstrap.soundPlayer != null) {
                GameBootstrap.soundPlayer.updateEffectVolume();
                if (GameBootstrap.getEffectLevel() > 0) {
                    GameBootstrap.soundPlayer.playEffect(GameBootstrap.sfxOpen, 1);
                    return;
                }
            }
        } else if (type == 11) {
            // Stores value == 1 in the flag and, when it is now on, vibrates once as feedback.
            if (GameBootstrap.vibrationEnabled = value == 1) {
                GameCanvas.vibrate(200, 1);
                return;
            }
        } else {
            if (type == 37) {
                GameBootstrap.tipsEnabled = value == 1;
                return;
            }
            if (type == 18) {
                // Inverse of the initialize mapping: value 0 means low detail.
                GameBootstrap.lowDetail = value == 0;
                return;
            }
            if (type == 60) {
                GameBootstrap.isSiemens = value == 1;
                return;
            }
            if (type == 27) {
                GameBootstrap.scoreLimit = value;
                return;
            }
            if (type == 29) {
                // Also stores the value in gameState, resets the type-28 choice to 0 and rebuilds
                // the menu items.
                GameBootstrap.cursorX = value;
                GameBootstrap.gameState = (byte) value;
                GameBootstrap.targetX = 0;
                menu.resetMenuItems();
                return;
            }
            if (type == 28) {
                GameBootstrap.targetX = value;
                return;
            }
            if (type == 47) {
                GameBootstrap.paused = value == 1;
                return;
            }
            if (type == 43) {
                GameBootstrap.isEricsson = value == 1;
                return;
            }
            if (type == 58) {
                // Byte casts are safe here because getMaxLevel keeps these values small.
                GameBootstrap.level = (byte) value;
                return;
            }
            if (type == 57) {
                GameBootstrap.mode = (byte) value;
                return;
            }
            if (type == 30) {
                GameBootstrap.friendlyFire = value == 1;
                // One toggle drives both friendlyFire and isLoading.
                GameBootstrap.isLoading = value == 1;
                return;
            }
            if (type == 59) {
                GameBootstrap.theme = (byte) value;
                return;
            }
            if (type == 17) {
                GameBootstrap.currentLevel = (byte) value;
            }
        }
    }

    /**
     * Clears both arrow slides and recomputes the bound flags from the current value, so arrows
     * grow again from the tile.
     */
    public final void resetState() {
        this.slideY = this.slideX = 0;
        this.atMax = value == this.getMaxLevel();
        this.atMin = value == this.getMinLevel();
    }

    /**
     * Direction 1..4 picks the (direction - 1)th frame of the menuArrows strip; x/y is the frame's
     * top-left.
     */
    private void drawArrow(Graphics graphics, int direction, int x, int y) {
        graphics.drawRegion(GameView.menuArrows, (direction - 1) * this.menu.frameWidth, 0, this.menu.frameWidth, this.menu.frameHeight, 0, x, y, 0);
    }

    /**
     * Draws a bar centred on screen from menuCursor frames: left cap (0), repeated middle (1) and
     * right cap (2). Its width is a multiple of the frame width wider than the label.
     */
    private void drawTextFrame(Graphics graphics, String label, int centerY, int itemHeight) {
        boolean guard = GameBootstrap.exceptionGuard;
        // Centres the cursor on the item height: cursor 24 tall and item 18 give centerY - 3.
        int frameY = centerY - (GameView.menuCursor.frameHeight - itemHeight >> 1);
        // holds the text width first, then the x of the left frame piece
        int edgeX;
        // Each font path nudges the bar by one pixel: down for the plain font, up when fromSaved
        // is false.
        if (this.menu.fromSaved && this.menu.menuState >= 0) {
            edgeX = BitmapFont.plainWidth(label);
            ++frameY;
        } else {
            edgeX = GameBootstrap.fontRenderer.measureWidth(label);
            if (!this.menu.fromSaved) {
                --frameY;
            }
        }

        int frameWidth = 0;
        // Grows the width in frame steps until it exceeds the text. Text 50 and frame 16 give 64,
        // and on a 240-wide screen the left cap sits at (240 - 64) / 2 - 16 = 72.
        while (true) {
            if (frameWidth <= edgeX) {
                frameWidth += GameView.menuCursor.frameWidth;
                if (guard) {
                    break;
                }
                continue;
            }
            edgeX = (GameBootstrap.screenWidth - frameWidth) / 2 - GameView.menuCursor.frameWidth;
            GameView.menuCursor.frame = 0;
            GameView.menuCursor.setPosition(edgeX, frameY);
            GameView.menuCursor.draw(graphics);
            break;
        }

        // Middle pieces run from the end of the left cap up to (screen + width) / 2. In the
        // example they sit at 88, 104, 120 and 136, and the right cap at 152.
        int pieceX = edgeX + GameView.menuCursor.frameWidth;
        while (pieceX < (GameBootstrap.screenWidth + frameWidth) / 2) {
            GameView.menuCursor.frame = 1;
            GameView.menuCursor.setPosition(pieceX, frameY);
            GameView.menuCursor.draw(graphics);
            pieceX += GameView.menuCursor.frameWidth;
            if (guard) {
                return;
            }
        }

        GameView.menuCursor.frame = 2;
        GameView.menuCursor.setPosition(pieceX, frameY);
        GameView.menuCursor.draw(graphics);
    }


    /**
     * setX/setY place the entry directly; animate then eases it from there toward targetX/targetY.
     */
    public final void setX(int x) {
        this.posX = x;
    }

    public final void setY(int y) {
        this.posY = y;
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    /**
     * Caption text under or beside the tile: the text for 33, 39 and 21, the map name at value for
     * 28, "+" and the text for 55 on its own screen with no pending dialog, and the count for 42.
     * Every other type gets "", which draw treats as no caption.
     */
    public final String getDisplayText() {
        if (type == 33) {
            return text;
        } else if (type == 39) {
            return text;
        } else if (type == 28) {
            return this.menu.mapList[value];
        } else if (type == 21) {
            return text;
        } else if (type == 55 && menu.screenState == type && menu.pendingDialog == null) {
            return new StringBuffer().append("+").append(text).toString();
        } else {
            return type == 42 ? new StringBuffer().append("").append(value).toString() : "";
        }
    }

    /**
     * Types 61 and 62 are drawn centred on screen and without arrows or a selection column.
     */
    public final boolean isWide() {
        return type == 61 || type == 62;
    }

    /**
     * Builds the row label from Text: screen 49 gets "", some types take a Text entry chosen by
     * value, and the rest take their type label plus ": " and a state word. With the guard set,
     * the early returns are skipped, so a later string can replace an earlier one.
     */
    public final String getLabel() {
        boolean guard = GameBootstrap.exceptionGuard;
        String s;
        if (menu.screenState == 49)
            return "";



        // Value 0..2 selects Text entries 0..2.
        if(type == 29)
            return Text.textAt(value);



        if(type == 64)
            return Text.textAt(39);


        // Values 0..2 select Text entries 3..5.
        if(type == 59)
            return Text.textAt(value + 3);



        s =Text.labelFor(type);


        // Volume value 0 gets Text entry 7; any other value is shown as its number, e.g. "<label>:
        // 5".
        if(type == 10 || type == 24){
            if(value == 0){
                s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(7)).toString();
                if (!guard) {
                    return s;
                }
            }

            s = (new StringBuffer()).append(s).append(": ").append(value).toString();
            if (!guard) {
                return s;
            }
        }


        // Toggles show entry 7 for 0 and entry 6 for 1.
        if(type == 47 || type == 11 || type == 37 || type == 43){
            if(value == 0){
                s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(7)).toString();
                if (!guard) {
                    return s;
                }
            }

            s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(6)).toString();
            if (!guard) {
                return s;
            }
        }


        // Type 18 uses entries 8 and 10, the same pair as type 60.
        if(type == 18){
            if(value == 0){
                s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(8)).toString();
                if (!guard) {
                    return s;
                }
            }

            s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(10)).toString();
            if (!guard) {
                return s;
            }
        }


        if(type == 58){
            // Value 0 or 1 picks entry 12 or 13.
            s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(12+value)).toString();
            if (!guard) {
                return s;
            }
        }


        // Value 0 shows entry 14; values 1..3 show entries 8..10.
        if(type == 57){
            if(value == 0){
                s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(14)).toString();
                if (!guard) {
                    return s;
                }
            }

            s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(7+value)).toString();
            if (!guard) {
                return s;
            }
        }


        if(type == 60){
            if(value == 0){
                s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(8)).toString();
                if (!guard) {
                    return s;
                }
            }

            s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(10)).toString();
            if (!guard) {
                return s;
            }
        }


        // Type 30 tests value 1 first, giving entry 6 for on and 7 otherwise.
        if(type == 30){
            if(value == 1){
                s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(6)).toString();
                if (!guard) {
                    return s;
                }
            }

            s = (new StringBuffer()).append(s).append(": ").append(Text.textAt(7)).toString();
        }


        return s;
    }
}
