/*
 * Fragment that inflates the fg_wemay layout and, once the view exists, looks up its refresh
 * layout and recycler view. It reports a fixed page name through getPageName, which AppFragment
 * can read.
 */
package com.renvitec.doctor.mvvm.v.wemay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.app.AppFragment;
import com.renvitec.doctor.mvvm.comment.widget.refresh.WMRefreshLayout;

public class FGWemay extends AppFragment {

	/**
	 * Set in onViewCreated, so it stays null until the view has been created.
	 */
	private WMRefreshLayout refreshLayout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fg_wemay, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshLayout = view.findViewById(R.id.refresh_layout);
		RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

	}

	/**
	 * Fixed page label for this screen.
	 */
	@Override
	protected String getPageName() {
		return "工作台";
	}
}
