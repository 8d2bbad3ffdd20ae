/*
 * Shows a full-width, focusable popup holding a single-column RecyclerView of filter choices, each
 * a MapChoice with a key, a display value and a selected flag. setType picks one of four choice
 * lists (validity, ordering, law type, search type) as the shared data list that the inner adapter
 * renders. A tap goes from the row's click handler to the listener set in init, then to the
 * caller's OnItemClickListener, and the popup then closes. The law-type list exists only after
 * setLawTypeDatas has been called, so call it before setType(3). setItems swaps in a caller list
 * and resizes the popup to fit it.
 */
package com.belvalin.regulation.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalin.regulation.R;
import com.belvalin.regulation.models.MapChoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConditionsPopupWindow extends PopupWindow {
    private RecyclerView typeRecyclerView;

    private OnItemClickListener listener;
    private Context context;
    /**
     * The list the adapter currently renders and mutates; it is replaced, not copied, by setType,
     * setItems and initData.
     */
    private List<MapChoice> data = new ArrayList<>();
    private ListAdapter adapter = new ListAdapter();
    /**
     * Selects the list in setType: 1 is validity, 2 is ordering, 3 is law type (multi-select), and
     * any other value is search type.
     */
    private int type = 1;
    /**
     * Assumed row height in dp, used only by modifyHeight to estimate the list height.
     */
    private int itemHeight = 45;
    private List<MapChoice> lawTypesList;
    private List<MapChoice> validsList;
    private List<MapChoice> searchTypesList;
    private List<MapChoice> ordersList;

    public interface OnItemClickListener {
        void onItemClick(String key, String value, int position);
    }

    public int getType() {
        return type;
    }

    /**
     * Type 3 points data at lawTypesList, which stays null until setLawTypeDatas has run.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 1) {
            data = validsList;
        } else if (type == 2) {
            data = ordersList;
        } else if (type == 3) {
            data = lawTypesList;
        } else {
            data = searchTypesList;
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ConditionsPopupWindow(Context context) {
        super(context);
        this.context = context;
        // initData must run before init, because init attaches the adapter, and the adapter reads
        // data for its item count.
        initData();
        init(context);
    }

    /**
     * Rebuilds the validity, order and search lists with their first "all" entry selected, and
     * resets data to the validity list. The law-type list keeps its entries, but only its first
     * entry is left selected; the type field is not changed.
     */
    public void refreshData() {
        initData();
        if (lawTypesList != null && lawTypesList.size() > 0) {
            for (MapChoice l : lawTypesList) {
                l.setSelected(false);
            }
            lawTypesList.get(0).setSelected(true);
        }
    }

    private void initData() {
        validsList = new ArrayList<>();
        ordersList = new ArrayList<>();
        searchTypesList = new ArrayList<>();
        MapChoice choiceAll = new MapChoice();
        MapChoice yesValid = new MapChoice();
        MapChoice noValid = new MapChoice();
        choiceAll.setValue("全部");
        yesValid.setValue("现行有效");
        noValid.setValue("尚未生效");
        choiceAll.setSelected(true);
        validsList.add(choiceAll);
        validsList.add(yesValid);
        validsList.add(noValid);

        MapChoice orderAll = new MapChoice();
        MapChoice pubUp = new MapChoice();
        MapChoice pubDown = new MapChoice();
        MapChoice startUp = new MapChoice();
        MapChoice startDown = new MapChoice();
        orderAll.setKey("");
        orderAll.setValue("全部");
        orderAll.setSelected(true);
        pubUp.setKey("pubUp");
        pubUp.setValue("发布日期正序");
        pubDown.setKey("pubDown");
        pubDown.setValue("发布日期倒序");
        startUp.setKey("startUp");
        startUp.setValue("实施日期正序");
        startDown.setKey("startDown");
        startDown.setValue("实施日期倒序");
        ordersList.add(orderAll);
        ordersList.add(pubUp);
        ordersList.add(pubDown);
        ordersList.add(startUp);
        ordersList.add(startDown);

        MapChoice titleTo = new MapChoice();
        MapChoice contentTerm = new MapChoice();
        titleTo.setValue("标题");
        contentTerm.setValue("正文");
        searchTypesList.add(titleTo);
        searchTypesList.add(contentTerm);
        // Validity is the default list, which matches the default type of 1.
        data = validsList;
    }

    private void init(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.conditions_popwindow_layout, null);
        typeRecyclerView = view.findViewById(R.id.pop_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        typeRecyclerView.setLayoutManager(layoutManager);
        typeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        typeRecyclerView.setAdapter(adapter);
        // The adapter passes the comma-joined key string (or the single key) as the first
        // argument. That is forwarded unchanged, with the tapped row's value, and the popup then
        // dismisses itself.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(String type, String key, int position) {
                if (listener != null) {
                    listener.onItemClick(type, data.get(position).getValue(), position);
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(view);
        this.setFocusable(true);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Caps the popup at 60% of the screen height, and otherwise uses the estimated list height.
     * Example: screen 2000 px, density 3.0, 5 rows → 5 × 135 = 675 px, cap 1200 px, height 675.
     */
    private void modifyHeight() {
        int screenHeight = getScreenHeight(context);
        int listHeight = dp2px(context, itemHeight) * data.size();
        int showHeight = Math.round(screenHeight * 0.6f);
        if (showHeight > listHeight) showHeight = listHeight;
        this.setHeight(showHeight);
    }

    public void setItems(List<MapChoice> data) {
        this.data = data;
        adapter.notifyDataSetChanged();
        modifyHeight();
    }

    /**
     * Adds 0.5 before the int cast to round to nearest: 300 px at density 2.0 → 150.5 → 150.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Same rounding in the other direction: 45 dp at density 3.0 → 135.5 → 135 px.
     */
    public static int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    /**
     * Builds the law-type list only once: a leading "all" entry with an empty key, selected,
     * followed by one entry per map entry in the map's iteration order. Later calls are ignored
     * while the list exists, so new data needs a fresh popup.
     */
    public void setLawTypeDatas(Map<String, String> list) {
        if (lawTypesList == null) {
            lawTypesList = new ArrayList<>();
            MapChoice choice = new MapChoice();
            choice.setKey("");
            choice.setValue("全部");
            choice.setSelected(true);
            lawTypesList.add(choice);
            for (Map.Entry<String, String> entry : list.entrySet()) {
                MapChoice choice1 = new MapChoice();
                choice1.setKey(entry.getKey());
                choice1.setValue(entry.getValue());
                lawTypesList.add(choice1);
            }
        }
    }

    class ListAdapter extends RecyclerView.Adapter<ViewHolder> {
        private OnItemClickListener itemClickListener;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_single_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The selected flag decides the text colour: light blue if selected, deep gray
            // otherwise.
            holder.title.setText(data.get(position).getValue().trim());
            if (data.get(position).getSelected()) {
                holder.title.setTextColor(context.getResources().getColor(R.color.light_blue));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.deep_gray));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Tapping an already-selected row does nothing: no callback and no redraw.
                        if (data.get(position).getSelected()) {
                            return;
                        } else {
                            // In law-type mode, several items can be selected at once, and the
                            // "all" entry (empty key) clears the others.
                            if (type == 3) {
                                //法规专题多选
                                String keys = data.get(position).getKey();
                                // Choosing "all" clears every flag, so the loop below collects
                                // nothing and the key string stays empty.
                                if (keys.equals("")) {
                                    for (MapChoice mapChoice : data) {
                                        mapChoice.setSelected(false);
                                    }
                                } else {
                                    // Choosing any specific type unselects the "all" entry at
                                    // index 0, which relies on "all" always being first.
                                    data.get(0).setSelected(false);
                                }
                                // Appends the keys of the other selected items after the tapped
                                // key. Example: keys "", a, b, c with b selected; tapping c gives
                                // "c,b".
                                for (MapChoice mapChoice : data) {
                                    if (!mapChoice.getKey().equals(data.get(position).getKey())) {
                                        if (mapChoice.getSelected()) {
                                            keys = keys + "," + mapChoice.getKey();
                                        }
                                    }
                                }
                                itemClickListener.onItemClick(keys, data.get(position).getValue(), position);
                            } else {
                                // Single-select modes report the tapped key first, then clear all
                                // flags, so only the tapped row ends up selected below.
                                itemClickListener.onItemClick(data.get(position).getKey(), data.get(position).getValue(), position);
                                for (MapChoice mapChoice : data) {
                                    mapChoice.setSelected(false);
                                }
                            }
                        }
                        data.get(position).setSelected(true);
                        // Redraws the whole list so that old selections lose their highlight.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public void setItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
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
