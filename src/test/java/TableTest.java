/*
 * Plays quick game and versus through the canvas with the purchase marked paid, checking mode,
 * belle, results, play states and key handling on the table. potTheNine leaves the 9 alone and
 * sinks it with a 700 ms hold. strikeMovesTheTable holds fire until Game.power reaches a target
 * and records any change to Viewport's offsets during the strike and roll. The tests read Game's
 * static fields while the canvas thread runs the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Quick game, versus and the play keys, through the canvas, the purchase set paid by test code.
 */
public class TableTest {
    @Before
    public void paid() throws Exception {
        dialog.Purchase.setPaid(true);
        Emulator.menu();
    }

    /** Leaves the 9 alone in front of a corner pocket and strikes it through the keys. */
    static void potTheNine() throws Exception {
        // Flags balls 1 to 8 potted so that the only legal target is the 9.
        for (int number = 1; number < 9; ++number) {
            Game.scene.balls[number].potted = true;
        }
        Emulator.pot(9);
    }

    /** Holds fire until the power is reached and says whether the table moved from (x, y) until the roll ended. */
    static boolean strikeMovesTheTable(int power, int x, int y) throws Exception {
        boolean moved = false;
        BilliardCanvas.getInstance().keyPressed(Emulator.CONFIRM);
        // Polls every 20 ms for at least 10 polls (200 ms), then until the power target is met, up
        // to 500 polls (10 s).
        for (int wait = 0; wait < 500 && (wait < 10 || Game.power < power); ++wait) {
            moved |= Viewport.offsetX != x || Viewport.offsetY != y;
            Thread.sleep(20);
        }
        BilliardCanvas.getInstance().keyReleased(Emulator.CONFIRM);
        // After release it waits at least 200 ms, then until the roll ends, still recording any
        // offset change.
        for (int wait = 0; wait < 500 && (wait < 10 || Game.rolling); ++wait) {
            moved |= Viewport.offsetX != x || Viewport.offsetY != y;
            Thread.sleep(20);
        }
        return moved;
    }

    @Test
    public void aQuickGameIsPlayedToTheBellesLineAndPlayedAgain() throws Exception {
        // Icon 0 is a quick game (mode 0) against the selected belle. After a win (1723) CONFIRM
        // replays, and BACK opens the pause menu (1720).
        Emulator.press(Emulator.CONFIRM);
        assertTrue(Emulator.waitFor(1718, 5));
        assertEquals(0, Game.getMode());
        assertEquals(BilliardCanvas.selected, Game.getBelleIndex());
        potTheNine();
        assertTrue(Emulator.waitFor(1723, 15));
        assertEquals(1, Game.getResult());
        Emulator.press(Emulator.CONFIRM);
        assertTrue(Emulator.waitFor(1718, 5));
        Emulator.press(Emulator.BACK);
        assertTrue(Emulator.waitFor(1720, 2));
    }

    @Test
    public void versusPassesTheTurnBetweenTwoPeopleToTheSecondsWin() throws Exception {
        Emulator.press(Emulator.RIGHT);
        Thread.sleep(1500);
        Emulator.press(Emulator.CONFIRM);
        assertTrue(Emulator.waitFor(1718, 5));
        assertEquals(1, Game.getMode());
        // Straight down with a short press and release. The test waits until the turn passes,
        // expects play state 0 for the second person, and expects a win credited to side 2.
        Game.aim = Game.angleTo(0, 1);
        Emulator.press(Emulator.CONFIRM);
        for (int wait = 0; wait < 200 && Game.side == 1; ++wait) {
            Thread.sleep(50);
        }
        assertEquals(0, Game.getPlayState());
        assertEquals(2, Game.side);
        potTheNine();
        assertTrue(Emulator.waitFor(1723, 15));
        assertEquals(2, Game.getResult());
    }

    @Test
    public void onlyAFullPowerStrikeShakesTheTableAndPutsItBack() throws Exception {
        Emulator.press(Emulator.RIGHT);
        Thread.sleep(1500);
        Emulator.press(Emulator.CONFIRM);
        assertTrue(Emulator.waitFor(1718, 5));
        int x = Viewport.offsetX;
        int y = Viewport.offsetY;
        Game.aim = Game.angleTo(0, 1);
        // A 40-power strike must not move the offsets; a 100-power strike must, and the offsets
        // must be back at their starting values once the roll ends.
        assertFalse(strikeMovesTheTable(40, x, y));
        assertTrue(strikeMovesTheTable(100, x, y));
        assertEquals(x, Viewport.offsetX);
        assertEquals(y, Viewport.offsetY);
    }

    @Test
    public void keysTurnTheAimChangeTheSpinAndOpenThePauseMenu() throws Exception {
        Emulator.press(Emulator.CONFIRM);
        assertTrue(Emulator.waitFor(1718, 5));
        int aim = Game.aim;
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.UP);
        Thread.sleep(300);
        // Aim wraps at 1440 units per turn; RIGHT then UP adds 7 in all, as (aim + 7) % 1440
        // checks.
        assertEquals((aim + 7) % 1440, Game.aim);
        // '*' sets the spin to 1.
        Emulator.press('*');
        Thread.sleep(300);
        assertEquals(1, Game.spin);

        Emulator.press(Emulator.BACK);
        assertTrue(Emulator.waitFor(1720, 2));
        assertTrue(Game.paused);
        Emulator.press(Emulator.CONFIRM);
        assertEquals(1718, Emulator.state());
        assertFalse(Game.paused);

        Emulator.press(Emulator.BACK);
        assertTrue(Emulator.waitFor(1720, 2));
        // In the pause menu DOWN and CONFIRM open the sound screen (1721), where RIGHT toggles
        // sound. CONFIRM, UP and CONFIRM then lead back to play (1718).
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.CONFIRM);
        assertEquals(1721, Emulator.state());
        boolean sound = BilliardCanvas.soundOn;
        Emulator.press(Emulator.RIGHT);
        assertEquals(!sound, BilliardCanvas.soundOn);
        Emulator.press(Emulator.CONFIRM);
        Emulator.press(Emulator.UP);
        Emulator.press(Emulator.CONFIRM);
        assertEquals(1718, Emulator.state());
    }
}
