package com.quareto.oillv.activitys;

/**
 * 快讯详情界面:与新闻详情同一界面,按type 2和inforbean显示快讯
 */
public class WebviewActivity extends WebviewTwoActivity {
}
