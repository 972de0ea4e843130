/*
 * Shows a list of activity records. Each row has an image loaded from the record's URL, its name
 * and its length-of-time text. The list passed to the constructor is kept by reference, so later
 * changes the caller makes to that same list are what the adapter reads. Rows reuse a holder
 * stored in the view's tag.
 */
package com.quaviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviza.http.ImageLoader;
import com.quaviza.model.ActivityModel;
import com.quaviza.nbvolunteer.R;

import java.util.ArrayList;

public class StationCollectAdapter extends BaseAdapter {
	
	private ArrayList<ActivityModel> activityModels;
	private Context context;
	
	public StationCollectAdapter(Context context, ArrayList<ActivityModel> activityModels) {
		this.context = context;
		// Stored by reference, not copied. getCount and getView always read the caller's current
		// contents.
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
		// The id is the position itself, so it is only stable while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates a row and caches its three child views in a holder only when no recycled view
		// is given. Otherwise the cached holder is read back from the tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.station_collect_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.postImg = (ImageView)convertView.findViewById(R.id.home_post_img);
			viewHolder.postName = (TextView)convertView.findViewById(R.id.home_post_name);
			viewHolder.postTime = (TextView)convertView.findViewById(R.id.home_post_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		ActivityModel activityModel = activityModels.get(position);
		// Every row, recycled or new, is passed to the image loader again. This means a reused row
		// never keeps the previous record's image request as its target.
		ImageLoader.loadImage(context, activityModel.getImgUrl(), viewHolder.postImg, R.drawable.ic_launcher);
		viewHolder.postName.setText(activityModel.getName());
		viewHolder.postTime.setText(activityModel.getLengthTime());
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView postImg;
		TextView postName;
		TextView postTime;
	}

}
