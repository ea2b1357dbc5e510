/*
 * Waits in real time for an activity to start another. Every 50 ms it runs the due main-looper
 * tasks and the caller's eachTurn hook, then checks for a started Intent.
 */
package com.sellavio.cn001;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

// Runs the main looper in real time, as a phone does, while an activity's own threads work.
public class Phone {

    /** Runs until the activity starts another one, and returns that one's intent (null after the time). */
    public static Intent nextActivity(Activity activity, long millis, Runnable eachTurn) throws InterruptedException {
        // The wait is millis / 50 turns; for example, 10000 gives 200 turns of about 50 ms each,
        // plus each turn's own work.
        for (long turn = 0; turn < millis / 50; turn++) {
            shadowOf(Looper.getMainLooper()).idle();
            eachTurn.run();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
