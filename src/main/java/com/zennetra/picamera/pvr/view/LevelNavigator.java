package com.zennetra.picamera.pvr.view;

/**
 * Holds the scales of a time ruler and the one in use. Coarser is the previous level (more time
 * per mark), finer the next. Each pair of methods names the same move; an implementation writes
 * one of each pair.
 */
public interface LevelNavigator {

    TickLevel getCurrentLevel();

    default boolean switchToCoarserLevel() {
        return moveToPreviousLevel();
    }

    default boolean moveToPreviousLevel() {
        return switchToCoarserLevel();
    }

    default boolean switchToFinerLevel() {
        return moveToNextLevel();
    }

    default boolean moveToNextLevel() {
        return switchToFinerLevel();
    }
}
