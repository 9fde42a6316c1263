/*
 * Opens a URL in a Custom Tab styled with the app's toolbar colour, close icon and slide
 * animations, chosen browser package and launch flags. A null context or a blank URL returns
 * without doing anything.
 */
package jp.co.solnevan.mtl.osharetenki.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import jp.co.solnevan.mtl.osharetenki.R;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

import calvizo.core.util.StringUtil;

/**
 * Chrome カスタムタブのUtility
 * ex.)ChromeTabUtils.invoke(this, "http://google.com")
 */
public class ChromeTabUtils {

    /**
     * ブラウザを開きURLを表示
     *
     * @param context Context
     * @param url     URL文字列
     */
    public static void invoke(Context context, String url) {
        if (context == null) return;
        if (StringUtil.isBlank(url)) return;
        // Decoded from a drawable resource to serve as the close button instead of the default
        // cross.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_back_wht_24dp);
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left)
            .setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right)
            .setCloseButtonIcon(bitmap)
            .setToolbarColor(ContextCompat.getColor(context,R.color.bg_action_bar))
            .build();
        // The helper picks which browser package serves the tab, and setting it on the intent
        // makes launchUrl target that package.
        String packageName = CustomTabsHelper.getPackageNameToUse(context);
        customTabsIntent.intent.setPackage(packageName);
        // NEW_TASK lets launchUrl start the activity from a non-activity context, and CLEAR_TOP
        // removes activities above an existing instance of the target.
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Asks the browser not to hide the URL bar while the page scrolls.
        customTabsIntent.intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", false);
        // launch url
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

}
