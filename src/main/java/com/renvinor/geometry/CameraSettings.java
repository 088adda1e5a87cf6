package com.renvinor.geometry;

public class CameraSettings {
}
