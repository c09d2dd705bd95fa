/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * chat area.
 */
package com.quareto.oillv.server;

class ChatApi {

    static void register(ReplacementServer s) {
    }
}
