package com.syrifen.sdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dhcw.sdk.R;
import com.dhcw.sdk.core.AdControllerManager;
import com.dhcw.sdk.core.WebPageManager;
import com.dhcw.sdk.device.DeviceUtils;
import com.dhcw.sdk.play.controller.PlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Same three permissions, in the same order, as BDManager requests. assertArrayEquals checks
     * the order too.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * setup() runs create, start, resume and the remaining startup steps, so onCreate's work and
     * the first resume are done before a test looks.
     */
    private static ActivityController<WebActivity> start(String url, int countdown) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("countdown_time", countdown);
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    private static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.bxm_sdk_web_container)).getChildAt(0);
    }

    /**
     * Returns the WebViewClient's answer for url. true means the activity handled the url itself
     * instead of letting the WebView load it.
     */
    private static boolean link(Activity activity, String url) {
        WebView webView = webView(activity);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String lastScript(Activity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    @Test
    public void opensPageWithUidShowsTitleAndAsksPermissions() {
        WebActivity activity = start("https://example.com/p?uid=__UID__", 0).get();
        WebView webView = webView(activity);
        // Mixed content must never be allowed, so an https page cannot pull http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // DeviceUtils.getUid keeps its id in preferences and returns the same value on each call.
        // That lets the test build the expected url with __UID__ replaced.
        String uid = DeviceUtils.getUid(activity);
        assertEquals("https://example.com/p?uid=" + uid, shadowOf(webView).getLastLoadedUrl());
        // Calls the chrome client as the WebView would when a page title arrives. The title view
        // must then show that title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page title");
        assertEquals("Page title", ((TextView) activity.findViewById(R.id.bxm_sdk_tv_title)).getText().toString());
        // A fresh Robolectric app has none of the three permissions, so opening the page requests
        // all of them.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void countdownBlocksButtonsAndKeysThenTellsController() {
        List<String> calls = new ArrayList<>();
        // Records calls in order. The activity must take this controller from AdControllerManager.
        AdControllerManager.getInstance().setController(new PlayController() {
            @Override
            public void onCountdownFinish() {
                calls.add("finish");
            }

            @Override
            public void destroy() {
                calls.add("destroy");
            }
        });
        ActivityController<WebActivity> controller = start("https://example.com/", 3);
        WebActivity activity = controller.get();
        TextView label = activity.findViewById(R.id.bxm_sdk_tv_countdown_time);
        // With a countdown of 3, both buttons are INVISIBLE, so they keep their space in the
        // layout, and the label shows the seconds left with a 秒 suffix.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bxm_sdk_iv_close).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bxm_sdk_iv_back).getVisibility());
        assertEquals("3秒", label.getText().toString());
        // Back is consumed (true) but does not finish the activity while the countdown runs.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        // Three simulated seconds finish the countdown: both buttons become VISIBLE, the label
        // becomes GONE, and the controller gets exactly one onCountdownFinish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bxm_sdk_iv_close).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bxm_sdk_iv_back).getVisibility());
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(List.of("finish"), calls);
        // Destroying the activity must call the controller's destroy, and the list checks that it
        // comes after finish.
        controller.pause().stop().destroy();
        assertEquals(List.of("finish", "destroy"), calls);
    }

    @Test
    public void closeFinishesAndBackGoesBackInHistoryOrFinishes() {
        WebActivity activity = start("https://example.com/", 0).get();
        // Two history entries leave one page to go back to.
        shadowOf(webView(activity)).pushEntryToHistory("https://example.com/");
        shadowOf(webView(activity)).pushEntryToHistory("https://example.com/next");
        // The first back click goes back in the page history instead of finishing the activity.
        activity.findViewById(R.id.bxm_sdk_iv_back).performClick();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.bxm_sdk_iv_back).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity, so the close button is tried on one that is not already finishing.
        WebActivity other = start("https://example.com/", 0).get();
        other.findViewById(R.id.bxm_sdk_iv_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void linksLoadInPageWithRefererOrGoToApps() {
        WebActivity activity = start("https://example.com/", 0).get();
        ShadowActivity shadowActivity = shadowOf(activity);
        // Drops activities started during setup, so getNextStartedActivity later sees only what
        // links started.
        shadowActivity.clearNextStartedActivities();
        WebView webView = webView(activity);
        // http and https links load in the same WebView. Each load carries the url loaded before
        // it as Referer: after /a and then /b, /b is loaded with Referer /a.
        assertTrue(link(activity, "https://example.com/a"));
        assertTrue(link(activity, "http://example.com/b"));
        assertEquals("http://example.com/b", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://example.com/a", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        // Links with other schemes are consumed and start an activity whose data is the link.
        assertTrue(link(activity, "market://details?id=x"));
        assertEquals(Uri.parse("market://details?id=x"), shadowActivity.getNextStartedActivity().getData());
        // An empty url is consumed but starts nothing.
        assertTrue(link(activity, ""));
        assertNull(shadowActivity.getNextStartedActivity());

        // With checkActivities(true), Robolectric makes starts that nothing resolves fail, so both
        // payment-app schemes reach their not-installed path and show a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(link(activity, "weixin://wap/pay?prepayid=1"));
        assertEquals("未检测到微信客户端，请安装后重试。", ShadowToast.getTextOfLatestToast());
        assertTrue(link(activity, "alipays://platformapi/startApp"));
        assertEquals("未检测到支付宝客户端，请安装后重试。", ShadowToast.getTextOfLatestToast());

        boolean[] cancelled = {false};
        // Only cancel is overridden. The flag shows the client cancels on an SSL error instead of
        // proceeding.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void openNewPageStartsSecondPageAndNotifiesOnReturn() throws Exception {
        ActivityController<WebActivity> controller = start("https://example.com/", 0);
        WebActivity activity = controller.get();
        // The target has its own query and percent-encoded text, so it travels URL-encoded as
        // toUrl. The assertion needs exactly one decode to get it back.
        String target = "https://example.com/next?a=1&b=%E4%BD%A0";
        assertTrue(link(activity, "bxm://openNewPage?toUrl=" + URLEncoder.encode(target, "UTF-8")));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(target, next.getStringExtra("url"));
        // pause then resume stands for returning from the second page, and the first page is told
        // through onNewPageBack.
        controller.pause().resume();
        assertEquals("javascript:onNewPageBack()", lastScript(activity));
    }

    @Test
    public void fileChooserHandsPickedCameraOrNoUriToPage() {
        // Granting all three permissions up front lets the chooser open directly; the denied test
        // shows that without them a request is made instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        WebActivity activity = start("https://example.com/", 0).get();
        WebView webView = webView(activity);
        List<Uri[]> answers = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Four rounds. A pick returns its data uri; a cancel returns null; OK with no intent, or
        // with an intent that has no data, falls back to the camera output uri.
        int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_OK};
        Intent[] data = {new Intent().setData(picked), null, null, new Intent()};
        Uri cameraFile = null;
        for (int i = 0; i < results.length; i++) {
            // true means the chrome client kept the callback and will answer it.
            assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null));
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            // The chooser offers camera capture as its first initial intent, and that intent's
            // EXTRA_OUTPUT is the uri the page gets back.
            Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // Only the last round's uri survives the loop, so the checks on rounds three and four
            // also require the camera uri to be the same in both.
            cameraFile = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(activity).receiveResult(chooser, results[i], data[i]);
        }
        assertArrayEquals(new Uri[]{picked}, answers.get(0));
        assertNull(answers.get(1));
        assertArrayEquals(new Uri[]{cameraFile}, answers.get(2));
        assertArrayEquals(new Uri[]{cameraFile}, answers.get(3));
        // A chooser that cannot start still answers the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The chooser start now fails, and the callback still gets null, which makes five answers.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null);
        assertEquals(5, answers.size());
        assertNull(answers.get(4));
    }

    @Test
    public void deniedPermissionShowsToastOpensSettingsAndCloses() {
        WebActivity activity = start("https://example.com/", 0).get();
        WebView webView = webView(activity);
        // Without granted permissions, opening the chooser asks for them under request code 100,
        // not BDManager's 1024.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> { }, null);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // One denied entry among three is enough: the activity shows a toast, opens its own
        // app-details settings page and finishes.
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void teardownDestroysWebViewAndTellsListener() {
        boolean[] told = {false};
        // Set before start so that the activity's teardown reaches it through WebPageManager.
        WebPageManager.getInstance().setWebPageListener(() -> told[0] = true);
        ActivityController<WebActivity> controller = start("https://example.com/", 0);
        WebView webView = webView(controller.get());
        controller.pause().stop().destroy();
        // Cleared right after destroy so that this test's listener is not left in the singleton.
        WebPageManager.getInstance().setWebPageListener(null);
        assertTrue(shadowOf(webView).wasDestroyCalled());
        // The WebView is removed from its container as well as destroyed.
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.bxm_sdk_web_container)).getChildCount());
        assertTrue(told[0]);
    }

    @Test
    public void roundedBackgroundIsFilledOrStroked() {
        WebActivity activity = start("https://example.com/", 0).get();
        // The radius goes to all four corners as eight x/y values. Filled sets the colour with a
        // stroke of 0; stroked leaves the fill transparent and draws a stroke of the given width
        // in that colour.
        GradientDrawable solid = activity.buildRoundedBackground(8, Color.RED, true, 3);
        assertArrayEquals(new float[]{8, 8, 8, 8, 8, 8, 8, 8}, solid.getCornerRadii(), 0);
        assertEquals(Color.RED, shadowOf(solid).getLastSetColor());
        assertEquals(0, shadowOf(solid).getStrokeWidth());
        GradientDrawable stroked = activity.buildRoundedBackground(8, Color.RED, false, 3);
        assertEquals(Color.TRANSPARENT, shadowOf(stroked).getLastSetColor());
        assertEquals(3, shadowOf(stroked).getStrokeWidth());
        assertEquals(Color.RED, shadowOf(stroked).getStrokeColor());
    }

    @Test
    public void rewardVideoLoadsAndShowsOnce() {
        // The reward commands need ivideoposid in the page url. Without it, a load answers -1
        // instead of 1.
        WebActivity activity = start("https://example.com/?ivideoposid=42&activityid=9", 0).get();
        // BDAdvanceRewardAd as built here calls onAdLoad inside loadAD, so the answer is already
        // there when link returns.
        link(activity, "bxm://loadRewardVideo");
        assertEquals("javascript:loadVideoBack(\"1\")", lastScript(activity));
        // Here showAd reports show, reward, completion and close in one go, and the page ends up
        // with onRewardBack.
        link(activity, "bxm://showRewardVideo");
        assertEquals("javascript:onRewardBack()", lastScript(activity));
        // Marker script used to see whether the next show command evaluates anything.
        webView(activity).evaluateJavascript("marker", null);
        // A second show without a new load evaluates no script, so the marker stays last.
        link(activity, "bxm://showRewardVideo");
        assertEquals("marker", lastScript(activity));

        WebActivity noId = start("https://example.com/", 0).get();
        link(noId, "bxm://loadRewardVideo");
        assertEquals("javascript:loadVideoBack(\"-1\")", lastScript(noId));
    }

    @Test
    public void extAdLoadsShowsReportsClicksAndCloses() {
        ActivityController<WebActivity> controller = start("https://example.com/", 0);
        WebActivity activity = controller.get();
        FrameLayout container = activity.findViewById(R.id.bxm_sdk_ext_ad_container);
        // Without adspotId, the load is answered with code 2.
        link(activity, "bxm://loadExtAd?w=200");
        assertEquals("javascript:onExtAdBack(\"2\")", lastScript(activity));
        // With an id, the ad fills at once and its rendered view is added to the container.
        link(activity, "bxm://loadExtAd?adspotId=7&w=200&h=100");
        assertEquals(1, container.getChildCount());

        // x and y set the container's left and top margins. x=10 is used as given, while y=-1
        // makes the activity compute the top margin, which is 371 on this test's screen.
        link(activity, "bxm://showExtAd?x=10&y=-1");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(10, lp.leftMargin);
        assertEquals(371, lp.topMargin);
        // An x of 0 switches to centring the ad horizontally by gravity.
        link(activity, "bxm://showExtAd?x=0&y=20");
        assertEquals(Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);

        // A click on the ad view answers 6 to the page, and the pause and resume that follow
        // answer 7.
        container.getChildAt(0).performClick();
        assertEquals("javascript:onExtAdBack(\"6\")", lastScript(activity));
        controller.pause().resume();
        assertEquals("javascript:onExtAdBack(\"7\")", lastScript(activity));
        // closeExtAd removes the ad view and hides the container as GONE.
        link(activity, "bxm://closeExtAd");
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
    }
}
