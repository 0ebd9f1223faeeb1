/*
 * Base for ListView-style adapters over a typed list. It answers count, item and id lookups from
 * the list and leaves building each row to bindItemView in subclasses. The list reference is kept
 * as given, and item ids are simply positions.
 */
package cn.org.lorlario.lorlario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.org.lorlario.lorlario.GZJJApp;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;
	protected Context context;
	private List<T> items = new ArrayList<T>();

	public BaseListAdapter(Context context, List<T> items) {
		super();
		this.context = context;
		this.items = items;
		// The inflater comes from the application context in GZJJApp rather than from the context
		// argument.
		inflater = (LayoutInflater) GZJJApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Does not call notifyDataSetChanged, so callers must do that to refresh the list; it returns
	 * this so calls can be chained.
	 */
	public BaseListAdapter<T> setItems(List<T> data) {		
		this.items = data;
		return this;
	}
	
	public List<T> getItems(){
		return items;
	}

	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// The item is looked up here, so subclasses receive it along with the recycled view.
		return bindItemView(position, convertView, getItem(position));
	}

	abstract public View bindItemView(int position, View convertView, T item);
}
