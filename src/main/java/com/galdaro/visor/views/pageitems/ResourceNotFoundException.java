package com.galdaro.visor.views.pageitems;

/**
 * A resource of a page item (a local file of the issue) is missing or cannot be opened.
 */
public class ResourceNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException(String message) {
		super(message);
	}
}
