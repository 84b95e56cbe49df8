/*
 * Stand-in for the obfuscated a.a.a.a.a.l0.c.a_2 (a tracker handle), with just what y1 uses:
 * b(q) wraps a tracker.
 */
package a.a.a.a.a.l0.c;

import a.a.a.a.a.q;

public final class a_2 {

    private final q a;

    private a_2(q tracker) {
        this.a = tracker;
    }

    public static a_2 b(q tracker) {
        return new a_2(tracker);
    }
}
