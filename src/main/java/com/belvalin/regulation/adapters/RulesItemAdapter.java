/*
 * Renders a flat list of law groups and laws in a RecyclerView, where each row is either a group
 * header or a law entry. Every row inflates the same layout, which holds both a header container
 * and an entry container, and onBindViewHolder shows one container and hides the other based on
 * the item's type. A header shows its title, its count and a 更多/收起 toggle that depends on whether
 * the group is expanded. An entry shows its title followed by a coloured status badge, plus an
 * optional metadata line. Clicks on either container go to the registered listener with the row's
 * layout position and a code telling a header from an entry.
 */
package com.belvalin.regulation.adapters;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalin.regulation.MainActivity;
import com.belvalin.regulation.R;
import com.belvalin.regulation.models.QueryLawByGroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 规章制度中的列表
 */
public class RulesItemAdapter extends RecyclerView.Adapter<RulesItemAdapter.ViewHolder> {

    public static final int TYPE_COMMON_VIEW = 100001;
    Context context;
    /**
     * Rows in display order, held by reference: the list passed to the constructor or setItems is
     * the same one returned by getItems, so edits made through it show up at the next bind.
     */
    List<QueryLawByGroupItem> data;
    boolean mOpenLoadMore;
    private OnItemClickListener listener;

    public RulesItemAdapter(Context context, List<QueryLawByGroupItem> data) {
        this.context = context;
        this.data = data;
    }

    public RulesItemAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public List<QueryLawByGroupItem> getItems() {
        return data;
    }

