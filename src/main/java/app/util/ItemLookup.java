package app.util;

import java.util.List;

public final class ItemLookup
{
	/**
	 * Returns the first item whose text equals content, or null if none does. ignoreCase
	 * false asks for an exact match.
	 */
	public static Object findItem(List<?> items, String content, boolean ignoreCase)
	{
		for(Object item : items)
		{
			final String text = String.valueOf(item);
			if(ignoreCase ? text.equalsIgnoreCase(content) : text.equals(content))
				return item;
		}
		return null;
	}
}
