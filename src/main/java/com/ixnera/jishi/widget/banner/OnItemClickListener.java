/*
 * Receives the real item index of a clicked banner page, not the looped pager position.
 */
package com.ixnera.jishi.widget.banner;

public interface OnItemClickListener {
    void onItemClick(int position);
}
