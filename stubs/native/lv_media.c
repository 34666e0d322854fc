/* Stand-in for the LinkVisual media library lv_media (not served): players whose stream is one solid
 * colour. start() asks the stand-in cloud, through the Java class StreamSource, whether the source
 * streams (a bound online camera, one of its recordings, an address the cloud serves); if it does,
 * the player reports the stream's size, ready and its first frame, and hands out YUV frames of that
 * colour; else it reports a source error (code 6, sub code 1007). A recording writes a plain file:
 * a header line with the stream's size and colour, and the duration when it ends. Recorded-video
 * players keep a play position and report completion at the end of the source. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define LV_PLAYER_SUCCESS 0
#define LV_PLAYER_ERROR (-1)

#define ERROR_CODE_SOURCE 6
#define ERROR_SUB_CODE_UNAVAILABLE 1007

#define STATE_IDLE 1
#define STATE_BUFFERING 2
#define STATE_READY 3
#define STATE_ENDED 4

#define LIVE(name) Java_com_aliyun_iotx_linkvisual_media_player_LVLivePlayer_##name
#define VOD(name) Java_com_aliyun_iotx_linkvisual_media_player_LVVodPlayer_##name

typedef struct {
    pthread_mutex_t lock;
    jobject callback;       /* global reference to the ILVPlayerListener, or NULL */
    jobject completion;     /* global reference to the ILVVodPlayerCompletionListener, or NULL */
    jboolean mute;
    int state;
    int busy;               /* threads still using this player */
    int released;
    int generation;         /* raised by each start and stop: a stale thread reports nothing */
    char kind[8];
    char *id;
    char *name;
    jlong time, end;
    int width, height;
    unsigned char y, u, v;
    long long duration;     /* ms; 0 for live */
    long long base;         /* play position (ms) when started or last seeked */
    long long started;      /* clock (ms) then */
    long long paused_at;    /* clock (ms) when paused, or 0 */
    float speed;
    FILE *record;
    long long record_start;
} player_t;

static JavaVM *vm;
static jclass source_class, state_class, error_class;
static jmethodID source_open, state_parse, error_init;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static player_t *player_of(jlong handle) {
    return (player_t *) (intptr_t) handle;
}

