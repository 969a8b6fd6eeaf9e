import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    public static int[] lightColors = {0, 0, 0};
    public static int[] darkColors = {0, 0, 0};
    private static final int rowHeight = (Main.hudHeight << 1) + 4;
    private int inputLength;
    private char[] inputChars;
    private StringBuffer inputText;
    private int frame;
    public static int continueLevel;
    public static boolean continueRequested = false;
    public int targetState;
    private int state;
    private int previousState;
    private boolean savedSound;
    private int transitionOffset = 0;
    private int boxLeft;
    private int boxRight;
    private int boxTop;
    private int boxBottom;
    private int scrollPos;
    private int scrollTarget;
    private boolean menuHidden;
    public static int codeIndex;
    private String[] codes = {"ZUKA31", "ALEF54", "NARD91", "ARES21"};
    private int[] savedCursors = new int[14];
    private int cursor;
    private int gridX;
    private int gridY;
    private int scrollOffset;
    private boolean canScrollDown;
    private boolean canScrollUp;
    private String playLabel;
    private String highscoreLabel;
    private String continueLabel;
    private String instructionsLabel;
    private String optionsLabel;
    private String creditsLabel;
    private String exitLabel;
    private String soundsOnLabel;
    private String soundsOffLabel;
    private String backLabel;
    private String pauseContinueLabel;
    private String pauseLabel;
    private String levelLabel;
    private String scoreLabel;
    private String instructionsText;
    private String creditsText;
    private String webcodesLine1;
    private String webcodesLine2;
    private String webcodesLine3;
    private String confirmLabel;
    private String newHighscoreLabel;
    private String deleteLabel;
    private String endLabel;
    private String newLevelLabel;
    private String menuLabel;
    private boolean playRequested;
    private boolean exitRequested;
    private boolean quitRequested;
    public boolean backRequested;
    private boolean wasHidden;
    private boolean fading;
    private int fadeLevel;
    private int fadeTarget;
    private int startMoneyBags;
    private int startGoldCoins;
    private int startSeconds;
    private long stateTimestamp;
    public static int focusColor;
    public static int borderColor;
    public static int[][] menuLayout = {{0, 0, 0, 1}, {125, 120, 128, 7}, {125, 180, 160, 1}, {125, 160, 160, 1},
            {155, 120, 100, 3}, {100, 120, 100, 3}, {120, 160, 120, 2}, {92, 150, 155, 1}, {145, 130, 30, 1},
            {145, 140, 115, 3}, {125, 160, 160, 1}, {125, 160, 160, 1}, {145, 160, 30, 1}, {92, 150, 155, 1}};
    private boolean visible;
    public static Image logoImage;
    private Sprite timeSprite;
    private Sprite goldCoinSprite;
    private Sprite moneyBagSprite;
    private Sprite buttonsSprite;
    private int leftButtonY = 20;
    private int rightButtonY = 20;
    public static boolean hudHidden = false;
    private int lineCount;
    private String[] lines;
    private int[] lineWidths;
    private Sprite introArrowSprite;
    public static Sprite digitsSprite;
    private int subState;
    private int stateFrame;
    private boolean skipAnimation;

    public final void startFadeIn() {
        focusColor = 0x333333;
        borderColor = 0x111111;
        this.fadeLevel = 256;
        this.fadeTarget = 0;
        this.fading = true;
    }

    public final void loadLabels() {
        GameSettings.load(Main.instance, false);
        this.menuLabel = MenuState.getText("Menu");
        this.playLabel = MenuState.getText("MenuMainPlay");
        this.highscoreLabel = MenuState.getText("MenuMainHighscore");
        this.continueLabel = MenuState.getText("MenuMainContinue");
        this.instructionsLabel = MenuState.getText("MenuMainInstructions");
        this.optionsLabel = MenuState.getText("MenuMainOptions");
        this.creditsLabel = MenuState.getText("MenuMainCredits");
        this.exitLabel = MenuState.getText("MenuMainExit");
        this.soundsOnLabel = MenuState.getText("MenuOptionsSoundsOn");
        this.soundsOffLabel = MenuState.getText("MenuOptionsSoundsOff");
        MenuState.getText("MenuOptionsVibrationOn");
        MenuState.getText("MenuOptionsVibrationOff");
        this.backLabel = MenuState.getText("MenuOptionsBack");
        this.pauseContinueLabel = MenuState.getText("MenuPauseContinue");
        this.pauseLabel = MenuState.getText("MenuPause");
        this.levelLabel = MenuState.getText("MenuScoreboardLevel");
        this.scoreLabel = MenuState.getText("MenuScoreboardScore");
        this.instructionsText = MenuState.getText("MenuInstructionsText") + MenuState.getText("Webcodes");
        this.creditsText = MenuState.getText("Credits") + MenuState.getText("Credits2") + Main.instance.getAppProperty("MIDlet-Version") + " " + MenuState.getText("Credits1");
        this.confirmLabel = MenuState.getText("Confirm");
        this.newHighscoreLabel = MenuState.getText("MenuNewHighscore");
        this.deleteLabel = MenuState.getText("MenuNewHighscoreDel");
        this.endLabel = MenuState.getText("MenuNewHighscoreEnd");
        this.webcodesLine1 = MenuState.getText("WebcodesinGame");
        this.webcodesLine2 = MenuState.getText("WebcodesinGame1");
        this.webcodesLine3 = MenuState.getText("WebcodesinGame2");
        this.newLevelLabel = MenuState.getText("NewLevel");
        String colorText = MenuState.getText("MenuLightColor1");
        lightColors[0] = Integer.parseInt(colorText, 16);
        colorText = MenuState.getText("MenuLightColor2");
        lightColors[1] = Integer.parseInt(colorText, 16);
        colorText = MenuState.getText("MenuLightColor3");
        lightColors[2] = Integer.parseInt(colorText, 16);
        focusColor = lightColors[0];
        colorText = MenuState.getText("MenuDarkColor1");
        darkColors[0] = Integer.parseInt(colorText, 16);
        colorText = MenuState.getText("MenuDarkColor2");
        darkColors[1] = Integer.parseInt(colorText, 16);
        colorText = MenuState.getText("MenuDarkColor3");
        darkColors[2] = Integer.parseInt(colorText, 16);
        borderColor = darkColors[0];
    }

    // Splits the instructions or credits text into lines that fit the menu box.
    private void wrapMessage(int screen) {
        String text;
        if ((text = screen == 3 ? this.instructionsText : (screen == 10 ? this.creditsText : "")) != null) {
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            int maxWidth = menuLayout[3][1] - 6;
            int count = 0;
            int result;
            counting: {
                if (text != null && font != null) {
                    int lineStart = 0;
                    int lastSpace = 0;
                    for (int pos = 0; pos < text.length(); pos++) {
                        if (text.charAt(pos) == '\n') {
                            count++;
                            lineStart = lastSpace = pos + 1;
                        }
                        if (text.charAt(pos) == ' ' && pos != lineStart) {
                            if (font.stringWidth(text.substring(lineStart, pos)) < maxWidth) {
                                lastSpace = pos;
                            } else {
                                if (lastSpace == lineStart) {
                                    result = 0;
                                    break counting;
                                }
                                count++;
                                lineStart = lastSpace + 1;
                                if (font.stringWidth(text.substring(lineStart, pos)) > maxWidth) {
                                    result = 0;
                                    break counting;
                                }
                                pos--;
                            }
                        }
                    }
                    if (lineStart != text.length()) {
                        if (font.stringWidth(text.substring(lineStart, text.length())) > maxWidth) {
                            count++;
                        }
                        count++;
                    }
                }
                result = count;
            }

            this.lineCount = result;
            this.lines = new String[this.lineCount];
            this.lineWidths = new int[this.lineCount];
            int lineIndex = 0;
            if (text != null && font != null && this.lines != null && this.lineWidths != null) {
                int lineStart = 0;
                int lastSpace = 0;
                for (int pos = 0; pos < text.length(); pos++) {
                    if (text.charAt(pos) == '\n') {
                        this.lines[lineIndex] = text.substring(lineStart, pos - 1);
                        this.lineWidths[lineIndex] = font.stringWidth(this.lines[lineIndex]);
                        lineIndex++;
                        lineStart = lastSpace = pos + 1;
                    }
                    if (text.charAt(pos) == ' ' && pos != lineStart) {
                        if (font.stringWidth(text.substring(lineStart, pos)) < maxWidth) {
                            lastSpace = pos;
                        } else {
                            if (lastSpace == lineStart) {
                                return;
                            }
                            this.lines[lineIndex] = text.substring(lineStart, lastSpace);
                            this.lineWidths[lineIndex] = font.stringWidth(this.lines[lineIndex]);
                            lineIndex++;
                            lineStart = lastSpace + 1;
                            if (font.stringWidth(text.substring(lineStart, pos)) > maxWidth) {
                                return;
                            }
                            pos--;
                        }
                    }
                }
                if (lineStart != text.length()) {
                    if (font.stringWidth(text.substring(lineStart, text.length())) > maxWidth) {
                        this.lines[lineIndex] = text.substring(lineStart, lastSpace);
                        this.lineWidths[lineIndex] = font.stringWidth(this.lines[lineIndex]);
                        lineStart = lastSpace + 1;
                        lineIndex++;
                    }
                    this.lines[lineIndex] = text.substring(lineStart, text.length());
                    this.lineWidths[lineIndex] = font.stringWidth(this.lines[lineIndex]);
                    lineIndex++;
                }
            }
        }
    }

    public final void enterScreen(boolean loadSprites) {
        this.state = 0;
        this.transitionOffset = 0;
        this.playRequested = false;
        this.exitRequested = false;
        this.quitRequested = false;
        this.backRequested = false;
        this.wasHidden = true;
        this.scrollPos = this.scrollTarget = -110;
        this.menuHidden = false;
        Main.idleCounter = 0;
        if (loadSprites) {
            this.introArrowSprite = SpriteLoader.findSprite("introArrow.kspr");
            digitsSprite = SpriteLoader.findSprite("digits.kspr");
            this.timeSprite = SpriteLoader.findSprite("Time.kspr");
            this.goldCoinSprite = SpriteLoader.findSprite("PowerUpCoinGold.kspr");
            this.moneyBagSprite = SpriteLoader.findSprite("PowerUpMoneyBag.kspr");
            this.buttonsSprite = SpriteLoader.findSprite("Buttons.kspr");
            logoImage = SpriteLoader.findSprite("logo.kspr").frames[0];
            this.leftButtonY = 20;
            this.rightButtonY = 20;
        }

    }

    public final void setState(int newState) {
        if (newState != this.state) {
            if (newState != 0 && newState != 7 && newState != 8) {
                this.scrollTarget = 10;
            } else {
                this.scrollTarget = -110;
            }

            if (newState == 5) {
                this.backRequested = false;
                this.previousState = this.state;
                this.savedSound = GameScreen.soundEnabled;
                Main.resetKeys();
            }

            if (newState == 6) {
                this.gridY = 0;
                this.gridX = 0;
                this.inputLength = 0;

                for (int index = 0; index < 12; ++index) {
                    this.inputChars[index] = '.';
                    this.inputText.setCharAt(index, '\u0000');
                }

                if (newState == 9) {
                    this.cursor = MenuState.selected;
                }
            }

            if (newState == 3) {
                this.wrapMessage(3);
            }

            if (newState == 10) {
                this.wrapMessage(10);
            }

            if (newState == 12) {
                this.wrapMessage(12);
            }

            this.targetState = newState;
        }

        if (newState == 7) {
            this.subState = 0;
            this.stateFrame = this.frame;
            this.skipAnimation = false;
        }

        if (newState == 8) {
            this.stateTimestamp = System.currentTimeMillis();
        }

        if (newState == 14 && continueLevel != 0) {
            this.stateTimestamp = System.currentTimeMillis();
        }

    }

    private void updateBox() {
        if (this.state != 5) {
            if (Main.idleCounter > 200 && this.state != 7 && this.state != 8 && this.state != 9) {
                this.menuHidden = true;
            } else {
                this.menuHidden = false;
            }
        }

        if (!this.menuHidden && !IntroScreen.isActive()) {
            if (this.state != this.targetState) {
                this.transitionOffset -= 40;
                if (this.transitionOffset <= 0) {
                    if (this.state == 4 && this.targetState == 1 || this.state == 6 || this.state == 5 && this.savedSound != GameScreen.soundEnabled) {
                        Main.getGameCanvas().saveData();
                    }

                    if (this.targetState == 11) {
                        this.state = 0;
                        boolean hasSavedData;
                        if ((hasSavedData = GameSettings.hasSavedData()) && GameSettings.mode != 2) {
                            this.exitRequested = true;
                            return;
                        }

                        this.savedCursors[1] = 5;
                        if (hasSavedData) {
                            this.state = 1;
                            this.setState(5);
                            return;
                        }

                        this.setState(1);
                        return;
                    }

                    this.savedCursors[this.state] = this.cursor;
                    this.state = this.targetState;
                    this.scrollOffset = 0;
                    if (this.state != 5) {
                        this.cursor = this.savedCursors[this.state];
                    } else {
                        this.cursor = 0;
                    }
                }
            } else if (this.state != 0) {
                this.transitionOffset += 40;
                if (this.transitionOffset >= 256) {
                    this.transitionOffset = 256;
                }
            }
        } else {
            this.transitionOffset -= 40;
            if (this.transitionOffset <= 0) {
                this.transitionOffset = 0;
            }
        }

        int centerX = Main.screenWidth >> 1;
        int centerY = menuLayout[this.state][0] + (menuLayout[this.state][2] >> 1);
        int halfWidth = menuLayout[this.state][1] >> 1;
        int halfHeight = menuLayout[this.state][2] * this.transitionOffset >> 9;
        this.boxLeft = centerX - halfWidth;
        this.boxRight = centerX + halfWidth;
        this.boxTop = centerY - halfHeight;
        this.boxBottom = centerY + halfHeight;
    }

    public final int tick(boolean visible) {
        if (this.exitRequested && this.state == 0) {
            return -1;
        }
        this.visible = visible;
        if (visible && this.targetState != 0 && !IntroScreen.isActive()) {
            if (this.leftButtonY > 0) {
                this.leftButtonY -= 2;
            }
        } else if (this.leftButtonY < 20) {
            this.leftButtonY += 2;
        }

        if (visible && this.targetState != 0 && !IntroScreen.isActive() && (this.targetState == 1 || this.targetState == 9 || this.targetState == 4 || this.targetState == 12)) {
            if (this.rightButtonY > 0) {
                this.rightButtonY -= 2;
            }
        } else if (this.rightButtonY < 20) {
            this.rightButtonY += 2;
        }

        hudHidden = this.targetState == 5 || this.state == 5 || this.targetState == 12 || this.state == 12 || Main.getGameCanvas().state != GameScreen.STATE_PLAYING;
        Sprite.viewHeight = Main.screenHeight - (hudHidden || GameState.mode != 0 ? 0 : 30);
        if (visible) {
            ++this.frame;
            this.scrollPos += this.scrollTarget - this.scrollPos << 6 >> 8;
            if (this.targetState == this.state && !this.playRequested && !this.exitRequested && !this.menuHidden && !IntroScreen.isActive()) {
                confirm: {
                    if (Main.isKeyJustPressed(5) || Main.isKeyJustPressed(4)) {
                        if (GameState.screen == GameState.screenIdle) {
                            GameState.screen = GameState.screenMenu;
                        }

                        switch (this.state) {
                            case 1:
                                switch (this.cursor) {
                                    case 0:
                                        this.setState(0);
                                        this.playRequested = true;
                                        break confirm;
                                    case 1:
                                        this.setState(2);
                                        break confirm;
                                    case 2:
                                        this.setState(3);
                                        break confirm;
                                    case 3:
                                        this.setState(4);
                                        break confirm;
                                    case 4:
                                        this.setState(10);
                                        break confirm;
                                    case 5:
                                        this.setState(0);
                                        this.fading = true;
                                        this.fadeTarget = 256;
                                        this.exitRequested = true;
                                        break confirm;
                                    case 6:
                                        if (continueLevel != 0) {
                                            this.setState(0);
                                            continueRequested = true;
                                            this.playRequested = true;
                                            break confirm;
                                        }

                                        ++this.cursor;
                                        break;
                                    case 7:
                                        break;
                                    default:
                                        break confirm;
                                }

                                if (GameSettings.showExtra && this.cursor == 5) {
                                    this.setState(11);
                                    break confirm;
                                }

                                this.setState(0);
                                this.fading = true;
                                this.fadeTarget = 256;
                                this.exitRequested = true;
                                break confirm;
                            case 2:
                            case 3:
                            case 10:
                                this.setState(1);
                                break confirm;
                            case 4:
                                switch (this.cursor) {
                                    case 0:
                                        if (GameScreen.soundEnabled) {
                                            Main.getGameLogic().stopSound();
                                            Main.getGameLogic().startSound();
                                            GameScreen.soundEnabled = false;
                                            break;
                                        }

                                        GameScreen.soundEnabled = true;
                                        Main.getGameLogic().playSound(true, 0);
                                        break;
                                    case 1:
                                        this.setState(9);
                                        break;
                                    case 2:
                                        this.setState(1);
                                        break;
                                    default:
                                        break;
                                }
                                break confirm;
                            case 5:
                                switch (this.cursor) {
                                    case 0:
                                        if (Main.getGameCanvas().state == GameScreen.STATE_PLAYING) {
                                            this.setState(0);
                                            if (GameState.screen == GameState.screenIdle) {
                                                GameState.screen = GameState.screenMenu;
                                            }
                                        } else {
                                            this.setState(Main.getGameCanvas().state == GameScreen.STATE_PLAYING ? 0 : this.previousState);
                                            Main.getGameLogic().playSound(true, 0);
                                        }

                                        this.backRequested = true;
                                        break;
                                    case 1:
                                        GameScreen.soundEnabled = !GameScreen.soundEnabled;
                                        break;
                                    case 2:
                                        if (Main.getGameCanvas().state == GameScreen.STATE_PLAYING) {
                                            this.setState(12);
                                            break;
                                        }

                                        this.setState(0);
                                        this.fading = true;
                                        this.fadeTarget = 256;
                                        this.exitRequested = true;
                                        break;
                                    default:
                                        break;
                                }
                                break confirm;
                            case 7:
                                if (this.subState == 6) {
                                    this.setState(0);
                                    GameState.mode = GameState.modeMenu;
                                    break confirm;
                                }

                                this.skipAnimation = true;
                                break confirm;
                            case 8:
                                this.setState(0);
                                GameState.screen = GameState.screenMenu;
                                break confirm;
                            case 9:
                                break;
                            case 12:
                                this.setState(0);
                                this.quitRequested = true;
                                break confirm;
                            case 14:
                                if (continueLevel != 0) {
                                    this.setState(0);
                                    continueRequested = true;
                                    GameState.screen = GameState.screenExit;
                                    break confirm;
                                }
                                break;
                            default:
                                break confirm;
                        }

                        MenuState.selected = this.cursor;
                        if (Main.getGameCanvas().state == GameScreen.STATE_INTRO) {
                            this.setState(0);
                            Main.getGameCanvas().repaint();
                        } else {
                            this.setState(4);
                        }

                        MenuState.apply();
                        this.loadLabels();
                    }
                }

                if (Main.isKeyJustPressed(6)) {
                    if (this.state == 1) {
                        this.setState(0);
                        this.fading = true;
                        this.fadeTarget = 256;
                        this.exitRequested = true;
                    } else if (this.state == 12) {
                        this.setState(0);
                        this.backRequested = true;
                    } else if (!GameScreen.paused && (this.state == 4 || this.state == 9)) {
                        this.setState(this.state == 9 ? 4 : 1);
                    }
                }

                if (this.state != 3 && this.state != 10 && this.state != 12) {
                    if (this.state == 2) {
                        int maxScroll = GameScreen.highscoreCount * rowHeight - 130;
                        if (Main.isKeyHeld(3)) {
                            this.scrollOffset += 3;
                        }

                        if (Main.isKeyHeld(2)) {
                            this.scrollOffset -= 3;
                        }

                        if (this.scrollOffset <= 0) {
                            this.scrollOffset = 0;
                            this.canScrollUp = false;
                        } else {
                            this.canScrollUp = true;
                        }

                        if (this.scrollOffset >= maxScroll) {
                            this.scrollOffset = maxScroll;
                            this.canScrollDown = false;
                        } else {
                            this.canScrollDown = true;
                        }
                    } else if (this.state == 6) {
                        if (Main.isKeyJustPressed(3)) {
                            if (this.gridY == 2 && this.gridX != 0) {
                                if (this.gridX < 3 && this.gridX > 0) {
                                    this.gridX = 1;
                                } else if (this.gridX < 6) {
                                    this.gridX = 2;
                                } else {
                                    this.gridX = 3;
                                }
                            }

                            ++this.gridY;
                            if (this.gridY > 3) {
                                this.gridY = 3;
                            }
                        }

                        if (Main.isKeyJustPressed(2)) {
                            if (this.gridY == 3) {
                                if (this.gridX == 2) {
                                    this.gridX = 4;
                                } else if (this.gridX == 3) {
                                    this.gridX = 6;
                                }
                            }

                            --this.gridY;
                            if (this.gridY < 0) {
                                this.gridY = 0;
                            }
                        }

                        if (Main.isKeyJustPressed(1)) {
                            ++this.gridX;
                        }

                        if (Main.isKeyJustPressed(0)) {
                            --this.gridX;
                        }

                        if (this.gridX < 0) {
                            this.gridX = 0;
                        }

                        if (this.gridY != 3) {
                            if (this.gridX > 7) {
                                this.gridX = 7;
                            }
                        } else if (this.gridX > 3) {
                            this.gridX = 3;
                        }

                        if (Main.isKeyJustPressed(6)) {
                            this.gridY = 3;
                            this.gridX = 3;
                        }

                        if (Main.isKeyJustPressed(4) || Main.isKeyJustPressed(5)) {
                            if (this.gridX == 3 && this.gridY == 3) {
                                String fullText = this.inputText.toString();
                                String name;
                                if (this.inputLength != 0) {
                                    name = fullText.substring(0, this.inputLength);
                                } else {
                                    name = " ";
                                }

                                GameScreen.addHighscore(name);
                                this.setState(2);
                            } else if (this.gridX == 2 && this.gridY == 3) {
                                --this.inputLength;
                                if (this.inputLength < 0) {
                                    this.inputLength = 0;
                                }

                                this.inputText.setCharAt(this.inputLength, '\u0000');
                            } else {
                                Font font = Main.getFont(0);
                                Font boldFont = Main.getFont(1);
                                if (this.inputLength >= 12) {
                                    this.inputLength = 11;
                                }

                                // grid rows hold eight letters each, starting at 'A'
                                int letter = 'A' + this.gridX + (this.gridY << 3);
                                String typed = this.inputText.toString().substring(0, this.inputLength);
                                String quoted = "\"" + typed + "\"";
                                if (font.stringWidth(quoted) < menuLayout[2][1] - 24 && boldFont.stringWidth(quoted) < menuLayout[6][1] - 24) {
                                    this.inputChars[this.inputLength] = (char)letter;
                                    this.inputText.setCharAt(this.inputLength, (char)letter);
                                    ++this.inputLength;
                                }
                            }
                        }
                    } else if (this.state == 7) {
                        switch (this.subState) {
                            case 0:
                                this.stateFrame = this.frame;
                                this.subState = 1;
                                this.startMoneyBags = GameScreen.moneyBags;
                                this.startGoldCoins = GameScreen.goldCoins;
                                this.startSeconds = GameScreen.secondsLeft;
                                break;
                            case 1:
                                if (!this.skipAnimation && this.frame <= this.stateFrame + 25) {
                                    break;
                                }

                                this.subState = 3;
                                this.stateFrame = this.frame;
                                if (!this.skipAnimation) {
                                    Main.getGameLogic().playEffect(5);
                                }
                                break;
                            case 3:
                                if (!this.skipAnimation && (this.frame % 2 != 0 || this.frame < this.stateFrame + 12)) {
                                    break;
                                }

                                if (GameScreen.moneyBags > 0) {
                                    GameScreen.score += GameState.moneyBagBonus;
                                    --GameScreen.moneyBags;
                                    break;
                                }

                                this.subState = 4;
                                this.stateFrame = this.frame;
                                if (!this.skipAnimation) {
                                    Main.getGameLogic().playEffect(5);
                                }
                                break;
                            case 4:
                                if (!this.skipAnimation && (this.frame % 2 != 0 || this.frame < this.stateFrame + 12)) {
                                    break;
                                }

                                if (GameScreen.goldCoins > 0) {
                                    GameScreen.score += GameState.goldCoinBonus;
                                    --GameScreen.goldCoins;
                                    break;
                                }

                                this.subState = 5;
                                this.stateFrame = this.frame;
                                if (!this.skipAnimation) {
                                    Main.getGameLogic().playEffect(5);
                                }
                                break;
                            case 5:
                                if (!this.skipAnimation && (this.frame % 2 != 0 || this.frame < this.stateFrame + 12)) {
                                    break;
                                }

                                if (GameScreen.secondsLeft > 0) {
                                    GameScreen.score += GameState.secondBonus;
                                    --GameScreen.secondsLeft;
                                    // when skipping, count up to two more per frame
                                    int extraSteps = 2;
                                    while (this.skipAnimation && GameScreen.secondsLeft > 0) {
                                        if (extraSteps-- <= 0) {
                                            break;
                                        }

                                        GameScreen.score += GameState.secondBonus;
                                        --GameScreen.secondsLeft;
                                    }
                                    break;
                                }

                                this.subState = 6;
                                this.stateFrame = this.frame;
                                break;
                            default:
                                break;
                        }
                    } else if (this.state == 8) {
                        if (System.currentTimeMillis() > this.stateTimestamp + 3000L) {
                            this.setState(0);
                            GameState.screen = GameState.screenMenu;
                        }
                    } else if (this.state == 14 && continueLevel != 0) {
                        if (System.currentTimeMillis() > this.stateTimestamp + 3000L) {
                            continueRequested = true;
                            this.setState(0);
                            GameState.screen = GameState.screenMenu;
                        }
                    } else {
                        if (Main.isKeyJustPressed(3)) {
                            ++this.cursor;
                            if (this.state == 1 && this.cursor == menuLayout[1][3] - 1 && continueLevel == 0) {
                                this.cursor = 0;
                            }

                            if (this.cursor >= menuLayout[this.state][3]) {
                                this.cursor = 0;
                            }
                        }

                        if (Main.isKeyJustPressed(2)) {
                            --this.cursor;
                            if (this.state == 1 && this.cursor < 0 && continueLevel == 0) {
                                this.cursor = menuLayout[this.state][3] - 2;
                            }

                            if (this.cursor < 0) {
                                this.cursor = menuLayout[this.state][3] - 1;
                            }
                        }
                    }
                } else {
                    int maxScroll = this.lineCount * Main.hudHeight - (menuLayout[this.state][2] - 2 * Main.hudHeight);
                    if (Main.isKeyHeld(3)) {
                        this.scrollOffset += 3;
                    }

                    if (Main.isKeyHeld(2)) {
                        this.scrollOffset -= 3;
                    }

                    if (this.scrollOffset >= maxScroll) {
                        this.canScrollDown = false;
                        this.scrollOffset = maxScroll;
                    } else {
                        this.canScrollDown = true;
                    }

                    if (this.scrollOffset <= 0) {
                        this.scrollOffset = 0;
                        this.canScrollUp = false;
                    } else {
                        this.canScrollUp = true;
                    }
                }
            } else if (IntroScreen.isActive() && IntroScreen.isPanelOpen()) {
                if (Main.isKeyHeld(3)) {
                    IntroScreen.scrollDown();
                }

                if (Main.isKeyHeld(2)) {
                    IntroScreen.scrollUp();
                }

                if (Main.isKeyJustPressed(5) || Main.isKeyJustPressed(4) || Main.isKeyJustPressed(6)) {
                    if (SoundPlayer.enabled) {
                        SoundPlayer.stop();
                    }

                    IntroScreen.reset();
                }
            }

            if (this.wasHidden && this.backRequested) {
                GameScreen.paused = false;
            }

            if (this.playRequested && this.wasHidden) {
                return GameScreen.STATE_PLAYING;
            }

            if (this.exitRequested && this.wasHidden && this.fadeLevel == 256) {
                return -1;
            }

            if (this.quitRequested && this.wasHidden) {
                GameScreen.paused = false;
                return GameScreen.STATE_WORLD;
            }

            if (this.state == 9 && this.targetState != 9 && Main.getGameCanvas().state == GameScreen.STATE_INTRO) {
                return GameScreen.STATE_CHANGING;
            }

            this.updateBox();
            IntroScreen.update();
            if (this.fading) {
                if (this.fadeLevel < this.fadeTarget) {
                    this.fadeLevel += 24;
                    if (this.fadeLevel >= this.fadeTarget) {
                        this.fadeLevel = this.fadeTarget;
                    }
                } else if (this.fadeLevel > this.fadeTarget) {
                    this.fadeLevel -= 24;
                    if (this.fadeLevel < 0) {
                        this.fadeLevel = 0;
                    }
                }
            }

            return Main.getGameCanvas().getState();
        }

        this.updateBox();
        return 0;
    }

    public final void paint(Graphics graphics) {
        if (graphics != null) {
            graphics.setColor(0xffffff);
            if (this.transitionOffset > 0 && this.visible) {
                int top = this.boxTop;
                int bottom = this.boxBottom;
                int left = this.boxLeft;
                int right = this.boxRight;
                graphics.setColor(focusColor);
                graphics.fillRect(left - 1, top - 1, right - left + 2, bottom - top + 2);
                graphics.setColor(borderColor);
                graphics.drawRect(left, top, right - left - 1, bottom - top - 1);
                graphics.setClip(left + 1, top + 1, right - left - 2, bottom - top - 2);
                Font font = Main.getFont(0);
                Font boldFont = Main.getFont(1);
                int spacing;
                if (continueLevel != 0) {
                    spacing = 16;
                } else {
                    spacing = 20;
                }

                switch (this.state) {
                    case 1: {
                        int row = 5;
                        if (continueLevel != 0) {
                            this.drawLabel(graphics, font, boldFont, this.continueLabel, 5, true, 6);
                            row = spacing + 5;
                        }

                        this.drawLabel(graphics, font, boldFont, this.playLabel, row, true, 0);
                        row += spacing;
                        this.drawLabel(graphics, font, boldFont, this.highscoreLabel, row, true, 1);
                        row += spacing;
                        this.drawLabel(graphics, font, boldFont, this.instructionsLabel, row, true, 2);
                        row += spacing;
                        this.drawLabel(graphics, font, boldFont, this.optionsLabel, row, true, 3);
                        row += spacing;
                        this.drawLabel(graphics, font, boldFont, this.creditsLabel, row, true, 4);
                        if (GameSettings.showExtra) {
                            row += spacing;
                            this.drawLabel(graphics, font, boldFont, GameSettings.extraLabel, row, true, 5);
                        }

                        this.drawLabel(graphics, font, boldFont, this.exitLabel, row + spacing, true, GameSettings.showExtra ? 6 : 5);
                        break;
                    }
                    case 2: {
                        int step = rowHeight;
                        this.drawLabel(graphics, font, boldFont, this.highscoreLabel, 5, true, 0);
                        int headerHeight = spacing + 5;
                        int listTop = headerHeight + menuLayout[this.state][0];
                        int clipTop = listTop - 2;
                        if (this.boxTop > clipTop) {
                            clipTop = this.boxTop;
                        }

                        graphics.setClip(this.boxLeft + 2, clipTop + 2, this.boxRight - this.boxLeft - 4, this.boxBottom - clipTop - 4);
                        graphics.setFont(font);
                        int rowY = listTop - this.scrollOffset % step;
                        int first = this.scrollOffset / step;
                        int last = first + (menuLayout[this.state][2] - headerHeight) / step + 2;
                        if (last > GameScreen.highscoreCount) {
                            last = GameScreen.highscoreCount;
                        }

                        for (int index = first; index < last; ++index) {
                            String scoreText = "" + Main.getGameCanvas().highscoreScores[index];
                            int scoreWidth = font.stringWidth(scoreText);
                            graphics.setColor(0, 0, 0);
                            graphics.drawString((index + 1) + ". " + Main.getGameCanvas().highscoreNamesStored[index], this.boxLeft + 14, rowY + 2, 20);
                            graphics.drawString(scoreText, this.boxRight - (scoreWidth + 10), rowY + Main.hudHeight + 2, 20);
                            graphics.setColor(0xffffff);
                            graphics.drawString((index + 1) + ". " + Main.getGameCanvas().highscoreNamesStored[index], this.boxLeft + 12, rowY, 20);
                            graphics.drawString(scoreText, this.boxRight - (scoreWidth + 12), rowY + Main.hudHeight, 20);
                            rowY += step;
                        }

                        graphics.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                        if (this.transitionOffset == 256 && this.introArrowSprite != null) {
                            int arrowX = this.boxRight - (5 * this.introArrowSprite.width >> 1);
                            int arrowY = this.boxBottom - (this.introArrowSprite.height >> 1);
                            if (this.canScrollUp) {
                                this.introArrowSprite.setPosition(arrowX, arrowY - ((this.frame & 4) >> 2));
                                this.introArrowSprite.frame = 1;
                                this.introArrowSprite.draw(graphics);
                            }

                            if (this.canScrollDown) {
                                this.introArrowSprite.setPosition(arrowX + this.introArrowSprite.width, arrowY + ((this.frame & 4) >> 2));
                                this.introArrowSprite.frame = 0;
                                this.introArrowSprite.draw(graphics);
                            }
                        }

                        graphics.setClip(this.boxLeft + 1, this.boxTop + 1, this.boxRight - this.boxLeft - 2, this.boxBottom - this.boxTop - 2);
                        break;
                    }
                    case 3:
                    case 10:
                    case 12:
                        this.drawLabel(graphics, font, boldFont, this.state == 3 ? this.instructionsLabel : (this.state == 10 ? this.creditsLabel : this.confirmLabel), 5, true, 0);
                        if (this.state != 12) {
                            int headerHeight = spacing + 5;
                            int listTop = headerHeight + menuLayout[this.state][0];
                            int clipTop = listTop - 2;
                            if (this.boxTop > clipTop) {
                                clipTop = this.boxTop;
                            }

                            graphics.setClip(this.boxLeft + 2, clipTop + 2, this.boxRight - this.boxLeft - 4, this.boxBottom - clipTop - 4);
                            graphics.setFont(font);
                            int rowY = listTop - this.scrollOffset % Main.hudHeight;
                            int first = this.scrollOffset / Main.hudHeight;
                            int last = first + (menuLayout[this.state][2] - headerHeight) / Main.hudHeight + 2;
                            if (last > this.lineCount) {
                                last = this.lineCount;
                            }

                            for (int index = first; index < last; ++index) {
                                if (this.lines[index] != null) {
                                    graphics.setColor(0, 0, 0);
                                    graphics.drawString(this.lines[index], (Main.screenWidth - this.lineWidths[index] >> 1) + 2, rowY + 2, 20);
                                    graphics.setColor(0xffffff);
                                    graphics.drawString(this.lines[index], Main.screenWidth - this.lineWidths[index] >> 1, rowY, 20);
                                }

                                rowY += Main.hudHeight;
                            }

                            graphics.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                            if (this.transitionOffset == 256 && this.introArrowSprite != null) {
                                int arrowX = this.boxRight - (5 * this.introArrowSprite.width >> 1);
                                int arrowY = this.boxBottom - (this.introArrowSprite.height >> 1);
                                if (this.canScrollUp) {
                                    this.introArrowSprite.setPosition(arrowX, arrowY - ((this.frame & 4) >> 2));
                                    this.introArrowSprite.frame = 1;
                                    this.introArrowSprite.draw(graphics);
                                }

                                if (this.canScrollDown) {
                                    this.introArrowSprite.setPosition(arrowX + this.introArrowSprite.width, arrowY + ((this.frame & 4) >> 2));
                                    this.introArrowSprite.frame = 0;
                                    this.introArrowSprite.draw(graphics);
                                }
                            }

                            graphics.setClip(this.boxLeft + 1, this.boxTop + 1, this.boxRight - this.boxLeft - 2, this.boxBottom - this.boxTop - 2);
                        }
                        break;
                    case 4: {
                        this.drawLabel(graphics, boldFont, boldFont, this.optionsLabel, 5, true, -1);
                        int row = 5 + (spacing + 7);
                        if (GameScreen.soundEnabled) {
                            this.drawLabel(graphics, font, boldFont, this.soundsOnLabel, row, true, 0);
                        } else {
                            this.drawLabel(graphics, font, boldFont, this.soundsOffLabel, row, true, 0);
                        }

                        row += spacing;
                        this.drawLabel(graphics, font, boldFont, MenuState.options[MenuState.selected], row, true, 1);
                        this.drawLabel(graphics, font, boldFont, this.backLabel, row + spacing, true, 2);
                        break;
                    }
                    case 5: {
                        this.drawLabel(graphics, boldFont, boldFont, this.pauseLabel, 5, true, -1);
                        int row = 5 + (spacing + 7);
                        this.drawLabel(graphics, font, boldFont, this.pauseContinueLabel, row, true, 0);
                        row += spacing;
                        if (GameScreen.soundEnabled) {
                            this.drawLabel(graphics, font, boldFont, this.soundsOnLabel, row, true, 1);
                        } else {
                            this.drawLabel(graphics, font, boldFont, this.soundsOffLabel, row, true, 1);
                        }

                        this.drawLabel(graphics, font, boldFont, Main.getGameCanvas().state == GameScreen.STATE_PLAYING ? this.menuLabel : this.exitLabel, row + spacing, true, 2);
                        break;
                    }
                    case 6: {
                        this.drawLabel(graphics, boldFont, boldFont, this.newHighscoreLabel, 5, true, -1);
                        int row = 5 + (spacing + 7);
                        char letter = 'A';
                        int gridLeft = (Main.screenWidth - menuLayout[this.state][1] >> 1) + (menuLayout[this.state][1] - 105 - 8 >> 1);
                        int gridTop = menuLayout[this.state][0] + row;
                        graphics.setFont(boldFont);
                        graphics.setColor(0);
                        // letter shadows
                        for (int gridRow = 0; gridRow < 4; ++gridRow) {
                            for (int column = 0; column < 8; ++column) {
                                if (column == this.gridX && gridRow == this.gridY) {
                                    graphics.setFont(boldFont);
                                } else {
                                    graphics.setFont(font);
                                }

                                graphics.drawChar(letter, gridLeft + column * 15 + 2, gridTop + gridRow * 15 + 2, 20);
                                if (++letter > 'Z') {
                                    break;
                                }
                            }
                        }

                        letter = 'A';
                        for (int gridRow = 0; gridRow < 4; ++gridRow) {
                            for (int column = 0; column < 8; ++column) {
                                if (column == this.gridX && gridRow == this.gridY) {
                                    graphics.setFont(boldFont);
                                    graphics.setColor(0xffff55);
                                } else {
                                    graphics.setFont(font);
                                    graphics.setColor(0xffffff);
                                }

                                graphics.drawChar(letter, gridLeft + column * 15, gridTop + gridRow * 15, 20);
                                if (++letter > 'Z') {
                                    break;
                                }
                            }
                        }

                        int endOffset = MenuState.selected != 0 ? 5 : 0;
                        graphics.setColor(0);
                        if (this.gridX == 2 && this.gridY == 3) {
                            graphics.setFont(boldFont);
                        } else {
                            graphics.setFont(font);
                        }

                        graphics.drawString(this.deleteLabel, gridLeft + 30 + 31 + 2, gridTop + 45 + 2, 20);
                        if (this.gridX == 3 && this.gridY == 3) {
                            graphics.setFont(boldFont);
                        } else {
                            graphics.setFont(font);
                        }

                        graphics.drawString(this.endLabel, gridLeft + 30 + 61 + 2 + endOffset, gridTop + 45 + 2, 20);
                        if (this.gridX == 2 && this.gridY == 3) {
                            graphics.setFont(boldFont);
                            graphics.setColor(0xffff55);
                        } else {
                            graphics.setFont(font);
                            graphics.setColor(0xffffff);
                        }

                        graphics.drawString(this.deleteLabel, gridLeft + 30 + 31, gridTop + 45, 20);
                        if (this.gridX == 3 && this.gridY == 3) {
                            graphics.setFont(boldFont);
                            graphics.setColor(0xffff55);
                        } else {
                            graphics.setFont(font);
                            graphics.setColor(0xffffff);
                        }

                        graphics.drawString(this.endLabel, gridLeft + 30 + 61 + endOffset, gridTop + 45, 20);
                        String typed = this.inputText.toString().substring(0, this.inputLength);
                        String quoted = "\"" + typed + "\"";
                        int quotedWidth = boldFont.stringWidth(quoted);
                        graphics.setFont(boldFont);
                        graphics.setColor(0);
                        graphics.drawString(quoted, (Main.screenWidth - quotedWidth >> 1) + 2, gridTop + 60 + 6 + 2, 20);
                        graphics.setColor(0xffffff);
                        graphics.drawString(quoted, Main.screenWidth - quotedWidth >> 1, gridTop + 60 + 6, 20);
                        break;
                    }
                    case 7:
                        if (GameState.mode == GameState.modeGame && this.targetState != 0) {
                            int elapsed = this.frame - this.stateFrame;
                            spacing += 8;
                            graphics.setFont(boldFont);
                            int titleY = this.boxTop + 8;
                            graphics.setColor(0xffffff);
                            if (titleY + 12 <= this.boxBottom) {
                                String title = this.levelLabel + " " + (GameState.level + 1);
                                graphics.setColor(borderColor);
                                graphics.drawString(title, (Main.screenWidth - boldFont.stringWidth(title)) / 2 + 1, titleY + 1, 20);
                                graphics.setColor(0xffffff);
                                graphics.drawString(title, (Main.screenWidth - boldFont.stringWidth(title)) / 2, titleY, 20);
                                int bagY = titleY + (spacing + 10);
                                int totalX = this.boxRight - 8 - 28;
                                int equalsX = this.boxRight - 8 - 49;
                                int countX = this.boxRight - 8 - 70;
                                int timesX = this.boxRight - 8 - 77 - 3;
                                int iconX = this.boxLeft + 10;
                                if (bagY + 12 <= this.boxBottom) {
                                    GameScreen.drawNumber(graphics, countX, bagY, this.startMoneyBags - GameScreen.moneyBags, 1);
                                    GameScreen.drawDigit(graphics, timesX, bagY, 10);
                                    GameScreen.drawDigit(graphics, equalsX, bagY, 11);
                                    GameScreen.drawNumber(graphics, totalX, bagY, (this.startMoneyBags - GameScreen.moneyBags) * GameState.moneyBagBonus, 4);
                                    this.moneyBagSprite.frame = this.subState == 3 ? (elapsed >> 1) % this.moneyBagSprite.frameCount : 0;
                                    this.moneyBagSprite.setPosition(iconX, bagY - 5);
                                    this.moneyBagSprite.draw(graphics);
                                    int coinY;
                                    if ((coinY = bagY + spacing) + 12 <= this.boxBottom) {
                                        GameScreen.drawNumber(graphics, countX, coinY, this.startGoldCoins - GameScreen.goldCoins, 1);
                                        GameScreen.drawDigit(graphics, timesX, coinY, 10);
                                        GameScreen.drawDigit(graphics, equalsX, coinY, 11);
                                        GameScreen.drawNumber(graphics, totalX, coinY, (this.startGoldCoins - GameScreen.goldCoins) * GameState.goldCoinBonus, 4);
                                        this.goldCoinSprite.frame = this.subState == 4 ? (elapsed >> 1) % this.goldCoinSprite.frameCount : 3;
                                        this.goldCoinSprite.setPosition(iconX, coinY - 9);
                                        this.goldCoinSprite.draw(graphics);
                                        int timeY;
                                        if ((timeY = coinY + spacing) + 12 <= this.boxBottom) {
                                            GameScreen.drawNumber(graphics, totalX, timeY, (this.startSeconds - GameScreen.secondsLeft) * GameState.secondBonus, 4);
                                            GameScreen.drawDigit(graphics, equalsX, timeY, 11);
                                            // clock icon drains as the remaining time is counted down
                                            int emptyHeight = (int) (this.timeSprite.height * (GameScreen.startTime - GameScreen.secondsLeft * 1000) / GameScreen.startTime);
                                            this.timeSprite.setPosition(iconX + 3, timeY - 4);
                                            this.timeSprite.frame = 1;
                                            this.timeSprite.draw(graphics);
                                            graphics.setClip(iconX + 3, timeY - 4 + emptyHeight, this.timeSprite.width, this.timeSprite.height - emptyHeight);
                                            this.timeSprite.frame = 0;
                                            this.timeSprite.draw(graphics);
                                            graphics.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                                            int scoreY;
                                            if ((scoreY = timeY + (spacing + 7)) + 12 <= this.boxBottom) {
                                                graphics.setColor(borderColor);
                                                if (this.subState != 6 || elapsed % 4 < 2) {
                                                    graphics.drawString(this.scoreLabel, this.boxLeft + 8 + 1, scoreY + 1 - 4, 20);
                                                }

                                                graphics.setColor(0xffffff);
                                                if (this.subState != 6 || elapsed % 4 < 2) {
                                                    graphics.drawString(this.scoreLabel, this.boxLeft + 8, scoreY - 4, 20);
                                                }

                                                GameScreen.drawNumber(graphics, totalX - 7, scoreY, GameScreen.score, 5);
                                                GameScreen.drawDigit(graphics, equalsX, scoreY, 11);
                                                graphics.setColor(0);
                                                graphics.fillRect(this.boxLeft + 5, scoreY - (spacing - 12) / 2, this.boxRight - this.boxLeft - 5 - 5, 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 8: {
                        graphics.setFont(boldFont);
                        int titleY = this.boxTop + 8;
                        graphics.setColor(0xffffff);
                        if (titleY + 12 <= this.boxBottom) {
                            String title = this.newLevelLabel;
                            graphics.setColor(borderColor);
                            graphics.drawString(title, (Main.screenWidth - boldFont.stringWidth(title)) / 2 + 1, titleY + 1 - 4, 20);
                            graphics.setColor(0xffffff);
                            graphics.drawString(title, (Main.screenWidth - boldFont.stringWidth(title)) / 2, titleY - 4, 20);
                        }
                        break;
                    }
                    case 9: {
                        int row = 20;
                        for (int index = 0; index < 3; ++index) {
                            this.drawLabel(graphics, font, boldFont, MenuState.labels[index], row, true, index);
                            row += spacing;
                        }
                        break;
                    }
                    case 13:
                        if (!GameScreen.webcodeRead && this.targetState != 0) {
                            spacing += 6;
                            graphics.setFont(boldFont);
                            int rowY = this.boxTop + 12;
                            graphics.setColor(0xffffff);
                            if (rowY + 12 <= this.boxBottom) {
                                String line = this.webcodesLine1;
                                graphics.setColor(borderColor);
                                graphics.drawString(line, (Main.screenWidth - boldFont.stringWidth(line)) / 2 + 1, rowY + 1, 20);
                                graphics.setColor(0xffffff);
                                graphics.drawString(line, (Main.screenWidth - boldFont.stringWidth(line)) / 2, rowY, 20);
                                rowY += spacing + 8;
                                line = this.webcodesLine2;
                                graphics.setColor(borderColor);
                                graphics.drawString(line, (Main.screenWidth - boldFont.stringWidth(line)) / 2 + 1, rowY + 1, 20);
                                graphics.setColor(0xffffff);
                                graphics.drawString(line, (Main.screenWidth - boldFont.stringWidth(line)) / 2, rowY, 20);
                                rowY += spacing;
                                line = this.webcodesLine3;
                                graphics.setColor(borderColor);
                                graphics.drawString(line, (Main.screenWidth - boldFont.stringWidth(line)) / 2 + 1, rowY + 1, 20);
                                graphics.setColor(0xffffff);
                                graphics.drawString(line, (Main.screenWidth - boldFont.stringWidth(line)) / 2, rowY, 20);
                                rowY += spacing + 5;
                                line = this.codes[codeIndex];
                                graphics.setColor(borderColor);
                                graphics.drawString(line, (Main.screenWidth - boldFont.stringWidth(line)) / 2 + 1, rowY + 1, 20);
                                graphics.setColor(0xffffff);
                                graphics.drawString(line, (Main.screenWidth - boldFont.stringWidth(line)) / 2, rowY, 20);
                                if (Main.keyPressed[4]) {
                                    GameState.mode = GameState.modeMenu;
                                    GameScreen.webcodeRead = true;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                graphics.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                this.wasHidden = false;
            } else {
                this.wasHidden = true;
            }

            if (this.fadeLevel > 0) {
                int fadeHeight;
                if ((fadeHeight = Main.screenHeight * this.fadeLevel << 1 >> 8) > Main.screenHeight) {
                    fadeHeight = Main.screenHeight;
                }

                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, Main.screenWidth, fadeHeight);
            }

            if (logoImage != null && this.state != 5 && this.state != 12 && this.state != 7 && this.state != 8 && this.visible && this.state != 13) {
                graphics.drawImage(logoImage, Main.screenWidth - logoImage.getWidth() >> 1, 10, 20);
            }

            IntroScreen.draw(graphics);
            if (this.buttonsSprite != null) {
                this.buttonsSprite.frame = 0;
                this.buttonsSprite.setPosition(4, Main.screenHeight - 16 - 4 + (this.leftButtonY << 1));
                this.buttonsSprite.drawIfOnScreen(graphics);
                this.buttonsSprite.frame = this.state == 1 ? 2 : 1;
                this.buttonsSprite.setPosition(Main.screenWidth - 16 - 4, Main.screenHeight - 16 - 4 + (this.rightButtonY << 1));
                this.buttonsSprite.drawIfOnScreen(graphics);
            }

        }
    }

    private void drawLabel(Graphics graphics, Font font, Font boldFont, String text, int top, boolean centered, int index) {
        int y = top + menuLayout[this.state][0];
        int textWidth;
        if (this.cursor == index) {
            graphics.setFont(boldFont);
            textWidth = boldFont.stringWidth(text);
        } else {
            graphics.setFont(font);
            textWidth = font.stringWidth(text);
        }

        int x = Main.screenWidth - textWidth >> 1;
        graphics.setColor(0);
        graphics.drawString(text, x + 2, y + 2, 20);
        graphics.setColor(this.cursor == index ? 0xffff55 : 0xffffff);
        graphics.drawString(text, x, y, 20);
    }

    public MenuScreen() {
        this.inputChars = new char[12];
        this.inputText = new StringBuffer(12);
        this.inputText.setLength(12);
    }
}
