/*
 * A weak reference whose equality and hash follow its referent, so references to equal live
 * objects compare equal in collections.
 */
package com.dordarex.jvision.overlay.localizer;

import java.lang.ref.WeakReference;

public class MyWeakReference<T> extends WeakReference<T> {

    MyWeakReference(T referent) {
        super(referent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        T compare = null;
        T t = super.get();

        // Two references are equal only while both referents are alive; against any other object,
        // it is equal only to the very same referent instance.
        if ((obj instanceof MyWeakReference)) {
            compare = (T) ((MyWeakReference) obj).get();
            if ((t != null) && (compare != null)) {
                if (t == compare) {
                    return true;
                }
                return t.equals(compare);
            } else {
                return false;
            }
        } else {
            return obj == t;
        }
    }

    @Override
    public int hashCode() {
        T object = super.get();
        if (object != null) {
            return object.hashCode();
        }
        return 0;
    }
}
