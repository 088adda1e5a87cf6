/*
 * Holds one RGBA color as four floats in a protocol buffers lite message; the static block builds
 * the single default instance with every channel at 0, and the private constructor leaves that
 * instance as the only one reachable here.
 */
package com.renvinor.render;

public final class Color extends com.google.protobuf.GeneratedMessageLite
		implements ColorOrBuilder {
	private Color(boolean noInit) {
	}

	private static final Color defaultInstance;
	static {
		defaultInstance = new Color(true);
		defaultInstance.initFields();
	}

	public static Color getDefaultInstance() {
		return defaultInstance;
	}

	private void initFields() {
		red_ = 0F;
		green_ = 0F;
		blue_ = 0F;
		alpha_ = 0F;
	}

	private byte memoizedIsInitialized = -1;

	private float red_;
	private float green_;
	private float blue_;
	private float alpha_;
	private int memoizedSerializedSize = -1;

	public Color getDefaultInstanceForType() {
		return defaultInstance;
	}

	public final boolean isInitialized() {
		return true;
	}

	public int getSerializedSize() {
		return 0;
	}

	public void writeTo(com.google.protobuf.CodedOutputStream output) {
	}

	/**
	 * Builders are not supported here; both builder methods throw UnsupportedOperationException.
	 */
	public com.google.protobuf.MessageLite.Builder newBuilderForType() {
		throw new UnsupportedOperationException();
	}

	public com.google.protobuf.MessageLite.Builder toBuilder() {
		throw new UnsupportedOperationException();
	}
}
