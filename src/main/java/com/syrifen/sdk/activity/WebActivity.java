package com.syrifen.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dhcw.sdk.BDAdvanceNativeExpressAd;
import com.dhcw.sdk.BDAdvanceNativeExpressAdItem;
import com.dhcw.sdk.BDAdvanceNativeExpressListener;
import com.dhcw.sdk.BDAdvanceRewardAd;
import com.dhcw.sdk.BDAdvanceRewardListener;
import com.dhcw.sdk.R;
import com.dhcw.sdk.core.AdControllerManager;
import com.dhcw.sdk.core.WebPageManager;
import com.dhcw.sdk.device.DeviceUtils;
import com.dhcw.sdk.manager.BDManager;
import com.dhcw.sdk.play.controller.PlayController;
import com.dhcw.sdk.util.DebugLogger;
import com.dhcw.sdk.util.DensityUtils;
import com.dhcw.sdk.util.LogUtils;
import com.dhcw.sdk.util.UrlUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebActivity extends Activity implements View.OnClickListener {

    /**
     * Page address from the url extra, after __UID__ replacement; loadRewardVideo reads its query
     * parameters, not those of the bxm command.
     */
    private String url;
    private WebView webView;
    private TextView titleView;

    private FrameLayout webContainer;
    private FrameLayout extAdContainer;
    private TextView countdownView;
    /**
     * Countdown length in seconds from the countdown_time extra; zero or less means no countdown,
     * which is the case for pages opened by openNewPage because they pass only url.
     */
    private int countdownSeconds;
    /**
     * True while the countdown runs; onKeyDown swallows every key while it is set.
     */
    private boolean countingDown;
    private BDAdvanceRewardAd rewardAd;
    /**
     * Set only by onAdLoad and cleared on show, close, failure or a new load, so showRewardVideo
     * plays each loaded ad at most once.
     */
    private boolean rewardReady;
    /**
     * Controller taken from AdControllerManager when a countdown starts; it is told when the
     * countdown ends and is destroyed with the activity.
     */
    private PlayController adController;
    private CountDownTimer countDownTimer;

    private static final int PERMISSION_REQUEST_CODE = 100;
    private static final int FILE_CHOOSER_REQUEST_CODE = 102;
    /**
     * Pending file input request from the page; set in onShowFileChooser, then answered and
     * cleared in handleFileChooserResult.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Target file for a camera shot, returned to the page when the chooser result carries no Uri.
     */
    private Uri imageUri;

    /**
     * Set when openNewPage starts a child page, so the next onResume can tell this page it is in
     * front again.
     */
    private boolean openingNewPage;
    /**
     * Set by an embedded ad click; the next onResume reports code 7 and clears it.
     */
    private boolean extAdClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wgs_layout_sdk_web_activity);
        titleView = findViewById(R.id.bxm_sdk_tv_title);
        countdownView = findViewById(R.id.bxm_sdk_tv_countdown_time);
        findViewById(R.id.bxm_sdk_iv_close).setOnClickListener(this);
        findViewById(R.id.bxm_sdk_iv_back).setOnClickListener(this);
        extAdContainer = findViewById(R.id.bxm_sdk_ext_ad_container);
        webContainer = findViewById(R.id.bxm_sdk_web_container);

        requestSdkPermission();
        countdownSeconds = getIntent().getIntExtra("countdown_time", 0);
        url = getIntent().getStringExtra("url");
        // Must run before loadUrl so the page is fetched with the uid already in place.
        replaceUidInUrl();
        // The WebView is created in code and added to webContainer, which lets onDestroy detach it
        // before destroying it.
        webView = new WebView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        webContainer.addView(webView);

        setupWebView();
        webView.loadUrl(url);
        // Runs after loadUrl and returns at once when countdownSeconds is zero or less.
        startCountdown();
    }

    private void startCountdown() {
        if (countdownSeconds <= 0) {
            return;
        }
        countingDown = true;
        // The controller is taken and then cleared from the manager, so this activity is the one
        // that notifies and destroys it.
        adController = AdControllerManager.getInstance().getController();
        AdControllerManager.getInstance().clearController();
        // Close and back stay hidden, and onKeyDown blocks the hardware keys, until onFinish
        // restores them.
        findViewById(R.id.bxm_sdk_iv_close).setVisibility(View.INVISIBLE);
        findViewById(R.id.bxm_sdk_iv_back).setVisibility(View.INVISIBLE);
        countdownView.setVisibility(View.VISIBLE);
        // Ticks every second; seconds round up, so the first tick shows countdownSeconds, e.g. 5
        // gives "5秒", and the last label before onFinish is "1秒".
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 rounds up: 4001 ms left shows 5, and 999 ms shows 1.
                int seconds = (int)((millisUntilFinished + 999) / 1000);
                countdownView.setText(seconds + "秒");
            }

            @Override
            public void onFinish() {
                countingDown = false;
                findViewById(R.id.bxm_sdk_iv_close).setVisibility(View.VISIBLE);
                findViewById(R.id.bxm_sdk_iv_back).setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);
                // Null when the manager held no controller.
                if (adController != null) {
                    adController.onCountdownFinish();
                }
            }
        };
        countDownTimer.start();
    }

    // 请求SDK权限
    private void requestSdkPermission() {
        BDManager.getStance().requestPermission(this);
    }

    private void replaceUidInUrl() {
        if (!TextUtils.isEmpty(url)) {
            // Every occurrence is replaced; a null or empty url is left as it is.
            url = url.replace("__UID__", DeviceUtils.getUid(getApplicationContext()));
        }
    }

    private void setupWebView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        WebSettings ws = webView.getSettings();
        ws.setSupportZoom(false);
        ws.setUseWideViewPort(false);
        ws.setLoadWithOverviewMode(true);
        // JavaScript is needed for the javascript: callbacks that runJavascript sends to the page.
        ws.setJavaScriptEnabled(true);
        ws.setSavePassword(false);
        ws.setBlockNetworkImage(false);
        ws.setDomStorageEnabled(true);
        ws.setDefaultTextEncodingName("utf-8");
        // No cache, so each load fetches fresh content from the network.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed content setting exists only from Lollipop on; with it, a page served over
            // https may not load http resources.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // A fixed text zoom of 100 keeps the system font scale from resizing page text.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close always finishes; back first walks the WebView history.
        if (id == R.id.bxm_sdk_iv_close) {
            finish();
        } else if (id == R.id.bxm_sdk_iv_back) {
            goBackOrFinish();
        }
    }

    private void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != webView) {
            // Teardown runs in this order: blank the page, drop the history, detach from the
            // container, then destroy. webView is then null, so runJavascript ignores SDK
            // callbacks that arrive later.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        WebPageManager.getInstance().onWebPageDestroy();
        // Cancelling the timer keeps onFinish from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (adController != null) {
            adController.destroy();
        }
        super.onDestroy();
    }

    /**
     * 检查存储、摄像头权限
     */
    private boolean checkStoragePermissions() {
        // Collects only the missing permissions among storage read, storage write and camera. With
        // none missing it returns true; otherwise it requests them and returns false, and the
        // chooser opens later from onRequestPermissionsResult.
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (permissions.size() == 0) {
            return true;
        } else {
            String[] permissionsStr = new String[permissions.size()];
            permissions.toArray(permissionsStr);
            requestPermissions(permissionsStr, PERMISSION_REQUEST_CODE);
        }
        return false;
    }

    /**
     * 检测是否被拒绝
     *
     * @param permissionsResult
     */
    private boolean allPermissionsGranted(int[] permissionsResult) {
        // An empty result array counts as all granted.
        for (int result : permissionsResult) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Otherwise a toast is shown, this app's settings page is opened and the activity
        // finishes.
        if (requestCode == PERMISSION_REQUEST_CODE && allPermissionsGranted(grantResults)) {
            openImageChooser();
        } else {
            Toast.makeText(getApplicationContext(), "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            // 跳转到应用设置界面
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    private class ChromeClient extends WebChromeClient {

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title goes into the toolbar title view.
            titleView.setText(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Kept so the result can be delivered after a possible permission round trip;
            // returning true tells the WebView that this request is handled here.
            WebActivity.this.filePathCallback = filePathCallback;
            if (checkStoragePermissions()) {
                openImageChooser();
            }
            return true;
        }
    }

    // 打开文件选择器
    private void openImageChooser() {
        try {
            // Photo path is the Pictures folder on external storage plus an IMG_ name stamped with
            // the current time from a Locale.CHINA calendar.
            String sourcePath = Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_PICTURES + File.separator;
            String fileName = "IMG_"
                    + DateFormat.format("yyyyMMdd_hhmmss",
                    Calendar.getInstance(Locale.CHINA))
                    + ".jpg";
            imageUri = Uri.fromFile(new File(sourcePath + fileName));
            // 自定义拍照
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // 选择文件
            Intent contentSelectionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent intentChooser = Intent.createChooser(contentSelectionIntent, "Image Chooser");
            // The camera intent is offered next to the gallery picker inside the same chooser.
            intentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePhotoIntent});
            // The result arrives in onActivityResult under FILE_CHOOSER_REQUEST_CODE.
            startActivityForResult(intentChooser, FILE_CHOOSER_REQUEST_CODE);
        } catch (Exception ex) {
            // The page still gets an answer, as for a cancel, when the chooser cannot start.
            if (filePathCallback != null) {
                handleFileChooserResult(RESULT_CANCELED, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // Skipped when no page request is pending.
            if (filePathCallback != null) {
                handleFileChooserResult(resultCode, data);
            }
        }
    }

    private void handleFileChooserResult(int resultCode, Intent data) {
        // OK with a Uri returns that single Uri; any other result code returns null to the page,
        // as for a cancel.
        if (RESULT_OK == resultCode) {
            Uri uri = data != null ? data.getData() : null;
            if (uri != null) {
                Uri[] uris = new Uri[]{uri};
                for (int numUri = 0; numUri < uris.length; numUri++) {
                    LogUtils.debug("系统返回URI：" + uris[numUri]);
                }
                filePathCallback.onReceiveValue(uris);
            } else {
                // Data with no Uri, or null data, means the camera wrote to imageUri, which is
                // returned instead.
                LogUtils.debug("自定义结果：" + imageUri.toString());
                filePathCallback.onReceiveValue(new Uri[]{imageUri});
            }
        } else {
            filePathCallback.onReceiveValue(null);
        }
        // Cleared after every answer, so one request is never answered twice.
        filePathCallback = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 倒计时期间屏蔽按键
        if (countingDown) {
            return true;
        }
        // Back walks the history while there is any; otherwise the default key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class WebClient extends WebViewClient {

        /**
         * Referer sent with the next http or https load; it starts empty and then takes each
         * loaded url in turn.
         */
        String referer = "";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(url)) {
                // An empty url is swallowed and nothing loads.
                return true;
            }
            Uri uri = Uri.parse(url);
            DebugLogger.log("----"+uri.toString());
            // 微信支付
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "未检测到微信客户端，请安装后重试。", Toast.LENGTH_LONG).show();
                }
                return true;
            }

            // 支付宝
            if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "未检测到支付宝客户端，请安装后重试。", Toast.LENGTH_LONG).show();
                }
                return true;
            }
            String scheme = uri.getScheme();
            if ("bxm".equals(scheme) && "loadRewardVideo".equals(uri.getAuthority())) {
                loadRewardVideo();
                return true;
            }
            if ("bxm".equals(scheme) && "showRewardVideo".equals(uri.getAuthority())) {
                showRewardVideo();
                return true;
            }
            if ("bxm".equals(scheme) && "loadExtAd".equals(uri.getAuthority())) {
                // Loads the ad and renders it into extAdContainer; showExtAd then positions and
                // reveals the container, and closeExtAd empties and hides it.
                loadExtAd(url);
                return true;
            }
            if ("bxm".equals(scheme) && "showExtAd".equals(uri.getAuthority())) {
                showExtAd(url);
                return true;
            }
            if ("bxm".equals(scheme) && "closeExtAd".equals(uri.getAuthority())) {
                hideExtAd();
                return true;
            }
            if ("bxm".equals(scheme) && "openNewPage".equals(uri.getAuthority())) {
                openNewPage(url);
                return true;
            }
            // For tenpay pages, a redirect_url parameter sets the referer to this url's scheme
            // plus the redirect's host and path, with the query dropped. A parse failure is
            // ignored and the old referer stays.
            if (url.startsWith("https://wx.tenpay.com")) {
                try {
                    String redirectUrl = uri.getQueryParameter("redirect_url");
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        Uri redirect = Uri.parse(redirectUrl);
                        referer = scheme + "://" + redirect.getHost() + redirect.getPath();
                    }
                } catch (Exception e) {
                }
            }

            // The header carries the referer from before this load, and then referer moves on to
            // this url, so each page is loaded with the previous one as its referer.
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", referer);
            if ("http".equals(scheme) || "https".equals(scheme)) {
                referer = url;
                // Loading here rather than returning false is what lets the Referer header be
                // attached.
                if (view != null)
                    view.loadUrl(url, extraHeaders);
                return true;
            }

            // Any other scheme is offered to outside apps as a browsable VIEW intent with
            // component and selector cleared. Failures are ignored and true is returned either
            // way, so the WebView never tries to load it.
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
                return true;
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load.
            handler.cancel();
        }
    }

    private void loadRewardVideo() {
        // The reward slot id and activity id come from this page's own url, not from the bxm
        // command.
        String code = UrlUtils.getQueryParameter(url, "ivideoposid");
        if (TextUtils.isEmpty(code)) {
            // Page callback: loadVideoBack("1") for a loaded ad, and "-1" for a missing id, a
            // failure or an exception.
            runJavascript("javascript:loadVideoBack(\"-1\")");
            return;
        }
        // Reset before the new load, so an earlier ad cannot be shown while this one loads.
        rewardReady = false;
        try {
            rewardAd = new BDAdvanceRewardAd(this, code);
            String activityId = UrlUtils.getQueryParameter(url, "activityid");
            rewardAd.setActivityId(activityId);
            rewardAd.setBdAdvanceRewardListener(new BDAdvanceRewardListener() {
                @Override
                public void onAdLoad() {
                    LogUtils.info("Load RewardVideo Success");
                    rewardReady = true;
                    runJavascript("javascript:loadVideoBack(\"1\")");
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onReward() {
                }

                @Override
                public void onAdClose() {
                    LogUtils.info("onRewardBack");
                    rewardReady = false;
                    // onRewardBack is sent when the ad closes, not from onReward.
                    runJavascript("javascript:onRewardBack()");
                }

                @Override
                public void onAdFailed() {
                    LogUtils.info("Load RewardVideo Fail");
                    rewardReady = false;
                    runJavascript("javascript:loadVideoBack(\"-1\")");
                }

                @Override
                public void onPlayCompleted() {
                }
            });
            rewardAd.loadAD();
        } catch (Exception e) {
            LogUtils.error(e);
            rewardReady = false;
            runJavascript("javascript:loadVideoBack(\"-1\")");
        }
    }

    private void showRewardVideo() {
        // Does nothing unless the last load succeeded and the ad has not been shown yet; the page
        // gets no callback in that case.
        if (rewardAd != null && rewardReady) {
            rewardAd.showAd();
            rewardReady = false;
        }
    }

    private void runJavascript(String javascript) {
        if (webView == null) return;
        // Before KitKat evaluateJavascript is not available, so the script runs by loading the
        // javascript: url; the result value is ignored either way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl(javascript);
        } else {
            webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    private void hideExtAd() {
        // Removing the views drops the rendered ad, so a later showExtAd shows an empty container
        // until loadExtAd renders again.
        extAdContainer.removeAllViews();
        extAdContainer.setVisibility(View.GONE);
    }

    private void showExtAd(String url) {
        // x and y are read as dp and converted with dip2px. A missing or unparsable value stays 0,
        // and a negative y becomes 371; for example, x=0 and y=-1 center the container
        // horizontally with a top margin of 371 dp.
        int x = 0, y = 0;
        String sx = UrlUtils.getQueryParameter(url, "x");
        String sy = UrlUtils.getQueryParameter(url, "y");
        try { y = Integer.parseInt(sy); } catch (Exception e) {}
        if (y < 0) y = 371;
        try { x = Integer.parseInt(sx); } catch (Exception e) {}
        x = DensityUtils.dip2px(this, x);
        y = DensityUtils.dip2px(this, y);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = y;
        // Only a positive left offset is used; zero centers the container horizontally.
        if (x > 0) {
            lp.leftMargin = x;
        } else {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        }
        // Each call sets new layout params, so the last showExtAd wins.
        extAdContainer.setLayoutParams(lp);
        extAdContainer.setVisibility(View.VISIBLE);
    }

    private void loadExtAd(String url) {
        String adspotId = UrlUtils.getQueryParameter(url, "adspotId");
        String sw = UrlUtils.getQueryParameter(url, "w");
        String sh = UrlUtils.getQueryParameter(url, "h");
        int w = 0, h = 0;
        try { w = Integer.parseInt(sw); } catch (Exception e) {}
        try { h = Integer.parseInt(sh); } catch (Exception e) {}
        // Missing or non-positive sizes default to width 278 and height w*9/16 in integer math, so
        // 278 gives 156. The image size requested is 40 narrower and 20 shorter, here 238 by 136.
        if (w <= 0) w = 278;
        if (h <= 0) h = w * 9 / 16;
        LogUtils.debug("---w:" + w + ",h:" + h);
        // Sizes are computed first, but a missing adspotId reports code 2 before any ad object is
        // made.
        if (TextUtils.isEmpty(adspotId)) {
            notifyExtAdCallback(2);
            return;
        }

        BDAdvanceNativeExpressAd ad = new BDAdvanceNativeExpressAd(this, adspotId);
        ad.setAdCount(1);
        ad.setExpressViewAcceptedSize(w, h);
        ad.setCsjImageAcceptedSize(w - 40, h - 20);//图片宽和高
        ad.setAdStyle(909);
        // Codes sent to onExtAdBack: 1 loaded, 2 failed or empty, 3 rendered, 4 render failed, 5
        // shown, 6 clicked, -1 closed, and 7 from onResume after a click.
        ad.registerBxmAdvanceExpressListener(new BDAdvanceNativeExpressListener() {
            @Override
            public void onLoadExpressList(List<BDAdvanceNativeExpressAdItem> list) {
                if (list != null && !list.isEmpty()) {
                    notifyExtAdCallback(1);
                    //获取广告
                    BDAdvanceNativeExpressAdItem item = list.get(0);
                    // Only the first item is rendered; its view arrives in onAdRenderSuccess.
                    item.render();
                } else {
                    notifyExtAdCallback(2);
                }
            }

            @Override
            public void onAdRenderSuccess(View view, float w, float h) {
                //广告渲染完成
                notifyExtAdCallback(3);
                // Any earlier ad view is replaced; the container's visibility is left as it is
                // until showExtAd.
                extAdContainer.removeAllViews();
                extAdContainer.addView(view);
            }

            @Override
            public void onAdRenderFailed(View view) {
                //广告渲染失败
                notifyExtAdCallback(4);
            }

            @Override
            public void onAdShow() {
                //广告展示
                notifyExtAdCallback(5);
            }

            @Override
            public void onAdClicked() {
                //广告被点击
                notifyExtAdCallback(6);
                // The flag lets onResume report code 7 when the user comes back after the click.
                extAdClicked = true;
            }

            @Override
            public void onAdClose(View view) {
                //广告关闭
                notifyExtAdCallback(-1);
            }

            @Override
            public void onAdFailed() {
                notifyExtAdCallback(2);
            }
        });
        ad.loadAD();
    }

    private void notifyExtAdCallback(int code) {
        runJavascript("javascript:onExtAdBack(\"" + code + "\")");
    }

    private void openNewPage(String url) {
        String toUrl = UrlUtils.getQueryParameter(url, "toUrl");
        if (!TextUtils.isEmpty(toUrl)) {
            // toUrl is URL-decoded once before use; an empty or missing value does nothing and
            // sends no callback.
            toUrl = URLDecoder.decode(toUrl);
            LogUtils.debug(toUrl);
            openingNewPage = true;
            // The child page gets only the url extra, so it runs with no countdown.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", toUrl);
            startActivity(intent);
        }
    }

    private void notifyNewPageBack() {
        runJavascript("javascript:onNewPageBack()");
    }

    //设置圆角和背景色
    public GradientDrawable buildRoundedBackground(int radius, int color, boolean solid, int width) {
        // The same radius on all four corners; solid fills with color and has no stroke, otherwise
        // a transparent fill and a stroke of the given width in color.
        float r = radius;
        // The eight values are x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners.
        float[] outerRadii = {r, r, r, r, r, r, r, r};
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(outerRadii);
        drawable.setColor(solid ? color : Color.TRANSPARENT);
        drawable.setStroke(solid ? 0 : width, color);
        return drawable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug("---onResume---1");
        // Returning from a child page takes priority over an ad click. If both flags are set, only
        // onNewPageBack is sent, and extAdClicked waits for the next resume.
        if (openingNewPage) {
            LogUtils.debug("---onResume---3");
            openingNewPage = false;
            notifyNewPageBack();
        } else if (extAdClicked) {
            LogUtils.debug("---onResume---2");
            extAdClicked = false;
            notifyExtAdCallback(7);
        }
    }
}
