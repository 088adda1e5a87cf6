/*
 * Describes where a surface color comes from: a ColorSource choice, a Color value and a texture
 * name. The static block creates the shared default instance, set to COLOR with the all-zero
 * default Color and an empty texture name. The private constructor leaves it as the only instance
 * obtainable here, and both builder methods throw UnsupportedOperationException.
 */
package com.renvinor.render;

public final class ColorProperties extends
        com.google.protobuf.GeneratedMessageLite implements
        ColorPropertiesOrBuilder {
    private ColorProperties(boolean noInit) {

    }
    private static final ColorProperties defaultInstance;
    static {
        defaultInstance = new ColorProperties(true);
        defaultInstance.initFields();
    }
    public static ColorProperties getDefaultInstance() {
        return defaultInstance;
    }
    private void initFields() {
        colorSource_ = com.renvinor.render.ColorSource.COLOR;
        // Shares Color's single default instance rather than creating a new one.
        color_ = com.renvinor.render.Color.getDefaultInstance();
        textureName_ = "";
    }
    private byte memoizedIsInitialized = -1;

    private ColorSource colorSource_;
    private int memoizedSerializedSize = -1;

    private com.renvinor.render.Color color_;

    private Object textureName_;

	public ColorProperties getDefaultInstanceForType() {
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

	public com.google.protobuf.MessageLite.Builder newBuilderForType() {
		throw new UnsupportedOperationException();
	}

	public com.google.protobuf.MessageLite.Builder toBuilder() {
		throw new UnsupportedOperationException();
	}
}
