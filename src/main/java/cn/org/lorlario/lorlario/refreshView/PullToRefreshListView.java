/*
 * Hosts a ListView as the refreshable child of PullToRefreshBase and tells the base class when a
 * pull may begin at either end. The list is created with one empty, non-selectable header, so
 * adapter items sit one position lower in the list. The two readiness checks treat a missing or
 * empty adapter, or a list with no laid-out children, as ready at both ends. Otherwise each check
 * compares the first or last visible row and its edge against the list padding.
 */
package cn.org.lorlario.lorlario.refreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The list carries one empty header row, so item positions given to
 * the item click listener start at 1 for the first adapter item.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		// The header is a bare FrameLayout with isSelectable false; it is why click positions are
		// shifted by one.
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	/** Shows the view in place of the list while the adapter is empty. */
	public void setEmptyView(View emptyView) {
		if (emptyView.getParent() != null) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		// Index 0 puts the empty view beneath the other children of contentLayout, filling the
		// whole area.
		contentLayout.addView(emptyView, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		refreshableView.setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListAdapter adapter = refreshableView.getAdapter();
		// An empty list is treated as already at its top, so a pull-down may start.
		if (adapter == null || adapter.isEmpty() || refreshableView.getChildCount() == 0) {
			return true;
		}
		// Position 0 is the header row; its top must not sit above the top padding, meaning the
		// list is scrolled fully up.
		return refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListAdapter adapter = refreshableView.getAdapter();
		int count = refreshableView.getChildCount();
		if (adapter == null || adapter.isEmpty() || count == 0) {
			return true;
		}
		// getCount includes the header, so with 10 items the count is 11 and the last position
		// must be 10; the last child must also end within the bottom padding.
		return refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
				&& refreshableView.getChildAt(count - 1).getBottom()
						<= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}
}
