/*
 * Shows a push on/off choice loaded from the "pushSet" boolean in the private "pref" preferences,
 * defaulting to on. The choice is written back only when the confirm button is pressed, and
 * FirebaseMessagingService reads the same key before posting a notification. The other button and
 * Back close the screen without saving.
 */
package com.sellavio.cn001.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sellavio.cn001.R;

public class SettingActivity extends Activity {

    private RadioGroup rgPush;
    private RadioButton rbPushOk, rbPushNo;
    private Button btnPushOk, btnPushNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setup);

        rgPush = findViewById(R.id.rg_push);
        rbPushOk = findViewById(R.id.rb_push_ok);
        rbPushNo = findViewById(R.id.rb_push_no);
        btnPushOk = findViewById(R.id.btn_push_ok);
        btnPushNo = findViewById(R.id.btn_push_no);

        //저장된 pref 불러오기
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // The default of true means push starts enabled until the user saves "no".
        Boolean pushSet = pref.getBoolean("pushSet", true);
        Log.d("yyg",""+pushSet);
        if (pushSet){
            rbPushOk.setChecked(true);
        }else if (!pushSet){
            rbPushNo.setChecked(true);
        }
        btnPushOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = pref.edit();
                // onCreate always checks one button, and a RadioGroup cannot be cleared by
                // tapping, so this id resolves to one of the two buttons.
                int pushRB= rgPush.getCheckedRadioButtonId();
                RadioButton selectRB = findViewById(pushRB);
                if (selectRB.getId() == R.id.rb_push_ok){
                    //true 값을 넣고 키값은 pushSet
                    prefEditor.putBoolean("pushSet", true);
                    Log.d("yyg",selectRB.getText().toString()+"ok");
                    //반드시 커밋을 해줘야함 꼭
                    prefEditor.commit();

                }else if(selectRB.getId() == R.id.rb_push_no){
                    prefEditor.putBoolean("pushSet", false);
                    Log.d("yyg",selectRB.getText().toString()+"no");
                    prefEditor.commit();
                }
                Log.d("yyg",selectRB.getText().toString());


                finish();
            }
        });
        // This button discards whatever radio choice was made.
        btnPushNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Every touch is reported as handled except ACTION_OUTSIDE, which is returned as
        // unhandled.
        return action != MotionEvent.ACTION_OUTSIDE;
    }

    @Override
    public void onBackPressed() {
        // Closes without saving, like the second button.
        finish();
    }
}
