/*
 * Builds the app's dialogs through static factory methods. Most methods fill a CustomDialogDto
 * with a title, a message and button labels, taken from string resources or from arguments, and
 * pass it to CustomDialogFragment.createDialogFragment through getSimpleDialog. They return null
 * when no Context is given. The caller's fragment tag and request code go into the dto constructor
 * unchanged, and showing the returned fragment is left to the caller.
 * getErrorMessageResIdFromResultCode maps numeric result codes to message resources for the
 * failed-data dialogs. The fortune setting dialog works differently: it uses a custom layout
 * through CustomLayoutDialogFragment, wires its switch, birthday field and buttons, saves the
 * choice to preferences, and then notifies an optional MainPagerManager and
 * FortuneSettingDialogListener.
 */
package jp.co.solnevan.mtl.osharetenki.popup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.db.dto.PopupDto;
import jp.co.solnevan.mtl.osharetenki.dto.CustomDialogDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponsePopupsDataPopupsDto;
import jp.co.solnevan.mtl.osharetenki.fragment.CustomDialogFragment;
import jp.co.solnevan.mtl.osharetenki.fragment.CustomLayoutDialogFragment;
import jp.co.solnevan.mtl.osharetenki.main.MainPagerManager;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

/**
 * Holds only static methods and keeps no fields, so calls may come in any order. Each factory call
 * builds a new dto of its own.
 */
public class DialogCollection {

    /**
     * Private so the class is used only through its static methods and is never instantiated.
     */
    private DialogCollection() {
    }

    /**
     * Shared tail of every simple dialog factory: a null dto yields null, and otherwise the dto
     * goes on to CustomDialogFragment.createDialogFragment. Each caller in this class passes a dto
     * it has just constructed.
     */
    private static CustomDialogFragment getSimpleDialog(CustomDialogDto dto) {
        if (dto == null) {
            return null;
        }
        return CustomDialogFragment.createDialogFragment(dto);
    }

