/*
 * Copies a slice of a byte array at construction, and getData returns that internal array itself,
 * not a fresh copy.
 */
package util.bytes;

import Pc.ByteContainer;

public class ByteArrayHolder implements ByteContainer {

	private byte[] data;

	public ByteArrayHolder(byte[] array) {
		this(array, 0, array.length);
	}
	public ByteArrayHolder(byte[] array, int offset, int length) {
	  byte[] out = new byte[length];
  	System.arraycopy(array, offset, out, 0, out.length);
  	data = out;
	}

	public byte[] getData() {
		return this.data;
	}
}
