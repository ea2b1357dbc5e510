/*
 * Finishes the activity only on a back press that comes within 2000 ms of the press that showed
 * the back_press_exit toast. For example, presses at 0 and 1500 ms close it, while presses at 0
 * and 2500 ms each show the toast. The field starts at 0, so the first press always warns.
 */
package com.sellavio.cn001.util;

import android.app.Activity;
import android.widget.Toast;

import com.sellavio.cn001.R;

// 뒤로가기 두 번 눌러 종료
public class BackPressHendler {

    private final Activity activity;
    private long backKeyPressedTime = 0;

    public BackPressHendler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            Toast.makeText(activity, R.string.back_press_exit, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.finish();
    }
}
