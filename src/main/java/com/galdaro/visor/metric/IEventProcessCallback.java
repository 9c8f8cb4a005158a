package com.galdaro.visor.metric;

import java.util.List;

/**
 * Lo que un {@link EventProcessAdapter} pide a su {@link EventProcessManager}.
 */
public interface IEventProcessCallback {

	/**
	 * Eventos pendientes para la máscara; bloquea mientras no haya ninguno. null si el procesador
	 * ha terminado o se interrumpe.
	 */
	List<EventFromDB> getEventForMask(int mask);

	void eventDelivered(EventFromDB e);

	void eventPositionUpdated(EventFromDB e);

	void eventProcessTerminated(int mask);

	/**
	 * Espera a que haya conexión; false si se interrumpe.
	 */
	boolean checkNetworkAvailability();
}
