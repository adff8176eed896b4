package com.bridalor.data;

/**
 * The user's relocation consultant. The screens read the cached reply; the encoded photo is
 * cleared before this object is cached.
 */
public class ConsultantDetail {

	private String encodedImage;

	public void setEncodedImage(String encodedImage) {
		this.encodedImage = encodedImage;
	}
}
