package com.renvinor.geometry;

public class MapFrame {
}
