/*
 * Stand-in for libdtcpipAgent.so, the native DTCP-IP agent behind com.calbevel.dtcp.DtcpAgent
 * (a vendor binary no registry serves), with the natives DtcpAgent calls.
 *
 * It keeps the agent's state: the configuration given to init (home, key and certificate files),
 * the content sinks, the active session and the move test flag, and it reads the certificate
 * files it is pointed at. It has no DTCP device keys, so no authentication and key exchange (AKE)
 * with a source ever succeeds: there is never an exchange key, so PCP headers, content, rights
 * info and copy/move all fail like content whose licence is refused. Failures are thrown as
 * java.lang.Exception with a DTCP_* code (DtcpExceptionMap maps them).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX_SINKS 8
#define PCP_HEADER_SIZE 14

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized = 0;
static char home[1024], key_file[1024], cert_file[1024], ssl_cert_file[1024];
static char sinks[MAX_SINKS][256];
static char active_session[256];
static int move_test_flag = 0;

static void fail(JNIEnv *env, const char *code)
{
    jclass c = (*env)->FindClass(env, "java/lang/Exception");
    if (c != NULL)
        (*env)->ThrowNew(env, c, code);
}

/* copies a Java string into buf; 0 (and DTCP_INVALID_PARAMETER thrown) if null or too long */
static int get_string(JNIEnv *env, jstring s, char *buf, size_t size)
{
    const char *chars;
    int ok;

    if (s == NULL) {
        fail(env, "DTCP_INVALID_PARAMETER");
        return 0;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    ok = strlen(chars) < size;
    if (ok)
        strcpy(buf, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    if (!ok)
        fail(env, "DTCP_INVALID_PARAMETER");
    return ok;
}

static int check_initialized(JNIEnv *env)
{
    int ok;
    pthread_mutex_lock(&lock);
    ok = initialized;
    pthread_mutex_unlock(&lock);
    if (!ok)
        fail(env, "DTCP_NOT_INITIALIZED");
    return ok;
}

/* index of the sink for context, or -1 */
static int find_sink(const char *context)
{
    int i;
    for (i = 0; i < MAX_SINKS; i++)
        if (sinks[i][0] != '\0' && strcmp(sinks[i], context) == 0)
            return i;
    return -1;
}

/* path relative to the DTCP home unless absolute */
static void home_path(const char *name, char *out, size_t size)
{
    if (name[0] == '/')
        snprintf(out, size, "%s", name);
    else
        snprintf(out, size, "%s/%s", home, name);
}

static int readable_file(const char *path)
{
    struct stat st;
    return stat(path, &st) == 0 && S_ISREG(st.st_mode) && access(path, R_OK) == 0;
}

/* 64-bit FNV-1a of a file's bytes as 16 hex digits; 0 if the file cannot be read */
static int file_hash(const char *path, char out[17])
{
    unsigned long long h = 1469598103934665603ULL;
    int c;
    FILE *f = fopen(path, "rb");

    if (f == NULL)
        return 0;
    while ((c = fgetc(f)) != EOF) {
        h ^= (unsigned char) c;
        h *= 1099511628211ULL;
    }
    fclose(f);
    snprintf(out, 17, "%016llx", h);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpInit(JNIEnv *env, jobject self, jstring dtcpHome,
        jstring dtcpKey, jstring dtcpCert, jbyteArray issuers, jint issuersLen)
{
    char h[1024], k[1024], c[1024], kp[1024], cp[1024];
    struct stat st;

    if (!get_string(env, dtcpHome, h, sizeof h) || !get_string(env, dtcpKey, k, sizeof k)
            || !get_string(env, dtcpCert, c, sizeof c))
        return -1;
    if ((issuers == NULL && issuersLen != 0)
            || (issuers != NULL && issuersLen != (*env)->GetArrayLength(env, issuers))) {
        fail(env, "DTCP_INVALID_PARAMETER");
        return -1;
    }
    if (stat(h, &st) != 0 || !S_ISDIR(st.st_mode)) {
        fail(env, "DTCP_HOME_NOT_FOUND");
        return -1;
    }
    pthread_mutex_lock(&lock);
    snprintf(home, sizeof home, "%s", h);
    home_path(k, kp, sizeof kp);
    home_path(c, cp, sizeof cp);
    pthread_mutex_unlock(&lock);
    if (!readable_file(kp) || !readable_file(cp)) {
        fail(env, "DTCP_KEY_OR_CERT_NOT_FOUND");
        return -1;
    }
    pthread_mutex_lock(&lock);
    snprintf(key_file, sizeof key_file, "%s", kp);
    snprintf(cert_file, sizeof cert_file, "%s", cp);
    memset(sinks, 0, sizeof sinks);
    active_session[0] = '\0';
    initialized = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpShutDown(JNIEnv *env, jobject self)
{
    if (!check_initialized(env))
        return -1;
    pthread_mutex_lock(&lock);
    initialized = 0;
    memset(sinks, 0, sizeof sinks);
    active_session[0] = '\0';
    ssl_cert_file[0] = '\0';
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetDtcpVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "dtcpipAgent stand-in 1.0");
}

/* AKE needs the DTCP device keys, which the stand-in lacks. */
JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpDoAke(JNIEnv *env, jobject self, jstring akeType,
        jint action, jint delay)
{
    char t[256];
    if (check_initialized(env) && get_string(env, akeType, t, sizeof t))
        fail(env, "DTCP_AKE_FAILED");
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpDoLocalAke(JNIEnv *env, jobject self,
        jstring remoteDevId, jint connectionType)
{
    char id[256];
    if (check_initialized(env) && get_string(env, remoteDevId, id, sizeof id))
        fail(env, "DTCP_AKE_FAILED");
    return NULL;
}

/* Remote-access registration is made over an AKE with the source, which fails. */
JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpDoRaRegistry(JNIEnv *env, jobject self, jstring raUrl,
        jint period)
{
    char url[1024];
    if (!check_initialized(env) || !get_string(env, raUrl, url, sizeof url))
        return -1;
    fail(env, period <= 0 ? "DTCP_INVALID_PARAMETER" : "DTCP_AKE_FAILED");
    return -1;
}

/* There is never an AKE session to close. */
JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpCloseAke(JNIEnv *env, jobject self, jstring localId)
{
    char id[256];
    if (check_initialized(env) && get_string(env, localId, id, sizeof id))
        fail(env, "DTCP_NO_SUCH_AKE");
    return -1;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpCreateContentSink(JNIEnv *env, jobject self,
        jstring context)
{
    char ctx[256];
    int i, free_slot = -1;
    const char *err = NULL;

    if (!check_initialized(env) || !get_string(env, context, ctx, sizeof ctx))
        return -1;
    if (ctx[0] == '\0') {
        fail(env, "DTCP_INVALID_PARAMETER");
        return -1;
    }
    pthread_mutex_lock(&lock);
    for (i = MAX_SINKS - 1; i >= 0; i--)
        if (sinks[i][0] == '\0')
            free_slot = i;
    if (find_sink(ctx) >= 0)
        err = "DTCP_SINK_EXISTS";
    else if (free_slot < 0)
        err = "DTCP_NO_RESOURCES";
    else
        strcpy(sinks[free_slot], ctx);
    pthread_mutex_unlock(&lock);
    if (err != NULL) {
        fail(env, err);
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpCloseContentSink(JNIEnv *env, jobject self,
        jstring context)
{
    char ctx[256];
    int i;

    if (!check_initialized(env) || !get_string(env, context, ctx, sizeof ctx))
        return -1;
    pthread_mutex_lock(&lock);
    i = find_sink(ctx);
    if (i >= 0)
        sinks[i][0] = '\0';
    pthread_mutex_unlock(&lock);
    if (i < 0) {
        fail(env, "DTCP_NO_SUCH_SINK");
        return -1;
    }
    return 0;
}

/* 1 if context names an open sink; otherwise throws DTCP_NO_SUCH_SINK */
static int check_sink(JNIEnv *env, jstring context)
{
    char ctx[256];
    int i;

    if (!check_initialized(env) || !get_string(env, context, ctx, sizeof ctx))
        return 0;
    pthread_mutex_lock(&lock);
    i = find_sink(ctx);
    pthread_mutex_unlock(&lock);
    if (i < 0)
        fail(env, "DTCP_NO_SUCH_SINK");
    return i >= 0;
}

/*
 * Reads the 14-byte PCP header (C_A, exchange key label, Nc, content length). The content key
 * derives from the exchange key of that label, which no AKE has provided: DTCP_NO_EXCHANGE_KEY.
 */
JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpConsumePcpHeader(JNIEnv *env, jobject self,
        jstring context, jbyteArray mappedFile, jint fileSize)
{
    if (!check_sink(env, context))
        return NULL;
    if (mappedFile == NULL || fileSize < PCP_HEADER_SIZE || fileSize > (*env)->GetArrayLength(env, mappedFile)) {
        fail(env, "DTCP_PCP_HEADER_INVALID");
        return NULL;
    }
    fail(env, "DTCP_NO_EXCHANGE_KEY");
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpDecryptData(JNIEnv *env, jobject self, jstring context,
        jbyteArray buffer, jbyteArray decrypted, jint size)
{
    if (!check_sink(env, context))
        return -1;
    if (buffer == NULL || decrypted == NULL || size < 0 || size > (*env)->GetArrayLength(env, buffer)
            || size > (*env)->GetArrayLength(env, decrypted)) {
        fail(env, "DTCP_INVALID_PARAMETER");
        return -1;
    }
    fail(env, "DTCP_NO_EXCHANGE_KEY");
    return -1;
}

/* The rights come with a PCP header, and none can be consumed (no exchange key): no rights (null). */
JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetRightsInfo(JNIEnv *env, jobject self,
        jstring context, jint rightMask, jbyteArray rights, jint maxSize)
{
    return NULL;
}

/* Key labels name exchange keys, and there is none: "". */
JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetKeyLabel(JNIEnv *env, jobject self,
        jstring remoteDevKey)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpValidateExchangeKeyForCopy(JNIEnv *env, jobject self,
        jstring localId)
{
    if (check_initialized(env))
        fail(env, "DTCP_NO_EXCHANGE_KEY");
    return -1;
}

/* A move transaction needs an AKE; there is none to commit or cancel. */
JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpMoveCommitment(JNIEnv *env, jobject self,
        jstring context)
{
    if (check_initialized(env))
        fail(env, "DTCP_NO_MOVE_TRANSACTION");
    return -1;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpMoveCancel(JNIEnv *env, jobject self, jstring arg)
{
    return -1;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpSetMoveTestFlag(JNIEnv *env, jobject self, jint target)
{
    pthread_mutex_lock(&lock);
    move_test_flag = target;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetActiveSession(JNIEnv *env, jobject self)
{
    char s[256];
    pthread_mutex_lock(&lock);
    strcpy(s, active_session);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpSetActiveSession(JNIEnv *env, jobject self,
        jstring sessionId)
{
    char s[256];
    if (!check_initialized(env) || !get_string(env, sessionId, s, sizeof s))
        return -1;
    pthread_mutex_lock(&lock);
    strcpy(active_session, s);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Decrypting rights info needs the exchange key it was encrypted under: refused. */
JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpCreateRightsDataFile(JNIEnv *env, jobject self,
        jstring ownPath, jstring encRightsInfo, jint encRightsLen, jint encEncryption, jstring dataPath,
        jint dataPathLen, jstring rightsType, jint rightsTypeLen)
{
    if (!check_initialized(env))
        return -1;
    if (ownPath == NULL || encRightsInfo == NULL || rightsType == NULL
            || encRightsLen != (*env)->GetStringLength(env, encRightsInfo)
            || dataPathLen != (dataPath == NULL ? 0 : (*env)->GetStringLength(env, dataPath))
            || rightsTypeLen != (*env)->GetStringLength(env, rightsType)) {
        fail(env, "DTCP_INVALID_PARAMETER");
        return -1;
    }
    fail(env, "DTCP_RIGHTS_REFUSED");
    return -1;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpDeleteRightsData(JNIEnv *env, jobject self,
        jstring path, jint pathSize)
{
    char p[1024];
    if (!check_initialized(env) || !get_string(env, path, p, sizeof p))
        return -1;
    if (pathSize != (*env)->GetStringLength(env, path)) {
        fail(env, "DTCP_INVALID_PARAMETER");
        return -1;
    }
    if (unlink(p) != 0) {
        fail(env, "DTCP_FILE_NOT_FOUND");
        return -1;
    }
    return 0;
}

/* Rights objects are only made by DtcpCreateRightsDataFile, which never succeeds: 0 updated. */
JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpUpdateExpiryAllRightObjects(JNIEnv *env, jobject self,
        jstring rightsDir, jint days)
{
    char d[1024];
    struct stat st;

    if (!check_initialized(env) || !get_string(env, rightsDir, d, sizeof d))
        return -1;
    if (days < 0) {
        fail(env, "DTCP_INVALID_PARAMETER");
        return -1;
    }
    if (stat(d, &st) != 0 || !S_ISDIR(st.st_mode)) {
        fail(env, "DTCP_FILE_NOT_FOUND");
        return -1;
    }
    return 0;
}

/* Copies the certificate file (the one given to init if certFilePath is null) into buf. */
JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetClientCert(JNIEnv *env, jobject self,
        jbyteArray buf, jint bufSize, jstring certFilePath)
{
    char p[1024];
    char data[8192];
    size_t n;
    FILE *f;

    if (!check_initialized(env))
        return -1;
    if (certFilePath == NULL) {
        pthread_mutex_lock(&lock);
        strcpy(p, cert_file);
        pthread_mutex_unlock(&lock);
    } else if (!get_string(env, certFilePath, p, sizeof p)) {
        return -1;
    }
    if (buf == NULL || bufSize < 0 || bufSize > (*env)->GetArrayLength(env, buf)) {
        fail(env, "DTCP_INVALID_PARAMETER");
        return -1;
    }
    if ((f = fopen(p, "rb")) == NULL) {
        fail(env, "DTCP_FILE_NOT_FOUND");
        return -1;
    }
    n = fread(data, 1, sizeof data, f);
    fclose(f);
    if ((jint) n > bufSize) {
        fail(env, "DTCP_BUFFER_TOO_SMALL");
        return -1;
    }
    (*env)->SetByteArrayRegion(env, buf, 0, (jsize) n, (jbyte *) data);
    return (jint) n;
}

/* Takes the SSL client certificate file the SSL device id is derived from. */
JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetSSLClientCert(JNIEnv *env, jobject self,
        jstring certFilePath)
{
    char p[1024];
    if (!check_initialized(env) || !get_string(env, certFilePath, p, sizeof p))
        return -1;
    if (!readable_file(p)) {
        fail(env, "DTCP_FILE_NOT_FOUND");
        return -1;
    }
    pthread_mutex_lock(&lock);
    strcpy(ssl_cert_file, p);
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_calbevel_dtcp_DtcpAgent_GetSMHNClientCert(JNIEnv *env, jobject self, jstring name)
{
    char p[1024], n[1024];
    if (!check_initialized(env) || !get_string(env, name, n, sizeof n))
        return -1;
    pthread_mutex_lock(&lock);
    home_path(n, p, sizeof p);
    pthread_mutex_unlock(&lock);
    if (!readable_file(p)) {
        fail(env, "DTCP_FILE_NOT_FOUND");
        return -1;
    }
    return 0;
}

/* Device id: hash of the device certificate given to init. */
JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetDeviceID(JNIEnv *env, jobject self)
{
    char p[1024], id[17];
    if (!check_initialized(env))
        return NULL;
    pthread_mutex_lock(&lock);
    strcpy(p, cert_file);
    pthread_mutex_unlock(&lock);
    if (!file_hash(p, id)) {
        fail(env, "DTCP_FILE_NOT_FOUND");
        return NULL;
    }
    return (*env)->NewStringUTF(env, id);
}

/* SSL device id: hash of the SSL client certificate (DtcpGetSSLClientCert). */
JNIEXPORT jstring JNICALL Java_com_calbevel_dtcp_DtcpAgent_DtcpGetSSLDeviceID(JNIEnv *env, jobject self)
{
    char p[1024], id[17];
    if (!check_initialized(env))
        return NULL;
    pthread_mutex_lock(&lock);
    strcpy(p, ssl_cert_file);
    pthread_mutex_unlock(&lock);
    if (p[0] == '\0') {
        fail(env, "DTCP_NO_SSL_CERT");
        return NULL;
    }
    if (!file_hash(p, id)) {
        fail(env, "DTCP_FILE_NOT_FOUND");
        return NULL;
    }
    return (*env)->NewStringUTF(env, id);
}
