/*
 * Stand-in for native-lib, the TensorFlow engine behind com.dorravan.tf.TensorflowUtils: the real
 * engine is not served and needs Android natives; written from this project's calls.
 * A "model" here is a text file whose non-empty lines are the outputs runSession returns in turn,
 * cycling. There is one session for the whole process (not one per TensorflowUtils instance):
 * openSession replaces it, closeSession forgets it. Each model file keeps its read position across
 * sessions, so a screen that opens a model for every frame gets the next line each time.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **lines;
static int count, next;
static char *paths[32];
static int positions[32], slot = -1, made;

/* The position slot of a model path, made on first use; the oldest slot is reused once all are taken. */
static int slot_of(const char *path) {
    for (int i = 0; i < 32 && paths[i] != NULL; i++)
        if (strcmp(paths[i], path) == 0) return i;
    int i = made++ % 32;
    free(paths[i]);
    paths[i] = strdup(path);
    positions[i] = 0;
    return i;
}

static void forget(void) {
    for (int i = 0; i < count; i++) free(lines[i]);
    free(lines);
    lines = NULL;
    count = next = 0;
    slot = -1;
}

JNIEXPORT jint JNICALL Java_com_dorravan_tf_TensorflowUtils_openSession(JNIEnv *env, jobject self, jstring model) {
    if (model == NULL) return -1;
    const char *path = (*env)->GetStringUTFChars(env, model, NULL);
    FILE *f = fopen(path, "r");
    pthread_mutex_lock(&lock);
    int found = f == NULL ? -1 : slot_of(path);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, model, path);
    if (f == NULL) return -1;
    char **read = NULL;
    int n = 0;
    char *line = NULL;
    size_t cap = 0;
    ssize_t len;
    while ((len = getline(&line, &cap, f)) != -1) {
        while (len > 0 && (line[len - 1] == '\n' || line[len - 1] == '\r')) line[--len] = '\0';
        if (len == 0) continue;
        read = realloc(read, (n + 1) * sizeof(char *));
        read[n++] = strdup(line);
    }
    free(line);
    fclose(f);
    if (n == 0) return -1;
    pthread_mutex_lock(&lock);
    forget();
    lines = read;
    count = n;
    slot = found;
    next = slot >= 0 ? positions[slot] % n : 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorravan_tf_TensorflowUtils_closeSession(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    forget();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_dorravan_tf_TensorflowUtils_runSession(JNIEnv *env, jobject self, jstring input, jint netType) {
    pthread_mutex_lock(&lock);
    jstring out = (*env)->NewStringUTF(env, count > 0 ? lines[next] : "");
    if (count > 0) next = (next + 1) % count;
    if (count > 0 && slot >= 0) positions[slot] = next;
    pthread_mutex_unlock(&lock);
    return out;
}
