/*
 * pkbdutil stand-in: a plain stand-in for the native device library of the
 * IBM modular POS keyboards, NOT the real driver.  It answers the native
 * methods of BrivoLor.PrankSystem as a small device would, keeping the
 * device's stored configuration (the profile) in a file.
 *
 * Its settings are Java system properties, read at each call:
 *   pkbd.type      device type 1..7, 0 = no device          (default 1)
 *   pkbd.firmware  firmware version "major.minor"           (default 3.30)
 *   pkbd.pid       product id                               (default 0)
 *   pkbd.memory    file that holds the stored configuration (default pkbd-device.bin)
 *
 * Each command that changes the device prints one line to stderr.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MEMORY_SIZE 4096
#define PROFILE_V2_SIZE 3056

static int retry = 3;
static int readtimeout = 1000;

static const char *prop(JNIEnv *env, const char *key, const char *def, char *buf, size_t n)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key));
	if (value == NULL) {
		snprintf(buf, n, "%s", def);
	} else {
		const char *s = (*env)->GetStringUTFChars(env, value, NULL);
		snprintf(buf, n, "%s", s);
		(*env)->ReleaseStringUTFChars(env, value, s);
	}
	return buf;
}

static int intprop(JNIEnv *env, const char *key, const char *def)
{
	char buf[64];
	return atoi(prop(env, key, def, buf, sizeof buf));
}

/* reads the stored configuration; returns its size, 0 when nothing is stored */
static int readmemory(JNIEnv *env, unsigned char *mem)
{
	char path[1024];
	FILE *f = fopen(prop(env, "pkbd.memory", "pkbd-device.bin", path, sizeof path), "rb");
	int n = 0;
	if (f != NULL) {
		n = (int) fread(mem, 1, MEMORY_SIZE, f);
		fclose(f);
	}
	return n;
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *data, int n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) data);
	return a;
}

JNIEXPORT jint JNICALL Java_BrivoLor_PrankSystem_queryDevice(JNIEnv *env, jobject self)
{
	unsigned char mem[MEMORY_SIZE];
	int type = intprop(env, "pkbd.type", "1");
	if (type == 0)
		return 0;
	/* bit 0x10: the stored configuration is V2 */
	return readmemory(env, mem) == PROFILE_V2_SIZE ? (type | 0x10) : type;
}

JNIEXPORT jbyteArray JNICALL Java_BrivoLor_PrankSystem_version(JNIEnv *env, jobject self)
{
	unsigned char mem[MEMORY_SIZE], v[36];
	char fw[64];
	int major = 0, minor = 0;
	if (intprop(env, "pkbd.type", "1") == 0)
		return NULL;
	sscanf(prop(env, "pkbd.firmware", "3.30", fw, sizeof fw), "%d.%d", &major, &minor);
	v[0] = (unsigned char) major;
	v[1] = (unsigned char) minor;
	/* configuration version and name are the first 34 bytes of the profile */
	if (readmemory(env, mem) >= 34)
		memcpy(v + 2, mem, 34);
	else
		memset(v + 2, 0xFF, 34);
	return bytes(env, v, 36);
}

JNIEXPORT jint JNICALL Java_BrivoLor_PrankSystem_getpid(JNIEnv *env, jobject self)
{
	return intprop(env, "pkbd.pid", "0");
}

JNIEXPORT jbyteArray JNICALL Java_BrivoLor_PrankSystem_deviceid(JNIEnv *env, jobject self)
{
	int pid = intprop(env, "pkbd.pid", "0");
	unsigned char id[2] = { (unsigned char) (pid >> 8), (unsigned char) pid };
	return bytes(env, id, 2);
}

JNIEXPORT jbyteArray JNICALL Java_BrivoLor_PrankSystem_uploadProfile(JNIEnv *env, jobject self, jint size)
{
	unsigned char mem[MEMORY_SIZE];
	/* no device: nothing comes back */
	int n = intprop(env, "pkbd.type", "1") == 0 ? 0 : readmemory(env, mem);
	return bytes(env, mem, n < size ? n : size);
}

