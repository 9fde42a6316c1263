// Stand-in for MediaView of Google Mobile Ads (play-services-ads 20+, not served): the view a native ad's media goes
// in, here a plain FrameLayout that layouts can name.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
	public MediaView(Context context) {
		super(context);
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
