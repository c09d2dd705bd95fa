/*
 * Part of the replacement backend server (tests and local runs only): the tokens of the Rong IM
 * stand-in. tokenFor(user) hands out a user's chat token (the account area's token map calls it);
 * a newer token supersedes the user's older ones. The stand-in checks a token at
 * GET /rong/verify?token=T: {"ec":200,"data":{"userId":"<mid>"}} for a current token, else ec 400.
 */
package com.quareto.oillv.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RongApi {

    /** current token -> user id */
    private static final Map<String, Integer> tokens = new ConcurrentHashMap<>();

    static void register(ReplacementServer s) {
        s.page("/rong/verify", (rest, req) -> {
            Integer id = req.param("token") == null ? null : tokens.get(req.param("token"));
            return id == null ? "{\"ec\":400,\"em\":\"token无效\"}" : "{\"ec\":200,\"em\":\"成功\",\"data\":{\"userId\":\"" + id + "\"}}";
        });
    }

    /** a new chat token for the user; the user's older tokens stop working (logged in elsewhere) */
    public static synchronized String tokenFor(Store.User u) {
        tokens.values().removeIf(id -> id == u.id);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }
}
