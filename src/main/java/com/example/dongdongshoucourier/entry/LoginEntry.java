/*
 * Holds the session shared by activities and services: login flag, token, account fields and the
 * last known location. Instance returns one lazily created object, and every caller reads and
 * writes the same fields. UpdateLocationService writes the coordinates on each fix, and
 * UpdateAliasService checks isLogin before it reports anything.
 */
package com.example.dongdongshoucourier.entry;

/**
 * 当前登录的账号和位置（全局唯一）
 */
public class LoginEntry {
	private static LoginEntry instance;
	private boolean login;
	private String access_token;
	private String id;
	private String account;
	private String password;
	private String payPassword;
	private String roleType;
	private String headImg;
	private String verifyStatus;
	private boolean freeze;
	/**
	 * Both coordinates stay 0.0 until the first location is stored.
	 */
	private double latitude;
	private double longitude;

	private LoginEntry() {
	}

	/**
	 * Being synchronized, two threads calling this at once cannot create two instances.
	 */
	public static synchronized LoginEntry Instance() {
		if (instance == null) {
			instance = new LoginEntry();
		}
		return instance;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPayPassword() {
		return payPassword;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getVerifyStatus() {
		return verifyStatus;
	}

	public void setVerifyStatus(String verifyStatus) {
		this.verifyStatus = verifyStatus;
	}

	public boolean isFreeze() {
		return freeze;
	}

	public void setFreeze(boolean freeze) {
		this.freeze = freeze;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
