/*
 * Lets a RecyclerView of SettingItem rows be reordered by dragging up or down. A drag starts only
 * on draggable rows, and onMove refuses a drop on a row that is not draggable or, when the dragged
 * row has an endpoint usage, on a row with another usage. An accepted move tells the optional
 * listener, then reorders the shared list in place and notifies the adapter, so the list must be
 * the one the adapter shows.
 */
package com.telletor.tydom.app.widgets;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.telletor.tydom.app.settings.SettingItem;

import java.util.List;

public class ItemDragCallback extends ItemTouchHelper.SimpleCallback {

    public interface IItemMovedListener{
        void onItemMoved(int from, int to);
    }

    private List<SettingItem> dataset;
    private RecyclerView.Adapter adapter;
    private IItemMovedListener itemMovedListener;

    public ItemDragCallback(RecyclerView.Adapter adapter, List<SettingItem> dataset, IItemMovedListener itemMovedListener){
        // Swipe flags are 0, so rows cannot be swiped away.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.adapter = adapter;
        this.dataset = dataset;
        this.itemMovedListener = itemMovedListener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        SettingItem fromItem = dataset.get(fromPosition);
        SettingItem toItem = dataset.get(toPosition);

        // Don't allow dropping onto items that are not draggable
        if(!toItem.isDraggable())
            return false;

        // If source has AppEndpointUsage, then it won't move on other endpoint
        if((fromItem.getAppEndpointUsage() != null) && !fromItem.getAppEndpointUsage().equals(toItem.getAppEndpointUsage()))
            return false;

        // The listener sees the positions before the list changes.
        if(itemMovedListener != null)
            itemMovedListener.onItemMoved(fromPosition, toPosition);

        // move the item to its new position
        fromItem = dataset.remove(fromPosition);
        // Remove then insert: moving from 1 to 3 in [A,B,C,D] gives [A,C,D] and then [A,C,D,B].
        dataset.add(toPosition, fromItem);

        adapter.notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        //Do nothing
    }

    @Override
    public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder source) {
        int currentPosition = source.getAdapterPosition();
        SettingItem item = dataset.get(currentPosition);
        // Returning 0 stops a drag from starting on this row.
        return item.isDraggable() ? super.getDragDirs(recyclerView, source) : 0;
    }
}
