/*
 * Stands in for the native library libjni_curl that cn.org.lorlario.lorlario.http.HTTPCallJNI loads
 * (the original can't be had). It talks to the replacement server (stubs/server) over HTTP with libcurl.
 *
 * Settings (read through the Java system property, else the environment variable):
 *   lorlario.server / LORLARIO_SERVER  server base address, default http://127.0.0.1:18080
 *   lorlario.sm4key / LORLARIO_SM4KEY  SM4 key, 16 ASCII chars (shorter is zero padded), default lorlario-sm4-key
 * Wire format: post() sends POST <base>/api with the form field json=<body> (multipart json + file when a zip
 * path is given) and returns the reply text; it always returns a JSON object, {"result":-2002,"msg":...} on
 * failure, and adds optype/taskid (from the body's op_type/task_id) when the reply lacks them.
 * init() sends the "conf" body and stores the reply in /data/data/cn.org.lorlario.lorlario/tempc_00.png when
 * that folder exists; it returns 0. download() fetches GET <base>/files/<remote> into the local path.
 * encriptSM/descriptSM: SM4-ECB with PKCS#7 padding over the UTF-8 text; the cipher text is lower-case hex
 * (safe in a form field and in a reply body); descriptSM returns "" for text that does not decrypt.
 */
#include <jni.h>
#include <curl/curl.h>
#include <openssl/evp.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define CONF_FILE "/data/data/cn.org.lorlario.lorlario/tempc_00.png"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_once_t once = PTHREAD_ONCE_INIT;
static char base[512];
static unsigned char key[16];
static int loaded, debug;

typedef struct { char *p; size_t n; } buf_t;

static void global_init(void) { curl_global_init(CURL_GLOBAL_ALL); }

static size_t sink(void *d, size_t s, size_t n, void *u) {
	buf_t *b = u;
	char *p = realloc(b->p, b->n + s * n + 1);
	if (!p) return 0;
	memcpy(p + b->n, d, s * n);
	b->p = p;
	b->n += s * n;
	p[b->n] = 0;
	return s * n;
}

/* Java string -> malloc'd UTF-8 text (NULL for null) */
static char *jstr(JNIEnv *e, jstring s) {
	if (!s) return NULL;
	jclass c = (*e)->GetObjectClass(e, s);
	jmethodID m = (*e)->GetMethodID(e, c, "getBytes", "(Ljava/lang/String;)[B");
	jstring cs = (*e)->NewStringUTF(e, "UTF-8");
	jbyteArray a = (*e)->CallObjectMethod(e, s, m, cs);
	if ((*e)->ExceptionCheck(e) || !a) { (*e)->ExceptionClear(e); return NULL; }
	jsize n = (*e)->GetArrayLength(e, a);
	char *p = malloc(n + 1);
	(*e)->GetByteArrayRegion(e, a, 0, n, (jbyte *)p);
	p[n] = 0;
	(*e)->DeleteLocalRef(e, a);
	(*e)->DeleteLocalRef(e, cs);
	(*e)->DeleteLocalRef(e, c);
	return p;
}

/* UTF-8 text -> Java string */
static jstring cstr(JNIEnv *e, const char *p) {
	jclass c = (*e)->FindClass(e, "java/lang/String");
	jmethodID m = (*e)->GetMethodID(e, c, "<init>", "([BLjava/lang/String;)V");
	jsize n = strlen(p);
	jbyteArray a = (*e)->NewByteArray(e, n);
	(*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *)p);
	return (*e)->NewObject(e, c, m, a, (*e)->NewStringUTF(e, "UTF-8"));
}

