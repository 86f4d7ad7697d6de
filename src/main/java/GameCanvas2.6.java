import java.util.Random;
import javax.microedition.lcdui.Canvas;

// Per-frame update: cursor input and scrolling, map view animation,
// and the updates of enemies, towers and bullets for the battle states.
public final class GameCanvas2 extends Canvas implements Runnable {
    private static Random random;
    private static final String[] labels;
    private static int gameState;
    private static byte mode;
    private static int frameCount;
    private static int stageIndex;
    // 2 = map view
    private static int viewMode;
    private static int boardWidth;
    private static int rowCount2;
    private static int[][] boardGrid;
    private static int cellCountX;
    // scroll offset of the board and its limits
    private static int offsetX;
    private static int offsetY;
    private static int minOffsetX;
    private static int maxOffsetX;
    private static int minOffsetY;
    private static int maxOffsetY;
    // visible area on screen
    private static int panelX2;
    private static int panelY;
    private static int viewWidth;
    private static int viewHeight;
    private static int tileSize;
    // tile x and y of each path segment
    private static int[] cursorPositions;
    private static int[] itemIndices;
    // index of the last path segment
    private static int cursorTileX;
    private static int cursorTileY;
    private static int fadeAlpha;
    private static int arrowDx;
    private static int arrowDy;
    private static int arrowOffsetX;
    private static int arrowOffsetY;
    private static int blinkTimer;
    private static int blinkState;
    private static int spawnInterval2;
    private static int burstCount;
    private static int timeLeft;
    private static int bestTime;
    private static int itemCount;
    private static int animFrame2;
    private static int slotOffset;
    private static int[] animFrames;
    private static int[] drawKeys;
    private static int[] animIndexes;
    private static int drawCount;
    private static int killBonus;
    private static int checksum;
    // enemies still to spawn and enemies on the board
    private static int enemyCount;
    private static int activeCount;
    private static int enemyAttack;
    private static int enemyArmor;
    private static int baseSpeed;
    private static int currentWeapon;
    private static final int[][] frameTable;
    private static final int[][] antOffsets;
    private static final int[] enemySpeeds;
    private static final int[] facingThresholds;
    private static final int[] antFrameCounts;
    private static final int[] enemyTypes;
    private static int[][] unitStats;
    private static final int[] spriteWidths;
    private static final int[] spriteHeights;
    private static final int[] enemyFacing;
    private static final int[] spriteOffsetY;
    // path segment of each enemy, -1 when dead
    private static final int[] alive;
    private static final int[] speedAccum;
    private static final int[] health;
    private static final int[] barWidth;
    private static final int[] enemyY;
    private static final int[] spriteStates;
    private static final int[] spriteTimers;
    private static final int[] spriteTargets;
    private static final int[] slowTimer;
    private static final int[] ammo;
    private static int energyScale;
    private static int[] deathFrames;
    private static int[] slotPosB;
    private static int[] slotPosC;
    private static int[] slotPosA;
    private static int buttonHeld;
    private static int lastButtonTick;
    private static int cursorStep;
    private static int cursorRange;
    // smoothed scroll position in map view and its target
    private static int mapScroll;
    private static int mapScrollTarget;
    private static int cursorBp;
    private static int ceilingHits;
    private static TileSprite cursorSprite;
    private static boolean canAnimate;
    private static int boardX;
    private static int lastY;
    // pressed direction and the cursor speed it gives
    private static int hazardTicks;
    private static int velocityX;
    private static int lavaLevel;
    private static boolean inputLocked;
    private static int keyHoldFrames;
    private static int activeUnits;
    private static int[] birdXs;
    private static int[] fishYs;
    private static int[] coinXs;
    // cooldown of each tower
    private static int[] keyYs;
    private static int[][] targetLists;
    private static int[] treeXs;
    private static int[] towerRangeLevels;
    private static int[][] bossPatterns;
    private static int bossTimer;
    private static int[][] pathPoints;
    private static int[] ammoTable;
    private static int[][] unitStats2;
    private static byte[] spriteData;
    private static final int[] animOffsets;
    private static final int[] rangeSquares;
    private static int maxUnits;
    private static int[] bulletX;
    private static int[] bulletY;
    private static int[] bulletOwner;
    private static int[] bulletDx;
    private static int[] bulletDy;
    private static int[] bulletTargetX;
    private static int[] bulletTargetY;
    private static int[] bulletSteps;
    private static int lastCommand2;
    private static boolean dialogueDone;
    private static int ammoDisplay;
    private static int decodeSeed;
    private static int decodeCursor;
    private static int decodeCount;
    private static int decodeStartIndex;
    private static int decodeEndIndex;
    private static boolean audioReady;
    private static boolean dragHandled;

