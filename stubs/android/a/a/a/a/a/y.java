/*
 * Stand-in for the obfuscated a.a.a.a.a.y (tracker settings), with just what y1 uses: b() tells
 * whether logging is on.
 */
package a.a.a.a.a;

class y {

    private final boolean logging;

    y(boolean logging) {
        this.logging = logging;
    }

    boolean b() {
        return logging;
    }
}
