/*
 * Shows and hides a mode-change button with open and close animations, acting only when the stored
 * language parameter equals the Japanese-locale label string. The button's visibility doubles as
 * state: open's start hides it and its end makes it VISIBLE and clickable, while close's start
 * makes it VISIBLE and its end hides it and disables clicks. onOpen and onClose read that
 * visibility together with whether either animation is running, and isForce lets a request cancel
 * the opposite running animation. The Parcelable part writes nothing and restores an instance
 * whose null context makes both methods return at once.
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

public class OnModeChangeButtonListener implements Parcelable {
	
	private Context						mContext;
	private Animation					openAnimation;
	private Animation					closeAnimation;
	private View						mModeButton;
	
	
	public OnModeChangeButtonListener(Context context, View modeButton){
		mContext = context;
		mModeButton = modeButton;
		
		// While opening the view is GONE, so isOpen stays false until the end callback; onClose
		// relies on this to recognise a running open.
		openAnimation = AnimationUtils.loadAnimation(mContext, R.anim.mode_change_button_open);
		openAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mModeButton.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mModeButton.setVisibility(View.VISIBLE);
				mModeButton.clearAnimation();
				mModeButton.setClickable(true);
			}
		});
		
		// While closing the view is VISIBLE, so isOpen is true; onOpen relies on this to recognise
		// a running close.
		closeAnimation = AnimationUtils.loadAnimation(mContext,
		        R.anim.mode_change_button_close);
		closeAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mModeButton.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mModeButton.setVisibility(View.GONE);
				mModeButton.clearAnimation();
				mModeButton.setClickable(false);
			}
		});
	}

	private boolean isJapanese(){

		if(mContext.getString(R.string.label_app_settings_locale_japanese).equals(PreferenceUtils.getLanguageParameterValue(mContext))){
			return true;
		}
		return false;
	}
	
	private boolean isAnimation(){
		return isAnimation(openAnimation) || isAnimation(closeAnimation);
	}
	
	/**
	 * Started and not yet ended; an animation never started reports hasStarted false.
	 */
	private boolean isAnimation(Animation animation){
		return animation.hasStarted() && !animation.hasEnded();
	}
	
	private boolean isOpen(){
		if(mModeButton == null){
			return false;
		}
		
		return mModeButton.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * If a close is running, isForce cancels it and the open then starts.
	 * Without isForce the request is dropped. While an open runs, nothing new
	 * starts. When idle, only a hidden button is opened.
	 */
	public void onOpen(boolean isForce){
		if(mContext == null){
			return;
		}
		if(mModeButton == null){
			return;
		}
		if(!isJapanese()){
			return;
		}

		//close中(起動 & キャンセル可なら中断)ならば中断
		if(isAnimation()){
			// While animating, VISIBLE can only mean close is running, since open keeps the view
			// GONE; a running open falls to the else branch and is dropped.
			if(isOpen()){
				if(!isForce){
					return;
				}else{
					// Whatever visibility the cancelled close leaves, open's start callback sets
					// GONE, so open always begins from hidden.
					closeAnimation.cancel();
				}
			}else{
				return;
			}
			
		//起動してるが起動要求ならばもうおわり & すでに起動してたら終わり
		}else{
			if(isOpen()){
				return;
			}
		}

		mModeButton.startAnimation(openAnimation);
	}
	
	/**
	 * Mirror of onOpen: a running close ignores the request, a running open is cancelled only with
	 * isForce, and when idle only a VISIBLE button is closed.
	 */
	public void onClose(boolean isForce){
		if(mContext == null){
			return;
		}
		if(mModeButton == null){
			return;
		}
		if(!isJapanese()){
			return;
		}
		
		//アニメーション中: 表示中なら中断、非表示なら強制時のみopenをキャンセル
		if(isAnimation()){
			if(isOpen()){
				return;
			}else{
				if(!isOpen()){
					if(!isForce){
						return;
					}else{
						// Close's start callback makes the view VISIBLE again, so close runs from
						// a shown button after the open is cut short.
						openAnimation.cancel();
					}
				}
			}
		
		//アニメーション中でなく非表示ならば終わり
		}else{
			if(!isOpen()){
				return;
			}
		}

		mModeButton.startAnimation(closeAnimation);
	}

	
	
	
	
	
	
	//すべてParcelのための
	
	
	
	
	

	protected OnModeChangeButtonListener(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * Instances made here come from the empty Parcel constructor, so every field is null.
	 */
	public static final Parcelable.Creator<OnModeChangeButtonListener> CREATOR = new Parcelable.Creator<OnModeChangeButtonListener>() {
		@Override
		public OnModeChangeButtonListener createFromParcel(Parcel in) {
			return new OnModeChangeButtonListener(in);
		}

		@Override
		public OnModeChangeButtonListener[] newArray(int size) {
			return new OnModeChangeButtonListener[size];
		}
	};
    
}
