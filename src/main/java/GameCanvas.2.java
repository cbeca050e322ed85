import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas
    implements Runnable
{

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
            drawText(g, title, 64, boxY + 4, 17, 1);

            // Rows are 10 pixels apart and the box holds three of them. items needs at least count
            // entries; otherwise the exception ends drawing for this frame.
            for(int i = 0; i < count; i++)
                if(i == sel)
                {
                    // The selected item is drawn twice, one pixel apart, first with style 0 and
                    // then with style 1 on top.
                    drawBox(g, 5, boxY + 14 + i * 10, 118, 11, 0xBB0000FF, 0);
                    drawText(g, items[i], 10, boxY + 18 + i * 10, 20, 0);
                    drawText(g, items[i], 9, boxY + 17 + i * 10, 20, 1);
                } else
                {
                    drawText(g, items[i], 9, boxY + 17 + i * 10, 20, 0);
                }

            // tick % 12 / 3 gives 0 to 3 over 12 ticks. Mapping 3 back to 1 makes the cursor
            // frames run 0, 1, 2, 1.
            blink = (byte)(int)(tick % 12L / 3L);
            if(blink == 3)
                blink = 1;
            // The high byte alternates 0 and 1 every two ticks, and the low byte holds the blink
            // phase. The cursor row follows menuSelection, not sel.
            drawSprite(110, boxY + 15 + menuSelection * 10, (byte)1, 20, (int)(tick % 4L) / 2 << 8 | blink);
        }
        catch(Exception e)
        {
        }
    }

    private void drawTeamMenu(Graphics g)
    {
        currentLabel = texts[12];
        String items[] = {
            menuLabels[menuTextIndices[0]], menuLabels[menuTextIndices[1]], menuLabels[menuTextIndices[2]]
        };
        drawMenu(g, texts[25], items, menuSelection, 3);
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
     * @param fontType     Font: 0=tinyFont, 8=font, 16=largeFont
     */
    private void drawLabel(Graphics g, int x, int y, int labelId, int outlineColor, int textColor, String overrideText, int fontType)
    {
        // Any other fontType keeps the current font.
        if(fontType == 16)
            g.setFont(largeFont);
        if(fontType == 0)
            g.setFont(tinyFont);
        if(fontType == 8)
            g.setFont(font);
        if(overrideText == null)
        {
            switch(labelId)
            {
            case 1: // '\001'
                overrideText = "Time";
                break;

            case 2: // '\002'
                overrideText = "Half";
                break;

            case 3: // '\003'
                overrideText = "Golden";
                break;

            case 4: // '\004'
                overrideText = "Extra";
                break;

            case 5: // '\005'
                overrideText = "Kick Off";
                break;

            case 6: // '\006'
                overrideText = "Goal";
                break;

            case 7: // '\007'
                overrideText = "Corner";
                break;

            case 8: // '\b'
                overrideText = "Kick";
                break;

            case 0: // '\0'
            // Id 0 and unknown ids draw an empty string.
            default:
                overrideText = "";
                break;
            }
        }
        // The large font gets four diagonal copies, a full outline. The small font gets only the
        // lower two, a shadow. Font type 0 gets neither.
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

    private void drawScene(Graphics g)
    {
	try
	{
	    byte b = scene;
	    // The override replaces the scene for this frame only; scene itself is kept.
	    if(hasOverride)
	    {
		b = overrideScene;
		footerText = texts[15];
	    }
	    g.setFont(font);
	    currentLabel = texts[14];
	    switch(b)
	    {
	    case 1: // '\001'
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

	    case 3: // '\003'
                drawPitch(g, 0, 15);
                int kx5 = 30, ky5 = 65;
                drawSprite(kx5, ky5, (byte)29, 3, 0);
                drawSprite(kx5 + 25, ky5 - 17, (byte)1, 17, 0);
                drawSprite(kx5 + 25, ky5 - 2, (byte)13, 17, 0);
                drawPlayer(g, 0, homeLayout, kx5, ky5 + 3, 0, 6, 33, 0);
	        break;

	    case 2: // '\002'
                drawPitch(g, 80, 128);
                int kx4 = 40, ky4 = 65, bx4 = 60, by4 = 75;
                drawSprite(kx4, ky4, (byte)30, 3, 0);
                drawSprite(bx4 - 7, by4 - 7, (byte)1, 17, 0);
                drawPlayer(g, 0, homeLayout, kx4, ky4 + 3, 7, 8, 33, 0);
                drawPlayer(g, 0, altPlayerSprites, bx4, by4 + 3, 3, 3, 33, 0);
	        break;

            case 0: // '\0'
                drawPitch(g, 0, 128);
                int kx = 40, ky = 45, bx = 60, by = 75;
                drawSprite(kx, ky, (byte)30, 3, 0);
                drawSprite(bx - 10, by, (byte)1, 17, 0);
                drawPlayer(g, 0, homeLayout, kx, ky + 3, 2, 3, 33, 0);
                drawPlayer(g, 0, homeLayout, bx, by + 3, 3, 3, 33, 0);
                drawSprite(kx, ky - 25, (byte)2, 20, 4);
	        break;

	    case 6: // '\006'
                drawPitch(g, 20, 30);
                int kx6 = 20, ky6 = 65;
                drawSprite(kx6, ky6, (byte)29, 3, 0);
                drawSprite(kx6 + 30, ky6 - 17, (byte)1, 17, 0);
                drawSprite(kx6 + 30, ky6 - 2, (byte)13, 17, 0);
                drawPlayer(g, 0, homeLayout, kx6, ky6 + 3, 0, 6, 33, 0);
	        break;

	    case 7: // '\007'
                drawPitch(g, 60, -10);
                drawSprite(61, 10, (byte)31, 20, 0);
                int kx7 = 20, ky7 = 65, bx7 = 80, by7 = 25;
                drawSprite(kx7, ky7, (byte)30, 3, 0);
                drawSprite(kx7 + 15, ky7 - 30, (byte)1, 17, 0);
                drawSprite(kx7 + 15, ky7 - 8, (byte)13, 17, 0);
                drawPlayer(g, 0, homeLayout, kx7, ky7 + 3, 1, 7, 33, 0);
                drawSprite(bx7, by7 + 3, (byte)5, 3, 265);
	        break;

	    case 5: // '\005'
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

            case 4: // '\004'
                g.setColor(0xff01ccff);
                // This fills exactly the band between the two bars.
                g.fillRect(0, 15, 128, 85);
                g.setColor(0xffffffff);
                g.drawString(texts[22], 64, 40, 17);
                g.drawString(texts[23], 64, 55, 17);
                g.drawString(texts[24], 64, 70, 17);
                break;
            }
            // The bars are drawn after the scene so they mask its top 15 and bottom 28 rows. The
            // labels then go on top.
            g.setColor(0xff6122e3);
            g.fillRect(0, 0, 128, 15);
            g.setColor(0xff6122e3);
            g.fillRect(0, 100, 128, 28);
            g.setColor(0xffffff00);
            // Three label lines per scene, so sceneLabels needs three entries for each scene
            // value.
            g.drawString(sceneLabels[b * 3 + 0], 64, 3, 17);
            g.drawString(sceneLabels[b * 3 + 1], 64, 103, 17);
            g.drawString(sceneLabels[b * 3 + 2], 64, 115, 17);
	}
	catch(Exception e) { }
    }

    /*
     * Starts a penalty shootout: clears the kick results and scores and sets up the first kick.
     */
    private void startRound()
    {
	screenState = 7;
	isAwayTeam = true;
	// nextKick runs before the counters are cleared. It flips isAwayTeam to false, so the home
	// side kicks first. Its scoreCounts[0]++ is then wiped, which leaves the first kick at index
	// 0. Clearing first would start the shootout at index 1.
	nextKick();
	for(byte byte0 = 0; byte0 < 10; byte0++)
	    goalResults[byte0] = 0;

	for(byte byte1 = 0; byte1 < 3; byte1++)
	    scoreCounts[byte1] = 0;

	// nextKick does not set hitCountdown, so the first flight uses this 10.
	hitCountdown = 10;
        drawX = 101;
    }

    private void nextKick()
    {
	// Sides alternate. Home kicks start at state 0 (choose a shot) and away kicks at state 1.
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
	keeperPose = 2;
	// The kicker starts 25 pixels left of and 8 above the spot.
	kickerX = goalPositions[0] - 25;
	kickerY = goalPositions[1] - 8;
	keeperX = goalPositions[10];
	keeperY = goalPositions[11];
	ballKicked = false;
	animFrame = 0;
	animStep = 0;
	shotType = 0;
	// 5 means no dive has been chosen yet.
	aimDirection = 5;
	countdown = 30;
	ballSpeed = 0;
	// This advances the kick index used for goalResults.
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
                if(keyHeld && animStep < 2)
                    animStep++;
                if(paused && kickFrame > 0)
                {
                    // Upper-row dives (values below 4) rise one pixel per frame.
                    if(aimDirection < 4)
                        keeperY--;
                    // The column follows the target table: % 3 == 1 moves left, 0 moves right, and
                    // the middle stays put and only changes the pose.
                    switch(aimDirection % 3)
                    {
                    case 1: // '\001'
                        keeperX -= 3;
                        animStep = 3;
                        break;

                    case 0: // '\0'
                        keeperX += 3;
                        animStep = 4;
                        break;

                    default:
                        animStep = 6;
                        break;
                    }
                }
                if(keyHeld && animFrame < 2)
                    animFrame++;
                // During the run-up the kicker steps right every frame and up on even ticks. The
                // fourth even tick strikes the ball.
                if(paused && !ballKicked)
                    if(animFrame < 4)
                    {
                        kickerX++;
                        if(tick % 2L == 0L)
                        {
                            kickerY--;
                            if(++animFrame == 4)
                            {
                                playSound(1);
                                ballKicked = true;
                            }
                        }
                    } else
                    {
                        animFrame = 0;
                    }
                // Until the ball is in flight, the keeper is held at the start.
                if(!paused)
                {
                    keeperX = goalPositions[10];
                    keeperY = goalPositions[11];
                }
                // The computer shoots on the frame countdown reaches 0, which is 30 frames after
                // nextKick. A ballSpeed below 3 gives a slow 13-frame flight, otherwise 8.
                if(isAwayTeam && countdown == 0)
                {
                    shotType = (byte)(randomInt(6) + 1);
                    paused = true;
                    kickFrame = 0;
                    ballSpeed = (byte)randomInt(6);
                    if(ballSpeed < 3)
                        hitCountdown = 13;
                    else
                        hitCountdown = 8;
                }
                if(paused && ballKicked && kickFrame < hitCountdown)
                {
                    // keeperPose sets the ball frame 2*keeperPose: 4 until flight frame 4, then 2
                    // until frame 7, then 0.
                    if(kickFrame == 4)
                        keeperPose = 1;
                    if(kickFrame == 7)
                        keeperPose = 0;
                    // Only a fast shot (ballSpeed 3 or more, 8-frame flight) not aimed at target 5
                    // can be deflected, and only on its last flight frame. The return skips
                    // kickFrame++, so the same frame and roll repeat on the next tick. Once
                    // ballDeflected is set, the kick counts as a save.
                    if(shotType != 5 && kickFrame == hitCountdown - 1 && ballSpeed >= 3 && randomInt(2) == 0)
                    {
                        ballX = goalPositions[2 * shotType + 0];
                        ballY = goalPositions[2 * shotType + 1];
                        ballDeflected = true;
                        return;
                    }
                    // Each step is the integer share of the distance, so the ball can stop short
                    // of its target. Shot 1 goes from (64,99) to (25,39). In 13 frames it moves 3
                    // and 4 per frame and ends at (25,47). In 8 frames it moves 4 and 7 and ends
                    // at (32,43).
                    ballX -= (goalPositions[0] - goalPositions[2 * shotType + 0]) / hitCountdown;
                    ballY -= (goalPositions[1] - goalPositions[2 * shotType + 1]) / hitCountdown;
                    kickFrame++;
                } else
                if(kickFrame == hitCountdown)
                {
                    lastMillis = System.currentTimeMillis();
                    // A matching dive always saves a slow 13-frame shot, but saves a fast one only
                    // at target 5. A deflection saves regardless. This branch runs once, because
                    // kickFrame then moves past hitCountdown.
                    if(ballDeflected || aimDirection == shotType && (hitCountdown == 13 || aimDirection == 5))
                    {
                        playSound(0);
                        keeperY = goalPositions[11];
                        // goalResults holds 2 for a save and 1 for a goal, indexed by the current
                        // kick number.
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
                    animStep = 0;
                    paused = false;
                    kickFrame++;
                }
                // drawX slides from 101 to 71 in six 5-pixel steps.
                if(drawX > 71)
                    drawX -= 5;
                if(keyHeld && ballSpeed < 5)
                    ballSpeed++;
            } else
            if(kickState < 4)
            {
                // A deflected ball keeps flying away at 6 pixels per frame: up for upper-row shots
                // and sideways for the outer columns.
                if(ballDeflected)
                {
                    if(shotType < 4)
                        ballY -= 6;
                    switch(shotType % 3)
                    {
                    case 1: // '\001'
                        ballX -= 6;
                        break;

                    case 0: // '\0'
                        ballX += 6;
                        break;
                    }
                }
                if(kickState == 2)
                {
                    ballY = (short)(goalPositions[11] + 1);
                    if(frameTick % 4 == 0)
                        if(animFrame == 0)
                            animFrame = 5;
                        else
                            animFrame = 0;
                } else
                if(kickState == 3)
                {
                    if(!ballDeflected)
                        ballY = (short)(goalPositions[11] + 6);
                    if(frameTick % 4 < 2)
                        animFrame = 6;
                    else
                        animFrame = 7;
                    if(frameTick % 4 == 0)
                        if(animStep == 0)
                            animStep = 5;
                        else
                            animStep = 0;
                }
                // The result stays on screen for 2000 ms before the next kick.
                if(System.currentTimeMillis() > lastMillis + 2000L)
                {
                    nextKick();
                    // Ten kicks give five per side. A level score sets the counter back to 8, so
                    // each sudden-death pair rewrites goalResults[8] and [9] while the goal totals
                    // keep adding up.
                    if(scoreCounts[0] == 10)
                        if(scoreCounts[1] != scoreCounts[2])
                            kickState = 4;
                        else
                            scoreCounts[0] = 8;
                }
            }
            frameTick++;
            // frameTick cycles from 0 to 15.
            if(frameTick == 16)
                frameTick = 0;
	}
	catch(Exception e) { }
    }

    private void drawField(Graphics g)
    {
	try
	{
	    currentLabel = texts[13];
	    drawSprite(0, 0, (byte)37, 20, 0);
	    g.setColor(0xffffffff);
	    // fillRect takes width and height, so every band reaches the bottom of the screen. Each
	    // later, lower band paints over the one before, so these calls must stay in this order.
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
                // When the ball is not in flight it is drawn under the keeper; in flight it is
                // drawn on top.
                if(!paused)
                    drawSprite(ballX, ballY, (byte)4, 3, 2 * keeperPose);
                if(ballDeflected && (kickFrame == hitCountdown - 1 || kickFrame == hitCountdown))
                    drawSprite(keeperPositions[2 * shotType + 0], keeperPositions[2 * shotType + 1], (byte)18, 17, 0);
                drawSprite(keeperX, keeperPositions[11] + 2, (byte)27, 3, 0);
                drawSprite(keeperX, keeperY - 1, (byte)9, 3, animStep);
                if((kickFrame == hitCountdown - 1 || kickFrame == hitCountdown) && aimDirection == shotType && (hitCountdown == 13 || aimDirection == 5))
                    drawSprite(ballX, ballY, (byte)18, 17, 0);
                if(paused)
                    drawSprite(ballX, ballY, (byte)4, 3, 2 * keeperPose + (int)(frameTick % 2));
                drawPlayer(g, 1, isAwayTeam ? 
                    altPlayerSprites : homeLayout, kickerX, kickerY, 0, animFrame, 20, 0);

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
                // Only finished kicks are drawn (index below scoreCounts[0]). Even indices, the
                // home kicks, go in the left column and odd ones in the right, paired on rows 8
                // pixels apart. Five rows fill the 40-pixel box.
                for(byte byte0 = 0; byte0 < scoreCounts[0]; byte0++)
                    if(byte0 % 2 == 0)
                        drawSprite(scoreboardX + 5, scoreboardY + 16 + byte0 * 4, goalResults[byte0] == 1 ? (byte)25 : (byte)26, 20, 0);
                    else
                        drawSprite(scoreboardX + 14, scoreboardY + 16 + (byte0 - 1) * 4, goalResults[byte0] == 1 ? (byte)25 : (byte)26, 20, 0);

            }
	    switch(kickState)
	    {
	    case 0: // '\0'
                if(!paused)
                    if(frameTick < 8)
                    {
                        // Target numbers flash during the first half of the 16-frame cycle, and a
                        // marker shows during the second.
                        for(int i = 1; i <= 6; i++)
                        {
                            drawSprite(goalPositions[2 * i + 0], goalPositions[2 * i + 1], (byte)24, 3, 0);
                            drawText(g, "".concat(String.valueOf(String.valueOf(i))), goalPositions[2 * i + 0] + 1, goalPositions[2 * i + 1] + 1, 3, 1);
                        }

                    } else
                    if(isAwayTeam)
                        drawSprite(goalPositions[10] - 3, goalPositions[11] - 15, (byte)17, 20, 0);
                    else
                        drawSprite(goalPositions[0] - 20, goalPositions[1] - 15, (byte)17, 20, 0);
		break;

	    case 1: // '\001'
                if(!isAwayTeam && !paused)
                {
                    drawSprite(goalPositions[2 * shotType + 0], goalPositions[2 * shotType + 1] - ballSpeed, (byte)3, 17, 5 - ballSpeed);
                    break;
                }
                // Once a dive is chosen, the hints are hidden.
                if(aimDirection != 5)
                    break;
                if(!paused)
                    if(frameTick < 8)
                    {
                        for(int j = 1; j <= 6; j++)
                        {
                            drawSprite(goalPositions[2 * j + 0], goalPositions[2 * j + 1], (byte)24, 3, 0);
                            drawText(g, "".concat(String.valueOf(String.valueOf(j))), goalPositions[2 * j + 0] + 1, goalPositions[2 * j + 1] + 1, 3, 1);
                        }

                    } else
                    if(isAwayTeam)
                        drawSprite(goalPositions[10] - 3, goalPositions[11] - 15, (byte)17, 20, 0);
                    else
                        drawSprite(goalPositions[0] - 20, goalPositions[1] - 15, (byte)17, 20, 0);
		break;

	    case 4: // '\004'
                g.setColor(0xffffffff);
                g.fillRect(20, 30, 88, 68);
                g.setColor(0xff000070);
                g.drawRect(20, 30, 88, 68);
                if(gameOver)
                {
                    drawText(g, teamNames[cursorCol], 64, 50, 17, 0);
                    drawText(g, teamNames[awayIndex], 64, 70, 17, 0);
                    drawText(g, Integer.toString(scoreCounts[1] + goalsOffsetA), 64, 59, 17, 0);
                    drawText(g, Integer.toString(scoreCounts[2] + awayScore), 64, 79, 17, 0);
                } else
                {
                    drawText(g, "france", 64, 50, 17, 0);
                    drawText(g, "spain", 64, 70, 17, 0);
                    drawText(g, Integer.toString(scoreCounts[1]), 64, 59, 17, 0);
                    drawText(g, Integer.toString(scoreCounts[2]), 64, 79, 17, 0);
                }
		break;

	    case 2: // '\002'
	    case 3: // '\003'
	    default:
		break;
            }
            if(!isAwayTeam && kickState < 2)
            {
                int h = 25;
	        g.setColor(0xff0000e0);
                // Power bar: each ballSpeed step adds 5 pixels, so a value of 5 fills all 25
                // pixels upward from y 116.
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
    private void handleKeyPress(int keyCode)
    {
	switch(keyCode)
	{
	default:
	    if(kickState == 0)
	    {
		// Codes 49-54 are the keys '1' to '6', and subtracting 48 gives targets 1-6. When the away
		// side kicks, a number key only advances the state; the shot is picked at random later.
		if(keyCode >= 49 && keyCode <= 54)
		{
		    if(!isAwayTeam)
		    {
			shotType = (byte)(keyCode - 48);
			keyHeld = true;
                        holdStart = System.currentTimeMillis();
		    }
		    kickState = 1;
		}
	    } else
	    if(kickState == 1)
	    {
		// A dive is taken only while aimDirection is still 5, so the first key press fixes it.
		if(isAwayTeam && aimDirection == 5)
		    aimDirection = (byte)(keyCode - 48);
	    } else
	    if(kickState == 4)
		if(gameOver)
		{
		    gameOver = false;
		    // The totals are carried into the offsets, which state 4 adds to the shown score while
		    // gameOver is set.
		    goalsOffsetA = scoreCounts[1];
                    awayScore = scoreCounts[2];
                    setMenuState(1);
		} else
		{
                    setMenuState(0);
		}
	    break;

	case -7: // '\uFFF9'
	    // The current screen is stored so it can be returned to after screen 4.
	    menuReturn = screenState;
	    screenState = 4;
            exitScreen();
	    break;

	// The left soft key is ignored.
	case -6: // '\uFFFA'
	    break;
	}
    }

// =====================================================================
// Static fields
// =====================================================================

    static int delay = 12;
    static Random random = null;
    static long tick = 0L;
    static long startTime = 0L;

    static byte dirX = 0;

    static byte difficulty = 0;

    static long holdStart = 0L;
    static boolean keyHeld = false;
    static int menuIndex = 0;
    static byte rowIndex = 0;
    static byte textMode = 0;

    static byte sceneIndex = 0;
    static byte roundIndex;
    static byte slotIndex = 0;

    static byte screenState;

    static byte phaseIndex = 0;
    static byte kickState = 0;
    static byte menuReturn;
    static boolean muted = false;

    static byte sfxIndex = 0;

    static byte scene = 0;
    static byte overrideScene = 0;
    static boolean hasOverride = false;

    static byte menuSelection = 0;
    static byte blink = 0;
    static byte cursorCol = 0;

    static byte awayIndex;

    static short ballX;
    static short ballY;
    static byte keeperPose = 0;

    static byte goalsOffsetA = 0;
    static byte awayScore = 0;

    static byte ballSpeed = 0;

    static short drawX;

    static long lastMillis = 0L;
    static String teamNames[];
    static String currentLabel = null;
    static String footerText = null;
    /**
     * Sizes are MIDP constants: 8 is small, 16 large and 0 medium.
     */
    static Font font = Font.getFont(0, 0, 8);
    static Font largeFont = Font.getFont(0, 0, 16);
    static Font tinyFont = Font.getFont(0, 0, 0);
    int menuTextIndices[] = {
        20, 21, 22
    };

    static DirectGraphics directGraphics;
    /**
     * One slot for each of the ten regular kicks.
     */
    static byte goalResults[] = new byte[10];
    /**
     * [0] is the current kick index, [1] the home goals and [2] the away goals.
     */
    static byte scoreCounts[] = new byte[3];
    static int keeperX = 0;
    static int keeperY = 0;
    static int kickerX = 0;
    static int kickerY = 0;
    static boolean gameOver = false;

    static boolean ballKicked = false;
    static byte animFrame = 0;
    static byte animStep = 0;
    static byte frameTick = 0;
    static byte kickFrame = 0;
    static byte aimDirection = 0;
    static byte countdown = 0;
    static byte hitCountdown = 0;
    static short shotType = 0;
    static boolean paused = false;
    static boolean isAwayTeam = false;
    static boolean ballDeflected = false;

    /**
     * Seven (x,y) pairs. Pair 0 is the penalty spot and pairs 1-6 are the shot targets. Pairs 1-3
     * lie on y 39 and pairs 4-6 on y 60. The x values 25, 64 and 101 repeat, so value % 3 gives 1
     * for left, 2 for middle and 0 for right, and a value below 4 means the upper row. Pair 5 is
     * also the keeper's start.
     */
    static short goalPositions[] = {
        64, 99, 25, 39, 64, 39, 101, 39, 25, 60, 
        64, 60, 101, 60
    };
    static short keeperPositions[] = {
        64, 99, 20, 34, 64, 34, 107, 34, 20, 60, 
        64, 64, 101, 64
    };

    static short homeLayout[] = {
        3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        -3936, -4096, -3792, 0, 0, 0
    };
    static short altPlayerSprites[] = {
        3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        -3936, -4096, -3792, 0, 0, 0
    };
}
