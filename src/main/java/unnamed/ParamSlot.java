/*
 * Reads one indexed entry from a string table. The constructor looks up keys prefixed "pk.<index>"
 * and keeps only the ".pkg" and ".rate" values.
 */
package unnamed;

import java.util.Hashtable;

public class ParamSlot {
	private String keyPrefix;
	public String pkg;
	public String rate;
	public int slot;
	public ParamSlot() {
		
	}
	public ParamSlot(final int index, final Hashtable table) {
		keyPrefix = "pk." + Integer.toString(index);
		pkg = (String) table.get(keyPrefix + ".pkg");
		table.get(keyPrefix + ".name");
		table.get(keyPrefix + ".desc");
		rate = (String) table.get(keyPrefix + ".rate");
		table.get(keyPrefix + ".currency");
	}
}
