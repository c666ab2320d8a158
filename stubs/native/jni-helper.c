/* Stand-in for the Unity game's native helper library jni-helper (the engine side cannot be had
   here): BaseGameActivity hands it the folder of the game dlls, and it answers with that folder. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_zenvorio_game_BaseGameActivity_SetGameDllDirPathJNI(JNIEnv *env, jobject self, jstring gameDir)
{
    return gameDir;
}
