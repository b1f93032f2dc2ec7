/*
 * Plays puzzle levels through the canvas with the purchase marked paid. The setup moves three
 * icons right to the level list (716) and expects three levels open. strike holds fire for a set
 * time, then waits for rolling to stop. The captions tested carry the count of strokes left, and
 * state 1718 is the table ready for a stroke.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Puzzle levels through the canvas, the purchase set paid by test code.
 */
public class PuzzleTest {
    @Before
    public void levelSelect() throws Exception {
        // Set before the menu is reached, so the puzzle icon opens the level list instead of the
        // purchase screen.
        dialog.Purchase.setPaid(true);
        Emulator.menu();
        for (int press = 0; press < 3; ++press) {
            Emulator.press(Emulator.RIGHT);
            Thread.sleep(1500);
        }
        Emulator.press(Emulator.CONFIRM);
        assertEquals(716, Emulator.state());
        assertEquals(3, BilliardCanvas.levelCount);
    }

    /** Strikes the cue ball towards the level's aim with the fire key held for the given time. */
    private static void strike(int holdMillis) throws Exception {
        // The hold time decides the stroke's power: 800 ms is used for pots and 300 ms for the
        // failing stroke.
        assertTrue(Emulator.waitFor(1718, 5));
        BilliardCanvas.getInstance().keyPressed(Emulator.CONFIRM);
        Thread.sleep(holdMillis);
        BilliardCanvas.getInstance().keyReleased(Emulator.CONFIRM);
        // The sleep before polling gives rolling time to become true; without it the loop could
        // end before the balls move.
        Thread.sleep(200);
        for (int wait = 0; wait < 300 && Game.rolling; ++wait) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    @Test
    public void winningTheHighestOpenLevelOpensTheNextRowInOrder() throws Exception {
        // UP then CONFIRM opens a level whose caption counts 3 strokes; the count falls to 2 after
        // one stroke.
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.CONFIRM);
        assertTrue(Emulator.waitFor(1718, 5));
        assertEquals("按顺序击落 剩余3杆", EffectManager.caption);
        Game.scene.place(0, new Hitbox(75, 250, false));
        Game.aim = Game.angleTo(-1, 1);
        strike(800);
        assertTrue(Game.scene.balls[1].potted);
        assertEquals("按顺序击落 剩余2杆", EffectManager.caption);

        Game.scene.place(0, new Hitbox(100, 75, false));
        Game.aim = Game.angleTo(1, -1);
        strike(800);
        // A win (1725) raises levelCount from 3 to 4, and CONFIRM opens the next level with its
        // own caption.
        assertTrue(Emulator.waitFor(1725, 2));
        assertEquals(4, BilliardCanvas.levelCount);
        Emulator.press(Emulator.CONFIRM);
        assertTrue(Emulator.waitFor(1718, 5));
        assertEquals("全部击落 剩余3杆", EffectManager.caption);
    }

    @Test
    public void aFailedLevelOffersARetryOfTheSameLevel() throws Exception {
        Emulator.press(Emulator.CONFIRM);
        assertTrue(Emulator.waitFor(1718, 5));
        Game.aim = Game.angleTo(1, 0);
        // A weak stroke straight right should fail the level (1726). The retry restores the stroke
        // count and puts ball 1 back on the table.
        strike(300);
        assertTrue(Emulator.waitFor(1726, 2));
        Emulator.press(Emulator.CONFIRM);
        assertTrue(Emulator.waitFor(1718, 5));
        assertEquals("全部击落 剩余1杆", EffectManager.caption);
        assertTrue(!Game.scene.balls[1].potted);
    }
}
