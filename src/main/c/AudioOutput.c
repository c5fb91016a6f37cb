/*
 * Sample conversion of the meter's playback (AudioOutput.nativeFloatToShort).
 *
 * Scales frameLength samples in [-1, 1] by amplitude into 16-bit PCM, rounding to the nearest
 * value (halves away from zero) and limiting the result to the short range.
 */
#include <jni.h>

JNIEXPORT jshortArray JNICALL
Java_com_cynevia_darioandroid_glucometer_AudioOutput_nativeFloatToShort(JNIEnv *env, jobject self,
        jfloatArray audioData, jint frameLength, jint amplitude)
{
    jsize size = (*env)->GetArrayLength(env, audioData);
    if (frameLength > size) frameLength = size;
    if (frameLength < 0) frameLength = 0;

    jshortArray result = (*env)->NewShortArray(env, frameLength);
    if (result == NULL || frameLength == 0) return result;

    jfloat *in = (*env)->GetFloatArrayElements(env, audioData, NULL);
    jshort *out = (*env)->GetShortArrayElements(env, result, NULL);
    for (jint i = 0; i < frameLength; i++) {
        double v = (double) in[i] * amplitude;
        v += v < 0 ? -0.5 : 0.5;
        if (v > 32767.0) v = 32767.0;
        if (v < -32768.0) v = -32768.0;
        out[i] = (jshort) v;
    }
    (*env)->ReleaseShortArrayElements(env, result, out, 0);
    (*env)->ReleaseFloatArrayElements(env, audioData, in, JNI_ABORT);
    return result;
}
