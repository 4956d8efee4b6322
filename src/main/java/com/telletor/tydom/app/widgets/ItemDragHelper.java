/*
 * Adds drag-to-reorder to a RecyclerView by wrapping an ItemDragCallback around the given adapter
 * and list; the two-argument constructor passes a null listener, which onMove skips.
 */
package com.telletor.tydom.app.widgets;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.telletor.tydom.app.settings.SettingItem;

import java.util.List;

public class ItemDragHelper extends ItemTouchHelper{

    public ItemDragHelper(RecyclerView.Adapter adapter, List<SettingItem> dataset){
        this(adapter, dataset, null);
    }

    public ItemDragHelper(RecyclerView.Adapter adapter, List<SettingItem> dataset, ItemDragCallback.IItemMovedListener itemMovedListener){
        super(new ItemDragCallback(adapter, dataset, itemMovedListener));
    }
}
