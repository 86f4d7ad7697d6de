import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.Test;

/** The command popup on the map (issue 7): build, upgrade, sell, the gate's commands and the tech tree. */
public class PopupTest {

    static final String G = "GameCanvas2";
    GameHarness h;

    @After
    public void stop() {
        if (h != null) {
            h.stop();
        }
    }

    static int gi(GameHarness h, String field) {
        return h.getInt(G, field);
    }

    static int el(GameHarness h, String array, int i) {
        return ((int[]) h.get(G, array))[i];
    }

    /** Waits until GameCanvas2.field equals value (keys are handled by the game's loop). */
    static void until(GameHarness h, String field, int value) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (gi(h, field) != value && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(field, value, gi(h, field));
    }

    /** A key press, then waits until the game's loop has handled it. */
    static void key(GameHarness h, int code) throws Exception {
        h.press(code);
    }

    /** Starts the game and goes from the first screens through "New game" into the first wave. */
    static GameHarness newGame() throws Exception {
        GameHarness h = GameHarness.start();
        for (int k = 0; k < 40 && h.state() != 2; k++) {
            int s = h.state();
            if (s != 0 && s != 127) {
                key(h, s == 75 ? GameHarness.LEFT_SOFT : GameHarness.FIRE);
            }
            for (int t = 0; t < 100 && h.state() == s; t++) {
                Thread.sleep(50);
            }
        }
        inGame(h);
        return h;
    }

    /** Waits for the game after its loading: the first dialog of the wave is up. */
    static void inGame(GameHarness h) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while ((h.state() != 2 || gi(h, "panelId") < 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(2, h.state());
    }

    /** The tech tree that opens after the era's first dialog. */
    static void techPanel(GameHarness h) throws Exception {
        if (gi(h, "panelId") == 0) {
            key(h, GameHarness.FIRE);
        }
        until(h, "panelId", 2);
        Thread.sleep(800);
    }

    /** Closes the dialogs at the start of a wave (the tech tree with the left soft key). */
    static void closePanels(GameHarness h) throws Exception {
        for (int k = 0; k < 20; k++) {
            Thread.sleep(300);
            int p = gi(h, "panelId");
            if (p < 0) {
                return;
            }
            key(h, p == 2 ? GameHarness.LEFT_SOFT : GameHarness.FIRE);
        }
    }

    /** Touches the screen where the map shows cell (cx, cy): the map cursor moves there. */
    static void aim(GameHarness h, int cx, int cy) throws Exception {
        long sx = 0, sy = 0, n = 0;
        int ox = gi(h, "offsetX"), oy = gi(h, "offsetY"), k = gi(h, "scaleFactor");
        for (int x = gi(h, "panelX2"); x < gi(h, "panelX2") + gi(h, "viewWidth") - 30; x++) {
            for (int y = gi(h, "panelY"); y < gi(h, "panelY") + gi(h, "viewHeight") - 30; y++) {
                int u = 2 * (y - oy) + (x - ox) >> 1;
                if ((u * k >> 16) == cx && ((u - (x - ox)) * k >> 16) == cy) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        assertTrue("cell on screen", n > 0);
        h.tap((int) (sx / n), (int) (sy / n));
        until(h, "cursorCellX", cx);
        until(h, "cursorCellY", cy);
    }

    static int[][] grid(GameHarness h) {
        return (int[][]) h.get(G, "boardGrid");
    }

    /** The skip-th free cell next to the path behind the gate. */
    static int[] freeCell(GameHarness h, int skip) {
        int[][] grid = grid(h);
        int[][] d = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int s = gi(h, "gateStep") + 1; s <= gi(h, "pathLength"); s++) {
            for (int j = 0; j < 4; j++) {
                int x = el(h, "pathXs", s) + d[j][0], y = el(h, "pathYs", s) + d[j][1];
                if ((grid[x][y] & 0x507) == 0 && skip-- == 0) {
                    return new int[]{x, y};
                }
            }
        }
        throw new IllegalStateException("no free cell");
    }

    static int[] gate(GameHarness h) {
        int[][] grid = grid(h);
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[x].length; y++) {
                if ((grid[x][y] & 0x100) != 0) {
                    return new int[]{x, y};
                }
            }
        }
        throw new IllegalStateException("no gate");
    }

    /** Fire on the cell opens the popup; the commands are chosen with the arrows and fire. */
    static void openPopup(GameHarness h, int[] cell) throws Exception {
        aim(h, cell[0], cell[1]);
        key(h, GameHarness.FIRE);
        until(h, "viewMode", 2);
    }

    /** Builds the archer tower (the build menu's first command) on cell; the tower's slot. */
    static int build(GameHarness h, int[] cell) throws Exception {
        int towers = gi(h, "towerCount");
        openPopup(h, cell);
        key(h, GameHarness.FIRE);
        until(h, "towerCount", towers + 1);
        until(h, "viewMode", 1);
        return (grid(h)[cell[0]][cell[1]] & 0x3fc00) >> 11;
    }

