package com.renvinor.vectortiles;

public interface TileFactory {
}
