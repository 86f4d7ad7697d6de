import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// This file is one excerpt of a larger class. It covers the asset loading and unloading for the
// game's resources, the scene setup step, and the entry point that initialises the game state.
// Used here, declared in other parts:
//   private static void resetState()
//   private static void updateBoss(int)
//   private static int calcIndex(int, int)
//   private static void buildColorSteps(int, int)
//   private static void selectFontSlot(int)
//   private static void updateEnemy(int)
//   private static void updatePlayer(int)
//   private static void updateTrap(int)
//   private static void spawnEnemies()
//   private static void clampFocus()
//   private static void selectAtCenter()
//   private static void createZoomImages()
//   private static void createTileImage()
//   private static void readSaveData()
//   private static void buildTechLookup()
//   private static void initBlockColors()
//   private static void loadParams()
//   public static long timeMillis()
//   public static void dispatchCommand(int)
//   private static int lookupId(String)
//   private static int readInt2(byte[], int)
public final class GameCanvas2 extends Canvas implements Runnable {
    private static HighScoreStore currentScreen;
    private static Random random;
    private static int screenWidth;
    private static int screenHeight;
    private static StringBuffer textBuffer;
    private static byte mode;
    private static TileSprite mainSprite;
    private static Image arrowImage;
    private static int frameDelay3;
    private static boolean highColorDisplay;
    private static int fontColor;
    public static int lineHeight;
    private static int menuIndex;
    private static int lineHeight2;
    private static int viewMode;
    private static int rowCount2;
    private static int cellCountX;
    private static int cellCountY;
    private static int mapPixelH;
    private static int offsetX;
    private static int offsetY;
    private static int frameDelay4;
    private static int maxCameraX;
    private static int minCameraY;
    private static int frameCount;
    private static int panelX2;
    private static int panelY;
    private static int viewWidth;
    private static int viewHeight;
    private static int clipLeft;
    private static int animPhase;
    private static int bannerY;
    private static int clipBottom;
    private static int delayFrames;
    private static int pendingCount;
    private static int[] cursorPositions;
    private static int[] itemIndices;
    private static int cursorTileX;
    private static int cursorTileY;
    private static int fadeAlpha;
    private static TileSprite arrowSprite;
    private static TileSprite buttonSprite;
    private static int arrowDx;
    private static int arrowDy;
    private static int arrowOffsetX;
    private static int arrowOffsetY;
    private static TileSprite[] cards;
    private static TileSprite[] cliffSprites;
    private static int menuCursor;
    private static int isoX;
    private static int isoY;
    private static int cursorX;
    private static int cursorY;
    private static Image backgroundImage;
    private static byte[] cardFlags;
    private static int dragStartY;
    private static int dropRightId;
    private static int cursorId;
    private static int leftCursorId;
    private static int[] animFrames;
    private static int[] animDurations;
    private static int[] animIndexes;
    private static int activeCount2;
    private static int eraIndex;
    private static int antIndex;
    private static TileSprite antSprite;
    private static final int[][] antOffsets;
    private static final int[] antFrameCounts;
    private static final int[] animIndex;
    private static Image frameImage;
    private static byte[] fontData;
    private static TileSprite buttonUp;
    private static TileSprite buttonDown;
    private static TileSprite buttonFire;
    private static int popupCursorOffsetX;
    private static int maxRetries;
    private static int[][][] boardCells;
    private static int gravityTicks;
    private static int jumpTicks;
    private static final int[] bandX;
    private static final int[] bandY;
    private static int focusX;
    private static int focusY;
    private static int cursorBp;
    private static int ceilingHits;
    private static TileSprite cursorSprite;
    private static int deathCount;
    private static int lastY;
    private static int scaleFactor;
    private static Image rockImage;
    private static byte[] spriteData;
    private static final Image[] panelImages;
    private static Image bottomImage;
    private static Image frameUpImage;
    private static Image bottomBorder;
    private static TileSprite borderSprite;
    private static int canvasWidth;
    private static int canvasHeight;
    private static Image mapBackdrop;
    private static int cutsceneStep;
    private static int cutsceneTimer;
    private static Image iconImage;
    private static Image arrowImage2;
    private static Image rowImage;
    private static TileSprite[] cardSprites;
    private static Image cardFrame;
    private static Image cardMark;
    private static TileSprite backdropSprite;
    private static TileSprite headerSprite;
    private static TileSprite footerSprite;
    private static int holdTicks;
    private static int layoutBottom;
    private static int borderSize;
    private static byte[] oasysData;
    private static Image backdrop;
    private static int frameTotal;
    private static Image logoImage;
    private static TileSprite arrow;
    private static boolean mapMirrored;
    private static TileSprite bottomArrow;
    private static boolean decodeFlag;
    private static int decodeStep;
    private static int decodeMarker;
    private static int decodeBuffer;
    private static int decodeTotal;
    private static int decodeLast;
    private static int decodeNext;
    private static int buildSfx;
    private static int decodeRepeat;
    private static int decodeCount;
    private static int citizenKillSfx;
    private static int decodeStartIndex;
    private static int decodeEndIndex;
    private static int citizenBuySfx;
    private static int decodeTail;
    private static int decodeHead;
    private static int decodeSpan;
    private static Image deathImage;
    private static long elapsedMs;
    private static long endTime;
    private static long bestElapsedMs;
    private static long epochOffset;
    private static boolean flagA;
    private static boolean flagB;
    private static boolean flagC;
    private static boolean layoutReady;

