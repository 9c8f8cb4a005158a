package com.galdaro.visor.metric;

/**
 * Hilo procesador de eventos. Cada implementación tiene su propia máscara (el valor de la columna
 * delivered que recoge) y se suscribe a los tipos de evento de {@link #getEventSubscribeMask()}.
 * El {@link EventProcessManager} le pasa el callback con {@link #setup(IEventProcessCallback)}
 * antes de arrancarlo.
 */
public abstract class EventProcessAdapter extends Thread {

	public abstract void setup(IEventProcessCallback callback);

	/**
	 * Máscara del procesador, un bit por procesador.
	 */
	public abstract int getMask();

	/**
	 * OR de las máscaras de los tipos de evento a los que se suscribe.
	 */
	public abstract long getEventSubscribeMask();
}
