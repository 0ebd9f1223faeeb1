/*
 * ListView adapter that renders one row per jdcSyr record: its text fields, a review status shown
 * in words and colour, and up to three buttons wired to the caller's listeners. The primary button
 * carries its row index as a tag, which ButtonClickListener reads back before calling
 * onButtonClick. The score and zizhu buttons pass the record and its index to an
 * OnItemActionListener. AppConfig's locked flag hides the score button and the dtjf section. Rows
 * are reused through a RowViewHolder stored in the view's tag.
 */
package cn.org.lorlario.lorlario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.manager.AppConfig;
import cn.org.lorlario.lorlario.model.jdcSyr;

import java.util.List;

public class JdcSyrAdapter extends BaseAdapter
{

	private Context context;
	private LayoutInflater inflater;

	/**
	 * When this is null, the primary button is hidden on every row.
	 */
	private ButtonClickListener buttonClickListener;
	private List<jdcSyr> items;
	private OnItemActionListener itemActionListener;
	/**
	 * When this is null, the zizhu button is hidden on every row.
	 */
	private OnItemActionListener secondaryActionListener;

	public JdcSyrAdapter(Context context, List<jdcSyr> items,
			ButtonClickListener btnListener,
			OnItemActionListener itemActionListener, OnItemActionListener secondaryActionListener)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.itemActionListener = itemActionListener;
		this.buttonClickListener = btnListener;
		this.secondaryActionListener = secondaryActionListener;
	}

	public void setItems(List<jdcSyr> items)
	{
		// Does not notify the list, so callers must call notifyDataSetChanged to redraw.
		this.items = items;
	}

	@Override
	public int getCount()
	{
		if (this.items == null || this.items.size() == 0)
		{
			return 0;
		}
		else
		{
			return this.items.size();
		}
	}

	@Override
	public Object getItem(int arg0)
	{
		// Returns null for every position, and getItemId returns 0; records reach callers only
		// through the listener callbacks, which pass the jdcSyr itself.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup)
	{
		RowViewHolder holder = null;
		if (view == null)
		{
			holder = new RowViewHolder();
			view = inflater.inflate(R.layout.jdcsyr_list_item, null);
			holder.nameView = (TextView) view.findViewById(R.id.text_jdcsyr_xm);
			holder.licenseView = (TextView) view
					.findViewById(R.id.text_jdcsyr_jszh);
			holder.archiveNoView = (TextView) view
					.findViewById(R.id.text_jdcsyr_dabh);
			holder.issueDateView = (TextView) view
					.findViewById(R.id.text_jdcsyr_cclzrq);
			holder.ljjfView = (TextView) view
					.findViewById(R.id.text_jdcsyr_ljjf);
			
			holder.statusView = (TextView) view
					.findViewById(R.id.text_jdcsyr_mqshzt);
			holder.bdsjView = (TextView) view
					.findViewById(R.id.text_jdcsyr_bdsj);

			holder.remarkView = (TextView) view
					.findViewById(R.id.text_jdcsyr_bz);

			holder.dtjfLayout = (LinearLayout) view
					.findViewById(R.id.text_jdcsyr_dtjf_layout);
			holder.dtjfView = (TextView) view
					.findViewById(R.id.text_jdcsyr_dtjf);

			holder.primaryButton = (Button) view
					.findViewById(R.id.add_cancel_btn);
			holder.scoreButton = (Button) view.findViewById(R.id.add_cancel_btn_score);
			
			holder.zizhuButton = (Button) view.findViewById(R.id.zizhuchufa_btn);
			
			// The holder stays on the view, so a recycled row skips the findViewById lookups.
			view.setTag(holder);

		}
		else
		{
			holder = (RowViewHolder) view.getTag();
		}

		holder.nameView.setText(items.get(position).getXm());
		holder.licenseView.setText(items.get(position).getJszh());
		holder.archiveNoView.setText(items.get(position).getDabh());
		holder.issueDateView.setText(items.get(position).getCclzrq());
		// bdsj is a field read directly, and concatenating it with the empty string turns it into
		// text.
		holder.bdsjView.setText("" + items.get(position).bdsj);
		holder.ljjfView.setText(items.get(position).getLjjf());
		
		// The score button and the dtjf layout follow the same locked flag, which is read again on
		// every bind.
		holder.scoreButton.setVisibility(AppConfig.getInstance().isLocked() ? View.GONE
				: View.VISIBLE);
		holder.dtjfLayout.setVisibility(AppConfig.getInstance().isLocked() ? View.GONE
				: View.VISIBLE);
		// Status "0", "1" and "2" map to waiting for review (black), passed (green) and not passed
		// (red); any other value leaves the status view as it was.
		if(items.get(position).getMqshzt().toString().equals("0")){
			holder.statusView.setText("等待审核");
			holder.statusView.setTextColor(0xff000000);
		}else if(items.get(position).getMqshzt().toString().equals("1")){
			holder.statusView.setText("审核通过");
			holder.statusView.setTextColor(0xff00ff00);
		} else if(items.get(position).getMqshzt().toString().equals("2")){
			holder.statusView.setText("审核不通过");
			holder.statusView.setTextColor(0xffff0000);
		} 
		holder.dtjfView.setText(items.get(position).getDtjf());

		holder.remarkView.setText(items.get(position).getBz());

		// One listener instance serves every row, and rows are told apart by the tag set at the
		// end of getView.
		holder.primaryButton.setVisibility(buttonClickListener == null?View.GONE:View.VISIBLE);
		holder.primaryButton.setOnClickListener(buttonClickListener);
		
		// A new listener is made on each bind, so it captures this row's final position.
		holder.scoreButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (itemActionListener != null){
					// Only status "1" (passed) lets the action through; otherwise a toast tells
					// the user they have not passed review and cannot answer the questions.
					if (!items.get(position).getMqshzt().toString()
							.equals("1"))
					{
						Toast.makeText(context, "您当前未审核通过,不能答题！请重新选择！", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					itemActionListener.onItemAction(
							JdcSyrAdapter.this.items.get(position), position);
				}
				
			}
		});
		
		holder.zizhuButton.setVisibility(this.secondaryActionListener != null?View.VISIBLE:View.GONE);
		holder.zizhuButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if(JdcSyrAdapter.this.secondaryActionListener != null){
					JdcSyrAdapter.this.secondaryActionListener.onItemAction(JdcSyrAdapter.this.items.get(position), position);
				}
				
			}
		});


		// ButtonClickListener casts this tag to Integer, so the tag must be set whenever the
		// primary button has a listener.
		holder.primaryButton.setTag(Integer.valueOf(position));

		return view;
	}

	public static interface OnItemActionListener
	{
		public void onItemAction(jdcSyr item, int index);
	}

	/**
	 * Subclasses implement onButtonClick; onClick turns the button's Integer tag into the row
	 * index before calling it.
	 */
	public static abstract class ButtonClickListener implements
			View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int index = (Integer) v.getTag();
			onButtonClick(index, v);
		}

		public abstract void onButtonClick(int index, View button);
	}

	/**
	 * Holds a row's child views, so getView looks them up only once per inflated row.
	 */
	public final class RowViewHolder
	{
		public TextView nameView;
		public TextView licenseView;
		public TextView archiveNoView;
		public TextView issueDateView;

		public TextView ljjfView;
		public TextView statusView;
		public TextView dtjfView;
		public TextView bdsjView;
		public LinearLayout dtjfLayout;
		public TextView remarkView;

		public Button primaryButton;
		public Button scoreButton;
		public Button zizhuButton;

	}

}
