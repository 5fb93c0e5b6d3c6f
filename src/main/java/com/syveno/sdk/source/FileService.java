package com.syveno.sdk.source;

import io.reactivex.Observable;

import java.io.File;

public interface FileService extends RepoService {

    /**
     * Emits one string for the uploaded file; every upload requires the password.
     */
    Observable<String> upload(String fileType, File file, String password);

}
