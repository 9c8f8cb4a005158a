package es.galdaro.webwrapper.webbridge;

/**
 * Base de los proveedores que reciben las llamadas de la pagina
 */
public interface BaseWebViewProvider {
}