static void setting(JNIEnv *e, const char *prop, const char *env, const char *def, char *out, size_t cap) {
	char *v = NULL;
	jclass c = (*e)->FindClass(e, "java/lang/System");
	jmethodID m = (*e)->GetStaticMethodID(e, c, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring s = (*e)->CallStaticObjectMethod(e, c, m, (*e)->NewStringUTF(e, prop));
	if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
	else v = jstr(e, s);
	const char *r = v && *v ? v : getenv(env) && *getenv(env) ? getenv(env) : def;
	snprintf(out, cap, "%s", r);
	free(v);
}

static void load(JNIEnv *e) {
	char b[512], k[64];
	setting(e, "lorlario.server", "LORLARIO_SERVER", "http://127.0.0.1:18080", b, sizeof b);
	setting(e, "lorlario.sm4key", "LORLARIO_SM4KEY", "lorlario-sm4-key", k, sizeof k);
	size_t n = strlen(b);
	while (n && b[n - 1] == '/') b[--n] = 0;
	pthread_mutex_lock(&lock);
	strcpy(base, b);
	memset(key, 0, 16);
	memcpy(key, k, strlen(k) < 16 ? strlen(k) : 16);
	loaded = 1;
	pthread_mutex_unlock(&lock);
}

static void url_of(const char *path, char *out, size_t cap) {
	pthread_mutex_lock(&lock);
	snprintf(out, cap, "%s%s", base, path);
	pthread_mutex_unlock(&lock);
}

/* value of "name": in a compact JSON text, as text (string or number) */
static void jval(const char *json, const char *name, char *out, size_t cap) {
	char pat[64];
	size_t i = 0;
	snprintf(pat, sizeof pat, "\"%s\":", name);
	const char *p = json ? strstr(json, pat) : NULL;
	out[0] = 0;
	if (!p) return;
	p += strlen(pat);
	if (*p == '"') for (p++; *p && *p != '"' && i + 1 < cap; p++) out[i++] = *p;
	else for (; *p && strchr("-+.0123456789", *p) && i + 1 < cap; p++) out[i++] = *p;
	out[i] = 0;
}

/* POST body (and file) to <base>/api; returns malloc'd JSON object text */
static char *send_post(const char *body, const char *file, long timeout) {
	char url[600], msg[300];
	buf_t out = {0};
	long code = 0;
	url_of("/api", url, sizeof url);
	CURL *c = curl_easy_init();
	curl_mime *mime = NULL;
	char *form = NULL;
	struct curl_slist *hd = NULL;
	curl_easy_setopt(c, CURLOPT_URL, url);
	if (file && *file) {
		mime = curl_mime_init(c);
		curl_mimepart *part = curl_mime_addpart(mime);
		curl_mime_name(part, "json");
		curl_mime_data(part, body, CURL_ZERO_TERMINATED);
		curl_mime_type(part, "text/plain; charset=UTF-8");
		part = curl_mime_addpart(mime);
		curl_mime_name(part, "file");
		curl_mime_filedata(part, file);
		curl_easy_setopt(c, CURLOPT_MIMEPOST, mime);
	} else {
		char *esc = curl_easy_escape(c, body, 0);
		form = malloc(strlen(esc) + 6);
		sprintf(form, "json=%s", esc);
		curl_free(esc);
		hd = curl_slist_append(hd, "Content-Type: application/x-www-form-urlencoded; charset=UTF-8");
		curl_easy_setopt(c, CURLOPT_HTTPHEADER, hd);
		curl_easy_setopt(c, CURLOPT_POSTFIELDS, form);
	}
	curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, sink);
	curl_easy_setopt(c, CURLOPT_WRITEDATA, &out);
	curl_easy_setopt(c, CURLOPT_CONNECTTIMEOUT, 20L);
	curl_easy_setopt(c, CURLOPT_TIMEOUT, timeout);
	curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
	CURLcode rc = curl_easy_perform(c);
	curl_easy_getinfo(c, CURLINFO_RESPONSE_CODE, &code);
	if (debug) fprintf(stderr, "[jni_curl] POST %s -> %d/%ld\n", url, rc, code);
	curl_easy_cleanup(c);
	curl_mime_free(mime);
	curl_slist_free_all(hd);
	free(form);

	const char *t = out.p ? out.p : "";
	while (*t == ' ' || *t == '\r' || *t == '\n' || *t == '\t') t++;
	size_t n = strlen(t);
	while (n && strchr(" \r\n\t", t[n - 1])) n--;
	msg[0] = 0;
	if (rc != CURLE_OK) snprintf(msg, sizeof msg, "网络请求失败：%s", curl_easy_strerror(rc));
	else if (code != 200) snprintf(msg, sizeof msg, "服务器错误：HTTP %ld", code);
	else if (n < 2 || t[0] != '{' || t[n - 1] != '}') snprintf(msg, sizeof msg, "服务器返回的数据无法解析");
	if (msg[0]) {
		free(out.p);
		char *r = malloc(strlen(msg) + 40);
		sprintf(r, "{\"result\":-2002,\"msg\":\"%s\"}", msg);
		return r;
	}
	char *r = malloc(n + 400);
	if (!strstr(t, "\"optype\"")) { /* echo op_type / task_id of the body */
		char op[64], task[200];
		jval(body, "op_type", op, sizeof op);
		jval(body, "task_id", task, sizeof task);
		const char *rest = t + 1;
		while (*rest == ' ') rest++;
		sprintf(r, "{\"optype\":\"%s\",\"taskid\":\"%s\"%s%.*s", op, task, *rest == '}' ? "" : ",",
			(int)(n - (rest - t)), rest);
	} else {
		memcpy(r, t, n);
		r[n] = 0;
	}
	free(out.p);
	return r;
}

