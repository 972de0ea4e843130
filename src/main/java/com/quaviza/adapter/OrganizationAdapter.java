/*
 * Binds organisation records to list rows showing a logo, a name, an address and three figures:
 * activity count, service duration and member count. Rows are reused through a holder kept in each
 * view's tag. The logo is fetched by the shared image loader, with the default banner as fallback.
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
import com.quaviza.model.OrganizationModel;
import com.quaviza.nbvolunteer.R;

import java.util.ArrayList;

public class OrganizationAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is held by reference as given; getCount and getItem read it directly, so changes to
	 * it appear once the list view rebinds.
	 */
	private ArrayList<OrganizationModel> teamModels;

	public OrganizationAdapter(Context context, ArrayList<OrganizationModel> teamModels) {
		this.context = context;
		this.teamModels = teamModels;
	}

	@Override
	public int getCount() {
		return teamModels.size();
	}

	@Override
	public OrganizationModel getItem(int position) {
		return teamModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and change if entries are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated and its six views are looked up once. A recycled row reuses the
		// holder from its tag, and every field is overwritten below, so no earlier item's text
		// remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.organization_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.teamImg = (ImageView) convertView.findViewById(R.id.organization_img);
			viewHolder.teamName = (TextView) convertView.findViewById(R.id.organization_name);
			viewHolder.teamAddress = (TextView) convertView.findViewById(R.id.organization_address);
			viewHolder.activityNum = (TextView) convertView.findViewById(R.id.activity_num);
			viewHolder.activityDuration = (TextView) convertView.findViewById(R.id.activity_duration);
			viewHolder.activityPeopleNum = (TextView) convertView.findViewById(R.id.activity_people_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		OrganizationModel teamModel = getItem(position);

		viewHolder.teamName.setText(teamModel.getOrganizationName());
		viewHolder.teamAddress.setText(teamModel.getOrganizationAddress());
		viewHolder.activityNum.setText(teamModel.getActivityCount());
		
		viewHolder.activityDuration.setText(teamModel.getServiceDuration());
		viewHolder.activityPeopleNum.setText(teamModel.getMemberCount());
		ImageLoader.loadImage(context, teamModel.getImgUrl(), viewHolder.teamImg, R.drawable.icon_default_adv);
		return convertView;
	}

	class ViewHolder {
		ImageView teamImg;
		TextView teamName;
		TextView teamAddress;
		TextView activityNum;
		TextView activityDuration;
		TextView activityPeopleNum;
	}
}
