/**
 * Writes the given text as one line to standard output.
 */
public final class Log {
    public static void log(String text) {

        System.out.println(text);

    }
}
