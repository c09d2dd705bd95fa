/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * news area.
 */
package com.quareto.oillv.server;

class NewsApi {

    static void register(ReplacementServer s) {
    }
}
