package guiUtilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fixed-size map that drops its eldest entry once it holds more than the given number of entries.
 *
 */
public class Cache extends LinkedHashMap
{
	int size;
	 
	public Cache(int size) 
	{
		super((int)(size*1.3));
		this.size=size;
	}
	 
	protected boolean removeEldestEntry(Map.Entry entry)
	{
		// Runs after each put and evicts the oldest insertion whenever the map exceeds size.
		return(size()>size);
	}

}
