/*
 * A Toolbar that maps an empty title to a single space and hides the title view for it. Its
 * helpers act on the first TextView child (visibility, text size) and report the screen bounds of
 * the first ImageButton child. When no such child exists, they do nothing or return null. The
 * measure, layout and draw overrides only delegate to Toolbar.
 */
package jp.co.solnevan.mtl.osharetenki.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.co.solnevan.mtl.osharetenki.R;

/**
 * Extended Toolbar
 */
public class ToolbarEx extends Toolbar {
  /**
   * Sentinel for an empty title; a caller passing exactly one space also gets a hidden title.
   */
  private static final String EMPTY_TITLE = " ";
  private static final String TAG = "ToolbarEx";

  public void setTitle(CharSequence title) {
    if (TextUtils.isEmpty(title)) {
      title = EMPTY_TITLE;
    }

    // 空タイトルの場合はTextViewを非表示にする
    super.setTitle(title);
    // Runs after super.setTitle, so it acts on the TextView child present once the title is set.
    setTitleVisibility(EMPTY_TITLE.equals(title) ? View.GONE : View.VISIBLE);
  }

  public void setTitleVisibility(int visibilty) {
    // Only the first TextView child is changed; without one nothing happens.
    for (int i = 0; i < getChildCount(); ++i) {
      View v = getChildAt(i);
      if (v instanceof TextView) {
        v.setVisibility(visibilty);
        break;
      }
    }
  }

  /**
   * Size is in pixels.
   */
  public void setTitleSize(float size) {
    setTitleSize(TypedValue.COMPLEX_UNIT_PX, size);
  }

  public void setTitleSize(int unit, float size) {
    for (int i = 0; i < getChildCount(); ++i) {
      View v = getChildAt(i);
      if (v instanceof TextView) {
        ((TextView) v).setTextSize(unit, size);
        break;
      }
    }
  }

  /**
   * Returns null without an ImageButton child. Example: a child at screen location (10, 50) sized
   * 48x48 gives Rect(10, 50, 58, 98).
   */
  public Rect getRectNaviButton() {
    Rect rcScreen = null;
    for (int i = 0; i < getChildCount(); ++i) {
      View v = getChildAt(i);
      if (v instanceof ImageButton) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        rcScreen = new Rect(loc[0], loc[1], loc[0] + v.getWidth(),
            loc[1] + v.getHeight());
        break;
      }
    }
    return rcScreen;
  }

  public ToolbarEx(Context context) {
    this(context, null);
  }

  public ToolbarEx(Context context, AttributeSet attrs) {
    // Uses the toolbarStyle theme attribute as the default style.
    this(context, attrs, R.attr.toolbarStyle);
  }

  public ToolbarEx(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }
}
