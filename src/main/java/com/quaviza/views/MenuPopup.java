/*
 * A drop-down popup that lists menu items, each a title with a left icon, below an anchor view
 * near the right edge of the screen. Callers add or clear items and then call show. The list
 * adapter is rebuilt only on the first show after a change, which the isDirty flag tracks. Tapping
 * a row dismisses the popup and then passes the item and its position to the registered listener.
 */
package com.quaviza.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviza.nbvolunteer.LocalApplication;
import com.quaviza.nbvolunteer.R;

import java.util.ArrayList;

/**
 * @Description 标题栏右侧改造spinner
 * @ClassName MenuPopup
 */
public class MenuPopup extends PopupWindow {
    /**
     * Pixel gap that pulls the popup in from the screen's right edge and up from the anchor's
     * bottom.
     */
    protected final int LIST_PADDING = 10;
    private Rect rect = new Rect();
    private final int[] location = new int[2];
    private int popupGravity = Gravity.NO_GRAVITY;
    private int screenWidth;
    private int screenHeight;
    private boolean isDirty;
    private Context context;
    private OnItemOnClickListener mItemOnClickListener;
    private ArrayList<MenuItem> mActionItems = new ArrayList<MenuItem>();
    private ListView mListView;

    public MenuPopup(Context context, int width, int height) {
        this.context = context;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        // Screen size is read once here, so show always positions against the size known at
        // construction.
        screenWidth = LocalApplication.getInstance().screenW;
        screenHeight = LocalApplication.getInstance().screenH;

        this.setWidth(width);
        this.setHeight(height);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(LayoutInflater.from(context).inflate(R.layout.menu_pop_layout, null));

        initUI();
    }

    public MenuPopup(Context context) {
        this(context, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initUI() {
        mListView = (ListView) getContentView().findViewById(R.id.title_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Dismiss runs before the callback. pos indexes mActionItems directly, because the
                // adapter's rows map one-to-one onto that list.
                dismiss();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(mActionItems.get(pos), pos);
                }
            }
        });
    }

    /**
     * Places the popup at x = screenWidth - 10 - width/2 and y = anchor bottom - 10, in screen
     * coordinates because the gravity is NO_GRAVITY. For example, a screen 1080 wide and a width
     * of 400 give x = 1080 - 10 - 200 = 870. With WRAP_CONTENT the width is -2, so x = 1080 - 10 -
     * (-1) = 1071.
     */
    public void show(View anchor) {
        anchor.getLocationOnScreen(location);
        rect.set(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        // Rebuilding before showAtLocation puts items added since the last show on screen. If
        // nothing changed, the existing adapter is kept, and before any item is added there is
        // none.
        if (isDirty) {
            populateActions();
        }
        this.showAtLocation(anchor, popupGravity,
                screenWidth - LIST_PADDING - this.getWidth() / 2, rect.bottom - LIST_PADDING);
    }

    /**
     * Clears the flag first, then installs a fresh adapter that reads mActionItems directly. Later
     * list changes therefore appear only after the next show rebuilds the adapter.
     */
    private void populateActions() {
        isDirty = false;
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mActionItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                // Rows are recycled through a ViewHolder tag, so findViewById runs only when a row
                // is first inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.pop_menu_list_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.menuItem = (TextView) convertView.findViewById(R.id.pop_menu_item);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                MenuItem item = mActionItems.get(position);
                viewHolder.menuItem.setText(item.mTitle);
                viewHolder.menuItem.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
                return convertView;
            }
        });
    }

    /**
     * A null action is ignored and does not mark the list dirty.
     */
    public void addAction(MenuItem action) {
        if (action != null) {
            mActionItems.add(action);
            isDirty = true;
        }
    }

    /**
     * Clearing a list that is already empty leaves isDirty unchanged.
     */
    public void cleanAction() {
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            isDirty = true;
        }
    }

    /**
     * Out-of-range positions, including any position on an empty list, return null instead of
     * throwing.
     */
    public MenuItem getAction(int position) {
        if (position < 0 || position >= mActionItems.size())
            return null;
        return mActionItems.get(position);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    static class ViewHolder {
        TextView menuItem;
    }

    public interface OnItemOnClickListener {
        public void onItemClick(MenuItem item, int position);
    }
}
