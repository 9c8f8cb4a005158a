/*
 * Mutable record for one file in a progressive download. It holds a numeric id, an identifier
 * string, a size known in advance, the file type from ProgressiveDownload.FileTypeEnum, an
 * optional item id and a downloaded flag. Instances are created either empty or with identifier,
 * size and type, and are then updated through the setters.
 */
package com.galdaro.visor.resourcesmanager;

public class FileDescriptor {
	/********************************************************************************************
	 ********************************************************************************************
	 * ATRIBUTOS
	 ********************************************************************************************
	 ********************************************************************************************/
	private int id = -1;
	/**
	 * Null until it is given through the three-argument constructor or setIdent.
	 */
	private String ident = null;
	/**
	 * 0 when the descriptor is built with the no-argument constructor; no unit is enforced here.
	 */
	private long precalculatedSize = 0;
	/**
	 * Starts false under both constructors and changes only through setDownloaded.
	 */
	private boolean downloaded = false;
	private ProgressiveDownload.FileTypeEnum fileType = null;
	/**
	 * Boxed so that "no item" can be null, unlike id, which uses -1 as its unset value.
	 */
	private Integer itemId = null;
	
	/********************************************************************************************
	 ********************************************************************************************
	 * CONSTRUCTORES
	 ********************************************************************************************
	 ********************************************************************************************/
	
	public FileDescriptor(){
		
	}
	
	/**
	 * Sets only the three values known up front; id stays -1 and itemId stays null until their
	 * setters are called.
	 */
	public FileDescriptor(String ident, long precalculatedSize, ProgressiveDownload.FileTypeEnum fileType){
		this.ident = ident;
		this.precalculatedSize = precalculatedSize;
		this.fileType = fileType;
		// Both constructors therefore produce a descriptor that is not yet downloaded.
		this.downloaded = false;
	}
	
	
	/********************************************************************************************
	 ********************************************************************************************
	 * METHODS
	 ********************************************************************************************
	 ********************************************************************************************/
	
	
	/**
	 * @return the ident
	 */
	public String getIdent() {
		return ident;
	}
	/**
	 * @param ident the ident to set
	 */
	public void setIdent(String ident) {
		this.ident = ident;
	}
	/**
	 * @return the precalculatedSize
	 */
	public long getPrecalculatedSize() {
		return precalculatedSize;
	}
	/**
	 * @param precalculatedSize the precalculatedSize to set
	 */
	public void setPrecalculatedSize(long precalculatedSize) {
		this.precalculatedSize = precalculatedSize;
	}
	/**
	 * @return the downloaded
	 */
	public boolean isDownloaded() {
		return downloaded;
	}
	/**
	 * @param downloaded the downloaded to set
	 */
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	/**
	 * @return the fileType
	 */
	public ProgressiveDownload.FileTypeEnum getFileType() {
		return fileType;
	}
	/**
	 * @param fileType the fileType to set
	 */
	public void setFileType(ProgressiveDownload.FileTypeEnum fileType) {
		this.fileType = fileType;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		// No range check is made; -1 remains the marker of a descriptor whose id was never
		// assigned.
		this.id = id;
	}

	/**
	 * Accepts null, which puts the descriptor back into the no-item state.
	 */
	public void setItemId(Integer item) {
		this.itemId = item;
	}

	public Integer getItemId(){
		return itemId;
	}


}
