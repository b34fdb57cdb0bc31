/*
 * Shows a doctor's profile and lets the user change it by launching other screens. onCreate wires
 * the views, registers a receiver and asks DepartmentPresenter, which is given this activity as
 * its view, to load the profile; showInfo and showPhoto are the view callbacks that draw what it
 * returns. Row taps go through one click listener, and edits that come back with RESULT_OK trigger
 * a full reload. A new avatar goes from the camera (request 2) or the gallery (request 1) to a 1:1
 * crop (request 3) and then to the presenter's upload. The two photo files are kept in the saved
 * state, so this chain survives the activity being recreated.
 */
package com.renvitec.doctor.views.me.person;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.DoctorInfo;
import com.renvitec.doctor.presenters.me.person.DepartmentPresenter;
import com.renvitec.doctor.utils.PhotoFileUtils;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.views.account.register.AuthenticationActivity;
import com.renvitec.doctor.views.account.register.EidtNameActivity;
import com.renvitec.doctor.views.account.register.SelectCityActivity;
import com.renvitec.doctor.views.account.register.SelectDepartmentActivity;
import com.renvitec.doctor.views.account.register.SelectOccupationActivity;
import com.renvitec.doctor.views.home.PhotoSelectActivity;
import com.renvitec.doctor.views.me.location.LocationActivity;
import com.renvitec.doctor.views.me.school.SchoolActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.DensityUtils;
import com.renvitec.ui_library.utils.PermissionHelper;
import com.lorritor.improve.listener.SafeClickListener;
import com.lorritor.support.rxintegration.transform.HeadImageTransformation;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

public class PersonInfomationActivity extends BaseActivity implements PersonInfoView {
	/**
	 * Created when the field is initialised, before onCreate; both loadInfo and the crop result
	 * call it.
	 */
	private DepartmentPresenter presenter = new DepartmentPresenter(this);

	private NestedScrollView contentLayout;
	private ImageView headImage;
	private TextView nameText;
	private TextView statusText;
	private TextView hospitalText;
	private TextView departmentText;
	private TextView titleText;
	private TextView goodAtText;
	private TextView introText;
	private TextView areaText;
	private TextView schoolText;

