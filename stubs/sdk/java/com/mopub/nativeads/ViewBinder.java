// Stand-in for ViewBinder of the MoPub SDK (not served): the layout a native ad is rendered into.
package com.mopub.nativeads;

public class ViewBinder {
	final int layoutId;

	private ViewBinder(int layoutId) {
		this.layoutId = layoutId;
	}

	public static final class Builder {
		private final int layoutId;

		public Builder(int layoutId) {
			this.layoutId = layoutId;
		}

		public ViewBinder build() {
			return new ViewBinder(layoutId);
		}
	}
}
