/*
 * Holds how a texture is sampled: one filter mode and separate wrap modes for the S and T axes.
 * The static block builds the only default instance, with NEAREST filtering and CLAMP on both
 * axes. Texture.applySampler reads the three getters to set GL texture parameters, and builder
 * methods throw UnsupportedOperationException.
 */
package com.renvinor.render;

public final class Sampler extends
        com.google.protobuf.GeneratedMessageLite implements SamplerOrBuilder {
    private Sampler(boolean noInit) {
    }

    private static final Sampler defaultInstance;
    static {
        defaultInstance = new Sampler(true);
        defaultInstance.initFields();
    }

    public static Sampler getDefaultInstance() {
        return defaultInstance;
    }

    private void initFields() {
        filter_ = FilterMode.NEAREST;
        wrapS_ = WrapMode.CLAMP;
        wrapT_ = WrapMode.CLAMP;
    }

    private FilterMode filter_;

    /**
     * S is the horizontal texture coordinate and T the vertical one.
     */
    private WrapMode wrapS_;

    private WrapMode wrapT_;

    private byte memoizedIsInitialized = -1;

    private int memoizedSerializedSize = -1;

    public com.renvinor.render.FilterMode getFilter() {
        return filter_;
    }

    public com.renvinor.render.WrapMode getWrapS() {
        return wrapS_;
    }

    public com.renvinor.render.WrapMode getWrapT() {
        return wrapT_;
    }

	public Sampler getDefaultInstanceForType() {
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
