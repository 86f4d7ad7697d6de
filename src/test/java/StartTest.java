import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

/** The start: behind the packer's check, from the loading screen through the intro screens to the main menu. */
public class StartTest {

    static final int F = GameHarness.FIRE, L = GameHarness.LEFT_SOFT, R = GameHarness.RIGHT_SOFT;
    static final int UP = GameHarness.UP, DOWN = GameHarness.DOWN;

    /** Presses a key and waits until the game loop has handled it. */
    static void key(GameHarness h, int code) throws Exception {
        h.press(code);
    }

    static void await(GameHarness h, int state) throws Exception {
        assertTrue("state " + state + ", at " + h.state(), h.waitForState(state, 30000));
    }

    /** Waits until a new game runs (state 2 is set before the game is set up). */
    static void playing(GameHarness h) throws Exception {
        await(h, 2);
        for (int i = 0; i < 500 && h.getInt("GameCanvas", "canResume") != 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, h.getInt("GameCanvas", "canResume"));
        h.settle();
    }

    /** The oasys animation, the publisher and the game logo, each skipped by a key. */
    static void intro(GameHarness h) throws Exception {
        await(h, 71);
        key(h, F);
        await(h, 76);
        key(h, F);
        await(h, 77);
        key(h, F);
    }

    /** To the main menu; on a first start English and sound on. */
    static void toMenu(GameHarness h, boolean firstStart) throws Exception {
        intro(h);
        if (firstStart) {
            await(h, 100);
            key(h, F);
        }
        await(h, 75);
        key(h, L);
        await(h, 1);
    }

    static byte[] menu(GameHarness h) {
        return (byte[]) h.get("GameCanvas", "menuItemIds");
    }

    static int item(GameHarness h) {
        return menu(h)[h.getInt("GameCanvas", "cursor")];
    }

    /** Moves down the current menu to item id. */
    static void select(GameHarness h, int id) throws Exception {
        for (int i = 0; i < 12 && item(h) != id; i++) {
            key(h, DOWN);
        }
        assertEquals(id, item(h));
    }

    /** Waits for the panel's close animation to end. */
    static boolean panelClosed(GameHarness h) throws Exception {
        for (int i = 0; i < 150 && (Boolean) h.get("GameCanvas2", "panelVisible"); i++) {
            Thread.sleep(20);
        }
        return !(Boolean) h.get("GameCanvas2", "panelVisible");
    }

    /** Non-black pixels in a part of the screen. */
    static int painted(GameHarness h, int x, int y, int w, int ht) {
        int n = 0;
        for (int j = y; j < y + ht; j++) {
            for (int i = x; i < x + w; i++) {
                if ((h.screen().getRGB(i, j) & 0xffffff) != 0) {
                    n++;
                }
            }
        }
        return n;
    }

    static String text(GameHarness h, String key) {
        return (String) h.call("TextBundle", "getText", key);
    }

    /** Waits until the MIDlet has ended and the emulator's launcher is back. */
    static boolean ended() throws Exception {
        for (int i = 0; i < 250; i++) {
            Launcher launcher = ((Common) MIDletBridge.getMicroEmulator()).getLauncher();
            if (launcher.getCurrentMIDlet() == launcher) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Turns the emulator's screen to w x h, as its resize does. */
    static void resize(GameHarness h, int w, int ht) throws Exception {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, w, ht));
        MIDletBridge.getMIDletAccess(h.midlet()).getDisplayAccess().sizeChanged();
        Thread.sleep(300);
    }

    /** Calls a UiHelper method on a thread of its own; fails if it has not returned within 5 s. */
    static Object returns(final GameHarness h, final String method, final Object... args) throws Exception {
        final Object[] result = new Object[1];
        Thread call = new Thread() {
            public void run() {
                result[0] = h.call("UiHelper", method, args);
            }
        };
        call.setDaemon(true);
        call.start();
        call.join(5000);
        assertFalse(method + " has not returned", call.isAlive());
        return result[0];
    }

