/*
 * Drives a sprite's frame number over game ticks and draws it centred on a point. start picks one
 * of two modes, an explicit frame list or a numeric range, and records Game.tick. update must then
 * be called regularly: it advances value once at least delay ticks have passed, and loops or stops
 * at the end. drawAt copies value into the SpriteSheet before drawing. startFrames, startLoop and
 * setValue are shortcuts into start, and stop resets the state so that a new start is accepted.
 */
import javax.microedition.lcdui.Graphics;

public final class Animator {
    public SpriteSheet sprite;
    public int width;
    public int height;
    /**
     * While true, start calls are ignored and update advances the animation; stop and setValue
     * clear it.
     */
    public boolean active;
    private long lastTick;
    /**
     * When non-null, list mode is used and value is read from this array at frameIndex; null
     * selects range mode.
     */
    public byte[] frames;
    public byte frameCount;
    /**
     * In list mode, the position of the next frame to show; in range mode, the number of steps
     * taken since the last restart.
     */
    public byte frameIndex;
    /**
     * The frame index that drawAt hands to the sprite.
     */
    public byte value;
    private boolean loop;
    private boolean reverse;
    private byte startValue;
    /**
     * minValue and maxValue are -1 when unused; a maxValue other than -1 makes range mode wrap
     * between the two bounds.
     */
    private byte minValue;
    private byte maxValue;
    /**
     * Ticks between steps; -1 makes update return at once, freezing the current frame.
     */
    public short delay;
    /**
     * -1 means loop without limit. A value n of 1 or more plays a looping animation n times in
     * all, and 0 plays it once: with 2, the first wrap leaves 1 and plays on, and the second
     * reaches 0 and stops.
     */
    public byte repeatCount;

    /**
     * Caches the frame size so drawAt can centre on the given point; repeatCount starts at -1,
     * unlimited.
     */
    public Animator(SpriteSheet sprite) {
        this.sprite = sprite;
        this.width = this.sprite.frameWidth;
        this.height = this.sprite.frameHeight;
        this.repeatCount = -1;
    }

    /**
     * Does nothing while active, so a running animation must be stopped first, or have active
     * cleared as setValue does. In list mode frameCount becomes the array length and value becomes
     * the first frame, or the last when reverse. In range mode value starts at startValue.
     * lastTick is reset, so the first step waits a full delay.
     */
    public final void start(byte[] frames, byte startValue, byte minValue, byte maxValue, byte frameCount, boolean loop, boolean reverse, byte delay) {
        boolean guard = GameBootstrap.exceptionGuard;
        if(!this.active) {
            this.loop = loop;
            this.reverse = reverse;
            this.delay = (short)delay;
            // Either play an explicit frame list or count through a range of values
            setup: {
                if(frames != null) {
                    this.frames = frames;
                    if(!this.reverse) {
                        this.frameIndex = 0;
                        if(guard) {
                            this.frameIndex = (byte)(this.frames.length - 1);
                        }
                    } else {
                        this.frameIndex = (byte)(this.frames.length - 1);
                    }

                    this.frameCount = (byte)this.frames.length;
                    this.value = this.frames[this.frameIndex];
                    if(!guard) {
                        break setup;
                    }
                }

                this.frames = null;
                this.startValue = startValue;
                this.minValue = minValue;
                this.maxValue = maxValue;
                this.frameCount = frameCount;
                this.value = this.startValue;
                this.frameIndex = 0;
            }

            this.lastTick = Game.tick;
            this.active = true;
        }
    }

    public final void startFrames(byte[] frames, boolean loop, boolean reverse, byte delay) {
        this.start(frames, (byte)0, (byte)0, (byte)0, (byte)0, loop, reverse, delay);
    }

    /**
     * Plays every sprite frame in range mode with min and max at -1. Forward with 4 frames gives
     * 0, 1, 2, 3; the next step reaches 4, which equals frameCount, so value returns to 0, or
     * drops back to 3 and stops when not looping. Reverse starts at frameCount - 1 and counts down
     * to 0.
     */
    public final void startLoop(boolean loop, boolean reverse, byte delay) {
        this.start((byte[])null, reverse?(byte)(this.sprite.frameCount - 1):(byte)0, (byte)-1, (byte)-1, (byte)this.sprite.frameCount, loop, reverse, delay);
    }

    /**
     * Animates once from the current value to target. Going up, frameCount is target + 1: from 2
     * to 5, value passes 3, 4, 5, then 6 reaches frameCount and is pulled back to 5 before
     * stopping. Going down, minValue is target: from 5 to 2, value passes 4, 3, 2, then 1 falls
     * below 2 and is raised back to 2.
     */
    public final void setValue(byte target, byte delay) {
        if(target != this.value) {
            this.active = false;
            boolean down = target - this.value < 0;
            this.start((byte[])null, this.value, down?target:(byte)-1, (byte)-1, !down?(byte)(target + 1):(byte)this.sprite.frameCount, false, down, delay);
        }

    }

