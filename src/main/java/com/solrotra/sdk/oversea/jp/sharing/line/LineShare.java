package com.solrotra.sdk.oversea.jp.sharing.line;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.jp.api.RSCallback;
import com.solrotra.sdk.oversea.jp.api.RSResult;
import com.solrotra.sdk.oversea.jp.core.callback.ActivityResultCodes;
import com.solrotra.sdk.oversea.jp.core.callback.CallbackHolder;
import com.solrotra.sdk.oversea.jp.core.util.AppInfo;
import com.solrotra.sdk.oversea.jp.core.util.FileUtil;
import com.solrotra.sdk.oversea.jp.core.util.Logger;
import com.solrotra.sdk.oversea.jp.share.model.RSShareContent;
import com.solrotra.sdk.oversea.jp.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.jp.share.model.RSShareMessageContent;
import com.solrotra.sdk.oversea.jp.share.model.RSSharePhotoContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Line 分享实现
 */
public class LineShare
{
    /**
     * CallbackHolder routes the Activity result for this code to the listener that shareToLine
     * registers.
     */
    private static final int lineRequestCode = ActivityResultCodes.ActivityRequestCode.LineShare.getCode();

    /**
     * A null callback is allowed; every report below checks for it first.
     */
    public void shareToLine(final Activity activity, final RSShareContent shareContent, final RSCallback<String> callback)
    {
        // 注册结果返回Callback
        CallbackHolder.getInstance().registerCallback(lineRequestCode, new ActivityResultCodes.ActivityResultListener()
        {
            @Override
            public boolean onActivityResult(int resultCode, Intent data)
            {
                // resultCode and data are ignored, so a cancelled share is also reported as
                // success.
                if (callback != null)
                {
                    callback.onResult(new RSResult<String>(200, null, "Share to line success"));
                }
                return true;
            }
        });

        StringBuilder lineUrlStringBuilder = new StringBuilder();
        lineUrlStringBuilder.append("line://msg/");

        if (shareContent instanceof RSShareMessageContent)
        {
            // 文本共享
            Logger.log("Share to line: text content");
            try
            {
                // URLEncoder turns spaces into + and escapes slashes; for example the text a b/c
                // is appended as text/a+b%2Fc.
                lineUrlStringBuilder.append("text/").append(URLEncoder.encode(((RSShareMessageContent) shareContent).getText(), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                if (callback != null)
                {
                    callback.onResult(new RSResult<String>(400, null, "Share to line failed: not supported share content-" + shareContent.getClass().getSimpleName()));
                }
            }
        }
        else if (shareContent instanceof RSShareLinkContent)
        {
            // 链接共享
            Logger.log("Share to line: link content");
            try
            {
                // A link is sent as text: its full URI string is URL-encoded, so its colons and
                // slashes are percent-escaped.
                lineUrlStringBuilder.append("text/").append(URLEncoder.encode(((RSShareLinkContent) shareContent).getLinkUri().toString(), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                if (callback != null)
                {
                    callback.onResult(new RSResult<String>(400, null, "Share to line failed: not supported share content-" + shareContent.getClass().getSimpleName()));
                }
            }

        }
        else if (shareContent instanceof RSSharePhotoContent)
        {
            // 照片共享
            Logger.log("Share to line: photo content");

            // The photo URI is resolved to a file-system path; a null or empty path ends the share
            // with 400.
            String imagePath = FileUtil.getPathFromUri(activity,  ((RSSharePhotoContent) shareContent).getPhotoUri());
            if (TextUtils.isEmpty(imagePath))
            {
                if (callback != null)
                {
                    callback.onResult(new RSResult<String>(400, null, "Share to line failed: image file not found"));
                }
                return;
            }
            // Uri.encode leaves / unescaped so the path separators survive; for example /a/b c.jpg
            // becomes image//a/b%20c.jpg.
            lineUrlStringBuilder.append("image/").append(Uri.encode(imagePath, "/"));
        }
        else
        {
            Logger.log("Share to line: not supported content");

            if (callback != null)
            {
                callback.onResult(new RSResult<String>(400, null, "Share to line failed: not supported share content-" + shareContent.getClass().getSimpleName()));
            }
            return;
        }

        // The install check runs only after the URL is built, so unsupported content and missing
        // files are reported before it.
        if (!AppInfo.isAppInstalled(activity, "jp.naver.line.android"))
        {
            Logger.log("Share to line failed: need to install line app");
            if (callback != null)
            {
                callback.onResult(new RSResult<String>(400, null, "Share to line failed: need to install line app"));
            }
        }
        else
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lineUrlStringBuilder.toString()));
                // Setting the package keeps the intent from resolving to any other handler of the
                // line scheme.
                intent.setPackage("jp.naver.line.android");
                activity.startActivityForResult(intent, lineRequestCode);
            }
            catch (Exception e)
            {
                // A launch failure, such as no Activity resolving the intent, becomes a 400
                // carrying the exception text.
                Logger.log("Share to line failed: " + e.getMessage());
                if (callback != null)
                {
                    callback.onResult(new RSResult<String>(400, null, "Share to line failed: " + e.getMessage()));
                }
            }
        }

    }
}
