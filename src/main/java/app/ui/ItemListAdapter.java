/*
 * Backs a list view with the strings in items, one TextView per row. Rows get a stable id equal to
 * their position.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each item of items as a line of text.
 */
class ItemListAdapter extends BaseAdapter
{
	final List<String> items = new ArrayList<String>();

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view is reused only when it is already a TextView; anything else, or null, is
		// replaced by a new TextView built from the parent's context.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		view.setText(items.get(position));
		return view;
	}
}
