/*
 * Order lifecycle states as static string constants, each holding its own field name as its value,
 * for comparison with status strings through equals.
 */
package com.example.dongdongshoucourier.entry;

/**
 * 订单状态表
 *
 */
public class OrderStatus {
	public static String ORDER_REQUESTED = "ORDER_REQUESTED";//订单已生成
	public static String WAIT_FOR_CHOICE = "WAIT_FOR_CHOICE";//等待选择
	public static String WAIT_FOR_PAY = "WAIT_FOR_PAY";//等待支付
	public static String ORDER_PAIED= "ORDER_PAIED";//订单已支付
	public static String ORDER_ACCOMPLISHED = "ORDER_ACCOMPLISHED";//订单已完成
	public static String ORDER_OVERDUE= "ORDER_OVERDUE";//订单已过期
	public static String ORDER_BEEN_CANCELED = "ORDER_BEEN_CANCELED";//订单被取消
}