JNIEXPORT jint JNICALL Java_cn_org_lorlario_lorlario_http_HTTPCallJNI_init(JNIEnv *e, jobject o, jstring conf, jboolean dbg) {
	pthread_once(&once, global_init);
	debug = dbg;
	load(e);
	char *body = jstr(e, conf);
	if (body) { /* the conf exchange: the server's roots, kept where HttpManager reads them */
		char *r = send_post(body, NULL, 5);
		char res[16];
		jval(r, "result", res, sizeof res);
		struct stat st;
		if (!strcmp(res, "0") && stat("/data/data/cn.org.lorlario.lorlario", &st) == 0) {
			FILE *f = fopen(CONF_FILE, "w");
			if (f) { fputs(r, f); fclose(f); }
		}
		free(r);
		free(body);
	}
	return 0;
}

JNIEXPORT jstring JNICALL Java_cn_org_lorlario_lorlario_http_HTTPCallJNI_uninit(JNIEnv *e, jobject o) {
	pthread_mutex_lock(&lock);
	loaded = 0;
	pthread_mutex_unlock(&lock);
	return cstr(e, "0");
}

JNIEXPORT jstring JNICALL Java_cn_org_lorlario_lorlario_http_HTTPCallJNI_post(JNIEnv *e, jobject o, jstring style,
		jstring post_dat, jstring caFile, jstring param) {
	pthread_once(&once, global_init);
	if (!loaded) load(e);
	char *body = jstr(e, post_dat), *file = jstr(e, caFile);
	char *r = send_post(body ? body : "{}", file, 60);
	jstring s = cstr(e, r);
	free(r);
	free(body);
	free(file);
	return s;
}

typedef struct { JNIEnv *e; jobject cb; jmethodID m; curl_off_t last; } progress_t;

static int on_progress(void *u, curl_off_t total, curl_off_t now, curl_off_t ut, curl_off_t un) {
	progress_t *p = u;
	if (!p->m || total <= 0 || now == p->last || now >= total) return 0;
	p->last = now;
	(*p->e)->CallVoidMethod(p->e, p->cb, p->m, (jdouble)total, (jdouble)now, 0);
	if ((*p->e)->ExceptionCheck(p->e)) { (*p->e)->ExceptionClear(p->e); p->m = NULL; }
	return 0;
}

static void mkparents(char *path) {
	for (char *s = strchr(path + 1, '/'); s; s = strchr(s + 1, '/')) {
		*s = 0;
		mkdir(path, 0755);
		*s = '/';
	}
}

