package com.galdaro.visor.xml.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Una página de publicaciones de un TPU; next es la ruta relativa de la página siguiente (vacía o
 * null si no hay más).
 */
public class Publications {

	private String next;
	private List<Publication> publications = new ArrayList<Publication>();

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public List<Publication> getPublications() {
		return publications;
	}
}
