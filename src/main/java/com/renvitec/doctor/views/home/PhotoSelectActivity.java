/*
 * Lets the user pick local JPEG or PNG images from the MediaStore, browsing them by parent folder,
 * or take a new photo, and returns the chosen path or paths to the caller through setResult. Once
 * storage and camera permissions are granted, initViews reads the caller's limits and preselected
 * paths and starts a cursor loader. collectImages then groups each existing image path under an
 * all-images entry and under its parent folder name, and showFolders fills the folder grid.
 * Tapping a folder switches to the photo grid, where taps toggle selection against the count and
 * total-size limits; back returns to the folder grid.
 */
package com.renvitec.doctor.views.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.utils.PhotoFileUtils;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.CommentAdapter;
import com.renvitec.ui_library.utils.DensityUtils;
import com.renvitec.ui_library.utils.PermissionHelper;
import com.renvitec.ui_library.utils.ViewHolder;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择页面
 **/
public class PhotoSelectActivity extends BaseActivity {
    // 单选和多选时，结果回传的key
    public static final String singleResultKey = "single_result";
    /**
     * Holds an ArrayList<String> of paths in multi-select mode; singleResultKey instead holds one
     * String path, used only when limitCount is 1.
     */
    public static final String multiResultKey = "multi_result";
    /**
     * Loader ids that onCreateLoader switches on, each building a different MediaStore query.
     */
    private static final int allImagesLoaderId = 0;
    private static final int folderLoaderId = 1;
    /**
     * Bundle key that keeps cameraImageFile across activity recreation while the camera app is in
     * front.
     */
    private static final String savedFilePathKey = "FILE_PATH";
    /**
     * Matched in onActivityResult to recognise the camera's reply.
     */
    private static final int cameraRequestCode = 2;
    private TopNavigation topNavigation;
    private RecyclerView photoRecyclerView;
    private RecyclerView folderRecyclerView;
    private MenuItem doneMenuItem;
    private PermissionHelper permissionHelper;
    /**
     * Paths in the order they were selected, seeded from the caller's list; matching uses String
     * equality, so the same file must have identical path text to count as selected.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Folder names in the order they first appear in the cursor; name i is shown at folder grid
     * position i + 1, because position 0 is the camera tile.
     */
    private ArrayList<String> folderNames = new ArrayList<>();
    // 文件夹名 -> 该文件夹下的图片路径
    private ArrayMap<String, ArrayList<String>> folderPhotos = new ArrayMap<>();
    /**
     * Two instances of one adapter class: folderAdapter always runs in the "key_folders" mode,
     * while photoAdapter shows one folder's images.
     */
    private PhotoGridAdapter photoAdapter;
    private PhotoGridAdapter folderAdapter;
    /**
     * 最多可选择的文件个数
     */
    private int limitCount = 6;
    /**
     * 可选图片大小限制，单位为M
     */
    private int limitSize = 25;
    /**
     * Target file the camera writes to; null until the camera tile is tapped.
     */
    private File cameraImageFile;


    /**
     * 跳转至本界面
     *
     * @param activity     activity用于调用startActivityForResult
     * @param limitCount   可选择上传的个数
     * @param limitSize    限制上传大小
     * @param selectedData 已选择的
     */
    public static void launch(Activity activity, int requestCode, int limitCount, int limitSize, ArrayList<String> selectedData) {
        // The extra keys must match the ones initViews reads; the result comes back to the
        // caller's onActivityResult under requestCode.
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra("limitCount", limitCount);
        intent.putExtra("limitSize", limitSize);
        intent.putStringArrayListExtra("selectPaths", selectedData);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);

