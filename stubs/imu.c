/*
 * Stand-in for the app's native library imu, the glue between Cluster and the Kanzi engine, which
 * can't be had here. It hands Cluster's native calls on to the Kanzi engine stand-in,
 * com.rightware.kanzi.KanziNativeLibrary. It writes nothing to stdout.
 */
#include <jni.h>

static void callEngine(JNIEnv *env, const char *name, const char *signature, jfloatArray values)
{
	/* Found through the class loader of Cluster, the caller. */
	jclass engine = (*env)->FindClass(env, "com/rightware/kanzi/KanziNativeLibrary");
	jmethodID method = engine ? (*env)->GetStaticMethodID(env, engine, name, signature) : NULL;
	if (method) {
		(*env)->CallStaticVoidMethod(env, engine, method, values);
	}
}

JNIEXPORT void JNICALL Java_fi_solnotec_caruidemo_Cluster_updateSensorData(JNIEnv *env, jobject cluster,
		jfloat gravityX, jfloat gravityY, jfloat gravityZ,
		jfloat accelerationX, jfloat accelerationY, jfloat accelerationZ,
		jfloat gyroX, jfloat gyroY, jfloat gyroZ,
		jfloat compassX, jfloat compassY, jfloat compassZ)
{
	jfloat values[] = {
		gravityX, gravityY, gravityZ,
		accelerationX, accelerationY, accelerationZ,
		gyroX, gyroY, gyroZ,
		compassX, compassY, compassZ
	};
	jfloatArray array = (*env)->NewFloatArray(env, 12);
	(*env)->SetFloatArrayRegion(env, array, 0, 12, values);
	callEngine(env, "setSensorData", "([F)V", array);
}

JNIEXPORT void JNICALL Java_fi_solnotec_caruidemo_Cluster_handleAddFuelCommand(JNIEnv *env, jobject cluster)
{
	callEngine(env, "addFuel", "()V", NULL);
}
