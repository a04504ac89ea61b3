/*
 * Shows a live camera preview with a chosen picture laid over it at partial transparency, and lets
 * the user zoom, switch between the back and front cameras, and capture a shot. The surface
 * callbacks own the camera: surfaceCreated opens it, surfaceChanged sizes the view, starts the
 * preview and reads the zoom ratios, and surfaceDestroyed releases it, while the buttons act on
 * whatever camera those callbacks left open. A capture runs autofocus, then takePicture, then
 * onPictureTaken, which writes a JPEG into the picture folder, tags its orientation, opens it in a
 * viewer and finishes the activity. The previewing flag records whether stopPreview is owed before
 * the surface or the camera changes.
 */
package jalnetia.app.pictureexpert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;

public class Preview extends Activity implements SurfaceHolder.Callback {

	/**
	 * Null before surfaceCreated and after surfaceDestroyed, so the zoom and capture handlers
	 * check it before use.
	 */
	Camera camera;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	boolean previewing = false;
	LayoutInflater inflater = null;
	/**
	 * Ten percent of the screen width, taken off both the overlay and the preview width; a
	 * 1920-pixel-wide screen gives 192, leaving 1728.
	 */
	int margin_value = 0;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	int deviceWidth = 0;
	int deviceHeight = 0;
	/**
	 * Filled in surfaceChanged; zoomIndex indexes into it and is clamped to 0 through size minus
	 * one by the zoom buttons.
	 */
	List<Integer> zoomRatios;
	int zoomIndex = 0;
	private ImageView zoomInButton, captureButton, zoomOutButton, switchCameraButton;
	private String select_picture_uri = "";
	private ImageView overlayimage;
	private int mCameraFacing;
	/**
	 * Mode and overlay URI both come from the "param1" extra; the mode stays "1" unless the extra
	 * parses.
	 */
	String screen_orientation = "1";

