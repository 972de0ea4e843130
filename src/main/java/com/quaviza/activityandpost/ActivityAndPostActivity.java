/*
 * Switches one container between an activity list and a post list from a radio group placed in the
 * action bar. onCreate picks the first tab from the intent's "tab_id" extra, checks its button and
 * shows it, and after that the group's listener calls showTab on each change. showTab keeps both
 * fragments in fields, creating each one lazily and hiding the other, so each list survives tab
 * switches.
 */
package com.quaviza.activityandpost;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quaviza.nbvolunteer.BaseActivity;
import com.quaviza.nbvolunteer.R;

/**
 * 活动/岗位列表，由ActionBar上的单选按钮切换
 * 
 */
public class ActivityAndPostActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Null until its tab is first shown; after that the same instance is only hidden and shown.
	 */
	private ActivityFragment activityFragment;
	private PostFragment postFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_and_post_layout);
		// The switch replaces the title view that BaseActivity put in the action bar.
		getActionBar().setCustomView(R.layout.activity_post_switch_actionbar);
		RadioButton activityRb = (RadioButton) getActionBar().getCustomView().findViewById(R.id.id_activity_rb);
		RadioButton postRb = (RadioButton) getActionBar().getCustomView().findViewById(R.id.id_post_rb);
		// tab_id 1 opens the post tab, anything else the activity tab.
		boolean showPost = getIntent().getIntExtra("tab_id", 0) == 1;
		(showPost ? postRb : activityRb).setChecked(true);
		// The listener is set after the first check, so the first tab is shown once, here.
		((RadioGroup) activityRb.getParent()).setOnCheckedChangeListener(this);
		showTab(showPost);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the post button, such as the activity button, shows the activity tab.
		showTab(checkedId == R.id.id_post_rb);
	}

	/**
	 * Each fragment is added the first time it is shown and only hidden after that, so its list
	 * and filters stay as they were when switching back.
	 */
	private void showTab(boolean showPost) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (showPost) {
			if (activityFragment != null) transaction.hide(activityFragment);
			if (postFragment == null) {
				postFragment = new PostFragment();
				transaction.add(R.id.fragment_container, postFragment);
			} else {
				transaction.show(postFragment);
			}
		} else {
			if (postFragment != null) transaction.hide(postFragment);
			if (activityFragment == null) {
				activityFragment = new ActivityFragment();
				transaction.add(R.id.fragment_container, activityFragment);
			} else {
				transaction.show(activityFragment);
			}
		}
		// One transaction holds both the hide and the add or show, so the two fragments switch
		// together.
		transaction.commit();
	}
}
