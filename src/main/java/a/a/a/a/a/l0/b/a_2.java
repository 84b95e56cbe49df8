/*
 * Offers a static method that takes an exception and does nothing with it.
 */
package a.a.a.a.a.l0.b;

public final class a_2 {

    public static void a(Exception ex) {
    }
}
