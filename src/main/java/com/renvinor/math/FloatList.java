/*
 * Growable float array. Vertices, texture coordinates and four-value tuples are appended in place
 * and then copied into native-order direct FloatBuffers for GL. clear only resets the count, so
 * the backing array and its capacity are reused.
 */
package com.renvinor.math;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Growable float array that hands out direct buffers for GL client arrays.
 */
public class FloatList {
	private float[] data = new float[16];
	private int size;

	public void clear() {
		size = 0;
	}

	public int size() {
		return size;
	}

	/**
	 * Grows to the larger of the needed size and double the capacity. For example, at size 16 with
	 * capacity 16, reserving 3 gives max(19, 32) = 32.
	 */
	public void reserve(int count) {
		if (size + count > data.length) {
			float[] grown = new float[Math.max(size + count, data.length * 2)];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
	}

	public void add(float x, float y, float z) {
		reserve(3);
		data[size++] = x;
		data[size++] = y;
		data[size++] = z;
	}

	public void addVertex(float x, float y, float z) {
		add(x, y, z);
	}

	public void addVec3(float x, float y, float z) {
		add(x, y, z);
	}

	public void addTexCoord(float u, float v) {
		reserve(2);
		data[size++] = u;
		data[size++] = v;
	}

	public void addVec2(float u, float v) {
		addTexCoord(u, v);
	}

	public void add(float a, float b, float c, float d) {
		reserve(4);
		data[size++] = a;
		data[size++] = b;
		data[size++] = c;
		data[size++] = d;
	}

	/**
	 * Copies the first count entries of values; count must not exceed values.length.
	 */
	public void add(float[] values, int count) {
		reserve(count);
		System.arraycopy(values, 0, data, size, count);
		size += count;
	}

	/**
	 * Copies count floats from offset into a direct buffer.
	 */
	public FloatBuffer subBuffer(int offset, int count) {
		// Each float needs 4 bytes, and native byte order is what GL expects for client arrays.
		FloatBuffer buffer = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(data, offset, count);
		// Rewinds the buffer after put, so a reader starts at the first copied float.
		buffer.position(0);
		return buffer;
	}

	/**
	 * view, asBuffer and getBuffer all return a fresh copy through subBuffer, so the result does
	 * not track later appends.
	 */
	public FloatBuffer view(int offset, int count) {
		return subBuffer(offset, count);
	}

	public FloatBuffer asBuffer(int offset, int count) {
		return subBuffer(offset, count);
	}

	public FloatBuffer getBuffer(int offset, int count) {
		return subBuffer(offset, count);
	}

	/**
	 * Returns the backing array itself; only the first size() entries are valid, and a later
	 * growth replaces the array.
	 */
	public float[] getData() {
		return data;
	}
}
