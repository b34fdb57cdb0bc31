/*
 * Shows the full set of patient tags as chips and mirrors which of them are chosen in a linked
 * EditTagLayout, whose public tags list decides selection: a name counts as chosen when an entry
 * with that name there has a flag other than 1. Clicking a chosen chip deletes that tag from the
 * editor and clicking any other chip adds it there. The chips here are restyled only when
 * refreshSelection is called afterwards. bindTags must run before any chip is built, because the
 * selection test reads the editor without a null check.
 */
package com.renvitec.doctor.mvvm.comment.widget.flow.patient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.PatientDetail;
import com.renvitec.doctor.mvvm.comment.widget.flow.FlowLayout;

import java.util.List;

public class AllTagLayout extends FlowLayout implements View.OnClickListener {

    private EditTagLayout editTagLayout;

    public AllTagLayout(Context context) {
        this(context, null);
    }

    public AllTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindTags(EditTagLayout editTagLayout, List<PatientDetail.PatientTag> tags) {
        this.editTagLayout = editTagLayout;
        if (tags != null && !tags.isEmpty()) {
            // Each chip goes in at index 0, from the last tag back to the first, so the children
            // end up in list order; for [A, B, C] it inserts C, then B, then A.
            for (int i = tags.size() - 1; i > -1; i--) {
                TextView tv = createTagView(tags.get(i));
                addView(tv, 0);
            }
        }
    }

    public void refreshSelection() {
        TextView tv;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child is cast to TextView, which holds as long as bindTags is the only code
            // adding children.
            tv = (TextView) getChildAt(i);
            if (isSelectedTag(tv.getText().toString())) {
                tv.setSelected(true);
                tv.setBackgroundResource(R.drawable.bg_tag_selected);
                tv.setTextColor(0xff18a2ff);
            } else {
                tv.setSelected(false);
                tv.setBackgroundResource(R.drawable.bg_tag_normal);
                tv.setTextColor(0xff333333);
            }
        }
    }

    private TextView createTagView(PatientDetail.PatientTag tag) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(14f);
        tv.setMaxLines(1);
        tv.setIncludeFontPadding(false);
        tv.setText(tag.tagName);

        //是否选中
        if (isSelectedTag(tag.tagName)) {
            tv.setSelected(true);
            tv.setBackgroundResource(R.drawable.bg_tag_selected);
            tv.setTextColor(0xff18a2ff);
        } else {
            tv.setSelected(false);
            tv.setBackgroundResource(R.drawable.bg_tag_normal);
            tv.setTextColor(0xff333333);
        }
        tv.setOnClickListener(this);
        return tv;
    }

    private boolean isSelectedTag(String tagName) {
        if (editTagLayout.tags == null || editTagLayout.tags.isEmpty()) return false;
        for (PatientDetail.PatientTag tag : editTagLayout.tags) {
            if (tag.flag != 1 && tagName.equals(tag.tagName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        String tag = ((TextView) v).getText().toString();
        // A chip is selected only if the editor's list is non-empty, so toggleTag here never meets
        // a null list; remove is true so the tag goes at once instead of first turning active.
        if (v.isSelected()) {
            if (editTagLayout != null) {
                editTagLayout.toggleTag(tag, true);
            }
        } else {
            if (editTagLayout != null) {
                editTagLayout.addTag(tag);
            }
        }
    }
}
