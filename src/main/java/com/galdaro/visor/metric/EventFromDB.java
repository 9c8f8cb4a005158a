package com.galdaro.visor.metric;

import com.galdaro.visor.metric.xml.MetricEvent;

/**
 * Una fila de la tabla Metric: el evento guardado como JSON y su estado de envío.
 */
public class EventFromDB {

	private int mId;
	private String mJson;
	private long mDate;
	private int mDelivered;
	private String mPosition;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setJson(String json) {
		mJson = json;
	}

	/**
	 * Fecha de inserción en ms.
	 */
	public long getDate() {
		return mDate;
	}

	public void setDate(long date) {
		mDate = date;
	}

	public void setDelivered(int delivered) {
		mDelivered = delivered;
	}

	public String getPosition() {
		return mPosition;
	}

	public void setPosition(String position) {
		mPosition = position;
	}

	/**
	 * El evento reconstruido a partir del JSON guardado.
	 */
	public MetricEvent getMetricEvent() {
		return MetricEvent.fromJSON(mJson);
	}

	/**
	 * El XML del evento, el que se transforma con metric.xsl.
	 */
	public String getXML() {
		return getMetricEvent().toString();
	}
}
