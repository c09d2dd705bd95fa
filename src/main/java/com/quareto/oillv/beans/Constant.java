/*
 * Builds, once at class initialization, the request URLs and local file paths the app uses, all as
 * public static strings derived from one server root. Java initializes these static fields in the
 * order written, so BASEURL is set first and each later URL is concatenated from its value at that
 * moment; assigning BASEURL afterwards leaves the derived strings unchanged. Many URLs end with an
 * open query parameter such as plum_session_api=, mobile= or filename=, and callers append the
 * value directly. Many of the later URLs also read MyApplication.getInstance() during
 * initialization, so the first use of this class must come after that instance can be obtained.
 */
package com.quareto.oillv.beans;

import android.os.Environment;

import com.quareto.oillv.activitys.MyApplication;

/**
 * Has no methods or constructor of its own, and every field is public, static and non-final, so
 * any code can overwrite one; such a write changes only that field, never the strings already
 * built from it.
 */
public class Constant {
    /**
     * No other field in this class reads it.
     */
    public static String MSGTOKEN = "YOUR_MSG_TOKEN";

    /**
     * Taken from the JVM system property oillv.server when it is set, otherwise the default root.
     * For the override to reach the URLs below, the property must be set before this class is
     * first loaded. The root has no trailing slash, so each path below starts with one.
     */
    public static String BASEURL =        System.getProperty("oillv.server", "http://www.petroapp.example");

    //创建群聊
    public static String CREATGROUP = BASEURL+"/api.php?map=api_plugin_create_group&plum_session_api=";

    //加入群聊
    public static String APPLYGROUP = BASEURL+"/api.php?map=api_apply_join_group&plum_session_api=";

    //我的群列表
    public static String MYGROUPLIST = BASEURL+"/api.php?map=api_my_group&plum_session_api=";
    //获取所有群列表
    public static String GROUPLIST = BASEURL+"/api.php?map=api_search_group&plum_session_api=";
    //获取群详情
    public static String GROUPDETAIL = BASEURL+"/api.php?map=api_chat_group_info&plum_session_api=";
    //获取群详细列表
    public static String GROUPUSERS = BASEURL+"/api.php?map=api_chat_query_group_user&plum_session_api=";
    //退出群聊
    public static String GROUPQUIT = BASEURL+"/api.php?map=api_chat_quit_group&plum_session_api=";
    //解散群聊
    public static String GROUPDISMISS = BASEURL+"/api.php?map=api_chat_group_dismiss&plum_session_api=";

    //获取价格报价初始数据
    public static String PRICEREQUESTLIST = BASEURL+"/api.php?map=api_quotation_init";
    //获取品类数据
    public static String UPDATECATEGORY = BASEURL+"/api.php?map=api_quotation_category";
    //按品类获取报价公司
    public static String UPDATEREQUEST = BASEURL+"/api.php?map=api_quotation_company&category=";
    //获取行情价格列表
    public static String PRICELIST = BASEURL+"/api.php?map=api_quotation_market";

    //资讯评论列表
    public static String INFORCOMMENTLIST = BASEURL+"/api.php?map=api_flash_comment_list&plum_session_api=";
    //公司新闻评论列表
    public static String NEWSCOMMENTLIST = BASEURL+"/api.php?map=api_news_comment_list&plum_session_api=";
    //资讯评论
    public static String COMMENTINFO=BASEURL+"/api.php?map=api_flash_comment&plum_session_api=";

    //公司新闻评论
    public static String COMMENTNEWS=BASEURL+"/api.php?map=api_news_comment&plum_session_api=";

    //资讯详情
    public static String INFORDETAIL = BASEURL+"/news/flash/";
    //获取所有资讯列表
    public static String GETINFORLIST = BASEURL+"/api.php?map=api_flash_list";

    //公司新闻详情
    public static String NEWSDETAIL= BASEURL+"/news/detail/";
    //所有新闻列表
    public static String GETNEWSLIST = BASEURL+"/api.php?map=api_news_list";

    //删除活动
    public static String DELETEPARTY = BASEURL+"/api.php?map=api_activity_delete";
    //获取活动详情
    public static String GETPARTYDETAIL = BASEURL+"/api.php?map=api_activity_detail";
    //获取所有活动列表
    public static String GETPARTYLIST = BASEURL+"/api.php?map=api_activity_list";

