package com.galdaro.visor.xml.parser.mapper;

/**
 * Convierte un origen de datos (p.ej. los atributos SAX de un elemento) en un objeto.
 *
 * @param <Result> Clase resultado
 * @param <Param>  Origen de datos
 */
public interface Mapper<Result, Param> {

	Result map(Param dataSource);
}
