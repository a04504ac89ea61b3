/*
 * Robolectric tests that start the VIEW activity with "param1" set to a path, ":::" and a mode.
 * They check that the picture is shown, that an AdView sits in the banner layout, and that the
 * window is full screen.
 */
package jalnetia.app.pictureexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VIEWTest {

	static VIEW start(String param1) {
		return Robolectric.buildActivity(VIEW.class, new Intent().putExtra("param1", param1)).setup().get();
	}

	@Test
	public void savedPhotoIsShownFullScreenUnderTheBanner() throws Exception {
		// The order here is the reverse of Preview's: the path comes first and the mode follows
		// the separator.
		VIEW view = start(PreviewTest.posePicture() + ":::2");
		// A width of 40 matches the pose picture, which shows that the file at the path was
		// loaded.
		assertEquals(40, ((ImageView) view.findViewById(R.id.saveview)).getDrawable().getIntrinsicWidth());
		LinearLayout banner = view.findViewById(R.id.saveview_main_admop);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertTrue((view.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void otherParamKeepsAnEmptyPath() {
		VIEW view = start("no separator");
		// Without the separator, the path stays empty and no picture is set.
		assertEquals("", view.path);
		assertNull(((ImageView) view.findViewById(R.id.saveview)).getDrawable());
	}
}
