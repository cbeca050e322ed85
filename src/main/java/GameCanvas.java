import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
    static final int SCREEN_WIDTH = 128;
    static final int SCREEN_HEIGHT = 128;

    /**
     * Used as a divisor in paint's wait, so it must stay above 0.
     */
    static int frameDelay = 12;   // target frames per second
    static long frameStart;
    static Display display = null;
    static CMIDlet midlet = null;
    static Random random = null;
    static Combatant[] players = null;  // 16 players
    static Combatant referee = null;
    static PackedImage[] sprites = null;
    static long frameCounter;
    static long frameMillis;
    static byte drawMode;
    static boolean inPaint;   // guards paint against reentry
    static byte dirX;
    static byte dirY;
    static byte turnStep;
    static byte moveStep;
    static long eventTime;
    static boolean eventActive;
    static int matchClock;
    static byte menuCursor;
    static byte menuPage;
    static byte menuDepth;
    static byte teamHome;
    static byte teamAway;
    static int speedFactor = 1;
    static byte difficulty;
    static byte gameState;   // current screen
    static byte matchLength;
    static byte tipsSetting;
    static byte soundSetting;
    static byte pausedState;      // screen that was active before pausing
    static byte cupRound;
    static boolean passTipShown;
    static boolean shootTipShown;
    static boolean tipsPending;
    static boolean slideTipShown;
    static boolean centerTipShown;
    static boolean headTipShown;
    static byte[] cupTeams;
    static byte[] groupSlots;
    static byte cupGroup;
    static byte cupMatch;
    static byte[] roundOf16;
    static byte[] quarterFinals;
    static byte[] semiFinals;
    static byte[] finalists;
    static boolean manualPassTipShown;
    static boolean spinTipShown;
    static boolean cupActive;
    static boolean cupWon;
    static boolean cupLost;
    static byte formationHome;
    static byte formationAway;
    static byte kitHome;
    static byte kitAway;
    static byte homeColor;
    static byte awayColor;
    static byte halfIndex;
    static byte periodIndex;
    static short outroTicks;
    static byte resultCode;
    static boolean difficultyTipShown;
    static byte possessionTeam;
    static byte lastTouchTeam;
    static byte restartTeam;
    static byte restartType;
    static byte restartTimer;
    static byte kickerIndex;
    static short aimX;
    static short aimY;
    static short aimPower;
    static byte shotTimer;
    static byte shotSpin;
    static byte shotType;
    static byte passTarget;
    static byte passTimer;
    static byte passMode;
    static byte homeGoals;
    static byte currentHalf;
    static byte penaltyRound;
    static byte awayGoals;
    static byte penaltyTurn;
    static short matchSeconds = 180;
    static short clockTicks;
    static short viewX;
    static short viewY;
    static byte activePlayer;
    static byte nearestPlayer;
    static byte receiverIndex;
    static short ballX;
    static short ballY;
    static short ballZ;
    static byte ballState;
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyLeft;
    static boolean keyRight;
    static boolean keyFire;
    static boolean keyPass;
    static boolean keyShoot;
    static boolean keyRun;
    static boolean keyManual;
    static int matchesPlayed;
    static int cupPoints;
    static int[] listValues;
    static String[] listLabels;
    static byte listCount;
    static byte shootoutHome;
    static byte shootoutAway;
    static boolean goalScored;
    static boolean ballOut;
    static boolean cornerAwarded;
    static boolean throwInAwarded;
    static boolean goalKickAwarded;
    static boolean foulCommitted;
    static boolean halfTimeReached;
    static boolean fullTimeReached;
    static boolean replayActive;
    static boolean celebrating;
    static boolean extraTime;
    static boolean shootoutActive;
    static boolean suddenDeath;
    static boolean firstHalf;
    static boolean kickoffPending;
    static boolean switchLocked;
    static int messageTimer;
    static byte messageIndex;
    static short cameraTargetX;
    static short cameraStep;
    static boolean ballFree;
    static boolean ballHeld;
    static byte animFrame;
    static byte animTimer;
    static byte kickFrame;
    static byte kickTimer;
    static byte headFrame;
    static byte slideFrame;
    static byte slideTimer;
    static byte fallFrame;
    static byte fallTimer;
    static byte cheerFrame;
    static byte cheerTimer;
    static byte flagFrame;
    static byte flagTimer;
    static byte netFrame;
    static byte netShake;
    static byte crowdFrame;
    static byte crowdTimer;
    static short arrowX;
    static short arrowY;
    static short arrowAngle;
    static boolean arrowVisible;
    static byte handFrame;
    static byte handTimer;
    static byte kickoffTeam;
    static byte lineupIndex;
    static byte lineupTimer;
    static short replayTicks;
    static byte replayIndex;
    static byte replayLength;
    static short injuryTime;
    static short shadowX;
    static short shadowY;
    static int textWidth;
    static int textHeight;
    static short goalLeft;
    static short goalRight;
    static short goalTop;
    static short goalBottom;
    static short ballSpeed;
    static short ballAngle;
    static short ballSpin;
    static short ballLift;
    static int clipX;
    static int clipY;
    static int clipWidth;
    static int clipHeight;
    static int originX;
    static int originY;
    static int scale;
    static long matchStartTime;
    static byte whistleTimer;
    static byte whistleCount;
    static byte[] nameLengths;
    static String[] textTable;
    static byte[] teamStats;
    static String[] teamNames;
    static int keyRepeat;
    static int keyDelay;
    static int lastKeyCode;
    static int heldKeyCode;
    static byte inputMode;
    static String rightSoftLabel = null;
    static String leftSoftLabel = null;

    static short[] playerSpots = {
        120, 265,  120, 180, 265, 120,   90, 325,
        190, 150,  340, 220, 210, 325,  190, 130,
        380, 330,  170, 380, 330, 150,  414, 414,
        180, 185,  330, 100, 185, 330,  210, 125,
        260, 150,  110, 230, 90, 125,   260, 180,
        90, 120,   120,  90, 120, 150,  21, 21
    };

    static short[] playerZones = {
        15, 157,   310, 25, 142, 285,  310, 25,
        15, 112,   360, 100, 90, 210,  375, 120,
        187, 285,  360, 100, 15, 172,  425, 330,
        127, 285,  425, 330, 60, 240,  425, 375,
        142, 285,  425, 140, 15, 157,  425, 140,
        187, 285,  350, 90, 90, 210,   335, 70,
        15, 112,   350, 90, 127, 285,  130, 25,
        15, 172,   130, 25, 60, 240,   75, 25
    };

    // Fonts: small, large, medium
    static Font smallFont = Font.getFont(0, 0, 8);
    /**
     * Face and style 0 are SYSTEM and PLAIN. Size 8 is SIZE_SMALL, 16 is SIZE_LARGE, and 0 is
     * SIZE_MEDIUM.
     */
    static Font largeFont = Font.getFont(0, 0, 16);
    static Font mediumFont = Font.getFont(0, 0, 0);

    // Instructions for each training drill (drillTexts[drill][line])
    static String[][] drillTexts = {
        { "slalom between the", "posts with 4 and 6", "start or stop to", "run with 1" },
        { "slalom and pass", "the ball to your", "partner with 5" },
        { "slalom and shoot", "to score with 2" },
        { "slalom pass and", "shoot to score" },
        { "make a manual", "pass with 8 to", "the penalty area", "the longer you press", "8 the more the", "pass is powerful" },
        { "make an effect", "by pressing", "4 or 6 after 8" },
        { "great you are", "ready to play", "soccer now" }
    };

    // Controls reference text (pairs: action name, key description)
    static String[] controlTexts = {
        "Select:", "Right Select Key",
        "Back:", "Left Select Key",
        "Turn Left/Right:", "Key 4/6",
        "Shoot/Change:", "Key 2",
        "Run/Stop:", "Key 1",
        "Manual Pass:", "Key 8",
        "Pass/Tackle:", "Key 5"
    };

    // Gameplay tips: a title followed by two lines each
    static String[] tipTexts = {
        "PASS", "See the white hand?", "Press 5 to pass",
        "SHOOT", "See yellow arrow?Press", "2 to shoot in its direction!",
        "SLIDE", "Press 5 to tackle !", "",
        "CENTER", "On the wings ", "press 5 to center !",
        "DIFFICULTY", "", "",
        "MANUAL PASS", "Press 8 for manual pass", "and adjust power !",
        "SPIN", "After a manual pas, give", "the ball spin with 4 or 6!",
        "HEAD", "Press 2 to head", "a high ball !"
    };

    // Menu labels (game modes, settings, etc.)
    static String[] menuLabels = {
        "EXHIBITION", "PENALTY", "BRIGHTPLAY CUP", "TUTORIAL",
        "TRAINING", "SETTINGS", "CONTROLS", "ABOUT", "EXIT",
        "penalty", "back", "new cup", "continue", "reset cup",
        "slalom", "slalom pass", "slalom shoot", "pass shoot",
        "manual pass", "effect", "resume", "back to menu", "exit game",
        "difficulty:", "match time:", "sound:", "tips:"
    };

    // Menu index arrays: which labels appear in each menu
    int[] mainMenuItems = {0, 1, 2, 3, 4, 5, 6, 7, 8};     // main menu
    /**
     * Entries index menuLabels, where 13 is "reset cup" and 10 is "back". -1 is no label index.
     */
    int[] cupMenuItems = {-1, 13, 10};                       // cup menu
    int[] trainingMenuItems = {14, 15, 16, 17, 18, 19, 10}; // training drills
    int[] pauseMenuItems = {20, 21, 22};                     // in-game pause menu
    int[] settingsMenuItems = {23, 24, 25, 26, 10};          // settings

    // About text info lines
    static String[] aboutTexts = {
        "Marcel Desailly", "Pro Soccer", "Version ", "\u00a9 Brightplay 2003",
        "info and support", "www.brightplay.example", "support@brightplay.example"
    };

    // General interface strings
    static String[] uiTexts = {
        "1 to change colors", "any key to continue", "power", "speed",
        "react", "cpu", "1p", "3 for team stats",
        "1 to change colors", "1 for random group", "back for menu",
        "5 to begin the match", "select", "menu", "next", "back",
        "too bad", "back to menu", "start again", "perfect",
        "great", "congratulations", "For a real challenge",
        "change the difficulty", "in the settings.", "pause",
        "FORMATION", "CONTROLS"
    };

    static int menuSelection = 0;
    static int menuScroll = 0;
    static long keyPressTime = 0L;
    static long keyReleaseTime = 0L;

    /**
     * Fetched anew in each paint for that call's Graphics.
     */
    static DirectGraphics directGraphics;   // Nokia extended graphics for the current frame

    short[] homeColors = new short[16];
    short[] awayColors = new short[16];
    short[] keeperColors = new short[16];

    // 16-color gradient
    int[] gradientColors = {
        -656642, -854273, -1313537, -1838849, -1904641, -2627073, -3349505, -4071681,
        -4990977, -5844737, -6567169, -7355137, -8143873, -9325313, -10113537, -11426561
    };

    static int keyStates = 0;
    static int lastKey = 0;

    static byte[] numKeys = new byte[10];
    static byte[] softKeys = new byte[3];

    static int fadeStart;
    static int fadeEnd;
    static int fadeStep;
    static int fadeColor;

    static boolean keysLocked = false;

    static boolean dialogOpen;

    static byte shotsHome;
    static byte shotsAway;
    static byte cornersHome;
    static byte cornersAway;

    static byte passCharge;
    static byte passCooldown;
    static byte spinDirection;
    static short spinAmount;

    static boolean ballStopped;
    static boolean ballMoving;
    static boolean ballInAir;
    static boolean ballBouncing;

    // Seven x,y pairs of screen positions
    static short[] formationPoints = {
        64, 99, 25, 39, 64, 39, 101, 39,
        25, 60, 64, 60, 101, 60
    };
    /**
     * Uses the same seven x,y pair layout as formationPoints.
     */
    static short[] altFormationPoints = {
        64, 99, 20, 34, 64, 34, 107, 34,
        20, 60, 64, 64, 101, 64
    };

    static boolean soundEnabled = true;
    static byte soundVolume;
    static Sound sound = null;

    static byte[][] tunes = new byte[9][];
    static int currentTune = -1;

    static byte[] recordData = new byte[68];

    // Shades of green
    static int[] grassColors = {
        -16729327, -16711919, -16720623, -16724975
    };

    /**
     * Holds 32 entries, as many as teamNames and cupTeams hold.
     */
    static byte[] teamRatings = {
        6, 5, 6, 7,  7, 9, 5, 5,  7, 8, 6, 6,  8, 7, 7, 7,
        7, 8, 5, 3,  4, 7, 7, 6,  7, 8, 8, 8,  8, 6, 6, 7
    };

    static byte[] vectorTable = null;

    // Position abbreviations
    static String[] positionNames = {
        "cf", "cf", "lm", "cm", "rm", "dr", "dl", "gk"
    };

    static short[] teamColors = {
        -3953, -4005, -1, -820, -3360, -3680, -256, -1280,
        -3857, -3925, -3277, -3550, -1280, -256, -3680, -3360,
        -16, -1104, -72, -1146, -432, -1488, -127, -1184,
        -11, -1101, -2236, -2765, -176, -1232, -1728, -2512
    };

    static short[] basePalette = {
        3855, 0, 0, 0, 0, 0, 0, 0,
        0, 0, -3936, -4096, -3792, 0, 0, 0
    };
    static short[] workPalette = {
        3855, 0, 0, 0, 0, 0, 0, 0,
        0, 0, -3936, -4096, -3792, 0, 0, 0
    };

    static boolean paletteChanged = false;
    static byte[] vectorData = null;
    static short[] activePalette = null;


    /**
     * Only stores the MIDlet and its Display; initGame does the loading.
     */
    GameCanvas(CMIDlet pMIDlet) {
        midlet = pMIDlet;
        display = Display.getDisplay(midlet);
    }

    final void initGame() {
        try {
            System.gc();
            display.setCurrent(this);

            // Both arrays come from one stream in this order: the first 202 bytes go to
            // vectorData, the next 192 to vectorTable.
            InputStream lInputStream = "".getClass().getResourceAsStream("/vector.dat");
            vectorData = new byte[202];
            vectorTable = new byte[192];
            lInputStream.read(vectorData);
            lInputStream.read(vectorTable);

            sprites = new PackedImage[24];
            random = new Random();

            players = new Combatant[16];
            // Second group follows the same split: 8-9 give 0, 10-12 give 1, 13-14 give 2, 15
            // gives 3. For example, 12 passes the first test (12 >= 10) but fails the second (12 <
            // 13 and not < 10), so its side is 1.
            for (byte b1 = 0; b1 < 16; b1++) {
                players[b1] = new Combatant(this);
                players[b1].index = b1;
                // Per team of eight: 0-1 -> 0, 2-4 -> 1, 5-6 -> 2, 7 -> 3
                if ((b1 >= 2) && ((b1 < 8) || (b1 >= 10))) {
                    if ((b1 >= 5) && ((b1 < 10) || (b1 >= 13))) {
                        if ((b1 >= 7) && ((b1 < 13) || (b1 >= 15))) {
                            players[b1].side = 3;
                        } else {
                            players[b1].side = 2;
                        }
                    } else {
                        players[b1].side = 1;
                    }
                } else {
                    players[b1].side = 0;
                }
            }

            referee = new Combatant(this);

            cupTeams = new byte[32];
            groupSlots = new byte[24];
            roundOf16 = new byte[16];
            quarterFinals = new byte[8];
            semiFinals = new byte[4];
            finalists = new byte[2];

            listLabels = new String[20];
            listValues = new int[20];
            // Splash state. paint shows it until frame 15, then moves to the menu.
            gameState = 11;
            textTable = new String[256];
            teamStats = new byte[1280];
            teamNames = new String[32];

            // Runs only after every table above exists. Any exception in initGame is swallowed, so
            // fields not yet reached keep their earlier value.
            loadData();
        } catch (Exception lException2) {
        }
    }

    /**
     * pMode 0 only resets positions, ball and play flags. Any pMode above 0 also clears cup
     * points, matches played, shootout scores, and the extra-time and shootout flags. pMode 3
     * keeps the score and current half. pMode 2 additionally clears every tip-shown flag.
     */
    private final void resetState(int pMode) {
        int i;
        resetFlags();

        referee.zone = 5;
        referee.action = 0;
        ballX = 151;
        ballY = 220;
        ballState = 2;
        ballFree = true;

        // Indices 0-7 get zone 1 and timer 0, while 8-15 below get zone 2 and timer 1.
        for (i = 0; i < 8; i++) {
            players[i].zone = 1;
            players[i].action = 0;
            players[i].state = 0;
            players[i].pendingHit = false;
            players[i].timer = 0;
            players[i].wasIdle = false;
        }

        activePlayer = 0;
        switchLocked = false;
        // Set after the loop above, so the loop does not overwrite the active player's zone 0.
        players[activePlayer].zone = 0;
        for (i = 8; i < 16; i++) {
            players[i].zone = 2;
            players[i].action = 0;
            players[i].state = 0;
            players[i].pendingHit = false;
            players[i].timer = 1;
        }

        dirX = 0;
        dirY = 0;
        viewX = 87;
        viewY = 156;
        kickoffPending = false;
        goalKickAwarded = false;
        foulCommitted = false;
        cornerAwarded = false;
        throwInAwarded = false;
        goalScored = false;
        ballOut = false;
        halfTimeReached = false;
        fullTimeReached = false;
        resetPositions();
        kickoffTeam = 1;
        injuryTime = 0;
        replayIndex = 0;
        possessionTeam = 0;
        lastTouchTeam = 0;
        restartTeam = 0;
        shotsHome = 0;
        shotsAway = 0;
        cornersHome = 0;
        cornersAway = 0;
        ballStopped = true;
        ballInAir = false;
        ballBouncing = false;
        passCharge = 0;
        passCooldown = 30;
        messageIndex = 0;
        cameraTargetX = 151;
        cameraStep = 1;
        ballSpeed = 0;
        aimX = 88;
        aimY = 29;
        matchStartTime = System.currentTimeMillis();
        matchClock = 0;
        whistleTimer = 0;
        ballLift = 0;
        netShake = 0;

        if (pMode > 0) {
            if (pMode != 3) {
                homeGoals = 0;
                currentHalf = 1;
                awayGoals = 0;
            }
            cupPoints = 0;
            matchesPlayed = 0;
            shootoutHome = 0;
            shootoutAway = 0;
            firstHalf = true;
            extraTime = false;
            suddenDeath = false;
            shootoutActive = false;
        }

        if (pMode == 2) {
            passTipShown = false;
            shootTipShown = false;
            slideTipShown = false;
            centerTipShown = false;
            manualPassTipShown = false;
            spinTipShown = false;
            headTipShown = false;
            difficultyTipShown = false;
        }

        System.gc();
    }

    /**
     * Each pass requests a frame, and serviceRepaints waits until paint returns. paint does its
     * own pacing, so this loop sets no speed. Reaching state 5 is the only exit, and saveData runs
     * before destroyApp.
     */
    public final void run() {
        frameCounter = 0L;

        while (gameState != 5) {
            Thread.yield();
            repaint();
            serviceRepaints();
        }

        saveData();
        midlet.destroyApp(false);
    }

    /**
     * Losing the screen in states 2, 3, 7, 8 or 9 switches to the pause state 4 and remembers
     * which screen to resume. Any other state is left unchanged.
     */
    protected final void hideNotify() {
        if ((gameState == 3) || (gameState == 2) || (gameState == 7) ||
                (gameState == 9) || (gameState == 8)) {
            pausedState = gameState;
            gameState = 4;
            stopSound();
        }
    }

    // GAME LOOP — runs every frame
    protected final void paint(Graphics pGraphics) {
        // A paint call that arrives while another is still running returns at once and draws
        // nothing. The flag is cleared only after the frame-timing wait at the end, so that wait
        // counts as part of the paint.
        if (inPaint) {
            return;
        }
        inPaint = true;

        try {
            frameMillis = System.currentTimeMillis();
            frameCounter++;

            // Force GC every 5 frames
            if (frameCounter % 5L == 0L) {
                System.gc();
            }

            // Stop vibration every frame
            DeviceControl.stopVibra();

            System.currentTimeMillis();

            // RENDERING:
            directGraphics = DirectUtils.getDirectGraphics(pGraphics);
            // PackedImage draws through this shared static, so it must be set before any screen
            // paints.
            PackedImage.directGraphics = directGraphics;

            // Resets the clip to the whole 128 x 128 screen each frame, so drawing is never
            // limited to a partial region.
            pGraphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            pGraphics.setColor(0x000000);

            // Screens set these during their paint. A label that is still empty afterwards gets no
            // bar this frame.
            rightSoftLabel = "";
            leftSoftLabel = "";

            // While paused, the interrupted screen is still drawn underneath, and the pause menu
            // is painted over it further down.
            byte lActiveMode = gameState;
            if (gameState == 4) {
                lActiveMode = pausedState;
            }

            switch (lActiveMode) {
                case 11:
                    pGraphics.setColor(0xffffff);
                    pGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

                    // The first splash frame only loads the image. It is drawn centred on the
                    // white background from the next frame on.
                    if (sprites[3] == null) {
                        sprites[3] = new PackedImage("/gameloft.img", true, 0);
                    } else {
                        drawSprite(SCREEN_WIDTH / 2,
                                SCREEN_HEIGHT / 2,
                                (byte) 34, 3, 0);
                    }
                    break;

                case 2:
                case 3:
                case 8:
                case 9:
                    paintMatch(pGraphics);
                    break;

                case 10:
                    paintOutro(pGraphics);
                    break;

                case 6:
                    paintInfo(pGraphics);
                    break;

                case 7:
                    paintTraining(pGraphics);
                    break;

                case 1:
                    paintMenu(pGraphics);
                    break;
            }

            if (gameState == 4) {
                paintPauseMenu(pGraphics);
            }

            int lTopLetterCount;
            int j;

            lTopLetterCount = rightSoftLabel.length();
            // Blinks: shown while frameCounter / 20 is even, so frames 0-19 are visible, 20-39
            // hidden, and so on.
            if (((frameCounter / 20L) % 2L == 0L) && (lTopLetterCount > 0)) {
                // textWidth starts from 0, and the drawChar loop leaves the label's width in it.
                // The bar below is sized from that value.
                textWidth = 0;

                for (j = 0; j < lTopLetterCount; j++) {
                    drawChar(pGraphics, rightSoftLabel.charAt(j), -1);
                }

                // right bar

                // fill
                pGraphics.setColor(0x4444bc);
                // Right-aligned bar. With textWidth 20 it starts at x = 128 - 5 - 20 = 103 and is
                // 24 wide, and it fills y 119-126. The text goes in with anchor 24, Graphics.RIGHT
                // | Graphics.TOP, ending at x 126.
                pGraphics.fillRect(SCREEN_WIDTH - 5 - textWidth, SCREEN_HEIGHT - 9, textWidth + 4, 8);

                // border
                pGraphics.setColor(0xffff00);
                pGraphics.drawRect(SCREEN_WIDTH - 5 - textWidth, SCREEN_HEIGHT - 9, textWidth + 4, 8);

                // right text
                drawText(pGraphics, rightSoftLabel, SCREEN_WIDTH - 2, SCREEN_HEIGHT - 7, 24, 1);
            }

            lTopLetterCount = leftSoftLabel.length();
            if (((frameCounter / 20L) % 2L == 0L) && (lTopLetterCount > 0)) {
                textWidth = 0;

                for (j = 0; j < lTopLetterCount; j++) {
                    drawChar(pGraphics, leftSoftLabel.charAt(j), -1);
                }

                // left bar

                // fill
                pGraphics.setColor(0x4444bc);
                // The left bar starts at x 1 and is textWidth + 4 wide. Its text is drawn from x 3
                // with anchor 20, Graphics.LEFT | Graphics.TOP.
                pGraphics.fillRect(1, SCREEN_HEIGHT - 9, textWidth + 4, 8);

                // border
                pGraphics.setColor(0xffff00);
                pGraphics.drawRect(1, SCREEN_HEIGHT - 9, textWidth + 4, 8);

                // left text
                drawText(pGraphics, leftSoftLabel, 3, SCREEN_HEIGHT - 7, 20, 1);
            }

            // Logic runs after drawing and switches on gameState itself, not on the resumed
            // screen. So while paused (state 4) nothing updates, and the match stays frozen behind
            // the pause menu. State 3 draws with paintMatch but updates with updatePenalty.
            switch (gameState) {
                case 11:
                    // After 15 frames counted since run started, the splash image is released and
                    // the menu (state 1) takes over.
                    if (frameCounter > 15L) {
                        sprites[3] = null;
                        gameState = 1;
                    }
                    break;

                case 2:
                case 8:
                case 9:
                    updateMatch();
                    break;

                case 3:
                    updatePenalty();
                    break;

                case 7:
                    updateTraining();
                    break;

                case 10:
                    outroTicks++;
                    break;

                case 6:
                    updateInfo();
                    break;

                case 1:
                    updateMenu();
                    break;
            }
        } catch (Exception lException1) {
        }

        // TIMING:
        int lTargetFrameMs = 1000 / NibbleMask.mask;
        long lElapsed = System.currentTimeMillis() - frameMillis;
        long lSleepTime = lTargetFrameMs - lElapsed;
        if (lSleepTime > 0L) {
            try {
                Thread.sleep(lSleepTime);
            } catch (Exception ignored) {
            }
        }

        long lFrameDelayLimit;
        do {
            try {
                Thread.currentThread();
                Thread.yield();
            } catch (Exception ignorex) {
            }
            // Yields until 1000 / frameDelay ms have passed since frameStart. With frameDelay 12
            // that is 1000 / 12 = 83 ms, so there are at most about 12 frames a second.
            lFrameDelayLimit = frameStart +
                    1000 / frameDelay -
                    System.currentTimeMillis();
        }
        while (lFrameDelayLimit > 0L);

        // Taken after the wait, so the next frame's budget is measured from when this paint
        // finished, not from when it began.
        frameStart = System.currentTimeMillis();
        inPaint = false;

        Thread.currentThread();
        Thread.yield();
    }


}
