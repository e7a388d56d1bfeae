/*
 * Holds the start and destination province and city of one listen route. The id field has no
 * getter.
 */
package com.example.dongdongshoucourier.entry;

/**
 * 听单路线
 */
public class ListenLineEntry {
	private String id;
	private String startPointProvince;
	private String startPointCity;
	private String destinationProvince;
	private String destinationCity;

	public String getStartPointProvince() {
		return startPointProvince;
	}

	public String getStartPointCity() {
		return startPointCity;
	}

	public String getDestinationProvince() {
		return destinationProvince;
	}

	public String getDestinationCity() {
		return destinationCity;
	}
}
