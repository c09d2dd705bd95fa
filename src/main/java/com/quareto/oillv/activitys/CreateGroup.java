/*
 * Collects the fields for a new group (avatar, name, brief, province and city, category) and hands
 * them to JoinGroupFriends when the next button is tapped. The avatar passes through a chain of
 * activity results: a picker or the camera yields a file path, CropImageActivity returns a cropped
 * path, and a worker thread uploads it, stores the server path in group_avatarAddress and signals
 * the main-thread handler to display it. The area screen replies under request code 1121, and the
 * category list is fetched once in onCreate into two parallel lists that the category dialog
 * indexes together.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbStrUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.utils.UploadUtils;
import com.quareto.oillv.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群
 * 
 */
public class CreateGroup extends Activity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on these together with
	 * the literal 1121 used for the area screen, so all four must stay distinct.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * The index of the tapped entry is what showChoosePictureDialog switches on (0 opens the local
	 * picker, 1 the camera), so the order of these strings matters.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private File PHOTO_DIR = null;
	private File mCurrentPhotoFile;
	private String mFileName;
	private String imagePath;
	private String newPath;
	private ProgressDialog dialog;
	/**
	 * Server-relative avatar path written by the upload thread and prefixed with Constant.BASEURL
	 * for display; it stays null until an upload succeeds and is forwarded as the avatar extra
	 * either way.
	 */
	private String group_avatarAddress = null;
	private LinearLayout ll_back, ll_next;
	private EditText et_group_name, et_group_brief;
	private TextView tv_group_address, tv_group_categary;
	private RelativeLayout rl_group_head, rl_group_address, rl_group_categary;
	private CircleImageView iv_group_head;
	private String pro_name, city_name;
	/**
	 * Both ids stay 0 until the area screen returns, and are forwarded to JoinGroupFriends as they
	 * are if no area was picked.
	 */
	private int pro_id, city_id;
	private RequestQueue queue;
	/**
	 * Filled together in requestCategoryList, so index i holds one category's display name here
	 * and its numeric id in categoryid_list; reviseType relies on that alignment.
	 */
	private List<String> list_category = new ArrayList<String>();
	private List<Integer> categoryid_list = new ArrayList<Integer>();
	/**
	 * Stays 0 until a category is tapped in reviseType.
	 */
	private int category_id;

	/**
	 * Created on the main thread, so its messages run there; the upload thread sends 0 for success
	 * and 1 for failure, and both dismiss the progress dialog opened before that thread started.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				dialog.dismiss();
				ImageLoader.getInstance().displayImage(Constant.BASEURL + group_avatarAddress, iv_group_head);
				Toast.makeText(CreateGroup.this, "上传成功", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 1) {
				dialog.dismiss();
				Toast.makeText(CreateGroup.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_group);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// The queue must exist before requestCategoryList runs, because that method adds its
		// request to it.
		queue = Volley.newRequestQueue(getApplicationContext());
		initViews();
		// The response arrives later; if the category dialog is opened before then, the lists are
		// still empty and the dialog shows no items.
		requestCategoryList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// No field is checked here, so empty strings, a null avatar and zero ids can all be
		// forwarded.
		case R.id.ll_next:
			String name = et_group_name.getText().toString().trim();
			String brief = et_group_brief.getText().toString().trim();
			Intent nextIntent = new Intent(this, JoinGroupFriends.class);
			nextIntent.putExtra("avatar", group_avatarAddress);
			nextIntent.putExtra("name", name);
			nextIntent.putExtra("brief", brief);
			nextIntent.putExtra("pro_id", pro_id);
			nextIntent.putExtra("city_id", city_id);
			nextIntent.putExtra("category_id", category_id);
			startActivity(nextIntent);
			break;

		case R.id.rl_group_head:
			showChoosePictureDialog();
			break;
		// The current selection is passed so the area screen can show it; its reply comes back to
		// onActivityResult under 1121.
		case R.id.rl_group_address:
			Intent intent = new Intent(this, GroupAreaActivity.class);
			intent.putExtra("pro_name", pro_name);
			intent.putExtra("city_name", city_name);
			intent.putExtra("pro_id", pro_id);
			intent.putExtra("city_id", city_id);
			startActivityForResult(intent, 1121);
			break;
		case R.id.rl_group_categary:
			reviseType();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1121:
			// A null result leaves the previous area untouched; missing id extras fall back to 0.
			if (data != null) {
				pro_name = data.getStringExtra("pro_name");
				city_name = data.getStringExtra("city_name");
				pro_id = data.getIntExtra("pro_id", 0);
				city_id = data.getIntExtra("city_id", 0);
				tv_group_address.setText(pro_name + "-" + city_name);
			}
			break;
		// The picker answers with a path in the imagepath extra, which is sent on to cropping; the
		// cropped result returns as CAMERA_CROP_DATA.
		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				imagePath = data.getStringExtra("imagepath");
				if (!AbStrUtil.isEmpty(imagePath)) {
					Intent intent = new Intent(CreateGroup.this, CropImageActivity.class);
					intent.putExtra("PATH", imagePath);
					startActivityForResult(intent, CAMERA_CROP_DATA);
				} else {
					Toast.makeText(getApplicationContext(), "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case CAMERA_CROP_DATA:
			if (data != null) {
				newPath = data.getStringExtra("image");
				if (!"".equals(newPath) && newPath != null) {
					// The dialog is shown before the thread starts, so the handler always has a
					// dialog to dismiss whichever message it gets.
					ShowProgressDialog();
					new Thread(new Runnable() {

						@Override
						public void run() {
							String uploadURL = Constant.ONEPICUPLOAD;
							// Blocking upload on the worker thread; the reply is parsed as JSON
							// with an ec code and, when ec is 200, a data object holding path.
							String result = UploadUtils.getInstance().uploadFile(new File(newPath), "register.jpg", uploadURL);
							// An empty or unreadable result, or any ec but 200, sends message 1.
							if (!"".equals(result)) {
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(result);
									int ec = jsonObject.getInt("ec");
									if (ec == 200) {
										JSONObject data = jsonObject.getJSONObject("data");
										group_avatarAddress = data.getString("path");
										handler.sendEmptyMessage(0);
									} else {
										handler.sendEmptyMessage(1);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(1);
								}
							} else {
								handler.sendEmptyMessage(1);
							}
						}
					}).start();
				} else {
					Toast.makeText(getApplicationContext(), "图片路径不存在", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case CAMERA_WITH_DATA:
			// mCurrentPhotoFile was set in doTakePhoto before the camera started (null if this
			// screen was created anew meanwhile). The camera writes to it through EXTRA_OUTPUT, so
			// no data intent is read here; a cancelled camera wrote nothing.
			if (resultCode != RESULT_OK || mCurrentPhotoFile == null) {
				break;
			}
			// Camera and picker paths end in the same crop step, so both reach the upload through
			// CAMERA_CROP_DATA.
			String path = mCurrentPhotoFile.getAbsolutePath();
			Intent intent = new Intent(CreateGroup.this, CropImageActivity.class);
			intent.putExtra("PATH", path);
			startActivityForResult(intent, CAMERA_CROP_DATA);
			break;
		default:
			break;
		}

	}

	/**
	 * Both choices return through onActivityResult: the picker runs in single-select mode under
	 * PHOTO_PICKED_WITH_DATA, the camera under CAMERA_WITH_DATA.
	 */
	public void showChoosePictureDialog() {
		new AlertDialog.Builder(this).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent picIntent = new Intent(getApplicationContext(), PictureActivity.class);
					picIntent.putExtra("isMultiSelect", false);
					CreateGroup.this.startActivityForResult(picIntent, PHOTO_PICKED_WITH_DATA);
					break;
				case 1:
					doTakePhoto();
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Names the file after the current time in milliseconds plus .jpg, placed under TemporaryImg
	 * on external storage, or in the app's mediaFiles directory when storage is not mounted, then
	 * asks the camera to write there.
	 */
	protected void doTakePhoto() {
		try {
			mFileName = System.currentTimeMillis() + ".jpg";
			String filepath;
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				File mediaFilesDir = getDir("mediaFiles", Activity.MODE_WORLD_READABLE);
				filepath = mediaFilesDir.getPath();
			} else {
				filepath = Environment.getExternalStorageDirectory().getPath() + "/TemporaryImg/";
				File outputpath = new File(filepath);
				if (!outputpath.exists()) {
					outputpath.mkdirs();
				}
			}
			// On the external branch filepath already ends in a slash, so this makes a doubled
			// separator, which java.io.File normalizes.
			String imgPath = filepath + "/" + mFileName;
			// With PHOTO_DIR null, File treats imgPath as the whole path, as the single-argument
			// constructor would.
			mCurrentPhotoFile = new File(PHOTO_DIR, imgPath);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "未找到系统相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void initViews() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_next = (LinearLayout) findViewById(R.id.ll_next);
		rl_group_head = (RelativeLayout) findViewById(R.id.rl_group_head);
		iv_group_head = (CircleImageView) findViewById(R.id.iv_group_head);
		et_group_name = (EditText) findViewById(R.id.et_group_name);
		et_group_brief = (EditText) findViewById(R.id.et_group_brief);
		rl_group_address = (RelativeLayout) findViewById(R.id.rl_group_address);
		tv_group_address = (TextView) findViewById(R.id.tv_group_address);
		rl_group_categary = (RelativeLayout) findViewById(R.id.rl_group_categary);
		tv_group_categary = (TextView) findViewById(R.id.tv_group_categary);

		ll_back.setOnClickListener(this);
		ll_next.setOnClickListener(this);
		rl_group_address.setOnClickListener(this);
		rl_group_head.setOnClickListener(this);
		rl_group_categary.setOnClickListener(this);
	}

	/**
	 * Each call builds a new dialog and overwrites the field, so the handler dismisses only the
	 * most recent one.
	 */
	public void ShowProgressDialog() {
		dialog = new ProgressDialog(CreateGroup.this);
		dialog.setMessage("上传中....");
		dialog.show();
	}

	private void reviseType() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("类别");
		// The names are copied into an array on each call, so the dialog shows whatever the
		// category request has added so far.
		String[] categories = new String[list_category.size()];
		list_category.toArray(categories);
		builder.setItems(categories, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				tv_group_categary.setText(list_category.get(which));
				// The same index picks the id from the parallel list, so a name and its id always
				// match.
				category_id = categoryid_list.get(which);
			}
		});
		builder.show();

	}

	public void requestCategoryList() {
		String url = Constant.COMPANYTYPE;
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					int ec = jsonObject.getInt("ec");
					if (ec == 200) {
						JSONObject data = jsonObject.getJSONObject("data");
						// Each key of data is an id string and its value a name; for example
						// {"5":"Retail"} adds Retail to list_category and 5 to categoryid_list at
						// the same index.
						Iterator<String> keys = data.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							list_category.add(data.getString(key));
							categoryid_list.add(Integer.valueOf(key));
						}

					} else {
						Toast.makeText(CreateGroup.this, "请求失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Network errors are ignored, leaving both lists empty and the category dialog blank.
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
		queue.add(request);
	}
}
