import java.io.DataInputStream;
import java.util.Vector;

/**
 * The game's words: /text/text.txt holds the indexed words and /text/labels.txt the caption of
 * each menu item type, one line per index.
 */
public final class Text {
	private static String[] words;
	private static String[] labels;

	public static String textAt(int index) {
		// Loaded once; a missing file gives an empty array, not null, so it is not read again.
		if (words == null) {
			words = load("/text/text.txt");
		}
		// Only the upper bound is checked: an index past the last line gives an empty string.
		return index < words.length ? words[index] : "";
	}

	public static String labelFor(int type) {
		if (labels == null) {
			labels = load("/text/labels.txt");
		}
		return type < labels.length ? labels[type] : "";
	}

	private static String[] load(String path) {
		Vector lines = new Vector();
		try {
			DataInputStream in = new DataInputStream(Text.class.getResourceAsStream(path));
			String line;
			while ((line = MapLoader.readLine(in)) != null) {
				lines.addElement(line);
			}
			in.close();
		} catch (Exception e) {
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
