package com.renvinor.math;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Growable byte array that hands out direct buffers for GL client arrays.
 */
public class ByteList {
	private byte[] data = new byte[16];
	private int size;

	public void clear() {
		size = 0;
	}

	public void reserve(int count) {
		if (size + count > data.length) {
			byte[] grown = new byte[Math.max(size + count, data.length * 2)];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
	}

	public void add(byte a, byte b, byte c, byte d) {
		reserve(4);
		data[size++] = a;
		data[size++] = b;
		data[size++] = c;
		data[size++] = d;
	}

	public void addColor(byte r, byte g, byte b, byte a) {
		add(r, g, b, a);
	}

	/**
	 * Copies count bytes from offset into a direct buffer.
	 */
	public ByteBuffer subBuffer(int offset, int count) {
		ByteBuffer buffer = ByteBuffer.allocateDirect(count).order(ByteOrder.nativeOrder());
		buffer.put(data, offset, count);
		buffer.position(0);
		return buffer;
	}

	public ByteBuffer view(int offset, int count) {
		return subBuffer(offset, count);
	}
}
