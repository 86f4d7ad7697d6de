/*
 * Checks how waves end by driving the game through GameHarness with key presses and by reading and
 * writing GameCanvas2 fields by name. Every test begins with startWave, which brings a new game to
 * a running wave 0. freeze stops frame updates so that fields can be set between two frames, and
 * the game is then unfrozen to run them. next and waitForPanel move through the end-of-wave panels
 * by polling panelId. The @After method stops the harness after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Issue 6: waves end in kills or escapes, eras, win and loss, and the high-score entry. */
public class WaveTest {

    /**
     * Key codes that typeWinCode sends in this order, each through key so that each one gets its
     * own frame.
     */
    private static final int[] WIN_WAVE_CODE = {50, 56, 50, 56, 53, 53, 48};

    /**
     * Set by startWave; stop() skips it when it is null, which happens when the harness never
     * started.
     */
    private GameHarness h;

    @After
    public void stop() {
        if (h != null) {
            h.stop();
        }
    }

    private int gi(String field) {
        return h.getInt("GameCanvas2", field);
    }

    /**
     * Boxes the value as an Integer, so it only suits int fields.
     */
    private void seti(String field, int value) {
        h.set("GameCanvas2", field, Integer.valueOf(value));
    }

    /** A key press the game has taken (it reads one key per frame). */
    private void key(int code) throws Exception {
        h.press(code);
        Thread.sleep(150);
    }

    /** Stops or restarts the game's frame updates (to set up a situation between two frames). */
    private void freeze(boolean on) throws Exception {
        h.set("GameCanvas", "paused", Byte.valueOf((byte) (on ? 1 : 0)));
        // The 300 ms pause after freezing lets a frame that is already running finish before the
        // caller writes fields; unfreezing needs no wait.
        Thread.sleep(on ? 300 : 0);
    }

    private boolean loaded() {
        // Both counters are compared as long through Number, so the check works whatever numeric
        // type the fields have.
        return ((Number) h.get("GameCanvas2", "loadedAssets")).longValue() == ((Number) h.get("GameCanvas2", "wantedAssets")).longValue();
    }

