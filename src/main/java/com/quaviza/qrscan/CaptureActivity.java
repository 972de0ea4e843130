/*
 * Scans QR codes from the back camera and turns a scanned check-in code into a check-in or a
 * check-out. onResume opens the camera and onPause releases it, while the preview starts from
 * onResume or surfaceChanged, whichever comes once both camera and surface exist. Each preview
 * frame is decoded with ZXing, and new text goes to handleDecode, which flips a per-user check
 * state in preferences and opens the next screen. The flash box drives the torch while the camera
 * is open.
 */
package com.quaviza.qrscan;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quaviza.cache.SharedUtils;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.views.ToastMaker;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码签到/签离
 * 
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private SurfaceHolder surfaceHolder;
	/**
	 * Set and cleared by the surface callbacks; onResume reads it to know whether it may start the
	 * preview itself.
	 */
	private boolean hasSurface = false;
	private CheckBox flashBox;
	private Camera camera;
	/**
	 * Read from the camera on each open; frames come in these dimensions, so decoding needs them.
	 */
	private Camera.Size previewSize;
	private QRCodeReader reader = new QRCodeReader();
	/**
	 * The last decoded text, so a code that stays in view is handled once, not on every frame.
	 */
	private String lastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// The layout has its own back button.
		getActionBar().hide();
		surfaceHolder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
		surfaceHolder.addCallback(this);
		flashBox = (CheckBox) findViewById(R.id.cb_capture_flash);
		flashBox.setOnCheckedChangeListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first back camera, as Camera.open() picks it.
		camera = null;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Example: with camera 0 facing front and camera 1 facing back, camera 1 is opened.
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				try {
					camera = Camera.open(id);
				} catch (RuntimeException e) {
					// 相机被占用或没有权限
				}
				// The loop stops at the first back camera even when opening it fails, which leaves
				// camera null.
				break;
			}
		}
		if (camera == null) {
			ToastMaker.showShortToast(R.string.capture_camera_failed);
			finish();
			return;
		}
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		// When the surface is not ready yet, surfaceChanged starts the preview.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Turns the torch off with the camera, so the box matches it on resume.
			flashBox.setChecked(false);
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 竖屏显示预览
		camera.setDisplayOrientation(90);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * The Y plane at the start of an NV21 frame is the grayscale image that is decoded.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop is the whole frame, unmirrored; display orientation does not rotate the frame
		// data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height, 0, 0,
				previewSize.width, previewSize.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Rejected text is remembered too, so a wrong code held in view toasts once, not once
			// per frame.
			if (!text.equals(lastText)) {
				lastText = text;
				// Frames stop once a check-in code is handled, so it is not handled again before
				// onPause.
				if (handleDecode(text)) {
					camera.setPreviewCallback(null);
				}
			}
		} catch (ReaderException e) {
			// 本帧没有二维码，继续扫描
		}
	}

	/**
	 * Handles a check-in code {"ActivityId","Name","AllLengthTime","Distance"} (times in minutes)
	 * and returns true. Any other text toasts and returns false, and scanning goes on.
	 */
	boolean handleDecode(String text) {
		String name;
		float allLengthTime;
		float distance;
		try {
			JSONObject code = new JSONObject(text);
			name = code.getString("Name");
			allLengthTime = (float) code.getDouble("AllLengthTime");
			distance = (float) code.getDouble("Distance");
		} catch (JSONException e) {
			ToastMaker.showShortToast(R.string.capture_decode_failed);
			return false;
		}
		// The user code names the preferences file, so every user has a separate check state.
		String userFile = LocalApplication.getInstance().user.getUserCode();
		if (!(Boolean) SharedUtils.getData(this, userFile, "is_check_key", false)) {
			// 签到: TimerActivity reads these keys and starts counting from now.
			SharedUtils.saveData(this, "check_active_name", name);
			// Time and distance are saved as strings, so readers must parse them back.
			SharedUtils.saveData(this, userFile, "all_length_time", String.valueOf(allLengthTime));
			SharedUtils.saveData(this, userFile, "distance_active", String.valueOf(distance));
			SharedUtils.saveData(this, userFile, "check_duration_key", 0);
			SharedUtils.saveData(this, userFile, "end_time_key", System.currentTimeMillis());
			SharedUtils.saveData(this, userFile, "is_check_key", true);
			openActivity(TimerActivity.class);
		} else {
			// 签离: the counted seconds plus the time since TimerActivity last saved them.
			int duration = (Integer) SharedUtils.getData(this, userFile, "check_duration_key", 0);
			long endTime = (Long) SharedUtils.getData(this, userFile, "end_time_key", 0L);
			// Example: 1800 saved seconds and an end_time_key 600000 ms ago give 1800 + 600 = 2400
			// seconds; any part second of the gap is dropped.
			long seconds = duration + (System.currentTimeMillis() - endTime) / 1000;
			// All three keys are reset, so the next scan is a check-in again.
			SharedUtils.saveData(this, userFile, "is_check_key", false);
			SharedUtils.saveData(this, userFile, "check_duration_key", 0);
			SharedUtils.saveData(this, userFile, "end_time_key", 0L);
			Bundle bundle = new Bundle();
			bundle.putString("check_out_title", (String) SharedUtils.getData(this, "check_active_name", ""));
			// Hours with one decimal: 2400 / 3600 = 0.67, shown as "0.7", with the decimal mark of
			// the default locale.
			bundle.putString("check_out_msg", String.format("%.1f", seconds / 3600f));
			openActivity(ScanResultActivity.class, bundle);
		}
		// The scanner closes behind the next screen, and onPause then releases the camera.
		finish();
		return true;
	}

	/**
	 * 闪光灯开关
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// onPause's setChecked(false) also lands here while camera is still open, so the torch
		// goes off before release. With no camera open, a change of the box leaves the hardware
		// alone.
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(isChecked ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}

	@Override
	public void onClick(View v) {
		// The only click source is the layout's back button.
		finish();
	}
}
