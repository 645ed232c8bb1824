package app.collections;

import androidx.collection.ArrayMap;

import java.io.Serializable;

/**
 * Adds Serializable to ArrayMap and restricts keys and values to Serializable types.
 */
public class SerializableArrayMap<K extends Serializable, V extends Serializable> extends ArrayMap<K, V> implements Serializable {

}
