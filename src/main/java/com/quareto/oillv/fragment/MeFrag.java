package com.quareto.oillv.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.ErWeiMaActivity;
import com.quareto.oillv.activitys.InfosActivity;
import com.quareto.oillv.activitys.PersonCenterActivity;
import com.quareto.oillv.activitys.SettingActivity;
import com.quareto.oillv.activitys.SharedownloadActivity;
import com.quareto.oillv.activitys.TieZiListActivity;
import com.quareto.oillv.activitys.ZhaoPinActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心Me页
 */
public class MeFrag extends Fragment implements View.OnClickListener{

    //个人帖子
    private RelativeLayout publish_layout;
    //个人中心
    private LinearLayout person_layout;
    //设置
    private RelativeLayout setting_layout;
    //头像
    private CircleImageView iv_header;
    //昵称
    private TextView tv_name;
    //公司
    private TextView tv_company;
    //私信未读消息数
    private RelativeLayout rlNoReadMsg;
    private TextView tvNoReadMsg;
    //分享与下载
    private RelativeLayout share_layout;
    //二维码
    private RelativeLayout erweima_layout;
    //退出
    private RelativeLayout exit_layout;
    //取油地址
    private RelativeLayout rl_address;
    //订单详情
    private RelativeLayout rl_order;
    //说明
    private RelativeLayout shuoming_layout;
    //动态
    private RelativeLayout rl_dongtai;
    //动态未读数
    private RelativeLayout rl_dongtai_nums;
    private TextView tv_dong_no_read_nums;

    //快讯
    private RelativeLayout rl_infor;

    private PersonBean person;
    private int stellNoReadNums;
    private PersonDBManager dbManager;
    private RequestQueue queue;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.frag_me,null);
        dbManager=new PersonDBManager(getActivity());
        person=dbManager.findPerson();
        queue= Volley.newRequestQueue(getActivity());
        initView(view);
        return view;
    }

    private void initView(View view) {
        //头像
        iv_header = (CircleImageView)view.findViewById(R.id.iv_header);
        //昵称
        tv_name = (TextView)view.findViewById(R.id.tv_name);
        //公司
        tv_company = (TextView)view.findViewById(R.id.tv_company);
        //个人中心
        person_layout = (LinearLayout)view.findViewById(R.id.rl_mecenter);
        //个人帖子
        publish_layout = (RelativeLayout)view.findViewById(R.id.rl_mepublish);
        //设置
        setting_layout = (RelativeLayout)view.findViewById(R.id.rl_setting);
        //未读私信消息数
        tvNoReadMsg = (TextView)view.findViewById(R.id.tv_me_no_read_nums);
        //包裹布局
        rlNoReadMsg = (RelativeLayout) view.findViewById(R.id.rl_tiezi_nums);
        //分享与下载
        share_layout = (RelativeLayout)view.findViewById(R.id.rl_share);
         //动态
        rl_dongtai= (RelativeLayout) view.findViewById(R.id.rl_dongtai);
        //动态未读数
        rl_dongtai_nums=(RelativeLayout)view.findViewById(R.id.rl_dongtai_nums);
        tv_dong_no_read_nums=(TextView)view.findViewById(R.id.tv_dong_no_read_nums);
        //快讯
        rl_infor = (RelativeLayout)view.findViewById(R.id.rl_infor);
        //二维码
        erweima_layout = (RelativeLayout)view.findViewById(R.id.rl_erweima);
        ImageLoader.getInstance().displayImage(person.getAvatar(), iv_header);
        tv_name.setText(person.getNickname());
        tv_company.setText(person.getCompany());
        person_layout.setOnClickListener(this);
        publish_layout.setOnClickListener(this);
        setting_layout.setOnClickListener(this);
        share_layout.setOnClickListener(this);
        rl_dongtai.setOnClickListener(this);
        rl_infor.setOnClickListener(this);
        erweima_layout.setOnClickListener(this);
        //招聘信息、我的供需、我的活动（ZhaoPinActivity 的 type 1、2、3）
        view.findViewById(R.id.rl_zhaopin).setOnClickListener(this);
        view.findViewById(R.id.rl_needs).setOnClickListener(this);
        view.findViewById(R.id.rl_activity).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        dbManager=new PersonDBManager(getActivity());
        person=dbManager.findPerson();
        ImageLoader.getInstance().displayImage(person.getAvatar(), iv_header);
        tv_name.setText(person.getNickname());
        tv_company.setText(person.getCompany());
        getNOReadMsg();
        getDongNOReadMsg();
    }


    /**
     * 获取私信列表未读消息数
     */
    private void  getNOReadMsg(){
        String url=Constant.NOREADMSG+new SPUtils(getActivity()).takePlumSession();
        System.out.println("------------meUrl:"+Constant.NOREADMSG);
        JsonObjectRequest request=new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                 try {
                     int ec=jsonObject.getInt("ec");
                     if(ec==200){
                         JSONObject data=jsonObject.getJSONObject("data");
                         int number=data.getInt("number");
                         if(number>0){
                             rlNoReadMsg.setVisibility(View.VISIBLE);
                             tvNoReadMsg.setText(number+"");
                         }else{
                             rlNoReadMsg.setVisibility(View.GONE);
                         }
                     }
                 }catch (JSONException e)
                 {
                     e.printStackTrace();
                 }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.rl_mecenter://个人中心
                intent=new Intent(getActivity(), PersonCenterActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_mepublish://个人帖子
                intent=new Intent(getActivity(),TieZiListActivity.class);
                intent.putExtra("type",0);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_dongtai://动态
                intent=new Intent(getActivity(),TieZiListActivity.class);
                intent.putExtra("type",5);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.rl_share://分享与下载
                intent = new Intent(getActivity(), SharedownloadActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
            case R.id.rl_infor://快讯
                intent=new Intent(getActivity(), InfosActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
            case R.id.rl_erweima://二维码
                startActivity(new Intent(getActivity(), ErWeiMaActivity.class));
                break;
            case R.id.rl_zhaopin://招聘信息
            case R.id.rl_needs://我的供需
            case R.id.rl_activity://我的活动
                intent = new Intent(getActivity(), ZhaoPinActivity.class);
                intent.putExtra("type", v.getId() == R.id.rl_zhaopin ? 1 : v.getId() == R.id.rl_needs ? 2 : 3);
                startActivity(intent);
                break;
            case R.id.rl_setting://设置
                intent=new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
        }
    }

    /**
     * 退出提示框
     */
    public void showExitDialog() {
        new AlertDialog.Builder(getActivity()).setTitle("提示")
                .setMessage("确定要退出应用程序吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tools.btnExitApp(getActivity());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void getDongNOReadMsg() {
        String url = Constant.DONGTAINUMS+ new SPUtils(getActivity()).takePlumSession();
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int ec=jsonObject.getInt("ec");
                    String em=jsonObject.getString("em");
                    if(ec==200){
                        JSONObject data=jsonObject.getJSONObject("data");
                        stellNoReadNums=data.getInt("number");
                        if(stellNoReadNums>0){
                            rl_dongtai_nums.setVisibility(View.VISIBLE);
                            tv_dong_no_read_nums.setText(""+stellNoReadNums);
                        }else{
                            rl_dongtai_nums.setVisibility(View.GONE);
                        }
                    }else if(ec==408){
                         //断开连接
                         Toast.makeText(getActivity(),em,Toast.LENGTH_SHORT).show();
                         Tools.exitApp(getActivity());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        queue.add(request);
    }
}
