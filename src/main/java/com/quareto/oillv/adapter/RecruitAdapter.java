/*
 * Supplies the three market-row strings for job posts: the title, then company, wage, province and
 * city on one line, then the posting time.
 */
package com.quareto.oillv.adapter;

import android.content.Context;

import com.quareto.oillv.beans.RecruitItemBean;

import java.util.List;

/** 招聘列表：标题、公司与薪资及地区、发布时间 */
public class RecruitAdapter extends MarketRowAdapter<RecruitItemBean> {

    public RecruitAdapter(Context context, List<RecruitItemBean> list) {
        super(context, list);
    }

    @Override
    String[] texts(RecruitItemBean bean) {
        return new String[]{bean.getTitle(),
                bean.getCompany() + "  " + bean.getWage() + "  " + bean.getProvince() + " " + bean.getCity(), bean.getTime()};
    }
}
