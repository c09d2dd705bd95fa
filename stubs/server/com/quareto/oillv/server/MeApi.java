/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * "me" area: profile changes, avatar, password, phone number, the app's download link.
 */
package com.quareto.oillv.server;

import static com.quareto.oillv.server.ReplacementServer.Answer;
import static com.quareto.oillv.server.ReplacementServer.ApiError;

import java.util.Collections;
import java.util.Map;

class MeApi {

    static void register(ReplacementServer s) {
        s.api("api_member_modify", req -> {
            Store.User u = req.user();
            Map<String, String> p = req.params;
            if (p.containsKey("pro")) {
                int pro = req.intParam("pro", 0), city = req.intParam("city", 0), area = req.intParam("area", 0);
                if (pro == 0 || city == 0 || area == 0) {
                    throw new ApiError(400, "请填写完整的省市区信息");
                }
                u.pro = pro;
                u.city = city;
                u.area = area;
            } else if (p.containsKey("name")) {
                u.nickname = req.required("name", "昵称不能为空");
            } else if (p.containsKey("sex")) {
                u.sex = req.intParam("sex", 1) == 0 ? 0 : 1;
            } else if (p.containsKey("cate")) {
                String cate = p.get("cate");
                if (!s.seed.getAsJsonObject("account").getAsJsonObject("categories").has(cate)) {
                    throw new ApiError(400, "类别不存在");
                }
                u.category = Integer.parseInt(cate);
            } else if (p.containsKey("des")) {
                u.des = p.get("des");
            } else if (p.containsKey("company")) {
                u.company = p.get("company");
            } else {
                throw new ApiError(400, "没有要修改的内容");
            }
            return new Answer("修改成功", null);
        });
        s.api("api_member_change_avatar", req -> {
            Store.User u = req.user();
            Map.Entry<String, byte[]> file = req.files.get("file");
            if (file == null || file.getValue().length == 0) {
                throw new ApiError(400, "上传失败");
            }
            u.avatar = s.store.saveUpload(file.getKey(), file.getValue());
            return new Answer("上传成功", Collections.singletonMap("avatar", u.avatar));
        });
        s.api("api_member_pwd", req -> {
            Store.User u = req.user();
            if (!u.pwd.equals(req.param("oldpwd"))) {
                throw new ApiError(400, "原密码错误");
            }
            u.pwd = req.required("pwd", "新密码不能为空");
            return new Answer("修改成功", null);
        });
        s.api("api_user_check_mobile", req -> {
            req.user();
            if (s.store.userByMobile(req.required("mobile", "手机号不能为空")) != null) {
                throw new ApiError(400, "该手机号已注册");
            }
            return null;
        });
        s.api("api_member_mobile", req -> {
            Store.User u = req.user();
            String mobile = req.required("mobile", "手机号不能为空");
            if (!AccountApi.twoMd5(req.param("timestamp") + mobile).equals(req.param("signature"))) {
                throw new ApiError(400, "签名错误");
            }
            if (s.store.userByMobile(mobile) != null) {
                throw new ApiError(400, "该手机号已注册");
            }
            u.mobile = mobile;
            return new Answer("修改成功", null);
        });
        s.api("api_index_client_info", req -> Collections.singletonMap("share",
                Collections.singletonMap("url", s.baseUrl + s.seed.getAsJsonObject("me").get("download").getAsString())));
    }
}
