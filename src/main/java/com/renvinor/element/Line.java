package com.renvinor.element;

public class Line {
}
