/*
 * Checks the two slot stores directly, with no activity: MyDBAdapter, which keeps rows keyed by
 * page and slot and supports reads, upserts, lookups and deletes by slot, number, name or all, and
 * MySharedPreferences, which keeps one entry per slot. Each test opens its stores on the
 * Robolectric application context, which is rebuilt for every test, so each test starts with empty
 * stores.
 */
package com.beldefen.flashdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private MyDBAdapter openDatabase() {
		MyDBAdapter db = new MyDBAdapter();
		db.openDatabase(context);
		return db;
	}

	@Test
	public void databaseUpdateInsertsAMissingSlotThenChangesIt() {
		MyDBAdapter db = openDatabase();
		// Reading a slot that holds nothing gives empty strings rather than null or a missing map.
		Map slot = db.readPhone(2, 3);
		assertEquals("", slot.get("phone"));
		assertEquals("", slot.get("name"));
		assertEquals("", slot.get("photo"));

		// Updating a missing slot inserts it, and the second update replaces the first; a count of
		// 1 shows that no duplicate row was added.
		db.updatePhone(2, 3, "0911", "Ann", "cGhvdG8=");
		db.updatePhone(2, 3, "0922", "Bob", "");
		slot = db.readPhone(2, 3);
		assertEquals("0922", slot.get("phone"));
		assertEquals("Bob", slot.get("name"));
		assertEquals(1, db.readPhoneCount());
	}

	@Test
	public void databaseAnswersHasAndDeletesBySlotByNumberAndAll() {
		MyDBAdapter db = openDatabase();
		db.insertPhone(1, 0, "119", "", "");
		db.insertPhone(2, 5, "105", "Ann", "");
		assertTrue(db.hasPhonePage(2));
		assertFalse(db.hasPhonePage(3));
		assertTrue(db.hasPhonePad(2, 5));
		assertFalse(db.hasPhonePad(2, 4));
		assertTrue(db.hasPhoneNumber("105"));
		// A null number or name is answered false instead of throwing.
		assertFalse(db.hasPhoneNumber(null));
		assertTrue(db.hasPhoneContact("Ann"));
		assertFalse(db.hasPhoneContact("Bob"));

		// Deletes report whether a row went: true the first time, false once the slot or number is
		// already gone.
		assertTrue(db.deletePhone(2, 5));
		assertFalse(db.deletePhone(2, 5));
		assertTrue(db.deletePhone("119"));
		assertFalse(db.deletePhone((String) null));
		assertEquals(0, db.readPhoneCount());

		db.insertPhone(1, 0, "119", "", "");
		// deleteAllPhones returns true only while there was a row to delete.
		assertTrue(db.deleteAllPhones());
		assertFalse(db.deleteAllPhones());
		db.deleteDatabase(context);
		assertFalse(context.getDatabasePath("flashdialer.db").exists());
	}

	@Test
	public void preferencesWriteReadRemoveAndClear() {
		MySharedPreferences prefs = new MySharedPreferences(context, MainActivity.APP_NAME);
		prefs.write(1, 3, "0911", "Ann", "cGhvdG8=");
		// Each slot is kept under a key of the form phonepad_page_slot.
		assertTrue(raw().contains("phonepad_1_3"));
		Map<String, String> slot = prefs.read(1, 3);
		assertEquals("0911", slot.get("phone"));
		assertEquals("Ann", slot.get("name"));
		assertEquals("cGhvdG8=", slot.get("photo"));
		// An unwritten slot reads as null here, unlike the database's empty strings.
		assertNull(prefs.read(2, 2));

		prefs.write(0, 1, "0911", "", "");
		// A slot on page 0 reads back null even right after a write.
		assertNull(prefs.read(0, 1));
		prefs.remove(1, 3);
		assertNull(prefs.read(1, 3));
		prefs.write(1, 4, "0933", "", "");
		prefs.clear();
		assertTrue(raw().getAll().isEmpty());
	}

	@Test
	public void preferencesTestingRecordsLeaveTheirTenSlots() {
		MySharedPreferences prefs = new MySharedPreferences(context, MainActivity.APP_NAME);
		prefs.write(2, 0, "0911", "", "");
		prefs.addTestingRecords();
		// Adding test records leaves exactly ten entries, and the earlier page-2 entry is gone;
		// slot 9 of page 1 holds 0900000009.
		assertEquals(10, raw().getAll().size());
		assertNull(prefs.read(2, 0));
		assertEquals("0900000009", prefs.read(1, 9).get("phone"));
	}

	private SharedPreferences raw() {
		return context.getSharedPreferences(MainActivity.APP_NAME, Context.MODE_PRIVATE);
	}
}
