/*
 * ConvenientBanner calls createHolder once for every page it instantiates.
 */
package com.ixnera.jishi.widget.banner;

/**
 * 每一页新建一个Holder
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