    /**
     * Also resets repeatCount to unlimited, so a count must be set again after every stop.
     */
    public final void stop() {
        this.active = false;
        this.frames = null;
        this.repeatCount = -1;
    }

    public final void drawAt(Graphics g, int x, int y) {
        this.sprite.frame = this.value;
        // Subtracting half the frame size makes (x, y) the centre of the drawn frame.
        this.sprite.setPosition(x - this.width / 2, y - this.height / 2);
        this.sprite.draw(g);
    }

    public final void update() {
        boolean guard = GameBootstrap.exceptionGuard;
        if(this.delay == -1) {
            return;
        }

        if(this.active && Game.tick - this.lastTick >= this.delay) {
            this.lastTick = Game.tick;
            // In list mode, a frameIndex that the previous step moved outside the array marks the
            // end of one pass.
            if(this.frames != null) {
                wrap: {
                    if(this.frameIndex >= this.frames.length || this.frameIndex < 0) {
                        // Only a non-negative repeatCount is counted down; -1 keeps looping
                        // indefinitely.
                        if(this.loop && this.repeatCount >= 0) {
                            --this.repeatCount;
                            if(this.repeatCount == 0 || this.repeatCount == -1) {
                                this.loop = false;
                            }
                        }

                        if(!this.loop) {
                            this.stop();
                            return;
                        }

                        // A reverse pass leaves the index at -1 and restarts from the last frame;
                        // a forward pass restarts from 0.
                        if(this.frameIndex < 0) {
                            this.frameIndex = (byte)(this.frames.length - 1);
                            if(!guard) {
                                break wrap;
                            }
                        }

                        this.frameIndex = 0;
                        if(guard) {
                            this.stop();
                            return;
                        }
                    }
                }

                // The index moves after the read, so it names the frame for the next step. The end
                // of a pass is therefore detected one step after its last frame was shown, which
                // keeps that frame visible for a full delay.
                this.value = this.frames[this.frameIndex];
                if(this.reverse) {
                    --this.frameIndex;
                    return;
                }

                ++this.frameIndex;
                return;
            }

            if(this.reverse) {
                --this.value;
                if(guard) {
                    ++this.value;
                }
            } else {
                ++this.value;
            }

            // Bounded range: value wraps inside minValue..maxValue while frameIndex counts steps,
            // and after frameCount steps the animation restarts at startValue or stops. With min
            // 2, max 4, start 3 and frameCount 3, the steps are 4, then 5 wrapping to 2, then 3,
            // which ends the pass.
            if(this.maxValue != -1) {
                // Value cycles between minValue and maxValue for frameCount steps
                clamp: {
                    if(this.value > this.maxValue) {
                        this.value = this.minValue;
                        if(!guard) {
                            break clamp;
                        }
                    }

                    if(this.value < this.minValue) {
                        this.value = this.maxValue;
                    }
                }

                ++this.frameIndex;
                if(this.frameIndex >= this.frameCount) {
                    if(this.loop && this.repeatCount >= 0) {
                        --this.repeatCount;
                        if(this.repeatCount == 0 || this.repeatCount == -1) {
                            this.loop = false;
                        }
                    }

                    if(this.loop) {
                        this.value = this.startValue;
                        this.frameIndex = 0;
                        return;
                    }

                    this.frameIndex = 0;
                    this.stop();
                    return;
                }
            } else {
                // Open range: frameCount is an exclusive upper limit. Reaching it restarts at
                // minValue if set, otherwise at startValue; without looping, value steps back to
                // the last valid frame and the animation stops.
                if(this.value >= this.frameCount) {
                    if(this.loop && this.repeatCount >= 0) {
                        --this.repeatCount;
                        if(this.repeatCount == 0 || this.repeatCount == -1) {
                            this.loop = false;
                        }
                    }

                    if(this.loop) {
                        if(this.minValue != -1) {
                            this.value = this.minValue;
                            return;
                        }

                        this.value = this.startValue;
                        return;
                    }

                    --this.value;
                    this.stop();
                    return;
                }

                // The lower limit is minValue when set, otherwise 0. Falling below it restarts at
                // frameCount - 1 or, when not looping, steps back up and stops.
                if(this.value < (this.minValue != -1 ? this.minValue : (byte)0)) {
                    if(this.loop && this.repeatCount >= 0) {
                        --this.repeatCount;
                        if(this.repeatCount == 0 || this.repeatCount == -1) {
                            this.loop = false;
                        }
                    }

                    if(this.loop) {
                        this.value = (byte)(this.frameCount - 1);
                        return;
                    }

                    ++this.value;
                    this.stop();
                }
            }
        }
    }
}
