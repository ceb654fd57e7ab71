/*
 * Wraps one platform SpeechRecognizer held by a lazy singleton created on the application context.
 * Setting a listener installs an adapter that reduces the platform callbacks to a final text or an
 * error, then starts a free-form recognition, so each call is one listening session. release
 * destroys the recognizer and clears the singleton, so the next getInstance builds a new one.
 */
package com.dorlavio.guidelearn.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.iflytek.cloud.SpeechError;

import java.util.ArrayList;

/**
 * Voice input through the platform's speech recognizer: setting a listener starts listening, and
 * the listener gets the recognised text or the error.
 */
public class SpeechHelper {
    private static SpeechHelper instance;
    private final SpeechRecognizer recognizer;

    private SpeechHelper(Context context) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
    }

    /**
     * Synchronized so two threads cannot each create a recognizer; the application context is used
     * so the singleton holds no activity.
     */
    public static synchronized SpeechHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void setRecognitionListener(final RecognitionListener listener) {
        recognizer.setRecognitionListener(new android.speech.RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Only the first candidate is passed on; a missing or empty list gives "" rather
                // than null.
                listener.onResult(texts == null || texts.isEmpty() ? "" : texts.get(0));
            }

            @Override
            public void onError(int error) {
                // The platform's integer error code is wrapped in the listener's SpeechError type.
                listener.onError(new SpeechError(error));
            }

            // The remaining callbacks are ignored, so partial results and sound levels are not
            // forwarded.
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognition language is fixed to "zh-CN".
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        // Listening begins here, so the listener must be set again each time recognition should
        // start.
        recognizer.startListening(intent);
    }

    public synchronized void release() {
        recognizer.destroy();
        // Clearing the static instance under the same lock as getInstance means a later call
        // creates a fresh recognizer instead of returning the destroyed one.
        instance = null;
    }

    public interface RecognitionListener {
        void onResult(String text);

        void onError(SpeechError speechError);
    }
}
