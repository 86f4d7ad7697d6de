import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Issue 5: a new game with a civilisation, its map, the opening panels and the first enemy on the path. */
public class NewGameTest {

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

    /** A key press the game has taken (it reads one key per frame). */
    private void key(int code) throws Exception {
        h.press(code);
        Thread.sleep(150);
    }

    /** Boots, then answers the start-up screens with fire (left soft declines the sound prompt) up to screen state. */
    private void startTo(int state) throws Exception {
        h = GameHarness.start();
        long end = System.currentTimeMillis() + 20000;
        while (h.getInt("GameCanvas", "loaded") != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 40 && h.state() != state; i++) {
            if (h.state() == 1 && state != 1) {
                h.choose(51);
            }
            key(h.state() == 75 ? GameHarness.LEFT_SOFT : GameHarness.FIRE);
            Thread.sleep(200);
        }
        assertEquals(state, h.state());
    }

    private void waitForPanel(int panel) throws Exception {
        for (int t = 0; t < 250 && gi("panelId") != panel; t++) {
            Thread.sleep(20);
        }
        assertEquals(panel, gi("panelId"));
    }

    /** Intro, tech tree (left soft closes it), era intro, then the wave intro. */
    private void toWaveIntro() throws Exception {
        for (int i = 0; i < 6 && gi("panelId") != 6; i++) {
            int panel = gi("panelId");
            key(panel == 2 ? GameHarness.LEFT_SOFT : GameHarness.FIRE);
            for (int t = 0; t < 100 && gi("panelId") == panel; t++) {
                Thread.sleep(20);
            }
            Thread.sleep(200);
        }
        waitForPanel(6);
    }

