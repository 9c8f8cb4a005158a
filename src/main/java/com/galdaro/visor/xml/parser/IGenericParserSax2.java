package com.galdaro.visor.xml.parser;

import android.sax.RootElement;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Interface que encapsula el ciclo de vida de la clase que se encargará de parsear mediante Sax bien un fichero xml o un recurso xml
 * 
 * @param <T>
 */
public interface IGenericParserSax2<T> {

	/**
	 * Método para cerrar el recurso del que se obtiene los datos para el parseo
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException;

	/**
	 * Método para parsear el recurso y obtener el resultado en forma de lista
	 * 
	 * @return
	 * @throws IOException
	 * @throws SAXException
	 */
	public List<T> parse() throws IOException, SAXException, InvalidateXMLException;
	
	/**
	 * Método para parsear el recurso y obtener el resultado en forma de lista
	 * 
	 * @param rootElement definición de elementos
	 * 
	 * @return
	 * @throws IOException
	 * @throws SAXException
	 */
	public List<T> parse(RootElement rootElement) throws IOException, SAXException;


	/**
	 * Holds the input stream and the result list. Subclass listeners fill listElement and share
	 * the item being built through element.
	 */
	abstract class GenericParserSax2<T> implements IGenericParserSax2<T> {

		private InputStream uriXML;

		protected List<T> listElement;

		protected Object element;

		/**
		 * Constructor del parseo a partir de la ruta del fichero
		 * 
		 * @param uriXML
		 *            Ruta del fichero de la recurso xml
		 */
		public GenericParserSax2(String uriXML) {
			// If the file is missing, construction fails with an IllegalArgumentException that
			// carries the original FileNotFoundException as its cause.
			try {
				listElement = new LinkedList<T>();
				this.uriXML = new FileInputStream(new File(uriXML));
			} catch (FileNotFoundException e) {
				throw new IllegalArgumentException("Fichero xml no encontrado: " + uriXML, e);
			}
		}

		/**
		 * Constructor del parseo a partir del recurso
		 * 
		 * @param xml
		 *            Flujo del recurso xml
		 */
		public GenericParserSax2(InputStream xml) {
			listElement = new LinkedList<T>();
			this.uriXML = xml;
		}

		/**
		 * Método para parsear el recurso y obtener el resultado en forma de lista
		 * 
		 * @return
		 * @throws IOException
		 * @throws SAXException
		 */
		public List<T> parse(RootElement rootElement) throws IOException, SAXException {
			// The stream is always decoded as UTF-8. close runs whether parsing returns
			// normally or throws.
			try {
				Xml.parse(uriXML, Xml.Encoding.UTF_8, rootElement.getContentHandler());
			} finally {
				close();
			}
			// Returns the same list instance the listeners filled.
			return listElement;
		}

		/**
		 * Método para cerrar el recurso del que se obtiene los datos para el parseo
		 * 
		 * @throws IOException
		 */
		public void close() throws IOException {
			uriXML.close();
		}

	}
}
