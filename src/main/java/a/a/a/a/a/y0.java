/*
 * Declares an empty package-private class with no members.
 */
package a.a.a.a.a;

class y0 {}
