/*
 * Pulls tags and text values one at a time from an in-memory XML string by advancing one shared
 * cursor, so callers must alternate getNextNode and getNextValue in document order. The first read
 * past the end sets eof to -1, and any read after that throws IOException.
 */
package com.syrorix.myflare.common.base;

import java.io.IOException;

public class MyXMLParser {
	String xmlString;
	int currentStringPos = 0;
	int eof = 0;

	public MyXMLParser(String xmlString) {
		this.xmlString = xmlString;
	}

	public boolean endOfStream() {
		return this.eof == -1;
	}

	/**
	 * Fills the whole buffer, so callers pass a single char. At the end of the string the buffer
	 * keeps its old content.
	 */
	private void readChars(char[] buffer) throws IOException {
		if (endOfStream())
			throw new IOException("end of stream");
		if (this.currentStringPos >= this.xmlString.length()) {
			this.eof = -1;
		} else {
			int copyIndex = 0;

			while (copyIndex < buffer.length) {
				buffer[copyIndex] = this.xmlString.charAt(this.currentStringPos);
				copyIndex++;

				this.currentStringPos += 1;
			}
		}
	}

	/**
	 * Skips to the next '<' and returns the text up to '>', trimmed and without brackets: "<a
	 * x='1'>" gives "a x='1'".
	 */
	public String getNextNode() throws IOException {
		StringBuffer currNode = new StringBuffer();
		char charArr[] = new char[1];

		readChars(charArr);

		while ((!endOfStream()) && (charArr[0] != '<')) {
			readChars(charArr);
		}

		readChars(charArr);
		currNode.append(charArr[0]);

		while ((!endOfStream()) && (charArr[0] != '>')) {
			readChars(charArr);
			if (charArr[0] != '>') {
				currNode.append(charArr[0]);
			}

		}

		return currNode.toString().trim();
	}

	/**
	 * Stops at the next '<' and consumes it. On "<a>hi</a><b>", getNextNode gives "a", this gives
	 * "hi", and the next getNextNode skips "/a>" and returns "b". A value with no later '<' ends
	 * in IOException. "a&lt;b" becomes "a<b".
	 */
	public String getNextValue() throws IOException {

		StringBuffer nodeValue = new StringBuffer();

		// Characters after '&' are collected as an entity until ';';
		// the five entities xmlEncode writes are translated back, any other is kept as written
		boolean bEntityMode = false;
		StringBuffer entityCode = new StringBuffer();

		char charArr[] = new char[1];

		readChars(charArr);
		bEntityMode = charArr[0] == '&';
		if (bEntityMode)
			entityCode.append(charArr[0]);
		else if (charArr[0] != '<')
			nodeValue.append(charArr[0]);
		while (!(charArr[0] == '<')) {
			readChars(charArr);

			if (bEntityMode) {
				if (charArr[0] == ';') {
					String entity = entityCode.toString();
					if (entity.equalsIgnoreCase("&amp"))
						nodeValue.append('&');
					else if (entity.equalsIgnoreCase("&lt"))
						nodeValue.append('<');
					else if (entity.equalsIgnoreCase("&gt"))
						nodeValue.append('>');
					else if (entity.equalsIgnoreCase("&apos"))
						nodeValue.append('\'');
					else if (entity.equalsIgnoreCase("&quot"))
						nodeValue.append('"');
					else
						nodeValue.append(entity).append(';');
					entityCode.setLength(0);
					bEntityMode = false;
					continue;
				}
			} else if (charArr[0] == '&') {
				bEntityMode = true;
			} else
				bEntityMode = false;

			if (charArr[0] != '<') {
				if (bEntityMode)
					entityCode.append(charArr[0]);
				else
					nodeValue.append(charArr[0]);
			}

		}

		return nodeValue.toString().trim();
	}

	/**
	 * Returns the declaration tag itself, such as "?xml version='1.0'?".
	 */
	public String skipXMLVersion() throws IOException {
		return getNextNode();
	}
}
