// Stand-in for the Pgyer update SDK's release info: version name and download URL of a published release.
package com.pgyersdk.javabean;

public class AppBean {

	private final String versionName;
	private final String downloadURL;

	public AppBean(String versionName, String downloadURL) {
		this.versionName = versionName;
		this.downloadURL = downloadURL;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDownloadURL() {
		return downloadURL;
	}
}
