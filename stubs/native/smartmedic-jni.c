/*
 * Stand-in for libsmartmedic-jni, the vendor's native scan engine (not available) behind
 * com.solrelia.smartmedic.core.SmartMedicJni. It is built for the build machine's own CPU by
 * tools/android-build.sh and shipped in the class-path bundle com/solrelia/smartmedic/core/resource/db/mac,
 * from where SmartMedic installs it as filesDir/libsmartmedic-jni-<ENGINE_VERSION>.so and System.load()s it.
 * It carries no signature: the integrity check (CheckIntegrity) refuses it unless a test turns off
 * SmartMedic.vSo.
 *
 * Pattern files (the paths given to nativeSetDbPathReload; each of the three is read if present and their
 * entries are merged). Plain text, one entry a line:
 *
 *   SMARTMEDIC-PATTERN <pattern version>     first line, required (else the file is ignored);
 *                                             the build checks it against PATTERN_VERSION of the bundle
 *   # comment                                 blank lines and lines starting with # are skipped
 *   malware <package> <malware name>          the package is reported as <malware name>
 *   hash <sha-256 of the APK, hex> <name>     an APK with this SHA-256 is reported as <name>
 *   white <package>                           whitelisted: nativeCheckFile gives "white", a scan gives ""
 *   rooting <package>                         rooting app (rooting check with appCheck, installed list)
 *   remote <package>                          remote-control app (installed ones: nativeCheckRmInternal)
 *   whitedevice <Build.MODEL>                 whitelisted device/emulator model (nativeIsWhiteEmDevice)
 *
 * Results go back through the Java upcalls of SmartMedicJni: callbackEvent(filter, code, data) with code
 * 0 = number of packages, 1 = package name, 2 = verdict ("" = clean), 3 = end; a 0 returned by an upcall
 * (scan paused) stops the scan, and nativeCheckAll(resume = true) goes on after the last package reported,
 * over the same list.
 * A "running apps only" scan takes the installed apps not in the stopped state (ApplicationInfo.FLAG_STOPPED).
 * Rooting: "1" = an su binary on one of the usual Android paths (message[0] = its path), "4" = an installed
 * rooting app when appCheck (message[0] = package), else "0"; with an exit delay set (nativeOptionSetup),
 * a detection also calls rootCallbackEvent(0, 1, "<delay>").
 * The lists that need the engine licence (nativeStrOptionSetup: licence key and site id) answer "invalidlic":
 * a stand-in can't check a licence and lets none pass.
 * Not implemented, as nothing in the tree calls them: nativeGetMasterKey, nativeGetKeyedHash, scanYara,
 * addRuleString, addRuleFile, compileRules, scanFileHash.
 */
#include <jni.h>
#include <openssl/evp.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>

#define ENGINE_VERSION "1.0.0.1"
/* tools/android-build.sh reads the engine version from the built library through this string. */
const char smartmedic_engine_version[] = "SMARTMEDIC-ENGINE " ENGINE_VERSION;


enum { P_MALWARE, P_HASH, P_WHITE, P_ROOTING, P_REMOTE, P_WHITEDEVICE, P_KINDS };
static const char *kind_names[P_KINDS] = {"malware", "hash", "white", "rooting", "remote", "whitedevice"};

typedef struct { int kind; char *key; char *name; } entry;
/* All state lives in one heap block shared by every copy of this library in the process: a JVM running many
 * Robolectric tests loads a copy per test filesDir, and JNI binds each native to whichever copy it finds first.
 * The first copy publishes the block's address in an environment variable; later copies adopt it. */
typedef struct {
    entry *db;
    int db_n, db_cap;
    int exit_delay;
    volatile int cancelled;
    int next_index;          /* where a resumed scan goes on */
    int paused_running_only; /* the list a resumed scan goes on with */
    char last_scan_end[32];  /* yyyyMMddHHmmss of the last finished scan */
} engine_state;
static engine_state *state;
#define db (state->db)
#define db_n (state->db_n)
#define db_cap (state->db_cap)
#define exit_delay (state->exit_delay)
#define cancelled (state->cancelled)
#define next_index (state->next_index)
#define paused_running_only (state->paused_running_only)
#define last_scan_end (state->last_scan_end)

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    const char *shared = getenv("SMARTMEDIC_STANDIN_STATE");
    if (shared) {
        state = (engine_state *)(uintptr_t)strtoull(shared, NULL, 16);
    } else {
        char address[32];
        state = calloc(1, sizeof *state);
        snprintf(address, sizeof address, "%llx", (unsigned long long)(uintptr_t)state);
        setenv("SMARTMEDIC_STANDIN_STATE", address, 1);
    }
    return JNI_VERSION_1_6;
}

