import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game's MIDlet jar inside MicroEmulator in this JVM, as the phone would,
// and reaches into it through the emulator's class loader.
final class Phone {
    /**
     * Key codes as the canvas gets them in keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static final String JAR = new File("target/hugo.jar").toURI().toString();
    // The phone's record store: files under this home, kept from one start to the next
    private static final File HOME = new File("target/phone-" + System.nanoTime());
    private static Phone running = null;

    final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    // Starts the game on a new phone; the record store keeps what earlier starts stored unless emptied first
    @SuppressWarnings("deprecation")
    static Phone start(boolean emptyStore) throws Exception {
        // Set before every start, as the emulator's file record store lives under user.home.
        System.setProperty("user.home", HOME.getAbsolutePath());
        if (emptyStore) {
            delete(HOME);
        }
        if (running != null) {
            // The emulator ends the game still running: its loop first, and no sound left to stop then
            Thread game = (Thread) field(running.get("Main", "instance"), "thread");
            if (game != null) {
                game.stop();
            }
            running.set("GameScreen", "soundEnabled", false);
        }
        // The MIDlet from before, so the wait below takes only a newly started Main.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "file", JAR});
        waitFor("the MIDlet to start", 20000, new Callable<Boolean>() {
            public Boolean call() {
                MIDlet now = MIDletBridge.getCurrentMIDlet();
                return now != null && now != before && now.getClass().getName().equals("Main");
            }
        });
        final Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
        // Main's instance and canvas come after the MIDlet, so wait for them too.
        phone.waitUntil("the game screen", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return phone.get("Main", "instance") != null && phone.canvas() != null;
            }
        });
        // Kept so the next start can end this game.
        running = phone;
        return phone;
    }

    private static void delete(File file) {
        // Contents first: File.delete removes only an empty directory.
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        file.delete();
    }

    // Starts the game with an empty store, picks a language and skips the splash: the main menu, welcome dismissed
    static Phone toMainMenu() throws Exception {
        return toMainMenu(0);
    }

    static Phone toMainMenu(int language) throws Exception {
        Phone phone = start(true);
        phone.waitScreen(5);
        phone.waitUntil("the language list", phone.menuState(9));
        for (int i = 0; i < language; i++) {
            phone.press(DOWN);
        }
        phone.press(FIRE);
        phone.waitScreen(4);
        // FIRE skips the logos and the splash.
        phone.press(FIRE);
        phone.waitScreen(1);
        phone.waitUntil("Hugo's bubble", phone.call("IntroScreen", "isPanelOpen"));
        phone.press(FIRE);
        phone.waitUntil("the main menu", phone.menuState(1));
        return phone;
    }

    // From the main menu: Play, past the new level's banner, into the level
    void play() throws Exception {
        waitUntil("the main menu", menuState(1));
        Object menu = menu();
        // Play is the top entry.
        while ((Integer) field(menu, "cursor") != 0) {
            press(UP);
        }
        press(FIRE);
        waitScreen(2);
        waitUntil("the new level's banner", menuState(8));
        press(FIRE);
        waitUntil("the level to start", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) field(world(), "phase") == 2;
            }
        });
    }

    // From the main menu: down to an entry and into the screen it opens
    void open(int entry, int screen) throws Exception {
        waitUntil("the main menu", menuState(1));
        while ((Integer) field(menu(), "cursor") != entry) {
            press(DOWN);
        }
        press(FIRE);
        waitUntil("menu screen " + screen, menuState(screen));
    }

    // In a game: the pause menu, its Menu entry and the confirm, back to the main menu
    void menuFromPause() throws Exception {
        press(LEFT_SOFT);
        waitUntil("the pause menu", menuState(5));
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitUntil("the confirm", menuState(12));
        press(FIRE);
        waitUntil("the main menu", menuState(1));
    }

    // Holds the world still (as the pause menu does) while a test sets it up
    void freeze() throws Exception {
        set("GameScreen", "paused", true);
        // Gives the game loop time to see the flag before a test changes fields.
        Thread.sleep(100);
    }

    void thaw() throws Exception {
        set("GameScreen", "paused", false);
    }

    // Leaves a single coin where Hugo stands: the next frame takes the level's last pickup
    void lastCoinUnderHugo() throws Exception {
        Object world = world();
        freeze();
        char[][] map = (char[][]) field(world, "map");
        for (char[] row : map) {
            for (int col = 0; col < row.length; col++) {
                // All pickups go, so only the coin placed below is left.
                if (row[col] == 'o' || row[col] == 'g' || row[col] == '$') {
                    row[col] = '.';
                }
            }
        }
        // Tiles are 16 pixels; hugoY is the feet, so minus 1 gives the tile Hugo stands in, e.g.
        // (40, 160) gives row 9, column 2.
        map[((Integer) field(world, "hugoY") - 1) / 16][(Integer) field(world, "hugoX") / 16] = 'o';
        // One pickup left, so taking that coin ends the level.
        setField(world, "pickupsLeft", 1);
        thaw();
    }

    // Puts Hugo at (x, feet y), walking
    void placeHugo(int x, int y) throws Exception {
        Object world = world();
        setField(world, "hugoX", x);
        setField(world, "hugoY", y);
        setField(world, "hugoState", 0);
    }

    // Puts a monster of its spawner's first kind at (x, feet y), in the given state
    void placeMonster(int x, int y, int state) throws Exception {
        Object world = world();
        setIntAt(world, "monsterX", 0, x);
        setIntAt(world, "monsterY", 0, y);
        setIntAt(world, "monsterDir", 0, 1);
        setIntAt(world, "monsterState", 0, state);
        setIntAt(world, "monsterTimer", 0, 0);
        // Only slot 0 is live, and the long spawn timer keeps another monster from coming in.
        setField(world, "monsterCount", 1);
        setField(world, "spawnTimer", 10000);
    }

    int world(String name) throws Exception {
        return (Integer) field(world(), name);
    }

    Class<?> type(String name) throws ClassNotFoundException {
        // The jar's classes live in the emulator's class loader; the test's loader would give
        // other classes with their own statics.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    Object canvas() throws Exception {
        return type("Main").getMethod("getGameCanvas").invoke(null);
    }

    Object menu() throws Exception {
        return field(canvas(), "scene");
    }

    Object world() throws Exception {
        return field(canvas(), "worldScene");
    }

    Object gameLogic() throws Exception {
        return type("Main").getMethod("getGameLogic").invoke(null);
    }

    Object get(String type, String name) throws Exception {
        return access(type(type), name).get(null);
    }

    void set(String type, String name, Object value) throws Exception {
        access(type(type), name).set(null, value);
    }

    int getInt(String type, String name) throws Exception {
        return ((Number) get(type, name)).intValue();
    }

    static Object field(Object target, String name) throws Exception {
        return access(target.getClass(), name).get(target);
    }

    static void setField(Object target, String name, Object value) throws Exception {
        access(target.getClass(), name).set(target, value);
    }

    static int intAt(Object target, String array, int index) throws Exception {
        return Array.getInt(field(target, array), index);
    }

    static void setIntAt(Object target, String array, int index, int value) throws Exception {
        Array.setInt(field(target, array), index, value);
    }

    static Object invoke(Object target, String name, Object... args) throws Exception {
        // Only methods of the class itself; the first one matching name and argument count is
        // called.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field access(Class<?> type, String name) throws Exception {
        // Only fields declared on that exact class, not inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // A key pressed and released, held for a few frames as a thumb would
    void press(int key) throws Exception {
        hold(key, 150);
    }

    void hold(int key, long millis) throws Exception {
        keyDown(key);
        Thread.sleep(millis);
        keyUp(key);
        // A pause after release so the next press is seen as new.
        Thread.sleep(120);
    }

    void keyDown(int key) throws Exception {
        invoke(canvas(), "keyPressed", key);
    }

    void keyUp(int key) throws Exception {
        invoke(canvas(), "keyReleased", key);
    }

    Callable<Boolean> menuState(final int state) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object menu = menu();
                // The menu counts as there only when the transition is done: state and target
                // agree and the offset is 256.
                return ((Integer) field(menu, "state")) == state && ((Integer) field(menu, "targetState")) == state
                        && ((Integer) field(menu, "transitionOffset")) == 256;
            }
        };
    }

    Callable<Boolean> call(final String type, final String method) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) type(type).getMethod(method).invoke(null);
            }
        };
    }

    void waitScreen(final int state) throws Exception {
        waitUntil("GameScreen.state == " + state, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((Integer) field(canvas(), "state")) == state;
            }
        });
    }

    void waitForInt(final String type, final String name, final int value) throws Exception {
        waitUntil(type + "." + name + " == " + value, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return getInt(type, name) == value;
            }
        });
    }

    void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, 15000, condition);
    }

    static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (NullPointerException notYet) {
                // a part not made yet
            }
            Thread.sleep(20);
        }
        // One last check after the time is up; a NullPointerException then fails the test.
        assertTrue("timed out waiting for " + what, condition.call());
    }
}
