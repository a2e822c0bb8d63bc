/*
 * Returns Spanish as used in Spain as the default locale, always the same instance.
 */
package es.renretro.attendciudadano.utils;

import java.util.Locale;

public class LocaleUtils {

    private static final Locale SPANISH = new Locale("es", "ES");

    public static Locale getDefaultLocale() {
        return SPANISH;
    }

}
