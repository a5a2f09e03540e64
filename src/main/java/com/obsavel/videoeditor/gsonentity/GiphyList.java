package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/** an element of a server list read by Gson; the app reads none of its fields */
public class GiphyList implements Serializable {
	/**
	 * serialVersionUID is fixed at 1, so serialized copies stay readable when fields are added.
	 */
	private static final long serialVersionUID = 1L;
}
