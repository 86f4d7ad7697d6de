import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    static {
        new Random();
    }

    public static Init midlet;
    public static GameCanvas instance;

    public static HighScoreStore scores;
    public static SoundManager menu;
    private static TextBundle bundle;
    private static TextLayout list;

    private Display display;
    private static int screenWidth;
    private static int screenHeight;

    private static int rate = 80;           // задержка кадра, мс
    private static int tick = 0;
    public static int state = 0;
    private static Graphics currentGraphics;
    private static int progress;            // прогресс загрузки 0-100

    private static int prevState = -1;
    public static int cursor = 2;           // выбранный пункт меню
    public static int oldCursor;

    private static int keypressed = 0;      // последняя нажатая клавиша

    private static int[] palette = new int[]{
            0x202020, 0x404040, 0x606060, 0x808080, 0xa0a0a0, 0xc0c0c0, 0xe0e0e0, 0xf0f0f0,
            0xffffff,
            0xf0f0f0, 0xe0e0e0, 0xc0c0c0, 0xa0a0a0, 0x808080, 0x606060, 0x404040
    };

    public static boolean pendingKeyAction = true;
    public static boolean redraw = true;

    public static Font font;
    private static Font font2;       // шрифт таблицы рекордов
    private static Font font3;       // шрифт подписей кнопок
    private static Font font4;       // шрифт ввода рекорда

    private static StringBuffer sb1;
    private static boolean wideScreen;  // экран повернут горизонтально

    // строки текста "fct": начало << 18 | длина << 10 | ширина
    private static int[] wrapLines = new int[8];
    private static int fctLinesNum = -1;

    // 0 - не сохранено, 1 - тени были выключены, -1 - были включены
    private static int shadow;

    public static int currentTheme;
    private static int lastScrollTop = -1;
    public static byte[] soundData;
    public static int musicId = -1;

    private static String stopLabel;
    private static byte customRightLabel = 0;

    private static String left;
    private static String right;
    private static int leftY;
    private static int leftWidth;
    private static int leftHeight;
    private static int rightX;
    private static int rightY;
    private static int rightWidth;
    private static int rightHeight;
    private static int fontHeight;

    public static byte paused;
    private static byte loaded;
    private static byte prop;           // идет отрисовка
    public static byte disableMenu;     // звук выключен
    public static int menuItem;
    private static byte available;
    public static byte resumed;
    private static byte configLoaded;
    private static byte relayout = 1;
    private static byte quit;
    private static byte pendingSuspend;

    private static Image logo;
    private static Image logoBar;
    private static long upTime;
    private static long waitTime;

    private static String title;
    private static StringBuffer[] hiscoreTexts;
    private static int showHiscoreX;
    private static int hiscoreY;
    private static int paletteShift;
    private static int tableWidth;
    private static int myGap;
    private static int showHiscoreY = -1;
    private static int changeHiScoreDir;
    private static int defSymbWidth;
    private static int fullHiscoreHeight;
    private static int hiScoreComment2X;
    private static int textStartY;
    private static int myIndexOfHiScores;
    private static int hiScoreListWidth;  // кол-во символов в строке таблицы
    private static int hiScoreComment;
    private static int scoreLength;

    private static String helpString;
    private static String rankText;
    private static String playerName = "TWIST";

    public static byte needsReload;     // надо запустить музыку меню
    private static int highlightRow = -1;
    private static int audiIdx;
    private static int expectedState;
    private static byte returnState;

    public GameCanvas(Init midlet, Display dis) {
        instance = this;

        // квадратик загрузки
        logo = UiHelper.loadImage("/de3.png");
        logoBar = UiHelper.loadImage("/de2.png");

        UiHelper.setCanvas(this);
        KeyMap.init(this);

        GameCanvas.midlet = midlet;
        display = dis;
        display.setCurrent(this);
        System.gc();

        new Thread(this).start();
    }

    public final void hideNotify() {
        int prevScreen = -1;
        redraw = true;
        if (state == 2 && paused == 0) {
            prevScreen = suspendGame();
            needsReload = 0;
        }
        KeyMap.keyState = 0;

        stopMenu();
        if (disableMenu == 0) {
            disableMenu = 1;
            menu.disabled = true;
        }
        waitTime = 0L;
        if (prevScreen != -1) {
            prepareAndStart(prevScreen);
        }
    }

    public final void showNotify() {
        int prevScreen = -1;
        redraw = true;
        waitTime = 0L;
        if (state == 2) {
            prevScreen = suspendGame();
        }
        if (state != 2 && loaded == 1) {
            GameCanvas2.lowVolume();
        }
        needsReload = 0;
        KeyMap.keyState = 0;

        if (prevScreen != -1) {
            prepareAndStart(prevScreen);
        }
    }

    public final void paint(Graphics gr) {
        if (loaded == 1 && screenWidth > screenHeight) {
            wideScreen = true;
        }
        if (wideScreen && bundle != null) {
            gr.setClip(0, 0, screenWidth, screenHeight);
            if (shadow == 0) {
                shadow = UiHelper.isNoShadow() ? 1 : -1;
                UiHelper.setNoShadow(false);
            }
            UiHelper.setColor(gr, 0xffffff);
            UiHelper.fillRect(gr, 0, 0, screenWidth, screenHeight);
            UiHelper.setFont(gr, font);
            UiHelper.setColor(gr, 0);
            if (TextBundle.getCurrentName() == null) {
                TextBundle.selectIndex(0);
                TextBundle.getText("fct");
            }
            Font savedFont = UiHelper.getFont(gr);

            UiHelper.setFont(gr, font3);
            if (fctLinesNum < 0) {
                fctLinesNum = UiHelper.wrapText(TextBundle.getText("fct"), screenWidth,
                        wrapLines, UiHelper.getFont(gr));
            }
            int lineHeight = UiHelper.getFontHeight(UiHelper.getFont(gr));
            int lineY = (screenHeight - fctLinesNum * lineHeight) / 2;
            for (int line = 0; line < fctLinesNum; line++) {
                int start = wrapLines[line] >> 18 & 0x3fff;
                int length = wrapLines[line] >> 10 & 0xff;
                int width = wrapLines[line] & 0x3ff;
                UiHelper.drawString(gr, TextBundle.getText("fct").substring(start, start + length),
                        (screenWidth - width) / 2, lineY, 0);
                lineY += lineHeight;
            }

            UiHelper.setFont(gr, savedFont);
            return;
        }
        tick++;
        if (quit == 1) {
            prop = 0;
            return;
        }
        if (prop == 1 || pendingKeyAction) {
            return;
        }
        prop = 1;
        currentGraphics = gr;
        if (font != null) {
            UiHelper.setFont(currentGraphics, font);
        }
        currentGraphics.setClip(0, 0, screenWidth, screenHeight);

        if (state != -1) {
            if (state == 0) { // заставка, пока идет загрузка
                Graphics d = currentGraphics;
                handleKey();
                int width = instance.getWidth();
                int height = instance.getHeight();
                UiHelper.setColor(d, 0xffffff);
                UiHelper.fillRect(d, 0, 0, width, height);

                if (upTime != 0L && upTime + 1000L < System.currentTimeMillis()) {
                    killHazo();
                } else if (logo != null && logoBar != null) {
                    UiHelper.drawImage(d, logo, 0,
                            (height - (logo.getHeight() + 3 + logoBar.getHeight())) / 2, 1);
                    if (progress != 0) {
                        int dx = (logoBar.getWidth() - logoBar.getWidth() * progress / 100) / 2;
                        int barX = (width - logoBar.getWidth()) / 2;
                        int barY = (height - (logo.getHeight() + 3 + logoBar.getHeight())) / 2
                                + (logo.getHeight() + 3);
                        UiHelper.drawImage(d, logoBar, barX, barY, 0);
                        if (progress < 100) {
                            UiHelper.setColor(d, 0xffffff);
                            UiHelper.fillRect(d, barX, barY, dx, logoBar.getHeight());
                            UiHelper.fillRect(d, barX + logoBar.getWidth() - dx, barY, dx,
                                    logoBar.getHeight());
                        }
                    }
                }
            } else if (state == 11) {
                if (waitTime == 0L) {
                    waitTime = System.currentTimeMillis();
                }
                finishLoad();
            } else if (state == 1) { // игровое меню
                if (state == 1 && needsReload == 1 && disableMenu == 0) {
                    needsReload = 0;
                    selectMenu(musicId, 0);
                    redraw = true;
                }
                GameCanvas2.paintGame(currentGraphics);
                audiIdx = ++audiIdx % palette.length;
            } else if (state == 3) {
                Graphics d = currentGraphics;
                if (needsReload == 1) {
                    needsReload = 0;
                    selectMenu(musicId, 0);
                }
                if (relayout == 1) {
                    lastScrollTop = -1;
                    relayout = 0;
                    list.reset();
                    list.parseText(GameCanvas2.getAboutText());
                    UiHelper.drawFrame(list, screenWidth, screenHeight);
                }
                if (redraw || lastScrollTop != list.scrollTop) {
                    lastScrollTop = list.scrollTop;
                    redraw = false;
                    UiHelper.setColor(d, 0);
                    UiHelper.fillRect(d, 0, 0, screenWidth, screenHeight);
                    UiHelper.setColor(d, 0x725f48);
                    list.paint(d, true, true);
                }
            } else if (state == 2) { // сама игра
                if (paused == 0) {
                    GameCanvas2.paintScreen(currentGraphics, redraw);
                    if (state == 2) {
                        redraw = false;
                        rate = GameCanvas2.screenMode;
                    }
                }
            } else if (state == 41) { // ввод рекорда
                Graphics gr2 = currentGraphics;
                UiHelper.setFont(gr2, font4);
                clearScreen(gr2);
                UiHelper.setColor(gr2, 0xffffff);
                list.paint(gr2, true, true);
            } else if (state == 40) { // таблица рекордов
                Graphics gr2 = currentGraphics;
                UiHelper.setFont(gr2, font2);

                if (hiscoreTexts == null) {
                    int dots = 0;
                    scoreLength = -1;
                    hiScoreComment = UiHelper.charWidth2(font2, 'W') - UiHelper.charWidth2(font2, '.');
                    changeHiScoreDir = 0;

                    StringBuffer nr = new StringBuffer(16);
                    StringBuffer aa = new StringBuffer(16);
                    hiscoreTexts = new StringBuffer[scores.getCount()];
                    for (int f = 0; f < hiscoreTexts.length; f++) {
                        hiscoreTexts[f] = new StringBuffer(20);
                    }

                    for (int d = 1; d <= scores.getCount(); d++) {
                        nr.setLength(0);
                        nr.append(scores.getName(d));
                        for (int c = nr.length(); c < 6; c++) {
                            nr.append('.');
                        }
                        nr.setLength(6);
                        aa.setLength(0);
                        aa.append(scores.getScore(d));
                        if (scoreLength == -1) {
                            scoreLength = aa.length();
                            if (hiScoreComment == 0) {
                                dots = screenWidth / UiHelper.charWidth2(font2, 'W') - scoreLength - 6;
                            } else {
                                dots = screenWidth / (UiHelper.charWidth2(font2, 'W') - 1) - scoreLength - 6;
                            }
                            dots--;
                            if (dots < 0) {
                                dots = 0;
                            }
                        } else {
                            for (int c = aa.length(); c < scoreLength; c++) {
                                aa.insert(0, '.');
                            }
                        }

                        hiscoreTexts[d - 1].append(nr);
                        for (int cc = 0; cc < dots; cc++) {
                            hiscoreTexts[d - 1].append('.');
                        }
                        hiscoreTexts[d - 1].append(aa);
                    }
                    title = TextBundle.getText("msc");
                    showHiscoreX = (screenWidth - UiHelper.stringWidth2(font2, title)) / 2;

                    fullHiscoreHeight = UiHelper.getFontHeight(font2);

                    if (hiScoreComment == 0) {
                        defSymbWidth = UiHelper.charWidth2(font2, 'W');
                    } else {
                        defSymbWidth = UiHelper.charWidth2(font2, 'W') - 1;
                    }

                    myGap = hiscoreTexts.length * fullHiscoreHeight;
                    tableWidth = defSymbWidth * hiscoreTexts[0].length();
                    hiScoreComment2X = (screenWidth - tableWidth) / 2;

                    hiScoreListWidth = (hiscoreTexts[0]).length();
                    textStartY = 3 * fullHiscoreHeight;
                    myIndexOfHiScores = screenHeight - textStartY - fullHiscoreHeight;

                    fullHiscoreHeight += fullHiscoreHeight / 2;
                    myGap = hiscoreTexts.length * fullHiscoreHeight;
                    // растягиваем строки на всю свободную высоту
                    if (myGap < myIndexOfHiScores) {
                        fullHiscoreHeight += (myIndexOfHiScores - myGap - 1) / hiscoreTexts.length;
                        myGap = hiscoreTexts.length * fullHiscoreHeight;
                    }

                    showHiscoreY = myIndexOfHiScores;
                    hiscoreY = (textStartY - fullHiscoreHeight) / 2;
                    if (hiscoreY <= 0) {
                        hiscoreY = 1;
                    }
                }
                if (redraw) {
                    if (needsReload == 1) {
                        needsReload = 0;
                        selectMenu(musicId, 0);
                    }
                    redraw = false;
                    gr2.setClip(0, 0, screenWidth, screenHeight);
                    clearScreen(gr2);
                    gr2.setClip(0, textStartY - 1, screenWidth, myIndexOfHiScores);
                } else {
                    gr2.setClip(0, textStartY - 1, screenWidth, myIndexOfHiScores + 1);
                    clearScreen(gr2);
                    gr2.setClip(0, textStartY - 1, screenWidth, myIndexOfHiScores);
                }
                if (++paletteShift >= palette.length) {
                    paletteShift = 0;
                }

                if (changeHiScoreDir == 0) {
                    if (myIndexOfHiScores - myGap > 0) {
                        if (--showHiscoreY <= 0) {
                            changeHiScoreDir = changeHiScoreDir ^ 1;
                        }
                    } else if (--showHiscoreY < myIndexOfHiScores - myGap) {
                        changeHiScoreDir = changeHiScoreDir ^ 1;
                    }
                } else {
                    if (myIndexOfHiScores - myGap < 0) {
                        if (++showHiscoreY >= 0) {
                            changeHiScoreDir = changeHiScoreDir ^ 1;
                        }
                    }
                }
                int charOffset = 0;
                int o, q, i;
                for (o = 0; o < hiscoreTexts.length; o++) {
                    int cur = showHiscoreY + textStartY + o * fullHiscoreHeight;
                    if (textStartY > cur + fullHiscoreHeight || textStartY + myIndexOfHiScores < cur) {
                        continue;
                    }

                    if (hiScoreComment == 0) { // тень под строкой
                        UiHelper.setColor(gr2, 0x606060);
                        UiHelper.drawString(gr2, hiscoreTexts[o].toString(), (hiScoreComment2X - 1), (cur - 1), 0);
                    }
                    if ((o & 1) == 0) {
                        i = paletteShift;
                        for (q = 0; q < hiScoreListWidth; q++) {
                            char aaa = hiscoreTexts[o].charAt(q);
                            if (hiScoreComment != 0) {
                                charOffset = (defSymbWidth - UiHelper.charWidth2(font2, aaa)) / 2;
                            }
                            if (o == highlightRow) {
                                UiHelper.setColor(gr2, palette[i] | 0xf00000);
                            } else {
                                UiHelper.setColor(gr2, palette[i]);
                            }
                            UiHelper.drawChar(gr2, aaa, (hiScoreComment2X + q * defSymbWidth
                                    + charOffset), cur, 0);
                            i++;
                            if (i >= palette.length) {
                                i = 0;
                            }
                        }
                    } else {
                        i = (paletteShift + (palette.length / 2)) % palette.length;
                        for (q = 0; q < hiScoreListWidth; q++) {
                            char aaa = hiscoreTexts[o].charAt(q);
                            if (hiScoreComment != 0) {
                                charOffset = (defSymbWidth - UiHelper.charWidth2(font2, aaa)) / 2;
                            }

                            if (o == highlightRow) {
                                UiHelper.setColor(gr2, palette[i] | 0xf00000);
                            } else {
                                UiHelper.setColor(gr2, palette[i]);
                            }

                            UiHelper.drawChar(gr2, aaa, (hiScoreComment2X + q * defSymbWidth
                                            + charOffset),
                                    showHiscoreY + textStartY + o * fullHiscoreHeight, 0);
                            i--;
                            if (i < 0) {
                                i = palette.length - 1;
                            }
                        }
                    }
                }
                gr2.setClip(0, 0, screenWidth, screenHeight);
                gr2.setClip(0, 0, screenWidth, screenHeight);

                UiHelper.setColor(gr2, palette[paletteShift]);
                UiHelper.drawString(gr2, title, showHiscoreX, hiscoreY, 128);
            } else if (state == 5) { // выход
                if (redraw) {
                    UiHelper.setColorRgb(currentGraphics, 0, 0, 0);
                    UiHelper.fillRect(currentGraphics, 0, 0, screenWidth, screenHeight);
                }
                quit = 1;
                return;
            } else {
                GameCanvas2.paintState(gr, state);
            }
        }

        // подписи кнопок
        drawText(gr, 0);
        drawText(gr, 1);
        if (pendingSuspend == 1) {
            int next = GameCanvas2.updateScene();
            pendingSuspend = 0;
            if (next != -1) {
                prepareAndStart(next);
            } else {
                cursor = 1;
                prepareAndStart(1);
            }
        }
        prop = 0;
    }

    public final void keyPressed(int keyCode) {
        KeyMap.pressKey(keyCode);
        if (keyCode != 0) {
            keypressed = keyCode;
        }
    }

    public final void keyReleased(int keyCode) {
        KeyMap.releaseKey(keyCode);
    }

    public final void sizeChanged(int w, int h) {
        if (GameCanvas2.isSizeLocked()) {
            return;
        }
        screenWidth = w;
        screenHeight = h;
        redraw = true;
        relayout = 1;
        GameCanvas2.setScene(screenWidth, screenHeight);
        if (loaded == 1) {
            if (screenWidth > screenHeight) {
                fctLinesNum = -1;
                wideScreen = true;
                if (resumed == 1 && paused == 0) {
                    paused = 1;  // пауза
                }
            } else if (wideScreen) {
                wideScreen = false;
                fctLinesNum = -1;
                if (shadow == 1) {
                    UiHelper.setNoShadow(true);
                }
                shadow = 0;
                if (resumed == 1 || paused == 1) {
                    paused = 0;
                    resumeGame();
                }
            }
        }
    }

    private static void showStopLabel() {
        if ((state == 4 || state == 2) && customRightLabel == 0) {
            showText(TextBundle.getText("m"), 1);
        }
    }

    public static void setLabel(String text, int side) {
        if (side == 1) {
            customRightLabel = 1;
        }
        showText(text, side);
    }

    private static void showText(String text, int side) {
        if (side == 0) {
            left = text;
            if (text == null) {
                return;
            }
            leftWidth = UiHelper.stringWidth2(font3, left);
            leftHeight = GameCanvas2.softKeyHeight;
            leftY = screenHeight - leftHeight;
            return;
        }
        if (side == 1) {
            right = text;
            if (text == null) {
                return;
            }
            rightWidth = UiHelper.stringWidth2(font3, right);
            rightHeight = GameCanvas2.softKeyHeight;
            rightX = screenWidth - rightWidth;
            rightY = screenHeight - rightHeight;
        }
    }

    public static void clearText(int side) {
        if (side == 0) {
            left = null;
            return;
        }
        if (side == 1) {
            right = null;
        }
    }

    private static void drawText(Graphics gr, int side) {
        int textWidth = -1;
        int x;
        int y;
        int w;
        int h;
        String txt;
        if (side == 0) {
            x = 0;
            y = leftY;
            w = leftWidth;
            h = leftHeight;
            txt = left;
        } else {
            x = rightX;
            y = rightY;
            w = rightWidth;
            h = rightHeight;
            txt = right;
        }
        if (txt == null) {
            return;
        }
        if (txt != null) {
            textWidth = UiHelper.stringWidth2(font3, txt);
        }
        int sX = gr.getClipX();
        int sY = gr.getClipY();
        int sW = gr.getClipWidth();
        int sH = gr.getClipHeight();
        gr.setClip(x, y, w, h);
        UiHelper.setColor(gr, 0xffffff);
        UiHelper.setFont(gr, font3);
        UiHelper.drawString(gr, txt, x + (w - textWidth) / 2, y + (h - fontHeight) / 2, 0);
        gr.setClip(sX, sY, sW, sH);
    }

    public final void run() {
        pendingSuspend = 0;
        repaint();
        serviceRepaints();

        screenWidth = getWidth();
        screenHeight = getHeight();
        list = new TextLayout();
        GameCanvas2.setScene(screenWidth, screenHeight);
        pendingKeyAction = false;
        if (loaded != 1) {
            menuItem = -2;

            // установка размерности шрифтов
            font3 = UiHelper.defaultFont();
            if (screenHeight > 120 && screenWidth > 120) {
                if (screenHeight > 230 && screenWidth > 230) {
                    font = UiHelper.defaultFont();
                    font2 = UiHelper.defaultFont();
                    font4 = UiHelper.defaultFont();
                } else {
                    font = UiHelper.defaultFont();
                    font2 = UiHelper.defaultFont();
                    font4 = UiHelper.defaultFont();
                }
            } else {
                font = UiHelper.defaultFont();
                font2 = UiHelper.defaultFont();
                font4 = UiHelper.defaultFont();
            }

            setProgress(0);
            stopLabel = "Stop";
            setProgress(5);

            configLoaded = loadConfig();
            setProgress(10);

            menu = new SoundManager();
            menu.setVolume(20);
            if (configLoaded == 1 && disableMenu == 1) {
                menu.disabled = true;
            }
            setProgress(15);
            setProgress(14);
            new DisplayHolder(instance.display);

            setProgress(17);

            setProgress(21);
            scores = new HighScoreStore("HiS");
            setProgress(28);
            if (scores.getCount() == 0) {
                setProgress(35);
                GameCanvas2.advanceScene();
            }
            setProgress(38);
            UiHelper.loadFontSlot("/mainfont.png");
            UiHelper.setNoShadow(true);
            setProgress(42);
            sb1 = new StringBuffer();
            bundle = new TextBundle("/t");
            setProgress(49);
            if (configLoaded == 1) {
                if (GameCanvas.currentTheme < TextBundle.getCount()) {
                    TextBundle.selectByName(
                            (String) TextBundle.getNames().elementAt(currentTheme)
                    );
                    TextBundle.getText("fct");
                    TextBundle.getText("mok");
                }
            }
            keyLetters = new String[]{
                    "ABCabc", "DEFdef", "GHIghi", "JKLjkl", "MNOmno", "PQRSpqrs", "TUVtuv", "WXYZwxyz",
            };
            TextBundle.getText("mca");
            stopLabel = TextBundle.getText("m");

            setProgress(56);
            setProgress(59);
            setProgress(70);
            setProgress(63);
            musicId = menu.createPlayer("/ti.mid");

            GameCanvas2.initGame();

            setProgress(100);
            System.gc();
            upTime = System.currentTimeMillis();
            needsReload = 1;
            tick = 0;
            loaded = 1;
        }
        while (quit == 0) {
            long st = GameCanvas2.timeMillis();
            while (prop == 1) {
                Thread.yield();
            }
            updateTouch();
            handleKey();
            if (state == 2 && paused == 0) {
                GameCanvas2.updateGame();
            }
            repaint();
            serviceRepaints();
            long pd = GameCanvas2.timeMillis() - st;
            if (pd < rate) {
                try {
                    Thread.sleep(rate - pd);
                } catch (Exception e) {
                }
            }
        }
        stopMenu();
        saveConfig();
        try {
            midlet.destroyApp(false);
        } catch (Exception e) {
        }
    }

    // обработчик нажатий по режимам
    private static void handleKey() {
        int a = -1;
        if (wideScreen) {
            return;
        }

        if (keypressed != 0 && prop != 1 && !pendingKeyAction) {
            int key = keypressed;
            keypressed = 0;
            pendingKeyAction = true;

            switch (state) {
                case 0:
                    if (loaded == 1) {
                        killHazo();
                    }
                    break;
                case 1:
                    GameCanvas2.dispatchKey(state, key);
                    break;
                case 2:
                    GameCanvas2.dispatchCommand(key);
                    break;
                case 3:
                    if (KeyMap.isUp(key)) {
                        list.scrollBy(-1);
                    } else if (KeyMap.isDown(key)) {
                        list.scrollBy(1);
                    } else if (KeyMap.isLeft(key)) {
                        list.pageUp();
                    } else if (KeyMap.isRight(key)) {
                        list.pageDown();
                    } else if (KeyMap.isLeftSoftKey(key)) {
                        list.pageDown();
                    } else if (KeyMap.isFire(key) || KeyMap.isRightSoftKey(key)) {
                        list.reset();
                        prepareAndStart(prevState);
                    }
                    break;
                case 5:
                    quit = 1;
                    return;
                case 11:
                    if (waitTime != 0L && waitTime + 1500L < System.currentTimeMillis()) {
                        waitTime = 1L;
                        redraw = true;
                    }
                    break;
                case 40: // таблица рекордов
                    if (KeyMap.isRightSoftKey(key) || KeyMap.isLeftSoftKey(key)
                            || KeyMap.isFire(key)) {
                        clearText(1);
                        prepareAndStart(prevState);
                        hiscoreTexts = null;
                        System.gc();
                    }
                    break;
                case 41: // ввод рекорда
                    if (KeyMap.isRightSoftKey(key)) {
                        prepareAndStart(1);
                        break;
                    }
                    if (KeyMap.isLeftSoftKey(key) || KeyMap.isFire(key)) {
                        saveScore();
                    }
                    break;
                default:
                    a = GameCanvas2.handleCommand(key, state);
                    break;
            }
            if (a > -1) {
                prepareAndStart(a);
            }
            pendingKeyAction = false;
            if (state != 2) {
                KeyMap.keyState = 0;
            }
        }
    }

    // % загрузки
    public static void setProgress(int _progress) {
        if (_progress <= progress) {
            return;
        }
        if (_progress > 100) {
            progress = 100;
        } else {
            progress = _progress;
        }

        instance.repaint();
        instance.serviceRepaints();
    }

    private static void prepareAndStart(int state) {
        expectedState = 0;
        returnState = 0;
        if (GameCanvas.state == state) {
            return;
        }

        if (prevState != GameCanvas.state && state != 10
                && state != -1) {
            prevState = GameCanvas.state;
            oldCursor = cursor;
        }
        if (GameCanvas.state > 50
                && state == 1) {
            cursor = oldCursor;
        } else if (GameCanvas.state > 4 && state == 1 && resumed == 0) {
            cursor = oldCursor;
        }

        if (state == 10) { // переключение звука
            if (disableMenu == 1) {
                disableMenu = 0;
                menu.disabled = false;
                menu.setVolume(20);
                needsReload = 1;
            } else {
                menu.setVolume(0);
                disableMenu = 1;
                menu.disabled = true;
                stopMenu();
                needsReload = 0;
            }
            saveConfig();

            return;
        }
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }
        clearText(0);
        clearText(1);
        customRightLabel = 0;
        if (state == 2 && GameCanvas.state == 1) {
            expectedState = 1;
            returnState = 1;
        } else if (state == 5) {
            GameCanvas.stopMenu();
        } else if (state == 1) {
            resetAll();
        } else if (state == 4) {
            GameCanvas.stopMenu();
            expectedState = 2;
        } else if (state == 40) {
            if (GameCanvas.state != 41
                    && GameCanvas.state != 1) {
                needsReload = 1;
            }
        } else if (state == 41) {
            list.reset();
            helpString = TextBundle.getText("sti");
            rankText = new StringBuffer().append(TextBundle.getText("sgr")).append(" ")
                    .append(scores.findRank(GameCanvas2.score)).toString();
            list.parseText(helpString);
            list.parseText(rankText);
            list.parseText("blablabla");
            UiHelper.drawFrame(list, screenWidth, screenHeight);
            needsReload = 1;
        } else if (state != 3 && state != 11) {
            if (GameCanvas.state == 1) {
                oldCursor = cursor;
            }
            state = GameCanvas2.nextScreen(GameCanvas.state, state);
            if (state == 2) {
                expectedState = 1;
                returnState = 1;
            }
        }
        if (prevState != GameCanvas.state && state != 10
                && state != -1) {
            prevState = GameCanvas.state;
            oldCursor = cursor;
        }
        GameCanvas.state = state;

        if (GameCanvas2.isActive(state)) {
            showStopLabel();  // правая нижняя кнопка
        }
        redraw = true;
        relayout = 1;

        if (expectedState > 0) {
            System.gc();
            if (expectedState == 2) {
                GameCanvas2.startNewGame();
            }
            expectedState = 0;
            rate = GameCanvas2.screenMode;
            GameCanvas.state = 2;
            if (GameCanvas2.isActive(state)) {
                showStopLabel();  // правая нижняя кнопка
            }
            paused = 0;

            if (returnState == 1) {
                returnState = 0;
                GameCanvas.stopMenu();
                GameCanvas2.initGame2();
                paused = 0;
                resumed = 1;
            }
        }
        System.gc();
    }

    private static int suspendGame() {
        if (paused == 0) {
            paused = 1;  // пауза
            if (prop == 1) {
                // идет отрисовка, выполним после нее
                pendingSuspend = 1;
                return -1;
            }
            int a = GameCanvas2.updateScene();
            if (a != -1) {
                return a;
            }

            cursor = 1;
            prepareAndStart(1);
        }
        return -1;
    }

    public static void enterState(int state, int slot) {
        clearText(0);
        clearText(1);
        resumed = 0;
        cursor = 2;

        resetAll();
        if (cursor > -1) {
            cursor = slot;
        }
        prepareAndStart(state);
    }

    public static void resumeGame() {
        int a = suspendGame();
        if (a != -1) {
            prepareAndStart(a);
        }
    }

    private static void killHazo() {
        UiHelper.charWidth2(font3, ' ');

        fontHeight = UiHelper.getFontHeight(font3);

        prepareAndStart(70);

        logo = null;
        logoBar = null;
        System.gc();
    }

    private static void finishLoad() {
        prepareAndStart(70);
        System.gc();
    }

    private static void clearScreen(Graphics gr) {
        UiHelper.setColor(gr, 0);
        UiHelper.fillRect(gr, 0, 0, screenWidth, screenHeight);
    }

    private static void resetAll() {
        clearText(0);
        clearText(1);

        Math.max(UiHelper.charWidth2(font, '<'), UiHelper.charWidth2(font, '>'));

        if (state == 2 || state < 1) {
            needsReload = 1;
        }
        GameCanvas2.endLevel();
    }