/* Classes are looked up here, on a Java thread, where the app's class loader is the one in use. */
static int init_classes(JNIEnv *env) {
    if (source_class != NULL) {
        return 1;
    }
    jclass source = (*env)->FindClass(env, "com/aliyun/iotx/linkvisual/media/StreamSource");
    jclass state = (*env)->FindClass(env, "com/aliyun/iotx/linkvisual/media/player/bean/LVPlayerState");
    jclass error = (*env)->FindClass(env, "com/aliyun/iotx/linkvisual/media/player/bean/LVPlayerError");
    if (source == NULL || state == NULL || error == NULL) {
        return 0;
    }
    source_open = (*env)->GetStaticMethodID(env, source, "open", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;JJ)[J");
    state_parse = (*env)->GetStaticMethodID(env, state, "parseInt", "(I)Lcom/aliyun/iotx/linkvisual/media/player/bean/LVPlayerState;");
    error_init = (*env)->GetMethodID(env, error, "<init>", "(IILjava/lang/String;)V");
    state_class = (*env)->NewGlobalRef(env, state);
    error_class = (*env)->NewGlobalRef(env, error);
    source_class = (*env)->NewGlobalRef(env, source);
    return 1;
}

static jlong new_player(JNIEnv *env) {
    if (!init_classes(env)) {
        return 0;
    }
    player_t *p = calloc(1, sizeof(player_t));
    pthread_mutex_init(&p->lock, NULL);
    p->state = STATE_IDLE;
    p->speed = 1.0f;
    return (jlong) (intptr_t) p;
}

static void free_player(JNIEnv *env, player_t *p) {
    if (p->callback != NULL) {
        (*env)->DeleteGlobalRef(env, p->callback);
    }
    if (p->completion != NULL) {
        (*env)->DeleteGlobalRef(env, p->completion);
    }
    if (p->record != NULL) {
        fclose(p->record);
    }
    free(p->id);
    free(p->name);
    pthread_mutex_destroy(&p->lock);
    free(p);
}

static jint set_ref(JNIEnv *env, jlong handle, jobject value, int completion) {
    player_t *p = player_of(handle);
    if (p == NULL) {
        return LV_PLAYER_ERROR;
    }
    pthread_mutex_lock(&p->lock);
    jobject *slot = completion ? &p->completion : &p->callback;
    if (*slot != NULL) {
        (*env)->DeleteGlobalRef(env, *slot);
    }
    *slot = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
    pthread_mutex_unlock(&p->lock);
    return LV_PLAYER_SUCCESS;
}

static jint release_player(JNIEnv *env, jlong handle) {
    player_t *p = player_of(handle);
    if (p == NULL) {
        return LV_PLAYER_ERROR;
    }
    pthread_mutex_lock(&p->lock);
    p->released = 1;
    p->generation++;
    int busy = p->busy;
    pthread_mutex_unlock(&p->lock);
    if (!busy) {
        free_player(env, p);
    }
    return LV_PLAYER_SUCCESS;
}

static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static jint set_source(JNIEnv *env, jlong handle, const char *kind, jstring id, jstring name, jlong time, jlong end, long long base) {
    player_t *p = player_of(handle);
    if (p == NULL) {
        return LV_PLAYER_ERROR;
    }
    pthread_mutex_lock(&p->lock);
    snprintf(p->kind, sizeof(p->kind), "%s", kind);
    free(p->id);
    free(p->name);
    p->id = copy_string(env, id);
    p->name = copy_string(env, name);
    p->time = time;
    p->end = end;
    p->base = base;
    pthread_mutex_unlock(&p->lock);
    return LV_PLAYER_SUCCESS;
}

static long long position(player_t *p) {
    if (p->state != STATE_READY && p->state != STATE_ENDED) {
        return p->base;
    }
    long long until = p->paused_at != 0 ? p->paused_at : now_ms();
    long long pos = p->base + (long long) ((until - p->started) * p->speed);
    return p->duration > 0 && pos > p->duration ? p->duration : pos;
}

static jint with_lock(jlong handle, int what, long long value);

static void report_state(JNIEnv *env, jobject callback, int state) {
    jobject value = (*env)->CallStaticObjectMethod(env, state_class, state_parse, state);
    jclass c = (*env)->GetObjectClass(env, callback);
    jmethodID m = (*env)->GetMethodID(env, c, "onPlayerStateChange", "(Lcom/aliyun/iotx/linkvisual/media/player/bean/LVPlayerState;)V");
    (*env)->CallVoidMethod(env, callback, m, value);
}

static void report_int(JNIEnv *env, jobject callback, const char *method, const char *sig, int a, int b) {
    jclass c = (*env)->GetObjectClass(env, callback);
    jmethodID m = (*env)->GetMethodID(env, c, method, sig);
    if (sig[2] == ')') {
        (*env)->CallVoidMethod(env, callback, m, a);
    } else {
        (*env)->CallVoidMethod(env, callback, m, a, b);
    }
}

static void report_error(JNIEnv *env, jobject callback, const char *what) {
    jstring message = (*env)->NewStringUTF(env, what);
    jobject error = (*env)->NewObject(env, error_class, error_init, ERROR_CODE_SOURCE, ERROR_SUB_CODE_UNAVAILABLE, message);
    jclass c = (*env)->GetObjectClass(env, callback);
    jmethodID m = (*env)->GetMethodID(env, c, "onError", "(Lcom/aliyun/iotx/linkvisual/media/player/bean/LVPlayerError;)V");
    (*env)->CallVoidMethod(env, callback, m, error);
}

/* The callback of a player still at this generation (a local reference), or NULL. */
static jobject current_callback(JNIEnv *env, player_t *p, int generation) {
    pthread_mutex_lock(&p->lock);
    jobject cb = (p->generation == generation && !p->released && p->callback != NULL)
            ? (*env)->NewLocalRef(env, p->callback) : NULL;
    pthread_mutex_unlock(&p->lock);
    return cb;
}

/* RGB to the YUV (BT.601) values of the solid frames. */
static void set_colour(player_t *p, long argb) {
    int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
    p->y = (unsigned char) ((66 * r + 129 * g + 25 * b + 128) / 256 + 16);
    p->u = (unsigned char) ((-38 * r - 74 * g + 112 * b + 128) / 256 + 128);
    p->v = (unsigned char) ((112 * r - 94 * g - 18 * b + 128) / 256 + 128);
}

static void *play(void *arg) {
    player_t *p = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    pthread_mutex_lock(&p->lock);
    int generation = p->generation;
    long long asked = now_ms();
    jstring kind = (*env)->NewStringUTF(env, p->kind);
    jstring id = p->id != NULL ? (*env)->NewStringUTF(env, p->id) : NULL;
    jstring name = p->name != NULL ? (*env)->NewStringUTF(env, p->name) : NULL;
    jlong time = p->time, end = p->end;
    pthread_mutex_unlock(&p->lock);

    jobject cb = current_callback(env, p, generation);
    if (cb != NULL) {
        report_state(env, cb, STATE_BUFFERING);
    }
    jlongArray answer = (*env)->CallStaticObjectMethod(env, source_class, source_open, kind, id, name, time, end);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        answer = NULL;
    }
    jlong stream[4] = {0, 0, 0, 0};
    if (answer != NULL) {
        (*env)->GetLongArrayRegion(env, answer, 0, 4, stream);
    }
    pthread_mutex_lock(&p->lock);
    int current = p->generation == generation && !p->released;
    if (current) {
        if (answer != NULL) {
            p->width = (int) stream[0];
            p->height = (int) stream[1];
            set_colour(p, (long) stream[2]);
            if (strcmp(p->kind, "record") != 0) {
                p->duration = stream[3];
            }
            p->state = STATE_READY;
            p->started = now_ms();
            p->paused_at = 0;
        } else {
            p->state = STATE_IDLE;
        }
    }
    pthread_mutex_unlock(&p->lock);

    cb = current ? current_callback(env, p, generation) : NULL;
    if (cb != NULL && answer == NULL) {
        report_state(env, cb, STATE_IDLE);
        report_error(env, cb, "source does not stream");
    } else if (cb != NULL) {
        report_int(env, cb, "onVideoSizeChanged", "(II)V", (int) stream[0], (int) stream[1]);
        report_state(env, cb, STATE_READY);
        report_int(env, cb, "onRenderedFirstFrame", "(I)V", (int) (now_ms() - asked), 0);
    }
    /* a recorded video plays on to its end */
    while (current && answer != NULL && p->duration > 0) {
        usleep(100 * 1000);
        pthread_mutex_lock(&p->lock);
        current = p->generation == generation && !p->released;
        int ended = current && position(p) >= p->duration;
        jobject done = ended && p->completion != NULL ? (*env)->NewLocalRef(env, p->completion) : NULL;
        if (ended) {
            p->state = STATE_ENDED;
            current = 0;
        }
        pthread_mutex_unlock(&p->lock);
        if (ended) {
            cb = current_callback(env, p, generation);
            if (cb != NULL) {
                report_state(env, cb, STATE_ENDED);
            }
            if (done != NULL) {
                jclass c = (*env)->GetObjectClass(env, done);
                (*env)->CallVoidMethod(env, done, (*env)->GetMethodID(env, c, "onCompletion", "()V"));
            }
        }
    }

    pthread_mutex_lock(&p->lock);
    int last = --p->busy == 0 && p->released;
    pthread_mutex_unlock(&p->lock);
    if (last) {
        free_player(env, p);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* After a seek the player buffers, then is ready again at the new position. */
static void *seeked(void *arg) {
    player_t *p = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    pthread_mutex_lock(&p->lock);
    int generation = p->generation;
    pthread_mutex_unlock(&p->lock);
    jobject cb = current_callback(env, p, generation);
    if (cb != NULL) {
        report_state(env, cb, STATE_BUFFERING);
        report_state(env, cb, STATE_READY);
    }
    pthread_mutex_lock(&p->lock);
    int last = --p->busy == 0 && p->released;
    pthread_mutex_unlock(&p->lock);
    if (last) {
        free_player(env, p);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static jint seek_player(jlong handle, long long position) {
    jint result = with_lock(handle, 3, position);
    player_t *p = player_of(handle);
    if (result != LV_PLAYER_SUCCESS) {
        return result;
    }
    pthread_mutex_lock(&p->lock);
    int ready = p->state == STATE_READY;
    if (ready) {
        p->busy++;
    }
    pthread_mutex_unlock(&p->lock);
    pthread_t thread;
    if (ready && pthread_create(&thread, NULL, seeked, p) == 0) {
        pthread_detach(thread);
    } else if (ready) {
        pthread_mutex_lock(&p->lock);
        p->busy--;
        pthread_mutex_unlock(&p->lock);
    }
    return result;
}

static jint start_player(jlong handle) {
    player_t *p = player_of(handle);
    if (p == NULL) {
        return LV_PLAYER_ERROR;
    }
    pthread_mutex_lock(&p->lock);
    if (p->kind[0] == 0) {
        pthread_mutex_unlock(&p->lock);
        return LV_PLAYER_ERROR;
    }
    p->generation++;
    p->state = STATE_BUFFERING;
    p->busy++;
    pthread_mutex_unlock(&p->lock);
    pthread_t thread;
    if (pthread_create(&thread, NULL, play, p) != 0) {
        pthread_mutex_lock(&p->lock);
        p->busy--;
        pthread_mutex_unlock(&p->lock);
        return LV_PLAYER_ERROR;
    }
    pthread_detach(thread);
    return LV_PLAYER_SUCCESS;
}

static jint stop_recording(player_t *p) {
    if (p->record != NULL) {
        fprintf(p->record, "duration %lld\n", now_ms() - p->record_start);
        fclose(p->record);
        p->record = NULL;
    }
    return LV_PLAYER_SUCCESS;
}

static jint stop_player(jlong handle) {
    player_t *p = player_of(handle);
    if (p == NULL) {
        return LV_PLAYER_ERROR;
    }
    pthread_mutex_lock(&p->lock);
    p->generation++;
    p->state = STATE_IDLE;
    stop_recording(p);
    pthread_mutex_unlock(&p->lock);
    return LV_PLAYER_SUCCESS;
}

static jint with_lock(jlong handle, int what, long long value) {
    player_t *p = player_of(handle);
    if (p == NULL) {
        return LV_PLAYER_ERROR;
    }
    pthread_mutex_lock(&p->lock);
    jint result = LV_PLAYER_SUCCESS;
    switch (what) {
        case 0: /* mute */
            p->mute = (jboolean) value;
            break;
        case 1: /* pause */
            if (p->state == STATE_READY && p->paused_at == 0) {
                p->paused_at = now_ms();
            }
            break;
        case 2: /* resume */
            if (p->paused_at != 0) {
                p->base = position(p);
                p->started = now_ms();
                p->paused_at = 0;
            }
            break;
        case 3: /* seek */
            p->base = value;
            p->started = now_ms();
            if (p->paused_at != 0) {
                p->paused_at = p->started;
            }
            break;
        case 4: /* stop recording */
            stop_recording(p);
            break;
        default:
            result = LV_PLAYER_ERROR;
    }
    pthread_mutex_unlock(&p->lock);
    return result;
}

static jlong read_value(jlong handle, int what) {
    player_t *p = player_of(handle);
    if (p == NULL) {
        return 0;
    }
    pthread_mutex_lock(&p->lock);
    jlong value = 0;
    switch (what) {
        case 0: value = p->mute; break;
        case 1: value = p->state; break;
        case 2: value = p->state == STATE_READY ? p->width : 0; break;
        case 3: value = p->state == STATE_READY ? p->height : 0; break;
        case 4: value = p->record != NULL ? now_ms() - p->record_start : 0; break;
        case 5: value = p->duration; break;
        case 6: value = position(p); break;
        default: break;
    }
    pthread_mutex_unlock(&p->lock);
    return value;
}

/* The current frame: the stream's size, every pixel the stream's colour (I420). */
static jint lock_frame(JNIEnv *env, jlong handle, jobject buffer) {
    player_t *p = player_of(handle);
    if (p == NULL || buffer == NULL) {
        return LV_PLAYER_ERROR;
    }
    pthread_mutex_lock(&p->lock);
    unsigned char *bytes = (*env)->GetDirectBufferAddress(env, buffer);
    jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    long luma = (long) p->width * p->height;
    jint result = LV_PLAYER_ERROR;
    if (p->state == STATE_READY && bytes != NULL && luma > 0 && capacity >= luma * 3 / 2) {
        memset(bytes, p->y, luma);
        memset(bytes + luma, p->u, luma / 4);
        memset(bytes + luma + luma / 4, p->v, luma / 4);
        result = LV_PLAYER_SUCCESS;
    }
    pthread_mutex_unlock(&p->lock);
    return result;
}

static jint start_recording(JNIEnv *env, jlong handle, jstring path) {
    player_t *p = player_of(handle);
    if (p == NULL || path == NULL) {
        return LV_PLAYER_ERROR;
    }
    char *file = copy_string(env, path);
    pthread_mutex_lock(&p->lock);
    jint result = LV_PLAYER_ERROR;
    if (p->state == STATE_READY && p->record == NULL && (p->record = fopen(file, "w")) != NULL) {
        fprintf(p->record, "LVREC %d %d %d %d %d\n", p->width, p->height, p->y, p->u, p->v);
        fflush(p->record);
        p->record_start = now_ms();
        result = LV_PLAYER_SUCCESS;
    }
    pthread_mutex_unlock(&p->lock);
    free(file);
    return result;
}

/* ---------------- LVLivePlayer ---------------- */

JNIEXPORT jlong JNICALL LIVE(native_1new_1live_1player)(JNIEnv *env, jclass cls) {
    return new_player(env);
}

JNIEXPORT jint JNICALL LIVE(native_1set_1player_1callback)(JNIEnv *env, jclass cls, jlong h, jobject callback) {
    return set_ref(env, h, callback, 0);
}

JNIEXPORT jint JNICALL LIVE(native_1release)(JNIEnv *env, jclass cls, jlong h) {
    return release_player(env, h);
}

JNIEXPORT jint JNICALL LIVE(native_1start)(JNIEnv *env, jclass cls, jlong h) {
    return start_player(h);
}

JNIEXPORT jint JNICALL LIVE(native_1stop)(JNIEnv *env, jclass cls, jlong h) {
    return stop_player(h);
}

JNIEXPORT jint JNICALL LIVE(native_1reset)(JNIEnv *env, jclass cls, jlong h) {
    return stop_player(h);
}

JNIEXPORT jint JNICALL LIVE(native_1mute)(JNIEnv *env, jclass cls, jlong h, jboolean mute) {
    return with_lock(h, 0, mute);
}

JNIEXPORT jboolean JNICALL LIVE(native_1is_1mute)(JNIEnv *env, jclass cls, jlong h) {
    return (jboolean) read_value(h, 0);
}

JNIEXPORT jint JNICALL LIVE(native_1audio_1focus)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jboolean JNICALL LIVE(native_1is_1audio_1focus)(JNIEnv *env, jclass cls, jlong h) {
    return JNI_FALSE;
}

JNIEXPORT jobject JNICALL LIVE(native_1get_1current_1play_1info)(JNIEnv *env, jclass cls, jlong h) {
    return NULL;
}

JNIEXPORT jlong JNICALL LIVE(native_1get_1current_1recording_1content_1duration_1in_1ms)(JNIEnv *env, jclass cls, jlong h) {
    return read_value(h, 4);
}

JNIEXPORT jint JNICALL LIVE(native_1get_1decoder_1type)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL LIVE(native_1get_1player_1state)(JNIEnv *env, jclass cls, jlong h) {
    return (jint) read_value(h, 1);
}

JNIEXPORT jstring JNICALL LIVE(native_1get_1statistics_1info)(JNIEnv *env, jclass cls, jlong h) {
    return NULL;
}

JNIEXPORT jint JNICALL LIVE(native_1get_1stream_1connect_1type)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL LIVE(native_1get_1video_1height)(JNIEnv *env, jclass cls, jlong h) {
    return (jint) read_value(h, 3);
}

JNIEXPORT jint JNICALL LIVE(native_1get_1video_1width)(JNIEnv *env, jclass cls, jlong h) {
    return (jint) read_value(h, 2);
}

JNIEXPORT jint JNICALL LIVE(native_1lock_1and_1get_1yuv420p_1frame)(JNIEnv *env, jclass cls, jlong h, jobject buffer, jobject frame) {
    return lock_frame(env, h, buffer);
}

JNIEXPORT jint JNICALL LIVE(native_1unlock_1yuv420p_1frame)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1set_1buffered_1frame_1count)(JNIEnv *env, jclass cls, jlong h, jint count) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1set_1decoder_1strategy)(JNIEnv *env, jclass cls, jlong h, jint strategy) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1set_1live_1data_1source_1iotid_1streamtype)(JNIEnv *env, jclass cls, jlong h, jstring iotId, jint streamType) {
    return set_source(env, h, "live", iotId, NULL, streamType, 0, 0);
}

JNIEXPORT jint JNICALL LIVE(native_1set_1live_1data_1source_1iotid_1streamtype_1cacheduration)(JNIEnv *env, jclass cls, jlong h, jstring iotId, jint streamType, jint cacheDuration) {
    return set_source(env, h, "live", iotId, NULL, streamType, 0, 0);
}

JNIEXPORT jint JNICALL LIVE(native_1set_1live_1data_1source_1url)(JNIEnv *env, jclass cls, jlong h, jstring url) {
    return set_source(env, h, "url", NULL, url, 0, 0, 0);
}

JNIEXPORT jint JNICALL LIVE(native_1set_1live_1data_1source_1url_1encrypted)(JNIEnv *env, jclass cls, jlong h, jstring url, jboolean needDecrypt, jstring iv, jstring key) {
    return set_source(env, h, "url", NULL, url, 0, 0, 0);
}

JNIEXPORT jint JNICALL LIVE(native_1set_1max_1jitter_1buffer_1size_1in_1ms)(JNIEnv *env, jclass cls, jlong h, jint timeInMilli) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1set_1player_1stopped_1drawing_1mode)(JNIEnv *env, jclass cls, jlong h, jint mode) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1set_1reconnect_1count)(JNIEnv *env, jclass cls, jlong h, jint count) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1set_1use_1external_1render)(JNIEnv *env, jclass cls, jlong h, jboolean useExternal, jboolean useOnlyExternal, jobject listener) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1set_1video_1scaling_1mode)(JNIEnv *env, jclass cls, jlong h, jint mode) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1set_1window)(JNIEnv *env, jclass cls, jlong h, jobject surface) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1unset_1window)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1snapshot_1to_1file)(JNIEnv *env, jclass cls, jlong h, jstring filePath) {
    return LV_PLAYER_ERROR;
}

