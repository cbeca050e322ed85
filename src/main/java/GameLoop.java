import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;

// This file is part 2 of 9 of the GameLoop class. It holds the per-frame physics and aiming
// update and the scene state machine. Members used here but declared in other parts:
//   static short[] startPositions
//   static short[] zoneBounds
//   private final void enterScene(int choice)
//   private void flushScene()
//   private void applySetting(byte setting)
//   private void selectSide(int side)
//   private void finishRound()
//   private void loadState(int index, int value)
//   private void resetPositions()
//   final void clearCounters()
//   final void resetFlags()
//   static final int isqrt(int value)
//   final void shootAlongWall(int first, int second)
//   static final void playSound(int cue)
public class GameLoop extends FullCanvas implements Runnable {
    static int limit = 12;
    static long recordStamp = 0L;
    static Display display = null;
    static Combatant[] players = null;
    static Combatant cueBall = null;
    static PackedImage[] images = null;
    static long clock;
    static byte dirX;
    static int frameNo;
    static byte flashCount;
    static byte exitCounter;
    static byte edgeCounter;
    static byte stepState;
    static byte waitCounter;
    static byte screenState;
    static byte phase;
    static byte slotCount;
    static boolean extraTime;
    static boolean flagSide;
    static boolean resultPending;
    static byte[] stateList;
    static byte turnNo;
    static boolean showTip;
    static byte fontMode;
    static byte recordMode;
    static byte skipCount;
    static byte animTimer;
    static byte soundMode;
    static short pocketTimer;
    static byte holdCounter;
    static byte tick;
    static byte avgR;
    static byte avgG2;
    static byte avgB2;
    static byte auxMode;
    static byte auxCounter;
    /** Match length in seconds. */
    static short matchLength = 180;
    static short offsetX;
    static short ballStartX;
    static short ballStartY;
    static byte activePlayer;
    static byte focused;
    static byte lastPlayer;
    static short ballX;
    static short ballY;
    static short aimX;
    static boolean animating;
    static boolean dialogOpen;
    static boolean shooting;
    static boolean inCollision;
    static boolean finished;
    static boolean gameOver2;
    static boolean ending;
    static int elapsed;
    static int[] playerFlagZ;
    static String[] labels;
    static byte digit;
    static byte goalsOffsetA;
    static byte awayScore;
    static boolean canSelectA;
    static boolean fading;
    static boolean alive;
    static boolean awayGoal;
    static boolean homeSubbed;
    static boolean awaySubbed;
    static boolean canSelectC;
    static boolean awayCarded;
    static boolean hasSubstitute;
    static boolean waitingInput;
    static boolean homeWinning;
    static boolean pendingGoal;
    static boolean awayWinning;
    static boolean showResult;
    static boolean chargeActive;
    static boolean canSwitch;
    static short targetX;
    /**
     * Must be 1 or -1 for the targetX sweep to move.
     */
    static short targetDir;
    static boolean canInput;
    static byte goalIndex;
    static byte tableState;
    static byte closestIndex;
    static byte lowestIndex;
    static byte rowIndex;
    static byte pendingAction;
    static byte sideFlag;
    static byte frameIndex;
    static short homeX;
    static short awayX;
    static short textY2;
    static boolean aiming;
    static byte nearestBall;
    static byte moveType;
    static byte cueOffset;
    static short dxBall;
    static short dyBall;
    static short settleTicks;
    static int lengthProduct;
    static int dist;
    /**
     * Shared: scratch distance in updatePhysics, and the slide offset that phase 5 animates.
     */
    static int lineDX;
    static int lineDY;
    static long lastMillis;
    static String[] playerNames;
    static byte scoreDir;
    /**
     * While nonzero, phases wait; updateScene clears it when sceneTimer wraps.
     */
    static int frameCounter = 0;
    static int sceneTimer = 0;
    static boolean paused;
    /**
     * Per-frame update of players, ball edges, follow offset and match clock. Edge crossings end
     * the frame early, and an exception ends it silently with the later steps undone.
     */
    private void updatePhysics() {
        try
        {
            if(aiming || shooting)
            {
                ++waitCounter;
            }
            // stepState is set to 1 here and advanced at the end of the frame: 1 to 2, then 2 to 3
            // and back to 0 on the next frame. Side selection so runs at most every second frame.
            if(canInput && stepState == 0 && !dialogOpen && !paused && !inCollision && !finished)
            {
                stepState = 1;
                selectSide(0);
                if(!aiming && !dialogOpen)
                {
                    selectSide(1);
                }
            }
            // 1000 stands for none found in the nearest search; lineDY tracks the largest Y in the
            // other branch.
            dist = 1000;
            lineDY = 0;
            // Players 8..15 only. With canInput or animating, each gets its ball distance and the
            // nearest one, excluding 15, is kept. Otherwise each gets its distance to the closest
            // of players 0..7 with greater Y, and the one with the largest Y is kept.
            for(byte cnt = 8; cnt < 16; ++cnt)
            {
                if(canInput || animating)
                {
                    players[cnt].nearestToBall = false;
                    dxBall = (short)(players[cnt].X - ballX);
                    dyBall = (short)(players[cnt].Y - ballY);
                    lengthProduct = isqrt(dxBall * dxBall + dyBall * dyBall);
                    players[cnt].ballDistance = lengthProduct;
                    // Strict < keeps the lower index on ties.
                    if(lengthProduct < dist && cnt != 15)
                    {
                        dist = lengthProduct;
                        closestIndex = cnt;
                    }
                }
                else
                {
                    players[cnt].notLowest = true;
                    // 1000 remains when no player 0..7 has a greater Y.
                    players[cnt].minDistAhead = 1000;
                    for(byte cnt1 = 0; cnt1 < 8; ++cnt1)
                    {
                        if(players[cnt].Y < players[cnt1].Y)
                        {
                            lineDX = isqrt((players[cnt].X - players[cnt1].X) * (players[cnt].X - players[cnt1].X) + (players[cnt].Y - players[cnt1].Y) * (players[cnt].Y - players[cnt1].Y));
                            if(lineDX < players[cnt].minDistAhead)
                            {
                                players[cnt].minDistAhead = lineDX;
                            }
                        }
                    }
                    if(players[cnt].Y > lineDY)
                    {
                        lineDY = players[cnt].Y;
                        lowestIndex = cnt;
                    }
                }
            }
            // Each index keeps its value from the last frame that ran its branch, starting at 0.
            players[closestIndex].nearestToBall = true;
            players[lowestIndex].notLowest = false;
            // && binds first: either input is off and the active player is more than 25 above the
            // ball, or gameOver2 is set with activePlayer equal to lastPlayer.
            if(!canInput && players[activePlayer].Y < ballY - 25 || gameOver2 && activePlayer == lastPlayer)
            {
                // Once exitCounter reaches 0 it is held there, and resetPositions runs on every
                // frame the condition holds.
                --exitCounter;
                if(exitCounter <= 0)
                {
                    exitCounter = 0;
                    resetPositions();
                }
            }
            if(!ending && !players[15].hasBall)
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
                    if(gameOver2 || inCollision || finished)
                    {
                        Combatant.inCombat = true;
                    }
                }
                // edgeCounter counts to 10 while input is off, then sets inCombat each frame; a
                // negative value disables it.
                if(!canInput)
                {
                    if(edgeCounter >= 0)
                    {
                        ++edgeCounter;
                        if(edgeCounter > 10)
                        {
                            edgeCounter = 10;
                            Combatant.inCombat = true;
                        }
                    }
                }
            }
            // Runs after the block above, so player 15 holding the ball clears inCombat even if it
            // was set this frame.
            if(players[15].hasBall)
            {
                Combatant.inCombat = false;
                players[activePlayer].heading = 6;
                chargeActive = true;
            }
            for(byte cnt = 0; cnt < slotCount; ++cnt)
            {
                // zoneBounds holds four values per slot: x min, x max, y max, y min. It needs
                // slotCount * 4 entries.
                players[cnt].inZone = (ballX >= zoneBounds[cnt * 4] && ballX <= zoneBounds[cnt * 4 + 1]) && (ballY <= zoneBounds[cnt * 4 + 2] && ballY >= zoneBounds[cnt * 4 + 3]);
                // Roles are set just before update(), so each update sees this frame's active
                // player.
                if(cnt == activePlayer)
                {
                    players[cnt].role = 0;
                }
                else
                    if(cnt < 8)
                    {
                        players[cnt].role = 1;
                    }
                    else
                    {
                        players[cnt].role = 2;
                    }
                players[cnt].update();
            }
            if(animating)
            {
                if(dialogOpen && Combatant.stage == 0)
                {
                    // A nearestBall below 8 becomes active. Its action (altAction in screenState
                    // 8), if 3 or 4, takes one from goalIndex or tableState.
                    if(nearestBall < 8)
                    {
                        for(byte cnt = 0; cnt < 8; ++cnt)
                        {
                            players[cnt].role = 1;
                        }
                        activePlayer = nearestBall;
                        canSwitch = false;
                    }
                    if(screenState == 8)
                    {
                        if(players[activePlayer].altAction == 3)
                        {
                            --goalIndex;
                        }
                        else
                            if(players[activePlayer].altAction == 4)
                            {
                                --tableState;
                            }
                    }
                    else
                        if(players[activePlayer].action == 3)
                        {
                            --goalIndex;
                        }
                        else
                            if(players[activePlayer].action == 4)
                            {
                                --tableState;
                            }
                    // Player 7 keeps its heading and target.
                    if(activePlayer != 7)
                    {
                        chargeActive = true;
                        players[activePlayer].heading = 2;
                        players[activePlayer].frameStep = 0;
                        players[activePlayer].targetIndex = -1;
                    }
                    players[activePlayer].role = 0;
                }
                // True unless canInput and dialogOpen are both set.
                if(canInput && !dialogOpen || !canInput)
                {
                    dist = 1000;
                    byte prevActive = activePlayer;
                    // Only 0..6 are candidates, so player 7 is never picked here; ties keep the
                    // lower index.
                    for(byte cnt = 0; cnt < 7; ++cnt)
                    {
                        dxBall = (short)(players[cnt].X - ballX);
                        dyBall = (short)(players[cnt].Y - ballY);
                        lengthProduct = isqrt(dxBall * dxBall + dyBall * dyBall);
                        if(lengthProduct < dist)
                        {
                            dist = lengthProduct;
                            activePlayer = cnt;
                        }
                    }
                    // canSwitch is cleared only when the choice changed.
                    if(prevActive != activePlayer)
                    {
                        canSwitch = false;
                    }
                    for(byte cnt = 0; cnt < 8; ++cnt)
                    {
                        players[cnt].role = 1;
                    }
                    players[activePlayer].role = 0;
                }
                cueBall.update();
            }
            else
            {
                Combatant.mode = 15;
            }
            int edge = 0;
            int aligned = 0;
            // Only one edge is taken per frame, checked top, bottom, left, right in that order. A
            // ball past a corner is so treated as crossing the end line.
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
                    // Across an end line x splits into bands: 121..123 is 1, up to 120 is 2,
                    // 168..170 is 3, 171 and up is 4. Between 124 and 167 aimX decides: above 14
                    // is 5, 11..14 is 6, 10 or less is 7.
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
                                // Mirror about y = 18, so 15 becomes 21. 846 mirrors about 423, so
                                // 425 becomes 421.
                                ballY = (short)(36 - ballY);
                            }
                            else
                            {
                                ballY = (short)(846 - ballY);
                            }
                            // 8 - moveType mirrors the direction: 1 and 7, 3 and 5, 2 and 6 swap.
                            // A result of 6 is then replaced, so moveType 2 leaves as 3 for sector
                            // 1 and as 1 otherwise.
                            moveType = (byte)(8 - moveType);
                            if(moveType == 6)
                            {
                                if(sector == 1)
                                {
                                    moveType = 3;
                                }
                                else
                                {
                                    moveType = 1;
                                }
                            }
                            Combatant.sumDY = (short)(-Combatant.sumDY);
                            // Both exits return early, so a bounce never reaches the scene change
                            // at edge != 0. It also skips the counters and the clock at the end of
                            // this frame.
                            if(!animating)
                            {
                                awayGoal = true;
                                return;
                            }
                            animTimer = 15;
                            resetPositions();
                            playSound(6);
                            return;
                        case 2:
                        case 4:
                        case 5:
                            // Which flag is set depends on edge and canInput. Phase 5 routes alive
                            // and awayGoal to phase 2, and canSelectC and awayCarded to phase 3.
                            // canInput is flipped afterwards, so the test sees the old side.
                            if(edge == 1)
                            {
                                if(canInput)
                                {
                                    awayGoal = true;
                                    homeX = 105;
                                }
                                else
                                {
                                    canSelectC = true;
                                    homeX = 102;
                                }
                            }
                            else
                                if(!canInput)
                                {
                                    alive = true;
                                    homeX = 105;
                                }
                                else
                                {
                                    awayCarded = true;
                                    homeX = 102;
                                }
                            canInput = !canInput;
                            // Phase 3 reads sideFlag to place the ball at x 16 (0) or 285 (1).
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
                        // activePlayer as owner; the bottom credits awayScore with focused.
                        case 7:
                            byte owner;
                            if(screenState == 2)
                            {
                                playSound(4);
                            }
                            if(edge == 1)
                            {
                                ++goalsOffsetA;
                                homeSubbed = true;
                                homeX = 108;
                                owner = activePlayer;
                                if(ballY < 13)
                                {
                                    ballY = 13;
                                }
                                if(recordMode == 3)
                                {
                                    if(fontMode == 2 || fontMode == 3)
                                    {
                                        showTip = true;
                                    }
                                }
                            }
                            else
                            {
                                ++awayScore;
                                awaySubbed = true;
                                homeX = 153;
                                owner = focused;
                                if(ballY > 428)
                                {
                                    ballY = 428;
                                }
                                animTimer = 15;
                            }
                            // Only the first 20 entries are written to labels and playerFlagZ,
                            // which must hold at least 20. digit keeps counting past that.
                            // playerFlagZ stores elapsed seconds.
                            if(digit < 20)
                            {
                                labels[digit] = playerNames[players[owner].delay];
                                playerFlagZ[digit] = elapsed;
                            }
                            ++digit;
                            aimX = 0;
                            break;
                    }
                    // Reached by every sector that does not return. The top edge always leaves
                    // animTimer at 11; sector 7 on the bottom leaves 15.
                    if(edge == 1)
                    {
                        animTimer = 11;
                    }
                    break;
                }
                // Side edges flip canInput and set fading or canSelectA, and phase 5 routes both
                // to phase 1.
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
                    // rowIndex below 3 means the left side. For example, y 300 on the right gives
                    // 5.
                    rowIndex = (byte)(ballY / 147);
                    if(edge == 3)
                    {
                        ballX = 11;
                    }
                    else
                    {
                        ballX = 290;
                        rowIndex += 3;
                    }
                    homeX = 106;
                    for(byte cnt = 0; cnt < 8; ++cnt)
                    {
                        players[cnt].role = 1;
                    }
                    // Tested against the clamped ballX, so the left edge (11) picks 2 and the
                    // right edge (290) picks 4.
                    activePlayer = (byte)(ballX < 151 ? 2 : 4);
                    canSwitch = false;
                    players[activePlayer].role = 0;
                    animTimer = 15;
                    break;
                default:
                    break;
            }
            // Both tables are indexed by heading, so heading must be 0..7. When not animating, the
            // probe leads the ball by one step in the heading of the player with input; heading 0
            // shifts it by (+14, -6).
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
                    probeX += dxTable[players[focused].heading];
                    probeY += dyTable[players[focused].heading];
                }
            }
            // The offset trails the probe with a dead band. Outside 56..72 it moves 2, and outside
            // 62..66 it moves 1 more. An offset of 80 moves +3, 68 moves +1, and 62..66 holds
            // still, so it settles near probe minus 64.
            if(probeX - ballStartX > 72)
            {
                ballStartX += 2;
            }
            else if(probeX - ballStartX < 56)
            {
                ballStartX -= 2;
            }
            if(probeX - ballStartX > 66)
            {
                ballStartX++;
            }
            else if(probeX - ballStartX < 62)
            {
                ballStartX--;
            }
            if(probeY - ballStartY > 72)
            {
                ballStartY += 2;
            }
            else if(probeY - ballStartY < 56)
            {
                ballStartY -= 2;
            }
            if(probeY - ballStartY > 66)
            {
                ballStartY++;
            }
            else if(probeY - ballStartY < 62)
            {
                ballStartY--;
            }
            // Clamp after moving, so the offsets stay within 10..163 and -4..317 whatever the
            // probe does.
            if(ballStartX < 10)
            {
                ballStartX = 10;
            }
            else if(ballStartX > 163)
            {
                ballStartX = 163;
            }
            if(ballStartY < -4)
            {
                ballStartY = -4;
            }
            else if(ballStartY > 317)
            {
                ballStartY = 317;
            }
            // Reached only for edges that did not return above. lineDX and lineDY start the slide
            // phase 5 performs: lineDY drops by 8 from 112 to 72 in five steps while lineDX rises
            // from -30 to 10.
            if(edge != 0)
            {
                animating = false;
                lineDX = -30;
                lineDY = 112;
                if(screenState == 2)
                {
                    screenState = 3;
                    phase = 5;
                    pendingAction = 0;
                    flushScene();
                }
                else
                {
                    enterScene(2);
                }
                return;
            }
            // targetX sweeps 12 per frame around 151 within plus or minus margin. It reverses only
            // after passing a bound, so it can overshoot by up to 12. targetDir must be 1 or -1;
            // at 0 targetX never moves.
            if(!paused)
            {
                int margin = 50;
                if(canInput && players[activePlayer].Y < 130)
                {
                    // Narrow the sweep as the active player nears the top: Y 100 gives 40, Y 70 or
                    // less gives 25, Y 120 and up gives 50.
                    margin = (players[activePlayer].Y - 70) / 2 + 25;
                    if(margin < 25)
                    {
                        margin = 25;
                    }
                    if(margin > 50)
                    {
                        margin = 50;
                    }
                }
                if(!canInput && players[focused].Y > 355)
                {
                    // The same for the focused player near the bottom: Y 460 gives 40, 490 or more
                    // gives 25, 440 or less gives 50. The two cases need opposite canInput, so
                    // only one applies.
                    margin = (490 - players[focused].Y) / 2 + 25;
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
                applySetting(fontMode);
            }
            ++frameNo;
            if(flashCount > 0)
            {
                ++flashCount;
                if(flashCount == 12)
                {
                    flashCount = 0;
                }
            }
            // A nonzero stepState counts to 3 and drops to 0, so after a trigger one frame is
            // skipped.
            if(stepState > 0)
            {
                ++stepState;
                if(stepState == 3)
                {
                    stepState = 0;
                }
            }
            // At most one elapsed tick per call, after more than 999 ms, and only while
            // screenState is 2. lastMillis is reset to the current time, so late frames stretch
            // the match rather than catch up.
            if(System.currentTimeMillis() - lastMillis > 999 && screenState == 2)
            {
                ++elapsed;
                lastMillis = System.currentTimeMillis();
                if(!awayWinning)
                {
                    // After 70/90 of the match (140 s of 180), scoreDir holds the sign of
                    // awayScore - goalsOffsetA, and 0 when level.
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
                    // End-of-time checks run only while ballY is in 89..352. A deadline that
                    // passes with the ball near either end line waits until the ball leaves.
                    if(ballY > 88 && ballY < 353)
                    {
                        if(elapsed > matchLength)
                        {
                            flushScene();
                            screenState = 3;
                            phase = 5;
                            lineDX = -30;
                            lineDY = 112;
                            // A level score, unless extraTime is set with turnNo up to 3, starts
                            // the awayWinning period. elapsed restarts at 0 and runs to offsetX,
                            // which is matchLength / 3 (60 for 180).
                            if(goalsOffsetA == awayScore && (!extraTime || turnNo > 3))
                            {
                                awayWinning = true;
                                homeWinning = false;
                                showResult = true;
                                elapsed = 0;
                                offsetX = (short)(matchLength / 3);
                                homeX = -16;
                                awayX = 144;
                            }
                            else
                            {
                                pendingGoal = true;
                                if(skipCount < 15)
                                {
                                    ++skipCount;
                                }
                            }
                        }
                        else
                        {
                            // Past the halfway mark (90 of 180) with showResult set. elapsed is
                            // pinned at the half, so the extra seconds are dropped.
                            if(elapsed > (matchLength >> 1) && showResult)
                            {
                                flushScene();
                                screenState = 3;
                                phase = 5;
                                lineDX = -30;
                                lineDY = 112;
                                homeWinning = true;
                                homeX = -16;
                                awayX = 144;
                                elapsed = matchLength >> 1;
                            }
                        }
                    }
                }
                else
                {
                    // In the awayWinning period offsetX takes the place of matchLength. Past
                    // offsetX the period ends with pendingGoal set. Past half of it (30 for 60)
                    // the homeWinning path runs as above.
                    if(elapsed > offsetX)
                    {
                        flushScene();
                        screenState = 3;
                        phase = 5;
                        lineDX = -30;
                        lineDY = 112;
                        pendingGoal = true;
                        awayWinning = false;
                        if(skipCount < 15)
                        {
                            ++skipCount;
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
                            homeWinning = true;
                            homeX = -16;
                            awayX = 144;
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
     * phase; a nonzero frameCounter makes a phase wait until sceneTimer next wraps.
     */
    private void updateScene() {
        try
        {
            // sceneTimer goes 2, 4, then 6 and back to 0, so frameCounter is cleared every third
            // call. A phase that sets frameCounter therefore waits up to three calls before going
            // on.
            sceneTimer += 2;
            if(sceneTimer > 4)
            {
                sceneTimer = 0;
                frameCounter = 0;
            }
            ++frameIndex;
            // frameIndex cycles through 0..32, 33 values.
            if(frameIndex > 32)
            {
                frameIndex = 0;
            }
            // Runs before the phase step, so an updateMode of 1 set below takes effect from the
            // next call.
            for(byte cnt = 0; cnt < 16; ++cnt)
            {
                players[cnt].updateMode = 2;
                players[cnt].moving = false;
                players[cnt].update();
            }
            switch(phase)
            {
                case 0:
                    // The pose alternates between 9 and 2 every 5 clock units.
                    int choice = clock % 10 < 5 ? 9 : 2;
                    // Players 7 and 15 are left as they are.
                    if(awaySubbed)
                    {
                        for(byte cnt = 0; cnt < 7; ++cnt)
                        {
                            players[cnt].pose = 0;
                        }
                        for(byte cnt = 8; cnt < 15; ++cnt)
                        {
                            players[cnt].pose = (byte)choice;
                            players[cnt].heading = 2;
                        }
                    }
                    else
                    {
                        for(byte cnt = 0; cnt < 7; ++cnt)
                        {
                            players[cnt].heading = 6;
                            players[cnt].pose = (byte)choice;
                        }
                        for(byte cnt = 8; cnt < 15; ++cnt)
                        {
                            players[cnt].pose = 0;
                        }
                    }
                    if(pendingAction == 0)
                    {
                        int aligned2 = 0;
                        // A step of 3 into a 7-wide band (84..90 and 153..159) always lands inside
                        // it, so the pan never oscillates. Both axes must be in band before
                        // pendingAction becomes 1.
                        if(ballStartX < 84)
                        {
                            ballStartX += 3;
                        }
                        else
                            if(ballStartX > 90)
                            {
                                ballStartX -= 3;
                            }
                            else
                            {
                                ++aligned2;
                            }
                        if(ballStartY < 153)
                        {
                            ballStartY += 3;
                        }
                        else
                            if(ballStartY > 159)
                            {
                                ballStartY -= 3;
                            }
                            else
                            {
                                ++aligned2;
                            }
                        if(aligned2 == 2)
                        {
                            pendingAction = 1;
                            frameCounter = 1;
                        }
                        break;
                    }
                    // startPositions holds three values per player and needs at least 48; only the
                    // first two are used here.
                    if(pendingAction == 1 && frameCounter == 0)
                    {
                        for(byte cnt = 0; cnt < 16; ++cnt)
                        {
                            players[cnt].X = startPositions[cnt * 3];
                            players[cnt].Y = startPositions[cnt * 3 + 1];
                        }
                        // Phase 7 has no case in this switch, so from then on updateScene only
                        // refreshes the players.
                        if(awayWinning)
                        {
                            phase = 7;
                        }
                        else
                        {
                            for(byte cnt = 0; cnt < 8; ++cnt)
                            {
                                players[cnt].role = 1;
                            }
                            // With homeSubbed, phase 4 hands the ball to player 8; otherwise phase
                            // 4 opens the dialog.
                            if(homeSubbed)
                            {
                                waitingInput = true;
                                canInput = false;
                            }
                            else
                            {
                                hasSubstitute = true;
                                canInput = true;
                            }
                            enterScene(0);
                            frameCounter = 2;
                            phase = 4;
                            textY2 = 73;
                        }
                    }
                    break;
                case 1:
                    // Setup runs once, guarded by pendingAction 0.
                    if(pendingAction == 0)
                    {
                        pendingAction = 1;
                        if(rowIndex < 3)
                        {
                            ballX = 11;
                            ballStartX = 1;
                        }
                        else
                        {
                            ballX = 290;
                            ballStartX = 172;
                        }
                        aimX = 7;
                    }
                    if(frameCounter != 0)
                    {
                        break;
                    }
                    // pendingAction starts at 1, so twelve calls with frameCounter clear pass
                    // before play resumes.
                    ++pendingAction;
                    if(pendingAction > 12)
                    {
                        if(canSelectA)
                        {
                            nearestBall = 3;
                            loadState(activePlayer, nearestBall);
                            for(byte cnt = 0; cnt < 8; ++cnt)
                            {
                                players[cnt].role = 1;
                            }
                            activePlayer = nearestBall;
                            canSwitch = false;
                            players[activePlayer].role = 0;
                        }
                        else
                        {
                            loadState(rowIndex < 3 ? 12 : 10, 11);
                        }
                        // updateMode 1 ends the scene refresh set at the top of this method;
                        // players 8..15 go back to role 2.
                        for(byte cnt = 0; cnt < 16; ++cnt)
                        {
                            players[cnt].updateMode = 1;
                            players[cnt].action = 0;
                            players[cnt].hasBall = false;
                        }
                        for(byte cnt = 8; cnt < 16; ++cnt)
                        {
                            players[cnt].role = 2;
                        }
                        cueBall.updateMode = 1;
                        inCollision = false;
                        canSelectA = false;
                        fading = false;
                        screenState = 2;
                        chargeActive = false;
                    }
                    break;
                case 2:
                    // Setup repeats on every call while pendingAction is 0, and pendingAction
                    // advances only when awayGoal is set.
                    if(pendingAction == 0)
                    {
                        if(awayGoal)
                        {
                            ballX = 119;
                            ballY = 36;
                            ballStartX = 60;
                            ballStartY = -23;
                            players[15].pose = 12;
                        }
                        else
                        {
                            ballX = 182;
                            ballY = 405;
                            ballStartX = 113;
                            ballStartY = 336;
                            players[7].pose = 12;
                        }
                    }
                    if(frameCounter != 0)
                    {
                        break;
                    }
                    if(awayGoal)
                    {
                        ++pendingAction;
                    }
                    if(pendingAction > 12)
                    {
                        finished = true;
                        cueOffset = 0;
                        Combatant.stage = 0;
                        if(awayGoal)
                        {
                            moveType = 6;
                        }
                        else
                        {
                            moveType = 2;
                        }
                        screenState = 2;
                        cueBall.updateMode = 1;
                        for(byte cnt = 0; cnt < 16; ++cnt)
                        {
                            players[cnt].updateMode = 1;
                            players[cnt].action = 0;
                        }
                        alive = false;
                        awayGoal = false;
                    }
                    break;
                case 3:
                    // The ball goes to x 16 or 285 by sideFlag, and to y 423 when awayCarded, else
                    // 18. moveType and cueOffset mirror per position, and pendingAction advances
                    // only when awayCarded is set.
                    if(pendingAction == 0)
                    {
                        pendingAction = 1;
                        if(awayCarded)
                        {
                            ballY = 423;
                            ballStartY = 310;
                            if(sideFlag == 0)
                            {
                                ballX = 16;
                                ballStartX = 1;
                                moveType = 1;
                                cueOffset = -1;
                            }
                            else
                            {
                                ballX = 285;
                                ballStartX = 172;
                                moveType = 3;
                                cueOffset = 1;
                            }
                        }
                        else
                        {
                            ballY = 18;
                            ballStartY = 3;
                            if(sideFlag == 0)
                            {
                                ballX = 16;
                                ballStartX = 1;
                                moveType = 7;
                                cueOffset = 1;
                            }
                            else
                            {
                                ballX = 285;
                                ballStartX = 172;
                                moveType = 5;
                                cueOffset = -1;
                            }
                        }
                    }
                    if(frameCounter != 0)
                    {
                        break;
                    }
                    if(awayCarded)
                    {
                        ++pendingAction;
                    }
                    if(pendingAction > 12)
                    {
                        screenState = 2;
                        gameOver2 = true;
                        cueBall.updateMode = 1;
                        for(byte cnt = 0; cnt < 16; ++cnt)
                        {
                            players[cnt].updateMode = 1;
                            players[cnt].action = 0;
                        }
                        canSelectC = false;
                        awayCarded = false;
                    }
                    break;
                case 4:
                    if(pendingAction == 0)
                    {
                        pendingAction = 1;
                    }
                    // Reposition only while the ball is off (151, 220), so this runs once per
                    // entry. Without waitingInput the view sits 20 higher.
                    if(ballX != 151 || ballY != 220)
                    {
                        ballStartX = 87;
                        ballStartY = 156;
                        if(!waitingInput)
                        {
                            ballStartY -= 20;
                        }
                        ballX = 151;
                        ballY = 220;
                        aimX = 0;
                    }
                    if(frameCounter != 0)
                    {
                        break;
                    }
                    if(waitingInput)
                    {
                        ++pendingAction;
                    }
                    // Needs both the 12-call count, which advances only with waitingInput, and
                    // textY2 below -10. textY2 starts at 73 on entry.
                    if(pendingAction > 12 && textY2 < -10)
                    {
                        for(byte cnt = 0; cnt < 16; ++cnt)
                        {
                            players[cnt].updateMode = 1;
                            players[cnt].action = 0;
                        }
                        cueBall.updateMode = 1;
                        for(byte cnt = 0; cnt < 8; ++cnt)
                        {
                            players[cnt].role = 1;
                        }
                        players[activePlayer].role = 0;
                        if(waitingInput)
                        {
                            players[8].hasBall = true;
                            canInput = false;
                            shootAlongWall(8, 0);
                        }
                        else
                        {
                            dialogOpen = true;
                            selectSide(0);
                            finishRound();
                        }
                        hasSubstitute = false;
                        waitingInput = false;
                        screenState = 2;
                    }
                    break;
                case 5:
                    // Slide lineDY down and lineDX up by 8 until lineDY is 76 or less; settleTicks
                    // counts only after that.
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
                    // Tick 1 plays the cue, and tick 4 restarts sceneTimer and sets frameCounter.
                    // Past 4, settleTicks is held at 100 so neither trigger fires again.
                    if(settleTicks == 1)
                    {
                        // Cue 2 when no Subbed or pendingGoal flag is set, cue 3 for pendingGoal,
                        // and none when only a Subbed flag is set.
                        if(!pendingGoal && !awaySubbed && !homeSubbed)
                        {
                            playSound(2);
                        }
                        else
                        {
                            if(pendingGoal)
                            {
                                playSound(3);
                            }
                        }
                        break;
                    }
                    if(settleTicks == 4)
                    {
                        sceneTimer = 0;
                        frameCounter = 1;
                        break;
                    }
                    if(settleTicks <= 4)
                    {
                        break;
                    }
                    settleTicks = 100;
                    if(frameCounter != 0)
                    {
                        break;
                    }
                    frameCounter = 2;
                    pendingAction = 0;
                    // Routing by priority: hasSubstitute or waitingInput to 4, homeSubbed or
                    // awaySubbed to 0, alive or awayGoal to 2, canSelectA or fading to 1,
                    // canSelectC or awayCarded to 3, then homeWinning to 6, awayWinning to 8,
                    // pendingGoal to 7. With none set, phase stays 5 and waits for the timer
                    // again.
                    if(!hasSubstitute && !waitingInput)
                    {
                        if(!homeSubbed && !awaySubbed)
                        {
                            if(!alive && !awayGoal)
                            {
                                if(!canSelectA && !fading)
                                {
                                    if(!canSelectC && !awayCarded)
                                    {
                                        if(homeWinning)
                                        {
                                            phase = 6;
                                        }
                                        else
                                            if(awayWinning)
                                            {
                                                phase = 8;
                                            }
                                            else
                                                if(pendingGoal)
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
                        textY2 = 73;
                    }
                    // Roles are reset whatever the route: player 0 active, 1..7 role 1, and 8..15
                    // role 2 without the ball.
                    for(byte cnt = 0; cnt < 8; ++cnt)
                    {
                        players[cnt].role = 1;
                        players[cnt].action = 0;
                    }
                    activePlayer = 0;
                    canSwitch = false;
                    players[activePlayer].role = 0;
                    for(byte cnt = 8; cnt < 16; ++cnt)
                    {
                        players[cnt].role = 2;
                        players[cnt].action = 0;
                        players[cnt].hasBall = false;
                    }
                    clearCounters();
                    resetFlags();
                    break;
                case 6:
                case 8:
                    // Waits for pendingAction 1 and awayX below 0; updatePhysics sets awayX to 144
                    // when it sets these flags.
                    if(pendingAction != 1 || awayX >= 0)
                    {
                        break;
                    }
                    pendingAction = 2;
                    pendingAction = 0;
                    phase = 4;
                    textY2 = 73;
                    // soundMode 0 also moves screenState to 10 with pocketTimer cleared.
                    boolean autoDismiss = (soundMode == 0);
                    if(autoDismiss)
                    {
                        pocketTimer = 0;
                        screenState = 10;
                    }
                    break;
            }
        }
        catch(Exception e)
        {
        }
    }
}
