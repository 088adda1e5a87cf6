package com.renvinor.math;

public class Triangulator {
}
