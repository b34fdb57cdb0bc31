/*
 * Fills a name list with MajorListResult.MajorItem rows and shows each row under its name field;
 * setMajors only passes the list on to setItems.
 */
package com.renvitec.doctor.views.me.school;

import com.renvitec.doctor.models.entity.MajorListResult;
import com.renvitec.doctor.wiget.NameListAdapter;

import java.util.List;

/**
 * Rows of school or major names.
 */
public class SchoolMajorAdapter extends NameListAdapter<MajorListResult.MajorItem> {

    public void setMajors(List<MajorListResult.MajorItem> majors) {
        setItems(majors);
    }

    @Override
    protected CharSequence getName(MajorListResult.MajorItem major) {
        return major.name;
    }
}
