/*
 * Drives a full-screen MIDP game canvas as a frame-based state machine covering the intro menu, a
 * loading bar, an animated splash, the world screen and play. runLoop or gameLoop each poll keys,
 * call updateState to advance the current state, repaint, and sleep frameDelay ms. A non-zero
 * value returned by the menu or world tick becomes the next state through setState, which runs
 * exit and entry actions. Key callbacks write the shared Main.keyPressed slots, and high scores
 * and settings move through LoadState. Static helpers reach the live instance through current, so
 * initGame must run before loadGame, and both before pauseGame, addHighscore or the dialog
 * helpers.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
        extends GameCanvas {

    //<editor-fold defaultstate="collapsed" desc=" Private fields ">
    private static int screenWidth = 100;
    private static int screenHeight = 100;
    /**
     * Stays true until initStorage creates both logo images. If image creation throws, it stays
     * true, so the next initStorage call tries again.
     */
    private static boolean imagesPending = true;
    /**
     * The instance used by the static helpers, set in initGame and loadGame. While it is null the
     * dialog helpers and pauseGame do nothing past their first check, while addHighscore needs it
     * set.
     */
    private static GameScreen current;
    /**
     * timer counts splash frames and is advanced in paint, starting at -120 after loadGame.
     * splashTop and splashBottom bound the visible band in pixel rows. splashCount counts
     * completed wipes.
     */
    private int timer, splashTop, splashBottom, splashCount;
    /**
     * The two halves of the localized loading text, split at its first space.
     */
    private String loadingLine1, loadingLine2;
    /**
     * showWelcome is true from the constructor until the first world entry shows the welcome
     * intro. visible records whether the canvas was shown on the last gameLoop pass.
     */
    private boolean showWelcome, visible;
    /**
     * The key callbacks ignore every event while this is false. That is the case from construction
     * until initGame, and during loadGame.
     */
    private boolean inputEnabled = false;
    /**
     * Pixels per frame that an edge of the splash band moves.
     */
    private static final int SPLASH_STEP = 4;
    /**
     * Horizontal spacing between digits in drawNumber; its clip is one pixel wider than this.
     */
    private static final int NUMBER_WIDTH = 7;
    public static final int DIGIT_WIDTH = 9;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" State constants ">
    public static final int STATE_NONE = 0x0,
            STATE_WORLD = 0x1,
            STATE_PLAYING = 0x2,
            STATE_CHANGING = 0x3,
            STATE_SPLASH = 0x4,
            STATE_INTRO = 0x5,
            STATE_SETTINGS = 0x6;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Game state variables ">
    private static int levelDataSize = 5096 - 1021;
    /**
     * Allocated at 4075 bytes (5096 - 1021) in loadGame and filled from the level file.
     * releaseResources drops it.
     */
    public static byte[] levelData;
    /**
     * Reset to 0 on entering STATE_PLAYING. isHighscore and addHighscore compare it against
     * highscoreScores.
     */
    public static int score;
    /**
     * Set to 2 on entering STATE_PLAYING. A negative value on world entry is treated as game over
     * and clamped back to 0.
     */
    public static int lives;
    public static int deathCounter;
    public static int frameCounter;
    public static int moneyBags;
    public static int goldCoins;
    public static int keyLeftCodes;
    public static int keyRightCodes;
    public static int secondsLeft;
    public static long startTime;
    public static int hiddenCounter;
    /**
     * Copied into barInverted when setState returns from the loading screen to the state that
     * preceded it.
     */
    public static boolean flashFlag = false;
    /**
     * Picks the dark palette for the loading bar and white loading text when true, and the light
     * palette otherwise.
     */
    private boolean barInverted;
    /**
     * Set on entering STATE_CHANGING and cleared once drawLoadingBar has drawn the text. Later
     * frames draw only the bar unless storageBusy is set.
     */
    private boolean showLoadingText = false;
    /**
     * The menu overlay. It is ticked and painted in most states, and a targetState of 0 ends
     * runLoop.
     */
    private MenuScreen scene;
    private GameState worldScene;
    /**
     * While true, setState sends every non-NONE request to STATE_WORLD. World entry then shows the
     * completion message and clears the flag.
     */
    public static boolean levelComplete;
    /**
     * paint draws nothing while this is set. setState and exitState set it around their work, and
     * releaseResources leaves it set for good.
     */
    public static boolean transitioning;
    /**
     * True while paint runs. gameLoop also clears it on frames where it skips repainting.
     */
    public static boolean painting;
    /**
     * While true, paint overlays the loading text through drawLoadingBar, without the bar. The
     * storage methods set it around their LoadState work.
     */
    private static boolean storageBusy = false;
    public static boolean webcodeRead = false;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Engine state variables ">
    public int state;
    /**
     * Starts at -1 so setState's shortcut for returning from the loading screen cannot match on
     * the first change.
     */
    private int previousState;
    /**
     * Milliseconds slept after each frame; 0 skips the sleep. initGame sets 45, which caps the
     * loop at about 22 frames per second.
     */
    private static int frameDelay;
    /**
     * The STATE_CHANGING branch of updateState does not advance while this is false.
     */
    private boolean loaded;
    /**
     * The state the loading screen moves to once loaded is true. A value of STATE_CHANGING makes
     * updateState return false, which ends gameLoop.
     */
    private int nextState;
    public static boolean paused;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Splash screen variables ">
    private boolean splashFinished;
    private Sprite splashSprite;
    private Sprite splashAltSprite;
    private Sprite coinSprite;
    /**
     * Created in initStorage. paint draws this on the coloured background while timer is below
     * -60.
     */
    private Image logoImage;
    private Image logoImageAlt;
    /**
     * Eight coin slots for the splash. X, Y and the velocities are fixed point with 8 fraction
     * bits, so a shift by 8 gives pixels. particleAge drives the animation frame.
     */
    private boolean[] particleActive;
    private int[] particleX;
    private int[] particleY;
    private int[] particleVx;
    private int[] particleVy;
    private int[] particleAge;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Highscore and settings data ">
    public static int highscoreCount;
    /**
     * Default scores, in descending order, written to storage on first run.
     */
    private static final int[] scoreTable =
            {4000, 3500, 3000, 2500, 2000, 1500, 1000, 750, 500, 250};
    /**
     * Filled from the localized texts Highscore1..Highscore10 on first run, then written with the
     * scores.
     */
    private static String[] highscoreNames =
            {"", "", "", "", "", "", "", "", "", ""};
    /**
     * The working high score table, allocated in the constructor, loaded from storage and edited
     * by addHighscore. releaseResources drops it.
     */
    public String[] highscoreNamesStored = null;
    public int[] highscoreScores = null;
    /**
     * Set by addHighscore to the 1-based rank of the last inserted score. It is left unchanged
     * when the score does not qualify.
     */
    private static int highscoreIndex;
    /**
     * Storage keys, index-aligned with settingDefaults and settingValues. loadData maps index 0 to
     * vibration, 1 to sound, 2 to the menu language and 3 to MenuScreen.continueLevel.
     */
    private final String[] settingKeys =
            {"vibra", "sound", "lang", "conGames"};
    /**
     * Index 2 is replaced with the current menu language before defaults are written on first run.
     */
    private int[] settingDefaults =
            {1, 1, 0, 0};
    private int[] settingValues =
            {0, 0, 0, 0};
    private static boolean vibraEnabled = true;
    public static boolean soundEnabled = true;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Initialization and setup ">
    public final void initGame() {
        // Get screen dimensions
        screenWidth = this.getWidth();
        // Cached for the splash logo drawing in paint.
        screenHeight = this.getHeight();

        // Initialize menu system
        scene = new MenuScreen();
        // setState(STATE_INTRO) below calls enterScreen(false) again and sets menu state 9.
        scene.startFadeIn();
        scene.enterScreen(false);

        // Set initial state
        current = this;
        // No state has been left yet, so the return-from-loading shortcut in setState cannot fire.
        previousState = -1;
        frameDelay = 45;
        paused = false;
        painting = false;
        transitioning = false;
        inputEnabled = true;

        // Start with menu
        setState(STATE_INTRO);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Game loading ">
    public final boolean loadGame() {
        // Input stays off for the whole load and is switched back on only on the success path.
        // When the game logic is not ready, the method returns false with input still disabled.
        inputEnabled = false;

        // Create world scene
        worldScene = new GameState();

        // Load menu labels
        scene.loadLabels();

        current = this;
        previousState = -1;

        // Only continue once the game logic is ready
        if (Main.getGameLogic().isReady()) {
            // Transition to splash screen
            nextState = STATE_SPLASH;

            // Display loading screen
            String loadingString = MenuState.getText("LoadingString");
            // Scans to the first space, so the text must contain one or charAt throws. For example
            // "Now loading" splits into "Now" and "loading".
            int spacePos;
            for (spacePos = 0; loadingString.charAt(spacePos) != ' '; spacePos++)
                ;
            loadingLine1 = loadingString.substring(0, spacePos);
            loadingLine2 = loadingString.substring(spacePos + 1, loadingString.length());
            // Entering STATE_CHANGING flags the loading text, and the repaint shows the bar while
            // the groups below load.
            setState(STATE_CHANGING);
            repaint();

            // Load sprite data
            loaded = false;
            SpriteLoader.init();
            // drawLoadingBar derives its fill from these counters: two groups of 35 px each across
            // the 70 px bar.
            SpriteLoader.loadedGroups = 0;
            SpriteLoader.totalGroups = 2;

            // Load level data
            levelData = new byte[levelDataSize];
            SpriteLoader.readFile("LevelDataInka.cin", levelData);

            // Load sprite groups
            SpriteLoader.loadGroup(2, false);
            SpriteLoader.loadGroup(3, false);
            SpriteLoader.loadGroup(4, false);
            SpriteLoader.loadGroup(1, false);
            // Eight coin slots for the splash animation, spawned and moved in updateState.
            particleX = new int[8];
            particleY = new int[8];
            particleVx = new int[8];
            particleVy = new int[8];
            particleAge = new int[8];
            particleActive = new boolean[8];

            // Group 0 is the one cleared when the splash finishes, so it holds the splash-only
            // sprites.
            SpriteLoader.loadGroup(0, false);

            // Load splash screen images
            String altSplashName = Main.instance.getAppProperty("Splash");

            splashSprite = SpriteLoader.findSprite("splashKiloo.kspr");
            splashAltSprite = SpriteLoader.findSprite(altSplashName == null ? "splashITE1.kspr" : "cn_mobile.kspr");
            coinSprite = SpriteLoader.findSprite("PowerUpCoinGold.kspr");

            // paint adds one per frame. From -119 to -61 it shows the coloured logo and from -60
            // to -1 the black one. It draws neither at 0, and the wipe begins at 1.
            timer = -120;
            loaded = true;
            // Clears key state gathered before loading so stale presses do not leak into the
            // splash.
            Main.resetKeys();
            inputEnabled = true;

            return true;
        }
        return false;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Resource cleanup ">
    public final void releaseResources() {
        // Leaving transitioning set makes every later paint call draw nothing, since the scenes
        // and data are about to be dropped.
        painting = false;
        transitioning = true;
        levelData = null;
        highscoreNamesStored = null;
        highscoreScores = null;
        scene = null;
        worldScene = null;
        SpriteLoader.unloadAll();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Main game loop ">
    public final void runLoop() {
        // Runs the menu phase until the menu's targetState becomes 0. Unlike gameLoop, it ignores
        // updateState's result.
        while (true) {
            visible = true;
            Main.updateKeyStates();
            updateState();

            // The check comes before repaint, so the frame that ends the loop is not painted.
            if (scene.targetState == 0) {
                break;
            }

            repaint();

            if (frameDelay != 0) {
                try {
                    Thread.sleep(frameDelay);
                } catch (Exception sleepErr) {
                }
            }
        }
        Main.updateKeyStates();
    }

    public final void gameLoop() {
        while (true) {

            // Pauses at most once when the canvas gets hidden during world or play with
            // GameState.running not idle. Clearing visible prevents repeats until the canvas is
            // shown again.
            if (!isShown() && visible && (state == STATE_PLAYING || state == STATE_WORLD)
                    && GameState.running != GameState.idle) {
                pauseGame(true);
                visible = false;
            } else if (isShown() && !visible) {
                visible = true;
            }

            Main.updateKeyStates();

            // updateState returns false on a quit result (-1) or when the loading screen has no
            // next state.
            if (!updateState()) {
                Main.getGameLogic().stopAll();
                return;
            }

            // While hidden, no repaint is requested and painting is cleared, since paint will not
            // run.
            if (visible) {
                repaint();
            } else {
                painting = false;
            }

            if (frameDelay != 0) {
                try {
                    Thread.sleep(frameDelay);
                } catch (Exception sleepErr) {
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" State machine management ">
    private boolean setState(int newState) {
        // STATE_NONE is rejected with false. Any other request returns true, including one equal
        // to the current state, which changes nothing.
        if (newState != STATE_NONE) {
            if (levelComplete) {
                newState = STATE_WORLD;
            }

            if (newState != state) {
                // Every real state change restarts the loading progress of the current group at
                // zero.
                SpriteLoader.progressCurrent = 0;

                // Entering the loading screen skips exitState, so the world keeps running
                // underneath. Every other change stops the state being left first.
                if (newState != STATE_CHANGING) {
                    exitState();
                } else {
                    showLoadingText = true;
                }

                // Returning from the loading screen to the state before it
                if (state == STATE_CHANGING && previousState == newState) {
                    barInverted = flashFlag;
                    previousState = state;
                    state = newState;
                    return true;
                }

                previousState = state;
                state = newState;
                transitioning = true;

                // STATE_CHANGING, STATE_SPLASH and STATE_SETTINGS have no entry work here; the
                // state value alone changes.
                switch (state) {
                    case STATE_WORLD:
                        scene.enterScreen(true);
                        worldScene.setActive(true);

                        // The first world entry saves settings if storage holds none, then shows
                        // the welcome intro. Its break skips the level-complete block below.
                        if (showWelcome) {
                            if (!LoadState.hasStoredData()) {
                                saveData();
                            }
                            scene.setState(1);
                            IntroScreen.init();
                            SoundPlayer.enabled = true;
                            IntroScreen.startIntro(
                                    0,
                                    MenuState.getText("HugoSaysWelcome"),
                                    2,
                                    20,
                                    3,
                                    40);
                            showWelcome = false;
                            break;
                        } else {
                            // Negative lives means game over. Unless the level was completed, the
                            // message goes to either high score entry (menu state 6) or a plain
                            // game over (menu state 1).
                            if (lives < 0) {
                                lives = 0;
                                if (!levelComplete) {
                                    Main.getGameLogic().playEffect(true, 0);
                                    if (isHighscore()) {
                                        scene.setState(6);
                                        IntroScreen.startIntro(
                                                0,
                                                MenuState.getText("HugoSaysGameOverNewHighscore"),
                                                0,
                                                0,
                                                0,
                                                20);
                                    } else {
                                        scene.setState(1);
                                        IntroScreen.startIntro(
                                                0,
                                                MenuState.getText("HugoSaysGameOver"),
                                                0,
                                                0,
                                                0,
                                                20);
                                    }
                                }
                            } else {
                                // Normal world entry with lives left. When levelComplete is also
                                // set, the block below plays the effect a second time.
                                Main.getGameLogic().playEffect(true, 0);
                                scene.setState(1);
                            }
                        }
                        
                        // Completion replaces the game-over text when both apply. Menu state 6 is
                        // picked when the score qualifies for the high score table.
                        if (levelComplete) {
                            Main.getGameLogic().playEffect(true, 0);
                            levelComplete = false;
                            if (isHighscore()) {
                                scene.setState(6);
                            } else {
                                scene.setState(1);
                            }
                            IntroScreen.startIntro(
                                    0,
                                    MenuState.getText("HugoSaysGameComplete"),
                                    0,
                                    0,
                                    0,
                                    20);
                        }
                        break;

                    // Starting play resets the run: score 0, two lives, death counter 0, with the
                    // world switched to play through setActive(false).
                    case STATE_PLAYING:
                        Main.getGameLogic().stopAll();
                        scene.enterScreen(true);
                        score = 0;
                        lives = 2;
                        deathCounter = 0;
                        worldScene.setActive(false);
                        break;

                    case STATE_INTRO:
                        scene.enterScreen(false);
                        scene.setState(9);
                        IntroScreen.init();
                        break;
                }
                // Reached only on the full entry path; the loading-screen shortcut returns before
                // transitioning is set.
                transitioning = false;
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean updateState() {
        // A non-zero result from the scene or world tick names the next state; -1 means quit.
        int selectedInput = 0;

        switch (state) {
            case STATE_NONE:
                break;
            // On the world screen the world animates without input, and the menu takes the keys.
            case STATE_WORLD:
                worldScene.step(false);
                selectedInput = scene.tick(true);
                break;
            case STATE_PLAYING:
                // The world takes input only while not paused, GameState.running is not idle and
                // GameState.waiting has not reached waitTarget. Otherwise the menu handles keys
                // while the world keeps stepping.
                if (!paused && GameState.running != GameState.idle && GameState.waiting != GameState.waitTarget) {
                    scene.tick(false);
                    selectedInput = worldScene.step(true);
                } else {
                    selectedInput = scene.tick(true);
                    worldScene.step(false);
                }
                break;
            case STATE_CHANGING:
                if (loaded) {
                    if (nextState != STATE_CHANGING) {
                        setState(nextState);
                    } else {
                        return false;
                    }
                }
                break;
            case STATE_SPLASH:
                // Slots 4, 5 and 6 are fire and the two soft keys, as mapped in keyPressed;
                // holding any of them skips the splash.
                if (Main.isKeyHeld(4)
                        || Main.isKeyHeld(5)
                        || Main.isKeyHeld(6)) {
                    splashFinished = true;
                }

                // For the first 70 painted frames the band's lower edge moves down 4 px per frame,
                // revealing the logo. On a 320 px screen it opens fully after 80 frames.
                if (timer < 70) {
                    if (splashBottom < Main.screenHeight) {
                        splashBottom += SPLASH_STEP;
                        if (splashBottom > Main.screenHeight) {
                            splashBottom = Main.screenHeight;
                        }
                    }
                } else if (splashTop < Main.screenHeight) {
                    splashTop += SPLASH_STEP;
                    if (splashTop >= Main.screenHeight) {
                        splashTop = splashBottom = 0;
                        splashCount++;
                        if (splashCount == 2) {
                            splashFinished = true;
                        }
                        timer = 0; // Reset timer after split screen
                    } else if (splashCount == 0) {

                        for (int i = 0; i < particleActive.length; i++) {
                            if (!particleActive[i]) {
                                particleActive[i] = true;
                                // A random 0..255 times the width gives a fixed-point X across the
                                // screen. For example, width 240 and 128 give 30720, which is 120
                                // px, the middle.
                                particleX[i] = (Main.random.nextInt() & 255) * Main.screenWidth;
                                // Seeding the age with X spreads the coins' animation phases.
                                particleAge[i] = particleX[i];
                                // Starts one sprite height above the top edge, in fixed point.
                                particleY[i] = -coinSprite.height << 8;
                                // Horizontal speed 256..2303, which is 1 to about 9 px per frame.
                                // Vertical speed 0..-1023 throws the coin upward.
                                particleVx[i] = (Main.random.nextInt() & 2047) + 256;
                                particleVy[i] = -(Main.random.nextInt() & 1023);

                                // X above width << 7 is past half the screen, so those coins head
                                // left.
                                if (particleX[i] > Main.screenWidth << 7) {
                                    particleVx[i] = -particleVx[i];
                                }
                                break;
                            }
                        }
                    }


                }

                // Update existing particles
                for (int i = 0; i < particleActive.length; i++) {
                    if (particleActive[i]) {
                        particleAge[i]++;
                        // Each frame keeps 254/256 of the speed, then adds 256 (1 px per frame) of
                        // gravity to the vertical speed.
                        particleVx[i] = particleVx[i] * 254 >> 8;
                        particleVy[i] = particleVy[i] * 254 >> 8;
                        particleVy[i] += 256;
                        particleX[i] += particleVx[i];
                        particleY[i] += particleVy[i];

                        // Bounces off the left edge, or off the right edge less the coin width, by
                        // reversing horizontal speed.
                        if (particleX[i] < 0) {
                            particleX[i] = 0;
                            particleVx[i] = -particleVx[i];
                        } else if (particleX[i] >> 8 >= Main.screenWidth - coinSprite.width) {
                            particleX[i] = Main.screenWidth - coinSprite.width << 8;
                            particleVx[i] = -particleVx[i];
                        }

                        // While the upper edge sweeps down, coins reaching it are set on top of it
                        // and bounce up with 240/256 of their speed.
                        if (splashTop < Main.screenHeight
                                && timer > 70
                                && (particleY[i] >> 8) + coinSprite.height > splashTop) {
                            particleY[i] = splashTop - coinSprite.height << 8;
                            particleVy[i] = -(particleVy[i] * 240 >> 8);
                        }

                        // A coin below the screen frees its slot for a new spawn.
                        if (particleY[i] >> 8 > Main.screenHeight) {
                            particleActive[i] = false;
                        }
                    }
                }

                // Drops the splash sprites and coin arrays and clears group 0, then resets
                // progress for the two in-game groups.
                if (splashFinished) {
                    // Free splash screen images
                    splashSprite = null;
                    splashAltSprite = null;
                    coinSprite = null;
                    particleX = null;
                    particleY = null;
                    particleVx = null;
                    particleVy = null;
                    particleAge = null;
                    particleActive = null;
                    SpriteLoader.clearGroup(0);

                    // Reset loading progress
                    SpriteLoader.loadedGroups = 0;
                    SpriteLoader.totalGroups = 2;
                    GameSettings.load(Main.instance, true);

                    // Mode 3 makes the just-loaded settings choice take effect at once.
                    if (GameSettings.mode == 3) {
                        GameSettings.apply(GameSettings.choice, true, true);
                    }

                    // Shows the loading bar while the groups load. previousState becomes
                    // STATE_SPLASH, so the STATE_WORLD request below runs the full world entry.
                    setState(STATE_CHANGING);
                    repaint();

                    // Load the in-game sprite groups
                    SpriteLoader.loadGroup(14, false);
                    SpriteLoader.loadGroup(10, false);
                    SpriteLoader.loadGroup(13, false);

                    setState(STATE_WORLD);
                }

                break;
            case STATE_INTRO:
                scene.tick(true);
                break;
        }

        // A quit result stops the current state and ends gameLoop.
        if (selectedInput == -1) {
            exitState();
            return false;
        }

        // Any other non-zero result is passed to setState as a state, which may reroute it to
        // STATE_WORLD after a completed level.
        if (selectedInput != 0) {
            setState(selectedInput);
        }

        return true;
    }

    private void exitState() {
        // Set during the stop so paint skips drawing a world that is being stopped.
        transitioning = true;

        switch (state) {
            case STATE_WORLD:
                worldScene.stop();
                break;
            case STATE_PLAYING:
                worldScene.stop();
                break;
        }
        transitioning = false;
    }

    public final int getState() {
        return state;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Rendering ">
    public final void paint(Graphics g) {
        // Set for the duration of this call. gameLoop clears it on frames where it skips
        // repainting.
        painting = true;
        if (!transitioning) {
            switch (state) {
                // The world is drawn first with the menu overlay on top; STATE_PLAYING does the
                // same.
                case STATE_WORLD:
                    worldScene.draw(g);
                    scene.paint(g);
                    break;
                case STATE_PLAYING:
                    worldScene.draw(g);
                    scene.paint(g);
                    break;

                case STATE_CHANGING:
                    // The true argument selects the white-filled style.
                    drawLoadingBar(g, true);
                    break;

                case STATE_SPLASH:
                    // Splash timing counts painted frames, so a slower paint rate stretches the
                    // splash.
                    timer++; // Increment timer every frame
                    g.setColor(0xffffff); // White background
                    g.fillRect(0, 0, Main.screenWidth, Main.screenHeight);

                    // The second pass ends 41 frames in, before its band would start closing at
                    // 70.
                    if (timer > 40 && splashCount == 1) {
                        splashFinished = true;
                    }
                    if ((timer < 70 || splashCount < 2) && (timer > 0)) {

                        if (splashSprite != null
                                && splashAltSprite != null) {

                            // The logo is visible only inside rows splashTop to splashBottom.
                            g.setClip(0, splashTop, Main.screenWidth, splashBottom - splashTop);

                            if (splashCount == 0) {
                                int logoX = Main.screenWidth - splashSprite.width >> 1;
                                int logoY = Main.screenHeight - splashSprite.height >> 1;
                                splashSprite.setPosition(logoX, logoY);
                                splashSprite.draw(g);
                            }

                            // The areas above and below the band are filled with the white set
                            // above, covering anything drawn there.
                            g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                            g.fillRect(0, 0, Main.screenWidth, splashTop);
                            g.fillRect(0, splashBottom, Main.screenWidth, Main.screenHeight - splashBottom);



                            for (int i = 0; i < particleActive.length; i++) {
                                if (particleActive[i]) {
                                    // The animation frame advances every two updates. For example,
                                    // age 10 with 4 frames gives 5 % 4, which is frame 1.
                                    coinSprite.frame = (particleAge[i] >> 1) % coinSprite.frameCount;
                                    coinSprite.setPosition(particleX[i] >> 8, particleY[i] >> 8);
                                    coinSprite.draw(g);
                                }
                            }


                        }
                    }

                    // Draw logo on coloured background
                    if (timer < -60) {
                        // The coloured screen, frames -119 to -61, using the sizes cached in
                        // initGame.
                        g.setColor(0xcbde34);
                        g.drawRect(0, 0, screenWidth, screenHeight);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(logoImage,
                                screenWidth - logoImage.getWidth() >> 1,
                                screenHeight - logoImage.getHeight() >> 1,
                                0);
                    }

                    // Draw black background logo
                    if (timer < 0 && timer >= -60) {
                        // The black screen, frames -60 to -1.
                        g.setColor(0x000000);
                        g.drawRect(0, 0, screenWidth, screenHeight);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(logoImageAlt,
                                screenWidth - logoImageAlt.getWidth() >> 1,
                                screenHeight - logoImageAlt.getHeight() >> 1,
                                0);
                    }



                    break;

                case STATE_INTRO:
                    g.setColor(0);
                    g.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
                    // The menu is painted only while its targetState is non-zero.
                    if (scene.targetState != 0) {
                        scene.paint(g);
                    }
                    break;
                case STATE_SETTINGS:
                    GameSettings.draw(g);
                    break;
            }
            // The storage overlay draws over any state. Only the intro gets the white-filled
            // style; the others get outlined text.
            if (storageBusy) {
                drawLoadingBar(g, state == STATE_INTRO);
            }
        }
        painting = false;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Input handling ">
    protected final synchronized void keyReleased(int keyCode) {
        // A key code can appear in several mapping arrays; each matching slot is cleared. Slots
        // run 0 to 6: left, right, up, down, fire, left soft, right soft.
        if (inputEnabled) {
            if (containsKey(keyCode, Main.keyLeft)) {
                Main.keyPressed[0] = false;
            }
            if (containsKey(keyCode, Main.keyRight)) {
                Main.keyPressed[1] = false;
            }
            if (containsKey(keyCode, Main.keyUp)) {
                Main.keyPressed[2] = false;
            }
            if (containsKey(keyCode, Main.keyDown)) {
                Main.keyPressed[3] = false;
            }
            if (containsKey(keyCode, Main.keyFire)) {
                Main.keyPressed[4] = false;
            }
            if (containsKey(keyCode, Main.keyLeftSoft)) {
                Main.keyPressed[5] = false;
            }
            if (containsKey(keyCode, Main.keyRightSoft)) {
                Main.keyPressed[6] = false;
            }
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        // Counted for every press, even while input is disabled.
        Main.idleCounter++;

        if (inputEnabled) {
            // Each match sets both the held flag and the tapped flag, and records the slot with
            // Main.recordInput.
            if (containsKey(keyCode, Main.keyLeft)) {
                Main.keyPressed[0] = true;
                Main.keyTapped[0] = true;
                Main.recordInput(0);
            }
            if (containsKey(keyCode, Main.keyRight)) {
                Main.keyPressed[1] = true;
                Main.keyTapped[1] = true;
                Main.recordInput(1);
            }
            if (containsKey(keyCode, Main.keyUp)) {
                Main.keyPressed[2] = true;
                Main.keyTapped[2] = true;
                Main.recordInput(2);
            }
            if (containsKey(keyCode, Main.keyDown)) {
                Main.keyPressed[3] = true;
                Main.keyTapped[3] = true;
                Main.recordInput(3);
            }
            if (containsKey(keyCode, Main.keyFire)) {
                Main.keyPressed[4] = true;
                Main.keyTapped[4] = true;
                Main.recordInput(4);
            }
            if (containsKey(keyCode, Main.keyLeftSoft)) {
                Main.keyPressed[5] = true;
                Main.keyTapped[5] = true;
                Main.recordInput(5);
            }
            if (containsKey(keyCode, Main.keyRightSoft)) {
                Main.keyPressed[6] = true;
                Main.keyTapped[6] = true;
                Main.recordInput(6);
            }
        }
    }

    private static boolean containsKey(int key, int[] keyArray) {
        // A linear scan. An empty array returns false.
        for (int i = 0; i < keyArray.length; i++) {
            if (keyArray[i] == key) {
                return true;
            }
        }
        return false;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" UI drawing helpers ">
    private void drawLoadingBar(Graphics g, boolean isMenuState) {
        String loadingString;
        int barWidth, barFill, spacePos, textX1, textX2;
        Font font;
        // Places the text 20 px above the middle. Outline mode moves it 25 px lower.
        int centerY = (Main.screenHeight >> 1) - 20;

        if (showLoadingText || storageBusy) {
            // With no loading text, nothing is drawn, not even the bar.
            if ((loadingString = MenuState.getText("LoadingString")) == null) {
                return;
            }

            for (spacePos = 0; loadingString.charAt(spacePos) != ' '; spacePos++)
                ;
            loadingLine1 = loadingString.substring(0, spacePos);
            loadingLine2 = loadingString.substring(spacePos + 1, loadingString.length());

            // The menu style clears the screen to white first. The outline style draws over
            // whatever is already shown.
            if (isMenuState) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
            }

            font = Main.getFont(0);
            g.setFont(font);

            textX1 = Main.screenWidth - font.stringWidth(loadingLine1) >> 1;
            textX2 = Main.screenWidth - font.stringWidth(loadingLine2) >> 1;

            // Four black copies offset one pixel diagonally each way form an outline behind the
            // white text drawn next.
            if (!isMenuState) {
                g.setColor(0);
                centerY += 25;
                g.drawString(loadingLine1, textX1 - 1, centerY - font.getHeight() - 1,
                        Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine2, textX2 - 1, centerY - 1,
                        Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine1, textX1 + 1, centerY - font.getHeight() - 1,
                        Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine2, textX2 + 1, centerY - 1,
                        Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine1, textX1 - 1, centerY - font.getHeight() + 1,
                        Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine2, textX2 - 1, centerY + 1,
                        Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine1, textX1 + 1, centerY - font.getHeight() + 1,
                        Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine2, textX2 + 1, centerY + 1,
                        Graphics.TOP | Graphics.LEFT);
            }

            // White text for the dark palette or the outline style; black on the white menu
            // background otherwise.
            if (barInverted || !isMenuState) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0);
            }

            g.drawString(loadingLine1, textX1, centerY - font.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            g.drawString(loadingLine2, textX2, centerY,
                    Graphics.TOP | Graphics.LEFT);
            showLoadingText = false;
        }

        // Storage work shows text only, without a bar.
        if (storageBusy) {
            return;
        }

        barWidth = 0;
        if (SpriteLoader.totalGroups > 0) {
            // One group's share of the 70 px bar, with 8 fraction bits. With two groups it is
            // 8960, which is 35 px.
            barWidth = (70 << 8) / SpriteLoader.totalGroups;
        }

        if (SpriteLoader.loadedGroups > 0 && SpriteLoader.loadedGroups <= SpriteLoader.totalGroups) {
            // Full groups before the current one, plus its progress. For example, group 2 of 2
            // with progressCurrent 128 gives 35 + (8960*128 >> 16) = 35 + 17 = 52 px.
            barFill = (barWidth * (SpriteLoader.loadedGroups - 1) >> 8)
                    + (barWidth * SpriteLoader.progressCurrent >> 16);
        } else {
            // More groups than the total shows a full bar; none shows an empty one.
            barFill = SpriteLoader.loadedGroups > SpriteLoader.totalGroups ? 70 : 0;
        }

        if (barInverted) {
            g.setColor(0x202020);
        } else {
            g.setColor(0xe0e0e0);
        }
        // A 76 x 13 background box, a 73 x 10 frame inside it, then a fill up to 70 px wide and 7
        // tall.
        g.fillRect(Main.screenWidth - 76 >> 1, centerY + 19, 76, 13);

        if (barInverted) {
            g.setColor(0xc0c0c0);
        } else {
            g.setColor(0x404040);
        }
        g.drawRect(Main.screenWidth - 74 >> 1, centerY + 20, 73, 10);

        if (barInverted) {
            g.setColor(0x87542c);
        } else {
            g.setColor(0x3030a0);
        }
        g.fillRect(Main.screenWidth - 70 >> 1, centerY + 22, barFill, 7);
    }

    public static void pauseGame(boolean showPauseMenu) {
        // While an intro is running, only stopAll is called and no pause menu opens.
        if (IntroScreen.isActive()) {
            Main.getGameLogic().stopAll();
            return;
        }
        
        if (current != null) {
            // Menu state 5 with paused set. In STATE_PLAYING, updateState then sends input to the
            // menu.
            current.scene.setState(5);
            paused = true;
            
            if (current.state == STATE_WORLD) {
                Main.getGameLogic().stopAll();
            }
            
            Main.getGameLogic().resume();
            Main.clearInput();
        }
    }
    

    /**
     * Opens menu state 7 and clears pending input so the press that caused it does not act on the
     * dialog. The webcode and new-level helpers below do the same with states 13 and 8.
     */
    public static void showLevelBonus(boolean showBonusDialog) {
        if (current != null) {
            current.scene.setState(7);
            Main.clearInput();
        }
    }

    public static void showWebcode(boolean showWebcodeDialog) {
        if (current != null) {
            current.scene.setState(13);
            Main.clearInput();
        }
    }

    public static void showNewLevel(boolean showNewLevelDialog) {
        if (current != null) {
            current.scene.setState(8);
            Main.clearInput();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Storage and settings ">
    public final void initStorage() {
        // The overlay shows loading text while storage is read.
        storageBusy = true;
        repaint();

        // On first run, stores the default high scores and names, plus the settings defaults with
        // the current menu language, then flushes.
        if (!LoadState.isInitialized()) {
            settingDefaults[2] = MenuState.language;
            for (int i = 0; i < 10; i++) {
                highscoreNames[i] = MenuState.getText("Highscore" + (i + 1));
            }
            for (int i = 0; i < highscoreCount; i++) {
                LoadState.putString("high" + i, highscoreNames[i]);
                LoadState.putInt("highi" + i, scoreTable[i]);
            }
            for (int i = 0; i < settingKeys.length; i++) {
                LoadState.putInt(settingKeys[i], settingDefaults[i]);
            }
            LoadState.flush();
        }

        // Reads back what was just written, or the existing data.
        loadData();

        if (imagesPending) {
            try {
                logoImageAlt = Image.createImage("/gflogochico.png");
                // Language 2 selects a different coloured logo file. A failure in either load
                // leaves imagesPending set so a later call retries.
                if (MenuState.language == 2) {
                    logoImage = Image.createImage("/LOGP.png");
                } else {
                    logoImage = Image.createImage("/LOGC.png");
                }
                imagesPending = false;
            } catch (Exception imageErr) {
            }
        }

        storageBusy = false;
    }

    private void loadData() {
        storageBusy = true;
        repaint();

        // Needs highscoreNamesStored and highscoreScores allocated, which the constructor does.
        for (int i = 0; i < highscoreCount; i++) {
            highscoreNamesStored[i] = LoadState.getString("high" + i);
            highscoreScores[i] = LoadState.getInt("highi" + i);
        }
        for (int i = 0; i < settingKeys.length; i++) {
            settingValues[i] = LoadState.getInt(settingKeys[i]);
        }

        // Any non-zero stored value turns the flag on.
        vibraEnabled = settingValues[0] != 0;
        soundEnabled = settingValues[1] != 0;
        MenuState.language = settingValues[2];
        MenuScreen.continueLevel = settingValues[3];
        storageBusy = false;
    }

    public final void saveData() {
        storageBusy = true;
        repaint();

        for (int i = 0; i < highscoreCount; i++) {
            LoadState.putString("high" + i, highscoreNamesStored[i]);
            LoadState.putInt("highi" + i, highscoreScores[i]);
        }

        // Flags become 1 or 0 before writing, mirroring loadData.
        settingValues[0] = vibraEnabled ? 1 : 0;

        settingValues[1] = soundEnabled ? 1 : 0;

        settingValues[2] = MenuState.language;
        settingValues[3] = MenuScreen.continueLevel;

        for (int i = 0; i < settingKeys.length; i++) {
            LoadState.putInt(settingKeys[i], settingValues[i]);
        }
        LoadState.flush();
        storageBusy = false;
    }

    /**
     * True when the score strictly beats any entry; a tie does not count.
     */
    private boolean isHighscore() {
        for (int i = 0; i < highscoreCount; i++) {
            if (score > highscoreScores[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first entry the score strictly beats and inserts it there, dropping the last
     * entry. For example, the default table with score 2200 beats 2000 at index 4: entries 4 to 8
     * shift down, 250 falls off, and 2200 takes index 4 as rank 5. Nothing is written to storage.
     */
    public static boolean addHighscore(String playerName) {
        int rank;

        int i = 0;
        while (true) {
            if (i >= current.highscoreScores.length) {
                rank = 0;
                break;
            }
            if (score > current.highscoreScores[i]) {
                rank = i + 1;
                highscoreIndex = rank;
                break;
            }

            i++;
        }

        int targetIndex = rank;
        if (rank <= 0) {
            return false;
        }

        targetIndex--;
        // Shifting starts from the second-last entry so each value moves before being overwritten.
        for (i = current.highscoreScores.length - 2; i >= targetIndex; i--) {
            current.highscoreScores[i + 1] = current.highscoreScores[i];
            current.highscoreNamesStored[i + 1] = current.highscoreNamesStored[i];
        }
        current.highscoreScores[targetIndex] = score;
        current.highscoreNamesStored[targetIndex] = playerName;
        return true;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Static rendering utilities ">
    public static final void drawNumber(Graphics g, int x, int y, int value, int digitCount) {
        // The digit strip holds glyphs 8 px apart, shown one at a time through a clip window.
        MenuScreen.digitsSprite.frame = 0;
        // Starts at the rightmost digit and works left from the least significant. For example,
        // 305 with four digits draws 5, 0, 3, 0, giving leading zeros.
        x += (digitCount - 1) * NUMBER_WIDTH;

        while (digitCount-- > 0) {
            int currentDigit = value % 10;
            g.setClip(x, y, NUMBER_WIDTH + 1, 12);
            MenuScreen.digitsSprite.setPosition(x - (currentDigit << 3), y);
            MenuScreen.digitsSprite.draw(g);

            if (digitCount > 0) {
                value /= 10;
                x -= NUMBER_WIDTH;
            }
        }

        // Restores the full-screen clip for later drawing.
        g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
    }

    public static final void drawDigit(Graphics g, int x, int y, int digit) {
        // Uses the same strip offsets as drawNumber with a 9 px window.
        g.setClip(x, y, DIGIT_WIDTH, 12);
        MenuScreen.digitsSprite.frame = 0;
        MenuScreen.digitsSprite.setPosition(x - (digit << 3), y);
        MenuScreen.digitsSprite.draw(g);
        g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Constructor ">
    public GameScreen() {
        // Passing false keeps key events flowing to keyPressed and keyReleased.
        super(false);
        super.setFullScreenMode(true);
        // The arrays are sized here before initStorage or loadData fill them.
        highscoreCount = scoreTable.length;
        highscoreNamesStored = new String[highscoreCount];
        highscoreScores = new int[highscoreCount];
        showWelcome = true;
        inputEnabled = false;
        // updateState does nothing in STATE_NONE until a setState call.
        state = STATE_NONE;
        visible = true;
        score = 0;
        lives = 0;
        levelComplete = false;
    }
    //</editor-fold>

    public final void hideNotify() {
        // Runs stopAll followed by resume when sound is on; with sound off it does nothing.
        if (soundEnabled) {
            Main.getGameLogic().stopAll();
            Main.getGameLogic().resume();
        }
    }
}
