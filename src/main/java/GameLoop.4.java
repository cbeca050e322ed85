import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Main game canvas: menus, team selection, standings and tournament screens.

public class GameLoop extends FullCanvas implements Runnable {
  static CMIDlet midlet = null;
  static Player[] players = null;
  static long timeA;
  static long timeB;
  static boolean flagD;
  static byte dirX;
  static long timeC;
  static byte phaseA;
  static byte screen; // current screen ID
  static boolean musicOn;
  static boolean paused;
  static byte[] order; // team index for each standings row
  static byte[] scores; // group table, one column of 4 teams per value
  static byte stage;
  static byte[] slotA;
  static byte[] slotB;
  static byte[] slotC;
  static byte[] slotD;
  static boolean showNotice; // show player-eligibility notice overlay
  static boolean flagE;
  static byte menuSelection; // index into layoutA (cursor position on menu)
  static byte kind; // first flag of the scrolling selection grid
  static short level; // frame counter, also used for blinking
  static byte avgR; // home team stat bars
  static byte avgG;
  static byte avgB;
  static byte avgR2; // away team stat bars
  static byte avgG2;
  static byte avgB2;
  static byte cursorCol; // team picked by the player
  static byte awayIndex; // opponent team
  static byte cueDir; // team highlighted in the flag grid
  static byte cursorPos; // selected lineup position (0-7)
  static String playerNames[] = null; // player display names
  static String teamNames[] = null; // team names
  static String currentLabel = null;
  static String footerText = null;
  /**
   * System face, plain style, small size.
   */
  static Font font = Font.getFont(0, 0, 8); // default small font

  // Key config display strings
  static String[] keyLabels =
      {"Select:", "Right Select Key", "Back:", "Left Select Key",
       "Turn Left/Right:", "Key 4/6", "Shoot/Change:", "Key 2",
       "Run/Stop:", "Key 1", "Manual Pass:", "Key 8",
       "Pass/Tackle:", "Key 5"};

  // Menu item indices
  int[] layoutA = {0, 1, 2, 3, 4, 5, 6, 7, 8};
  int[] layoutB = {-1, 13, 10};
  int[] layoutC = {14, 15, 16, 17, 18, 19, 10};
  int[] layoutD = {23, 24, 25, 26, 10};

  // About screen string labels
  static String[] aboutTexts =
      {"Marcel Desailly", "Pro Soccer", "Version ",
       "\u00a9 Brightfield 2003", "info and support",
       "www.brightfield.example", "support@brightfield.example"};

  // Direct graphics object for triangle drawing
  static DirectGraphics directGraphics;

  // Stripe colors for the 16-row menu background (each row 8px tall)
  int[] stripeColors =
      {-656642, -854273, -1313537, -1838849,
       -1904641, -2627073, -3349505, -4071681,
       -4990977, -5844737, -6567169, -7355137,
       -8143873, -9325313, -10113537, -11426561};

  static boolean isAwayTeam; // true when showing the away team data

  // Position codes for the eight lineup slots
  static String[] positionCodes = {"cf", "cf", "lm", "cm", "rm", "dr", "dl", "gk"};

  // Formation data for the home team
  static short[] homeLayout =
      {3855, 0, 0, 0,
       0, 0, 0, 0,
       0, 0, -3936, -4096,
       -3792, 0, 0, 0};

  // Formation data for the away team (same structure as homeLayout)
  static short[] altPlayerSprites =
      {3855, 0, 0, 0,
       0, 0, 0, 0,
       0, 0, -3936, -4096,
       -3792, 0, 0, 0};

