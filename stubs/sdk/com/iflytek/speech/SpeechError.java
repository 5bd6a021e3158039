// Stand-in for iFlytek's speech error (iFlytek speech SDK): the stand-in synthesizer reports none.
package com.iflytek.speech;

public class SpeechError extends Exception {
}
