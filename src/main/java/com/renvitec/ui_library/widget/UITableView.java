/*
 * Hosts a vertical RecyclerView whose rows, section headers, dividers and footer all come from one
 * abstract Delegate. The inner adapter turns a flat RecyclerView position into a (section, row)
 * pair by walking the delegate's row counts. An item decoration uses that same mapping to reserve
 * space above rows, paint headers and dividers into that space, and pin the header of the first
 * visible row's section at the top. When the delegate enables the index, a narrow letter strip on
 * the right edge turns touches into a letter, shows it in a centered overlay and scrolls to the
 * first row whose section header title equals that letter. reloadData does nothing until
 * setDelegate has created the adapter.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * UITableView 类似于iOS的UITableView
 */
public class UITableView extends FrameLayout {
    /**
     * UITableView的数据代理，集中化
     */
    public static abstract class Delegate {
        /**
         * 创建需要显示的视图
         *
         * @param context  上下文
         * @param viewType 同getItemViewType(int index, int section, int row)的返回值
         * @return 返回创建好的View
         */
        public abstract View createView(Context context, int viewType);

        /**
         * 绑定视图
         *
         * @param index    总的索引
         * @param section  行ID所在的项
         * @param row      在项的行索引
         * @param viewType 同getItemViewType(int index, int section, int row)的返回值，行ID，设计上，所有可能样式的数据应该定义一个ID
         * @param view     创建好的视图句柄
         */
        public abstract void bindView(int index, int section, int row, int viewType, View view);

        /**
         * 获取每项之前的分隔线
         *
         * @return 返回null表示不需要
         */
        public Divider getDivider() {
            // Default divider is 0.5 dp tall and light gray, inset 15 dp on the left and 0 on the
            // right; heights and margins are dp values multiplied by display density when used.
            return new Divider(0.5f, 0xffF0F0F0, 15, 0);
        }

        /**
         * 获取页脚高度
         *
         * @return 默认为0
         */
        public float getFooterHeight() {
            // Value is in dp; applyOffsets adds it as bottom space under the last row only when it
            // is greater than 0.
            return 0;
        }

        /**
         * 获取每项行头标题
         *
         * @param section 项索引
         * @return 返回null表示不需要
         */
        public SectionHeader getSectionHeader(int section) {
            // Consulted for the first row of each section and for the pinned header; null or a
            // height of 0 or less reserves no header space, so the row falls back to the divider
            // rule.
            return null;
        }

        /**
         * 获取总的事项数量
         *
         * @return 默认为1
         */
        public int getSectionCount() {
            // getItemCount and locate call this in their loop conditions on every iteration, so it
            // should be cheap and return the same value throughout a pass.
            return 1;
        }

        /**
         * 获取行数量
         * @param section 项索引
         * @return 必须返回大于等于0的值
         */
        public abstract int getRowCount(int section);

        /**
         * 获取每行的样式ID
         * @param index 总的索引
         * @param section 所在项，从0开始
         * @param row 项内的行索引，从0开始
         * @return 默认返回1，项之间相同样式的Item应该返回同一个值，而createView和bindView方法也会有相同的section或是相同的viewType
         */
        public int getItemViewType(int index, int section, int row) {
            // Passed to RecyclerView as the view type, so rows returning the same value reuse
            // views made by createView for that value.
            return 1;
        }

        /**
         * 是否开启索引表访问
         *
         * @return 默认返回false表示不需要开启索引表访问
         */
        public boolean isIndexEnabled() {
            // Read by setDelegate and reloadData to show or hide the letter strip.
            return false;
        }
    }

    /**
     * 项标题
     */
    public static class SectionHeader {
        /**
         * height and textStart are dp and textSize is sp; they are multiplied by density and
         * scaledDensity when drawn. The header is drawn only when height is above 0, and its title
         * only when non-empty with textSize above 0.
         */
        float height = 30;
        float textStart = 15;
        int textSize = 15;
        int bgColor = 0xfff0f0f0;
        int textColor = 0xff1a1a1a;
        /**
         * Also the key scrollToSection compares index letters against, so a section reachable from
         * the strip needs a title exactly equal to a single letter such as "A".
         */
        String title;

