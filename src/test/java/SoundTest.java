/*
 * Checks the game's sounds by putting proxy players, each backed by a Recorder, in place of the
 * six effect players and Hugo's voice. Each test then drives the game through Phone and reads back
 * which calls reached which player. Recorder logs every call by name and answers getters from its
 * state, so a test can make a player look closed. The last test lets the game build real players
 * again and waits for them to play through.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.media.Player;
import javax.sound.sampled.Clip;

import org.junit.Test;

// The sounds. The game's players are swapped for ones that write down what the game asks of them;
// ALSA's null device (src/test/sound/.asoundrc) lets the game make real ones where a test needs it.
public class SoundTest {

    /**
     * Sits behind a java.lang.reflect.Proxy of Player, logging each call and returning canned
     * values, so no audio is touched.
     */
    static final class Recorder implements InvocationHandler {
        /**
         * Synchronized because the game may call its players from its own threads while the test
         * thread reads the list.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Returned from every int-returning Player method, getState included, so setting CLOSED
         * makes the game see a player that has ended.
         */
        int state = Player.PREFETCHED;

        public Object invoke(Object proxy, Method method, Object[] args) {
            // setLoopCount also logs its count, so setLoopCount(-1) is recorded as
            // "setLoopCount-1" and a single play as "setLoopCount1".
            calls.add(method.getName() + (method.getName().equals("setLoopCount") ? args[0] : ""));
            if (method.getReturnType() == int.class) {
                return state;
            }
            // Long getters such as getMediaTime answer 0; void methods and every other return type
            // get null.
            return method.getReturnType() == long.class ? 0L : null;
        }

        boolean started() {
            return calls.contains("start");
        }
    }

    // Recorders for the six sounds, then Hugo's voice
    static Recorder[] wire(Phone phone) throws Exception {
        Recorder[] recorders = new Recorder[7];
        Object players = Phone.field(phone.gameLogic(), "players");
        for (int i = 0; i < recorders.length; i++) {
            recorders[i] = new Recorder();
            Object player = Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class}, recorders[i]);
            // Slots 0 to 5 replace the entries of the game's players array in order, so
            // recorders[i] watches effect i; slot 6 becomes SoundPlayer's voice.
            if (i < 6) {
                java.lang.reflect.Array.set(players, i, player);
            } else {
                phone.set("SoundPlayer", "voice", player);
            }
        }
        return recorders;
    }

    @Test
    public void menuTuneLoopsWhenTheMainMenuOpensAfterAGame() throws Exception {
        Phone phone = Phone.toMainMenu();
        Recorder[] sounds = wire(phone);
        phone.play();
        // Starting a game leaves the tune off; only the way back to the main menu starts it,
        // looping without end (-1) as tune 0.
        assertFalse(sounds[0].started());
        phone.menuFromPause();
        assertTrue(sounds[0].started());
        assertTrue(sounds[0].calls.contains("setLoopCount-1"));
        assertEquals(0, Phone.field(phone.gameLogic(), "tune"));
    }

    @Test
    public void optionsTurnTheTuneOnAndOffAndNothingPlaysWhileOff() throws Exception {
        Phone phone = Phone.toMainMenu();
        Recorder[] sounds = wire(phone);
        phone.open(3, 4);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        assertTrue("sounds on: the tune", sounds[0].started());
        phone.press(Phone.FIRE);
        // The call right after the last start must be stop, so turning sounds off ends the tune
        // that turning them on began.
        assertEquals("sounds off: the tune stops", "stop", sounds[0].calls.get(sounds[0].calls.lastIndexOf("start") + 1));
        sounds[0].calls.clear();
        phone.press(Phone.RIGHT_SOFT);
        phone.play();
        phone.menuFromPause();
        for (Recorder sound : sounds) {
            assertFalse(sound.started());
        }
        Class<?> store = phone.type("LoadState");
        // The choice is saved: reloading the store reads sound as 0.
        store.getMethod("load").invoke(null);
        assertEquals(0, store.getMethod("getInt", String.class).invoke(null, "sound"));
    }

    @Test
    public void hugosVoicePlaysWithHisBubbleAndStopsWhenDismissed() throws Exception {
        Phone phone = Phone.start(true);
        phone.waitUntil("the language list", phone.menuState(9));
        phone.press(Phone.FIRE);
        phone.waitScreen(4);
        Recorder voice = wire(phone)[6];
        phone.press(Phone.FIRE);
        phone.waitUntil("Hugo's bubble", phone.call("IntroScreen", "isPanelOpen"));
        phone.waitUntil("his voice", () -> voice.started());
        assertFalse(voice.calls.contains("stop"));
        phone.press(Phone.FIRE);
        // Dismissing the bubble makes stop the last call the voice receives.
        assertEquals("stop", voice.calls.get(voice.calls.size() - 1));
    }

    @Test
    public void bonusCountPlaysSoundFiveAsItMovesOn() throws Exception {
        Phone phone = Phone.toMainMenu();
        Recorder[] sounds = wire(phone);
        phone.play();
        phone.lastCoinUnderHugo();
        phone.waitUntil("the bonus count", phone.menuState(7));
        phone.waitUntil("sound 5", () -> sounds[5].started());
        // A loop count of 1 plays sound 5 once per start.
        assertTrue(sounds[5].calls.contains("setLoopCount1"));
    }

    @Test
    public void soundStopsWhenThePhoneHidesTheGame() throws Exception {
        Phone phone = Phone.toMainMenu();
        Recorder[] sounds = wire(phone);
        Phone.invoke(phone.gameLogic(), "playEffect", true, 0);
        sounds[0].calls.clear();
        Phone.invoke(phone.canvas(), "hideNotify");
        // Hiding the canvas must stop the tune before anything else and reset tune to -1.
        assertEquals("stop", sounds[0].calls.get(0));
        assertEquals(-1, Phone.field(phone.gameLogic(), "tune"));
    }

    // MicroEmulator's player closes itself once it stops and can't be started again
    @Test
    public void aClosedPlayerIsMadeAnewAndStartedWhenItsSoundIsAskedForAgain() throws Exception {
        Phone phone = Phone.toMainMenu();
        Recorder[] closed = wire(phone);
        closed[1].state = Player.CLOSED;
        closed[6].state = Player.CLOSED;
        Phone.invoke(phone.gameLogic(), "playEffect", 1);
        phone.type("SoundPlayer").getMethod("play").invoke(null);
        // Neither closed proxy is started; the game makes new players instead, which the checks
        // below find in the same slots.
        assertFalse(closed[1].started() || closed[6].started());
        playsThrough(phone, java.lang.reflect.Array.get(Phone.field(phone.gameLogic(), "players"), 1));
        playsThrough(phone, phone.get("SoundPlayer", "voice"));
    }

    // A new emulator player, started: it plays its sound to the end and closes itself
    private static void playsThrough(Phone phone, Object player) throws Exception {
        // Needs a real emulator player with a clip field; the wait ends when that clip closes at
        // the end of its sound, played on ALSA's null device.
        final Clip clip = (Clip) Phone.field(player, "clip");
        phone.waitUntil("the new player to play through", () -> !clip.isOpen());
    }
}
