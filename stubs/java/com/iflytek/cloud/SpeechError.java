package com.iflytek.cloud;

/**
 * Stand-in for the speech cloud's error: names the platform recognizer's error code.
 */
public class SpeechError extends Exception {

    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
    }
}
