/*
 * Draws and measures text with a bitmap font, whose glyphs sit side by side in one strip image,
 * and falls back to the platform Font for plain text. The constructor loads the strip, a UTF-8
 * character list and one width byte per glyph, then builds a 256-slot table from character code to
 * glyph index and the x offset of each glyph in the strip. drawText and measureWrappedHeight both
 * go through drawWrapped, which groups characters and inline tags into words and lines and hands
 * each finished line to drawLine. Icon tags read the shared icon list and size arrays, so
 * loadIcons must run before text containing them is drawn or measured. The static digit and symbol
 * routines draw from shared sprite sheets instead of the strip.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	private static final char SPACE_CHAR = " ".charAt(0);
	private static final char NEWLINE_CHAR = "\n".charAt(0);
	// Inline tags: '^'<index>'~' draws an icon image, '`'<index>'~' is kept in
	// the text but draws nothing.
	public static final char ICON_OPEN = "^".charAt(0);
	private static final char DIGIT_MIN = "0".charAt(0);
	private static final char DIGIT_MAX = "9".charAt(0);
	private static final char TEXT_OPEN = "`".charAt(0);
	private static final char TAG_CLOSE = "~".charAt(0);
	/**
	 * Shared by every font; the first constructor to run loads it, and drawDigits relies on that
	 * having happened.
	 */
	private static SpriteSheet digitSprite = null;
	/**
	 * drawIconsAndSymbols reads its frame size and draws with it, so it must be set before that
	 * call.
	 */
	public static SpriteSheet symbolSprite = null;
	/**
	 * Pixel width of each glyph, in the order of the character list; entries the widths file does
	 * not fill stay zero.
	 */
	private byte[] charWidths;
	private int lineHeight;
	/**
	 * Maps a toCharIndex code to a glyph index, or to -1 where the font has no glyph.
	 */
	private int[] charIndex;
	private Image fontImage;
	/**
	 * Left edge of each glyph in fontImage, a running sum of the widths: widths 4, 6, 3 give
	 * offsets 0, 4, 10.
	 */
	private int[] charOffsets;
	/**
	 * Shared by all fonts; tag index n draws element n, and iconWidths and iconHeights hold the
	 * same images' sizes.
	 */
	private static Vector icons;
	private static int[] iconWidths;
	private static int[] iconHeights;
	/**
	 * Added after each glyph, icon and space, so with -2 neighbouring cells overlap by two pixels.
	 */
	private int letterSpacing = -2;
	public int lineGap = 1;
	public int spaceWidth = 5;
	/**
	 * Added to the platform font height for each line in layoutPlain, packing plain lines one
	 * pixel closer.
	 */
	private static int lineOffset = -1;
	private int scrollY = 0;
	public String normalCode = "`0~";
	public String selectedCode = "`0~";
	public String disabledCode = "`0~";

	public BitmapFont(String imagePath, String charsPath, String widthsPath, int[] reserved) {
		boolean guard = GameBootstrap.exceptionGuard;
		// The digit sheet is loaded only once across all instances.
		if (digitSprite == null) {
			digitSprite = GameBootstrap.loadImage("menu/digits.png", 8, 11);
		}

		try {
			fontImage = Image.createImage(imagePath);
		} catch (Exception e) {
			(new StringBuffer()).append("font img: ").append(e).toString();
			// On any load failure the constructor returns early and the later tables stay unset.
			return;
		}

		String chars;
		try {
			InputStream in = getClass().getResourceAsStream(charsPath);
			// the first three bytes of the file are skipped
			in.read();
			in.read();
			in.read();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			int read;
			// The whole file is read; its closing line break (two bytes) is not a character.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				if (guard) {
					break;
				}
			}

			chars = new String(out.toByteArray(), 0, out.size() - 2, "UTF-8");
			in.close();
		} catch (Exception e) {
			(new StringBuffer()).append("font chars: ").append(e).toString();
			return;
		}

		// The count is in characters, not bytes, so the widths file needs one byte per decoded
		// character.
		int count = chars.length();
		this.charWidths = new byte[count];

		try {
			InputStream in = this.getClass().getResourceAsStream(widthsPath);
			in.read(this.charWidths);
			in.close();
		} catch (Exception e) {
			(new StringBuffer()).append("font widths: ").append(e).toString();
			return;
		}

		// Every slot starts at -1 so codes the font lacks report no glyph.
		this.charIndex = new int[256];
		int i = 0;
		while (i < this.charIndex.length) {
			this.charIndex[i] = -1;
			++i;
			if (guard) {
				break;
			}
		}

		i = 0;
		while (i < count) {
			int code = toCharIndex(chars.charAt(i));
			// Codes above 255 get no slot; a character listed twice keeps the index of its last
			// occurrence.
			if (code > 255) {
				(new StringBuffer()).append("").append(code).append(": ").append(chars.charAt(i)).append(" ").append((int) chars.charAt(i)).toString();
			} else {
				this.charIndex[code] = i;
			}

			++i;
			if (guard) {
				break;
			}
		}

		// Glyphs lie in a single row, so the whole image height is the line height.
		this.lineHeight = this.fontImage.getHeight();
		this.charOffsets = new int[this.charWidths.length];
		// Index 0 is written unconditionally, so the character list must hold at least one
		// character.
		this.charOffsets[0] = 0;
		i = 1;
		while (i < this.charWidths.length) {
			this.charOffsets[i] = this.charOffsets[i - 1] + this.charWidths[i - 1];
			++i;
			if (guard) {
				break;
			}
		}
	}

	/**
	 * Reads /font/icons/ico0.png, ico1.png and so on until createImage throws; numbering must
	 * therefore run unbroken from zero. Each call replaces the icon list.
	 */
	public static void loadIcons() {
		boolean guard = GameBootstrap.exceptionGuard;
		icons = new Vector();

		try {
			int index = 0;

			// loads icons until the next file is missing
			while (true) {
				Image icon = Image.createImage((new StringBuffer()).append("/font/icons/ico").append(index).append(".png").toString());
				icons.addElement(icon);
				++index;
			}
		} catch (Exception e) {
			// The size arrays are rebuilt only when at least one icon loaded; otherwise the
			// previous arrays are kept.
			if (icons.size() > 0) {
				iconWidths = new int[icons.size()];
				iconHeights = new int[icons.size()];
				int index = 0;

				do {
					if (index >= icons.size()) {
						break;
					}

					Image icon = (Image) icons.elementAt(index);
					iconWidths[index] = icon.getWidth();
					iconHeights[index] = icon.getHeight();
					++index;
				} while (!guard);
			}
		}

	}

	public final int getLineHeight() {
		return this.lineHeight;
	}

	// characters from U+0401 upwards are mapped to the table from index 128
	private static int toCharIndex(char ch) {
		// Example: U+0410 is 1040, so 1040 + 128 - 1025 = 143; characters between U+0100 and
		// U+0400 keep codes above 255 and have no glyph.
		return ch >= 1025 ? ch + 128 - 1025 : ch;
	}

	private int getGlyphIndex(char ch) {
		int code;
		return (code = toCharIndex(ch)) >= 0 && code <= 255 ? this.charIndex[code] : -1;
	}

	/**
	 * Sums width plus letterSpacing for each character with a glyph, without parsing tags or
	 * treating spaces specially; widths 5 and 6 give 5 - 2 + 6 - 2 = 7, so the result includes a
	 * trailing spacing that drawWrapped does not count.
	 */
	public final int measureWidth(String text) {
		int width = 0;
		boolean guard = GameBootstrap.exceptionGuard;
		int i = 0;

		do {
			if (i >= text.length()) {
				return width;
			}

			int glyph = this.getGlyphIndex(text.charAt(i));
			if (guard) {
				return glyph;
			}

			if (glyph != -1) {
				width += this.charWidths[glyph] + this.letterSpacing;
			}

			++i;
		} while (!guard);

		return width;
	}

	/**
	 * The width is the line's width as computed by drawWrapped; align 1 right-aligns at x, 2
	 * centres on x, and any other value draws from x. In measure mode nothing is drawn but
	 * visibility is still reported.
	 */
	private boolean drawLine(Graphics g, String line, int x, int y, int width, int align, boolean measureOnly) {
		boolean guard = GameBootstrap.exceptionGuard;
		// Lines wholly above the top edge or starting below GameBootstrap.screenHeight are skipped; the
		// return value tells the caller whether anything could be visible.
		if (y + this.lineHeight >= 0 && y <= GameBootstrap.screenHeight) {
			if (align == 1) {
				x -= width;
			} else if (align == 2) {
				x -= width / 2;
			}

			if (!measureOnly) {
				boolean inTag = false;
				boolean iconTag = false;
				int penX = x;
				String tagDigits = "";
				int i = 0;

				while (i < line.length()) {
					char ch = line.charAt(i);
					if (guard) {
						return inTag;
					}

					step:
					{
						if (inTag) {
							if (ch >= DIGIT_MIN && ch <= DIGIT_MAX) {
								tagDigits = (new StringBuffer()).append(tagDigits).append(ch).toString();
								// A digit that is the last character of the line closes the tag at
								// once so it is still drawn.
								if (i < line.length() - 1) {
									break step;
								}
							}

							// A tag needs at least one digit, because parseInt of an empty string
							// throws.
							int tag = Integer.parseInt(tagDigits);
							if (iconTag && tag < icons.size()) {
								// The icon is centred on the line and raised one pixel: a 14-pixel
								// icon on a 10-pixel line is drawn at y - 2 - 1 = y - 3.
								g.drawImage((Image) icons.elementAt(tag), penX, y - (iconHeights[tag] - this.lineHeight) / 2 - 1, 0);
								penX += iconWidths[tag] + this.letterSpacing;
							}

							inTag = false;
							if (i < line.length() - 1 && ch != TAG_CLOSE) {
								// the character that ended the tag is read again
								--i;
							}
							break step;
						}

						if (ch == ICON_OPEN || ch == TEXT_OPEN) {
							iconTag = ch == ICON_OPEN;
							inTag = true;
							tagDigits = "";
							break step;
						}

						// A space is a blank glyph spaceWidth wide, as drawWrapped measures it.
						if (ch == SPACE_CHAR) {
							penX += this.spaceWidth + this.letterSpacing;
							break step;
						}

						int glyph;
						// A stray tag-close character outside a tag draws nothing.
						if (ch != TAG_CLOSE && (glyph = this.getGlyphIndex(ch)) != -1) {
							g.drawRegion(this.fontImage, this.charOffsets[glyph], 0, this.charWidths[glyph], this.lineHeight, 0, penX, y, 0);
							penX += this.charWidths[glyph] + this.letterSpacing;
						}
					}

					++i;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	public final int drawText(Graphics g, String text, int x, int y, int maxWidth, int align) {
		return this.drawWrapped(g, text, x, y, maxWidth, align, false);
	}

	/**
	 * Gathers glyphs and tags into a word with its width, and at each space or newline decides
	 * whether the word joins the current line or starts a new one; a negative maxWidth turns
	 * wrapping off. Returns the total height, or -1 when drawing and no line overlapped the
	 * screen.
	 */
	private int drawWrapped(Graphics g, String text, int x, int y, int maxWidth, int align, boolean measureOnly) {
		boolean guard = GameBootstrap.exceptionGuard;
		String word = "";
		String line = "";
		int wordWidth = 0;
		int lineWidth = 0;
		int totalHeight = this.lineHeight;
		boolean needsSeparator = false;
		boolean inTag = false;
		boolean iconTag = false;
		boolean anyVisible = false;
		String tagDigits = "";
		int i = 0;

		while (i < text.length()) {
			char ch = text.charAt(i);
			if (guard) {
				break;
			}

			step:
			{
				if (inTag) {
					if (ch >= DIGIT_MIN && ch <= DIGIT_MAX) {
						tagDigits = (new StringBuffer()).append(tagDigits).append(ch).toString();
						if (i < text.length() - 1) {
							break step;
						}
					}

					int tag = Integer.parseInt(tagDigits);
					if (iconTag) {
						if (tag < icons.size()) {
							// Spacing goes only between items, so a word's width carries no
							// trailing spacing.
							if (wordWidth > 0) {
								wordWidth += this.letterSpacing;
							}

							wordWidth += iconWidths[tag];
							// The tag text stays in the word so drawLine can draw the icon; an
							// icon index past the list is dropped from the word entirely.
							word = (new StringBuffer()).append(word).append(ICON_OPEN).append(tagDigits).append(TAG_CLOSE).toString();
						}
					} else {
						// Text tags are always kept and add no width.
						word = (new StringBuffer()).append(word).append(TEXT_OPEN).append(tagDigits).append(TAG_CLOSE).toString();
					}

					inTag = false;
					if (i < text.length() - 1 && ch != TAG_CLOSE) {
						// the character that ended the tag is read again
						--i;
					}
					break step;
				}

				if (ch == SPACE_CHAR) {
					// A space with no pending word, such as a leading or repeated space, goes
					// straight into the line; the separator flag is cleared because the literal
					// space is already there.
					if (wordWidth == 0) {
						line = (new StringBuffer()).append(line).append(ch).toString();
						if (lineWidth > 0) {
							lineWidth += this.letterSpacing;
						}

						lineWidth += this.spaceWidth;
						needsSeparator = false;
						break step;
					}

					if (lineWidth > 0) {
						int joinedWidth = lineWidth + wordWidth + this.letterSpacing;
						String joined;
						if (needsSeparator) {
							joinedWidth += this.spaceWidth + this.letterSpacing;
							joined = (new StringBuffer()).append(line).append(" ").append(word).toString();
						} else {
							joined = (new StringBuffer()).append(line).append(word).toString();
						}

						// A single word wider than maxWidth is never split; it stands alone on its
						// own line.
						if (maxWidth >= 0 && joinedWidth > maxWidth) {
							anyVisible = this.drawLine(g, line, x, y, lineWidth, align, measureOnly) || anyVisible;
							y += this.lineHeight + this.lineGap;
							totalHeight += this.lineHeight + this.lineGap;
							line = word;
							lineWidth = wordWidth;
						} else {
							line = joined;
							lineWidth = joinedWidth;
						}
					} else {
						line = word;
						lineWidth = wordWidth;
					}

					needsSeparator = true;
					word = "";
					wordWidth = 0;
					break step;
				}

				// A newline flushes the line and any pending word by the same join rule as the end
				// of text, then always moves down, so an empty line still takes its height.
				if (ch == NEWLINE_CHAR) {
					if (wordWidth == 0) {
						anyVisible = this.drawLine(g, line, x, y, lineWidth, align, measureOnly) || anyVisible;
					} else if (lineWidth > 0) {
						int joinedWidth = lineWidth + wordWidth + this.letterSpacing;
						String joined;
						if (needsSeparator) {
							joinedWidth += this.spaceWidth + this.letterSpacing;
							joined = (new StringBuffer()).append(line).append(" ").append(word).toString();
						} else {
							joined = (new StringBuffer()).append(line).append(word).toString();
						}

						if (maxWidth >= 0 && joinedWidth > maxWidth) {
							anyVisible = this.drawLine(g, line, x, y, lineWidth, align, measureOnly) || anyVisible;
							y += this.lineHeight + this.lineGap;
							totalHeight += this.lineHeight + this.lineGap;
							anyVisible = this.drawLine(g, word, x, y, wordWidth, align, measureOnly) || anyVisible;
						} else {
							anyVisible = this.drawLine(g, joined, x, y, joinedWidth, align, measureOnly) || anyVisible;
						}
					} else {
						anyVisible = this.drawLine(g, word, x, y, wordWidth, align, measureOnly) || anyVisible;
					}

					y += this.lineHeight + this.lineGap;
					totalHeight += this.lineHeight + this.lineGap;
					line = "";
					lineWidth = 0;
					word = "";
					wordWidth = 0;
					needsSeparator = false;
					break step;
				}

				if (ch == ICON_OPEN || ch == TEXT_OPEN) {
					iconTag = ch == ICON_OPEN;
					inTag = true;
					tagDigits = "";
					break step;
				}

				int glyph;
				if (ch != TAG_CLOSE && (glyph = this.getGlyphIndex(ch)) != -1) {
					word = (new StringBuffer()).append(word).append(ch).toString();
					if (wordWidth > 0) {
						wordWidth += this.letterSpacing;
					}

					wordWidth += this.charWidths[glyph];
				}
			}

			++i;
		}

		// Flushes what remains without the final advance; text ending in a newline therefore
		// counts one extra empty line.
		if (wordWidth == 0) {
			anyVisible = this.drawLine(g, line, x, y, lineWidth, align, measureOnly) || anyVisible;
		} else if (lineWidth > 0) {
			int joinedWidth = lineWidth + wordWidth + this.letterSpacing;
			String joined;
			if (needsSeparator) {
				joinedWidth += this.spaceWidth + this.letterSpacing;
				joined = (new StringBuffer()).append(line).append(" ").append(word).toString();
			} else {
				joined = (new StringBuffer()).append(line).append(word).toString();
			}

			if (maxWidth >= 0 && joinedWidth > maxWidth) {
				anyVisible = this.drawLine(g, line, x, y, lineWidth, align, measureOnly) || anyVisible;
				y += this.lineHeight + this.lineGap;
				totalHeight += this.lineHeight + this.lineGap;
				anyVisible = this.drawLine(g, word, x, y, wordWidth, align, measureOnly) || anyVisible;
			} else {
				anyVisible = this.drawLine(g, joined, x, y, joinedWidth, align, measureOnly) || anyVisible;
			}
		} else {
			anyVisible = this.drawLine(g, word, x, y, wordWidth, align, measureOnly) || anyVisible;
		}

		// In measure mode the height is returned whether or not any line was on screen.
		if (!anyVisible && !measureOnly) {
			return -1;
		}
		return totalHeight;
	}

	public final int measureWrappedHeight(String text, int maxWidth) {
		// A null Graphics is passed because drawLine draws nothing in measure mode.
		return this.drawWrapped(null, text, 0, 0, maxWidth, 0, true);
	}

	/**
	 * Same word wrapping as drawWrapped but with the platform UI font and no tags; runs of spaces
	 * collapse to one and leading spaces vanish, since empty words add nothing. Wrapping applies
	 * only when maxWidth is above zero, and height starts at one font line.
	 */
	private static int layoutPlain(Graphics g, String text, int x, int y, int maxWidth, int align, boolean measureOnly) {
		boolean guard = GameBootstrap.exceptionGuard;
		Font font = GameBootstrap.uiFont;
		// Anchor 0 is taken by MIDP Graphics as top-left.
		int anchor = align == 2 ? Graphics.TOP | Graphics.HCENTER : (align == 1 ? Graphics.TOP | Graphics.RIGHT : 0);
		String line = "";
		String word = "";
		int height = font.getHeight();
		int lineWidth = 0;
		int wordWidth = 0;

		// The loop runs one step past the end, treating the end as a newline so the last line is
		// flushed.
		for (int i = 0; i <= text.length(); ++i) {
			if (guard) {
				return i;
			}

			char ch;
			if (i == text.length()) {
				ch = NEWLINE_CHAR;
				if (guard) {
					ch = text.charAt(i);
				}
			} else {
				ch = text.charAt(i);
			}

			if (ch != SPACE_CHAR && ch != NEWLINE_CHAR) {
				word = (new StringBuffer()).append(word).append(ch).toString();
				wordWidth += font.charWidth(ch);
			} else {
				int joinedWidth = wordWidth + lineWidth;
				String joined;
				if (wordWidth != 0 && lineWidth != 0) {
					joinedWidth += font.charWidth(SPACE_CHAR);
					joined = (new StringBuffer()).append(line).append(" ").append(word).toString();
				} else {
					joined = (new StringBuffer()).append(line).append(word).toString();
				}

				// A word too wide for an empty line still flushes that empty line first, so it
				// lands one line lower.
				if (joinedWidth > maxWidth && maxWidth > 0) {
					if (!measureOnly) {
						g.drawString(line, x, y, anchor);
					}

					y += font.getHeight() + lineOffset;
					height += font.getHeight() + lineOffset;
					line = word;
					lineWidth = wordWidth;
				} else {
					line = joined;
					lineWidth = joinedWidth;
				}

				if (ch == NEWLINE_CHAR) {
					if (!measureOnly) {
						g.drawString(line, x, y, anchor);
					}

					// The closing pseudo-newline does not advance, so the height counts only real
					// lines.
					if (i != text.length()) {
						y += font.getHeight() + lineOffset;
						height += font.getHeight() + lineOffset;
					}

					line = "";
					lineWidth = 0;
				}

				word = "";
				wordWidth = 0;
			}
		}

		return height;
	}

	public static void drawPlain(Graphics g, String text, int x, int y, int maxWidth, int align) {
		layoutPlain(g, text, x, y, maxWidth, align, false);
	}

	public static int plainHeight(String text, int maxWidth) {
		return layoutPlain(null, text, 0, 0, maxWidth, 0, true);
	}

	public static int plainWidth(String text) {
		return GameBootstrap.uiFont.stringWidth(text);
	}

	public static void drawDigits(Graphics g, String digits, int right, int y, int reserved) {
		boolean guard = GameBootstrap.exceptionGuard;
		// Right-aligns the run: each digit after the first overlaps by two pixels, so "123" with
		// 8-pixel frames is 3 * 8 - 2 * 2 = 20 wide and starts at right - 20. Every character
		// counts here, including ones that draw nothing.
		int penX = right - (digits.length() * digitSprite.frameWidth - (digits.length() - 1 << 1));
		int i = 0;

		while (i < digits.length()) {
			char ch = digits.charAt(i);
			int frame = -1;
			// Digits take frames 0 to 9; three further character codes select frames 10 to 12, and
			// any other character is skipped without advancing.
			if (ch >= DIGIT_MIN && ch <= DIGIT_MAX) {
				frame = ch - DIGIT_MIN;
			} else if (ch == 43) {
				frame = 10;
			} else if (ch == 45) {
				frame = 11;
			} else if (ch == 47) {
				frame = 12;
			}

			if (frame != -1) {
				digitSprite.frame = frame;
				digitSprite.setPosition(penX, y);
				digitSprite.draw(g);
				penX += digitSprite.frameWidth - 2;
			}

			++i;
			if (guard) {
				return;
			}
		}

	}

	/**
	 * Walks the text once: a tag-open character starts collecting icon digits, the tag-close
	 * character draws that icon centred vertically on y, and characters outside a tag draw symbol
	 * frames that overlap by four pixels.
	 */
	public static void drawIconsAndSymbols(Graphics g, String text, int x, int y, int reserved) {
		boolean guard = GameBootstrap.exceptionGuard;
		boolean inIcon = false;
		String iconDigits = "";
		int i = 0;

		while (i < text.length()) {
			char ch;
			if ((ch = text.charAt(i)) == ICON_OPEN) {
				inIcon = true;
				iconDigits = "";
			} else if (ch == TAG_CLOSE) {
				inIcon = false;
				Image icon = (Image) icons.elementAt(Integer.parseInt(iconDigits));
				int top = y - (icon.getHeight() >> 1);
				g.drawImage(icon, x, top, 0);
				x += icon.getWidth();
				// After an icon, later symbols are placed at the icon's top plus half a symbol
				// frame height.
				y = top + (symbolSprite.frameHeight >> 1);
			} else if (!inIcon) {
				// The zero digit is given frame 9; any other character's frame is its code less
				// 49.
				if (ch == DIGIT_MIN) {
					symbolSprite.frame = 9;
					if (guard) {
						symbolSprite.frame = ch - 49;
					}
				} else {
					symbolSprite.frame = ch - 49;
				}

				symbolSprite.setPosition(x, y);
				symbolSprite.draw(g);
				x += symbolSprite.frameWidth - 4;
			} else {
				iconDigits = (new StringBuffer()).append(iconDigits).append(ch).toString();
			}

			++i;
			if (guard) {
				return;
			}
		}

	}
}
