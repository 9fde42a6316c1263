/*
 * Collects AsyncTasks so that every one still running can be cancelled at once; cancel and release
 * both empty the list.
 */
package jp.co.solnevan.mtl.osharetenki.api;

import android.os.AsyncTask;

import java.util.ArrayList;

import jp.dm.extension.utils.DeployUtils;

public class APICanceller {
	private static final String className = "APICanceller";
	
	private ArrayList<AsyncTask> taskList = new ArrayList<AsyncTask>();
	
	public void addTask(AsyncTask task) {
		DeployUtils.d(className, "API task added");
		this.taskList.add(task);
	}
	
	public void cancel() {
		for (AsyncTask task: this.taskList) {
			// Pending or finished tasks are dropped without a cancel call; running ones get
			// cancel(true), which allows their thread to be interrupted.
			if (task.getStatus() == AsyncTask.Status.RUNNING) {
				if (task.isCancelled() == false)
					task.cancel(true);
			}
		}
		
		this.taskList.clear();
	}
	
	public void release() {
		this.taskList.clear();
	}
}
