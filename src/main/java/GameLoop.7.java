import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas whose state is all static, shared by the loading, saving and drawing code
 * below.
 */
public class GameLoop extends FullCanvas implements Runnable {
    static int frameSize = 12;

    static Random random = null;
    static Combatant[] players = null;
    static PackedImage[] images = null;

    static long threadStamp;
    static long timeStamp;
    static byte musicFlag;
    static byte sfxFlag;
    static int level = 1;

    static byte[] saveA;
    static byte[] saveB;
    static byte teamSet;
    static byte[] saveC;
    static byte[] saveD;
    static byte[] saveE;
    static byte[] saveF;

    static byte mode;
    static byte option;
    static byte option2;
    static byte skipCount;
    static byte sleepTimer;
    static byte stopMode;
    static byte vibraMode;

    static short counter;
    static byte labelIndex;
    static boolean enabled;
    static byte tempByte;

    static byte homeIndex;
    static byte awayIndex;
    static byte variant;
    static short matchLength = 180;

    static int textX;
    static int textY;
    static byte[] teamData;
    static String[] playerNames;
    static byte[] colorTable;
    static String[] teamNames;

    static DirectGraphics directGraphics;
    static byte soundOff;

    static Sound currentSound = null;
    static byte[][] sounds = new byte[9][];
    static int currentSoundIndex = -1;

    /**
     * Saved record layout: 0 sound bit, 1 skipCount, 2 level, 3 matchLength / 6, 4 mode, 5
     * teamSet, 6 stopMode, 7 vibraMode, then team data from byte 10.
     */
    static byte[] saveBuffer = new byte[68];

    static int[] pitchColors = { 0xFF00BB11, 0xFF00FF11, 0xFF00DD11, 0xFF00CC11 };

    static byte[] nameLengths = { 6, 5, 6, 7, 7, 9, 5, 5, 7, 8, 6, 6, 8, 7, 7, 7, 7, 8, 5, 3, 4, 7, 7, 6, 7, 8, 8, 8, 8,
            6, 6, 7 };

    private void loadAssets(final int index, final int set) {
        try {
            System.gc();
            // Set 0 is the startup sequence. Sets 1 and 3 first drop the menu images at step 1,
            // then load match or penalty images. Any other set or step does nothing. A load that
            // throws leaves its slot unchanged, and drawSprite skips null images.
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
                    // Loading first creates the record on a fresh store, so the following save has
                    // a record to overwrite.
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
            // If the resource is missing the stream is null and the skip throws, which is
            // swallowed. The caller then gets an all-zero array of the requested length rather
            // than null.
            final InputStream stream = resPath.getClass().getResourceAsStream(resPath);
            data = new byte[length];
            stream.skip(offset);
            stream.read(data);
            stream.close();
        } catch (Exception e) {
        }
        return data;
    }

