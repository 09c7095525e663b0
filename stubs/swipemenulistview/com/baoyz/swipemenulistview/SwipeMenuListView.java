// Stand-in for the com.baoyz.swipemenulistview library, which no registry serves: a ListView
// whose rows hide a menu strip on their right.
//
// setAdapter wraps the given adapter: every row becomes a SwipeMenuListView.Row holding the
// app's row view plus a strip built once per row from the SwipeMenuCreator (one ImageView per
// SwipeMenuItem, with its background, width and icon, as tall as the row). Each item view has
// the tag and content description "swipe_menu_item_<index>", so a test can find it with
// row.findViewWithTag("swipe_menu_item_0").
//
// Gestures: a horizontal drag to the left on a row (down, moves past the touch slop, up) opens
// that row's menu and closes any other; a drag to the right closes it. An open row shows its
// strip (VISIBLE, otherwise INVISIBLE) and its content is shifted left by the strip width. A tap
// outside the open strip only closes it. Vertical drags scroll as usual and a plain tap still
// reaches the OnItemClickListener. Clicking a menu item calls the OnMenuItemClickListener with
// (row position, that row's SwipeMenu, item index); a false result (or no listener) closes the
// menu. The menu also closes when the adapter reports a data change. No animation is drawn.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Only the menu creator, the item-click listener and the adapter can be set here. The library's
 * list also has setSwipeDirection, setOnSwipeListener, setOnMenuStateChangeListener and
 * smoothOpenMenu, which this stub lacks, so its menus open only from a leftward drag. Touch
 * handling moves mode from UNDECIDED to SWIPE or SCROLL. openPosition is shared by the adapter,
 * which applies it as rows are built, and by syncRows, which pushes it to the rows on screen.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_UNDECIDED = 1;
    private static final int MODE_SWIPE = 2;
    private static final int MODE_SCROLL = 3;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private MenuAdapter menuAdapter;
    private int openPosition = -1;

    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    private Row touchRow;
    private boolean closeOnTap;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (menuAdapter != null) {
            menuAdapter.inner.unregisterDataSetObserver(menuAdapter.observer);
        }
        openPosition = -1;
        // The library's wrapper adapter implements WrapperListAdapter, but MenuAdapter does not,
        // so code that gets the adapter back from getAdapter cannot reach the app's adapter
        // through getWrappedAdapter.
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_UNDECIDED;
                downX = x;
                downY = y;
                touchRow = rowAt(x, y);
                boolean onOpenMenu = touchRow != null && touchRow.position == openPosition
                        && touchRow.isOverMenu(x - touchRow.getLeft());
                closeOnTap = openPosition != -1 && !onOpenMenu;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_UNDECIDED) {
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);
                    if (dx > touchSlop && dx > dy && touchRow != null && touchRow.menuView != null) {
                        mode = MODE_SWIPE;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        cancelSuper(ev);
                    } else if (dy > touchSlop) {
                        mode = MODE_SCROLL;
                        if (closeOnTap) {
                            closeMenu();
                        }
                    }
                }
                // While a swipe is under way the row content does not follow the finger, unlike
                // the library, where the row slides with the drag. The stub changes nothing on
                // screen until the finger lifts.
                if (mode == MODE_SWIPE) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_SWIPE) {
                    mode = MODE_NONE;
                    // Any leftward drag past the touch slop opens the menu here. In the library a
                    // drag opens it only after a fling, or after it passes half the menu width in
                    // the swipe direction, and otherwise it springs shut.
                    if (x < downX) {
                        openMenu(touchRow.position);
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                if (mode == MODE_UNDECIDED && closeOnTap) {
                    mode = MODE_NONE;
                    closeMenu();
                    cancelSuper(ev);
                    return true;
                }
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelSuper(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private Row rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof Row ? (Row) child : null;
    }

    private void openMenu(int position) {
        openPosition = position;
        syncRows();
    }

    private void closeMenu() {
        openPosition = -1;
        syncRows();
    }

    private void syncRows() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Row) {
                ((Row) child).setOpen(((Row) child).position == openPosition);
            }
        }
    }

    private void onMenuItemClick(Row row, int index) {
        if (menuItemClickListener == null
                || !menuItemClickListener.onMenuItemClick(row.position, row.menu, index)) {
            closeMenu();
        }
    }

    /** Passes everything through to the app's adapter and wraps each row view in a Row. */
    private class MenuAdapter extends BaseAdapter {
        final ListAdapter inner;
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                openPosition = -1;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                openPosition = -1;
                notifyDataSetInvalidated();
            }
        };

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            row.setContent(inner.getView(position, row.content, row));
            if (row.builtWith != menuCreator) {
                row.buildMenu(menuCreator);
            }
            row.position = position;
            row.setOpen(position == openPosition);
            return row;
        }
    }

    /** One list row: the app's row view, with the menu strip laid out just past its right edge. */
    private class Row extends FrameLayout {
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        SwipeMenuCreator builtWith;
        int position;
        boolean open;

        Row(Context context) {
            super(context);
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(view, 0);
        }

        void buildMenu(SwipeMenuCreator creator) {
            if (menuView != null) {
                removeView(menuView);
            }
            builtWith = creator;
            menu = null;
            menuView = null;
            if (creator == null) {
                return;
            }
            menu = new SwipeMenu(getContext());
            // The library sets the row's view type on the SwipeMenu before calling the creator, so
            // a creator can build a different menu for each view type. This stub's SwipeMenu has
            // no view type, so every row gets a menu from the same creator call pattern.
            creator.create(menu);
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            menuView.setVisibility(INVISIBLE);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItem(i);
                // Each item is shown only as an icon. The library builds a layout for each item
                // with an icon and a title text view, and this stub's SwipeMenuItem has no title
                // at all.
                ImageView itemView = new ImageView(getContext());
                itemView.setBackground(item.getBackground());
                itemView.setImageDrawable(item.getIcon());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setTag("swipe_menu_item_" + i);
                itemView.setContentDescription("swipe_menu_item_" + i);
                final int index = i;
                itemView.setOnClickListener(v -> onMenuItemClick(this, index));
                itemView.setFocusable(false);
                int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
                menuView.addView(itemView, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        void setOpen(boolean open) {
            this.open = open;
            if (menuView != null) {
                menuView.setVisibility(open ? VISIBLE : INVISIBLE);
            }
            placeChildren();
            invalidate();
        }

        boolean isOverMenu(float localX) {
            return open && menuView != null && localX >= getWidth() - menuView.getMeasuredWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            int width = 0;
            if (content != null) {
                measureChild(content, widthMeasureSpec, heightMeasureSpec);
                height = content.getMeasuredHeight();
                width = content.getMeasuredWidth();
            }
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            placeChildren();
        }

        private void placeChildren() {
            int w = getWidth();
            int h = getHeight();
            int menuWidth = menuView == null ? 0 : menuView.getMeasuredWidth();
            int offset = open ? menuWidth : 0;
            if (content != null) {
                content.layout(-offset, 0, content.getMeasuredWidth() - offset, h);
            }
            if (menuView != null) {
                menuView.layout(w - offset, 0, w - offset + menuWidth, h);
            }
        }
    }
}
