package com.zenrevan.a;

/**
 * Reveals the strings that the sources keep hidden. This copy holds none of them, so every
 * hidden string is returned as it is given.
 */
public final class a_2 {
    private a_2() {
    }

    public static String a(String s) {
        return s;
    }
}