    @Test
    public void newGameWithEgyptPlaysItsMapUpToTheWaveAndTheFirstEnemyWalksThePath() throws Exception {
        startTo(51);
        h.choose(54);
        key(GameHarness.FIRE);
        assertTrue(h.waitForState(2, 30000));
        assertEquals(2, gi("civIndex"));
        waitForPanel(0);

        // the board is /map2.bin's
        DataInputStream in = new DataInputStream(new FileInputStream(
                System.getProperty("game.classes", "target/classes") + "/map2.bin"));
        int size = in.readInt() + in.readInt();
        int[][] grid = (int[][]) h.get("GameCanvas2", "boardGrid");
        assertEquals(size, grid.length);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                assertEquals(in.readInt() & 32767, grid[x][y]);
            }
        }
        in.close();

        toWaveIntro();
        // the wave intro, then the hint on the first wave
        for (int i = 0; i < 6 && gi("panelId") >= 0; i++) {
            key(GameHarness.FIRE);
            Thread.sleep(400);
        }
        assertEquals(-1, gi("panelId"));

        long end = System.currentTimeMillis() + 20000;
        while (gi("enemiesRemaining") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        int enemy = ((int[]) h.get("GameCanvas2", "enemyOrder"))[0];
        assertTrue(enemy >= 0);
        int[] steps = (int[]) h.get("GameCanvas2", "enemySteps");
        // it walks to the gate, where the siege starts
        int gate = gi("gateStep");
        while (gi("gameState") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(gate, steps[enemy]);
        assertTrue(gi("gameState") >= 1);
        // stopped between frames, it stands on the cell of its path step
        h.set("GameCanvas", "paused", Byte.valueOf((byte) 1));
        Thread.sleep(300);
        int step = steps[enemy];
        assertEquals(((int[]) h.get("GameCanvas2", "pathXs"))[step], ((int[]) h.get("GameCanvas2", "enemyMapXs"))[enemy] >> 7);
        assertEquals(((int[]) h.get("GameCanvas2", "pathYs"))[step], ((int[]) h.get("GameCanvas2", "enemyMapYs"))[enemy] >> 7);

        // a sprite sheet of more than 128 frames paints its last frame
        Image sheet = Image.createImage(130, 1);
        sheet.getGraphics().fillRect(129, 0, 1, 1);
        Object sprite = h.type("TileSprite").getConstructor(Image.class, int.class, int.class).newInstance(sheet, 1, 1);
        h.call(sprite, "setFrame", 129);
        Image frame = Image.createImage(1, 1);
        h.call(sprite, "paint", frame.getGraphics());
        int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0, pixel[0] & 0xffffff);
    }

    @Test
    public void mapsReadWaypointsGateAndGoalAndParamsHoldEveryTable() throws Exception {
        startTo(1);
        int[][] units = (int[][]) h.get("GameCanvas2", "unitStats");
        int[][] towers = (int[][]) h.get("GameCanvas2", "towerStats");
        int[][] damage = (int[][]) h.get("GameCanvas2", "damageTable");
        int[] speeds = (int[]) h.get("GameCanvas2", "speedTable");
        int[] misc = (int[]) h.get("GameCanvas2", "miscParams");
        assertEquals(50, units.length);
        for (int w = 0; w < units.length; w++) {
            assertTrue(units[w][0] < damage.length && units[w][3] < speeds.length && units[w][4] > 0);
        }
        for (int t = 0; t < towers.length; t++) {
            assertTrue(towers[t][0] < damage[0].length && towers[t][2] > 0);
        }

        for (int civ = 0; civ < 4; civ++) {
            h.set("GameCanvas2", "civIndex", Integer.valueOf(civ));
            h.call("GameCanvas2", "setUpGame");
            int[][] grid = (int[][]) h.get("GameCanvas2", "boardGrid");
            int[] px = (int[]) h.get("GameCanvas2", "pathXs");
            int[] py = (int[]) h.get("GameCanvas2", "pathYs");
            int gate = gi("gateStep");
            int goal = gi("pathLength");
            assertTrue("civ " + civ, 0 < gate && gate < goal);
            assertEquals(-1, px[goal + 1]);
            for (int s = 0; s <= goal; s++) {
                // a waypoint cell (bits 2 and 4 = 4), next to the one before it
                assertEquals(4, grid[px[s]][py[s]] & 6);
                if (s > 0) {
                    assertEquals(1, Math.abs(px[s] - px[s - 1]) + Math.abs(py[s] - py[s - 1]));
                }
                assertEquals(s == gate, (grid[px[s]][py[s]] & 256) != 0);
                assertEquals(s == goal, (grid[px[s]][py[s]] & 512) != 0);
            }
            // the citizens a civilisation starts with
            assertEquals(civ == 3 ? misc[1] : misc[0], gi("lives"));
            assertTrue(h.waitForState(1, 20000));
        }
    }

    @Test
    public void onASmallScreenTheWaveIntroShowsTheEnemyBesideItsStatsOnAPageOfItsOwnSize() throws Exception {
        startTo(1);
        StartTest.resize(h, 176, 208);
        h.choose(51);
        key(GameHarness.FIRE);
        assertTrue(h.waitForState(51, 5000));
        key(GameHarness.FIRE);
        assertTrue(h.waitForState(2, 30000));
        waitForPanel(0);
        toWaveIntro();
        assertEquals(1, gi("pageMask")); // the wave's story first
        int storyHeight = gi("targetHeight");
        key(GameHarness.FIRE);
        assertEquals(2, gi("pageMask"));
        assertTrue(gi("targetHeight") < storyHeight);
        // the four ground tiles with the enemy: left of the stats and inside the page
        assertTrue(gi("enemyIconX") + 2 * gi("tileW") < gi("statsX"));
        assertTrue(gi("enemyIconY") + 2 * gi("tileH") <= gi("dialogY") + gi("targetHeight"));
        // the first stats line of a wave of ten or more fits beside the picture (English, as UiHelper.stringWidth measures)
        Hashtable<?, ?> texts = (Hashtable<?, ?>) h.get("TextBundle", "texts");
        String line = "10 " + texts.get("units") + " " + texts.get("arriv");
        assertTrue(line, Font.getFont(0, 0, 8).stringWidth(line) <= gi("contentX") + gi("contentWidth") - gi("statsX"));
    }
}
