/*
 * Footer view for SwipeMenuRecyclerView that the list drives through its LoadMoreView callbacks.
 * It switches between a loading spinner with text, a "tap to load more" prompt, an error/empty
 * layout, and hidden. onWaitToLoadMore stores the list's LoadMoreListener, and any later tap on
 * the footer calls it, so the error state can also be tapped to retry.
 */
package com.belvalin.regulation.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvalin.regulation.R;
import com.yanzhenjie.loading.LoadingView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * 加载更多
 */
public class CustomLoadMore extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView, View.OnClickListener {

    private LoadingView mLoadingView;
    private TextView mTvMessage;
    private LinearLayout mErrorLayout;

    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener;
    private TextView errorMessage;

    public CustomLoadMore(Context context) {
        super(context);
        init();
    }

    public CustomLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomLoadMore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Layout params are set here, before any resetHeight call reads getLayoutParams. The view
     * starts hidden until the list reports a state.
     */
    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
        // Minimum height is 60 dp rounded to pixels: at density 2.0 that is 120.5 → 120 px.
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density + 0.5));
        inflate(getContext(), R.layout.view_empty, this);
        mLoadingView = findViewById(R.id.loading_view);
        mTvMessage = findViewById(R.id.tv_load_more_message);
        mErrorLayout = findViewById(R.id.error_layout);
        errorMessage = findViewById(R.id.error_msg);
        int color1 = ContextCompat.getColor(getContext(), R.color.recycler_swipe_color_loading_color1);
        int color2 = ContextCompat.getColor(getContext(), R.color.recycler_swipe_color_loading_color2);
        int color3 = ContextCompat.getColor(getContext(), R.color.recycler_swipe_color_loading_color3);
        mLoadingView.setCircleColors(color1, color2, color3);
        setOnClickListener(this);
    }

    /**
     * A null or empty message is ignored, so the error text stays as it was.
     */
    public void setErrorMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            errorMessage.setText(msg);
        }
    }

    /**
     * Does nothing until onWaitToLoadMore has supplied a listener.
     */
    @Override
    public void onClick(View view) {
        if (mLoadMoreListener != null)
            mLoadMoreListener.onLoadMore();
    }

    /**
     * 刷新start
     */
    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        mErrorLayout.setVisibility(GONE);
        mLoadingView.setVisibility(VISIBLE);
        mTvMessage.setVisibility(VISIBLE);
        mTvMessage.setText("正在加载...");
    }

    /**
     * 刷新完成
     */
    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        // With more data pending, the footer hides. With none left, an empty list makes it fill
        // the parent and show the error layout as an empty state. A non-empty list hides it and
        // restores wrap_content height.
        if (!hasMore) {
            setVisibility(VISIBLE);
            if (dataEmpty) {
                resetHeight2FillParent();
                mErrorLayout.setVisibility(VISIBLE);
                mLoadingView.setVisibility(GONE);
                mTvMessage.setVisibility(GONE);
                mTvMessage.setText("");
            } else {
                resetHeight2WrapContent();
                setVisibility(GONE);
                mErrorLayout.setVisibility(GONE);
                mLoadingView.setVisibility(GONE);
                mTvMessage.setVisibility(GONE);
                mTvMessage.setText("");
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 等待加载更多
     */
    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        // The listener is kept after this state, so a tap in the later error state can retry.
        mLoadMoreListener = loadMoreListener;
        setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mTvMessage.setVisibility(VISIBLE);
        mTvMessage.setText("点击加载更多");
        mErrorLayout.setVisibility(GONE);
    }

    /**
     * 加载出错
     */
    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        // Shows the error layout with whatever text setErrorMessage last set.
        setVisibility(VISIBLE);
        mLoadingView.setVisibility(GONE);
        mTvMessage.setVisibility(GONE);
        mErrorLayout.setVisibility(VISIBLE);
    }

    /**
     * 重置全屏高度
     */
    private void resetHeight2FillParent() {
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        requestLayout();
    }

    /**
     * 重置尺寸
     */
    private void resetHeight2WrapContent() {
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * 重置0尺寸
     */
    private void resetHeight2Zero() {
        getLayoutParams().height = 0;
        requestLayout();
    }
}