JNIEXPORT jint JNICALL LIVE(native_1start_1recording_1content)(JNIEnv *env, jclass cls, jlong h, jstring filePath) {
    return start_recording(env, h, filePath);
}

JNIEXPORT jint JNICALL LIVE(native_1stop_1recording_1content)(JNIEnv *env, jclass cls, jlong h) {
    return with_lock(h, 4, 0);
}

/* ---------------- LVVodPlayer ---------------- */

JNIEXPORT jlong JNICALL VOD(native_1new_1vod_1player)(JNIEnv *env, jclass cls) {
    return new_player(env);
}

JNIEXPORT jint JNICALL VOD(native_1set_1player_1callback)(JNIEnv *env, jclass cls, jlong h, jobject callback) {
    return set_ref(env, h, callback, 0);
}

JNIEXPORT jint JNICALL VOD(native_1set_1player_1completion_1callback)(JNIEnv *env, jclass cls, jlong h, jobject callback) {
    return set_ref(env, h, callback, 1);
}

JNIEXPORT jint JNICALL VOD(native_1release)(JNIEnv *env, jclass cls, jlong h) {
    return release_player(env, h);
}

JNIEXPORT jint JNICALL VOD(native_1start)(JNIEnv *env, jclass cls, jlong h) {
    return start_player(h);
}

