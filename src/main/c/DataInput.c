/*
 * Signal processing of the meter's input path (DataInput.nativeFilterFrame).
 *
 * FIR filter over one recorded chunk: y[i] = sum_k coeffs[k] * x[i - k]. Samples before the
 * chunk (i - k < 0) come from prevFrame, the last coeffLen raw samples of the previous chunk in
 * their original order. The filtered samples, limited to +-noise, replace the chunk in place, rounded,
 * (the decoder goes on with the same array) and are also returned as floats.
 */
#include <jni.h>

JNIEXPORT jfloatArray JNICALL
Java_com_cynevia_darioandroid_glucometer_DataInput_nativeFilterFrame(JNIEnv *env, jobject self,
        jshortArray frame, jint len, jfloatArray coeffs, jint coeffLen, jshortArray prevFrame, jint noise)
{
    jsize frameSize = (*env)->GetArrayLength(env, frame);
    jsize prevLen = prevFrame ? (*env)->GetArrayLength(env, prevFrame) : 0;
    if (len > frameSize) len = frameSize;
    if (len < 0) len = 0;

    jfloatArray result = (*env)->NewFloatArray(env, len);
    if (result == NULL || len == 0) return result;

    jshort *x = (*env)->GetShortArrayElements(env, frame, NULL);
    jfloat *c = (*env)->GetFloatArrayElements(env, coeffs, NULL);
    jshort *prev = prevLen > 0 ? (*env)->GetShortArrayElements(env, prevFrame, NULL) : NULL;
    jfloat *y = (*env)->GetFloatArrayElements(env, result, NULL);

    for (jint i = 0; i < len; i++) {
        float acc = 0.f;
        for (jint k = 0; k < coeffLen; k++) {
            jint j = i - k;
            float sample;
            if (j >= 0) {
                sample = x[j];
            } else if (prevLen + j >= 0) {
                sample = prev[prevLen + j];
            } else {
                sample = 0.f;
            }
            acc += c[k] * sample;
        }
        if (acc > noise) acc = (float) noise;
        if (acc < -noise) acc = (float) -noise;
        y[i] = acc;
    }
    /* x is read back to i - coeffLen + 1 only, so writing after the whole pass keeps the input intact */
    for (jint i = 0; i < len; i++) {
        x[i] = (jshort) (y[i] < 0 ? y[i] - 0.5f : y[i] + 0.5f);
    }

    (*env)->ReleaseFloatArrayElements(env, result, y, 0);
    if (prev) (*env)->ReleaseShortArrayElements(env, prevFrame, prev, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, coeffs, c, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, frame, x, 0);
    return result;
}
