package com.renvinor.tasks;

public class TileTask {
}
