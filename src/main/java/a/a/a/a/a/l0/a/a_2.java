/*
 * Provides a static method that takes any object and does nothing with it.
 */
package a.a.a.a.a.l0.a;

public final class a_2 {

    public static void a(Object o) {
    }
}
