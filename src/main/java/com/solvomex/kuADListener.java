package com.solvomex;

/**
 * Receives ad outcomes: onRecevie gets the ad data and onFailedRecevie gets a code.
 */
public interface kuADListener {
	/**
	 * 收到廣告
	 * @param gDataT
	 */
	public void onRecevie(String gDataT);

	/**
	 * 沒收到廣告
	 * @param gCode
	 */
	public void onFailedRecevie(String gCode);
	
	
}
