package com.renvinor.touch;

public interface TouchListener {
}
