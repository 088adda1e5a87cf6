/*
 * Describes a material: a name, a shading mode, a cull mode, ambient, diffuse and specular color
 * properties, and a depth-mask flag. The static block builds the default instance with an empty
 * name, CONSTANT shading, no culling and depth masking off. All three color slots point at the
 * same shared ColorProperties default. Builder methods throw UnsupportedOperationException, and
 * the constructor is private, so no other instance can be made through this class.
 */
package com.renvinor.render;

public final class MaterialDefinition extends
		com.google.protobuf.GeneratedMessageLite implements
		MaterialDefinitionOrBuilder {

	private static final MaterialDefinition defaultInstance;
	static {
		defaultInstance = new MaterialDefinition(true);
		defaultInstance.initFields();
	}

	private MaterialDefinition(boolean noInit) {
	}

	private void initFields() {
		name_ = "";
		shadingMode_ = ShadingMode.CONSTANT;
		cullMode_ = CullMode.NONE;
		ambient_ = ColorProperties.getDefaultInstance();
		diffuse_ = ColorProperties.getDefaultInstance();
		specular_ = ColorProperties.getDefaultInstance();
		depthMask_ = false;
	}

	private Object name_;
	private ShadingMode shadingMode_;
	private CullMode cullMode_;
	private ColorProperties ambient_;
	private ColorProperties diffuse_;
	private ColorProperties specular_;
	private boolean depthMask_;

	private byte memoizedIsInitialized = -1;

	private int memoizedSerializedSize = -1;

	public MaterialDefinition getDefaultInstanceForType() {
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
