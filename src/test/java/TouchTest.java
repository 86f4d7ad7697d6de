import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Pointer input (issue 10) on the 240x320 screen: menu rows, soft-key captions, the map, the name keyboard. */
public class TouchTest {

    private GameHarness h;

    @After
    public void stop() {
        if (h != null) {
            h.stop();
        }
    }

    @Test
    public void tapSelectsAMenuRowAndASecondTapOpensIt() throws Exception {
        h = GameHarness.start();
        SoundTest.toSoundPrompt(h);
        // the sound prompt takes only soft keys: its "OK" caption answers it
        waitCaption();
        tap(10, 312);
        assertTrue(h.waitForState(1, 5000));

        tap(120, 200); // "Options", the second row
        assertEquals(60, ((byte[]) h.get("GameCanvas", "menuItemIds"))[h.getInt("GameCanvas", "cursor")]);
        assertEquals(1, h.state());
        tap(120, 200);
        assertTrue(h.waitForState(60, 5000));
    }

    @Test
    public void tapsOnTheMapMoveTheCursorAndPickAPopupCommand() throws Exception {
        toGame();
        tap(60, 200);
        assertEquals(12, h.getInt("GameCanvas2", "cursorCellX"));
        assertEquals(15, h.getInt("GameCanvas2", "cursorCellY"));
        tap(60, 200); // the cursor's own cell opens the popup
        assertTrue(waitFor("viewMode", 2));
        assertTrue(waitFor("menuX", h.getInt("GameCanvas2", "menuShownX"))); // slid in
        int money = h.getInt("GameCanvas2", "money");
        tap(150, 115); // its selected command: build the first tower
        assertTrue(waitFor("viewMode", 1));
        assertTrue(h.getInt("GameCanvas2", "money") < money);
    }

    @Test
    public void keyboardTapsTypeANameThatIsSavedInTheTable() throws Exception {
        toGame();
        h.set("GameCanvas2", "score", Integer.valueOf(5000));
        // the game is lost: the panel the game shows then, answered by its caption
        Display.getDisplay(h.midlet()).callSerially(new Runnable() {
            public void run() {
                h.call("GameCanvas2", "showPanel", Integer.valueOf(8), Integer.valueOf(-1), Boolean.FALSE);
            }
        });
        assertTrue(waitFor("panelId", 8));
        waitCaption();
        tap(10, 312);
        assertTrue(h.waitForState(93, 10000));
        waitOpen();
        // keys of 20 pixels from (30,210), nine to a row: B, O, B
        tap(60, 220);
        tap(130, 240);
        tap(60, 220);
        assertEquals("BOB", h.call("GameCanvas", "currentInputText"));
        tap(10, 312);
        assertTrue(h.waitForState(92, 5000));
        Object scores = h.get("GameCanvas", "scores");
        assertEquals("BOB", h.call(scores, "getName", Integer.valueOf(2)));
        assertEquals(5000, ((Integer) h.call(scores, "getScore", Integer.valueOf(2))).intValue());
    }

    @Test
    public void dragsScrollAHelpTextAndAListLongerThanItsBox() throws Exception {
        h = GameHarness.start();
        SoundTest.toMainMenu(h, GameHarness.LEFT_SOFT);
        StartTest.resize(h, 176, 208); // a smaller phone: the rules and the options do not fit
        try {
            MenuTest.open(h, 80, 80);
            MenuTest.open(h, 82, 91);
            waitOpen();
            Object text = h.get("GameCanvas2", "infoPanel");
            drag(88, 150, 80);
            int top = (Integer) SoundTest.field(text, "scrollTop");
            assertTrue(top > 0);
            drag(88, 80, 100);
            assertTrue((Integer) SoundTest.field(text, "scrollTop") < top);
            MenuTest.back(h, StartTest.R, 80);
            MenuTest.back(h, StartTest.R, 1);
            MenuTest.open(h, 60, 60); // six items in five rows
            waitOpen();
            drag(88, 140, 90); // up: the last item comes into view; the row under the finger does not open
            assertEquals(2, h.getInt("GameCanvas2", "menuScroll"));
            assertEquals(60, h.state());
            drag(88, 60, 110);
            assertEquals(1, h.getInt("GameCanvas2", "menuScroll"));
        } finally {
            StartTest.resize(h, GameHarness.WIDTH, GameHarness.HEIGHT);
        }
    }

    /** From the start into a new game as Greece, with the opening panels closed by taps. */
    private void toGame() throws Exception {
        h = GameHarness.start();
        SoundTest.toMainMenu(h, GameHarness.LEFT_SOFT);
        tap(120, 176);
        assertTrue(h.waitForState(51, 5000));
        tap(120, 78);
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            int panel = h.getInt("GameCanvas2", "panelId");
            if (h.state() == 2 && panel < 0 && h.getInt("GameCanvas2", "viewMode") == 1) {
                return;
            }
            if (h.state() == 2 && panel >= 0 && h.get("GameCanvas2", "panelWidth").equals(h.get("GameCanvas2", "targetWidth"))) {
                // the next wave's panel by a tap on its text, the others by their "OK" caption
                tap(panel == 6 ? 120 : 10, panel == 6 ? 160 : 312);
            }
        }
        throw new AssertionError("no game");
    }

    private void waitOpen() throws Exception {
        for (int t = 0; t < 250 && !(h.get("GameCanvas2", "panelWidth").equals(h.get("GameCanvas2", "targetWidth"))
                && h.get("GameCanvas2", "panelHeight").equals(h.get("GameCanvas2", "targetHeight"))); t++) {
            Thread.sleep(20);
        }
    }

    private void waitCaption() throws Exception {
        for (int t = 0; t < 250 && h.get("GameCanvas", "left") == null; t++) {
            Thread.sleep(20);
        }
    }

    private boolean waitFor(String name, int value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; h.getInt("GameCanvas2", name) != value; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    /** A press, a move in steps and a release at x, from y0 to y1. */
    private void drag(int x, int y0, int y1) throws Exception {
        org.microemu.DisplayAccess screen = MIDletBridge.getMIDletAccess(h.midlet()).getDisplayAccess();
        screen.pointerPressed(x, y0);
        for (int i = 1; i <= 8; i++) {
            h.settle();
            Thread.sleep(40);
            screen.pointerDragged(x, y0 + (y1 - y0) * i / 8);
        }
        h.settle();
        screen.pointerReleased(x, y1);
        h.settle();
        Thread.sleep(250);
    }

    /** A tap, then time for the game loop to take it. */
    private void tap(int x, int y) throws Exception {
        h.tap(x, y);
        Thread.sleep(250);
    }
}
