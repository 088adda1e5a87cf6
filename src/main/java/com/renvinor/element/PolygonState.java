package com.renvinor.element;

public class PolygonState {
}