    // Unloads assets no longer requested, then loads requested ones within a time budget.
    // Returns true once every requested asset is loaded.
    private static boolean isGameOver() {
        long startTime = timeMillis();
        long budget = 50L;
        long targetMask = endTime;
        long mask = 1L;
        long idleMask = 0L;
        long pending;
        if (flagB) {
            pending = ~endTime & elapsedMs;
        } else {
            pending = ~epochOffset & elapsedMs;
        }
        if (pending != 0L) {
            while (pending != 0L) {
                if ((pending & mask) != 0L) {
                    unloadAsset(mask);
                    pending &= ~mask;
                    elapsedMs &= ~mask;
                }
                mask <<= 1;
            }
            UiHelper.pauseForGc();
            if (!flagC) {
                budget -= timeMillis() - startTime;
            }
        }
        flagB = true;
        long bit = 1L;
        while (elapsedMs != endTime && budget > 0L) {
            for (; (elapsedMs & bit) == (targetMask & bit); bit <<= 1) {
            }
            long flag = bit;
            Object placeholder = null;
            if (flag == 1L) {
                logoImage = UiHelper.loadImage("/menu");
            } else if (flag == 274877906944L) {
                Image image = UiHelper.loadImage("/menuArrows");
                arrow = new TileSprite(image, image.getWidth(), image.getHeight() >> 1);
            } else if (flag == 8L) {
                oasysData = UiHelper.readResource("/oasys.bin");
                backdrop = UiHelper.loadImage("/oasys.png");
                frameTotal = readInt2(oasysData, 0);
            } else if (flag == 131072L) {
                arrowImage = UiHelper.loadImage("/countryIcons");
                bottomArrow = new TileSprite(arrowImage, arrowImage.getWidth() / 4, arrowImage.getHeight());
            } else if (flag == 65536L) {
                Image image = UiHelper.loadImage("/cursor");
                cursorSprite = new TileSprite(image, image.getWidth(), image.getHeight());
            } else if (flag == 128L) {
                arrowImage2 = UiHelper.loadImage(new StringBuffer().append("/eraBoss").append(eraIndex).toString());
            } else if (flag == 16L) {
                iconImage = UiHelper.loadImage(new StringBuffer().append("/eraIlustr").append(eraIndex).toString());
            } else if (flag == 32L) {
                iconImage = UiHelper.loadImage("/eraIlustrWin0");
            } else if (flag == 256L) {
                iconImage = UiHelper.loadImage("/eraIlustrLoose");
            } else if (flag == 64L) {
                arrowImage2 = UiHelper.loadImage("/eraIlustrWin1");
            } else if (flag == 512L) {
                if (fontColor < 0) {
                    selectFontSlot(fontColor = UiHelper.loadFontSlot("/fontGold.png"));
                    lineHeight = UiHelper.getFontHeight((Font) null);
                }
            } else if (flag == 1024L) {
                if (menuIndex < 0) {
                    selectFontSlot(menuIndex = UiHelper.loadFontSlot("/fontSmall.png"));
                    lineHeight2 = UiHelper.getFontHeight((Font) null);
                }
            } else if (flag == 262144L) {
                Image image = UiHelper.loadImage("/HUDicons");
                headerSprite = new TileSprite(image, image.getWidth() / 5, image.getHeight());
            } else if (flag == 524288L) {
                Image image = UiHelper.loadImage("/HUDprogressBar");
                footerSprite = new TileSprite(image, image.getWidth(), image.getHeight() >> 1);
            } else if (flag == 1048576L) {
                bottomImage = UiHelper.loadImage("/mFrameDown");
            } else if (flag == 2097152L) {
                frameUpImage = UiHelper.loadImage("/mFrameUp");
            } else if (flag == 4194304L) {
                bottomBorder = UiHelper.loadImage("/mFrameUpPearl");
            } else if (flag == 8388608L) {
                arrowImage = UiHelper.loadImage("/mFrameParts");
                borderSprite = new TileSprite(arrowImage, arrowImage.getWidth() / 5, arrowImage.getHeight() >> 1);
            } else if (flag == 16777216L) {
                Image image = UiHelper.loadImage("/popupCursor");
                buttonDown = new TileSprite(image, image.getWidth() / 3, image.getHeight());
            } else if (flag == 33554432L) {
                Image image = UiHelper.loadImage("/popupIcons");
                buttonUp = new TileSprite(image, image.getWidth() / 5, image.getHeight() / 3);
            } else if (flag == 67108864L) {
                Image image = UiHelper.loadImage("/popupMiniIcons");
                buttonFire = new TileSprite(image, image.getWidth() / 7, image.getHeight());
            } else if (flag == 134217728L) {
                Image image = UiHelper.loadImage("/techArrow0");
                cardSprites[0] = new TileSprite(image, image.getWidth() / 5, image.getHeight());
            } else if (flag == 268435456L) {
                Image image = UiHelper.loadImage("/techArrow1");
                cardSprites[1] = new TileSprite(image, image.getWidth() / 5, image.getHeight());
            } else if (flag == 536870912L) {
                Image image = UiHelper.loadImage("/techArrow2");
                cardSprites[2] = new TileSprite(image, image.getWidth() / 5, image.getHeight() / 2);
            } else if (flag == 1073741824L) {
                rowImage = UiHelper.loadImage("/techButton");
            } else if (flag == 2048L) {
                Image image = UiHelper.loadImage("/techIcons");
                backdropSprite = new TileSprite(image, image.getWidth() / 5, image.getHeight() / 5);
            } else if (flag == 2147483648L) {
                cardMark = UiHelper.loadImage("techLock");
            } else if (flag == 4294967296L) {
                cardFrame = UiHelper.loadImage("/techShield");
            } else if (flag == 8589934592L) {
                Image image = UiHelper.loadImage(new StringBuffer().append("/ant").append(animIndex[antIndex]).toString());
                (antSprite = new TileSprite(image, image.getWidth() / (antFrameCounts[animIndex[antIndex]] << 2), image.getHeight()))
                        .setOffset(antOffsets[animIndex[antIndex]][0], antOffsets[animIndex[antIndex]][1]);
            } else if (flag == 17179869184L) {
                Image image = UiHelper.loadImage("/cliffDown");
                cliffSprites[0] = new TileSprite(image, image.getWidth() / 6, image.getHeight());
            } else if (flag == 34359738368L) {
                Image image = UiHelper.loadImage("/cliffWave");
                cliffSprites[1] = new TileSprite(image, image.getWidth() >> 2, image.getHeight() >> 1);
            } else if (flag == 8192L) {
                cardFlags = UiHelper.readResource("/gates.bin");
                backgroundImage = UiHelper.loadImage("/gates.png");
            } else if (flag == 16384L) {
                Image image = UiHelper.loadImage("/sclosed");
                cards[0] = new TileSprite(image, image.getWidth() / 3, image.getHeight() / 3);
            } else if (flag == 4L) {
                arrowImage = UiHelper.loadImage(new StringBuffer().append("/tiles").append(eraIndex >> 1).toString());
                TileSprite sprite = new TileSprite(arrowImage, arrowImage.getWidth() / 11, arrowImage.getHeight());
                arrowSprite = sprite;
                sprite.setOffset(sprite.tileWidth >> 1, 0);
            } else if (flag == 68719476736L) {
                Image image = UiHelper.loadImage("/tilesCursor");
                TileSprite sprite = new TileSprite(image, image.getWidth() >> 2, image.getHeight() >> 1);
                buttonSprite = sprite;
                sprite.setOffset(sprite.tileWidth >> 1, 0);
            } else if (flag == 2L) {
                spriteData = UiHelper.readResource("/towers.bin");
                rockImage = UiHelper.loadImage("/towers.png");
            } else if (flag == 4096L) {
                fontData = UiHelper.readResource("/explosions.bin");
                frameImage = UiHelper.loadImage("/explosions.png");
            } else if (flag == 137438953472L) {
                createTileImage();
            } else if (flag != 32768L) {
                if (flag == 1152921504606846976L) {
                    decodeMarker = GameCanvas.menu.createPlayer(new StringBuffer().append("/MIg0.mid".substring(0, "/MIg0.mid".indexOf(".") - 1))
                            .append(cutsceneStep).append("/MIg0.mid".substring("/MIg0.mid".indexOf("."), "/MIg0.mid".length()))
                            .toString());
                    decodeBuffer = GameCanvas.menu.createPlayer("/MWin.mid");
                    decodeTotal = GameCanvas.menu.createPlayer("/MLost.mid");
                } else if (flag == 2305843009213693952L) {
                    decodeLast = GameCanvas.menu.createPlayer("/SPopOp.amr");
                    decodeNext = GameCanvas.menu.createPlayer("/STechBuy.amr");
                    buildSfx = GameCanvas.menu.createPlayer("/SBuild.amr");
                    decodeRepeat = GameCanvas.menu.createPlayer("/SUpgr.amr");
                    decodeCount = GameCanvas.menu.createPlayer("/SGatDel.amr");
                    citizenKillSfx = GameCanvas.menu.createPlayer("/SCitKill.amr");
                    decodeStartIndex = GameCanvas.menu.createPlayer("/SWin.amr");
                } else if (flag == 4611686018427387904L) {
                    decodeEndIndex = GameCanvas.menu.createPlayer("/SEnKill.amr");
                    citizenBuySfx = GameCanvas.menu.createPlayer("/SCitBuy.amr");
                    decodeTail = GameCanvas.menu.createPlayer("/SSurr.amr");
                    decodeHead = GameCanvas.menu.createPlayer("/SGatRep.amr");
                    decodeSpan = GameCanvas.menu.createPlayer("/SSell.amr");
                } else if (flag == 549755813888L) {
                    deathImage = UiHelper.loadImage("/de1");
                } else if (flag == 1099511627776L) {
                    deathImage = UiHelper.loadImage("/de3");
                }
            }
            elapsedMs |= bit;
            if (!flagC) {
                budget -= timeMillis() - startTime;
            }
            bit <<= 1;
        }
        if (elapsedMs == endTime) {
            if (flagA) {
                if (bestElapsedMs == 413406463497L) {
                    borderSize = 7 + lineHeight;
                    if ((canvasWidth = screenWidth - 4) > 240) {
                        canvasWidth = 240;
                    }
                    canvasHeight = (canvasHeight = screenHeight - 4) - borderSize;
                    buildColorSteps(rowImage.getWidth() - 32 >> 1, rowImage.getWidth() - 16 >> 1);
                } else if (bestElapsedMs == 8070450807125704342L) {
                    arrowDx = buttonSprite.tileWidth;
                    arrowDy = buttonSprite.tileHeight;
                    arrowOffsetX = arrowDx >> 1;
                    arrowOffsetY = arrowDy >> 1;
                    cellCountX = calcIndex(arrowDy << 16, 8388608);
                    scaleFactor = calcIndex(65536, arrowOffsetX << 16) + 1;
                    cellCountY = arrowDx * delayFrames;
                    mapPixelH = arrowDy * pendingCount;
                    holdTicks = screenWidth;
                    layoutBottom = 10 + headerSprite.tileHeight + (footerSprite.tileHeight > lineHeight2 ? (int) footerSprite.tileHeight : lineHeight2);
                    viewWidth = screenWidth;
                    viewHeight = screenHeight - layoutBottom - borderSize;
                    if (cellCountY < viewWidth) {
                        viewWidth = cellCountY;
                    }
                    if (mapPixelH < viewHeight) {
                        viewHeight = mapPixelH;
                    }
                    panelX2 = screenWidth - viewWidth >> 1;
                    panelY = (screenHeight - layoutBottom - borderSize - viewHeight >> 1) + layoutBottom;
                    clipLeft = panelX2 - 35;
                    animPhase = panelX2 + viewWidth + 35;
                    bannerY = panelY - arrowDy;
                    clipBottom = panelY + viewHeight + 54;
                    frameDelay4 = (maxCameraX = arrowOffsetX * delayFrames + panelX2) - (cellCountY - viewWidth);
                    minCameraY = (frameCount = -arrowOffsetY * delayFrames + panelY) - (mapPixelH - viewHeight);
                    bandY[0] = boardCells[0].length * buttonDown.tileWidth;
                    bandY[1] = boardCells[1].length * buttonDown.tileWidth;
                    bandY[2] = boardCells[2].length * buttonDown.tileWidth;
                    int labelSpace = buttonFire.tileHeight * 5;
                    if (60 > labelSpace) {
                        labelSpace = 60;
                    }
                    bandX[0] = buttonDown.tileHeight * boardCells[0][0].length + (borderSprite.tileHeight >> 1) + labelSpace + lineHeight2 + 2;
                    bandX[1] = buttonDown.tileHeight * boardCells[1][0].length + (borderSprite.tileHeight >> 1) + labelSpace + lineHeight2;
                    bandX[2] = buttonDown.tileHeight * boardCells[2][0].length + (borderSprite.tileHeight >> 1) + lineHeight2 + (buttonFire.tileHeight << 1);
                    popupCursorOffsetX = buttonDown.tileWidth - buttonUp.tileWidth >> 1;
                    maxRetries = buttonDown.tileHeight - buttonUp.tileHeight >> 1;
                    if (layoutReady) {
                        readSaveData();
                    } else {
                        menuCursor = Math.abs(random.nextInt());
                    }
                    if (mapMirrored) {
                        cutsceneTimer &= ~1;
                    } else {
                        cutsceneTimer |= 1;
                    }
                    cards[0].setOffset(arrowOffsetX, cards[0].tileHeight - arrowOffsetY);
                    updateBoss(menuCursor);
                    updateTrap(eraIndex);
                    int worldX = (cursorPositions[cursorTileY] << 7) + 64;
                    int worldY = (itemIndices[cursorTileY] << 7) + 64;
                    int screenX = worldX;
                    int diffX = worldX - worldY;
                    int avgY = screenX + worldY >> 1;
                    animDurations[cursorId] = (avgY << 8) + diffX;
                    animIndexes[cursorId] = activeCount2;
                    animFrames[activeCount2] = cursorId;
                    activeCount2++;
                    cursorX = diffX * cellCountX >> 16;
                    cursorY = avgY * cellCountX >> 16;
                    int baseX = (cursorPositions[cursorTileY] << 7) + 64;
                    int downY = (itemIndices[cursorTileY] + 1 << 7) + 64;
                    animDurations[dragStartY] = (baseX + downY >> 1 << 8) + (baseX - downY);
                    animIndexes[dragStartY] = activeCount2;
                    animFrames[activeCount2] = dragStartY;
                    activeCount2++;
                    int baseX2 = (cursorPositions[cursorTileY] << 7) + 64;
                    int upY = (itemIndices[cursorTileY] - 1 << 7) + 64;
                    animDurations[dropRightId] = (baseX2 + upY >> 1 << 8) + (baseX2 - upY);
                    animIndexes[dropRightId] = activeCount2;
                    animFrames[activeCount2] = dropRightId;
                    activeCount2++;
                    int fx = (cursorPositions[cursorTileX] + 1 << 7) + 64;
                    int fy = (itemIndices[cursorTileX] + 1 << 7) + 64;
                    int sx = fx;
                    int dxF = fx - fy;
                    int ay = sx + fy >> 1;
                    animDurations[leftCursorId] = (ay << 8) + dxF;
                    animIndexes[leftCursorId] = activeCount2;
                    animFrames[activeCount2] = leftCursorId;
                    activeCount2++;
                    isoX = dxF * cellCountX >> 16;
                    isoY = ay * cellCountX >> 16;
                    updateEnemy(0);
                    updatePlayer(1);
                    int nextX = cursorPositions[cursorTileY + 1];
                    int nextY = itemIndices[cursorTileY + 1];
                    int focus = nextX;
                    focusX = (viewWidth >> 1) + panelX2;
                    focusY = (viewHeight >> 1) + panelY;
                    cursorBp = focus;
                    ceilingHits = nextY;
                    offsetX = focusX - (cursorBp - ceilingHits) * arrowOffsetX;
                    offsetY = focusY - (cursorBp + ceilingHits) * arrowOffsetY;
                    deathCount = focusX;
                    lastY = focusY + arrowOffsetY;
                    if (offsetY > frameCount) {
                        int topBound;
                        if ((lastY -= offsetY - frameCount) < (topBound = panelY)) {
                            lastY = topBound;
                        }
                        offsetY = frameCount;
                    }
                    if (offsetY < minCameraY) {
                        int bottomBound;
                        if ((lastY += minCameraY - offsetY) > (bottomBound = panelY + viewHeight - cursorSprite.drawHeight)) {
                            lastY = bottomBound;
                        }
                        offsetY = minCameraY;
                    }
                    if (offsetX > maxCameraX) {
                        int leftBound;
                        if ((deathCount -= offsetX - maxCameraX) < (leftBound = panelX2)) {
                            deathCount = leftBound;
                        }
                        offsetX = maxCameraX;
                    }
                    if (offsetX < frameDelay4) {
                        int rightBound;
                        if ((deathCount += frameDelay4 - offsetX) > (rightBound = panelX2 + viewWidth - cursorSprite.drawWidth)) {
                            deathCount = rightBound;
                        }
                        offsetX = frameDelay4;
                    }
                    selectAtCenter();
                    createZoomImages();
                    clampFocus();
                    if (decodeFlag) {
                        updateEnemy(3);
                        dispatchCommand(KeyMap.getFireKeyCode());
                    } else {
                        showPanel(0, -1, true);
                    }
                    gravityTicks = 0;
                    jumpTicks = 0;
                }
            }
            return true;
        }
        return false;
    }

