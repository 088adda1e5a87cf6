/*
 * Holds one texture's source: a name, a pixel format, base width and height, a Sampler and a list
 * of image byte strings, one per mip level starting at full size. The static block builds the only
 * default instance with an empty name, JPEG format, 0 by 0 size, the default Sampler and an empty,
 * immutable image list. Texture reads the getters to upload levels and choose sampling.
 */
package com.renvinor.render;

public final class TextureData extends
		com.google.protobuf.GeneratedMessageLite implements
		TextureDataOrBuilder {

	private TextureData(boolean noInit) {
	}

	private static final TextureData defaultInstance;
	
	static {
		defaultInstance = new TextureData(true);
		defaultInstance.initFields();
	}

	private void initFields() {
		name_ = "";
		format_ = com.renvinor.render.TextureFormat.JPEG;
		width_ = 0;
		height_ = 0;
		sampler_ = com.renvinor.render.Sampler.getDefaultInstance();
		images_ = java.util.Collections.emptyList();
	}
	
	private byte memoizedIsInitialized = -1;
	private int memoizedSerializedSize = -1;

	private Object name_;

	private com.renvinor.render.TextureFormat format_;

	private int width_;

	private int height_;

	private com.renvinor.render.Sampler sampler_;

	private java.util.List<com.google.protobuf.ByteString> images_;

	/**
	 * An index outside 0 to getImagesCount() - 1 throws IndexOutOfBoundsException from the list.
	 */
	public com.google.protobuf.ByteString getImages(int index) {
		return images_.get(index);
	}

	public com.renvinor.render.TextureFormat getFormat() {
		return format_;
	}

	public int getWidth() {
		return width_;
	}

	public int getHeight() {
		return height_;
	}

	public com.renvinor.render.Sampler getSampler() {
		return sampler_;
	}

	public int getImagesCount() {
		return images_.size();
	}

	public TextureData getDefaultInstanceForType() {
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
