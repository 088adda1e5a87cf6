package com.renvinor.math;

public class Matrix2 {
}
