/*
 * Drives the game through a GameHarness to check pausing, resuming, leaving for the main menu, and
 * continuing or dropping a saved game. Each test starts a game with PopupTest.newGame, closes the
 * wave's opening dialogs, then sends keys and reads GameCanvas and GameCanvas2 fields by name.
 * pause expects state 72 with panel 12, and toMainMenu builds on it by picking item 73 and
 * confirming with the left soft key to reach state 1. Each test assigns the shared harness h, and
 * stop shuts it down afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Pause, resume, back to the main menu and Continue of the saved game (issue 8). */
public class PauseTest {

    static final String G = "GameCanvas2";
    GameHarness h;

    /**
     * h stays null if newGame throws before assigning it, so the check keeps the teardown from
     * adding a NullPointerException on top of that failure.
     */
    @After
    public void stop() {
        if (h != null) {
            h.stop();
        }
    }

    int gi(String field) {
        return h.getInt(G, field);
    }

    void key(int code) throws Exception {
        PopupTest.key(h, code);
    }

    /** Moves the menu cursor to item id and picks it. */
    void choose(int id) throws Exception {
        h.choose(id);
        // Checks that h.choose really left the cursor on id before firing, so a wrong item is
        // never opened without notice.
        assertEquals(id, menu()[h.getInt("GameCanvas", "cursor")]);
        key(GameHarness.FIRE);
    }

    byte[] menu() {
        return (byte[]) h.get("GameCanvas", "menuItemIds");
    }

    /**
     * A linear scan of the current menuItemIds; menu() is read again on each step, so it always
     * reflects the menu now shown.
     */
    boolean inMenu(int id) {
        for (int i = 0; i < menu().length; i++) {
            if (menu()[i] == id) {
                return true;
            }
        }
        return false;
    }

    void pause() throws Exception {
        key(GameHarness.RIGHT_SOFT);
        assertTrue(h.waitForState(72, 5000));
        // Panel 12 confirms that the pause panel is up and not just the state.
        assertEquals(12, gi("panelId"));
    }

    /** Pause menu, "Main menu", confirmed with the left soft key. */
    void toMainMenu() throws Exception {
        pause();
        choose(73);
        assertTrue(h.waitForState(73, 5000));
        key(GameHarness.LEFT_SOFT);
        // Leaving a running game gets a longer wait; afterwards item 4, the resume that the first
        // test picks, must be gone from the main menu.
        assertTrue(h.waitForState(1, 20000));
        assertFalse("no game to resume", inMenu(4));
    }

    @Test
    public void pausingAndResumingKeepsWaveMoneyAndTowers() throws Exception {
        h = PopupTest.newGame();
        PopupTest.closePanels(h);
        PopupTest.build(h, PopupTest.freeCell(h, 0));
        int wave = gi("waveIndex"), money = gi("money");
        pause();
        // The enemies still to spawn plus those alive; a second later it must not have moved,
        // showing that the wave stands still while paused.
        int steps = gi("enemiesToSpawn") + gi("enemiesRemaining");
        Thread.sleep(1000);
        assertEquals(steps, gi("enemiesToSpawn") + gi("enemiesRemaining"));
        // options and help come back to the pause menu
        choose(60);
        assertTrue(h.waitForState(60, 5000));
        key(GameHarness.RIGHT_SOFT);
        assertTrue(h.waitForState(72, 5000));
        choose(80);
        assertTrue(h.waitForState(80, 5000));
        key(GameHarness.RIGHT_SOFT);
        assertTrue(h.waitForState(72, 5000));
        choose(4);
        assertTrue(h.waitForState(2, 5000));
        // panelId -1 means no panel is left open, so the game has really resumed before the values
        // are compared.
        PopupTest.until(h, "panelId", -1);
        assertEquals(wave, gi("waveIndex"));
        assertEquals(money, gi("money"));
        assertEquals(1, gi("towerCount"));
        assertEquals(steps, gi("enemiesToSpawn") + gi("enemiesRemaining"));
        // the phone hides the game: the pause menu again
        h.call(h.current(), "hideNotify");
        h.call(h.current(), "showNotify");
        assertTrue(h.waitForState(72, 5000));
        assertEquals(1, gi("towerCount"));
    }

    @Test
    public void backToTheMenuAndContinueRestoresTheSavedWaveTowersAndMoney() throws Exception {
        h = PopupTest.newGame();
        PopupTest.closePanels(h);
        int[] cell = PopupTest.freeCell(h, 0);
        PopupTest.build(h, cell);
        PopupTest.build(h, PopupTest.freeCell(h, 3));
        // open the gate and fast-forward (*) until the wave is won: the game is saved
        PopupTest.openPopup(h, PopupTest.gate(h));
        // Two rights then fire pick the gate popup's third command, which opens the gate; STAR is
        // held to fast-forward until gameState 3, when the wave is won and saved.
        key(GameHarness.RIGHT);
        key(GameHarness.RIGHT);
        key(GameHarness.FIRE);
        h.keyDown(GameHarness.STAR);
        PopupTest.until(h, "gameState", 3);
        h.keyUp(GameHarness.STAR);
        int money = gi("money");
        PopupTest.closePanels(h);
        int wave = gi("waveIndex");
        // Built after the save, so Continue must bring back two towers and the money read at the
        // save, not this third tower.
        PopupTest.build(h, PopupTest.freeCell(h, 6)); // after the save

        toMainMenu();
        assertTrue(inMenu(90));
        choose(90);
        PopupTest.until(h, "towerCount", 2);
        PopupTest.until(h, "waveIndex", wave);
        assertTrue(h.waitForState(2, 10000));
        assertEquals(money, gi("money"));
        // Bit 0x400 of the grid marks a tower standing on the first cell again.
        assertTrue((PopupTest.grid(h)[cell[0]][cell[1]] & 0x400) != 0);
    }

    @Test
    public void aNewGameDropsTheSaveAndHidesContinue() throws Exception {
        h = PopupTest.newGame();
        PopupTest.closePanels(h);
        // savedCivIndex 0 fakes a save so Continue (90) appears; a new game must reset it to -1.
        h.set(G, "savedCivIndex", Integer.valueOf(0)); // a saved game
        toMainMenu();
        assertTrue(inMenu(90));
        choose(51);
        assertTrue(h.waitForState(51, 5000));
        key(GameHarness.FIRE);
        PopupTest.inGame(h);
        assertEquals(-1, gi("savedCivIndex"));
        PopupTest.closePanels(h);
        toMainMenu();
        assertFalse(inMenu(90));
    }

    @Test
    public void aLostGameIsNoLongerOfferedToContinue() throws Exception {
        h = PopupTest.newGame();
        PopupTest.closePanels(h);
        h.set(G, "savedCivIndex", Integer.valueOf(0)); // a saved game
        // With one life left, giving up the wave loses the game.
        h.set(G, "lives", Integer.valueOf(1));
        PopupTest.sacrifice(h);
        // the loss panels, the high scores, then the main menu
        for (int k = 0; k < 20 && h.state() != 1; k++) {
            Thread.sleep(500);
            key(h.state() == 93 ? GameHarness.POUND : GameHarness.FIRE);
        }
        assertEquals(1, h.state());
        assertFalse(inMenu(90));
    }
}
