/*
 * Binds post records, held as activity records, to list rows. Each row has a banner, a status
 * marker, a progress bar, hours per session, a score and days left. Rows are reused through a
 * holder kept in each view's tag. The banner is sized from the app-wide screen width, and the
 * image comes from the shared loader.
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

public class PostAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference as given and read directly by getCount and getItem.
	 */
	private ArrayList<ActivityModel> postModels;

	public PostAdapter(Context context, ArrayList<ActivityModel> postModels) {
		this.context = context;
		this.postModels = postModels;
	}

	@Override
	public int getCount() {
		return postModels.size();
	}

	@Override
	public ActivityModel getItem(int position) {
		return postModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.post_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.postName = (TextView) convertView.findViewById(R.id.post_name);
			viewHolder.postImg = (ImageView) convertView.findViewById(R.id.post_img);
			viewHolder.postMarker = (ImageView) convertView.findViewById(R.id.post_marker);
			viewHolder.postProgressBar = (ProgressBar) convertView.findViewById(R.id.post_progress_bar);
			viewHolder.postServiceTime = (TextView) convertView.findViewById(R.id.post_service_time);
			viewHolder.postScore = (TextView) convertView.findViewById(R.id.post_score);
			viewHolder.postTimeLeft = (TextView) convertView.findViewById(R.id.post_time_left);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ActivityModel postModel = getItem(position);

		viewHolder.postName.setText(postModel.getName());

		// The banner is 17/18 of the screen width, with height = width*13/34 in integer steps, so
		// a 1080 px screen gives 1020 by 390.
		int width = LocalApplication.getInstance().screenW * 17 / 18;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width * 13 / 34);
		viewHolder.postImg.setLayoutParams(lp);

		// Codes 0 to 3 each pick a marker; any other value sets none and keeps whatever background
		// the view already had.
		switch (postModel.getRunStatus()) {
		case 0:// 招募中
			viewHolder.postMarker.setBackgroundResource(R.drawable.icon_recruiting);
			break;
		case 1:// 进行中
			viewHolder.postMarker.setBackgroundResource(R.drawable.icon_processing);
			break;
		case 2:// 已结束
			viewHolder.postMarker.setBackgroundResource(R.drawable.icon_over);
			break;
		case 3:// 即将开始
			viewHolder.postMarker.setBackgroundResource(R.drawable.icon_start_soon);
			break;

		default:
			break;
		}

		// 进度 = (总时长 - 剩余时间) / 总时长 * 100
		int percentage = (int) ((Float.valueOf(postModel.getAllLegnthTime()) - Float.valueOf(postModel.getCountDown()))
				/ Float.valueOf(postModel.getAllLegnthTime()) * 100);
		// Example: a total of 10 and a countdown of 4 give (10 - 4) / 10 * 100 = 60, and the int
		// cast truncates 33.3 to 33. The countdown text must be numeric, or Float.valueOf throws
		// NumberFormatException.
		viewHolder.postProgressBar.setProgress(percentage);

		// Score, hours and days left go to setText as returned, with no arithmetic, unlike the
		// progress value above.
		viewHolder.postScore.setText(postModel.getScore());
		viewHolder.postServiceTime.setText(postModel.getLengthTime());
		viewHolder.postTimeLeft.setText(postModel.getCountDown());
		ImageLoader.loadImage(context, postModel.getImgUrl(), viewHolder.postImg, R.drawable.icon_default_adv);
		return convertView;
	}

	static class ViewHolder {
		TextView postName;// 岗位名称
		ImageView postImg;// 宣传图片
		ImageView postMarker;// 状态标识
		ProgressBar postProgressBar;// 进度条
		TextView postServiceTime;// 每次服务时长
		TextView postScore;// 活动分数
		TextView postTimeLeft;// 剩余招募天数
	}
}
