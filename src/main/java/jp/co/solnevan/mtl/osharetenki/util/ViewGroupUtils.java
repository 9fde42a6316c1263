package jp.co.solnevan.mtl.osharetenki.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers to detach views.
 */
public class ViewGroupUtils {

	/** Detaches view from its parent, if it has one. */
	public static void removeView(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/** Detaches every child of group; a null group is skipped. */
	public static void removeAllViews(ViewGroup group) {
		if (group != null) {
			group.removeAllViews();
		}
	}
}
