package com.norrolix.tool.model;

/**
 * A service registered with the operating system.
 */
public class OsService {

	private final String serviceName;

	public OsService(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}
}
