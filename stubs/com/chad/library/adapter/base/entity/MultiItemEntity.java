/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): only the members this project calls. */
package com.chad.library.adapter.base.entity;

/**
 * A list item that names its own view type.
 */
public interface MultiItemEntity {
    int getItemType();
}