    private void waitForPanel(int panel, long millis) throws Exception {
        // Polls every 20 ms until the panel appears or time runs out, then asserts, so a timeout
        // fails with the expected and the actual panel id.
        for (long end = System.currentTimeMillis() + millis; gi("panelId") != panel && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(panel, gi("panelId"));
    }

    /** Closes the open panel (left soft for the tech tree), then waits for the next one. */
    private void next(int panel) throws Exception {
        int open = gi("panelId");
        key(open == 2 ? GameHarness.LEFT_SOFT : GameHarness.FIRE);
        // Waiting up to 2 s for the open panel to change keeps waitForPanel from accepting the
        // panel that was just closed; the 200 ms afterwards lets the new panel finish opening.
        for (int t = 0; t < 100 && gi("panelId") == open; t++) {
            Thread.sleep(20);
        }
        waitForPanel(panel, 5000);
        Thread.sleep(200);
    }

    /** New game with Greece, through the opening panels, until the first enemy of wave 0 is out. */
    private void startWave() throws Exception {
        h = GameHarness.start();
        for (long end = System.currentTimeMillis() + 20000; h.getInt("GameCanvas", "loaded") != 1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // Presses through the start screens up to 40 times until state 51, picking 51 from state 1
        // and using left soft in state 75.
        for (int i = 0; i < 40 && h.state() != 51; i++) {
            if (h.state() == 1) {
                h.choose(51);
            }
            key(h.state() == 75 ? GameHarness.LEFT_SOFT : GameHarness.FIRE);
            Thread.sleep(200);
        }
        h.choose(52);
        key(GameHarness.FIRE);
        assertTrue(h.waitForState(2, 30000));
        waitForPanel(0, 10000);
        // The opening panels come in the order 0, 2, 3, 6; any panels after that get up to six
        // fire presses.
        next(2);
        next(3);
        next(6);
        for (int i = 0; i < 6 && gi("panelId") >= 0; i++) {
            key(GameHarness.FIRE);
            Thread.sleep(400);
        }
        // enemiesRemaining stays 0 until the wave sends its first enemy, so a positive count shows
        // that the wave is running.
        for (long end = System.currentTimeMillis() + 10000; gi("enemiesRemaining") == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(-1, gi("panelId"));
        assertTrue(gi("enemiesRemaining") > 0);
    }

    /** Ends the running wave as won with cheat code 3, typed on the keypad. */
    private void typeWinCode() throws Exception {
        for (int i = 0; i < WIN_WAVE_CODE.length; i++) {
            key(WIN_WAVE_CODE[i]);
        }
        waitForPanel(11, 5000);
        assertEquals(3, gi("gameState"));
        Thread.sleep(300);
    }

    @Test
    public void aTowerBehindTheGateKillsTheWaveWhichEndsWithPanel11AndPays() throws Exception {
        startWave();
        // a free cell beside the path just behind the gate
        int[][] grid = (int[][]) h.get("GameCanvas2", "boardGrid");
        int[] px = (int[]) h.get("GameCanvas2", "pathXs");
        int[] py = (int[]) h.get("GameCanvas2", "pathYs");
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        boolean found = false;
        // Scans the path steps after gateStep in four directions for the first neighbour cell that
        // is in bounds and whose grid bits under 0x407 are all clear; grid.length bounds both x
        // and y, so the board is taken as square.
        for (int s = gi("gateStep") + 1; s < gi("pathLength") && !found; s++) {
            for (int d = 0; d < 4 && !found; d++) {
                int x = px[s] + dirs[d][0];
                int y = py[s] + dirs[d][1];
                if (x >= 0 && y >= 0 && x < grid.length && y < grid.length && (grid[x][y] & 0x407) == 0) {
                    seti("cursorCellX", x);
                    seti("cursorCellY", y);
                    found = true;
                }
            }
        }
        assertTrue(found);
        // fire: command popup, fire: build (placement), fire: place
        for (int i = 0; i < 6 && gi("towerCount") == 0; i++) {
            key(GameHarness.FIRE);
            Thread.sleep(300);
        }
        assertEquals(1, gi("towerCount"));
        int money = gi("money");
        int score = gi("score");
        // a gate that falls at the first blow: the battle comes soon
        freeze(true);
        // Written only while frozen, so no frame runs with a half-set situation.
        seti("gateHealth", 1);
        freeze(false);

        // Any panel that opens during the battle is closed with fire until panel 11 appears or 60
        // s pass.
        for (long end = System.currentTimeMillis() + 60000; gi("panelId") != 11 && System.currentTimeMillis() < end; ) {
            if (gi("panelId") >= 0) {
                key(GameHarness.FIRE);
            }
            Thread.sleep(50);
        }
        assertEquals(11, gi("panelId"));
        assertEquals(3, gi("gameState"));
        assertTrue("kills score", gi("score") > score);
        assertTrue("kills pay", gi("money") > money);
        // After panel 11 comes panel 6, and waveIndex has gone from 0 to 1.
        next(6);
        assertEquals(1, gi("waveIndex"));
    }

    @Test
    public void hitsDamageByTheDamageTableAndSlow() throws Exception {
        startWave();
        freeze(true);
        int enemy = ((int[]) h.get("GameCanvas2", "enemyOrder"))[0];
        int type = ((int[]) h.get("GameCanvas2", "enemyTypes"))[enemy];
        ((int[]) h.get("GameCanvas2", "enemyHealth"))[enemy] = 1000;
        // a bullet of the slowing tower (18) arrives on the enemy
        int tower = 18;
        // While frozen, updateGame is called directly, so exactly one update handles the bullet
        // placed on the enemy's map position.
        h.call("GameCanvas2", "setGameState", Integer.valueOf(2));
        ((int[]) h.get("GameCanvas2", "bulletX"))[0] = ((int[]) h.get("GameCanvas2", "enemyMapXs"))[enemy];
        ((int[]) h.get("GameCanvas2", "bulletY"))[0] = ((int[]) h.get("GameCanvas2", "enemyMapYs"))[enemy];
        ((int[]) h.get("GameCanvas2", "bulletSteps"))[0] = -1;
        ((int[]) h.get("GameCanvas2", "bulletOwner"))[0] = tower;
        h.call("GameCanvas2", "updateGame");

        int[][] towers = (int[][]) h.get("GameCanvas2", "towerStats");
        int armour = ((int[][]) h.get("GameCanvas2", "unitStats"))[type][0];
        int factor = ((int[][]) h.get("GameCanvas2", "damageTable"))[armour][towers[tower][0]];
        // Damage is towers[tower][2] * factor >> 7, so a factor of 128 gives full damage: damage
        // 10 with factor 64 gives 640 >> 7 = 5, leaving 995. Slow is towers[tower][3] * enemySpeed
        // * factor >> 14: 2 * 64 * 128 = 16384 >> 14 = 1 × 2 = 2.
        assertEquals(1000 - (towers[tower][2] * factor >> 7), ((int[]) h.get("GameCanvas2", "enemyHealth"))[enemy]);
        int slow = towers[tower][3] * gi("enemySpeed") * factor >> 14;
        assertTrue(slow > 0);
        assertEquals(slow, ((int[]) h.get("GameCanvas2", "enemySlowAmounts"))[enemy]);
        assertTrue(((int[]) h.get("GameCanvas2", "enemySlowTimers"))[enemy] > 0);
        // The bullet slot is freed by setting its x to -1 once the bullet hits.
        assertEquals(-1, ((int[]) h.get("GameCanvas2", "bulletX"))[0]);
    }

    @Test
    public void theLastCitizenLostEndsInNameEntryAndTheNameStandsInTheTable() throws Exception {
        startWave();
        freeze(true);
        seti("lives", 1);
        seti("score", 777);
        int enemy = ((int[]) h.get("GameCanvas2", "enemyOrder"))[0];
        int type = ((int[]) h.get("GameCanvas2", "enemyTypes"))[enemy];
        // the enemy is on the last step: the next frames take it to the goal
        ((int[]) h.get("GameCanvas2", "enemySteps"))[enemy] = gi("pathLength");
        h.call("GameCanvas2", "setGameState", Integer.valueOf(2));
        freeze(false);

        waitForPanel(11, 10000);
        int[] unit = ((int[][]) h.get("GameCanvas2", "unitStats"))[type];
        assertEquals(0, gi("lives"));
        assertEquals(777 - unit[8], gi("score"));
        // Panels 11, 5 and 8 come in turn; fire on the last one leads to state 93 once the menu's
        // assets are loaded.
        next(5);
        next(8);
        key(GameHarness.FIRE);
        // the name entry opens after the menu's assets are loaded again
        for (long end = System.currentTimeMillis() + 20000; !(h.state() == 93 && loaded()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(93, h.state());
        Thread.sleep(300);

        // J (5), C (2 2 2), then # saves
        int[] keys = {53, 50, 50, 50};
        for (int i = 0; i < keys.length; i++) {
            key(keys[i]);
        }
        key(GameHarness.POUND);
        assertTrue(h.waitForState(92, 10000));
        Object table = h.get("GameCanvas", "scores");
        // Name and score are read at the rank that findRank gives for one point above the saved
        // score.
        int rank = ((Integer) h.call(table, "findRank", Integer.valueOf(777 - unit[8] + 1))).intValue();
        assertEquals("JC", h.call(table, "getName", Integer.valueOf(rank)));
        assertEquals(Integer.valueOf(777 - unit[8]), h.call(table, "getScore", Integer.valueOf(rank)));
        key(GameHarness.FIRE);
        assertTrue(h.waitForState(1, 10000));
    }

    @Test
    public void waveSixEndsTheStoneAgeWithATechPoint() throws Exception {
        startWave();
        freeze(true);
        // From wave 5, the won wave moves on to wave 6; panel 2 then shows era 1 and one more tech
        // point.
        seti("waveIndex", 5);
        freeze(false);
        typeWinCode();
        int points = gi("techPoints");
        next(4);
        assertEquals(6, gi("waveIndex"));
        next(2);
        assertEquals(1, gi("eraIndex"));
        assertEquals(points + 1, gi("techPoints"));
        next(3);
        next(6);
    }

    @Test
    public void theLastWaveWinsAndALowScoreGoesStraightToTheTable() throws Exception {
        startWave();
        freeze(true);
        // Era 5, wave 49 and score 100 are set while frozen; after panels 4 and 7, fire goes
        // straight to state 92, skipping name entry, and findRank(100) returns 0.
        seti("eraIndex", 5);
        seti("waveIndex", 49);
        seti("score", 100);
        freeze(false);
        typeWinCode();
        next(4);
        next(7);
        key(GameHarness.FIRE);
        assertTrue(h.waitForState(92, 20000));
        Object table = h.get("GameCanvas", "scores");
        assertEquals(0, ((Integer) h.call(table, "findRank", Integer.valueOf(100))).intValue());
    }
}
