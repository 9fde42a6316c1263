/*
 * Fades a forward-arrow view in and out with two preloaded animations, acting only when the stored
 * language parameter equals the Japanese-locale label string. onVisible and onInVisible both
 * refuse to start while either fade is running, so each fade finishes before the opposite one can
 * begin. The arrow's visibility is the state that decides which fade is allowed: VISIBLE permits
 * the fade-out, anything else the fade-in. The Parcelable part writes nothing and builds an
 * instance whose null context makes both public methods return at once.
 */
package jp.co.solnevan.mtl.osharetenki.lib;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.util.PreferenceUtils;

public class OnForwardArrowListener implements Parcelable {
	
	private Context					mContext;
	private Animation				visibleAnimation;
	private Animation				inVisibleAnimation;
	private View					mForwardArrow;
	
	public OnForwardArrowListener(Context context, View forwardArrow){
		mContext = context;
		mForwardArrow = forwardArrow;
		
		// Visibility becomes VISIBLE only in the end callback, so isVisible reports false for the
		// whole fade-in and a second onVisible during it is stopped by isAnimation.
		visibleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.arrow_fadein);
		visibleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mForwardArrow.clearAnimation();
				mForwardArrow.setVisibility(View.VISIBLE);
			}
		});
		
		// Mirror of the fade-in: the view turns GONE only at the end, so isVisible stays true
		// while fading out.
		inVisibleAnimation = AnimationUtils.loadAnimation(mContext,
		        R.anim.arrow_fadeout);
		inVisibleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mForwardArrow.clearAnimation();
				mForwardArrow.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Comparing from the resource string means a null preference value yields false instead of an
	 * exception.
	 */
	private boolean isJapanese(){
		
		if(mContext.getString(R.string.label_app_settings_locale_japanese).equals(PreferenceUtils.getLanguageParameterValue(mContext))){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Running means started and not yet ended; an animation never started reports hasStarted
	 * false, so a fresh instance counts as idle.
	 */
	private boolean isAnimation(){
		return (visibleAnimation.hasStarted() && !visibleAnimation.hasEnded()) 
				|| (inVisibleAnimation.hasStarted() && !inVisibleAnimation.hasEnded());
	}
	
	private boolean isVisible(){
		if(mForwardArrow == null){
			return false;
		}
		
		return mForwardArrow.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Starts the fade-in only when context and view exist, the language check passes, no fade is
	 * running and the arrow is not VISIBLE; any failed check returns silently.
	 */
	public void onVisible(){
		if(mContext == null){
			return;
		}
		if(mForwardArrow == null){
			return;
		}
		if(!isJapanese()){
			return;
		}

		if(isAnimation()){
			return;
		}
		
		if(isVisible()){
			return;
		}
		
		if(mForwardArrow == null){
			return;
		}
		mForwardArrow.startAnimation(visibleAnimation);
	}
	
	/**
	 * Same gates as onVisible, except the arrow must already be VISIBLE, so a hidden arrow is left
	 * alone.
	 */
	public void onInVisible(){
		if(mContext == null){
			return;
		}
		if(mForwardArrow == null){
			return;
		}
		if(!isJapanese()){
			return;
		}
		
		if(isAnimation()){
			return;
		}
		
		if(!isVisible()){
			return;
		}

		if(mForwardArrow == null){
			return;
		}
		mForwardArrow.startAnimation(inVisibleAnimation);
	}
	
	
	
	
	
	//すべてParcelの為の
	
	
	
	
	
	
	protected OnForwardArrowListener(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * Instances made here come from the empty Parcel constructor, so all fields are null.
	 */
	public static final Parcelable.Creator<OnForwardArrowListener> CREATOR = new Parcelable.Creator<OnForwardArrowListener>() {
		@Override
		public OnForwardArrowListener createFromParcel(Parcel in) {
			return new OnForwardArrowListener(in);
		}

		@Override
		public OnForwardArrowListener[] newArray(int size) {
			return new OnForwardArrowListener[size];
		}
	};
}
