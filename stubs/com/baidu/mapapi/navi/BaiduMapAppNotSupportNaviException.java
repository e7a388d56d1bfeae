/*
 * Stand-in for the Baidu map SDK's exception: no app on the device can navigate.
 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
}
