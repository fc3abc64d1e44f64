/* Stand-in for Umeng push (not the real service): a push message. */
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
