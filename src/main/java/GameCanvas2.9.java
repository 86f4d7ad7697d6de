import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2
extends Canvas
implements Runnable
{
	private static int screenWidth;
	private static int screenHeight;
	private static int gameState;
	private static byte mode;
	private static TileSprite mainSprite;
	private static Image arrowImage;
	public static int lineHeight;
	private static int lineHeight2;
	private static int viewMode;
	private static int rowCount2;
	private static int offsetX;
	private static int offsetY;
	private static int minOffsetX;
	private static int maxOffsetX;
	private static int minOffsetY;
	private static int maxOffsetY;
	private static int panelX2;
	private static int panelY;
	private static int viewWidth;
	private static int viewHeight;
	private static int delayFrames;
	private static int pendingCount;
	private static int[] itemIndices;
	private static TileSprite[] cards;
	private static Image backgroundImage;
	private static boolean gameOver;
	private static int[][] unitStats;
	private static Image frameImage;
	private static TileSprite buttonDown;
	private static int boardWidth;
	private static int panelX;
	private static int boardX;
	private static int boardY;
	private static int levelIndex;
	private static int[][][] boardCells;
	private static int cursorBp;
	private static int ceilingHits;
	private static boolean exitOpen;
	private static TileSprite cursorSprite;
	private static boolean canAnimate;
	private static int deathCount;
	private static int lastY;
	private static boolean compactLayout;
	private static boolean inGame;
	private static int dayTicks;
	private static int duskTicks;
	private static int dawnTicks;
	private static int listHeight;
	private static int blockWidth;
	private static int blockHeight;
	private static TextLayout infoPanel;
	private static int cutsceneTimer;
	private static int lastCommand2;
	private static int anchorX;
	private static int anchorY;
	private static final int[][][] levelData;
	private static int currentColumn;
	private static int selectedRow;
	private static int activePanel;
	private static int columnHeight;
	private static int cursorLimit;
	private static int columnY;
	private static Image rowImage;
	private static TileSprite[] cardSprites;
	private static int rowGap;
	private static int layoutBottom;
	private static int borderSize;
	private static TileSprite arrow;
	private static boolean isoMode;
	private static boolean mapMirrored;
	private static boolean hintsOn;
	private static TileSprite bottomArrow;
	private static int listY;
	private static int listAreaHeight;
	private static int decodeIndex;
	private static boolean decodeDone;
	private static int decodeBase;
	private static int decodeLength;
	private static int decodeChecksum;
	private static boolean debugOverlay;
	private static boolean debugGrid;
	private static final String[][] gridLabels;
	private static boolean gridActive;
	private static int gridX;
	private static int gridY;
	private static int gridWidth;
	private static int gridHeight;
	private static int keyCodePrev;
	private static int keyTimeout;
	private static int cellSize;
	private static int keyLayout;
	private static int keyPage;
	private static int keyRow;
	private static int keyCol;
	private static boolean pointerDown;
	private static long lastPressTime;
	private static boolean sessionPaused;
	private static boolean panelTouch;
	private static boolean dragHandled;

	private static final void paintList(Graphics graphics, int areaY, int areaHeight)
	{
		int n;
		int x;
		int n2;
		int i2;
		if ((GameCanvas.soundData != null) && (decodeChecksum == 0)) {
			countVisibleItems();
			decodeBase = GameCanvas.cursor;
		} else if ((GameCanvas.soundData != null) && (isItemHidden(decodeBase))) {
			decodeBase = countLeadingHidden();
		}
		Object counter = null;
		if (decodeBase > GameCanvas.cursor) {
			while (decodeBase > GameCanvas.cursor) {
				decodeBase--;
			}
		}
		else {
			while (findItemAfter() < GameCanvas.cursor) {
				decodeBase++;
			}
		}

		if ((decodeBase == GameCanvas.cursor) && (decodeLength > 1)) {
			for (x = decodeBase - 1; (x > 0) && (isItemHidden(x)); x--){}
			if (x > 0) {
				decodeBase = x;
			}
		}
		if ((findItemAfter() == GameCanvas.cursor) && (decodeLength > 1)) {
			for (x = GameCanvas.cursor + 1; (x < GameCanvas.soundData.length) && (isItemHidden(x)); x++){}
			if (x < GameCanvas.soundData.length) {
				n2 = decodeLength - 2;
				x--;
				for (n = n2; n != 0; x--) {
					if (!isItemHidden(x)) {
						n--;
					}
				}
				decodeBase = x;
			}
		}

		final int xx1 = graphics.getClipX();
		final int yy1 = graphics.getClipY();
		final int ww1 = graphics.getClipWidth();
		final int hh1 = graphics.getClipHeight();

		n = Math.min(decodeLength, decodeChecksum);
		int y = areaY + ((areaHeight - (n * rowImage.getHeight() + (n - 1 << 1))) >> 1);

		n2 = 0;
		// rows drawn so far; n2 is the offset from decodeBase including hidden items
		int row = 0;
		if ((decodeChecksum > decodeLength) && (decodeBase > countLeadingHidden())) {
			arrow.setFrame(0);
			arrow.setCursor(screenWidth - arrow.tileWidth >> 1, y - arrow.tileHeight - 2);
			arrow.paint(graphics);
		}

		while ((row < n) && (n2 + decodeBase < GameCanvas.soundData.length)) {
			while ((n2 + decodeBase < GameCanvas.soundData.length) && (isItemHidden(n2 + decodeBase))) {
				n2++;
			}
			if (n2 + decodeBase < GameCanvas.soundData.length) {
				i2 = (x = screenWidth - rowImage.getWidth() >> 1) + 8;
				final int i3 = rowImage.getHeight() - 6;
				if (n2 + decodeBase == GameCanvas.cursor) {
					drawGradientBar(graphics, 0, i2, y + 3, i3, true, false);
					drawGradientBar(graphics, 0, x + (rowImage.getWidth() >> 1), y + 3, i3, true, true);
					UiHelper.drawImage(graphics, rowImage, x, y, 0);
				} else {
					i2 += 8;
					drawGradientBar(graphics, 4, i2, y + 3, i3, false, false);
					drawGradientBar(graphics, 4, x + (rowImage.getWidth() >> 1), y + 3, i3, false, true);
					clipRect(graphics, x, 0, rowImage.getWidth() >> 1, screenHeight);
					UiHelper.drawImage(graphics, rowImage, x + 8, y, 0);
					setClip(graphics, xx1, yy1, ww1, hh1);
					clipRect(graphics, x + (rowImage.getWidth() >> 1), 0, rowImage.getWidth() >> 1, screenHeight);
					UiHelper.drawImage(graphics, rowImage, x - 8, y, 0);
					setClip(graphics, xx1, yy1, ww1, hh1);
				}
				if (GameCanvas.state == 51) {
					bottomArrow.setFrame(n2 + decodeBase - 1);
					if (n2 + decodeBase == GameCanvas.cursor) {
						bottomArrow.setCursor(x + 8 + 5, y + (rowImage.getHeight() - bottomArrow.tileHeight >> 1));
					}
					else {
						bottomArrow.setCursor(x + 8 + 8 + 5, y + (rowImage.getHeight() - bottomArrow.tileHeight >> 1));
					}
					bottomArrow.paint(graphics);
				}
				final String text = GameCanvas.getLabel(GameCanvas.soundData[n2 + decodeBase]);
				UiHelper.drawString(graphics, text, screenWidth - (UiHelper.stringWidth2(GameCanvas.mainFont, text)) >> 1, y + (rowImage.getHeight() - lineHeight >> 1), 0);
			}
			y += rowImage.getHeight() + 2;
			row++;
			n2++;
		}
		if ((decodeChecksum > decodeLength) && (decodeBase < findLastVisible())) {
			arrow.setFrame(1);
			arrow.setCursor(screenWidth - arrow.tileWidth >> 1, y);
			arrow.paint(graphics);
		}
	}

	public static int handleRelease(final int n, final int i, final int p) {
		if (pointerDown) {
			if (sessionPaused) {
				sessionPaused = false;
				if ((Math.abs(keyLayout - i) <= 5) && (Math.abs(keyPage - p) <= 5)) {
					if (n != 2) {
						return handleCommand(KeyMap.getFireKeyCode(), n);
					}
					dispatchCommand(KeyMap.getFireKeyCode());
				}
			} else if (((n == 93) || (n == 74)) && (gridActive) && (keyCodePrev >= 0)) {
				String input;
				if ((input = GameCanvas.currentInputText()).length() >= 6) {
					GameCanvas.resetInput();
					GameCanvas.setInputText(input.substring(0, 5));
				}
				int found = -1;
				int code;
				for (code = 0; code < GameCanvas.keyLetters.length && (found = GameCanvas.keyLetters[code].indexOf(gridLabels[keyCodePrev][keyTimeout])) < 0; code++){}
				for (; found >= 0; found--) {
					GameCanvas.handleInputKey(GameCanvas.keyCodes[code]);
				}
				for (int i2 = 0; i2 < 15; i2++) {
					GameCanvas.tickInput();
				}
				keyCodePrev = -1;
				isActive(93);
			}
			dragHandled = false;
			panelTouch = false;
			pointerDown = false;
		}
		return -1;
	}

	public static int handleDrag(final int n, final int x, final int p) {
		if (pointerDown) {
			dragHandled = false;
			if (inGame && lastCommand2 != 12 && lastCommand2 != 13 && lastCommand2 != 16 && lastCommand2 != 20 && lastCommand2 != 23) {
				if (dawnTicks == blockWidth && listHeight == blockHeight) {
					if (lastCommand2 == 2) {
						if (activePanel == cursorLimit && x >= dayTicks && x < dayTicks + dawnTicks && p >= duskTicks && p < duskTicks + listHeight) {
							if (Math.abs(keyRow - x) > 30) {
								if (keyRow > x) {
									dispatchCommand(KeyMap.getRightKeyCode());
								} else {
									dispatchCommand(KeyMap.getLeftKeyCode());
								}
								keyRow = x;
								sessionPaused = false;
							}
						} else {
							keyRow = x;
						}
						keyCol = p;
					} else {
						if (Math.abs(keyCol - p) > lineHeight2) {
							final int n2 = (keyCol - p) / lineHeight2;
							infoPanel.scrollBy(n2);
							keyCol -= n2 * lineHeight2;
							sessionPaused = false;
						}
						keyRow = x;
					}
				}
			} else if (n == 2) {
				if ((gameState == 0 || gameState == 1 || gameState == 2) && (viewMode == 1 || viewMode == 3)) {
					if (x >= panelX2 && p >= panelY && x < panelX2 + viewWidth && p < panelY + viewHeight) {
						int x2;
						if (x < panelX2 + viewWidth - cursorSprite.tileWidth) {
							x2 = x;
						} else {
							x2 = panelX2 + viewWidth - cursorSprite.tileWidth;
						}
						int y;
						if (p < panelY + viewHeight - cursorSprite.tileHeight) {
							y = p;
						} else {
							y = panelY + viewHeight - cursorSprite.tileHeight;
						}
						final int cameraX = x2 - keyRow;
						final int cameraY = y - keyCol;

						offsetX += cameraX;
						offsetY += cameraY;
						if (offsetX < minOffsetX) {
							offsetX = minOffsetX;
						}
						if (offsetX > maxOffsetX) {
							offsetX = maxOffsetX;
						}
						if (offsetY < minOffsetY) {
							offsetY = minOffsetY;
						}
						if (offsetY > maxOffsetY) {
							offsetY = maxOffsetY;
						}
						keyRow = x2;
						keyCol = y;

						deathCount = x2;
						lastY = y;

						selectAtCenter();
					} else if ((panelTouch) && (p >= 0) && (p < layoutBottom) && (x > screenWidth >> 1) && (x < screenWidth - (screenWidth >> 2))) {
						dragHandled = true;
					}
				}
			} else if (n != 93 && n != 74) {
				if (n == 4 || n == 4 || n == 71 || n == 127 || n == 76 || n == 77 || n == 78) {
				} else {
					if (Math.abs(keyCol - p) > rowImage.getHeight()) {
						final int n5 = (keyCol - p) / rowImage.getHeight();
						keyCol -= n5 * rowImage.getHeight();
						sessionPaused = false;
						int newBase = decodeBase;
						if (n5 > 0) {
							int n6 = decodeBase;
							int i = 0;
							// step forward over n5 visible items
							while (i < n5 && n6 < GameCanvas.soundData.length) {
								n6++;
								if (!isItemHidden(n6)) {
									newBase = n6;
									i++;
								}
							}
							decodeBase = newBase;
							final int lastVisible = findLastVisible();
							if (decodeBase > lastVisible) {
								decodeBase = lastVisible;
							}
							if (GameCanvas.cursor < decodeBase) {
								GameCanvas.cursor = decodeBase;
							}
						} else if (n5 < 0) {
							int n6 = decodeBase;
							int i = 0;
							// step back over -n5 visible items
							while (i < -n5 && n6 > 0) {
								n6--;
								if (!isItemHidden(n6)) {
									newBase = n6;
									i++;
								}
							}
							decodeBase = newBase;
							if (GameCanvas.cursor > findItemAfter()) {
								GameCanvas.cursor = findItemAfter();
							}
						}
					}
					keyRow = x;
				}
			} else if (gridActive) {
				keyCodePrev = -1;
				if (x >= gridX && x < gridX + gridWidth && p >= gridY && p < gridY + gridHeight) {
					final int n2 = (x - gridX) / cellSize;
					final int n3 = (p - gridY) / cellSize;
					if (gridLabels[n2][n3] != null) {
						keyCodePrev = n2;
						keyTimeout = n3;
					}
				}
			}
		}
		return -1;
	}

	public static int computeCost(final int n, final int x, final int p) {
		pointerDown = true;
		long millis;
		// the outcome of this check is not used
		if (((millis = timeMillis()) - lastPressTime < 1000L) && (Math.abs(keyRow - x) <= 5)) {
			Math.abs(keyCol - p);
		}
		lastPressTime = millis;

		keyRow = (keyLayout = x);
		keyCol = (keyPage = p);
		if (inGame && lastCommand2 != 12 && lastCommand2 != 13 && lastCommand2 != 16 && lastCommand2 != 20 && lastCommand2 != 23) {
			if (dawnTicks == blockWidth && listHeight == blockHeight) {
				if (lastCommand2 == 2) {
					if (activePanel != cursorLimit) {
						return -1;
					}
					int n2 = levelData[currentColumn].length * rowImage.getHeight() + (levelData[currentColumn].length - 1) * rowGap;
					int n3 = columnY + ((columnHeight - n2) >> 1);
					if (keyCol >= n3 && keyCol < n3 + n2) {
						// find the row under the pointer; -1 when it falls into a gap
						int i = 0;
						int rowBottom = n3 + rowImage.getHeight();
						while (rowBottom < keyCol && i >= 0) {
							rowBottom += rowGap;
							if (keyCol < rowBottom) {
								i = -1;
								continue;
							}
							i++;
							rowBottom += rowImage.getHeight();
						}
						if (i >= 0) {
							int left = cursorLimit + 20 + cardSprites[0].tileWidth + cardSprites[1].tileWidth;
							int right = left + rowImage.getWidth();
							if (selectedRow != i) {
								left += 8;
								right -= 8;
							}
							if (x >= left && x < right) {
								final int previousRow = selectedRow;
								selectedRow = i;
								selectCell(currentColumn, selectedRow);
								if (previousRow == selectedRow)
								{
									sessionPaused = true;
								}
							}
						}
					}
				} else if (lastCommand2 == 10 || lastCommand2 == 2) {
					return -1;
				} else if (x >= dayTicks && x < dayTicks + dawnTicks && p >= duskTicks && p < duskTicks + listHeight) {
					sessionPaused = true;
				}
			}
		} else if (n == 2) {
			if (gameState != 0 && gameState != 1 && gameState != 2) {
				return -1;
			}
			if (viewMode == 1 || viewMode == 3) {
				if (x >= panelX2 && p >= panelY && x < panelX2 + viewWidth && p < panelY + viewHeight) {
					if (x < panelX2 + viewWidth - cursorSprite.tileWidth) {
						deathCount = keyRow;
					} else {
						deathCount = keyRow = panelX2 + viewWidth - cursorSprite.tileWidth;
					}
					if (p < panelY + viewHeight - cursorSprite.tileHeight) {
						lastY = keyCol;
					} else {
						lastY = keyCol = panelY + viewHeight - cursorSprite.tileHeight;
					}
					final int previousBp = cursorBp;
					final int previousBq = ceilingHits;
					selectAtCenter();
					if (previousBp == cursorBp && previousBq == ceilingHits)
					{
						sessionPaused = true;
					}
				} else if (p >= 0 && p < layoutBottom && x > screenWidth >> 1 && x < screenWidth - (screenWidth >> 2)) {
					panelTouch = true;
					dragHandled = true;
				}
			} else if (viewMode == 2 && panelX == boardX) {
				final int n4 = boardCells[levelIndex].length * buttonDown.tileWidth;
				final int n5 = boardCells[levelIndex][0].length * buttonDown.tileHeight;
				final int n6 = boardWidth - n4 >> 1;
				if (x >= boardX + n6 && p >= boardY && x < boardX + n4 + n6 && p < boardY + n5) {
					final int n2 = (x - boardX - n6) / buttonDown.tileWidth;
					final int n3 = (p - boardY) / buttonDown.tileHeight;
					if (boardCells[levelIndex][n2][n3] < 0) {
						return -1;
					}
					if (n2 == cursorBp && n3 == ceilingHits) {
						sessionPaused = true;
					} else {
						moveCursor(n2, n3);
					}
				}
			}
		} else if (n == 71 || n == 76 || n == 77) {
			sessionPaused = true;
		} else if (n == 93 || n == 74) {
			if (gridActive) {
				keyCodePrev = -1;
				if (x >= gridX && x < gridX + gridWidth && p >= gridY && p < gridY + gridHeight) {
					final int n2 = (x - gridX) / cellSize;
					final int n3 = (p - gridY) / cellSize;
					if (gridLabels[n2][n3] != null) {
						keyCodePrev = n2;
						keyTimeout = n3;
					}
				}
			}
		} else if (n != 4 && n != 4 && n != 127) {
			int min;
			final int listH = (min = Math.min(decodeLength, decodeChecksum)) * rowImage.getHeight() + (min - 1 << 1);
			final int top = listY + (listAreaHeight - listH >> 1);
			if (p >= top && p < top + listH) {
				// find the row under the pointer; -1 when it falls into a gap
				int i = 0;
				int rowBottom = top + rowImage.getHeight();
				while (rowBottom < keyCol && i >= 0) {
					rowBottom += 2;
					if (keyCol < rowBottom) {
						i = -1;
						continue;
					}
					i++;
					rowBottom += rowImage.getHeight();
				}
				if (i >= 0) {
					int remaining = i;
					int item = decodeBase;
					while (remaining > 0) {
						item++;
						if (!isItemHidden(item)) {
							remaining--;
						}
					}
					int left = screenWidth - rowImage.getWidth() >> 1;
					int right = left + rowImage.getWidth();
					if (GameCanvas.cursor != item) {
						left += 8;
						right -= 8;
					}
					if (x >= left && x < right) {
						if (item == GameCanvas.cursor) {
							sessionPaused = true;
						}
						GameCanvas.cursor = item;
						if (n == 51 && !sessionPaused) {
							advanceRows(item - 1);
						}
					}
				}
			}
		}
		return -1;
	}

	public static final void readState(final DataInputStream dataInputStream) {
		try {
			decodeIndex = dataInputStream.readInt();
			debugOverlay = dataInputStream.readBoolean();
			debugGrid = dataInputStream.readBoolean();
			canAnimate = (isoMode = dataInputStream.readBoolean());
			exitOpen = (hintsOn = dataInputStream.readBoolean());
			if (mapMirrored = dataInputStream.readBoolean()) {
				cutsceneTimer &= -2;
			}
			else {
				cutsceneTimer |= 1;
			}
			decodeDone = true;
		}
		catch (Exception ex) {}

	}

	public static final void writeState(final DataOutputStream dataOutputStream) {
		try {
			dataOutputStream.writeInt(decodeIndex);
			dataOutputStream.writeBoolean(debugOverlay);
			dataOutputStream.writeBoolean(debugGrid);
			dataOutputStream.writeBoolean(isoMode);
			dataOutputStream.writeBoolean(hintsOn);
			dataOutputStream.writeBoolean(mapMirrored);
		}
		catch (Exception ex) {}

	}


	private static boolean shrinkPanel(int n) {
		boolean b = false;
		if (n <= anchorY) {
			n = anchorY - n;
			listHeight -= n;
			anchorY -= n;
			anchorX += n;
			b = true;
		}
		if (listHeight < viewHeight && !compactLayout) {
			anchorX -= viewHeight - listHeight >> 1;
		}
		else if (compactLayout && b) {
			anchorX -= n >> 1;
		}
		return b;
	}

	private static void computePositions() {
		dayTicks = screenWidth - blockWidth >> 1;
		if (listHeight < viewHeight && !compactLayout) {
			duskTicks = panelY + (viewHeight - blockHeight >> 1) - 2;
		}
		else if (compactLayout) {
			duskTicks = screenHeight - 2 - blockHeight >> 1;
			duskTicks -= borderSize >> 1;
		}
		else {
			duskTicks = screenHeight - borderSize - 2 - (listHeight + blockHeight >> 1);
		}
	}
}
