/*
 * Shows one image in a zoomable view, loads it through Universal Image Loader, saves the loaded
 * bitmap to the gallery from a button, and finishes the host activity when the image is tapped.
 * picUrl comes from the constructor or from saved state, and isHead comes from the arguments
 * bundle. Together they decide whether picUrl is used as it is or prefixed with Constant.BASEURL.
 * Loading starts in onActivityCreated when the page is visible, and again from setUserVisibleHint
 * once the view exists. bigbitmap is filled only when loading completes, so a save before that
 * passes null.
 */
package com.quareto.oillv.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 *  显示大图的 fragment
 */
@SuppressLint("ValidFragment")
public class BigPicFragment extends Fragment {

	/**
	 * Stays null until onLoadingComplete stores the decoded bitmap. The save button hands this
	 * field over as it is.
	 */
	private Bitmap bigbitmap;	//大图示意
	private Button btnSave;		//保存大图到手机的按钮
	private ZoomImageView imageView;		//大图XML
	private String picUrl;		//大图的地址
	private ProgressBar waitPic;//正在加载大图的progressbar
	/**
	 * Read from the arguments in onActivityCreated. 1 means picUrl is already a full address, and
	 * any other value gets Constant.BASEURL in front.
	 */
	private int isHead;//是头像还是商品图片

	/**
	 * When the system recreates the fragment it uses the no-argument constructor; picUrl then
	 * comes back from the saved state in onCreateView.
	 */
	public BigPicFragment(String picUrl) {
		this.picUrl = picUrl;
	}

	public BigPicFragment() {

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The key matches the one written in onSaveInstanceState, so a recreated fragment gets its
		// address back.
		if (savedInstanceState != null) {
			picUrl = savedInstanceState.getString("picUrl");
		}
		View view = inflater.inflate(R.layout.load_big_pic, null);
		btnSave = (Button) view.findViewById(R.id.btnSavePhone);
		imageView = (ZoomImageView) view.findViewById(R.id.img_big_pic);
		waitPic = (ProgressBar) view.findViewById(R.id.waitPic);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.saveImageToGallery(getActivity(),bigbitmap);
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picUrl", picUrl);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Before onCreateView, imageView is null, so nothing loads yet. After that, every hint
		// change reloads, whether it shows or hides the page.
		if (imageView != null) {
			loadImage();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		 // getInt returns 0 for an absent key, so a missing isHead leads to the prefixed address.
		 isHead=getArguments().getInt("isHead");
		if (getUserVisibleHint() && imageView != null) {
			loadImage();

		}
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 加载图片
	 * 
	 */
	public void loadImage() {
		// 初始化配置imageloader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The options above skip the memory cache, keep the disk cache and decode as RGB_565, two
		// bytes per pixel.
		String imgUrl;
		// For example, isHead 0 with picUrl "a/b.jpg" loads Constant.BASEURL followed by
		// "a/b.jpg".
		if(isHead==1){
			imgUrl=picUrl;
		}else{
		   imgUrl = Constant.BASEURL + picUrl;
		}
		System.out.println("------------------isHead:"+isHead+"---imgUrl:"+imgUrl);
		ImageLoader.getInstance().displayImage(imgUrl, imageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						waitPic.setVisibility(ProgressBar.GONE);
		
						// On failure a fallback drawable replaces the image, and bigbitmap keeps
						// whatever value it had.
						imageView.setImageResource(R.drawable.img_shibai);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						waitPic.setVisibility(ProgressBar.GONE);
				
						// This is the bitmap the save button later passes to
						// Tools.saveImageToGallery.
						bigbitmap = bitmap;

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						waitPic.setVisibility(ProgressBar.GONE);
						
					}
				});
	}

}
