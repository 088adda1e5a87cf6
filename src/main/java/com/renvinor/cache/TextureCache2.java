package com.renvinor.cache;

public class TextureCache2 {
}
