package com.igexin.sdk.message;

/**
 * Stand-in (see PushManager): the result of a command sent to the push SDK.
 */
public class GTCmdMessage {
}
