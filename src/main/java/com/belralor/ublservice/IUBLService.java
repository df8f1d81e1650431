/*
 * Lets a binder holder hand out the running UBLService.
 */
package com.belralor.ublservice;

public interface IUBLService {
	UBLService getService();
}