JNIEXPORT jint JNICALL Java_BrivoLor_PrankSystem_downloadProfile(JNIEnv *env, jobject self, jbyteArray buf, jint size)
{
	if (intprop(env, "pkbd.type", "1") == 0)
		return -1;
	char path[1024];
	jbyte *data = (*env)->GetByteArrayElements(env, buf, NULL);
	FILE *f = fopen(prop(env, "pkbd.memory", "pkbd-device.bin", path, sizeof path), "wb");
	int n = -1;
	if (f != NULL) {
		n = (int) fwrite(data, 1, size, f);
		fclose(f);
	}
	(*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
	fprintf(stderr, "pkbdutil stand-in: download of %d bytes stored in %s\n", n, path);
	return n;
}

JNIEXPORT jint JNICALL Java_BrivoLor_PrankSystem_codeUpdateFirmware(JNIEnv *env, jobject self, jbyteArray buf, jint size)
{
	if (intprop(env, "pkbd.type", "1") == 0)
		return -1;
	fprintf(stderr, "pkbdutil stand-in: firmware update of %d bytes accepted\n", (int) size);
	return size;
}

JNIEXPORT jboolean JNICALL Java_BrivoLor_PrankSystem_setMSRTrack(JNIEnv *env, jobject self, jbyte track)
{
	fprintf(stderr, "pkbdutil stand-in: setMSRTrack 0x%02x\n", (unsigned char) track);
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_BrivoLor_PrankSystem_getProgress(JNIEnv *env, jobject self)
{
	return 100;
}

JNIEXPORT jint JNICALL Java_BrivoLor_PrankSystem_getRetry(JNIEnv *env, jobject self)
{
	return retry;
}

JNIEXPORT void JNICALL Java_BrivoLor_PrankSystem_setRetry(JNIEnv *env, jobject self, jint value)
{
	retry = value;
}

JNIEXPORT jint JNICALL Java_BrivoLor_PrankSystem_getReadTimeout(JNIEnv *env, jobject self)
{
	return readtimeout;
}

JNIEXPORT void JNICALL Java_BrivoLor_PrankSystem_setReadTimeout(JNIEnv *env, jobject self, jint value)
{
	readtimeout = value;
}

JNIEXPORT jint JNICALL Java_BrivoLor_PrankSystem_catchOS(JNIEnv *env, jobject self)
{
	return 1;
}

JNIEXPORT jboolean JNICALL Java_BrivoLor_PrankSystem_queryIsLinux(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

JNIEXPORT jshortArray JNICALL Java_BrivoLor_PrankSystem_getScanCode(JNIEnv *env, jobject self)
{
	return (*env)->NewShortArray(env, 0);
}

JNIEXPORT jboolean JNICALL Java_BrivoLor_PrankSystem_getMSRData(JNIEnv *env, jobject self, jbyteArray data)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_BrivoLor_PrankSystem_setToLegacy(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_BrivoLor_PrankSystem_setToStandard(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

/* no-op hook, mouse and mode calls */
JNIEXPORT void JNICALL Java_BrivoLor_PrankSystem_closeDevice(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL Java_BrivoLor_PrankSystem_VerboseMode(JNIEnv *env, jobject self, jint onoff) { }
JNIEXPORT void JNICALL Java_BrivoLor_PrankSystem_DebugMode(JNIEnv *env, jobject self, jint onoff) { }
JNIEXPORT void JNICALL Java_BrivoLor_PrankSystem_disableMouse(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL Java_BrivoLor_PrankSystem_enableMouse(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL Java_BrivoLor_PrankSystem_HookKeyboard(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL Java_BrivoLor_PrankSystem_unHookKeyboard(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL Java_BrivoLor_PrankSystem_clearHookBuffer(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL Java_BrivoLor_PrankSystem_resetDevice(JNIEnv *env, jobject self) { }