JNIEXPORT jint JNICALL VOD(native_1stop)(JNIEnv *env, jclass cls, jlong h) {
    return stop_player(h);
}

JNIEXPORT jint JNICALL VOD(native_1reset)(JNIEnv *env, jclass cls, jlong h) {
    return stop_player(h);
}

JNIEXPORT jint JNICALL VOD(native_1pause)(JNIEnv *env, jclass cls, jlong h) {
    return with_lock(h, 1, 0);
}

JNIEXPORT jint JNICALL VOD(native_1resume)(JNIEnv *env, jclass cls, jlong h) {
    return with_lock(h, 2, 0);
}

JNIEXPORT jint JNICALL VOD(native_1seek_1to)(JNIEnv *env, jclass cls, jlong h, jlong seekToTime) {
    return seek_player(h, seekToTime);
}

JNIEXPORT jint JNICALL VOD(native_1play_1frame_1by_1frame)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1playback_1speed)(JNIEnv *env, jclass cls, jlong h, jfloat speed) {
    player_t *p = player_of(h);
    if (p == NULL || speed <= 0) {
        return LV_PLAYER_ERROR;
    }
    pthread_mutex_lock(&p->lock);
    p->base = position(p);
    p->started = now_ms();
    if (p->paused_at != 0) {
        p->paused_at = p->started;
    }
    p->speed = speed;
    pthread_mutex_unlock(&p->lock);
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1mute)(JNIEnv *env, jclass cls, jlong h, jboolean mute) {
    return with_lock(h, 0, mute);
}

