/*
 * Runs one player, or the free ball, for one game tick, reading and writing shared match state on
 * GameLoop. tick dispatches on action to a reset, the per-tick update or set-piece placement.
 * update then branches on zone: zone 0 is the user-steered player, zones 1 and 2 are the two AI
 * sides, and zone 5 moves the ball. The user-steered player starts a kick by writing the static
 * kick fields (mode, stage, power, maxStep, sumDX, sumDY, curveStart, curveEnd). Each later tick,
 * runBossPattern advances that kick from the same statics. Scratch values such as deltaX and
 * distance are also static, so any instance may overwrite them before another reads them.
 */
import java.util.Random;

public class Combatant {

    /**
     * game is static, so each constructor call replaces it. Every instance then calls randomInt,
     * passBall, isLineClear and the other helpers on the GameLoop passed most recently.
     */
    static  GameLoop  game;
    static  Random    random = new Random();

    /**
     * tick reads this. 0 runs reset, which switches it to 1. 1 runs update and 2 runs
     * placeByPhase. Any other value makes tick do nothing.
     */
    byte action;
    /**
     * Slot in GameLoop.players. It also picks this player's triple in playerSpots, starting at
     * index * 3. In winBall, indices below 8 take possession for the canInput side and 8-15 for
     * the other. Indices 7 and 15 get their own animation and ball handling.
     */
    byte index;
    /**
     * 0, 1 and 2 choose the forward, midfield and defending branches of decide and their press
     * counters. 3 sends updateAi to updateGoalkeeper.
     */
    byte positionGroup;
    byte teamId;
    byte speedRating;
    /**
     * Pixels moved per tick on each axis, multiplied by dirX and dirY. Slides, in updateAi and in
     * the user-steered slide, move speed + 1.
     */
    byte speed;
    byte reactionRating;
    byte powerRating;
    byte kind;
    byte phase;
    int  delay;
    /**
     * Counts ticks in a row where the user-steered heading matches lastHeading. setFrame and reset
     * zero it.
     */
    byte sameHeadingTicks = 0;
    byte lastHeading = 0;

    boolean wasIdle = false;

    /**
     * decide state. 0 picks 1 or 2. 3 and 4 run to a spot. 5 and 6 choose dribble, pass or shot. 7
     * is knocked down. 8 presses, 9 tackles at close range, 10 slides. 12 waits, 14 weaves, 15
     * escorts, 16 zigzags. The user-steered player reads only 7.
     */
    byte state;
    /**
     * State that the timed states 12, 14 and 16 switch to when they finish. The weave and zigzag
     * set it to the state they were entered from.
     */
    byte nextState;
    /**
     * 0 is user-steered, 1 and 2 are the AI sides, 5 drives the ball. winBall moves indices 0-7 to
     * zone 1 and then index 7 to zone 0 when index 7 takes the ball.
     */
    byte zone;
    /**
     * Static and shared. While true, the user-steered player runs at the ball instead of following
     * turn input. reset on any instance clears it.
     */
    static boolean autoChase;

    /**
     * decide reads engaged and pursuing. engaged gates the tackles in states 2, 9 and 10. pursuing
     * lets a player chase the ball while a kick is animating.
     */
    boolean engaged;
    boolean pursuing;
    /**
     * Marks the player holding or about to receive the ball. winBall sets it on the new holder and
     * a finished lofted pass sets it on passTarget. Most decide states switch to 5 when it is set.
     * The 16-slot loops in winBall and updateControlledPlayer clear it.
     */
    boolean pendingHit;
    /**
     * When true, decide usually calls passBall with direction 1 rather than 0.
     */
    boolean canPassForward;

    /**
     * Compared against fixed thresholds (21, 25, 28, 31, 37) in states 5 and 6 to choose between
     * running on, weaving and passing.
     */
    int nearestOpponentAhead;
    /**
     * steerAtPlayer compares it with 10, 25, 50 and 100 for tackle odds, and with 20 to choose the
     * pressing spot.
     */
    int ballDistance;
    int posX;
    int posY;

    /**
     * Per-axis step of -1, 0 or 1. Movement adds dirX * speed and dirY * speed, so a diagonal
     * covers speed px on both axes.
     */
    byte dirX;
    byte dirY;
    /**
     * 0-7 in 45-degree steps, as dirTable shows: 0 is +x, 2 is -y (up the screen), 4 is -x and 6
     * is +y. Diagonals sit between them.
     */
    byte heading;
    /**
     * Wall-clock time of the last applied turn. Compared with System.currentTimeMillis for the 150
     * ms turn limit.
     */
    long lastTurnMillis;

    /**
     * Animation frame. 2 is the resting frame that most paths return to, and 3 and 4 alternate
     * while running.
     */
    byte frame;
    /**
     * Run-cycle counter. It wraps after 5 for the user-steered player and after 3 for AI players.
     */
    byte stepCount;
    boolean moving;
    boolean sliding;
    /**
     * 0 means steering is free. Any other value counts up each tick and is cleared at 15, which
     * unlocks the holder.
     */
    byte steerLockTicks = 0;

    /**
     * Static, so one press setting it changes every slide in progress. decide sets it by
     * difficulty when a press starts. slideTackle and the ball-touch test in updateAi read it.
     */
    static boolean slideWinsBall = true;
    /**
     * Static multiplier for how far ahead of the feet placeBallAtFeet puts the ball.
     * updateControlledPlayer cycles it and every pickup restores 2.
     */
    static byte dribbleReach = 2;

    /**
     * Total ticks of a kick. Modes 0, 2 and 3 move sumDX / maxStep and sumDY / maxStep per tick,
     * so sumDX 40 with maxStep 8 gives velX 5.
     */
    static byte maxStep;
    /**
     * Total x travel of the current kick. It is a short, so halving it in mode 2 is cast back
     * explicitly.
     */
    static short sumDX;
    static short sumDY;

    /**
     * Bounces still to play after a shot's flight: 2, then 1, then 0 when the ball stops.
     */
    static byte bouncesLeft;
    /**
     * Kick strength. Modes 0 and 4 scale vectorTable by power / 10 and mode 1 divides it by 3 to 6
     * first. Mode 2 overwrites it with 2.
     */
    static byte power;
    /**
     * Ball behaviour read by runBossPattern. The user-steered player sets 0 for a pass, 1 for a
     * shot, 2 on shotTaken and 4 for a header. 5 and any unlisted value fall to the default
     * branch, which stops the ball.
     */
    static byte mode;
    /**
     * Static counter cycling 0..5, stepped by both runBossPattern and placeBallAtFeet. reset
     * clears it.
     */
    static byte ballSpinPhase;

    /**
     * Foot offset per heading, as (x, y) pairs for headings 0-7. placeBallAtFeet scales it by (1 +
     * dribbleReach). For heading 0 with dribbleReach 2, the ball sits 2*3 = 6 px to the right before
     * the extra nudge.
     */
    static byte[] footOffsets = {
        2, 0,
        1, -1,
        0, -2,
        -1, -1,
        -2, 0,
        -2, 2,
        0, 2,
        2, 2
    };

    /**
     * Unit step (x, y) for each heading. Used for moves along heading, for example in slides and
     * headers.
     */
    static byte[] dirTable = {
        1, 0, 1, -1, 0, -1, -1, -1,
        -1, 0, -1, 1, 0, 1, 1, 1
    };

    /**
     * Direction vectors scaled to length about 10, with diagonals of 7 on each axis (7 * 1.414 is
     * about 10). Multiplying by power / 10 turns them into pixels per tick.
     */
    static byte[] vectorTable = {
        10, 0, 7, -7, 0, -10, -7, -7,
        -10, 0, -7, 7, 0, 10, 7, 7
    };

    /**
     * Tick counter of the running kick, shared by all instances. Modes 3 and 4 stop it at 127
     * because it is a byte.
     */
    static byte    stage = 0;
    /**
     * Ticks into the current bounce of a shot. It is reset to 0 at each bounce change.
     */
    static byte    bounceTicks = 0;

    /**
     * int rather than byte, so the modulo-3 test in updateControlledPlayer stays valid over long
     * play.
     */
    int thinkTicks = 0;

    /**
     * Counts ticks in the state-12 pause and in the keeper hold before release.
     */
    byte pauseTicks = 0;
    byte pauseLength;
    /**
     * Ticks the current frame has been shown. Compared with 2, 3 or 4 to move to the next frame.
     */
    byte animTicks = 0;
    /**
     * Slide progress. The user-steered slide counts to 7 from 0. slideTackle starts at 1 when the
     * lunge begins and ends at 7.
     */
    byte slideTicks;
    byte headerTicks;
    /**
     * Counts to 15 in state 7, then the player returns to state 0.
     */
    byte knockdownTicks = 0;
    /**
     * Cooldown after a user-steered slide ends. The code shown only counts it.
     */
    byte slideCooldown = 0;
    /**
     * weaveStep and zigzagStep count ticks in states 14 and 16. The side fields hold the randomly
     * chosen first sideways direction, -1 or 1.
     */
    byte weaveStep;
    byte weaveSide;
    byte zigzagStep;
    byte zigzagSide;

    /**
     * Pass-lane results from isLineClear, sampled each tick in states 5 and 6 before any choice
     * reads them.
     */
    boolean forwardPassClear;
    boolean backPassClear;

    /**
     * x the escort in state 15 tracks. It is only updated while the ball is more than 32 px below
     * the player.
     */
    int escortX;
    /**
     * Target that steerAtPlayer computes for a press when the holder is not animating a kick.
     */
    int pressTargetX;
    int pressTargetY;
    int pressTicks;

    /**
     * Per-tick ball motion set by runBossPattern. The same amount moves the camera.
     */
    static int velX;
    static int velY;
    /**
     * Tick bounds of a shot's curve phases. placeByPhase also reuses curveStart as a ±45 px side
     * offset during free kicks.
     */
    static int curveStart;
    static int curveEnd;
    /**
     * Shared scratch values. runBossPattern keeps the curve heading in deltaX, updateGoalkeeper
     * keeps targetX and then a shot margin, and slideTackle and state 9 keep ball offsets there.
     * Each use recomputes them before reading.
     */
    static int deltaX;
    static int deltaY;
    static int distance;
    /**
     * Mode 0 reads vectorTable[vectorIndex] as x and the next entry as y, so it must be even to
     * pair the same heading.
     */
    static int vectorIndex;
    /**
     * In state 2, a zone 1 player chases the ball only when pursuing and this equals 5.
     */
    static int comboStep;

    /**
     * Keeper catch frame offset: updateGoalkeeper shows frame 7 + 3 * facing.
     */
    static byte facing;
    /**
     * Ticks index 7 has held the ball. winBall resets it to 0 when index 7 takes possession.
     */
    static byte keeperHoldTicks;

    /**
     * Static and cleared on each updateControlledPlayer tick. Presses in decide check it so
     * forwards do not press a holding keeper.
     */
    static boolean homeKeeperHasBall;

    /**
     * Only the GameLoop is stored. Every other field keeps its Java default, so action is 0 and
     * the first tick runs reset.
     */
    Combatant(GameLoop gameLoop) {
        game = gameLoop;
    }

    /**
     * Called once per game tick for each instance. All per-tick behaviour starts here.
     */
    final void tick() {
        switch (action) {
            case 0:
                reset();
                break;

            case 1:
                update();
                break;

            case 2:
                placeByPhase();
                break;
        }
    }