//==========================================================================
// general menu rendering

    // пункты меню с отрицательным id пропускаются
    public static void handleNavigation(int key, byte[] itemIds) {

        if (KeyMap.isDown(key)) // DOWN
        {
            cursor++;
            while (itemIds[cursor] < 0 || (state == 1
                    && itemIds[cursor] == 4 && resumed == 0)) {
                if (cursor == itemIds.length - 1) {
                    cursor = 0;
                }
                cursor++;
            }
        } else if (KeyMap.isUp(key)) // UP
        {
            cursor--;
            while (itemIds[cursor] < 0 || (state == 1
                    && itemIds[cursor] == 4 && resumed == 0)) {
                if (cursor == 0) {
                    cursor = itemIds.length - 1;
                }
                cursor--;
            }
        } else if (KeyMap.isLeftSoftKey(key)
                || KeyMap.isFire(key)) {
            prepareAndStart(itemIds[cursor]);
        } else if (KeyMap.isRightSoftKey(key) && state == 1) {
            prepareAndStart(99);
        }
    }

    public static String getLabel(int optionId) {
        if (state == 1) {
            if (optionId == -1) {
                return "n/a";
            } else if (optionId == 4) {
                if (resumed == 1) {
                    return (TextBundle.getText("mre"));
                } else {
                    cursor = 2;
                    return "";
                }
            } else if (optionId == 2) {
                return (TextBundle.getText("mst"));
            } else if (optionId == 3) {
                return (TextBundle.getText("mhe"));
            } else if (optionId == 10) {
                sb1.setLength(0);
                sb1.append(TextBundle.getText("mso"));
                sb1.append(" ");
                sb1.append(disableMenu == 1
                        ? TextBundle.getText("off") : TextBundle.getText("on"));
                return sb1.toString();
            } else if (optionId == 40) {
                return (TextBundle.getText("msc"));
            } else if (optionId == 5) {
                return (TextBundle.getText("mqu"));
            } else {
                return GameCanvas2.getOptionLabel(optionId);
            }
        } else {
            return GameCanvas2.getOptionLabel(optionId);
        }
    }

    private static byte loadConfig() {
        int result = 0;
        byte[] data;
        if ((data = UiHelper.loadRecord("Cfg")) == null) {
            return 0;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            if (dis.readByte() != 0) {
                GameCanvas.currentTheme = dis.readInt();
                disableMenu = dis.readByte();
                GameCanvas.available = dis.readByte();
                GameCanvas.playerName = dis.readUTF();
                GameCanvas2.readState(dis);
                result = 1;
            }
        } catch (Exception e) {
        }

        try {
            dis.close();
        } catch (Exception e) {
        }
        try {
            bais.close();
        } catch (Exception e) {
        }
        return (byte) result;
    }

    public static void saveConfig() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeByte(1);
            dos.writeInt(GameCanvas.currentTheme);
            dos.writeByte(disableMenu);
            dos.writeByte(available);
            dos.writeUTF(playerName);
            GameCanvas2.writeState(dos);

            UiHelper.saveRecord("Cfg", out.toByteArray());
            configLoaded = 1;
        } catch (Exception e) {
        }
        try {
            dos.close();
        } catch (Exception e) {
        }
        try {
            out.close();
        } catch (Exception e) {
        }
    }

    public static void selectMenu(int trackId, int mode) {
        if ((mode == 0 && menuItem == trackId)
                || menu == null || trackId < 0) {
            return;
        }
        if (disableMenu == 0) {
            menuItem = trackId;
            menu.play(trackId, mode);
        }

        if (mode != 0 && menuItem > -1) {
            menuItem = -1;
        }
    }

    public static void stopMenu() {
        menuItem = -2;
        if (menu != null) {
            menu.cleanupFinished();
        }
    }

