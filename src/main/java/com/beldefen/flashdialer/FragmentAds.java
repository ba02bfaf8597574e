/*
 * Shows the ads image and plays a one-shot entry animation on it once the host activity is
 * created. The layout is inflated in onCreateView, and onActivityCreated then looks up the image
 * and starts the animation, so the lookup relies on that view already existing.
 */
package com.beldefen.flashdialer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class FragmentAds extends Fragment {

	private MainActivity mActivity;
	private final static String TAG = "MyFragment:";
	private final static Boolean DEBUG = false;

	protected ImageView iv_ads;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to MainActivity; attaching it to any other activity throws
		// ClassCastException.
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ads, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initMyActivity();
	}

	public void initMyActivity() {
		// getView() returns the view from onCreateView, so this must not be called before that
		// method has returned.
		iv_ads = (ImageView) getView().findViewById(R.id.iv_ads);
		setAnimations();
		
	}

	private void setAnimations() {
		AnimationSet anim_set = new AnimationSet(true);
		Animation anim_alpha_fadein = new AlphaAnimation(0.1f, 1.0f);
		anim_alpha_fadein.setInterpolator(new AccelerateInterpolator());
		anim_alpha_fadein.setDuration(500);
		anim_set.addAnimation(anim_alpha_fadein);

		Animation anim_alpha_fadeout = new AlphaAnimation(1.0f, 0.0f);
		anim_alpha_fadeout.setInterpolator(new AccelerateInterpolator());
		anim_alpha_fadeout.setDuration(500);

		// Pivot values of 0.5 relative to self spin the image about its own centre, one full turn
		// from 0 to 360 degrees.
		RotateAnimation anim_rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim_rotate.setDuration(1000);
		anim_set.addAnimation(anim_rotate);

		ScaleAnimation anim_scale = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF,
				0.7f);
		// A duration set on an AnimationSet is pushed down to its children, so the fade-in from
		// 0.1 to full alpha and the full turn both run in 300 ms rather than their own 500 and
		// 1000 ms.
		anim_set.setDuration(300);
		iv_ads.startAnimation(anim_set);

	}
}
