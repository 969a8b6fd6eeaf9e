/*
 * Runs the level game: it splits GameScreen.levelData into levels, turns one level into a tile map
 * plus Hugo's start, Kiku and spawner positions, and then advances and draws the world one frame
 * at a time. step is the per-frame driver, and its phase machine (banner, play, dying, freed,
 * bonus, webcode) decides whether a frame only waits on the screens of GameScreen and MenuScreen
 * or moves Hugo, the monsters and the pickups. Flags and counters are shared through static fields
 * here and in GameScreen and MenuScreen, so the menus and this class steer each other. setActive
 * must run before step or draw, because its first call loads the sprites and the levels.
 */
import javax.microedition.lcdui.Graphics;

// The game world: Hugo's Inka levels, read from LevelDataInka.cin.
// A level there is a line "<seconds> <webcode 0|1>" and 18 rows of 15 tiles of 16 pixels:
// '#' platform, 'H' ladder, 'S' spawner, 'o' silver coin, 'g' gold coin, '$' money bag,
// 'K' trapped Kiku, 'h' Hugo's start, 'L' light, 'O' ornament, '.' nothing.
public final class GameState {

    //<editor-fold defaultstate="collapsed" desc=" What the menus read ">
    public static int level;
    public static final int moneyBagBonus = 100, goldCoinBonus = 50, secondBonus = 5;
    public static final int idle = 0, playing = 1;
    /**
     * running is playing while a game is on, and idle behind the main menu, after game over or
     * after the last level.
     */
    public static int running = idle;
    public static final int waitTarget = 1;
    /**
     * Set to waitTarget when the banner or the bonus screen is shown, and back to 0 when play
     * starts, after the last level and in setActive.
     */
    public static int waiting;
    public static final int modeMenu = 0, modeGame = 1;
    /**
     * modeGame while this class has a bonus or webcode screen up; step waits until mode reads
     * modeMenu again before moving on.
     */
    public static int mode = modeMenu;
    public static final int screenMenu = 0, screenIdle = 1, screenExit = 2;
    /**
     * startLevel sets screenIdle for the banner; the banner phase ends once screen reads
     * screenMenu again.
     */
    public static int screen = screenMenu;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Rules ">
    private static final int TILE = 16, COLS = 15, ROWS = 18;
    /**
     * Time each playing frame takes off the clock, in milliseconds: a 60-second level runs out
     * after 60000 / 45, about 1334 playing frames.
     */
    private static final int FRAME_MS = 45;
    /**
     * Pixels per frame; the falling speed grows by one each frame up to MAX_FALL.
     */
    private static final int WALK_SPEED = 2, CLIMB_SPEED = 2, MONSTER_SPEED = 1, MAX_FALL = 6;
    /**
     * Hugo's box spans x ± HALF_WIDTH around his middle and HEIGHT pixels up from his feet at
     * hugoY.
     */
    private static final int HALF_WIDTH = 6, HEIGHT = 22;
    /**
     * Durations in frames of the whip, the landing, the death and Kiku's freeing; WHIP_REACH is
     * the whip's length in pixels in front of Hugo.
     */
    private static final int WHIP_FRAMES = 8, WHIP_REACH = 28, LAND_FRAMES = 4, DEAD_FRAMES = 30, FREED_FRAMES = 40;
    /**
     * Monster timings in frames: spawning in, the gap between spawns, the blue stun and the red
     * time after it.
     */
    private static final int SPAWN_FRAMES = 20, SPAWN_INTERVAL = 100, BLUE_FRAMES = 90, RED_FRAMES = 30;
    private static final int MAX_MONSTERS = 4, MAX_POPUPS = 6, POPUP_FRAMES = 20;
    /**
     * The pop-up lookup in draw relies on 10, 20 and 30 mapping to index value / 10 - 1 and on 50
     * mapping to index 3.
     */
    private static final int SILVER_POINTS = 10, GOLD_POINTS = 20, WHIP_POINTS = 30, BAG_POINTS = 50;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" States ">
    private static final int PHASE_IDLE = 0, PHASE_BANNER = 1, PHASE_PLAY = 2, PHASE_DYING = 3,
            PHASE_FREED = 4, PHASE_BONUS = 5, PHASE_WEBCODE = 6;
    /**
     * Values of hugoState.
     */
    private static final int HUGO_WALK = 0, HUGO_CLIMB = 1, HUGO_FALL = 2, HUGO_LAND = 3, HUGO_WHIP = 4;
    /**
     * Values of monsterState; they also index the look in monsterSprites, where MONSTER_CLIMB
     * shares the Move look.
     */
    private static final int MONSTER_SPAWN = 0, MONSTER_MOVE = 1, MONSTER_CLIMB = 2, MONSTER_BLUE = 3, MONSTER_RED = 4;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" The level ">
    private int levelCount;
    /**
     * Offset in levelData of each level's first map row; the 16 entries cap the number of levels
     * parseLevels keeps.
     */
    private int[] levelStart = new int[16];
    private int[] levelSeconds = new int[16];
    private boolean[] levelWebcode = new boolean[16];
    /**
     * Tile chars of the loaded level, row by row; pickups become '.' as they are taken, and
     * loadLevel stores 'h', 'K' and the first four 'S' as '.'.
     */
    private char[][] map = new char[ROWS][COLS];
    /**
     * The level's full time in milliseconds; timeLeft counts down from it.
     */
    private int levelTime;
    private int timeLeft;
    private int phase = PHASE_IDLE;
    /**
     * Frames since the last setPhase, used to time the dying, freed and Kiku animations.
     */
    private int phaseFrames;
    /**
     * Whether the previous step saw the game paused, so the first step after a pause can bring
     * back a bonus or webcode screen.
     */
    private boolean wasPaused;
    /**
     * Counts every step call, paused or not, and drives the tile and spawner animations.
     */
    private int frame;
    /**
     * Coins and bags still on the map; reaching 0 frees Kiku.
     */
    private int pickupsLeft;
    /**
     * Feet positions: x is a tile's middle, y the bottom of its row.
     */
    private int kikuX, kikuY;
    private int startX, startY;
    private int spawnerCount;
    private int[] spawnerX = new int[4];
    private int[] spawnerY = new int[4];
    /**
     * spawnTimer counts down to the next spawn, spawnOpen counts the frames the last used spawner
     * draws open, and nextSpawner and nextKind rotate through the spawners and the three monster
     * kinds.
     */
    private int spawnTimer, spawnOpen, nextSpawner, nextKind;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Hugo, monsters and pop-ups ">
    private int hugoX, hugoY, hugoDir, hugoState, hugoTimer, hugoSpeed, hugoSteps;
    /**
     * Monsters live in slots 0 to monsterCount - 1 of the parallel arrays below; resetPlay sets
     * the count back to 0.
     */
    private int monsterCount;
    private int[] monsterX = new int[MAX_MONSTERS];
    private int[] monsterY = new int[MAX_MONSTERS];
    private int[] monsterDir = new int[MAX_MONSTERS];
    /**
     * Climb direction: 1 down, -1 up.
     */
    private int[] monsterClimb = new int[MAX_MONSTERS];
    private int[] monsterState = new int[MAX_MONSTERS];
    private int[] monsterTimer = new int[MAX_MONSTERS];
    /**
     * Index into monsterSprites, 0 to 2.
     */
    private int[] monsterKind = new int[MAX_MONSTERS];
    private int[] popX = new int[MAX_POPUPS];
    private int[] popY = new int[MAX_POPUPS];
    private int[] popValue = new int[MAX_POPUPS];
    /**
     * Frames a pop-up still shows; a slot is free at 0 or below, and step lowers every slot on
     * each play frame.
     */
    private int[] popTimer = new int[MAX_POPUPS];
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Sprites ">
    private Sprite background, platform, ladderSprite, ladderHalf, light, ornament, spawnerBlink, spawnerOpen;
    private Sprite coinSilver, coinGold, moneyBag, kikuTrapped, kikuFree, kikuDance;
    private Sprite hugoWalk, hugoClimb, hugoFall, hugoLand, hugoWhip, hugoWhiplash, hugoDead;
    private Sprite livesIcon, timeIcon;
    private Sprite[] popSprites = new Sprite[4];
    private Sprite[][] monsterSprites = new Sprite[3][];
    /**
     * Scratch arrays that drawSprite refills for each draw.
     */
    private int[] position = new int[2];
    private int[] offset = new int[2];
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Starting and stopping ">
    // true: the world behind the main menu; false: a new game
    public final void setActive(boolean menu) {
        // Sprites and levels load on the first call only; later games reuse the parsed levels.
        if (background == null) {
            findSprites();
            parseLevels();
            // Loads the current level so the menu has a world to draw behind it.
            loadLevel(level);
        }
        waiting = 0;
        mode = modeMenu;
        if (menu) {
            running = idle;
            setPhase(PHASE_IDLE);
            return;
        }
        // A new game starts at the first level, unless the menu asked to continue, in which case
        // it starts once at the saved level.
        level = 0;
        if (MenuScreen.continueRequested) {
            level = MenuScreen.continueLevel;
            MenuScreen.continueRequested = false;
        }
        running = playing;
        startLevel();
    }

