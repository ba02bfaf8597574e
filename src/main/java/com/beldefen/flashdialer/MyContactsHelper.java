/*
 * Reads phone contact data: setContactCursor takes a cursor the caller has already moved to a row,
 * and the name, ID and number getters read that row by column name. It also loads a contact's
 * photo stream by ID and reads a text asset whole.
 */
package com.beldefen.flashdialer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public final class MyContactsHelper extends Activity {
	private static final int REQUEST_CODE_PICK_CONTACTS = 1234;
	private static final String TAG = "MyApp:";
	private static final Boolean DEBUG = true;

	private Uri uriContact;
	private Cursor contactCursor;
	private String contactID; // 聯絡人ID

	public Cursor newContactCursor() {
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		return c;
	}

	public void setContactCursor(Cursor cur) {
		contactCursor = cur;
		// A null cursor falls back to a new query over every phone row, which starts before the
		// first row.
		if (contactCursor == null) {
			contactCursor = this.newContactCursor();
		}
	}

	protected String getContactName() {
		return contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	}

	protected String getContactID() {
		return contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
	}

	protected String getContactPhoneNumber() {
		return contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	}

	/**
	 * Returns null when the contact has no photo stream or reading it fails.
	 */
	protected Bitmap getContactPhoto(long id) {
		Bitmap photo = null;

		try {
			InputStream ins = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));

			if (ins != null) {
				photo = BitmapFactory.decodeStream(ins);
				ins.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return photo;
	}

	public String loadFileFromAsset(String filename) {
		String fs;

		try {
			// 初始InputStream 讀取 InputStream
			InputStream ins = getAssets().open(filename); // 調用資產管理員
			// available快取空間
			int stream_size = ins.available();
			// 用byte array (byte buffer)
			byte[] buffer = new byte[stream_size];
			// inputstream 讀取快取 inputstream close
			ins.read(buffer);
			ins.close();
			fs = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return fs.trim();
	}

}
