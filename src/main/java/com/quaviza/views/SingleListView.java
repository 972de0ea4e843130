/*
 * A single-column filter list that shows FilterModels, highlights the tapped row and reports that
 * row's name and value to the OnSelectListener. When there are more than six items, the list's
 * height is capped at six rows. Only the two-argument constructor builds the list, and
 * setSelectedPosition checks for that before touching the adapter.
 */
package com.quaviza.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaviza.adapter.FilterAdapter;
import com.quaviza.model.FilterModel;
import com.quaviza.nbvolunteer.R;

import java.util.ArrayList;

/**
 * @Description 单级filter title view
 * @ClassName SingleListView
 */
public class SingleListView extends RelativeLayout implements ViewBaseAction {
    private ArrayList<FilterModel> mFilterModels;
    private OnSelectListener mOnSelectListener;
    private ListView mSingleListView;
    private FilterAdapter adapter;

    public SingleListView(Context context) {
        super(context);
    }

    public SingleListView(Context context, ArrayList<FilterModel> typeModels) {
        super(context);
        init(context, typeModels);
    }

    private void init(Context context, ArrayList<FilterModel> filterModels) {
        mFilterModels = filterModels;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.single_listview_layout, this, true);
        this.setBackgroundResource(R.color.white);

        mSingleListView = (ListView) findViewById(R.id.single_listview);
        adapter = new FilterAdapter(context, mFilterModels, true);
        adapter.setSelectedPosition(0);
        mSingleListView.setAdapter(adapter);
        mSingleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                // The listener is called with no null check, so setOnSelectListener must be called
                // before the first tap.
                mOnSelectListener.getValue(mFilterModels.get(position).getFilterName(),
                        mFilterModels.get(position).getFilterValue());
            }
        });

       //显示最多6项
        if(adapter.getCount()>6){
            // The six-row height comes from measuring row 0 with no size limits. For example, a
            // 48-pixel row gives 48 × 6 = 288. Every row is assumed to be as tall as row 0, and
            // divider heights are not added.
            View listItem = adapter.getView(0, null, mSingleListView);
            listItem.measure(MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED));
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    listItem.getMeasuredHeight() * 6);
            mSingleListView.setLayoutParams(parms);
        }
    }

    /**
     * Marks a row as selected without calling the listener. It does nothing before init has built
     * the adapter.
     */
    public void setSelectedPosition(int position) {
        if(adapter != null) {
            adapter.setSelectedPosition(position);
        }
    }

    public interface OnSelectListener {
        public void getValue(String filterName, String filterValue);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    /**
     * The show and hide methods of ViewBaseAction do nothing in this class.
     */
    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
