import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

/**
 * Nearly every field is static, so this.x and GameLoop.x reach the same field. keyPressed
 * dispatches on screenState and menu keys on menuState.
 */
public class GameLoop extends FullCanvas implements Runnable {
    static int frameDelay = 12;
    static Random random = null;
    static Combatant[] players = null;
    static PackedImage[] sprites = null;
    static byte exitCode;
    static byte dirX;
    static byte difficulty;
    static boolean keyHeld;
    static byte subState;
    static byte chargeDir;
    static byte screenState;
    static byte menuState;
    static byte phase;
    static byte menuReturn;
    static byte cueStep;
    static boolean multiPlayer;
    static boolean hasChoice;
    static boolean soundMuted;
    static boolean needsReset;
    static boolean matchDone;
    static boolean pendingDialog;
    /**
     * Pick index per slot. resetLineups fills the first 32 entries with 32 to mark them empty.
     */
    static byte[] teamDraft;
    static byte[] stats;
    static byte turnStep;
    static byte turnCount;
    static byte[] lineup;
    static byte[] bench;
    static byte[] benchB;
    static byte[] readyOrder;
    static boolean redraw;
    static boolean reset;
    static boolean matchReady;
    static boolean resultPending;
    static byte lastPicked;
    static byte chosenSlot;
    static byte pulseFrame;
    static short levelScore;
    static byte listIndex;
    static boolean listOpen;
    static byte menuSelection;
    static byte actionLatch;
    static byte holdCounter;
    static byte blink;
    static short locked;
    static byte avgR;
    static byte avgG;
    static byte avgB;
    static byte avgR2;
    static byte avgG2;
    static byte avgB2;
    static byte cursorCol;
    static byte awayIndex;
    static byte cueDir;
    static byte blinkTimer;
    static byte cursorPos;
    static short offsetX;
    static short ballStartY;
    static byte activePlayer;
    static byte focused;
    static byte lastPlayer;
    static short ballX;
    static short ballY;
    static short aimX;
    static byte keeperPose;
    static boolean animating;
    static boolean dialogOpen;
    static boolean inCollision;
    static boolean finished;
    static boolean gameOver2;
    static boolean confirmed;
    static boolean cancelled;
    static boolean ending;
    static int[] playerFlagZ;
    static byte digit;
    static byte goalsOffsetA;
    static byte awayScore;
    static boolean canSelectA;
    static boolean alive;
    static boolean canSelectC;
    static boolean hasSubstitute;
    static boolean waitingInput;
    static boolean homeWinning;
    static boolean showResult;
    static boolean chargeActive;
    static boolean canSwitch;
    static boolean canInput;
    static byte pendingAction;
    static boolean aiming;
    static byte moveType;
    static byte cueOffset;
    static byte barHeight;
    static int lengthProduct;
    static int dist;
    static int lineDX;
    static long lastMillis;
    static byte page;
    static byte[] colorTable;
    static int rollA;
    static int rollB;
    static int bestIndex;
    static int secondIndex;
    /**
     * The lengths of these arrays set the menu item counts in handleMenuKey: 9, 3, 7 and 5.
     */
    int[] layoutA = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
    int[] layoutB = new int[]{-1, 13, 10};
    int[] layoutC = new int[]{14, 15, 16, 17, 18, 19, 10};
    int[] layoutD = new int[]{23, 24, 25, 26, 10};
    static int frameCounter = 0;
    static boolean gameOver = false;
    static boolean paused;
    static boolean isAwayTeam;

