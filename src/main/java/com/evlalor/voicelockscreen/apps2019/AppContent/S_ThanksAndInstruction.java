package com.evlalor.voicelockscreen.apps2019.AppContent;

import android.app.Activity;
import android.os.Bundle;

import com.evlalor.voicelockscreen.apps2019.R;

/**
 * Thanks the user for setting a voice password and says how it is used.
 */
public class S_ThanksAndInstruction extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout alone carries the thanks and the instructions, so this screen has no logic.
        setContentView(R.layout.activity_thanks_and_instruction);
    }
}
