/*
 * Gets a photo from the camera or the gallery for native code, crops it, downscales it and saves
 * it as a JPEG whose path is handed back through a native callback. The constructor sets the
 * static instance and activity, and `initPath` must then create the folders and choose the
 * temporary capture and crop files. `selectPhoto` shows a dialog that starts either a camera
 * capture into the capture file or a gallery pick. The host activity has to forward its results to
 * `onActivityResult`, which starts a crop into the crop file and, when the crop finishes, writes
 * photo.jpg and calls `OnGetPhotoPathCallback`. If setup failed, `selectPhoto` answers at once
 * with an empty path and zero size.
 */
package com.netease.messiah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import com.netease.rs.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Photo {
    /**
     * Returns the instance set by the constructor, or null (after logging) if no Photo has been
     * built.
     */
    public static Photo getInstance() {
        Log.d("Messiah Photo", "getInstance");
        if (instance == null) {
            Log.d("Messiah Photo", "instance is null");
        }

    	return instance;
    }

    @SuppressLint("NewApi")
	public void detectFileUriExposure() {
    	StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    	StrictMode.setVmPolicy(builder.build());
    	builder.detectFileUriExposure();
    }

    /**
     * Registers the class with native code.
     */
    public void initialize() {
    	NativeRegisterClass();
    }

	/**
	 * Static, but works on `instance` and the static activity, so a Photo must already be
	 * constructed. For example, appPath "/data/app" gives the pick root
	 * "/data/app/LocalData/capture_img". `m_enable` starts true and turns false if either folder
	 * is still missing after mkdirs.
	 */
	public static void initPath(String appPath) {
		instance.m_enable = true;

		instance.m_pick_root = appPath + "/LocalData/capture_img";
		Log.d("Messiah Photo", String.format("Photo m_pick_root: %s", instance.m_pick_root));

		File pickrootdir = new File(instance.m_pick_root);
		// The result of mkdirs is not used; existence is checked again instead.
		if (!pickrootdir.exists()) {
			pickrootdir.mkdirs();
			if (!pickrootdir.exists()) {
				instance.m_enable = false;
				Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", pickrootdir.getPath()));
			}
		}

		if (!m_activity.getCacheDir().exists()) {
			m_activity.getCacheDir().mkdirs();
			if (!m_activity.getCacheDir().exists()) {
				instance.m_enable = false;
				Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", m_activity.getCacheDir().getPath()));
			}
		}

		// The two files are assigned only when enabled, and `selectPhoto` returns early when
		// disabled.
		if (instance.m_enable) {
			instance.m_captureFile = new File(pickrootdir, "messiah_capture.jpg");
			instance.m_cropFile = new File(m_activity.getCacheDir(), "cropped");
		}
	}

	/**
	 * Both sizes must be positive or nothing changes, so (800, 0) keeps the 1024x1024 default.
	 */
	public void setMaxClipSize(int width, int height) {
		if (width > 0 && height > 0) {
			m_maxWidth = width;
			m_maxHeight = height;
		}
	}

	public void selectPhoto(final boolean as_square) {
		Log.d("Messiah Photo", String.format("Photo selectPhoto"));

		// When disabled, the native side is answered at once with an empty path and 0x0.
		if (!m_enable) {
			OnGetPhotoPathCallback("", 0, 0);
			return;
		}

		// Remembered for `onActivityResult`, which picks either a square crop or the source
		// image's aspect.
		m_asSquare = as_square;

		String strPickImage = m_activity.getResources().getString(R.string.messiah_pick_image);
		String strPickFromCamera = m_activity.getResources().getString(R.string.messiah_pick_from_camera);
		String strPickFromLibrary = m_activity.getResources().getString(R.string.messiah_pick_from_library);
		String strCancel = m_activity.getResources().getString(R.string.messiah_cancel);

		// Texts given to `setSelectPhotoText` replace the resource strings; a null keeps the
		// resource text.
		if (m_pick_image_text != null)
			strPickImage = m_pick_image_text;
		if (m_pick_from_camera_text != null)
			strPickFromCamera = m_pick_from_camera_text;
		if (m_pick_from_library_text != null)
			strPickFromLibrary = m_pick_from_library_text;
		if (m_cancel_text != null)
			strCancel = m_cancel_text;

		final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity).setTitle(strPickImage)
			.setIcon(R.drawable.ic_launcher)
			.setCancelable(true) // 设置是否可返回
			.setPositiveButton(strPickFromCamera, new DialogInterface.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The parent folder is made again in case it was removed after `initPath`.
					if (!m_captureFile.exists()) {
						File dirFile = m_captureFile.getParentFile();
						dirFile.mkdirs();
					}

					// The camera writes the full image to the capture file, and its result comes
					// back with REQUEST_CAPTURE.
					Uri uri = Uri.fromFile(m_captureFile);
					Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
					it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					Log.d("Messiah Photo", String.format("Photo messiah_pick_from_camera: %d", REQUEST_CAPTURE));
					m_activity.startActivityForResult(it, REQUEST_CAPTURE);
				}
			})
			.setNeutralButton(strPickFromLibrary, new DialogInterface.OnClickListener() { // 设置中立按钮并设置当按钮被点击时调用的事件监听器
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d("Messiah Photo", String.format("Photo messiah_pick_from_library"));

					// The gallery result comes back with Crop.REQUEST_PICK.
					Crop.pickImage(m_activity);
				}
			}).setNegativeButton(strCancel, new DialogInterface.OnClickListener() { // 设置消极按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

		// Old capture and crop files are deleted before the dialog shows, so the `exists` check in
		// `onActivityResult` only sees a file made by this selection.
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_cropFile.exists()) {
					m_cropFile.delete();
				}
				if (m_captureFile.exists()) {
					m_captureFile.delete();
				}
				builder.create().show();
			}
		});
	}

	/**
	 * Returns a power of two. For 4000x3000 and 1024x1024 the halves are 2000x1500: at 1 both fit,
	 * so it becomes 2; then 1500/2=750 falls below 1024, so it stops at 2 and the decode gives
	 * 2000x1500.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// If either side is already within its limit, 1 is returned and no sampling happens.
		if (height > reqHeight && width > reqWidth) {
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		Log.d("Messiah Photo", String.format("inSampleSize: %d", inSampleSize));
		return inSampleSize;
	}

	/**
	 * Static, so the texts apply to the next dialog whichever instance shows it.
	 */
	public static void setSelectPhotoText(String str_pick_image, String str_pick_from_camera, String str_pick_from_library, String str_cancel) {
		m_pick_image_text = str_pick_image;
		m_pick_from_camera_text = str_pick_from_camera;
		m_pick_from_library_text = str_pick_from_library;
		m_cancel_text = str_cancel;
	}

	/**
	 * Decodes only the bounds, so no pixels are loaded, and sets the crop aspect to the raw
	 * width:height, e.g. 4000x3000 gives withAspect(4000, 3000).
	 */
	public static Crop cropWithAspect(Context _context, Uri _imageUri, Crop _crop) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		InputStream iStream=_context.getContentResolver().openInputStream(_imageUri);
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(iStream, null, options);
		iStream.close();

		return _crop.withAspect(options.outWidth, options.outHeight);
	}

	/**
	 * The first pass reads only the size so that `calculateInSampleSize` can choose the sampling
	 * step; the second pass decodes at that step and may give null if the stream can't be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromUri(Context _context, Uri _imageUri, int reqWidth, int reqHeight) throws IOException
	{
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();

		InputStream iStream=_context.getContentResolver().openInputStream(_imageUri); // 先得到整张图片的大小，配置给options
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(iStream,null,options);
		iStream.close();

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight); // 缩放的比例缩放的比例，2表示缩小为1/2，4表示缩小为1/4
		options.inJustDecodeBounds = false;

		iStream=_context.getContentResolver().openInputStream(_imageUri); // 重新构造一个InputStream，否则异常
		bmp = BitmapFactory.decodeStream(iStream,null,options); // 重新读入图片
		iStream.close();

		return bmp;
	}

	/**
	 * Returns true when the request code belongs to this class, whatever the result code, so the
	 * host can tell the result was handled here.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;

		if (requestCode == REQUEST_CAPTURE) {
			Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
			result = true;

			if (resultCode == Activity.RESULT_OK) {
				Log.d("Messiah Photo", String.format("Photo CAPTURE: " + m_captureFile.getAbsolutePath() + "; " + m_cropFile.getAbsolutePath()));
				try {
					Uri input_uri = null;
					// If no capture file exists, no crop starts and the native side gets no
					// callback.
					if (m_captureFile.exists() && m_cropFile != null) {
						input_uri = Uri.fromFile(m_captureFile);
					}

					Uri output_uri = Uri.fromFile(m_cropFile);
					if (input_uri != null && output_uri != null) {
						Crop cp = new Crop(input_uri);
						if (cp != null)
							cp = cp.output(output_uri);

						if (cp != null)
						{
							if (m_asSquare) {
								cp = cp.asSquare();
							}
							else {
								// A non-square crop keeps the source image's own aspect ratio.
								cp = cropWithAspect(m_activity, input_uri, cp);
							}
						}
						if (cp != null) {
							// The crop's result comes back with Crop.REQUEST_CROP.
							cp.start(m_activity);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == Crop.REQUEST_PICK) {
			Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
			result = true;

			// 选择图片库
			if (resultCode == Activity.RESULT_OK) {
				Log.d("Messiah Photo", String.format("Photo PICK: " + m_cropFile.getAbsolutePath()));
				try {
					Uri input_uri = null;
					Uri output_uri = null;
					// The picked image's URI comes from the result intent; if the intent is null,
					// no crop starts.
					if (m_cropFile != null && data != null) {
						input_uri = data.getData();
						output_uri = Uri.fromFile(m_cropFile);
					}
					if (input_uri != null && output_uri != null) {
						Crop cp = new Crop(input_uri);
						if (cp != null)
							cp = cp.output(output_uri);

						if (cp != null)
						{
							if (m_asSquare) {
								cp = cp.asSquare();
							}
							else {
								cp = cropWithAspect(m_activity, input_uri, cp);
							}
						}
						if (cp != null) {
							cp.start(m_activity);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == Crop.REQUEST_CROP) {
			Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
			result = true;

			// 成功剪切
			if (resultCode == Activity.RESULT_OK) {
				try {
					Uri cropUri = Crop.getOutput(data);
					Bitmap bitmap = decodeSampledBitmapFromUri(m_activity, cropUri, m_maxWidth, m_maxHeight);
					// If the decode fails, this returns true without calling the native side.
					if (bitmap == null) {
						return result;
					}

					// The output always has the same name, photo.jpg, so each new photo replaces
					// the last.
					File targetFile = new File(m_pick_root, "photo.jpg");
					if (targetFile.exists()) targetFile.delete();
					String filePath = targetFile.getAbsolutePath();

					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					Log.d("Messiah Photo", String.format("Origin: %d %d %d", bitmap.getWidth(), bitmap.getHeight(), Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getRowBytes()*bitmap.getHeight() : bitmap.getByteCount()));
					// A side over its limit is clamped and the other side scaled with it, so the
					// aspect stays; e.g. a 1500x800 bitmap with 1024 limits becomes 1024x546.
					if (w > m_maxWidth) {
						h = h * m_maxWidth / w;
						w = m_maxWidth;
					}
					if (h > m_maxHeight) {
						w = w * m_maxHeight / h;
						h = m_maxHeight;
					}

					int quality = 100;
	                if (m_maxWidth > 256 && m_maxHeight > 256) {
	                	// Quality falls in a straight line with area, from 100 at or below 256x256
	                	// pixels to about 70 at the full max area. For 1024x546 with 1024x1024
	                	// limits: 1 + 0.3/983040*(65536-559104) ≈ 0.849, giving 84. The guard
	                	// keeps the divisor positive.
	                	quality = (int)(100 * Math.min(1, Math.max(0.7, 1 + (0.3/(m_maxWidth*m_maxHeight-256*256))*(256*256-w*h))));
	                }

	    	        // `createScaledBitmap` returns the source bitmap when the size is unchanged,
	    	        // hence the `equals` check before recycling it.
	    	        Bitmap bitmapCropped = Bitmap.createScaledBitmap(bitmap, w, h, true); // 按宽高压缩或放大

	    	        if (bitmap != null && !bitmap.equals(bitmapCropped) && !bitmap.isRecycled()) {
	    	            bitmap.recycle();
	    	        }

	    	        FileOutputStream bos = new FileOutputStream(targetFile);

	    	        // 按quality压缩为JPEG写入文件
	    	        bitmapCropped.compress(Bitmap.CompressFormat.JPEG, quality, bos);

	    	        if (bitmapCropped != null && !bitmapCropped.isRecycled()) {
	    	        	bitmapCropped.recycle();
	    	        }

					// The channel size is read before closing, so it logs the number of JPEG bytes
					// written.
					Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", filePath, w, h, quality, bos.getChannel().size()));
					bos.close();

					// Reports the final scaled size, which may be smaller than the cropped image.
					OnGetPhotoPathCallback(filePath, w, h);

					// The temporary capture and crop files are deleted only after a successful
					// save.
					if (m_captureFile.exists()) {
						m_captureFile.delete();
					}
					if (m_cropFile.exists()) {
						m_cropFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (resultCode == Crop.RESULT_ERROR) {
				// A crop error is only logged; the native side gets no callback.
				Log.d("Messiah Photo", String.format("Photo Crop Error: " + Crop.getError(data).getMessage()));
			}
		}
		return result;
	}

	public static Photo instance = null;

	public static native void OnGetPhotoPathCallback(String filePath, int width, int height);
    public static native void NativeRegisterClass();

	/**
	 * Static, so it is shared by all instances, and the last constructed Photo's activity is the
	 * one used.
	 */
	private static Activity m_activity = null;
	private static String m_pick_image_text = null;
	private static String m_pick_from_camera_text = null;
	private static String m_pick_from_library_text = null;
	private static String m_cancel_text = null;

    private String m_pick_root = null;
    private File m_captureFile = null;
    private File m_cropFile = null;
    private boolean m_enable = false;
    private boolean m_asSquare = true;
	/**
	 * Default size limits for the saved photo, changed through `setMaxClipSize`.
	 */
	private int m_maxWidth = 1024;
	private int m_maxHeight = 1024;
	/**
	 * Replaced in the constructor by the absolute value of this object's hash code.
	 */
	private int REQUEST_CAPTURE = 1;

	public Photo(Activity activity){
		m_activity = activity;
		instance = this;
		REQUEST_CAPTURE = Math.abs(this.hashCode());
		Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE: %d", REQUEST_CAPTURE));

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && m_activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
	    	// Runs only when both the device and the app's target SDK are Android N or later.
	    	detectFileUriExposure();
	    }
	}

	static {
		// Loads the native library before any native method here can be called.
		System.loadLibrary("Game");
	}
}
