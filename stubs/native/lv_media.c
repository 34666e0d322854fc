/* Stand-in for the LinkVisual media library lv_media (not served): players that reach no device; start() reports a source error (code 6, sub code 1008) to the player's callback and returns an error. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define LV_PLAYER_SUCCESS 0
#define LV_PLAYER_ERROR (-1)

/* Same error the recorded-video player stand-ins report: a source that cannot be played. */
#define ERROR_CODE_SOURCE 6
#define ERROR_SUB_CODE_NO_ENGINE 1008

#define LIVE(name) Java_com_aliyun_iotx_linkvisual_media_player_LVLivePlayer_##name
#define VOD(name) Java_com_aliyun_iotx_linkvisual_media_player_LVVodPlayer_##name

typedef struct {
    jobject callback; /* global reference to the ILVPlayerListener, or NULL */
    jboolean mute;
} player_t;

static player_t *player_of(jlong handle) {
    return (player_t *) (intptr_t) handle;
}

static jlong new_player(void) {
    return (jlong) (intptr_t) calloc(1, sizeof(player_t));
}

static jint set_callback(JNIEnv *env, jlong handle, jobject callback) {
    player_t *p = player_of(handle);
    if (p == NULL) {
        return LV_PLAYER_ERROR;
    }
    if (p->callback != NULL) {
        (*env)->DeleteGlobalRef(env, p->callback);
    }
    p->callback = callback != NULL ? (*env)->NewGlobalRef(env, callback) : NULL;
    return LV_PLAYER_SUCCESS;
}

static jint release_player(JNIEnv *env, jlong handle) {
    player_t *p = player_of(handle);
    if (p == NULL) {
        return LV_PLAYER_ERROR;
    }
    if (p->callback != NULL) {
        (*env)->DeleteGlobalRef(env, p->callback);
    }
    free(p);
    return LV_PLAYER_SUCCESS;
}

/* There is no stream to open: tell the callback so, as a player does when its source fails. */
static jint start_player(JNIEnv *env, jlong handle) {
    player_t *p = player_of(handle);
    if (p == NULL || p->callback == NULL) {
        return LV_PLAYER_ERROR;
    }
    jclass errorClass = (*env)->FindClass(env, "com/aliyun/iotx/linkvisual/media/player/bean/LVPlayerError");
    if (errorClass == NULL) {
        return LV_PLAYER_ERROR;
    }
    jmethodID init = (*env)->GetMethodID(env, errorClass, "<init>", "(IILjava/lang/String;)V");
    jclass callbackClass = (*env)->GetObjectClass(env, p->callback);
    jmethodID onError = (*env)->GetMethodID(env, callbackClass, "onError",
            "(Lcom/aliyun/iotx/linkvisual/media/player/bean/LVPlayerError;)V");
    if (init == NULL || onError == NULL) {
        return LV_PLAYER_ERROR;
    }
    jstring message = (*env)->NewStringUTF(env, "no media engine: stream cannot be played");
    jobject error = (*env)->NewObject(env, errorClass, init, ERROR_CODE_SOURCE, ERROR_SUB_CODE_NO_ENGINE, message);
    if (error != NULL) {
        (*env)->CallVoidMethod(env, p->callback, onError, error);
        (*env)->DeleteLocalRef(env, error);
    }
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, callbackClass);
    (*env)->DeleteLocalRef(env, errorClass);
    return LV_PLAYER_ERROR;
}

static jint set_mute(jlong handle, jboolean mute) {
    player_t *p = player_of(handle);
    if (p == NULL) {
        return LV_PLAYER_ERROR;
    }
    p->mute = mute;
    return LV_PLAYER_SUCCESS;
}

static jboolean is_mute(jlong handle) {
    player_t *p = player_of(handle);
    return p != NULL ? p->mute : JNI_FALSE;
}

/* ---------------- LVLivePlayer ---------------- */

JNIEXPORT jlong JNICALL LIVE(native_1new_1live_1player)(JNIEnv *env, jclass cls) {
    return new_player();
}

JNIEXPORT jint JNICALL LIVE(native_1set_1player_1callback)(JNIEnv *env, jclass cls, jlong h, jobject callback) {
    return set_callback(env, h, callback);
}

JNIEXPORT jint JNICALL LIVE(native_1release)(JNIEnv *env, jclass cls, jlong h) {
    return release_player(env, h);
}

JNIEXPORT jint JNICALL LIVE(native_1start)(JNIEnv *env, jclass cls, jlong h) {
    return start_player(env, h);
}

JNIEXPORT jint JNICALL LIVE(native_1stop)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1reset)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1mute)(JNIEnv *env, jclass cls, jlong h, jboolean mute) {
    return set_mute(h, mute);
}

JNIEXPORT jboolean JNICALL LIVE(native_1is_1mute)(JNIEnv *env, jclass cls, jlong h) {
    return is_mute(h);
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
    return 0;
}

JNIEXPORT jint JNICALL LIVE(native_1get_1decoder_1type)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL LIVE(native_1get_1player_1state)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jstring JNICALL LIVE(native_1get_1statistics_1info)(JNIEnv *env, jclass cls, jlong h) {
    return NULL;
}

JNIEXPORT jint JNICALL LIVE(native_1get_1stream_1connect_1type)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL LIVE(native_1get_1video_1height)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL LIVE(native_1get_1video_1width)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

