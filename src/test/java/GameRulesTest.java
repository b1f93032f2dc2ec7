/*
 * Checks 9-ball rules and the computer's aim by calling Game directly while the canvas sits on the
 * menu. Each test starts a match through the @Before setup or its own Game.start and runs every
 * loading step. It flags the object balls potted so that only the balls the test places take part.
 * It then strikes through processKey and runs Game.update until rolling ends. Results are read
 * back from Game's static fields (side, scores, bestRuns, event, the message lines), so each test
 * relies on the setup restarting the match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * 9-ball's rules and the computer's aim, driven on Game while the canvas shows the menu.
 */
public class GameRulesTest {
    @Before
    public void versus() throws Exception {
        // Parks the canvas on the menu icon before Game is restarted under it.
        Emulator.menu();
        start(1, 3);
    }

    private static void start(int mode, int side2) {
        // Loading runs after start and before the potted flags are set, so the flags are not
        // undone by the loading steps.
        Game.start(0, 3, 1, mode, side2, true);
        Emulator.load();
        // Balls 1 to 9 start off the table; the tests rely on place putting back each ball they
        // position.
        for (int number = 1; number < 10; ++number) {
            Game.scene.balls[number].potted = true;
        }
    }

    private static void place(int number, int x, int y) {
        // Pixel coordinates go into the Hitbox; the asserts below read positions back shifted left
        // by 8, as 1/256 px.
        Game.scene.place(number, new Hitbox(x, y, false));
    }

    /** Strikes from where the cue ball lies towards (x, y) and lets the balls stop. */
    private static void shoot(int x, int y, int power) {
        Hitbox cue = Game.scene.ball.position;
        // The target is shifted to 1/256 px before the cue's fixed-point position is subtracted.
        // For example, a target at 50 px with the cue at 80 px gives 12800 - 20480 = -7680 on each
        // axis, a 45° shot up and left.
        Game.aim = Game.angleTo((x << 8) - cue.x, (y << 8) - cue.y);
        // Key 53 is pressed with argument 0 and released with argument 1; power is set between the
        // two calls so that the release strikes with it.
        Game.processKey(53, 0);
        Game.power = power;
        Game.processKey(53, 1);
        // The loop has no frame cap, so a roll that never stops would hang the test.
        while (Game.rolling) {
            Game.update();
        }
    }

    @Test
    public void aFoulPassesTheTurnAndRespotsTheCueBallAndTheNine() {
        // Ball 1 is still on the table and the cue hits the 9 first. The test expects a foul: the
        // turn passes to side 2, the message starts with the foul text, and the 9 comes back at
        // (85, 85) px.
        place(0, 80, 80);
        place(9, 50, 50);
        place(1, 120, 250);
        shoot(50, 50, 40);
        assertEquals(2, Game.side);
        assertTrue(EffectManager.messageLines[0].startsWith("犯规"));
        assertFalse(Game.scene.balls[9].potted);
        assertEquals(85 << 8, Game.scene.balls[9].position.x);
        assertEquals(85 << 8, Game.scene.balls[9].position.y);
        assertEquals(-1, Game.event);

        // The cue is sent straight into the top-left corner. The test expects it back on the table
        // at y = 234 px, with the turn returned to side 1.
        place(0, 40, 40);
        shoot(16, 16, 40);
        assertEquals(1, Game.side);
        assertFalse(Game.scene.ball.potted);
        assertEquals(234 << 8, Game.scene.ball.position.y);

        // Straight down the x = 85 line, which misses ball 1 at x = 120, so the turn passes again.
        place(0, 85, 200);
        shoot(85, 300, 30);
        assertEquals(2, Game.side);
    }

    @Test
    public void aLegalPotKeepsTheTurnAndScoresItsPlaceInTheRunAndAMissEndsIt() {
        // The run scores by position: the first pot adds 100 and the second adds 200, which makes
        // 300. A miss then passes the turn without changing the score.
        place(0, 80, 80);
        place(1, 50, 50);
        place(2, 130, 280);
        place(9, 120, 160);
        shoot(50, 50, 40);
        assertEquals(1, Game.side);
        assertEquals(100, Game.scores[1]);

        place(0, 105, 255);
        shoot(130, 280, 40);
        assertEquals(1, Game.side);
        assertEquals(300, Game.scores[1]);
        assertEquals(2, Game.bestRuns[1]);

        place(0, 40, 160);
        shoot(40, 300, 20);
        assertEquals(2, Game.side);
        assertEquals(300, Game.scores[1]);
        assertEquals(-1, Game.event);
    }

    @Test
    public void theNinePottedLegallyWinsForTheSideThatPotsIt() {
        // The side is set before the shot, so the win is credited to side 2.
        Game.side = 2;
        place(0, 80, 80);
        place(9, 50, 50);
        shoot(50, 50, 40);
        assertEquals(2, Game.getResult());
        assertEquals(1, Game.event);
    }

    @Test
    public void aPuzzleLevelIsLostByABallOutOfOrderOrThePottedCueBall() {
        // Puzzle starts whose ball layouts come from loading. The first expects ball 2 sunk out of
        // order and the second a potted cue ball, and both expect event 3.
        Game.start(2, 0, 2, 3, 2, false);
        Emulator.load();
        place(0, 100, 75);
        shoot(130, 45, 40);
        assertTrue(Game.scene.balls[2].potted);
        assertEquals(3, Game.event);

        Game.start(2, 0, 3, 3, 2, false);
        Emulator.load();
        place(0, 40, 40);
        shoot(16, 16, 40);
        assertTrue(Game.scene.ball.potted);
        assertEquals(3, Game.event);
    }

    @Test
    public void theComputerPotsTheLowestBallThroughTheStraightestPocket() {
        // A mode-0 start with side 2 to move puts the computer in play state 1. At most 300
        // updates are allowed for it to sink ball 1 and leave ball 2.
        start(0, 2);
        Game.side = 2;
        place(0, 90, 90);
        place(1, 60, 60);
        place(2, 140, 200);
        assertEquals(1, Game.getPlayState());
        for (int frame = 0; frame < 300 && !Game.scene.balls[1].potted; ++frame) {
            Game.update();
        }
        assertTrue(Game.scene.balls[1].potted);
        assertFalse(Game.scene.balls[2].potted);
    }
}
