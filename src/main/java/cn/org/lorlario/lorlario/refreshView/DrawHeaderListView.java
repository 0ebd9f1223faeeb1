/*
 * Turns a ListView's first header into a stretchable area that the user can pull taller when the
 * list is scrolled to the top. Touch handling converts downward finger travel into an extra header
 * height, which HeightUpdater applies on the next animation frame through setDrawHeightImpl. That
 * method clamps the height and reports it to the DragListener. On release or cancel,
 * SmoothChangeRunnable animates the header back to drawHeight and then hands the final pull offset
 * to the DrawBackListener. All of this state is shared on the UI thread through the fields at the
 * bottom of the class.
 */
package cn.org.lorlario.lorlario.refreshView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.org.lorlario.lorlario.R;

public class DrawHeaderListView extends ListView {

	private static final boolean debug = false;

	private FrameLayout headerContainer;

	/**
	 * Resting header height in pixels; -1 means it is still unset, and setDrawHeightImpl then
	 * adopts the container's measured height.
	 */
	private int drawHeight = -1;
	/**
	 * Extra pixels the header may grow beyond drawHeight while being pulled.
	 */
	private int maxDrawLength = 10000;

	/**
	 * Carries one target height, posted so that the resize happens on the next animation frame
	 * rather than inside the touch callback.
	 */
	static final class HeightUpdater implements Runnable {
		final DrawHeaderListView view;
		final int height;

		HeightUpdater(DrawHeaderListView view, int height) {
			this.view = view;
			this.height = height;
		}

		@Override
		public void run() {
			view.setDrawHeightImpl(this.height);
		}
	}

	public DrawHeaderListView(Context context) {
		this(context, null);
	}

