package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * STAND-IN for the ShareSDK one-key share panel (served by no registry here), not a rebuild of it:
 * the member that the app looks up by reflection, handing the share to Android's own share sheet.
 */
public final class OnekeyShare {
    private OnekeyShare() {
    }

    /** Shares the title, text and page address; the site's name and address are not shown. */
    public static void showShareDialog(Activity activity, String text, String title, String imageUrl,
            String titleUrl, String site, String siteUrl, Runnable onShare, Runnable onError) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + "\n") + titleUrl);
        try {
            activity.startActivity(Intent.createChooser(send, title));
        } catch (ActivityNotFoundException e) {
            if (onError != null) {
                onError.run();
            }
            return;
        }
        if (onShare != null) {
            onShare.run();
        }
    }
}
