/*
 * Stand-in for the Rong IM library's MessageContent: the body of a message (text, image).
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
