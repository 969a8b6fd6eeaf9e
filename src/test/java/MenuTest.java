/*
 * Tests the screens around play: the first start, the intro with Hugo's bubble, the main menu,
 * highscores, instructions, credits, options, and exit followed by a second start. They press keys
 * through Phone and read the menu's fields while waiting on its states. Drawing checks render
 * IntroScreen into an off-screen image and compare single pixels with the first pixel of sprite
 * frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Start, the menus, exit and the second start
public class MenuTest {

    @Test
    public void firstStartPicksLanguageShowsLoadingLogosAndSplashThenMenuWithWelcome() throws Exception {
        // An emptied store makes the game ask for a language first, in menu state 9 under screen
        // 5.
        final Phone phone = Phone.start(true);
        phone.waitScreen(5);
        phone.waitUntil("the language list", phone.menuState(9));
        // One DOWN picks language 1, whose texts are checked below through playLabel.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitScreen(4);
        // The logo timer rises through negative values: below -60 is the first logo, above -60 the
        // second, and above 0 the splash.
        assertTrue("the first logo", (Integer) Phone.field(phone.canvas(), "timer") < -60);
        phone.waitUntil("the second logo", timerAbove(phone, -60));
        phone.waitUntil("the splash", timerAbove(phone, 0));
        phone.press(Phone.FIRE);
        phone.waitScreen(1);
        phone.waitUntil("Hugo's bubble", phone.call("IntroScreen", "isPanelOpen"));
        assertEquals(1, phone.getInt("MenuState", "language"));
        assertEquals("Jugar", Phone.field(phone.menu(), "playLabel"));
        phone.press(Phone.FIRE);
        phone.waitUntil("the main menu", phone.menuState(1));
    }

    /**
     * The callable reads the canvas afresh on each poll, so it keeps working while the canvas is
     * replaced.
     */
    private static Callable<Boolean> timerAbove(final Phone phone, final int value) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) Phone.field(phone.canvas(), "timer") > value;
            }
        };
    }

    @Test
    public void hugoBlinksAndShowsTheBankAndAnIntroWithoutTextCloses() throws Exception {
        final Phone phone = Phone.toMainMenu();
        // An intro with empty text, used to check the drawing and that FIRE closes it.
        phone.type("IntroScreen").getMethod("startIntro", int.class, String.class, int.class, int.class, int.class, int.class)
                .invoke(null, 0, "", 1000, 0, 1000, 0);
        // The bank check below is made only once bankSlide has reached 48.
        phone.waitForInt("IntroScreen", "bankSlide", 48);
        final Class<?> loader = phone.type("SpriteLoader");
        final int[] hugo = (int[]) phone.get("IntroScreen", "hugoPos");
        phone.waitUntil("a blink drawn over Hugo", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // blinkFrame is read before and after drawing, and the sample is rejected if it
                // changed or lies outside 0 to 3, so the frame and the drawn image come from the
                // same moment.
                int blink = phone.getInt("IntroScreen", "blinkFrame");
                Object screen = draw(phone);
                if (blink < 0 || blink > 3 || blink != phone.getInt("IntroScreen", "blinkFrame")) {
                    return false;
                }
                Object[] frames = (Object[]) Phone.field(loader.getMethod("findSprite", String.class).invoke(null, "introBlink.kspr"), "frames");
                // blink >> 1 maps blink values 0 to 3 onto sprite frames 0 and 1. The frame's
                // top-left pixel must match the screen at hugoPos shifted by one in each
                // direction.
                return pixel(frames[blink >> 1], 0, 0) == pixel(screen, hugo[0] + 1, hugo[1] + 1);
            }
        });
        int[] bank = (int[]) phone.get("IntroScreen", "bankPos");
        Object[] frames = (Object[]) Phone.field(loader.getMethod("findSprite", String.class).invoke(null, "introBank.kspr"), "frames");
        assertEquals("the bank", pixel(frames[0], 0, 0), pixel(draw(phone), bank[0] + 1, bank[1] + 1));

        phone.press(Phone.FIRE);
        phone.waitUntil("the intro to close", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !(Boolean) phone.type("IntroScreen").getMethod("isActive").invoke(null);
            }
        });
        phone.press(Phone.DOWN);
        // The DOWN reaches the menu only because the intro has closed. From cursor 0 it moves to
        // 1.
        assertEquals("the menu goes on", 1, Phone.field(phone.menu(), "cursor"));
    }

    // The intro as the menu draws it, on a blank screen
    private static Object draw(Phone phone) throws Exception {
        // Types are taken through the MIDlet's class loader, so the Image and Graphics classes are
        // the ones the game uses.
        Class<?> image = phone.type("javax.microedition.lcdui.Image");
        // 240 by 320 matches the device size Phone starts the emulator with.
        Object screen = image.getMethod("createImage", int.class, int.class).invoke(null, 240, 320);
        Object graphics = image.getMethod("getGraphics").invoke(screen);
        phone.type("IntroScreen").getMethod("draw", phone.type("javax.microedition.lcdui.Graphics")).invoke(null, graphics);
        return screen;
    }

    private static int pixel(Object image, int x, int y) throws Exception {
        int[] rgb = new int[1];
        // Reads one pixel into rgb[0] as an ARGB int, with a scan length of 1.
        image.getClass().getMethod("getRGB", int[].class, int.class, int.class, int.class, int.class, int.class, int.class)
                .invoke(image, rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void mainMenuCursorWrapsAndLeftSoftKeyOpens() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.press(Phone.UP);
        // With nothing to continue, the menu wraps from entry 0 to Exit at 5.
        assertEquals("from the top to Exit", 5, Phone.field(phone.menu(), "cursor"));
        phone.press(Phone.DOWN);
        // The cursor wraps downward too: 5 to 0, then 1.
        phone.press(Phone.DOWN);
        assertEquals(1, Phone.field(phone.menu(), "cursor"));
        phone.press(Phone.LEFT_SOFT);
        phone.waitUntil("the highscores", phone.menuState(2));
    }

    @Test
    public void highscoresListTenDefaultsAndScroll() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.open(1, 2);
        int[] scores = (int[]) Phone.field(phone.canvas(), "highscoreScores");
        String[] names = (String[]) Phone.field(phone.canvas(), "highscoreNamesStored");
        assertEquals(4000, scores[0]);
        assertEquals(250, scores[9]);
        assertEquals("Hugo", names[0]);
        assertEquals("Mummy", names[9]);
        phone.hold(Phone.DOWN, 600);
        // Holding DOWN for 600 ms scrolls the list past its top, and the up arrow appears.
        assertTrue((Integer) Phone.field(phone.menu(), "scrollOffset") > 0);
        assertTrue((Boolean) Phone.field(phone.menu(), "canScrollUp"));
        phone.press(Phone.FIRE);
        phone.waitUntil("the main menu", phone.menuState(1));
    }

    @Test
    public void instructionsAndCreditsWrapAndScroll() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.open(2, 3);
        Object menu = phone.menu();
        assertTrue((Integer) Phone.field(menu, "lineCount") > 6);
        assertEquals("Kiku is trapped! Help Hugo free", ((String[]) Phone.field(menu, "lines"))[0]);
        assertTrue("arrow down", (Boolean) Phone.field(menu, "canScrollDown"));
        assertFalse("no arrow up", (Boolean) Phone.field(menu, "canScrollUp"));
        phone.hold(Phone.DOWN, 600);
        assertTrue("arrow up", (Boolean) Phone.field(menu, "canScrollUp"));
        phone.press(Phone.FIRE);
        // Credits reuse the same menu object, so lines now holds the credits text.
        phone.open(4, 10);
        String credits = String.join(" ", (String[]) Phone.field(menu, "lines"));
        assertTrue(credits, credits.contains("Version 1.0.0"));
    }

    @Test
    public void optionsToggleSoundPickLanguageAndStoreOnBack() throws Exception {
        Phone phone = Phone.toMainMenu();
        phone.open(3, 4);
        // The first options entry toggles sound, which starts out on after an emptied store.
        phone.press(Phone.FIRE);
        assertEquals(false, phone.get("GameScreen", "soundEnabled"));
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.waitUntil("the language list", phone.menuState(9));
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        // Two DOWNs from language 0 reach index 2, and picking it reloads the labels at once,
        // before leaving the options.
        phone.press(Phone.FIRE);
        phone.waitUntil("the options", phone.menuState(4));
        assertEquals("Opções", Phone.field(phone.menu(), "optionsLabel"));
        assertEquals("Idioma: Português", ((String[]) phone.get("MenuState", "options"))[2]);
        assertEquals("Jogar", Phone.field(phone.menu(), "playLabel"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitUntil("the main menu", phone.menuState(1));

        Class<?> store = phone.type("LoadState");
        // Leaving the options with the right soft key writes the store. Sound is stored as 0 when
        // off.
        assertTrue((Boolean) store.getMethod("load").invoke(null));
        assertEquals(2, store.getMethod("getInt", String.class).invoke(null, "lang"));
        assertEquals(0, store.getMethod("getInt", String.class).invoke(null, "sound"));
    }

    @Test
    public void exitEndsTheProgramEvenWithContinueOfferedAndSecondStartKeepsSettings() throws Exception {
        // Starts in language 1, which the second start must keep.
        Phone phone = Phone.toMainMenu(1);
        phone.open(3, 4);
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitUntil("the main menu", phone.menuState(1));
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.set("MenuScreen", "continueLevel", 1);
        // a group that is not preloaded holds no sprites yet: releasing it on exit must pass over them
        phone.type("SpriteLoader").getMethod("loadGroup", int.class, boolean.class).invoke(null, 5, false);
        // Taken before FIRE so the fade fields can still be read from it after the program has
        // ended.
        Object menu = phone.menu();
        phone.press(Phone.FIRE);
        final Object main = phone.get("Main", "instance");
        phone.waitUntil("the program to end", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Phone.field(main, "gameCanvas") == null;
            }
        });
        assertEquals("Exit is not Continue", false, phone.get("MenuScreen", "continueRequested"));
        // The program ends while the menu is still fading toward 256.
        assertTrue("fading out", (Integer) Phone.field(menu, "fadeLevel") > 0);
        assertEquals(256, Phone.field(menu, "fadeTarget"));
        // The end is complete only once the emulator's current MIDlet is no longer the game.
        Phone.waitFor("the phone's launcher", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Main");
            }
        });

        Phone second = Phone.start(false);
        second.waitScreen(4);
        assertEquals(1, second.getInt("MenuState", "language"));
        assertEquals(false, second.get("GameScreen", "soundEnabled"));
        // The highscores were never written here, so the second start still shows the default top
        // name.
        assertEquals("Hugo", ((String[]) Phone.field(second.canvas(), "highscoreNamesStored"))[0]);
    }
}
