/*
 * Maps a SpeechRecognizer error code to the short message that the voice screens show to the user.
 * The voice password test compares its error toast against this method's text, so a string changed
 * here changes what that test expects, not whether it passes.
 */
package com.evlalor.voicelockscreen.apps2019.AppContent;

import android.speech.SpeechRecognizer;

/**
 * The voice lock screen's messages for the speech recognizer's errors.
 */
public class S_VoiceLockScreen {

    /**
     * Each case returns directly, so none falls through. Any code other than the nine listed,
     * including a code from a newer recognizer, gets the default text asking the user to try
     * again.
     */
    public static String getErrorText(int errorCode) {
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                return "Audio recording error";
            case SpeechRecognizer.ERROR_CLIENT:
                return "Client side error";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "Insufficient permissions";
            case SpeechRecognizer.ERROR_NETWORK:
                return "Network error";
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Network timeout";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "No match";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "Recognition service busy";
            case SpeechRecognizer.ERROR_SERVER:
                return "Error from server";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "No speech input";
            default:
                return "Didn't understand, please try again.";
        }
    }
}
