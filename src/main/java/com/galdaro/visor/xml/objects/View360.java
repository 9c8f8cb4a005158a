/*
 * Holds a 360 view page item: playback settings plus an ordered list of frames. IssueParserSax2
 * appends one Frame for each frame child element, in document order.
 */
package com.galdaro.visor.xml.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Una vista 360: una secuencia de fotogramas (Frame) que se recorren girando, con reproducción
 * automática opcional.
 */
public class View360 extends PageItem {

	private static final long serialVersionUID = -2317410585232466171L;

	/**
	 * The delay, loop and angle settings are boxed, so each stays null until its setter is called.
	 */
	private Integer delayms;
	private Boolean loop;
	private Integer angle;
	/**
	 * Starts empty and is never replaced, so getFrames never returns null.
	 */
	private List<Frame> frames = new ArrayList<Frame>();

	public void setDelayms(Integer delayms) {
		this.delayms = delayms;
	}

	public void setLoop(Boolean loop) {
		this.loop = loop;
	}

	public void setAngle(Integer angle) {
		this.angle = angle;
	}

	public void addFrame(Frame frame) {
		frames.add(frame);
	}

	public List<Frame> getFrames() {
		return frames;
	}

	/**
	 * No icon is given for this item type, so this returns null.
	 */
	@Override
	public String getIconName() {
		return null;
	}

	/**
	 * Un fotograma de la vista 360.
	 */
	public static class Frame implements Serializable {

		private static final long serialVersionUID = 6148107906931264744L;

		private Integer id;
		private String src;

		public void setId(Integer id) {
			this.id = id;
		}

		public void setSrc(String src) {
			this.src = src;
		}
	}
}
