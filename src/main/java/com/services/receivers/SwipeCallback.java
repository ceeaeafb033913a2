/*
 * Lets notification rows be swiped left or right but never dragged. A completed swipe passes the
 * row's current adapter position to NotificationAdapter.onItemDismiss, which removes the item.
 */
package com.services.receivers;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.notifications.adapter.NotificationAdapter;

public class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    private NotificationAdapter adapter;

    public SwipeCallback(NotificationAdapter adapter) {
        // 0 drag flags disables moving; swipes are allowed in both horizontal directions.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
