import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/**
 * Music and effects (issue 9). Java Sound has no audio line here: SilentMixerProvider (test resources) gives
 * one that discards the audio, so MicroEmulator's MIDI players open; the .amr effects have no player here.
 */
public class SoundTest {

    private GameHarness h;

    @After
    public void stop() {
        if (h != null) {
            h.stop();
        }
    }

    @Test
    public void menuTrackPlaysOnTheMainMenuAndTheCivTrackInAGame() throws Exception {
        h = GameHarness.start();
        toMainMenu(h, GameHarness.LEFT_SOFT);
        int menuTrack = h.getInt("GameCanvas", "musicId");
        assertTrue(waitStarted(menuTrack, true));

        choose(h, 51);
        assertTrue(h.waitForState(51, 5000));
        h.press(GameHarness.FIRE);
        assertTrue(waitFor("GameCanvas2", "viewMode", 1, 20000));
        int gameTrack = h.getInt("GameCanvas2", "gameMusic");
        assertTrue(gameTrack >= 0 && gameTrack != menuTrack);
        assertTrue(waitStarted(gameTrack, true));
        assertFalse(player(menuTrack).getState() == Player.STARTED);

        // the effects have no player on this host: slot -1, which plays and closes nothing
        assertEquals(-1, h.getInt("GameCanvas2", "menuCueId"));
        Object sound = h.get("GameCanvas", "sound");
        h.call("GameCanvas", "playSound", Integer.valueOf(-1), Integer.valueOf(1));
        h.call(sound, "closePlayer", Integer.valueOf(-1));
        assertEquals(Player.STARTED, player(gameTrack).getState());

        // a jingle plays once instead of the music; its end brings the civ's track back
        int win = h.getInt("GameCanvas2", "winEffect");
        h.call("GameCanvas2", "playJingle", Integer.valueOf(win));
        assertTrue(player(gameTrack).getState() != Player.STARTED);
        assertTrue(waitStarted(gameTrack, true));
        assertEquals(Player.CLOSED, player(win).getState());

        // closing an effect that plays beside the music stops that effect alone
        int fail = h.getInt("GameCanvas2", "failEffect");
        h.call(sound, "play", Integer.valueOf(fail), Integer.valueOf(1));
        assertTrue(waitStarted(fail, true));
        h.call(sound, "closePlayer", Integer.valueOf(fail));
        assertEquals(Player.STARTED, player(gameTrack).getState());
    }

    @Test
    public void musicOffStopsTheTrackAtOnceAndStaysOffAfterARestart() throws Exception {
        h = GameHarness.start();
        toMainMenu(h, GameHarness.LEFT_SOFT);
        int menuTrack = h.getInt("GameCanvas", "musicId");
        assertTrue(waitStarted(menuTrack, true));
        choose(h, 60);
        assertTrue(h.waitForState(60, 5000));

        // effects on: this phone does not mix, so the music goes off
        choose(h, 64);
        assertTrue(waitStarted(menuTrack, false));
        assertEquals(Boolean.FALSE, h.get("GameCanvas2", "musicOn"));
        choose(h, 10);
        assertTrue(waitStarted(menuTrack, true));
        assertEquals(Boolean.FALSE, h.get("GameCanvas2", "effectsOn"));

        choose(h, 10);
        assertTrue(waitStarted(menuTrack, false));
        assertEquals(1, h.getInt("GameCanvas", "soundOff"));

        h = GameHarness.restart(h);
        toSoundPrompt(h);
        assertEquals(1, h.getInt("GameCanvas", "soundOff"));
        h.press(GameHarness.RIGHT_SOFT);
        assertTrue(h.waitForState(1, 5000));
        menuTrack = h.getInt("GameCanvas", "musicId");
        Thread.sleep(500);
        assertTrue(player(menuTrack).getState() != Player.STARTED);
        assertEquals(Boolean.TRUE, field(h.get("GameCanvas", "sound"), "disabled"));
    }

    /** From the start to the main menu; the sound prompt is answered with the given soft key. */
    static void toMainMenu(GameHarness h, int answer) throws Exception {
        toSoundPrompt(h);
        h.press(answer);
        assertTrue(h.waitForState(1, 5000));
    }

    /** Through the logos (and the language list on the first start) to the sound prompt. */
    static void toSoundPrompt(GameHarness h) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; h.state() != 75 && System.currentTimeMillis() < end; ) {
            int state = h.state();
            if (state == 71 || state == 76 || state == 77 || state == 100) {
                h.press(GameHarness.FIRE);
                for (int t = 0; t < 250 && h.state() == state; t++) {
                    Thread.sleep(20);
                }
            } else {
                Thread.sleep(20);
            }
        }
        assertEquals(75, h.state());
    }

    /** Moves the menu cursor down to item id and opens it. */
    static void choose(GameHarness h, int id) throws Exception {
        h.choose(id);
        assertEquals(id, item(h));
        h.press(GameHarness.FIRE);
    }

    private static int item(GameHarness h) {
        return ((byte[]) h.get("GameCanvas", "menuItemIds"))[h.getInt("GameCanvas", "cursor")];
    }

    private boolean waitFor(String type, String name, int value, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; h.getInt(type, name) != value; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    private boolean waitStarted(int slot, boolean started) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; (player(slot).getState() == Player.STARTED) != started;
                Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    private Player player(int slot) throws Exception {
        Object[] slots = (Object[]) field(h.get("GameCanvas", "sound"), "players");
        return (Player) field(slots[slot], "player");
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

}
