/*
 * Serializable value holder for three strings, dummies, name and edc, compared by value. equals
 * and hashCode both cover all three fields and treat null as equal only to null. Two instances
 * with the same strings therefore compare equal and hash alike, which keeps them consistent in
 * hash-based collections.
 */
package com.galdaro.visor.xml.objects;

import java.io.Serializable;

public class Addons implements Serializable {
    /**
     * Wildcard value exposed for callers; nothing in this class compares against it.
     */
    public static final String ALL_EDITION = "*";
    private static final long serialVersionUID = -2108962036237539491L;

    private String dummies;
    private String name;
    private String edc;

    public String getDummies() {
	return dummies;
    }

    public void setDummies(String value) {
	this.dummies = value;
    }

    public String getName() {
	return name;
    }

    public void setName(String value) {
	this.name = value;
    }

    public String getEdc() {
	return edc;
    }

    public void setEdc(String value) {
	this.edc = value;
    }

    /**
     * Uses the 31-multiplier scheme: it starts at 1 and folds in dummies, edc and name in that
     * order, with a null field adding 0.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + ((dummies == null) ? 0 : dummies.hashCode());
	result = prime * result + ((edc == null) ? 0 : edc.hashCode());
	result = prime * result + ((name == null) ? 0 : name.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	Addons other = (Addons) obj;
	if (dummies == null) {
	    if (other.dummies != null)
		return false;
	} else if (!dummies.equals(other.dummies))
	    return false;
	if (edc == null) {
	    if (other.edc != null)
		return false;
	} else if (!edc.equals(other.edc))
	    return false;
	if (name == null) {
	    if (other.name != null)
		return false;
	} else if (!name.equals(other.name))
	    return false;
	return true;
    }

    @Override
    public String toString() {
	return "Addons [dummies=" + dummies + ", name=" + name + ", edc=" + edc + "]";
    }

}
