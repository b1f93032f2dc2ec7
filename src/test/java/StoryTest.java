/*
 * Plays story mode through the canvas with the purchase marked paid. One test wins a match by key
 * presses and checks the result lines, the photo, the unlocked stages, the win count and the added
 * total. One test sets the result screen directly for each score threshold. One test drives Game
 * alone to check that a story total survives a reload from the record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * Story mode through the canvas, the purchase set paid by test code.
 */
public class StoryTest {
    @Before
    public void paid() throws Exception {
        dialog.Purchase.setPaid(true);
        Emulator.menu();
    }

    /**
     * Reads a static field by reflection, hence the null passed to get.
     */
    private static Object field(Class owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Pots the ball through the keys and waits until the balls stop. */
    private static void pot(int number) throws Exception {
        Emulator.pot(number);
        // && binds tighter than ||, so the loop runs while (under 300 waits and the ball is not
        // potted) or while rolling; the rolling part has no cap.
        for (int wait = 0; wait < 300 && !Game.scene.balls[number].potted || Game.rolling; ++wait) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aWinWithARunOfThreeShowsTheScoreAndPhotoOneAndCountsTheWin() throws Exception {
        // Read before the match so the check below can compare against total + 600.
        int total = Records.getTotalScore(0);
        for (int press = 0; press < 2; ++press) {
            Emulator.press(Emulator.RIGHT);
            Thread.sleep(1500);
        }
        Emulator.press(Emulator.CONFIRM);
        assertEquals(709, Emulator.state());
        Emulator.press(Emulator.CONFIRM);
        assertEquals(710, Emulator.state());
        Emulator.press(Emulator.CONFIRM);
        assertTrue(Emulator.waitFor(1718, 5));
        // Balls 3 to 8 are flagged potted, so 1, 2 and the 9 remain. Three pots in one run score
        // 100 + 200 + 300 = 600, the figure the result lines and the total expect.
        for (int number = 3; number < 9; ++number) {
            Game.scene.balls[number].potted = true;
        }
        pot(1);
        pot(2);
        pot(9);
        assertTrue(Emulator.waitFor(1723, 5));
        assertArrayEquals(new String[] {"本局得分：600", "最高连击：3"}, Game.resultLines);
        assertEquals(1, Game.photoIndex);
        assertEquals(0, BilliardCanvas.stageLocked[0][1][1]);
        assertEquals(total + 600, Records.getTotalScore(0));
        // The next stage is checked only after a pause, giving the canvas thread time to unlock
        // it.
        Thread.sleep(300);
        assertEquals(0, BilliardCanvas.stageLocked[1][0][0]);

        Emulator.press(Emulator.CONFIRM);
        assertEquals(1724, Emulator.state());
        Emulator.press(Emulator.BACK);
        // BACK from 1724 returns to the menu and counts one win in winCounts.
        assertEquals(1, ((byte[])field(BilliardCanvas.class, "winCounts"))[0]);
        assertEquals(708, Emulator.state());
    }

    @Test
    public void theEndingOpensTheNextBelleWhenTheScoreIsEnough() throws Exception {
        // Each row is {belle, score, expected lock flag}; the threshold is 600 + 300 * belle. For
        // example, belle 1 with 899 stays locked (1), while 900 opens the next belle (0).
        int[][] cases = {{0, 599, 1}, {0, 600, 0}, {1, 899, 1}, {1, 900, 0}, {2, 1199, 1}, {2, 1200, 0}};
        for (int index = 0; index < cases.length; ++index) {
            int belle = cases[index][0];
            // The next belle is relocked before each case so that an earlier row cannot leave it
            // open.
            BilliardCanvas.stageLocked[belle + 1][0][0] = 1;
            Game.start(0, belle, 1, 2, 2, true);
            Field result = Game.class.getDeclaredField("result");
            result.setAccessible(true);
            result.setInt(null, 1);
            Game.resultLines = new String[0];
            Records.score = cases[index][1];
            // Jumps straight to the ending screen (17/23); the sleep gives the canvas thread time
            // to run it.
            BilliardCanvas.setState((byte)17, (byte)23);
            Thread.sleep(300);
            assertEquals(cases[index][2], BilliardCanvas.stageLocked[belle + 1][0][0]);
        }
    }

    @Test
    public void storyTotalsAreKeptInTheRecordStoreAcrossARestart() throws Exception {
        // Story match driven on Game alone; potting the 9 as a run of one should add 100 to belle
        // 2's total.
        Game.start(0, 2, 1, 2, 2, true);
        Emulator.load();
        for (int number = 1; number < 9; ++number) {
            Game.scene.balls[number].potted = true;
        }
        int total = Records.getTotalScore(2);
        Game.scene.place(9, new Hitbox(50, 50, false));
        Game.scene.place(0, new Hitbox(80, 80, false));
        Game.aim = Game.angleTo(-1, -1);
        Game.processKey(Emulator.CONFIRM, 0);
        Game.power = 40;
        Game.processKey(Emulator.CONFIRM, 1);
        while (Game.rolling) {
            Game.update();
        }
        assertEquals(total + 100, Records.getTotalScore(2));

        ((int[])field(Records.class, "totals"))[2] = 0;
        Records.load();
        assertTrue(Records.exists());
        assertEquals(total + 100, Records.getTotalScore(2));
    }
}
