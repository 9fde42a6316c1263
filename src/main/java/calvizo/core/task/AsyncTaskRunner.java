/*
 * Pairs an AsyncTask with an Executor fixed at construction, so that start runs the task there.
 * The package-private constructor leaves creation to the factory.
 */
package calvizo.core.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * AsyncTaskを指定のExecutorで起動する
 */
public class AsyncTaskRunner<Params, Progress, Result> {

	private final AsyncTask<Params, Progress, Result> mTask;
	private final Executor mExecutor;

	AsyncTaskRunner(final AsyncTask<Params, Progress, Result> task, final Executor executor) {
		mTask = task;
		mExecutor = executor;
	}

	/**
	 * @throws java.util.concurrent.RejectedExecutionException Executorが受け付けない場合
	 */
	@SafeVarargs
	public final void start(final Params... params) {
		// An AsyncTask executes only once, so a second start on the same runner throws
		// IllegalStateException.
		mTask.executeOnExecutor(mExecutor, params);
	}
}
