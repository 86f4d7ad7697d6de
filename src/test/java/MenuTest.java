/*
 * Drives the game's main menu and its sub-screens through GameHarness and the StartTest helpers.
 * Each test starts a fresh game, presses keys, waits for screen states and then reads game statics
 * and calls game methods by reflection. Some tests first change the suite's jad properties through
 * the private jad field of Common. One test puts a proxy in place of the emulator behind
 * MIDletBridge to record platformRequest links. Each test stops its harness in a finally block.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.util.JadProperties;

/** The main menu's items: options, language, help, about, high scores, exit, the more-games offer. */
public class MenuTest {

    /**
     * Taken from StartTest so both test classes send the same codes to the game.
     */
    static final int F = StartTest.F, L = StartTest.L, R = StartTest.R, UP = StartTest.UP, DOWN = StartTest.DOWN;

    static void key(GameHarness h, int code) throws Exception {
        StartTest.key(h, code);
    }

    static int item(GameHarness h) {
        return StartTest.item(h);
    }

    /** A property of the MIDlet suite, as the jad gives it (--propertiesjad). */
    static void appProperty(String name, String value) throws Exception {
        // Common keeps the suite's jad in a private field, so it is reached by reflection on the
        // emulator that MIDletBridge holds. Each boot makes a new Common, so callers set
        // properties after GameHarness.start and before toMenu.
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        ((JadProperties) jad.get(MIDletBridge.getMicroEmulator())).getMainAttributes().putValue(name, value);
    }

    /**
     * Returns a started game on the main menu; the caller must stop it.
     */
    static GameHarness menu() throws Exception {
        GameHarness h = GameHarness.start();
        StartTest.toMenu(h, true);
        return h;
    }

    /** Opens main-menu item id. */
    static void open(GameHarness h, int id, int state) throws Exception {
        StartTest.select(h, id);
        key(h, F);
        StartTest.await(h, state);
    }

    static void back(GameHarness h, int key, int state) throws Exception {
        key(h, key);
        StartTest.await(h, state);
        // State 1 is the main menu, and only there is the panel check meaningful.
        if (state == 1) {
            assertTrue(StartTest.panelClosed(h)); // the menu under the panel shows again
        }
    }

    @Test
    public void anOptionToggledIsSavedAndComesBackAfterARestart() throws Exception {
        GameHarness h = menu();
        open(h, 60, 60);
        // The options list as ids, bounded by -1 at both ends.
        assertArrayEquals(new byte[]{-1, 10, 64, 61, 62, 63, 100, -1}, StartTest.menu(h));
        assertEquals(23, h.getInt("GameCanvas2", "panelId"));
        StartTest.select(h, 61);
        assertEquals("Cursor: Free", h.call("GameCanvas2", "getOptionLabel", 61));
        // The toggle is read back through getOptionLabel instead of a field, so the displayed
        // caption is what is checked: Free becomes Grid.
        key(h, F);
        assertEquals("Cursor: Grid", h.call("GameCanvas2", "getOptionLabel", 61));
        StartTest.select(h, 63);
        key(h, L);
        assertEquals("Tutorial: On", h.call("GameCanvas2", "getOptionLabel", 63));
        // Back on the main menu before the restart. restart passes the in-memory record stores
        // (--rms memory) on to the new emulator, so the options come back only if they were saved
        // to a store.
        back(h, R, 1);
        h = GameHarness.restart(h);
        try {
            StartTest.toMenu(h, false);
            assertEquals("Cursor: Grid", h.call("GameCanvas2", "getOptionLabel", 61));
            assertEquals("Tutorial: On", h.call("GameCanvas2", "getOptionLabel", 63));
        } finally {
            h.stop();
        }
    }

    @Test
    public void choosingAnotherLanguageReloadsEveryTextAndSavesIt() throws Exception {
        GameHarness h = menu();
        try {
            open(h, 60, 60);
            StartTest.select(h, 100);
            key(h, F);
            // The language choice screen has its own state, 100, and lists two languages.
            StartTest.await(h, 100);
            assertArrayEquals(new byte[]{-1, 101, 102, -1}, StartTest.menu(h));
            assertEquals(101, item(h));
            key(h, DOWN);
            key(h, F);
            StartTest.await(h, 60); // back in the options
            assertEquals("Deutsch", h.call("TextBundle", "getCurrentName"));
            assertEquals("Optionen", StartTest.text(h, "mopt"));
            byte[] cfg = (byte[]) h.call("UiHelper", "loadRecord", "Cfg");
            // Deutsch is language 1. If the int is written big-endian, only its last byte, cfg[4],
            // holds a value this small.
            assertEquals(1, cfg[4]); // the saved language: int after the first byte
            back(h, R, 1);
            open(h, 51, 51);
            key(h, F);
            StartTest.playing(h); // in the game the right soft key's caption too
            // The in-game right soft key's caption is also translated, not just the menu texts.
            assertEquals("Menü", h.get("GameCanvas", "right"));
        } finally {
            h.stop();
        }
    }

