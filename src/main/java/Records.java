/*
 * Keeps each belle's total story score as four ints in a record through ResourceLoader. load fills
 * the totals when the record is there, and exists reports whether it was; create writes zeros, and
 * addScore saves after every change.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Each belle's total story score, kept in RMS as four ints.
 */
public final class Records {
    private static final String STORE = "records";
    private static int[] totals = new int[4];
    private static boolean found;
    // Side 1's score in the last game
    public static int score;

    public static void load() {
        byte[] data = ResourceLoader.loadRecord(STORE);
        // found tells whether loadRecord gave data; with none, the totals keep their values.
        found = data != null;
        if (found) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            try {
                for (int belle = 0; belle < totals.length; ++belle) {
                    totals[belle] = in.readInt();
                }
            } catch (IOException ignored) {
                ;
            }
        }
    }

    public static boolean exists() {
        return found;
    }

    public static void create() {
        totals = new int[4];
        save();
    }

    public static int getTotalScore(int belle) {
        return totals[belle];
    }

    public static void addScore(int belle, int points) {
        totals[belle] += points;
        save();
    }

    private static void save() {
        // Four ints, 16 bytes, in the order load reads them.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int belle = 0; belle < totals.length; ++belle) {
                out.writeInt(totals[belle]);
            }
        } catch (IOException ignored) {
            ;
        }
        ResourceLoader.saveRecord(STORE, bytes.toByteArray());
    }
}
