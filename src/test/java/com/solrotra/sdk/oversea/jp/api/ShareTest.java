/*
 * Tests RastarSDKProxy.share for each platform name, and the Lua-facing MyShare entry, from the
 * game's activity. Every step the SDK takes appears as an activity started from host.activity:
 * Facebook login and share dialog, Twitter OAuth and composer, and LINE's view intent. The test
 * answers each step with receiveResult or a composer broadcast, then reads the answers collected
 * in results. setUp clears the Facebook token, the Twitter session and the recorded Lua bridge
 * calls, so each test begins signed out with an empty call log. The assertions use 200 for
 * success, 201 for cancel and 400 for failure.
 */
package com.solrotra.sdk.oversea.jp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.solrotra.sdk.oversea.jp.GameHost;
import com.solrotra.sdk.oversea.jp.share.model.RSShareContent;
import com.solrotra.sdk.oversea.jp.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.jp.share.model.RSShareMessageContent;
import com.solrotra.sdk.oversea.jp.share.model.RSSharePhotoContent;
import com.solrotra.sdk.oversea.jp.share.model.RSShareVideoContent;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import myshare.MyShare;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final Uri LINK = Uri.parse("https://example.com/game");

    private GameHost host;
    private final List<RSResult<String>> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = GameHost.start();
        // No current Facebook token, so the next Facebook share has to log in first.
        AccessToken.setCurrentAccessToken(null);
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
        // The list is locked while it is cleared here and again while it is read at the end of the
        // Lua bridge test.
        synchronized (Cocos2dxLuaJavaBridge.CALLS) {
            Cocos2dxLuaJavaBridge.CALLS.clear();
        }
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void share(RSShareContent content, String platform) {
        // Runs the main-thread work the share posted, so started activities and immediate answers
        // can be seen.
        RastarSDKProxy.getInstance().share(host.activity, content, platform, results::add);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextForResult() {
        shadowOf(Looper.getMainLooper()).idle();
        // Fails with a NullPointerException when nothing was started for result.
        return shadowOf(host.activity).getNextStartedActivityForResult().intent;
    }

    private void answer(Intent started, int resultCode, Intent data) {
        shadowOf(host.activity).receiveResult(started, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RSResult<String> last() {
        // Throws when nothing has been answered yet.
        return results.get(results.size() - 1);
    }

    private static RSShareLinkContent link() {
        return new RSShareLinkContent.Builder().setLinkUri(LINK).build();
    }

    private static RSSharePhotoContent photo() {
        return new RSSharePhotoContent.Builder().setPhotoUri(Uri.parse("file:///sdcard/p.jpg")).build();
    }

    private void composerBroadcast(Intent composer, String action, long tweetId) {
        // Mimics the composer's report. The action suffix names the outcome, and the task id
        // copied from the composer intent ties the report to one share.
        Intent broadcast = new Intent("com.twitter.sdk.android.tweetcomposer." + action)
                .setPackage(host.activity.getPackageName())
                .putExtra("EXTRA_TASK_ID", composer.getStringExtra(ComposerActivity.EXTRA_TASK_ID))
                .putExtra("EXTRA_TWEET_ID", tweetId);
        host.activity.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Makes the package visible to the PackageManager, so LINE counts as installed.
        shadowOf(host.activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void facebookLogsInThenSharesAndMapsDialogResults() {
        // Without a token, a login is started first. The share dialog only opens after a
        // successful login answer.
        share(link(), "FACEBOOK");
        Intent login = nextForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        answer(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));

        Intent dialog = nextForResult();
        assertEquals(ShareDialog.ACTION_SHARE, dialog.getAction());
        assertEquals(LINK.toString(), dialog.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));
        // No answer is given while the share dialog is still open.
        assertTrue(results.isEmpty());
        // RESULT_OK with a post id answers 200 with the id in the message. Below, a cancel answers
        // 201 and RESULT_FIRST_USER answers 400.
        answer(dialog, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        assertEquals(200, last().getCode());
        assertTrue(last().getMsg().contains("post-1"));

        // the token is now valid: photo and video go straight to the dialog
        share(photo(), "FACEBOOK");
        dialog = nextForResult();
        assertEquals("photo", dialog.getStringExtra(ShareDialog.EXTRA_CONTENT_TYPE));
        answer(dialog, Activity.RESULT_CANCELED, null);
        assertEquals(201, last().getCode());

        share(new RSShareVideoContent.Builder().setVideoUri(Uri.parse("file:///sdcard/v.mp4")).build(), "FACEBOOK");
        dialog = nextForResult();
        assertEquals("video", dialog.getStringExtra(ShareDialog.EXTRA_CONTENT_TYPE));
        answer(dialog, Activity.RESULT_FIRST_USER, null);
        assertEquals(400, last().getCode());
        assertEquals(3, results.size());
    }

    @Test
    public void facebookFailedLoginAnswers400WithoutSharing() {
        share(link(), "FACEBOOK");
        answer(nextForResult(), Activity.RESULT_FIRST_USER, null);
        assertEquals(1, results.size());
        assertEquals(400, last().getCode());
        // A failed login ends the share, and no share dialog is started.
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void twitterAuthorisesThenComposerBroadcastsAnswer() {
        // Text and tag are joined into one tweet, here "hello #game".
        share(new RSShareMessageContent.Builder().setText("hello").setTag("game").build(), "TWITTER");
        Intent auth = nextForResult();
        assertEquals(TwitterAuthClient.OAUTH_ACTIVITY, auth.getComponent().getClassName());
        answer(auth, Activity.RESULT_OK, new Intent()
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "tk").putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "ts"));

        // The composer is started without asking for a result, so its outcome comes back only
        // through broadcasts.
        Intent composer = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("hello #game", composer.getStringExtra(ComposerActivity.EXTRA_TEXT));
        composerBroadcast(composer, "UPLOAD_SUCCESS", 42L);
        assertEquals(200, last().getCode());
        assertEquals("42", last().getData());

        // the session is active now: no second sign-in
        share(link(), "TWITTER");
        composer = shadowOf(host.activity).getNextStartedActivity();
        assertTrue(composer.getStringExtra(ComposerActivity.EXTRA_TEXT).contains(LINK.toString()));
        composerBroadcast(composer, "UPLOAD_FAILURE", 0);
        assertEquals(400, last().getCode());

        share(photo(), "TWITTER");
        composer = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(photo().getPhotoUri(), composer.getParcelableExtra(ComposerActivity.EXTRA_IMAGE_URI));
        composerBroadcast(composer, "TWEET_COMPOSE_CANCEL", 0);
        assertEquals(201, last().getCode());
        // A task that was already answered ignores a later broadcast, so the count stays at 3.
        composerBroadcast(composer, "UPLOAD_SUCCESS", 7L); // a task is answered once
        assertEquals(3, results.size());

        // With a null callback, the success broadcast for this task must still be handled, and no
        // result is added.
        RastarSDKProxy.getInstance().share(host.activity, link(), "TWITTER", null);
        composerBroadcast(shadowOf(host.activity).getNextStartedActivity(), "UPLOAD_SUCCESS", 8L);

        // Video to Twitter is answered 400 at once, with no composer; that brings the count to 4.
        share(new RSShareVideoContent.Builder().setVideoUri(Uri.parse("file:///sdcard/v.mp4")).build(), "TWITTER");
        assertEquals(400, last().getCode());
        assertEquals(4, results.size());
    }

    @Test
    public void twitterFailedSignInAnswers400() {
        share(link(), "TWITTER");
        answer(nextForResult(), Activity.RESULT_CANCELED, null);
        assertEquals(1, results.size());
        assertEquals(400, last().getCode());
    }

    @Test
    public void lineNeedsTheAppThenSharesThroughItsViewIntent() {
        share(link(), "LINE");
        assertEquals(400, last().getCode());
        assertTrue(String.valueOf(last().getData()).contains("need to install line app"));

        install("jp.naver.line.android");
        share(new RSShareMessageContent.Builder().setText("hi there").build(), "LINE");
        Intent view = nextForResult();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The message text is form-encoded into the line URI, so the space becomes "+".
        assertEquals("line://msg/text/hi+there", view.getDataString());
        // The LINE share gives no answer until the view intent returns.
        assertEquals(1, results.size());
        answer(view, Activity.RESULT_OK, null);
        assertEquals(200, last().getCode());
    }

    @Test
    public void otherPlatformAnswers400() {
        // A platform name not handled by the shown cases is answered 400 straight away.
        share(link(), "WEIBO");
        assertEquals(1, results.size());
        assertEquals(400, last().getCode());
    }

    @Test
    public void luaBridgeSharesAndReportsFailureOnce() {
        // MyShare takes a Lua callback id, JSON content and a platform name. The JSON's url
        // arrives at the Facebook dialog as the content URL.
        MyShare.shareToPlatform(1, "{\"type\":\"4\",\"url\":\"" + LINK + "\"}", "Facebook");
        Intent login = nextForResult();
        answer(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        assertEquals(LINK.toString(), nextForResult().getStringExtra(ShareDialog.EXTRA_CONTENT_URL));

        MyShare.shareToPlatform(1, "{\"type\":\"2\",\"image\":\"/sdcard/shot.jpg\"}", "Facebook");
        Intent dialog = nextForResult();
        // A bare file path from the JSON is turned into a file URI.
        assertEquals("file:///sdcard/shot.jpg", dialog.getStringArrayListExtra(ShareDialog.EXTRA_PHOTO_URLS).get(0));
        answer(dialog, Activity.RESULT_OK, null);

        // Clears the Twitter session, so the next share has to sign in before the composer opens.
        TwitterCore.getInstance().getSessionManager().setActiveSession(null);
        MyShare.shareToPlatform(1, "{\"type\":\"2\",\"image_url\":\"https://example.com/i.png\",\"failCallback\":9}", "Line");
        answer(nextForResult(), Activity.RESULT_OK, new Intent()
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "tk").putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "ts"));
        Intent composer = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.com/i.png"), composer.getParcelableExtra(ComposerActivity.EXTRA_IMAGE_URI));
        composerBroadcast(composer, "UPLOAD_FAILURE", 0);

        List<Cocos2dxLuaJavaBridge.Call> calls;
        synchronized (Cocos2dxLuaJavaBridge.CALLS) {
            calls = new ArrayList<>(Cocos2dxLuaJavaBridge.CALLS);
        }
        // The failed share reaches Lua exactly once: the failCallback id 9 is called with the JSON
        // answer and then released. The earlier Facebook shares under id 1 left no bridge calls.
        assertEquals("[callLuaFunctionWithString(9, {\"code\":400,\"msg\":\"Share to Twitter failed.\",\"data\":null}),"
                + " releaseLuaFunction(9)]", calls.toString());
    }
}
