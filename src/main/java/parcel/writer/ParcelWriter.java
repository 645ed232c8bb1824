/*
 * Writes typed fields into an Android Parcel as a tagged, length-prefixed layout. Every field
 * begins with an int whose low 16 bits hold the field id. Fixed-width values put their byte size
 * in the high 16 bits. Variable-width values set the high bits to 0xffff and follow with a size
 * int that is filled in after the payload is written. Callers open an outer section with
 * beginObjectHeader, write fields with the typed methods, then pass the returned position to
 * finishObjectHeader to backfill the total size. Boxed, array, list and object writers skip a null
 * value unless writeNullItems is set, in which case they emit a header with size 0.
 */
package parcel.writer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * This class provides ways to write typed fields to parcels.
 */
public class ParcelWriter {

    /**
     * Byte size of an int, float, boolean or byte field, each stored as one four-byte Parcel
     * value.
     */
    public static final int BYTE_LENGTH = 4;

    /**
     * Byte size of a long or double field.
     */
    public static final int LONG_BYTE_LENGTH = 8;

    /**
     * The returned position lies just after the size placeholder; it must be kept and handed to
     * finishObjectHeader, since the placeholder stays 0 until then.
     */
    public static int beginObjectHeader(final Parcel out) {
        return writeSectionStart(out, 20293);
    }

    /**
     * Call this only after every field is written, because the section size is taken as the
     * current position minus start.
     */
    public static void finishObjectHeader(final Parcel out, final int start) {
        writeSectionEnd(out, start);
    }

    public static void writeBoolean(final Parcel out, final int id, final boolean val) {
        // With id 3 the header is 3 | (4 << 16) = 0x00040003.
        writeHeader(out, id, BYTE_LENGTH);
        out.writeInt(val ? 1 : 0);
    }

