/*
 * Static helpers over ActivityManager. trace logs memory figures and the top running task through
 * DeployUtils, so it prints only when that class allows logging. numActivities reads the activity
 * count of the topmost task, and isLastActivity checks whether that count is exactly one.
 */
package jp.dm.extension.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityManagerUtils {

  private ActivityManagerUtils() {

  }

  public static void trace(Context context) {
    ActivityManager actMng = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    actMng.getMemoryInfo(memoryInfo);
    DeployUtils.i("ActivityManager", "memoryInfo availMem :" + memoryInfo.availMem);
    DeployUtils.i("ActivityManager", "memoryInfo lowMemory :" + memoryInfo.lowMemory);
    DeployUtils.i("ActivityManager", "memoryInfo threshold :" + memoryInfo.threshold);

    // Asks for at most one task, the topmost; on recent Android versions this lists only the
    // caller's own tasks.
    List<ActivityManager.RunningTaskInfo> task = actMng.getRunningTasks(1);
    if (task != null) {
      for (ActivityManager.RunningTaskInfo taskInfo : task) {
        DeployUtils.i("ActivityManager", "task.id :" + taskInfo.id);
        DeployUtils.i("ActivityManager", "task.description :" + taskInfo.description);
        DeployUtils.i("ActivityManager", "task.numActivities:" + taskInfo.numActivities);
        DeployUtils.i("ActivityManager", "task.numRunning :" + taskInfo.numRunning);
      }
    }
  }

  public static boolean isLastActivity(Context context) {
    // False both when no task info is available (0) and when the task holds more than one
    // activity.
    return numActivities(context) == 1;
  }

  public static int numActivities(Context context) {
    ActivityManager actMng =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningTaskInfo> task = actMng.getRunningTasks(1);
    if (task != null) {
      for (ActivityManager.RunningTaskInfo taskInfo : task) {
        // Returns the first entry's count; a null or empty list gives 0.
        return taskInfo.numActivities;
      }
    }
    return 0;
  }
}
