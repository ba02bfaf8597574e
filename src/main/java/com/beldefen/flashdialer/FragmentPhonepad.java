/*
 * Dial pad screen: it sizes twelve image buttons, ten digits plus contact and call, to icon
 * dimensions held by the host MainActivity and routes their taps back to that activity. After
 * onCreateView inflates the layout, onActivityCreated runs initMyActivity, which looks up each
 * button, applies the size and attaches a click listener. A digit tap appends that digit through
 * addPhoneNumber, the contact button switches the activity to page 1 and shows it, and the call
 * button asks the activity to place the call. The fragment holds no number state itself; all of it
 * lives in the activity.
 */
package com.beldefen.flashdialer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FragmentPhonepad extends Fragment {

	private MainActivity mActivity;
	private final static String TAG = "MyFragment:";
	private final static Boolean DEBUG = false;

	protected ImageView iv_n0, iv_n1, iv_n2, iv_n3, iv_n4, iv_n5, iv_n6,
			iv_n7, iv_n8, iv_n9, iv_contact, iv_call;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the click handlers and the icon sizes; the cast throws ClassCastException if
		// the host is not a MainActivity.
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_phonepad, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initMyActivity();
	}

	public void initMyActivity() {
		// getView() is only non-null after onCreateView has returned, which is why this lookup
		// runs from onActivityCreated rather than onAttach.
		iv_n0 = (ImageView) getView().findViewById(R.id.iv_n0);
		iv_n1 = (ImageView) getView().findViewById(R.id.iv_n1);
		iv_n2 = (ImageView) getView().findViewById(R.id.iv_n2);
		iv_n3 = (ImageView) getView().findViewById(R.id.iv_n3);
		iv_n4 = (ImageView) getView().findViewById(R.id.iv_n4);
		iv_n5 = (ImageView) getView().findViewById(R.id.iv_n5);
		iv_n6 = (ImageView) getView().findViewById(R.id.iv_n6);
		iv_n7 = (ImageView) getView().findViewById(R.id.iv_n7);
		iv_n8 = (ImageView) getView().findViewById(R.id.iv_n8);
		iv_n9 = (ImageView) getView().findViewById(R.id.iv_n9);
		iv_contact = (ImageView) getView().findViewById(R.id.iv_contact);
		iv_call = (ImageView) getView().findViewById(R.id.iv_call);

		// Width and height are written straight into each button's existing layout params, which
		// must be non-null, and requestLayout makes the new size take effect on the next layout
		// pass; the same three steps repeat for all twelve buttons.
		iv_n0.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_n0.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_n0.requestLayout();
		iv_n1.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_n1.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_n1.requestLayout();
		iv_n2.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_n2.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_n2.requestLayout();
		iv_n3.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_n3.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_n3.requestLayout();
		iv_n4.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_n4.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_n4.requestLayout();
		iv_n5.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_n5.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_n5.requestLayout();
		iv_n6.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_n6.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_n6.requestLayout();
		iv_n7.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_n7.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_n7.requestLayout();
		iv_n8.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_n8.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_n8.requestLayout();
		iv_n9.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_n9.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_n9.requestLayout();
		iv_contact.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_contact.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_contact.requestLayout();
		iv_call.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_call.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_call.requestLayout();

		// Each button gets its own listener instance, yet all behave the same, since onClick
		// branches on the tapped view's id rather than on which listener fired.
		iv_n0.setOnClickListener(addClickListener());
		iv_n1.setOnClickListener(addClickListener());
		iv_n2.setOnClickListener(addClickListener());
		iv_n3.setOnClickListener(addClickListener());
		iv_n4.setOnClickListener(addClickListener());
		iv_n5.setOnClickListener(addClickListener());
		iv_n6.setOnClickListener(addClickListener());
		iv_n7.setOnClickListener(addClickListener());
		iv_n8.setOnClickListener(addClickListener());
		iv_n9.setOnClickListener(addClickListener());
		iv_contact.setOnClickListener(addClickListener());
		iv_call.setOnClickListener(addClickListener());
	}

	/**
	 * Builds a listener that maps a view id to an activity action; any id not listed falls to
	 * default and does nothing.
	 */
	private View.OnClickListener addClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_n1:
					mActivity.addPhoneNumber("1");
					break;
				case R.id.iv_n2:
					mActivity.addPhoneNumber("2");
					break;
				case R.id.iv_n3:
					mActivity.addPhoneNumber("3");
					break;
				case R.id.iv_n4:
					mActivity.addPhoneNumber("4");
					break;
				case R.id.iv_n5:
					mActivity.addPhoneNumber("5");
					break;
				case R.id.iv_n6:
					mActivity.addPhoneNumber("6");
					break;
				case R.id.iv_n7:
					mActivity.addPhoneNumber("7");
					break;
				case R.id.iv_n8:
					mActivity.addPhoneNumber("8");
					break;
				case R.id.iv_n9:
					mActivity.addPhoneNumber("9");
					break;
				case R.id.iv_contact:
					// The page number is set before showCurrentPage is called so that the page
					// shown is the updated one.
					mActivity.setCurrentPageNo(1);
					mActivity.showCurrentPage();
					// DEBUG is a constant false, so this log line is never reached as the code
					// stands.
					if (DEBUG)
						Log.i(TAG, "--Method: onClick on iv_contact");
					break;
				// The zero case sits after contact, but case order does not change the result
				// because every case ends in break.
				case R.id.iv_n0:
					mActivity.addPhoneNumber("0");
					break;
				case R.id.iv_call:
					if (DEBUG)
						Log.d(TAG, "--Method: onClick on iv_call");
					// Nothing is passed with the call; the activity itself decides which number is
					// dialled.
					mActivity.callOut();
					break;
				default:
					break;
				}
			}
		};
	}
}
