/*
 * Holds the attributes of one rsrc element of an issue XML, a resource zip of the issue;
 * IssueParserSax2 builds it through its mapper and adds it to the IssueItems.
 */
package com.galdaro.visor.xml.objects;

/*******************************************************************
 * MAS Issue Content Resource XML Object (a resource zip of the issue)
 *******************************************************************/
public class RsrcType
{
	/*******************************************************************
	 * Attributes
	 *******************************************************************/
	private String check;
	/**
	 * The resource's id as a string, kept exactly as it was set.
	 */
	private String id;
	/**
	 * Boxed, so it stays null until setSize is called; callers must check for null before
	 * unboxing.
	 */
	private Integer size;

	/*******************************************************************
	 * Getters / Setters
	 *******************************************************************/
	public String getCheck()
	{
		return check;
	}

	public void setCheck(String check)
	{
		this.check = check;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public Integer getSize()
	{
		return size;
	}

	public void setSize(Integer size)
	{
		this.size = size;
	}
}
