// Stand-in for the com.baoyz.swipemenulistview library, which no registry serves: the callback
// SwipeMenuListView runs once per row to fill that row's menu.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
