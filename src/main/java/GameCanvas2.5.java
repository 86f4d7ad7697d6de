import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;

public final class GameCanvas2 extends Canvas implements Runnable
{
    private static int screenWidth;
    public static int scene;
    private static int gameState;
    private static byte gameMode;
    private static byte mode;
    private static TileSprite cursorSprite;
    private static int viewX;
    private static int viewY;
    private static int viewOffset;
    private static int viewMode;
    private static int mapRows;
    private static int mapCols;
    private static int[][] boardGrid;
    private static int scrollX;
    private static int scrollY;
    private static int animFrame;
    private static int animTimer;
    private static int tickCount;
    private static int mapBase;
    private static int mapExtra;
    private static int[] waypointRows;
    private static int[] waypointCols;
    private static int[] waypointLinks;
    private static int goalWaypoint;
    private static int startWaypoint;
    private static int waveTimer;
    private static int[] waveDelays;
    private static int[] waveSizes;
    private static int waveIndex;
    private static int lastWaveIndex;
    private static int waveDelay;
    private static int waveRemaining;
    private static int selectedUnit;
    private static int maxParticles;
    private static int[] particleIds;
    private static int particleIndex;
    private static int stage;
    private static int stageProgress;
    private static int score;
    private static int money;
    private static int defaultUpgradePoints;
    private static int level0UpgradePoints;
    private static int defaultMoney;
    private static int level1Money;
    private static int defaultLives;
    private static int level3Lives;
    private static int defaultEnergy;
    private static int level2Energy;
    private static int energy;
    private static int bonusTimer;
    private static int lives;
    private static int targetUnit;
    private static int targetRow;
    private static int targetCol;
    private static int effectCount;
    private static int shotCount;
    private static TileSprite towerSprite;
    private static final int[] shotSources;
    private static final int[] shotTargets;
    private static int[] effectIds;
    private static TileSprite enemySprite;
    private static final int[] slotEnabled;
    private static int[][][] buildMenu;
    private static int cursorRow;
    private static int cursorCol;
    private static int menuRow;
    private static int menuCol;
    private static boolean boardDirty;
    private static int maxTowers;
    private static int[] towerSlots;
    private static int towerCount;
    private static int spawnedCount;
    private static int escapedCount;
    private static final int[][] towerStatIndex;
    private static int[] towerTypeLevels;
    private static int[][] towerStats;
    private static int maxEnemies;
    private static int[] enemyIds;
    private static int[] enemyStates;
    private static boolean attackPending;
    private static boolean inDialog;
    private static int panelTimer;
    private static int panelWidth;
    private static InfoPanel infoPanel;
    private static int levelIndex;
    private static int hintFlags;
    private static int panelId;
    private static int panelArg;
    private static boolean panelFlag;
    private static int pageMask;
    private static int pageDelay;
    private static final int[][][] upgradeTree;
    private static final int[] upgradeStates;
    private static int panelColumn;
    private static int panelRow;
    private static int panelCursorX;
    private static int panelCursorWidth;
    private static int panelCursorTargetX;
    private static int upgradePoints;
    private static int panelVisibleRows;
    private static int panelScrollRow;
    private static int spawnDelay;
    private static boolean panelSaved;
    private static int savedPanelId;
    private static int savedPanelArg;
    private static boolean savedPanelFlag;
    private static final byte[][] cheatCodes;
    private static int[] keyHistory;
    private static boolean resumeSaved;
    private static int gameTime;
    private static int pauseStartTime;
    private static int upgradeSound;
    private static int buildSound;
    private static DataInputStream saveStream;
    private static ByteArrayInputStream saveBytes;
    private static boolean saveLoaded;

