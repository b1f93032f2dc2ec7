/*
 * Drives the menus with key presses on the canvas that TestMidlet starts, reading the screen as
 * state * 100 + subState through Emulator. The start-up test asserts state 200 right after
 * Emulator.start, so it holds only while the canvas is still on its first screen. Menu slides are
 * given 1500 ms to finish before the next key is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The menus, through the canvas as TestMidlet starts it.
 */
public class MenuTest {
    @Test
    public void startsThroughTheSplashesToTheSoundQuestionAndTheMenu() throws Exception {
        Emulator.start();
        assertEquals(200, Emulator.state());
        // One frame every 80 ms, not twice as many
        long begin = System.currentTimeMillis();
        // Over about 2000 ms, a frame every 80 ms gives about 25 ticks; the bound of elapsed / 75
        // + 1 allows about 27 and so fails if frames run at double rate.
        int tick = Emulator.read("tick");
        Thread.sleep(2000);
        assertTrue(Emulator.read("tick") - tick <= (System.currentTimeMillis() - begin) / 75 + 1);
        assertTrue(Emulator.waitFor(300, 10));
        assertTrue(Emulator.waitFor(500, 10));
        // CONFIRM on the sound question (500) leads to the menu (708) with sound on; BACK on state
        // 5/0 answers no and turns sound off.
        Emulator.press(Emulator.CONFIRM);
        assertEquals(708, Emulator.state());
        assertTrue(BilliardCanvas.soundOn);

        BilliardCanvas.setState((byte)5, (byte)0);
        Emulator.press(Emulator.BACK);
        assertEquals(708, Emulator.state());
        assertFalse(BilliardCanvas.soundOn);
    }

    @Test
    public void menuSlidesThroughNineIconsAndOpensEachScreen() throws Exception {
        Emulator.menu();
        // From icon 0, LEFT wraps to icon 8 and RIGHT wraps back, which shows there are nine
        // icons.
        Emulator.press(Emulator.LEFT);
        assertEquals(8, BilliardCanvas.getMenuIndex());
        Thread.sleep(1500);
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, BilliardCanvas.getMenuIndex());
        Thread.sleep(1500);

        // Indexed by icon; entries 0 to 3 are unused because the loop starts at icon 4.
        int[] screens = {0, 0, 0, 0, 711, 712, 713, 715, 714};
        for (int item = 4; item < 9; ++item) {
            while (BilliardCanvas.getMenuIndex() != item) {
                Emulator.press(Emulator.RIGHT);
                Thread.sleep(1500);
            }
            Emulator.press(Emulator.CONFIRM);
            assertEquals(screens[item], Emulator.state());
            Thread.sleep(300);
            // Icon 4's screen closes with CONFIRM and the others close with BACK; each must return
            // to the menu (708).
            Emulator.press(item == 4 ? Emulator.CONFIRM : Emulator.BACK);
            assertEquals(708, Emulator.state());
        }
    }

    @Test
    public void playIconsOpenThePurchaseWhichAnswersUnpaid() throws Exception {
        Emulator.menu();
        // While unpaid, CONFIRM on icon 0 opens state 100/0. DOWN then UP and CONFIRM returns to
        // the menu, and BACK does too.
        Emulator.press(Emulator.CONFIRM);
        assertEquals(10000, Emulator.state());
        Thread.sleep(300);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.CONFIRM);
        assertEquals(708, Emulator.state());
        Emulator.press(Emulator.CONFIRM);
        assertEquals(10000, Emulator.state());
        Emulator.press(Emulator.BACK);
        assertEquals(708, Emulator.state());
    }

    @Test
    public void aHiddenGameWaitsForAKeyOnItsReturn() throws Exception {
        Emulator.menu();
        // hideNotify sets paused; the next key press only clears it, so the menu index stays 0.
        BilliardCanvas.getInstance().hideNotify();
        assertTrue(BilliardCanvas.paused);
        Emulator.press(Emulator.RIGHT);
        assertFalse(BilliardCanvas.paused);
        assertEquals(0, BilliardCanvas.getMenuIndex());
    }
}
