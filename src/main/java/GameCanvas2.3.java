import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {
    private static int screenWidth;
    private static int screenHeight;
    private static StringBuffer textBuffer;
    private static final String[] labels;
    private static byte gameMode;
    private static byte speedMode;
    private static int frameDelay;
    private static int fontColor;
    public static int lineHeight;
    private static int menuIndex;
    private static int lineHeight2;
    private static int lineDelta;
    private static int textureWidth;
    private static int rowCount2;
    private static int tableHead;
    private static int offsetX;
    private static int maxScrollY;
    private static int offsetY;
    private static int frameDelay4;
    private static int maxCameraX;
    private static int panelY;
    private static int viewWidth;
    private static int viewHeight;
    private static int menuCursor;
    private static int timeLeft;
    private static int[] spawnDelays;
    private static int[] affinityTable;
    private static int[] growthTable;
    private static int[] itemSlots;
    private static int itemCount;
    private static int slotCapacity;
    private static int effectOffset;
    private static int cameraY;
    private static int cameraX;
    private static int dragStartX;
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
    private static int loadResult;
    private static int checksum;
    private static int hintTimerC;
    private static int maxHealth;
    private static int fullHealth;
    private static int maxMana;
    private static int hintTimerA;
    private static int hintTimerB;
    private static int fontSize;
    private static int hintTimerD;
    private static int[] expTable;
    private static int energy2;
    private static int[] buildCosts;
    private static int endCount;
    private static int lastMoveB;
    private static int bonusCountdown;
    private static int currentWeapon;
    private static TileSprite antSprite;
    private static int[] enemyLayout;
    private static int enemyCounter;
    private static int[][] unitStats;
    private static final int[] alive;
    private static final int[] enemyY;
    private static int energyScale;
    private static int titleDelay;
    private static int introStep;
    private static int outroStep;
    private static int[] enemyHp;
    private static boolean exitOpen;
    private static int activeUnits;
    private static int[] cloudXs;
    private static int[] cloudYs;
    private static int[] birdXs;
    private static int[] birdYs;
    private static int[] fishXs;
    private static int[] fishYs;
    private static int[] coinXs;
    private static int[] coinYs;
    private static int[] keyXs;
    private static int[] keyYs;
    private static int[][] targetLists;
    private static int[] treeXs;
    private static int[] slotIcon;
    private static int towerCount;
    private static int[] portalFrames;
    private static int[] bossPhases;
    private static int[][] bossPatterns;
    private static int bossTimer;
    private static int[][] pathPoints;
    private static int[] ammoTable;
    private static int[][] unitStats2;
    private static int maxUnits;
    private static int[] bulletX;
    private static int[] bulletY;
    private static int[] bulletOwner;
    private static int[] bulletDx;
    private static int[] bulletDy;
    private static int[] bulletTargetX;
    private static int[] bulletTargetY;
    private static int[] bulletSteps;
    private static TileSprite borderSprite;
    private static boolean inGame;
    private static TextLayout infoPanel;
    private static int saveIndex;
    private static int cutsceneTimer;
    private static int lastCommand2;
    private static int lastCommandArg;
    private static boolean dialogueDone;
    private static int contentX;
    private static int anchorX;
    private static int contentWidth;
    private static int anchorY;
    private static final int[] levelFlags;
    private static int extraPoints;
    private static Image rowImage;
    private static int keyRepeatDelay;
    private static int keyRepeatRate;
    private static int keyRepeatCount;
    private static boolean isScrollable;
    private static int scrollDelay;
    private static TileSprite headerSprite;
    private static TileSprite footerSprite;
    private static int ammoDisplay;
    private static int holdTicks;
    private static int layoutBottom;
    private static int borderSize;
    private static final int[] gestureBuffer;
    private static int gestureIndex;
    private static int[] gestureHistory;
    private static TileSprite arrow;
    private static boolean hasCommands;
    private static int currentScreen2;
    private static int menuCursorRow;
    private static int menuCursorCol;
    private static int listTop;
    private static int listHeight2;
    private static int menuPageCount;
    private static int menuPage;
    private static boolean menuWrap;
    private static int listLength;
    private static int decodeIndex;
    private static boolean debugOverlay;
    private static boolean debugGrid;
    private static final String[][] gridLabels;
    private static int keyCodePrev;
    private static int keyTimeout;
    private static int cellSize;
    private static long elapsedMs;
    private static long endTime;
    private static long bestElapsedMs;
    private static long epochOffset;
    private static boolean flagA;
    private static boolean flagB;
    private static boolean flagC;
    private static DataInputStream resourceStream;
    private static ByteArrayInputStream saveBuffer;
    private static boolean layoutReady;
    private static byte lastCommand;

    // Fills the flash palette with darkening shades, brightest at the last index.
    private static void initFlashColors() {
        int red = 150;
        int green = 16;
        for (int idx = 5; idx >= 0; idx--) {
            gestureBuffer[idx] = red << 16 | green << 8;
            red -= 25;
            green -= 2;
        }
    }

    private static void paintHud(Graphics graphics) {
        Platform.setColor(graphics, 0);
        int i;
        int j;
        int slot = holdTicks / 8;
        int bottom = 0 + layoutBottom;
        setClip(graphics, 0, 0, holdTicks, layoutBottom);
        Platform.fillRect(graphics, 0, 0, screenWidth, layoutBottom);
        int slotX0 = slot - (headerSprite.tileWidth >> 1);
        headerSprite.setFrame(0);
        headerSprite.setCursor(slotX0, 0);
        headerSprite.paint(graphics);
        int slotX1 = slotX0 + (slot << 1);
        headerSprite.setFrame(1);
        headerSprite.setCursor(slotX1, 0);
        headerSprite.paint(graphics);
        int slotX2 = slotX1 + (slot << 1);
        headerSprite.setFrame(3);
        headerSprite.setCursor(slotX2, 0);
        headerSprite.paint(graphics);
        int slotY = headerSprite.tileHeight + 2;
        int bannerX = slot - (footerSprite.tileWidth >> 1);
        footerSprite.setFrame(0);
        footerSprite.setCursor(bannerX, slotY);
        footerSprite.paint(graphics);
        i = ammoDisplay;
        if (i > 0) {
            setClip(graphics, bannerX, slotY, i + 3, footerSprite.tileHeight);
            footerSprite.setFrame(1);
            footerSprite.paint(graphics);
            setClip(graphics, 0, 0, screenWidth, screenHeight);
        }
        setFontColor(menuIndex);
        int labelX1 = slot + (slot << 1);
        textBuffer.setLength(0);
        textBuffer.append(checksum);
        Platform.drawString(graphics, textBuffer.toString(), labelX1 - (Platform.stringWidth2(null, textBuffer.toString()) >> 1), slotY, 0);
        int labelX2 = labelX1 + (slot << 1);
        textBuffer.setLength(0);
        textBuffer.append(loadResult);
        Platform.drawString(graphics, textBuffer.toString(), labelX2 - (Platform.stringWidth2(null, textBuffer.toString()) >> 1), slotY, 0);
        int labelX3 = labelX2 + (slot << 1);
        i = gestureIndex;
        if (i >= 0) {
            Platform.setColor(graphics, gestureBuffer[i]);
            Platform.fillRect(graphics, holdTicks - (slot << 1), 0, slot << 1, layoutBottom);
            gestureIndex--;
        }
        headerSprite.setFrame(4);
        headerSprite.setCursor(holdTicks - slot - (headerSprite.tileWidth >> 1), 0);
        headerSprite.paint(graphics);
        textBuffer.setLength(0);
        textBuffer.append(energy2);
        Platform.drawString(graphics, textBuffer.toString(), labelX3 - (Platform.stringWidth2(null, textBuffer.toString()) >> 1), slotY, 0);
        i = 0;
        setClip(graphics, 0, 0, holdTicks, layoutBottom);
        borderSprite.setFrame(9);
        while (i < bottom) {
            int cellX = (slot << 1) - (borderSprite.tileWidth >> 1);
            borderSprite.setCursor(cellX, i);
            borderSprite.paint(graphics);
            cellX += slot << 1;
            borderSprite.setCursor(cellX, i);
            borderSprite.paint(graphics);
            borderSprite.setCursor(cellX + (slot << 1), i);
            borderSprite.paint(graphics);
            i += borderSprite.tileWidth;
        }
        j = 0;
        setClip(graphics, 0, 0, screenWidth, screenHeight);
        int footerY = screenHeight - borderSize;
        Platform.fillRect(graphics, 0, footerY, screenWidth, borderSize);
        while (j < screenWidth) {
            int labelY = layoutBottom - borderSprite.tileHeight;
            borderSprite.setFrame(8);
            borderSprite.setCursor(j, labelY);
            borderSprite.paint(graphics);
            borderSprite.setFrame(7);
            borderSprite.setCursor(j, footerY);
            borderSprite.paint(graphics);
            j += borderSprite.tileWidth;
        }
    }

    // Reads the game tables from /params.bin and sizes the object arrays from them.
    private static void loadParams() {
        try {
            int i;
            int j;
            int n;
            int m;
            DataInputStream dIn = new DataInputStream(openResource(((Object) MainMidlet.instance).getClass(), "/params.bin"));
            n = dIn.readShort();
            unitStats2 = new int[n][9];
            for (i = 0; i < n; i++) {
                for (j = 0; j < 9; j++) {
                    unitStats2[i][j] = dIn.readShort();
                }
            }

            n = dIn.readShort();
            unitStats = new int[n][12];
            for (i = 0; i < n; i++) {
                for (j = 0; j < 12; j++) {
                    unitStats[i][j] = dIn.readShort();
                }
            }

            n = dIn.readShort();
            m = dIn.readShort();
            bossPatterns = new int[n][m];
            for (i = 0; i < n; i++) {
                for (j = 0; j < m; j++) {
                    bossPatterns[i][j] = dIn.readShort();
                }
            }

            n = dIn.readShort();
            pathPoints = new int[n][2];
            for (i = 0; i < n; i++) {
                pathPoints[i][0] = dIn.readShort();
                pathPoints[i][1] = dIn.readShort();
            }

            n = dIn.readShort();
            enemyLayout = new int[n];
            for (i = 0; i < n; i++) {
                enemyLayout[i] = dIn.readShort();
            }

            n = dIn.readShort();
            ammoTable = new int[n];
            for (i = 0; i < n; i++) {
                ammoTable[i] = dIn.readShort();
            }

            n = dIn.readShort();
            gestureHistory = new int[n];
            for (i = 0; i < n; i++) {
                gestureHistory[i] = dIn.readShort();
            }

            buildCosts = new int[4];
            for (i = 0; i < 4; i++) {
                buildCosts[i] = gestureHistory[i + 2];
            }

            spawnDelays = new int[3];
            affinityTable = new int[3];
            growthTable = new int[3];
            for (i = 0; i < 3; i++) {
                spawnDelays[i] = gestureHistory[i + 15];
                affinityTable[i] = gestureHistory[i + 18];
                growthTable[i] = gestureHistory[i + 21];
            }

            affinityTable[2] = -1;
            itemSlots = new int[]{gestureHistory[24]};
            bossPhases = new int[2];
            bossPhases[0] = gestureHistory[25];
            bossPhases[1] = gestureHistory[26];
            portalFrames = new int[]{128, 0};
            portalFrames[1] = gestureHistory[27];
            hintTimerB = gestureHistory[1];
            hintTimerA = gestureHistory[0];
            maxMana = gestureHistory[7];
            fullHealth = gestureHistory[6];
            hintTimerD = gestureHistory[9];
            fontSize = gestureHistory[8];
            expTable = new int[3];
            for (i = 0; i < 3; i++) {
                expTable[i] = gestureHistory[i + 10];
            }

            maxHealth = gestureHistory[14];
            hintTimerC = gestureHistory[13];
            bossTimer = gestureHistory[28];
            enemyCounter = gestureHistory[29];
            activeUnits = gestureHistory[30];
            cloudXs = new int[activeUnits];
            cloudYs = new int[activeUnits];
            birdXs = new int[activeUnits];
            birdYs = new int[activeUnits];
            fishXs = new int[activeUnits];
            fishYs = new int[activeUnits];
            coinXs = new int[activeUnits];
            coinYs = new int[activeUnits];
            keyXs = new int[activeUnits];
            keyYs = new int[activeUnits];
            targetLists = new int[activeUnits][200];
            treeXs = new int[activeUnits];
            slotIcon = new int[activeUnits];
            maxUnits = gestureHistory[31];
            bulletX = new int[maxUnits];
            bulletY = new int[maxUnits];
            bulletOwner = new int[maxUnits];
            bulletDx = new int[maxUnits];
            bulletDy = new int[maxUnits];
            bulletTargetX = new int[maxUnits];
            bulletTargetY = new int[maxUnits];
            bulletSteps = new int[maxUnits];
            slotCapacity = maxUnits + 40 + 40 + activeUnits + 500 + 4;
            cameraY = 40 + maxUnits;
            effectOffset = cameraY + 40;
            cameraX = effectOffset + activeUnits;
            dragStartX = 500 + cameraX;
            dragStartY = dragStartX;
            dropRightId = dragStartX + 1;
            cursorId = dragStartX + 2;
            leftCursorId = dragStartX + 3;
            animFrames = new int[slotCapacity];
            animDurations = new int[slotCapacity];
            animIndexes = new int[slotCapacity];
        } catch (Exception exception) {
        }
    }

    private static void startGame() {
        initState(963162277377L, true, true, false);
        sendCommand(76);
    }

    // Lays out the info panel for the given text, shrinking the header until at least two lines fit.
    private static void advanceRows(int textId) {
        int rows = 7;
        int fitLines;
        do {
            rows--;
            menuCursorCol = rowImage.getHeight() * rows + 2 * (rows - 1);
            if (rows < 4) {
                menuCursorCol += arrow.tileHeight + 2 << 1;
            }
            fitLines = (listHeight2 = anchorY - (menuCursorCol + lineHeight + borderSprite.tileHeight + 3 + 3)) / lineHeight2;
            listHeight2 += 6;
        } while (fitLines < 2);

        if (fitLines > 7) {
            fitLines = 7;
        }

        checkPanelHeight(menuCursorCol + lineHeight + borderSprite.tileHeight + 3 + 3 + fitLines * lineHeight2);
        listHeight2 = fitLines * lineHeight2 + 3 + 3;
        menuCursorRow = anchorX + lineHeight + (borderSprite.tileHeight >> 1);
        setFontColor(menuIndex);
        infoPanel.reset();
        infoPanel.parseText(Texts.getText("civd" + textId));
        drawProgress(0, 0, contentWidth, 10);
        int m = infoPanel.lineCount * lineHeight2 + 3 + 3;
        listTop = menuCursorRow + menuCursorCol + (borderSprite.tileHeight >> 1);
        if (infoPanel.lineCount > fitLines) {
            isScrollable = true;
            scrollDelay = 30;
            keyRepeatRate = -infoPanel.lineCount * lineHeight2;
            keyRepeatCount = lineHeight2 * fitLines;
            keyRepeatDelay = 0;
            int visibleHeight = fitLines * lineHeight2 + 3 + 3;
            listTop += listHeight2 - visibleHeight >> 1;
            listHeight2 = visibleHeight;
            m = infoPanel.lineCount * lineHeight2 + 3 + 3;
        } else {
            listTop += listHeight2 - m >> 1;
            isScrollable = false;
        }

        drawProgress(contentX, listTop, contentWidth, m);
        listLength = 0;
        int x = contentX;
        int right = contentX + contentWidth;
        for (; x < right; x += borderSprite.tileWidth) {
            listLength++;
        }
    }

    private static void saveFlags() {
        hasCommands = false;
        inGame = false;
        lastCommand2 = menuPageCount;
        lastCommandArg = menuPage;
        dialogueDone = menuWrap;
        if (debugOverlay) {
            MainMidlet.needsReload = 1;
        } else {
            MainMidlet.needsReload = 0;
        }
        if (debugOverlay || debugGrid) {
            MainMidlet.resumeFlag = 0;
        }
    }

    private static void resetSlots() {
        gestureIndex = -1;
        for (int b = 0; b < 40; b++) {
            int i;
            if ((i = enemyY[b]) >= 0) {
                alive[i] = -1;
                enemyY[b] = -1;
                animFrames[animIndexes[cameraY + i]] = -1;
                activeCount2--;
            }
        }

        for (int b = 0; b < 40; b++) {
            if (enemyHp[b] >= 0) {
                enemyHp[b] = -1;
                animFrames[animIndexes[b + maxUnits]] = -1;
                activeCount2--;
            }
        }

        resetLayout();
        endCount = 0;
        energyScale = calcIndex(1179648, unitStats[currentWeapon][4] << 16);
        titleDelay = (antSprite.tileWidth - 20 >> 1) - (antSprite.tileWidth >> 1);
        introStep = -antSprite.tileHeight - 5 - 1;
        outroStep = unitStats[currentWeapon][4] * 3 / 10;
        updateEnemy(0);
        updatePlayer(1);
    }

    private static void readSaveData() {
        DataInputStream dataInputStream = resourceStream;
        ByteArrayInputStream bai = saveBuffer;
        layoutReady = false;
        resourceStream = null;
        saveBuffer = null;
        try {
            int count = dataInputStream.readInt();
            for (int i = 0; i < count; i++) {
                addTower(dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readInt());
            }

            cutsceneTimer = dataInputStream.readInt();
            for (int i2 = 0; i2 < levelFlags.length; i2++) {
                levelFlags[i2] = dataInputStream.readInt();
                if (levelFlags[i2] == 2) {
                    advanceCounters(i2);
                }
            }

            timeLeft = dataInputStream.readInt();
            ammoDisplay = (timeLeft * 36) / itemCount;
            loadResult = dataInputStream.readInt();
            checksum = dataInputStream.readInt();
            extraPoints = dataInputStream.readInt();
            energy2 = dataInputStream.readInt();
            lastMoveB = dataInputStream.readInt();
            bonusCountdown = dataInputStream.readInt();
            menuCursor = dataInputStream.readInt();
        } catch (Exception exception) {
        }

        try {
            dataInputStream.close();
        } catch (Exception exception) {
        }

        try {
            bai.close();
        } catch (Exception exception) {
        }

    }

    private static void showInfo() {
        ByteArrayOutputStream bytesArr = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytesArr);
        try {
            dos.writeInt(eraIndex);
            dos.writeInt(antIndex);
            dos.writeInt(towerCount);
            for (int i = 0; i < activeUnits; i++) {
                if (fishYs[i] >= 0) {
                    dos.writeInt(cloudXs[i]);
                    dos.writeInt(cloudYs[i]);
                    dos.writeInt(birdYs[i]);
                    dos.writeInt(fishXs[i]);
                }
            }

            dos.writeInt(cutsceneTimer);
            for (int i2 = 0; i2 < levelFlags.length; i2++) {
                dos.writeInt(levelFlags[i2]);
            }

            dos.writeInt(timeLeft);
            dos.writeInt(loadResult);
            dos.writeInt(checksum);
            dos.writeInt(extraPoints);
            dos.writeInt(energy2);
            dos.writeInt(lastMoveB);
            dos.writeInt(bonusCountdown);
            dos.writeInt(menuCursor);
            decodeIndex = saveIndex;
            Platform.saveRecord("SvG", bytesArr.toByteArray());
            MainMidlet.saveConfig();
        } catch (Exception exception) {
        }

        try {
            dos.close();
        } catch (Exception exception) {
        }

        try {
            bytesArr.close();
        } catch (Exception exception) {
        }

    }

    private static void setClip(Graphics graphics, int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    private static void clipRect(Graphics graphics, int x, int y, int w, int h) {
        graphics.clipRect(x, y, w, h);
    }

    // Feeds a command through the menu navigation; the cursor is restored if nothing moved it.
    private static byte sendCommand(int i) {
        int cur = MainMidlet.cursor;
        int count = MainMidlet.savedCursor;
        lastCommand = (byte) i;
        MainMidlet.cursor = 0;
        MainMidlet.handleNavigation(Keys.getFireKeyCode(), new byte[]{(byte) i});
        if (MainMidlet.cursor == 0) {
            MainMidlet.cursor = cur;
            MainMidlet.savedCursor = count;
        }

        return lastCommand;
    }

    private static void selectOption(int i) {
        if (Keys.isFire(i) || Keys.isLeftSoftKey(i)) {
            currentScreen2 = MainMidlet.soundData[MainMidlet.cursor];
        }

        MainMidlet.handleNavigation(i, MainMidlet.soundData);
    }

    private static void paintGrid(Graphics graphics, int x, int y) {
        setFontColor(menuIndex);
        int wid = (cellSize - lineHeight2) >> 1;
        int hei = (cellSize - lineHeight) >> 1;
        int startX = x;
        int cellY = y;
        for (int i = 0; i < gridLabels.length; i++) {
            for (int j = 0; j < gridLabels[0].length; j++) {
                if (gridLabels[i][j] != null) {
                    if ((i == keyCodePrev) && (j == keyTimeout)) {
                        Platform.setColor(graphics, 10126929);
                        Platform.fillRect(graphics, startX, cellY, cellSize, cellSize);
                        Platform.setColor(graphics, 0);
                        Platform.drawRect(graphics, startX, cellY, cellSize + 1, cellSize + 1);
                        setFontColor(fontColor);
                        Platform.drawString(graphics, gridLabels[i][j], startX + ((cellSize - Platform.stringWidth2(null, gridLabels[i][j])) >> 1), cellY + hei, 0);
                        setFontColor(menuIndex);
                    } else {
                        Platform.setColor(graphics, 3942935);
                        Platform.fillRect(graphics, startX, cellY, cellSize, cellSize);
                        Platform.setColor(graphics, 0);
                        Platform.drawRect(graphics, startX, cellY, cellSize + 1, cellSize + 1);
                        Platform.drawString(graphics, gridLabels[i][j], startX + ((cellSize - Platform.stringWidth2(null, gridLabels[i][j])) >> 1), cellY + wid, 0);
                    }
                }

                cellY += cellSize;

            }

            cellY = y;
            startX += cellSize;
        }

    }

    private static void initState(long bits, boolean cFlag, boolean bFlag, boolean aFlag) {
        endTime = bits | epochOffset;
        gameMode = 1;
        flagC = cFlag;
        flagB = bFlag;
        flagA = aFlag;
        bestElapsedMs = bits;
        if (elapsedMs != endTime) {
            if (flagC) {
                isGameOver();
                return;
            }
            sendCommand(127);
        }
    }
}
