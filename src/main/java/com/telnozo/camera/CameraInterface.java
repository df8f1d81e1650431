package com.telnozo.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The back camera for scanning a real board: open, preview on a surface, and save the newest
 * preview frame as a JPEG whose path is broadcast as "cameraservice" / "thumbPath" (GameEngine
 * scans and deletes it). Without a camera every call does nothing.
 */
public class CameraInterface implements Camera.PreviewCallback {
	private static final String TAG = "CameraInterface";
	private static CameraInterface mCameraInterface;

	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

	private Context mContext;
	private Camera mCamera;
	private boolean isPreviewing = false;
	private Camera.Size mPreviewSize;
	private byte[] mLastFrame;

	private CameraInterface(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized CameraInterface getInstance(Context context) {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface(context);
		}
		return mCameraInterface;
	}

	/** Pictures are saved and announced through this context; the last frame is dropped. */
	public synchronized void initRender(Context context) {
		mContext = context.getApplicationContext();
		mLastFrame = null;
	}

	public void doOpenCamera(CamOpenOverCallback callback) {
		synchronized (this) {
			if (mCamera == null) {
				try {
					mCamera = Camera.open();
				} catch (RuntimeException e) {
					Log.e(TAG, "no camera", e);
				}
			}
			if (mCamera == null) {
				return;
			}
		}
		callback.cameraHasOpened();
	}

	/** previewRate = screen height / width; the preview size with the nearest width / height is used. */
	public synchronized void doStartPreView(SurfaceHolder holder, float previewRate) {
		if (mCamera == null || isPreviewing || holder.getSurface() == null || !holder.getSurface().isValid()) {
			return;
		}
		try {
			Camera.Parameters params = mCamera.getParameters();
			Camera.Size best = params.getPreviewSize();
			for (Camera.Size s : params.getSupportedPreviewSizes()) {
				if (Math.abs((float) s.width / s.height - previewRate) < Math.abs((float) best.width / best.height - previewRate)) {
					best = s;
				}
			}
			params.setPreviewSize(best.width, best.height);
			params.setPreviewFormat(ImageFormat.NV21);
			mCamera.setParameters(params);
			mPreviewSize = best;
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
			isPreviewing = true;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "preview", e);
		}
	}

	public synchronized void doStopCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		isPreviewing = false;
		mLastFrame = null;
	}

	/** Size of the saved pictures (the preview frames), x = width; 0,0 before the preview runs. */
	public synchronized Point doGetPrictureSize() {
		return mPreviewSize == null ? new Point(0, 0) : new Point(mPreviewSize.width, mPreviewSize.height);
	}

	@Override
	public synchronized void onPreviewFrame(byte[] data, Camera camera) {
		mLastFrame = data;
	}

	/** Saves the newest preview frame and broadcasts its path; nothing while no frame has come. */
	public void getPreviewBitmap() {
		byte[] frame;
		Camera.Size size;
		synchronized (this) {
			frame = mLastFrame;
			size = mPreviewSize;
			mLastFrame = null;
		}
		if (frame == null || size == null) {
			return;
		}
		File file = JFileUtil.newPictureFile(mContext);
		try (OutputStream out = new FileOutputStream(file)) {
			new YuvImage(frame, ImageFormat.NV21, size.width, size.height, null)
					.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
		} catch (IOException e) {
			Log.e(TAG, "save preview", e);
			return;
		}
		Intent intent = new Intent("cameraservice");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("thumbPath", file.getAbsolutePath());
		mContext.sendBroadcast(intent);
	}
}
