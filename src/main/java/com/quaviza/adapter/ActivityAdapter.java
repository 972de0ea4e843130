/*
 * Binds activity records to list rows and reuses row views through a holder kept in each view's
 * tag. Each row gets a banner sized from the app-wide screen width, a status marker, a progress
 * value and an open-places count worked out from the record, and an image from the shared loader.
 */
package com.quaviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviza.http.ImageLoader;
import com.quaviza.model.ActivityModel;
import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;

import java.util.ArrayList;

public class ActivityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ActivityModel> activityModels;

	public ActivityAdapter(Context context, ArrayList<ActivityModel> activityModels) {
		this.context = context;
		this.activityModels = activityModels;
	}

	@Override
	public int getCount() {
		return activityModels.size();
	}

	@Override
	public ActivityModel getItem(int position) {
		return activityModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list's order or size changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and the id lookups happen only for a fresh row. A recycled row reuses the
		// holder from its tag, so each field set below must be set on every call to replace the
		// previous item's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.activityName = (TextView) convertView.findViewById(R.id.activity_name);
			viewHolder.activityImg = (ImageView) convertView.findViewById(R.id.activity_img);
			viewHolder.activityMarker = (ImageView) convertView.findViewById(R.id.activity_marker);
			viewHolder.activityProgressBar = (ProgressBar) convertView.findViewById(R.id.activity_progress_bar);
			viewHolder.activityPersonNum = (TextView) convertView.findViewById(R.id.activity_person_num);
			viewHolder.activityServiceTime = (TextView) convertView.findViewById(R.id.activity_service_time);
			viewHolder.activityTimeLeft = (TextView) convertView.findViewById(R.id.activity_time_left);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ActivityModel activityModel = getItem(position);

		// The banner is 17/18 of the screen width with a 34:13 shape, in integer steps from left
		// to right: a 1080 px screen gives 1020 wide and 1020*13/34 = 390 high.
		int width = LocalApplication.getInstance().screenW * 17 / 18;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width * 13 / 34);
		viewHolder.activityImg.setLayoutParams(lp);
		viewHolder.activityName.setText(activityModel.getName());

		// Codes 0 to 3 each choose a marker drawable; any other value sets nothing and leaves the
		// marker as it was.
		switch (activityModel.getRunStatus()) {
		case 0:// 招募中
			viewHolder.activityMarker.setBackgroundResource(R.drawable.icon_recruiting);
			break;
		case 1:// 进行中
			viewHolder.activityMarker.setBackgroundResource(R.drawable.icon_processing);
			break;
		case 2:// 已结束
			viewHolder.activityMarker.setBackgroundResource(R.drawable.icon_over);
			break;
		case 3:// 即将开始
			viewHolder.activityMarker.setBackgroundResource(R.drawable.icon_start_soon);
			break;

		default:
			break;
		}

		// 进度 = (总时长 - 剩余时间) / 总时长 * 100
		int percentage = (int) ((Float.valueOf(activityModel.getAllLegnthTime()) - Float.valueOf(activityModel
				.getCountDown())) / Float.valueOf(activityModel.getAllLegnthTime()) * 100);
		// Example: a total of 10 and a countdown of 4 give (10 - 4) / 10 * 100 = 60, and the int
		// cast truncates 33.3 to 33. The countdown text goes through Float.valueOf, which throws
		// NumberFormatException if it is not numeric.
		viewHolder.activityProgressBar.setProgress(percentage);

		// Open places are the recruit number minus the join number. A zero or negative result
		// shows as "0", so 20 recruited and 25 joined gives -5 and displays "0".
		int person = Integer.valueOf(activityModel.getRecruitNumber()) - Integer.valueOf(activityModel.getJoinNumber());

		viewHolder.activityPersonNum.setText(person > 0 ? String.valueOf(person) : "0");
		viewHolder.activityServiceTime.setText(activityModel.getLengthTime());
		viewHolder.activityTimeLeft.setText(activityModel.getCountDown());
		ImageLoader.loadImage(context, activityModel.getImgUrl(), viewHolder.activityImg, R.drawable.icon_default_adv);
		return convertView;
	}

	static class ViewHolder {
		TextView activityName;// 活动名称
		ImageView activityImg;// 宣传图片
		ImageView activityMarker;// 状态标识
		ProgressBar activityProgressBar;// 进度条
		TextView activityPersonNum;// 招募人数
		TextView activityServiceTime;// 每人服务时长
		TextView activityTimeLeft;// 剩余招募天数
	}
}
