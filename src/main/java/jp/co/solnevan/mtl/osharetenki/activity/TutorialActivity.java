/*
 * Runs a first-launch tutorial: a swipeable pager of images listed in an array resource, where an
 * entry of -1 becomes a form for turning the fortune feature on or off and picking a birthday.
 * Choosing a page sets the single button's image, the dot indicator, the paging lock and an
 * analytics screen view. A tap on the button acts on the drawable id kept in the button frame's
 * tag: it moves to the next page, requests notification permission on Android 13 and later, or
 * stores the fortune settings, marks the tutorial done and opens the splash screen. The activity
 * and the adapter share the "fortune_enabled" and "fortune_birthday" preferences.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.mediano_ltd.viewPager.SmoothScrollViewPager;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.SplashActivity;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;
import jp.co.solnevan.mtl.osharetenki.util.ViewGroupUtils;

public class TutorialActivity extends RecruitWeatherBaseActivity {

    private ViewPager viewPager;
    /**
     * One dot per pager page, in page order; setIndicator turns exactly one of them on.
     */
    private ImageView indicatorViews[];
    /**
     * Drawable ids for each page, in page order; the value -1 marks the fortune setting page.
     */
    private List<Integer> resourceIds;
    private ViewGroup indicatorFrame;
    private View footer;
    private View button;
    /**
     * Its tag holds the drawable id of the button image now shown, and the click handler reads
     * that tag to pick the action.
     */
    private View buttonFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        viewPager = (ViewPager) findViewById(R.id.tutorial_pager);
        button = findViewById(R.id.tutorial_button);
        buttonFrame = findViewById(R.id.tutorial_button_frame);
        footer = findViewById(R.id.tutorial_footer);
        indicatorFrame = (ViewGroup) findViewById(R.id.indicator);

        setNavigationBarHide(TutorialActivity.this, true);

        resourceIds = getImageResourceIds();
        // With no pages there is nothing to show, so the tutorial is skipped and setup stops
        // before any listener or adapter is attached.
        if(resourceIds == null || resourceIds.size() == 0) {
            invokeSplashScreen();
            return;
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTutorialPage(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // adapter生成
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(resourceIds);

        // 全ページをメモリに保持する
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);

        // adapterセット
        viewPager.setAdapter(adapter);

        // indicator再設定
        ViewGroupUtils.removeAllViews(indicatorFrame);

        // The dots are created fresh and added in page order, so dot i matches page i.
        indicatorViews = new ImageView[resourceIds.size()];
        for(int i=0; i<indicatorViews.length; i++) {
            if(indicatorViews[i] == null) indicatorViews[i] = new ImageView(TutorialActivity.this);
        }
        for(ImageView iv : indicatorViews) {
            indicatorFrame.addView(iv);
        }

        // Sets the button, dots and screen view for the first page directly instead of waiting for
        // a page change.
        setTutorialPage(0);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns 0 when the frame has no tag yet; 0 matches neither start nor notice, so
                // such a tap falls through to nextTutorial.
                int resourceId = getResourceId(buttonFrame);
                if (isStartButton(resourceId)) {
                    boolean fortuneEnabled = PreferenceUtils.getBoolean(mContext, "fortune_enabled", true);
                    // When fortune is off the stored birthday is cleared, so saveSign receives
                    // null instead of an old date.
                    if (!fortuneEnabled) {
                        PreferenceUtils.putString(mContext, "fortune_birthday", null);
                    }
                    CommonUtilities.saveSign(mContext, fortuneEnabled, PreferenceUtils.getString(mContext, "fortune_birthday", null));
                    // Marks the tutorial as finished before leaving for the splash screen.
                    PreferenceUtils.putBoolean(mContext, "tutorial", true);
                    invokeSplashScreen();
                } else if (resourceId == R.drawable.tutorial_notice_btn) {
                    // The notice button is only set on Android 13 and later, and this check keeps
                    // the POST_NOTIFICATIONS request on the versions that define it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        String permissions[] = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                        checkPermission(permissions, 0);
                        // Switching the tag to the next button right after the request means the
                        // following tap advances the page instead of asking again.
                        setResourceId(buttonFrame, R.drawable.tutorial_next_btn);
                    }
                } else {
                    nextTutorial();
                }
            }
        });
    }

    /**
     * Asks the system for the given permissions; the button passes request code 0.
     */
    public void checkPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the navigation bar again each time the screen returns, and logs the page in view
        // as a screen view.
        setNavigationBarHide(TutorialActivity.this, true);
        sendScreenView(viewPager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void invokeSplashScreen() {
        Intent splashActivity = new Intent(getApplication(), SplashActivity.class);
        // Clearing the task along with finish() leaves the splash screen as the only activity, so
        // Back cannot return to the tutorial.
        splashActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(splashActivity);
        finish();
    }

    private List<Integer> getImageResourceIds() {
        TypedArray a = null;
        // Android 13 and later read their own page list, the one that can hold the notification
        // page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            a = getResources().obtainTypedArray(R.array.tutorial_for_new_13);
        } else {
            a = getResources().obtainTypedArray(R.array.tutorial_for_new);
        }
        List<Integer> ids = new ArrayList<Integer>();
        for(int i=0; i<a.length(); i++) {
            int resId = a.getResourceId(i, 0);
            // An entry that is not a resource reference, such as the plain integer -1, is read as
            // an int; if it is neither, the id stays 0.
            if(resId == 0) resId = a.getInt(i, 0);
            ids.add(resId);
        }
        // The TypedArray must be recycled after its values have been copied into the list.
        a.recycle();

        return ids;
    }

    /**
     * Turns every dot off, then turns on the one at position; position must lie inside the array.
     */
    private void setIndicator(int position, ImageView[] indicators) {
        if(indicators == null || indicators.length == 0) return;

        for(int i=0; i<indicators.length; i++) {
            if(indicators[i] == null) indicators[i] = new ImageView(TutorialActivity.this);
            indicators[i].setImageResource(R.drawable.fashion_select_off);
        }
        indicators[position].setImageResource(R.drawable.fashion_select_on);
    }

    /**
     * Only hiding is handled: with isHide false nothing changes. Sticky immersive mode hides both
     * the navigation bar and the status bar.
     */
    private void setNavigationBarHide(Activity activity, boolean isHide) {
        if(activity == null) return;
        View decorView = activity.getWindow().getDecorView();
        if (isHide) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Sets the tag and the background together so the id read on a tap always matches the image
     * shown.
     */
    private void setResourceId(View view, int resourceId) {
        if(view == null) return;
        view.setTag(resourceId);
        view.setBackgroundResource(resourceId);
    }

    private int getResourceId(View view) {
        int resourceId = 0;
        if(view == null) return resourceId;
        Object tag = view.getTag();
        if(tag == null) return resourceId;
        else return (int) tag;
    }

    /**
     * Scrolls smoothly one page forward from the current page.
     */
    private void nextTutorial() {
        if(viewPager == null) return;
        int position = viewPager.getCurrentItem() + 1;
        viewPager.setCurrentItem(position, true);
    }

    /**
     * INVISIBLE keeps the button frame's layout space while the footer replaces it; GONE removes
     * the footer entirely.
     */
    private void setSpecialFooter(boolean isFortuneSetting) {
        if (footer == null || buttonFrame == null) return;
        if (isFortuneSetting) {
            footer.setVisibility(View.VISIBLE);
            buttonFrame.setVisibility(View.INVISIBLE);
        } else {
            footer.setVisibility(View.GONE);
            buttonFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swiping stays locked while fortune is on and no birthday is stored. For example, enabled
     * with birthday null locks it; turning the switch off or picking a date unlocks it. The cast
     * needs the pager in the layout to be a SmoothScrollViewPager.
     */
    private void setFortuneSetting() {
        boolean fortuneEnabled = PreferenceUtils.getBoolean(mContext, "fortune_enabled", true);
        String birthday = PreferenceUtils.getString(mContext, "fortune_birthday", null);
        if (fortuneEnabled && birthday == null) {
            ((SmoothScrollViewPager)viewPager).setPagingEnabled(false);
            setSpecialFooter(true);
        } else {
            ((SmoothScrollViewPager)viewPager).setPagingEnabled(true);
            setSpecialFooter(false);
        }
    }

    private void setTutorialPage(int position) {
        if(viewPager == null) return;

        if(resourceIds == null || resourceIds.size() == 0) return;

        // Only the fortune page applies the paging lock and footer; position must be a valid index
        // in resourceIds.
        if(resourceIds.get(position) == -1) {
            setFortuneSetting();
        }

        // The last page gets the start button. Positions that are neither last nor 3 get the
        // next button.
        setResourceId(buttonFrame, R.drawable.tutorial_next_btn);
        if(position == this.resourceIds.size() - 1) {
            setResourceId(buttonFrame, R.drawable.tutorial_start_btn);
        }
        // Checked after the last-page rule, so it wins there. With four pages, position 3 is the
        // last page: it shows start below Android 13 and notice on 13 and later.
        if(position == 3) {
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                setResourceId(buttonFrame, R.drawable.tutorial_start_btn);
            } else {
                setResourceId(buttonFrame, R.drawable.tutorial_notice_btn);
            }
        }


        // 200ms 遅延実行
        final int pos = position;
        // A Handler made without a looper uses the current thread's looper, here the main thread,
        // so the dots are updated on the UI thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                setIndicator(pos, indicatorViews);
            }
        }, 200);

        sendScreenView(position);
    }

    /**
     * Positions 0 to 3 map to fixed screen names and ids; any other position sends empty strings.
     */
    private void sendScreenView(int position) {
        String screenName = "";
        String screenId = "";
        switch (position) {
            case 0:
                screenName = "チュートリアル_天気";
                screenId = "tutorial_weather";
                break;
            case 1:
                screenName = "チュートリアル_記事";
                screenId = "tutorial_article";
                break;
            case 2:
                screenName = "チュートリアル_占い";
                screenId = "tutorial_fortune";
                break;
            case 3:
                screenName = "チュートリアル_スタート";
                screenId = "tutorial_start";
                break;
            default:
                break;
        }
        FirebaseAnalyticsAccessor.sendScreenView(screenName, screenId);
    }

    /**
     * Only the start image counts; next, notice or an untagged 0 return false.
     */
    private boolean isStartButton(int resourceId) {
        if(resourceId == R.drawable.tutorial_start_btn) {
            return true;
        }
        return false;
    }

    /**
     * ViewPagerアダプター
     *
     */
    private class TutorialPagerAdapter extends PagerAdapter {

        /**
         * The same list the activity keeps in resourceIds, so pages and dots line up by index.
         */
        List<Integer> tutorialImages;

        TutorialPagerAdapter(List<Integer> tutorialImages) {
            this.tutorialImages = tutorialImages;
        }

        @Override
        public int getCount() {
            return tutorialImages.size();
        }

        /**
         * A null entry returns null without adding a view; -1 inflates the fortune form; any other
         * id is decoded to a full bitmap in an ImageView.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item = null;
            Integer resId = tutorialImages.get(position);

            if(resId == null) {
                return null;
            }

            Context context = getApplicationContext();
            if (resId == -1) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                item =  inflater.inflate(R.layout.tutorial_fortune_setting, null);
                final Switch fortuneEnabledSwitch = (Switch) item.findViewById(R.id.fortune_enabled);
                fortuneEnabledSwitch.setChecked(PreferenceUtils.getBoolean(mContext, "fortune_enabled", true));
                // Each tap stores the switch state and checks the paging lock again, since turning
                // fortune off releases it.
                fortuneEnabledSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceUtils.putBoolean(mContext, "fortune_enabled", fortuneEnabledSwitch.isChecked());
                        setFortuneSetting();
                    }
                });
                final TextView birthdayDateView = (TextView) item.findViewById(R.id.birthday_date);
                String fortuneBirthday = PreferenceUtils.getString(mContext, "fortune_birthday", null);
                if (fortuneBirthday != null) {
                    birthdayDateView.setText(fortuneBirthday);
                }
                birthdayDateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.get(Calendar.YEAR);
                        // With no saved birthday, the picker opens on January 1 thirty years
                        // before the current year.
                        int year = calendar.get(Calendar.YEAR) - 30;
                        int month = 0;
                        int day = 1;

                        String birthday = PreferenceUtils.getString(mContext, "fortune_birthday", null);
                        if (null != birthday) {
                            // The stored date is "yyyy/MM/dd" with a 1-based month while the
                            // picker uses 0-based months; for example "1990/05/07" gives year
                            // 1990, month 4, day 7.
                            String d[] = birthday.split("/", -1);
                            year = Integer.parseInt(d[0]);
                            month = Integer.parseInt(d[1]) - 1;
                            day = Integer.parseInt(d[2]);
                        }
                        // 年月日の選択ダイアログ表示
                        DatePickerDialog dpd = new DatePickerDialog(TutorialActivity.this, R.style.DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // Stores the date only when the picker view is shown on screen.
                                if (!view.isShown()) {
                                    return;
                                }
                                // Zero-padded to the same format parsed above: year 1990, month 4,
                                // day 7 becomes "1990/05/07".
                                StringBuilder sb = new StringBuilder();
                                sb.append(String.format("%04d", year));
                                sb.append("/");
                                sb.append(String.format("%02d", month + 1));
                                sb.append("/");
                                sb.append(String.format("%02d", day));
                                PreferenceUtils.putString(mContext, "fortune_birthday", sb.toString());

                                birthdayDateView.setText(sb.toString());
                                // A birthday is now stored, so this check unlocks paging if
                                // fortune is on.
                                setFortuneSetting();
                            }
                        }, year, month, day);
                        dpd.show();
                    }
                });
            } else {
                item = new ImageView(context);
                ((ImageView) item).setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
            }
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page view is also its own key object, so it is removed from the container
            // directly; isViewFromObject relies on this by comparing identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
