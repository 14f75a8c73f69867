/*
 * Collects a four-digit passcode from on-screen number buttons and runs the change-passcode flow.
 * Each stage is a separate instance of this same activity, chosen by an int extra: checking the
 * old code, entering a new one, then confirming it. A stage either starts the next stage's
 * instance and finishes itself, or shakes and vibrates on a mismatch. The digits typed so far live
 * in static fields that onCreate resets. The codes are kept in the "MySettings" preferences: a
 * confirmed code is stored as "OldPasscode", and UpdateService is started.
 */
package com.lormedex.os9conceptlockscreen.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormedex.os9conceptlockscreen.R;
import com.lormedex.os9conceptlockscreen.helper.Constant;
import com.lormedex.os9conceptlockscreen.lockscreen.UpdateService;

public class ChangePasscode extends ActionBarActivity {

    Button btn_num0, btn_num1, btn_num2, btn_num3, btn_num4, btn_num5,
            btn_num6, btn_num7, btn_num8, btn_num9;
    TextView tv;
    Button clearbtn;
    Button buttonRing1, buttonRing2, buttonRing3, buttonRing4;
    /**
     * These are static, so every instance shares them. Passcode accumulates the digits typed so
     * far, and OldPasscode holds whatever stored code the last comparison read.
     */
    public static String NewPasscode, Passcode, OldPasscode;
    /**
     * Number of digits entered in the current attempt, from 0 to 4; reaching 4 triggers the
     * stage's check and resets it to 0.
     */
    public static int count = 0;
    /**
     * Which stage this instance handles, read from the launching intent in onCreate.
     */
    int typeOfCall;
    LinearLayout layoutChangePasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences MySettings = getSharedPreferences("MySettings", MODE_PRIVATE);
        setContentView(R.layout.activity_change_passcode);

        tv = (TextView) findViewById(R.id.textView1);
        clearbtn = (Button) findViewById(R.id.clearbutton_changepasscode);
        layoutChangePasscode = (LinearLayout) findViewById(R.id.layoutpasscode);

        // While the "checkFirstUse" flag is absent or true, the guide screen opens on top of this
        // one every time this activity is created; nothing in this class clears the flag.
        boolean checkFirstUse = MySettings.getBoolean("checkFirstUse", true);

        if (checkFirstUse) {
            Log.d("Test checkFirst use","" + checkFirstUse );
            Log.d("Test checkFirst second","" + checkFirstUse );
            Intent openGuide = new Intent(this, GuideActivity.class);
            startActivity(openGuide);
        }

        btn_num0 = (Button) findViewById(R.id.button_number0);
        btn_num1 = (Button) findViewById(R.id.button_number1);
        btn_num2 = (Button) findViewById(R.id.button_number2);
        btn_num3 = (Button) findViewById(R.id.button_number3);
        btn_num4 = (Button) findViewById(R.id.button_number4);
        btn_num5 = (Button) findViewById(R.id.button_number5);
        btn_num6 = (Button) findViewById(R.id.button_number6);
        btn_num7 = (Button) findViewById(R.id.button_number7);
        btn_num8 = (Button) findViewById(R.id.button_number8);
        btn_num9 = (Button) findViewById(R.id.button_number9);

        final Typeface mTypeface = Typeface.createFromAsset(getResources().getAssets(), "helveticaneuethn.ttf");
        btn_num0.setTypeface(mTypeface);
        btn_num1.setTypeface(mTypeface);
        btn_num2.setTypeface(mTypeface);
        btn_num3.setTypeface(mTypeface);
        btn_num4.setTypeface(mTypeface);
        btn_num5.setTypeface(mTypeface);
        btn_num6.setTypeface(mTypeface);
        btn_num7.setTypeface(mTypeface);
        btn_num8.setTypeface(mTypeface);
        btn_num9.setTypeface(mTypeface);
        clearbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the partial entry and dims all four rings. The ring fields are assigned
                // further down in onCreate, before any click can arrive.
                Passcode = "";
                count = 0;

