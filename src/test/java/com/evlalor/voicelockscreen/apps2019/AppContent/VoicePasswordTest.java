/*
 * Drives the voice password screen under Robolectric the way a user would. The screen is opened
 * from the home button, phrases arrive through the shadow recognizer, and each step is confirmed
 * with the save button. The assertions read the "voice_recognition_preference" file, the latest
 * toast, the instruction text, and the last tone from the tone generator shared by playSound. Each
 * test seeds that file as it needs before opening the screen.
 */
package com.evlalor.voicelockscreen.apps2019.AppContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlalor.voicelockscreen.apps2019.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class VoicePasswordTest {
    private SharedPreferences prefs;
    private S_FirstVoiceActivity voice;

    @Before
    public void setUp() {
        // A speech recognizer activity, as a device has one.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.speech";
        recognizer.activityInfo.name = "Recognizer";
        // Registers an activity for ACTION_RECOGNIZE_SPEECH, so a query for a recognizer finds
        // one, as it would on a device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        // Mode 0 is MODE_PRIVATE. Values committed here before openFromHome are what the screen
        // sees when it starts.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("voice_recognition_preference", 0);
    }

    /** Opens the voice password screen the way the app does: from the home screen's button. */
    private void openFromHome() {
        S_HomeVoiceLockScreen home = Robolectric.buildActivity(S_HomeVoiceLockScreen.class).setup().get();
        ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(S_FirstVoiceActivity.class.getName(), next.getComponent().getClassName());
        voice = Robolectric.buildActivity(S_FirstVoiceActivity.class, next).setup().get();
    }

    private void speak(String phrase) {
        // The record click comes first because it creates the recognizer. triggerOnResults on the
        // latest recognizer then delivers the phrase as the only result.
        voice.findViewById(R.id.btn_first_record_voice).performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    private void save() {
        voice.findViewById(R.id.btn_save_voice_and_next).performClick();
    }

    private String instruction() {
        return ((TextView) voice.findViewById(R.id.tv_voicepass_instruction)).getText().toString();
    }

    private int lastTone() {
        // Returns the type of the tone started last; it throws if no tone has played.
        return ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1).type();
    }

    @Test
    public void aFirstPasswordIsConfirmedInAnyLetterCaseAndStored() {
        openFromHome();
        speak("Open Sesame");
        save();
        assertEquals("Now speak again to confirm your Voice Password.", instruction());
        speak("open sesame");
        save();
        // "Open Sesame" is confirmed by "open sesame", and the second, lowercase form is what gets
        // stored. The read with a default of true shows that the flag was really written as false.
        assertEquals("open sesame", prefs.getString("recorded_voice", null));
        assertFalse(prefs.getBoolean("recorded_voice_stored", true));
        assertEquals(S_ThanksAndInstruction.class.getName(),
                shadowOf(voice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredPasswordMustBeSpokenBeforeANewOneIsConfirmed() {
        // Seeds an existing password, so the screen starts by asking for it before a new one can
        // be set.
        prefs.edit().putString("recorded_voice", "open sesame").putBoolean("recorded_voice_stored", false).commit();
        openFromHome();
        speak("close sesame");
        save();
        assertEquals("Voice Password does not match", ShadowToast.getTextOfLatestToast());
        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());

        speak("Open Sesame");
        save();
        // The stored phrase spoken in another letter case passes the check, plays the ACK tone and
        // lets a new password be created.
        assertEquals("Create new Voice Password now.", instruction());
        assertEquals(ToneGenerator.TONE_PROP_ACK, lastTone());

        speak("new phrase");
        save();
        speak("other phrase");
        save();
        // Two different new phrases fail to confirm, and the old password stays stored unchanged.
        assertEquals("Voice-password does not match.", instruction());
        assertEquals("open sesame", prefs.getString("recorded_voice", null));
    }

    @Test
    public void nothingRecognisedOrARecognizerErrorIsToldToTheUser() {
        openFromHome();
        // Saving before anything was recognised only shows a toast.
        save();
        assertEquals("Please speak something First to Record", ShadowToast.getTextOfLatestToast());

        voice.findViewById(R.id.btn_first_record_voice).performClick();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // The expected text comes from getErrorText, so rewording a message there does not break
        // this test.
        assertEquals(S_VoiceLockScreen.getErrorText(SpeechRecognizer.ERROR_NO_MATCH), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAlternativePasswordTheSavedDialogShowsOnTheHomeScreen() {
        // With no alternative password stored, the final save shows a dialog with the phrase
        // instead of opening the thanks screen.
        prefs.edit().putBoolean("alternative_password_stored", false).commit();
        openFromHome();
        speak("open sesame");
        save();
        speak("open sesame");
        save();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is built on the home activity kept in homeContext, because the voice screen
        // itself is finishing.
        assertEquals(S_HomeVoiceLockScreen.homeContext, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_done_pass)).getText().toString().endsWith("\"open sesame\""));
        assertTrue(voice.isFinishing());
    }
}
