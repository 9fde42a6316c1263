/*
 * Installs itself as the default uncaught-exception handler. For each crash, it appends the time,
 * thread name and stack trace to a file in the app's files directory. It then passes the crash on
 * to the handler it replaced.
 */
package calvizo.sds;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 捕捉されなかった例外をファイル(files/r2_crash.txt)に記録し、元のハンドラへ渡す
 */
public final class R2ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final File mFile;
	private final Thread.UncaughtExceptionHandler mPrevious;

	private R2ExceptionHandler(final File file, final Thread.UncaughtExceptionHandler previous) {
		mFile = file;
		mPrevious = previous;
	}

	public static void init(final Application application) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof R2ExceptionHandler) {
			// On a repeated init, chains to the handler this one wrapped rather than to itself.
			// This keeps a crash from being logged twice or passed around in a loop.
			previous = ((R2ExceptionHandler) previous).mPrevious;
		}
		Thread.setDefaultUncaughtExceptionHandler(
				new R2ExceptionHandler(new File(application.getFilesDir(), "r2_crash.txt"), previous));
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		try (PrintWriter out = new PrintWriter(new FileWriter(mFile, true))) {
			out.println(new Date() + " thread=" + thread.getName());
			ex.printStackTrace(out);
		} catch (IOException | RuntimeException e) {
			Log.e("r2sds", "crash log write failed", e);
		}
		// When there was no previous handler, the crash stops here after logging.
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}