    @Test
    public void aHelpTextOpensScrollsAndGoesBackToTheHelpMenu() throws Exception {
        GameHarness h = menu();
        try {
            // Resized before the help text opens, so the text needs scrolling; the finally block
            // restores 240x320.
            StartTest.resize(h, 176, 208); // a smaller phone: the rules do not fit in the panel
            open(h, 80, 80);
            assertArrayEquals(new byte[]{-1, 81, 82, 83, -1}, StartTest.menu(h));
            StartTest.select(h, 82);
            key(h, F);
            StartTest.await(h, 91);
            assertEquals(18, h.getInt("GameCanvas2", "panelId"));
            Object text = h.get("GameCanvas2", "infoPanel");
            assertEquals(StartTest.text(h, "mhtx1"), h.call("GameCanvas2", "getHelpText"));
            assertEquals(0, scrollTop(text));
            key(h, DOWN);
            key(h, DOWN);
            // Each DOWN scrolls one step, so 0 becomes 2 after two presses, and one UP gives 1.
            assertEquals(2, scrollTop(text));
            key(h, UP);
            assertEquals(1, scrollTop(text));
            back(h, R, 80);
            // Going back leaves the help menu's cursor on the text that was opened.
            assertEquals(82, item(h));
            back(h, R, 1);

            // a text may end in a percent sign, and a word in bold goes on after the plain text before it
            Object layout = h.type("TextLayout").newInstance();
            // The layout is painted into a 200x40 image so the span of non-white columns can be
            // measured.
            h.call(layout, "parseText", "ab%bcd%");
            h.call(layout, "layout", 0, 0, 200, 40, 0);
            Image image = Image.createImage(200, 40);
            h.call(layout, "paint", image.getGraphics(), Boolean.TRUE, Boolean.FALSE);
            int[] rgb = new int[200 * 40];
            image.getRGB(rgb, 0, 200, 0, 0, 200, 40);
            // A blank image leaves right below left, which makes the assertion below fail.
            int left = 200, right = -1;
            for (int i = 0; i < rgb.length; i++) {
                if ((rgb[i] & 0xffffff) != 0xffffff) {
                    left = Math.min(left, i % 200);
                    right = Math.max(right, i % 200);
                }
            }
            // The inked span must be at least the width of "abcd%" in the small plain system font,
            // minus 2 pixels of slack. It falls short if the bold word is drawn over the plain
            // text or the trailing percent sign is lost.
            assertTrue(right - left >= Font.getFont(0, 0, 8).stringWidth("abcd%") - 2);
        } finally {
            StartTest.resize(h, GameHarness.WIDTH, GameHarness.HEIGHT);
            h.stop();
        }
    }

    private static int scrollTop(Object layout) throws Exception {
        // Only the object's own class is searched, not its superclasses as GameHarness.field does.
        Field f = layout.getClass().getDeclaredField("scrollTop");
        f.setAccessible(true);
        return f.getInt(layout);
    }

    @Test
    public void aboutShowsTheSuiteNameVersionAndVendorAndTheCredits() throws Exception {
        GameHarness h = GameHarness.start();
        try {
            // Set before the menu is reached. The expected about text is the name, "Version: "
            // with the version, a blank line, the vendor, a blank line and the credits.
            appProperty("MIDlet-Name", "Tower Defence");
            appProperty("MIDlet-Version", "1.0.0");
            appProperty("MIDlet-Vendor", "Games");
            StartTest.toMenu(h, true);
            // About opens the same text screen (91, panel 18) as a help text.
            open(h, 84, 91);
            assertEquals(18, h.getInt("GameCanvas2", "panelId"));
            assertEquals("Tower Defence\nVersion: 1.0.0\n\nGames\n\n" + StartTest.text(h, "mcred"),
                    h.call("GameCanvas2", "getHelpText"));
            back(h, R, 1);
            assertEquals(84, item(h));
        } finally {
            h.stop();
        }
    }