    //删除招聘
    public static String DELETERECRUIT = BASEURL+"/api.php?map=api_recruit_delete";
    //获取招聘详情
    public static String GETRECRUITDETAIL = BASEURL+"/api.php?map=api_recruit_detail";
    //获取所有招聘列表
    public static String GETRECRUITlIST = BASEURL+"/api.php?map=api_recruit_list";

    //删除采购
    public static String DELETEBUY = BASEURL+"/api.php?map=api_supply_delete";
    //获取采购详情
    public static String GETBUYDETAIL = BASEURL+"/api.php?map=api_supply_detail";
    //获取所有采购列表
    public static String GETBUYLIST = BASEURL+"/api.php?map=api_supply_list";


    //获取钢厂列表
    public static String GETFACTORYLIST = BASEURL+"/api.php?map=api_spot_steel";
//    获取现货分类列表
    public static String GETTYPE= Constant.BASEURL+"/api.php?map=api_spot_category";
    //获取每个分类的具体现货列表
    public static String SPOTLIST= Constant.BASEURL+"/api.php?map=api_spot_list";


    /**
     * Resolved from external storage when the class initializes and then kept as a fixed string.
     * The trailing slash lets callers append a file name directly, for example FILEPATH + "a.jpg".
     */
    public static String FILEPATH= Environment.getExternalStorageDirectory().getPath()+"/OillvPic/";
    /**
     * Ends with filename= so the image name is appended straight after it. Nothing here encodes
     * that name, so any escaping has to happen before concatenation.
     */
    public static String NEWBASEPIC = BASEURL+"/image/?filename=";

    //获取最新版本下载地址
    public static String GETDOWNLOADURL = BASEURL+"/api.php?map=api_index_client_info&platform=android&version=1.0.0;";

    //获取新朋友数量
    public static String NEWFRIENDS=BASEURL+"/api.php?map=api_friends_count";
    //获取验证短信的接口
    public static String MESSAGE=BASEURL+"/api.php?map=api_user_sms&mobile=";

    /**
     * MyApplication.getInstance().ANDROID is appended directly after the map value, and no
     * separator is added here. It is read only once, so a later change to ANDROID does not reach
     * this URL or any other that embeds it.
     */
    public static String ONEPICUPLOAD = BASEURL+"/api.php?map=api_img_upload"+MyApplication.getInstance().ANDROID;
    public static String UPLOADIMAGES = BASEURL+"/api.php?map=api_img_uploads"+MyApplication.getInstance().ANDROID;

    /**
     * Unlike its neighbours it does not embed ANDROID, and it fixes platform=android in the query
     * itself.
     */
    public static String LAUNCHPIC=BASEURL+"/api.php?map=api_index_open_img&platform=android";

    public static String COMPANYTYPE = BASEURL+"/api.php?map=api_user_category"+MyApplication.getInstance().ANDROID;

    /**
     * ANDROID sits between the map value and the trailing plum_session_api=, so the session value
     * the caller appends still comes last.
     */
    public static String KEFU = BASEURL+"/api.php?map=api_friends_get_customer_service"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

    public static String REGISTER = BASEURL+"/api.php?map=api_user_register"+MyApplication.getInstance().ANDROID;
    /**
     * The caller appends the mobile number right after mobile=, and any further parameters need
     * their own ampersand.
     */
    public static String LOGIN = BASEURL+"/api.php?map=api_user_login"+MyApplication.getInstance().ANDROID+"&mobile=";

    public static String FATIE = BASEURL+"/api.php?map=api_post_public"+MyApplication.getInstance().ANDROID;

    public static String PERSON = BASEURL+"/api.php?map=api_member_get_info"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

    //修改个人资料
    public static String REVISEPERSON = BASEURL+"/api.php?map=api_member_modify"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

    //帖子列表
    public static String TEIZILIST = BASEURL+"/api.php?map=api_post_list"+MyApplication.getInstance().ANDROID+"&plum_session_api=";
    //点赞
    public static String TIEZILIKE = BASEURL+"/api.php?map=api_post_like&plum_session_api=";
    //评论
    public static String COMMENT = BASEURL+"/api.php?map=api_post_comment"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

