package es.renretro.attendciudadano.repository;

import es.renretro.attendciudadano.model.User;

import java.util.Map;

public interface UserRepository {
    String TAG = "UserRepository";

    User getByUserNameAndPassword(String username, String password);

    String register(String docId, String docIdType, String docIdNumber);

    String rememberPassword(String docIdNumber);

    String updateParams(Map<String, String> bodyParams);

    void logout();
}
