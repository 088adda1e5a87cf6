package com.renvinor.geometry;

/**
 * Wrapper around a byte[] containing raw data.
 */
public class RawData {
	/**
	 * The array is stored and handed out without copying, so every holder shares it.
	 */
	private final byte[] data;
	
	public RawData(byte[] data) {
		this.data = data;
	}
	
	public byte[] getData() {
		return data;
	}
}