    //获取帖子的评论
    public static String GETCOMMENTLIST = BASEURL+"/api.php?map=api_post_comment_list"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

    //校验更改时的手机号是否可用
    public static String CHECKPHONE = BASEURL+"/api.php?map=api_user_check_mobile"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

    //修改所在地
    public static String REVISEAREA = BASEURL+"/api.php?map=api_member_modify"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    获取推荐的人
    public static String GETSOMEPEOPLE = BASEURL+"/api.php?map=api_friends_rand"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    获取动态
    public static String ALLTIEZI = BASEURL+"/api.php?map=api_post_list"+MyApplication.getInstance().ANDROID+"&type=3";

//    查询指定用户
    public static String CHECKPEOPLE =BASEURL+"/api.php?map=api_friends_search"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    添加好友
    public static String ADDFRIENDS =BASEURL+"/api.php?map=api_friends_handle"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    好友列表
    public static String FRIENDSLIST =BASEURL+"/api.php?map=api_friends_list"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//拉黑
    public static String BLACKNAME =BASEURL+"/api.php?map=api_defriend_handle"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    删除帖子
    public static String DELETETIEZI =BASEURL+"/api.php?map=api_post_delete"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    我的黑名单列表
    public static String MYBLACKNAMELIST =BASEURL+"/api.php?map=api_defriend_list"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    帖子举报
    public static String JUBAO =BASEURL+"/api.php?map=api_post_report"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    修改密码
    public static String REVISEPWD =BASEURL+"/api.php?map=api_member_pwd"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    修改手机号
    public static String REVISEPHONE =BASEURL+"/api.php?map=api_member_mobile"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//   查找帖子
    public static String FINDTIEZI =BASEURL+"/api.php?map=api_post_search"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    匹配通讯录
    public static String MATCHNUMBER =BASEURL+"/api.php?map=api_friends_mobile"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    获取客服token
    public static String GETTOKEN =BASEURL+"/api.php?map=api_member_service"+MyApplication.getInstance().ANDROID+"&plum_session_api=";

//    备注
    public static String BEIZHU =BASEURL+"/api.php?map=api_friends_add_note_name"+MyApplication.getInstance().ANDROID+"&plum_session_api=";


//   未登录情况下匹配用户
    public static String NOLOGINCHECK =BASEURL+"/api.php?map=api_friends_search"+MyApplication.getInstance().ANDROID+"&flag=0";

//    查看招聘
    public static String ZHAOPIN =BASEURL+"/api.php?map=api_member_recruit&keyword=&plum_session_api=";

//    发布招聘
    public static String PUBLISHZHAOPIN = BASEURL+"/api.php?map=api_recruit_add&plum_session_api=";

//    获取没有读的消息，总数
    public static String NOREADMSG =BASEURL+"/api.php?map=api_post_noRead&plum_session_api=";

//    查看消息后，改变消息的状态
    public static String READMSG =BASEURL+"/api.php?map=api_post_changeRead&plum_session_api=";

//     找回密码
    public static String GETPWD = BASEURL+"/api.php?map=api_user_find_pwd";

//    我的供求
    public static String PUBLICNEEDS = BASEURL+"/api.php?map=api_member_supply_web&plum_session_api=";

//    发布供求
    public static String FABUNEEDS = BASEURL+"/api.php?map=api_supply_add&plum_session_api=";
//    我的活动
    public static String WEBACTIVITY = BASEURL+"/api.php?map=api_member_activity_web&plum_session_api=";
//    发布活动
    public static String FABUACTIVITY = BASEURL+"/api.php?map=api_activity_add&plum_session_api=";

//动态
    public static String DONGTAI = BASEURL+"/api.php?map=api_post_have_common_list&plum_session_api=";
//动态未读数量
    public static String DONGTAINUMS = BASEURL+"/api.php?map=api_post_have_common_noRead&plum_session_api=";
//检查更新
    public static String CHECKVERSION = BASEURL+"/api.php?map=api_index_client&platform=android";

//    下载APK的保存路径
    public static String UPDATAVERSONPATH =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/石油人1.0.1.apk";
}
