/*
 * Stand-in for the native library "NI_PCI-6503", the driver of the National
 * Instruments PCI-6503 card: the card is a device and is not rebuilt here.
 * It holds the two native methods of mmm.Project and prints what they receive.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_mmm_Project_sendToSTDOutput(JNIEnv *env, jobject obj, jstring time, jstring trackName, jint idx, jint statut)
{
	const char *t = (*env)->GetStringUTFChars(env, time, NULL);
	const char *name = (*env)->GetStringUTFChars(env, trackName, NULL);

	printf("%s %s %d %d\n", t, name, (int)idx, (int)statut);
	fflush(stdout);

	(*env)->ReleaseStringUTFChars(env, time, t);
	(*env)->ReleaseStringUTFChars(env, trackName, name);
}

JNIEXPORT void JNICALL Java_mmm_Project_sendToPCICard(JNIEnv *env, jobject obj, jdouble index, jdouble value)
{
	printf("PCI-6503 line %g set to %g\n", index, value);
	fflush(stdout);
}
