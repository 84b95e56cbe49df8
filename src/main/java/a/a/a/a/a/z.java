/*
 * Declares an interface with two void actions, a boolean query and a long query.
 */
package a.a.a.a.a;

public interface z {

    void a();

    void b();

    boolean c();

    long d();
}
