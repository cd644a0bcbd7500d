/*
 * Reads unsigned and signed big-endian values from a byte array, moving position past each one.
 * Values of one to four bytes are built by shifting and adding.
 */
package net.zenverix.client.crypto;

/**
 * Big-endian reads over a byte array; position is the index of the next byte read.
 */
public final class Buffer {

	public byte[] payload;

	public int position;

	public Buffer(byte[] payload) {
		this.payload = payload;
		this.position = 0;
	}

	public int readUnsignedByte() {
		// Masking gives 0 to 255, where readByte gives -128 to 127.
		return payload[position++] & 0xff;
	}

	public byte readByte() {
		return payload[position++];
	}

	public int readUnsignedShort() {
		position += 2;
		// Bytes 0x12, 0x34 give 0x1234, which is 4660. position moves before the bytes are read,
		// so a read past the end throws with position already advanced.
		return ((payload[position - 2] & 0xff) << 8) + (payload[position - 1] & 0xff);
	}

	public int readUnsignedMedium() {
		position += 3;
		return ((payload[position - 3] & 0xff) << 16) + ((payload[position - 2] & 0xff) << 8)
				+ (payload[position - 1] & 0xff);
	}

	public int readInt() {
		position += 4;
		// The top byte's shift makes the result signed: a first byte of 0xFF gives a negative
		// value.
		return ((payload[position - 4] & 0xff) << 24) + ((payload[position - 3] & 0xff) << 16)
				+ ((payload[position - 2] & 0xff) << 8) + (payload[position - 1] & 0xff);
	}
}
