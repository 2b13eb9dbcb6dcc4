package com.hp.sdn.misc;

import com.hp.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum SdnLog {

	ROOT( Log.ROOT, "sdn" ),

	GENERAL( ROOT, "general" ),

	SYSTEM( ROOT, "system" ),

	SYSTEM_HEALTH( SYSTEM, "health" ),

	ADMIN( ROOT, "adm" ),

	GUI( ROOT, "gui" ),

	RS( ROOT, "rs" ),

	DEVICE_DRIVER( ROOT, "dd" ),

	CORE_CONTROLLER( ROOT, "core" ),

	EVENT( ROOT, "event" ),

	DB( ROOT, "db" ),

	NET_SERVICES( ROOT, "net" ),
	/**
	 * Children of NET_SERVICES log under the ".net" prefix, so LINK becomes "<root>.sdn.net.link".
	 */
	LINK(
			NET_SERVICES,
			"link"
			),
	OF_LINK_SUPPLIER(
			NET_SERVICES,
			"oflinksupplier"
			),
	NODE_DISCO(
			NET_SERVICES,
			"node"
			),
    TOPOLOGY(
    		NET_SERVICES,
    		"topo"
    		),
    PATH_DAEMON(
    		NET_SERVICES, 
    		"path"
    		), 
    LEARNING_SWITCH(
    		NET_SERVICES,
    		"learning"
    		),
	FLOWS(
			NET_SERVICES, 
			"flow"
			),
	NET_DIAGNOSTICS(
			NET_SERVICES, 
			"diag"
			),
	TOPO_VIEW( GUI, "tvue" ),

	ROLE_MANAGER( ROOT, "role" ),

	REGION_MANAGER( ROOT, "region" ),

	DEVICE_OWNER( ROOT, "devown" ),

	// High Availability - HA
	HA( ROOT, "ha" ),
	HA_QUORUM( HA, "quorum" ),
	HA_COORDINATION( HA, "coord" ),
	HA_TEAM( HA, "team" ),
	HA_TEAM_CFG( HA_TEAM, "cfg" ),

	APP_MANAGER( ROOT, "appmgr" ),

	HPWS_INSTALL( APP_MANAGER, "hpws" ),


	/**
	 * The root logger for monitoring daemons running in a cluster
	 * for the master/team configuration
	 */
	TEAMED_CONTROLLER( ROOT, "tcs" ),

	/*
	 * Log for the general S(D)N applications. Mostly for applications
	 * that runs as Services within the framework that don't have need
	 * for special tags/markers to differentiate logging
	 */ 
	APP( ROOT, "app" ), 

	/**
	 * A logger for reporting metrics
	 */
	METRICS( ROOT, "metrics" ),

	;

	private static final String DOT = ".";
	private final String name;

	SdnLog(Log parent, String name)
	{
		// Names are dotted paths from the parent, so ROOT becomes the Log.ROOT name plus ".sdn".
		this.name = (null == parent ? name : parent.getName() + DOT + name);
	}

	SdnLog(SdnLog parent, String name)
	{
		// Uses the parent's finished name, so parents must be declared earlier; HA_TEAM_CFG
		// resolves to ROOT's name + ".ha.team.cfg".
		this.name = (null == parent ? name : parent.name + DOT + name);
	}

	public Logger getLogger() {
		// The logger is looked up by the dotted name, so logger configuration can target any
		// subtree by prefix.
		return LoggerFactory.getLogger(this.name);
	}

	public String getName() {
		return this.name;
	}
}
