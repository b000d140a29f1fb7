package com.bravebex.fatface.util;

/**
 * HTTP methods
 * 
 */
public enum HttpMethod {
	/** POST method */
	POST,

	/** GET method */
	GET,

	/** PUT method */
	PUT,

	/** DELETE method */
	DELETE;
}