static const char *su_paths[] = {
    "/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/sbin/su", "/vendor/bin/su", "/su/bin/su",
    "/system/bin/failsafe/su", "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su",
    "/data/local/xbin/su", "/cache/su", "/data/su", NULL};

#define JNI_FN(name) JNICALL Java_com_solrelia_smartmedic_core_SmartMedicJni_##name

/* ---- pattern files ---- */

static void db_clear(void) {
    for (int i = 0; i < db_n; i++) {
        free(db[i].key);
        free(db[i].name);
    }
    db_n = 0;
}

static char *trim(char *s) {
    while (*s == ' ' || *s == '\t') s++;
    char *e = s + strlen(s);
    while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r' || e[-1] == '\n')) *--e = 0;
    return s;
}

static void load_patterns(const char *path) {
    FILE *f = fopen(path, "r");
    if (!f) return;
    char line[1024];
    if (!fgets(line, sizeof line, f) || strncmp(line, "SMARTMEDIC-PATTERN ", 19) != 0) {
        fclose(f);
        return;
    }
    while (fgets(line, sizeof line, f)) {
        char *s = trim(line), *kind, *key, *rest;
        if (!*s || *s == '#') continue;
        kind = strtok_r(s, " \t", &rest);
        for (int k = 0; k < P_KINDS; k++) {
            if (strcmp(kind, kind_names[k]) != 0) continue;
            /* a model name may hold spaces: it is the whole rest of the line */
            key = k == P_WHITEDEVICE ? trim(rest ? rest : "") : strtok_r(NULL, " \t", &rest);
            char *name = k == P_WHITEDEVICE ? "" : trim(rest ? rest : "");
            if (!key || !*key || ((k == P_MALWARE || k == P_HASH) && !*name)) break;
            if (db_n == db_cap) {
                db_cap = db_cap ? db_cap * 2 : 64;
                db = realloc(db, db_cap * sizeof *db);
            }
            db[db_n].kind = k;
            db[db_n].key = strdup(key);
            db[db_n].name = strdup(name);
            db_n++;
            break;
        }
    }
    fclose(f);
}

static const entry *lookup(int kind, const char *key) {
    if (!key) return NULL;
    for (int i = 0; i < db_n; i++)
        if (db[i].kind == kind && (kind == P_HASH ? strcasecmp(db[i].key, key) : strcmp(db[i].key, key)) == 0)
            return &db[i];
    return NULL;
}

/* ---- file hashes ---- */

static void to_hex(const uint8_t *d, int n, char *out) {
    for (int i = 0; i < n; i++) sprintf(out + 2 * i, "%02x", d[i]);
}

/* MD5 and SHA-256 of the whole file; sha_ex (unless NULL) = SHA-256 of its first, middle and last 40 KiB
 * (whole file up to 120 KiB). Returns 0 when the file can't be read. */
static int hash_file(const char *path, char sha[65], char md5[33], char sha_ex[65], long long *size) {
    enum { PART = 40 * 1024 };
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (!f) return 0;
    uint8_t buf[16 * 1024];
    EVP_MD_CTX *s = EVP_MD_CTX_new(), *m = EVP_MD_CTX_new(), *x = EVP_MD_CTX_new();
    uint8_t d[32];
    size_t r;
    long long total = 0;
    EVP_DigestInit_ex(s, EVP_sha256(), NULL);
    EVP_DigestInit_ex(m, EVP_md5(), NULL);
    while ((r = fread(buf, 1, sizeof buf, f)) > 0) {
        EVP_DigestUpdate(s, buf, r);
        EVP_DigestUpdate(m, buf, r);
        total += r;
    }
    EVP_DigestFinal_ex(s, d, NULL);
    to_hex(d, 32, sha);
    EVP_DigestFinal_ex(m, d, NULL);
    to_hex(d, 16, md5);
    if (sha_ex) {
        EVP_DigestInit_ex(x, EVP_sha256(), NULL);
        long long offs[3] = {0, total / 2 - PART / 2, total - PART};
        for (int i = 0; i < (total > 3 * PART ? 3 : 1); i++) {
            fseek(f, total > 3 * PART ? offs[i] : 0, SEEK_SET);
            size_t want = total > 3 * PART ? PART : (size_t)total;
            while (want > 0 && (r = fread(buf, 1, want < sizeof buf ? want : sizeof buf, f)) > 0) {
                EVP_DigestUpdate(x, buf, r);
                want -= r;
            }
        }
        EVP_DigestFinal_ex(x, d, NULL);
        to_hex(d, 32, sha_ex);
    }
    EVP_MD_CTX_free(s);
    EVP_MD_CTX_free(m);
    EVP_MD_CTX_free(x);
    fclose(f);
    *size = total;
    return 1;
}