                buttonRing1.setBackgroundResource(R.drawable.ring_off);
                buttonRing2.setBackgroundResource(R.drawable.ring_off);
                buttonRing3.setBackgroundResource(R.drawable.ring_off);
                buttonRing4.setBackgroundResource(R.drawable.ring_off);

                clearbtn.setTypeface(mTypeface);
            }
        });

        // An intent without this extra is treated as the new-passcode stage. Each background call
        // is wrapped so that a failure to set the drawable leaves the default background instead
        // of crashing.
        typeOfCall = getIntent().getIntExtra("com.example.administrator.os9conceptlockscreen.PASSCODE",
                Constant.GET_NEW_PASSCODE);
        if (typeOfCall == Constant.GET_NEW_PASSCODE) {
            tv.setText("Press New Passcode");
            try {
                layoutChangePasscode.setBackgroundResource(R.drawable.b139);
            } catch (Exception e) {}
        }

        if (typeOfCall == Constant.OLD_PASSCODE) {
            tv.setText("Press Old Passcode");
            try {
                layoutChangePasscode.setBackgroundResource(R.drawable.test2);
            } catch (Exception e) {}
        }

        if (typeOfCall == Constant.CONFIRM_NEW_PASSCODE) {
            tv.setText("Confirm New Passcode");
            try {
                layoutChangePasscode.setBackgroundResource(R.drawable.b139);
            } catch (Exception e) {}
        }

        // Clears shared static state left over from a previous instance, since each stage runs in
        // a fresh activity.
        NewPasscode = "";
        Passcode = "";
        count = 0;
        buttonRing1 = (Button) findViewById(R.id.buttonRing1);
        buttonRing2 = (Button) findViewById(R.id.buttonRing2);
        buttonRing3 = (Button) findViewById(R.id.buttonRing3);
        buttonRing4 = (Button) findViewById(R.id.buttonRing4);
    }

    /**
     * Vibrates for time milliseconds, or does nothing when the vibration setting is off.
     */
    public void vibrationFunction(boolean vibrate, int time) {
        if (vibrate) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(time);
        }
    }

    /**
     * Handles one digit press. It appends the digit for the clicked button and lights the ring
     * matching the new count; on the fourth digit it runs the current stage's check and clears the
     * entry.
     */
    public void onClickNumber(View view) {
        buttonRing1 = (Button) findViewById(R.id.buttonRing1);
        buttonRing2 = (Button) findViewById(R.id.buttonRing2);
        buttonRing3 = (Button) findViewById(R.id.buttonRing3);
        buttonRing4 = (Button) findViewById(R.id.buttonRing4);
        count++;
        SharedPreferences MySettings = getSharedPreferences("MySettings", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = MySettings.edit();
        // Both settings default to true when unset; every press gets a 10 ms vibration.
        boolean vibrate = MySettings.getBoolean("enableLockVibrationToggleButton", true);
        boolean sound = MySettings.getBoolean("enableLockSoundToggleButton", true);
        vibrationFunction(vibrate, 10);
        switch (view.getId()) {
            case R.id.button_number1:
                Passcode = Passcode + "1";
                break;
            case R.id.button_number2:
                Passcode = Passcode + "2";
                break;
            case R.id.button_number3:
                Passcode = Passcode + "3";
                break;
            case R.id.button_number4:
                Passcode = Passcode + "4";
                break;
            case R.id.button_number5:
                Passcode = Passcode + "5";
                break;
            case R.id.button_number6:
                Passcode = Passcode + "6";
                break;
            case R.id.button_number7:
                Passcode = Passcode + "7";
                break;
            case R.id.button_number8:
                Passcode = Passcode + "8";
                break;
            case R.id.button_number9:
                Passcode = Passcode + "9";
                break;
            case R.id.button_number0:
                Passcode = Passcode + "0";
                break;
        }

        // Rings fill from left to right: after presses 1, 2 and 3, the first, second and third
        // rings turn on.
        if (count == 1)
            buttonRing1.setBackgroundResource(R.drawable.ring_on);
        if (count == 2)
            buttonRing2.setBackgroundResource(R.drawable.ring_on);
        if (count == 3)
            buttonRing3.setBackgroundResource(R.drawable.ring_on);
        // The fourth digit completes the entry. count goes back to 0 here, so the next press
        // starts a new attempt even when this activity stays open after a mismatch.
        if (count == 4) {
            buttonRing4.setBackgroundResource(R.drawable.ring_on);
            vibrationFunction(vibrate, 60);
            count = 0;
            // The new code is saved under "YourPasscode" at once, before confirmation, and a
            // confirm-stage instance replaces this one. That instance compares against this saved
            // value.
            if (typeOfCall == Constant.GET_NEW_PASSCODE) {
                prefEditor.putString("YourPasscode", Passcode);
                prefEditor.commit();
                Intent intent = new Intent(ChangePasscode.this,
                        ChangePasscode.class);
                intent.putExtra("com.example.administrator.os9conceptlockscreen.PASSCODE",
                        Constant.CONFIRM_NEW_PASSCODE);
                startActivity(intent);
                finish();
            }

            if (typeOfCall == Constant.CONFIRM_NEW_PASSCODE) {
                OldPasscode = MySettings.getString("YourPasscode", "");
                // A match copies the code to "OldPasscode", which the old-passcode stage checks
                // against, then sets the "Home" flag and starts UpdateService before closing. A
                // mismatch leaves this confirm screen open for another try.
                if (Passcode.equals(OldPasscode)) {
                    vibrationFunction(vibrate, 400);
                    prefEditor.putString("OldPasscode", Passcode);
                    prefEditor.commit();
                    Toast.makeText(getBaseContext(),
                            "Your Passcode has changed. Check this!",
                            Toast.LENGTH_SHORT).show();
                    if (sound) {
                        MediaPlayer play = MediaPlayer.create(this, R.raw.button16);
                        play.start();
                        // The player releases itself when playback completes, so no reference is
                        // kept.
                        play.setOnCompletionListener(MediaPlayer::release);
                    }
                    prefEditor.putBoolean("Home", true);
                    prefEditor.commit();
                    startService(new Intent(getBaseContext(), UpdateService.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Confirm the Correct Passcode", Toast.LENGTH_SHORT).show();
                    shakingcycle();
                    vibrationFunction(vibrate, 500);
                }
            }
            // This stage compares against "OldPasscode". When nothing has been stored yet, "0000"
            // is accepted, so the first change can start from that code. Success opens the
            // new-passcode stage.
            if (typeOfCall == Constant.OLD_PASSCODE) {
                OldPasscode = MySettings.getString("OldPasscode", "");
                if (Passcode.equals(OldPasscode)
                        || (OldPasscode.isEmpty() && Passcode.equals("0000"))){
                    Intent intent = new Intent(ChangePasscode.this,
                            ChangePasscode.class);
                    intent.putExtra("com.example.administrator.os9conceptlockscreen.PASSCODE",
                            Constant.GET_NEW_PASSCODE);
                    startActivity(intent);
                    finish();
                }else{

                    Toast.makeText(getApplicationContext(),
                            "Wrong Passcode", Toast.LENGTH_SHORT).show();
                    shakingcycle();
                    vibrationFunction(vibrate, 600);
                }
            }

            // Runs after every complete entry, whatever the stage or outcome, so the rings and
            // digits are always cleared once four digits are in.
            buttonRing1.setBackgroundResource(R.drawable.ring_off);
            buttonRing2.setBackgroundResource(R.drawable.ring_off);
            buttonRing3.setBackgroundResource(R.drawable.ring_off);
            buttonRing4.setBackgroundResource(R.drawable.ring_off);
            Passcode = "";
        }
    }

    /**
     * Plays the shake animation on all four rings to signal a rejected entry. The ring fields must
     * already be assigned, which onCreate ensures.
     */
    public void shakingcycle() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        buttonRing1.startAnimation(shake);
        buttonRing2.startAnimation(shake);
        buttonRing3.startAnimation(shake);
        buttonRing4.startAnimation(shake);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_passcode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action; other items get the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
