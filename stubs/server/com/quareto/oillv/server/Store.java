/*
 * Part of the replacement backend server (tests and local runs only): the users, their sessions
 * and uploaded files, kept in memory.
 */
package com.quareto.oillv.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

    /** a registered user; field names follow the app's person JSON */
    public static class User {
        public int id;
        public String mobile;
        public transient String pwd;
        public String nickname = "";
        public String avatar = "";
        public int sex = 1;
        public int pro;
        public int city;
        public int area;
        public String company = "";
        public String des = "";
        public int category;
    }

    public final List<User> users = new CopyOnWriteArrayList<>();
    /** friendships, kept on both sides: user id -> friend ids */
    public final Map<Integer, Set<Integer>> friends = new ConcurrentHashMap<>();
    /** user id -> ids the user put on the blacklist */
    public final Map<Integer, Set<Integer>> blacklists = new ConcurrentHashMap<>();
    /** user id -> (other user id -> remark name) */
    public final Map<Integer, Map<Integer, String>> remarks = new ConcurrentHashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);
    private final ReplacementServer server;

    Store(ReplacementServer server) {
        this.server = server;
        uploads.put(DEFAULT_AVATAR, defaultAvatar());
    }

    private static final String DEFAULT_AVATAR = "avatar_default.png";

    /** the avatar every new user starts with: a plain grey square */
    private static byte[] defaultAvatar() {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, 0xB0BEC5);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public int newId() {
        return nextId.incrementAndGet();
    }

    public User userById(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public User addUser(String mobile, String pwd) {
        User u = new User();
        u.id = newId();
        u.mobile = mobile;
        u.pwd = pwd;
        u.avatar = server.baseUrl + "/image/?filename=" + DEFAULT_AVATAR;
        users.add(u);
        return u;
    }

    /** a new session for the user; the user's older sessions stop working (logged in elsewhere) */
    public String login(User u) {
        sessions.values().removeIf(id -> id == u.id);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    public User userBySession(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : userById(id);
    }

    /** keeps an upload and gives the URL it is served at */
    public String saveUpload(String name, byte[] data) {
        String file = UUID.randomUUID().toString().replace("-", "") + "_" + name.replaceAll("[^A-Za-z0-9._]", "");
        uploads.put(file, data);
        return server.baseUrl + "/image/?filename=" + file;
    }

    public byte[] upload(String file) {
        // a post picture's path is itself "/image/?filename=<file>"
        return file == null ? null : uploads.get(file.substring(file.lastIndexOf('=') + 1));
    }

    /** the set kept for a user in one of the maps above, made on first use */
    public static Set<Integer> setOf(Map<Integer, Set<Integer>> map, int id) {
        return map.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
    }

    public List<User> usersSnapshot() {
        return new ArrayList<>(users);
    }
}
