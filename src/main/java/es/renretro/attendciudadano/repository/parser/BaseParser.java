package es.renretro.attendciudadano.repository.parser;

import es.renretro.attendciudadano.Constants;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utilidades comunes de los parsers XML de las respuestas del servidor
 */
public abstract class BaseParser {

    protected static final String NAMESPACE = null;

    /**
     * Salta la etiqueta actual con todo su contenido
     *
     * @param parser parser situado en un START_TAG
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of document", parser, null);
                default:
                    break;
            }
        }
    }

    /**
     * Pasa del texto de un valor a su etiqueta de cierre; un valor vacío ya está en ella
     *
     * @param parser parser situado en el texto del valor o en su END_TAG
     */
    protected void toEndTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.next();
        }
    }

    /**
     * @return texto del evento actual sin espacios alrededor, "" si no hay texto
     */
    protected String trimValue(XmlPullParser parser) {
        String text = parser.getText();
        return text != null ? text.trim() : "";
    }

    /**
     * @return true solo si el valor es Constants.YES ("Sí")
     */
    protected boolean toBooleanValue(String value) {
        return Constants.YES.equals(value);
    }
}
