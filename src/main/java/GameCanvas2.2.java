import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {
    private static int screenWidth;
    private static int screenHeight;
    private static final String[] labels;
    private static byte mode;
    private static TileSprite mainSprite;
    private static Image arrowImage;
    private static final int[] codeTable;
    private static boolean highColorDisplay;
    private static int fontColor;
    private static int menuIndex;
    private static int viewMode;
    private static int rowCount2;
    private static int boardHeight;
    private static int[][] boardGrid;
    private static int mapPixelH;
    private static int mapPixelW;
    private static int mapTileSize;
    private static int offsetX;
    private static int offsetY;
    private static int scrollX;
    private static int scrollY;
    private static int panelX2;
    private static int panelY;
    private static int viewWidth;
    private static int viewHeight;
    private static int[] cursorPositions;
    private static int[] itemIndices;
    private static int[] pathFlags;
    private static int cellCountY;
    private static int cellCountX;
    private static TileSprite unitSprite;
    private static TileSprite effectSprite;
    private static final int[] configValues;
    private static int tileSize;
    private static int arrowOffsetX;
    private static int arrowOffsetY;
    private static final int[] waveValues;
    private static final int[] rewardValues;
    private static int timeLeft;
    private static int[] spawnDelays;
    private static int[] affinityTable;
    private static int[] growthTable;
    private static int cursorImageIndex;
    private static int lastLevelIndex;
    private static int[] itemSlots;
    private static int itemCount;
    private static int itemSelected;
    private static int affinity;
    private static int cameraY;
    private static int[] cloudYs;
    private static int[] depthKeys;
    private static int[] portalFrames;
    private static int activeCount2;
    private static int checksum;
    private static int energy2;
    private static int buildingIndex;
    private static int[] buildCosts;
    private static int bonusCountdown;
    private static int cursorStep;
    private static int cursorRange;
    private static final int[] flagTable;
    private static int levelIndex;
    private static int[][][] boardCells;
    private static int gravityTicks;
    private static int jumpTicks;
    private static int focusX;
    private static int focusY;
    private static int cursorBp;
    private static int ceilingHits;
    private static int cellRow;
    private static int cellCol;
    private static int doorState;
    private static int leverState;
    private static int moveDelta;
    private static int selectedIndex;
    private static boolean exitOpen;
    private static TileSprite cursorSprite;
    private static boolean canAnimate;
    private static int deathCount;
    private static int lastY;
    private static int infoX;
    private static int flashTicks;
    private static int scaleFactor;
    private static int activeUnits;
    private static int[] towerTypes;
    private static int[] towerLevels;
    private static int[] birdXs;
    private static int[] birdYs;
    private static int[] fishXs;
    private static int[] fishYs;
    private static int[] coinXs;
    private static int[] coinYs;
    private static int[] keyXs;
    private static int[] keyYs;
    private static int[][] targetLists;
    private static int[] slotIcon;
    private static int towerCount;
    private static int upgradeIndex;
    private static int[] upgradeRates;
    private static int bossHealth;
    private static int[] bossPhases;
    private static final int[][] cloudLayers;
    private static int[] bossTargets;
    private static int[][] pathPoints;
    private static int[][] unitStats2;

    private static Image rockImage;
    private static byte[] spriteData;

    private static final int[] columnOrder;
    private static final int[] cellOrder;
    private static final Image[] panelImages;
    private static final int[] tileCounts;
    private static final int[] tileIndexes;

    private static int colorCurrent; // 当前画笔颜色
    private static int colorAccent;
    private static int arcAngle; // 旋转圆弧的角度

    private static Image bottomImage;
    private static Image frameUpImage;
    private static Image bottomBorder;
    private static TileSprite borderSprite; // 面板边框

    private static boolean attackPending;
    private static Image mapBackdrop;
    private static TextLayout infoPanel;
    private static int dialogueIndex;
    private static int dialogChoice;

    private static final int[][] colorPairs;
    private static final int[] colorWeights;
    private static final int[][][] colorSteps;

    private static int ammoDisplay;
    private static int decodeRepeat;
    private static int decodeCount;
    private static int citizenBuySfx;
    private static int decodeHead;
    private static int decodeSpan;

    private static void moveCursor(int keyCode) {
        cursorStep = 1;
        cursorRange = 10;

        int x = cursorBp;
        int y = ceilingHits;

        // 跳过地图之外的格子
        if (KeyMap.isLeft(keyCode)) {
            do {
                x = --x < 0 ? boardCells[levelIndex].length - 1 : x;
            } while (boardCells[levelIndex][x][y] < 0 && x != cursorBp);
            moveCursor(x, y);
        } else if (KeyMap.isRight(keyCode)) {
            do {
                x = ++x >= boardCells[levelIndex].length ? 0 : x;
            } while (boardCells[levelIndex][x][y] < 0 && x != cursorBp);
            moveCursor(x, y);
        } else if (KeyMap.isUp(keyCode)) {
            do {
                y = --y < 0 ? boardCells[levelIndex][0].length - 1 : y;
            } while (boardCells[levelIndex][x][y] < 0 && y != ceilingHits);
            moveCursor(x, y);
        } else if (KeyMap.isDown(keyCode)) {
            do {
                y = ++y >= boardCells[levelIndex][0].length ? 0 : y;
            } while (boardCells[levelIndex][x][y] < 0 && y != ceilingHits);
            moveCursor(x, y);
        } else if (KeyMap.isFire(keyCode)) {
            int cellValue = boardCells[levelIndex][cursorBp][ceilingHits];
            if (flagTable[cellValue] == 1) {
                if (cellValue == 6) { // 拆除炮塔并返还费用
                    // 格子中记录的炮塔槽位
                    int w = (boardGrid[cellRow][cellCol] & 0x3FC00) >> 11;
                    fishYs[w] = -1;
                    boardGrid[birdYs[w]][fishXs[w]] &= ~0x3FC00;
                    checksum += unitStats2[birdXs[w]][4]
                            * bossPhases[bossHealth] >> 7;
                    towerCount--;
                    cloudYs[portalFrames[w + cameraY]] = -1;
                    activeCount2--;
                    refreshTowers();
                    selectSlot(decodeSpan);
                    updatePlayer(1);
                    moveCursor(cursorBp = cellRow, ceilingHits = cellCol);
                } else if (cellValue == 5) { // 升级
                    int w = (boardGrid[cellRow][cellCol] & 0x3FC00) >> 11;
                    if (fishYs[w] >= 0
                            && towerLevels[w] < bossTargets[towerTypes[w]]) {
                        int level = ++towerLevels[w];
                        int type = towerTypes[w];

                        keyYs[w] = pathPoints[unitStats2[cloudLayers[type][level]][1]][0]
                                - (pathPoints[unitStats2[birdXs[w]][1]][0] - keyYs[w]);

                        checksum -= unitStats2[birdXs[w]][5]
                                * upgradeRates[upgradeIndex] >> 7;

                        birdXs[w] = cloudLayers[type][level];

                        slotIcon[w] = unitStats2[birdXs[w]][6];

                        // 立即刷新攻击范围
                        updateTargets(w);
                    }
                    updatePlayer(1);
                    moveCursor(cursorBp = cellRow, ceilingHits = cellCol);
                    selectSlot(decodeRepeat);
                } else if (cellValue == 12) {
                    updatePlayer(1);
                    moveCursor(cursorBp = cellRow, ceilingHits = cellCol);

                } else {
                    if (cellValue < 5) {
                        // 上限
                        if (towerCount < activeUnits) {
                            updatePlayer(3);

                            int ppx = cellRow;
                            int ppy = cellCol;
                            gravityTicks = cellRow = cursorBp;
                            jumpTicks = cellCol = ceilingHits;
                            cursorBp = ppx;
                            ceilingHits = ppy;
                            moveCursor(cursorBp, ceilingHits);

                            if (!exitOpen) {
                                dispatchCommand(KeyMap.getFireKeyCode());
                            }
                        }
                    } else {
                        if (cellValue == 7) {
                            showPanel(2, -1, true);
                        } else if (cellValue == 10) {
                            selectSlot(decodeCount);
                            timeLeft = 0;
                            updateEnemy(2);
                            updatePlayer(1);
                            moveCursor(cursorBp = cellRow, ceilingHits = cellCol);
                        } else if (cellValue == 8) {
                            selectSlot(decodeHead);
                            checksum -= itemSelected;
                            timeLeft = itemCount;
                            ammoDisplay = 36;
                            updatePlayer(1);
                            moveCursor(cursorBp = cellRow, ceilingHits = cellCol);
                        } else if (cellValue == 9) {
                            selectSlot(decodeRepeat);
                            checksum -= affinity;
                            cursorImageIndex++;
                            timeLeft = itemCount = spawnDelays[cursorImageIndex];
                            ammoDisplay = 36;
                            affinity = affinityTable[cursorImageIndex];
                            itemSelected = growthTable[cursorImageIndex];
                            if (lastLevelIndex >= 0) {
                                itemSelected = itemSelected
                                        * itemSlots[lastLevelIndex] >> 7;
                            }
                            updatePlayer(1);
                            moveCursor(cursorBp = cellRow, ceilingHits = cellCol);
                        } else if (cellValue == 11) {
                            selectSlot(citizenBuySfx);
                            energy2++;

                            checksum -= buildCosts[buildingIndex];

                            if (bonusCountdown > 0) {
                                if ((--bonusCountdown) == 0) {
                                    bonusCountdown = 3;
                                    energy2++;
                                }
                            }
                        } else if (cellValue == 13) {
                            dialogChoice = 0;
                            attackPending = true;
                            showPanel(10, -1, false);
                        }
                    }
                }
            }
        } else if (KeyMap.isLeftSoftKey(keyCode)) {
            dispatchCommand(KeyMap.getFireKeyCode());
        } else if (KeyMap.isRightSoftKey(keyCode)) {
            updatePlayer(1);
            moveCursor(cursorBp = cellRow, ceilingHits = cellCol);
        }
    }

    private static void selectAtCenter() {
        // 把屏幕坐标换算回地图格子坐标
        int xx;
        int yy;
        int x = deathCount - offsetX;
        int y = lastY - offsetY;
        xx = 2 * y + x >> 1;
        yy = xx - x;

        xx = xx * scaleFactor >> 16;
        yy = yy * scaleFactor >> 16;
        moveCursor(xx, yy);
    }

    private static void moveCursor(int x, int y) {
        if (x == -2) {
            focusX = -1;
        } else if (x >= 0 && y >= 0) {
            if (viewMode == 2) {
                // 越界
                if (x >= boardCells[levelIndex].length
                        || y >= boardCells[levelIndex][0].length) {
                    return;
                }

                if (boardCells[levelIndex][x][y] < 0) {
                    return;
                } else {
                    cursorBp = x;
                    ceilingHits = y;
                }
                moveDelta = 0;
            } else {
                if (x >= rowCount2 || y >= boardHeight) {
                    return;
                }

                if ((boardGrid[x][y] & 1) != 0) {
                    return;
                }

                focusX = deathCount;
                focusY = lastY;

                // 格子在屏幕上的位置
                infoX = offsetX + (x - y) * arrowOffsetX;
                flashTicks = offsetY + (x + y + 1) * arrowOffsetY;

                if (canAnimate) {
                    deathCount = focusX = infoX;
                    lastY = focusY = flashTicks;

                    // 边界控制
                    if (focusX > panelX2 + viewWidth - cursorSprite.tileWidth) {
                        focusX = panelX2 + viewWidth - cursorSprite.tileWidth;
                    }

                    if (focusY > panelY + viewHeight - cursorSprite.tileHeight) {
                        focusY = panelY + viewHeight - cursorSprite.tileHeight;
                    }
                }

                cursorBp = x;
                ceilingHits = y;

                if (viewMode == 1) {
                    int xy;
                    if (((xy = boardGrid[cursorBp][ceilingHits]) & 0x6)
                            != 0
                            || (xy & 0x400) == 0) {
                        moveDelta = 0;
                    } else {
                        moveDelta = doorState;
                        colorCurrent = 0xffffff;
                        selectedIndex = (xy & 0x3FC00) >> 11;
                    }
                } else if (viewMode == 3) {
                    if (((boardGrid[x][y] & 0x6) == 0
                            && (boardGrid[x][y] & 0x400) == 0)) {
                        colorCurrent = 0xC9E931;
                    } else {
                        colorCurrent = 0xB54631;
                    }

                    moveDelta = leverState;
                    int c = boardCells[0][cellRow][cellCol];
                    int enemyIndex;
                    if ((enemyIndex = bossTargets[c]) > 0) {
                        enemyIndex--;
                    }

                    selectedIndex = cloudLayers[c][enemyIndex];
                } else {
                    moveDelta = 0;
                }
            }
        }
    }

    private static String towerNameKey(int index) {
        return TextBundle.getText(new StringBuffer().append("towNa")
                .append(index).toString());
    }

    private static String firingRateKey(int index) {
        return TextBundle.getText(new StringBuffer().append("firRat")
                .append(index).toString());
    }

    private static String towerTypeKey(int index) {
        return TextBundle.getText(new StringBuffer().append("towType")
                .append(index).toString());
    }

    private static String rangeKey(int index) {
        return TextBundle.getText(new StringBuffer().append("range")
                .append(index).toString());
    }

    private static void createZoomImages() {
        int[][] rgbs = new int[4][];

        for (int i = 0; i < 4; ++i) {
            cellOrder[i] = (columnOrder[i] << 7) + 64;
            cellOrder[i] = cellOrder[i] * cellOrder[i];
            tileCounts[i] = calcIndex(
                    ((2 * (columnOrder[i]) + 1) << 1) * (tileSize >> 2) << 16,
                    codeTable[2]) >> 16;
            tileIndexes[i] = tileCounts[i] >> 1;

            if (highColorDisplay) {
                arrowImage = Image.createImage(tileCounts[i], tileIndexes[i]);
                Graphics g = arrowImage.getGraphics();

                g.setColor(0, 0, 0);
                g.fillRect(0, 0, tileCounts[i], tileIndexes[i]);
                g.setColor(colorAccent);
                g.fillArc(0, 0, tileCounts[i], tileIndexes[i], 0, 360);
                rgbs[i] = new int[tileCounts[i] * tileIndexes[i]];
                arrowImage.getRGB(rgbs[i], 0, tileCounts[i], 0, 0,
                        tileCounts[i], tileIndexes[i]);
                // 黑色变透明，其余变半透明
                for (int j = 0; j < rgbs[i].length; ++j) {
                    if (rgbs[i][j] == 0xff000000) {
                        rgbs[i][j] = 0;
                    } else {
                        rgbs[i][j] = (rgbs[i][j] & 0xffffff) | 0x4f000000;
                    }
                }
                panelImages[i] = Image.createRGBImage(rgbs[i], tileCounts[i],
                        tileIndexes[i], true);
            }
        }
    }

    private static void drawRotatingRing(Graphics g, int index, int x,
                                         int y) {
        if (arcAngle >= 0) {
            if ((arcAngle += 18) > 360) {
                arcAngle = -18;
            }
        } else {
            if ((arcAngle -= 18) < -360) {
                arcAngle = 18;
            }
        }

        int width = tileCounts[index];
        int height = tileIndexes[index];
        x -= width >> 1;
        y -= height >> 1;

        if (highColorDisplay) {
            GraphicsHelper.drawImage(g, panelImages[index], x, y, 0);
        }
        GraphicsHelper.setColor(g, colorCurrent);

        if (arcAngle >= 0) {
            g.drawArc(x, y, width, height, 0, arcAngle);
            g.fillArc(x, y, width, height, arcAngle, 10);
        } else {
            g.drawArc(x, y, width, height, -arcAngle, 360 + arcAngle);
            g.fillArc(x, y, width, height, -arcAngle, 10);
        }
    }

    private static void drawSprite(Graphics g, int clipX, int clipY,
                                   int clipWidth, int clipHeight) {
        drawTiles(g, spriteData, rockImage, clipX, clipY, clipWidth,
                clipHeight - 54);
    }

    private static void addTower(int xCost, int xKind, int xx, int yy) {
        if (xCost < 5 && towerCount < activeUnits) {
            // 找到空位
            int w;
            for (w = 0; w < activeUnits && fishYs[w] >= 0; w++) {
            }
            towerCount++;

            // 在格子中记录槽位
            boardGrid[xx][yy] |= (w << 11) | 0x400;
            birdYs[w] = xx;
            fishXs[w] = yy;

            keyYs[w] = pathPoints[unitStats2[cloudLayers[xCost][xKind]][1]][0];

            towerTypes[w] = xCost;
            towerLevels[w] = xKind;

            birdXs[w] = cloudLayers[xCost][xKind];

            slotIcon[w] = unitStats2[birdXs[w]][6];

            int px = (xx << 7) + 64;
            int py = (yy << 7) + 64;
            fishYs[w] = px;
            coinXs[w] = py;
            int diff = px - py;
            int sum = px + py >> 1;
            depthKeys[w + cameraY] = (sum << 8) + diff;
            cloudYs[activeCount2] = cameraY + w;
            portalFrames[cameraY + w] = activeCount2;
            activeCount2++;

            refreshTowers();

            coinYs[w] = diff * mapPixelH >> 16;
            keyXs[w] = sum * mapPixelH >> 16;
            updateTargets(w);
        }
    }

    private static void updateTargets(int index) {
        int w = cellCountY;
        int c = columnOrder[slotIcon[index]];
        int i = 0;

        boolean pre = false;

        // 记录进入和离开攻击范围的路径点
        while (w >= cellCountX) {
            if (Math.abs(birdYs[index] - cursorPositions[w]) <= c
                    && Math.abs(fishXs[index] - itemIndices[w]) <= c) {
                if (!pre) {
                    if (w < cellCountY) {
                        targetLists[index][i] = w + 1;
                        i++;
                    }
                }
                pre = true;
                targetLists[index][i] = w;
                i++;
            } else {
                if (pre) {
                    pre = false;
                    targetLists[index][i] = w;
                    i++;
                }
            }

            --w;
        }

        // 剩余位置填 -1
        while (i < 200) {
            targetLists[index][i] = -1;
            ++i;
        }
    }

    private static void createTileImage() {
        if (highColorDisplay) {
            int[] rgbData = new int[256];

            for (int i = 0; i < rgbData.length; ++i) {
                rgbData[i] = 0xbb000000; // 半透明
            }

            mapBackdrop = Image.createRGBImage(rgbData, 16, 16, true);
        }
    }

    private static void drawProgress(int x, int y, int width, int height) {
        int y2;
        if (height >= 0) {
            y2 = y + height - 3;
        } else {
            y2 = y + 3;
        }

        infoPanel.layout(x + 2, y + 3, x + width - 10, y2, 0);
        if (infoPanel.visibleLines >= infoPanel.lineCount) {
            infoPanel.offsetX = 3;
        } else {
            infoPanel.offsetX = 0;
        }
    }

    private static boolean drawPanel(Graphics g, int x, int y, int width,
                                     int height, boolean overlay) {
        boolean titleDrawn = false;

        if (overlay) {
            y += bottomBorder.getHeight() - 3;
            height -= bottomImage.getHeight() + bottomBorder.getHeight() - 3;
        }

        int innerX = x + 7;
        int innerY = y + 7;
        int innerWidth = width - 14;
        int innerHeight = height - 14;

        drawBackground(g, innerX, innerY, innerWidth, innerHeight);
        int y2 = innerY + innerHeight;

        if (highColorDisplay) {
            while (innerY < y2) {
                int x2 = x + 7 + innerWidth;

                for (innerX = x + 7; innerX < x2; innerX += 16) {
                    GraphicsHelper.drawImage(g, mapBackdrop, innerX, innerY, 0);
                }

                innerY += 16;
            }
        } else {
            GraphicsHelper.setColor(g, 0);
            GraphicsHelper.fillRect(g, innerX, innerY, innerWidth, innerHeight);
        }

        // 上下边框
        int edgeX = x + borderSprite.tileWidth;
        int edgeWidth = width - (borderSprite.tileWidth << 1);
        int bottomY = y + height - borderSprite.tileHeight;
        drawBackground(g, edgeX, y, edgeWidth, height);
        int edgeEnd = edgeX + edgeWidth;
        while (edgeX < edgeEnd) {
            borderSprite.setFrame(7);
            borderSprite.setCursor(edgeX, y);
            borderSprite.paint(g);
            borderSprite.setFrame(8);
            borderSprite.setCursor(edgeX, bottomY);
            borderSprite.paint(g);
            edgeX += borderSprite.tileWidth;
        }

        // 左右边框
        int rightX = x + width - borderSprite.tileWidth;
        int edgeHeight = height - (borderSprite.tileHeight << 1);
        int edgeY = y + borderSprite.tileHeight;
        drawBackground(g, x, edgeY, width, edgeHeight);
        int edgeYEnd = edgeY + edgeHeight;
        while (edgeY < edgeYEnd) {
            borderSprite.setFrame(2);
            borderSprite.setCursor(x, edgeY);
            borderSprite.paint(g);
            borderSprite.setFrame(3);
            borderSprite.setCursor(rightX, edgeY);
            borderSprite.paint(g);
            edgeY += borderSprite.tileHeight;
        }

        drawBackground(g, 0, 0, screenWidth, screenHeight);

        // 四个角
        int cornerX = x + width - borderSprite.tileWidth;
        int cornerY = y + height - borderSprite.tileHeight;
        borderSprite.setFrame(0);
        borderSprite.setCursor(x, y);
        borderSprite.paint(g);
        borderSprite.setFrame(1);
        borderSprite.setCursor(cornerX, y);
        borderSprite.paint(g);
        borderSprite.setFrame(5);
        borderSprite.setCursor(x, cornerY);
        borderSprite.paint(g);
        borderSprite.setFrame(6);
        borderSprite.setCursor(cornerX, cornerY);
        borderSprite.paint(g);

        if (overlay) {
            int frameWidth = width - (borderSprite.tileWidth - 9 << 1);

            int startY = y - frameUpImage.getHeight();
            int y3 = startY + height + bottomImage.getHeight()
                    + frameUpImage.getHeight();

            if (frameWidth >= frameUpImage.getWidth()) {
                int frameX = x + (width - frameUpImage.getWidth() >> 1);
                GraphicsHelper.drawImage(g, frameUpImage, frameX, startY, 0);
                GraphicsHelper.drawImage(g, bottomImage, frameX, y + height, 0);
            } else {
                // 面板太窄时左右两半分别裁剪绘制
                int frameX = x + 9;
                drawBackground(g, frameX, startY, frameWidth >> 1, y3);
                GraphicsHelper.drawImage(g, frameUpImage, frameX, startY, 0);
                GraphicsHelper.drawImage(g, bottomImage, frameX, y + height, 0);
                drawBackground(g, frameX + (frameWidth >> 1), startY, frameWidth >> 1, y3);
                int frameX2 = frameX - (frameUpImage.getWidth() - frameWidth);
                GraphicsHelper.drawImage(g, frameUpImage, frameX2, startY, 0);
                GraphicsHelper.drawImage(g, bottomImage, frameX2, y + height, 0);

                drawBackground(g, 0, 0, screenWidth, screenHeight);
            }

            if (width - (borderSprite.tileWidth << 1) > frameUpImage
                    .getWidth() - bottomBorder.getWidth()) {
                int titleX = x + (width - bottomBorder.getWidth() >> 1);
                int titleY = y - bottomBorder.getHeight() + 3;
                GraphicsHelper.drawImage(g, bottomBorder, titleX, titleY, 0);
                titleDrawn = true;
            }
        }

        return titleDrawn;
    }

    private static String civKey(int index) {
        return TextBundle.getText(new StringBuffer().append("civ")
                .append(index).toString());
    }

    private static String enemyKey(int index) {
        return TextBundle.getText(new StringBuffer().append("en").append(index)
                .toString());
    }

    private static void playSound(int index) {
        dialogueIndex = index;
        showPanel(9, -1, true);
    }

    private static void buildColorSteps(int firstWeight, int secondWeight) {
        colorWeights[0] = firstWeight;
        colorWeights[1] = secondWeight;
        int pairCount = colorPairs.length;

        for (int pair = 0; pair < pairCount; ++pair) {
            int from = colorPairs[pair][0];
            int to = colorPairs[pair][1];
            int fromR = from >> 16 & 255;
            int fromG = from >> 8 & 255;
            int fromB = from & 255;
            int toR = to >> 16 & 255;
            int toG = to >> 8 & 255;
            int toB = to & 255;

            // 16.16 定点数的每步颜色增量
            for (int weight = 0; weight < 2; ++weight) {
                colorSteps[pair][weight][0] =
                        (fromR - toR << 16) / colorWeights[weight];
                colorSteps[pair][weight][1] =
                        (fromG - toG << 16) / colorWeights[weight];
                colorSteps[pair][weight][2] =
                        (fromB - toB << 16) / colorWeights[weight];
            }
        }
    }

    private static void drawGradientBar(Graphics g, int type, int x, int y,
                                        int size, boolean toggle, boolean reverse) {
        int y2 = y + size;
        int xy = toggle ? 1 : 0;
        size = colorWeights[xy];

        int startColor;
        int endColor;
        int stepR;
        int stepG;
        int stepB;

        if (reverse) {
            startColor = colorPairs[type][1];
            endColor = colorPairs[type][0];
            stepR = colorSteps[type][xy][0];
            stepG = colorSteps[type][xy][1];
            stepB = colorSteps[type][xy][2];
        } else {
            startColor = colorPairs[type][0];
            endColor = colorPairs[type][1];
            stepR = -colorSteps[type][xy][0];
            stepG = -colorSteps[type][xy][1];
            stepB = -colorSteps[type][xy][2];
        }

        int red = startColor & 0xFF0000;
        int green = (startColor & 0xFF00) << 8;
        int blue = (startColor & 0xFF) << 16;
        --size;

        for (int i = 0; i < size; ++i) {
            GraphicsHelper.setColorRgb(g, red >> 16, green >> 16, blue >> 16);
            GraphicsHelper.drawLine(g, x, y, x, y2);
            ++x;
            red += stepR;
            green += stepG;
            blue += stepB;
        }

        GraphicsHelper.setColor(g, endColor);
        GraphicsHelper.drawLine(g, x, y, x, y2);
    }
}
