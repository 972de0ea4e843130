/*
 * Tests the scan tab and the volunteer check-in timer. Logged out, a tap on the tab leads to
 * login. Logged in, the tab opens the capture page, whose camera is fed a synthetic QR frame
 * holding a JSON check-in code, and a valid code opens the timer page. Time moves on by idling
 * Robolectric's main looper. The check-in flag is read back from SharedUtils, and it decides
 * whether the tab opens the timer or the capture page.
 */
package com.quaviza.nbvolunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaviza.cache.SharedUtils;
import com.quaviza.login.LoginActivity;
import com.quaviza.qrscan.CaptureActivity;
import com.quaviza.qrscan.ScanResultActivity;
import com.quaviza.qrscan.TimerActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ScanTest extends AppTest {

	@Test
	public void loggedOutTheScanTabAsksForALogin() {
		MainActivity main = launch();
		main.findViewById(R.id.tab_scan).performClick();
		assertEquals(main.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		next(LoginActivity.class);
	}

	@Test
	public void aCheckInCodeInFrontOfTheBackCameraStartsTheTimer() throws Exception {
		MainActivity main = loggedIn();
		// With no back camera, the capture page still opens but toasts the camera failure.
		backCamera(false);
		main.findViewById(R.id.tab_scan).performClick();
		CaptureActivity capture = next(CaptureActivity.class);
		assertEquals(capture.getString(R.string.capture_camera_failed), ShadowToast.getTextOfLatestToast());
		close(capture);

		backCamera(true);
		main.findViewById(R.id.tab_scan).performClick();
		capture = next(CaptureActivity.class);
		// A QR code that is not a check-in code is refused with a toast, and the capture page
		// stays open for another try.
		show(capture, "http://www.volunteer.example/");
		assertEquals(capture.getString(R.string.capture_decode_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(capture.isFinishing());
		show(capture, code("社区环境清洁", 120, 0));
		TimerActivity timer = next(TimerActivity.class);
		assertEquals("社区环境清洁", text(timer, R.id.id_tv_activename));
		// 75 seconds on the looper clock show as 00:01:15 on the chronometer.
		pass(Duration.ofSeconds(75));
		assertEquals("00:01:15", text(timer, R.id.chronometer));
	}

	@Test
	public void checkedInTheScanTabShowsTheTimerAndAScanAfterTheMinimumTimeChecksOut() throws Exception {
		MainActivity main = loggedIn();
		// The code gives a 120-minute total and, in its Distance field, a 5-minute minimum.
		TimerActivity timer = checkIn(main, code("社区环境清洁", 120, 5));
		pass(Duration.ofSeconds(30));
		// Leaving the timer keeps the check-in, so the scan tab opens the timer again instead of
		// the capture page.
		timer.onBackPressed();
		close(timer);

		main.findViewById(R.id.tab_scan).performClick();
		timer = next(TimerActivity.class);
		// At about 30 seconds the check-out is refused because 5 minutes have not passed, and the
		// timer stays open.
		timer.findViewById(R.id.id_btn_checkout).performClick();
		assertEquals("您签到时间小于5分钟，无法签离!", ShadowToast.getTextOfLatestToast());
		assertFalse(timer.isFinishing());
		// After 6 more minutes the check-out is allowed. It goes through a fresh scan of the same
		// code, which opens the result page.
		pass(Duration.ofMinutes(6));
		timer.findViewById(R.id.id_btn_checkout).performClick();
		close(timer);
		show(next(CaptureActivity.class), code("社区环境清洁", 120, 5));
		ScanResultActivity result = next(ScanResultActivity.class);
		assertEquals("社区环境清洁", text(result, R.id.id_tv_title));
		// The timer ran 30 s plus 6 min, about 6.5 minutes, which shows as 0.1 hours.
		assertEquals("本次服务时长: 0.1小时", text(result, R.id.id_tv_msg));

		// Once checked out, the flag is cleared and the tab opens the capture page again.
		assertFalse(checkedIn());
		main.findViewById(R.id.tab_scan).performClick();
		next(CaptureActivity.class);
	}

	@Test
	public void pastItsTotalTimeTheTimerShowsOvertimeAndBackCancelsTheCheckIn() throws Exception {
		MainActivity main = loggedIn();
		// With a 1-minute total, the overtime notice is still hidden at 30 s and shows at 70 s.
		TimerActivity timer = checkIn(main, code("社区环境清洁", 1, 0));
		pass(Duration.ofSeconds(30));
		returnTo(timer);
		assertEquals(View.GONE, timer.findViewById(R.id.id_tv_overtime).getVisibility());
		pass(Duration.ofSeconds(40));
		returnTo(timer);
		assertEquals(View.VISIBLE, timer.findViewById(R.id.id_tv_overtime).getVisibility());

		// Back while overtime asks whether to cancel the check-in. Confirming finishes the timer
		// and clears the flag.
		timer.onBackPressed();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(Arrays.asList("您的签到已超时，确认是否取消本次签到计时?", "取消", "确定"), texts(dialog));
		button(dialog, "确定").performClick();
		assertTrue(timer.isFinishing());
		assertFalse(checkedIn());
		main.findViewById(R.id.tab_scan).performClick();
		next(CaptureActivity.class);
	}

	private static MainActivity loggedIn() {
		MainActivity main = launch();
		login(main, "zhangsan", "123456");
		returnTo(main);
		return main;
	}

	/** A check-in code as an activity site shows it: total and minimum time in minutes. */
	private static String code(String name, int allLengthTime, int distance) {
		// The name is inserted without escaping, so it must hold no quote or backslash. Both times
		// go into the JSON as strings.
		return "{\"ActivityId\":\"101\",\"Name\":\"" + name + "\",\"AllLengthTime\":\"" + allLengthTime
				+ "\",\"Distance\":\"" + distance + "\"}";
	}

	private static TimerActivity checkIn(MainActivity main, String code) throws Exception {
		main.findViewById(R.id.tab_scan).performClick();
		show(next(CaptureActivity.class), code);
		return next(TimerActivity.class);
	}

	private static boolean checkedIn() {
		// Reads the check-in flag stored under the current user's code, and gives false when it
		// was never set.
		return (Boolean) SharedUtils.getData(app(), LocalApplication.getInstance().user.getUserCode(), "is_check_key",
				false);
	}

	private static void pass(Duration time) {
		// Moves the main looper's clock on by the given time and runs everything that falls due in
		// between.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Puts a QR code of the text in front of the camera: one NV21 preview frame. */
	private static void show(CaptureActivity capture, String text) throws Exception {
		// Reads the camera from the capture page's private field named camera, so that field must
		// exist and already hold an open camera.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// An NV21 frame is a width-by-height luminance plane followed by half as many interleaved
		// chroma bytes: 640x480 gives 307200 + 153600 = 460800 bytes. Filling every byte with 255
		// gives a white background.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Dark modules are written as luminance 0 into the Y plane, 50 pixels in from
					// the top-left corner. The preview must therefore be at least 350 pixels each
					// way, or a module runs past its row or past the plane.
					frame[(y + 50) * size.width + x + 50] = 0;
				}
			}
		}
		// Delivers the frame to the preview callback the capture page registered, then idles so
		// that decoding and its result can run.
		shadowOf(camera).invokePreviewCallback(frame);
		idle();
	}
}
