package com.garvevik.navy;

/**
 * Receives clicks on the items of a list or grid.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
