package com.quareto.oillv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quareto.oillv.R;
import com.quareto.oillv.activitys.WebviewActivity;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.InforBean;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;
import com.quareto.oillv.views.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯
 */
public class InforFragment extends Fragment implements XListView.IXListViewListener{
    private XListView lv_info;
    private LinearLayout wangluo_layout;
    private TextView tv_no_info;
    private InforAdapter inforAdapter;
    private ArrayList<InforBean> infoLists;
    private int page;
    private boolean isMore=true;
    private RequestQueue queue;
    private  boolean isLoading=true;
    private int item;
    private InforRecever inforRecever;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_info,null);
        queue = Volley.newRequestQueue(getActivity());
        lv_info= (XListView)view.findViewById(R.id.lv_info);
        lv_info.setXListViewListener(this);
        lv_info.setPullLoadEnable(true);
        lv_info.setPullRefreshEnable(true);
        //无数据
        tv_no_info = (TextView)view.findViewById(R.id.no_content);
        //无网络
        wangluo_layout = (LinearLayout)view.findViewById(R.id.wangluo_layout);
        wangluo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page == 0) {
                    requestData(page);
                } else {
                    requestMoreData(page);
                }
            }
        });
        requestData(0);
        lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!isLoading) {
                    if (position == 0) {
                        return;
                    }
                    InforBean inforbean = infoLists.get(position - 1);
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    item = position - 1;
                    intent.putExtra("inforbean", inforbean);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
        registerInforRecever();
        return view;
    }

    @Override
    public void onRefresh() {
        page=0;
        isLoading=true;
        requestData(page);
    }

    @Override
    public void onLoadMore() {
        if(isMore==false){
            lv_info.mFooterView.hide();
            Toast.makeText(getActivity(),"没有更多快讯信息了！",Toast.LENGTH_SHORT).show();
        }else {
            page++;
            requestMoreData(page);
        }
    }

    private void  requestData(int pages){
        final String url=Constant.GETINFORLIST+"&plum_session_api="+new SPUtils(getActivity()).takePlumSession()+"&page="+pages;
        System.out.println("快讯地址"+Constant.GETINFORLIST+"&page="+pages);
        isLoading=true;
        StringRequest request=new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object=new JSONObject(s);
                    int ec=object.getInt("ec");
                    if(ec==200){
                        wangluo_layout.setVisibility(View.GONE);
                        infoLists = new ArrayList<InforBean>();
                        JSONArray array=object.getJSONArray("data");
                        for(int i=0;i<array.length();i++){
                            Gson gson=new Gson();
                            InforBean inforBean=gson.fromJson(array.get(i).toString(), InforBean.class);
                            infoLists.add(inforBean);
                        }
                        if(array.length()==0){
                            lv_info.setVisibility(View.GONE);
                            tv_no_info.setVisibility(View.VISIBLE);
                        }
                        if(array.length()<10&&array.length()>0){
                            isMore=false;
                            lv_info.mFooterView.hide();
                            lv_info.setPullLoadEnable(false);
                            lv_info.setVisibility(View.VISIBLE);
                            tv_no_info.setVisibility(View.GONE);
                        }else if(array.length()>=10){
                            isMore=true;
                            lv_info.setPullLoadEnable(true);
                            lv_info.setVisibility(View.VISIBLE);
                            tv_no_info.setVisibility(View.GONE);
                        }
                        inforAdapter=new InforAdapter(infoLists);
                        lv_info.setAdapter(inforAdapter);
                    }
                    isLoading=false;
                    lv_info.setRefreshTime(Tools.getCurrentTime());
                    lv_info.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    lv_info.setRefreshTime(Tools.getCurrentTime());
                    lv_info.stopRefresh();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                 wangluo_layout.setVisibility(View.VISIBLE);
                 lv_info.setVisibility(View.GONE);
                 tv_no_info.setVisibility(View.GONE);
                 lv_info.setRefreshTime(Tools.getCurrentTime());
                 lv_info.stopRefresh();
            }
        });
        queue.add(request);
    }

    private void requestMoreData(int pages){
        final String url=Constant.GETINFORLIST+"&plum_session_api="+new SPUtils(getActivity()).takePlumSession()+"&page="+pages;
        StringRequest request=new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object=new JSONObject(s);
                    int ec=object.getInt("ec");
                    if(ec==200){
                        wangluo_layout.setVisibility(View.GONE);
                        lv_info.setVisibility(View.VISIBLE);
                        JSONArray array=object.getJSONArray("data");
                        for(int i=0;i<array.length();i++){
                            Gson gson=new Gson();
                            InforBean inforBean=gson.fromJson(array.get(i).toString(), InforBean.class);
                            infoLists.add(inforBean);
                        }
                        if(array.length()<10){
                            isMore=false;
                            lv_info.mFooterView.hide();
                            lv_info.setPullLoadEnable(false);
                        }else if(array.length()>=10){
                            isMore=true;
                            lv_info.setPullLoadEnable(true);
                        }
                        inforAdapter.notifyDataSetChanged();
                    }
                    lv_info.setRefreshTime(Tools.getCurrentTime());
                    lv_info.stopRefresh();
                    lv_info.stopLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                wangluo_layout.setVisibility(View.VISIBLE);
                lv_info.setVisibility(View.GONE);
                tv_no_info.setVisibility(View.GONE);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        queue.add(request);
    }

     public class InforAdapter extends BaseAdapter{
         private ArrayList<InforBean> lists=new ArrayList<InforBean>();
         public  InforAdapter(ArrayList<InforBean> list){
             lists=list;
         }
         @Override
         public int getCount() {
             return lists.size();
         }

         @Override
         public Object getItem(int position) {
             return null;
         }

         @Override
         public long getItemId(int position) {
             return 0;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
             ViewHolder viewHolder=null;
             if(convertView==null){
                 viewHolder=new ViewHolder();
                 convertView=LayoutInflater.from(getActivity()).inflate(R.layout.lv_infor_item,null);
                 viewHolder.tv_infor_title= (TextView) convertView.findViewById(R.id.tv_infor_title);
                 viewHolder.tv_infor_content= (TextView)convertView.findViewById(R.id.tv_infor_content);
                 viewHolder.tv_infor_date=(TextView)convertView.findViewById(R.id.tv_infor_date);
                 viewHolder.tv_infor_num=(TextView)convertView.findViewById(R.id.tv_infor_num);
                 convertView.setTag(viewHolder);
             }else{
                 viewHolder= (ViewHolder) convertView.getTag();
             }
             viewHolder.tv_infor_title.setText(lists.get(position).getTitle());
             viewHolder.tv_infor_content.setText(lists.get(position).getDesc());
             viewHolder.tv_infor_date.setText(lists.get(position).getTime());
             viewHolder.tv_infor_num.setText(""+lists.get(position).getComment());

             return convertView;
         }
     }

    class ViewHolder{
        TextView  tv_infor_title;
        TextView  tv_infor_content;
        TextView  tv_infor_date;
        TextView  tv_infor_num;
    }

    /**
     * 发帖广播接收者
     */
    private void  registerInforRecever(){
        //注册广播
        IntentFilter intentFilter=new IntentFilter("infornumadd");
        inforRecever=new InforRecever();
        getActivity().registerReceiver(inforRecever, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(inforRecever);
        }catch (IllegalArgumentException e){
            if (e.getMessage().contains("Receiver not registered")) {
                // Ignore this exception. This is exactly what is desired
            } else {
                // unexpected, re-throw
                throw e;
            }
        }
    }

    /**
     * 广播接收者
     */
    public class InforRecever extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("infornumadd")){
                int num=intent.getIntExtra("coment",0);
                InforBean infoItem=infoLists.get(item);
                infoItem.setComment(num);
                infoLists.set(item,infoItem);
                inforAdapter.notifyDataSetChanged();
            }
        }
    }
}