    public static void updateGame() {
        if (decodeSeed > 0 && audioReady && --decodeSeed == 1) {
            decodeSeed = 0;
            GameCanvas.stopMenu();
            GameCanvas.selectMenu(decodeCursor, 0);
        }
        if (--blinkTimer < 0) {
            blinkState = blinkState == 0 ? 1 : 0;
            blinkTimer = 3;
        }
        if (gameState != 1) {
            if (timeLeft > 0) {
                animFrame2 = (animFrame2 & 1) == 1 ? 0 : 1;
            } else {
                animFrame2 = 4;
            }
        }
        keyInput: {
            if (lastCommand2 >= 0) {
                openMenu();
                if (dialogueDone) {
                    return;
                }
            } else if ((gameState == 0 || gameState == 1 || gameState == 2) && viewMode != 2) {
                // a held direction waits a few frames before it repeats
                if (hazardTicks != 0 && (KeyMap.keyState | KeyMap.keyChanges) == hazardTicks) {
                    if (++keyHoldFrames < 3) {
                        break keyInput;
                    }
                } else {
                    keyHoldFrames = 0;
                }

                // fast-forward: run five extra updates
                if (((KeyMap.keyState | KeyMap.keyChanges) & 0x8000) == 32768 && inputLocked) {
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
                    hazardTicks = 0;
                    velocityX = 0;
                    lavaLevel = 0;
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
                    hazardTicks = 0;
                    velocityX = 0;
                    lavaLevel = 0;
                } else
                // up
                if (((KeyMap.keyState | KeyMap.keyChanges) & 1) == 1) {
                    if (canAnimate) {
                        velocityX = arrowOffsetX;
                        lavaLevel = -arrowOffsetY;
                    } else {
                        velocityX = 0;
                        if (hazardTicks != 1) {
                            lavaLevel = -4;
                        } else {
                            lavaLevel <<= 1;
                        }
                        if (lavaLevel < -39) {
                            lavaLevel = -39;
                        }
                    }
                    hazardTicks = 1;
                    KeyMap.keyChanges &= ~1;
                    // down
                } else if (((KeyMap.keyState | KeyMap.keyChanges) & 2) == 2) {
                    if (canAnimate) {
                        if (ceilingHits < rowCount2 - 1 && (boardGrid[cursorBp][ceilingHits + 1] & 1) != 0) {
                            velocityX = -arrowDx;
                            lavaLevel = arrowDy;
                        } else if (ceilingHits != rowCount2 - 1) {
                            velocityX = -arrowOffsetX;
                            lavaLevel = arrowOffsetY;
                        } else {
                            velocityX = 0;
                            lavaLevel = 0;
                        }
                    } else {
                        velocityX = 0;
                        if (hazardTicks != 2) {
                            lavaLevel = 4;
                        } else {
                            lavaLevel <<= 1;
                        }
                        if (lavaLevel > 39) {
                            lavaLevel = 39;
                        }
                    }
                    hazardTicks = 2;
                    KeyMap.keyChanges &= ~2;
                    // right
                } else if (((KeyMap.keyState | KeyMap.keyChanges) & 8) == 8) {
                    if (canAnimate) {
                        velocityX = arrowOffsetX;
                        lavaLevel = arrowOffsetY;
                    } else {
                        lavaLevel = 0;
                        if (hazardTicks != 8) {
                            velocityX = 4;
                        } else {
                            velocityX <<= 1;
                        }
                        if (velocityX > 39) {
                            velocityX = 39;
                        }
                    }
                    hazardTicks = 8;
                    KeyMap.keyChanges &= ~8;
                    // left
                } else if (((KeyMap.keyState | KeyMap.keyChanges) & 4) == 4) {
                    if (canAnimate) {
                        if (cursorBp > 0 && (boardGrid[cursorBp - 1][ceilingHits] & 1) != 0) {
                            velocityX = -arrowDx;
                            lavaLevel = -arrowDy;
                        } else if (cursorBp != 0) {
                            velocityX = -arrowOffsetX;
                            lavaLevel = -arrowOffsetY;
                        } else {
                            velocityX = 0;
                            lavaLevel = 0;
                        }
                    } else {
                        lavaLevel = 0;
                        if (hazardTicks != 4) {
                            velocityX = -4;
                        } else {
                            velocityX <<= 1;
                        }
                        if (velocityX < -39) {
                            velocityX = -39;
                        }
                    }
                    hazardTicks = 4;
                    KeyMap.keyChanges &= ~4;
                } else if (hazardTicks != 0) {
                    hazardTicks = 0;
                    velocityX = 0;
                    lavaLevel = 0;
                }
                // move the cursor, scrolling the board when it comes near an edge
                if (hazardTicks != 0) {
                    if (lavaLevel < 0) {
                        int top = panelY + 30;
                        if (lastY + lavaLevel >= top) {
                            lastY += lavaLevel;
                        } else {
                            offsetY += top - (lastY + lavaLevel);
                            lastY = top;
                            if (offsetY > maxOffsetY) {
                                lastY -= offsetY - maxOffsetY;
                                if (lastY < panelY) {
                                    lastY = panelY;
                                }
                                offsetY = maxOffsetY;
                            }
                        }
                    } else if (lavaLevel > 0) {
                        int bottom = panelY + viewHeight - 30;
                        if (lastY + lavaLevel <= bottom) {
                            lastY += lavaLevel;
                        } else {
                            offsetY += bottom - (lastY + lavaLevel);
                            lastY = bottom;
                            if (offsetY < minOffsetY) {
                                lastY += minOffsetY - offsetY;
                                if (lastY > panelY + viewHeight - cursorSprite.tileHeight) {
                                    lastY = panelY + viewHeight - cursorSprite.tileHeight;
                                }
                                offsetY = minOffsetY;
                            }
                        }
                    }
                    if (velocityX < 0) {
                        int leftEdge = panelX2 + 30 - 1 + 1;
                        if (boardX + velocityX >= leftEdge) {
                            boardX += velocityX;
                        } else {
                            offsetX += leftEdge - (boardX + velocityX);
                            boardX = leftEdge;
                            if (offsetX > maxOffsetX) {
                                boardX -= offsetX - maxOffsetX;
                                if (boardX < panelX2) {
                                    boardX = panelX2;
                                }
                                offsetX = maxOffsetX;
                            }
                        }
                    } else if (velocityX > 0) {
                        int rightEdge = ((panelX2 + viewWidth - 30) - 1) + 1;
                        if (boardX + velocityX <= rightEdge) {
                            boardX += velocityX;
                        } else {
                            offsetX += rightEdge - (boardX + velocityX);
                            boardX = rightEdge;
                            if (offsetX < minOffsetX) {
                                boardX += minOffsetX - offsetX;
                                if (boardX > (panelX2 + viewWidth) - cursorSprite.tileWidth) {
                                    boardX = (panelX2 + viewWidth) - cursorSprite.tileWidth;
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
                if (mapScrollTarget != mapScroll) {
                    if (Math.abs(mapScroll - mapScrollTarget) < 5) {
                        mapScroll = mapScrollTarget;
                    } else {
                        mapScroll -= (mapScroll - mapScrollTarget) / 2;
                    }
                }
                if (--lastButtonTick < 0) {
                    buttonHeld = buttonHeld == 1 ? 2 : 1;
                    lastButtonTick = 0;
                }
                if (--cursorRange < 0) {
                    cursorStep = cursorStep == 0 ? 1 : 0;
                    cursorRange = 10;
                }
                selectAtCenter();
            }
        }
        if (gameState == 1) {
            int i = 0;
            while (true) {
                if (i >= 40) {
                    break;
                }
                int enemyIndex = enemyY[i];
                if (enemyIndex >= 0) {
                    int eU = spriteStates[enemyIndex];
                    int eV = spriteTimers[enemyIndex];
                    int vMid = eU + eV >> 1;
                    int uMid = eU - eV;
                    drawKeys[enemyIndex + slotOffset] = (vMid << 8) + uMid;
                    spriteWidths[enemyIndex] = uMid * cellCountX >> 16;
                    spriteHeights[enemyIndex] = vMid * cellCountX >> 16;
                }
                i++;
            }

            if (timeLeft > 0 && timeLeft - bestTime <= 0) {
                selectSlot(decodeCount);
            }
            timeLeft -= bestTime;
            ammoDisplay = 36 * timeLeft / itemCount;
            if (timeLeft <= 0) {
                updateEnemy(2);
                timeLeft = 0;
            } else {
                if (ammoDisplay == 0) {
                    ammoDisplay = 1;
                }
                if (burstCount > 0) {
                    if (animFrame2 != 2) {
                        animFrame2 = 2;
                    } else {
                        animFrame2 = 3;
                        burstCount--;
                    }
                } else {
                    int nextInt = random.nextInt();
                    if ((nextInt & 1) != 0) {
                        burstCount = nextInt % spawnInterval2 + 1;
                    }
                }
            }
            updateSprites();
        } else if (gameState == 0 || gameState == 3) {
            if (enemyCount > 0 && --enemyArmor < 0) {
                updateWave(currentWeapon);
                enemyCount--;
                activeCount++;
                enemyArmor = enemyAttack;
            }
            clearDialog();
            updateBullets();
            updateSprites();
        } else if (gameState == 2) {
            for (int i = 0; i < activeUnits; i++) {
                if (fishYs[i] >= 0) {
                    if (treeXs[i] > 0 && ++treeXs[i] == readShort2(spriteData, animOffsets[birdXs[i]]) - 1) {
                        treeXs[i] = 0;
                    }
                    if (keyYs[i] <= 0) {
                        // walk the enemy list and this tower's list of covered path segments side by side
                        int cursorIndex = 0;
                        int foundIndex = 0;
                        int cornerL = targetLists[i][0];
                        int enemyIndex = enemyY[0];
                        int enemyPos = 0;
                        boolean searching = false;
                        if (enemyIndex >= 0) {
                            enemyPos = alive[enemyIndex];
                            searching = true;
                        }
                        while (searching) {
                            if (enemyPos > cornerL) {
                                if (++cursorIndex < 40 && (enemyIndex = enemyY[cursorIndex]) >= 0) {
                                    enemyPos = alive[enemyIndex];
                                } else {
                                    searching = false;
                                }
                            } else if (enemyPos == cornerL) {
                                boolean fired = false;
                                if (bossPatterns[unitStats[spriteOffsetY[enemyIndex]][0]][unitStats2[birdXs[i]][0]] > 0) {
                                    int enemySlot = spriteOffsetY[enemyIndex];
                                    int reachU;
                                    int reachV;
                                    if (enemyFacing[enemyIndex] < facingThresholds[enemyTypes[currentWeapon]] << 1) {
                                        reachU = frameTable[enemyTypes[enemySlot]][0];
                                        reachV = frameTable[enemyTypes[enemySlot]][1];
                                    } else {
                                        reachU = frameTable[enemyTypes[enemySlot]][1];
                                        reachV = frameTable[enemyTypes[enemySlot]][0];
                                    }
                                    int distU = fishYs[i] - spriteStates[enemyIndex];
                                    if (distU < 0) {
                                        distU = -distU;
                                    }
                                    int gapU = distU > reachU ? distU - reachU : 0;
                                    int distV = coinXs[i] - spriteTimers[enemyIndex];
                                    if (distV < 0) {
                                        distV = -distV;
                                    }
                                    int gapV = distV > reachV ? distV - reachV : 0;
                                    if (gapU * gapU + gapV * gapV <= rangeSquares[towerRangeLevels[i]]) {
                                        keyYs[i] = pathPoints[unitStats2[birdXs[i]][1]][0];
                                        // aim at the enemy's point inside its path tile
                                        int aimU = 0;
                                        int aimV = 0;
                                        int segment = alive[enemyIndex];
                                        int along = speedAccum[enemyIndex] + frameTable[enemyTypes[spriteOffsetY[enemyIndex]]][0];
                                        if ((along & 0x80) != 0) {
                                            segment++;
                                            along &= fadeAlpha;
                                            if (segment > cursorTileX) {
                                                along = 128;
                                                segment = cursorTileX;
                                            }
                                        }
                                        int tileX = cursorPositions[segment];
                                        int tileY = itemIndices[segment];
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
                                        if (treeXs[i] == 0) {
                                            treeXs[i] = 1;
                                        }
                                        int fromU = fishYs[i];
                                        int fromV = coinXs[i];
                                        int bulletIndex = 0;
                                        while (bulletIndex < maxUnits && bulletX[bulletIndex] >= 0) {
                                            bulletIndex++;
                                        }
                                        if (bulletIndex != maxUnits) {
                                            bulletTargetX[bulletIndex] = targetU;
                                            bulletTargetY[bulletIndex] = targetV;
                                            int adx = Math.abs(targetU - fromU);
                                            int ady = Math.abs(targetV - fromV);
                                            int maxD = adx > ady ? adx : ady;
                                            if ((maxD = maxD / pathPoints[unitStats2[birdXs[i]][1]][1]) != 0) {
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
                                            bulletOwner[bulletIndex] = birdXs[i];
                                        }

                                        keyYs[i] = pathPoints[unitStats2[birdXs[i]][1]][0];
                                        fired = true;
                                        // towers with this flag fire at every enemy in reach
                                        if (unitStats2[birdXs[i]][8] != 0) {
                                            if (++cursorIndex < 40 && (enemyIndex = enemyY[cursorIndex]) >= 0) {
                                                enemyPos = alive[enemyIndex];
                                            } else {
                                                searching = false;
                                            }
                                        } else {
                                            searching = false;
                                        }
                                    }
                                }
                                if (!fired) {
                                    if (++cursorIndex < 40 && (enemyIndex = enemyY[cursorIndex]) >= 0) {
                                        enemyPos = alive[enemyIndex];
                                    } else {
                                        searching = false;
                                    }
                                }
                            } else {
                                if (++foundIndex >= 200 || (cornerL = targetLists[i][foundIndex]) < 0) {
                                    searching = false;
                                }
                            }
                        }
                    } else {
                        keyYs[i]--;
                    }
                }
            }
            if (enemyCount > 0 && --enemyArmor < 0) {
                updateWave(currentWeapon);
                enemyCount--;
                activeCount++;
                enemyArmor = enemyAttack;
            }
            clearDialog();
            for (int bulletSlot = 0; bulletSlot < maxUnits; bulletSlot++) {
                if (bulletX[bulletSlot] >= 0) {
                    if (bulletSteps[bulletSlot] < 0) {
                        // the bullet has arrived: damage the enemies it touches
                        int misses = 0;
                        int bu = bulletX[bulletSlot];
                        int bv = bulletY[bulletSlot];
                        boolean splash = false;
                        int radiusU;
                        int radiusV;
                        if (unitStats2[bulletOwner[bulletSlot]][7] < 0) {
                            radiusV = 51;
                            radiusU = 51;
                        } else {
                            splash = true;
                            radiusU = ammoTable[unitStats2[bulletOwner[bulletSlot]][7]];
                            radiusV = ammoTable[unitStats2[bulletOwner[bulletSlot]][7]];
                        }

                        for (int foundIndex = 0; foundIndex < 40; foundIndex++) {
                            if (enemyY[foundIndex] >= 0) {
                                int enemyIndex = enemyY[foundIndex];
                                int enemySlot = spriteOffsetY[enemyIndex];
                                boolean inX = false;
                                if (bu > spriteStates[enemyIndex]) {
                                    if (bu - radiusU <= spriteStates[enemyIndex] + frameTable[enemyTypes[enemySlot]][0]) {
                                        inX = true;
                                    }
                                } else if (spriteStates[enemyIndex] - frameTable[enemyTypes[enemySlot]][0] <= bu + radiusU) {
                                    inX = true;
                                }
                                boolean inY = false;
                                if (inX) {
                                    if (bv > spriteTimers[enemyIndex]) {
                                        if (bv - radiusV <= spriteTimers[enemyIndex] + frameTable[enemyTypes[enemySlot]][1]) {
                                            inY = true;
                                        }
                                    } else if (spriteTimers[enemyIndex] - frameTable[enemyTypes[enemySlot]][1] <= bv + radiusV) {
                                        inY = true;
                                    }
                                }
                                if (inY) {
                                    int ownerType = bulletOwner[bulletSlot];
                                    int damageFactor = bossPatterns[unitStats[enemySlot][0]][unitStats2[ownerType][0]];
                                    health[enemyIndex] -= unitStats2[ownerType][2] * damageFactor >> 7;
                                    if (health[enemyIndex] > 0) {
                                        spriteTargets[enemyIndex] = unitStats2[ownerType][3] * baseSpeed * damageFactor >> 14;
                                        if (spriteTargets[enemyIndex] > 0) {
                                            slowTimer[enemyIndex] = bossTimer;
                                        }
                                        if (health[enemyIndex] < unitStats[enemySlot][4]) {
                                            barWidth[enemyIndex] = energyScale * health[enemyIndex] >> 16;
                                            if (barWidth[enemyIndex] <= 0) {
                                                barWidth[enemyIndex] = 1;
                                            }
                                        } else {
                                            barWidth[enemyIndex] = 18;
                                        }
                                        if (ammo[enemyIndex] < 0) {
                                            ammo[enemyIndex] = 0;
                                        }
                                    } else {
                                        alive[enemyIndex] = -1;
                                        killBonus += unitStats[spriteOffsetY[enemyIndex]][6];
                                        checksum += unitStats[spriteOffsetY[enemyIndex]][5];
                                        activeCount--;
                                        if (activeCount == 0 && enemyCount == 0) {
                                            selectSlot(decodeStartIndex);
                                            showInfo();
                                            updateEnemy(3);
                                        } else {
                                            selectSlot(decodeEndIndex);
                                        }
                                        enemyY[foundIndex] = -1;
                                        animFrames[animIndexes[slotOffset + enemyIndex]] = -1;
                                        drawCount--;
                                        // move the enemy's draw entry to the slot of its death animation
                                        deathFrames[enemyIndex] = 0;
                                        slotPosB[enemyIndex] = spriteWidths[enemyIndex];
                                        slotPosC[enemyIndex] = spriteHeights[enemyIndex]
                                                - antOffsets[enemyTypes[spriteOffsetY[enemyIndex]]][1]
                                                + enemySpeeds[enemyTypes[spriteOffsetY[enemyIndex]]];
                                        slotPosA[enemyIndex] = antFrameCounts[enemyTypes[spriteOffsetY[enemyIndex]]] + 2;
                                        animFrames[animIndexes[enemyIndex + slotOffset]] = enemyIndex + maxUnits;
                                        animIndexes[enemyIndex + maxUnits] = animIndexes[enemyIndex + slotOffset];
                                        drawKeys[enemyIndex + maxUnits] = drawKeys[enemyIndex + slotOffset];
                                        drawCount++;
                                    }
                                    if (!splash) {
                                        break;
                                    }
                                } else if (misses++ == activeCount) {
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
            updateBullets();
            updateSprites();
        }
    }

}
