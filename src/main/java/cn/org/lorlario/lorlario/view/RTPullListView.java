package cn.org.lorlario.lorlario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header. The header is the list's first row, so item
 * positions start at 1 for the first adapter item. Pulling down at the top past the header height
 * and releasing calls the refresh listener; the header stays open until onRefreshComplete.
 */
public class RTPullListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView headerView;
	private final int headerHeight;
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	private boolean pulling;
	private float startY;
	private float lastY;
	private int pulled;

	public RTPullListView(Context context) {
		this(context, null);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(0xFF666666);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** Closes the header after the refresh has ended. */
	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	/** Scrolls to the last row, which is the footer when one is attached. */
	public void setSelectionfoot() {
		setSelection(getCount() - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pulling = false;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!pulling && !refreshing && refreshListener != null && y > lastY && isAtTop()) {
					pulling = true;
					startY = lastY;
				}
				lastY = y;
				if (pulling) {
					pulled = (int) Math.max(0, (y - startY) / 2);
					headerView.setText(pulled >= headerHeight ? "松开立即刷新" : "下拉刷新");
					setHeaderHeight(pulled);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					if (pulled >= headerHeight && ev.getAction() == MotionEvent.ACTION_UP) {
						refreshing = true;
						headerView.setText("正在刷新...");
						setHeaderHeight(headerHeight);
						refreshListener.onRefresh();
					} else {
						setHeaderHeight(0);
					}
					// Ends the list's own touch handling without a click.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}
}
