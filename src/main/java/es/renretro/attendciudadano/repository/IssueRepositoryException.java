/*
 * Checked exception that carries only a text message; IssueRepository.add declares it for failed
 * creation.
 */
package es.renretro.attendciudadano.repository;

public class IssueRepositoryException extends Exception {
    public IssueRepositoryException(String message) {
        super(message);
    }
}
