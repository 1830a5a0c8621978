import com.hellomoto.fullscreen.FullCn;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends FullCn implements Runnable {

	public static final byte[][] frameTable = new byte[][]{
			new byte[]{
					0,
					16,
					1
			},
			new byte[]{
					1,
					16,
					1
			},
			new byte[]{2, 16, 1},
			new byte[]{3, 16, 1},
			new byte[]{
					4,
					16,
					1
			},
			new byte[]{
					5,
					16,
					1
			},
			new byte[]{
					6,
					16,
					1
			},
			new byte[]{
					7,
					16,
					1
			}
	};
	public static final byte[][] emptyFrames = new byte[0][];
	static SpriteSheet textRenderer = null;
	public static int selection = -1;
	/**
	 * Arreglo de palabras del juego
	 */
	public static String[] texts;
	static int tickCount;
	static GameScreen instance = null;
	static int lastState = -1;
	public static int frameCount;
	public static Graphics screenGraphics;
	/**
	 * This is a static field read through a null-typed expression. Java resolves it on the class,
	 * so no instance is dereferenced.
	 */
	public static int returnState = ((GameScreen) null).startState;
	public static boolean paused = false;
	public static int currentSlot = -1;
	/**
	 * Registro de puntaje maximo
	 */
	public static int maxScore = 0;
	public static boolean redraw;
	public static int keyCode;
	public static int heldKeys;
	public static int pressedKeys;
	public static int releasedKeys;
	public static int stateTimer;
	public static SpriteSheet[] sprites;
	static byte[] actorData;
	static boolean soundOn;
	static boolean vibrateOn;
	static int volume;
	public static int subState;
	public static int currentScore;
	public static int difficulty = 0;
	static private SpriteSheet logoSprite = null;
	public static SpriteSheet backgroundSprite;
	public static SpriteSheet frontSprite;
	public static int introState;
	private static int lastChannelA;
	private static int lastChannelB;
	public static int completionCount;
	public static final int[] gradientColors;
	private static int gameState;
	private static String message;
	public static SpriteSheet mainSprite;
	static int dataPos;
	static private int itemSpacing;
	static int menuHeight;
	static int menuWidth;
	static byte[] textData2;
	static short[] textOffsets2;
	static int animTicks;
	static boolean scrollingUp;
	static boolean scrollingDown;
	static String pendingUrl;
	static boolean hasMenu;
	static int menuPhase;
	static int selectedItem;
	static int cursorIndex;
	static int elapsed;
	static int introDuration;
	static int itemCount;
	static int[] itemIds;
	static Image[] iconImages;
	static Image[] itemImages;
	static Image[][] subItemImages;
	static String[][] subItemUrls;
	static int[][] subItemIndices;
	static int gangCount;
	static int amarCount;
	static int subGroup;
	static int subCount;
	static int subIconBase;
	static int visibleCount;
	static int scrollStart;
	static int cursorSub;
	static String[] itemUrls;
	static boolean hasSelectedUrl;
	static boolean hasContent;
	static boolean isSubMenu;
	static int iconId;
	static int boxWidth;
	static int boxHeight;
	static int boxX;
	static int boxY;
	static String title;

	private static void handleInput() {
		if (isKeyHeld(65536)) {
			message = null;
			switch (gameState) {
				case 3:
					subState = 7;
					break;
				case 4:
					subState = 1;
					break;
				case 5:
					logoSprite = null;
					backgroundSprite = null;
					mainSprite = null;
					clearInput();
					releaseLevel();
					stateTimer = 0;
					subState = 0;
					setState(13);
					return;
				default:
					break;
			}
			setState(returnState);
		} else if (isKeyHeld(49184)) {
			switch (gameState) {
				case 0:
					clearInput();
					resetGame();
					completionCount++;
					break;
				case 1:
					releaseLevel();
					stateTimer = 0;
					subState = 0;
					if (currentSlot == 0) {
						lastChannelA = currentScore;
						lastChannelB = difficulty;
					}
					// This keeps the best score seen, and leaves it unchanged on a tie.
					maxScore = maxScore >= currentScore ? maxScore : currentScore;
					setState(13);
					break;
				case 2:
					if (currentSlot == 0) {
						lastChannelA = currentScore;
						lastChannelB = difficulty;
					}
					maxScore = maxScore >= currentScore ? maxScore : currentScore;
					shutdown();
					break;
				case 3:
					shutdown();
					break;
				case 4:
					currentSlot = 0;
					currentScore = 0;
					setState(18);
					break;
				case 5:
					logoSprite = null;
					backgroundSprite = null;
					mainSprite = null;
					setTitle("");
					setState(16);
					break;
				default:
					break;
			}
			message = null;
		}
		clearInput();
	}

	/**
	 * The screen behind the popup is redrawn first, then a translucent panel, then the message.
	 * message must be non-null here.
	 */
	private static void drawMessage(Graphics graphics) {
		switch (gameState) {
			case 0:
			case 1:
			case 2:
				paintMenu(screenGraphics);
				break;
			case 3:
			case 4:
				drawMenuFrame(screenGraphics);
				break;
			case 5:
				drawTitleScreen(screenGraphics);
				break;
			default:
				break;
		}
		graphics.setColor(0x173655);
		fillRectWithColor(graphics, 0, -13, 320, 290, 0x173655, 90);
		graphics.drawRect(-2, -15, 323, 293);
		textRenderer.setLineSpacing(4);
		textRenderer.setPalette(2);
		textRenderer.drawWrappedText(graphics, message, 0, message.length(), 160, 132, 3, false);
	}

	static private void drawTitleScreen(Graphics g) {

		// Once the intro has been drawn and lastState is not positive, later calls skip all
		// drawing.
		if ((introState == 2) && (lastState <= 0)) {
			return;
		}
		
		// The library is opened only when some sprite is missing, and it is closed again straight
		// after the load.
		if (mainSprite == null || logoSprite == null || frontSprite == null) {
			openLibrary("/mm", false);

			if (mainSprite == null) {
				mainSprite = new SpriteSheet();
				mainSprite.parseData(readLibraryEntry(4, false), 0, 0);
			}
			closeLibrary();
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, 320, 240);

		if (backgroundSprite != null) {
			backgroundSprite.drawAnimation(g, 70, 160, 18, 0, 0, 0);
			backgroundSprite.drawAnimation(g, 71, 160, 190, 0, 0, 0);
		}
		textRenderer.drawWrappedText(screenGraphics, texts[85], 0, texts[85].length(), 160, 58, 3, false);
		screenGraphics.setClip(0, 0, 320, 240);
		mainSprite.drawAnimation(g, 0, 160,  140, 0, 0, 0);
		drawColorBars(g, gradientColors, 160, 93);
		drawColorBars(g, gradientColors, 160, 173);

		if (introState != 2) {
			introState = 2;
		}

		if (lastState > 0) {
			lastState = 0;
		}
	}
	
        static private void handleSoftKeys()
        {
            if(isKeyHeld(49184))
            {
                showPopup(86, 5);            
            }

        }



	static private void drawColorBars(Graphics g, int colors[], int centerX, int topY) {
		// colors holds (colour, half-width) pairs. Lines are drawn from the last pair down to pair
		// 1, and pair 0 is never drawn.
		for (int i = (colors.length >> 1) - 1; i > 0; i--) {
			g.setColor(colors[i * 2]);
			g.drawLine(centerX - colors[i * 2 + 1], topY, centerX + colors[i * 2 + 1], topY);
		}
	}

	static private void drawGradientRect(Graphics g, int x, int y, int w, int h, int c1, int c2) {
		// The colours are read as 0xRRGGBB. Any bits above red would end up in r1 and r2.
		int r1 = c1 >> 16;
		int g1 = (c1 >> 8) & 0xFF;
		int b1 = c1 & 0xFF;
		int r2 = c2 >> 16;
		int g2 = (c2 >> 8) & 0xFF;
		int b2 = c2 & 0xFF;
		// The height and width are clipped to the 320x240 screen so lines are not drawn past its
		// edges.
		if (y + h > 240) {
			h = 240 - y;
		}
		if (x + w > 320) {
			w = 320 - x;
		}
		int dr = r2 - r1;
		int dg = g2 - g1;
		int db = b2 - b1;
		int r = r1;
		int gr = g1;
		int b = b1;
		int t = 0;
		for (int i = y; i < y + h; i++) {
			// the upper half fades from c1, the lower half starts again from c2
			if (i < 120) {
				t = i;
			} else if (i == 120) {
				r = r2;
				gr = g2;
				b = b2;
				t = 0;
			} else {
				t = 120 - i;
			}
			g.setColor(r + dr * t / 120, gr + dg * t / 120, b + db * t / 120);
			g.drawLine(x, i, x + w, i);
		}
	}

	static private void drawProgressBar(Graphics g, int y, int width, int progress, int maxProgress) {
		// Clamping keeps the fill inside the outline when elapsed overshoots the duration.
		if (progress > maxProgress) {
			progress = maxProgress;
		}
		int x = (320 - width) / 2;
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, width, 6);
		// The fill is inset 2 px inside the outline. With width 240, progress 5 and maxProgress
		// 11, the fill is 236 * 5 / 11 + 1 = 108 px wide. Full progress gives 237 px. maxProgress
		// must not be zero.
		int barWidth1 = ((width - 2) - 1 - 1) * progress / maxProgress + 1;
		g.setColor(0xFF0000);
		g.fillRect(x + 1 + 1, y + 1 + 1, barWidth1, 3);

	}

	static private int readUnsignedShort(byte[] data) {
		// Reads two bytes little-endian and advances dataPos by 2. For example, bytes 0x34 then
		// 0x12 give 0x1234. The result is always in 0..65535.
		return (data[dataPos++] & 0xFF) + ((data[dataPos++] & 0xFF) << 8);
	}

	/**
	 * Each image in an entry is stored as a two-byte length followed by that many image bytes.
	 * dataPos is left just past the image, so consecutive calls walk a packed list.
	 */
	static private Image readImage(byte[] data) {
		int imageLength = readUnsignedShort(data);
		Image image = Image.createImage(data, dataPos, imageLength);
		dataPos += imageLength;
		return image;
	}

	static private void drawItemText(int index, Graphics g, int x, int y, int anchor) {
		// Each offset marks where an entry ends, and each entry is followed by one separator byte.
		// For example, offsets {5, 12} make index 1 start at 5 with length 12 - 5 - 1 = 6. The &
		// 0xFFFF lets offsets above 32767 work even though they are stored in shorts.
		int start = index == 0 ? 0 : textOffsets2[index - 1] & 0xFFFF;
		int length = (textOffsets2[index] & 0xFFFF) - start - 1;
		// An entry holding only its separator draws nothing, not even the red backing box.
		if (length == 0) {
			return;
		}
		g.setColor(0xFF0000);
		if (index == 9) {
			g.fillRect(x - 60, y - 10, 120, 25);
		} else if (index == 8) {
			g.fillRect(x - 75, y - 10, 150, 32);
		}
		String str = textRenderer.wrapText(new String(textData2, start, length), 300);
		if (index == 9 || index == 8) {
			g.setColor(0xFFFFFF);
			g.drawString(str, x, y, 17);
		} else {
			textRenderer.drawWrappedText(g, str, 0, str.length(), x, y, anchor, true);
		}
	}

	static private void loadIgpData() {
		openLibrary("/dataIGP", false);
		hasMenu = true;
		if (hasMenu) {
			readAppProperties();
		}
		introDuration = 10 + 1;
	}

	static private void readAppProperties() {
		String[] appPropKeys = new String[]{"URL-GANG", "URL-AMAR", "URL-BRAR", "URL-ACTION", "URL-OPERATOR"};

		String[][] appPropKeys2 = new String[][]{{"URL-WH-AS44", "URL-WH-RSVE", "URL-WH-ASP3", "URL-WH"}, {"URL-BS-KIKO", "URL-BS-BBRK", "URL-BS-RF07", "URL-BS"}};

		itemCount = 0;
		itemIds = new int[6 + 1];
		itemUrls = new String[6 + 1];
		subItemUrls = new String[appPropKeys2.length][];
		subItemIndices = new int[appPropKeys2.length][];
		subItemUrls[0] = new String[appPropKeys2[0].length];
		subItemIndices[0] = new int[appPropKeys2[0].length];
		subItemUrls[1] = new String[appPropKeys2[1].length];
		subItemIndices[1] = new int[appPropKeys2[1].length];
		int k = 0;
		for (int i = 0; i < itemUrls.length; i++) {
			int j = 0;
			// Slots 3 and 4 are filled from the grouped keys. Every other slot takes the next key
			// from appPropKeys in order, so slots 0, 1, 2, 5 and 6 use the five keys in sequence.
			if (i != -1 && i != 3 && i != 4) {
				itemUrls[i] = ((MIDlet) GloftGRAW.appInstance).getAppProperty(appPropKeys[k++]);
				// A missing or empty property still lists the item, but without a URL. Slot 5 is
				// the exception: it is dropped.
				if (itemUrls[i] == null || itemUrls[i].length() == 0) {
					itemUrls[i] = null;
					if (i != 5) {
						itemIds[itemCount++] = i;
					}
					continue;
				}
				itemUrls[i] = itemUrls[i].trim();
				// "DEL" drops the item entirely. "NO" keeps the item but clears its URL, except in
				// slot 5, where "NO" drops the item.
				if (itemUrls[i].toUpperCase().compareTo("DEL") != 0) {
					if (i == 6) {
						itemIds[itemCount++] = i;
					} else if (i == 5) {
						if (itemUrls[i].toUpperCase().compareTo("NO") != 0) {
							itemIds[itemCount++] = i;
						} else {
							itemUrls[i] = null;
						}
						continue;
					} else {
						itemIds[itemCount++] = i;
					}
					if (itemUrls[i].toUpperCase().compareTo("NO") == 0) {
						itemUrls[i] = null;
					}
				}
			} else {
				if (i == 4) {
					j++;
				}
				int l = 0;
				for (int i1 = 0; i1 < appPropKeys2[j].length; i1++) {
					String s2;
					// A sub-entry is kept only if it is present, non-empty, and neither "DEL" nor
					// "NO". Kept entries are packed to the front, and subItemIndices records each
					// one's original key position.
					if ((s2 = ((MIDlet) GloftGRAW.appInstance).getAppProperty(appPropKeys2[j][i1])) != null && (s2 = s2.trim()).length() != 0 && s2.toUpperCase().compareTo("DEL") != 0 && s2.toUpperCase().compareTo("NO") != 0) {
						subItemUrls[j][l] = s2;
						subItemIndices[j][l++] = i1;
					}
				}
				// A grouped item is listed only if at least one of its sub-entries survived.
				if (l > 0) {
					itemIds[itemCount++] = i;
					if (i == 3) {
						gangCount = l;
					}
					if (i == 4) {
						amarCount = l;
					}
				}
			}
		}
		// When no item survives, updateMenu and drawMenu2 do nothing.
		hasMenu = itemCount > 0;
	}

	static private void setTitle(String title2) {
		title = title2;
		elapsed = -1;
		menuPhase = 0;
		cursorIndex = 0;
		// itemIds[0] is read even when itemCount is 0, in which case it still holds 0.
		selectedItem = itemIds[0];
		scrollStart = 0;
		cursorSub = 0;
	}

	static private boolean containsItem(int itemId) {
		boolean flag = false;
		for (int i = 0; i < itemCount; i++) {
			if (itemIds[i] == itemId) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	static private void loadResource(int namespace) {
		dataPos = 0;
		// Namespaces 5 to 10 map to item indexes 1 to 6. An item that is not listed in itemIds is
		// skipped before anything is loaded for it.
		int itemIndex = namespace - 4;
		if (itemIndex > 0 && itemIndex < 7) {
			if (!containsItem(itemIndex)) {
				return;
			}
			// shared default icon for this item
			itemImages[itemIndex] = iconImages[6];
		}
		switch (namespace) {
			case 0:
				iconImages = new Image[8];
				itemImages = new Image[6 + 1];
				subItemImages = new Image[2][];
				subItemImages[0] = new Image[4];
				subItemImages[1] = new Image[4];
				break;
			case 1:
				openLibrary("/dataIGP", true);
				break;
			case 2:
				byte[] data = readLibraryEntry(0, false);
				readUnsignedShort(data);
				int length = readUnsignedShort(data);
				textData2 = new byte[length];
				System.arraycopy(data, dataPos, textData2, 0, length);
				dataPos += length;
				readUnsignedShort(data);
				// This is the same little-endian read as readUnsignedShort, written inline.
				int count = (data[dataPos++] & 0xFF) | ((data[dataPos++] & 0xFF) << 8);
				textOffsets2 = new short[count];
				// Only count - 1 offsets are stored in the entry. The last one is set from the
				// text length below.
				for (int i = 0; i < count - 1; i++) {
					textOffsets2[i] = (short) ((data[dataPos++] & 0xFF) + ((data[dataPos++] & 0xFF) << 8));
				}
				// The last entry ends at the text length, so drawItemText subtracts one separator
				// byte that was never stored for it.
				textOffsets2[count - 1] = (short) length;
				break;
			case 3:
				byte[] data2 = readLibraryEntry(1, false);
				for (int i = 0; i < 8; i++) {
					iconImages[i] = readImage(data2);
				}
				break;
			case 4:
			case 5:
			case 6:
				byte[] data3 = readLibraryEntry(2 + itemIndex, false);
				itemImages[itemIndex] = readImage(data3);
				break;
			case 7:
			case 8:
				int typeIndex = 0;
				int subCount = 3;
				int offset = 5;
				if (namespace == 8) {
					typeIndex = 1;
					subCount = 3;
					offset = 6;
				}
				byte[] data4 = readLibraryEntry(offset, false);
				int i;
				for (i = 0; i < subCount; i++) {
					subItemImages[typeIndex][i] = readImage(data4);
				}
				// The slot just after the loaded sub images holds the shared icon 7. With subCount
				// 3, that is index 3.
				subItemImages[typeIndex][i] = iconImages[7];
				break;
			case 9:
				byte[] data5 = readLibraryEntry(7, false);
				itemImages[5] = readImage(data5);
				break;
			case 12:
				closeLibrary();
				break;
			default:
				break;
		}
	}

	/**
	 * When releaseAll is false, the icons, the text and the open library are kept, so only the
	 * item and sub-item images need reloading.
	 */
	static private void releaseImages(boolean releaseAll) {
		int imageCount = 0;
		if (releaseAll) {
			closeLibrary();
			for (int i = 0; i < 8; i++) {
				iconImages[i] = null;
			}
			iconImages = null;
		}
		for (int i = 0; i < 7; i++) {
			itemImages[i] = null;
		}
		if (releaseAll) {
			itemImages = null;
		}
		for (int i = 0; i < subItemImages.length; i++) {
			if (subItemImages[i] != null) {
				for (int i1 = 0; i1 < subItemImages[i].length; i1++) {
					subItemImages[i][i1] = null;
				}
			}
		}
		if (releaseAll) {
			subItemImages = (Image[][]) null;
		}
		if (releaseAll) {
			textOffsets2 = null;
			textData2 = null;
			title = null;
		}
		// This asks for memory to be reclaimed immediately after the images are dropped.
		System.gc();
	}

	static private boolean updateMenu(int status) {
		if (!hasMenu) {
			return true;
		}
		switch (menuPhase) {
			case 0:
				// elapsed starts at -1 from setTitle. The post-increment means namespaces 0 to 10
				// are loaded one per call, and the layout is built on the call after namespace 10.
				// Namespace 0 must run first, because it allocates the image arrays the later
				// steps fill.
				if (elapsed++ >= introDuration) {
					updateLayout();
					menuPhase = 1;
				} else {
					loadResource(elapsed);
				}
				break;
			case 1:
				switch (status) {
					case 1:
						if (cursorSub > 0) {
							cursorSub--;
							if (cursorSub - scrollStart < 0) {
								scrollStart--;
							}
						}
						break;
					case 2:
						if (cursorSub < subCount - 1) {
							cursorSub++;
							if (cursorSub - scrollStart >= visibleCount) {
								scrollStart++;
							}
						}
						break;
					// This case falls through into case 4 on purpose. Setting scrollingUp stops
					// case 4 from also moving the cursor forward, while the shared reset and
					// relayout still run.
					case 3:
						if (itemCount <= 1) {
							return false;
						}
						// Moving left from the first item wraps to the last one.
						if (cursorIndex-- == 0) {
							cursorIndex = itemCount - 1;
						}
						scrollingUp = true;
					case 4:
						if (itemCount <= 1) {
							return false;
						}
						if (!scrollingUp) {
							// Moving right from the last item wraps to the first one.
							if (cursorIndex++ == itemCount - 1) {
								cursorIndex = 0;
							}
							scrollingDown = true;
						}
						scrollStart = 0;
						cursorSub = 0;
						updateLayout();
						break;
					case 5:
						String s = itemUrls[selectedItem];
						if (isSubMenu) {
							s = subItemUrls[subGroup][cursorSub];
						}
						// The URL is only stored here, and the menu stays open. A sub-menu uses
						// the URL of the highlighted sub-entry instead of the item's own URL.
						pendingUrl = s;
						return false;
					case 6:
						menuPhase = 3;
						return false;
				}
				break;
			// Phase 3 is reached from the input in case 6. It frees everything and reports to the
			// caller that the menu is finished.
			case 3:
				releaseImages(true);
				return true;
		}
		return false;
	}

	static private void updateLayout() {
		selectedItem = itemIds[cursorIndex];
		isSubMenu = selectedItem == 3 || selectedItem == 4;
		hasSelectedUrl = itemUrls[selectedItem] != null;
		if (selectedItem == 3) {
			subGroup = 0;
			subCount = gangCount;
			subIconBase = 10;
			isSubMenu = true;
		}
		if (selectedItem == 4) {
			subGroup = 1;
			subCount = amarCount;
			subIconBase = 14;
			isSubMenu = true;
		}
		hasContent = hasSelectedUrl || isSubMenu;
		iconId = 8;
		// Items 0 to 2 use text entry 9 for the box label, and the rest use entry 8.
		if (selectedItem < 3) {
			iconId = 9;
		}
		boxWidth = menuWidth + 4;
		boxHeight = menuHeight - 2 + 2;
		boxX = 160 - boxWidth / 2;
		boxY = 120 - boxHeight / 2;
		// Items 3 and above place the URL box near the bottom, 15 px above the screen edge, rather
		// than centred.
		if (selectedItem >= 3) {
			boxY = 240 - boxHeight - 15;
		}
	}

	static private void drawMenu2(Graphics g) {
		g.setClip(0, 0, 320, 240);
		if (!hasMenu) {
			return;
		}
		switch (menuPhase) {
			case 0:
				g.setColor(0x000000);
				g.fillRect(0, 0, 320, 240);
				drawProgressBar(g, 120, 240, elapsed, introDuration);
				g.setColor(0xFFFFFF);
				g.setFont(Font.getFont(0, 1, 0));
				g.drawString(title, 160, 115, 33);
				break;
			case 1:
				int c0 = 0;
				int c1 = 250;
				if (selectedItem == 5) {
					c0 = 0x1F0000;
					c1 = 0x8A0100;
				}
				drawGradientRect(g, 0, 0, 320, 240, c0, c1);
				if (hasContent) {
					g.drawImage(iconImages[5], 2, 238, 36);
				}
				g.drawImage(iconImages[4], 318, 238, 40);
				int x = 0;
				int y1 = 0;
				int anchor = 17;
				boolean drawImage = itemImages[selectedItem] != null;
				// Items 0 to 2 must have an image loaded, because its height is read here.
				if (selectedItem == 0 || selectedItem == 1 || selectedItem == 2) {
					x = 2 + 3;
					y1 = 120 + (2 + 3 + itemImages[selectedItem].getHeight()) / 2;
					anchor = 3;
				}
				if (selectedItem == 5) {
					x = 0;
					y1 = 120;
					anchor = 3;
				} else if (selectedItem == 6) {
					x = 2;
					y1 = 27;
					drawItemText(7, g, 160, 120, 3);
				} else if (isSubMenu) {
					x = 2;
					y1 = 27;
				}
				if (drawImage) {
					g.drawImage(itemImages[selectedItem], 160, x, 17);
				}
				drawItemText(selectedItem, g, 160, y1 + 10, anchor);
				if (isSubMenu) {
					// Each row is at least two text lines tall, or as tall as the first sub image
					// if that is taller, plus 2 px.
					int subItemHeight = Math.max(2 * itemSpacing, subItemImages[subGroup][subItemIndices[subGroup][0]].getHeight()) + 2;
					// At most four sub-entries are visible at once. The arrows below appear only
					// when some entries are hidden.
					visibleCount = Math.min(subCount, 4);
					int subMenuHeight = subItemHeight + 8;
					int subMenuY = (240 - visibleCount * subMenuHeight) / 2;
					int y = 0;
					int newX = 20;
					if (visibleCount < subCount) {
						if (cursorSub > 0) {
							drawArrow(g, 160, subMenuY - 8, 16, 0xFFFF, true, false);
						}
						if (cursorSub < subCount - 1) {
							drawArrow(g, 160, subMenuY + visibleCount * subMenuHeight + 8, 16, 0xFFFF, true, true);
						}
					}
					y = subMenuY;
					// This requires scrollStart + visibleCount <= subCount. The cursor handling in
					// updateMenu keeps the window within that bound.
					for (int i = scrollStart; i < scrollStart + visibleCount; i++) {
						int currItem = subItemIndices[subGroup][i];
						y = y + subMenuHeight / 2;
						g.drawImage(subItemImages[subGroup][currItem], newX, y, 6);
						drawItemText(subIconBase + currItem, g, newX + subItemImages[subGroup][currItem].getWidth() + 1, y - 1 + 4 + 4, 6);
						y = y + subMenuHeight / 2;
					}
					// The highlight moves up 1 px for each row below the first visible one.
					int highlightY = subMenuY + subMenuHeight * (cursorSub - scrollStart) + (cursorSub - scrollStart) * -1 + 1;
					int highlightHeight = subMenuHeight - 2;
					int highlightY1 = highlightY + 0;
					int highlightHeight1 = highlightHeight + 0;
					g.setColor(0xFF0000);
					g.drawRect(newX - 1, highlightY1, 320 - newX * 2 + 2, highlightHeight1);
				}
				if (hasSelectedUrl) {
					// The box is shown during the second half of every wall-clock second, so it
					// blinks at 1 Hz.
					boolean showWarning = System.currentTimeMillis() % 1000 > 500;
					if (showWarning) {
						g.setColor(0xFF0000);
						g.fillRect(boxX, boxY, boxWidth, boxHeight);
						drawItemText(iconId, g, 160, boxY - 1, 17);
					}
				}
				if (itemCount <= 1) {
					return;
				}
				// This produces a triangle wave between -3 and 4 with a 700 ms period. The time /
				// 50 % 14 gives 0..13, minus 7 gives -7..6, the absolute value gives 0..7, and
				// minus 3 gives -3..4.
				int blinkOffset = Math.abs(Math.abs((int) System.currentTimeMillis()) / 50 % 14 - 7) - 3;
				int arrowUp = 1;
				int arrowDown = 3;
				if (scrollingUp) {
					arrowUp = 0;
					animTicks++;
				}
				g.drawImage(iconImages[arrowUp], 2 + blinkOffset, 120, 6);
				if (scrollingDown) {
					arrowDown = 2;
					animTicks++;
				}
				g.drawImage(iconImages[arrowDown], 318 - blinkOffset, 120, 10);
				// Each arrow press highlights its arrow for about five frames before both flags
				// are cleared.
				if (animTicks > 4) {
					scrollingUp = false;
					scrollingDown = false;
					animTicks = 0;
				}
				break;
		}
	}

	static private void drawArrow(Graphics g, int x, int y, int size, int color, boolean vertical, boolean reverse) {
		int arrowDirection = reverse ? -1 : 1;
		// An even size is reduced by one so the tip sits on the centre line. For example, 16
		// becomes 15, which gives a half-width of 7.
		if (size % 2 == 0) {
			size--;
		}
		g.setColor(0xFFFFFF);
		if (vertical) {
			g.fillTriangle(x, y, x - (size >> 1), y + arrowDirection * (size >> 1), x + (size >> 1), y + arrowDirection * (size >> 1));
		} else {
			g.fillTriangle(x, y, x - arrowDirection * (size >> 1), y - (size >> 1), x - arrowDirection * (size >> 1), y + (size >> 1));
		}
		// The coloured triangle is drawn 1 px in from the tip and 2 px in from the sides, which
		// leaves a white outline.
		g.setColor(color);
		if (vertical) {
			g.fillTriangle(x, y + arrowDirection, x - (size >> 1) + 2, y + arrowDirection * (size >> 1) - arrowDirection, x + (size >> 1) - 2, y + arrowDirection * (size >> 1) - arrowDirection);
		} else {
			g.fillTriangle(x - arrowDirection, y, x - arrowDirection * (size >> 1) + arrowDirection, y - (size >> 1) + 2, x - arrowDirection * (size >> 1) + arrowDirection, y + (size >> 1) - 2);
		}
	}


}
