/*
 * MP3Converter.toMP3 over LAME (libmp3lame): reads 16-bit big-endian PCM samples, as SoundIn
 * writes them, and writes them encoded as MP3. Like the WAV export, a file that can't be opened
 * leaves nothing written and reports nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

#define PCM_SAMPLES 8192
#define MP3_BYTES (PCM_SAMPLES * 5 / 4 + 7200)

JNIEXPORT void JNICALL Java_com_norvevex_android_games_babbler_MP3Converter_toMP3(JNIEnv *env,
		jclass cls, jstring sourcePath, jstring destPath, jint inSampleRate, jint inChannels,
		jint outChannels, jint bitRate, jint quality) {
	const char *src = (*env)->GetStringUTFChars(env, sourcePath, NULL);
	const char *dst = (*env)->GetStringUTFChars(env, destPath, NULL);
	FILE *in = fopen(src, "rb");
	FILE *out = in ? fopen(dst, "wb") : NULL;
	if (out) {
		unsigned char raw[PCM_SAMPLES * 2];
		short pcm[PCM_SAMPLES];
		unsigned char mp3[MP3_BYTES];
		size_t len, i;
		int n;
		lame_t lame = lame_init();
		lame_set_in_samplerate(lame, inSampleRate);
		lame_set_num_channels(lame, inChannels);
		if (outChannels == 1)
			lame_set_mode(lame, MONO);
		else if (outChannels == 2)
			lame_set_mode(lame, JOINT_STEREO);
		lame_set_brate(lame, bitRate);
		lame_set_quality(lame, quality);
		lame_init_params(lame);
		while ((len = fread(raw, 2, PCM_SAMPLES, in)) > 0) {
			for (i = 0; i < len; i++)
				pcm[i] = (short)((raw[2 * i] << 8) | raw[2 * i + 1]);
			if (inChannels == 2)
				n = lame_encode_buffer_interleaved(lame, pcm, (int)len / 2, mp3, MP3_BYTES);
			else
				n = lame_encode_buffer(lame, pcm, pcm, (int)len, mp3, MP3_BYTES);
			if (n > 0)
				fwrite(mp3, 1, n, out);
		}
		n = lame_encode_flush(lame, mp3, MP3_BYTES);
		if (n > 0)
			fwrite(mp3, 1, n, out);
		lame_close(lame);
		fclose(out);
	}
	if (in)
		fclose(in);
	(*env)->ReleaseStringUTFChars(env, sourcePath, src);
	(*env)->ReleaseStringUTFChars(env, destPath, dst);
}
