package com.att.encore.smil.parser;

import com.att.logger.Log;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler of the SMIL parse: warnings and recoverable errors are logged and the parse goes
 * on; a fatal error ends it.
 */
public class SmilParserErrorHandler implements ErrorHandler {

    @Override
    public void warning(SAXParseException exception) {
        Log.w("SmilParser", "warning: " + exception.getMessage());
    }

    @Override
    public void error(SAXParseException exception) {
        Log.e("SmilParser", "error: " + exception.getMessage());
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXException {
        throw exception;
    }
}
