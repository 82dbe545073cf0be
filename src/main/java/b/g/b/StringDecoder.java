package b.g.b;

/**
 * Reveals the strings that the sources keep hidden. This copy holds none of them, so every
 * hidden string is returned as it is given.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(String s) {
        return s;
    }
}
