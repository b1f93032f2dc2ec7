import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts TestMidlet once per test JVM in the headless emulator, as the phone would, and reads the
 * canvas's screen state.
 */
public final class Emulator {
    static final int CONFIRM = 53;
    static final int BACK = -7;
    static final int LEFT = 52;
    static final int RIGHT = 54;
    static final int UP = 50;
    static final int DOWN = 56;

    static void start() throws Exception {
        if (BilliardCanvas.getInstance() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TestMidlet"});
            for (int wait = 0; wait < 200 && state() == 0; ++wait) {
                Thread.sleep(50);
            }
        }
    }

    /** Started, past the splashes and the sound question (sound off), on the menu's first icon. */
    static void menu() throws Exception {
        start();
        for (int wait = 0; wait < 400 && state() < 500; ++wait) {
            Thread.sleep(50);
        }
        if (state() == 500) {
            press(BACK);
        }
        Field index = BilliardCanvas.class.getDeclaredField("menuIndex");
        index.setAccessible(true);
        index.setByte(null, (byte)0);
        BilliardCanvas.setState((byte)7, (byte)8);
    }

    static int state() throws Exception {
        return read("state") * 100 + read("subState");
    }

    static int read(String name) throws Exception {
        Field field = BilliardCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Number)field.get(null)).intValue();
    }

    /** Waits up to the given seconds for the state (state * 100 + subState). */
    static boolean waitFor(int wanted, int seconds) throws Exception {
        for (int wait = 0; wait < seconds * 20; ++wait) {
            if (state() == wanted) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    static void press(int key) {
        BilliardCanvas.getInstance().keyPressed(key);
        BilliardCanvas.getInstance().keyReleased(key);
    }

    /** Runs the loading steps the loading screen would run. */
    static void load() {
        for (int step = 0; step < Game.getLoadStepCount(); ++step) {
            Game.loadStep(step);
        }
    }

    /** Puts the ball 30 px in front of the top-left pocket, the cue ball behind it, and strikes through the keys. */
    static void pot(int number) throws Exception {
        Game.scene.place(number, new Hitbox(50, 50, false));
        Game.scene.place(0, new Hitbox(80, 80, false));
        Game.aim = Game.angleTo(-1, -1);
        BilliardCanvas.getInstance().keyPressed(CONFIRM);
        Thread.sleep(700);
        BilliardCanvas.getInstance().keyReleased(CONFIRM);
    }
}
