/*
 * Checks that ResultHandler refreshes its adapter only for a message whose content exactly matches
 * an adapter item and whose id is -1. The refresh is counted through a registered DataSetObserver,
 * and send delivers each message by calling handleMessage directly, so no looper has to run.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;

import app.util.BundleKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultHandlerTest {
    private int refreshes;

    private void send(ResultHandler handler, String content, Integer id) {
        Bundle data = new Bundle();
        data.putString(BundleKeys.KEY_ITEM_CONTENT, content);
        // A null id leaves KEY_ITEM_ID out of the Bundle altogether, which is the case the fifth
        // send checks.
        if (id != null) {
            data.putInt(BundleKeys.KEY_ITEM_ID, id);
        }
        Message msg = Message.obtain();
        msg.setData(data);
        handler.handleMessage(msg);
    }

    @Test
    public void onlyAKnownItemWithIdMinusOneRefreshesTheList() {
        ItemListAdapter adapter = new ItemListAdapter();
        adapter.items.add("Clean");
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes++;
            }
        });
        ResultHandler handler = new ResultHandler(adapter);
        send(handler, "Clean", -1);
        assertEquals(1, refreshes);
        // Each of these differs from the first send in one way: letter case, unknown text, another
        // id, a missing id or null content. None of them may change the count.
        send(handler, "clean", -1);
        send(handler, "Other", -1);
        send(handler, "Clean", 2);
        send(handler, "Clean", null);
        send(handler, null, -1);
        assertEquals(1, refreshes);
    }
}