    private final void loadSounds() {
        // The clips lie back to back in the file: each offset is the previous offset plus its
        // length (68 + 97 = 165). The last clip ends at 356 + 25 = 381.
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
                // colorTable holds 5 attribute bytes per player, so player i starts at i * 5 there
                // but at i * 13 in the file.
                colorTable[i * 5 + j] = teamData[i * 13 + j];
            }
            for (int j = 0; j < 8; ++j) {
                str[j] = (char) teamData[i * 13 + 5 + j];
            }
            playerNames[i] = new StringBuffer().append(str[0]).append(str[1]).append(str[2]).append(str[3])
                    .append(str[4]).append(str[5]).append(str[6]).append(str[7]).toString();
            Object o = null;
        }
        for (int i = 0; i < 32; ++i) {
            final char[] str = new char[9];
            for (int j = 0; j < 9; ++j) {
                // Team names start at 3328 = 256 * 13, right after the player records, at 9 bytes
                // each.
                str[j] = (char) teamData[3328 + i * 9 + j];
            }
            teamNames[i] = new StringBuffer().append(str[0]).append(str[1]).append(str[2]).append(str[3])
                    .append(str[4]).append(str[5]).append(str[6]).append(str[7]).append(str[8]).toString();
            // nameLengths needs one entry per team (32), each at most 9.
            teamNames[i] = teamNames[i].substring(0, GameLoop.nameLengths[i]);
            Object o2 = null;
        }
    }

    /**
     * Does nothing while soundOff is non-zero, and any failure is ignored.
     */
    static final void playSound(final int index) {
        try {
            if (GameLoop.soundOff == 0) {
                // The first call creates the Sound, and later calls re-init the same object.
                // currentSoundIndex only marks that the Sound exists and keeps the first index.
                if (GameLoop.currentSoundIndex == -1) {
                    GameLoop.currentSound = new Sound(GameLoop.sounds[index], 1);
                    GameLoop.currentSound.play(1);
                    GameLoop.currentSoundIndex = index;
                } else {
                    // A clip still in state 0 is stopped before init replaces its data.
                    if (GameLoop.currentSound.getState() == 0) {
                        GameLoop.currentSound.stop();
                    }
                    GameLoop.currentSound.init(GameLoop.sounds[index], 1);
                    GameLoop.currentSound.play(1);
                }
                // Every played sound also stops any running vibration.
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
                // Only bit 0 of byte 0 is read back. saveData writes soundOff whole, so the value
                // 1 round-trips as muted.
                if ((GameLoop.saveBuffer[0] & 0x1) != 0x0) {
                    GameLoop.soundOff = 1;
                } else {
                    GameLoop.soundOff = 0;
                }
                GameLoop.skipCount = GameLoop.saveBuffer[1];
                GameLoop.level = GameLoop.saveBuffer[2];
                // Out-of-range stored values fall back to defaults: level must be 1 to 5, and mode
                // 0 to 5.
                if (GameLoop.level < 1 || GameLoop.level > 5) {
                    GameLoop.level = 1;
                }
                // The record stores the length in units of six, so 180 is saved as 30. A stored 0
                // falls back to 180.
                GameLoop.matchLength = (short) (GameLoop.saveBuffer[3] * 6);
                if (GameLoop.matchLength == 0) {
                    GameLoop.matchLength = 180;
                }
                GameLoop.mode = GameLoop.saveBuffer[4];
                if (GameLoop.mode < 0 || GameLoop.mode >= 6) {
                    GameLoop.mode = 0;
                }
                GameLoop.teamSet = GameLoop.saveBuffer[5];
                GameLoop.stopMode = GameLoop.saveBuffer[6];
                GameLoop.vibraMode = GameLoop.saveBuffer[7];
                // teamSet picks which of two layouts fills bytes 10 onward. Sets 0 to 3 use 32 +
                // 24 bytes at 10..65; others use 16, 8, 4 and 2 bytes at 10..39. saveData must use
                // the same split.
                if (GameLoop.teamSet <= 3) {
                    for (byte i = 0; i < 32; ++i) {
                        GameLoop.saveA[i] = GameLoop.saveBuffer[10 + i];
                    }
                    for (byte i = 0; i < 24; ++i) {
                        GameLoop.saveB[i] = GameLoop.saveBuffer[42 + i];
                    }
                } else {
                    int i = 0;
                    while (i < 16) {
                        GameLoop.saveC[i] = GameLoop.saveBuffer[10 + i];
                        ++i;
                    }
                    for (i = 0; i < 8; ++i) {
                        GameLoop.saveD[i] = GameLoop.saveBuffer[26 + i];
                    }
                    for (i = 0; i < 4; ++i) {
                        GameLoop.saveE[i] = GameLoop.saveBuffer[34 + i];
                    }
                    for (i = 0; i < 2; ++i) {
                        GameLoop.saveF[i] = GameLoop.saveBuffer[38 + i];
                    }
                }
            } else {
                GameLoop.mode = 0;
                // A new store gets the current buffer as its first record, so getRecord(1) and
                // setRecord(1) find it later; record ids start at 1.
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
            // Nothing is written until loadSaveData has created the record.
            if (rs.getNumRecords() > 0) {
                GameLoop.saveBuffer[0] = GameLoop.soundOff;
                GameLoop.saveBuffer[1] = GameLoop.skipCount;
                GameLoop.saveBuffer[2] = (byte) GameLoop.level;
                GameLoop.saveBuffer[3] = (byte) (GameLoop.matchLength / 6);
                GameLoop.saveBuffer[4] = GameLoop.mode;
                GameLoop.saveBuffer[5] = GameLoop.teamSet;
                GameLoop.saveBuffer[6] = GameLoop.stopMode;
                GameLoop.saveBuffer[7] = GameLoop.vibraMode;
                if (GameLoop.teamSet <= 3) {
                    for (byte i = 0; i < 32; ++i) {
                        GameLoop.saveBuffer[10 + i] = GameLoop.saveA[i];
                    }
                    for (byte i = 0; i < 24; ++i) {
                        GameLoop.saveBuffer[42 + i] = GameLoop.saveB[i];
                    }
                } else {
                    int i = 0;
                    while (i < 16) {
                        GameLoop.saveBuffer[10 + i] = GameLoop.saveC[i];
                        ++i;
                    }
                    for (i = 0; i < 8; ++i) {
                        GameLoop.saveBuffer[26 + i] = GameLoop.saveD[i];
                    }
                    for (i = 0; i < 4; ++i) {
                        GameLoop.saveBuffer[34 + i] = GameLoop.saveE[i];
                    }
                    for (i = 0; i < 2; ++i) {
                        GameLoop.saveBuffer[38 + i] = GameLoop.saveF[i];
                    }
                }
                rs.setRecord(1, GameLoop.saveBuffer, 0, 68);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
        System.gc();
    }

    private final void drawField(final Graphics graphics, int startX, int startY) {
        startX += 25;
        startY += 20;
        // The view is 128 px square over 20 px bands. The "row" bounds come from x and the "col"
        // bounds from y. With startX = startY = 0, the shifted origin is (25, 20), bands 1..7 are
        // drawn, and the first starts at y = 0.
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
            final int y2 = y;
            int x = startRow * 20 - startX;
            // Bands cycle through entries 1 to 3 only; entry 0 is never used here.
            graphics.setColor(pitchColors[row % 3 + 1]);
            graphics.fillRect(0, y2, 128, 20);
            y += 20;
        }
        graphics.setColor(-1);
        // Pitch lines use fixed coordinates: the outer box spans x 40..309 and y 40..439, the
        // halfway line is at y 239, and the centre circle has diameter 72 around (175, 239).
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

    static byte[] coordTable = null;

    static short[] spriteCoords = { -3953, -4005, -1, -820, -3360, -3680, -256, -1280, -3857, -3925, -3277,
            -3550, -1280, -256, -3680, -3360, -16, -1104, -72, -1146, -432, -1488, -127, -1184, -11, -1101, -2236, -2765,
            -176, -1232, -1728, -2512 };

    /**
     * Used as 16-entry palettes for the two teams. layoutPlayers overwrites slots 1 to 9, and the
     * rest stay fixed.
     */
    static short[] homeLayout = { 3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -4096, -3792, 0, 0, 0 };

    static short[] altPlayerSprites = { 3855, 0, 0, 0, 0, 0, 0, 0, 0, 0, -3936, -4096, -3792, 0, 0,
            0 };

    static byte[] animationData = null;

    private static final void layoutPlayers() {
        // coordTable holds 6 bytes per team as two triples. Variant bit 1 picks the second triple
        // for home and bit 0 picks it for away, so variant 3 switches both.
        int base = GameLoop.homeIndex * 6;
        if (GameLoop.variant == 2 || GameLoop.variant == 3) {
            base += 3;
        }
        fillLayout(homeLayout, GameLoop.coordTable[base + 0], GameLoop.coordTable[base + 1],
                GameLoop.coordTable[base + 2]);
        // Each team owns 8 consecutive players with 5 attribute bytes each. For example, homeIndex
        // 2 gives players 16..23 and colorTable offsets 80..119.
        int teamBase = GameLoop.homeIndex * 8;
        int colorBase = teamBase * 5;
        for (int i = 0; i < 8; ++i) {
            final Combatant player = GameLoop.players[i];
            final int off = colorBase + i * 5;
            player.spriteType = GameLoop.colorTable[off];
            // Attribute bytes are signed and division truncates toward zero. So 0..79 gives speed
            // 2, 80..127 gives 3, -79..-1 gives 2, and -128..-80 gives 1.
            player.speed = (byte) (2 + GameLoop.colorTable[off] / 80);
            player.turnCount = GameLoop.colorTable[off + 1];
            player.tier = GameLoop.colorTable[off + 2];
            player.kind = GameLoop.colorTable[off + 3];
            player.phase = GameLoop.colorTable[off + 4];
            // Global player number, which is also the index into playerNames.
            player.delay = teamBase + i;
        }
        // The tail entries come from the team's first player.
        fillTail(homeLayout, GameLoop.players[0].kind, GameLoop.players[0].phase);
        base = GameLoop.awayIndex * 6;
        if (GameLoop.variant == 1 || GameLoop.variant == 3) {
            base += 3;
        }
        fillLayout(altPlayerSprites, GameLoop.coordTable[base + 0], GameLoop.coordTable[base + 1],
                GameLoop.coordTable[base + 2]);
        teamBase = GameLoop.awayIndex * 8;
        colorBase = teamBase * 5;
        for (int i = 0; i < 8; ++i) {
            final Combatant player = GameLoop.players[8 + i];
            final int off = colorBase + i * 5;
            player.spriteType = GameLoop.colorTable[off];
            player.speed = (byte) (2 + GameLoop.colorTable[off] / 80);
            player.turnCount = GameLoop.colorTable[off + 1];
            player.tier = GameLoop.colorTable[off + 2];
            player.kind = GameLoop.colorTable[off + 3];
            player.phase = GameLoop.colorTable[off + 4];
            player.delay = teamBase + i;
        }
        fillTail(altPlayerSprites, GameLoop.players[8].kind, GameLoop.players[8].phase);
    }

    /**
     * Fills slots 1 to 5 from coordinate pairs; slot 5 takes only the first value of n3's pair.
     * spriteCoords holds 16 pairs, so each n must be 0..15.
     */
    private static final void fillLayout(final short[] array, final int n1, final int n2, final int n3) {
        array[1] = GameLoop.spriteCoords[n1 * 2];
        array[2] = GameLoop.spriteCoords[n1 * 2 + 1];
        array[3] = GameLoop.spriteCoords[n2 * 2];
        array[4] = GameLoop.spriteCoords[n2 * 2 + 1];
        array[5] = GameLoop.spriteCoords[n3 * 2];
    }

    private static final void fillTail(final short[] array, final int n1, final int n2) {
        array[6] = GameLoop.spriteCoords[n2 * 2];
        array[7] = GameLoop.spriteCoords[n2 * 2 + 1];
        array[8] = GameLoop.spriteCoords[n1 * 2];
        array[9] = GameLoop.spriteCoords[n1 * 2 + 1];
    }

    private final void drawString(final Graphics graphics, final String str, int x, int y, final int flags,
            final int n2) {
        int length = str.length();
        int w = 0;
        // Flag bits follow the MIDP Graphics anchors. BOTTOM (0x20) lifts the text by the 6 px
        // glyph height and VCENTER (0x2) by half of it. RIGHT (0x8) and HCENTER (0x1) shift by the
        // measured width.
        if ((flags & 0x20) != 0x0) {
            y -= 6;
        } else if ((flags & 0x2) != 0x0) {
            y -= 3;
        }
        if ((flags & 0x8) != 0x0) {
            GameLoop.textX = 0;
            // A negative colour index only advances textX, so this pass measures the string
            // without drawing.
            for (int i = 0; i < length; ++i) {
                this.drawChar(graphics, str.charAt(i), -1);
            }
            x -= GameLoop.textX;
        } else if ((flags & 0x1) != 0x0) {
            GameLoop.textX = 0;
            for (int i = 0; i < length; ++i) {
                this.drawChar(graphics, str.charAt(i), -1);
            }
            x -= GameLoop.textX / 2;
        }
        GameLoop.textX = x;
        GameLoop.textY = y;
        for (int i = 0; i < length; ++i) {
            this.drawChar(graphics, str.charAt(i), n2);
        }
    }

    /**
     * n selects a 5 px colour column of the font strip, and a negative n only measures. Upper case
     * is folded to lower case, and unlisted characters still advance 5 px.
     */
    private void drawChar(final Graphics graphics, final int c, final int n) {
        final boolean flag = n >= 0;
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
            if (flag) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, n * 5, 196, 5, 5, 20, 1);
            }
            GameLoop.textX += 4;
            break;
        }
        case 42: {
            if (flag) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, n * 5, 191, 5, 5, 20, 1);
            }
            GameLoop.textX += 6;
            break;
        }
        case 46: {
            if (flag) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, 2 + n * 5, 136, 3, 5, 20, 1);
            }
            GameLoop.textX += 3;
            break;
        }
        case 110: {
            if (flag) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, n * 5, 6 + (ch - 97) * 5, 5, 5, 20,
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
            if (flag) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, 1 + n * 5, 141 + 5 * (ch - 48), 4,
                        5, 20, 1);
            }
            GameLoop.textX += 4;
            break;
        }
        case 58: {
            if (flag) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, 1 + n * 5, 206, 3, 5, 20, 1);
            }
            GameLoop.textX += 3;
            break;
        }
        case 105: {
            if (flag) {
                // The 'i' glyph is 6 px tall and drawn one pixel higher than the others.
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY - 1, 1 + n * 5, 0, 4, 6, 20, 1);
            }
            GameLoop.textX += 3;
            break;
        }
        case 99:
        case 101:
        case 102:
        case 108: {
            if (flag) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, n * 5, 6 + 5 * (ch - 97), 5, 5, 20,
                        1);
            }
            GameLoop.textX += 4;
            break;
        }
        case 109:
        case 113:
        case 119: {
            if (flag) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, n * 5, 6 + 5 * (ch - 97), 5, 5, 20,
                        1);
            }
            GameLoop.textX += 6;
            break;
        }
        case 63: {
            if (flag) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, n * 5, 201, 5, 5, 20, 1);
            }
            GameLoop.textX += 5;
            break;
        }
        default: {
            if (flag && 97 <= ch && ch <= 137) {
                GameLoop.images[1].drawImage(graphics, GameLoop.textX, GameLoop.textY, n * 5, 6 + 5 * (ch - 97), 5, 5, 20,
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
        // Alpha 0xFF fills through plain Graphics, and any other non-zero alpha goes through
        // DirectGraphics with the full ARGB value. Alpha 0 skips the fill. An outlineColor of 0
        // skips the outline. drawRect covers width + 1 by height + 1 pixels.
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
        // The result is 0..|bound|-1. A bound of 0 throws ArithmeticException.
        return Math.abs(GameLoop.random.nextInt() % bound);
    }

    private final void resetFlags() {
        for (int i = 0; i < 16; ++i) {
            GameLoop.players[i].wasIdle = false;
        }
    }

    /**
     * Missing images draw nothing, and any exception is swallowed.
     */
    private static final void drawSprite(int destX, int destY, final byte spriteId, final int flags, final int paramA) {
        int srcX = 0;
        int width = 0;
        int srcY = 0;
        int height = 0;
        int mirrorX = 0;
        int mirrorY = 0;
        int cols = 0;
        int rows = 0;
        int regionX = 0;
        int regionY = 0;
        int regionW = 0;
        int regionH = 0;
        int imageIdx = 0;
        int srcW = 0;
        int srcH = 0;
        int msg = destX;
        int msg2 = destY;
        try {
            int id2;
            if (spriteId >= 34) {
                // Sprite ids of 34 and up draw a whole image. Their image number sits at offset
                // 196 + (id - 34), right after the two record tables below.
                imageIdx = GameLoop.animationData[(spriteId - 34 << 0) + 196];
                if (GameLoop.images[imageIdx] == null) {
                    return;
                }
                srcW = GameLoop.images[imageIdx].width;
                srcH = GameLoop.images[imageIdx].height;
                id2 = 1;
            } else if (spriteId >= 13) {
                // Ids 13 to 33 use 5-byte records (x, y, w, h, image) starting at 91 = 13 * 7,
                // where the 7-byte table ends. 21 records * 5 = 105 bytes, so they end at 196.
                final int idx = (spriteId - 13) * 5 + 91;
                imageIdx = GameLoop.animationData[idx + 4];
                srcH = GameLoop.animationData[idx + 3];
                srcW = GameLoop.animationData[idx + 2];
                srcY = GameLoop.animationData[idx + 1];
                srcX = GameLoop.animationData[idx + 0];
            } else {
                // Ids 0 to 12 use 7-byte frame-grid records: x, y, cell w, cell h, columns, rows,
                // image. Bit 0x80 of the column or row byte sets orientX.
                final int idx = spriteId * 7;
                imageIdx = GameLoop.animationData[idx + 6];
                int orientX = 0;
                if ((GameLoop.animationData[idx + 4] & 0x80) == 0x80) {
                    orientX = -1;
                }
                if ((GameLoop.animationData[idx + 5] & 0x80) == 0x80) {
                    orientX = 1;
                }
                final int baseX = GameLoop.animationData[idx + 0];
                final int baseY = GameLoop.animationData[idx + 1];
                srcW = GameLoop.animationData[idx + 2];
                srcH = GameLoop.animationData[idx + 3];
                cols = (GameLoop.animationData[idx + 4] & 0x7F);
                rows = (GameLoop.animationData[idx + 5] & 0x7F);
                // For a two-dimensional grid with no orientation bit, paramA packs the column in
                // bits 8 to 14 and the row in bits 0 to 6. Otherwise paramA is a linear frame
                // number, wrapped by cols, or by rows when orientX is -1.
                if (cols > 1 && rows > 1 && orientX == 0) {
                    srcX = baseX + srcW * (paramA >> 8 & 0x7F);
                    srcY = baseY + srcH * (paramA >> 0 & 0x7F);
                } else if (orientX >= 0) {
                    srcX = baseX + srcW * (paramA % cols);
                    srcY = baseY + srcH * (paramA / cols);
                } else {
                    srcX = baseX + srcW * (paramA % rows);
                    srcY = baseY + srcH * (paramA / rows);
                }
            }
            if (GameLoop.images[imageIdx] == null) {
                return;
            }
            // A palette queued by drawFrame is handed to this image once and then cleared. Later
            // draws keep whatever palette the image last received.
            if (GameLoop.pendingClip != null) {
                GameLoop.images[imageIdx].palette = GameLoop.pendingClip;
                GameLoop.pendingClip = null;
            }
            GameLoop.images[imageIdx].drawImage(null, destX, destY, srcX, srcY, srcW, srcH, flags, 0);
        } catch (Exception ex) {
        }
    }

    static short[] pendingClip = null;

    /**
     * n picks the sprite: 0 is sprite 8 or 12, 1 is sprite 11 with frame yFlip, and 2 is the whole
     * image of sprite 38. array2 becomes that image's palette.
     */
    private final void drawFrame(final Graphics graphics, final int n, final short[] array2, final int n2, final int n3,
            final int xFlip, final int yFlip, final int n6, final int n7) {
        try {
            int a3 = 0;
            int flags = 0;
            int flip = 0;
            switch (n) {
            case 0: {
                if (yFlip < 9) {
                    a3 = 8;
                    // Packs column xFlip into bits 8 and up and row yFlip into the low bits,
                    // matching the grid decoding in drawSprite. For example, xFlip 3 and yFlip 2
                    // give 0x302.
                    flags = (xFlip << 8 | yFlip);
                    break;
                }
                // Rows 9 and 10 come from sprite 12 with the column halved. Row 11 becomes column
                // 4 (0x400 >> 8), with the low bit set when xFlip is non-zero.
                a3 = 12;
                if (yFlip == 11) {
                    flags = (0x400 | ((xFlip == 0) ? 0 : 1));
                    break;
                }
                flip = yFlip - 9;
                flags = (xFlip / 2 << 8 | flip);
                break;
            }
            case 1: {
                a3 = 11;
                flags = yFlip;
                break;
            }
            case 2: {
                a3 = 38;
                flags = 0;
                break;
            }
            // Any other n draws nothing and leaves pendingClip untouched.
            default: {
                return;
            }
            }
            // Must be set before drawSprite, which moves it onto the target image's palette.
            GameLoop.pendingClip = array2;
            drawSprite(n2, n3, (byte) a3, n6, flags);
        } catch (Exception ex) {
        }
    }
}
