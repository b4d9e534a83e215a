package com.norrolix.tool.resource.image;

/**
 * Classpath paths of the tool's images.
 */
public class Images {

	public static final String PREFIX = "/com/norrolix/tool/resource/image/";
	/** task row: executing, waiting, finished */
	public static final String EXECUTING = PREFIX + "executing.png";
	public static final String WAITING = PREFIX + "waiting.png";
	public static final String FINISH = PREFIX + "finish.png";
	/** table row buttons */
	public static final String ADD = PREFIX + "add.png";
	public static final String DELETE_ROW = PREFIX + "delete_row.png";
	public static final String UP = PREFIX + "up.png";
	public static final String DOWN = PREFIX + "down.png";
}