	public DrawHeaderListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public DrawHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context ctx, AttributeSet attrs) {
		// Attribute values left out of XML keep the field defaults, so drawHeight stays -1 unless
		// it is given.
		final TypedArray a = ctx.obtainStyledAttributes(attrs,
				R.styleable.DrawHeaderListView);
		// styleable indices: 0 = header layout, 1 = draw height, 2 = max draw length
		this.drawHeight = a.getDimensionPixelOffset(1, drawHeight);
		this.maxDrawLength = a.getDimensionPixelOffset(2, maxDrawLength);
		final int headerId = a.getResourceId(0, 0);
		a.recycle();
		headerContainer = new FrameLayout(ctx);
		FrameLayout headerContainer = this.headerContainer;
		headerContainer.setClickable(true);
		headerContainer.setLongClickable(true);
		// Returning true means long presses on the header are consumed by the header itself.
		headerContainer.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// The header container is registered before any content is added, so setDrawHeaderView can
		// be called at any later time.
		addHeaderView(headerContainer);
		int maxHeight = this.drawHeight;
		// The height is only fixed up front when the attribute gave a non-negative value;
		// otherwise it is picked up lazily from layout.
		if (maxHeight >= 0) {
			setDrawHeight(maxHeight, false);
		}
		
		ViewCompat.setOverScrollMode(this, ViewCompat.OVER_SCROLL_NEVER);
		
		if (headerId > 0) {
			View headerView = inflate(ctx, headerId, null);
			setDrawHeaderView(headerView);
		}
		ViewConfiguration viewConfig = ViewConfiguration.get(ctx);
		this.touchSlop = viewConfig.getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setDrawHeaderView(View headerView) {
		if (headerView == null)
			return;
		headerContainer.addView(headerView,
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getDrawHeaderView() {
		if (headerContainer.getChildCount() == 0)
			return null;
		return headerContainer.getChildAt(0);
	}

	public void setMaxDrawLength(int maxLength) {
		if (maxLength < 0) {
			maxLength = 0;
		}
		this.maxDrawLength = maxLength;
	}

	public int getMaxDrawLength() {
		int maxLength = this.maxDrawLength;
		return maxLength < 0 ? 0 : maxLength;
	}

	public void setDrawHeight(int drawHeight) {
		setDrawHeight(drawHeight, false);
	}

	public void setDrawHeight(int drawHeight, boolean smooth) {
		if (drawHeight < 0) {
			drawHeight = 0;
		}
		this.drawHeight = drawHeight;
		if (smooth) {
			smoothSetDrawHeight(drawHeight);
		} else {
			// The header is a ListView child, so its params must be AbsListView.LayoutParams; they
			// are created here if the view has not been laid out yet.
			ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
			if (lp == null) {
				lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, drawHeight);
			} else {
				lp.height = drawHeight;
			}
			headerContainer.setLayoutParams(lp);
		}
	}

	public int getDrawHeight() {
		return this.drawHeight;
	}

	public void setOnDrawBackListener(DrawBackListener listener) {
		this.drawBackListener = listener;
	}
	
	public void setOnDragListener(DragListener listener) {
		this.dragListener = listener;
	}

	/**
	 * Clamps the requested height into [drawHeight, drawHeight + maxDrawLength]. For example, with
	 * drawHeight 200 and maxDrawLength 100, a request for 350 becomes 300 and the listener
	 * receives 100. Layout params are only reset when the height actually changes, which avoids
	 * needless relayouts.
	 */
	void setDrawHeightImpl(int drawHeight) {
		FrameLayout headerContainer = this.headerContainer;
		// `LayoutParams` here resolves to AbsListView.LayoutParams, which is inherited through
		// ListView.
		AbsListView.LayoutParams lp = (LayoutParams) headerContainer
				.getLayoutParams();
		if (lp == null) {
			return;
		}
		int viewMaxHeight = this.drawHeight;
		if (viewMaxHeight < 0) {
			viewMaxHeight = headerContainer.getHeight();
			this.drawHeight = viewMaxHeight;
			lp.height = viewMaxHeight;
		}
		int maxHeight = viewMaxHeight + this.maxDrawLength;
		if (drawHeight > maxHeight) {
			drawHeight = maxHeight;
		} else if (drawHeight < viewMaxHeight) {
			drawHeight = viewMaxHeight;
		}
		
		if (this.dragListener != null) {
			this.dragListener.onDrag(this, drawHeight - viewMaxHeight);
		}
		
		if (lp.height != drawHeight) {
			lp.height = drawHeight;
			headerContainer.setLayoutParams(lp);
		}
	}
	
	private void setDrawHeightInner(int drawHeight) {
		ViewCompat.postOnAnimation(this, new HeightUpdater(this, drawHeight));
	}

	public void setDrawable(boolean canDrawable) {
		this.drawEnabled = canDrawable;
	}

	public boolean getDrawable() {
		return this.drawEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A header top of 0 or more means the list is at its very top, the only position where
		// pulling stretches the header.
		if (headerContainer.getTop() >= 0 && drawEnabled) {
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN) {
				return onTouchDown(ev);
			} else if (action == MotionEvent.ACTION_UP) {
				return onTouchUp(ev);
			} else if (action == MotionEvent.ACTION_MOVE) {
				return onTouchMove(ev);
			} else if (action == MotionEvent.ACTION_CANCEL) {
				return onTouchUp(ev);
			}
		} else if (headerContainer.getHeight() != drawHeight) {
			setDrawHeightInner(drawHeight);
		}
		downY = ev.getY();
		downX = ev.getX();
		// Clearing touchStarted makes the next handled move re-anchor at its own position, since a
		// DOWN event may have been skipped here.
		touchStarted = false;
		return super.onTouchEvent(ev);
	}
	
	private boolean onTouchDown(MotionEvent ev) {
		downY = ev.getY();
		downX = ev.getX();
		pullOffset = 0;
		touchStarted = true;
		super.onTouchEvent(ev);
		return true;
	}
	
	private boolean onTouchMove(MotionEvent ev) {
		if (!touchStarted) {
			downY = ev.getY();
			downX = ev.getX();
			pullOffset = 0;
			touchStarted = true;
		}
		
		float newY = ev.getY();
		float newX = ev.getX();
		
		float diff = newY - downY;
		float xDiff = newX - downX;
		
		// Mostly horizontal motion re-anchors and is swallowed, so sideways drift never adds to
		// the pull.
		if (Math.abs(diff) < Math.abs(xDiff)) {
			downY = ev.getY();
			downX = ev.getX();
			return true;
		}
		
		int dis = (int) (newY - downY);
		if (dis == 0) {
			dragging = false;
			pullOffset = 0;
			if (headerContainer.getHeight() != drawHeight) {
				setDrawHeightInner(drawHeight);
			}
		} else if (dis > 0) {
			// The list receives a copy of the move pinned at the anchor, or just past touch slop
			// once the pull exceeds it, instead of the real finger position.
			MotionEvent event = MotionEvent.obtain(ev);
			event.setAction(MotionEvent.ACTION_MOVE);
			event.setLocation(downX,
					downY + (diff > touchSlop ? (touchSlop + 1) : 0));
			super.onTouchEvent(event);
			event.recycle();
			dragging = true;
			// Only about a quarter of the finger travel stretches the header. For example, dis 100
			// gives 100 − (int)(75.5) = 25.
			pullOffset = dis - (int) (dis * 0.75f + 0.5f);
			setDrawHeightInner(drawHeight + pullOffset);
		} else {
			// Upward motion is passed on unchanged so the list scrolls normally.
			dragging = false;
			return super.onTouchEvent(ev);
		}

		return true;
	}
	
	private boolean onTouchUp(MotionEvent ev) {
		if (!dragging) {
			super.onTouchEvent(ev);
		} else {
			// After a drag, the list ends its own gesture as cancelled rather than as a release at
			// the pulled position.
			MotionEvent event = MotionEvent.obtain(ev);
			event.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(event);
			event.recycle();
		}

		touchStarted = false;
		dragging = false;
		downY = ev.getY();
		downX = ev.getX();
		
		// The header always animates back to the resting height; finishCallback then reports
		// pullOffset.
		smoothSetDrawHeight(this.drawHeight, finishCallback);
		return true;
	}

	protected final void smoothSetDrawHeight(int drawHeight) {
		smoothSetDrawHeight(drawHeight, getSmoothChangeDuration());
	}

	protected final void smoothSetDrawHeight(int drawHeight,
			CompletionCallback callback) {
		smoothSetDrawHeight(drawHeight, getSmoothChangeDuration(), 0, callback);
	}
	
	private final void smoothSetDrawHeight(int headerHeight, long duration) {
		smoothSetDrawHeight(headerHeight, duration, 0, null);
	}
	
	private final void smoothSetDrawHeight(int drawHeight, long duration,
			long delayMillis, CompletionCallback callback) {
		// Any running animation is stopped first so that two runnables never write the height at
		// once.
		if (this.smoothChangeRunnable != null) {
			this.smoothChangeRunnable.cancel();
		}

		final int fromHeight = this.headerContainer.getHeight();
		final int toHeight = drawHeight;
		// When the header is already at the target, no runnable is posted and the callback is not
		// invoked.
		if (fromHeight != toHeight) {
			if (this.interpolator == null) {
				this.interpolator = new DecelerateInterpolator();
			}
			this.smoothChangeRunnable = new SmoothChangeRunnable(fromHeight,
					toHeight, duration, callback);
			if (delayMillis > 0) {
				postDelayed(this.smoothChangeRunnable, delayMillis);
			} else {
				post(this.smoothChangeRunnable);
			}
		}
	}
	
	protected int getSmoothChangeDuration() {
		return 200;
	}
	
	protected int getSmoothChangeDurationLonger() {
		return 325;
	}

	private final CompletionCallback finishCallback = new CompletionCallback() {

		@Override
		public void onComplete() {
			// pullOffset is only reset when a listener exists to receive it.
			if (drawBackListener != null) {
				drawBackListener.onDrawBack(DrawHeaderListView.this, pullOffset);
				pullOffset = 0;
			}
		}

	};
	
	final class SmoothChangeRunnable implements Runnable {

		private final int startHeight;
		private final int targetHeight;
		private final long duration;
		private final Interpolator interpolator;
		private CompletionCallback callback;

		private boolean running = true;
		private long startTime = -1;
		private int currentHeight = -1;

		public SmoothChangeRunnable(int startHeight, int targetHeight,
				long duration, CompletionCallback callback) {
			this.startHeight = startHeight;
			this.targetHeight = targetHeight;
			this.interpolator = DrawHeaderListView.this.interpolator;
			this.duration = duration;
			this.callback = callback;
		}

		/**
		 * The first run only records the start time and then reposts. Later runs map elapsed time
		 * to a per-mille fraction capped at 1000. For example, going from 300 to 200 over 200 ms,
		 * a run at 100 ms gives fraction 0.5; the default DecelerateInterpolator maps this to
		 * 0.75, so diff is 75 and the height becomes 225.
		 */
		@Override
		public void run() {
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {
				long now = System.currentTimeMillis();
				long stap = Math.min((now - this.startTime) * 1000 / duration,
						1000);
				stap = Math.max(stap, 0);
				final int diff = Math
						.round((startHeight - targetHeight)
								* interpolator.getInterpolation(stap / 1000f));
				this.currentHeight = this.startHeight - diff;
				setDrawHeightImpl(this.currentHeight);
			}
			// The loop ends when the computed height reaches the target, which happens at fraction
			// 1000, or when cancel has cleared running. Only then does the callback fire.
			if (this.running && this.targetHeight != this.currentHeight) {
				ViewCompat.postOnAnimation(DrawHeaderListView.this, this);
			} else {
				if (callback != null) {
					callback.onComplete();
				}
			}
		}

		/**
		 * Clears running and removes the pending post, so a cancelled animation never calls its
		 * callback afterwards.
		 */
		public void cancel() {
			this.running = false;
			DrawHeaderListView.this.removeCallbacks(this);
		}
	}
	
	interface CompletionCallback {
		void onComplete();
	}
	
	public static interface DrawBackListener {
		void onDrawBack(DrawHeaderListView view, int offset);
	}
	
	public static interface DragListener {
		void onDrag(DrawHeaderListView view, int offset);
	}

	private DrawBackListener drawBackListener;
	private DragListener dragListener;
	
	private Interpolator interpolator;
	private SmoothChangeRunnable smoothChangeRunnable;
	
	private boolean drawEnabled = true;
	private int touchSlop;
	private boolean touchStarted;
	private float downY;
	private float downX;
	private boolean dragging;
	private int pullOffset;
}
