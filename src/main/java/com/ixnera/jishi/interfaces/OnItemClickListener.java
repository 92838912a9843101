/*
 * Callback for a click or long click on a list item, given the item's view and its position.
 */
package com.ixnera.jishi.interfaces;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}