    /**
     * Zones below 2 face up (heading 2), zone 2 faces down (heading 6), and zone 5 sits at a fixed
     * spot. Other zones keep their old position. This also clears the shared autoChase, homeKeeperHasBall
     * and ballSpinPhase statics, so resetting any one player affects all of them.
     */
    private void reset() {
        if (zone < 2) {
            posX = GameLoop.playerSpots[index * 3];
            posY = GameLoop.playerSpots[index * 3 + 1];
            heading = (byte) 2;
        } else if (zone == 2) {
            posX = GameLoop.playerSpots[index * 3];
            posY = GameLoop.playerSpots[index * 3 + 1];
            heading = (byte) 6;
        } else if (zone == 5) {
            posX = 151;
            posY = 220;
        }

        // setFrame never changes the frame of indices 7 and 15, so reset assigns their starting
        // frame directly.
        frame = (byte) ((index == 7 || index == 15) ? 0 : 2);
        dirX = (byte) 0;
        dirY = (byte) 0;
        sameHeadingTicks = 0;
        lastHeading = 0;
        wasIdle = false;
        engaged = false;
        pursuing = false;
        pendingHit = false;
        sliding = false;
        homeKeeperHasBall = false;
        autoChase = false;
        moving = false;
        ballSpinPhase = 0;
        stepCount = 0;
        slideTicks = 0;
        headerTicks = 0;
        // Setting action to 1 first means the reset tick also runs one normal update, and later
        // ticks skip reset.
        action = (byte) 1;
        update();
    }

    /**
     * thinkTicks only ever increases. updateControlledPlayer uses it modulo 3 to pace dribbleReach. Zones other than
     * 0, 1, 2 and 5 only count ticks.
     */
    private void update() {
        thinkTicks++;

        switch (zone) {
            case 0:
                updateControlledPlayer();
                break;

            case 1:
            case 2:
                updateAi();
                break;

            case 5:
                runBossPattern();
                break;
        }
    }

    // Moves the free ball according to the current kick mode.
    private void runBossPattern() {
        // Set only when a pass to a visible target ends. It is checked after the ball moves, to
        // hand the ball back to the active player.
        int passCompleted = 0;

        switch (mode) {
            case 0:
                // Mode 0 lasts maxStep - 1 ticks. A plain pass rolls along
                // vectorTable[vectorIndex], and power drops by 2 after each tick's velocity is
                // taken. From power 8 a heading-0 ball moves 8, 6, 4, 2 and then 0 px.
                if (stage < maxStep - 1) {
                    if (!GameLoop.targetVisible && !GameLoop.loftedPass) {
                        velX = vectorTable[vectorIndex] * power / 10;
                        velY = vectorTable[vectorIndex + 1] * power / 10;

                        if (power > 0) {
                            power -= 2;
                        }

                        if (power < 0) {
                            power = 0;
                        }
                    } else {
                        // Toward a visible target or on a lofted pass, the ball instead covers
                        // sumDX, sumDY evenly over maxStep ticks.
                        velX = sumDX / maxStep;
                        velY = sumDY / maxStep;

                        // Only passes longer than 5 ticks gain height. aimX rises during stages
                        // 0-5 while power is above 5, then falls back toward 0.
                        if (maxStep > 5) {
                            if (stage < 6 && power > 5) {
                                GameLoop.aimX++;
                            } else if (GameLoop.aimX > 0) {
                                GameLoop.aimX--;
                            }
                        }

                        // Integer division can round a short distance to 0. Forcing ±1 keeps the
                        // ball moving toward the target: sumDX 3 with maxStep 4 gives 0, which
                        // becomes 1.
                        if (velX == 0) {
                            if (sumDX > 0) {
                                velX = 1;
                            } else if (sumDX < 0) {
                                velX = -1;
                            }
                        }

                        if (velY == 0) {
                            if (sumDY > 0) {
                                velY = 1;
                            } else if (sumDY < 0) {
                                velY = -1;
                            }
                        }
                    }

                    stage++;
                } else {
                    // A pass ends in one of three ways. A visible-target pass completes and
                    // returns control. A lofted pass makes passTarget the receiver. Any other pass
                    // stops the ball in mode 5.
                    GameLoop.aimX = 0;
                    stage = 0;

                    if (GameLoop.targetVisible) {
                        GameLoop.animating = false;
                        GameLoop.targetVisible = false;
                        GameLoop.passRequested = false;
                        passCompleted = 1;
                    } else if (GameLoop.loftedPass) {
                        // pendingHit marks passTarget as the receiver. decide moves an AI player
                        // with it set into state 5.
                        GameLoop.players[GameLoop.passTarget].pendingHit = true;
                        GameLoop.animating = false;
                        GameLoop.loftedPass = false;
                    } else {
                        GameLoop.passRequested = false;
                        GameLoop.animating = true;

                        velX = 0;
                        velY = 0;
                        // On later ticks mode 5 reaches the default branch, which keeps the
                        // velocity at 0.
                        mode = 5;
                        // In screenState 8 this raises animationTick to 15 once. Later values (15 and
                        // above) are not overwritten.
                        if (GameLoop.screenState == 8 && GameLoop.animationTick < 15) {
                            GameLoop.animationTick = 15;
                            GameLoop.showTip = false;
                        }
                    }
                }
                break;

            case 1:
                // The curve direction is kickDirection plus cueOffset, wrapped into 0..7. A single
                // add or subtract of 8 only corrects sums in -8..15, so cueOffset must stay within
                // ±8 of a valid heading.
                deltaX = GameLoop.kickDirection + GameLoop.cueOffset;

                if (deltaX > 7) {
                    deltaX -= 8;
                } else if (deltaX < 0) {
                    deltaX += 8;
                }

                // Shot flight has three phases set by curveStart and curveEnd. Before curveStart the
                // ball flies straight along kickDirection at power/3 and rises by 2 a tick, up to
                // about 8. Up to curveEnd it follows the sum of the straight and curve vectors at
                // power/4. After that it follows the curve alone at power/5 and descends. For
                // example, power 22 in phase 1 gives 10 * (22/3) / 10 = 7 px per tick.
                if (stage < maxStep) {
                    if (stage < curveStart) {
                        velX = vectorTable[2 * GameLoop.kickDirection] * (power / 3) / 10;
                        velY = vectorTable[2 * GameLoop.kickDirection + 1] * (power / 3) / 10;

                        if (GameLoop.aimX < 8) {
                            GameLoop.aimX += 2;
                        }
                    } else if (stage <= curveEnd) {
                        // Power 22 with curve heading 0 and kickDirection 2 gives (10 + 0) * (22 /
                        // 4) / 10 = 5 px in x and (0 - 10) * 5 / 10 = -5 px in y.
                        velX = (vectorTable[2 * deltaX] + vectorTable[2 * GameLoop.kickDirection]) * (power / 4) / 10;
                        velY = (vectorTable[2 * deltaX + 1] + vectorTable[2 * GameLoop.kickDirection + 1]) * (power / 4) / 10;
                    } else {
                        velX = vectorTable[2 * deltaX] * (power / 5) / 10;
                        velY = vectorTable[2 * deltaX + 1] * (power / 5) / 10;

                        if (GameLoop.aimX > 0) {
                            GameLoop.aimX--;
                        }
                    }

                    stage++;
                } else {
                    // After maxStep the ball rolls at power/6 and bounces twice, counted by
                    // bouncesLeft. On the first bounce it rises for 5 ticks, drops 2 a tick for 2
                    // ticks, and lands at bounceTicks 8. On the second bounce it falls for 5 ticks.
                    // At 0 the shot flags clear and the ball stops, but mode stays 1.
                    bounceTicks++;
                    // For power 22, power / 6 is 3, so a heading-0 roll moves 10 * 3 / 10 = 3 px a
                    // tick.
                    velX = vectorTable[2 * deltaX] * (power / 6) / 10;
                    velY = vectorTable[2 * deltaX + 1] * (power / 6) / 10;

                    if (bouncesLeft == 2) {
                        if (bounceTicks <= 5) {
                            GameLoop.aimX++;
                        } else if (bounceTicks <= 7) {
                            GameLoop.aimX -= 2;
                        } else if (bounceTicks == 8) {
                            GameLoop.aimX = 0;
                            bounceTicks = 0;
                            bouncesLeft--;
                        }
                    } else if (bouncesLeft == 1) {
                        if (bounceTicks <= 5) {
                            GameLoop.aimX--;
                        } else {
                            bounceTicks = 0;
                            bouncesLeft--;
                        }
                    } else if (bouncesLeft == 0) {
                        // The shot ends here. Later ticks keep landing in this branch with zero
                        // velocity until a new kick changes mode.
                        GameLoop.inCollision = false;
                        GameLoop.powerShot = false;
                        GameLoop.lobShot = false;
                        GameLoop.aimX = 0;
                        velX = 0;
                        velY = 0;
                    }
                }
                break;

            case 2:
                // Power is forced to 2 every tick, so the flight comes from sumDX and sumDY alone.
                power = 2;
                velX = sumDX / maxStep;
                velY = sumDY / maxStep;

                if (stage < 7) {
                    GameLoop.aimX++;
                } else if (GameLoop.aimX > 0) {
                    GameLoop.aimX--;
                }

                if (velX == 0) {
                    if (sumDX > 0) {
                        velX = 1;
                    } else if (sumDX < 0) {
                        velX = -1;
                    }
                }

                if (velY == 0) {
                    if (sumDY > 0) {
                        velY = 1;
                    } else if (sumDY < 0) {
                        velY = -1;
                    }
                }

                stage++;

                // aimX climbs during stages 0-6 and falls during 7-13, so the ball first lands at
                // stage 13 and then stays down. From then on, each tick halves the remaining
                // distance (40, 20, 10, 5, 2) and the kick ends once either axis is below 3. A
                // negative sum is already below 3.
                if (GameLoop.aimX == 0) {
                    sumDX = (short) (sumDX >> 1);
                    sumDY = (short) (sumDY >> 1);

                    if (sumDX < 3 || sumDY < 3) {
                        // In screenStates 8 and 9 the end of this kick also takes input away by
                        // clearing canInput.
                        if (GameLoop.screenState == 8 || GameLoop.screenState == 9) {
                            GameLoop.canInput = false;
                        }

                        GameLoop.shotTaken = false;
                        GameLoop.animating = true;

                        velX = 0;
                        velY = 0;
                        mode = 5;
                    }
                }
                break;

            case 3:
                // Straight glide over maxStep ticks with no rise, then the ball stops flat. stage
                // keeps counting after the stop, up to 127, so it never wraps below maxStep again.
                if (stage < maxStep) {
                    velX = sumDX / maxStep;
                    velY = sumDY / maxStep;

                    if (GameLoop.aimX > 0) {
                        GameLoop.aimX--;
                    }
                } else {
                    velX = 0;
                    velY = 0;
                    GameLoop.aimX = 0;
                }

                if (stage < 127) {
                    stage++;
                }
                break;

            case 4:
                // Header. Power 10 stays for stages 0-3 and drops by 2 in stages 4-8, so a
                // heading-0 header moves 10, 10, 10, 10, 10, 8, 6, 4, 2 and then 0 px.
                velX = vectorTable[2 * GameLoop.kickDirection] * power / 10;
                velY = vectorTable[2 * GameLoop.kickDirection + 1] * power / 10;

                // The header's height rises by one a tick to at most 4 during the first four
                // stages, then falls.
                if (stage <= 3 && GameLoop.aimX < 4) {
                    GameLoop.aimX++;
                }

                if (stage > 3 && stage < 9) {
                    if (GameLoop.aimX > 0) {
                        GameLoop.aimX--;
                    }

                    if (power > 0) {
                        power -= 2;
                    }
                } else if (stage >= 9) {
                    // From stage 9 the ball stays stopped and both header flags clear.
                    power = 0;
                    GameLoop.headerActive = false;
                    GameLoop.headerPending = false;
                }

                // As in the glide, stage stops at 127 so the stopped ball never rises again.
                if (stage < 127) {
                    stage++;
                }
                break;

            default:
                velX = 0;
                velY = 0;
        }

        // Every mode adds to or subtracts from aimX. The clamp keeps it between 0 and 18.
        if (GameLoop.aimX > 18) {
            GameLoop.aimX = 18;
        }

        if (GameLoop.aimX < 0) {
            GameLoop.aimX = 0;
        }

        // The camera moves by the same step as the ball, keeping the view on it.
        GameLoop.ballX += velX;
        GameLoop.ballY += velY;
        GameLoop.cameraX += velX;
        GameLoop.cameraY += velY;
        ballSpinPhase++;

        // ballSpinPhase cycles 0..5. placeBallAtFeet advances it too, so it steps faster in ticks where
        // both run.
        if (ballSpinPhase >= 6) {
            ballSpinPhase = 0;
        }

        // A completed pass returns control facing up with the ball at the active player's feet.
        // This happens only if input is on and no new kick has started.
        if (passCompleted != 0 && !GameLoop.animating && GameLoop.canInput) {
            GameLoop.players[GameLoop.activePlayer].heading = 2;
            GameLoop.players[GameLoop.activePlayer].dirX = 0;
            GameLoop.players[GameLoop.activePlayer].dirY = -1;
            GameLoop.players[GameLoop.activePlayer].placeBallAtFeet();
        }
    }

