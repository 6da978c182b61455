/*
 * Single no-argument callback; when onLoadMore fires is left to callers.
 */
package com.dranevia.divyadesam.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