    /**
     * Only swaps the reference, so the caller must refresh the RecyclerView after calling it.
     */
    public void setItems(ArrayList<QueryLawByGroupItem> data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rule_type_item,
                viewGroup, false));
    }

    /**
     * Returns 1 only for a position equal to the list size; onCreateViewHolder ignores the type
     * and inflates the same layout for every row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == data.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final QueryLawByGroupItem item = data.get(position);
        // Type 1 is a group header and any other value is a law entry; each branch sets both
        // containers' visibility because a recycled holder keeps whatever the previous row set.
        if (item.getType() == 1) {
            viewHolder.llRuleTypeTitle.setVisibility(View.VISIBLE);
            viewHolder.llRuleSon.setVisibility(View.GONE);
            // The count goes in full-width parentheses, e.g. title "T" with count 12 shows
            // "T（12）".
            viewHolder.tvRuleParent.setText(item.getLawTitle() + "（" + item.getCount() + "）");
            //设置更多按钮的文本展开用更多,收缩用收起
            if (item.isExplanded()) {
                // An expanded group offers 收起 only when its count exceeds
                // MainActivity.VIEWED_GROUP_MAX_NUM, since otherwise there is nothing to fold;
                // INVISIBLE rather than GONE keeps the header's width steady.
                if (item.getCount() > MainActivity.VIEWED_GROUP_MAX_NUM) {
                    viewHolder.tvMore.setVisibility(View.VISIBLE);
                    viewHolder.tvMore.setText("收起");
                } else {
                    viewHolder.tvMore.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.tvMore.setVisibility(View.VISIBLE);
                viewHolder.tvMore.setText("更多");
            }
        } else {
            viewHolder.llRuleTypeTitle.setVisibility(View.GONE);
            viewHolder.llRuleSon.setVisibility(View.VISIBLE);

            int textViewFirstCharIndex;
            int textViewLastCharIndex;
            String statusText;
            SpannableStringBuilder builder;
            // The badge is the status appended last, so it is looked up from the end: a title
            // holding the same words keeps its own colours, and an empty status leaves the space.
            if (item.getLawTimeValid() != null) {
                if (item.getLawTimeValid().equals("现行有效")) {
                    String rulesNameText = item.getLawTitle() + "  " + "现行有效" + " ";
                    builder = new SpannableStringBuilder(rulesNameText);

                    // Start is one before the status so the badge takes in the space before it,
                    // and end is the full length so it takes the trailing space; e.g. title "AB"
                    // gives "AB  现行有效 " (length 9), the status at index 4, so the span covers 3 to
                    // 9, " 现行有效 ".
                    textViewFirstCharIndex = rulesNameText.lastIndexOf("现行有效") - 1;
                    textViewLastCharIndex = rulesNameText.length();

                    BackgroundColorSpan mSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.xxyxgreen));
                    builder.setSpan(mSpan, textViewFirstCharIndex, textViewLastCharIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (item.getLawTimeValid().equals("已被修改") || item.getLawTimeValid().equals("部分失效")) {
                    statusText = item.getLawTimeValid();
                    String rulesNameText = item.getLawTitle() + "  " + statusText + " ";
                    builder = new SpannableStringBuilder(rulesNameText);

                    textViewFirstCharIndex = rulesNameText.lastIndexOf(statusText) - 1;
                    textViewLastCharIndex = rulesNameText.length();

                    BackgroundColorSpan mSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.ybxgblue));
                    builder.setSpan(mSpan, textViewFirstCharIndex, textViewLastCharIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    statusText = item.getLawTimeValid();
                    String rulesNameText = item.getLawTitle() + "  " + statusText + " ";
                    builder = new SpannableStringBuilder(rulesNameText);

                    textViewFirstCharIndex = rulesNameText.lastIndexOf(statusText) - 1;
                    textViewLastCharIndex = rulesNameText.length();

                    BackgroundColorSpan mSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.invalidgrey));
                    builder.setSpan(mSpan, textViewFirstCharIndex, textViewLastCharIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                String rulesNameText = item.getLawTitle() + "  " + "现行有效" + " ";
                builder = new SpannableStringBuilder(rulesNameText);

                textViewFirstCharIndex = rulesNameText.lastIndexOf("现行有效") - 1;
                textViewLastCharIndex = rulesNameText.length();

                BackgroundColorSpan mSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.xxyxgreen));
                builder.setSpan(mSpan, textViewFirstCharIndex, textViewLastCharIndex, SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            // All three spans use the same range, so only the badge gets white text on its
            // background at 0.65 size while the title keeps the TextView's own style.
            ForegroundColorSpan sp = new ForegroundColorSpan(Color.WHITE);
            builder.setSpan(sp, textViewFirstCharIndex, textViewLastCharIndex, SPAN_EXCLUSIVE_EXCLUSIVE);

            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.65f);//刚好是1.0f的0.65倍
            builder.setSpan(sizeSpan, textViewFirstCharIndex, textViewLastCharIndex, SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.tvRuleName.setText(builder);

            // Items flagged by isArtcileType hide the metadata line entirely.
            if (item.isArtcileType()) {
                viewHolder.tvComment.setVisibility(View.GONE);
            } else {
                viewHolder.tvComment.setVisibility(View.VISIBLE);
                // Each present field adds its text, and every field but the start time adds a
                // trailing " / " separator; e.g. type "T" and publish time "P" with no start time
                // give "T / P发布 / ", which becomes "T / P发布" after trimming. If no field is set,
                // the line is shown empty.
                String comment = "";
                if (item.getLawTypeValue() != null && !item.getLawTypeValue().equals("")) {
                    comment += item.getLawTypeValue() + " / ";
                }
                if (item.getPubDepartValue() != null && !item.getPubDepartValue().equals("")) {
                    comment += item.getPubDepartValue() + " / ";
                }
                if (item.getLawPubTime() != null && !item.getLawPubTime().equals("")) {
                    comment += item.getLawPubTime() + "发布 / ";
                }
                if (item.getLawStartTime() != null && !item.getLawStartTime().equals("")) {
                    comment += item.getLawStartTime() + "实施";
                }
                // Drops the separator left behind when the last field added is not the start time.
                if (comment.endsWith(" / ")) {
                    comment = comment.substring(0, comment.length() - 3);
                }
                viewHolder.tvComment.setText(comment);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private boolean isFooterView(int position) {
        return mOpenLoadMore && position >= getItemCount() - 1;
    }

    public interface OnItemClickListener {
        /**
         * The type is 1 when the header was tapped and 2 when the entry was tapped.
         */
        void onItemClick(View view, int position, int type);
    }

    /**
     * Looks up the row's views once and listens for clicks on both containers, so one holder
     * serves both row kinds.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout llRuleTypeTitle;
        TextView tvRuleParent;
        LinearLayout llRuleSon;
        TextView tvRuleName;
        TextView tvComment;
        TextView tvMore;

        public ViewHolder(View itemView) {
            super(itemView);

            llRuleTypeTitle = itemView.findViewById(R.id.llRuleTypeTitle);
            tvRuleParent = itemView.findViewById(R.id.tvRuleParent);
            llRuleSon = itemView.findViewById(R.id.llRuleSon);
            tvRuleName = itemView.findViewById(R.id.tvRuleName);
            tvComment = itemView.findViewById(R.id.tvComment);
            tvMore = itemView.findViewById(R.id.tvMore);

            llRuleTypeTitle.setOnClickListener(this);
            llRuleSon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener registered, clicks are ignored; getLayoutPosition gives the row's
            // current place in the layout.
            if (listener != null) {
                if (view.getId() == R.id.llRuleTypeTitle) {
                    listener.onItemClick(view, getLayoutPosition(), 1);
                } else {
                    listener.onItemClick(view, getLayoutPosition(), 2);
                }
            }
        }
    }
}