    public static void initGame2()
    {
        if(mode == 0)
        {
            mode = 1;
        }

        gameState = 1;
        gameMode = 1;
        resetState();
        hintFlags = 0;
        stage = 0;
        stageProgress = 0;
        score = 0;
        panelColumn = stage;
        panelRow = 0;
        towerCount = 0;
        waveIndex = 0;
        lastWaveIndex = -1;
        waveTimer = waveDelay = waveDelays[waveIndex];
        spawnDelay = 36;
        waveRemaining = waveSizes[waveIndex];
        selectedUnit = -1;
        targetUnit = -1;
        targetRow = -1;
        targetCol = -1;

        towerTypeLevels = new int[] {0, 0, -1, -1, -1};

        spawnedCount = 0;
        escapedCount = 0;

        for(int index = 0; index < 25; index++)
        {
            upgradeStates[index] = 0;
        }

        for(int index = 0; index < maxEnemies; index++)
        {
            enemyIds[index] = -1;
            enemyStates[index] = -1;
        }

        for(int index = 0; index < 40; index++)
        {
            shotSources[index] = -1;
            shotTargets[index] = -1;
        }

        shotCount = 0;
        effectCount = 0;

        for(int index = 0; index < 200; index++)
        {
            waypointLinks[index] = -1;
        }

        for(int index = 0; index < maxTowers; index++)
        {
            towerSlots[index] = -1;
        }

        for(int index = 0; index < 40; index++)
        {
            effectIds[index] = -1;
        }

        for(int index = 0; index < 14; index++)
        {
            slotEnabled[index] = 1;
        }

        for(int index = 0; index < maxParticles; index++)
        {
            particleIds[index] = -1;
        }

        particleIndex = 0;

        if(levelIndex == 3)
        {
            lives = level3Lives;
        }
        else
        {
            lives = defaultLives;
        }

        if(levelIndex == 1)
        {
            money = level1Money;
        }
        else
        {
            money = defaultMoney;
        }

        bonusTimer = -1;

        if(levelIndex == 2)
        {
            energy = level2Energy;
        }
        else
        {
            energy = defaultEnergy;
        }

        if(levelIndex == 0)
        {
            upgradePoints = level0UpgradePoints;
        }
        else
        {
            upgradePoints = defaultUpgradePoints;
        }

        InputStream stream = null;
        DataInputStream input = null;

        try
        {
            StringBuffer path = new StringBuffer();
            path.append("/map");
            path.append(levelIndex);
            path.append(".bin");
            stream = openResource(GameCanvas.instance.getClass(), path.toString());
            input = new DataInputStream(stream);
            mapBase = input.readInt();
            mapExtra = input.readInt();
            int size = mapBase + mapExtra;
            mapCols = size;
            mapRows = size;
            boardGrid = new int[size][mapCols];

            for(int index = 0; index < 200; index++)
            {
                waypointRows[index] = -1;
                waypointCols[index] = -1;
            }

            for(int row = 0; row < size; row++)
            {
                for(int col = 0; col < size; col++)
                {
                    int cell = input.readInt();
                    boardGrid[row][col] = cell & 32767;

                    // waypoint cells carry their index in the upper half
                    if((cell & 6) == 4)
                    {
                        int waypoint = cell >> 16;
                        waypointRows[waypoint] = row;
                        waypointCols[waypoint] = col;

                        if((cell & 512) != 0)
                        {
                            goalWaypoint = waypoint;
                        }

                        if((cell & 256) != 0)
                        {
                            startWaypoint = waypoint;
                        }
                    }
                }
            }
        }
        catch(Exception e1)
        {
        }
        finally
        {
            try
            {
                input.close();
            }
            catch(Exception e1)
            {
            }

            try
            {
                stream.close();
            }
            catch(Exception e1)
            {
            }
        }

        byte[] saveData;

        if(resumeSaved && (saveData = Storage.load("SvG")) != null)
        {
            ByteArrayInputStream bytes = new ByteArrayInputStream(saveData);
            DataInputStream saveInput = new DataInputStream(bytes);

            try
            {
                stage = saveInput.readInt();
                stageProgress = saveInput.readInt();
                saveLoaded = true;
                saveStream = saveInput;
                saveBytes = bytes;
            }
            catch(Exception e1)
            {
            }

            if(!saveLoaded)
            {
                try
                {
                    saveInput.close();
                }
                catch(Exception e1)
                {
                }

                try
                {
                    bytes.close();
                }
                catch(Exception e1)
                {
                }
            }
        }

        initState(8070450807125704342L, false, true, true);
        resetState();
        KeyMap.keyState = 0;
    }

