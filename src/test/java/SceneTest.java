/*
 * Tests Scene's physics on SpriteSheet's table outline without the emulator. Each case builds a
 * new Scene, places balls in pixels and calls shoot with x and y velocities in 1/256 px per frame
 * plus a spin index. It then calls step until it returns false and checks pots, first contact,
 * speed transfer, cushion bounds and ball overlap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The table's physics on SpriteSheet's table outline, without the emulator.
 */
public class SceneTest {
    private Scene table() {
        SpriteSheet sheet = new SpriteSheet(null);
        sheet.loadTables();
        return new Scene(sheet);
    }

    /**
     * Counts frames until step reports no motion; there is no cap, so a scene that never settles
     * hangs here.
     */
    private int roll(Scene scene) {
        int frames = 0;
        while (scene.step()) {
            ++frames;
        }
        return frames;
    }

    private static Hitbox at(int x, int y) {
        return new Hitbox(x, y, false);
    }

    @Test
    public void aStraightShotPotsTheBallInFrontOfACornerPocket() {
        Scene scene = table();
        scene.place(0, at(80, 80));
        scene.place(1, at(50, 50));
        // Equal negative velocities aim at 45° from (80, 80) through ball 1 at (50, 50) into the
        // top-left corner.
        scene.shoot(-1500, -1500, 0);
        roll(scene);
        assertTrue(scene.balls[1].potted);
        assertFalse(scene.ball.potted);
        assertEquals(1, scene.firstHit);
        assertEquals(1, scene.droppedCount);
    }

    @Test
    public void aHeadOnHitPassesTheSpeedAndSpinActsAfterTheContact() {
        int[] cueEnds = new int[3];
        // Spin 0 is plain, 1 is follow and 2 is draw, as the comment below states. Each case steps
        // only until first contact to check speeds at impact.
        for (int spin = 0; spin < 3; ++spin) {
            Scene scene = table();
            scene.place(0, at(85, 250));
            scene.place(1, at(85, 220));
            scene.shoot(0, -1500, spin);
            while (scene.firstHit == 0) {
                scene.step();
            }
            // At least 1100 of the cue's 1500 speed must pass to ball 1, and a plain hit must
            // leave the cue under 100.
            assertTrue(scene.balls[1].vy < -1100);
            if (spin == 0) {
                assertTrue(Math.abs(scene.ball.vy) < 100);
            }
            roll(scene);
            cueEnds[spin] = scene.ball.position.y;
        }
        // follow runs on up the table, draw comes back
        assertTrue(cueEnds[1] < cueEnds[0] - 2560);
        assertTrue(cueEnds[2] > cueEnds[0] + 2560);
    }

    @Test
    public void ballsBounceOffCushionsAndStopWithoutPassingThroughAnything() {
        // 52 shots, one every 7°, each at MAX_SPEED; each must settle in under 200 frames.
        for (int angle = 0; angle < 360; angle += 7) {
            Scene scene = table();
            scene.place(0, at(85, 234));
            scene.place(1, at(85, 85));
            scene.place(2, at(120, 160));
            double radians = Math.toRadians(angle);
            scene.shoot((int)(Math.cos(radians) * Scene.MAX_SPEED), (int)(Math.sin(radians) * Scene.MAX_SPEED), 0);
            assertTrue(roll(scene) < 200);
            for (int first = 0; first < 3; ++first) {
                Scene.Ball b = scene.balls[first];
                if (!b.potted) {
                    // Unpotted centres must stay inside 21..154 px by 21..304 px with 1200 (about
                    // 4.7 px) to spare, and any two must stay more than 2400 apart.
                    assertTrue(b.position.x >= 21 * 256 + 1200 && b.position.x <= 154 * 256 - 1200);
                    assertTrue(b.position.y >= 21 * 256 + 1200 && b.position.y <= 304 * 256 - 1200);
                    for (int second = first + 1; second < 3; ++second) {
                        Scene.Ball other = scene.balls[second];
                        assertTrue(other.potted || Scene.length(b.position.x - other.position.x, b.position.y - other.position.y) > 2400);
                    }
                }
            }
        }
    }
}
