/*
 * Shows AMap PoiItem search results in a RecyclerView. Each row has a title, a line of province,
 * city, district and snippet text, and a check box that marks the one selected row.
 * selectedPosition is the state the methods share: setItems clears it to -1, and a row tap sets it
 * and rebinds every row. The tapped position is then passed to the ProgressCallback registered
 * through setOnItemClickListener.
 */
package cn.org.lorlario.lorlario.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.utils.ProgressCallback;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * 用于显示搜索到的地理名称的详细列表
 * 
 *
 */
public class AddressInfoAdapter extends RecyclerView.Adapter<AddressInfoAdapter.AddressViewHolder> {
    private Context context;
    private List<PoiItem> items;
    /**
     * -1 means no row is chosen; no position matches it, so every check box shows unchecked.
     */
    private int selectedPosition = -1;
    private ProgressCallback listener;

    public AddressInfoAdapter(Context context, List<PoiItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 设置添加内容
     */
    public void setItems(List<PoiItem> items) {
        this.items = items;
        //当更新列表后，选择的position应该重置
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row, so the previously checked box is cleared and only the new one shows
        // checked.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemClickListener(ProgressCallback listener) {
        this.listener = listener;
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(LayoutInflater.from(context).inflate(R.layout.item_address_info, parent, false));
    }

    /**
     * 设置显示相应的内容
     */
    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        // Recycled views are bound again, so the tag holds the position from the latest bind; the
        // click handler reads the position from this tag.
        holder.itemView.setTag(position);
        PoiItem item = items.get(position);
        if (position == selectedPosition) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.titleView.setText(item.getTitle());
        // The four parts are joined with no separator: province "A", city "B", district "C" and
        // snippet "D" give "ABCD".
        holder.messageView.setText(item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                setSelectedPosition(position);
                if (listener != null) {
                    // Runs after the selection has been updated, with the same position, and is
                    // skipped when no listener was set.
                    listener.setProgress(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any results exist.
        return items == null ? 0 : items.size();
    }

    /**
     * 有两个TextView用于显示title和附加信息，一个ckeckBox用于显示选择情况
     */
    static class AddressViewHolder extends RecyclerView.ViewHolder {
        public AddressViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.messageView = (TextView) view.findViewById(R.id.tv_message);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        }

        TextView titleView;
        TextView messageView;
        CheckBox checkBox;
    }

}
