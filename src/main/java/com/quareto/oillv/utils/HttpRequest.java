/*
 * Empty class with no members, fields or methods.
 */
package com.quareto.oillv.utils;

public class HttpRequest {
}
