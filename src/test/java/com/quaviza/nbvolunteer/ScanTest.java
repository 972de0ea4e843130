package com.quaviza.nbvolunteer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaviza.qrscan.CaptureActivity;
import com.quaviza.qrscan.ScanResultActivity;
import com.quaviza.qrscan.TimerActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ScanTest extends AppTest {

	private static final String CODE = "{\"ActivityId\":\"101\",\"Name\":\"社区环境清洁\",\"AllLengthTime\":\"120\",\"Distance\":\"0\"}";

	@Test
	public void scanningAnActivityCodeChecksInAndScanningAgainChecksOut() throws Exception {
		MainActivity main = launch();
		login(main, "zhangsan", "123456");
		returnTo(main);

		main.findViewById(R.id.tab_scan).performClick();
		CaptureActivity capture = next(CaptureActivity.class);
		show(capture, "not a check-in code");
		assertEquals(capture.getString(R.string.capture_decode_failed), ShadowToast.getTextOfLatestToast());
		show(capture, CODE);
		TimerActivity timer = next(TimerActivity.class);
		assertEquals("社区环境清洁", text(timer, R.id.id_tv_activename));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		timer.findViewById(R.id.id_btn_checkout).performClick();
		show(next(CaptureActivity.class), CODE);
		ScanResultActivity result = next(ScanResultActivity.class);
		assertEquals("社区环境清洁", text(result, R.id.id_tv_title));
		assertEquals("本次服务时长: 0.0小时", text(result, R.id.id_tv_msg));

		main.findViewById(R.id.tab_scan).performClick();
		next(CaptureActivity.class);
	}

	/** Puts a QR code of the text in front of the camera: one NV21 preview frame. */
	private static void show(CaptureActivity capture, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					frame[(y + 50) * size.width + x + 50] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		idle();
	}
}
