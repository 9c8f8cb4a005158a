/*
 * Pairs a page number with a section name. equals and hashCode look only at the name, so two
 * sections with the same name on different pages count as equal. In a set, for example, only the
 * first one added is kept.
 */
package com.galdaro.visor.xml.objects;

import java.io.Serializable;

public class Section implements Serializable {

    private static final long serialVersionUID = 5532947080377447051L;
	private int page;
	private String section;

	public Section(int page, String section) {
		super();
		this.page = page;
		this.section = section;
	}

	public int getPagina() {
		return page;
	}

	public void setPagina(int pagina) {
		this.page = pagina;
	}

	public String getSectionName() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	@Override
	public boolean equals(Object o) {
		// Uses compareTo on the names, so the match is exact and case-sensitive.
		return this.section.compareTo(((Section) o).getSectionName()) == 0;
	}

	@Override
	public int hashCode() {
		// A null name hashes to 0; otherwise the name's own hash is used, matching equals.
		return section == null ? 0 : section.hashCode();
	}

	@Override
	public String toString() {
		return "Section [page=" + page + ", section=" + section + "]";
	}

}
