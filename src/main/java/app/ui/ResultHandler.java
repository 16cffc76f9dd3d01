/*
 * Refreshes the adapter's list when a message's content matches a stored item and its ID is -1.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import app.util.BundleKeys;
import app.util.ItemLookup;

/**
 * 收到消息后，若能找到对应的Item且结果码为-1，则刷新列表
 */
class ResultHandler extends Handler
{
	final ItemListAdapter adapter;

	ResultHandler(ItemListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg)
	{
		final Bundle b = msg.getData();
		// getInt returns 0 for a missing key, so such messages never trigger a refresh.
		final int itemID = b.getInt(BundleKeys.KEY_ITEM_ID);
		final String itemContent = b.getString(BundleKeys.KEY_ITEM_CONTENT);

		// Messages without content are dropped before the lookup.
		if(itemContent == null)
			return;

		final Object item = ItemLookup.findItem(adapter.items, itemContent, false);
		if(item != null)
			if(itemID == -1)
				adapter.notifyDataSetChanged();
	}
}
