/*
 * Shows the result of a check-out: a title and a service-duration line, both read as string extras
 * from the launching intent under "check_out_title" and "check_out_msg".
 */
package com.quaviza.qrscan;

import android.os.Bundle;
import android.widget.TextView;

import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.R;

public class ScanResultActivity extends BaseActivity {

	private TextView title;
	private TextView msg;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanresult_layout);

		title = (TextView) findViewById(R.id.id_tv_title);
		msg = (TextView) findViewById(R.id.id_tv_msg);
		title.setText(getIntent().getStringExtra("check_out_title"));
		// The extra is placed between a duration label and an hours unit, so the sender must pass
		// the hours as text.
		msg.setText("本次服务时长: "+getIntent().getStringExtra("check_out_msg") + "小时");

	}
}
