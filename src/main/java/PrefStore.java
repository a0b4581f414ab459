/*
 * Keeps keyed entries in memory and persists them all as record 1 of a named RMS record store.
 * Loading reads every entry, then recomputes a checksum from the device IMEI, the saved timestamp
 * and the entries, and compares it with the value stored under the key " "; a mismatch discards
 * everything. save stamps the time, stores a fresh checksum and writes all entries back. Each
 * value is kept either as a single byte or as text, and numbers are stored as decimal text.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.rms.RecordStore;

public final class PrefStore {
    private String name;
    /**
     * TextRecord items in insertion order; findEntry keeps keys unique by reusing an existing
     * entry.
     */
    private Vector entries;

    /**
     * With load false, or when the store is missing or unreadable, the object starts empty.
     */
    public PrefStore(String name, boolean load) {
        this.name = name;
        this.entries = new Vector();
        if(load) {
            ByteArrayInputStream stream;
            try {
                // Opened without create, so a missing store throws and the entries stay empty.
                RecordStore store = RecordStore.openRecordStore(this.name, false);
                try {
                    stream = new ByteArrayInputStream(store.getRecord(1));
                } finally {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                return;
            }

            // Entries are read until the stream runs out
            try {
                while(true) {
                    new TextRecord(this, this.entries, stream);
                }
            } catch (Exception e) {
                // An empty load needs no check; otherwise the stored checksum must equal one
                // recomputed from the loaded entries. Because the IMEI is part of the seed, a
                // record read on a device reporting a different IMEI fails the check and loads
                // empty.
                if(this.entries.size() > 0) {
                    try {
                        if(this.buildChecksum().equals(this.getString(" "))) {
                            return;
                        }
                    } catch (Exception e1) {
                        ;
                    }

                    // Checksum missing or wrong: drop everything that was loaded
                    this.entries.removeAllElements();
                }

            }
        }
    }

    /**
     * Each entry is written as a key length byte, the key bytes and a kind byte, followed by one
     * value byte for kind 0, or by a length byte and the text bytes for kind 1. All errors are
     * caught here, so the caller gets no signal that a save failed.
     */
    public final void save() {
        boolean guard = GameBootstrap.exceptionGuard;
        if(this.entries.size() > 0) {
            // The stamp is stored first because buildChecksum reads "t" through getStamp and also
            // hashes the "t" entry itself.
            this.putString("t", (new StringBuffer()).append("").append(System.currentTimeMillis()).toString());
            // The checksum is computed before putString creates the " " entry, and buildChecksum
            // skips that key anyway, so the stored value covers the other entries only.
            this.putString(" ", this.buildChecksum());
        }

        try {
            RecordStore store = RecordStore.openRecordStore(this.name, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int index = 0;

            int nextId;
            while(true) {
                if(index < this.entries.size()) {
                    TextRecord entry = (TextRecord)this.entries.elementAt(index);

                    written: {
                        try {
                            // Lengths take a single byte, and out.write keeps only the low eight
                            // bits.
                            out.write((byte)entry.text.length());
                            out.write(entry.text.getBytes());
                            out.write(entry.kind);
                            nextId = entry.kind;
                            if(guard) {
                                break;
                            }

                            if(nextId == 0) {
                                out.write(entry.value);
                                if(!guard) {
                                    break written;
                                }
                            }

                            if(entry.kind == 1) {
                                out.write((byte)entry.extraText.length());
                                out.write(entry.extraText.getBytes());
                            }
                        } catch (IOException e) {
                            ;
                        }
                    }

                    ++index;
                    if(!guard) {
                        continue;
                    }
                }

                out.flush();
                nextId = store.getNextRecordID();
                break;
            }

            // The whole store lives in record 1: add it on first save, overwrite it afterwards
            try {
                if(nextId == 1) {
                    store.addRecord(out.toByteArray(), 0, out.size());
                    if(guard) {
                        store.setRecord(1, out.toByteArray(), 0, out.size());
                    }
                } else {
                    store.setRecord(1, out.toByteArray(), 0, out.size());
                }
            } finally {
                store.closeRecordStore();
            }
            out.close();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * entries becomes null, so any later put, get or save on this object throws; clear can only be
     * the last call.
     */
    public final void clear() {
        try {
            this.entries.removeAllElements();
            this.entries = null;
        } catch (Exception e) {
            ;
        }

    }

    public final void putByte(String key, byte value) {
        this.findEntry(key, true).setValue(value);
    }

    /**
     * Stored as decimal text for getLong or getInt, so 1500 becomes "1500".
     */
    public final void putLong(String key, long value) {
        this.putString(key, (new StringBuffer()).append("").append(value).toString());
    }

    /**
     * Switches the entry to text, kind 1, even if it held a byte before.
     */
    public final void putString(String key, String value) {
        TextRecord entry = this.findEntry(key, true);
        entry.kind = 1;
        entry.extraText = value;
    }

    public final void putBoolean(String key, boolean value) {
        TextRecord entry = this.findEntry(key, true);
        if(value) {
            entry.setValue((byte)1);
        } else {
            entry.setValue((byte)0);
        }

    }

    /**
     * Throws PrefException when the key is absent.
     */
    public final byte getByte(String key) throws PrefException {
        TextRecord entry = this.findEntry(key, false);
        if(entry == null) {
            throw new PrefException();
        } else {
            return entry.value;
        }
    }

    /**
     * Besides PrefException for a missing key, Integer.parseInt throws NumberFormatException when
     * the text is not a decimal int.
     */
    public final int getInt(String key) throws PrefException {
        return Integer.parseInt(this.getString(key));
    }

    public final long getLong(String key) throws PrefException {
        return Long.parseLong(this.getString(key));
    }

    /**
     * Only a stored 1 counts as true.
     */
    public final boolean getBoolean(String key) throws PrefException {
        return this.getByte(key) == 1;
    }

    public final String getString(String key) throws PrefException {
        TextRecord entry = this.findEntry(key, false);
        if(entry == null) {
            throw new PrefException();
        } else {
            return entry.extraText;
        }
    }

    /**
     * Linear search that compares keys with equals. On a miss, create appends a new entry for the
     * key; otherwise null is returned.
     */
    private TextRecord findEntry(String key, boolean create) {
        boolean guard = GameBootstrap.exceptionGuard;
        int index = 0;

        boolean found;
        while(true) {
            if(index < this.entries.size()) {
                TextRecord entry = (TextRecord)this.entries.elementAt(index);
                found = entry.text.equals(key);
                if(guard) {
                    break;
                }

                if(found) {
                    return entry;
                }

                ++index;
                if(!guard) {
                    continue;
                }
            }

            found = create;
            break;
        }

        if(found) {
            TextRecord entry = new TextRecord(this, key);
            this.entries.addElement(entry);
            return entry;
        }

        return null;
    }

    /**
     * Tries a vendor-specific system property chosen from the microedition.platform string, then
     * the generic "IMEI" property. Any exception during lookup counts as absent, and "" is
     * returned when nothing is found.
     */
    public static String getImei() {
        boolean guard = GameBootstrap.exceptionGuard;
        String imei = null;

        String platform;
        try {
            platform = System.getProperty("microedition.platform");
        } catch (Exception e) {
            platform = null;
        }

        if(platform != null) {
            try {
                if(platform.indexOf("Sony") >= 0) {
                    imei = System.getProperty("com.sonyericsson.imei");
                } else if(platform.indexOf("Samsung") >= 0) {
                    imei = System.getProperty("com.samsung.imei");
                } else if(platform.indexOf("Moto") >= 0) {
                    imei = System.getProperty("com.motorola.IMEI");
                } else if(platform.indexOf("Nokia") >= 0) {
                    imei = System.getProperty("phone.imei");
                    if(imei == null) {
                        imei = System.getProperty("com.nokia.IMEI");
                    }

                    if(imei == null) {
                        imei = System.getProperty("com.nokia.mid.imei");
                    }
                } else if(platform.indexOf("Siemens") >= 0) {
                    imei = System.getProperty("com.siemens.imei");
                }
            } catch (Exception e) {
                imei = null;
            }
        }

        if(imei == null) {
            imei = "";
        }

        if(imei.equals("")) {
            try {
                imei = System.getProperty("IMEI");
            } catch (Exception e) {
                imei = null;
            }
        }

        if(imei == null) {
            imei = "";
        }

        // A value such as "35-209 11" comes back as "3520911".
        if(!imei.equals("")) {
            // Keep only the digits
            String digits = "";
            int index = 0;

            while(index < imei.length()) {
                if(guard) {
                    return imei;
                }

                char ch = imei.charAt(index);
                if(ch >= '0' && ch <= '9') {
                    digits = (new StringBuffer()).append(digits).append(ch).toString();
                }

                ++index;
                if(guard) {
                    break;
                }
            }

            return digits;
        }

        return imei;
    }

    public static String getBluetoothName() {
        try {
            // Probes for the Bluetooth API first; on a device without it, the resulting error is
            // caught as a Throwable and "" is returned.
            Class.forName("javax.bluetooth.LocalDevice");
            String friendlyName = LocalDevice.getLocalDevice().getFriendlyName();
            return friendlyName != null?friendlyName:"";
        } catch (Throwable e) {
            return "";
        }
    }

    private String getStamp() {
        try {
            return this.getString("t");
        } catch (Exception e) {
            // Falls back to " " when no timestamp is stored yet, so an unsaved store still yields
            // a non-empty seed.
            return " ";
        }
    }

    // Mixes the device IMEI, the save time and every stored entry into a tamper check value
    private String buildChecksum() {
        boolean guard = GameBootstrap.exceptionGuard;
        // The seed ties the checksum to this device and to the moment of the last save.
        String seed = (new StringBuffer()).append(getImei()).append(this.getStamp()).toString();
        String data = "";
        int index = 0;

        String key;
        while(true) {
            if(index < this.entries.size()) {
                TextRecord entry = (TextRecord)this.entries.elementAt(index);
                key = entry.text;
                if(guard) {
                    break;
                }

                // Leaving out the " " entry means verification after load hashes the same entries
                // that existed before the checksum was added.
                if(!key.equals(" ")) {
                    data = (new StringBuffer()).append(data).append(TextRecord.toText(entry)).toString();
                }

                ++index;
                if(!guard) {
                    continue;
                }
            }

            key = seed;
            break;
        }

        byte[] keyBytes = key.getBytes();
        byte[] dataBytes = data.getBytes();
        byte[] result = new byte[keyBytes.length];
        int pos = 0;

        // Each step sets result[pos] to seed byte + data byte at pos + pos - step, wrapping pos to
        // 0 at the seed length, so later passes overwrite earlier slots. For seed "ab" and data
        // "xyz": step 0 gives 97+120 = 217, step 1 gives 98+121+1-1 = 219, and step 2 returns to
        // slot 0 with 97+120+0-2 = 215. The result is bytes -41 and -37 after the cast.
        for(int step = 0; step < dataBytes.length; ++step) {
            result[pos] = (byte)(keyBytes[pos] + dataBytes[pos] + pos - step);
            ++pos;
            if(pos == keyBytes.length) {
                pos = 0;
            }

            if(guard) {
                break;
            }
        }

        // Converted with the platform default encoding and compared with equals when loading.
        return new String(result);
    }
}
