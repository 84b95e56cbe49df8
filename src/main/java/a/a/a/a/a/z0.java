/*
 * Makes a ViewGroup iterable: each iterator() call returns a new a1 built around this wrapper.
 */
package a.a.a.a.a;

import android.view.ViewGroup;

import java.util.Iterator;

class z0 implements Iterable {
    final ViewGroup a;

    z0(ViewGroup viewGroup) {
        super();
        this.a = viewGroup;
    }

    @Override
    public Iterator iterator() {
        return new a1(this);
    }
}
