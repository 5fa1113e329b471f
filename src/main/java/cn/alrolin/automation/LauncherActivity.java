/*
 * Shows a promo page in a WebView for a launch delay, then opens the automation screen. Cached ad
 * HTML under files/ad is deleted once its saved deadline has passed. The page loads from that
 * cache when it exists and from the remote URL with the saved type otherwise. A background fetch
 * refreshes the ad at most once a day. After the stored timeout, 2000 ms by default, the countdown
 * waits for the encryption setup to finish, starts the next screen and closes this one.
 */
package cn.alrolin.automation;

import ad.AdFetchTask;
import ad.AdLoader;
import ad.AdResultObserver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.alrolin.automationlib.AppPrefs;
import cn.alrolin.automationlib.AppStorage;
import cn.alrolin.automationlib.AutomationActivity;
import cn.alrolin.automationlib.AutomationUIActivity;
import cn.alrolin.ltlibrary.IoUtils;

import com.cpp.encrypt.Encrypt;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

public class LauncherActivity extends AppCompatActivity {

    public Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);

        AdLoader adLoader = new AdLoader(this, webView);
        SharedPreferences adPrefs = adLoader.prefs;
        String deadline = adPrefs.getString("deadline", null);
        adLoader.timeout = adPrefs.getInt("timeout", 2000);

        //广告是否过期
        File adDir = new File(getFilesDir(), "ad");
        long time = AdLoader.parseTime(deadline);
        long now = System.currentTimeMillis();
        // The cache counts as expired when the parsed deadline is earlier than now.
        if (time < now) {
            IoUtils.deleteFile(adDir);
        }

        File adFile = new File(adDir, "index.html");
        webView.getSettings().setJavaScriptEnabled(true);
        String url;
        if (adFile.exists()) {
            url = "file://" + adFile.getAbsolutePath();
        } else {
            int type = AppPrefs.prefs.getInt("type", 0);
            url = "http://www.promo.example/automation.html?type=" + type;
        }
        webView.loadUrl(url);
        //判断是否需要联网更新
        long lastTime = adPrefs.getLong("last_time", 0);
        long sinceLastFetch = System.currentTimeMillis() - lastTime;
        // 86400000 ms is 24 hours; last_time defaults to 0, so the first launch always fetches.
        if (sinceLastFetch >= 86400000) {
            //开启线程获取广告
            Single operation = Single.fromCallable(new AdFetchTask(adLoader)).subscribeOn(Schedulers.io());
            operation.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AdResultObserver(adLoader));
        }
        long adTimeout = adLoader.timeout;
        handler = new Handler(Looper.myLooper());
        Runnable countdown = new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms until the setup finishes, so the timeout only sets the
                // earliest moment to move on.
                if (!Encrypt.isEncryptInitFinished()) {
                    handler.postDelayed(this, 100);
                    return;
                }
                // Picks the UI variant when UI assets are present, and the plain automation
                // activity otherwise.
                Class<?> klass = AppStorage.hasUiAssets(LauncherActivity.this) ? AutomationUIActivity.class : AutomationActivity.class;
                Intent intent = new Intent(LauncherActivity.this, klass);
                // Passes the caller's auto_start flag on, false when it is absent.
                intent.putExtra("auto_start", getIntent().getBooleanExtra("auto_start", false));
                startActivity(intent);
                finish();
            }
        };
        handler.postDelayed(countdown, adTimeout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Left before the time was over: the countdown opens no screen.
        handler.removeCallbacksAndMessages(null);
    }
}
