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

import org.junit.Test;

// Issue 3: the sounds. This machine has no sound device, so the game's players are swapped
// for ones that write down what the game asks of them.
public class SoundTest {

    static final class Recorder implements InvocationHandler {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        public Object invoke(Object proxy, Method method, Object[] args) {
            calls.add(method.getName() + (method.getName().equals("setLoopCount") ? args[0] : ""));
            if (method.getReturnType() == int.class) {
                return Player.PREFETCHED;
            }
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
        assertEquals("sounds off: the tune stops", "stop", sounds[0].calls.get(sounds[0].calls.lastIndexOf("start") + 1));
        sounds[0].calls.clear();
        phone.press(Phone.RIGHT_SOFT);
        phone.play();
        phone.menuFromPause();
        for (Recorder sound : sounds) {
            assertFalse(sound.started());
        }
        Class<?> store = phone.type("LoadState");
        store.getMethod("load").invoke(null);
        assertEquals(0, store.getMethod("getInt", String.class).invoke(null, "sound"));
    }

    @Test
    public void hugosVoicePlaysWithHisBubbleAndStopsWhenDismissed() throws Exception {
        Phone phone = Phone.start(true);
        phone.waitUntil("the language list", phone.menuState(9));
        phone.tap(Phone.FIRE);
        phone.waitScreen(4);
        Recorder voice = wire(phone)[6];
        phone.press(Phone.FIRE);
        phone.waitUntil("Hugo's bubble", phone.call("IntroScreen", "isPanelOpen"));
        phone.waitUntil("his voice", () -> voice.started());
        assertFalse(voice.calls.contains("stop"));
        phone.press(Phone.FIRE);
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
        assertTrue(sounds[5].calls.contains("setLoopCount1"));
    }

    @Test
    public void soundStopsWhenThePhoneHidesTheGame() throws Exception {
        Phone phone = Phone.toMainMenu();
        Recorder[] sounds = wire(phone);
        Phone.invoke(phone.gameLogic(), "playEffect", true, 0);
        sounds[0].calls.clear();
        Phone.invoke(phone.canvas(), "hideNotify");
        assertEquals("stop", sounds[0].calls.get(0));
        assertEquals(-1, Phone.field(phone.gameLogic(), "tune"));
    }
}
