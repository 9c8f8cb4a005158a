package com.galdaro.visor.pdfrender;

/**
 * Value object. setH and setV never change this instance; they return a new one, so callers must
 * use the returned value.
 */
public class IndexPath {
	/**
	 * Posicion horizontal dentro del array horizontal->vertical
	 */
	private int mHorizontalPosition;
	/**
	 * Posicion vertical dentro del array horizontal->vertical
	 */
	private int mVerticalPosition;


	public static IndexPath createIndexPath(int horizontalPosition, int verticalPosition){
		IndexPath res = new IndexPath();
		res.mHorizontalPosition = horizontalPosition;
		res.mVerticalPosition = verticalPosition;
		return res;
	}

	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if(o instanceof IndexPath){
			IndexPath oIP = (IndexPath)o;
			if(this.getH() == oIP.getH() &&
				this.getV() == oIP.getV()){
				equal = true;
			} 
		}
		return equal;
	}
	/**
	 * Obtiene el indice horizontal
	 * @return indice horizontal
	 */
	public int getH(){
		return mHorizontalPosition;
	}
	/**
	 * Obtiene el índice vertical
	 * @return indice vertical
	 */
	public int getV(){
		return mVerticalPosition;
	}
	/**
	 * Establece el valor del indice horizontal
	 * @param horizontalPosition posicion horizontal
	 * @return IndexPath actualizado
	 */
	public IndexPath setH(int horizontalPosition){
		// Returns a new IndexPath; the vertical index is copied from this one.
		return createIndexPath(horizontalPosition, mVerticalPosition);
	}
	/**
	 * Establece el valor del indice vertical
	 * @param verticalPosition posicion vertical
	 * @return IndexPath actualizado
	 */
	public IndexPath setV(int verticalPosition){
		return createIndexPath(mHorizontalPosition, verticalPosition);
	}

	@Override
	public String toString() {
		return "[H="+mHorizontalPosition+", V="+mVerticalPosition+"]";
	}

}
