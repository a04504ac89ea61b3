/*
 * Robolectric tests that start the Preview activity with a "param1" extra of a mode, ":::" and a
 * picture URI, then check the pose overlay, zoom, camera switching and the saved photo. The start
 * helper runs the activity's start-up, and openCamera acts as the surface host so the activity
 * opens its camera. The shoot helper taps the shutter and then fires the autofocus callback. Any
 * test that shoots must call openCamera first, because shoot reads preview.camera.
 */
package jalnetia.app.pictureexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	/** A 40x20 pose picture, red in its top-left 10x10 corner and blue elsewhere; returns its file path. */
	static String posePicture() throws Exception {
		// The 40x20 shape makes a turn visible: a quarter turn must give a bitmap 20 wide and 40
		// tall.
		Bitmap pose = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		pose.eraseColor(Color.BLUE);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				pose.setPixel(x, y, Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pose.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			pose.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	static Preview start(String param1) {
		// setup() carries the activity through its start-up lifecycle, so views and the overlay
		// exist before any assertion.
		return Robolectric.buildActivity(Preview.class, new Intent().putExtra("param1", param1)).setup().get();
	}

	/** Does the host's part: creates and sizes the surface, which opens the camera. */
	static Camera openCamera(Preview preview) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview.surfaceView).getFakeSurfaceHolder();
		// Every registered callback gets surfaceCreated before the size change, in the order a
		// device reports them.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1920, 1080);
		// The camera is read only after both surface events, since the tests expect it to be open
		// by then.
		return preview.camera;
	}

	static Bitmap overlay(Preview preview) {
		ImageView overlay = preview.findViewById(R.id.over_layout);
		// Every overlay check also asserts that the pose is drawn partly see-through, at alpha 170
		// of 255.
		assertEquals(170, overlay.getDrawable().getAlpha());
		return ((BitmapDrawable) overlay.getDrawable()).getBitmap();
	}

	static void tap(Preview preview, int button) {
		preview.findViewById(button).performClick();
	}

	/** Taps the shutter and lets the camera report how focusing went. */
	static void shoot(Preview preview, boolean focused) {
		Camera camera = preview.camera;
		tap(preview, R.id.over_imageButton2);
		// The focused flag is what the activity's autofocus callback receives, so tests can take
		// both the success path and the failure path.
		shadowOf(camera).invokeAutoFocusCallback(focused, camera);
	}

	static int orientation(File photo) throws Exception {
		return new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
	}

	static File[] photos(Preview preview) {
		File[] photos = new File(preview.mRootPath).listFiles();
		// listFiles gives null when the directory is missing, as after the failed-save test
		// deletes it, so this returns an empty array for the length checks.
		return photos == null ? new File[0] : photos;
	}

	@Test
	public void overlayShowsThePoseTurnedInModeTwoAndAsLoadedOtherwise() throws Exception {
		String uri = "file://" + posePicture();

		Preview turned = start("2:::" + uri);
		Bitmap shown = overlay(turned);
		assertEquals(20, shown.getWidth());
		assertEquals(40, shown.getHeight());
		// The red corner at (0..9, 0..9) ends up near the bottom left, for example at (2,37),
		// which means a quarter turn counterclockwise.
		assertEquals(Color.RED, shown.getPixel(2, 37));
		assertEquals(Color.BLUE, shown.getPixel(17, 2));
		int width = turned.displayMetrics.widthPixels;
		// The overlay is expected to be the screen width less a tenth, for example 480 px gives
		// 432.
		assertEquals(width - width / 10, turned.findViewById(R.id.over_layout).getLayoutParams().width);

		shown = overlay(start("1:::" + uri));
		assertEquals(40, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(2, 2));
	}

	@Test
	public void otherParamKeepsModeOneAndAnEmptyPicture() {
		// Without the ":::" separator, the mode keeps its default "1", no picture loads, and the
		// activity stays open.
		Preview preview = start("no separator");
		assertEquals("1", preview.screen_orientation);
		assertNull(overlay(preview));
		assertFalse(preview.isFinishing());
	}

	@Test
	public void zoomStepsByOneBetweenZeroAndTheLastRatio() {
		Preview preview = start("1:::none");
		Camera camera = openCamera(preview);
		assertEquals(4, preview.zoomRatios.size());

		tap(preview, R.id.over_imageButton1);
		assertEquals(1, camera.getParameters().getZoom());
		// Taps past the last ratio leave the zoom at 3, and taps below the first leave it at 0.
		for (int i = 0; i < 4; i++)
			tap(preview, R.id.over_imageButton1);
		assertEquals(3, camera.getParameters().getZoom());

		tap(preview, R.id.over_imageButton3);
		assertEquals(2, camera.getParameters().getZoom());
		for (int i = 0; i < 4; i++)
			tap(preview, R.id.over_imageButton3);
		assertEquals(0, camera.getParameters().getZoom());
	}

	@Test
	public void switchOpensTheFrontCameraThenTheBackOne() {
		Preview preview = start("1:::none");
		Camera back = openCamera(preview);

		// Switching must release the current camera before it opens the other one and restarts the
		// preview.
		tap(preview, R.id.over_imageButton4);
		assertTrue(shadowOf(back).isReleased());
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(preview.camera).isPreviewing());

		tap(preview, R.id.over_imageButton4);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(preview.camera).isPreviewing());
	}

	@Test
	public void focusedShotIsSavedTaggedScannedAndShown() throws Exception {
		Preview preview = start("2:::none");
		openCamera(preview);
		shoot(preview, true);

		File[] photos = photos(preview);
		assertEquals(1, photos.length);
		String name = photos[0].getName();
		// The name is expected to be fourteen digits that begin with the current year, followed by
		// ".jpg".
		assertTrue(name, name.matches("\\d{14}\\.jpg"));
		assertTrue(name, name.startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
		// In mode 2 the back camera's photo is tagged ROTATE_90, the front camera's is tagged
		// ROTATE_270, and in mode 1 it is tagged NORMAL.
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, orientation(photos[0]));

		Uri saved = Uri.parse("file://" + photos[0].getPath());
		// The media-scanner request is expected to be the first broadcast, and it names the same
		// file URI as the viewer intent.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(saved, scan.getData());
		Intent viewer = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(saved, viewer.getData());
		assertEquals("image/*", viewer.getType());
		assertTrue(preview.isFinishing());
	}

	@Test
	public void failedFocusShootsOnlyWithTheFrontCamera() throws Exception {
		Preview preview = start("2:::none");
		openCamera(preview);
		// When focus fails, the back camera saves nothing, but after the switch the front camera
		// shoots anyway.
		shoot(preview, false);
		assertEquals(0, photos(preview).length);

		tap(preview, R.id.over_imageButton4);
		shoot(preview, false);
		File[] photos = photos(preview);
		assertEquals(1, photos.length);
		assertEquals(ExifInterface.ORIENTATION_ROTATE_270, orientation(photos[0]));
	}

	@Test
	public void failedSaveIsNeitherReportedAsSavedNorShown() {
		Preview preview = start("2:::none");
		openCamera(preview);
		// File.delete removes only an empty directory, so this also confirms that nothing was
		// saved before the shot.
		assertTrue(new File(preview.mRootPath).delete());
		shoot(preview, true);
		assertNotEquals("Save was completed.", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertNull(shadowOf(preview).getNextStartedActivity());
		assertFalse(preview.isFinishing());
	}

	@Test
	public void modeOneShotIsTaggedUpright() throws Exception {
		Preview preview = start("1:::none");
		openCamera(preview);
		shoot(preview, true);
		assertEquals(ExifInterface.ORIENTATION_NORMAL, orientation(photos(preview)[0]));
	}
}
