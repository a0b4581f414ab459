/*
 * Holds one named entry read from a byte stream as a length-prefixed name followed by a kind byte.
 * Kind 0 is followed by one value byte and kind 1 by a length-prefixed string; other kinds carry
 * nothing more. Each record parsed from a stream appends itself to the given vector. toText
 * renders kind 0 as its number, kind 1 as its string and any other kind as an empty string.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

final class TextRecord {
    public String text;
    public byte kind;
    public byte value;
    public String extraText = "";

    public TextRecord(PrefStore store, String text) {
        this.text = text;
    }

    public final void setValue(byte value) {
        this.kind = 0;
        this.value = value;
    }

    public TextRecord(PrefStore store, Vector records, ByteArrayInputStream stream) throws IOException {
        int textLength = stream.read();
        // A zero length or end of stream (-1) rejects the record.
        if (textLength <= 0) {
            throw new IOException();
        }
        byte[] textBytes = new byte[textLength];
        stream.read(textBytes);
        this.text = new String(textBytes);
        this.kind = (byte) stream.read();
        if (this.kind == 0) {
            this.value = (byte) stream.read();
            if (!GameBootstrap.exceptionGuard) {
                records.addElement(this);
                return;
            }
        }
        if (this.kind == 1) {
            int extraLength = stream.read();
            byte[] extraBytes = new byte[extraLength];
            stream.read(extraBytes);
            this.extraText = new String(extraBytes);
        }
        records.addElement(this);
    }

    static String toText(TextRecord record) {
        if (record.kind == 0) {
            return "" + record.value;
        }
        if (record.kind == 1) {
            return record.extraText;
        }
        return "";
    }
}
