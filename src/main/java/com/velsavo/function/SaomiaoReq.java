/*
 * Holds a list of BookBean entries behind a plain getter and setter; it stays null until it is
 * set.
 */
package com.velsavo.function;

import java.util.ArrayList;

public class SaomiaoReq {
	private ArrayList<BookBean> saomiaolist;

	public ArrayList<BookBean> getSaomiaolist() {
		return this.saomiaolist;
	}

	public void setSaomiaolist(ArrayList<BookBean> saomiaolist) {
		this.saomiaolist = saomiaolist;
	}
}
