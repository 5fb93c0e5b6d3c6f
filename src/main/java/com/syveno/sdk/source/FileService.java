package com.syveno.sdk.source;

import io.reactivex.Observable;

import java.io.File;

public interface FileService extends RepoService {

    /**
     * Emits one string for the uploaded file; every upload requires the uDID.
     */
    Observable<String> upload(String uDID, File file, String targetDID);

}
