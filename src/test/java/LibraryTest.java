/*
 * Exercises ResourceLoader, SpriteSheet and the canvas's static helpers inside the running
 * emulator. The single test runs in order: key mapping, then record save, replace, load and
 * delete, then an archive image, the table outline data and the canvas's level-index and tutorial
 * helpers. The record steps depend on each other, since the last delete only succeeds after the
 * failed read before it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The library calls of ResourceLoader, SpriteSheet and the canvas, inside the running emulator.
 */
public class LibraryTest {
    @Test
    public void keysRecordsArchiveImagesTablesAndCanvasHelpers() throws Exception {
        Emulator.start();
        // Game action 8 is FIRE in MIDP; the test expects its key code to map to 53 ('5'), LEFT
        // (action 2) to map to 52 ('4'), '*' (42) to pass through unchanged, and the soft key -7
        // to map to 0.
        int fire = BilliardCanvas.getInstance().getKeyCode(8);
        assertEquals(53, ResourceLoader.keyToDigit(fire));
        assertEquals(52, ResourceLoader.keyToDigit(BilliardCanvas.getInstance().getKeyCode(2)));
        assertEquals(42, ResourceLoader.keyToDigit(42));
        assertEquals(0, ResourceLoader.keyToDigit(-7));

        ResourceLoader.saveRecord("library", new byte[] {1, 2});
        // A second save under the same name replaces the first record, so only {3} is read back.
        ResourceLoader.saveRecord("library", new byte[] {3});
        assertArrayEquals(new byte[] {3}, ResourceLoader.loadRecord("library"));
        ResourceLoader.saveRecord("library", null);
        assertNull(ResourceLoader.loadRecord("library"));
        // The failed read closed the store, so it can be deleted
        ResourceLoader.saveRecord("library", null);
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("library"));

        Image last = ResourceLoader.loadImage(0x24000c);
        assertEquals(6, last.getWidth());

        SpriteSheet table = new SpriteSheet(null);
        table.loadTables();
        // The table outline measures 175 by 325 px; box set 3's first x reads back as 85 px in
        // 1/256 units.
        assertEquals(175, table.getMaxWidth(0, false));
        assertEquals(325, table.getMaxHeight(0, false));
        assertEquals(24, table.getBoxes(1).length);
        assertEquals(85 << 8, table.getBoxes(3)[0].x);

        // On sub-state 16 DOWN moves levelIndex from 0 to 1; resetLevel then returns 0 and puts
        // the index back to 0.
        BilliardCanvas.setState((byte)7, (byte)16);
        BilliardCanvas.getInstance().keyPressed(Emulator.DOWN);
        assertEquals(1, Emulator.read("levelIndex"));
        assertEquals(0, BilliardCanvas.resetLevel((byte)5));
        assertEquals(0, Emulator.read("levelIndex"));
        // On sub-state 9 CONFIRM sets the tutorial flag; clearTutorial(true) returns false and
        // clears it.
        BilliardCanvas.setState((byte)7, (byte)9);
        BilliardCanvas.getInstance().keyPressed(Emulator.CONFIRM);
        java.lang.reflect.Field tutorial = BilliardCanvas.class.getDeclaredField("tutorialMode");
        tutorial.setAccessible(true);
        assertEquals(Boolean.TRUE, tutorial.get(null));
        assertEquals(false, BilliardCanvas.clearTutorial(true));
        assertEquals(Boolean.FALSE, tutorial.get(null));
    }
}
