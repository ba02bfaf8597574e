/*
 * Shows one page of ten speed-dial slots plus a phone-pad button and a call button, sized from
 * values held by the host MainActivity. After the view is inflated, onActivityCreated runs
 * initMyActivity, which finds the views, fills each slot from mActivity.getMyPhonePad(page, seq)
 * through setPortraitTextView, attaches listeners and plays an entry animation. Each slot's tag
 * records page, seq, title and, when set, the phone, and the click handlers parse that tag to fill
 * in the number, open the editor, or open a remove-or-edit dialog. onPortraitAction stores the
 * pressed view and its tag in fields that openAlertDialog and the dialog's buttons read later, so
 * a dialog always acts on the slot last pressed.
 */
package com.beldefen.flashdialer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

public class FragmentPortrait extends Fragment {
	/**
	 * Every Log call is guarded by this flag, so with false no logging runs.
	 */
	private final static Boolean DEBUG = false;
	private final static String TAG = "MyFragment:";
	/**
	 * These names are passed to MyBitmapHelper.getBitmapByDrawableName as drawable names;
	 * PORTRAIT_ADD_USER also serves as the title that marks an empty slot in its tag.
	 */
	private final static String PORTRAIT_ADD_USER = "phonepad_add";
	private final static String PORTRAIT_NO_IMAGE = "phonepad_no_image";
	private final static String PHONEPAD_NUMBER = "phonepad_number";
	private final static String PHONEPAD_CALL = "phonepad_call2";

	// For Portrait
	public final static String KEY_PREFIX = "phonepad";
	/**
	 * Keys read from the slot maps returned by getMyPhonePad, readPhone and read; each lookup
	 * calls toString(), so every key must be present with a non-null value.
	 */
	public final static String KEY_PAGE = "page";
	public final static String KEY_SEQ = "seq";
	public final static String KEY_PHOTO = "photo";
	public final static String KEY_PHONE = "phone";
	public final static String KEY_NAME = "name";

	private int mItemLongClicked;
	/**
	 * Created once in initMyActivity and reused; each openAlertDialog call replaces its content
	 * view and listeners.
	 */
	protected Dialog mDialog;
	/**
	 * Set by onPortraitAction before openAlertDialog runs; the dialog's edit actions pass this
	 * view to editDialerInfo.
	 */
	protected TextView mCurrentViewClicked;
	protected String mCurrentViewTag;

	// 12 portraits
	protected TextView tv_u0, tv_u1, tv_u2, tv_u3, tv_u4, tv_u5, tv_u6, tv_u7, tv_u8, tv_u9;
	protected ImageView iv_phonepad, iv_call;

	/**
	 * The cast in onAttach throws ClassCastException if this fragment is hosted by any other
	 * activity.
	 */
	private MainActivity mActivity;

	/* --- Life Cycle ----------------------------------------- */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;

