/*
 * A RecyclerView that swaps places with a separate empty view: with no adapter items the empty
 * view is VISIBLE and the list GONE, and the reverse otherwise. An observer on the current adapter
 * reapplies this, and a transition on the root view starts only when the empty view's visibility
 * is about to change. setEmptyView does not refresh anything, so it should be called before
 * setAdapter.
 */
package com.elralix.android.tracker.view.recycler;

import app.core.TransitionHelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only onChanged is overridden; the item-range callbacks keep AdapterDataObserver's empty
     * defaults, so only notifyDataSetChanged re-evaluates emptiness.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();

            // Does nothing until both an adapter and an empty view are set.
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    // Checking the current visibility first avoids starting a transition when the
                    // state is unchanged.
                    if (emptyView.getVisibility() != VISIBLE) {
                        animateEmptyTransition();
                    }

                    emptyView.setVisibility(View.VISIBLE);
                    setVisibility(View.GONE);
                } else {
                    if (emptyView.getVisibility() != GONE) {
                        animateEmptyTransition();
                    }

                    emptyView.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public void animateEmptyTransition(){
        // Requires emptyView to be set, since it is dereferenced without a check.
        if(emptyView.getRootView() instanceof ViewGroup){
            TransitionHelper.beginTransition((ViewGroup) emptyView.getRootView());
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer leaves the adapter being replaced, so only the current one drives the views.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);

        if(adapter != null){
            adapter.registerAdapterDataObserver(observer);
        }

        // Runs the check at once so the views match the new adapter without waiting for a change
        // notification.
        observer.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
