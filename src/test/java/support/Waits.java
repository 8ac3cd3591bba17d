package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class Waits {
    private Waits() {
    }

    /** Runs the main looper's due tasks until the condition holds, giving worker threads up to 5 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of at least 10 ms bound the wait to about 5 s. idle() runs only tasks already
        // due, without moving the clock.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so a condition met by the last idle() still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
