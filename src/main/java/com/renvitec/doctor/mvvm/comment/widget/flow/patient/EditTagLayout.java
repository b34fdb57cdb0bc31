/*
 * Edits a patient's tags as a row of removable chips followed by a text box in which new tags are
 * typed. The public tags list holds every entry: flag 0 for an existing tag, 2 for one added here,
 * and 1 for an existing tag removed here, which stays in the list but gets no chip. The children
 * are the chips of non-1 entries in list order, with the edit box always last, so the n-th visible
 * entry is child n. Typing, Enter and backspace arrive through the box's wrapped input connection
 * and go to commitInput, addTag and onBackspace, and each change is reported to an optional
 * listener.
 */
package com.renvitec.doctor.mvvm.comment.widget.flow.patient;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.PatientDetail;
import com.renvitec.doctor.mvvm.comment.widget.flow.FlowLayout;
import com.renvitec.ui_library.widget.ToastHelper;
import com.lorritor.support.rxintegration.mvp.RxApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EditTagLayout extends FlowLayout implements TextWatcher, View.OnClickListener {

    /**
     * Child index of the chip shown in the active style, the one a second tap or backspace will
     * delete; -1 when none is active.
     */
    private int selectedIndex = -1;
    private OnTagChangeListener tagChangeListener;
    /**
     * Kept as given by setTags and not copied, so adds and removals here change the caller's list;
     * addTag creates it when it is null.
     */
    public List<PatientDetail.PatientTag> tags;
    private MyEditText editText;

    public EditTagLayout(Context context) {
        this(context, null);
    }

    public EditTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTagLayout(final Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editText = new MyEditText(context);
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        editText.setTextColor(0xff666666);
        editText.setHintTextColor(0xffcccccc);
        editText.setTextSize(14f);
        editText.setIncludeFontPadding(false);
        editText.setBackgroundResource(R.drawable.bg_tag_edit);
        editText.setHint("添加标签");
        // Pattern.matches tests the whole source, so only a source that is exactly one of the
        // listed punctuation characters is rejected; anything else goes on to the 20-character
        // length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String stopCharacter = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                if (Pattern.matches(stopCharacter, source)) {
                    return "";
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});
        editText.addTextChangedListener(this);
        editText.setOnClickListener(this);
        addView(editText);
    }

    public List<PatientDetail.PatientTag> getTags() {
        // Text still in the box is committed first so it is not lost; a null result means that
        // commit was refused by the 10-tag limit, and by then the box has already been cleared.
        String editTag = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(editTag)) {
            editText.setText("");
            if (!addTag(editTag)) return null;
        }
        return tags;
    }

    public String getTagStr() {
        StringBuilder s = new StringBuilder();
        if (tags != null && !tags.isEmpty()) {
            for (PatientDetail.PatientTag tag : tags) {
                if (tag.flag != 1) {
                    // Each visible name is preceded by a full-width comma and the first one is
                    // removed below, so A and B give A，B, and no visible tags give an empty
                    // string.
                    s.append("，").append(tag.tagName);
                }
            }
        }
        if (s.length() > 0) {
            s.deleteCharAt(0);
        }
        return s.toString();
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        tagChangeListener = listener;
    }

    public void setTags(List<PatientDetail.PatientTag> tags) {
        selectedIndex = -1;
        // Chips of an earlier list go; the edit box stays last.
        removeViews(0, getChildCount() - 1);
        this.tags = tags;
        if (tags == null || tags.isEmpty()) return;
        // Inserted at index 0 from last to first so the chips keep list order ahead of the edit
        // box. Flag 1 entries get no chip.
        for (int i = tags.size() - 1; i > -1; i--) {
            if (tags.get(i).flag == 1) continue;
            TextView tv = createTagView(tags.get(i));
            addView(tv, 0);
        }
    }

    private TextView createTagView(PatientDetail.PatientTag tag) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(0xff18a2ff);
        tv.setTextSize(14f);
        tv.setMaxLines(1);
        tv.setIncludeFontPadding(false);
        tv.setBackgroundResource(R.drawable.bg_tag_selected);
        tv.setText(tag.tagName);
        tv.setOnClickListener(this);
        return tv;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (tags == null || tags.isEmpty()) return;
        //点击文本编辑框，取消选中状态
        if (v instanceof MyEditText) {
            clearActiveTag();
            selectedIndex = -1;
        } else {
            String content = ((TextView) v).getText().toString();
            toggleTag(content, false);
        }
    }

    /**
     * With an empty edit box, the first backspace activates the last chip (child count - 2, just
     * before the edit box) and a second one deletes it. With text present it only makes the active
     * chip normal again.
     */
    public void onBackspace() {
        if (editText == null || tags == null || tags.isEmpty()) return;
        if (TextUtils.isEmpty(editText.getText())) {
            int count = getChildCount();
            // The edit box is always a child, so more than one child means a chip exists; toggling
            // the last chip's name activates it on the first press and deletes it once it is
            // already active.
            if (count > 1) {
                final TextView tagView = (TextView) getChildAt(count - 2);
                toggleTag(tagView.getText().toString(), false);
            }
        } else {
            clearActiveTag();
            selectedIndex = -1;
        }
    }

    private void clearActiveTag() {
        // Only the chip's look is reset here; callers set selectedIndex themselves when the active
        // state should end.
        if (selectedIndex != -1) {
            final TextView tagView = (TextView) getChildAt(selectedIndex);
            tagView.setBackgroundResource(R.drawable.bg_tag_selected);
            tagView.setTextColor(0xff18a2ff);
        }
    }

    /**
     * @param tag    标签名
     * @param remove 为 true 时直接删除该标签
     */
    public void toggleTag(final String tag, boolean remove) {
        int index = -1;
        PatientDetail.PatientTag item;
        int realIndex = 0;
        // realIndex counts only entries whose flag is not 1, giving the matched tag's child index;
        // with [A(0), B(1), C(2)] the chips are A and C, so C yields index 2 and realIndex 1.
        for (int i = 0, size = tags.size(); i < size; i++) {
            item = tags.get(i);
            if (item.flag != 1) {
                if (tag.equals(item.tagName)) {
                    index = i;
                    break;
                }
                realIndex++;
            }
        }
        // A name without a visible entry changes nothing and does not notify the listener.
        if (index == -1) return;

        // Deleting needs the chip to be active already or remove to be set; otherwise the tap only
        // makes it active, so deleting by tapping takes two steps.
        if (selectedIndex == realIndex || remove) {
            // 删除
            clearActiveTag();
            selectedIndex = -1;
            removeViewAt(realIndex);
            item = tags.get(index);
            // An existing tag is only flagged 1 so it stays in the list, while a tag added here is
            // dropped from the list entirely.
            if (item.flag == 0) {
                item.flag = 1;
            } else if (item.flag == 2) {
                tags.remove(item);
            }
        } else {
            // active
            clearActiveTag();
            selectedIndex = realIndex;
            if (selectedIndex != -1) {
                final TextView activeTag = (TextView) getChildAt(selectedIndex);
                activeTag.setBackgroundResource(R.drawable.bg_tag_active);
                activeTag.setTextColor(0xffffffff);
            }
        }
        if (tagChangeListener != null) {
            tagChangeListener.onTagChanged();
        }
    }

    public boolean commitInput() {
        if (editText == null) return false;
        String editTag = editText.getText().toString().trim();
        editText.setText("");
        return addTag(editTag);
    }

    public boolean addTag(String tag) {
        if (TextUtils.isEmpty(tag)) return false;

        clearActiveTag();
        // Ten chips plus the edit box make 11 children, so an eleventh tag is refused with a
        // toast.
        if (getChildCount() >= 11) {
            ToastHelper.getInstance(RxApplication.getInstance()).show("每个患者最多设置10个标签");
            return false;
        }

        if (tags == null) {
            tags = new ArrayList<>();
        }
        PatientDetail.PatientTag model = null;
        //已显示的同名标签移到末尾，被删除的同名标签恢复显示
        int i = 0;
        // i counts the visible entries before the match, which is that chip's child index. A
        // removed entry with the same name comes back as flag 0, and a visible one has its chip
        // removed; either way it is taken out here and appended below, so it moves to the end. The
        // break right after remove keeps the for-each loop from iterating a changed list.
        for (PatientDetail.PatientTag item : tags) {
            if (item.flag == 1) {
                if (tag.equals(item.tagName)) {
                    model = item;
                    model.flag = 0;
                    tags.remove(model);
                    break;
                }
            } else {
                if (tag.equals(item.tagName)) {
                    model = item;
                    tags.remove(model);
                    removeViewAt(i);
                    break;
                }
                i++;
            }
        }
        // A name with no entry becomes a new flag-2 tag with an empty id.
        if (model == null) {
            model = new PatientDetail.PatientTag();
            model.flag = 2;
            model.tagId = "";
            model.tagName = tag;
        }
        tags.add(model);
        // getChildCount() - 1 is the edit box's position, so the new chip lands just ahead of it.
        addView(createTagView(model), getChildCount() - 1);

        if (tagChangeListener != null) {
            tagChangeListener.onTagChanged();
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only non-empty text notifies, so clearing the box with setText("") after a commit does
        // not.
        if (tagChangeListener != null && !TextUtils.isEmpty(s)) {
            tagChangeListener.onTagChanged();
        }
    }

    public interface OnTagChangeListener {
        void onTagChanged();
    }

    /**
     * Wraps the input connection so that keyboard edits reach the chip logic before the text
     * changes.
     */
    private class MyEditText extends AppCompatEditText {
        public MyEditText(Context context) {
            super(context);
        }

        @Override
        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            InputConnection connection = super.onCreateInputConnection(outAttrs);
            if (connection == null) {
                return null;
            }
            return new InputConnectionWrapper(connection, true) {
                @Override
                public boolean beginBatchEdit() {
                    clearActiveTag();
                    return super.beginBatchEdit();
                }

                @Override
                public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                    // This runs before the deletion, so onBackspace still sees the old text: with
                    // "a" in the box, the first backspace only resets the active chip and removes
                    // "a", and the next one, on an empty box, activates the last chip.
                    onBackspace();
                    return super.deleteSurroundingText(beforeLength, afterLength);
                }

                @Override
                public boolean commitText(CharSequence text, int newCursorPosition) {
                    // Enter typed as text is committed as a tag and that result is returned, so
                    // the newline never reaches the box.
                    if ("\n".equals(text.toString())) {
                        return commitInput();
                    } else {
                        clearActiveTag();
                        return super.commitText(text, newCursorPosition);
                    }
                }

                @Override
                public boolean sendKeyEvent(KeyEvent event) {
                    // Key events get the same Enter and backspace handling for keyboards that send
                    // key codes rather than text; only ACTION_DOWN acts, so each press is handled
                    // once.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return commitInput();
                    }

                    if (event.getKeyCode() == KeyEvent.KEYCODE_DEL
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        onBackspace();
                    }
                    return super.sendKeyEvent(event);
                }
            };
        }
    }
}