    public final void stop() {
        // Stops all six game sounds, the looping tune included.
        Main.getGameLogic().stopAll();
    }

    /**
     * Reloads the map from levelData, so pickups taken in an earlier game reappear, resets the
     * level's bag and gold counts, puts Hugo back and shows the banner; play starts when step sees
     * the banner closed.
     */
    private void startLevel() {
        loadLevel(level);
        GameScreen.moneyBags = 0;
        GameScreen.goldCoins = 0;
        resetPlay();
        setPhase(PHASE_BANNER);
        waiting = waitTarget;
        screen = screenIdle;
        GameScreen.showNewLevel(true);
    }

    // Hugo back at the level's start, no monsters, the level's whole time
    private void resetPlay() {
        hugoX = startX;
        hugoY = startY;
        hugoDir = 1;
        setHugo(HUGO_WALK);
        monsterCount = 0;
        // The first monster comes after half the usual gap: 50 frames instead of 100.
        spawnTimer = SPAWN_INTERVAL / 2;
        timeLeft = levelTime;
        GameScreen.startTime = levelTime;
        // Whole seconds, for example 90000 ms gives 90.
        GameScreen.secondsLeft = levelTime / 1000;
    }

    /**
     * Returns GameScreen.STATE_WORLD after the last level, with the game marked complete, or 0
     * after starting the next level; the reached level is saved first so that a later continue
     * starts there.
     */
    private int nextLevel() {
        if (level + 1 >= levelCount) {
            GameScreen.levelComplete = true;
            running = idle;
            waiting = 0;
            return GameScreen.STATE_WORLD;
        }
        level++;
        MenuScreen.continueLevel = level;
        Main.getGameCanvas().saveData();
        startLevel();
        return 0;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Level data ">
    private void parseLevels() {
        byte[] data = GameScreen.levelData;
        levelCount = 0;
        int pos = 0;
        // Levels run back to back until the data ends, a 0 byte appears or 16 levels are read.
        while (pos < data.length && data[pos] != 0 && levelCount < levelStart.length) {
            int seconds = 0;
            // The time is the digits at the start of the line, so a header "120 1" gives 120
            // seconds.
            while (data[pos] >= '0' && data[pos] <= '9') {
                seconds = seconds * 10 + data[pos++] - '0';
            }
            levelSeconds[levelCount] = seconds;
            // Expects exactly one character between the seconds and the webcode flag; only '1'
            // marks a webcode level.
            levelWebcode[levelCount] = data[pos + 1] == '1';
            pos = nextLine(data, pos);
            // The map starts on the line after the header, and its 18 rows are skipped to reach
            // the next header.
            levelStart[levelCount++] = pos;
            for (int line = 0; line < ROWS; line++) {
                pos = nextLine(data, pos);
            }
        }
    }

    /**
     * Returns the index just past the next '\n', or the index of the 0 byte or data.length where a
     * line ends without one, so repeated calls stay there.
     */
    private static int nextLine(byte[] data, int pos) {
        while (pos < data.length && data[pos] != '\n' && data[pos] != 0) {
            pos++;
        }
        return pos < data.length && data[pos] == '\n' ? pos + 1 : pos;
    }

    /**
     * Each map row must hold at least 15 tile chars from its start; nextLine skips whatever
     * follows them.
     */
    private void loadLevel(int index) {
        byte[] data = GameScreen.levelData;
        int pos = levelStart[index];
        levelTime = levelSeconds[index] * 1000;
        pickupsLeft = 0;
        spawnerCount = 0;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                char tile = (char) data[pos + col];
                // Positions are a tile's bottom middle: column 2, row 4 gives x = 40, y = 80.
                int x = col * TILE + TILE / 2;
                int y = (row + 1) * TILE;
                if (tile == 'h') {
                    startX = x;
                    startY = y;
                    tile = '.';
                } else if (tile == 'K') {
                    kikuX = x;
                    kikuY = y;
                    tile = '.';
                } else if (tile == 'S' && spawnerCount < spawnerX.length) {
                    spawnerX[spawnerCount] = x;
                    spawnerY[spawnerCount++] = y;
                    tile = '.';
                } else if (tile == 'o' || tile == 'g' || tile == '$') {
                    pickupsLeft++;
                }
                map[row][col] = tile;
            }
            pos = nextLine(data, pos);
        }
    }

    /**
     * A pixel lookup; anything outside the 240 by 288 map reads as '.', so the edges are neither
     * solid nor ladders.
     */
    private char tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= COLS * TILE || y >= ROWS * TILE) {
            return '.';
        }
        return map[y / TILE][x / TILE];
    }

    private boolean solid(int x, int y) {
        return tileAt(x, y) == '#';
    }

    private boolean ladder(int x, int y) {
        return tileAt(x, y) == 'H';
    }

    // Feet at y stand on a platform, or on the top of a ladder
    private boolean onGround(int x, int y) {
        // y % TILE == 0 limits the ladder case to feet exactly on a row boundary; a ladder below
        // the feet and none just above means the feet are at its top, so at y = 96 with a ladder
        // in row 6 and none in row 5 Hugo stands.
        return solid(x, y) || y % TILE == 0 && ladder(x, y) && !ladder(x, y - 1);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" One frame ">
    public final int step(boolean input) {
        // Returns 0, or GameScreen.STATE_WORLD when the last life is lost or the last level is
        // finished; frame counts even while paused, but nothing else moves then.
        frame++;
        if (GameScreen.paused || running == idle) {
            // Remembered so that the next unpaused frame knows it is coming out of a pause.
            wasPaused = GameScreen.paused;
            return 0;
        }
        if (wasPaused && mode == modeGame) {
            // The pause menu took the place of the level's bonus or webcode screen: back to it
            if (phase == PHASE_BONUS) {
                GameScreen.showLevelBonus(true);
            } else if (phase == PHASE_WEBCODE) {
                GameScreen.showWebcode(true);
            }
        }
        wasPaused = false;
        phaseFrames++;
        switch (phase) {
            case PHASE_BANNER:
                // The banner phase waits until the screens set screen back to screenMenu.
                if (screen == screenMenu) {
                    setPhase(PHASE_PLAY);
                    waiting = 0;
                }
                return 0;
            case PHASE_BONUS:
                // While a bonus screen is up, mode is modeGame; the phase goes on once it is
                // modeMenu again.
                if (mode != modeMenu) {
                    return 0;
                }
                if (levelWebcode[level]) {
                    // Each webcode level shows the next of the four codes
                    int code = 0;
                    // Counts the webcode levels before this one: with webcode on levels 1, 3 and
                    // 5, level 5 gets code 2, and a fifth webcode level wraps to code 0.
                    for (int i = 0; i < level; i++) {
                        code += levelWebcode[i] ? 1 : 0;
                    }
                    MenuScreen.codeIndex = code % 4;
                    GameScreen.webcodeRead = false;
                    mode = modeGame;
                    setPhase(PHASE_WEBCODE);
                    GameScreen.showWebcode(true);
                    return 0;
                }
                return nextLevel();
            case PHASE_WEBCODE:
                // Moves to the next level once mode is modeMenu again after the webcode screen.
                return mode == modeMenu ? nextLevel() : 0;
            case PHASE_FREED:
                // Kiku's 40-frame celebration comes first, then the bonus screen.
                if (phaseFrames >= FREED_FRAMES) {
                    mode = modeGame;
                    waiting = waitTarget;
                    setPhase(PHASE_BONUS);
                    GameScreen.showLevelBonus(true);
                }
                return 0;
            case PHASE_DYING:
                if (phaseFrames < DEAD_FRAMES) {
                    return 0;
                }
                // Takes a life once the 30 death frames are over; below 0 the game is over, and
                // otherwise Hugo restarts at the start with the full time and the map as it was.
                GameScreen.lives--;
                if (GameScreen.lives < 0) {
                    running = idle;
                    return GameScreen.STATE_WORLD;
                }
                resetPlay();
                setPhase(PHASE_PLAY);
                return 0;
        }
        // Only phases without a case reach here, play among them, and only while the caller passes
        // input.
        if (!input) {
            return 0;
        }
        if (Main.isKeyJustPressed(5)) {
            GameScreen.pauseGame(true);
            return 0;
        }

        // The clock runs only on play frames with input, and (timeLeft + 999) / 1000 rounds up:
        // 1045 ms minus 45 leaves 1000 and shows 1 second, and 1 ms left still shows 1.
        timeLeft -= FRAME_MS;
        GameScreen.secondsLeft = (timeLeft + 999) / 1000;
        if (timeLeft <= 0) {
            GameScreen.secondsLeft = 0;
            killHugo();
            return 0;
        }

        // Pop-up timers may drop below 0; score treats any slot at 0 or below as free.
        for (int i = 0; i < MAX_POPUPS; i++) {
            popTimer[i]--;
        }
        // Hugo moves first, then the monsters, then the pickups, so the pickup and touch checks
        // see this frame's positions.
        updateHugo();
        updateMonsters();
        takePickups();
        // Skipped once this frame has freed Kiku or already killed Hugo, since either one changes
        // the phase.
        if (phase == PHASE_PLAY) {
            touchMonsters();
        }
        return 0;
    }

    /**
     * Restarts phaseFrames so that each phase times itself from 0.
     */
    private void setPhase(int newPhase) {
        phase = newPhase;
        phaseFrames = 0;
    }

    /**
     * Every state change clears the state timer and the falling speed.
     */
    private void setHugo(int state) {
        hugoState = state;
        hugoTimer = 0;
        hugoSpeed = 0;
    }

    private void killHugo() {
        // The death plays out in step, which takes the life when it ends.
        setPhase(PHASE_DYING);
        Main.getGameLogic().playEffect(3);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Hugo ">
    private void updateHugo() {
        // Keys 0 to 3 are left, right, up and down while held; a fresh press of key 4 whips, and
        // key 5 pauses in step.
        boolean left = Main.isKeyHeld(0);
        boolean right = Main.isKeyHeld(1);
        boolean up = Main.isKeyHeld(2);
        boolean down = Main.isKeyHeld(3);
        // ladderX is the middle of Hugo's column: hugoX = 37 gives 40, and since |37 - 40| <= 6, a
        // ladder there can be taken.
        int ladderX = hugoX / TILE * TILE + TILE / 2;
        boolean nearLadder = hugoX - ladderX <= HALF_WIDTH && ladderX - hugoX <= HALF_WIDTH;
        hugoTimer++;

        switch (hugoState) {
            // The whip and the landing hold Hugo in place until their frames run out.
            case HUGO_WHIP:
                if (hugoTimer >= WHIP_FRAMES) {
                    setHugo(HUGO_WALK);
                }
                return;
            case HUGO_LAND:
                if (hugoTimer >= LAND_FRAMES) {
                    setHugo(HUGO_WALK);
                }
                return;
            case HUGO_FALL:
                // He falls one pixel at a time so that no platform is skipped at speeds up to 6,
                // and he stops on the first pixel with ground.
                hugoSpeed = Math.min(hugoSpeed + 1, MAX_FALL);
                for (int i = 0; i < hugoSpeed; i++) {
                    hugoY++;
                    if (onGround(hugoX, hugoY)) {
                        setHugo(HUGO_LAND);
                        return;
                    }
                }
                // Past the map's bottom plus his height, at y = 310, he dies.
                if (hugoY > ROWS * TILE + HEIGHT) {
                    killHugo();
                }
                return;
            case HUGO_CLIMB:
                // Going up needs a ladder just above the feet; going down needs no platform under
                // the feet and a ladder under or just above them, so he stops on the platform at a
                // ladder's foot.
                if (up && ladder(hugoX, hugoY - 1)) {
                    hugoY -= CLIMB_SPEED;
                    hugoSteps++;
                } else if (down && !solid(hugoX, hugoY) && (ladder(hugoX, hugoY) || ladder(hugoX, hugoY - 1))) {
                    hugoY += CLIMB_SPEED;
                    hugoSteps++;
                } else if ((left || right) && onGround(hugoX, hugoY)) {
                    setHugo(HUGO_WALK);
                }
                return;
        }

        // Walking, on the ground
        if (Main.isKeyJustPressed(4)) {
            setHugo(HUGO_WHIP);
            whip();
            return;
        }
        // Taking a ladder snaps Hugo to the column middle; up needs a ladder above the feet, and
        // down needs one below them, such as a ladder top he stands on.
        if (nearLadder && (up && ladder(ladderX, hugoY - 1) || down && ladder(ladderX, hugoY))) {
            hugoX = ladderX;
            setHugo(HUGO_CLIMB);
            return;
        }
        if (left || right) {
            hugoDir = left ? -1 : 1;
            // edge is his front side after the step; the tiles there at foot level and at head
            // level must both be free and on the map, otherwise he stays put.
            int x = hugoX + hugoDir * WALK_SPEED;
            int edge = x + hugoDir * HALF_WIDTH;
            if (edge >= 0 && edge < COLS * TILE && !solid(edge, hugoY - 1) && !solid(edge, hugoY - HEIGHT)) {
                hugoX = x;
                hugoSteps++;
            }
        }
        // Walking off a platform or off a ladder top starts a fall.
        if (!onGround(hugoX, hugoY)) {
            setHugo(HUGO_FALL);
        }
    }

    // The whip stuns the moving monsters in front of Hugo
    private void whip() {
        Main.getGameLogic().playEffect(2);
        // The whip covers x from near to near + 28: facing left at hugoX = 100 that is 72 to 100.
        int near = hugoDir > 0 ? hugoX : hugoX - WHIP_REACH;
        for (int i = 0; i < monsterCount; i++) {
            // Blue monsters are already stunned, while red ones can be whipped blue again; a hit
            // also needs the monster's 16-pixel body and Hugo's 22-pixel height to share a row of
            // pixels.
            if ((monsterState[i] == MONSTER_MOVE || monsterState[i] == MONSTER_CLIMB || monsterState[i] == MONSTER_RED)
                    && monsterX[i] + TILE / 2 > near && monsterX[i] - TILE / 2 < near + WHIP_REACH
                    && monsterY[i] > hugoY - HEIGHT && monsterY[i] - TILE < hugoY) {
                if (monsterState[i] == MONSTER_CLIMB) {
                    // A climbing monster is rounded to the nearest row boundary so that it stands
                    // on a row when it moves again: y = 45 gives 48.
                    monsterY[i] = (monsterY[i] + TILE / 2) / TILE * TILE;
                }
                monsterState[i] = MONSTER_BLUE;
                monsterTimer[i] = 0;
                // Each hit scores 30, with a pop-up one tile above the monster.
                score(WHIP_POINTS, monsterX[i], monsterY[i] - TILE);
            }
        }
    }

    private void takePickups() {
        // Samples three heights 8 pixels apart from the feet up: at hugoY = 64 they are 63, 55 and
        // 47, in rows 3, 3 and 2; a tile taken at the first sample reads '.' at the second.
        for (int y = hugoY - 1; y > hugoY - HEIGHT; y -= TILE / 2) {
            int row = y / TILE;
            int col = hugoX / TILE;
            char tile = tileAt(hugoX, y);
            if (tile != 'o' && tile != 'g' && tile != '$') {
                continue;
            }
            map[row][col] = '.';
            Main.getGameLogic().playEffect(1);
            if (tile == 'o') {
                score(SILVER_POINTS, col * TILE, row * TILE);
            } else if (tile == 'g') {
                GameScreen.goldCoins++;
                score(GOLD_POINTS, col * TILE, row * TILE);
            } else {
                GameScreen.moneyBags++;
                score(BAG_POINTS, col * TILE, row * TILE);
            }
            if (--pickupsLeft == 0) {
                // All taken: Kiku is free
                Main.getGameLogic().playEffect(4);
                setPhase(PHASE_FREED);
            }
        }
    }

    /**
     * The points always count; the pop-up takes the first free slot, and with all six busy no
     * pop-up shows.
     */
    private void score(int points, int x, int y) {
        GameScreen.score += points;
        for (int i = 0; i < MAX_POPUPS; i++) {
            if (popTimer[i] <= 0) {
                popX[i] = x;
                popY[i] = y;
                popValue[i] = points;
                popTimer[i] = POPUP_FRAMES;
                return;
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Monsters ">
    private void updateMonsters() {
        // spawnOpen only counts down here; draw uses it to show the last used spawner open for 20
        // frames.
        spawnOpen--;
        // Without spawners no monsters come; with four monsters out, the timer still restarts and
        // that turn is skipped.
        if (--spawnTimer <= 0 && spawnerCount > 0) {
            spawnTimer = SPAWN_INTERVAL;
            if (monsterCount < MAX_MONSTERS) {
                int spawner = nextSpawner++ % spawnerCount;
                monsterX[monsterCount] = spawnerX[spawner];
                monsterY[monsterCount] = spawnerY[spawner];
                // New monsters face the middle: a spawner with x below 120 sends its monster
                // right.
                monsterDir[monsterCount] = monsterX[monsterCount] < COLS * TILE / 2 ? 1 : -1;
                // Kinds rotate Croc, Ghost, Mummy, in the order findSprites loads them.
                monsterKind[monsterCount] = nextKind++ % monsterSprites.length;
                monsterState[monsterCount] = MONSTER_SPAWN;
                monsterTimer[monsterCount++] = 0;
                spawnOpen = SPAWN_FRAMES;
            }
        }

        // x and y keep the positions from the start of the frame.
        for (int i = 0; i < monsterCount; i++) {
            int x = monsterX[i];
            int y = monsterY[i];
            monsterTimer[i]++;
            switch (monsterState[i]) {
                case MONSTER_SPAWN:
                    if (monsterTimer[i] >= SPAWN_FRAMES) {
                        monsterState[i] = MONSTER_MOVE;
                    }
                    break;
                case MONSTER_BLUE:
                    if (monsterTimer[i] >= BLUE_FRAMES) {
                        monsterState[i] = MONSTER_RED;
                        monsterTimer[i] = 0;
                    }
                    break;
                case MONSTER_RED:
                    if (monsterTimer[i] >= RED_FRAMES) {
                        monsterState[i] = MONSTER_MOVE;
                    }
                    break;
                case MONSTER_CLIMB:
                    monsterY[i] += monsterClimb[i] * MONSTER_SPEED;
                    // Going down ends on a platform under the feet; going up ends where onGround
                    // sees the top of the ladder.
                    if (monsterClimb[i] > 0 ? solid(x, monsterY[i]) : onGround(x, monsterY[i])) {
                        monsterState[i] = MONSTER_MOVE;
                    }
                    break;
                case MONSTER_MOVE:
                    // At a ladder, now and then it climbs
                    if (x % TILE == TILE / 2 && (Main.random.nextInt() & 3) == 0) {
                        if (ladder(x, y)) {
                            monsterClimb[i] = 1;
                            monsterState[i] = MONSTER_CLIMB;
                            break;
                        }
                        if (ladder(x, y - 1)) {
                            monsterClimb[i] = -1;
                            monsterState[i] = MONSTER_CLIMB;
                            break;
                        }
                    }
                    // The point half a tile ahead must be on the map, free at foot level and have
                    // ground under it, so the monster turns at walls and at platform ends.
                    int front = x + monsterDir[i] * (TILE / 2);
                    if (front < 0 || front >= COLS * TILE || solid(front, y - 1) || !onGround(front, y)) {
                        monsterDir[i] = -monsterDir[i];
                    } else {
                        monsterX[i] += monsterDir[i] * MONSTER_SPEED;
                    }
                    break;
            }
        }
    }

    // A moving monster that touches Hugo kills him
    private void touchMonsters() {
        // Blue, red and spawning monsters are harmless; a hit needs the monster's 16 by 16 box and
        // Hugo's 12 by 22 box to share a pixel.
        for (int i = 0; i < monsterCount; i++) {
            if ((monsterState[i] == MONSTER_MOVE || monsterState[i] == MONSTER_CLIMB)
                    && monsterX[i] - TILE / 2 < hugoX + HALF_WIDTH && monsterX[i] + TILE / 2 > hugoX - HALF_WIDTH
                    && monsterY[i] - TILE < hugoY && monsterY[i] > hugoY - HEIGHT) {
                killHugo();
                return;
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" Drawing ">
    private void findSprites() {
        background = SpriteLoader.findSprite("InkaBackground.kspr");
        platform = SpriteLoader.findSprite("InkaPlatform.kspr");
        ladderSprite = SpriteLoader.findSprite("InkaLadder.kspr");
        ladderHalf = SpriteLoader.findSprite("InkaLadderHalf.kspr");
        light = SpriteLoader.findSprite("InkaLight.kspr");
        ornament = SpriteLoader.findSprite("InkaOrnament.kspr");
        spawnerBlink = SpriteLoader.findSprite("InkaSpawnerBlink.kspr");
        spawnerOpen = SpriteLoader.findSprite("InkaSpawnerOpen.kspr");
        coinSilver = SpriteLoader.findSprite("PowerUpCoinSilver.kspr");
        coinGold = SpriteLoader.findSprite("PowerUpCoinGold.kspr");
        moneyBag = SpriteLoader.findSprite("PowerUpMoneyBag.kspr");
        kikuTrapped = SpriteLoader.findSprite("KikuTrapped.kspr");
        kikuFree = SpriteLoader.findSprite("KikuFree.kspr");
        kikuDance = SpriteLoader.findSprite("KikuDance.kspr");
        hugoWalk = SpriteLoader.findSprite("HugoWalk.kspr");
        hugoClimb = SpriteLoader.findSprite("HugoClimb.kspr");
        hugoFall = SpriteLoader.findSprite("HugoFall.kspr");
        hugoLand = SpriteLoader.findSprite("HugoLand.kspr");
        hugoWhip = SpriteLoader.findSprite("HugoWhip.kspr");
        hugoWhiplash = SpriteLoader.findSprite("HugoWhiplash.kspr");
        hugoDead = SpriteLoader.findSprite("HugoDead.kspr");
        livesIcon = SpriteLoader.findSprite("scoreLives.kspr");
        timeIcon = SpriteLoader.findSprite("scoreTime.kspr");
        // popSprites indexes 0 to 3 are 10, 20, 30 and 50 points.
        String[] points = {"10", "20", "30", "50"};
        for (int i = 0; i < points.length; i++) {
            popSprites[i] = SpriteLoader.findSprite(points[i] + ".kspr");
        }
        String[] actors = {"Croc", "Ghost", "Mummy"};
        String[] looks = {"Spawn", "Move", "Move", "Blue", "Red"};
        for (int i = 0; i < actors.length; i++) {
            monsterSprites[i] = new Sprite[looks.length];
            for (int j = 0; j < looks.length; j++) {
                monsterSprites[i][j] = SpriteLoader.findSprite("Actor" + actors[i] + looks[j] + ".kspr");
            }
        }
    }

    public final void draw(Graphics g) {
        // Layers go background, tiles, spawners and Kiku, then, while a game runs, monsters, Hugo
        // and pop-ups, and the HUD last.
        background.setPosition(0, 0);
        background.draw(g);

        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                Sprite tile;
                switch (map[row][col]) {
                    case '#': tile = platform; break;
                    case 'H': tile = ladderSprite; break;
                    case 'L': tile = light; break;
                    case 'O': tile = ornament; break;
                    case 'o': tile = coinSilver; break;
                    case 'g': tile = coinGold; break;
                    case '$': tile = moneyBag; break;
                    default: tile = null; break;
                }
                if (tile != null) {
                    // Tiles animate every 4 frames; each is centred in its column and stands on
                    // the bottom of its row.
                    tile.frame = (frame >> 2) % tile.frameCount;
                    tile.setPosition(col * TILE + (TILE - tile.width) / 2, (row + 1) * TILE - tile.height);
                    tile.drawIfOnScreen(g);
                }
                // The top of a ladder stands above the platform
                if (map[row][col] == 'H' && row > 0 && map[row - 1][col] != 'H') {
                    ladderHalf.setPosition(col * TILE, row * TILE - ladderHalf.height);
                    ladderHalf.drawIfOnScreen(g);
                }
            }
        }

        for (int i = 0; i < spawnerCount; i++) {
            // The spawner used last, at (nextSpawner - 1) % spawnerCount, draws open while
            // spawnOpen is above 0.
            Sprite spawner = spawnOpen > 0 && (nextSpawner - 1) % spawnerCount == i ? spawnerOpen : spawnerBlink;
            spawner.frame = (frame >> 3) % spawner.frameCount;
            drawSprite(g, spawner, spawnerX[i], spawnerY[i], false);
        }

        // Kiku is trapped while pickups remain, free for the first 20 of the 40 freed frames, and
        // dancing after that.
        Sprite kiku = pickupsLeft > 0 ? kikuTrapped : (phase == PHASE_FREED && phaseFrames < FREED_FRAMES / 2 ? kikuFree : kikuDance);
        kiku.frame = (frame >> 2) % kiku.frameCount;
        drawSprite(g, kiku, kikuX, kikuY, false);

        if (running != idle) {
            for (int i = 0; i < monsterCount; i++) {
                // A monster's look comes from its state and its animation frame from its own
                // timer.
                Sprite monster = monsterSprites[monsterKind[i]][monsterState[i]];
                monster.frame = (monsterTimer[i] >> 2) % monster.frameCount;
                drawSprite(g, monster, monsterX[i], monsterY[i], monsterDir[i] < 0);
            }
            drawHugo(g);
            for (int i = 0; i < MAX_POPUPS; i++) {
                if (popTimer[i] > 0) {
                    // The pop-up sprite comes from the value: 10, 20 and 30 give 0, 1 and 2, and
                    // 50 gives 3; it rises one pixel per frame, up to 20.
                    Sprite pop = popSprites[popValue[i] == BAG_POINTS ? 3 : popValue[i] / 10 - 1];
                    pop.setPosition(popX[i], popY[i] - (POPUP_FRAMES - popTimer[i]));
                    pop.drawIfOnScreen(g);
                }
            }
        }

        if (!MenuScreen.hudHidden) {
            drawHud(g);
        }
    }

    private void drawHugo(Graphics g) {
        Sprite hugo;
        if (phase == PHASE_DYING) {
            hugo = hugoDead;
            // The death animation spreads over the 30 frames: with 6 frames, phaseFrames 15 shows
            // frame 3.
            hugo.frame = Math.min(phaseFrames * hugo.frameCount / DEAD_FRAMES, hugo.frameCount - 1);
        } else {
            switch (hugoState) {
                case HUGO_CLIMB: hugo = hugoClimb; break;
                case HUGO_FALL: hugo = hugoFall; break;
                case HUGO_LAND: hugo = hugoLand; break;
                case HUGO_WHIP: hugo = hugoWhip; break;
                default: hugo = hugoWalk; break;
            }
            // The whip animates by its timer, walking and climbing by hugoSteps / 4, so those only
            // advance while he moves.
            hugo.frame = (hugoState == HUGO_WHIP ? hugoTimer : hugoSteps >> 2) % hugo.frameCount;
        }
        drawSprite(g, hugo, hugoX, hugoY, hugoDir < 0);
        if (hugoState == HUGO_WHIP && phase != PHASE_DYING) {
            hugoWhiplash.frame = hugoTimer % hugoWhiplash.frameCount;
            // The whiplash is drawn ahead of Hugo at half his height.
            drawSprite(g, hugoWhiplash, hugoX + hugoDir * (TILE / 2 + hugoWhiplash.width / 2), hugoY - HEIGHT / 2, hugoDir < 0);
        }
    }

    // Draws a sprite standing at (x, y), its middle at x
    private void drawSprite(Graphics g, Sprite sprite, int x, int y, boolean facingLeft) {
        // Anchors the sprite by its bottom middle; position and offset are shared fields refilled
        // on each call.
        position[0] = x;
        position[1] = y;
        offset[0] = sprite.width / 2;
        offset[1] = sprite.height;
        sprite.drawAt(g, position, offset, facingLeft);
    }

    private void drawHud(Graphics g) {
        // A 30-pixel black bar at the bottom of the screen holds the score, the lives and the
        // seconds left.
        int top = Main.screenHeight - 30;
        g.setColor(0);
        g.fillRect(0, top, Main.screenWidth, 30);
        GameScreen.drawNumber(g, 8, top + 9, GameScreen.score, 6);
        livesIcon.setPosition(110, top + 7);
        livesIcon.draw(g);
        // Lives reach -1 at game over, so the count shown is held at 0 or more.
        GameScreen.drawNumber(g, 130, top + 9, Math.max(GameScreen.lives, 0), 1);
        timeIcon.setPosition(168, top + 7);
        timeIcon.draw(g);
        GameScreen.drawNumber(g, 188, top + 9, GameScreen.secondsLeft, 3);
    }
    //</editor-fold>
}