JNIEXPORT jboolean JNICALL VOD(native_1is_1mute)(JNIEnv *env, jclass cls, jlong h) {
    return (jboolean) read_value(h, 0);
}

JNIEXPORT jint JNICALL VOD(native_1audio_1focus)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jboolean JNICALL VOD(native_1is_1audio_1focus)(JNIEnv *env, jclass cls, jlong h) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL VOD(native_1get_1video_1width)(JNIEnv *env, jclass cls, jlong h) {
    return (jint) read_value(h, 2);
}

JNIEXPORT jint JNICALL VOD(native_1get_1video_1height)(JNIEnv *env, jclass cls, jlong h) {
    return (jint) read_value(h, 3);
}

JNIEXPORT jint JNICALL VOD(native_1get_1player_1state)(JNIEnv *env, jclass cls, jlong h) {
    return (jint) read_value(h, 1);
}

JNIEXPORT jint JNICALL VOD(native_1get_1vod_1player_1type)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jlong JNICALL VOD(native_1get_1duration_1ms)(JNIEnv *env, jclass cls, jlong h) {
    return read_value(h, 5);
}

JNIEXPORT jlong JNICALL VOD(native_1get_1current_1position_1ms)(JNIEnv *env, jclass cls, jlong h) {
    return read_value(h, 6);
}

