/*
 * Pairs the two answers of a redirect check, whether an upgrade is needed and whether to redirect,
 * both set at construction and changeable through setters.
 */
package com.telnozo.network.dto;

import java.io.Serializable;

public class NetworkCheckRedirectRetInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean bNeedToUpgrade;
	private boolean bRedirect;

	public NetworkCheckRedirectRetInfo(boolean bNeedToUpgrade, boolean bRedirect) {
		this.bNeedToUpgrade = bNeedToUpgrade;
		this.bRedirect = bRedirect;
	}

	public boolean isbNeedToUpgrade() {
		return bNeedToUpgrade;
	}

	public boolean isbRedirect() {
		return bRedirect;
	}

	public void setbNeedToUpgrade(boolean bNeedToUpgrade) {
		this.bNeedToUpgrade = bNeedToUpgrade;
	}

	public void setbRedirect(boolean bRedirect) {
		this.bRedirect = bRedirect;
	}

}
