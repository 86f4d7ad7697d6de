import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {
    private static Random random;
    private static int screenWidth;
    private static int screenHeight;
    private static int gameState;
    private static TileSprite projectileSprite;
    private static int gameMode;
    private static int subState;
    private static int menuIndex;
    private static int viewMode;
    private static int previousState;
    private static int nextState;
    private static int[][] boardGrid;
    private static int isoScale;
    private static int offsetX;
    private static int offsetY;
    private static int scrollX;
    private static int scrollY;
    private static int viewTop;
    private static int viewHeight;
    private static int clipLeft;
    private static int clipRight;
    private static int clipTop;
    private static int clipBottom;
    private static int[] pathXs;
    private static int[] pathYs;
    private static int[] stepLeaders;
    private static int pathLength;
    private static int warningStep;
    private static int progressMask;
    private static int arrowOffsetX;
    private static int arrowOffsetY;
    private static TileSprite[] projectileSprites;
    private static final int[] bulletXs;
    private static final int[] bulletYs;
    private static final int[] bulletDirections;
    private static final int[] bulletTypes;
    private static int targetX;
    private static int targetY;
    private static int cursorX;
    private static int cursorY;
    private static int currentSpeed;
    private static int cursorImageIndex;
    private static int maxSpeed;
    private static int speedUpCost;
    private static int skillCost;
    private static Image uiImage;
    private static byte[] uiImageData;
    private static int cursorAnimFrame;
    private static int drawOrderCapacity;
    private static int towerIdBase;
    private static int enemyIdBase;
    private static int projectileIdBase;
    private static int projectileIdEnd;
    private static int leftArrowId;
    private static int rightArrowId;
    private static int cursorId;
    private static int targetId;
    private static int[] drawOrder;
    private static int[] drawDepths;
    private static int[] drawOrderPositions;
    private static int drawCount;
    private static int culledCount;
    private static int score;
    private static int money;
    private static int lives;
    private static int buildingIndex;
    private static int[] buildCosts;
    private static int livesLost;
    private static int shieldPoints;
    private static int wavesRemaining;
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
    private static int menuHiddenX;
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
    private static final int[] levelFlags;
    private static int bottomBarHeight;
    private static int hitFlashTimer;
    private static int digitMode;
    private static int menuCueId;
    private static int escapeCueId;
    private static int victoryCueId;
    private static int defeatCueId;
    private static boolean defeatCueMuted;

    // Draws one frame of the UI image, anchored at its bottom centre.
    private static void drawSprite(Graphics graphics, int index, int x, int y) {
        byte[] data = uiImageData;
        Image image = uiImage;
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
            int top = y - height + arrowOffsetY;
            graphics.clipRect(left, top, width, height);
            GfxUtil.drawImage(graphics, image, -srcX + left, -srcY + top, 0);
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

    private static void drawBackground(Graphics graphics) {
        culledCount = 0;
        for (int i = 0; i < drawCount; i++) {
            int n;
            if ((n = drawOrder[i]) >= effectIdBase) {
                if (n < enemyIdBase) {
                    int effect = n - effectIdBase;
                    int x = effectXs[effect] + offsetX;
                    int y = effectYs[effect] + offsetY;
                    if (x >= clipLeft && x <= clipRight && y >= clipTop && y <= clipBottom) {
                        drawTiles(graphics, animData, animImage, effectAnims[effect], effectFrames[effect], x, y);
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
                            drawTiles(graphics, animData, animImage, enemyEffectAnims[enemyGraphics[currentEnemyType]], enemyHitFrames[enemy] - 1, x, y - enemySprite.offsetY + enemyEffectOffsets[enemyGraphics[currentEnemyType]]);
                        }
                        // health bar
                        int barX = x + barOffsetX;
                        int barY = y + barOffsetY;
                        GfxUtil.setColor(graphics, 0);
                        GfxUtil.fillRect(graphics, barX, barY, 20, 5);
                        if (enemyHealth[enemy] <= lowHealthLimit) {
                            GfxUtil.setColorRgb(graphics, 255, 0, 0);
                        } else if (enemySlowTimers[enemy] > 0) {
                            GfxUtil.setColor(graphics, 52465);
                        } else {
                            GfxUtil.setColorRgb(graphics, 0, 255, 0);
                        }
                        barX++;
                        barY++;
                        GfxUtil.fillRect(graphics, barX, barY, enemyBarWidths[enemy], 3);
                    } else {
                        culledCount++;
                    }
                } else if (n < projectileIdBase) {
                    int tower = n - towerIdBase;
                    int x = towerXs[tower] + offsetX;
                    int y = towerYs[tower] + offsetY;
                    if (x >= clipLeft && x <= clipRight && y >= clipTop && y <= clipBottom) {
                        drawSpriteFrame(graphics, towerSpriteFrames[towerStatIndices[tower]], towerFrames[tower], x, y);
                    } else {
                        culledCount++;
                    }
                } else if (n < projectileIdEnd) {
                    int bullet = n - projectileIdBase;
                    int x = bulletXs[bullet] + offsetX;
                    int y = bulletYs[bullet] + offsetY;
                    if (x >= clipLeft && x <= clipRight && y >= clipTop && y <= clipBottom) {
                        int direction = bulletDirections[bullet];
                        int column = 0;
                        projectileSprite = projectileSprites[0];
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
                            int frame = column + bulletTypes[bullet] * 3;
                            projectileSprite.setFrame(frame);
                            projectileSprite.setCursor(bulletXs[bullet] + offsetX, bulletYs[bullet] + offsetY);
                            projectileSprite.paint(graphics);
                        } else {
                            drawSprite(graphics, cursorImageIndex, bulletXs[bullet] + offsetX, bulletYs[bullet] + offsetY);
                        }
                    } else {
                        culledCount++;
                    }
                } else if (n == cursorId) {
                    int x = cursorX + offsetX;
                    int y = cursorY + offsetY;
                    if (x >= clipLeft && x <= clipRight && y >= clipTop && y <= clipBottom) {
                        drawTiles(graphics, uiImageData, uiImage, cursorImageIndex, cursorAnimFrame, x, y);
                    } else {
                        culledCount++;
                    }
                } else {
                    int x;
                    int y;
                    if (n == targetId) {
                        x = targetX + offsetX;
                        y = targetY + offsetY;
                    } else {
                        x = cursorX + offsetX;
                        y = cursorY + offsetY;
                    }
                    if (n == leftArrowId) {
                        x -= arrowOffsetX;
                        y += arrowOffsetY;
                    } else if (n == rightArrowId) {
                        x += arrowOffsetX;
                        y -= arrowOffsetY;
                    }
                    if (x >= clipLeft && x <= clipRight && y >= clipTop && y <= clipBottom) {
                        drawSprite(graphics, cursorImageIndex, x, y);
                    } else {
                        culledCount++;
                    }
                }
            }
        }
    }

    // Spawns an enemy of the given type at the start of the path.
    private static void updateWave(int type) {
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

    private static void updateSprites() {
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
        if (!pathClear && wavesRemaining == 0 && gameState == 2) {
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
                    int mapXCopy = mapX;
                    // isometric projection
                    tileX = mapX - mapY;
                    tileY = mapXCopy + mapY >> 1;
                    drawDepths[enemy + enemyIdBase] = (tileY << 8) + tileX;
                    if (enemyHitFrames[enemy] >= 0 && ++enemyHitFrames[enemy] > readIntValue(animData, enemyEffectAnims[enemyGraphics[enemyTypes[enemy]]])) {
                        enemyHitFrames[enemy] = -1;
                    }
                    enemyScreenXs[enemy] = tileX * isoScale >> 16;
                    enemyScreenYs[enemy] = tileY * isoScale >> 16;
                    if (gameState == 0 && step == warningStep) {
                        updateEnemy(1);
                    }
                    if (checkPathClear && step <= warningStep) {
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
                            selectSlot(defeatCueId);
                        }
                        showInfo();
                        updateEnemy(3);
                    }
                    if (--enemiesRemaining == 0 && wavesRemaining == 0 && !defeated) {
                        selectSlot(victoryCueId);
                        showInfo();
                        updateEnemy(3);
                    } else if (!defeated) {
                        selectSlot(escapeCueId);
                    }
                }
            }
        }
    }

    private static void clearDialog() {
        for (int i = 0; i < 40; i++) {
            if (effectFrames[i] >= 0 && ++effectFrames[i] >= readIntValue(animData, effectAnims[i])) {
                effectFrames[i] = -1;
                drawOrder[drawOrderPositions[i + effectIdBase]] = -1;
                drawCount--;
            }
        }
    }

    private static void buildTileFlags() {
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
        if (gameState != 0 && gameState != 1 && !pathClear || speedUpCost > money || currentSpeed == maxSpeed) {
            flagTable[8] = 0;
        } else {
            flagTable[8] = 1;
        }
        if (skillCost < 0 && levelFlags[9] != 2) {
            flagTable[9] = 2;
        } else if (gameState != 0 && gameState != 1 && !pathClear || skillCost < 0 || skillCost > money) {
            flagTable[9] = 0;
        } else {
            flagTable[9] = 1;
        }
        if (buildingIndex < 0) {
            flagTable[11] = 2;
        } else if (buildCosts[buildingIndex] <= money) {
            flagTable[11] = 1;
        } else {
            flagTable[11] = 0;
        }
        flagTable[13] = 1;
    }

    private static void useItem(int type) {
        menuType = type;
        menuHeight = menuHeights[type];
        menuWidth = menuWidths[type];
        if (type == 0 || type == 1) {
            setMode(menuIndex);
            int width;
            if ((width = 70 + menuIconSprite.tileWidth + 5 + (digitMode == 0 ? GfxUtil.stringWidth2(null, "000000") : GfxUtil.stringWidth2(null, "00000000"))) > menuWidth) {
                menuWidth = width;
            }
        }
        menuHiddenX = screenWidth + 9;
        menuShownX = screenWidth - menuWidth;
        if ((menuY = viewTop + (viewHeight - menuHeight >> 1)) + menuHeight + 9 >= screenHeight - bottomBarHeight) {
            menuY = screenHeight - bottomBarHeight - 9 - menuHeight - 2;
        }
        updatePlayer(2);
        menuCellX = cursorCellX;
        menuCellY = cursorCellY;
        buildTileFlags();
        if (menuType == 0) {
            moveCursor(savedSelectionX, savedSelectionY);
        } else if (menuType == 1 && flagTable[5] == 1) {
            moveCursor(0, 0);
        } else {
            moveCursor(panelOffsets[menuType][0], panelOffsets[menuType][1]);
        }
        selectSlot(menuCueId);
    }
}