JNIEXPORT jlong JNICALL VOD(native_1get_1current_1recording_1content_1duration_1in_1ms)(JNIEnv *env, jclass cls, jlong h) {
    return read_value(h, 4);
}

JNIEXPORT jint JNICALL VOD(native_1get_1stream_1connect_1type)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL VOD(native_1get_1decoder_1type)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jobject JNICALL VOD(native_1get_1current_1play_1info)(JNIEnv *env, jclass cls, jlong h) {
    return NULL;
}

JNIEXPORT jstring JNICALL VOD(native_1get_1statistics_1info)(JNIEnv *env, jclass cls, jlong h) {
    return NULL;
}

JNIEXPORT jint JNICALL VOD(native_1lock_1and_1get_1yuv420p_1frame)(JNIEnv *env, jclass cls, jlong h, jobject buffer, jobject frame) {
    return lock_frame(env, h, buffer);
}

JNIEXPORT jint JNICALL VOD(native_1unlock_1yuv420p_1frame)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1window)(JNIEnv *env, jclass cls, jlong h, jobject surface) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1unset_1window)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1use_1external_1render)(JNIEnv *env, jclass cls, jlong h, jboolean useExternal, jboolean useExternalOutput, jobject listener) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1decoder_1strategy)(JNIEnv *env, jclass cls, jlong h, jint strategy) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1data_1source_1url)(JNIEnv *env, jclass cls, jlong h, jstring url) {
    return set_source(env, h, "url", NULL, url, 0, 0, 0);
}

