/*
 * Binds filter entries to list rows and shows an indicator on entries that have children. When
 * built as a parent list, it also paints one selected row in highlight colours.
 * setSelectedPosition stores the index and forces every row to rebind. clear and setAdapter change
 * the data without notifying the list.
 */
package com.quaviza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviza.model.FilterModel;
import com.quaviza.nbvolunteer.R;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FilterModel> filterModels;
	private boolean isFather;
	/**
	 * -1 matches no position, so no row is highlighted until a selection is set.
	 */
	private int selectedPos = -1;

	public FilterAdapter(Context context, ArrayList<FilterModel> filterModels, boolean isFather) {
		this.context = context;
		this.filterModels = filterModels;
		this.isFather = isFather;
		
	}
	public void setSelectedPosition(int pos){
		selectedPos = pos;
		// Invalidating makes every row rebind, so both the old and the new selected rows repaint.
		notifyDataSetInvalidated();//强制刷新
	}
	@Override
	public int getCount() {
		return filterModels.size();
	}

	@Override
	public Object getItem(int position) {
		return filterModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		// Empties the held list in place, which is the same list object passed to the constructor
		// unless setAdapter replaced it.
		filterModels.clear();
	}

	public void setAdapter(ArrayList<FilterModel> filterModels) {
		this.filterModels = filterModels;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.filter_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_text);
			viewHolder.indicatorImg = (ImageView) convertView.findViewById(R.id.item_indicator);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FilterModel filterModel = filterModels.get(position);
		
		if (filterModel.isHasChild()) {
			viewHolder.indicatorImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.indicatorImg.setVisibility(View.GONE);
		}

		viewHolder.titleTv.setText(filterModel.getFilterName());
		viewHolder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		
		// Colours are set only for a parent list; a child list keeps the layout's colours. Both
		// branches set background and text colour, so a recycled row loses any earlier highlight.
		if(isFather){
			if(selectedPos == position){
				//选中
				convertView.setBackgroundColor(Color.parseColor("#f2f2f2"));
				viewHolder.titleTv.setTextColor(Color.parseColor("#00b3b3"));
			}else{
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
				viewHolder.titleTv.setTextColor(Color.parseColor("#666666"));
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView titleTv;
		ImageView indicatorImg;
	}
}
