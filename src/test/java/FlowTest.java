/*
 * Each test drives the real game through Phone: it sets fields by reflection while the world is
 * frozen, lets frames run, then waits on menu and world states. Every level end here goes through
 * toBonusCount, which leaves exactly one pickup to take. Level numbers in the assertions are
 * zero-based, so level 1 is the second level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

// From one level to the next: the bonus count, webcodes, game over, highscores and Continue.
// Level 1 gives no webcode, levels 2 and 3 do; level 3 is the last.
public class FlowTest {
    /**
     * Passed as the monster state to placeMonster, so the monster set on Hugo is walking when the
     * world thaws.
     */
    private static final int MOVE = 1;

    /**
     * After the last pickup is taken, the level ends and the menu settles in state 7, the bonus
     * count.
     */
    private static void toBonusCount(Phone phone) throws Exception {
        phone.lastCoinUnderHugo();
        phone.waitUntil("the bonus count", phone.menuState(7));
    }

    private static void countDone(Phone phone) throws Exception {
        phone.waitUntil("the count to end", () -> (Integer) Phone.field(phone.menu(), "subState") == 6);
    }

    /**
     * Sets continueLevel as a stored game would. With it set, UP from the top entry wraps to
     * Continue at 6, where MenuTest shows it wraps to Exit at 5 without it.
     */
    private static void continueAt(Phone phone, int level) throws Exception {
        phone.set("MenuScreen", "continueLevel", level);
        phone.press(Phone.UP);
        assertEquals("Continue", 6, Phone.field(phone.menu(), "cursor"));
        phone.press(Phone.FIRE);
        phone.waitUntil("the new level's banner", phone.menuState(8));
        phone.press(Phone.FIRE);
        phone.waitUntil("the level", () -> phone.world("phase") == 2);
    }

    @Test
    public void levelDoneCountsTheBonusEvenAfterAPauseThenShowsTheNextLevel() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.play();
        phone.freeze();
        // Set while frozen, so the bonus count later pays for these amounts rather than what was
        // collected.
        phone.set("GameScreen", "moneyBags", 2);
        phone.set("GameScreen", "goldCoins", 1);
        phone.thaw();
        toBonusCount(phone);
        int seconds = phone.getInt("GameScreen", "secondsLeft");
        int score = phone.getInt("GameScreen", "score");
        // Only the single coin under Hugo has been scored at this point: 10.
        assertEquals(10, score);
        phone.waitUntil("the count to start", () -> (Integer) Phone.field(phone.menu(), "subState") == 3);
        Display display = Display.getDisplay(phone.midlet);
        // Showing another Displayable hides the canvas, as an incoming call would, and that must
        // open the pause menu even in the middle of the count.
        display.setCurrent(new Form("a call"));
        phone.waitUntil("the pause menu", phone.menuState(5));
        display.setCurrent((Displayable) phone.canvas());
        phone.press(Phone.FIRE);
        phone.waitUntil("the count again", phone.menuState(7));
        phone.press(Phone.FIRE);
        countDone(phone);
        // The bonus is 100 per money bag, 50 per gold coin and 5 per second left. For example,
        // with 20 seconds left: 10 + 200 + 50 + 100 = 360.
        assertEquals(score + 2 * 100 + 1 * 50 + seconds * 5, phone.getInt("GameScreen", "score"));
        phone.press(Phone.FIRE);
        phone.waitUntil("the next level's banner", phone.menuState(8));
        assertEquals(1, phone.getInt("GameState", "level"));
        // continueLevel follows the level just reached, so Continue resumes there.
        assertEquals(1, phone.getInt("MenuScreen", "continueLevel"));
        assertEquals(9 + 1, phone.world("pickupsLeft"));
    }

    @Test
    public void webcodeLevelShowsTheNextCodeAfterTheCount() throws Exception {
        Phone phone = Phone.toMainMenu();
        // Level index 1 is the second level, the first that gives a webcode.
        continueAt(phone, 1);
        assertEquals(1, phone.getInt("GameState", "level"));
        toBonusCount(phone);
        countDone(phone);
        phone.press(Phone.FIRE);
        phone.waitUntil("the webcode", phone.menuState(13));
        assertEquals(0, phone.getInt("MenuScreen", "codeIndex"));
        // The webcode counts as read only once FIRE leaves its screen.
        assertEquals(false, phone.get("GameScreen", "webcodeRead"));
        phone.press(Phone.FIRE);
        phone.waitUntil("the next level's banner", phone.menuState(8));
        assertEquals(true, phone.get("GameScreen", "webcodeRead"));
        assertEquals(2, phone.getInt("GameState", "level"));
    }

    @Test
    public void lastLevelDoneCompletesTheGame() throws Exception {
        Phone phone = Phone.toMainMenu();
        // Index 2 is the last level, so leaving its webcode ends the game at the intro screen
        // instead of showing a banner.
        continueAt(phone, 2);
        toBonusCount(phone);
        countDone(phone);
        phone.press(Phone.FIRE);
        phone.waitUntil("the webcode", phone.menuState(13));
        // The code index is the level index minus one, since the first level gives no code.
        assertEquals(1, phone.getInt("MenuScreen", "codeIndex"));
        phone.press(Phone.FIRE);
        phone.waitScreen(1);
        phone.waitUntil("Hugo's bubble", phone.call("IntroScreen", "isPanelOpen"));
        assertEquals(phone.get("GameState", "idle"), phone.get("GameState", "running"));
        assertTrue(String.join(" ", (String[]) phone.get("IntroScreen", "words")).contains("complete"));
    }

    @Test
    public void gameOverWithAHighscoreTakesANameIntoTheListAtItsRank() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.play();
        phone.freeze();
        // 3200 ranks between the default 4000 and 3000 entries, so it lands at index 2.
        phone.set("GameScreen", "score", 3200);
        phone.set("GameScreen", "lives", 0);
        // With no lives left, a walking monster placed on Hugo ends the game on the next frame.
        phone.placeMonster(phone.world("hugoX"), phone.world("hugoY"), MOVE);
        phone.thaw();
        phone.waitScreen(1);
        phone.waitUntil("Hugo's bubble", phone.call("IntroScreen", "isPanelOpen"));
        assertTrue(String.join(" ", (String[]) phone.get("IntroScreen", "words")).contains("highscore"));
        phone.press(Phone.FIRE);
        phone.waitUntil("the name grid", phone.menuState(6));
        // In the name grid, RIGHT then FIRE enters B, and DOWN then FIRE enters J. The assertion
        // below shows that DOWN from B reaches J, eight letters on.
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.FIRE);
        phone.waitUntil("the highscores", phone.menuState(2));
        int[] scores = (int[]) Phone.field(phone.canvas(), "highscoreScores");
        String[] names = (String[]) Phone.field(phone.canvas(), "highscoreNamesStored");
        assertEquals("BJ", names[2]);
        assertEquals(3200, scores[2]);
        assertEquals("the old third moves down", 3000, scores[3]);
        // The old ninth entry, 500, moves into the tenth slot, and the default tenth, 250, is
        // gone.
        assertEquals("the last drops out", 500, scores[9]);
        Class<?> store = phone.type("LoadState");
        // Reloading from the record store shows the name was written out, not just held in memory.
        store.getMethod("load").invoke(null);
        assertEquals("BJ", store.getMethod("getString", String.class).invoke(null, "high2"));
    }

    @Test
    public void continueIsOfferedAfterLevelTwoAndAfterANewStartAndKeepsOnlyTheLevel() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.play();
        toBonusCount(phone);
        countDone(phone);
        phone.press(Phone.FIRE);
        phone.waitUntil("the next level's banner", phone.menuState(8));
        phone.press(Phone.FIRE);
        phone.waitUntil("level 2", () -> phone.world("phase") == 2);
        // Reaching level 2 alone sets continueLevel, with no save step before leaving to the menu.
        phone.menuFromPause();
        assertEquals(1, phone.getInt("MenuScreen", "continueLevel"));

        // Keeping the store skips the language list: the second phone goes straight to the logos.
        Phone second = Phone.start(false);
        second.waitScreen(4);
        second.press(Phone.FIRE);
        second.waitScreen(1);
        second.waitUntil("Hugo's bubble", second.call("IntroScreen", "isPanelOpen"));
        second.press(Phone.FIRE);
        second.waitUntil("the main menu", second.menuState(1));
        assertEquals(1, second.getInt("MenuScreen", "continueLevel"));
        second.press(Phone.UP);
        second.press(Phone.FIRE);
        second.waitUntil("the new level's banner", second.menuState(8));
        assertEquals(1, second.getInt("GameState", "level"));
        assertEquals(0, second.getInt("GameScreen", "score"));
        // Continue resets score and lives as a new game does, keeping only the level, and clears
        // its request flag once used.
        assertEquals(2, second.getInt("GameScreen", "lives"));
        assertEquals(false, second.get("MenuScreen", "continueRequested"));
    }
}