    // Unloads one asset and clears its bit in the loaded mask.
    private static void releaseAsset(long flag) {
        unloadAsset(flag);
        elapsedMs &= ~flag;
    }

    // Frees the resources belonging to one asset bit.
    private static void unloadAsset(long flag) {
        if (flag == 1L) {
            logoImage = null;
            return;
        }
        if (flag == 274877906944L) {
            arrow.release();
            arrow = null;
            return;
        }
        if (flag == 8L) {
            oasysData = null;
            backdrop = null;
            return;
        }
        if (flag == 131072L) {
            bottomArrow.release();
            bottomArrow = null;
            return;
        }
        if (flag == 65536L) {
            cursorSprite.release();
            cursorSprite = null;
            return;
        }
        if (flag == 128L) {
            arrowImage2 = null;
            return;
        }
        if (flag == 16L) {
            iconImage = null;
            return;
        }
        if (flag == 32L) {
            iconImage = null;
            return;
        }
        if (flag == 256L) {
            iconImage = null;
            return;
        }
        if (flag == 64L) {
            arrowImage2 = null;
            return;
        }
        if (flag == 512L) {
            if (fontColor >= 0) {
                selectFontSlot(fontColor);
                UiHelper.releaseFont();
                fontColor = -1;
                return;
            }
        } else if (flag == 1024L) {
            if (menuIndex >= 0) {
                selectFontSlot(menuIndex);
                UiHelper.releaseFont();
                menuIndex = -1;
                return;
            }
        } else {
            if (flag == 262144L) {
                headerSprite.release();
                headerSprite = null;
                return;
            }
            if (flag == 524288L) {
                footerSprite.release();
                footerSprite = null;
                return;
            }
            if (flag == 1048576L) {
                bottomImage = null;
                return;
            }
            if (flag == 2097152L) {
                frameUpImage = null;
                return;
            }
            if (flag == 4194304L) {
                bottomBorder = null;
                return;
            }
            if (flag == 8388608L) {
                borderSprite.release();
                borderSprite = null;
                return;
            }
            if (flag == 16777216L) {
                buttonDown.release();
                buttonDown = null;
                return;
            }
            if (flag == 33554432L) {
                buttonUp.release();
                buttonUp = null;
                return;
            }
            if (flag == 67108864L) {
                buttonFire.release();
                buttonFire = null;
                return;
            }
            if (flag == 134217728L) {
                cardSprites[0].release();
                cardSprites[0] = null;
                return;
            }
            if (flag == 268435456L) {
                cardSprites[1].release();
                cardSprites[1] = null;
                return;
            }
            if (flag == 536870912L) {
                cardSprites[2].release();
                cardSprites[2] = null;
                return;
            }
            if (flag == 1073741824L) {
                rowImage = null;
                return;
            }
            if (flag == 2048L) {
                backdropSprite.release();
                backdropSprite = null;
                return;
            }
            if (flag == 2147483648L) {
                cardMark = null;
                return;
            }
            if (flag == 4294967296L) {
                cardFrame = null;
                return;
            }
            if (flag == 8589934592L) {
                antSprite.release();
                antSprite = null;
                return;
            }
            if (flag == 17179869184L) {
                cliffSprites[0].release();
                cliffSprites[0] = null;
                return;
            }
            if (flag == 34359738368L) {
                cliffSprites[1].release();
                cliffSprites[1] = null;
                return;
            }
            if (flag == 8192L) {
                cardFlags = null;
                backgroundImage = null;
                return;
            }
            if (flag == 16384L) {
                cards[0].release();
                cards[0] = null;
                return;
            }
            if (flag == 4L) {
                arrowSprite.release();
                arrowSprite = null;
                return;
            }
            if (flag == 68719476736L) {
                buttonSprite.release();
                buttonSprite = null;
                return;
            }
            if (flag == 2L) {
                spriteData = null;
                rockImage = null;
                return;
            }
            if (flag == 4096L) {
                fontData = null;
                frameImage = null;
                return;
            }
            if (flag == 137438953472L) {
                mapBackdrop = null;
                return;
            }
            if (flag == 32768L) {
                for (int index = 0; index < 4; index++) {
                    panelImages[index] = null;
                }
                return;
            }
            if (flag == 1152921504606846976L) {
                GameCanvas.menu.releasePlayer(decodeMarker);
                GameCanvas.menu.releasePlayer(decodeBuffer);
                GameCanvas.menu.releasePlayer(decodeTotal);
                return;
            }
            if (flag == 2305843009213693952L) {
                GameCanvas.menu.releasePlayer(decodeLast);
                GameCanvas.menu.releasePlayer(decodeNext);
                GameCanvas.menu.releasePlayer(buildSfx);
                GameCanvas.menu.releasePlayer(decodeRepeat);
                GameCanvas.menu.releasePlayer(decodeCount);
                GameCanvas.menu.releasePlayer(citizenKillSfx);
                GameCanvas.menu.releasePlayer(decodeStartIndex);
                return;
            }
            if (flag == 4611686018427387904L) {
                GameCanvas.menu.releasePlayer(decodeEndIndex);
                GameCanvas.menu.releasePlayer(citizenBuySfx);
                GameCanvas.menu.releasePlayer(decodeTail);
                GameCanvas.menu.releasePlayer(decodeHead);
                GameCanvas.menu.releasePlayer(decodeSpan);
                return;
            }
            if (flag == 549755813888L) {
                deathImage = null;
                return;
            }
            if (flag == 1099511627776L) {
                deathImage = null;
            }
        }
    }

    public static void initGame() {
        currentScreen = GameCanvas.scores;
        GameCanvas.setProgress(70);
        textBuffer = new StringBuffer();
        decodeStep = lookupId(TextBundle.getCurrentName());
        spawnEnemies();
        if (Display.getDisplay(GameCanvas.midlet).numAlphaLevels() > 32) {
            highColorDisplay = true;
        } else {
            highColorDisplay = false;
        }
        initState(413406463497L, true, true, true);
        selectFontSlot(fontColor);
        loadParams();
        buildTechLookup();
        initBlockColors();
        resetState();
        GameCanvas.setProgress(100);
    }
}