    /**
     * Drives the user-steered player in a fixed order: knockdown, then one of auto-chase, slide,
     * header or turn input, then movement, pitch clamping, run frames, kick start, frame timers,
     * ball carry, and last the test for regaining a loose ball.
     */
    private void updateControlledPlayer() {
        // A knocked-down player does nothing else for 15 ticks. The early return also skips
        // carrying the ball and starting kicks.
        if (state == 7) {
            setFrame((byte) 0);
            knockdownTicks++;

            if (knockdownTicks == 15) {
                knockdownTicks = 0;
                state = 0;
            }

            return;
        }

        if (autoChase) {
            moving = true;
            steerTo(GameLoop.ballX, GameLoop.ballY);

            if ((index == GameLoop.passTarget && GameLoop.targetVisible && stage > 0) || index == 7) {
                setFrame((byte) 2);
            }

            posX += dirX * speed;
            posY += dirY * speed;

            // Heading is rebuilt from the steering direction. dirX 1 with dirY 1 gives 6 + 1 = 7,
            // and dirX 1 with dirY -1 gives 2 - 1 = 1. With both at 0 the old heading stays.
            if (dirY == 1) {
                heading = (byte) (6 + dirX);
            } else if (dirY == -1) {
                heading = (byte) (2 - dirX);
            } else {
                if (dirX > 0) {
                    heading = 0;
                }

                if (dirX < 0) {
                    heading = 4;
                }
            }
        } else if (GameLoop.slideActive) {
            // The slide moves along heading at speed + 1 for 7 ticks. It then sets chargeActive so
            // the player keeps running, and starts the cooldown.
            moving = false;
            setFrame((byte) 8);
            posX += dirTable[heading * 2] * (speed + 1);
            posY += dirTable[heading * 2 + 1] * (speed + 1);
            slideTicks++;

            if (slideTicks == 7) {
                slideTicks = 0;
                slideCooldown = 1;
                GameLoop.slideActive = false;
                frame = (byte) 2;
                GameLoop.chargeActive = true;
            }
        } else if (GameLoop.headerActive) {
            // The header moves along heading for 4 ticks, then the player returns to frame 2.
            moving = false;
            posX += dirTable[heading * 2] * speed;
            posY += dirTable[heading * 2 + 1] * speed;
            headerTicks++;

            if (headerTicks == 4) {
                headerTicks = 0;
                GameLoop.headerActive = false;
                setFrame((byte) 2);
            }
        } else {
            // Running follows chargeActive. Turn input only changes heading here.
            moving = GameLoop.chargeActive;

            long now = System.currentTimeMillis();

            // Turn input is applied at most every 150 ms unless forced.
            if ((now - lastTurnMillis > 150 || GameLoop.forceTurn == 1) && GameLoop.dirX != 0) {
                GameLoop.forceTurn = 0;
                // GameLoop.dirX is a turn step here. The mask wraps it, so heading 0 turned by -1
                // gives -1 & 7 = 7. Zeroing it afterward makes one input turn only once.
                heading += GameLoop.dirX;
                heading = (byte) (heading & 7);
                GameLoop.pressCount++;
                GameLoop.turnFlag = 1;
                GameLoop.dirX = 0;
                lastTurnMillis = now;
            }

            // Index 7 always faces up. setFrame(-1) changes no frame for index 7, so the call only
            // zeroes dirX and dirY.
            if (index == 7) {
                heading = (byte) 2;
                setFrame((byte) -1);
            }
        }

        // slideCooldown 0 means off. Once set to 1 it counts up and switches off at 12.
        if (slideCooldown != 0) {
            slideCooldown++;

            if (slideCooldown >= 12) {
                slideCooldown = 0;
            }
        }

        // Index 7, or any player not moving, gets setFrame(2). That also stops the player by
        // zeroing dirX and dirY.
        if (index != 7 && moving) {
            if (!autoChase) {
                // dribbleReach steps 1 → 2 → 3 → 1 every third think tick. That stretches the
                // dribble offset in placeBallAtFeet between 2x and 4x of footOffsets.
                if (thinkTicks % 3 == 0) {
                    dribbleReach = (byte) (dribbleReach + 1);
                }

                if (dribbleReach > 3) {
                    dribbleReach = 1;
                }

                if (((GameLoop.targetVisible && stage > 0) || GameLoop.loftedPass) && index == GameLoop.passTarget) {
                    setFrame((byte) 2);
                } else {
                    // While steerLockTicks is non-zero the direction is frozen. A shot or pass key starts that
                    // count, and it is cleared here after 15 ticks.
                    if (steerLockTicks == 0) {
                        // While keyHeld is set the direction is not refreshed from heading, so the
                        // player keeps the last dirX and dirY.
                        if (!GameLoop.keyHeld) {
                            dirX = dirTable[heading * 2 + 0];
                            dirY = dirTable[heading * 2 + 1];
                        }
                    } else if (++steerLockTicks >= 15) {
                        steerLockTicks = 0;
                    }

                    if (heading == lastHeading) {
                        sameHeadingTicks++;
                    } else {
                        sameHeadingTicks = 0;
                    }

                    lastHeading = heading;
                    wasIdle = false;

                    // Uses speed, not dribbleReach, so the dribble pulse changes only where the ball
                    // sits, not how fast the player moves.
                    byte step = speed;

                    posX += (dirX * step);
                    posY += (dirY * step);
                }
            }
        } else {
            setFrame((byte) 2);
        }

        // Clamp to the pitch, x 11..290 and y 13..428, and turn to face inward. The next direction
        // refresh then points away from the edge.
        if (posY < 13) {
            posY = 13;
            heading = 6;
        }

        if (posY > 428) {
            posY = 428;
            heading = 2;
        }

        if (posX < 11) {
            posX = 11;
            heading = 0;
        }

        if (posX > 290) {
            posX = 290;
            heading = 4;
        }

        // Run frames come from stepCount after its increment: 1 and 2 give frame 4, 3 gives 2, 4
        // and 5 give 3, and 6 wraps to 0 and gives 2. Starting from 0 the cycle is 4, 4, 2, 3, 3,
        // 2.
        if (dirX != 0 || dirY != 0) {
            stepCount++;

            if (stepCount > 5) {
                stepCount = 0;
            }

            if (stepCount == 4 || stepCount == 5) {
                frame = 3;
            } else if (stepCount == 1 || stepCount == 2) {
                frame = 4;
            } else {
                frame = 2;
            }
        }

        // The holder starts the pending kick. Checks run in priority order: pass, then shot, then
        // long kick, then header. Only the first match sets mode, power and stage, and animating =
        // true makes sure it fires once.
        if (!GameLoop.animating) {
            if (GameLoop.passRequested) {
                GameLoop.animating = true;
                // A pass uses power 8 in mode 0. Zeroing stage restarts the ball driver's tick
                // count for the new kick.
                power = 8;
                mode = 0;
                dirX = 0;
                dirY = 0;
                stage = 0;
            } else if (GameLoop.inCollision || GameLoop.powerShot || GameLoop.lobShot) {
                GameLoop.animating = true;
                // The base shot power is 2 + 2 per charge (charge 3 gives 8). A lob is fixed at 14
                // and a power shot at 22. A lob's shorter curveStart (3 rather than 7) starts
                // curving it earlier.
                power = (byte) (GameLoop.shotCharge * 2 + 2);
                GameLoop.shotCharge = 0;

                if (GameLoop.lobShot) {
                    power = 14;
                    curveStart = 3;
                    curveEnd = 12;
                } else {
                    if (GameLoop.powerShot) {
                        power = 22;
                    }

                    curveStart = 7;
                    curveEnd = 12;
                }

                // Each shot flies for 20 ticks before it rolls. With curveStart 7 and curveEnd 12,
                // ticks 0-6 are straight, 7-12 mixed and 13-19 curve only. A lob mixes from tick
                // 3.
                maxStep = 20;
                bounceTicks = 0;
                bouncesLeft = 2;
                mode = 1;
                dirX = 0;
                dirY = 0;
                stage = 0;
            } else if (GameLoop.shotTaken && GameLoop.canInput) {
                GameLoop.animating = true;
                power = 4;
                mode = 2;
                dirX = 0;
                dirY = 0;
                stage = 0;
            } else if (GameLoop.headerActive || GameLoop.headerPending) {
                GameLoop.animating = true;
                power = 10;
                curveStart = 8;
                curveEnd = 12;
                mode = 4;
                dirX = 0;
                dirY = 0;
                stage = 0;
            }
        }

        // Frames 1, 6 and 12 show for 2 ticks and frame 7 for 4 before returning to 2. Frames 13
        // and 14 each step forward after 3 ticks, so 13 becomes 14 and then 15.
        switch (frame) {
            case 12:
            case 6:
            case 1:
                animTicks++;

                if (animTicks == 2) {
                    frame = 2;
                    animTicks = 0;
                }

                break;

            case 7:
                animTicks++;

                if (animTicks == 4) {
                    frame = 2;
                    animTicks = 0;
                }

                break;

            case 13:
            case 14:
                animTicks++;

                if (animTicks == 3) {
                    frame++;
                    animTicks = 0;
                }

                break;
        }

        // homeKeeperHasBall is shared and cleared on every updateControlledPlayer tick. It stays true only while index 7
        // holds the ball, which the press logic in decide reads.
        homeKeeperHasBall = false;

        // While this side holds the ball and no kick runs, the ball is placed at the feet every
        // tick.
        if (GameLoop.canInput && !GameLoop.animating) {
            placeBallAtFeet();

            if (index == 7) {
                homeKeeperHasBall = true;
                // keeperHoldTicks is reset when index 7 takes the ball, in winBall. After 35 ticks of
                // holding, index 7 releases it automatically with a power shot.
                keeperHoldTicks++;
                // The holding index 7 stands still facing up. kickDirection 2 sends the automatic
                // power shot up the pitch.
                dirX = (byte) 0;
                dirY = (byte) 0;
                GameLoop.players[index].heading = 2;
                GameLoop.kickDirection = (byte) 2;

                // The test is for equality, so the shot fires on exactly the 35th tick of holding.
                if (keeperHoldTicks == 35) {
                    GameLoop.powerShot = true;
                    GameLoop.ballStopped = false;
                    GameLoop.playSound(0);
                }
            }
        }

        // What follows lets the player collect a loose ball. It is skipped when the ball is above
        // height 4, or when no kick is animating and either this side already has the ball or
        // stateTimer is running.
        if (GameLoop.aimX > 4 || !GameLoop.animating && (GameLoop.canInput || GameLoop.stateTimer != 0)) {
            return;
        }

        // Collection range is under 5 px on both axes.
        if (Math.abs(GameLoop.ballX - posX) >= 5 || Math.abs(GameLoop.ballY - posY) >= 5) {
            return;
        }

        // At difficulty 3 and above, a lofted pass is intercepted on only about 3 in 10 attempts
        // unless the player is sliding.
        if (GameLoop.level >= 3 && GameLoop.loftedPass && !sliding && game.randomInt(10) < 7) {
            return;
        }

        // In the first 3 ticks of a kick with any of these flags the ball cannot be collected, so
        // it leaves the feet before a pickup is possible.
        if (stage < 3 && (GameLoop.passRequested || GameLoop.inCollision || GameLoop.shotTaken || GameLoop.powerShot || GameLoop.lobShot || GameLoop.canSelectA)) {
            return;
        }

        // A pickup sets all 16 states to 0. Opponents (8-15) that had pendingHit go down for 15
        // ticks in state 7.
        for (byte slot = 0; slot < 16; slot++) {
            GameLoop.players[slot].state = 0;

            if (slot >= 8 && GameLoop.players[slot].pendingHit) {
                GameLoop.players[slot].knockdownTicks = 0;
                GameLoop.players[slot].state = 7;
            }

            GameLoop.players[slot].pendingHit = false;
        }

        // Shared kick values are then set to their idle values: no travel, maxStep 4, power 0 and
        // stage 0.
        game.resetFlags();
        game.clearCounters();
        GameLoop.canInput = true;
        sumDX = 0;
        sumDY = 0;
        maxStep = 4;
        power = 0;
        stage = 0;

        // Any index other than 7 keeps running upward with the ball placed at its feet.
        if (index != 7) {
            GameLoop.chargeActive = true;
            heading = 2;
            dirX = 0;
            dirY = -1;
            placeBallAtFeet();
        }

        // dribbleReach returns to its middle value, 2, after each pickup.
        dribbleReach = 2;
    }

