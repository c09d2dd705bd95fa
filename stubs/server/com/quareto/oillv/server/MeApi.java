/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * me area.
 */
package com.quareto.oillv.server;

class MeApi {

    static void register(ReplacementServer s) {
    }
}
