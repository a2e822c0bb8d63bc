package es.renretro.attendciudadano.manager;

import es.renretro.attendciudadano.model.Settings;
import es.renretro.attendciudadano.repository.SettingsRepository;

/**
 * Carga la configuración de la aplicación desde el servidor
 */
public class SettingsManager {

    private final SettingsRepository mRepository;

    public SettingsManager(SettingsRepository repository) {
        this.mRepository = repository;
    }

    /**
     * @return configuración del usuario autenticado, null si no se puede obtener
     */
    public Settings loadSettings() {
        return mRepository.getAll();
    }

    /**
     * @return configuración pública (antes de iniciar sesión), null si no se puede obtener
     */
    public Settings loadPublicSettings() {
        return mRepository.getInit();
    }
}