    /**
     * エラーメッセージを表示
     */
    public static CustomDialogFragment getFinishErrorMessageDialog(Context context, String fragment_tag, boolean is_actiity, String error_message, int request_code) {
        // The message here is the caller's error_message rather than a resource, and is_actiity is
        // copied into the dto as given. The null-context check returns before
        // context.getResources(), which would otherwise throw a NullPointerException.
        if (context == null) {
            return null;
        }
        // The request code and fragment tag go straight into the dto constructor. The remaining
        // fields are assigned one by one below, and any field not assigned keeps the value the dto
        // already holds.
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = error_message;
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * 地域＞登録時アラート
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getAreaAddAlertDialog(Context context, String fragment_tag, int request_code) {
        // Fixed-text alert: the common title, the area-add-over message and an OK label, all read
        // from the given context's resources. No is_actiity flag is set.
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_alert_area_add_over_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * 地域＞検索結果なしアラート
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getSearchEmptyAlertDialog(Context context, String fragment_tag, int request_code) {
        // Same shape as the area-add alert; only the message resource differs, here the one for an
        // empty search result.
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_alert_search_empty_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * google認証エラーアラート
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getGoogleCheckAccountDialog(Context context, String fragment_tag, int request_code) {
        // Uses the check-account push message with the common title and a single OK label.
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_push_please_check_account_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * プッシュ通知　保存成功アラート
     * @param context
     * @param fragment_tag
     */
    public static CustomDialogFragment getAlarmSavedFinishDialog(Context context, String fragment_tag, int request_code) {
        // Unlike the alerts above, the title comes from the push-save resource rather than the
        // common title.
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_push_save_title);
        dto.message = context.getResources().getString(R.string.popup_push_save_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * Counterpart of the saved dialog: both title and message come from the failed-save resources,
     * with one OK label.
     */
    public static CustomDialogFragment getAlarmNotSavedDialog(Context context, String fragment_tag, int request_code) {
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_push_failed_save_title);
        dto.message = context.getResources().getString(R.string.popup_push_settings_not_saved_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * 現在地＞追加失敗アラート
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getAreaSaveErrorDialog(Context context, String fragment_tag, int request_code) {
        // Title and message both come from the location error resources, so this dialog does not
        // use the common title.
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_error_location_title);
        dto.message = context.getResources().getString(R.string.popup_error_location_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * シェア送信エラーダイアログ
     * @param context
     * @param fragment_tag
     * @param is_actiity
     * @param message エラー内容を渡す場合には入れる。デフォルトの場合にはnullを指定
     * @return
     */
    public static CustomDialogFragment getShareSendErrorDialog(Context context, String fragment_tag, boolean is_actiity, String message, int request_code) {
        // Passing null for message selects the default share-error resource, and any non-null
        // string is shown as given. context.getString reads the same resource table as
        // getResources().getString.
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = (message == null ? context.getString(R.string.popup_error_share_text) : message);
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * ネットワークエラーの旨を表すアラート
     * @param context
     * @param fragment_tag
     * @param is_actiity
     * @return
     */
    public static CustomDialogFragment getNoConnectionErrorDialog(Context context, String fragment_tag, boolean is_actiity, int request_code) {

        // Fixed network-error message. getErrorMessageResIdFromResultCode returns the same
        // resource for result code 10, but this method also sets is_actiity, which that path does
        // not.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_error_device_not_connected_network);
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * データ取得に失敗した旨と再試行を促すアラート
     * @param context
     * @param fragment_tag
     * @param is_actiity
     * @return
     */
    public static CustomDialogFragment getFailedReceiveDataTryAgain(Context context, String fragment_tag, boolean is_actiity, int request_code) {

        // Shares its message resource with result code 18 in getErrorMessageResIdFromResultCode.
        // The difference is that this factory carries the is_actiity flag.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_error_failed_receive_data_please_try_again_text);
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * 結果コードに対応するエラーメッセージのリソースIDを返す
     */
    public static int getErrorMessageResIdFromResultCode(int result_code) {
        // Starts from the generic failed-receive message, so any code without a case, including
        // zero and negative values, falls back to it. For example, 18 gives the please-try-again
        // text and 99 gives the generic text. Codes 13 to 17 each select their own
        // failed_receive_updates resource.
        int resid = R.string.popup_common_error_failed_receive_data_text;
        // Every case ends in break, so case order has no effect. A new case needs its own break,
        // or it falls through into the next case and its resid is overwritten.
        switch (result_code) {
        case 2:
            resid = R.string.popup_error_time_diff_text;
            break;
        case 11:
            resid = R.string.popup_error_session_timed_out;
            break;
        case 10:
            resid = R.string.popup_error_device_not_connected_network;
            break;
        case 18:
            resid = R.string.popup_error_failed_receive_data_please_try_again_text;
            break;
        case 13:
            resid = R.string.popup_error_failed_receive_updates_date_time_text;
            break;
        case 14:
            resid = R.string.popup_error_failed_receive_updates_outfit_tips_text;
            break;
        case 15:
            resid = R.string.popup_error_failed_receive_updates_recommended_apps_text;
            break;
        case 16:
            resid = R.string.popup_error_failed_receive_updates_extra_recommend_text;
            break;
        case 17:
            resid = R.string.popup_error_failed_receive_updates_weather_info_text;
            break;
        }

        return resid;
    }

    /**
     * データの取得に失敗した旨のダイアログ（結果コードに応じたメッセージ）
     */
    public static CustomDialogFragment getFailedReceiveDataErrorDialog(Context context, String fragment_tag, int result_code, int request_code) {
        // Short form that passes next_dismiss as false to the longer overload.
        return getFailedReceiveDataErrorDialog(context, fragment_tag, false, result_code, request_code);
    }
    /**
     * データの取得に失敗した旨のダイアログ（結果コードに応じたメッセージ）
     */
    public static CustomDialogFragment getFailedReceiveDataErrorDialog(Context context, String fragment_tag, boolean next_dismiss, int result_code, int request_code) {
        // getErrorMessageResIdFromResultCode picks the message resource, so an unknown result_code
        // still produces a dialog, with the generic text. next_dismiss is copied into the dto, and
        // is_actiity is not set here.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        // Example: result_code 11 resolves to the session-timed-out resource, and its text becomes
        // the message.
        dto.message = context.getResources().getString(getErrorMessageResIdFromResultCode(result_code));
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);
        dto.next_dismiss = next_dismiss;

        return getSimpleDialog(dto);
    }

    /**
     * データの取得に失敗した旨のダイアログ
     * @param context
     * @param fragment_tag
     * @param is_actiity
     * @return
     */
    public static CustomDialogFragment getFailedReceiveDataErrorFinishDialog(Context context, String fragment_tag, boolean is_actiity, int request_code) {
        // Always shows the generic failed-receive text, the same text
        // getErrorMessageResIdFromResultCode returns for unmapped codes, together with the
        // caller's is_actiity.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_common_error_failed_receive_data_text);
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * パーミッション設定画面表示ボタンをダイアログに設置
     * @param context
     * @param fragment_tag
     * @param message
     * @param label_positive
     * @return
     */
    public static CustomDialogFragment getNeedsSettingsPermissionsDialog(Context context, String fragment_tag, String message, String label_positive, int request_code) {
        // The caller supplies both the message and the positive label, and the negative label is
        // the shared cancel string. This dialog therefore sets label_negative in addition to
        // label_positive.
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = message;
        dto.label_positive = label_positive;
        dto.label_negative = context.getResources().getString(R.string.popup_button_cancel);
        return getSimpleDialog(dto);
    }

    /**
     * facebookシェア時のバージョンが古い場合に出すダイアログ、はい・いいえのみでFacebook側の更新処理をするか否か
     * @param context
     * @param fragment_tag
     * @param is_actiity
     * @return
     */
    public static CustomDialogFragment getVersionUpFacebookDialog(Context context, String fragment_tag, boolean is_actiity, int request_code) {
        // Sets both the OK and cancel labels along with the old-Facebook-version message, and
        // passes is_actiity through.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_error_share_old_version_facebook_text);
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);
        dto.label_negative = context.getResources().getString(R.string.popup_button_cancel);

        return getSimpleDialog(dto);
    }

    /**
     * twitterログイン時のエラーダイアログ
     * @param context
     * @param fragment_tag
     * @param is_actiity
     * @return
     */
    public static CustomDialogFragment getTwitterLoginDialog(Context context, String fragment_tag, boolean is_actiity, int request_code) {
        // The title comes from the Twitter login resource and the message from the login-failed
        // resource; is_actiity is passed through.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_twitter_login_title);
        dto.message = context.getResources().getString(R.string.popup_error_login_failed_text);
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * Twitterログアウト後→アラート表示
     * @param context
     * @param fragment_tag
     * @param message
     * @return
     */
    public static CustomDialogFragment getTwitterLogoutDialog(Context context, String fragment_tag, String message, int request_code) {
        // The message is the caller's text; only the title and the OK label come from resources.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_info_twitter_logout_title_text);
        dto.message = message;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * twitterフォロー時のエラーダイアログ
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getTwitterFollowErrorDialog(Context context, String fragment_tag, int request_code) {
        // Fixed follow-error message with the common title and one OK label.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_follow_error_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * 端末にアプリが入っていなかった場合のエラーアラート
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getNotFoundAppErrorDialog(Context context, String fragment_tag, String as, int request_code) {
        // Fixed not-found-app message under the common title with a single OK label.
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_error_not_found_app_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * 地域が一件も無い場合のエラー処理
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getNoAreaSettingDialog(Context context, String fragment_tag, int request_code) {
        // Fixed message for the could-not-complete-initial case, under the common title.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_error_could_not_complete_initial_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

	/**
	 * コーデが解除された旨を表すダイアログ
	 * @param context Context
	 * @param fragment_tag
	 * @param coord_title
	 * @return
	 */
	public static CustomDialogFragment getCoordUnlockedDialog(Context context, String fragment_tag, boolean is_actiity, String coord_title, String key_message, int request_code) {

        // No title is set, so dto.title keeps whatever the dto holds after construction. The
        // message is the unlock resource formatted with coord_title, minimum_height is set to 200,
        // and key_message is carried in str_param_01.
        if (context == null) {
            return null;
        }

        // getString with a format argument fills the resource's placeholder with coord_title,
        // following String.format rules.
        String message = context.getString(R.string.popup_common_coorde_unlock_text, coord_title);
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.message = message;
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);
        dto.minimum_height = 200;
        dto.str_param_01 = key_message;

        return getSimpleDialog(dto);
	}

    /**
     * 地域設定：検索にマッチーするエリア情報が無い場合
     * @param context
     * @param fragment_tag
     * @param request_code
     * @return
     */
    public static CustomDialogFragment getSearchAreaWordNoResultsFinishDialog(Context context, String fragment_tag, int request_code) {
        // Fixed message for an area word search with no match, under the common title. No
        // is_actiity flag is set.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_alert_search_area_word_not_found_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * 言語設定変更のダイアログ
     * @param context
     * @param fragment_tag
     * @param title
     * @param message
     * @param request_code
     * @return
     */
	public static CustomDialogFragment getLanguageSavedFinishDialog(Context context, String fragment_tag, String title, String message, int request_code) {
        // Title and message are both caller text. This makes it the only factory here whose title
        // and message both come from arguments, with only the OK label read from resources.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = title;
        dto.message = message;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
	}

    /**
     * エラーダイアログ端末保存領域容量不足
     * @param context
     * @param fragment_tag
     * @param is_actiity
     * @param request_code
     * @return
     */
    public static CustomDialogFragment getErrorInsufficientStorageFinishDialog(Context context, String fragment_tag, boolean is_actiity, int request_code) {
        // Fixed insufficient-storage message, with is_actiity passed through.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_error_insufficient_storage_text);
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * ウィジェットの設定ファイルの保存に失敗した旨を表示する
     * @param context
     * @param fragment_tag
     * @param is_actiity
     * @param request_code
     * @return
     */
    public static CustomDialogFragment getWidgetConfigFileNotSavedDialog(Context context, String fragment_tag, boolean is_actiity, int request_code) {
        // Fixed widget-setting-file message, with is_actiity passed through.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_error_not_save_widget_setting_file_text);
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * ウィジェットの予報地域の設定を促すダイアログを表示する
     * @param context
     * @param fragment_tag
     * @param is_actiity
     * @param request_code
     * @return
     */
    public static CustomDialogFragment getWidgetSetUpForecastAreaDialog(Context context, String fragment_tag, boolean is_actiity, int request_code) {
        // Fixed setup-forecast-area message for the widget settings, with is_actiity passed
        // through.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_widget_settings_setup_forecast_area_text);
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * GPSが使える状態ではない旨を表すアラートを表示
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getTurnOnLocationGpsDialog(Context context, String fragment_tag, int request_code) {
        // The positive label is the location-setup string and the negative label is cancel. Unlike
        // the OK-only alerts, this dto carries two labels.
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_alert_location_searcher_gps_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_location_setup);
        dto.label_negative = context.getResources().getString(R.string.popup_button_cancel);

        return getSimpleDialog(dto);
    }

    /**
     * メモリ不足の旨を表すアラートを表示
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getOutOfMemoryErrorFinishDialog(Context context, String fragment_tag, boolean is_actiity, int request_code) {

        // Same message as getLowMemoryErrorDialog; the only difference is that this one copies
        // is_actiity into the dto.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_out_of_memory_error_text);
        dto.is_actiity = is_actiity;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * メモリ不足の旨を表すアラートを表示
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getLowMemoryErrorDialog(Context context, String fragment_tag, int request_code) {

        // Variant of the out-of-memory alert without an is_actiity flag.
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_common_title);
        dto.message = context.getResources().getString(R.string.popup_out_of_memory_error_text);
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);

        return getSimpleDialog(dto);
    }

    /**
     * Sdsアップグレードの旨を表すダイアログ
     *
     * @param context
     * @param fragment_tag
     * @param package_name
     * @param url_text
     * @param versionCode
     * @param string_param_02
     * @param request_code
     * @return
     */
    public static CustomDialogFragment getUpgradeNotifiedDialog(Context context, String fragment_tag,
            String package_name, String url_text, int versionCode, String string_param_02, int request_code) {
        // The message is the caller's url_text. The positive slot carries the
        // popup_sds_update_button_cancel string and the negative slot carries the
        // popup_sds_update_button_ok string.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_sds_update_title);
        dto.message = url_text;
        dto.label_positive = context.getResources().getString(R.string.popup_sds_update_button_cancel);
        dto.label_negative = context.getResources().getString(R.string.popup_sds_update_button_ok);
        // The extra values go into the dto's generic parameter fields: package_name in
        // str_param_01, versionCode in int_param_02 and string_param_02 in str_param_02.
        // int_param_01 is not set.
        dto.str_param_01 = package_name;
        dto.int_param_02 = versionCode;
        dto.str_param_02 = string_param_02;

        return getSimpleDialog(dto);
    }

    /**
     * Sds版最新更新の旨を表すアラートを表示
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getForceUpgradeNotifiedDialog(Context context, String fragment_tag, String url_text, int request_code) {
        // Only a positive label is set, from the force-update button resource, with url_text as
        // the message.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_sds_force_update_title);
        dto.message = url_text;
        dto.label_positive = context.getResources().getString(R.string.popup_sds_force_update_button);

        return getSimpleDialog(dto);
    }

    public static CustomDialogFragment getStopServiceNotifiedDialog(Context context, String fragment_tag, String message, int request_code) {
        // Title and button come from the stop-service resources and the message is the caller's
        // text. Only one label is set.
        if (context == null) {
            return null;
        }

        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_sds_stop_service_title);
        dto.message = message;
        dto.label_positive = context.getResources().getString(R.string.popup_sds_stop_service_button);

        return getSimpleDialog(dto);
    }

    /**
     * Sdsお知らせ更新の旨を表すアラートを表示
     * @param context
     * @param fragment_tag
     * @return
     */
    public static CustomDialogFragment getNotificationNotifiedDialog(Context context, String fragment_tag, int notification_id, String url_text, int request_code) {
        // notification_id is carried in int_param_01 so it stays with the dialog's dto. url_text
        // is shown as the message under the information title.
        if (context == null) {
            return null;
        }
        CustomDialogDto dto = new CustomDialogDto(request_code, fragment_tag);
        dto.title = context.getResources().getString(R.string.popup_sds_information_Title);
        dto.message = url_text;
        dto.label_positive = context.getResources().getString(R.string.popup_button_ok);
        dto.int_param_01 = notification_id;

        return getSimpleDialog(dto);
    }

    /**
     * Overload with neither a pager manager nor a listener. Saving still writes the preferences,
     * but nothing is notified.
     */
    public static CustomLayoutDialogFragment getFortuneSettingDialog(Context context) {
        return getFortuneSettingDialog(context, null, null);
    }

    /**
     * Overload for callers that want the pager timeline refreshed after a save but need no
     * listener.
     */
    public static CustomLayoutDialogFragment getFortuneSettingDialog(Context context, MainPagerManager pagerManager) {
        return getFortuneSettingDialog(context, pagerManager, null);
    }

    /**
     * Overload for callers that want the onPositive or onCancel callbacks but have no pager
     * manager.
     */
    public static CustomLayoutDialogFragment getFortuneSettingDialog(Context context, FortuneSettingDialogListener dialogListener) {
        return getFortuneSettingDialog(context, null, dialogListener);
    }
    /**
     * Builds the layout dialog from R.layout.popup_fortune_setting and passes R.id.popup_submit
     * and R.id.popup_close to newInstance. All behaviour lives in the anonymous listener, whose
     * onCreateViews wires the views. context, pagerManager and dialogListener are final because
     * the inner click listeners capture them.
     */
    public static CustomLayoutDialogFragment getFortuneSettingDialog(final Context context, final MainPagerManager pagerManager, final FortuneSettingDialogListener dialogListener) {

        if (context == null) {
            return null;
        }

        return CustomLayoutDialogFragment.newInstance(-1,
                R.layout.popup_fortune_setting,
                0, 0,
                R.id.popup_submit,
                R.id.popup_close, 0, true,
                new CustomLayoutDialogFragment.CustomLayoutDialogListener() {

                    void setSettingButton(Switch v_fortune_enabled, TextView v_birthday_date, TextView v_setting) {
                    }
                    /**
                     * 設定ボタンが押せる状態かを判断して返す
                     * @param v_fortune_enabled
                     * @param v_birthday_date
                     * @return
                     */
                    boolean isEnableSettingButton(Switch v_fortune_enabled, TextView v_birthday_date) {
                    	// Text starting with "y" counts as no birthday entered. The button is
                    	// allowed when the switch is off or when a birthday is present. Examples:
                    	// switch on with text starting with "y" gives false; switch on with
                    	// "1990/04/15" gives true; switch off gives true whatever the text. If
                    	// either view is null, the result is false.
                    	boolean is_enable_setting_button = false;
                    	if (v_fortune_enabled != null && v_birthday_date != null) {
                            boolean fortune_enabled = v_fortune_enabled.isChecked();
                            boolean birthday_date_enabled = !(v_birthday_date.getText().toString().startsWith("y"));
                            if (!fortune_enabled || birthday_date_enabled) {
                            	// 星占いが使われないときは常に設定ボタンはおされる
                            	// 星座の誕生日がはいれられたら設定ボタンは押せる
                            	is_enable_setting_button = true;
                            } else {
                            	is_enable_setting_button = false;
                            }
                        }
                    	return is_enable_setting_button;
                    }

                    /**
                     * 警告メッセージを表示するか否かの判断
                     * @param v_fortune_enabled
                     * @param v_birthday_date
                     * @return
                     */
                    boolean isShowWarning(Switch v_fortune_enabled, TextView v_birthday_date) {
                    	// Exactly the opposite of isEnableSettingButton when both views are
                    	// present: true only when the switch is on and the text starts with "y".
                    	// When a view is null, both methods return false, so the press does
                    	// neither a save nor a warning.
                    	boolean is_show_warning = false;
                    	if (v_fortune_enabled != null && v_birthday_date != null) {
	                        boolean fortune_enabled = v_fortune_enabled.isChecked();
	                        boolean birthday_date_enabled = !(v_birthday_date.getText().toString().startsWith("y"));
	                        if (fortune_enabled && !birthday_date_enabled) {
	                        	// 星占いが利用可能の状態で、誕生日のデータがない
	                        	is_show_warning = true;
	                        } else {
	                        	is_show_warning = false;
	                        }
                    	}
                        return is_show_warning;
                    }

                    @Override
                    public void onCreateViews(final Dialog dialog) {

                        // A null dialog leaves every view unwired.
                        if (dialog == null) {
                            return;
                        }

                        // The layout must contain these ids. findViewById returns null for a
                        // missing id, and the setVisibility calls below would then throw.
                        final View top_line = dialog.findViewById(R.id.top_line);
                        final View middle_line = dialog.findViewById(R.id.middle_line);
                        final View under_line = dialog.findViewById(R.id.under_line);


                        // 区切り線を表示する
                        middle_line.setVisibility(View.VISIBLE);
                        top_line.setVisibility(View.VISIBLE);
                        under_line.setVisibility(View.VISIBLE);


                        // The switch's initial state comes from CommonUtilities.isFortuneEnabled
                        // for this context.
                        final Switch v_fortune_enabled = (Switch)dialog.findViewById(R.id.fortune_enabled);
                        v_fortune_enabled.setChecked(CommonUtilities.isFortuneEnabled(context));

                        final TextView v_birthday_date = (TextView)dialog.findViewById(R.id.birthday_date);
                        // A stored birthday replaces the layout's initial text. With none stored,
                        // the layout's text stays, and the startsWith("y") checks decide from that
                        // text whether a birthday is present.
                        final String birthday_date = PreferenceUtils.getString(context, "fortune_birthday", null);
                        if (birthday_date != null) {
                            v_birthday_date.setText(birthday_date);
                        }

                        // This warning view is only switched between VISIBLE and INVISIBLE in this
                        // code, so its space in the layout stays reserved.
                        final TextView v_birthday_date_warning = (TextView)dialog.findViewById(R.id.birthday_date_warning);

                        final TextView v_setting = (TextView)dialog.findViewById(R.id.popup_submit);
                        final TextView v_close = (TextView)dialog.findViewById(R.id.popup_close);

                        // The switch listener is empty. The switch state is read only when the
                        // setting button is pressed.
                        v_fortune_enabled.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 切り替え時の処理はなし
                            }
                        });

                        v_birthday_date.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (context == null) {
                                    return;
                                }

                                // Defaults when no birthday is shown: thirty years before the
                                // current year, month 0 and day 1. Because DatePickerDialog months
                                // are zero based, this is January 1.
                                Calendar calendar = Calendar.getInstance();
                                int year = calendar.get(Calendar.YEAR) - 30;
                                int month = 0;
                                int day = 1;

                                String text = v_birthday_date.getText().toString();
                                // A shown date is expected in year/month/day form, as onDateSet
                                // writes it. The month is reduced by one to match the picker's
                                // zero-based month. Example: "1990/04/15" opens the picker at year
                                // 1990, month 3, day 15.
                                if (!text.startsWith("y")) {
                                    String[] result = text.split("/", -1);

                                    year = Integer.parseInt(result[0]);
                                    month = Integer.parseInt(result[1]) - 1;
                                    day = Integer.parseInt(result[2]);
                                }

                                new DatePickerDialog(context, R.style.DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int day) {
                                        // The callback returns without any change if the picker
                                        // view is not shown, so only a date set from a visible
                                        // picker updates the text.
                                        if (!view.isShown()) {
                                            return;
                                        }

                                        // One is added back to the zero-based month, and zero
                                        // padding keeps the fixed form that the click handler
                                        // above parses. Example: year 1990, month 3, day 5 becomes
                                        // "1990/04/05". Setting a date hides the warning because a
                                        // birthday is now present.
                                        String text_year = String.format("%04d", year);
                                        String text_month = String.format("%02d", month + 1);
                                        String text_day = String.format("%02d", day);
                                        v_birthday_date.setText(text_year + "/" + text_month + "/" + text_day);
                                        v_birthday_date_warning.setVisibility(View.INVISIBLE);
                                    }
                                }, year, month, day).show();
                            }
                        });

                        v_setting.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Both views are final locals found in onCreateViews; this returns
                                // early if either lookup found nothing.
                                if (v_fortune_enabled == null || v_birthday_date == null) {
                                    return;
                                }

                                // 星占い、星座設定が無効な時は、設定を無効として保存する
                                if (isEnableSettingButton(v_fortune_enabled, v_birthday_date)) {
                                	// On an allowed press the steps run in this order: read the
                                	// text and the switch, write the preferences, call saveSign,
                                	// refresh the pager timeline if a manager was given, notify
                                	// the listener, and only then dismiss.
                                	String birthday_date = v_birthday_date.getText().toString();
                                	boolean fortune_enabled = v_fortune_enabled.isChecked();

                                	 // 保存
                                	 PreferenceUtils.putBoolean(context, "fortune_enabled", fortune_enabled);
                                     // With fortune off, the stored birthday is written as null,
                                     // so the next opening of the dialog shows the layout's own
                                     // text. saveSign still receives the displayed text and the
                                     // flag.
                                     if (fortune_enabled) {
                                         PreferenceUtils.putString(context, "fortune_birthday", birthday_date);
                                     } else {
                                         PreferenceUtils.putString(context, "fortune_birthday", null);
                                     }

                                     CommonUtilities.saveSign(context, fortune_enabled, birthday_date);

                                     // Null when the dialog came from the one-argument or
                                     // listener-only overloads, in which case no refresh happens.
                                     if (pagerManager != null) {
                                         pagerManager.timeLineDataSetChanged();
                                     }

                                     if (dialogListener != null) {
                                         dialogListener.onPositive();
                                     }

                                     // Dismissal happens only on this branch, so a press that
                                     // fails isEnableSettingButton leaves the dialog open.
                                     dialog.dismiss();
                                } else {
                                	// 星座誕生日チェックの、警告メッセージを表示する
                                	// 星座が使われる設定になっている時、誕生日のデータがない場合
                                    if (isShowWarning(v_fortune_enabled, v_birthday_date)) {
                                        // Shown only when the switch is on and no birthday is
                                        // given. It stays visible until a date is set in the
                                        // picker.
                                        v_birthday_date_warning.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });

                        v_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Close calls onCancel on the listener, if there is one, then
                                // dismisses without writing any preference, so changes made in the
                                // dialog are dropped.
                                if (context == null) {
                                    return;
                                }

                                if (dialogListener != null) {
                                    dialogListener.onCancel();
                                }
                                dialog.dismiss();
                            }
                        });
                    }

                    // The fragment's own positive, negative and cancel callbacks are empty. The
                    // submit and close views are handled instead by the click listeners set in
                    // onCreateViews.
                    @Override
                    public void onPositive(int request_code, ApiResponsePopupsDataPopupsDto otd, PopupDto pd) {
                    }
                    @Override
                    public void onNegative(int request_code, ApiResponsePopupsDataPopupsDto otd, PopupDto pd) {
                    }
                    @Override
                    public void onCancel(int request_code) {
                    }
        });
    }

    /**
     * Callback for callers of the fortune setting dialog. onPositive runs after a successful save
     * and before dismissal, and onCancel runs when the close view is pressed.
     */
    public interface FortuneSettingDialogListener {
        public abstract void onPositive();
        public abstract void onCancel();
    }
}
