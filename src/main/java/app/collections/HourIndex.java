package app.collections;

import android.util.SparseIntArray;

import java.io.Serializable;

/**
 * A SparseIntArray marked Serializable; it adds no members of its own.
 */
public class HourIndex extends SparseIntArray implements Serializable {

}
