package es.renretro.attendciudadano.repository;

import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.model.IssueTypes;
import es.renretro.attendciudadano.model.JournalEntry;

import java.util.List;

public interface IssueRepository {
    static final String TAG = "IssueRepository";

    /**
     * Consulta todas las incidencias
     *
     * @return colección de incidencias
     */
    IssueCollection getAll();

    /**
     * Consulta todas las incidencias del usuario
     * @param page página a consultar
     * @return colección de incidencias
     */
    IssueCollection getByUser(int page);


    /**
     * Obtiene todos los tipos de incidencias
     * @return tipos de incidencia
     */
    IssueTypes getIssueTypes();

    /**
     * Crea una nueva incidencia
     *
     * @param issue incidencia a crear
     * @return incidencia resultante
     * @throws IssueRepositoryException si no se puede crear la incidencia
     */
    Issue add(Issue issue) throws IssueRepositoryException;

    /**
     * Devuelve la URL de la imagen de la incidencia
     *
     * @param issue incidencia
     * @return url
     */
    String getImageUrl(Issue issue);

    /**
     * Obtiene los datos adicionales de una incidencia
     * @param issue incidencia a consultar
     * @return lista de datos adicionales
     */
    List<JournalEntry> getAdditionalData(Issue issue);

    /**
     * Añade un dato adicional a una incidencia
     * @param issue incidencia
     * @param threadComment dato a guardar
     * @return resultado de la operación
     */
    String addAdditionalData(Issue issue, JournalEntry threadComment);


}
