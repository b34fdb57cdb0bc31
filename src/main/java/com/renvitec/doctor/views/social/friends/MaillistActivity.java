/*
 * Lists the phone's contacts grouped by initial letter, after asking for the READ_CONTACTS
 * permission. onCreate registers a PermissionHelper callback: a grant calls loadContacts, a
 * permanent refusal offers a dialog leading to the app's system settings, and an ordinary refusal
 * shows a toast. loadContacts queries the phone table sorted by a sort key column, keeps only
 * 11-digit mobile numbers and builds ContactGroup sections in one shared list. The success
 * callback then attaches a UITableView delegate that reads that same list by section and row.
 */
package com.renvitec.doctor.views.social.friends;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.entity.ContactGroup;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.PermissionHelper;
import com.renvitec.ui_library.widget.UITableView;
import com.lorritor.support.rxintegration.transform.HeadImageTransformation;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.squareup.picasso.Picasso;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class MaillistActivity extends BaseActivity {

    /**
     * Assigned only inside the success callback of loadContacts, so it stays null until contacts
     * have loaded.
     */
    private UITableView tableView;
    /**
     * Kept as a field so onRequestPermissionsResult can hand the system's answer back to the same
     * helper that made the request.
     */
    private PermissionHelper permissionHelper;

    public static void start(Activity source) {
        source.startActivity(new Intent(source, MaillistActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_list);

        permissionHelper = PermissionHelper.with(this);
        // Loading starts only from onGranted, so the contacts table is never queried without
        // permission.
        permissionHelper.permissions(Manifest.permission.READ_CONTACTS)
                .request(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loadContacts();
                    }

                    @Override
                    public void onDenied(final Context context, boolean alwaysDenied, String permission) {
                        // alwaysDenied marks a refusal with "don't ask again" ticked, where
                        // Android no longer shows the permission prompt, so the user is pointed to
                        // settings instead.
                        if (alwaysDenied) {//拒绝并勾选不在提示
                            AlertDialog dialog = new AlertDialog.Builder(context)
                                    .setTitle("获取联系人失败")
                                    .setMessage("请前往[设置],允许小禾获取联系人信息!")
                                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        @Instrumented
                                        public void onClick(DialogInterface dialog, int which) {
                                            VdsAgent.onClick(this, dialog, which);
                                            // ACTION_APPLICATION_DETAILS_SETTINGS opens an app's
                                            // system settings page; the "package:" URI built from
                                            // the context's package name selects this app.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                                            context.startActivity(intent);
                                        }
                                    }).create();
                            dialog.show();
                            // GrowingIO tracking of the shown dialog
                            int shown = 0;
                            if (VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                                    "android/app/Dialog")) {
                                VdsAgent.showDialog((Dialog) dialog);
                                shown = 1;
                            }
                            if (shown == 0 && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                                    "android/widget/Toast")) {
                                VdsAgent.showToast((Toast) (Object) dialog);
                                shown = 1;
                            }
                            if (shown == 0 && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                                    "android/app/TimePickerDialog")) {
                                VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
                                shown = 1;
                            }
                            if (shown == 0 && VdsAgent.isRightClass("android/support/v7/app/AlertDialog", "show", "()V",
                                    "android/widget/PopupMenu")) {
                                VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
                            }
                        } else {
                            showToast(RxViewInterface.ToastType.DEFAULT, "获取手机联系人失败!");
                        }
                    }
                });
        ((TopNavigation) findView(R.id.tool_bar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    private void loadContacts() {
        // Captured by both the query callback and the table delegate; the delegate reads this list
        // directly, never the list parameter of the success callback.
        final List<ContactGroup> contacts = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<List<ContactGroup>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ContactGroup>> e) throws Exception {
                final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                // From KITKAT on, "phonebook_label" serves as the sort key, otherwise
                // SORT_KEY_PRIMARY. It is the first projected column, which is why
                // cursor.getString(0) reads it, and the ORDER BY column, which the grouping below
                // depends on.
                final String SORT_KEY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "phonebook_label" : ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY;
                Cursor cursor = getContentResolver().query(
                        uri,
                        new String[]{
                                SORT_KEY,
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                        null, null, SORT_KEY);
                // Starts empty so the first accepted row always opens a group, since sortChar is
                // always a single character.
                String lastSortChar = "";
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        String phoneNumber = StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                        // Dashes and spaces are stripped before matching, e.g. "138-1234 5678"
                        // becomes "13812345678".
                        phoneNumber = phoneNumber.replace("-", "").replace(" ", "");
                        // Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine
                        // more digits. "13812345678" passes; "+8613812345678" or "05712345678" is
                        // skipped.
                        if (TextUtils.isEmpty(phoneNumber) || !phoneNumber.matches("[1][34587]\\d{9}")) {
                            continue;
                        }
                        String contactsName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        // Only the first character of the sort key is used, upper-cased; anything
                        // outside A–Z, such as a digit, or an empty key becomes "#".
                        String sortChar = TextUtils.isEmpty(cursor.getString(0)) ? "#" : cursor.getString(0).substring(0, 1).toUpperCase();
                        if (!sortChar.matches("[A-Z]")) {
                            sortChar = "#";
                        }
                        String photoUrl = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        // A group opens only when the key differs from the previous accepted row,
                        // so grouping follows cursor order. Keys A, A, B give groups A (2 rows)
                        // and B (1 row); two "#" runs separated by letter rows would give two "#"
                        // sections.
                        if (!lastSortChar.equals(sortChar)) {
                            ContactGroup contactGroup = new ContactGroup();
                            contactGroup.sortKey = sortChar;
                            contactGroup.itemInfos = new ArrayList<>();
                            contacts.add(contactGroup);
                            lastSortChar = sortChar;
                        }
                        // Appends to the last group, which always exists because the first
                        // accepted row opened one.
                        contacts.get(contacts.size() - 1).itemInfos.add(new ContactGroup.ContactInfo(contactsName, phoneNumber, photoUrl));
                    }
                    cursor.close();
                }
                // The list is passed on only when at least one contact matched; e.onComplete() is reached
                // in either case, including a null cursor.
                if (!contacts.isEmpty()) {
                    e.onNext(contacts);
                }
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ContactGroup>>() {
                    @Override
                    public void accept(List<ContactGroup> contactGroups) throws Exception {
                        // The view lookup and the delegate both wait until loading has finished,
                        // so the section data is complete when the table first asks for it.
                        tableView = findView(R.id.table_view);
                        tableView.setDelegate(new UITableView.Delegate() {
                            @Override
                            public int getSectionCount() {
                                // One section per ContactGroup, and rows come from that group's
                                // itemInfos, so section and row index straight into contacts.
                                return contacts.size();
                            }

                            @Override
                            public int getRowCount(int section) {
                                return contacts.get(section).itemInfos.size();
                            }

                            @Override
                            public View createView(Context context, int viewType) {
                                return LayoutInflater.from(context).inflate(R.layout.activity_mails_item, tableView, false);
                            }

                            @Override
                            public void bindView(int position, int section, int row, int rowId, View cell) {
                                ImageView headView = cell.findViewById(R.id.image_head);
                                TextView nameView = cell.findViewById(R.id.text_name);
                                TextView phoneView = cell.findViewById(R.id.text_phone);
                                TextView addView = cell.findViewById(R.id.text_add);
                                ContactGroup.ContactInfo contactInfo = contacts.get(section).itemInfos.get(row);
                                // An empty name or phone shows a placeholder text instead of a
                                // blank.
                                nameView.setText(TextUtils.isEmpty(contactInfo.name) ? "未知" : contactInfo.name);
                                phoneView.setText(TextUtils.isEmpty(contactInfo.phone) ? "未知" : contactInfo.phone);
                                // Without a photo URI the default head image is set directly;
                                // otherwise Picasso loads the URI through HeadImageTransformation
                                // and uses the same default while loading and on error.
                                if (TextUtils.isEmpty(contactInfo.photoUrl)) {
                                    headView.setImageResource(R.mipmap.ic_head_doc);
                                } else {
                                    Picasso.with(cell.getContext()).load(Uri.parse(contactInfo.photoUrl))
                                            .transform(new HeadImageTransformation())
                                            .placeholder(R.mipmap.ic_head_doc).error(R.mipmap.ic_head_doc)
                                            .into(headView);
                                }
                            }

                            @Override
                            public UITableView.Divider getDivider() {
                                return new UITableView.Divider(0.5f, 0xfff9f9f9, 70, 0);
                            }

                            @Override
                            public UITableView.SectionHeader getSectionHeader(int section) {
                                // The header text is the group's sortKey, e.g. "A" or "#".
                                return new UITableView.SectionHeader(30.0f, 15.0f, 14, 0xfff9f9f9, 0xff999999,
                                        contacts.get(section).sortKey);
                            }

                            @Override
                            public boolean isIndexEnabled() {
                                return true;
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error callback only shows a toast and leaves the table untouched.
                        showToast(RxViewInterface.ToastType.DEFAULT, "获取联系人失败!");
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper receives the same arrays after super, so it can match them to the request
        // made in onCreate.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected String getPageName() {
        return "手机联系人";
    }
}