    /**
     * AI state machine, run once per tick by updateAi for positionGroup 0-2. A state either steers
     * by setting dirX and dirY, which updateAi then applies, or switches state for the next tick.
     * Shared GameLoop counters limit how many players run, overlap, escort or press at once.
     */
    private void decide() {
        switch (state) {
            case 0:
                // setFrame also zeroes dirX and dirY, so a player choosing a role stands still for
                // that tick.
                setFrame((byte) 2);

                if (zone == 1) {
                    // Zone 1 attacks (state 1) while its team owns the ball and zone 2 does the
                    // reverse. This assumes canInput is true for the zone 1 team.
                    state = (byte) (GameLoop.canInput != false ? 1 : 2);
                } else {
                    state = (byte) (GameLoop.canInput != false ? 2 : 1);
                }

                return;

            case 1:
                // Outfield players outside group 2 may take the single run slot (state 3) or
                // overlap slot (state 4) for their side. Otherwise they hold a formation spot
                // shifted by the ball.
                if (positionGroup != 2) {
                    if (zone == 2) {
                        if (GameLoop.animating && pursuing) {
                            steerTo(GameLoop.ballX, GameLoop.ballY);
                        }

                        if (pendingHit) {
                            state = 5;
                            return;
                        }

                        if (!GameLoop.animating) {
                            if (GameLoop.awayRunners < 1 && positionGroup == 0) {
                                state = 3;
                                GameLoop.awayRunners++;
                            } else if (GameLoop.passCount < 1 && GameLoop.ballY > GameLoop.playerSpots[index * 3 + 2]) {
                                state = 4;
                                GameLoop.passCount++;
                            } else {
                                // Holding position shifts the formation line by a sixth of the
                                // ball's distance from row 225, plus scoreDir in steps of 10 px.
                                // A ball at y 285 moves the target down by 10.
                                steerTo(GameLoop.playerSpots[index * 3], GameLoop.playerSpots[index * 3 + 2] + ((GameLoop.ballY - 225) / 6) - GameLoop.scoreDir * 10);
                            }
                        }

                        return;
                    }

                    // Home side: the run slot goes to group 0. The overlap slot goes to group 1,
                    // except index 5, and only while the ball is above the anchor row.
                    if (GameLoop.homeRunners < 1 && positionGroup == 0) {
                        state = 3;
                        GameLoop.homeRunners++;
                    } else if (index != 5 && positionGroup == 1 && GameLoop.homeOverlaps < 1 && GameLoop.ballY < GameLoop.playerSpots[index * 3 + 2]) {
                        state = 4;
                        GameLoop.homeOverlaps++;
                    } else {
                        // For the home side the shift is reversed. A ball at y 165 moves the
                        // target down by (225 - 165) / 6 = 10 px.
                        steerTo(GameLoop.playerSpots[index * 3], GameLoop.playerSpots[index * 3 + 2] + ((225 - GameLoop.ballY) / 6));
                    }

                    return;
                }

                // Defenders in state 1 never run or overlap. They only hold the shifted spot, and
                // away defenders may also chase or take the ball.
                if (zone == 2) {
                    if (GameLoop.animating && pursuing) {
                        steerTo(GameLoop.ballX, GameLoop.ballY);
                    }

                    if (pendingHit) {
                        state = 5;
                        return;
                    }

                    steerTo(GameLoop.playerSpots[index * 3], GameLoop.playerSpots[index * 3 + 2] + ((GameLoop.ballY - 225) / 6) - GameLoop.scoreDir * 10);
                } else {
                    steerTo(GameLoop.playerSpots[index * 3], GameLoop.playerSpots[index * 3 + 2] + ((225 - GameLoop.ballY) / 6));
                }

                return;

            case 2:
                // In zone 1 the player chases only when pursuing and comboStep is 5. Otherwise it
                // holds its spot from the second value of the triple, shifted by (225 - ballY) /
                // 6.
                if (zone == 1) {
                    if (pursuing && comboStep == 5) {
                        steerTo(GameLoop.ballX, GameLoop.ballY);
                    } else if (zone == 2) {
                        steerTo(GameLoop.playerSpots[index * 3], GameLoop.playerSpots[index * 3 + 1] + ((GameLoop.ballY - 225) / 6) - GameLoop.scoreDir * 10);
                    } else {
                        steerTo(GameLoop.playerSpots[index * 3], GameLoop.playerSpots[index * 3 + 1] + ((225 - GameLoop.ballY) / 6));
                    }

                    return;
                }

                if (zone == 2) {
                    // An away player that is not engaged chases while pursuing, unless index 7 is
                    // the active player and has pendingHit. Otherwise it holds the shifted spot.
                    if (!engaged) {
                        if (pursuing && (GameLoop.activePlayer != 7 || !GameLoop.players[7].pendingHit)) {
                            steerTo(GameLoop.ballX, GameLoop.ballY);
                        } else if (zone == 2) {
                            steerTo(GameLoop.playerSpots[index * 3], GameLoop.playerSpots[index * 3 + 1] + ((GameLoop.ballY - 225) / 6) - GameLoop.scoreDir * 10);
                        } else {
                            steerTo(GameLoop.playerSpots[index * 3], GameLoop.playerSpots[index * 3 + 1] + ((225 - GameLoop.ballY) / 6));
                        }
                    } else {
                        // Against a holder standing still, each tick gives a 1 in 15 chance of
                        // going straight to a close tackle (state 9).
                        if (!GameLoop.animating && GameLoop.players[GameLoop.activePlayer].dirX == 0 && GameLoop.players[GameLoop.activePlayer].dirY == 0) {
                            if (game.randomInt(15) == 0) {
                                state = 9;

                                // The tackle takes a press slot, which its exit gives back.
                                if (positionGroup == 0) {
                                    GameLoop.awayForwardPress++;
                                } else if (positionGroup == 1) {
                                    GameLoop.awayMidfieldPress++;
                                } else if (positionGroup == 2) {
                                    GameLoop.comboCount++;
                                }
                            }
                        } else {
                            // Pressing at difficulties 2-5 is capped at 1 forward, 1 midfield and 2 defending
                            // presser for the away team. Lower pauseLength means a shorter wait in
                            // state 12 before the press, so higher difficulty reacts faster.
                            switch (GameLoop.level) {
                                // Difficulty 1 never presses; it only chases a moving ball or
                                // takes the single escort slot. Levels outside 1-5 take no action
                                // in this branch.
                                case 1:
                                    if (GameLoop.animating && pursuing) {
                                        steerTo(GameLoop.ballX, GameLoop.ballY);
                                    } else if (GameLoop.escortCount == 0) {
                                        GameLoop.escortCount++;
                                        state = 15;
                                    }

                                    return;

                                case 2:
                                    if (GameLoop.animating && pursuing) {
                                        steerTo(GameLoop.ballX, GameLoop.ballY);
                                    } else if ((!homeKeeperHasBall && positionGroup == 0 && GameLoop.awayForwardPress < 1)
                                            || (positionGroup == 1 && GameLoop.awayMidfieldPress < 1)
                                            || (positionGroup == 2 && GameLoop.comboCount < 2)) {
                                        // 2 in 5 chance of becoming the single escort if that slot
                                        // is free. Otherwise a press starts after a 12-tick pause
                                        // (state 12, then 8) with slides unable to win the ball.
                                        if (game.randomInt(5) < 2 && GameLoop.escortCount == 0) {
                                            GameLoop.escortCount++;
                                            state = 15;
                                        } else {
                                            slideWinsBall = false;
                                            state = 12;
                                            nextState = 8;
                                            pressTicks = 0;
                                            pauseLength = (byte) 12;

                                            if (positionGroup == 0) {
                                                GameLoop.awayForwardPress++;
                                            } else if (positionGroup == 1) {
                                                GameLoop.awayMidfieldPress++;
                                            } else if (positionGroup == 2) {
                                                GameLoop.comboCount++;
                                            }
                                        }
                                    }

                                    return;

                                case 3:
                                    if (GameLoop.animating && pursuing) {
                                        steerTo(GameLoop.ballX, GameLoop.ballY);
                                    } else if ((!homeKeeperHasBall && positionGroup == 0 && GameLoop.awayForwardPress < 1)
                                            || (positionGroup == 1 && GameLoop.awayMidfieldPress < 1)
                                            || (positionGroup == 2 && GameLoop.comboCount < 2)) {
                                        if (game.randomInt(5) < 2 && GameLoop.escortCount == 0) {
                                            GameLoop.escortCount++;
                                            state = 15;
                                        } else {
                                            // randomInt(2) is always below 2, so this branch
                                            // always sets slideWinsBall to false.
                                            if (game.randomInt(2) < 2) {
                                                slideWinsBall = false;
                                            }

                                            state = 12;
                                            nextState = 8;
                                            pressTicks = 0;
                                            // Level 3 waits 6 ticks before pressing.
                                            pauseLength = (byte) 6;

                                            if (positionGroup == 0) {
                                                GameLoop.awayForwardPress++;
                                            } else if (positionGroup == 1) {
                                                GameLoop.awayMidfieldPress++;
                                            } else if (positionGroup == 2) {
                                                GameLoop.comboCount++;
                                            }
                                        }
                                    }

                                    return;

                                case 4:
                                    if (GameLoop.animating && pursuing) {
                                        steerTo(GameLoop.ballX, GameLoop.ballY);
                                    } else if ((!homeKeeperHasBall && positionGroup == 0 && GameLoop.awayForwardPress < 1)
                                            || (positionGroup == 1 && GameLoop.awayMidfieldPress < 1)
                                            || (positionGroup == 2 && GameLoop.comboCount < 2)) {
                                        if (game.randomInt(5) < 2 && GameLoop.escortCount == 0) {
                                            GameLoop.escortCount++;
                                            state = 15;
                                        } else {
                                            slideWinsBall = true;
                                            state = 12;
                                            pressTicks = 0;
                                            nextState = 8;
                                            // Level 4 waits only 2 ticks and lets slides win the
                                            // ball.
                                            pauseLength = (byte) 2;

                                            if (positionGroup == 0) {
                                                GameLoop.awayForwardPress++;
                                            } else if (positionGroup == 1) {
                                                GameLoop.awayMidfieldPress++;
                                            } else if (positionGroup == 2) {
                                                GameLoop.comboCount++;
                                            }
                                        }
                                    }

                                    return;

                                case 5:
                                    if (GameLoop.animating && pursuing) {
                                        steerTo(GameLoop.ballX, GameLoop.ballY);
                                    } else if ((!homeKeeperHasBall && positionGroup == 0 && GameLoop.awayForwardPress < 1)
                                            || (positionGroup == 1 && GameLoop.awayMidfieldPress < 1)
                                            || (positionGroup == 2 && GameLoop.comboCount < 2)) {
                                        // Level 5 escorts only when randomInt(5) returns 0.
                                        // Otherwise it enters state 8 directly with no pause.
                                        if (game.randomInt(5) < 1 && GameLoop.escortCount == 0) {
                                            GameLoop.escortCount++;
                                            state = 15;
                                        } else {
                                            slideWinsBall = true;
                                            pressTicks = 0;
                                            state = 8;

                                            if (positionGroup == 0) {
                                                GameLoop.awayForwardPress++;
                                            } else if (positionGroup == 1) {
                                                GameLoop.awayMidfieldPress++;
                                            } else if (positionGroup == 2) {
                                                GameLoop.comboCount++;
                                            }
                                        }
                                    }
                                    return;
                            }
                        }
                    }
                }

                return;

            case 3:
                // Runners head to a point chosen by where the ball is. An away runner that gets
                // the ball gives its run slot back.
                if (zone == 1) {
                    steerToSide();
                } else if (pendingHit) {
                    state = 5;
                    GameLoop.awayRunners--;
                } else {
                    steerToSide();
                }

                return;

            case 4:
                // A home overlap lasts while the ball is between y 128 and 220, and an away
                // overlap while it is between 220 and 313. Leaving the band, or for away players
                // receiving the ball, frees the slot.
                if (zone == 1) {
                    if (GameLoop.ballY > 220 || GameLoop.ballY < 128) {
                        state = 0;
                        GameLoop.homeOverlaps--;
                    } else {
                        steerVertically();
                    }
                } else {
                    if (pendingHit) {
                        state = 5;
                        GameLoop.passCount--;
                    } else if (GameLoop.ballY < 220 || GameLoop.ballY > 313) {
                        state = 0;
                        GameLoop.passCount--;
                    } else {
                        steerVertically();
                    }
                }

                return;

            case 5:
                // Pass lanes are sampled once per tick, before any choice. Direction argument 0 is
                // tested into backPassClear and 1 into forwardPassClear.
                backPassClear = game.isLineClear(index, 0);
                forwardPassClear = game.isLineClear(index, 1);

                if (positionGroup == 0) {
                    // nearestOpponentAhead picks the behaviour. Above 31 the player keeps running, 25 or
                    // below they weave or pass by difficulty, and in between they may pause for 5
                    // ticks and then re-enter state 6.
                    if (nearestOpponentAhead > 31) {
                        // With room ahead, a forward in the lower half (y above 220) runs on. It
                        // switches to state 6 once inside x 62-239 with y above 355. In the upper
                        // half it weaves first.
                        if (posY > 220) {
                            if (posY > 355 && posX > 61 && posX < 240) {
                                state = 6;
                            } else {
                                dribbleForward();
                            }
                        } else {
                            nextState = state;
                            state = 14;
                            weaveStep = 0;
                        }
                    } else if (nearestOpponentAhead <= 25) {
                        if (posY > 355 && posX > 61 && posX < 240) {
                            state = 6;
                        } else if (GameLoop.level == 1) {
                            if (game.randomInt(5) < 4) {
                                dribbleForward();
                            } else {
                                nextState = state;
                                state = 14;
                                weaveStep = 0;
                            }
                        } else if (GameLoop.level == 2) {
                            if (game.randomInt(5) < 4) {
                                nextState = state;
                                state = 14;
                                weaveStep = 0;
                            } else if (canPassForward && game.randomInt(2) == 0) {
                                game.passBall(index, 1);
                            } else {
                                game.passBall(index, 0);
                            }
                        } else if (GameLoop.level == 3) {
                            if (game.randomInt(5) < 4) {
                                nextState = state;
                                state = 14;
                                weaveStep = 0;
                            } else if (game.randomInt(2) < 1) {
                                nextState = state;
                                state = 16;
                                zigzagStep = 0;
                            } else if (canPassForward && game.randomInt(2) == 0) {
                                game.passBall(index, 1);
                            } else {
                                game.passBall(index, 0);
                            }
                        } else {
                            if (game.randomInt(5) < 2) {
                                nextState = state;
                                state = 14;
                                weaveStep = 0;
                            } else {
                                if (canPassForward && game.randomInt(2) == 0) {
                                    game.passBall(index, 1);
                                } else {
                                    game.passBall(index, 0);
                                }
                            }
                        }
                    } else {
                        // In the 26-31 px band, randomInt(20) values above 15 pause the forward
                        // for 5 ticks before state 6.
                        if (game.randomInt(20) > 15) {
                            state = 12;
                            nextState = 6;
                            pauseLength = (byte) 5;
                        } else if (posY > 220) {
                            state = 6;
                        } else if (game.randomInt(2) > 0) {
                            nextState = state;
                            state = 14;
                            weaveStep = 0;
                        } else {
                            dribbleForward();
                        }
                    }
                }

                // Midfielders with room run until y 255 and then attack. Under pressure with the
                // ball not held, a 2 in 5 chance makes a level-based choice; otherwise they attack
                // near the box or dribble on.
                if (positionGroup == 1) {
                    if (nearestOpponentAhead > 31) {
                        if (posY > 255) {
                            state = 6;
                        } else {
                            dribbleForward();
                        }
                    } else {
                        if (!GameLoop.ballHeld && game.randomInt(5) < 2) {
                            if (posY > 255) {
                                state = 6;
                            } else if (GameLoop.level == 1) {
                                if (game.randomInt(5) < 4) {
                                    dribbleForward();
                                } else {
                                    nextState = state;
                                    state = 14;
                                    weaveStep = 0;
                                }
                            } else if (GameLoop.level == 2) {
                                if (game.randomInt(5) < 4) {
                                    nextState = state;
                                    state = 14;
                                    weaveStep = 0;
                                } else if (game.randomInt(2) < 1) {
                                    if (forwardPassClear) {
                                        game.passBall(index, 1);
                                    } else {
                                        game.passBall(index, 0);
                                    }
                                } else if (canPassForward) {
                                    game.passBall(index, 1);
                                } else {
                                    game.passBall(index, 0);
                                }
                            } else if (GameLoop.level < 4) {
                                if (game.randomInt(5) < 4) {
                                    nextState = state;
                                    state = 14;
                                    weaveStep = 0;
                                } else if (canPassForward) {
                                    game.passBall(index, 1);
                                } else {
                                    game.passBall(index, 0);
                                }
                            } else {
                                if (game.randomInt(5) < 2) {
                                    nextState = state;
                                    state = 14;
                                    weaveStep = 0;
                                } else if (canPassForward && game.randomInt(2) == 0) {
                                    game.passBall(index, 1);
                                } else {
                                    game.passBall(index, 0);
                                }
                            }
                        } else if (posY > 355 && posX > 61 && posX < 240) {
                            state = 6;
                        } else {
                            dribbleForward();
                        }
                    }
                }

                // Defenders in the lower half lean toward releasing the ball: a forward pass if
                // allowed, otherwise a 2 in 5 weave or a back pass.
                if (positionGroup == 2) {
                    if (posY >= 220) {
                        if (canPassForward) {
                            game.passBall(index, 1);
                        } else if (game.randomInt(5) < 2) {
                            nextState = state;
                            state = 14;
                            weaveStep = 0;
                        } else {
                            game.passBall(index, 0);
                        }
                    } else if (nearestOpponentAhead > 37) {
                        dribbleForward();
                    } else if (nearestOpponentAhead < 31) {
                        if (!GameLoop.ballHeld) {
                            if (GameLoop.level < 3) {
                                if (game.randomInt(5) < 4) {
                                    nextState = state;
                                    state = 14;
                                    weaveStep = 0;
                                } else if (canPassForward) {
                                    game.passBall(index, 1);
                                } else {
                                    game.passBall(index, 0);
                                }
                            } else if (game.randomInt(5) < 3) {
                                nextState = state;
                                state = 14;
                                weaveStep = 0;
                            } else if (game.randomInt(5) < 3) {
                                nextState = state;
                                state = 16;
                                zigzagStep = 0;
                            } else if (backPassClear) {
                                game.passBall(index, 0);
                            } else {
                                game.passBall(index, 1);
                            }
                        } else if (game.randomInt(10) < 3) {
                            game.passBall(index, 0);
                        } else if (game.randomInt(5) < 2) {
                            nextState = state;
                            state = 14;
                            weaveStep = 0;
                        } else {
                            game.passBall(index, 1);
                        }
                    } else if (game.randomInt(10) < 8) {
                        if (game.randomInt(5) < 2) {
                            nextState = state;
                            state = 14;
                            weaveStep = 0;
                        }

                        if (canPassForward) {
                            game.passBall(index, 1);
                        } else {
                            game.passBall(index, 0);
                        }
                    } else {
                        // The remaining 2 in 10 pauses the defender 3 ticks before it re-enters
                        // state 5.
                        state = 12;
                        nextState = 5;
                        pauseLength = (byte) 3;
                    }
                }

                return;

            case 6:
                backPassClear = game.isLineClear(index, 0);
                forwardPassClear = game.isLineClear(index, 1);

                if (positionGroup == 0) {
                    // Forwards close to the goal line use index-specific lanes. Index 8 wide left
                    // (x below 67) or index 9 wide right (x above 232) pass once past y 387, or
                    // weave or zigzag under pressure. Nearer the centre (index 8 past x 92, index
                    // 9 below x 204) they shoot 4 in 10 times, else pass.
                    if (posY > 362) {
                        if ((index == 8 && posX < 67) || (index == 9 && posX > 232)) {
                            if (posY > 387) {
                                if (canPassForward) {
                                    game.passBall(index, 1);
                                } else {
                                    game.passBall(index, 0);
                                }
                            } else if (nearestOpponentAhead < 28) {
                                if (game.randomInt(6) < 1) {
                                    nextState = state;
                                    state = 16;
                                    zigzagStep = 0;
                                } else {
                                    nextState = state;
                                    state = 14;
                                    weaveStep = 0;
                                }
                            }
                        } else if ((index == 8 && posX > 92) || (index == 9 && posX < 204)) {
                            if (game.randomInt(10) > 5) {
                                game.shootBall(index);
                            } else if (canPassForward) {
                                game.passBall(index, 1);
                            } else {
                                game.passBall(index, 0);
                            }
                        } else {
                            dribbleForward();
                        }
                    } else if (nearestOpponentAhead < 28) {
                        if (game.randomInt(10) > 2) {
                            nextState = state;
                            state = 14;
                            weaveStep = 0;
                        } else {
                            nextState = state;
                            state = 16;
                            zigzagStep = 0;
                        }
                    } else if (posY > 355 && posX > 61 && posX < 240) {
                        // Inside x 62-239 past y 355, with more than 21 px of room, the forward
                        // always shoots. Closer marking makes it shoot 4 in 10 times and pass back
                        // otherwise.
                        if (nearestOpponentAhead > 21) {
                            game.shootBall(index);
                        } else if (game.randomInt(10) > 5) {
                            game.shootBall(index);
                        } else {
                            game.passBall(index, 0);
                        }
                    } else if (nearestOpponentAhead > 25) {
                        // With room but outside that area, randomInt(20) values above 15 pause 5
                        // ticks before state 6 runs again. Beyond y 370 it shoots.
                        if (game.randomInt(20) > 15) {
                            state = 12;
                            nextState = 6;
                            pauseLength = (byte) 5;
                        } else if (posY > 370) {
                            game.shootBall(index);
                        } else {
                            dribbleForward();
                        }
                    } else if (game.randomInt(10) < 3) {
                        dribbleForward();
                    } else if (canPassForward && game.randomInt(2) == 0) {
                        game.passBall(index, 1);
                    } else {
                        game.passBall(index, 0);
                    }
                }

                if (positionGroup == 1) {
                    // Midfielders in the shooting area shoot or dribble when they have room. Under
                    // pressure they weave, pass forward, shoot or dribble on successive random
                    // tests.
                    if (posY > 355 && posX > 61 && posX < 240) {
                        if (nearestOpponentAhead > 25) {
                            if (posY > 370 || game.randomInt(2) < 1) {
                                game.shootBall(index);
                            } else {
                                dribbleForward();
                            }
                        } else if (game.randomInt(5) < 2) {
                            nextState = state;
                            state = 14;
                            weaveStep = 0;
                        } else if (canPassForward && game.randomInt(10) > 3) {
                            game.passBall(index, 1);
                        } else if (game.randomInt(10) > 7) {
                            game.shootBall(index);
                        } else if (game.randomInt(10) > 3) {
                            dribbleForward();
                        } else {
                            game.passBall(index, 0);
                        }
                    } else if (nearestOpponentAhead > 25) {
                        if (game.randomInt(10) < 3 || posY > 375) {
                            if (canPassForward) {
                                game.passBall(index, 1);
                            } else {
                                game.passBall(index, 0);
                            }
                        } else if (posY > 387) {
                            game.passBall(index, 0);
                        } else {
                            dribbleForward();
                        }
                    } else if (game.randomInt(10) < 3) {
                        dribbleForward();
                    } else if (game.randomInt(5) < 2) {
                        nextState = state;
                        state = 14;
                        weaveStep = 0;
                    } else if (canPassForward) {
                        game.passBall(index, 1);
                    } else {
                        game.passBall(index, 0);
                    }
                }

                return;

            // Same knockdown timing as the user-steered player: frame 0 for 15 ticks, then back to
            // state 0.
            case 7:
                setFrame((byte) 0);
                knockdownTicks++;

                if (knockdownTicks == 15) {
                    knockdownTicks = 0;
                    state = 0;
                }

                return;

            // A receiver switches to state 5. A presser neither engaged nor pursuing stops and
            // frees its slot. Otherwise the press continues.
            case 8:
                if (pendingHit) {
                    state = 5;
                } else if (!engaged && !pursuing) {
                    state = 0;

                    // Ending a press frees its slot. Forward and midfield counters are zeroed, and the
                    // defending counter is decremented because it allows two pressers.
                    if (zone == 2) {
                        if (positionGroup == 0) {
                            GameLoop.awayForwardPress = 0;
                        } else if (positionGroup == 1) {
                            GameLoop.awayMidfieldPress = 0;
                        } else {
                            GameLoop.comboCount--;
                        }
                    } else if (positionGroup == 0) {
                        GameLoop.homeForwardPress = 0;
                    } else if (positionGroup == 1) {
                        GameLoop.homeMidfieldPress = 0;
                    } else {
                        GameLoop.homeDefenderPress--;
                    }
                } else {
                    if (zone == 2) {
                        pressTicks++;

                        // If the side already has more pressers than allowed (forward or midfield
                        // above 1, defending above 2), this player drops out without changing the
                        // counter.
                        if ((positionGroup == 0 && GameLoop.awayForwardPress > 1)
                                || (positionGroup == 1 && GameLoop.awayMidfieldPress > 1)
                                || (positionGroup == 2 && GameLoop.comboCount > 2)) {
                            state = 0;
                            return;
                        }

                        // Difficulty sets aggression. Levels 1-2 only close in. Levels 3-4 may
                        // tackle in the first two press ticks on a 1 in 2 chance. Level 5 commits
                        // at once, 6 in 10 times to a slide (state 10).
                        switch (GameLoop.level) {
                            case 1:
                                steerAtPlayer();
                                break;

                            case 2:
                                steerAtPlayer();
                                break;

                            case 3:
                                if (pressTicks <= 1 && game.randomInt(2) == 0) {
                                    if (game.randomInt(10) < 6) {
                                        state = 10;
                                    } else {
                                        state = 9;
                                    }
                                } else {
                                    steerAtPlayer();
                                }
                                return;

                            case 4:
                                if (pressTicks <= 1 && game.randomInt(2) < 1) {
                                    if (game.randomInt(10) < 6) {
                                        state = 10;
                                    } else {
                                        state = 9;
                                    }
                                } else {
                                    steerAtPlayer();
                                }
                                return;

                            case 5:
                                if (game.randomInt(10) < 6) {
                                    state = 10;
                                } else {
                                    state = 9;
                                }
                                return;
                        }
                    } else {
                        // Home AI presses skip the approach. Unless a lofted pass is in the air
                        // they go straight to a close tackle (6 in 10) or a slide.
                        if ((positionGroup == 0 && GameLoop.homeForwardPress > 1)
                                || (positionGroup == 1 && GameLoop.homeMidfieldPress > 1)
                                || (positionGroup == 2 && GameLoop.homeDefenderPress > 1)) {
                            state = 0;
                            return;
                        }

                        if (!GameLoop.loftedPass) {
                            if (game.randomInt(10) < 6) {
                                state = 9;
                            } else {
                                state = 10;
                            }
                        }
                    }
                }

                return;

            case 9:
                if (pendingHit) {
                    state = 5;
                    return;
                }

                if (GameLoop.animating && pursuing) {
                    steerTo(GameLoop.ballX, GameLoop.ballY);
                }

                if (engaged && !homeKeeperHasBall) {
                    // Ball offsets (3, 4) give a squared length of 25, so isqrt yields 5, inside
                    // the 6 px range.
                    deltaX = GameLoop.ballX - posX;
                    deltaY = GameLoop.ballY - posY;
                    distance = GameLoop.isqrt(deltaX * deltaX + deltaY * deltaY);
                    steerTo(GameLoop.ballX, GameLoop.ballY);

                    // Tackles connect within 6 px of a ball no higher than 4. stateTimer stops a
                    // second touch in the same exchange.
                    if (distance < 6 && GameLoop.aimX <= 4 && GameLoop.stateTimer == 0) {
                        winBall();
                        GameLoop.stateTimer = 1;
                    }
                } else {
                    // Disengaging, or facing a holding keeper, ends the tackle and frees this
                    // player's press slot for its side.
                    state = 0;

                    // As in state 8, a home player gives back a home slot.
                    if (zone != 2) {
                        if (positionGroup == 0) {
                            GameLoop.homeForwardPress = 0;
                        } else if (positionGroup == 1) {
                            GameLoop.homeMidfieldPress = 0;
                        } else {
                            GameLoop.homeDefenderPress--;
                        }
                    } else if (positionGroup == 0) {
                        GameLoop.awayForwardPress = 0;
                    } else if (positionGroup == 1) {
                        GameLoop.awayMidfieldPress = 0;
                    } else {
                        GameLoop.comboCount--;
                    }
                }

                return;

            // Slide tackle state. slideTackle drives the lunge each tick until it ends or the
            // player disengages.
            case 10:
                if (pendingHit) {
                    state = 5;
                    return;
                }

                if (GameLoop.animating && pursuing) {
                    steerTo(GameLoop.ballX, GameLoop.ballY);
                }

                if (engaged && !homeKeeperHasBall) {
                    slideTackle();
                } else {
                    state = 0;

                    // As in state 8, a home player gives back a home slot.
                    if (zone != 2) {
                        if (positionGroup == 0) {
                            GameLoop.homeForwardPress = 0;
                        } else if (positionGroup == 1) {
                            GameLoop.homeMidfieldPress = 0;
                        } else {
                            GameLoop.homeDefenderPress--;
                        }
                    } else if (positionGroup == 0) {
                        GameLoop.awayForwardPress = 0;
                    } else if (positionGroup == 1) {
                        GameLoop.awayMidfieldPress = 0;
                    } else {
                        GameLoop.comboCount--;
                    }
                }

                return;

            case 12:
                setFrame((byte) 2);
                pauseTicks++;

                // Equality is tested after incrementing from 0, so pauseLength must be at least 1, or
                // the pause never ends.
                if (pauseTicks == pauseLength) {
                    pauseTicks = 0;
                    state = nextState;
                }

                return;

            // Weave: 24 ticks moving toward larger y. The first 8 go to a random side, the next 8
            // straight, the last 8 back the other way, then nextState resumes. Sideways drift
            // cancels out at a constant speed.
            case 14:
                if (weaveStep == 0) {
                    weaveSide = (byte) ((game.randomInt(2) == 0) ? -1 : 1);
                }

                dirY = 1;

                if (weaveStep < 8) {
                    dirX = weaveSide;
                } else if (weaveStep < 16) {
                    dirX = 0;
                } else if (weaveStep < 24) {
                    dirX = (byte) (-weaveSide);
                } else {
                    state = nextState;
                }

                weaveStep++;
                return;

            case 15:
                if (pendingHit) {
                    state = 5;
                    return;
                }

                // The escort tracks the holder's x only while the ball is more than 32 px below
                // it. Once the ball passes above, the player either presses (taking a slot if one is
                // free) or drops back, and the single escort slot is released.
                if (GameLoop.ballY > posY + 32) {
                    escortX = GameLoop.players[GameLoop.activePlayer].posX;
                }

                // Passing posY as the y target means only x is steered.
                steerTo(escortX, posY);

                if (GameLoop.ballY < posY) {
                    if ((positionGroup == 0 && GameLoop.awayForwardPress < 1)
                            || (positionGroup == 1 && GameLoop.awayMidfieldPress < 1)
                            || (positionGroup == 2 && GameLoop.comboCount < 2)) {
                        state = 8;

                        if (positionGroup == 0) {
                            GameLoop.awayForwardPress++;
                        } else if (positionGroup == 1) {
                            GameLoop.awayMidfieldPress++;
                        } else if (positionGroup == 2) {
                            GameLoop.comboCount++;
                        }
                    } else {
                        state = 0;
                    }

                    // The escort slot is released whether the player goes on to press or drops
                    // back.
                    GameLoop.escortCount = 0;
                }

                if (GameLoop.animating && pursuing) {
                    steerTo(GameLoop.ballX, GameLoop.ballY);
                }

                return;

            // Zigzag: 3 diagonal ticks each way forward, then 3 each way back. The net movement
            // over the 12 ticks is zero in both x and y.
            case 16:
                if (zigzagStep == 0) {
                    zigzagSide = (byte) ((game.randomInt(2) == 0) ? -1 : 1);
                }

                if (zigzagStep < 3) {
                    dirX = zigzagSide;
                    dirY = 1;
                } else if (zigzagStep < 6) {
                    dirX = (byte) (-zigzagSide);
                    dirY = 1;
                } else if (zigzagStep < 9) {
                    dirX = (byte) (-zigzagSide);
                    dirY = -1;
                } else if (zigzagStep < 12) {
                    dirX = zigzagSide;
                    dirY = -1;
                } else {
                    state = nextState;
                }

                zigzagStep++;
        }
    }

