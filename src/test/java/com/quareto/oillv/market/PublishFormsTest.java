/*
 * Drives the three publish forms under Robolectric, pressing publish again after each field is
 * filled, so each press must name the next empty field in the form's own checking order. A second
 * test sends filled forms on: signed out, and with a phone of spaces only. In both cases the
 * expected message must show and the form must stay open.
 */
package com.quareto.oillv.market;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.quareto.oillv.R;
import com.quareto.oillv.activitys.PublicProviderNeedsActivity;
import com.quareto.oillv.activitys.PublishActivity;
import com.quareto.oillv.activitys.PublishZhaoPinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the three publish forms and the server refuse, and the message each gives. */
@RunWith(RobolectricTestRunner.class)
public class PublishFormsTest extends MarketTestBase {

    @Test
    public void formsNameTheFirstMissingFieldInOrder() {
        View f = launch(PublicProviderNeedsActivity.class).getWindow().getDecorView();
        // Spaces alone count as an empty title on this form, so the title is trimmed before its
        // check.
        type(f, R.id.et_title, "   ");
        publish(f, "标题不能为空！");
        type(f, R.id.et_title, "求购");
        publish(f, "联系人不能为空！");
        type(f, R.id.et_contact, "王经理");
        publish(f, "联系电话不能为空！");

        f = launch(PublishZhaoPinActivity.class).getWindow().getDecorView();
        // The recruit form is freshly launched, so its first press meets an empty title.
        publish(f, "标题不能为空！");
        type(f, R.id.et_title, "招聘");
        publish(f, "电话不能为空！");
        type(f, R.id.et_tel, "138");
        publish(f, "地址不能为空！");
        type(f, R.id.et_address, "路北区");
        publish(f, "公司不能为空！");

        f = launch(PublishActivity.class).getWindow().getDecorView();
        publish(f, "标题不能为空！");
        type(f, R.id.et_title, "论坛");
        publish(f, "地址不能为空！");
        type(f, R.id.et_address, "会展中心");
        publish(f, "联系电话不能为空！");
        type(f, R.id.et_phone, "138");
        // With title, address and phone filled, the event form's last check is the organiser
        // field, whose message ends in an ASCII exclamation mark unlike the others.
        publish(f, "请填写组织者!");
    }

    @Test
    public void serverRefusesBlankFieldsAndMissingSessions() {
        // signed out: the form sends plum_session_api=null and shows the server's message
        Activity form = launch(PublicProviderNeedsActivity.class);
        View f = form.getWindow().getDecorView();
        type(f, R.id.et_title, "求购");
        type(f, R.id.et_contact, "王经理");
        type(f, R.id.et_phone, "138");
        publish(f, "登录已失效，请重新登录");
        // A refused publish leaves the form open so the user can send it again.
        assertFalse(form.isFinishing());

        // the recruit form checks the raw phone, address and company fields, so blanks reach the server
        registerAndLogin(newPhone(), "123456");
        form = launch(PublishZhaoPinActivity.class);
        f = form.getWindow().getDecorView();
        type(f, R.id.et_title, "招聘");
        // Two spaces pass the form's check on the raw text, so the request carries a blank phone.
        type(f, R.id.et_tel, "  ");
        type(f, R.id.et_address, "路北区");
        type(f, R.id.et_company, "恒通");
        publish(f, "电话不能为空！");
        assertFalse(form.isFinishing());
    }
}
