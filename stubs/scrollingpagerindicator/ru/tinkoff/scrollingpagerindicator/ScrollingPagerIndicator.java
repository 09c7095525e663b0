// Stand-in for the ru.tinkoff.scrollingpagerindicator library, which no registry serves: a row of
// dots, one per page of an attached ViewPager2, with the current page drawn as a bigger, darker
// dot. It redraws when the page changes and re-reads the page count when the pager's adapter
// reports a data change. The content description reads "Page <current> of <count>". It does not
// scroll: every page gets a dot.
package ru.tinkoff.scrollingpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Dots are laid out from the page count taken when measured and drawn in onDraw. The pager
 * callback and the adapter observer both go through update, which moves the observer to whatever
 * adapter the pager holds now, so swapping adapters is picked up on the next page change.
 */
public class ScrollingPagerIndicator extends View {

    private static final int DOT_COLOR = Color.rgb(0xBD, 0xBD, 0xBD);
    private static final int CURRENT_DOT_COLOR = Color.rgb(0x61, 0x61, 0x61);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float currentDotSize;
    private final float slotSize;
    private ViewPager2 pager;
    private RecyclerView.Adapter<?> adapter;
    private int measuredCount = -1;

    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            update();
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };

    public ScrollingPagerIndicator(Context context) {
        this(context, null);
    }

    /**
     * Colors and sizes are fixed here and attrs goes only to View. The library reads them from XML
     * attributes such as spi_dotColor, spi_dotSelectedColor, spi_dotSize and spi_dotSpacing, so
     * those attributes have no effect in this stub.
     */
    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 6 * density;
        currentDotSize = 9 * density;
        slotSize = 15 * density;
    }

    public void attachToPager(ViewPager2 pager) {
        if (this.pager != null) {
            this.pager.unregisterOnPageChangeCallback(pageCallback);
        }
        this.pager = pager;
        pager.registerOnPageChangeCallback(pageCallback);
        update();
    }

    private void update() {
        RecyclerView.Adapter<?> current = pager == null ? null : pager.getAdapter();
        if (current != adapter) {
            if (adapter != null) {
                adapter.unregisterAdapterDataObserver(dataObserver);
            }
            adapter = current;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(dataObserver);
            }
        }
        int count = pageCount();
        setContentDescription(count == 0 ? null : "Page " + (currentPage() + 1) + " of " + count);
        if (count != measuredCount) {
            requestLayout();
        }
        invalidate();
    }

    private int pageCount() {
        RecyclerView.Adapter<?> a = pager == null ? null : pager.getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    private int currentPage() {
        return pager == null ? 0 : pager.getCurrentItem();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredCount = pageCount();
        int w = Math.round(measuredCount * slotSize) + getPaddingLeft() + getPaddingRight();
        int h = Math.round(slotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count == 0) {
            return;
        }
        int current = currentPage();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft() + (contentWidth - count * slotSize) / 2 + slotSize / 2;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++, x += slotSize) {
            boolean isCurrent = i == current;
            paint.setColor(isCurrent ? CURRENT_DOT_COLOR : DOT_COLOR);
            canvas.drawCircle(x, y, (isCurrent ? currentDotSize : dotSize) / 2, paint);
        }
    }
}
