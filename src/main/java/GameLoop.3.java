import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameLoop extends FullCanvas implements Runnable
{
  static int baseStep = 12;
  static Sprite[] sprites = null;
  static long tick;
  static long lastTickTime;
  static byte loadState;
  static boolean menuVisible;
  static byte gameMode;
  static byte loadProgress;
  static byte menuId;
  static int level = 1;
  static byte optionType;
  static byte phase;
  static boolean loading;
  static boolean ready;
  static byte scrollTop;
  static byte soundOff;
  static boolean paused;
  static byte menuSelection;
  static byte holdCounter;
  static byte maxScroll;
  static byte blink;
  static byte ourTeam;
  static byte opposition;
  static short longGame = 180;
  static short ballX;
  static short ballY;
  static int goalTime;
  static int[] goalTimes;
  static String[] scorerNames;
  static byte homeScore;
  static byte awayScore;
  static boolean homeFocus;
  static boolean walkHeld;
  static boolean homeCarded;
  static boolean awayCarded;
  static boolean morphing;
  static boolean swapping;
  static boolean homeSubbed;
  static boolean awaySubbed;
  static boolean ballHue;
  static boolean homeGoal;
  static boolean awayGoal;
  static byte tossCounter;
  static byte frame;
  static short sPlayerX;
  static short nsPlayerX;
  static short sPlayerY;
  static byte scorePage;
  static String[] teamNames;
  static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  static int transition = 0;
  static int sceneTimer = 0;
  static byte onlyActivePlayers;

  static short[] homeLayout = {(short)0x0f0f, 0, 0, 0, 0, 0, 0, 0, 0, 0, (short)0xf0a0, (short)0xf000, (short)0xf130, 0, 0, 0};

  static short[] altLayout = {(short)0x0f0f, 0, 0, 0, 0, 0, 0, 0, 0, 0, (short)0xf0a0, (short)0xf000, (short)0xf130, 0, 0, 0};

  private void drawScene(Graphics g)
  {
    try
    {
      switch (phase)
      {
        case 4:
        {
          sPlayerX = 64;
          // Before tossCounter reaches 12, the label rises only while it is below y = 3. After
          // that it keeps rising off the top.
          if(tossCounter < 12)
          {
            if(sPlayerY > 3) sPlayerY -= 10;
          } else sPlayerY -= 10;
          drawLabel(g, sPlayerX, sPlayerY, 5, -1, 0xff0000ff, null, 16);
          if(ballHue){
            // The ball position is mirrored horizontally and vertically.
            drawIcon(151 - ballX + 20, 220 - ballY - 27, (byte)2, 17, 4);
          }
          break;
        }
        case 5:
        {
          // The checks run in priority order, so when several flags are set, only the first
          // matching banner is drawn.
          if(homeFocus || walkHeld) {
            if(sPlayerX > 36) sPlayerX -= 15;
            drawLabel(g, sPlayerX, 50, 0, -1, 0xff0000ff, null, 16);
            break;
          }
          if(morphing || swapping){
            // The label slides in 15 px per frame and is clamped so it stops exactly at 64. From
            // 144 it passes 129, 114, … 69, then 64.
            if(sPlayerX > 64) {
              sPlayerX -= 15;
              if(sPlayerX < 64) sPlayerX = 64;
            }
            // bob the label up and down every other frame
            sPlayerY = (short)(47 + frame % 2);
            if(awayGoal){
              drawLabel(g, sPlayerX, sPlayerY - 5, 3, -1, 0xff0000ff, null, 16);
              drawLabel(g, sPlayerX, sPlayerY + 10, 6, -1, 0xff0000ff, null, 16);
            } else drawLabel(g, sPlayerX + 2, sPlayerY, 6, -1, 0xff0000ff, null, 16);
            break;
          }
          if(homeCarded || awayCarded){
            if(sPlayerX > 64) {
              sPlayerX -= 15;
              if(sPlayerX < 64) sPlayerX = 64;
            }
            drawLabel(g, sPlayerX, 40, 6, -1, 0xff0000ff, null, 16);
            drawLabel(g, sPlayerX, 60, 8, -1, 0xff0000ff, null, 16);
            break;
          }
          if(homeSubbed || awaySubbed){
            if(sPlayerX > 64) {
              sPlayerX -= 15;
              if(sPlayerX < 64) sPlayerX = 64;
            }
            drawLabel(g, sPlayerX, 40, 7, -1, 0xff0000ff, null, 16);
            drawLabel(g, sPlayerX, 60, 8, -1, 0xff0000ff, null, 16);
            break;
          }
          if(homeGoal){
            // The two labels slide in from opposite sides and meet at x = 64.
            if(sPlayerX < 64) {
              sPlayerX += 15;
              if(sPlayerX > 64) sPlayerX = 64;
            }
            if(nsPlayerX > 64) {
              nsPlayerX -= 15;
              if(nsPlayerX < 64) nsPlayerX = 64;
            }
            drawLabel(g, sPlayerX, 40, 2, -1, 0xff0000ff, null, 16);
            drawLabel(g, nsPlayerX, 60, 1, -1, 0xff0000ff, null, 16);
            break;
          }
          if(awayGoal){
            if(sPlayerX < 64) {
              sPlayerX += 15;
              if(sPlayerX > 64) sPlayerX = 64;
            }
            if(nsPlayerX > 64) {
              nsPlayerX -= 15;
              if(nsPlayerX < 64) nsPlayerX = 64;
            }
            drawLabel(g, sPlayerX, 40, 4, -1, 0xff0000ff, null, 16);
            drawLabel(g, nsPlayerX, 60, 1, -1, 0xff0000ff, null, 16);
          }
          break;
        }
        case 6:
        {
          // While tossCounter is 1, the labels slide apart until they are off screen at 144 and
          // -16. Otherwise they stay centred.
          if(tossCounter == 1){
            if(sPlayerX < 144) sPlayerX += 15;
            if(nsPlayerX > -16) nsPlayerX -= 15;
          } else {
            sPlayerX = 64;
            nsPlayerX = 64;
          }
          drawLabel(g, sPlayerX, 40, 2, -1, 0xff0000ff, null, 16);
          drawLabel(g, nsPlayerX, 60, 1, -1, 0xff0000ff, null, 16);
          break;
        }
        case 7:
        {
          if(scorePage == 0){
            int v = 39;
            drawPanel(g, 15, v, 98, 128 - 2 * v, 0xbbffffff, 0xff000000);
            drawText(g, teamNames[ourTeam], 64, v + 10, 17, 0);
            drawText(g, Integer.toString(homeScore), 64, v + 19, 17, 0);
            drawText(g, Integer.toString(awayScore), 64, v + 30, 17, 0);
            drawText(g, teamNames[opposition], 64, v + 40, 17, 0);
            break;
          }
          // each page after the first lists ten scorer slots
          int offset = (scorePage - 1) * 20 / 2;
          int count = 0;
          for(int i = 0; i < 10; i++){
            if(scorerNames[i + offset] != "0") count++;
          }
          // A page with no filled slots draws no panel at all.
          if(count == 0) break;
          // The panel height follows the row count: 8 px per scorer plus 20 for the title and
          // margins. With 3 scorers, top is (128 - 44) / 2 = 42. With 10, top is 14. The clamp
          // below keeps at least 5 px of margin.
          int top = (128 - (count * 8 + 10 + 10)) / 2;
          if(top < 5) top = 5;
          drawPanel(g, 15, top, 98, 128 - 2 * top, 0xbbffffff, 0xff000000);
          drawText(g, "scorers", 64, top + 5, 17, 0);
          for(int i = 0; i < 10; i++){
            // A row is drawn only if its bottom edge stays above the panel's lower edge at 128 -
            // top.
            if(scorerNames[i + offset] != "0" && top + 15 + i * 8 + 8 < 128 - top){
              // Stored goal times are scaled by 5400 / longGame, which is integer division. With
              // longGame 180 the factor is 30, so a stored 20 becomes 600 and shows as minute 10.
              // With longGame 420 the factor truncates to 12.
              goalTime = (short)(goalTimes[i + offset] * (5400 / longGame));
              drawText(g, Integer.toString(goalTime / 60), 20, top + 15 + i * 8, 20, 0);
              drawText(g, scorerNames[i + offset], 32, top + 15 + i * 8, 20, 0);
            }
          }
          break;
        }
        case 8:
        {
          if(tossCounter == 1){
            if(sPlayerX < 144) sPlayerX += 15;
            if(nsPlayerX > -16) nsPlayerX -= 15;
          } else {
            sPlayerX = 64;
            nsPlayerX = 64;
          }
          drawLabel(g, sPlayerX, 40, 4, -1, 0xff0000ff, null, 16);
          drawLabel(g, nsPlayerX, 60, 1, -1, 0xff0000ff, null, 16);
          break;
        }
        default:
          break;
      }

      // striped fade over the whole screen
      g.setColor(0xff000000);
      // The stripes repeat every 5 px, so sceneTimer should stay within 0-5. At 5, mode 1 covers
      // the screen and mode 2 draws nothing.
      int width = sceneTimer / 1;
      switch(transition){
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
        if(sprites[4] != null && sprites[2] != null){
          drawIcon(x, 0, (byte)39, 20, 0);
          drawIcon(9, 0, (byte)36, 20, 0);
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

      // The match-up screen needs a negative loadProgress while neither loading nor ready. It
      // replaces the gauge and the bottom icon.
      if(loadState == 1 && !loading && !ready && loadProgress < 0){
        drawText(g, teamNames[ourTeam], 3, 102, 20, 1);
        drawText(g, "VS", 64, 102, 17, 1);
        drawText(g, teamNames[opposition], 125, 102, 24, 1);

        drawGlyphs(g, 2, homeLayout, 51, 95, 0, 0, 17, 0);
        drawGlyphs(g, 2, altLayout, 77, 95, 0, 0, 17, 0);

        showIcons = false;
        drawGauge = false;
        // The two messages alternate every 10 ticks.
        if(tick % 20 < 10)
          drawText(g, loadingMessages[0], 64, 127, 33, 0);
        else drawText(g, loadingMessages[1], 64, 127, 33, 0);
      }

      if(drawGauge){
        int xpos = 49;
        g.setColor(0xff000000);
        g.drawRect(xpos - 1, 109, 30, 3);
        g.setColor(0xffffffff);
        g.fillRect(xpos, 110, 29, 2);
        g.setColor(0xfffd7902);
        // Multiplying before dividing keeps small progress visible. loadProgress 10 fills 15 px,
        // and 20 fills all 30 px.
        g.fillRect(xpos, 110, 30 * loadProgress / 20, 2);
        g.setColor(0xff000000);
        g.drawString("Loading...", 64, 99, 17);
      }
      if(showIcons){
        drawIcon(64, 127, (byte)33, 33, 0);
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

      drawLabel(g, 64, 2, 0, -1, 0xff0000ff, headers[header], 0);
    }
    int boxWidth = 100;
    int height = list.length * 10 + 5;
    int xpos = 64 - boxWidth / 2;
    int ystart = ypos + titleHeight + 5;
    int xend = xpos + boxWidth - 10;

    // only as many rows as fit on the screen
    if(height > 128 - ystart - 5)
    { height = 128 - ystart - 5; }

    // maxScroll is the number of visible rows. ystart is always 55, so height is capped at 68 and
    // maxScroll at 6. A 4-item list gives height 45 and 4 rows.
    maxScroll = (byte)((height - 5) / 10);
    int boxHeight = maxScroll * 10 + 5;
    // This keeps the selection on the last visible row once it passes the window. With selection 8
    // and 6 rows, the first row shown is 3.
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
      String subject = headers[list[index]];
      if(index == menuSelection) {
        drawText(g, subject, xpos + 16, y + 1, 20, 0);
        drawText(g, subject, xpos + 15, y, 20, 1);
      } else {
        drawText(g, subject, xpos + 15, y, 20, 0);
      }
    }

    switch(optionType) {
      case 3:
        for(int i = 0; i < totalItems; i++){
          // Row indicators appear only on rows 1-5 that lie past scrollTop.
          if(scrollTop < leastVal + i &&
             leastVal + i > 0
             && leastVal + i < 6)
          {
            drawIcon(xpos + boxWidth - 4, ystart + 10 * i + 5, (byte)15, 24, 0);
          }
        }
        break;

      case 4:
        for(int i = 0; i < totalItems; i++) {
          int index = leastVal + i;
          String subject;
          // The value column depends on the row index. Rows past 3 get no value.
          switch(index){
            case 0:
              subject = Integer.toString(level);
              break;
            case 1:
              // longGame is in seconds and is shown in whole minutes, so 180 shows "3 min".
              subject = String.valueOf(String.valueOf(longGame / 60)).concat(" min");
              break;
            case 2:
              subject = onlyActivePlayers == 0 ? "on" : "off";
              break;
            case 3:
              subject = soundOff == 0 ? "on" : "off";
              break;
            default:
              continue;
          }
          int y = ystart + 10 * i + 5;
          if(index == menuSelection) {
            drawText(g, subject, xend + 1, y + 1, 24, 0);
            drawText(g, subject, xend, y, 24, 1);
          } else {
            drawText(g, subject, xend, y, 24, 0);
          }
        }
        break;

      default:
        break;
    }
    //cursor
    int anim = (int)(tick % 6) / 3;
    // blink value 3 uses the same frame as 1.
    byte alt = blink == 3 ? (byte)1 : blink;
    int bob = (int)(tick % 4 / 2);
    drawIcon(xpos + 2, ystart + holdCounter + bob + 2, (byte)1, 20, anim << 8 | alt);
  }
}