    @Test
    public void theHighScoreTableListsTheSeededNames() throws Exception {
        GameHarness h = menu();
        try {
            open(h, 92, 92);
            assertEquals(19, h.getInt("GameCanvas2", "panelId"));
            Object scores = h.get("GameCanvas", "scores");
            // The seeded table is read at positions 1 and 10.
            assertEquals("ANNA", h.call(scores, "getName", 1));
            assertEquals(5000, h.call(scores, "getScore", 1));
            assertEquals("JONAS", h.call(scores, "getName", 10));
            // Gives the game time to paint the table before the screen is examined.
            Thread.sleep(500);
            assertTrue(StartTest.painted(h, 0, 120, GameHarness.WIDTH, 150) > 2000);
            back(h, F, 1);
        } finally {
            h.stop();
        }
    }

    @Test
    public void exitAsksThenEndsTheMidletThroughDestroyApp() throws Exception {
        GameHarness h = menu();
        try {
            // This key on the main menu opens the exit question at once, without moving the cursor
            // to Exit.
            key(h, R);
            StartTest.await(h, 99);
            assertEquals(15, h.getInt("GameCanvas2", "panelId"));
            assertEquals("OK", h.get("GameCanvas", "left"));
            assertEquals("Cancel", h.get("GameCanvas", "right"));
            // Cancelling returns to the main menu; opening Exit from the menu reaches the same
            // state 99.
            back(h, R, 1);
            open(h, 99, 99);
            key(h, L);
            // Confirming passes through state 78. The MIDlet then ends, and Init.canvas is set
            // back to null.
            StartTest.await(h, 78);
            StartTest.await(h, 5); // after 5 s
            assertTrue(StartTest.ended());
            assertNull(h.get("Init", "canvas"));
        } finally {
            h.stop();
        }
    }

    /** Links handed to the phone (MIDlet.platformRequest); the phone asks the MIDlet to quit when quit[0]. */
    static MicroEmulator phone(final boolean[] quit, final List<String> links) {
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[]{MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            links.add((String) args[0]);
                            return Boolean.valueOf(quit[0]);
                        }
                        return m.invoke(emulator, args);
                    }
                }));
        return emulator;
    }

    @Test
    public void theMoreGamesOfferShowsOnlyWithTheInfoUrlProperty() throws Exception {
        GameHarness h = GameHarness.start();
        try {
            appProperty("MIDlet-Info-URL", "http://example.com/games");
            boolean[] quit = new boolean[1];
            List<String> links = new ArrayList<String>();
            MicroEmulator real = phone(quit, links);
            StartTest.toMenu(h, true);
            // With the property the offer fills slot 7 of the main menu, which holds -1 without
            // it.
            assertEquals(96, StartTest.menu(h)[7]);
            assertEquals("More games", h.call("GameCanvas2", "getOptionLabel", 96));
            open(h, 96, 96);
            assertEquals(21, h.getInt("GameCanvas2", "panelId"));
            back(h, R, 1);
            // Leaving the offer with the right soft key requests no link.
            assertTrue(links.isEmpty());
            open(h, 96, 96);
            // Confirming makes one request. quit[0] is still false, so the game returns to the
            // main menu.
            key(h, L); // the phone opens the link and the game goes on
            StartTest.await(h, 1);
            assertEquals("[http://example.com/games]", links.toString());
            key(h, R);
            StartTest.await(h, 99);
            key(h, L);
            StartTest.await(h, 78);
            quit[0] = true;
            // The exit screen also calls platformRequest, which makes the second link. This time
            // the answer asks the MIDlet to quit, and it ends.
            key(h, L); // on the exit screen too; this phone needs the MIDlet to quit
            StartTest.await(h, 5);
            assertEquals(2, links.size());
            // The real emulator is put back before the end check and before stop.
            MIDletBridge.setMicroEmulator(real);
            assertTrue(StartTest.ended());
        } finally {
            h.stop();
        }
    }

    @Test
    public void menusWrapAtTheSentinelsAndSkipHiddenItems() throws Exception {
        GameHarness h = menu();
        try {
            assertEquals(51, item(h));
            // From 51 a DOWN skips the hidden 90 and lands on 60.
            key(h, DOWN); // 90 is hidden without a saved game
            assertEquals(60, item(h));
            key(h, UP);
            // From 51, UP passes the leading -1 and wraps to the last visible item, 99.
            key(h, UP); // past the first sentinel to the last item
            assertEquals(99, item(h));
            key(h, UP); // the offer is hidden without the MIDlet-Info-URL property
            assertEquals(-1, StartTest.menu(h)[7]);
            assertEquals(84, item(h));
            key(h, DOWN);
            // From 84, DOWN reaches 99, and the next DOWN wraps past the trailing -1 to 51.
            key(h, DOWN); // past the last sentinel to the first item
            assertEquals(51, item(h));
        } finally {
            h.stop();
        }
    }
}
