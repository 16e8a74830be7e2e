/*
 * STAND-IN: not the licence SDK. The installation file offered with a licence.
 */
package com.licensespring.model;

public class InstallationFile {

	public String hashMd5;
	public String installationFile;
	public String version;

	public String getHashMd5() {
		return hashMd5;
	}

	public String getInstallationFile() {
		return installationFile;
	}

	public String getVersion() {
		return version;
	}
}
