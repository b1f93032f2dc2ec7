public final class Options {
    // Picks the second set of Banner texts.
    public static boolean altText;
}
