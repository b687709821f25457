/*
 * Wraps one boolean outcome flag that can only be supplied through the constructor; there is no
 * no-argument constructor.
 */
package com.bralarel.ejianli.bean;

import java.io.Serializable;

public class ImportDropboxEvent implements Serializable{
	
	public boolean isSuccess;
	
	public ImportDropboxEvent(boolean isSuccess) {
		super();
		this.isSuccess = isSuccess;
	}
}
