/*
 * Base for ViewPager adapters over a typed list. instantiateItem asks the subclass for a page
 * built from the item and adds it to the pager; destroyItem removes the view and then lets the
 * subclass clean up. The page view itself serves as the key object, so isViewFromObject compares
 * by identity.
 */
package cn.org.lorlario.lorlario.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供viewPager的adapter
 */
public abstract class PagerListAdapter<T> extends PagerAdapter {
	protected Context context;
	protected List<T> items = new ArrayList<T>();
	protected LayoutInflater inflater;
	
	/**
	 * Count of pending updates, consumed by getItemPosition
	 */
	protected int pendingUpdates = 0;
	
	public PagerListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView((View) object);
		// The view is removed first; destroyPage is skipped when the position is past the end of
		// the list, for example position 3 when only 2 items remain.
		if (this.items.size() == 0 || position >= items.size()) {
			return;
		}
		destroyPage(view, position, items.get(position));
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View pv = createPage(collection, position, items.get(position));
		((ViewPager) collection).addView(pv);
		return pv;
	}

	@Override 
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
    public int getItemPosition(Object object){
		// Both branches return POSITION_NONE, so every page is rebuilt on notifyDataSetChanged;
		// pendingUpdates only counts down toward zero.
		if (pendingUpdates > 0){
			pendingUpdates--;
			return POSITION_NONE;
		}
		return POSITION_NONE;
    }

	@Override
	public int getCount() {
		return items.size();
	}
	
	public abstract void destroyPage(View view, int position, T item);
	public abstract View createPage(View view, int position, T item);

}
