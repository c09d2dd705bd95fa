/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * market area.
 */
package com.quareto.oillv.server;

class MarketApi {

    static void register(ReplacementServer s) {
    }
}
