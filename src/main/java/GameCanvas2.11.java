import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {
    private static HighScoreStore scores;
    private static int screenWidth;
    private static int screenHeight;
    private static StringBuffer textBuffer;
    private static int previousMode;
    private static byte mode;
    private static int frameCount;
    private static boolean active;
    private static int titleFont;
    public static int rowHeight;
    private static int textFont;
    private static int lineHeight;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int cursorX;
    private static int cursorY;
    private static int cursorStep;
    private static TileSprite arrowSprite;
    private static int arrowDx;
    private static int arrowDy;
    private static int arrowOffsetX;
    private static int arrowOffsetY;
    private static final int[] eraScores;
    private static final int[] eraBonuses;
    private static final int[] eraLimits;
    private static int waveProgress;
    private static int[] baseRange;
    private static int[] baseDamage;
    private static int towerType;
    private static int damageLevel;
    private static int[] damageScale;
    private static int damage;
    private static int range;
    private static int eraIndex;
    private static int waveIndex;
    private static int score;
    private static int resources;
    private static int income;
    private static int incomeLevel;
    private static int[] incomeTable;
    private static int health;
    private static int defenseLevel;
    private static int damageTaken;
    private static int shieldLevel;
    private static int missileLevel;
    private static int escapedCount;
    private static int breachCount;
    private static int enemyType;
    private static String waveName;
    private static TileSprite enemySprite;
    private static final int[] frameCounts;
    private static final int[] enemySpriteIds;
    private static int[][] unitStats;
    private static int animFrame;
    private static int animDelay;
    private static boolean dialogShown;
    private static int bonusLevel;
    private static int repairLevel;
    private static int[] upgradeLevels;
    private static Image footerImage;
    private static Image headerImage;
    private static TileSprite borderSprite;
    private static boolean waveBreached;
    private static boolean closing;
    private static int closeDelay;
    private static int panelX;
    private static int panelY;
    private static int targetWidth;
    private static int targetHeight;
    private static int panelWidth;
    private static int panelHeight;
    private static TextLayout infoPanel;
    private static int civIndex;
    private static int hintFlags;
    private static int pendingHint;
    private static int dialogType;
    private static int returnDialog;
    private static int listHeight;
    private static int listTop;
    private static int scrollOffset;
    private static int scrollMin;
    private static int scrollStep;
    private static int scrollPause;
    private static Image iconImage;
    private static int iconX;
    private static int iconY;
    private static Image overlayImage;
    private static int overlayX;
    private static int overlayY;
    private static int titleX;
    private static int titleY;
    private static int waveTitleX;
    private static int waveTitleY;
    private static int separatorX;
    private static int separatorY;
    private static int separatorCount;
    private static int enemyIconX;
    private static int enemyIconY;
    private static int statsX;
    private static int statsY;
    private static int layoutMode;
    private static int contentX;
    private static int contentY;
    private static int contentWidth;
    private static int boxY;
    private static int boxHeight;
    private static final int[][][] techTree;
    private static final int[] techStates;
    private static final int[][] techPositions;
    private static int panelScroll;
    private static int titleOffset;
    private static int targetPanelScroll;
    private static int eraPoints;
    private static int maxVisibleLines;
    private static int textScroll;
    private static int textScrollMin;
    private static int textScrollMax;
    private static boolean isScrollable;
    private static int textScrollDelay;
    private static TileSprite headerSprite;
    private static int waveKills;
    private static int nextScreen;
    private static int infoTop;
    private static int infoHeight;
    private static int menuListY;
    private static int menuListHeight;
    private static int separatorTiles;
    private static int selectedItem;
    private static int textStyle;
    private static int savedState;
    private static int menuState;
    private static int waveDelay;
    private static int musicTrack;
    private static boolean campaignMode;
    private static boolean gridActive;
    private static int gridX;
    private static int gridY;
    private static boolean infoVisible;

    private static void updateDialog() {
        if (closing && --closeDelay < 0) {
            closing = false;
            int closedDialog = dialogType;
            dialogType = -1;
            switch (closedDialog) {
                case 0:
                    showDialog(2, 3, true);
                    break;
                case 2:
                    if (returnDialog == 3) {
                        enterEra(eraIndex);
                        if (eraIndex == 2 || eraIndex == 4) {
                            invalidate(4L);
                        }
                    }
                    showDialog(returnDialog, -1, true);
                    resumeMode(previousMode);
                    break;
                case 3:
                    showDialog(6, -1, true);
                    break;
                case 4:
                    if (eraIndex < 5) {
                        // later eras grant more points
                        if (++eraIndex > 4) {
                            eraPoints += 3;
                        } else if (eraIndex > 2) {
                            eraPoints += 2;
                        } else {
                            eraPoints++;
                        }
                        showDialog(2, 3, true);
                        resetTimer(waveDelay);
                        break;
                    }
                    showDialog(7, -1, false);
                    break;
                case 5:
                    showDialog(8, -1, false);
                    break;
                case 6:
                    if ((hintFlags & 3) == 0) {
                        openMenu(2);
                        break;
                    }
                    resumeMode(previousMode);
                    break;
                case 7:
                case 8:
                    nextScreen = 51;
                    if (GameCanvas.highScores.getRank(Math.abs(score)) == 0) {
                        GameCanvas.setScreen(92, GameCanvas.lastScreen);
                    } else {
                        GameCanvas.setScreen(93, GameCanvas.lastScreen);
                    }
                    GameCanvas.initScreen();
                    if (!campaignMode) {
                        GameCanvas.savedProgress = 0;
                    }
                    menuState = savedState;
                    invalidateAll(413406463489L, false, false, false);
                    selectedItem = -1;
                    GameCanvas.startScreen();
                    break;
                case 9:
                    hintFlags |= pendingHint;
                    resumeMode(previousMode);
                    break;
                case 10:
                    if (waveBreached) {
                        score -= unitStats[enemyType][8] * (breachCount + escapedCount);
                        resources -= unitStats[enemyType][9] * (breachCount + escapedCount);
                        health -= unitStats[enemyType][10] * (breachCount + escapedCount);
                        damageTaken += unitStats[enemyType][10] * (breachCount + escapedCount);
                        if (resources < 0) {
                            resources = 0;
                        }
                        if (score < 0) {
                            score = 0;
                        }
                        if (health < 0) {
                            health = 0;
                        }
                        if (previousMode == 0 || previousMode == 1) {
                            waveKills = 0;
                            waveProgress = 0;
                        }
                        if (health > 0 || !campaignMode) {
                            restartLevel(musicTrack);
                        }
                        resetWave();
                        setGameMode(3);
                        break;
                    }
                    resumeMode(previousMode);
                    break;
                case 11:
                    if (health > 0) {
                        // these waves end an era
                        if (++waveIndex != 6 && waveIndex != 13 && waveIndex != 20 && waveIndex != 28
                                && waveIndex != 38 && waveIndex != 50) {
                            showDialog(6, -1, true);
                            break;
                        }
                        showDialog(4, -1, false);
                        break;
                    }
                    showDialog(5, -1, false);
                    break;
                default:
                    break;
            }
        }
        // ease the panel size towards its target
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
            layoutDialog();
        }
        if (dialogType == 6) {
            if (--animDelay < 0) {
                if (++animFrame >= frameCounts[enemySpriteIds[enemyType]]) {
                    animFrame = 0;
                }
                animDelay = 1;
                return;
            }
        } else if (dialogType == 2) {
            if (panelScroll != targetPanelScroll) {
                if (Math.abs(panelScroll - targetPanelScroll) < 5) {
                    panelScroll = targetPanelScroll;
                } else {
                    panelScroll -= (panelScroll - targetPanelScroll) / 2;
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

    private static void drawHud(Graphics graphics) {
        if (closing) {
            return;
        }
        if (drawFrame(graphics, panelX, panelY, panelWidth, panelHeight, true)) {
            int innerX = panelX + 9;
            int innerWidth = panelWidth - 18;
            int borderHeight = headerImage.getHeight() - 3;
            clipRect(graphics, innerX, panelY + borderHeight + 9, innerWidth,
                    panelHeight - borderHeight - 18 - footerImage.getHeight());
            switch (dialogType) {
                case 0:
                case 9:
                case 10:
                case 11:
                case 14:
                case 15:
                case 17:
                case 18:
                    UiHelper.setColor(graphics, 16777215);
                    setFontIndex(textFont);
                    infoPanel.paint(graphics, true, true);
                    break;
                case 2:
                    drawPanel(graphics);
                    break;
                case 3:
                    {
                        setFontIndex(titleFont);
                        String label = getCivLabel(eraIndex);
                        if (textStyle != 1) {
                            label = label + " " + TextBundle.getText("era");
                        }
                        UiHelper.drawString(graphics, label, titleX, titleY, 0);
                        UiHelper.setColorRgb(graphics, 255, 255, 255);
                        UiHelper.drawImage(graphics, iconImage, iconX, iconY, 0);
                        setFontIndex(textFont);
                        infoPanel.paint(graphics, true, true);
                        break;
                    }
                case 4:
                case 5:
                case 7:
                case 8:
                    {
                        UiHelper.drawImage(graphics, iconImage, iconX, iconY, 0);
                        if (dialogType == 5) {
                            UiHelper.drawImage(graphics, overlayImage, overlayX, overlayY, 0);
                        }
                        if (dialogType == 7) {
                            UiHelper.drawImage(graphics, overlayImage, iconX, iconY, 0);
                        }
                        UiHelper.setColor(graphics, 16777215);
                        setFontIndex(textFont);
                        infoPanel.paint(graphics, true, true);
                        break;
                    }
                case 6:
                    if ((layoutMode & 1) != 0) {
                        setFontIndex(titleFont);
                        String label = getCivLabel(eraIndex);
                        if (textStyle != 1) {
                            label = label + " " + TextBundle.getText("era");
                        }
                        UiHelper.drawString(graphics, label, titleX, titleY, 0);
                        UiHelper.setColorRgb(graphics, 255, 255, 255);
                        UiHelper.drawImage(graphics, iconImage, iconX, iconY, 0);
                        UiHelper.drawImage(graphics, overlayImage, overlayX, overlayY, 0);
                        setFontIndex(textFont);
                        infoPanel.paint(graphics, true, true);
                    }
                    if (layoutMode == 3) {
                        int tileX = separatorX;
                        for (int n = 0; n < separatorCount; n++) {
                            borderSprite.setFrame(4);
                            borderSprite.setCursor(tileX, separatorY);
                            borderSprite.paint(graphics);
                            tileX += borderSprite.tileWidth;
                        }
                    }
                    if ((layoutMode & 2) != 0) {
                        setFontIndex(titleFont);
                        UiHelper.drawString(graphics,
                                TextBundle.getText("wave") + " " + (waveIndex + 1) + " - " + waveName,
                                waveTitleX, waveTitleY, 0);
                        setFontIndex(textFont);
                        // four arrows around the enemy picture
                        int arrowX = enemyIconX + arrowOffsetX;
                        int arrowY = enemyIconY + arrowOffsetY;
                        arrowSprite.setFrame(0);
                        arrowSprite.setCursor(arrowX, arrowY);
                        arrowSprite.paint(graphics);
                        arrowX += arrowDx;
                        arrowSprite.setCursor(arrowX, arrowY);
                        arrowSprite.paint(graphics);
                        arrowY -= arrowOffsetY;
                        arrowX -= arrowOffsetX;
                        arrowSprite.setCursor(arrowX, arrowY);
                        arrowSprite.paint(graphics);
                        arrowY += arrowDy;
                        arrowSprite.setCursor(arrowX, arrowY);
                        arrowSprite.paint(graphics);
                        enemySprite.setFrame(animFrame);
                        enemySprite.setCursor(arrowX, arrowY);
                        enemySprite.paint(graphics);
                        int y = statsY;
                        UiHelper.drawString(graphics,
                                "" + unitStats[enemyType][1]
                                        + (unitStats[enemyType][1] > 1
                                                ? " " + TextBundle.getText("units") + " "
                                                : " " + TextBundle.getText("unit") + " ")
                                        + (textStyle == 0 ? TextBundle.getText("arriv") : ""),
                                statsX, y, 0);
                        y += lineHeight;
                        UiHelper.drawString(graphics,
                                TextBundle.getText("stren") + ": " + unitStats[enemyType][4] + " "
                                        + TextBundle.getText("hp"),
                                statsX, y, 0);
                        y += lineHeight;
                        StringBuffer speedLine = new StringBuffer()
                                .append(textStyle == 0 ? TextBundle.getText("speed") + ": " : "");
                        int speed = unitStats[enemyType][3];
                        UiHelper.drawString(graphics,
                                speedLine.append(TextBundle.getText("enSpeed" + speed)).toString(), statsX, y, 0);
                        y += lineHeight;
                        StringBuffer typeLine = new StringBuffer()
                                .append(textStyle == 0 ? TextBundle.getText("type") + ": " : "");
                        int type = unitStats[enemyType][0];
                        UiHelper.drawString(graphics,
                                typeLine.append(TextBundle.getText("enType" + type)).toString(), statsX, y, 0);
                    }
                    break;
                case 12:
                case 23:
                    {
                        int titleWidth = UiHelper.stringWidth2(null, getOptionLabel(GameCanvas.state));
                        UiHelper.drawString(graphics, getOptionLabel(GameCanvas.state),
                                contentX + (contentWidth - titleWidth >> 1), contentY + (borderSprite.tileHeight >> 2), 0);
                        int tileX = contentX;
                        for (int n = 0; n < separatorTiles; n++) {
                            borderSprite.setFrame(4);
                            borderSprite.setCursor(tileX, contentY + rowHeight);
                            borderSprite.paint(graphics);
                            tileX += borderSprite.tileWidth;
                        }
                        paintList(graphics, menuListY, menuListHeight);
                        break;
                    }
                case 13:
                    {
                        int titleWidth = UiHelper.stringWidth2(null, TextBundle.getText("civSele"));
                        UiHelper.drawString(graphics, TextBundle.getText("civSele"),
                                contentX + (contentWidth - titleWidth >> 1), contentY, 0);
                        int tileX = contentX;
                        for (int n = 0; n < separatorTiles; n++) {
                            borderSprite.setFrame(4);
                            borderSprite.setCursor(tileX, contentY + rowHeight - (borderSprite.tileHeight >> 2));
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
                        setFontIndex(textFont);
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
                        int titleWidth = UiHelper.stringWidth2(null, TextBundle.getText("entName") + ":");
                        UiHelper.drawString(graphics, TextBundle.getText("entName") + ":",
                                contentX + (contentWidth - titleWidth >> 1), contentY + (borderSprite.tileHeight >> 2), 0);
                        int tileX = contentX;
                        for (int n = 0; n < separatorTiles; n++) {
                            borderSprite.setFrame(4);
                            borderSprite.setCursor(tileX, contentY + rowHeight);
                            borderSprite.paint(graphics);
                            tileX += borderSprite.tileWidth;
                        }
                        int entryY = contentY + (rowHeight << 1) + borderSprite.tileHeight;
                        if (gridActive) {
                            paintGrid(graphics, gridX, gridY);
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
                        int count = scores.getCount();
                        setFontIndex(titleFont);
                        String title = TextBundle.getText("msc");
                        UiHelper.drawString(graphics, title,
                                contentX + (contentWidth - UiHelper.stringWidth2(null, title) >> 1), headerY, 0);
                        // scroll the table back and forth, pausing at each end
                        if (--scrollPause < 0) {
                            if ((scrollOffset += scrollStep) <= scrollMin) {
                                scrollOffset = scrollMin;
                                scrollStep = 1;
                                scrollPause = 30;
                            } else if (scrollOffset >= 0) {
                                scrollOffset = 0;
                                scrollStep = -1;
                                scrollPause = 30;
                            } else {
                                scrollPause = 0;
                            }
                        }
                        if (gridActive) {
                            paintGrid(graphics, gridX, gridY);
                        }
                        int rowY = listTop + scrollOffset;
                        clipRect(graphics, innerX, listTop, innerWidth, listHeight);
                        setFontIndex(textFont);
                        for (int rank = 1; rank <= count; rank++) {
                            if (dialogType == 20 && scores.getRank(score) == rank) {
                                // the new entry: editable name and its score
                                setFontIndex(titleFont);
                                GameCanvas.tickInput();
                                GameCanvas.drawInputText(graphics, rowX, rowY - (rowHeight - lineHeight + 1 >> 1));
                                String scoreText = "" + score;
                                UiHelper.drawString(graphics, scoreText,
                                        rowX + contentWidth - UiHelper.stringWidth2(null, scoreText),
                                        rowY - (rowHeight - lineHeight + 1 >> 1), 0);
                                setFontIndex(textFont);
                                int nextY = rowY + rowHeight;
                                UiHelper.drawString(graphics, "" + scores.getName(rank), rowX, nextY, 0);
                                String entryScore = "" + scores.getScore(rank);
                                UiHelper.drawString(graphics, entryScore,
                                        rowX + contentWidth - UiHelper.stringWidth2(null, entryScore), nextY, 0);
                                rowY = nextY + rowHeight;
                                count--;
                            } else {
                                UiHelper.drawString(graphics, "" + scores.getName(rank), rowX, rowY, 0);
                                String entryScore = "" + scores.getScore(rank);
                                UiHelper.drawString(graphics, entryScore,
                                        rowX + contentWidth - UiHelper.stringWidth2(null, entryScore), rowY, 0);
                                rowY += rowHeight;
                            }
                        }
                        break;
                    }
                case 21:
                    if (infoVisible) {
                        setFontIndex(textFont);
                        infoPanel.paint(graphics, true, true);
                    }
                    break;
                default:
                    break;
            }
        }
        setFontIndex(titleFont);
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
                upgradeLevels[0]++;
                upgradeLevels[1]++;
                return;
            case 1:
                incomeLevel++;
                income += incomeTable[incomeLevel];
                return;
            case 2:
                upgradeLevels[0]++;
                upgradeLevels[1]++;
                return;
            case 3:
                defenseLevel++;
                return;
            case 4:
                incomeLevel++;
                income += incomeTable[incomeLevel];
                return;
            case 5:
                upgradeLevels[0]++;
                upgradeLevels[1]++;
                return;
            case 6:
                upgradeLevels[2]++;
                return;
            case 7:
                defenseLevel++;
                return;
            case 8:
                damageLevel++;
                damage = baseDamage[towerType] * damageScale[damageLevel] >> 7;
                return;
            case 9:
                upgradeLevels[0]++;
                upgradeLevels[1]++;
                range = baseRange[towerType];
                return;
            case 10:
                upgradeLevels[4]++;
                return;
            case 11:
                upgradeLevels[2]++;
                return;
            case 12:
                defenseLevel++;
                return;
            case 13:
                repairLevel++;
                return;
            case 14:
                upgradeLevels[0]++;
                upgradeLevels[1]++;
                return;
            case 15:
                upgradeLevels[4]++;
                return;
            case 16:
                upgradeLevels[2]++;
                upgradeLevels[3]++;
                return;
            case 17:
                missileLevel = 3;
                return;
            case 18:
                bonusLevel++;
                return;
            case 19:
                upgradeLevels[0]++;
                upgradeLevels[1]++;
                return;
            case 20:
                upgradeLevels[4]++;
                return;
            case 21:
                shieldLevel = 3;
                return;
            case 22:
                upgradeLevels[2]++;
                upgradeLevels[3]++;
                return;
            case 23:
                defenseLevel++;
                return;
            case 24:
                incomeLevel++;
                income += incomeTable[incomeLevel];
                break;
            default:
                break;
        }
    }

    private static void selectCell(int era, int slot) {
        infoPanel.reset();
        TextLayout panel = infoPanel;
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
        panel.parseText(textBuffer.toString());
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
                String eraLine = "- " + getCivLabel(era);
                if (textStyle != 1) {
                    eraLine = eraLine + " " + TextBundle.getText("era");
                }
                String requirement = eraLine + " -";
                infoPanel.parseText(requirement);
            }
        }
        setFontIndex(textFont);
        setTextArea(contentX, 0, contentWidth, 100);
        int textHeight = infoPanel.lineCount * lineHeight + 3 + 3;
        boxY = contentY + titleOffset + headerSprite.tileHeight + (borderSprite.tileHeight >> 1);
        if (infoPanel.lineCount > maxVisibleLines) {
            isScrollable = true;
            textScrollDelay = 30;
            textScrollMin = -infoPanel.lineCount * lineHeight;
            textScrollMax = lineHeight * maxVisibleLines;
            textScroll = 0;
        } else {
            boxY += boxHeight - textHeight >> 1;
            isScrollable = false;
        }
        setTextArea(contentX, boxY, contentWidth, textHeight);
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
}