//======================================================================
// input field rendering

    private static int blinkWidth = 0;         // ширина выделения набираемой буквы

    private static String inputText = "";

    private static String cursorChar = "_";

    private static int lastKeyCode = 0;   // последняя нажатая цифровая клавиша
    private static int repeatCount = 0;   // номер буквы в группе клавиши
    private static boolean firstInput = true;
    private static int maxLength = 6;      // max входного текста для хайскора

    public static int[] keyCodes = new int[]{50, 51, 52, 53, 54, 55, 56, 57};

    public static String[] keyLetters = new String[8];

    public static void drawCursorText(Graphics gr, int pointX, int pointY) {
        String inputText = currentInputText();
        int eraserX = UiHelper.stringWidth2(font, inputText);
        UiHelper.setColor(gr, 0xffffff);
        if (blinkWidth == 0) {
            if (tick % 20 > 10) {
                UiHelper.drawLine(gr, pointX - blinkWidth + eraserX, pointY, pointX - blinkWidth + eraserX,
                        pointY + UiHelper.getFontHeight(font));
            }
        } else {
            // курсор
            UiHelper.fillRect(gr, pointX - blinkWidth + eraserX, pointY, blinkWidth, UiHelper.getFontHeight(font));
        }
        UiHelper.setColor(gr, 0xffffff);
        UiHelper.drawString(gr, inputText, pointX, pointY, 0);
    }

    public static void drawCenteredText(Graphics gr, int lineY) {
        String inputText = currentInputText();
        int factLen = UiHelper.stringWidth2(font, inputText);
        int pointX = (screenWidth - factLen) >> 1;

        if (pointX < 0) {
            pointX = pointX << 1;
        }
        drawCursorText(gr, pointX, lineY);
    }

    public static final void resetInput() {
        blinkWidth = 0;
        inputText = "";
        cursorChar = "_";
        lastKeyCode = 0;
        repeatCount = 0;
    }

    public static final String tickInput() {
        if (blinkWidth == 0) {
            // принять набранную букву
            if (cursorChar.equals("_") == false && inputText.length() < maxLength - 1) {
                inputText = inputText + cursorChar;
                cursorChar = "_";
                repeatCount = 0;
                lastKeyCode = -1;
            }
        } else {
            --blinkWidth;
        }
        return inputText + cursorChar;
    }

    public static final String currentInputText() {
        return cursorChar.equals("_") == false ? (inputText + cursorChar) : inputText;
    }

    public static final void setInputText(String source) {
        if (source.length() < maxLength) {
            cursorChar = "_";
        } else {
            cursorChar = "";
        }
        inputText = source;
    }

    public static final String inputTextWithCursor() {
        return inputText + cursorChar;
    }

    // набор текста с цифровой клавиатуры
    public static final String handleInputKey(int keyCode) {
        if (keyCode == 0) {
            return inputText + cursorChar;
        }
        if (firstInput) {
            inputText = "";
            cursorChar = "_";
            firstInput = false;
        }

        int c = 0;
        while (c < keyCodes.length && keyCode != keyCodes[c]) {
            c++;
        }

        if (c == keyCodes.length) {

            if (KeyMap.isFire(keyCode) || KeyMap.isRight(keyCode)
                    || KeyMap.isUp(keyCode) || KeyMap.isDown(keyCode)) {
                return inputText + cursorChar;
            }
            // удаление
            if (cursorChar != "_") {
                cursorChar = "_";
            } else {
                if (inputText.length() > 0) {
                    inputText = inputText.substring(0,
                            inputText.length() - 1);
                }
            }
            repeatCount = 0;
            lastKeyCode = -1;
            return inputText + cursorChar;
        }
        if (lastKeyCode == keyCode) {
            repeatCount++;
        } else {
            repeatCount = 0;
            if (cursorChar.equals("_") == false && inputText.length() < maxLength - 1) {
                inputText = inputText + cursorChar;
            }
        }
        cursorChar = String.valueOf(keyLetters[c].charAt(
                repeatCount % keyLetters[c].length()));
        blinkWidth = Math.max(UiHelper.charWidth2(font, keyLetters[c].charAt(
                repeatCount % keyLetters[c].length())), 5);
        lastKeyCode = keyCode;

        return inputText + cursorChar;
    }