        // All view setup waits for both permissions, so the view fields stay unset until onGranted
        // runs initViews.
        permissionHelper = PermissionHelper.with(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted() {
                initViews();
            }

            @Override
            public void onDenied(Context context, boolean openedSetting, String permission) {
                // Without a settings route the page just closes; otherwise a dialog offers the
                // app's settings screen. Tapping the button also dismisses the dialog, and
                // onDismiss finishes the activity in either case.
                if (!openedSetting) {
                    showToast(RxViewInterface.ToastType.ERROR, "权限检查失败");
                    finish();
                } else {
                    new AlertDialog.Builder(PhotoSelectActivity.this).setTitle("权限检查失败")
                            .setMessage("上传图片需要拍照和存储权限")
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The "package:" URI makes the details screen open for this
                                    // app specifically.
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            }
        });
    }

    private void initViews() {
        topNavigation = findView(R.id.tool_bar);
        photoRecyclerView = findView(R.id.recycle_view);
        folderRecyclerView = findView(R.id.recycle_view_folder);
        // The menu's single item acts as the done button; its title stays empty unless
        // multi-select mode sets a counter below.
        topNavigation.inflateMenu(R.menu.menu_wallet);
        doneMenuItem = topNavigation.getMenu().findItem(R.id.item);
        doneMenuItem.setTitle("");
        topNavigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        doneMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // 多选返回所有选择的文件路径
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(multiResultKey, selectedPaths));
                finish();
                return true;
            }
        });
        // Three columns, matching the thumbSize of screen width / 3 passed to both adapters, so
        // the cells tile the full width.
        photoRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        folderRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        photoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Picasso requests with this tag are paused during a fling and resumed on drag or
                // idle, so thumbnails are not decoded while rows fly past; each grid has its own
                // tag, so one grid's scrolling never stalls the other.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Picasso.with(recyclerView.getContext()).pauseTag("image_tag_photo");
                } else {
                    Picasso.with(recyclerView.getContext()).resumeTag("image_tag_photo");
                }
            }
        });
        folderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Picasso.with(recyclerView.getContext()).pauseTag("image_tag_folder");
                } else {
                    Picasso.with(recyclerView.getContext()).resumeTag("image_tag_folder");
                }
            }
        });
        // The defaults of 25 MB and 6 files match the field initialisers and apply when the caller
        // omits an extra.
        limitSize = getIntent().getIntExtra("limitSize", 25);
        limitCount = getIntent().getIntExtra("limitCount", 6);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("selectPaths");
        // countItems treats a missing extra as an empty list.
        if (countItems(paths) > 0)
            selectedPaths.addAll(paths);
        // The counter appears only in multi-select mode; for example, 2 preselected paths with a
        // limit of 6 show "完成(2/6)".
        if (limitCount > 1)
            doneMenuItem.setTitle("完成(" + selectedPaths.size() + "/" + limitCount + ")");
        // loaderCallbacks is an instance field set at construction, so it is ready long before
        // onGranted reaches this call.
        getSupportLoaderManager().initLoader(allImagesLoaderId, null, loaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        // onCreateLoader refers to columns by position: 0 is the file path, 2 the date added, 3
        // the MIME type and 4 the size, so the order here must not change.
        private final String[] projections = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media._ID
        };

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == allImagesLoaderId) {
                // All-images query: non-empty files whose MIME type is image/jpeg or image/png,
                // newest first; the two type values are bound to the ? placeholders.
                return new CursorLoader(PhotoSelectActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projections,
                        projections[4] + ">0 AND (" + projections[3] + "=? OR " + projections[3] + "=?) ",
                        new String[]{"image/jpeg", "image/png"},
                        projections[2] + " DESC");
            } else if (id == folderLoaderId) {
                // Folder query: a LIKE match with % on both sides of the "path" argument, so args
                // must be non-null; for example, "DCIM" matches any file whose path contains DCIM
                // anywhere.
                return new CursorLoader(PhotoSelectActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projections,
                        projections[4] + ">0 AND " + projections[0] + " like ?",
                        new String[]{"%" + args.getString("path") + "%"},
                        projections[2] + " DESC");
            }
            // Any other id yields no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            collectImages(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        // Each row whose path is non-empty and exists on disk is added twice: once to the "所有图片"
        // list and once to the list named after its parent directory. For example,
        // /sdcard/DCIM/Camera/a.jpg goes into "所有图片" and "Camera". Folders are keyed by directory
        // name only, so two different directories both named Camera share one entry. Each delivery
        // rebuilds the lists from the first row; the cursor belongs to the loader, which closes it.
        public void collectImages(Loader<Cursor> loader, Cursor data) {
            if (data != null) {
                folderNames.clear();
                folderPhotos.clear();
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    String path = data.getString(data.getColumnIndexOrThrow(projections[0]));
                    if (!TextUtils.isEmpty(path)) {
                        if (!new File(path).exists())
                            continue;
                        ArrayList<String> list = folderPhotos.get("所有图片");
                        if (list == null) {
                            folderPhotos.put("所有图片", list = new ArrayList<>());
                            folderNames.add("所有图片");
                        }
                        list.add(path);
                        File parent = new File(path).getParentFile();
                        if (parent != null) {
                            String name = parent.getName();
                            list = folderPhotos.get(name);
                            if (list == null) {
                                folderPhotos.put(name, list = new ArrayList<>());
                                folderNames.add(name);
                            }
                            list.add(path);
                        }
                    }
                }
            }
            // Runs even when the cursor is null, which leaves a grid holding only the camera tile.
            showFolders();
        }
    };

    private void showFolders() {
        // The adapter is created once; later calls only switch its mode and refresh it.
        if (folderAdapter == null)
            folderRecyclerView.setAdapter(folderAdapter =
                    new PhotoGridAdapter(DensityUtils.getScreenSize(this)[0] / 3));
        folderAdapter.setCurrentFolder("key_folders");
    }

    /**
     * photoAdapter is reused across folders; the visibility swap here is what onBackPressed checks
     * to decide whether back leaves the folder or the page.
     */
    private void showFolderPhotos(String folderName) {
        if (photoAdapter == null)
            photoRecyclerView.setAdapter(photoAdapter =
                    new PhotoGridAdapter(DensityUtils.getScreenSize(this)[0] / 3));
        photoAdapter.setCurrentFolder(folderName);
        topNavigation.setTitle(folderName);
        photoRecyclerView.setVisibility(View.VISIBLE);
        folderRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Adds the on-disk lengths of every selected file to the candidate's length and compares the
     * sum in bytes; File.length gives 0 for a missing file. For example, with limitSize 25 the cap
     * is 26,214,400 bytes, so 10 MB already selected plus a 16 MB candidate makes 26 MB and is
     * rejected.
     */
    private boolean isWithinSizeLimit(String path) {
        long totalSize = 0;
        for (String p : selectedPaths)
            totalSize += new File(p).length();
        totalSize += new File(path).length();
        return totalSize <= limitSize * 1024 * 1024;
    }

    /**
     * Whether the photo at path may join the selection: below the count limit and within the size
     * limit. Otherwise the limit it passes is shown as a warning.
     */
    private boolean canSelect(String path) {
        if (countItems(selectedPaths) >= limitCount) {
            showToast(RxViewInterface.ToastType.WARNING, "选择图片已经达到上限");
            return false;
        }
        if (!isWithinSizeLimit(path)) {
            showToast(RxViewInterface.ToastType.WARNING, "很抱歉,限制上传体积为" + limitSize + "MB,请压缩后重新上传");
            return false;
        }
        return true;
    }

    /**
     * View types are 0 for the camera tile, 1 for a folder tile and 2 for a photo tile; which ones
     * appear, and how many items there are, depends on currentFolder.
     */
    private class PhotoGridAdapter extends CommentAdapter {
        private int thumbSize;
        private String currentFolder;

        PhotoGridAdapter(int thumbSize) {
            this.thumbSize = thumbSize;
        }

        public void setCurrentFolder(String folderName) {
            currentFolder = folderName;
            // 数据变化时通知刷新界面
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // In folder mode, position 0 is the camera tile and every later position is a folder;
            // in photo mode every position is a photo.
            if ("key_folders".equals(currentFolder))
                return position == 0 ? 0 : 1;
            return 2;
        }

        /**
         * One layout serves all three view types; each cell is forced to a thumbSize square, which
         * overrides the layout's own size.
         */
        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_photo_select_item, parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(thumbSize, thumbSize));
            return ViewHolder.wrap(view);
        }

        public void bindItem(ViewHolder viewHolder, int position) {
            // Holders are recycled between types, so every branch sets visibility and the click
            // listener explicitly.
            final ImageView imageView = viewHolder.findView(R.id.image_view);
            final CheckBox checkBox = viewHolder.findView(R.id.check_box);
            final TextView textView = viewHolder.findView(R.id.text_folder);
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                checkBox.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                // 第一项为拍照入口
                imageView.setImageResource(R.drawable.rc_img_camera);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 跳转至相机拍照
                        cameraImageFile = PhotoFileUtils.startCamera(PhotoSelectActivity.this, cameraRequestCode);
                    }
                });
            } else if (viewType == 1) {
                // Subtracts one for the camera tile; for example, position 1 shows folderNames[0],
                // the all-images entry when any image was found.
                final String folderName = folderNames.get(position - 1);

                textView.setText(folderName);
                checkBox.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                ArrayList<String> list = folderPhotos.get(folderName);
                if (countItems(list) > 0) {
                    // The list follows the cursor's newest-first order, so its last entry is the
                    // folder's oldest image by date added. NO_CACHE and NO_STORE keep these
                    // decodes out of Picasso's memory cache.
                    String path = list.get(countItems(list) - 1);
                    // 显示最后加入的图片
                    Picasso.with(viewHolder.itemView.getContext())
                            .load(new File(path))
                            .placeholder(R.mipmap.bg_mess_default)
                            .error(R.mipmap.bg_mess_default)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            // 加载过程中授予的tag，加载过程中可暂停或恢复加载
                            .tag("image_tag_folder")
                            // 设置图片加载分辨率，避免直接加载原图
                            .resize(thumbSize, thumbSize)
                            .centerCrop()
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.mipmap.bg_mess_default);
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 展示图片文件夹下的所有图片
                        showFolderPhotos(folderName);
                    }
                });
            } else {
                // In photo mode currentFolder is a folderPhotos key, and position indexes that
                // list directly because there is no camera tile.
                final String path = folderPhotos.get(currentFolder).get(position);
                // 图片多选，这里通过checkbox表示
                checkBox.setChecked(selectedPaths.contains(path));
                checkBox.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                Picasso.with(viewHolder.itemView.getContext())
                        .load(new File(path))
                        .placeholder(R.mipmap.bg_mess_default)
                        .error(R.mipmap.bg_mess_default)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .tag("image_tag_photo")
                        .resize(thumbSize, thumbSize)
                        .centerCrop()
                        .into(imageView);
                // Checks run in a fixed order: single-select returns at once; otherwise an already
                // selected path is removed; otherwise the count limit and then the size limit are
                // checked before adding. Because of this order, deselecting always works even at
                // the limit: with 6 of 6 selected, tapping a selected photo drops the counter to
                // 5/6, while tapping an unselected one only shows the warning.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 单选时，选择后直接返回该文件的路径
                        if (limitCount == 1) {
                            setResult(RESULT_OK, new Intent().putExtra(singleResultKey, path));
                            finish();
                        } else if (selectedPaths.contains(path)) {
                            // Removes the first entry equal to path.
                            selectedPaths.remove(path);
                            doneMenuItem.setTitle("完成(" + selectedPaths.size() + "/" + limitCount + ")");
                            ((CheckBox) v.findViewById(R.id.check_box)).setChecked(false);
                        } else if (canSelect(path)) {
                            selectedPaths.add(path);
                            doneMenuItem.setTitle("完成(" + selectedPaths.size() + "/" + limitCount + ")");
                            ((CheckBox) v.findViewById(R.id.check_box)).setChecked(true);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (TextUtils.isEmpty(currentFolder))
                return 0;
            else if ("key_folders".equals(currentFolder))
                return countItems(folderNames) + 1;
            return countItems(folderPhotos.get(currentFolder));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存拍照的图片路径，以便恢复activity时获取本次拍照的图片
        outState.putSerializable(savedFilePathKey, cameraImageFile);
        // cameraImageFile may still be null here; it is stored as is.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The framework passes a non-null bundle to this method, so the lookup needs no null
        // check.
        super.onRestoreInstanceState(savedInstanceState);
        // 恢复相机拍照的存储文件
        cameraImageFile = (File) savedInstanceState.getSerializable(savedFilePathKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, a missing or unwritten file, or a photo over a limit leaves the
        // page open.
        if (requestCode == cameraRequestCode) {
            // 拍照成功后返回文件路径
            if (resultCode == RESULT_OK && cameraImageFile != null && cameraImageFile.exists()) {
                // In single-select mode only the photo's path is returned; otherwise, within the
                // same count and size limits as a tap, it is appended to the current selection and
                // the whole list is returned at once, without the done button.
                if (limitCount == 1) {
                    setResult(RESULT_OK, new Intent().putExtra(singleResultKey, cameraImageFile.getPath()));
                } else if (!canSelect(cameraImageFile.getPath())) {
                    return;
                } else {
                    selectedPaths.add(cameraImageFile.getPath());
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(multiResultKey, selectedPaths));
                }
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 返回的时候如果之前进入了某个图片文件夹，再次返回即可返回文件夹列表
        if (photoRecyclerView.getVisibility() == View.VISIBLE) {
            // Leaving a folder restores the album title and shows the folder grid again; a second
            // back press finishes the activity.
            topNavigation.setTitle("相册");
            photoRecyclerView.setVisibility(View.GONE);
            folderRecyclerView.setVisibility(View.VISIBLE);
        } else
            finish();
    }

    /**
     * Treats null as empty, so callers can pass possibly missing lists or map lookups directly.
     */
    private <T> int countItems(List<T> data) {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the helper so that the onGranted or onDenied callback registered
        // in onCreate fires.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected String getPageName() {
        return "图库选择";
    }
}