JNIEXPORT jint JNICALL Java_cn_org_lorlario_lorlario_http_HTTPCallJNI_download(JNIEnv *e, jobject o, jstring post_dat,
		jstring caFile, jstring url, jobject callback, jstring param) {
	pthread_once(&once, global_init);
	if (!loaded) load(e);
	char *remote = jstr(e, caFile), *local = jstr(e, url), full[1200];
	int ret = -1;
	if (!remote || !local) goto done;
	url_of("/files/", full, sizeof full);
	strncat(full, remote[0] == '/' ? remote + 1 : remote, sizeof full - strlen(full) - 1);
	mkparents(local);
	FILE *f = fopen(local, "wb");
	if (!f) goto done;
	progress_t p = {e, callback, NULL, -1};
	if (callback) {
		jclass c = (*e)->GetObjectClass(e, callback);
		p.m = (*e)->GetMethodID(e, c, "onBackCall", "(DDI)V");
		if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); p.m = NULL; }
	}
	CURL *c = curl_easy_init();
	long code = 0;
	curl_easy_setopt(c, CURLOPT_URL, full);
	curl_easy_setopt(c, CURLOPT_WRITEDATA, f);
	curl_easy_setopt(c, CURLOPT_XFERINFOFUNCTION, on_progress);
	curl_easy_setopt(c, CURLOPT_XFERINFODATA, &p);
	curl_easy_setopt(c, CURLOPT_NOPROGRESS, 0L);
	curl_easy_setopt(c, CURLOPT_FAILONERROR, 1L);
	curl_easy_setopt(c, CURLOPT_CONNECTTIMEOUT, 20L);
	curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
	CURLcode rc = curl_easy_perform(c);
	curl_easy_getinfo(c, CURLINFO_RESPONSE_CODE, &code);
	curl_easy_cleanup(c);
	long size = ftell(f);
	fclose(f);
	if (debug) fprintf(stderr, "[jni_curl] GET %s -> %d/%ld\n", full, rc, code);
	if (rc != CURLE_OK || code != 200) {
		remove(local);
		goto done;
	}
	if (p.m) (*e)->CallVoidMethod(e, callback, p.m, (jdouble)size, (jdouble)size, 1);
	if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
	ret = 0;
done:
	free(remote);
	free(local);
	return ret;
}

/* SM4-ECB, PKCS#7 padding; returns malloc'd output and its length in *n, NULL on failure */
static unsigned char *sm4(int enc, const unsigned char *in, int len, int *n) {
	unsigned char k[16];
	pthread_mutex_lock(&lock);
	memcpy(k, key, 16);
	pthread_mutex_unlock(&lock);
	unsigned char *out = malloc(len + 32);
	int a = 0, b = 0;
	EVP_CIPHER_CTX *x = EVP_CIPHER_CTX_new();
	int ok = EVP_CipherInit_ex(x, EVP_sm4_ecb(), NULL, k, NULL, enc) && EVP_CipherUpdate(x, out, &a, in, len)
		&& EVP_CipherFinal_ex(x, out + a, &b);
	EVP_CIPHER_CTX_free(x);
	if (!ok) { free(out); return NULL; }
	*n = a + b;
	return out;
}

JNIEXPORT jstring JNICALL Java_cn_org_lorlario_lorlario_http_HTTPCallJNI_encriptSM(JNIEnv *e, jobject o, jstring src) {
	if (!loaded) load(e);
	char *s = jstr(e, src);
	int n = 0;
	unsigned char *c = sm4(1, (unsigned char *)(s ? s : ""), s ? strlen(s) : 0, &n);
	char *hex = malloc(2 * n + 1);
	hex[0] = 0;
	for (int i = 0; c && i < n; i++) sprintf(hex + 2 * i, "%02x", c[i]);
	jstring r = cstr(e, hex);
	free(s);
	free(c);
	free(hex);
	return r;
}

JNIEXPORT jstring JNICALL Java_cn_org_lorlario_lorlario_http_HTTPCallJNI_descriptSM(JNIEnv *e, jobject o, jstring raw_data) {
	if (!loaded) load(e);
	char *s = jstr(e, raw_data);
	size_t len = s ? strlen(s) : 0;
	while (len && strchr(" \r\n\t", s[len - 1])) len--;
	unsigned char *bin = malloc(len / 2 + 1), *p = NULL;
	int n = 0, ok = len % 2 == 0;
	for (size_t i = 0; ok && i < len / 2; i++) {
		unsigned int v;
		ok = sscanf(s + 2 * i, "%2x", &v) == 1;
		bin[i] = v;
	}
	if (ok && len) p = sm4(0, bin, len / 2, &n);
	char *text = malloc(n + 1);
	if (p) memcpy(text, p, n);
	text[p ? n : 0] = 0;
	jstring r = cstr(e, text);
	free(s);
	free(bin);
	free(p);
	free(text);
	return r;
}
