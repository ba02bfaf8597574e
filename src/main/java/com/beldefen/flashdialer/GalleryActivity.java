package com.beldefen.flashdialer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Lets the user pick an image through the system picker, and returns its file path as
 * "picturePath" with RESULT_OK, or RESULT_CANCELED when the user backs out.
 */
public class GalleryActivity extends Activity {
	private final static int INTENT_CODE_PICK_IMAGE = 777; //從相簿選圖

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, INTENT_CODE_PICK_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String picturePath = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null)
			picturePath = getPicturePath(data.getData());

		if (picturePath == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("picturePath", picturePath));
		}
		finish();
	}

	// 由圖片的 content Uri 找出檔案路徑
	private String getPicturePath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null)
			return null;
		String path = null;
		if (cursor.moveToFirst())
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}
}
