/*
 * Shows a bottom-sheet dialog that lists server environments and lets the user pick one.
 * loadDevelopers starts a fetch of the environment map through ConfigManager and shows the dialog
 * right away, then reports the show to the analytics agent. When the callback arrives with data,
 * each environment whose base_url equals the app's current channel is marked checked, and the list
 * is handed to the adapter. Tapping an unchecked row saves that environment, moves the single
 * check mark to it, and asks the user to restart the app.
 */
package com.renvitec.doctor.mvvm.v.developer;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lorritor.support.rxintegration.mvp.RxApplication;
import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.ServerEnv;
import com.renvitec.doctor.mvvm.app.AppScope;
import com.renvitec.doctor.mvvm.app.RecyclerAdapter;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.ui_library.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DialogDeveloper extends BottomSheetDialog {

    /**
     * Created in the constructor; the fetch callback and the row click handlers update its item
     * list.
     */
    private DeveloperAdapter adapter;

    public DialogDeveloper(@NonNull Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_developer, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter = new DeveloperAdapter());
        setContentView(contentView);
    }

    public void loadDevelopers() {
        ConfigManager.fetchServerEnvs(new NetCallback<Map<String, ServerEnv>>() {
            @Override
            public void onResult(ApiResponse<Map<String, ServerEnv>> response) {
                // With no response or no map, the adapter keeps whatever rows it already had.
                if(response == null || response.info == null) {
                    return;
                }
                // Rows follow the map's value iteration order; more than one entry is checked if
                // several share the current channel's URL.
                String currentChannel = AppScope.INSTANCE.getChannel();
                List<ServerEnv> envs = new ArrayList<>();
                for(ServerEnv serverEnv : response.info.values()) {
                    if(currentChannel.equals(serverEnv.base_url)) {
                        serverEnv.isChecked = true;
                    }
                    envs.add(serverEnv);
                }
                adapter.setItems(envs);
            }
        });
        // show() runs straight after the fetch is started, not inside the callback.
        show();
        // Report the shown dialog to the analytics agent
        boolean reported = false;
        // Each check asks the agent whether this class's show() matches the named platform type;
        // the reported flag makes at most one report call run.
        if (VdsAgent.isRightClass("com/renvitec/doctor/mvvm/v/developer/DialogDeveloper", "show", "()V",
                "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) this);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("com/renvitec/doctor/mvvm/v/developer/DialogDeveloper", "show", "()V",
                "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) this);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("com/renvitec/doctor/mvvm/v/developer/DialogDeveloper", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) this);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("com/renvitec/doctor/mvvm/v/developer/DialogDeveloper", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) this);
        }
    }

    /**
     * Uses one row layout for every item; items holds only the ServerEnv objects passed in by
     * loadDevelopers.
     */
    private class DeveloperAdapter extends RecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RecyclerAdapter.VH) holder, position);
        }

        public void bindItem(RecyclerAdapter.VH itemViewHolder, int position) {
            final ServerEnv serverEnv = (ServerEnv) items.get(position);
            TextView title = itemViewHolder.findView(R.id.text1);
            CheckBox checkBox = itemViewHolder.findView(R.id.check_box);
            // Each row shows two lines: the description, then the base URL.
            title.setText(String.format("%s\n%s", serverEnv.des, serverEnv.base_url));
            checkBox.setChecked(serverEnv.isChecked);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    // The click is reported to the agent before any other check, so taps on the
                    // checked row are reported too.
                    VdsAgent.onClick(this, v);
                    // Tapping the row that is already checked does nothing: no save, no redraw, no
                    // toast.
                    if(serverEnv.isChecked) {
                        return;
                    }
                    ConfigManager.saveServerEnv(serverEnv);
                    // Every flag is cleared before this row is set, so exactly one row ends up
                    // checked.
                    for(Object item : items) {
                        ((ServerEnv) item).isChecked = false;
                    }
                    serverEnv.isChecked = true;
                    // A full redraw is needed because the previously checked row, which may be
                    // anywhere in the list, must lose its tick.
                    notifyDataSetChanged();
                    // The toast asks the user to close and reopen the app.
                    ToastHelper.getInstance(RxApplication.getContext()).show("请关闭应用后重新打开");
                }
            });
        }

        @Override
        public int getViewType(Object item) {
            return R.layout.dialog_developer_item;
        }
    }
}
