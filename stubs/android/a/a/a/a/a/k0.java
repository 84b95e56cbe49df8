/*
 * Stand-in for the obfuscated a.a.a.a.a.k0 (a tracker factory's builder step), with just what y1
 * uses: a() builds the tracker.
 */
package a.a.a.a.a;

interface k0 {

    a.a.a.a.a.l0.c.a_2 a();
}
