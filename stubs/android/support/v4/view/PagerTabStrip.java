// Stand-in for the support library's PagerTabStrip (android.support.v4.view.PagerTabStrip): a row of page titles; the shown page's title has the indicator colour as background, and tapping a title shows its page.
package android.support.v4.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.au;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one equal-width title per page in a horizontal row and fills the selected title's
 * background with the indicator colour; the library's PagerTabStrip instead shows the current
 * title beside its neighbours and underlines it.
 */
public class PagerTabStrip extends LinearLayout {
    private final List<TextView> tabs = new ArrayList<>();
    private int unit = TypedValue.COMPLEX_UNIT_SP;
    private float size = -1;
    private Integer textColor;
    private int indicatorColor = 0xFF33B5E5;
    private int selected = -1;

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void a(int unit, float size) {
        this.unit = unit;
        this.size = size;
        for (TextView tab : tabs) tab.setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        textColor = color;
        for (TextView tab : tabs) tab.setTextColor(color);
    }

    public void setTabIndicatorColor(int color) {
        indicatorColor = color;
        select(selected);
    }

    // One title per page, in page order, sharing the width equally.
    void build(ViewPager pager, au adapter, int count) {
        for (TextView tab : tabs) removeView(tab);
        tabs.clear();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.c(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            if (size > 0) tab.setTextSize(unit, size);
            if (textColor != null) tab.setTextColor(textColor);
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            tabs.add(tab);
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        selected = -1;
    }

    void select(int page) {
        selected = page;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == page);
            tabs.get(i).setBackground(i == page ? new ColorDrawable(indicatorColor) : null);
        }
    }
}
