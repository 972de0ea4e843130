/*
 * A two-column filter picker: the left list shows parent FilterModels and the right list shows the
 * children of the selected parent. Picking a parent highlights it and loads its children into the
 * right list. A parent without children is also reported straight to the OnSelectListener. Picking
 * a child reports its name and value, after a name substitution for one fixed name. Only the
 * two-argument constructor inflates the layout and builds the lists.
 */
package com.quaviza.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quaviza.adapter.FilterAdapter;
import com.quaviza.model.FilterModel;
import com.quaviza.nbvolunteer.R;

import java.util.ArrayList;

/**
 * @Description 双级联动ListView
 * @ClassName MultipleListView
 */
public class MultipleListView extends LinearLayout implements ViewBaseAction {
    private Context mContext;
    private ArrayList<FilterModel> mFilterModels;
    private ListView mFatherListView;
    private ListView mChildListView;
    private FilterAdapter fatherAdapter;
    private FilterAdapter childAdapter;
    private OnSelectListener mOnSelectListener;

    public MultipleListView(Context context) {
        super(context);
        mContext = context;
    }

    public MultipleListView(Context context, ArrayList<FilterModel> filterModels) {
        super(context);
        mContext = context;
        init(context, filterModels);
    }

    private void init(Context context, ArrayList<FilterModel> filterModels) {
        mFilterModels = filterModels;
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.multiple_listview_layout, this, true);
        mFatherListView = (ListView) findViewById(R.id.father_list);
        mChildListView = (ListView) findViewById(R.id.child_list);
        this.setBackgroundResource(R.color.white);

        // Row 0 is marked selected to match the right list, which is filled from the first
        // parent's children below.
        fatherAdapter = new FilterAdapter(context, filterModels, true);
        fatherAdapter.setSelectedPosition(0);
        mFatherListView.setAdapter(fatherAdapter);
        mFatherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fatherAdapter.setSelectedPosition(position);
                FilterModel fatherModel = (FilterModel) fatherAdapter.getItem(position);
                // Both branches load the parent's children into the right list. A parent without
                // children is also sent to the listener as the chosen filter.
                if (fatherModel.isHasChild()) {
                    childAdapter.setAdapter(fatherModel.getFilterModels());
                } else {
                    childAdapter.setAdapter(fatherModel.getFilterModels());
                    if (mOnSelectListener != null) {
                        mOnSelectListener.getValue(fatherModel.getFilterName(), fatherModel.getFilterValue());
                    }
                }
                childAdapter.notifyDataSetChanged();
            }
        });

        // The first parent's children fill the right list at start, so filterModels must hold at
        // least one entry; an empty list throws IndexOutOfBoundsException here. The parent click
        // listener above reads childAdapter only on a tap, which comes after this assignment.
        childAdapter = new FilterAdapter(context, mFilterModels.get(0).getFilterModels(), false);
        mChildListView.setAdapter(childAdapter);
        mChildListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FilterModel childModel = (FilterModel) childAdapter.getItem(position);
                String filterName = childModel.getFilterName();
                String filterValue = childModel.getFilterValue();

                if (mOnSelectListener != null) {
                    // When the child's name equals this fixed string, the reported name is
                    // replaced by one of three fixed strings, chosen by the value 001, 002 or 003.
                    // Any other value keeps the original name. The value itself is passed through
                    // unchanged.
                    if (filterName.equals("\u934f\u3129\u5134")) {
                        if (filterValue.equals("001")) {
                            filterName = "\u5a34\u950b\u6d10\u9356\ufffd";
                        } else if(filterValue.equals("002")) {
                            filterName = "\u59f9\u71b6\u7b22\u9356\ufffd";
                        }else if(filterValue.equals("003")) {
                            filterName = "\u59f9\u71b7\u5bf3\u9356\ufffd";
                        }
                    }
                    mOnSelectListener.getValue(filterName, filterValue);
                }
            }
        });
        setDefaultSelect();
    }

    /**
     * Scrolls both lists back to their first row; it does not change which row the adapters mark
     * as selected.
     */
    public void setDefaultSelect() {
        mFatherListView.setSelection(0);
        mChildListView.setSelection(0);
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
