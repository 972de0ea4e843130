/*
 * Shows a rotating set of advert images, one at a time, with a row of dots marking the one shown.
 * init builds one image child and one dot per advert, shows the first and starts a main-thread
 * ticker that advances every switchMillis and reposts itself until stopTimer. A click on the view
 * reports the index of the displayed child.
 */
package com.quaviza.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.quaviza.http.ImageLoader;
import com.quaviza.model.AdvCollectModel;
import com.quaviza.nbvolunteer.R;

import java.util.ArrayList;

/**
 * @Description 首页轮播广告，一次显示一张，下方圆点标识当前位置
 * @ClassName AdvertPollView
 */
public class AdvertPollView extends ViewAnimator {
	private LinearLayout mOvalLayout;
	private int mSwitchMillis;
	private MyOnItemClickListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	// 定时切换到下一张
	private Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			if (getChildCount() > 0) {
				// Wraps around: with 3 adverts and the third shown, (2 + 1) % 3 = 0 shows the
				// first.
				showAdvert((getDisplayedChild() + 1) % getChildCount());
			}
			// Reposts even with no children, so the loop only ends through stopTimer.
			mHandler.postDelayed(this, mSwitchMillis);
		}
	};

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	public AdvertPollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(getDisplayedChild());
				}
			}
		});
	}

	public void init(Context context, ArrayList<AdvCollectModel> adverts, int switchMillis, LinearLayout ovalLayout) {
		mSwitchMillis = switchMillis;
		mOvalLayout = ovalLayout;
		removeAllViews();
		ovalLayout.removeAllViews();
		// 4dp in pixels, for example 8 px at density 2, used as padding on each side of a dot.
		int gap = (int) (4 * getResources().getDisplayMetrics().density);
		for (AdvCollectModel advert : adverts) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.icon_default_adv);
			ImageLoader.loadImage(context, advert.getImgUrl(), image, R.drawable.icon_default_adv);
			// Children are added in list order, so a displayed index is also the index in adverts.
			addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			ImageView dot = new ImageView(context);
			dot.setPadding(gap, 0, gap, 0);
			ovalLayout.addView(dot);
		}
		showAdvert(0);
		startTimer();
	}

	private void showAdvert(int index) {
		setDisplayedChild(index);
		for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
			((ImageView) mOvalLayout.getChildAt(i)).setImageResource(i == index ? R.drawable.icon_dot_selected
					: R.drawable.icon_dot_normal);
		}
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mListener = listener;
	}

	public void startTimer() {
		// Removing first keeps repeated calls from running two tickers.
		mHandler.removeCallbacks(mTicker);
		mHandler.postDelayed(mTicker, mSwitchMillis);
	}

	public void stopTimer() {
		mHandler.removeCallbacks(mTicker);
	}
}
