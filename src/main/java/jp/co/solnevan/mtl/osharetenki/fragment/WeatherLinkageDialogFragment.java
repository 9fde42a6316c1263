/*
 * Shows a full-screen popup with a transparent background, built from the popup-ad DTO that
 * newInstance stores in the fragment's arguments. onCreateView reads that DTO and fills the title,
 * description, image and call-to-action views of the dialog's layout. It also wires the close
 * button, the CTA and the back key, and sends analytics events that all share one bundle holding
 * the ad id and prefecture. onCreate sets the shared Exclusive.displayingAnyPopup flag, and
 * onDismiss hands this fragment to Exclusive.initDisplayingAnyPopup, so that flag covers the
 * dialog's whole life. Cancelling, for example with the back key, is routed to dismiss, so
 * onDismiss runs on every closing path.
 */
package jp.co.solnevan.mtl.osharetenki.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.activity.RecruitWeatherBaseActivity;
import jp.co.solnevan.mtl.osharetenki.api.S3Constants;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDataCtaDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDataDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupAdsDataItemDto;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.util.ChromeTabUtils;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.ReproUtils;
import jp.co.solnevan.mtl.osharetenki.widget.TextSizeAutoAdjustTextView;

import org.apache.commons.io.FilenameUtils;

import calvizo.core.util.StringUtil;

public class WeatherLinkageDialogFragment extends DialogFragment {

    public static final String TAG = "WeatherLinkageDialogFragment";
    /**
     * Key under which newInstance stores the DTO; onCreateView reads it back with the same key.
     */
    private static final String ARG_POPUP = "popup_ads_dto";

