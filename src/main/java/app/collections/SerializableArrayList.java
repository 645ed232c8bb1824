/*
 * Array list marked Serializable, with first and last accessors that return null instead of
 * throwing on an empty list.
 */
package app.collections;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class SerializableArrayList<E> extends ArrayList<E> implements Serializable {
    public SerializableArrayList(@NonNull Collection<? extends E> collection) {
        super(collection);
    }

    public SerializableArrayList() {

    }

    /**
     * A stored null element and an empty list both yield null here.
     */
    public E getFirst() {
        return !this.isEmpty() ? get(0) : null;
    }

    public E getLast() {
        return !this.isEmpty() ? get(super.size() - 1) : null;
    }
}
