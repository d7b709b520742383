/*
 * Items supply an index string, which the comparator sorts by, and display text.
 */
package com.obsalia.citylist;

public interface ContactItemInterface {

    public String getItemForIndex();

    public String getDisplayInfo();

}
