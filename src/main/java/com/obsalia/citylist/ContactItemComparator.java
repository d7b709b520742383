/*
 * Orders items by their index strings; an item with a null index sorts before any item that has
 * one, and two null indexes compare equal.
 */
package com.obsalia.citylist;

import java.util.Comparator;

// 排序
public class ContactItemComparator implements
        Comparator<ContactItemInterface> {

    @Override
    public  int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
        return lhs.getItemForIndex() != null &&  rhs.getItemForIndex() != null ? lhs
                        .getItemForIndex().compareTo(rhs.getItemForIndex())
                : lhs.getItemForIndex() != null ? 1 : rhs.getItemForIndex() != null ? -1 : 0;
    }

}
