/*
 * Uploads one file as a multipart/form-data POST with a single part named "file" and returns the
 * response body as UTF-8 text. The request body is written by hand: a random boundary, the part
 * headers, the file bytes streamed in 8 KB chunks, then the closing boundary. Any non-200 status
 * or IOException returns an empty string instead of throwing.
 */
package com.quareto.oillv.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 文件上传工具：以 multipart/form-data 方式 POST 一个文件（表单字段 file），在工作线程调用
 */
public class UploadUtils {

    private static UploadUtils uploadUtils;

    public static UploadUtils getInstance() {
        if (uploadUtils == null) {
            uploadUtils = new UploadUtils();
        }
        return uploadUtils;
    }

    /** 上传文件，返回服务器的应答内容，失败返回 "" */
    public static String uploadFile(File file, String fileName, String requestURL) {
        // A UUID with the dashes removed gives a 32-character boundary that is unlikely to appear
        // in the file bytes.
        String boundary = UUID.randomUUID().toString().replace("-", "");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Both the connect and read timeouts are 10 seconds, so a stalled server ends in the
            // IOException path and returns "".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            // The blank line after the part's Content-Type ends the part headers; the file bytes
            // start right after it.
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // The closing delimiter is the boundary with a trailing "--", preceded by a CRLF that
            // ends the file data.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, returns "" without reading the
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream body = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // The upload buffer is reused to read the response.
            for (int n; (n = body.read(buf)) > 0; ) {
                result.write(buf, 0, n);
            }
            body.close();
            return result.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
