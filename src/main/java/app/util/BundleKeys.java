package app.util;

/**
 * Keys of the Bundle that a ResultHandler message carries.
 */
public final class BundleKeys
{
	public static final String KEY_ITEM_ID = "item_id";
	public static final String KEY_ITEM_CONTENT = "item_content";
}