		if (container == null) {
			// We have different layouts, and in one of them this
			// fragment's containing frame doesn't exist.  The fragment
			// may still be created from its saved state, but there is
			// no reason to try to create its view hierarchy because it
			// won't be displayed.
			return null;
		} else {
			v = inflater.inflate(R.layout.fragment_portrait, container, false);

			// Fling thresholds below are raw pixel distances and pixels-per-second velocities
			// taken from the MotionEvents.
			final GestureDetector gesture = new GestureDetector(mActivity, new SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Returning true for the down event makes onTouch return true for ACTION_DOWN,
					// so the root view keeps receiving the move and up events a fling needs.
					return true;
				}

				// Detect the Left to Right or Right to Left gesture
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (DEBUG)
						Log.d(TAG, "onFling has been called!");
					final int SWIPE_MIN_DISTANCE = 120;
					final int SWIPE_MAX_OFF_PATH = 250;
					final int SWIPE_THRESHOLD_VELOCITY = 200;

					try {
						// A swipe that drifts more than 250 px vertically is rejected outright.
						if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
							return false;
						// Example: a start x of 400, an end x of 250 and a velocityX of -900 give
						// 150 > 120 and 900 > 200, which counts as right to left; both directions
						// only log.
						if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							if (DEBUG)
								Log.d(TAG, "Right to Left");
						} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							if (DEBUG)
								Log.d(TAG, "Left to Right");
						}
					} catch (Exception e) {
					}
					// Any exception inside the checks is swallowed, and the result is whatever
					// SimpleOnGestureListener.onFling returns.
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});

			v.setOnTouchListener(new OnTouchListener() {
				@Override
				// Capture the MotionEvent, and send it to GestureDetector
				public boolean onTouch(View v, MotionEvent event) {
					return gesture.onTouchEvent(event);
				}
			});
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView() in initMyActivity returns the inflated layout.
		initMyActivity();
	}

	public void initMyActivity() {
		// The ten slot views and two buttons must be found before loadPortraitPage, which sizes
		// them, sets their tags and sets their backgrounds.
		tv_u0 = (TextView) getView().findViewById(R.id.tv_u0);
		tv_u1 = (TextView) getView().findViewById(R.id.tv_u1);
		tv_u2 = (TextView) getView().findViewById(R.id.tv_u2);
		tv_u3 = (TextView) getView().findViewById(R.id.tv_u3);
		tv_u4 = (TextView) getView().findViewById(R.id.tv_u4);
		tv_u5 = (TextView) getView().findViewById(R.id.tv_u5);
		tv_u6 = (TextView) getView().findViewById(R.id.tv_u6);
		tv_u7 = (TextView) getView().findViewById(R.id.tv_u7);
		tv_u8 = (TextView) getView().findViewById(R.id.tv_u8);
		tv_u9 = (TextView) getView().findViewById(R.id.tv_u9);
		iv_phonepad = (ImageView) getView().findViewById(R.id.iv_phonepad);
		iv_call = (ImageView) getView().findViewById(R.id.iv_call);

		// Tags are written here, before any listener is attached, so a click always finds a tag to
		// parse.
		loadPortraitPage(mActivity.getCurrentPageNo());

		// Each call builds a separate listener, but all of them dispatch on v.getId() and share
		// the fragment's fields.
		tv_u0.setOnClickListener(addClickListener());
		tv_u1.setOnClickListener(addClickListener());
		tv_u2.setOnClickListener(addClickListener());
		tv_u3.setOnClickListener(addClickListener());
		tv_u4.setOnClickListener(addClickListener());
		tv_u5.setOnClickListener(addClickListener());
		tv_u6.setOnClickListener(addClickListener());
		tv_u7.setOnClickListener(addClickListener());
		tv_u8.setOnClickListener(addClickListener());
		tv_u9.setOnClickListener(addClickListener());
		iv_phonepad.setOnClickListener(addClickListener());
		iv_call.setOnClickListener(addClickListener());

		// Only the ten slots get long-press handling; the phone-pad and call buttons react to taps
		// alone.
		tv_u0.setOnLongClickListener(addLongClickListener());
		tv_u1.setOnLongClickListener(addLongClickListener());
		tv_u2.setOnLongClickListener(addLongClickListener());
		tv_u3.setOnLongClickListener(addLongClickListener());
		tv_u4.setOnLongClickListener(addLongClickListener());
		tv_u5.setOnLongClickListener(addLongClickListener());
		tv_u6.setOnLongClickListener(addLongClickListener());
		tv_u7.setOnLongClickListener(addLongClickListener());
		tv_u8.setOnLongClickListener(addLongClickListener());
		tv_u9.setOnLongClickListener(addLongClickListener());

		mDialog = new Dialog(mActivity);
		// Needs the views above to be found, since the animation is started on each of them.
		setAnimations();
	}

	/* ---- Private Methods --------------------------------------- */
	private void setAnimations() {
		// The set holds only the fade-in and the scale; the fade-out and rotation built below are
		// never added. One set instance is started on all twelve views at once.
		AnimationSet anim_set = new AnimationSet(true);
		Animation anim_alpha_fadein = new AlphaAnimation(0.1f, 1.0f);
		anim_alpha_fadein.setInterpolator(new AccelerateInterpolator());
		anim_alpha_fadein.setDuration(500);
		anim_set.addAnimation(anim_alpha_fadein);

		Animation anim_alpha_fadeout = new AlphaAnimation(1.0f, 0.0f);
		anim_alpha_fadeout.setInterpolator(new AccelerateInterpolator());
		anim_alpha_fadeout.setDuration(500);

		Animation anim_rotate = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim_rotate.setDuration(1000);

		// Scales from half to full size, pivoting at 70% of each view's width and height.
		Animation anim_scale = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.7f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
		// AnimationSet pushes its own duration to its children, so both the fade-in and the scale
		// run for 300 ms, not the fade-in's 500 ms.
		anim_set.setDuration(300);
		anim_set.addAnimation(anim_scale);

		tv_u0.startAnimation(anim_set);
		tv_u1.startAnimation(anim_set);
		tv_u2.startAnimation(anim_set);
		tv_u3.startAnimation(anim_set);
		tv_u4.startAnimation(anim_set);
		tv_u5.startAnimation(anim_set);
		tv_u6.startAnimation(anim_set);
		tv_u7.startAnimation(anim_set);
		tv_u8.startAnimation(anim_set);
		tv_u9.startAnimation(anim_set);
		iv_phonepad.startAnimation(anim_set);
		iv_call.startAnimation(anim_set);
	}

	/* ---- Event Listener --------------------------------------- */
	// When User Click on the Portrait
	private OnClickListener addClickListener() {
		return new OnClickListener() {
			public void onClick(View v) {
				/*---------- The main Control Center ----------*/
				// Save the current active Portrait ID
				int mCurrentPortraitID = v.getId();
				// Recorded for every click, including the two buttons, before the case is chosen.
				mActivity.setCurrentPortraitID(mCurrentPortraitID);
				switch (mCurrentPortraitID) {
				case R.id.tv_u0:
				case R.id.tv_u1:
				case R.id.tv_u2:
				case R.id.tv_u3:
				case R.id.tv_u4:
				case R.id.tv_u5:
				case R.id.tv_u6:
				case R.id.tv_u7:
				case R.id.tv_u8:
				case R.id.tv_u9:
					onPortraitAction(v, false);
					break;

				case R.id.iv_call:
					if (DEBUG)
						Log.d(TAG, "--Method: onClick on iv_call");
					mActivity.callOut();
					break;
					
				case R.id.iv_phonepad:
					if (DEBUG)
						Log.d(TAG, "--Method: onClick on iv_contact");
					// The phone-pad button always jumps back to page 0, then asks the activity to
					// redraw.
					mActivity.setCurrentPageNo(0);
					mActivity.showCurrentPage();
					break;
				default:
					break;
				}
			}
		};
	}

	private OnLongClickListener addLongClickListener() {
		return new OnLongClickListener() {
			public boolean onLongClick(View v) {
				onPortraitAction(v, true);
				// Returning true consumes the long press, so the click listener does not run too
				// when the finger lifts.
				return true;
			}
		};
	}

	/**
	 * Shared by tap and long press on the ten slots, which all are TextViews, so the cast below
	 * holds.
	 */
	private void onPortraitAction(View v, boolean isLongClicked) {
		if (DEBUG)
			Log.d(TAG, "Click on Tag :" + v.getTag().toString());

		// Save the current active control's Ptr
		mCurrentViewClicked = (TextView) v;
		mCurrentViewTag = v.getTag().toString();

		// Tag format: page-seq-title[-phone]
		String[] tempArr;
		// Tags are written by setPortraitTextView as page-seq-title, with a fourth phone field
		// only when the slot has a phone. A name or a number may hold dashes too, so only page and
		// seq are split off: tempArr[2] is the title with the phone, if any, and the number is
		// read from the store.
		tempArr = mCurrentViewTag.split("-", 3);

		// An empty slot opens the editor on both tap and long press; for a tag such as
		// "2-5-phonepad_add" the third field is exactly this marker.
		if (tempArr[2].equals(PORTRAIT_ADD_USER)) {
			mActivity.editDialerInfo((TextView) v);
		} else {
			// Tapping a filled slot hands its stored phone to the activity, while a long press
			// opens the remove-or-edit dialog.
			if (isLongClicked) {
				// if tv != original plus button, Start the edit Dialog
				openAlertDialog();
			} else {
				mActivity.setPhoneNumber(mActivity.getMyPhonePad(Integer.parseInt(tempArr[0]),
						Integer.parseInt(tempArr[1])).get(KEY_PHONE).toString());
			}
		}
	}

	private OnClickListener addDialogClickListener() {
		return new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnRemove:
					String[] infos;
					// Page and seq are integers with no dashes, so a full split still puts them at
					// indexes 0 and 1 whatever the later fields hold.
					infos = mCurrentViewTag.split("-");
					mActivity.removeMyPhonePad(Integer.parseInt(infos[0]), Integer.parseInt(infos[1]));
					try {
						final int milliseconds = 500;
						// Blocks the calling thread for 500 ms after the removal and before the
						// page is redrawn.
						Thread.sleep(milliseconds);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The page is redrawn before the dialog closes, so the removed slot returns as
					// an add-user slot.
					mActivity.showCurrentPage();
					mDialog.cancel();
					break;
					
				case R.id.ivPhoto:
				case R.id.tvName:
				case R.id.tvNumber:
				case R.id.btnEdit:
					// Tapping the photo, name, number or edit button all open the editor for the
					// slot that opened the dialog.
					mActivity.editDialerInfo(mCurrentViewClicked);
					mDialog.cancel();
					break;
				}
			}
		};
	}

	// Initial the Open Dialog Activity Dialog
	private void openAlertDialog() {
		// The dialog is refilled from storage on each long press rather than from the slot view's
		// text.
		mDialog.setTitle(getResources().getText(R.string.msg_remove_or_edit));
		// xml to viewMy Dialog
		mDialog.setContentView(R.layout.dialog_info);
		// Get All the objects from XML
		ImageView ivPhoto = (ImageView) mDialog.findViewById(R.id.ivPhoto);
		TextView tvName = (TextView) mDialog.findViewById(R.id.tvName);
		TextView tvNumber = (TextView) mDialog.findViewById(R.id.tvNumber);
		ImageButton btnEdit = (ImageButton) mDialog.findViewById(R.id.btnEdit);
		ImageButton btnRemove = (ImageButton) mDialog.findViewById(R.id.btnRemove);
		int mPage, mSeq;

		String[] tempArr;
		Map mCurrentUser;

		// As in the remove handler, only the page and seq fields are used.
		tempArr = mCurrentViewTag.split("-");
		mPage = Integer.parseInt(tempArr[0]);
		mSeq = Integer.parseInt(tempArr[1]);

		// The slot is read from the database or from shared preferences, depending on
		// MainActivity.USE_DB.
		if (MainActivity.USE_DB) {
			// Reads the store directly rather than through getMyPhonePad, so it needs the static
			// adapter or preferences helper to be ready.
			mCurrentUser = MainActivity.myDBAdapter.readPhone(mPage, mSeq);
		} else {
			mCurrentUser = MainActivity.mySharedPreferences.read(mPage, mSeq);
		}

		tvNumber.setText(mCurrentUser.get(KEY_PHONE).toString());
		tvName.setText(mCurrentUser.get(KEY_NAME).toString());

		String base64Photo;
		base64Photo = mCurrentUser.get(KEY_PHOTO).toString();

		// An empty photo string falls back to the bundled no-image drawable.
		if (!base64Photo.equals("")) {
			MyBitmapHelper bmp = new MyBitmapHelper();
			Bitmap bitmapPhoto = bmp.base64toBitmap(base64Photo);
			ivPhoto.setImageBitmap(bitmapPhoto);
		} else {
			ivPhoto.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.phonepad_no_image)).getBitmap());
		}

		// setContentView gave fresh views, so listeners are attached again on each open.
		ivPhoto.setOnClickListener(addDialogClickListener());
		tvName.setOnClickListener(addDialogClickListener());
		tvNumber.setOnClickListener(addDialogClickListener());
		btnEdit.setOnClickListener(addDialogClickListener());
		btnRemove.setOnClickListener(addDialogClickListener());

		mDialog.show();
	}

	/**
	 * Turns one slot map into the slot's text, tag, background and size; the title chosen here is
	 * both the tag's third field and, when no photo is stored, the drawable name to load.
	 */
	private void setPortraitTextView(TextView tv, Map map) {
		MyBitmapHelper bmp = new MyBitmapHelper();
		String title, phone, name, page, seq;
		Bitmap bitmapPhoto = null;

		page = map.get(KEY_PAGE).toString();
		seq = map.get(KEY_SEQ).toString();
		phone = map.get(KEY_PHONE).toString();
		name = map.get(KEY_NAME).toString();

		if (map.get(KEY_PHOTO).toString().equals("")) {
			bitmapPhoto = null;
		} else {
			bitmapPhoto = bmp.base64toBitmap(map.get(KEY_PHOTO).toString());
			if (DEBUG)
				Log.d(TAG, "[setPortraitTextView] Load from base64toBitmap : " + bitmapPhoto);
		}

		tv.setMaxHeight(mActivity.mPadIconHeight);
		tv.setSingleLine();

		// An empty phone marks an unused slot, whose tag has no fourth field.
		if (phone.equals("")) {
			// Default received an Empty Phone No, it means show default Add-user icon :)
			title = PORTRAIT_ADD_USER;
			tv.setTag(page + "-" + seq + "-" + title);
		} else {
			title = PORTRAIT_NO_IMAGE;
			tv.setTextColor(Color.WHITE);
			// With no name, phone "5551234" shows "～1234" and keeps the title PORTRAIT_NO_IMAGE; a
			// phone of four or fewer digits sets no text, leaving the view's earlier text in
			// place.
			if (name.equals("")) {
				// If the Name is empty, then just display last 4 of phone no.
				// ～2345
				if (phone.length() > 4) {
					// Get the Tail 4 phone number
					tv.setText("～" + phone.substring(phone.length() - 4));
				}
			} else {
				// A named contact uses the name as its title, so the tag reads like
				// "2-5-Bob-5551234".
				title = name;
				tv.setText(name);
			}
			tv.setTypeface(null, Typeface.BOLD);
			// For later remove
			tv.setTag(page + "-" + seq + "-" + title + "-" + phone);
		}

		// Bottom gravity plus 20 px bottom padding keeps the label near the lower edge, over the
		// background image.
		tv.setPadding(0, 0, 0, 20);
		tv.setGravity(Gravity.BOTTOM | Gravity.CENTER);

		if (DEBUG) {
			Log.d(TAG, "Set Tag to phone : " + tv.getTag());
		}

		if (DEBUG)
			Log.d(TAG, "title : " + title);

		// No stored photo: a bitmap is loaded from the drawable named by title and made circular.
		if (bitmapPhoto == null) {
			tv.setTextSize(mActivity.mPhoneNumberFontSize / 2);

			// Load from Default Bitmap
			if (DEBUG)
				Log.d(TAG, "Photo is still NULL, please be awared ");

			bitmapPhoto = bmp.getCircleBitmap(bmp.getBitmapByDrawableName(mActivity, title));
		}

		// Whenever a bitmap was found, the text size is set again, so with a font size of 40 the
		// label is 14 and not the 20 set above; the half size stays only if no bitmap was found.
		if (bitmapPhoto != null) {
			tv.setTextSize((int) (mActivity.mPhoneNumberFontSize * 0.35));
			tv.setBackgroundDrawable(bmp.convertBitmapToDrawable(mActivity, bitmapPhoto));
		}

		tv.setFadingEdgeLength(10);

		if (DEBUG)
			Log.d(TAG, "Set image to round circle ");

		// Adjust the w & h
		tv.getLayoutParams().width = mActivity.mPadIconWidth;
		// The layout parameters come from the inflated layout and are changed in place, and
		// requestLayout makes the new size take effect.
		tv.getLayoutParams().height = mActivity.mPadIconHeight;
		tv.requestLayout();
		
		if (DEBUG)
			Log.d(TAG, "page=" + page + ", seq=" + seq + ", width = " + mActivity.mPadIconWidth + ", height="
					+ mActivity.mPadIconHeight);
		
	}

	// Load the Cache and set into the Portraits
	protected void loadPortraitPage(int pageID) {

		// Seq values 0 to 9 map in order to tv_u0 through tv_u9, each read from the given page.
		if (DEBUG)
			Log.d(TAG, "loadPortraitPage Id = " + pageID);

		// Set Portrait from the stored phone pad
		setPortraitTextView(tv_u0, mActivity.getMyPhonePad(pageID, 0));
		setPortraitTextView(tv_u1, mActivity.getMyPhonePad(pageID, 1));
		setPortraitTextView(tv_u2, mActivity.getMyPhonePad(pageID, 2));
		setPortraitTextView(tv_u3, mActivity.getMyPhonePad(pageID, 3));
		setPortraitTextView(tv_u4, mActivity.getMyPhonePad(pageID, 4));
		setPortraitTextView(tv_u5, mActivity.getMyPhonePad(pageID, 5));
		setPortraitTextView(tv_u6, mActivity.getMyPhonePad(pageID, 6));
		setPortraitTextView(tv_u7, mActivity.getMyPhonePad(pageID, 7));
		setPortraitTextView(tv_u8, mActivity.getMyPhonePad(pageID, 8));
		setPortraitTextView(tv_u9, mActivity.getMyPhonePad(pageID, 9));

		// Set the Default buttons
		MyBitmapHelper bmp = new MyBitmapHelper();
		Bitmap bitmap;

		// The two buttons always use fixed drawables, not stored data, and share the slot size.
		bitmap = bmp.getBitmapByDrawableName(mActivity, PHONEPAD_NUMBER);
		iv_phonepad.setImageBitmap(bmp.getCircleBitmap(bitmap));
		iv_phonepad.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_phonepad.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_phonepad.requestLayout();

		bitmap = bmp.getBitmapByDrawableName(mActivity, PHONEPAD_CALL);
		iv_call.setImageBitmap(bmp.getCircleBitmap(bitmap));
		iv_call.getLayoutParams().width = mActivity.mPadIconWidth;
		iv_call.getLayoutParams().height = mActivity.mPadIconHeight;
		iv_call.requestLayout();

	}

}
