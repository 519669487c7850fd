/*
 * Collects zbrak's brackets in scan order; getList returns the live list, not a copy.
 */
package sil.satorbit.math;

import java.util.ArrayList;
import java.util.List;

public class SObject
{
	List<SItem> items = new ArrayList<>();

	public SObject()
	{
		
	}



	public List<SItem> getList()
	{
		return items;
	}
	
	public void setValueInList(final double x1,final double x2)
	{
		final SItem item = new SItem(x1, x2);
		items.add(item);
	}
}
