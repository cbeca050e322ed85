import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;

public class GameLoop extends FullCanvas implements Runnable {
    static int rowHeight = 12;
    static CMIDlet midlet = null;
    static Random random = null;
    static Player[] players = null;
    static Player leadPlayer = null;
    static Squad[] squads = null;
    static long frameTick;
    static long startTime;
    static byte subState;
    static byte gameMode;
    static byte drawFlag;
    static boolean fading;
    static int animStep;
    static byte stateTimer;
    static byte fadeStep;
    static int level = 1;
    static byte screenState;
    static byte screenPhase;
    static byte phase;
    static byte playerCount;
    static boolean pendingSave;
    static boolean continueReq;
    static boolean slotsLoaded;
    static byte[] menuLabels;
    static byte saveSlot;
    static byte selectedSlot;
    static byte[] saveBuffer;
    static byte[] resultData;
    static boolean hasSave;
    static boolean newGameReq;
    static boolean clearFlag;
    static byte saveCount;
    static byte rank;
    static byte rankCut;
    static byte delayTicks;
    static byte soundOn;
    static byte vibraLevel;
    static short timeout;
    static byte quitFlag;
    static boolean matchPending;
    static byte menuSelection;
    static byte pressedKey;
    static byte actionLatch;
    static byte holdCounter;
    static byte maxScroll;
    static byte blink;
    static short frameCounter;
    static byte homeTeam;
    static byte awayTeam;
    static byte matchType;
    static short matchLength = 180;
    static short ballStartX;
    static short ballStartY;
    static byte activePlayer;
    static byte focused;
    static short ballX;
    static short ballY;
    static short aimX;
    static byte keeperPose;
    static boolean animating;
    static int elapsed;
    static int elapsedSeconds;
    static String[] labels;
    static byte digit;
    static byte goalsOffsetA;
    static byte awayScore;
    static boolean canSelectA;
    static boolean canSelectB;
    static boolean alive;
    static boolean awayGoal;
    static boolean canSelectC;
    static boolean awayCarded;
    static boolean hasSubstitute;
    static short targetX;
    static boolean canInput;
    static boolean aiming;
    static byte nearestBall;
    static byte arrowDir;
    static byte barHeight;
    static short screenX;
    static short screenY;
    static short drawX;
    static short drawY;
    static int introOffsetX;
    static int introOffsetY;
    static long lastMillis;
    static String[] playerNames;
    static String caption = null;
    static DirectGraphics directGraphics;
    /**
     * Scratch buffers for the players that are on screen this frame. They are sized for 16
     * entries, which matches the largest playerCount set here.
     */
    short[] order = new short[16];
    short[] screenXs = new short[16];
    short[] screenYs = new short[16];
    static byte flip;
    /**
     * Colour tables passed to setColors and drawPlayerSprite: the first for team 0, the second for
     * every other team. Entry 11 is overwritten while an idle player is drawn and put back to its
     * starting value afterwards.
     */
    static short[] homeLayout = {3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -4096, -3792, 0, 0, 0};
    static short[] altPlayerSprites = {3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -4096, -3792, 0, 0, 0};

