/*
 * Draws a second sprite layered on a BoardUnit's body animation, placed from the unit's world
 * position and the camera. Kind 0 keeps a pixel offset and a flag. When the flag is clear, it
 * swaps in a fixed frame for each recognised body animation and shifts the sprite a pixel or two
 * on certain body frames so that it follows the body's motion. Kind 1 draws this sheet at the
 * body's own current frame index, centred on the unit.
 */
import javax.microedition.lcdui.Graphics;

public final class PieceRenderer {
    public static byte[][] offsets = new byte[][]{{0, -13, 0, 1}, {0, -19, 0, 1}, {0, -9, 0, 1}, {0, -10, 0, 1}, {0, -12, 0, 1}, {0, -2, 0, 1}, {0, -10, 0, 1}, {0, -2, 0, 1}, {0, -2, 0, 1}, {0, 0, 0, 1}, {0, -2, 0, 1}, {0, 0, 0, 0}, {0, -6, 0, 1}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    private byte kind;
    private SpriteSheet sprite;
    private byte offsetX;
    private byte offsetY;
    private boolean flipped;

    /**
     * Only kind 0 reads params: params[0] and params[1] are pixel offsets, and params[2] == 1 sets
     * the flag that turns off per-animation adjustment. Other kinds leave both offsets at 0.
     */
    public PieceRenderer(byte kind, SpriteSheet sprite, byte[] params) {
        this.kind = kind;
        this.sprite = sprite;
        switch(this.kind) {
            case 0:
                this.offsetX = params[0];
                this.offsetY = params[1];
                this.flipped = params[2] == 1;
            default:
        }
    }

    public final void drawPiece(Graphics g, BoardUnit unit) {
        boolean guard = GameBootstrap.exceptionGuard;
        switch(this.kind) {
            case 0: {
                // Unit positions are kept in tenths of a pixel, so posX 1234 with cameraX 100
                // gives screen x 23. hopHeight, also in tenths, raises the piece.
                int screenX = unit.posX / 10 - Game.cameraX;
                int screenY = unit.posY / 10 - Game.cameraY - unit.hopHeight / 10;
                Animator anim = unit.bodySprite;
                byte frame = anim.value;
                byte dx = this.offsetX;
                byte dy = this.offsetY;
                // Pick the frame and nudge the piece to follow the body's current animation
                adjust: {
                    if(!this.flipped) {
                        // Animations are recognised by array identity, so the body must have been
                        // started with the very array held in BoardUnit. For idle, body frames 14
                        // and 15 each shift the piece one pixel left.
                        if(anim.frames == BoardUnit.IDLE_FRAMES[0]) {
                            frame = BoardUnit.SPEED_STEPS[0];
                            if(anim.value - 12 == 2) {
                                --dx;
                            }

                            if(anim.value - 12 != 3) {
                                break adjust;
                            }

                            --dx;
                            if(!guard) {
                                break adjust;
                            }
                        }

                        // For walk, the piece uses frame SPEED_STEPS[1], moves two pixels right,
                        // and moves one pixel up on body frames 19 and 20.
                        if(anim.frames == BoardUnit.WALK_FRAMES[0]) {
                            frame = BoardUnit.SPEED_STEPS[1];
                            if(anim.value - 17 == 2) {
                                --dy;
                            }

                            if(anim.value - 17 == 3) {
                                --dy;
                            }

                            dx += 2;
                            if(!guard) {
                                break adjust;
                            }
                        }

                        // For attack, the piece moves two pixels down, and one pixel left on body
                        // frames 24 and 25.
                        if(anim.frames == BoardUnit.ATTACK_FRAMES[0]) {
                            frame = BoardUnit.SPEED_STEPS[2];
                            if(anim.value - 22 == 2) {
                                --dx;
                            }

                            if(anim.value - 22 == 3) {
                                --dx;
                            }

                            dy += 2;
                            if(!guard) {
                                break adjust;
                            }
                        }

                        // For hurt, the piece moves two pixels left, and one pixel up on body
                        // frames 27 and 28.
                        if(anim.frames == BoardUnit.HURT_FRAMES[0]) {
                            frame = BoardUnit.SPEED_STEPS[3];
                            if(anim.value - 27 == 0) {
                                --dy;
                            }

                            if(anim.value - 27 == 1) {
                                --dy;
                            }

                            dx += -2;
                        }
                    }
                }

                // With the flag set, or when no listed animation matches, the body's own frame and
                // the stored offsets are used unchanged.
                this.sprite.frame = frame;
                this.sprite.setPosition(screenX - this.sprite.frameWidth / 2 + dx, screenY - this.sprite.frameHeight / 2 + dy);
                this.sprite.draw(g);
                return;
            }
            // Same placement as kind 0, but with no offsets and no frame substitution.
            case 1: {
                int screenX = unit.posX / 10 - Game.cameraX;
                int screenY = unit.posY / 10 - Game.cameraY - unit.hopHeight / 10;
                Animator anim = unit.bodySprite;
                byte frame = anim.value;
                this.sprite.frame = frame;
                this.sprite.setPosition(screenX - this.sprite.frameWidth / 2, screenY - this.sprite.frameHeight / 2);
                this.sprite.draw(g);
                break;
            }
            default:
        }
    }
}
