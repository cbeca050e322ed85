/*
 * Runs a soccer game on a 128 by 128 full-screen canvas. run() repaints in a loop until
 * screenState becomes 5, and each paint draws the current screen, advances that screen's logic,
 * then waits out the frame time. Almost all state is static and shared by the draw, update and
 * key-handling methods: screenState picks the screen, while menuState, phase and kickState pick
 * the step within the menus, the restart scenes and the penalty shootout. initGame must run first
 * to load the sprite, kit and team tables and to create the 16 players and the ball. Images and
 * sounds arrive one step per frame during loading, and settings and cup progress live in one
 * record that saveData writes and loadSaveData reads back.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// Main game canvas: menus, team selection, standings and tournament screens.
public class GameLoop extends FullCanvas implements Runnable {
    /**
     * The view is treated as a fixed 128 by 128 square: paint clips to it and places the soft-key
     * bars from its right and bottom edges, though most drawing code writes 128 directly.
     */
    static final int SCREEN_WIDTH = 128;
    static final int SCREEN_HEIGHT = 128;

    /**
     * paint does not end a frame until 1000 / frameDelay milliseconds have passed since
     * frameStart, so 12 gives frames of at least 83 ms.
     */
    static int frameDelay = 12;   // target frames per second
    /**
     * Stamped at the very end of paint, after both waits, so the next frame's yield loop measures
     * a whole frame from here.
     */
    static long frameStart;
    static Display display = null;
    static CMIDlet midlet = null;
    static Random random = null;
    /**
     * resetState gives indices 0 to 7 teamId 0 and indices 8 to 15 teamId 1. setupTeams loads the
     * first eight from the home team's records and the rest from the away team's. Indices 7 and 15
     * are drawn with their own sprite in drawScene and are left out of several pass and switch
     * searches.
     */
    static Combatant[] players = null;  // 16 players
    /**
     * A Combatant used only for the ball's flight: resetState gives it zone 5, and updateMatch
     * ticks it only while animating is set.
     */
    static Combatant cueBall = null;
    /**
     * Image slots that loadStep and returnToMenu fill and later set back to null when a screen no
     * longer needs them. drawSprite quietly returns when its slot is null, so an unloaded sprite
     * is simply missing from the frame.
     */
    static PackedImage[] images = null;
    /**
     * Counts paint calls since run started. It times the splash (over 15), the soft-key blink
     * (tick / 20) and garbage collection every fifth frame, and drives many animations that change
     * every two or four frames.
     */
    static long tick;
    /**
     * Time at the start of the current paint; the first frame wait subtracts it from the clock.
     */
    static long frameMillis;
    /**
     * Resource group for the loading screen: 0 is the start-up load, 1 the load before play, 3 the
     * load before a penalty shootout. updateLoading passes it to loadStep and switches on it when
     * a run ends.
     */
    static byte loadSet;
    /**
     * Set at the top of paint and cleared only after both frame waits, so a paint that arrives
     * during those waits returns at once.
     */
    static boolean inPaint;   // guards paint against reentry
    /**
     * Pending turn from keys 4 (1) and 6 (-1). keyReleased subtracts it from the active player's
     * heading when the other turn conditions hold, then always clears it.
     */
    static byte dirX;
    /**
     * keyReleased applies a pending turn only when this exceeds 1, and resets it to 0 on every
     * release in a play screen; startDrill and resetState also zero it.
     */
    static byte pressCount;
    /**
     * Cleared by drawScene every frame; keyReleased applies a turn only when it is 1, and clears
     * it afterwards.
     */
    static byte turnFlag;
    /**
     * Set to 1 by keys 4 and 6 together with dirX.
     */
    static byte forceTurn;
    /**
     * Time at which the home penalty taker pressed a target key and started charging.
     */
    static long holdStart;
    /**
     * Charge flag. Key 8 sets it before a manual pass, and keyReleased fires the pass when 8 is
     * let go; a number key sets it for the home penalty taker. While it is set, drawScene shows
     * and fills the power bar, and updateKick raises ballSpeed and the stance frames.
     */
    static boolean keyHeld;
    static int frameNo;
    /**
     * Shared counter with two uses. On the loading screen it counts steps 0 to 20, and a negative
     * value holds the match-up display until a key sets it to 0. In play, once it is nonzero,
     * updateMatch counts it up to 12 and back to 0.
     */
    static byte stateTimer;
    /**
     * selectPlayer sets it to 5 when control moves. updateMatch counts it down on each frame that
     * asks for an automatic switch, so the first such switch waits five frames and later ones
     * follow on every frame.
     */
    static byte switchDelay;
    /**
     * Delay before the active player chases the ball on its own while the away side has it. Keys
     * 4, 5 and 6 restart it at 0. Stopping a run with key 1 sets it to -1, which turns the chase
     * off until one of those keys is pressed.
     */
    static byte autoChaseDelay;
    /**
     * Throttle for the pass-target search in updateMatch. The search runs only at 0, which sets it
     * to 1; it then counts to 2 and back to 0, so the search runs at most every third frame.
     */
    static byte stepState;
    /**
     * Counts frames while a pass target is shown or an away pass is in the air.
     */
    static byte waitCounter;
    /**
     * Difficulty 1 to 5. The first settings row advances it and wraps from 5 to 1. It is saved in
     * byte 2, and a saved value out of range is forced back to 1.
     */
    static int level = 1;
    /**
     * Set to 0 by each pass routine.
     */
    static byte shotMode;
    /**
     * Values used here: 1 loading, 2 match, 3 restart scene, 4 pause, 5 exit, 6 menus, 7 shootout,
     * 8 tutorial drill, 9 training, 10 tip page, 11 splash. run leaves its loop when this becomes
     * 5.
     */
    static byte screenState;   // current screen
    // current screen ID
    static byte menuState;
    /**
     * Restart scene step while screenState is 3: 0 goal celebration, 1 throw-in, 2 goal kick, 3
     * corner, 4 kick-off, 5 sliding banner that routes to the others, 6 half time, 7 result pages,
     * 8 break before the extra period.
     */
    static byte phase;
    /**
     * Penalty state: 0 the home taker has not yet pressed a target, 1 aiming or waiting for the
     * shot, 2 the kick scored, 3 the kick failed, 4 the final score box.
     */
    static byte kickState;
    /**
     * The pause menu resumes this screen, and paint draws it under the pause menu without updating
     * it.
     */
    static byte menuReturn;      // screen that was active before pausing
    /**
     * How many players, counted from index 0, updateMatch ticks and drawScene draws: 16 in a
     * match, 8 in training, 1 or 2 in the drills.
     */
    static byte playerCount;
    /**
     * Set when the cup menu starts or continues a cup. Leaving the menus with the back key clears
     * it, and so does resetState(2).
     */
    static boolean cupMode;
    /**
     * Set for an exhibition match, where both teams are picked on the flag grid; drawScreen then
     * titles the page with the exhibition label.
     */
    static boolean hasChoice;
    /**
     * Working flag of the redraw loop in shuffleCupTeams.
     */
    static boolean unique;
    /**
     * Set by advanceTurn when the player's team is knocked out; returnToMenu then sends the player
     * to the main menu.
     */
    static boolean cupEliminated;
    /**
     * Set by advanceTurn after the final is won; returnToMenu then opens the winner page
     * (menuState 11) without resetting state.
     */
    static boolean cupWon;
    static boolean headTipShown;
    // team index for each standings row
    /**
     * Pick index per slot. resetCup fills the first 32 entries with 32 to mark them empty.
     */
    static byte[] teamDraft;
    // group table, one column of 4 teams per value
    static byte[] stats;
    /**
     * Cup progress, saved in byte 5: 0 no cup, 1 to 3 the group matches, 4 to 7 the knockout
     * rounds. At 3 or below the save holds the draw and the group table; above 3 it holds the
     * bracket.
     */
    static byte turnStep;
    /**
     * Set to turnStep when a cup match starts from the cup menu, and advanced with it in
     * advanceTurn.
     */
    static byte selectedSlot;
    /**
     * First knockout round, sixteen team indexes. advanceTurn fills it after the third group
     * match, loadKnockoutPairing pits entries 0 and 1, and 32 marks an empty entry.
     */
    static byte[] lineup;
    /**
     * Eight teams of the second knockout round, filled from the even lineup entries after a win at
     * turnStep 4.
     */
    static byte[] quarterFinalists;
    /**
     * Four teams of the third knockout round, filled from quarterFinalists after a win at turnStep
     * 5.
     */
    static byte[] benchB;
    /**
     * Two teams of the last round, filled from benchB after a win at turnStep 6.
     */
    static byte[] finalists;
    /**
     * Set when a drill is started from the drill list; the set-1 load then opens screenState 8
     * instead of a match.
     */
    static boolean tutorialMode;
    /**
     * Set by the training item of the main menu; the set-1 load then opens screenState 9 with
     * eight players.
     */
    static boolean trainingMode;
    /**
     * Set when a drill is passed. drawDrillOverlay then shows the success box and adds the
     * next-world choice. It is also set by a goal in drill worlds 2 and 3 at step 3.
     */
    static boolean showTip;
    // show player-eligibility notice overlay
    static boolean pendingClip;
    static boolean cupLost;
    /**
     * Drill progress, saved in byte 4. The drill list allows entries up to mode, and once mode is
     * above 2 the exhibition and cup items skip the notice page.
     */
    static byte mode;
    /**
     * Current drill world, 0 to 5. startDrill places players by it and checkDrill tests progress
     * by it; passing world w raises mode to w + 1.
     */
    static byte world;
    /**
     * Progress inside a drill: the posts passed so far in worlds 0 to 3, then 3 or 5 once the shot
     * or pass is unlocked. drawScene colours the post markers by it.
     */
    static byte step;
    /**
     * Completed matches, counted at full time up to 15 and saved in byte 1.
     */
    static byte matchesPlayed;
    /**
     * One bit per drill world passed. When the low six bits are all set, drawDrillOverlay shows
     * the last help text.
     */
    static byte doneMask;
    /**
     * Drill message timer read by drawDrillOverlay and checkDrill; updateMatch also sets it to 11
     * or 15 when the ball leaves play.
     */
    static byte animationTick;
    static byte stopMode;
    static byte tipIndex;
    static short timeout;
    static byte listIndex;
    static boolean listOpen;
    // index into mainMenuItems (cursor position on menu)
    static byte menuSelection;
    // first flag of the scrolling selection grid
    static byte gridStart;
    static byte actionLatch;
    static byte scrollOffset;
    static byte maxScroll;
    static byte blink;
    static short aimBaseX;
    static short aimY;
    // frame counter, also used for blinking
    static short menuFrame;
    // home team stat bars
    static byte homeSpeed;
    static byte homeReact;
    static byte homePower;
    // away team stat bars
    static byte awaySpeed;
    static byte awayReact;
    static byte awayPower;
    // team picked by the player
    static byte cursorCol;
    // opponent team
    static byte awayIndex;
    // team highlighted in the flag grid
    static byte cueDir;
    static byte blinkTimer;
    // selected lineup position (0-7)
    static byte cursorPos;
    /** Match length in seconds. */
    static short matchLength = 180;
    static short offsetX;
    static short cameraX;
    static short cameraY;
    static byte activePlayer;
    static byte awayActivePlayer;
    static byte crossTaker;
    static short ballX;
    static short ballY;
    static short aimX;
    static byte ballFrame;
    static boolean animating;
    static boolean passRequested;
    static boolean loftedPass;
    static boolean inCollision;
    static boolean powerShot;
    static boolean ready;
    static boolean lobShot;
    static boolean headerActive;
    static boolean headerPending;
    static boolean slideActive;
    static int elapsed;
    static int elapsedSeconds;
    static int[] goalTimes;
    static String[] labels;
    static byte digit;
    static byte goalsOffsetA;
    static byte awayScore;
    static boolean canSelectA;
    static boolean fading;
    static boolean alive;
    static boolean awayGoal;
    static boolean homeScored;
    static boolean awayScored;
    static boolean canSelectC;
    static boolean awayCarded;
    static boolean kickoffHome;
    static boolean kickoffAway;
    static boolean halfTime;
    static boolean fullTime;
    static boolean awayWinning;
    static boolean showResult;
    static boolean chargeActive;
    static boolean canSwitch;
    static int shotDistance;
    static byte ballSpeed;
    static short targetX;
    static short targetDir;
    static boolean canInput;
    static boolean ballHeld;
    static byte awayRunners;
    static byte passCount;
    static byte escortCount;
    static byte awayForwardPress;
    static byte awayMidfieldPress;
    static byte comboCount;
    static byte homeForwardPress;
    static byte homeMidfieldPress;
    static byte homeDefenderPress;
    static byte homeRunners;
    static byte homeOverlaps;
    static byte closestIndex;
    static byte lowestIndex;
    static byte throwInSpot;
    static byte phaseStep;
    static byte sideFlag;
    static byte frameIndex;
    static short bannerX;
    static short bannerX2;
    static short bannerY;
    static boolean targetVisible;
    static byte forwardTarget;
    static byte backTarget;
    static byte passTarget;
    static byte kickDirection;
    static byte arrowDir;
    static short bestDist;
    static byte cueOffset;
    static byte shotCharge;
    static short dotProduct;
    static short targetVX;
    static short targetVY;
    static int textX;
    static int textY;
    static short distX;
    static short distY;
    static short headingIndex;
    static short settleTicks;
    static short screenX;
    static short screenY;
    static short drawX;
    static short drawY;
    static int lengthProduct;
    static int distToBall;
    /**
     * Shared: scratch distance in updateMatch, and the slide offset that phase 5 animates.
     */
    static int lineDX;
    static int lineDY;
    static int lineCross;
    static int lineSlope;
    static int lineOffset;
    static long lastMillis;
    static byte page;
    static byte whistleCount;
    static byte[] teamData;
    // player display names
    static String[] playerNames;
    static byte[] playerAttributes;
    // team names
    static String[] teamNames;
    static int rollA;
    static int rollB;
    static int bestIndex;
    static int secondIndex;
    static byte scoreDir;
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
    /**
     * System face, plain style, small size.
     */
    // default small font
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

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
    // Key config display strings
    static String[] keyLabels = {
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
    // Menu item indices
    int[] mainMenuItems = {0, 1, 2, 3, 4, 5, 6, 7, 8};     // main menu
    int[] cupMenuItems = {-1, 13, 10};                       // cup menu
    int[] drillMenuItems = {14, 15, 16, 17, 18, 19, 10}; // training drills
    int[] pauseMenuItems = {20, 21, 22};                     // in-game pause menu
    int[] settingsMenuItems = {23, 24, 25, 26, 10};          // settings

    // About text info lines
    // About screen string labels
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

    static int phaseWait = 0;
    static int sceneTimer = 0;
    static long keyPressTime = 0L;
    static long keyReleaseTime = 0L;

    /**
     * Fetched anew in each paint for that call's Graphics.
     */
    // Direct graphics object for triangle drawing
    static DirectGraphics directGraphics;   // Nokia extended graphics for the current frame

    short[] order = new short[16];
    short[] screenXs = new short[16];
    short[] screenYs = new short[16];

    // 16-color gradient
    // Stripe colors for the 16-row menu background (each row 8px tall)
    int[] stripeColors = {
        -656642, -854273, -1313537, -1838849, -1904641, -2627073, -3349505, -4071681,
        -4990977, -5844737, -6567169, -7355137, -8143873, -9325313, -10113537, -11426561
    };

    static int keyStates = 0;
    static int lastKey = 0;

    static byte[] goalResults = new byte[10];
    static byte[] scoreCounts = new byte[3];

    static int keeperX;
    static int keeperY;
    static int kickerX;
    static int kickerY;

    static boolean gameOver = false;

    static boolean ballKicked;

    static byte kickerFrame;
    static byte keeperFrame;
    static byte frameTick;
    static byte kickFrame;

    static byte aimDirection;
    static byte countdown;
    static byte hitCountdown;
    static short shotType;

    static boolean ballStopped;
    static boolean shotTaken;
    // true when showing the away team data
    static boolean isAwayTeam;
    static boolean ballDeflected;

    // Seven x,y pairs of screen positions
    static short[] goalPositions = {
        64, 99, 25, 39, 64, 39, 101, 39,
        25, 60, 64, 60, 101, 60
    };
    /**
     * Uses the same seven x,y pair layout as goalPositions.
     */
    static short[] keeperPositions = {
        64, 99, 20, 34, 64, 34, 107, 34,
        20, 60, 64, 64, 101, 64
    };

    static boolean soundEnabled = true;
    static byte soundOff;
    static Sound currentSound = null;

    static byte[][] sounds = new byte[9][];
    static int currentSoundIndex = -1;

    /**
     * Saved record layout: 0 sound bit, 1 matchesPlayed, 2 level, 3 matchLength / 6, 4 mode, 5
     * turnStep, 6 stopMode, 7 tipIndex, then team data from byte 10.
     */
    static byte[] saveBuffer = new byte[68];

    // Shades of green
    static int[] pitchColors = {
        -16729327, -16711919, -16720623, -16724975
    };

    /**
     * Holds 32 entries, as many as teamNames and teamDraft hold.
     */
    static byte[] nameLengths = {
        6, 5, 6, 7,  7, 9, 5, 5,  7, 8, 6, 6,  8, 7, 7, 7,
        7, 8, 5, 3,  4, 7, 7, 6,  7, 8, 8, 8,  8, 6, 6, 7
    };

    static byte[] teamKits = null;

    // Position abbreviations
    // Position codes for the eight lineup slots
    static String[] positionCodes = {
        "cf", "cf", "lm", "cm", "rm", "dr", "dl", "gk"
    };

    static short[] kitColors = {
        -3953, -4005, -1, -820, -3360, -3680, -256, -1280,
        -3857, -3925, -3277, -3550, -1280, -256, -3680, -3360,
        -16, -1104, -72, -1146, -432, -1488, -127, -1184,
        -11, -1101, -2236, -2765, -176, -1232, -1728, -2512
    };

    /**
     * Colour tables passed to fillTail and drawPlayer: the first for team 0, the second for
     * every other team. Entry 11 is overwritten while an idle player is drawn and put back to its
     * starting value afterwards.
     */
    // Formation data for the home team
    /**
     * Used as 16-entry palettes for the two teams. setupTeams overwrites slots 1 to 9, and the
     * rest stay fixed.
     */
    static short[] homeLayout = {
        3855, 0, 0, 0, 0, 0, 0, 0,
        0, 0, -3936, -4096, -3792, 0, 0, 0
    };
    // Formation data for the away team (same structure as homeLayout)
    static short[] altPlayerSprites = {
        3855, 0, 0, 0, 0, 0, 0, 0,
        0, 0, -3936, -4096, -3792, 0, 0, 0
    };

    static boolean paletteChanged = false;
    static byte[] spriteTable = null;
    static short[] activePalette = null;


    GameLoop(CMIDlet pMIDlet) {
        midlet = pMIDlet;
        display = Display.getDisplay(midlet);
    }

    final void initGame() {
        try {
            System.gc();
            display.setCurrent(this);

            // Both arrays come from one stream in this order: the first 202 bytes go to
            // spriteTable, the next 192 to teamKits.
            DataInputStream lInputStream = new DataInputStream("".getClass().getResourceAsStream("/vector.dat"));
            spriteTable = new byte[202];
            teamKits = new byte[192];
            lInputStream.readFully(spriteTable);
            lInputStream.readFully(teamKits);

            images = new PackedImage[24];
            random = new Random();

            players = new Combatant[16];
            for (byte b1 = 0; b1 < 16; b1++) {
                players[b1] = new Combatant(this);
                players[b1].index = b1;
                // Per team of eight: 0-1 -> 0, 2-4 -> 1, 5-6 -> 2, 7 -> 3
                if ((b1 >= 2) && ((b1 < 8) || (b1 >= 10))) {
                    if ((b1 >= 5) && ((b1 < 10) || (b1 >= 13))) {
                        if ((b1 >= 7) && ((b1 < 13) || (b1 >= 15))) {
                            players[b1].positionGroup = 3;
                        } else {
                            players[b1].positionGroup = 2;
                        }
                    } else {
                        players[b1].positionGroup = 1;
                    }
                } else {
                    players[b1].positionGroup = 0;
                }
            }

            cueBall = new Combatant(this);

            teamDraft = new byte[32];
            stats = new byte[24];
            lineup = new byte[16];
            quarterFinalists = new byte[8];
            benchB = new byte[4];
            finalists = new byte[2];

            labels = new String[20];
            goalTimes = new int[20];
            screenState = 11;
            playerNames = new String[256];
            playerAttributes = new byte[1280];
            teamNames = new String[32];

            loadTeams();
        } catch (Exception lException2) {
        }
    }

    private final void resetState(int pMode) {
        int i;
        resetFlags();

        cueBall.zone = 5;
        cueBall.action = 0;
        ballX = 151;
        ballY = 220;
        ballFrame = 2;
        canInput = true;

        for (i = 0; i < 8; i++) {
            players[i].zone = 1;
            players[i].action = 0;
            players[i].state = 0;
            players[i].pendingHit = false;
            players[i].teamId = 0;
            players[i].wasIdle = false;
        }

        activePlayer = 0;
        canSwitch = false;
        players[activePlayer].zone = 0;
        for (i = 8; i < 16; i++) {
            players[i].zone = 2;
            players[i].action = 0;
            players[i].state = 0;
            players[i].pendingHit = false;
            players[i].teamId = 1;
        }

        dirX = 0;
        pressCount = 0;
        cameraX = 87;
        cameraY = 156;
        chargeActive = false;
        homeScored = false;
        awayScored = false;
        alive = false;
        awayGoal = false;
        canSelectA = false;
        fading = false;
        canSelectC = false;
        awayCarded = false;
        selectPlayer();
        passTarget = 1;
        dotProduct = 0;
        cueOffset = 0;
        menuSelection = 0;
        gridStart = 0;
        actionLatch = 0;
        kickerFrame = 0;
        keeperFrame = 0;
        frameTick = 0;
        kickFrame = 0;
        ballStopped = true;
        isAwayTeam = false;
        ballDeflected = false;
        aimDirection = 0;
        countdown = 30;
        ballSpeed = 0;
        targetX = 151;
        targetDir = 1;
        screenX = 0;
        aimBaseX = 88;
        aimY = 29;
        lastMillis = System.currentTimeMillis();
        frameNo = 0;
        page = 0;
        drawY = 0;
        phaseStep = 0;

        if (pMode > 0) {
            if (pMode != 3) {
                cursorCol = 0;
                awayIndex = 1;
                blinkTimer = 0;
            }
            elapsedSeconds = 0;
            elapsed = 0;
            goalsOffsetA = 0;
            awayScore = 0;
            showResult = true;
            halfTime = false;
            awayWinning = false;
            fullTime = false;
        }

        if (pMode == 2) {
            cupMode = false;
            hasChoice = false;
            cupEliminated = false;
            cupWon = false;
            tutorialMode = false;
            trainingMode = false;
            headTipShown = false;
            listOpen = false;
        }

        System.gc();
    }

    public final void run() {
        tick = 0L;

        while (screenState != 5) {
            Thread.yield();
            repaint();
            serviceRepaints();
        }

        saveData();
        midlet.destroyApp(false);
    }

    protected final void hideNotify() {
        if ((screenState == 3) || (screenState == 2) || (screenState == 7) ||
                (screenState == 9) || (screenState == 8)) {
            menuReturn = screenState;
            screenState = 4;
            resetMenu();
        }
    }

    // GAME LOOP — runs every frame
    protected final void paint(Graphics pGraphics) {
        if (inPaint) {
            return;
        }
        inPaint = true;

        try {
            frameMillis = System.currentTimeMillis();
            tick++;

            // Force GC every 5 frames
            if (tick % 5L == 0L) {
                System.gc();
            }

            // Stop vibration every frame
            DeviceControl.stopVibra();

            // RENDERING:
            directGraphics = DirectUtils.getDirectGraphics(pGraphics);
            PackedImage.directGraphics = directGraphics;

            pGraphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            pGraphics.setColor(0x000000);

            rightSoftLabel = "";
            leftSoftLabel = "";

            byte lActiveMode = screenState;
            if (screenState == 4) {
                lActiveMode = menuReturn;
            }

            switch (lActiveMode) {
                case 11:
                    pGraphics.setColor(0xffffff);
                    pGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

                    if (images[3] == null) {
                        images[3] = new PackedImage("/gameloft.img", true, 0);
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
                    drawScene(pGraphics);
                    break;

                case 10:
                    drawTip(pGraphics);
                    break;

                case 6:
                    drawScreen(pGraphics);
                    break;

                case 7:
                    drawShootout(pGraphics);
                    break;

                case 1:
                    drawLoading(pGraphics);
                    break;
            }

            if (screenState == 4) {
                drawPauseMenu(pGraphics);
            }

            int lTopLetterCount;
            int j;

            lTopLetterCount = rightSoftLabel.length();
            // Blinks: shown while tick / 20 is even, so frames 0-19 are visible, 20-39
            // hidden, and so on.
            if (((tick / 20L) % 2L == 0L) && (lTopLetterCount > 0)) {
                // textX starts from 0, and the drawChar loop leaves the label's width in it.
                // The bar below is sized from that value.
                textX = 0;

                for (j = 0; j < lTopLetterCount; j++) {
                    drawChar(pGraphics, rightSoftLabel.charAt(j), -1);
                }

                // right bar

                // fill
                pGraphics.setColor(0x4444bc);
                // Right-aligned bar. With textX 20 it starts at x = 128 - 5 - 20 = 103 and is
                // 24 wide, and it fills y 119-126. The text goes in with anchor 24, Graphics.RIGHT
                // | Graphics.TOP, ending at x 126.
                pGraphics.fillRect(SCREEN_WIDTH - 5 - textX, SCREEN_HEIGHT - 9, textX + 4, 8);

                // border
                pGraphics.setColor(0xffff00);
                pGraphics.drawRect(SCREEN_WIDTH - 5 - textX, SCREEN_HEIGHT - 9, textX + 4, 8);

                // right text
                drawString(pGraphics, rightSoftLabel, SCREEN_WIDTH - 2, SCREEN_HEIGHT - 7, 24, 1);
            }

            lTopLetterCount = leftSoftLabel.length();
            if (((tick / 20L) % 2L == 0L) && (lTopLetterCount > 0)) {
                textX = 0;

                for (j = 0; j < lTopLetterCount; j++) {
                    drawChar(pGraphics, leftSoftLabel.charAt(j), -1);
                }

                // left bar

                // fill
                pGraphics.setColor(0x4444bc);
                // The left bar starts at x 1 and is textX + 4 wide. Its text is drawn from x 3
                // with anchor 20, Graphics.LEFT | Graphics.TOP.
                pGraphics.fillRect(1, SCREEN_HEIGHT - 9, textX + 4, 8);

                // border
                pGraphics.setColor(0xffff00);
                pGraphics.drawRect(1, SCREEN_HEIGHT - 9, textX + 4, 8);

                // left text
                drawString(pGraphics, leftSoftLabel, 3, SCREEN_HEIGHT - 7, 20, 1);
            }

            // Logic runs after drawing and switches on screenState itself, not on the resumed
            // screen. So while paused (state 4) nothing updates, and the match stays frozen behind
            // the pause menu. State 3 draws with drawScene but updates with updateScene.
            switch (screenState) {
                case 11:
                    if (tick > 15L) {
                        images[3] = null;
                        screenState = 1;
                    }
                    break;

                case 2:
                case 8:
                case 9:
                    updateMatch();
                    break;

                case 3:
                    updateScene();
                    break;

                case 7:
                    updateKick();
                    break;

                case 10:
                    timeout++;
                    break;

                case 6:
                    updateScreen();
                    break;

                case 1:
                    updateLoading();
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
                Thread.yield();
            } catch (Exception ignorex) {
            }
            lFrameDelayLimit = frameStart +
                    1000 / frameDelay -
                    System.currentTimeMillis();
        }
        while (lFrameDelayLimit > 0L);

        frameStart = System.currentTimeMillis();
        inPaint = false;

        Thread.yield();
    }

/**
 * Menu renderer: draws a bordered box, a title bar, the item labels with the
 * selected one highlighted, and a blinking cursor at the current menu selection.
 *
 * @param g     Target graphics context
 * @param title Menu title text
 * @param items Array of menu item labels
 * @param sel   Item index to highlight
 * @param count Number of items to display
 */
    private void drawMenu(Graphics g, String title, String[] items, int sel, int count)
    {
        try
        {
            int boxY = 40;
            drawBox(g, 3, boxY, 121, 48, 0xBBFFFFFF, 0xFF000000);
            drawBox(g, 4, boxY + 1, 119, 9, 0xBB00B0FF, 0);
            drawString(g, title, 64, boxY + 4, 17, 1);

            for(int i = 0; i < count; i++)
                if(i == sel)
                {
                    drawBox(g, 5, boxY + 14 + i * 10, 118, 11, 0xBB0000FF, 0);
                    drawString(g, items[i], 10, boxY + 18 + i * 10, 20, 0);
                    drawString(g, items[i], 9, boxY + 17 + i * 10, 20, 1);
                } else
                {
                    drawString(g, items[i], 9, boxY + 17 + i * 10, 20, 0);
                }

            blink = (byte)(tick % 12L / 3L);
            if(blink == 3)
                blink = 1;
            drawSprite(110, boxY + 15 + menuSelection * 10, (byte)1, 20, (int)(tick % 4L) / 2 << 8 | blink);
        }
        catch(Exception e)
        {
        }
    }

    private void drawPauseMenu(Graphics g)
    {
        rightSoftLabel = uiTexts[12];
        String items[] = {
            menuLabels[pauseMenuItems[0]], menuLabels[pauseMenuItems[1]], menuLabels[pauseMenuItems[2]]
        };
        drawMenu(g, uiTexts[25], items, menuSelection, 3);
    }

    /**
     * Draw a text label at position (x,y). Large text gets a full outline,
     * small text a shadow below it, and the remaining font none.
     *
     * @param g            Target graphics context
     * @param x            X position
     * @param y            Y position
     * @param labelId      Built-in label ID (1=Time, 2=Half, etc.), used when overrideText is null
     * @param outlineColor Colour of the outline or shadow
     * @param textColor    Colour of the text itself
     * @param overrideText Custom text, or null to use the built-in label
     * @param fontType     Font: 0=mediumFont, 8=font, 16=largeFont
     */
    private void drawLabel(Graphics g, int x, int y, int labelId, int outlineColor, int textColor, String overrideText, int fontType)
    {
        if(fontType == 16)
            g.setFont(largeFont);
        if(fontType == 0)
            g.setFont(mediumFont);
        if(fontType == 8)
            g.setFont(font);
        if(overrideText == null)
        {
            switch(labelId)
            {
            case 1:
                overrideText = "Time";
                break;

            case 2:
                overrideText = "Half";
                break;

            case 3:
                overrideText = "Golden";
                break;

            case 4:
                overrideText = "Extra";
                break;

            case 5:
                overrideText = "Kick Off";
                break;

            case 6:
                overrideText = "Goal";
                break;

            case 7:
                overrideText = "Corner";
                break;

            case 8:
                overrideText = "Kick";
                break;

            case 0:
            default:
                overrideText = "";
                break;
            }
        }
        g.setColor(outlineColor);
        if(fontType == 16)
        {
            g.drawString(overrideText, x - 1, y - 1, 17);
            g.drawString(overrideText, x + 1, y - 1, 17);
        }
        if(fontType != 0)
        {
            g.drawString(overrideText, x - 1, y + 1, 17);
            g.drawString(overrideText, x + 1, y + 1, 17);
        }
        g.setColor(textColor);
        g.drawString(overrideText, x, y, 17);
    }

    private void drawTip(Graphics g)
    {
	try
	{
	    byte b = tipIndex;
	    // listIndex replaces tipIndex for this frame only; tipIndex itself is kept.
	    if(listOpen)
	    {
		b = listIndex;
		leftSoftLabel = uiTexts[15];
	    }
	    g.setFont(font);
	    rightSoftLabel = uiTexts[14];
	    switch(b)
	    {
	    case 1:
                drawPitch(g, 80, -10);
                drawSprite(41, 10, (byte)31, 20, 0);
                int kx3 = 40, ky3 = 75, bx3 = 60, by3 = 25;
                directGraphics.fillTriangle(bx3 + 25 - 2, by3 + 10, bx3 + 25, by3 + 7, bx3 + 25 + 2, by3 + 10, 0xffffff00);
                directGraphics.drawTriangle(bx3 + 25 - 3, by3 + 10 + 1, bx3 + 25, by3 + 7 - 1, bx3 + 25 + 3, by3 + 10 + 1, 0xff000000);
                drawSprite(kx3, ky3, (byte)29, 3, 0);
                drawSprite(kx3 + 5, ky3 - 25, (byte)1, 17, 1);
                drawSprite(kx3 + 5, ky3 - 12, (byte)13, 17, 0);
                drawPlayer(g, 0, homeLayout, kx3, ky3 + 3, 2, 6, 33, 0);
                drawSprite(bx3, by3 + 3, (byte)5, 3, 265);
	        break;

	    case 3:
                drawPitch(g, 0, 15);
                int kx5 = 30, ky5 = 65;
                drawSprite(kx5, ky5, (byte)29, 3, 0);
                drawSprite(kx5 + 25, ky5 - 17, (byte)1, 17, 0);
                drawSprite(kx5 + 25, ky5 - 2, (byte)13, 17, 0);
                drawPlayer(g, 0, homeLayout, kx5, ky5 + 3, 0, 6, 33, 0);
	        break;

	    case 2:
                drawPitch(g, 80, 128);
                int kx4 = 40, ky4 = 65, bx4 = 60, by4 = 75;
                drawSprite(kx4, ky4, (byte)30, 3, 0);
                drawSprite(bx4 - 7, by4 - 7, (byte)1, 17, 0);
                drawPlayer(g, 0, homeLayout, kx4, ky4 + 3, 7, 8, 33, 0);
                drawPlayer(g, 0, altPlayerSprites, bx4, by4 + 3, 3, 3, 33, 0);
	        break;

            case 0:
                drawPitch(g, 0, 128);
                int kx = 40, ky = 45, bx = 60, by = 75;
                drawSprite(kx, ky, (byte)30, 3, 0);
                drawSprite(bx - 10, by, (byte)1, 17, 0);
                drawPlayer(g, 0, homeLayout, kx, ky + 3, 2, 3, 33, 0);
                drawPlayer(g, 0, homeLayout, bx, by + 3, 3, 3, 33, 0);
                drawSprite(kx, ky - 25, (byte)2, 20, 4);
	        break;

	    case 6:
                drawPitch(g, 20, 30);
                int kx6 = 20, ky6 = 65;
                drawSprite(kx6, ky6, (byte)29, 3, 0);
                drawSprite(kx6 + 30, ky6 - 17, (byte)1, 17, 0);
                drawSprite(kx6 + 30, ky6 - 2, (byte)13, 17, 0);
                drawPlayer(g, 0, homeLayout, kx6, ky6 + 3, 0, 6, 33, 0);
	        break;

	    case 7:
                drawPitch(g, 60, -10);
                drawSprite(61, 10, (byte)31, 20, 0);
                int kx7 = 20, ky7 = 65, bx7 = 80, by7 = 25;
                drawSprite(kx7, ky7, (byte)30, 3, 0);
                drawSprite(kx7 + 15, ky7 - 30, (byte)1, 17, 0);
                drawSprite(kx7 + 15, ky7 - 8, (byte)13, 17, 0);
                drawPlayer(g, 0, homeLayout, kx7, ky7 + 3, 1, 7, 33, 0);
                drawSprite(bx7, by7 + 3, (byte)5, 3, 265);
	        break;

	    case 5:
                drawPitch(g, 20, 30);
                int kx8 = 30, ky8 = 65;
                drawSprite(kx8, ky8, (byte)30, 3, 0);
                drawSprite(kx8 + 7, ky8 - 7, (byte)1, 17, 0);
                drawPlayer(g, 0, homeLayout, kx8, ky8 + 3, 1, 4, 33, 0);

                g.setColor(0xFFFFCC00);
                g.fillRect(5, 62, 4, 18);
                g.setColor(0xFF5400FF);
                g.drawRect(5, 55, 4, 25);
	        break;

            case 4:
                g.setColor(0xff01ccff);
                g.fillRect(0, 15, 128, 85);
                g.setColor(0xffffffff);
                g.drawString(uiTexts[22], 64, 40, 17);
                g.drawString(uiTexts[23], 64, 55, 17);
                g.drawString(uiTexts[24], 64, 70, 17);
                break;
            }
            g.setColor(0xff6122e3);
            g.fillRect(0, 0, 128, 15);
            g.setColor(0xff6122e3);
            g.fillRect(0, 100, 128, 28);
            g.setColor(0xffffff00);
            // Three label lines per scene, so tipTexts needs three entries for each scene
            // value.
            g.drawString(tipTexts[b * 3 + 0], 64, 3, 17);
            g.drawString(tipTexts[b * 3 + 1], 64, 103, 17);
            g.drawString(tipTexts[b * 3 + 2], 64, 115, 17);
	}
	catch(Exception e) { }
    }

    /*
     * Starts a penalty shootout: clears the kick results and scores and sets up the first kick.
     */
    private void startShootout()
    {
	screenState = 7;
	isAwayTeam = true;
	nextKick();
	for(byte byte0 = 0; byte0 < 10; byte0++)
	    goalResults[byte0] = 0;

	for(byte byte1 = 0; byte1 < 3; byte1++)
	    scoreCounts[byte1] = 0;

	hitCountdown = 10;
        drawX = 101;
    }

    private void nextKick()
    {
	if(isAwayTeam)
	{
	    isAwayTeam = false;
            kickState = 0;
	} else
	{
	    isAwayTeam = true;
            kickState = 1;
	}
	stopVibration();
	kickFrame = 0;
        ballDeflected = false;
	ballX = goalPositions[0];
	ballY = goalPositions[1];
	ballFrame = 2;
	kickerX = goalPositions[0] - 25;
	kickerY = goalPositions[1] - 8;
	keeperX = goalPositions[10];
	keeperY = goalPositions[11];
	ballKicked = false;
	kickerFrame = 0;
	keeperFrame = 0;
	shotType = 0;
	aimDirection = 5;
	countdown = 30;
	ballSpeed = 0;
	scoreCounts[0]++;
    }

    /*
     * Advances the current penalty kick by one frame: run-up, shot, keeper dive and result.
     */
    private void updateKick()
    {
	try
	{
            if(kickState < 2)
            {
                countdown--;
                if(keyHeld && keeperFrame < 2)
                    keeperFrame++;
                if(shotTaken && kickFrame > 0)
                {
                    if(aimDirection < 4)
                        keeperY--;
                    switch(aimDirection % 3)
                    {
                    case 1:
                        keeperX -= 3;
                        keeperFrame = 3;
                        break;

                    case 0:
                        keeperX += 3;
                        keeperFrame = 4;
                        break;

                    default:
                        keeperFrame = 6;
                        break;
                    }
                }
                if(keyHeld && kickerFrame < 2)
                    kickerFrame++;
                if(shotTaken && !ballKicked)
                    if(kickerFrame < 4)
                    {
                        kickerX++;
                        if(tick % 2L == 0L)
                        {
                            kickerY--;
                            if(++kickerFrame == 4)
                            {
                                playSound(1);
                                ballKicked = true;
                            }
                        }
                    } else
                    {
                        kickerFrame = 0;
                    }
                if(!shotTaken)
                {
                    keeperX = goalPositions[10];
                    keeperY = goalPositions[11];
                }
                if(isAwayTeam && countdown == 0)
                {
                    shotType = (byte)(randomInt(6) + 1);
                    shotTaken = true;
                    kickFrame = 0;
                    ballSpeed = (byte)randomInt(6);
                    if(ballSpeed < 3)
                        hitCountdown = 13;
                    else
                        hitCountdown = 8;
                }
                if(shotTaken && ballKicked && kickFrame < hitCountdown)
                {
                    // ballFrame sets the ball frame 2*ballFrame: 4 until flight frame 4, then 2
                    // until frame 7, then 0.
                    if(kickFrame == 4)
                        ballFrame = 1;
                    if(kickFrame == 7)
                        ballFrame = 0;
                    if(shotType != 5 && kickFrame == hitCountdown - 1 && ballSpeed >= 3 && randomInt(2) == 0)
                    {
                        ballX = goalPositions[2 * shotType + 0];
                        ballY = goalPositions[2 * shotType + 1];
                        ballDeflected = true;
                        return;
                    }
                    ballX -= (goalPositions[0] - goalPositions[2 * shotType + 0]) / hitCountdown;
                    ballY -= (goalPositions[1] - goalPositions[2 * shotType + 1]) / hitCountdown;
                    kickFrame++;
                } else
                if(kickFrame == hitCountdown)
                {
                    lastMillis = System.currentTimeMillis();
                    if(ballDeflected || aimDirection == shotType && (hitCountdown == 13 || aimDirection == 5))
                    {
                        playSound(0);
                        keeperY = goalPositions[11];
                        goalResults[scoreCounts[0]] = 2;
                        kickState = 3;
                    } else
                    {
                        keeperY = goalPositions[11];
                        goalResults[scoreCounts[0]] = 1;
                        if(!isAwayTeam)
                            scoreCounts[1]++;
                        else
                            scoreCounts[2]++;
                        kickState = 2;
                    }
                    keeperFrame = 0;
                    shotTaken = false;
                    kickFrame++;
                }
                if(drawX > 71)
                    drawX -= 5;
                if(keyHeld && ballSpeed < 5)
                    ballSpeed++;
            } else
            if(kickState < 4)
            {
                if(ballDeflected)
                {
                    if(shotType < 4)
                        ballY -= 6;
                    switch(shotType % 3)
                    {
                    case 1:
                        ballX -= 6;
                        break;

                    case 0:
                        ballX += 6;
                        break;
                    }
                }
                if(kickState == 2)
                {
                    ballY = (short)(goalPositions[11] + 1);
                    if(frameTick % 4 == 0)
                        if(kickerFrame == 0)
                            kickerFrame = 5;
                        else
                            kickerFrame = 0;
                } else
                if(kickState == 3)
                {
                    if(!ballDeflected)
                        ballY = (short)(goalPositions[11] + 6);
                    if(frameTick % 4 < 2)
                        kickerFrame = 6;
                    else
                        kickerFrame = 7;
                    if(frameTick % 4 == 0)
                        if(keeperFrame == 0)
                            keeperFrame = 5;
                        else
                            keeperFrame = 0;
                }
                if(System.currentTimeMillis() > lastMillis + 2000L)
                {
                    nextKick();
                    if(scoreCounts[0] == 10)
                        if(scoreCounts[1] != scoreCounts[2])
                            kickState = 4;
                        else
                            scoreCounts[0] = 8;
                }
            }
            frameTick++;
            if(frameTick == 16)
                frameTick = 0;
	}
	catch(Exception e) { }
    }

    private void drawShootout(Graphics g)
    {
	try
	{
	    rightSoftLabel = uiTexts[13];
	    drawSprite(0, 0, (byte)37, 20, 0);
	    g.setColor(0xffffffff);
	    g.fillRect(0, 66, 128, 67);
	    g.setColor(0xff169720);
	    g.fillRect(0, 67, 128, 72);
	    g.setColor(0xff24ae22);
	    g.fillRect(0, 72, 128, 77);
	    g.setColor(0xff21c221);
	    g.fillRect(0, 77, 128, 82);
	    g.setColor(0xff0bd820);
	    g.fillRect(0, 82, 128, 84);
	    g.setColor(0xffffffff);
	    g.fillRect(0, 84, 128, 85);
	    g.setColor(0xff0bd820);
	    g.fillRect(0, 85, 128, 92);
	    g.setColor(0xff03e415);
	    g.fillRect(0, 92, 128, 108);
	    g.setColor(0xff00f020);
	    g.fillRect(0, 108, 128, 128);
	    g.setColor(0xffffffff);
	    g.drawLine(0, 72, 5, 67);
	    g.drawLine(118, 67, 127, 76);
            g.fillRoundRect(goalPositions[0] - 4, goalPositions[1] - 2, 8, 4, 8, 4);
	    if(kickState != 4)
            {
                if(!shotTaken)
                    drawSprite(ballX, ballY, (byte)4, 3, 2 * ballFrame);
                if(ballDeflected && (kickFrame == hitCountdown - 1 || kickFrame == hitCountdown))
                    drawSprite(keeperPositions[2 * shotType + 0], keeperPositions[2 * shotType + 1], (byte)18, 17, 0);
                drawSprite(keeperX, keeperPositions[11] + 2, (byte)27, 3, 0);
                drawSprite(keeperX, keeperY - 1, (byte)9, 3, keeperFrame);
                if((kickFrame == hitCountdown - 1 || kickFrame == hitCountdown) && aimDirection == shotType && (hitCountdown == 13 || aimDirection == 5))
                    drawSprite(ballX, ballY, (byte)18, 17, 0);
                if(shotTaken)
                    drawSprite(ballX, ballY, (byte)4, 3, 2 * ballFrame + (int)(frameTick % 2));
                drawPlayer(g, 1, isAwayTeam ? 
                    altPlayerSprites : homeLayout, kickerX, kickerY, 0, kickerFrame, 20, 0);

                int scoreboardX = 1;
                int scoreboardY = 70;
                drawSprite(scoreboardX, scoreboardY, (byte)28, 20, 0);
                g.setColor(0xff0492FC);
                g.fillRect(scoreboardX + 3, scoreboardY + 14, 17, 40);
                g.setColor(0xff04027C);
                g.drawRect(scoreboardX + 3, scoreboardY + 14, 17, 40);
                g.drawRect(scoreboardX + 3, scoreboardY + 22, 17, 8);
                g.drawRect(scoreboardX + 3, scoreboardY + 38, 17, 8);
                g.drawRect(scoreboardX + 11, scoreboardY, 1, 54);
                for(byte byte0 = 0; byte0 < scoreCounts[0]; byte0++)
                    if(byte0 % 2 == 0)
                        drawSprite(scoreboardX + 5, scoreboardY + 16 + byte0 * 4, goalResults[byte0] == 1 ? (byte)25 : (byte)26, 20, 0);
                    else
                        drawSprite(scoreboardX + 14, scoreboardY + 16 + (byte0 - 1) * 4, goalResults[byte0] == 1 ? (byte)25 : (byte)26, 20, 0);

            }
	    switch(kickState)
	    {
	    case 0:
                if(!shotTaken)
                    if(frameTick < 8)
                    {
                        for(int i = 1; i <= 6; i++)
                        {
                            drawSprite(goalPositions[2 * i + 0], goalPositions[2 * i + 1], (byte)24, 3, 0);
                            drawString(g, String.valueOf(i), goalPositions[2 * i + 0] + 1, goalPositions[2 * i + 1] + 1, 3, 1);
                        }

                    } else
                    if(isAwayTeam)
                        drawSprite(goalPositions[10] - 3, goalPositions[11] - 15, (byte)17, 20, 0);
                    else
                        drawSprite(goalPositions[0] - 20, goalPositions[1] - 15, (byte)17, 20, 0);
		break;

	    case 1:
                if(!isAwayTeam && !shotTaken)
                {
                    drawSprite(goalPositions[2 * shotType + 0], goalPositions[2 * shotType + 1] - ballSpeed, (byte)3, 17, 5 - ballSpeed);
                    break;
                }
                if(aimDirection != 5)
                    break;
                if(!shotTaken)
                    if(frameTick < 8)
                    {
                        for(int j = 1; j <= 6; j++)
                        {
                            drawSprite(goalPositions[2 * j + 0], goalPositions[2 * j + 1], (byte)24, 3, 0);
                            drawString(g, String.valueOf(j), goalPositions[2 * j + 0] + 1, goalPositions[2 * j + 1] + 1, 3, 1);
                        }

                    } else
                    if(isAwayTeam)
                        drawSprite(goalPositions[10] - 3, goalPositions[11] - 15, (byte)17, 20, 0);
                    else
                        drawSprite(goalPositions[0] - 20, goalPositions[1] - 15, (byte)17, 20, 0);
		break;

	    case 4:
                g.setColor(0xffffffff);
                g.fillRect(20, 30, 88, 68);
                g.setColor(0xff000070);
                g.drawRect(20, 30, 88, 68);
                if(gameOver)
                {
                    drawString(g, teamNames[cursorCol], 64, 50, 17, 0);
                    drawString(g, teamNames[awayIndex], 64, 70, 17, 0);
                    drawString(g, Integer.toString(scoreCounts[1] + goalsOffsetA), 64, 59, 17, 0);
                    drawString(g, Integer.toString(scoreCounts[2] + awayScore), 64, 79, 17, 0);
                } else
                {
                    drawString(g, "france", 64, 50, 17, 0);
                    drawString(g, "spain", 64, 70, 17, 0);
                    drawString(g, Integer.toString(scoreCounts[1]), 64, 59, 17, 0);
                    drawString(g, Integer.toString(scoreCounts[2]), 64, 79, 17, 0);
                }
		break;

	    case 2:
	    case 3:
	    default:
		break;
            }
            if(!isAwayTeam && kickState < 2)
            {
                int h = 25;
	        g.setColor(0xff0000e0);
                g.fillRect(121, 116 - ballSpeed * h / 5, 5, ballSpeed * h / 5);
	        g.setColor(0xff000070);
                g.drawRect(121, 116 - h, 5, h);
            }
	}
	catch(Exception e) { }
    }

    /*
     * Key handling for the shootout: number keys 1-6 pick the shot or the dive direction,
     * the right soft key leaves the screen.
     */
    private void handleShootoutKey(int keyCode)
    {
	switch(keyCode)
	{
	default:
	    if(kickState == 0)
	    {
		// Keys 1 to 6 give targets 1-6. When the away
		// side kicks, a number key only advances the state; the shot is picked at random later.
		if(keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM6)
		{
		    if(!isAwayTeam)
		    {
			shotType = (byte)(keyCode - Canvas.KEY_NUM0);
			keyHeld = true;
                        holdStart = System.currentTimeMillis();
		    }
		    kickState = 1;
		}
	    } else
	    if(kickState == 1)
	    {
		// A dive is taken only while aimDirection is still 5, so the first key 1-6 fixes it.
		if(isAwayTeam && aimDirection == 5 && keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM6)
		    aimDirection = (byte)(keyCode - Canvas.KEY_NUM0);
	    } else
	    if(kickState == 4)
		if(gameOver)
		{
		    gameOver = false;
		    goalsOffsetA = scoreCounts[1];
                    awayScore = scoreCounts[2];
                    returnToMenu(1);
		} else
		{
                    returnToMenu(0);
		}
	    break;

	case -7:
	    menuReturn = screenState;
	    screenState = 4;
            resetMenu();
	    break;

	case -6:
	    break;
	}
    }

    private void updateMatch() {
        try
        {
            if(targetVisible || loftedPass)
            {
                ++waitCounter;
            }
            if(canInput && stepState == 0 && !passRequested && !shotTaken && !inCollision && !powerShot)
            {
                stepState = 1;
                findTarget(0);
                if(!targetVisible && !passRequested)
                {
                    findTarget(1);
                }
            }
            distToBall = 1000;
            lineDY = 0;
            for(byte cnt = 8; cnt < 16; ++cnt)
            {
                if(canInput || animating)
                {
                    players[cnt].pursuing = false;
                    distX = (short)(players[cnt].posX - ballX);
                    distY = (short)(players[cnt].posY - ballY);
                    lengthProduct = isqrt(distX * distX + distY * distY);
                    players[cnt].ballDistance = lengthProduct;
                    if(lengthProduct < distToBall && cnt != 15)
                    {
                        distToBall = lengthProduct;
                        closestIndex = cnt;
                    }
                }
                else
                {
                    players[cnt].canPassForward = true;
                    players[cnt].nearestOpponentAhead = 1000;
                    for(byte cnt1 = 0; cnt1 < 8; ++cnt1)
                    {
                        if(players[cnt].posY < players[cnt1].posY)
                        {
                            lineDX = isqrt((players[cnt].posX - players[cnt1].posX) * (players[cnt].posX - players[cnt1].posX) + (players[cnt].posY - players[cnt1].posY) * (players[cnt].posY - players[cnt1].posY));
                            if(lineDX < players[cnt].nearestOpponentAhead)
                            {
                                players[cnt].nearestOpponentAhead = lineDX;
                            }
                        }
                    }
                    if(players[cnt].posY > lineDY)
                    {
                        lineDY = players[cnt].posY;
                        lowestIndex = cnt;
                    }
                }
            }
            players[closestIndex].pursuing = true;
            players[lowestIndex].canPassForward = false;
            // && binds first: either input is off and the active player is more than 25 above the
            // ball, or lobShot is set with activePlayer equal to crossTaker.
            if(!canInput && players[activePlayer].posY < ballY - 25 || lobShot && activePlayer == crossTaker)
            {
                // Once switchDelay reaches 0 it is held there, and selectPlayer runs on every
                // frame the condition holds.
                --switchDelay;
                if(switchDelay <= 0)
                {
                    switchDelay = 0;
                    selectPlayer();
                }
            }
            if(!slideActive && !players[15].pendingHit)
            {
                if(!canSwitch)
                {
                    if(!canInput || animating)
                    {
                        chargeActive = true;
                    }
                }
                if(Combatant.stage > 2)
                {
                    if(lobShot || inCollision || powerShot)
                    {
                        Combatant.autoChase = true;
                    }
                }
                // autoChaseDelay counts to 10 while input is off, then sets autoChase each frame; a
                // negative value disables it.
                if(!canInput)
                {
                    if(autoChaseDelay >= 0)
                    {
                        ++autoChaseDelay;
                        if(autoChaseDelay > 10)
                        {
                            autoChaseDelay = 10;
                            Combatant.autoChase = true;
                        }
                    }
                }
            }
            // Runs after the block above, so player 15 holding the ball clears autoChase even if it
            // was set this frame.
            if(players[15].pendingHit)
            {
                Combatant.autoChase = false;
                players[activePlayer].heading = 6;
                chargeActive = true;
            }
            for(byte cnt = 0; cnt < playerCount; ++cnt)
            {
                // playerZones holds four values per slot: x min, x max, y max, y min. It needs
                // playerCount * 4 entries.
                players[cnt].engaged = (ballX >= playerZones[cnt * 4] && ballX <= playerZones[cnt * 4 + 1]) && (ballY <= playerZones[cnt * 4 + 2] && ballY >= playerZones[cnt * 4 + 3]);
                // Zones are set just before tick(), so each tick sees this frame's active
                // player.
                if(cnt == activePlayer)
                {
                    players[cnt].zone = 0;
                }
                else
                    if(cnt < 8)
                    {
                        players[cnt].zone = 1;
                    }
                    else
                    {
                        players[cnt].zone = 2;
                    }
                players[cnt].tick();
            }
            if(animating)
            {
                if(passRequested && Combatant.stage == 0)
                {
                    // A passTarget below 8 becomes active. Its state (in screenState
                    // 8), if 3 or 4, takes one from homeRunners or homeOverlaps.
                    if(passTarget < 8)
                    {
                        for(byte cnt = 0; cnt < 8; ++cnt)
                        {
                            players[cnt].zone = 1;
                        }
                        activePlayer = passTarget;
                        canSwitch = false;
                    }
                    if(screenState == 8)
                    {
                        if(players[activePlayer].state == 3)
                        {
                            --homeRunners;
                        }
                        else
                            if(players[activePlayer].state == 4)
                            {
                                --homeOverlaps;
                            }
                    }
                    else
                        if(players[activePlayer].state == 3)
                        {
                            --homeRunners;
                        }
                        else
                            if(players[activePlayer].state == 4)
                            {
                                --homeOverlaps;
                            }
                    if(activePlayer != 7)
                    {
                        chargeActive = true;
                        players[activePlayer].heading = 2;
                        players[activePlayer].dirX = 0;
                        players[activePlayer].dirY = -1;
                    }
                    players[activePlayer].zone = 0;
                }
                // True unless canInput and passRequested are both set.
                if(canInput && !passRequested || !canInput)
                {
                    distToBall = 1000;
                    byte prevActive = activePlayer;
                    for(byte cnt = 0; cnt < 7; ++cnt)
                    {
                        distX = (short)(players[cnt].posX - ballX);
                        distY = (short)(players[cnt].posY - ballY);
                        lengthProduct = isqrt(distX * distX + distY * distY);
                        if(lengthProduct < distToBall)
                        {
                            distToBall = lengthProduct;
                            activePlayer = cnt;
                        }
                    }
                    if(prevActive != activePlayer)
                    {
                        canSwitch = false;
                    }
                    for(byte cnt = 0; cnt < 8; ++cnt)
                    {
                        players[cnt].zone = 1;
                    }
                    players[activePlayer].zone = 0;
                }
                cueBall.tick();
            }
            else
            {
                Combatant.mode = 15;
            }
            int edge = 0;
            int aligned = 0;
            if(ballY < 18)
            {
                edge = 1;
            }
            else
                if(ballY > 423)
                {
                    edge = 2;
                }
                else
                    if(ballX < 16)
                    {
                        edge = 3;
                    }
                    else
                        if(ballX > 285)
                        {
                            edge = 4;
                        }

            switch(edge)
            {
                case 1:
                case 2:
                {
                    int sector;
                    if(ballX < 124)
                    {
                        if(ballX > 120)
                        {
                            sector = 1;
                        }
                        else
                        {
                            sector = 2;
                        }
                    }
                    else
                        if(ballX > 167)
                        {
                            if(ballX < 171)
                            {
                                sector = 3;
                            }
                            else
                            {
                                sector = 4;
                            }
                        }
                        else
                            if(aimX > 14)
                            {
                                sector = 5;
                            }
                            else
                                if(aimX > 10)
                                {
                                    sector = 6;
                                }
                                else
                                {
                                    sector = 7;
                                }
                    switch(sector)
                    {
                        case 1:
                        case 3:
                        case 6:
                            // Bounce back off the end line
                            if(edge == 1)
                            {
                                ballY = (short)(36 - ballY);
                            }
                            else
                            {
                                ballY = (short)(846 - ballY);
                            }
                            // 8 - kickDirection mirrors the direction: 1 and 7, 3 and 5, 2 and 6 swap.
                            // A result of 6 is then replaced, so kickDirection 2 leaves as 3 for sector
                            // 1 and as 1 otherwise.
                            kickDirection = (byte)(8 - kickDirection);
                            if(kickDirection == 6)
                            {
                                if(sector == 1)
                                {
                                    kickDirection = 3;
                                }
                                else
                                {
                                    kickDirection = 1;
                                }
                            }
                            Combatant.sumDY = (short)(-Combatant.sumDY);
                            if(!animating)
                            {
                                awayGoal = true;
                                return;
                            }
                            animationTick = 15;
                            selectPlayer();
                            playSound(6);
                            return;
                        case 2:
                        case 4:
                        case 5:
                            if(edge == 1)
                            {
                                if(canInput)
                                {
                                    awayGoal = true;
                                    bannerX = 105;
                                }
                                else
                                {
                                    canSelectC = true;
                                    bannerX = 102;
                                }
                            }
                            else
                                if(!canInput)
                                {
                                    alive = true;
                                    bannerX = 105;
                                }
                                else
                                {
                                    awayCarded = true;
                                    bannerX = 102;
                                }
                            canInput = !canInput;
                            if(ballX < 124)
                            {
                                sideFlag = 0;
                            }
                            else
                            {
                                sideFlag = 1;
                            }
                            break;
                        // Sector 7 adds one to a score. The top edge credits goalsOffsetA with
                        // activePlayer as owner; the bottom credits awayScore with awayActivePlayer.
                        case 7:
                            byte owner;
                            if(screenState == 2)
                            {
                                playSound(4);
                            }
                            if(edge == 1)
                            {
                                ++goalsOffsetA;
                                homeScored = true;
                                bannerX = 108;
                                owner = activePlayer;
                                if(ballY < 13)
                                {
                                    ballY = 13;
                                }
                                if(step == 3)
                                {
                                    if(world == 2 || world == 3)
                                    {
                                        showTip = true;
                                    }
                                }
                            }
                            else
                            {
                                ++awayScore;
                                awayScored = true;
                                bannerX = 153;
                                owner = awayActivePlayer;
                                if(ballY > 428)
                                {
                                    ballY = 428;
                                }
                                animationTick = 15;
                            }
                            // Only the first 20 entries are written to labels and goalTimes,
                            // which must hold at least 20. digit keeps counting past that.
                            // goalTimes stores elapsed seconds.
                            if(digit < 20)
                            {
                                labels[digit] = playerNames[players[owner].delay];
                                goalTimes[digit] = elapsed;
                            }
                            ++digit;
                            aimX = 0;
                            break;
                    }
                    // Reached by every sector that does not return. The top edge always leaves
                    // animationTick at 11; sector 7 on the bottom leaves 15.
                    if(edge == 1)
                    {
                        animationTick = 11;
                    }
                    break;
                }
                case 3:
                case 4:
                    if(canInput)
                    {
                        canInput = false;
                        fading = true;
                    }
                    else
                    {
                        canInput = true;
                        canSelectA = true;
                    }
                    // ballY / 147 gives row 0..2 for y up to 441, and the right side adds 3, so
                    // throwInSpot below 3 means the left side. For example, y 300 on the right gives
                    // 5.
                    throwInSpot = (byte)(ballY / 147);
                    if(edge == 3)
                    {
                        ballX = 11;
                    }
                    else
                    {
                        ballX = 290;
                        throwInSpot += 3;
                    }
                    bannerX = 106;
                    for(byte cnt = 0; cnt < 8; ++cnt)
                    {
                        players[cnt].zone = 1;
                    }
                    activePlayer = (byte)(ballX < 151 ? 2 : 4);
                    canSwitch = false;
                    players[activePlayer].zone = 0;
                    animationTick = 15;
                    break;
                default:
                    break;
            }
            int[] dxTable = {14, 10, 0, -10, -14, -10, 0, 10};
            int[] dyTable = {-6, -10, -14, -10, -6, -3, 0, -3};
            int probeX = ballX;
            int probeY = ballY;
            if(!animating)
            {
                if(canInput)
                {
                    probeX += dxTable[players[activePlayer].heading];
                    probeY += dyTable[players[activePlayer].heading];
                }
                else
                {
                    probeX += dxTable[players[awayActivePlayer].heading];
                    probeY += dyTable[players[awayActivePlayer].heading];
                }
            }
            if(probeX - cameraX > 72)
            {
                cameraX += 2;
            }
            else if(probeX - cameraX < 56)
            {
                cameraX -= 2;
            }
            if(probeX - cameraX > 66)
            {
                cameraX++;
            }
            else if(probeX - cameraX < 62)
            {
                cameraX--;
            }
            if(probeY - cameraY > 72)
            {
                cameraY += 2;
            }
            else if(probeY - cameraY < 56)
            {
                cameraY -= 2;
            }
            if(probeY - cameraY > 66)
            {
                cameraY++;
            }
            else if(probeY - cameraY < 62)
            {
                cameraY--;
            }
            if(cameraX < 10)
            {
                cameraX = 10;
            }
            else if(cameraX > 163)
            {
                cameraX = 163;
            }
            if(cameraY < -4)
            {
                cameraY = -4;
            }
            else if(cameraY > 317)
            {
                cameraY = 317;
            }
            if(edge != 0)
            {
                animating = false;
                lineDX = -30;
                lineDY = 112;
                if(screenState == 2)
                {
                    screenState = 3;
                    phase = 5;
                    phaseStep = 0;
                    flushScene();
                }
                else
                {
                    resetState(2);
                }
                return;
            }
            if(!shotTaken)
            {
                int margin = 50;
                if(canInput && players[activePlayer].posY < 130)
                {
                    margin = (players[activePlayer].posY - 70) / 2 + 25;
                    if(margin < 25)
                    {
                        margin = 25;
                    }
                    if(margin > 50)
                    {
                        margin = 50;
                    }
                }
                if(!canInput && players[awayActivePlayer].posY > 355)
                {
                    // The same for the awayActivePlayer player near the bottom: Y 460 gives 40, 490 or more
                    // gives 25, 440 or less gives 50. The two cases need opposite canInput, so
                    // only one applies.
                    margin = (490 - players[awayActivePlayer].posY) / 2 + 25;
                    if(margin < 25)
                    {
                        margin = 25;
                    }
                    if(margin > 50)
                    {
                        margin = 50;
                    }
                }
                targetX += 12 * targetDir;
                if(targetX > 151 + margin && targetDir == 1)
                {
                    targetDir = -1;
                }
                else if(targetX < 151 - margin && targetDir == -1)
                {
                    targetDir = 1;
                }
            }
            if(screenState == 8)
            {
                checkDrill(world);
            }
            ++frameNo;
            if(stateTimer > 0)
            {
                ++stateTimer;
                if(stateTimer == 12)
                {
                    stateTimer = 0;
                }
            }
            if(stepState > 0)
            {
                ++stepState;
                if(stepState == 3)
                {
                    stepState = 0;
                }
            }
            if(System.currentTimeMillis() - lastMillis > 999 && screenState == 2)
            {
                ++elapsed;
                lastMillis = System.currentTimeMillis();
                if(!awayWinning)
                {
                    if(elapsed > matchLength * 70 / 90)
                    {
                        scoreDir = 0;
                        if(awayScore > goalsOffsetA)
                        {
                            scoreDir = 1;
                        }
                        if(awayScore < goalsOffsetA)
                        {
                            scoreDir = -1;
                        }
                    }
                    if(ballY > 88 && ballY < 353)
                    {
                        if(elapsed > matchLength)
                        {
                            flushScene();
                            screenState = 3;
                            phase = 5;
                            lineDX = -30;
                            lineDY = 112;
                            // A level score, unless cupMode is set with turnStep up to 3, starts
                            // the awayWinning period. elapsed restarts at 0 and runs to offsetX,
                            // which is matchLength / 3 (60 for 180).
                            if(goalsOffsetA == awayScore && (!cupMode || turnStep > 3))
                            {
                                awayWinning = true;
                                halfTime = false;
                                showResult = true;
                                elapsed = 0;
                                offsetX = (short)(matchLength / 3);
                                bannerX = -16;
                                bannerX2 = 144;
                            }
                            else
                            {
                                fullTime = true;
                                if(matchesPlayed < 15)
                                {
                                    ++matchesPlayed;
                                }
                            }
                        }
                        else
                        {
                            if(elapsed > (matchLength >> 1) && showResult)
                            {
                                flushScene();
                                screenState = 3;
                                phase = 5;
                                lineDX = -30;
                                lineDY = 112;
                                halfTime = true;
                                bannerX = -16;
                                bannerX2 = 144;
                                elapsed = matchLength >> 1;
                            }
                        }
                    }
                }
                else
                {
                    // In the awayWinning period offsetX takes the place of matchLength. Past
                    // offsetX the period ends with fullTime set. Past half of it (30 for 60)
                    // the halfTime path runs as above.
                    if(elapsed > offsetX)
                    {
                        flushScene();
                        screenState = 3;
                        phase = 5;
                        lineDX = -30;
                        lineDY = 112;
                        fullTime = true;
                        awayWinning = false;
                        if(matchesPlayed < 15)
                        {
                            ++matchesPlayed;
                        }
                    }
                    else
                    {
                        if(elapsed > (offsetX >> 1) && showResult)
                        {
                            flushScene();
                            screenState = 3;
                            phase = 5;
                            lineDX = -30;
                            lineDY = 112;
                            halfTime = true;
                            bannerX = -16;
                            bannerX2 = 144;
                            elapsed = offsetX >> 1;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Per-call scene update. It refreshes all 16 players, then runs the step for the current
     * phase; a nonzero phaseWait makes a phase wait until sceneTimer next wraps.
     */
    private void updateScene() {
        try
        {
            // sceneTimer goes 2, 4, then 6 and back to 0, so phaseWait is cleared every third
            // call. A phase that sets phaseWait therefore waits up to three calls before going
            // on.
            sceneTimer += 2;
            if(sceneTimer > 4)
            {
                sceneTimer = 0;
                phaseWait = 0;
            }
            ++frameIndex;
            if(frameIndex > 32)
            {
                frameIndex = 0;
            }
            // Runs before the phase step, so an action of 1 set below takes effect from the
            // next call.
            for(byte cnt = 0; cnt < 16; ++cnt)
            {
                players[cnt].action = 2;
                players[cnt].moving = false;
                players[cnt].tick();
            }
            switch(phase)
            {
                case 0:
                    int choice = tick % 10 < 5 ? 9 : 2;
                    if(awayScored)
                    {
                        for(byte cnt = 0; cnt < 7; ++cnt)
                        {
                            players[cnt].frame = 0;
                        }
                        for(byte cnt = 8; cnt < 15; ++cnt)
                        {
                            players[cnt].frame = (byte)choice;
                            players[cnt].heading = 2;
                        }
                    }
                    else
                    {
                        for(byte cnt = 0; cnt < 7; ++cnt)
                        {
                            players[cnt].heading = 6;
                            players[cnt].frame = (byte)choice;
                        }
                        for(byte cnt = 8; cnt < 15; ++cnt)
                        {
                            players[cnt].frame = 0;
                        }
                    }
                    if(phaseStep == 0)
                    {
                        int aligned2 = 0;
                        // A step of 3 into a 7-wide band (84..90 and 153..159) always lands inside
                        // it, so the pan never oscillates. Both axes must be in band before
                        // phaseStep becomes 1.
                        if(cameraX < 84)
                        {
                            cameraX += 3;
                        }
                        else
                            if(cameraX > 90)
                            {
                                cameraX -= 3;
                            }
                            else
                            {
                                ++aligned2;
                            }
                        if(cameraY < 153)
                        {
                            cameraY += 3;
                        }
                        else
                            if(cameraY > 159)
                            {
                                cameraY -= 3;
                            }
                            else
                            {
                                ++aligned2;
                            }
                        if(aligned2 == 2)
                        {
                            phaseStep = 1;
                            phaseWait = 1;
                        }
                        break;
                    }
                    // playerSpots holds three values per player and needs at least 48; only the
                    // first two are used here.
                    if(phaseStep == 1 && phaseWait == 0)
                    {
                        for(byte cnt = 0; cnt < 16; ++cnt)
                        {
                            players[cnt].posX = playerSpots[cnt * 3];
                            players[cnt].posY = playerSpots[cnt * 3 + 1];
                        }
                        if(awayWinning)
                        {
                            phase = 7;
                        }
                        else
                        {
                            for(byte cnt = 0; cnt < 8; ++cnt)
                            {
                                players[cnt].zone = 1;
                            }
                            // With homeScored, phase 4 hands the ball to player 8; otherwise phase
                            // 4 opens the dialog.
                            if(homeScored)
                            {
                                kickoffAway = true;
                                canInput = false;
                            }
                            else
                            {
                                kickoffHome = true;
                                canInput = true;
                            }
                            resetState(0);
                            phaseWait = 2;
                            phase = 4;
                            bannerY = 73;
                        }
                    }
                    break;
                case 1:
                    // Setup runs once, guarded by phaseStep 0.
                    if(phaseStep == 0)
                    {
                        phaseStep = 1;
                        if(throwInSpot < 3)
                        {
                            ballX = 11;
                            cameraX = 1;
                        }
                        else
                        {
                            ballX = 290;
                            cameraX = 172;
                        }
                        aimX = 7;
                    }
                    if(phaseWait != 0)
                    {
                        break;
                    }
                    // phaseStep starts at 1, so twelve calls with phaseWait clear pass
                    // before play resumes.
                    ++phaseStep;
                    if(phaseStep > 12)
                    {
                        if(canSelectA)
                        {
                            passTarget = 3;
                            throwIn(activePlayer, passTarget);
                            for(byte cnt = 0; cnt < 8; ++cnt)
                            {
                                players[cnt].zone = 1;
                            }
                            activePlayer = passTarget;
                            canSwitch = false;
                            players[activePlayer].zone = 0;
                        }
                        else
                        {
                            throwIn(throwInSpot < 3 ? 12 : 10, 11);
                        }
                        // action 1 ends the scene refresh set at the top of this method;
                        // players 8..15 go back to zone 2.
                        for(byte cnt = 0; cnt < 16; ++cnt)
                        {
                            players[cnt].action = 1;
                            players[cnt].state = 0;
                            players[cnt].pendingHit = false;
                        }
                        for(byte cnt = 8; cnt < 16; ++cnt)
                        {
                            players[cnt].zone = 2;
                        }
                        cueBall.action = 1;
                        inCollision = false;
                        canSelectA = false;
                        fading = false;
                        screenState = 2;
                        chargeActive = false;
                    }
                    break;
                case 2:
                    // Setup repeats on every call while phaseStep is 0, and phaseStep
                    // advances only when awayGoal is set.
                    if(phaseStep == 0)
                    {
                        if(awayGoal)
                        {
                            ballX = 119;
                            ballY = 36;
                            cameraX = 60;
                            cameraY = -23;
                            players[15].frame = 12;
                        }
                        else
                        {
                            ballX = 182;
                            ballY = 405;
                            cameraX = 113;
                            cameraY = 336;
                            players[7].frame = 12;
                        }
                    }
                    if(phaseWait != 0)
                    {
                        break;
                    }
                    if(awayGoal)
                    {
                        ++phaseStep;
                    }
                    if(phaseStep > 12)
                    {
                        powerShot = true;
                        cueOffset = 0;
                        Combatant.stage = 0;
                        if(awayGoal)
                        {
                            kickDirection = 6;
                        }
                        else
                        {
                            kickDirection = 2;
                        }
                        screenState = 2;
                        cueBall.action = 1;
                        for(byte cnt = 0; cnt < 16; ++cnt)
                        {
                            players[cnt].action = 1;
                            players[cnt].state = 0;
                        }
                        alive = false;
                        awayGoal = false;
                    }
                    break;
                case 3:
                    // The ball goes to x 16 or 285 by sideFlag, and to y 423 when awayCarded, else
                    // 18. kickDirection and cueOffset mirror per position, and phaseStep advances
                    // only when awayCarded is set.
                    if(phaseStep == 0)
                    {
                        phaseStep = 1;
                        if(awayCarded)
                        {
                            ballY = 423;
                            cameraY = 310;
                            if(sideFlag == 0)
                            {
                                ballX = 16;
                                cameraX = 1;
                                kickDirection = 1;
                                cueOffset = -1;
                            }
                            else
                            {
                                ballX = 285;
                                cameraX = 172;
                                kickDirection = 3;
                                cueOffset = 1;
                            }
                        }
                        else
                        {
                            ballY = 18;
                            cameraY = 3;
                            if(sideFlag == 0)
                            {
                                ballX = 16;
                                cameraX = 1;
                                kickDirection = 7;
                                cueOffset = 1;
                            }
                            else
                            {
                                ballX = 285;
                                cameraX = 172;
                                kickDirection = 5;
                                cueOffset = -1;
                            }
                        }
                    }
                    if(phaseWait != 0)
                    {
                        break;
                    }
                    if(awayCarded)
                    {
                        ++phaseStep;
                    }
                    if(phaseStep > 12)
                    {
                        screenState = 2;
                        lobShot = true;
                        cueBall.action = 1;
                        for(byte cnt = 0; cnt < 16; ++cnt)
                        {
                            players[cnt].action = 1;
                            players[cnt].state = 0;
                        }
                        canSelectC = false;
                        awayCarded = false;
                    }
                    break;
                case 4:
                    if(phaseStep == 0)
                    {
                        phaseStep = 1;
                    }
                    // Reposition only while the ball is off (151, 220), so this runs once per
                    // entry. Without kickoffAway the view sits 20 higher.
                    if(ballX != 151 || ballY != 220)
                    {
                        cameraX = 87;
                        cameraY = 156;
                        if(!kickoffAway)
                        {
                            cameraY -= 20;
                        }
                        ballX = 151;
                        ballY = 220;
                        aimX = 0;
                    }
                    if(phaseWait != 0)
                    {
                        break;
                    }
                    if(kickoffAway)
                    {
                        ++phaseStep;
                    }
                    // Needs both the 12-call count, which advances only with kickoffAway, and
                    // bannerY below -10. bannerY starts at 73 on entry.
                    if(phaseStep > 12 && bannerY < -10)
                    {
                        for(byte cnt = 0; cnt < 16; ++cnt)
                        {
                            players[cnt].action = 1;
                            players[cnt].state = 0;
                        }
                        cueBall.action = 1;
                        for(byte cnt = 0; cnt < 8; ++cnt)
                        {
                            players[cnt].zone = 1;
                        }
                        players[activePlayer].zone = 0;
                        if(kickoffAway)
                        {
                            players[8].pendingHit = true;
                            canInput = false;
                            passBall(8, 0);
                        }
                        else
                        {
                            passRequested = true;
                            findTarget(0);
                            passToTarget();
                        }
                        kickoffHome = false;
                        kickoffAway = false;
                        screenState = 2;
                    }
                    break;
                case 5:
                    if(lineDY > 76)
                    {
                        lineDY -= 8;
                        lineDX += 8;
                        settleTicks = 0;
                    }
                    else
                    {
                        ++settleTicks;
                    }
                    // Tick 1 plays the cue, and tick 4 restarts sceneTimer and sets phaseWait.
                    // Past 4, settleTicks is held at 100 so neither trigger fires again.
                    if(settleTicks == 1)
                    {
                        // Cue 2 when no Subbed or fullTime flag is set, cue 3 for fullTime,
                        // and none when only homeScored or awayScored is set.
                        if(!fullTime && !awayScored && !homeScored)
                        {
                            playSound(2);
                        }
                        else
                        {
                            if(fullTime)
                            {
                                playSound(3);
                            }
                        }
                        break;
                    }
                    if(settleTicks == 4)
                    {
                        sceneTimer = 0;
                        phaseWait = 1;
                        break;
                    }
                    if(settleTicks <= 4)
                    {
                        break;
                    }
                    settleTicks = 100;
                    if(phaseWait != 0)
                    {
                        break;
                    }
                    phaseWait = 2;
                    phaseStep = 0;
                    // Routing by priority: kickoffHome or kickoffAway to 4, homeScored or
                    // awayScored to 0, alive or awayGoal to 2, canSelectA or fading to 1,
                    // canSelectC or awayCarded to 3, then halfTime to 6, awayWinning to 8,
                    // fullTime to 7. With none set, phase stays 5 and waits for the timer
                    // again.
                    if(!kickoffHome && !kickoffAway)
                    {
                        if(!homeScored && !awayScored)
                        {
                            if(!alive && !awayGoal)
                            {
                                if(!canSelectA && !fading)
                                {
                                    if(!canSelectC && !awayCarded)
                                    {
                                        if(halfTime)
                                        {
                                            phase = 6;
                                        }
                                        else
                                            if(awayWinning)
                                            {
                                                phase = 8;
                                            }
                                            else
                                                if(fullTime)
                                                {
                                                    phase = 7;
                                                }
                                    }
                                    else
                                    {
                                        phase = 3;
                                    }
                                }
                                else
                                {
                                    phase = 1;
                                }
                            }
                            else
                            {
                                phase = 2;
                            }
                        }
                        else
                        {
                            phase = 0;
                        }
                    }
                    else
                    {
                        phase = 4;
                        bannerY = 73;
                    }
                    // Zones are reset whatever the route: player 0 active, 1..7 zone 1, and 8..15
                    // zone 2 without the ball.
                    for(byte cnt = 0; cnt < 8; ++cnt)
                    {
                        players[cnt].zone = 1;
                        players[cnt].state = 0;
                    }
                    activePlayer = 0;
                    canSwitch = false;
                    players[activePlayer].zone = 0;
                    for(byte cnt = 8; cnt < 16; ++cnt)
                    {
                        players[cnt].zone = 2;
                        players[cnt].state = 0;
                        players[cnt].pendingHit = false;
                    }
                    clearCounters();
                    resetFlags();
                    break;
                case 6:
                case 8:
                    // Waits for phaseStep 1 and bannerX2 below 0; updateMatch sets bannerX2 to 144
                    // when it sets these flags.
                    if(phaseStep != 1 || bannerX2 >= 0)
                    {
                        break;
                    }
                    phaseStep = 0;
                    phase = 4;
                    bannerY = 73;
                    // stopMode 0 also moves screenState to 10 with timeout cleared.
                    if(stopMode == 0)
                    {
                        timeout = 0;
                        screenState = 10;
                    }
                    break;
            }
        }
        catch(Exception e)
        {
        }
    }

    private void updateLoading() {
        try {
            // The counter only runs while it is non-negative. It is a byte, so in a loadSet with
            // no case below it counts past 127, wraps to negative and stops.
            if (this.stateTimer >= 0) {
                // loadStep sees the count before the increment, so the values 0 to 19.
                loadStep(this.stateTimer, this.loadSet);
                this.stateTimer++;
            }
            // Each timed loadSet lasts 20 ticks. Cases 0 and 3 both hand over to loadSet 1, so
            // another 20-tick run follows.
            if (this.stateTimer == 20) {
                switch (this.loadSet) {
                    case 0:
                        this.stateTimer = 0;
                        this.loadSet = (byte) 1;
                        this.screenState = (byte) 6;
                        this.menuState = (byte) 1;
                        this.drawX = (short) 0;
                        resetState(2);
                        playSound(5);
                        break;
                    case 1:
                        this.stateTimer = 0;
                        if (this.tutorialMode) {
                            this.screenState = (byte) 8;
                            clearCounters();
                            this.doneMask = (byte) 0;
                        } else if (this.trainingMode) {
                            this.screenState = (byte) 9;
                            this.playerCount = (byte) 8;
                        } else if (this.listOpen) {
                            this.timeout = (short) 0;
                            this.screenState = (byte) 10;
                        } else {
                            if (this.stopMode == 0) {
                                this.timeout = (short) 0;
                                this.screenState = (byte) 10;
                            } else {
                                this.screenState = (byte) 3;
                            }
                            setupTeams();
                            this.phase = (byte) 5;
                            this.lineDX = -30;
                            this.lineDY = 112;
                            this.kickoffHome = true;
                            this.playerCount = (byte) 16;
                        }
                        this.drawX = (short) 0;
                        this.canInput = true;
                        for (byte idx = (byte) 0; idx < (byte) 20; idx++) {
                            this.labels[idx] = "0";
                        }
                        this.digit = (byte) 0;
                        this.lastMillis = System.currentTimeMillis();
                        break;
                    case 3:
                        this.stateTimer = 0;
                        this.loadSet = (byte) 1;
                        startShootout();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Clearing actionLatch means the next menu action needs a fresh press. Setting scrollOffset to
     * 0 snaps the scroll back to the top.
     */
    private void resetMenu() {
        this.menuSelection = (byte) 0;
        this.gridStart = (byte) 0;
        this.actionLatch = (byte) 0;
        this.scrollOffset = (byte) 0;
        this.drawX = (short) 0;
        this.listIndex = (byte) 0;
    }

    private void updateScreen() {
        try {
            this.menuFrame++;
            if (this.menuFrame >= 30) {
                this.menuFrame = (short) 0;
            }
            switch (this.menuState) {
                case 1:
                    if (this.actionLatch != 1) {
                        break;
                    }
                    switch (this.menuSelection) {
                        case 0:
                            // A mode above 2 skips the intermediate page (3) and goes
                            // straight to phase 6 or 8.
                            if (this.mode > 2) {
                                this.hasChoice = true;
                                this.selectedSlot = (byte) 0;
                                setupTeams();
                                this.menuState = (byte) 6;
                                break;
                            }
                            this.menuState = (byte) 3;
                            this.pendingClip = true;
                            break;
                        case 1:
                            this.loadSet = (byte) 3;
                            this.screenState = (byte) 1;
                            break;
                        case 2:
                            if (this.mode > 2) {
                                this.menuState = (byte) 8;
                                break;
                            }
                            this.menuState = (byte) 3;
                            this.pendingClip = true;
                            break;
                        case 3:
                            this.menuState = (byte) 3;
                            break;
                        case 4:
                            this.cursorCol = (byte) 0;
                            this.awayIndex = (byte) 1;
                            this.blinkTimer = (byte) 0;
                            setupTeams();
                            this.trainingMode = true;
                            this.screenState = (byte) 1;
                            break;
                        case 5:
                            this.menuState = (byte) 4;
                            break;
                        case 6:
                            this.menuState = (byte) 5;
                            break;
                        case 7:
                            this.menuState = (byte) 12;
                            break;
                        default:
                            this.screenState = (byte) 5;
                            break;
                    }
                    resetMenu();
                    break;
                case 4:
                    if (this.actionLatch != 1) {
                        break;
                    }
                    this.actionLatch = (byte) 0;
                    switch (this.menuSelection) {
                        case 0:
                            this.level = this.level + 1;
                            if (this.level > 5) {
                                this.level = 1;
                            }
                            break;
                        case 1:
                            if (this.matchLength == 180) {
                                this.matchLength = 300;
                                break;
                            } else if (this.matchLength == 300) {
                                this.matchLength = 600;
                                break;
                            } else {
                                this.matchLength = 180;
                                break;
                            }
                        case 2:
                            this.soundOff = (byte) (1 - this.soundOff);
                            break;
                        case 3:
                            this.stopMode = (byte) (1 - this.stopMode);
                            break;
                        default:
                            this.menuState = (byte) 1;
                            resetMenu();
                            saveData();
                            break;
                    }
                    break;
                case 5:
                    if (this.actionLatch != 1) {
                        break;
                    }
                    if (this.listOpen) {
                        this.loadSet = (byte) 1;
                        this.screenState = (byte) 1;
                        this.lastMillis = System.currentTimeMillis();
                        break;
                    }
                    this.menuState = (byte) 1;
                    resetMenu();
                    break;
                case 6:
                    computeAverages();
                    if (this.actionLatch != 1) {
                        break;
                    }
                    resetMenu();
                    if (this.hasChoice) {
                        this.screenState = (byte) 1;
                        this.lastMillis = System.currentTimeMillis();
                        break;
                    }
                    if (this.turnStep == 0) {
                        this.turnStep = (byte) 1;
                        shuffleCupTeams();
                        this.awayIndex = this.teamDraft[this.turnStep];
                        setupTeams();
                        this.actionLatch = (byte) 0;
                    }
                    this.menuState = (byte) 9;
                    break;
                case 8:
                    if (this.actionLatch != 1) {
                        break;
                    }
                    if (this.menuSelection == 2) {
                        if (this.turnStep == 0) {
                            resetCup();
                        }
                        this.menuState = (byte) 1;
                    } else {
                        if (this.menuSelection == 1) {
                            resetCup();
                        }
                        this.cupMode = true;
                        this.selectedSlot = this.turnStep;
                        // Slot 0 continues, slots up to 3 pick the away team from teamDraft, and
                        // higher slots go to page 10. Negative slot values also take the second
                        // branch.
                        if (this.turnStep == 0) {
                            this.menuState = (byte) 6;
                            setupTeams();
                        } else if (this.turnStep <= 3) {
                            this.menuState = (byte) 9;
                            this.cursorCol = this.teamDraft[0];
                            this.awayIndex = this.teamDraft[this.turnStep];
                            setupTeams();
                            computeAverages();
                        } else if (this.turnStep >= 4) {
                            this.menuState = (byte) 10;
                        }
                    }
                    resetMenu();
                    break;
            }
            // Moves the scroll offset toward 10 per menu row, by at most 10 per frame, then keeps
            // it within 0 to (maxScroll - 1) * 10. Example: menuSelection 3 and scrollOffset 5 give
            // a target of 30 and a delta of 25, clipped to 10, so scrollOffset becomes 15. The byte
            // cast keeps the target correct only for selections up to 12.
            int delta = (byte) (10 * this.menuSelection) - this.scrollOffset;
            if (delta < -10) {
                delta = -10;
            }
            if (delta > 10) {
                delta = 10;
            }
            this.scrollOffset = (byte) (this.scrollOffset + delta);
            if (this.scrollOffset < 0) {
                this.scrollOffset = (byte) 0;
            }
            if (this.scrollOffset > (this.maxScroll - 1) * 10) {
                this.scrollOffset = (byte) ((this.maxScroll - 1) * 10);
            }
            if (this.blink > 0) {
                this.blink = (byte) (this.blink + 1);
            }
            if (this.blink >= 4) {
                this.blink = (byte) 0;
            }
        } catch (Exception ex) {
        }
    }

    private void drawScene(Graphics graphics) {
        try {
            this.rightSoftLabel = uiTexts[13];
            drawPitch(graphics, this.cameraX, this.cameraY);
            drawSprite(121 - this.cameraX, 0 - this.cameraY, (byte) 31, 20, 0);
            if (this.screenState == 8) {
                if (this.world < 2) {
                    // step decides how many markers use the first frame pair (21/20 or 20/21)
                    // and how many use the second pair. The frames alternate with the parity of
                    // idx.
                    for (byte idx = (byte) 0; idx < 4; idx = (byte) (idx + 1)) {
                        if (this.step > idx) {
                            drawSprite(105 - this.cameraX, 328 - this.cameraY - (30 * idx), idx % 2 == 0 ? (byte) 21 : (byte) 20, 17, 0);
                        } else {
                            drawSprite(105 - this.cameraX, 328 - this.cameraY - (30 * idx), idx % 2 == 0 ? (byte) 23 : (byte) 22, 17, 0);
                        }
                    }
                    for (byte idx = (byte) 0; idx < 5; idx = (byte) (idx + 1)) {
                        drawSprite(105 - this.cameraX, 225 - this.cameraY + (30 * idx), (byte) 19, 17, 0);
                    }
                } else if (this.world < 4) {
                    for (byte idx = (byte) 0; idx < 2; idx = (byte) (idx + 1)) {
                        if (this.step > idx) {
                            drawSprite(105 - this.cameraX, 153 - this.cameraY - (30 * idx), idx % 2 == 0 ? (byte) 20 : (byte) 21, 17, 0);
                        } else {
                            drawSprite(105 - this.cameraX, 153 - this.cameraY - (30 * idx), idx % 2 == 0 ? (byte) 22 : (byte) 23, 17, 0);
                        }
                    }
                    for (byte idx = (byte) 0; idx < 3; idx = (byte) (idx + 1)) {
                        drawSprite(105 - this.cameraX, 110 - this.cameraY + (30 * idx), (byte) 19, 17, 0);
                    }
                }
            }
            int count = 0;
            for (byte idx = (byte) 0; idx < this.playerCount; idx = (byte) (idx + 1)) {
                this.drawX = (short) (this.players[idx].posX - this.cameraX);
                this.drawY = (short) (this.players[idx].posY - this.cameraY);
                if (this.drawX > -14 && this.drawX < 142 && this.drawY > -14 && this.drawY < 142) {
                    this.order[count] = (short) idx;
                    this.screenXs[count] = this.drawX;
                    this.screenYs[count] = this.drawY;
                    count++;
                }
            }
            // Sort the visible players by screen y so that nearer ones are drawn last
            boolean swapped;
            do {
                swapped = false;
                for (int i3 = 0; i3 < count - 1; i3++) {
                    for (int i4 = i3 + 1; i4 < count; i4++) {
                        if (this.screenYs[i3] > this.screenYs[i4]) {
                            short tmpOrder = this.order[i3];
                            this.order[i3] = this.order[i4];
                            this.order[i4] = tmpOrder;
                            short tmpX = this.screenXs[i3];
                            this.screenXs[i3] = this.screenXs[i4];
                            this.screenXs[i4] = tmpX;
                            short tmpY = this.screenYs[i3];
                            this.screenYs[i3] = this.screenYs[i4];
                            this.screenYs[i4] = tmpY;
                            swapped = true;
                        }
                    }
                }
            } while (swapped);
            if (this.activePlayer < this.playerCount) {
                this.drawX = (short) (this.players[this.activePlayer].posX - this.cameraX);
                this.drawY = (short) (this.players[this.activePlayer].posY - this.cameraY);
                if (this.drawX < 3 || this.drawX > 120 || this.drawY < 0 || this.drawY > 128) {
                    if (this.screenState != 3 || this.phase != 0 && this.phase != 5 && this.phase != 6 && this.phase != 7 && this.phase != 8) {
                        if (this.drawX < 3) {
                            this.drawX = (short) 3;
                        }
                        if (this.drawX > 120) {
                            this.drawX = (short) 120;
                        }
                        if (this.drawY < 0) {
                            this.drawY = (short) 21;
                        }
                        if (this.drawY > 128) {
                            this.drawY = (short) 140;
                        }
                        drawSprite(this.drawX, this.drawY - 27, (byte) 2, 17, 4);
                    }
                } else if (this.canInput && !this.animating) {
                    drawSprite(this.drawX, this.drawY + 1, (byte) 29, 3, 0);
                } else {
                    drawSprite(this.drawX, this.drawY + 1, (byte) 30, 3, 0);
                    // Eight headings. footOffsets holds an x,y pair for each heading, scaled by 4
                    // here.
                    int heading = this.players[this.activePlayer].heading & 7;
                    short playerX = this.drawX;
                    int px = playerX + (Combatant.footOffsets[(2 * heading) + 0] * 4);
                    int py = this.drawY + 2;
                    int pyOff = py + (Combatant.footOffsets[(2 * heading) + 1] * 4);
                    byte[] bs = {(byte) 8, (byte) 5, (byte) 0, (byte) -4, (byte) -5, (byte) -1, (byte) 0, (byte) 3, (byte) 0, (byte) -13, (byte) -11, (byte) -11, (byte) 0, (byte) -1, (byte) 1, (byte) -1};
                    drawSprite(px + bs[heading + 0], pyOff + bs[heading + 8], (byte) 7, 3, heading);
                }
            }
            this.turnFlag = (byte) 0;
            int drawn = 0;
            for (byte idx = (byte) 0; idx < count; idx = (byte) (idx + 1)) {
                short spriteIdx = this.order[idx];
                this.drawX = this.screenXs[idx];
                this.drawY = this.screenYs[idx];
                // drawBall runs exactly once, either before the first sorted player whose world
                // Y is greater than ballY or after all of them. This layers it by depth among the
                // players.
                if (drawn == 0 && this.players[spriteIdx].posY > this.ballY) {
                    drawn = 1;
                    drawBall(graphics);
                }
                if (spriteIdx == 7 || spriteIdx == 15) {
                    drawSprite(this.drawX, this.drawY - 11, (byte) 5, 17, (this.players[spriteIdx].teamId << 8) | this.players[spriteIdx].frame);
                } else {
                    short[] ss = this.players[spriteIdx].teamId == 0 ? homeLayout : altPlayerSprites;
                    fillTail(ss, this.players[spriteIdx].kind, this.players[spriteIdx].phase);
                    if (this.players[spriteIdx].wasIdle) {
                        // An idle player's entry 11 alternates on odd and even tick. The
                        // table is shared by the whole team, so it must be restored before the
                        // next player is drawn.
                        if (this.tick % 2 == 0) {
                            ss[11] = -16;
                        } else {
                            ss[11] = -3841;
                        }
                    }
                    drawPlayer(graphics, 0, ss, this.drawX, this.drawY + 3, this.players[spriteIdx].heading, this.players[spriteIdx].frame, 33, 0);
                    if (this.players[spriteIdx].wasIdle) {
                        ss[11] = -4096;
                    }
                    if (this.players[spriteIdx].state == 7) {
                        drawSprite(this.drawX, (this.drawY - 11) - 7, (byte) 0, 17, this.frameNo % 6);
                    }
                }
            }
            if (drawn == 0) {
                drawBall(graphics);
            }
            drawSprite(121 - this.cameraX, 408 - this.cameraY, (byte) 32, 20, 0);
            if (this.screenState != 3) {
                if (this.keyHeld) {
                    graphics.setColor(-16768784);
                    graphics.drawRect(1, 31, 4, 21);
                    graphics.setColor(-934117);
                    // The bar grows upward from y 52 inside the outline, by 4 pixels per frame
                    // while shotCharge is below 10. Example: a shotCharge of 6 fills 12 pixels
                    // starting at y 40.
                    graphics.fillRect(2, 52 - (2 * this.shotCharge), 3, 2 * this.shotCharge);
                    if (this.shotCharge < 10) {
                        this.shotCharge = (byte) (this.shotCharge + 2);
                    }
                }
                if (this.canInput && !this.animating && this.targetVisible && this.playerCount > 1 && this.passTarget != this.activePlayer) {
                    this.drawX = (short) (this.players[this.passTarget].posX - this.cameraX);
                    this.drawY = (short) (this.players[this.passTarget].posY - this.cameraY);
                    // Pins the marker for the off-screen passTarget player to a screen edge.
                    // arrowDir 0 to 7 records which edge or corner it points from.
                    if (this.drawX < 3) {
                        this.drawX = (short) 3;
                        if (this.drawY < -6) {
                            this.arrowDir = (byte) 1;
                        } else if (this.drawY > 120) {
                            this.arrowDir = (byte) 3;
                        } else {
                            this.arrowDir = (byte) 2;
                        }
                    } else if (this.drawX > 120) {
                        this.drawX = (short) 120;
                        if (this.drawY < -6) {
                            this.arrowDir = (byte) 7;
                        } else if (this.drawY > 120) {
                            this.arrowDir = (byte) 5;
                        } else {
                            this.arrowDir = (byte) 6;
                        }
                    } else if (this.drawY < -6) {
                        this.arrowDir = (byte) 0;
                    } else {
                        this.arrowDir = (byte) 4;
                    }
                    if (this.drawY < 20) {
                        this.drawY = (short) 21;
                    } else if (this.drawY > 141) {
                        this.drawY = (short) 140;
                    }
                    drawSprite(this.drawX, this.drawY - 27, (byte) 2, 17, this.arrowDir);
                }
                if (this.canInput && this.cameraY < 80 && this.players[this.activePlayer].posY < 130) {
                    this.drawX = (short) (this.targetX - this.cameraX);
                    if (this.cameraY < 30) {
                        this.directGraphics.fillTriangle(this.drawX, 35 - this.cameraY, this.drawX + 2, 36 - this.cameraY, this.drawX - 2, 36 - this.cameraY, -256);
                        this.directGraphics.drawTriangle(this.drawX, 34 - this.cameraY, this.drawX + 3, 37 - this.cameraY, this.drawX - 3, 37 - this.cameraY, -16777216);
                    } else {
                        this.directGraphics.fillTriangle(this.drawX, 3, this.drawX + 2, 4, this.drawX - 2, 4, -256);
                        this.directGraphics.drawTriangle(this.drawX, 2, this.drawX + 3, 5, this.drawX - 3, 5, -16777216);
                    }
                }
            }
            if (this.screenState == 2) {
                if (this.canInput) {
                    drawString(graphics, this.playerNames[this.players[this.activePlayer].delay], 3, 120, 20, 1);
                } else {
                    drawString(graphics, this.playerNames[this.players[this.awayActivePlayer].delay], 3, 120, 20, 0);
                }
                drawString(graphics, Integer.toString(this.goalsOffsetA), 11, 4, 24, 1);
                drawString(graphics, Integer.toString(this.awayScore), 18, 4, 20, 1);
                drawString(graphics, ".", 14, 2, 20, 1);
                this.elapsedSeconds = (short) (this.elapsed * (5400 / this.matchLength));
                int minutes = this.elapsedSeconds / 60;
                int seconds = this.elapsedSeconds % 60;
                if (minutes < 10) {
                    drawString(graphics, Integer.toString(minutes), 111, 4, 20, 1);
                } else {
                    drawString(graphics, Integer.toString(minutes), 107, 4, 20, 1);
                }
                if (minutes < 100) {
                    drawString(graphics, ":", 114, 4, 20, 1);
                    if (seconds < 10) {
                        drawString(graphics, new StringBuffer().append("0").append(Integer.toString(seconds)).toString(), 117, 4, 20, 1);
                    } else {
                        drawString(graphics, Integer.toString(seconds), 117, 4, 20, 1);
                    }
                }
            } else if (this.screenState == 8) {
                if (this.world == 2 || this.world == 3) {
                    drawSprite(151 - this.cameraX, 23 - this.cameraY, (byte) 5, 33, 259);
                }
                drawDrillOverlay(graphics);
            } else if (this.screenState == 3) {
                drawBanner(graphics);
            }
        } catch (Exception ex) {
        }
    }

    private void drawBall(Graphics graphics) {
        try {
            if (this.screenState == 3 && this.phase == 5 && (this.alive || this.awayGoal || this.canSelectC || this.awayCarded || this.fading || this.canSelectA)) {
                return;
            }
            this.screenX = (short) (this.ballX - this.cameraX);
            this.screenY = (short) (this.ballY - this.cameraY);
            if (Combatant.mode == 2) {
                this.ballFrame = (byte) 0;
            } else {
                if (this.aimX < 6) {
                    this.ballFrame = (byte) 0;
                } else if (this.aimX < 9) {
                    this.ballFrame = (byte) 1;
                } else {
                    this.ballFrame = (byte) 2;
                }
                drawSprite((this.screenX - 2) + 1, this.screenY - 1, (byte) 13, 20, 0);
            }
            // The frame argument packs Combatant.ballSpinPhase / 3 in the high byte and the pose in the
            // low byte.
            drawSprite(this.screenX - 4, (this.screenY - 5) - this.aimX, (byte) 1, 20, ((Combatant.ballSpinPhase / 3) << 8) | this.ballFrame);
        } catch (Exception ex) {
        }
    }

  private void drawBanner(Graphics g)
  {
    try
    {
      switch (phase)
      {
        case 4:
        {
          bannerX = 64;
          // Before phaseStep reaches 12, the label rises only while it is below y = 3. After
          // that it keeps rising off the top.
          if(phaseStep < 12)
          {
            if(bannerY > 3) bannerY -= 10;
          } else bannerY -= 10;
          drawLabel(g, bannerX, bannerY, 5, -1, 0xff0000ff, null, 16);
          if(kickoffAway){
            drawSprite(151 - ballX + 20, 220 - ballY - 27, (byte)2, 17, 4);
          }
          break;
        }
        case 5:
        {
          if(canSelectA || fading) {
            if(bannerX > 36) bannerX -= 15;
            drawLabel(g, bannerX, 50, 0, -1, 0xff0000ff, null, 16);
            break;
          }
          if(homeScored || awayScored){
            if(bannerX > 64) {
              bannerX -= 15;
              if(bannerX < 64) bannerX = 64;
            }
            // bob the label up and down every other frame
            bannerY = (short)(47 + frameIndex % 2);
            if(awayWinning){
              drawLabel(g, bannerX, bannerY - 5, 3, -1, 0xff0000ff, null, 16);
              drawLabel(g, bannerX, bannerY + 10, 6, -1, 0xff0000ff, null, 16);
            } else drawLabel(g, bannerX + 2, bannerY, 6, -1, 0xff0000ff, null, 16);
            break;
          }
          if(alive || awayGoal){
            if(bannerX > 64) {
              bannerX -= 15;
              if(bannerX < 64) bannerX = 64;
            }
            drawLabel(g, bannerX, 40, 6, -1, 0xff0000ff, null, 16);
            drawLabel(g, bannerX, 60, 8, -1, 0xff0000ff, null, 16);
            break;
          }
          if(canSelectC || awayCarded){
            if(bannerX > 64) {
              bannerX -= 15;
              if(bannerX < 64) bannerX = 64;
            }
            drawLabel(g, bannerX, 40, 7, -1, 0xff0000ff, null, 16);
            drawLabel(g, bannerX, 60, 8, -1, 0xff0000ff, null, 16);
            break;
          }
          if(halfTime){
            if(bannerX < 64) {
              bannerX += 15;
              if(bannerX > 64) bannerX = 64;
            }
            if(bannerX2 > 64) {
              bannerX2 -= 15;
              if(bannerX2 < 64) bannerX2 = 64;
            }
            drawLabel(g, bannerX, 40, 2, -1, 0xff0000ff, null, 16);
            drawLabel(g, bannerX2, 60, 1, -1, 0xff0000ff, null, 16);
            break;
          }
          if(awayWinning){
            if(bannerX < 64) {
              bannerX += 15;
              if(bannerX > 64) bannerX = 64;
            }
            if(bannerX2 > 64) {
              bannerX2 -= 15;
              if(bannerX2 < 64) bannerX2 = 64;
            }
            drawLabel(g, bannerX, 40, 4, -1, 0xff0000ff, null, 16);
            drawLabel(g, bannerX2, 60, 1, -1, 0xff0000ff, null, 16);
          }
          break;
        }
        case 6:
        {
          // While phaseStep is 1, the labels slide apart until they are off screen at 144 and
          // -16. Otherwise they stay centred.
          if(phaseStep == 1){
            if(bannerX < 144) bannerX += 15;
            if(bannerX2 > -16) bannerX2 -= 15;
          } else {
            bannerX = 64;
            bannerX2 = 64;
          }
          drawLabel(g, bannerX, 40, 2, -1, 0xff0000ff, null, 16);
          drawLabel(g, bannerX2, 60, 1, -1, 0xff0000ff, null, 16);
          break;
        }
        case 7:
        {
          if(page == 0){
            int v = 39;
            drawBox(g, 15, v, 98, 128 - 2 * v, 0xbbffffff, 0xff000000);
            drawString(g, teamNames[cursorCol], 64, v + 10, 17, 0);
            drawString(g, Integer.toString(goalsOffsetA), 64, v + 19, 17, 0);
            drawString(g, Integer.toString(awayScore), 64, v + 30, 17, 0);
            drawString(g, teamNames[awayIndex], 64, v + 40, 17, 0);
            break;
          }
          // each page after the first lists ten scorer slots
          int offset = (page - 1) * 20 / 2;
          int count = 0;
          for(int i = 0; i < 10; i++){
            if(labels[i + offset] != "0") count++;
          }
          if(count == 0) break;
          int top = (128 - (count * 8 + 10 + 10)) / 2;
          if(top < 5) top = 5;
          drawBox(g, 15, top, 98, 128 - 2 * top, 0xbbffffff, 0xff000000);
          drawString(g, "scorers", 64, top + 5, 17, 0);
          for(int i = 0; i < 10; i++){
            if(labels[i + offset] != "0" && top + 15 + i * 8 + 8 < 128 - top){
              // Stored goal times are scaled by 5400 / matchLength, which is integer division. With
              // matchLength 180 the factor is 30, so a stored 20 becomes 600 and shows as minute 10.
              // With matchLength 420 the factor truncates to 12.
              elapsedSeconds = (short)(goalTimes[i + offset] * (5400 / matchLength));
              drawString(g, Integer.toString(elapsedSeconds / 60), 20, top + 15 + i * 8, 20, 0);
              drawString(g, labels[i + offset], 32, top + 15 + i * 8, 20, 0);
            }
          }
          break;
        }
        case 8:
        {
          if(phaseStep == 1){
            if(bannerX < 144) bannerX += 15;
            if(bannerX2 > -16) bannerX2 -= 15;
          } else {
            bannerX = 64;
            bannerX2 = 64;
          }
          drawLabel(g, bannerX, 40, 4, -1, 0xff0000ff, null, 16);
          drawLabel(g, bannerX2, 60, 1, -1, 0xff0000ff, null, 16);
          break;
        }
        default:
          break;
      }

      // striped fade over the whole screen
      g.setColor(0xff000000);
      int width = sceneTimer;
      switch(phaseWait){
        case 1:
          for(int x = 0; x < 128; x += 5){
            g.fillRect(x, 0, width, 128);
          }
          break;
        case 2:
          for(int x = 0; x < 128; x += 5){
            g.fillRect(x + width, 0, 5 - width, 128);
          }
          break;
        default:
          break;
      }
    } catch(Exception ex){}
  }

  private void drawLoading(Graphics g){
    try{
      for(int x = 0; x < 128; x += 32){
        if(images[4] != null && images[2] != null){
          drawSprite(x, 0, (byte)39, 20, 0);
          drawSprite(9, 0, (byte)36, 20, 0);
        }
      }
      g.setColor(0xffffffff);
      g.drawLine(0, 97, 128, 97);
      g.drawLine(0, 115, 128, 115);
      g.setColor(0xff017aff);
      g.fillRect(0, 98, 128, 17);

      g.setColor(0xff4fa3ff);
      g.fillRect(0, 116, 128, 12);

      g.setColor(0xff000000);

      g.setFont(font);
      boolean showIcons = true;
      boolean drawGauge = true;

      // The match-up screen needs a negative stateTimer outside tutorialMode and trainingMode. It
      // replaces the gauge and the bottom icon.
      if(loadSet == 1 && !tutorialMode && !trainingMode && stateTimer < 0){
        drawString(g, teamNames[cursorCol], 3, 102, 20, 1);
        drawString(g, "VS", 64, 102, 17, 1);
        drawString(g, teamNames[awayIndex], 125, 102, 24, 1);

        drawPlayer(g, 2, homeLayout, 51, 95, 0, 0, 17, 0);
        drawPlayer(g, 2, altPlayerSprites, 77, 95, 0, 0, 17, 0);

        showIcons = false;
        drawGauge = false;
        if(tick % 20 < 10)
          drawString(g, uiTexts[0], 64, 127, 33, 0);
        else drawString(g, uiTexts[1], 64, 127, 33, 0);
      }

      if(drawGauge){
        int xpos = 49;
        g.setColor(0xff000000);
        g.drawRect(xpos - 1, 109, 30, 3);
        g.setColor(0xffffffff);
        g.fillRect(xpos, 110, 29, 2);
        g.setColor(0xfffd7902);
        // Multiplying before dividing keeps small progress visible. stateTimer 10 fills 15 px,
        // and 20 fills all 30 px.
        g.fillRect(xpos, 110, 30 * stateTimer / 20, 2);
        g.setColor(0xff000000);
        g.drawString("Loading...", 64, 99, 17);
      }
      if(showIcons){
        drawSprite(64, 127, (byte)33, 33, 0);
      }
    } catch(Exception ex){}
  }

  private void drawList(Graphics g, int[] list, int header) {
    int dimension = 10;
    int ypos = 20;
    int titleHeight = 30;

    if(header >= 0) {
      g.setColor(0xff0000ff);
      g.fillRoundRect(64 - dimension / 2, ypos, dimension, titleHeight, 10, 10);

      g.setColor(0xffffffff);
      g.drawRoundRect(64 - dimension / 2, ypos, dimension, titleHeight, 10, 10);

      drawLabel(g, 64, 2, 0, -1, 0xff0000ff, menuLabels[header], 0);
    }
    int boxWidth = 100;
    int height = list.length * 10 + 5;
    int xpos = 64 - boxWidth / 2;
    int ystart = ypos + titleHeight + 5;
    int xend = xpos + boxWidth - 10;

    // only as many rows as fit on the screen
    if(height > 128 - ystart - 5)
    { height = 128 - ystart - 5; }

    maxScroll = (byte)((height - 5) / 10);
    int boxHeight = maxScroll * 10 + 5;
    int leastVal = menuSelection - (maxScroll - 1);
    if(leastVal < 0) leastVal = 0;
    int totalItems = list.length < maxScroll ? list.length : (int)maxScroll;

    g.setColor(0xff017aff);
    g.fillRoundRect(xpos, ystart, boxWidth, boxHeight, 10, 10);

    g.setColor(0xffffffff);
    g.drawRoundRect(xpos, ystart, boxWidth, boxHeight, 10, 10);

    for(int i = 0; i < totalItems; i++) {
      int index = leastVal + i;
      int y = ystart + 10 * i + 5;
      String subject = menuLabels[list[index]];
      if(index == menuSelection) {
        drawString(g, subject, xpos + 16, y + 1, 20, 0);
        drawString(g, subject, xpos + 15, y, 20, 1);
      } else {
        drawString(g, subject, xpos + 15, y, 20, 0);
      }
    }

    switch(menuState) {
      case 3:
        for(int i = 0; i < totalItems; i++){
          // Row indicators appear only on rows 1-5 that lie past mode.
          if(mode < leastVal + i &&
             leastVal + i > 0
             && leastVal + i < 6)
          {
            drawSprite(xpos + boxWidth - 4, ystart + 10 * i + 5, (byte)15, 24, 0);
          }
        }
        break;

      case 4:
        for(int i = 0; i < totalItems; i++) {
          int index = leastVal + i;
          String subject;
          switch(index){
            case 0:
              subject = Integer.toString(level);
              break;
            case 1:
              // matchLength is in seconds and is shown in whole minutes, so 180 shows "3 min".
              subject = String.valueOf(String.valueOf(matchLength / 60)).concat(" min");
              break;
            case 2:
              subject = soundOff == 0 ? "on" : "off";
              break;
            case 3:
              subject = stopMode == 0 ? "on" : "off";
              break;
            default:
              continue;
          }
          int y = ystart + 10 * i + 5;
          if(index == menuSelection) {
            drawString(g, subject, xend + 1, y + 1, 24, 0);
            drawString(g, subject, xend, y, 24, 1);
          } else {
            drawString(g, subject, xend, y, 24, 0);
          }
        }
        break;

      default:
        break;
    }
    //cursor
    int anim = (int)(tick % 6) / 3;
    byte alt = blink == 3 ? (byte)1 : blink;
    int bob = (int)(tick % 4 / 2);
    drawSprite(xpos + 2, ystart + scrollOffset + bob + 2, (byte)1, 20, anim << 8 | alt);
  }

  // Draws the menu or info screen selected by the current screen ID.
  private void drawScreen(Graphics graphics) {
    // Catch so a draw error doesn't crash the canvas
    try {
      // Screen-specific initialization
      if (menuState == 1) {
      } else {
        // Screen 1 has no left label; every other screen sets it.
        leftSoftLabel = uiTexts[15];
      }
      rightSoftLabel = uiTexts[12];

      // ── Background layout ────────────────────────
      graphics.setColor(0xFF00B0FF);
      graphics.fillRect(0, 0, 128, 128);

      if (menuState == 6 || menuState == 7 || menuState == 12 ||
          menuState == 5 || menuState == 4) {
        ;
      } else {
        for (int col = 0; col < 128; col += 32) {
          drawSprite(col, 0, (byte) 0x27, 20, 0);
        }
      }
      if (menuState != 4) {
        ;
      } else {
        // Draw 16-stripe background
        for (int row = 0; row < 16; row++) {
          graphics.setColor(stripeColors[row]);
          graphics.fillRect(0, row * 8, 128, 8);
        }
      }

      // ── Screen-specific drawing ───────────
      switch (menuState) {
        case 1: { // Main menu
          drawSprite(9, 0, (byte) 0x24, 20, 0);

          // Highlighted text band for cursor position
          graphics.setColor(0xFFFFFFFF);
          graphics.drawLine(0, 97, 128, 97);
          graphics.drawLine(0, 115, 128, 115);
          graphics.setColor(0xFF017AFF);
          graphics.fillRect(0, 98, 128, 17);
          graphics.setColor(0xFF4FA3FF);
          graphics.fillRect(0, 116, 128, 12);

          drawSprite(64, 129, (byte) 0x21, 33, 0);
          // menuSelection must be a valid index into mainMenuItems.
          drawLabel(graphics, 64, 98, 0, 0xFFFF8F00, 0xFFFFFF00,
                     menuLabels[mainMenuItems[menuSelection]], 0);

          // Scroll arrows above and below
          directGraphics.fillTriangle(64, 92, 60, 96, 68, 96, 0xFFFFFF00);
          directGraphics.fillTriangle(64, 117, 60, 113, 68, 113, 0xFFFFFF00);
          break;
        }

        case 3: { // Drill selection screen
          drawList(graphics, drillMenuItems, 3);

          // Eligibility notice box
          if (pendingClip) {
            graphics.setColor(0xFFFFFFFF);
            graphics.fillRect(3, 23, 122, 33);
            graphics.setColor(0xFF000000);
            graphics.drawRect(3, 23, 122, 33);
            drawString(graphics, "you must prove", 64, 28, 17, 0);
            drawString(graphics, "reliable before", 64, 35, 17, 0);
            drawString(graphics, "representing your", 64, 42, 17, 0);
            drawString(graphics, "country", 64, 49, 17, 0);
          }
          break;
        }

        case 4: { // Menu drawn over the stripe background
          drawList(graphics, settingsMenuItems, 5);
          break;
        }

        case 5: { // Key configuration screen
          rightSoftLabel = uiTexts[14];

          // Middle panel
          graphics.setColor(0xFF01CCFF);
          graphics.fillRect(0, 15, 128, 85);

          // Header band
          graphics.setColor(0xFF6122E3);
          graphics.fillRect(0, 0, 128, 15);

          // Lower key hint panel
          graphics.setColor(0xFF6122E3);
          graphics.fillRect(0, 100, 128, 28);

          graphics.setFont(font);
          graphics.setColor(0xFFFFFF00);
          graphics.drawString(uiTexts[27], 64, 4, 17);

          graphics.drawString(keyLabels[0], 5, 103, 20);
          graphics.drawString(keyLabels[1], 45, 103, 20);
          graphics.drawString(keyLabels[2], 5, 115, 20);
          graphics.drawString(keyLabels[3], 45, 115, 20);

          graphics.setColor(0xFFFFFFFF);
          for (int row = 0; row < 5; row++) {
            graphics.drawString(keyLabels[row * 2 + 4], 5, 30 + row * 12, 20);
            graphics.drawString(keyLabels[row * 2 + 5], 85, 30 + row * 12, 20);
          }
          break;
        }

        case 9: // fall through
        case 6: { // Team selection with statistics panels
          // Top header background
        graphics.setColor(0xFFEEF6FF);
        graphics.fillRect(0, 0, 128, 40);

        // Middle column background
        graphics.setColor(0xFFC7E1FC);
        graphics.fillRect(0, 40, 128, 24);

        // Bottom background
        graphics.setColor(0xFFA7CFFB);
        graphics.fillRect(0, 64, 128, 64);

        // ── LEFT STATS TABLE (home team info panel) ─
        // Panel outline
        graphics.setColor(0xFF66AAFF);
        graphics.fillRoundRect(2, 28, 67, 24, 10, 10);

        graphics.setColor(0xFFFFFFFF);
        graphics.drawRoundRect(2, 28, 67, 24, 10, 10);

        // Home team name label
        drawString(graphics, teamNames[cursorCol], 2, 20, 20, 0);

        // Small flag icon
        graphics.setColor(0xFF000000);
        graphics.drawRect(49, 20, 8, 6);
        drawSprite(48, 19, (byte) 6, 20, cursorCol);

        // Stat bar labels
        drawString(graphics, uiTexts[2], 5, 30, 20, 0);
        drawString(graphics, uiTexts[3], 5, 38, 20, 0);
        drawString(graphics, uiTexts[4], 5, 46, 20, 0);

        // Stat bar backgrounds
        graphics.setColor(0xFF000000);
        graphics.drawRect(35, 31, 17, 3);
        graphics.drawRect(35, 38, 17, 3);
        graphics.drawRect(35, 45, 17, 3);

        graphics.setColor(0xFFFFFFFF);
        graphics.fillRect(36, 32, 16, 2);
        graphics.fillRect(36, 39, 16, 2);
        graphics.fillRect(36, 46, 16, 2);

        // Colored stat bars
        // Filled width = 16 * stat% / 100
        graphics.setColor(0xFFFD7902);
        // Multiplies before dividing so integer division does not truncate small stats to 0. For
        // example, homePower 75 gives 1200/100 = 12px, and 100 fills the 16px track. Rows are drawn in
        // B, R, G order under labels 2, 3 and 4.
        graphics.fillRect(36, 32, 16 * homePower / 100, 2);
        graphics.fillRect(36, 39, 16 * homeSpeed / 100, 2);
        graphics.fillRect(36, 46, 16 * homeReact / 100, 2);

        // ── RIGHT STATS TABLE (away team info panel) ─
        graphics.setColor(0xFF66AAFF);
        graphics.fillRoundRect(61, 28, 65, 24, 10, 10);

        graphics.setColor(0xFFFFFFFF);
        graphics.drawRoundRect(61, 28, 65, 24, 10, 10);

        if (menuState == 9 || (cupMode == false && isAwayTeam)) {
          // Away team name label
          drawString(graphics, teamNames[awayIndex], 71, 20, 20, 0);

          graphics.setColor(0xFF000000);
          graphics.drawRect(116, 20, 8, 6);
          drawSprite(115, 19, (byte) 6, 20, awayIndex);

          // Stats
          drawString(graphics, uiTexts[2], 74, 30, 20, 0);
          drawString(graphics, uiTexts[3], 74, 38, 20, 0);
          drawString(graphics, uiTexts[4], 74, 46, 20, 0);

          graphics.setColor(0xFF000000);
          graphics.drawRect(104, 31, 17, 3);
          graphics.drawRect(104, 38, 17, 3);
          graphics.drawRect(104, 45, 17, 3);

          graphics.setColor(0xFFFFFFFF);
          graphics.fillRect(105, 32, 16, 2);
          graphics.fillRect(105, 39, 16, 2);
          graphics.fillRect(105, 46, 16, 2);

          graphics.setColor(0xFFFD7902);
          graphics.fillRect(105, 32, 16 * awayPower / 100, 2);
          graphics.fillRect(105, 39, 16 * awaySpeed / 100, 2);
          graphics.fillRect(105, 46, 16 * awayReact / 100, 2);
        }

        // ── FORMATION PANELS ─────────────────────
        // Left panel (home team)
        graphics.setColor(0xFF66AAFF);
        graphics.fillRoundRect(2, 54, 55, 19, 10, 10);
        graphics.setColor(0xFFFFFFFF);
        graphics.drawRoundRect(2, 54, 55, 19, 10, 10);

        // Draw the home team formation using homeLayout data
        drawPlayer(graphics, 2, homeLayout, 5, 52, 0, 0, 20, 0);
        drawString(graphics, uiTexts[6], 32, 69, 36, 1);

        // Right panel (away team)
        graphics.setColor(0xFF66AAFF);
        graphics.fillRoundRect(71, 54, 55, 19, 10, 10);
        graphics.setColor(0xFFFFFFFF);
        graphics.drawRoundRect(71, 54, 55, 19, 10, 10);
        if (menuState == 9 || (cupMode == false && isAwayTeam)) {
          drawPlayer(graphics, 2, altPlayerSprites, 74, 52, 0, 0, 20, 0);
          drawString(graphics, uiTexts[5], 101, 69, 36, 1);
        }

        // ── VERTICAL SEPARATOR ───────────────────
        graphics.setColor(0xFF0000FF);
        graphics.fillRoundRect(59, 15, 10, 55, 10, 10);
        graphics.setColor(0xFFFFFFFF);
        graphics.drawRoundRect(59, 15, 10, 55, 10, 10);

        // ── HEADER TEXT ──────────────────────────
        String header = "";
        // cupMode is checked second, so it overrides hasChoice. With neither set the header is empty.
        if (hasChoice) {
          header = menuLabels[0];
        }
        if (cupMode) {
          header = menuLabels[2];
        }
        drawLabel(graphics, 64, 2, 0, 0xFF0008FF, 0xFF0000FF, header, 0);

        if (menuState == 6) {
          // ── FLAG SELECTION GRID ────────────────
          if (!cupMode && menuFrame >= 15) {
            drawString(graphics, uiTexts[8], 64, 75, 17, 0);
          } else {
            drawString(graphics, uiTexts[7], 64, 75, 17, 0);
          }

          // Grid frame border
          graphics.setColor(0xFF0077FF);
          graphics.fillRoundRect(2, 81, 124, 45, 10, 10);
          graphics.setColor(0xFFFFFFFF);
          graphics.drawRoundRect(2, 81, 124, 45, 10, 10);

          // Team whose flag is highlighted
          if (!isAwayTeam) {
            cueDir = cursorCol;
          } else {
            cueDir = awayIndex;
          }

          // 32-slot selection grid (8 columns x 4 rows)
          int gridLeft = 0;
          int gridTop = 0;
          int gridShift = 0;
          // Distance from the window start to the highlighted team, folded around the 32-team
          // ring. gridStart only moves when the highlight leaves the 4..24 band. For example, cueDir 30
          // with gridStart 0 gives delta 2, so gridStart becomes 26.
          int delta = cueDir - gridStart;
          if (delta > 8) {
            delta = 32 - delta;
          }
          if (delta < -8) {
            delta = 32 + delta;
          }
          if (delta > 24) {
            gridStart = (byte)(cueDir - 24);
          }
          if (delta < 4) {
            gridStart = (byte)(cueDir - 4);
          }
          // cueDir lies in 0..31, so cueDir-24 or cueDir-4 is at least -24. One wrap therefore
          // keeps gridStart in 0..31.
          if (gridStart < 0) {
            gridStart = (byte)(gridStart + 32);
          }
          if (gridStart >= 32) {
            gridStart = (byte)(gridStart - 32);
          }
          for (int slot = 0; slot < 32; slot++) {
            int flag = slot;
            if (flag < 0) {
              flag += 32;
            }
            if (flag >= 32) {
              flag -= 32;
            }

            int x = 2 + slot / 4 * 13 + 12;
            int y = 81 + slot % 4 * 11 + 3;

            // Draw flag with a frame
            graphics.setColor(0xFF000000);
            graphics.drawRect(x + 1, y + 1, 8, 6);

            drawSprite(x, y, (byte) 6, 20, flag);

            // Blink selected slot
            if (flag == cueDir && menuFrame % 6 < 3) {
              graphics.setColor(0xFFFFFFFF);
              graphics.drawRect(x - 2, y - 2, 12, 10);
            }
          }

        } else {
          // ── GROUP STANDINGS ────────────────────
          graphics.setColor(0xFF0077FF);
          graphics.fillRoundRect(2, 81, 124, 45, 10, 10);
          graphics.setColor(0xFFFFFFFF);
          graphics.drawRoundRect(2, 81, 124, 45, 10, 10);

          // Header
          String title = null;
          // Before menuFrame reaches 15 the title depends on turnStep (below 2 vs. 2 and up). From 15 on
          // it is always uiTexts[11].
          if (menuFrame < 15) {
            if (turnStep < 2) {
              title = uiTexts[9];
            } else {
              title = uiTexts[10];
            }
          } else {
            title = uiTexts[11];
          }

          drawString(graphics, title, 64, 75, 17, 0);

          // Table background
          graphics.setColor(0xFFFFFFFF);
          graphics.fillRect(73, 92, 50, 32);
          graphics.setColor(0xFF000000);
          graphics.fillRect(63, 92, 11, 32);
          graphics.setColor(0xFFFFAA77);
          graphics.fillRect(63, 84, 60, 8);
          graphics.setColor(0xFF000000);
          graphics.drawRect(63, 84, 60, 8);

          // Table grid lines
          for (int line = 0; line < 5; line++) {
            graphics.drawLine(73, 92 + line * 8, 123, 92 + line * 8);
          }
          for (int line = 0; line < 6; line++) {
            graphics.drawLine(73 + line * 10, 84, 73 + line * 10, 124);
          }

          // Row separators in the points column
          for (int line = 0; line < 4; line++) {
            graphics.drawLine(64, 92 + line * 8, 73, 92 + line * 8);
          }

          // Column headers
          graphics.setColor(0xFF0000FF);
          drawString(graphics, "P     L  D", 67, 86, 20, 0);
          drawString(graphics, "W", 76, 86, 20, 0);

          // Plus and minus signs
          graphics.drawLine(106, 88, 110, 88);
          graphics.drawLine(108, 86, 108, 90);
          graphics.drawLine(116, 88, 120, 88);

          // Sort the four teams by points, highest first
          int tableLeft = 0, tableTop = 0, tableShift = 0;
          int[] teamRank = new int[4]; // team index for each row
          int[] teamScore = new int[4]; // sorted points
          for (int team = 0; team < 4; team++) {
            teamRank[team] = team;
            // stats is laid out as columns of 4: stats[team + column*4]. Column 0 holds points
            // and is the only column sorted on.
            teamScore[team] = stats[0 + team];
          }
          for (int first = 0; first < 3; first++) {
            for (int second = first + 1; second < 4; second++) {
              if (teamScore[first] < teamScore[second]) {
                int rankSwap = teamRank[first];
                teamRank[first] = teamRank[second];
                teamRank[second] = rankSwap;
                int scoreSwap = teamScore[first];
                teamScore[first] = teamScore[second];
                teamScore[second] = scoreSwap;
              }
            }
          }
          for (int row = 0; row < 4; row++) {
            boolean highlight = row < 2;
            int team = teamRank[row];
            // The name goes through teamDraft[], but every number on the row reads stats[] directly
            // by group index.
            drawString(graphics, teamNames[teamDraft[team]],
                    4, 94 + 8 * row, 20, highlight ? 1 : 0);
            drawString(graphics, Integer.toString(stats[team]), 67, 94 + 8 * row,
              20, highlight ? 1 : 0);
            for (int column = 1; column < 6; column++) {
              if (stats[team + column * 4] < 10) {
                drawString(graphics, Integer.toString(stats[team + column * 4]),
                  67 + column * 10, 94 + 8 * row, 20, 0);
              } else {
                drawString(graphics, "1.", 63 + column * 10 + 2,
                  94 + 8 * row, 20, 0);
              }
            }
          }
        }
        break;
        }
        case 7: { // Lineup position selector screen
          rightSoftLabel = "";

          // Top header background
          graphics.setColor(0xFFEEF6FF);
          graphics.fillRect(0, 0, 128, 40);

          // Middle column background
          graphics.setColor(0xFFC7E1FC);
          graphics.fillRect(0, 40, 128, 24);

          // Bottom background
          graphics.setColor(0xFFA7CFFB);
          graphics.fillRect(0, 64, 128, 64);

          // Left info column
          graphics.setColor(0xFF66AAFF);
          graphics.fillRoundRect(2, 30, 55, 60, 10, 10);
          graphics.setColor(0xFFFFFFFF);
          graphics.drawRoundRect(2, 30, 55, 60, 10, 10);

          // Team name
          drawString(graphics, teamNames[cueDir], 16, 45, 36, 1);

          // Team flag
          graphics.setColor(0xFF000000);
          graphics.drawRect(4, 39, 8, 6);
          drawSprite(3, 38, (byte) 6, 20, cueDir);

          // Pitch mini-diagram with striped grass
          graphics.setColor(0xFF00DD22);
          for (int stripe = 0; stripe < 8; stripe += 2) {
            graphics.fillRect(5 + stripe * 6, 50, 6, 30);
          }
          graphics.setColor(0xFF00BB22);
          for (int stripe = 1; stripe < 8; stripe += 2) {
            graphics.fillRect(5 + stripe * 6, 50, 6, 30);
          }
          graphics.setColor(0xFFFFFFFF);
          graphics.drawRect(5, 50, 48, 30);
          graphics.drawRect(5, 55, 11, 20);
          graphics.drawRect(5, 59, 5, 12);
          graphics.drawRect(42, 55, 11, 20);
          graphics.drawRect(48, 59, 5, 12);
          graphics.drawRect(29, 50, 0, 30);
          graphics.drawArc(23, 59, 12, 12, 0, 360);

          // Position dots on diagram (8 positions)
          byte[] dots =
              new byte[] {39, 20, 39, 9, 28, 4, 20, 15, 28, 27, 13, 23, 13, 7, 1, 14};
          graphics.setColor(0xFFFFFF00);
          for (byte dot = 0; dot < 8; dot++) {
            graphics.fillRect(dots[dot * 2] + 5, dots[dot * 2 + 1] + 50, 2, 2);
          }

          // Blink selected dot
          if (menuFrame % 6 < 3) {
            graphics.setColor(0xFF000000);
            graphics.fillRect(dots[cursorPos * 2] + 5, dots[cursorPos * 2 + 1] + 50, 2, 2);
          }

          // Right info column
          graphics.setColor(0xFF66AAFF);
          graphics.fillRoundRect(71, 30, 55, 93, 10, 10);
          graphics.setColor(0xFFFFFFFF);
          graphics.drawRoundRect(71, 30, 55, 93, 10, 10);

          // Side label on right
          drawString(graphics, isAwayTeam ? uiTexts[5] : uiTexts[6], 96, 45, 36, 1);

          // Team formation
          drawPlayer(graphics, 2, isAwayTeam ? altPlayerSprites : homeLayout,
                     76, 30, 0, 0, 20, 0);

          // Player names and positions
          int base = !isAwayTeam ? 0 : 8; // player record base
          int selected = base + cursorPos; // current selected player index
          int first = 0; // first listed position
          int top = 53; // Y position
          for (int row = 0; row < 8; row++) {
            int slot = first + row;
            int nameIndex = players[slot + base].delay;

            // Draw player name with cursor highlight
            if (slot == cursorPos) {
              drawString(graphics, playerNames[nameIndex], 73, top + 9 * row, 20, 0);
              drawString(graphics, playerNames[nameIndex], 73, top + 9 * row, 20, 1);
              drawString(graphics, positionCodes[slot], 125, top + 9 * row, 24, 0);
              drawString(graphics, positionCodes[slot], 125, top + 9 * row, 24, 1);
            } else {
              drawString(graphics, playerNames[nameIndex], 73, top + 9 * row, 20, 0);
              drawString(graphics, positionCodes[slot], 125, top + 9 * row, 24, 0);
            }
          }

          // Stat panel of the selected player
          graphics.setColor(0xFF66AAFF);
          graphics.fillRoundRect(2, 92, 67, 31, 10, 10);
          graphics.setColor(0xFFFFFFFF);
          graphics.drawRoundRect(2, 92, 67, 31, 10, 10);

          // Labels
          drawString(graphics, uiTexts[2], 7, 97, 20, 0);
          drawString(graphics, uiTexts[3], 7, 105, 20, 0);
          drawString(graphics, uiTexts[4], 7, 113, 20, 0);

          // Stat bars
          graphics.setColor(0xFF000070);
          graphics.drawRect(37, 98, 25, 3);
          graphics.drawRect(37, 106, 25, 3);
          graphics.drawRect(37, 114, 25, 3);

          graphics.setColor(0xFFFFFFFF);
          graphics.fillRect(38, 99, 24, 2);
          graphics.fillRect(38, 107, 24, 2);
          graphics.fillRect(38, 115, 24, 2);

          graphics.setColor(0xFFFD7902);
          int barShift = 0;
          graphics.fillRect(38, 99, 24 * ((players[selected].powerRating + 4) / 8 * 8 - 36) / 64, 2);
          graphics.fillRect(38, 107, 24 * ((players[selected].speedRating + 4) / 8 * 8 - 36) / 64, 2);
          graphics.fillRect(38, 115, 24 * ((players[selected].reactionRating + 4) / 8 * 8 - 36) / 64, 2);

          // Vertical separator
          graphics.setColor(0xFF0000FF);
          graphics.fillRoundRect(59, 18, 10, 70, 10, 10);
          graphics.setColor(0xFFFFFFFF);
          graphics.drawRoundRect(59, 18, 10, 70, 10, 10);

          // Header text
          drawLabel(graphics, 64, 3, 0, 0xFF0008FF, 0xFF0000FF, uiTexts[26], 0);
          break;
        }

        case 8: { // Menu whose first entry depends on turnStep
          if (turnStep == 0) {
            // The -1 placeholder in cupMenuItems is always replaced here before drawList reads it: 11
            // at turnStep 0, 12 otherwise.
            cupMenuItems[0] = 11;
          } else {
            cupMenuItems[0] = 12;
          }
          drawList(graphics, cupMenuItems, 2);
          break;
        }

        case 10: { // Tournament bracket
          rightSoftLabel = uiTexts[14];
          byte slot;

          // 16 team rows (left column, 8px spacing)
          for (slot = 0; slot < 16; slot++) {
            graphics.setColor(0xFF000000);
            graphics.drawRect(6, slot * 8 + 1, 8, 6);
            drawSprite(5, slot * 8, (byte) 6, 20, lineup[slot]);
            graphics.setColor(0xFF030083);
            graphics.drawLine(15, slot * 8 + 3, 17, slot * 8 + 3);
          }

          // Binary tree connector visualization
          for (slot = 0; slot < 8; slot++) {
            graphics.setColor(0xFF030083);
            graphics.drawLine(17, slot * 16 + 7, 42, slot * 16 + 7);
            graphics.drawLine(17, slot * 16 + 3, 17, slot * 16 + 3 + 8);
            graphics.setColor(0xFF000000);
            graphics.drawRect(31, 4 + slot * 16 + 1, 8, 6);
            drawSprite(30, 4 + slot * 16, (byte) 6, 20, quarterFinalists[slot]);
          }

          // benchB[0] at y 12 lies between the quarterFinalists rows at 4 and 20.
          for (slot = 0; slot < 4; slot++) {
            graphics.setColor(0xFF030083);
            graphics.drawLine(42, slot * 32 + 15, 67, slot * 32 + 15);
            graphics.drawLine(42, slot * 32 + 7, 42, slot * 32 + 7 + 16);
            graphics.setColor(0xFF000000);
            graphics.drawRect(56, 12 + slot * 32 + 1, 8, 6);
            drawSprite(55, 12 + slot * 32, (byte) 6, 20, benchB[slot]);
          }

          // finalists rows sit at y 28 and 92, midway between the benchB pairs.
          for (slot = 0; slot < 2; slot++) {
            graphics.setColor(0xFF030083);
            graphics.drawLine(67, slot * 64 + 31, 92, slot * 64 + 31);
            graphics.drawLine(67, slot * 64 + 15, 67, slot * 64 + 15 + 32);
            graphics.setColor(0xFF000000);
            graphics.drawRect(81, 28 + slot * 64 + 1, 8, 6);
            drawSprite(80, 28 + slot * 64, (byte) 6, 20, finalists[slot]);
          }

          // Final line to championship
          graphics.setColor(0xFF030083);
          graphics.drawLine(92, 31, 92, 95);
          graphics.drawLine(92, 64, 95, 64);
          drawSprite(110, 64, (byte) 0x23, 3, 0);
          break;
        }

        case 11: { // Cup winner screen
          rightSoftLabel = uiTexts[14];
          drawSprite(64, 55, (byte) 0x23, 17, 0);
          drawLabel(graphics, 64, 5, 0, 0xFF0000FF, 0xFF0000FF, "Congratulations !", 0);
          drawLabel(graphics, 64, 20, 0, 0xFF0000FF, 0xFF0000FF, "You  win  the", 0);
          drawLabel(graphics, 64, 35, 0, 0xFF0000FF, 0xFF0000FF, "Brightfield  cup!", 0);
          drawLabel(graphics, 64, 103, 0, 0xFF0000FF, 0xFF0000FF, teamNames[cursorCol], 0);
          drawSprite(64, 118, (byte) 6, 17, cursorCol);
          break;
        }

        case 12: { // About screen
          rightSoftLabel = "";
          graphics.setColor(0xFF0000FF); // blue background
          graphics.fillRect(0, 0, 128, 128);

          // If the property is absent, the concatenation turns the null into the text "null" after
          // "Version ".
          String ver = midlet.getAppProperty("MIDlet-Version");
          graphics.setColor(0xFFFFFF00); // yellow text
          graphics.setFont(font);

          graphics.drawString(aboutTexts[0], 64, 25, 17);
          graphics.drawString(aboutTexts[1], 64, 35, 17);
          graphics.drawString(aboutTexts[2] + ver, 64, 45, 17);
          graphics.drawString(aboutTexts[3], 64, 55, 17);
          graphics.drawString(aboutTexts[4], 64, 85, 17);
          graphics.drawString(aboutTexts[5], 64, 95, 17);
          graphics.drawString(aboutTexts[6], 64, 106, 17);

          graphics.drawLine(20, 104, 110, 104);
          break;
        }
      }
    } catch (Exception e) {
    }
  }

    private void startDrill()
    {
        step         = 0;
        animationTick    = 0;
        pressCount  = 0;
        dirX    = 0;
        Combatant.autoChase  = false;
        chargeActive    = false;
        animating   = false;
        canInput   = true;
        pendingClip   = true;
        showTip = false;
        resetFlags();
        players[0].action  = 1;
        players[0].state   = 13;
        players[0].heading = 2;
        players[0].zone = 0;

        players[1].action    = 1;
        players[1].state     = 13;
        players[1].zone   = 1;
        players[1].heading= 2;
        players[1].dirY=0;
        players[1].dirX = 0;

        players[15].action = 1;

        activePlayer = 0;
        canSwitch = false;
        switch ( world )
        {
            case 0:case 1:
                playerCount=(byte)(world+1);
                cameraX=57;cameraY=345;
                players[0].posX   = 85;
                players[0].posY   = 372;
                players[1].posX   = 110;
                players[1].posY   = 150;
                break;
            case 2:case 3:
                playerCount=(byte)(world-1);
                cameraX=67;cameraY=195;
                players[0].posX   = 135;
                players[0].posY   = 227;
                players[1].posX   = 85;
                players[1].posY   = 90;
                break;
            case 4:case 5:
                playerCount=1;
                cameraX=57;cameraY=210;
                players[0].posX = 105;
                players[0].posY = 242;
                break;
            default:
                break;
        }
    }


    private void checkDrill( byte idx )
    {
        switch ( idx )
        {
            case 0: case 1:
                for( byte i=0; i<4; i++ )
                {
                    if( step == i && Math.abs(ballX-105) < 5 && Math.abs(ballY-(340-30*i)) < 10 &&
                        ((i%2 == 0 && players[0].dirX > 0) || (i%2 == 1 && players[0].dirX < 0)) )
                    {
                        step=(byte)(i+1);
                        animationTick=1;
                        break;
                    }
                }
                // The animationTick guard makes this trigger fire once; ticks 11 and up are the
                // result phase that drawDrillOverlay draws.
                if( idx == 0 && step == 4 && ballY < 235 && animationTick < 11 )
                {
                    animationTick=11;
                    showTip=true;
                    break;
                }
                // Step 5 is what lets key 5 shoot in world 1 (see handleDrillKey).
                if( idx == 1 && step == 4 && ballY < 235 )
                    step=5;
                break;
            case 2: case 3:
                for( byte i=0; i<2; i++ )
                {
                    if( step == i && Math.abs(ballX-105) < 5 && Math.abs(ballY-(165-30*i)) < 10 &&
                        ((i%2 == 1 && players[0].dirX > 0) || (i%2 == 0 && players[0].dirX < 0)) )
                    {
                        step=(byte)(i+1);
                        animationTick=1;
                        break;
                    }
                }

                if( idx == 2 && step == 2 && ballY < 235 )
                    step=3;
                 break;
             case 4: case 5:
                 players[0].dirY=0;
                 Combatant.autoChase=false;
                 // In case 5 a cueOffset of 0 cannot take this branch. Passing y 220 while not in
                 // collision moves to tick 11 without showTip, so drawDrillOverlay shows the two-option
                 // uiTexts[16] dialog.
                 if( ballY < 120 && animationTick < 11 && !(cueOffset==0 && idx==5) )
                 {
                     animationTick=11;
                     showTip=true;
                     break;
                 }
                 if( ballY < 220 && !inCollision && animationTick < 11 )
                 {
                     animationTick=11;
                 }
                 break;
             default:
                 break;
        }
    }


    private void drawDrillOverlay(Graphics g)
    {
        // animationTick 1..9 shows uiTexts[20] and drops back to 0 at 10. Ticks 11..29 show the
        // result box, and tick 30 holds the dialog that handleDrillKey drives.
        if ( animationTick!=0 )
        {
            if ( animationTick<11 )
            {
                drawString(g, uiTexts[20], 5, 17, Graphics.TOP|Graphics.LEFT, 0);
                if ( ++animationTick==10 )animationTick=0;
            }else
                if ( animationTick<30 )
                {
                    animationTick++;
                    menuSelection=0;
                    if ( showTip )
                    {
                        if ( world<5 ) menuSelection=2;
                        else menuSelection=1;
						if ( mode<=world ) mode=(byte)(world+1);
                        g.setColor(-1);
                        g.fillRect(34,5, 60,30);
                        g.setColor(0xFF000000);
                        g.drawRect(34,5, 60,30);
                        drawString(g, uiTexts[19], 64, 15, Graphics.TOP|Graphics.HCENTER, 0);
                        doneMask |= 1<<world;
                    }
                }else if ( animationTick==30 )
                {
                    chargeActive=false;
                    players[0].dirX=0;
                    String[] ss=new String[3];
                    ss[0]=uiTexts[18];	ss[1]=uiTexts[17];
                    if ( showTip )
                    {
                       String s = uiTexts[21];
                        if ( world<5 )
                        {
                            ss[2] = uiTexts[14];
                            drawMenu(g, s, ss, menuSelection, 3);
                        }else
                            drawMenu(g, s, ss, menuSelection, 2);
                    }else
                        drawMenu(g, uiTexts[16], ss, menuSelection, 2);
                }
        }
        // the help box shows the current world's lines, or the last set once every world is done
        byte cc=-1;
        if ( pendingClip ) cc=world;
        else if ( (doneMask&0x3F)==0x3F) cc=6;
        if ( cc<0 ) return;

        int nL=drillTexts[cc].length;
        g.setColor(-1);
        g.fillRect(3, 3, 121, nL*7+7);
        g.setColor(0xFF000000);
        g.drawRect(3, 3, 121, nL*7+7);
        for( int i=0; i<nL; i++ )
            drawString(g, drillTexts[cc][i], 64,8+i*7, Graphics.TOP|Graphics.HCENTER, 0);
    }




    private void handleDrillKey( int key )
    {
        // At tick 30 keys only move and confirm the dialog. The range is 0..2 when a next-world
        // option is shown, else 0..1, matching the count passed to drawMenu.
        if ( animationTick==30 )
        {
            if ( key==Canvas.KEY_NUM2||key==-1 )
            {
                menuSelection--;
                playSound(7);
            }else if ( key==Canvas.KEY_NUM8||key==-2 )
            {
                menuSelection++;
                playSound(7);
            }
            if ( menuSelection<0 ) menuSelection=0;
            if ( showTip && world<5)
            {
                if ( menuSelection>2 ) menuSelection=2;
            }else
            {
                if ( menuSelection>1 ) menuSelection=1;
            }


            if( key == -7 || key==Canvas.KEY_NUM4||key==Canvas.KEY_NUM5||key==Canvas.KEY_NUM6 )
            {
                // Progress is saved before any choice. Choice 0 replays the world, 1 calls
                // returnToMenu(2), and 2 moves to the next world.
                saveData();
                if ( menuSelection==0 )
                    startDrill();
                else if ( menuSelection==1 ) returnToMenu(2);
                else if ( menuSelection==2 )
                {
                    world++;
                    startDrill();
                }
                menuFrame=128;
                playSound(8);
            }
            return;
        }
        if ( key==-7 )
        {
                              menuReturn = 8;
                              screenState    = 4;
                              resetMenu();
            return;
        }


        if ( pendingClip )
        {
            pendingClip=false;
            return;
        }

        switch( key )
        {
            case Canvas.KEY_NUM1:
                if ( chargeActive )
                 {
                     chargeActive=false;
                     players[activePlayer].frame=2;
                     Combatant.dribbleReach=2;

                }else if ( world<4 )
                {
                    chargeActive=true;
                }
                break;
            case Canvas.KEY_NUM2:
                if ( canInput&&!animating )
                    if((world == 2 && (step == 3)) || (world == 3 && (step == 3) ))
                    {
                         prepareShot();
                         playSound( 1 );
                    }
                    break;
            case Canvas.KEY_NUM4:
                // Outside a collision, keys 4 and 6 set the direction. Inside one they shift
                // cueOffset within -1..1, mirrored for headings 5 and up, and only while
                // Combatant.power exceeds 7.
                if ( !inCollision ){dirX=1;forceTurn=1;}
                else
                    if ( players[activePlayer].heading < 5)
                    {
                        if( cueOffset<1 && Combatant.power>7 )
                            cueOffset++;
                    }else if( cueOffset>-1 && Combatant.power>7 )
                        cueOffset--;
                break;
            case Canvas.KEY_NUM5:
                if ( !animating&&canInput )
                {
                    if ( world == 1 && step == 5 )
                    {
                      passRequested = true;
                      animationTick = 11;
                      passToTarget();
                      if ( targetVisible )showTip=true;
                      chargeActive=false;
                      players[activePlayer].state=0;
                    }else
                    if ( world == 3 && step == 2)
                    {
                        passRequested = true;
                        passToTarget();
                        if( targetVisible )
                        {
                            animationTick = 1;
                            step = 3;
                        }

                        chargeActive=false;
                        players[activePlayer].state=0;
                    }
                }
                break;
            case Canvas.KEY_NUM6:
                if ( !inCollision  ){dirX=-1;forceTurn=1;}
                else
                    if ( players[activePlayer].heading < 5)
                    {
                        if( cueOffset>-1 && Combatant.power>7 )
                            cueOffset--;
                    }else if( cueOffset<1 && Combatant.power>7 )
                        cueOffset++;
                break;
            case Canvas.KEY_NUM8:
                if ( canInput&&!animating )
                {
                    if ( world > 3 && players[0].heading > 0 && players[0].heading < 4)
                    {
                        keyHeld = true;
                        cueOffset = 0;
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * teamDraft[0] is the seed. Slots 1 to 31 get distinct values by redrawing until no earlier slot
     * matches, so teamDraft needs 32 entries. With a seed in 0..31 the result is a permutation of
     * 0..31, and the last slot has one free value in 32.
     */
    private void shuffleCupTeams()
    {
        resetCup();
        turnStep=1;
        teamDraft[0]=cursorCol;
        for( byte i=1; i<32; i++)
        {
            unique = false;
            while (!unique)
            {
                unique = true;
                teamDraft[i] = (byte)randomInt(32);
                for( byte j=0; j<i; j++)
                    if (teamDraft[j] == teamDraft[i])unique = false;
            }
        }
    }


    /**
     * Picks the nearest other player (never index 7) whose direction fits the facing: dir 0 wants a
     * cosine above 80 percent, dir 1 one between 10 and 80. On a match, targetVisible is set and
     * targetVX, targetVY and passTarget point at that player; otherwise targetVX and targetVY stay
     * the facing vector.
     */
    private void findTarget( int dir )
    {
        byte[] d=Combatant.dirTable;
        targetVisible=false;
        bestDist=1000;
        headingIndex = (short)players[ activePlayer ].heading;
        targetVX  = (short)d[ headingIndex*2 ];
        targetVY = (short)d[ headingIndex*2+1 ];

        // On screen 2 all eight players are scanned; elsewhere only the first playerCount are.
        if( screenState == 2 )frameTick=8;
        else frameTick=playerCount;
        for( byte i = 0; i < frameTick; i++ )
        {
            if ( i == activePlayer )continue;
            if( i == 7 ) continue;

            distX   = (short)(players[ i ].posX - players[ activePlayer ].posX);
            distY   = (short)(players[ i ].posY - players[ activePlayer ].posY);
            distToBall   = isqrt( distX * distX + distY * distY );
            // Using <= lets a later player at equal distance replace an earlier one.
            if( distToBall<=bestDist )
            {
                // cosine between the facing and the direction to the player, in percent
                lengthProduct=isqrt(d[headingIndex*2] * d[ headingIndex*2 ] + d[ headingIndex*2+1 ]*d[ headingIndex*2+1 ]) * distToBall;
                // Example: facing (2,0) and a player 3 across and 4 down give 100*6/(2*5) = 60,
                // which is a dir 1 match only.
                if( lengthProduct!=0 )
                    dotProduct = (short)( 100*( (d[headingIndex*2] * distX + d[ headingIndex*2+1 ]*distY) )/(lengthProduct) );
                if( dir == 0 && dotProduct > 80)
                {
                    targetVisible = true;
                    bestDist = (short)distToBall;
                    targetVX = distX;
                    targetVY = distY;
                    passTarget=i;
                }
                else if( dir == 1 && dotProduct <= 80 && dotProduct > 10 )
                {
                    targetVisible = true;
                    bestDist = (short)distToBall;
                    targetVX = distX;
                    targetVY = distY;
                    passTarget=i;
                }
            }
        }
    }


    private void passToTarget()
    {
        players[ activePlayer ].frame = (activePlayer != 7) ? (byte)1 : (byte)12;
        players[ passTarget ].heading = 2;
        Combatant.sumDX = targetVX;
        Combatant.sumDY = targetVY;
        Combatant.vectorIndex = 2*players[ activePlayer ].heading;
        if ( targetVisible )
        {
            distToBall = isqrt(Combatant.sumDX*Combatant.sumDX + Combatant.sumDY*Combatant.sumDY);
            Combatant.maxStep = (byte)(distToBall>>3);
            if( Combatant.maxStep==0 ) Combatant.maxStep=1;
        }
        else
             Combatant.maxStep = 7;
        shotMode=0;
        playSound(0);
    }


    final void releaseKeeper( int passer )
    {
        loftedPass=true;
        animating=true;
        Combatant.mode=0;
        Combatant.stage=0;
        Combatant.power=10;
        int roll = randomInt(10);
        if ( roll==0 ) passTarget=13;
        else if ( roll==1 ) passTarget=14;
        else if ( roll<=4 ) passTarget=10;
        else if ( roll<=7 ) passTarget=12;
        else        passTarget=11;
        awayActivePlayer = passTarget;
        distX = (short)(players[passTarget].posX - players[passer].posX);
        distY = (short)(players[passTarget].posY - players[passer].posY);
        Combatant.sumDX = distX;
        Combatant.sumDY = distY;
        Combatant.maxStep = (byte)(isqrt(Combatant.sumDX*Combatant.sumDX + Combatant.sumDY*Combatant.sumDY)>>3);
        if( Combatant.maxStep==0 ) Combatant.maxStep=1;
        shotMode=0;
        playSound(0);
    }

    /**
     * True when no player 0 to 6 lies within 10 pixels sideways of the line from passer to the nearest
     * target among indices 8 to 14; false when no target lies in that direction. With dir 1, only a
     * passer whose canPassForward is set can pass.
     */
    final  boolean isLineClear( int passer, int dir )
    {
        bestDist=1000;
        if ( dir==1&&!players[passer].canPassForward ) return false;

        for( byte i = 8; i < 15; i++ )
        {
            if( i != passer )
            {
                distX  = (short)(players[ i ].posX - players[ passer ].posX);
                distY  = (short)(players[ i ].posY - players[ passer ].posY);

                distToBall = isqrt( distX * distX + distY * distY );
                // dir 0 takes only targets at or above the passer (smaller posY), and dir 1 only those
                // at or below. The nearest one wins and is kept in backTarget or forwardTarget for
                // passBall.
                if ( ( (dir==0&&players[i].posY<=players[passer  ].posY)||
                       (dir==1&&players[i].posY>=players[passer  ].posY) ) && distToBall < bestDist )
                {
                     bestDist = (short)distToBall;
                     lineDX  = distX;
                     lineDY  = distY;
                     lineCross  = players[ passer ].posX*players[ i ].posY-players[ i ].posX*players[ passer ].posY;
                     if ( dir==1 )forwardTarget=(byte)i;
                     else backTarget=(byte)i;
                }

            }
        }
        // With no target in that direction there is no line to pass along.
        if ( bestDist==1000 ) return false;
        // A target level with the passer would otherwise divide by zero below.
        if ( lineDY==0 ) lineDY=1;
        // line through the passer and the chosen target: x = slope * y + offset
        lineSlope = lineDX/lineDY;
        lineOffset = lineCross/lineDY;
        for( byte i = 0; i < 7; i++ )
        {
            // The test covers the whole line through both points, not just the stretch between
            // passer and target.
            if ( Math.abs(players[ i ].posY*lineSlope+lineOffset-players[ i ].posX )<10 )
            {
               return false;
            }
        }

         return true;
    }

    final void passBall( int passer, int dir )
   {
       if( dir==1)
       {
           Combatant.sumDX = (short)(players[ forwardTarget ].posX - players[ passer ].posX);
           Combatant.sumDY = (short)(players[ forwardTarget ].posY - players[ passer ].posY);
           passTarget=forwardTarget;
       }
       else
       {
           Combatant.sumDX = (short)(players[ backTarget ].posX - players[ passer ].posX);
           Combatant.sumDY = (short)(players[ backTarget ].posY - players[ passer ].posY);
           passTarget=backTarget;
       }
       players[ passer ].frame = 1;
       Combatant.mode=0;
       Combatant.stage=0;
       Combatant.power=8;
       loftedPass=true;
       animating=true;
       awayActivePlayer=passTarget;
       distToBall = isqrt(Combatant.sumDX*Combatant.sumDX + Combatant.sumDY*Combatant.sumDY);
       Combatant.maxStep = (byte)(distToBall/10);
       if( Combatant.maxStep==0 ) Combatant.maxStep=1;
       players[passer].pendingHit = false;
       players[passer].state = 0;
        playSound(0);
   }


    private void prepareShot()
    {
        shotTaken = true;
        chargeActive=false;

        Combatant.mode=2;
        players[activePlayer].frame = (activePlayer != 7) ? (byte)6 : (byte)12;
        players[activePlayer].state = 0;

        ballSpeed = players[activePlayer].powerRating;
        Combatant.sumDX   = (short)(targetX - ballX );
        Combatant.sumDY   = (short)(18 - ballY);

        shotDistance = isqrt(Combatant.sumDX*Combatant.sumDX + Combatant.sumDY*Combatant.sumDY);
        // weaker players take more steps
        Combatant.maxStep = (byte)(shotDistance >> 3);
        // Example: 160 pixels at powerRating 50 gives 20+3 = 23 steps; powerRating 75 or more adds nothing.
        if ( ballSpeed<55 ) Combatant.maxStep+=3;
        else if ( ballSpeed<65 ) Combatant.maxStep+=2;
        else if ( ballSpeed<75 )Combatant.maxStep+=1;
        if( Combatant.maxStep == 0 )Combatant.maxStep = 1;
    }


    final void shootBall( int shooter )
    {
        players[shooter].frame = 5;
        shotTaken = true;
        Combatant.mode = 2;
        animating = true;
        ballSpeed = players[ shooter ].powerRating;
        Combatant.sumDX = (short)(targetX - ballX);
        Combatant.sumDY = (short)(423 - ballY);

        shotDistance = isqrt(Combatant.sumDX*Combatant.sumDX + Combatant.sumDY*Combatant.sumDY);
        Combatant.maxStep = (byte)(shotDistance >> 3);
        if ( ballSpeed<55 ) Combatant.maxStep+=3;
        else if ( ballSpeed<65 ) Combatant.maxStep+=2;
        else if ( ballSpeed<75 )Combatant.maxStep+=1;
        if( Combatant.maxStep == 0 )Combatant.maxStep = 1;
        players[shooter].pendingHit = false;
        players[shooter].state = 0;

        playSound(1);
    }


    private void throwIn( int thrower, int receiver )
    {
        try{
        players[ thrower ].frame = 10;
        Combatant.mode=3;
        Combatant.stage=0;
        animating=true;
        Combatant.sumDX = (short)(players[ receiver ].posX - players[ thrower ].posX);
        Combatant.sumDY = (short)(players[ receiver ].posY - players[ thrower ].posY);
        distToBall = isqrt(Combatant.sumDX*Combatant.sumDX + Combatant.sumDY*Combatant.sumDY);
        Combatant.maxStep = (byte)(distToBall >> 3);
        if( Combatant.maxStep==0 ) Combatant.maxStep=1;
        }
        catch ( Exception ex )
        {
        }
    }


    /**
     * Picks a new active player, never index 7. It tries the nearest ahead within 25 pixels across
     * the ball, then the nearest ahead at any x, then the nearest by |posY - ballY|. "Ahead" means
     * posY - ballY above -5, and 127 caps the distance.
     */
    private void selectPlayer()
    {
        slideActive = false ;
        players[activePlayer].slideTicks = 0;
        players[activePlayer].slideCooldown = 1;

        byte player = activePlayer;
        int playerDist = 127;

        for( int i=0; i<8; i++ )
        {
            players[i].zone=1;
            if ( i == player || i == 7 ) continue;
            if( Math.abs(players[ i ].posX - ballX) < 25 &&  players[ i ].posY-ballY>-5 &&  players[ i ].posY-ballY<playerDist )
            {
                player = (byte)i;
                playerDist = players[ i ].posY- ballY;
            }
        }
         if( player == activePlayer )
         {
             playerDist = 127;
             for( int i=0; i<8; i++ )
             {
                 if ( i == player || i == 7 ) continue;
                 if( players[ i ].posY-ballY>-5 &&  players[ i ].posY-ballY<playerDist )
                 {
                   player = (byte)i;
                   playerDist = Math.abs(players[ i ].posY-ballY);
                 }
             }
         }

        if( player == activePlayer )
        {
            playerDist = 127;
            for( int i=0; i<8; i++ )
            {
                if ( i == player || i == 7 ) continue;
                 if( Math.abs(players[i].posY-ballY) < playerDist )
                {
                    player = (byte)i;
                    playerDist = Math.abs(players[ i ].posY- ballY);
                }
            }
        }

        // A change blocks switching again and sets switchDelay to 5.
        if ( activePlayer!=player )
        {
            activePlayer=player;
            canSwitch=false;
            switchDelay=5;
        }



        for( int i=0; i<8; i++ )
        {
            players[ i ].zone=1;
        }
    }


     final void clearCounters()
    {
        awayForwardPress=awayMidfieldPress=awayRunners=passCount=escortCount=homeDefenderPress=homeRunners=comboCount=homeForwardPress=homeMidfieldPress=homeOverlaps=0;
    }


    final void resetFlags()
    {
        passRequested=animating=inCollision=powerShot=loftedPass=shotTaken=
                ready=lobShot=headerActive=targetVisible=keyHeld=false;
        shotCharge=0;
        aimX=0;
    }

    // Called as play stops for a restart scene. The callers and phase 5 set and clear all the
    // scene's state themselves (resetFlags runs at the end of phase 5), and the goal cue that
    // plays just before must not be cut, so nothing is left to flush here.
    private void flushScene()
    {
    }

    // Called at the start of each penalty kick.
    final void stopVibration()
    {
        try
        {
            DeviceControl.stopVibra();
        }
        catch (Exception e)
        {
        }
    }


    // integer square root, bit by bit
    static final int isqrt( int i1 )
    {
        int root = 0;
        for ( int bit = 0x00010000; bit != 0; bit >>= 2 )
        {
            int trial = root + bit;
            root >>= 1;
            if ( trial <= i1 ) {
                i1 -= trial;
                root += bit;
            }
        }
        return root;
    }


    protected final void keyRepeated( int keyCode ){}


    protected final void keyReleased( int keyCode )
    {
          switch ( screenState )
          {
              case 2:
              case 8:case 9:
                    if ( dirX!=0 && pressCount>1 && players[activePlayer].zone==0 && turnFlag==1 )
                    {
                        turnFlag=0;
                        players[activePlayer].heading -= dirX;
                        players[activePlayer].heading &= 7;
                        dirX = 0;
                    }
                    pressCount=0;
                    dirX = 0;
                    // Releasing 8 after arming it in handleDrillKey starts the collision phase, with the
                    // current heading frozen in kickDirection.
                    if ( keyCode==Canvas.KEY_NUM8 && keyHeld )
                    {
                        keyHeld=false;
                        inCollision=true;
                        chargeActive=false;
                        kickDirection=players[activePlayer].heading;
                        players[activePlayer].state=0;
                        playSound(0);
                    }
                    break;
              case 4:
                  // Pause screen: 0 returns to menuReturn, 1 calls returnToMenu(0) and returns at
                  // once, and 2 goes to screen 5. Choices 0 and 2 also call resetMenu.
                  if ( keyCode==Canvas.KEY_NUM5 )
                  {
                    playSound(8);
                    if ( menuSelection==0 )screenState=menuReturn;
                    else if ( menuSelection==2 )
                    {
                        screenState=5;
                    }else
                       if ( menuSelection==1 )
                       {
                           returnToMenu(0);
                           return;
                        }
                    resetMenu();
                  }
                  break;
              case 7:
                  // Reacts to keys 1 to 6 only on the home side, before the shot is taken and before
                  // kickState reaches 2.
                  if ( !isAwayTeam )
                     if ( !shotTaken&&kickState<2&&keyCode>=Canvas.KEY_NUM1&&keyCode<=Canvas.KEY_NUM6 )
                     {
                         keyHeld = false;
                         shotTaken=true;
                         players[ activePlayer ].state=0;
                         kickFrame=0;
                        if ( ballSpeed<3 ) hitCountdown=13;
                        else hitCountdown=8;
                        aimDirection=(byte)(randomInt(6)+1);
                     }
              break;
              default:
                  break;
          }
    }

    protected final void keyPressed(int key) {
        switch (screenState) {
            case 1: {
                // This screen takes keys only while stateTimer is negative. Key 1 cycles blinkTimer
                // through 0..3, and any other key sets stateTimer to 0.
                if (stateTimer >= 0) break;
                if (key == Canvas.KEY_NUM1) {
                    this.blinkTimer = (byte)(this.blinkTimer + 1);
                    if (this.blinkTimer > 3) {
                        this.blinkTimer = 0;
                    }
                    GameLoop.setupTeams();
                    break;
                }
                this.stateTimer = (byte)0;
                break;
            }
            case 9: 
            case 2: {
                this.handleGameKey(key);
                break;
            }
            case 10: {
                // With the list closed, keys do nothing until timeout exceeds 5. tipIndex
                // then cycles 0..7 and play goes to screenState 3.
                if (!listOpen) {
                    if (this.timeout > 5) {
                        this.tipIndex = (byte)(this.tipIndex + 1);
                        if (this.tipIndex >= 8) {
                            this.tipIndex = (byte)0;
                        }
                        this.screenState = (byte)3;
                    }
                } else if (key == -7) {
                    this.listIndex = (byte)(this.listIndex + 1);
                    if (this.listIndex >= 8) {
                        this.listIndex = (byte)0;
                        this.returnToMenu(0);
                    }
                } else if (key == -6) {
                    this.listIndex = (byte)(this.listIndex - 1);
                    if (this.listIndex < 0) {
                        this.listIndex = (byte)0;
                        this.returnToMenu(0);
                    }
                }
                break;
            }
            case 3: {
                // Key presses are ignored here while phaseWait is nonzero.
                if (GameLoop.phaseWait != 0) break;
                if (key == -7) {
                    menuReturn = screenState;
                    screenState = (byte)4;
                    resetMenu();
                    break;
                }
                boolean isSelectKey = key == Canvas.KEY_NUM5 || key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8;
                switch (phase) {
                    case 0: {
                        if (this.phaseStep == 0) {
                            this.phaseStep = (byte)1;
                            GameLoop.phaseWait = 1;
                        }
                        break;
                    }
                    case 1: {
                        if (!this.canSelectA|| !isSelectKey || this.players[this.activePlayer].dirX != 0 || this.players[this.activePlayer].dirY != 0) break;
                        this.phaseStep = (byte)16;
                        break;
                    }
                    case 6: {
                        this.halfTime = false;
                        this.showResult = false;
                        this.kickoffAway = true;
                        this.phaseStep = (byte)1;
                        break;
                    }
                    case 8: {
                        this.showResult = true;
                        this.kickoffHome = true;
                        this.phaseStep = (byte)1;
                        break;
                    }
                    case 2: {
                        if (!this.alive|| !isSelectKey) break;
                        this.phaseStep = (byte)16;
                        break;
                    }
                    case 3: {
                        if (!this.canSelectC|| !isSelectKey) break;
                        this.phaseStep = (byte)16;
                        break;
                    }
                    case 4: {
                        if (!isSelectKey) break;
                        this.phaseStep = (byte)16;
                        break;
                    }
                    case 7: {
                        if (page == 0) {
                            if (goalsOffsetA != 0 || awayScore != 0) {
                                page = (byte)1;
                                break;
                            }
                        }
                        if (page == 1) {
                            if (digit > 10) {
                                page = (byte)2;
                                break;
                            }
                        }
                        if (GameLoop.hasChoice) {
                            this.returnToMenu(0);
                            break;
                        }
                        if (!GameLoop.cupMode) break;
                        this.returnToMenu(1);
                    }
                }
                break;
            }
            case 4: {
                switch (key) {
                    case -7: {
                        this.playSound(8);
                        // menuSelection stays in 0..2. Selection 1 returns at once, because
                        // returnToMenu has already set the next screen and menu.
                        if (menuSelection == 0) {
                            this.screenState = this.menuReturn;
                        } else if (menuSelection == 2) {
                            this.screenState = (byte)5;
                        } else if (menuSelection == 1) {
                            this.returnToMenu(0);
                            return;
                        }
                        this.resetMenu();
                        break;
                    }
                    case -2: 
                    case Canvas.KEY_NUM6: 
                    case Canvas.KEY_NUM8: {
                        if (this.menuSelection >= 2) break;
                        this.playSound(7);
                        this.menuSelection = (byte)(this.menuSelection + 1);
                        break;
                    }
                    case -1: 
                    case Canvas.KEY_NUM2: 
                    case Canvas.KEY_NUM4: {
                        if (this.menuSelection <= 0) break;
                        this.playSound(7);
                        this.menuSelection = (byte)(this.menuSelection - 1);
                    }
                }
                break;
            }
            case 6: {
                this.handleMenuKey(key);
                break;
            }
            case 8: {
                this.handleDrillKey(key);
                break;
            }
            case 7: {
                this.handleShootoutKey(key);
                break;
            }
        }
    }

    private void handleGameKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM1: {
                if (this.activePlayer == 7) break;
                if (this.chargeActive) {
                    this.chargeActive = false;
                    this.players[this.activePlayer].setFrame((byte)2);
                    this.players[this.activePlayer].moving = false;
                    Combatant.autoChase = false;
                    Combatant.dribbleReach = 2;
                    autoChaseDelay = (byte)-1;
                    this.canSwitch = true;
                    break;
                }
                this.chargeActive = true;
                this.canSwitch = false;
                break;
            }
            case Canvas.KEY_NUM2: {
                if (!this.canInput) {
                    this.selectPlayer();
                    break;
                }
                if (!this.animating) {
                    if (this.players[this.activePlayer].posY > 220) {
                        this.powerShot = true;
                        this.cueOffset = (byte)0;
                        this.kickDirection = (byte)2;
                        this.chargeActive = false;
                        this.playSound(0);
                        break;
                    }
                    if (this.players[this.activePlayer].posY < 130) {
                        this.prepareShot();
                        this.players[this.activePlayer].steerLockTicks = (byte)1;
                        this.playSound(1);
                        break;
                    }
                    this.inCollision = true;
                    this.chargeActive = false;
                    this.kickDirection = (byte)2;
                    this.shotCharge = (byte)8;
                    if (this.ballX < 61) {
                        this.cueOffset = (byte)-1;
                    } else if (this.ballX > 240) {
                        this.cueOffset = (byte)1;
                    }
                    this.players[this.activePlayer].state = (byte)0;
                    this.players[this.activePlayer].steerLockTicks = (byte)1;
                    this.playSound(0);
                    break;
                }
                // Acts only when the ball is within 5 pixels of the player on both axes and
                // neither headerActive nor headerPending is set. It also needs aimX of at least 6.
                if (Math.abs(this.ballY - this.players[this.activePlayer].posY) < 6 && Math.abs(this.ballX - this.players[this.activePlayer].posX) < 6 && !this.headerActive && !this.headerPending) {
                    this.chargeActive = false;
                    if (this.aimX >= 6) {
                        this.lobShot = false;
                        this.headerActive = true;
                        this.animating = false;
                        this.passRequested = false;
                        this.inCollision = false;
                        GameLoop.shotTaken = false;
                        this.targetVisible = false;
                        this.kickDirection = (byte)2;
                        this.players[this.activePlayer].frame = (byte)7;
                        this.playSound(1);
                    }
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM4: {
                GameLoop.autoChaseDelay = (byte)0;
                Combatant.autoChase = false;
                if (this.slideActive) break;
                if (!this.inCollision) {
                    GameLoop.dirX = (byte)1;
                    GameLoop.forceTurn = (byte)1;
                    break;
                }
                if (this.players[this.activePlayer].heading < 5) {
                    if (this.cueOffset < 1 && Combatant.power > 7) {
                        this.cueOffset = (byte)(this.cueOffset + 1);
                    }
                    break;
                }
                if (this.cueOffset <= -1 || Combatant.power <= 7) break;
                this.cueOffset = (byte)(this.cueOffset - 1);
                break;
            }
            case Canvas.KEY_NUM5: {
                if (this.animating || !this.canInput) {
                    if (this.activePlayer != 7 && this.players[this.activePlayer].slideTicks == 0 && this.players[this.activePlayer].slideCooldown == 0) {
                        GameLoop.autoChaseDelay = (byte)0;
                        Combatant.autoChase = false;
                        this.slideActive = true;
                        this.players[this.activePlayer].frame = (byte)8;
                        this.players[this.activePlayer].slideTicks = (byte)1;
                    }
                    break;
                }
                // Near the top (posY below 85) and outside the 61..240 band, the left and right
                // sides choose kickDirection 0 and 4. Elsewhere the dialog opens unless slideActive is set.
                if (this.players[this.activePlayer].posY < 85 && (this.players[this.activePlayer].posX < 61 || this.players[this.activePlayer].posX > 240)) {
                    if (this.players[this.activePlayer].posX < 61) {
                        this.chargeActive = false;
                        GameLoop.keyHeld = false;
                        this.lobShot = true;
                        this.crossTaker = this.activePlayer;
                        this.kickDirection = (byte)0;
                        this.cueOffset = (byte)0;
                        this.playSound(0);
                    } else if (this.players[this.activePlayer].posX > 240) {
                        this.chargeActive = false;
                        GameLoop.keyHeld = false;
                        this.lobShot = true;
                        this.crossTaker = this.activePlayer;
                        this.kickDirection = (byte)4;
                        this.cueOffset = (byte)0;
                        this.playSound(0);
                    }
                } else if (!this.slideActive) {
                    GameLoop.passRequested = true;
                    this.passToTarget();
                }
                this.chargeActive = false;
                this.players[this.activePlayer].state = (byte)0;
                break;
            }
            case Canvas.KEY_NUM6: {
                GameLoop.autoChaseDelay = (byte)0;
                Combatant.autoChase = false;
                if (this.slideActive) break;
                if (!this.inCollision) {
                    GameLoop.dirX = (byte)-1;
                    GameLoop.forceTurn = (byte)1;
                    break;
                }
                if (this.players[this.activePlayer].heading < 5) {
                    if (this.cueOffset <= -1 || Combatant.power <= 7) break;
                    this.cueOffset = (byte)(this.cueOffset - 1);
                    break;
                }
                if (this.cueOffset >= 1 || Combatant.power <= 7) break;
                this.cueOffset = (byte)(this.cueOffset + 1);
                break;
            }
            case Canvas.KEY_NUM8: {
                if (!this.canInput) break;
                if (this.animating) break;
                GameLoop.keyHeld = true;
                this.cueOffset = (byte)0;
                break;
            }
            case -7: {
                menuReturn = screenState;
                screenState = (byte)4;
                this.resetMenu();
                break;
            }
        }
    }

    private void handleMenuKey(int key) {
        int count;
        switch (key) {
            case -6: {
                int needsExit = 0;
                switch (menuState) {
                    case 7: {
                        GameLoop.setupTeams();
                        menuState = (byte)6;
                        break;
                    }
                    case 9: {
                        if (GameLoop.cupMode) {
                            menuState = (byte)8;
                            break;
                        }
                        needsExit = 1;
                        break;
                    }
                    default: {
                        needsExit = 1;
                    }
                }
                if (needsExit != 0) {
                    GameLoop.menuState = 1;
                    this.saveData();
                    this.resetMenu();
                    this.tutorialMode = false;
                    GameLoop.trainingMode = false;
                    GameLoop.hasChoice = false;
                    GameLoop.cupMode = false;
                    this.listOpen = false;
                    this.resetState(2);
                    GameLoop.menuFrame = 128;
                    return;
                }
                // falls through
            }
            case -7: 
            case Canvas.KEY_NUM5: {
                if ((menuState != 6 || !GameLoop.isAwayTeam || GameLoop.awayIndex != GameLoop.cursorCol) && (menuState != 4 || menuSelection != 2)) {
                    this.playSound(8);
                }
                break;
            }
            case -2: 
            case Canvas.KEY_NUM6: 
            case Canvas.KEY_NUM8: {
                menuSelection = (byte)(menuSelection + 1);
                blink = (byte)1;
                if (menuState == 8 && turnStep == 0 && menuSelection == 1) {
                    menuSelection = (byte)2;
                }
                playSound(7);
                break;
            }
            case -1: 
            case Canvas.KEY_NUM2: 
            case Canvas.KEY_NUM4: {
                menuSelection = (byte)(menuSelection - 1);
                blink = (byte)1;
                if (menuState == 8 && turnStep == 0 && menuSelection == 1) {
                    menuSelection = (byte)0;
                }
                playSound(7);
                break;
            }
        }
        boolean wraps = false;
        count = 1;
        switch (menuState) {
            case 1: {
                count = this.mainMenuItems.length;
                wraps = true;
                break;
            }
            case 3: {
                count = this.drillMenuItems.length;
                break;
            }
            case 4: {
                count = this.settingsMenuItems.length;
                break;
            }
            case 8: {
                count = this.cupMenuItems.length;
            }
        }
        if (!wraps) {
            if (menuSelection < 0) {
                menuSelection = (byte)0;
            }
            if (menuSelection >= count) {
                menuSelection = (byte)(count - 1);
            }
        } else {
            if (menuSelection < 0) {
                menuSelection = (byte)(count - 1);
            }
            if (menuSelection >= count) {
                menuSelection = (byte)0;
            }
        }
        byte step;
        switch (menuState) {
            case 7: {
                if (key == -1 || key == Canvas.KEY_NUM2) {
                    if (cursorPos > 0) {
                        --cursorPos;
                        break;
                    }
                    break;
                }
                if (key == -2 || key == Canvas.KEY_NUM8) {
                    if (cursorPos < 7) {
                        ++cursorPos;
                        break;
                    }
                    break;
                }
                if (key != -7 && key != 53) break;
                GameLoop.setupTeams();
                GameLoop.menuState = (byte)6;
                break;
            }
            case 3: {
                // The first key after pendingClip is consumed and does nothing else.
                if (pendingClip) {
                    pendingClip = false;
                    return;
                }
                if (actionLatch != 0 || key != -7 && key != 53) break;
                // Entries 0..5 can be chosen only up to mode. Entry 6, the last of the
                // seven, returns to menuState 1.
                if (GameLoop.menuSelection < 6) {
                    if (mode >= menuSelection) {
                        GameLoop.world = GameLoop.menuSelection;
                        this.startDrill();
                        GameLoop.tutorialMode = true;
                        cursorCol = 0;
                        awayIndex = 1;
                        blinkTimer = 0;
                        GameLoop.setupTeams();
                        GameLoop.screenState = 1;
                    }
                } else {
                    GameLoop.menuState = 1;
                    this.tutorialMode = false;
                }
                this.resetMenu();
                break;
            }
            case 10: {
                if (key != -7 && key != 53) break;
                this.loadKnockoutPairing();
                GameLoop.stateTimer = (byte)-1;
                GameLoop.screenState = (byte)1;
                this.resetMenu();
                break;
            }
            case 9: {
                if (key == Canvas.KEY_NUM1 && GameLoop.turnStep == 1) {
                    this.shuffleCupTeams();
                    awayIndex = GameLoop.teamDraft[turnStep];
                    blinkTimer = 0;
                    GameLoop.setupTeams();
                    break;
                }
                if (key != -7 && key != 53) break;
                cursorCol = GameLoop.teamDraft[0];
                awayIndex = GameLoop.teamDraft[turnStep];
                blinkTimer = 0;
                GameLoop.setupTeams();
                if (GameLoop.turnStep != 4) {
                    this.stateTimer = (byte)-1;
                    this.screenState = (byte)1;
                } else {
                    this.screenState = (byte)10;
                }
                this.resetMenu();
                System.gc();
                GameLoop.lastMillis = System.currentTimeMillis();
                break;
            }
            case 5: {
                if (this.actionLatch == 0) {
                    if (key != -6) {
                        GameLoop.setupTeams();
                        GameLoop.listOpen = true;
                    }
                    this.actionLatch = (byte)1;
                }
                break;
            }
            case 11: {
                this.resetCup();
                this.returnToMenu(0);
                break;
            }
            case 12: {
                GameLoop.menuState = (byte)1;
                this.resetMenu();
                break;
            }
            case 8: 
            case 1: {
                if (this.actionLatch != 0 || key != -7 && key != 53) break;
                this.actionLatch = (byte)1;
                break;
            }
            case 6: {
                step = 4;
                switch (key) {
                    case -1: 
                    case Canvas.KEY_NUM2: {
                        this.playSound(7);
                        if (!this.isAwayTeam) {
                            if (this.cursorCol % step > 0) {
                                --this.cursorCol;
                            }
                            if (this.cursorCol < 0) {
                                this.cursorCol = (byte)31;
                                break;
                            }
                            break;
                        }
                        if (this.awayIndex % step > 0) {
                            --this.awayIndex;
                        }
                        if (this.awayIndex >= 0) break;
                        this.awayIndex = (byte)31;
                        break;
                    }
                    case -2: 
                    case Canvas.KEY_NUM8: {
                        this.playSound(7);
                        if (!this.isAwayTeam) {
                            if (this.cursorCol % step < step - 1) {
                                ++this.cursorCol;
                            }
                            if (this.cursorCol >= 32) {
                                this.cursorCol = (byte)0;
                                break;
                            }
                            break;
                        }
                        if (this.awayIndex % step < step - 1) {
                            ++this.awayIndex;
                        }
                        if (this.awayIndex < 32) break;
                        this.awayIndex = (byte)0;
                        break;
                    }
                    case -3: 
                    case Canvas.KEY_NUM4: {
                        this.playSound(7);
                        if (!this.isAwayTeam) {
                            this.cursorCol = (byte)(this.cursorCol - step);
                            if (this.cursorCol >= 0) break;
                            this.cursorCol = (byte)(this.cursorCol + 32);
                            break;
                        }
                        this.awayIndex = (byte)(this.awayIndex - step);
                        if (this.awayIndex >= 0) break;
                        this.awayIndex = (byte)(this.awayIndex + 32);
                        break;
                    }
                    case -4: 
                    case Canvas.KEY_NUM6: {
                        this.playSound(7);
                        if (!this.isAwayTeam) {
                            this.cursorCol = (byte)(this.cursorCol + step);
                            if (this.cursorCol < 32) break;
                            this.cursorCol = (byte)(this.cursorCol - 32);
                            break;
                        }
                        this.awayIndex = (byte)(this.awayIndex + step);
                        if (this.awayIndex < 32) break;
                        this.awayIndex = (byte)(this.awayIndex - 32);
                        break;
                    }
                    case Canvas.KEY_NUM3: {
                        GameLoop.cueDir = this.isAwayTeam ? this.awayIndex : this.cursorCol;
                        GameLoop.cursorPos = (byte)0;
                        GameLoop.menuState = (byte)7;
                        break;
                    }
                    case Canvas.KEY_NUM1: {
                        if (GameLoop.cupMode) break;
                        this.blinkTimer = (byte)(this.blinkTimer + 1);
                        if (this.blinkTimer <= 3) break;
                        this.blinkTimer = 0;
                        break;
                    }
                    case -7: 
                    case Canvas.KEY_NUM5: {
                        if (this.actionLatch != 0) break;
                        if (!GameLoop.isAwayTeam) {
                            if (GameLoop.hasChoice) {
                                GameLoop.isAwayTeam = true;
                                this.awayIndex = (byte)((this.cursorCol + 1) % 32);
                                break;
                            }
                            if (GameLoop.cupMode) {
                                GameLoop.actionLatch = (byte)1;
                            }
                            break;
                        }
                        if (!GameLoop.isAwayTeam || this.awayIndex == this.cursorCol) break;
                        GameLoop.actionLatch = (byte)1;
                    }
                }
                GameLoop.setupTeams();
                break;
            }
            case 4: {
                if (actionLatch != 0 || key != -7 && key != 53) break;
                GameLoop.actionLatch = (byte)1;
            }
        }
    }

    /**
     * 32 marks an empty entry, one past the largest pick index (31) the grid can produce.
     * selectedSlot is not cleared here.
     */
    private void resetCup() {
        byte i = 0;
        while (i < 32) {
            GameLoop.teamDraft[i] = 32;
            i = (byte) (i + 1);
        }
        int n = 0;
        while (n < 24) {
            GameLoop.stats[n] = 0;
            ++n;
        }
        int n2 = 0;
        while (n2 < 16) {
            GameLoop.lineup[n2] = 32;
            ++n2;
        }
        int n3 = 0;
        while (n3 < 8) {
            GameLoop.quarterFinalists[n3] = 32;
            ++n3;
        }
        int n4 = 0;
        while (n4 < 4) {
            GameLoop.benchB[n4] = 32;
            ++n4;
        }
        GameLoop.finalists[0] = 32;
        GameLoop.finalists[1] = 32;
        GameLoop.turnStep = 0;
        this.saveData();
    }

    private void advanceTurn() {
        if (GameLoop.turnStep <= 3) {
            GameLoop.stats[16] = (byte)(GameLoop.stats[16] + GameLoop.goalsOffsetA);
            GameLoop.stats[20] = (byte)(GameLoop.stats[20] + GameLoop.awayScore);
            int n = 16 + GameLoop.turnStep;
            GameLoop.stats[n] = (byte)(GameLoop.stats[n] + GameLoop.awayScore);
            n = 20 + GameLoop.turnStep;
            GameLoop.stats[n] = (byte)(GameLoop.stats[n] + GameLoop.goalsOffsetA);
            if (GameLoop.goalsOffsetA > GameLoop.awayScore) {
                GameLoop.stats[0] = (byte)(GameLoop.stats[0] + 3);
                GameLoop.stats[4] = (byte)(GameLoop.stats[4] + 1);
                n = 8 + GameLoop.turnStep;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
            } else if (GameLoop.goalsOffsetA < GameLoop.awayScore) {
                GameLoop.stats[GameLoop.turnStep] = (byte)(GameLoop.stats[GameLoop.turnStep] + 3);
                GameLoop.stats[8] = (byte)(GameLoop.stats[8] + 1);
                n = 4 + GameLoop.turnStep;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
            } else {
                GameLoop.stats[0] = (byte)(GameLoop.stats[0] + 1);
                GameLoop.stats[GameLoop.turnStep] = (byte)(GameLoop.stats[GameLoop.turnStep] + 1);
                GameLoop.stats[12] = (byte)(GameLoop.stats[12] + 1);
                n = 12 + GameLoop.turnStep;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
            }
            int slotA;
            int slotB;
            if (GameLoop.turnStep == 1) {
                slotA = 2;
                slotB = 3;
            } else if (GameLoop.turnStep == 2) {
                slotA = 1;
                slotB = 3;
            } else {
                slotA = 1;
                slotB = 2;
            }
            GameLoop.rollA = this.randomInt(5);
            GameLoop.rollB = this.randomInt(5);
            n = 16 + slotA;
            GameLoop.stats[n] = (byte)(GameLoop.stats[n] + GameLoop.rollA);
            n = 20 + slotA;
            GameLoop.stats[n] = (byte)(GameLoop.stats[n] + GameLoop.rollB);
            n = 16 + slotB;
            GameLoop.stats[n] = (byte)(GameLoop.stats[n] + GameLoop.rollB);
            n = 20 + slotB;
            GameLoop.stats[n] = (byte)(GameLoop.stats[n] + GameLoop.rollA);
            if (GameLoop.rollA == GameLoop.rollB) {
                GameLoop.stats[slotA] = (byte)(GameLoop.stats[slotA] + 1);
                GameLoop.stats[slotB] = (byte)(GameLoop.stats[slotB] + 1);
                n = 12 + slotA;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
                n = 12 + slotB;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
            } else if (GameLoop.rollA > GameLoop.rollB) {
                GameLoop.stats[slotA] = (byte)(GameLoop.stats[slotA] + 3);
                n = 4 + slotA;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
                n = 8 + slotB;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
            } else {
                GameLoop.stats[slotB] = (byte)(GameLoop.stats[slotB] + 3);
                n = 4 + slotB;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
                n = 8 + slotA;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
            }
        }
        if (GameLoop.turnStep == 3) {
            GameLoop.rollA = 0;
            GameLoop.rollB = 0;
            GameLoop.bestIndex = 0;
            GameLoop.secondIndex = 0;
            byte i = 0;
            while (i < 4) {
                if (GameLoop.stats[i] > GameLoop.rollA) {
                    GameLoop.rollB = GameLoop.rollA;
                    GameLoop.rollA = GameLoop.stats[i];
                    GameLoop.secondIndex = GameLoop.bestIndex;
                    GameLoop.bestIndex = i;
                } else if (GameLoop.stats[i] > GameLoop.rollB) {
                    GameLoop.secondIndex = i;
                    GameLoop.rollB = GameLoop.stats[i];
                }
                i = (byte) (i + 1);
            }
            if (GameLoop.bestIndex != 0) {
                if (GameLoop.secondIndex != 0) {
                    GameLoop.cupEliminated = true;
                    this.resetCup();
                    return;
                }
                GameLoop.lineup[0] = GameLoop.teamDraft[0];
                GameLoop.lineup[15] = GameLoop.teamDraft[GameLoop.bestIndex];
            } else {
                GameLoop.lineup[0] = GameLoop.teamDraft[0];
                GameLoop.lineup[15] = GameLoop.teamDraft[GameLoop.secondIndex];
            }
            byte i2 = 0;
            while (i2 < 7) {
                GameLoop.lineup[i2 * 2 + 1] = GameLoop.teamDraft[i2 * 4 + 5];
                GameLoop.lineup[i2 * 2 + 2] = GameLoop.teamDraft[i2 * 4 + 6];
                i2 = (byte) (i2 + 1);
            }
        } else if (GameLoop.turnStep > 3) {
            // In the knockout rounds a loss resets everything. A draw sets gameOver with loadSet
            // 3 and leaves turnStep unchanged, so the same tie comes up again.
            if (GameLoop.goalsOffsetA < GameLoop.awayScore) {
                GameLoop.cupEliminated = true;
                this.resetCup();
                return;
            } else if (GameLoop.goalsOffsetA <= GameLoop.awayScore) {
                this.loadKnockoutPairing();
                GameLoop.gameOver = true;
                GameLoop.loadSet = 3;
                GameLoop.screenState = 1;
                return;
            } else {
                switch (GameLoop.turnStep) {
                    // After a win at turnStep 4, quarterFinalists takes every even lineup entry: quarterFinalists[0] =
                    // lineup[0] and quarterFinalists[1..7] = lineup[2], [4], … [14].
                    case 4: {
                        GameLoop.quarterFinalists[0] = GameLoop.lineup[0];
                        byte b = 1;
                        while (true) {
                            if (b < 8) {
                                GameLoop.quarterFinalists[b] = GameLoop.lineup[b * 2];
                                b = (byte) (b + 1);
                            }
                            else{
                                break;}
                        }
                        break;
                    }
                    // benchB[0] carries slot 0 forward, and benchB[1..3] = quarterFinalists[3], quarterFinalists[5],
                    // quarterFinalists[7].
                    case 5: {
                        GameLoop.benchB[0] = GameLoop.quarterFinalists[0];
                        byte b3 = 1;
                        while (true) {
                            if (b3 < 4) {
                                GameLoop.benchB[b3] = GameLoop.quarterFinalists[b3 * 2 + 1];
                                b3 = (byte) (b3 + 1);
                            }
                            else{
                                break;}
                        }
                        break;
                    }
                    case 6: {
                        // The last pairing is benchB[0] against benchB[2]. Winning at turnStep 7
                        // then clears the run and sets cupWon.
                        GameLoop.finalists[0] = GameLoop.benchB[0];
                        GameLoop.finalists[1] = GameLoop.benchB[2];
                        break;
                    }
                    case 7: {
                        this.resetCup();
                        GameLoop.cupWon = true;
                        return;
                    }
                }
            }
        }
        GameLoop.turnStep = (byte)(GameLoop.turnStep + 1);
        GameLoop.selectedSlot = (byte)(GameLoop.selectedSlot + 1);
        this.saveData();
    }

    private final void computeAverages() {
        GameLoop.lengthProduct = GameLoop.distToBall = GameLoop.lineDX = 0;
        byte i;
        int base = GameLoop.cursorCol * 8 * 5;
        for (i = 0; i < 8; ++i) {
            GameLoop.lengthProduct += GameLoop.playerAttributes[base + i * 5 + 0];
            GameLoop.distToBall += GameLoop.playerAttributes[base + i * 5 + 1];
            GameLoop.lineDX += GameLoop.playerAttributes[base + i * 5 + 2];
        }
        GameLoop.homeSpeed = (byte)(GameLoop.lengthProduct / 8);
        GameLoop.homeReact = (byte)(GameLoop.distToBall / 8);
        GameLoop.homePower = (byte)(GameLoop.lineDX / 8);
        GameLoop.lengthProduct = GameLoop.distToBall = GameLoop.lineDX = 0;
        base = GameLoop.awayIndex * 8 * 5;
        for (i = 0; i < 8; ++i) {
            GameLoop.lengthProduct += GameLoop.playerAttributes[base + i * 5 + 0];
            GameLoop.distToBall += GameLoop.playerAttributes[base + i * 5 + 1];
            GameLoop.lineDX += GameLoop.playerAttributes[base + i * 5 + 2];
        }
        GameLoop.awaySpeed = (byte)(GameLoop.lengthProduct / 8);
        GameLoop.awayReact = (byte)(GameLoop.distToBall / 8);
        GameLoop.awayPower = (byte)(GameLoop.lineDX / 8);
    }

    private void loadKnockoutPairing() {
        switch (GameLoop.turnStep) {
            case 4: {
                GameLoop.cursorCol = GameLoop.lineup[0];
                GameLoop.awayIndex = GameLoop.lineup[1];
                break;
            }
            case 5: {
                GameLoop.cursorCol = GameLoop.quarterFinalists[0];
                GameLoop.awayIndex = GameLoop.quarterFinalists[1];
                break;
            }
            case 6: {
                GameLoop.cursorCol = GameLoop.benchB[0];
                GameLoop.awayIndex = GameLoop.benchB[1];
                break;
            }
            case 7: {
                GameLoop.cursorCol = GameLoop.finalists[0];
                GameLoop.awayIndex = GameLoop.finalists[1];
            }
        }
        GameLoop.blinkTimer = 0;
        GameLoop.setupTeams();
    }

    private void returnToMenu(int mode) {
        GameLoop.images[8] = null;
        GameLoop.images[9] = null;
        GameLoop.images[11] = null;
        GameLoop.images[12] = null;
        GameLoop.images[13] = null;
        GameLoop.images[14] = null;
        GameLoop.images[15] = null;
        GameLoop.images[16] = null;
        System.gc();
        GameLoop.images[6] = new PackedImage("/player.img", true, 0);
        if (GameLoop.images[4] == null) {
            GameLoop.images[4] = new PackedImage("/degrade.img", true, 8);
        }
        if (GameLoop.images[2] == null) {
            GameLoop.images[2] = new PackedImage("/portrait.img", false, 0);
        }
        if (GameLoop.images[5] == null) {
            GameLoop.images[5] = new PackedImage("/flags.img", true, 0);
        }
        if (GameLoop.images[7] == null) {
            GameLoop.images[7] = new PackedImage("/world_cup.img", false, 0);
        }
        if (GameLoop.images[0] == null) {
            GameLoop.images[0] = new PackedImage("/cages_dir_gmloft.img", true, 0);
        }
        if (GameLoop.images[10] == null) {
            GameLoop.images[10] = new PackedImage("/ensemble.img", true, 0);
        }
        System.gc();
        GameLoop.screenState = 6;
        switch (mode) {
            case 0: {
                menuState = (byte)1;
                this.resetState(2);
                break;
            }
            case 1: {
                // advanceTurn decides the next menu. cupEliminated returns to the top menu, cupWon
                // goes to menuState 11 without resetState, turnStep up to 3 goes to menuState 9,
                // and later steps go to menuState 10.
                this.advanceTurn();
                if (cupEliminated) {
                    menuState = (byte)1;
                    this.resetState(2);
                    break;
                }
                if (cupWon) {
                    menuState = (byte)11;
                    break;
                }
                if (turnStep <= 3) {
                    cursorCol = teamDraft[0];
                    awayIndex = teamDraft[turnStep];
                    GameLoop.setupTeams();
                    menuState = (byte)9;
                } else {
                    this.menuState = (byte)10;
                }
                this.resetState(3);
                break;
            }
            case 2: {
                menuState = (byte)3;
                this.resetState(0);
            }
        }
    }

    private void loadStep(final int index, final int set) {
        try {
            System.gc();
            switch (set) {
            case 0:
                switch (index) {
                case 1:
                    images[1] = new PackedImage("/font.img", true, 0);
                    break;
                case 2:
                    images[10] = new PackedImage("/ensemble.img", true, 0);
                    break;
                case 3:
                    images[2] = new PackedImage("/portrait.img", false, 0);
                    break;
                case 4:
                    images[4] = new PackedImage("/degrade.img", true, 8);
                    break;
                case 5:
                    images[5] = new PackedImage("/flags.img", true, 0);
                    break;
                case 6:
                    images[7] = new PackedImage("/world_cup.img", false, 0);
                    break;
                case 7:
                    images[6] = new PackedImage("/player.img", true, 0);
                    break;
                case 8:
                    images[0] = new PackedImage("/cages_dir_gmloft.img", true, 0);
                    break;
                case 9:
                    this.loadSounds();
                    break;
                case 10:
                    this.loadSaveData();
                    this.saveData();
                    break;
                }
                break;
            case 1:
                switch (index) {
                case 1:
                    images[5] = null;
                    images[6] = null;
                    images[7] = null;
                    images[2] = null;
                    images[4] = null;
                    break;
                case 2:
                    images[11] = new PackedImage("/persos.img", true, 0);
                    break;
                case 3:
                    images[12] = new PackedImage("/persos_b.img", true, 0);
                    break;
                case 4:
                    images[9] = new PackedImage("/eclat_drapeau.img", true, 0);
                    break;
                case 5:
                    images[8] = new PackedImage("/goal.img", true, 0);
                    break;
                case 6:
                    images[10] = new PackedImage("/ensemble.img", true, 0);
                    break;
                case 7:
                    images[0] = new PackedImage("/cages_dir_gmloft.img", true, 0);
                    break;
                }
                break;
            case 3:
                switch (index) {
                case 1:
                    images[5] = null;
                    images[6] = null;
                    images[7] = null;
                    images[2] = null;
                    images[4] = null;
                    break;
                case 2:
                    images[13] = new PackedImage("/peno.img", true, 0);
                    break;
                case 3:
                    images[9] = new PackedImage("/eclat_drapeau.img", true, 0);
                    break;
                case 4:
                    images[14] = new PackedImage("/peno_ensemble.img", true, 0);
                    break;
                case 5:
                    images[15] = new PackedImage("/peno_fond.img", false, 0);
                    break;
                case 6:
                    images[16] = new PackedImage("/peno_goal.img", true, 0);
                    break;
                }
                break;
            }
            System.gc();
        } catch (Exception ex) {
        }
    }

    private static final byte[] readResource(final String resPath, final int offset, final int length) {
        byte[] data = null;
        try {
            final InputStream stream = resPath.getClass().getResourceAsStream(resPath);
            data = new byte[length];
            stream.skip(offset);
            new DataInputStream(stream).readFully(data);
            stream.close();
        } catch (Exception e) {
        }
        return data;
    }

    private final void loadSounds() {
        final int[] soundPos = { 0, 20, 39, 68, 165, 204, 306, 335, 356 };
        final int[] soundLen = { 20, 19, 29, 97, 39, 102, 29, 21, 25 };
        try {
            for (int i = 0; i < 9; ++i) {
                sounds[i] = readResource("/soccer.snd", soundPos[i], soundLen[i]);
            }
        } catch (Exception ex) {
        }
    }

    private final void loadTeams() {
        // 256 player records of 13 bytes (5 attribute bytes, 8-char name), then 32 team names of 9 chars
        teamData = readResource("/team3510.dat", 0, 3616);
        for (int i = 0; i < 256; ++i) {
            final char[] str = new char[8];
            for (int j = 0; j < 5; ++j) {
                // playerAttributes holds 5 attribute bytes per player, so player i starts at i * 5 there
                // but at i * 13 in the file.
                playerAttributes[i * 5 + j] = teamData[i * 13 + j];
            }
            for (int j = 0; j < 8; ++j) {
                str[j] = (char) teamData[i * 13 + 5 + j];
            }
            playerNames[i] = new StringBuffer().append(str[0]).append(str[1]).append(str[2]).append(str[3])
                    .append(str[4]).append(str[5]).append(str[6]).append(str[7]).toString();
        }
        for (int i = 0; i < 32; ++i) {
            final char[] str = new char[9];
            for (int j = 0; j < 9; ++j) {
                str[j] = (char) teamData[3328 + i * 9 + j];
            }
            teamNames[i] = new StringBuffer().append(str[0]).append(str[1]).append(str[2]).append(str[3])
                    .append(str[4]).append(str[5]).append(str[6]).append(str[7]).append(str[8]).toString();
            teamNames[i] = teamNames[i].substring(0, GameLoop.nameLengths[i]);
        }
    }

    static final void playSound(final int index) {
        try {
            if (GameLoop.soundOff == 0) {
                if (GameLoop.currentSoundIndex == -1) {
                    GameLoop.currentSound = new Sound(GameLoop.sounds[index], 1);
                    GameLoop.currentSound.play(1);
                    GameLoop.currentSoundIndex = index;
                } else {
                    if (GameLoop.currentSound.getState() == 0) {
                        GameLoop.currentSound.stop();
                    }
                    GameLoop.currentSound.init(GameLoop.sounds[index], 1);
                    GameLoop.currentSound.play(1);
                }
                DeviceControl.stopVibra();
            }
        } catch (Exception ex) {
        }
    }

    private final void loadSaveData() {
        try {
            final RecordStore rs = RecordStore.openRecordStore("SoccerRecord", true);
            if (rs.getNumRecords() > 0) {
                rs.getRecord(1, saveBuffer, 0);
                if ((GameLoop.saveBuffer[0] & 0x1) != 0x0) {
                    GameLoop.soundOff = 1;
                } else {
                    GameLoop.soundOff = 0;
                }
                GameLoop.matchesPlayed = GameLoop.saveBuffer[1];
                GameLoop.level = GameLoop.saveBuffer[2];
                // Out-of-range stored values fall back to defaults: level must be 1 to 5, and mode
                // 0 to 6 (6 once the last drill is done).
                if (GameLoop.level < 1 || GameLoop.level > 5) {
                    GameLoop.level = 1;
                }
                GameLoop.matchLength = (short) (GameLoop.saveBuffer[3] * 6);
                if (GameLoop.matchLength == 0) {
                    GameLoop.matchLength = 180;
                }
                GameLoop.mode = GameLoop.saveBuffer[4];
                if (GameLoop.mode < 0 || GameLoop.mode > 6) {
                    GameLoop.mode = 0;
                }
                GameLoop.turnStep = GameLoop.saveBuffer[5];
                GameLoop.stopMode = GameLoop.saveBuffer[6];
                GameLoop.tipIndex = GameLoop.saveBuffer[7];
                // turnStep picks which of two layouts fills bytes 10 onward. Sets 0 to 3 use 32 +
                // 24 bytes at 10..65; others use 16, 8, 4 and 2 bytes at 10..39. saveData must use
                // the same split.
                if (GameLoop.turnStep <= 3) {
                    for (byte i = 0; i < 32; ++i) {
                        GameLoop.teamDraft[i] = GameLoop.saveBuffer[10 + i];
                    }
                    for (byte i = 0; i < 24; ++i) {
                        GameLoop.stats[i] = GameLoop.saveBuffer[42 + i];
                    }
                } else {
                    int i = 0;
                    while (i < 16) {
                        GameLoop.lineup[i] = GameLoop.saveBuffer[10 + i];
                        ++i;
                    }
                    for (i = 0; i < 8; ++i) {
                        GameLoop.quarterFinalists[i] = GameLoop.saveBuffer[26 + i];
                    }
                    for (i = 0; i < 4; ++i) {
                        GameLoop.benchB[i] = GameLoop.saveBuffer[34 + i];
                    }
                    for (i = 0; i < 2; ++i) {
                        GameLoop.finalists[i] = GameLoop.saveBuffer[38 + i];
                    }
                }
            } else {
                GameLoop.mode = 0;
                rs.addRecord(GameLoop.saveBuffer, 0, 68);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
        System.gc();
    }

    final void saveData() {
        try {
            RecordStore rs = RecordStore.openRecordStore("SoccerRecord", true);
            if (rs.getNumRecords() > 0) {
                GameLoop.saveBuffer[0] = GameLoop.soundOff;
                GameLoop.saveBuffer[1] = GameLoop.matchesPlayed;
                GameLoop.saveBuffer[2] = (byte) GameLoop.level;
                GameLoop.saveBuffer[3] = (byte) (GameLoop.matchLength / 6);
                GameLoop.saveBuffer[4] = GameLoop.mode;
                GameLoop.saveBuffer[5] = GameLoop.turnStep;
                GameLoop.saveBuffer[6] = GameLoop.stopMode;
                GameLoop.saveBuffer[7] = GameLoop.tipIndex;
                if (GameLoop.turnStep <= 3) {
                    for (byte i = 0; i < 32; ++i) {
                        GameLoop.saveBuffer[10 + i] = GameLoop.teamDraft[i];
                    }
                    for (byte i = 0; i < 24; ++i) {
                        GameLoop.saveBuffer[42 + i] = GameLoop.stats[i];
                    }
                } else {
                    int i = 0;
                    while (i < 16) {
                        GameLoop.saveBuffer[10 + i] = GameLoop.lineup[i];
                        ++i;
                    }
                    for (i = 0; i < 8; ++i) {
                        GameLoop.saveBuffer[26 + i] = GameLoop.quarterFinalists[i];
                    }
                    for (i = 0; i < 4; ++i) {
                        GameLoop.saveBuffer[34 + i] = GameLoop.benchB[i];
                    }
                    for (i = 0; i < 2; ++i) {
                        GameLoop.saveBuffer[38 + i] = GameLoop.finalists[i];
                    }
                }
                rs.setRecord(1, GameLoop.saveBuffer, 0, 68);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
        System.gc();
    }

    private final void drawPitch(final Graphics graphics, int startX, int startY) {
        startX += 25;
        startY += 20;
        int startRow = (startX + 0) / 20;
        int endRow = (startX + 128 - 1) / 20;
        int startCol = (startY + 0) / 20;
        int endCol = (startY + 128 - 1) / 20;
        if (startRow < 0) {
            startRow = 0;
        }
        if (endRow > 12) {
            endRow = 12;
        }
        if (startCol < 0) {
            startCol = 0;
        }
        if (endCol > 23) {
            endCol = 23;
        }
        if (startRow > endRow) {
            return;
        }
        if (startCol > endCol) {
            return;
        }
        int y = startCol * 20 - startY;
        for (int row = startCol; row <= endCol; ++row) {
            graphics.setColor(pitchColors[row % 3 + 1]);
            graphics.fillRect(0, y, 128, 20);
            y += 20;
        }
        graphics.setColor(-1);
        graphics.drawRect(40 - startX, 40 - startY, 269, 399);
        graphics.drawRect(115 - startX, 40 - startY, 119, 49);
        graphics.drawRect(143 - startX, 40 - startY, 63, 15);
        graphics.drawRect(115 - startX, 390 - startY, 119, 49);
        graphics.drawRect(143 - startX, 424 - startY, 63, 15);
        graphics.drawLine(40 - startX, 239 - startY, 309 - startX, 239 - startY);
        graphics.drawRect(174 - startX, 238 - startY, 2, 2);
        graphics.drawLine(174 - startX, 70 - startY, 175 - startX, 70 - startY);
        graphics.drawLine(174 - startX, 409 - startY, 175 - startX, 409 - startY);
        graphics.drawArc(139 - startX, 203 - startY, 72, 72, 45, 360);
        graphics.drawArc(147 - startX, 42 - startY, 56, 56, 225, 90);
        graphics.drawArc(147 - startX, 381 - startY, 56, 56, 45, 90);
    }

    private static final void setupTeams() {
        // teamKits holds 6 bytes per team as two triples. Bit 1 of blinkTimer picks the second triple
        // for home and bit 0 picks it for away, so blinkTimer 3 switches both.
        int base = GameLoop.cursorCol * 6;
        if (GameLoop.blinkTimer == 2 || GameLoop.blinkTimer == 3) {
            base += 3;
        }
        fillLayout(homeLayout, GameLoop.teamKits[base + 0], GameLoop.teamKits[base + 1],
                GameLoop.teamKits[base + 2]);
        // Each team owns 8 consecutive players with 5 attribute bytes each. For example, cursorCol
        // 2 gives players 16..23 and playerAttributes offsets 80..119.
        int teamBase = GameLoop.cursorCol * 8;
        int colorBase = teamBase * 5;
        for (int i = 0; i < 8; ++i) {
            final Combatant player = GameLoop.players[i];
            final int off = colorBase + i * 5;
            player.speedRating = GameLoop.playerAttributes[off];
            player.speed = (byte) (2 + GameLoop.playerAttributes[off] / 80);
            player.reactionRating = GameLoop.playerAttributes[off + 1];
            player.powerRating = GameLoop.playerAttributes[off + 2];
            player.kind = GameLoop.playerAttributes[off + 3];
            player.phase = GameLoop.playerAttributes[off + 4];
            player.delay = teamBase + i;
        }
        fillTail(homeLayout, GameLoop.players[0].kind, GameLoop.players[0].phase);
        base = GameLoop.awayIndex * 6;
        if (GameLoop.blinkTimer == 1 || GameLoop.blinkTimer == 3) {
            base += 3;
        }
        fillLayout(altPlayerSprites, GameLoop.teamKits[base + 0], GameLoop.teamKits[base + 1],
                GameLoop.teamKits[base + 2]);
        teamBase = GameLoop.awayIndex * 8;
        colorBase = teamBase * 5;
        for (int i = 0; i < 8; ++i) {
            final Combatant player = GameLoop.players[8 + i];
            final int off = colorBase + i * 5;
            player.speedRating = GameLoop.playerAttributes[off];
            player.speed = (byte) (2 + GameLoop.playerAttributes[off] / 80);
            player.reactionRating = GameLoop.playerAttributes[off + 1];
            player.powerRating = GameLoop.playerAttributes[off + 2];
            player.kind = GameLoop.playerAttributes[off + 3];
            player.phase = GameLoop.playerAttributes[off + 4];
            player.delay = teamBase + i;
        }
        fillTail(altPlayerSprites, GameLoop.players[8].kind, GameLoop.players[8].phase);
    }

    /**
     * Fills slots 1 to 5 from coordinate pairs; slot 5 takes only the first value of n3's pair.
     * kitColors holds 16 pairs, so each n must be 0..15.
     */
    private static final void fillLayout(final short[] array, final int n1, final int n2, final int n3) {
        array[1] = GameLoop.kitColors[n1 * 2];
        array[2] = GameLoop.kitColors[n1 * 2 + 1];
        array[3] = GameLoop.kitColors[n2 * 2];
        array[4] = GameLoop.kitColors[n2 * 2 + 1];
        array[5] = GameLoop.kitColors[n3 * 2];
    }

    private static final void fillTail(final short[] array, final int n1, final int n2) {
        array[6] = GameLoop.kitColors[n2 * 2];
        array[7] = GameLoop.kitColors[n2 * 2 + 1];
        array[8] = GameLoop.kitColors[n1 * 2];
        array[9] = GameLoop.kitColors[n1 * 2 + 1];
    }

    private final void drawString(final Graphics graphics, final String str, int x, int y, final int anchor,
            final int colour) {
        int length = str.length();
        // The anchor bits are the MIDP Graphics anchors. BOTTOM (0x20) lifts the text by the 6 px
        // glyph height and VCENTER (0x2) by half of it. RIGHT (0x8) and HCENTER (0x1) shift by the
        // measured width.
        if ((anchor & Graphics.BOTTOM) != 0x0) {
            y -= 6;
        } else if ((anchor & Graphics.VCENTER) != 0x0) {
            y -= 3;
        }
        if ((anchor & Graphics.RIGHT) != 0x0) {
            GameLoop.textX = 0;
            for (int i = 0; i < length; ++i) {
                this.drawChar(graphics, str.charAt(i), -1);
            }
            x -= GameLoop.textX;
        } else if ((anchor & Graphics.HCENTER) != 0x0) {
            GameLoop.textX = 0;
            for (int i = 0; i < length; ++i) {
                this.drawChar(graphics, str.charAt(i), -1);
            }
            x -= GameLoop.textX / 2;
        }
        GameLoop.textX = x;
        GameLoop.textY = y;
        for (int i = 0; i < length; ++i) {
            this.drawChar(graphics, str.charAt(i), colour);
        }
    }

    /**
     * colour selects a 5 px colour column of the font strip, and a negative colour only measures. Upper case
     * is folded to lower case, and unlisted characters still advance 5 px.
     */
    private void drawChar(final Graphics graphics, final int c, final int colour) {
        final boolean draw = colour >= 0;
        int ch;
        if (c >= 65 && c <= 90) {
            ch = c + 32;
        } else {
            ch = c;
        }
        switch (ch) {
        case 32: {
            GameLoop.textX += 3;
            break;
        }
        case 33: {
            if (draw) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, colour * 5, 196, 5, 5, 20, 1);
            }
            GameLoop.textX += 4;
            break;
        }
        case 42: {
            if (draw) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, colour * 5, 191, 5, 5, 20, 1);
            }
            GameLoop.textX += 6;
            break;
        }
        case 46: {
            if (draw) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, 2 + colour * 5, 136, 3, 5, 20, 1);
            }
            GameLoop.textX += 3;
            break;
        }
        case 110: {
            if (draw) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, colour * 5, 6 + (ch - 97) * 5, 5, 5, 20,
                        1);
            }
            GameLoop.textX += 6;
            break;
        }
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57: {
            if (draw) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, 1 + colour * 5, 141 + 5 * (ch - 48), 4,
                        5, 20, 1);
            }
            GameLoop.textX += 4;
            break;
        }
        case 58: {
            if (draw) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, 1 + colour * 5, 206, 3, 5, 20, 1);
            }
            GameLoop.textX += 3;
            break;
        }
        case 105: {
            if (draw) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY - 1, 1 + colour * 5, 0, 4, 6, 20, 1);
            }
            GameLoop.textX += 3;
            break;
        }
        case 99:
        case 101:
        case 102:
        case 108: {
            if (draw) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, colour * 5, 6 + 5 * (ch - 97), 5, 5, 20,
                        1);
            }
            GameLoop.textX += 4;
            break;
        }
        case 109:
        case 113:
        case 119: {
            if (draw) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, colour * 5, 6 + 5 * (ch - 97), 5, 5, 20,
                        1);
            }
            GameLoop.textX += 6;
            break;
        }
        case 63: {
            if (draw) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, colour * 5, 201, 5, 5, 20, 1);
            }
            GameLoop.textX += 5;
            break;
        }
        default: {
            if (draw && 97 <= ch && ch <= 137) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, colour * 5, 6 + 5 * (ch - 97), 5, 5, 20,
                        1);
            }
            GameLoop.textX += 5;
            break;
        }
        }
    }

    private final void drawBox(final Graphics graphics, final int x, final int y, final int width, final int height,
            final int fillColor, final int outlineColor) {
        int[] xPoints = new int[4];
        int[] yPoints = new int[4];
        if ((fillColor & 0xFF000000) == 0xFF000000) {
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width, height);
        } else if ((fillColor & 0xFF000000) != 0x0) {
            xPoints[0] = x;
            yPoints[0] = y;
            xPoints[1] = x + width;
            yPoints[1] = y;
            xPoints[2] = x + width;
            yPoints[2] = y + height;
            xPoints[3] = x;
            yPoints[3] = y + height;
            directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, fillColor);
        }
        if (outlineColor != 0) {
            graphics.setColor(outlineColor);
            graphics.drawRect(x, y, width, height);
        }
    }

    final int randomInt(final int bound) {
        return Math.abs(GameLoop.random.nextInt() % bound);
    }

    private final void clearIdleFlags() {
        for (int i = 0; i < 16; ++i) {
            GameLoop.players[i].wasIdle = false;
        }
    }

    private static final void drawSprite(int destX, int destY, final byte spriteId, final int anchor, final int frame) {
        int srcX = 0;
        int srcY = 0;
        int cols = 0;
        int rows = 0;
        int imageIdx = 0;
        int srcW = 0;
        int srcH = 0;
        try {
            if (spriteId >= 34) {
                imageIdx = GameLoop.spriteTable[(spriteId - 34) + 196];
                if (GameLoop.images[imageIdx] == null) {
                    return;
                }
                srcW = GameLoop.images[imageIdx].width;
                srcH = GameLoop.images[imageIdx].height;
            } else if (spriteId >= 13) {
                final int idx = (spriteId - 13) * 5 + 91;
                imageIdx = GameLoop.spriteTable[idx + 4];
                srcH = GameLoop.spriteTable[idx + 3];
                srcW = GameLoop.spriteTable[idx + 2];
                srcY = GameLoop.spriteTable[idx + 1];
                srcX = GameLoop.spriteTable[idx + 0];
            } else {
                final int idx = spriteId * 7;
                imageIdx = GameLoop.spriteTable[idx + 6];
                int orientX = 0;
                if ((GameLoop.spriteTable[idx + 4] & 0x80) == 0x80) {
                    orientX = -1;
                }
                if ((GameLoop.spriteTable[idx + 5] & 0x80) == 0x80) {
                    orientX = 1;
                }
                final int baseX = GameLoop.spriteTable[idx + 0];
                final int baseY = GameLoop.spriteTable[idx + 1];
                srcW = GameLoop.spriteTable[idx + 2];
                srcH = GameLoop.spriteTable[idx + 3];
                cols = (GameLoop.spriteTable[idx + 4] & 0x7F);
                rows = (GameLoop.spriteTable[idx + 5] & 0x7F);
                // For a two-dimensional grid with no orientation bit, frame packs the column in
                // bits 8 to 14 and the row in bits 0 to 6. Otherwise frame is a linear frame
                // number, wrapped by cols, or by rows when orientX is -1.
                if (cols > 1 && rows > 1 && orientX == 0) {
                    srcX = baseX + srcW * (frame >> 8 & 0x7F);
                    srcY = baseY + srcH * (frame & 0x7F);
                } else if (orientX >= 0) {
                    srcX = baseX + srcW * (frame % cols);
                    srcY = baseY + srcH * (frame / cols);
                } else {
                    srcX = baseX + srcW * (frame % rows);
                    srcY = baseY + srcH * (frame / rows);
                }
            }
            if (GameLoop.images[imageIdx] == null) {
                return;
            }
            // A palette queued by drawPlayer is handed to this image once and then cleared. Later
            // draws keep whatever palette the image last received.
            if (GameLoop.activePalette != null) {
                GameLoop.images[imageIdx].palette = GameLoop.activePalette;
                GameLoop.activePalette = null;
            }
            GameLoop.images[imageIdx].drawImage(null, destX, destY, srcX, srcY, srcW, srcH, anchor, 0);
        } catch (Exception ex) {
        }
    }

    /**
     * kind picks the sprite: 0 is sprite 8 or 12, 1 is sprite 11 with frame row, and 2 is the whole
     * image of sprite 38. palette becomes that image's palette.
     */
    private final void drawPlayer(final Graphics graphics, final int kind, final short[] palette, final int x, final int y,
            final int column, final int row, final int anchor, final int n7) {
        try {
            int spriteId = 0;
            int frame = 0;
            int gridRow = 0;
            switch (kind) {
            case 0: {
                if (row < 9) {
                    spriteId = 8;
                    // Packs column into bits 8 and up and row into the low bits,
                    // matching the grid decoding in drawSprite. For example, column 3 and row 2
                    // give 0x302.
                    frame = (column << 8 | row);
                    break;
                }
                // Rows 9 and 10 come from sprite 12 with the column halved. Row 11 becomes column
                // 4 (0x400 >> 8), with the low bit set when column is non-zero.
                spriteId = 12;
                if (row == 11) {
                    frame = (0x400 | ((column == 0) ? 0 : 1));
                    break;
                }
                gridRow = row - 9;
                frame = (column / 2 << 8 | gridRow);
                break;
            }
            case 1: {
                spriteId = 11;
                frame = row;
                break;
            }
            case 2: {
                spriteId = 38;
                frame = 0;
                break;
            }
            // Any other kind draws nothing and leaves activePalette untouched.
            default: {
                return;
            }
            }
            GameLoop.activePalette = palette;
            drawSprite(x, y, (byte) spriteId, anchor, frame);
        } catch (Exception ex) {
        }
    }
}