    public static void writeBooleanObject(
            final Parcel out,
            final int id,
            final Boolean val,
            final boolean writeNullItems) {
        // A null value is dropped entirely, or, with writeNullItems, leaves only a header of size
        // 0 and no payload.
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }
        writeHeader(out, id, BYTE_LENGTH);
        out.writeInt(val ? 1 : 0);
    }

    public static void writeBundle(
            final Parcel out,
            final int id,
            final Bundle bundle,
            final boolean writeNullItems) {
        if (bundle == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }

        // The bundle's length is not known in advance, so it goes in a section whose size is
        // backfilled.
        final int start = writeSectionStart(out, id);
        out.writeBundle(bundle);
        writeSectionEnd(out, start);
    }

    public static void writeByte(final Parcel out, final int id, final byte val) {
        // The byte is widened to an int, so it takes four bytes and keeps its sign; -1 is written
        // as 0xffffffff.
        writeHeader(out, id, BYTE_LENGTH);
        out.writeInt(val);
    }

    public static void writeByteArray(
            final Parcel out,
            final int id,
            final byte[] val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }
        final int start = writeSectionStart(out, id);
        // Parcel.writeByteArray adds its own length prefix inside the section.
        out.writeByteArray(val);
        writeSectionEnd(out, start);
    }

    public static void writeDouble(final Parcel out, final int id, final double val) {
        writeHeader(out, id, LONG_BYTE_LENGTH);
        out.writeDouble(val);
    }

    public static void writeDoubleObject(
            final Parcel out,
            final int id,
            final Double val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }

        writeHeader(out, id, LONG_BYTE_LENGTH);
        out.writeDouble(val);
    }

    public static void writeFloat(final Parcel out, final int id, final float val) {
        writeHeader(out, id, BYTE_LENGTH);
        out.writeFloat(val);
    }

    public static void writeFloatObject(
            final Parcel out,
            final int id,
            final Float val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }
        writeHeader(out, id, BYTE_LENGTH);
        out.writeFloat(val);
    }

    public static void writeBinder(
            final Parcel out,
            final int id,
            final IBinder val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }
        final int start = writeSectionStart(out, id);
        out.writeStrongBinder(val);
        writeSectionEnd(out, start);
    }

    public static void writeInt(final Parcel out, final int id, final int val) {
        writeHeader(out, id, BYTE_LENGTH);
        out.writeInt(val);
    }

    public static void writeIntArray(
            final Parcel out,
            final int id,
            final int[] val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }
        final int start = writeSectionStart(out, id);
        out.writeIntArray(val);
        writeSectionEnd(out, start);
    }

    public static void writeIntList(
            final Parcel out,
            final int id,
            final List<Integer> val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }

        // The list is written by hand as a count followed by one int per element, all within one
        // section.
        final int start = writeSectionStart(out, id);

        final int len = val.size();
        out.writeInt(len);
        for (int i = 0; i < len; ++i) {
            // A null element fails with NullPointerException on unboxing.
            out.writeInt(val.get(i));
        }

        writeSectionEnd(out, start);
    }

    public static void writeIntegerObject(
            final Parcel out,
            final int id,
            final Integer val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }

        writeHeader(out, id, BYTE_LENGTH);
        out.writeInt(val);
    }

    public static void writeList(
            final Parcel out,
            final int id,
            final List val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }

        final int start = writeSectionStart(out, id);
        // Parcel.writeList tags each element with its type, so elements must be values it supports
        // or it throws.
        out.writeList(val);
        writeSectionEnd(out, start);
    }

    public static void writeLong(final Parcel out, final int id, final long val) {
        writeHeader(out, id, LONG_BYTE_LENGTH);
        out.writeLong(val);
    }

    public static void writeLongObject(
            final Parcel out,
            final int id,
            final Long val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }

        writeHeader(out, id, LONG_BYTE_LENGTH);
        out.writeLong(val);
    }

    public static void writeParcelable(
            final Parcel out,
            final int id,
            final Parcelable val,
            final int parcelableFlags,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }
        final int start = writeSectionStart(out, id);
        // The item writes itself straight into the parcel, and the section size covers whatever it
        // wrote.
        val.writeToParcel(out, parcelableFlags);
        writeSectionEnd(out, start);
    }

    public static void writeString(
            final Parcel out,
            final int id,
            final String val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }
        final int start = writeSectionStart(out, id);
        out.writeString(val);
        writeSectionEnd(out, start);
    }

    public static void writeStringArray(
            final Parcel out,
            final int id,
            final String[] val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }
        final int start = writeSectionStart(out, id);
        out.writeStringArray(val);
        writeSectionEnd(out, start);
    }

    public static void writeStringList(
            final Parcel out,
            final int id,
            final List<String> val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }
        final int start = writeSectionStart(out, id);
        out.writeStringList(val);
        writeSectionEnd(out, start);
    }

    public static <T extends Parcelable> void writeParcelableArray(
            final Parcel out,
            final int id,
            final T[] val,
            final int parcelableFlags,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }

        final int start = writeSectionStart(out, id);

        // Layout is a count, then for each element either 0 for null or a size-prefixed item.
        final int len = val.length;
        out.writeInt(len);
        for (int i = 0; i < len; ++i) {
            final T item = val[i];
            if (item == null) {
                out.writeInt(0);
            } else {
                writeParcelableWithSize(out, item, parcelableFlags);
            }
        }

        writeSectionEnd(out, start);
    }

    public static <T extends Parcelable> void writeParcelableList(
            final Parcel out,
            final int id,
            final List<T> val,
            final boolean writeNullItems) {
        if (val == null) {
            if (writeNullItems) {
                writeHeader(out, id, 0);
            }
            return;
        }

        final int start = writeSectionStart(out, id);

        final int len = val.size();
        out.writeInt(len);
        for (int i = 0; i < len; ++i) {
            final T item = val.get(i);
            if (item == null) {
                out.writeInt(0);
            } else {
                // Items are always written with flags 0, as this method takes no flags parameter.
                writeParcelableWithSize(out, item, 0);
            }
        }

        writeSectionEnd(out, start);
    }

    // Writes a presence marker, then the item, then goes back to replace the marker with the item's byte size.
    private static void writeParcelableWithSize(
            final Parcel out,
            final Parcelable item,
            final int parcelableFlags) {
        // Remembers where the marker goes so it can be overwritten once the item's length is
        // known.
        final int sizePos = out.dataPosition();
        // Placeholder that is replaced below, so the stored value ends up being the item's size,
        // not 1.
        out.writeInt(1);
        final int start = out.dataPosition();
        item.writeToParcel(out, parcelableFlags);
        final int end = out.dataPosition();
        out.setDataPosition(sizePos);
        // Example: an item written from position 40 to 52 gives a size of 12, stored at position
        // 36.
        out.writeInt(end - start);
        // Returning to the end lets the next write follow the item instead of overwriting it.
        out.setDataPosition(end);
    }

    private static int writeSectionStart(final Parcel out, final int id) {
        // Setting the high 16 bits to 0xffff marks a header followed by a separate size int; id 5
        // becomes 0xffff0005.
        out.writeInt(id | 0xffff0000);
        // Placeholder for the section size, filled in by writeSectionEnd.
        out.writeInt(0);
        // The returned position is where the payload begins.
        return out.dataPosition();
    }

    private static void writeSectionEnd(final Parcel out, final int start) {
        // Example: with start 8 and the payload ending at 20, 12 is written at position 4, then
        // the position goes back to 20.
        final int end = out.dataPosition();
        // The size int sits directly before start, so stepping back four bytes lands on the
        // placeholder.
        out.setDataPosition(start - BYTE_LENGTH);
        out.writeInt(end - start);
        // Restoring the end position keeps later fields from overwriting the payload.
        out.setDataPosition(end);
    }

    private static void writeHeader(final Parcel out, final int id, final int size) {
        // Id and size share one int, so the id must fit in the low 16 bits and the size in the
        // high 16; size 0 marks a null field.
        out.writeInt(id | (size << 16));
    }

}
