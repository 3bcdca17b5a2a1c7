/*
 * Groups the callback GestureLockView uses to report a finished pattern. In verify mode,
 * onPatternComplete comes first, then exactly one of onPatternCorrect or onPatternWrong.
 */
package com.melvilio.util.weight.gesturelock;

/**
 * Listener types of GestureLockView.
 */
public interface GestureLockListener {

    interface Callback {
        /**
         * A pattern of at least one point was drawn; code lists the points' numbers (1..9) in order.
         */
        void onPatternComplete(String code);

        /**
         * Verify mode: the pattern's hash equals the lock key.
         */
        void onPatternCorrect();

        /**
         * Verify mode: the pattern's hash differs from the lock key.
         */
        void onPatternWrong();
    }
}
