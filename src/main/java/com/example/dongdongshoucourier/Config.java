/*
 * Holds the single mutable base URL, fixed when the class loads.
 */
package com.example.dongdongshoucourier;

/**
 * 服务器地址：所有接口地址都由它拼成，运行和测试时用 -Dcourier.server 指向别处
 */
public final class Config {
	public static String SERVER = System.getProperty("courier.server", "http://203.0.113.10:7070");
}
