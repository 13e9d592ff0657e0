/*
 * Stand-in for libARRIS_DRMPlugIn.so, the native DRM plug-in whose function set
 * com.calbevel.DrmPointerAPI hands to the player (a vendor binary no registry serves). It has the
 * one native DrmPointerAPI calls, getDRMPointer.
 *
 * The function set opens a DRM session against SM's local web API, whose port MSC publishes in
 * the environment variable MSC_R_PORT, and decrypts with the content key the session holds. The
 * stand-in's SM holds no content keys (its web API refuses every key request), so a session never
 * gets a key and decrypt refuses: DRM_ERR_NO_KEY.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define DRM_OK 0
#define DRM_ERR_NO_SM -1      /* MSC_R_PORT unset or 0: SM's web API is not running */
#define DRM_ERR_NO_KEY -2     /* no content key for this session */
#define DRM_ERR_ARGUMENT -3

typedef struct {
    int port;                 /* SM web API port of the session */
} drm_session;

typedef struct {
    int version;
    int (*open)(void **session);
    int (*decrypt)(void *session, const unsigned char *in, int len, unsigned char *out, int *out_len);
    int (*close)(void *session);
} drm_function_set;

static int drm_open(void **session)
{
    const char *port = getenv("MSC_R_PORT");
    drm_session *s;

    if (session == NULL)
        return DRM_ERR_ARGUMENT;
    if (port == NULL || atoi(port) <= 0)
        return DRM_ERR_NO_SM;
    if ((s = calloc(1, sizeof *s)) == NULL)
        return DRM_ERR_ARGUMENT;
    s->port = atoi(port);
    *session = s;
    return DRM_OK;
}

static int drm_decrypt(void *session, const unsigned char *in, int len, unsigned char *out, int *out_len)
{
    drm_session *s = session;
    if (s == NULL || in == NULL || out == NULL || out_len == NULL || len < 0)
        return DRM_ERR_ARGUMENT;
    *out_len = 0;
    return DRM_ERR_NO_KEY;      /* the session never got a key from SM */
}

static int drm_close(void *session)
{
    if (session == NULL)
        return DRM_ERR_ARGUMENT;
    free(session);
    return DRM_OK;
}

static const drm_function_set function_set = { 1, drm_open, drm_decrypt, drm_close };

JNIEXPORT jlong JNICALL Java_com_calbevel_DrmPointerAPI_getDRMPointer(JNIEnv *env, jobject self)
{
    return (jlong) (intptr_t) &function_set;
}
