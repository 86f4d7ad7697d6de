import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {
    private static int screenWidth;
    private static int screenHeight;
    private static int gameState;
    private static byte gameMode;
    private static byte mode;
    private static int frameDelay3;
    private static int fontColor;
    public static int lineHeight;
    private static int menuIndex;
    private static int lineHeight2;
    private static int viewMode;
    private static int rowCount2;
    private static int[][] boardGrid;
    private static int offsetX;
    private static int offsetY;
    private static int panelX2;
    private static int panelY;
    private static int viewWidth;
    private static int viewHeight;
    private static int[] nearestIndex;
    private static TileSprite arrowSprite;
    private static TileSprite buttonSprite;
    private static final int[] costTable;
    private static int arrowOffsetY;
    private static int timeLeft;
    private static int itemCount;
    private static int itemSelected;
    private static int affinity;
    private static int antIndex;
    private static int buildingIndex;
    private static int[] buildCosts;
    private static boolean gameOver;
    private static TileSprite buttonUp;
    private static TileSprite buttonDown;
    private static TileSprite buttonFire;
    private static int buttonHeld;
    private static int cursorStep;
    private static int confirmTimer;
    private static int boardWidth;
    private static int panelX;
    private static int boardY;
    private static int iconCounter;
    private static int popupCursorOffsetX;
    private static int maxRetries;
    private static final int[] flagTable;
    private static int levelIndex;
    private static int[][][] boardCells;
    private static int focusX;
    private static int focusY;
    private static int cursorRow;
    private static int ceilingHits;
    private static int cellRow;
    private static int cellCol;
    private static int doorState;
    private static int leverState;
    private static int moveDelta;
    private static int selectedIndex;
    private static TileSprite cursorSprite;
    private static int infoX;
    private static int flashTicks;
    private static int activeUnits;
    private static int[] cloudXs;
    private static int[] cloudYs;
    private static int[] birdXs;
    private static int[] coinYs;
    private static int[] keyXs;
    private static int[] slotIcon;
    private static int towerCount;
    private static int upgradeIndex;
    private static int[] portalFrames;
    private static int bossHealth;
    private static int[] bossPhases;
    private static final int[][] cloudLayers;
    private static int[] bossTargets;
    private static int[][] unitStats2;
    private static final int[] frameSizes;
    private static TileSprite borderSprite;
    private static int lastCommand2;
    private static Image cardMark;
    private static boolean resourceReady;

    public static boolean paintScreen(Graphics g, boolean force) {
        resourceReady = false;
        if (force | (gameMode == 1)) {
            if (lastCommand2 >= 0) {
                setClip(g, panelX2, panelY, viewWidth, viewHeight);
                drawField(g);
                drawFieldOverlay(g);
                setClip(g, 0, 0, screenWidth, screenHeight);
                drawHud(g);
                drawCommandPanel(g);
                applyFont(fontColor);
                if (lastCommand2 == 9 || lastCommand2 == 10 || lastCommand2 == 11) {
                    resourceReady = true;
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
                        if (moveDelta == doorState) {
                            drawRotatingRing(g, slotIcon[selectedIndex], offsetX + coinYs[selectedIndex], offsetY + keyXs[selectedIndex]);
                        } else if (moveDelta == leverState) {
                            drawRotatingRing(g, unitStats2[selectedIndex][6], infoX, flashTicks);
                        }
                        drawFieldOverlay(g);
                        setClip(g, 0, 0, screenWidth, screenHeight);
                        drawHud(g);
                        if (viewMode == 2) {
                            applyFont(menuIndex);
                            drawPanel(g, panelX - 9, boardY - 9, boardWidth + 18, confirmTimer + 18, false);
                            int rows = boardCells[levelIndex].length;
                            int cols = boardCells[levelIndex][0].length;
                            int startX = (boardWidth - rows * buttonDown.tileWidth) >> 1;
                            UiHelper.setColorRgb(g, 0, 255, 0);
                            int cellX = panelX + startX;
                            int cellY = boardY;
                            for (int r = 0; r < rows; r++) {
                                for (int c = 0; c < cols; c++) {
                                    if (boardCells[levelIndex][r][c] >= 0) {
                                        int tileType = boardCells[levelIndex][r][c];
                                        buttonUp.setFrame(tileType);
                                        buttonUp.setCursor(cellX + popupCursorOffsetX, cellY + maxRetries);
                                        buttonUp.paint(g);
                                        if (flagTable[tileType] != 1) {
                                            buttonUp.setFrame(14);
                                            buttonUp.setCursor(cellX + popupCursorOffsetX, cellY + maxRetries);
                                            buttonUp.paint(g);
                                            if (flagTable[tileType] == 2) {
                                                UiHelper.drawImage(g, cardMark, cellX + popupCursorOffsetX + buttonUp.tileWidth - cardMark.getWidth(), (cellY + maxRetries) + buttonUp.tileHeight - cardMark.getHeight(), 0);
                                            }
                                        }
                                        buttonDown.setFrame(((cursorRow == r) && (ceilingHits == c)) ? buttonHeld : 0);
                                        buttonDown.setCursor(cellX, cellY);
                                        buttonDown.paint(g);
                                    }
                                    cellY += buttonDown.tileHeight;
                                }
                                cellX += buttonDown.tileWidth;
                                cellY = boardY;
                            }
                            int slotY = (boardY + (buttonDown.tileHeight * cols)) - (borderSprite.tileHeight >> 2);
                            borderSprite.setFrame(4);
                            for (int x = panelX, endX = panelX2 + viewWidth; x < endX; x += borderSprite.tileWidth) {
                                borderSprite.setCursor(x, slotY);
                                borderSprite.paint(g);
                            }
                            int infoY = ((boardY + (buttonDown.tileHeight * cols)) + (borderSprite.tileHeight >> 1));
                            int infoBottom = confirmTimer - ((buttonDown.tileHeight * cols) + (borderSprite.tileHeight >> 1));
                            int textX = panelX;
                            int cellType;

                            if ((cellType = boardCells[levelIndex][cursorRow][ceilingHits]) >= 0) {
                                if (flagTable[cellType] == 2) {
                                    int textY = infoY + ((infoBottom - lineHeight2) >> 1);
                                    String label = TextBundle.getText("unav");
                                    int labelWidth = UiHelper.stringWidth2(null, label);
                                    UiHelper.drawString(g, label, textX + ((boardWidth - labelWidth) >> 1), textY, 0);
                                } else {
                                    switch (cellType) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                            if (flagTable[cellType] != 2) {
                                                int idx;
                                                if ((idx = bossTargets[cellType]) > 0) {
                                                    idx--;
                                                }
                                                String label;
                                                if ((flagTable[cellType]) == 1 || ((flagTable[cellType]) == 0 && (cursorStep == 0))) {
                                                    label = towerTypeKey(cloudLayers[cellType][idx]);
                                                } else if (towerCount >= activeUnits) {
                                                    label = TextBundle.getText("maxTow");
                                                } else {
                                                    label = TextBundle.getText("noGold");
                                                }
                                                int labelWidth = UiHelper.stringWidth2(null, label);
                                                UiHelper.drawString(g, label, textX + ((boardWidth - labelWidth) >> 1), infoY, 0);
                                                int rowY = infoY + (lineHeight2 + 2);
                                                int level;
                                                if ((level = bossTargets[cellType]) > 0) {
                                                    level--;
                                                }
                                                int unitId = cloudLayers[cellType][level];
                                                drawSprite(g, frameSizes[unitId], ++iconCounter, textX + 35, boardY + confirmTimer - arrowOffsetY);
                                                textX += 73;
                                                int pad = (buttonFire.tileHeight - lineHeight2) >> 1;
                                                buttonFire.setFrame(0);
                                                buttonFire.setCursor(textX, rowY);
                                                buttonFire.paint(g);
                                                String line2 = "" + unitStats2[unitId][2];
                                                int w2 = UiHelper.stringWidth2(null, line2);
                                                UiHelper.drawString(g, line2, (panelX + boardWidth) - w2 - 2, rowY + pad, 0);
                                                int rowY2 = rowY + buttonFire.tileHeight;
                                                buttonFire.setFrame(2);
                                                buttonFire.setCursor(textX, rowY2);
                                                buttonFire.paint(g);
                                                String line3 = firingRateKey(unitStats2[unitId][1]);
                                                int w3 = UiHelper.stringWidth2(null, line3);
                                                UiHelper.drawString(g, line3, (panelX + boardWidth) - w3 - 2, rowY2 + pad, 0);
                                                int rowY3 = rowY2 + buttonFire.tileHeight;
                                                buttonFire.setFrame(1);
                                                buttonFire.setCursor(textX, rowY3);
                                                buttonFire.paint(g);
                                                String line4 = rangeKey(unitStats2[unitId][6]);
                                                int w4 = UiHelper.stringWidth2(null, line4);
                                                UiHelper.drawString(g, line4, (panelX + boardWidth) - w4 - 2, rowY3 + pad, 0);
                                                int rowY4 = rowY3 + buttonFire.tileHeight;
                                                buttonFire.setFrame(3);
                                                buttonFire.setCursor(textX, rowY4);
                                                buttonFire.paint(g);
                                                String line5 = "" + unitStats2[unitId][4] + "$";
                                                int w5 = UiHelper.stringWidth2(null, line5);
                                                UiHelper.drawString(g, line5, (panelX + boardWidth) - w5 - 2, rowY4 + pad, 0);
                                                int rowY5 = rowY4 + buttonFire.tileHeight;
                                                buttonFire.setFrame(6);
                                                buttonFire.setCursor(textX, rowY5);
                                                buttonFire.paint(g);
                                                String line6 = attackTypeKey(unitStats2[unitId][0]);
                                                int w6 = UiHelper.stringWidth2(null, line6);
                                                UiHelper.drawString(g, line6, (panelX + boardWidth) - w6 - 2, rowY5 + pad, 0);
                                            }
                                            break;
                                        case 5: {
                                            int upgradeMax = 1;
                                            // tower index packed into the selected grid cell
                                            int towerIdx = (boardGrid[cellRow][cellCol] & 0x3fc00) >> 11;
                                            if (cloudYs[towerIdx] + 1 < cloudLayers[cloudXs[towerIdx]].length) {
                                                upgradeMax = 0;
                                            }
                                            String label;
                                            if (upgradeMax == 0 && flagTable[cellType] != 1 && (flagTable[cellType] != 0 || cursorStep != 0)) {
                                                label = TextBundle.getText("noGold");
                                            } else if (upgradeMax != 0) {
                                                label = TextBundle.getText("maxUpgr");
                                            } else {
                                                label = TextBundle.getText("upgr") + ": " + towerTypeKey(cloudLayers[cloudXs[towerIdx]][cloudYs[towerIdx] + 1]);
                                            }
                                            int labelWidth = UiHelper.stringWidth2(null, label);
                                            UiHelper.drawString(g, label, textX + ((boardWidth - labelWidth) >> 1), infoY, 0);
                                            int rowY = infoY + (lineHeight2 + 2);
                                            int unitId = cloudLayers[cloudXs[towerIdx]][upgradeMax != 0 ? cloudYs[towerIdx] : cloudYs[towerIdx] + 1];
                                            drawSprite(g, frameSizes[unitId], ++iconCounter, textX + 35, boardY + confirmTimer - arrowOffsetY);
                                            textX += 73;
                                            int pad = (buttonFire.tileHeight - lineHeight2) >> 1;
                                            buttonFire.setFrame(0);
                                            buttonFire.setCursor(textX, rowY);
                                            buttonFire.paint(g);
                                            String line2 = "" + unitStats2[unitId][2];
                                            int w2 = UiHelper.stringWidth2(null, line2);
                                            UiHelper.drawString(g, line2, (panelX + boardWidth) - w2 - 2, rowY + pad, 0);
                                            int rowY2 = rowY + (buttonFire.tileHeight + 1);
                                            buttonFire.setFrame(2);
                                            buttonFire.setCursor(textX, rowY2);
                                            buttonFire.paint(g);
                                            String line3 = firingRateKey(unitStats2[unitId][1]);
                                            int w3 = UiHelper.stringWidth2(null, line3);
                                            UiHelper.drawString(g, line3, (panelX + boardWidth) - w3 - 2, rowY2 + pad, 0);
                                            int rowY3 = rowY2 + buttonFire.tileHeight;
                                            buttonFire.setFrame(1);
                                            buttonFire.setCursor(textX, rowY3);
                                            buttonFire.paint(g);
                                            String line4 = rangeKey(unitStats2[unitId][6]);
                                            int w4 = UiHelper.stringWidth2(null, line4);
                                            UiHelper.drawString(g, line4, (panelX + boardWidth) - w4 - 2, rowY3 + pad, 0);
                                            int rowY4 = rowY3 + buttonFire.tileHeight;
                                            buttonFire.setFrame(5);
                                            buttonFire.setCursor(textX, rowY4);
                                            buttonFire.paint(g);
                                            String line5;
                                            if (upgradeMax != 0) {
                                                line5 = TextBundle.getText("max");
                                            } else {
                                                line5 = "" + (((unitStats2[cloudLayers[cloudXs[towerIdx]][cloudYs[towerIdx]]][5] * portalFrames[upgradeIndex]) >> 7)) + "$";
                                            }
                                            int w5 = UiHelper.stringWidth2(null, line5);
                                            UiHelper.drawString(g, line5, (panelX + boardWidth) - w5 - 2, rowY4 + pad, 0);
                                            int rowY5 = rowY4 + buttonFire.tileHeight;
                                            buttonFire.setFrame(6);
                                            buttonFire.setCursor(textX, rowY5);
                                            buttonFire.paint(g);
                                            String line6 = attackTypeKey(unitStats2[unitId][0]);
                                            int w6 = UiHelper.stringWidth2(null, line6);
                                            UiHelper.drawString(g, line6, (panelX + boardWidth) - w6 - 2, rowY5 + pad, 0);
                                            break;
                                        }
                                        case 6: {
                                            int towerIdx = (boardGrid[cellRow][cellCol] & 0x3fc00) >> 11;
                                            int unitId = birdXs[towerIdx];
                                            String label = TextBundle.getText("sell") + " " + towerTypeKey(unitId);
                                            int labelWidth = UiHelper.stringWidth2(null, label);
                                            UiHelper.drawString(g, label, textX + ((boardWidth - labelWidth) >> 1), infoY, 0);
                                            int rowY = infoY + (lineHeight2 + 2);
                                            drawSprite(g, frameSizes[unitId], ++iconCounter, textX + 35, boardY + confirmTimer - arrowOffsetY);
                                            textX += 73;
                                            int pad = (buttonFire.tileHeight - lineHeight2) >> 1;
                                            buttonFire.setFrame(0);
                                            buttonFire.setCursor(textX, rowY);
                                            buttonFire.paint(g);
                                            String line2 = "" + unitStats2[unitId][2];
                                            int w2 = UiHelper.stringWidth2(null, line2);
                                            UiHelper.drawString(g, line2, (panelX + boardWidth) - w2 - 2, rowY + pad, 0);
                                            int rowY2 = rowY + (buttonFire.tileHeight + 1);
                                            buttonFire.setFrame(2);
                                            buttonFire.setCursor(textX, rowY2);
                                            buttonFire.paint(g);
                                            String line3 = firingRateKey(unitStats2[unitId][1]);
                                            int w3 = UiHelper.stringWidth2(null, line3);
                                            UiHelper.drawString(g, line3, (panelX + boardWidth) - w3 - 2, rowY2 + pad, 0);
                                            int rowY3 = rowY2 + buttonFire.tileHeight;
                                            buttonFire.setFrame(1);
                                            buttonFire.setCursor(textX, rowY3);
                                            buttonFire.paint(g);
                                            String line4 = rangeKey(unitStats2[unitId][6]);
                                            int w4 = UiHelper.stringWidth2(null, line4);
                                            UiHelper.drawString(g, line4, (panelX + boardWidth) - w4 - 2, rowY3 + pad, 0);
                                            int rowY4 = rowY3 + buttonFire.tileHeight;
                                            buttonFire.setFrame(4);
                                            buttonFire.setCursor(textX, rowY4);
                                            buttonFire.paint(g);
                                            String line5 = "" + (((unitStats2[unitId][4] * bossPhases[bossHealth]) >> 7)) + "$";
                                            int w5 = UiHelper.stringWidth2(null, line5);
                                            UiHelper.drawString(g, line5, (panelX + boardWidth) - w5 - 2, rowY4 + pad, 0);
                                            int rowY5 = rowY4 + buttonFire.tileHeight;
                                            buttonFire.setFrame(6);
                                            buttonFire.setCursor(textX, rowY5);
                                            buttonFire.paint(g);
                                            String line6 = attackTypeKey(unitStats2[unitId][0]);
                                            int w6 = UiHelper.stringWidth2(null, line6);
                                            UiHelper.drawString(g, line6, (panelX + boardWidth) - w6 - 2, rowY5 + pad, 0);
                                            break;
                                        }
                                        case 7: {
                                            int textY = infoY + ((infoBottom - lineHeight2) >> 1);
                                            String label = TextBundle.getText("techtree");
                                            int labelWidth = UiHelper.stringWidth2(null, label);
                                            UiHelper.drawString(g, label, textX + ((boardWidth - labelWidth) >> 1), textY, 0);
                                            break;
                                        }
                                        case 8: {
                                            String label;
                                            if ((flagTable[cellType] != 1) && ((flagTable[cellType] != 0) || (cursorStep != 0))) {
                                                if (gameState != 0 && gameState != 1 && !gameOver) {
                                                    label = TextBundle.getText("repNot");
                                                } else if (timeLeft == itemCount) {
                                                    label = TextBundle.getText("gateRep");
                                                } else {
                                                    label = TextBundle.getText("noGold");
                                                }
                                            } else {
                                                label = TextBundle.getText("repGate");
                                            }
                                            int labelWidth = UiHelper.stringWidth2(null, label);
                                            UiHelper.drawString(g, label, textX + ((boardWidth - labelWidth) >> 1), infoY, 0);
                                            int rowY = infoY + (lineHeight2 + ((infoBottom - lineHeight2) - buttonFire.tileHeight >> 1));
                                            String line2 = " " + itemSelected + "$";
                                            int w2 = UiHelper.stringWidth2(null, line2);
                                            int startX2 = textX + ((boardWidth - (buttonFire.tileWidth + w2)) >> 1);
                                            buttonFire.setFrame(3);
                                            buttonFire.setCursor(startX2, rowY);
                                            buttonFire.paint(g);
                                            UiHelper.drawString(g, line2, startX2 + buttonFire.tileWidth, rowY + (buttonFire.tileHeight - lineHeight2 >> 1), 0);
                                            break;
                                        }
                                        case 9: {
                                            int maxed = 0;
                                            if (affinity < 0) {
                                                maxed = 1;
                                            }
                                            String label;
                                            if ((maxed == 0) && ((flagTable[cellType] != 1) && ((flagTable[cellType] != 0) || (cursorStep != 0)))) {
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
                                            int labelWidth = UiHelper.stringWidth2(null, label);
                                            UiHelper.drawString(g, label, textX + ((boardWidth - labelWidth) >> 1), infoY, 0);
                                            int rowY = (infoY + ((infoBottom - lineHeight2) - buttonFire.tileHeight >> 1)) + lineHeight2;
                                            String line2;
                                            if (maxed != 0) {
                                                line2 = "  " + TextBundle.getText("max");
                                            } else {
                                                line2 = "  " + affinity + "$";
                                            }
                                            int w2 = UiHelper.stringWidth2(null, line2);
                                            int startX2 = textX + ((boardWidth - (buttonFire.tileWidth + w2)) >> 1);
                                            buttonFire.setFrame(3);
                                            buttonFire.setCursor(startX2, rowY);
                                            buttonFire.paint(g);
                                            UiHelper.drawString(g, line2, startX2 + buttonFire.tileWidth, (buttonFire.tileHeight - lineHeight2 >> 1) + rowY, 0);
                                            break;
                                        }
                                        case 10: {
                                            int textY = infoY + ((infoBottom - lineHeight2) >> 1);
                                            String label = TextBundle.getText("desGate");
                                            int labelWidth = UiHelper.stringWidth2(null, label);
                                            UiHelper.drawString(g, label, textX + ((boardWidth - labelWidth) >> 1), textY, 0);
                                            break;
                                        }
                                        case 11: {
                                            String label;
                                            if (flagTable[cellType] == 1 || (flagTable[cellType] == 0 && cursorStep == 0)) {
                                                label = TextBundle.getText("citBuy");
                                            } else {
                                                label = TextBundle.getText("noGold");
                                            }
                                            int labelWidth = UiHelper.stringWidth2(null, label);
                                            UiHelper.drawString(g, label, textX + ((boardWidth - labelWidth) >> 1), infoY, 0);
                                            int rowY = infoY + (lineHeight2 + ((infoBottom - lineHeight2) - buttonFire.tileHeight >> 1));
                                            String line2 = "  " + buildCosts[buildingIndex] + "$";
                                            int w2 = UiHelper.stringWidth2(null, line2);
                                            int startX2 = textX + ((boardWidth - (buttonFire.tileWidth + w2)) >> 1);
                                            buttonFire.setFrame(3);
                                            buttonFire.setCursor(startX2, rowY);
                                            buttonFire.paint(g);
                                            UiHelper.drawString(g, line2, startX2 + buttonFire.tileWidth, rowY + (buttonFire.tileHeight - lineHeight2 >> 1), 0);
                                            break;
                                        }
                                        case 12: {
                                            int textY = infoY + ((infoBottom - lineHeight2) >> 1);
                                            String label = TextBundle.getText("mca");
                                            int labelWidth = UiHelper.stringWidth2(null, label);
                                            UiHelper.drawString(g, label, textX + ((boardWidth - labelWidth) >> 1), textY, 0);
                                            break;
                                        }
                                        case 13: {
                                            int textY = infoY + ((infoBottom - lineHeight2) >> 1);
                                            String label = TextBundle.getText("sacr");
                                            int labelWidth = UiHelper.stringWidth2(null, label);
                                            UiHelper.drawString(g, label, textX + ((boardWidth - labelWidth) >> 1), textY, 0);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else {
                            if (moveDelta == leverState) {
                                drawSprite(g, frameSizes[selectedIndex], 0, infoX, flashTicks);
                            }
                            cursorSprite.setCursor(focusX, focusY);
                            cursorSprite.setFrame(0);
                            cursorSprite.paint(g);
                        }
                        UiHelper.setColorRgb(g, 255, 255, 255);
                        applyFont(fontColor);
                        break;
                    }
                    default:
                        break;
                }
                resourceReady = true;
            }
            if (resourceReady) {
                String label = TextBundle.getText("wave") + " " + (antIndex + 1) + "/50";
                int labelWidth = UiHelper.stringWidth2(null, label);
                UiHelper.drawString(g, label, screenWidth - labelWidth >> 1, screenHeight - lineHeight, 0);
            }
        }
        return true;
    }

}
