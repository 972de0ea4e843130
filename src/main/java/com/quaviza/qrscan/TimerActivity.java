/*
 * Runs a check-in timer that keeps counting while the screen is away. onPause stores the elapsed
 * seconds and the wall-clock pause time for the current user, and onResume reads them back and
 * adds the gap. Each chronometer tick adds one to the shared counter and redraws it through
 * formatSeconds. The counter is compared with two stored limits given in minutes: a minimum that
 * must pass before check-out is allowed, and a total length after which an overtime notice and an
 * exit dialog appear.
 */
package com.quaviza.qrscan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import com.quaviza.cache.SharedUtils;
import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;
import com.quaviza.views.ToastMaker;
import com.quaviza.views.dialog.animation.BounceEnter.BounceTopEnter;
import com.quaviza.views.dialog.animation.SlideExit.SlideBottomExit;
import com.quaviza.views.dialog.dialog.listener.OnBtnClickL;
import com.quaviza.views.dialog.dialog.widget.NormalDialog;

public class TimerActivity extends BaseActivity implements View.OnClickListener{

	private Chronometer chronometer;
	private Button btncheckout;
	/**
	 * Elapsed seconds of the current check-in, shared by onResume, the tick listener, onPause,
	 * onClick and onBackPressed.
	 */
	private int second = 0;
	private long currentTime = 0;
	private long endTime = 0;
	/**
	 * Both limits are minutes read from per-user preferences and multiplied by 60 before they are
	 * compared with second.
	 */
	private float allLengthTime = 0;
	private float distance = 0;
	private String userFile;
	private TextView overTimeMsg;
	private TextView activeName;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_layout);

		userFile = LocalApplication.getInstance().user.getUserCode();
		setActionTitle(R.string.capture_success);
		String active = (String) SharedUtils.getData(this, "check_active_name", "");
		// Stored as a string; with the default "360" the overtime limit is 360 * 60 = 21600
		// seconds.
		allLengthTime = Float.valueOf((String)SharedUtils.getData(this, userFile, "all_length_time", "360"));//参加活动总时长
		// With the default "10", check-out needs more than 10 * 60 = 600 seconds.
		distance = Float.valueOf((String)SharedUtils.getData(this, userFile, "distance_active", "10"));//签到签离时间间隔
		overTimeMsg = (TextView) findViewById(R.id.id_tv_overtime);
		activeName = (TextView) findViewById(R.id.id_tv_activename);
		activeName.setText(active);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		btncheckout = (Button) findViewById(R.id.id_btn_checkout);

		btncheckout.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();

        // A stored count of 0 means there was no earlier pause, so the time since end_time_key is
        // only added when a count exists.
        second = (Integer) SharedUtils.getData(TimerActivity.this, userFile, "check_duration_key", 0);
        
        currentTime = System.currentTimeMillis();
        endTime = (Long) SharedUtils.getData(TimerActivity.this, userFile, "end_time_key", 0L);
        if(second != 0){
        	// Adds the whole seconds spent away; for example, a stored 120 and a pause 30500 ms
        	// ago give 120 + 30 = 150.
        	second += (int)((currentTime - endTime)/1000);
        	// The overtime notice is only checked here on resume; the ticks alone never make it
        	// visible.
        	if(second > (int)(allLengthTime * 60)){
        		overTimeMsg.setVisibility(View.VISIBLE);
        	}
        }
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// The count comes from this counter and not from the chronometer's base, so the
				// shown time includes the restored and away seconds.
				second++;
				chronometer.setText(formatSeconds(second));
			}
		});

		// Restarting from the current moment only sets when ticks fire; the text is overwritten
		// with second on every tick.
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The pause time is saved together with the count so that the next onResume can add the
		// time spent away.
		SharedUtils.saveData(this, userFile, "end_time_key", System.currentTimeMillis());
		SharedUtils.saveData(this, userFile, "check_duration_key",second);
	}

	/**
	 * Splits the seconds into hours, minutes and seconds and pads each value below 10 with a zero;
	 * 3725 becomes 01:02:05, and hours above 99 just take more digits.
	 */
	static public String formatSeconds(int seconds) {
		String hh = seconds / 3600 > 9 ? seconds / 3600 + "" : "0" + seconds / 3600;
		String mm = (seconds % 3600) / 60 > 9 ? (seconds % 3600) / 60 + "" : "0" + (seconds % 3600) / 60;
		String ss = (seconds % 3600) % 60 > 9 ? (seconds % 3600) % 60 + "" : "0" + (seconds % 3600) % 60;
		return hh + ":" + mm + ":" + ss;
	}
	@Override
	public void onClick(View v) {
		// Check-out needs strictly more than the minimum; at exactly 600 seconds with the default,
		// the toast is shown instead.
		if(second > (int)(distance * 60)){
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);			
			// REORDER_TO_FRONT brings an existing capture screen forward rather than stacking a
			// new one, and the timer then closes.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
		}else{
			// The toast quotes the minimum in whole minutes, since the int cast drops any
			// fraction.
			ToastMaker.showShortToast("您签到时间小于" + (int) distance +"分钟，无法签离!");
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	@Override
	public void onBackPressed() {
		// Past the total length, leaving needs a confirmation; below it, back works normally and
		// the stored state stays for the next resume.
		if(second > (int)(allLengthTime * 60)){
			showExitDialog();
		}else{
			super.onBackPressed();
		}

	}
	private void showExitDialog() {
		final NormalDialog dialog = new NormalDialog(this);
		dialog.isTitleShow(false)
				.bgColor(Color.parseColor("#ffffff"))
				.cornerRadius(5)
				.content("您的签到已超时，确认是否取消本次签到计时?")
				.contentGravity(Gravity.CENTER)
				.contentTextColor(Color.parseColor("#000000"))
				.dividerColor(Color.parseColor("#222222"))
				.btnTextSize(15.5f, 15.5f)
				.btnTextColor(Color.parseColor("#000000"), Color.parseColor("#000000"))
				.btnPressColor(Color.parseColor("#2B2B2B"))
				.widthScale(0.85f)
				.showAnim(new BounceTopEnter())
				.dismissAnim(new SlideBottomExit())
				.show();

		// The first button only closes the screen and keeps the stored count and pause time, so
		// the timer continues on return.
		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				finish();
			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				// The second button zeroes both stored values and clears the check-in flag before
				// closing, which discards this check-in.
				SharedUtils.saveData(TimerActivity.this, userFile, "end_time_key", 0L);
				SharedUtils.saveData(TimerActivity.this, userFile, "check_duration_key",0);
				SharedUtils.saveData(TimerActivity.this, userFile, "is_check_key", false);
				finish();
			}
		});
	}


}
