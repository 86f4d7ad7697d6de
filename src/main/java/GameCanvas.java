/*
 * Drives the whole application from one full-screen canvas. The constructor loads the splash
 * images and starts a thread whose run method loads fonts, settings, scores, texts and music while
 * reporting progress. It then repeats a frame loop of queued touches, the pending key, a game
 * update and a synchronous repaint. Static fields such as state, prevState, cursor, redraw,
 * paused, painting and inputLocked hold the shared state that paint, the input handlers and the
 * helpers read and change. Screen changes made here go through prepareAndStart, and settings are
 * kept in the record named Cfg.
 */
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

/**
 * The constructor stores itself in instance and nearly every field and helper is static, so the
 * static methods below reach the canvas through that field.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    static {
        new Random();
    }

    public static Init midlet;
    public static GameCanvas instance;

    /**
     * Created in run from the record named HiS; when it holds no entries
     * GameCanvas2.initDefaultScores fills it. The table screen, the rank on the entry screen and
     * saveScore all read it.
     */
    public static HighScoreStore scores;
    /**
     * Created during loading with volume 20; playSound and stopSounds check it for null, so they
     * can be called before loading reaches it.
     */
    public static SoundManager sound;
    private static TextBundle bundle;
    /**
     * One TextLayout shared by the help screen (state 3) and the name-entry screen (state 41);
     * each calls reset and parseText before use, so their lines never mix.
     */
    private static TextLayout list;

    private Display display;
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Target frame period in milliseconds; the run loop sleeps for whatever part of it a frame did
     * not use, and entering or painting the game replaces it with GameCanvas2.gameFrameDelay.
     */
    private static int rate = 80;           // задержка кадра, мс
    /**
     * Counts paint calls outside the landscape text screen; drawCursorText shows the caret when
     * tick % 20 is 11 to 19, nine frames in every twenty.
     */
    private static int tick = 0;
    /**
     * Current screen. Drawn and keyed here: 0 splash, 1 menu, 2 game, 3 help, 5 exit, 11 load
     * finish, 40 high-score table, 41 name entry; other values go to GameCanvas2. prepareAndStart
     * never stores 10, which it treats as a sound toggle.
     */
    public static int state = 0;
    private static Graphics currentGraphics;
    /**
     * Only rises: setProgress ignores values at or below it, and paint reveals that percentage of
     * the bar image.
     */
    private static int progress;            // прогресс загрузки 0-100

    /**
     * State to return to from help and from the table; -1 until the first transition, and
     * saveScore forces it to 1.
     */
    private static int prevState = -1;
    /**
     * Index into the current menu's item id array, not an id itself; handleNavigation moves it and
     * selects itemIds[cursor].
     */
    public static int cursor = 2;           // выбранный пункт меню
    public static int oldCursor;

    /**
     * One pending key code, 0 meaning none: a newer press overwrites an unhandled one, handleKey
     * clears it when consumed, and updateTouch clears it whenever touches are queued and may store
     * synthetic codes.
     */
    private static int keypressed = 0;      // последняя нажатая клавиша

    /**
     * Sixteen colours the high-score rows and title cycle through, starting at paletteShift.
     */
    private static int[] palette = new int[]{
            0x202020, 0x404040, 0x606060, 0x808080, 0xa0a0a0, 0xc0c0c0, 0xe0e0e0, 0xf0f0f0,
            0xffffff,
            0xf0f0f0, 0xe0e0e0, 0xc0c0c0, 0xa0a0a0, 0x808080, 0x606060, 0x404040
    };

    /**
     * Starts true so paint draws nothing until run has measured the screen; handleKey also sets it
     * while dispatching a key.
     */
    public static boolean inputLocked = true;
    /**
     * Asks the current screen for a full repaint; set on transitions, size changes and show or
     * hide, and cleared by the screen that honours it.
     */
    public static boolean redraw = true;

    public static Font font;
    private static Font scoreFont;   // шрифт таблицы рекордов
    private static Font labelFont;   // шрифт подписей кнопок
    private static Font entryFont;   // шрифт ввода рекорда

    private static StringBuffer labelBuffer;
    /**
     * True after loading while the canvas is wider than tall; paint then shows only the wrapped
     * fct text and handleKey ignores keys.
     */
    private static boolean wideScreen;  // экран повернут горизонтально

    // строки текста "fct": начало << 18 | длина << 10 | ширина
    private static int[] wrapLines = new int[8];
    /**
     * Number of lines in wrapLines, or -1 when they must be wrapped again; sizeChanged resets it
     * on each orientation change.
     */
    private static int fctLinesNum = -1;

    // 0 - не сохранено, 1 - тени были выключены, -1 - были включены
    private static int shadow;

    /**
     * Index into TextBundle.getNames(), stored in Cfg; run applies it only when it is below
     * TextBundle.getCount().
     */
    public static int languageIndex;
    /**
     * Scroll position the help screen last drew, so it repaints only on redraw or after
     * list.scrollTop moves; -1 forces the first draw.
     */
    private static int lastScrollTop = -1;
    public static byte[] menuItemIds;
    /**
     * Player id from sound.createPlayer for the menu music; -1 until loading creates it, and
     * playSound ignores negative ids.
     */
    public static int musicId = -1;

    private static String stopLabel;
    /**
     * 1 once setLabel put custom text on the right soft key, which keeps showStopLabel from
     * replacing it; reset by each real transition.
     */
    private static byte customRightLabel = 0;

    /**
     * Label texts and boxes filled in by showText; a null text hides the label both in drawText
     * and in the touch hit test.
     */
    private static String left;
    private static String right;
    private static int leftY;
    private static int leftWidth;
    private static int leftHeight;
    private static int rightX;
    private static int rightY;
    private static int rightWidth;
    private static int rightHeight;
    /**
     * Height of labelFont, measured in endLoadingScreen for vertical centring in drawText; 0
     * before then.
     */
    private static int labelFontHeight;

    public static byte paused;
    /**
     * Set to 1 as the last loading step; landscape text mode and the sound restore in showNotify
     * wait for it.
     */
    private static byte loaded;
    private static byte painting;       // идет отрисовка
    public static byte soundOff;        // звук выключен
    public static int currentMusic;
    private static byte available;
    /**
     * 1 once a game has been set up, which enables menu item 4 and its label; enterState clears
     * it.
     */
    public static byte canResume;
    private static byte configLoaded;
    /**
     * Set on transitions and size changes; the help screen rebuilds its layout when it finds it
     * set.
     */
    private static byte relayout = 1;
    private static byte quit;
    /**
     * Marks a suspend requested while paint was running; paint completes it after drawing the
     * labels.
     */
    private static byte pendingSuspend;

    private static Image logo;
    private static Image logoBar;
    /**
     * Time loading finished; the splash moves on at the first paint more than 1000 ms later.
     */
    private static long upTime;
    /**
     * Timestamp for state 11: paint records it on the first frame, hideNotify and showNotify reset
     * it, and a key 1500 ms later sets it to 1.
     */
    private static long waitTime;

    private static String title;
    /**
     * Pre-formatted table rows; null means the layout fields below are rebuilt on the next paint
     * of state 40.
     */
    private static StringBuffer[] hiscoreTexts;
    private static int titleX;
    private static int titleY;
    private static int paletteShift;
    private static int tableWidth;
    private static int tableHeight;
    /**
     * Offset of the table inside its viewport; it starts at the viewport's bottom edge and moves
     * one pixel per frame.
     */
    private static int tableScrollY = -1;
    private static int scrollDir;
    private static int cellWidth;
    private static int rowHeight;
    private static int tableX;
    private static int textStartY;
    private static int tableViewHeight;
    private static int rowLength;            // кол-во символов в строке таблицы
    /**
     * Width of W minus width of '.'; 0 means equal-width characters, which selects a drop shadow
     * and cells as wide as W, otherwise each character is centred in a cell one pixel narrower.
     */
    private static int charWidthSpread;
    private static int scoreLength;

    private static String helpString;
    private static String rankText;
    private static String playerName = "TWIST";

    public static byte menuMusicPending; // надо запустить музыку меню
    /**
     * Table row drawn with extra colour bits, set by saveScore from the new score's rank; -1
     * highlights nothing.
     */
    private static int highlightRow = -1;
    private static int menuPaletteShift;
    /**
     * 0 no game entry, 1 enter the game with a fresh setup, 2 call GameCanvas2.enterGame first;
     * prepareAndStart acts on it after storing the new state.
     */
    private static int pendingGameEntry;
    /**
     * 1 when the game entry must also stop sounds, run GameCanvas2.setUpGame and allow resuming.
     */
    private static byte gameInitPending;

    /**
     * Order matters: instance is stored first because the static helpers reach the canvas through
     * it, the splash images load before the thread starts so the first progress repaints can show
     * them, and the canvas is made current before loading begins.
     */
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

        // Loading and the frame loop run on this thread; the constructor returns right after
        // starting it.
        new Thread(this).start();
    }

    /**
     * On hiding, an unpaused game is suspended, held keys are cleared and sounds stop; muting sets
     * soundOff, the same flag the sound toggle flips and saveConfig stores.
     */
    public final void hideNotify() {
        int next = -1;
        redraw = true;
        if (state == 2 && paused == 0) {
            next = suspendGame();
            // suspendGame may open the menu, and resetAll then queues menu music because the old
            // state was 2; clearing it keeps the music from starting while hidden.
            menuMusicPending = 0;
        }
        KeyMap.keyState = 0;

        stopSounds();
        if (soundOff == 0) {
            soundOff = 1;
            sound.disabled = true;
        }
        waitTime = 0L;
        // The transition runs only after sounds are stopped and muted.
        if (next != -1) {
            prepareAndStart(next);
        }
    }

    /**
     * On showing again, a game is suspended unless already paused, since suspendGame does nothing
     * when paused is 1; outside the game, sound is restored once loading is done.
     */
    public final void showNotify() {
        int next = -1;
        redraw = true;
        waitTime = 0L;
        if (state == 2) {
            next = suspendGame();
        }
        if (state != 2 && loaded == 1) {
            GameCanvas2.restoreSound();
        }
        menuMusicPending = 0;
        KeyMap.keyState = 0;

        if (next != -1) {
            prepareAndStart(next);
        }
    }

    /**
     * In landscape after loading it draws only centred fct text and returns. Otherwise it skips
     * re-entrant calls, marks painting, draws the screen for state, then the two soft-key labels,
     * and finishes a deferred suspend before clearing painting.
     */
    public final void paint(Graphics gr) {
        if (loaded == 1 && screenWidth > screenHeight) {
            wideScreen = true;
        }
        if (wideScreen && bundle != null) {
            gr.setClip(0, 0, screenWidth, screenHeight);
            // shadow records once whether shadows were off, then shadows are enabled for this
            // screen; sizeChanged restores the old setting when leaving landscape.
            if (shadow == 0) {
                shadow = UiHelper.isNoShadow() ? 1 : -1;
                UiHelper.setNoShadow(false);
            }
            UiHelper.setColor(gr, 0xffffff);
            UiHelper.fillRect(gr, 0, 0, screenWidth, screenHeight);
            UiHelper.setFont(gr, font);
            UiHelper.setColor(gr, 0);
            // With no language chosen yet, index 0 is selected so fct has a text to wrap.
            if (TextBundle.getCurrentName() == null) {
                TextBundle.selectIndex(0);
                TextBundle.getText("fct");
            }
            Font savedFont = UiHelper.getFont(gr);

            UiHelper.setFont(gr, labelFont);
            if (fctLinesNum < 0) {
                fctLinesNum = UiHelper.wrapText(TextBundle.getText("fct"), screenWidth,
                        wrapLines, UiHelper.getFont(gr));
            }
            int lineHeight = UiHelper.getFontHeight(UiHelper.getFont(gr));
            // Centres the block vertically: height 176 with 3 lines of 16 px puts the first line
            // at (176 - 48) / 2 = 64.
            int lineY = (screenHeight - fctLinesNum * lineHeight) / 2;
            for (int line = 0; line < fctLinesNum; line++) {
                // Unpacks start, length and width: a line starting at 5, 12 characters long and
                // 100 px wide is stored as 5 << 18 | 12 << 10 | 100 = 1323108; the masks cap them
                // at 16383, 255 and 1023.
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
        // After exit, painting is cleared so the run loop is not left waiting.
        if (quit == 1) {
            painting = 0;
            return;
        }
        // Skips this frame while an earlier paint is still marked as running or a key is being
        // dispatched.
        if (painting == 1 || inputLocked) {
            return;
        }
        // While 1, the run loop waits before its next update and handleKey leaves the pending key
        // for later.
        painting = 1;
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

                // Until the second after loading has passed, the logo is drawn above the bar with
                // a 3 px gap, the two centred vertically as one block.
                if (upTime != 0L && upTime + 1000L < System.currentTimeMillis()) {
                    endLoadingScreen();
                } else if (logo != null && logoBar != null) {
                    UiHelper.drawImage(d, logo, 0,
                            (height - (logo.getHeight() + 3 + logoBar.getHeight())) / 2, 1);
                    if (progress != 0) {
                        // The bar grows from the centre, with dx hidden at each end: for a 100 px
                        // bar at 40 %, dx = (100 - 40) / 2 = 30, so two white rectangles 30 px
                        // wide leave the middle 40 px showing.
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
                // The first frame in state 11 records its time; finishLoad then moves straight on
                // to state 70.
                if (waitTime == 0L) {
                    waitTime = System.currentTimeMillis();
                }
                finishLoad();
            } else if (state == 1) { // игровое меню
                // Menu music starts on a menu frame only while sound is on; with sound off the
                // request stays pending.
                if (state == 1 && menuMusicPending == 1 && soundOff == 0) {
                    menuMusicPending = 0;
                    playSound(musicId, 0);
                    redraw = true;
                }
                GameCanvas2.paintMenu(currentGraphics);
                menuPaletteShift = ++menuPaletteShift % palette.length;
            } else if (state == 3) {
                Graphics d = currentGraphics;
                if (menuMusicPending == 1) {
                    menuMusicPending = 0;
                    playSound(musicId, 0);
                }
                // After a transition or size change the help text is parsed again and fitted to
                // the screen, and lastScrollTop is reset so it is redrawn.
                if (relayout == 1) {
                    lastScrollTop = -1;
                    relayout = 0;
                    list.reset();
                    list.parseText(GameCanvas2.getHelpText());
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
                // A paused game is not drawn; after a paint, state is checked again because
                // paintScreen may have left state 2, and only then is the game's frame delay
                // adopted.
                if (paused == 0) {
                    GameCanvas2.paintScreen(currentGraphics, redraw);
                    if (state == 2) {
                        redraw = false;
                        rate = GameCanvas2.gameFrameDelay;
                    }
                }
            } else if (state == 41) { // ввод рекорда
                Graphics gr2 = currentGraphics;
                UiHelper.setFont(gr2, entryFont);
                clearScreen(gr2);
                UiHelper.setColor(gr2, 0xffffff);
                list.paint(gr2, true, true);
            } else if (state == 40) { // таблица рекордов
                Graphics gr2 = currentGraphics;
                UiHelper.setFont(gr2, scoreFont);

                // Builds the rows once per visit. Each name is padded with dots or cut to 6
                // characters, so AB becomes AB...., followed by a run of dots and the score. The
                // first row fixes scoreLength and the dot count; shorter later scores get leading
                // dots to match.
                if (hiscoreTexts == null) {
                    int dots = 0;
                    scoreLength = -1;
                    charWidthSpread = UiHelper.charWidth(scoreFont, 'W') - UiHelper.charWidth(scoreFont, '.');
                    scrollDir = 0;

                    StringBuffer nameText = new StringBuffer(16);
                    StringBuffer scoreText = new StringBuffer(16);
                    hiscoreTexts = new StringBuffer[scores.getCount()];
                    for (int f = 0; f < hiscoreTexts.length; f++) {
                        hiscoreTexts[f] = new StringBuffer(20);
                    }

                    for (int rank = 1; rank <= scores.getCount(); rank++) {
                        nameText.setLength(0);
                        nameText.append(scores.getName(rank));
                        for (int c = nameText.length(); c < 6; c++) {
                            nameText.append('.');
                        }
                        nameText.setLength(6);
                        scoreText.setLength(0);
                        scoreText.append(scores.getScore(rank));
                        if (scoreLength == -1) {
                            scoreLength = scoreText.length();
                            if (charWidthSpread == 0) {
                                // Dots fill the width left after 6 name characters and the score,
                                // less one: a 176 px screen with 11 px cells fits 16 characters,
                                // so a 5-digit score gives 16 - 5 - 6 - 1 = 4 dots and rows of 15
                                // characters.
                                dots = screenWidth / UiHelper.charWidth(scoreFont, 'W') - scoreLength - 6;
                            } else {
                                dots = screenWidth / (UiHelper.charWidth(scoreFont, 'W') - 1) - scoreLength - 6;
                            }
                            dots--;
                            if (dots < 0) {
                                dots = 0;
                            }
                        } else {
                            for (int c = scoreText.length(); c < scoreLength; c++) {
                                scoreText.insert(0, '.');
                            }
                        }

                        hiscoreTexts[rank - 1].append(nameText);
                        for (int cc = 0; cc < dots; cc++) {
                            hiscoreTexts[rank - 1].append('.');
                        }
                        hiscoreTexts[rank - 1].append(scoreText);
                    }
                    title = TextBundle.getText("msc");
                    titleX = (screenWidth - UiHelper.stringWidth(scoreFont, title)) / 2;

                    rowHeight = UiHelper.getFontHeight(scoreFont);

                    if (charWidthSpread == 0) {
                        cellWidth = UiHelper.charWidth(scoreFont, 'W');
                    } else {
                        cellWidth = UiHelper.charWidth(scoreFont, 'W') - 1;
                    }

                    tableHeight = hiscoreTexts.length * rowHeight;
                    tableWidth = cellWidth * hiscoreTexts[0].length();
                    tableX = (screenWidth - tableWidth) / 2;

                    rowLength = (hiscoreTexts[0]).length();
                    // Rows start three row heights down, leaving room for the title, and the
                    // viewport stops one row above the bottom: with 14 px rows on a 208 px screen,
                    // textStartY is 42 and tableViewHeight 208 - 42 - 14 = 152.
                    textStartY = 3 * rowHeight;
                    tableViewHeight = screenHeight - textStartY - rowHeight;

                    // Rows are spaced at 1.5 font heights, then stretched to fill the viewport:
                    // with 5 entries, 14 becomes 21, the table is 105 px, each row gains (152 -
                    // 105 - 1) / 5 = 9 and ends at 30 px, 150 in all.
                    rowHeight += rowHeight / 2;
                    tableHeight = hiscoreTexts.length * rowHeight;
                    // растягиваем строки на всю свободную высоту
                    if (tableHeight < tableViewHeight) {
                        rowHeight += (tableViewHeight - tableHeight - 1) / hiscoreTexts.length;
                        tableHeight = hiscoreTexts.length * rowHeight;
                    }

                    // The title is centred in the header band, (42 - 30) / 2 = 6 in that example,
                    // but never above y = 1.
                    tableScrollY = tableViewHeight;
                    titleY = (textStartY - rowHeight) / 2;
                    if (titleY <= 0) {
                        titleY = 1;
                    }
                }
                // A full redraw clears the whole screen, otherwise only the viewport and one line
                // above it; the clip is then narrowed to the viewport so rows never cover the
                // title.
                if (redraw) {
                    if (menuMusicPending == 1) {
                        menuMusicPending = 0;
                        playSound(musicId, 0);
                    }
                    redraw = false;
                    gr2.setClip(0, 0, screenWidth, screenHeight);
                    clearScreen(gr2);
                    gr2.setClip(0, textStartY - 1, screenWidth, tableViewHeight);
                } else {
                    gr2.setClip(0, textStartY - 1, screenWidth, tableViewHeight + 1);
                    clearScreen(gr2);
                    gr2.setClip(0, textStartY - 1, screenWidth, tableViewHeight);
                }
                if (++paletteShift >= palette.length) {
                    paletteShift = 0;
                }

                // Going up, a table shorter than the viewport stops when its offset reaches 0 and
                // stays, since the downward branch only acts on taller tables. A taller one rises
                // until its bottom edge is inside the viewport, falls back until its top reaches
                // the top, and repeats. The 150 px table above rises from 152 to 0 over 152
                // frames.
                if (scrollDir == 0) {
                    if (tableViewHeight - tableHeight > 0) {
                        if (--tableScrollY <= 0) {
                            scrollDir = scrollDir ^ 1;
                        }
                    } else if (--tableScrollY < tableViewHeight - tableHeight) {
                        scrollDir = scrollDir ^ 1;
                    }
                } else {
                    if (tableViewHeight - tableHeight < 0) {
                        if (++tableScrollY >= 0) {
                            scrollDir = scrollDir ^ 1;
                        }
                    }
                }
                int charOffset = 0;
                int row, col, i;
                for (row = 0; row < hiscoreTexts.length; row++) {
                    // Rows wholly outside the viewport are skipped; partly visible ones are drawn
                    // and cut by the clip.
                    int rowY = tableScrollY + textStartY + row * rowHeight;
                    if (textStartY > rowY + rowHeight || textStartY + tableViewHeight < rowY) {
                        continue;
                    }

                    // With equal-width characters the whole row is drawn one pixel up and left in
                    // a fixed colour first, and the per-character drawing lands on top as the row
                    // itself.
                    if (charWidthSpread == 0) { // тень под строкой
                        UiHelper.setColor(gr2, 0x606060);
                        UiHelper.drawString(gr2, hiscoreTexts[row].toString(), (tableX - 1), (rowY - 1), 0);
                    }
                    // Even rows step forward through the palette from paletteShift, odd rows start
                    // half the palette away and step backward, so neighbouring rows ripple in
                    // opposite directions; the highlighted row ORs 0xf00000 into each colour.
                    if ((row & 1) == 0) {
                        i = paletteShift;
                        for (col = 0; col < rowLength; col++) {
                            char ch = hiscoreTexts[row].charAt(col);
                            if (charWidthSpread != 0) {
                                // Centres the character in its cell: a 4 px character in a 10 px
                                // cell is offset (10 - 4) / 2 = 3.
                                charOffset = (cellWidth - UiHelper.charWidth(scoreFont, ch)) / 2;
                            }
                            if (row == highlightRow) {
                                UiHelper.setColor(gr2, palette[i] | 0xf00000);
                            } else {
                                UiHelper.setColor(gr2, palette[i]);
                            }
                            UiHelper.drawChar(gr2, ch, (tableX + col * cellWidth
                                    + charOffset), rowY, 0);
                            i++;
                            if (i >= palette.length) {
                                i = 0;
                            }
                        }
                    } else {
                        i = (paletteShift + (palette.length / 2)) % palette.length;
                        for (col = 0; col < rowLength; col++) {
                            char ch = hiscoreTexts[row].charAt(col);
                            if (charWidthSpread != 0) {
                                charOffset = (cellWidth - UiHelper.charWidth(scoreFont, ch)) / 2;
                            }

                            if (row == highlightRow) {
                                UiHelper.setColor(gr2, palette[i] | 0xf00000);
                            } else {
                                UiHelper.setColor(gr2, palette[i]);
                            }

                            UiHelper.drawChar(gr2, ch, (tableX + col * cellWidth
                                            + charOffset),
                                    tableScrollY + textStartY + row * rowHeight, 0);
                            i--;
                            if (i < 0) {
                                i = palette.length - 1;
                            }
                        }
                    }
                }
                gr2.setClip(0, 0, screenWidth, screenHeight);
                gr2.setClip(0, 0, screenWidth, screenHeight);

                // The title takes the colour of the first character of even rows and is drawn with
                // the full-screen clip.
                UiHelper.setColor(gr2, palette[paletteShift]);
                UiHelper.drawString(gr2, title, titleX, titleY, 128);
            } else if (state == 5) { // выход
                // Exit screen: quit is set and paint returns without labels, so the run loop ends.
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
        // Labels are drawn over whatever the screen drew; each call returns at once when its text
        // is null.
        drawText(gr, 1);
        // A suspend requested during this paint is finished now: GameCanvas2.pauseGame names the
        // next state, or else the menu opens with cursor 1.
        if (pendingSuspend == 1) {
            int next = GameCanvas2.pauseGame();
            pendingSuspend = 0;
            if (next != -1) {
                prepareAndStart(next);
            } else {
                cursor = 1;
                prepareAndStart(1);
            }
        }
        painting = 0;
    }

    /**
     * Key state goes to KeyMap and the code is kept for handleKey; a zero code never replaces a
     * pending key.
     */
    public final void keyPressed(int keyCode) {
        KeyMap.pressKey(keyCode);
        if (keyCode != 0) {
            keypressed = keyCode;
        }
    }

    public final void keyReleased(int keyCode) {
        KeyMap.releaseKey(keyCode);
    }

    /**
     * Ignored while GameCanvas2 reports the size locked. After loading, turning landscape drops
     * the cached wrapping and pauses a running resumable game; turning back restores the no-shadow
     * setting and, if a game can be resumed or is paused, clears paused and calls resumeGame,
     * which goes through suspendGame and so pauses again and lets pauseGame or the menu take over.
     */
    public final void sizeChanged(int w, int h) {
        if (GameCanvas2.isSizeLocked()) {
            return;
        }
        screenWidth = w;
        screenHeight = h;
        redraw = true;
        relayout = 1;
        GameCanvas2.setScreenSize(screenWidth, screenHeight);
        if (loaded == 1) {
            if (screenWidth > screenHeight) {
                fctLinesNum = -1;
                wideScreen = true;
                if (canResume == 1 && paused == 0) {
                    paused = 1;  // пауза
                }
            } else if (wideScreen) {
                wideScreen = false;
                fctLinesNum = -1;
                if (shadow == 1) {
                    UiHelper.setNoShadow(true);
                }
                shadow = 0;
                if (canResume == 1 || paused == 1) {
                    paused = 0;
                    resumeGame();
                }
            }
        }
    }

    /**
     * Puts the text under key m on the right soft key in states 2 and 4, unless a custom right
     * label is set.
     */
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

    /**
     * Side 0 is bottom-left, 1 bottom-right; each box is as wide as its text and
     * GameCanvas2.softKeyHeight tall, so a 30 px right text on a 176 px screen gets rightX = 146.
     * A null text only hides the label and keeps the old box.
     */
    private static void showText(String text, int side) {
        if (side == 0) {
            left = text;
            if (text == null) {
                return;
            }
            leftWidth = UiHelper.stringWidth(labelFont, left);
            leftHeight = GameCanvas2.softKeyHeight;
            leftY = screenHeight - leftHeight;
            return;
        }
        if (side == 1) {
            right = text;
            if (text == null) {
                return;
            }
            rightWidth = UiHelper.stringWidth(labelFont, right);
            rightHeight = GameCanvas2.softKeyHeight;
            rightX = screenWidth - rightWidth;
            rightY = screenHeight - rightHeight;
        }
    }

    /**
     * Only the text is nulled; the box stays for the next showText.
     */
    public static void clearText(int side) {
        if (side == 0) {
            left = null;
            return;
        }
        if (side == 1) {
            right = null;
        }
    }

    /**
     * Draws a label in white, clipped to and centred in its box, so a 30 px text in a 40 px box
     * starts 5 px in; the caller's clip is saved and restored around it.
     */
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
            textWidth = UiHelper.stringWidth(labelFont, txt);
        }
        int sX = gr.getClipX();
        int sY = gr.getClipY();
        int sW = gr.getClipWidth();
        int sH = gr.getClipHeight();
        gr.setClip(x, y, w, h);
        UiHelper.setColor(gr, 0xffffff);
        UiHelper.setFont(gr, labelFont);
        UiHelper.drawString(gr, txt, x + (w - textWidth) / 2, y + (h - labelFontHeight) / 2, 0);
        gr.setClip(sX, sY, sW, sH);
    }

    /**
     * A first repaint goes out while inputLocked still makes paint return early, then the screen
     * is measured, the shared layout created and input unlocked. Loading runs once, with
     * setProgress repainting the splash between steps, and the frame loop follows until quit is
     * set.
     */
    public final void run() {
        pendingSuspend = 0;
        repaint();
        serviceRepaints();

        screenWidth = getWidth();
        screenHeight = getHeight();
        list = new TextLayout();
        GameCanvas2.setScreenSize(screenWidth, screenHeight);
        inputLocked = false;
        if (loaded != 1) {
            // -2 marks no music playing, so the first menu music request is not taken for a
            // repeat.
            currentMusic = -2;

            // установка размерности шрифтов
            labelFont = UiHelper.defaultFont();
            if (screenHeight > 120 && screenWidth > 120) {
                if (screenHeight > 230 && screenWidth > 230) {
                    font = UiHelper.defaultFont();
                    scoreFont = UiHelper.defaultFont();
                    entryFont = UiHelper.defaultFont();
                } else {
                    font = UiHelper.defaultFont();
                    scoreFont = UiHelper.defaultFont();
                    entryFont = UiHelper.defaultFont();
                }
            } else {
                font = UiHelper.defaultFont();
                scoreFont = UiHelper.defaultFont();
                entryFont = UiHelper.defaultFont();
            }

            setProgress(0);
            stopLabel = "Stop";
            setProgress(5);

            // Settings are read before the sound manager exists so a saved mute disables it at
            // once.
            configLoaded = loadConfig();
            setProgress(10);

            sound = new SoundManager();
            sound.setVolume(20);
            if (configLoaded == 1 && soundOff == 1) {
                sound.disabled = true;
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
                GameCanvas2.initDefaultScores();
            }
            setProgress(38);
            UiHelper.loadFontSlot("/mainfont.png");
            UiHelper.setNoShadow(true);
            setProgress(42);
            labelBuffer = new StringBuffer();
            bundle = new TextBundle("/t");
            setProgress(49);
            // The saved language is applied only when a settings record was read and its index is
            // in range.
            if (configLoaded == 1) {
                if (GameCanvas.languageIndex < TextBundle.getCount()) {
                    TextBundle.selectByName(
                            (String) TextBundle.getNames().elementAt(languageIndex)
                    );
                    TextBundle.getText("fct");
                    TextBundle.getText("mok");
                }
            }
            // Letter groups for digits 2 to 9 in keyCodes order; multi-tap cycles through
            // capitals, then lower case.
            keyLetters = new String[]{
                    "ABCabc", "DEFdef", "GHIghi", "JKLjkl", "MNOmno", "PQRSpqrs", "TUVtuv", "WXYZwxyz",
            };
            TextBundle.getText("mca");
            stopLabel = TextBundle.getText("m");

            setProgress(56);
            setProgress(59);
            setProgress(70);
            setProgress(63);
            musicId = sound.createPlayer("/ti.mid");

            GameCanvas2.initGame();

            setProgress(100);
            System.gc();
            // upTime starts the one-second splash countdown, menu music is queued for the first
            // menu frame, and loaded is set last because paint, handleKey and showNotify treat it
            // as the end of loading.
            upTime = System.currentTimeMillis();
            menuMusicPending = 1;
            tick = 0;
            loaded = 1;
        }
        // Each frame waits out a running paint, applies queued touches before the key so the
        // synthetic codes they store are handled in the same frame, advances an unpaused game and
        // repaints synchronously. With rate 80 and a 30 ms frame it sleeps 50 ms; a slower frame
        // does not sleep.
        while (quit == 0) {
            long frameStart = GameCanvas2.timeMillis();
            while (painting == 1) {
                Thread.yield();
            }
            updateTouch();
            handleKey();
            if (state == 2 && paused == 0) {
                GameCanvas2.updateGame();
            }
            repaint();
            serviceRepaints();
            long frameTime = GameCanvas2.timeMillis() - frameStart;
            if (frameTime < rate) {
                try {
                    Thread.sleep(rate - frameTime);
                } catch (Exception e) {
                }
            }
        }
        // After quit the sounds stop, settings are saved and the midlet is destroyed, any failure
        // being ignored.
        stopSounds();
        saveConfig();
        try {
            midlet.destroyApp(false);
        } catch (Exception e) {
        }
    }

    // обработчик нажатий по режимам
    private static void handleKey() {
        // Consumes at most one pending key per call, and none in landscape, while painting or
        // during another dispatch. The key is routed by state; a returned next state above -1 is
        // applied, and outside the game KeyMap.keyState is cleared so held keys do not carry into
        // the new screen.
        int next = -1;
        if (wideScreen) {
            return;
        }

        if (keypressed != 0 && painting != 1 && !inputLocked) {
            int key = keypressed;
            keypressed = 0;
            // Locks input so paint skips frames while the key may be changing state.
            inputLocked = true;

            switch (state) {
                case 0:
                    if (loaded == 1) {
                        endLoadingScreen();
                    }
                    break;
                case 1:
                    GameCanvas2.dispatchKey(state, key);
                    break;
                case 2:
                    GameCanvas2.dispatchCommand(key);
                    break;
                case 3:
                    // Help: up and down scroll a line, left pages up, right and the left soft key
                    // page down, and fire or the right soft key return to prevState.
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
                    // Leaving the table drops its rows, so the next visit rebuilds them with
                    // current scores.
                    if (KeyMap.isRightSoftKey(key) || KeyMap.isLeftSoftKey(key)
                            || KeyMap.isFire(key)) {
                        clearText(1);
                        prepareAndStart(prevState);
                        hiscoreTexts = null;
                        System.gc();
                    }
                    break;
                case 41: // ввод рекорда
                    // The right soft key abandons entry for the menu; the left soft key or fire
                    // stores the score.
                    if (KeyMap.isRightSoftKey(key)) {
                        prepareAndStart(1);
                        break;
                    }
                    if (KeyMap.isLeftSoftKey(key) || KeyMap.isFire(key)) {
                        saveScore();
                    }
                    break;
                default:
                    // GameCanvas2 handles keys for its own states and returns the next state, or
                    // -1 to stay.
                    next = GameCanvas2.handleMenuKey(key, state);
                    break;
            }
            if (next > -1) {
                prepareAndStart(next);
            }
            inputLocked = false;
            if (state != 2) {
                KeyMap.keyState = 0;
            }
        }
    }

    // % загрузки
    public static void setProgress(int percent) {
        // Repaints synchronously only when the value rises, so each loading step on the run thread
        // shows at once; an equal or lower value, such as 14 right after 15, returns without
        // repainting, and values above 100 become 100.
        if (percent <= progress) {
            return;
        }
        if (percent > 100) {
            progress = 100;
        } else {
            progress = percent;
        }

        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * Central screen switch. A request for the current state ends early, and state 10 only toggles
     * sound. Any other request waits 100 ms, clears both labels, prepares the target, may be
     * redirected by GameCanvas2.nextScreen, then stores the state and shows the stop label where
     * hasStopKey allows.
     */
    private static void prepareAndStart(int newState) {
        // Flags from an earlier call are cleared first, so only this call's choices act below.
        pendingGameEntry = 0;
        gameInitPending = 0;
        if (GameCanvas.state == newState) {
            return;
        }

        // The screen being left becomes prevState, with its cursor, unless the target is the sound
        // toggle or -1.
        if (prevState != GameCanvas.state && newState != 10
                && newState != -1) {
            prevState = GameCanvas.state;
            oldCursor = cursor;
        }
        // Returning to the menu from a state above 50, or from one above 4 with no resumable game,
        // restores the saved cursor.
        if (GameCanvas.state > 50
                && newState == 1) {
            cursor = oldCursor;
        } else if (GameCanvas.state > 4 && newState == 1 && canResume == 0) {
            cursor = oldCursor;
        }

        // Toggles sound and saves the setting without changing screens: on restores volume 20 and
        // queues menu music, off mutes and stops everything.
        if (newState == 10) { // переключение звука
            if (soundOff == 1) {
                soundOff = 0;
                sound.disabled = false;
                sound.setVolume(20);
                menuMusicPending = 1;
            } else {
                sound.setVolume(0);
                soundOff = 1;
                sound.disabled = true;
                stopSounds();
                menuMusicPending = 0;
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
        if (newState == 2 && GameCanvas.state == 1) {
            pendingGameEntry = 1;
            gameInitPending = 1;
        } else if (newState == 5) {
            GameCanvas.stopSounds();
        } else if (newState == 1) {
            resetAll();
        } else if (newState == 4) {
            GameCanvas.stopSounds();
            pendingGameEntry = 2;
        } else if (newState == 40) {
            if (GameCanvas.state != 41
                    && GameCanvas.state != 1) {
                menuMusicPending = 1;
            }
        } else if (newState == 41) {
            // Builds the entry screen from the texts under sti and sgr, the latter followed by the
            // rank GameCanvas2.score would take, and fits it to the screen.
            list.reset();
            helpString = TextBundle.getText("sti");
            rankText = new StringBuffer().append(TextBundle.getText("sgr")).append(" ")
                    .append(scores.findRank(GameCanvas2.score)).toString();
            list.parseText(helpString);
            list.parseText(rankText);
            list.parseText("blablabla");
            UiHelper.drawFrame(list, screenWidth, screenHeight);
            menuMusicPending = 1;
        } else if (newState != 3 && newState != 11) {
            if (GameCanvas.state == 1) {
                oldCursor = cursor;
            }
            newState = GameCanvas2.nextScreen(GameCanvas.state, newState);
            if (newState == 2) {
                pendingGameEntry = 1;
                gameInitPending = 1;
            }
        }
        if (prevState != GameCanvas.state && newState != 10
                && newState != -1) {
            prevState = GameCanvas.state;
            oldCursor = cursor;
        }
        GameCanvas.state = newState;

        if (GameCanvas2.hasStopKey(newState)) {
            showStopLabel();  // правая нижняя кнопка
        }
        redraw = true;
        relayout = 1;

        // Entering the game: state becomes 2 whatever was requested, the game frame delay is
        // adopted, and with gameInitPending sounds stop, GameCanvas2.setUpGame runs and canResume
        // becomes 1.
        if (pendingGameEntry > 0) {
            System.gc();
            if (pendingGameEntry == 2) {
                GameCanvas2.enterGame();
            }
            pendingGameEntry = 0;
            rate = GameCanvas2.gameFrameDelay;
            GameCanvas.state = 2;
            if (GameCanvas2.hasStopKey(newState)) {
                showStopLabel();  // правая нижняя кнопка
            }
            paused = 0;

            if (gameInitPending == 1) {
                gameInitPending = 0;
                GameCanvas.stopSounds();
                GameCanvas2.setUpGame();
                paused = 0;
                canResume = 1;
            }
        }
        System.gc();
    }

    /**
     * Pauses a running game and returns the state GameCanvas2.pauseGame chooses, or -1. During a
     * paint the pause is only flagged for paint to finish; if pauseGame returns -1 the menu opens
     * with cursor 1. An already paused game returns -1 untouched.
     */
    private static int suspendGame() {
        if (paused == 0) {
            paused = 1;  // пауза
            if (painting == 1) {
                // идет отрисовка, выполним после нее
                pendingSuspend = 1;
                return -1;
            }
            int next = GameCanvas2.pauseGame();
            if (next != -1) {
                return next;
            }

            cursor = 1;
            prepareAndStart(1);
        }
        return -1;
    }

    /**
     * Starts a screen with no resumable game: labels cleared, canResume 0, the menu reset through
     * resetAll, cursor set to slot, then prepareAndStart.
     */
    public static void enterState(int newState, int slot) {
        clearText(0);
        clearText(1);
        canResume = 0;
        cursor = 2;

        resetAll();
        if (cursor > -1) {
            cursor = slot;
        }
        prepareAndStart(newState);
    }

    public static void resumeGame() {
        int next = suspendGame();
        if (next != -1) {
            prepareAndStart(next);
        }
    }

    /**
     * The label font height is measured here, before any label is drawn, then state 70 is entered
     * and the splash images are released.
     */
    private static void endLoadingScreen() {
        UiHelper.charWidth(labelFont, ' ');

        labelFontHeight = UiHelper.getFontHeight(labelFont);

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

    /**
     * Queues menu music when coming from the game or from states below 1, then lets GameCanvas2
     * rebuild the main menu.
     */
    private static void resetAll() {
        clearText(0);
        clearText(1);

        Math.max(UiHelper.charWidth(font, '<'), UiHelper.charWidth(font, '>'));

        if (state == 2 || state < 1) {
            menuMusicPending = 1;
        }
        GameCanvas2.enterMainMenu();
    }

//==========================================================================
// menu navigation and labels, settings, music

    // пункты меню с отрицательным id пропускаются
    public static void handleNavigation(int key, byte[] itemIds) {

        // Moves cursor over itemIds, skipping negative ids and, in the menu, id 4 while nothing
        // can be resumed; reaching an end inside the skip loop wraps. With ids {-1, 2, 3, -1} and
        // cursor 2, down hits index 3, wraps to 0 and steps to 1; up from 1 hits 0, wraps to 3 and
        // steps to 2. Fire or the left soft key go to the selected id as a state.
        if (KeyMap.isDown(key)) // DOWN
        {
            cursor++;
            while (itemIds[cursor] < 0 || (state == 1
                    && itemIds[cursor] == 4 && canResume == 0)) {
                if (cursor == itemIds.length - 1) {
                    cursor = 0;
                }
                cursor++;
            }
        } else if (KeyMap.isUp(key)) // UP
        {
            cursor--;
            while (itemIds[cursor] < 0 || (state == 1
                    && itemIds[cursor] == 4 && canResume == 0)) {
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

    /**
     * Menu labels come from text keys by item id; other states, or ids not listed, use
     * GameCanvas2.getOptionLabel. The sound item appends on or off from soundOff.
     */
    public static String getLabel(int optionId) {
        if (state == 1) {
            if (optionId == -1) {
                return "n/a";
            } else if (optionId == 4) {
                if (canResume == 1) {
                    return (TextBundle.getText("mre"));
                } else {
                    // An unavailable resume item gets an empty label and moves the cursor to 2 as
                    // a side effect.
                    cursor = 2;
                    return "";
                }
            } else if (optionId == 2) {
                return (TextBundle.getText("mst"));
            } else if (optionId == 3) {
                return (TextBundle.getText("mhe"));
            } else if (optionId == 10) {
                labelBuffer.setLength(0);
                labelBuffer.append(TextBundle.getText("mso"));
                labelBuffer.append(" ");
                labelBuffer.append(soundOff == 1
                        ? TextBundle.getText("off") : TextBundle.getText("on"));
                return labelBuffer.toString();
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

    /**
     * Reads Cfg in the order saveConfig writes it: a nonzero marker byte, language index,
     * soundOff, available, player name, then GameCanvas2's own fields. Returns 1 only when all
     * were read; a missing record gives 0, and a failure part way keeps the fields already set.
     */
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
                GameCanvas.languageIndex = dis.readInt();
                soundOff = dis.readByte();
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

    /**
     * Writes marker 1 and then the fields loadConfig reads, in the same order, so the two must
     * change together. Exceptions are ignored; configLoaded becomes 1 only when saveRecord
     * returns.
     */
    public static void saveConfig() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            dos.writeByte(1);
            dos.writeInt(GameCanvas.languageIndex);
            dos.writeByte(soundOff);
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

    /**
     * Mode 0 requests are ignored when that track is already current, so repeated menu-music calls
     * do not restart it. Nothing plays while soundOff is 1. After any other mode, currentMusic
     * drops to -1, so the next mode-0 request plays even the same track.
     */
    public static void playSound(int trackId, int mode) {
        if ((mode == 0 && currentMusic == trackId)
                || sound == null || trackId < 0) {
            return;
        }
        if (soundOff == 0) {
            currentMusic = trackId;
            sound.play(trackId, mode);
        }

        if (mode != 0 && currentMusic > -1) {
            currentMusic = -1;
        }
    }

    /**
     * currentMusic becomes -2 so any later music request is treated as new.
     */
    public static void stopSounds() {
        currentMusic = -2;
        if (sound != null) {
            sound.stopAll();
        }
    }

//======================================================================
// name entry field: multi-tap input and drawing

    private static int blinkWidth = 0;         // ширина выделения набираемой буквы

    private static String inputText = "";

    /**
     * Letter still being chosen by repeated presses, "_" when none, or empty once setInputText
     * finds the text full.
     */
    private static String cursorChar = "_";

    /**
     * Becomes -1 after a commit or deletion, so the next press of the same key starts a new
     * letter.
     */
    private static int lastKeyCode = 0;   // последняя нажатая цифровая клавиша
    private static int repeatCount = 0;   // номер буквы в группе клавиши
    private static boolean firstInput = true;
    /**
     * Letters are committed only while fewer than maxLength - 1 are stored, so at most 5 committed
     * plus one pending letter show.
     */
    private static int maxLength = 6;      // max входного текста для хайскора

    /**
     * Index c here selects keyLetters[c], so the 2 key gives the first group.
     */
    public static int[] keyCodes = new int[]{KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9};

    public static String[] keyLetters = new String[8];

    /**
     * Draws the text with a caret at its end: a blinking vertical line when no letter is pending,
     * otherwise a block blinkWidth wide over the text's right end, shrinking as tickInput counts
     * blinkWidth down.
     */
    public static void drawCursorText(Graphics gr, int pointX, int pointY) {
        String text = currentInputText();
        int textWidth = UiHelper.stringWidth(font, text);
        UiHelper.setColor(gr, 0xffffff);
        if (blinkWidth == 0) {
            if (tick % 20 > 10) {
                UiHelper.drawLine(gr, pointX - blinkWidth + textWidth, pointY, pointX - blinkWidth + textWidth,
                        pointY + UiHelper.getFontHeight(font));
            }
        } else {
            // курсор
            UiHelper.fillRect(gr, pointX - blinkWidth + textWidth, pointY, blinkWidth, UiHelper.getFontHeight(font));
        }
        UiHelper.setColor(gr, 0xffffff);
        UiHelper.drawString(gr, text, pointX, pointY, 0);
    }

    public static void drawCenteredText(Graphics gr, int lineY) {
        String text = currentInputText();
        int textWidth = UiHelper.stringWidth(font, text);
        int pointX = (screenWidth - textWidth) >> 1;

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

    /**
     * While a letter is pending each call counts blinkWidth down, and once it is 0 the letter is
     * committed if there is room: with A 7 px wide, seven calls reach 0 and the eighth commits it.
     */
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

    /**
     * A text already maxLength long gets no placeholder.
     */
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
        // Digits 2 to 9 pick letters: pressing the same key again moves on through its group,
        // wrapping, so 7 pressed five times gives p. A different digit first commits the pending
        // letter if there is room, else replaces it. Fire, right, up and down change nothing; any
        // other key deletes the pending letter, or the last committed one when none is pending.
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
        // The highlight is at least 5 px wide, and the same width sets how many tickInput calls
        // pass before the letter is committed.
        blinkWidth = Math.max(UiHelper.charWidth(font, keyLetters[c].charAt(
                repeatCount % keyLetters[c].length())), 5);
        lastKeyCode = keyCode;

        return inputText + cursorChar;
    }


//======================================================================
// touch handling

    // тройки: x, y, тип (0 - нажатие, 1 - перетаскивание, 2 - отпускание)
    private static int[] touchEvents = new int[10 * 3];
    /**
     * Counts ints in touchEvents, three per event, not events.
     */
    private static int touchCount;
    private static int lastY;
    private static int dragAccum;

    private static int lastX;
    private static int dragAccumX;

    /**
     * Set once a drag has scrolled or produced a key, so the release does not also count as a tap.
     */
    private static boolean dragHandled = false;

    /**
     * Replays queued pointer events in arrival order on the run thread, then empties the queue.
     * Any queued touch first discards a pending key, and the handlers may store synthetic key
     * codes for handleKey.
     */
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
                // Help records the start only when its text is longer than the view, the table
                // records both coordinates, the entry screen stores the score at once, and other
                // screens get the press through GameCanvas2.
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
                            // Each full line height of drag scrolls one line against the finger,
                            // keeping the remainder: with 12 px lines a 30 px downward drag
                            // scrolls up twice and keeps 6 px.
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
                        // The first axis to pass 16 px, horizontal checked first, yields one right
                        // or left key code per gesture, by drag direction.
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
                // Releases strictly inside a visible label box become codes 1006 or 1007 and skip
                // the state handling.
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
                        // A release that was not a drag becomes a fire key, which handleKey treats
                        // as leaving help.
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
                            // Emptying the count also ends this loop, so events queued behind a
                            // screen change are dropped instead of reaching the new screen.
                            touchCount = 0;
                        }
                }
            }
        }

        touchCount = 0;
    }

    /**
     * Grows the queue by 30 ints, ten events, once the count reaches capacity - 3: a 30-int queue
     * grows when the count is 27.
     */
    private static void ensureTouchCapacity() {
        int capacity = touchEvents.length;
        if (touchCount >= capacity - 3) {
            int[] newTouchEvents = new int[capacity + 30];
            System.arraycopy(touchEvents, 0, newTouchEvents, 0, capacity);
            touchEvents = newTouchEvents;
        }
    }

    /**
     * Pointer callbacks only append x, y and a type code; updateTouch interprets them on the next
     * frame.
     */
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

    /**
     * The highlight row is the rank the score takes, found before adding it; settings are saved
     * with the player name, the trimmed name and score are stored, and the table opens. prevState
     * and oldCursor are set afterwards so leaving the table returns to the menu with cursor 2.
     */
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
