package com.syvivia.common.baseclasses;

/**
 * The Retrofit service that RestClient hands out for uploads.
 */
public interface UploadService {
}
