/*
 * Post composer for text plus pictures. The chosen pictures live in the static Bimp lists: drr
 * holds paths returned from PictureActivity, and bmp holds the thumbnails shown in the grid, which
 * has one extra trailing cell for adding more. Sending first uploads all pictures in one multipart
 * POST on a background thread. Back on the UI thread, it posts the text and the returned path
 * array to FATIE through Volley. Bimp is cleared on a fresh start, on back and after a successful
 * post, so the selection survives recreation and failed sends.
 */
package com.quareto.oillv.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quareto.oillv.R;
import com.quareto.oillv.beans.Constant;
import com.quareto.oillv.utils.Bimp;
import com.quareto.oillv.utils.SPUtils;
import com.quareto.oillv.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖：文字加图片。图片先压缩上传（UPLOADIMAGES），再把内容和图片路径发到 FATIE
 */
public class FaTieActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for PictureActivity; onActivityResult does not check it.
     */
    private static final int PICK_PICTURES = 1;

    private EditText etContent;
    private BaseAdapter gridAdapter;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_tie);
        // Only a fresh start clears Bimp; after recreation the static lists still hold the chosen
        // pictures.
        if (savedInstanceState == null) {
            Bimp.clearBmp();
        }
        queue = Volley.newRequestQueue(this);
        ((TextView) findViewById(R.id.top_title)).setText("发布动态");
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.fatie_send).setOnClickListener(this);
        etContent = (EditText) findViewById(R.id.fatie_content);
        GridView grid = (GridView) findViewById(R.id.fatie_grid);
        gridAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // One more cell than there are thumbnails, for the trailing add cell; with no
                // pictures the grid shows only that cell.
                return Bimp.bmp.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(FaTieActivity.this).inflate(R.layout.fatie_grid_item, parent, false);
                }
                ImageView image = (ImageView) convertView.findViewById(R.id.fatie_image);
                TextView add = (TextView) convertView.findViewById(R.id.fatie_add);
                // 最后一格是“添加图片”
                if (position == Bimp.bmp.size()) {
                    image.setImageBitmap(null);
                    add.setVisibility(View.VISIBLE);
                } else {
                    image.setImageBitmap(Bimp.bmp.get(position));
                    add.setVisibility(View.GONE);
                }
                return convertView;
            }
        };
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add cell reacts to taps; tapping a thumbnail does nothing.
                if (position == Bimp.bmp.size()) {
                    Intent intent = new Intent(FaTieActivity.this, PictureActivity.class);
                    intent.putExtra("isMultiSelect", true);
                    startActivityForResult(intent, PICK_PICTURES);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新选的图片做成缩略图
        while (Bimp.bmp.size() < Bimp.drr.size()) {
            Bimp.bmp.add(Bimp.revitionImageSize(Bimp.drr.get(Bimp.bmp.size()), 0));
        }
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Clearing on back discards the selection so the next composer starts empty.
                Bimp.clearBmp();
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.fatie_send:
                send();
                break;
        }
    }

    private void send() {
        final String session = new SPUtils(this).takePlumSession();
        // Without a stored session nothing is sent.
        if (session == null) {
            Toast.makeText(this, R.string.please_login, Toast.LENGTH_SHORT).show();
            return;
        }
        final String content = etContent.getText().toString().trim();
        // Requires text or at least one picture; text that is only whitespace counts as empty
        // after trim.
        if (content.length() == 0 && Bimp.drr.isEmpty()) {
            Toast.makeText(this, "请输入内容或选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Tools.ShowProgressDialog(getString(R.string.submintting), this);
        // The copy is taken on the UI thread, so the background upload works on a fixed list even
        // if Bimp changes.
        final List<String> paths = new ArrayList<String>(Bimp.drr);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no pictures the upload is skipped and "[]" is posted as pimg.
                String pimg = "[]";
                String em = null;
                try {
                    if (!paths.isEmpty()) {
                        // The session is added to UPLOADIMAGES as the plum_session_api parameter,
                        // joined with &.
                        JSONObject object = new JSONObject(uploadImages(paths, Constant.UPLOADIMAGES + "&plum_session_api=" + session));
                        if (object.getInt("ec") == 200) {
                            pimg = object.getJSONObject("data").getJSONArray("path").toString();
                        } else {
                            // A server rejection leaves em non-null, so publish is not called.
                            em = object.getString("em");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception here, whether I/O, an HTTP error or bad JSON, is reported as a
                    // network error.
                    em = getString(R.string.network_is_wrong);
                }
                final String finalPimg = pimg;
                final String finalEm = em;
                // The toast, the dialog and the Volley request all need the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalEm != null) {
                            // The dialog is dismissed here only on failure; on success it stays
                            // open until publish's callbacks dismiss it.
                            Tools.DissmisProgressDialog();
                            Toast.makeText(FaTieActivity.this, finalEm, Toast.LENGTH_SHORT).show();
                        } else {
                            publish(session, content, finalPimg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 发布帖子
     */
    private void publish(String session, final String content, final String pimg) {
        StringRequest request = new StringRequest(Request.Method.POST, Constant.FATIE + "&plum_session_api=" + session,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Dismissed before parsing so the dialog closes even when the reply is not
                        // valid JSON.
                        Tools.DissmisProgressDialog();
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("ec") == 200) {
                                // On success the message comes from data.msg, not from em.
                                Toast.makeText(FaTieActivity.this, object.getJSONObject("data").getString("msg"), Toast.LENGTH_SHORT).show();
                                Bimp.clearBmp();
                                finish();
                                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                            } else {
                                // A rejected post keeps the screen open and Bimp intact, so the
                                // user can send again.
                                Toast.makeText(FaTieActivity.this, object.getString("em"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Tools.DissmisProgressDialog();
                Toast.makeText(FaTieActivity.this, R.string.network_is_wrong, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("content", content);
                map.put("pimg", pimg);
                return map;
            }
        };
        queue.add(request);
    }

    /**
     * 压缩后把图片一次传上去（multipart），返回服务器的应答
     */
    private static String uploadImages(List<String> paths, String url) throws Exception {
        // Every part and the final terminator are delimited by "--" plus this boundary.
        String boundary = "----oillv" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        for (int i = 0; i < paths.size(); i++) {
            // Each picture is uploaded from Bimp.getThumbUploadPath, not from the originally
            // chosen path.
            File file = new File(Bimp.getThumbUploadPath(paths.get(i)));
            out.writeBytes("--" + boundary + "\r\n");
            // Parts are named file0, file1 and so on, in selection order.
            out.writeBytes("Content-Disposition: form-data; name=\"file" + i + "\"; filename=\"" + file.getName() + "\"\r\n");
            out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            // Copies the file into the request body until read reports the end of the file.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            out.writeBytes("\r\n");
            // The upload copy is deleted once its bytes are in the stream.
            file.delete();
        }
        // The closing delimiter carries a trailing "--" to end the multipart body.
        out.writeBytes("--" + boundary + "--\r\n");
        out.close();
        // getInputStream sends the request and throws on HTTP error statuses, which send() reports
        // as a network error.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        // The reply body is decoded as UTF-8 before send() parses it as JSON.
        return body.toString("UTF-8");
    }
}
