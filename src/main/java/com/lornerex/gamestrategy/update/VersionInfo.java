/*
 * Holds the version name, code and download URL parsed from the update server's JSON.
 */
package com.lornerex.gamestrategy.update;

public class VersionInfo {
	public String versionName;
	public String versionCode;
	public String downloadUrls;
}