    @Test
    public void startsBehindTheCheckAndGoesThroughTheIntroScreensToTheMainMenu() throws Exception {
        GameHarness h = GameHarness.start();
        try {
            await(h, 71);
            assertEquals(GameHarness.WIDTH, h.getInt("GameCanvas2", "screenWidth"));
            assertEquals(10, h.call(h.get("GameCanvas", "scores"), "getCount")); // seeded
            intro(h);
            await(h, 100); // two languages in /t.cfg: the list
            assertArrayEquals(new byte[]{-1, 101, 102, -1}, menu(h));
            assertEquals("Deutsch", h.call("GameCanvas2", "getOptionLabel", 102));
            key(h, F);
            await(h, 75);
            assertEquals("English", h.call("TextBundle", "getCurrentName"));
            assertEquals(17, h.getInt("GameCanvas2", "panelId"));
            key(h, L); // sound on
            await(h, 1);
            assertArrayEquals(new byte[]{-1, 51, -1, 60, 80, 92, 84, -1, 99, -1}, menu(h));
            assertEquals(51, item(h));
            assertEquals("New game", h.call("GameCanvas2", "getOptionLabel", 51));
            assertTrue(panelClosed(h)); // the sound prompt's panel closes over the menu
            // the menu music plays
            int music = h.getInt("GameCanvas", "musicId");
            assertTrue(music >= 0);
            assertEquals(music, h.getInt("GameCanvas", "currentMusic"));
            // the main menu is painted: the logo on black, the menu box under it
            Thread.sleep(300);
            assertEquals(0, h.screen().getRGB(2, 2) & 0xffffff);
            int y = h.getInt("GameCanvas2", "menuListY");
            assertTrue(y > 100);
            assertTrue(painted(h, 0, y, GameHarness.WIDTH, GameHarness.HEIGHT - y) > 2000);
            // a font file's blank lines are passed over
            StringBuffer line = new StringBuffer();
            assertEquals(7, returns(h, "readLine", line, "12\n\n10\n\n", 3));
            assertEquals("10", line.toString());
            returns(h, "readLine", line, "12\n\n10\n\n", 7);
            assertEquals("", line.toString());
        } finally {
            h.stop();
        }
    }

    @Test
    public void introScreensMoveOnByThemselves() throws Exception {
        GameHarness h = GameHarness.start();
        try {
            await(h, 71);
            await(h, 76);
            await(h, 77);
            await(h, 100);
        } finally {
            h.stop();
        }
    }

    @Test
    public void aSecondStartWithTheCfgRecordSkipsTheLanguageListAndKeepsTheChoices() throws Exception {
        GameHarness h = GameHarness.start();
        intro(h);
        await(h, 100);
        key(h, DOWN);
        key(h, F); // Deutsch
        await(h, 75);
        key(h, R); // sound off
        await(h, 1);
        h = GameHarness.restart(h);
        try {
            intro(h);
            await(h, 75); // no language list: the saved one is loaded
            assertEquals("Deutsch", h.call("TextBundle", "getCurrentName"));
            assertEquals(1, h.getInt("GameCanvas", "soundOff"));
            key(h, R);
            await(h, 1);
            assertTrue(h.getInt("GameCanvas", "currentMusic") < 0); // no music
        } finally {
            h.stop();
        }
    }

    @Test
    public void aLanguageTableLineWithFewerFieldsIsRead() throws Exception {
        GameHarness h = GameHarness.start();
        try {
            await(h, 71);
            Vector<?> names = (Vector<?>) h.call("TextBundle", "getNames");
            // a line with the name only, and a last line with two fields and no line end
            names.removeAllElements();
            h.call("TextBundle", "parseBundle", cfg("English\nDeutsch,t2"), Boolean.TRUE);
            assertEquals("[English, Deutsch]", names.toString());
            names.removeAllElements();
            h.call("TextBundle", "parseBundle", cfg("English,t1,en\r\nDeutsch"), Boolean.TRUE);
            assertEquals("[English, Deutsch]", names.toString());
        } finally {
            h.stop();
        }
    }

    /** A text file as the game reads it: three bytes that the reader overwrites, then the text. */
    private static byte[] cfg(String text) throws Exception {
        byte[] t = text.getBytes("UTF-8");
        byte[] b = new byte[t.length + 3];
        System.arraycopy(t, 0, b, 3, t.length);
        return b;
    }

    @Test
    public void aScreenWiderThanTallShowsTheTurnMessageAndPausesTheGameUntilItTurnsBack() throws Exception {
        GameHarness h = GameHarness.start();
        try {
            toMenu(h, true);
            select(h, 51);
            key(h, F);
            await(h, 51);
            key(h, F);
            playing(h);
            resize(h, 320, 240);
            assertEquals(320, h.getInt("GameCanvas2", "screenWidth"));
            assertEquals(1, h.getInt("GameCanvas", "paused"));
            h.settle();
            Thread.sleep(300);
            assertEquals(0xffffff, h.screen().getRGB(2, 2) & 0xffffff); // the message on white
            resize(h, 240, 320);
            await(h, 72); // the pause menu
            assertEquals(320, h.getInt("GameCanvas2", "screenHeight"));
            assertFalse((Boolean) h.get("GameCanvas", "wideScreen"));
            // the message's wrap keeps to its array of lines, and a letter wider than a line takes one of its own
            Font font = Font.getFont(0, 0, 8);
            assertEquals(2, h.call("UiHelper", "wrapText", "Please hold your phone upright to play.", 50, new int[2], font));
            assertEquals(1, returns(h, "wrapText", "W", 1, new int[2], font));
        } finally {
            resize(h, GameHarness.WIDTH, GameHarness.HEIGHT);
            h.stop();
        }
    }
}
