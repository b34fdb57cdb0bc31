/*
 * A horizontal bottom bar whose tabs are built from a menu resource, one TabItem per menu item,
 * each with the same weight. A click or selectTab goes through updateSelection, which keeps
 * exactly one tab selected and calls the listener only when the selection changes. A child's index
 * is the menu position, the position passed to the listener, and the index used by selectTab and
 * setBadgeCount. Each tab draws its own badge over its text: a dot for a negative count, a number
 * capped at "99+" for a positive one, and nothing for zero.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.ui_library.R;

/**
 * 底部导航
 */
public class BottomTabLayout extends LinearLayout {
    /**
     * May be null; it is checked before each call.
     */
    private OnTabSelectListener listener;
    /**
     * Used as the first entry of each tab's ColorStateList so that a selected tab takes the
     * selected text colour.
     */
    private static final int[] selectedStateSet = new int[]{android.R.attr.state_selected};

    /**
     * Setting a listener does not report the tab that is already selected.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public BottomTabLayout(Context context) {
        this(context, null);
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomTabLayout);
        // A missing menu attribute (as from the one-argument constructor) leaves 0: no tabs.
        int menuId = a.getResourceId(R.styleable.BottomTabLayout_bottomTabMenu, 0);
        // Used when the attributes are absent.
        int textNormalColor = a.getColor(R.styleable.BottomTabLayout_tabTextColor, 0xff1a1a1a);
        int textSelectedColor = a.getColor(R.styleable.BottomTabLayout_tabSelectTextColor, 0xff3b93eb);
        a.recycle();

        // MenuBuilder only holds the inflated items; each tab reads only the item's icon and
        // title.
        MenuBuilder menuBuilder = new MenuBuilder(context);
        if (menuId != 0) new MenuInflater(context).inflate(menuId, menuBuilder);

        for (int i = 0; i < menuBuilder.size(); i++) {
            TabItem tabItem = new TabItem(context, textNormalColor, textSelectedColor,
                    menuBuilder.getItem(i).getIcon(), menuBuilder.getItem(i).getTitle());
            tabItem.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    updateSelection(v);
                }
            });
            addView(tabItem);
        }

        // A background given in XML is kept.
        if (null == getBackground()) {
            setBackgroundColor(Color.WHITE);
        }

        // Elevation is 5 dp converted to pixels by dpToPx.
        ViewCompat.setElevation(this, dpToPx(getContext(), 5));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST width becomes EXACTLY the same size, so a wrap_content bar spans the space it
        // is offered and the weighted tabs share all of it. Height is always 50 dp, whatever the
        // layout params say (131 px at density 2.625).
        super.onMeasure(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ?
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY) :
                        widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(dpToPx(getContext(), 50), MeasureSpec.EXACTLY));

    }

    /**
     * An out-of-range position gives a null child and does nothing. Selecting the tab that is
     * already selected does not notify the listener.
     */
    public void selectTab(int position) {
        View child = getChildAt(position);
        if (child instanceof TabItem) {
            updateSelection(child);
        }
    }

