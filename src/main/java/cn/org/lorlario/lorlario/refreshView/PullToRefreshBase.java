package cn.org.lorlario.lorlario.refreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container around a refreshable view. Pulling down while the view is at its start shows
 * the header and, when released past the header height, asks the listener to refresh; with mode
 * PULL_FROM_END or BOTH the same works upwards at the end with the footer. The header or footer
 * stays open until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		/** The user pulled down from the start: reload from the first page. */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** The user pulled up from the end: load the next page. */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Pulled distance is half the finger distance. */
	private static final float FRICTION = 2.0f;

	protected final T refreshableView;
	protected final FrameLayout contentLayout;
	private final TextView headerView;
	private final TextView footerView;
	private final IndicatorLayout startIndicator;
	private final IndicatorLayout endIndicator;
	private final int loadingHeight;
	private final int touchSlop;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private boolean dragging;
	private boolean pullingStart;
	private boolean pastRelease;
	private float startY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		loadingHeight = (int) (60 * getResources().getDisplayMetrics().density);

		headerView = createLoadingView(context);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		contentLayout = new FrameLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		contentLayout.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		startIndicator = new IndicatorLayout(context, Mode.PULL_FROM_START);
		startIndicator.setVisibility(View.GONE);
		contentLayout.addView(startIndicator, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		endIndicator = new IndicatorLayout(context, Mode.PULL_FROM_END);
		endIndicator.setVisibility(View.GONE);
		contentLayout.addView(endIndicator, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		footerView = createLoadingView(context);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private TextView createLoadingView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(0xFF666666);
		return view;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first row in full, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last row in full, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** Closes the header or footer after the refresh the listener started has ended. */
	public final void onRefreshComplete() {
		refreshing = false;
		setPulled(headerView, 0);
		setPulled(footerView, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY || refreshing) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging) {
					startDrag(ev.getY() - startY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	/** Starts a pull when the finger moved past the touch slop towards an edge that may be pulled. */
	private void startDrag(float dy) {
		if (dy > touchSlop && mode.canPullStart() && isReadyForPullStart()) {
			pullingStart = true;
		} else if (dy < -touchSlop && mode.canPullEnd() && isReadyForPullEnd()) {
			pullingStart = false;
		} else {
			return;
		}
		dragging = true;
		pastRelease = false;
		IndicatorLayout indicator = pullingStart ? startIndicator : endIndicator;
		indicator.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY || refreshing) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when no child took the touch, e.g. over an empty view.
				startY = ev.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging) {
					startDrag(ev.getY() - startY);
				}
				if (dragging) {
					float dy = (ev.getY() - startY) / FRICTION;
					int pulled = (int) Math.max(0, pullingStart ? dy : -dy);
					updatePull(pulled);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					release();
				}
				return true;
		}
		return false;
	}

	private void updatePull(int pulled) {
		TextView view = pullingStart ? headerView : footerView;
		IndicatorLayout indicator = pullingStart ? startIndicator : endIndicator;
		boolean past = pulled >= loadingHeight;
		if (past != pastRelease) {
			pastRelease = past;
			if (past) {
				indicator.rotateArrowDown();
			} else {
				indicator.rotateArrowUp();
			}
		}
		if (pullingStart) {
			view.setText(past ? "松开立即刷新" : "下拉刷新");
		} else {
			view.setText(past ? "松开加载更多" : "上拉加载更多");
		}
		setPulled(view, pulled);
	}

	private void release() {
		IndicatorLayout indicator = pullingStart ? startIndicator : endIndicator;
		if (indicator.isShowing()) {
			indicator.hide();
		}
		if (!pastRelease) {
			setPulled(pullingStart ? headerView : footerView, 0);
			return;
		}
		refreshing = true;
		if (pullingStart) {
			headerView.setText("正在刷新...");
			setPulled(headerView, loadingHeight);
		} else {
			footerView.setText("正在加载...");
			setPulled(footerView, loadingHeight);
		}
		if (listener == null) {
			onRefreshComplete();
		} else if (pullingStart) {
			listener.onPullDownToRefresh(this);
		} else {
			listener.onPullUpToRefresh(this);
		}
	}

	private static void setPulled(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
	}
}
