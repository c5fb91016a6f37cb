/*
 * Stand-in for the SDK's on-device situation engine, the native library "ratatouille" behind
 * com.lorvivel.ratatouille.Ratatouille. It detects nothing: it keeps the client callback, the
 * config and the persistence it is given and the latest data of each channel, and executeCore
 * answers with a RatatouilleResult built from the JSON text
 *   {"events":[],"persistence":<persistence given, or null>,"channels":{"<name>":<latest data>,...}}
 * through RatatouilleResult(String).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define ENGINE_VERSION "0.0.0-standin"
#define MAX_CHANNELS 32

static jobject clientCallback;
static char *config;
static char *persistence;
static char *channelNames[MAX_CHANNELS];
static char *channelData[MAX_CHANNELS];
static int channelCount;

static char *copyString(JNIEnv *env, jstring s)
{
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static void replace(char **slot, char *value)
{
    free(*slot);
    *slot = value;
}

static void logMessage(JNIEnv *env, const char *message)
{
    if (clientCallback == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, clientCallback);
    jmethodID log = (*env)->GetMethodID(env, cls, "logMessage", "(Ljava/lang/String;)V");
    if (log == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallVoidMethod(env, clientCallback, log, (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL
Java_com_lorvivel_ratatouille_Ratatouille_setClientCallbackCore(JNIEnv *env, jobject self, jobject callback)
{
    if (clientCallback != NULL) (*env)->DeleteGlobalRef(env, clientCallback);
    clientCallback = callback != NULL ? (*env)->NewGlobalRef(env, callback) : NULL;
}

JNIEXPORT void JNICALL
Java_com_lorvivel_ratatouille_Ratatouille_setConfigCore(JNIEnv *env, jobject self, jstring json)
{
    replace(&config, copyString(env, json));
    logMessage(env, "config set");
}

JNIEXPORT void JNICALL
Java_com_lorvivel_ratatouille_Ratatouille_initCore(JNIEnv *env, jobject self, jstring json)
{
    replace(&persistence, copyString(env, json));
    logMessage(env, "persistence restored");
}

JNIEXPORT void JNICALL
Java_com_lorvivel_ratatouille_Ratatouille_updateChannelDataCore(JNIEnv *env, jobject self, jstring name, jstring json)
{
    if (name == NULL || json == NULL) return;
    char *channel = copyString(env, name);
    int i;
    for (i = 0; i < channelCount && strcmp(channelNames[i], channel) != 0; i++) {
    }
    if (i == channelCount) {
        if (channelCount == MAX_CHANNELS) {
            free(channel);
            return;
        }
        channelNames[channelCount++] = channel;
    } else {
        free(channel);
    }
    replace(&channelData[i], copyString(env, json));
}

JNIEXPORT jobject JNICALL
Java_com_lorvivel_ratatouille_Ratatouille_executeCore(JNIEnv *env, jobject self)
{
    size_t size = 64 + (persistence ? strlen(persistence) : 4);
    for (int i = 0; i < channelCount; i++) size += strlen(channelNames[i]) + strlen(channelData[i]) + 8;
    char *json = malloc(size);
    if (json == NULL) return NULL;
    strcpy(json, "{\"events\":[],\"persistence\":");
    strcat(json, persistence ? persistence : "null");
    strcat(json, ",\"channels\":{");
    for (int i = 0; i < channelCount; i++) {
        if (i > 0) strcat(json, ",");
        strcat(json, "\"");
        strcat(json, channelNames[i]);
        strcat(json, "\":");
        strcat(json, channelData[i]);
    }
    strcat(json, "}}");
    jstring text = (*env)->NewStringUTF(env, json);
    free(json);

    jclass cls = (*env)->FindClass(env, "com/lorvivel/ratatouille/RatatouilleResult");
    if (cls == NULL) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
    if (ctor == NULL) return NULL;
    return (*env)->NewObject(env, cls, ctor, text);
}

JNIEXPORT jstring JNICALL
Java_com_lorvivel_ratatouille_Ratatouille_getVersionCore(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, ENGINE_VERSION);
}

JNIEXPORT void JNICALL
Java_com_lorvivel_ratatouille_Ratatouille_shutdownCore(JNIEnv *env, jobject self)
{
    replace(&config, NULL);
    replace(&persistence, NULL);
    for (int i = 0; i < channelCount; i++) {
        replace(&channelNames[i], NULL);
        replace(&channelData[i], NULL);
    }
    channelCount = 0;
    if (clientCallback != NULL) (*env)->DeleteGlobalRef(env, clientCallback);
    clientCallback = NULL;
}
