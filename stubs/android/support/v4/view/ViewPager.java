// Stand-in for the support library's ViewPager (android.support.v4.view.ViewPager): a vertical LinearLayout holding its tab strip and one fragment container per page, showing one page at a time.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.au;
import android.support.v4.app.z;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;

public class ViewPager extends LinearLayout {
    private final List<FrameLayout> pages = new ArrayList<>();
    private final List<dp> listeners = new ArrayList<>();
    private dq transformer;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    // Gives every page a container below the strip and adds the page's fragment to it.
    public void setAdapter(au adapter) {
        int count = adapter.b();
        for (int i = 0; i < count; i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(View.generateViewId());
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            pages.add(page);
            z fragment = adapter.a(i);
            if (fragment != null) adapter.manager().put(page.getId(), fragment, "pager:" + getId() + ":" + i);
        }
        current = Math.max(0, Math.min(current, count - 1));
        PagerTabStrip strip = strip();
        if (strip != null) strip.build(this, adapter, count);
        show();
    }

    public void setCurrentItem(int item) {
        a(item, true);
    }

    // Pages switch at once; smooth is not animated.
    public void a(int item, boolean smooth) {
        if (pages.isEmpty()) {
            current = Math.max(0, item);
            return;
        }
        item = Math.max(0, Math.min(item, pages.size() - 1));
        if (item == current) return;
        current = item;
        show();
        for (dp listener : new ArrayList<>(listeners)) listener.a(item);
    }

    public void a(dp listener) {
        listeners.add(listener);
    }

    // Only one page is drawn, so the drawing order does not matter.
    public void a(boolean reverseDrawingOrder, dq transformer) {
        this.transformer = transformer;
        show();
    }

    private void show() {
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.get(i);
            page.setVisibility(i == current ? VISIBLE : GONE);
            if (transformer != null) transformer.a(page, i - current);
        }
        PagerTabStrip strip = strip();
        if (strip != null) strip.select(current);
    }

    private PagerTabStrip strip() {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof PagerTabStrip) return (PagerTabStrip) getChildAt(i);
        return null;
    }
}
