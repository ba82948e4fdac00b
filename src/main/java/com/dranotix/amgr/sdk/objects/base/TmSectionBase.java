/*
 * Holds a section's name, formatted name and label, and builds a short debug string from the label
 * and name.
 */
package com.dranotix.amgr.sdk.objects.base;

public class TmSectionBase {
    public String section_name;
    public String formatted_section_name;
    public String section_label;

    @Override
    public String toString() {
        // Builds, for example, [TmSectionBase section_label: A, section_name: 101]. A null label
        // or name prints as a single space, and subclasses show their own simple name.
        StringBuilder builder = new StringBuilder();

        builder.append("[");
        builder.append(this.getClass().getSimpleName());
        builder.append(" ");
        builder.append("section_label: ");
        builder.append(section_label != null ? section_label : " ");
        builder.append(", ");
        builder.append("section_name: ");
        builder.append(section_name != null ? section_name : " ");
        builder.append("]");

        return builder.toString();
    }
}
