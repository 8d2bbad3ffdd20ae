/*
 * Shows filter sections in a drop-down list. The constructor inflates a RecyclerView bound to
 * FilterAdapter over the caller's own list, which this class changes in place. showAsDropDown
 * refreshes the rows before showing. Taps on rows other than section headers call onItemSelected,
 * which toggles the tapped item, clears the other selected item in its section, redraws the list
 * and then informs the listener.
 */
package com.belvalin.regulation.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalin.regulation.R;
import com.belvalin.regulation.models.FilterModel;

import java.util.List;

/**
 * Drop-down of the filter sections. Items of type "1" are section titles; every other item has its
 * section name as type, and at most one item per section is selected.
 */
public class FilterPopupWindow extends PopupWindow {

    /**
     * Type value that marks a row as a section title instead of a selectable item.
     */
    private static final String TYPE_HEADER = "1";

    private Context context;
    private List<FilterModel> data;
    private FilterAdapter adapter;
    private OnSelectedItemListener listener;

    public interface OnSelectedItemListener {
        void onItemClick(FilterModel filterModel);
    }

    /**
     * Shows the caller's list itself, so selections changed elsewhere appear on the next open.
     */
    public FilterPopupWindow(Context context, List<FilterModel> data) {
        super(context);
        this.context = context;
        this.data = data;
        // Inflated without a parent, so the layout root's own layout params are ignored and the
        // popup height set below applies.
        View view = LayoutInflater.from(context).inflate(R.layout.filter_popwindow_layout, null);
        RecyclerView recyclerView = view.findViewById(R.id.filter_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FilterAdapter();
        recyclerView.setAdapter(adapter);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(view);
        // A focusable popup receives key events such as back while it is showing.
        this.setFocusable(true);
    }

    public void setOnItemClickListener(OnSelectedItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Redraws from the list first, because the caller may have changed it while the popup was
        // hidden.
        adapter.notifyDataSetChanged();
        super.showAsDropDown(anchor);
    }

    /**
     * Toggles the tapped item and clears any other selected item of its section.
     */
    private void onItemSelected(FilterModel item) {
        // Example: a section holds A (selected) and B. Tapping B clears A and selects B. Tapping B
        // again only deselects it, which leaves the section with nothing selected.
        boolean select = !item.getSelected();
        if (select) {
            for (FilterModel other : data) {
                if (other != item && item.getType().equals(other.getType())) {
                    other.setSelected(false);
                }
            }
        }
        item.setSelected(select);
        // Redraws every row because the item that was cleared may be anywhere in the list.
        adapter.notifyDataSetChanged();
        if (listener != null) {
            // The listener sees the item after its flag is updated, so getSelected() tells a
            // select from a deselect.
            listener.onItemClick(item);
        }
    }

    class FilterAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_single_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final so the click listener below can capture the item of this position.
            final FilterModel item = data.get(position);
            holder.title.setText(item.getName());
            if (TYPE_HEADER.equals(item.getType())) {
                holder.title.setTypeface(Typeface.DEFAULT_BOLD);
                holder.title.setTextColor(context.getResources().getColor(R.color.gray));
                // Rows are recycled, so a header must drop the listener and clickability that an
                // item row may have left on this holder.
                holder.itemView.setOnClickListener(null);
                holder.itemView.setClickable(false);
            } else {
                // Resets the bold face a recycled header holder may carry.
                holder.title.setTypeface(Typeface.DEFAULT);
                if (item.getSelected()) {
                    holder.title.setTextColor(context.getResources().getColor(R.color.light_blue));
                } else {
                    holder.title.setTextColor(context.getResources().getColor(R.color.deep_gray));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemSelected(item);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reads the caller's list live, so a change to its size needs a notify, as
            // onItemSelected and showAsDropDown do.
            return data.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
