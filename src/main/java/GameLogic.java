import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The game's sounds, played through MMAPI: /sound<n>.wav, sound 0 being the menu tune
public final class GameLogic {

    /**
     * Six sounds, /sound0.wav to /sound5.wav, so sound indexes run from 0 to 5.
     */
    private static final int SOUND_COUNT = 6;
    private final Player[] players = new Player[SOUND_COUNT];
    private int tune = -1;

    public GameLogic() {
        for (int i = 0; i < SOUND_COUNT; i++) {
            // A null entry is a sound this phone can't play, and every use checks for it.
            players[i] = createPlayer("/sound" + i + ".wav");
        }
    }

    // A player for a sound file, or null where this phone can't play it: the game then goes on silently
    public static Player createPlayer(String name) {
        try {
            Player player = Manager.createPlayer("".getClass().getResourceAsStream(name), "audio/x-wav");
            player.prefetch();
            return player;
        } catch (Throwable soundErr) {
            return null;
        }
    }

    // The constructor sets the sounds up: once made, this is ready, with sound or without
    public final boolean isReady() {
        return true;
    }

    /**
     * With loop set, the sound becomes the tune: the old tune stops first, and this one repeats
     * until stopped.
     */
    public final void playEffect(boolean loop, int sound) {
        if (!GameScreen.soundEnabled || players[sound] == null) {
            return;
        }
        if (loop) {
            stopSound();
            tune = sound;
        }
        try {
            // Stopping first lets a sound that is still playing start over from the beginning.
            players[sound].stop();
            if (players[sound].getState() == Player.CLOSED) {
                // A closed player can't be started again, so a new one is made.
                players[sound] = createPlayer("/sound" + sound + ".wav");
            }
            players[sound].setMediaTime(0);
            // -1 repeats without end; 1 plays once.
            players[sound].setLoopCount(loop ? -1 : 1);
            players[sound].start();
        } catch (Exception soundErr) {
        }
    }

    public final void playSound(boolean loop, int sound) {
        playEffect(loop, sound);
    }

    public final void playEffect(int sound) {
        playEffect(false, sound);
    }

    /**
     * Stops only the looping tune and lets effects play out.
     */
    public final void stopSound() {
        if (tune >= 0) {
            stop(players[tune]);
            tune = -1;
        }
    }

    public final void stopAll() {
        for (int i = 0; i < SOUND_COUNT; i++) {
            stop(players[i]);
        }
        tune = -1;
        SoundPlayer.stop();
    }

    // Makes the players ready again after a stop, without playing
    public final void startSound() {
        for (int i = 0; i < SOUND_COUNT; i++) {
            try {
                if (players[i] != null) {
                    players[i].setMediaTime(0);
                    players[i].prefetch();
                }
            } catch (Exception soundErr) {
            }
        }
    }

    public final void resume() {
        startSound();
    }

    static void stop(Player player) {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception soundErr) {
        }
    }
}
