/*
 * Relays a notification tap to the splash screen. It broadcasts a finish request, finishes itself
 * at once, and 300 ms later starts SplashActivity in a new task. The launch carries a from_push
 * marker, a terminate flag when ActivityManagerUtils counts at least one activity, and any area or
 * select_area extras copied from the notification intent.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import jp.co.solnevan.mtl.osharetenki.SplashActivity;
import jp.co.solnevan.mtl.osharetenki.data.AreaData;
import jp.dm.extension.utils.ActivityManagerUtils;

/**
 * 通知からアプリを起動する際に、スプラッシュ画面の前に中間として起動するアクティビティ。
 */
public class StartFromNotificationActivity extends RecruitWeatherBaseActivity {

    public static final String ACTION_NOTIF_CLICK = "jp.co.solnevan.mtl.osharetenki.NOTIF_CLICK";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null) {
            // With no intent, it returns before broadcasting, scheduling or calling finish.
            return;
        }

        // 終了要求のブロードキャストを送る
        Intent broadcast = new Intent("jp.co.solnevan.mtl.osharetenki.ACTION_FINISH_CALL");
        sendBroadcast(broadcast);

        // 300ms後にスプラッシュ画面を起動する
        Handler handler = new Handler(Looper.getMainLooper());
        // The runnable runs on the main looper after finish() has already been called, and it
        // still uses this activity as the Context for startActivity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSplashActivity(intent);
            }
        }, 300);
        finish();
    }

    private void startSplashActivity(Intent intent) {
        Intent splashIntent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with MULTIPLE_TASK makes the splash screen start in a separate task
        // instead of joining an existing one.
        splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // from_pushフラグ
        splashIntent.putExtra("from_push", "push");

        //起動中のアクティビティがあればterminateフラグを立てる
        if (ActivityManagerUtils.numActivities(this) >= 1) {
            splashIntent.putExtra("terminate", true);
        }

        // areaがあったら
        if (intent.hasExtra("area")) {
            // The cast assumes the "area" extra is an AreaData. Any other Serializable stored
            // under that key throws ClassCastException.
            AreaData area = (AreaData) intent.getSerializableExtra("area");
            splashIntent.putExtra("area", area);
        }
        // select_areaがあったら
        if (intent.hasExtra("select_area")) {
            // The false default applies only when no boolean can be read. Because hasExtra was
            // already checked, a stored value is passed on as it is.
            boolean selectArea = intent.getBooleanExtra("select_area", false);
            splashIntent.putExtra("select_area", selectArea);
        }

        startActivity(splashIntent);
    }
}
