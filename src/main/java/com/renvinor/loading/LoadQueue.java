package com.renvinor.loading;

public class LoadQueue {
}
