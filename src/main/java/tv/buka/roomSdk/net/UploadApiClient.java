package tv.buka.roomSdk.net;

import io.reactivex.Observable;
import okhttp3.RequestBody;

/**
 * Uploads to the REST API. The answer is the stored file's URL as plain text, or an error body.
 */
public class UploadApiClient {
    /** body: a multipart form whose part "file" holds the image. */
    public static Observable<String> uploadImage(RequestBody body) {
        return ABukaApiClient.post("upload/image", body);
    }
}
