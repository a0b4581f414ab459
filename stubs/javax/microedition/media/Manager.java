// Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager, which has no
// createPlayer(DataSource) and lists no content types. Same public members plus
// createPlayer(DataSource); sound goes to MicroEmulator's own package-private MIDI and WAV players.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;
import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";
    private static final String MIDI = "audio/midi", WAV = "audio/x-wav";
    private static PCTone tone;

    /** The types an InputStream or DataSource may have; no protocol (locator) is served. */
    public static String[] getSupportedContentTypes(String protocol) {
        return protocol == null ? new String[] {MIDI, WAV} : new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    /**
     * Every locator throws here, TONE_DEVICE_LOCATOR too, where MIDP 2.0's Manager returns a tone
     * player.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        throw new MediaException("no player for locator " + locator);
    }

    /** Throws MediaException when the type is not served or the sound device cannot be opened. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        Player player;
        if (MIDI.equals(type)) {
            MidiAudioPlayer midi = new MidiAudioPlayer();
            midi.open(stream, type); // its result is always false: the state tells instead
            if (midi.getState() == Player.CLOSED) throw new MediaException("MIDI device unavailable");
            player = midi;
        } else if (WAV.equals(type)) {
            SampledAudioPlayer wav = new SampledAudioPlayer();
            if (!wav.open(stream, type)) throw new MediaException("cannot open WAV");
            player = wav;
        } else {
            // A null type throws here; JSR-135's Manager tries to detect the type instead.
            throw new MediaException("unsupported type " + type);
        }
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    /** Connects and starts the source, reads all its streams, and plays the bytes as its type. */
    public static Player createPlayer(DataSource source) throws IOException, MediaException {
        source.connect();
        source.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        SourceStream[] streams = source.getStreams();
        for (int i = 0; i < streams.length; i++) {
            for (int n; (n = streams[i].read(buffer, 0, buffer.length)) > 0; ) bytes.write(buffer, 0, n);
        }
        return createPlayer(new ByteArrayInputStream(bytes.toByteArray()), source.getContentType());
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (tone == null) tone = new PCTone();
        tone.play(note, duration, volume);
    }
}
