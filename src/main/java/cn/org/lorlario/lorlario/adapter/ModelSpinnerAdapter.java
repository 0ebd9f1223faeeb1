/*
 * Supplies a Spinner with items that provide their own label through LabelProvider, using one
 * layout for the closed spinner and another for each drop-down entry. It implements SpinnerAdapter
 * directly, with a single view type, positions as ids, and no stored observers.
 */
package cn.org.lorlario.lorlario.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.model.LabelProvider;

import java.util.ArrayList;
import java.util.List;

public class ModelSpinnerAdapter<T extends LabelProvider> implements SpinnerAdapter {
	private List<T> items = new ArrayList<T>();


	public ModelSpinnerAdapter(Context context, List<T> data) {
		super();
		this.items = data;
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	public List<T> getItems(){
		return items;
	}

	@Override
	public boolean hasStableIds(){
		return false;
	}
	
	/**
	 * Observers are not kept, so this adapter never tells the spinner that its items changed.
	 */
	@Override
	public void registerDataSetObserver (DataSetObserver observer){
	
	}
	@Override
	public void unregisterDataSetObserver (DataSetObserver observer){
	
	}
	@Override
	public int getCount(){
		// The list must not be null, because size and isEmpty are called on it without a check.
		return items.size();
	}

	public T getItemAt(int position){
		return items.get(position);
	}
	@Override
	public Object getItem(int position){
		return getItemAt(position);
	}
	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public boolean isEmpty(){
		return items.isEmpty();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// A new view is inflated on every call; convertView is not reused.
		TextView result = (TextView)inflater.inflate(R.layout.yuyueshenche_spinner_item, null);
		result.setText(this.getItemAt(position).getLabel());		
		return result;
	}

	@Override
	public int getItemViewType(int position){
		return 0;
	}
	
	@Override
	public int getViewTypeCount(){
		return 1;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent){
		// The drop-down layout wraps its label, so the TextView is found by id instead of casting
		// the root as getView does.
		View result= inflater.inflate(R.layout.lorlario_base_spinner_drop_down_item, null);
		TextView tv = (TextView)result.findViewById(R.id.lorlario_base_spinner_textview);
		tv.setText(this.getItemAt(position).getLabel());
		return result;
	}
	
	
	/**
	 * Assigned in the constructor, and the inflater is obtained from this context.
	 */
	private Context context;
	private LayoutInflater inflater;
}
