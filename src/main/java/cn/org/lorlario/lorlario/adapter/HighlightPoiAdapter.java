/*
 * Lists AMap PoiItem suggestions in a RecyclerView while the user types, colouring the first
 * occurrence of the keyword in each title green through an HTML font tag. The RecyclerView
 * callbacks only forward to createHolder and bindItem. setItems replaces the list and the keyword
 * together and checks row 0. A row tap moves selectedPosition, rebinds every row and passes the
 * position to the ProgressCallback.
 */
package cn.org.lorlario.lorlario.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
 * 用于提示输入中显示地理名称的详细列表
 * 
 *
 */
public class HighlightPoiAdapter extends RecyclerView.Adapter<HighlightPoiAdapter.PoiViewHolder> {
    private Context context;
    private List<PoiItem> items;
    /**
     * An empty keyword turns highlighting off, and titles are shown as plain text.
     */
    private String keyword = "";
    private int selectedPosition = -1;
    private ProgressCallback listener;

    public HighlightPoiAdapter(Context context, List<PoiItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<PoiItem> items, String keyword) {
        // A new result set starts with row 0 checked; when the list is empty, no row matches it.
        selectedPosition = 0;
        this.keyword = keyword;
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ProgressCallback listener) {
        this.listener = listener;
    }

    public PoiViewHolder createHolder(ViewGroup parent, int viewType) {
        return new PoiViewHolder(LayoutInflater.from(context).inflate(R.layout.item_address_info, parent, false));
    }

    public void bindItem(PoiViewHolder holder, int position) {
        // The tag holds the position from this view's latest bind, and the click handler reads it
        // back.
        holder.itemView.setTag(position);
        PoiItem item = items.get(position);
        if (position == selectedPosition) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        String title = item.getTitle();
        // TextUtils.isEmpty treats null and "" alike, so a null keyword also skips highlighting.
        if (TextUtils.isEmpty(keyword)) {
            holder.titleView.setText(title);
        } else {
            try {
                int index;
                // indexOf finds only the first match, so any later repeats of the keyword stay
                // uncoloured.
                if (title != null && title.contains(keyword)) {
                    index = title.indexOf(keyword);
                    int keyLength = keyword.length();
                    // For the title "ABCD" and keyword "BC": index is 1 and keyLength is 2, giving
                    // "A", "BC" and "D", which become "A<font color=#19ad19>BC</font>D".
                    String title1 = title.substring(0, index);
                    String title2 = title.substring(index, index + keyLength);
                    String title3 = title.substring(index + keyLength, title.length());
                    String newTitle = title1 + "<font color=#19ad19>" + title2 + "</font>" + title3;
                    // Html.fromHtml turns the font tag into a coloured span that the TextView can
                    // show.
                    Spanned spannedTitle = Html.fromHtml(newTitle);
                    holder.titleView.setText(spannedTitle);
                } else {
                    holder.titleView.setText(title);
                }
            } catch (Exception e) {
                // On any failure while building the highlight, the plain title is shown instead,
                // so the row still gets its text.
                e.printStackTrace();
                holder.titleView.setText(title);
            }
        }

        // Joined with no separator, the same way as in the address list.
        holder.messageView.setText(item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                setSelectedPosition(position);
                if (listener != null) {
                    // Runs after the selection has been updated and the rows rebound, and only if
                    // a listener was set.
                    listener.setProgress(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PoiViewHolder holder, int position) {
        bindItem(holder, position);
    }

    static class PoiViewHolder extends RecyclerView.ViewHolder {
        public PoiViewHolder(View view) {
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
