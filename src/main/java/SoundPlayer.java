/*
 * Plays looping MIDI music and WAV sound effects through the Mobile Media API, using one player
 * for effects and one for music. Each play request carries a frame number and is dropped unless it
 * equals GameBootstrap.activeScreen and the game is not paused. addEffect registers effects, and
 * its returned index selects them in playEffect. Playing the same effect again reuses its player,
 * while a different one closes it and builds a new one. A failure to create a player clears the
 * matching support flag and the GameBootstrap sound settings.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    public static boolean midiSupported = true;
    public static boolean wavSupported = true;
    private Player player;
    private StreamDataSource[] effects;
    private Player musicPlayer;
    private StreamDataSource musicSource;
    private String musicName;
    /**
     * Index of the effect loaded in player, or -1. playEffect reuses the player only when the
     * requested id equals it.
     */
    private int effectIndex = -1;
    /**
     * Next free slot in effects, which is also the id given to the next added effect.
     */
    private int effectCount = 0;

    public SoundPlayer() {
        this.effects = new StreamDataSource[30];
        midiSupported = supportsContentType("audio/midi");
        wavSupported = supportsContentType("audio/x-wav");
        // sampled effects are switched off whatever the mixing support
        wavSupported = false;
        this.clearEffects();

        return;
    }

    /**
     * The frame must equal GameBootstrap.activeScreen, so only requests made in the current frame
     * are played.
     */
    public final void playEffect(int effectId, int frame) {
        if (frame != GameBootstrap.activeScreen || GameCanvas.paused) {
            return;
        }
        if (this.effects == null || effectId < 0 || GameBootstrap.getEffectLevel() == 0 || !wavSupported) {
            return;
        }
        if (effectId >= this.effects.length) {
            return;
        }
        if (this.effects[effectId] == null) {
            return;
        }
        // An effect added with allDevices 0 is only played on Siemens.
        if (!GameBootstrap.isSiemens && this.effects[effectId].allDevices == 0) {
            return;
        }
        if (this.player != null) {
            // A running effect is only interrupted on Siemens, and only by an effect whose
            // priority is higher than the one playing.
            if (this.player.getState() == Player.STARTED) {
                if (!GameBootstrap.isSiemens) {
                    return;
                }
                if (this.effectIndex != -1 && this.effects[this.effectIndex].priority >= this.effects[effectId].priority) {
                    return;
                }
            }
        } else {
            // With no player, no effect is loaded, so a new player is built below.
            this.effectIndex = -1;
        }
        this.effects[effectId].rewind();
        if (effectId != this.effectIndex) {
            SoundPlayer.closePlayer(this.player);
            this.player = this.createPlayer(this.effects[effectId]);
            if (this.player == null) {
                return;
            }
        }
        this.startPlayer(this.player, effectId);
        return;
    }

    private void startPlayer(Player player, int effectId) {
        if (player == null) {
            return;
        }
        try {
            // A closed player is never started.
            if (player.getState() == Player.UNREALIZED) {
                player.prefetch();
                player.realize();
            }
            if (player.getState() != Player.CLOSED) {
                // The id is recorded before starting, so a later request for the same effect
                // reuses this player. Passing -1 leaves the recorded id unchanged.
                if (effectId != -1) {
                    this.effectIndex = effectId;
                }
                player.start();
            }
            return;
        }
        catch (Exception exception) {
            // A failed start forgets the effect and closes the player, so the next request builds
            // a new one.
            if (effectId != -1) {
                this.effectIndex = -1;
            }
            SoundPlayer.closePlayer(player);
            new StringBuffer().append("play ex ").append(exception).append("ps =").append(this.player.getState()).toString();
            return;
        }
    }

    /**
     * Returns true as soon as any content type the device reports contains contentType as a
     * substring. Passing null asks for the types of all protocols.
     */
    private static boolean supportsContentType(String contentType) {
        boolean guard = GameBootstrap.exceptionGuard;
        String[] types = Manager.getSupportedContentTypes(null);
        int index = 0;
        while (index < types.length) {
            int position = types[index].indexOf(contentType);
            if (guard) {
                return (position & 1) != 0;
            }
            if (position >= 0) {
                return true;
            }
            ++index;
            if (guard) break;
        }
        return false;
    }

    public final void playMusic(String name, int frame) {
        // The name is kept even when the request is dropped, so restartMusic can start it later.
        this.musicName = name;
        if (frame != GameBootstrap.activeScreen || GameCanvas.paused) {
            return;
        }
        if (!midiSupported || GameBootstrap.getMusicLevel() == 0) {
            return;
        }
        SoundPlayer.closePlayer(this.musicPlayer);
        this.musicSource = null;
        try {
            this.musicSource = new StreamDataSource(this.musicName, "audio/midi");
            this.musicSource.rewind();
            this.musicPlayer = Manager.createPlayer(this.musicSource);
            this.musicPlayer.realize();
            SoundPlayer.setVolume(this.musicPlayer, GameBootstrap.getMusicLevel());
        }
        catch (Exception exception) {
            midiSupported = false;
            GameBootstrap.musicEnabled = false;
            GameBootstrap.musicLevel = 0;
            this.musicPlayer = null;
            this.musicSource = null;
            return;
        }
        try {
            if (this.musicPlayer.getState() == Player.UNREALIZED) {
                this.musicPlayer.prefetch();
                this.musicPlayer.realize();
            }
            if (this.musicPlayer.getState() != Player.CLOSED) {
                // A loop count of -1 repeats the music indefinitely.
                this.musicPlayer.setLoopCount(-1);
                this.musicPlayer.start();
            }
            return;
        }
        catch (Exception exception) {
            SoundPlayer.closePlayer(this.musicPlayer);
            new StringBuffer().append("musicplay ex ").append(exception).append("ps =").append(this.musicPlayer.getState()).toString();
            return;
        }
    }

    public final void playerUpdate(Player player, String event, Object data) {
    }

    /**
     * A failure to create or realize the player switches effects off and returns null. A failed
     * second realize or prefetch is ignored, and the player is still returned.
     */
    private Player createPlayer(StreamDataSource source) {
        Player player;
        try {
            player = Manager.createPlayer(source);
            player.realize();
            SoundPlayer.setVolume(player, GameBootstrap.getEffectLevel());
        }
        catch (Exception exception) {
            wavSupported = false;
            this.clearEffects();
            return null;
        }
        try {
            player.realize();
            player.prefetch();
        }
        catch (Exception exception) {
        }
        return player;
    }

    /**
     * Returns the new effect's id, counting up from 0 in call order, or -1 when effects are off.
     */
    public final int addEffect(String name, int allDevices, int priority) {
        if (!wavSupported || this.effects == null) {
            return -1;
        }
        this.effects[this.effectCount] = new StreamDataSource(name, "audio/x-wav");
        StreamDataSource effect = this.effects[this.effectCount];
        effect.allDevices = allDevices;
        effect.priority = priority;
        ++this.effectCount;
        return this.effectCount - 1;
    }

    private static void closePlayer(Player player) {
        if (player == null) {
            return;
        }
        try {
            player.close();
        }
        catch (Exception exception) {
        }
        return;
    }

    public final void updateMusicVolume() {
        if (this.musicPlayer != null) {
            SoundPlayer.setVolume(this.musicPlayer, GameBootstrap.getMusicLevel());
        }
    }

    public final void updateEffectVolume() {
        if (this.player != null) {
            SoundPlayer.setVolume(this.player, GameBootstrap.getEffectLevel());
        }
    }

    /**
     * A missing VolumeControl and any errors are ignored. Media API volume levels run from 0 to
     * 100.
     */
    private static void setVolume(Player player, int level) {
        if (player == null) {
            return;
        }
        try {
            VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(level);
            }
        }
        catch (Exception exception) {}
        return;
    }

    public final void release() {
        SoundPlayer.closePlayer(this.player);
        SoundPlayer.closePlayer(this.musicPlayer);
        this.clearEffects();
        this.musicPlayer = null;
        this.musicSource = null;
    }

    /**
     * Besides dropping the effects, this clears the effectsEnabled flag and effectLevel in
     * GameBootstrap.
     */
    private void clearEffects() {
        boolean guard = GameBootstrap.exceptionGuard;
        GameBootstrap.effectsEnabled = false;
        GameBootstrap.effectLevel = 0;
        if (this.effects != null) {
            int index = 0;
            while (index < this.effects.length) {
                this.effects[index] = null;
                ++index;
                if (!guard) continue;
                return;
            }
            this.effects = null;
        }
        System.gc();
    }

    /**
     * Closes the player but keeps the reference, so restartMusic finds it not started and reloads
     * musicName.
     */
    public final void stopMusic() {
        SoundPlayer.closePlayer(this.musicPlayer);
    }

    /**
     * Only silences the music while it keeps playing. restartMusic restores the level.
     */
    public final void muteMusic() {
        SoundPlayer.setVolume(this.musicPlayer, 0);
    }

    public final void restartMusic() {
        if (GameCanvas.paused) {
            return;
        }
        if (!midiSupported || GameBootstrap.getMusicLevel() == 0) {
            return;
        }
        if (this.musicPlayer != null && this.musicPlayer.getState() == Player.STARTED) {
            SoundPlayer.setVolume(this.musicPlayer, GameBootstrap.getMusicLevel());
        } else {
            this.playMusic(this.musicName, GameBootstrap.activeScreen);
        }
    }
}
