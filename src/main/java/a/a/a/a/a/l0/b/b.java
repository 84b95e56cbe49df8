/*
 * Declares a checked exception type that adds no fields, constructors or methods.
 */
package a.a.a.a.a.l0.b;

public class b extends Exception {
}
