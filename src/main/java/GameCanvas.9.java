import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	//-- Input
	public boolean[] keys = new boolean[11];

	// -- Registered commands
	private int hoverRow = -1;
	private int hoverCol = -1;

	private Command cmdOk;
	private Command cmdBack;

	private Command cmdExit;
	private Command cmdExit2;
	private Command cmdMenu2;
	private boolean option2Enabled;

	// -- Fonts
	private Font font;

	// -- Graphics and images
	private Image[] frames;
	private Image[] backgroundImages;

	// -- Game variables
	private boolean initialized;

	private int frameTime;
	private long lastTime;

	private int cursorRow;
	private Button loader;
	private Button downButton;
	private Button flagSprite;
	private Button courseSprite;
	private Button rightButton;

	/**
	 * Reference to the <code>App</code> MIDlet that owns this canvas.
	 */
	public App app;
	private int screen;
	private int activeIndex;
	private int[] cupYs;
	private int[] cardOwnerCost;
	private int[] bumperHits;

	// -- View handling variables
	private int currentLevel;
	private boolean enabled;
	private byte charset;

	private Image animFrame;
	private int levelIndex;
	private int labelX, labelY;

	private int labelIndex;

	/**
	 * Indexed by difficulty to pick the help file, e.g. 1 gives LangHelps_fr.txt.
	 */
	public static String[] languageCodes = { "en", "fr", "it", "de", "es" };
	public short difficulty;

	private static int lineHeight;
	private boolean finished;
	private int clipCount;
	/**
	 * Text contents of the pop-up text canvas.
	 */
	public String bodyText;
	/** Result of the pop-up text canvas: 1 when accepted, else 0. */
	public int pageNumber;
	/**
	 * Number of lines in the pop-up text canvas.
	 */
	public int lineCount;
	/** Current vertical offset in the pop-up text canvas. */
	public int scrollOffset2;
	/** Largest allowed vertical offset in the pop-up text canvas. */
	public int maxScroll;
	/**
	 * Height of the visible text area in the pop-up text canvas.
	 */
	public int focusIndex;
	/**
	 * Offsets of the line breaks in the pop-up text canvas content.
	 */
	public int[] lineOffsets;
	/**
	 * Commands registered before the pop-up text canvas was opened.
	 */
	public int savedRow;
	public int savedCol;

	private int loadLocalizedText(String path, int size) {
		StringBuffer buffer;
		buffer = new StringBuffer();
		try {
			buffer.append(new String(
					(readTextResource((new StringBuffer()).append("LangHelps_")
							.append(languageCodes[difficulty]).append(".txt")
							.toString(), charset, size))));
		} catch (IOException e) {
			buffer.append("err");
		}
		if (size == 3) {
			// Only the first "1.0.0" is replaced by the MIDlet-Version property.
			int switcher = buffer.toString().indexOf("1.0.0");
			// Korvataan merkkijono ...
			if (switcher >= 0) {
				buffer.delete(switcher, switcher + "1.0.0".length());
				buffer.insert(
						switcher,
						((MIDlet) app)
								.getAppProperty("MIDlet-Version"));
			}
		}
		return showDialog(path, buffer.toString(), false, getText(37), null, 0);
	}

	/**
	 * Wrap the string with line breaks based on the width.
	 * 
	 * @param str
	 *            String for converting according to line breaks
	 * @param width
	 *            the determining width of the string
	 * @return wrapped text string
	 */
	private String wrapText(String str, int width) {
		char[] buf;

		// The text is copied 30 chars in, while output is written from index 0, so up to 30
		// inserted line breaks can be added before writes reach chars not yet read.
		str.getChars(0, str.length(), 
				buf = new char[str.length() + 30], 30);

		int remainingLength = buf.length;
		int tokenPos = 30;

		int rowPos = 30;
		int copyIdx = 0;
		while (tokenPos < remainingLength) {
			if (buf[tokenPos] == 0) {
				break;
			}
			if (buf[tokenPos] == '\n') { // Line break found
				buf[copyIdx++] = buf[tokenPos++];
				rowPos = tokenPos;
				continue; // Next char
			}

			int scanPos;
			// Skip the gap before the next word
			for (scanPos = tokenPos; scanPos < remainingLength && buf[scanPos] == ' '; scanPos++) {
			}
			if (scanPos >= remainingLength) {
				break;
			}
			// If the rest of the row was the gap, continue from the line break
			if (buf[scanPos] == '\n') {
				tokenPos = scanPos;
				continue;
			}

			// Find the end of the word: blank space or row break.
			int wordStart = scanPos;
			while (scanPos < remainingLength && buf[scanPos] != ' ' && buf[scanPos] != '\n') {
				scanPos++;
			}

			// Check if the word length is smaller than the row length
			if (font.charsWidth(buf, wordStart, scanPos - wordStart) < width) {
				// Measures the whole row so far with this word, not the word alone.
				if (font.charsWidth(buf, rowPos, scanPos - rowPos) < width) {
					// The word still fits on the row, copy it.
					while (tokenPos < scanPos) {
						buf[copyIdx++] = buf[tokenPos++];
					}
					continue;
				} else {
					// Add a line break and remove the gaps
					// from the beginning of the new line
					buf[copyIdx++] = '\n';
					while (buf[tokenPos] == ' ') {
						tokenPos++;
					}
					rowPos = tokenPos;
					continue;
				}
			}

			// The word is wider than a row: copy as much as fits.
			while (font.charsWidth(buf, rowPos, tokenPos - rowPos + 1) < width) {
				buf[copyIdx++] = buf[tokenPos++];
			}

			buf[copyIdx++] = '\n';

			rowPos = tokenPos;
		}

		return new String(buf, 0, copyIdx);
	}

	/* Pop-up text canvas. */

	private int showDialog(String title, String body, boolean noAutoClose,
			String comm1, String comm2, int limit) {

		/* Remember old state */
		int saveScreen = screen;
		int saveClip = clipCount;
		int saveDelay = frameTime;

		/* Force short latency and replace the registered commands. */
		frameTime = 100;
		savedRow = hoverRow;
		savedCol = hoverCol;
		cursorRow = 0;
		resetState();

		/* Fit the text area on the screen in whole lines. */
		focusIndex = (lineHeight * 13);
		while (focusIndex > 284) {
			focusIndex -= lineHeight;
		}

		String wrapped = wrapText(body, 176);

		boolean done = false;
		if (comm1 != null && comm2 != null) {
			pressCommand(0);
			pressCommand(1);
		} else if (comm1 != null) {
			pressCommand(3);
		}

		// Count the lines
		int lineTotal = 0;
		int i = 0;
		for (; i < wrapped.length() && wrapped.charAt(i) != '\0'; i++) {
			if (wrapped.charAt(i) == '\n') {
				lineTotal++;
			}
		}

		int endsWithBreak = 1;
		// The body must hold at least one char before any zero char; with none, i is 0 and
		// charAt(-1) throws.
		if (wrapped.charAt(i - 1) != '\n') {
			lineTotal++;
			endsWithBreak = 0;
		}

		lineCount = lineTotal;

		scrollOffset2 = 0;
		pageNumber = 0;
		// E.g. 20 lines of 20 px in a 260 px area give 400 - 260 = 140; text shorter than the area
		// never scrolls.
		maxScroll = ((lineHeight) * lineTotal) - (focusIndex);
		if (maxScroll < 0) {
			maxScroll = 0;
		}

		// Holds 0, then the index of every line break, then the text length when the last line has
		// no trailing break.
		lineOffsets = new int[lineTotal + 1];
		lineOffsets[0] = 0;

		if (endsWithBreak == 0) {
			lineOffsets[lineTotal] = wrapped.length();
		}

		// Store the positions of the line breaks
		int lineIdx = 1;
		for (int placeHolder = 0; placeHolder < i; placeHolder++) {
			if (wrapped.charAt(placeHolder) == '\n')
				lineOffsets[lineIdx++] = placeHolder;
		}
		bodyText = wrapped;

		screen = 7;

		while (!finished && !done) {
			long sleepTime = System.currentTimeMillis();

			processInput();

			// A single command closes the dialog directly.
			if (flagSprite.state != 0
					&& comm1 != null && comm2 == null) {
				pageNumber = 0;
				break;
			}
			if (keys[3]) {
				pageNumber = 0;
				resetState();
				done = true;
			}

			// Scroll up
			if (loader.pressed
					|| courseSprite.pressed) {
				loader.release();
				courseSprite.release();
				scrollOffset2 = scrollOffset2 - (lineHeight);
				if (scrollOffset2 < 0) {
					scrollOffset2 = 0;
				}
			}
			// Scroll down
			if (downButton.pressed || rightButton.pressed) {
				downButton.release();
				rightButton.release();
				scrollOffset2 = scrollOffset2 + (lineHeight);
				if (scrollOffset2 > maxScroll) {
					scrollOffset2 = maxScroll;
				}
			}

			// Back
			if (keys[1]) {
				resetState();
				pageNumber = 0;
				done = true;
			}
			// <code>OK/Accept/Yes</code> selected.
			if (keys[0] || isOption2Pressed()) {
				resetState();
				pageNumber = 1;
				done = true;
			}

			repaint();
			serviceRepaints();
			// Sleeps only what is left of the 100 ms frame.
			sleep((int) (frameTime - (System.currentTimeMillis() - sleepTime)));
			cursorRow++;
			// With no commands the dialog closes by itself after limit frames.
			if (comm1 == null && comm2 == null && cursorRow >= limit)
				done = true;
		}

		resetState();
		// Puts back the commands saved on entry, before the old screen, delay and clip count
		// return.
		pressCommand(savedRow);
		pressCommand(savedCol);
		frameTime = saveDelay;
		screen = saveScreen;
		clipCount = saveClip;
		initialized = true;
		return pageNumber;
	}

	private void setLevel(int l) {
		if (!enabled) {
			return;
		}

		int[] numArray = { 106, 82, 58, 34, 8, 0, 0 };

		for (int i = 0; i < 4; i++) {
			// Only l from 9 to 106 picks a level, e.g. 70 lies in (58, 82] and gives level 1;
			// other values keep the current level.
			if ((l <= numArray[i]) && (l > numArray[(i + 1)])
					&& (currentLevel != i)) {
				currentLevel = i;
				levelIndex = currentLevel;
			}
		}
	}

	private void loadAnimFrame(int frame) {
		int 
		frame_ = bumperHits[(frame)];

		// The old frame is dropped and collected before loading, so two frames are never held at
		// once. Values outside 0 to 3 leave it null.
		animFrame = null;
		System.gc();

		try {

			if (frame_ == 0) {
				animFrame = Image.createImage("/art/ganim1.png");
			}
			if (frame_ == 1) {
				animFrame = Image.createImage("/art/ganim2.png");
			}
			if (frame_ == 2) {
				animFrame = Image.createImage("/art/ganim3.png");
			}
			if (frame_ == 3) {
				animFrame = Image.createImage("/art/ganim4.png");
			}
		} catch (Throwable e) {
			System.out.println(" read failed " + e.toString());
		}
	}

	// -- Methods

	/* Draw background. */

	private void drawBackground(Graphics g) {

		paintBox(g, 0, 1, 0, 0, 200, 320);

		if (backgroundImages[5] != null) {
			g.drawImage(backgroundImages[5], 0, 0, 20);
		}
	}

	/* Draw a number followed by suffix glyphs on the screen. */

	private void drawNumber(Graphics g, int number, int s_type, int x, int y) {

		int iNum[] = new int[10];
		int numToPrint, iNumCount = 0;

		// Numero-grafiikan sijainnit (x, width)
		int dat_digitPositions[] = { 2, 6, 8, 6, 14, 6, 20, 6, 26, 6, 32, 6, 38,
				5, 44, 7, 52, 6, 58, 6, 64, 9, 74, 6, 80, 6, 86, 6, 92, 4, 96,
				8, 104, 3, 108, 4, 114, 3, 118, 10, 128, 6 };

		if (y < 0 || y >= 314) {
			return;
		}

		// From 1000 up no digits are drawn, only the suffix glyphs.
		if (number < 1000) {
			// Irrotetaan luku
			if ((numToPrint = number / 100) > 0) {
				iNum[iNumCount++] = numToPrint;
			}

			if (((numToPrint = number % 100) >= 10) || (iNumCount != 0)) {
				if (((numToPrint = numToPrint / 10) == 0 && iNumCount > 0) || (numToPrint > 0)) {
					iNum[iNumCount++] = numToPrint;
				}

				numToPrint = number % 10;
			}

			iNum[iNumCount++] = numToPrint; // Yksittäis numero
		}
		// Lisätään luettava
		switch (s_type) {
		case 1:
			iNum[iNumCount++] = 10;
			iNum[iNumCount++] = 11;
			iNum[iNumCount++] = 12;
			break;
		case 2:
			iNum[iNumCount++] = 13;
			iNum[iNumCount++] = 14;
			break;
		case 3:
			iNum[iNumCount++] = 3;
			iNum[iNumCount++] = 15;
			break;
		case 5:
			iNum[iNumCount++] = 11;
			iNum[iNumCount++] = 15;
			break;
		case 8:
			iNum[iNumCount++] = 19;
			break;
		case 10:
			iNum[iNumCount++] = 13;
			break;
		case 4:
			iNum[iNumCount++] = 16;
			break;
		case 6:
			iNum[iNumCount++] = 17;
			iNum[iNumCount++] = 15;
			break;
		case 7:
			iNum[iNumCount++] = 18;
			iNum[iNumCount++] = 15;
			break;
		case 9:
			iNum[iNumCount++] = 20;
			break;
		default:
			break;
		}

		// Piirretään
		int current_num;
		g.setClip(x, y, 1, 10);
		g.drawImage(backgroundImages[4], x, y, 20);
		x++;
		if (iNumCount == 0) {
			return;
		}

		for (int i = 0; i < iNumCount; i++) {
			current_num = iNum[i];
			int x_pos = dat_digitPositions[(current_num << 1)];
			int width = dat_digitPositions[(current_num << 1) + 1];
			g.setClip(x, y, width, 10);
			// The strip is shifted left by the glyph offset so the glyph lands at x, and the clip
			// cuts it to its width.
			g.drawImage(backgroundImages[4], x - x_pos, y, 20);
			x = x + width;
		}

		g.setClip(0, 0, 200, 320);
	}

	/* Draw animation frame. */

	private void drawPuttanFrame(Graphics g) {

		Image img = null;
		int par = bumperHits[(activeIndex)];
		StringBuffer stringBuffer;
		(stringBuffer = new StringBuffer()).setLength(0);
		stringBuffer.append("/art/puttan");
		// E.g. a value of 0 loads /art/puttan1.png.
		stringBuffer.append(String.valueOf(par + 1));
		stringBuffer.append(".png");
		try {
			img = Image.createImage(stringBuffer.toString());
		} catch (IOException e) {
		}

		if (labelIndex < 8) {
			g.setClip(labelX, labelY, 14, 14);
			// Frames of 14 by 14 px are stacked down the image, so frame n is drawn shifted up by
			// n * 14.
			g.drawImage(img, labelX, labelY - labelIndex * 14, 20);
			g.setClip(0, 0, 200, 320);
		}
	}

}
