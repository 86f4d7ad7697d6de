import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {
    private static HighScoreStore highScores;

    /** Canvas dimensions. */
    private static int screenWidth;
    private static int screenHeight;

    /** Reusable string builder for text composition. */
    private static StringBuffer textBuffer;

    private static byte gameState;

    private static final int[] colorTable;

    private static int frameCount;

    /** Height of one row in list panels. */
    public static int rowHeight;

    private static int textFont;

    /** Pixel height of one line of panel text. */
    private static int lineHeight;

    private static int keyStates;

    private static int pauseTimer;

    private static int animationFrame;

    private static int scrollOffset;

    private static int scrollTarget;

    private static int statBarMargin;

    private static int portraitSize;

    private static final int[] levelTable;

    private static int enemyReward;

    private static int eraIndex;

    private static int levelIndex;

    private static int playerEnergy;

    private static int remainingCount;

    private static int enemyStrength;

    private static int enemyStrengthBonus;

    private static int enemyDefense;

    private static int enemyDefenseBonus;

    private static int enemyTypeValue;

    private static boolean enemyDefeated;

    private static int enemyIndex;

    private static String enemyName;

    private static final int[][] areaDimensions;

    private static final int[] enemyNameIds;

    private static final int[] levelAreas;

    private static int[] enemyTypeValues;

    private static int[][] levelData;

    private static boolean showTutorialExtra;

    /** Images framing the panel. */
    private static Image headerImage;

    private static Image footerImage;

    private static TileSprite borderSprite;

    /** Panel state flags. */
    private static boolean panelVisible;
    private static boolean panelStatic;

    private static boolean panelOpening;

    private static boolean panelOpened;

    private static int panelTimer;

    private static int panelWidth;

    private static int panelHeight;

    private static int panelBorderWidth;

    private static int panelBorderHeight;

    private static int defaultPanelWidth;

    private static int defaultPanelHeight;

    /** Panel text container for rich formatting. */
    private static TextLayout textLayout;

    private static int playerIndex;

    private static int tutorialStep;

    /** Type, command and flag of the panel shown via {@link #showPanel}. */
    private static int panelType;
    private static int panelCommand;

    private static boolean panelMeter;

    /** Scrollable list geometry. */
    private static int listViewHeight;

    private static int listTop;
    private static int listScroll;
    private static int listMinScroll;
    private static int listSelection;
    private static int listDelay;

    /** Icon image and its XY position. */
    private static Image panelIcon;
    private static int iconX;
    private static int iconY;

    /** Arrow image and its XY position. */
    private static Image arrowImage;
    private static int arrowX;
    private static int arrowY;

    private static int titleX;
    private static int titleY;

    /** Enemy panel layout. */
    private static int enemyPanelX;
    private static int enemyPanelY;
    private static int borderRowX;
    private static int borderRowY;
    private static int borderRowTiles;
    private static int statsX;
    private static int portraitY;
    private static int statBarX;
    private static int statsY;
    private static int enemyLayout;
    private static int enemyPanelHeight;

    /** Section layout boundaries and dimensions. */
    private static int contentX;
    private static int contentY;
    private static int contentWidth;
    private static int contentHeight;

    private static int listHeight;

    private static final int[][][] eraEntries;

    private static final int maxRows;

    /** Current era and row within the grid. */
    private static int selectedEra;
    private static int selectedRow;

    private static int gridRightX;

    private static int gridWidth;
    private static int gridHeight;
    private static int gridX;
    private static int gridY;

    /** Cell image and frame sprites for grid drawing. */
    private static Image cellImage;
    private static TileSprite[] frameSprites;

    private static int rowSpacing;

    private static int visibleLines;

    private static int visibleRows;

    /** First visible row index in the scrollable grid. */
    private static int gridScroll;

    private static TileSprite captionSprite;

    private static int bottomMargin;

    /** Arrow sprite used for scrolling. */
    private static TileSprite scrollArrowSprite;

    private static boolean aboutInteractive;

    private static int bottomRowTiles;

    private static int winEffect;

    private static int failEffect;

    /** On-screen keys shown on touch devices. */
    private static final String[][] touchKeys;

    private static boolean touchKeysVisible;

    private static int touchKeysX;
    private static int touchKeysY;
    private static int touchKeysWidth;
    private static int touchKeysHeight;
    private static int touchKeySize;

    private static boolean showGameTip;

    private static void showPanel(int banner, int command, boolean meter) {
        if (banner < 0) {
            return;
        }

        // Set panel slide state.
        panelVisible = true;
        panelStatic = false;
        panelOpening = true;
        panelOpened = false;

        panelBorderWidth = borderSprite.tileWidth << 1;
        panelBorderHeight = (panelBorderHeight = borderSprite.tileHeight << 1)
                + (headerImage.getHeight() + footerImage.getHeight() - 3);
        panelWidth = defaultPanelWidth;
        panelHeight = defaultPanelHeight;

        // Center the content horizontally inside the panel.
        contentX = (screenWidth - defaultPanelWidth >> 1) + 9;
        contentWidth = defaultPanelWidth - 18;
        contentHeight = (contentHeight = defaultPanelHeight - 18)
                + (-(footerImage.getHeight() - 3) - headerImage.getHeight());
        contentY = (contentY = screenHeight - 2 - bottomMargin - 9 - contentHeight) - headerImage.getHeight();

        panelType = banner;
        panelCommand = command;
        panelMeter = meter;

        selectFont(textFont);

        // Compose the on-screen text.
        switch (panelType) {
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
                    selectFont(textFont);
                    textLayout.reset();

                    switch (panelType) {
                        case 0:
                            {
                                TextLayout layout = textLayout;
                                textBuffer.setLength(0);
                                textBuffer.append(TextBundle.getText("gIa"));
                                textBuffer.append(" ");
                                textBuffer.append(civKey(playerIndex));
                                textBuffer.append(" ");
                                textBuffer.append(TextBundle.getText("gIb"));
                                layout.parseText(textBuffer.toString());
                                break;
                            }
                        case 4:
                            {
                                TextLayout layout = textLayout;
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
                                    textBuffer.append(civKey(playerIndex));
                                    if (era != 5) {
                                        textBuffer.append(" ");
                                    }
                                    textBuffer.append(TextBundle.getText(
                                            new StringBuffer().append("eW").append(era).append("b").toString()));
                                }
                                playEffect(winEffect);
                                layout.parseText(textBuffer.toString());
                                break;
                            }
                        case 5:
                            {
                                TextLayout layout = textLayout;
                                int era = eraIndex;
                                textBuffer.setLength(0);
                                textBuffer.append(TextBundle.getText(
                                        new StringBuffer().append("eL").append(era).append("a").toString()));
                                if (era == 2 || era == 3 || era == 5) {
                                    textBuffer.append(" ");
                                    textBuffer.append(civKey(playerIndex));
                                    if (era == 2) {
                                        textBuffer.append(" ");
                                    }
                                    textBuffer.append(TextBundle.getText(
                                            new StringBuffer().append("eL").append(era).append("b").toString()));
                                }
                                layout.parseText(textBuffer.toString());
                                break;
                            }
                        case 7:
                            {
                                TextLayout layout = textLayout;
                                textBuffer.setLength(0);
                                textBuffer.append(civKey(playerIndex));
                                textBuffer.append(" ");
                                textBuffer.append(TextBundle.getText("gWb"));
                                textBuffer.append(" ");
                                textBuffer.append(civKey(playerIndex));
                                textBuffer.append(" ");
                                textBuffer.append(TextBundle.getText("gWc"));
                                textBuffer.append(" ");
                                textBuffer.append(civKey(playerIndex));
                                textBuffer.append(TextBundle.getText("gWd"));
                                layout.parseText(textBuffer.toString());
                                break;
                            }
                        case 8:
                            {
                                TextLayout layout = textLayout;
                                textBuffer.setLength(0);
                                textBuffer.append(TextBundle.getText("gLa"));
                                textBuffer.append(" ");
                                textBuffer.append(civKey(playerIndex));
                                textBuffer.append(TextBundle.getText("gLb"));
                                layout.parseText(textBuffer.toString());
                                break;
                            }
                        case 9:
                            {
                                TextLayout layout = textLayout;
                                int step = tutorialStep;
                                textBuffer.setLength(0);
                                switch (step) {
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
                                layout.parseText(textBuffer.toString());
                                break;
                            }
                        case 10:
                            {
                                TextLayout layout = textLayout;
                                textBuffer.setLength(0);
                                int strength = enemyStrengthBonus + enemyStrength;
                                int sacrificeCount = levelData[enemyIndex][10];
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
                                if ((cost = sacrificeCount * strength) >= playerEnergy) {
                                    textBuffer.append(new StringBuffer().append(" ").append(TextBundle.getText("sacr3"))
                                            .toString());
                                } else {
                                    textBuffer.append(new StringBuffer().append(" ").append(cost).toString());
                                }
                                textBuffer.append(new StringBuffer().append(" ").append(TextBundle.getText("sacr4"))
                                        .append(" ").append(playerEnergy).append(" ")
                                        .append(TextBundle.getText("sacr5")).toString());
                                layout.parseText(textBuffer.toString());
                                break;
                            }
                        case 11:
                            {
                                TextLayout layout = textLayout;
                                textBuffer.setLength(0);
                                if (playerEnergy > 0) {
                                    if (remainingCount > 0) {
                                        textBuffer.append(new StringBuffer().append(TextBundle.getText("end0a"))
                                                .append(" ").append(remainingCount).append(" ")
                                                .append(TextBundle.getText("end0b")).toString());
                                    } else {
                                        textBuffer.append(TextBundle.getText("end1"));
                                    }
                                } else {
                                    textBuffer.append(TextBundle.getText("end2"));
                                    playEffect(failEffect);
                                }
                                layout.parseText(textBuffer.toString());
                                break;
                            }
                        case 14:
                            textLayout.parseText(levelIndex > 0
                                    ? new StringBuffer().append(TextBundle.getText("exitqA")).append(" ")
                                    .append(TextBundle.getText("exitqB")).toString()
                                    : TextBundle.getText("exitqA"));
                            break;
                        case 15:
                            textLayout.parseText(TextBundle.getText("exitqA"));
                            panelStatic = true;
                            break;
                        case 17:
                            textLayout.parseText(TextBundle.getText("qso"));
                            panelStatic = true;
                            break;
                        case 18:
                            textLayout.parseText(getAboutText());
                            if (!aboutInteractive) {
                                panelStatic = true;
                            }
                            break;
                        default:
                            break;
                    }

                    selectFont(textFont);
                    prepareAnimationBanner(0, 0, contentWidth, 10);
                    int requiredHeight = textLayout.lineCount * lineHeight;
                    requiredHeight += 6;

                    // Handle the icon.
                    iconX = -1;
                    int hasIcon = 0;
                    if (panelType == 4 || panelType == 7) {
                        if (panelType == 7) {
                            loadResources(8070450807125704294L, true, true, false);
                        } else {
                            loadResources(8070450807125704230L, true, true, false);
                        }
                        requiredHeight += panelIcon.getHeight();
                        iconX = contentX + (contentWidth - panelIcon.getWidth() >> 1);
                        hasIcon = 1;
                    }
                    if (panelType == 5 || panelType == 8) {
                        loadResources(8070450807125704582L, true, true, false);
                        requiredHeight += panelIcon.getHeight();
                        iconX = contentX + (contentWidth - panelIcon.getWidth() >> 1);
                        hasIcon = 1;
                    }

                    int textHeight;
                    if (computeSectionBoundaryIfContentFitsInDisplay(requiredHeight)) {
                        // Make only as much room for the text as is needed.
                        textHeight = textLayout.lineCount * lineHeight + 3 + 3;
                    } else {
                        textHeight = contentHeight;
                        if (hasIcon != 0) {
                            textHeight -= panelIcon.getHeight();
                        }
                    }
                    int textTop = contentY;
                    if (hasIcon != 0) {
                        iconY = contentY;
                        textTop += panelIcon.getHeight();
                    }

                    if (panelType == 5) {
                        // Position the arrow at one or two thirds of the icon depending on the era.
                        if (eraIndex != 0 && eraIndex != 1 && eraIndex != 2 && eraIndex != 5) {
                            arrowX = contentX + (panelIcon.getWidth() / 3 << 1) - (arrowImage.getWidth() >> 1);
                        } else {
                            arrowX = contentX + panelIcon.getWidth() / 3 - (arrowImage.getWidth() >> 1);
                        }
                        arrowY = contentY;
                    }

                    selectFont(textFont);
                    prepareAnimationBanner(contentX, textTop, contentWidth, textHeight);
                    break;
                }
            case 2:
                {
                    rowSpacing = (2 + frameSprites[2].tileHeight << 1) - frameSprites[1].tileHeight
                            - cellImage.getHeight();

                    // Start with one row beyond the maximum and decrease until
                    // at least two text lines fit below the grid.
                    visibleRows = maxRows + 1;
                    int fittingLines;
                    do {
                        visibleRows--;
                        gridWidth = cellImage.getWidth()
                                + (20 + frameSprites[0].tileWidth + frameSprites[1].tileWidth << 1);
                        gridHeight = cellImage.getHeight() * visibleRows + (visibleRows - 1) * rowSpacing;
                        if (visibleRows < maxRows) {
                            gridHeight += scrollArrowSprite.tileHeight + 2 << 1;
                        }
                    } while ((fittingLines = (contentHeight - (gridHeight + (borderSprite.tileHeight >> 1)
                            + captionSprite.tileHeight + 3 + 3)) / lineHeight) < 2);

                    listHeight = (visibleLines = Math.min(fittingLines, 5)) * lineHeight + 3 + 3;
                    computeSectionBoundaryIfContentFitsInDisplay(gridHeight + (borderSprite.tileHeight >> 1)
                            + captionSprite.tileHeight + listHeight);
                    gridX = contentX + (contentWidth - gridWidth >> 1);
                    gridY = contentY;
                    gridScroll = 0;
                    selectedEra = eraIndex;
                    if (selectedRow >= eraEntries[selectedEra].length) {
                        selectedRow = 0;
                    }
                    if (selectedRow >= visibleRows) {
                        selectedRow = 0;
                    }
                    gridRightX = (screenWidth - defaultPanelWidth >> 1) + defaultPanelWidth;
                    activateGridSelectionCursor(selectedEra, selectedRow);
                    break;
                }
            case 3:
                {
                    loadResources(8070450807125704342L, true, true, false);
                    textLayout.reset();
                    TextLayout layout = textLayout;
                    int era = eraIndex;
                    textBuffer.setLength(0);
                    textBuffer.append(TextBundle.getText(
                            new StringBuffer().append("eI").append(era).append("a").toString()));
                    if (era == 0 || era == 5) {
                        textBuffer.append(" ");
                        textBuffer.append(civKey(playerIndex));
                        if (era != 0) {
                            textBuffer.append(" ");
                        }
                        textBuffer.append(TextBundle.getText(
                                new StringBuffer().append("eI").append(era).append("b").toString()));
                    }
                    layout.parseText(textBuffer.toString());
                    prepareAnimationBanner(0, 0, contentWidth, 10);
                    int textHeight;
                    if (computeSectionBoundaryIfContentFitsInDisplay(textLayout.lineCount * lineHeight
                            + (rowHeight + 3 + 3) + panelIcon.getHeight())) {
                        textHeight = textLayout.lineCount * lineHeight + 3 + 3;
                    } else {
                        textHeight = contentHeight - rowHeight - panelIcon.getHeight();
                    }
                    titleX = contentX;
                    titleY = contentY;
                    iconX = contentX;
                    int textTop = (iconY = titleY + rowHeight) + panelIcon.getHeight();
                    prepareAnimationBanner(contentX, textTop, contentWidth, textHeight);
                    break;
                }
            case 6:
                {
                    enemyIndex = levelIndex;
                    enemyDefeated = false;
                    enemyStrength = levelData[enemyIndex][1];
                    enemyStrengthBonus = 0;
                    enemyDefense = levelData[enemyIndex][2];
                    enemyDefenseBonus = 0;
                    enemyTypeValue = enemyTypeValues[levelData[enemyIndex][3]];
                    int enemy = enemyIndex;
                    enemyName = TextBundle.getText(
                            new StringBuffer().append("enemNa").append(enemyNameIds[enemy]).toString());

                    // Reload the area graphics when the area changes between levels.
                    if (enemyIndex > 0 && levelAreas[enemyIndex - 1] != levelAreas[enemyIndex]) {
                        unloadResources(8589934592L);
                        loadResources(8070450807125704342L, true, true, false);
                    }
                    enemyReward = levelData[enemyIndex][7];
                    selectFont(textFont);
                    textLayout.reset();
                    TextLayout layout = textLayout;
                    int level = levelIndex;
                    textBuffer.setLength(0);
                    textBuffer.append(TextBundle.getText(
                            new StringBuffer().append("nw").append(level).append("a").toString()));
                    if (level == 0 || level == 12 || level == 15 || level == 27 || level == 33 || level == 38
                            || level == 46) {
                        textBuffer.append(" ");
                        textBuffer.append(civKey(playerIndex));
                        if (level != 0 && level != 15 && level != 38) {
                            textBuffer.append(" ");
                        }
                        textBuffer.append(TextBundle.getText(
                                new StringBuffer().append("nw").append(level).append("b").toString()));
                    }
                    layout.parseText(textBuffer.toString());
                    prepareAnimationBanner(0, 0, contentWidth, 10);

                    enemyLayout = 0;
                    int splitLayout = 0;
                    int savedPanelHeight = 0;
                    int savedContentHeight = 0;
                    int savedContentY = 0;
                    int portraitHeight = portraitSize << 1;
                    int statsTaller = 0;
                    if (portraitHeight < portraitSize + areaDimensions[levelAreas[enemyIndex]][1]) {
                        portraitHeight = portraitSize + areaDimensions[levelAreas[enemyIndex]][1];
                    }
                    if (portraitHeight < lineHeight << 2) {
                        portraitHeight = lineHeight << 2;
                        statsTaller = 1;
                    }

                    // Put the enemy below the text when both fit, else in a separate panel.
                    int reservedHeight;
                    if ((rowHeight << 1) + portraitHeight + (2 * lineHeight + 3 + 3 + (borderSprite.tileHeight >> 2))
                            + panelIcon.getHeight() < contentHeight) {
                        enemyLayout = 3;
                        reservedHeight = (rowHeight << 1) + portraitHeight + (6 + (borderSprite.tileHeight >> 2))
                                + panelIcon.getHeight();
                    } else {
                        enemyLayout = 1;
                        splitLayout = 1;
                        int titleHeight = rowHeight;
                        titleHeight += 6;
                        reservedHeight = titleHeight + panelIcon.getHeight();
                        savedPanelHeight = panelHeight;
                        savedContentHeight = contentHeight;
                        savedContentY = contentY;
                    }
                    int textHeight;
                    if (computeSectionBoundaryIfContentFitsInDisplay(textLayout.lineCount * lineHeight + reservedHeight)) {
                        textHeight = textLayout.lineCount * lineHeight + 3 + 3;
                    } else {
                        textHeight = contentHeight - reservedHeight + 6;
                    }
                    titleX = contentX;
                    titleY = contentY;
                    iconX = contentX;
                    int textTop = (iconY = titleY + rowHeight) + panelIcon.getHeight();
                    prepareAnimationBanner(contentX, textTop, contentWidth, textHeight);
                    if (eraIndex != 0 && eraIndex != 1 && eraIndex != 2 && eraIndex != 5) {
                        arrowX = contentX + (panelIcon.getWidth() / 3 << 1) - (arrowImage.getWidth() >> 1);
                    } else {
                        arrowX = contentX + panelIcon.getWidth() / 3 - (arrowImage.getWidth() >> 1);
                    }
                    arrowY = textTop - arrowImage.getHeight();
                    enemyPanelX = contentX;
                    if (splitLayout != 0) {
                        // Measure the separate enemy panel with the saved geometry, then restore.
                        int previousPanelHeight = panelHeight;
                        panelHeight = savedPanelHeight;
                        int previousContentHeight = contentHeight;
                        contentHeight = savedContentHeight;
                        int previousContentY = contentY;
                        contentY = savedContentY;
                        computeSectionBoundaryIfContentFitsInDisplay(rowHeight + portraitHeight);
                        enemyPanelHeight = panelHeight;
                        enemyPanelY = contentY;
                        panelHeight = previousPanelHeight;
                        contentHeight = previousContentHeight;
                        contentY = previousContentY;
                    } else {
                        borderRowX = contentX;
                        borderRowY = textTop + textHeight - (borderSprite.tileHeight >> 1);
                        borderRowTiles = 0;
                        int x = contentX;
                        int right = contentX + contentWidth;
                        for (; x < right; x += borderSprite.tileWidth) {
                            borderRowTiles++;
                        }
                        enemyPanelY = borderRowY + (borderSprite.tileHeight >> 1) + (borderSprite.tileHeight >> 2);
                    }
                    if (statsTaller == 0) {
                        portraitY = enemyPanelY + rowHeight + portraitHeight - (portraitSize << 1);
                        statsY = enemyPanelY + rowHeight + (portraitHeight - (lineHeight << 2) >> 1);
                    } else {
                        statsY = enemyPanelY + rowHeight;
                        int spriteHeight;
                        if ((spriteHeight = portraitSize << 1) < portraitSize + areaDimensions[levelAreas[enemyIndex]][1]) {
                            spriteHeight = portraitSize + areaDimensions[levelAreas[enemyIndex]][1];
                        }
                        portraitY = statsY + portraitHeight - (portraitSize << 1) - (portraitHeight - spriteHeight >> 1);
                    }
                    statsX = contentX;
                    statBarX = contentX + (statBarMargin << 1) + 4;
                    initEnemyStats();
                    break;
                }
            case 12:
            case 23:
                {
                    computeSectionBoundaryIfContentFitsInDisplay(cellImage.getHeight() * 7 + rowHeight
                            + borderSprite.tileHeight);
                    bottomRowTiles = 0;
                    int x = contentX;
                    int right = contentX + contentWidth;
                    for (; x < right; x += borderSprite.tileWidth) {
                        bottomRowTiles++;
                    }
                    break;
                }
            case 13:
                panelStatic = true;
                openSubMenu(0);
                break;
            case 16:
                {
                    panelStatic = true;
                    int requiredHeight = (rowHeight << 2) + borderSprite.tileHeight;
                    if (touchKeysVisible) {
                        requiredHeight += touchKeysHeight;
                    }
                    computeSectionBoundaryIfContentFitsInDisplay(requiredHeight);

                    // Place the touch keys at the bottom of the content.
                    if (touchKeysVisible) {
                        touchKeysY = contentY + contentHeight - touchKeysHeight;
                        touchKeysWidth = touchKeySize * touchKeys.length;
                        touchKeysX = contentX + (contentWidth - touchKeysWidth >> 1);
                    }
                    bottomRowTiles = 0;
                    int x = contentX;
                    int right = contentX + contentWidth;
                    for (; x < right; x += borderSprite.tileWidth) {
                        bottomRowTiles++;
                    }
                    break;
                }
            case 20:
                {
                    int requiredHeight = (highScores.getCount() + 1) * rowHeight;
                    if (Init.canvas.hasPointerEvents()) {
                        touchKeysVisible = true;
                        touchKeysHeight = touchKeySize * touchKeys[0].length;
                        requiredHeight += touchKeysHeight;
                    } else {
                        touchKeysVisible = false;
                    }

                    // Too tall for the screen: show the other panel instead.
                    if (requiredHeight > contentHeight) {
                        showPanel(16, -1, true);
                        return;
                    }
                }
            case 19:
                {
                    int requiredHeight = (highScores.getCount() + 1) * rowHeight;
                    if (panelType == 19) {
                        touchKeysVisible = false;
                    }
                    if (touchKeysVisible) {
                        requiredHeight += touchKeysHeight;
                    }
                    panelStatic = true;
                    computeSectionBoundaryIfContentFitsInDisplay(requiredHeight);
                    listViewHeight = contentHeight - rowHeight;
                    if (touchKeysVisible) {
                        listViewHeight -= touchKeysHeight;
                        touchKeysY = contentY + contentHeight - touchKeysHeight;
                        touchKeysWidth = touchKeySize * touchKeys.length;
                        touchKeysX = contentX + (contentWidth - touchKeysWidth >> 1);
                    }
                    listTop = contentY + rowHeight;
                    listScroll = 0;
                    listMinScroll = -(highScores.getCount() * rowHeight - listViewHeight);
                    listSelection = -1;
                    listDelay = 30;
                    break;
                }
            case 21:
                {
                    panelStatic = true;
                    if (showGameTip) {
                        textLayout.reset();
                        textLayout.parseText(TextBundle.getText("gmt"));
                        prepareAnimationBanner(0, 0, contentWidth, 10);
                        int textHeight;
                        if (computeSectionBoundaryIfContentFitsInDisplay(0 + (textLayout.lineCount * lineHeight + 3 + 3))) {
                            textHeight = textLayout.lineCount * lineHeight + 3 + 3;
                        } else {
                            textHeight = contentHeight;
                        }
                        int textTop = contentY;
                        prepareAnimationBanner(contentX, textTop, contentWidth, textHeight);
                        break;
                    }
                    computeSectionBoundaryIfContentFitsInDisplay(0);
                    break;
                }
            case 22:
                {
                    panelStatic = true;
                    computeSectionBoundaryIfContentFitsInDisplay(0);
                    break;
                }
            default:
                break;
        }

        initPanelContent(panelType);
        computePositions();
    }

    private static void closeMenu() {
        if (panelOpening && !panelOpened) {
            panelOpening = false;
            panelOpened = true;
            panelTimer = 0;
        }
    }
}
