/*
 * Static helpers for a MIDP game: image loading, screen clearing, pixel-width text wrapping,
 * bounded random numbers, clipped sprite drawing, outlined text and number drawing from a digit
 * sheet. The static initializer builds the text tables and fonts, and derives glyph widths and the
 * screen centre from screenWidth and screenHeight once, so later changes to those fields do not
 * move centerX or centerY. drawNumber draws each digit through drawClippedImage, which resets the
 * clip to the full screen afterwards. digitBuffer is shared static state that drawNumber rebuilds
 * on each call.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {
	/**
	 * Not final, and fillBackground and drawClippedImage read these at call time, but the centre
	 * fields keep the values from class load.
	 */
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	private static final Random random;

	public static final String[] tips;

	public static final String[][] dialogTexts;

	public static final String[] helpTexts;

	public static final Font smallFont;

	public static final Font boldFont;

	public static final int glyphWidth;

	public static final int paddedGlyphWidth;

	public static final int centerX;

	public static final int centerY;

	public static char[] digitBuffer;

	static {
		random = new Random();
		tips = new String[]{"\u7cbe\u5f69\u7684\u6f02\u79fb\u80FD\u591F\u83B7\u5F97\u66F4\u591A\u7684\u6C2E\u6C14\uFF0C\u4EE5\u53CA\u66F4\u591A\u7684\u8D5B\u540E\u5956\u52B1\uFF01",
			"\u6C2E\u6C14\u69FD\u53EF\u4EE5\u968F\u65F6\u4F7F\u7528\uFF0C\u4E0D\u4E00\u5B9A\u8981\u5168\u90E8\u84C4\u6EE1\uFF01",
			"\u9009\u62E9\u4E0D\u540C\u7684\u7F8E\u5973\u9886\u822A\u5458\uFF0C\u4F60\u5C06\u4F1A\u83B7\u5F97\u4E0D\u540C\u7684\u589E\u76CA\u6548\u679C\uFF01",
			"\u4E0D\u8FDB\u884C\u8D5B\u8F66\u6539\u88C5\uFF0C\u4F60\u5C06\u6C38\u8FDC\u4E0D\u80FD\u83B7\u5F97\u51A0\u519B\uFF01",
			"\u5C3D\u529B\u5728\u6BCF\u4E2A\u8D5B\u9053\u83B7\u5F97\u51A0\u519B\uFF0C\u4F60\u5C06\u83B7\u5F97\u66F4\u591A\u7684\u65B0\u96F6\u4EF6\u548C\u91D1\u94B1\uFF01",
			"\u4E0D\u8981\u653E\u8FC7\u8D5B\u9053\u4E0A\u7684\u6C2E\u6C14\uFF0C\u77AC\u95F4\u7684\u63D0\u901F\u6709\u53EF\u80FD\u6539\u53D8\u6574\u4E2A\u6218\u5C40\uFF01",
			"\u4E0D\u8981\u653E\u8FC7\u8D5B\u9053\u4E0A\u7684\u91D1\u5E01\uFF0C\u53EA\u5DEE1\u5143\u94B1\u4F60\u4E5F\u5F97\u4E0D\u5230\u5FC3\u7231\u7684\u8D5B\u8F66\u548C\u96F6\u4EF6\uFF01",
			"\u52AA\u529B\u89E3\u9501\u6240\u6709\u7684\u4E16\u754C\u7EA7\u6539\u88C5\u5957\u4EF6\uFF0C\u6253\u9020\u6781\u54C1\u98DE\u8F66\u5427\uFF01"};

		dialogTexts = new String[][]{{"\u8FD9\u662F\u6700\u4F1F\u5927\u7684\u56FD\u5EA6\uFF01", "\u5728\u8FD9\u91CC\uFF0C\u6211\u4EEC\u662F\u4E3B\u573A\uFF01"},
			{"\u5728\u4E9A\u6D32\u6700\u7E41\u534E\u7684\u5546\u533A\u6F02\u79FB\uFF01", "\u5728\u5BCC\u58EB\u5C71\u9876\u523A\u6FC0\u7684\u5BF9\u6218\u5427\uFF01"},
			{"\u5728\u5F02\u57DF\u6765\u4E2A\u7CBE\u5F69\u7684\u6F02\u79FB\uFF01", "\u53E4\u6CE2\u65AF\u738B\u5B50\u9080\u8BF7\u6211\u53BB\u8D74\u5BB4\uFF01"},
			{"\u5973\u738B\u4F1A\u6765\u770B\u4F60\u7684\u6BD4\u8D5B\uFF01", "\u6211\u8981\u548C\u8D1D\u514B\u6C49\u59C6\u7EA6\u4F1A\uFF01"},
			{"\u5728\u8FD9\u513F\u4F1A\u6709\u6D6A\u6F2B\u7684\u9082\u9005\uFF01", "\u53BB\u68B5\u9AD8\u5496\u5561\u5E97\u7EA6\u4F1A\uFF01"},
			{"\u611F\u53D7\u53E4\u7F57\u9A6C\u7ADE\u6280\u4F20\u7EDF\u5427\uFF01", "\u5728\u7F57\u9A6C\u6559\u5802\u5C3D\u60C5\u6F02\u79FB\u5427\uFF01"},
			{"\u966A\u4F60\u53BB\u62C9\u65AF\u7EF4\u52A0\u65AF\u8C6A\u8D4C\u5427\uFF1F", "\u6211\u662F\u597D\u83B1\u575E\u5927\u9053\u7684\u5E38\u5BA2\uFF01"},
			{"\u5927\u57FA\u7763\u50CF\u77D7\u7ACB\u5728\u5DF4\u897F\uFF01", "\u770B\u8FC7\u300A2012\u300B\u4E48\uFF1F"}};

		helpTexts = new String[]{"\u4EFB\u610F\u6311\u9009\u6240\u6709\u7F8E\u5973\uFF01", "\u83B7\u5F97\u91D1\u5E01\uFF0C\u8F7B\u677E\u4E70\u8F66\u6539\u8F66\uFF01",
			"\u65E0\u9650\u6C2E\u6C14\uFF0C\u5C3D\u60C5\u72C2\u98D9\u5427\uFF01"};

		// MIDP constants: face 64 is proportional, style 0 plain and 1 bold, size 8 small and 16
		// large.
		smallFont = Font.getFont(64, 0, 8);
		boldFont = Font.getFont(64, 1, 16);
		// The width of one wide glyph in smallFont is the reference cell width; the padded variant
		// adds 3 pixels of spacing.
		glyphWidth = smallFont.charWidth('\u54C8');
		paddedGlyphWidth = smallFont.charWidth('\u54C8') + 3;
		// With the default 240x320 screen this gives a centre of (120, 160).
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		digitBuffer = null;
	}

	public static final Image loadImage(final String fileName) {

		Image images;
		try {

			images = Image.createImage(fileName);
			images.getWidth();
			images.getHeight();
		} catch (Exception e0) {
			// On any failure an Alert titled with the file name is shown, and a blank 5x5 mutable
			// image is returned, so callers never receive null.
			final Alert alert = new Alert(fileName);
			Display.getDisplay(MainMIDlet.instance).setCurrent(alert);
			System.out.println("Image " + fileName + " Load Error" + e0);
			images = Image.createImage(5, 5);
		}
		return images;
	}

	public static void fillBackground(final Graphics graphics, final int backcolor) {
		graphics.setColor(backcolor);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Splits text into lines no wider than maxWidth pixels in smallFont, breaking at each newline
	 * and before any character that would overflow; a null text gives null.
	 */
	public static String[] wrapText(String text, final int maxWidth) {
		if (text == null) {
			return null;
		}
		int i = 0;
		int lineWidth = 0;
		int maxw;
		// The width is raised to at least one wide glyph, so a line can hold at least one such
		// character.
		if ((maxw = maxWidth) < smallFont.charWidth('\u54C8')) {
			maxw = smallFont.charWidth('\u54C8');
		}
		final Vector vector = new Vector();
		int spaceChar = 32;
		while (text.length() > i) {
			switch (text.charAt(i)) {
				// The index is not advanced, so the next pass measures the first inserted space.
				case 9 : {
					// a tab becomes two full-width spaces
					final StringBuffer expanded;
					(expanded = new StringBuffer(text)).deleteCharAt(i);
					expanded.insert(i, "\u3000\u3000");
					text = expanded.toString();
					break;
				}
				case 10 : {
					// The newline itself is dropped and scanning restarts at the start of the
					// remaining text.
					vector.addElement(text.substring(0, i));
					text = text.substring(i + 1);
					lineWidth = (i = 0);
					break;
				}
				default : {
					// The overflowing character opens the next line: with maxw 24 and 12-pixel
					// characters, "ABC" gives "AB" at C (24 + 12 > 24), then "C".
					if (lineWidth
							+ smallFont.charWidth(text
									.charAt(i)) > maxw) {
						vector.addElement(text.substring(0, i));
						text = text.substring(i);
						lineWidth = 0;
						i = 0;
						break;
					}
					lineWidth += smallFont.charWidth(text
							.charAt(i));
					++i;
				}
			}

		}
		// Whatever remains becomes the last line, so the result always has at least one element;
		// an empty text gives one empty line.
		vector.addElement(text);
		final String[] lines = new String[vector.size()];
		vector.copyInto(lines);
		return lines;
	}

	public static final int randomInt(final int min, final int max) {
		// The unsigned shift clears the sign bit, so the remainder is non-negative and the result
		// lies in min..max inclusive; for 3..5 the range size is 3.
		return (random.nextInt() >>> 1) % (max + 1 - min) + min;
	}

	public static void drawClippedImage(final int i, final int j, final int clipW, final int clipH, final int clipXOfsInDst, final int clipYOfsInDst,
			final Image image, final Graphics graphics) {
		// Shows a clipW x clipH window of the image at (i, j); the window's top-left is
		// (clipXOfsInDst, clipYOfsInDst) in the image, and anchor 20 is TOP | LEFT.
		graphics.setClip(i, j, clipW, clipH);
		graphics.drawImage(image, i - clipXOfsInDst, j - clipYOfsInDst, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	public static final Image[] loadImages(final String fileNameHead, final int count) {
		Image[] images = null;
		images = new Image[count];
		// Files are named fileNameHead followed by 0 to count - 1 and ".png"; an IOException
		// leaves that slot null.
		for (int i = 0; i < count; ++i) {
			try {
				images[i] = Image.createImage(fileNameHead + i + ".png");
			} catch (IOException e0) {
				e0.printStackTrace();
				System.out.println("Image " + fileNameHead + " Load Error" + e0);
			}
		}

		return images;
	}

	public static void drawOutlinedString(final Graphics graphics, final String text, final int x, final int y, final int textColor, final int outlineColor,
			final int anchor) {
		graphics.setColor(outlineColor);
		// Nine draws, from -1 to +1 in each axis, give a one-pixel outline before the text is
		// drawn on top in textColor.
		for (int i = -1; i <= 1; ++i) {
			for (int j = -1; j <= 1; ++j) {
				graphics.drawString(text, x + i, y + j, anchor);
			}
		}

		graphics.setColor(textColor);
		graphics.drawString(text, x, y, anchor);
	}

	// digits are drawn right-aligned so that the last one ends at i
	public static void drawNumber(int num, final Graphics graphics, final int i, final int j, final int digitWidth, final int digitHeight, final Image digitsSheet) {
		// Only the magnitude is shown; no minus sign is drawn.
		if (num < 0) {
			num = -num;
		}
		if (digitBuffer != null) {
			digitBuffer = null;
			System.gc();
		}
		digitBuffer = String.valueOf(num).toCharArray();

		for (int len = 0; len < digitBuffer.length; ++len) {
			// For num 42, digitWidth 10 and i 100, '4' is drawn at x 80 and '2' at 90, each taken
			// from x = digit * digitWidth in the sheet.
			drawClippedImage(i + (len - digitBuffer.length) * digitWidth, j, digitWidth, digitHeight, (digitBuffer[len] - '0') * digitWidth, 0, digitsSheet,
					graphics);
		}

	}
}
