/*
 * Part of the replacement backend server (tests and local runs only): one request's parameters
 * (query string, url-encoded or multipart body), its uploaded files and its session.
 */
package com.quareto.oillv.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    public static final int PAGE_SIZE = 10;

    public final Map<String, String> params = new LinkedHashMap<>();
    /** uploaded files by form field name: file name and bytes */
    public final Map<String, Map.Entry<String, byte[]>> files = new HashMap<>();
    private final ReplacementServer server;

    Request(ReplacementServer server, HttpExchange ex) throws IOException {
        this.server = server;
        parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = ReplacementServer.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parseQuery(String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = ReplacementServer.decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(key, eq < 0 ? "" : ReplacementServer.decode(pair.substring(eq + 1)));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                files.put(name, Map.entry(fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    public String param(String name) {
        return params.get(name);
    }

    /** a parameter that must be there and not empty */
    public String required(String name, String em) throws ReplacementServer.ApiError {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ReplacementServer.ApiError(400, em);
        }
        return v.trim();
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** the logged-in user of plum_session_api, or ec 408 */
    public Store.User user() throws ReplacementServer.ApiError {
        Store.User u = userOrNull();
        if (u == null) {
            throw new ReplacementServer.ApiError(408, "登录已失效，请重新登录");
        }
        return u;
    }

    /** the logged-in user, or null for a guest */
    public Store.User userOrNull() {
        return server.store.userBySession(params.get("plum_session_api"));
    }

    /** the slice of a list for the page parameter (pages count from 0); ec 400 past the end */
    public <T> List<T> page(List<T> all) throws ReplacementServer.ApiError {
        int page = Math.max(0, intParam("page", 0));
        int from = page * PAGE_SIZE;
        if (from >= all.size()) {
            throw new ReplacementServer.ApiError(400, "没有更多数据了");
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }
}