/* Verdict of one package: "white", a malware name, or "" (clean). */
static const char *verdict(const char *pkg, const char *apk) {
    const entry *e;
    char sha[65], md5[33];
    long long size;
    if (lookup(P_WHITE, pkg)) return "white";
    if ((e = lookup(P_MALWARE, pkg))) return e->name;
    if (hash_file(apk, sha, md5, NULL, &size) && (e = lookup(P_HASH, sha))) return e->name;
    return "";
}

/* ---- Java side ---- */

typedef struct { char *pkg, *src; int flags; } app;

static char *dup_jstring(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = c ? strdup(c) : NULL;
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static char *string_field(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    jstring s = (*env)->GetObjectField(env, obj, id);
    char *r = dup_jstring(env, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

static jobject package_manager(JNIEnv *env, jobject ctx) {
    jclass cls = (*env)->GetObjectClass(env, ctx);
    jmethodID m = (*env)->GetMethodID(env, cls, "getPackageManager", "()Landroid/content/pm/PackageManager;");
    (*env)->DeleteLocalRef(env, cls);
    return (*env)->CallObjectMethod(env, ctx, m);
}

static void fill_app(JNIEnv *env, jobject info, app *a) {
    jclass cls = (*env)->GetObjectClass(env, info);
    a->pkg = string_field(env, info, "packageName");
    a->src = string_field(env, info, "sourceDir");
    a->flags = (*env)->GetIntField(env, info, (*env)->GetFieldID(env, cls, "flags", "I"));
    (*env)->DeleteLocalRef(env, cls);
}

/* PackageManager.getInstalledApplications(0); NULL (Java exception pending) on failure. */
static app *installed_apps(JNIEnv *env, jobject ctx, int *count) {
    jobject pm = package_manager(env, ctx);
    if ((*env)->ExceptionCheck(env) || !pm) return NULL;
    jclass pmc = (*env)->GetObjectClass(env, pm);
    jmethodID get = (*env)->GetMethodID(env, pmc, "getInstalledApplications", "(I)Ljava/util/List;");
    jobject list = (*env)->CallObjectMethod(env, pm, get, 0);
    if ((*env)->ExceptionCheck(env) || !list) return NULL;
    jclass lc = (*env)->FindClass(env, "java/util/List");
    jmethodID size = (*env)->GetMethodID(env, lc, "size", "()I");
    jmethodID at = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
    int n = (*env)->CallIntMethod(env, list, size);
    app *apps = calloc(n + 1, sizeof *apps);
    for (int i = 0; i < n; i++) {
        jobject info = (*env)->CallObjectMethod(env, list, at, i);
        fill_app(env, info, &apps[i]);
        (*env)->DeleteLocalRef(env, info);
    }
    *count = n;
    (*env)->DeleteLocalRef(env, lc);
    (*env)->DeleteLocalRef(env, list);
    (*env)->DeleteLocalRef(env, pmc);
    (*env)->DeleteLocalRef(env, pm);
    return apps;
}

static void free_apps(app *apps, int n) {
    for (int i = 0; apps && i < n; i++) {
        free(apps[i].pkg);
        free(apps[i].src);
    }
    free(apps);
}

/* getPackageInfo(pkg, 0).applicationInfo; returns 0 when the package isn't installed. */
static int find_app(JNIEnv *env, jobject ctx, jstring pkg, app *a) {
    memset(a, 0, sizeof *a);
    jobject pm = package_manager(env, ctx);
    if ((*env)->ExceptionCheck(env) || !pm) return 0;
    jclass pmc = (*env)->GetObjectClass(env, pm);
    jmethodID get = (*env)->GetMethodID(env, pmc, "getPackageInfo", "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;");
    jobject pi = (*env)->CallObjectMethod(env, pm, get, pkg, 0);
    if ((*env)->ExceptionCheck(env)) {  /* NameNotFoundException */
        (*env)->ExceptionClear(env);
        return 0;
    }
    jclass pic = (*env)->GetObjectClass(env, pi);
    jobject info = (*env)->GetObjectField(env, pi, (*env)->GetFieldID(env, pic, "applicationInfo", "Landroid/content/pm/ApplicationInfo;"));
    if (info) fill_app(env, info, a);
    return info != NULL;
}

/* Calls an int upcall of SmartMedicJni: sig "(IILjava/lang/String;)I" gets (filter, code, data),
 * "(ILjava/lang/String;)I" (filter, data), "(Ljava/lang/String;)I" (data). -1 if it threw. */
static int upcall(JNIEnv *env, jobject thiz, const char *method, const char *sig, int filter, int code, const char *data) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID id = (*env)->GetMethodID(env, cls, method, sig);
    jstring s = (*env)->NewStringUTF(env, data);
    int r = -1;
    if (id && s) {
        if (sig[1] == 'L')
            r = (*env)->CallIntMethod(env, thiz, id, s);
        else if (sig[2] == 'L')
            r = (*env)->CallIntMethod(env, thiz, id, filter, s);
        else
            r = (*env)->CallIntMethod(env, thiz, id, filter, code, s);
    }
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
    return (*env)->ExceptionCheck(env) ? -1 : r;
}

#define EVENT_SIG "(IILjava/lang/String;)I"

typedef struct { char *s; size_t n, cap; } strbuf;

static void sb_add(strbuf *b, const char *sep, const char *s) {
    size_t need = b->n + strlen(sep) + strlen(s) + 1;
    if (need > b->cap) {
        b->cap = need * 2;
        b->s = realloc(b->s, b->cap);
    }
    b->n += sprintf(b->s + b->n, "%s%s", b->n ? sep : "", s);
}

static jstring sb_string(JNIEnv *env, strbuf *b) {
    jstring r = (*env)->NewStringUTF(env, b->s ? b->s : "");
    free(b->s);
    return r;
}

/* Installed packages listed under kind, joined by sep. */
static jstring installed_of_kind(JNIEnv *env, jobject ctx, int kind, const char *sep) {
    int n = 0;
    app *apps = installed_apps(env, ctx, &n);
    strbuf b = {0};
    if (!apps) return NULL;
    for (int i = 0; i < n; i++)
        if (lookup(kind, apps[i].pkg)) sb_add(&b, sep, apps[i].pkg);
    free_apps(apps, n);
    return sb_string(env, &b);
}

static const char *find_su(void) {
    for (int i = 0; su_paths[i]; i++)
        if (access(su_paths[i], F_OK) == 0) return su_paths[i];
    return NULL;
}

/* Rooting check shared by the three entry points; found gets the su path or the rooting package. */
static const char *check_root(JNIEnv *env, jobject thiz, jobject ctx, int app_check, char *found, size_t len) {
    const char *code = "0", *su = find_su();
    found[0] = 0;
    if (su) {
        snprintf(found, len, "%s", su);
        code = "1";
    } else if (app_check && ctx) {
        int n = 0;
        app *apps = installed_apps(env, ctx, &n);
        if (!apps) return "0";
        for (int i = 0; i < n; i++)
            if (lookup(P_ROOTING, apps[i].pkg)) {
                snprintf(found, len, "%s", apps[i].pkg);
                code = "4";
                break;
            }
        free_apps(apps, n);
    }
    if (code[0] != '0' && exit_delay > 0) {
        char delay[16];
        snprintf(delay, sizeof delay, "%d", exit_delay);
        upcall(env, thiz, "rootCallbackEvent", EVENT_SIG, 0, 1, delay);
    }
    return code;
}

/* ---- natives ---- */

JNIEXPORT void JNI_FN(nativeSetDbPathReload)(JNIEnv *env, jobject thiz, jobject ctx, jstring p, jstring p1, jstring p3) {
    jstring paths[3] = {p, p1, p3};
    db_clear();
    for (int i = 0; i < 3; i++) {
        char *path = dup_jstring(env, paths[i]);
        if (path) load_patterns(path);
        free(path);
    }
}

JNIEXPORT void JNI_FN(nativeOptionSetup)(JNIEnv *env, jobject thiz, jobject ctx, jint su_file, jint delay, jint unused) {
    exit_delay = delay;  /* the su-file option bits are the Java side's business here */
}

JNIEXPORT void JNI_FN(nativeStrOptionSetup)(JNIEnv *env, jobject thiz, jobject ctx, jstring key, jstring site, jstring unused) {
}

JNIEXPORT jint JNI_FN(nativeCheckAll)(JNIEnv *env, jobject thiz, jobject ctx, jboolean resume, jboolean running_only) {
    int n = 0, r1, r2, ret = -1;
    if (resume && next_index > 0) running_only = paused_running_only;
    app *apps = installed_apps(env, ctx, &n);
    if (!apps) return -1;
    if (running_only) {  /* keep the apps that are not stopped */
        int k = 0;
        for (int i = 0; i < n; i++) {
            if (apps[i].flags & 0x200000 /* FLAG_STOPPED */) {
                free(apps[i].pkg);
                free(apps[i].src);
            } else {
                apps[k++] = apps[i];
            }
        }
        n = k;
    }
    int start = resume && next_index < n ? next_index : 0;
    char count[16];
    cancelled = 0;
    next_index = 0;
    snprintf(count, sizeof count, "%d", n);
    if (!resume && upcall(env, thiz, "callbackEvent", EVENT_SIG, 0, 0, count) <= 0) goto out;
    for (int i = start; i < n; i++) {
        if (cancelled) goto out;
        if ((r1 = upcall(env, thiz, "callbackEvent", EVENT_SIG, 0, 1, apps[i].pkg)) < 0) goto out;
        const char *v = verdict(apps[i].pkg, apps[i].src);
        if ((r2 = upcall(env, thiz, "callbackEvent", EVENT_SIG, 0, 2, strcmp(v, "white") ? v : "")) < 0) goto out;
        if (r1 == 0 || r2 == 0) {  /* paused */
            next_index = i + 1;
            paused_running_only = running_only;
            ret = 0;
            goto out;
        }
    }
    if (cancelled) goto out;
    time_t now = time(NULL);
    strftime(last_scan_end, sizeof last_scan_end, "%Y%m%d%H%M%S", localtime(&now));
    upcall(env, thiz, "callbackEvent", EVENT_SIG, 0, 3, "");
    ret = n;
out:
    free_apps(apps, n);
    return ret;
}

JNIEXPORT void JNI_FN(nativeCheckCancel)(JNIEnv *env, jobject thiz, jobject ctx) {
    cancelled = 1;
    next_index = 0;
}

JNIEXPORT jstring JNI_FN(nativeCheckFile)(JNIEnv *env, jobject thiz, jobject ctx, jstring pkg) {
    app a;
    char *name = dup_jstring(env, pkg);
    int found = find_app(env, ctx, pkg, &a);
    jstring r = (*env)->NewStringUTF(env, verdict(name, found ? a.src : NULL));
    free(name);
    free(a.pkg);
    free(a.src);
    return r;
}

JNIEXPORT jstring JNI_FN(nativeCheckFilePath)(JNIEnv *env, jobject thiz, jobject ctx, jstring pkg, jstring path) {
    char *name = dup_jstring(env, pkg), *file = dup_jstring(env, path);
    jstring r = (*env)->NewStringUTF(env, verdict(name, file));
    free(name);
    free(file);
    return r;
}

JNIEXPORT jstring JNI_FN(nativeCheckRoot)(JNIEnv *env, jobject thiz) {
    char found[256];
    return (*env)->NewStringUTF(env, check_root(env, thiz, NULL, 0, found, sizeof found));
}

JNIEXPORT jstring JNI_FN(nativeCheckRoot1)(JNIEnv *env, jobject thiz, jobject ctx, jboolean app_check) {
    char found[256];
    return (*env)->NewStringUTF(env, check_root(env, thiz, ctx, app_check, found, sizeof found));
}

JNIEXPORT jstring JNI_FN(nativeCheckRootAndReturnPackage)(JNIEnv *env, jobject thiz, jobject ctx, jboolean app_check, jobjectArray message) {
    char found[256];
    const char *code = check_root(env, thiz, ctx, app_check, found, sizeof found);
    if (code[0] != '0' && message && (*env)->GetArrayLength(env, message) > 0)
        (*env)->SetObjectArrayElement(env, message, 0, (*env)->NewStringUTF(env, found));
    return (*env)->NewStringUTF(env, code);
}

JNIEXPORT jstring JNI_FN(nativeGetInstRtApps)(JNIEnv *env, jobject thiz, jobject ctx) {
    return installed_of_kind(env, ctx, P_ROOTING, "###");
}

JNIEXPORT jstring JNI_FN(nativeCheckRmInternal)(JNIEnv *env, jobject thiz, jobject ctx) {
    return installed_of_kind(env, ctx, P_REMOTE, "<raon>");
}

JNIEXPORT jstring JNI_FN(nativeCheckRmAllPkg)(JNIEnv *env, jobject thiz, jobject ctx) {
    return (*env)->NewStringUTF(env, "invalidlic");
}

JNIEXPORT jstring JNI_FN(nativeGetDetectedPkgInfo)(JNIEnv *env, jobject thiz, jobject ctx) {
    return (*env)->NewStringUTF(env, "invalidlic");
}

JNIEXPORT jstring JNI_FN(nativeGetSpecialPkgInfo)(JNIEnv *env, jobject thiz, jobject ctx) {
    return (*env)->NewStringUTF(env, "invalidlic");
}

JNIEXPORT jstring JNI_FN(nativeLastDbLog)(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, last_scan_end);
}

/* getAppsInfo("<apk path>###<package>###<sha-256>###<md5><raon>...") for every installed app. */
JNIEXPORT jint JNI_FN(nativeGetPkgInfo)(JNIEnv *env, jobject thiz, jobject ctx) {
    int n = 0;
    app *apps = installed_apps(env, ctx, &n);
    strbuf b = {0};
    char item[1024], sha[65], md5[33];
    long long size;
    if (!apps) return -1;
    for (int i = 0; i < n; i++) {
        if (!hash_file(apps[i].src, sha, md5, NULL, &size)) sha[0] = md5[0] = 0;
        snprintf(item, sizeof item, "%s###%s###%s###%s", apps[i].src ? apps[i].src : "", apps[i].pkg, sha, md5);
        sb_add(&b, "<raon>", item);
    }
    free_apps(apps, n);
    const char *data = b.s ? b.s : "";
    int r = upcall(env, thiz, "getAppsInfo", "(Ljava/lang/String;)I", 0, 0, data) < 0 ? -1 : n;
    free(b.s);
    return r;
}

/* pkgHashCallbackEvent(0, "<apk path>###<package>###<md5>###<sha-256>###<sha-256 ex>###<size>"). */
JNIEXPORT jint JNI_FN(nativeGetPkgHash)(JNIEnv *env, jobject thiz, jobject ctx, jstring pkg) {
    app a;
    char item[1024], sha[65], md5[33], sha_ex[65];
    long long size;
    int r = 0;
    if (find_app(env, ctx, pkg, &a) && hash_file(a.src, sha, md5, sha_ex, &size)) {
        snprintf(item, sizeof item, "%s###%s###%s###%s###%s###%lld", a.src, a.pkg, md5, sha, sha_ex, size);
        r = upcall(env, thiz, "pkgHashCallbackEvent", "(ILjava/lang/String;)I", 0, 0, item) < 0 ? -1 : 1;
    }
    free(a.pkg);
    free(a.src);
    return r;
}

JNIEXPORT jint JNI_FN(nativeIsWhiteEmDevice)(JNIEnv *env, jobject thiz, jobject ctx) {
    jclass build = (*env)->FindClass(env, "android/os/Build");
    if (!build) return 0;
    jstring model = (*env)->GetStaticObjectField(env, build, (*env)->GetStaticFieldID(env, build, "MODEL", "Ljava/lang/String;"));
    char *m = dup_jstring(env, model);
    int r = m && lookup(P_WHITEDEVICE, m) ? 1 : 0;
    free(m);
    return r;
}

JNIEXPORT jboolean JNI_FN(nativeIsWhiteApp)(JNIEnv *env, jobject thiz, jstring pkg) {
    char *name = dup_jstring(env, pkg);
    jboolean r = lookup(P_WHITE, name) != NULL;
    free(name);
    return r;
}

/* The description = "..." meta field of a rule text, or "". */
JNIEXPORT jstring JNI_FN(getRuleDescription)(JNIEnv *env, jobject thiz, jstring rule) {
    char *text = dup_jstring(env, rule), *p = text ? strstr(text, "description") : NULL, *q = NULL;
    if (p && (p = strchr(p, '"')) && (q = strchr(p + 1, '"'))) *q = 0;
    jstring r = (*env)->NewStringUTF(env, q ? p + 1 : "");
    free(text);
    return r;
}
