/*
 * Request carrying files to upload; fileNames[i] gives the part file name for files[i].
 */
package com.dalsatro.lib.net;

import com.dalsatro.lib.request.BaseRequest;

import java.io.File;

public class MultiDataRequest extends BaseRequest {

	private static final long serialVersionUID = -1208249103634366507L;

	public File[] files;
	
	public String[] fileNames;
	
}