  // Draws the menu or info screen selected by the current screen ID.
  private void drawScreen(Graphics graphics) {
    // Catch so a draw error doesn't crash the canvas
    try {
      // Screen-specific initialization
      if (screen == 1) {
      } else {
        // Screen 1 keeps whatever footerText was last set; every other screen resets it.
        footerText = uiTexts[15];
      }
      // Default label; screens 5, 10 and 11 replace it with uiTexts[14], and 7 and 12 clear it.
      currentLabel = uiTexts[12];

      // ── Background layout ────────────────────────
      graphics.setColor(0xFF00B0FF);
      graphics.fillRect(0, 0, 128, 128);

      // These screens paint their own full background, so the top sprite strip is skipped.
      if (screen == 6 || screen == 7 || screen == 12 ||
          screen == 5 || screen == 4) {
        ;
      } else {
        for (int col = 0; col < 128; col += 32) {
          // Four copies at x 0, 32, 64 and 96 span the 128px width.
          drawSprite(col, 0, (byte) 0x27, 20, 0);
        }
      }
      if (screen != 4) {
        ;
      } else {
        // Draw 16-stripe background
        for (int row = 0; row < 16; row++) {
          // Sixteen 8px rows cover the full 128px height.
          graphics.setColor(stripeColors[row]);
          graphics.fillRect(0, row * 8, 128, 8);
        }
      }

      // ── Screen-specific drawing ───────────
      switch (screen) {
        case 1: { // Main menu
          drawSprite(9, 0, (byte) 0x24, 20, 0);

          // Highlighted text band for cursor position
          graphics.setColor(0xFFFFFFFF);
          // The band runs between the white lines at y 97 and 115, and the selected item is drawn
          // at its top, y 98.
          graphics.drawLine(0, 97, 128, 97);
          graphics.drawLine(0, 115, 128, 115);
          graphics.setColor(0xFF017AFF);
          graphics.fillRect(0, 98, 128, 17);
          graphics.setColor(0xFF4FA3FF);
          graphics.fillRect(0, 116, 128, 12);

          drawSprite(64, 129, (byte) 0x21, 33, 0);
          // menuSelection must be a valid index into layoutA.
          drawString(graphics, 64, 98, 0, 0xFFFF8F00, 0xFFFFFF00,
                     menuTexts[layoutA[menuSelection]], 0);

          // Scroll arrows above and below
          directGraphics.fillTriangle(64, 92, 60, 96, 68, 96, 0xFFFFFF00);
          // The arrows sit just above and below the highlight band.
          directGraphics.fillTriangle(64, 117, 60, 113, 68, 113, 0xFFFFFF00);
          break;
        }

        case 3: { // Player/team selection screen
          drawMenu(graphics, layoutC, 3);

          // Eligibility notice box
          if (showNotice) {
            graphics.setColor(0xFFFFFFFF);
            graphics.fillRect(3, 23, 122, 33);
            graphics.setColor(0xFF000000);
            graphics.drawRect(3, 23, 122, 33);
            drawText(graphics, "you must prove", 64, 28, 17, 0);
            drawText(graphics, "reliable before", 64, 35, 17, 0);
            drawText(graphics, "representing your", 64, 42, 17, 0);
            drawText(graphics, "country", 64, 49, 17, 0);
          }
          break;
        }

        case 4: { // Menu drawn over the stripe background
          drawMenu(graphics, layoutD, 5);
          break;
        }

        case 5: { // Key configuration screen
          currentLabel = uiTexts[14];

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
          // Anchor 17 centres the title horizontally on x 64, top-aligned.
          graphics.drawString(uiTexts[27], 64, 4, 17);

          // Entries 0–3 are the select/back hints in the lower panel.
          graphics.drawString(keyLabels[0], 5, 103, 20);
          graphics.drawString(keyLabels[1], 45, 103, 20);
          graphics.drawString(keyLabels[2], 5, 115, 20);
          graphics.drawString(keyLabels[3], 45, 115, 20);

          graphics.setColor(0xFFFFFFFF);
          for (int row = 0; row < 5; row++) {
            // Each row takes one label/key pair: row 0 reads entries 4 and 5, and row 4 reads 12
            // and 13.
            graphics.drawString(keyLabels[row * 2 + 4], 5, 30 + row * 12, 20);
            graphics.drawString(keyLabels[row * 2 + 5], 85, 30 + row * 12, 20);
          }
          break;
        }

        // Screen 9 shares this layout but skips the flag grid and draws the group standings
        // instead.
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
        drawText(graphics, teamNames[cursorCol], 2, 20, 20, 0);

        // Small flag icon
        graphics.setColor(0xFF000000);
        graphics.drawRect(49, 20, 8, 6);
        drawSprite(48, 19, (byte) 6, 20, cursorCol);

        // Stat bar labels
        drawText(graphics, uiTexts[2], 5, 30, 20, 0);
        drawText(graphics, uiTexts[3], 5, 38, 20, 0);
        drawText(graphics, uiTexts[4], 5, 46, 20, 0);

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
        // example, avgB 75 gives 1200/100 = 12px, and 100 fills the 16px track. Rows are drawn in
        // B, R, G order under labels 2, 3 and 4.
        graphics.fillRect(36, 32, 16 * avgB / 100, 2);
        graphics.fillRect(36, 39, 16 * avgR / 100, 2);
        graphics.fillRect(36, 46, 16 * avgG / 100, 2);

        // ── RIGHT STATS TABLE (away team info panel) ─
        graphics.setColor(0xFF66AAFF);
        graphics.fillRoundRect(61, 28, 65, 24, 10, 10);

        graphics.setColor(0xFFFFFFFF);
        graphics.drawRoundRect(61, 28, 65, 24, 10, 10);

        // The away panel appears on screen 9 always, and on screen 6 only with music off and the
        // away side chosen. The same test gates the away formation below.
        if (screen == 9 || (musicOn == false && isAwayTeam)) {
          // Away team name label
          drawText(graphics, teamNames[awayIndex], 71, 20, 20, 0);

          graphics.setColor(0xFF000000);
          graphics.drawRect(116, 20, 8, 6);
          drawSprite(115, 19, (byte) 6, 20, awayIndex);

          // Stats
          drawText(graphics, uiTexts[2], 74, 30, 20, 0);
          drawText(graphics, uiTexts[3], 74, 38, 20, 0);
          drawText(graphics, uiTexts[4], 74, 46, 20, 0);

          graphics.setColor(0xFF000000);
          graphics.drawRect(104, 31, 17, 3);
          graphics.drawRect(104, 38, 17, 3);
          graphics.drawRect(104, 45, 17, 3);

          graphics.setColor(0xFFFFFFFF);
          graphics.fillRect(105, 32, 16, 2);
          graphics.fillRect(105, 39, 16, 2);
          graphics.fillRect(105, 46, 16, 2);

          graphics.setColor(0xFFFD7902);
          graphics.fillRect(105, 32, 16 * avgB2 / 100, 2);
          graphics.fillRect(105, 39, 16 * avgR2 / 100, 2);
          graphics.fillRect(105, 46, 16 * avgG2 / 100, 2);
        }

        // ── FORMATION PANELS ─────────────────────
        // Left panel (home team)
        graphics.setColor(0xFF66AAFF);
        graphics.fillRoundRect(2, 54, 55, 19, 10, 10);
        graphics.setColor(0xFFFFFFFF);
        graphics.drawRoundRect(2, 54, 55, 19, 10, 10);

        // Draw the home team formation using homeLayout data
        drawFormation(graphics, 2, homeLayout, 5, 52, 0, 0, 20, 0);
        drawText(graphics, uiTexts[6], 32, 69, 36, 1);

        // Right panel (away team)
        graphics.setColor(0xFF66AAFF);
        graphics.fillRoundRect(71, 54, 55, 19, 10, 10);
        graphics.setColor(0xFFFFFFFF);
        graphics.drawRoundRect(71, 54, 55, 19, 10, 10);
        if (screen == 9 || (musicOn == false && isAwayTeam)) {
          drawFormation(graphics, 2, altPlayerSprites, 74, 52, 0, 0, 20, 0);
          drawText(graphics, uiTexts[5], 101, 69, 36, 1);
        }

        // ── VERTICAL SEPARATOR ───────────────────
        graphics.setColor(0xFF0000FF);
        graphics.fillRoundRect(59, 15, 10, 55, 10, 10);
        graphics.setColor(0xFFFFFFFF);
        graphics.drawRoundRect(59, 15, 10, 55, 10, 10);

        // ── HEADER TEXT ──────────────────────────
        String header = "";
        // musicOn is checked second, so it overrides paused. With neither set the header is empty.
        if (paused) {
          header = menuTexts[0];
        }
        if (musicOn) {
          header = menuTexts[2];
        }
        drawString(graphics, 64, 2, 0, 0xFF0008FF, 0xFF0000FF, header, 0);

        // Screen 6 shows the flag grid; screen 9 falls to the standings branch.
        if (screen == 6) {
          // ── FLAG SELECTION GRID ────────────────
          if (!musicOn && level >= 15) {
            drawText(graphics, uiTexts[8], 64, 75, 17, 0);
          } else {
            drawText(graphics, uiTexts[7], 64, 75, 17, 0);
          }

          // Grid frame border
          graphics.setColor(0xFF0077FF);
          graphics.fillRoundRect(2, 81, 124, 45, 10, 10);
          graphics.setColor(0xFFFFFFFF);
          graphics.drawRoundRect(2, 81, 124, 45, 10, 10);

          // Team whose flag is highlighted
          if (!isAwayTeam) {
            // Set while drawing. Screen 7 reads cueDir for its name and flag, so it shows
            // whichever team this screen last highlighted.
            cueDir = cursorCol;
          } else {
            cueDir = awayIndex;
          }

          // 32-slot selection grid (8 columns x 4 rows)
          int gridLeft = 0;
          int gridTop = 0;
          int gridShift = 0;
          // Distance from the window start to the highlighted team, folded around the 32-team
          // ring. kind only moves when the highlight leaves the 4..24 band. For example, cueDir 30
          // with kind 0 gives delta 2, so kind becomes 26.
          int delta = cueDir - kind;
          if (delta > 8) {
            delta = 32 - delta;
          }
          if (delta < -8) {
            delta = 32 + delta;
          }
          if (delta > 24) {
            kind = (byte)(cueDir - 24);
          }
          if (delta < 4) {
            kind = (byte)(cueDir - 4);
          }
          // cueDir lies in 0..31, so cueDir-24 or cueDir-4 is at least -24. One wrap therefore
          // keeps kind in 0..31.
          if (kind < 0) {
            kind = (byte)(kind + 32);
          }
          if (kind >= 32) {
            kind = (byte)(kind - 32);
          }
          for (int slot = 0; slot < 32; slot++) {
            int flag = slot;
            if (flag < 0) {
              flag += 32;
            }
            if (flag >= 32) {
              flag -= 32;
            }

            // Slots run column-major: slot/4 picks one of 8 columns 13px apart, and slot%4 picks
            // one of 4 rows 11px apart. Slot 5 lands at x 27, y 95.
            int x = 2 + slot / 4 * 13 + 12;
            int y = 81 + slot % 4 * 11 + 3;

            // Draw flag with a frame
            graphics.setColor(0xFF000000);
            graphics.drawRect(x + 1, y + 1, 8, 6);

            drawSprite(x, y, (byte) 6, 20, flag);

            // Blink selected slot
            if (flag == cueDir && level % 6 < 3) {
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
          // Before level reaches 15 the title depends on stage (below 2 vs. 2 and up). From 15 on
          // it is always uiTexts[11].
          if (level < 15) {
            if (stage < 2) {
              title = uiTexts[9];
            } else {
              title = uiTexts[10];
            }
          } else {
            title = uiTexts[11];
          }

          drawText(graphics, title, 64, 75, 17, 0);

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
          drawText(graphics, "P     L  D", 67, 86, 20, 0);
          drawText(graphics, "W", 76, 86, 20, 0);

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
            // scores is laid out as columns of 4: scores[team + column*4]. Column 0 holds points
            // and is the only column sorted on.
            teamScore[team] = scores[0 + team];
          }
          // Exchange sort on points, highest first. teamRank is swapped alongside so each row
          // keeps its team index.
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
            // The first two sorted rows use text style 1; the rest use style 0.
            boolean highlight = row < 2;
            int team = teamRank[row];
            // The name goes through order[], but every number on the row reads scores[] directly
            // by group index.
            drawText(graphics, teamNames[order[team]],
                    4, 94 + 8 * row, 20, highlight ? 1 : 0);
            drawText(graphics, Integer.toString(scores[team]), 67, 94 + 8 * row,
              20, highlight ? 1 : 0);
            for (int column = 1; column < 6; column++) {
              // Cells are 10px wide. Any value of 10 or more is drawn as "1." starting 2px further
              // left instead of as two digits.
              if (scores[team + column * 4] < 10) {
                drawText(graphics, Integer.toString(scores[team + column * 4]),
                  67 + column * 10, 94 + 8 * row, 20, 0);
              } else {
                drawText(graphics, "1.", 63 + column * 10 + 2,
                  94 + 8 * row, 20, 0);
              }
            }
          }
        }
        break;
        }
        case 7: { // Lineup position selector screen
          currentLabel = "";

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
          drawText(graphics, teamNames[cueDir], 16, 45, 36, 1);

          // Team flag
          graphics.setColor(0xFF000000);
          graphics.drawRect(4, 39, 8, 6);
          drawSprite(3, 38, (byte) 6, 20, cueDir);

          // Pitch mini-diagram with striped grass
          graphics.setColor(0xFF00DD22);
          // Eight 6px stripes in two alternating greens exactly fill the 48px pitch.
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
          // A zero-width rectangle renders as a 1px vertical halfway line at x 29.
          graphics.drawRect(29, 50, 0, 30);
          graphics.drawArc(23, 59, 12, 12, 0, 360);

          // Position dots on diagram (8 positions)
          byte[] dots =
              new byte[] {39, 20, 39, 9, 28, 4, 20, 15, 28, 27, 13, 23, 13, 7, 1, 14};
          graphics.setColor(0xFFFFFF00);
          for (byte dot = 0; dot < 8; dot++) {
            // dots holds x,y pairs offset from the pitch origin (5,50). cursorPos must be 0..7.
            graphics.fillRect(dots[dot * 2] + 5, dots[dot * 2 + 1] + 50, 2, 2);
          }

          // Blink selected dot
          if (level % 6 < 3) {
            graphics.setColor(0xFF000000);
            graphics.fillRect(dots[cursorPos * 2] + 5, dots[cursorPos * 2 + 1] + 50, 2, 2);
          }

          // Right info column
          graphics.setColor(0xFF66AAFF);
          graphics.fillRoundRect(71, 30, 55, 93, 10, 10);
          graphics.setColor(0xFFFFFFFF);
          graphics.drawRoundRect(71, 30, 55, 93, 10, 10);

          // Side label on right
          drawText(graphics, isAwayTeam ? uiTexts[5] : uiTexts[6], 96, 45, 36, 1);

          // Team formation
          drawFormation(graphics, 2, isAwayTeam ? altPlayerSprites : homeLayout,
                     76, 30, 0, 0, 20, 0);

          // Player names and positions
          int base = !isAwayTeam ? 0 : 8; // player record base
          int selected = base + cursorPos; // current selected player index
          int first = 0; // first listed position
          int top = 53; // Y position
          for (int row = 0; row < 8; row++) {
            int slot = first + row;
            // delay is used as the index into playerNames for this slot.
            int nameIndex = players[slot + base].delay;

            // Draw player name with cursor highlight
            if (slot == cursorPos) {
              // The highlighted row draws name and position twice, style 0 then style 1 on top.
              drawText(graphics, playerNames[nameIndex], 73, top + 9 * row, 20, 0);
              drawText(graphics, playerNames[nameIndex], 73, top + 9 * row, 20, 1);
              // The position code is right-aligned to x 125.
              drawText(graphics, positionCodes[slot], 125, top + 9 * row, 24, 0);
              drawText(graphics, positionCodes[slot], 125, top + 9 * row, 24, 1);
            } else {
              drawText(graphics, playerNames[nameIndex], 73, top + 9 * row, 20, 0);
              drawText(graphics, positionCodes[slot], 125, top + 9 * row, 24, 0);
            }
          }

          // Stat panel of the selected player
          graphics.setColor(0xFF66AAFF);
          graphics.fillRoundRect(2, 92, 67, 31, 10, 10);
          graphics.setColor(0xFFFFFFFF);
          graphics.drawRoundRect(2, 92, 67, 31, 10, 10);

          // Labels
          drawText(graphics, uiTexts[2], 7, 97, 20, 0);
          drawText(graphics, uiTexts[3], 7, 105, 20, 0);
          drawText(graphics, uiTexts[4], 7, 113, 20, 0);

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
          // Rounds the stat to the nearest multiple of 8, subtracts 36 and scales 64 onto the 24px
          // track. For a stat of 60: (64/8)*8 = 64, minus 36 is 28, and 24*28/64 = 10px. Stats
          // 28–35 give -1, so fillRect draws nothing. A stat of 100 gives 25px.
          graphics.fillRect(38, 99, 24 * ((players[selected].tier + 4) / 8 * 8 - 36) / 64, 2);
          graphics.fillRect(38, 107, 24 * ((players[selected].spriteType + 4) / 8 * 8 - 36) / 64, 2);
          graphics.fillRect(38, 115, 24 * ((players[selected].turnCount + 4) / 8 * 8 - 36) / 64, 2);

          // Vertical separator
          graphics.setColor(0xFF0000FF);
          graphics.fillRoundRect(59, 18, 10, 70, 10, 10);
          graphics.setColor(0xFFFFFFFF);
          graphics.drawRoundRect(59, 18, 10, 70, 10, 10);

          // Header text
          drawString(graphics, 64, 3, 0, 0xFF0008FF, 0xFF0000FF, uiTexts[26], 0);
          break;
        }

        case 8: { // Menu whose first entry depends on the stage
          if (stage == 0) {
            // The -1 placeholder in layoutB is always replaced here before drawMenu reads it: 11
            // in stage 0, 12 otherwise.
            layoutB[0] = 11;
          } else {
            layoutB[0] = 12;
          }
          drawMenu(graphics, layoutB, 2);
          break;
        }

        case 10: { // Tournament bracket
          currentLabel = uiTexts[14];
          byte slot;

          // 16 team rows (left column, 8px spacing)
          for (slot = 0; slot < 16; slot++) {
            graphics.setColor(0xFF000000);
            graphics.drawRect(6, slot * 8 + 1, 8, 6);
            drawSprite(5, slot * 8, (byte) 6, 20, slotA[slot]);
            graphics.setColor(0xFF030083);
            graphics.drawLine(15, slot * 8 + 3, 17, slot * 8 + 3);
          }

          // Binary tree connector visualization
          for (slot = 0; slot < 8; slot++) {
            graphics.drawLine(17, slot * 16 + 7, 42, slot * 16 + 7);
            graphics.drawLine(17, slot * 16 + 3, 17, slot * 16 + 3 + 8);
            graphics.setColor(0xFF000000);
            graphics.drawRect(31, 4 + slot * 16 + 1, 8, 6);
            drawSprite(30, 4 + slot * 16, (byte) 6, 20, slotB[slot]);
          }

          // slotC[0] at y 12 lies between the slotB rows at 4 and 20.
          for (slot = 0; slot < 4; slot++) {
            graphics.setColor(0xFF030083);
            graphics.drawLine(42, slot * 32 + 15, 67, slot * 32 + 15);
            graphics.drawLine(42, slot * 32 + 7, 42, slot * 32 + 7 + 16);
            graphics.setColor(0xFF000000);
            graphics.drawRect(56, 12 + slot * 32 + 1, 8, 6);
            drawSprite(55, 12 + slot * 32, (byte) 6, 20, slotC[slot]);
          }

          // slotD rows sit at y 28 and 92, midway between the slotC pairs.
          for (slot = 0; slot < 2; slot++) {
            graphics.setColor(0xFF030083);
            graphics.drawLine(67, slot * 64 + 31, 92, slot * 64 + 31);
            graphics.drawLine(67, slot * 64 + 15, 67, slot * 64 + 15 + 32);
            graphics.setColor(0xFF000000);
            graphics.drawRect(81, 28 + slot * 64 + 1, 8, 6);
            drawSprite(80, 28 + slot * 64, (byte) 6, 20, slotD[slot]);
          }

          // Final line to championship
          graphics.setColor(0xFF030083);
          // Joins the two semi-final connectors at y 31 and 95. Its midpoint, 64, leads to the
          // trophy.
          graphics.drawLine(92, 31, 92, 95);
          graphics.drawLine(92, 64, 95, 64);
          drawSprite(110, 64, (byte) 0x23, 3, 0);
          break;
        }

        case 11: { // Cup winner screen
          currentLabel = uiTexts[14];
          drawSprite(64, 55, (byte) 0x23, 17, 0);
          drawString(graphics, 64, 5, 0, 0xFF0000FF, 0xFF0000FF, "Congratulations !", 0);
          drawString(graphics, 64, 20, 0, 0xFF0000FF, 0xFF0000FF, "You  win  the", 0);
          drawString(graphics, 64, 35, 0, 0xFF0000FF, 0xFF0000FF, "Brightfield  cup!", 0);
          drawString(graphics, 64, 103, 0, 0xFF0000FF, 0xFF0000FF, teamNames[cursorCol], 0);
          drawSprite(64, 118, (byte) 6, 17, cursorCol);
          break;
        }

        case 12: { // About screen
          currentLabel = "";
          graphics.setColor(0xFF0000FF); // blue background
          graphics.fillRect(0, 0, 128, 128);

          // If the property is absent, String.valueOf turns the null into the text "null" after
          // "Version ".
          String ver = midlet.getAppProperty("MIDlet-Version");
          graphics.setColor(0xFFFFFF00); // yellow text
          graphics.setFont(font);

          graphics.drawString(aboutTexts[0], 64, 25, 17);
          graphics.drawString(aboutTexts[1], 64, 35, 17);
          graphics.drawString(String.valueOf(String.valueOf(aboutTexts[2])).concat(String.valueOf(String.valueOf(ver))), 64, 45, 17);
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

}
