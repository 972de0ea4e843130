/*
 * Binds activity records to home-screen rows where one layout serves two kinds of item. The type
 * field picks the marker and decides what the three stat rows show. Type 0 shows open places,
 * hours per person and days left. Type 1 shows hours per session, a score with no unit, and days
 * left. Banner sizing and the progress value are computed for every item, and views are reused
 * through a holder kept in the tag.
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
import com.quaviza.views.RoundImageView;

import java.util.ArrayList;

public class HomeActivityAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ActivityModel> activityModels;

	public HomeActivityAdapter(Context context, ArrayList<ActivityModel> activityModels) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The image, marker, progress bar and nine stat text views are looked up only when a row
		// is inflated; recycled rows take the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_activity_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.activityName = (TextView) convertView.findViewById(R.id.activity_name);
			viewHolder.activityImg = (RoundImageView) convertView.findViewById(R.id.activity_img);
			viewHolder.activityMarker = (ImageView) convertView.findViewById(R.id.activity_marker);
			viewHolder.activityProgressBar = (ProgressBar) convertView.findViewById(R.id.activity_progress_bar);

			viewHolder.firstContent = (TextView) convertView.findViewById(R.id.activity_first_content);
			viewHolder.firstUnit = (TextView) convertView.findViewById(R.id.activity_first_unit);
			viewHolder.firstDescription = (TextView) convertView.findViewById(R.id.activity_first_description);

			viewHolder.secondContent = (TextView) convertView.findViewById(R.id.activity_second_content);
			viewHolder.secondUnit = (TextView) convertView.findViewById(R.id.activity_second_unit);
			viewHolder.secondDescription = (TextView) convertView.findViewById(R.id.activity_second_description);
			// 第三行
			viewHolder.thirdContent = (TextView) convertView.findViewById(R.id.activity_third_content);
			viewHolder.thirdUnit = (TextView) convertView.findViewById(R.id.activity_third_unit);
			viewHolder.thirdDescription = (TextView) convertView.findViewById(R.id.activity_third_description);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ActivityModel activityModel = getItem(position);

		// Same sizing as the other list rows: 17/18 of the screen width, then height =
		// width*13/34, so a 1080 px screen gives 1020 by 390.
		int width = LocalApplication.getInstance().screenW * 17 / 18;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width * 13 / 34);
		viewHolder.activityImg.setLayoutParams(lp);
		viewHolder.activityName.setText(activityModel.getName());

		// Type 0:活动 1：岗位
		switch (activityModel.getType()) {
		case 0:// 活动
			viewHolder.activityMarker.setBackgroundResource(R.drawable.icon_home_activity_marker);
			// Open places are recruit minus join; zero or less shows as "0", so 20 recruited and
			// 25 joined displays "0".
			int person = Integer.valueOf(activityModel.getRecruitNumber()) - Integer.valueOf(activityModel.getJoinNumber());
			
			viewHolder.firstContent.setText(person > 0 ? String.valueOf(person) : "0");
			viewHolder.secondContent.setText(activityModel.getLengthTime());
			viewHolder.thirdContent.setText(activityModel.getCountDown());

			viewHolder.firstUnit.setText(R.string.unit_person);
			viewHolder.firstDescription.setText(R.string.service_person_need);
			viewHolder.secondUnit.setText(R.string.unit_hour);
			// Made visible again because the type 1 branch hides this unit and the row may be
			// reused.
			viewHolder.secondUnit.setVisibility(View.VISIBLE);
			viewHolder.secondDescription.setText(R.string.service_time);
			viewHolder.thirdUnit.setText(R.string.unit_day);
			viewHolder.thirdDescription.setText(R.string.time_left);
			break;
		case 1:// 岗位
			viewHolder.activityMarker.setBackgroundResource(R.drawable.icon_home_post_marker);
			viewHolder.firstContent.setText(activityModel.getLengthTime());
			// The score fills the second row; its unit view is hidden below, so no unit label
			// follows the number.
			viewHolder.secondContent.setText(activityModel.getScore());
			viewHolder.thirdContent.setText(activityModel.getCountDown());

			viewHolder.firstUnit.setText(R.string.unit_hour);
			viewHolder.firstDescription.setText(R.string.once_service_time);
			viewHolder.secondUnit.setVisibility(View.GONE);
			viewHolder.secondDescription.setText(R.string.get_score);
			viewHolder.thirdUnit.setText(R.string.unit_day);
			viewHolder.thirdDescription.setText(R.string.time_left);
			break;

		default:
			break;
		}
				// 进度 = (总时长 - 剩余时间) / 总时长 * 100
				int percentage = (int) ((Float.valueOf(activityModel.getAllLegnthTime()) - Float.valueOf(activityModel
						.getCountDown())) / Float.valueOf(activityModel.getAllLegnthTime()) * 100);
				// Progress runs for both types after the switch. A total of 10 with a countdown of
				// 4 gives 60, and the int cast truncates 33.3 to 33. A non-numeric countdown text
				// makes Float.valueOf throw NumberFormatException.
				viewHolder.activityProgressBar.setProgress(percentage);
		ImageLoader.loadImage(context, activityModel.getImgUrl(), viewHolder.activityImg, R.drawable.icon_default_adv);
		return convertView;
	}

	static class ViewHolder {
		TextView activityName;// 活动名称
		/**
		 * The lookup casts to RoundImageView, so the view with this id in the layout must be of
		 * that type or a ClassCastException is thrown.
		 */
		RoundImageView activityImg;// 宣传图片
		ImageView activityMarker;// 状态标识
		ProgressBar activityProgressBar;// 进度条

		TextView firstContent;// 第一行内容
		TextView firstUnit;// 第一行单位
		TextView firstDescription;// 第一行描述
		TextView secondContent;// 第二行内容
		TextView secondUnit;// 第二行单位
		TextView secondDescription;// 第二行描述
		TextView thirdContent;// 第三行内容
		TextView thirdUnit;// 第三行单位
		TextView thirdDescription;// 第三行描述
	}
}
