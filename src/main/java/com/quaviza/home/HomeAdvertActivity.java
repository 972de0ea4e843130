/*
 * Shows the home advert detail screen by setting its layout on top of BaseActivity's setup, with
 * no logic of its own.
 */
package com.quaviza.home;

import android.os.Bundle;

import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.R;

/**
 * 首页广告详情，所有图片都在布局中
 * 
 */
public class HomeAdvertActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_advert_layout);
	}
}