        public SectionHeader(float height, float textStart, int textSize, int bgColor, int textColor, String title) {
            this.height = height;
            this.textStart = textStart;
            this.textSize = textSize;
            this.bgColor = bgColor;
            this.textColor = textColor;
            this.title = title;
        }
    }

    /**
     * 分隔线，如果高度不大于0就表示没有分隔线
     */
    public static class Divider {
        /**
         * A height of 0 or less draws nothing and reserves no space.
         */
        float height = 0.5f;
        int color = 0xff000fff;
        /**
         * marginStart is subtracted from the padded left edge and marginEnd from the padded right
         * edge, both in dp.
         */
        int marginStart;
        int marginEnd;

        public Divider(float height, int color, int marginStart, int marginEnd) {
            this.height = height;
            this.color = color;
            this.marginStart = marginStart;
            this.marginEnd = marginEnd;
        }
    }

    private RecyclerView recyclerView;
    /**
     * Letter overlay, built the first time a non-empty letter is shown and afterwards only toggled
     * between VISIBLE and GONE.
     */
    private TextView titleView;
    /**
     * Null until setDelegate; every adapter method dereferences it, which is why the adapter is
     * attached only once a delegate exists.
     */
    private Delegate delegate;
    /**
     * Created on the first setDelegate; being non-null also marks that the decoration has been
     * added, so the decoration is never added twice.
     */
    private TableAdapter adapter;
    /**
     * Created the first time a delegate enables the index; afterwards only its visibility changes.
     */
    private SlideView slideView;

    public UITableView(@NonNull Context context) {
        this(context, null);
    }