	/**
	 * Built on the first avatar tap and reused for every later tap.
	 */
	private AlertDialog photoDialog;
	/**
	 * Holds the last non-null profile passed to showInfo; the click handlers read its status,
	 * hospital, skill and intro.
	 */
	private DoctorInfo doctorInfo;
	/**
	 * True only when the certification status is neither "2" nor "1"; it gates editing of name,
	 * hospital, department and title.
	 */
	private boolean editable = false;
	private PermissionHelper permissionHelper;
	/**
	 * The cropped image being uploaded, which showPhoto also displays.
	 */
	private File photoFile;
	/**
	 * The camera's output file; set when the camera starts and cleared once it has been handed to
	 * the cropper.
	 */
	private File tempPhotoFile;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, PersonInfomationActivity.class));
	}

	public static void start(Activity activity, boolean clearTask) {
		final Intent intent = new Intent(activity, PersonInfomationActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing instance in the task are
		// closed; when that instance receives the intent, onNewIntent reloads it.
		if (clearTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		initViews();
		loadInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance fetches the profile again instead of showing stale data.
		loadInfo();
	}

	private void initViews() {
		TopNavigation toolbar = findView(R.id.tool_bar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		contentLayout = findView(R.id.layout_content);
		headImage = findView(R.id.image_view);
		nameText = findView(R.id.text_name);
		statusText = findView(R.id.text_status);
		hospitalText = findView(R.id.text_hospital);
		departmentText = findView(R.id.text_department);
		titleText = findView(R.id.text_title);
		goodAtText = findView(R.id.text_good_at);
		introText = findView(R.id.text_introduction);
		areaText = findView(R.id.text_area);
		schoolText = findView(R.id.text_school);

		// All ten views share one listener, which dispatches on the view id.
		headImage.setOnClickListener(clickListener);
		nameText.setOnClickListener(clickListener);
		statusText.setOnClickListener(clickListener);
		hospitalText.setOnClickListener(clickListener);
		departmentText.setOnClickListener(clickListener);
		titleText.setOnClickListener(clickListener);
		goodAtText.setOnClickListener(clickListener);
		introText.setOnClickListener(clickListener);
		areaText.setOnClickListener(clickListener);
		schoolText.setOnClickListener(clickListener);

		// Only the camera permission is requested; the system's answer must be passed on from
		// onRequestPermissionsResult.
		permissionHelper = PermissionHelper.with(this)
				.permissions(Manifest.permission.CAMERA);

		// Registered once per onCreate and paired with the single unregister in onDestroy.
		IntentFilter filter = new IntentFilter("authentication_change");
		// from Android 13 on the receiver says that only this app sends it the change (a must from 14)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(authReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(authReceiver, filter);
		}
	}

	private void loadInfo() {
		presenter.loadPersonInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration in initViews; a second unregister of the same receiver would
		// throw.
		unregisterReceiver(authReceiver);
	}

	@Override
	public void showInfo(DoctorInfo info) {
		// A null profile hides the content and leaves doctorInfo and editable as they were.
		if (info == null) {
			contentLayout.setVisibility(View.GONE);
			return;
		}
		doctorInfo = info;
		int rightIcon = 0;
		int leftIcon = 0;
		int statusColor;
		String auth = "";
		// "2" shows a badge on the left in blue, and nothing can be edited. "1" is red and also
		// not editable. Any other value, including null, is red, shows the right arrow and makes
		// the rows editable. For example, status "3" falls through to the last branch, so arrows
		// appear and editable becomes true.
		if ("2".equals(info.certificationStatus)) {
			auth = "";
			leftIcon = R.mipmap.ic_yirenzheng;
			statusColor = ContextCompat.getColor(this, R.color.color_18a2ff);
			editable = false;
		} else if ("1".equals(info.certificationStatus)) {
			auth = "";
			statusColor = ContextCompat.getColor(this, R.color.color_ff1c1c);
			editable = false;
		} else {
			auth = "";
			rightIcon = R.mipmap.ic_youjiantou1;
			statusColor = ContextCompat.getColor(this, R.color.color_ff1c1c);
			editable = true;
		}
		// A rightIcon of 0 removes the arrow, so the arrows show exactly when these rows are
		// editable.
		nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);
		statusText.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, rightIcon, 0);
		hospitalText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);
		departmentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0);
		statusText.setTextColor(statusColor);
		// ic_head_doc serves as both placeholder and error image, and HeadImageTransformation is
		// applied to the loaded photo.
		ImageLoader.getInstance().getLoader().load(info.photo, headImage, R.mipmap.ic_head_doc, R.mipmap.ic_head_doc,
				new Transformation[]{new HeadImageTransformation()});
		nameText.setText(StringUtils.nullToEmpty(info.name));
		statusText.setText(StringUtils.nullToEmpty(auth));
		hospitalText.setText(StringUtils.nullToEmpty(info.hospitalName));
		departmentText.setText(StringUtils.nullToEmpty(info.officeName));
		titleText.setText(StringUtils.nullToEmpty(info.title));
		goodAtText.setText(StringUtils.nullToEmpty(info.skill));
		introText.setText(StringUtils.nullToEmpty(info.intro));
		areaText.setText(StringUtils.nullToEmpty(info.area));
		schoolText.setText(StringUtils.nullToEmpty(info.schoolName));
		// The content is shown only after every field has been filled.
		contentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showPhoto() {
		// NO_CACHE and NO_STORE skip the memory cache on both read and write, so a crop saved to a
		// path used before is not drawn from an old cached bitmap.
		Picasso.with(this).load(photoFile).placeholder(R.mipmap.ic_head_doc).error(R.mipmap.ic_head_doc)
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
				.resize(DensityUtils.dp2px(this, 50), DensityUtils.dp2px(this, 50))
				.transform(new HeadImageTransformation()).into(headImage);
	}

	private SafeClickListener clickListener = new SafeClickListener() {
		@Override
		protected void onSafeClick(View view) {
			switch (view.getId()) {
				case R.id.image_view:
					// In the dialog, item 0 starts the camera once permission is granted, and item
					// 1 opens the gallery picker.
					if (photoDialog == null) {
						photoDialog = new AlertDialog.Builder(PersonInfomationActivity.this).setItems(new String[]{"", ""}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								if (which == 0) {
									permissionHelper.request(new PermissionHelper.PermissionCallback() {
										@Override
										public void onGranted() {
											// The returned file is kept so that the result for
											// request 2 can find and crop it.
											tempPhotoFile = PhotoFileUtils.startCamera(PersonInfomationActivity.this, 2);
										}
									});
								} else if (which == 1) {
									// Its choice comes back as request 1 in onActivityResult,
									// under PhotoSelectActivity.singleResultKey.
									PhotoSelectActivity.launch(PersonInfomationActivity.this, 1, 1, 10, null);
								}
							}
						}).create();
					}
					photoDialog.show();
					break;
				case R.id.text_name:
					if (editable) {
						EidtNameActivity.launchForResult(PersonInfomationActivity.this,
								1001, true, nameText.getText().toString());
					}
					break;
				case R.id.text_status:
					// Certification can be started only from status "0" or "3", whether or not the
					// rows are editable.
					if ("0".equals(doctorInfo.certificationStatus)
							|| "3".equals(doctorInfo.certificationStatus)) {
						AuthenticationActivity.launch(PersonInfomationActivity.this, false);
					}
					break;
				case R.id.text_hospital:
					if (editable) {
						SelectCityActivity.start(PersonInfomationActivity.this, true, 1002);
					}
					break;
				case R.id.text_department:
					if (editable) {
						// A department needs a hospital, so with no hospital name the user is sent
						// to hospital selection (request 1002) first.
						if (TextUtils.isEmpty(doctorInfo.hospitalName)) {
							SelectCityActivity.start(PersonInfomationActivity.this, true, 1002);
						} else {
							SelectDepartmentActivity.startWithHospital(PersonInfomationActivity.this,
									1003, true, doctorInfo.hospitalCode);
						}
					}
					break;
				case R.id.text_title:
					if (editable) {
						SelectOccupationActivity.start(PersonInfomationActivity.this, 1004, true);
					}
					break;
				case R.id.text_good_at:
					// Specialty and introduction are not gated by editable here; the status is
					// passed on to EditInfoActivity.
					EditInfoActivity.start(PersonInfomationActivity.this, EditInfoActivity.FLAG_SPECIALTY, doctorInfo.skill, doctorInfo.certificationStatus);
					break;
				case R.id.text_introduction:
					EditInfoActivity.start(PersonInfomationActivity.this, EditInfoActivity.FLAG_INTRODUCTION, doctorInfo.intro, doctorInfo.certificationStatus);
					break;
				case R.id.text_area:
					// Area and school are started without a request code, so onActivityResult
					// never reloads for them.
					LocationActivity.start(PersonInfomationActivity.this);
					break;
				case R.id.text_school:
					SchoolActivity.start(PersonInfomationActivity.this);
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// The four edit screens share one path: on RESULT_OK the whole profile is fetched
			// again rather than one field being patched.
			case 1001:
			case 1002:
			case 1003:
			case 1004:
				if (resultCode == RESULT_OK) {
					loadInfo();
				}
				break;
			case 1:
				if (resultCode == RESULT_OK && data != null) {
					String path = data.getStringExtra(PhotoSelectActivity.singleResultKey);
					if (!TextUtils.isEmpty(path)) {
						// The gallery image is cropped 1:1 with request code 3, and any leftover
						// camera file reference is dropped.
						PhotoFileUtils.cropImage(this, new File(path), 1, 1, 3);
						tempPhotoFile = null;
					}
				}
				break;
			case 2:
				// A cancelled capture returns a result other than RESULT_OK, and the file check
				// guards against a camera that wrote nothing.
				if (resultCode == RESULT_OK && tempPhotoFile != null && tempPhotoFile.exists()) {
					PhotoFileUtils.cropImage(this, tempPhotoFile, 1, 1, 3);
					tempPhotoFile = null;
				}
				break;
			case 3:
				if (resultCode == RESULT_OK) {
					// A null crop path shows a warning and returns, leaving photoFile and the
					// avatar unchanged.
					String imagePath = PhotoFileUtils.getCropPath(data);
					if (imagePath == null) {
						showToast(RxViewInterface.ToastType.WARNING, "不支持的图片");
						return;
					}
					// Set before the upload so that showPhoto can display this same file.
					photoFile = new File(imagePath);
					presenter.uploadPhoto(photoFile);
				}
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The File objects are saved as Serializable, so a pending camera or crop result can still
		// find its file after the activity is recreated.
		outState.putSerializable("file_path", photoFile);
		outState.putSerializable("temp_file_path", tempPhotoFile);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		photoFile = (File) savedInstanceState.getSerializable("file_path");
		tempPhotoFile = (File) savedInstanceState.getSerializable("temp_file_path");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passing the result on lets the helper call the onGranted callback that starts the
		// camera.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected String getPageName() {
		return "";
	}

	// Reloads the profile when the certification state changes elsewhere
	private BroadcastReceiver authReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only for the action this receiver was registered with.
			if ("authentication_change".equals(intent.getAction())) {
				loadInfo();
			}
		}
	};
}
