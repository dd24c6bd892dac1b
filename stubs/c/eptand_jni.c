/* Stand-in for the Landi EPT SDK's native library eptand_jni: empty, so that PosModule's
 * System.loadLibrary("eptand_jni") finds a library. The Java stand-ins in stubs/java do the work. */