    protected final void keyPressed(int key) {
        switch (screenState) {
            case 1: {
                // This screen takes keys only while subState is negative. Key 1 cycles blinkTimer
                // through 0..3, and any other key sets subState to 0.
                if (subState >= 0) break;
                if (key == 49) {
                    this.blinkTimer = (byte)(this.blinkTimer + 1);
                    if (this.blinkTimer > 3) {
                        this.blinkTimer = 0;
                    }
                    GameLoop.resetTimers();
                    break;
                }
                this.subState = (byte)0;
                break;
            }
            case 9: 
            case 2: {
                this.handleGameKey(key);
                break;
            }
            case 10: {
                // With the list closed, keys do nothing until levelScore exceeds 5. pulseFrame
                // then cycles 0..7 and play goes to screenState 3.
                if (!listOpen) {
                    if (this.levelScore > 5) {
                        this.pulseFrame = (byte)(this.pulseFrame + 1);
                        if (this.pulseFrame >= 8) {
                            this.pulseFrame = (byte)0;
                        }
                        this.screenState = (byte)3;
                    }
                } else if (key == -7) {
                    this.listIndex = (byte)(this.listIndex + 1);
                    if (this.listIndex >= 8) {
                        this.listIndex = (byte)0;
                        this.loadAssets(0);
                    }
                } else if (key == -6) {
                    this.listIndex = (byte)(this.listIndex - 1);
                    if (this.listIndex < 0) {
                        this.listIndex = (byte)0;
                        this.loadAssets(0);
                    }
                }
                break;
            }
            case 3: {
                // Key presses are ignored here while frameCounter is nonzero.
                if (GameLoop.frameCounter != 0) break;
                if (key == -7) {
                    menuReturn = screenState;
                    screenState = (byte)4;
                    closeMenu();
                    break;
                }
                boolean isSelectKey = key == 53 || key == 50 || key == 56;
                switch (phase) {
                    case 0: {
                        if (this.pendingAction == 0) {
                            this.pendingAction = (byte)1;
                            GameLoop.frameCounter = 1;
                        }
                        break;
                    }
                    case 1: {
                        // A select key only counts in phase 1 while the active player has no
                        // movement on either axis.
                        if (!this.canSelectA|| !isSelectKey || this.players[this.activePlayer].dirX != 0 || this.players[this.activePlayer].dirY != 0) break;
                        this.pendingAction = (byte)16;
                        break;
                    }
                    case 6: {
                        this.homeWinning = false;
                        this.showResult = false;
                        this.waitingInput = true;
                        this.pendingAction = (byte)1;
                        break;
                    }
                    case 8: {
                        this.showResult = true;
                        this.hasSubstitute = true;
                        this.pendingAction = (byte)1;
                        break;
                    }
                    case 2: {
                        if (!this.alive|| !isSelectKey) break;
                        this.pendingAction = (byte)16;
                        break;
                    }
                    case 3: {
                        if (!this.canSelectC|| !isSelectKey) break;
                        this.pendingAction = (byte)16;
                        break;
                    }
                    case 4: {
                        if (!isSelectKey) break;
                        this.pendingAction = (byte)16;
                        break;
                    }
                    case 7: {
                        // The result pages advance one per key press. Page 1 is skipped when both
                        // scores are 0 and page 2 when digit ≤ 10, because the later checks run in
                        // the same press.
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
                            this.loadAssets(0);
                            break;
                        }
                        if (!GameLoop.multiPlayer) break;
                        this.loadAssets(1);
                    }
                }
                break;
            }
            case 4: {
                switch (key) {
                    case -7: {
                        this.playSound(8);
                        // menuSelection stays in 0..2. Selection 1 returns at once, because
                        // loadAssets has already set the next screen and menu.
                        if (menuSelection == 0) {
                            this.screenState = this.menuReturn;
                        } else if (menuSelection == 2) {
                            this.screenState = (byte)5;
                        } else if (menuSelection == 1) {
                            this.loadAssets(0);
                            return;
                        }
                        this.closeMenu();
                        break;
                    }
                    case -2: 
                    case 54: 
                    case 56: {
                        if (this.menuSelection >= 2) break;
                        this.playSound(7);
                        this.menuSelection = (byte)(this.menuSelection + 1);
                        break;
                    }
                    case -1: 
                    case 50: 
                    case 52: {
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
                this.handleSelectKey(key);
                break;
            }
            case 7: {
                this.handleKeyPress(key);
                break;
            }
        }
    }

    private void handleGameKey(int key) {
        switch (key) {
            case 49: {
                // Key 1 does nothing while activePlayer is 7. Otherwise it toggles the charge, and
                // turning it off restores the defaults listed below and allows switching again.
                if (this.activePlayer == 7) break;
                if (this.chargeActive) {
                    this.chargeActive = false;
                    this.players[this.activePlayer].setAction((byte)2);
                    this.players[this.activePlayer].moving = false;
                    Combatant.inCombat = false;
                    Combatant.speedBonus = 2;
                    chargeDir = (byte)-1;
                    this.canSwitch = true;
                    break;
                }
                this.chargeActive = true;
                this.canSwitch = false;
                break;
            }
            case 50: {
                if (!this.canInput) {
                    this.startMatch();
                    break;
                }
                if (!this.animating) {
                    // posY splits into three bands: above 220, below 130, and between the two.
                    // Only the middle band sets up the cue.
                    if (this.players[this.activePlayer].posY > 220) {
                        this.finished = true;
                        this.cueOffset = (byte)0;
                        this.moveType = (byte)2;
                        this.chargeActive = false;
                        this.playSound(0);
                        break;
                    }
                    if (this.players[this.activePlayer].posY < 130) {
                        this.resetBall();
                        this.players[this.activePlayer].idleTicks = (byte)1;
                        this.playSound(1);
                        break;
                    }
                    this.inCollision = true;
                    this.chargeActive = false;
                    this.moveType = (byte)2;
                    this.barHeight = (byte)8;
                    // Near either side, left of 61 or right of 240, the cue is pre-tilted. Between
                    // those limits cueOffset keeps its previous value.
                    if (this.ballX < 61) {
                        this.cueOffset = (byte)-1;
                    } else if (this.ballX > 240) {
                        this.cueOffset = (byte)1;
                    }
                    this.players[this.activePlayer].state = (byte)0;
                    this.players[this.activePlayer].idleTicks = (byte)1;
                    this.playSound(0);
                    break;
                }
                // Acts only when the ball is within 5 pixels of the player on both axes and
                // nothing has been confirmed or cancelled. It also needs aimX of at least 6.
                if (Math.abs(this.ballY - this.players[this.activePlayer].posY) < 6 && Math.abs(this.ballX - this.players[this.activePlayer].posX) < 6 && !this.confirmed && !this.cancelled) {
                    this.chargeActive = false;
                    if (this.aimX >= 6) {
                        this.gameOver2 = false;
                        this.confirmed = true;
                        this.animating = false;
                        this.dialogOpen = false;
                        this.inCollision = false;
                        GameLoop.paused = false;
                        this.aiming = false;
                        this.moveType = (byte)2;
                        this.players[this.activePlayer].frame = (byte)7;
                        this.playSound(1);
                    }
                    break;
                }
                break;
            }
            case 52: {
                GameLoop.chargeDir = (byte)0;
                Combatant.inCombat = false;
                if (this.ending) break;
                if (!this.inCollision) {
                    GameLoop.dirX = (byte)1;
                    GameLoop.difficulty = (byte)1;
                    break;
                }
                // The same key tilts the cue in opposite directions depending on whether heading
                // is below 5. cueOffset stays in −1..1 and only moves while Combatant.power is
                // above 7.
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
            case 53: {
                if (this.animating || !this.canInput) {
                    // The lunge starts only when no lunge or flash is already running.
                    if (this.activePlayer != 7 && this.players[this.activePlayer].lungeTicks == 0 && this.players[this.activePlayer].flashTicks == 0) {
                        GameLoop.chargeDir = (byte)0;
                        Combatant.inCombat = false;
                        this.ending = true;
                        this.players[this.activePlayer].frame = (byte)8;
                        this.players[this.activePlayer].lungeTicks = (byte)1;
                    }
                    break;
                }
                // Near the top (posY below 85) and outside the 61..240 band, the left and right
                // sides choose moveType 0 and 4. Elsewhere the dialog opens unless ending is set.
                if (this.players[this.activePlayer].posY < 85 && (this.players[this.activePlayer].posX < 61 || this.players[this.activePlayer].posX > 240)) {
                    if (this.players[this.activePlayer].posX < 61) {
                        this.chargeActive = false;
                        GameLoop.keyHeld = false;
                        this.gameOver2 = true;
                        this.lastPlayer = this.activePlayer;
                        this.moveType = (byte)0;
                        this.cueOffset = (byte)0;
                        this.playSound(0);
                    } else if (this.players[this.activePlayer].posX > 240) {
                        this.chargeActive = false;
                        GameLoop.keyHeld = false;
                        this.gameOver2 = true;
                        this.lastPlayer = this.activePlayer;
                        this.moveType = (byte)4;
                        this.cueOffset = (byte)0;
                        this.playSound(0);
                    }
                } else if (!this.ending) {
                    GameLoop.dialogOpen = true;
                    this.openDialog();
                }
                this.chargeActive = false;
                this.players[this.activePlayer].state = (byte)0;
                break;
            }
            case 54: {
                GameLoop.chargeDir = (byte)0;
                Combatant.inCombat = false;
                if (this.ending) break;
                if (!this.inCollision) {
                    GameLoop.dirX = (byte)-1;
                    GameLoop.difficulty = (byte)1;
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
            case 56: {
                // Key 8 is accepted only when input is enabled and no animation is running. It
                // recentres the cue.
                if (!this.canInput) break;
                if (this.animating) break;
                GameLoop.keyHeld = true;
                this.cueOffset = (byte)0;
                break;
            }
            case -7: {
                menuReturn = screenState;
                screenState = (byte)4;
                this.closeMenu();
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
                        GameLoop.resetTimers();
                        menuState = (byte)6;
                        break;
                    }
                    case 9: {
                        if (GameLoop.multiPlayer) {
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
                // Leaving through the left soft key returns to the top menu, clearing the mode and
                // list flags and saving first. The other left soft key cases fall through only to
                // play the confirm sound.
                if (needsExit != 0) {
                    GameLoop.menuState = 1;
                    this.saveData();
                    this.closeMenu();
                    this.redraw = false;
                    GameLoop.reset = false;
                    GameLoop.hasChoice = false;
                    GameLoop.multiPlayer = false;
                    this.listOpen = false;
                    this.enterState(2);
                    GameLoop.locked = 128;
                    return;
                }
                // falls through
            }
            case -7: 
            case 53: {
                // The sound is skipped when the away pick equals the home pick on menuState 6, and
                // on menuState 4 with selection 2.
                if ((menuState != 6 || !GameLoop.isAwayTeam || GameLoop.awayIndex != GameLoop.cursorCol) && (menuState != 4 || menuSelection != 2)) {
                    this.playSound(8);
                }
                break;
            }
            case -2: 
            case 54: 
            case 56: {
                menuSelection = (byte)(menuSelection + 1);
                blink = (byte)1;
                // At turnStep 0, menuState 8 skips item 1 in both directions: going down from 0
                // lands on 2, and going up from 2 lands on 0.
                if (menuState == 8 && turnStep == 0 && menuSelection == 1) {
                    menuSelection = (byte)2;
                }
                playSound(7);
                break;
            }
            case -1: 
            case 50: 
            case 52: {
                menuSelection = (byte)(menuSelection - 1);
                blink = (byte)1;
                if (menuState == 8 && turnStep == 0 && menuSelection == 1) {
                    menuSelection = (byte)0;
                }
                playSound(7);
                break;
            }
        }
        // Only menuState 1 wraps, so with 9 items 8 + 1 gives 0 and 0 − 1 gives 8. The listed
        // states clamp to their item counts, and every other state has a count of 1, which pins
        // the selection at 0.
        boolean wraps = false;
        count = 1;
        switch (menuState) {
            case 1: {
                count = this.layoutA.length;
                wraps = true;
                break;
            }
            case 3: {
                count = this.layoutC.length;
                break;
            }
            case 4: {
                count = this.layoutD.length;
                break;
            }
            case 8: {
                count = this.layoutB.length;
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
                if (key == -1 || key == 50) {
                    if (cursorPos > 0) {
                        --cursorPos;
                        break;
                    }
                    break;
                }
                if (key == -2 || key == 56) {
                    if (cursorPos < 7) {
                        ++cursorPos;
                        break;
                    }
                    break;
                }
                if (key != -7 && key != 53) break;
                GameLoop.resetTimers();
                GameLoop.menuState = (byte)6;
                break;
            }
            case 3: {
                // The first key after resultPending is consumed and does nothing else.
                if (resultPending) {
                    resultPending = false;
                    return;
                }
                if (actionLatch != 0 || key != -7 && key != 53) break;
                // Entries 0..5 can be chosen only up to lastPicked. Entry 6, the last of the
                // seven, returns to menuState 1.
                if (GameLoop.menuSelection < 6) {
                    if (lastPicked >= menuSelection) {
                        GameLoop.chosenSlot = GameLoop.menuSelection;
                        this.advanceSelection();
                        GameLoop.redraw = true;
                        cursorCol = 0;
                        awayIndex = 1;
                        blinkTimer = 0;
                        GameLoop.resetTimers();
                        GameLoop.screenState = 1;
                    }
                } else {
                    GameLoop.menuState = 1;
                    this.redraw = false;
                }
                this.closeMenu();
                break;
            }
            case 10: {
                if (key != -7 && key != 53) break;
                this.loadLineup();
                GameLoop.subState = (byte)-1;
                GameLoop.screenState = (byte)1;
                this.closeMenu();
                break;
            }
            case 9: {
                if (key == 49 && GameLoop.turnStep == 1) {
                    this.prepareLevel();
                    awayIndex = GameLoop.teamDraft[turnStep];
                    blinkTimer = 0;
                    GameLoop.resetTimers();
                    break;
                }
                if (key != -7 && key != 53) break;
                cursorCol = GameLoop.teamDraft[0];
                awayIndex = GameLoop.teamDraft[turnStep];
                blinkTimer = 0;
                GameLoop.resetTimers();
                // turnStep 4 goes to screenState 10 instead of straight to play.
                if (GameLoop.turnStep != 4) {
                    this.subState = (byte)-1;
                    this.screenState = (byte)1;
                } else {
                    this.screenState = (byte)10;
                }
                this.closeMenu();
                System.gc();
                // Taken after System.gc(), so the reference time comes after the collection pause.
                GameLoop.lastMillis = System.currentTimeMillis();
                break;
            }
            case 5: {
                if (this.actionLatch == 0) {
                    if (key != -6) {
                        GameLoop.resetTimers();
                        GameLoop.listOpen = true;
                    }
                    this.actionLatch = (byte)1;
                }
                break;
            }
            case 11: {
                this.resetLineups();
                this.loadAssets(0);
                break;
            }
            case 12: {
                GameLoop.menuState = (byte)1;
                this.closeMenu();
                break;
            }
            case 8: 
            case 1: {
                if (this.actionLatch != 0 || key != -7 && key != 53) break;
                this.actionLatch = (byte)1;
                break;
            }
            // The 32 picks are moved in groups of four. Up and down step by one without leaving
            // the current group of four; for example, 3 stays at 3 on down. Left and right step by
            // four and wrap around 32.
            case 6: {
                step = 4;
                switch (key) {
                    case -1: 
                    case 50: {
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
                    case 56: {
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
                    case 52: {
                        this.playSound(7);
                        if (!this.isAwayTeam) {
                            // Wraps across the 32 entries: 2 − 4 gives −2, and adding 32 gives 30.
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
                    case 54: {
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
                    case 51: {
                        GameLoop.cueDir = this.isAwayTeam ? this.awayIndex : this.cursorCol;
                        GameLoop.cursorPos = (byte)0;
                        GameLoop.menuState = (byte)7;
                        break;
                    }
                    case 49: {
                        if (GameLoop.multiPlayer) break;
                        this.blinkTimer = (byte)(this.blinkTimer + 1);
                        if (this.blinkTimer <= 3) break;
                        this.blinkTimer = 0;
                        break;
                    }
                    case -7: 
                    case 53: {
                        if (this.actionLatch != 0) break;
                        // Selecting first fixes the home pick. When hasChoice is set, the away
                        // pick starts one past it, wrapping so that 31 gives 0, and the two never
                        // start out equal.
                        if (!GameLoop.isAwayTeam) {
                            if (GameLoop.hasChoice) {
                                GameLoop.isAwayTeam = true;
                                this.awayIndex = (byte)((this.cursorCol + 1) % 32);
                                break;
                            }
                            if (GameLoop.multiPlayer) {
                                GameLoop.actionLatch = (byte)1;
                            }
                            break;
                        }
                        // The away pick is only accepted if it differs from the home pick.
                        if (!GameLoop.isAwayTeam || this.awayIndex == this.cursorCol) break;
                        GameLoop.actionLatch = (byte)1;
                    }
                }
                GameLoop.resetTimers();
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
     * turnCount is not cleared here.
     */
    private void resetLineups() {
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
            GameLoop.bench[n3] = 32;
            ++n3;
        }
        int n4 = 0;
        while (n4 < 4) {
            GameLoop.benchB[n4] = 32;
            ++n4;
        }
        GameLoop.readyOrder[0] = 32;
        GameLoop.readyOrder[1] = 32;
        GameLoop.turnStep = 0;
        this.saveData();
    }

    /**
     * Records one result and moves the tournament on. turnStep 1..3 are the first round against
     * teamDraft[1..3], and turnStep 4..7 are knockout rounds. On elimination or a draw in the
     * knockout rounds it returns early, so turnStep is not advanced and nothing is saved below.
     */
    private void advanceTurn() {
        if (GameLoop.turnStep <= 3) {
            GameLoop.stats[16] = (byte)(GameLoop.stats[16] + GameLoop.goalsOffsetA);
            GameLoop.stats[20] = (byte)(GameLoop.stats[20] + GameLoop.awayScore);
            // stats holds four bytes per block, one per slot, and slot i is teamDraft[i]: 0..3
            // points, 4..7 wins, 8..11 losses, 12..15 draws, 16..19 goals for, 20..23 goals
            // against. At turnStep 2, for example, the opponent's goals for are stats[18] and its
            // goals against are stats[22].
            int n = 16 + GameLoop.turnStep;
            GameLoop.stats[n] = (byte)(GameLoop.stats[n] + GameLoop.awayScore);
            n = 20 + GameLoop.turnStep;
            GameLoop.stats[n] = (byte)(GameLoop.stats[n] + GameLoop.goalsOffsetA);
            // goalsOffsetA is slot 0's score and awayScore the opponent's. A win gives 3 points
            // and a draw gives 1 to each side.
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
            // Plays the other match of the round between the two slots that are neither 0 nor the
            // current opponent. turnStep 1 pairs slots 2 and 3, and turnStep 3 falls into the last
            // branch and pairs 1 and 2.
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
            // rollA is slotA's goals and rollB is slotB's. Each is added to one side's goals for
            // and the other side's goals against.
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
                int n2 = slotA;
                GameLoop.stats[n2] = (byte)(GameLoop.stats[n2] + 1);
                int n3 = slotB;
                GameLoop.stats[n3] = (byte)(GameLoop.stats[n3] + 1);
                n = 12 + slotA;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
                n = 12 + slotB;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
            } else if (GameLoop.rollA > GameLoop.rollB) {
                int n4 = slotA;
                GameLoop.stats[n4] = (byte)(GameLoop.stats[n4] + 3);
                n = 4 + slotA;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
                n = 8 + slotB;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
            } else {
                int n5 = slotB;
                GameLoop.stats[n5] = (byte)(GameLoop.stats[n5] + 3);
                n = 4 + slotB;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
                n = 8 + slotA;
                GameLoop.stats[n] = (byte)(GameLoop.stats[n] + 1);
            }
        }
        // Picks the two highest point totals among slots 0..3. The comparisons are strict, so on a
        // tie the lower slot keeps its place. rollA and rollB are reused here as the best and
        // second-best point totals.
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
            // Slot 0 goes on only if it is first or second. Otherwise the run ends: stats and
            // lineups are cleared and turnStep drops back to 0. lineup[15] always takes whichever
            // of the top two is not slot 0.
            if (GameLoop.bestIndex != 0) {
                if (GameLoop.secondIndex != 0) {
                    GameLoop.needsReset = true;
                    this.resetLineups();
                    return;
                }
                GameLoop.lineup[0] = GameLoop.teamDraft[0];
                GameLoop.lineup[15] = GameLoop.teamDraft[GameLoop.bestIndex];
            } else {
                GameLoop.lineup[0] = GameLoop.teamDraft[0];
                GameLoop.lineup[15] = GameLoop.teamDraft[GameLoop.secondIndex];
            }
            // Fills lineup[1..14] from teamDraft in pairs skipping every four. i2 = 0 copies
            // teamDraft[5] and [6], and i2 = 6 copies teamDraft[29] and [30].
            byte i2 = 0;
            while (i2 < 7) {
                GameLoop.lineup[i2 * 2 + 1] = GameLoop.teamDraft[i2 * 4 + 5];
                GameLoop.lineup[i2 * 2 + 2] = GameLoop.teamDraft[i2 * 4 + 6];
                i2 = (byte) (i2 + 1);
            }
        } else if (GameLoop.turnStep > 3) {
            // In the knockout rounds a loss resets everything. A draw sets gameOver with exitCode
            // 3 and leaves turnStep unchanged, so the same tie comes up again.
            if (GameLoop.goalsOffsetA < GameLoop.awayScore) {
                GameLoop.needsReset = true;
                this.resetLineups();
                return;
            } else if (GameLoop.goalsOffsetA <= GameLoop.awayScore) {
                this.loadLineup();
                GameLoop.gameOver = true;
                GameLoop.exitCode = 3;
                GameLoop.screenState = 1;
                return;
            } else {
                switch (GameLoop.turnStep) {
                    // After a win at turnStep 4, bench takes every even lineup entry: bench[0] =
                    // lineup[0] and bench[1..7] = lineup[2], [4], … [14].
                    case 4: {
                        GameLoop.bench[0] = GameLoop.lineup[0];
                        byte b = 1;
                        while (true) {
                            final byte b2 = b;
                            if (b2 < 8) {
                                GameLoop.bench[b2] = GameLoop.lineup[b2 * 2];
                                b = (byte) (b2 + 1);
                            }
                            else{
                                break;}
                        }
                        break;
                    }
                    // benchB[0] carries slot 0 forward, and benchB[1..3] = bench[3], bench[5],
                    // bench[7].
                    case 5: {
                        GameLoop.benchB[0] = GameLoop.bench[0];
                        byte b3 = 1;
                        while (true) {
                            final byte b4 = b3;
                            if (b4 < 4) {
                                GameLoop.benchB[b4] = GameLoop.bench[b4 * 2 + 1];
                                b3 = (byte) (b4 + 1);
                            }
                            else{
                                break;}
                        }
                        break;
                    }
                    case 6: {
                        // The last pairing is benchB[0] against benchB[2]. Winning at turnStep 7
                        // then clears the run and sets matchDone.
                        GameLoop.readyOrder[0] = GameLoop.benchB[0];
                        GameLoop.readyOrder[1] = GameLoop.benchB[2];
                        break;
                    }
                    case 7: {
                        this.resetLineups();
                        GameLoop.matchDone = true;
                        return;
                    }
                }
            }
        }
        // Only reached on paths that continue the run. The saved data therefore always holds the
        // next turnStep to play.
        GameLoop.turnStep = (byte)(GameLoop.turnStep + 1);
        GameLoop.turnCount = (byte)(GameLoop.turnCount + 1);
        this.saveData();
    }

    /**
     * Averages the first three of the five bytes in each of the eight table rows for the home
     * pick, then does the same for the away pick. Division by 8 truncates.
     */
    private final void computeAverages() {
        GameLoop.lengthProduct = GameLoop.dist = GameLoop.lineDX = 0;
        byte i;
        // Each pick owns 8 rows of 5 bytes, which is 40 bytes. cursorCol 2 starts at index 80, so
        // indices 0..31 need 1280 table bytes.
        int base = GameLoop.cursorCol * 8 * 5;
        for (i = 0; i < 8; ++i) {
            GameLoop.lengthProduct += GameLoop.colorTable[base + i * 5 + 0];
            GameLoop.dist += GameLoop.colorTable[base + i * 5 + 1];
            GameLoop.lineDX += GameLoop.colorTable[base + i * 5 + 2];
        }
        GameLoop.avgR = (byte)(GameLoop.lengthProduct / 8);
        GameLoop.avgG = (byte)(GameLoop.dist / 8);
        GameLoop.avgB = (byte)(GameLoop.lineDX / 8);
        GameLoop.lengthProduct = GameLoop.dist = GameLoop.lineDX = 0;
        base = GameLoop.awayIndex * 8 * 5;
        for (i = 0; i < 8; ++i) {
            GameLoop.lengthProduct += GameLoop.colorTable[base + i * 5 + 0];
            GameLoop.dist += GameLoop.colorTable[base + i * 5 + 1];
            GameLoop.lineDX += GameLoop.colorTable[base + i * 5 + 2];
        }
        GameLoop.avgR2 = (byte)(GameLoop.lengthProduct / 8);
        GameLoop.avgG2 = (byte)(GameLoop.dist / 8);
        GameLoop.avgB2 = (byte)(GameLoop.lineDX / 8);
    }

    private void loadLineup() {
        // Sets the knockout pairing for turnStep 4..7. Any other turnStep leaves cursorCol and
        // awayIndex unchanged.
        switch (GameLoop.turnStep) {
            case 4: {
                GameLoop.cursorCol = GameLoop.lineup[0];
                GameLoop.awayIndex = GameLoop.lineup[1];
                break;
            }
            case 5: {
                GameLoop.cursorCol = GameLoop.bench[0];
                GameLoop.awayIndex = GameLoop.bench[1];
                break;
            }
            case 6: {
                GameLoop.cursorCol = GameLoop.benchB[0];
                GameLoop.awayIndex = GameLoop.benchB[1];
                break;
            }
            case 7: {
                GameLoop.cursorCol = GameLoop.readyOrder[0];
                GameLoop.awayIndex = GameLoop.readyOrder[1];
            }
        }
        GameLoop.blinkTimer = 0;
        GameLoop.resetTimers();
    }

    private void loadAssets(int mode) {
        // Releases these sprites and collects garbage before loading, so the new images are
        // allocated after the old ones are freed.
        GameLoop.sprites[8] = null;
        GameLoop.sprites[9] = null;
        GameLoop.sprites[11] = null;
        GameLoop.sprites[12] = null;
        GameLoop.sprites[13] = null;
        GameLoop.sprites[14] = null;
        GameLoop.sprites[15] = null;
        GameLoop.sprites[16] = null;
        System.gc();
        // Sprite 6 is reloaded on every call. The others are loaded once and then kept while they
        // are non-null.
        GameLoop.sprites[6] = new PackedImage("/player.img", true, 0);
        if (GameLoop.sprites[4] == null) {
            GameLoop.sprites[4] = new PackedImage("/degrade.img", true, 8);
        }
        if (GameLoop.sprites[2] == null) {
            GameLoop.sprites[2] = new PackedImage("/portrait.img", false, 0);
        }
        if (GameLoop.sprites[5] == null) {
            GameLoop.sprites[5] = new PackedImage("/flags.img", true, 0);
        }
        if (GameLoop.sprites[7] == null) {
            GameLoop.sprites[7] = new PackedImage("/world_cup.img", false, 0);
        }
        if (GameLoop.sprites[0] == null) {
            GameLoop.sprites[0] = new PackedImage("/cages_dir_gmloft.img", true, 0);
        }
        if (GameLoop.sprites[10] == null) {
            GameLoop.sprites[10] = new PackedImage("/ensemble.img", true, 0);
        }
        System.gc();
        // Set before the mode switch. Each mode only chooses the menu and the entry state.
        GameLoop.screenState = 6;
        switch (mode) {
            case 0: {
                menuState = (byte)1;
                this.enterState(2);
                break;
            }
            case 1: {
                // advanceTurn decides the next menu. needsReset returns to the top menu, matchDone
                // goes to menuState 11 without enterState, turnStep up to 3 goes to menuState 9,
                // and later steps go to menuState 10.
                this.advanceTurn();
                if (needsReset) {
                    menuState = (byte)1;
                    this.enterState(2);
                    break;
                }
                if (matchDone) {
                    menuState = (byte)11;
                    break;
                }
                if (turnStep <= 3) {
                    cursorCol = teamDraft[0];
                    awayIndex = teamDraft[turnStep];
                    GameLoop.resetTimers();
                    menuState = (byte)9;
                } else {
                    this.menuState = (byte)10;
                }
                this.enterState(3);
                break;
            }
            case 2: {
                menuState = (byte)3;
                this.enterState(0);
            }
        }
    }
}
