/*
 * Price rules for posting: minimum and maximum amounts, the names of allowed pricing methods, and
 * a TmPriceFormula. toString prints each part on its own line.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmPostingPolicy
{
	public TmAmount minimum_price;
	public TmAmount maximum_price;
	public List<String> pricing_methods;
	public TmPriceFormula price_formula;

	public TmPostingPolicy()
	{
		// Every member is created non-null, so toString can append and iterate without null
		// checks.
		minimum_price = new TmAmount();
		maximum_price = new TmAmount();
		pricing_methods = new ArrayList<String>();
		price_formula = new TmPriceFormula();
	}

	public String toString()
	{
		StringBuilder result = new StringBuilder();

		result.append("[").append(getClass().getSimpleName()).append(" ");
		result.append("minimum_price: ").append(minimum_price).append(",\n");
		result.append("maximum_price: ").append(maximum_price).append(", \n");
		result.append("pricing_methods - \n");
		int i = 0;
		// Unlike the other list printers, every entry here is followed by ",\n", the last one too.
		// Two methods give "pm0: a,\npm1: b,\n".
		for (String pricing_method : pricing_methods)
		{
			result.append("pm").append(i).append(": ").append(pricing_method);
			result.append(",\n");
			i++;
		}
		result.append("price_formula: ").append(price_formula).append("]");

		return result.toString();
	}
}