	final static String PICFOLDER = "MODEL_POSES_PHOTO";
	String mRootPath;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_preview);

		String[] parts = getIntent().getStringExtra("param1").split(":::");
		if (parts.length == 2) {
			screen_orientation = parts[0];
			select_picture_uri = parts[1];
		}

		// Landscape is forced, and the overlay and preview sizes below use the metrics read after
		// this request.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		getWindow().setFormat(PixelFormat.JPEG);
		surfaceView = findViewById(R.id.cameraview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

		inflater = LayoutInflater.from(getBaseContext());
		deviceWidth = displayMetrics.widthPixels;
		deviceHeight = displayMetrics.heightPixels;
		margin_value = ((deviceWidth * 10) / 100);
		View view = inflater.inflate(R.layout.overlay2, null);

		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		addContentView(view, layoutParamsControl);

		// mkdir creates only the last folder, under the external storage root.
		mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ PICFOLDER;
		File fRoot = new File(mRootPath);
		if (!fRoot.exists()){
			fRoot.mkdir();
		}
		
		zoomInButton = view.findViewById(R.id.over_imageButton1);
		captureButton = view.findViewById(R.id.over_imageButton2);
		zoomOutButton = view.findViewById(R.id.over_imageButton3);
		switchCameraButton = view.findViewById(R.id.over_imageButton4);

		overlayimage = view.findViewById(R.id.over_layout);

		ViewGroup.LayoutParams params = overlayimage.getLayoutParams();
		params.width = deviceWidth - margin_value;
		params.height = deviceHeight;
		overlayimage.setLayoutParams(params);
		overlayimage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The bitmap stays null if loading fails, and btm_rotate hands a null back unchanged.
		Bitmap bitmap = null;
		Uri uri = Uri.parse(select_picture_uri);
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A mode ending in "2" turns the overlay by 270 degrees; the saving code tests the same
		// mode with equals instead.
		if (screen_orientation.endsWith("2")){
			overlayimage.setImageBitmap(btm_rotate(bitmap,270));
		}else{
			overlayimage.setImageBitmap(bitmap);
		}
		// Alpha 170 of 255 leaves the overlay about two-thirds opaque so the preview shows
		// through.
		overlayimage.getDrawable().setAlpha(170);

		zoomInButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (camera != null) {
					try {

						// Steps the zoom index up by one per tap; zoomRatios is only filled in
						// surfaceChanged, and anything thrown here is swallowed so the preview
						// still restarts below.
						zoomIndex = (zoomIndex >= zoomRatios.size() - 1) ? zoomRatios.size() - 1
								: zoomIndex + 1;
						Camera.Parameters p = camera.getParameters();
						// The index is written both under "taking-picture-zoom" and under the
						// standard "zoom" key.
						p.set("taking-picture-zoom", zoomIndex);
						p.set("zoom", zoomIndex);
						camera.setParameters(p);
						camera.setPreviewDisplay(surfaceHolder);
					} catch (Exception e) {
					}
					camera.startPreview();
				}
			}
		});

		zoomOutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (camera != null) {
					try {

						// Steps down one per tap and stops at 0; the tapped step is applied the
						// same way as zooming in.
						zoomIndex = (zoomIndex <= 0) ? 0 : zoomIndex - 1;
						Camera.Parameters p = camera.getParameters();
						p.set("taking-picture-zoom", zoomIndex);
						p.set("zoom", zoomIndex);
						camera.setParameters(p);
						camera.setPreviewDisplay(surfaceHolder);
					} catch (Exception e) {
					}
					// Runs even when setting the zoom threw, so a failed step still leaves a live
					// preview.
					camera.startPreview();
				}
			}
		});
		
		switchCameraButton.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (previewing) {
					camera.stopPreview();
					previewing = false;
				}
				
				// The facing flips even when no camera is open, so the next surfaceCreated opens
				// the other camera.
				mCameraFacing = (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK)
						? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
				
	            if( camera != null ){
		            try {
		            	camera.stopPreview();
		            	camera.release();
		            	camera = null;
		            	previewing = false;
		            	
		            	// The old camera is released before the new one opens; zoomRatios still
		            	// holds the ratios read for the previous camera.
		            	camera = Camera.open( mCameraFacing );
						camera.setPreviewDisplay(surfaceHolder);
						camera.startPreview();
						previewing = true;
		            	
		            } catch(IOException e) {
		                e.printStackTrace();
		            }
	            }
				
			}
		});

		captureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (camera != null) {
					try {
						// The shot waits for the focus result, so nothing is taken until the
						// callback below decides.
						camera.autoFocus(new AutoFocusCallback() {

							@Override
							public void onAutoFocus(boolean success, Camera c) {
								// The front camera shoots even when focusing reports failure; the
								// back camera shoots only on a successful focus.
								if (success) {
									takePicture();
								} else if(mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT){
									takePicture();
								}
							}
						});
					} catch (Exception e) {
					}
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public void takePicture() {

		Camera.PictureCallback mPicture = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				try {
					Calendar calendar = Calendar.getInstance();
					// The four-digit year, followed by month, day, hour, minute and second. Two
					// shots in the same second map to the same file.
					String FileName = String.format("%04d%02d%02d%02d%02d%02d.jpg",
									calendar.get(Calendar.YEAR),
									calendar.get(Calendar.MONTH) + 1,
									calendar.get(Calendar.DAY_OF_MONTH),
									calendar.get(Calendar.HOUR_OF_DAY),
									calendar.get(Calendar.MINUTE),
									calendar.get(Calendar.SECOND));
					String path = mRootPath + "/" + FileName;
					// The JPEG bytes are decoded and re-encoded at quality 100 instead of being
					// written as received.
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,data.length);
					saveBitmapToFile(bitmap, path);
					Toast.makeText(getApplicationContext(), "Save was completed.", Toast.LENGTH_SHORT).show();

					// capture 화면을 미디어스토어에 추가해준다
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					// The media scanner broadcast makes the new file visible to gallery apps.
					Uri fileUri = Uri.parse("file://" + path);
					intent.setData(fileUri);
					sendBroadcast(intent);

					ExifInterface exif = new ExifInterface(path);
					// Saved JPEGs carry no orientation of their own, so this tag is written after
					// the file exists. Mode "2" tags the back camera as rotated 90 and the front
					// as 270; any other mode is tagged as upright.
					if (screen_orientation.equals("2")) {
						if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK){
							exif.setAttribute(ExifInterface.TAG_ORIENTATION,""+ ExifInterface.ORIENTATION_ROTATE_90);
						}else{
							exif.setAttribute(ExifInterface.TAG_ORIENTATION,""+ ExifInterface.ORIENTATION_ROTATE_270);
						}
					} else {
						exif.setAttribute(ExifInterface.TAG_ORIENTATION,""+ ExifInterface.ORIENTATION_NORMAL);
					}
					exif.saveAttributes();

					// The saved file is handed to any app that views images, then the activity
					// closes.
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					viewIntent.setDataAndType(Uri.parse("file://" + path), "image/*");
					startActivity(viewIntent);

					finish();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Saving or showing the picture failed.", Toast.LENGTH_SHORT).show();
					// Taking a picture stops the preview, so it is restarted here to let the user
					// try again.
					camera.startPreview();
				}
			}
		};
		// Only the JPEG callback is given; shutter and raw callbacks are null.
		camera.takePicture(null, null, mPicture);
	}

	/**
	 * Overwrites any file at the path, throws IOException when compress reports failure, and only
	 * prints errors from closing the stream.
	 */
	private void saveBitmapToFile(Bitmap bitmap, String strFilePath) throws IOException {

		File file = new File(strFilePath);
		OutputStream out = null;

		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			if (!bitmap.compress(CompressFormat.JPEG, 100, out))
				throw new IOException("Writing " + strFilePath + " failed");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// The preview must be stopped before the display or size changes, and previewing says
		// whether it is running.
		if (previewing) {
			camera.stopPreview();
			previewing = false;
		}

		if (camera != null) {
			try {

				ViewGroup.LayoutParams LP = surfaceView
						.getLayoutParams();
				LP.width = deviceWidth - margin_value;
				LP.height = deviceHeight;

				// The surface buffer gets the same size as the view: full height and the width
				// less the margin.
				holder.setFixedSize(deviceWidth - margin_value, deviceHeight);

				surfaceView.setLayoutParams(LP);

				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
				previewing = true;

				Camera.Parameters p = camera.getParameters();
				// Read only after the preview starts; until this runs, a zoom-in tap throws inside
				// its try and changes nothing.
				zoomRatios = p.getZoomRatios();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera with the current facing; the preview itself starts in surfaceChanged,
		// which follows creation.
		camera = Camera.open(mCameraFacing);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops and releases the camera so it is freed whenever the surface goes away.
		camera.stopPreview();
		camera.release();
		camera = null;
		previewing = false;
	}
	
	/**
	 * Returns the bitmap unchanged when degrees is 0 or the bitmap is null; otherwise an 800x600
	 * bitmap turned 270 degrees comes back as 600x800.
	 */
	public Bitmap btm_rotate(Bitmap btm, int degrees) {
		
		if (degrees != 0 && btm != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees);
			try {
				Bitmap rotated = Bitmap.createBitmap(btm, 0, 0,
						btm.getWidth(), btm.getHeight(), m,true);
				// createBitmap can return the same object, and recycling it then would destroy the
				// result, so only a distinct source is recycled.
				if (btm != rotated) {
					btm.recycle();
					btm = rotated;
				}
			} catch (OutOfMemoryError ex) {
				// On running out of memory the original, unrotated bitmap is returned.
				return btm;
			}
		}
		return btm;
	}

}
