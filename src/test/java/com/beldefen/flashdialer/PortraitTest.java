/*
 * Covers editing the dial slots: taps on filled and empty slots, the long-press dialog with its
 * remove and edit choices, InfoActivity saving a slot back to the page, and choosing a picture
 * through GalleryActivity followed by a crop step. Each intent that an activity starts is taken
 * from its shadow, and the next activity is built from it; results travel back through
 * receiveResult. This lets the chain MainActivity, InfoActivity, GalleryActivity, system picker
 * run with no device. MediaStoreRow answers the picker's content Uri with one file path.
 */
package com.beldefen.flashdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PortraitTest {

	/** The device's media store, holding one picked image. */
	public static class MediaStoreRow extends ContentProvider {
		/**
		 * Of these provider methods only query is reached through GalleryActivity.getPicturePath;
		 * the others do nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		/**
		 * Every query, whatever its Uri, projection or filter, returns the same single row, so
		 * moveToFirst succeeds and the DATA column yields this path.
		 */
		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			row.addRow(new Object[] { "/sdcard/DCIM/kid.png" });
			return row;
		}
	}

	@Test
	public void tapOnAFilledSlotTakesItsNumberAndOnAnEmptyOneOpensTheEditor() throws Exception {
		MainActivity a = App.launch().get();
		// A filled slot only copies its number into the bar and opens no editor.
		a.findViewById(R.id.tv_u1).performClick();
		assertEquals("105", App.text(a, R.id.tv_PhoneNumber));
		assertNull(shadowOf(a).getNextStartedActivity());

		// An empty slot opens InfoActivity and passes the slot's tag as the vTag extra.
		a.findViewById(R.id.tv_u2).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("1-2-phonepad_add", edit.getStringExtra("vTag"));

		// dashes in a name or a number are no tag separators
		MainActivity.setMyPhonePad(1, 2, "02-1234-5678", "Jean-Luc", "");
		// After the static write the page is redrawn and the looper idled, so slot 2 carries the
		// new entry before it is tapped.
		a.showCurrentPage();
		App.idle();
		a.findViewById(R.id.tv_u2).performClick();
		assertEquals("02-1234-5678", App.text(a, R.id.tv_PhoneNumber));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void longPressShowsTheSlotAndItsNameOpensTheEditor() throws Exception {
		MainActivity a = App.launch().get();
		String touchLong = a.getString(R.string.msg_touch_long);
		// A long press opens a dialog titled remove-or-edit that shows the slot's name, its number
		// and a photo.
		a.findViewById(R.id.tv_u1).performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.msg_remove_or_edit), shadowOf(d).getTitle().toString());
		assertEquals(touchLong, ((TextView) d.findViewById(R.id.tvName)).getText().toString());
		assertEquals("105", ((TextView) d.findViewById(R.id.tvNumber)).getText().toString());
		assertNotNull(((ImageView) d.findViewById(R.id.ivPhoto)).getDrawable());

		// Tapping the name dismisses the dialog and opens the editor with the slot's full tag,
		// just as the edit button would.
		d.findViewById(R.id.tvName).performClick();
		assertFalse(d.isShowing());
		assertEquals("1-1-" + touchLong + "-105", shadowOf(a).getNextStartedActivity().getStringExtra("vTag"));
	}

	@Test
	public void removeEmptiesTheSlotAndRedrawsThePage() throws Exception {
		MainActivity a = App.launch().get();
		a.findViewById(R.id.tv_u0).performLongClick();
		// Remove, then idle for the redraw; slot 0 must read as empty both in its tag and in the
		// static myDBAdapter.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRemove).performClick();
		App.idle();
		assertEquals("1-0-phonepad_add", App.tag(a, R.id.tv_u0));
		assertFalse(MainActivity.myDBAdapter.hasPhonePad(1, 0));
	}

	@Test
	public void editorShowsTheSlotSavesItAndThePageShowsTheChange() throws Exception {
		ActivityController<MainActivity> main = App.launch();
		main.get().findViewById(R.id.tv_u1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit).performClick();
		InfoActivity info = editor(main);
		EditText number = (EditText) info.findViewById(R.id.etNumber);
		EditText name = (EditText) info.findViewById(R.id.etName);
		assertEquals("105", number.getText().toString());
		assertEquals(info.getString(R.string.msg_touch_long), name.getText().toString());
		assertNotNull(((ImageView) info.findViewById(R.id.ivPicture)).getDrawable());

		// The spaces around the number are trimmed before saving, as the tag checked below shows.
		number.setText(" 0912345678 ");
		name.setText("Mom");
		info.findViewById(R.id.btnEdit).performClick();
		// Saving finishes the editor; the test resumes MainActivity, as coming back from the
		// editor would, and idles so the page shows the new name and number.
		assertTrue(info.isFinishing());
		main.resume();
		App.idle();
		assertEquals("1-1-Mom-0912345678", App.tag(main.get(), R.id.tv_u1));
		assertEquals("Mom", App.text(main.get(), R.id.tv_u1));
	}

	@Test
	public void editorRefusesAnEmptyNumber() throws Exception {
		InfoActivity info = editorOfAnEmptySlot();
		info.findViewById(R.id.btnEdit).performClick();
		assertEquals(info.getString(R.string.msg_blank_notallowed), ShadowToast.getTextOfLatestToast());
		// An empty number keeps the editor open and writes nothing for slot 2.
		assertFalse(info.isFinishing());
		assertFalse(MainActivity.myDBAdapter.hasPhonePad(1, 2));
	}

	@Test
	public void pictureFromTheGalleryIsCroppedAndShownCircled() throws Exception {
		InfoActivity info = editorOfAnEmptySlot();
		Intent gallery = pickThroughTheGallery(info, Activity.RESULT_OK);
		assertEquals("/sdcard/DCIM/kid.png", gallery.getStringExtra("picturePath"));

		// After the gallery returns a path, the editor starts the crop action on a file Uri of
		// that path and asks for output 128 pixels wide.
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("file:///sdcard/DCIM/kid.png", crop.getDataString());
		assertEquals(128, crop.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		// The crop result carries its bitmap in the data extra; the editor shows a different
		// bitmap object of the same 128 width and stays open.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.ivPicture)).getDrawable()).getBitmap();
		assertNotSame(cropped, shown);
		assertEquals(128, shown.getWidth());
		assertFalse(info.isFinishing());
	}

	@Test
	public void backingOutOfTheGalleryClosesTheEditor() throws Exception {
		InfoActivity info = editorOfAnEmptySlot();
		// A cancelled pick yields no result intent, and the editor finishes itself instead of
		// waiting for a crop.
		assertNull(pickThroughTheGallery(info, Activity.RESULT_CANCELED));
		assertTrue(info.isFinishing());
	}

	/**
	 * Takes the intent MainActivity started, pauses MainActivity as leaving it would, and builds
	 * the editor from that intent.
	 */
	private static InfoActivity editor(ActivityController<MainActivity> main) {
		Intent edit = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		return Robolectric.buildActivity(InfoActivity.class, edit).setup().get();
	}

	private static InfoActivity editorOfAnEmptySlot() throws Exception {
		ActivityController<MainActivity> main = App.launch();
		// Slot 2 of page 1 is empty after launch, so tapping it opens the editor for a new entry.
		main.get().findViewById(R.id.tv_u2).performClick();
		return editor(main);
	}

	/** Taps the picture, and answers the system picker with the user's choice; gives the gallery's result. */
	private static Intent pickThroughTheGallery(InfoActivity info, int choice) {
		// Tapping the picture starts GalleryActivity, whose onCreate starts ACTION_PICK right
		// away.
		info.findViewById(R.id.ivPicture).performClick();
		Intent start = shadowOf(info).getNextStartedActivity();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, start).setup().get();
		Intent pick = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Registering MediaStoreRow under the authority media.test makes the content Uri below
		// resolve to it.
		ShadowContentResolver.registerProviderInternal("media.test", new MediaStoreRow());
		Intent picked = choice == Activity.RESULT_OK ? new Intent().setData(Uri.parse("content://media.test/images/1")) : null;
		shadowOf(gallery).receiveResult(pick, choice, picked);
		assertTrue(gallery.isFinishing());
		assertEquals(choice, shadowOf(gallery).getResultCode());
		// The gallery's result goes back to the editor under the intent that started it, and the
		// same result intent is returned, null when the pick was cancelled.
		shadowOf(info).receiveResult(start, choice, shadowOf(gallery).getResultIntent());
		return shadowOf(gallery).getResultIntent();
	}
}
