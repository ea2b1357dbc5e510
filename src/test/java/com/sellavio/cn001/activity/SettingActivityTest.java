/*
 * Checks the push on/off screen against the "pref" SharedPreferences file. With nothing saved, the
 * on button starts checked. Choosing off and pressing OK stores pushSet false and finishes, and
 * the next screen opens with off checked. Cancel finishes without writing pushSet.
 */
package com.sellavio.cn001.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import com.sellavio.cn001.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);

    @Test
    public void offAndOkIsSavedAndShownNextTime() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) setting.findViewById(R.id.rb_push_ok)).isChecked());
        ((RadioButton) setting.findViewById(R.id.rb_push_no)).setChecked(true);
        setting.findViewById(R.id.btn_push_ok).performClick();
        assertTrue(setting.isFinishing());
        assertFalse(pref.getBoolean("pushSet", true));

        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((RadioButton) setting.findViewById(R.id.rb_push_no)).isChecked());
    }

    @Test
    public void cancelSavesNothing() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((RadioButton) setting.findViewById(R.id.rb_push_no)).setChecked(true);
        setting.findViewById(R.id.btn_push_no).performClick();
        assertTrue(setting.isFinishing());
        // contains, rather than getBoolean, proves the key was never written, not merely that it
        // still reads as the default.
        assertFalse(pref.contains("pushSet"));
    }
}