/* No frame has been decoded, so there is none to lock. */
JNIEXPORT jint JNICALL LIVE(native_1lock_1and_1get_1yuv420p_1frame)(JNIEnv *env, jclass cls, jlong h, jobject buffer, jobject frame) {
    return LV_PLAYER_ERROR;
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
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1set_1live_1data_1source_1iotid_1streamtype_1cacheduration)(JNIEnv *env, jclass cls, jlong h, jstring iotId, jint streamType, jint cacheDuration) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1set_1live_1data_1source_1url)(JNIEnv *env, jclass cls, jlong h, jstring url) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL LIVE(native_1set_1live_1data_1source_1url_1encrypted)(JNIEnv *env, jclass cls, jlong h, jstring url, jboolean needDecrypt, jstring iv, jstring key) {
    return LV_PLAYER_SUCCESS;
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

/* Nothing is playing, so there is nothing to take a picture of or to record. */
JNIEXPORT jint JNICALL LIVE(native_1snapshot_1to_1file)(JNIEnv *env, jclass cls, jlong h, jstring filePath) {
    return LV_PLAYER_ERROR;
}

JNIEXPORT jint JNICALL LIVE(native_1start_1recording_1content)(JNIEnv *env, jclass cls, jlong h, jstring filePath) {
    return LV_PLAYER_ERROR;
}

JNIEXPORT jint JNICALL LIVE(native_1stop_1recording_1content)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

/* ---------------- LVVodPlayer ---------------- */

JNIEXPORT jlong JNICALL VOD(native_1new_1vod_1player)(JNIEnv *env, jclass cls) {
    return new_player();
}

JNIEXPORT jint JNICALL VOD(native_1set_1player_1callback)(JNIEnv *env, jclass cls, jlong h, jobject callback) {
    return set_callback(env, h, callback);
}

/* Nothing ever plays to its end, so the completion callback is never called. */
JNIEXPORT jint JNICALL VOD(native_1set_1player_1completion_1callback)(JNIEnv *env, jclass cls, jlong h, jobject callback) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1release)(JNIEnv *env, jclass cls, jlong h) {
    return release_player(env, h);
}

JNIEXPORT jint JNICALL VOD(native_1start)(JNIEnv *env, jclass cls, jlong h) {
    return start_player(env, h);
}

JNIEXPORT jint JNICALL VOD(native_1stop)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1reset)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1pause)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1resume)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1seek_1to)(JNIEnv *env, jclass cls, jlong h, jlong seekToTime) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1play_1frame_1by_1frame)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1playback_1speed)(JNIEnv *env, jclass cls, jlong h, jfloat speed) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1mute)(JNIEnv *env, jclass cls, jlong h, jboolean mute) {
    return set_mute(h, mute);
}

JNIEXPORT jboolean JNICALL VOD(native_1is_1mute)(JNIEnv *env, jclass cls, jlong h) {
    return is_mute(h);
}

JNIEXPORT jint JNICALL VOD(native_1audio_1focus)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jboolean JNICALL VOD(native_1is_1audio_1focus)(JNIEnv *env, jclass cls, jlong h) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL VOD(native_1get_1video_1width)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL VOD(native_1get_1video_1height)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL VOD(native_1get_1player_1state)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL VOD(native_1get_1vod_1player_1type)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jlong JNICALL VOD(native_1get_1duration_1ms)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jlong JNICALL VOD(native_1get_1current_1position_1ms)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

JNIEXPORT jlong JNICALL VOD(native_1get_1current_1recording_1content_1duration_1in_1ms)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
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

/* No frame has been decoded, so there is none to lock. */
JNIEXPORT jint JNICALL VOD(native_1lock_1and_1get_1yuv420p_1frame)(JNIEnv *env, jclass cls, jlong h, jobject buffer, jobject frame) {
    return LV_PLAYER_ERROR;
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
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1data_1source_1url_1encrypted)(JNIEnv *env, jclass cls, jlong h, jstring url, jboolean isCipher, jstring iv, jstring key) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1data_1source_1by_1cloud_1record_1file_1name_1seekposition)(JNIEnv *env, jclass cls, jlong h, jstring iotId, jstring videoId, jlong seekPositionInMs) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1data_1source_1by_1local_1record_1file_1name_1seekposition)(JNIEnv *env, jclass cls, jlong h, jstring iotId, jstring videoId, jlong seekPositionInMs) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1data_1source_1by_1local_1record_1time)(JNIEnv *env, jclass cls, jlong h, jstring iotId, jint channelId, jint streamType, jlong liveDatetime, jint seekPositionInSec) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1player_1stopped_1drawing_1mode)(JNIEnv *env, jclass cls, jlong h, jint mode) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1set_1video_1scaling_1mode)(JNIEnv *env, jclass cls, jlong h, jint mode) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1start_1recording_1content)(JNIEnv *env, jclass cls, jlong h, jstring filePath) {
    return LV_PLAYER_ERROR;
}

JNIEXPORT jint JNICALL VOD(native_1stop_1recording_1content)(JNIEnv *env, jclass cls, jlong h) {
    return LV_PLAYER_SUCCESS;
}

JNIEXPORT jint JNICALL VOD(native_1snapshot_1to_1file)(JNIEnv *env, jclass cls, jlong h, jstring filePath) {
    return LV_PLAYER_ERROR;
}
