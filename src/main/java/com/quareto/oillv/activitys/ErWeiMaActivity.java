/*
 * Renders the locally stored user's id as a QR code image. It registers itself with
 * ExitApplication, loads the person through PersonDBManager, converts getId to a string and asks
 * EncodingHandler for a 350-pixel bitmap to show in the image view.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.zxing.EncodingHandler;

/**
 * 此activity处理生成二维码
 * 
 */
public class ErWeiMaActivity extends Activity {
	private TextView title;
	private ImageView back;

	ImageView ivErweima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 添加至列表
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.erweima_layout);
		ivErweima = (ImageView) findViewById(R.id.iv_erweima);
		title=(TextView)findViewById(R.id.top_title);
		title.setText(R.string.erweima);
		back=(ImageView)findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		 try {
			PersonDBManager manager =new PersonDBManager(this);
			PersonBean bean=manager.findPerson();
			String contentString = String.valueOf(bean.getId());
			if (!contentString.equals("")) { // 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（350*350）  
			// Encoding errors throw WriterException, which the catch below only logs, leaving the
			// image view as laid out.
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 350); 
			ivErweima.setImageBitmap(qrCodeBitmap);  
			} else {  
			    Toast.makeText(this, "该用户不存在！", Toast.LENGTH_SHORT).show();
			} 
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
