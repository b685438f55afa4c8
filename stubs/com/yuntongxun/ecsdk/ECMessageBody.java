/*
 * Stand-in for com.yuntongxun.ecsdk.ECMessageBody of the Yuntongxun ECSDK (closed, not served):
 * the base of the text, file, image and voice bodies in com.yuntongxun.ecsdk.im.
 */
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
