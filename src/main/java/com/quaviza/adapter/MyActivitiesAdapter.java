/*
 * Binds a user's activities to rows showing a thumbnail, a name, a start time and a coloured
 * status label. The start-time string goes through converTime, which reads it as a UTC+8
 * wall-clock time and writes it back at minute precision. Views are reused through a holder kept
 * in each row's tag.
 */
package com.quaviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaviza.model.ActivityModel;
import com.quaviza.nbvolunteer.R;
import com.quaviza.views.RoundImageView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class MyActivitiesAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ActivityModel> activityModels;

	public MyActivitiesAdapter(Context context, ArrayList<ActivityModel> activityModels) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_activity_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.myActivityImg = (RoundImageView) convertView.findViewById(R.id.my_activity_img);
			viewHolder.myActivityName = (TextView) convertView.findViewById(R.id.my_activity_name);
			viewHolder.myActivityTime = (TextView) convertView.findViewById(R.id.my_activity_time);
			viewHolder.myActivityRunStatus = (TextView) convertView.findViewById(R.id.my_activity_runstatus);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ActivityModel activityModel = getItem(position);
		// Picasso shows the default banner while loading and on failure, and scales the image to
		// 100 by 100 pixels before placing it.
		Picasso.with(context).load(activityModel.getImgUrl()).error(R.drawable.icon_default_adv)
				.placeholder(R.drawable.icon_default_adv).resize(100, 100).into(viewHolder.myActivityImg);
		viewHolder.myActivityName.setText(activityModel.getName());
		viewHolder.myActivityTime.setText(converTime(activityModel.getStartTime()));
		String runStatusTxt = "";
		// An empty label in green is the starting value, so a status outside 0 to 3 shows no text.
		// Each known status replaces both the text and the colour.
		int color = context.getResources().getColor(R.color.green);
		switch (activityModel.getRunStatus()) {
		case 0:// 招募中
			runStatusTxt = "招募中";
			color = context.getResources().getColor(R.color.blue);
			break;
		case 1:// 进行中
			runStatusTxt = "进行中";
			color = context.getResources().getColor(R.color.orange);
			break;
		case 2:// 已结束
			runStatusTxt = "已结束";
			color = context.getResources().getColor(R.color.gray);
			break;
		case 3:// 即将开始
			runStatusTxt = "即将开始";
			color = context.getResources().getColor(R.color.green);
			break;

		default:
			break;
		}
		// Both text and colour are set on every bind, so a recycled row never keeps the previous
		// item's label.
		viewHolder.myActivityRunStatus.setText(runStatusTxt);
		viewHolder.myActivityRunStatus.setTextColor(color);
		return convertView;
	}

	/**
	 * Returns the time as "yyyy-MM-dd HH:mm". Parsing and formatting both use the GMT+8 zone, so
	 * the hour and minute come out as written in the input. A null input formats the current time
	 * in GMT+8. A string that fails to parse formats the current time in the device's default zone
	 * instead.
	 */
	private String converTime(String utcTime) {
		// The input has a 'T' separator and seven fractional-second digits; parsing stops at the
		// seconds, since "S" would read the seven digits as milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat dspFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long resultTime;
		if (utcTime == null) {
			resultTime = System.currentTimeMillis();
		} else {
			try {
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				Date resultDate = sdf.parse(utcTime);
				resultTime = resultDate.getTime();
			} catch (ParseException e) {
				resultTime = System.currentTimeMillis();
				dspFmt.setTimeZone(TimeZone.getDefault());
				return dspFmt.format(resultTime);
			}
		}

		dspFmt.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return dspFmt.format(resultTime);
	}

	/**
	 * Because this is a non-static inner class, each holder keeps a reference to its adapter.
	 */
	class ViewHolder {
		RoundImageView myActivityImg;
		TextView myActivityName;
		TextView myActivityTime;
		TextView myActivityRunStatus;
	}
}
