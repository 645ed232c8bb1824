package app.collections;

import android.util.SparseIntArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A SparseIntArray marked Serializable. Its entries live in the parent's fields, which Java
 * serialization skips, so they are written and read here.
 */
public class HourIndex extends SparseIntArray implements Serializable {

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            out.writeInt(keyAt(i));
            out.writeInt(valueAt(i));
        }
    }

    private void readObject(ObjectInputStream in) throws IOException {
        for (int count = in.readInt(); count > 0; count--) {
            put(in.readInt(), in.readInt());
        }
    }
}
