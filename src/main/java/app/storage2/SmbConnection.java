/*
 * Holds one saved SMB connection, as written to and read from the smb_connections table. Identity
 * rests on ipAddr alone: equals and hashCode both ignore every other field, which matches the
 * table's key.
 */
package app.storage2;

import java.util.Objects;

public class SmbConnection {


	public SmbConnection(String conName, String ipAddr) {
		this.conName = conName;
		this.ipAddr =  ipAddr;
	}

	public SmbConnection() {
	}

	private String shareName;
	private String username;
	private String password;
	private String domain;
	public String ipAddr;
	public String conName;
	private boolean anonym;
	private boolean favorite;

	public String getConName() {
		return conName;
	}

	public String getDomain() {
		return domain;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public String getPassword() {
		return password;
	}

	public String getShareName() {
		return shareName;
	}

	public String getSmbPath() {
		return smbPath;
	}

	public String getUsername() {
		return username;
	}

	public boolean isAnonym() {
		return anonym;
	}

	public boolean isFavorite() {
		return favorite;
	}

	private String smbPath;

	public void setAnonym(boolean anonym) {
		this.anonym = anonym;
	}

	public void setConName(String conName) {
		this.conName = conName;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}

	public void setSmbPath(String smbPath) {
		this.smbPath = smbPath;
	}

	public void setUsername(String username) {
		this.username = username;
	}



	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SmbConnection that = (SmbConnection) o;
		// Two connections with the same address are equal even if their names, shares or
		// credentials differ; two null addresses are also equal.
		return Objects.equals(ipAddr, that.ipAddr);
	}

	@Override
	public int hashCode() {
		// A null address hashes to 0, which keeps hashCode consistent with equals treating null
		// addresses as equal.
		return ipAddr != null ? ipAddr.hashCode() : 0;
	}

	/**
	 * Starts as an empty string on every object, and FileManagerDatabase does not write it to the
	 * database.
	 */
	public String label="";
}
