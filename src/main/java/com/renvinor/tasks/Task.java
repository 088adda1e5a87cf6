package com.renvinor.tasks;

public interface Task {
}
