import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

public class RulesTest extends PlayHarness {
    /** Saves the given settings as the game does on exit and relaunches, which loads them back. */
    void saveAndReload(int sound, int tips, int level, int length, int progress) throws Exception {
        set("soundOff", (byte) sound);
        set("stopMode", (byte) tips);
        set("level", level);
        set("matchLength", (short) length);
        set("mode", (byte) progress);
        restart();
    }

    /** Loading keeps bit 0 of the sound byte and resets difficulty, match time and progress out of range; sound and tips stay apart. */
    @Test
    public void loadedRecordIsRangeChecked() throws Exception {
        launch();
        // Sound 3 keeps only bit 0, giving 1; level 0, length 0 and progress -1 are out of range
        // and give 1, 180 and 0.
        saveAndReload(3, 0, 0, 0, -1);
        assertEquals(1, num("soundOff"));
        assertEquals(0, num("stopMode"));
        assertEquals(1, num("level"));
        assertEquals(180, num("matchLength"));
        assertEquals(0, num("mode"));
        // Sound 2 has bit 0 clear, giving 0; level 6 and progress 9 are too high, while a length
        // of 600 is kept.
        saveAndReload(2, 1, 6, 600, 9);
        assertEquals(0, num("soundOff"));
        assertEquals(1, num("stopMode"));
        assertEquals(1, num("level"));
        assertEquals(600, num("matchLength"));
        assertEquals(0, num("mode"));
        // All in range, so every value comes back as saved.
        saveAndReload(1, 1, 5, 300, 5);
        assertEquals(1, num("soundOff"));
        assertEquals(5, num("level"));
        assertEquals(300, num("matchLength"));
        assertEquals(5, num("mode"));
    }

    Object image(String name, boolean packed, int reduceSize) throws Exception {
        Constructor<?> c = game.getClassLoader().loadClass("PackedImage")
                .getDeclaredConstructor(String.class, boolean.class, int.class);
        c.setAccessible(true);
        return c.newInstance(name, packed, reduceSize);
    }

    Object of(Object image, String name) throws Exception {
        Field f = image.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(image);
    }

    /** Packed odd width (rows back to back in the file), packed tiled, and unpacked one-byte pixels, with many colours or few. */
    @Test
    public void packedImagesDecode() throws Exception {
        launch();
        // test images the game JAR does not ship, on the MIDlet's own resource path
        ((MIDletClassLoader) game.getClassLoader()).addURL(new File("target/test-classes/images/").toURI().toURL());

        Object odd = image("/odd5x2.img", true, 0);   // nibbles 1..10, rows of 5
        assertEquals(5, of(odd, "width"));
        // Each row starts on its own byte, 3 bytes for 5 pixels: row 0 is 12 34 56 with pixel 6 in
        // the spare nibble, and row 1 starts again at 6.
        assertArrayEquals(new byte[] {0x12, 0x34, 0x56, 0x67, (byte) 0x89, (byte) 0xA0}, (byte[]) of(odd, "pixels"));
        assertFalse((Boolean) of(odd, "hasTransparency"));

        Object tiled = image("/tiled2x2.img", true, 3);
        // With 3 the 2-wide rows come out 6 wide, each byte repeated three times.
        assertEquals(6, of(tiled, "width"));
        assertArrayEquals(new byte[] {0x12, 0x12, 0x12, 0x34, 0x34, 0x34}, (byte[]) of(tiled, "pixels"));
        assertTrue((Boolean) of(tiled, "hasTransparency"));

        Object unpacked = image("/unpacked3x2.img", false, 0);   // 17 colours 0xF000 + i
        assertNull(of(unpacked, "palette"));
        // Without a palette each pixel comes out as its colour: index 16 gives 0xF000 + 16 =
        // 0xF010.
        assertArrayEquals(new short[] {(short) 0xF010, (short) 0xF001, (short) 0xF002, (short) 0xF003, (short) 0xF004, (short) 0xF000},
                (short[]) of(unpacked, "shortPixels"));
        assertEquals(2, of(unpacked, "height"));

        Object few = image("/unpacked2x2.img", false, 0);     // 2 colours, still a byte a pixel
        assertNull(of(few, "palette"));
        assertArrayEquals(new short[] {(short) 0xF00B, (short) 0xF00A, (short) 0xF00B, (short) 0xF00B}, (short[]) of(few, "shortPixels"));
    }
}