//======================================================================
// touch handling

    // тройки: x, y, тип (0 - нажатие, 1 - перетаскивание, 2 - отпускание)
    private static int[] touchEvents = new int[10 * 3];
    private static int touchCount;
    private static int lastY;
    private static int dragAccum;

    private static int lastX;
    private static int dragAccumX;

    private static boolean dragHandled = false;

    private static void updateTouch() {

        if (touchCount > 0) {
            keypressed = 0;
        }

        for (int i = 0; i < touchCount; ) {
            int x = touchEvents[i++];
            int y = touchEvents[i++];
            int type = touchEvents[i++];
            if (type == 0) // PTR_PRESSED
            {
                switch (state) {
                    case -1:
                    case 0:
                    case 5:
                    case 11:
                        break;
                    case 3:
                        if (list.visibleLines != list.lineCount) {
                            lastY = y;
                        }
                        break;
                    case 40:
                        lastX = x;
                        lastY = y;
                        break;
                    case 41:
                        saveScore();
                        break;
                    default:
                        GameCanvas2.handlePress(state, x, y);
                        dragHandled = true;
                }
            } else if (type == 1) {  // PTR_DRAGGED
                switch (state) {
                    case -1:
                    case 0:
                    case 11:
                    case 41:
                        break;
                    case 3:
                        if (list.visibleLines != list.lineCount) {
                            dragAccum += y - lastY;
                            lastY = y;
                            while (Math.abs(dragAccum) > list.lineHeight) {
                                if (dragAccum > 0) {
                                    dragAccum -= list.lineHeight;
                                    list.scrollBy(-1);
                                } else {
                                    dragAccum += list.lineHeight;
                                    list.scrollBy(1);
                                }
                                dragHandled = true;
                            }
                        }
                        break;
                    case 40:
                        dragAccumX += x - lastX;
                        lastX = x;
                        dragAccum += y - lastY;
                        lastY = y;
                        if (!dragHandled && Math.abs(dragAccumX) > 16) {
                            dragHandled = true;
                            if (dragAccumX > 0) {
                                keypressed = KeyMap.getRightKeyCode();
                            } else {
                                keypressed = KeyMap.getLeftKeyCode();
                            }
                        } else if (!dragHandled && Math.abs(dragAccum) > 16) {
                            dragHandled = true;
                            if (dragAccum > 0) {
                                keypressed = KeyMap.getRightKeyCode();
                            } else {
                                keypressed = KeyMap.getLeftKeyCode();
                            }
                        }
                        break;
                    default:
                        GameCanvas2.handleDrag(state, x, y);
                }
            } else if (type == 2) { // PTR_RELEASED
                if (left != null && x > 0 && x < leftWidth
                        && y > leftY && y < leftY + leftHeight) {
                    keypressed = 1006; // левая кнопка
                    continue;
                }
                if (right != null && x > rightX && x < rightX
                        + rightWidth && y > rightY && y < rightY + rightHeight) {
                    keypressed = 1007; // правая кнопка
                    continue;
                }
                switch (state) {
                    case -1:
                    case 0:
                    case 41:
                        break;
                    case 3:
                        if (list.visibleLines != list.lineCount) {
                            if (!dragHandled) {
                                keypressed = KeyMap.getFireKeyCode();
                            }
                            dragHandled = false;
                        }
                        break;
                    case 11:
                        finishLoad();
                        break;
                    case 40:
                        if (!dragHandled) {
                            keypressed = KeyMap.getFireKeyCode();
                        }
                        dragAccumX = 0;
                        dragAccum = 0;
                        dragHandled = false;
                        break;
                    default:
                        int next = GameCanvas2.handleRelease(state, x, y);
                        if (next > -1) {
                            prepareAndStart(next);
                            touchCount = 0;
                        }
                }
            }
        }

        touchCount = 0;
    }

    private static void ensureTouchCapacity() {
        int capacity = touchEvents.length;
        if (touchCount >= capacity - 3) {
            int[] newTouchEvents = new int[capacity + 30];
            System.arraycopy(touchEvents, 0, newTouchEvents, 0, capacity);
            touchEvents = newTouchEvents;
        }
    }

    public final void pointerDragged(int x, int y) {
        ensureTouchCapacity();
        touchEvents[touchCount++] = x;
        touchEvents[touchCount++] = y;
        touchEvents[touchCount++] = 1;
    }

    public final void pointerPressed(int x, int y) {
        ensureTouchCapacity();
        touchEvents[touchCount++] = x;
        touchEvents[touchCount++] = y;
        touchEvents[touchCount++] = 0;
    }

    public final void pointerReleased(int x, int y) {
        ensureTouchCapacity();
        touchEvents[touchCount++] = x;
        touchEvents[touchCount++] = y;
        touchEvents[touchCount++] = 2;
    }

    private static void saveScore() {
        highlightRow = scores.findRank(GameCanvas2.score) - 1;
        saveConfig();

        scores.addEntry(playerName.trim(), GameCanvas2.score);
        scores.save();

        prepareAndStart(40);
        prevState = 1;
        oldCursor = 2;
    }

}
