/*
 * Binds a caller-owned list of NotificationItem to RecyclerView rows showing icon, title and text.
 * A tap reports the row's item to the click listener. onItemDismiss, driven by swipes, removes the
 * item and reports its package to the dismiss listener. The list reference is kept as given, so
 * changes made to it elsewhere need a matching notify call on this adapter.
 */
package com.notifications.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.services.receivers.NotificationClickListener;
import com.services.receivers.NotificationDismissListener;
import com.services.receivers.NotificationItem;

import java.util.ArrayList;

import fp.lockscreen.R;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {
    private Context context;
    private ArrayList<NotificationItem> items;
    private NotificationClickListener clickListener;
    private NotificationDismissListener dismissListener;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> items,
                               NotificationClickListener clickListener, NotificationDismissListener dismissListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        this.dismissListener = dismissListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // applies the row's layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        NotificationItem item = items.get(position);
        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.title);
        holder.text.setText(item.text);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, because earlier removals
                // shift rows. NO_POSITION means the row is being removed, and the tap is then
                // ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && clickListener != null) {
                    clickListener.onNotificationClick(items.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void onItemDismiss(int position) {
        // Removing from the list and notifying must stay paired, so the RecyclerView's positions
        // stay in step with the list and the row animates away.
        NotificationItem item = items.remove(position);
        notifyItemRemoved(position);
        if (dismissListener != null) {
            // Only the package name is passed on, so two items from one package look the same to
            // the listener.
            dismissListener.onNotificationDismiss(item.packageName);
        }
    }

    /**
     * Holds the three child views, looked up once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView text;

        Holder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.ivNotifIcon);
            title = (TextView) view.findViewById(R.id.tvNotifTitle);
            text = (TextView) view.findViewById(R.id.tvNotifText);
        }
    }
}
