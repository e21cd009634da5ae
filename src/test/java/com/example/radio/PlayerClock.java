/*
 * Advances a test until a condition holds, pairing a short real sleep with a jump of the main
 * looper's clock.
 */
package com.example.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the radio and podcast players run: their media3 threads load from the stub server in real
 * time, while the clock they play by (Robolectric's) moves on in steps of 100 ms with the main
 * looper, until the condition holds (60 s of playing time at most).
 */
public final class PlayerClock {

    private PlayerClock() {
    }

    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 600 steps of 100 ms make the 60 s limit, and the real 10 ms sleep gives the player
        // threads time between steps.
        for (int n = 0; n < 600 && !done.getAsBoolean(); n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more, so running out of steps fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
