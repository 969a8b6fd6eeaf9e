/*
 * Drives level 1 through Phone: each test reaches the main menu, starts play, then holds keys or
 * edits Hugo, the monsters or the tile map between freeze and thaw. It checks the outcome by
 * reading world and screen fields by name. The constants mirror the game's numeric codes for
 * Hugo's state, the world's phase and a monster's state, so comparisons hold only while those
 * codes match. Map cells are indexed [row][column] with 16-pixel tiles, and the tile Hugo stands
 * on is row y / 16, row 17 for y 272.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

// The game world. Level 1: Hugo starts at (24, 272) on the floor, a ladder at x 40 up to the
// platform at y 192, silver coins at x 72 and 168 and a gold coin at x 120 on his floor.
public class WorldTest {
    private static final int WALK = 0, CLIMB = 1, FALL = 2, WHIP = 4;
    private static final int PLAY = 2, DYING = 3;
    private static final int MOVE = 1, BLUE = 3;

    @Test
    public void mainMenuShowsTheWorldAndTheLogo() throws Exception {
        Phone phone = Phone.toMainMenu();
        assertNotNull(phone.get("MenuScreen", "logoImage"));
        // Before play, running holds the idle state.
        assertEquals(phone.get("GameState", "idle"), phone.get("GameState", "running"));
        assertEquals(9, phone.world("pickupsLeft"));
        assertEquals(2, phone.world("spawnerCount"));
        // Row 17 is 272 / 16, the floor under Hugo's start, and column 0 covers x 0 to 15.
        assertEquals('#', ((char[][]) Phone.field(phone.world(), "map"))[17][0]);
    }

    @Test
    public void playShowsTheBannerThenTheLevelWithItsHudCountingDown() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.press(Phone.FIRE);
        phone.waitUntil("the new level's banner", phone.menuState(8));
        assertEquals(phone.get("GameState", "waitTarget"), phone.get("GameState", "waiting"));
        phone.waitUntil("the banner to close by itself", () -> phone.world("phase") == PLAY);
        assertEquals(false, phone.get("MenuScreen", "hudHidden"));
        assertEquals(2, phone.getInt("GameScreen", "lives"));
        // 90000 ms is 90 seconds, so a secondsLeft under 89 shows the clock running.
        assertEquals(90000L, phone.get("GameScreen", "startTime"));
        phone.waitUntil("the seconds to count down", () -> phone.getInt("GameScreen", "secondsLeft") < 89);
        assertEquals(24, phone.world("hugoX"));
        assertEquals(272, phone.world("hugoY"));
    }

    @Test
    public void hugoWalksClimbsFallsAndWhips() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.play();
        phone.hold(Phone.RIGHT, 300);
        assertTrue(phone.world("hugoX") > 30);
        phone.hold(Phone.LEFT, 100);
        assertEquals("facing left", -1, phone.world("hugoDir"));

        phone.freeze();
        // x 38 is two pixels short of the ladder at 40; climbing moves him onto 40.
        phone.placeHugo(38, 272);
        phone.thaw();
        phone.keyDown(Phone.UP);
        phone.waitUntil("Hugo to climb", () -> phone.world("hugoState") == CLIMB);
        assertEquals("on the ladder's middle", 40, phone.world("hugoX"));
        phone.waitUntil("the ladder's top", () -> phone.world("hugoY") == 192);
        // Keeps UP held past the top to show the ladder stops him at y 192.
        Thread.sleep(200);
        phone.keyUp(Phone.UP);
        assertEquals("no higher than the ladder", 192, phone.world("hugoY"));

        phone.freeze();
        // Hugo stands on the platform at x 104; the next line clears row 12 (192 / 16), column 6
        // (104 / 16), the tile under him, so he falls to the floor.
        phone.placeHugo(104, 192);
        ((char[][]) Phone.field(phone.world(), "map"))[12][6] = '.';
        phone.thaw();
        phone.waitUntil("Hugo to fall", () -> phone.world("hugoState") == FALL);
        phone.waitUntil("Hugo to land", () -> phone.world("hugoState") == WALK);
        assertEquals("on the floor below", 272, phone.world("hugoY"));

        phone.press(Phone.FIRE);
        // The whip may be over before this check, so a low hugoTimer counts too.
        assertTrue(phone.world("hugoState") == WHIP || phone.world("hugoTimer") < 10);
    }

    @Test
    public void monstersSpawnWalkAreStunnedByTheWhipAndKillOnTouch() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.play();
        phone.waitUntil("a monster", () -> phone.world("monsterCount") == 1);
        phone.waitUntil("it to walk", () -> Phone.intAt(phone.world(), "monsterState", 0) == MOVE);
        int x = Phone.intAt(phone.world(), "monsterX", 0);
        phone.waitUntil("it to move", () -> Phone.intAt(phone.world(), "monsterX", 0) != x);

        phone.freeze();
        phone.placeHugo(100, 272);
        phone.setField(phone.world(), "hugoDir", 1);
        // 20 pixels ahead of Hugo, who faces right, so within the whip's reach.
        phone.placeMonster(120, 272, MOVE);
        phone.thaw();
        phone.press(Phone.FIRE);
        // Stunning turns the monster BLUE and scores 30; the 300 ms sleep then shows that touching
        // it does not kill.
        assertEquals(BLUE, Phone.intAt(phone.world(), "monsterState", 0));
        assertEquals(30, phone.getInt("GameScreen", "score"));
        Thread.sleep(300);
        assertEquals("a stunned monster is harmless", PLAY, phone.world("phase"));

        phone.freeze();
        // Placed right on Hugo and walking, the monster kills him.
        phone.placeMonster(100, 272, MOVE);
        phone.thaw();
        phone.waitUntil("Hugo to die", () -> phone.world("phase") == DYING);
        phone.waitUntil("play to go on", () -> phone.world("phase") == PLAY);
        // Dying costs one of the 2 lives, puts Hugo back at x 24 and clears the monsters.
        assertEquals(1, phone.getInt("GameScreen", "lives"));
        assertEquals("back at the start", 24, phone.world("hugoX"));
        assertEquals(0, phone.world("monsterCount"));
    }

    @Test
    public void coinsAndBagsScoreWithPopUpsAndCountForTheBonus() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.play();
        phone.keyDown(Phone.RIGHT);
        // Reaching x 124 picks up the silver coin at 72 and the gold at 120 but not the silver at
        // 168, so 9 pickups drop to 7.
        phone.waitUntil("Hugo past the gold coin", () -> phone.world("hugoX") >= 124);
        phone.keyUp(Phone.RIGHT);
        assertEquals("silver 10 + gold 20", 30, phone.getInt("GameScreen", "score"));
        assertEquals(1, phone.getInt("GameScreen", "goldCoins"));
        assertEquals(7, phone.world("pickupsLeft"));

        phone.freeze();
        ((char[][]) Phone.field(phone.world(), "map"))[16][phone.world("hugoX") / 16] = '$';
        // With a '$' bag put in row 16, above the floor, in Hugo's column hugoX / 16, pickupsLeft
        // goes up to 8 to count it.
        phone.setField(phone.world(), "pickupsLeft", 8);
        phone.thaw();
        phone.waitUntil("the bag", () -> phone.getInt("GameScreen", "moneyBags") == 1);
        // 30 from the coins plus 50 for the bag.
        assertEquals(80, phone.getInt("GameScreen", "score"));
        int[] popUps = (int[]) Phone.field(phone.world(), "popValue");
        int[] popTimers = (int[]) Phone.field(phone.world(), "popTimer");
        boolean shown = false;
        // Pop-ups live in parallel slots; one with value 50 and a running timer is the bag's.
        for (int i = 0; i < popUps.length; i++) {
            shown |= popUps[i] == 50 && popTimers[i] > 0;
        }
        assertTrue("the bag's pop-up", shown);
    }

    @Test
    public void pauseMenuContinuesTogglesSoundAndGoesBackToTheMenu() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.play();
        phone.press(Phone.LEFT_SOFT);
        phone.waitUntil("the pause menu", phone.menuState(5));
        assertEquals(true, phone.get("GameScreen", "paused"));
        int left = phone.world("timeLeft");
        Thread.sleep(300);
        assertEquals("the world stands still", left, phone.world("timeLeft"));
        phone.press(Phone.FIRE);
        phone.waitUntil("play again", () -> !(Boolean) phone.get("GameScreen", "paused"));

        Display display = Display.getDisplay(phone.midlet);
        // Showing another Displayable hides the game canvas, which must bring up the pause menu by
        // itself.
        display.setCurrent(new Form("another program"));
        phone.waitUntil("the pause menu", phone.menuState(5));
        display.setCurrent((Displayable) phone.canvas());
        // The second item turns sound off; the third asks for confirmation (state 12) before
        // leaving for screen 1 and the main menu.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(false, phone.get("GameScreen", "soundEnabled"));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitUntil("the confirm", phone.menuState(12));
        phone.press(Phone.FIRE);
        phone.waitScreen(1);
        phone.waitUntil("the main menu", phone.menuState(1));
        // Leaving the game sets running back to idle.
        assertEquals(phone.get("GameState", "idle"), phone.get("GameState", "running"));
    }

    @Test
    public void wallsAndScreenEdgesStopHugoNoLadderNoClimbAndTimeOutCostsALife() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.play();
        // The next line builds a wall at column 3, x 48 to 63, in the row above the floor.
        phone.freeze();
        ((char[][]) Phone.field(phone.world(), "map"))[16][3] = '#';
        phone.thaw();
        phone.hold(Phone.RIGHT, 500);
        // Hugo stopping at x 6 on the left edge puts his sides 6 pixels either side of hugoX, so
        // his right side must stay short of 48.
        assertTrue("the wall", phone.world("hugoX") + 6 < 48);
        phone.keyDown(Phone.LEFT);
        phone.waitUntil("the screen's edge", () -> phone.world("hugoX") == 6);
        Thread.sleep(200);
        phone.keyUp(Phone.LEFT);
        assertEquals("no further", 6, phone.world("hugoX"));
        // No ladder at x 6, so UP leaves him walking at y 272.
        phone.hold(Phone.UP, 200);
        assertEquals("no ladder here", WALK, phone.world("hugoState"));
        assertEquals(272, phone.world("hugoY"));

        phone.freeze();
        // A low timeLeft runs out quickly; dying from it costs a life and restores the full 90
        // seconds.
        phone.setField(phone.world(), "timeLeft", 100);
        phone.thaw();
        phone.waitUntil("the time to run out", () -> phone.world("phase") == DYING);
        assertEquals(0, phone.getInt("GameScreen", "secondsLeft"));
        phone.waitUntil("play to go on", () -> phone.world("phase") == PLAY);
        assertEquals(1, phone.getInt("GameScreen", "lives"));
        assertEquals("the level's whole time again", 90, phone.getInt("GameScreen", "secondsLeft"));
    }
}
