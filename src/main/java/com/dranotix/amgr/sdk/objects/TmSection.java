/*
 * Section holding its rows; toString prints the section name and then, for each row, its index,
 * name and ticket ids.
 */
package com.dranotix.amgr.sdk.objects;

import com.dranotix.amgr.sdk.objects.base.TmSectionBase;

import java.util.List;

public class TmSection extends TmSectionBase {

	public List<TmRow> rows;

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[").append(getClass().getSimpleName()).append(" ");
		b.append("section_name: ").append(section_name != null ? section_name : " ").append("; ");
		int c = 0;
		// rows and each row's tickets must be non-null here; separators go between rows and
		// between ids, never after the last.
		for (TmRow row : rows) {
			b.append("row count").append(c).append(": ").append(row.row_name).append(", tickets { ");
			for (int i = 0; i < row.tickets.size(); i++) {
				b.append(row.tickets.get(i).ticket_id);
				if (i < row.tickets.size() - 1)
					b.append(", ");
			}
			b.append(row.tickets).append(" } ");
			if (c < rows.size() - 1)
				b.append("; ");
			c++;
		}
		b.append("]");
		return b.toString();
	}
}
