package com.sun.jimi.core;

/**
 * Stand-in for outside code that is not served: the entry of an image library, here only
 * making writers, which encode with javax.imageio.
 */
public class Jimi {
	/**
	 * Creates a writer for the format given by the file name's extension.
	 * @param fileName the name of the file to write
	 */
	public static JimiWriter createJimiWriter(String fileName) throws java.io.IOException {
		int dot = fileName.lastIndexOf('.');
		if (dot < 0 || dot == fileName.length() - 1)
			throw new java.io.IOException("No image format in the file name " + fileName);
		return new JimiWriter(fileName.substring(dot + 1).toLowerCase());
	}
}
