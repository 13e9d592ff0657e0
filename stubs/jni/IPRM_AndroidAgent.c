/*
 * Stand-in for libIPRM_AndroidAgent.so, the native IPRM rights agent behind
 * com.calbevel.iprm.jAgentHN (a vendor binary no registry serves). It has the natives MSC's
 * paths call: init, version, protected blob of an MP4, rights validation and lookup, secure time,
 * HLS rights validation, rights data file creation, session end and licence deletion.
 *
 * It keeps the agent's state (initialised, device id, secure time) and checks its arguments.
 * It holds no IPRM keys, so it cannot verify a rights response: acquiring rights always fails
 * like a refused licence (IPRM_MSC_RC_ERROR), and as no licence is ever stored, lookups find none.
 * Failures are thrown as exceptions whose message is the IPRM error code.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

/* how far back (s) a new time may lie behind the secure time before it counts as a rollback */
#define ROLLBACK_TOLERANCE 300

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized = 0;
static char device_id[256];
static long long secure_time = 0;

static void throw_code(JNIEnv *env, const char *cls, const char *code)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL)
        (*env)->ThrowNew(env, c, code);
}

static void fail(JNIEnv *env, const char *code)
{
    throw_code(env, "java/lang/Exception", code);
}

/* 1 if initialised; otherwise throws IPRM_NOT_INITIALIZED (as cls) and returns 0 */
static int check_initialized(JNIEnv *env, const char *cls)
{
    int ok;
    pthread_mutex_lock(&lock);
    ok = initialized;
    pthread_mutex_unlock(&lock);
    if (!ok)
        throw_code(env, cls, "IPRM_NOT_INITIALIZED");
    return ok;
}

/* 1 if s is a non-empty string; otherwise throws IPRM_INVALID_PARAMETER (as cls) */
static int check_string(JNIEnv *env, jstring s, const char *cls)
{
    if (s == NULL || (*env)->GetStringUTFLength(env, s) == 0) {
        throw_code(env, cls, "IPRM_INVALID_PARAMETER");
        return 0;
    }
    return 1;
}

/*
 * Checks a rights response (XML from the rights manager) handed in as buf[0..len). Without the
 * IPRM keys its signature cannot be verified, so it is refused: IPRM_XML_PARSING_FAILURE when it
 * is no XML, IPRM_MSC_RC_ERROR otherwise. Always throws.
 */
static void refuse_rights_response(JNIEnv *env, jbyteArray buf, jint len)
{
    jsize size;
    jbyte *bytes;
    jint i = 0;

    if (buf == NULL || len <= 0 || len > (size = (*env)->GetArrayLength(env, buf))) {
        fail(env, "IPRM_INVALID_PARAMETER");
        return;
    }
    bytes = (*env)->GetByteArrayElements(env, buf, NULL);
    while (i < len && (bytes[i] == ' ' || bytes[i] == '\t' || bytes[i] == '\r' || bytes[i] == '\n'))
        i++;
    i = (i < len && bytes[i] == '<');
    (*env)->ReleaseByteArrayElements(env, buf, bytes, JNI_ABORT);
    fail(env, i ? "IPRM_MSC_RC_ERROR" : "IPRM_XML_PARSING_FAILURE");
}

JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmInit(JNIEnv *env, jobject self,
        jstring deviceList, jstring fpDevice, jstring clientStore, jboolean useHpcp, jstring deviceName,
        jstring deviceType, jstring manufacturerName, jstring modelName)
{
    const char *id;

    if (deviceList == NULL || fpDevice == NULL || clientStore == NULL || deviceName == NULL
            || deviceType == NULL || manufacturerName == NULL || !check_string(env, modelName, "java/lang/Exception")) {
        if (!(*env)->ExceptionCheck(env))
            fail(env, "IPRM_INVALID_PARAMETER");
        return -1;
    }
    id = (*env)->GetStringUTFChars(env, modelName, NULL);
    pthread_mutex_lock(&lock);
    snprintf(device_id, sizeof device_id, "%s", id);
    initialized = 1;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, modelName, id);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_iprm_jAgentHN_iprmGetVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "IPRM_AndroidAgent stand-in 1.0");
}

