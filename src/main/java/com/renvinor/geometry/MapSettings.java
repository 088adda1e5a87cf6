package com.renvinor.geometry;

public class MapSettings {
}
