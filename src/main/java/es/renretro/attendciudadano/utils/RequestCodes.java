package es.renretro.attendciudadano.utils;

/**
 * Codigos de peticion de activities
 *
 */
public interface RequestCodes {

    int REQUEST_IMAGE_CAPTURE = 1;
    int REQUEST_SELECT_ADDRESS = 2;
    int REQUEST_ADD_ISSUE = 3;
    int REQUEST_LOAD_IMAGE = 4;
}
