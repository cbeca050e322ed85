import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameLoop extends FullCanvas implements Runnable
{
    static Random random = null;
    static Combatant[] players = null;
    static byte dirX;
    static byte pressCount;
    static byte turnFlag;
    static byte dirPressed;
    static boolean keyHeld;
    static int elapsedTime;
    static byte keyDelay;
    static int speedScale = 1;
    static byte shotMode;
    static byte screenState;
    static byte stageCount;
    static byte menuReturn;
    static byte playerCount;
    static boolean soundEnabled;
    static boolean vibraEnabled;
    static boolean unique;
    static boolean recordLoaded;
    static boolean recordSaved;
    static boolean levelDone;
    static byte[] shuffle;
    static byte[] levelScores;
    static byte initFlag;
    static byte[] recordData;
    static boolean showTip;
    static boolean pendingClip;
    static boolean repaintNeeded;
    static byte maxLevel;
    static byte world;
    static byte step;
    static byte doneMask;
    static byte animationTick;
    static boolean gameRunning;
    static byte menuCol;
    static byte frameDelay;
    static byte loadStep;
    static short backLight;
    static byte menuTop;
    static byte menuItem;
    static byte menuCount;
    static byte shuffleSeed;
    static byte cursorRow;
    static byte cursorCol;
    static byte hintIndex;
    static short stripeIds;
    static short eightId;
    static byte activePlayer;
    static byte currentCard;
    static byte lastKey;
    static short ballX;
    static short ballY;
    static short aimX;
    static byte swingFrame;
    static boolean animating;
    static boolean dialogOpen;
    static boolean shooting;
    static boolean inCollision;
    static boolean finished;
    static boolean ready;
    static boolean gameOver2;
    static boolean confirmed;
    static boolean ending;
    static boolean chargeActive;
    static boolean canSwitch;
    static int shotDistance;
    static byte ballSpeed;
    static short targetX;
    static boolean canInput;
    static byte bounceCount;
    static byte passCount;
    static byte foulCount;
    static byte hitCount;
    static byte missCount;
    static byte comboCount;
    static byte streakCount;
    static byte penaltyCount;
    static byte saveCount;
    static byte bonusCount;
    static byte roundCount;
    static boolean visible;
    static byte leftPocket;
    static byte rightPocket;
    static byte zoneIndex;
    static byte shotHeading;
    static short bestDist;
    static byte cueOffset;
    static byte moveType;
    static short dotProduct;
    static short targetVX;
    static short targetVY;
    static short distX;
    static short distY;
    static short headingIndex;
    static int lengthProduct;
    static int distToBall;
    static int lineDx;
    static int lineDy;
    static int lineCross;
    static int lineSlope;
    static int lineOffset;
    static byte ballCount;
    static byte kickFrame;
    static byte aimDirection;
    static byte hitCountdown;
    static boolean paused;
    static boolean isAwayTeam;

    /**
     * Layouts exist only for worlds 0 to 5. Worlds 4 and 5 place only ball 0, and any other world
     * keeps the old playerCount. players needs at least 16 entries.
     */
    private void resetLevel()
    {
        step         = 0;
        animationTick    = 0;
        pressCount  = 0;
        dirX    = 0;
        Combatant.inCombat  = false;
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
                // Gives playerCount 1 for worlds 0 and 2, and 2 for worlds 1 and 3.
                playerCount=(byte)(world+1);
                stripeIds=57;eightId=345;
                players[0].mx   = 85;
                players[0].my   = 372;
                players[1].mx   = 110;
                players[1].my   = 150;
                break;
            case 2:case 3:
                playerCount=(byte)(world-1);
                stripeIds=67;eightId=195;
                players[0].mx   = 135;
                players[0].my   = 227;
                players[1].mx   = 85;
                players[1].my   = 90;
                break;
            case 4:case 5:
                playerCount=1;
                stripeIds=57;eightId=210;
                players[0].mx = 105;
                players[0].my = 242;
                break;
            default:
                break;
        }
    }


    /**
     * Steps advance in order, one per call. The ball must sit within 4 pixels of x 105 and within
     * 9 of the step's y (340, 310, 280, 250 for idx 0 and 1; 165, 135 for idx 2 and 3) while the
     * player moves the matching way.
     */
    private void checkTrigger( byte idx )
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
                        // Leaving here keeps one call from advancing more than one step.
                        break;
                    }
                }
                // The animationTick guard makes this trigger fire once; ticks 11 and up are the
                // result phase that drawMenu draws.
                if( idx == 0 && step == 4 && ballY < 235 && animationTick < 11 )
                {
                    animationTick=11;
                    showTip=true;
                    break;
                }
                // Step 5 is what lets key 5 shoot in world 1 (see menuKey).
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

                // Step 3 is what lets key 2 call prepareShot in world 2.
                if( idx == 2 && step == 2 && ballY < 235 )
                    step=3;
                 break;
             case 4: case 5:
                 players[0].dirY=0;
                 Combatant.inCombat=false;
                 // In case 5 a cueOffset of 0 cannot take this branch. Passing y 220 while not in
                 // collision moves to tick 11 without showTip, so drawMenu shows the two-option
                 // labels[16] dialog.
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


    private void drawMenu(Graphics g)
    {
        // animationTick 1..9 shows labels[20] and drops back to 0 at 10. Ticks 11..29 show the
        // result box, and tick 30 holds the dialog that menuKey drives.
        if ( animationTick!=0 )
        {
            if ( animationTick<11 )
            {
                drawText(g, labels[20], 5, 17, Graphics.TOP|Graphics.LEFT, 0);
                if ( ++animationTick==10 )animationTick=0;
            }else
                if ( animationTick<30 )
                {
                    animationTick++;
                    menuCol=0;
                    if ( showTip )
                    {
                        // The default choice is the third option when a next world exists, else
                        // the second. It is reset every frame until tick 30.
                        if ( world<5 ) menuCol=2;
                        else menuCol=1;
						// Clearing a world unlocks the next one and sets its bit in doneMask.
						if ( maxLevel<=world ) maxLevel=(byte)(world+1);
                        // setColor keeps only the low 24 bits, so -1 is white and 0xFF000000 is
                        // black.
                        g.setColor(-1);
                        g.fillRect(34,5, 60,30);
                        g.setColor(0xFF000000);
                        g.drawRect(34,5, 60,30);
                        drawText(g, labels[19], 64, 15, Graphics.TOP|Graphics.HCENTER, 0);
                        doneMask |= 1<<world;
                    }
                }else if ( animationTick==30 )
                {
                    chargeActive=false;
                    players[0].dirX=0;
                    String[] ss=null;
                    ss=new String[3];
                    ss[0]=labels[18];	ss[1]=labels[17];
                    if ( showTip )
                    {
                       String s = labels[21];
                        if ( world<5 )
                        {
                            ss[2] = labels[14];
                            drawDialog(g, s, ss, menuCol, 3);
                        }else
                            drawDialog(g, s, ss, menuCol, 2);
                    }else
                        drawDialog(g, labels[16], ss, menuCol, 2);
                }
        }
        // the help box shows the current world's lines, or the last set once every world is done
        byte cc=-1;
        if ( pendingClip ) cc=world;
        else if ( (doneMask&0x3F)==0x3F) cc=6;
        if ( cc<0 ) return;

        int nL=menuLines[cc].length;
        g.setColor(-1);
        // Seven pixels per line plus a margin: four lines give a box 35 high.
        g.fillRect(3, 3, 121, nL*7+7);
        g.setColor(0xFF000000);
        g.drawRect(3, 3, 121, nL*7+7);
        for( int i=0; i<nL; i++ )
            drawText(g, menuLines[cc][i], 64,8+i*7, Graphics.TOP|Graphics.HCENTER, 0);
    }




    private void menuKey( int key )
    {
        // At tick 30 keys only move and confirm the dialog. The range is 0..2 when a next-world
        // option is shown, else 0..1, matching the count passed to drawDialog.
        if ( animationTick==30 )
        {
            // -1 and -2 are the FullCanvas up and down arrows, and -7 is the right soft key.
            if ( key==Canvas.KEY_NUM2||key==-1 )
            {
                menuCol--;
                playSound(7);
            }else if ( key==Canvas.KEY_NUM8||key==-2 )
            {
                menuCol++;
                playSound(7);
            }
            if ( menuCol<0 ) menuCol=0;
            if ( showTip && world<5)
            {
                if ( menuCol>2 ) menuCol=2;
            }else
            {
                if ( menuCol>1 ) menuCol=1;
            }


            if( key == -7 || key==Canvas.KEY_NUM4||key==Canvas.KEY_NUM5||key==Canvas.KEY_NUM6 )
            {
                // Progress is saved before any choice. Choice 0 replays the world, 1 calls
                // selectOption(2), and 2 moves to the next world.
                saveData();
                if ( menuCol==0 )
                    resetLevel();
                else if ( menuCol==1 ) selectOption(2);
                else if ( menuCol==2 )
                {
                    world++;
                    resetLevel();
                }
                backLight=128;
                playSound(8);
            }
            return;
        }
        // Checked before pendingClip, so the soft key leaves even while the help box shows.
        if ( key==-7 )
        {
                              menuReturn = 8;
                              screenState    = 4;
                              closeGame();
            return;
        }


        // The first other key only closes the help box.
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
                     Combatant.spdBonus=2;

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
                // Combatant.spd exceeds 7.
                if ( !inCollision ){dirX=1;dirPressed=1;}
                else
                    if ( players[activePlayer].heading < 5)
                    {
                        if( cueOffset<1 && Combatant.spd>7 )
                            cueOffset++;
                    }else if( cueOffset>-1 && Combatant.spd>7 )
                        cueOffset--;
                break;
            case Canvas.KEY_NUM5:
                if ( !animating&&canInput )
                {
                    if ( world == 1 && step == 5 )
                    {
                      dialogOpen = true;
                      animationTick = 11;
                      shootAtTarget();
                      if ( visible )showTip=true;
                      chargeActive=false;
                      players[activePlayer].state=0;
                    }else
                    if ( world == 3 && step == 2)
                    {
                        dialogOpen = true;
                        shootAtTarget();
                        if( visible )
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
                if ( !inCollision  ){dirX=-1;dirPressed=1;}
                else
                    if ( players[activePlayer].heading < 5)
                    {
                        if( cueOffset>-1 && Combatant.spd>7 )
                            cueOffset--;
                    }else if( cueOffset<1 && Combatant.spd>7 )
                        cueOffset++;
                break;
            case Canvas.KEY_NUM8:
                if ( canInput&&!animating )
                {
                    // In worlds 4 and 5 with heading 1 to 3, holding 8 arms the shot and
                    // keyReleased fires it.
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
     * shuffle[0] is the seed. Slots 1 to 31 get distinct values by redrawing until no earlier slot
     * matches, so shuffle needs 32 entries. With a seed in 0..31 the result is a permutation of
     * 0..31, and the last slot has one free value in 32.
     */
    private void fillShuffle()
    {
        openStore();
        initFlag=1;
        shuffle[0]=shuffleSeed;
        for( byte i=1; i<32; i++)
        {
            unique = false;
            while (!unique)
            {
                unique = true;
                shuffle[i] = (byte)randomInt(32);
                for( byte j=0; j<i; j++)
                    if (shuffle[j] == shuffle[i])unique = false;
            }
        }
    }


    /**
     * Picks the nearest other ball (never index 7) whose direction fits the facing: dir 0 wants a
     * cosine above 80 percent, dir 1 one between 10 and 80. On a match, visible is set and
     * targetVX, targetVY and zoneIndex point at that ball; otherwise targetVX and targetVY stay
     * the facing vector.
     */
    private void findTarget( int dir )
    {
        byte[] d=Combatant.dirTable;
        visible=false;
        bestDist=1000;
        headingIndex = (short)players[ activePlayer ].heading;
        targetVX  = (short)d[ headingIndex*2 ];
        targetVY = (short)d[ headingIndex*2+1 ];

        // On screen 2 all eight balls are scanned; elsewhere only the first playerCount are.
        if( screenState == 2 )ballCount=8;
        else ballCount=playerCount;
        for( byte i = 0; i < ballCount; i++ )
        {
            if ( i == activePlayer )continue;
            if( i == 7 ) continue;

            distX   = (short)(players[ i ].mx - players[ activePlayer ].mx);
            distY   = (short)(players[ i ].my - players[ activePlayer ].my);
            distToBall   = isqrt( distX * distX + distY * distY );
            // Using <= lets a later ball at equal distance replace an earlier one.
            if( distToBall<=bestDist )
            {
                // cosine between the facing and the direction to the ball, in percent
                lengthProduct=isqrt(d[headingIndex*2] * d[ headingIndex*2 ] + d[ headingIndex*2+1 ]*d[ headingIndex*2+1 ]) * distToBall;
                // Example: facing (2,0) and a ball 3 across and 4 down give 100*6/(2*5) = 60,
                // which is a dir 1 match only.
                if( lengthProduct!=0 )
                    dotProduct = (short)( 100*( (d[headingIndex*2] * distX + d[ headingIndex*2+1 ]*distY) )/(lengthProduct) );
                if( dir == 0 && dotProduct > 80)
                {
                    visible = true;
                    bestDist = (short)distToBall;
                    targetVX = distX;
                    targetVY = distY;
                    zoneIndex=i;
                }
                else if( dir == 1 && dotProduct <= 80 && dotProduct > 10 )
                {
                    visible = true;
                    bestDist = (short)distToBall;
                    targetVX = distX;
                    targetVY = distY;
                    zoneIndex=i;
                }
            }
        }
    }


    private void shootAtTarget()
    {
        players[ activePlayer ].frame = (activePlayer != 7) ? (byte)1 : (byte)12;
        players[ zoneIndex ].heading = 2;
        Combatant.vx = targetVX;
        Combatant.vy = targetVY;
        // Twice the heading is the start of that heading's x,y pair in dirTable, the same indexing
        // findTarget uses.
        Combatant.ch = 2*players[ activePlayer ].heading;
        if ( visible )
        {
            distToBall = isqrt(Combatant.vx*Combatant.vx + Combatant.vy*Combatant.vy);
            // One step per 8 pixels, at least 1, so 100 pixels gives 12 steps. With no target the
            // shot runs a fixed 7.
            Combatant.maxStep = (byte)(distToBall>>3);
            if( Combatant.maxStep==0 ) Combatant.maxStep=1;
        }
        else
             Combatant.maxStep = 7;
        shotMode=0;
        playSound(0);
    }


    final void aimAtPocket( int ball )
    {
        shooting=true;
        animating=true;
        Combatant.mode=0;
        Combatant.stage=0;
        Combatant.spd=10;
        // Roll values map 0 to 13, 1 to 14, 2..4 to 10, 5..7 to 12 and the rest to 11. Over 0..9
        // that is 1, 1, 3, 3 and 2 chances in ten.
        int roll = randomInt(10);
        if ( roll==0 ) zoneIndex=13;
        else if ( roll==1 ) zoneIndex=14;
        else if ( roll<=4 ) zoneIndex=10;
        else if ( roll<=7 ) zoneIndex=12;
        else        zoneIndex=11;
        currentCard = zoneIndex;
        distX = (short)(players[zoneIndex].mx - players[ball].mx);
        distY = (short)(players[zoneIndex].my - players[ball].my);
        Combatant.vx = distX;
        Combatant.vy = distY;
        Combatant.maxStep = (byte)(isqrt(Combatant.vx*Combatant.vx + Combatant.vy*Combatant.vy)>>3);
        if( Combatant.maxStep==0 ) Combatant.maxStep=1;
        shotMode=0;
        playSound(0);
    }

    /**
     * True when no ball 0 to 6 lies within 10 pixels sideways of the line from ball to the nearest
     * target among indices 8 to 14. With dir 1, only a ball whose canFlank is set can pass.
     */
    final  boolean isLineClear( int ball, int dir )
    {
        bestDist=1000;
        if ( dir==1&&!players[ball].canFlank ) return false;

        for( byte i = 8; i < 15; i++ )
        {
            if( i != ball )
            {
                distX  = (short)(players[ i ].mx - players[ ball ].mx);
                distY  = (short)(players[ i ].my - players[ ball ].my);

                distToBall = isqrt( distX * distX + distY * distY );
                // dir 0 takes only targets at or above the ball (smaller my), and dir 1 only those
                // at or below. The nearest one wins and is kept in rightPocket or leftPocket for
                // shootAlongWall.
                if ( ( (dir==0&&players[i].my<=players[ball  ].my)||
                       (dir==1&&players[i].my>=players[ball  ].my) ) && distToBall < bestDist )
                {
                     bestDist = (short)distToBall;
                     lineDx  = distX;
                     lineDy  = distY;
                     lineCross  = players[ ball ].mx*players[ i ].my-players[ i ].mx*players[ ball ].my;
                     if ( dir==1 )leftPocket=(byte)i;
                     else rightPocket=(byte)i;
                }

            }
        }
        // A target level with the ball would otherwise divide by zero below.
        if ( lineDy==0 ) lineDy=1;
        // line through the ball and the chosen target: x = slope * y + offset
        lineSlope = lineDx/lineDy;
        // Both divisions truncate, so dx 15 and dy 10 give slope 1. The offset is x1 - slope*y1
        // written as (x1*y2 - x2*y1)/dy, the cross product stored above.
        lineOffset = lineCross/lineDy;
        for( byte i = 0; i < 7; i++ )
        {
            // The test covers the whole line through both points, not just the stretch between
            // ball and target.
            if ( Math.abs(players[ i ].my*lineSlope+lineOffset-players[ i ].mx )<10 )
            {
               return false;
            }
        }

         return true;
    }

    final void shootAlongWall( int ball, int dir )
   {
       if( dir==1)
       {
           Combatant.vx = (short)(players[ leftPocket ].mx - players[ ball ].mx);
           Combatant.vy = (short)(players[ leftPocket ].my - players[ ball ].my);
           zoneIndex=leftPocket;
       }
       else
       {
           Combatant.vx = (short)(players[ rightPocket ].mx - players[ ball ].mx);
           Combatant.vy = (short)(players[ rightPocket ].my - players[ ball ].my);
           zoneIndex=rightPocket;
       }
       players[ ball ].frame = 1;
       Combatant.mode=0;
       Combatant.stage=0;
       Combatant.spd=8;
       shooting=true;
       animating=true;
       currentCard=zoneIndex;
       distToBall = isqrt(Combatant.vx*Combatant.vx + Combatant.vy*Combatant.vy);
       Combatant.maxStep = (byte)(distToBall/10);
       if( Combatant.maxStep==0 ) Combatant.maxStep=1;
       players[ball].pendingHit = false;
       players[ball].state = 0;
        playSound(0);
   }


    private void prepareShot()
    {
        paused = true;
        chargeActive=false;

        Combatant.mode=2;
        players[activePlayer].frame = (activePlayer != 7) ? (byte)6 : (byte)12;
        players[activePlayer].state = 0;

        ballSpeed = players[activePlayer].tier;
        Combatant.vx   = (short)(targetX - ballX );
        Combatant.vy   = (short)(18 - ballY);

        shotDistance = isqrt(Combatant.vx*Combatant.vx + Combatant.vy*Combatant.vy);
        // weaker players take more steps
        Combatant.maxStep = (byte)(shotDistance >> 3);
        // Example: 160 pixels at tier 50 gives 20+3 = 23 steps; tier 75 or more adds nothing.
        if ( ballSpeed<55 ) Combatant.maxStep+=3;
        else if ( ballSpeed<65 ) Combatant.maxStep+=2;
        else if ( ballSpeed<75 )Combatant.maxStep+=1;
        if( Combatant.maxStep == 0 )Combatant.maxStep = 1;
    }


    final void dropBall( int ball )
    {
        players[ball].frame = 5;
        paused = true;
        Combatant.mode = 2;
        animating = true;
        ballSpeed = players[ ball ].tier;
        Combatant.vx = (short)(targetX - ballX);
        Combatant.vy = (short)(423 - ballY);

        shotDistance = isqrt(Combatant.vx*Combatant.vx + Combatant.vy*Combatant.vy);
        Combatant.maxStep = (byte)(shotDistance >> 3);
        if ( ballSpeed<55 ) Combatant.maxStep+=3;
        else if ( ballSpeed<65 ) Combatant.maxStep+=2;
        else if ( ballSpeed<75 )Combatant.maxStep+=1;
        if( Combatant.maxStep == 0 )Combatant.maxStep = 1;
        players[ball].pendingHit = false;
        players[ball].state = 0;

        playSound(1);
    }


    private void aimAtBall( int player, int ball )
    {
        try{
        players[ player ].frame = 10;
        Combatant.mode=3;
        Combatant.stage=0;
        animating=true;
        Combatant.vx = (short)(players[ ball ].mx - players[ player ].mx);
        Combatant.vy = (short)(players[ ball ].my - players[ player ].my);
        distToBall = isqrt(Combatant.vx*Combatant.vx + Combatant.vy*Combatant.vy);
        Combatant.maxStep = (byte)(distToBall >> 3);
        if( Combatant.maxStep==0 ) Combatant.maxStep=1;
        }
        catch ( Exception ex )
        {
        }
    }


    /**
     * Picks a new active ball, never index 7. It tries the nearest ahead within 25 pixels across
     * the ball, then the nearest ahead at any x, then the nearest by |my - ballY|. "Ahead" means
     * my - ballY above -5, and 127 caps the distance.
     */
    private void selectPlayer()
    {
        ending = false ;
        players[activePlayer].lungeTicks = 0;
        players[activePlayer].flashTicks = 1;

        byte player = activePlayer;
        int playerDist = 127;

        for( int i=0; i<8; i++ )
        {
            players[i].zone=1;
            if ( i == player || i == 7 ) continue;
            if( Math.abs(players[ i ].mx - ballX) < 25 &&  players[ i ].my-ballY>-5 &&  players[ i ].my-ballY<playerDist )
            {
                player = (byte)i;
                playerDist = players[ i ].my- ballY;
            }
        }
         if( player == activePlayer )
         {
             playerDist = 127;
             for( int i=0; i<8; i++ )
             {
                 if ( i == player || i == 7 ) continue;
                 if( players[ i ].my-ballY>-5 &&  players[ i ].my-ballY<playerDist )
                 {
                   player = (byte)i;
                   playerDist = Math.abs(players[ i ].my-ballY);
                 }
             }
         }

        if( player == activePlayer )
        {
            playerDist = 127;
            for( int i=0; i<8; i++ )
            {
                if ( i == player || i == 7 ) continue;
                 if( Math.abs(players[i].my-ballY) < playerDist )
                {
                    player = (byte)i;
                    playerDist = Math.abs(players[ i ].my- ballY);
                }
            }
        }

        // A change blocks switching again and sets keyDelay to 5.
        if ( activePlayer!=player )
        {
            activePlayer=player;
            canSwitch=false;
            keyDelay=5;
        }



        for( int i=0; i<8; i++ )
        {
            players[ i ].zone=1;
        }
    }


     final void clearCounters()
    {
        hitCount=missCount=bounceCount=passCount=foulCount=saveCount=bonusCount=comboCount=streakCount=penaltyCount=roundCount=0;
    }


    final void resetFlags()
    {
        dialogOpen=animating=inCollision=finished=shooting=paused=
                ready=gameOver2=confirmed=visible=keyHeld=false;
        moveType=0;
        aimX=0;
    }


    // integer square root, bit by bit
    static final int isqrt( int i1 )
    {
        // Gives floor(sqrt(i1)). Starting at 4^8 caps the result at 511, so inputs must stay below
        // 262144; a negative input gives 0. Example: 100 gives 10, and a 300 by 400 offset
        // (250000) gives 500.
        int root = 0;
        // bit must stay a power of four; each pass settles one bit of the root.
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
                        dirX = 0;
                        players[activePlayer].heading -= dirX;
                        players[activePlayer].heading &= 7;
                    }
                    pressCount=0;
                    dirX = 0;
                    // Releasing 8 after arming it in menuKey starts the collision phase, with the
                    // current heading frozen in shotHeading.
                    if ( keyCode==Canvas.KEY_NUM8 && keyHeld )
                    {
                        keyHeld=false;
                        inCollision=true;
                        chargeActive=false;
                        shotHeading=players[activePlayer].heading;
                        players[activePlayer].state=0;
                        playSound(0);
                    }
                    break;
              case 4:
                  // Pause screen: 0 returns to menuReturn, 1 calls selectOption(0) and returns at
                  // once, and 2 goes to screen 5. Choices 0 and 2 also call closeGame.
                  if ( keyCode==Canvas.KEY_NUM5 )
                  {
                    playSound(8);
                    if ( menuCol==0 )screenState=menuReturn;
                    else if ( menuCol==2 )
                    {
                        screenState=5;
                    }else
                       if ( menuCol==1 )
                       {
                           selectOption(0);
                           return;
                        }
                    closeGame();
                  }
                  break;
              case 7:
                  // Reacts to keys 1 to 6 only on the home side, while unpaused and before
                  // stageCount reaches 2.
                  if ( !isAwayTeam )
                     if ( !paused&&stageCount<2&&keyCode>=Canvas.KEY_NUM1&&keyCode<=Canvas.KEY_NUM6 )
                     {
                         keyHeld = false;
                         paused=true;
                         players[ activePlayer ].state=0;
                         kickFrame=0;
                        // A ballSpeed below 3 sets hitCountdown to 13 instead of 8; aimDirection
                        // is randomInt(6)+1.
                        if ( ballSpeed<3 ) hitCountdown=13;
                        else hitCountdown=8;
                        aimDirection=(byte)(randomInt(6)+1);
                     }
              break;
              default:
                  break;
          }
    }
}