    // Goalkeeper: follows the ball along the goal line and tries to catch it.
    private void updateGoalkeeper() {
        // The keeper's y stays pinned to the second value of its spot triple; only x changes.
        posY = GameLoop.playerSpots[index * 3 + 1];

        // The keeper reacts only when the ball is near its own line: y below 95 for zone 2, above
        // 345 for zone 1. Otherwise it walks back toward its spot x by 1 px a tick.
        if ((zone == 2 && GameLoop.ballY < 95) || (zone == 1 && GameLoop.ballY > 345)) {
            if (!GameLoop.animating) {
                // For a loose ball it shuffles 1 px a tick, staying within x 136-166.
                if (GameLoop.ballX > posX && posX < 166) {
                    posX = posX + 1;
                    frame = 2;
                } else if (GameLoop.ballX < posX && posX > 136) {
                    posX = posX - 1;
                    frame = 1;
                }
            } else if (!GameLoop.shotTaken && !GameLoop.headerPending && !GameLoop.headerActive) {
                // For a ground kick it steps 2 px toward the ball and stops stepping once past 182
                // or below 116.
                if (GameLoop.ballX > posX && posX < 182) {
                    posX = posX + 2;
                    frame = 1;
                } else if (GameLoop.ballX < posX && posX > 116) {
                    posX = posX - 2;
                    frame = 2;
                }
            } else {
                // For an aerial ball it dives toward targetX with a step set by how far out the
                // target is: beyond 172 it moves 4 px, beyond 164 2 px, beyond 157 1 px. Targets
                // nearer the centre give only the dive frame.
                deltaX = GameLoop.targetX;

                if (posX < deltaX) {
                    if (deltaX > 172) {
                        posX = posX + 4;
                    } else if (deltaX > 164) {
                        posX = posX + 2;
                    } else if (deltaX > 157) {
                        posX = posX + 1;
                    }

                    frame = 9;
                } else if (posX > deltaX) {
                    if (deltaX < 127) {
                        posX = posX - 4;
                    } else if (deltaX < 134) {
                        posX = posX - 2;
                    } else if (deltaX < 142) {
                        posX = posX - 1;
                    }

                    frame = 6;
                }
            }

            // Catch box: within 8 px in x and 7 px in y, with the ball between y 21 and 424, and
            // not a power shot or lofted pass.
            if (Math.abs(GameLoop.ballX - posX) < 9
                    && Math.abs(GameLoop.ballY - posY) < 8
                    && GameLoop.ballY > 20
                    && GameLoop.ballY < 425
                    && !GameLoop.powerShot
                    && !GameLoop.loftedPass) {
                GameLoop.animationTick = 11;
                // animationTick 11 and frame 7 + 3 * facing start the catch whether or not the
                // random test below wins the ball.
                frame = (byte) (7 + 3 * facing);

                if (GameLoop.shotTaken || GameLoop.headerPending || GameLoop.headerActive) {
                    // An aerial ball is caught 4 in 5 times if shotDistance beats ballSpeed,
                    // and otherwise 1 in 2.
                    deltaX = GameLoop.shotDistance - GameLoop.ballSpeed;

                    if (deltaX > 0) {
                        if (game.randomInt(5) > 0) {
                            winBall();
                        }
                    } else if (game.randomInt(2) == 0) {
                        winBall();
                    }
                } else {
                    winBall();
                }
            }
        } else if (posX < GameLoop.playerSpots[index * 3]) {
            posX++;
        } else if (posX > GameLoop.playerSpots[index * 3]) {
            posX--;
        }

        // A zone 2 keeper that got the ball holds frame 0 for 21 ticks, then releaseKeeper puts
        // the ball back in play.
        if (pendingHit && zone == 2) {
            frame = 0;
            pauseTicks++;

            if (pauseTicks > 20) {
                frame = 12;
                game.releaseKeeper(index);
                pauseTicks = 0;
                pendingHit = false;
            }
        }
    }

