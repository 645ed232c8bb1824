package app.collections;

import androidx.collection.a_2;

import java.io.Serializable;

/**
 * Adds Serializable to a_2 and restricts keys and values to Serializable types.
 */
public class SerializableArrayMap<K extends Serializable, V extends Serializable> extends a_2<K, V> implements Serializable {

}
