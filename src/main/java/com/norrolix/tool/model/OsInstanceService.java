package com.norrolix.tool.model;

/**
 * A database instance service, with what its dm.ini says.
 */
public class OsInstanceService extends OsService {

	private final Item item;

	public OsInstanceService(String serviceName, Item item) {
		super(serviceName);
		this.item = item;
	}

	public Item getItem() {
		return item;
	}
}
