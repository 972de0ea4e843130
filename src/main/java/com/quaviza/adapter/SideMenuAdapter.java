/*
 * Supplies a fixed list of six side-menu entries, each pairing a string resource with an icon
 * resource. getView shows an entry's text with its icon drawn to the left of the text. Rows reuse
 * a holder kept in the view's tag, so the child lookup runs once for each inflated view.
 */
package com.quaviza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaviza.model.SideMenuModel;
import com.quaviza.nbvolunteer.R;

import java.util.ArrayList;

public class SideMenuAdapter extends BaseAdapter {
	
	/**
	 * Filled only by the constructor. The order in which entries are added is the order they
	 * appear on screen.
	 */
	private ArrayList<SideMenuModel> sideMenuModels = new ArrayList<>();
	private Context context;
	
	public SideMenuAdapter(Context context) {
		this.context = context;
		sideMenuModels.add(new SideMenuModel(R.string.my_activity, R.drawable.icon_activity));
		sideMenuModels.add(new SideMenuModel(R.string.my_post, R.drawable.icon_post));
		sideMenuModels.add(new SideMenuModel(R.string.my_organization, R.drawable.icon_my_organization));
		sideMenuModels.add(new SideMenuModel(R.string.my_attention_activity, R.drawable.icon_my_attention_activity));
		sideMenuModels.add(new SideMenuModel(R.string.ranking, R.drawable.icon_ranking));
		sideMenuModels.add(new SideMenuModel(R.string.share, R.drawable.icon_share));
	}
	
	@Override
	public int getCount() {
		return this.sideMenuModels.size();
	}

	@Override
	public SideMenuModel getItem(int position) {
		return this.sideMenuModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, because the list is fixed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A null convertView means no recycled row is available. A new row is inflated and its
		// holder is attached as the tag. Recycled rows read that holder back instead.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_sidemenu_item, parent, false);
			viewHolder = new ViewHolder();
			
			viewHolder.menuItem = (TextView)convertView.findViewById(R.id.id_sidemenu_item);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		SideMenuModel sideMenuModel = getItem(position);
		viewHolder.menuItem.setText(sideMenuModel.getMenuString());
		Drawable icon = context.getResources().getDrawable(sideMenuModel.getMenuIcon());
		// setCompoundDrawables does not size the drawable itself, so bounds are set first to the
		// icon's minimum size. Without them the icon would not show at the right size.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		// The icon goes only in the left slot; the top, right and bottom slots are cleared with
		// null.
		viewHolder.menuItem.setCompoundDrawables(icon, null, null, null);
		
		return convertView;
	}
	
	class ViewHolder {
		TextView menuItem;
	}
}
