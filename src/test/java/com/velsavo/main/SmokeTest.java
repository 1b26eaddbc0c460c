package com.velsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LibraryTestRunner.class)
public class SmokeTest {
	@Test
	public void opens() {
		MyLibraryActivity a = Robolectric.buildActivity(MyLibraryActivity.class).setup().get();
		GridView g = a.findViewById(R.id.main_layout_gridView);
		assertEquals(12, g.getAdapter().getCount());
	}
}
