/*
 * Shows the user's profile, read from the local person database, and lets each field be changed.
 * Name, area, company and description are edited in other screens started for a result, and this
 * screen then reads the stored record again. Sex and company category are changed here by a GET
 * request that carries the session from SPUtils. When the server answers with ec 200, the text
 * view, the person object and the database are all updated. An avatar change goes through the
 * picker or the camera, then the crop screen, then a background upload whose outcome reaches the
 * main thread through the handler.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbStrUtil;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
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
 * 个人中心页面
 */
public class PersonCenterActivity extends Activity implements View.OnClickListener {

	/**
	 * Value views for the profile rows; they only display values and are changed through dialogs
	 * or other screens.
	 */
	private TextView et_name, et_type, et_shuoming, et_sex, et_area,
			et_company;
	/**
	 * Clickable rows, one per editable field; onClick tells them apart by view id.
	 */
	private RelativeLayout rl_name, rl_area, rl_company, rl_sex, rl_type,
			rl_shuoming, rl_head;
	private ImageView back;
	private TextView title;
	private RequestQueue queue;
	private PersonDBManager dbManager;
	/**
	 * Current profile record, kept in sync with the database after each successful change and
	 * passed to the edit screens.
	 */
	private PersonBean person;
	private String avatar;
	/**
	 * Avatar source choices; index 0 (local picture) and index 1 (camera) match the cases in the
	 * head dialog's click handler.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 头像名称 */
	private String mFileName;
	/* 拍照的照片存储位置 */
	private File PHOTO_DIR = null;
	/**
	 * Camera output file, set in doTakePhoto and read again when the camera and upload results
	 * arrive.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Request codes for the edit screens; each one in onActivityResult reloads a single field from
	 * the database.
	 */
	private static final int REVISENAME = 1100;
	private static final int REVISEAREA = 1101;
	private static final int REVISECOM = 1102;
	private static final int REVISESHUO = 1103;
	/** 从本地选择图片 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/** 裁剪图片 */
	private static final int CAMERA_CROP_DATA = 3022;
	/** 使用相机拍照获取 */
	private static final int CAMERA_WITH_DATA = 3023;
	private CircleImageView civ_header_img;
	private String imagePath;
	private String newPath;
	/**
	 * Path passed to the crop screen comes from here only when the camera is used; imagePath holds
	 * the picker result and newPath the cropped result that is uploaded.
	 */
	private String imgPath;// 照相返回的路径
	/**
	 * Set when the camera flow starts and cleared only after a successful upload; it picks which
	 * temporary file the upload deletes.
	 */
	private boolean isCamera;// 是否使用照相功能
	/**
	 * Category names and their numeric ids, filled together in requestCompanyList so that the same
	 * index in both lists refers to one category.
	 */
	private List<String> list_company = new ArrayList<>();
	private List<Integer> com_list = new ArrayList<>();
	/**
	 * One-element list holding the avatar URL, passed to the full-size viewer.
	 */
	private ArrayList<String> listAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 加入
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_personcenter);
		// 设置透明状态栏和导航栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// Views must be bound before setViewMsg writes to them.
		initView();
		queue = Volley.newRequestQueue(this);
		dbManager = new PersonDBManager(this);
		// Fields stay empty when no profile is stored.
		person = dbManager.findPerson();// 查询用户信息
		if (person != null) {
			setViewMsg(person);
		}
		// 请求公司类别
		requestCompanyList();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		civ_header_img = (CircleImageView) findViewById(R.id.person_header);
		rl_head = (RelativeLayout) findViewById(R.id.head_img_layout);
		rl_area = (RelativeLayout) findViewById(R.id.person_layout_area);
		rl_name = (RelativeLayout) findViewById(R.id.person_layout_name);
		rl_sex = (RelativeLayout) findViewById(R.id.person_layout_sex);
		rl_company = (RelativeLayout) findViewById(R.id.person_layout_company);
		rl_type = (RelativeLayout) findViewById(R.id.person_layout_type);
		rl_shuoming = (RelativeLayout) findViewById(R.id.person_layout_shuoming);
		et_area = (TextView) findViewById(R.id.person_area);
		et_company = (TextView) findViewById(R.id.person_company);
		et_name = (TextView) findViewById(R.id.person_name);
		et_sex = (TextView) findViewById(R.id.person_sex);
		et_shuoming = (TextView) findViewById(R.id.person_shuoming);
		et_type = (TextView) findViewById(R.id.person_type);
		title = (TextView) findViewById(R.id.top_title);
		back = (ImageView) findViewById(R.id.top_back);
		back.setOnClickListener(this);
		title.setText("个人中心");
		// Same selector background on every row, so each shows a pressed state.
		rl_head.setBackgroundResource(R.drawable.btn_relative_selector);
		rl_area.setBackgroundResource(R.drawable.btn_relative_selector);
		rl_name.setBackgroundResource(R.drawable.btn_relative_selector);
		rl_sex.setBackgroundResource(R.drawable.btn_relative_selector);
		rl_company.setBackgroundResource(R.drawable.btn_relative_selector);
		rl_type.setBackgroundResource(R.drawable.btn_relative_selector);
		rl_shuoming.setBackgroundResource(R.drawable.btn_relative_selector);

		rl_head.setOnClickListener(this);
		rl_area.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		rl_company.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		rl_shuoming.setOnClickListener(this);
		civ_header_img.setOnClickListener(this);
	}

	/**
	 * 赋值
	 * 
	 * @param bean
	 *            用户对象
	 */
	private void setViewMsg(PersonBean bean) {
		et_name.setText(bean.getNickname());
		et_type.setText(bean.getCategory_name());
		et_shuoming.setText(bean.getDes());
		// Sex shown here comes from the value saved in SPUtils, not from the bean; true means
		// male, matching saveSex(true) when "男" is chosen.
		if(new SPUtils(PersonCenterActivity.this).takeSex()){
			et_sex.setText(R.string.register_man);
		}else{
			et_sex.setText(R.string.register_woman);
		}
		
		// Area is shown as three names joined by dashes, for example "A-B-C".
		et_area.setText(bean.getP_name() + "-" + bean.getC_name() + "-" + bean.getA_name());
		et_company.setText(bean.getCompany());
		ImageLoader.getInstance().displayImage(bean.getAvatar(), civ_header_img);
		// List is built again on each call so the viewer shows only the current avatar.
		listAvatar = new ArrayList<>();
		listAvatar.add(bean.getAvatar());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:// 关闭
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		// Head row opens a chooser; the picker route and the camera route both end in the crop
		// screen and then the upload in onActivityResult.
		case R.id.head_img_layout:
			new AlertDialog.Builder(PersonCenterActivity.this)
					.setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										Intent intent = new Intent(getApplicationContext(),
												PictureActivity.class);
										intent.putExtra("isMultiSelect", false);// 单选
										startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
										break;
									case 1:
										doTakePhoto();// 用户点击了从照相机获取
										break;
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						// 点击“取消”后关闭对话框
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.person_header:// 查看大图
			Intent intentHeader = new Intent(PersonCenterActivity.this, TieZiBigPicActivity.class);
			Bundle bundleHeader = new Bundle();
			// Viewer opens on item 0 of the single-item list; the isHead flag is passed as 1.
			bundleHeader.putStringArrayList("piclist", listAvatar);
			bundleHeader.putInt("position", 0);
			bundleHeader.putInt("isHead", 1);
			intentHeader.putExtras(bundleHeader);
			startActivity(intentHeader);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.person_layout_name:// 修改昵称
			Intent intentName = new Intent(this, PersonReviseNameActivity.class);
			Bundle bundle = new Bundle();
			// Edit screen receives the current record; the change is read back from the database
			// in onActivityResult.
			bundle.putSerializable("person", person);
			intentName.putExtras(bundle);
			startActivityForResult(intentName, REVISENAME);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.person_layout_sex:// 修改性别
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("性别");
			// Item index doubles as the value sent: 0 for "女", 1 for "男".
			final String[] sexes = { "女", "男" };
			builder.setItems(sexes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int which) {
					// which代表选择的是哪一个
					boolean isMan = new SPUtils(PersonCenterActivity.this).takeSex();
					// 选择与当前性别相同时不做修改
					if ((isMan && which == 1) || (!isMan && which == 0)) {
						return;
					}
					String url = Constant.REVISEPERSON
							+ new SPUtils(PersonCenterActivity.this).takePlumSession()
							+ "&sex=" + which;
					Tools.ShowProgressDialog("更改中...", PersonCenterActivity.this);
					StringRequest request = new StringRequest(Method.GET, url,
							new Listener<String>() {
								@Override
								public void onResponse(String s) {
									JSONObject object = null;
									try {
										object = new JSONObject(s);
										if (object.getInt("ec") == 200) {
											// Saved sex, the person object and the database are
											// updated only after ec 200, so a rejected change
											// leaves all three as they were.
											if (which == 1) {
												et_sex.setText(R.string.register_man);
												person.setSex(1);
												new SPUtils(PersonCenterActivity.this).saveSex(true);
											} else {
												et_sex.setText(R.string.register_woman);
												person.setSex(0);
												new SPUtils(PersonCenterActivity.this).saveSex(false);
											}
											dbManager.updatePerson(person);
											// Success text comes from "msg" and failure text from
											// "em".
											String msg = object.getString("msg");
											Toast.makeText(PersonCenterActivity.this, msg, Toast.LENGTH_SHORT)
													.show();
										} else {
											String em = object.getString("em");
											Toast.makeText(PersonCenterActivity.this, em, Toast.LENGTH_SHORT)
													.show();
										}
										Tools.DissmisProgressDialog();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									// On a network error the dialog is closed and the error's text
									// is shown.
									Tools.DissmisProgressDialog();
									Toast.makeText(PersonCenterActivity.this,
											volleyError.toString(), Toast.LENGTH_SHORT).show();
								}
							});
					queue.add(request);
				}
			});
			builder.show();
			break;
		case R.id.person_layout_area:// 修改地区
			Intent intentArea = new Intent(this, PersonAreaActivity.class);
			Bundle bundleArea = new Bundle();
			bundleArea.putSerializable("person", person);
			intentArea.putExtras(bundleArea);
			startActivityForResult(intentArea, REVISEAREA);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.person_layout_company:// 修改公司
			Intent intentCompany = new Intent(this, ReviseCompanyActivity.class);
			Bundle bundleCompany = new Bundle();
			bundleCompany.putSerializable("person", person);
			intentCompany.putExtras(bundleCompany);
			startActivityForResult(intentCompany, REVISECOM);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.person_layout_type:// 公司类别
			reviseType();
			break;
		case R.id.person_layout_shuoming:// 简介
			Intent intent_shuo = new Intent(this, ShuoMingActivity.class);
			Bundle bundleshuo = new Bundle();
			bundleshuo.putSerializable("person", person);
			intent_shuo.putExtras(bundleshuo);
			startActivityForResult(intent_shuo, REVISESHUO);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	/**
	 * 修改公司类别
	 */
	private void reviseType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("类别");
		// Dialog items are a snapshot of the names loaded so far.
		String[] categories = new String[list_company.size()];
		list_company.toArray(categories);
		builder.setItems(categories, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {// which代表选择的是哪一个
				// Choosing the category already set sends nothing.
				if (com_list.get(which) == (person.getCategory())) {
					return;
				}
				String url = Constant.REVISEPERSON
						+ new SPUtils(PersonCenterActivity.this).takePlumSession() + "&cate="
						+ com_list.get(which);
				System.out.println("-------url:" + Constant.REVISEPERSON + "&cate=" + com_list.get(which));
				Tools.ShowProgressDialog("更改中...", PersonCenterActivity.this);
				StringRequest request = new StringRequest(Method.GET, url,
						new Listener<String>() {
							@Override
							public void onResponse(String s) {
								JSONObject object = null;
								try {
									object = new JSONObject(s);
									if (object.getInt("ec") == 200) {
										// Both the id and the name are stored so the record and
										// the label agree, then the record is read back from the
										// database.
										person.setCategory(com_list.get(which));
										person.setCategory_name(list_company.get(which));
										dbManager.updatePerson(person);
										et_type.setText(list_company.get(which));
										person = dbManager.findPerson();
										String msg = object.getString("msg");
										Toast.makeText(PersonCenterActivity.this, msg,
												Toast.LENGTH_SHORT).show();
									} else {
										String em = object.getString("em");
										Toast.makeText(PersonCenterActivity.this, em,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Dialog is closed on every outcome that reaches this line,
								// success or error code.
								Tools.DissmisProgressDialog();
							}
						}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Tools.DissmisProgressDialog();
						Toast.makeText(PersonCenterActivity.this,
								volleyError.toString(), Toast.LENGTH_SHORT).show();
					}
				});
				queue.add(request);
			}
		});
		builder.show();
	}

	/**
	 * 请求公司类别列表
	 */
	public void requestCompanyList() {
		// Fetches the id-to-name map of company categories used by reviseType.
		String url = Constant.COMPANYTYPE;
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String s) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(s);
							int ec = jsonObject.getInt("ec");
							if (ec == 200) {
								JSONObject data = jsonObject.getJSONObject("data");
								// Each key of "data" is a numeric id and its value the name, and
								// each pair is appended to both lists in the same loop step, which
								// keeps their indices aligned.
								Iterator<String> keys = data.keys();
								while (keys.hasNext()) {
									String key = keys.next();
									list_company.add(data.getString(key));
									com_list.add(Integer.valueOf(key));		
								}
							} else {
								// Non-200 answers leave both lists empty, so the category dialog
								// will show no items.
								Toast.makeText(PersonCenterActivity.this, "请求失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
		queue.add(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 照相获取图片
	 */
	protected void doTakePhoto() {
		// Marks the camera route so the upload later deletes the camera file.
		isCamera = true;
		try {
			// 保存的图片名称
			mFileName = System.currentTimeMillis() + ".jpg";
			// 是否存在SD卡
			boolean sdCardExist = Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
			String path;
			// Without mounted external storage the photo goes to the app's "mediaFiles" directory;
			// otherwise to Constant.FILEPATH, created when missing.
			if (!sdCardExist) {
				// 如果不存在
				File mediaFilesDir = getDir("mediaFiles", MODE_WORLD_READABLE);
				path = mediaFilesDir.getPath();
			} else {
				// 如果存在
				path = Constant.FILEPATH;// 获取到SD卡存储路径
				File outputpath = new File(path);
				if (!outputpath.exists()) {
					outputpath.mkdirs();
				}
			}
			imgPath = path + "/" + mFileName;
			// With PHOTO_DIR null, this File resolves to imgPath alone.
			mCurrentPhotoFile = new File(PHOTO_DIR, imgPath);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// 指定调用相机拍照后照片的储存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			// Any failure while preparing or starting the camera ends here with this toast.
			Toast.makeText(getApplicationContext(), "未找到系统相机", Toast.LENGTH_SHORT).show();
		}
	}

	// 返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is checked only for the camera. Each edit case reloads the person from the
		// database, so a cancelled edit just shows the stored values again.
		switch (requestCode) {
		case REVISENAME:// 昵称
			person = dbManager.findPerson();
			et_name.setText(person.getNickname());
			break;
		case REVISEAREA:// 地区
			person = dbManager.findPerson();
			et_area.setText(person.getP_name()+"-"+person.getC_name()+"-"+person.getA_name());
			break;
		case REVISECOM:// 修改公司
			person = dbManager.findPerson();
			et_company.setText(person.getCompany());
			break;
		case REVISESHUO:// 修改简介
			person = dbManager.findPerson();
			et_shuoming.setText(person.getDes());
			break;
		case PHOTO_PICKED_WITH_DATA:
			// A null intent, as when the picker is closed, does nothing.
			if (data != null) {
				imagePath = data.getStringExtra("imagepath");
				if (AbStrUtil.isEmpty(imagePath)) {
					Toast.makeText(getApplicationContext(), "未在存储卡中找到这个文件",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Picked image goes to the crop screen, which returns the cropped file under
				// "image".
				Intent cropIntent = new Intent(this, CropImageActivity.class);
				cropIntent.putExtra("PATH", imagePath);
				startActivityForResult(cropIntent, CAMERA_CROP_DATA);
			}
			break;
		case CAMERA_CROP_DATA:
			if (data != null) {
				newPath = data.getStringExtra("image");
				// An empty or null crop path stops the flow before any upload.
				if ("".equals(newPath) || newPath == null) {
					Toast.makeText(getApplicationContext(), "图片路径不存在",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Tools.ShowProgressDialog("更改中...", this);
				// Upload runs off the main thread; results go back through handler or
				// runOnUiThread because views and toasts need the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String uploadURL = Constant.BASEURL + "/api.php?map=api_member_change_avatar"
										+ "&plum_session_api="
										+ new SPUtils(PersonCenterActivity.this)
												.takePlumSession();
						System.out.println("uploadUrl:" + Constant.BASEURL + "/api.php?map=api_member_change_avatar");
						UploadUtils.getInstance();
						// Cropped file is sent under the name "avatar.jpg", with the session
						// passed as a query parameter.
						String result = UploadUtils.uploadFile(new File(
								newPath), "avatar.jpg",uploadURL);
						System.out.println("result:" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							int ec = jsonObject.getInt("ec");
							final String em = jsonObject.getString("em");
							if (ec == 200) {
								System.out.println("上传成功");
								JSONObject data = jsonObject.getJSONObject("data");
								// 获取头像
								avatar = data.getString("avatar");
								new SPUtils(PersonCenterActivity.this).saveUserAvatar(avatar);
								person.setAvatar(avatar);
								listAvatar.clear();
								listAvatar.add(avatar);
								// 修改数据库数据
								dbManager.updatePerson(person);
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);
								// Camera route deletes the original photo; picker route deletes
								// the cropped copy.
								if (isCamera) {
									if (mCurrentPhotoFile.isFile()) {
										//若是拍照的头像，删除
										mCurrentPhotoFile.delete();
									}
									isCamera = false;
								} else {// 不是照相删除剪切后文件
									new File(newPath).delete();
								}
							} else if (ec == 408) {
								// Toast需在主线程中显示
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(PersonCenterActivity.this,
												em, Toast.LENGTH_SHORT).show();
										Tools.exitApp(PersonCenterActivity.this);
									}
								});
							} else {

								Message msg = new Message();
								msg.what = 1;
								// 用bundle方式把错误信息传出去
								Bundle bundle = new Bundle();
								bundle.putString("em", em);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("em", "上传失败");
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
			break;
		case CAMERA_WITH_DATA:
			// Cancelled camera leaves nothing to crop.
			if (resultCode != RESULT_OK) {
				break;
			}
			// Path comes from the file set in doTakePhoto, not from the intent.
			String path = mCurrentPhotoFile.getAbsolutePath();
			Intent cropIntent = new Intent(this, CropImageActivity.class);
			cropIntent.putExtra("PATH", path);
			startActivityForResult(cropIntent, CAMERA_CROP_DATA);
			break;
		default:
			break;
		}
	}

	/**
	 * Handler
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Tools.DissmisProgressDialog();
				Toast.makeText(PersonCenterActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				// Shows the avatar URL saved by the worker thread before it sent this message.
				ImageLoader.getInstance().displayImage(avatar, civ_header_img);
			} else if (msg.what == 1) {
				Tools.DissmisProgressDialog();
				Bundle bundle = msg.getData();
				String em = bundle.getString("em");
				Toast.makeText(PersonCenterActivity.this, em, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key closes the screen with the same slide-out transition as the top back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
