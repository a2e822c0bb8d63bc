/*
 * Holds only the application object, which every repository and manager it builds receives as its
 * context. getUserManager pairs the user repository with a newly built PreferencesManager. Because
 * nothing is kept between calls, two calls never return the same instance, so any state that has
 * to be shared across calls must be held outside these instances, for example in static fields.
 */
package es.renretro.attendciudadano.manager;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.repository.IssueRepositoryImpl;
import es.renretro.attendciudadano.repository.SettingsRepositoryImpl;
import es.renretro.attendciudadano.repository.UserRepositoryImpl;

/**
 * Punto de acceso a los managers de la aplicación.
 * Cada llamada construye un manager nuevo sobre las implementaciones de los repositorios
 */
public class ManagerLocator {

    private final AttendApplication mApplication;

    public ManagerLocator(AttendApplication application) {
        this.mApplication = application;
    }

    public SettingsManager getSettingsManager() {
        return new SettingsManager(new SettingsRepositoryImpl(mApplication));
    }

    public PreferencesManager getPreferencesManager() {
        return new PreferencesManager(mApplication);
    }

    public UserManager getUserManager() {
        return new UserManager(new UserRepositoryImpl(mApplication), getPreferencesManager());
    }

    public IssueManager getIssueManager() {
        return new IssueManager(mApplication, new IssueRepositoryImpl(mApplication));
    }
}