    /** Fire on the gate's command in column x, row y of its popup. */
    static void gateCommand(GameHarness h, int x, int y) throws Exception {
        openPopup(h, gate(h));
        for (int i = 0; i < x; i++) {
            key(h, GameHarness.RIGHT);
        }
        for (int i = 0; i < y; i++) {
            key(h, GameHarness.DOWN);
        }
        until(h, "cursorCellX", x);
        until(h, "cursorCellY", y);
        key(h, GameHarness.FIRE);
    }

    /** Opens the gate (third command of the gate's menu): the battle starts and the towers fire. */
    static void openGate(GameHarness h) throws Exception {
        gateCommand(h, 2, 0);
        until(h, "gameState", 2);
    }

    static int archerCost(GameHarness h) {
        return ((int[][]) h.get(G, "towerStats"))[0][4];
    }

    @Test
    public void buildingPaysAndTheTowerStandsAndFiresWhenTheGateOpens() throws Exception {
        h = newGame();
        closePanels(h);
        int money = gi(h, "money");
        int[] cell = freeCell(h, 0);
        int w = build(h, cell);
        assertEquals(money - archerCost(h), gi(h, "money"));
        assertTrue((grid(h)[cell[0]][cell[1]] & 0x400) != 0);
        assertEquals((cell[0] << 7) + 64, el(h, "towerMapXs", w));

        openGate(h);
        h.keyDown(GameHarness.STAR);
        long end = System.currentTimeMillis() + 20000;
        while (gi(h, "score") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        h.keyUp(GameHarness.STAR);
        assertTrue("the tower killed an enemy", gi(h, "score") > 0);
    }

    @Test
    public void aBuildPopupLeftOpenWhileTheWaveEndsLeavesTheCursorOnItsCellForTheNextBuild() throws Exception {
        h = newGame();
        closePanels(h);
        build(h, freeCell(h, 0));
        openGate(h);
        int[] cell = freeCell(h, 1);
        openPopup(h, cell);
        long end = System.currentTimeMillis() + 90000;
        while (gi(h, "panelId") != 11 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        until(h, "panelId", 11);
        closePanels(h);
        key(h, GameHarness.FIRE); // on the map, the cursor not moved
        until(h, "viewMode", 2);
        key(h, GameHarness.FIRE);
        until(h, "towerCount", 2);
        assertTrue((grid(h)[cell[0]][cell[1]] & 0x400) != 0);
    }

    @Test
    public void upgradingRaisesTheTowersDamageForItsCost() throws Exception {
        h = newGame();
        techPanel(h);
        int points = gi(h, "techPoints");
        key(h, GameHarness.FIRE); // Woodworking allows the first upgrade
        until(h, "techPoints", points - 1);
        closePanels(h);
        int[] cell = freeCell(h, 0);
        int w = build(h, cell);
        int[][] stats = (int[][]) h.get(G, "towerStats");
        int before = el(h, "towerStatIndices", w);
        int money = gi(h, "money");
        openPopup(h, cell);
        assertEquals(1, gi(h, "menuType"));
        key(h, GameHarness.FIRE); // the cursor starts on "upgrade"
        until(h, "viewMode", 1);
        int after = el(h, "towerStatIndices", w);
        assertEquals(1, el(h, "towerLevels", w));
        assertTrue(stats[after][2] > stats[before][2]);
        assertEquals(money - stats[before][5], gi(h, "money"));
    }

    @Test
    public void sellingRefundsAndFreesTheCell() throws Exception {
        h = newGame();
        closePanels(h);
        int[] cell = freeCell(h, 0);
        build(h, cell);
        int money = gi(h, "money");
        openPopup(h, cell);
        key(h, GameHarness.LEFT); // from "cancel" to "sell"
        until(h, "cursorCellX", 1);
        key(h, GameHarness.FIRE);
        until(h, "towerCount", 0);
        assertEquals(money + (archerCost(h) * el(h, "sellMultipliers", 0) >> 7), gi(h, "money"));
        assertEquals(0, grid(h)[cell[0]][cell[1]] & 0x400);
    }

    @Test
    public void repairingTheGateRestoresItsHitPointsForItsCost() throws Exception {
        h = newGame();
        closePanels(h);
        h.set(G, "gateHealth", Integer.valueOf(100)); // the gate took damage
        int money = gi(h, "money");
        int cost = gi(h, "gateRepairCost");
        openPopup(h, gate(h));
        assertEquals(2, gi(h, "menuType"));
        key(h, GameHarness.FIRE); // the cursor starts on "repair"
        until(h, "gateHealth", gi(h, "gateMaxHealth"));
        assertEquals(money - cost, gi(h, "money"));
    }

    @Test
    public void noBuildingOnThePathNorWithoutMoney() throws Exception {
        h = newGame();
        closePanels(h);
        // fire on the path opens no popup
        aim(h, el(h, "pathXs", gi(h, "gateStep") + 2), el(h, "pathYs", gi(h, "gateStep") + 2));
        key(h, GameHarness.FIRE);
        Thread.sleep(500);
        assertEquals(1, gi(h, "viewMode"));
        // one coin short of an archer tower: the command stays closed
        h.set(G, "money", Integer.valueOf(archerCost(h) - 1));
        openPopup(h, freeCell(h, 0));
        key(h, GameHarness.FIRE);
        Thread.sleep(500);
        assertEquals(2, gi(h, "viewMode"));
        assertEquals(0, gi(h, "towerCount"));
        assertEquals(archerCost(h) - 1, gi(h, "money"));
    }

    @Test
    public void aTechBoughtWithPointsUnlocksWhatItNamesButALockedOneCannotBeBought() throws Exception {
        h = newGame();
        techPanel(h);
        int points = gi(h, "techPoints");
        // era 1 is locked in era 0: fire buys nothing
        key(h, GameHarness.RIGHT);
        until(h, "selectedEra", 1);
        Thread.sleep(800);
        key(h, GameHarness.FIRE);
        assertEquals(points, gi(h, "techPoints"));
        assertEquals(0, el(h, "techStates", 2));
        // "Villages" (era 0, third row): citizens can be bought at the gate
        key(h, GameHarness.LEFT);
        until(h, "selectedEra", 0);
        Thread.sleep(800);
        key(h, GameHarness.DOWN);
        key(h, GameHarness.DOWN);
        until(h, "panelRow", 2);
        key(h, GameHarness.FIRE);
        until(h, "techPoints", points - 1);
        assertEquals(2, el(h, "techStates", 3));
        closePanels(h);
        int price = el(h, "citizenCosts", gi(h, "citizenCostLevel"));
        h.set(G, "money", Integer.valueOf(price));
        int lives = gi(h, "lives");
        // the popup stays open after a purchase; a second fire finds no money
        gateCommand(h, 0, 1);
        until(h, "money", 0);
        Thread.sleep(300);
        key(h, GameHarness.FIRE);
        Thread.sleep(300);
        assertEquals(0, gi(h, "money"));
        assertEquals(lives + 1, gi(h, "lives"));
    }

    /** The gate's "surrender the wave" command, confirmed with the left soft key. */
    static void sacrifice(GameHarness h) throws Exception {
        gateCommand(h, 1, 1);
        until(h, "panelId", 10);
        Thread.sleep(500);
        key(h, GameHarness.LEFT_SOFT);
    }

    @Test
    public void sacrificingTheWaveCostsCitizensAndTheEndPanelCountsThem() throws Exception {
        h = newGame();
        closePanels(h);
        int lives = gi(h, "lives");
        sacrifice(h);
        until(h, "panelId", 11);
        assertEquals(3, gi(h, "gameState"));
        assertTrue(gi(h, "lives") < lives);
        assertEquals(lives - gi(h, "lives"), gi(h, "livesLost"));
    }

    @Test
    public void givingUpAWaveRightAfterItStartsLeadsOnToTheNextEra() throws Exception {
        h = newGame();
        closePanels(h);
        h.set(G, "waveIndex", Integer.valueOf(5)); // the era's last wave
        sacrifice(h);
        until(h, "panelId", 11);
        key(h, GameHarness.FIRE);
        until(h, "panelId", 4); // the game goes on behind this panel
        Thread.sleep(1000);
        key(h, GameHarness.FIRE);
        until(h, "panelId", 2);
    }

    @Test
    public void everyOneLineLabelOfTheCommandPopupsFitsTheirWidthInEachLanguage() throws Exception {
        h = newGame();
        closePanels(h);
        int[] cell = freeCell(h, 0);
        build(h, cell);
        openPopup(h, cell);
        int towerWidth = gi(h, "menuWidth");
        int gateWidth = el(h, "menuWidths", 2);
        Font font = Font.getFont(0, 0, 8); // as UiHelper.stringWidth measures
        Hashtable<?, ?> texts = (Hashtable<?, ?>) h.get("TextBundle", "texts");
        String[] gateKeys = {"unav", "noGold", "repNot", "gateRep", "repGate", "gateUpgrNot", "gateMax", "gateUpgr",
            "desGate", "citBuy", "techtree", "sacr"};
        for (int lang = 0; lang < 2; lang++) {
            h.call("TextBundle", "selectIndex", Integer.valueOf(lang));
            for (String key : gateKeys) {
                assertTrue(texts.get(key).toString(), font.stringWidth(texts.get(key).toString()) <= gateWidth);
            }
            for (int t = 0; texts.get("towType" + t) != null; t++) {
                String sell = texts.get("sell") + " " + texts.get("towType" + t);
                String upgrade = texts.get("upgr") + ": " + texts.get("towType" + t);
                assertTrue(sell, font.stringWidth(sell) <= towerWidth);
                assertTrue(upgrade, font.stringWidth(upgrade) <= towerWidth);
            }
        }
    }
}