    /**
     * Picks dirX and dirY (an active slide, decide or updateGoalkeeper), then animates, moves,
     * clamps to the pitch, tests zone 2 touches and rebuilds heading from the final direction.
     */
    private void updateAi() {
        if (sliding) {
            slideTackle();
        } else {
            switch (positionGroup) {
                case 0:
                case 1:
                case 2:
                    decide();
                    break;
                case 3:
                    updateGoalkeeper();
                    break;
            }
        }

        moving = ((dirX != 0) || (dirY != 0));
        // Frames 5, 8 and 12 step to the next frame after 2 ticks, and 7 and 10 jump to 11 after
        // 2. Frames 11 and 13 reset to 0 on the next tick.
        if (index == 7 || index == 15) {
            switch(frame) {
                case 5:
                case 8:
                case 12:
                    animTicks++;
                    if (animTicks == 2) {
                        frame++;
                        animTicks = 0;
                    }
                    break;
                case 7:
                case 10:
                    animTicks++;
                    if (animTicks == 2) {
                        frame = 11;
                        animTicks = 0;
                    }
                    break;
                case 11:
                case 13:
                    frame = 0;
                    break;
            }
        } else  {
            // Outfield run frames: stepCount 1 gives 3, 2 gives 2, 3 gives 4 and 4 wraps to 0 and
            // gives 2, so the cycle is 3, 2, 4, 2.
            if (!sliding && moving) {
                stepCount++;
                if (stepCount > 3) {
                    stepCount = 0;
                }
                if (stepCount == 3) {
                    frame = 4;
                } else if (stepCount == 1) {
                    frame = 3;
                } else {
                    frame = 2;
                }
            }
            // Frames 0 and 1 climb by one each tick toward the resting frame 2.
            if (frame < 2) {
                frame++;
            }
        }

        if (!sliding) {
            if ((GameLoop.targetVisible && stage > 0) || GameLoop.loftedPass) {
                if (index == GameLoop.passTarget) {
                    setFrame((byte) 2);
                }
            }
            posX += (dirX * speed);
            posY += (dirY * speed);
        } else {
            // A sliding player moves 1 px faster on each axis.
            posX += (dirX * (speed + 1));
            posY += (dirY * (speed + 1));
        }

        if (posY < 13) {
            posY = 13;
            heading = 6;
        }
        if (posY > 428) {
            posY = 428;
            heading = 2;
        }
        if (posX < 11) {
            posX = 11;
            heading = 0;
        }
        if (posX > 290) {
            posX = 290;
            heading = 4;
        }

        if (zone == 2) {
            // An opponent touches the ball within 4 px when it is low. A lunge counts only if
            // slideWinsBall is set. If a long kick stronger than 75 hits a non-keeper, they are
            // knocked down instead.
            if (GameLoop.aimX <= 4
                    && state != 7
                    && (!sliding || slideWinsBall)
                    && Math.abs(GameLoop.ballX - posX) < 4
                    && Math.abs(GameLoop.ballY - posY) < 4) {
                if (GameLoop.shotTaken && GameLoop.ballSpeed > 75 && index != 15) {
                    knockdownTicks = 0;
                    state = 7;
                } else if (index != 15 && GameLoop.activePlayer != 7 && state != 6) {
                    winBall();
                }
            }

            // An away player with pendingHit carries the ball at its feet while the home side
            // lacks possession and no kick runs.
            if (index >= 8 && pendingHit && !GameLoop.canInput && !GameLoop.animating) {
                placeBallAtFeet();
            }
        }

        // With dirY 0 the heading is 2 * (1 - dirX): dirX 1 gives 0, dirX -1 gives 4 and dirX 0
        // gives 2.
        if (dirY == 1) {
            heading = (byte) (6 + dirX);
        } else if (dirY == -1) {
            heading = (byte) (2 - dirX);
        } else {
            heading = (byte) (2 * (1 - dirX));
        }

        // A standing player faces by zone: zone 1 gives heading 2 (up) and zone 2 gives heading 6
        // (down).
        if (dirX == 0 && dirY == 0) {
            heading = (byte) (2 + (zone - 1) * 4);
        }

        if (heading > 7) {
            heading -= 8;
        } else if (heading < 0) {
            heading += 8;
        }
    }

