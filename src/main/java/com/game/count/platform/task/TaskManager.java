package com.game.count.platform.task;

import java.util.Observable;

/**
 * Keeps the running request tasks as its observers.
 */
public class TaskManager extends Observable {
}
