/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * posts area.
 */
package com.quareto.oillv.server;

class PostsApi {

    static void register(ReplacementServer s) {
    }
}
