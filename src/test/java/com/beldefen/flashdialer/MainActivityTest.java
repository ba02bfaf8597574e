package com.beldefen.flashdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startSeedsTheDatabaseAndShowsPageOne() throws Exception {
		MainActivity a = App.launch().get();
		String touchLong = a.getString(R.string.msg_touch_long);

		assertEquals("1-0-phonepad_no_image-119", App.tag(a, R.id.tv_u0));
		assertNotNull(a.findViewById(R.id.tv_u0).getBackground());
		assertEquals("1-1-" + touchLong + "-105", App.tag(a, R.id.tv_u1));
		assertEquals(touchLong, App.text(a, R.id.tv_u1));
		assertEquals("1-2-phonepad_add", App.tag(a, R.id.tv_u2));
		assertNotNull(a.findViewById(R.id.tv_u2).getBackground());
		assertEquals(a.getText(R.string.msg_flip_it), ((android.widget.TextView) a.findViewById(R.id.tv_PhoneNumber)).getHint());
	}
}
