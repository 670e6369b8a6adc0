/*
 * Parses zone boundaries from a space-separated string of numbers, or supplies the default
 * boundaries 80 and 100. The constructor splits the string on single spaces, truncates each value
 * to an int and then checks that the values are positive and strictly ascending. getZoneCount
 * returns one more than the number of boundaries, because n boundaries divide the range into n+1
 * zones.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class CadenceZones
{
	private final int[] zones;

	public CadenceZones(final String zonesStr)
	{
		final Vector values = new Vector();
		String cadenceStrs = zonesStr.trim();
		// Two spaces in a row yield an empty piece, and Float.parseFloat then throws
		// NumberFormatException.
		while (cadenceStrs.indexOf(" ") > -1)
		{
			String cadenceStr = cadenceStrs.substring(0, cadenceStrs
					.indexOf(" "));
			values.addElement(new Float(Float.parseFloat(cadenceStr)));
			cadenceStrs = cadenceStrs.substring(cadenceStrs.indexOf(" ") + 1);
		}
		if (cadenceStrs.length() > 0)
			values.addElement(new Float(Float.parseFloat(cadenceStrs)));
		zones = new int[values.size()];
		Enumeration e = values.elements();
		int i=0;
		while(e.hasMoreElements())
		{
			// The cast truncates, so "100.2 100.9" becomes {100, 100} and fails the ascending
			// check below.
			zones[i++] = (int)((Float)e.nextElement()).floatValue();
		}
		// A blank string leaves the array empty, so this index throws
		// ArrayIndexOutOfBoundsException.
		if ((zones[0] <= 0))
		{
			throw CadenceZones.<RuntimeException>sneakyThrow(new Exception(
					"Cadence zone values should be positive and put in ascending order."));
		}
		for (i = 1; i < zones.length; i++)
		{
			if (zones[i - 1] >= zones[i])
			{
				throw CadenceZones.<RuntimeException>sneakyThrow(new Exception(
						"Cadence zone values should be positive and put in ascending order."));
			}
		}
	}

	private CadenceZones()
	{
		zones = new int[] { 80, 100 };
	}
	
	public static CadenceZones createDefault()
	{
		return new CadenceZones();
	}

	public final String toString()
	{
		String res = "";
		for (int i = 0; i < zones.length; i++)
		{
			res += " " + zones[i];
		}
		return res.trim();
	}

	public final int getZoneCount()
	{
		return zones.length + 1;
	}

	/** Throws a checked exception without declaring it. */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		// The unchecked cast lets a checked Exception escape without a throws clause; callers
		// write "throw" in front so the compiler accepts the statement.
		throw (T) thrown;
	}
}
