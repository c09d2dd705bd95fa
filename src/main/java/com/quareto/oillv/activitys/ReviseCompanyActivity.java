/*
 * Edits the user's company name. The PersonBean from the intent extra "person" fills the field.
 * Save sends the trimmed name with the stored session to the server. Only after ec 200 does it
 * update the bean, write it to the local person database and close with a slide-out animation.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.beans.PersonBean;
import com.quareto.oillv.db.PersonDBManager;
import com.quareto.oillv.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改公司名称
 */
public class ReviseCompanyActivity extends Activity {

    private EditText etCompany;
    private PersonBean person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_revise_company);
        ((TextView) findViewById(R.id.top_title)).setText("修改公司");
        etCompany = (EditText) findViewById(R.id.et_company);
        // The extra must be present, because getCompany is called on it right away.
        person = (PersonBean) getIntent().getSerializableExtra("person");
        etCompany.setText(person.getCompany());
        // Puts the cursor after the existing text.
        etCompany.setSelection(etCompany.getText().length());
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called after finish so this screen leaves with the slide-to-right animation.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        ((Button) findViewById(R.id.img_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        final String company = etCompany.getText().toString().trim();
        // Compared after trimming: stored "abc" and typed "abc " count as unchanged, so no request
        // is sent.
        if (company.equals(person.getCompany())) {
            Toast.makeText(this, R.string.no_revise_shuoming, Toast.LENGTH_SHORT).show();
            return;
        }
        // The session string is appended directly after REVISEPERSON, and the company name is
        // Uri-encoded.
        String url = Constant.REVISEPERSON + new SPUtils(this).takePlumSession() + "&company=" + android.net.Uri.encode(company);
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("ec") == 200) {
                        // The local copy changes only after the server accepts, so it matches what
                        // the server stored.
                        person.setCompany(company);
                        new PersonDBManager(ReviseCompanyActivity.this).updatePerson(person);
                        // Success text comes from the "msg" key, while failures read "em".
                        Toast.makeText(ReviseCompanyActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    } else {
                        Toast.makeText(ReviseCompanyActivity.this, object.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ReviseCompanyActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
