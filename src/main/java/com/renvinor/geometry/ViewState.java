package com.renvinor.geometry;

public class ViewState {
}