JNIEXPORT jint JNICALL VOD(native_1set_1data_1source_1url_1encrypted)(JNIEnv *env, jclass cls, jlong h, jstring url, jboolean isCipher, jstring iv, jstring key) {
    return set_source(env, h, "url", NULL, url, 0, 0, 0);
}

JNIEXPORT jint JNICALL VOD(native_1set_1data_1source_1by_1cloud_1record_1file_1name_1seekposition)(JNIEnv *env, jclass cls, jlong h, jstring iotId, jstring videoId, jlong seekPositionInMs) {
    return set_source(env, h, "cloud", iotId, videoId, 0, 0, seekPositionInMs);
}

JNIEXPORT jint JNICALL VOD(native_1set_1data_1source_1by_1local_1record_1file_1name_1seekposition)(JNIEnv *env, jclass cls, jlong h, jstring iotId, jstring videoId, jlong seekPositionInMs) {
    return set_source(env, h, "file", iotId, videoId, 0, 0, seekPositionInMs);
}

/* The callers give the span of the recordings to play (begin and end in seconds) and the position
 * in it to start at (ms); the last argument is the record type. */
JNIEXPORT jint JNICALL VOD(native_1set_1data_1source_1by_1local_1record_1time)(JNIEnv *env, jclass cls, jlong h, jstring iotId, jint begin, jint end, jlong seekMs, jint type) {
    jint result = set_source(env, h, "record", iotId, NULL, (jlong) begin * 1000 + seekMs, (jlong) end * 1000, seekMs);
    player_t *p = player_of(h);
    if (p != NULL) {
        pthread_mutex_lock(&p->lock);
        p->duration = end > begin ? (long long) (end - begin) * 1000 : 0;
        pthread_mutex_unlock(&p->lock);
    }
    return result;
}

JNIEXPORT jint JNICALL VOD(native_1set_1player_1stopped_1drawing_1mode)(JNIEnv *env, jclass cls, jlong h, jint mode) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1video_1scaling_1mode)(JNIEnv *env, jclass cls, jlong h, jint mode) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1start_1recording_1content)(JNIEnv *env, jclass cls, jlong h, jstring filePath) {
    return start_recording(env, h, filePath);
}

JNIEXPORT jint JNICALL VOD(native_1stop_1recording_1content)(JNIEnv *env, jclass cls, jlong h) {
    return with_lock(h, 4, 0);
}

JNIEXPORT jint JNICALL VOD(native_1snapshot_1to_1file)(JNIEnv *env, jclass cls, jlong h, jstring filePath) {
    return LV_PLAYER_ERROR;
}