    /**
     * Walks every child: it selects the given one, clears the rest, and passes the child's index
     * to the listener only if that tab was not already selected.
     */
    private void updateSelection(View selected) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (tab == selected) {
                if (!selected.isSelected()) {
                    selected.setSelected(true);
                    if (null != listener) {
                        listener.onTabSelected(i);
                    }
                }
            } else {
                if (tab.isSelected()) {
                    tab.setSelected(false);
                }
            }
        }
    }

    /**
     * A negative count shows a dot, zero hides the badge, and a positive count shows the number.
     * An out-of-range position is ignored.
     */
    public void setBadgeCount(int count, int position) {
        View child = getChildAt(position);
        if (child instanceof TabItem) {
            ((TabItem) child).setBadgeCount(count);
        }
    }

    /**
     * Inner class, so it can use the enclosing bar's dpToPx and the shared selected state set.
     */
    private class TabItem extends AppCompatTextView {
        private Paint badgePaint;
        private int badgeCount;

        /**
         * Made once per tab with a 10 sp text size, rounded; at scaledDensity 3 this is 30.5,
         * truncated to 30 px.
         */
        private Paint getBadgePaint() {
            if (null == badgePaint) {
                badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                badgePaint.setTextAlign(Paint.Align.CENTER);
                badgePaint.setStyle(Paint.Style.FILL);
                // sp2px
                int fontSize = (int) (10 * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
                badgePaint.setTextSize(fontSize);
            }
            return badgePaint;
        }

        public TabItem(Context context, int textNormalColor, int textSelectedColor,
                       Drawable icon, CharSequence title) {
            super(context);
            // Zero width with weight 1 gives every tab an equal share of the bar's width.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            setLayoutParams(params);

            setMaxLines(1);
            setEllipsize(TextUtils.TruncateAt.END);
            // Entries are matched in order: selected tabs use the selected colour, and
            // EMPTY_STATE_SET matches every other state.
            setTextColor(new ColorStateList(new int[][]{selectedStateSet, EMPTY_STATE_SET},
                    new int[]{textSelectedColor, textNormalColor}));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Subtracting 0xcc000000 lowers only the alpha byte of an opaque colour. The
                // default 0xff3b93eb becomes 0x333b93eb, about 20 % alpha. With no content and no
                // mask, the ripple is unbounded.
                int color = textSelectedColor - 0xcc000000;
                setBackground(new RippleDrawable(ColorStateList.valueOf(color), null, null));
            } else {
                // Before Lollipop, the theme's selectableItemBackground gives the press feedback
                // instead.
                TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
                ViewCompat.setBackground(this, a.getDrawable(0));
                a.recycle();
            }

            // Three layouts: icon with title gives a 26 dp icon and 12 sp text; icon alone gives a
            // 40 dp icon; title alone gives centred 16 sp text. With neither, the tab is left
            // blank.
            if (null != icon && !TextUtils.isEmpty(title)) {
                int top = dpToPx(getContext(), 3);
                int iconSize = dpToPx(getContext(), 26);
                // Starting the bounds at top pushes the icon that far down within its slot above
                // the text.
                icon.setBounds(0, top, iconSize, top + iconSize);

                setCompoundDrawables(null, icon, null, null);
                setCompoundDrawablePadding(top);

                setGravity(Gravity.CENTER_HORIZONTAL);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                setText(title);
            } else if (null != icon && TextUtils.isEmpty(title)) {
                int top = dpToPx(getContext(), 5);
                int iconSize = dpToPx(getContext(), 40);
                icon.setBounds(0, top, iconSize, top + iconSize);
                setCompoundDrawables(null, icon, null, null);
            } else if (null == icon && !TextUtils.isEmpty(title)) {
                setGravity(Gravity.CENTER);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                setText(title);
            }
        }

        public void setBadgeCount(int count) {
            this.badgeCount = count;
            // postInvalidate allows the badge to be updated from a thread other than the UI
            // thread.
            postInvalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Both sizes must be positive, because the hotspot band depends on the laid-out size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && w > 0 && h > 0) {
                // The content description marks that the hotspot was already set. A tab that has
                // any description, including one set elsewhere, is skipped.
                if (getContentDescription() != null) return;
                if (!(getParent() instanceof ViewGroup)) return;
                ViewGroup parent = (ViewGroup) getParent();
                // halfWidth is a quarter of the bar, so the ripple band is half the bar wide and
                // centred on the tab. For a 1080 px bar and a 270 px tab, the bounds are -135 to
                // 405.
                int halfWidth = parent.getMeasuredWidth() / 4;
                getBackground().setHotspotBounds(w / 2 - halfWidth,
                        0, w / 2 + halfWidth, h);
                setContentDescription("ripple");
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The dot's radius is 3 dp + 0.5 px and it sits at the top of the tab. At density 2
            // that is r = 6.5, cx = width/2 + 20 + 13 and cy = 13.
            if (badgeCount < 0) {
                // 小圆点
                float radius = 3 * getContext().getResources().getDisplayMetrics().density + 0.5f;
                getBadgePaint().setColor(0xfff25555);
                float cx = getWidth() * 0.5f + dpToPx(getContext(), 10) + 2 * radius;
                float cy = 2f * radius;
                canvas.drawCircle(cx, cy, radius, getBadgePaint());
            } else if (badgeCount > 0) {
                String text = badgeCount > 99 ? "99+" : String.valueOf(badgeCount);

                getBadgePaint().setColor(0xfff25555);
                // hPadding is 2 dp + 0.5 px and sets the badge's margin from the top, its inner
                // padding and the text baseline.
                float hPadding = 2 * getContext().getResources().getDisplayMetrics().density + 0.5f;
                RectF rect = getBadgeRect(text, hPadding);
                // A corner radius of half the height rounds the ends fully, giving a pill, or a
                // circle when the rect is square.
                float radius = rect.height() * 0.5f;
                canvas.drawRoundRect(rect, radius, radius, getBadgePaint());

                getBadgePaint().setColor(Color.WHITE);
                // The paint is centre-aligned, so x is the middle of the rect. The baseline sits
                // hPadding above the rect's bottom.
                float y = rect.bottom - hPadding;
                float x = rect.left + rect.width() * 0.5f;
                canvas.drawText(text, x, y, getBadgePaint());
            }
        }

        /**
         * The left edge sits 2 × hPadding right of the tab's centre, and the height is the text
         * height plus 2 × hPadding. Text narrower than it is tall gets a square of that height,
         * which draws as a circle. For example, bounds of 12 × 22 with hPadding 4.5 give a 31 × 31
         * square.
         */
        private RectF getBadgeRect(String text, float hPadding) {
            Rect bounds = new Rect();
            getBadgePaint().getTextBounds(text, 0, text.length(), bounds);
            int left = (int) (getWidth() * 0.5f + 2 * hPadding);
            int width = bounds.width();
            int height = bounds.height();
            if (width < height) {
                // circle
                return new RectF(left, hPadding, left + height + 2 * hPadding, height +
                        3 * hPadding);
            } else {
                // Wider text gets its own width plus 3 × hPadding, so a number like "99+" draws as
                // a pill.
                return new RectF(left, hPadding, left + width + 3 * hPadding, height +
                        3 * hPadding);
            }
        }
    }

    /**
     * Rounds half up: 5 dp at density 2.625 is 13.125 + 0.5, which truncates to 13 px.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * position is the index of the tab child, which matches the menu item order.
     */
    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }
}
