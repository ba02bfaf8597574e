/*
 * A speed-dial screen that stores its entries either in a database or in shared preferences,
 * chosen by USE_DB. On creation it seeds an empty database with two entries on page 1 and works
 * out keypad sizes from the display metrics. Horizontal flings on the number field change
 * mCurrentPageNo, and showCurrentPage swaps a keypad or portrait fragment into one container. The
 * typed number lives in strPhoneNumber, and every edit redraws the text view and plays a click.
 * callOut hangs up through the phone-state receiver while a call is active; otherwise it launches
 * a direct call. The receiver is registered in onResume and unregistered in onPause, so it only
 * listens while the activity is in front.
 */
package com.beldefen.flashdialer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Registered and unregistered in step with onResume and onPause; callOut also asks it whether
	 * a call is in progress and uses it to end one.
	 */
	private final PhoneStateReceiver	phoneStateR		= new PhoneStateReceiver();
	private Fragment					mPhonepadFragment;
	private Fragment					mPortraitFragment;
	private Fragment					mAdsFragment;

	private MediaPlayer					mMediaPlayer;
	private boolean						mIsPhoneOnline	= false;
	private boolean						mIsPhoneIdle	= true;

	protected ImageView					iv_back;
	protected TextView					tv_PhoneNumber;
	protected String					strPhoneNumber	= "";

	protected int						mPadIconWidth;
	protected int						mPadIconHeight;
	/**
	 * Pixels kept for the number row, taken off the screen height before it is split into four key
	 * rows in getDisplaySize.
	 */
	protected int						mPhoneNumberBackIconSize		= 60;
	protected int						mPhoneNumberFontSize;
	private float						mPhoneNumberFontScaleX			= 1.1f;
	/**
	 * Per-density pixel correction taken off each key's height; it is set only in getDisplaySize.
	 */
	private int							mHeightDiff;

	protected int						mScreenWidth;
	protected int						mScreenHeight;
	/**
	 * Page index kept within 0..MAX_PAGE by showCurrentPage. Page 0 shows the keypad and every
	 * other page the portrait fragment, so starting at 1 opens on portraits.
	 */
	private int							mCurrentPageNo					= 1;
	private int							mCurrentPortraitID;

	private static final int			MAX_PAGE						= 2;

	public static final String			KEY_PAGE						= "page";
	public static final String			KEY_SEQ							= "seq";
	public static final String			KEY_NAME						= "name";
	public static final String			KEY_PHONE						= "phone";
	public static final String			KEY_PHOTO						= "photo";

	private static final String			TAG								= "MyApp:";
	protected static final String		APP_NAME						= "FlashDialer";

	// USE_AD == true : show FragmentAds beyond the last page
	// USE_AD == false : show a purchase hint beyond the last page
	// USE_DB == true : store the phone pad in MyDBAdapter, otherwise in MySharedPreferences
	private static final Boolean		USE_AD							= false;
	protected static final Boolean		USE_DB							= true;
	/**
	 * Static so that the static setMyPhonePad can reach the same adapter that onCreate opened.
	 */
	protected static MyDBAdapter		myDBAdapter;

	protected static MySharedPreferences	mySharedPreferences;

	// Log type selection: ( default = DEBUG == false )
	// DEBUG == true : LogCat Ouput
	// DEBUG == false : No log output
	private static final Boolean		DEBUG							= false;

	/**
	 * Holds the map from the most recent getMyPhonePad call; it is replaced on every call.
	 */
	private Map<String, String>			mPhonepad						= new HashMap<String, String>();
	protected MyContactsHelper			myContactsHelper;

	/**
	 * Receives the touches that onTouch forwards from tv_PhoneNumber and reports them to the
	 * gesture callbacks below.
	 */
	private GestureDetector				mGestureDetector				= new GestureDetector(this);

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume rebuilds the current page's fragment and clears the typed number, so
		// returning from InfoActivity shows a newly built page.
		showCurrentPage();

		if (DEBUG)
			Log.i(TAG, "--Method: All process return to onResume....");

		// The receiver only gets broadcasts carrying this exact action string.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PhoneStateReceiver");
		registerReceiver(phoneStateR, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver broadcast
		if (DEBUG)
			Log.i(TAG, "--Method: onPause");

		unregisterReceiver(phoneStateR);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (DEBUG)
			Log.i(TAG, "--Method: onRestart....");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (DEBUG)
			Log.i(TAG, "--Method: onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (DEBUG)
			Log.i(TAG, "--Method: onStop");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG)
			Log.i(TAG, "--Method: onCreate....");

		if (USE_DB) {
			// Initial MyDBAdapter
			myDBAdapter = new MyDBAdapter();
			myDBAdapter.openDatabase(this);
			
			// Seeding happens only while the table is empty, so it runs once. A first launch
			// writes page 1, seq 0 and seq 1, and later launches skip this block.
			if (myDBAdapter.readPhoneCount() <= 0) {
				MyBitmapHelper bmp = new MyBitmapHelper();
				Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.phonepad_sos)).getBitmap();
				bitmap = MyBitmapHelper.getCircleBitmap(bitmap);
				// Photos are kept as Base64 text in the same row as the phone and name, after
				// being cropped to a circle.
				String base64Photo = bmp.bitmaptoBase64(bitmap, 100, Base64.DEFAULT);
				myDBAdapter.insertPhone(1, 0, "119", "", base64Photo); // 拔打119
				bitmap = MyBitmapHelper.getCircleBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.phonepad_no_image)).getBitmap());
				base64Photo = bmp.bitmaptoBase64(bitmap, 100, Base64.DEFAULT);
				myDBAdapter.insertPhone(1, 1, "105", (String) getResources().getText(R.string.msg_touch_long), base64Photo); // 拔打繁體電話號碼 105
			}
		} else {
			//Initial mySharedPreferences
			mySharedPreferences = new MySharedPreferences(this, APP_NAME);
		}

		// 開啟主畫面 Initial user interface
		setContentView(R.layout.activity_main);
		// Must follow setContentView, because initMyActivity looks up views and fragments from the
		// layout it installs.
		initMyActivity(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate. It only applies when USE_DB is set, matching
		// where it was opened.
		if (MainActivity.USE_DB) 
			myDBAdapter.closeDatabase();
		// The click player made in initMyActivity is let go with the activity.
		if (mMediaPlayer != null)
			mMediaPlayer.release();
	}

	// 作業系統傳遞用
	public void initMyActivity(Bundle savedInstanceState) {

		// 初始化
		getDisplaySize();

		// 取得元件
		tv_PhoneNumber = (TextView) findViewById(R.id.tv_PhoneNumber);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mPhonepadFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentPhonepad);
		mPortraitFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentPortrait);
		mAdsFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentAds);

		// Uses mPhoneNumberFontSize as a pixel width, so getDisplaySize must have run first; it
		// does, at the top of initMyActivity.
		iv_back.getLayoutParams().width = mPhoneNumberFontSize;
		iv_back.requestLayout();

		tv_PhoneNumber.setHint(getResources().getText(R.string.msg_flip_it));
		// setTextSize with one argument reads the value as scaled pixels, unlike the pixel width
		// above.
		tv_PhoneNumber.setTextSize(mPhoneNumberFontSize);
		tv_PhoneNumber.setTypeface(null, Typeface.BOLD);
		tv_PhoneNumber.setGravity(Gravity.FILL_VERTICAL | Gravity.FILL_HORIZONTAL);

		// 動作事件
		iv_back.setOnClickListener(addClickListener());

		tv_PhoneNumber.setOnTouchListener(this);
		// A single player serves every click sound from playDialerSound and is released in
		// onDestroy.
		mMediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.click);

	}

	private View.OnClickListener addClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_back:
					// Backspace on an empty number does nothing, so substring never gets a
					// negative end.
					if (strPhoneNumber.length() > 0) {
						strPhoneNumber = strPhoneNumber.substring(0, strPhoneNumber.length() - 1);
						showPhoneNumber();
					}
					if (DEBUG)
						Log.i(TAG, "--Method: onClick on iv_back");
					break;
				}
			}
		};
	}

	// Whether the smaller side of the screen exceeds 600dp
	private boolean isLargeScreen() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		float density = outMetrics.density;
		// Converts pixels to dp. For example, a 1080x1920 screen at density 3 gives 360x640 dp,
		// the smaller side is 360, and the result is false.
		float minWidth = Math.min(outMetrics.widthPixels / density, outMetrics.heightPixels / density);
		return minWidth > 600;
	}

	// Get the size of Display
	public void getDisplaySize() {
		// 初始化螢幕尺寸
		DisplayMetrics metrics = new DisplayMetrics();
		// 取得手機螢幕的參數，並存進metrics變數
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 取得手機螢幕高度
		int heightPixels = metrics.heightPixels;
		// 取得手機螢幕寬度
		int widthPixels = metrics.widthPixels;
		int densityDpi = metrics.densityDpi;
		// X軸的dpi
		float xdpi = metrics.xdpi;
		// Y軸的dpi
		float ydpi = metrics.ydpi;
		// 以上五項所得數值因設備而異
		if (DEBUG)
			Log.d(TAG, "widthPixels  = " + widthPixels);
		if (DEBUG)
			Log.d(TAG, "heightPixels = " + heightPixels);
		if (DEBUG)
			Log.d(TAG, "densityDpi   = " + densityDpi);
		if (DEBUG)
			Log.d(TAG, "xdpi         = " + xdpi);
		if (DEBUG)
			Log.d(TAG, "ydpi         = " + ydpi);

		// Set parameter by densityDpi of different device.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_XHIGH:
			mHeightDiff = 4;
			mPhoneNumberFontSize = 48;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
		case DisplayMetrics.DENSITY_HIGH:
		case DisplayMetrics.DENSITY_LOW:
			mHeightDiff = -1;
			mPhoneNumberFontSize = 36;
			break;
		default:
			mHeightDiff = 13;
			mPhoneNumberFontSize = 40;
			break;
		}
		if (DEBUG)
			Log.d(TAG, "mHeightDiff = " + mHeightDiff);

		// 手機螢幕大小存成全域變數

		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;

		if (DEBUG)
			Log.d(TAG, "手機螢幕大小為: " + mScreenWidth + "*" + mScreenHeight);

		// 計算自適應的按鈕大小
		mPadIconWidth = mScreenWidth / 3;
		// Worked example: a 720x1280 xhdpi screen with a 96 px navigation bar gives (1280 - 60 -
		// 96) / 4 - 4 = 277 px high keys, and 720 / 3 = 240 px wide ones.
		mPadIconHeight = (mScreenHeight - mPhoneNumberBackIconSize - getNavigationBarHeight()) / 4 - mHeightDiff;
		if (DEBUG)
			Log.d(TAG, "手機單鍵大小為: " + mPadIconWidth + "*" + mPadIconHeight);
		if (DEBUG)
			Log.d(TAG, "號碼輸入欄位高為: " + mPhoneNumberBackIconSize);
		if (DEBUG)
			Log.d(TAG, "號碼字型大小為: " + mPhoneNumberFontSize);

	}

	public int getNavigationBarHeight() {
		Resources resources = getResources();

		// Looks up the framework dimension by name. An id of 0 means the resource is absent, and
		// the height then counts as 0.
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (id > 0) {
			return resources.getDimensionPixelSize(id);
		}
		return 0;
	}

	// 播出撥號鍵的聲音
	private void playDialerSound() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each click starts the one shared player on a new thread.
				mMediaPlayer.start();

			}
		});
		t.start();
	}

	private void showPhoneNumber() {
		tv_PhoneNumber.setText(strPhoneNumber);
		tv_PhoneNumber.setTextColor(Color.WHITE);
		// Right gravity applies once digits are shown; initMyActivity set fill gravity for the
		// hint.
		tv_PhoneNumber.setGravity(Gravity.RIGHT);
		playDialerSound();
	}

	private boolean isPhoneOnline() {
		boolean isOnline = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conManager.getActiveNetworkInfo();
			// When there is no active network, getActiveNetworkInfo returns null; the exception
			// that follows is caught and false is returned.
			isOnline = netInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			return isOnline;
		}
		return isOnline;
	}

	// 新增撥號內容
	protected void addPhoneNumber(String num) {
		strPhoneNumber += num;
		showPhoneNumber();
	}

	// 設定預設內容
	protected void setPhoneNumber(String num) {
		strPhoneNumber = num;
		showPhoneNumber();
	}

	// 取得手機內的聯絡人資訊
	protected void getMyContacts() {
		MyContactsHelper myContactsHelper = new MyContactsHelper();

		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

		// 移動指標至下一行
		while (c.moveToNext()) {
			myContactsHelper.setContactCursor(c);
			String id = myContactsHelper.getContactID();
			String name = myContactsHelper.getContactName();
			String phoneNumber = myContactsHelper.getContactPhoneNumber();

			if (DEBUG)
				Log.d(TAG, "Id = " + id + " - Name = " + name + " - number = " + phoneNumber);
		}
		c.close();
	}

	// 取得自定義聯絡人
	protected Map getMyPhonePad(int page, int seq) {
		mPhonepad = null;
		if (MainActivity.USE_DB) {
			// Both backends take the same (page, seq) key, so callers see the same map shape
			// whichever store is active.
			mPhonepad = myDBAdapter.readPhone(page, seq);
		} else {
			mPhonepad = mySharedPreferences.read(page, seq);
		}
		return mPhonepad;
	}

	// 設定自定義聯絡人
	protected static void setMyPhonePad(int page, int seq, String phone, String name, String photo) {
		// Writes to whichever backend getMyPhonePad reads from, keyed by the same page and
		// sequence.
		if (MainActivity.USE_DB) {
			myDBAdapter.insertPhone(page, seq, phone, name, photo);
		} else {
			mySharedPreferences.write(page, seq, phone, name, photo);
		}
	}

	// 刪除自定義聯絡人
	protected void removeMyPhonePad(int page, int seq) {
		if (MainActivity.USE_DB) {
			myDBAdapter.deletePhone(page, seq);
		} else {
			mySharedPreferences.remove(page, seq);
		}

	}

	protected int getCurrentPageNo() {
		return mCurrentPageNo;
	}

	public void setCurrentPageNo(int pageNo) {
		this.mCurrentPageNo = pageNo;
	}

	public int getCurrentPortraitID() {
		return mCurrentPortraitID;
	}

	public void setCurrentPortraitID(int mCurrentPortraitID) {
		this.mCurrentPortraitID = mCurrentPortraitID;
	}

	// Flip pages using gestures
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 委派手勢偵測器處理觸控事件
		return mGestureDetector.onTouchEvent(event);
	}

	// 實作 OnGestureListener 介面
	// 須定義所有手勢方法
	@Override
	public boolean onDown(MotionEvent e) {
		if (DEBUG)
			Log.d(TAG, "onDown");
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if (DEBUG)
			Log.d(TAG, "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (DEBUG)
			Log.d(TAG, "onSingleTapUp");

		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (DEBUG)
			Log.d(TAG, "onScroll");
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (DEBUG)
			Log.d(TAG, "onLongPress");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		updatePage(e1, e2, velocityX, velocityY);
		return false;
	}

	// 顯示目報頁
	protected void showCurrentPage() {

		// A fling can push the page to -1 or MAX_PAGE + 1. That shows the hint toast (or the ads
		// fragment), then clamps the index. No page fragment is replaced and the number is kept.
		// For example, a left fling on page 2 gives 3, which shows the toast and returns to 2.
		if (mCurrentPageNo < 0 || mCurrentPageNo > MAX_PAGE) {
			if (!USE_AD) {
				Toast.makeText(MainActivity.this, getResources().getText(R.string.msg_buy_pages), Toast.LENGTH_SHORT).show();
			} else {
				mAdsFragment = new FragmentAds();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmentXXX, mAdsFragment).commit();
			}
			if (mCurrentPageNo < 0)
				mCurrentPageNo = 0;
			else if (mCurrentPageNo > MAX_PAGE)
				mCurrentPageNo = MAX_PAGE;
		} else {
			// Each visit builds a new fragment instance in place of the one in the shared
			// container.
			if (mCurrentPageNo == 0) {
				mPhonepadFragment = new FragmentPhonepad();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmentXXX, mPhonepadFragment).commit();
			} else {
				mPortraitFragment = new FragmentPortrait();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmentXXX, mPortraitFragment).commit();
			}
			// 清除撥號內容
			setPhoneNumber("");
		}
	}

	// 根據手勢切換頁面
	private void updatePage(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// A fling counts only with more than 100 px of horizontal travel and more than 200 px/s of
		// horizontal speed. A leftward fling moves to the next page and a rightward one to the
		// previous.
		if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
			// The guard allows one step past MAX_PAGE (or below 0 on the other side);
			// showCurrentPage then clamps it back.
			if (mCurrentPageNo <= MAX_PAGE) {
				mCurrentPageNo++;
			}
			if (DEBUG)
				Log.d(TAG, "Fling Left to page " + mCurrentPageNo);
		} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
			if (mCurrentPageNo >= 0) {
				mCurrentPageNo--;
			}
			if (DEBUG)
				Log.d(TAG, "Fling Right to page " + mCurrentPageNo);
		}

		// Runs even when the fling met neither threshold, which rebuilds the current page and
		// clears the number.
		showCurrentPage();
	}

	// 轉到設定頁面(InfoActivity)
	public void editDialerInfo(TextView tv) {
		if (DEBUG)
			Log.d(TAG, "跳到修改快播名單內容");
		Bundle bundle = new Bundle();
		// The view's tag is cast to String and passed to InfoActivity as "vTag"; a tag of another
		// type would throw ClassCastException here.
		bundle.putString("vTag", (String) tv.getTag());
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, InfoActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 撥出號碼
	protected void callOut() {
		// 撥號
		if (phoneStateR.isCallIdle(MainActivity.this) == false) {
			// 掛電話
			strPhoneNumber = "";
			tv_PhoneNumber.setText(strPhoneNumber);

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					// The hang-up runs on its own thread so the UI thread is not held while the
					// receiver ends the call.
					callHangUp();
				}
			});
			t.start();
		} else {
			// A number made only of spaces counts as blank and shows a toast instead of dialing.
			if (strPhoneNumber.trim().equals(""))
				Toast.makeText(MainActivity.this, getResources().getText(R.string.msg_blank_notallowed), Toast.LENGTH_SHORT).show();
			else {
				if (DEBUG)
					Log.d(TAG, "Call Out ... " + strPhoneNumber);
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						// 撥出電話
						Intent callIntent = new Intent();
						callIntent.setAction(Intent.ACTION_CALL);
						// The number goes into a tel: URI encoded, so a '#' stays in it. ACTION_CALL
						// dials directly without a confirmation screen.
						callIntent.setData(Uri.fromParts("tel", strPhoneNumber, null));
						startActivity(callIntent);
					}
				});
				t.start();
			}
		}
	}

	// 掛電話(掛斷)
	protected void callHangUp() {
		// 掛點電話
		phoneStateR.killCall(MainActivity.this);
	}

}
