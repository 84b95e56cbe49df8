/*
 * Stand-in for the obfuscated a.a.a.a.a.a1: the iterator z0 hands out, walking the children of
 * z0's ViewGroup in order.
 */
package a.a.a.a.a;

import android.view.View;

import java.util.Iterator;
import java.util.NoSuchElementException;

class a1 implements Iterator<View> {

    private final z0 a;
    private int b = 0;

    a1(z0 iterable) {
        this.a = iterable;
    }

    @Override
    public boolean hasNext() {
        return b < a.a.getChildCount();
    }

    @Override
    public View next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return a.a.getChildAt(b++);
    }
}
