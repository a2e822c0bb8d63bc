/*
 * Contract for loading app settings, either full or initial, sharing TAG.
 */
package es.renretro.attendciudadano.repository;

import es.renretro.attendciudadano.model.Settings;

public interface SettingsRepository {
    String TAG = "SettingsRepository";

    Settings getAll();
    Settings getInit();
}
