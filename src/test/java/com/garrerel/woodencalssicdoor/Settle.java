package com.garrerel.woodencalssicdoor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while the app's background threads work, until done holds or 10 s pass.
 */
final class Settle {

    static void until(BooleanSupplier done) throws InterruptedException {
        // Each pass idles the main looper first, so results that background threads posted are run
        // before done is checked again.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs work posted during the last sleep, even when the 10 s ran out before done held.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
