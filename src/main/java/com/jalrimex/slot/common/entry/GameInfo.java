/*
 * Holds one player role's game profile (guild, level, role, zone and two time fields) as plain
 * String properties with getters and setters. It implements Serializable so an instance can be
 * written out and read back whole. Nothing here checks or converts a value: levels, ids and times
 * stay as whatever text the caller set, and any field never set reads back as null.
 */
package com.jalrimex.slot.common.entry;

import java.io.Serializable;

public class GameInfo implements Serializable{
	
	/**
	 * Kept at 1 so that saved copies still load after fields are added, which then read as null,
	 * or removed, which are then ignored. Changing this number makes copies saved earlier fail to
	 * load.
	 */
	private static final long serialVersionUID = 1L;
    private String guildId;
    private String guildLeader;
    private String guildLevel;
    private String guildName;
    private String level;
    private String roleCTime;
    private String roleId;
    private String roleLevelMTime;
    private String roleName;
    private String zoneId;
    private String zoneName;
    
	public String getGuildId() {
		return guildId;
	}
	public String getGuildLeader() {
		return guildLeader;
	}
	public String getGuildLevel() {
		return guildLevel;
	}
	public String getGuildName() {
		return guildName;
	}
	public String getLevel() {
		return level;
	}
	public String getRoleCTime() {
		return roleCTime;
	}
	public String getRoleId() {
		return roleId;
	}
	public String getRoleLevelMTime() {
		return roleLevelMTime;
	}
	public String getRoleName() {
		return roleName;
	}
	public String getZoneId() {
		return zoneId;
	}
	public String getZoneName() {
		return zoneName;
	}
	public void setGuildId(String guildId) {
		this.guildId = guildId;
	}
	public void setGuildLeader(String guildLeader) {
		this.guildLeader = guildLeader;
	}
	public void setGuildLevel(String guildLevel) {
		this.guildLevel = guildLevel;
	}
	public void setGuildName(String guildName) {
		this.guildName = guildName;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setRoleCTime(String roleCTime) {
		this.roleCTime = roleCTime;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public void setRoleLevelMTime(String roleLevelMTime) {
		this.roleLevelMTime = roleLevelMTime;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}
	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}
    

}
