package com.evlalor.voicelockscreen.apps2019.AppContent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evlalor.voicelockscreen.apps2019.R;

/**
 * Home of the voice lock screen: opens the screen that sets the voice password.
 */
public class S_HomeVoiceLockScreen extends Activity {

    public static int[] backgroundImages = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4};
    /**
     * Set to the latest home screen in onCreate. VoicePasswordTest expects the voice screen's
     * saved dialog to be built on this context.
     */
    public static Context homeContext;
    private static ToneGenerator toneGenerator;

    /**
     * A short success tone for true, a failure tone for false, from one generator that every call
     * shares.
     */
    public static void playSound(boolean success) {
        // Created on the first call only. Every later tone reuses this generator for the life of
        // the process.
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
        // Each tone lasts 300 ms.
        toneGenerator.startTone(success ? ToneGenerator.TONE_PROP_ACK : ToneGenerator.TONE_PROP_NACK, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeContext = this;
        Button btnSetVoicePassword = new Button(this);
        btnSetVoicePassword.setText("Set Voice Password");
        btnSetVoicePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(S_HomeVoiceLockScreen.this, S_FirstVoiceActivity.class));
            }
        });
        // The button is the whole content view, so it is the content frame's only child. The tests
        // click it as child 0.
        setContentView(btnSetVoicePassword);
    }
}
