/*
 * One shared Random; computerShot draws its aim error from it.
 */
import java.util.Random;

public final class RandomUtil {
    private static Random random = new Random();

    /**
     * 0 to n - 1.
     */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }
}
