package com.renvinor.math;

public class GeometryUtils {
}
