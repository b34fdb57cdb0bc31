/*
 * Draws a fixed-length code entry as a row of cells over a hidden EditText that receives the
 * actual input. The EditText has zero text size, no cursor and a transparent background, so onDraw
 * paints the cell borders and each entered character, or a dot, itself, and every text change
 * triggers a redraw. Border type 0 accepts digits only and underlines each cell; any other type
 * accepts only ASCII letters and draws a rounded box split into cells. When the text reaches
 * passwordLength, the soft keyboard is hidden and the callback, if set, receives the text.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.ui_library.R;

public class PassInputView extends FrameLayout {

    /**
     * passwordLength sets both the input limit and the number of cells; borderType selects the
     * input rules and the cell style.
     */
    private int passwordLength, passwordSize, borderType = 0;
    private float lineWidth;
    private int lineColor;
    private boolean passwordVisible;
    private Paint paint;
    private RectF innerRect;
    private EditText editText;
    private InputCallback callback;

    public PassInputView(Context context) {
        this(context, null);
    }

    public PassInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PassInputView);

        //输入密码长度
        passwordLength = typedArray.getInt(R.styleable.PassInputView_pswLength, 4);
        // Default stroke is half a dp plus half a pixel, e.g. 1.5 px at density 2; the attribute
        // is read as a plain float, not as a dimension.
        lineWidth = typedArray.getFloat(R.styleable.PassInputView_lineWidth, 0.5f + (context.getResources().getDisplayMetrics().density * 0.5f));
        lineColor = typedArray.getColor(R.styleable.PassInputView_lineColor, 0xff3d94ea);
        passwordVisible = typedArray.getBoolean(R.styleable.PassInputView_passwordVisible, true);
        passwordSize = typedArray.getDimensionPixelSize(R.styleable.PassInputView_passwordSize, (int) (18.0f * context.getResources().getDisplayMetrics().scaledDensity + 0.5f));
        borderType = typedArray.getInt(R.styleable.PassInputView_borderType, 0);
        typedArray.recycle();

        getPaint().setStrokeWidth(lineWidth);
        getPaint().setTextSize(passwordSize);

        editText = new EditText(context);
        setBackgroundColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        // Zero text size hides the EditText's own glyphs, so only what onDraw paints is visible.
        editText.setTextSize(0);
        if (borderType == 0) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Length limit plus a filter whose isAllowed accepts only ASCII letters;
            // UsernameFilterGeneric drops every other character.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength),
                    new LoginFilter.UsernameFilterGeneric() {
                        @Override
                        public boolean isAllowed(char c) {
                            String text = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
                            return text.indexOf(c) != -1;
                        }
                    }});
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The visible characters are painted by onDraw, so each edit must trigger a
                // redraw.
                postInvalidate();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires whenever the text reaches exactly passwordLength; the length filter keeps
                // it from going past.
                if (s != null && s.length() == passwordLength) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    if (callback != null) {
                        callback.onPasswordComplete(s.toString());
                    }
                }
            }
        });

        editText.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (editText.getText() != null) {
                    // The selection always moves to the end, so new input appends and deletion
                    // removes the last character.
                    editText.setSelection(editText.getText().length());
                }
            }
        });

        addView(editText);
    }

    public void setCallBack(InputCallback callback) {
        this.callback = callback;
    }

    public interface InputCallback {
        void onPasswordComplete(String password);
    }

    /**
     * One lazily created paint shared by every draw; onDraw changes its colour and style on each
     * pass.
     */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        }

        return paint;
    }

    /**
     * Built on the first call from the view's size at that moment; later calls return that same
     * rect whatever min is passed.
     */
    public RectF getInnerRect(float min) {
        if (innerRect == null) {
            innerRect = new RectF(min, min, getWidth() - min, getHeight() - min);
        }
        return innerRect;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The height is forced to be exact and at least 1.5 times the character size: a 48 px size
        // needs at least 72 px.
        if (height < passwordSize * 1.5f) {
            height = (int) (passwordSize * 1.5f);
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Cells split the width evenly: width 400 with 4 cells gives 100 px each.
        float cellWidth = getWidth() * 1.0f / passwordLength;
        // Half the stroke width, so strokes along the edges stay inside the view.
        float inset = lineWidth * 0.5f;
        // Baseline that centres glyphs vertically; ascent is negative, so height 72 with ascent
        // -40 and descent 10 gives (72 + 40 - 10) / 2 = 51.
        float textY = (getHeight() - getPaint().getFontMetrics().ascent - getPaint().getFontMetrics().descent) * 0.5f;
        getPaint().setColor(lineColor);

        if (borderType == 0) {
            getPaint().setStyle(Paint.Style.FILL);
            for (int i = 0; i < passwordLength; i++) {
                // The underline spans the middle 71% of the cell, starting 14.5% in: a 100 px cell
                // gives a line from 14.5 to 85.5.
                float x = i * cellWidth + (cellWidth * 0.145f);
                canvas.drawLine(x, getHeight() - inset, x + (0.71f * cellWidth), getHeight() - inset, getPaint());
            }
        } else {
            getPaint().setStyle(Paint.Style.STROKE);
            //绘制最外层的矩形
            RectF rectF = getInnerRect(inset);
            canvas.drawRoundRect(rectF, cellWidth * 0.1f, cellWidth * 0.1f, getPaint());

            //绘制矩形中的单个格子线条
            getPaint().setStyle(Paint.Style.FILL);
            for (int i = 1; i < passwordLength; i++) {
                // Dividers go only between cells, so there are passwordLength - 1 of them.
                canvas.drawLine(cellWidth * i, inset, cellWidth * i, getHeight() - inset, getPaint());
            }
        }

        Editable editable = editText.getText();
        if (editable != null) {
            // Characters use a fixed dark colour, independent of lineColor.
            getPaint().setColor(0xff1a1a1a);
            for (int i = 0; i < editable.length(); i++) {
                // Each character is centred in its cell; in hidden mode a dot with a radius of 5%
                // of the cell width is drawn at the vertical centre instead.
                if (passwordVisible) {
                    //绘制密码字符
                    canvas.drawText(String.valueOf(editable.charAt(i)), i * cellWidth + (cellWidth * 0.5f), textY, getPaint());
                } else {
                    //绘制密码圆点
                    canvas.drawCircle(i * cellWidth + (cellWidth * 0.5f), getHeight() * 0.5f, cellWidth * 0.05f, getPaint());
                }

            }
        }
    }

    public void clearText() {
        editText.setText("");
        postInvalidate();
    }
}