    // Places the ball just ahead of this player's feet.
    public final void placeBallAtFeet() {
        // Also advances the shared ballSpinPhase, so calling this on a tick where runBossPattern runs
        // steps the phase twice.
        ballSpinPhase++;

        if (ballSpinPhase >= 6) {
            ballSpinPhase = 0;
        }

        // The ball is placed at the player position plus the heading offset times (1 +
        // dribbleReach). Heading 0 with dribbleReach 1 gives posX + 4, then + 2 below. The cast to
        // short truncates positions outside the short range.
        GameLoop.ballX = (short) (posX + footOffsets[heading * 2] * (1 + dribbleReach));
        GameLoop.ballY = (short) (posY + footOffsets[heading * 2 + 1] * (1 + dribbleReach));

        // Extra nudge per heading. Headings 5 and 7 get none and heading 6 moves only 1 px.
        switch (heading) {
            case 0:
            case 1:
                GameLoop.ballX += 2;
                break;

            case 2:
                GameLoop.ballY -= 2;
                break;

            case 3:
                GameLoop.ballX -= 2;
                break;

            case 4:
                GameLoop.ballX -= 2;
                break;

            case 6:
                GameLoop.ballY++;
                break;
        }

        // The camera follows the carrier's own step, not the ball's offset from the feet.
        GameLoop.cameraX += dirX * speed;
        GameLoop.cameraY += dirY * speed;
    }

    // Positions the player for the current set piece.
    private void placeByPhase() {
        thinkTicks++;

        // Places players for the paused situation chosen by GameLoop.phase, using fixed spots and
        // the ball position. The ball itself is not moved.
        switch (GameLoop.phase) {
            case 1:
                setFrame((byte) 2);

                if (GameLoop.canSelectA) {
                    if (GameLoop.throwInSpot < 3) {
                        // In free kicks curveStart holds a side offset (±45 px) for the wall or
                        // support player. Shot flight overwrites it when the next shot starts.
                        curveStart = 45;
                    } else {
                        curveStart = -45;
                    }

                    switch (zone) {
                        // The zone 0 taker stands 5 px below the ball, facing +x or -x by
                        // throwInSpot.
                        case 0:
                            setFrame((byte) 9);

                            if (GameLoop.throwInSpot < 3) {
                                heading = 0;
                            } else {
                                heading = 4;
                            }

                            posX = GameLoop.ballX;
                            posY = (short) (GameLoop.ballY + 5);
                            return;

                        case 1:
                            // Index 3 stands level with the ball, 45 px to the side given by
                            // curveStart.
                            if (index == 3) {
                                posX = (short) (GameLoop.ballX + curveStart);
                                posY = GameLoop.ballY;
                            } else {
                                posX = GameLoop.playerSpots[index * 3];
                                // Others use the third value of their triple shifted by (175 -
                                // ballY) / 6. A ball at y 115 moves them down 10 px.
                                posY = (short) (GameLoop.playerSpots[index * 3 + 2] + ((175 - GameLoop.ballY) / 6));
                            }
                            return;

                        case 2:
                            posX = GameLoop.playerSpots[index * 3];
                            posY = (short) (GameLoop.playerSpots[index * 3 + 1] + ((GameLoop.ballY - 175) / 6));
                            return;
                    }
                } else if (GameLoop.fading) {
                    // For away free kicks the taker is index 12 when throwInSpot is below 3 and
                    // index 10 otherwise. Index 11 stands 45 px to the side, no higher than row
                    // 33.
                    int takerIndex = (GameLoop.throwInSpot < 3) ? 12 : 10;

                    switch (zone) {
                        case 0:
                        case 1:
                            posX = GameLoop.playerSpots[index * 3];
                            posY = (short) (GameLoop.playerSpots[index * 3 + 1] + ((GameLoop.ballY - 175) / 6));
                            return;

                        case 2:
                            if (index == 11) {
                                posX = (short) (GameLoop.ballX + ((GameLoop.throwInSpot < 3) ? 45 : -45));
                                posY = GameLoop.ballY;

                                if (posY < 33) {
                                    posY = 33;
                                }

                                return;
                            }

                            if (index == takerIndex) {
                                frame = 9;
                                setFrame((byte) 9);

                                if (GameLoop.throwInSpot < 3) {
                                    heading = 0;
                                } else {
                                    heading = 4;
                                }

                                posX = GameLoop.ballX;
                                posY = (short) (GameLoop.ballY + 5);
                                return;
                            }

                            posX = GameLoop.playerSpots[index * 3];
                            posY = (short) (GameLoop.playerSpots[index * 3 + 2] + ((175 - GameLoop.ballY) / 6));
                            return;
                    }
                }
                break;

            case 2:
                // Everyone takes their spot. For awayGoal, index 15 stands at (113, 25); otherwise
                // index 7 stands at (190, 422).
                if (GameLoop.awayGoal) {
                    if (index == 15) {
                        posX = 113;
                        posY = 25;
                    } else {
                        posX = GameLoop.playerSpots[index * 3];
                        posY = GameLoop.playerSpots[index * 3 + 1];
                    }
                } else if (index == 7) {
                    posX = 190;
                    posY = 422;
                } else {
                    posX = GameLoop.playerSpots[index * 3];
                    posY = GameLoop.playerSpots[index * 3 + 1];
                }
                break;

            case 3:
                // With awayCarded, index 12 goes to y 430 at x 9 or 292 by sideFlag, facing
                // diagonally back into the pitch. Home players drop 15 px and other away players
                // move 50 px down.
                if (GameLoop.awayCarded) {
                    if (index < 8) {
                        posX = GameLoop.playerSpots[index * 3];
                        posY = (short) (GameLoop.playerSpots[index * 3 + 1] - 15);
                    } else if (index == 12) {
                        posY = 430;

                        if (GameLoop.sideFlag == 0) {
                            heading = 1;
                            posX = 9;
                        } else {
                            heading = 3;
                            posX = 292;
                        }
                    } else {
                        posX = GameLoop.playerSpots[index * 3];
                        posY = (short) (GameLoop.playerSpots[index * 3 + 2] + 50);
                    }
                } else if (index >= 8) {
                    posX = GameLoop.playerSpots[index * 3];
                    posY = (short) (GameLoop.playerSpots[index * 3 + 1] - 15);
                } else if (index == 2) {
                    posY = 11;

                    if (GameLoop.sideFlag == 0) {
                        heading = 7;
                        posX = 9;
                    } else {
                        heading = 5;
                        posX = 292;
                    }
                } else {
                    posX = GameLoop.playerSpots[index * 3];
                    posY = (short) (GameLoop.playerSpots[index * 3 + 2] - 50);
                }
                break;

            case 4:
            case 5:
                frame = 2;

                // Players snap to their spots only when all these flags are false. The kickoff
                // placement below applies regardless.
                if (GameLoop.homeScored == false
                        && GameLoop.awayScored == false
                        && GameLoop.canSelectA == false
                        && GameLoop.fading == false
                        && GameLoop.alive == false
                        && GameLoop.awayGoal == false
                        && GameLoop.canSelectC == false
                        && GameLoop.awayCarded == false
                        && GameLoop.halfTime == false
                        && GameLoop.fullTime == false
                        && GameLoop.awayWinning == false) {
                    posX = GameLoop.playerSpots[index * 3];
                    posY = GameLoop.playerSpots[index * 3 + 1];
                }

                // At a home kickoff, indices 0 and 1 stand on row 220 facing each other. Everyone
                // else takes their spot facing up.
                if (GameLoop.kickoffHome) {
                    if (index == 0) {
                        posX = 146;
                        posY = 220;
                        heading = 0;
                    } else if (index == 1) {
                        posX = 171;
                        posY = 220;
                        heading = 4;
                    } else {
                        posX = GameLoop.playerSpots[3 * index + 0];
                        posY = GameLoop.playerSpots[3 * index + 1];
                        heading = 2;
                    }
                } else if (GameLoop.kickoffAway) {
                    if (index == 8) {
                        pendingHit = true;
                        posX = 156;
                        posY = 220;
                        heading = 4;
                    } else if (index == 9) {
                        posX = 131;
                        posY = 220;
                        heading = 0;
                    } else {
                        posX = GameLoop.playerSpots[3 * index + 0];
                        posY = GameLoop.playerSpots[3 * index + 1];
                        heading = 6;
                    }
                }
        }
    }