    /**
     * Putting the DTO in the arguments bundle lets it survive fragment recreation. Cancelable is
     * true, which the back-key handler checks before it cancels.
     */
    public static WeatherLinkageDialogFragment newInstance(ApiResponsePopupAdsDataDto popupAdsDto) {
        WeatherLinkageDialogFragment fragment = new WeatherLinkageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_POPUP, popupAdsDto);
        fragment.setArguments(bundle);
        fragment.setCancelable(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view is built. The flag is handed back to Exclusive in onDismiss.
        Exclusive.displayingAnyPopup = true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Taps outside the popup do nothing, so it closes only through the close button, the CTA
        // or the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Records this instance's hash code in Exclusive, next to the popup flag set in onCreate.
        Exclusive.mTempHashCode = this.hashCode();

        final Dialog dialog = getDialog();
        Context context = dialog.getContext();

        RecruitWeatherBaseActivity.initDensity(context, TAG + ",onCreateView()");

        //タイトルを表示せずに背景を透明にする
        if (dialog.getWindow() != null) {
            // requestFeature must come before setContentView below, or Android throws. Moving this
            // after the content is set would crash.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The layout goes onto the dialog itself, so every view below is looked up through
        // dialog.findViewById rather than through an inflated fragment view.
        dialog.setContentView(R.layout.popup_area_linkage);

        final Bundle args = getArguments();
        // The arguments and DTO are assumed to come from newInstance. The DTO and its GA item are
        // used without null checks.
        final ApiResponsePopupAdsDataDto popupAdsData = args.getParcelable(ARG_POPUP);

        //GA
        final ApiResponsePopupAdsDataDto.GaItem gaItem = popupAdsData.getGaItem();
        makeGaLabel(gaItem);
        final Bundle faBundle = new Bundle();
        // One bundle is shared by the impression, CTA and close events, so all three report the
        // same id and prefecture.
        faBundle.putString("id", gaItem.adId);
        faBundle.putString("prefecture", makePrefLabel(gaItem.areaData));

        final ApiResponsePopupAdsDataItemDto item = popupAdsData.getItem();
        // With no item, the method returns before any listener is set and before the impression
        // event is sent.
        if (item == null) return super.onCreateView(inflater, container, savedInstanceState);

        // タイトル
        final TextView titleView = (TextView)dialog.findViewById(R.id.popup_title);
        final String title = item.getTitle();
        // A missing view or a blank value leaves the layout's default text in place.
        if (titleView != null && StringUtil.isNotBlank(title)) {
            titleView.setText(title);
        }

        // ディスクリプション
        final TextView descriptionView = (TextView)dialog.findViewById(R.id.popup_description);
        final String description = item.getDescription();
        if (descriptionView != null && StringUtil.isNotBlank(description)) {
            descriptionView.setText(description);
        }

        // 画像
        final ImageView imageView = (ImageView)dialog.findViewById(R.id.popup_image);
        final String image = item.getImage();
        if (imageView != null && StringUtil.isNotBlank(image)) {
            // Example: image "banner.png" gives base name "banner", which is looked up as a
            // bundled drawable. If the resource id is 0, nothing is bundled, and the full name
            // "banner.png" is turned into a remote URL by S3Constants.
            final String imageName = FilenameUtils.getBaseName(image);
            final int imageId = CommonUtilities.getResourceDrawableId(context, imageName);
            if (!StringUtil.isBlank(image)) {
                if (imageId == 0) {
                    //s3
                    String url = S3Constants.generateUrlPopupAdsFolderImage(context, image);
                    GlideWrapper.cancelAndLoad(context, url, imageView);
                } else {
                    //drawableリソース
                    imageView.setImageResource(imageId);
                }
            }
        }

        // CTA
        final TextSizeAutoAdjustTextView ctaView = (TextSizeAutoAdjustTextView)dialog.findViewById(R.id.popup_cta);
        final ApiResponsePopupAdsDataCtaDto cta = item.getCta();
        // Text and URL are applied independently. Without a URL, the CTA keeps its text but has no
        // click action.
        if (ctaView != null && cta != null) {
            String ctaText = cta.getText();
            final String ctaUrl = cta.getClick_url();
            if (ctaText != null) {
                ctaView.setText(ctaText);
            }
            if (ctaUrl != null) {
                ctaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes first; then the tap is logged and the URL opens through
                        // ChromeTabUtils.
                        dismiss();
                        if (context == null) return;
                        FirebaseAnalyticsAccessor.sendEvent("weather_linked_pu_cta_tap", faBundle);
                        ReproUtils.track("weather_area_popup_cta_tap");
                        ChromeTabUtils.invoke(context, ctaUrl);
                    }
                });
            }
        }

        // 閉じるボタン
        ImageButton closeButton = (ImageButton)dialog.findViewById(R.id.popup_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    FirebaseAnalyticsAccessor.sendEvent("weather_linked_pu_close_tap", faBundle);
                    ReproUtils.track("weather_area_popup_close_tap");
                }
            });
        }



        // 端末の戻るボタンイベントを横取り
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_UP of the back key is handled, so one press cancels once. Returning
                // true consumes it, and cancel leads to onCancel and then dismiss.
                if (isCancelable() && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });

        CommonUtilities.setScrollViewFadingEdgeLength(dialog, R.id.popup_scroll_view, R.dimen.popup_scroll_view_fading_edge_length);
        // The impression is logged only after every view has been wired, which means only when the
        // item is present.
        FirebaseAnalyticsAccessor.sendEvent("weather_linked_pu_imp", faBundle);
        ReproUtils.track("weather_area_popup_imp");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void show(final Activity activity) {
        // Does nothing for a null or finishing activity. commitAllowingStateLoss lets the add go
        // through even after state has been saved, at the risk of losing it on restore.
        if (activity == null || activity.isFinishing()) return;
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.add(this, null);
        ft.commitAllowingStateLoss();
    }

    public void show(final Fragment fragment) {
        // The host fragment must be attached, because its FragmentManager performs the add.
        if (fragment == null || !fragment.isAdded()) return;
        FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
        ft.add(this, null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Turns a cancel into a dismiss, so onDismiss and its Exclusive cleanup always run.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Shared popup state is handed to Exclusive before the framework's own dismiss handling.
        Exclusive.initDisplayingAnyPopup(this);
        super.onDismiss(dialog);
    }

    /**
     * Example: adId "A1", prefecture "Tokyo", area "East" and startDate "S" give
     * "A1_Tokyo_East_S". A blank startDate drops the last part, and a null GA item gives "".
     */
    private String makeGaLabel(final ApiResponsePopupAdsDataDto.GaItem gaItem) {
        if (gaItem == null) return "";
        final String areaLabel = makeAreaLabel(gaItem.areaData);
        String ret = gaItem.adId
                + "_" + areaLabel;
        ret += !StringUtil.isBlank(gaItem.startDate) ? "_" + gaItem.startDate : "";
        return ret;
    }

    /**
     * Missing names become empty but the underscore stays, so an area "East" with no prefecture
     * gives "_East".
     */
    private String makeAreaLabel(final AreaData areaData) {
        if(areaData == null) return "";
        String result = "";
        result += (areaData.pref_name == null) ? "" : areaData.pref_name;
        result += "_";
        result += (areaData.area_name == null) ? "" : areaData.area_name;
        return result;
    }

    /**
     * Gives only the prefecture name, which becomes the "prefecture" value of the analytics
     * bundle.
     */
    private String makePrefLabel(final AreaData areaData) {
        if (areaData == null) return "";
        String result = "";
        result += (areaData.pref_name == null) ? "" : areaData.pref_name;
        return result;
    }

}
