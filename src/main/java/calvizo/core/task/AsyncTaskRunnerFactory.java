/*
 * Builds runners bound to AsyncTask.THREAD_POOL_EXECUTOR, so that tasks started through them can
 * run in parallel.
 */
package calvizo.core.task;

import android.os.AsyncTask;

/**
 * タスクを並列に実行するRunnerを作る
 */
public final class AsyncTaskRunnerFactory {

	private AsyncTaskRunnerFactory() {
	}

	public static <P, G, R> AsyncTaskRunner<P, G, R> newAsyncTaskRunner(final AsyncTask<P, G, R> task) {
		return new AsyncTaskRunner<P, G, R>(task, AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
