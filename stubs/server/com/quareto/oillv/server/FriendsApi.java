/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * friends area.
 */
package com.quareto.oillv.server;

class FriendsApi {

    static void register(ReplacementServer s) {
    }
}
