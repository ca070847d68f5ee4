package com.att.encore.smil.parser;

import android.text.TextUtils;

import com.att.logger.Log;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects img, text, audio and video elements of a SMIL file into
 * ParsedSmilData, in document order. Other elements are dropped.
 */
public class SmilHandler extends DefaultHandler {

	private ParsedSmilData parsedSmilData;
	private Boolean isInText = false;
	private Boolean isInImage = false;
	private Boolean isInAudio = false;
	private boolean isInVideo = false;

	@Override
	public void startDocument() throws SAXException {
		// Each parse gets a new result object, so data returned by an earlier parse is left
		// unchanged.
		parsedSmilData = new ParsedSmilData();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do here
	}

	private static final String SMIL_IMG = "img";
	private static final String SMIL_TEXT = "text";
	private static final String SMIL_AUDIO = "audio";
	private static final String SMIL_VIDEO = "video";

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		SmilElement el = new SmilElement();
		
		String srcFileName = atts.getValue("src");
		srcFileName = validateFileName(srcFileName);
		// This is the namespace URI of the src attribute, not its value. With no src attribute the
		// index is -1 and the result is null.
		String srcUri = atts.getURI(atts.getIndex("src"));
		if (localName.equals(SMIL_IMG)) {
			el.init(SMIL_IMG, srcFileName, srcUri, null);
			isInImage = true;
		} else if (localName.equals(SMIL_TEXT)) {
			el.init(SMIL_TEXT, srcFileName, srcUri, null);
			isInText = true;
		} else if (localName.equals(SMIL_AUDIO)) {
			el.init(SMIL_AUDIO, srcFileName, srcUri, null);
			isInAudio = true;
		} else if (localName.equals(SMIL_VIDEO)) {
			el.init(SMIL_VIDEO, srcFileName, srcUri, null);
			isInVideo = true;
		}
		//if there is no mime type, simply ignore the element;
		if (el.mimeType != null) {
			parsedSmilData.add(el);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals(SMIL_IMG)) {
			isInImage = false;
		} else if (localName.equals(SMIL_TEXT)) {
			isInText = false;
		}else if (localName.equals(SMIL_AUDIO)) {
			isInAudio = false;
		} else if (localName.equals(SMIL_VIDEO)) {
			isInVideo = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		char[] cs = ch.clone();
		// Skips a lone newline between tags, so it does not replace an element's content.
		if (cs[0] == '\n' && length == 1) {
			return;
		}
		// Text goes to the most recently added element, which is the open one because the flags
		// are set only for recognized elements.
		if ((isInImage || isInText || isInAudio || isInVideo) == true) {
			SmilElement el = parsedSmilData.get(parsedSmilData.getSize() - 1);
			// replaces any previously read content of the element
			el.content = new String(cs, start, length);
		}
	}

	public ParsedSmilData getParsedData() {
		return this.parsedSmilData;
	}

	/**
	 * Both handlers are shared by every call to parseSmil.
	 */
	static SmilHandler smilHandler = new SmilHandler();
	static SmilParserErrorHandler errorHandler = new SmilParserErrorHandler();

	/**
	 * On a parse error the data gathered so far is returned. If the file cannot be opened, no new
	 * document starts, so the previous parse's result (or null before any parse) is returned.
	 */
	public static ParsedSmilData parseSmil(String fileName) {
		try {

			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Do not resolve external entities */
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// feature not supported by this parser
			}
			/* Apply the shared ContentHandler to the XML-Reader */

			xr.setContentHandler(smilHandler);

			/* Parse the xml-data from the given file. */
			InputStream is = new FileInputStream(fileName);
			InputSource source = new InputSource(is);
			
			// custom error handler for SMIL parsing errors
			xr.setErrorHandler(errorHandler);
			xr.parse(source);
			/*
			 * Parsing has finished.
			 */

		} catch (Exception ex) {
			/*
			 * Parsing errors will end up here.
			 */
			Log.e(ex);
		}

		/* Return the data our handler collected. */
		return smilHandler.getParsedData();
	}
	
	private String validateFileName(String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			// strip a prefix such as "cid:" so that only the file name remains
			int delimiterIndex = fileName.indexOf(":");
			// Only the text after the first colon is kept: "cid:a:b.jpg" gives "a:b.jpg".
			if (delimiterIndex > -1) {
				fileName = fileName.substring(delimiterIndex + 1, fileName.length());
			}
		}
		return fileName;
	}
}
