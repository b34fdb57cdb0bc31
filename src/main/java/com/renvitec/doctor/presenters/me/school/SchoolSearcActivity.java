/*
 * Screen for searching schools by name and picking one as the next step of an education entry. The
 * grade and education id arrive as intent extras set by start. Typed text goes to
 * SchoolChoicePresenter, which is built with this activity as its MajorView, and showSchools or
 * showError render what comes back. The list shown by showSchools is kept in schoolData, so a
 * tapped row can be mapped back to its item; that item's code and the education id are passed on
 * to the next screen.
 */
package com.renvitec.doctor.presenters.me.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.OnRecyclerViewItemClickListener;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.entity.MajorListResult;
import com.renvitec.doctor.views.me.school.MajorView;
import com.renvitec.doctor.views.me.school.SchoolMajorActivity;
import com.renvitec.doctor.views.me.school.SchoolMajorAdapter;
import com.renvitec.doctor.views.me.school.SchoolYeayActivity;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

public class SchoolSearcActivity extends BaseActivity implements MajorView {
    private TextView cancelButton;
    private EditText searchInput;
    private ImageView emptyImage;
    private TextView emptyText;
    private RecyclerView schoolList;
    private SchoolMajorAdapter adapter;
    private SchoolChoicePresenter presenter;

    private int grade;
    private MajorListResult schoolData;
    private String educationId;

    /**
     * educationId may be null. The extra keys used here must match the ones read in initViews.
     */
    public static void start(Activity activity, int grade, @Nullable String educationId) {
        activity.startActivity(new Intent(activity, SchoolSearcActivity.class)
                .putExtra("schoolGrade", grade).putExtra("EducationId", educationId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_searc);

        initViews();
    }

    private void initViews() {
        // A missing grade extra reads as 0, which takes the non-5 branch on item clicks.
        grade = getIntent().getIntExtra("schoolGrade", 0);
        educationId = getIntent().getStringExtra("EducationId");

        schoolList = findView(R.id.recycler_school);
        searchInput = findView(R.id.text_search);
        cancelButton = findView(R.id.text_cancel);
        emptyImage = findView(R.id.image_empty);
        emptyText = findView(R.id.text_empty);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is reported to VdsAgent before the screen is closed through
                // onBackPressed.
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });

        schoolList.addOnItemTouchListener(new OnRecyclerViewItemClickListener(schoolList) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                // schoolData is set only when showSchools got a non-empty list, and the list view
                // is hidden otherwise, so a row position here indexes that same list.
                final MajorListResult.MajorItem item = schoolData.mBeanList.get(position);
                // Grade 5 goes to the major picker with a first argument of 1; every other grade
                // goes to the year picker.
                if (5 == grade) {
                    SchoolMajorActivity.start(SchoolSearcActivity.this, 1, grade, item.code, educationId);
                } else {
                    SchoolYeayActivity.start(SchoolSearcActivity.this, item.code, educationId);
                }
            }
        });

        presenter = new SchoolChoicePresenter(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key searches the trimmed text and consumes the event by returning
                // true even when the text is empty. Other editor actions return false so that
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String word = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(word)) {
                        presenter.searchSchools(word, grade);
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit also triggers a search, with the untrimmed text, so pressing search
                // after typing usually sends the same query a second time. Clearing the field
                // sends nothing and leaves the last results on screen.
                String word = s.toString();
                if (!TextUtils.isEmpty(word)) {
                    presenter.searchSchools(word, grade);
                }
            }
        });

        adapter = new SchoolMajorAdapter();
        schoolList.setLayoutManager(new LinearLayoutManager(this));
        schoolList.setAdapter(adapter);
    }

    @Override
    protected String getPageName() {
        return "学校搜索";
    }

    @Override
    public void showSchools(MajorListResult data) {
        // data and its list must be non-null. An empty list clears schoolData and swaps the list
        // view for the empty-state image and text.
        if (data.mBeanList.size() > 0) {
            this.schoolData = data;
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            adapter.setMajors(data.mBeanList);
            schoolList.setVisibility(View.VISIBLE);
        } else {
            this.schoolData = null;
            schoolList.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError(int code, String msg) {
        // A 200 code is not treated as an error, so no toast is shown for it.
        if (code != 200) {
            showToast(RxViewInterface.ToastType.ERROR, msg);
        }

    }
}
