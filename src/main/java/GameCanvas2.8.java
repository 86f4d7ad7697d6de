import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {

	private static HighScoreStore currentScreen;
	private static int screenWidth;
	private static int screenHeight;
	private static StringBuffer textBuffer;
	private static final String[] labels;
	private static byte menuMode;
	private static Image panelImage;
	private static final int[] layoutValues;
	private static int tickCount;
	private static boolean needsRepaint;
	private static int animFrame;
	public static int lineHeight;
	private static int mapWidth;
	private static int mapHeight;
	private static int[][] mapCells;
	private static int mapOffsetX;
	private static int mapOffsetY;
	private static int scrollX;
	private static int scrollY;
	private static int viewX;
	private static int viewY;
	private static int viewWidth;
	private static int viewHeight;
	private static int cellWidth;
	private static int cellHeight;
	private static int rowCount;
	private static int[] cursorPositions;
	private static int selectedColumn;
	private static int selectedRow;
	private static TileSprite[] cards;
	private static TileSprite[] spareCards;
	private static final int[] stepOffsets;
	private static Image tileImage;
	private static int loadResult;
	private static boolean layoutReady;
	private static int[][] tileGrid;
	private static Image cursorImage;
	private static boolean effectsEnabled;
	private static boolean mapMirrored;
	private static TileSprite cursorSprite;
	private static boolean inGame;
	private static boolean showGameBehind;
	private static int blockWidth;
	private static int blockHeight;
	private static int canvasWidth;
	private static TextLayout infoPanel;
	private static int cutsceneStep;
	private static int tutorialFlags;
	private static int currentPanel;
	private static int currentPanelArg;
	private static int panelTop;
	private static int panelHeight;
	private static Image rowImage;
	private static byte[] loadingFrames;
	private static Image backdrop;
	private static int frameTotal;
	private static int frameIndex;
	private static int frameDelay;
	private static long lastTickTime;
	private static Image logoImage;
	private static boolean hasCommands;
	private static int menuReturnId;
	private static boolean isoMode;
	private static boolean hintsOn;
	private static boolean effectsOn;
	private static int optionsMenuY;
	private static int optionsMenuHeight;
	private static int menuY;
	private static int menuHeight;
	private static boolean decodeFlag;
	private static int decodeIndex;
	private static boolean decodeDone;
	private static int decodeStep;
	private static int menuScroll;
	private static int menuRows;
	private static int menuItemCount;
	private static boolean debugOverlay;
	private static boolean debugGrid;
	private static boolean debugBounds;
	private static boolean gameRestarted;
	private static final boolean fixedLayout;
	private static Image deathImage;
	private static int pendingScreen;
	private static long elapsedMs;
	private static long endTime;
	private static int dotCount;
	private static boolean canRetry;
	private static boolean canSkip;
	private static Image logoFrameImage;

	public static int handleCommand(int keyCode, int screenId)
	{
		// scroll the info panel, except in the options menu
		if (inGame && screenId != 51)
		{
			if (KeyMap.isLeft(keyCode))
				infoPanel.pageUp();
			if (KeyMap.isRight(keyCode))
				infoPanel.pageDown();
			if (KeyMap.isUp(keyCode))
				infoPanel.scrollBy(-1);
			if (KeyMap.isDown(keyCode))
				infoPanel.scrollBy(1);
		}
		if (screenId == 1 && keyCode == -8)
		{
			return sendCommand(99);
		}
		if (screenId != 127)
		{
			if (screenId == 71)
			{
				startGame();
			}
			else if (screenId == 76)
			{
				drawMenu();
			}
			else if (screenId == 77)
			{
				showIntro();
			}
			else if (screenId == 78)
			{
				if (KeyMap.isLeftSoftKey(keyCode) && isExitAllowed())
				{
					sendCommand(getCommandCode());
				}
				else if (KeyMap.isRightSoftKey(keyCode))
				{
					sendCommand(5);
				}
			}
			else if (screenId != 74 && screenId != 93)
			{
				if (screenId == 100)
				{
					if (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode))
					{
						TextBundle.selectIndex(GameCanvas.savedLevel = GameCanvas.cursor - 1);
						GameCanvas.saveConfig();
						decodeStep = lookupId(TextBundle.getCurrentName());
						if (decodeDone)
							return 60;
						decodeDone = true;
						return 75;
					}
					selectOption(keyCode);
				}
				else if (screenId == 75)
				{
					if (KeyMap.isLeftSoftKey(keyCode))
					{
						closeMenu();
						GameCanvas.muted = 0;
						GameCanvas.menu.enabled = false;
						if (!debugGrid && !debugOverlay)
						{
							resetProgress();
						}
						else
						{
							GameCanvas.needsReload = 0;
							if (debugOverlay)
								debugBounds = true;
						}
						GameCanvas.saveConfig();
						sendCommand(1);
						gameRestarted = true;
						return 1;
					}
					if (KeyMap.isRightSoftKey(keyCode))
					{
						closeMenu();
						GameCanvas.muted = 0;
						GameCanvas.muted = 1;
						GameCanvas.menu.enabled = true;
						debugGrid = false;
						debugOverlay = false;
						GameCanvas.saveConfig();
						sendCommand(1);
						gameRestarted = true;
						return 1;
					}
				}
				else if (screenId == 91)
				{
					if (KeyMap.isRightSoftKey(keyCode))
					{
						closeMenu();
						if (menuReturnId == 84)
							return 1;
						if (hasCommands)
							showPanel(12, -1, true);
						return 80;
					}
				}
				else if (screenId == 92)
				{
					if (KeyMap.isFire(keyCode) || KeyMap.isRightSoftKey(keyCode))
					{
						closeMenu();
						return 1;
					}
				}
				else if (screenId == 99)
				{
					if (KeyMap.isLeftSoftKey(keyCode))
						return 78;
					if (KeyMap.isRightSoftKey(keyCode))
					{
						closeMenu();
						return 1;
					}
				}
				else if (screenId == 96)
				{
					if (KeyMap.isLeftSoftKey(keyCode))
					{
						logoFrameImage = null;
						closeMenu();
						return getCommandCode();
					}
					if (KeyMap.isRightSoftKey(keyCode))
					{
						logoFrameImage = null;
						closeMenu();
						return 1;
					}
				}
				else if (screenId == 97)
				{
					if (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode))
					{
						logoFrameImage = null;
						closeMenu();
						initState(413406463489L, true, true, false);
						return 1;
					}
				}
				else if (GameCanvas.soundData != null)
				{
					byte item = GameCanvas.soundData[GameCanvas.cursor];
					switch (screenId)
					{
					case 51:
						if (KeyMap.isRightSoftKey(keyCode))
						{
							closeMenu();
							return 1;
						}
						if (KeyMap.isUp(keyCode))
						{
							int pos = GameCanvas.cursor - 1;
							if (--pos < 0)
								pos = 3;
							advanceRows(pos);
							break;
						}
						if (KeyMap.isDown(keyCode))
						{
							int pos = GameCanvas.cursor - 1;
							if (++pos > 3)
								pos = 0;
							advanceRows(pos);
							break;
						}
						selectOption(keyCode);
						return -1;
					case 60:
						if (KeyMap.isRightSoftKey(keyCode))
						{
							menuReturnId = 60;
							if (hasCommands)
								return 72;
							return 1;
						}
						if (item == 10 && (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode)))
						{
							if (debugOverlay)
							{
								debugOverlay = false;
								GameCanvas.stopMenu();
								if (!debugGrid)
								{
									GameCanvas.muted = 1;
									GameCanvas.menu.enabled = true;
								}
								GameCanvas.needsReload = 0;
							}
							else
							{
								if (!fixedLayout)
									debugGrid = false;
								debugOverlay = true;
								GameCanvas.muted = 0;
								GameCanvas.menu.enabled = false;
								if (!hasCommands)
									GameCanvas.selectMenu(GameCanvas.musicId, 0);
							}
							GameCanvas.saveConfig();
							return -1;
						}
						if (item == 64 && (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode)))
						{
							if (debugGrid)
							{
								debugGrid = false;
								if (!debugOverlay)
								{
									GameCanvas.muted = 1;
									GameCanvas.menu.enabled = true;
								}
							}
							else
							{
								debugGrid = true;
								GameCanvas.muted = 0;
								GameCanvas.menu.enabled = false;
								if (!fixedLayout)
								{
									debugOverlay = false;
									GameCanvas.stopMenu();
								}
							}
							if (!debugOverlay)
								GameCanvas.needsReload = 0;
							GameCanvas.saveConfig();
							return -1;
						}
						if (item == 61 && (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode)))
						{
							mapMirrored = isoMode = !isoMode;
							GameCanvas.saveConfig();
							return -1;
						}
						if (item == 63 && (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode)))
						{
							if (hintsOn = !hintsOn)
								tutorialFlags &= ~1;
							else
								tutorialFlags |= 1;
							GameCanvas.saveConfig();
							return -1;
						}
						if (item == 62 && (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode)))
						{
							effectsEnabled = effectsOn = !effectsOn;
							GameCanvas.saveConfig();
							return -1;
						}
						selectOption(keyCode);
						return -1;
					case 72:
						if (KeyMap.isRightSoftKey(keyCode))
							return 4;
						selectOption(keyCode);
						return -1;
					case 73:
						if (KeyMap.isRightSoftKey(keyCode))
						{
							showPanel(12, -1, true);
							return 72;
						}
						if (KeyMap.isLeftSoftKey(keyCode))
						{
							clearLevel();
							currentPanel = -1;
							currentPanelArg = -1;
							initState(413406463489L, false, false, false);
							return 127;
						}
						return -1;
					case 80:
						if (KeyMap.isRightSoftKey(keyCode))
						{
							if (hasCommands)
								return 72;
							return 1;
						}
						selectOption(keyCode);
						return -1;
					default:
						break;
					}
					selectOption(keyCode);
				}
			}
			else
			{
				// name entry for the high score
				if ((KeyMap.isFire(keyCode) || keyCode == 1006 || KeyMap.isLeftSoftKey(keyCode) || keyCode == 35) && keyCode != 53)
				{
					GameCanvas.currentInputText();
					Object savedName = null;
					currentScreen.addEntry(GameCanvas.currentInputText(), loadResult);
					currentScreen.save();
					GameCanvas.resetInput();
					inGame = false;
					int oldW = blockWidth;
					int oldH = blockHeight;
					sendCommand(1);
					sendCommand(92);
					blockWidth = oldW;
					blockHeight = oldH;
					computePositions();
					return 92;
				}
				int pos = 0;
				GameCanvas.handleInputKey(keyCode);
				enterScreen(16);
			}
		}
		return -1;
	}

	public static boolean paintState(Graphics theGraphics, int screenId)
	{
		if (screenId == 127)
		{
			if (elapsedMs != endTime && !isGameOver())
			{
				UiHelper.setColor(theGraphics, 0);
				UiHelper.fillRect(theGraphics, 0, 0, screenWidth, screenHeight);
				int trailIndex = UiHelper.stringWidth2(GameCanvas.mainFont, TextBundle.getText(""));
				int totalWidth = trailIndex + UiHelper.stringWidth2(GameCanvas.mainFont, " ...");
				int startX = screenWidth - totalWidth >> 1;
				int boxHeight = lineHeight * 3;
				int startY = screenHeight - boxHeight >> 1;

				// box around the text, or as wide as the canvas allows
				if ((totalWidth << 1) <= (canvasWidth - 22))
				{
					drawPanel(theGraphics, startX - (totalWidth >> 1), startY, totalWidth << 1, boxHeight, false);
				}
				else
					drawPanel(theGraphics, screenWidth - canvasWidth >> 1, startY, canvasWidth, boxHeight, false);

				// Draw loading text and dots
				int textY = startY + lineHeight;
				UiHelper.drawString(theGraphics, TextBundle.getText(""), startX, textY, 0);
				String dotStr = " ";
				for (int i = 0; i < dotCount; i++)
					dotStr = new StringBuffer().append(dotStr).append(".").toString();
				UiHelper.drawString(theGraphics, dotStr, startX + trailIndex, textY, 0);
				if (++dotCount > 3)
					dotCount = 0;
			}
			else
			{
				sendCommand(pendingScreen);
				if (pendingScreen == 92 || pendingScreen == 93 || pendingScreen == 74)
					debugBounds = true;
			}
			if (debugBounds)
				updateHud();
		}
		else if (screenId == 71)
		{
			UiHelper.setColor(theGraphics, 3030086);
			UiHelper.fillRect(theGraphics, 0, 0, screenWidth, screenHeight);
			drawTiles(theGraphics, loadingFrames, backdrop, 0, frameIndex, screenWidth >> 1, screenHeight >> 1);
			if (--frameDelay < 0)
			{
				if (frameIndex < frameTotal - 1)
					frameIndex++;
				frameDelay = 0;
			}
			if (timeMillis() - lastTickTime > 3000L)
			{
				startGame();
			}
			if (debugBounds)
				updateHud();
		}
		else if (screenId == 76)
		{
			UiHelper.setColor(theGraphics, 0xffffff);
			UiHelper.fillRect(theGraphics, 0, 0, screenWidth, screenHeight);
			UiHelper.drawImage(theGraphics, deathImage, (screenWidth - deathImage.getWidth()) >> 1, (screenHeight - deathImage.getHeight()) >> 1, 0);
			if (timeMillis() - lastTickTime > 3000L)
			{
				drawMenu();
			}
		}
		else if (screenId == 77)
		{
			UiHelper.setColor(theGraphics, 0);
			UiHelper.fillRect(theGraphics, 0, 0, screenWidth, screenHeight);
			UiHelper.drawImage(theGraphics, logoImage, (screenWidth - logoImage.getWidth()) >> 1, 0, 0);
			if (timeMillis() - lastTickTime > 3000L)
			{
				showIntro();
			}
		}
		else if (screenId == 78)
		{
			UiHelper.setColor(theGraphics, 0xffffff);
			UiHelper.fillRect(theGraphics, 0, 0, screenWidth, screenHeight);
			UiHelper.drawImage(theGraphics, deathImage, (screenWidth - deathImage.getWidth()) >> 1, (screenHeight - deathImage.getHeight()) >> 1, 0);
			if (timeMillis() - lastTickTime > 5000L)
			{
				sendCommand(5);
			}
		}
		else
		{
			paintGame(theGraphics);
		}
		return true;
	}

	public static int nextScreen(int prevScreenId, int newScreenId)
	{
		switch (newScreenId)
		{
		case 51:
			// options menu
			showPanel(13, -1, true);
			setMenu(new byte[]
			{}, 52);
			return 51;
		case 52:
		case 53:
		case 54:
		case 55:
			inGame = false;
			cutsceneStep = newScreenId - 52;
			decodeIndex = -1;
			decodeFlag = false;
			GameCanvas.saveConfig();
			return 2;
		case 60:
			if (!inGame)
				showPanel(23, -1, true);
			setMenu(new byte[]
			{}, menuReturnId);
			return 60;
		case 70:
			return sendCommand(71);
		case 71:
			frameIndex = 0;
			lastTickTime = timeMillis();
			return 71;
		case 72:
			// pause
			setMenu(new byte[]
			{}, menuReturnId);
			return 72;
		case 73:
			showPanel(14, -1, true);
			return 73;
		case 74:
			GameCanvas.setInputText("");
			showPanel(16, -1, true);
			return 74;
		case 75:
			if (decodeIndex >= 0)
				menuReturnId = 90;
			else
				menuReturnId = 51;
			showPanel(17, -1, true);
			return 75;
		case 76:
			lastTickTime = timeMillis();
			return 76;
		case 77:
			lastTickTime = timeMillis();
			return 77;
		case 78:
			GameCanvas.stopMenu();
			initState(1512918091265L, true, true, false);
			lastTickTime = timeMillis();
			return 78;
		case 80:
		{
			if (!inGame)
				showPanel(23, -1, true);
			int selected = 81;
			if (menuReturnId > 80 && menuReturnId < 84)
				selected = menuReturnId;
			setMenu(new byte[]
			{}, selected);
			menuReturnId = 80;
			return 80;
		}
		case 81:
		case 82:
		case 83:
		case 84:
			showPanel(18, -1, true);
			return 91;
		case 90:
			cutsceneStep = decodeIndex;
			decodeFlag = true;
			return 2;
		case 92:
			// save highscore
			showPanel(19, -1, true);
			return 92;
		case 93:
			GameCanvas.setInputText("");
			showPanel(20, -1, true);
			return 93;
		case 96:
			if (canRetry)
				return sendCommand(97);
			showPanel(21, -1, true);
			return 96;
		case 97:
			if (canSkip)
			{
				showPanel(22, -1, true);
				return 97;
			}
			initState(413406463489L, true, true, false);
			return sendCommand(1);
		case 99:
			menuReturnId = GameCanvas.soundData[GameCanvas.cursor];
			showPanel(15, -1, true);
			return 99;
		case 100:
		{
			// level selection, only when more than one level is available
			int enabledLevels;
			if ((enabledLevels = TextBundle.getCount()) > 1)
			{
				byte[] visuals = new byte[enabledLevels + 2];
				visuals[enabledLevels + 1] = -1;
				visuals[0] = -1;
				for (int i = 1; i <= enabledLevels; i++)
				{
					visuals[i] = (byte) (i + 100);
				}
				setMenu(visuals, 100 + GameCanvas.savedLevel + 1);
				return 100;
			}
			decodeDone = true;
			decodeStep = lookupId(TextBundle.getCurrentName());
			return sendCommand(75);
		}
		case 127:
			if (GameCanvas.paused == 0 && prevScreenId == 2)
				pendingScreen = 4;
			else if (prevScreenId != 92 && prevScreenId != 93 && prevScreenId != 74)
				pendingScreen = 1;
			else
				pendingScreen = prevScreenId;
			return 127;
		default:
			return newScreenId;
		}
	}

	public static void dispatchKey(int screenId, int keyCode)
	{
		handleCommand(keyCode, screenId);
	}

	public static void showMainMenu()
	{
		if (inGame && !hasCommands)
			closeMenu();
		setMenu(new byte[]
		{ -1, 51, (byte) (decodeIndex >= 0 ? 90 : -1), 60, 80, 92, 84, (byte) (isChallengeAvailable() ? 96 : -1), 99, -1 }, menuReturnId);
	}

	public static void paintGame(Graphics theGraphics)
	{
		if (debugBounds)
			updateHud();
		UiHelper.setColor(theGraphics, 0);
		UiHelper.fillRect(theGraphics, 0, 0, screenWidth, screenHeight);
		if (!inGame && !showGameBehind)
		{
			UiHelper.drawImage(theGraphics, logoImage, (screenWidth - logoImage.getWidth()) >> 1, 0, 0);
			drawMenuBox(theGraphics, menuY, menuHeight);
			return;
		}
		if (hasCommands)
		{
			drawLayer(theGraphics, viewX, viewY, viewWidth, viewHeight);
			drawUnits(theGraphics);
			drawEffects(theGraphics);
			drawLayer(theGraphics, 0, 0, screenWidth, screenHeight);
			drawOverlay(theGraphics);
		}
		else
		{
			UiHelper.drawImage(theGraphics, logoImage, (screenWidth - logoImage.getWidth()) >> 1, 0, 0);
		}
		updateFrame(animFrame);
		animateMenu();
		drawHud(theGraphics);
	}

	public static String getAboutText()
	{
		if (menuReturnId >= 81 && menuReturnId <= 84)
		{
			if (menuReturnId - 81 == 3)
			{
				return new StringBuffer().append(GameCanvas.midlet.getAppProperty("MIDlet-Name")).append("\n").append("Version: ")
						.append(GameCanvas.midlet.getAppProperty("MIDlet-Version")).append("\n\n")
						.append(GameCanvas.midlet.getAppProperty("MIDlet-Vendor"))
						.append("")
						.append(TextBundle.getText("")).toString();
			}
			return TextBundle.getText(new StringBuffer().append("").append(menuReturnId - 81).toString());
		}
		return null;
	}

	public static String getOptionLabel(int itemId)
	{
		// level names
		if (itemId > 100 && itemId <= 105)
		{
			return (String) TextBundle.getNames().elementAt(itemId - 100 - 1);
		}
		switch (itemId)
		{
		case 4:
			return TextBundle.getText("");
		case 10:
		{
			textBuffer.setLength(0);
			textBuffer.append(TextBundle.getText(""));
			textBuffer.append(": ");
			return textBuffer.append(debugOverlay ? TextBundle.getText("") : TextBundle.getText("off")).toString();
		}
		case 51:
			return TextBundle.getText("");
		case 52:
		case 53:
		case 54:
		case 55:
			return getModeLabel(itemId - 52);
		case 60:
			return TextBundle.getText("mopt");
		case 61:
			return new StringBuffer().append(TextBundle.getText("")).append(": ").append(isoMode ? TextBundle.getText("miso") : TextBundle.getText("mcro"))
					.toString();
		case 62:
			return new StringBuffer().append(TextBundle.getText("")).append(": ").append(effectsOn ? TextBundle.getText("") : TextBundle.getText(""))
					.toString();
		case 63:
			return new StringBuffer().append(TextBundle.getText("mtut")).append(": ").append(hintsOn ? TextBundle.getText("") : TextBundle.getText("off"))
					.toString();
		case 64:
		{
			textBuffer.setLength(0);
			textBuffer.append(TextBundle.getText(""));
			textBuffer.append(": ");
			return textBuffer.append(debugGrid ? TextBundle.getText("") : TextBundle.getText("off")).toString();
		}
		case 72:
			return TextBundle.getText("pause");
		case 73:
			return TextBundle.getText("mm");
		case 80:
			return TextBundle.getText("");
		case 81:
			return TextBundle.getText("mint");
		case 82:
			return TextBundle.getText("");
		case 83:
			return TextBundle.getText("mghe");
		case 84:
			return TextBundle.getText("mabo");
		case 90:
			return TextBundle.getText("");
		case 92:
			return TextBundle.getText("");
		case 96:
			return getChallengeLabel();
		case 99:
			return TextBundle.getText("");
		case 100:
			return TextBundle.getText("");
		default:
			return "";
		}
	}

	// separators, item 4 without a game in progress and an unavailable challenge are not shown
	private static boolean isItemHidden(int index)
	{
		if (GameCanvas.soundData[index] >= 0 && (GameCanvas.soundData[index] != 4 || GameCanvas.gameProgress != 0)
				&& (GameCanvas.soundData[index] != 96 || isChallengeAvailable()))
		{
			return false;
		}
		return true;
	}

	private static final int findPageEnd()
	{
		int visible = 0;
		for (int index = menuScroll; index < GameCanvas.soundData.length; index++)
		{
			if (!isItemHidden(index))
			{
				visible++;
				if (visible == menuRows)
					return index;
			}
		}
		return menuScroll + menuRows;
	}

	private static void countVisibleItems()
	{
		menuItemCount = 0;
		for (int i = 0; i < GameCanvas.soundData.length; i++)
		{
			if (!isItemHidden(i))
				menuItemCount++;
		}
	}

	private static int firstVisibleItem()
	{
		int index;
		for (index = 0; isItemHidden(index); index++)
		{
		}
		return index;
	}

	private static int lastPageStart()
	{
		int last = 0;
		int visible = 0;
		for (int index = GameCanvas.soundData.length - 1; index > 0; index--)
		{
			if (!isItemHidden(index))
			{
				last = index;
				visible++;
				if (visible == menuRows)
					return last;
			}
		}
		return last;
	}

	private static void setMenu(byte[] visuals, int selectedId)
	{
		GameCanvas.soundData = visuals;
		countVisibleItems();
		if (selectedId >= 0)
		{
			// select the given item, or else the first visible one
			boolean found = false;
			int index = 0;
			while (index < GameCanvas.soundData.length && !found)
			{
				if (GameCanvas.soundData[index] == selectedId)
				{
					found = true;
					continue;
				}
				index++;
			}
			if (!found)
			{
				for (index = 0; index < GameCanvas.soundData.length && isItemHidden(index); index++)
				{
				}
			}
			GameCanvas.cursor = index;
		}
		if (inGame)
		{
			if (currentPanel == 13)
			{
				menuY = optionsMenuY;
				menuHeight = optionsMenuHeight;
			}
			else if (currentPanel == 12 || currentPanel == 23)
			{
				menuY = panelTop + lineHeight + (cursorSprite.size >> 2) + (cursorSprite.size >> 1);
				menuHeight = panelHeight - lineHeight - cursorSprite.size;
			}
		}
		else
		{
			menuHeight = 7 * rowImage.getHeight() + 12;
			menuY = screenHeight - menuHeight;
		}
		menuRows = 1;
		if ((menuRows = 1 + (menuHeight - rowImage.getHeight()) / (rowImage.getHeight() + 2)) > 6)
		{
			menuRows = 6;
		}
	}
}
