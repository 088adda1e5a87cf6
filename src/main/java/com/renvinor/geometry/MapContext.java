package com.renvinor.geometry;

public class MapContext {
}
