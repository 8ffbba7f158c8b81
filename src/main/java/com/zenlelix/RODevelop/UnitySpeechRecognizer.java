/*
 * Wraps the iFlytek cloud dictation recognizer for a Unity game. The constructor registers the SDK
 * and applies fixed parameters, InitSpeechRecognizer sets where recorded audio is saved, and
 * startRecognizerHandler and stopRecognizerHandler drive one listening session. Partial results
 * reach mRecognizerListener, are parsed by JsonParser and stored by sentence number. On the final
 * result the saved file is converted to MP3 and the joined text goes to the Unity object
 * "SpeechRecognizer" through SetResult. InitSpeechRecognizer must run before a session finishes,
 * since the final callback reads mPath.
 */
package com.zenlelix.RODevelop;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;
import com.zenlelix.androidlame.Encode;

import java.io.BufferedOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitySpeechRecognizer {
    static Context mContext;
    private String app_id = "YOUR_IFLYTEK_APP_ID";
    private static String TAG = UnitySpeechRecognizer.class.getSimpleName();
    private String mAudioFormat = "wav";
    private String mPath;
    private SpeechRecognizer mIat;
    /**
     * Keyed by each result's "sn" field. LinkedHashMap keeps insertion order, so joining the
     * values yields the text in arrival order, and a repeated sn replaces the earlier piece.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    BufferedOutputStream outputStream;
    private static final int OUTPUT_STREAM_BUFFER = 8 * 1024;

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                Log.e(TAG, "初始化失败，错误码：" + code);
            }
        }
    };

    public UnitySpeechRecognizer(Context context) {
        // The app_id field initializer has already run here, since Java runs field initializers
        // before the constructor body.
        SpeechUtility.createUtility(context, "appid" + "=" + app_id + ",force_login=1");
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);

        // Parameters are applied only when a recognizer was actually created.
        if (null != mIat) {
            setParam();
        }
    }

    public void InitSpeechRecognizer(String path) {
        Log.d(TAG, "音频保存路径：" + path);
        mPath = path;

        if (null != mIat) {
            // Set after setParam's clear in the constructor, so it survives; calling setParam
            // again would clear it.
            mIat.setParameter("asr_audio_path", path);
        }
    }

    public void startRecognizerHandler() {
        // Cleared so text from an earlier session is not joined into this session's result.
        mIatResults.clear();
        // A non-zero return means the session did not start; otherwise results arrive through
        // mRecognizerListener.
        int ret = mIat.startListening(mRecognizerListener);

        if (ret != 0) {
            Log.e(TAG, "听写失败,错误码：" + ret);
        } else {
            Log.d(TAG, "听写成功");
        }
    }

    public void stopRecognizerHandler() {
        mIat.stopListening();
        Log.d(TAG, "停止听写");
    }

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            Log.d(TAG, "开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            Log.e(TAG, error.getPlainDescription(true));
            // The session is over: Unity gets an empty result instead of waiting for one.
            UnityPlayer.UnitySendMessage("SpeechRecognizer","SetResult","");
        }

        @Override
        public void onEndOfSpeech() {
            Log.e(TAG, "结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            storeResult(results);

            if (isLast) {
                // Derives the MP3 path from the saved audio path, for example rec.wav becomes
                // rec.mp3, and writes the converted copy there.
                String mp3Path = mPath.replaceAll("\\.wav$",".mp3");
                Encode.convertomp3(mPath,mp3Path);

                StringBuffer resultBuffer = new StringBuffer();
                for (String key : mIatResults.keySet()) {
                    resultBuffer.append(mIatResults.get(key));
                }
                // Unity receives the whole utterance once, joined in sn order.
                UnityPlayer.UnitySendMessage("SpeechRecognizer","SetResult",resultBuffer.toString());
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            UnityPlayer.UnitySendMessage("SpeechRecognizer","VolumeChanged",String.valueOf( volume ));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Stores the parsed text of one partial result under that result's sn.
     */
    private void storeResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);
    }

    /**
     * Replaces every recognizer parameter with a fixed set: cloud engine, JSON results, Mandarin,
     * 3000 ms silence limits, punctuation, and audio saved as mAudioFormat at 16000 Hz.
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin");

        // 设置语音前端点
        mIat.setParameter("vad_bos", "3000");
        // 设置语音后端点
        mIat.setParameter("vad_eos", "3000");
        // 设置标点符号
        mIat.setParameter("asr_ptt", "1");

        // 设置音频保存格式
        mIat.setParameter("audio_format", mAudioFormat);
        // 设置音频采样率
        mIat.setParameter("sample_rate", "16000");
    }
    public void Destroy()
    {
        // Cancels any session in progress before the recognizer is released.
        mIat.cancel();
        mIat.destroy();
    }
}
