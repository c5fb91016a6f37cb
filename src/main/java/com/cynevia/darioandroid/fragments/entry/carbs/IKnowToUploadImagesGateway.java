/*
 * Uploads the file at an absolute path and emits a path string for the stored copy.
 */
package com.cynevia.darioandroid.fragments.entry.carbs;

import rx.Observable;

interface IKnowToUploadImagesGateway {
     Observable<String> storeImage(String absolutePathOfFile);
}
