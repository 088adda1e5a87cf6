package com.renvinor.vectortiles;

public class CacheValue {
}
