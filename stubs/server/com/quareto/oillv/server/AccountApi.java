/*
 * Part of the replacement backend server (tests and local runs only): the maps of the app's
 * account area.
 */
package com.quareto.oillv.server;

class AccountApi {

    static void register(ReplacementServer s) {
    }
}
