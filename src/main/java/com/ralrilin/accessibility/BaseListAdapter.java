package com.ralrilin.accessibility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A list adapter that uses the viewholder pattern to reduce the number of time findViewById gets
 * called in the concrete implementations. This is useful for lists that potentially have large
 * numbers of items
 * @param <T> The type that the list contains
 */
public abstract class BaseListAdapter<T> extends ArrayAdapter<T> {

    //Data to be displayed
    protected List<T> items;

    //The resource id for the layout of the list row
    protected final int layoutResId;

    /**
     * Kept separately from ArrayAdapter's context for subclasses to use.
     */
    protected final Context context;

    /**
     * A holder for the cached views
     */
    public interface RowHolder {

    }

    /**
     * Initialize the base adapter
     * @param context The context from which the adapter is being instantiated
     * @param layoutResId The resource id for the layout of each list row
     * @param items The data items to be displayed
     */
    public BaseListAdapter(Context context, int layoutResId, List<T> items) {
        // The resource id passed to ArrayAdapter is 0 because getView is overridden and inflates
        // layoutResId itself.
        super(context, 0, items);
        this.items = items;
        this.layoutResId = layoutResId;
        this.context = context;
    }

    /**
     * Replace the list of items
     * @param items The new data set
     */
    public void setItems(List<T> items) {
        // getView reads rows from this field, so it must be replaced before the refresh is
        // signalled.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate and build a holder only for a new row. A recycled row already carries its holder
        // as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            convertView.setTag(createViewHolder(convertView));
        }
        // The tag is always the holder made by createViewHolder. bindView must reset every view it
        // touches, since rows are reused.
        this.bindView((RowHolder) convertView.getTag(), items.get(position));
        return convertView;
    }

    /**
     * Creates a RowHolder for a particular view
     * @param view The List Row View
     * @return The created RowHolder
     */
    protected abstract RowHolder createViewHolder(View view);

    /**
     * Binds a particular item to a ListRow
     * @param holder The holder for a particular ListRow
     * @param item The item to be bound into that ListRow
     */
    protected abstract void bindView(RowHolder holder, T item);


}