    public static int updateScene()
    {
        if(GameCanvas.interruptState != 2)
        {
            return GameCanvas.interruptState;
        }

        GameCanvas.stopAll();
        GameCanvas.resumeMode = 1;
        pauseStartTime = gameTime;

        // remember the open panel before showing the pause panel
        if(!panelSaved)
        {
            panelSaved = true;
            savedPanelId = panelId;
            savedPanelArg = panelArg;
            savedPanelFlag = panelFlag;
            showPanel(12, -1, true);
        }

        return 72;
    }

    public static void tick()
    {
        KeyMap.keyState = 0;

        if(panelSaved)
        {
            restorePanel();
        }

        if(panelId >= 0 && !inDialog)
        {
            showPanel(panelId, panelArg, panelFlag);
        }
        else if(panelId == 11 && inDialog)
        {
            openMenu();
        }

        updateCamera();
    }

    public static void dispatchCommand(int key)
    {
        // keep the latest keys to detect cheat codes
        int last;

        for(last = 0; last < keyHistory.length - 1; ++last)
        {
            keyHistory[last] = keyHistory[last + 1];
        }

        keyHistory[last] = key;

        for(int code = 0; code < cheatCodes.length; ++code)
        {
            int matched;

            for(matched = 0; matched < cheatCodes[code].length && cheatCodes[code][matched] == keyHistory[keyHistory.length - cheatCodes[code].length + matched]; ++matched)
            {
            }

            if(matched == cheatCodes[code].length)
            {
                switch(code)
                {
                    case 2:
                    {
                        String info = "Num alp: " + Display.getDisplay(GameCanvas.midlet).numAlphaLevels() + "\n Num col: " + Display.getDisplay(GameCanvas.midlet).numColors() + "\n MMAPI: " + System.getProperty("microedition.media.version") + "\n Mixing: " + System.getProperty("supports.mixing") + "\n Double: " + GameCanvas.instance.isDoubleBuffered();
                        String[] types = new String[0];

                        try
                        {
                            types = Manager.getSupportedContentTypes(null);
                        }
                        catch(Exception e1)
                        {
                        }

                        for(; code < types.length; ++code)
                        {
                            info = info + "\n" + types[code];
                        }

                        info = info + "\n" + System.getProperty("audio.encodings");
                        Alert alert = new Alert("SysInfo", info, null, AlertType.INFO);
                        alert.setTimeout(-2);
                        Display.getDisplay(GameCanvas.midlet).setCurrent(alert, GameCanvas.instance);
                        break;
                    }
                    case 3:
                        showInfo();
                        setGameState(3);
                        break;
                    default:
                        break;
                }
            }
        }

        if(panelId >= 0)
        {
            if(panelId != 10 && KeyMap.isRightSoftKey(key))
            {
                GameCanvas.resumeGame();
                return;
            }

            if(panelId == 2)
            {
                if(KeyMap.isFire(key))
                {
                    if(upgradePoints > 0 && getUpgradeState(panelColumn, panelRow) == 1)
                    {
                        int upgrade = upgradeTree[panelColumn][panelRow][0];
                        upgradeStates[upgrade] = 2;
                        applyUpgrade(upgrade);
                        upgradePoints--;
                        playSound(upgradeSound);

                        if(upgradePoints == 0)
                        {
                            closeMenu();
                            return;
                        }
                    }
                }
                else
                {
                    if(KeyMap.isLeftSoftKey(key))
                    {
                        closeMenu();
                        return;
                    }

                    if(KeyMap.isLeft(key) && panelColumn > 0)
                    {
                        panelColumn--;
                        panelCursorX = (screenWidth - panelWidth >> 1) - panelCursorWidth;
                    }

                    if(KeyMap.isRight(key) && panelColumn < upgradeTree.length - 1)
                    {
                        panelColumn++;
                        panelCursorX = (screenWidth - panelWidth >> 1) + panelWidth;
                    }

                    if(panelCursorX == panelCursorTargetX)
                    {
                        if(KeyMap.isUp(key))
                        {
                            if(panelScrollRow == panelRow)
                            {
                                panelScrollRow--;
                            }

                            panelRow--;
                        }

                        if(KeyMap.isDown(key))
                        {
                            panelRow++;

                            if(panelScrollRow + panelVisibleRows <= panelRow)
                            {
                                panelScrollRow++;
                            }
                        }
                    }

                    if(panelRow < 0)
                    {
                        panelRow = 0;
                    }

                    if(panelRow >= upgradeTree[panelColumn].length)
                    {
                        panelRow = upgradeTree[panelColumn].length - 1;
                    }

                    if(panelScrollRow + panelVisibleRows >= upgradeTree[panelColumn].length)
                    {
                        panelScrollRow = upgradeTree[panelColumn].length - panelVisibleRows;
                    }

                    if(panelScrollRow < 0)
                    {
                        panelScrollRow = 0;
                    }

                    selectUpgrade(panelColumn, panelRow);
                }

                return;
            }

            if(panelId == 6 && (KeyMap.isFire(key) || KeyMap.isLeftSoftKey(key)))
            {
                if((pageMask & 2) != 0)
                {
                    closeMenu();
                    return;
                }

                pageMask <<= 1;
                panelTimer = pageDelay;
                return;
            }

            if(KeyMap.isFire(key) && panelId != 10 || KeyMap.isLeftSoftKey(key))
            {
                closeMenu();
                return;
            }

            if(panelId == 10 && KeyMap.isRightSoftKey(key))
            {
                attackPending = false;
                closeMenu();
                return;
            }

            if(panelId < 12)
            {
                if(KeyMap.isLeft(key))
                {
                    infoPanel.pageUp();
                }

                if(KeyMap.isRight(key))
                {
                    infoPanel.pageDown();
                }

                if(KeyMap.isUp(key))
                {
                    infoPanel.scrollBy(-1);
                }

                if(KeyMap.isDown(key))
                {
                    infoPanel.scrollBy(1);
                }
            }

            return;
        }

        switch(gameState)
        {
            case 0:
            case 1:
            case 2:
                if(viewMode == 2)
                {
                    handleCursorKey(key);
                    return;
                }

                if(KeyMap.isFire(key))
                {
                    switch(viewMode)
                    {
                        case 1:
                        {
                            int cell = boardGrid[cursorRow][cursorCol];

                            if((cell & 256) != 0)
                            {
                                useItem(2);
                                return;
                            }

                            if((cell & 6) == 0)
                            {
                                if((cell & 1024) != 0)
                                {
                                    useItem(1);
                                    return;
                                }

                                useItem(0);

                                if((hintFlags & 5) == 0)
                                {
                                    showHint(4);
                                    return;
                                }
                            }

                            break;
                        }
                        case 3:
                        {
                            int cell = boardGrid[cursorRow][cursorCol];

                            if(towerCount < maxTowers && (cell & 6) == 0 && (cell & 1024) == 0)
                            {
                                int towerType = buildMenu[0][menuRow][menuCol];
                                int level;

                                if((level = towerTypeLevels[towerType]) > 0)
                                {
                                    level--;
                                }

                                addTower(towerType, level, cursorRow, cursorCol);
                                money -= towerStats[towerStatIndex[towerType][level]][4];
                                setViewMode(1);
                                moveCursor(cursorRow, cursorCol);

                                if((hintFlags & 9) == 0)
                                {
                                    showHint(8);
                                }

                                playSound(buildSound);
                            }

                            break;
                        }
                        default:
                            break;
                    }

                    return;
                }

                if(KeyMap.isLeftSoftKey(key))
                {
                    if(viewMode == 1)
                    {
                        useItem(2);
                        return;
                    }

                    dispatchCommand(KeyMap.getFireKeyCode());
                    return;
                }

                if(KeyMap.isRightSoftKey(key))
                {
                    if(viewMode == 1)
                    {
                        GameCanvas.resumeGame();
                        return;
                    }

                    setViewMode(1);
                    moveCursor(cursorRow, cursorCol);
                }

                break;
            default:
                break;
        }
    }
}
