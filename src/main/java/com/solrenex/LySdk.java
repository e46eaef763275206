/*
 * Bridges the Cocos2d-x JavaScript layer to the ad API through static methods. initializeSdk must
 * run first, using the running AppActivity's Application and the fixed key; its results are only
 * logged. showVideoAd requests a video with a fixed tag, and its callback turns reward, dismissal
 * and failure into codes that onVideoAdResp passes to the script function app.lysdk.onVideoAdResp
 * on the GL thread.
 */
package com.solrenex;

import app.ads.api.AdApiProvider;
import app.ads.api.contract.AdApiCallback;
import app.ads.api.contract.AdShowCallbackHolder;

import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class LySdk {
    private static final String  APP_KEY =  "YOUR_APP_KEY";
    /**
     * Result codes passed to the script: 1 for failure, 2 for dismissal, 3 for reward.
     */
    public static final int VIDEO_AD_FAILED=1,VIDEO_AD_CLOSE=2,VIDEO_AD_REWARD=3;
    private static final int  VIDEO_AD_TAG_ID  =999000000;
    public static void initializeSdk() {
        // AppActivity._activity must already be set, since its Application is read here.
        AdApiProvider.getApi().init(AppActivity._activity.getApplication(), APP_KEY, new AdApiCallback() {
            @Override
            public void onInitSuccess() {
                Log.d("233联运广告", "onInitSuccess");
            }

            @Override
            public void onInitFailed(int code, String msg) {
                Log.d("233联运广告", String.format("onInitFailed: code: %1d,  msg: %2s", code, msg));
            }
        });
    }

    /**
     * Has no effect until init verification has succeeded.
     */
    public static void onCloseAd() {
        AdApiProvider.getApi().closeBannerAd();
    }

    /**
     * adUnitId only goes into the log; the script receives just the code.
     */
    private static void onVideoAdResp( int code,int adUnitId) {

        Log.e("onVideoAdResp","onVideoAdResp,code="+code+",adUnitId="+adUnitId);
        // For a reward the script is "app.lysdk.onVideoAdResp(3);".
        final String script = "app.lysdk.onVideoAdResp(" + code + ");";
        //用cocos2dx提供的函数在GL线程上执行脚本
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                Log.d("evalString:", "eval@@" + script);
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    public static void showVideoAd() {
        Log.d("显示广告showVideoAd", "showVideAd");
        String tip;
        // This check only picks a log tag; showVideoAd repeats it and reports 30007 itself if
        // video is unsupported.
        if (AdApiProvider.getApi().isSupported(1)) {
            tip = "支持";
        } else {
            tip = "不支持";
        }
        Log.d(tip,"");
        AdApiProvider.getApi().showVideoAd(VIDEO_AD_TAG_ID, new AdShowCallbackHolder.AdShowCallback() {
            @Override
            public void onAdShow() {
                Log.d("MetaAdApi", "onAdShow");
            }

            @Override
            public void onAdClick() {
                Log.d("MetaAdApi", "onAdClick");
            }

            @Override
            public void onAdClose(Boolean isClose) {
                Log.d("MetaAdApi", "onAdClose");
            }

            @Override
            public void onAdReward() {
                Log.d("MetaAdApi", "onAdReward");
                onVideoAdResp(VIDEO_AD_REWARD,VIDEO_AD_TAG_ID);
            }

            @Override
            public void onAdDismissed() {
                Log.d("onAdClose", "onAdClose");
                onVideoAdResp(VIDEO_AD_CLOSE,VIDEO_AD_TAG_ID);
            }

            @Override
            public void onAdClickSkip() {
                Log.d("MetaAdApi", "onAdClickSkip");
            }

            @Override
            public void onAdShowFailed(int errCode, String errMsg) {
                Log.d("MetaAdApi", "onAdShowFailed： " + errMsg);
                onVideoAdResp(VIDEO_AD_FAILED,VIDEO_AD_TAG_ID);
            }

        });
    }
    
}