    private void tickTimer() {
        try {
            // The counter only runs while it is non-negative. It is a byte, so in a subState with
            // no case below it counts past 127, wraps to negative and stops.
            if (this.stateTimer >= 0) {
                // setPhaseTimer sees the count before the increment, so the values 0 to 19.
                setPhaseTimer(this.stateTimer, this.subState);
                this.stateTimer++;
            }
            // Each timed subState lasts 20 ticks. Cases 0 and 3 both hand over to subState 1, so
            // another 20-tick run follows.
            if (this.stateTimer == 20) {
                switch (this.subState) {
                    case 0:
                        this.stateTimer = 0;
                        this.subState = (byte) 1;
                        this.screenState = (byte) 6;
                        this.screenPhase = (byte) 1;
                        this.drawX = (short) 0;
                        setPhase(2);
                        playSound(5);
                        break;
                    case 1:
                        this.stateTimer = 0;
                        if (this.hasSave) {
                            this.screenState = (byte) 8;
                            clearCounters();
                            this.delayTicks = (byte) 0;
                        } else if (this.newGameReq) {
                            this.screenState = (byte) 9;
                            this.playerCount = (byte) 8;
                        } else if (this.matchPending) {
                            this.timeout = (short) 0;
                            this.screenState = (byte) 10;
                        } else {
                            if (this.soundOn == 0) {
                                this.timeout = (short) 0;
                                this.screenState = (byte) 10;
                            } else {
                                this.screenState = (byte) 3;
                            }
                            layoutPlayers();
                            this.phase = (byte) 5;
                            this.introOffsetX = -30;
                            this.introOffsetY = 112;
                            this.hasSubstitute = true;
                            this.playerCount = (byte) 16;
                        }
                        this.drawX = (short) 0;
                        this.canInput = true;
                        // Assumes labels holds at least 20 entries. A shorter array throws, and
                        // the handler below swallows it, leaving digit and lastMillis unset.
                        for (byte idx = (byte) 0; idx < (byte) 20; idx++) {
                            this.labels[idx] = "0";
                        }
                        this.digit = (byte) 0;
                        this.lastMillis = System.currentTimeMillis();
                        break;
                    case 3:
                        this.stateTimer = 0;
                        this.subState = (byte) 1;
                        resetFlags();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Clearing actionLatch means the next menu action needs a fresh press. Setting holdCounter to
     * 0 snaps the scroll back to the top.
     */
    private void resetMenu() {
        this.menuSelection = (byte) 0;
        this.pressedKey = (byte) 0;
        this.actionLatch = (byte) 0;
        this.holdCounter = (byte) 0;
        this.drawX = (short) 0;
        this.quitFlag = (byte) 0;
    }

    private void updateScreen() {
        try {
            // Cycles 0 to 29 and then wraps.
            this.frameCounter++;
            if (this.frameCounter >= 30) {
                this.frameCounter = (short) 0;
            }
            switch (this.screenPhase) {
                case 1:
                    // Each menu page reacts only when actionLatch is exactly 1. resetMenu clears
                    // the latch, so one press gives one action.
                    if (this.actionLatch != 1) {
                        break;
                    }
                    switch (this.menuSelection) {
                        case 0:
                            // A saveCount above 2 skips the intermediate page (3) and goes
                            // straight to phase 6 or 8.
                            if (this.saveCount > 2) {
                                this.continueReq = true;
                                this.selectedSlot = (byte) 0;
                                stopMusic();
                                this.screenPhase = (byte) 6;
                                break;
                            }
                            this.screenPhase = (byte) 3;
                            this.clearFlag = true;
                            break;
                        case 1:
                            this.subState = (byte) 3;
                            this.screenState = (byte) 1;
                            break;
                        case 2:
                            if (this.saveCount > 2) {
                                this.screenPhase = (byte) 8;
                                break;
                            }
                            this.screenPhase = (byte) 3;
                            this.clearFlag = true;
                            break;
                        case 3:
                            this.screenPhase = (byte) 3;
                            break;
                        case 4:
                            this.homeTeam = (byte) 0;
                            this.awayTeam = (byte) 1;
                            this.matchType = (byte) 0;
                            stopMusic();
                            this.newGameReq = true;
                            this.screenState = (byte) 1;
                            break;
                        case 5:
                            this.screenPhase = (byte) 4;
                            break;
                        case 6:
                            this.screenPhase = (byte) 5;
                            break;
                        case 7:
                            this.screenPhase = (byte) 12;
                            break;
                        // Any selection from 8 upward falls here.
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
                    // The latch is cleared here instead of calling resetMenu, so the cursor stays
                    // on the option that was just changed.
                    this.actionLatch = (byte) 0;
                    switch (this.menuSelection) {
                        case 0:
                            this.level = this.level + 1;
                            // The level cycles 1 to 5 and then back to 1.
                            if (this.level > 5) {
                                this.level = 1;
                            }
                            break;
                        case 1:
                            // Cycles 180, 300, 600. Any other value restarts at 180.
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
                            // 1 - x toggles only between 0 and 1. Another starting value would
                            // flip between that value and its complement.
                            this.flip = (byte) (1 - this.flip);
                            break;
                        case 3:
                            this.soundOn = (byte) (1 - this.soundOn);
                            break;
                        default:
                            this.screenPhase = (byte) 1;
                            resetMenu();
                            // Leaving the options page is the only place these settings are saved.
                            saveData();
                            break;
                    }
                    break;
                case 5:
                    if (this.actionLatch != 1) {
                        break;
                    }
                    if (this.matchPending) {
                        this.subState = (byte) 1;
                        this.screenState = (byte) 1;
                        this.lastMillis = System.currentTimeMillis();
                        break;
                    }
                    this.screenPhase = (byte) 1;
                    resetMenu();
                    break;
                case 6:
                    // Called every frame on this page, before the latch check, not only when an
                    // action fires.
                    loadRecords();
                    if (this.actionLatch != 1) {
                        break;
                    }
                    resetMenu();
                    if (this.continueReq) {
                        this.screenState = (byte) 1;
                        this.lastMillis = System.currentTimeMillis();
                        break;
                    }
                    if (this.saveSlot == 0) {
                        this.saveSlot = (byte) 1;
                        loadSlots();
                        this.awayTeam = this.menuLabels[this.saveSlot];
                        stopMusic();
                        this.actionLatch = (byte) 0;
                    }
                    this.screenPhase = (byte) 9;
                    break;
                case 8:
                    if (this.actionLatch != 1) {
                        break;
                    }
                    if (this.menuSelection == 2) {
                        if (this.saveSlot == 0) {
                            saveSlots();
                        }
                        this.screenPhase = (byte) 1;
                    } else {
                        if (this.menuSelection == 1) {
                            saveSlots();
                        }
                        this.pendingSave = true;
                        this.selectedSlot = this.saveSlot;
                        // Slot 0 continues, slots up to 3 pick the away team from menuLabels, and
                        // higher slots go to page 10. Negative slot values also take the second
                        // branch.
                        if (this.saveSlot == 0) {
                            this.screenPhase = (byte) 6;
                            stopMusic();
                        } else if (this.saveSlot <= 3) {
                            this.screenPhase = (byte) 9;
                            this.homeTeam = this.menuLabels[0];
                            this.awayTeam = this.menuLabels[this.saveSlot];
                            stopMusic();
                            loadRecords();
                        } else if (this.saveSlot >= 4) {
                            this.screenPhase = (byte) 10;
                        }
                    }
                    resetMenu();
                    break;
            }
            // Moves the scroll offset toward 10 per menu row, by at most 10 per frame, then keeps
            // it within 0 to (maxScroll - 1) * 10. Example: menuSelection 3 and holdCounter 5 give
            // a target of 30 and a delta of 25, clipped to 10, so holdCounter becomes 15. The byte
            // cast keeps the target correct only for selections up to 12.
            int delta = (byte) (10 * this.menuSelection) - this.holdCounter;
            if (delta < -10) {
                delta = -10;
            }
            if (delta > 10) {
                delta = 10;
            }
            this.holdCounter = (byte) (this.holdCounter + delta);
            if (this.holdCounter < 0) {
                this.holdCounter = (byte) 0;
            }
            if (this.holdCounter > (this.maxScroll - 1) * 10) {
                this.holdCounter = (byte) ((this.maxScroll - 1) * 10);
            }
            // Once blink is set to a positive value it counts 1, 2, 3 and then drops to 0. A value
            // of 0 stays idle.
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
            this.caption = texts[13];
            drawBackground(graphics, this.ballStartX, this.ballStartY);
            drawSprite(121 - this.ballStartX, 0 - this.ballStartY, (byte) 31, 20, 0);
            if (this.screenState == 8) {
                if (this.rank < 2) {
                    // rankCut decides how many markers use the first frame pair (21/20 or 20/21)
                    // and how many use the second pair. The frames alternate with the parity of
                    // idx.
                    for (byte idx = (byte) 0; idx < 4; idx = (byte) (idx + 1)) {
                        if (this.rankCut > idx) {
                            drawSprite(105 - this.ballStartX, 328 - this.ballStartY - (30 * idx), idx % 2 == 0 ? (byte) 21 : (byte) 20, 17, 0);
                        } else {
                            drawSprite(105 - this.ballStartX, 328 - this.ballStartY - (30 * idx), idx % 2 == 0 ? (byte) 23 : (byte) 22, 17, 0);
                        }
                    }
                    for (byte idx = (byte) 0; idx < 5; idx = (byte) (idx + 1)) {
                        drawSprite(105 - this.ballStartX, 225 - this.ballStartY + (30 * idx), (byte) 19, 17, 0);
                    }
                } else if (this.rank < 4) {
                    for (byte idx = (byte) 0; idx < 2; idx = (byte) (idx + 1)) {
                        if (this.rankCut > idx) {
                            drawSprite(105 - this.ballStartX, 153 - this.ballStartY - (30 * idx), idx % 2 == 0 ? (byte) 20 : (byte) 21, 17, 0);
                        } else {
                            drawSprite(105 - this.ballStartX, 153 - this.ballStartY - (30 * idx), idx % 2 == 0 ? (byte) 22 : (byte) 23, 17, 0);
                        }
                    }
                    for (byte idx = (byte) 0; idx < 3; idx = (byte) (idx + 1)) {
                        drawSprite(105 - this.ballStartX, 110 - this.ballStartY + (30 * idx), (byte) 19, 17, 0);
                    }
                }
            }
            int count = 0;
            for (byte idx = (byte) 0; idx < this.playerCount; idx = (byte) (idx + 1)) {
                this.drawX = (short) (this.players[idx].X - this.ballStartX);
                this.drawY = (short) (this.players[idx].Y - this.ballStartY);
                // Keep only players within 14 pixels of the visible area, so sprites that are
                // partly off screen are still drawn.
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
                        // order, screenXs and screenYs are swapped together so that each entry
                        // still refers to the same player.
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
                this.drawX = (short) (this.players[this.activePlayer].X - this.ballStartX);
                this.drawY = (short) (this.players[this.activePlayer].Y - this.ballStartY);
                // When the active player is off screen, an edge marker is drawn at a clamped
                // position. It is left out in screenState 3 during phases 0 and 5 to 8.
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
                    // Eight headings. stepOffsets holds an x,y pair for each heading, scaled by 4
                    // here.
                    int heading = this.players[this.activePlayer].heading & 7;
                    short playerX = this.drawX;
                    int px = playerX + (Player.stepOffsets[(2 * heading) + 0] * 4);
                    int py = this.drawY + 2;
                    int pyOff = py + (Player.stepOffsets[(2 * heading) + 1] * 4);
                    // The first eight entries are x adjustments and the last eight are y
                    // adjustments, both indexed by heading.
                    byte[] bs = {(byte) 8, (byte) 5, (byte) 0, (byte) -4, (byte) -5, (byte) -1, (byte) 0, (byte) 3, (byte) 0, (byte) -13, (byte) -11, (byte) -11, (byte) 0, (byte) -1, (byte) 1, (byte) -1};
                    drawSprite(px + bs[heading + 0], pyOff + bs[heading + 8], (byte) 7, 3, heading);
                }
            }
            this.drawFlag = (byte) 0;
            int drawn = 0;
            for (byte idx = (byte) 0; idx < count; idx = (byte) (idx + 1)) {
                short spriteIdx = this.order[idx];
                this.drawX = this.screenXs[idx];
                this.drawY = this.screenYs[idx];
                // drawKeeper runs exactly once, either before the first sorted player whose world
                // Y is greater than ballY or after all of them. This layers it by depth among the
                // players.
                if (drawn == 0 && this.players[spriteIdx].Y > this.ballY) {
                    drawn = 1;
                    drawKeeper(graphics);
                }
                // Players 7 and 15 use sprite 5, with the team in the high byte of the frame
                // argument and the frame in the low byte. All other players are drawn with a
                // recoloured table.
                if (spriteIdx == 7 || spriteIdx == 15) {
                    drawSprite(this.drawX, this.drawY - 11, (byte) 5, 17, (this.players[spriteIdx].team << 8) | this.players[spriteIdx].frame);
                } else {
                    short[] ss = this.players[spriteIdx].team == 0 ? homeLayout : altPlayerSprites;
                    setColors(ss, this.players[spriteIdx].kind, this.players[spriteIdx].phase);
                    if (this.players[spriteIdx].wasIdle) {
                        // An idle player's entry 11 alternates on odd and even frameTick. The
                        // table is shared by the whole team, so it must be restored before the
                        // next player is drawn.
                        if (this.frameTick % 2 == 0) {
                            ss[11] = -16;
                        } else {
                            ss[11] = -3841;
                        }
                    }
                    drawPlayerSprite(graphics, 0, ss, this.drawX, this.drawY + 3, this.players[spriteIdx].heading, this.players[spriteIdx].frame, 33, 0);
                    if (this.players[spriteIdx].wasIdle) {
                        ss[11] = -4096;
                    }
                    if (this.players[spriteIdx].state == 7) {
                        drawSprite(this.drawX, (this.drawY - 11) - 7, (byte) 0, 17, this.animStep % 6);
                    }
                }
            }
            if (drawn == 0) {
                drawKeeper(graphics);
            }
            drawSprite(121 - this.ballStartX, 408 - this.ballStartY, (byte) 32, 20, 0);
            if (this.screenState != 3) {
                if (this.fading) {
                    graphics.setColor(-16768784);
                    graphics.drawRect(1, 31, 4, 21);
                    graphics.setColor(-934117);
                    // The bar grows upward from y 52 inside the outline, by 4 pixels per frame
                    // while barHeight is below 10. Example: a barHeight of 6 fills 12 pixels
                    // starting at y 40.
                    graphics.fillRect(2, 52 - (2 * this.barHeight), 3, 2 * this.barHeight);
                    if (this.barHeight < 10) {
                        this.barHeight = (byte) (this.barHeight + 2);
                    }
                }
                if (this.canInput && !this.animating && this.aiming && this.playerCount > 1 && this.nearestBall != this.activePlayer) {
                    this.drawX = (short) (this.players[this.nearestBall].X - this.ballStartX);
                    this.drawY = (short) (this.players[this.nearestBall].Y - this.ballStartY);
                    // Pins the marker for the off-screen nearestBall player to a screen edge.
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
                if (this.canInput && this.ballStartY < 80 && this.players[this.activePlayer].Y < 130) {
                    this.drawX = (short) (this.targetX - this.ballStartX);
                    // Near the top of the field the marker follows the world y. Further down it
                    // stays pinned at the top of the screen.
                    if (this.ballStartY < 30) {
                        this.directGraphics.fillTriangle(this.drawX, 35 - this.ballStartY, this.drawX + 2, 36 - this.ballStartY, this.drawX - 2, 36 - this.ballStartY, -256);
                        this.directGraphics.drawTriangle(this.drawX, 34 - this.ballStartY, this.drawX + 3, 37 - this.ballStartY, this.drawX - 3, 37 - this.ballStartY, -16777216);
                    } else {
                        this.directGraphics.fillTriangle(this.drawX, 3, this.drawX + 2, 4, this.drawX - 2, 4, -256);
                        this.directGraphics.drawTriangle(this.drawX, 2, this.drawX + 3, 5, this.drawX - 3, 5, -16777216);
                    }
                }
            }
            if (this.screenState == 2) {
                if (this.canInput) {
                    drawText(graphics, this.playerNames[this.players[this.activePlayer].delay], 3, 120, 20, 1);
                } else {
                    drawText(graphics, this.playerNames[this.players[this.focused].delay], 3, 120, 20, 0);
                }
                drawText(graphics, Integer.toString(this.goalsOffsetA), 11, 4, 24, 1);
                drawText(graphics, Integer.toString(this.awayScore), 18, 4, 20, 1);
                drawText(graphics, ".", 14, 2, 20, 1);
                // Scales elapsed so that matchLength ticks show 5400 seconds. The factor is 30, 18
                // or 9 for the three lengths, so there is no remainder. Example: matchLength 180
                // and elapsed 60 give 1800 seconds, shown as 30:00.
                this.elapsedSeconds = (short) (this.elapsed * (5400 / this.matchLength));
                int minutes = this.elapsedSeconds / 60;
                int seconds = this.elapsedSeconds % 60;
                // Single-digit minutes move right so the colon stays in place.
                if (minutes < 10) {
                    drawText(graphics, Integer.toString(minutes), 111, 4, 20, 1);
                } else {
                    drawText(graphics, Integer.toString(minutes), 107, 4, 20, 1);
                }
                // From 100 minutes upward only the minutes are shown.
                if (minutes < 100) {
                    drawText(graphics, ":", 114, 4, 20, 1);
                    if (seconds < 10) {
                        // Pads seconds to two digits, for example 7 is shown as 07.
                        drawText(graphics, new StringBuffer().append("0").append(Integer.toString(seconds)).toString(), 117, 4, 20, 1);
                    } else {
                        drawText(graphics, Integer.toString(seconds), 117, 4, 20, 1);
                    }
                }
            } else if (this.screenState == 8) {
                if (this.rank == 2 || this.rank == 3) {
                    drawSprite(151 - this.ballStartX, 23 - this.ballStartY, (byte) 5, 33, 259);
                }
                drawResults(graphics);
            } else if (this.screenState == 3) {
                drawBanner(graphics);
            }
        } catch (Exception ex) {
        }
    }

    private void drawKeeper(Graphics graphics) {
        try {
            // Hidden in screenState 3, phase 5, while any of these flags is set.
            if (this.screenState == 3 && this.phase == 5 && (this.alive || this.awayGoal || this.canSelectC || this.awayCarded || this.canSelectB || this.canSelectA)) {
                return;
            }
            this.screenX = (short) (this.ballX - this.ballStartX);
            this.screenY = (short) (this.ballY - this.ballStartY);
            // Mode 2 forces pose 0 and leaves out sprite 13 under it.
            if (Player.mode == 2) {
                this.keeperPose = (byte) 0;
            } else {
                // aimX below 6 gives pose 0, 6 to 8 gives pose 1, and 9 or more gives pose 2. The
                // sprite is also drawn aimX pixels higher.
                if (this.aimX < 6) {
                    this.keeperPose = (byte) 0;
                } else if (this.aimX < 9) {
                    this.keeperPose = (byte) 1;
                } else {
                    this.keeperPose = (byte) 2;
                }
                drawSprite((this.screenX - 2) + 1, this.screenY - 1, (byte) 13, 20, 0);
            }
            // The frame argument packs Player.tickPhase / 3 in the high byte and the pose in the
            // low byte.
            drawSprite(this.screenX - 4, (this.screenY - 5) - this.aimX, (byte) 1, 20, ((Player.tickPhase / 3) << 8) | this.keeperPose);
        } catch (Exception ex) {
        }
    }
}
