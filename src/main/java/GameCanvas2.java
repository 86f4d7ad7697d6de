import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends Canvas implements Runnable {
    private static Random random;
    /** Canvas dimensions. */
    private static int screenWidth;
    private static int screenHeight;
    // 游戏状态
    private static int gameState;
    private static TileSprite scenerySprite;
    private static int gameMode;
    private static int subState;
    private static int smallFont;
    // 1 = map cursor, 2 = command popup, 3 = tower placement
    private static int viewMode;
    private static int previousState;
    private static int nextState;
    private static int[][] boardGrid;
    private static int isoScale;
    // scroll offset of the board and its limits
    private static int offsetX;
    private static int offsetY;
    private static int scrollX;
    private static int scrollY;
    private static int panelY;
    private static int viewHeight;
    private static int clipLeft;
    private static int clipRight;
    private static int clipTop;
    private static int clipBottom;
    // tile x and y of each path segment
    private static int[] pathXs;
    private static int[] pathYs;
    private static int[] stepLeaders;
    // index of the last path segment
    private static int pathLength;
    private static int gateStep;
    private static int progressMask;
    private static int halfTileW;
    private static int halfTileH;
    private static TileSprite[] scenerySprites;
    private static final int[] sceneryXs;
    private static final int[] sceneryYs;
    private static final int[] sceneryDirections;
    private static final int[] sceneryStyles;
    private static int cityScreenX;
    private static int cityScreenY;
    private static int gateScreenX;
    private static int gateScreenY;
    private static int gateHealth;
    private static int gateLevel;
    private static int gateMaxHealth;
    private static int gateRepairCost;
    private static int gateUpgradeCost;
    private static Image gateImage;
    private static byte[] gateData;
    private static int gateFrame;
    private static int drawOrderCapacity;
    private static int towerIdBase;
    private static int enemyIdBase;
    private static int sceneryIdBase;
    private static int sceneryIdEnd;
    private static int leftWallId;
    private static int rightWallId;
    private static int gateId;
    private static int cityId;
    private static int[] drawOrder;
    private static int[] drawDepths;
    private static int[] drawOrderPositions;
    private static int drawCount;
    private static int culledCount;
    public static int score;
    private static int money;
    private static int lives;
    private static int citizenCostLevel;
    private static int[] citizenCosts;
    private static int livesLost;
    private static int shieldPoints;
    // enemies still to spawn and enemies on the board
    private static int enemiesToSpawn;
    private static int enemiesRemaining;
    private static int enemySpeed;
    private static boolean pathClear;
    private static int currentEnemyType;
    private static TileSprite enemySprite;
    private static final int[] enemyEffectOffsets;
    private static final int[] enemyFrameCounts;
    private static final int[] enemyEffectAnims;
    private static final int[] enemyGraphics;
    private static int regenInterval;
    private static int[][] unitStats;
    private static final int[] enemyScreenXs;
    private static final int[] enemyScreenYs;
    private static final int[] enemyDirections;
    private static final int[] enemyTypes;
    // path segment of each enemy, -1 when dead
    private static final int[] enemySteps;
    private static final int[] enemyProgress;
    private static final int[] enemyHealth;
    private static final int[] enemyBarWidths;
    private static final int[] enemyOrder;
    private static final int[] enemyDistances;
    private static final int[] enemyMapXs;
    private static final int[] enemyMapYs;
    private static final int[] enemySlowAmounts;
    private static final int[] enemySlowTimers;
    private static final int[] enemyRegenTimers;
    private static final int[] enemyHitFrames;
    private static int healthBarScale;
    private static int barOffsetX;
    private static int barOffsetY;
    private static int lowHealthLimit;
    private static int enemyAnimFrame;
    private static int enemyAnimDelay;
    private static int[] effectFrames;
    private static int[] effectXs;
    private static int[] effectYs;
    private static int[] effectAnims;
    private static Image animImage;
    private static byte[] animData;
    private static TileSprite menuIconSprite;
    private static int menuHeight;
    private static int menuWidth;
    // x of the command popup as it slides in, and the x where it stops
    private static int menuX;
    private static int menuShownX;
    private static int menuY;
    private static final int[] flagTable;
    private static int menuType;
    private static final int[][] panelOffsets;
    private static int savedSelectionX;
    private static int savedSelectionY;
    private static final int[] menuHeights;
    private static final int[] menuWidths;
    private static int cursorCellX;
    private static int cursorCellY;
    private static int menuCellX;
    private static int menuCellY;
    private static int maxTowers;
    private static int[] towerKinds;
    private static int[] towerLevels;
    private static int[] towerStatIndices;
    private static int[] towerXs;
    private static int[] towerYs;
    private static int[] towerFrames;
    private static int towerCount;
    private static int costLevel;
    private static int[] costMultipliers;
    private static final int[][] towerUpgradePaths;
    private static int[] towerUnlockLevels;
    private static int[][] towerStats;
    private static final int[] towerSpriteFrames;
    private static int effectIdBase;
    private static final int[] techStates;
    private static int borderSize;
    private static int hitFlashTimer;
    private static int digitMode;
    private static int menuCueId;
    private static int escapeCueId;
    private static int victoryCueId;
    private static int defeatCueId;
    private static boolean defeatCueMuted;
    private static final String[] labels;
    private static byte mode;
    private static TileSprite mainSprite;
    private static Image tempImage;
    private static final int[] cosTable;
    private static boolean highColorDisplay;
    private static int goldFont;
    private static int mapRows;
    private static int mapCols;
    private static int mapPixelW;
    private static int mapPixelH;
    // visible area on screen
    private static int panelX2;
    private static int viewWidth;
    private static int[] pathFlags;
    private static TileSprite unitSprite;
    private static TileSprite effectSprite;
    private static final int[] configValues;
    private static int tileW;
    private static final int[] waveValues;
    private static final int[] rewardValues;
    private static int[] gateHealths;
    private static int[] gateUpgradeCosts;
    private static int[] gateRepairCosts;
    private static int repairCostLevel;
    private static int[] repairCostFactors;
    private static int bonusCountdown;
    private static int labelBlink;
    private static int labelBlinkTimer;
    private static int[][][] boardCells;
    private static int focusX;
    private static int focusY;
    private static int rangeRing;
    private static int placementRing;
    private static int ringKind;
    private static int selectedIndex;
    private static boolean confirmBuild;
    private static TileSprite cursorSprite;
    private static boolean gridCursor;
    private static int cursorScreenX;
    private static int cursorScreenY;
    private static int cellScreenX;
    private static int cellScreenY;
    private static int scaleFactor;
    private static int[] towerCellXs;
    private static int[] towerCellYs;
    private static int[] towerMapXs;
    private static int[] towerMapYs;
    // cooldown of each tower
    private static int[] towerCooldowns;
    private static int[][] targetLists;
    private static int[] towerRangeLevels;
    private static int sellIndex;
    private static int[] sellMultipliers;
    private static int[][] fireRates;
    private static Image towerImage;
    private static byte[] towerData;
    private static final int[] rangeCells;
    private static final int[] rangeSq;
    private static final Image[] ringImages;
    private static final int[] ringWidths;
    private static final int[] ringHeights;
    private static int ringColor;
    private static int ringFillColor;
    private static int arcAngle;
    private static Image frameDownImage;
    private static Image frameUpImage;
    /** Images framing the panel. */
    private static Image framePearlImage;
    private static TileSprite borderSprite;
    private static boolean attackPending;
    private static Image shadeImage;
    /** Panel text container for rich formatting. */
    private static TextLayout infoPanel;
    private static int pendingHint;
    private static int dialogChoice;
    private static final int[][] colorPairs;
    private static final int[] colorWeights;
    private static final int[][][] colorSteps;
    private static int gateBarWidth;
    private static int upgradeSound;
    private static int gateBreakSound;
    private static int citizenBuySfx;
    private static int gateRepairSound;
    private static int sellSound;
    /** Reusable string builder for text composition. */
    private static StringBuffer textBuffer;
    private static byte speedMode;
    private static int frameDelay;
    /** Height of one row in list panels. */
    public static int lineHeight;
    /** Pixel height of one line of panel text. */
    private static int smallLineHeight;
    private static int lineDelta;
    private static int textureWidth;
    private static int tableHead;
    private static int maxScrollY;
    private static int minOffsetX;
    private static int maxOffsetX;
    private static int scenerySeed;
    private static int eraIndex;
    private static int waveIndex;
    private static int defaultUpgradePoints;
    private static int level0UpgradePoints;
    private static int defaultMoney;
    private static int level1Money;
    private static int defaultLives;
    private static int level3Lives;
    private static int defaultEnergy;
    private static int level2Energy;
    private static int[] incomeTable;
    private static int[] speedTable;
    private static int[][] damageTable;
    private static int bossTimer;
    private static int[] splashRadii;
    private static int[] bulletX;
    private static int[] bulletY;
    private static int[] bulletOwner;
    private static int[] bulletDx;
    private static int[] bulletDy;
    private static int[] bulletTargetX;
    private static int[] bulletTargetY;
    private static int[] bulletSteps;
    /** Panel state flags. */
    private static boolean panelVisible;
    private static int civIndex;
    private static int hintFlags;
    /** Type, command and flag of the panel shown via {@link #showPanel}. */
    private static int panelId;
    private static int panelArg;
    private static boolean panelFlag;
    /** Section layout boundaries and dimensions. */
    private static int contentX;
    private static int contentY;
    private static int contentWidth;
    private static int contentHeight;
    private static int techPoints;
    /** Cell image and frame sprites for grid drawing. */
    private static Image rowImage;
    private static int textScroll;
    private static int textScrollMin;
    private static int textScrollMax;
    private static boolean isScrollable;
    private static int textScrollDelay;
    private static TileSprite hudIconSprite;
    private static TileSprite hudBarSprite;
    private static int hudWidth;
    private static int hudHeight;
    private static final int[] flashColors;
    private static int[] miscParams;
    /** Arrow sprite used for scrolling. */
    private static TileSprite arrow;
    private static boolean gameInProgress;
    private static int menuReturnId;
    private static int optionsMenuY;
    private static int optionsMenuHeight;
    private static int infoTop;
    private static int infoHeight;
    private static int savedPanelId;
    private static int savedPanelArg;
    private static boolean savedPanelFlag;
    private static int separatorTiles;
    private static int savedCivIndex;
    private static boolean musicOn;
    private static boolean effectsOn;
    /** On-screen keys shown on touch devices. */
    private static final String[][] touchKeys;
    private static int touchKeyCol;
    private static int touchKeyRow;
    private static int touchKeySize;
    private static long loadedAssets;
    private static long wantedAssets;
    private static long requestedAssets;
    private static long keptAssets;
    private static boolean setUpAfterLoad;
    private static boolean keepLoaded;
    private static boolean loadAtOnce;
    private static DataInputStream saveStream;
    private static ByteArrayInputStream saveBytes;
    private static boolean saveLoaded;
    private static byte lastCommand;
    private static HighScoreStore highScores;
    private static int frameDelay3;
    private static int minOffsetY;
    private static int maxOffsetY;
    private static int mapBase;
    private static int mapExtra;
    private static TileSprite tilesSprite;
    private static TileSprite tilesCursorSprite;
    private static int tileH;
    private static TileSprite[] cliffSprites;
    private static final int[][] antOffsets;
    private static TileSprite popupIconSprite;
    private static TileSprite popupCursorSprite;
    private static int popupCursorOffsetX;
    private static int popupCursorOffsetY;
    private static int canvasWidth;
    private static int canvasHeight;
    /** Era illustration (or the win or loss picture) and its XY position. */
    private static Image iconImage;
    /** Era boss picture (or the second win picture) and its XY position. */
    private static Image overlayImage;
    private static TileSprite[] techArrowSprites;
    private static Image cardFrame;
    private static Image cardMark;
    private static TileSprite techIconSprite;
    private static byte[] oasysData;
    private static Image backdrop;
    private static int frameTotal;
    private static Image logoImage;
    private static boolean hintsOn;
    private static TileSprite countryIconSprite;
    private static boolean continueSaved;
    private static int textStyle;
    private static int gameMusic;
    private static int winEffect;
    private static int failEffect;
    private static int techBuySound;
    private static int buildSound;
    private static int enemyKillSound;
    private static Image deathImage;
    public static int scene;
    private static int viewX;
    private static int viewY;
    private static int viewOffset;
    private static int animFrame;
    private static int animTimer;
    private static int tickCount;
    private static int income;
    private static int incomeLevel;
    private static boolean boardDirty;
    private static int closeDelay;
    private static int pageMask;
    private static int pageDelay;
    private static final int[][][] techTree;
    /** Current era and row within the grid. */
    private static int selectedEra;
    private static int panelRow;
    private static int activePanel;
    private static int panelCursorWidth;
    private static int cursorLimit;
    private static int rowCount;
    /** First visible row index in the scrollable grid. */
    private static int gridScroll;
    private static boolean panelSaved;
    private static final byte[][] cheatCodes;
    private static int[] keyHistory;
    private static int gameTime;
    private static int pauseStartTime;
    private static int frameCount;
    private static int stageIndex;
    private static int tileSize;
    private static int blinkTimer;
    private static int blinkState;
    private static int maxGateShakes;
    private static int burstCount;
    private static int gateDamage;
    private static int spawnInterval;
    private static int spawnCountdown;
    private static final int[][] enemyHitboxes;
    private static int buttonHeld;
    private static int lastButtonTick;
    // pressed direction and the cursor speed it gives
    private static int heldDirection;
    private static int velocityX;
    private static int velocityY;
    private static boolean inputLocked;
    private static int keyHoldFrames;
    private static int musicResumeDelay;
    private static int resumeMusic;
    private static boolean audioReady;
    private static boolean dragHandled;
    private static int[] nearestIndex;
    private static final int[] costTable;
    private static boolean gameOver;
    private static int iconCounter;
    private static boolean showWaveLabel;
    private static byte menuMode;
    private static Image panelImage;
    private static final int[] layoutValues;
    private static boolean needsRepaint;
    private static int mapWidth;
    private static int mapHeight;
    private static int[][] mapCells;
    private static int mapOffsetX;
    private static int mapOffsetY;
    private static int cellWidth;
    private static int cellHeight;
    private static int selectedColumn;
    private static int selectedRow;
    private static TileSprite[] spareCards;
    private static final int[] stepOffsets;
    private static Image tileImage;
    private static int[][] tileGrid;
    private static Image cursorImage;
    private static boolean showGameBehind;
    private static int panelWidth;
    private static int panelHeight;
    private static int frameIndex;
    private static long lastTickTime;
    private static boolean gridCursorOption;
    private static boolean confirmBuildOption;
    private static int menuListY;
    private static int menuListHeight;
    private static boolean languageChosen;
    private static int menuScroll;
    private static int menuRows;
    private static int menuItemCount;
    private static boolean musicPending;
    private static boolean gameRestarted;
    private static final boolean supportsMixing;
    private static int pendingScreen;
    private static int dotCount;
    private static boolean canRetry;
    private static boolean canSkip;
    private static Image logoFrameImage;
    private static boolean compactLayout;
    private static int dialogX;
    private static int dialogY;
    private static int targetWidth;
    private static int targetHeight;
    private static int columnHeight;
    private static int columnY;
    private static int rowGap;
    private static boolean touchKeysShown;
    private static int touchKeysX;
    private static int touchKeysY;
    private static int touchKeysWidth;
    private static int touchKeysHeight;
    private static int pressX;
    private static int pressY;
    private static int lastPointerX;
    private static int lastPointerY;
    private static boolean pointerDown;
    private static long lastPressTime;
    private static boolean tapPending;
    private static boolean panelTouch;
    private static final int[] colorTable;
    private static int keyStates;
    private static int pauseTimer;
    private static int animationFrame;
    private static int scrollOffset;
    private static int scrollTarget;
    private static int statBarMargin;
    private static int portraitSize;
    private static final int[] levelTable;
    private static String enemyName;
    private static final int[] enemyNameIds;
    private static boolean showTutorialExtra;
    private static boolean panelStatic;
    private static boolean panelOpening;
    private static boolean closing;
    private static int panelBorderWidth;
    private static int panelBorderHeight;
    /** Scrollable list geometry. */
    private static int listViewHeight;
    private static int listTop;
    private static int listScroll;
    private static int listMinScroll;
    private static int listScrollStep;
    private static int listDelay;
    private static int iconX;
    private static int iconY;
    private static int overlayX;
    private static int overlayY;
    private static int titleX;
    private static int titleY;
    /** Enemy panel layout. */
    private static int waveTitleX;
    private static int waveTitleY;
    private static int separatorX;
    private static int separatorY;
    private static int separatorCount;
    private static int enemyIconX;
    private static int enemyIconY;
    private static int statsX;
    private static int statsY;
    private static int enemyPanelHeight;
    private static int boxHeight;
    private static final int maxRows;
    private static int gridRightX;
    private static int gridWidth;
    private static int gridX;
    private static int gridY;
    private static int maxVisibleLines;
    private static boolean aboutInteractive;
    private static boolean infoVisible;
    private static boolean active;
    private static final int[] eraScores;
    private static final int[] eraBonuses;
    private static final int[] eraLimits;
    private static int animDelay;
    private static boolean dialogShown;
    private static int boxY;
    private static final int[][] techPositions;
    private static int nextScreen;
    private static int selectedItem;
    private static int savedState;
    private static int menuState;
    private static boolean campaignMode;
    private static int state;
    private static int timer;
    private static final int[] bulletSpeeds;
    private static final int[][] frameTable;
    private static int columnSpacing;
    private static String[] texts;
    private static byte[] resourceData;
    private static MIDlet dis;
    private Image splashImage;
    private byte headerCode = 2;
    private final byte[] headerBuffer = new byte[256];
    private int headerOffset;
    private int headerLength;
    private int headerFlags;
    private int headerVersion;
    private int headerSize;
    private int headerCount;
    private int headerChecksum;
    private long headerTime;
    private int headerIndex;
    private byte[] headerData;
    private int[] headerTable;
    private static int finishCount;
    private static int menuSelection;
    private static int character;
    private static int idx;
    private static String packInfo;
    private static final int[][] imageTable;
    // 已解码的字符串数
    private int splashDecodeIndex = 0;
    private int splashFrameDelay;
    private long totalTime;
    private static long elapsedTime;
    private static int expectedChecksum = -616898079;

    // Draws one frame of the gate atlas, anchored at its bottom centre.
    private static void drawSprite(Graphics graphics, int index, int x, int y) {
        byte[] data = gateData;
        Image image = gateImage;
        if (index <= data[2] - 1) {
            int offset = 2 + ((index << 3) + 1);
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            short srcX = readShort2(data, offset);
            offset += 2;
            short srcY = readShort2(data, offset);
            offset += 2;
            short width = readShort2(data, offset);
            offset += 2;
            short height = readShort2(data, offset);
            int left = x - (width >> 1);
            int top = y - height + halfTileH;
            graphics.clipRect(left, top, width, height);
            UiHelper.drawImage(graphics, image, -srcX + left, -srcY + top, 0);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    // Insertion sort of the draw list by depth, compacting empty slots.
    private static void sortSlots() {
        int n = 0;
        for (int i = 0; i < drawOrderCapacity && n < drawCount; i++) {
            if (drawOrder[i] >= 0) {
                n++;
                for (int j = i - 1; j >= 0; j--) {
                    if (drawOrder[j] < 0) {
                        int id = drawOrder[j] = drawOrder[j + 1];
                        drawOrder[j + 1] = -1;
                        drawOrderPositions[id]--;
                    } else {
                        if (drawDepths[drawOrder[j]] <= drawDepths[drawOrder[j + 1]]) {
                            break;
                        }
                        int id = drawOrder[j];
                        drawOrder[j] = drawOrder[j + 1];
                        drawOrder[j + 1] = id;
                        drawOrderPositions[id]++;
                        drawOrderPositions[drawOrder[j]]--;
                    }
                }
            }
        }
    }

    private static void drawObjects(Graphics graphics) {
        culledCount = 0;
        for (int i = 0; i < drawCount; i++) {
            int n;
            if ((n = drawOrder[i]) >= effectIdBase) {
                if (n < enemyIdBase) {
                    int effect = n - effectIdBase;
                    int x = effectXs[effect] + offsetX;
                    int y = effectYs[effect] + offsetY;
                    if (x >= clipLeft && x <= clipRight && y >= clipTop && y <= clipBottom) {
                        drawAnimFrame(graphics, animData, animImage, effectAnims[effect], effectFrames[effect], x, y);
                    } else {
                        culledCount++;
                    }
                } else if (n < towerIdBase) {
                    int enemy = n - enemyIdBase;
                    int frame = enemyDirections[enemy] * enemyFrameCounts[enemyGraphics[currentEnemyType]] + enemyAnimFrame;
                    int x = enemyScreenXs[enemy] + offsetX;
                    int y = enemyScreenYs[enemy] + offsetY;
                    if (x >= clipLeft && x <= clipRight && y >= clipTop && y <= clipBottom) {
                        enemySprite.setFrame(frame);
                        enemySprite.setCursor(x, y);
                        enemySprite.paint(graphics);
                        if (enemyHitFrames[enemy] >= 0) {
                            drawAnimFrame(graphics, animData, animImage, enemyEffectAnims[enemyGraphics[currentEnemyType]], enemyHitFrames[enemy] - 1, x, y - enemySprite.offsetY + enemyEffectOffsets[enemyGraphics[currentEnemyType]]);
                        }
                        // health bar
                        int barX = x + barOffsetX;
                        int barY = y + barOffsetY;
                        UiHelper.setColor(graphics, 0);
                        UiHelper.fillRect(graphics, barX, barY, 20, 5);
                        if (enemyHealth[enemy] <= lowHealthLimit) {
                            UiHelper.setColorRgb(graphics, 255, 0, 0);
                        } else if (enemySlowTimers[enemy] > 0) {
                            UiHelper.setColor(graphics, 52465);
                        } else {
                            UiHelper.setColorRgb(graphics, 0, 255, 0);
                        }
                        barX++;
                        barY++;
                        UiHelper.fillRect(graphics, barX, barY, enemyBarWidths[enemy], 3);
                    } else {
                        culledCount++;
                    }
                } else if (n < sceneryIdBase) {
                    int tower = n - towerIdBase;
                    int x = towerXs[tower] + offsetX;
                    int y = towerYs[tower] + offsetY;
                    if (x >= clipLeft && x <= clipRight && y >= clipTop && y <= clipBottom) {
                        drawSprite(graphics, towerSpriteFrames[towerStatIndices[tower]], towerFrames[tower], x, y);
                    } else {
                        culledCount++;
                    }
                } else if (n < sceneryIdEnd) {
                    int bullet = n - sceneryIdBase;
                    int x = sceneryXs[bullet] + offsetX;
                    int y = sceneryYs[bullet] + offsetY;
                    if (x >= clipLeft && x <= clipRight && y >= clipTop && y <= clipBottom) {
                        int direction = sceneryDirections[bullet];
                        int column = 0;
                        scenerySprite = scenerySprites[0];
                        if (direction != 64) {
                            switch (direction) {
                                case 8:
                                    column = 0;
                                    break;
                                case 16:
                                    column = 1;
                                    break;
                                case 32:
                                    column = 2;
                                    break;
                                default:
                                    break;
                            }
                            int frame = column + sceneryStyles[bullet] * 3;
                            scenerySprite.setFrame(frame);
                            scenerySprite.setCursor(sceneryXs[bullet] + offsetX, sceneryYs[bullet] + offsetY);
                            scenerySprite.paint(graphics);
                        } else {
                            drawSprite(graphics, gateLevel, sceneryXs[bullet] + offsetX, sceneryYs[bullet] + offsetY);
                        }
                    } else {
                        culledCount++;
                    }
                } else if (n == gateId) {
                    int x = gateScreenX + offsetX;
                    int y = gateScreenY + offsetY;
                    if (x >= clipLeft && x <= clipRight && y >= clipTop && y <= clipBottom) {
                        drawAnimFrame(graphics, gateData, gateImage, gateLevel, gateFrame, x, y);
                    } else {
                        culledCount++;
                    }
                } else {
                    int x;
                    int y;
                    if (n == cityId) {
                        x = cityScreenX + offsetX;
                        y = cityScreenY + offsetY;
                    } else {
                        x = gateScreenX + offsetX;
                        y = gateScreenY + offsetY;
                    }
                    if (n == leftWallId) {
                        x -= halfTileW;
                        y += halfTileH;
                    } else if (n == rightWallId) {
                        x += halfTileW;
                        y -= halfTileH;
                    }
                    if (x >= clipLeft && x <= clipRight && y >= clipTop && y <= clipBottom) {
                        drawSprite(graphics, gateLevel, x, y);
                    } else {
                        culledCount++;
                    }
                }
            }
        }
    }

    // Spawns an enemy of the given type at the start of the path.
    private static void spawnEnemy(int type) {
        int slot = 0;
        int orderIndex = enemiesRemaining;
        for (; slot < 40 && enemySteps[slot] >= 0; slot++) {}
        enemySteps[slot] = 0;
        if (stepLeaders[0] < 0) {
            stepLeaders[0] = slot;
        }
        enemyTypes[slot] = type;
        enemyHitFrames[slot] = -1;
        enemyRegenTimers[slot] = regenInterval;
        enemyHealth[slot] = unitStats[type][4];
        enemyBarWidths[slot] = 18;
        enemySlowTimers[slot] = 0;
        enemyProgress[slot] = -enemySpeed;
        enemySlowTimers[slot] = 0;
        enemyDistances[slot] = enemyProgress[slot];
        enemyOrder[orderIndex] = slot;
        orderIndex--;
        for (; orderIndex >= 0 && enemyDistances[enemyOrder[orderIndex]] < enemyDistances[enemyOrder[orderIndex + 1]]; orderIndex--) {
            int distance = enemyDistances[enemyOrder[orderIndex]];
            enemyDistances[enemyOrder[orderIndex]] = enemyDistances[enemyOrder[orderIndex + 1]];
            enemyDistances[enemyOrder[orderIndex + 1]] = distance;
        }
        drawOrder[drawCount] = slot + enemyIdBase;
        drawOrderPositions[slot + enemyIdBase] = drawCount;
        drawCount++;
    }

    private static void moveEnemies() {
        int direction = 0;
        int tileX = 0;
        int tileY = 0;
        if (--enemyAnimDelay < 0) {
            if (++enemyAnimFrame >= enemyFrameCounts[enemyGraphics[currentEnemyType]]) {
                enemyAnimFrame = 0;
            }
            enemyAnimDelay = 1;
        }
        for (int i = 0; i < 200; i++) {
            stepLeaders[i] = -1;
        }
        boolean checkPathClear;
        if (!pathClear && enemiesToSpawn == 0 && gameState == 2) {
            checkPathClear = true;
            pathClear = true;
        } else {
            checkPathClear = false;
        }
        for (int i = 0; i < 40; i++) {
            int enemy;
            if ((enemy = enemyOrder[i]) >= 0) {
                int step = enemySteps[enemy];
                int speed = enemySpeed;
                if (enemySlowTimers[enemy] > 0) {
                    speed -= enemySlowAmounts[enemy] > enemySpeed ? enemySpeed : enemySlowAmounts[enemy];
                    enemySlowTimers[enemy]--;
                }
                enemyDistances[enemy] += speed;
                int progress;
                // crossing 128 moves the enemy on to the next path step
                if (((progress = speed + enemyProgress[enemy]) & 0x80) != 0) {
                    enemySteps[enemy]++;
                    step++;
                    progress &= progressMask;
                }
                enemyProgress[enemy] = progress;
                if (unitStats[enemyTypes[enemy]][11] > 0 && --enemyRegenTimers[enemy] < 0) {
                    enemyRegenTimers[enemy] = regenInterval;
                    enemyHealth[enemy] += unitStats[enemyTypes[enemy]][11];
                    if (enemyHealth[enemy] > unitStats[enemyTypes[enemy]][4]) {
                        enemyHealth[enemy] = unitStats[enemyTypes[enemy]][4];
                    }
                    if (enemyHealth[enemy] < unitStats[enemyTypes[enemy]][4]) {
                        if ((enemyBarWidths[enemy] = healthBarScale * enemyHealth[enemy] >> 16) <= 0) {
                            enemyBarWidths[enemy] = 1;
                        }
                    } else {
                        enemyBarWidths[enemy] = 18;
                    }
                }
                if (step <= pathLength) {
                    for (int j = i - 1; j >= 0; j--) {
                        if (enemyOrder[j] < 0) {
                            enemyOrder[j] = enemyOrder[j + 1];
                            enemyOrder[j + 1] = -1;
                        } else {
                            if (enemyDistances[enemyOrder[j]] >= enemyDistances[enemyOrder[j + 1]]) {
                                break;
                            }
                            int swap = enemyOrder[j];
                            enemyOrder[j] = enemyOrder[j + 1];
                            enemyOrder[j + 1] = swap;
                        }
                    }
                    int leader;
                    if ((leader = stepLeaders[step]) < 0 || leader >= 0 && progress > enemyProgress[leader]) {
                        stepLeaders[step] = enemy;
                    }
                    int cellX = pathXs[step];
                    int cellY = pathYs[step];
                    int tile = boardGrid[cellX][cellY] & 0xf8;
                    int exit;
                    if ((progress & 0x40) == 0 && (tile & 0x80) == 0 || (progress & 0x40) != 0 && (tile & 0x80) != 0) {
                        exit = tile & 0x60;
                    } else {
                        exit = tile & 0x18;
                    }
                    if (exit == 0) {
                        exit = tile;
                    }
                    switch (exit) {
                        case 8:
                            tileX = 127 - progress;
                            tileY = 64;
                            direction = 1;
                            break;
                        case 16:
                            tileX = progress;
                            tileY = 64;
                            direction = 0;
                            break;
                        case 32:
                            tileX = 64;
                            tileY = 127 - progress;
                            direction = 3;
                            break;
                        case 64:
                            tileX = 64;
                            tileY = progress;
                            direction = 2;
                            break;
                        default:
                            break;
                    }
                    enemyDirections[enemy] = direction;
                    int mapX = tileX + (cellX << 7);
                    int mapY = tileY + (cellY << 7);
                    enemyMapXs[enemy] = mapX;
                    enemyMapYs[enemy] = mapY;
                    // isometric projection
                    tileX = mapX - mapY;
                    tileY = mapX + mapY >> 1;
                    drawDepths[enemy + enemyIdBase] = (tileY << 8) + tileX;
                    if (enemyHitFrames[enemy] >= 0 && ++enemyHitFrames[enemy] > animFrameCount(animData, enemyEffectAnims[enemyGraphics[enemyTypes[enemy]]])) {
                        enemyHitFrames[enemy] = -1;
                    }
                    enemyScreenXs[enemy] = tileX * isoScale >> 16;
                    enemyScreenYs[enemy] = tileY * isoScale >> 16;
                    if (gameState == 0 && step == gateStep) {
                        setGameState(1);
                    }
                    if (checkPathClear && step <= gateStep) {
                        checkPathClear = false;
                        pathClear = false;
                    }
                    continue;
                }
                // the enemy has reached the end of the path
                enemySteps[enemy] = -1;
                enemyOrder[i] = -1;
                drawOrder[drawOrderPositions[enemyIdBase + enemy]] = -1;
                drawCount--;
                if (gameState != 3) {
                    boolean defeated = false;
                    int type = enemyTypes[enemy];
                    hitFlashTimer = 5;
                    score -= unitStats[type][8];
                    money -= unitStats[type][9];
                    lives -= unitStats[type][10];
                    livesLost += unitStats[type][10];
                    if (shieldPoints > 0) {
                        shieldPoints -= unitStats[type][10];
                        while (shieldPoints <= 0) {
                            shieldPoints += 3;
                            lives++;
                            livesLost--;
                        }
                    }
                    if (money < 0) {
                        money = 0;
                    }
                    if (score < 0) {
                        score = 0;
                    }
                    if (lives < 0) {
                        lives = 0;
                    }
                    if (lives == 0) {
                        defeated = true;
                        if (!defeatCueMuted) {
                            playEffect(defeatCueId);
                        }
                        saveGame();
                        setGameState(3);
                    }
                    if (--enemiesRemaining == 0 && enemiesToSpawn == 0 && !defeated) {
                        playEffect(victoryCueId);
                        saveGame();
                        setGameState(3);
                    } else if (!defeated) {
                        playEffect(escapeCueId);
                    }
                }
            }
        }
    }

    private static void updateEffects() {
        for (int i = 0; i < 40; i++) {
            if (effectFrames[i] >= 0 && ++effectFrames[i] >= animFrameCount(animData, effectAnims[i])) {
                effectFrames[i] = -1;
                drawOrder[drawOrderPositions[i + effectIdBase]] = -1;
                drawCount--;
            }
        }
    }

    private static void updatePopupFlags() {
        int cellX = cursorCellX;
        int cellY = cursorCellY;
        if (viewMode == 2) {
            cellX = menuCellX;
            cellY = menuCellY;
        }
        for (int i = 0; i < 14; i++) {
            flagTable[i] = 0;
        }
        flagTable[12] = 1;
        int tile;
        if (((tile = boardGrid[cellX][cellY]) & 6) == 0 && (tile & 0x400) != 0) {
            int towerBits = tile & 0x3fc00;
            flagTable[6] = 1;
            int tower = towerBits >> 11;
            int kind = towerKinds[tower];
            if (towerLevels[tower] + 1 > towerUnlockLevels[kind] && towerUnlockLevels[kind] + 1 < towerUpgradePaths[kind].length) {
                flagTable[5] = 2;
            } else if (towerStats[towerStatIndices[tower]][5] * costMultipliers[costLevel] >> 7 <= money && towerLevels[tower] + 1 <= towerUnlockLevels[kind]) {
                flagTable[5] = 1;
            } else {
                flagTable[5] = 0;
            }
        } else {
            flagTable[6] = flagTable[5] = 0;
        }
        for (int kind = 0; kind < 5; kind++) {
            if (towerUnlockLevels[kind] < 0) {
                flagTable[kind] = 2;
            } else {
                int level;
                if ((level = towerUnlockLevels[kind]) > 0) {
                    level--;
                }
                if (towerCount < maxTowers && towerStats[towerUpgradePaths[kind][level]][4] <= money) {
                    flagTable[kind] = 1;
                } else {
                    flagTable[kind] = 0;
                }
            }
        }
        flagTable[7] = 1;
        if (gameState != 0 && gameState != 1) {
            flagTable[10] = 0;
        } else {
            flagTable[10] = 1;
        }
        if (gameState != 0 && gameState != 1 && !pathClear || gateRepairCost > money || gateHealth == gateMaxHealth) {
            flagTable[8] = 0;
        } else {
            flagTable[8] = 1;
        }
        if (gateUpgradeCost < 0 && techStates[9] != 2) {
            flagTable[9] = 2;
        } else if (gameState != 0 && gameState != 1 && !pathClear || gateUpgradeCost < 0 || gateUpgradeCost > money) {
            flagTable[9] = 0;
        } else {
            flagTable[9] = 1;
        }
        if (citizenCostLevel < 0) {
            flagTable[11] = 2;
        } else if (citizenCosts[citizenCostLevel] <= money) {
            flagTable[11] = 1;
        } else {
            flagTable[11] = 0;
        }
        flagTable[13] = 1;
    }

    private static void openPopup(int type) {
        menuType = type;
        menuHeight = menuHeights[type];
        menuWidth = menuWidths[type];
        if (type == 0 || type == 1) {
            UiHelper.setSlot(smallFont);
            int width;
            if ((width = 70 + menuIconSprite.tileWidth + 5 + (digitMode == 0 ? UiHelper.stringWidth(null, "000000") : UiHelper.stringWidth(null, "00000000"))) > menuWidth) {
                menuWidth = width;
            }
        }
        menuX = screenWidth + 9;
        menuShownX = screenWidth - menuWidth;
        if ((menuY = panelY + (viewHeight - menuHeight >> 1)) + menuHeight + 9 >= screenHeight - borderSize) {
            menuY = screenHeight - borderSize - 9 - menuHeight - 2;
        }
        setViewMode(2);
        menuCellX = cursorCellX;
        menuCellY = cursorCellY;
        updatePopupFlags();
        if (menuType == 0) {
            moveCursor(savedSelectionX, savedSelectionY);
        } else if (menuType == 1 && flagTable[5] == 1) {
            moveCursor(0, 0);
        } else {
            moveCursor(panelOffsets[menuType][0], panelOffsets[menuType][1]);
        }
        playEffect(menuCueId);
    }

    private static void handlePopupKey(int keyCode) {
        labelBlink = 1;
        labelBlinkTimer = 10;

        int x = cursorCellX;
        int y = cursorCellY;

        // 跳过弹出菜单中的空格子
        if (KeyMap.isLeft(keyCode)) {
            do {
                x = --x < 0 ? boardCells[menuType].length - 1 : x;
            } while (boardCells[menuType][x][y] < 0 && x != cursorCellX);
            moveCursor(x, y);
        } else if (KeyMap.isRight(keyCode)) {
            do {
                x = ++x >= boardCells[menuType].length ? 0 : x;
            } while (boardCells[menuType][x][y] < 0 && x != cursorCellX);
            moveCursor(x, y);
        } else if (KeyMap.isUp(keyCode)) {
            do {
                y = --y < 0 ? boardCells[menuType][0].length - 1 : y;
            } while (boardCells[menuType][x][y] < 0 && y != cursorCellY);
            moveCursor(x, y);
        } else if (KeyMap.isDown(keyCode)) {
            do {
                y = ++y >= boardCells[menuType][0].length ? 0 : y;
            } while (boardCells[menuType][x][y] < 0 && y != cursorCellY);
            moveCursor(x, y);
        } else if (KeyMap.isFire(keyCode)) {
            int cellValue = boardCells[menuType][cursorCellX][cursorCellY];
            if (flagTable[cellValue] == 1) {
                if (cellValue == 6) { // 拆除炮塔并返还费用
                    // 格子中记录的炮塔槽位
                    int tower = (boardGrid[menuCellX][menuCellY] & 0x3FC00) >> 11;
                    towerMapXs[tower] = -1;
                    boardGrid[towerCellXs[tower]][towerCellYs[tower]] &= ~0x3FC00;
                    money += towerStats[towerStatIndices[tower]][4]
                            * sellMultipliers[sellIndex] >> 7;
                    towerCount--;
                    drawOrder[drawOrderPositions[tower + towerIdBase]] = -1;
                    drawCount--;
                    sortSlots();
                    playEffect(sellSound);
                    setViewMode(1);
                    moveCursor(cursorCellX = menuCellX, cursorCellY = menuCellY);
                } else if (cellValue == 5) { // 升级
                    int tower = (boardGrid[menuCellX][menuCellY] & 0x3FC00) >> 11;
                    if (towerMapXs[tower] >= 0
                            && towerLevels[tower] < towerUnlockLevels[towerKinds[tower]]) {
                        int level = ++towerLevels[tower];
                        int type = towerKinds[tower];

                        towerCooldowns[tower] = fireRates[towerStats[towerUpgradePaths[type][level]][1]][0]
                                - (fireRates[towerStats[towerStatIndices[tower]][1]][0] - towerCooldowns[tower]);

                        money -= towerStats[towerStatIndices[tower]][5]
                                * costMultipliers[costLevel] >> 7;

                        towerStatIndices[tower] = towerUpgradePaths[type][level];

                        towerRangeLevels[tower] = towerStats[towerStatIndices[tower]][6];

                        // 立即刷新攻击范围
                        updateTargets(tower);
                    }
                    setViewMode(1);
                    moveCursor(cursorCellX = menuCellX, cursorCellY = menuCellY);
                    playEffect(upgradeSound);
                } else if (cellValue == 12) {
                    setViewMode(1);
                    moveCursor(cursorCellX = menuCellX, cursorCellY = menuCellY);

                } else {
                    if (cellValue < 5) {
                        // 上限
                        if (towerCount < maxTowers) {
                            setViewMode(3);

                            int popupCellX = menuCellX;
                            int popupCellY = menuCellY;
                            savedSelectionX = menuCellX = cursorCellX;
                            savedSelectionY = menuCellY = cursorCellY;
                            cursorCellX = popupCellX;
                            cursorCellY = popupCellY;
                            moveCursor(cursorCellX, cursorCellY);

                            if (!confirmBuild) {
                                dispatchCommand(KeyMap.getFireKeyCode());
                            }
                        }
                    } else {
                        if (cellValue == 7) {
                            showPanel(2, -1, true);
                        } else if (cellValue == 10) {
                            playEffect(gateBreakSound);
                            gateHealth = 0;
                            setGameState(2);
                            setViewMode(1);
                            moveCursor(cursorCellX = menuCellX, cursorCellY = menuCellY);
                        } else if (cellValue == 8) {
                            playEffect(gateRepairSound);
                            money -= gateRepairCost;
                            gateHealth = gateMaxHealth;
                            gateBarWidth = 36;
                            setViewMode(1);
                            moveCursor(cursorCellX = menuCellX, cursorCellY = menuCellY);
                        } else if (cellValue == 9) {
                            playEffect(upgradeSound);
                            money -= gateUpgradeCost;
                            gateLevel++;
                            gateHealth = gateMaxHealth = gateHealths[gateLevel];
                            gateBarWidth = 36;
                            gateUpgradeCost = gateUpgradeCosts[gateLevel];
                            gateRepairCost = gateRepairCosts[gateLevel];
                            if (repairCostLevel >= 0) {
                                gateRepairCost = gateRepairCost
                                        * repairCostFactors[repairCostLevel] >> 7;
                            }
                            setViewMode(1);
                            moveCursor(cursorCellX = menuCellX, cursorCellY = menuCellY);
                        } else if (cellValue == 11) {
                            playEffect(citizenBuySfx);
                            lives++;

                            money -= citizenCosts[citizenCostLevel];

                            if (bonusCountdown > 0) {
                                if ((--bonusCountdown) == 0) {
                                    bonusCountdown = 3;
                                    lives++;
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
            setViewMode(1);
            moveCursor(cursorCellX = menuCellX, cursorCellY = menuCellY);
        }
    }

    private static void selectCellAtCursor() {
        // 把屏幕坐标换算回地图格子坐标
        int cellX;
        int cellY;
        int x = cursorScreenX - offsetX;
        int y = cursorScreenY - offsetY;
        cellX = 2 * y + x >> 1;
        cellY = cellX - x;

        cellX = cellX * scaleFactor >> 16;
        cellY = cellY * scaleFactor >> 16;
        moveCursor(cellX, cellY);
    }

    private static void moveCursor(int x, int y) {
        if (x == -2) {
            focusX = -1;
        } else if (x >= 0 && y >= 0) {
            if (viewMode == 2) {
                // 越界
                if (x >= boardCells[menuType].length
                        || y >= boardCells[menuType][0].length) {
                    return;
                }

                if (boardCells[menuType][x][y] < 0) {
                    return;
                } else {
                    cursorCellX = x;
                    cursorCellY = y;
                }
                ringKind = 0;
            } else {
                if (x >= mapRows || y >= mapCols) {
                    return;
                }

                if ((boardGrid[x][y] & 1) != 0) {
                    return;
                }

                focusX = cursorScreenX;
                focusY = cursorScreenY;

                // 格子在屏幕上的位置
                cellScreenX = offsetX + (x - y) * halfTileW;
                cellScreenY = offsetY + (x + y + 1) * halfTileH;

                if (gridCursor) {
                    cursorScreenX = focusX = cellScreenX;
                    cursorScreenY = focusY = cellScreenY;

                    // 边界控制
                    if (focusX > panelX2 + viewWidth - cursorSprite.tileWidth) {
                        focusX = panelX2 + viewWidth - cursorSprite.tileWidth;
                    }

                    if (focusY > panelY + viewHeight - cursorSprite.tileHeight) {
                        focusY = panelY + viewHeight - cursorSprite.tileHeight;
                    }
                }

                cursorCellX = x;
                cursorCellY = y;

                if (viewMode == 1) {
                    int cell;
                    if (((cell = boardGrid[cursorCellX][cursorCellY]) & 0x6)
                            != 0
                            || (cell & 0x400) == 0) {
                        ringKind = 0;
                    } else {
                        ringKind = rangeRing;
                        ringColor = 0xffffff;
                        selectedIndex = (cell & 0x3FC00) >> 11;
                    }
                } else if (viewMode == 3) {
                    if (((boardGrid[x][y] & 0x6) == 0
                            && (boardGrid[x][y] & 0x400) == 0)) {
                        ringColor = 0xC9E931;
                    } else {
                        ringColor = 0xB54631;
                    }

                    ringKind = placementRing;
                    int kind = boardCells[0][menuCellX][menuCellY];
                    int level;
                    if ((level = towerUnlockLevels[kind]) > 0) {
                        level--;
                    }

                    selectedIndex = towerUpgradePaths[kind][level];
                } else {
                    ringKind = 0;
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

    private static void createRangeRings() {
        int[][] rgbs = new int[4][];

        for (int i = 0; i < 4; ++i) {
            rangeSq[i] = (rangeCells[i] << 7) + 64;
            rangeSq[i] = rangeSq[i] * rangeSq[i];
            ringWidths[i] = fixedDiv(
                    ((2 * (rangeCells[i]) + 1) << 1) * (tileW >> 2) << 16,
                    cosTable[2]) >> 16;
            ringHeights[i] = ringWidths[i] >> 1;

            if (highColorDisplay) {
                tempImage = Image.createImage(ringWidths[i], ringHeights[i]);
                Graphics g = tempImage.getGraphics();

                g.setColor(0, 0, 0);
                g.fillRect(0, 0, ringWidths[i], ringHeights[i]);
                g.setColor(ringFillColor);
                g.fillArc(0, 0, ringWidths[i], ringHeights[i], 0, 360);
                rgbs[i] = new int[ringWidths[i] * ringHeights[i]];
                tempImage.getRGB(rgbs[i], 0, ringWidths[i], 0, 0,
                        ringWidths[i], ringHeights[i]);
                // 黑色变透明，其余变半透明
                for (int j = 0; j < rgbs[i].length; ++j) {
                    if (rgbs[i][j] == 0xff000000) {
                        rgbs[i][j] = 0;
                    } else {
                        rgbs[i][j] = (rgbs[i][j] & 0xffffff) | 0x4f000000;
                    }
                }
                ringImages[i] = Image.createRGBImage(rgbs[i], ringWidths[i],
                        ringHeights[i], true);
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

        int width = ringWidths[index];
        int height = ringHeights[index];
        x -= width >> 1;
        y -= height >> 1;

        if (highColorDisplay) {
            UiHelper.drawImage(g, ringImages[index], x, y, 0);
        }
        UiHelper.setColor(g, ringColor);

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
        drawAnimFrame(g, towerData, towerImage, clipX, clipY, clipWidth,
                clipHeight - 54);
    }

    private static void addTower(int kind, int level, int cellX, int cellY) {
        if (kind < 5 && towerCount < maxTowers) {
            // 找到空位
            int slot;
            for (slot = 0; slot < maxTowers && towerMapXs[slot] >= 0; slot++) {
            }
            towerCount++;

            // 在格子中记录槽位
            boardGrid[cellX][cellY] |= (slot << 11) | 0x400;
            towerCellXs[slot] = cellX;
            towerCellYs[slot] = cellY;

            towerCooldowns[slot] = fireRates[towerStats[towerUpgradePaths[kind][level]][1]][0];

            towerKinds[slot] = kind;
            towerLevels[slot] = level;

            towerStatIndices[slot] = towerUpgradePaths[kind][level];

            towerRangeLevels[slot] = towerStats[towerStatIndices[slot]][6];

            int px = (cellX << 7) + 64;
            int py = (cellY << 7) + 64;
            towerMapXs[slot] = px;
            towerMapYs[slot] = py;
            int diff = px - py;
            int sum = px + py >> 1;
            drawDepths[slot + towerIdBase] = (sum << 8) + diff;
            drawOrder[drawCount] = towerIdBase + slot;
            drawOrderPositions[towerIdBase + slot] = drawCount;
            drawCount++;

            sortSlots();

            towerXs[slot] = diff * isoScale >> 16;
            towerYs[slot] = sum * isoScale >> 16;
            updateTargets(slot);
        }
    }

    private static void updateTargets(int index) {
        int step = pathLength;
        int range = rangeCells[towerRangeLevels[index]];
        int i = 0;

        boolean inRange = false;

        // 记录进入和离开攻击范围的路径点
        while (step >= gateStep) {
            if (Math.abs(towerCellXs[index] - pathXs[step]) <= range
                    && Math.abs(towerCellYs[index] - pathYs[step]) <= range) {
                if (!inRange) {
                    if (step < pathLength) {
                        targetLists[index][i] = step + 1;
                        i++;
                    }
                }
                inRange = true;
                targetLists[index][i] = step;
                i++;
            } else {
                if (inRange) {
                    inRange = false;
                    targetLists[index][i] = step;
                    i++;
                }
            }

            --step;
        }

        // 剩余位置填 -1
        while (i < 200) {
            targetLists[index][i] = -1;
            ++i;
        }
    }

    private static void createShadeImage() {
        if (highColorDisplay) {
            int[] rgbData = new int[256];

            for (int i = 0; i < rgbData.length; ++i) {
                rgbData[i] = 0xbb000000; // 半透明
            }

            shadeImage = Image.createRGBImage(rgbData, 16, 16, true);
        }
    }

    private static void layoutInfoPanel(int x, int y, int width, int height) {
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
            y += framePearlImage.getHeight() - 3;
            height -= frameDownImage.getHeight() + framePearlImage.getHeight() - 3;
        }

        int innerX = x + 7;
        int innerY = y + 7;
        int innerWidth = width - 14;
        int innerHeight = height - 14;

        setClip(g, innerX, innerY, innerWidth, innerHeight);
        int y2 = innerY + innerHeight;

        if (highColorDisplay) {
            while (innerY < y2) {
                int x2 = x + 7 + innerWidth;

                for (innerX = x + 7; innerX < x2; innerX += 16) {
                    UiHelper.drawImage(g, shadeImage, innerX, innerY, 0);
                }

                innerY += 16;
            }
        } else {
            UiHelper.setColor(g, 0);
            UiHelper.fillRect(g, innerX, innerY, innerWidth, innerHeight);
        }

        // 上下边框
        int edgeX = x + borderSprite.tileWidth;
        int edgeWidth = width - (borderSprite.tileWidth << 1);
        int bottomY = y + height - borderSprite.tileHeight;
        setClip(g, edgeX, y, edgeWidth, height);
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
        setClip(g, x, edgeY, width, edgeHeight);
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

        setClip(g, 0, 0, screenWidth, screenHeight);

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
            int y3 = startY + height + frameDownImage.getHeight()
                    + frameUpImage.getHeight();

            if (frameWidth >= frameUpImage.getWidth()) {
                int frameX = x + (width - frameUpImage.getWidth() >> 1);
                UiHelper.drawImage(g, frameUpImage, frameX, startY, 0);
                UiHelper.drawImage(g, frameDownImage, frameX, y + height, 0);
            } else {
                // 面板太窄时左右两半分别裁剪绘制
                int frameX = x + 9;
                setClip(g, frameX, startY, frameWidth >> 1, y3);
                UiHelper.drawImage(g, frameUpImage, frameX, startY, 0);
                UiHelper.drawImage(g, frameDownImage, frameX, y + height, 0);
                setClip(g, frameX + (frameWidth >> 1), startY, frameWidth >> 1, y3);
                int frameX2 = frameX - (frameUpImage.getWidth() - frameWidth);
                UiHelper.drawImage(g, frameUpImage, frameX2, startY, 0);
                UiHelper.drawImage(g, frameDownImage, frameX2, y + height, 0);

                setClip(g, 0, 0, screenWidth, screenHeight);
            }

            if (width - (borderSprite.tileWidth << 1) > frameUpImage
                    .getWidth() - framePearlImage.getWidth()) {
                int titleX = x + (width - framePearlImage.getWidth() >> 1);
                int titleY = y - framePearlImage.getHeight() + 3;
                UiHelper.drawImage(g, framePearlImage, titleX, titleY, 0);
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

    private static void showHint(int index) {
        pendingHint = index;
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
        int weight = toggle ? 1 : 0;
        size = colorWeights[weight];

        int startColor;
        int endColor;
        int stepR;
        int stepG;
        int stepB;

        if (reverse) {
            startColor = colorPairs[type][1];
            endColor = colorPairs[type][0];
            stepR = colorSteps[type][weight][0];
            stepG = colorSteps[type][weight][1];
            stepB = colorSteps[type][weight][2];
        } else {
            startColor = colorPairs[type][0];
            endColor = colorPairs[type][1];
            stepR = -colorSteps[type][weight][0];
            stepG = -colorSteps[type][weight][1];
            stepB = -colorSteps[type][weight][2];
        }

        int red = startColor & 0xFF0000;
        int green = (startColor & 0xFF00) << 8;
        int blue = (startColor & 0xFF) << 16;
        --size;

        for (int i = 0; i < size; ++i) {
            UiHelper.setColorRgb(g, red >> 16, green >> 16, blue >> 16);
            UiHelper.drawLine(g, x, y, x, y2);
            ++x;
            red += stepR;
            green += stepG;
            blue += stepB;
        }

        UiHelper.setColor(g, endColor);
        UiHelper.drawLine(g, x, y, x, y2);
    }

    // Fills the flash palette with darkening shades, brightest at the last index.
    private static void initFlashColors() {
        int red = 150;
        int green = 16;
        for (int idx = 5; idx >= 0; idx--) {
            flashColors[idx] = red << 16 | green << 8;
            red -= 25;
            green -= 2;
        }
    }

    private static void paintHud(Graphics graphics) {
        UiHelper.setColor(graphics, 0);
        int i;
        int j;
        int slot = hudWidth / 8;
        setClip(graphics, 0, 0, hudWidth, hudHeight);
        UiHelper.fillRect(graphics, 0, 0, screenWidth, hudHeight);
        int slotX0 = slot - (hudIconSprite.tileWidth >> 1);
        hudIconSprite.setFrame(0);
        hudIconSprite.setCursor(slotX0, 0);
        hudIconSprite.paint(graphics);
        int slotX1 = slotX0 + (slot << 1);
        hudIconSprite.setFrame(1);
        hudIconSprite.setCursor(slotX1, 0);
        hudIconSprite.paint(graphics);
        int slotX2 = slotX1 + (slot << 1);
        hudIconSprite.setFrame(3);
        hudIconSprite.setCursor(slotX2, 0);
        hudIconSprite.paint(graphics);
        int slotY = hudIconSprite.tileHeight + 2;
        int bannerX = slot - (hudBarSprite.tileWidth >> 1);
        hudBarSprite.setFrame(0);
        hudBarSprite.setCursor(bannerX, slotY);
        hudBarSprite.paint(graphics);
        i = gateBarWidth;
        if (i > 0) {
            setClip(graphics, bannerX, slotY, i + 3, hudBarSprite.tileHeight);
            hudBarSprite.setFrame(1);
            hudBarSprite.paint(graphics);
            setClip(graphics, 0, 0, screenWidth, screenHeight);
        }
        UiHelper.setSlot(smallFont);
        int labelX1 = slot + (slot << 1);
        textBuffer.setLength(0);
        textBuffer.append(money);
        UiHelper.drawString(graphics, textBuffer.toString(), labelX1 - (UiHelper.stringWidth(null, textBuffer.toString()) >> 1), slotY, 0);
        int labelX2 = labelX1 + (slot << 1);
        textBuffer.setLength(0);
        textBuffer.append(score);
        UiHelper.drawString(graphics, textBuffer.toString(), labelX2 - (UiHelper.stringWidth(null, textBuffer.toString()) >> 1), slotY, 0);
        int labelX3 = labelX2 + (slot << 1);
        i = hitFlashTimer;
        if (i >= 0) {
            UiHelper.setColor(graphics, flashColors[i]);
            UiHelper.fillRect(graphics, hudWidth - (slot << 1), 0, slot << 1, hudHeight);
            hitFlashTimer--;
        }
        hudIconSprite.setFrame(4);
        hudIconSprite.setCursor(hudWidth - slot - (hudIconSprite.tileWidth >> 1), 0);
        hudIconSprite.paint(graphics);
        textBuffer.setLength(0);
        textBuffer.append(lives);
        UiHelper.drawString(graphics, textBuffer.toString(), labelX3 - (UiHelper.stringWidth(null, textBuffer.toString()) >> 1), slotY, 0);
        i = 0;
        setClip(graphics, 0, 0, hudWidth, hudHeight);
        borderSprite.setFrame(9);
        while (i < hudHeight) {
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
        UiHelper.fillRect(graphics, 0, footerY, screenWidth, borderSize);
        while (j < screenWidth) {
            int labelY = hudHeight - borderSprite.tileHeight;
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
            DataInputStream dIn = new DataInputStream(openResource(GameCanvas.instance.getClass(), "/params.bin"));
            n = dIn.readShort();
            towerStats = new int[n][9];
            for (i = 0; i < n; i++) {
                for (j = 0; j < 9; j++) {
                    towerStats[i][j] = dIn.readShort();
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
            damageTable = new int[n][m];
            for (i = 0; i < n; i++) {
                for (j = 0; j < m; j++) {
                    damageTable[i][j] = dIn.readShort();
                }
            }

            n = dIn.readShort();
            fireRates = new int[n][2];
            for (i = 0; i < n; i++) {
                fireRates[i][0] = dIn.readShort();
                fireRates[i][1] = dIn.readShort();
            }

            n = dIn.readShort();
            speedTable = new int[n];
            for (i = 0; i < n; i++) {
                speedTable[i] = dIn.readShort();
            }

            n = dIn.readShort();
            splashRadii = new int[n];
            for (i = 0; i < n; i++) {
                splashRadii[i] = dIn.readShort();
            }

            n = dIn.readShort();
            miscParams = new int[n];
            for (i = 0; i < n; i++) {
                miscParams[i] = dIn.readShort();
            }

            citizenCosts = new int[4];
            for (i = 0; i < 4; i++) {
                citizenCosts[i] = miscParams[i + 2];
            }

            gateHealths = new int[3];
            gateUpgradeCosts = new int[3];
            gateRepairCosts = new int[3];
            for (i = 0; i < 3; i++) {
                gateHealths[i] = miscParams[i + 15];
                gateUpgradeCosts[i] = miscParams[i + 18];
                gateRepairCosts[i] = miscParams[i + 21];
            }

            gateUpgradeCosts[2] = -1;
            repairCostFactors = new int[]{miscParams[24]};
            sellMultipliers = new int[2];
            sellMultipliers[0] = miscParams[25];
            sellMultipliers[1] = miscParams[26];
            costMultipliers = new int[]{128, 0};
            costMultipliers[1] = miscParams[27];
            level3Lives = miscParams[1];
            defaultLives = miscParams[0];
            level1Money = miscParams[7];
            defaultMoney = miscParams[6];
            level2Energy = miscParams[9];
            defaultEnergy = miscParams[8];
            incomeTable = new int[3];
            for (i = 0; i < 3; i++) {
                incomeTable[i] = miscParams[i + 10];
            }

            level0UpgradePoints = miscParams[14];
            defaultUpgradePoints = miscParams[13];
            bossTimer = miscParams[28];
            regenInterval = miscParams[29];
            maxTowers = miscParams[30];
            towerKinds = new int[maxTowers];
            towerLevels = new int[maxTowers];
            towerStatIndices = new int[maxTowers];
            towerCellXs = new int[maxTowers];
            towerCellYs = new int[maxTowers];
            towerMapXs = new int[maxTowers];
            towerMapYs = new int[maxTowers];
            towerXs = new int[maxTowers];
            towerYs = new int[maxTowers];
            towerCooldowns = new int[maxTowers];
            targetLists = new int[maxTowers][200];
            towerFrames = new int[maxTowers];
            towerRangeLevels = new int[maxTowers];
            effectIdBase = miscParams[31];
            bulletX = new int[effectIdBase];
            bulletY = new int[effectIdBase];
            bulletOwner = new int[effectIdBase];
            bulletDx = new int[effectIdBase];
            bulletDy = new int[effectIdBase];
            bulletTargetX = new int[effectIdBase];
            bulletTargetY = new int[effectIdBase];
            bulletSteps = new int[effectIdBase];
            drawOrderCapacity = effectIdBase + 40 + 40 + maxTowers + 500 + 4;
            enemyIdBase = 40 + effectIdBase;
            towerIdBase = enemyIdBase + 40;
            sceneryIdBase = towerIdBase + maxTowers;
            sceneryIdEnd = 500 + sceneryIdBase;
            leftWallId = sceneryIdEnd;
            rightWallId = sceneryIdEnd + 1;
            gateId = sceneryIdEnd + 2;
            cityId = sceneryIdEnd + 3;
            drawOrder = new int[drawOrderCapacity];
            drawDepths = new int[drawOrderCapacity];
            drawOrderPositions = new int[drawOrderCapacity];
        } catch (Exception exception) {
        }
    }

    private static void startGame() {
        requestAssets(963162277377L, true, true, false);
        sendCommand(76);
    }

    // Lays out the info panel for the given text, shrinking the header until at least two lines fit.
    private static void layoutCivInfo(int textId) {
        int rows = 7;
        int fitLines;
        do {
            rows--;
            optionsMenuHeight = rowImage.getHeight() * rows + 2 * (rows - 1);
            if (rows < 4) {
                optionsMenuHeight += arrow.tileHeight + 2 << 1;
            }
            fitLines = (infoHeight = contentHeight - (optionsMenuHeight + lineHeight + borderSprite.tileHeight + 3 + 3)) / smallLineHeight;
            infoHeight += 6;
        } while (fitLines < 2);

        if (fitLines > 7) {
            fitLines = 7;
        }

        shrinkPanel(optionsMenuHeight + lineHeight + borderSprite.tileHeight + 3 + 3 + fitLines * smallLineHeight);
        infoHeight = fitLines * smallLineHeight + 3 + 3;
        optionsMenuY = contentY + lineHeight + (borderSprite.tileHeight >> 1);
        UiHelper.setSlot(smallFont);
        infoPanel.reset();
        infoPanel.parseText(TextBundle.getText("civd" + textId));
        layoutInfoPanel(0, 0, contentWidth, 10);
        int textHeight = infoPanel.lineCount * smallLineHeight + 3 + 3;
        infoTop = optionsMenuY + optionsMenuHeight + (borderSprite.tileHeight >> 1);
        if (infoPanel.lineCount > fitLines) {
            isScrollable = true;
            textScrollDelay = 30;
            textScrollMin = -infoPanel.lineCount * smallLineHeight;
            textScrollMax = smallLineHeight * fitLines;
            textScroll = 0;
            int visibleHeight = fitLines * smallLineHeight + 3 + 3;
            infoTop += infoHeight - visibleHeight >> 1;
            infoHeight = visibleHeight;
            textHeight = infoPanel.lineCount * smallLineHeight + 3 + 3;
        } else {
            infoTop += infoHeight - textHeight >> 1;
            isScrollable = false;
        }

        layoutInfoPanel(contentX, infoTop, contentWidth, textHeight);
        separatorTiles = 0;
        int x = contentX;
        int right = contentX + contentWidth;
        for (; x < right; x += borderSprite.tileWidth) {
            separatorTiles++;
        }
    }

    private static void restoreSavedPanel() {
        panelSaved = false;
        gameInProgress = false;
        panelVisible = false;
        panelId = savedPanelId;
        panelArg = savedPanelArg;
        panelFlag = savedPanelFlag;
        if (musicOn) {
            GameCanvas.menuMusicPending = 1;
        } else {
            GameCanvas.menuMusicPending = 0;
        }
        if (musicOn || effectsOn) {
            GameCanvas.soundOff = 0;
        }
    }

    private static void resetWave() {
        hitFlashTimer = -1;
        for (int b = 0; b < 40; b++) {
            int i;
            if ((i = enemyOrder[b]) >= 0) {
                enemySteps[i] = -1;
                enemyOrder[b] = -1;
                drawOrder[drawOrderPositions[enemyIdBase + i]] = -1;
                drawCount--;
            }
        }

        for (int b = 0; b < 40; b++) {
            if (effectFrames[b] >= 0) {
                effectFrames[b] = -1;
                drawOrder[drawOrderPositions[b + effectIdBase]] = -1;
                drawCount--;
            }
        }

        clearBullets();
        livesLost = 0;
        healthBarScale = fixedDiv(1179648, unitStats[currentEnemyType][4] << 16);
        barOffsetX = (enemySprite.tileWidth - 20 >> 1) - (enemySprite.tileWidth >> 1);
        barOffsetY = -enemySprite.tileHeight - 5 - 1;
        lowHealthLimit = unitStats[currentEnemyType][4] * 3 / 10;
        setGameState(0);
        setViewMode(1);
    }

    private static void readSaveData() {
        DataInputStream dataInputStream = saveStream;
        ByteArrayInputStream bai = saveBytes;
        saveLoaded = false;
        saveStream = null;
        saveBytes = null;
        try {
            int count = dataInputStream.readInt();
            for (int i = 0; i < count; i++) {
                addTower(dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readInt());
            }

            hintFlags = dataInputStream.readInt();
            for (int i2 = 0; i2 < techStates.length; i2++) {
                techStates[i2] = dataInputStream.readInt();
                if (techStates[i2] == 2) {
                    applyTech(i2);
                }
            }

            gateHealth = dataInputStream.readInt();
            gateBarWidth = (gateHealth * 36) / gateMaxHealth;
            score = dataInputStream.readInt();
            money = dataInputStream.readInt();
            techPoints = dataInputStream.readInt();
            lives = dataInputStream.readInt();
            shieldPoints = dataInputStream.readInt();
            bonusCountdown = dataInputStream.readInt();
            scenerySeed = dataInputStream.readInt();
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

    private static void saveGame() {
        ByteArrayOutputStream bytesArr = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytesArr);
        try {
            dos.writeInt(eraIndex);
            dos.writeInt(waveIndex);
            dos.writeInt(towerCount);
            for (int i = 0; i < maxTowers; i++) {
                if (towerMapXs[i] >= 0) {
                    dos.writeInt(towerKinds[i]);
                    dos.writeInt(towerLevels[i]);
                    dos.writeInt(towerCellXs[i]);
                    dos.writeInt(towerCellYs[i]);
                }
            }

            dos.writeInt(hintFlags);
            for (int i2 = 0; i2 < techStates.length; i2++) {
                dos.writeInt(techStates[i2]);
            }

            dos.writeInt(gateHealth);
            dos.writeInt(score);
            dos.writeInt(money);
            dos.writeInt(techPoints);
            dos.writeInt(lives);
            dos.writeInt(shieldPoints);
            dos.writeInt(bonusCountdown);
            dos.writeInt(scenerySeed);
            savedCivIndex = civIndex;
            UiHelper.saveRecord("SvG", bytesArr.toByteArray());
            GameCanvas.saveConfig();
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
    private static byte sendCommand(int command) {
        int savedCursor = GameCanvas.cursor;
        int savedOldCursor = GameCanvas.oldCursor;
        lastCommand = (byte) command;
        GameCanvas.cursor = 0;
        GameCanvas.handleNavigation(KeyMap.getFireKeyCode(), new byte[]{(byte) command});
        if (GameCanvas.cursor == 0) {
            GameCanvas.cursor = savedCursor;
            GameCanvas.oldCursor = savedOldCursor;
        }

        return lastCommand;
    }

    private static void selectOption(int keyCode) {
        if (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode)) {
            menuReturnId = GameCanvas.menuItemIds[GameCanvas.cursor];
        }

        GameCanvas.handleNavigation(keyCode, GameCanvas.menuItemIds);
    }

    private static void paintTouchKeys(Graphics graphics, int x, int y) {
        UiHelper.setSlot(smallFont);
        int smallTextY = (touchKeySize - smallLineHeight) >> 1;
        int goldTextY = (touchKeySize - lineHeight) >> 1;
        int startX = x;
        int cellY = y;
        for (int i = 0; i < touchKeys.length; i++) {
            for (int j = 0; j < touchKeys[0].length; j++) {
                if (touchKeys[i][j] != null) {
                    if ((i == touchKeyCol) && (j == touchKeyRow)) {
                        UiHelper.setColor(graphics, 10126929);
                        UiHelper.fillRect(graphics, startX, cellY, touchKeySize, touchKeySize);
                        UiHelper.setColor(graphics, 0);
                        UiHelper.drawRect(graphics, startX, cellY, touchKeySize + 1, touchKeySize + 1);
                        UiHelper.setSlot(goldFont);
                        UiHelper.drawString(graphics, touchKeys[i][j], startX + ((touchKeySize - UiHelper.stringWidth(null, touchKeys[i][j])) >> 1), cellY + goldTextY, 0);
                        UiHelper.setSlot(smallFont);
                    } else {
                        UiHelper.setColor(graphics, 3942935);
                        UiHelper.fillRect(graphics, startX, cellY, touchKeySize, touchKeySize);
                        UiHelper.setColor(graphics, 0);
                        UiHelper.drawRect(graphics, startX, cellY, touchKeySize + 1, touchKeySize + 1);
                        UiHelper.drawString(graphics, touchKeys[i][j], startX + ((touchKeySize - UiHelper.stringWidth(null, touchKeys[i][j])) >> 1), cellY + smallTextY, 0);
                    }
                }

                cellY += touchKeySize;

            }

            cellY = y;
            startX += touchKeySize;
        }

    }

    private static void requestAssets(long bits, boolean cFlag, boolean bFlag, boolean aFlag) {
        wantedAssets = bits | keptAssets;
        gameMode = 1;
        loadAtOnce = cFlag;
        keepLoaded = bFlag;
        setUpAfterLoad = aFlag;
        requestedAssets = bits;
        if (loadedAssets != wantedAssets) {
            if (loadAtOnce) {
                loadAssetsStep();
                return;
            }
            sendCommand(127);
        }
    }

    // Unloads assets no longer requested, then loads requested ones within a time budget.
    // Returns true once every requested asset is loaded.
    private static boolean loadAssetsStep() {
        long startTime = timeMillis();
        long budget = 50L;
        long mask = 1L;
        long pending;
        if (keepLoaded) {
            pending = ~wantedAssets & loadedAssets;
        } else {
            pending = ~keptAssets & loadedAssets;
        }
        if (pending != 0L) {
            while (pending != 0L) {
                if ((pending & mask) != 0L) {
                    unloadAsset(mask);
                    pending &= ~mask;
                    loadedAssets &= ~mask;
                }
                mask <<= 1;
            }
            UiHelper.pauseForGc();
            if (!loadAtOnce) {
                budget -= timeMillis() - startTime;
            }
        }
        keepLoaded = true;
        long bit = 1L;
        while (loadedAssets != wantedAssets && budget > 0L) {
            for (; (loadedAssets & bit) == (wantedAssets & bit); bit <<= 1) {
            }
            long flag = bit;
            if (flag == 1L) {
                logoImage = UiHelper.loadImage("/menu");
            } else if (flag == 274877906944L) {
                Image image = UiHelper.loadImage("/menuArrows");
                arrow = new TileSprite(image, image.getWidth(), image.getHeight() >> 1);
            } else if (flag == 8L) {
                oasysData = UiHelper.readResource("/oasys.bin");
                backdrop = UiHelper.loadImage("/oasys.png");
                frameTotal = animFrameCount(oasysData, 0);
            } else if (flag == 131072L) {
                tempImage = UiHelper.loadImage("/countryIcons");
                countryIconSprite = new TileSprite(tempImage, tempImage.getWidth() / 4, tempImage.getHeight());
            } else if (flag == 65536L) {
                Image image = UiHelper.loadImage("/cursor");
                cursorSprite = new TileSprite(image, image.getWidth(), image.getHeight());
            } else if (flag == 128L) {
                overlayImage = UiHelper.loadImage(new StringBuffer().append("/eraBoss").append(eraIndex).toString());
            } else if (flag == 16L) {
                iconImage = UiHelper.loadImage(new StringBuffer().append("/eraIlustr").append(eraIndex).toString());
            } else if (flag == 32L) {
                iconImage = UiHelper.loadImage("/eraIlustrWin0");
            } else if (flag == 256L) {
                iconImage = UiHelper.loadImage("/eraIlustrLoose");
            } else if (flag == 64L) {
                overlayImage = UiHelper.loadImage("/eraIlustrWin1");
            } else if (flag == 512L) {
                if (goldFont < 0) {
                    UiHelper.setSlot(goldFont = UiHelper.loadFontSlot("/fontGold.png"));
                    lineHeight = UiHelper.getFontHeight(null);
                }
            } else if (flag == 1024L) {
                if (smallFont < 0) {
                    UiHelper.setSlot(smallFont = UiHelper.loadFontSlot("/fontSmall.png"));
                    smallLineHeight = UiHelper.getFontHeight(null);
                }
            } else if (flag == 262144L) {
                Image image = UiHelper.loadImage("/HUDicons");
                hudIconSprite = new TileSprite(image, image.getWidth() / 5, image.getHeight());
            } else if (flag == 524288L) {
                Image image = UiHelper.loadImage("/HUDprogressBar");
                hudBarSprite = new TileSprite(image, image.getWidth(), image.getHeight() >> 1);
            } else if (flag == 1048576L) {
                frameDownImage = UiHelper.loadImage("/mFrameDown");
            } else if (flag == 2097152L) {
                frameUpImage = UiHelper.loadImage("/mFrameUp");
            } else if (flag == 4194304L) {
                framePearlImage = UiHelper.loadImage("/mFrameUpPearl");
            } else if (flag == 8388608L) {
                tempImage = UiHelper.loadImage("/mFrameParts");
                borderSprite = new TileSprite(tempImage, tempImage.getWidth() / 5, tempImage.getHeight() >> 1);
            } else if (flag == 16777216L) {
                Image image = UiHelper.loadImage("/popupCursor");
                popupCursorSprite = new TileSprite(image, image.getWidth() / 3, image.getHeight());
            } else if (flag == 33554432L) {
                Image image = UiHelper.loadImage("/popupIcons");
                popupIconSprite = new TileSprite(image, image.getWidth() / 5, image.getHeight() / 3);
            } else if (flag == 67108864L) {
                Image image = UiHelper.loadImage("/popupMiniIcons");
                menuIconSprite = new TileSprite(image, image.getWidth() / 7, image.getHeight());
            } else if (flag == 134217728L) {
                Image image = UiHelper.loadImage("/techArrow0");
                techArrowSprites[0] = new TileSprite(image, image.getWidth() / 5, image.getHeight());
            } else if (flag == 268435456L) {
                Image image = UiHelper.loadImage("/techArrow1");
                techArrowSprites[1] = new TileSprite(image, image.getWidth() / 5, image.getHeight());
            } else if (flag == 536870912L) {
                Image image = UiHelper.loadImage("/techArrow2");
                techArrowSprites[2] = new TileSprite(image, image.getWidth() / 5, image.getHeight() / 2);
            } else if (flag == 1073741824L) {
                rowImage = UiHelper.loadImage("/techButton");
            } else if (flag == 2048L) {
                Image image = UiHelper.loadImage("/techIcons");
                techIconSprite = new TileSprite(image, image.getWidth() / 5, image.getHeight() / 5);
            } else if (flag == 2147483648L) {
                cardMark = UiHelper.loadImage("techLock");
            } else if (flag == 4294967296L) {
                cardFrame = UiHelper.loadImage("/techShield");
            } else if (flag == 8589934592L) {
                Image image = UiHelper.loadImage(new StringBuffer().append("/ant").append(enemyGraphics[waveIndex]).toString());
                (enemySprite = new TileSprite(image, image.getWidth() / (enemyFrameCounts[enemyGraphics[waveIndex]] << 2), image.getHeight()))
                        .setOffset(antOffsets[enemyGraphics[waveIndex]][0], antOffsets[enemyGraphics[waveIndex]][1]);
            } else if (flag == 17179869184L) {
                Image image = UiHelper.loadImage("/cliffDown");
                cliffSprites[0] = new TileSprite(image, image.getWidth() / 6, image.getHeight());
            } else if (flag == 34359738368L) {
                Image image = UiHelper.loadImage("/cliffWave");
                cliffSprites[1] = new TileSprite(image, image.getWidth() >> 2, image.getHeight() >> 1);
            } else if (flag == 8192L) {
                gateData = UiHelper.readResource("/gates.bin");
                gateImage = UiHelper.loadImage("/gates.png");
            } else if (flag == 16384L) {
                Image image = UiHelper.loadImage("/sclosed");
                scenerySprites[0] = new TileSprite(image, image.getWidth() / 3, image.getHeight() / 3);
            } else if (flag == 4L) {
                tempImage = UiHelper.loadImage(new StringBuffer().append("/tiles").append(eraIndex >> 1).toString());
                TileSprite sprite = new TileSprite(tempImage, tempImage.getWidth() / 11, tempImage.getHeight());
                tilesSprite = sprite;
                sprite.setOffset(sprite.tileWidth >> 1, 0);
            } else if (flag == 68719476736L) {
                Image image = UiHelper.loadImage("/tilesCursor");
                TileSprite sprite = new TileSprite(image, image.getWidth() >> 2, image.getHeight() >> 1);
                tilesCursorSprite = sprite;
                sprite.setOffset(sprite.tileWidth >> 1, 0);
            } else if (flag == 2L) {
                towerData = UiHelper.readResource("/towers.bin");
                towerImage = UiHelper.loadImage("/towers.png");
            } else if (flag == 4096L) {
                animData = UiHelper.readResource("/explosions.bin");
                animImage = UiHelper.loadImage("/explosions.png");
            } else if (flag == 137438953472L) {
                createShadeImage();
            } else if (flag != 32768L) {
                if (flag == 1152921504606846976L) {
                    gameMusic = GameCanvas.sound.createPlayer(new StringBuffer().append("/MIg0.mid".substring(0, "/MIg0.mid".indexOf(".") - 1))
                            .append(civIndex).append("/MIg0.mid".substring("/MIg0.mid".indexOf("."), "/MIg0.mid".length()))
                            .toString());
                    winEffect = GameCanvas.sound.createPlayer("/MWin.mid");
                    failEffect = GameCanvas.sound.createPlayer("/MLost.mid");
                } else if (flag == 2305843009213693952L) {
                    menuCueId = GameCanvas.sound.createPlayer("/SPopOp.amr");
                    techBuySound = GameCanvas.sound.createPlayer("/STechBuy.amr");
                    buildSound = GameCanvas.sound.createPlayer("/SBuild.amr");
                    upgradeSound = GameCanvas.sound.createPlayer("/SUpgr.amr");
                    gateBreakSound = GameCanvas.sound.createPlayer("/SGatDel.amr");
                    escapeCueId = GameCanvas.sound.createPlayer("/SCitKill.amr");
                    victoryCueId = GameCanvas.sound.createPlayer("/SWin.amr");
                } else if (flag == 4611686018427387904L) {
                    enemyKillSound = GameCanvas.sound.createPlayer("/SEnKill.amr");
                    citizenBuySfx = GameCanvas.sound.createPlayer("/SCitBuy.amr");
                    defeatCueId = GameCanvas.sound.createPlayer("/SSurr.amr");
                    gateRepairSound = GameCanvas.sound.createPlayer("/SGatRep.amr");
                    sellSound = GameCanvas.sound.createPlayer("/SSell.amr");
                } else if (flag == 549755813888L) {
                    deathImage = UiHelper.loadImage("/de1");
                } else if (flag == 1099511627776L) {
                    deathImage = UiHelper.loadImage("/de3");
                }
            }
            loadedAssets |= bit;
            if (!loadAtOnce) {
                budget -= timeMillis() - startTime;
            }
            bit <<= 1;
        }
        if (loadedAssets == wantedAssets) {
            if (setUpAfterLoad) {
                if (requestedAssets == 413406463497L) {
                    softKeyHeight = borderSize = 7 + lineHeight;
                    if ((canvasWidth = screenWidth - 4) > 240) {
                        canvasWidth = 240;
                    }
                    canvasHeight = screenHeight - 4 - borderSize;
                    buildColorSteps(rowImage.getWidth() - 32 >> 1, rowImage.getWidth() - 16 >> 1);
                } else if (requestedAssets == 8070450807125704342L) {
                    tileW = tilesCursorSprite.tileWidth;
                    tileH = tilesCursorSprite.tileHeight;
                    halfTileW = tileW >> 1;
                    halfTileH = tileH >> 1;
                    statBarMargin = tileW;
                    portraitSize = tileH;
                    isoScale = fixedDiv(tileH << 16, 8388608);
                    scaleFactor = fixedDiv(65536, halfTileW << 16) + 1;
                    mapPixelW = tileW * mapBase;
                    mapPixelH = tileH * mapExtra;
                    hudWidth = screenWidth;
                    hudHeight = 10 + hudIconSprite.tileHeight + (hudBarSprite.tileHeight > smallLineHeight ? hudBarSprite.tileHeight : smallLineHeight);
                    viewWidth = screenWidth;
                    viewHeight = screenHeight - hudHeight - borderSize;
                    if (mapPixelW < viewWidth) {
                        viewWidth = mapPixelW;
                    }
                    if (mapPixelH < viewHeight) {
                        viewHeight = mapPixelH;
                    }
                    panelX2 = screenWidth - viewWidth >> 1;
                    panelY = (screenHeight - hudHeight - borderSize - viewHeight >> 1) + hudHeight;
                    clipLeft = panelX2 - 35;
                    clipRight = panelX2 + viewWidth + 35;
                    clipTop = panelY - tileH;
                    clipBottom = panelY + viewHeight + 54;
                    minOffsetX = (maxOffsetX = halfTileW * mapBase + panelX2) - (mapPixelW - viewWidth);
                    minOffsetY = (maxOffsetY = -halfTileH * mapBase + panelY) - (mapPixelH - viewHeight);
                    menuWidths[0] = boardCells[0].length * popupCursorSprite.tileWidth;
                    menuWidths[1] = boardCells[1].length * popupCursorSprite.tileWidth;
                    menuWidths[2] = boardCells[2].length * popupCursorSprite.tileWidth;
                    int labelSpace = menuIconSprite.tileHeight * 5;
                    if (60 > labelSpace) {
                        labelSpace = 60;
                    }
                    menuHeights[0] = popupCursorSprite.tileHeight * boardCells[0][0].length + (borderSprite.tileHeight >> 1) + labelSpace + smallLineHeight + 2;
                    menuHeights[1] = popupCursorSprite.tileHeight * boardCells[1][0].length + (borderSprite.tileHeight >> 1) + labelSpace + smallLineHeight;
                    menuHeights[2] = popupCursorSprite.tileHeight * boardCells[2][0].length + (borderSprite.tileHeight >> 1) + smallLineHeight + (menuIconSprite.tileHeight << 1);
                    popupCursorOffsetX = popupCursorSprite.tileWidth - popupIconSprite.tileWidth >> 1;
                    popupCursorOffsetY = popupCursorSprite.tileHeight - popupIconSprite.tileHeight >> 1;
                    if (saveLoaded) {
                        readSaveData();
                    } else {
                        scenerySeed = Math.abs(random.nextInt());
                    }
                    if (hintsOn) {
                        hintFlags &= ~1;
                    } else {
                        hintFlags |= 1;
                    }
                    scenerySprites[0].setOffset(halfTileW, scenerySprites[0].tileHeight - halfTileH);
                    placeScenery(scenerySeed);
                    enterEra(eraIndex);
                    int worldX = (pathXs[gateStep] << 7) + 64;
                    int worldY = (pathYs[gateStep] << 7) + 64;
                    int gateIsoX = worldX - worldY;
                    int gateIsoY = worldX + worldY >> 1;
                    drawDepths[gateId] = (gateIsoY << 8) + gateIsoX;
                    drawOrderPositions[gateId] = drawCount;
                    drawOrder[drawCount] = gateId;
                    drawCount++;
                    gateScreenX = gateIsoX * isoScale >> 16;
                    gateScreenY = gateIsoY * isoScale >> 16;
                    int baseX = (pathXs[gateStep] << 7) + 64;
                    int downY = (pathYs[gateStep] + 1 << 7) + 64;
                    drawDepths[leftWallId] = (baseX + downY >> 1 << 8) + (baseX - downY);
                    drawOrderPositions[leftWallId] = drawCount;
                    drawOrder[drawCount] = leftWallId;
                    drawCount++;
                    int upY = (pathYs[gateStep] - 1 << 7) + 64;
                    drawDepths[rightWallId] = (baseX + upY >> 1 << 8) + (baseX - upY);
                    drawOrderPositions[rightWallId] = drawCount;
                    drawOrder[drawCount] = rightWallId;
                    drawCount++;
                    int endWorldX = (pathXs[pathLength] + 1 << 7) + 64;
                    int endWorldY = (pathYs[pathLength] + 1 << 7) + 64;
                    int cityIsoX = endWorldX - endWorldY;
                    int cityIsoY = endWorldX + endWorldY >> 1;
                    drawDepths[cityId] = (cityIsoY << 8) + cityIsoX;
                    drawOrderPositions[cityId] = drawCount;
                    drawOrder[drawCount] = cityId;
                    drawCount++;
                    cityScreenX = cityIsoX * isoScale >> 16;
                    cityScreenY = cityIsoY * isoScale >> 16;
                    setGameState(0);
                    setViewMode(1);
                    int nextX = pathXs[gateStep + 1];
                    int nextY = pathYs[gateStep + 1];
                    focusX = (viewWidth >> 1) + panelX2;
                    focusY = (viewHeight >> 1) + panelY;
                    cursorCellX = nextX;
                    cursorCellY = nextY;
                    offsetX = focusX - (cursorCellX - cursorCellY) * halfTileW;
                    offsetY = focusY - (cursorCellX + cursorCellY) * halfTileH;
                    cursorScreenX = focusX;
                    cursorScreenY = focusY + halfTileH;
                    if (offsetY > maxOffsetY) {
                        int topBound;
                        if ((cursorScreenY -= offsetY - maxOffsetY) < (topBound = panelY)) {
                            cursorScreenY = topBound;
                        }
                        offsetY = maxOffsetY;
                    }
                    if (offsetY < minOffsetY) {
                        int bottomBound;
                        if ((cursorScreenY += minOffsetY - offsetY) > (bottomBound = panelY + viewHeight - cursorSprite.drawHeight)) {
                            cursorScreenY = bottomBound;
                        }
                        offsetY = minOffsetY;
                    }
                    if (offsetX > maxOffsetX) {
                        int leftBound;
                        if ((cursorScreenX -= offsetX - maxOffsetX) < (leftBound = panelX2)) {
                            cursorScreenX = leftBound;
                        }
                        offsetX = maxOffsetX;
                    }
                    if (offsetX < minOffsetX) {
                        int rightBound;
                        if ((cursorScreenX += minOffsetX - offsetX) > (rightBound = panelX2 + viewWidth - cursorSprite.drawWidth)) {
                            cursorScreenX = rightBound;
                        }
                        offsetX = minOffsetX;
                    }
                    selectCellAtCursor();
                    createRangeRings();
                    clampFocus();
                    if (continueSaved) {
                        setGameState(3);
                        dispatchCommand(KeyMap.getFireKeyCode());
                    } else {
                        showPanel(0, -1, true);
                    }
                    savedSelectionX = 0;
                    savedSelectionY = 0;
                }
            }
            return true;
        }
        return false;
    }

    // Unloads one asset and clears its bit in the loaded mask.
    private static void releaseAsset(long flag) {
        unloadAsset(flag);
        loadedAssets &= ~flag;
    }

    // Frees the resources belonging to one asset bit.
    private static void unloadAsset(long flag) {
        if (flag == 1L) {
            logoImage = null;
            return;
        }
        if (flag == 274877906944L) {
            arrow.reset();
            arrow = null;
            return;
        }
        if (flag == 8L) {
            oasysData = null;
            backdrop = null;
            return;
        }
        if (flag == 131072L) {
            countryIconSprite.reset();
            countryIconSprite = null;
            return;
        }
        if (flag == 65536L) {
            cursorSprite.reset();
            cursorSprite = null;
            return;
        }
        if (flag == 128L) {
            overlayImage = null;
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
            overlayImage = null;
            return;
        }
        if (flag == 512L) {
            if (goldFont >= 0) {
                UiHelper.setSlot(goldFont);
                UiHelper.releaseSlot();
                goldFont = -1;
                return;
            }
        } else if (flag == 1024L) {
            if (smallFont >= 0) {
                UiHelper.setSlot(smallFont);
                UiHelper.releaseSlot();
                smallFont = -1;
                return;
            }
        } else {
            if (flag == 262144L) {
                hudIconSprite.reset();
                hudIconSprite = null;
                return;
            }
            if (flag == 524288L) {
                hudBarSprite.reset();
                hudBarSprite = null;
                return;
            }
            if (flag == 1048576L) {
                frameDownImage = null;
                return;
            }
            if (flag == 2097152L) {
                frameUpImage = null;
                return;
            }
            if (flag == 4194304L) {
                framePearlImage = null;
                return;
            }
            if (flag == 8388608L) {
                borderSprite.reset();
                borderSprite = null;
                return;
            }
            if (flag == 16777216L) {
                popupCursorSprite.reset();
                popupCursorSprite = null;
                return;
            }
            if (flag == 33554432L) {
                popupIconSprite.reset();
                popupIconSprite = null;
                return;
            }
            if (flag == 67108864L) {
                menuIconSprite.reset();
                menuIconSprite = null;
                return;
            }
            if (flag == 134217728L) {
                techArrowSprites[0].reset();
                techArrowSprites[0] = null;
                return;
            }
            if (flag == 268435456L) {
                techArrowSprites[1].reset();
                techArrowSprites[1] = null;
                return;
            }
            if (flag == 536870912L) {
                techArrowSprites[2].reset();
                techArrowSprites[2] = null;
                return;
            }
            if (flag == 1073741824L) {
                rowImage = null;
                return;
            }
            if (flag == 2048L) {
                techIconSprite.reset();
                techIconSprite = null;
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
                enemySprite.reset();
                enemySprite = null;
                return;
            }
            if (flag == 17179869184L) {
                cliffSprites[0].reset();
                cliffSprites[0] = null;
                return;
            }
            if (flag == 34359738368L) {
                cliffSprites[1].reset();
                cliffSprites[1] = null;
                return;
            }
            if (flag == 8192L) {
                gateData = null;
                gateImage = null;
                return;
            }
            if (flag == 16384L) {
                scenerySprites[0].reset();
                scenerySprites[0] = null;
                return;
            }
            if (flag == 4L) {
                tilesSprite.reset();
                tilesSprite = null;
                return;
            }
            if (flag == 68719476736L) {
                tilesCursorSprite.reset();
                tilesCursorSprite = null;
                return;
            }
            if (flag == 2L) {
                towerData = null;
                towerImage = null;
                return;
            }
            if (flag == 4096L) {
                animData = null;
                animImage = null;
                return;
            }
            if (flag == 137438953472L) {
                shadeImage = null;
                return;
            }
            if (flag == 32768L) {
                for (int index = 0; index < 4; index++) {
                    ringImages[index] = null;
                }
                return;
            }
            if (flag == 1152921504606846976L) {
                GameCanvas.sound.closePlayer(gameMusic);
                GameCanvas.sound.closePlayer(winEffect);
                GameCanvas.sound.closePlayer(failEffect);
                return;
            }
            if (flag == 2305843009213693952L) {
                GameCanvas.sound.closePlayer(menuCueId);
                GameCanvas.sound.closePlayer(techBuySound);
                GameCanvas.sound.closePlayer(buildSound);
                GameCanvas.sound.closePlayer(upgradeSound);
                GameCanvas.sound.closePlayer(gateBreakSound);
                GameCanvas.sound.closePlayer(escapeCueId);
                GameCanvas.sound.closePlayer(victoryCueId);
                return;
            }
            if (flag == 4611686018427387904L) {
                GameCanvas.sound.closePlayer(enemyKillSound);
                GameCanvas.sound.closePlayer(citizenBuySfx);
                GameCanvas.sound.closePlayer(defeatCueId);
                GameCanvas.sound.closePlayer(gateRepairSound);
                GameCanvas.sound.closePlayer(sellSound);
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
        highScores = GameCanvas.scores;
        GameCanvas.setProgress(70);
        textBuffer = new StringBuffer();
        textStyle = textStyleFor(TextBundle.getCurrentName());
        clearEnemySlots();
        if (Display.getDisplay(GameCanvas.midlet).numAlphaLevels() > 32) {
            highColorDisplay = true;
        } else {
            highColorDisplay = false;
        }
        requestAssets(413406463497L, true, true, true);
        UiHelper.setSlot(goldFont);
        loadParams();
        buildTechLookup();
        initFlashColors();
        resetState();
        GameCanvas.setProgress(100);
    }

    public static void setUpGame()
    {
        if(mode == 0)
        {
            mode = 1;
        }

        gameState = 1;
        gameMode = 1;
        resetState();
        hintFlags = 0;
        eraIndex = 0;
        waveIndex = 0;
        score = 0;
        selectedEra = eraIndex;
        panelRow = 0;
        towerCount = 0;
        gateLevel = 0;
        repairCostLevel = -1;
        gateHealth = gateMaxHealth = gateHealths[gateLevel];
        gateBarWidth = 36;
        gateRepairCost = gateRepairCosts[gateLevel];
        gateUpgradeCost = -1;
        citizenCostLevel = -1;
        shieldPoints = -1;
        bonusCountdown = -1;

        towerUnlockLevels = new int[] {0, 0, -1, -1, -1};

        costLevel = 0;
        sellIndex = 0;

        for(int index = 0; index < 25; index++)
        {
            techStates[index] = 0;
        }

        for(int index = 0; index < effectIdBase; index++)
        {
            bulletX[index] = -1;
            bulletY[index] = -1;
        }

        for(int index = 0; index < 40; index++)
        {
            enemySteps[index] = -1;
            enemyOrder[index] = -1;
        }

        enemiesRemaining = 0;
        enemiesToSpawn = 0;

        for(int index = 0; index < 200; index++)
        {
            stepLeaders[index] = -1;
        }

        for(int index = 0; index < maxTowers; index++)
        {
            towerMapXs[index] = -1;
        }

        for(int index = 0; index < 40; index++)
        {
            effectFrames[index] = -1;
        }

        for(int index = 0; index < 14; index++)
        {
            flagTable[index] = 1;
        }

        for(int index = 0; index < drawOrderCapacity; index++)
        {
            drawOrder[index] = -1;
        }

        drawCount = 0;

        if(civIndex == 3)
        {
            lives = level3Lives;
        }
        else
        {
            lives = defaultLives;
        }

        if(civIndex == 1)
        {
            money = level1Money;
        }
        else
        {
            money = defaultMoney;
        }

        incomeLevel = -1;

        if(civIndex == 2)
        {
            income = level2Energy;
        }
        else
        {
            income = defaultEnergy;
        }

        if(civIndex == 0)
        {
            techPoints = level0UpgradePoints;
        }
        else
        {
            techPoints = defaultUpgradePoints;
        }

        InputStream stream = null;
        DataInputStream input = null;

        try
        {
            StringBuffer path = new StringBuffer();
            path.append("/map");
            path.append(civIndex);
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
                pathXs[index] = -1;
                pathYs[index] = -1;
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
                        pathXs[waypoint] = row;
                        pathYs[waypoint] = col;

                        if((cell & 512) != 0)
                        {
                            pathLength = waypoint;
                        }

                        if((cell & 256) != 0)
                        {
                            gateStep = waypoint;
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

        if(continueSaved && (saveData = UiHelper.loadRecord("SvG")) != null)
        {
            ByteArrayInputStream bytes = new ByteArrayInputStream(saveData);
            DataInputStream saveInput = new DataInputStream(bytes);

            try
            {
                eraIndex = saveInput.readInt();
                waveIndex = saveInput.readInt();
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

        requestAssets(8070450807125704342L, false, true, true);
        resetState();
        KeyMap.keyState = 0;
    }

    public static int pauseGame()
    {
        if(GameCanvas.state != 2)
        {
            return GameCanvas.state;
        }

        GameCanvas.stopSounds();
        GameCanvas.canResume = 1;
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

    public static void restoreView()
    {
        KeyMap.keyState = 0;

        if(panelSaved)
        {
            restoreSavedPanel();
        }

        if(panelId >= 0 && !panelVisible)
        {
            showPanel(panelId, panelArg, panelFlag);
        }
        else if(panelId == 11 && panelVisible)
        {
            updateDialog();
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
                        alert.setTimeout(Alert.FOREVER);
                        Display.getDisplay(GameCanvas.midlet).setCurrent(alert, GameCanvas.instance);
                        break;
                    }
                    case 3:
                        saveGame();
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
                    if(techPoints > 0 && getTechState(selectedEra, panelRow) == 1)
                    {
                        int upgrade = techTree[selectedEra][panelRow][0];
                        techStates[upgrade] = 2;
                        applyTech(upgrade);
                        techPoints--;
                        playEffect(techBuySound);

                        if(techPoints == 0)
                        {
                            closePanel();
                            return;
                        }
                    }
                }
                else
                {
                    if(KeyMap.isLeftSoftKey(key))
                    {
                        closePanel();
                        return;
                    }

                    if(KeyMap.isLeft(key) && selectedEra > 0)
                    {
                        selectedEra--;
                        activePanel = (screenWidth - canvasWidth >> 1) - panelCursorWidth;
                    }

                    if(KeyMap.isRight(key) && selectedEra < techTree.length - 1)
                    {
                        selectedEra++;
                        activePanel = (screenWidth - canvasWidth >> 1) + canvasWidth;
                    }

                    if(activePanel == cursorLimit)
                    {
                        if(KeyMap.isUp(key))
                        {
                            if(gridScroll == panelRow)
                            {
                                gridScroll--;
                            }

                            panelRow--;
                        }

                        if(KeyMap.isDown(key))
                        {
                            panelRow++;

                            if(gridScroll + rowCount <= panelRow)
                            {
                                gridScroll++;
                            }
                        }
                    }

                    if(panelRow < 0)
                    {
                        panelRow = 0;
                    }

                    if(panelRow >= techTree[selectedEra].length)
                    {
                        panelRow = techTree[selectedEra].length - 1;
                    }

                    if(gridScroll + rowCount >= techTree[selectedEra].length)
                    {
                        gridScroll = techTree[selectedEra].length - rowCount;
                    }

                    if(gridScroll < 0)
                    {
                        gridScroll = 0;
                    }

                    showTechInfo(selectedEra, panelRow);
                }

                return;
            }

            if(panelId == 6 && (KeyMap.isFire(key) || KeyMap.isLeftSoftKey(key)))
            {
                if((pageMask & 2) != 0)
                {
                    closePanel();
                    return;
                }

                pageMask <<= 1;
                targetHeight = enemyPanelHeight;
                return;
            }

            if(KeyMap.isFire(key) && panelId != 10 || KeyMap.isLeftSoftKey(key))
            {
                closePanel();
                return;
            }

            if(panelId == 10 && KeyMap.isRightSoftKey(key))
            {
                attackPending = false;
                closePanel();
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
                    handlePopupKey(key);
                    return;
                }

                if(KeyMap.isFire(key))
                {
                    switch(viewMode)
                    {
                        case 1:
                        {
                            int cell = boardGrid[cursorCellX][cursorCellY];

                            if((cell & 256) != 0)
                            {
                                openPopup(2);
                                return;
                            }

                            if((cell & 6) == 0)
                            {
                                if((cell & 1024) != 0)
                                {
                                    openPopup(1);
                                    return;
                                }

                                openPopup(0);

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
                            int cell = boardGrid[cursorCellX][cursorCellY];

                            if(towerCount < maxTowers && (cell & 6) == 0 && (cell & 1024) == 0)
                            {
                                int towerType = boardCells[0][menuCellX][menuCellY];
                                int level;

                                if((level = towerUnlockLevels[towerType]) > 0)
                                {
                                    level--;
                                }

                                addTower(towerType, level, cursorCellX, cursorCellY);
                                money -= towerStats[towerUpgradePaths[towerType][level]][4];
                                setViewMode(1);
                                moveCursor(cursorCellX, cursorCellY);

                                if((hintFlags & 9) == 0)
                                {
                                    showHint(8);
                                }

                                playEffect(buildSound);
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
                        openPopup(2);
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
                    moveCursor(cursorCellX, cursorCellY);
                }

                break;
            default:
                break;
        }
    }

    public static void updateGame() {
        if (musicResumeDelay > 0 && audioReady && --musicResumeDelay == 1) {
            musicResumeDelay = 0;
            GameCanvas.stopSounds();
            GameCanvas.playSound(resumeMusic, 0);
        }
        if (--blinkTimer < 0) {
            blinkState = blinkState == 0 ? 1 : 0;
            blinkTimer = 3;
        }
        if (gameState != 1) {
            if (gateHealth > 0) {
                gateFrame = (gateFrame & 1) == 1 ? 0 : 1;
            } else {
                gateFrame = 4;
            }
        }
        keyInput: {
            if (panelId >= 0) {
                updateDialog();
                if (panelFlag) {
                    return;
                }
            } else if ((gameState == 0 || gameState == 1 || gameState == 2) && viewMode != 2) {
                // a held direction waits a few frames before it repeats
                if (heldDirection != 0 && (KeyMap.keyState | KeyMap.keyChanges) == heldDirection) {
                    if (++keyHoldFrames < 3) {
                        break keyInput;
                    }
                } else {
                    keyHoldFrames = 0;
                }

                // fast-forward: run five extra updates
                if (((KeyMap.keyState | KeyMap.keyChanges) & 0x8000) == 0x8000 && inputLocked) {
                    KeyMap.keyChanges &= ~0x8000;
                    inputLocked = false;
                    int i = 0;
                    while (true) {
                        if (i >= 5) {
                            break;
                        }
                        updateGame();
                        i++;
                    }
                    inputLocked = true;
                    heldDirection = 0;
                    velocityX = 0;
                    velocityY = 0;
                } else if (dragHandled && inputLocked) {
                    inputLocked = false;
                    int i = 0;
                    while (true) {
                        if (i >= 5) {
                            break;
                        }
                        updateGame();
                        i++;
                    }
                    inputLocked = true;
                    heldDirection = 0;
                    velocityX = 0;
                    velocityY = 0;
                } else
                // up
                if (((KeyMap.keyState | KeyMap.keyChanges) & 1) == 1) {
                    if (gridCursor) {
                        velocityX = halfTileW;
                        velocityY = -halfTileH;
                    } else {
                        velocityX = 0;
                        if (heldDirection != 1) {
                            velocityY = -4;
                        } else {
                            velocityY <<= 1;
                        }
                        if (velocityY < -39) {
                            velocityY = -39;
                        }
                    }
                    heldDirection = 1;
                    KeyMap.keyChanges &= ~1;
                    // down
                } else if (((KeyMap.keyState | KeyMap.keyChanges) & 2) == 2) {
                    if (gridCursor) {
                        if (cursorCellY < mapCols - 1 && (boardGrid[cursorCellX][cursorCellY + 1] & 1) != 0) {
                            velocityX = -tileW;
                            velocityY = tileH;
                        } else if (cursorCellY != mapCols - 1) {
                            velocityX = -halfTileW;
                            velocityY = halfTileH;
                        } else {
                            velocityX = 0;
                            velocityY = 0;
                        }
                    } else {
                        velocityX = 0;
                        if (heldDirection != 2) {
                            velocityY = 4;
                        } else {
                            velocityY <<= 1;
                        }
                        if (velocityY > 39) {
                            velocityY = 39;
                        }
                    }
                    heldDirection = 2;
                    KeyMap.keyChanges &= ~2;
                    // right
                } else if (((KeyMap.keyState | KeyMap.keyChanges) & 8) == 8) {
                    if (gridCursor) {
                        velocityX = halfTileW;
                        velocityY = halfTileH;
                    } else {
                        velocityY = 0;
                        if (heldDirection != 8) {
                            velocityX = 4;
                        } else {
                            velocityX <<= 1;
                        }
                        if (velocityX > 39) {
                            velocityX = 39;
                        }
                    }
                    heldDirection = 8;
                    KeyMap.keyChanges &= ~8;
                    // left
                } else if (((KeyMap.keyState | KeyMap.keyChanges) & 4) == 4) {
                    if (gridCursor) {
                        if (cursorCellX > 0 && (boardGrid[cursorCellX - 1][cursorCellY] & 1) != 0) {
                            velocityX = -tileW;
                            velocityY = -tileH;
                        } else if (cursorCellX != 0) {
                            velocityX = -halfTileW;
                            velocityY = -halfTileH;
                        } else {
                            velocityX = 0;
                            velocityY = 0;
                        }
                    } else {
                        velocityY = 0;
                        if (heldDirection != 4) {
                            velocityX = -4;
                        } else {
                            velocityX <<= 1;
                        }
                        if (velocityX < -39) {
                            velocityX = -39;
                        }
                    }
                    heldDirection = 4;
                    KeyMap.keyChanges &= ~4;
                } else if (heldDirection != 0) {
                    heldDirection = 0;
                    velocityX = 0;
                    velocityY = 0;
                }
                // move the cursor, scrolling the board when it comes near an edge
                if (heldDirection != 0) {
                    if (velocityY < 0) {
                        int top = panelY + 30;
                        if (cursorScreenY + velocityY >= top) {
                            cursorScreenY += velocityY;
                        } else {
                            offsetY += top - (cursorScreenY + velocityY);
                            cursorScreenY = top;
                            if (offsetY > maxOffsetY) {
                                cursorScreenY -= offsetY - maxOffsetY;
                                if (cursorScreenY < panelY) {
                                    cursorScreenY = panelY;
                                }
                                offsetY = maxOffsetY;
                            }
                        }
                    } else if (velocityY > 0) {
                        int bottom = panelY + viewHeight - 30;
                        if (cursorScreenY + velocityY <= bottom) {
                            cursorScreenY += velocityY;
                        } else {
                            offsetY += bottom - (cursorScreenY + velocityY);
                            cursorScreenY = bottom;
                            if (offsetY < minOffsetY) {
                                cursorScreenY += minOffsetY - offsetY;
                                if (cursorScreenY > panelY + viewHeight - cursorSprite.tileHeight) {
                                    cursorScreenY = panelY + viewHeight - cursorSprite.tileHeight;
                                }
                                offsetY = minOffsetY;
                            }
                        }
                    }
                    if (velocityX < 0) {
                        int leftEdge = panelX2 + 30;
                        if (cursorScreenX + velocityX >= leftEdge) {
                            cursorScreenX += velocityX;
                        } else {
                            offsetX += leftEdge - (cursorScreenX + velocityX);
                            cursorScreenX = leftEdge;
                            if (offsetX > maxOffsetX) {
                                cursorScreenX -= offsetX - maxOffsetX;
                                if (cursorScreenX < panelX2) {
                                    cursorScreenX = panelX2;
                                }
                                offsetX = maxOffsetX;
                            }
                        }
                    } else if (velocityX > 0) {
                        int rightEdge = panelX2 + viewWidth - 30;
                        if (cursorScreenX + velocityX <= rightEdge) {
                            cursorScreenX += velocityX;
                        } else {
                            offsetX += rightEdge - (cursorScreenX + velocityX);
                            cursorScreenX = rightEdge;
                            if (offsetX < minOffsetX) {
                                cursorScreenX += minOffsetX - offsetX;
                                if (cursorScreenX > (panelX2 + viewWidth) - cursorSprite.tileWidth) {
                                    cursorScreenX = (panelX2 + viewWidth) - cursorSprite.tileWidth;
                                }
                                offsetX = minOffsetX;
                            }
                        }
                    }
                    updateCursor();
                }
            }
        }
        if (gameState == 0 || gameState == 1 || gameState == 2) {
            if (viewMode == 2) {
                if (menuShownX != menuX) {
                    if (Math.abs(menuX - menuShownX) < 5) {
                        menuX = menuShownX;
                    } else {
                        menuX -= (menuX - menuShownX) / 2;
                    }
                }
                if (--lastButtonTick < 0) {
                    buttonHeld = buttonHeld == 1 ? 2 : 1;
                    lastButtonTick = 0;
                }
                if (--labelBlinkTimer < 0) {
                    labelBlink = labelBlink == 0 ? 1 : 0;
                    labelBlinkTimer = 10;
                }
                updatePopupFlags();
            }
        }
        if (gameState == 1) {
            int i = 0;
            while (true) {
                if (i >= 40) {
                    break;
                }
                int enemyIndex = enemyOrder[i];
                if (enemyIndex >= 0) {
                    int eU = enemyMapXs[enemyIndex];
                    int eV = enemyMapYs[enemyIndex];
                    int isoY = eU + eV >> 1;
                    int isoX = eU - eV;
                    drawDepths[enemyIndex + enemyIdBase] = (isoY << 8) + isoX;
                    enemyScreenXs[enemyIndex] = isoX * isoScale >> 16;
                    enemyScreenYs[enemyIndex] = isoY * isoScale >> 16;
                }
                i++;
            }

            if (gateHealth > 0 && gateHealth - gateDamage <= 0) {
                playEffect(gateBreakSound);
            }
            gateHealth -= gateDamage;
            gateBarWidth = 36 * gateHealth / gateMaxHealth;
            if (gateHealth <= 0) {
                setGameState(2);
                gateHealth = 0;
            } else {
                if (gateBarWidth == 0) {
                    gateBarWidth = 1;
                }
                if (burstCount > 0) {
                    if (gateFrame != 2) {
                        gateFrame = 2;
                    } else {
                        gateFrame = 3;
                        burstCount--;
                    }
                } else {
                    int nextInt = random.nextInt();
                    if ((nextInt & 1) != 0) {
                        burstCount = nextInt % maxGateShakes + 1;
                    }
                }
            }
            moveEnemies();
        } else if (gameState == 0 || gameState == 3) {
            if (enemiesToSpawn > 0 && --spawnCountdown < 0) {
                spawnEnemy(currentEnemyType);
                enemiesToSpawn--;
                enemiesRemaining++;
                spawnCountdown = spawnInterval;
            }
            updateEffects();
            sortSlots();
            moveEnemies();
        } else if (gameState == 2) {
            for (int i = 0; i < maxTowers; i++) {
                if (towerMapXs[i] >= 0) {
                    if (towerFrames[i] > 0 && ++towerFrames[i] == animFrameCount(towerData, towerSpriteFrames[towerStatIndices[i]]) - 1) {
                        towerFrames[i] = 0;
                    }
                    if (towerCooldowns[i] <= 0) {
                        // walk the enemy list and this tower's list of covered path segments side by side
                        int orderIndex = 0;
                        int coveredIndex = 0;
                        int coveredStep = targetLists[i][0];
                        int enemyIndex = enemyOrder[0];
                        int enemyPos = 0;
                        boolean searching = false;
                        if (enemyIndex >= 0) {
                            enemyPos = enemySteps[enemyIndex];
                            searching = true;
                        }
                        while (searching) {
                            if (enemyPos > coveredStep) {
                                if (++orderIndex < 40 && (enemyIndex = enemyOrder[orderIndex]) >= 0) {
                                    enemyPos = enemySteps[enemyIndex];
                                } else {
                                    searching = false;
                                }
                            } else if (enemyPos == coveredStep) {
                                boolean fired = false;
                                if (damageTable[unitStats[enemyTypes[enemyIndex]][0]][towerStats[towerStatIndices[i]][0]] > 0) {
                                    int enemyType = enemyTypes[enemyIndex];
                                    int reachU;
                                    int reachV;
                                    if (enemyDirections[enemyIndex] < enemyFrameCounts[enemyGraphics[currentEnemyType]] << 1) {
                                        reachU = enemyHitboxes[enemyGraphics[enemyType]][0];
                                        reachV = enemyHitboxes[enemyGraphics[enemyType]][1];
                                    } else {
                                        reachU = enemyHitboxes[enemyGraphics[enemyType]][1];
                                        reachV = enemyHitboxes[enemyGraphics[enemyType]][0];
                                    }
                                    int distU = towerMapXs[i] - enemyMapXs[enemyIndex];
                                    if (distU < 0) {
                                        distU = -distU;
                                    }
                                    int gapU = distU > reachU ? distU - reachU : 0;
                                    int distV = towerMapYs[i] - enemyMapYs[enemyIndex];
                                    if (distV < 0) {
                                        distV = -distV;
                                    }
                                    int gapV = distV > reachV ? distV - reachV : 0;
                                    if (gapU * gapU + gapV * gapV <= rangeSq[towerRangeLevels[i]]) {
                                        towerCooldowns[i] = fireRates[towerStats[towerStatIndices[i]][1]][0];
                                        // aim at the enemy's point inside its path tile
                                        int aimU = 0;
                                        int aimV = 0;
                                        int segment = enemySteps[enemyIndex];
                                        int along = enemyProgress[enemyIndex] + enemyHitboxes[enemyGraphics[enemyTypes[enemyIndex]]][0];
                                        if ((along & 0x80) != 0) {
                                            segment++;
                                            along &= progressMask;
                                            if (segment > pathLength) {
                                                along = 128;
                                                segment = pathLength;
                                            }
                                        }
                                        int tileX = pathXs[segment];
                                        int tileY = pathYs[segment];
                                        int tile = boardGrid[tileX][tileY] & 0xf8;
                                        int edge;
                                        if ((along & 0x40) == 0 && (tile & 0x80) == 0
                                                || (along & 0x40) != 0 && (tile & 0x80) != 0) {
                                            edge = tile & 0x60;
                                        } else {
                                            edge = tile & 0x18;
                                        }
                                        if (edge == 0) {
                                            edge = tile;
                                        }
                                        switch (edge) {
                                            case 8:
                                                aimU = 127 - along;
                                                aimV = 64;
                                                break;
                                            case 16:
                                                aimU = along;
                                                aimV = 64;
                                                break;
                                            case 32:
                                                aimU = 64;
                                                aimV = 127 - along;
                                                break;
                                            case 64:
                                                aimU = 64;
                                                aimV = along;
                                                break;
                                            default:
                                                break;
                                        }
                                        int targetU = aimU + (tileX << 7);
                                        int targetV = aimV + (tileY << 7);
                                        if (towerFrames[i] == 0) {
                                            towerFrames[i] = 1;
                                        }
                                        int fromU = towerMapXs[i];
                                        int fromV = towerMapYs[i];
                                        int bulletIndex = 0;
                                        while (bulletIndex < effectIdBase && bulletX[bulletIndex] >= 0) {
                                            bulletIndex++;
                                        }
                                        if (bulletIndex != effectIdBase) {
                                            bulletTargetX[bulletIndex] = targetU;
                                            bulletTargetY[bulletIndex] = targetV;
                                            int adx = Math.abs(targetU - fromU);
                                            int ady = Math.abs(targetV - fromV);
                                            int maxD = adx > ady ? adx : ady;
                                            if ((maxD = maxD / fireRates[towerStats[towerStatIndices[i]][1]][1]) != 0) {
                                                bulletDx[bulletIndex] = (targetU - fromU) / maxD;
                                                bulletDy[bulletIndex] = (targetV - fromV) / maxD;
                                                bulletSteps[bulletIndex] = maxD - 1;
                                            } else {
                                                bulletDx[bulletIndex] = targetU - fromU;
                                                bulletDy[bulletIndex] = targetV - fromV;
                                                bulletSteps[bulletIndex] = 0;
                                            }
                                            bulletX[bulletIndex] = fromU;
                                            bulletY[bulletIndex] = fromV;
                                            bulletOwner[bulletIndex] = towerStatIndices[i];
                                        }

                                        towerCooldowns[i] = fireRates[towerStats[towerStatIndices[i]][1]][0];
                                        fired = true;
                                        // towers with this flag fire at every enemy in reach
                                        if (towerStats[towerStatIndices[i]][8] != 0) {
                                            if (++orderIndex < 40 && (enemyIndex = enemyOrder[orderIndex]) >= 0) {
                                                enemyPos = enemySteps[enemyIndex];
                                            } else {
                                                searching = false;
                                            }
                                        } else {
                                            searching = false;
                                        }
                                    }
                                }
                                if (!fired) {
                                    if (++orderIndex < 40 && (enemyIndex = enemyOrder[orderIndex]) >= 0) {
                                        enemyPos = enemySteps[enemyIndex];
                                    } else {
                                        searching = false;
                                    }
                                }
                            } else {
                                if (++coveredIndex >= 200 || (coveredStep = targetLists[i][coveredIndex]) < 0) {
                                    searching = false;
                                }
                            }
                        }
                    } else {
                        towerCooldowns[i]--;
                    }
                }
            }
            if (enemiesToSpawn > 0 && --spawnCountdown < 0) {
                spawnEnemy(currentEnemyType);
                enemiesToSpawn--;
                enemiesRemaining++;
                spawnCountdown = spawnInterval;
            }
            updateEffects();
            for (int bulletSlot = 0; bulletSlot < effectIdBase; bulletSlot++) {
                if (bulletX[bulletSlot] >= 0) {
                    if (bulletSteps[bulletSlot] < 0) {
                        // the bullet has arrived: damage the enemies it touches
                        int misses = 0;
                        int bulletU = bulletX[bulletSlot];
                        int bulletV = bulletY[bulletSlot];
                        boolean splash = false;
                        int radiusU;
                        int radiusV;
                        if (towerStats[bulletOwner[bulletSlot]][7] < 0) {
                            radiusV = 51;
                            radiusU = 51;
                        } else {
                            splash = true;
                            radiusU = splashRadii[towerStats[bulletOwner[bulletSlot]][7]];
                            radiusV = splashRadii[towerStats[bulletOwner[bulletSlot]][7]];
                        }

                        for (int orderIndex = 0; orderIndex < 40; orderIndex++) {
                            if (enemyOrder[orderIndex] >= 0) {
                                int enemyIndex = enemyOrder[orderIndex];
                                int enemyType = enemyTypes[enemyIndex];
                                boolean inX = false;
                                if (bulletU > enemyMapXs[enemyIndex]) {
                                    if (bulletU - radiusU <= enemyMapXs[enemyIndex] + enemyHitboxes[enemyGraphics[enemyType]][0]) {
                                        inX = true;
                                    }
                                } else if (enemyMapXs[enemyIndex] - enemyHitboxes[enemyGraphics[enemyType]][0] <= bulletU + radiusU) {
                                    inX = true;
                                }
                                boolean inY = false;
                                if (inX) {
                                    if (bulletV > enemyMapYs[enemyIndex]) {
                                        if (bulletV - radiusV <= enemyMapYs[enemyIndex] + enemyHitboxes[enemyGraphics[enemyType]][1]) {
                                            inY = true;
                                        }
                                    } else if (enemyMapYs[enemyIndex] - enemyHitboxes[enemyGraphics[enemyType]][1] <= bulletV + radiusV) {
                                        inY = true;
                                    }
                                }
                                if (inY) {
                                    int ownerType = bulletOwner[bulletSlot];
                                    int damageFactor = damageTable[unitStats[enemyType][0]][towerStats[ownerType][0]];
                                    enemyHealth[enemyIndex] -= towerStats[ownerType][2] * damageFactor >> 7;
                                    if (enemyHealth[enemyIndex] > 0) {
                                        enemySlowAmounts[enemyIndex] = towerStats[ownerType][3] * enemySpeed * damageFactor >> 14;
                                        if (enemySlowAmounts[enemyIndex] > 0) {
                                            enemySlowTimers[enemyIndex] = bossTimer;
                                        }
                                        if (enemyHealth[enemyIndex] < unitStats[enemyType][4]) {
                                            enemyBarWidths[enemyIndex] = healthBarScale * enemyHealth[enemyIndex] >> 16;
                                            if (enemyBarWidths[enemyIndex] <= 0) {
                                                enemyBarWidths[enemyIndex] = 1;
                                            }
                                        } else {
                                            enemyBarWidths[enemyIndex] = 18;
                                        }
                                        if (enemyHitFrames[enemyIndex] < 0) {
                                            enemyHitFrames[enemyIndex] = 0;
                                        }
                                    } else {
                                        enemySteps[enemyIndex] = -1;
                                        score += unitStats[enemyTypes[enemyIndex]][6];
                                        money += unitStats[enemyTypes[enemyIndex]][5];
                                        enemiesRemaining--;
                                        if (enemiesRemaining == 0 && enemiesToSpawn == 0) {
                                            playEffect(victoryCueId);
                                            saveGame();
                                            setGameState(3);
                                        } else {
                                            playEffect(enemyKillSound);
                                        }
                                        enemyOrder[orderIndex] = -1;
                                        drawOrder[drawOrderPositions[enemyIdBase + enemyIndex]] = -1;
                                        drawCount--;
                                        // move the enemy's draw entry to the slot of its death animation
                                        effectFrames[enemyIndex] = 0;
                                        effectXs[enemyIndex] = enemyScreenXs[enemyIndex];
                                        effectYs[enemyIndex] = enemyScreenYs[enemyIndex]
                                                - antOffsets[enemyGraphics[enemyTypes[enemyIndex]]][1]
                                                + enemyEffectOffsets[enemyGraphics[enemyTypes[enemyIndex]]];
                                        effectAnims[enemyIndex] = enemyEffectAnims[enemyGraphics[enemyTypes[enemyIndex]]] + 2;
                                        drawOrder[drawOrderPositions[enemyIndex + enemyIdBase]] = enemyIndex + effectIdBase;
                                        drawOrderPositions[enemyIndex + effectIdBase] = drawOrderPositions[enemyIndex + enemyIdBase];
                                        drawDepths[enemyIndex + effectIdBase] = drawDepths[enemyIndex + enemyIdBase];
                                        drawCount++;
                                    }
                                    if (!splash) {
                                        break;
                                    }
                                } else if (misses++ == enemiesRemaining) {
                                    break;
                                }
                            }
                        }
                        bulletX[bulletSlot] = -1;
                    } else {
                        bulletSteps[bulletSlot]--;
                        if (bulletSteps[bulletSlot] < 0) {
                            bulletX[bulletSlot] = bulletTargetX[bulletSlot];
                            bulletY[bulletSlot] = bulletTargetY[bulletSlot];
                        } else {
                            bulletX[bulletSlot] += bulletDx[bulletSlot];
                            bulletY[bulletSlot] += bulletDy[bulletSlot];
                        }
                    }
                }
            }
            sortSlots();
            moveEnemies();
        }
    }

    public static boolean paintScreen(Graphics g, boolean force) {
        showWaveLabel = false;
        if (force | (gameMode == 1)) {
            if (panelId >= 0) {
                setClip(g, panelX2, panelY, viewWidth, viewHeight);
                drawField(g);
                drawFieldOverlay(g);
                setClip(g, 0, 0, screenWidth, screenHeight);
                paintHud(g);
                drawDialog(g);
                UiHelper.setSlot(goldFont);
                if (panelId == 9 || panelId == 10 || panelId == 11) {
                    showWaveLabel = true;
                }
            } else {
                switch (gameState) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    {
                        setClip(g, panelX2, panelY, viewWidth, viewHeight);
                        drawField(g);
                        if (ringKind == rangeRing) {
                            drawRotatingRing(g, towerRangeLevels[selectedIndex], offsetX + towerXs[selectedIndex], offsetY + towerYs[selectedIndex]);
                        } else if (ringKind == placementRing) {
                            drawRotatingRing(g, towerStats[selectedIndex][6], cellScreenX, cellScreenY);
                        }
                        drawFieldOverlay(g);
                        setClip(g, 0, 0, screenWidth, screenHeight);
                        paintHud(g);
                        if (viewMode == 2) {
                            UiHelper.setSlot(smallFont);
                            drawPanel(g, menuX - 9, menuY - 9, menuWidth + 18, menuHeight + 18, false);
                            int cellsAcross = boardCells[menuType].length;
                            int cellsDown = boardCells[menuType][0].length;
                            int startX = (menuWidth - cellsAcross * popupCursorSprite.tileWidth) >> 1;
                            UiHelper.setColorRgb(g, 0, 255, 0);
                            int cellX = menuX + startX;
                            int cellY = menuY;
                            for (int r = 0; r < cellsAcross; r++) {
                                for (int c = 0; c < cellsDown; c++) {
                                    if (boardCells[menuType][r][c] >= 0) {
                                        int tileType = boardCells[menuType][r][c];
                                        popupIconSprite.setFrame(tileType);
                                        popupIconSprite.setCursor(cellX + popupCursorOffsetX, cellY + popupCursorOffsetY);
                                        popupIconSprite.paint(g);
                                        if (flagTable[tileType] != 1) {
                                            popupIconSprite.setFrame(14);
                                            popupIconSprite.setCursor(cellX + popupCursorOffsetX, cellY + popupCursorOffsetY);
                                            popupIconSprite.paint(g);
                                            if (flagTable[tileType] == 2) {
                                                UiHelper.drawImage(g, cardMark, cellX + popupCursorOffsetX + popupIconSprite.tileWidth - cardMark.getWidth(), (cellY + popupCursorOffsetY) + popupIconSprite.tileHeight - cardMark.getHeight(), 0);
                                            }
                                        }
                                        popupCursorSprite.setFrame(((cursorCellX == r) && (cursorCellY == c)) ? buttonHeld : 0);
                                        popupCursorSprite.setCursor(cellX, cellY);
                                        popupCursorSprite.paint(g);
                                    }
                                    cellY += popupCursorSprite.tileHeight;
                                }
                                cellX += popupCursorSprite.tileWidth;
                                cellY = menuY;
                            }
                            int dividerY = (menuY + (popupCursorSprite.tileHeight * cellsDown)) - (borderSprite.tileHeight >> 2);
                            borderSprite.setFrame(4);
                            for (int x = menuX, endX = panelX2 + viewWidth; x < endX; x += borderSprite.tileWidth) {
                                borderSprite.setCursor(x, dividerY);
                                borderSprite.paint(g);
                            }
                            int infoY = ((menuY + (popupCursorSprite.tileHeight * cellsDown)) + (borderSprite.tileHeight >> 1));
                            int infoAreaHeight = menuHeight - ((popupCursorSprite.tileHeight * cellsDown) + (borderSprite.tileHeight >> 1));
                            int textX = menuX;
                            int cellType;

                            if ((cellType = boardCells[menuType][cursorCellX][cursorCellY]) >= 0) {
                                if (flagTable[cellType] == 2) {
                                    int textY = infoY + ((infoAreaHeight - smallLineHeight) >> 1);
                                    String label = TextBundle.getText("unav");
                                    int labelWidth = UiHelper.stringWidth(null, label);
                                    UiHelper.drawString(g, label, textX + ((menuWidth - labelWidth) >> 1), textY, 0);
                                } else {
                                    switch (cellType) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                            if (flagTable[cellType] != 2) {
                                                int pathLevel;
                                                if ((pathLevel = towerUnlockLevels[cellType]) > 0) {
                                                    pathLevel--;
                                                }
                                                String label;
                                                if ((flagTable[cellType]) == 1 || ((flagTable[cellType]) == 0 && (labelBlink == 0))) {
                                                    label = towerTypeKey(towerUpgradePaths[cellType][pathLevel]);
                                                } else if (towerCount >= maxTowers) {
                                                    label = TextBundle.getText("maxTow");
                                                } else {
                                                    label = TextBundle.getText("noGold");
                                                }
                                                int labelWidth = UiHelper.stringWidth(null, label);
                                                UiHelper.drawString(g, label, textX + ((menuWidth - labelWidth) >> 1), infoY, 0);
                                                int rowY = infoY + (smallLineHeight + 2);
                                                int level;
                                                if ((level = towerUnlockLevels[cellType]) > 0) {
                                                    level--;
                                                }
                                                int unitId = towerUpgradePaths[cellType][level];
                                                drawSprite(g, towerSpriteFrames[unitId], ++iconCounter, textX + 35, menuY + menuHeight - halfTileH);
                                                textX += 73;
                                                int pad = (menuIconSprite.tileHeight - smallLineHeight) >> 1;
                                                menuIconSprite.setFrame(0);
                                                menuIconSprite.setCursor(textX, rowY);
                                                menuIconSprite.paint(g);
                                                String damageText = "" + towerStats[unitId][2];
                                                int damageWidth = UiHelper.stringWidth(null, damageText);
                                                UiHelper.drawString(g, damageText, (menuX + menuWidth) - damageWidth - 2, rowY + pad, 0);
                                                int rowY2 = rowY + menuIconSprite.tileHeight;
                                                menuIconSprite.setFrame(2);
                                                menuIconSprite.setCursor(textX, rowY2);
                                                menuIconSprite.paint(g);
                                                String rateText = firingRateKey(towerStats[unitId][1]);
                                                int rateWidth = UiHelper.stringWidth(null, rateText);
                                                UiHelper.drawString(g, rateText, (menuX + menuWidth) - rateWidth - 2, rowY2 + pad, 0);
                                                int rowY3 = rowY2 + menuIconSprite.tileHeight;
                                                menuIconSprite.setFrame(1);
                                                menuIconSprite.setCursor(textX, rowY3);
                                                menuIconSprite.paint(g);
                                                String rangeText = rangeKey(towerStats[unitId][6]);
                                                int rangeWidth = UiHelper.stringWidth(null, rangeText);
                                                UiHelper.drawString(g, rangeText, (menuX + menuWidth) - rangeWidth - 2, rowY3 + pad, 0);
                                                int rowY4 = rowY3 + menuIconSprite.tileHeight;
                                                menuIconSprite.setFrame(3);
                                                menuIconSprite.setCursor(textX, rowY4);
                                                menuIconSprite.paint(g);
                                                String priceText = "" + towerStats[unitId][4] + "$";
                                                int priceWidth = UiHelper.stringWidth(null, priceText);
                                                UiHelper.drawString(g, priceText, (menuX + menuWidth) - priceWidth - 2, rowY4 + pad, 0);
                                                int rowY5 = rowY4 + menuIconSprite.tileHeight;
                                                menuIconSprite.setFrame(6);
                                                menuIconSprite.setCursor(textX, rowY5);
                                                menuIconSprite.paint(g);
                                                String attackText = attackTypeKey(towerStats[unitId][0]);
                                                int attackWidth = UiHelper.stringWidth(null, attackText);
                                                UiHelper.drawString(g, attackText, (menuX + menuWidth) - attackWidth - 2, rowY5 + pad, 0);
                                            }
                                            break;
                                        case 5: {
                                            int maxed = 1;
                                            // tower index packed into the selected grid cell
                                            int towerIdx = (boardGrid[menuCellX][menuCellY] & 0x3fc00) >> 11;
                                            if (towerLevels[towerIdx] + 1 < towerUpgradePaths[towerKinds[towerIdx]].length) {
                                                maxed = 0;
                                            }
                                            String label;
                                            if (maxed == 0 && flagTable[cellType] != 1 && (flagTable[cellType] != 0 || labelBlink != 0)) {
                                                label = TextBundle.getText("noGold");
                                            } else if (maxed != 0) {
                                                label = TextBundle.getText("maxUpgr");
                                            } else {
                                                label = TextBundle.getText("upgr") + ": " + towerTypeKey(towerUpgradePaths[towerKinds[towerIdx]][towerLevels[towerIdx] + 1]);
                                            }
                                            int labelWidth = UiHelper.stringWidth(null, label);
                                            UiHelper.drawString(g, label, textX + ((menuWidth - labelWidth) >> 1), infoY, 0);
                                            int rowY = infoY + (smallLineHeight + 2);
                                            int unitId = towerUpgradePaths[towerKinds[towerIdx]][maxed != 0 ? towerLevels[towerIdx] : towerLevels[towerIdx] + 1];
                                            drawSprite(g, towerSpriteFrames[unitId], ++iconCounter, textX + 35, menuY + menuHeight - halfTileH);
                                            textX += 73;
                                            int pad = (menuIconSprite.tileHeight - smallLineHeight) >> 1;
                                            menuIconSprite.setFrame(0);
                                            menuIconSprite.setCursor(textX, rowY);
                                            menuIconSprite.paint(g);
                                            String damageText = "" + towerStats[unitId][2];
                                            int damageWidth = UiHelper.stringWidth(null, damageText);
                                            UiHelper.drawString(g, damageText, (menuX + menuWidth) - damageWidth - 2, rowY + pad, 0);
                                            int rowY2 = rowY + (menuIconSprite.tileHeight + 1);
                                            menuIconSprite.setFrame(2);
                                            menuIconSprite.setCursor(textX, rowY2);
                                            menuIconSprite.paint(g);
                                            String rateText = firingRateKey(towerStats[unitId][1]);
                                            int rateWidth = UiHelper.stringWidth(null, rateText);
                                            UiHelper.drawString(g, rateText, (menuX + menuWidth) - rateWidth - 2, rowY2 + pad, 0);
                                            int rowY3 = rowY2 + menuIconSprite.tileHeight;
                                            menuIconSprite.setFrame(1);
                                            menuIconSprite.setCursor(textX, rowY3);
                                            menuIconSprite.paint(g);
                                            String rangeText = rangeKey(towerStats[unitId][6]);
                                            int rangeWidth = UiHelper.stringWidth(null, rangeText);
                                            UiHelper.drawString(g, rangeText, (menuX + menuWidth) - rangeWidth - 2, rowY3 + pad, 0);
                                            int rowY4 = rowY3 + menuIconSprite.tileHeight;
                                            menuIconSprite.setFrame(5);
                                            menuIconSprite.setCursor(textX, rowY4);
                                            menuIconSprite.paint(g);
                                            String priceText;
                                            if (maxed != 0) {
                                                priceText = TextBundle.getText("max");
                                            } else {
                                                priceText = "" + (((towerStats[towerUpgradePaths[towerKinds[towerIdx]][towerLevels[towerIdx]]][5] * costMultipliers[costLevel]) >> 7)) + "$";
                                            }
                                            int priceWidth = UiHelper.stringWidth(null, priceText);
                                            UiHelper.drawString(g, priceText, (menuX + menuWidth) - priceWidth - 2, rowY4 + pad, 0);
                                            int rowY5 = rowY4 + menuIconSprite.tileHeight;
                                            menuIconSprite.setFrame(6);
                                            menuIconSprite.setCursor(textX, rowY5);
                                            menuIconSprite.paint(g);
                                            String attackText = attackTypeKey(towerStats[unitId][0]);
                                            int attackWidth = UiHelper.stringWidth(null, attackText);
                                            UiHelper.drawString(g, attackText, (menuX + menuWidth) - attackWidth - 2, rowY5 + pad, 0);
                                            break;
                                        }
                                        case 6: {
                                            int towerIdx = (boardGrid[menuCellX][menuCellY] & 0x3fc00) >> 11;
                                            int unitId = towerStatIndices[towerIdx];
                                            String label = TextBundle.getText("sell") + " " + towerTypeKey(unitId);
                                            int labelWidth = UiHelper.stringWidth(null, label);
                                            UiHelper.drawString(g, label, textX + ((menuWidth - labelWidth) >> 1), infoY, 0);
                                            int rowY = infoY + (smallLineHeight + 2);
                                            drawSprite(g, towerSpriteFrames[unitId], ++iconCounter, textX + 35, menuY + menuHeight - halfTileH);
                                            textX += 73;
                                            int pad = (menuIconSprite.tileHeight - smallLineHeight) >> 1;
                                            menuIconSprite.setFrame(0);
                                            menuIconSprite.setCursor(textX, rowY);
                                            menuIconSprite.paint(g);
                                            String damageText = "" + towerStats[unitId][2];
                                            int damageWidth = UiHelper.stringWidth(null, damageText);
                                            UiHelper.drawString(g, damageText, (menuX + menuWidth) - damageWidth - 2, rowY + pad, 0);
                                            int rowY2 = rowY + (menuIconSprite.tileHeight + 1);
                                            menuIconSprite.setFrame(2);
                                            menuIconSprite.setCursor(textX, rowY2);
                                            menuIconSprite.paint(g);
                                            String rateText = firingRateKey(towerStats[unitId][1]);
                                            int rateWidth = UiHelper.stringWidth(null, rateText);
                                            UiHelper.drawString(g, rateText, (menuX + menuWidth) - rateWidth - 2, rowY2 + pad, 0);
                                            int rowY3 = rowY2 + menuIconSprite.tileHeight;
                                            menuIconSprite.setFrame(1);
                                            menuIconSprite.setCursor(textX, rowY3);
                                            menuIconSprite.paint(g);
                                            String rangeText = rangeKey(towerStats[unitId][6]);
                                            int rangeWidth = UiHelper.stringWidth(null, rangeText);
                                            UiHelper.drawString(g, rangeText, (menuX + menuWidth) - rangeWidth - 2, rowY3 + pad, 0);
                                            int rowY4 = rowY3 + menuIconSprite.tileHeight;
                                            menuIconSprite.setFrame(4);
                                            menuIconSprite.setCursor(textX, rowY4);
                                            menuIconSprite.paint(g);
                                            String priceText = "" + (((towerStats[unitId][4] * sellMultipliers[sellIndex]) >> 7)) + "$";
                                            int priceWidth = UiHelper.stringWidth(null, priceText);
                                            UiHelper.drawString(g, priceText, (menuX + menuWidth) - priceWidth - 2, rowY4 + pad, 0);
                                            int rowY5 = rowY4 + menuIconSprite.tileHeight;
                                            menuIconSprite.setFrame(6);
                                            menuIconSprite.setCursor(textX, rowY5);
                                            menuIconSprite.paint(g);
                                            String attackText = attackTypeKey(towerStats[unitId][0]);
                                            int attackWidth = UiHelper.stringWidth(null, attackText);
                                            UiHelper.drawString(g, attackText, (menuX + menuWidth) - attackWidth - 2, rowY5 + pad, 0);
                                            break;
                                        }
                                        case 7: {
                                            int textY = infoY + ((infoAreaHeight - smallLineHeight) >> 1);
                                            String label = TextBundle.getText("techtree");
                                            int labelWidth = UiHelper.stringWidth(null, label);
                                            UiHelper.drawString(g, label, textX + ((menuWidth - labelWidth) >> 1), textY, 0);
                                            break;
                                        }
                                        case 8: {
                                            String label;
                                            if ((flagTable[cellType] != 1) && ((flagTable[cellType] != 0) || (labelBlink != 0))) {
                                                if (gameState != 0 && gameState != 1 && !gameOver) {
                                                    label = TextBundle.getText("repNot");
                                                } else if (gateHealth == gateMaxHealth) {
                                                    label = TextBundle.getText("gateRep");
                                                } else {
                                                    label = TextBundle.getText("noGold");
                                                }
                                            } else {
                                                label = TextBundle.getText("repGate");
                                            }
                                            int labelWidth = UiHelper.stringWidth(null, label);
                                            UiHelper.drawString(g, label, textX + ((menuWidth - labelWidth) >> 1), infoY, 0);
                                            int rowY = infoY + (smallLineHeight + ((infoAreaHeight - smallLineHeight) - menuIconSprite.tileHeight >> 1));
                                            String priceText = " " + gateRepairCost + "$";
                                            int priceWidth = UiHelper.stringWidth(null, priceText);
                                            int priceX = textX + ((menuWidth - (menuIconSprite.tileWidth + priceWidth)) >> 1);
                                            menuIconSprite.setFrame(3);
                                            menuIconSprite.setCursor(priceX, rowY);
                                            menuIconSprite.paint(g);
                                            UiHelper.drawString(g, priceText, priceX + menuIconSprite.tileWidth, rowY + (menuIconSprite.tileHeight - smallLineHeight >> 1), 0);
                                            break;
                                        }
                                        case 9: {
                                            int maxed = 0;
                                            if (gateUpgradeCost < 0) {
                                                maxed = 1;
                                            }
                                            String label;
                                            if ((maxed == 0) && ((flagTable[cellType] != 1) && ((flagTable[cellType] != 0) || (labelBlink != 0)))) {
                                                if (gameState != 0 && gameState != 1 && !gameOver) {
                                                    label = TextBundle.getText("gateUpgrNot");
                                                } else {
                                                    label = TextBundle.getText("noGold");
                                                }
                                            } else if (maxed != 0) {
                                                label = TextBundle.getText("gateMax");
                                            } else {
                                                label = TextBundle.getText("gateUpgr");
                                            }
                                            int labelWidth = UiHelper.stringWidth(null, label);
                                            UiHelper.drawString(g, label, textX + ((menuWidth - labelWidth) >> 1), infoY, 0);
                                            int rowY = (infoY + ((infoAreaHeight - smallLineHeight) - menuIconSprite.tileHeight >> 1)) + smallLineHeight;
                                            String priceText;
                                            if (maxed != 0) {
                                                priceText = "  " + TextBundle.getText("max");
                                            } else {
                                                priceText = "  " + gateUpgradeCost + "$";
                                            }
                                            int priceWidth = UiHelper.stringWidth(null, priceText);
                                            int priceX = textX + ((menuWidth - (menuIconSprite.tileWidth + priceWidth)) >> 1);
                                            menuIconSprite.setFrame(3);
                                            menuIconSprite.setCursor(priceX, rowY);
                                            menuIconSprite.paint(g);
                                            UiHelper.drawString(g, priceText, priceX + menuIconSprite.tileWidth, (menuIconSprite.tileHeight - smallLineHeight >> 1) + rowY, 0);
                                            break;
                                        }
                                        case 10: {
                                            int textY = infoY + ((infoAreaHeight - smallLineHeight) >> 1);
                                            String label = TextBundle.getText("desGate");
                                            int labelWidth = UiHelper.stringWidth(null, label);
                                            UiHelper.drawString(g, label, textX + ((menuWidth - labelWidth) >> 1), textY, 0);
                                            break;
                                        }
                                        case 11: {
                                            String label;
                                            if (flagTable[cellType] == 1 || (flagTable[cellType] == 0 && labelBlink == 0)) {
                                                label = TextBundle.getText("citBuy");
                                            } else {
                                                label = TextBundle.getText("noGold");
                                            }
                                            int labelWidth = UiHelper.stringWidth(null, label);
                                            UiHelper.drawString(g, label, textX + ((menuWidth - labelWidth) >> 1), infoY, 0);
                                            int rowY = infoY + (smallLineHeight + ((infoAreaHeight - smallLineHeight) - menuIconSprite.tileHeight >> 1));
                                            String priceText = "  " + citizenCosts[citizenCostLevel] + "$";
                                            int priceWidth = UiHelper.stringWidth(null, priceText);
                                            int priceX = textX + ((menuWidth - (menuIconSprite.tileWidth + priceWidth)) >> 1);
                                            menuIconSprite.setFrame(3);
                                            menuIconSprite.setCursor(priceX, rowY);
                                            menuIconSprite.paint(g);
                                            UiHelper.drawString(g, priceText, priceX + menuIconSprite.tileWidth, rowY + (menuIconSprite.tileHeight - smallLineHeight >> 1), 0);
                                            break;
                                        }
                                        case 12: {
                                            int textY = infoY + ((infoAreaHeight - smallLineHeight) >> 1);
                                            String label = TextBundle.getText("mca");
                                            int labelWidth = UiHelper.stringWidth(null, label);
                                            UiHelper.drawString(g, label, textX + ((menuWidth - labelWidth) >> 1), textY, 0);
                                            break;
                                        }
                                        case 13: {
                                            int textY = infoY + ((infoAreaHeight - smallLineHeight) >> 1);
                                            String label = TextBundle.getText("sacr");
                                            int labelWidth = UiHelper.stringWidth(null, label);
                                            UiHelper.drawString(g, label, textX + ((menuWidth - labelWidth) >> 1), textY, 0);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else {
                            if (ringKind == placementRing) {
                                drawSprite(g, towerSpriteFrames[selectedIndex], 0, cellScreenX, cellScreenY);
                            }
                            cursorSprite.setCursor(focusX, focusY);
                            cursorSprite.setFrame(0);
                            cursorSprite.paint(g);
                        }
                        UiHelper.setColorRgb(g, 255, 255, 255);
                        UiHelper.setSlot(goldFont);
                        break;
                    }
                    default:
                        break;
                }
                showWaveLabel = true;
            }
            if (showWaveLabel) {
                String label = TextBundle.getText("wave") + " " + (waveIndex + 1) + "/50";
                int labelWidth = UiHelper.stringWidth(null, label);
                UiHelper.drawString(g, label, screenWidth - labelWidth >> 1, screenHeight - lineHeight, 0);
            }
        }
        return true;
    }

	public static int handleMenuKey(int keyCode, int screenId)
	{
		// scroll the info panel, except on the choice of nation
		if (panelVisible && screenId != 51)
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
				showGameLogo();
			}
			else if (screenId == 77)
			{
				showIntro();
			}
			else if (screenId == 78)
			{
				if (KeyMap.isLeftSoftKey(keyCode) && exitOffersMoreGames())
				{
					sendCommand(openMoreGames());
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
						TextBundle.selectIndex(GameCanvas.languageIndex = GameCanvas.cursor - 1);
						GameCanvas.saveConfig();
						textStyle = textStyleFor(TextBundle.getCurrentName());
						if (languageChosen)
							return 60;
						languageChosen = true;
						return 75;
					}
					selectOption(keyCode);
				}
				else if (screenId == 75)
				{
					if (KeyMap.isLeftSoftKey(keyCode))
					{
						closePanel();
						GameCanvas.soundOff = 0;
						GameCanvas.sound.disabled = false;
						if (!effectsOn && !musicOn)
						{
							setDefaultSound();
						}
						else
						{
							GameCanvas.menuMusicPending = 0;
							if (musicOn)
								musicPending = true;
						}
						GameCanvas.saveConfig();
						sendCommand(1);
						gameRestarted = true;
						return 1;
					}
					if (KeyMap.isRightSoftKey(keyCode))
					{
						closePanel();
						GameCanvas.soundOff = 1;
						GameCanvas.sound.disabled = true;
						effectsOn = false;
						musicOn = false;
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
						closePanel();
						if (menuReturnId == 84)
							return 1;
						if (gameInProgress)
							showPanel(12, -1, true);
						return 80;
					}
				}
				else if (screenId == 92)
				{
					if (KeyMap.isFire(keyCode) || KeyMap.isRightSoftKey(keyCode))
					{
						closePanel();
						return 1;
					}
				}
				else if (screenId == 99)
				{
					if (KeyMap.isLeftSoftKey(keyCode))
						return 78;
					if (KeyMap.isRightSoftKey(keyCode))
					{
						closePanel();
						return 1;
					}
				}
				else if (screenId == 96)
				{
					if (KeyMap.isLeftSoftKey(keyCode))
					{
						logoFrameImage = null;
						closePanel();
						return openMoreGames();
					}
					if (KeyMap.isRightSoftKey(keyCode))
					{
						logoFrameImage = null;
						closePanel();
						return 1;
					}
				}
				else if (screenId == 97)
				{
					if (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode))
					{
						logoFrameImage = null;
						closePanel();
						requestAssets(413406463489L, true, true, false);
						return 1;
					}
				}
				else if (GameCanvas.menuItemIds != null)
				{
					byte item = GameCanvas.menuItemIds[GameCanvas.cursor];
					switch (screenId)
					{
					case 51:
						if (KeyMap.isRightSoftKey(keyCode))
						{
							closePanel();
							return 1;
						}
						if (KeyMap.isUp(keyCode))
						{
							int pos = GameCanvas.cursor - 1;
							if (--pos < 0)
								pos = 3;
							layoutCivInfo(pos);
							break;
						}
						if (KeyMap.isDown(keyCode))
						{
							int pos = GameCanvas.cursor - 1;
							if (++pos > 3)
								pos = 0;
							layoutCivInfo(pos);
							break;
						}
						selectOption(keyCode);
						return -1;
					case 60:
						if (KeyMap.isRightSoftKey(keyCode))
						{
							menuReturnId = 60;
							if (gameInProgress)
								return 72;
							return 1;
						}
						if (item == 10 && (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode)))
						{
							if (musicOn)
							{
								musicOn = false;
								GameCanvas.stopSounds();
								if (!effectsOn)
								{
									GameCanvas.soundOff = 1;
									GameCanvas.sound.disabled = true;
								}
								GameCanvas.menuMusicPending = 0;
							}
							else
							{
								if (!supportsMixing)
									effectsOn = false;
								musicOn = true;
								GameCanvas.soundOff = 0;
								GameCanvas.sound.disabled = false;
								if (!gameInProgress)
									GameCanvas.playSound(GameCanvas.musicId, 0);
							}
							GameCanvas.saveConfig();
							return -1;
						}
						if (item == 64 && (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode)))
						{
							if (effectsOn)
							{
								effectsOn = false;
								if (!musicOn)
								{
									GameCanvas.soundOff = 1;
									GameCanvas.sound.disabled = true;
								}
							}
							else
							{
								effectsOn = true;
								GameCanvas.soundOff = 0;
								GameCanvas.sound.disabled = false;
								if (!supportsMixing)
								{
									musicOn = false;
									GameCanvas.stopSounds();
								}
							}
							if (!musicOn)
								GameCanvas.menuMusicPending = 0;
							GameCanvas.saveConfig();
							return -1;
						}
						if (item == 61 && (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode)))
						{
							gridCursor = gridCursorOption = !gridCursorOption;
							GameCanvas.saveConfig();
							return -1;
						}
						if (item == 63 && (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode)))
						{
							if (hintsOn = !hintsOn)
								hintFlags &= ~1;
							else
								hintFlags |= 1;
							GameCanvas.saveConfig();
							return -1;
						}
						if (item == 62 && (KeyMap.isFire(keyCode) || KeyMap.isLeftSoftKey(keyCode)))
						{
							confirmBuild = confirmBuildOption = !confirmBuildOption;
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
							panelId = -1;
							panelArg = -1;
							requestAssets(413406463489L, false, false, false);
							return 127;
						}
						return -1;
					case 80:
						if (KeyMap.isRightSoftKey(keyCode))
						{
							if (gameInProgress)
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
					highScores.addEntry(GameCanvas.currentInputText(), score);
					highScores.save();
					GameCanvas.resetInput();
					panelVisible = false;
					int oldW = panelWidth;
					int oldH = panelHeight;
					sendCommand(1);
					sendCommand(92);
					panelWidth = oldW;
					panelHeight = oldH;
					computePositions();
					return 92;
				}
				GameCanvas.handleInputKey(keyCode);
				setPanelSoftKeys(16);
			}
		}
		return -1;
	}

	public static boolean paintState(Graphics theGraphics, int screenId)
	{
		if (screenId == 127)
		{
			if (loadedAssets != wantedAssets && !loadAssetsStep())
			{
				UiHelper.setColor(theGraphics, 0);
				UiHelper.fillRect(theGraphics, 0, 0, screenWidth, screenHeight);
				int loadTextWidth = UiHelper.stringWidth(GameCanvas.font, TextBundle.getText("mload"));
				int totalWidth = loadTextWidth + UiHelper.stringWidth(GameCanvas.font, " ...");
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
				UiHelper.drawString(theGraphics, TextBundle.getText("mload"), startX, textY, 0);
				String dotStr = " ";
				for (int i = 0; i < dotCount; i++)
					dotStr = new StringBuffer().append(dotStr).append(".").toString();
				UiHelper.drawString(theGraphics, dotStr, startX + loadTextWidth, textY, 0);
				if (++dotCount > 3)
					dotCount = 0;
			}
			else
			{
				sendCommand(pendingScreen);
				if (panelId >= 0 && GameCanvas.state == 2)
					setPanelSoftKeys(panelId);
				if (pendingScreen == 92 || pendingScreen == 93 || pendingScreen == 74)
					musicPending = true;
			}
			if (musicPending)
				startMenuMusic();
		}
		else if (screenId == 71)
		{
			UiHelper.setColor(theGraphics, 3030086);
			UiHelper.fillRect(theGraphics, 0, 0, screenWidth, screenHeight);
			drawAnimFrame(theGraphics, oasysData, backdrop, 0, frameIndex, screenWidth >> 1, screenHeight >> 1);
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
			if (musicPending)
				startMenuMusic();
		}
		else if (screenId == 76)
		{
			UiHelper.setColor(theGraphics, 0xffffff);
			UiHelper.fillRect(theGraphics, 0, 0, screenWidth, screenHeight);
			UiHelper.drawImage(theGraphics, deathImage, (screenWidth - deathImage.getWidth()) >> 1, (screenHeight - deathImage.getHeight()) >> 1, 0);
			if (timeMillis() - lastTickTime > 3000L)
			{
				showGameLogo();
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
			paintMenu(theGraphics);
		}
		return true;
	}

	public static int nextScreen(int prevScreenId, int newScreenId)
	{
		switch (newScreenId)
		{
		case 51:
			// choice of nation
			showPanel(13, -1, true);
			setMenu(new byte[]
			{ -1, 52, 53, 54, 55, -1 }, 52);
			return 51;
		case 52:
		case 53:
		case 54:
		case 55:
			panelVisible = false;
			civIndex = newScreenId - 52;
			savedCivIndex = -1;
			continueSaved = false;
			GameCanvas.saveConfig();
			return 2;
		case 60:
			if (!panelVisible || closing)
				showPanel(23, -1, true);
			setMenu(new byte[]
			{ -1, 10, 64, 61, 62, 63, (byte) (TextBundle.getCount() > 1 ? 100 : -1), -1 }, menuReturnId);
			return 60;
		case 70:
			return sendCommand(71);
		case 71:
			frameIndex = 0;
			lastTickTime = timeMillis();
			return 71;
		case 72:
			// pause
			gameInProgress = true;
			setMenu(new byte[]
			{ -1, 4, 60, 80, 73, -1 }, menuReturnId);
			return 72;
		case 73:
			showPanel(14, -1, true);
			return 73;
		case 74:
			GameCanvas.setInputText("");
			showPanel(16, -1, true);
			return 74;
		case 75:
			if (savedCivIndex >= 0)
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
			GameCanvas.stopSounds();
			requestAssets(1512918091265L, true, true, false);
			lastTickTime = timeMillis();
			return 78;
		case 80:
		{
			if (!panelVisible || closing)
				showPanel(23, -1, true);
			int selected = 81;
			if (menuReturnId > 80 && menuReturnId < 84)
				selected = menuReturnId;
			setMenu(new byte[]
			{ -1, 81, 82, 83, -1 }, selected);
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
			civIndex = savedCivIndex;
			continueSaved = true;
			return 2;
		case 92:
			// high-score table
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
			requestAssets(413406463489L, true, true, false);
			return sendCommand(1);
		case 99:
			menuReturnId = GameCanvas.menuItemIds[GameCanvas.cursor];
			showPanel(15, -1, true);
			return 99;
		case 100:
		{
			// language selection, only when more than one language is available
			int languageCount;
			if ((languageCount = TextBundle.getCount()) > 1)
			{
				byte[] items = new byte[languageCount + 2];
				items[languageCount + 1] = -1;
				items[0] = -1;
				for (int i = 1; i <= languageCount; i++)
				{
					items[i] = (byte) (i + 100);
				}
				setMenu(items, 100 + GameCanvas.languageIndex + 1);
				return 100;
			}
			languageChosen = true;
			textStyle = textStyleFor(TextBundle.getCurrentName());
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
		handleMenuKey(keyCode, screenId);
	}

	public static void showMainMenu()
	{
		if (panelVisible && !gameInProgress)
			closePanel();
		setMenu(new byte[]
		{ -1, 51, (byte) (savedCivIndex >= 0 ? 90 : -1), 60, 80, 92, 84, (byte) (hasMoreGamesLink() ? 96 : -1), 99, -1 }, menuReturnId);
	}

	public static void paintMenu(Graphics theGraphics)
	{
		if (musicPending)
			startMenuMusic();
		UiHelper.setColor(theGraphics, 0);
		UiHelper.fillRect(theGraphics, 0, 0, screenWidth, screenHeight);
		if (!panelVisible && !showGameBehind)
		{
			UiHelper.drawImage(theGraphics, logoImage, (screenWidth - logoImage.getWidth()) >> 1, 0, 0);
			drawMenuBox(theGraphics, menuListY, menuListHeight);
			return;
		}
		if (gameInProgress)
		{
			setClip(theGraphics, panelX2, panelY, viewWidth, viewHeight);
			drawField(theGraphics);
			drawFieldOverlay(theGraphics);
			setClip(theGraphics, 0, 0, screenWidth, screenHeight);
			paintHud(theGraphics);
		}
		else
		{
			UiHelper.drawImage(theGraphics, logoImage, (screenWidth - logoImage.getWidth()) >> 1, 0, 0);
		}
		selectFontSlot(goldFont);
		animateMenu();
		drawDialog(theGraphics);
	}

	public static String getHelpText()
	{
		if (menuReturnId >= 81 && menuReturnId <= 84)
		{
			if (menuReturnId - 81 == 3)
			{
				return new StringBuffer().append(GameCanvas.midlet.getAppProperty("MIDlet-Name")).append("\n").append("Version: ")
						.append(GameCanvas.midlet.getAppProperty("MIDlet-Version")).append("\n\n")
						.append(GameCanvas.midlet.getAppProperty("MIDlet-Vendor"))
						.append("\n\n")
						.append(TextBundle.getText("mcred")).toString();
			}
			return TextBundle.getText(new StringBuffer().append("mhtx").append(menuReturnId - 81).toString());
		}
		return null;
	}

	public static String getOptionLabel(int itemId)
	{
		// language names
		if (itemId > 100 && itemId <= 105)
		{
			return (String) TextBundle.getNames().elementAt(itemId - 100 - 1);
		}
		switch (itemId)
		{
		case 4:
			return TextBundle.getText("mre");
		case 10:
		{
			textBuffer.setLength(0);
			textBuffer.append(TextBundle.getText("mmus"));
			textBuffer.append(": ");
			return textBuffer.append(musicOn ? TextBundle.getText("on") : TextBundle.getText("off")).toString();
		}
		case 51:
			return TextBundle.getText("mst");
		case 52:
		case 53:
		case 54:
		case 55:
			return civKey(itemId - 52);
		case 60:
			return TextBundle.getText("mopt");
		case 61:
			return new StringBuffer().append(TextBundle.getText("mctl")).append(": ").append(gridCursorOption ? TextBundle.getText("miso") : TextBundle.getText("mcro"))
					.toString();
		case 62:
			return new StringBuffer().append(TextBundle.getText("mcfb")).append(": ").append(confirmBuildOption ? TextBundle.getText("on") : TextBundle.getText("off"))
					.toString();
		case 63:
			return new StringBuffer().append(TextBundle.getText("mtut")).append(": ").append(hintsOn ? TextBundle.getText("on") : TextBundle.getText("off"))
					.toString();
		case 64:
		{
			textBuffer.setLength(0);
			textBuffer.append(TextBundle.getText("msfx"));
			textBuffer.append(": ");
			return textBuffer.append(effectsOn ? TextBundle.getText("on") : TextBundle.getText("off")).toString();
		}
		case 72:
			return TextBundle.getText("pause");
		case 73:
			return TextBundle.getText("mm");
		case 80:
			return TextBundle.getText("mhe");
		case 81:
			return TextBundle.getText("mint");
		case 82:
			return TextBundle.getText("mrul");
		case 83:
			return TextBundle.getText("mghe");
		case 84:
			return TextBundle.getText("mabo");
		case 90:
			return TextBundle.getText("mcnt");
		case 92:
			return TextBundle.getText("msc");
		case 96:
			return getMoreGamesLabel();
		case 99:
			return TextBundle.getText("mqu");
		case 100:
			return TextBundle.getText("mlng");
		default:
			return "";
		}
	}

	// separators, item 4 without a game in progress and an unavailable challenge are not shown
	private static boolean isItemHidden(int index)
	{
		if (GameCanvas.menuItemIds[index] >= 0 && (GameCanvas.menuItemIds[index] != 4 || GameCanvas.canResume != 0)
				&& (GameCanvas.menuItemIds[index] != 96 || hasMoreGamesLink()))
		{
			return false;
		}
		return true;
	}

	private static final int findPageEnd()
	{
		int visible = 0;
		for (int index = menuScroll; index < GameCanvas.menuItemIds.length; index++)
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
		for (int i = 0; i < GameCanvas.menuItemIds.length; i++)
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
		for (int index = GameCanvas.menuItemIds.length - 1; index > 0; index--)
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

	private static void setMenu(byte[] items, int selectedId)
	{
		GameCanvas.menuItemIds = items;
		countVisibleItems();
		if (selectedId >= 0)
		{
			// select the given item, or else the first visible one
			boolean found = false;
			int index = 0;
			while (index < GameCanvas.menuItemIds.length && !found)
			{
				if (GameCanvas.menuItemIds[index] == selectedId)
				{
					found = true;
					continue;
				}
				index++;
			}
			if (!found)
			{
				for (index = 0; index < GameCanvas.menuItemIds.length && isItemHidden(index); index++)
				{
				}
			}
			GameCanvas.cursor = index;
		}
		if (panelVisible && !closing)
		{
			setPanelSoftKeys(panelId);
			if (panelId == 13)
			{
				menuListY = optionsMenuY;
				menuListHeight = optionsMenuHeight;
			}
			else if (panelId == 12 || panelId == 23)
			{
				menuListY = contentY + lineHeight + (borderSprite.tileHeight >> 2) + (borderSprite.tileHeight >> 1);
				menuListHeight = contentHeight - lineHeight - borderSprite.tileHeight;
			}
		}
		else
		{
			menuListHeight = 7 * rowImage.getHeight() + 12;
			menuListY = screenHeight - menuListHeight;
		}
		menuRows = 1;
		if ((menuRows = 1 + (menuListHeight - rowImage.getHeight()) / (rowImage.getHeight() + 2)) > 6)
		{
			menuRows = 6;
		}
	}

	private static final void paintList(Graphics graphics, int areaY, int areaHeight)
	{
		int visibleRows;
		int x;
		int offset;
		int barX;
		if ((GameCanvas.menuItemIds != null) && (menuItemCount == 0)) {
			countVisibleItems();
			menuScroll = GameCanvas.cursor;
		} else if ((GameCanvas.menuItemIds != null) && (isItemHidden(menuScroll))) {
			menuScroll = firstVisibleItem();
		}
		if (menuScroll > GameCanvas.cursor) {
			while (menuScroll > GameCanvas.cursor) {
				menuScroll--;
			}
		}
		else {
			while (findPageEnd() < GameCanvas.cursor) {
				menuScroll++;
			}
		}

		if ((menuScroll == GameCanvas.cursor) && (menuRows > 1)) {
			for (x = menuScroll - 1; (x > 0) && (isItemHidden(x)); x--){}
			if (x > 0) {
				menuScroll = x;
			}
		}
		if ((findPageEnd() == GameCanvas.cursor) && (menuRows > 1)) {
			for (x = GameCanvas.cursor + 1; (x < GameCanvas.menuItemIds.length) && (isItemHidden(x)); x++){}
			if (x < GameCanvas.menuItemIds.length) {
				x--;
				for (visibleRows = menuRows - 2; visibleRows != 0; x--) {
					if (!isItemHidden(x)) {
						visibleRows--;
					}
				}
				menuScroll = x;
			}
		}

		final int clipX = graphics.getClipX();
		final int clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();

		visibleRows = Math.min(menuRows, menuItemCount);
		int y = areaY + ((areaHeight - (visibleRows * rowImage.getHeight() + (visibleRows - 1 << 1))) >> 1);

		offset = 0;
		// rows drawn so far; offset counts from menuScroll, hidden items included
		int row = 0;
		if ((menuItemCount > menuRows) && (menuScroll > firstVisibleItem())) {
			arrow.setFrame(0);
			arrow.setCursor(screenWidth - arrow.tileWidth >> 1, y - arrow.tileHeight - 2);
			arrow.paint(graphics);
		}

		while ((row < visibleRows) && (offset + menuScroll < GameCanvas.menuItemIds.length)) {
			while ((offset + menuScroll < GameCanvas.menuItemIds.length) && (isItemHidden(offset + menuScroll))) {
				offset++;
			}
			if (offset + menuScroll < GameCanvas.menuItemIds.length) {
				barX = (x = screenWidth - rowImage.getWidth() >> 1) + 8;
				final int barHeight = rowImage.getHeight() - 6;
				if (offset + menuScroll == GameCanvas.cursor) {
					drawGradientBar(graphics, 0, barX, y + 3, barHeight, true, false);
					drawGradientBar(graphics, 0, x + (rowImage.getWidth() >> 1), y + 3, barHeight, true, true);
					UiHelper.drawImage(graphics, rowImage, x, y, 0);
				} else {
					barX += 8;
					drawGradientBar(graphics, 4, barX, y + 3, barHeight, false, false);
					drawGradientBar(graphics, 4, x + (rowImage.getWidth() >> 1), y + 3, barHeight, false, true);
					clipRect(graphics, x, 0, rowImage.getWidth() >> 1, screenHeight);
					UiHelper.drawImage(graphics, rowImage, x + 8, y, 0);
					setClip(graphics, clipX, clipY, clipWidth, clipHeight);
					clipRect(graphics, x + (rowImage.getWidth() >> 1), 0, rowImage.getWidth() >> 1, screenHeight);
					UiHelper.drawImage(graphics, rowImage, x - 8, y, 0);
					setClip(graphics, clipX, clipY, clipWidth, clipHeight);
				}
				if (GameCanvas.state == 51) {
					countryIconSprite.setFrame(offset + menuScroll - 1);
					if (offset + menuScroll == GameCanvas.cursor) {
						countryIconSprite.setCursor(x + 8 + 5, y + (rowImage.getHeight() - countryIconSprite.tileHeight >> 1));
					}
					else {
						countryIconSprite.setCursor(x + 8 + 8 + 5, y + (rowImage.getHeight() - countryIconSprite.tileHeight >> 1));
					}
					countryIconSprite.paint(graphics);
				}
				final String text = GameCanvas.getLabel(GameCanvas.menuItemIds[offset + menuScroll]);
				UiHelper.drawString(graphics, text, screenWidth - (UiHelper.stringWidth(GameCanvas.font, text)) >> 1, y + (rowImage.getHeight() - lineHeight >> 1), 0);
			}
			y += rowImage.getHeight() + 2;
			row++;
			offset++;
		}
		if ((menuItemCount > menuRows) && (menuScroll < lastPageStart())) {
			arrow.setFrame(1);
			arrow.setCursor(screenWidth - arrow.tileWidth >> 1, y);
			arrow.paint(graphics);
		}
	}

	public static int handleRelease(final int screenId, final int x, final int y) {
		if (pointerDown) {
			if (tapPending) {
				tapPending = false;
				if ((Math.abs(pressX - x) <= 5) && (Math.abs(pressY - y) <= 5)) {
					if (screenId != 2) {
						return handleMenuKey(KeyMap.getFireKeyCode(), screenId);
					}
					dispatchCommand(KeyMap.getFireKeyCode());
				}
			} else if (((screenId == 93) || (screenId == 74)) && (touchKeysShown) && (touchKeyCol >= 0)) {
				String input;
				if ((input = GameCanvas.currentInputText()).length() >= 6) {
					GameCanvas.resetInput();
					GameCanvas.setInputText(input.substring(0, 5));
				}
				int found = -1;
				int code;
				for (code = 0; code < GameCanvas.keyLetters.length && (found = GameCanvas.keyLetters[code].indexOf(touchKeys[touchKeyCol][touchKeyRow])) < 0; code++){}
				for (; found >= 0; found--) {
					GameCanvas.handleInputKey(GameCanvas.keyCodes[code]);
				}
				for (int i2 = 0; i2 < 15; i2++) {
					GameCanvas.tickInput();
				}
				touchKeyCol = -1;
				setPanelSoftKeys(16);
			}
			dragHandled = false;
			panelTouch = false;
			pointerDown = false;
		}
		return -1;
	}

	public static int handleDrag(final int screenId, final int x, final int y) {
		if (pointerDown) {
			dragHandled = false;
			if (panelVisible && panelId != 12 && panelId != 13 && panelId != 16 && panelId != 20 && panelId != 23) {
				if (targetWidth == panelWidth && targetHeight == panelHeight) {
					if (panelId == 2) {
						if (activePanel == cursorLimit && x >= dialogX && x < dialogX + targetWidth && y >= dialogY && y < dialogY + targetHeight) {
							if (Math.abs(lastPointerX - x) > 30) {
								if (lastPointerX > x) {
									dispatchCommand(KeyMap.getRightKeyCode());
								} else {
									dispatchCommand(KeyMap.getLeftKeyCode());
								}
								lastPointerX = x;
								tapPending = false;
							}
						} else {
							lastPointerX = x;
						}
						lastPointerY = y;
					} else {
						if (Math.abs(lastPointerY - y) > smallLineHeight) {
							final int lines = (lastPointerY - y) / smallLineHeight;
							infoPanel.scrollBy(lines);
							lastPointerY -= lines * smallLineHeight;
							tapPending = false;
						}
						lastPointerX = x;
					}
				}
			} else if (screenId == 2) {
				if ((gameState == 0 || gameState == 1 || gameState == 2) && (viewMode == 1 || viewMode == 3)) {
					if (x >= panelX2 && y >= panelY && x < panelX2 + viewWidth && y < panelY + viewHeight) {
						int clampedX;
						if (x < panelX2 + viewWidth - cursorSprite.tileWidth) {
							clampedX = x;
						} else {
							clampedX = panelX2 + viewWidth - cursorSprite.tileWidth;
						}
						int clampedY;
						if (y < panelY + viewHeight - cursorSprite.tileHeight) {
							clampedY = y;
						} else {
							clampedY = panelY + viewHeight - cursorSprite.tileHeight;
						}
						final int deltaX = clampedX - lastPointerX;
						final int deltaY = clampedY - lastPointerY;

						offsetX += deltaX;
						offsetY += deltaY;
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
						lastPointerX = clampedX;
						lastPointerY = clampedY;

						cursorScreenX = clampedX;
						cursorScreenY = clampedY;

						selectCellAtCursor();
					} else if ((panelTouch) && (y >= 0) && (y < hudHeight) && (x > screenWidth >> 1) && (x < screenWidth - (screenWidth >> 2))) {
						dragHandled = true;
					}
				}
			} else if (screenId != 93 && screenId != 74) {
				if (screenId == 4 || screenId == 71 || screenId == 127 || screenId == 76 || screenId == 77 || screenId == 78) {
				} else {
					if (Math.abs(lastPointerY - y) > rowImage.getHeight()) {
						final int rows = (lastPointerY - y) / rowImage.getHeight();
						lastPointerY -= rows * rowImage.getHeight();
						tapPending = false;
						int newBase = menuScroll;
						if (rows > 0) {
							int index = menuScroll;
							int i = 0;
							// step forward over that many visible items
							while (i < rows && index < GameCanvas.menuItemIds.length) {
								index++;
								if (!isItemHidden(index)) {
									newBase = index;
									i++;
								}
							}
							menuScroll = newBase;
							final int lastVisible = lastPageStart();
							if (menuScroll > lastVisible) {
								menuScroll = lastVisible;
							}
							if (GameCanvas.cursor < menuScroll) {
								GameCanvas.cursor = menuScroll;
							}
						} else if (rows < 0) {
							int index = menuScroll;
							int i = 0;
							// step back over that many visible items
							while (i < -rows && index > 0) {
								index--;
								if (!isItemHidden(index)) {
									newBase = index;
									i++;
								}
							}
							menuScroll = newBase;
							if (GameCanvas.cursor > findPageEnd()) {
								GameCanvas.cursor = findPageEnd();
							}
						}
						keepCursorInside();
					}
					lastPointerX = x;
				}
			} else if (touchKeysShown) {
				touchKeyCol = -1;
				if (x >= touchKeysX && x < touchKeysX + touchKeysWidth && y >= touchKeysY && y < touchKeysY + touchKeysHeight) {
					final int column = (x - touchKeysX) / touchKeySize;
					final int row = (y - touchKeysY) / touchKeySize;
					if (touchKeys[column][row] != null) {
						touchKeyCol = column;
						touchKeyRow = row;
					}
				}
			}
		}
		return -1;
	}

	public static int handlePress(final int screenId, final int x, final int y) {
		pointerDown = true;
		long millis;
		// the outcome of this check is not used
		if (((millis = timeMillis()) - lastPressTime < 1000L) && (Math.abs(lastPointerX - x) <= 5)) {
			Math.abs(lastPointerY - y);
		}
		lastPressTime = millis;

		lastPointerX = (pressX = x);
		lastPointerY = (pressY = y);
		if (panelVisible && panelId != 12 && panelId != 13 && panelId != 16 && panelId != 20 && panelId != 23) {
			if (targetWidth == panelWidth && targetHeight == panelHeight) {
				if (panelId == 2) {
					if (activePanel != cursorLimit) {
						return -1;
					}
					int rowsHeight = techTree[selectedEra].length * rowImage.getHeight() + (techTree[selectedEra].length - 1) * rowGap;
					int rowsTop = columnY + ((columnHeight - rowsHeight) >> 1);
					if (lastPointerY >= rowsTop && lastPointerY < rowsTop + rowsHeight) {
						// find the row under the pointer; -1 when it falls into a gap
						int i = 0;
						int rowBottom = rowsTop + rowImage.getHeight();
						while (rowBottom < lastPointerY && i >= 0) {
							rowBottom += rowGap;
							if (lastPointerY < rowBottom) {
								i = -1;
								continue;
							}
							i++;
							rowBottom += rowImage.getHeight();
						}
						if (i >= 0) {
							int left = cursorLimit + 20 + techArrowSprites[0].tileWidth + techArrowSprites[1].tileWidth;
							int right = left + rowImage.getWidth();
							if (selectedRow != i) {
								left += 8;
								right -= 8;
							}
							if (x >= left && x < right) {
								final int previousRow = selectedRow;
								selectedRow = i;
								showTechInfo(selectedEra, selectedRow);
								if (previousRow == selectedRow)
								{
									tapPending = true;
								}
							}
						}
					}
				} else if (panelId == 10 || panelId == 2) {
					return -1;
				} else if (x >= dialogX && x < dialogX + targetWidth && y >= dialogY && y < dialogY + targetHeight) {
					tapPending = true;
				}
			}
		} else if (screenId == 2) {
			if (gameState != 0 && gameState != 1 && gameState != 2) {
				return -1;
			}
			if (viewMode == 1 || viewMode == 3) {
				if (x >= panelX2 && y >= panelY && x < panelX2 + viewWidth && y < panelY + viewHeight) {
					if (x < panelX2 + viewWidth - cursorSprite.tileWidth) {
						cursorScreenX = lastPointerX;
					} else {
						cursorScreenX = lastPointerX = panelX2 + viewWidth - cursorSprite.tileWidth;
					}
					if (y < panelY + viewHeight - cursorSprite.tileHeight) {
						cursorScreenY = lastPointerY;
					} else {
						cursorScreenY = lastPointerY = panelY + viewHeight - cursorSprite.tileHeight;
					}
					final int previousCellX = cursorCellX;
					final int previousCellY = cursorCellY;
					selectCellAtCursor();
					if (previousCellX == cursorCellX && previousCellY == cursorCellY)
					{
						tapPending = true;
					}
				} else if (y >= 0 && y < hudHeight && x > screenWidth >> 1 && x < screenWidth - (screenWidth >> 2)) {
					panelTouch = true;
					dragHandled = true;
				}
			} else if (viewMode == 2 && menuX == menuShownX) {
				final int buttonsWidth = boardCells[menuType].length * popupCursorSprite.tileWidth;
				final int buttonsHeight = boardCells[menuType][0].length * popupCursorSprite.tileHeight;
				final int buttonsLeft = menuWidth - buttonsWidth >> 1;
				if (x >= menuShownX + buttonsLeft && y >= menuY && x < menuShownX + buttonsWidth + buttonsLeft && y < menuY + buttonsHeight) {
					final int cellX = (x - menuShownX - buttonsLeft) / popupCursorSprite.tileWidth;
					final int cellY = (y - menuY) / popupCursorSprite.tileHeight;
					if (boardCells[menuType][cellX][cellY] < 0) {
						return -1;
					}
					if (cellX == cursorCellX && cellY == cursorCellY) {
						tapPending = true;
					} else {
						moveCursor(cellX, cellY);
					}
				}
			}
		} else if (screenId == 71 || screenId == 76 || screenId == 77) {
			tapPending = true;
		} else if (screenId == 93 || screenId == 74) {
			if (touchKeysShown) {
				touchKeyCol = -1;
				if (x >= touchKeysX && x < touchKeysX + touchKeysWidth && y >= touchKeysY && y < touchKeysY + touchKeysHeight) {
					final int column = (x - touchKeysX) / touchKeySize;
					final int row = (y - touchKeysY) / touchKeySize;
					if (touchKeys[column][row] != null) {
						touchKeyCol = column;
						touchKeyRow = row;
					}
				}
			}
		} else if (screenId != 4 && screenId != 127) {
			int min;
			final int listH = (min = Math.min(menuRows, menuItemCount)) * rowImage.getHeight() + (min - 1 << 1);
			final int top = menuListY + (menuListHeight - listH >> 1);
			if (y >= top && y < top + listH) {
				// find the row under the pointer; -1 when it falls into a gap
				int i = 0;
				int rowBottom = top + rowImage.getHeight();
				while (rowBottom < lastPointerY && i >= 0) {
					rowBottom += 2;
					if (lastPointerY < rowBottom) {
						i = -1;
						continue;
					}
					i++;
					rowBottom += rowImage.getHeight();
				}
				if (i >= 0) {
					int remaining = i;
					int item = menuScroll;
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
							tapPending = true;
						}
						GameCanvas.cursor = item;
						if (screenId == 51 && !tapPending) {
							layoutCivInfo(item - 1);
						}
					}
				}
			}
		}
		return -1;
	}

	public static final void readState(final DataInputStream dataInputStream) {
		try {
			savedCivIndex = dataInputStream.readInt();
			musicOn = dataInputStream.readBoolean();
			effectsOn = dataInputStream.readBoolean();
			gridCursor = (gridCursorOption = dataInputStream.readBoolean());
			confirmBuild = (confirmBuildOption = dataInputStream.readBoolean());
			if (hintsOn = dataInputStream.readBoolean()) {
				hintFlags &= -2;
			}
			else {
				hintFlags |= 1;
			}
			languageChosen = true;
		}
		catch (Exception ex) {}

	}

	public static final void writeState(final DataOutputStream dataOutputStream) {
		try {
			dataOutputStream.writeInt(savedCivIndex);
			dataOutputStream.writeBoolean(musicOn);
			dataOutputStream.writeBoolean(effectsOn);
			dataOutputStream.writeBoolean(gridCursorOption);
			dataOutputStream.writeBoolean(confirmBuildOption);
			dataOutputStream.writeBoolean(hintsOn);
		}
		catch (Exception ex) {}

	}


	private static boolean shrinkPanel(int n) {
		boolean shrunk = false;
		if (n <= contentHeight) {
			n = contentHeight - n;
			targetHeight -= n;
			contentHeight -= n;
			contentY += n;
			shrunk = true;
		}
		if (targetHeight < viewHeight && !compactLayout) {
			contentY -= viewHeight - targetHeight >> 1;
		}
		else if (compactLayout && shrunk) {
			contentY -= n >> 1;
		}
		return shrunk;
	}

	private static void computePositions() {
		dialogX = screenWidth - panelWidth >> 1;
		if (targetHeight < viewHeight && !compactLayout) {
			dialogY = panelY + (viewHeight - panelHeight >> 1) - 2;
		}
		else if (compactLayout) {
			dialogY = screenHeight - 2 - panelHeight >> 1;
			dialogY -= borderSize >> 1;
		}
		else {
			dialogY = screenHeight - borderSize - 2 - (targetHeight + panelHeight >> 1);
		}
	}

    private static void showPanel(int type, int nextPanel, boolean pausesGame) {
        if (type < 0) {
            return;
        }

        // Set panel slide state.
        panelVisible = true;
        panelStatic = false;
        panelOpening = true;
        closing = false;

        panelBorderWidth = borderSprite.tileWidth << 1;
        panelBorderHeight = (borderSprite.tileHeight << 1)
                + (frameDownImage.getHeight() + framePearlImage.getHeight() - 3);
        targetWidth = canvasWidth;
        targetHeight = canvasHeight;

        // Center the content horizontally inside the panel.
        contentX = (screenWidth - canvasWidth >> 1) + 9;
        contentWidth = canvasWidth - 18;
        contentHeight = (canvasHeight - 18)
                + (-(framePearlImage.getHeight() - 3) - frameDownImage.getHeight());
        contentY = (screenHeight - 2 - borderSize - 9 - contentHeight) - frameDownImage.getHeight();

        panelId = type;
        panelArg = nextPanel;
        panelFlag = pausesGame;

        UiHelper.setSlot(smallFont);

        // Compose the on-screen text.
        switch (panelId) {
            case 0:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 17:
            case 18:
                {
                    UiHelper.setSlot(smallFont);
                    infoPanel.reset();

                    switch (panelId) {
                        case 0:
                            {
                                textBuffer.setLength(0);
                                textBuffer.append(TextBundle.getText("gIa"));
                                textBuffer.append(" ");
                                textBuffer.append(civKey(civIndex));
                                textBuffer.append(" ");
                                textBuffer.append(TextBundle.getText("gIb"));
                                infoPanel.parseText(textBuffer.toString());
                                break;
                            }
                        case 4:
                            {
                                int era = eraIndex;
                                textBuffer.setLength(0);
                                if (era != 2) {
                                    textBuffer.append(TextBundle.getText(
                                            new StringBuffer().append("eW").append(era).append("a").toString()));
                                }
                                if (era == 2 || era == 5) {
                                    if (era != 2) {
                                        textBuffer.append(" ");
                                    }
                                    textBuffer.append(civKey(civIndex));
                                    if (era != 5) {
                                        textBuffer.append(" ");
                                    }
                                    textBuffer.append(TextBundle.getText(
                                            new StringBuffer().append("eW").append(era).append("b").toString()));
                                }
                                playJingle(winEffect);
                                infoPanel.parseText(textBuffer.toString());
                                break;
                            }
                        case 5:
                            {
                                int era = eraIndex;
                                textBuffer.setLength(0);
                                textBuffer.append(TextBundle.getText(
                                        new StringBuffer().append("eL").append(era).append("a").toString()));
                                if (era == 2 || era == 3 || era == 5) {
                                    textBuffer.append(" ");
                                    textBuffer.append(civKey(civIndex));
                                    if (era == 2) {
                                        textBuffer.append(" ");
                                    }
                                    textBuffer.append(TextBundle.getText(
                                            new StringBuffer().append("eL").append(era).append("b").toString()));
                                }
                                infoPanel.parseText(textBuffer.toString());
                                break;
                            }
                        case 7:
                            {
                                textBuffer.setLength(0);
                                textBuffer.append(civKey(civIndex));
                                textBuffer.append(" ");
                                textBuffer.append(TextBundle.getText("gWb"));
                                textBuffer.append(" ");
                                textBuffer.append(civKey(civIndex));
                                textBuffer.append(" ");
                                textBuffer.append(TextBundle.getText("gWc"));
                                textBuffer.append(" ");
                                textBuffer.append(civKey(civIndex));
                                textBuffer.append(TextBundle.getText("gWd"));
                                infoPanel.parseText(textBuffer.toString());
                                break;
                            }
                        case 8:
                            {
                                textBuffer.setLength(0);
                                textBuffer.append(TextBundle.getText("gLa"));
                                textBuffer.append(" ");
                                textBuffer.append(civKey(civIndex));
                                textBuffer.append(TextBundle.getText("gLb"));
                                infoPanel.parseText(textBuffer.toString());
                                break;
                            }
                        case 9:
                            {
                                textBuffer.setLength(0);
                                switch (pendingHint) {
                                    case 2:
                                        {
                                            textBuffer.append(TextBundle.getText("tut0"));
                                            break;
                                        }
                                    case 4:
                                        {
                                            textBuffer.append(TextBundle.getText("tut1a"));
                                            if (showTutorialExtra) {
                                                textBuffer.append(new StringBuffer().append(" ")
                                                        .append(TextBundle.getText("tut1b")).toString());
                                            }
                                            break;
                                        }
                                    case 8:
                                        {
                                            textBuffer.append(TextBundle.getText("tut2"));
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                infoPanel.parseText(textBuffer.toString());
                                break;
                            }
                        case 10:
                            {
                                textBuffer.setLength(0);
                                int strength = enemiesRemaining + enemiesToSpawn;
                                int sacrificeCount = unitStats[currentEnemyType][10];
                                textBuffer.append(new StringBuffer().append(TextBundle.getText("sacr0")).append(" ")
                                        .toString());
                                textBuffer.append(sacrificeCount);
                                if (sacrificeCount > 1) {
                                    textBuffer.append(new StringBuffer().append(" ").append(TextBundle.getText("sacr1a"))
                                            .toString());
                                } else {
                                    textBuffer.append(new StringBuffer().append(" ").append(TextBundle.getText("sacr1b"))
                                            .toString());
                                }
                                textBuffer.append(new StringBuffer().append(" ").append(TextBundle.getText("sacr2"))
                                        .toString());
                                int cost;
                                if ((cost = sacrificeCount * strength) >= lives) {
                                    textBuffer.append(new StringBuffer().append(" ").append(TextBundle.getText("sacr3"))
                                            .toString());
                                } else {
                                    textBuffer.append(new StringBuffer().append(" ").append(cost).toString());
                                }
                                textBuffer.append(new StringBuffer().append(" ").append(TextBundle.getText("sacr4"))
                                        .append(" ").append(lives).append(" ")
                                        .append(TextBundle.getText("sacr5")).toString());
                                infoPanel.parseText(textBuffer.toString());
                                break;
                            }
                        case 11:
                            {
                                textBuffer.setLength(0);
                                if (lives > 0) {
                                    if (livesLost > 0) {
                                        textBuffer.append(new StringBuffer().append(TextBundle.getText("end0a"))
                                                .append(" ").append(livesLost).append(" ")
                                                .append(TextBundle.getText("end0b")).toString());
                                    } else {
                                        textBuffer.append(TextBundle.getText("end1"));
                                    }
                                } else {
                                    textBuffer.append(TextBundle.getText("end2"));
                                    playJingle(failEffect);
                                }
                                infoPanel.parseText(textBuffer.toString());
                                break;
                            }
                        case 14:
                            infoPanel.parseText(waveIndex > 0
                                    ? new StringBuffer().append(TextBundle.getText("exitqA")).append(" ")
                                    .append(TextBundle.getText("exitqB")).toString()
                                    : TextBundle.getText("exitqA"));
                            break;
                        case 15:
                            infoPanel.parseText(TextBundle.getText("exitqA"));
                            panelStatic = true;
                            break;
                        case 17:
                            infoPanel.parseText(TextBundle.getText("qso"));
                            panelStatic = true;
                            break;
                        case 18:
                            infoPanel.parseText(getHelpText());
                            if (!aboutInteractive) {
                                panelStatic = true;
                            }
                            break;
                        default:
                            break;
                    }

                    UiHelper.setSlot(smallFont);
                    layoutInfoPanel(0, 0, contentWidth, 10);
                    int requiredHeight = infoPanel.lineCount * smallLineHeight;
                    requiredHeight += 6;

                    // Handle the icon.
                    iconX = -1;
                    int hasIcon = 0;
                    if (panelId == 4 || panelId == 7) {
                        if (panelId == 7) {
                            requestAssets(8070450807125704294L, true, true, false);
                        } else {
                            requestAssets(8070450807125704230L, true, true, false);
                        }
                        requiredHeight += iconImage.getHeight();
                        iconX = contentX + (contentWidth - iconImage.getWidth() >> 1);
                        hasIcon = 1;
                    }
                    if (panelId == 5 || panelId == 8) {
                        requestAssets(8070450807125704582L, true, true, false);
                        requiredHeight += iconImage.getHeight();
                        iconX = contentX + (contentWidth - iconImage.getWidth() >> 1);
                        hasIcon = 1;
                    }

                    int textHeight;
                    if (shrinkPanel(requiredHeight)) {
                        // Make only as much room for the text as is needed.
                        textHeight = infoPanel.lineCount * smallLineHeight + 3 + 3;
                    } else {
                        textHeight = contentHeight;
                        if (hasIcon != 0) {
                            textHeight -= iconImage.getHeight();
                        }
                    }
                    int textTop = contentY;
                    if (hasIcon != 0) {
                        iconY = contentY;
                        textTop += iconImage.getHeight();
                    }

                    if (panelId == 5) {
                        // Place the boss picture at one or two thirds of the illustration, depending on the era.
                        if (eraIndex != 0 && eraIndex != 1 && eraIndex != 2 && eraIndex != 5) {
                            overlayX = contentX + (iconImage.getWidth() / 3 << 1) - (overlayImage.getWidth() >> 1);
                        } else {
                            overlayX = contentX + iconImage.getWidth() / 3 - (overlayImage.getWidth() >> 1);
                        }
                        overlayY = contentY;
                    }

                    UiHelper.setSlot(smallFont);
                    layoutInfoPanel(contentX, textTop, contentWidth, textHeight);
                    break;
                }
            case 2:
                {
                    rowGap = (2 + techArrowSprites[2].tileHeight << 1) - techArrowSprites[1].tileHeight
                            - rowImage.getHeight();

                    // Start with one row beyond the maximum and decrease until
                    // at least two text lines fit below the grid.
                    rowCount = maxRows + 1;
                    int fittingLines;
                    do {
                        rowCount--;
                        gridWidth = rowImage.getWidth()
                                + (20 + techArrowSprites[0].tileWidth + techArrowSprites[1].tileWidth << 1);
                        columnHeight = rowImage.getHeight() * rowCount + (rowCount - 1) * rowGap;
                        if (rowCount < maxRows) {
                            columnHeight += arrow.tileHeight + 2 << 1;
                        }
                    } while ((fittingLines = (contentHeight - (columnHeight + (borderSprite.tileHeight >> 1)
                            + hudIconSprite.tileHeight + 3 + 3)) / smallLineHeight) < 2);

                    boxHeight = (maxVisibleLines = Math.min(fittingLines, 5)) * smallLineHeight + 3 + 3;
                    shrinkPanel(columnHeight + (borderSprite.tileHeight >> 1)
                            + hudIconSprite.tileHeight + boxHeight);
                    gridX = contentX + (contentWidth - gridWidth >> 1);
                    gridY = contentY;
                    gridScroll = 0;
                    selectedEra = eraIndex;
                    if (selectedRow >= techTree[selectedEra].length) {
                        selectedRow = 0;
                    }
                    if (selectedRow >= rowCount) {
                        selectedRow = 0;
                    }
                    gridRightX = (screenWidth - canvasWidth >> 1) + canvasWidth;
                    showTechInfo(selectedEra, selectedRow);
                    break;
                }
            case 3:
                {
                    requestAssets(8070450807125704342L, true, true, false);
                    infoPanel.reset();
                    int era = eraIndex;
                    textBuffer.setLength(0);
                    textBuffer.append(TextBundle.getText(
                            new StringBuffer().append("eI").append(era).append("a").toString()));
                    if (era == 0 || era == 5) {
                        textBuffer.append(" ");
                        textBuffer.append(civKey(civIndex));
                        if (era != 0) {
                            textBuffer.append(" ");
                        }
                        textBuffer.append(TextBundle.getText(
                                new StringBuffer().append("eI").append(era).append("b").toString()));
                    }
                    infoPanel.parseText(textBuffer.toString());
                    layoutInfoPanel(0, 0, contentWidth, 10);
                    int textHeight;
                    if (shrinkPanel(infoPanel.lineCount * smallLineHeight
                            + (lineHeight + 3 + 3) + iconImage.getHeight())) {
                        textHeight = infoPanel.lineCount * smallLineHeight + 3 + 3;
                    } else {
                        textHeight = contentHeight - lineHeight - iconImage.getHeight();
                    }
                    titleX = contentX;
                    titleY = contentY;
                    iconX = contentX;
                    int textTop = (iconY = titleY + lineHeight) + iconImage.getHeight();
                    layoutInfoPanel(contentX, textTop, contentWidth, textHeight);
                    break;
                }
            case 6:
                {
                    currentEnemyType = waveIndex;
                    pathClear = false;
                    enemiesToSpawn = unitStats[currentEnemyType][1];
                    enemiesRemaining = 0;
                    spawnInterval = unitStats[currentEnemyType][2];
                    spawnCountdown = 0;
                    enemySpeed = speedTable[unitStats[currentEnemyType][3]];
                    enemyName = TextBundle.getText(
                            new StringBuffer().append("enemNa").append(enemyNameIds[currentEnemyType]).toString());

                    // Reload the area graphics when the area changes between levels.
                    if (currentEnemyType > 0 && enemyGraphics[currentEnemyType - 1] != enemyGraphics[currentEnemyType]) {
                        releaseAsset(8589934592L);
                        requestAssets(8070450807125704342L, true, true, false);
                    }
                    gateDamage = unitStats[currentEnemyType][7];
                    UiHelper.setSlot(smallFont);
                    infoPanel.reset();
                    int level = waveIndex;
                    textBuffer.setLength(0);
                    textBuffer.append(TextBundle.getText(
                            new StringBuffer().append("nw").append(level).append("a").toString()));
                    if (level == 0 || level == 12 || level == 15 || level == 27 || level == 33 || level == 38
                            || level == 46) {
                        textBuffer.append(" ");
                        textBuffer.append(civKey(civIndex));
                        if (level != 0 && level != 15 && level != 38) {
                            textBuffer.append(" ");
                        }
                        textBuffer.append(TextBundle.getText(
                                new StringBuffer().append("nw").append(level).append("b").toString()));
                    }
                    infoPanel.parseText(textBuffer.toString());
                    layoutInfoPanel(0, 0, contentWidth, 10);

                    pageMask = 0;
                    int splitLayout = 0;
                    int savedPanelHeight = 0;
                    int savedContentHeight = 0;
                    int savedContentY = 0;
                    int portraitHeight = portraitSize << 1;
                    int statsTaller = 0;
                    if (portraitHeight < portraitSize + antOffsets[enemyGraphics[currentEnemyType]][1]) {
                        portraitHeight = portraitSize + antOffsets[enemyGraphics[currentEnemyType]][1];
                    }
                    if (portraitHeight < smallLineHeight << 2) {
                        portraitHeight = smallLineHeight << 2;
                        statsTaller = 1;
                    }

                    // Put the enemy below the text when both fit, else in a separate panel.
                    int reservedHeight;
                    if ((lineHeight << 1) + portraitHeight + (2 * smallLineHeight + 3 + 3 + (borderSprite.tileHeight >> 2))
                            + iconImage.getHeight() < contentHeight) {
                        pageMask = 3;
                        reservedHeight = (lineHeight << 1) + portraitHeight + (6 + (borderSprite.tileHeight >> 2))
                                + iconImage.getHeight();
                    } else {
                        pageMask = 1;
                        splitLayout = 1;
                        int titleHeight = lineHeight;
                        titleHeight += 6;
                        reservedHeight = titleHeight + iconImage.getHeight();
                        savedPanelHeight = targetHeight;
                        savedContentHeight = contentHeight;
                        savedContentY = contentY;
                    }
                    int textHeight;
                    if (shrinkPanel(infoPanel.lineCount * smallLineHeight + reservedHeight)) {
                        textHeight = infoPanel.lineCount * smallLineHeight + 3 + 3;
                    } else {
                        textHeight = contentHeight - reservedHeight + 6;
                    }
                    titleX = contentX;
                    titleY = contentY;
                    iconX = contentX;
                    int textTop = (iconY = titleY + lineHeight) + iconImage.getHeight();
                    layoutInfoPanel(contentX, textTop, contentWidth, textHeight);
                    if (eraIndex != 0 && eraIndex != 1 && eraIndex != 2 && eraIndex != 5) {
                        overlayX = contentX + (iconImage.getWidth() / 3 << 1) - (overlayImage.getWidth() >> 1);
                    } else {
                        overlayX = contentX + iconImage.getWidth() / 3 - (overlayImage.getWidth() >> 1);
                    }
                    overlayY = textTop - overlayImage.getHeight();
                    waveTitleX = contentX;
                    if (splitLayout != 0) {
                        // Measure the separate enemy panel with the saved geometry, then restore.
                        int previousPanelHeight = targetHeight;
                        targetHeight = savedPanelHeight;
                        int previousContentHeight = contentHeight;
                        contentHeight = savedContentHeight;
                        int previousContentY = contentY;
                        contentY = savedContentY;
                        shrinkPanel(lineHeight + portraitHeight);
                        enemyPanelHeight = targetHeight;
                        waveTitleY = contentY;
                        targetHeight = previousPanelHeight;
                        contentHeight = previousContentHeight;
                        contentY = previousContentY;
                    } else {
                        separatorX = contentX;
                        separatorY = textTop + textHeight - (borderSprite.tileHeight >> 1);
                        separatorCount = 0;
                        int x = contentX;
                        int right = contentX + contentWidth;
                        for (; x < right; x += borderSprite.tileWidth) {
                            separatorCount++;
                        }
                        waveTitleY = separatorY + (borderSprite.tileHeight >> 1) + (borderSprite.tileHeight >> 2);
                    }
                    if (statsTaller == 0) {
                        enemyIconY = waveTitleY + lineHeight + portraitHeight - (portraitSize << 1);
                        statsY = waveTitleY + lineHeight + (portraitHeight - (smallLineHeight << 2) >> 1);
                    } else {
                        statsY = waveTitleY + lineHeight;
                        int spriteHeight;
                        if ((spriteHeight = portraitSize << 1) < portraitSize + antOffsets[enemyGraphics[currentEnemyType]][1]) {
                            spriteHeight = portraitSize + antOffsets[enemyGraphics[currentEnemyType]][1];
                        }
                        enemyIconY = statsY + portraitHeight - (portraitSize << 1) - (portraitHeight - spriteHeight >> 1);
                    }
                    enemyIconX = contentX;
                    statsX = contentX + (statBarMargin << 1) + 4;
                    resetWave();
                    break;
                }
            case 12:
            case 23:
                {
                    shrinkPanel(rowImage.getHeight() * 7 + lineHeight
                            + borderSprite.tileHeight);
                    separatorTiles = 0;
                    int x = contentX;
                    int right = contentX + contentWidth;
                    for (; x < right; x += borderSprite.tileWidth) {
                        separatorTiles++;
                    }
                    break;
                }
            case 13:
                panelStatic = true;
                layoutCivInfo(0);
                break;
            case 16:
                {
                    panelStatic = true;
                    int requiredHeight = (lineHeight << 2) + borderSprite.tileHeight;
                    if (touchKeysShown) {
                        requiredHeight += touchKeysHeight;
                    }
                    shrinkPanel(requiredHeight);

                    // Place the touch keys at the bottom of the content.
                    if (touchKeysShown) {
                        touchKeysY = contentY + contentHeight - touchKeysHeight;
                        touchKeysWidth = touchKeySize * touchKeys.length;
                        touchKeysX = contentX + (contentWidth - touchKeysWidth >> 1);
                    }
                    separatorTiles = 0;
                    int x = contentX;
                    int right = contentX + contentWidth;
                    for (; x < right; x += borderSprite.tileWidth) {
                        separatorTiles++;
                    }
                    break;
                }
            case 20:
                {
                    int requiredHeight = (highScores.getCount() + 1) * lineHeight;
                    if (Init.canvas.hasPointerEvents()) {
                        touchKeysShown = true;
                        touchKeysHeight = touchKeySize * touchKeys[0].length;
                        requiredHeight += touchKeysHeight;
                    } else {
                        touchKeysShown = false;
                    }

                    // Too tall for the screen: show the other panel instead.
                    if (requiredHeight > contentHeight) {
                        showPanel(16, -1, true);
                        return;
                    }
                }
            case 19:
                {
                    int requiredHeight = (highScores.getCount() + 1) * lineHeight;
                    if (panelId == 19) {
                        touchKeysShown = false;
                    }
                    if (touchKeysShown) {
                        requiredHeight += touchKeysHeight;
                    }
                    panelStatic = true;
                    shrinkPanel(requiredHeight);
                    listViewHeight = contentHeight - lineHeight;
                    if (touchKeysShown) {
                        listViewHeight -= touchKeysHeight;
                        touchKeysY = contentY + contentHeight - touchKeysHeight;
                        touchKeysWidth = touchKeySize * touchKeys.length;
                        touchKeysX = contentX + (contentWidth - touchKeysWidth >> 1);
                    }
                    listTop = contentY + lineHeight;
                    listScroll = 0;
                    listMinScroll = -(highScores.getCount() * lineHeight - listViewHeight);
                    listScrollStep = -1;
                    listDelay = 30;
                    break;
                }
            case 21:
                {
                    panelStatic = true;
                    if (infoVisible) {
                        infoPanel.reset();
                        infoPanel.parseText(TextBundle.getText("gmt"));
                        layoutInfoPanel(0, 0, contentWidth, 10);
                        int textHeight;
                        if (shrinkPanel(infoPanel.lineCount * smallLineHeight + 3 + 3)) {
                            textHeight = infoPanel.lineCount * smallLineHeight + 3 + 3;
                        } else {
                            textHeight = contentHeight;
                        }
                        int textTop = contentY;
                        layoutInfoPanel(contentX, textTop, contentWidth, textHeight);
                        break;
                    }
                    shrinkPanel(0);
                    break;
                }
            case 22:
                {
                    panelStatic = true;
                    shrinkPanel(0);
                    break;
                }
            default:
                break;
        }

        initPanelContent(panelId);
        computePositions();
    }

    private static void closePanel() {
        if (panelOpening && !closing) {
            panelOpening = false;
            closing = true;
            closeDelay = 0;
        }
    }

    private static void updateDialog() {
        if (closing && --closeDelay < 0) {
            closing = false;
            panelVisible = false;
            GameCanvas.clearText(0);
            int closedDialog = panelId;
            panelId = -1;
            switch (closedDialog) {
                case 0:
                    showPanel(2, 3, true);
                    break;
                case 2:
                    if (panelArg == 3) {
                        enterEra(eraIndex);
                        if (eraIndex == 2 || eraIndex == 4) {
                            releaseAsset(4L);
                        }
                    }
                    showPanel(panelArg, -1, true);
                    setGameState(gameState);
                    break;
                case 3:
                    showPanel(6, -1, true);
                    break;
                case 4:
                    if (eraIndex < 5) {
                        // later eras grant more points
                        if (++eraIndex > 4) {
                            techPoints += 3;
                        } else if (eraIndex > 2) {
                            techPoints += 2;
                        } else {
                            techPoints++;
                        }
                        showPanel(2, 3, true);
                        playJingle(winEffect);
                        break;
                    }
                    showPanel(7, -1, false);
                    break;
                case 5:
                    showPanel(8, -1, false);
                    break;
                case 6:
                    if ((hintFlags & 3) == 0) {
                        showHint(2);
                        break;
                    }
                    setGameState(gameState);
                    break;
                case 7:
                case 8:
                    nextScreen = 51;
                    if (GameCanvas.scores.findRank(Math.abs(score)) == 0) {
                        GameCanvas.enterState(92, GameCanvas.oldCursor);
                    } else {
                        GameCanvas.enterState(93, GameCanvas.oldCursor);
                    }
                    GameCanvas.resetInput();
                    if (!campaignMode) {
                        savedCivIndex = -1;
                    }
                    menuState = savedState;
                    requestAssets(413406463489L, false, false, false);
                    selectedItem = -1;
                    GameCanvas.saveConfig();
                    break;
                case 9:
                    hintFlags |= pendingHint;
                    setGameState(gameState);
                    break;
                case 10:
                    if (attackPending) {
                        score -= unitStats[currentEnemyType][8] * (enemiesRemaining + enemiesToSpawn);
                        money -= unitStats[currentEnemyType][9] * (enemiesRemaining + enemiesToSpawn);
                        lives -= unitStats[currentEnemyType][10] * (enemiesRemaining + enemiesToSpawn);
                        livesLost += unitStats[currentEnemyType][10] * (enemiesRemaining + enemiesToSpawn);
                        if (money < 0) {
                            money = 0;
                        }
                        if (score < 0) {
                            score = 0;
                        }
                        if (lives < 0) {
                            lives = 0;
                        }
                        if (gameState == 0 || gameState == 1) {
                            gateBarWidth = 0;
                            gateHealth = 0;
                        }
                        if (lives > 0 || !campaignMode) {
                            playJingle(failEffect);
                        }
                        int sacrificed = livesLost;
                        resetWave();
                        livesLost = sacrificed;
                        enemiesRemaining = enemiesToSpawn = 0;
                        setGameState(3);
                        break;
                    }
                    setGameState(gameState);
                    break;
                case 11:
                    if (lives > 0) {
                        // these waves end an era
                        if (++waveIndex != 6 && waveIndex != 13 && waveIndex != 20 && waveIndex != 28
                                && waveIndex != 38 && waveIndex != 50) {
                            showPanel(6, -1, true);
                            break;
                        }
                        showPanel(4, -1, false);
                        break;
                    }
                    showPanel(5, -1, false);
                    break;
                default:
                    break;
            }
        }
        easePanel();
        if (panelId == 6) {
            if (--animDelay < 0) {
                if (++animFrame >= enemyFrameCounts[enemyGraphics[currentEnemyType]]) {
                    animFrame = 0;
                }
                animDelay = 1;
                return;
            }
        } else if (panelId == 2) {
            if (activePanel != cursorLimit) {
                if (Math.abs(activePanel - cursorLimit) < 5) {
                    activePanel = cursorLimit;
                } else {
                    activePanel -= (activePanel - cursorLimit) / 2;
                }
            }
            if (isScrollable && --textScrollDelay < 0) {
                if (--textScroll <= textScrollMin) {
                    textScroll = textScrollMax;
                }
                textScrollDelay = 0;
                infoPanel.offsetY = textScroll;
            }
        }
    }

    private static void drawDialog(Graphics graphics) {
        if (closing) {
            return;
        }
        if (drawPanel(graphics, dialogX, dialogY, panelWidth, panelHeight, true)) {
            int innerX = dialogX + 9;
            int innerWidth = panelWidth - 18;
            int borderHeight = framePearlImage.getHeight() - 3;
            clipRect(graphics, innerX, dialogY + borderHeight + 9, innerWidth,
                    panelHeight - borderHeight - 18 - frameDownImage.getHeight());
            switch (panelId) {
                case 0:
                case 9:
                case 10:
                case 11:
                case 14:
                case 15:
                case 17:
                case 18:
                    UiHelper.setColor(graphics, 16777215);
                    UiHelper.setSlot(smallFont);
                    infoPanel.paint(graphics, true, true);
                    break;
                case 2:
                    drawTechTree(graphics);
                    break;
                case 3:
                    {
                        UiHelper.setSlot(goldFont);
                        String label = getEraName(eraIndex);
                        if (textStyle != 1) {
                            label = label + " " + TextBundle.getText("era");
                        }
                        UiHelper.drawString(graphics, label, titleX, titleY, 0);
                        UiHelper.setColorRgb(graphics, 255, 255, 255);
                        UiHelper.drawImage(graphics, iconImage, iconX, iconY, 0);
                        UiHelper.setSlot(smallFont);
                        infoPanel.paint(graphics, true, true);
                        break;
                    }
                case 4:
                case 5:
                case 7:
                case 8:
                    {
                        UiHelper.drawImage(graphics, iconImage, iconX, iconY, 0);
                        if (panelId == 5) {
                            UiHelper.drawImage(graphics, overlayImage, overlayX, overlayY, 0);
                        }
                        if (panelId == 7) {
                            UiHelper.drawImage(graphics, overlayImage, iconX, iconY, 0);
                        }
                        UiHelper.setColor(graphics, 16777215);
                        UiHelper.setSlot(smallFont);
                        infoPanel.paint(graphics, true, true);
                        break;
                    }
                case 6:
                    if ((pageMask & 1) != 0) {
                        UiHelper.setSlot(goldFont);
                        String label = getEraName(eraIndex);
                        if (textStyle != 1) {
                            label = label + " " + TextBundle.getText("era");
                        }
                        UiHelper.drawString(graphics, label, titleX, titleY, 0);
                        UiHelper.setColorRgb(graphics, 255, 255, 255);
                        UiHelper.drawImage(graphics, iconImage, iconX, iconY, 0);
                        UiHelper.drawImage(graphics, overlayImage, overlayX, overlayY, 0);
                        UiHelper.setSlot(smallFont);
                        infoPanel.paint(graphics, true, true);
                    }
                    if (pageMask == 3) {
                        int tileX = separatorX;
                        for (int n = 0; n < separatorCount; n++) {
                            borderSprite.setFrame(4);
                            borderSprite.setCursor(tileX, separatorY);
                            borderSprite.paint(graphics);
                            tileX += borderSprite.tileWidth;
                        }
                    }
                    if ((pageMask & 2) != 0) {
                        UiHelper.setSlot(goldFont);
                        UiHelper.drawString(graphics,
                                TextBundle.getText("wave") + " " + (waveIndex + 1) + " - " + enemyName,
                                waveTitleX, waveTitleY, 0);
                        UiHelper.setSlot(smallFont);
                        // four ground tiles under the enemy picture
                        int groundX = enemyIconX + halfTileW;
                        int groundY = enemyIconY + halfTileH;
                        tilesSprite.setFrame(0);
                        tilesSprite.setCursor(groundX, groundY);
                        tilesSprite.paint(graphics);
                        groundX += tileW;
                        tilesSprite.setCursor(groundX, groundY);
                        tilesSprite.paint(graphics);
                        groundY -= halfTileH;
                        groundX -= halfTileW;
                        tilesSprite.setCursor(groundX, groundY);
                        tilesSprite.paint(graphics);
                        groundY += tileH;
                        tilesSprite.setCursor(groundX, groundY);
                        tilesSprite.paint(graphics);
                        enemySprite.setFrame(animFrame);
                        enemySprite.setCursor(groundX, groundY);
                        enemySprite.paint(graphics);
                        int y = statsY;
                        UiHelper.drawString(graphics,
                                "" + unitStats[currentEnemyType][1]
                                        + (unitStats[currentEnemyType][1] > 1
                                                ? " " + TextBundle.getText("units") + " "
                                                : " " + TextBundle.getText("unit") + " ")
                                        + (textStyle == 0 ? TextBundle.getText("arriv") : ""),
                                statsX, y, 0);
                        y += smallLineHeight;
                        UiHelper.drawString(graphics,
                                TextBundle.getText("stren") + ": " + unitStats[currentEnemyType][4] + " "
                                        + TextBundle.getText("hp"),
                                statsX, y, 0);
                        y += smallLineHeight;
                        StringBuffer speedLine = new StringBuffer()
                                .append(textStyle == 0 ? TextBundle.getText("speed") + ": " : "");
                        int speed = unitStats[currentEnemyType][3];
                        UiHelper.drawString(graphics,
                                speedLine.append(TextBundle.getText("enSpeed" + speed)).toString(), statsX, y, 0);
                        y += smallLineHeight;
                        StringBuffer typeLine = new StringBuffer()
                                .append(textStyle == 0 ? TextBundle.getText("type") + ": " : "");
                        int type = unitStats[currentEnemyType][0];
                        UiHelper.drawString(graphics,
                                typeLine.append(TextBundle.getText("enType" + type)).toString(), statsX, y, 0);
                    }
                    break;
                case 12:
                case 23:
                    {
                        int titleWidth = UiHelper.stringWidth(null, getOptionLabel(GameCanvas.state));
                        UiHelper.drawString(graphics, getOptionLabel(GameCanvas.state),
                                contentX + (contentWidth - titleWidth >> 1), contentY + (borderSprite.tileHeight >> 2), 0);
                        int tileX = contentX;
                        for (int n = 0; n < separatorTiles; n++) {
                            borderSprite.setFrame(4);
                            borderSprite.setCursor(tileX, contentY + lineHeight);
                            borderSprite.paint(graphics);
                            tileX += borderSprite.tileWidth;
                        }
                        paintList(graphics, menuListY, menuListHeight);
                        break;
                    }
                case 13:
                    {
                        int titleWidth = UiHelper.stringWidth(null, TextBundle.getText("civSele"));
                        UiHelper.drawString(graphics, TextBundle.getText("civSele"),
                                contentX + (contentWidth - titleWidth >> 1), contentY, 0);
                        int tileX = contentX;
                        for (int n = 0; n < separatorTiles; n++) {
                            borderSprite.setFrame(4);
                            borderSprite.setCursor(tileX, contentY + lineHeight - (borderSprite.tileHeight >> 2));
                            borderSprite.paint(graphics);
                            tileX += borderSprite.tileWidth;
                        }
                        paintList(graphics, menuListY, menuListHeight);
                        int bottomTileX = contentX;
                        for (int n = 0; n < separatorTiles; n++) {
                            borderSprite.setFrame(4);
                            borderSprite.setCursor(bottomTileX, menuListY + menuListHeight - (borderSprite.tileHeight >> 2));
                            borderSprite.paint(graphics);
                            bottomTileX += borderSprite.tileWidth;
                        }
                        UiHelper.setSlot(smallFont);
                        if (isScrollable) {
                            int clipX = graphics.getClipX();
                            int clipY = graphics.getClipY();
                            int clipWidth = graphics.getClipWidth();
                            int clipHeight = graphics.getClipHeight();
                            clipRect(graphics, contentX, infoTop + 3, contentWidth, infoHeight - 3 - 3);
                            infoPanel.paint(graphics, true, false);
                            setClip(graphics, clipX, clipY, clipWidth, clipHeight);
                            if (--textScrollDelay < 0) {
                                if (--textScroll <= textScrollMin) {
                                    textScroll = textScrollMax;
                                }
                                textScrollDelay = 0;
                                infoPanel.offsetY = textScroll;
                            }
                            break;
                        }
                        infoPanel.paint(graphics, true, false);
                        break;
                    }
                case 16:
                    {
                        int titleWidth = UiHelper.stringWidth(null, TextBundle.getText("entName") + ":");
                        UiHelper.drawString(graphics, TextBundle.getText("entName") + ":",
                                contentX + (contentWidth - titleWidth >> 1), contentY + (borderSprite.tileHeight >> 2), 0);
                        int tileX = contentX;
                        for (int n = 0; n < separatorTiles; n++) {
                            borderSprite.setFrame(4);
                            borderSprite.setCursor(tileX, contentY + lineHeight);
                            borderSprite.paint(graphics);
                            tileX += borderSprite.tileWidth;
                        }
                        int entryY = contentY + (lineHeight << 1) + borderSprite.tileHeight;
                        if (touchKeysShown) {
                            paintTouchKeys(graphics, touchKeysX, touchKeysY);
                        }
                        GameCanvas.tickInput();
                        GameCanvas.drawCenteredText(graphics, entryY);
                        break;
                    }
                case 19:
                case 20:
                    {
                        int rowX = contentX;
                        int headerY = contentY;
                        int count = highScores.getCount();
                        UiHelper.setSlot(goldFont);
                        String title = TextBundle.getText("msc");
                        UiHelper.drawString(graphics, title,
                                contentX + (contentWidth - UiHelper.stringWidth(null, title) >> 1), headerY, 0);
                        // scroll the table back and forth, pausing at each end
                        if (--listDelay < 0) {
                            if ((listScroll += listScrollStep) <= listMinScroll) {
                                listScroll = listMinScroll;
                                listScrollStep = 1;
                                listDelay = 30;
                            } else if (listScroll >= 0) {
                                listScroll = 0;
                                listScrollStep = -1;
                                listDelay = 30;
                            } else {
                                listDelay = 0;
                            }
                        }
                        if (touchKeysShown) {
                            paintTouchKeys(graphics, touchKeysX, touchKeysY);
                        }
                        int rowY = listTop + listScroll;
                        clipRect(graphics, innerX, listTop, innerWidth, listViewHeight);
                        UiHelper.setSlot(smallFont);
                        for (int rank = 1; rank <= count; rank++) {
                            if (panelId == 20 && highScores.findRank(score) == rank) {
                                // the new entry: editable name and its score
                                UiHelper.setSlot(goldFont);
                                GameCanvas.tickInput();
                                GameCanvas.drawCursorText(graphics, rowX, rowY - (lineHeight - smallLineHeight + 1 >> 1));
                                String scoreText = "" + score;
                                UiHelper.drawString(graphics, scoreText,
                                        rowX + contentWidth - UiHelper.stringWidth(null, scoreText),
                                        rowY - (lineHeight - smallLineHeight + 1 >> 1), 0);
                                UiHelper.setSlot(smallFont);
                                int nextY = rowY + lineHeight;
                                UiHelper.drawString(graphics, "" + highScores.getName(rank), rowX, nextY, 0);
                                String entryScore = "" + highScores.getScore(rank);
                                UiHelper.drawString(graphics, entryScore,
                                        rowX + contentWidth - UiHelper.stringWidth(null, entryScore), nextY, 0);
                                rowY = nextY + lineHeight;
                                count--;
                            } else {
                                UiHelper.drawString(graphics, "" + highScores.getName(rank), rowX, rowY, 0);
                                String entryScore = "" + highScores.getScore(rank);
                                UiHelper.drawString(graphics, entryScore,
                                        rowX + contentWidth - UiHelper.stringWidth(null, entryScore), rowY, 0);
                                rowY += lineHeight;
                            }
                        }
                        break;
                    }
                case 21:
                    if (infoVisible) {
                        UiHelper.setSlot(smallFont);
                        infoPanel.paint(graphics, true, true);
                    }
                    break;
                default:
                    break;
            }
        }
        UiHelper.setSlot(goldFont);
        setClip(graphics, 0, 0, screenWidth, screenHeight);
    }

    private static String getTechName(int techId) {
        return TextBundle.getText("tech" + techId);
    }

    // maps each tech id to its era and slot in the tree
    private static void buildTechLookup() {
        for (int era = 0; era < techTree.length; era++) {
            for (int slot = 0; slot < techTree[era].length; slot++) {
                techPositions[techTree[era][slot][0]][0] = era;
                techPositions[techTree[era][slot][0]][1] = slot;
            }
        }
    }

    private static void applyTech(int techId) {
        switch (techId) {
            case 0:
                towerUnlockLevels[0]++;
                towerUnlockLevels[1]++;
                return;
            case 1:
                incomeLevel++;
                income += incomeTable[incomeLevel];
                return;
            case 2:
                towerUnlockLevels[0]++;
                towerUnlockLevels[1]++;
                return;
            case 3:
                citizenCostLevel++;
                return;
            case 4:
                incomeLevel++;
                income += incomeTable[incomeLevel];
                return;
            case 5:
                towerUnlockLevels[0]++;
                towerUnlockLevels[1]++;
                return;
            case 6:
                towerUnlockLevels[2]++;
                return;
            case 7:
                citizenCostLevel++;
                return;
            case 8:
                repairCostLevel++;
                gateRepairCost = gateRepairCosts[gateLevel] * repairCostFactors[repairCostLevel] >> 7;
                return;
            case 9:
                towerUnlockLevels[0]++;
                towerUnlockLevels[1]++;
                gateUpgradeCost = gateUpgradeCosts[gateLevel];
                return;
            case 10:
                towerUnlockLevels[4]++;
                return;
            case 11:
                towerUnlockLevels[2]++;
                return;
            case 12:
                citizenCostLevel++;
                return;
            case 13:
                sellIndex++;
                return;
            case 14:
                towerUnlockLevels[0]++;
                towerUnlockLevels[1]++;
                return;
            case 15:
                towerUnlockLevels[4]++;
                return;
            case 16:
                towerUnlockLevels[2]++;
                towerUnlockLevels[3]++;
                return;
            case 17:
                bonusCountdown = 3;
                return;
            case 18:
                costLevel++;
                return;
            case 19:
                towerUnlockLevels[0]++;
                towerUnlockLevels[1]++;
                return;
            case 20:
                towerUnlockLevels[4]++;
                return;
            case 21:
                shieldPoints = 3;
                return;
            case 22:
                towerUnlockLevels[2]++;
                towerUnlockLevels[3]++;
                return;
            case 23:
                citizenCostLevel++;
                return;
            case 24:
                incomeLevel++;
                income += incomeTable[incomeLevel];
                break;
            default:
                break;
        }
    }

    private static void showTechInfo(int era, int slot) {
        infoPanel.reset();
        int techId = techTree[era][slot][0];
        textBuffer.setLength(0);
        textBuffer.append(TextBundle.getText("techDsc" + techId + "a"));
        // these descriptions name the player's civilization
        if (techId == 2 || techId == 4 || techId == 10 || techId == 16 || techId == 17) {
            textBuffer.append(" ");
            textBuffer.append(civKey(civIndex));
            if (techId != 16) {
                textBuffer.append(" ");
            }
            textBuffer.append(TextBundle.getText("techDsc" + techId + "b"));
        }
        infoPanel.parseText(textBuffer.toString());
        if (getTechState(era, slot) == 0) {
            infoPanel.parseText(" ");
            infoPanel.parseText(TextBundle.getText("techUn"));
            infoPanel.parseText(" ");
            infoPanel.parseText(getTechName(techTree[era][slot][0]) + " " + TextBundle.getText("req") + ":");
            if (techTree[era][slot][1] != -1
                    && getTechState(techPositions[techTree[era][slot][1]][0], techPositions[techTree[era][slot][1]][1]) != 2) {
                infoPanel.parseText("- " + getTechName(techTree[era][slot][1]) + " -");
            }
            if (techTree[era][slot][2] != -1
                    && getTechState(techPositions[techTree[era][slot][2]][0], techPositions[techTree[era][slot][2]][1]) != 2) {
                infoPanel.parseText("- " + getTechName(techTree[era][slot][2]) + " -");
            }
            if (era > eraIndex) {
                String eraLine = "- " + getEraName(era);
                if (textStyle != 1) {
                    eraLine = eraLine + " " + TextBundle.getText("era");
                }
                infoPanel.parseText(eraLine + " -");
            }
        }
        UiHelper.setSlot(smallFont);
        layoutInfoPanel(contentX, 0, contentWidth, 100);
        int textHeight = infoPanel.lineCount * smallLineHeight + 3 + 3;
        boxY = contentY + columnHeight + hudIconSprite.tileHeight + (borderSprite.tileHeight >> 1);
        if (infoPanel.lineCount > maxVisibleLines) {
            isScrollable = true;
            textScrollDelay = 30;
            textScrollMin = -infoPanel.lineCount * smallLineHeight;
            textScrollMax = smallLineHeight * maxVisibleLines;
            textScroll = 0;
        } else {
            boxY += boxHeight - textHeight >> 1;
            isScrollable = false;
        }
        layoutInfoPanel(contentX, boxY, contentWidth, textHeight);
    }

    // 0 = locked, 1 = available, 2 = researched
    private static int getTechState(int era, int slot) {
        if (era > eraIndex) {
            return 0;
        }
        if (techStates[techTree[era][slot][0]] == 2) {
            return 2;
        }
        if (era == 0) {
            return 1;
        }
        if (techTree[era][slot][1] != -1 && techStates[techTree[era][slot][1]] != 2
                || techTree[era][slot][2] != -1 && techStates[techTree[era][slot][2]] != 2) {
            return 0;
        }
        return 1;
    }

    private static void drawColumn(Graphics g2, int x, int y, int colNum, boolean drawArrows) {
        if (colNum < 0) {
            return;
        }
        final int cx = g2.getClipX();
        final int cy = g2.getClipY();
        final int cwidth = g2.getClipWidth();
        final int cheight = g2.getClipHeight();

        int displayCards;
        int padding;
        int nRows = techTree[colNum].length;
        nRows = Math.min(nRows, rowCount); // limit to the visible rows
        displayCards = nRows;
        padding = (columnHeight - (rowImage.getHeight() * displayCards + rowGap * (displayCards - 1))) >> 1;
        final int startY = y;
        y += padding;

        final int panelX = x + 20 + techArrowSprites[0].tileWidth + techArrowSprites[1].tileWidth;
        final int barHeight = rowImage.getHeight() - 6;

        for (int row = gridScroll; row < gridScroll + displayCards; ++row) {
            boolean selected = false;
            int barX = panelX + 8;
            final int topKind = techTree[colNum][row][3] & 3;
            final int bottomKind = techTree[colNum][row][3] >> 2;
            // frames actually shown for the two halves of the card
            int frame0;
            int frame1;
            int textOffset;
            if (GameCanvas2.getTechState(colNum, row) == 0) {
                if (topKind == bottomKind) {
                    frame1 = frame0 = 4;
                } else {
                    if (GameCanvas2.getTechState(colNum - 1,
                            GameCanvas2.techPositions[GameCanvas2.techTree[colNum][row][1]][1]) == 0) {
                        frame0 = 4;
                    } else {
                        frame0 = topKind;
                    }
                    if (GameCanvas2.getTechState(colNum - 1,
                            GameCanvas2.techPositions[GameCanvas2.techTree[colNum][row][2]][1]) == 0) {
                        frame1 = 4;
                    } else {
                        frame1 = bottomKind;
                    }
                }
                UiHelper.setSlot(smallFont);
                textOffset = (rowImage.getHeight() - smallLineHeight) >> 1;
            } else {
                UiHelper.setSlot(goldFont);
                textOffset = (rowImage.getHeight() - lineHeight) >> 1;
                frame0 = topKind;
                frame1 = bottomKind;
            }
            final String techName = GameCanvas2.getTechName(GameCanvas2.techTree[colNum][row][0]);
            final int textWidth = UiHelper.stringWidth(null, techName);
            int textY = y + textOffset;
            int textX = panelX + rowImage.getWidth() - 8 - 8 - textWidth - 3;
            // Card selected.
            if (row == selectedRow && colNum == selectedEra) {
                selected = true;
                textY--;
                textX += 6;
            } else {
                barX += 8;
            }
            if (topKind == bottomKind) {
                drawGradientBar(g2, frame0, barX, y + 3, barHeight, selected, false);
                drawGradientBar(g2, frame0, panelX + (rowImage.getWidth() >> 1), y + 3, barHeight, selected, true);
            } else {
                drawGradientBar(g2, frame0, barX, y + 3, barHeight >> 1, selected, false);
                drawGradientBar(g2, frame0, panelX + (rowImage.getWidth() >> 1), y + 3, barHeight >> 1, selected, true);
                drawGradientBar(g2, frame1, barX, y + 3 + (barHeight >> 1), barHeight >> 1, selected, false);
                drawGradientBar(g2, frame1, panelX + (rowImage.getWidth() >> 1), y + 3 + (barHeight >> 1), barHeight >> 1, selected, true);
            }
            UiHelper.drawString(g2, techName, textX, textY, 0);
            if (selected) {
                UiHelper.drawImage(g2, rowImage, panelX, y, 0);
            }
            if (drawArrows && colNum > 0) {
                if (topKind == bottomKind) {
                    techArrowSprites[1].setCursor(panelX - techArrowSprites[1].tileWidth - 10, y + (rowImage.getHeight() - techArrowSprites[1].tileHeight >> 1));
                    techArrowSprites[1].setFrame(frame0);
                    techArrowSprites[1].paint(g2);

                    if (row < techTree[colNum].length - 1 && techTree[colNum][row][1] == techTree[colNum][row + 1][1] && techTree[colNum][row][2] == -1 && techTree[colNum][row + 1][2] == -1) {
                        if (frame0 != 4) {
                            frame1 = techTree[techPositions[techTree[colNum][row][1]][0]][techPositions[techTree[colNum][row][1]][1]][3] & 3;
                        }
                        techArrowSprites[0].setCursor(panelX - techArrowSprites[0].tileWidth - techArrowSprites[1].tileWidth - 10, y + ((rowImage.getHeight() << 1) + rowGap - techArrowSprites[0].tileHeight >> 1));
                        techArrowSprites[0].setFrame(frame1);
                        techArrowSprites[0].paint(g2);

                        techArrowSprites[2].setCursor(panelX - techArrowSprites[1].tileWidth - 10 - techArrowSprites[2].tileWidth,
                                y + (rowImage.getHeight() - techArrowSprites[1].tileHeight >> 1) + 2);
                        techArrowSprites[2].setFrame(frame0);
                        techArrowSprites[2].paint(g2);
                    } else if (row > 0 && techTree[colNum][row][1] == techTree[colNum][row - 1][1] && techTree[colNum][row][2] == -1 && techTree[colNum][row - 1][2] == -1) {
                        techArrowSprites[2].setCursor(panelX - techArrowSprites[1].tileWidth - 10 - techArrowSprites[2].tileWidth,
                                y + (rowImage.getHeight() + techArrowSprites[1].tileHeight >> 1) - 2 - techArrowSprites[2].drawHeight);
                        techArrowSprites[2].setFrame(frame0 + 5);
                        techArrowSprites[2].paint(g2);
                    } else {
                        techArrowSprites[0].setCursor(panelX - techArrowSprites[0].tileWidth - techArrowSprites[1].tileWidth - 10,
                                y + (rowImage.getHeight() - techArrowSprites[0].tileHeight >> 1));
                        techArrowSprites[0].setFrame(frame0);
                        techArrowSprites[0].paint(g2);
                    }
                } else {
                    clipRect(g2, cx, y + (rowImage.getHeight() >> 1) - techArrowSprites[1].tileHeight + 2, cwidth, techArrowSprites[1].tileHeight - 2);
                    techArrowSprites[1].setCursor(panelX - techArrowSprites[1].tileWidth - 10, y + (rowImage.getHeight() >> 1) - techArrowSprites[1].tileHeight + 2);
                    techArrowSprites[1].setFrame(frame0);
                    techArrowSprites[1].paint(g2);
                    techArrowSprites[0].setCursor(panelX - techArrowSprites[0].tileWidth - techArrowSprites[1].tileWidth - 10, y + (rowImage.getHeight() >> 1) - techArrowSprites[0].tileHeight);
                    techArrowSprites[0].setFrame(frame0);
                    techArrowSprites[0].paint(g2);
                    setClip(g2, cx, cy, cwidth, cheight);
                    clipRect(g2, cx, y + (rowImage.getHeight() >> 1), cwidth, techArrowSprites[1].tileHeight);
                    techArrowSprites[1].setCursor(panelX - techArrowSprites[1].tileWidth - 10, y + (rowImage.getHeight() >> 1) - 2);
                    techArrowSprites[1].setFrame(frame1);
                    techArrowSprites[1].paint(g2);
                    techArrowSprites[0].setCursor(panelX - techArrowSprites[0].tileWidth - techArrowSprites[1].tileWidth - 10, y + (rowImage.getHeight() >> 1));
                    techArrowSprites[0].setFrame(frame1);
                    techArrowSprites[0].paint(g2);
                    setClip(g2, cx, cy, cwidth, cheight);
                }
            }

            // Column 5 gets no connector on its right side.
            if (drawArrows && colNum != 5) {
                if (colNum >= eraIndex || GameCanvas2.getTechState(colNum, row) != 2) {
                    frame0 = 4;
                }
                techArrowSprites[0].setCursor(panelX + rowImage.getWidth() + 10, y + (rowImage.getHeight() - techArrowSprites[0].tileHeight >> 1));
                techArrowSprites[0].setFrame(frame0);
                techArrowSprites[0].paint(g2);
                techArrowSprites[1].setCursor(panelX + rowImage.getWidth() + 10 + techArrowSprites[0].tileWidth, y + (rowImage.getHeight() - techArrowSprites[1].tileHeight >> 1));
                techArrowSprites[1].setFrame(frame0);
                techArrowSprites[1].paint(g2);
            }
            y += rowImage.getHeight() + rowGap;
        }

        // Draw the left-side of each card and its type.
        int rowY = startY + (columnHeight - (rowImage.getHeight() * displayCards + rowGap * (displayCards - 1)) >> 1);
        clipRect(g2, panelX, rowY, rowImage.getWidth() >> 1, rowImage.getHeight() * displayCards + rowGap * (displayCards - 1));
        for (int row = gridScroll; row < gridScroll + displayCards; ++row) {
            if (row != selectedRow || colNum != selectedEra) {
                UiHelper.drawImage(g2, rowImage, panelX + 8, rowY, 0);
                if (GameCanvas2.getTechState(colNum, row) != 2) {
                    UiHelper.drawImage(g2, cardFrame, panelX + 8, rowY, 0);
                    if (GameCanvas2.getTechState(colNum, row) == 0) {
                        UiHelper.drawImage(g2, cardMark, panelX + 8 + 8, rowY + (cardFrame.getHeight() - cardMark.getHeight() >> 1), 0);
                    }
                } else {
                    techIconSprite.setFrame(GameCanvas2.techTree[colNum][row][0]);
                    techIconSprite.setCursor(panelX + 8 + 8 + 5, rowY + (cardFrame.getHeight() - techIconSprite.tileHeight >> 1));
                    techIconSprite.paint(g2);
                }
            } else {
                if (GameCanvas2.getTechState(colNum, row) == 2) {
                    techIconSprite.setFrame(GameCanvas2.techTree[colNum][row][0]);
                    techIconSprite.setCursor(panelX + 8 + 5, rowY + (cardFrame.getHeight() - techIconSprite.tileHeight >> 1));
                    techIconSprite.paint(g2);
                } else {
                    UiHelper.drawImage(g2, cardFrame, panelX, rowY, 0);
                    if (GameCanvas2.getTechState(colNum, row) == 0) {
                        UiHelper.drawImage(g2, cardMark, panelX + 8, rowY + (cardFrame.getHeight() - cardMark.getHeight() >> 1), 0);
                    }
                }
            }
            rowY += rowImage.getHeight() + rowGap;
        }
        // Draw the right-side of the card.
        rowY = startY + (columnHeight - (rowImage.getHeight() * displayCards + rowGap * (displayCards - 1)) >> 1);
        setClip(g2, cx, cy, cwidth, cheight);
        clipRect(g2, panelX + (rowImage.getWidth() >> 1), rowY, rowImage.getWidth() >> 1, rowImage.getHeight() * displayCards + rowGap * (displayCards - 1));
        for (int row = gridScroll; row < gridScroll + displayCards; ++row) {
            if (row == selectedRow && colNum == selectedEra) {
                rowY += rowImage.getHeight() + rowGap;
                continue;
            }
            UiHelper.drawImage(g2, rowImage, panelX - 8, rowY, 0);
            rowY += rowImage.getHeight() + rowGap;
        }
        setClip(g2, cx, cy, cwidth, cheight);
    }

    private static void drawTechTree(Graphics g2) {
        int xx;
        int yy;
        UiHelper.setSlot(goldFont);
        // do all rows of a column fit (no scroll arrows)?
        boolean allRowsFit = rowCount >= maxRows;
        if (activePanel != cursorLimit) {
            // draw the neighbouring column while sliding
            if (activePanel > cursorLimit) {
                drawColumn(g2, activePanel - columnSpacing, columnY, selectedEra - 1, allRowsFit);
            } else {
                drawColumn(g2, activePanel + columnSpacing, columnY, selectedEra + 1, allRowsFit);
            }
            // draw the current column
            drawColumn(g2, activePanel, columnY, selectedEra, allRowsFit);
        } else {
            drawColumn(g2, activePanel, columnY, selectedEra, true);
            if (!allRowsFit) {
                if (gridScroll > 0) {
                    arrow.setFrame(0);
                    arrow.setCursor(activePanel + (columnSpacing - arrow.tileWidth >> 1), columnY);
                    arrow.paint(g2);
                }
                if (gridScroll + rowCount < GameCanvas2.techTree[selectedEra].length) {
                    arrow.setFrame(1);
                    arrow.setCursor(activePanel + (columnSpacing - arrow.tileWidth >> 1), columnY + columnHeight - 2);
                    arrow.paint(g2);
                }
            }
        }
        xx = cursorLimit + (columnSpacing - hudIconSprite.tileWidth >> 1);
        yy = columnY + columnHeight + (borderSprite.tileHeight >> 2);
        hudIconSprite.setFrame(2);
        hudIconSprite.setCursor(xx, yy);
        hudIconSprite.paint(g2);
        xx += hudIconSprite.tileWidth;
        yy += hudIconSprite.tileHeight - smallLineHeight >> 1;
        UiHelper.setSlot(smallFont);
        UiHelper.drawString(g2, new StringBuffer().append("").append(techPoints).toString(), xx, yy, 0);
        xx = columnY + columnHeight + hudIconSprite.tileHeight;
        yy = contentX;
        final int rightEdge = contentX + contentWidth;
        borderSprite.setFrame(4);
        while (yy <= rightEdge) {
            borderSprite.setCursor(yy, xx);
            borderSprite.paint(g2);
            yy += borderSprite.tileWidth;
        }
        if (isScrollable) {
            final int cx = g2.getClipX();
            final int cy = g2.getClipY();
            final int cW = g2.getClipWidth();
            final int cH = g2.getClipHeight();
            clipRect(g2, contentX, boxY + 3, contentWidth, boxHeight - 3 - 3);
            infoPanel.paint(g2, true, true);
            setClip(g2, cx, cy, cW, cH);
        } else {
            infoPanel.paint(g2, true, true);
        }
    }

    private void initRc4(byte[] key) {
        for (int i = 0; i < 256; i++) {
            headerBuffer[i] = (byte) i;
        }
        int idx2 = 0;
        for (int i = 0; i < 256; i++) {
            idx2 = (idx2 + headerBuffer[i] + key[i % key.length]) & 0xff;
            final byte tmp = headerBuffer[i];
            headerBuffer[i] = headerBuffer[idx2];
            headerBuffer[idx2] = tmp;
        }
        headerOffset = 0;
        headerLength = 0;
    }

    /**
     * Multiplicative hash over the bytes of the string, last byte first.
     */
    private static final int hashString(String string) {
        final byte[] bytes = string.getBytes();
        int hash = 0x93;
        try {
            int i = bytes.length;
            while (i > 0) {
                hash *= 0x93;
                hash ^= bytes[--i];
            }
        } catch (final Exception e) {
        }
        return hash;
    }

    public static long timeMillis() {
        if (finishCount >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    public static InputStream openResource(Class context, String string) {
        InputStream inputStream;
        if (finishCount >= 1) {
            if (context != null) {
                inputStream = context.getResourceAsStream(string);
            } else {
                if (!string.startsWith("/")) {
                    string = new StringBuffer().append("/").append(string).toString();
                }
                inputStream = ("".getClass()).getResourceAsStream(string);
            }
        } else {
            inputStream = null;
        }
        return inputStream;
    }

    private static String decodeString(String string) {
        final int nChars = string.length();
        final char[] dest = new char[nChars];
        string.getChars(0, nChars, dest, 0);

        int xorValue = 0;
        for (int i = 0; i < dest.length; i++) {
            dest[i] = (char) ((dest[i] - 1) ^ xorValue++);
        }

        return new String(dest);
    }

    private void crypt(final byte[] src, int srcOffset, final byte[] dst, int dstOffset, final int len) {
        int i = this.headerOffset;
        int j = this.headerLength;
        for (int cnt = 0; cnt < len; ++cnt) {

            final byte[] sbox = this.headerBuffer;
            final byte[] dataBuf3 = src;
            final int srcIdx = cnt;
            final int dstIdx = cnt;

            i = i + 1 & 255;
            j = j + (sbox[i] & 255) & 255;
            final byte b = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = b;
            final byte b1 = (byte) (sbox[i] + sbox[j] & 255);
            dst[dstIdx] = (byte) (dataBuf3[srcIdx + 8] ^ sbox[b1 & 255]);
        }

        this.headerOffset = i;
        this.headerLength = j;
    }

    private final void resetSha1() {
        headerFlags = 0x67452301;
        headerVersion = 0xefcdab89;
        headerSize = 0x98badcfe;
        headerCount = 0x10325476;
        headerChecksum = 0xc3d2e1f0;
        headerTime = 0L;
        headerIndex = 0;
        headerData = new byte[64];
        headerTable = new int[80];
    }

    private static void writeInt(final byte[] _arr, int offset, final int val) {
        _arr[offset] = (byte) (val >> 24);
        _arr[offset + 1] = (byte) (val >>> 16);
        _arr[offset + 2] = (byte) (val >>> 8);
        _arr[offset + 3] = (byte) val;
    }

    private void processBlock(final byte[] block, int offset) {
        final int[] buffer = this.headerTable;
        for (int idx = 0; idx < 16; ++idx) {
            buffer[idx] = block[offset] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
            offset += 4;
        }
        for (int idx = 16; idx < 80; ++idx) {
            final int temp = buffer[idx - 3] ^ buffer[idx - 8] ^ buffer[idx - 14] ^ buffer[idx - 16];
            buffer[idx] = temp << 1 | temp >>> 31;
        }
        int a = this.headerFlags;
        int b = this.headerVersion;
        int c = this.headerSize;
        int d = this.headerCount;
        int e = this.headerChecksum;
        int idx = 0;
        while (idx < 20) {
            final int tmp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + buffer[idx] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
            idx++;
        }
        while (idx < 40) {
            final int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + buffer[idx] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
            idx++;
        }
        while (idx < 60) {
            final int tmp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + buffer[idx] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
            idx++;
        }
        while (idx < 80) {
            final int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + buffer[idx] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
            idx++;
        }
        this.headerFlags += a;
        this.headerVersion += b;
        this.headerSize += c;
        this.headerCount += d;
        this.headerChecksum += e;
        this.headerTime += 512L;
    }

    private final byte[] finishDigest() {
        final byte[] result = new byte[20];
        if (headerData != null) {
            int curIdx = headerIndex;
            long msgLen = headerTime + (curIdx << 3);
            headerData[curIdx++] = (byte) 128;
            if (curIdx > 56) {
                while (curIdx < 64) {
                    headerData[curIdx++] = 0;
                }
                processBlock(headerData, 0);
                curIdx = 0;
            }
            while (curIdx < 56) {
                headerData[curIdx++] = 0;
            }
            writeInt(headerData, 56, (int) (msgLen >> 32));
            writeInt(headerData, 60, (int) msgLen);
            processBlock(headerData, 0);
            headerData = null;
            headerTable = null;
        }
        writeInt(result, 0, headerFlags);
        writeInt(result, 4, headerVersion);
        writeInt(result, 8, headerSize);
        writeInt(result, 12, headerCount);
        writeInt(result, 16, headerChecksum);
        return result;
    }

    private final void updateDigest(final byte[] data, int offset, int length) {
        if (headerIndex > 0) {
            int needed = 64 - headerIndex;
            if (length >= needed) {
                System.arraycopy(data, offset, headerData, headerIndex, needed);
                processBlock(headerData, 0);
                headerIndex = 0;
                offset += needed;
                length -= needed;
            }
        }
        while (length >= 64) {
            processBlock(data, offset);
            offset += 64;
            length -= 64;
        }
        System.arraycopy(data, offset, headerData, headerIndex, length);
        headerIndex += length;
    }

    private static int readInt2(final byte[] _arr, final int offset) {
        return (_arr[offset] & 255) << 24 | (_arr[offset + 1] & 255) << 16 | (_arr[offset + 2] & 255) << 8 | _arr[offset + 3] & 255;
    }

    private byte[] loadEncryptedData() {
        try {
            final byte[] xk = new byte[16];
            System.arraycopy(decodeString("34g3ab22").getBytes(), 0, xk, 0, 8);
            System.arraycopy(decodeString("2:27>2ce").getBytes(), 0, xk, 8, 8);
            final byte[] src = resourceData;
            int length;
            if ((length = src.length) >= 36 && src[0] == this.headerCode) {
                // initialise sbox
                resetSha1();
                updateDigest(src, 1, 7);
                updateDigest(xk, 0, xk.length);
                initRc4(finishDigest());
                final byte[] buf = new byte[length - 8];
                // decrypt data
                crypt(src, 8, buf, 0, length - 8);
                // verify
                resetSha1();
                updateDigest(src, 0, 8);
                updateDigest(buf, 0, length - 28);
                final byte[] ref = finishDigest();
                for (int i = 0; i < 20; i++) {
                    if (ref[i] != buf[length - 28 + i]) {
                        throw new IllegalArgumentException();
                    }
                }
                final int origSize = readInt2(buf, 0);
                final int marker = readInt2(buf, 4);
                final byte[] out = new byte[origSize];
                if (marker != -1) {
                    throw new IllegalArgumentException();
                }
                System.arraycopy(buf, 8, out, 0, length - 36);
                return out;
            } else {
                throw new IllegalArgumentException();
            }
        } catch (final Exception e) {
            return null;
        }
    }

    private void loadResources() {
        try {
            resourceData = loadEncryptedData();
            int offset = 0;
            int i = 0;
            while (i < texts.length) {
                final int val = (resourceData[offset] & 255) << 24 | (resourceData[offset + 1] & 255) << 16 | (resourceData[offset + 2] & 255) << 8 | resourceData[offset + 3] & 255;
                texts[i] = new StringBuffer().append("").append(val).toString();
                i++;
                offset += 4;
            }
            splashImage = Image.createImage(resourceData, 80, resourceData.length - 80);
            resourceData = null;
            if (splashImage == null) {
                dis.notifyDestroyed();
            }
        } catch (final Exception exception) {
            resourceData = null;
            dis.notifyDestroyed();
        }
    }

    // 构造函数，初始化Canvas
    public GameCanvas2(MIDlet midlet) {
        splashFrameDelay = 64;
        totalTime = 2048L;
        elapsedTime = 0L;
        
        // 加载资源
        dis = midlet;
        loadResources();
        
        // 设置全屏模式
        setFullScreenMode(true);
        
        // 强制设置当前显示
        Display.getDisplay(dis).setCurrent(this);
    }
    
    // Runnable接口实现（用于重绘线程）
    public final void run() {
        // 确保只执行指定的时间
        while (elapsedTime < totalTime) {
            if (!isShown()) {
                continue;
            }
            
            long startTime = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            int drawTime = (int) (System.currentTimeMillis() - startTime);
            
            if (drawTime < splashFrameDelay) {
                try {
                    Thread.sleep(splashFrameDelay - drawTime);
                } catch (Exception e) {
                }
                elapsedTime += splashFrameDelay;
            } else {
                elapsedTime += splashFrameDelay;
            }
        }
        
        finishCount ++;

        
        // 调用Init类的display方法
        try {
            ((Init) dis).restore();
        }  catch (Exception e) {
        }
    }
    
    // 启动动画的方法
    public final void repaint2() {
        // 开启线程确保独立运行
        new Thread(this).start();
    }
    
    // paint(Graphics g)方法作为绘制入口
    public final void paint(Graphics page) {
        if (finishCount >= 1) return;
        
        // 每帧解码一个字符串，共20个
        if (splashDecodeIndex < 20) {
            texts[splashDecodeIndex] = decodeString(texts[splashDecodeIndex]);
            splashDecodeIndex++;
        }
        
        // 绘制开机画面
        page.setColor(0);
        int surWid = getWidth();
        int surHgt = getHeight();
        page.fillRect(0, 0, surWid, surHgt);
        page.setColor(0xFFFFFF);
        if (splashImage != null) {
            // 居中显示
            int centerX = surWid / 2;
            int centerY = surHgt / 2;
            page.drawImage(splashImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    // 校验值与预期不符时返回true
    public static boolean isValid() {
        if (expectedChecksum == hashString(texts[0]) - elapsedTime) {
            return false;
        }
        return true;
    }

    // ---- static data

    static {
        random = new Random();
        // assets that stay loaded through every switch: the fonts, the frame pieces the loading box draws with
        // and the list arrows the tech tree shows on small screens
        keptAssets = 274893637120L;
        progressMask = 127;
        // ring kinds: tower range / placement preview (0 = no ring)
        rangeRing = 1;
        placementRing = 2;
        // the fast-forward guard is released only while it runs
        inputLocked = true;
        pathXs = new int[200];
        pathYs = new int[200];
        stepLeaders = new int[200];
        effectFrames = new int[40];
        effectXs = new int[40];
        effectYs = new int[40];
        effectAnims = new int[40];
        scenerySprites = new TileSprite[1];
        cliffSprites = new TileSprite[2];
        techArrowSprites = new TileSprite[3];
        keyHistory = new int[8];
        gateUpgradeCost = -1;
        citizenCostLevel = -1;
        hitFlashTimer = -1;
        // at most this many shakes of the gate in a row during the siege
        maxGateShakes = 3;
        // fill of the range rings (drawn half transparent)
        ringFillColor = 0xffffff;
        // popup layouts [menu][column][row]: 0 build, 1 tower, 2 gate; -1 = empty cell
        boardCells = new int[][][] {
            {{0, 3}, {1, 4}, {2, 12}},
            {{5}, {6}, {12}},
            {{8, 11}, {9, 13}, {10, 7}}
        };

        // static scenery of the map
        sceneryXs = new int[500];
        sceneryYs = new int[500];
        sceneryDirections = new int[500];
        sceneryStyles = new int[500];

        // per enemy graphics id (/ant<id>): frames per direction, hit anim, effect height, sprite anchor, hit box
        enemyFrameCounts = new int[] {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        enemyEffectAnims = new int[] {0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};
        enemyEffectOffsets = new int[] {8, 12, 8, 12, 8, 12, 8, 12, 8, 12, 8, 12};
        antOffsets = new int[][] {
            {8, 14}, {12, 21}, {8, 14}, {12, 21}, {8, 14}, {12, 21},
            {8, 14}, {12, 21}, {8, 14}, {12, 21}, {8, 14}, {12, 21}
        };
        enemyHitboxes = new int[][] {
            {32, 32}, {48, 48}, {32, 32}, {48, 48}, {32, 32}, {48, 48},
            {32, 32}, {48, 48}, {32, 32}, {48, 48}, {32, 32}, {48, 48}
        };
        // per wave: enemy graphics id and name id
        enemyGraphics = new int[] {
            0, 0, 1, 0, 0, 1,
            2, 2, 3, 2, 2, 3, 3,
            4, 4, 5, 4, 4, 5, 5,
            6, 6, 7, 6, 6, 7, 6, 7,
            8, 8, 9, 8, 8, 9, 8, 8, 9, 9,
            10, 10, 11, 10, 10, 11, 10, 10, 11, 10, 10, 11
        };
        enemyNameIds = enemyGraphics;

        // per enemy slot
        enemyScreenXs = new int[40];
        enemyScreenYs = new int[40];
        enemyDirections = new int[40];
        enemyTypes = new int[40];
        enemySteps = new int[40];
        enemyProgress = new int[40];
        enemyHealth = new int[40];
        enemyBarWidths = new int[40];
        enemyOrder = new int[40];
        enemyDistances = new int[40];
        enemyMapXs = new int[40];
        enemyMapYs = new int[40];
        enemySlowAmounts = new int[40];
        enemySlowTimers = new int[40];
        enemyRegenTimers = new int[40];
        enemyHitFrames = new int[40];

        // command popup
        flagTable = new int[14];
        panelOffsets = new int[][] {{0, 0}, {2, 0}, {0, 0}};
        menuHeights = new int[3];
        menuWidths = new int[3];

        // towers: stat row per [kind][level], atlas anim per stat row
        towerUpgradePaths = new int[][] {
            {0, 1, 2, 3, 4, 5, 6},
            {7, 8, 9, 10, 11, 12, 13},
            {14, 15, 16, 17},
            {18, 19},
            {20, 21, 22}
        };
        towerSpriteFrames = new int[23];
        for (int i = 0; i < 23; i++) {
            towerSpriteFrames[i] = i;
        }
        // range in cells per range level; range rings
        rangeCells = new int[] {1, 2, 3, 4};
        rangeSq = new int[4];
        ringImages = new Image[4];
        ringWidths = new int[4];
        ringHeights = new int[4];
        // cosines of 0, 30, 45, 60, 90 degrees (16.16)
        cosTable = new int[] {65536, 56756, 46341, 32768, 0};

        // tech tree [era][slot] = {tech, required tech, second required tech, colour bits}
        techStates = new int[25];
        techTree = new int[][][] {
            {{0, -1, -1, 0}, {1, -1, -1, 5}, {3, -1, -1, 10}, {6, -1, -1, 15}},
            {{2, 0, -1, 0}, {4, 1, -1, 5}, {7, 3, -1, 10}, {11, 6, -1, 15}},
            {{5, 2, -1, 0}, {10, 2, 11, 12}, {8, 7, -1, 10}, {13, 4, -1, 5}},
            {{9, 5, 8, 8}, {15, 10, -1, 15}, {12, 8, -1, 10}, {18, 13, -1, 5}},
            {{14, 9, -1, 0}, {16, 15, -1, 15}, {17, 12, -1, 10}, {24, 18, -1, 5}},
            {{19, 14, -1, 0}, {20, 16, -1, 15}, {22, 16, -1, 15}, {21, 17, -1, 10}, {23, 17, 24, 6}}
        };
        techPositions = new int[25][2];
        maxRows = 5;
        // card colours from/to: towers, economy, city, special towers, locked
        colorPairs = new int[][] {
            {0xd04830, 0x601810}, {0xe8c040, 0x705010}, {0x4878d0, 0x182858},
            {0x58b040, 0x204810}, {0x909090, 0x383838}
        };
        colorWeights = new int[2];
        colorSteps = new int[5][2][3];

        flashColors = new int[6];
        // key sequences; 2 shows the system info, 3 wins the wave
        cheatCodes = new byte[][] {
            {55, 55, 51, 51, 55, 55},
            {57, 49, 57, 49, 57, 49},
            {52, 54, 52, 54, 52, 54, 48},
            {50, 56, 50, 56, 53, 53, 48}
        };
    }

    // ---- game methods

    // 16.16 fixed-point division.
    private static int fixedDiv(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    // Big-endian signed 16-bit value.
    private static short readShort2(byte[] data, int offset) {
        return (short) (data[offset] << 8 | data[offset + 1] & 0xff);
    }

    // Offset of an anim in an atlas: after the rects, each anim is a frame count and 5 bytes per frame.
    private static int animOffset(byte[] data, int anim) {
        int offset = 3 + ((data[2] & 0xff) << 3);
        for (int i = 0; i < anim; i++) {
            offset += 1 + (data[offset] & 0xff) * 5;
        }
        return offset;
    }

    // Number of frames of an anim in an atlas.
    private static int animFrameCount(byte[] data, int anim) {
        return data[animOffset(data, anim)] & 0xff;
    }

    // Draws one frame of an atlas anim: its rect with the top-left at the anchor plus the frame offset.
    private static void drawAnimFrame(Graphics graphics, byte[] data, Image image, int anim, int frame, int x, int y) {
        int offset = animOffset(data, anim);
        int count = data[offset] & 0xff;
        if (count == 0 || frame < 0) {
            return;
        }
        offset += 1 + (frame % count) * 5;
        int rect = 3 + ((data[offset] & 0xff) << 3);
        int left = x + readShort2(data, offset + 1);
        int top = y + readShort2(data, offset + 3);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(left, top, readShort2(data, rect + 4), readShort2(data, rect + 6));
        UiHelper.drawImage(graphics, image, left - readShort2(data, rect), top - readShort2(data, rect + 2), 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // 0 walk to the gate, 1 siege (enemies wait at the gate), 2 battle, 3 wave over.
    private static void setGameState(int state) {
        boolean changed = gameState != state;
        gameState = state;
        switch (state) {
            case 1:
                enemySpeed = 0;
                break;
            case 0:
            case 2:
                enemySpeed = speedTable[unitStats[currentEnemyType][3]];
                break;
            case 3:
                // re-applying the state after a dialog must not reopen the result panel
                if (changed) {
                    showPanel(11, -1, true);
                }
                break;
            default:
                break;
        }
    }

    // 1 map cursor, 2 command popup, 3 tower placement.
    private static void setViewMode(int mode) {
        if (viewMode == 2 && mode == 1) { // leaving the popup: back to its map cell
            cursorCellX = menuCellX;
            cursorCellY = menuCellY;
        }
        viewMode = mode;
        ringKind = 0;
        if (mode == 2) {
            buttonHeld = 1;
            lastButtonTick = 0;
            labelBlink = 1;
            labelBlinkTimer = 10;
        }
    }

    // Switches the scenery and the era pictures to the given era.
    private static void enterEra(int era) {
        for (int i = 0; i < 500; i++) {
            sceneryStyles[i] = era >> 1;
        }
        releaseAsset(16L);
        releaseAsset(128L);
        requestAssets(8070450807125704342L, true, true, false);
    }

    // Places the static scenery on the closed cells; the seed keeps it the same for a saved game.
    private static void placeScenery(int seed) {
        Random rnd = new Random(seed);
        int gateX = pathXs[gateStep];
        int gateY = pathYs[gateStep];
        int count = 0;
        for (int x = 0; x < mapRows; x++) {
            for (int y = 0; y < mapCols && count < 500; y++) {
                int cell = boardGrid[x][y];
                if ((cell & 1) != 0 || (cell & 6) != 2) {
                    continue;
                }
                // the walls beside the gate and the city have their own draw entries
                if (x == gateX && (y == gateY - 1 || y == gateY + 1)
                        || x == pathXs[pathLength] + 1 && y == pathYs[pathLength] + 1) {
                    continue;
                }
                int direction = cell & 0x78;
                if (direction != 8 && direction != 16 && direction != 32 && direction != 64) {
                    direction = 8 << (rnd.nextInt() >>> 1) % 3;
                }
                int u = (x << 7) + 64;
                int v = (y << 7) + 64;
                int diff = u - v;
                int sum = u + v >> 1;
                sceneryXs[count] = diff * isoScale >> 16;
                sceneryYs[count] = sum * isoScale >> 16;
                sceneryDirections[count] = direction;
                drawDepths[sceneryIdBase + count] = (sum << 8) + diff;
                drawOrderPositions[sceneryIdBase + count] = drawCount;
                drawOrder[drawCount] = sceneryIdBase + count;
                drawCount++;
                count++;
            }
        }
        sortSlots();
    }

    // Draws the ground tiles of the visible cells, then the objects.
    private static void drawField(Graphics graphics) {
        UiHelper.setColor(graphics, 0);
        UiHelper.fillRect(graphics, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        int left = graphics.getClipX() - tileW;
        int right = graphics.getClipX() + graphics.getClipWidth() + tileW;
        int top = graphics.getClipY() - (tilesSprite.tileHeight << 1);
        int bottom = graphics.getClipY() + graphics.getClipHeight();
        for (int x = 0; x < mapRows; x++) {
            for (int y = 0; y < mapCols; y++) {
                int cell = boardGrid[x][y];
                if ((cell & 1) != 0) {
                    continue;
                }
                int px = offsetX + (x - y) * halfTileW;
                int py = offsetY + (x + y) * halfTileH;
                if (px < left || px > right || py < top || py > bottom) {
                    continue;
                }
                int frame = 0;
                if ((cell & 6) == 2) {
                    frame = 9;
                } else if ((cell & 6) == 6) {
                    frame = 10;
                } else if ((cell & 512) != 0) {
                    frame = 8;
                } else if ((cell & 256) != 0) {
                    frame = 7;
                } else if ((cell & 6) == 4) {
                    int u = cell & 0x18;
                    int v = cell & 0x60;
                    if (v == 0) {
                        frame = 1;
                    } else if (u == 0) {
                        frame = 2;
                    } else {
                        // corner: the first half runs along bit 0x80's axis
                        boolean uFirst = (cell & 0x80) != 0;
                        boolean plusU = uFirst ? u == 8 : u == 16;
                        boolean plusV = uFirst ? v == 64 : v == 32;
                        frame = 3 + (plusU ? 2 : 0) + (plusV ? 1 : 0);
                    }
                }
                tilesSprite.setFrame(frame);
                tilesSprite.setCursor(px, py);
                tilesSprite.paint(graphics);
            }
        }
        // highlight of the cell under the cursor: white, or green/red while placing a tower
        if (viewMode == 1 || viewMode == 3) {
            int frame = 0;
            if (viewMode == 3) {
                int cell = boardGrid[cursorCellX][cursorCellY];
                frame = (cell & 6) == 0 && (cell & 0x400) == 0 ? 2 : 3;
            }
            tilesCursorSprite.setFrame(frame + (blinkState << 2));
            tilesCursorSprite.setCursor(offsetX + (cursorCellX - cursorCellY) * halfTileW, offsetY + (cursorCellX + cursorCellY) * halfTileH);
            tilesCursorSprite.paint(graphics);
        }
        sortSlots();
        drawObjects(graphics);
    }

    // Draws the bullets in flight above the objects.
    private static void drawFieldOverlay(Graphics graphics) {
        for (int i = 0; i < effectIdBase; i++) {
            if (bulletX[i] >= 0) {
                int u = bulletX[i];
                int v = bulletY[i];
                int x = ((u - v) * isoScale >> 16) + offsetX;
                int y = ((u + v >> 1) * isoScale >> 16) + offsetY - halfTileH;
                UiHelper.setColor(graphics, 0);
                UiHelper.fillRect(graphics, x - 2, y - 2, 5, 5);
                UiHelper.setColorRgb(graphics, 255, 240, 160);
                UiHelper.fillRect(graphics, x - 1, y - 1, 3, 3);
            }
        }
    }

    // Keeps the cursor sprite inside the game view.
    private static void clampFocus() {
        if (focusX > panelX2 + viewWidth - cursorSprite.tileWidth) {
            focusX = panelX2 + viewWidth - cursorSprite.tileWidth;
        }
        if (focusX < panelX2) {
            focusX = panelX2;
        }
        if (focusY > panelY + viewHeight - cursorSprite.tileHeight) {
            focusY = panelY + viewHeight - cursorSprite.tileHeight;
        }
        if (focusY < panelY) {
            focusY = panelY;
        }
    }

    // The cursor moved on screen: follow it and select the cell under it.
    private static void updateCursor() {
        focusX = cursorScreenX;
        focusY = cursorScreenY;
        selectCellAtCursor();
        clampFocus();
    }

    // Brings the view back into its limits after a pause.
    private static void updateCamera() {
        if (offsetX > maxOffsetX) {
            offsetX = maxOffsetX;
        }
        if (offsetX < minOffsetX) {
            offsetX = minOffsetX;
        }
        if (offsetY > maxOffsetY) {
            offsetY = maxOffsetY;
        }
        if (offsetY < minOffsetY) {
            offsetY = minOffsetY;
        }
        clampFocus();
    }

    // Clears the transient game state: no panel, no ring, no bullets.
    private static void resetState() {
        panelId = -1;
        panelSaved = false;
        panelVisible = false;
        closing = false;
        hitFlashTimer = -1;
        ringKind = 0;
        gameMode = 1;
        KeyMap.keyState = 0;
        clearBullets();
    }

    // Wave reset: drops the bullets in flight and compacts the draw list.
    private static void clearBullets() {
        for (int i = 0; i < effectIdBase; i++) {
            bulletX[i] = -1;
            bulletY[i] = -1;
        }
        sortSlots();
    }

    // Plays a sound effect once, when effects are on (playSound ignores the -1 slot of a sound that cannot play).
    private static void playEffect(int id) {
        if (effectsOn && GameCanvas.soundOff == 0) {
            GameCanvas.playSound(id, 1);
        }
    }

    // Plays a jingle once instead of the game music; the music comes back when it ends.
    private static void playJingle(int id) {
        if (id >= 0 && musicOn) {
            GameCanvas.stopSounds();
            audioReady = false;
            resumeMusic = gameMusic;
            musicResumeDelay = 2;
            GameCanvas.playSound(id, 1);
        }
    }

    // Player event callback: the end of a jingle lets updateGame restart the game music.
    public static void onPlayerEvent(int slot, String event) {
        if (slot >= 0 && musicResumeDelay > 0 && (slot == winEffect || slot == failEffect) && "endOfMedia".equals(event)) {
            audioReady = true;
        }
    }

    // Called once at start-up: no enemies and no effects yet.
    private static void clearEnemySlots() {
        for (int i = 0; i < 40; i++) {
            enemySteps[i] = -1;
            enemyOrder[i] = -1;
            effectFrames[i] = -1;
        }
    }

    private static String attackTypeKey(int index) {
        return TextBundle.getText(new StringBuffer().append("atType")
                .append(index).toString());
    }

    private static String getEraName(int era) {
        return TextBundle.getText(new StringBuffer().append("ern")
                .append(era).toString());
    }

    // Drops the paused game on the way back to the main menu.
    private static void clearLevel() {
        gameInProgress = false;
        panelSaved = false;
        GameCanvas.canResume = 0;
        musicResumeDelay = 0;
        GameCanvas.stopSounds();
        if (musicOn) {
            GameCanvas.menuMusicPending = 1;
        }
    }

    // Entering the game (after loading or a pause): restore the panel and start the civ's music.
    public static void enterGame() {
        restoreView();
        musicResumeDelay = 0;
        if (musicOn && gameMusic >= 0) {
            GameCanvas.playSound(gameMusic, 0);
        }
    }

    // ---- menus, panels, options, start-up screens

    // height of the soft-key bar (the bottom bar of the panels)
    public static int softKeyHeight;
    // frame delay in ms while the game runs
    public static int gameFrameDelay = 80;

    static {
        labels = new String[0];
        configValues = new int[0];
        waveValues = new int[0];
        rewardValues = new int[0];
        costTable = new int[0];
        layoutValues = new int[0];
        stepOffsets = new int[0];
        colorTable = new int[0];
        levelTable = new int[0];
        eraScores = new int[0];
        eraBonuses = new int[0];
        eraLimits = new int[0];
        bulletSpeeds = new int[0];
        frameTable = new int[0][];
        imageTable = new int[0][];
        // music and sound effects may play together
        supportsMixing = "true".equals(System.getProperty("supports.mixing"));
        // on-screen keyboard for the name entry: [column][row], A-Z
        touchKeys = new String[9][3];
        for (int i = 0; i < 26; i++) {
            touchKeys[i % 9][i / 9] = String.valueOf((char) ('A' + i));
        }
        touchKeySize = 20;
        // fonts load only while their slots are unset
        goldFont = -1;
        smallFont = -1;
        panelId = -1;
        panelArg = -1;
        savedCivIndex = -1;
        touchKeyCol = -1;
        menuReturnId = 51;
        infoPanel = new TextLayout();
        texts = new String[20];
        // the offer panel shows its text
        infoVisible = true;
    }

    // publisher logo done: show the game logo
    private static void showGameLogo() {
        requestAssets(413406463489L, true, true, false);
        sendCommand(77);
    }

    // game logo done: the language list on the first start, else the sound prompt
    private static void showIntro() {
        if (languageChosen) {
            sendCommand(75);
        } else {
            sendCommand(100);
        }
    }

    // entering the main menu
    public static void enterMainMenu() {
        showMainMenu();
    }

    // menu list in a frame under the logo
    private static void drawMenuBox(Graphics graphics, int y, int h) {
        drawPanel(graphics, screenWidth - canvasWidth >> 1, y, canvasWidth, h, false);
        UiHelper.setSlot(goldFont);
        paintList(graphics, y, h);
    }

    // whether the right soft key stops the game (panel 10 uses it to decline)
    public static boolean hasStopKey(int state) {
        return (state == 2 || state == 4) && panelId != 10;
    }

    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        if (canvasWidth > 0) {
            // the size changed after loading: lay out the panels again
            softKeyHeight = borderSize = 7 + lineHeight;
            if ((canvasWidth = screenWidth - 4) > 240) {
                canvasWidth = 240;
            }
            canvasHeight = screenHeight - 4 - borderSize;
            if (GameCanvas.state == 1) {
                // the main menu's list sits at the bottom of the screen
                setMenu(GameCanvas.menuItemIds, -1);
            }
        }
    }

    // the layout follows every size change
    public static boolean isSizeLocked() {
        return false;
    }

    // default high-score table for the first start
    public static void initDefaultScores() {
        String[] names = { "ANNA", "BORIS", "CLARA", "DAVID", "EMIL", "FRANK", "GRETA", "HUGO", "IRIS", "JONAS" };
        for (int i = 0; i < names.length; i++) {
            GameCanvas.scores.addEntry(names[i], (names.length - i) * 500);
        }
        GameCanvas.scores.save();
    }

    // text style of a language: 0 = "Speed:"/"Type:" prefixes and "arriv", 1 = no " era" suffix,
    // 2 = the suffix without the prefixes
    private static int textStyleFor(String lang) {
        if (lang == null || lang.startsWith("English")) {
            return 0;
        }
        return 2;
    }

    // panel opened: start size, per-type state, soft-key captions, sound
    private static void initPanelContent(int type) {
        // the panel grows from its bare frame to the target size
        panelWidth = panelBorderWidth;
        panelHeight = panelBorderHeight;
        if (type == 2) {
            // the era column starts in place
            activePanel = cursorLimit = gridX;
            columnSpacing = panelCursorWidth = gridWidth;
            columnY = gridY;
        }
        setPanelSoftKeys(type);
        // the effects are loaded only with the game
        if ((loadedAssets & 2305843009213693952L) != 0L) {
            playEffect(menuCueId);
        }
    }

    // panel animation on the menu screens
    private static void animateMenu() {
        if (closing && --closeDelay < 0) {
            // closed: the menu under it shows again; closing stays set until the next panel
            panelId = -1;
            panelVisible = false;
            return;
        }
        easePanel();
    }

    // eases the panel size towards its target
    private static void easePanel() {
        if (targetWidth != panelWidth || targetHeight != panelHeight) {
            if (Math.abs(panelWidth - targetWidth) < 5) {
                panelWidth = targetWidth;
            } else {
                panelWidth -= (panelWidth - targetWidth) / 2;
            }
            if (Math.abs(panelHeight - targetHeight) < 5) {
                panelHeight = targetHeight;
            } else {
                panelHeight -= (panelHeight - targetHeight) / 2;
            }
            computePositions();
        }
    }

    // selects the font slot for the panel titles
    private static void selectFontSlot(int font) {
        UiHelper.setSlot(font);
    }

    private static boolean hasMoreGamesLink() {
        return GameCanvas.midlet.getAppProperty("MIDlet-Info-URL") != null;
    }

    private static String getMoreGamesLabel() {
        return TextBundle.getText("mmg");
    }

    // opens the more-games link; the MIDlet quits when the phone needs it to
    private static int openMoreGames() {
        try {
            if (GameCanvas.midlet.platformRequest(GameCanvas.midlet.getAppProperty("MIDlet-Info-URL"))) {
                return 5;
            }
        } catch (Exception e) {
        }
        return 97;
    }

    private static boolean exitOffersMoreGames() {
        return hasMoreGamesLink();
    }

    // soft-key captions of a panel (again after each name-entry key)
    private static void setPanelSoftKeys(int type) {
        if (type != 18 && type != 19) {
            GameCanvas.setLabel(TextBundle.getText("mok"), 0);
        }
        if (type >= 12 && type != 16 && type != 20 && type != 22) {
            GameCanvas.setLabel(TextBundle.getText("mca"), 1);
        }
    }

    // sound on by default: music, and the effects too where both can play
    private static void setDefaultSound() {
        musicOn = true;
        effectsOn = supportsMixing;
        musicPending = true;
    }

    // back from the background: undo the forced mute of hideNotify
    public static void restoreSound() {
        if (musicOn || effectsOn) {
            GameCanvas.soundOff = 0;
            GameCanvas.sound.disabled = false;
            GameCanvas.sound.setVolume(20);
            if (musicOn) {
                musicPending = true;
            }
        }
    }

    // starts the pending menu music
    private static void startMenuMusic() {
        musicPending = false;
        if (musicOn && !gameInProgress && GameCanvas.soundOff == 0) {
            GameCanvas.playSound(GameCanvas.musicId, 0);
        }
    }

	// a dragged list keeps its cursor off the first and last shown rows, where drawing the list would scroll it back
	private static void keepCursorInside()
	{
		if (menuRows > 2)
		{
			int i;
			if (GameCanvas.cursor == menuScroll && menuScroll != firstVisibleItem())
			{
				for (i = menuScroll + 1; isItemHidden(i); i++) {}
				GameCanvas.cursor = i;
			}
			else if (GameCanvas.cursor == findPageEnd() && menuScroll != lastPageStart())
			{
				for (i = GameCanvas.cursor - 1; isItemHidden(i); i--) {}
				GameCanvas.cursor = i;
			}
		}
	}

}