    public UITableView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UITableView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the flag that lets a ViewGroup skip its own drawing pass.
        setWillNotDraw(false);
        recyclerView = new RecyclerView(context);
        // scrollToSection and drawStickyHeader cast the layout manager to LinearLayoutManager, so
        // it must stay one.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(recyclerView);
    }

    /**
     * 加载数据前调用此方法
     * @param delegate 数据回掉句柄
     */
    public void setDelegate(@NonNull Delegate delegate) {
        this.delegate = delegate;
        // The adapter reads the delegate through the outer field, so a later call only needs to
        // notify it for the new delegate's data to be used.
        if (adapter == null) {
            recyclerView.setAdapter(adapter = new TableAdapter());
            recyclerView.addItemDecoration(new SectionDecoration());
        } else {
            adapter.notifyDataSetChanged();
        }
        // Letter strip visibility follows the current delegate; it is added once and then only
        // shown or hidden.
        if (delegate.isIndexEnabled()) {
            if (slideView == null) {
                addView(slideView = new SlideView(getContext()));
            }
            slideView.setVisibility(View.VISIBLE);
        } else if (slideView != null && slideView.getVisibility() == View.VISIBLE) {
            slideView.setVisibility(View.GONE);
        }
    }

    /**
     * 重新加载数据前调用此方法，请确保在调用此方法前已经使用了setDelegate方法
     */
    public void reloadData() {
        // Without a prior setDelegate both fields are null and the call is silently ignored.
        if (adapter != null && delegate != null) {
            adapter.notifyDataSetChanged();
            if (delegate.isIndexEnabled()) {
                if (slideView == null) {
                    addView(slideView = new SlideView(getContext()));
                }
                slideView.setVisibility(View.VISIBLE);
            } else if (slideView != null && slideView.getVisibility() == View.VISIBLE) {
                slideView.setVisibility(View.GONE);
            }
        }
    }

    private void setCurrentIndexTitle(String title) {
        // Null or empty hides the overlay; UP and CANCEL on the strip pass null.
        if (TextUtils.isEmpty(title)) {
            if (titleView != null && titleView.getVisibility() == View.VISIBLE) {
                titleView.setVisibility(View.GONE);
            }
        } else {
            if (titleView == null) {
                titleView = new TextView(getContext());
                // A 75 dp square; at density 2.0 this is (int)(150 + 0.5) = 150 px.
                int size = (int) (75 * getResources().getDisplayMetrics().density + 0.5f);
                titleView.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(Color.WHITE);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(0x55000000);
                bg.setShape(GradientDrawable.RECTANGLE);
                bg.setCornerRadius(5 * getResources().getDisplayMetrics().density + 0.5f);
                // setBackground exists from API 16 (JELLY_BEAN); older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    titleView.setBackground(bg);
                } else {
                    titleView.setBackgroundDrawable(bg);
                }
                // FrameLayout draws children in the order they were added, so the overlay, added
                // after the list, appears above it.
                addView(titleView);
            }
            titleView.setText(title);
            if (titleView.getVisibility() != View.VISIBLE) titleView.setVisibility(View.VISIBLE);
            // adapter is non-null here because the strip that calls this is created only after
            // setDelegate has set the adapter.
            adapter.scrollToSection(title);
        }
    }

    private class TableAdapter extends RecyclerView.Adapter {
        private Paint paint;

        /**
         * One lazily created Paint is shared by all decoration drawing; color and text size are
         * set again before each use, so no state carries over between draws.
         */
        public Paint getPaint() {
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
            }
            return paint;
        }

        /**
         * "#" jumps to the last row. Any other letter scans positions in order for the first row
         * whose section header title equals it. If nothing matches, the scroll position is left
         * unchanged.
         */
        void scrollToSection(String section) {
            if ("".equals(section)) {
                ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            } else if ("#".equals(section)) {
                ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(getItemCount() - 1, 0);
            } else {
                // Example: with sections of 2 and 3 rows titled "A" and "B", letter "B" first
                // matches at i = 2 and scrolls that row to the top.
                int[] result = new int[2];
                for (int i = 0; i < getItemCount(); ++i) {
                    locate(i, result);
                    SectionHeader header = delegate.getSectionHeader(result[0]);
                    if (header != null && section.equals(header.title)) {
                        ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Each call runs locate, so cost grows with the number of sections.
            int[] result = new int[2];
            locate(position, result);
            return delegate.getItemViewType(position, result[0], result[1]);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the delegate's view.
            return new RecyclerView.ViewHolder(delegate.createView(parent.getContext(), viewType)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] result = new int[2];
            locate(position, result);
            // The view type is asked from the delegate again rather than read from the holder, so
            // both must agree.
            delegate.bindView(position, result[0], result[1], delegate.getItemViewType(position, result[0], result[1]), holder.itemView);
        }

        @Override
        public int getItemCount() {
            // Sum of all row counts, recomputed on every call; it also runs inside the scan in
            // scrollToSection.
            int count = 0;
            for (int i = 0; i < delegate.getSectionCount(); ++i) {
                count += delegate.getRowCount(i);
            }
            return count;
        }

        /**
         * 将总的索引换算为项索引(result[0])和项内的行索引(result[1])
         */
        private void locate(int position, int[] result) {
            // Example: row counts {2, 3} and position 3 give section 1, row 1. The break leaves
            // only the inner loop; later sections cannot match because their positions start after
            // this one. Sections with 0 rows never match, and an out-of-range position leaves
            // result unchanged.
            int pos = 0;
            for (int i = 0; i < delegate.getSectionCount(); ++i) {
                int count = delegate.getRowCount(i);
                for (int j = 0; j < count; ++j) {
                    if (position == pos + j) {
                        result[0] = i;
                        result[1] = j;
                        break;
                    }
                }
                pos += count;
            }
        }

        void applyOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Uses the layout position, so offsets follow where the view is being laid out.
            int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            int[] result = new int[2];
            locate(pos, result);
            SectionHeader header = null;
            // A header belongs only above the first row of a section: row 0, or a row whose
            // previous row lies in another section.
            if (pos == 0) {
                header = delegate.getSectionHeader(result[0]);
            } else {
                int section = result[0];
                locate(pos - 1, result);
                int previousSection = result[0];
                if (previousSection != section) {
                    header = delegate.getSectionHeader(section);
                }
            }
            // Header space replaces the divider, and row 0 never gets a divider. Example: a height
            // of 30 at density 3 gives (int)(90 + 0.5) = 90 px.
            if (header != null && header.height > 0) {
                outRect.top = (int)(header.height * parent.getResources().getDisplayMetrics().density + 0.5f);
            } else if (pos > 0) {
                Divider divider = delegate.getDivider();
                if (divider != null && divider.height > 0) {
                    outRect.top = (int)(divider.height * parent.getResources().getDisplayMetrics().density + 0.5f);
                }
            }
            // Footer space goes under the last row only.
            if (pos == getItemCount() - 1 && delegate.getFooterHeight() > 0) {
                outRect.bottom = (int)(delegate.getFooterHeight() * parent.getResources().getDisplayMetrics().density + 0.5f);
            }
        }

        void drawSections(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            float parentLeft = parent.getPaddingLeft();
            // Drawing spans the list's width inside its left and right padding.
            float parentRight = parent.getMeasuredWidth() - parent.getPaddingRight();
            float top, bottom;
            SectionHeader header;
            Divider divider;
            RecyclerView.LayoutParams params;
            int pos;
            for (int i = 0, z = parent.getChildCount(); i < z; ++i) {
                View child = parent.getChildAt(i);
                params = (RecyclerView.LayoutParams) child.getLayoutParams();
                pos = params.getViewLayoutPosition();
                int[] result = new int[2];
                locate(pos, result);
                header = null;
                if (pos == 0) {
                    header = delegate.getSectionHeader(result[0]);
                } else {
                    int section = result[0];
                    locate(pos - 1, result);
                    int previousSection = result[0];
                    if (previousSection != section) {
                        header = delegate.getSectionHeader(section);
                    }
                }
                if (header != null && header.height > 0) {
                    // Paints into the gap applyOffsets reserved, which ends at the child's top
                    // minus its top margin. The header test mirrors applyOffsets so drawing and
                    // spacing agree.
                    bottom = child.getTop() - params.topMargin;
                    top = bottom - (header.height * parent.getResources().getDisplayMetrics().density + 0.5f);
                    getPaint().setColor(header.bgColor);
                    canvas.drawRect(parentLeft, top, parentRight, bottom, paint);
                    if (!TextUtils.isEmpty(header.title) && header.textSize > 0) {
                        paint.setColor(header.textColor);
                        paint.setTextSize(header.textSize * parent.getResources().getDisplayMetrics().scaledDensity + 0.5f);
                        // ascent is negative, so this is descent minus the ascent's size. With top
                        // 0, bottom 90, ascent -40 and descent 10, textHeight is -30 and the
                        // baseline is 60, which centers the glyphs at 45.
                        float textHeight = getPaint().getFontMetrics().ascent + getPaint().getFontMetrics().descent;
                        canvas.drawText(header.title, header.textStart * parent.getResources().getDisplayMetrics().density + 0.5f, 0.5f * (bottom + top - textHeight), paint);
                    }
                } else if (pos > 0) {
                    divider = delegate.getDivider();
                    if (divider != null && divider.height > 0) {
                        bottom = child.getTop() - params.topMargin;
                        top = bottom - (divider.height * parent.getResources().getDisplayMetrics().density + 0.5f);
                        getPaint().setColor(divider.color);
                        // Margins are converted to px and truncated to int before they narrow the
                        // divider.
                        canvas.drawRect(parentLeft + (int) (divider.marginStart * parent.getResources().getDisplayMetrics().density + 0.5f), top,
                                parentRight - (int) (divider.marginEnd * parent.getResources().getDisplayMetrics().density + 0.5f), bottom, paint);
                    }
                }
            }
        }

        void drawStickyHeader(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // NO_POSITION (-1) is returned when nothing is laid out; locate then leaves result at
            // zeros, so section 0's header is used.
            int pos = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            int[] result = new int[2];
            locate(pos, result);
            // Drawn over the rows at the list's top padding, so the current section's title stays
            // visible while its rows scroll under it.
            SectionHeader header = delegate.getSectionHeader(result[0]);
            if (header != null && header.height > 0) {
                float parentLeft = parent.getPaddingLeft();
                float parentRight = parent.getMeasuredWidth() - parent.getPaddingRight();
                float top = parent.getPaddingTop();
                float bottom = top + (header.height * parent.getResources().getDisplayMetrics().density + 0.5f);
                getPaint().setColor(header.bgColor);
                canvas.drawRect(parentLeft, top, parentRight, bottom, paint);
                if (!TextUtils.isEmpty(header.title) && header.textSize > 0) {
                    paint.setColor(header.textColor);
                    paint.setTextSize(header.textSize * parent.getResources().getDisplayMetrics().scaledDensity + 0.5f);
                    float textHeight = getPaint().getFontMetrics().ascent + getPaint().getFontMetrics().descent;
                    canvas.drawText(header.title, header.textStart * parent.getResources().getDisplayMetrics().density + 0.5f, 0.5f * (bottom + top - textHeight), paint);
                }
            }
        }
    }

    /**
     * Forwards to the adapter so the same locate mapping drives spacing, backgrounds drawn under
     * the items (onDraw) and the pinned header drawn over them (onDrawOver).
     */
    private class SectionDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            adapter.applyOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            adapter.drawSections(c, parent, state);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            adapter.drawStickyHeader(c, parent, state);
        }
    }

    private class SlideView extends View {
        /**
         * 26 letters plus '#'; scrollToSection treats '#' as the end of the list.
         */
        private char[] indexChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
        /**
         * -1 means no letter is currently touched, so no highlight is drawn.
         */
        private int selectedIndex = -1;
        private Paint paint;

        public SlideView(Context context) {
            super(context);
            setLayoutParams(new LayoutParams((int) (25 * getResources().getDisplayMetrics().density + 0.5f),
                    LayoutParams.MATCH_PARENT, Gravity.END));
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (indexChars == null || indexChars.length <= 0) return false;
                    // Each letter gets an equal slice of the strip's height. Example: 540 px / 27
                    // = 20 px, so a touch at y = 45 gives idx 2, 'C'.
                    float step = 1.0f * getMeasuredHeight() / indexChars.length;
                    int idx;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            idx = (int) (event.getY() / step);
                            if (idx < 0) {
                                idx = 0;
                            } else if (idx > indexChars.length - 1) {
                                idx = indexChars.length - 1;
                            }
                            // Reacts only when the letter changes, so moving within one slice does
                            // not repeat the scroll.
                            if (selectedIndex != idx) {
                                selectedIndex = idx;
                                postInvalidate();
                                setCurrentIndexTitle(String.valueOf(indexChars[idx]));
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Lifting or cancelling clears the highlight and hides the overlay.
                            selectedIndex = -1;
                            postInvalidate();
                            setCurrentIndexTitle(null);
                            break;
                    }
                    // Consuming every event keeps MOVE and UP events coming to this strip.
                    return true;
                }
            });
        }

        public Paint getPaint() {
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
            }
            return paint;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Replaces null with an empty array so the length reads below work.
            if (indexChars == null) indexChars = new char[]{};
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (selectedIndex > -1) {
                getPaint().setColor(0x33000000);
                canvas.drawRect(0, 0, width, height, paint);
            }

            float step = 1.0f * height / indexChars.length;
            float halfWidth = width * 0.5f;
            // Text is 60% of the smaller of a slice's height and the strip's width, so letters fit
            // both ways.
            getPaint().setTextSize(Math.min(step, width) * 0.6f);
            // Half the negative ascent lifts each baseline from the bottom of its slice. Example:
            // with step 20 and ascent -10, letter 0 is drawn at y = 15.
            float textHeight = paint.getFontMetrics().ascent * 0.5f;
            for (int i = 0; i < indexChars.length; ++i) {
                getPaint().setColor(selectedIndex == i ? 0xffffffff : 0xff606060);
                canvas.drawText(indexChars, i, 1, halfWidth, (i + 1) * step + textHeight, paint);
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
            // Losing window focus clears the highlight; no invalidate is posted, so the change
            // shows on the next redraw.
            if (!hasWindowFocus) {
                selectedIndex = -1;
            }
        }
    }
}
