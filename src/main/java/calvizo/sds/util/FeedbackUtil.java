/*
 * Sends feedback items to a web API one at a time and keeps the items that fail in a file for a
 * later resend. sendFirstParam starts a WebApiTask for the first item, handing FeedbackCallback
 * the whole list and the URL. appendFeedback rewrites the list file with Java serialization and
 * stores the URL beside it in a ".url" file. resend reads both back, deletes the list file and
 * starts sendFirstParam again. sUrl is shared by all of these, so sendFirstParam has to run before
 * a failure is appended, or a null URL is stored.
 */
package calvizo.sds.util;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import calvizo.core.ws.WebApiTask;
import calvizo.sds.ws.callback.feedback.FeedbackCallback;
import calvizo.sds.ws.callback.feedback.FeedbackParser;
import calvizo.sds.ws.dto.feedback.FeedbackRequestDto;

/**
 * ご意見(フィードバック)の送信と、送信失敗分のファイル保存・再送
 */
public final class FeedbackUtil {

	/** 最後に送信に使ったURL(再送に使う) */
	private static volatile String sUrl;

	private FeedbackUtil() {
	}

	/** 先頭の項目を送信する。結果はFeedbackCallbackが受け、残りを順に送る */
	public static void sendFirstParam(final Application application, final List<FeedbackRequestDto> params,
			final File feedbackFile, final String url) {
		// Set before the request starts, so appendFeedback can store it and a resend in the same
		// process prefers it over the stored copy.
		sUrl = url;
		// An empty list throws IndexOutOfBoundsException here. resend returns early on an empty
		// list.
		final FeedbackRequestDto param = params.get(0);
		new WebApiTask<>(url, param.toParam(), new FeedbackParser(),
				new FeedbackCallback(application, feedbackFile, param, params, url)).start();
	}

	/** 送信に失敗した項目をファイルに追記する。再送先のURLも横に残す */
	public static synchronized void appendFeedback(final File feedbackFile, final FeedbackRequestDto param) {
		// Gives an empty list when the file is missing or cannot be read, so the first failure
		// creates a new file.
		final ArrayList<FeedbackRequestDto> list = load(feedbackFile);
		list.add(param);
		// The whole list is written over the file as one object, so load can read it back with a
		// single readObject.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(feedbackFile))) {
			out.writeObject(list);
		} catch (Exception e) {
			// A file that failed to write is removed, so no half-written list is read later.
			feedbackFile.delete();
		}
		// Written after every append, so the URL file matches the latest list. If nothing was sent
		// yet, sUrl is null and null is stored.
		saveUrl(feedbackFile, sUrl);
	}

	/** 再送すべき項目がファイルにあるか */
	public static boolean isRequiredResending(final File feedbackFile) {
		// A null file means nothing to resend. load deletes a file that cannot be read, so this
		// check can remove it.
		return feedbackFile != null && !load(feedbackFile).isEmpty();
	}

	/** ファイルの項目を取り出して(ファイルは消す)再送する。失敗分は再びファイルに追記される */
	public static synchronized void resend(final Application application, final File feedbackFile) {
		final List<FeedbackRequestDto> list = load(feedbackFile);
		// The stored URL is used only when this process has not sent anything yet, for example
		// after a restart.
		final String url = sUrl != null ? sUrl : loadUrl(feedbackFile);
		// Without items or a URL nothing is sent and the file is kept for a later try.
		if (list.isEmpty() || url == null) {
			return;
		}
		// Deleted before sending, so items that fail again are appended to a fresh file and not
		// added a second time to the old list.
		feedbackFile.delete();
		sendFirstParam(application, list, feedbackFile, url);
	}

	private static File urlFile(final File feedbackFile) {
		// The URL is stored beside the list file, e.g. "feedback.dat" gives "feedback.dat.url".
		return new File(feedbackFile.getPath() + ".url");
	}

	private static void saveUrl(final File feedbackFile, final String url) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(urlFile(feedbackFile)))) {
			out.writeObject(url);
		} catch (Exception e) {
			urlFile(feedbackFile).delete();
		}
	}

	/**
	 * Gives null when the file is missing or unreadable, and deletes an unreadable file.
	 */
	private static String loadUrl(final File feedbackFile) {
		final File file = urlFile(feedbackFile);
		if (file.isFile()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				return (String) in.readObject();
			} catch (Exception e) {
				file.delete();
			}
		}
		return null;
	}

	/**
	 * The cast cannot be checked against the element type. Any read or cast failure deletes the
	 * file and gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<FeedbackRequestDto> load(final File feedbackFile) {
		if (feedbackFile.isFile()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(feedbackFile))) {
				return (ArrayList<FeedbackRequestDto>) in.readObject();
			} catch (Exception e) {
				feedbackFile.delete();
			}
		}
		return new ArrayList<FeedbackRequestDto>();
	}
}
