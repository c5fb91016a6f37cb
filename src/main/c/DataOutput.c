/*
 * Signal processing of the meter's output path (DataOutput.nativeCreateAudioSignal).
 *
 * Interleaves the left and right channels into one 16-bit stereo buffer, left sample first:
 * out[2i] = l[i], out[2i + 1] = r[i]. The buffer covers the longer channel; the shorter one is
 * padded with silence.
 */
#include <jni.h>

JNIEXPORT jshortArray JNICALL
Java_com_cynevia_darioandroid_glucometer_DataOutput_nativeCreateAudioSignal(JNIEnv *env, jobject self,
        jshortArray l, jint numL, jshortArray r, jint numR)
{
    jsize sizeL = (*env)->GetArrayLength(env, l);
    jsize sizeR = (*env)->GetArrayLength(env, r);
    if (numL > sizeL) numL = sizeL;
    if (numR > sizeR) numR = sizeR;
    if (numL < 0) numL = 0;
    if (numR < 0) numR = 0;
    jint frames = numL > numR ? numL : numR;

    jshortArray result = (*env)->NewShortArray(env, 2 * frames);
    if (result == NULL || frames == 0) return result;

    jshort *left = (*env)->GetShortArrayElements(env, l, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, r, NULL);
    jshort *out = (*env)->GetShortArrayElements(env, result, NULL);
    for (jint i = 0; i < frames; i++) {
        out[2 * i] = i < numL ? left[i] : 0;
        out[2 * i + 1] = i < numR ? right[i] : 0;
    }
    (*env)->ReleaseShortArrayElements(env, result, out, 0);
    (*env)->ReleaseShortArrayElements(env, r, right, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, l, left, JNI_ABORT);
    return result;
}
