package com.quaviza.views.dialog.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviza.views.dialog.dialog.entity.DialogMenuItem;
import com.quaviza.views.dialog.dialog.listener.OnOperItemClickL;

import java.util.ArrayList;

/**
 * @Description 标题加选项列表的对话框
 * @ClassName NormalListDialog
 */
public class NormalListDialog extends BaseDialog<NormalListDialog> {
	private ArrayList<DialogMenuItem> mItems;
	private String mTitle;
	private int mTitleBgColor = Color.parseColor("#303030");
	private OnOperItemClickL mListener;

	public NormalListDialog(Context context, ArrayList<DialogMenuItem> items) {
		super(context);
		mItems = items;
	}

	public NormalListDialog title(int resId) {
		mTitle = getContext().getString(resId);
		return this;
	}

	public NormalListDialog titleBgColor(int color) {
		mTitleBgColor = color;
		return this;
	}

	/** 没有监听时点击选项关闭对话框 */
	public void setOnOperItemClickL(OnOperItemClickL listener) {
		mListener = listener;
	}

	@Override
	protected View onCreateView() {
		float radius = dp(5);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(radius);
		root.setBackgroundDrawable(bg);

		TextView title = new TextView(getContext());
		title.setText(mTitle);
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		title.setPadding(dp(18), dp(12), dp(18), dp(12));
		GradientDrawable titleBg = new GradientDrawable();
		titleBg.setColor(mTitleBgColor);
		titleBg.setCornerRadii(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
		title.setBackgroundDrawable(titleBg);
		root.addView(title);

		ListView listView = new ListView(getContext());
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = convertView == null ? new TextView(getContext()) : (TextView) convertView;
				DialogMenuItem menuItem = mItems.get(position);
				item.setText(menuItem.operName);
				item.setTextSize(15);
				item.setTextColor(Color.parseColor("#303030"));
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setPadding(dp(18), dp(12), dp(18), dp(12));
				// resId 为 0 时不显示图标
				item.setCompoundDrawablesWithIntrinsicBounds(menuItem.resId, 0, 0, 0);
				item.setCompoundDrawablePadding(dp(10));
				return item;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onOperItemClick(parent, view, position, id);
				} else {
					dismiss();
				}
			}
		});
		root.addView(listView);
		return root;
	}
}
