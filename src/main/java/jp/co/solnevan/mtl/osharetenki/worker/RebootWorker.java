/*
 * Queues one-time WorkManager work that waits a given time and then launches SplashActivity as a
 * new launcher-style task. startIntentService puts the delay into the input Data and enqueues an
 * expedited request that falls back to regular work when the expedited quota is used up. doWork
 * reads the delay, sleeps on the worker thread, starts the activity and reports success.
 * getForegroundInfo supplies the notification used when the expedited work runs as a foreground
 * service.
 */
package jp.co.solnevan.mtl.osharetenki.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.SplashActivity;

/**
 * 指定時間待機後にスプラッシュ画面を起動するWorker
 */
public class RebootWorker extends Worker {
  public static final String TAG = "RebootWorker";
  /**
   * Key of the delay in the input Data; the value goes straight to Thread.sleep, so it is
   * milliseconds.
   */
  public static final String DELAY_TIME = "DelayTime";
  /** Not the push notifications' id 1, which the end of the foreground service would cancel. */
  private static final int ID_NOTIFY = 2;

  /**
   * コンストラクタ
   */
  public RebootWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
    super(appContext, workerParams);
  }

  /**
   * WorkManagerにwork request を追加する
   *
   * @param context Context
   * @param delayTime int
   */
  public static void startIntentService(@NonNull Context context, int delayTime) {
    OneTimeWorkRequest request;
    Data.Builder builder = new Data.Builder();
    builder.putInt(DELAY_TIME, delayTime);
    Data workerData = builder.build();
    // With this policy an exhausted expedited quota makes the request run as ordinary work instead
    // of being rejected.
    request = new OneTimeWorkRequest.Builder(RebootWorker.class)
      .setInputData(workerData)
      .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
      .build();

    WorkManager workManager = WorkManager.getInstance(context);
    // Each call enqueues a new, independent request, so two calls launch the splash screen twice.
    workManager.enqueue(request);
  }

  @NonNull
  @Override
  public Result doWork() {
    Data workerData = getInputData();
    // A missing key gives 0, and zero or negative delays skip the wait.
    int delayTime = workerData.getInt(RebootWorker.DELAY_TIME, 0);
    if (0 < delayTime) {
      try {
        // After an interrupt the wait ends early and the splash screen still launches.
        Thread.sleep(delayTime);
      } catch (InterruptedException e) {
        // break 処理は実装しない
      }
    }

    Context context = getApplicationContext();
    // スプラッシュ画面の起動
    RebootWorker.startSplashActivity(context);
    // Always reports success, so WorkManager never retries this work.
    return Result.success();
  }

  /**
   * Below API 31 WorkManager runs expedited work as a foreground service, which shows this
   * notification while the worker waits.
   */
  @NonNull
  @Override
  public ForegroundInfo getForegroundInfo() {
    Context context = getApplicationContext();
    // Notification channels exist from API 26; the channel id is TAG, matching the builder below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
        new NotificationChannel(TAG, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }
    return new ForegroundInfo(ID_NOTIFY, new NotificationCompat.Builder(context, TAG)
      .setSmallIcon(R.drawable.ic_launcher)
      .build());
  }

  /**
   * スプラッシュ画面の起動
   *
   * @param context コンテキスト
   */
  public static void startSplashActivity(Context context) {
    // A null context returns without launching anything.
    if (context == null) {
      return;
    }
    // 実行用インテントの生成
    Intent intent = new Intent(context, SplashActivity.class);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setAction(Intent.ACTION_MAIN);
    // NEW_TASK is required when starting an activity from the application context used by doWork.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

    // スプラッシュ画面の起動
    context.startActivity(intent);
  }
}