/*
 * Copies the SM protected blob of an MP4 file into out. Returns -1 if the file cannot be read,
 * -2 if it is no ISO media file (no leading ftyp box), -3 if it holds no blob the agent knows.
 */
JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmGetSMProtectedBlobFromMP4(JNIEnv *env, jobject self,
        jstring path, jbyteArray out)
{
    const char *name;
    unsigned char header[8];
    size_t n;
    FILE *f;

    if (!check_initialized(env, "java/lang/Exception") || !check_string(env, path, "java/lang/Exception"))
        return -1;
    if (out == NULL) {
        fail(env, "IPRM_INVALID_PARAMETER");
        return -1;
    }
    name = (*env)->GetStringUTFChars(env, path, NULL);
    f = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (f == NULL)
        return -1;
    n = fread(header, 1, sizeof header, f);
    fclose(f);
    if (n < sizeof header || memcmp(header + 4, "ftyp", 4) != 0)
        return -2;
    return -3;
}

/* No licence is ever stored (see above), so no content has valid rights. */
JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmValidateRights(JNIEnv *env, jobject self,
        jstring contentId)
{
    if (!check_initialized(env, "java/lang/Exception") || !check_string(env, contentId, "java/lang/Exception"))
        return -1;
    fail(env, "IPRM_LICENSE_NOT_FOUND");
    return -1;
}

/* The rights of a content id, or null when the agent holds no licence for it (always). */
JNIEXPORT jobject JNICALL Java_com_calbevel_iprm_jAgentHN_iprmGetRightsInfo(JNIEnv *env, jobject self,
        jstring contentId, jobject rules)
{
    if (!check_initialized(env, "com/calbevel/iprm/IPRMException")
            || !check_string(env, contentId, "com/calbevel/iprm/IPRMException"))
        return NULL;
    return NULL;
}

/*
 * Advances the secure time to timeNow (s; 0 or less: the system clock). A time more than
 * ROLLBACK_TOLERANCE behind the secure time is a clock rollback (IPRM_ROLLBACK_TIME_VIOLATION).
 * A signed time document (data) cannot be verified without the IPRM keys and is refused.
 */
JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmUpdateSecureTime(JNIEnv *env, jobject self,
        jbyteArray data, jint length, jlong timeNow)
{
    long long now = timeNow > 0 ? (long long) timeNow : (long long) time(NULL);
    int rollback;

    if (!check_initialized(env, "java/lang/Exception"))
        return -1;
    if (data != NULL) {
        fail(env, "IPRM_SECURE_TIME_UNVERIFIED");
        return -1;
    }
    pthread_mutex_lock(&lock);
    rollback = now + ROLLBACK_TOLERANCE < secure_time;
    if (!rollback && now > secure_time)
        secure_time = now;
    pthread_mutex_unlock(&lock);
    if (rollback) {
        fail(env, "IPRM_ROLLBACK_TIME_VIOLATION");
        return -1;
    }
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_iprm_jAgentHN_iprmValidateHLSvodRights(JNIEnv *env, jobject self,
        jbyteArray csp, jint cspLen)
{
    if (check_initialized(env, "java/lang/Exception"))
        refuse_rights_response(env, csp, cspLen);
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_iprm_jAgentHN_iprmCreateRightsDataFile(JNIEnv *env, jobject self,
        jstring contentId, jbyteArray rights, jint rightsLen, jbyteArray contentKey, jint keyLen)
{
    if (check_initialized(env, "java/lang/Exception") && check_string(env, contentId, "java/lang/Exception"))
        refuse_rights_response(env, rights, rightsLen);
    return NULL;
}

/* Sessions come only with created rights data, so there is none to end: -1. */
JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmTerminateSession(JNIEnv *env, jobject self,
        jstring sessionId)
{
    if (!check_initialized(env, "java/lang/Exception") || !check_string(env, sessionId, "java/lang/Exception"))
        return -1;
    return -1;
}

/* No licence is stored for any content id: -1. */
JNIEXPORT jint JNICALL Java_com_calbevel_iprm_jAgentHN_iprmDeleteLicense(JNIEnv *env, jobject self,
        jstring contentId)
{
    if (!check_initialized(env, "java/lang/Exception") || !check_string(env, contentId, "java/lang/Exception"))
        return -1;
    return -1;
}
