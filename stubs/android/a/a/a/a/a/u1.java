/*
 * Stand-in for the obfuscated a.a.a.a.a.u1 (the tracker factory), with just what y1 uses: the
 * object it hands to each new tracker in field b.
 */
package a.a.a.a.a;

class u1 {

    final Object b;

    u1(Object b) {
        this.b = b;
    }
}