    /**
     * Any frame change made here also stops the player and clears idle tracking. Indices 7 and 15
     * keep their frame, so calls on them only stop them.
     */
    public final void setFrame(byte frame) {
        dirX = (byte) 0;
        dirY = (byte) 0;
        sameHeadingTicks = 0;
        wasIdle = false;

        if (index != 15 && index != 7) {
            this.frame = frame;
        }
    }

    private void steerTo(int targetX, int targetY) {
        // The holder cannot steer while frozen or while steerLockTicks counts down. After 15 idle ticks
        // steering resumes in that same tick.
        if (GameLoop.activePlayer == index && (steerLockTicks != 0 || GameLoop.keyHeld)) {
            dirX = (byte) 0;
            dirY = (byte) 0;

            if (GameLoop.keyHeld) {
                return;
            }

            if (++steerLockTicks < 15) {
                return;
            }

            steerLockTicks = 0;
        }

        // A 3 px dead zone on each axis stops jitter. For targetX 100, dirX is 1 below 97, -1
        // above 103 and 0 in between.
        if (posX < (targetX - 3)) {
            dirX = (byte) 1;
        } else if (posX > (targetX + 3)) {
            dirX = (byte) (-1);
        } else {
            dirX = (byte) 0;
        }

        if (posY < (targetY - 3)) {
            dirY = (byte) 1;
        } else if (posY > (targetY + 3)) {
            dirY = (byte) (-1);
        } else {
            dirY = (byte) 0;
        }
    }

    /**
     * Runs to a point chosen by the ball's x. A ball left of 112 sends the player to x 172, right
     * of 187 to x 127, and in between to (70, 75) at home or (187, 375) away. Home rows are 60 or
     * 75, away rows 375.
     */
    private void steerToSide() {
        if (index < 8) {
            if (GameLoop.ballX < 112) {
                steerTo(172, 60);
            } else if (GameLoop.ballX > 187) {
                steerTo(127, 60);
            } else {
                steerTo(70, 75);
            }
        } else {
            if (GameLoop.ballX < 112) {
                steerTo(172, 375);
            } else if (GameLoop.ballX > 187) {
                steerTo(127, 375);
            } else {
                steerTo(187, 375);
            }
        }
    }

    /**
     * Always moves toward larger y, while pulling x back to within 5 px of the spot x.
     */
    private void dribbleForward() {
        if (posX < (GameLoop.playerSpots[index * 3] - 5)) {
            dirX = (byte) 1;
        } else if (posX > (GameLoop.playerSpots[index * 3] + 5)) {
            dirX = (byte) (-1);
        } else {
            dirX = (byte) 0;
        }

        dirY = (byte) 1;
    }

    private void steerAtPlayer() {
        // Against a stationary holder, the tackle chance falls as ballDistance rises: 1/3, then
        // 1/14, 1/20 and 1/100. At 100 or more the player never tackles here.
        if (!GameLoop.animating && GameLoop.players[GameLoop.activePlayer].dirX == 0 && GameLoop.players[GameLoop.activePlayer].dirY == 0) {
            if (ballDistance < 10 && game.randomInt(3) == 0) {
                state = 9;
            } else if (ballDistance < 25 && game.randomInt(14) == 0) {
                state = 9;
            } else if (ballDistance < 50 && game.randomInt(20) == 0) {
                state = 9;
            } else if (ballDistance < 100 && game.randomInt(100) == 0) {
                state = 9;
            }
        } else {
            // The pressing spot is 15 px above the holder and 10 px toward this player's side. It
            // is taken only when more than 20 px from the ball or when the holder is above; otherwise
            // the player holds position.
            if (ballDistance > 20 || GameLoop.players[GameLoop.activePlayer].posY < posY) {
                pressTargetX = GameLoop.players[GameLoop.activePlayer].posX;
                pressTargetY = GameLoop.players[GameLoop.activePlayer].posY - 15;

                if (GameLoop.players[GameLoop.activePlayer].posX > posX) {
                    pressTargetX -= 10;
                } else {
                    pressTargetX += 10;
                }
            } else {
                // Holding sets the target to the player's own position, so steerTo returns a zero
                // direction.
                pressTargetY = posY;
                pressTargetX = posX;
            }

            if (GameLoop.animating) {
                steerTo(GameLoop.ballX, GameLoop.ballY);
            } else {
                steerTo(pressTargetX, pressTargetY);
            }
        }
    }

    /**
     * Tracks the ball's y with a 5 px dead zone while keeping x within 5 px of the spot x.
     */
    private void steerVertically() {
        if (GameLoop.ballY < posY - 5) {
            dirY = (byte) (-1);
        } else if (GameLoop.ballY > posY + 5) {
            dirY = (byte) 1;
        } else {
            dirY = (byte) 0;
        }

        if (posX < (GameLoop.playerSpots[index * 3] - 5)) {
            dirX = (byte) 1;
        } else if (posX > (GameLoop.playerSpots[index * 3] + 5)) {
            dirX = (byte) (-1);
        } else {
            dirX = (byte) 0;
        }
    }

    private void slideTackle() {
        deltaX = GameLoop.ballX - posX;
        deltaY = GameLoop.ballY - posY;
        distance = GameLoop.isqrt(deltaX * deltaX + deltaY * deltaY);

        // The lunge is triggered within 14 px. It then lasts 7 ticks, may win the ball within 7 px
        // if slideWinsBall, and ends by returning to state 0 and freeing the press slot for this
        // index's line.
        if (slideTicks == 0) {
            // Before the lunge, the player closes on the ball every tick.
            steerTo(GameLoop.ballX, GameLoop.ballY);

            if (distance < 14) {
                sliding = true;
                frame = 8;
                slideTicks = 1;
            }
        } else {
            slideTicks++;

            if (slideWinsBall && distance < 7 && GameLoop.aimX <= 4 && GameLoop.stateTimer == 0) {
                winBall();
                GameLoop.stateTimer = 1;
            }

            if (slideTicks == 7) {
                slideTicks = 0;
                sliding = false;
                frame = 2;
                state = 0;

                // Slot freeing here goes by index: 8-9 forward, 10-12 midfield, 13-14 defending.
                // comboCount is zeroed rather than decremented, and other indices free no counter
                // here.
                switch (index) {
                    case 8:
                    case 9:
                        GameLoop.awayForwardPress = 0;
                        break;

                    case 10:
                    case 11:
                    case 12:
                        GameLoop.awayMidfieldPress = 0;
                        break;

                    case 13:
                    case 14:
                        GameLoop.comboCount = 0;
                        break;
                }
            }
        }
    }

    // Takes possession of the ball (or knocks it away from the holder).
    private void winBall() {
        // A lofted pass can only be taken by indices 7 and 15 or by a sliding player. An opponent
        // (8-15) who touches an owned ball knocks it loose, and the old holder is knocked down.
        // Keeper 15 pushes the holder back 15 px instead.
        if (index == 7 || index == 15 || !GameLoop.loftedPass || sliding) {
            // canInput marks that indices 0-7 own the ball. A touch by 8-15 takes it away, and a
            // touch by 0-7 while it is off gives it back.
            if (GameLoop.canInput) {
                if (index >= 8) {
                    GameLoop.canInput = false;
                    GameLoop.awayActivePlayer = index;

                    for (byte slot = 0; slot < 16; slot++) {
                        GameLoop.players[slot].state = 0;
                        GameLoop.players[slot].pendingHit = false;
                    }

                    // Only a ball at the holder's feet, with no kick animating, knocks the holder
                    // down or pushes them back.
                    if (!GameLoop.animating) {
                        GameLoop.players[GameLoop.activePlayer].knockdownTicks = 0;

                        if (index == 15) {
                            GameLoop.players[GameLoop.activePlayer].posY += 15;
                        } else {
                            GameLoop.players[GameLoop.activePlayer].state = 7;
                        }
                    }
                }
            } else if (index < 8) {
                GameLoop.canInput = true;

                if (index == 7) {
                    keeperHoldTicks = 0;
                }

                if (GameLoop.activePlayer != index) {
                    GameLoop.activePlayer = index;
                    GameLoop.keyHeld = false;
                }

                for (byte slot = 0; slot < 16; slot++) {
                    GameLoop.players[slot].state = 0;

                    if (slot >= 8 && GameLoop.players[slot].pendingHit) {
                        GameLoop.players[slot].knockdownTicks = 0;
                        GameLoop.players[slot].state = 7;

                        if (index == 10) {
                            GameLoop.players[GameLoop.activePlayer].posY -= 15;
                        }
                    }

                    GameLoop.players[slot].pendingHit = false;
                }
            } else if (GameLoop.loftedPass && stage < 2) {
                return;
            }

            // The toucher becomes the holder. Kick state is cleared, and pendingHit with state 5
            // makes decide start on-ball choices for AI players.
            game.resetFlags();
            game.clearCounters();

            sumDX = 0;
            sumDY = 0;
            maxStep = 4;
            power = 0;
            stage = 0;
            pendingHit = true;
            state = 5;

            // Index 7 becomes the user-steered player. Slots 0-7 turn into zone 1 AI first, then
            // index 7 is set to zone 0.
            if (index == 7) {
                GameLoop.activePlayer = index;
                GameLoop.keyHeld = false;

                for (byte slot = 0; slot < 8; slot++) {
                    GameLoop.players[slot].zone = 1;
                }

                GameLoop.players[7].zone = 0;
                GameLoop.kickDirection = (byte) 2;
            } else if (index != 15) {
                moving = true;

                if (index < 7) {
                    heading = 2;
                    dirX = 0;
                    dirY = -1;
                    placeBallAtFeet();
                }
            }
        }
    }
}
